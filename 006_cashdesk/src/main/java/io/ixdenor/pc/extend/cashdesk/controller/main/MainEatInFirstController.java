/*
 * Drives the dine-in table screen of the cash desk: a paged strip of real floors, two fixed
 * pseudo-floors for re-checkout and the waiting list, a paged grid of table cells for the chosen
 * floor, and buttons that open table-operation dialogs. All floor and table data is read from the
 * CateSerializableManager singleton, which also holds the order list handed to the order and
 * checkout panes. onCreate sets the page sizes and wires the cell managers. onStart fills the
 * floors through initFloorData, and choosing any floor sets curSubbranchFloorData and then calls
 * initCurrFloorData, which needs that field to be non-null. A table click is routed by the table's
 * status to opening, ordering, checkout or clearing, and open dialogs are refreshed through the
 * controller fields kept when they were shown.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.EatinFloorPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CancelPreOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CancelTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ChangeTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CombineTableOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.CountController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.MergeTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OpenTableNeedTeaFeeController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PrintTotalOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ProductNotifyController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SelectOrderPersonController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShareTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.SplitTableController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TurnProduct_1Controller;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.TableCellController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.EatinFirstSearchController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionClearTable;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOpenTable;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.extend.cashdesk.view.EatinFloorPane;

import java.util.ArrayList;
import java.util.Collections;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * Keeps the selected floor and the clicked table as shared state, so the floor handlers, the table
 * click handler, order(), combineOrder() and cashier() all act on the same curSubbranchFloorData
 * and currTableData.
 */
public class MainEatInFirstController extends MXController {

    public MainEatInFirstController() {
    }

    /**
     * Layout path for this pane, in the same role as the PANE_NAME constants of other controllers
     * that this class passes to initRootPaneByFxmlName.
     */
    public static final String PANE_NAME = "main/main_eat_in_first";

    @FXML
    private FlowPane flowTable;
    private MXPaneCellManager<SubbranchTableData> tableFlowManager;
    private PageController tablePageController;
    /**
     * Table cells per page. The default of 55 stays only for screen sizes not matched in onCreate,
     * which overwrites it before it is applied to tableFlowManager.
     */
    private int MAX_TABLE_NUM = 55;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;

    @FXML
    private FlowPane flowFloor;
    private MXSelectedCellManager<SubbranchFloorData> floorFlowManager;
    private PageController floorPageController;
    @FXML
    private GridPane gpOpreate;
    @FXML
    private GridPane gpOpreate1;
    @FXML
    Button btnScreen;


    @FXML
    private Button btnFloorUp;
    @FXML
    private Button btnFloorDown;
    /**
     * Floor cells per page in the floor strip. The two pseudo-floors sit outside this strip and
     * are not counted.
     */
    private int MAX_FLOOR_NUM = 6;

    //当前点击的桌位数据
    private SubbranchTableData currTableData;
    @FXML
    Button btnTableUp;
    @FXML
    Button btnTableDown;

    @FXML
    EatinFloorPane floorWaitList;
    @FXML
    EatinFloorPane floorRecheckout;
    /**
     * Controllers of the two fixed pseudo-floor panes. Their setSelect calls switch the highlight
     * between them and the paged floor strip.
     */
    private EatinFloorPaneController floorWaitListController;
    private EatinFloorPaneController floorRecheckoutControll;

    /**
     * Floor whose tables are shown. It may hold waitListFloorData or recheckoutFloorData, so code
     * compares its id with the pseudo-floor ids from cateSM rather than trusting the strip's
     * selection.
     */
    private SubbranchFloorData curSubbranchFloorData;
    /**
     * Synthetic floors built in onCreate. They are never put into floorFlowManager, so
     * initFloorData updates their counts separately.
     */
    private SubbranchFloorData waitListFloorData;
    private SubbranchFloorData recheckoutFloorData;
    @FXML
    Button btnTableOperation;

    /**
     * Dialog controllers are stored when their dialog is opened, so refreshFloorData and
     * initCurrFloorData can push new data into them. Each one is touched only while non-null and
     * isShowing.
     */
    private ProductNotifyController productNotifyController;
    private CancelPreOrderController cancelPreOrderController;
    private PrintTotalOrderController printTotalOrderController;
    private MergeTableController mergeTableController;
    private CancelTableController cancelTableController;
    private ChangeTableController changeTableController;
    private ShareTableController shareTableController;
    private SplitTableController splitTableController;
    private TurnProduct_1Controller turnProduct_1Controller;


    @Override
    protected void onCreate() {
        // The progress indicator opened here is closed only at the end of initCurrFloorData.
        MXProgressIndicator.showProgress();
        // Builds a key such as "s1366x768" from the truncated screen size. That key gives 41
        // tables per page, and 1600x900 gives 48. A size with no case, for example 1920x1080,
        // keeps the default of 55.
        int x = (int) MXAppConfig.getScreenWidth();
        int y = (int) MXAppConfig.getScreenHeight();
        switch (String.format("s%sx%s", x, y)) {
            case "s1600x900":
                MAX_TABLE_NUM = 48;
                break;
            case "s1280x800":
                MAX_TABLE_NUM = 48;
                break;
            case "s1440x900":
                MAX_TABLE_NUM = 48;
                break;
            case "s1680x1050":
                MAX_TABLE_NUM = 48;
                break;
            case "s1024x768":
                MAX_TABLE_NUM = 41;
                break;
            case "s1360x768":
                MAX_TABLE_NUM = 41;
                break;
            case "s1366x768":
                MAX_TABLE_NUM = 41;
                break;
        }

        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        // The pseudo-floor panes must already be injected from FXML here, because their
        // controllers are read once and reused by every floor handler.
        floorWaitListController = floorWaitList.getController();
        floorRecheckoutControll = floorRecheckout.getController();

        // The re-checkout floor takes its id from cateSM, so getTableListByFloorId can later find
        // its tables and the floor buttons can recognise it by id.
        recheckoutFloorData = new SubbranchFloorData();
        recheckoutFloorData.setId(cateSM.getRecheckoutFloorId());
        recheckoutFloorData.setFloorName("重新结账");

        waitListFloorData = new SubbranchFloorData();
        waitListFloorData.setId(cateSM.getWaitListFloorId());
        waitListFloorData.setFloorName("待接单");

        // Picking a real floor clears both pseudo-floor highlights before the table grid is
        // reloaded for the picked floor.
        floorFlowManager = MXSelectedCellManager.createInstance(flowFloor, "flowcell/eatin_floor_flow_cell", (selectedNode, selectedData) -> {
            floorWaitListController.setSelect(false);
            floorRecheckoutControll.setSelect(false);
            curSubbranchFloorData = selectedData;
            initCurrFloorData();
        });

        floorPageController = new PageController(floorFlowManager, btnFloorUp, btnFloorDown);
        floorFlowManager.setPageSize(MAX_FLOOR_NUM);
        // Records the current floor id before paging. After lastPage and init, it re-runs the
        // matching pseudo-floor handler, so a selected waiting-list or re-checkout floor keeps its
        // highlight and table list across the page change.
        btnFloorUp.setOnAction(event -> {
            long id = 0;
            if (curSubbranchFloorData != null && curSubbranchFloorData != null) {
                id = curSubbranchFloorData.getId();
            }
            floorFlowManager.lastPage();
            floorPageController.init();

            if (id == cateSM.getWaitListFloorId()) {
                onFloorWaitList();
            } else if (id == cateSM.getRecheckoutFloorId()) {
                onFloorRecheckout();
            }

        });
        // Same sequence as the up button, but it moves forward with nextPage.
        btnFloorDown.setOnAction(event -> {
            long id = 0;
            if (curSubbranchFloorData != null) {
                id = curSubbranchFloorData.getId();
            }
            floorFlowManager.nextPage();
            floorPageController.init();

            if (id == cateSM.getWaitListFloorId()) {
                onFloorWaitList();
            } else if (id == cateSM.getRecheckoutFloorId()) {
                onFloorRecheckout();
            }

        });

        // Table cells carry their TableCellController as user data, and the clicked table is taken
        // from it. A table holding a parked shopping cart opens that cart dialog and skips the
        // status routing in initCurrTableData.
        tableFlowManager = new MXPaneCellManager<>(flowTable, "flowcell/table_flow_cell", event -> {
            TableCellController controller = (TableCellController) ((Node) ((MouseEvent) event).getSource()).getUserData();
            currTableData = (SubbranchTableData) controller.getData();
            if (currTableData.getShoppingCartData() != null) {
                //点餐暂存
                CateDialogHelper.showDialog(ShoppingCartProductController.class).initShoppingCartData(currTableData.getShoppingCartData());
            } else {
                initCurrTableData();
            }


        });
        // The up and down buttons are bound to the table pager here. initCurrFloorData later
        // refreshes the pager with initNotHide.
        tablePageController = new PageController(tableFlowManager, btnTableUp, btnTableDown);
        tableFlowManager.setPageSize(MAX_TABLE_NUM);

    }

    @Override
    protected void onControl() {
        super.onControl();
    }

    /**
     * Loads the floor strip. The table grid follows once a floor selection sets
     * curSubbranchFloorData.
     */
    protected void onStart() {
        initFloorData();
    }

    /**
     * Rebuilds floor counts without touching open dialogs, then reloads the current floor's
     * tables. curSubbranchFloorData must already be set.
     */
    public void refresh1() {
        refreshFloorData(false);
        initCurrFloorData();
    }


    /**
     * Collects the real floors by skipping null entries and both pseudo-floor ids, then sorts them
     * with their own Comparable order.
     */
    private void initFloorData() {
        ArrayList<SubbranchFloorData> datas = new ArrayList<>();
        for (SubbranchFloorData subbranchFloorData : cateSM.getSubbranchFloorDataMap().values()) {
            if (subbranchFloorData != null && subbranchFloorData.getId() != cateSM.getWaitListFloorId() && subbranchFloorData.getId() != cateSM.getRecheckoutFloorId()) {
                datas.add(subbranchFloorData);
            }
        }
        Collections.sort(datas);

        //设置楼层 占用桌台数据
        for (SubbranchFloorData data : datas) {
            // Counts occupied tables on each floor as those with status above 1. For example, a
            // floor whose tables have statuses 1, 2 and 4 shows a count of 2.
            int count = 0;
            if (data.getId() != cateSM.getWaitListFloorId()) {
                for (SubbranchTableData tableData : cateSM.getTableListByFloorId(data.getId())) {
                    //开台状态 count++
                    if (tableData.getStatus() > 1) {
                        count++;
                    }
                }
            } else {
                count = cateSM.getWaitTableList().size();
            }
            data.setCount(count);
        }

        // Keeps the existing selection across a rebuild. With no selection the first floor is
        // chosen. If the selected object is missing from the new list, the floor with the same id
        // is looked up in the map and selected by its index, and nothing is selected if that
        // lookup also misses.
        floorFlowManager.initDatas(datas);
        if (floorFlowManager.getSelectedData() == null) {
            floorFlowManager.select(0);
        } else {
            int index = datas.indexOf(floorFlowManager.getSelectedData());
            if (index < 0 || index > datas.size() - 1) {
                int i = datas.indexOf(cateSM.getSubbranchFloorDataMap().get(floorFlowManager.getSelectedData().getId()));
                if (i > -1 && i < datas.size()) {
                    floorFlowManager.select(i);
                }
            }
        }
        floorPageController.init();

        //设置重新结账 和 待接单
        int recheckoutCount = 0;
        // The re-checkout list is cleared before refilling, otherwise repeated refreshes would add
        // the same tables again. Only tables with status above 1 are listed and counted.
        recheckoutFloorData.getTableDatas().clear();
        for (SubbranchTableData tableData : cateSM.getTableListByFloorId(cateSM.getRecheckoutFloorId())) {
            if (tableData != null) {
                if (tableData.getStatus() > 1) {
                    recheckoutFloorData.addTable(tableData);
                    recheckoutCount++;
                }
            }
        }
        waitListFloorData.setCount(cateSM.getWaitTableList().size());
        recheckoutFloorData.setCount(recheckoutCount);
        // The pseudo-floor panes receive the updated objects so their counts are shown again.
        floorWaitListController.setValue(waitListFloorData);
        floorRecheckoutControll.setValue(recheckoutFloorData);

    }

    /**
     * initFloorData handles only the real floor strip, so the current id is captured first and the
     * matching pseudo-floor handler is re-run afterwards to keep it selected. With isRefreshDialog
     * true, open dialogs also reload their floor lists. splitTableController is not among them.
     */
    public void refreshFloorData(boolean isRefreshDialog) {
        long id = 0;
        if (curSubbranchFloorData != null) {
            id = curSubbranchFloorData.getId();
        }
        initFloorData();

        if (id == cateSM.getWaitListFloorId()) {
            onFloorWaitList();
        } else if (id == cateSM.getRecheckoutFloorId()) {
            onFloorRecheckout();
        }

        if (isRefreshDialog) {
            if (productNotifyController != null && productNotifyController.isShowing()) {
                productNotifyController.initFloorData();
            }
            if (cancelPreOrderController != null && cancelPreOrderController.isShowing()) {
                cancelPreOrderController.initFloorData();
            }
            if (printTotalOrderController != null && printTotalOrderController.isShowing()) {
                printTotalOrderController.initFloorData();
            }
            if (mergeTableController != null && mergeTableController.isShowing()) {
                mergeTableController.initFloor();
            }
            if (cancelTableController != null && cancelTableController.isShowing()) {
                cancelTableController.initFloorData();
            }
            if (changeTableController != null && changeTableController.isShowing()) {
                changeTableController.initFloor();
            }
            if (shareTableController != null && shareTableController.isShowing()) {
                shareTableController.initFloorData();
            }
            if (turnProduct_1Controller != null && turnProduct_1Controller.isShowing()) {
                turnProduct_1Controller.initFloor();
            }
        }
    }

    @MXRunOnFx
    public void initCurrFloorData() {
        // The waiting-list floor takes its tables from getWaitTableList in that list's order.
        // Every other floor id, the re-checkout id included, goes through getTableListByFloorId
        // and is sorted. A null curSubbranchFloorData would fail on the first line.
        ArrayList<SubbranchTableData> tableDataList = new ArrayList<>();
        if (curSubbranchFloorData.getId() != cateSM.getWaitListFloorId()) {
            tableDataList.addAll(cateSM.getTableListByFloorId(curSubbranchFloorData.getId()));
            Collections.sort(tableDataList);
        } else {
            tableDataList.addAll(cateSM.getWaitTableList());
        }
        tableFlowManager.initDatas(tableDataList);
        tablePageController.initNotHide();

        // Open dialogs reload the current floor's data after the grid changes, and here the
        // split-table dialog is refreshed as well.
        if (productNotifyController != null && productNotifyController.isShowing()) {
            productNotifyController.initCurrFloorData();
        }
        if (cancelPreOrderController != null && cancelPreOrderController.isShowing()) {
            cancelPreOrderController.initCurrFloorData();
        }
        if (printTotalOrderController != null && printTotalOrderController.isShowing()) {
            printTotalOrderController.initCurrFloorData();
        }
        if (mergeTableController != null && mergeTableController.isShowing()) {
            mergeTableController.initCurrFloor();
        }
        if (cancelTableController != null && cancelTableController.isShowing()) {
            cancelTableController.initCurrFloorData();
        }
        if (changeTableController != null && changeTableController.isShowing()) {
            changeTableController.initCurrFloor();
        }
        if (shareTableController != null && shareTableController.isShowing()) {
            shareTableController.initCurrFloorData();
        }
        if (splitTableController != null && splitTableController.isShowing()) {
            splitTableController.initTableDatas();
        }
        if (turnProduct_1Controller != null && turnProduct_1Controller.isShowing()) {
            turnProduct_1Controller.initCurrFloor();
        }

        // Ends the progress indicator opened in onCreate. Every later call also reaches this line.
        MXProgressIndicator.closeProgress();
    }


    /**
     * Routes a clicked table by status. Status 1 opens the table, 2 and 3 go to ordering, and 4
     * goes to checkout after a permission check. Any other status asks for confirmation and then
     * sends a clear-table request.
     */
    protected void initCurrTableData() {
        if (currTableData.getStatus() == 1) {
            // The open request is built before the dialog, and the confirm listener captures and
            // fills it. The two print settings switch the total-order and split-order printing to
            // the local printer.
            ActionOpenTable data = new ActionOpenTable();
            data.setUserId(cateSM.getUserId());
            if (cateSM.existPrintSetting("total_order2c")) {
                data.setIp("local_printer");
            }
            if (cateSM.existPrintSetting("split_order")) {
                data.setSplitIp("local_printer");
            }
            // When the tea option is off, only a head count is asked for. Otherwise
            // OpenTableNeedTeaFeeController asks for both the tea product and the count.
            if (!cateSM.isOpenOpenTableSelectTea()) {
                CateDialogHelper.showDialog(CountController.class).setType(CountController.COUNT_TYPE_TABLE, "开台人数", currTableData.getTableName(), "")
                        .setTable(currTableData)
                        .setConfirmListener(new CountController.CountConfirmListener() {
                            @Override
                            public void onConfirm(int count) {
                                // Re-reads the table from the shared map at confirm time, because
                                // another device may have opened it while the dialog was up. The
                                // request is sent only if the status is still 1.
                                currTableData = cateSM.getSubbranchTableMap().get(currTableData.getId());
                                if (currTableData.getStatus() != 1) {
                                    CateDialogHelper.showToastDialog("开台失败，该餐桌已经在其他设备操作了！", 1);
                                    return;
                                }
                                currTableData.setPeopleCount(count);
                                data.setTableData(currTableData);
                                if (cateSM.isMultiShif()) {
                                    data.setWorkRecordId(cateSM.getWorkRecordDataId());
                                }
                                // Sends action 2101 with the filled ActionOpenTable through the
                                // "cate" socket client. The screen is refreshed elsewhere, not in
                                // this method.
                                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2101).setData(data));
                            }
                        });
            } else {
                CateDialogHelper.showDialog(OpenTableNeedTeaFeeController.class).setTable(currTableData, 0).setConfirmListener(new OpenTableNeedTeaFeeController.OpenTableNeedTeaFeeConfirmListener() {
                    @Override
                    public void onConfirm(ProductData teaProduct, int count) {
                        currTableData = cateSM.getSubbranchTableMap().get(currTableData.getId());
                        if (currTableData.getStatus() != 1) {
                            CateDialogHelper.showToastDialog("开台失败，该餐桌已经在其他设备操作了！", 1);
                            return;
                        }
                        currTableData.setPeopleCount(count);
                        data.setTableData(currTableData);
                        if (cateSM.isMultiShif()) {
                            data.setWorkRecordId(cateSM.getWorkRecordDataId());
                        }
                        // A chosen tea product becomes one eat-in order line whose quantity is the
                        // head count. For example, 4 guests give one line of 4 teas. A null
                        // product sends the request with no lines.
                        if (teaProduct != null) {
                            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                            orderDetailDatas.add(cateApp.getRestaurantWorker().createOrderDetailDataByProduct(teaProduct, "eatIn", count));
                            data.setDetailDataArrayList(orderDetailDatas);
                        }
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2101).setData(data));
                    }
                });
            }
        } else if (currTableData.getStatus() == 2 || currTableData.getStatus() == 3) {
            //点餐
            order();
        } else if (currTableData.getStatus() == 4) {
            //结账中
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                cashier();
            } else {
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_check_out_permission"), 1);
                // The verification dialog lets another staff account authorise checkout. That
                // account's permission list is checked again before cashier runs.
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
        } else {
            //注销台位
            CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", "", "是否对当前餐台进行消台操作？", false, true, false).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                @Override
                public void onListener(boolean isConfirm) {
                    // Sends action 2116 with the table only on confirmation. Cancelling does
                    // nothing.
                    if (isConfirm) {
                        ActionClearTable actionClearTable = new ActionClearTable();
                        actionClearTable.setTableData(currTableData);
                        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2116).setData(actionClearTable));
                    }
                }
            });
        }
    }


    /**
     * Public entry for ordering on currTableData. Statuses 2, 3 and 4 share one path, while 1, 5
     * and unknown statuses only show a toast, and a null table asks the user to pick one.
     */
    public void order() {
        if (currTableData != null) {
            switch (currTableData.getStatus()) {
                case 1:
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_the_table_not_open"), 1);
                    break;
                case 2:
                case 3:
                case 4:
                    SubbranchTableData mainTable;
                    // A table counts as standalone when its combineId is 0 and its combined list
                    // has at most one entry. Otherwise decisions use the parent table, or the
                    // table itself when it has no parent.
                    if (currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1) {
                        mainTable = currTableData;
                    } else {
                        if (currTableData.getParentData() != null) {
                            mainTable = currTableData.getParentData();
                        } else {
                            mainTable = currTableData;
                        }
                    }
                    // A main table flagged as pre-checked-out that is no longer in status 2 is
                    // sent to checkout instead of ordering. For example, hasPreCheckout 1 with
                    // status 3 leads to cashier.
                    if (mainTable.getHasPreCheckout() == 1 && mainTable.getStatus() != 2) {
                        if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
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
                    } else {
                        // The user config option "switch_order_select_staff", false by default,
                        // makes a staff member be picked first. That staff member is passed on to
                        // the order pane, and without it the value is null.
                        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_select_staff", false)) {
                            CateDialogHelper.showDialog(SelectOrderPersonController.class).initData(true).setSelectOrderPersonLitener(new SelectOrderPersonController.SelectOrderPersonLitener() {
                                @Override
                                public void onConfirm(StaffAccountData accountData) {
                                    combineOrder(currTableData, accountData);
                                }
                            });
                        } else {
                            combineOrder(currTableData, null);
                        }
                    }
                    break;
                case 5:
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_the_table_has_been_checkouted"), 1);
                    break;
                default:
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_table_err"), 1);
                    break;
            }
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_choose_table_please"), 1);
        }
    }

    /**
     * Opens the order pane with the table's orders. When the passed copy lacks order info, the
     * copy in the shared map is used instead, and the method stops with a toast if that copy has
     * none either.
     */
    private void combineOrder(SubbranchTableData tableData, StaffAccountData accountData) {
        if (tableData == null) {
            CateDialogHelper.showToastDialog("请选择餐台", 1);
            return;
        }
        if (tableData.getOrderInfoData() == null) {
            tableData = cateSM.getSubbranchTableMap().get(tableData.getId());
        }
        if (tableData.getOrderInfoData() == null) {
            CateDialogHelper.showToastDialog("餐桌数据异常", 1);
            return;
        }
        //餐桌开台未生成主订单的合台 或者分摊合台
        if (tableData.getOrderInfoData().getTradeId() == 0 && (tableData.getCombineId() != 0 || tableData.getCombineTableDataList().size() > 1) && tableData.getShareTableDataList().size() == 1) {
            cateSM.setCurSubbranchTableId(tableData.getId());
            CateDialogHelper.showDialog(CombineTableOrderController.class).setCombineTableOrderConfirm(new CombineTableOrderController.CombineTableOrderConfirmListener() {
                @Override
                public void onCombineTableOrder(ArrayList<OrderInfoData> orderInfoDatas) {
                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().addAll(orderInfoDatas);
                    // The root pane is switched before getController is called, so orderType
                    // reaches the controller of the pane just loaded. In both branches the shared
                    // order list is replaced, not appended to.
                    cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
                    MXController.getController(OrderPaneController.class).orderType("eatIn", accountData);
                }
            });
        } else {
            //餐桌已生成了主订单
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().add(tableData.getOrderInfoData());
            cateApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
            MXController.getController(OrderPaneController.class).orderType("eatIn", accountData);
        }
    }


    /**
     * Checkout is allowed only for status 3 or 4. It fills the shared order list, marks checkout
     * for refresh, and opens the checkout pane unless existPickProduct reports a product still to
     * be picked.
     */
    protected void cashier() {
        if (currTableData != null && (currTableData.getStatus() == 3 || currTableData.getStatus() == 4)) {
            //合台时汇总所有子台订单
            if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {
                cateSM.getCurOrderInfoDatas().clear();
                SubbranchTableData subbranchTableData;
                if (currTableData.getParentData() != null) {
                    subbranchTableData = currTableData.getParentData();
                } else {
                    subbranchTableData = currTableData;
                }
                for (SubbranchTableData table : subbranchTableData.getCombineTableDataList()) {
                    cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
                }
                cateSM.setNeedRefreshCheckout(true);
                if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                } else {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                }
            } else {
                cateSM.getCurOrderInfoDatas().clear();
                cateSM.getCurOrderInfoDatas().add(currTableData.getOrderInfoData());
                cateSM.setNeedRefreshCheckout(true);
                if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                } else {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_exist_pick_product"), 2);
                }
            }
        } else {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("tips_not_or_no_admission_to_checkout"), 1);
        }
    }

    /**
     * Each operation handler below hides both operation grids, opens its dialog, keeps the
     * controller so floor refreshes can reach it, and then loads the dialog's data.
     */
    @FXML
    public void onPrint() {
        showOpreate(false);
        showOpreate1(false);
        printTotalOrderController = CateDialogHelper.showDialog(PrintTotalOrderController.class);
        printTotalOrderController.initData();
    }

    @FXML
    public void onClearTable() {
        showOpreate(false);
        showOpreate1(false);
        cancelTableController = CateDialogHelper.showDialog(CancelTableController.class);
        cancelTableController.initData();
    }

    @FXML
    public void onNotify() {
        showOpreate(false);
        showOpreate1(false);
        productNotifyController = CateDialogHelper.showDialog(ProductNotifyController.class);
        productNotifyController.initData();
    }

    @FXML
    public void onCancelPreCheckout() {
        showOpreate(false);
        showOpreate1(false);
        cancelPreOrderController = CateDialogHelper.showDialog(CancelPreOrderController.class);
        cancelPreOrderController.initData();
    }

    @FXML
    public void onChangeTable() {
        showOpreate(false);
        showOpreate1(false);
        changeTableController = CateDialogHelper.showDialog(ChangeTableController.class);
        changeTableController.initFloor();
    }

    @FXML
    public void onCombineTable() {
        showOpreate(false);
        showOpreate1(false);
        mergeTableController = CateDialogHelper.showDialog(MergeTableController.class);
        mergeTableController.initFloor();
    }

    @FXML
    public void onShareTable() {
        showOpreate(false);
        showOpreate1(false);
        shareTableController = CateDialogHelper.showDialog(ShareTableController.class);
        shareTableController.initData();
    }

    @FXML
    public void onSpitTable() {
        showOpreate(false);
        showOpreate1(false);
        splitTableController = CateDialogHelper.showDialog(SplitTableController.class);
        splitTableController.initTableDatas();
    }

    @FXML
    public void onTurnProduct() {
        showOpreate(false);
        showOpreate1(false);
        turnProduct_1Controller = CateDialogHelper.showDialog(TurnProduct_1Controller.class);
        turnProduct_1Controller.initFloor();

    }

    /**
     * Switches the main stage between full-screen and windowed mode based on its current state.
     */
    @FXML
    public void onFullScreen() {
        boolean flag = MXStateManager.findMainStage().isFullScreen();
        if (flag) {
            MXStateManager.findMainStage().setFullScreen(false);
        } else {
            MXStateManager.findMainStage().setFullScreen(true);
        }
    }

    /**
     * Replaces the root pane with the search pane, so this screen is no longer shown.
     */
    @FXML
    public void onSearch() {
        cateApp.initRootPaneByFxmlName(EatinFirstSearchController.PANE_NAME);
    }


    @FXML
    public void onTableOperation() {
        showOpreate(true);
    }

    /**
     * Visibility and managed state are changed together, so the hidden grid also gives up its
     * layout space.
     */
    private void showOpreate(boolean isShow) {
        gpOpreate.setVisible(isShow);
        gpOpreate.setManaged(isShow);
    }

    /**
     * Leaves the operation grid open while the pointer is over the button that opens it, so a
     * hover-out event from the grid does not close it while the user is still reaching for that
     * button.
     */
    public void hideOperation() {
        if (!btnTableOperation.isHover()) {
            showOpreate(false);
        }
    }

    public void showOpreate1(boolean isShow) {
        gpOpreate1.setVisible(isShow);
        gpOpreate1.setManaged(isShow);
    }

    /**
     * Reports only the second operation grid (gpOpreate1), not gpOpreate.
     */
    public boolean isOpreateShow() {
        return gpOpreate1.isVisible();
    }

    /**
     * Public way for other code to switch this screen to the re-checkout pseudo-floor.
     */
    public void selectRecheckoutFloor() {
        onFloorRecheckout();
    }

    /**
     * Highlights the waiting-list pane and clears the strip's selection before the switch.
     * initCurrFloorData then loads getWaitTableList because of this floor's id.
     */
    @FXML
    public void onFloorWaitList() {

        floorWaitListController.setSelect(true);
        floorRecheckoutControll.setSelect(false);
        floorFlowManager.unSelectedPage();

        curSubbranchFloorData = waitListFloorData;
        initCurrFloorData();
    }

    /**
     * Highlights the re-checkout pane and clears the strip's selection. The tables come from
     * getTableListByFloorId with the re-checkout floor id.
     */
    @FXML
    public void onFloorRecheckout() {

        floorWaitListController.setSelect(false);
        floorRecheckoutControll.setSelect(true);
        floorFlowManager.unSelectedPage();

        curSubbranchFloorData = recheckoutFloorData;
        initCurrFloorData();
    }
}
