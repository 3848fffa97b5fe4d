/*
 * Runs the dine-in order list screen: it loads orders for the current shift, for a picked day, or
 * by search text, and shows them a page at a time as order cells. A click on a cell sends the
 * order to the online order dialog, to the read-only order info page, or to checkout, depending on
 * its status and on the staff member's permission. refresh1, onDuty and searchByDate each rebuild
 * dataList and a fresh PageBack before calling showOrder, and all of them share queryCD. onCreate
 * builds the toggle group and the cell manager that onControl's listeners and the click handler
 * rely on.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.javafx.view.field.MXFieldLong;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChangeOrderTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.flowcell.OrderCellController;
import io.ixdenor.pc.cashdesk.controller.main.child.EatinSearchController;
import io.ixdenor.pc.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.OrderQueryCondition;
import io.ixdenor.pc.cashdesk.model.data.StatisticalData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * Screen controller whose shift mode also fills the statistic labels from the current work record.
 */
public class MainEatInController extends MXController {

    /**
     * FXML pane name for this screen, in the same form as the other PANE_NAME constants passed to
     * initRootPaneByFxmlName.
     */
    public final static String PANE_NAME = "main/main_eat_in";

    @FXML
    private BorderPane rootPane;

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    /**
     * Table manager taken from cateApp in onCreate, and the source of every order, detail and work
     * record query here.
     */
    private CateDatabaseManager cateTable;

    /** 全屏标志*/
    @FXML
    private Button btnScreen;
    /** 点餐时间*/
    @FXML
    private Label lbDate;
    /** 时间下拉图标*/
    @FXML
    private Label lbDateIcon;
    /** 点餐搜索*/
    @FXML
    private MXFieldLong tfSearch;

    /** datePicker的值*/
    private String date = "";
    /** 搜索排序条件*/
    private OrderQueryCondition queryCD;
    /** 订单统计数据*/
    private StatisticalData statisticalData;
    @FXML
    private FlowPane flowOrder;
    private MXPaneCellManager<OrderInfoData> flowCellManager;

    @FXML
    private Label lbSearchTips;
    @FXML
    private DatePicker datePicker;    // 时间选择器

    private ArrayList<OrderInfoData> dataList;
    private PageBack<OrderInfoData> pageBackOrderInfo;
    /**
     * Number of order cells per page; it starts at 40, is lowered in onCreate for some smaller
     * screens, and is handed to each new PageBack.
     */
    private int MAX_NUM_COUNT = 40;
    @FXML
    private Button btnOrderUp;
    @FXML
    private Button btnOrderDown;

    @FXML
    private Label lbOrderCondition;
    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbTradeAmount;
    @FXML
    private Label lbCouponAmount;

    /**
     * Original label texts kept as String.format templates; showOrderDetail always formats from
     * these, not from the label's current text.
     */
    private String lbOrderConditionText;
    private String lbOrderCountText;
    private String lbOrderAmountText;
    private String lbTradeAmountText;
    private String lbCouponAmountText;

    @FXML
    private ToggleButton tbOnduty;
    @FXML
    private ToggleButton tbDate;
    /**
     * Makes tbOnduty and tbDate exclusive; the listener in onControl also stops both from being
     * unselected.
     */
    private ToggleGroup group;
    @FXML
    GridPane gpOpreate;

    @Override
    protected void onCreate() {
        // The progress indicator stays up until showOrder runs, or until onDuty finds no work
        // record.
        MXProgressIndicator.showProgress();
        // Builds a key such as "s1366x768" from the screen size cast to int; that key gives 35
        // cells, and sizes not listed keep the default 40.
        String screenKey = String.format("s%sx%s", (int)MXAppConfig.getScreenWidth(), (int)MXAppConfig.getScreenHeight());
        switch (screenKey) {
            case "s1280x800":
                MAX_NUM_COUNT = 35;
                break;
            case "s1024x768":
                MAX_NUM_COUNT = 28;
                break;
            case "s1366x768":
            case "s1360x768":
                MAX_NUM_COUNT = 35;
                break;
            default:
                break;
        }
        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
        cateTable = cateApp.getCateTableManager();
        dataList = new ArrayList<>();

        group  = new ToggleGroup();
        tbOnduty.setToggleGroup(group);
        tbDate.setToggleGroup(group);
        // Read before any setText so the templates still hold their format placeholders.
        lbOrderConditionText = lbOrderCondition.getText();
        lbOrderCountText = lbOrderCount.getText();
        lbOrderAmountText = lbOrderAmount.getText();
        lbTradeAmountText = lbTradeAmount.getText();
        lbCouponAmountText = lbCouponAmount.getText();

        //初始化已点订单
        flowCellManager = new MXPaneCellManager<OrderInfoData>(flowOrder, "flowcell/order_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                OrderCellController controller = (OrderCellController) ((Node) event.getSource()).getUserData();
                OrderInfoData orderInfoData = controller.getData();
                // Loads the detail lines first, so whichever screen opens next sees them.
                getCurrOrderDetail(orderInfoData);
                if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
                    CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(orderInfoData);
                    return;
                    //若扫码点餐则跳转在线点餐页面
                } else if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL ||
                        (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() == MixunTableData.FALSE)) {
                    cateApp.initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
                    OrderInfoController orderInfoController = MXController.getController(OrderInfoController.class);
                    orderInfoController.setOrderInfoData(orderInfoData,null);
                    return;
                } else if(cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")){
                    /*检查订单时判断是否有结账权限*/
                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().add(orderInfoData);
                    cateSM.setNeedRefreshCheckout(true);
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                    return;
                }else{
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"),1);
                    // Without the permission, a toast is shown and another staff member can
                    // authorise; onConfirm checks that staff member's own permission list again.
                    CateDialogHelper.showDialog(PermissionVerificationController.class)
                            .initData("eatIn","eat_checkout",orderInfoData)
                            .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                @Override
                                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
                                    if(staffAccountData.getPermissionList().contains("eat_checkout")){
                                        cateSM.getCurOrderInfoDatas().clear();
                                        cateSM.getCurOrderInfoDatas().add(orderInfoData);
                                        cateSM.setNeedRefreshCheckout(true);
                                        cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                                        return;
                                    }else{
                                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"),1);
                                        return;
                                    }
                                }
                            });
                }
            }
        });

        //初始化日期为当前日期
        date = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        lbDate.setText(date);
        queryCD = new OrderQueryCondition();
        // These two settings are made only here; onDuty and searchByDate overwrite only the times
        // and the work record id.
        queryCD.setDelieverStatus("%");
        queryCD.setCount(0);
        // Sets the button style to match the stage's current state; the listener added in
        // onControl keeps it in step afterwards.
        fullScreen(MXStateManager.findMainStage().isFullScreen());
    }

    /**
     * Attaches detail lines to the order once: it returns at once if the order is null or already
     * has details. Rows with packageId 0 are top-level, and top-level package rows are indexed by
     * id. Other rows are attached under the indexed row whose id equals their parentId. Example: A
     * (id 5, package) and B (packageId 5, parentId 5) give A at top level with B under it. A child
     * whose parentId matches no indexed package is not attached.
     */
    private void getCurrOrderDetail(OrderInfoData currOrderInfoData){//查询子订单数据
        if(currOrderInfoData == null || currOrderInfoData.getOrderDetailDatas().size() != 0){
            return;
        }

        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
        HashMap<Long ,OrderDetailData> orderDetailDataMap = new HashMap<>();

        // The first pass collects all parents, so a child is attached even when the query returns
        // it before its parent.
        for(OrderDetailData orderDetailData : cateTable.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId())){
            if(orderDetailData.getPackageId() == 0){
                currOrderInfoData.getOrderDetailDatas().add(orderDetailData);
                if(orderDetailData.getIsPackage() == MixunTableData.TRUE){
                    orderDetailDataMap.put(orderDetailData.getId(),orderDetailData);
                }
            }else{
                orderDetailDatas.add(orderDetailData);
            }
        }

        for(OrderDetailData orderDetailData : orderDetailDatas){
            if( orderDetailDataMap.get(orderDetailData.getParentId()) != null){
                orderDetailDataMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
            }
        }
    }

    @Override
    protected void onStartRepeat() {
    }

    /**
     * Selecting tbOnduty fires the group listener, which clears the search and loads the shift
     * orders.
     */
    protected void onStart() {
        tbOnduty.setSelected(true);
    }

    @Override
    protected void onControl() {
        //监听搜索框输入，刷新订单列表
        tfSearch.textProperty().addListener((observable, oldValue, newValue) -> {
            // Reverts input longer than 19 characters, or of 18 characters whose first two digits
            // exceed 91. A non-numeric prefix throws NumberFormatException, which is ignored, and
            // the text is kept.
            if(newValue != null && !newValue.isEmpty()){
                try{
                    if(newValue.length() > 19 || (newValue.length() == 18 &&
                            Long.valueOf(newValue.substring(0,2)) > 91)){
                        tfSearch.setText(oldValue);
                    }
                }catch(NumberFormatException e){

                }
            }
            // refresh1 reads the field's current text, so after a revert it searches with the old
            // value.
            refresh1();
        });
        //设置日期
        datePicker.setOnAction(event -> {
            // onDate clears the value before opening the picker, so a null value is skipped here.
            if(datePicker.getValue() != null){
                //转换datePicker成yyyy-MM-dd的格式
                date = datePicker.getValue().toString();
                //显示在时间栏
                lbDate.setText(date);
                // Selecting an already selected toggle fires no change, so the search runs
                // directly; otherwise selecting tbDate lets the group listener do it through
                // refresh1.
                if(tbDate.isSelected()){
                    searchByDate();//按照日期搜索
                }else{
                    tbDate.setSelected(true);
                }
            }
        });

        tbDate.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                lbDate.getStyleClass().add("label-date-select");
                lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_selected_blue_icon.png")));
            }else{
                lbDate.getStyleClass().removeAll("label-date-select");
                lbDateIcon.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("arrows_selected_white_icon.png")));
            }
        });

        // A null new toggle means the selected button was clicked off; selecting it again fires
        // this listener once more with a non-null value and reloads.
        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue != null){
                tfSearch.clear();
                refresh1();
            }else{
                if(oldValue != null){
                    oldValue.setSelected(true);
                }
            }
        });

        MXStateManager.findMainStage().fullScreenProperty().addListener((observable, oldValue, newValue) -> fullScreen(newValue));

        // Any change to the order table reloads the list in whichever mode is active.
        addObservable(cateTable.getOrderInfoTable().getTableObservable(), (MXDataObserverFx<OrderInfoData>) observable -> {
            refresh1();
        });

        // If tbDate is already selected, nothing changes and no reload follows.
        addObservable(cateTable.getWorkRecordTable().getTableObservable(), (MXDataObserverFx<WorkRecordData>)observable ->{
            //上下班记录变化时切换到按日期显示
            tbDate.setSelected(true);
        });
    }

    /**
     * Search text comes before both toggles; each reload creates a new PageBack, so paging starts
     * over.
     */
    private void refresh1(){
        if(!tfSearch.getText().isEmpty()){
            dataList = cateTable.getOrderInfoTable().findDataByIdOrNum(tfSearch.getText().trim(),"eatIn");
            Collections.sort(dataList);
            pageBackOrderInfo = new PageBack<OrderInfoData>(MAX_NUM_COUNT, btnOrderUp, btnOrderDown);
            showOrder();
            return;
        }
        if(tbOnduty.isSelected()){
            onDuty();
        }else if(tbDate.isSelected()){
            searchByDate();
        }
    }

    /**
     * 全屏
     */
    @FXML
    public void onFullScreen(){
        // On leaving full screen, maximized is set to false and then to true so the window is
        // maximized again even if the flag was already true.
        boolean flag = MXStateManager.findMainStage().isFullScreen();
        if(flag){
            //退出全屏后重新最大化主窗口
            MXStateManager.findMainStage().setFullScreen(false);
            MXStateManager.findMainStage().setMaximized(false);
            MXStateManager.findMainStage().setMaximized(true);
        }else{
            MXStateManager.findMainStage().setFullScreen(true);
        }
    }

    /**
     * removeAll before add keeps each style class on the button at most once.
     */
    private void fullScreen(boolean flag){
        if(!flag){
            btnScreen.getStyleClass().removeAll("full-screen");
            btnScreen.getStyleClass().add("window-screen");
        }else{
            btnScreen.getStyleClass().removeAll("window-screen");
            btnScreen.getStyleClass().add("full-screen");
        }
    }

    @FXML
    public void onOrderUp(){
        // Redraws only when pageUp returns true.
        if(pageBackOrderInfo.pageUp()){
            showOrder();
        }
    }

    @FXML
    public void onOrderDown(){
        if(pageBackOrderInfo.pageDown()){
            showOrder();
        }
    }

    /**
     * Shows the orders of the latest work record. With no record, it closes the progress indicator
     * and leaves the list and labels as they were.
     */
    private void onDuty(){
        //查询最近的上班记录
        WorkRecordData workRecordData = cateTable.getWorkRecordTable().findServerPadLastData();
        if(workRecordData == null){
            MXProgressIndicator.closeProgress();
            return;
        }
        // If the field held text, clearing it fires the search listener and enters refresh1 once
        // more; on that pass the clear changes nothing.
        tfSearch.clear();
        dataList.clear();
        queryCD.setStartTime(workRecordData.getCreateTime().toString());
        // The end time is now plus 1,800,000 ms (30 minutes); for example, 12:00:00 gives
        // 12:30:00.
        queryCD.setEndTime(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime()+1800000,"yyyy-MM-dd HH:mm:ss"));
        queryCD.setStatisticEndTime(queryCD.getEndTime());
        queryCD.setWorkRecordId(String.valueOf(workRecordData.getId()));
        dataList.addAll(cateTable.getOrderInfoTable().findDataListOnDutyByWorkRecordId(queryCD));
        Collections.sort(dataList);
        pageBackOrderInfo = new PageBack<OrderInfoData>(MAX_NUM_COUNT, btnOrderUp, btnOrderDown);
        showOrder();
        //统计本班次订单数据
        statisticalData = cateTable.getOrderInfoTable().statisticAllOrderByWorkRecordId(queryCD);
        showOrderDetail();
    }

    /**
     * Queries one whole day: for day D, from D 00:00:00 to D 23:59:59, with an empty work record
     * id.
     */
    private void searchByDate(){
        queryCD.setWorkRecordId("");//workRecordId选的是空值
        queryCD.setStartTime(String.format("%s%s",date," 00:00:00"));
        queryCD.setEndTime(String.format("%s%s",date," 23:59:59"));
        queryCD.setStatisticEndTime(queryCD.getEndTime());
        // Replaces dataList here, whereas onDuty clears it and refills it in place.
        dataList = cateTable.getOrderInfoTable().findDataListOnDutyByCondition(queryCD);
        Collections.sort(dataList);
        pageBackOrderInfo = new PageBack<OrderInfoData>(MAX_NUM_COUNT, btnOrderUp, btnOrderDown);
        showOrder();
        if(dataList.size() == 0){
            CateDialogHelper.showToastDialog("当前日期没有查询到订单",1);
        }
    }

    @MXRunOnFx
    private void showOrder(){
        // PageBack slices dataList into target for the current page, and the cell manager draws
        // only that slice.
        pageBackOrderInfo.initPageData(dataList);
        flowCellManager.initDatas(pageBackOrderInfo.target);
        MXProgressIndicator.closeProgress();
    }

    private void showOrderDetail(){
        // With no statistics yet, the labels keep their previous text.
        if(statisticalData != null){
            lbOrderCondition.setText(String.format(lbOrderConditionText,cateSM.getCurStaffAccountData().getRealName()));
            lbOrderCount.setText(String.format(lbOrderCountText,statisticalData.getCount()));
            lbOrderAmount.setText(String.format(lbOrderAmountText,statisticalData.getOrderTotal()));
            lbTradeAmount.setText(String.format(lbTradeAmountText,statisticalData.getTradeTotal()));
            lbCouponAmount.setText(String.format(lbCouponAmountText,statisticalData.getCouponTotal()));
        }
    }

    //生成新的订单
    @FXML
    public void onOrder(){
        // When the user config switch is on, a staff member is picked first; both paths clear the
        // current order and table id before opening the order pane.
        if(CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)){
            CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                @Override
                public void onConfirm(StaffAccountData accountData) {
                    cateSM.setCurrOrderInfoData(null);
                    cateSM.setCurSubbranchTableId(0L);
                    cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
                    OrderPaneController controller = MXController.getController(OrderPaneController.class);
                    controller.orderType("eatIn", accountData);
                }
            });
            return;
        }
        cateSM.setCurrOrderInfoData(null);
        cateSM.setCurSubbranchTableId(0L);
        cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
        OrderPaneController controller = MXController.getController(OrderPaneController.class);
        controller.orderType("eatIn");
    }

    @FXML
    public void onDate(){
        // Clearing the value first means that picking the same date again still counts as a
        // change.
        if(!datePicker.isShowing()){
            datePicker.setValue(null);
            datePicker.show();
        }
    }

    @FXML
    public void onMoreOrder(){
        cateApp.initRootPaneByFxmlName(EatinSearchController.PANE_NAME);
    }

    /**
     * Sets visible and managed together, so the hidden grid takes no layout space.
     */
    public void showOpreate(boolean isShow){
        gpOpreate.setVisible(isShow);
        gpOpreate.setManaged(isShow);
    }

    public boolean isOpreateShow(){
        return gpOpreate.isVisible();
    }

    @FXML
    public void onChangeTable(){
        // Opens the table-change dialog and hides the operation grid.
        CateDialogHelper.showDialog(ChangeOrderTableController.class);
        showOpreate(false);
    }
}
