/*
 * Drives a cash-desk screen that lists handed-over work shifts in a date range on the left and,
 * for the selected shift, shows staff name, start and end times, income totals, a per-channel
 * breakdown (eat-in, takeout, self-take, overall) and a paged list of its orders on the right.
 * onCreate prepares the two list views, and initAndFresh or initOneData fills the left list. After
 * that, the selection listener registered in onControl moves control into initCurWorkrecord. That
 * method loads detail rows from the database, fills every label and pages the order list. The full
 * result lists, the current record and the 1-based page counters are shared fields that every
 * paging and printing handler reads.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.MoreCancelListController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class MoreShiftRecordController extends MXController {
    public static String PANE_NAME = "main/child/more_shift_record";
    /**
     * Fetched from the app manager in onCreate, so every database lookup here depends on onCreate
     * having run first.
     */
    private CateDatabaseManager db;

    @FXML
    private DatePicker dpStart;
    @FXML
    private DatePicker dpEnd;
    @FXML
    private CheckBox chbAll;
    @FXML
    private Label lbWokerName;
    @FXML
    private Label lbWorkerStartTime;
    @FXML
    private Label lbWorkerEndTime;
    @FXML
    private Label lbTotalCount;

    @FXML
    private ListView<WorkRecordData> lvWorkRecord;
    @FXML
    private ListView<OrderTradeData> lvOrderList;
    /**
     * Holds the full, unpaged shift list; lvWorkRecord only ever holds one page slice of it. The
     * check-all box and printing walk this whole list, including rows on pages not currently
     * shown.
     */
    private ArrayList<WorkRecordData> workRecordDataList;
    /**
     * The shift whose details are on screen. initData matches it against fresh query results by
     * id, while initSelectStatus matches it by object identity against the visible page.
     */
    private WorkRecordData curWorkRecordData;
    /**
     * All orders of the current shift; lvOrderList shows one orderPageSize slice of it.
     */
    private ArrayList<OrderTradeData> workerOrderDataList;
    /**
     * A format pattern from the resource bundle, applied with one string argument: either a
     * formatted amount or the dash placeholder.
     */
    private String formatRMB;

    @FXML
    private Label labelAllIncome;//合计收入
    @FXML
    private Label labelOrderIncome;//订单收入
    @FXML
    private Label labelTopUpIncome;//充值收入
    @FXML
    private Label labelHangRepayment;//挂账还款

    @FXML
    private Label lbEatIncome;
    @FXML
    private Label lbTakeoutIncome;
    @FXML
    private Label lbTakeselfIncome;
    @FXML
    private Label lbTotalIncome;

    @FXML
    private Label lbEatCoupon;
    @FXML
    private Label lbTakeoutCoupon;
    @FXML
    private Label lbTakeselfCoupon;
    @FXML
    private Label lbTotalCoupon;

    @FXML
    private Label lbEatOrderAmount;
    @FXML
    private Label lbTakeoutOrderAmount;
    @FXML
    private Label lbTakeselfOrderAmount;
    @FXML
    private Label lbTotalOrderAmount;

    @FXML
    private Label lbEatCancel;
    @FXML
    private Label lbTakeoutCancel;
    @FXML
    private Label lbTakeselfCancel;
    @FXML
    private Label lbTotalCancel;

    @FXML
    private Label lbEatGAL;
    @FXML
    private Label lbTakeoutGAL;
    @FXML
    private Label lbTakeselfGAL;
    @FXML
    private Label lbTotalGAL;

    @FXML
    private Label lbEatFree;
    @FXML
    private Label lbTakeoutFree;
    @FXML
    private Label lbTakeselfFree;
    @FXML
    private Label lbTotalFree;

    @FXML
    private Label lbEatCredit;
    @FXML
    private Label lbTakeoutCredit;
    @FXML
    private Label lbTakeselfCredit;
    @FXML
    private Label lbTotalCredit;

    @FXML
    private Label lbEatWallet;
    @FXML
    private Label lbTakeoutWallet;
    @FXML
    private Label lbTakeselfWallet;
    @FXML
    private Label lbTotalWallet;


    @FXML
    private Button btnLeftLast;
    @FXML
    private Button btnLeftNext;
    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;

    /**
     * Page numbers start at 1. The max values are recomputed on every show call, and are 0 when a
     * list is empty.
     */
    private int curLeftPage = 1;
    private int maxLeftPage = 1;
    private int leftPageSize = 6;
    private int curOrderPage = 1;
    private int maxOrderPage = 1;
    private int orderPageSize = 15;

    @Override
    protected void onCreate() {
        super.onCreate();
        formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");
        workRecordDataList = new ArrayList<>();
        workerOrderDataList = new ArrayList<>();
        db = CateAppManager.getInstance().getCateTableManager();

        // Each list gets its own cell layout and a fresh observable list, so the show methods can
        // clear and refill the items in place.
        lvWorkRecord.setCellFactory(MXListCell.forListView(WorkRecordData.class, "listcell/more_workrecord_list_cell"));
        lvWorkRecord.setItems(FXCollections.observableArrayList());
        lvOrderList.setCellFactory(MXListCell.forListView(OrderTradeData.class, "listcell/more_worker_order_list_cell"));
        lvOrderList.setItems(FXCollections.observableArrayList());
    }

    /**
     * Shows exactly one given shift without querying the database and resets both date pickers to
     * today. Because curWorkRecordData is the same object that is put into the list,
     * initSelectStatus finds it by identity and selects it, and the selection listener then loads
     * its details.
     */
    public void initOneData(WorkRecordData data) {
        curWorkRecordData = data;
        curOrderPage = 1;
        curLeftPage = 1;

        dpStart.setValue(LocalDate.now());
        dpEnd.setValue(LocalDate.now());
        // Unchecking before the list is cleared fires the check-box listener, which clears the
        // checked flag on the previous records.
        chbAll.setSelected(false);
        workRecordDataList.clear();
        workRecordDataList.add(data);
        showWorkRecordDatas(workRecordDataList, curLeftPage);
    }

    /**
     * Resets both pages and both pickers to today, then queries the range. curWorkRecordData is
     * kept, so initData can reselect the same shift if today's results still contain it.
     */
    public void initAndFresh() {
        curOrderPage = 1;
        curLeftPage = 1;
        dpStart.setValue(LocalDate.now());
        dpEnd.setValue(LocalDate.now());
        chbAll.setSelected(false);
        initData();
    }

    /**
     * Does nothing until both dates are set. It builds inclusive whole-day bounds from the ISO
     * text of each LocalDate, so start date D1 and end date D2 become "D1 00:00:00" and "D2
     * 23:59:59". Only records the table finds for that period are loaded.
     */
    private void initData() {
        if (dpStart.getValue() == null || dpEnd.getValue() == null)
            return;
        chbAll.setSelected(false);
        String startTime = String.format("%s 00:00:00", dpStart.getValue().toString());
        String endTime = String.format("%s 23:59:59", dpEnd.getValue().toString());
        workRecordDataList.clear();
        workRecordDataList.addAll(db.getWorkRecordTable().findHasHandoverDataperiod(startTime, endTime));
        // Swaps in the freshly loaded object that has the same id. This is needed because
        // initSelectStatus compares by identity, and the stale object would never match. If the id
        // is gone, the field becomes null so the first row gets selected instead.
        if (curWorkRecordData != null) {
            boolean isFind = false;
            for (WorkRecordData workRecordData : workRecordDataList) {
                if (curWorkRecordData.getId() == workRecordData.getId()) {
                    isFind = true;
                    curWorkRecordData = workRecordData;
                    break;
                }
            }
            if (!isFind)
                curWorkRecordData = null;
        }
        // A new result set always starts on the first left page, whatever page was showing before.
        curLeftPage = 1;
        showWorkRecordDatas(workRecordDataList, curLeftPage);
        // Refreshes the detail pane directly. When the range returns no shifts, nothing gets
        // selected, and this call with null is what fills every label with dashes and empties the
        // order list.
        initCurWorkrecord(curWorkRecordData);
    }

    /**
     * Page count is the ceiling of size over orderPageSize. For example, 31 orders give 31/15 = 2
     * with remainder 1, so 3 pages, and page 3 takes subList(30, 31). An empty list gives 0 pages,
     * and page 1 clamps to subList(0, 0).
     */
    private void showWorkerOrderDatas(ArrayList<OrderTradeData> dataList, int page) {
        maxOrderPage = dataList.size() / orderPageSize;
        if (dataList.size() % orderPageSize > 0) {
            maxOrderPage++;
        }
        int startIndex = (page - 1) * orderPageSize;
        int endIndex = page * orderPageSize;
        if (endIndex > dataList.size()) {
            endIndex = dataList.size();
        }
        lvOrderList.getItems().clear();
        lvOrderList.getItems().addAll(dataList.subList(startIndex, endIndex));
        initRightPageAction();
    }

    /**
     * Same ceiling paging with six rows per page. For example, 13 shifts give 3 pages, and page 3
     * shows subList(12, 13). Button styling and selection are redone after every refill.
     */
    private void showWorkRecordDatas(ArrayList<WorkRecordData> dataList, int page) {
        maxLeftPage = dataList.size() / leftPageSize;
        if (dataList.size() % leftPageSize > 0) {
            maxLeftPage++;
        }
        int startIndex = (page - 1) * leftPageSize;
        int endIndex = page * leftPageSize;
        if (endIndex > dataList.size()) {
            endIndex = dataList.size();
        }
        lvWorkRecord.getItems().clear();
        lvWorkRecord.getItems().addAll(dataList.subList(startIndex, endIndex));
        initLeftPageAction();
        initSelectStatus();
    }

    /**
     * Reselects the current shift only if that exact object is on the visible page; if it sits on
     * another page, nothing is selected. With no current shift, the first row is selected. That
     * selection fires the listener, which sets curWorkRecordData and loads the details.
     */
    private void initSelectStatus() {
        if (lvWorkRecord.getItems().size() > 0) {
            if (curWorkRecordData != null) {
                for (WorkRecordData workRecordData : lvWorkRecord.getItems()) {
                    if (workRecordData == curWorkRecordData) {
                        lvWorkRecord.getSelectionModel().select(lvWorkRecord.getItems().indexOf(workRecordData));
                        break;
                    }
                }
            } else {
                lvWorkRecord.getSelectionModel().select(0);
            }
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        // Choosing a new start date drops the current shift, so the query for the new range falls
        // back to selecting its first row.
        dpStart.setOnAction((event) -> {
            if (dpStart.getValue() != null) {
                curWorkRecordData = null;
                initData();
            }
        });
        // The end picker behaves like the start picker: it drops the current shift and requeries.
        dpEnd.setOnAction((event) -> {
            if (dpEnd.getValue() != null) {
                curWorkRecordData = null;
                initData();
            }
        });

        // Applies the box state to every shift in the full list, not just the visible page.
        // refresh makes the visible cells redraw the changed flag.
        chbAll.selectedProperty().addListener(((observable, oldValue, newValue) -> {
            for (WorkRecordData workRecordData : workRecordDataList) {
                workRecordData.setSelected(newValue);
            }
            lvWorkRecord.refresh();
        }));

        // Null values, which come for example from clearing the items during paging, are ignored,
        // so the current shift survives a page change. A real selection moves the focused flag
        // from the old shift to the new one, redraws the cells, and reloads the details starting
        // from order page 1.
        lvWorkRecord.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                if (curWorkRecordData != null)
                    curWorkRecordData.setFocused(false);
                newValue.setFocused(true);
                lvWorkRecord.refresh();
                curWorkRecordData = newValue;
                curOrderPage = 1;
                initCurWorkrecord(newValue);
            }
        });

    }

    /**
     * Loads four detail rows for the shift id and stores them on the record: the "%" key gives the
     * aggregate row used by the total column and the overall summary, and eatIn, takeOut and
     * selfTake give one row per channel. Each later block then reads the same eight fields from
     * one of these rows.
     */
    protected void initCurWorkrecord(WorkRecordData workRecordData) {
        if (workRecordData != null) {
            lbWokerName.setText(String.format("员工：%s", workRecordData.getUsername()));
            lbWorkerStartTime.setText(String.format("上班：%s", MXUtilsDateTime.date2String(workRecordData.getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
            lbWorkerEndTime.setText(String.format("下班：%s", MXUtilsDateTime.date2String(workRecordData.getEndTime().getTime(), "yyyy-MM-dd HH:mm:ss")));

            workRecordData.setSubbranchWorkRecordDetailData(db.getWorkRecordDetailTable().findData("%", workRecordData.getId()));
            workRecordData.setEatInWorkRecordDetailData(db.getWorkRecordDetailTable().findData("eatIn", workRecordData.getId()));
            workRecordData.setTakeOutWorkRecordDetailData(db.getWorkRecordDetailTable().findData("takeOut", workRecordData.getId()));
            workRecordData.setSelfTakeWorkRecordDetailData(db.getWorkRecordDetailTable().findData("selfTake", workRecordData.getId()));

            WorkRecordDetailData curWorkRecordDetailData = workRecordData.getSubbranchWorkRecordDetailData();
            BigDecimal otherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (curWorkRecordDetailData.getPayTypeAmounts() != null) {
                for (PayTypeAmount payTypeAmount : curWorkRecordDetailData.getPayTypeAmounts()) {
                    otherAmount = otherAmount.add(payTypeAmount.getAmount());
                }
            }
            // The overall income is order income plus recharge income plus credit repayment. For
            // example, 100 + 50 + 20 gives 170, which is then passed through formatRMB.
            String allTotal = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderIncomeAmount().add(workRecordData.getRechargeIncome()).add(workRecordData.getCreditBack()));
            labelAllIncome.setText(String.format(formatRMB, allTotal));//合计收入
            labelOrderIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getOrderIncomeAmount())));//订单收入
            labelTopUpIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeIncome())));//充值收入
            labelHangRepayment.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditBack())));//挂账还款

            // Repointing the single local variable at each channel's row keeps the three channel
            // blocks and the total block field-for-field identical; only the target labels differ.
            curWorkRecordDetailData = workRecordData.getEatInWorkRecordDetailData();
            lbEatIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
            lbEatOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
            lbEatCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
            lbEatCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
            lbEatGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
            lbEatFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
            lbEatCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
            lbEatWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

            curWorkRecordDetailData = workRecordData.getTakeOutWorkRecordDetailData();
            lbTakeoutIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
            lbTakeoutOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
            lbTakeoutCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
            lbTakeoutCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
            lbTakeoutGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
            lbTakeoutFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
            lbTakeoutCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
            lbTakeoutWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

            curWorkRecordDetailData = workRecordData.getSelfTakeWorkRecordDetailData();
            lbTakeselfIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
            lbTakeselfOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
            lbTakeselfCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
            lbTakeselfCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
            lbTakeselfGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
            lbTakeselfFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
            lbTakeselfCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
            lbTakeselfWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

            // The total column reads the aggregate "%" row rather than adding up the three channel
            // rows shown above.
            curWorkRecordDetailData = workRecordData.getSubbranchWorkRecordDetailData();
            lbTotalIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
            lbTotalOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
            lbTotalCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
            lbTotalCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
            lbTotalGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));

            lbTotalFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
            lbTotalCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
            lbTotalWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

            // Orders come from the worker manager by shift id. The count label shows the full
            // number of orders, not the size of the current page, and the order list always
            // restarts at page 1 for a newly shown shift.
            workerOrderDataList.clear();
            workerOrderDataList.addAll(CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerOrder(workRecordData.getId()));
            lbTotalCount.setText(String.format(" 共%s条订单", workerOrderDataList.size()));
            curOrderPage = 1;
            showWorkerOrderDatas(workerOrderDataList, curOrderPage);
        } else {
            lbWokerName.setText(String.format("员工：%s", "——"));
            lbWorkerStartTime.setText(String.format("上班：%s", "——"));
            lbWorkerEndTime.setText(String.format("下班：%s", "——"));

            labelAllIncome.setText(String.format(formatRMB, "——"));//合计收入
            labelOrderIncome.setText(String.format(formatRMB, "——"));//订单收入
            labelTopUpIncome.setText(String.format(formatRMB, "——"));//充值收入
            labelHangRepayment.setText(String.format(formatRMB, "——"));//挂账还款

            lbEatIncome.setText(String.format(formatRMB, "——"));
            lbEatOrderAmount.setText(String.format(formatRMB, "——"));
            lbEatCoupon.setText(String.format(formatRMB, "——"));
            lbEatCancel.setText(String.format(formatRMB, "——"));
            lbEatGAL.setText(String.format(formatRMB, "——"));
            lbEatFree.setText(String.format(formatRMB, "——"));
            lbEatCredit.setText(String.format(formatRMB, "——"));
            lbEatWallet.setText(String.format(formatRMB, "——"));

            lbTakeoutIncome.setText(String.format(formatRMB, "——"));
            lbTakeoutOrderAmount.setText(String.format(formatRMB, "——"));
            lbTakeoutCoupon.setText(String.format(formatRMB, "——"));
            lbTakeoutCancel.setText(String.format(formatRMB, "——"));
            lbTakeoutGAL.setText(String.format(formatRMB, "——"));
            lbTakeoutFree.setText(String.format(formatRMB, "——"));
            lbTakeoutCredit.setText(String.format(formatRMB, "——"));
            lbTakeoutWallet.setText(String.format(formatRMB, "——"));

            lbTakeselfIncome.setText(String.format(formatRMB, "——"));
            lbTakeselfOrderAmount.setText(String.format(formatRMB, "——"));
            lbTakeselfCoupon.setText(String.format(formatRMB, "——"));
            lbTakeselfCancel.setText(String.format(formatRMB, "——"));
            lbTakeselfGAL.setText(String.format(formatRMB, "——"));
            lbTakeselfFree.setText(String.format(formatRMB, "——"));
            lbTakeselfCredit.setText(String.format(formatRMB, "——"));
            lbTakeselfWallet.setText(String.format(formatRMB, "——"));

            lbTotalIncome.setText(String.format(formatRMB, "——"));
            lbTotalOrderAmount.setText(String.format(formatRMB, "——"));
            lbTotalCoupon.setText(String.format(formatRMB, "——"));
            lbTotalCancel.setText(String.format(formatRMB, "——"));
            lbTotalGAL.setText(String.format(formatRMB, "——"));
            lbTotalFree.setText(String.format(formatRMB, "——"));
            lbTotalCredit.setText(String.format(formatRMB, "——"));
            lbTotalWallet.setText(String.format(formatRMB, "——"));

            workerOrderDataList.clear();
            showWorkerOrderDatas(workerOrderDataList, curOrderPage);
        }
    }

    /**
     * Moves the left list back one page and stops at page 1. The current shift is not changed by
     * paging.
     */
    @FXML
    public void onUserLast() {
        if (curLeftPage <= 1) {
            return;
        }
        curLeftPage--;
        showWorkRecordDatas(workRecordDataList, curLeftPage);
    }

    /**
     * Moves the left list forward one page, stopping at maxLeftPage, which was last set by
     * showWorkRecordDatas.
     */
    @FXML
    public void onUserNext() {
        if (curLeftPage >= maxLeftPage) {
            return;
        }
        curLeftPage++;
        showWorkRecordDatas(workRecordDataList, curLeftPage);
    }

    /**
     * With one page or none, including an empty list where the max is 0, both buttons are hidden.
     * Otherwise the style classes are cleared and one enabled or disabled class is added to each
     * button. That look is styling only; the click handlers check the page bounds themselves.
     */
    private void initLeftPageAction() {
        if (maxLeftPage > 1) {
            btnLeftLast.setVisible(true);
            btnLeftNext.setVisible(true);

            btnLeftLast.getStyleClass().clear();
            btnLeftNext.getStyleClass().clear();
            if (curLeftPage > 1) {
                btnLeftLast.getStyleClass().add("btn-last");
            } else {
                btnLeftLast.getStyleClass().add("btn-last-disable");
            }
            if (curLeftPage < maxLeftPage) {
                btnLeftNext.getStyleClass().add("btn-next");
            } else {
                btnLeftNext.getStyleClass().add("btn-next-disable");
            }
        } else {
            btnLeftLast.setVisible(false);
            btnLeftNext.setVisible(false);
        }

    }

    /**
     * Moves the order list back one page, stopping at page 1.
     */
    @FXML
    public void onLast() {
        if (curOrderPage <= 1) {
            return;
        }
        curOrderPage--;
        showWorkerOrderDatas(workerOrderDataList, curOrderPage);
    }

    /**
     * Moves the order list forward one page, stopping at maxOrderPage.
     */
    @FXML
    public void onNext() {
        if (curOrderPage >= maxOrderPage) {
            return;
        }
        curOrderPage++;
        showWorkerOrderDatas(workerOrderDataList, curOrderPage);
    }

    /**
     * Same show, hide and style rules as the left buttons, but driven by the order page counters.
     */
    private void initRightPageAction() {
        if (maxOrderPage > 1) {
            btnLast.setVisible(true);
            btnNext.setVisible(true);

            btnLast.getStyleClass().clear();
            btnNext.getStyleClass().clear();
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
        } else {
            btnLast.setVisible(false);
            btnNext.setVisible(false);
        }
    }

    /**
     * Needs a shown shift. It opens the dialog and passes that shift to the dialog's initData.
     */
    @FXML
    public void showReturnList() {
        if (curWorkRecordData == null) {
            CateDialogHelper.showToastDialog("请选择员工交班记录", 2);
            return;
        }
        CateDialogHelper.showDialog(MoreCancelListController.class).initData(curWorkRecordData);
    }

    /**
     * The early message only covers an empty shift list. If shifts exist but none is checked, the
     * loop prints nothing and shows no message.
     */
    @FXML
    public void onPrint() {
        if (workRecordDataList.size() == 0) {
            CateDialogHelper.showToastDialog("请勾选要打印的班次", 1);
            return;
        }
        // Prints every checked shift across all pages. The multi-shift setting is read for each
        // record and picks a shift-record reprint or a daily-statement reprint; either way the id
        // goes as text with an empty second argument.
        for (WorkRecordData workRecordData : workRecordDataList) {
            if (workRecordData.isSelected()) {
                boolean isMultiShif = CateSerializableManager.getInstance().isMultiShif();
                if (isMultiShif) {
                    CateAppManager.getInstance().getCatePrinterManager().printShiftRecordAgain(String.valueOf(workRecordData.getId()), "");
                } else {
                    CateAppManager.getInstance().getCatePrinterManager().printDailyStatementAgain(String.valueOf(workRecordData.getId()), "");
                }
            }
        }
    }

    /**
     * Leaves this screen through the app manager's main-pane navigation.
     */
    @FXML
    public void buttonBack() {
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * Only opens the picker popup. Choosing a date there then fires the dpStart action handler set
     * in onControl.
     */
    @FXML
    public void onSelectDateStart() {
        dpStart.show();
    }

    /**
     * Opens the end picker popup; a chosen date runs the dpEnd handler, which requeries the range.
     */
    @FXML
    public void onSelectDateEnd() {
        dpEnd.show();
    }


}
