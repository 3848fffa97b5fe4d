/*
 * Progress dialog with a cancel button. The spinner is shown and takes layout space each time the
 * dialog opens, and is hidden and unmanaged when it hides. goCancel closes the dialog first and
 * then notifies the registered CancelListenner, if one is set.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class ProgressDialogCanCancelController extends MXDialogController {
    public static String PANE_NAME = "dialog/progress_can_cancel_dialog";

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
        progress.setManaged(false);
    }

    public void setMessage(String message) {
        labelMessage.setText(message);
    }

    @FXML
    public void  goCancel(){
        close();
        if (cancelListenner != null) {
            cancelListenner.onCancel();
        }
    }


    public void setCancelListenner(CancelListenner cancelListenner) {
        this.cancelListenner = cancelListenner;
    }

    /**
     * Called after the dialog has already closed, so the callback can open other dialogs.
     */
    public interface CancelListenner {
        void onCancel();
    }
}
