/*
 * Modal progress dialog with a message label and a spinner. Each start shows the spinner and gives
 * it layout space, and hiding removes both. goCancel closes the dialog and then notifies the
 * registered CancelListenner.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class CheckoutProgressDialogController extends MXDialogController {


    public static String PANE_NAME = "dialog/checkout_progress_dialog";

    @FXML
    private Label labelMessage;

    private CancelListenner cancelListenner;
    @FXML
    ProgressIndicator progress;

    @Override
    protected void onStartRepeat() {
        progress.setVisible(true);
        progress.setManaged(true);
    }

    @Override
    public void onHide() {
        progress.setVisible(false);
        // Setting managed to false as well as invisible takes the spinner out of the layout, not
        // just out of view.
        progress.setManaged(false);
    }

    public void setMessage(String message) {
        labelMessage.setText(message);
    }

    @FXML
    public void goCancel() {
        close();
        // The listener is called without a null check after closing.
        cancelListenner.onCancel();
    }

    public void setCancelListenner(CancelListenner cancelListenner) {
        this.cancelListenner = cancelListenner;
    }

    public interface CancelListenner {
        void onCancel();
    }
}
