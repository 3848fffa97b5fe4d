/*
 * Builds a cash desk screen that reports one day's business, computed through the restaurant
 * worker from the day's 00:00:00 to 23:59:59 range. The screen shows four headline totals, a grid
 * of eight figures for each of eat-in, takeout, self-take and their total, a paged list of
 * per-worker records, and a grid of recharge and credit amounts per payment type. onCreate
 * prepares the list and the currency format, and onStartRepeat resets to today and calls initData.
 * The date picker's action handler also calls initData. initData stores curWorkRecordData for
 * showProdutSale, and fills workerBusinessDataList, which showWorkerBusiness, onLast and onNext
 * page through using curPage, maxPage and pageSize.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

public class MoreBusinessRecordController extends MXController {

    /**
     * The back listeners in showProdutSale and showPrintBusiness pass this name to
     * initRootPaneByFxmlName to return to this pane.
     */
    public static String PANE_NAME = "main/child/more_business_record";

    @FXML
    private DatePicker dpDay;

    @FXML
    private GridPane gdOtherSumarry;

    @FXML
    private ListView<WorkRecordData> lvWorkerSumarry;

    //用于切换到查看详细时，详情的赋值
    private WorkRecordData curWorkRecordData;

    /**
     * Holds every worker record for the selected day. The list view shows only a pageSize slice of
     * it, and initData clears and refills it on each reload.
     */
    private ArrayList<WorkRecordData> workerBusinessDataList;

    /**
     * Loaded from the default resource bundle and used as a String.format pattern with one
     * argument, which is the amount already formatted by bigDecimal2String_2.
     */
    private String formatRMB;

    //第一层级，营业状况
    @FXML
    private Label labelAllIncome;
    @FXML
    private Label labelOrderIncome;
    @FXML
    private Label labelTopUpIncome;
    @FXML
    private Label labelHangRepayment;

    //第二层级，堂食、外带、自取及合计数据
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

    //分页参数

    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;
    /**
     * One-based page number. maxPage is recomputed by showWorkerBusiness each time a page is
     * shown.
     */
    private int curPage = 1;
    private int maxPage = 1;
    private int pageSize = 15;//默认以15个为一页

    @Override
    protected void onCreate() {
        super.onCreate();

        // Must be set before initData runs, because every label and every dynamic grid row is
        // formatted with it.
        formatRMB = MXUtilsResources.getDefaultResourceBundle().getString("label_unit_rmb");
        workerBusinessDataList = new ArrayList<>();
        // Each row of the worker list is rendered from the given cell layout bound to a
        // WorkRecordData item.
        lvWorkerSumarry.setCellFactory(MXListCell.forListView(WorkRecordData.class, "listcell/more_workr_business_list_cell"));
        lvWorkerSumarry.setItems(FXCollections.<WorkRecordData>observableArrayList());
    }

    @Override
    protected void onStartRepeat() {
        // Runs each time the pane is shown again. It drops the previous summary, returns to page 1
        // and rebuilds everything for today's date.
        curWorkRecordData = null;
        curPage = 1;

        dpDay.setValue(LocalDate.now());
        initData();
    }

    private void initData() {
        // The picker value must be non-null here; onStartRepeat sets it and the action handler
        // checks it. LocalDate.toString gives the ISO yyyy-MM-dd text, to which the start and end
        // of day are appended.
        String startTime = String.format("%s 00:00:00", dpDay.getValue().toString());
        String endTime = String.format("%s 23:59:59", dpDay.getValue().toString());
        //一层模块
        WorkRecordData allBusinessSumarryData = CateAppManager.getInstance().getRestaurantWorker().caculateBusiness(startTime, endTime);
        // The record is kept with the same start and end timestamps used for the query, so
        // showProdutSale can pass the exact range to the summary screen.
        curWorkRecordData = allBusinessSumarryData;
        curWorkRecordData.setStartTime(MXUtilsDateTime.string2TimeStamp(startTime));
        curWorkRecordData.setEndTime(MXUtilsDateTime.string2TimeStamp(endTime));

        WorkRecordDetailData curWorkRecordDetailData = allBusinessSumarryData.getSubbranchWorkRecordDetailData();
        // Sums every extra payment type listed on the branch-wide detail record. An empty list
        // leaves it at zero.
        BigDecimal otherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : curWorkRecordDetailData.getPayTypeAmounts()) {
            otherAmount = otherAmount.add(payTypeAmount.getAmount());
        }
        // Order income is cash + union + WeChat Pay + Alipay + the extra types. For example 100 +
        // 20 + 30 + 0 + 5 gives 155, and that value is written back onto the summary record.
        BigDecimal orderIncomeAmount = ((curWorkRecordDetailData.getCashAmount().add(curWorkRecordDetailData.getUnionAmount())).add(curWorkRecordDetailData.getWxPayAmount()))
                .add(curWorkRecordDetailData.getAlipayAmount()).add(otherAmount);
        allBusinessSumarryData.setOrderIncomeAmount(orderIncomeAmount);

        // The headline total adds recharge income and credit repayments to order income. For
        // example 155 + 50 + 10 gives 215, shown as two-decimal text.
        String allTotal = MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount.add(allBusinessSumarryData.getRechargeIncome()).add(allBusinessSumarryData.getCreditBack()));
        labelAllIncome.setText(String.format(formatRMB, allTotal));
        labelOrderIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
        labelTopUpIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(allBusinessSumarryData.getRechargeIncome())));
        labelHangRepayment.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(allBusinessSumarryData.getCreditBack())));

        //二层模块
        //堂食
        curWorkRecordDetailData = allBusinessSumarryData.getEatInWorkRecordDetailData();
        // The same eight figures (income, order amount, coupon, cancel, zero, free, credit,
        // member) are filled in below for eat-in, takeout, self-take and total, each taken from
        // its own detail record.
        lbEatIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
        lbEatOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
        lbEatCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
        lbEatCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
        lbEatGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
        lbEatFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
        lbEatCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
        lbEatWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));
        //外带
        curWorkRecordDetailData = allBusinessSumarryData.getTakeOutWorkRecordDetailData();
        lbTakeoutIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
        lbTakeoutOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
        lbTakeoutCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
        lbTakeoutCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
        lbTakeoutGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
        lbTakeoutFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
        lbTakeoutCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
        lbTakeoutWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));
        //自取
        curWorkRecordDetailData = allBusinessSumarryData.getSelfTakeWorkRecordDetailData();
        lbTakeselfIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
        lbTakeselfOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
        lbTakeselfCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
        lbTakeselfCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
        lbTakeselfGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
        lbTakeselfFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
        lbTakeselfCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
        lbTakeselfWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));
        //合计
        curWorkRecordDetailData = allBusinessSumarryData.getSubbranchWorkRecordDetailData();
        lbTotalIncome.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getIncomeAmount4Show())));
        lbTotalOrderAmount.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getOrderAmount4Show())));
        lbTotalCoupon.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCouponAmount())));
        lbTotalCancel.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCancelAmount())));
        lbTotalGAL.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getZeroAmount())));
        lbTotalFree.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getFreeAmount())));
        lbTotalCredit.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getCreditAmount())));
        lbTotalWallet.setText(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetailData.getMemberAmount())));

        //三层员工模块
        curPage = 1;
        workerBusinessDataList.clear();
        workerBusinessDataList.addAll(CateAppManager.getInstance().getRestaurantWorker().caculateWokerBusiness(startTime, endTime));

        showWorkerBusiness(workerBusinessDataList, curPage);

        //其他支付记录模块
        gdOtherSumarry.getChildren().remove(3, gdOtherSumarry.getChildren().size());
        // Row 0 is left to the kept children. Each payment type that gets shown takes two rows, so
        // the visible types occupy rows 1–2, 3–4 and so on.
        int rowIndex = 1;
        rowIndex = add2ShowOtherSumarry("现金", allBusinessSumarryData.getRechargeCashAmount(), allBusinessSumarryData.getCreditCashAmount(), rowIndex);
        rowIndex = add2ShowOtherSumarry("银联", allBusinessSumarryData.getRechargeUnionAmount(), allBusinessSumarryData.getCreditUnionAmount(), rowIndex);
        rowIndex = add2ShowOtherSumarry("微信支付", allBusinessSumarryData.getRechargeWxpayAmount(), allBusinessSumarryData.getCreditWxpayAmount(), rowIndex);
        rowIndex = add2ShowOtherSumarry("支付宝", allBusinessSumarryData.getRechargeAlipayAmount(), allBusinessSumarryData.getCreditAliAmount(), rowIndex);
        // The member wallet has no recharge figure, so zero goes into the first column and only
        // its credit amount can make the row appear.
        rowIndex = add2ShowOtherSumarry("会员钱包", MXUtilsBigDecimal.BIG_DECIMAL_ZERO, allBusinessSumarryData.getCreditOtherAmount(), rowIndex);
        // Extra recharge payment types get their display name from the pay model table by type.
        // Their second column is zero, and null entries are skipped.
        if (allBusinessSumarryData.getRechargePayTypeAmounts() != null && allBusinessSumarryData.getRechargePayTypeAmounts().size() > 0) {
            for (PayTypeAmount data : allBusinessSumarryData.getRechargePayTypeAmounts()) {
                if (data != null) {
                    String payName = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getPayName(data.getType());
                    rowIndex = add2ShowOtherSumarry(payName, data.getAmount(), MXUtilsBigDecimal.BIG_DECIMAL_ZERO, rowIndex);
                }
            }
        }
    }

    /**
     * Adds a separator and a title-amount-amount row only if at least one amount is strictly above
     * zero. compareTo returns 1 only for greater, so rows with zero or negative amounts are
     * skipped and rowIndex comes back unchanged. For example, with rowIndex 1 and amounts 0 and
     * 20, the separator spans three columns on row 1, the labels go on row 2, and 3 is returned.
     */
    private int add2ShowOtherSumarry(String title, BigDecimal firstAmount, BigDecimal secondAmount, int rowIndex) {
        if (firstAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 || secondAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            Separator spSeparator = new Separator(Orientation.HORIZONTAL);
            gdOtherSumarry.add(spSeparator, 0, rowIndex, 3, 1);
            Label lbOne = new Label(title);
            Label lbTwo = new Label(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(firstAmount)));
            Label lbThree = new Label(String.format(formatRMB, MXUtilsBigDecimal.bigDecimal2String_2(secondAmount)));
            lbOne.getStyleClass().add("lb-title-big");
            lbTwo.getStyleClass().add("lb-title-mid");
            lbThree.getStyleClass().add("lb-title-mid");
            gdOtherSumarry.add(lbOne, 0, rowIndex + 1);
            gdOtherSumarry.add(lbTwo, 1, rowIndex + 1);
            gdOtherSumarry.add(lbThree, 2, rowIndex + 1);
            rowIndex = rowIndex + 2;
        }
        return rowIndex;
    }

    //分页功能
    private void showWorkerBusiness(ArrayList<WorkRecordData> dataList, int page) {
        // Ceiling division of the list size by pageSize. For 31 records, 31 / 15 = 2 with
        // remainder 1, giving 3 pages. An empty list gives 0.
        maxPage = dataList.size() / pageSize;
        if ((dataList.size() % pageSize) > 0) {
            maxPage++;
        }
        // For page 3 of 31 records, the start is 30 and the end is 45, clipped to 31, so one
        // record is shown. For an empty list, page 1 gives the empty range 0 to 0.
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        if (endIndex > dataList.size()) {
            endIndex = dataList.size();
        }
        // Replaces the visible items with the current slice of the full list. The full list itself
        // is left intact for later page changes.
        lvWorkerSumarry.getItems().clear();
        lvWorkerSumarry.getItems().addAll(dataList.subList(startIndex, endIndex));

        // Button visibility and styling depend on the curPage and maxPage values just computed, so
        // they are refreshed after every page change.
        initRightPageAction();
    }

    @Override
    protected void onControl() {
        super.onControl();

        // Reloads the whole screen whenever the picker fires its action. A null value is ignored
        // because initData reads the date directly.
        dpDay.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (dpDay.getValue() != null) {
                    initData();
                }
            }
        });
    }

    @FXML
    public void onLast() {
        // Page 1 is the lower bound, so a request for the previous page from there does nothing.
        if (curPage <= 1) {
            return;
        } else {
            curPage--;
        }
        showWorkerBusiness(workerBusinessDataList, curPage);
    }

    @FXML
    public void onNext() {
        // Stops at the last page. With an empty list, maxPage is 0, so 1 >= 0 and nothing happens.
        if (curPage >= maxPage) {
            return;
        } else {
            curPage++;
        }
        showWorkerBusiness(workerBusinessDataList, curPage);
    }

    private void initRightPageAction() {
        // The paging buttons show only when there are two or more pages. The style classes only
        // change how a button looks; the page bounds are enforced in onLast and onNext.
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnNext.setVisible(true);
            // Clearing removes all style classes on the button, including any set in the layout,
            // before exactly one enabled or disabled class is added.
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

    @FXML
    public void showProdutSale() {
        // Opens the summary pane with the stored day record and the argument 1. Its back action
        // reloads this pane by name, which runs this controller's lifecycle again.
        MainSumarryController controller = CateAppManager.getInstance().initRootPaneByFxmlName(MainSumarryController.PANE_NAME);
        controller.initData(1, curWorkRecordData).setMainBackListenner(new MainSumarryController.MainBackListenner() {
            @Override
            public void onBack() {
                CateAppManager.getInstance().initRootPaneByFxmlName(PANE_NAME);
            }
        });
    }

    @FXML
    public void showPrintBusiness() {
        // Uses today's date, not the picked one. It adds the serialized work record, when there is
        // one, to the three-argument caculateBusiness call before opening the print pane.
        String startTime = String.format("%s 00:00:00", LocalDate.now().toString());
        String endTime = String.format("%s 23:59:59", LocalDate.now().toString());

        ArrayList<WorkRecordData> workRecordDatas = new ArrayList<>();
        if (CateSerializableManager.getInstance().getWorkRecordData() != null) {
            workRecordDatas.add(CateSerializableManager.getInstance().getWorkRecordData());
        }
        WorkRecordData workRecordData = CateAppManager.getInstance().getRestaurantWorker().caculateBusiness(startTime, endTime, workRecordDatas);
        workRecordData.setStartTime(MXUtilsDateTime.string2TimeStamp(startTime));
        workRecordData.setEndTime(MXUtilsDateTime.string2TimeStamp(endTime));

        FinanceBusinesePrintController controller = CateAppManager.getInstance().initRootPaneByFxmlName(FinanceBusinesePrintController.PANE_NAME);
        controller.initData(workRecordData).setFinanceBusinesePrintListenner(new FinanceBusinesePrintController.FinanceBusinesePrintListenner() {
            @Override
            public void onBack() {
                CateAppManager.getInstance().initRootPaneByFxmlName(PANE_NAME);
            }
        });
    }

    @FXML
    public void buttonBack() {
        // Leaves this screen for the main pane.
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onSelectDate() {
        // Opens the date picker's popup. Picking a date there fires the action handler registered
        // in onControl.
        dpDay.show();
    }
}
