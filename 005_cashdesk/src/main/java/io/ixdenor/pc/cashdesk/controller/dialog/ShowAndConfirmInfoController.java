/*
 * Generic two-button dialog. showInfo fills the title, the key/value message and both button
 * labels, and returns this for chaining. Each button closes the dialog before calling the optional
 * listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ShowAndConfirmInfoController extends MXDialogController {
    public static String PANE_NAME = "dialog/show_confirm_info";

    @FXML
    private Label dialogTitle;
    @FXML
    private Label messageTitle;
    @FXML
    private Label messageValue;
    @FXML
    private Button btnConfirm;
    @FXML
    private Button btnCancel;
    private NextActionListenner nextActionListenner;

    protected void onStart() {

    }

    public ShowAndConfirmInfoController showInfo(String title, String key, String value, String btnConfirmLabel, String cancelConfirmLabel) {
        dialogTitle.setText(title);
        messageTitle.setText(key);
        messageValue.setText(value);
        btnConfirm.setText(btnConfirmLabel);
        btnCancel.setText(cancelConfirmLabel);
        return this;
    }

    @FXML
    public void cancel() {
        // The dialog is closed before the listener runs, and nothing is called when no listener is
        // set.
        close();
        if (nextActionListenner != null) {
            nextActionListenner.onCancel();
        }
    }

    @FXML
    public void sure() {
        close();
        if (nextActionListenner != null) {
            nextActionListenner.onConfirm();
        }
    }

    /**
     * Callback for the two buttons; onCancel defaults to a no-op, so a lambda can supply only
     * onConfirm.
     */
    public interface NextActionListenner {
        void onConfirm();

        default void onCancel() {
        }
    }

    public void setNextActionListenner(NextActionListenner nextActionListenner) {
        this.nextActionListenner = nextActionListenner;
    }
}
