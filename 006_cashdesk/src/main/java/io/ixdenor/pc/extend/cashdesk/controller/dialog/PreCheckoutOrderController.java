/*
 * Dialog for cancelling a pre-checkout: the cancel action closes it and calls the listener's
 * onConfirm, while onClose only closes it without any callback.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;

public class PreCheckoutOrderController extends MXDialogController {

    public static String PANE_NAME = "dialog/pre_checkout_order";

    private PreCheckoutOrderListener listener;

    @FXML
    public void onCancelPreCheckout() {
        close();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @FXML
    public void onClose() {
        close();
    }

    public void setPreCheckoutOrderListener(PreCheckoutOrderListener listener) {
        this.listener = listener;
    }

    public interface PreCheckoutOrderListener {
        void onConfirm();
    }
}
