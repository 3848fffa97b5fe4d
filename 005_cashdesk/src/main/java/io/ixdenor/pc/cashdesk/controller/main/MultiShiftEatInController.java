/*
 * Shows one day's dine-in orders in one of two modes: an order mode that pages through order
 * cells, and a table mode that pages through tables with their order counts and lists the latest
 * orders of the selected table. The date picker, the today and yesterday buttons, the status radio
 * buttons and the mode toggles all write into one shared OrderQueryCondition (queryCD) and then
 * reload the current mode. Order-mode loads query the database on a cached worker thread and post
 * the results back to the JavaFX thread. Table-mode loads query on the calling thread. The branch
 * setting onlineMethod picks the query variants: 1 uses the EP variants and the gdEatFirst
 * filters, and any other value uses the PE variants and gdPayFirst. A change to the order-info
 * table reruns initData, and onStart depends on the flow managers that onControl builds.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.flowcell.EatinTableCellController;
import io.ixdenor.pc.cashdesk.controller.flowcell.OrderModelCellController;
import io.ixdenor.pc.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.OrderQueryCondition;
import io.ixdenor.pc.cashdesk.model.data.StatisticalData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class MultiShiftEatInController extends MXController{

    public static final String PANE_NAME = "main/multi_shift_eat_in";//就餐页面名称
    /**
     * 其它统计
     */
    @FXML
    private Label lbOrderCount;
    @FXML
    private Label lbOrderAmount;
    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbReceiveAmount;
    /**
     * 订单详情
     */
    @FXML
    private Label lbTableName;
    @FXML
    private Label lbTradeId;
    @FXML
    private Label lbCheckoutTime;
    @FXML
    private Label lbProductCount;
    @FXML
    private Label lbDuration;
    @FXML
    private Label lbPeopleCount;
    @FXML
    private Label lbServiceCharge;
    @FXML
    private Label lbODOrderAmount;
    @FXML
    private Label lbODCouponAmount;
    @FXML
    private Label lbShouldAmount;
    @FXML
    private Label lbEndZeroAmount;
    @FXML
    private Label lbIncomeAmount;
    @FXML
    private Label lbChangeAmount;
    @FXML
    private Label lbCustomerPrice;
    @FXML
    private Label lbPaymethod;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbOrderNumber;
    @FXML
    private Label lbOrderTime;
    @FXML
    private VBox vboxOrderModel;
    /**
     * 模式选择
     */
    private ToggleGroup typeGroup;
    @FXML
    private ToggleButton tgbOrder;
    @FXML
    private ToggleButton tgbTable;
    /**
     * 操作按钮
     */
    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;
    @FXML
    private Button btnScreen;
    /**
     * 筛选
     */
    @FXML
    private HBox hbFilter;
    @FXML
    private GridPane gdTradeDetail;
    @FXML
    private GridPane gdTableModel;
    @FXML
    private GridPane gdTableModelRight;
    @FXML
    private FlowPane flowOrderModel;
    @FXML
    private FlowPane flowTableModel;
    /**
     * Both flow managers are built in onControl. Each renders one page slice into its FlowPane and
     * sends cell clicks to the handler given there.
     */
    @FXML
    private MXPaneCellManager<SubbranchTableData> tableFlowManager; //桌位管理
    private MXPaneCellManager<OrderInfoData> orderFlowManager;   //订单管理
    /**
     * 数据存储
     */
    private CateSerializableManager cateSM;
    private CateDatabaseManager db;
    /**
     * Holds the date range, status filter, table id, staff and row count for every query here.
     * Each caller overwrites only the fields it needs, so any other field keeps its last value
     * into the next query. The worker load and initTableOrder lock on this object while they set
     * fields and query.
     */
    private OrderQueryCondition queryCD;
    /**
     * 标志
     */
    private boolean isLoading = false;
    /**
     * Turned off when a load-more returns an empty batch, and turned on again by every fresh
     * order-mode load.
     */
    private boolean canLoadMore = true;
    /**
     * Chooses which pane, which loader and which page counters initData, closeOD and the Last and
     * Next buttons use.
     */
    private int curModel = 0;  //0订单  1桌位

    /**
     * 日期
     */
    @FXML
    private DatePicker dpEatIn;

    @FXML
    private ScrollPane scDetail;
    /**
     * Pre-pay status radios. They get a listener only when onlineMethod is not 1.
     */
    private ToggleGroup PEgroup;  //先付
    /**
     * 筛选先付
     */
    @FXML
    private GridPane gdPayFirst;
    @FXML
    private RadioButton rbPEAll;
    @FXML
    private RadioButton rbPEWaitReceive;
    @FXML
    private RadioButton rbPEWaitCash;
    @FXML
    private RadioButton rbPECheckouted;
    @FXML
    private RadioButton rbPERefused;
    @FXML
    private RadioButton rbPECancel;
    /**
     * Post-pay status radios. They get a listener only when onlineMethod is 1.
     */
    private ToggleGroup EPGroup;   //后付
    /**
     * 筛选后付
     */
    @FXML
    private GridPane gdEatFirst;
    @FXML
    private RadioButton rbEPAll;
    @FXML
    private RadioButton rbEPWaitCash;
    @FXML
    private RadioButton rbEPCancel;
    @FXML
    private RadioButton rbEPCheckouted;

    /**
     * 订单列表
     */
    private ArrayList<OrderInfoData> tableOrderList;
    @FXML
    private ListView<OrderInfoData> lvTableOrder;
    /**
     * All orders loaded for the day so far, including appended load-more batches. The order pages
     * are slices of this list.
     */
    private ArrayList<OrderInfoData> orderInfoList;
    /**
     * Rebuilt by every table-mode load from the cached table map. Its elements are the map's own
     * table objects with their counts updated.
     */
    private ArrayList<SubbranchTableData> tableList;
    /**
     * A yyyy-MM-dd day string. Loads turn it into a range from "day 00:00:00" to "day 23:59:59".
     */
    private String queryDay = "";   //定义一个字符串来存储日期
    private StatisticalData statisticalData;  //有关报表的统计数据
    /**
     * The selected table. It persists across reloads, so initData refreshes its order list after
     * each reload.
     */
    private SubbranchTableData currTableData;
    /**
     * 分页功能
     */
    private int curTablePage = 1;//当前页
    private int maxTablePage = 1;//最大页
    private int tablePageSize = 25;//每页数量

    private int curOrderPage = 1;//当前页
    private int maxOrderPage = 1;//最大页
    private int orderPageSize = 28;//每页数量

    /**
     * Sets the page sizes first, then the toggle groups, the shared query condition and the filter
     * grid for the branch's payment method.
     */
    @Override
    protected void onCreate() {
        /**
         * 初始化分页属性按照屏幕尺寸
         */
        int screenWidth = (int) MXAppConfig.getScreenWidth();
        int screenHeight = (int) MXAppConfig.getScreenHeight();
        // For example, a 1366x768 screen gives "s1366x768", which sets 32 orders and 20 tables per
        // page. An unlisted size keeps 28 and 25, and 1680x1050 changes only the table size, to
        // 20.
        String sizeKey = String.format("s%sx%s", screenWidth, screenHeight);
        switch (sizeKey) {
            case "s1280x800":
            case "s1366x768":
            case "s1360x768":
                orderPageSize = 32;
                tablePageSize = 20;
                break;
            case "s1440x900":
                orderPageSize = 32;
                tablePageSize = 24;
                break;
            case "s1280x1024":
                orderPageSize = 44;
                tablePageSize = 28;
                break;
            case "s1600x900":
                orderPageSize = 40;
                tablePageSize = 30;
                break;
            case "s1024x768":
                orderPageSize = 24;
                tablePageSize = 15;
                break;
            case "s1680x1050":
                tablePageSize = 20;
                break;
            default:
                break;
        }
        /**
         * 初始化数据
         */
        tableOrderList = new ArrayList<>();
        typeGroup = new ToggleGroup();
        tgbOrder.setToggleGroup(typeGroup);
        tgbTable.setToggleGroup(typeGroup);
        queryDay = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");    //初始化设置为当前日期
        orderInfoList = new ArrayList<>();
        tableList = new ArrayList<>();
        cateSM = CateSerializableManager.getInstance();
        db = CateAppManager.getInstance().getCateTableManager();
        queryCD = new OrderQueryCondition();
        // The order-mode loader sets this count again before it queries, because initTableOrder
        // lowers it to 3.
        queryCD.setCount(1000);
        /**
         * 初始化先付按钮
         */
        PEgroup = new ToggleGroup();
        rbPEAll.setToggleGroup(PEgroup);
        rbPEWaitReceive.setToggleGroup(PEgroup);
        rbPEWaitCash.setToggleGroup(PEgroup);
        rbPECheckouted.setToggleGroup(PEgroup);
        rbPERefused.setToggleGroup(PEgroup);
        rbPECancel.setToggleGroup(PEgroup);
        /**
         * 初始化后付按钮
         */
        EPGroup = new ToggleGroup();
        rbEPAll.setToggleGroup(EPGroup);
        rbEPWaitCash.setToggleGroup(EPGroup);
        rbEPCancel.setToggleGroup(EPGroup);
        rbEPCheckouted.setToggleGroup(EPGroup);
        /**
         * 桌位订单
         */
        lvTableOrder.setCellFactory(MXListCell.forListView(OrderInfoData.class, "listcell/table_order_list_cell"));

        /**
         * 判断堂食情况
         */
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            gdEatFirst.setVisible(true);
            gdEatFirst.setManaged(true);
            gdPayFirst.setVisible(false);
            gdPayFirst.setManaged(false);
        } else {
            gdEatFirst.setVisible(false);
            gdEatFirst.setManaged(false);
            gdPayFirst.setVisible(true);
            gdPayFirst.setManaged(true);
        }

    }

    /**
     * initModelPane loads the current mode. If the order toggle was not selected yet, selecting it
     * fires the typeGroup listener, which sets curModel to 0 and loads order mode. initData then
     * loads once more and refreshes the selected table.
     */
    protected void onStart() {
        //默认为当前日期
        dpEatIn.setValue(LocalDate.parse(queryDay));
        closeOD();
        initModelPane(curModel);
        tgbOrder.setSelected(true);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Shared by onStart and the order-table observer. It reloads whichever mode is active,
        // then the selected table's recent orders.
        if (curModel == 1) {
            initOrderListTableModel();
        } else
            initOrderListOrderModel(false);
        if (currTableData != null)
            initTableOrder(currTableData);
    }

    @Override
    protected void onStartRepeat() {

    }
    @Override
    protected void onControl() {
        // Each cell's node carries its EatinTableCellController as user data. The handler unmarks
        // the old table, marks the new one, redraws the current page so the mark shows, and then
        // loads that table's orders.
        tableFlowManager = new MXPaneCellManager<>(flowTableModel, "flowcell/eatin_table_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                EatinTableCellController controller = (EatinTableCellController) ((Node) event.getSource()).getUserData();
                //选择餐桌
                if (currTableData != null)
                    currTableData.setSelected(false);
                currTableData = controller.getData();
                currTableData.setSelected(true);
                //刷新界面
                showTableList(tableList, curTablePage);
                initTableOrder(currTableData);//餐桌的订单
            }
        });
        orderFlowManager = new MXPaneCellManager<>(flowOrderModel, "flowcell/order_model_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // A cell without data is ignored. Any other click opens the read-only order
                // detail.
                OrderModelCellController controller = (OrderModelCellController) ((Node) event.getSource()).getUserData();
                OrderInfoData order = controller.getData();
                if (order == null)
                    return;
                initOrderDetail(order);
            }
        });
        //如果是后付状态  radioButton切换状态
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {  //1后付
            EPGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
                @Override
                public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                    if (newValue != null) {
                        if (newValue == rbEPAll) {
                            queryCD.setOrderStatus(0);
                        } else if (newValue == rbEPWaitCash) {
                            queryCD.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
                        } else if (newValue == rbEPCancel) {
                            queryCD.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
                        } else if (newValue == rbEPCheckouted) {
                            queryCD.setOrderStatus(ApplicationConfig.ORDER_STATUS_COMPLETE);
                        }
                        // oldValue is null only on the first selection, made by setSelected(true)
                        // below. That first selection sets the filter without querying and leaves
                        // the first load to onStart.
                        if (oldValue != null) {
                            if (curModel == 1) {
                                initOrderListTableModel();
                            } else
                                initOrderListOrderModel(false);
                        }
                    }
                }
            });
            rbEPAll.setSelected(true);
        } else {                                   //判断是先付状态
            PEgroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
                @Override
                public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                    if (newValue != null) {
                        if (newValue == rbPEAll) {
                            queryCD.setDelieverStatus("%");
                        } else if (newValue == rbPEWaitReceive) {
                            queryCD.setDelieverStatus(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAITING_LIST));
                        } else if (newValue == rbPEWaitCash) {
                            queryCD.setDelieverStatus(String.valueOf(ApplicationConfig.DELIVER_STATUS_WAIT_CASHED));
                        } else if (newValue == rbPECheckouted) {
                            queryCD.setDelieverStatus(String.valueOf(ApplicationConfig.DELIVER_STATUS_HAS_CASHED));
                        } else if (newValue == rbPERefused) {
                            queryCD.setDelieverStatus(String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED));
                        } else if (newValue == rbPECancel) {
                            queryCD.setDelieverStatus(String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL));
                        }
                        if (oldValue != null) {
                            if (curModel == 1) {
                                initOrderListTableModel();
                            } else
                                initOrderListOrderModel(false);
                        }
                    }
                }
            });
            rbPEAll.setSelected(true);
        }
        /**
         * 筛选
         */
        dpEatIn.setOnAction(event -> {
            // The query is posted to the UI thread; the order mode load then moves its own
            // database work onto a worker thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    queryByData();
                }
            });
        });
        /**
         * 加载更多订单
         */
        scDetail.setOnScroll(event -> {
            // Only a downward wheel movement, a negative deltaY, asks for more orders. Each such
            // event calls loadMoreInfoData, which drops calls while a load is running.
            if (event.getDeltaY() < 0) {
                loadMoreInfoData();
            }
        });
        // Clicking the selected toggle again deselects it and gives a null newValue. Reselecting
        // oldValue keeps one mode chosen, and it fires this listener again, which reloads that
        // mode.
        typeGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                if (newValue == tgbOrder) {
                    curModel = 0;
                    initModelPane(curModel);
                } else if (newValue == tgbTable) {
                    curModel = 1;
                    initModelPane(curModel);
                }
            } else {
                if (oldValue != null) {
                    oldValue.setSelected(true);
                }
            }
        });
        //添加一个观察者
        addObservable(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable(), (MXDataObserverFx) observer -> initData());

    }

    /**
     * A null picker value is ignored and keeps the previous queryDay. Otherwise the picked date
     * becomes queryDay and the active mode reloads.
     */
    private void queryByData() {
        if (dpEatIn.getValue()!=null) {
            queryDay = dpEatIn.getValue().toString();
            if (curModel ==1){
                initOrderListTableModel();
            }else
                initOrderListOrderModel(false);
        }
    }

    /**
     * Runs the query on the calling thread, which is the JavaFX thread when a table cell is
     * clicked. It leaves the table id and a count of 3 in queryCD for whoever queries next, so the
     * order-mode loader sets its count again.
     */
    protected void initTableOrder(final SubbranchTableData table){
        if (table == null) {
            return;
        }
        synchronized (queryCD) {
        queryCD.setTableId(String.valueOf(table.getId()));
        queryCD.setCount(3);
        tableOrderList.clear();
        tableOrderList.addAll(db.getOrderInfoTable().findTableOrderByCondition(queryCD));
        }
        lvTableOrder.getItems().clear();
        lvTableOrder.getItems().addAll(tableOrderList);
    }

    /**
     * With canLoadMore off it only shows a "no more data" toast. Otherwise it starts an appending
     * order-mode load unless one is already running.
     */
    private void loadMoreInfoData() {
        if (canLoadMore) {
            if (isLoading)
                return;
            isLoading = true;
            initOrderListOrderModel(true);
        } else {
            CateDialogHelper.showToastDialog("没有更多数据了",1);
        }
    }

    /**
     * Runs the whole query under the queryCD lock on a cached worker thread and hands the list to
     * the JavaFX thread. The statistic end time is copied before a load-more narrows the end time,
     * so the totals still cover the full day.
     */
    protected void initOrderListOrderModel(final boolean isLoadMore) {
        closeOD();
        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                synchronized (queryCD) {
                queryCD.setStartTime(String.format("%s 00:00:00", queryDay));
                queryCD.setEndTime(String.format("%s 23:59:59", queryDay));
                queryCD.setStatisticEndTime(queryCD.getEndTime());
                // Loading more asks for the orders made before the last one already loaded.
                if (isLoadMore && !orderInfoList.isEmpty()) {
                    queryCD.setEndTime(orderInfoList.get(orderInfoList.size() - 1).getCreateTime().toString());
                }
                queryCD.setCount(1000);
                queryCD.setStaffAccountData(cateSM.getCurStaffAccountData());  //绑定当前员工

                ArrayList<OrderInfoData> addList;
                // An onlineMethod of 1 uses the post-pay query, and any other value uses the
                // pre-pay query.
                if(cateSM.getCurSubbranchSettingData().getOnlineMethod()==1)
                    addList= db.getOrderInfoTable().findMultiShifOrderByConditionEP(queryCD); //按照后付的加载数据
                else
                    addList= db.getOrderInfoTable().findMultiShifOrderByConditionPE(queryCD); //按照先付的加载数据
                Platform.runLater(new Runnable() {
                    public void run() {
                        // A fresh load replaces the whole list and returns to the first page;
                        // loading more appends to it and keeps the page, and an empty batch
                        // switches load-more off until the next fresh load.
                        if (!isLoadMore) {
                            MultiShiftEatInController.this.orderInfoList.clear();
                            curOrderPage = 1;
                            canLoadMore = true;
                        } else if (addList.isEmpty()) {
                            canLoadMore = false;
                        }
                        MultiShiftEatInController.this.orderInfoList.addAll(addList);
                        showOrderList(orderInfoList, curOrderPage);
                        LoadingDialog.close();//关闭进程等待框
                        isLoading = false;

                    }
                });
                // Totals are recomputed only on a fresh load, inside the lock and on the worker
                // thread. The label update inside initStatiscData is posted back to the JavaFX
                // thread.
                if (!isLoadMore) {
                    initStatiscData();
                }
                }
            }
        });
    }

    /**
     * Unlike the order loader, this runs every query on the calling thread, with two count queries
     * per table in the cached map. The counts are written onto the shared table objects before the
     * paging and totals are posted to the JavaFX thread.
     */
    protected void initOrderListTableModel() {
        closeOD();
        queryCD.setStartTime(String.format("%s 00:00:00",queryDay));
        queryCD.setEndTime(String.format("%s 23:59:59", queryDay));
        queryCD.setStatisticEndTime(queryCD.getEndTime());
        queryCD.setStaffAccountData(cateSM.getCurStaffAccountData());
        tableList.clear();
        // 遍历Map 查询数据
        for (SubbranchTableData table : cateSM.getSubbranchTableDataMap().values()) {
            queryCD.setTableId(String.valueOf(table.getId()));
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                table.setWaitDealCount(db.getOrderInfoTable().findWaitDealCountByConditionEP(queryCD));
                table.setOrderCount(db.getOrderInfoTable().findAllCountByConditionEP(queryCD));
            } else {
                table.setWaitDealCount(db.getOrderInfoTable().findWaitDealCountByConditionPE(queryCD));
                table.setOrderCount(db.getOrderInfoTable().findAllCountByConditionPE(queryCD));
            }
            tableList.add(table);
        }
        //桌位排序
        try {
            // Uses SubbranchTableData's natural ordering. If the sort throws, the exception is
            // swallowed and the list keeps the map's order.
            Collections.sort(tableList);
        } catch (Exception e) {

        }
        Platform.runLater(new Runnable() {
            public void run() {
                curTablePage = 1;
                showTableList(tableList, curTablePage);
                initStatiscData();
            }
        });
    }

    /**
     * The page must lie between 1 and maxOrderPage, or be 1 for an empty list, or subList throws.
     * For example, 60 orders with 28 per page give 60/28 = 2 plus 1 for the remainder 4, so 3
     * pages. Page 3 spans index 56 to 84, which is clamped to 60, so it shows 4 cells. An empty
     * list gives 0 pages and an empty slice for page 1.
     */
    protected void showOrderList(ArrayList<OrderInfoData> dataList,int page){
            maxOrderPage = dataList.size() / orderPageSize;      //最大页数
            if (dataList.size() % orderPageSize > 0){
                maxOrderPage ++;
            }
            int startIndex = (page -1 ) * orderPageSize;    //开始索引
            int endIndex = page * orderPageSize;
            if (endIndex > dataList.size()){
                endIndex = dataList.size();
            }
            orderFlowManager.initDatas(dataList.subList(startIndex,endIndex));
            initOrderPageAction();
    }

    /**
     * Uses the same paging arithmetic for tables. For example, 45 tables with 20 per page give 3
     * pages, and page 3 spans index 40 to 45.
     */
    protected void showTableList(ArrayList<SubbranchTableData> dataList,int page){
        maxTablePage = dataList.size() / tablePageSize;      //最大页数
        if (dataList.size() % tablePageSize > 0){
            maxTablePage ++;
        }
        int startIndex = (page -1 ) * tablePageSize;    //开始索引
        int endIndex = page * tablePageSize;
        if (endIndex > dataList.size()){
            endIndex = dataList.size();
        }
        tableFlowManager.initDatas(dataList.subList(startIndex,endIndex));
        initTablePageAction();
    }
    /**
     * Both buttons appear only when the tables fill more than one page. The style classes are
     * cleared before one enabled or disabled class is added, so a button never keeps both. A click
     * on a disabled-styled button is still possible, but the bounds checks in onLastPage and
     * onNextPage ignore it.
     */
    private void initTablePageAction() {
        btnLast.getStyleClass().clear();
        btnNext.getStyleClass().clear();
        btnLast.setVisible(tableList.size() > tablePageSize);
        btnNext.setVisible(tableList.size() > tablePageSize);
        if (curTablePage > 1) {
            btnLast.getStyleClass().add("btn-last");
        } else {
            btnLast.getStyleClass().add("btn-last-disable");
        }
        if (curTablePage < maxTablePage) {
            btnNext.getStyleClass().add("btn-next");
        } else {
            btnNext.getStyleClass().add("btn-next-disable");
        }
    }
    /**
     * The order-mode version of the same logic, called by showOrderList. The two modes share the
     * same two buttons, so each redraw restyles them for the mode being shown.
     */
    private void initOrderPageAction() {
        btnLast.getStyleClass().clear();
        btnNext.getStyleClass().clear();
        btnLast.setVisible(orderInfoList.size() > orderPageSize);
        btnNext.setVisible(orderInfoList.size() > orderPageSize);
        if (curOrderPage > 1) {
            btnLast.getStyleClass().add("btn-last");
        } else {
            btnLast.getStyleClass().add("btn-last-disable");
        }
        if (curOrderPage < maxOrderPage) {
            btnNext.getStyleClass().add("btn-next");
        } else {
            btnNext.getStyleClass().add("btn-next-disable");
        }
    }

    /**
     * 初始化统计数据
     */
    protected void initStatiscData() {
        // Queries the totals on the calling thread with queryCD as it stands at that moment, then
        // posts the four summary labels to the JavaFX thread. The labels show count, order total,
        // coupon total and received total.
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)
            statisticalData = db.getOrderInfoTable().statisticAllOrderByDurationEP(queryCD);
        else
            statisticalData = db.getOrderInfoTable().statisticAllOrderByDurationPE(queryCD);
        Platform.runLater(new Runnable() {
            public void run() {
                lbOrderCount.setText(String.format("订单数量：%s 条",statisticalData.getCount()));
                lbOrderAmount.setText(String.format("订单金额：￥%s",statisticalData.getOrderTotal()));
                lbCouponAmount.setText(String.format("优惠总额：￥%s",statisticalData.getCouponTotal()));
                lbReceiveAmount.setText(String.format("实收总额：￥%s",statisticalData.getTradeTotal()));

            }
        });
    }

    /**
     * Loads the order's detail lines onto the order object, switches the root pane to the
     * order-info pane, then looks up its controller to pass the order with null as the second
     * argument and to set it to status-only display.
     */
    public void initOrderDetail(final OrderInfoData order){
        if (order == null){
            CateDialogHelper.showToastDialog("没有查询到订单",2);
            return;
        }
        order.setOrderDetailDatas(db.getOrderDetailTable().getRealOrderDetailByOrderId(order.getId()));
        CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
        MXController.getController(OrderInfoController.class).setOrderInfoData(order,null);
        MXController.getController(OrderInfoController.class).setOnlyShowStatus();

    }

    /**
     * 查询当天 和 昨天的订单
     */
    public void queryTodayOrder() {     //查询当天的订单
        // If the picker already shows today, setting the same value would not change it, so the
        // query runs directly. Otherwise the new value fires the picker's action handler, which
        // runs the query.
        queryDay = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        if (dpEatIn.getValue() != null && dpEatIn.getValue().isEqual(LocalDate.parse(queryDay))) {
            queryByData();
        } else {
            dpEatIn.setValue(LocalDate.parse(queryDay));
        }
    }

    public void queryYesterdayOrder() {
        // Subtracts 86400000 ms, which is 24 hours, from the current time before formatting the
        // day. The same rule then applies as for today's query.
        queryDay = MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() - 86400000L, "yyyy-MM-dd");
        if (dpEatIn.getValue() != null && dpEatIn.getValue().isEqual(LocalDate.parse(queryDay))) {
            queryByData();
        } else {
            dpEatIn.setValue(LocalDate.parse(queryDay));
        }
    }

    @FXML
    public void onTodayOrder() {
        queryTodayOrder();
    }

    @FXML
    public void onYesterdayOrder() {
        queryYesterdayOrder();
    }

    @FXML
    public void queryOrder() {
    }

    /**
     * Needs a selected table. The other controller receives this same queryCD instance, carrying
     * the current date range, filter and the selected table's id.
     */
    @FXML
    public void moreTableOrder() {
        if(currTableData == null){
            CateDialogHelper.showToastDialog("请选择餐桌",1);
            return;
        }
        CateAppManager.getInstance().initRootPaneByFxmlName("main/multi_shift_eat_in_table_order");
        queryCD.setTableId(String.valueOf(currTableData.getId()));
        MXController.getController(EatInTableOrderController.class).initData(queryCD);

    }

    /**
     * 模式切换
     */
    private void initModelPane(int model){
        gdTableModel.setVisible(model ==1);
        gdTableModel.setManaged(model ==1);
        gdTableModelRight.setVisible(model ==1);
        gdTableModelRight.setManaged(model ==1);
        vboxOrderModel.setVisible(model==0);
        vboxOrderModel.setManaged(model ==0);
        /**
         * 桌位模式
         */
        if (model ==1){
            initOrderListTableModel();
            gdEatFirst.setVisible(false);
            gdEatFirst.setManaged(false);
            gdPayFirst.setVisible(false);
            gdPayFirst.setManaged(false);
            queryCD.setDelieverStatus("%");
        }
        /**
         * 订单模式
         */
        else {
            initOrderListOrderModel(false);
            gdEatFirst.setManaged(true);
            gdPayFirst.setManaged(true);
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                gdEatFirst.setVisible(true);
                gdEatFirst.setManaged(true);
                gdPayFirst.setVisible(false);
                gdPayFirst.setManaged(false);
            } else {
                gdEatFirst.setVisible(false);
                gdEatFirst.setManaged(false);
                gdPayFirst.setVisible(true);
                gdPayFirst.setManaged(true);
            }
        }
    }


    /**
     * Called at the start of every load. It makes the active mode's pane visible again.
     */
    public void closeOD(){
        if (curModel ==1){
            gdTableModel.setVisible(true);
            gdTableModelRight.setVisible(true);
            gdTableModelRight.setManaged(true);
        }else
            vboxOrderModel.setVisible(true);
    }

    /**
     * 分页功能 - 上一页
     */
    @FXML
    public void onLastPage() {
        if (curModel == 1) {
            if (curTablePage <= 1)
                return;
            curTablePage--;
            showTableList(tableList, curTablePage);
        } else {
            if (curOrderPage <= 1)
                return;
            curOrderPage--;
            showOrderList(orderInfoList, curOrderPage);
        }
    }

    /**
     * 分页功能 - 下一页
     */
    @FXML
    public void onNextPage() {
        // Stops at the last page computed by the most recent redraw, so extra clicks on a
        // disabled-styled button do nothing.
        if (curModel == 1) {
            if (curTablePage >= maxTablePage)
                return;
            curTablePage++;
            showTableList(tableList, curTablePage);
        } else {
            if (curOrderPage >= maxOrderPage)
                return;
            curOrderPage++;
            showOrderList(orderInfoList, curOrderPage);
        }
    }

    /**
     * 选择日期
     */
    @FXML
    public void onSelectDate(){
        dpEatIn.show();//DatePicker组件会显示出来
    }

    /**
     * 查询更多
     */
    @FXML
    public void onMoreOrder(){

    }
    /**
     * 全屏 和 退出全屏
     */
    @FXML
    public void onFullScreen(){
        // Flips the main stage's full-screen state and swaps the button's style class between
        // full-screen and window-screen to match the new state.
        boolean flag = MXStateManager.findMainStage().isFullScreen();
        if (flag) {
            MXStateManager.findMainStage().setFullScreen(false);
            btnScreen.getStyleClass().removeAll("full-screen");
            btnScreen.getStyleClass().add("window-screen");
        } else {
            MXStateManager.findMainStage().setFullScreen(true);
            btnScreen.getStyleClass().removeAll("window-screen");
            btnScreen.getStyleClass().add("full-screen");
        }

    }
}
