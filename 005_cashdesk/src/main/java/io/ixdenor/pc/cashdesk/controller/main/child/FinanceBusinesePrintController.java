/*
 * Shows a sales summary split into three sections, one GridPane each for the eat-in, takeout and
 * self-take detail data of a WorkRecordData, and sends that record to the printer manager when a
 * print button is pressed. Data arrives through one of two initData overloads. One takes a
 * WorkRecordData computed for a day or for picked shifts. The other takes a WorkDutyTimeData,
 * whose records are first summed section by section through sumarryShowData. Each overload fills
 * the fixed labels, trims every grid back to its first 28 children, merges pay-type entries by
 * type and appends grid rows for them. The date picker and the pick-shift dialog recompute a
 * WorkRecordData through the restaurant worker and feed it back into initData; showWorkRecord
 * holds what was shown last and is what the print methods use.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.dialog.PickWorkRecordController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

public class FinanceBusinesePrintController extends MXController {
    /**
     * Pane path string for this screen, kept as a public static that is not final.
     */
    public static String PANE_NAME = "main/child/finance_business_print";
    /**
     * Table manager fetched in onCreate. The initData overloads use only its pay-model table, to
     * turn each pay-type key into a display name.
     */
    private CateDatabaseManager db;
    /**
     * Eat-in grid. Its first 28 children are kept, and initData removes every child from index 28
     * on before appending pay-type rows, so rows from an earlier load do not pile up.
     */
    @FXML
    private GridPane gdEat;
    /**
     * Takeout grid, trimmed and refilled the same way as gdEat.
     */
    @FXML
    private GridPane gdTakeout;
    /**
     * Self-take grid, trimmed and refilled the same way as gdEat.
     */
    @FXML
    private GridPane gdSelf;
    /**
     * Eat-in order count, written through fmtOrderCount.
     */
    @FXML
    private Label lborderCountEat;
    /**
     * Eat-in net order amount: the order amount minus the zero, coupon and free amounts.
     */
    @FXML
    private Label lborderAmountEat;
    /**
     * Count and amount label pairs for each fixed payment channel follow. Counts go through
     * fmtCount and amounts go straight through bigDecimal2String_2 with no prefix.
     */
    @FXML
    private Label lbCashCountEat;
    @FXML
    private Label lbCashAmountEat;
    @FXML
    private Label lbUnionCountEat;
    @FXML
    private Label lbUnionAmountEat;
    @FXML
    private Label lbWxCountEat;
    @FXML
    private Label lbWxAmountEat;
    @FXML
    private Label lbAliCountEat;
    @FXML
    private Label lbAliAmountEat;
    @FXML
    private Label lbWalletCountEat;
    @FXML
    private Label lbWalletAmountEat;
    @FXML
    private Label lbFreeCountEat;
    @FXML
    private Label lbFreeAmountEat;
    @FXML
    private Label lbCreditCountEat;
    @FXML
    private Label lbCreditAmountEat;
    /**
     * Filled through fmtCoupon with two values: the only-coupon amount and, in brackets, the
     * coupons-coupon amount.
     */
    @FXML
    private Label lbCouponEat;
    /**
     * Filled through fmtDiscount with the only-discount amount and, in brackets, the
     * coupons-discount amount.
     */
    @FXML
    private Label lbDiscountEat;
    @FXML
    private Label lbGiftEat;
    @FXML
    private Label lbFreeEat;
    /**
     * Shows the section's zero amount negated, through fmtGAL.
     */
    @FXML
    private Label lbGALEat;
    @FXML
    private Label lbServerEat;
    @FXML
    private Label lbRealCouponEat;

    /**
     * Takeout labels mirror the eat-in set one for one. Only the order amount formula differs,
     * because it does not subtract the zero amount.
     */
    @FXML
    private Label lborderCountTakeout;
    @FXML
    private Label lborderAmountTakeout;
    @FXML
    private Label lbCashCountTakeout;
    @FXML
    private Label lbCashAmountTakeout;
    @FXML
    private Label lbUnionCountTakeout;
    @FXML
    private Label lbUnionAmountTakeout;
    @FXML
    private Label lbWxCountTakeout;
    @FXML
    private Label lbWxAmountTakeout;
    @FXML
    private Label lbAliCountTakeout;
    @FXML
    private Label lbAliAmountTakeout;
    @FXML
    private Label lbWalletCountTakeout;
    @FXML
    private Label lbWalletAmountTakeout;
    @FXML
    private Label lbFreeCountTakeout;
    @FXML
    private Label lbFreeAmountTakeout;
    @FXML
    private Label lbCreditCountTakeout;
    @FXML
    private Label lbCreditAmountTakeout;
    @FXML
    private Label lbCouponTakeout;
    @FXML
    private Label lbDiscountTakeout;
    @FXML
    private Label lbGiftTakeout;
    @FXML
    private Label lbFreeTakeout;
    @FXML
    private Label lbGALTakeout;
    @FXML
    private Label lbServerTakeout;
    @FXML
    private Label lbRealCouponTakeout;

    /**
     * Self-take labels mirror the takeout set, and their order amount is computed the same way as
     * the takeout one.
     */
    @FXML
    private Label lborderCountSelf;
    @FXML
    private Label lborderAmountSelf;
    @FXML
    private Label lbCashCountSelf;
    @FXML
    private Label lbCashAmountSelf;
    @FXML
    private Label lbUnionCountSelf;
    @FXML
    private Label lbUnionAmountSelf;
    @FXML
    private Label lbWxCountSelf;
    @FXML
    private Label lbWxAmountSelf;
    @FXML
    private Label lbAliCountSelf;
    @FXML
    private Label lbAliAmountSelf;
    @FXML
    private Label lbWalletCountSelf;
    @FXML
    private Label lbWalletAmountSelf;
    @FXML
    private Label lbFreeCountSelf;
    @FXML
    private Label lbFreeAmountSelf;
    @FXML
    private Label lbCreditCountSelf;
    @FXML
    private Label lbCreditAmountSelf;
    @FXML
    private Label lbCouponSelf;
    @FXML
    private Label lbDiscountSelf;
    @FXML
    private Label lbGiftSelf;
    @FXML
    private Label lbFreeSelf;
    @FXML
    private Label lbGALSelf;
    @FXML
    private Label lbServerSelf;
    @FXML
    private Label lbRealCouponSelf;

    /**
     * Format strings assigned in onCreate. Each takes one %s argument, except fmtCoupon and
     * fmtDiscount, which take two.
     */
    String fmtCount;
    String fmtOrderCount;
    String fmtOrderAmount;
    String fmtCoupon;
    String fmtDiscount;
    String fmtGift;
    String fmtZero;
    String fmtFree;
    String fmtGAL;
    String fmtserver;
    String fmtRealCoupon;

    /**
     * Record currently on screen, and the print methods do nothing while it is null. After
     * initData(WorkRecordData) it is the caller's own object. After initData(WorkDutyTimeData) it
     * is a newly built sum.
     */
    private WorkRecordData showWorkRecord;

    /**
     * Date row. initData(WorkRecordData) shows it together with the shift controls, and
     * initData(WorkDutyTimeData) hides it.
     */
    @FXML
    GridPane gdDate;
    /**
     * Day used by the date mode and also as the day range passed to caculateBusiness when shifts
     * are picked. initData(WorkRecordData) sets it to the record's start date.
     */
    @FXML
    DatePicker dpDay;

    /**
     * Owner callback notified by buttonBack. It may be null.
     */
    private FinanceBusinesePrintListenner backListenner;

    /**
     * Shifts chosen in the pick dialog. Null or empty means none were picked, which makes the tip
     * label fall back to the current work record. onHide resets it to null.
     */
    private ArrayList<WorkRecordData> workRecordDatas;
    /**
     * Shift-mode radio. It shares a ToggleGroup with rbDate and is selected by default in
     * onCreate.
     */
    @FXML
    RadioButton rbWorkRecord;
    @FXML
    RadioButton rbDate;
    /**
     * Tip beside the shift radio. initData(WorkRecordData) rewrites it from workRecordDatas on
     * every call.
     */
    @FXML
    Label lbWorkRecordTips;
    /**
     * Group created in onCreate that keeps rbWorkRecord and rbDate mutually exclusive.
     */
    private ToggleGroup group;
    /**
     * Opens the shift picker through onPickWorkRecord. It is hidden when a duty-time sum is shown.
     */
    @FXML
    Button btnPickWorkRecord;

    /**
     * Runs once when the controller is created. It fetches the table manager, sets up the label
     * formats and makes the two radio buttons mutually exclusive, with shift mode selected.
     */
    @Override
    protected void onCreate() {
        // Must run before any initData call, since both overloads look up pay names through db.
        db = CateAppManager.getInstance().getCateTableManager();

        fmtCount = "%s条";
        fmtOrderCount = "订单数：%s条";
        fmtOrderAmount = "订单额：%s";
        fmtCoupon = "优惠：%s(优惠券:%s)";
        fmtDiscount = "折扣：%s(优惠券:%s)";
        fmtGift = "赠送：%s";
        fmtZero = "抹零：%s";
        fmtFree = "免单：%s";
        fmtGAL = "损益：%s";
        fmtserver = "服务费：%s";
        fmtRealCoupon = "优惠券：%s";

        // Selecting one radio deselects the other. onSelectDate and onPickWorkRecord each refuse
        // to act unless their own radio is the selected one.
        group = new ToggleGroup();
        rbWorkRecord.setToggleGroup(group);
        rbDate.setToggleGroup(group);
        rbWorkRecord.setSelected(true);
    }

    /**
     * Left empty. The screen is only refreshed when a caller or one of the handlers here calls
     * initData.
     */
    @Override
    protected void onStartRepeat() {
    }

    /**
     * Wires the date picker so that choosing a day in date mode recomputes the business figures
     * for that whole day.
     */
    @Override
    protected void onControl() {
        super.onControl();
        // The handler acts only when date mode is on and a day is set. Picking a day while in
        // shift mode, or clearing the picker, changes nothing.
        dpDay.setOnAction((e) -> {
            if (rbDate.isSelected() && dpDay.getValue() != null) {
                // LocalDate.toString gives the ISO yyyy-MM-dd form. The two strings therefore span
                // the chosen day from midnight to 23:59:59, which is the form
                // MXUtilsDateTime.string2TimeStamp is given below.
                String startTime = String.format("%s 00:00:00", dpDay.getValue().toString());
                String endTime = String.format("%s 23:59:59", dpDay.getValue().toString());
                // Computes one WorkRecordData for the whole range with no shift list, unlike the
                // three-argument overload used in onPickWorkRecord.
                WorkRecordData curWorkRecordData = CateAppManager.getInstance().getRestaurantWorker()
                        .caculateBusiness(startTime, endTime);
                // The day bounds are stamped onto the result, so initData sets dpDay back to that
                // same day.
                curWorkRecordData.setStartTime(MXUtilsDateTime.string2TimeStamp(startTime));
                curWorkRecordData.setEndTime(MXUtilsDateTime.string2TimeStamp(endTime));
                initData(curWorkRecordData);
            }
        });
    }

    /**
     * Prints the eat-in section of the shown record; the string key tells printMSBusiness which
     * section to print. The call is skipped while nothing has been loaded.
     */
    @FXML
    public void printEat() {
        if (showWorkRecord == null) {
            return;
        }
        CateAppManager.getInstance().getCatePrinterManager().printMSBusiness(showWorkRecord, "eatIn");
    }

    /**
     * Prints the takeout section with the same null guard as printEat.
     */
    @FXML
    public void printTakeout() {
        if (showWorkRecord == null) {
            return;
        }
        CateAppManager.getInstance().getCatePrinterManager().printMSBusiness(showWorkRecord, "takeOut");
    }

    /**
     * Prints the self-take section with the same null guard as printEat.
     */
    @FXML
    public void printSelf() {
        if (showWorkRecord == null) {
            return;
        }
        CateAppManager.getInstance().getCatePrinterManager().printMSBusiness(showWorkRecord, "selfTake");
    }

    /**
     * Asks the owner to leave this screen. Both initData overloads also call it when given null,
     * after their error toast.
     */
    @FXML
    public void buttonBack() {
        if (backListenner != null) {
            backListenner.onBack();
        }
    }

    /**
     * Shows one precomputed record with the shift and date controls visible. Order of steps: null
     * guard, shift tip, controls, store the record, then fill eat-in, takeout and self-take in one
     * repeated pattern. It merges the record's pay-type lists in place, so the caller's object is
     * changed. Returns this so calls can be chained.
     */
    public FinanceBusinesePrintController initData(WorkRecordData workRecordData) {
        // A null record shows an error toast and hands back to the owner. The labels keep whatever
        // they showed before.
        if (workRecordData == null) {
            CateDialogHelper.showToastDialog("数据异常!", 1);
            buttonBack();
            return this;
        }
        // The tip depends on the picked shifts. Exactly one gives its time range, more than one
        // gives their count, and none falls back to the current work record held by
        // CateSerializableManager.
        if (workRecordDatas != null && workRecordDatas.size() > 0) {
            if (workRecordDatas.size() == 1 && workRecordDatas.get(0) != null) {
                WorkRecordData recordData = workRecordDatas.get(0);
                // A shift that is not handed over yet has no end to show, so the tip reads from
                // its start until now. Any other status shows both start and end.
                if (recordData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT) {
                    lbWorkRecordTips.setText(String.format("(当前班次时间:%s至今)",
                            MXUtilsDateTime.date2String(recordData.getStartTime())));
                } else {
                    lbWorkRecordTips
                            .setText(String.format("(当前班次时间:%s至%s)",
                                    MXUtilsDateTime
                                            .date2String(recordData.getStartTime()),
                                    MXUtilsDateTime.date2String(recordData.getEndTime())));
                }
            } else {
                // Several picked shifts show only their number. For example, 3 picked shifts put 3
                // into the %d slot.
                lbWorkRecordTips.setText(String.format("(当前选中%d个班次)", workRecordDatas.size()));
            }
        } else {
            // With no pick, the start time comes from the serialized current work record rather
            // than from workRecordData.
            lbWorkRecordTips.setText(String.format("(当前班次时间:%s至今)",
                    MXUtilsDateTime.date2String(
                            CateSerializableManager.getInstance()
                                    .getWorkRecordData().getStartTime())));
        }
        // Any exception in this block is swallowed, for example a null start time, so the figures
        // below are still filled. Controls made visible before the failing call stay visible.
        try {
            rbWorkRecord.setVisible(true);
            lbWorkRecordTips.setVisible(true);
            btnPickWorkRecord.setVisible(true);
            rbDate.setVisible(true);
            gdDate.setVisible(true);
            // Moves the picker to the record's start date. This is the day onPickWorkRecord later
            // passes to caculateBusiness.
            dpDay.setValue(workRecordData.getStartTime().toLocalDateTime().toLocalDate());
        } catch (Exception e) {
        }
        // Stored before the labels are filled, so the print buttons act on this record from here
        // on.
        showWorkRecord = workRecordData;
        lborderCountEat.setText(String.format(fmtOrderCount, showWorkRecord.getEatInWorkRecordDetailData().getOrderCount()));
        // Eat-in net amount is the order amount minus the zero, coupon and free amounts. For
        // example, 100 - 0.5 - 10 - 5 gives 84.5.
        lborderAmountEat.setText(String.format(fmtOrderAmount, showWorkRecord.getEatInWorkRecordDetailData().getOrderAmount().subtract(showWorkRecord.getEatInWorkRecordDetailData().getZeroAmount()).subtract(showWorkRecord.getEatInWorkRecordDetailData().getCouponAmount()).subtract(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount())));
        // Counts are plain values in fmtCount. The matching amounts below go through
        // bigDecimal2String_2 with no prefix.
        lbCashCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getCashCount()));
        lbUnionCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getUnionCount()));
        lbWxCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getWxCount()));
        lbAliCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getAliCount()));
        lbWalletCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getWalletCount()));
        lbFreeCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getFreeCount()));
        lbCreditCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getCreditCount()));
        lbCashAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCashAmount()));
        lbUnionAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getUnionAmount()));
        lbWxAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCreditAmount()));

        // Keeps the first 28 children and removes the rest. remove(from, to) excludes the upper
        // index, so passing the current size clears every added pay-type row and separator.
        if (gdEat.getChildren().size() > 28) {
            gdEat.getChildren().remove(28, gdEat.getChildren().size());
        }
        // Merges entries that share a type. The first entry seen for a type becomes the map value,
        // and later ones add their count and amount into that same object. For example, entries of
        // 1 for 20 and 2 for 30 of one type become a single entry of 3 for 50.
        HashMap<String, PayTypeAmount> dataMap = new HashMap<>();
        if (showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts() != null) {
            for (PayTypeAmount data : showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    dataMap.put(data.getType(), data);
                }
            }
            // The list is refilled with the merged values, so its order follows HashMap iteration
            // rather than the original order. A second call finds each type only once and leaves
            // it unchanged.
            showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()
                    .addAll(dataMap.values());
            // Each merged type gets a name, count and amount cell, with a separator row under
            // them.
            for (PayTypeAmount payTypeAmount : showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()) {
                // The displayed name is looked up in the pay-model table by the entry's type key.
                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                // These style classes align the three cells left, centre and right.
                lb1.getStyleClass().add("lb-left");
                lb2.getStyleClass().add("lb-center");
                lb3.getStyleClass().add("lb-right");
                // Rows start at 14 and step by 2 to leave room for the separator. List index 0
                // goes to row 14 with its separator on row 15, and index 1 goes to row 16 with its
                // separator on row 17.
                int rowIndex = showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) * 2 + 14;
                gdEat.add(lb1, 0, rowIndex);
                gdEat.add(lb2, 1, rowIndex);
                gdEat.add(lb3, 2, rowIndex);
                Separator spSeparator = new Separator(Orientation.HORIZONTAL);
                // The separator spans all three columns of the row below the entry.
                gdEat.add(spSeparator, 0, rowIndex + 1, 3, 1);
            }
        }
        // Coupon and discount each show a main amount and, in brackets, the coupon-linked part.
        lbCouponEat.setText(String.format(fmtCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getOnlyCouponAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCouponsCouponAmount())));
        lbDiscountEat.setText(String.format(fmtDiscount, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getOnlyDiscountAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCouponsDiscountAmount())));
        lbGiftEat.setText(String.format(fmtGift, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getGiftAmount())));
        lbFreeEat.setText(String.format(fmtFree, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount())));
        // The zero amount is subtracted from BIG_DECIMAL_ZERO, so a zero amount of 0.5 is
        // displayed as -0.5.
        lbGALEat.setText(String.format(fmtGAL, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getEatInWorkRecordDetailData().getZeroAmount()))));
        lbServerEat.setText(String.format(fmtserver, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getServerAmount())));
        lbRealCouponEat.setText(String.format(fmtRealCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getRealCouponAmount())));

        // The takeout section repeats the eat-in steps on gdTakeout and on the takeout detail
        // data.
        if (gdTakeout.getChildren().size() > 28) {
            gdTakeout.getChildren().remove(28, gdTakeout.getChildren().size());
        }
        lborderCountTakeout.setText(String.format(fmtOrderCount, showWorkRecord.getTakeOutWorkRecordDetailData().getOrderCount()));
        // Unlike eat-in, the takeout net amount subtracts only the coupon and free amounts. For
        // example, 100 - 10 - 5 gives 85, even when a zero amount exists.
        lborderAmountTakeout.setText(String.format(fmtOrderAmount, showWorkRecord.getTakeOutWorkRecordDetailData().getOrderAmount().subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getCouponAmount()).subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount())));
        lbCashCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getCashCount()));
        lbUnionCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getUnionCount()));
        lbWxCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getWxCount()));
        lbAliCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getAliCount()));
        lbWalletCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getWalletCount()));
        lbFreeCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getFreeCount()));
        lbCreditCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getCreditCount()));
        lbCashAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCashAmount()));
        lbUnionAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getUnionAmount()));
        lbWxAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCreditAmount()));

        // dataMap is shared across sections, so it is cleared first to keep eat-in types out of
        // the takeout merge.
        if (showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts() != null) {
            dataMap.clear();
            for (PayTypeAmount data : showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    dataMap.put(data.getType(), data);
                }
            }
            showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()
                    .addAll(dataMap.values());
            for (PayTypeAmount payTypeAmount : showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {
                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                lb1.getStyleClass().add("lb-left");
                lb2.getStyleClass().add("lb-center");
                lb3.getStyleClass().add("lb-right");
                // Same layout as eat-in: index times 2 plus 14, with the separator on the next
                // row.
                int rowIndex = showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) * 2 + 14;
                gdTakeout.add(lb1, 0, rowIndex);
                gdTakeout.add(lb2, 1, rowIndex);
                gdTakeout.add(lb3, 2, rowIndex);
                Separator spSeparator = new Separator(Orientation.HORIZONTAL);
                gdTakeout.add(spSeparator, 0, rowIndex + 1, 3, 1);
            }
        }
        lbCouponTakeout.setText(String.format(fmtCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getOnlyCouponAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCouponsCouponAmount())));
        lbDiscountTakeout.setText(String.format(fmtDiscount, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getOnlyDiscountAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCouponsDiscountAmount())));
        lbGiftTakeout.setText(String.format(fmtGift, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getGiftAmount())));
        lbFreeTakeout.setText(String.format(fmtFree, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount())));
        lbGALTakeout.setText(String.format(fmtGAL, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getZeroAmount()))));
        lbServerTakeout.setText(String.format(fmtserver, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getServerAmount())));
        lbRealCouponTakeout.setText(String.format(fmtRealCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getRealCouponAmount())));

        // The self-take section repeats the same steps on gdSelf and on the self-take detail data.
        if (gdSelf.getChildren().size() > 28) {
            gdSelf.getChildren().remove(28, gdSelf.getChildren().size());
        }
        lborderCountSelf.setText(String.format(fmtOrderCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getOrderCount()));
        // Self-take net amount follows the takeout formula, with no zero-amount subtraction.
        lborderAmountSelf.setText(String.format(fmtOrderAmount, showWorkRecord.getSelfTakeWorkRecordDetailData().getOrderAmount().subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getCouponAmount()).subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount())));
        lbCashCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getCashCount()));
        lbUnionCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getUnionCount()));
        lbWxCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getWxCount()));
        lbAliCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getAliCount()));
        lbWalletCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getWalletCount()));
        lbFreeCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeCount()));
        lbCreditCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getCreditCount()));
        lbCashAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCashAmount()));
        lbUnionAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getUnionAmount()));
        lbWxAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCreditAmount()));

        if (showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts() != null) {
            // Cleared again so that takeout types do not merge into the self-take rows.
            dataMap.clear();
            for (PayTypeAmount data : showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    dataMap.put(data.getType(), data);
                }
            }
            showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()
                    .addAll(dataMap.values());
            for (PayTypeAmount payTypeAmount : showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {
                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                lb1.getStyleClass().add("lb-left");
                lb2.getStyleClass().add("lb-center");
                lb3.getStyleClass().add("lb-right");
                // Index 2 in the merged list lands on row 18, and its separator goes on row 19.
                int rowIndex = showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) * 2 + 14;
                gdSelf.add(lb1, 0, rowIndex);
                gdSelf.add(lb2, 1, rowIndex);
                gdSelf.add(lb3, 2, rowIndex);
                Separator spSeparator = new Separator(Orientation.HORIZONTAL);
                gdSelf.add(spSeparator, 0, rowIndex + 1, 3, 1);
            }
        }


        // The remaining self-take summary labels use the same formats and values as the other two
        // sections.
        lbCouponSelf.setText(String.format(fmtCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getOnlyCouponAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCouponsCouponAmount())));
        lbDiscountSelf.setText(String.format(fmtDiscount, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getOnlyDiscountAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCouponsDiscountAmount())));
        lbGiftSelf.setText(String.format(fmtGift, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getGiftAmount())));
        lbFreeSelf.setText(String.format(fmtFree, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount())));
        lbGALSelf.setText(String.format(fmtGAL, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getZeroAmount()))));
        lbServerSelf.setText(String.format(fmtserver, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getServerAmount())));
        lbRealCouponSelf.setText(String.format(fmtRealCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getRealCouponAmount())));

        // Returns the controller so the caller can chain further setup.
        return this;
    }

    /**
     * Shows the summed totals of every work record in a duty period. The shift and date controls
     * are hidden, because this view has no single day or shift selection to recompute.
     * showWorkRecord becomes a newly built WorkRecordData holding the sums, so printing uses those
     * totals.
     */
    public FinanceBusinesePrintController initData(WorkDutyTimeData curWorkDutyTime) {
        // Null input is handled the same way as in the other overload: an error toast, then back.
        if (curWorkDutyTime == null) {
            CateDialogHelper.showToastDialog("数据异常!", 1);
            buttonBack();
            return this;
        }
        // The tip is not rewritten here, because it is hidden together with the other selection
        // controls.
        rbWorkRecord.setVisible(false);
        lbWorkRecordTips.setVisible(false);
        btnPickWorkRecord.setVisible(false);
        rbDate.setVisible(false);
        gdDate.setVisible(false);

        // A fresh record collects the sums. The only value it takes from the period itself is the
        // duty-time id.
        showWorkRecord = new WorkRecordData();
        showWorkRecord.setWorkDutyTimeId(curWorkDutyTime.getId());

        // Each record's three sections are added into the matching section of the sum, eat-in into
        // eat-in and so on. The section objects are used directly, so a new WorkRecordData must
        // supply non-null ones.
        for (WorkRecordData workRecordData : curWorkDutyTime.getWorkRecordDatas()) {
            WorkRecordDetailData showData = showWorkRecord.getEatInWorkRecordDetailData();
            WorkRecordDetailData data = workRecordData.getEatInWorkRecordDetailData();
            sumarryShowData(showData, data);
            showData = showWorkRecord.getTakeOutWorkRecordDetailData();
            data = workRecordData.getTakeOutWorkRecordDetailData();
            sumarryShowData(showData, data);
            showData = showWorkRecord.getSelfTakeWorkRecordDetailData();
            data = workRecordData.getSelfTakeWorkRecordDetailData();
            sumarryShowData(showData, data);
        }

        // Labels are filled from the summed sections, with the same formulas as the other
        // overload.
        lborderCountEat.setText(String.format(fmtOrderCount, showWorkRecord.getEatInWorkRecordDetailData().getOrderCount()));
        lborderAmountEat.setText(String.format(fmtOrderAmount, showWorkRecord.getEatInWorkRecordDetailData().getOrderAmount().subtract(showWorkRecord.getEatInWorkRecordDetailData().getZeroAmount()).subtract(showWorkRecord.getEatInWorkRecordDetailData().getCouponAmount()).subtract(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount())));
        lbCashCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getCashCount()));
        lbUnionCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getUnionCount()));
        lbWxCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getWxCount()));
        lbAliCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getAliCount()));
        lbWalletCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getWalletCount()));
        lbFreeCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getFreeCount()));
        lbCreditCountEat.setText(String.format(fmtCount, showWorkRecord.getEatInWorkRecordDetailData().getCreditCount()));
        lbCashAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCashAmount()));
        lbUnionAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getUnionAmount()));
        lbWxAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountEat.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCreditAmount()));


        // Same trim as before: rows added by an earlier call are removed, and the first 28
        // children are kept.
        if (gdEat.getChildren().size() > 28) {
            gdEat.getChildren().remove(28, gdEat.getChildren().size());
        }

        // Merges the entries collected from all records. For example, one type appearing in two
        // shifts collapses into a single row with both counts and amounts added.
        HashMap<String, PayTypeAmount> dataMap = new HashMap<>();
        if (showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts() != null) {
            for (PayTypeAmount data : showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    dataMap.put(data.getType(), data);
                }
            }
            showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()
                    .addAll(dataMap.values());
            // Rows here carry no style classes and have no separator rows.
            for (PayTypeAmount payTypeAmount : showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts()) {
                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                // Rows start at 7 and step by 1. Index 0 goes to row 7 and index 2 to row 9,
                // unlike the other overload's layout of 14 plus two rows per entry.
                int rowIndex = showWorkRecord.getEatInWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) + 7;
                gdEat.add(lb1, 0, rowIndex);
                gdEat.add(lb2, 1, rowIndex);
                gdEat.add(lb3, 2, rowIndex);
            }
        }
        lbCouponEat.setText(String.format(fmtCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getOnlyCouponAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCouponsCouponAmount())));
        lbDiscountEat.setText(String.format(fmtDiscount, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getOnlyDiscountAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getCouponsDiscountAmount())));
        lbGiftEat.setText(String.format(fmtGift, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getGiftAmount())));
        lbFreeEat.setText(String.format(fmtFree, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getFreeAmount())));
        lbGALEat.setText(String.format(fmtGAL, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getEatInWorkRecordDetailData().getZeroAmount()))));
        lbServerEat.setText(String.format(fmtserver, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getServerAmount())));
        lbRealCouponEat.setText(String.format(fmtRealCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getEatInWorkRecordDetailData().getRealCouponAmount())));


        // The takeout section repeats the eat-in steps on the summed takeout data.
        if (gdTakeout.getChildren().size() > 28) {
            gdTakeout.getChildren().remove(28, gdTakeout.getChildren().size());
        }
        lborderCountTakeout.setText(String.format(fmtOrderCount, showWorkRecord.getTakeOutWorkRecordDetailData().getOrderCount()));
        // Same takeout net formula as the other overload, without subtracting the zero amount.
        lborderAmountTakeout.setText(String.format(fmtOrderAmount, showWorkRecord.getTakeOutWorkRecordDetailData().getOrderAmount().subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getCouponAmount()).subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount())));
        lbCashCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getCashCount()));
        lbUnionCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getUnionCount()));
        lbWxCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getWxCount()));
        lbAliCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getAliCount()));
        lbWalletCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getWalletCount()));
        lbFreeCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getFreeCount()));
        lbCreditCountTakeout.setText(String.format(fmtCount, showWorkRecord.getTakeOutWorkRecordDetailData().getCreditCount()));
        lbCashAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCashAmount()));
        lbUnionAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getUnionAmount()));
        lbWxAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountTakeout.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCreditAmount()));
        // dataMap is reused, so it is cleared before the takeout merge.
        if (showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts() != null) {
            dataMap.clear();
            for (PayTypeAmount data : showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    dataMap.put(data.getType(), data);
                }
            }
            showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()
                    .addAll(dataMap.values());
            for (PayTypeAmount payTypeAmount : showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {
                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                // Same one-row-per-entry layout from row 7 as the eat-in rows above.
                int rowIndex = showWorkRecord.getTakeOutWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) + 7;
                gdTakeout.add(lb1, 0, rowIndex);
                gdTakeout.add(lb2, 1, rowIndex);
                gdTakeout.add(lb3, 2, rowIndex);
            }
        }
        lbCouponTakeout.setText(String.format(fmtCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getOnlyCouponAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCouponsCouponAmount())));
        lbDiscountTakeout.setText(String.format(fmtDiscount, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getOnlyDiscountAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getCouponsDiscountAmount())));
        lbGiftTakeout.setText(String.format(fmtGift, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getGiftAmount())));
        lbFreeTakeout.setText(String.format(fmtFree, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getFreeAmount())));
        lbGALTakeout.setText(String.format(fmtGAL, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getTakeOutWorkRecordDetailData().getZeroAmount()))));
        lbServerTakeout.setText(String.format(fmtserver, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getServerAmount())));
        lbRealCouponTakeout.setText(String.format(fmtRealCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getTakeOutWorkRecordDetailData().getRealCouponAmount())));

        // The self-take section repeats the same steps on the summed self-take data.
        if (gdSelf.getChildren().size() > 28) {
            gdSelf.getChildren().remove(28, gdSelf.getChildren().size());
        }
        lborderCountSelf.setText(String.format(fmtOrderCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getOrderCount()));
        lborderAmountSelf.setText(String.format(fmtOrderAmount, showWorkRecord.getSelfTakeWorkRecordDetailData().getOrderAmount().subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getCouponAmount()).subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount())));
        lbCashCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getCashCount()));
        lbUnionCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getUnionCount()));
        lbWxCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getWxCount()));
        lbAliCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getAliCount()));
        lbWalletCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getWalletCount()));
        lbFreeCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeCount()));
        lbCreditCountSelf.setText(String.format(fmtCount, showWorkRecord.getSelfTakeWorkRecordDetailData().getCreditCount()));
        lbCashAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCashAmount()));
        lbUnionAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getUnionAmount()));
        lbWxAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getWxPayAmount()));
        lbAliAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getAlipayAmount()));
        lbWalletAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getMemberAmount()));
        lbFreeAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount()));
        lbCreditAmountSelf.setText(MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCreditAmount()));
        // Cleared again before merging the self-take types.
        if (showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts() != null) {
            dataMap.clear();
            for (PayTypeAmount data : showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {
                if (dataMap.containsKey(data.getType())) {
                    dataMap.get(data.getType()).plusCount(data.getCount());
                    dataMap.get(data.getType()).plusAmount(data.getAmount());
                } else {
                    dataMap.put(data.getType(), data);
                }
            }
            showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().clear();
            showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()
                    .addAll(dataMap.values());
            for (PayTypeAmount payTypeAmount : showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {
                Label lb1 = new Label(db.getPayModelTable().getPayName(payTypeAmount.getType()));
                Label lb2 = new Label(String.format(fmtCount, payTypeAmount.getCount()));
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));
                // Same one-row-per-entry layout from row 7 as the other sections.
                int rowIndex = showWorkRecord.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().indexOf(payTypeAmount) + 7;
                gdSelf.add(lb1, 0, rowIndex);
                gdSelf.add(lb2, 1, rowIndex);
                gdSelf.add(lb3, 2, rowIndex);
            }
        }

        lbCouponSelf.setText(String.format(fmtCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getOnlyCouponAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCouponsCouponAmount())));
        lbDiscountSelf.setText(String.format(fmtDiscount, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getOnlyDiscountAmount()), MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getCouponsDiscountAmount())));
        lbGiftSelf.setText(String.format(fmtGift, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getGiftAmount())));
        lbFreeSelf.setText(String.format(fmtFree, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getFreeAmount())));
        lbGALSelf.setText(String.format(fmtGAL, MXUtilsBigDecimal.bigDecimal2String_2(MXUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(showWorkRecord.getSelfTakeWorkRecordDetailData().getZeroAmount()))));
        lbServerSelf.setText(String.format(fmtserver, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getServerAmount())));
        lbRealCouponSelf.setText(String.format(fmtRealCoupon, MXUtilsBigDecimal.bigDecimal2String_2(showWorkRecord.getSelfTakeWorkRecordDetailData().getRealCouponAmount())));

        // Returns the controller so the caller can chain further setup.
        return this;
    }

    /**
     * Adds every counter and amount of data into showData. Pay-type entries are appended as
     * copies and are only merged by type later in initData, so that merge leaves data's own
     * entries as they were.
     */
    private void sumarryShowData(WorkRecordDetailData showData, WorkRecordDetailData data) {
        // Each counter and amount of data is added into showData's matching field, one call per
        // field.
        showData.plusOrderCount(data.getOrderCount());
        showData.plusOrderAmount(data.getOrderAmount());
        showData.plusCouponAmount(data.getCouponAmount());
        // The cancel amount is summed as well, although no label on this screen displays it.
        showData.plusCancelAmount(data.getCancelAmount());
        showData.plusCashCount(data.getCashCount());
        showData.plusUnionCount(data.getUnionCount());
        showData.pluswxCount(data.getWxCount());
        showData.plusAliCount(data.getAliCount());
        showData.plusWalletCount(data.getWalletCount());
        showData.plusFreeCount(data.getFreeCount());
        showData.plusCreditCount(data.getCreditCount());
        showData.plusCashAmount(data.getCashAmount());
        showData.plusUnionAmount(data.getUnionAmount());
        showData.plusWxAmount(data.getWxPayAmount());
        showData.plusAlipayAmount(data.getAlipayAmount());
        showData.plusMemberAmount(data.getMemberAmount());
        showData.plusFreeAmount(data.getFreeAmount());
        showData.plusCreditAmount(data.getCreditAmount());
        showData.plusOnlyCouponAmount(data.getOnlyCouponAmount());
        showData.plusOnlyDiscountAmount(data.getOnlyDiscountAmount());
        showData.plusCouponsCouponAmount(data.getCouponsCouponAmount());
        showData.plusCouponsDiscountAmount(data.getCouponsDiscountAmount());
        showData.plusGiftAmount(data.getGiftAmount());
        showData.plusZeroAmount(data.getZeroAmount());
        showData.plusServerAmount(data.getServerAmount());
        showData.plusRealCouponAmount(data.getRealCouponAmount());
        // Pay-type lists are optional. A null or empty source adds nothing, and the target list is
        // created only when the first entries arrive.
        if (data.getPayTypeAmounts() != null && data.getPayTypeAmounts().size() > 0) {
            if (showData.getPayTypeAmounts() == null) {
                showData.setPayTypeAmounts(new ArrayList<PayTypeAmount>());
            }
            showData.getPayTypeAmounts().addAll(JSON.parseArray(JSON.toJSONString(data.getPayTypeAmounts()), PayTypeAmount.class));
        }
    }

    /**
     * Opens the date picker popup, but only in date mode. In shift mode a toast asks the user to
     * switch to by-date statistics first.
     */
    @FXML
    public void onSelectDate() {
        if (rbWorkRecord.isSelected()) {
            CateDialogHelper.showToastDialog("请先切换到【按日期统计】", 2);
            return;
        }
        dpDay.show();
    }

    /**
     * Registers the callback used by buttonBack. Passing null turns back into a no-op.
     */
    public void setFinanceBusinesePrintListenner(
            FinanceBusinesePrintListenner backListenner) {
        this.backListenner = backListenner;
    }

    /**
     * Works only in shift mode. It opens the shift picker preloaded with the current pick. When
     * the user confirms, the pick is stored and the figures are recomputed for those shifts within
     * the day held in dpDay.
     */
    @FXML
    public void onPickWorkRecord() {
        // In date mode a toast asks the user to switch to by-shift statistics first, and nothing
        // is opened.
        if (rbDate.isSelected()) {
            CateDialogHelper.showToastDialog("请先切换到【按班次统计】", 2);
            return;
        }
        CateDialogHelper.showDialog(PickWorkRecordController.class)
                .initData(workRecordDatas).setPickWorkRecordListener((selectDatas) -> {
                    // Stored before recomputing, so the tip label written by initData reflects
                    // this new pick.
                    workRecordDatas = selectDatas;
                    // dpDay needs a value here. initData(WorkRecordData) sets it from the shown
                    // record's start time.
                    String startTime = String.format("%s 00:00:00", dpDay.getValue().toString());
                    String endTime = String.format("%s 23:59:59", dpDay.getValue().toString());
                    WorkRecordData curWorkRecordData = CateAppManager.getInstance().getRestaurantWorker()
                            .caculateBusiness(startTime, endTime, workRecordDatas);
                    // Start and end are stamped with the day bounds, not with the shifts' own
                    // times.
                    curWorkRecordData.setStartTime(MXUtilsDateTime.string2TimeStamp(startTime));
                    curWorkRecordData.setEndTime(MXUtilsDateTime.string2TimeStamp(endTime));
                    initData(curWorkRecordData);
                });
    }

    /**
     * Clears the shift pick and returns to shift mode, so the next visit starts without a pick.
     */
    @Override
    public void onHide() {
        super.onHide();
        workRecordDatas = null;
        rbWorkRecord.setSelected(true);
    }

    /**
     * Callback for leaving the screen. buttonBack calls onBack only when a listener has been set.
     */
    public interface FinanceBusinesePrintListenner {
        public void onBack();
    }
}
