/*
 * Shows and prints a payment-method summary for one work duty period. initPayMethod takes a
 * WorkDutyTimeData, builds a store-wide record by summing every work record's amounts per order
 * channel, puts that record in front of the individual records, and collects printable totals in
 * printDataList. showData draws one page of these records into gdTotal, and initPageAction shows
 * or restyles the previous/next buttons from curPage and maxPage, which onLast and onNext move.
 * onPrint sorts printDataList and sends it to the printer manager, so it only prints after
 * initPayMethod has filled the list from a period that has records.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PaySummaryPrintData;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class PayMethodSumarryController extends MXController {

    public static String PANE_NAME = "main/child/pay_method_sumarry";

    /**
     * Header cells for the nine grid columns 0 to 8; the amount columns drawn in showData follow
     * this same order, with column 8 holding the sum of the extra pay types.
     */
    private String[] titleCollum = {"类别", "现金", "银联", "免单", "挂账", "微信支付", "支付宝", "会员钱包", "其他支付"};
    /**
     * Row labels indexed by the switch in showData: 0 eat-in, 1 take-out, 2 self-take, 3 the
     * subbranch detail, which is drawn with bottom-border styles.
     */
    private String[] titleRow = {"堂食", "外卖", "自取", "合计"};

    /**
     * Lines sent to the printer: seven fixed payment methods plus one merged entry per extra pay
     * type, rebuilt by each initPayMethod call and reordered in place by onPrint.
     */
    private ArrayList<PaySummaryPrintData> printDataList;

    @FXML
    private GridPane gdMain;
    @FXML
    private GridPane gdTotal;
    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;

    /**
     * Source of the pay-model table used to turn an extra pay type into its display name.
     */
    private CateDatabaseManager db;
    private WorkDutyTimeData curWorkDutyTimeData;

    /**
     * Records shown by showData; index 0 is always the store-wide total built in initPayMethod,
     * followed by the period's own records.
     */
    private ArrayList<WorkRecordData> dataList;
    /**
     * Records per page, not grid rows; each record takes six rows (name, header, four channel
     * rows).
     */
    private int pageSize = 3;
    private int curPage = 1;
    private int maxPage = 1;

    @Override
    protected void onCreate() {
        // The lists are created once here and only cleared afterwards, so initPayMethod and
        // showData rely on onCreate having run first.
        printDataList = new ArrayList<>();
        dataList = new ArrayList<>();
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @Override
    public void onStartRepeat() {

    }

    /**
     * Resets paging to page 1 before anything is drawn so that showData and initPageAction see the
     * new period's state rather than the previous one's.
     */
    public void initPayMethod(WorkDutyTimeData workDutyTimeData) {
        curPage = 1;
        maxPage = 1;

        curWorkDutyTimeData = workDutyTimeData;

        // Cleared before the empty check so that, for a period with no records, onPrint finds an
        // empty list and prints nothing.
        printDataList.clear();

        gdTotal.getChildren().clear();
        // Empty period: draws only the store-wide name row, the header row and a spanning no-data
        // row, then leaves maxPage at 1 so initPageAction hides both buttons.
        if (workDutyTimeData.getWorkRecordDatas().size() == 0) {
            Label lbSpace = new Label("全店合计");
            lbSpace.getStyleClass().add("lb_set_space");
            gdTotal.add(lbSpace, 0, 0, 9, 1);

            for (int i = 0; i < titleCollum.length; i++) {
                Label lb = new Label(titleCollum[i]);
                // The column index picks a header style class; columns 0, 3, 4 and 8 fall through
                // to the default style.
                switch (i){
                    case 1:
                        lb.getStyleClass().add("lb_set_title_wx");
                        break;
                    case 2:
                        lb.getStyleClass().add("lb_set_title_union");
                        break;
                    case 5:
                        lb.getStyleClass().add("lb_set_title_wx");
                        break;
                    case 6:
                        lb.getStyleClass().add("lb_set_title_ali");
                        break;
                    case 7:
                        lb.getStyleClass().add("lb_set_title_wallet");
                        break;
                    default:
                        lb.getStyleClass().add("lb_set_title");
                        break;
                }

                gdTotal.add(lb, i, 1);
            }

            Label lbEmpty = new Label("暂无数据");
            lbEmpty.getStyleClass().add("gd-label-set");
            gdTotal.add(lbEmpty, 0, 2, 9, 1);
            initPageAction();
            return;
        }

        // A fresh record used as an accumulator; its username becomes the name row shown above the
        // store-wide block.
        WorkRecordData totalWorkRecordData = new WorkRecordData();
        totalWorkRecordData.setUsername("全店合计");
        // For each record, the eat-in, take-out and self-take details add up amounts only, while
        // the subbranch detail also adds the per-method counts that the printout needs.
        for (WorkRecordData workRecordData : workDutyTimeData.getWorkRecordDatas()) {
            //堂食
            totalWorkRecordData.getEatInWorkRecordDetailData().plusCashAmount(workRecordData.getEatInWorkRecordDetailData().getCashAmount());
            totalWorkRecordData.getEatInWorkRecordDetailData().plusUnionAmount(workRecordData.getEatInWorkRecordDetailData().getUnionAmount());
            totalWorkRecordData.getEatInWorkRecordDetailData().plusFreeAmount(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
            totalWorkRecordData.getEatInWorkRecordDetailData().plusCreditAmount(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
            totalWorkRecordData.getEatInWorkRecordDetailData().plusWxAmount(workRecordData.getEatInWorkRecordDetailData().getWxPayAmount());
            totalWorkRecordData.getEatInWorkRecordDetailData().plusAlipayAmount(workRecordData.getEatInWorkRecordDetailData().getAlipayAmount());
            totalWorkRecordData.getEatInWorkRecordDetailData().plusMemberAmount(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());

            // Extra pay-type entries are appended without merging, so the same type can appear
            // several times here; merging by type happens later, and only for the subbranch list.
            if (workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts() != null) {
                // The accumulator's list is created lazily, so it stays null when no record
                // carries extra pay types, which showData and the merge step both check for.
                if (totalWorkRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts() == null) {
                    totalWorkRecordData.getEatInWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
                }

                totalWorkRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts()
                        .addAll(workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts());
            }

            //外卖
            totalWorkRecordData.getTakeOutWorkRecordDetailData().plusCashAmount(workRecordData.getTakeOutWorkRecordDetailData().getCashAmount());
            totalWorkRecordData.getTakeOutWorkRecordDetailData().plusUnionAmount(workRecordData.getTakeOutWorkRecordDetailData().getUnionAmount());
            totalWorkRecordData.getTakeOutWorkRecordDetailData().plusFreeAmount(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
            totalWorkRecordData.getTakeOutWorkRecordDetailData().plusCreditAmount(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
            totalWorkRecordData.getTakeOutWorkRecordDetailData().plusWxAmount(workRecordData.getTakeOutWorkRecordDetailData().getWxPayAmount());
            totalWorkRecordData.getTakeOutWorkRecordDetailData().plusAlipayAmount(workRecordData.getTakeOutWorkRecordDetailData().getAlipayAmount());
            totalWorkRecordData.getTakeOutWorkRecordDetailData().plusMemberAmount(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());

            if (workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts() != null) {
                if (totalWorkRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts() == null) {
                    totalWorkRecordData.getTakeOutWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
                }
                totalWorkRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts()
                        .addAll(workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts());
            }

            //自取
            totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusCashAmount(workRecordData.getSelfTakeWorkRecordDetailData().getCashAmount());
            totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusUnionAmount(workRecordData.getSelfTakeWorkRecordDetailData().getUnionAmount());
            totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusFreeAmount(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
            totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusCreditAmount(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
            totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusWxAmount(workRecordData.getSelfTakeWorkRecordDetailData().getWxPayAmount());
            totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusAlipayAmount(workRecordData.getSelfTakeWorkRecordDetailData().getAlipayAmount());
            totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusMemberAmount(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());

            if (workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts() != null) {
                if (totalWorkRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts() == null) {
                    totalWorkRecordData.getSelfTakeWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
                }

                totalWorkRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()
                        .addAll(workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts());
            }

            //合计
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCashAmount(workRecordData.getSubbranchWorkRecordDetailData().getCashAmount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCashCount(workRecordData.getSubbranchWorkRecordDetailData().getCashCount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusUnionAmount(workRecordData.getSubbranchWorkRecordDetailData().getUnionAmount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusUnionCount(workRecordData.getSubbranchWorkRecordDetailData().getUnionCount());

            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusFreeAmount(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusFreeCount(workRecordData.getSubbranchWorkRecordDetailData().getFreeCount());

            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCreditAmount(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCreditCount(workRecordData.getSubbranchWorkRecordDetailData().getCreditCount());

            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusWxAmount(workRecordData.getSubbranchWorkRecordDetailData().getWxPayAmount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().pluswxCount(workRecordData.getSubbranchWorkRecordDetailData().getWxCount());

            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusAlipayAmount(workRecordData.getSubbranchWorkRecordDetailData().getAlipayAmount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusAliCount(workRecordData.getSubbranchWorkRecordDetailData().getAliCount());

            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusMemberAmount(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());
            totalWorkRecordData.getSubbranchWorkRecordDetailData().plusWalletCount(workRecordData.getSubbranchWorkRecordDetailData().getWalletCount());

            if (workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts() != null) {
                if (totalWorkRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts() == null) {
                    totalWorkRecordData.getSubbranchWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
                }

                totalWorkRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts()
                        .addAll(workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts());
            }
        }
        // The printout uses only the combined subbranch detail, not the per-channel ones.
        WorkRecordDetailData printWorkRecord = totalWorkRecordData.getSubbranchWorkRecordDetailData();

        PaySummaryPrintData data1 = new PaySummaryPrintData("现金",
                printWorkRecord.getCashCount(),
                printWorkRecord.getCashAmount());

        PaySummaryPrintData data2 = new PaySummaryPrintData("银联",
                printWorkRecord.getUnionCount(),
                printWorkRecord.getUnionAmount());

        PaySummaryPrintData data3 = new PaySummaryPrintData("微信",
                printWorkRecord.getWxCount(),
                printWorkRecord.getWxPayAmount());

        PaySummaryPrintData data4 = new PaySummaryPrintData("支付宝",
                printWorkRecord.getAliCount(),
                printWorkRecord.getAlipayAmount());

        PaySummaryPrintData data5 = new PaySummaryPrintData("免单",
                printWorkRecord.getFreeCount(),
                printWorkRecord.getFreeAmount());

        PaySummaryPrintData data6 = new PaySummaryPrintData("挂账",
                printWorkRecord.getCreditCount(),
                printWorkRecord.getCreditAmount());

        PaySummaryPrintData data7 = new PaySummaryPrintData("会员钱包",
                printWorkRecord.getWalletCount(),
                printWorkRecord.getMemberAmount());
        // The seven fixed methods are added in a fixed order, but onPrint re-sorts them by amount
        // before printing.
        printDataList.add(data1);
        printDataList.add(data2);
        printDataList.add(data3);
        printDataList.add(data4);
        printDataList.add(data5);
        printDataList.add(data6);
        printDataList.add(data7);

        // Merges extra pay-type entries by type. For example, two entries of one type with counts
        // 2 and 3 and amounts 10 and 15 become a single line with count 5 and amount 25, and the
        // name lookup runs only for the first one.
        HashMap<String, PaySummaryPrintData> dataMap = new HashMap<>();
        if (printWorkRecord.getPayTypeAmounts() != null) {
            for (PayTypeAmount data : printWorkRecord.getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    PaySummaryPrintData addData = new PaySummaryPrintData(db.getPayModelTable().getPayName(data.getType()),
                            data.getCount(),
                            data.getAmount());
                    dataMap.put(data.getType(), addData);
                }
            }
        }
        // HashMap values come back in no defined order; onPrint's sort fixes the printed order.
        printDataList.addAll(dataMap.values());

        dataList.clear();
        // The total record goes first, so page 1 always opens with the store-wide block.
        dataList.add(totalWorkRecordData);
        dataList.addAll(workDutyTimeData.getWorkRecordDatas());
        // Ceiling division over records: 7 records with pageSize 3 give 7 / 3 = 2, remainder 1, so
        // maxPage = 3.
        maxPage = dataList.size() / pageSize;
        if (dataList.size() % pageSize > 0) {
            maxPage++;
        }

        showData(curPage);
    }

    /**
     * Draws page number page, starting at 1, of dataList into gdTotal; callers keep page between 1
     * and maxPage.
     */
    private void showData(int page) {
        // Clears the grid first, so only the requested page remains.
        gdTotal.getChildren().clear();

        // Drawing starts at grid row 2; rows 0 and 1 are left empty on every page.
        int rowIndex = 2;
        // Slice bounds for the page, with toIndex clamped to the list size. For 7 records, page 3
        // gives fromIndex 6 and toIndex 9, clamped to 7, so a single record is drawn.
        int fromIndex = (page - 1) * pageSize;
        int toIndex = page * pageSize;
        if (toIndex > dataList.size()) {
            toIndex = dataList.size();
        }
        for (WorkRecordData workRecordData : dataList.subList(fromIndex, toIndex)) {
            Label lbSpace = new Label(workRecordData.getUsername());
            lbSpace.getStyleClass().add("lb_set_space");
            // The name label spans all nine columns of its row.
            gdTotal.add(lbSpace, 0, rowIndex, 9, 1);
            rowIndex++;

            for (int i = 0; i < titleCollum.length; i++) {
                Label lb = new Label(titleCollum[i]);
                switch (i){
                    case 1:
                        lb.getStyleClass().add("lb_set_title_wx");
                        break;
                    case 2:
                        lb.getStyleClass().add("lb_set_title_union");
                        break;
                    case 5:
                        lb.getStyleClass().add("lb_set_title_wx");
                        break;
                    case 6:
                        lb.getStyleClass().add("lb_set_title_ali");
                        break;
                    case 7:
                        lb.getStyleClass().add("lb_set_title_wallet");
                        break;
                    default:
                        lb.getStyleClass().add("lb_set_title");
                        break;
                }
                gdTotal.add(lb, i, rowIndex);
            }
            rowIndex++;

            // Set again on every pass of the loop below, so a null detail from one getter only
            // skips that row; rowIndex is not advanced, and the next row moves up.
            WorkRecordDetailData curWorkRecordDetail = null;
            for (int i = 0; i < titleRow.length; i++) {
                switch (i) {
                    case 0:
                        curWorkRecordDetail = workRecordData.getEatInWorkRecordDetailData();
                        break;
                    case 1:
                        curWorkRecordDetail = workRecordData.getTakeOutWorkRecordDetailData();
                        break;
                    case 2:
                        curWorkRecordDetail = workRecordData.getSelfTakeWorkRecordDetailData();
                        break;
                    case 3:
                        curWorkRecordDetail = workRecordData.getSubbranchWorkRecordDetailData();
                        break;
                    default:
                        break;
                }

                if (curWorkRecordDetail != null) {
                    // The Other column is the sum of all extra pay-type amounts for this channel,
                    // and stays zero when the list is null.
                    BigDecimal curOtherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    if (curWorkRecordDetail.getPayTypeAmounts() != null) {
                        for (PayTypeAmount payTypeAmount : curWorkRecordDetail.getPayTypeAmounts()) {
                            curOtherAmount = curOtherAmount.add(payTypeAmount.getAmount());
                        }
                    }

                    Label lb0 = new Label(titleRow[i]);
                    Label lb1 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getCashAmount()));
                    Label lb2 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getUnionAmount()));
                    Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getFreeAmount()));
                    Label lb4 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getCreditAmount()));
                    Label lb5 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getWxPayAmount()));
                    Label lb6 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getAlipayAmount()));
                    Label lb7 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getMemberAmount()));
                    Label lb8 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(curOtherAmount));
                    // Index 3 is the last row of a record's block and gets bottom-edge styles,
                    // which close off the block visually.
                    if (i == 3) {
                        lb0.getStyleClass().add("lb_set_left_bottom");
                        lb1.getStyleClass().add("lb_set_bottom");
                        lb2.getStyleClass().add("lb_set_bottom");
                        lb3.getStyleClass().add("lb_set_bottom");
                        lb4.getStyleClass().add("lb_set_bottom");
                        lb5.getStyleClass().add("lb_set_bottom");
                        lb6.getStyleClass().add("lb_set_bottom");
                        lb7.getStyleClass().add("lb_set_bottom");
                        lb8.getStyleClass().add("lb_set_bottom");
                    } else {
                        lb0.getStyleClass().add("lb_set_left");
                        lb1.getStyleClass().add("gd-label-set");
                        lb2.getStyleClass().add("gd-label-set");
                        lb3.getStyleClass().add("gd-label-set");
                        lb4.getStyleClass().add("gd-label-set");
                        lb5.getStyleClass().add("gd-label-set");
                        lb6.getStyleClass().add("gd-label-set");
                        lb7.getStyleClass().add("gd-label-set");
                        lb8.getStyleClass().add("gd-label-set");
                    }
                    gdTotal.add(lb0, 0, rowIndex);
                    gdTotal.add(lb1, 1, rowIndex);
                    gdTotal.add(lb2, 2, rowIndex);
                    gdTotal.add(lb3, 3, rowIndex);
                    gdTotal.add(lb4, 4, rowIndex);
                    gdTotal.add(lb5, 5, rowIndex);
                    gdTotal.add(lb6, 6, rowIndex);
                    gdTotal.add(lb7, 7, rowIndex);
                    gdTotal.add(lb8, 8, rowIndex);
                    rowIndex++;
                }
            }
        }

        // Refreshes the button state after every page change as well as after the first draw.
        initPageAction();
    }

    @FXML
    public void onPrint() {
        // Sorts by amount, highest first. For amounts 50 and 120 the difference is -70, compareTo
        // gives -1, and the negation gives 1, so the 120 line prints before the 50 line.
        Collections.sort(printDataList, new Comparator<PaySummaryPrintData>() {
            @Override
            public int compare(PaySummaryPrintData o1, PaySummaryPrintData o2) {
                if (o1 == o2) {
                    return 0;
                }

                BigDecimal sort = o1.getAmount().subtract(o2.getAmount());
                return -sort.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
            }
        });

        // Printing needs both a filled list and a chosen period, whose id is passed as a string.
        if (printDataList.size() > 0 && curWorkDutyTimeData != null) {
            CateAppManager.getInstance().getCatePrinterManager().printMSPaySumarry(printDataList, String.valueOf(curWorkDutyTimeData.getId()));
        }
    }

    @FXML
    public void onBack() {
        // Leaves this pane; paging and print data stay as they are until the next initPayMethod
        // call.
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onLast() {
        // Guarded on curPage rather than the button style, so the disabled-looking button on page
        // 1 does nothing.
        if (curPage <= 1) {
            return;
        }
        curPage--;
        showData(curPage);
    }

    @FXML
    public void onNext() {
        // Same guard at the upper end: on the last page a click leaves curPage at maxPage.
        if (curPage >= maxPage) {
            return;
        }
        curPage++;
        showData(curPage);
    }

    /**
     * Shows the paging buttons only when there is more than one page; setManaged(false) also stops
     * the hidden buttons from taking layout space.
     */
    private void initPageAction() {
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnLast.setManaged(true);
            btnNext.setVisible(true);
            btnNext.setManaged(true);

            // Clearing the style classes first drops any class left over from the previous page,
            // so each button holds exactly one of its two classes.
            btnLast.getStyleClass().clear();
            btnNext.getStyleClass().clear();
            // On page 1 the previous button gets its disabled style, and on the last page the next
            // button gets its disabled style. With maxPage 3, page 2 shows both as enabled.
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
            btnLast.setManaged(false);
            btnNext.setVisible(false);
            btnNext.setManaged(false);
        }
    }

}
