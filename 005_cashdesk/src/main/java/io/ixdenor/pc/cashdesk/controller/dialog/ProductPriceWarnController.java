/*
 * Shows a price warning message and reports the user's choice to an optional listener: true for
 * confirm, false for cancel.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ProductPriceWarnController extends MXDialogController {

    public static String PANE_NAME = "dialog/product_price_warn";

    private ProductPriceWarnCancelListener cancelListener;

    public void setProductPriceWarnCancelListener(ProductPriceWarnCancelListener listener) {
        this.cancelListener = listener;
    }
    public interface ProductPriceWarnCancelListener {
        void onListening(boolean b);
    }

    @FXML
    private Label labelMessage;

    public void setProductPriceWarnInfo(String message) {
        labelMessage.setText(message);
    }

    /**
     * The dialog closes before the listener runs. With no listener set, the choice is simply
     * dropped.
     */
    @FXML
    public void onConfirm() {
        close();
        if (cancelListener != null)
            cancelListener.onListening(true);
    }
    @FXML
    public void onCancel() {
        close();
        if (cancelListener != null)
            cancelListener.onListening(false);
    }

}
