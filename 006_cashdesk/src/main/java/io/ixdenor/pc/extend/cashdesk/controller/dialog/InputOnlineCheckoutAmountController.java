/*
 * Collects a payment amount through a decimal field and an on-screen keypad, capped by the maximum
 * passed to setData. Every text change, whether typed or keyed, goes through one listener that
 * puts back the previous text when the value is above the cap. sure() then rejects blank or
 * non-positive text and hands the parsed BigDecimal to the listener after closing. maxPayAmount
 * starts at zero, so until setData runs the listener reverts any positive entry.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldDecimal;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

/**
 * 金额输入界面
 */
public class InputOnlineCheckoutAmountController extends MXDialogController {

    public static String PANE_NAME = "dialog/input_online_checkout_amount";

    @FXML
    private MixunLabelFieldDecimal lfAmount;
    private InputAmountConfirmListener confirmListener;

    @FXML
    private Button btnDel; //删除
    @FXML
    private Button btnClear; //清除
    @FXML
    private Button btnPoint; //点

    /**
     * Scratch buffer for keypad edits; each click reloads it from the field, so typed and keyed
     * input mix freely and the field text stays the source of truth.
     */
    private String keyboardValue = "";

    /**
     * 最大支付金额
     */
    private BigDecimal maxPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    /**
     * Stores the cap and pre-fills the field with it through bigDecimal2String_2, so the dialog
     * opens offering the full amount.
     */
    public void setData(BigDecimal maxAmount) {
        maxPayAmount = maxAmount;
        lfAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
    }

    @FXML
    public void sure() {
        if (lfAmount.getTextField().getText().isEmpty() || lfAmount.getTextField().getText().trim().equals("-") ||
                lfAmount.getTextField().getText().trim().equals(".")) {  //选择后点击确认，做非空判断或者输入[点]，[加减]号
            CateDialogHelper.showToastDialog("请输入支付金额", 1);
        } else {
            // A value of zero or less gets the toast and the dialog stays open for another try.
            if (this.confirmListener != null) {
                // compareTo(...) < 1 holds for results -1 and 0, so both "0.00" (equal to zero)
                // and negatives fail.
                if (MXUtilsBigDecimal.getBigDecimal(lfAmount.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                    CateDialogHelper.showToastDialog("请输入大于 0 的支付金额", 1);
                } else {  //判断输入金额不能小于等于0
                    // The dialog is already closed when onConfirm runs, and the amount is parsed
                    // again from the trimmed text.
                    close();
                    confirmListener.onConfirm(MXUtilsBigDecimal.getBigDecimal(lfAmount.getTextField().getText().trim()));
                }
            } else {
                // With no listener, confirm only closes and skips the zero check.
                close();
            }
        }
    }

    @Override
    protected void onStartRepeat() {
        // Each time the dialog is shown again the field is focused and emptied, dropping any
        // earlier entry.
        lfAmount.getTextField().requestFocus();
        lfAmount.getTextField().clear();
    }

    @Override
    protected void onControl() {
        super.onControl();

        // Enter on the field runs the same checks as the confirm button.
        lfAmount.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                sure();
            }
        });

        // Setting oldValue back re-fires this listener with a value that was already accepted, so
        // the revert settles at once.
        lfAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue == null) {
                    return;
                }

                //输入的只有负号或点时恢复原值
                if(newValue.equals("-") || newValue.equals(".")) {
                    lfAmount.getTextField().setText(oldValue);
                    return;
                }

                BigDecimal sourceAmout = MXUtilsBigDecimal.getBigDecimal(newValue);
                // compareTo == 1 only when strictly greater, so an amount equal to the cap is
                // kept; with a cap of 100.00, the text 100.5 is put back to the previous text and
                // a toast shows the cap.
                if(sourceAmout.compareTo(maxPayAmount) == 1) {
                    lfAmount.getTextField().setText(oldValue);
                    CateDialogHelper.showToastDialog(String.format("超过最大支付金额:%s",
                            MXUtilsBigDecimal.bigDecimal2String_2(maxPayAmount)), 1);
                }
            }catch (Exception e) {
            }
        });
    }

    @FXML
    public void cancel() {
        // Closes first, then notifies onCancel.
        close();
        if (this.confirmListener != null) {
            confirmListener.onCancel();
        }
    }

    public void setConfirmListener(InputAmountConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    /**
     * 设置键盘
     */
    @FXML
    public void onClick(ActionEvent btn) {
        // Starts from the current trimmed field text; del drops the last character, clear empties
        // it, and any other button appends its own label.
        keyboardValue = lfAmount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Writing the text fires the cap listener, so keypad input is limited the same way as
        // typing.
        lfAmount.getTextField().setText(keyboardValue.trim());
    }

    /**
     * 设置键盘（含小数点按钮）
     */
    @FXML
    private void setButtonClick(ActionEvent btn) {
        // Same keypad logic as onClick, with btnPoint appending a literal "."; it is private and
        // reached only through FXML wiring.
        keyboardValue = lfAmount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnPoint) {  //如果点的是点号
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) { //如果点的是删除
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) { //如果点的是清除
            keyboardValue = "";
        } else { //如果输入的是数字
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        lfAmount.getTextField().setText(keyboardValue.trim());
    }


    /**
     * onCancel is called only from cancel(); a bad amount in sure() leaves the dialog open.
     */
    public interface InputAmountConfirmListener {
        /**
         * Receives an amount above zero and not above the cap.
         */
        void onConfirm(BigDecimal amount);
        void onCancel();
    }
}
