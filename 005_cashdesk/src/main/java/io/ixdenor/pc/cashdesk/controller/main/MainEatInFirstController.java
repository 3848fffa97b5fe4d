/*
 * Runs the cash desk's dine-in home screen. It shows a paged strip of ordinary floors, two fixed
 * special floors (a wait list and a re-checkout floor) and a paged grid of the selected floor's
 * tables. onCreate sizes the pages and wires the cell managers, onStart fills the floors, and
 * onControl subscribes to changes in the order, table, floor, shopping-cart and work-record tables
 * so that counts and the grid are redrawn. Clicking a table routes by its status to opening,
 * ordering, checkout or clearing, with a verification dialog when the staff lacks a permission.
 * State shared across callbacks is curSubbranchFloorData (the floor the grid shows) and
 * currTableData (the last clicked table).
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;

import io.ixdenor.pc.cashdesk.controller.EatinFloorPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.CancelPreOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.CancelTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.ChangeTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.CombineTableOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.cashdesk.controller.dialog.MergeTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.OpenTableNeedTeaFeeController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PrintTotalOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.ProductNotifyController;
import io.ixdenor.pc.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShareTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.SplitTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.TurnProduct_1Controller;
import io.ixdenor.pc.cashdesk.controller.flowcell.TableCellController;
import io.ixdenor.pc.cashdesk.controller.main.child.ClearTableRecordController;
import io.ixdenor.pc.cashdesk.controller.main.child.EatinFirstSearchController;
import io.ixdenor.pc.cashdesk.controller.main.child.PosPayRecordController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.CallBackResult;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.view.EatinFloorPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class MainEatInFirstController extends MXController {
    /**
     * Layout name of this screen, in the same form as the PANE_NAME constants this class passes to
     * initRootPaneByFxmlName when it switches screens.
     */
    public static final String PANE_NAME = "main/main_eat_in_first";

    private ResourceBundle rb;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;

    /**
     * 楼层
     */
    @FXML
    private FlowPane flowFloor;// 楼层流控件
    /**
     * Holds only the ordinary floors. initFloorData filters out the wait-list and re-checkout
     * floors, which live in the floorWaitList and floorRecheckout panes instead.
     */
    private MXSelectedCellManager<SubbranchFloorData> floorFlowManager;// 楼层流cell管理器
    private PageController floorPageController;// 楼层翻页控件
    @FXML
    private Button btnFloorUp;
    @FXML
    private Button btnFloorDown;

    /**
     * Page size of the floor strip, applied once in onCreate through setPageSize; it does not
     * depend on screen size, unlike MAX_TABLE_NUM.
     */
    private int MAX_FLOOR_NUM = 6;// 最多显示楼层数

    /**
     * 桌台
     */
    @FXML
    private FlowPane flowTable; // 桌台流控件
    private MXPaneCellManager<SubbranchTableData> tableFlowManager;// 桌台流cell管理器
    private PageController tablePageController;// 桌台翻页控件
    /**
     * Default tables per page. onCreate lowers it to 41 or 48 for the resolutions it lists; any
     * other resolution keeps 55.
     */
    private int MAX_TABLE_NUM = 55;// 最多显示桌台数


    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;

    @FXML
    private GridPane gpOpreate;
    @FXML
    private GridPane gpOpreate1;// 操作选择栏

    @FXML
    Button btnScreen;

    /**
     * Set by the table cell click handler and read later by dialog listeners when they fire, so it
     * always means the most recently clicked table. Open and clear paths re-read it from cateSM by
     * id before acting.
     */
    private SubbranchTableData currTableData;// 当前选择桌台

    @FXML
    EatinFloorPane floorWaitList;
    @FXML
    EatinFloorPane floorRecheckout;
    private EatinFloorPaneController floorWaitListController;
    private EatinFloorPaneController floorRecheckoutControll;
    /**
     * Either an ordinary floor picked in the strip or one of the two special floors from cateSM.
     * Its id is compared with the wait-list and re-checkout ids to restore a special selection
     * after the strip is reloaded or paged.
     */
    private SubbranchFloorData curSubbranchFloorData;
    /**
     * Reused buffer: initCurrFloorData clears and refills it on every redraw, then hands it to
     * tableFlowManager.
     */
    ArrayList<SubbranchTableData> tableDataList = new ArrayList<>();
    @FXML
    Button btnTableOperation;

    @Override
    protected void onCreate() {
    	// The indicator opened here is closed at the end of initCurrFloorData, so it stays up
    	// until the first floor's tables have been drawn.
    	MXProgressIndicator.showProgress();
        //桌台每页最多显示数量
        int screenWidth = (int)MXAppConfig.getScreenWidth();
        int screenHeight = (int)MXAppConfig.getScreenHeight();
        // Builds an exact-match key from the integer screen size. For example, 1366x768 gives
        // "s1366x768" and 41 tables, while 1920x1080 matches no case and keeps 55.
        String screenSize = String.format("s%sx%s",screenWidth,screenHeight);
        switch (screenSize) {
            case "s1366x768":
                MAX_TABLE_NUM = 41;
                break;
            case "s1360x768":
                MAX_TABLE_NUM = 41;
                break;
            case "s1024x768":
                MAX_TABLE_NUM = 41;
                break;
            case "s1440x900":
                MAX_TABLE_NUM = 48;
                break;
            case "s1280x800":
                MAX_TABLE_NUM = 48;
                break;
            case "s1600x900":
                MAX_TABLE_NUM = 48;
                break;
            case "s1680x1050":
                MAX_TABLE_NUM = 48;
                break;
        }

        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = MXUtilsResources.getDefaultResourceBundle();

        floorWaitListController = floorWaitList.getController();
        floorRecheckoutControll = floorRecheckout.getController();

        // Picking an ordinary floor first clears the highlight on both special floor panes, then
        // records the floor and redraws the table grid for it.
        floorFlowManager = MXSelectedCellManager.createInstance(flowFloor, "flowcell/eatin_floor_flow_cell", (selectedNode, selectedData) -> {
            // 楼层切换
        	floorWaitListController.setSelect(false);
        	floorRecheckoutControll.setSelect(false);
            curSubbranchFloorData = selectedData;
            initCurrFloorData();
        });
        // The page controller is tied to the up and down buttons. Its init is re-run after every
        // page move and data reload.
        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        btnFloorUp.setOnAction(event -> {//上一页
            // Captures the shown floor id before paging; it stays 0 when nothing is selected. If a
            // special floor was showing, it is re-selected after the page turn, so paging the
            // strip does not switch the grid to an ordinary floor.
            long id = 0;
            if (curSubbranchFloorData != null)
                id = curSubbranchFloorData.getId();
            floorFlowManager.lastPage();
            floorPageController.init();

            if (id == cateSM.getWaitListFloorId())
                onFloorWaitList();
            else if (id == cateSM.getRecheckoutFloorId())
                onFloorRecheckout();
        });
        btnFloorDown.setOnAction(event -> {// 下一页
            long id = 0;
            if (curSubbranchFloorData != null) {
                id = curSubbranchFloorData.getId();
            }
            floorFlowManager.nextPage();
            floorPageController.init();

            if (id == cateSM.getWaitListFloorId())
                onFloorWaitList();
            else if (id == cateSM.getRecheckoutFloorId())
                onFloorRecheckout();
        });

        // The clicked cell's controller is stored as the node's user data and supplies the table.
        // A table carrying shopping-cart data opens the cart dialog instead of the status-based
        // flow in initCurrTableData.
        tableFlowManager = new MXPaneCellManager<>(flowTable, "flowcell/table_flow_cell", event -> {
            TableCellController controller = (TableCellController) ((Node) event.getSource()).getUserData();
            currTableData = controller.getData();
            if(currTableData.getShoppingCartData() != null)
            {
                CateDialogHelper.showDialog(ShoppingCartProductController.class).initShoppingCartData(currTableData.getShoppingCartData());
            }
            else {
                initCurrTableData();
            }
        });
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

    }

    /**
     * Used where both the floor counts and the visible grid can change: table, shopping-cart and
     * work-record updates.
     */
    private void refreshFloorDataAndinitCurrFloorData() {
        refreshFloorData();
        initCurrFloorData();
    }

    /**
     * Order changes only redraw the grid, because floor counts come from table status rather than
     * orders. Floor changes only rebuild the strip and counts, leaving the current grid as it is.
     */
    @Override
    protected void onControl() {
        //订单
    	addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx<OrderInfoData>) observable -> initCurrFloorData());
        //桌台
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable(), (MXDataObserverFx<SubbranchTableData>) observable -> refreshFloorDataAndinitCurrFloorData());
        //楼层
        addObservable(CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable(), (MXDataObserverFx<SubbranchFloorData>) observable -> refreshFloorData());
        //购物车
        addObservable(cateApp.getCateTableManager().getShoppingCartTable().getTableObservable(), (MXDataObserverFx) observable -> refreshFloorDataAndinitCurrFloorData());
        //当前员工
        addObservable(cateApp.getCateTableManager().getWorkRecordTable().getTableObservable(), (MXDataObserverFx) observable -> refreshFloorDataAndinitCurrFloorData());

    }

    /**
     * Rebuilds all floor data, then re-applies a special-floor selection if one was showing; that
     * call also redraws the grid through initCurrFloorData. For an ordinary floor, the grid is not
     * redrawn here.
     */
    private void refreshFloorData() {
        long id = 0;
        if (curSubbranchFloorData != null) {
            id = curSubbranchFloorData.getId();
        }
        initFloorData();
        if (id == cateSM.getWaitListFloorId())
            onFloorWaitList();
        else if (id == cateSM.getRecheckoutFloorId())
            onFloorRecheckout();

    }

    protected void onStart() {
        initFloorData();
    }

    public void initFloorData() {
        //重新设置楼层数值
        ArrayList<SubbranchFloorData> datas = new ArrayList<>();

        // Skips null entries and both special floors. The remaining floors are ordered by
        // SubbranchFloorData's own natural ordering.
        for (SubbranchFloorData subbranchFloorData : cateSM.getSubbranchFloorDataMap().values()) {
            if (subbranchFloorData != null && !(subbranchFloorData.getId() == cateSM.getWaitListFloorId() || subbranchFloorData.getId() == cateSM.getRecheckoutFloorId()))
                datas.add(subbranchFloorData);
        }

        Collections.sort(datas);

        for (SubbranchFloorData data : datas) {
            int count = 0;

            for (SubbranchTableData tableData : cateSM.getTableListByFloorId(data.getId())) {
                // Counts every table whose status is above TABLE_STATUS_EMPTY. For example, a
                // floor with 10 tables of which 3 are open or paying shows a count of 3.
                if (tableData.getStatus() > ApplicationConfig.TABLE_STATUS_EMPTY) {
                    count++;
                }
            }
            data.setCount(count);
        }

        floorFlowManager.initDatas(datas);
        // On first load nothing is selected, so the first floor is chosen. Later, if the
        // previously selected object is no longer in the new list (indexOf uses equals), the floor
        // with the same id is looked up in the map and selected at its new index. If that id is
        // gone, the selection is left untouched.
        if (floorFlowManager.getSelectedData() == null)
            floorFlowManager.select(0);
        else {
            int index = datas.indexOf(floorFlowManager.getSelectedData());
            if (index < 0 || index > datas.size() - 1) {
                int newIndex = datas.indexOf(cateSM.getSubbranchFloorDataMap().get(floorFlowManager.getSelectedData().getId()));
                if (newIndex > -1 && newIndex < datas.size()) {
                    floorFlowManager.select(newIndex);
                }
            }
        }
        floorPageController.init();

        //修改底层楼层的数值
        int count = 0;
        // Special floors are counted differently. The wait-list floor shows the size of the wait
        // table list, while the re-checkout floor counts its non-empty tables using the same rule
        // as ordinary floors.
        SubbranchFloorData waitListFloorData = cateSM.getWaitListFloor();
        SubbranchFloorData recheckoutFloorData = cateSM.getReCheckoutFloor();
        for (SubbranchTableData tableData : cateSM.getTableListByFloorId(cateSM.getRecheckoutFloorId())) {
            if (tableData.getStatus() > ApplicationConfig.TABLE_STATUS_EMPTY) {
                count++;
            }
        }
        waitListFloorData.setCount(cateSM.getWaitTableList().size());
        recheckoutFloorData.setCount(count);

        floorWaitListController.setValue(waitListFloorData);
        floorRecheckoutControll.setValue(recheckoutFloorData);
    }

    /**
     * 更新楼层，同时更新桌台在界面显示
     */
    @MXRunOnFx
    private void initCurrFloorData() {
        // Requires curSubbranchFloorData to be set. The wait-list floor shows cateSM's wait table
        // list in its given order; every other floor, including re-checkout, shows its tables by
        // floor id, sorted by their natural ordering.
        tableDataList.clear();

        if (curSubbranchFloorData.getId() != cateSM.getWaitListFloorId()) {
            tableDataList.addAll(cateSM.getTableListByFloorId(curSubbranchFloorData.getId()));
            Collections.sort(tableDataList);
        } else
            tableDataList.addAll(cateSM.getWaitTableList());

        tableFlowManager.initDatas(tableDataList);
        tablePageController.initNotHide();
        
        MXProgressIndicator.closeProgress();
    }

    /**
     * 更新桌台数据
     */
    protected void initCurrTableData() {
        // Dispatches on the clicked table's status: an empty table is opened, ORDER or EATING goes
        // to ordering, PAY goes to checkout behind a permission check, and every other status is
        // offered table clearing.
        if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EMPTY) {//空台
        	// A user config switch, off by default, chooses between the plain guest-count dialog
        	// and the dialog that also picks a tea or seat fee product.
        	Boolean open=CateXmlConfig.getUserConfig().getBoolean("switch_open_table_need_tea_seat", false);
        	if(!open){
	            CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_TABLE, "开台人数", currTableData.getTableName(), "").setTable(currTableData).setConfirmListener(new CountController.CountConfirmListener() {
	                @Override
	                public void onConfirm(int count) {
	                    // The dialog may stay open while another device opens the same table, so
	                    // the table is re-read by id and the open is refused with a toast unless
	                    // it is still empty.
	                    currTableData = cateSM.findSubbranchTableData(currTableData.getId());
	                    if (currTableData.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) {
	                        CateDialogHelper.showToastDialog("开台失败，该餐桌已经在其他设备操作了！", 1);
	                        return;
	                    }
	                    // Opening proceeds only when founding returns a non-empty message.
	                    // Products auto-loaded for the guest count are then submitted on the
	                    // table's order, and ordering starts.
	                    CallBackResult callBackResult = cateApp.getRestaurantWorker().founding(currTableData, count, currTableData.getStatus(), "", cateSM.getWorkRecordDataId(), cateSM.getUserId());
	                    if (!callBackResult.getMessage().isEmpty()) {
	                        //开台自动加载
	                        ArrayList<OrderDetailData> orderDetailDatas = cateApp.getRestaurantWorker().autoLoadingPorduct(count, "eatIn");
	                        // Submits only when the table has an order and at least one
	                        // auto-loaded line; the auto-loading count is the number of lines,
	                        // e.g. 2 auto items give 2.
	                        if ( currTableData.getOrderInfoData() != null && orderDetailDatas.size() > 0 ) {
	                            ArrayList<OrderInfoData> curOrderInfoDataList = new ArrayList<>();
	                            currTableData.getOrderInfoData().setAutoLoadingCount(orderDetailDatas.size());
	                            curOrderInfoDataList.add(currTableData.getOrderInfoData());
	                            cateApp.getRestaurantWorker().orderSubmit(true, curOrderInfoDataList, orderDetailDatas, true, true, true, "", false);
	                        }
	                        order();
	                    }
	                }
	            });
        	}
        	else
        	{
        		// Same open sequence as the plain branch, but the selected fee product, if any, is
        		// added first with the guest count as quantity, ahead of the auto-loaded lines.
        		CateDialogHelper.showDialog(OpenTableNeedTeaFeeController.class).setTable(currTableData, 0).setConfirmListener(new OpenTableNeedTeaFeeController.OpenTableNeedTeaFeeConfirmListener() {
	                @Override
	                public void onConfirm(ProductData teaProduct, int count) {
	                    currTableData = cateSM.findSubbranchTableData(currTableData.getId());
	                    if (currTableData.getStatus() != ApplicationConfig.TABLE_STATUS_EMPTY) {
	                        CateDialogHelper.showToastDialog("开台失败，该餐桌已经在其他设备操作了！", 1);
	                        return;
	                    }
	                    CallBackResult callBackResult = cateApp.getRestaurantWorker().founding(currTableData, count, currTableData.getStatus(), "", cateSM.getWorkRecordDataId(), cateSM.getUserId());
	                    if (!callBackResult.getMessage().isEmpty()) {
	                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();

	                        //桌位费下单
	                        if (teaProduct != null) {
	                            orderDetailDatas.add(cateApp.getRestaurantWorker().createOrderDetailDataByProduct(teaProduct, "eatIn", count));
	                        }

	                        //开台自动加载
	                        orderDetailDatas.addAll(cateApp.getRestaurantWorker().autoLoadingPorduct(count, "eatIn"));

	                        if ( currTableData.getOrderInfoData() != null && orderDetailDatas.size() > 0 ) {
	                            ArrayList<OrderInfoData> curOrderInfoDataList = new ArrayList<>();
	                            // The auto-loading count here includes the fee line. For example,
	                            // 1 fee line plus 2 auto-loaded lines sets 3.
	                            currTableData.getOrderInfoData().setAutoLoadingCount(orderDetailDatas.size());
	                            curOrderInfoDataList.add(currTableData.getOrderInfoData());
	                            cateApp.getRestaurantWorker().orderSubmit(true, curOrderInfoDataList, orderDetailDatas, true, true, true, "", false);
	                        }
	                        order();
	                    }
	                }
	            });
        	}
            
        } else if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EATING) {//待下单/续点

            order();
        }
        else if (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAY) {//收银中
            // Staff holding "eat_checkout" go straight to checkout. Otherwise a toast is shown and
            // a verification dialog opens, whose listener re-checks the permission list of the
            // staff who verified.
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                cashier();
            } else {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class)
                        .initData("eatIn", "eat_checkout", currTableData.getOrderInfoData())
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                    cashier();
                                } else {
                                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
                                }
                            }
                        });
            }
        } else {//消台
            // Reached for PAID and any unlisted status. Only after confirmation is the table
            // re-read by id and cleared, and then the current screen is synced.
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", "", "", "是否对当前餐台进行消台操作？", false,true,  false)
                    .setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                        @Override
                        public void onListener(boolean isConfirm) {
                            if (isConfirm) {
                                currTableData = cateSM.findSubbranchTableData(currTableData.getId());
                                cateApp.getRestaurantWorker().clearTable(currTableData, false, false);
                                cateApp.syncCurrentControl();
                            }
                        }
                    });
        }
    }

    /**
     * Routes by status. A missing table, or an EMPTY, PAID or unknown status, only shows a toast;
     * ORDER, EATING and PAY lead on to ordering or checkout.
     */
    private void order() {
        //判断桌台状态
        if (currTableData != null) {
            switch (currTableData.getStatus()) {
                case ApplicationConfig.TABLE_STATUS_EMPTY: // 空台
                    CateDialogHelper.showToastDialog(rb.getString("tips_the_table_not_open"), 1);
                    break;
                case ApplicationConfig.TABLE_STATUS_ORDER: // 点餐
                case ApplicationConfig.TABLE_STATUS_EATING:  //堂吃中
                case ApplicationConfig.TABLE_STATUS_PAY://收银中
                    SubbranchTableData mainTable;
                    // A table counts as combined when it has a non-zero combine id or more than
                    // one entry in its combine list. The parent table is then the main table when
                    // present; otherwise the table itself is.
                    if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {
                        if (currTableData.getParentData() != null)
                            mainTable = currTableData.getParentData();
                        else
                            mainTable = currTableData;
                    } else {
                        mainTable = currTableData;
                    }
                    // 跳转进入点菜
                    if (mainTable.getHasPreCheckout() == MixunTableData.TRUE && mainTable.getStatus() != ApplicationConfig.TABLE_STATUS_ORDER) {
                        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
                            cashier();
                        } else {
                            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
                            CateDialogHelper.showDialog(PermissionVerificationController.class)
                                    .initData("eatIn", "eat_checkout", currTableData.getOrderInfoData())
                                    .setConfirmListener((staffAccountData, record) -> {
                                        if (staffAccountData.getPermissionList().contains("eat_checkout")) {
                                            cashier();
                                        } else {
                                            CateDialogHelper.showToastDialogResource("dialog_not_check_out_permission", 1);
                                        }
                                    });
                        }
                        return;
                    }
                    // When the user config switch is on, a staff member is picked before ordering
                    // and passed through to orderType. Otherwise null is passed.
                    if(CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff",false))
                    {
                        CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener((accountData) -> {
                            combineOrder(currTableData, accountData);
                        });
                    }
                    else
                    {
                        combineOrder(currTableData, null);
                    }


                    break;
                case ApplicationConfig.TABLE_STATUS_PAID:// 已结台
                    CateDialogHelper.showToastDialog(rb.getString("tips_the_table_has_been_checkouted"), 1);
                    break;
                default:// 异常
                    CateDialogHelper.showToastDialog(rb.getString("tips_table_err"), 1);
                    break;
            }
        } else {// 未选择桌台
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    /**
     * If the given table object has no order, the copy in cateSM's table map is used instead. With
     * still no order, a toast is shown and nothing opens.
     */
    private void combineOrder(SubbranchTableData tableData, StaffAccountData accountData) {
        if(tableData.getOrderInfoData() == null)
            tableData = cateSM.getSubbranchTableDataMap().get(tableData.getId());

        if(tableData.getOrderInfoData() == null)
        {
            CateDialogHelper.showToastDialog("餐桌数据异常",1);
            return;
        }
        // Offers the combined-order picker only when the order has no trade id (0), the table is
        // combined, and its share list has exactly one entry. Otherwise only this table's own
        // order is used.
        if (tableData.getOrderInfoData().getTradeId() == 0 && (tableData.getCombineId() != 0 || tableData.getCombineTableDataList().size() > 1) && tableData.getShareTableDataList().size() == 1) {
            cateSM.setCurSubbranchTableId(tableData.getId());
            CateDialogHelper.showDialog(CombineTableOrderController.class).setCombineTableOrderConfirm(new CombineTableOrderController.CombineTableOrderConfirmListener() {
                @Override
                public void onCombineTableOrder(ArrayList<OrderInfoData> orderInfoDatas) {
                    // The shared current-order list is replaced rather than appended to, so orders
                    // from a previously opened table do not carry over into the ordering screen.
                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().addAll(orderInfoDatas);
                    cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
                    // accountData is the staff picked in order(), or null when staff selection is
                    // off.
                    MXController.getController(OrderPaneController.class).orderType("eatIn",accountData);
                }
            });
        }
        else
        {
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().add(tableData.getOrderInfoData());
            OrderPaneController controller = cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            controller.orderType("eatIn",accountData);

        }
    }

    // 跳转进入收银页
    protected void cashier() {
        // 判断桌台状态
        if (currTableData != null && (currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_EATING || currTableData.getStatus() == ApplicationConfig.TABLE_STATUS_PAY)) {// 堂吃中、收银中

            // 跳转
            if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {

                // For a combined table, every member order in the main table's combine list goes
                // into the current-order list; for example, a main table combining 3 tables yields
                // 3 orders.
                cateSM.getCurOrderInfoDatas().clear();
                SubbranchTableData mainTable;
                if (currTableData.getParentData() != null)
                    mainTable = currTableData.getParentData();
                else
                    mainTable = currTableData;

                for (SubbranchTableData tableData : mainTable.getCombineTableDataList()) {
                    cateSM.getCurOrderInfoDatas().add(tableData.getOrderInfoData());
                }
                // Marks checkout for refresh, then opens the checkout screen only when
                // existPickProduct reports false for these orders; otherwise a toast is shown and
                // the screen stays.
                cateSM.setNeedRefreshCheckout(true);
                if(!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas()))
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                else
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"),2);

            } else {
                // A single table puts only its own order into the current-order list, with the
                // same refresh flag and existPickProduct check as the combined case.
                cateSM.getCurOrderInfoDatas().clear();
                cateSM.getCurOrderInfoDatas().add(currTableData.getOrderInfoData());
                cateSM.setNeedRefreshCheckout(true);
                if(!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas()))
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                else
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"),2);
            }
        } else {
            // Reached when no table is selected or its status is neither EATING nor PAY.
            CateDialogHelper.showToastDialog(rb.getString("tips_not_or_no_admission_to_checkout"), 1);
        }
    }

    // 取消预结账
    public void cancelPreCheckout() {
        // Needs the "eat_pre_order_cancel" permission. Without it, a verification dialog is built
        // on currTableData's order, and its listener re-checks the verifying staff's permissions.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_pre_order_cancel")) {
            goCancelPreCheckout();
        } else {
            CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class).initData("eatIn", "eat_pre_order_cancel", currTableData.getOrderInfoData()).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData record) {
                    if (staffAccountData.getPermissionList().contains("eat_pre_order_cancel")) {
                        goCancelPreCheckout();
                    } else {
                        CateDialogHelper.showToastDialog("您没有取消预结账权限！", 1);
                    }
                }
            });
        }

    }

    private void goCancelPreCheckout() {
        if (currTableData != null) {
            SubbranchTableData mainTable;
            // Pre-checkout is cancelled on the main table, chosen by the same combined-table rule
            // as order().
            if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {
                if (currTableData.getParentData() != null)
                    mainTable = currTableData.getParentData();
                else
                    mainTable = currTableData;
            } else {
                mainTable = currTableData;
            }
            if (mainTable.getHasPreCheckout() == MixunTableData.FALSE) {
                CateDialogHelper.showToastDialog(rb.getString("tips_the_table_not_pre_chckout"), 1);
            } else {
                // Clears the pre-checkout flag and blanks the checkout discount, coupon and zero
                // amount on the main table's order. It then writes the main table through the
                // table table's update and syncs the current screen.
                mainTable.setHasPreCheckout(MixunTableData.FALSE);
                //取消预结账清空优惠券等
                OrderInfoData theOrderInforData = mainTable.getOrderInfoData();
                theOrderInforData.setCheckoutDiscount("");
                theOrderInforData.setCheckoutCoupon("");
                theOrderInforData.setCheckoutZeroAmount("");
                CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(mainTable);
                cateApp.syncCurrentControl();
            }
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    public void onPosRecord() {
        // Each toolbar action first hides both operation panels, then opens its page or dialog.
        showOpreate(false);
        showOpreate1(false);
        cateApp.initRootPaneByFxmlName(PosPayRecordController.PANE_NAME);
    }

    @FXML
    public void onPrint() {
        showOpreate(false);
        showOpreate1(false);
        CateDialogHelper.showDialog(PrintTotalOrderController.class).initData();
    }

    @FXML
    public void onClearTable() {
        showOpreate(false);
        showOpreate1(false);
        CateDialogHelper.showDialog(CancelTableController.class).initData();
    }

    @FXML
    public void onClearTableRecord() {
        showOpreate(false);
        showOpreate1(false);
        cateApp.initRootPaneByFxmlName(ClearTableRecordController.PANE_NAME);
    }

    @FXML
    public void onNotify() {
        showOpreate(false);
        showOpreate1(false);

        CateDialogHelper.showDialog(ProductNotifyController.class).initData();// 即起即做
    }

    @FXML
    public void onCancelPreCheckout() {
        showOpreate(false);
        showOpreate1(false);

        CateDialogHelper.showDialog(CancelPreOrderController.class).initData();
    }

    @FXML
    public void onChangeTable() {
        showOpreate(false);
        showOpreate1(false);

        CateDialogHelper.showDialog(ChangeTableController.class).initFloor();// 转台
    }

    @FXML
    public void onCombineTable() {
        showOpreate(false);
        showOpreate1(false);

        CateDialogHelper.showDialog(MergeTableController.class).initFloor();// 并台
    }

    @FXML
    public void onShareTable() {
        showOpreate(false);
        showOpreate1(false);
        CateDialogHelper.showDialog(ShareTableController.class).initData();// 合拼台
    }

    @FXML
    public void onSpitTable() {
        showOpreate(false);
        showOpreate1(false);

        CateDialogHelper.showDialog(SplitTableController.class).initTableDatas();// 拆台
    }

    @FXML
    public void onTurnProduct() {
        showOpreate(false);
        showOpreate1(false);
        CateDialogHelper.showDialog(TurnProduct_1Controller.class).initFloor();// 转菜
    }

    @FXML
    public void onFullScreen() {
        // Toggles full screen. When leaving it, setting maximized to false and then true makes the
        // stage end up maximized rather than at its old windowed size.
        boolean flag = MXStateManager.findMainStage().isFullScreen();
        if (flag) {
            MXStateManager.findMainStage().setFullScreen(false);
            MXStateManager.findMainStage().setMaximized(false);
            MXStateManager.findMainStage().setMaximized(true);
        }
        else
        {
            MXStateManager.findMainStage().setFullScreen(true);
        }

    }

    @FXML
    public void onSearch() {
        // Unlike the toolbar actions, search switches screens without hiding the operation panels.
        cateApp.initRootPaneByFxmlName(EatinFirstSearchController.PANE_NAME);
    }

    /**
     * Public entry point that shows the re-checkout floor, with the same effect as clicking its
     * pane.
     */
    public void selectRecheckoutFloor() {
        onFloorRecheckout();
    }

    @FXML
    public void onFloorWaitList() {
        //选择等待结账楼层
    	floorWaitListController.setSelect(true);
    	floorRecheckoutControll.setSelect(false);
        // Special floors are not in the strip, so the strip's selection is cleared. The floor
        // comes from cateSM, and initCurrFloorData then shows the wait table list.
        floorFlowManager.unSelectedPage();
        curSubbranchFloorData = cateSM.getWaitListFloor();
        initCurrFloorData();
    }

    @FXML
    public void onFloorRecheckout() {
        //选择结账楼层
    	floorWaitListController.setSelect(false);
    	floorRecheckoutControll.setSelect(true);
        // Same as the wait-list case, but initCurrFloorData lists the re-checkout floor's tables
        // by floor id.
        floorFlowManager.unSelectedPage();
        curSubbranchFloorData = cateSM.getReCheckoutFloor();
        initCurrFloorData();
    }

    @FXML
    public void onTableOperation() {
        // Shows only gpOpreate; gpOpreate1 is shown and hidden through showOpreate1.
        showOpreate(true);
    }
    private void showOpreate(boolean showOpreate) {
        // Managed is toggled along with visibility, so a hidden panel also gives up its space in
        // the JavaFX layout.
        gpOpreate.setVisible(showOpreate);
        gpOpreate.setManaged(showOpreate);
    }


    /**
     * 隐藏操作按钮
     */
    public void hideOperation() {
        // Leaves the panel open while the pointer is still over the button that opens it.
        if (!btnTableOperation.isHover()) {
            showOpreate(false);
        }
    }

    public void showOpreate1(boolean b) {
        gpOpreate1.setVisible(b);
        gpOpreate1.setManaged(b);
    }

    public boolean isOpreateShow() {
        // Reports only gpOpreate1; the visibility of gpOpreate is not reflected here.
        return gpOpreate1.isVisible();
    }
}
