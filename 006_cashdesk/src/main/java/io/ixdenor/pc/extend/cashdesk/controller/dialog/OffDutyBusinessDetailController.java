/*
 * Fills a read-only dialog with one work record's business totals for eat-in, take-out and
 * self-take orders. showBusinessData is the only entry point: for each of the three channels it
 * derives a net income, formats it and eight component amounts as yuan strings, and writes them to
 * fixed labels. When the record is null, every label shows ￥0.00 instead. onCancel just closes the
 * dialog.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Holds no state beyond its labels, so showBusinessData can be called again to refresh the view in
 * place.
 */
public class OffDutyBusinessDetailController extends MXDialogController {
    public static String PANE_NAME  = "dialog/off_duty_business_detail";

    /**
     * Eat-in labels: net income, order total, then coupon, cancel, zero, free, credit and member
     * amounts.
     */
    @FXML
    private Label lbEatinIncome;
    @FXML
    private Label lbEatinOrder;
    @FXML
    private Label lbEatinCoupon;
    @FXML
    private Label lbEatinCancel;
    @FXML
    private Label lbEatinZero;
    @FXML
    private Label lbEatinFree;
    @FXML
    private Label lbEatinCredit;
    @FXML
    private Label lbEatinMember;
    /**
     * Take-out labels, in the same order as the eat-in group.
     */
    @FXML
    private Label lbTakeoutIncome;
    @FXML
    private Label lbTakeoutOrder;
    @FXML
    private Label lbTakeoutCoupon;
    @FXML
    private Label lbTakeoutCancel;
    @FXML
    private Label lbTakeoutZero;
    @FXML
    private Label lbTakeoutFree;
    @FXML
    private Label lbTakeoutCredit;
    @FXML
    private Label lbTakeoutMember;
    /**
     * Self-take labels, in the same order as the eat-in group.
     */
    @FXML
    private Label lbTakeselfIncome;
    @FXML
    private Label lbTakeselfOrder;
    @FXML
    private Label lbTakeselfCoupon;
    @FXML
    private Label lbTakeselfCancel;
    @FXML
    private Label lbTakeselfZero;
    @FXML
    private Label lbTakeselfFree;
    @FXML
    private Label lbTakeselfCredit;
    @FXML
    private Label lbTakeselfMember;

    /**
     * A non-null record must supply all three detail objects and all their amounts, since each is
     * dereferenced with no null check.
     */
    public void showBusinessData(WorkRecordData workRecordData) {
        if (workRecordData != null) {
            BigDecimal eatinIncome = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // Cancel is both added and subtracted, so it nets out: income = order − coupon − zero
            // − free − credit − member. E.g. order 100, cancel 10, coupon 5, zero 0.5, free 2,
            // credit 3, member 4 gives 110 − 5 − 10 − 0.5 − 2 − 3 − 4 = 85.5.
            eatinIncome = workRecordData.getEatInWorkRecordDetailData().getOrderAmount().add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount())
                    .subtract(workRecordData.getEatInWorkRecordDetailData().getCouponAmount())
                    .subtract(workRecordData.getEatInWorkRecordDetailData().getCancelAmount())
                    .subtract(workRecordData.getEatInWorkRecordDetailData().getZeroAmount())
                    .subtract(workRecordData.getEatInWorkRecordDetailData().getFreeAmount())
                    .subtract(workRecordData.getEatInWorkRecordDetailData().getCreditAmount())
                    .subtract(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
            // Each amount is formatted by bigDecimal2String_2 and prefixed with the ￥ sign.
            lbEatinIncome.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(eatinIncome)));

            // The order figure shown includes cancelled amounts: order plus cancel, 110 in the
            // example above, not the bare order amount.
            lbEatinOrder.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getOrderAmount().add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount()))));
            // The remaining components are shown as stored, without any adjustment.
            lbEatinCoupon.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCouponAmount())));
            lbEatinCancel.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCancelAmount())));
            lbEatinZero.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getZeroAmount())));
            lbEatinFree.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getFreeAmount())));
            lbEatinCredit.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCreditAmount())));
            lbEatinMember.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getMemberAmount())));

            BigDecimal takeoutIncome = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // Same net-income formula as for eat-in, applied to the take-out detail.
            takeoutIncome = workRecordData.getTakeOutWorkRecordDetailData().getOrderAmount().add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount())
                    .subtract(workRecordData.getTakeOutWorkRecordDetailData().getCouponAmount())
                    .subtract(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount())
                    .subtract(workRecordData.getTakeOutWorkRecordDetailData().getZeroAmount())
                    .subtract(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount())
                    .subtract(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount())
                    .subtract(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
            lbTakeoutIncome.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(takeoutIncome)));

            // As for eat-in, the displayed order total is order plus cancel.
            lbTakeoutOrder.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getOrderAmount().add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount()))));
            lbTakeoutCoupon.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCouponAmount())));
            lbTakeoutCancel.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount())));
            lbTakeoutZero.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getZeroAmount())));
            lbTakeoutFree.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount())));
            lbTakeoutCredit.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount())));
            lbTakeoutMember.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount())));

            BigDecimal takeoselfIncome = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // Same net-income formula again, applied to the self-take detail.
            takeoselfIncome = workRecordData.getSelfTakeWorkRecordDetailData().getOrderAmount().add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount())
                    .subtract(workRecordData.getSelfTakeWorkRecordDetailData().getCouponAmount())
                    .subtract(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount())
                    .subtract(workRecordData.getSelfTakeWorkRecordDetailData().getZeroAmount())
                    .subtract(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount())
                    .subtract(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount())
                    .subtract(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
            lbTakeselfIncome.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(takeoselfIncome)));

            // Self-take order total, also shown as order plus cancel.
            lbTakeselfOrder.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getOrderAmount().add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount()))));
            lbTakeselfCoupon.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCouponAmount())));
            lbTakeselfCancel.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount())));
            lbTakeselfZero.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getZeroAmount())));
            lbTakeselfFree.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount())));
            lbTakeselfCredit.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount())));
            lbTakeselfMember.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount())));
        } else {
            // With no record, every label shows a fixed zero string, so earlier values are not
            // left on screen.
            lbEatinIncome.setText("￥0.00");
            lbEatinOrder.setText("￥0.00");
            lbEatinCoupon.setText("￥0.00");
            lbEatinCancel.setText("￥0.00");
            lbEatinZero.setText("￥0.00");
            lbEatinFree.setText("￥0.00");
            lbEatinCredit.setText("￥0.00");
            lbEatinMember.setText("￥0.00");

            // Take-out labels reset to zero.
            lbTakeoutIncome.setText("￥0.00");
            lbTakeoutOrder.setText("￥0.00");
            lbTakeoutCoupon.setText("￥0.00");
            lbTakeoutCancel.setText("￥0.00");
            lbTakeoutZero.setText("￥0.00");
            lbTakeoutFree.setText("￥0.00");
            lbTakeoutCredit.setText("￥0.00");
            lbTakeoutMember.setText("￥0.00");

            // Self-take labels reset to zero.
            lbTakeselfIncome.setText("￥0.00");
            lbTakeselfOrder.setText("￥0.00");
            lbTakeselfCoupon.setText("￥0.00");
            lbTakeselfCancel.setText("￥0.00");
            lbTakeselfZero.setText("￥0.00");
            lbTakeselfFree.setText("￥0.00");
            lbTakeselfCredit.setText("￥0.00");
            lbTakeselfMember.setText("￥0.00");
        }
    }

    @FXML
    public void onCancel() {
        this.close();
    }
}
