/*
 * Dialog for cancelling a pre-checkout. onCancelPreCheckout closes the dialog and then calls the
 * listener's onConfirm, while onClose only closes it. The listener is optional, so a missing one
 * is skipped.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;

public class PreCheckoutOrderController extends MXDialogController {
    public static String PANE_NAME = "dialog/pre_checkout_order";

    private  PreCheckoutOrderListener  listener;
    public PreCheckoutOrderController() {
        super();
    }

    @FXML public void onCancelPreCheckout() {
        PreCheckoutOrderController.this.close();
        if(listener != null){
            listener.onConfirm();
        }
    }
    @FXML  public void onClose() {
        this.close();
    }

    public void setPreCheckoutOrderListener(PreCheckoutOrderListener listener) {
        this.listener = listener;
    }

    public interface PreCheckoutOrderListener{
        void onConfirm();
    }
}
