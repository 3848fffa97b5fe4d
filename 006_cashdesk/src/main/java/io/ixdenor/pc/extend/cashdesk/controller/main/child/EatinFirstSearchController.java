/*
 * Drives a dine-in order search pane: the user sets a date, an hour window from two sliders, an
 * amount, an order id, a table and an order taker, and search() sends them with the current page
 * as a socket request on the "cate" client. Results come back through getOrderInfoData, which
 * fills the flow pane with order cells and updates the paging buttons. Clicking a cell sends a
 * detail request and starts a ten-second timeout. getOrderDetail accepts the reply only while
 * isGet is set, attaches detail lines to the order and its trade's orders, caches them, and opens
 * the order info pane with this pane as the back target. Change listeners are built once in
 * onCreate, attached in onStartRepeat and detached when leaving for the main or detail pane, and
 * most of them refresh the summary labels through initCondition.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.OrderSearchCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderDetailExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPage;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class EatinFirstSearchController extends MXController {

    /**
     * Pane name handed to the detail pane as its back pane, so that pane can return here.
     */
    public static String PANE_NAME = "main/child/eatin_first_search";

    @FXML
    private HBox hboxClose;

    @FXML
    private Button btnProductUp, btnProductDown;

    private CateAppManager cateApp;

    @FXML
    private Label lbTableName;
    @FXML
    private Label lbOrderName;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbDate;
    @FXML
    private Label lbTime;

    private StaffAccountData staffAccountData;

    private SubbranchTableData subbranchTableData;

    @FXML
    private CheckBox cbOrderName;
    @FXML
    private CheckBox cbTableName;

    @FXML
    private TextFieldDecimalImagePane tfAOrdermount;

    /**
     * Hour bounds in "HH:00" form, written by getHour and reset by onReset; the defaults cover the
     * whole day, and search appends ":00" seconds to each.
     */
    private String startTime = "00:00";
    private String endTime = "24:00";

    /**
     * Half-width of the amount range shown in lbOrderAmount; for example, an input of 120 is
     * displayed as 70 to 170.
     */
    private String amountSection = "50";

    /**
     * Date in yyyy-MM-dd form, put in front of both time bounds in search and updated when a date
     * is picked.
     */
    private String date;

    @FXML
    private TextFieldIntegerImagePane tfOrderId;

    @FXML
    private GridPane gpDate;
    @FXML
    private DatePicker datePicker;

    @FXML
    private FlowPane flowContent;
    /**
     * Renders one cell per order in flowContent; search clears it and getOrderInfoData refills it.
     */
    private MXPaneCellManager<OrderInfoData> flowCellManager;

    @FXML
    private Slider sliderStart, sliderEnd;

    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * Page size sent with every search; onCreate lowers it for the listed screen sizes, and any
     * other size keeps 45.
     */
    private int MAX_ORDER_INFO_NUM = 45;

    /**
     * Listener instances are kept in fields so removeAllControlListener can detach the same
     * objects that addControlListener attached.
     */
    private ChangeListener<Number> sliderStartListener;
    private ChangeListener<Number> sliderEndListener;
    private ChangeListener<Boolean> datePickerListener;
    private ChangeListener<Boolean> cbTableNameListener;
    private ChangeListener<Boolean> cbOrderNameListener;
    private ChangeListener<String> tfAOrdermountListener;

    /**
     * Set only by onSearch, so an empty result raises a toast after an explicit search but not
     * after paging or reset; cleared after every result.
     */
    private boolean isShowMesaage = false;

    /**
     * One-based page index sent with each search; totalPage is taken from the ActionPage that
     * comes back with the results.
     */
    private int curPage = 1;
    private int totalPage = 1;

    @FXML
    RadioButton rbCheckoutTime;
    @FXML
    RadioButton rbOrderTime;
    private ToggleGroup timeGroup;

    @Override
    protected void onCreate() {
        // Screen size is turned into a key such as "s1024x768" to pick the page size; the smallest
        // listed screen gets 32 cells, the other listed sizes get 40.
        int x = (int) MXAppConfig.getScreenWidth();
        int y = (int) MXAppConfig.getScreenHeight();
        switch (String.format("s%sx%s", x, y)) {
            case "s1024x768":
                MAX_ORDER_INFO_NUM = 32;
                break;
            case "s1280x1024":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1366x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1280x800":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1360x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
        }
        orderInfoDatas = new ArrayList<OrderInfoData>();

        cateApp = CateAppManager.getInstance();

        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);

        // Converts the initial slider positions into startTime and endTime and fills the labels
        // before any listener is attached.
        getHour(sliderStart.getValue(), sliderEnd.getValue());

        timeGroup = new ToggleGroup();
        rbCheckoutTime.setToggleGroup(timeGroup);
        rbOrderTime.setToggleGroup(timeGroup);
        // Both radio buttons share one group, and sorting by checkout time is the default.
        rbCheckoutTime.setSelected(true);

        // Each cell node carries its OrderSearchCellController as user data, and the click handler
        // reads the order from that controller.
        flowCellManager = new MXPaneCellManager<>(flowContent, "flowcell/order_search_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                OrderSearchCellController controller = (OrderSearchCellController) ((Node) event.getSource()).getUserData();
                OrderInfoData orderInfoData = controller.getData();
                if (orderInfoData == null) {
                    CateDialogHelper.showToastDialog("订单数据异常", 1);
                    return;
                }
                // Arms getOrderDetail for the coming reply; timeout() clears the flag after ten
                // seconds so a late reply is ignored.
                isGet = true;
                ActionGetOrderDetailExactly actionGetOrderDetailExactly = new ActionGetOrderDetailExactly();
                actionGetOrderDetailExactly.setOrderInfoData(orderInfoData);
                actionGetOrderDetailExactly.setPaneName(PANE_NAME);
                // Sends action 3018 with the clicked order and this pane's name; getOrderDetail
                // takes the same action type.
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(3018).setData(actionGetOrderDetailExactly));
                MessageDialog.showTimeout("正在获取订单详情...", () -> {
                    EatinFirstSearchController.this.timeout();
                }, 1000 * 10);
            }
        });

        sliderStartListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // A move is accepted only while the start hour stays below the end hour; otherwise
                // the slider snaps back to its old value, which fires this listener again with
                // that value.
                if (isIegal())
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                else
                if (oldValue != null)
                    sliderStart.setValue(oldValue.doubleValue());
            }
        };
        sliderEndListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (isIegal())
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                else if (oldValue != null)
                    sliderEnd.setValue(oldValue.doubleValue());
            }
        };
        datePickerListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The picker takes layout space only while its popup is showing.
                datePicker.setManaged(newValue);
            }
        };
        cbTableNameListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                initCondition();
            }
        };
        cbOrderNameListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                initCondition();
            }
        };
        tfAOrdermountListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Restores the previous text for a full-width minus, a lone dot, anything that is
                // not digits with at most two decimals, or an amount above 1000000; "12.34" is
                // kept and "12.345" is rejected. Restoring the text fires this listener again.
                if (newValue != null && (newValue.equals("－")
                        || newValue.equals(".")
                        || !newValue.matches("\\d*([.]\\d{0,2})?$" /*只能输入两位小数*/)
                        || MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1))
                    tfAOrdermount.getTextField().setText(oldValue);
                // Runs for accepted and rejected text alike, so the amount label always follows
                // the field.
                initCondition();
            }
        };

    }

    private boolean isGet = false;

    public void getOrderDetail(ActionGetOrderDetailExactly actionGetOrderDetailExactly) {
        // Replies are dropped unless a cell click armed isGet and the timeout has not cleared it.
        if (!isGet)
            return;
        MessageDialog.closeTimeoutLoading();
        OrderInfoData orderInfoData = actionGetOrderDetailExactly.getOrderInfoData();
        if (orderInfoData == null) {
            CateDialogHelper.showToastDialog("订单数据异常", 1);
            return;
        }
        // The clicked order is cached by id before the trade's orders are merged in.
        CateSerializableManager.getInstance().getOrderInfoDataHashMap().put(orderInfoData.getId(), orderInfoData);
        OrderTradeData orderTradeData = actionGetOrderDetailExactly.getOrderTradeData();
        if (orderTradeData != null) {
            CateSerializableManager.getInstance().getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
            // When the trade spans more than one order, detail lines are grouped by their order id
            // and each trade order gets only its own lines.
            if (orderTradeData.getOrderInfoDataArrayList() != null && orderTradeData.getOrderInfoDataArrayList().size() > 1) {
                HashMap<Long, ArrayList<OrderDetailData>> orderDetailMap = new HashMap<>();
                ArrayList<OrderDetailData> orderDetailDatas = actionGetOrderDetailExactly.getOrderDetailDatas();
                if (orderDetailDatas != null && orderDetailDatas.size() > 0) {
                    for (OrderDetailData orderDetailData : orderDetailDatas) {
                        if (orderDetailData == null)
                            continue;
                        // Groups lines into lists keyed by order id; lines for orders 7, 7 and 9
                        // give 7 with two lines and 9 with one.
                        if (orderDetailMap.get(orderDetailData.getOrderId()) != null) {
                            orderDetailMap.get(orderDetailData.getOrderId()).add(orderDetailData);
                        } else {
                            ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
                            detailDatas.add(orderDetailData);
                            orderDetailMap.put(orderDetailData.getOrderId(), detailDatas);
                        }
                    }
                }
                for (OrderInfoData data : orderTradeData.getOrderInfoDataArrayList()) {
                    if (data == null)
                        continue;
                    if (orderDetailMap.get(data.getId()) != null)
                        data.setOrderDetailDatas(orderDetailMap.get(data.getId()));
                    // A trade order with the clicked order's id replaces the cache entry put
                    // above, but the clicked object is still the one shown.
                    CateSerializableManager.getInstance().getOrderInfoDataHashMap().put(data.getId(), data);
                }
                if (orderDetailMap.get(orderInfoData.getId()) != null)
                    orderInfoData.setOrderDetailDatas(orderDetailMap.get(orderInfoData.getId()));
            } else {
                // With a single-order trade or no trade at all, every returned detail line goes to
                // the clicked order.
                orderInfoData.setOrderDetailDatas(actionGetOrderDetailExactly.getOrderDetailDatas());
            }
        } else {
            orderInfoData.setOrderDetailDatas(actionGetOrderDetailExactly.getOrderDetailDatas());
        }
        // The detail pane is built before its controller is fetched and filled, and it is told to
        // return to this pane.
        CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
        MXController.getController(OrderInfoController.class).setOrderInfoData(orderInfoData, null);
        MXController.getController(OrderInfoController.class).setBackPane(PANE_NAME);
        // Listeners are detached while this pane is away; onStartRepeat attaches them again.
        removeAllControlListener();
    }

    private void timeout() {
        // Disarms the reply handler so a reply arriving after the failure toast does not open the
        // detail pane.
        isGet = false;
        CateDialogHelper.showToastDialog("获取订单详情失败", 1);
    }

    private void getHour(double startValue, double endValue) {
        // Slider value to a whole hour by integer math: 100 gives 24, 50 gives 12, and 30 gives
        // 180 / 25 = 7, shown as "07:00".
        int shour = ((int) startValue) * 6 / 25;

        // Hours below ten get a leading zero so the bound is always "HH:00".
        if (shour < 10)
            startTime = String.format("0%d:00",shour);
        else
            startTime = String.format("%d:00",shour);
        int ehour = ((int) endValue) * 6 / 25;
        if (ehour < 10)
            endTime = String.format("0%d:00",ehour);
        else
            endTime = String.format("%d:00",ehour);
        initCondition();
    }

    private boolean isIegal() {
        // Uses the same mapping as getHour; equal hours are rejected, so slider values 40 and 41,
        // both giving 9, are refused.
        int shour = ((int) sliderStart.getValue()) * 6 / 25;

        int ehour = ((int) sliderEnd.getValue()) * 6 / 25;
        if (shour >= ehour)
            return false;
        return true;
    }

    @Override
    protected void onControl() {

        // Clicking anywhere on the date grid opens the picker popup if it is not already open.
        gpDate.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (!datePicker.isShowing()) {
                    datePicker.show();
                }
            }
        });

        datePicker.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A cleared picker leaves the previous date in place.
                if (datePicker.getValue() != null) {
                    date = datePicker.getValue().toString();
                    lbDate.setText(date);
                }
            }
        });

        hboxClose.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                onClose();
            }
        });
    }

    private void addControlListener() {
        sliderStart.valueProperty().addListener(sliderStartListener);
        sliderEnd.valueProperty().addListener(sliderEndListener);
        datePicker.showingProperty().addListener(datePickerListener);
        cbTableName.selectedProperty().addListener(cbTableNameListener);
        cbOrderName.selectedProperty().addListener(cbOrderNameListener);
        tfAOrdermount.getTextField().textProperty().addListener(tfAOrdermountListener);
    }


    private void removeAllControlListener() {
        sliderStart.valueProperty().removeListener(sliderStartListener);
        sliderEnd.valueProperty().removeListener(sliderEndListener);
        datePicker.showingProperty().removeListener(datePickerListener);
        cbTableName.selectedProperty().removeListener(cbTableNameListener);
        cbOrderName.selectedProperty().removeListener(cbOrderNameListener);
        tfAOrdermount.getTextField().textProperty().removeListener(tfAOrdermountListener);
    }

    private void initCondition() {
        // A checked box means no filter and discards the chosen table or staff member, so a
        // selection only survives while its box is unchecked.
        if (cbTableName.isSelected())
            subbranchTableData = null;
        if (cbOrderName.isSelected())
            staffAccountData = null;
        if (subbranchTableData != null)
            lbTableName.setText(subbranchTableData.getTableName());
        else
            lbTableName.setText("无");
        if (staffAccountData != null)
            lbOrderName.setText(staffAccountData.getRealName());
        else
            lbOrderName.setText("无");
        // Amount range is the input plus or minus amountSection, with the lower end clamped to
        // zero; 30 shows 0 to 80, and 50 also starts at 0 because the difference must be strictly
        // positive.
        if (!tfAOrdermount.getTextField().getText().trim().isEmpty()) {
            BigDecimal inputAmount = MXUtilsBigDecimal.getBigDecimal(tfAOrdermount.getTextField().getText().trim());
            BigDecimal minAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (inputAmount.subtract(MXUtilsBigDecimal.getBigDecimal(amountSection)).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
                minAmount = inputAmount.subtract(MXUtilsBigDecimal.getBigDecimal(amountSection));
            lbOrderAmount.setText(String.format("￥%s-￥%s",MXUtilsBigDecimal.bigDecimal2String_2(minAmount),MXUtilsBigDecimal.bigDecimal2String_2(inputAmount.add(MXUtilsBigDecimal.getBigDecimal(amountSection)))));
        } else {
            lbOrderAmount.setText("");
        }
        lbTime.setText(String.format("%s-%s",startTime,endTime));
    }

    protected void onStart() {
        // Starts with no table and no order-taker filter.
        cbOrderName.setSelected(true);
        cbTableName.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        // Re-attaches the listeners removed when the pane was left and reloads the current page
        // with the kept conditions.
        addControlListener();
        search();
    }

    @FXML
    public void onClose() {
        removeAllControlListener();
        cateApp.go2MainPane();
    }

    @FXML
    public void onProductDown() {
        // Paging stays within 1..totalPage, and each step sends a new request for the new page.
        if (curPage < totalPage) {
            curPage++;
            search();
        }
    }

    @FXML
    public void onProductUp() {
        if (curPage > 1) {
            curPage--;
            search();
        }
    }

    @FXML
    public void onSearch() {
        // A fresh search starts on page one and allows the empty-result toast.
        curPage = 1;
        isShowMesaage = true;
        search();
    }

    private void search(){
        ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
        // Only dine-in orders are requested, with bounds such as "<date> 08:00:00"; with the end
        // slider at its top the end bound becomes "<date> 24:00:00".
        actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("eatIn");
        actionGetOrderExactly.getActionGetOrderSearch().setStartCreateTime(String.format("%s %s:00",date, startTime));
        actionGetOrderExactly.getActionGetOrderSearch().setEndCreateTime(String.format("%s %s:00",date, endTime));
        actionGetOrderExactly.setGetDetail(false);
        // Empty fields add no filter; the table and staff names are sent only when one is chosen
        // and its name is not empty.
        if (!tfAOrdermount.getTextField().getText().trim().isEmpty()) {
            actionGetOrderExactly.getActionGetOrderSearch().setOrderAmount(MXUtilsBigDecimal.getBigDecimal(tfAOrdermount.getTextField().getText().trim()));
        }
        if (staffAccountData != null && !staffAccountData.getRealName().isEmpty())
            actionGetOrderExactly.getActionGetOrderSearch().setUserName(staffAccountData.getRealName());
        if (subbranchTableData != null && !subbranchTableData.getTableName().isEmpty())
            actionGetOrderExactly.getActionGetOrderSearch().setTableName(subbranchTableData.getTableName());
        if (!tfOrderId.getTextField().getText().trim().isEmpty())
            actionGetOrderExactly.getActionGetOrderSearch().setOrderId(tfOrderId.getTextField().getText().trim());
        // The checkout-time sort flag is sent only for that radio button; order-time sorting is
        // done locally in getOrderInfoData.
        if (rbCheckoutTime.isSelected())
            actionGetOrderExactly.getActionGetOrderSearch().setCheckTimeSort(true);
        actionGetOrderExactly.getPage().setPageNum(MAX_ORDER_INFO_NUM);
        actionGetOrderExactly.getPage().setPageCurrent(curPage);

        // Old cells are cleared at once, and the new results fill the pane later through
        // getOrderInfoData.
        flowCellManager.clear();
        // Sends action 3016 on the "cate" socket client.
        MixunSocketMain.getInstance().getClient("cate")
                .getWorker()
                .writeJsonData(new MixunSocketData().setAction(3016)
                        .setData(actionGetOrderExactly));
    }

    @MXRunOnFx
    public void getOrderInfoData(ArrayList<OrderInfoData> orderInfoList, ActionPage actionPage) {
        // Rebuilds the shared list from the reply and drops null entries.
        orderInfoDatas.clear();
        for (OrderInfoData orderInfoData : orderInfoList) {
            if (orderInfoData != null)
                orderInfoDatas.add(orderInfoData);
        }
        if(rbOrderTime.isSelected()){
            // Sorts by OrderInfoData's natural order; any exception is ignored and the list is
            // shown as it stands.
            try {
                Collections.sort(orderInfoDatas);
            }catch (Exception e){

            }
        }

        // The toast appears only for an empty result of an explicit search.
        if (orderInfoDatas.size() == 0 && isShowMesaage)
            CateDialogHelper.showToastDialog("暂无数据", 1);
        if (actionPage != null) {
            totalPage = actionPage.getPageTotal();
            // A single-page result pulls curPage back to one.
            if (totalPage == 1)
                curPage = 1;
            // Paging buttons are hidden and removed from layout when there is only one page.
            btnProductUp.setManaged(actionPage.getPageTotal() > 1);
            btnProductUp.setVisible(actionPage.getPageTotal() > 1);
            btnProductDown.setManaged(actionPage.getPageTotal() > 1);
            btnProductDown.setVisible(actionPage.getPageTotal() > 1);
            // The arrow icons switch to their null variants on the first and the last page.
            if (curPage == 1)
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            else
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            if (curPage == actionPage.getPageTotal())
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            else
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
        }
        isShowMesaage = false;
        // Cells are rebuilt from the filtered, possibly sorted list.
        flowCellManager.initDatas(orderInfoDatas);
    }

    @FXML
    public void onReset() {
        // Restores every condition to its default and searches again from page one.
        datePicker.setValue(LocalDate.now());
        curPage = 1;
        sliderStart.setValue(sliderStart.getMin());
        sliderEnd.setValue(sliderEnd.getMax());
        // The bounds are set directly after moving the sliders, so the whole day applies whatever
        // the slider listeners computed.
        startTime = "00:00";
        endTime = "24:00";
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        // Clearing the fields and checking both boxes removes the table and order-taker filters.
        staffAccountData = null;
        cbOrderName.setSelected(true);
        subbranchTableData = null;
        cbTableName.setSelected(true);
        tfOrderId.getTextField().clear();
        tfAOrdermount.getTextField().clear();
        // Called directly because the boxes may already be checked, in which case no listener
        // fires.
        initCondition();
        search();
    }

    @FXML
    public void onSelectTable() {
        // Opens the table picker without table changing; a null choice leaves the current filter
        // unchanged.
        CateDialogHelper.showDialog(SelectTableController.class).isChangeTable(false).setSelectTableListener(new SelectTableController.SelectTableListener() {
            @Override
            public void onConfirm(SubbranchTableData subbranchTableData) {
                if (subbranchTableData != null) {
                    EatinFirstSearchController.this.subbranchTableData = subbranchTableData;
                    // The field is set first and the box unchecked so initCondition keeps the
                    // chosen table.
                    cbTableName.setSelected(false);
                    initCondition();
                }
            }
        });
    }

    @FXML
    public void onSelectOrderName() {
        // Same pattern for the order taker: store the choice, uncheck its box, then refresh the
        // labels.
        CateDialogHelper.showDialog(SelectOrderPersonController.class).initData().setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
            @Override
            public void onConfirm(StaffAccountData accountData) {
                if (accountData != null) {
                    staffAccountData = accountData;
                    cbOrderName.setSelected(false);
                    initCondition();
                }
            }
        });
    }
}
