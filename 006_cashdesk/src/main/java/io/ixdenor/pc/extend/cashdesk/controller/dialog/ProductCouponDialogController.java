/*
 * Dialog for entering a discount amount on a single product. A text listener keeps the input at or
 * below 100000. An on-screen keypad edits the same field. sure caps the amount at the staff's
 * product max coupon before passing the text to the listener. getStaffAccount stores the staff
 * account that sure reads, so it must be called before sure.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.field.MXFieldDecimal;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

/**
 * 单品优惠
 */
public class ProductCouponDialogController extends MXDialogController {

    public static String PANE_NAME = "dialog/product_coupon_dialog";

    @FXML
    private MXFieldDecimal textField;

    private productCouponListener listener;

    private StaffAccountData staffAccountData;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;

    /**
     * Working copy of the field text, used only inside onClick.
     */
    private String keyboardValue = "";

    @Override
    protected void onStartRepeat() {
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        // Reverts a lone "-" or "." and any value above 100000 to the previous text. Example:
        // "10000" followed by another 0 gives 100000, which is kept, but one more 0 is reverted.
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                if (newValue.equals("-") || newValue.equals(".")) {
                    textField.setText(oldValue);
                } else {
                    if (MXUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(MXUtilsBigDecimal
                            .getBigDecimal("100000")) == 1)
                        textField.setText(oldValue);
                }
            }
        });
        textField.setOnKeyPressed(event -> {
            // Pressing Enter in the field runs the same check as the confirm button.
            if (event.getCode() == KeyCode.ENTER) sure();
        });
    }

    public void getStaffAccount(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
    }

    @FXML
    public void sure() {
        // An amount above the max coupon replaces the field with that max and shows a toast,
        // keeping the dialog open. Example: with a max of 10, entering 12 leaves 10 in the field,
        // while entering 8 closes the dialog and passes "8".
        if (MXUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(staffAccountData.getProductMaxCoupon())
                == 1) {
            textField.setText(MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()));
            CateDialogHelper.showToastDialog(String.format("当前员工单品最大优惠金额为%s元",
                    MXUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())), 1);
        } else {
            close();
            if (listener != null)
                listener.setProductCoupon(textField.getText());
        }
    }

    @FXML
    public void cancel() {
        close();
    }

    public void setProductCouponListener(productCouponListener listener) {
        this.listener = listener;
    }


    /**
     * Del removes the last character, the point button appends ".", and other buttons append their
     * label. The new text goes through setText, so the 100000 limit still applies.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = textField.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        textField.selectEnd();
    }

    public interface productCouponListener {
        void setProductCoupon(String newCoupon);
    }

}
