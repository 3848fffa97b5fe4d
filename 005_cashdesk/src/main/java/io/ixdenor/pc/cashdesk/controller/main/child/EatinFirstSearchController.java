/*
 * Drives a search screen for eat-in orders. The user sets a date, an hour range with two sliders,
 * checkout time or order time, an optional table, staff member and order number, and an
 * approximate amount. Matching orders fill a paged flow of cells. Listeners on the sliders,
 * checkboxes, date picker and amount field keep the summary labels current through initCondition.
 * The query itself runs in initOrder on search, on reset, or when the pane starts again. Listeners
 * are attached in onStartRepeat and detached before leaving, either for the main pane or for the
 * order detail pane opened by clicking a cell.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectTableController;
import io.ixdenor.pc.cashdesk.controller.flowcell.OrderSearchCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.TextFieldDecimalImagePane;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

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
     * Pane name; it is also handed to the detail pane as the place to return to.
     */
    public static String PANE_NAME = "main/child/eatin_first_search";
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
    private Label lbOrderAmount;
    @FXML
    private Label lbDate;
    @FXML
    private Label lbTime;
    /**
     * Chosen staff member and table filters. Null means no restriction, and initCondition forces
     * them to null while the matching "any" checkbox is ticked.
     */
    private StaffAccountData staffAccountData;
    private SubbranchTableData subbranchTableData;
    @FXML
    private CheckBox cbOrderName;
    @FXML
    private CheckBox cbTableName;
    @FXML
    private TextFieldDecimalImagePane tfAOrdermount;
    /**
     * Hour bounds as "HH:00" strings, rebuilt by getHour from the sliders and joined with date
     * into the query's start and end timestamps.
     */
    private String startTime = "00:00";
    private String endTime = "24:00";
    /**
     * Half-width of the amount window: an entered amount X matches orders from the larger of X -
     * 50 and 0 up to X + 50, both ends included.
     */
    private String amountSection = "50";
    /**
     * Search date as yyyy-MM-dd, taken from today or from the picker.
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
    private MXPaneCellManager<OrderInfoData> flowCellManager;
    @FXML
    private Slider sliderStart;
    @FXML
    private Slider sliderEnd;
    private ArrayList<OrderInfoData> orderInfoDatas;
    private PageBack<OrderInfoData> orderInfoPageBack;
    /**
     * Orders per result page. onCreate lowers it for the listed screen sizes, and any other size
     * keeps 45.
     */
    private int MAX_ORDER_INFO_NUM = 45;
    /**
     * Listener instances are kept in fields so the exact same objects can later be removed.
     */
    private ChangeListener<Number> sliderStartListener;
    private ChangeListener<Number> sliderEndListener;
    private ChangeListener<Boolean> datePickerListener;
    private ChangeListener<Boolean> cbTableNameListener;
    private ChangeListener<Boolean> cbOrderNameListener;
    private ChangeListener<String> tfAOrdermountListener;
    @FXML
    RadioButton rbCheckoutTime;
    @FXML
    RadioButton rbOrderTime;
    private ToggleGroup timeGroup;

    @Override
    protected void onCreate() {
        // The screen size becomes a key such as "s1024x768". A 1024x768 screen yields 32 cells per
        // page, while an unlisted size keeps the default of 45.
        int screenWidth = (int) MXAppConfig.getScreenWidth();
        int screenHeight = (int) MXAppConfig.getScreenHeight();
        String screenSize = String.format("s%sx%s", screenWidth, screenHeight);
        switch (screenSize) {
            case "s1280x800":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1024x768":
                MAX_ORDER_INFO_NUM = 32;
                break;
            case "s1280x1024":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1360x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
            case "s1366x768":
                MAX_ORDER_INFO_NUM = 40;
                break;
        }

        orderInfoDatas = new ArrayList<>();
        cateApp = CateAppManager.getInstance();
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);

        // Builds the initial hour strings from the sliders' starting positions and fills the
        // summary labels.
        getHour(sliderStart.getValue(), sliderEnd.getValue());

        timeGroup = new ToggleGroup();
        rbCheckoutTime.setToggleGroup(timeGroup);
        rbOrderTime.setToggleGroup(timeGroup);
        rbCheckoutTime.setSelected(true);

        flowCellManager = new MXPaneCellManager<>(flowContent, "flowcell/order_search_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Each cell node carries its cell controller as user data, which is how
                        // the clicked order is found.
                        OrderSearchCellController controller = (OrderSearchCellController) ((Node) event.getSource())
                                .getUserData();
                        OrderInfoData orderInfoData = controller.getData();
                        if (null == orderInfoData) {
                            CateDialogHelper.showToastDialog("订单数据异常", 1);
                            return;
                        }
                        // Details are loaded before switching panes, so the detail controller
                        // receives an order with its lines attached.
                        getOrderDetail(orderInfoData);
                        CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
                        getController(OrderInfoController.class).setOrderInfoData(orderInfoData, null);
                        getController(OrderInfoController.class).setBackPane(PANE_NAME);
                        // This pane's listeners are detached while the detail pane is in use.
                        removeAllControlListener();
                    }
                });

        sliderStartListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // A move that would leave the start hour not earlier than the end hour is undone
                // by writing back the old value. That write fires this listener again; for
                // example, start and end both at hour 12 is refused.
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (null != oldValue) {
                        sliderStart.setValue(oldValue.doubleValue());
                    }
                }
            }
        };
        sliderEndListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (isIegal()) {
                    getHour(sliderStart.getValue(), sliderEnd.getValue());
                } else {
                    if (null != oldValue) {
                        sliderEnd.setValue(oldValue.doubleValue());
                    }
                }
            }
        };
        datePickerListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The picker only takes layout space while its popup is showing.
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

                if (null != newValue) {
                    // An edit is rolled back to the old text if it is a full-width minus, a lone
                    // dot, not digits with at most two decimals, or above 1,000,000. For example,
                    // "12.345" and "abc" are refused, while "12.34" is kept. Writing the old text
                    // back fires this listener once more with that text.
                    if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$") || MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(MXUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                        tfAOrdermount.getTextField().setText(oldValue);
                    }

                }

                // Runs even after a rollback, so the amount range label follows whatever the field
                // holds.
                initCondition();
            }
        };
    }

    private void getOrderDetail(OrderInfoData orderInfoData) {
        // Loads the order's stored detail lines and points each line, and each line nested inside
        // a package line, back at the order.
        orderInfoData.setOrderDetailDatas(cateApp.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
        for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
            orderDetailData.setOrderInfoData(orderInfoData);
            if (orderDetailData.getOrderDetailDatas().size() > 0) {
                for (OrderDetailData packageDetailData : orderDetailData.getOrderDetailDatas()) {
                    packageDetailData.setOrderInfoData(orderInfoData);
                }
            }
        }
    }

    private void getHour(double startValue, double endValue) {
        // The cast applies to the slider value before multiplying, so the fraction is dropped
        // first and integer division follows. A value of 100 gives 600 / 25 = 24 ("24:00"), 50
        // gives 12, and 4.9 gives 4 * 6 / 25 = 0. Hours below 10 get a leading zero.
        int startHour = (int) startValue * 6 / 25;
        if (startHour < 10)
            startTime = String.format("0%d:00", startHour);
        else
            startTime = String.format("%d:00", startHour);
        int endHour = (int) endValue * 6 / 25;
        if (endHour < 10)
            endTime = String.format("0%d:00", endHour);
        else
            endTime = String.format("%d:00", endHour);
        initCondition();
    }

    /**
     * Accepts the slider pair only when the start hour, computed the same way as in getHour, is
     * strictly below the end hour.
     */
    private boolean isIegal() {
        int startHour = (int) sliderStart.getValue() * 6 / 25;
        int endHour = (int) sliderEnd.getValue() * 6 / 25;
        if (startHour >= endHour) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onControl() {
        // Clicking anywhere on the date grid opens the picker popup.
        gpDate.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                if (!datePicker.isShowing())
                    datePicker.show();
            }
        });
        datePicker.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                // Only a non-null pick replaces the search date, written as yyyy-MM-dd by
                // LocalDate.toString.
                if (null != datePicker.getValue()) {
                    date = datePicker.getValue().toString();
                    lbDate.setText(date);
                }
            }
        });
        hboxClose.setOnMouseClicked(event -> onClose());
    }

    /**
     * A JavaFX property keeps one entry per addListener call. Every add must therefore be paired
     * with a removal before the next add, or each change would be handled twice.
     */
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

    /**
     * A ticked checkbox means any table or any staff member, so it wipes the chosen one before the
     * labels are written. The amount label shows the same inclusive window that initOrder filters
     * by: input 30 gives 0 to 80, because 30 - 50 is not above zero, and 120 gives 70 to 170.
     */
    private void initCondition() {
        if (cbTableName.isSelected()) {
            subbranchTableData = null;
        }
        if (cbOrderName.isSelected()) {
            staffAccountData = null;
        }
        if (null != subbranchTableData) {
            lbTableName.setText(subbranchTableData.getTableName());
        } else {
            lbTableName.setText("无");
        }

        if (null != staffAccountData) {
            lbOrderName.setText(staffAccountData.getRealName());
        } else {
            lbOrderName.setText("无");
        }

        if (!tfAOrdermount.getTextField().getText().trim().isEmpty()) {
            BigDecimal inputAmount = MXUtilsBigDecimal.getBigDecimal(tfAOrdermount.getTextField().getText().trim());
            BigDecimal minAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (inputAmount.subtract(MXUtilsBigDecimal.getBigDecimal(amountSection)).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                minAmount = inputAmount.subtract(MXUtilsBigDecimal.getBigDecimal(amountSection));
            }
            lbOrderAmount.setText(String.format("￥%s-￥%s", MXUtilsBigDecimal.bigDecimal2String_2(minAmount), MXUtilsBigDecimal.bigDecimal2String_2(inputAmount.add(MXUtilsBigDecimal.getBigDecimal(amountSection)))));

        } else {
            lbOrderAmount.setText("");
        }

        lbTime.setText(String.format("%s-%s", startTime, endTime));
    }

    /**
     * Ticking both "any" boxes starts the screen with no table or staff filter.
     */
    protected void onStart() {
        cbOrderName.setSelected(true);
        cbTableName.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        // Listeners are attached here and removed on every exit path; the list then loads without
        // the empty-result toast.
        addControlListener();
        initOrder(false);
    }

    @FXML
    public void onClose() {
        // Detaches listeners before returning to the main pane.
        removeAllControlListener();
        cateApp.go2MainPane();
    }

    @FXML
    public void onProductDown() {
        // pageDown and pageUp report whether the page changed, and only then is the visible slice
        // redrawn.
        if (orderInfoPageBack.pageDown()) {
            showData();
        }
    }

    @FXML
    public void onProductUp() {
        if (orderInfoPageBack.pageUp()) {
            showData();
        }
    }

    @FXML
    public void onSearch() {
        // Unlike the automatic loads, an explicit search shows a toast when nothing matches.
        initOrder(true);
    }

    private void initOrder(boolean isShowMesaage) {
        // Timestamps are the date plus "HH:00:00". A start of "08:00" becomes "<date> 08:00:00",
        // and the full day ends at "<date> 24:00:00".
        String startDate = String.format("%s %s:00", date, startTime);
        String endDate = String.format("%s %s:00", date, endTime);
        String account = "";
        // Empty strings are passed when no staff member or table is chosen, or when the chosen one
        // has an empty name.
        if (null != staffAccountData && !staffAccountData.getRealName().isEmpty()) {
            account = staffAccountData.getRealName();
        }
        String tableName = "";
        if (null != subbranchTableData && !subbranchTableData.getTableName().isEmpty()) {
            tableName = subbranchTableData.getTableName();
        }
        // The order id stays 0 when the field is blank or its text does not parse as a long.
        long orderId = 0;
        if (!tfOrderId.getTextField().getText().trim().isEmpty()) {
            try {
                orderId = Long.valueOf(tfOrderId.getTextField().getText().trim());
            } catch (NumberFormatException e2) {
            }
        }

        // The same list is reused across searches, so it is emptied first.
        orderInfoDatas.clear();
        ArrayList<OrderInfoData> datas;
        // Checkout-time mode and order-time mode go through different queries on the order table,
        // with the same "eatIn" type, filters and -1 as the last argument.
        if (rbCheckoutTime.isSelected()) {//结账
            datas = cateApp.getCateTableManager().getOrderInfoTable().findDatasBySearch("eatIn", startDate, endDate, tableName, account, orderId, -1);
        } else { //下单
            datas = cateApp.getCateTableManager().getOrderInfoTable().findDatasByCondition("eatIn", startDate, endDate, tableName, account, orderId, -1);
        }

        if (tfAOrdermount.getTextField().getText().trim().isEmpty()) {// 金额为空时
            for (OrderInfoData orderInfoData : datas) {
                if (null != orderInfoData) {
                    orderInfoDatas.add(orderInfoData);
                }
            }
        } else {//根据用户设置的金额去搜索相关的订单
            BigDecimal inputAmount = MXUtilsBigDecimal.getBigDecimal(tfAOrdermount.getTextField().getText().trim());
            BigDecimal minAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal maxAmount;
            if (inputAmount.subtract(MXUtilsBigDecimal.getBigDecimal(amountSection)).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                minAmount = inputAmount.subtract(MXUtilsBigDecimal.getBigDecimal(amountSection));
            }
            maxAmount = inputAmount.add(MXUtilsBigDecimal.getBigDecimal(amountSection));
            for (OrderInfoData orderInfoData : datas) {
                if (null != orderInfoData) {
                    // Details are loaded for every candidate here, because an order's own amount
                    // is computed from its lines.
                    orderInfoData.setOrderDetailDatas(cateApp.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                    for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                        orderDetailData.setOrderInfoData(orderInfoData);
                        if (orderDetailData.getOrderDetailDatas().size() > 0) {
                            for (OrderDetailData packageDetailData : orderDetailData.getOrderDetailDatas()) {
                                packageDetailData.setOrderInfoData(orderInfoData);
                            }
                        }
                    }
                    // An order with a trade record and a re-checkout flag other than FALSE is
                    // matched on the trade's income amount. Every other order is matched on the
                    // privilege-adjusted total of its lines. Both bounds are inclusive, so with
                    // input 100 an order of exactly 50 or 150 matches.
                    if (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != MixunTableData.FALSE) {
                        OrderTradeData orderTradeData = cateApp.getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId());
                        // A re-checked-out order whose trade record is not found is left out.
                        if (null != orderTradeData && orderTradeData.getIncomeAmount().compareTo(minAmount) >= 0 && orderTradeData.getIncomeAmount().compareTo(maxAmount) <= 0) {
                            orderInfoDatas.add(orderInfoData);
                        }
                    } else {
                        BigDecimal orderAmount = OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas());
                        if (orderAmount.compareTo(minAmount) >= 0 && orderAmount.compareTo(maxAmount) <= 0) {
                            orderInfoDatas.add(orderInfoData);
                        }
                    }
                }
            }
        }
        // Only order-time results are re-sorted by OrderInfoData's natural order; an exception
        // from sorting is swallowed and the search continues.
        if (rbOrderTime.isSelected()){
            try{
                Collections.sort(orderInfoDatas);
            }catch (Exception e){

            }
        }
        if (orderInfoDatas.size() == 0 && isShowMesaage) {
            CateDialogHelper.showToastDialog("暂无数据", 1);
        }
        // A fresh PageBack is built for each search, sized to MAX_ORDER_INFO_NUM and wired to the
        // up and down buttons.
        orderInfoPageBack = new PageBack<>(MAX_ORDER_INFO_NUM, btnProductUp, btnProductDown);
        showData();
    }

    private void showData() {
        // initPageData takes the full list and leaves the current page's slice in target, which
        // becomes the cells.
        orderInfoPageBack.initPageData(orderInfoDatas);
        flowCellManager.initDatas(orderInfoPageBack.target);
    }

    @FXML
    public void onReset() {
        // Restores today's date, the sliders' full day and its time strings, clears every filter
        // field, and reloads without the empty-result toast.
        datePicker.setValue(LocalDate.now());
        sliderStart.setValue(sliderStart.getMin());
        sliderEnd.setValue(sliderEnd.getMax());
        // The hour strings are also set directly, since the slider listeners fire only on an
        // actual change and only while attached.
        startTime = "00:00";
        endTime = "24:00";
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        // Clearing the data before ticking the boxes leaves both filters empty whether or not the
        // checkbox listeners fire.
        staffAccountData = null;
        cbOrderName.setSelected(true);
        subbranchTableData = null;
        cbTableName.setSelected(true);
        tfOrderId.getTextField().clear();
        tfAOrdermount.getTextField().clear();
        initCondition();
        initOrder(false);
    }

    @FXML
    public void onSelectTable() {
        CateDialogHelper.showDialog(SelectTableController.class).isChangeTable(false).setSelectTableListener(new SelectTableController.SelectTableListener() {

            @Override
            public void onConfirm(SubbranchTableData subbranchTableData) {
                if (null != subbranchTableData) {
                    // The table is stored before the box is unticked, so the listener's
                    // initCondition, which clears it only while the box is ticked, keeps it. The
                    // explicit call covers the case where the box was already unticked and no
                    // change event fires.
                    EatinFirstSearchController.this.subbranchTableData = subbranchTableData;
                    cbTableName.setSelected(false);
                    initCondition();
                }
            }
        });
    }

    @FXML
    public void onSelectOrderName() {
        CateDialogHelper.showDialog(SelectOrderPersonController.class).initData().setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {

            @Override
            public void onConfirm(StaffAccountData accountData) {
                if (null != accountData) {
                    // Same order as for tables: store the staff member, untick its box, then
                    // refresh the labels.
                    staffAccountData = accountData;
                    cbOrderName.setSelected(false);
                    initCondition();
                }
            }
        });
    }
}
