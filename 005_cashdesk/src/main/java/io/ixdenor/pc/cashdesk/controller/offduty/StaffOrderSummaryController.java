/*
 * Shows an off-duty summary for one work record, with a per-staff order list on the left and a
 * paged detail list for the selected staff member. initData loads and numbers the staff rows, and
 * selecting a row merges that person's trade and refund records into one detail per order id. The
 * merged details sit in workerSumarryDetailList, and showData, onLast and onNext page through it
 * with curPage and maxPage. onStartRepeat resets the paging and reloads the stored record whenever
 * the pane is shown again.
 */
package io.ixdenor.pc.cashdesk.controller.offduty;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.WorkerOrderSumarry;
import io.ixdenor.pc.cashdesk.model.data.WorkerSumarryDetail;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

/**
 * @desprition：员工下班-->订单详情
 */

public class StaffOrderSummaryController extends MXController {
    public static String PANE_NAME = "offduty/staff_order_summary";
    @FXML
    private ListView<WorkerOrderSumarry> lvWorker;
    @FXML
    private ListView<WorkerSumarryDetail> lvWorkerDetail;
    private ObservableList<WorkerOrderSumarry> workerOrderSumarries;
    private WorkRecordData workRecordData;
    private BackListenner backListenner;
    /**
     * Merged details for the selected staff member; showData copies one page of it into
     * lvWorkerDetail.
     */
    private ArrayList<WorkerSumarryDetail> workerSumarryDetailList;
    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;
    private int curPage = 1;
    /**
     * Ceiling of detail count over pageSize; starts at 1 before any selection, so the paging
     * buttons stay hidden.
     */
    private int maxPage = 1;
    private int pageSize = 15;

    @Override
    protected void onCreate() {
        workerSumarryDetailList = new ArrayList<>();
        lvWorker.setCellFactory(MXListCell.forListView(WorkerOrderSumarry.class, "listcell/worker_sumarry_list_cell"));
        lvWorkerDetail.setCellFactory(MXListCell.forListView(WorkerSumarryDetail.class, "listcell/worker_sumarry_detail_list_cell"));
        // The detail list keeps this one items list, and showData clears and refills it in place.
        lvWorkerDetail.setItems(FXCollections.observableArrayList());
    }

    @Override
    protected void onStartRepeat() {
        lvWorkerDetail.getItems().clear();
        workerSumarryDetailList.clear();
        curPage = 1;
        maxPage = 1;
        // With maxPage reset to 1 this hides both paging buttons until a staff row is selected
        // again.
        initPageAction();
        if (workRecordData != null) {
            initData(workRecordData);
        }
    }

    /**
     * A null record is ignored and the last record is kept. The staff rows are numbered from 1 in
     * the order they are returned. The method returns this so the call can be chained after
     * loading the pane.
     */
    public StaffOrderSummaryController initData(WorkRecordData workRecordData) {
        if (workRecordData != null) {
            this.workRecordData = workRecordData;
            workerOrderSumarries = CateAppManager.getInstance().getRestaurantWorker().sumarryWorker(this.workRecordData);
            int i = 1;
            for (WorkerOrderSumarry workerOrderSumarry : workerOrderSumarries) {
                workerOrderSumarry.setIndex(i);
                i++;
            }
            lvWorker.setItems(workerOrderSumarries);
        }
        return this;
    }

    @Override
    protected void onControl() {
        lvWorker.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<WorkerOrderSumarry>() {
            @Override
            public void changed(ObservableValue<? extends WorkerOrderSumarry> observable, WorkerOrderSumarry oldValue, WorkerOrderSumarry newValue) {
                if (newValue != null) {
                    ArrayList<OrderTradeData> tradeList = CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerOrder(newValue.getUserId(), workRecordData);
                    HashMap<String, OrderRefundData> refundMap = CateAppManager.getInstance().getRestaurantWorker().sumarryWorkerRefundOrder(newValue.getUserId(), workRecordData);

                    HashMap<String, WorkerSumarryDetail> detailMap = new HashMap<>();

                    // Each trade creates a detail keyed by order id; a later trade with the same
                    // id replaces the earlier one.
                    for (OrderTradeData data : tradeList) {
                        String orderNum = data.getOrderId();
                        WorkerSumarryDetail detail = new WorkerSumarryDetail();
                        detail.setOrderAmount(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getIncomeAmount())));
                        detail.setProductCount(String.valueOf(data.getProductCount()));
                        detailMap.put(orderNum, detail);
                        detail.setOrderNum(orderNum);
                    }
                    // A refund fills the cancel fields of the matching trade detail; a refund with
                    // no matching trade becomes a detail of its own with only cancel fields set.
                    for (OrderRefundData data : refundMap.values()) {
                        String orderNum = data.getOrderId();
                        if (detailMap.containsKey(orderNum)) {
                            WorkerSumarryDetail wDetail = detailMap.get(orderNum);
                            wDetail.setCancelAmount(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getProductRefundFee())));
                            wDetail.setCancelCount(String.valueOf(data.getRealCancelCount()));
                        } else {
                            WorkerSumarryDetail detail = new WorkerSumarryDetail();
                            detail.setCancelAmount(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getProductRefundFee())));
                            detail.setCancelCount(String.valueOf(data.getRealCancelCount()));
                            detail.setOrderNum(orderNum);
                            detailMap.put(orderNum, detail);
                        }
                    }
                    workerSumarryDetailList.clear();
                    // HashMap values come back in no set order, so the detail rows are not sorted
                    // by order id.
                    workerSumarryDetailList.addAll(detailMap.values());
                    // Integer division plus one for any remainder gives the page count: 31 details
                    // with pageSize 15 gives 2 plus 1, so 3 pages. With no details, maxPage is 0
                    // and the buttons are hidden.
                    maxPage = workerSumarryDetailList.size() / pageSize;
                    if (workerSumarryDetailList.size() % pageSize > 0) {
                        maxPage++;
                    }
                    curPage = 1;
                    showData(curPage);
                }
            }
        });
    }

    /**
     * Shows the 1-based page curPage. For page 3 of 31 details, start is 30 and the end of 45 is
     * clamped to 31, which leaves one row.
     */
    protected void showData(int curPage) {
        int startIndex = (curPage - 1) * pageSize;
        int endIndex = curPage * pageSize;
        if (endIndex > workerSumarryDetailList.size()) {
            endIndex = workerSumarryDetailList.size();
        }
        lvWorkerDetail.getItems().clear();
        lvWorkerDetail.getItems().addAll(workerSumarryDetailList.subList(startIndex, endIndex));
        initPageAction();
    }

    @FXML
    public void onBack() {
        // setBackListenner must be called before this button can be used.
        backListenner.onBack();
    }

    @FXML
    public void onPrint() {
        // Reprints by the stored record's id, so initData must have been given a record first.
        CateAppManager.getInstance().getCatePrinterManager().printMSClientOffDutyAgain(workRecordData.getId());
    }

    public void setBackListenner(BackListenner backListenner) {
        this.backListenner = backListenner;
    }

    public interface BackListenner {
        void onBack();
    }

    @FXML
    public void onLast() {
        if (curPage <= 1) return;
        curPage--;
        showData(curPage);
    }

    @FXML
    public void onNext() {
        // Stops at the last page; onLast stops at page 1.
        if (curPage == maxPage) return;
        curPage++;
        showData(curPage);
    }

    private void initPageAction() {
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnNext.setVisible(true);
            // Clearing the style classes and adding exactly one keeps only the enabled or disabled
            // look. The buttons stay clickable, and onLast and onNext enforce the page bounds.
            btnLast.getStyleClass().clear();
            btnNext.getStyleClass().clear();

            if (curPage > 1) {
                btnLast.getStyleClass().add("btn-last");
            } else {
                btnLast.getStyleClass().add("btn-last-disable");
            }
            if (curPage < maxPage) {
                btnNext.getStyleClass().add("btn-next");
            } else {
                btnNext.getStyleClass().add("btn-next-disable");
            }
        } else {
            btnLast.setVisible(false);
            btnNext.setVisible(false);
        }
    }
}
