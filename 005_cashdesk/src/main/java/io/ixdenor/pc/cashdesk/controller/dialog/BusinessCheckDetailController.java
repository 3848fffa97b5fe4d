/*
 * Fills a read-only summary dialog of incoming and outgoing amounts. The amounts come from one
 * WorkRecordDetailData record plus a separately passed order income figure, and each is shown as a
 * ￥-prefixed string. initdata writes all eleven labels in one pass, so it must run after the FXML
 * labels are injected. Enter or Escape closes the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class BusinessCheckDetailController extends MXDialogController {
    public static String PANE_NAME = "dialog/business_check_detail";
    @FXML
    private Label lbOrderIncome;

    //进账
    @FXML
    private Label lbOneOne;
    @FXML
    private Label lbOneTwo;
    @FXML
    private Label lbOneThree;
    @FXML
    private Label lbOneFour;
    @FXML
    private Label lbOneFive;

    //出账
    @FXML
    private Label lbTwoOne;
    @FXML
    private Label lbTwoTwo;
    @FXML
    private Label lbTwoThree;
    @FXML
    private Label lbTwoFour;
    @FXML
    private Label lbTwoFive;

    /**
     * The key handler is attached only when a root node exists. Enter and Escape both just close
     * the dialog; there is no confirm step.
     */
    protected void onStart() {
        if (getRoot() != null) {
            getRoot().setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    close();
                }
                if (event.getCode() == KeyCode.ESCAPE) {
                    close();
                }
            });
        }
    }

    /**
     * When data is null nothing is written, and the labels keep whatever text they already had.
     * When data is present, orderIncomeAmount must be non-null because add is called on it.
     */
    public void initdata(WorkRecordDetailData data, BigDecimal orderIncomeAmount) {
        if (data != null) {
            lbOrderIncome.setText(String.format("点餐实收：￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
            lbOneOne.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
            // The incoming total is order income plus the free, credit and member amounts. For
            // example, 100 + 5 + 20 + 50 gives ￥175.
            lbOneTwo.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount.add(data.getFreeAmount()).add(data.getCreditAmount()).add(data.getMemberAmount()))));
            lbOneThree.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getMemberAmount())));//充值到账
            lbOneFour.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getCreditAmount())));//挂账到账
            lbOneFive.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getFreeAmount())));//掌柜免单

            // The outgoing total is the order amount minus the coupon and zero amounts, for
            // example 200 - 15 - 0.5 = 184.5. The cancel amount is not part of this figure.
            String orderRealAmount = MXUtilsBigDecimal.bigDecimal2String_2(data.getOrderAmount().subtract(data.getCouponAmount()).subtract(data.getZeroAmount()));
            //出账
            lbTwoOne.setText(String.format("￥%s", orderRealAmount));//合计
            // Unlike the total above, this row adds the cancel amount to the order amount, for
            // example 200 + 30 = 230.
            lbTwoTwo.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getOrderAmount().add(data.getCancelAmount()))));
            lbTwoThree.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getCouponAmount())));//优惠
            lbTwoFour.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getCancelAmount())));//退菜
            lbTwoFive.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getZeroAmount())));//抹零
        }
    }


}
