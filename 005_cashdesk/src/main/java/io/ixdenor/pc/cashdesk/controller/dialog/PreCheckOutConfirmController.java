/*
 * Asks the user to confirm a pre-checkout. Confirming closes the dialog first and then calls the
 * listener's onListening. Closing it any other way calls nothing.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;

public class PreCheckOutConfirmController extends MXDialogController {
    public static String PANE_NAME = "dialog/pre_check_out_confirm";

    private PreCheckOutConfirmListener preCheckOutConfirmListener;

    @FXML
    public void onConfirm() {
        PreCheckOutConfirmController.this.close();
        if (preCheckOutConfirmListener != null) {
            preCheckOutConfirmListener.onListening();
        }
    }

    public void setPreCheckOutConfirmListener(PreCheckOutConfirmListener preCheckOutConfirmListener) {
        this.preCheckOutConfirmListener = preCheckOutConfirmListener;
    }

    public interface PreCheckOutConfirmListener {
        void onListening();
    }
}
