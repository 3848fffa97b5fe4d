/*
 * Collects a payment amount, capped at a caller-supplied maximum, through a text field and an
 * on-screen keypad, and reports it to an InputAmountConfirmListener. setData stores the cap and
 * prefills the field with it at two decimals. A text listener installed in onControl rolls back a
 * lone "-" or "." and any value above the cap by restoring the previous text. Keypad handlers
 * rebuild the field text from its current content, so every key press passes through that same
 * listener. sure() checks the entry again and closes the dialog before handing the parsed amount
 * to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.javafx.view.labelfield.MixunLabelFieldDecimal;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;

public class InputOnlineCheckoutAmountController extends MXDialogController {

    public static String PANE_NAME = "dialog/input_online_checkout_amount";

    @FXML
    private MixunLabelFieldDecimal lfAmount;

    private InputAmountConfirmListener confirmListener;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;
    @FXML
    private Button btnPoint;

    private String keyboardValue = "";

    /**
     * Upper bound enforced by the text listener; it stays zero until setData runs, so before then
     * any positive entry is reverted.
     */
    private BigDecimal maxPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    public InputOnlineCheckoutAmountController setData(BigDecimal maxAmount) {
        maxPayAmount = maxAmount;
        lfAmount.getTextField().setText(MXUtilsBigDecimal.bigDecimal2String_2(maxAmount));
        return this;
    }

    @FXML
    public void sure() {

        // Rejects empty text and text that is only a sign or a decimal point, since neither forms
        // an amount.
        if (lfAmount.getTextField().getText().isEmpty() || lfAmount.getTextField().getText().trim().equals("-") || lfAmount.getTextField().getText().trim().equals(".")) {
            CateDialogHelper.showToastDialog("请输入支付金额", 1);
            return;
        }

        if (confirmListener != null) {
            // compareTo(...) < 1 means the amount is zero or negative; such values show a toast
            // and leave the dialog open.
            if (MXUtilsBigDecimal.getBigDecimal(lfAmount.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                CateDialogHelper.showToastDialog("请输入大于 0 的支付金额", 1);
            } else {
                // The dialog is closed before the callback runs, so the listener receives the
                // amount after the dialog is gone.
                close();
                confirmListener.onConfirm(
                        MXUtilsBigDecimal.getBigDecimal(lfAmount.getTextField().getText().trim()));
            }
        } else {
            // With no listener there is nothing to receive the value, so confirm just closes
            // without the positivity check.
            close();
        }
    }

    @Override
    protected void onStartRepeat() {
        // Each new showing starts with focus in the field and the text emptied.
        lfAmount.getTextField().requestFocus();
        lfAmount.getTextField().clear();
    }

    @Override
    protected void onControl() {
        super.onControl();
        // Pressing Enter in the field acts like the confirm button.
        lfAmount.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                sure();
            }
        });
        lfAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            // Any exception thrown while parsing is swallowed, which leaves the new text in place.
            try {
                if (newValue == null ) {
                    return;
                }
                // A lone sign or point is rolled back to the previous text.
                if (newValue.equals("-") || newValue.equals(".")){
                    lfAmount.getTextField().setText(oldValue);
                    return;
                }
                // Example: with the cap at 50.00, typing 60 compares as 1 against the cap, so the
                // text reverts to its old value and a toast names 50.00.
                if (MXUtilsBigDecimal.getBigDecimal(newValue).compareTo(maxPayAmount) == 1) {
                    lfAmount.getTextField().setText(oldValue);
                    CateDialogHelper.showToastDialog(String.format("超过最大支付金额:%s",MXUtilsBigDecimal.bigDecimal2String_2(maxPayAmount)),1);
                }
            } catch (Exception ignore) {}
        });
    }

    @FXML
    public void cancel() {
        close();
        if (confirmListener != null) {
            confirmListener.onCancel();
        }
    }

    public void setConfirmListener(InputAmountConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 数字键盘 点击事件
     *
     * @param btn
     */
    @FXML
    public void onClick(ActionEvent btn) {

        // Starts from the field's current text rather than the stored keyboardValue, so typed
        // input and keypad input combine.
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
            // Any other button, such as a digit key, appends its own label text.
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Writing the text fires the text listener, which may revert it if it exceeds the cap.
        lfAmount.getTextField().setText(keyboardValue.trim());
    }


    /**
     * 数字键盘 点击事件
     *
     * @param btn
     */
    @FXML
    private void setButtonClick(ActionEvent btn) {
        // 获取当前键盘值

        keyboardValue = lfAmount.getTextField().getText().trim();
        // Same keypad logic as onClick, with one extra branch in which btnPoint appends a decimal
        // point.
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);


        if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        lfAmount.getTextField().setText(keyboardValue.trim());
    }

    /**
     * onConfirm receives the parsed positive amount after the dialog has closed; onCancel runs
     * after a cancel has closed it.
     */
    public interface InputAmountConfirmListener {
        public void onConfirm(BigDecimal amount);
        public void onCancel();
    }
}
