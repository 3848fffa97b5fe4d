/*
 * Drives the fast-food order history pane: a list of payment trades, the order lines of the
 * selected trade, and summary labels. One ToggleGroup switches between the current shift's trades
 * and today's trades, while the date picker and orderSearch run their own queries. Each path
 * writes the shared TradeQueryCondition, reads trades from the database, attaches their order and
 * detail rows through statisticsTradeOrderDetail, and replaces the observable list inside
 * Platform.runLater. Scrolling down or onLoadMore appends further pages, guarded by isLoading and
 * canLoadMore. A selected trade fills the detail labels and is the target of reprinting and
 * re-checkout, which rewrites order and trade rows and returns to the main pane.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.dialog.ChoosePrinterDeviceController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.data.StatisticalData;
import io.ixdenor.pc.cashdesk.model.data.TradeQueryCondition;
import io.ixdenor.pc.cashdesk.model.table.MemberPointRule;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.VBox;

public class FastFoodAllOrderController extends MXController {

    // 布局名称
    public static String PANE_NAME = "main/child/fast_food_all_order";

    private ResourceBundle rb;

    /**
     * The three buttons are joined into one ToggleGroup in onCreate, and the group listener in
     * onControl keeps exactly one of them selected at all times.
     */
    @FXML
    private ToggleButton togglebuttonEatInOnDutyOrder,//当班订单
            togglebuttonEatInTodayOrder,//当日流水
            togglebuttonEatInOrderSearch; //订单查询

    @FXML
    private Label labelDate;

    @FXML
    private ListView<OrderTradeData> listviewEatInTrade;
    @FXML
    private ListView<OrderDetailData> listviewEatOrder;
    @FXML
    private DatePicker dpEatIn;
    /**
     * 是否等待加载更多
     */
    boolean isLoading = false;
    /**
     * 是否可以加载更多
     */
    boolean canLoadMore = true;
    //快餐模式右侧订单整流水的统计（订单数、流水、营业额）
    @FXML
    private Label lbEatOrderCount;
    @FXML
    private Label lbEatOrderAmount;
    @FXML
    private Label lbEatTradeAmount;

    /**
     * Format strings read from the resource bundle in onCreate and filled by initTitleData with
     * the count, order total and trade total from StatisticalData.
     */
    private String fmtEatOrderCount,
            fmtEatOrderAmount,
            fmtTradeAmount;

    // 当班订单右侧总流水统计
    @FXML
    private Label lbTotalAmount;    //合计
    @FXML
    private Label lbIncomeAmount;   //实收
    @FXML
    private Label lbCouponAmount;  //优免
    @FXML
    private Label lbChangeAmount;   //找零
    @FXML
    private Label lbPayableAmount;  //实际应收
    @FXML
    private Label lbGuestUnit;      //客单
    @FXML
    private Label lbZeroAmount;     //抹零
    @FXML
    private Label lbPaymentMethod;  //支付方式

    /**
     * Format strings for the selected trade's amount labels; initCurrOrderTradeData fills each
     * with a two-decimal amount, or with a dash when no trade is selected.
     */
    private String fmtTotalAmount,   //合计
            fmtIncomeAmount,   //实收
            fmtCouponAmount,   //优免
            fmtChangeAmount,   //找零
            fmtPayableAmount,  //实际应收
            fmtGuestUnit,      //客单
            fmtZeroAmount,     //抹零
            fmtPaymentMethod; //支付方式


    /**
     * 当班订单流水列表对象
     */
    ObservableList<OrderTradeData> orderTradeObList;

    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    /**
     * Table access taken from CateAppManager in onCreate; every query and update in this
     * controller goes through it.
     */
    private CateDatabaseManager cateTable;

    /**
     * Trade currently selected in the left list, set and cleared by the selection listener and
     * read by the detail view, reprint and re-checkout.
     */
    private OrderTradeData selectedTradeData;

    /**
     * Shared by initTradeList, the date picker handler and initTitleData; each list load rewrites
     * it so the header totals are computed from the same condition as the list.
     */
    private TradeQueryCondition queryCD;

    private ToggleGroup group;

    /**
     * Written on the worker task in initTitleData and read inside the later FX update that fills
     * the header labels.
     */
    private StatisticalData statisticalData;
    @FXML
    private VBox vboxEatInleft;
    @FXML
    private Label lbTableTips;

    @FXML
    Label orderNumber, orderTime;


    /**
     * Resolves the singletons, loads every label format and binds both list views to their cell
     * layouts. orderTradeObList is bound once here, so later loads only clear and refill it rather
     * than replacing the list's items.
     */
    @Override
    protected void onCreate() {

        queryCD = new TradeQueryCondition();
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();

        cateTable = cateApp.getCateTableManager();

        rb = MXUtilsResources.getDefaultResourceBundle();
        fmtTotalAmount = rb.getString("label_eat_in_order_total");   //合计
        fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");  //实收
        fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");  //优免
        fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");  //找零
        fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");  //实际应收
        fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");
        fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");
        fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");
        fmtEatOrderCount = rb.getString("label_eat_in_order_num");
        fmtEatOrderAmount = rb.getString("label_eat_in_order_money");
        fmtTradeAmount = rb.getString("label_eat_in_order_flow_amount");

        group = new ToggleGroup();
        togglebuttonEatInOnDutyOrder.setToggleGroup(group);
        togglebuttonEatInTodayOrder.setToggleGroup(group);
        togglebuttonEatInOrderSearch.setToggleGroup(group);


        listviewEatInTrade.setCellFactory(
                MXListCell.forListView(
                        OrderTradeData.class,
                        "listcell/fast_food_order_trade_list_cell"
                ));

        listviewEatOrder.setCellFactory(
                MXListCell.forListView(
                        OrderDetailData.class,
                        "listcell/business_order_detail_list_cell_eat"
                ));
        orderTradeObList = FXCollections.observableArrayList();
        listviewEatInTrade.setItems(orderTradeObList);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Refreshes the date label each time the pane is started again.
        labelDate.setText(MXUtilsDateTime.getCurrentDate());
    }

    protected void onStart() {
        // Selecting this toggle fires the group listener set in onControl, which loads the current
        // shift's trades; without it the list stays empty until a button is pressed.
        togglebuttonEatInOnDutyOrder.setSelected(true);
    }

    @Override
    protected void onControl() {
        listviewEatInTrade.setOnScroll(new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent event) {
                // A negative vertical delta is a downward scroll, so only scrolling toward the end
                // of the list asks for the next page.
                if (event.getDeltaY() < 0) {

                    loadMoreTradeData();
                }
            }
        });

        // Any change reported by the trade table triggers a fresh, non-paged reload, so trades
        // written elsewhere show up without a manual refresh.
        addObservable(
                CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                        .getTableObservable(),
                (MXDataObserverFx) observable -> {
                    initTradeList(false);
                }
        );

        // A picked date queries the whole day across all shifts by clearing the work record id.
        // canLoadMore is switched back on for the new list, and isLoading is not touched here.
        dpEatIn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (dpEatIn.getValue() != null) {
                    MXThreadManager.executeCached(new Runnable() {
                        @Override
                        public void run() {
                            // LocalDate prints as yyyy-MM-dd, so a picked day becomes the range
                            // from that day's 00:00:00 to its 23:59:59.
                            String selectTime = dpEatIn.getValue().toString();
                            queryCD.setWorkRecordId("");
                            queryCD.setStartTime(
                                    String.format("%s%s", selectTime, " 00:00:00")
                            );
                            queryCD.setEndTime(
                                    String.format("%s%s", selectTime, " 23:59:59")
                            );
                            // The statistic end time follows the list end time so the header
                            // totals cover the same day as the list.
                            queryCD.setStatisticEndTime(queryCD.getEndTime());

                            ArrayList<OrderTradeData> dataList =
                                    cateTable.getOrderTradeTable()
                                            .findBusinessOrderTradeDatas(queryCD);

                            // Orders and detail rows are attached on the worker before the list is
                            // handed to the FX thread.
                            statisticsTradeOrderDetail(dataList);

                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    // The displayed list is replaced and load-more is enabled
                                    // again.
                                    canLoadMore = true;
                                    orderTradeObList.clear();
                                    orderTradeObList.addAll(dataList);

                                    initTitleData();
                                }
                            });
                        }
                    });
                }
            }
        });

        // 堂食订单流水选择
        listviewEatInTrade.getSelectionModel().selectedItemProperty()
                .addListener(new ChangeListener<OrderTradeData>() {
                    @Override
                    public void changed(ObservableValue<? extends OrderTradeData> observable,
                                        OrderTradeData oldValue,
                                        OrderTradeData newValue) {
                        // A null new value, as when the list is cleared, drops the selection
                        // without redrawing the detail area, so its labels keep their previous
                        // text.
                        if (newValue != null) {
                            selectedTradeData = newValue;
                            initCurrOrderTradeData();
                        } else {
                            selectedTradeData = null;
                        }
                    }
                });

        // 堂食按钮选择
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    // The table tip is hidden and removed from layout as soon as any mode button
                    // is chosen.
                    lbTableTips.setManaged(false);
                    lbTableTips.setVisible(false);

                    // The search button only clears the date picker prompt; its list is filled
                    // later by the date picker or by orderSearch.
                    if (newValue == togglebuttonEatInOrderSearch) {
                        dpEatIn.setPromptText("");
                    } else {
                        initTradeList(false);
                    }
                } else {
                    // A null new value means the selected button was pressed again; reselecting
                    // the old toggle keeps one mode always active.
                    oldValue.setSelected(true);
                }
            }
        });


    }

    /**
     * Runs a partial-id lookup on a cached worker, attaches orders and details, then replaces the
     * list on the FX thread. An empty result shows a toast and skips the header totals; otherwise
     * initTitleData recomputes them from queryCD, which this search leaves unchanged. canLoadMore
     * and isLoading are not touched.
     */
    public void orderSearch(final String tradeId) {
        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                ArrayList<OrderTradeData> dataList = cateTable.getOrderTradeTable()
                        .findDataListLikeId(tradeId);

                statisticsTradeOrderDetail(dataList);

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        orderTradeObList.clear();
                        orderTradeObList.addAll(dataList);

                        if (orderTradeObList.size() < 1) {
                            CateDialogHelper.showToastDialog(rb.getString("tips_serch_empty_data"), 1);
                        } else {
                            initTitleData();
                        }
                    }
                });
            }
        });

    }

    /**
     * 加载更多流水记录
     */
    private void loadMoreTradeData() {
        // canLoadMore is cleared by initTradeList when a page comes back empty, after which
        // requests only show a toast. isLoading is set before the call and cleared only at the end
        // of the FX update in initTradeList, so repeated scroll events during one load return
        // early.
        if (canLoadMore) {
            if (isLoading) {
                return;
            }
            isLoading = true;
            initTradeList(true);
        } else {
            CateDialogHelper.showToastDialog("没有更多数据了", 1);
        }
    }

    /**
     * A fresh load rebuilds queryCD from the selected button; a load-more only moves its end time.
     * The result is applied on the FX thread: load-more appends and turns canLoadMore off on an
     * empty page, while a fresh load replaces the list, turns load-more back on and refreshes the
     * header totals.
     */
    @MXRunOnCache
    protected void initTradeList(boolean isLoadMore) {
        if (isLoadMore) {
            LoadingDialog.show("加载更多...");
            // With an empty list the end time stays as it was, so the next page uses the previous
            // condition unchanged.
            if (listviewEatInTrade.getItems().size() > 0) {
                // Paging is by time: the creation time of the last row shown becomes the
                // condition's new end time.
                String endTime =
                        listviewEatInTrade.getItems().get(listviewEatInTrade.getItems().size() - 1)
                                .getCreateTime().toString();
                queryCD.setEndTime(endTime);
            }
        } else {
            if (togglebuttonEatInOnDutyOrder.isSelected()) {
                // A new condition drops any start time left by the today or date-picker query; a
                // work record id of 0 is passed as an empty string.
                queryCD = new TradeQueryCondition();
                queryCD.setWorkRecordId(cateSM.getWorkRecordDataId() == 0 ? "" : String.valueOf(cateSM.getWorkRecordDataId()));
                // The end time is now plus 1800000 ms, that is 30 minutes ahead, so a load at
                // 14:00:00 uses 14:30:00.
                queryCD.setEndTime(MXUtilsDateTime.date2String(
                        MXUtilsDateTime.getCurrentTimestamp().getTime() + 1800000,
                        "yyyy-MM-dd HH:mm:ss"
                ));
                queryCD.setStatisticEndTime(queryCD.getEndTime());
            } else if (togglebuttonEatInTodayOrder.isSelected()) {
                // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff and substring(11) is the
                // whole time part, so replacing it yields the same day at 00:00:00 and at
                // 23:59:59. Unlike the on-duty branch this reuses queryCD and clears the work
                // record id so every shift of the day is included.
                String todayTime = MXUtilsDateTime.getCurrentTimestamp().toString();
                queryCD.setStartTime(todayTime.replace(todayTime.substring(11), "00:00:00"));
                queryCD.setEndTime(todayTime.replace(todayTime.substring(11), "23:59:59"));
                queryCD.setWorkRecordId("");
                queryCD.setStatisticEndTime(queryCD.getEndTime());
            }
        }

        ArrayList<OrderTradeData> dataList =
                cateTable.getOrderTradeTable().findBusinessOrderTradeDatas(queryCD);

        statisticsTradeOrderDetail(dataList);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (isLoadMore) {
                    // An empty page marks the end, so the next load-more request only shows a
                    // toast.
                    if (dataList.size() == 0) {
                        canLoadMore = false;
                    }
                    orderTradeObList.addAll(dataList);
                } else {
                    canLoadMore = true;
                    orderTradeObList.clear();
                    orderTradeObList.addAll(dataList);
                    initTitleData();
                }
                // Closing the dialog and clearing isLoading run on both paths, including fresh
                // loads that never opened the dialog.
                LoadingDialog.close();
                isLoading = false;
            }
        });
    }


    /**
     * 初始化当前流水的订单数据
     */
    protected void initCurrOrderTradeData() {
        // Loads the one order linked to the selected trade, fills its line list and header, then
        // writes every amount label from the trade itself; with no selection every label gets a
        // dash.
        if (selectedTradeData != null) {
            OrderInfoData orderInfoData =
                    cateTable.getOrderInfoTable().findDataByTradeId(selectedTradeData.getId());

            // getCurrOrderDetail builds the line tree only when the order's detail list is still
            // empty, so an order that already has lines is not filled twice.
            getCurrOrderDetail(orderInfoData);

            // The old items are cleared before a new list is set; when no order is found the view
            // stays empty and the header shows dashes.
            listviewEatOrder.getItems().clear();
            if (orderInfoData != null) {
                listviewEatOrder.setItems(
                        FXCollections.observableArrayList(orderInfoData.getOrderDetailDatas())
                );

                orderNumber.setText(String.format("订单号：%s", orderInfoData.getId()));
                orderTime.setText(String.format("下单时间:%s", MXUtilsDateTime.date2String(orderInfoData.getCreateTime())));
            } else {
                orderNumber.setText(String.format("订单号：%s", "——"));
                orderTime.setText(String.format("下单时间:%s", "——"));
            }


            BigDecimal tradeEatOfNum =
                    MXUtilsBigDecimal.getBigDecimal(String.valueOf(selectedTradeData.getPeopleCount()));

            // Guest unit is income per person: fewer than two people shows the full income,
            // otherwise income divided by the count to two decimals, half up, e.g. 100.00 for 3
            // people gives 33.33. A count of 0 therefore also shows the full income rather than
            // dividing.
            if (tradeEatOfNum.compareTo(
                    MXUtilsBigDecimal.getBigDecimal("2")
            ) == -1) {
                lbGuestUnit.setText(String.format(fmtGuestUnit,
                        MXUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
            } else {
                lbGuestUnit.setText(
                        String.format(fmtGuestUnit,
                                MXUtilsBigDecimal.bigDecimal2String_2(
                                        selectedTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP)
                                )
                        )
                );

            }

            // 合计
            lbTotalAmount.setText(
                    String.format(fmtTotalAmount, MXUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getProductRealAmount())));

            // 优免
            lbCouponAmount.setText(
                    String.format(fmtCouponAmount,
                            MXUtilsBigDecimal.bigDecimal2String_2(
                                    selectedTradeData.getOrderCouponAmount().add(
                                            selectedTradeData.getOrderDiscountAmount()
                                    )
                            )
                    )
            );

            // 实际应收
            lbPayableAmount.setText(
                    String.format(fmtPayableAmount,
                            MXUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())));

            // 抹零
            lbZeroAmount.setText(
                    String.format(fmtZeroAmount,
                            MXUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderZeroAmount())
                    )
            );

            // 实收
            lbIncomeAmount.setText(
                    String.format(fmtIncomeAmount,
                            MXUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount()))
            );

            // 找零
            lbChangeAmount.setText(
                    String.format(fmtChangeAmount, MXUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));

            // Payment types are stored as comma-separated ids. Each id is mapped to a display
            // name, a name already present in the built text is skipped, and the trailing comma is
            // removed, so ids 1,2,1 mapping to A and B show A,B.
            String typeList = selectedTradeData.getPayTypeList();

            if (!typeList.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();

                for (String type : typeList.split(",")) {
                    String payName = cateTable.getPayModelTable().getPayName(type);
                    if (!stringBuilder.toString().contains(payName)) {
                        stringBuilder.append(payName).append(",");
                    }
                }

                // 支付方式
                stringBuilder.trimToSize();
                // Drops the comma that follows the last appended name.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                lbPaymentMethod.setText(String.format(fmtPaymentMethod, stringBuilder.toString()));
            } else {

                lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
            }

        } else {
            // Without a selected trade every amount and the order header show a dash.
            lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));

            lbGuestUnit.setText(String.format(fmtGuestUnit,
                    "——"));

            // 合计
            lbTotalAmount.setText(
                    String.format(fmtTotalAmount, "——"));

            // 实际应收
            lbPayableAmount.setText(
                    String.format(fmtPayableAmount,
                            "——"));


            // 优免
            lbCouponAmount.setText(
                    String.format(fmtCouponAmount,
                            "——"
                    )
            );

            // 抹零
            lbZeroAmount.setText(
                    String.format(fmtZeroAmount,
                            "——"
                    )
            );

            // 实收
            lbIncomeAmount.setText(
                    String.format(fmtIncomeAmount,
                            "——")
            );

            // 找零
            lbChangeAmount.setText(
                    String.format(fmtChangeAmount, "——"));

            orderNumber.setText(String.format("订单号：%s", "——"));
            orderTime.setText(String.format("下单时间:%s", "——"));
        }

    }

    /**
     * Builds the line tree for one order when its detail list is empty. Rows with package id 0 go
     * at the top level, and those flagged as packages are indexed by id; rows with a non-zero
     * package id are then attached to the package whose id equals their parent id. Rows whose
     * parent is not a top-level package are left out.
     */
    private void getCurrOrderDetail(OrderInfoData currOrderInfoData) {
        if (currOrderInfoData != null &&
                currOrderInfoData.getOrderDetailDatas().size() == 0) {
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<>();

            for (OrderDetailData data : cateTable.getOrderDetailTable()
                    .findDataListByOrderId(currOrderInfoData.getId())) {
                if (data.getPackageId() == 0) {
                    currOrderInfoData.getOrderDetailDatas().add(data);
                    if (data.getIsPackage() == MixunTableData.TRUE) {
                        orderDetailDataMap.put(data.getId(), data);
                    }
                } else {
                    orderDetailDatas.add(data);
                }
            }

            // This second pass runs after all rows are read, so a child row that comes before its
            // package in the result is still attached.
            for (OrderDetailData data : orderDetailDatas) {
                if (orderDetailDataMap.get(data.getParentId()) != null) {
                    orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
                }
            }
        }
    }

    /**
     * 堂食订单流水右侧头部统计
     */
    final void initTitleData() {
        // Reads totals for queryCD on a cached worker and writes them on the FX thread; a null
        // result leaves the three header labels unchanged. Callers set queryCD for the current
        // list before calling it, so list and totals match.
        MXThreadManager.executeCached(new Runnable() {
            @Override
            public void run() {
                statisticalData = cateTable.getOrderTradeTable()
                        .statisticBusinessTradeTotal(queryCD);

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (statisticalData != null) {


                            lbEatOrderCount.setText(
                                    String.format(fmtEatOrderCount, statisticalData.getCount())
                            );
                            lbEatOrderAmount.setText(
                                    String.format(fmtEatOrderAmount, statisticalData.getOrderTotal())
                            );
                            lbEatTradeAmount.setText(
                                    String.format(fmtTradeAmount, statisticalData.getTradeTotal())
                            );


                        }
                    }
                });
            }
        });
    }


    @FXML
    private void go2back() {
        // Leaves this pane and shows the main pane.
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * Does nothing without a selected trade. When the user setting switch_choose_printer is on, a
     * device dialog is shown and the checkout is reprinted to the chosen device's IP; otherwise
     * the reprint is sent with an empty IP.
     */
    @FXML
    private void printAgain() {
        if (selectedTradeData != null) {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
                CateDialogHelper.showDialog(ChoosePrinterDeviceController.class)
                        .setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                            @Override
                            public void onListening(PrinterDeviceData data) {

                                cateApp.getCatePrinterManager()
                                        .printCheckoutAgain(String.valueOf(selectedTradeData.getId()), data.getIp());
                            }
                        });
            } else {
                cateApp.getCatePrinterManager()
                        .printCheckoutAgain(String.valueOf(selectedTradeData.getId()), "");
            }
        }
    }

    /**
     * Guards in order: a trade must be selected, it must belong to the current shift's work
     * record, and the current staff must hold eat_anti_checkout. Without that permission a
     * verification dialog lets another staff account authorise, and only an account holding the
     * same permission reaches checkOutAgain.
     */
    @FXML
    private void reCheckout() {
        if (selectedTradeData == null) {
            CateDialogHelper.showToastDialog("请选择一条订单", 1);
            return;
        }

        // Trades listed from an earlier shift, through the today view or the date picker, stop
        // here because their work record id differs from the one held by CateSerializableManager.
        if (selectedTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
            CateDialogHelper.showToastDialog("不是当班订单，不能重新结账", 1);
            return;
        }

        if (selectedTradeData != null) {
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
                checkOutAgain();
            } else {
                CateDialogHelper.showToastDialog("您没有该权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData,
                                                  StaffAuthorizationRecordsData recordsData) {


                                if (staffAccountData.getPermissionList().contains("eat_anti_checkout")) {
                                    checkOutAgain();
                                } else {
                                    CateDialogHelper.showToastDialog("您没有该权限！", 1);
                                }

                            }
                        });

            }
        } else {
            CateDialogHelper.showToastDialog(
                    MXUtilsResources.getDefaultResourceBundle().getString("dialog_cant_anti_check_out"),
                    2);
        }
    }

    /**
     * Only trades whose module key is eatIn can be reopened, and only while
     * findDataByFastFoodRecheckout returns no orders. The member point rule is read once before
     * the confirmation. Both branches then reload the linked order, recalculate points when a rule
     * exists, rewrite the order and trade rows, sync the current control, flag the checkout view
     * for refresh and return to the main pane.
     */
    private void checkOutAgain() {

        if (selectedTradeData.getModuleKey().equals("eatIn")) {
            // 检验当前班次是否存在未完成的订单
            if (cateTable.getOrderInfoTable().findDataByFastFoodRecheckout().size() > 0) {
                CateDialogHelper.showToastDialog(
                        "当前班次存在未完成的订单，请返回主界面完成订单才可以继续进行重新结账", 2
                );
                return;
            }
            MemberPointRule memberPointRuleData =
                    cateTable.getMemberPointRuleTable().getFirstData();

            // A pay type list of exactly free marks a free order: confirming flags the trade as
            // deleted and resets the order to not complete and not paid with its trade id cleared.
            if (selectedTradeData.getPayTypeList().equals("free")) {
                CateDialogHelper.showConfirmDialog(
                        "该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？",
                        new ConfirmController.ConfirmListener() {
                            @Override
                            public void onSubmit() {
                                OrderInfoData orderInfoData =
                                        cateTable.getOrderInfoTable().findDataByTradeId(selectedTradeData.getId());

                                // A trade with no linked order stops here, before any row is
                                // changed.
                                if (orderInfoData == null) {
                                    CateDialogHelper.showToastDialog(
                                            "数据异常，请重启收银系统", 1
                                    );
                                    return;
                                }

                                // Called with the trade as it was paid and true, before any of its
                                // fields are changed.
                                if (memberPointRuleData != null) {
                                    cateApp.getRestaurantWorker()
                                            .calculateMemberPoint(memberPointRuleData, selectedTradeData, null, true);
                                }

                                selectedTradeData.setIsDelete(MixunTableData.TRUE);
                                orderInfoData.setTradeId(MixunTableData.FALSE);
                                orderInfoData.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
                                orderInfoData.setPayStatus(ApplicationConfig.PAY_STATUS_NOT_PAY);
                                // The detail list is reloaded with getRealOrderDetailByOrderId
                                // before the order is saved.
                                orderInfoData.setOrderDetailDatas(cateTable.getOrderDetailTable()
                                        .getRealOrderDetailByOrderId(orderInfoData.getId()));


                                // 更新单子和交易数据
                                cateTable.getOrderInfoTable().update(orderInfoData);

                                cateTable.getOrderTradeTable().update(selectedTradeData);


                                // Both rows are saved first; only then is the current control
                                // synced and the checkout view flagged for refresh before
                                // navigating away.
                                cateApp.syncCurrentControl();
                                cateSM.setNeedRefreshCheckout(true);
                                cateApp.go2MainPane();
                                CateDialogHelper.showToastDialog("重新结账成功！", 1);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                CateDialogHelper.showConfirmDialog(
                        "是否进行重新结账?",
                        new ConfirmController.ConfirmListener() {
                            @Override
                            public void onSubmit() {
                                OrderInfoData orderInfoData =
                                        cateTable.getOrderInfoTable().findDataByTradeId(selectedTradeData.getId());

                                if (orderInfoData == null) {
                                    CateDialogHelper.showToastDialog(
                                            "数据异常，请重启收银系统", 1
                                    );
                                    return;
                                }

                                if (memberPointRuleData != null) {
                                    cateApp.getRestaurantWorker()
                                            .calculateMemberPoint(memberPointRuleData, selectedTradeData, null, true);
                                }

                                // For other pay types the trade row is kept but marked
                                // against-checkout, while the order keeps its trade id, has its
                                // paid info cleared and is flagged as a re-checkout.
                                selectedTradeData.setTradeStatus(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
                                orderInfoData.setPaidInfo("");
                                orderInfoData.setIsReCheckout(MixunTableData.TRUE);
                                orderInfoData.setOrderDetailDatas(cateTable.getOrderDetailTable()
                                        .getRealOrderDetailByOrderId(orderInfoData.getId()));

                                // 更新单子和交易数据
                                cateTable.getOrderInfoTable().update(orderInfoData);
                                cateTable.getOrderTradeTable().update(selectedTradeData);

                                cateApp.syncCurrentControl();
                                cateSM.setNeedRefreshCheckout(true);
                                cateApp.go2MainPane();
                                CateDialogHelper.showToastDialog("重新结账成功！", 1);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }


        } else {
            // Trades from any other module only get a toast.
            CateDialogHelper.showToastDialog(
                    rb.getString("tips_can_not_re_checkout"),
                    1
            );
        }
    }

    /**
     * 统计流水订单的详细数据
     *
     * @param orderTradeDatas 需要统计的数据
     */

    public void statisticsTradeOrderDetail(ArrayList<OrderTradeData> orderTradeDatas) {
        // For each trade, loads all orders by trade id and each order's detail rows, then nests
        // them: rows with parent id 0 go directly on the order, and any other row is added under
        // the row of the same order whose id equals its parent id. The loop runs over a copy, but
        // the trade objects are shared, so the passed list's trades are filled in place. Rows
        // whose parent is not in the same order are dropped.
        ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();

        tradeDatas.addAll(orderTradeDatas);
        for (OrderTradeData orderTradeData : tradeDatas) {
            orderTradeData.setOrderInfoDataArrayList(cateTable.getOrderInfoTable()
                    .findDataListByTradeId(orderTradeData.getId()));
            if (orderTradeData.getOrderInfoDataArrayList() != null) {
                for (OrderInfoData currOrderInfoData : orderTradeData.getOrderInfoDataArrayList()) {
                    if (currOrderInfoData != null) {
                        ArrayList<OrderDetailData> orderDetailDataArrayList =
                                cateTable.getOrderDetailTable()
                                        .findDataListByOrderId(currOrderInfoData.getId());
                        for (OrderDetailData data : orderDetailDataArrayList) {
                            if (data.getParentId() == 0) {
                                currOrderInfoData.getOrderDetailDatas().add(data);
                            } else {
                                // The inner scan over the same order's rows is quadratic in the
                                // number of lines, and since a parent may itself be a child, the
                                // tree can have more than two levels.
                                for (OrderDetailData orderDetailData :
                                        orderDetailDataArrayList) {
                                    if (data.getParentId() == orderDetailData.getId()) {
                                        orderDetailData.getOrderDetailDatas().add(data);
                                    }
                                }

                            }
                        }
                    }
                }
            }


        }
    }

    /**
     * Button action that shares the scroll path's isLoading and canLoadMore guards.
     */
    @FXML
    public void onLoadMore() {
        loadMoreTradeData();
    }
}
