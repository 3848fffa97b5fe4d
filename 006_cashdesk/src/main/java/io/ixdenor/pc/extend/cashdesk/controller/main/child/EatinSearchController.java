/*
 * Drives the dine-in order search panel: the user picks a day, an hour range on two sliders, a
 * status, and optionally a table, an order taker and an order id, and search() sends these as one
 * paged query through the "cate" socket client. The reply arrives in getOrderInfoData, which fills
 * the flow pane with order cells and sets up the page buttons. Clicking a cell sends a detail
 * request, and getOrderDetail caches that reply and hands it to OrderInfoController. The filter
 * state lives in fields (date, startTime, endTime, staffAccountData, subbranchTableData, curPage),
 * and initCondition mirrors it into the summary labels. Control listeners are attached in
 * onStartRepeat and detached when the panel is left, through onClose or getOrderDetail.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.OrderCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderDetailExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionPage;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.resident.MessageDialog;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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

public class EatinSearchController extends MXController {

    /**
     * Loads this view, and is also passed to OrderInfoController and the detail request as the
     * pane to return to.
     */
    public static String PANE_NAME = "main/child/eatin_search";
    @FXML
    private HBox hboxClose;

    @FXML
    private Button btnProductUp;
    @FXML
    private Button btnProductDown;

    private CateAppManager cateApp;

    @FXML
    private Label lbTableName;
    @FXML
    private Label lbOrderName;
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

    /**
     * Hour-range bounds as "HH:00" strings; getHour rewrites them and search appends them to date.
     * The defaults cover the whole day.
     */
    private String startTime = "00:00";
    private String endTime = "24:00";

    /**
     * The selected day as yyyy-MM-dd. onCreate and onReset set it to today, and the picker's
     * action handler in onControl sets it to the chosen day.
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
     * Builds one order cell per OrderInfoData inside flowContent; the click handler is given in
     * onCreate.
     */
    private MXPaneCellManager<OrderInfoData> flowCellManager;

    @FXML
    private Slider sliderStart;
    @FXML
    private Slider sliderEnd;

    private ArrayList<OrderInfoData> orderInfoDatas;
    /**
     * Page size sent as pageNum with each query. It stays 45 unless onCreate finds one of the
     * listed screen resolutions.
     */
    private int MAX_ORDER_INFO_NUM = 45;

    /**
     * The listener instances are kept in fields so removeAllControlListener can detach exactly the
     * ones addControlListener attached.
     */
    private ChangeListener<Number> sliderStartListener;
    private ChangeListener<Number> sliderEndListener;
    private ChangeListener<Boolean> datePickerListener;
    private ChangeListener<Boolean> cbTableNameListener;
    private ChangeListener<Boolean> cbOrderNameListener;


    @FXML
    private RadioButton rbAll;
    @FXML
    private RadioButton rbWaitingList;
    @FXML
    private RadioButton rbWaitCashier;
    @FXML
    private RadioButton rbHasCashier;
    @FXML
    private RadioButton rbHasRefused;
    @FXML
    private RadioButton rbHasCancel;
    /**
     * Each status radio carries a code as user data, but search reads that code only for statuses
     * other than all, waiting cashier and has cashier.
     */
    private ToggleGroup statusGroup;
    /**
     * True only from onSearch until the next reply, so the empty-result toast appears for explicit
     * searches and not for paging, reset or re-entry.
     */
    private boolean isShowMesaage = false;

    /**
     * curPage is 1-based and totalPage is replaced from each reply's page info; the up/down
     * handlers keep curPage within 1..totalPage.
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
        // Closed by getOrderInfoData once a reply arrives.
        MXProgressIndicator.showProgress();
        int screenWidth = (int) MXAppConfig.getScreenWidth();
        int screenHeight = (int) MXAppConfig.getScreenHeight();
        // For example, a 1366 by 768 screen gives "s1366x768" and 40 orders per page; a size not
        // listed keeps 45.
        String screenSize = String.format("s%sx%s", screenWidth, screenHeight);
        // page size depends on the screen resolution
        switch (screenSize) {
            case "s1366x768":
            case "s1280x800":
            case "s1360x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1280x1024":
                MAX_ORDER_INFO_NUM = 44;
                break;
            case "s1024x768":
                MAX_ORDER_INFO_NUM = 32;
                break;
        }
        orderInfoDatas = new ArrayList<>();
        cateApp = CateAppManager.getInstance();
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        // Turns the initial slider positions into the time label before any slider listener
        // exists.
        getHour(sliderStart.getValue(), sliderEnd.getValue());

        statusGroup = new ToggleGroup();
        rbAll.setToggleGroup(statusGroup);
        // search skips the status filter whenever rbAll is selected, so rbAll's -1 is never sent.
        rbAll.setUserData(-1);
        rbWaitingList.setToggleGroup(statusGroup);
        rbWaitingList.setUserData(1);
        rbWaitCashier.setToggleGroup(statusGroup);
        rbWaitCashier.setUserData(7);
        rbHasCashier.setToggleGroup(statusGroup);
        rbHasCashier.setUserData(6);
        rbHasRefused.setToggleGroup(statusGroup);
        rbHasRefused.setUserData(3);
        rbHasCancel.setToggleGroup(statusGroup);
        rbHasCancel.setUserData(5);
        rbAll.setSelected(true);

        timeGroup = new ToggleGroup();
        rbCheckoutTime.setToggleGroup(timeGroup);
        rbOrderTime.setToggleGroup(timeGroup);
        // Checkout time is the default, so search sets the server sort flag unless order time is
        // chosen.
        rbCheckoutTime.setSelected(true);

        flowCellManager = new MXPaneCellManager<>(flowContent, "flowcell/order_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each cell node carries its OrderCellController as user data, and that controller
                // holds the order.
                OrderCellController controller = (OrderCellController) ((Node) event.getSource()).getUserData();
                OrderInfoData orderInfoData = (OrderInfoData) controller.getData();
                if (orderInfoData == null) {
                    CateDialogHelper.showToastDialog("订单数据异常", 1);
                    return;
                }
                // isGet lets getOrderDetail accept the reply; timeout() clears it so a reply after
                // the wait is ignored.
                isGet = true;
                ActionGetOrderDetailExactly actionGetOrderDetailExactly = new ActionGetOrderDetailExactly();
                actionGetOrderDetailExactly.setOrderInfoData(orderInfoData);
                actionGetOrderDetailExactly.setPaneName(PANE_NAME);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData()
                        .setAction(3018)
                        .setData(actionGetOrderDetailExactly));
                // getOrderDetail closes this wait dialog on a reply; if the timeout given runs
                // out, timeout() runs instead.
                MessageDialog.showTimeout("正在获取订单详情...", () -> timeout(), 10000);
            }
        });

        sliderStartListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Rejects a move that would make the start hour not earlier than the end hour.
                // Setting the slider back to oldValue fires this listener again with a legal
                // value, which reformats the times.
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldValue != null)
                        sliderStart.setValue(oldValue.doubleValue());
                }
            }
        };

        sliderEndListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (oldValue != null)
                        sliderEnd.setValue(oldValue.doubleValue());
                }
            }
        };

        datePickerListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The picker takes layout space only while its popup is open.
                datePicker.setManaged(newValue);
            }
        };

        cbTableNameListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // When checked, initCondition clears the table filter. Unchecking from
                // onSelectTable also lands here, but initCondition then keeps the chosen table.
                initCondition();
            }
        };
        cbOrderNameListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                initCondition();
            }
        };

    }

    private boolean isGet = false;

    /**
     * Handles the reply to the detail request sent from a cell click, and acts only while isGet is
     * set.
     */
    public void getOrderDetail(ActionGetOrderDetailExactly actionGetOrderDetailExactly) {
        if (isGet) {
            MessageDialog.closeTimeoutLoading();
            OrderInfoData orderInfoData = actionGetOrderDetailExactly.getOrderInfoData();
            if (orderInfoData == null) {
                CateDialogHelper.showToastDialog("订单数据异常", 1);
                return;
            }
            OrderTradeData orderTradeData = actionGetOrderDetailExactly.getOrderTradeData();
            if (orderTradeData != null) {
                // Cached by id so the order screen can look the trade up.
                CateSerializableManager.getInstance().getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
            }
            // Details are attached before caching, so the cached order and the one given to
            // OrderInfoController are complete.
            orderInfoData.setOrderDetailDatas(actionGetOrderDetailExactly.getOrderDetailDatas());
            CateSerializableManager.getInstance().getOrderInfoDataHashMap().put(orderInfoData.getId(), orderInfoData);
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
            MXController.getController(OrderInfoController.class).setOrderInfoData(orderInfoData, null);
            // Lets OrderInfoController return to this panel.
            MXController.getController(OrderInfoController.class).setBackPane(PANE_NAME);
            // onStartRepeat adds the listeners again on return; without this removal each change
            // handler would be registered and run twice.
            removeAllControlListener();
        }
    }

    private void timeout() {
        isGet = false;
        CateDialogHelper.showToastDialog("获取订单详情失败", 1);
    }

    private void getHour(double startValue, double endValue) {
        int shour;
        int ehour;
        // The cast applies before the multiply, so the arithmetic is integer and truncates. Slider
        // 50 gives 300/25 = 12 ("12:00"); slider 30 gives 180/25 = 7 ("07:00").
        shour = (int) startValue * 6 / 25;
        // Pads single-digit hours so the string stays "HH:00", as search expects.
        if (shour < 10) {
            startTime = String.format("0%d:00", shour);
        } else {
            startTime = String.format("%d:00", shour);
        }

        ehour = (int) endValue * 6 / 25;

        if (ehour < 10) {
            endTime = String.format("0%d:00", ehour);
        } else {
            endTime = String.format("%d:00", ehour);
        }

        initCondition();
    }

    /**
     * Uses the same hour formula as getHour, so the check matches the labels. Two slider values
     * that truncate to the same hour (both 7, say) count as illegal.
     */
    private boolean isIegal() {
        int shour;
        int ehour;
        shour = (int) sliderStart.getValue() * 6 / 25;
        ehour = (int) sliderEnd.getValue() * 6 / 25;
        if (shour >= ehour) {
            return false;
        }
        return true;
    }

    @Override
    protected void onControl() {
        // A click anywhere on the date grid opens the picker popup.
        gpDate.setOnMouseClicked(event -> {
            if (!datePicker.isShowing()) {
                datePicker.show();
            }
        });

        datePicker.setOnAction(event -> {
            // A cleared picker (null value) keeps the previous date.
            if (datePicker.getValue() != null) {
                date = datePicker.getValue().toString();
                lbDate.setText(date);
            }
        });


        hboxClose.setOnMouseClicked(event -> onClose());

    }

    private void addControlListener() {
        sliderStart.valueProperty().addListener(sliderStartListener);
        sliderEnd.valueProperty().addListener(sliderEndListener);
        datePicker.showingProperty().addListener(datePickerListener);
        cbTableName.selectedProperty().addListener(cbTableNameListener);
        cbOrderName.selectedProperty().addListener(cbOrderNameListener);
    }

    private void removeAllControlListener() {
        sliderStart.valueProperty().removeListener(sliderStartListener);
        sliderEnd.valueProperty().removeListener(sliderEndListener);
        datePicker.showingProperty().removeListener(datePickerListener);
        cbTableName.selectedProperty().removeListener(cbTableNameListener);
        cbOrderName.selectedProperty().removeListener(cbOrderNameListener);
    }

    private void initCondition() {
        // A checked box means "any": the selection is dropped so search omits that filter.
        if (cbTableName.isSelected()) {
            subbranchTableData = null;
        }

        if (cbOrderName.isSelected()) {
            staffAccountData = null;
        }

        // Shows the placeholder text when no table is chosen; the order-taker label below works
        // the same way.
        if (subbranchTableData != null) {
            lbTableName.setText(subbranchTableData.getTableName());
        } else {
            lbTableName.setText("无");
        }

        if (staffAccountData != null) {
            lbOrderName.setText(staffAccountData.getRealName());
        } else {
            lbOrderName.setText("无");
        }

        lbTime.setText(String.format("%s-%s", startTime, endTime));

    }

    /**
     * Both boxes start checked, so the first search has no table or order-taker filter.
     */
    protected void onStart() {
        cbOrderName.setSelected(true);
        cbTableName.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        // Re-attaches the listeners removed when the panel was left, then reloads the current page
        // with the kept filters.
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
        // Pages forward only while pages remain.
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
        // A new search always restarts at page 1.
        curPage = 1;
        isShowMesaage = true;
        search();
    }


    private void search() {
        ActionGetOrderExactly actionGetOrderExactly = new ActionGetOrderExactly();
        actionGetOrderExactly.getActionGetOrderSearch().setModuleKey("eatIn");
        // For example, startTime "08:00" and endTime "24:00" give "<date> 08:00:00" and "<date>
        // 24:00:00". The hour range always goes into the create-time bounds; rbCheckoutTime only
        // sets the sort flag below.
        actionGetOrderExactly.getActionGetOrderSearch().setStartCreateTime(String.format("%s %s:00", date, startTime));
        actionGetOrderExactly.getActionGetOrderSearch().setEndCreateTime(String.format("%s %s:00", date, endTime));

        // Status precedence: the two cashier radios map to the pay flag, and any other non-all
        // radio sends its code as the deliver status.
        if (rbWaitCashier.isSelected()) {
            actionGetOrderExactly.getActionGetOrderSearch().setIsPay(String.valueOf(MixunTableData.FALSE));
        } else if (rbHasCashier.isSelected()) {
            actionGetOrderExactly.getActionGetOrderSearch().setIsPay(String.valueOf(MixunTableData.TRUE));
        } else if (!rbAll.isSelected()) {
            if (statusGroup.getSelectedToggle() != null && statusGroup.getSelectedToggle().getUserData() != null) {
                try {
                    // The user data set in onCreate is 1, 3 or 5 here (waiting list, refused or
                    // cancel radios).
                    int deliverStatus = Integer.valueOf(statusGroup.getSelectedToggle().getUserData().toString());
                    if (deliverStatus < 0) {
                        deliverStatus = 0;
                    }
                    actionGetOrderExactly.getActionGetOrderSearch().setDeliverStatus(deliverStatus);
                } catch (NumberFormatException e) {
                }
            }
        }
        // An empty name or table name is treated as no filter.
        if (staffAccountData != null && !staffAccountData.getRealName().isEmpty()) {
            actionGetOrderExactly.getActionGetOrderSearch().setUserName(staffAccountData.getRealName());
        }

        if (subbranchTableData != null && !subbranchTableData.getTableName().isEmpty()) {
            actionGetOrderExactly.getActionGetOrderSearch().setTableName(subbranchTableData.getTableName());
        }

        // The order id is trimmed; a blank field sends no id filter.
        if (!tfOrderId.getTextField().getText().trim().isEmpty()) {
            actionGetOrderExactly.getActionGetOrderSearch().setOrderId(tfOrderId.getTextField().getText().trim());
        }
        // With checkout time the server sorts; with order time, getOrderInfoData sorts locally
        // instead.
        if (rbCheckoutTime.isSelected()) {
            actionGetOrderExactly.getActionGetOrderSearch().setCheckTimeSort(true);
        }

        // Only the list is requested here; details are fetched per order when a cell is clicked.
        actionGetOrderExactly.setGetDetail(false);
        actionGetOrderExactly.getPage().setPageNum(MAX_ORDER_INFO_NUM);
        actionGetOrderExactly.getPage().setPageCurrent(curPage);

        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData()
                .setAction(3016)
                .setData(actionGetOrderExactly));

    }

    @MXRunOnFx
    public void getOrderInfoData(ArrayList<OrderInfoData> orderInfoList, ActionPage actionPage) {
        // Replaces the previous page's list and drops null entries.
        orderInfoDatas.clear();
        for (OrderInfoData orderInfoData : orderInfoList) {
            if (orderInfoData != null) {
                orderInfoDatas.add(orderInfoData);
            }
        }
        // Order-time mode sorts by OrderInfoData's natural ordering; if sorting throws, the list
        // stays in the order received.
        if (rbOrderTime.isSelected()) {
            try {
                Collections.sort(orderInfoDatas);
            } catch (Exception e) {

            }
        }

        if (orderInfoDatas.size() == 0 && isShowMesaage) {
            CateDialogHelper.showToastDialog("暂无数据", 1);
        }
        if (actionPage != null) {
            // Without page info, totalPage and the button states keep their previous values.
            totalPage = actionPage.getPageTotal();

            // With a single page, curPage is reset to 1 so the page icons and later paging start
            // from the first page.
            if (totalPage == 1) {
                curPage = 1;
            }

            // The page buttons are hidden and take no space when there is only one page.
            btnProductUp.setManaged(actionPage.getPageTotal() > 1);
            btnProductUp.setVisible(actionPage.getPageTotal() > 1);

            btnProductDown.setManaged(actionPage.getPageTotal() > 1);
            btnProductDown.setVisible(actionPage.getPageTotal() > 1);

            // The icons mark the ends of paging. For example, on page 3 of 3 previous shows the
            // valid icon and next shows the null icon.
            if (curPage == 1) {
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_null_icon.png")));
            } else {
                btnProductUp.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_previous_valid_icon.png")));
            }
            if (curPage == actionPage.getPageTotal()) {
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_null_icon.png")));
            } else {
                btnProductDown.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_page_last_valid_icon.png")));
            }
        }


        isShowMesaage = false;
        // Rebuilds the cells from the filtered list, then closes the progress shown in onCreate.
        flowCellManager.initDatas(orderInfoDatas);
        MXProgressIndicator.closeProgress();
    }

    @FXML
    public void onReset() {
        // Moves the picker to today so it agrees with date, which is reset just below.
        datePicker.setValue(LocalDate.now());
        startTime = "00:00";
        endTime = "24:00";
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        staffAccountData = null;
        // Checking the box and calling initCondition refresh the label even when listeners are
        // detached or the box was already checked.
        cbOrderName.setSelected(true);
        subbranchTableData = null;
        cbTableName.setSelected(true);
        tfOrderId.getTextField().clear();
        initCondition();

        curPage = 1;
        search();
    }

    @FXML
    public void onSelectTable() {
        // The table dialog opens in its non-changing mode, and its listener gets the chosen table.
        CateDialogHelper.showDialog(SelectTableController.class)
                .isChangeTable(false)
                .setSelectTableListener(new SelectTableController.SelectTableListener() {

                    @Override
                    public void onConfirm(SubbranchTableData subbranchTableData) {
                        // A null confirm leaves the current table filter unchanged.
                        if (subbranchTableData != null) {
                            // The table is stored before the box is unchecked, so the checkbox
                            // listener, if attached, keeps it. The explicit initCondition covers a
                            // box that was already unchecked.
                            EatinSearchController.this.subbranchTableData = subbranchTableData;
                            cbTableName.setSelected(false);
                            initCondition();
                        }
                    }
                });
    }

    @FXML
    public void onSelectOrderName() {
        CateDialogHelper.showDialog(SelectOrderPersonController.class)
                .initData()
                .setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                    @Override
                    public void onConfirm(StaffAccountData accountData) {
                        if (accountData != null) {
                            // Stored before the box is unchecked, for the same reason as in
                            // onSelectTable.
                            staffAccountData = accountData;
                            cbOrderName.setSelected(false);
                            initCondition();
                        }
                    }
                });
    }


}
