/*
 * Collects a free-text reason in a text area and passes the trimmed text to a listener on confirm.
 * A blank or whitespace-only entry shows a toast and leaves the dialog open, and onRepeat clears
 * the area and gives it focus.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class MeituanRefuseRefundReasonController extends MXDialogController {

    public static String PANE_NAME = "dialog/meituan_refuse_refund_reason";

    @FXML
    TextArea inputText;

    private MeituanRefuseRefundReasonListener listener;

    @Override
    protected void onRepeat() {
        inputText.clear();
        inputText.requestFocus();
    }

    @FXML
    public void onSure() {
        if (inputText.getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("拒绝退款理由不能为空", 1);
        } else {
            close();
            if (listener != null) {
                // The text is trimmed again here, so leading and trailing spaces never reach the
                // listener.
                listener.onConfirm(inputText.getText().trim());
            }
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setMeituanRefuseRefundReasonListener(MeituanRefuseRefundReasonListener listener) {
        this.listener = listener;
    }

    public interface MeituanRefuseRefundReasonListener {
        public void onConfirm(String reason);
    }

}
