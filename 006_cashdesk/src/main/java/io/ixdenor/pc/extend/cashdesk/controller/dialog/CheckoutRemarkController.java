/*
 * Dialog for typing a checkout remark in a text area. Confirming closes it and passes the trimmed
 * text to the listener, and cancelling just closes it.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class CheckoutRemarkController extends MXDialogController {

    public static String PANE_NAME = "dialog/checkout_remark";

    @FXML
    private TextArea taRemark;

    private CheckoutRemarkListener listener;

    public void setRemark(String remark) {
        // Does nothing when the text area has not been injected.
        if (taRemark != null)
            taRemark.setText(remark);
    }

    @FXML
    public void onSure() {
        close();
        // The remark is trimmed and may be an empty string. Without a listener, confirm only
        // closes.
        if (listener != null) listener.onConfirm(taRemark.getText().trim());
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setCheckoutRemarkListenerListener(CheckoutRemarkListener listener) {
        this.listener = listener;
    }

    public interface CheckoutRemarkListener {
        void onConfirm(String remark);
    }

}
