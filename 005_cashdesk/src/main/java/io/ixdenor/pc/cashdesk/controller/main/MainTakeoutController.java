package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.MeituanChooseReasonController;
import io.ixdenor.pc.cashdesk.controller.dialog.MeituanRefuseRefundReasonController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductReturnController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.WebViewDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.child.TakeoutSearchController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * 类描述：外卖
 */
public class MainTakeoutController extends MXController {

    /**
     * FXML path loaded for this pane; other screens refer to it through this constant.
     */
    public static final String PANE_NAME = "main/main_take_out";
    @FXML
    private Label lbCustomerAndPhone;//客户名字和电话
    @FXML
    private Label lbCustomerAddress;//客户地址
    @FXML
    private Label lbRemark;//备注
    @FXML
    private Label lbOrderNumber;//订单编号
    @FXML
    private Label lbDeliveryPrice;//配送费
    @FXML
    private Label lbPackagePrice;//打包费
    @FXML
    private Label lbTotalPrice;//合计应付
    /**
     * Holds the FXML text of lbDeliveryPrice as a format template with one %s; it is filled per
     * order in initCurrOrderDetail.
     */
    private String lbDeliveryPriceText;//配送费
    /**
     * Holds the FXML text of lbPackagePrice as a format template with one %s; it is filled per
     * order in initCurrOrderDetail.
     */
    private String lbPackagePriceText;//打包费
    @FXML
    private ListView<OrderInfoData> lvTakoutOrder;
    @FXML
    private ListView<OrderDetailData> lvTakeoutDetail;
    @FXML
    private HBox hbTakeoutAction;
    @FXML
    private Button btnTakeoutLeft;
    @FXML
    private Button btnTakeoutCenter;
    @FXML
    private Button btnTakeoutStartDelivery;
    @FXML
    private Button btnTakeoutRight;
    @FXML
    private Button btnCancel;
    @FXML
    private Button btnReturn;
    private ObservableList<OrderInfoData> orderObList;
    private ObservableList<OrderDetailData> orderDetailDataList;
    private OrderInfoData currOrderInfoData;
    private CateDatabaseManager cateDB;
    @FXML
    private RadioButton rbAll,rbWaitList,rbComfrim,rbComplete,rbRehuse,rbCancel;
    private ToggleGroup orderStatusGroup;
    @FXML
    private DatePicker pkTime;
    @FXML
    private GridPane gpOrderInfo;
    @FXML
    private ToggleButton tbOnduty,tbTodaySend,tbDate;
    private ToggleGroup orderGroup;
    @FXML
    private GridPane gpOrderStatus,gpPayMethod;
    @FXML
    private HBox hboxOrderStatus,hboxPayMethod;
    @FXML
    private ComboBox<String> cbOrderStatus,cbPayMethod;
    @FXML
    private RadioButton rbPayAll,rbPayApplyRefund,rbRefundSucceed,rbRefundFail;
    private ToggleGroup payGroup;
    @FXML
    private Label lbDate,lbDateIcon;
    @FXML
    private MXFieldInteger tfSearch;
    @FXML
    private Button btnOrderUp;
    @FXML
    private Button btnOrderDown;
    private PageBack<OrderInfoData> pageBackOrderInfo;
    /**
     * Number of orders shown on one page of lvTakoutOrder.
     */
    private int MAX_NUM_COUNT = 12;
    /**
     * Survives reloads, so a refresh stays on the same page instead of jumping back to the first
     * one.
     */
    private int curPage = 1;
    @FXML
    Label lbApplyContent;

    /**
     * Sets up the list cells and filter groups and shows a progress indicator; the indicator is
     * closed at the end of the first initOrderDatas run.
     */
    @Override
    protected void onCreate() {
        MXProgressIndicator.showProgress();

        // Both templates must be read before any setText on these labels; once a label is
        // overwritten the template is gone and later String.format calls would lose it.
        lbDeliveryPriceText = lbDeliveryPrice.getText();
        lbPackagePriceText = lbPackagePrice.getText();

        cateDB = CateAppManager.getInstance().getCateTableManager();

        //外卖列表
        lvTakoutOrder.setCellFactory(MXListCell.forListView(OrderInfoData.class, "listcell/takeout_order_list_cell"));
        //订单详情列表
        lvTakeoutDetail.setCellFactory(MXListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_list_cell"));

        // The order of setToggleGroup calls sets each button's index, and that index is passed to
        // the queries as the status filter: rbAll 0, rbWaitList 1, rbComfrim 2, rbRehuse 3,
        // rbComplete 4, rbCancel 5. This differs from the field declaration order, so reordering
        // these calls changes which filter is sent.
        orderStatusGroup = new ToggleGroup();
        rbAll.setToggleGroup(orderStatusGroup);
        rbWaitList.setToggleGroup(orderStatusGroup);
        rbComfrim.setToggleGroup(orderStatusGroup);
        rbRehuse.setToggleGroup(orderStatusGroup);
        rbComplete.setToggleGroup(orderStatusGroup);
        rbCancel.setToggleGroup(orderStatusGroup);
        // Selected here, before the listeners in onControl exist, so the default does not start a
        // reload of its own.
        rbAll.setSelected(true);

        // The same index rule applies here: rbPayAll 0, rbPayApplyRefund 1, rbRefundSucceed 2,
        // rbRefundFail 3.
        payGroup = new ToggleGroup();
        rbPayAll.setToggleGroup(payGroup);
        rbPayApplyRefund.setToggleGroup(payGroup);
        rbRefundSucceed.setToggleGroup(payGroup);
        rbRefundFail.setToggleGroup(payGroup);
        rbPayAll.setSelected(true);

        orderGroup = new ToggleGroup();
        tbOnduty.setToggleGroup(orderGroup);
        tbTodaySend.setToggleGroup(orderGroup);
        tbDate.setToggleGroup(orderGroup);

        // Stays hidden until an order is selected or a loaded page has rows.
        gpOrderInfo.setVisible(false);

        lbDate.setText(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
    }

    //当班列表
    private void initOrderList(){
        // Filter arguments are the positions of the selected toggles in their groups; indexOf
        // gives -1 if a group has no selection.
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeoutDataByWorkRecordId(String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()), orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()), payGroup.getToggles().indexOf(payGroup.getSelectedToggle())));
        Collections.sort(orderObList);
        updateBottomView();
    }

    //当日订单
    private void initBookingTimeData(){
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeoutDataByBookingTime(orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()), payGroup.getToggles().indexOf(payGroup.getSelectedToggle())));
        Collections.sort(orderObList);
        updateBottomView();
    }

    //按日期查询
    private void timeQueryOrderList(long time){
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeoutDataByCondition(time, time, orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()),payGroup.getToggles().indexOf(payGroup.getSelectedToggle())));
        Collections.sort(orderObList);
        updateBottomView();
    }

    //订单
    private void initOrderDatas(){
        // The body reads and writes controls, so it runs on the FX application thread. Because it
        // is deferred, the callers in onControl have finished updating lbDate and the toggles by
        // the time the filters are read. Each trigger queues its own full reload.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Priority order is search text, then date mode, then on-duty, then today's
                // orders. If none of them applies, orderObList keeps its previous contents.
                if(!tfSearch.getText().trim().isEmpty()){
                    orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findDataByIdOrNum(tfSearch.getText().trim(), "takeOut"));
                    Collections.sort(orderObList);
                }else if(tbDate.isSelected()){
                    timeQueryOrderList(MXUtilsDateTime.string2LongDate(lbDate.getText()));
                }else if(orderGroup.getSelectedToggle() == tbOnduty){
                    initOrderList();
                }else if(orderGroup.getSelectedToggle() == tbTodaySend){
                    initBookingTimeData();
                }

                // The reload creates new OrderInfoData objects, so the old selection is swapped
                // for the new object with the same id. Without this, select() at showOrderInfoData
                // would look up the stale instance. If the id is gone, the selection is dropped.
                boolean isSelect = false;
                if(currOrderInfoData != null)
                    for (OrderInfoData data : orderObList) {
                        if(currOrderInfoData.getId() == data.getId()){
                            currOrderInfoData = data;
                            isSelect = true;
                            break;
                        }
                    }
                if(!isSelect)
                    currOrderInfoData = null;

                // A new PageBack is built for each reload, then given the saved page number so the
                // view stays in place.
                pageBackOrderInfo = new PageBack<>(MAX_NUM_COUNT, btnOrderUp, btnOrderDown);
                pageBackOrderInfo.curPage = curPage;
                showOrderInfoData();
                // An empty page also clears the detail pane, so it does not show an order that is
                // no longer listed.
                if(lvTakoutOrder.getItems().size()>0){
                    gpOrderInfo.setVisible(true);
                }else {
                    currOrderInfoData = null;
                    gpOrderInfo.setVisible(false);
                    lvTakeoutDetail.getItems().clear();
                }
                // Closes the indicator opened in onCreate. Later reloads close it too, which does
                // no harm if none is showing.
                MXProgressIndicator.closeProgress();
            }
        });
    }

    public ObservableList<OrderInfoData> getOrderObList(){
        return orderObList;
    }

    private void showOrderInfoData() {
        pageBackOrderInfo.initPageData(orderObList);
        // The page slice is copied into a new list, so the ListView never holds pageBack.target
        // directly.
        lvTakoutOrder.setItems(FXCollections.observableArrayList(pageBackOrderInfo.target));
        if(currOrderInfoData != null){
            lvTakoutOrder.getSelectionModel().select(currOrderInfoData);
        }else {
            // With no remembered order, the first row is selected. That fires the selection
            // listener and fills the detail pane. On an empty list this does nothing.
            lvTakoutOrder.getSelectionModel().select(0);
        }
        // Reads the page back because initPageData may have changed it, for example when the list
        // has shrunk.
        curPage = pageBackOrderInfo.curPage;
    }

    /**
     * 根据订单号查询搜索
     * @param orderId
     */
    public void orderSearch(String orderId){
        // Unlike initOrderDatas, these results are not paged. A non-empty result replaces the list
        // items, and updateBottomView() with no arguments hides the action bar.
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findDataListLikeOrderId("takeOut", orderId));
        Collections.sort(orderObList);
        if(orderObList.size()>0){
            lvTakoutOrder.setItems(orderObList);
            updateBottomView();
        }else {
            CateDialogHelper.showToastDialog("查询结果为空，请重新查询!", 1);
        }
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    protected void onStart() {
        // Selecting on-duty mode fires the orderGroup listener, and that listener performs the
        // first load.
        tbOnduty.setSelected(true);
    }

    @Override
    protected void onControl() {
        // Hides the status popup grid once a choice is made, then reloads with the new filter.
        orderStatusGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            gpOrderStatus.setVisible(false);
            gpOrderStatus.setManaged(false);
            initOrderDatas();
        });

        // Hides the pay popup grid once a choice is made, then reloads with the new filter.
        payGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            gpPayMethod.setVisible(false);
            gpPayMethod.setManaged(false);
            initOrderDatas();
        });

        pkTime.setOnAction((value) -> {
            // onDate resets the value to null before opening the picker. That reset also fires
            // this action, and the null check ignores it. The reset also lets a repeated pick of
            // the same day count as a change.
            if(pkTime.getValue() != null){
                // If date mode was not already on, this selection triggers one reload through
                // orderGroup, and the line below queues a second. Both run after lbDate is
                // updated, because initOrderDatas is deferred.
                tbDate.setSelected(true);
                lbDate.setText(pkTime.getValue().toString());
                initOrderDatas();
            }
        });

        orderGroup.selectedToggleProperty().addListener((observable,oldValue,newValue)->{
            // Clicking the selected ToggleButton would leave no mode selected. Re-selecting the
            // old toggle keeps exactly one mode active at all times.
            if(newValue != null){
                initOrderDatas();
            }else if(oldValue != null) {
                oldValue.setSelected(true);
            }
        });

        lvTakoutOrder.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // A null value appears when the list items are replaced. It is ignored so
            // currOrderInfoData is kept for re-selection after the reload.
            if (newValue != null) {

                currOrderInfoData = newValue;
                initCurrOrderDetail(newValue);

            }
        });

        //订单表或流水表变化时刷新列表
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observer -> initOrderDatas());
        // Any write to the order or trade tables reloads the list. Status changes made by the
        // actions below appear on screen this way.
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().getTableObservable(), (MXDataObserverFx) observer -> initOrderDatas());

        hboxOrderStatus.setOnMouseClicked(event -> {
            if(!cbOrderStatus.isShowing()){
                cbOrderStatus.show();
            }
        });

        cbOrderStatus.showingProperty().addListener((observable,oldValue,newValue)->{
            // If the combo popup closes while the pointer is over the custom grid, it is reopened.
            // This keeps the grid visible while it is being used.
            if(!gpOrderStatus.isHover()){
                gpOrderStatus.setVisible(newValue);
                gpOrderStatus.setManaged(newValue);
            }else {
                cbOrderStatus.show();
            }
        });

        hboxPayMethod.setOnMouseClicked(event -> {
            if(!cbPayMethod.isShowing()){
                cbPayMethod.show();
            }
        });

        cbPayMethod.showingProperty().addListener((observable,oldValue,newValue)->{
            if(!gpPayMethod.isHover()){
                gpPayMethod.setVisible(newValue);
                gpPayMethod.setManaged(newValue);
            }else {
                cbPayMethod.show();
            }
        });

        // Any edit, including clearing the field, reloads the list. Non-empty text takes priority
        // over the toggles in initOrderDatas.
        tfSearch.textProperty().addListener((observable,oldValue,newValue)->{
            if(newValue != null){
                initOrderDatas();
            }
        });

        tbDate.selectedProperty().addListener((observable,oldValue,newValue)->{
            if(newValue){
                lbDate.getStyleClass().add("label-date-select");
                lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_selected_blue_icon.png")));
            }else{
                lbDate.getStyleClass().removeAll("label-date-select");
                lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("arrows_selected_white_icon.png")));
            }
        });
    }


    /**
     * Fills the detail pane for one order and chooses the bottom buttons from its trade's
     * after-sale status, or else from its delivery status.
     */
    protected void initCurrOrderDetail(OrderInfoData newValue) {

        gpOrderInfo.setVisible(true);

        // The detail list cached on the order is cleared before it is refilled, so re-selecting an
        // order does not duplicate lines. goReturn reads this cache.
        newValue.getOrderDetailDatas().clear();
        orderDetailDataList = FXCollections.observableArrayList(cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(newValue.getId()));
        lvTakeoutDetail.setItems(orderDetailDataList);
        newValue.getOrderDetailDatas().addAll(orderDetailDataList);

        lbCustomerAndPhone.setText(String.format("%s(%s)", newValue.getNickname(), newValue.getTelephone()));
        lbCustomerAddress.setText(newValue.getAddress());

        // The literal text "null" stored as a remark is treated as no remark.
        if(newValue.getRemark() != null && !newValue.getRemark().equals("null")){
            lbRemark.setText(String.format("备注:%s", newValue.getRemark()));
        }else {
            lbRemark.setText("备注:无");
        }

        // Shows the last seven digits of the id; for example, id 123456789012 gives "NO.6789012".
        // The id needs at least seven digits, or substring gets a negative start and throws.
        lbOrderNumber.setText(String.format("NO.%s", String.valueOf(newValue.getId()).substring(String.valueOf(newValue.getId()).length()-7, String.valueOf(newValue.getId()).length())));

        // Fills the template captured in onCreate; for example, with a template of "配送费:￥%s" and a
        // freight of 5.00, the label reads "配送费:￥5.00".
        lbDeliveryPrice.setText(String.format(lbDeliveryPriceText, newValue.getFreight().toString()));
        lbPackagePrice.setText(String.format(lbPackagePriceText, newValue.getPackageAmount().toString()));

        // Trade id 0 means the order has no trade record yet. The total is then the item amount
        // after privileges plus package fee and freight; for example, 30.00 + 2.00 + 5.00 gives
        // ￥37.00. A checked-out order shows the trade's income amount, or ￥0.00 if the trade row
        // is missing.
        if(newValue.getTradeId() == 0L){
            lbTotalPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailDataList).add(newValue.getPackageAmount()).add(newValue.getFreight()))));
        }else {
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(newValue.getTradeId());
            if(orderTradeData != null){
                lbTotalPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount())));
            }else {
                lbTotalPrice.setText("￥0.00");
            }
        }

        //售后
        lbApplyContent.setVisible(false);
        lbApplyContent.setManaged(false);
        if(newValue.getTradeId() != 0L){
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(newValue.getTradeId());
            // -1 stands for "no trade row", which sends the switch to the default branch. Cases 1
            // to 4 can only be reached with a non-null orderTradeData.
            int afterSaleStatus = -1;
            if(orderTradeData != null){
                afterSaleStatus = orderTradeData.getAfterSaleStatus();
                if(orderTradeData.getReason() != null && !orderTradeData.getReason().isEmpty()){
                    lbApplyContent.setVisible(true);
                    lbApplyContent.setManaged(true);
                    lbApplyContent.setText(String.format("退款原因:%s", orderTradeData.getReason()));
                }
            }
            switch (afterSaleStatus){
                case 1://申请售后
                    // An after-sale request on an order with delivery status 5 gets no action
                    // buttons.
                    if(newValue.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL){
                        updateBottomView();
                    }else {
                        updateBottomView(btnTakeoutLeft, btnTakeoutRight);
                        // Meituan payments use the platform's accept or refuse refund flow. Other
                        // payments get the local confirm or cancel labels.
                        if(orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash")){
                            btnTakeoutLeft.setText("同意退款");
                            btnTakeoutRight.setText("拒绝退款");
                        }else {
                            btnTakeoutLeft.setText(MXUtilsResources.getDefaultResourceBundle().getString("comfirm_refund"));
                            btnTakeoutRight.setText(MXUtilsResources.getDefaultResourceBundle().getString("cancel_refund"));
                        }
                    }
                    break;
                case 2://售后商家同意
                case 4:
                    // After an agreed after-sale, only Meituan orders still in delivery status 2
                    // keep the print and finish buttons.
                    if(orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash")){
                        if(newValue.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED){
                            updateBottomView(btnTakeoutLeft, btnTakeoutCenter);
                            btnTakeoutLeft.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_print_order"));
                            btnTakeoutRight.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_cancel_order"));
                            btnTakeoutCenter.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_close_the_deal"));
                        }else {
                            updateBottomView();
                        }
                    }else {
                        updateBottomView();
                    }
                    break;
                case 3://售后已拒绝
                    updateBottomView();
                    break;

                default:
                    switch (newValue.getDeliverStatus()){
                        // For orders with no after-sale request, the buttons follow the delivery
                        // status: 1 pending, 2 accepted, 4, or 6 delivering. Any other status
                        // shows no buttons.
                        case ApplicationConfig.DELIVER_STATUS_WAITING_LIST://待接单
                            updateBottomView(btnTakeoutLeft, btnTakeoutRight);
                            btnTakeoutLeft.setText(MXUtilsResources.getDefaultResourceBundle().getString("comfirm_order_receiving"));
                            btnTakeoutRight.setText(MXUtilsResources.getDefaultResourceBundle().getString("decline_order_receiving"));
                            break;
                        case ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED://已接单
                            updateBottomView(btnTakeoutLeft, btnTakeoutCenter, btnReturn, btnCancel);
                            btnTakeoutLeft.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_print_order"));
                            btnTakeoutRight.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_cancel_order"));
                            btnTakeoutCenter.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_close_the_deal"));
                            break;
                        case ApplicationConfig.DELIVER_STATUS_COMPLETE:
                            updateBottomView(btnTakeoutLeft, btnReturn, btnCancel);
                            btnTakeoutLeft.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_print_order"));
                            btnTakeoutRight.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_cancel_order"));
                            break;
                        case ApplicationConfig.DELIVER_STATUS_DELIVERING://配送中
                            updateBottomView(btnTakeoutLeft, btnTakeoutCenter, btnReturn, btnCancel);
                            btnTakeoutLeft.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_print_order"));
                            btnTakeoutRight.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_cancel_order"));
                            btnTakeoutCenter.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_close_the_deal"));
                            break;
                        default:
                            updateBottomView();
                            break;
                    }
                    break;
            }
        }else {
            // Orders without a trade can only be cancelled, and only while their delivery status
            // is 1.
            switch (newValue.getDeliverStatus()) {
                case ApplicationConfig.DELIVER_STATUS_WAITING_LIST://待接单
                    updateBottomView(btnTakeoutRight);
                    btnTakeoutRight.setText(MXUtilsResources.getDefaultResourceBundle().getString("btn_cancel_order"));
                    break;
                default:
                    updateBottomView();
                    break;
            }
        }
    }

    /**
     * 同意退款、确认接单或重新打印订单
     */
    @FXML
    private void takeoutLeftAction() {
        if (currOrderInfoData == null) {
            CateDialogHelper.showToastDialog("请选中一条订单", 1);
            return;
        }
        // With trade id 0, this lookup is expected to return null, and the checks below then fall
        // through to the non-platform paths.
        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
        if(currOrderInfoData.getTradeId() != 0L && tradeData != null && tradeData.getAfterSaleStatus() == 1){
            if(tradeData.getPayTypeList().contains("mt_wm_online") || tradeData.getPayTypeList().contains("mt_wm_cash")){
                CateDialogHelper.showConfirmDialog("同意退款之后金额则会退回消费者，是否继续？", new ConfirmController.ConfirmListener() {
                    @Override
                    public void onSubmit() {
                        CateAppManager.getInstance().getRestaurantWorker().meituanOrderRefundDeal(currOrderInfoData, MixunTableData.TRUE, "", "");
                    }
                });
            }else {
                // Non-Meituan refund approval only marks the trade as status 2 (agreed). The table
                // observer then refreshes the list.
                tradeData.setAfterSaleStatus(2);
                cateDB.getOrderTradeTable().update(tradeData);
            }
        }else {
            // A pending order is confirmed by the platform that owns it, chosen from the trade's
            // pay types. Local orders are confirmed, finished and printed in one step, so they
            // skip the accepted state.
            if (currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
                OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
                if(tradeData != null && tradeData.getPayTypeList().contains("elemepay")){
                    CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(currOrderInfoData);
                }else {
                    if(tradeData != null && (tradeData.getPayTypeList().contains("mt_wm_online") || tradeData.getPayTypeList().contains("mt_wm_cash"))){
                        CateAppManager.getInstance().getRestaurantWorker().meituanOrderDeal(currOrderInfoData, MixunTableData.TRUE, 0, "", "");
                    }else {
                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(currOrderInfoData, orderTradeData, CateSerializableManager.getInstance().getCurStaffAccountData().getId(), 0L);
                        CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(currOrderInfoData);
                        CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(currOrderInfoData, orderTradeData, "");
                    }
                }
            }else if(currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED || currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE || currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_DELIVERING){
                ArrayList<OrderInfoData> printOrder = new ArrayList<>();
                printOrder.add(currOrderInfoData);
                CateAppManager.getInstance().getCatePrinterManager().printOrderAgain(printOrder, "");
            }
        }
        // Runs at once, without waiting for an answer in the Meituan confirm dialog.
        CateAppManager.getInstance().syncCurrentControl();
    }

    /**
     * 手动完成订单
     */
    @FXML
    private void takeoutCenterAction() {
        if (currOrderInfoData == null) {
            CateDialogHelper.showToastDialog("请选中一条订单", 1);
            return;
        }

        CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(currOrderInfoData);
        CateAppManager.getInstance().syncCurrentControl();
    }

    /**
     * 外卖开始配送
     */
    @FXML
    private void takeoutStartDeliveryAction() {
        // Moves an order from accepted (2) to delivering (6). Any other state is silently ignored.
        if (currOrderInfoData != null && currOrderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED) {
            currOrderInfoData.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_DELIVERING);
            cateDB.getOrderInfoTable().update(currOrderInfoData);
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * 拒绝退款、拒绝接单或取消订单
     */
    @FXML
    private void takeoutRightAction() {
        if (currOrderInfoData == null) {
            CateDialogHelper.showToastDialog("请选中一条订单", 1);
            return;
        }

        // Trade id 0 skips the after-sale checks and goes straight to the cancel flow with its
        // permission check.
        if(currOrderInfoData.getTradeId() != 0L) {
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
            int afterSaleStatus = -1;
            if (orderTradeData != null) {
                afterSaleStatus = orderTradeData.getAfterSaleStatus();
            }
            switch (afterSaleStatus) {
                case 1://申请退款
                    // Refusing a Meituan refund requires a reason. A non-Meituan refund request
                    // is refused locally, the way the left button agrees to it: the trade is
                    // marked as refused (4) and the table observer refreshes the list.
                    if (orderTradeData.getPayTypeList().contains("mt_wm_online") || orderTradeData.getPayTypeList().contains("mt_wm_cash")) {
                        CateDialogHelper.showDialog(MeituanRefuseRefundReasonController.class).setMeituanRefuseRefundReasonListener(new MeituanRefuseRefundReasonController.MeituanRefuseRefundReasonListener() {
                            @Override
                            public void onConfirm(String reason) {
                                if(!reason.isEmpty()){
                                    CateAppManager.getInstance().getRestaurantWorker().meituanOrderRefundDeal(currOrderInfoData, MixunTableData.FALSE, reason, "");
                                }else {
                                    CateDialogHelper.showToastDialog("拒绝退款理由不能为空", 1);
                                }
                            }
                        });
                    }else {
                        orderTradeData.setAfterSaleStatus(ApplicationConfig.AFTER_SALE_REFUSE_REFUND);
                        cateDB.getOrderTradeTable().update(orderTradeData);
                    }
                    break;

                default:
                    switch (currOrderInfoData.getDeliverStatus()) {
                        case ApplicationConfig.DELIVER_STATUS_WAITING_LIST:
                            OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
                            if(tradeData != null && tradeData.getPayTypeList().contains("elemepay")){
                                CateDialogHelper.showConfirmDialog("拒绝接单该订单将作废，是否继续？", new ConfirmController.ConfirmListener() {
                                    @Override
                                    public void onSubmit() {
                                        CateAppManager.getInstance().getRestaurantWorker().cancelElemeOrder(currOrderInfoData);
                                    }
                                });
                            }else {
                                if(tradeData != null && (tradeData.getPayTypeList().contains("mt_wm_online") || tradeData.getPayTypeList().contains("mt_wm_cash"))){
                                    CateDialogHelper.showDialog(MeituanChooseReasonController.class).setMeituanChooseReasonListener(new MeituanChooseReasonController.MeituanChooseReasonListener() {
                                        @Override
                                        public void onConfirm(int reasonCode, String reason) {
                                            CateAppManager.getInstance().getRestaurantWorker().meituanOrderDeal(currOrderInfoData, MixunTableData.FALSE, reasonCode, reason, "");
                                        }
                                    });
                                }else {
                                    // Checked-out Alipay (4) and WeChat (1) orders warn that
                                    // refusing refunds the full amount through that channel. Any
                                    // other origin with a trade keeps empty texts.
                                    String message = "";
                                    String tips = "";
                                    boolean isCheckouted = false;
                                    if(currOrderInfoData.getTradeId() != 0L){
                                        isCheckouted = true;
                                        if(currOrderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY){
                                            message = "该订单为支付宝订单，并且已经通过支付宝付款，拒绝";
                                            tips = "该订单会通过支付宝渠道全额退款，是否确定拒绝订单？";
                                        }else if(currOrderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX){
                                            message = "该订单为微信订单，并且已经通过微信付款，拒绝";
                                            tips = "该订单会通过微信渠道全额退款，是否确定拒绝订单？";
                                        }
                                    }else {
                                        message = "是否确定拒绝订单？";
                                    }
                                    CheckoutRepayWarningController controller = CateDialogHelper.showDialog(CheckoutRepayWarningController.class);
                                    if (isCheckouted) {
                                        controller.setMessage("", "", message, tips, true, true, false);
                                    } else {
                                        controller.setMessage("", "", "", message, false, true, false);
                                    }
                                    controller.setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                                        @Override
                                        public void onListener(boolean isConfirm) {
                                            if (isConfirm) {
                                                CateAppManager.getInstance().getRestaurantWorker().refuseOrder(currOrderInfoData, CateSerializableManager.getInstance().getCurStaffAccountData());
                                                CateAppManager.getInstance().syncCurrentControl();
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                        case ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED:
                        case ApplicationConfig.DELIVER_STATUS_COMPLETE:
                            // Without the cancel permission, another staff member may authorize in
                            // the verification dialog. Their account is checked again before
                            // cancelling.
                            if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_order_cancel")) {
                                cancelOrder();
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                                CateDialogHelper.showDialog(PermissionVerificationController.class)
                                        .initData(currOrderInfoData.getModuleKey(),
                                                "eat_order_cancel", currOrderInfoData)
                                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                            @Override
                                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                                if (staffAccountData.getPermissionList().contains("eat_order_cancel")) {
                                                    cancelOrder();
                                                } else {
                                                    CateDialogHelper.showToastDialog("您没有该权限", 1);
                                                }
                                            }
                                        });
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }else {
            if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_order_cancel")) {
                cancelOrder();
            } else {
                CateDialogHelper.showToastDialog("您没有该权限", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class)
                        .initData(currOrderInfoData.getModuleKey(),
                                "eat_order_cancel", currOrderInfoData)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if (staffAccountData.getPermissionList().contains("eat_order_cancel")) {
                                    cancelOrder();
                                } else {
                                    CateDialogHelper.showToastDialog("您没有该权限", 1);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 取消订单操作
     */
    private void cancelOrder() {

        // Meituan orders cannot be cancelled here. Eleme orders are cancelled through the platform
        // after confirmation. Local orders with a trade need a confirmation that warns about the
        // refund or the cleared trade records. Orders without a trade are cancelled at once.
        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
        if(tradeData != null && (tradeData.getPayTypeList().contains("mt_wm_online") || tradeData.getPayTypeList().contains("mt_wm_cash"))){
            CateDialogHelper.showToastDialog("美团外卖订单不能进行取消操作", 2);
        }else if(tradeData != null && tradeData.getPayTypeList().contains("elemepay")){
            CateDialogHelper.showConfirmDialog("是否确定取消订单?", new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    CateAppManager.getInstance().getRestaurantWorker().cancelElemeOrder(currOrderInfoData);
                }
            });
        }else {
            if(currOrderInfoData.getTradeId() != 0L) {
                String message = "";
                String tips = "";
                if(currOrderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX){
                    message = "该订单为微信订单，并且已经通过微信付款，取消";
                    tips = "该订单会通过微信渠道全额退款，是否确定取消订单？";
                }else if(currOrderInfoData.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY){
                    message = "该订单为支付宝订单，并且已经通过支付宝付款，取消";
                    tips = "该订单会通过支付渠道全额退款，是否确定取消订单？";
                }else {
                    message = "取消订单会清空该订单的流水记录，";
                    tips = "是否确定取消订单？";
                }
                CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", "", message, tips, true, true, false).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                    @Override
                    public void onListener(boolean isConfirm) {
                        if (isConfirm) {
                            CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData, CateSerializableManager.getInstance().getCurStaffAccountData());
                            CateAppManager.getInstance().syncCurrentControl();
                        }
                    }
                });
            }else {
                CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData, CateSerializableManager.getInstance().getCurStaffAccountData());
                CateAppManager.getInstance().syncCurrentControl();
            }
        }
    }

    /**
     * 更新底部按钮的显示隐藏
     *
     * @param buttons 需要显示的按钮数组
     */
    private void updateBottomView(Button... buttons) {
        // Buttons are re-parented into the bar on each call, so the bar is cleared first. Argument
        // order is the left-to-right order on screen. With no buttons, the bar is also unmanaged,
        // so it takes no space.
        hbTakeoutAction.getChildren().clear();
        if (buttons == null || buttons.length == 0) {
            hbTakeoutAction.setManaged(false);
            hbTakeoutAction.setVisible(false);
        } else {
            for (Button button : buttons) {
                hbTakeoutAction.getChildren().add(button);
                HBox.setHgrow(button, Priority.ALWAYS);
            }
            hbTakeoutAction.setManaged(true);
            hbTakeoutAction.setVisible(true);
        }
    }

    @FXML
    public void onMt() {
        CateDialogHelper.showDialog(WebViewDialogController.class);
    }

    @FXML
    public void onOrder() {
        // When true, a staff member is picked before the order pane opens, and that account is
        // passed on with the order type.
        boolean noOrder = CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff",false);
        if (noOrder) {
            CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                @Override
                public void onConfirm(StaffAccountData accountData) {
                    CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
                    OrderPaneController.getController(OrderPaneController.class).orderType("takeOut", accountData);
                }
            });
        }else {
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            OrderPaneController.getController(OrderPaneController.class).orderType("takeOut");
        }
    }

    @FXML
    public void onCancelOrder() {
        // Needs a selected order, because cancelOrder and the verification dialog both read
        // currOrderInfoData.
        if (currOrderInfoData == null) {
            CateDialogHelper.showToastDialog("请选中一条订单", 1);
            return;
        }
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_order_cancel")) {
            cancelOrder();
        } else {
            CateDialogHelper.showToastDialog("您没有该权限", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(currOrderInfoData.getModuleKey(),
                            "eat_order_cancel", currOrderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                            if (staffAccountData.getPermissionList().contains("eat_order_cancel")) {
                                cancelOrder();
                            } else {
                                CateDialogHelper.showToastDialog("您没有该权限", 1);
                            }
                        }
                    });
        }
    }

    @FXML
    public void onReturn() {

        if (currOrderInfoData == null) {
            CateDialogHelper.showToastDialog("请选择要退菜的外卖订单", 1);
            return;
        }

        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());

        // Platform orders are refused before the permission check, so no authorization is asked
        // for an action that cannot run.
        if(tradeData != null && tradeData.getPayTypeList().contains("elemepay")){
            CateDialogHelper.showToastDialog("饿了么订单不能进行退菜操作", 2);
            return;
        }

        if(tradeData != null && (tradeData.getPayTypeList().contains("mt_wm_online") || tradeData.getPayTypeList().contains("mt_wm_cash"))){
            CateDialogHelper.showToastDialog("美团外卖订单不能进行退菜操作", 2);
            return;
        }

        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("takeout_product_cancel")) {
            goReturn();
        } else {
            CateDialogHelper.showToastDialog("您没有外卖退菜权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class)
                    .initData(currOrderInfoData.getModuleKey(), "takeout_product_cancel", currOrderInfoData)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    if (staffAccountData.getPermissionList().contains("takeout_product_cancel")) {
                        goReturn();
                    } else {
                        CateDialogHelper.showToastDialog("您没有外卖退菜权限！", 1);
                    }
                }
            });
        }
    }

    private void goReturn() {
        // Only lines with a remaining count above zero are offered for return.
        ArrayList<OrderDetailData> detailDataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : currOrderInfoData.getOrderDetailDatas()) {
            if (orderDetailData.getCount() > 0) {
                detailDataList.add(orderDetailData);
            }
        }

        if (detailDataList.size() > 0) {
            CateDialogHelper.showDialog(ProductReturnController.class).initOrderDetail(detailDataList, "takeOut").setProductReturnListenner(new ProductReturnController.ProductReturnListenner() {
                @Override
                public void onConfirm() {

                    ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
                    BigDecimal backAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//退款金额

                    OrderTradeData oldTrde = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
                    // With no trade row, the rate is 1, so amounts are refunded unchanged.
                    BigDecimal disCount = oldTrde == null ? MXUtilsBigDecimal.getBigDecimal("1"): oldTrde.getOrderDiscount();

                    for (OrderDetailData orderDetailData : detailDataList) {
                        if (orderDetailData.getApplyCancelCount() > 0) {
                            cancelDetailDataList.add(orderDetailData);

                            // Line amount is requested count times true price; for example, 2 ×
                            // 15.00 = 30.00, and with a rate of 0.9 the refund adds 27.00.
                            BigDecimal amount = MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getApplyCancelCount())).multiply(orderDetailData.getTruePrice());

                            //不参与整单折扣的菜品按整单折扣率计算退款金额，其余按原金额
                            if(orderDetailData.getIsOrderDiscount() == ApplicationConfig.NOT_ORDER_DISCOUNT){
                                backAmount = backAmount.add(amount.multiply(disCount));
                            }else {
                                // Items with superposed discounts always get the order rate.
                                // Otherwise the rate applies only when the item has neither its
                                // own discount (base discount 1) nor a coupon (0). compareTo is
                                // used so that 1.00 and 1 count as equal regardless of scale.
                                if(orderDetailData.getIsSuperposedDiscount() == MixunTableData.TRUE){
                                    backAmount = backAmount.add(amount.multiply(disCount));
                                }else {
                                    if(orderDetailData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) == 0 && orderDetailData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0){
                                        backAmount = backAmount.add(amount.multiply(disCount));
                                    }else {
                                        backAmount = backAmount.add(amount);
                                    }
                                }
                            }
                        }
                    }

                    // The worker is only called when at least one line has a requested count above
                    // zero.
                    if (cancelDetailDataList.size() > 0) {
                        ArrayList<OrderInfoData> orderInforDataList = new ArrayList<>();
                        orderInforDataList.add(currOrderInfoData);

                        CateAppManager.getInstance().getRestaurantWorker().takeoutCancelProduct(orderInforDataList, cancelDetailDataList, "", backAmount, "", true);
                    }
                }
            });
        } else {
            CateDialogHelper.showToastDialog("当前没有可退菜品", 1);
        }
    }

    @FXML
    public void onOrderUp(){
        // pageUp and pageDown return false at either end, and the list is then left as it is.
        if(pageBackOrderInfo.pageUp()){
            showOrderInfoData();
        }
    }

    @FXML
    public void onOrderDown(){
        if(pageBackOrderInfo.pageDown()){
            showOrderInfoData();
        }
    }

    @FXML
    public void onDate(){
        if(!pkTime.isShowing()){
            // Clearing the value lets choosing the same date again fire the picker's action.
            pkTime.setValue(null);
            pkTime.show();
        }
    }

    @FXML
    public void onMoreOrder(){
        CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutSearchController.PANE_NAME);
    }

}
