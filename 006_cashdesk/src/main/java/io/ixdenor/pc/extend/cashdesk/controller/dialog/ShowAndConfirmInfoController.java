/*
 * Two-button confirmation dialog. showInfo fills the title, a key and value message, and both
 * button labels, and returns this so setNextActionListenner can be chained. Each button closes the
 * dialog first and then notifies the listener, which is optional.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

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

    /**
     * Empty body, so nothing in this class is reset when the dialog starts again. The texts stay
     * as the last showInfo call left them.
     */
    @Override
    protected void onStartRepeat() {

    }

    public ShowAndConfirmInfoController showInfo(String title, String key, String value, String confirmLabel, String cancelLabel) {
        dialogTitle.setText(title);
        messageTitle.setText(key);
        messageValue.setText(value);
        btnConfirm.setText(confirmLabel);
        btnCancel.setText(cancelLabel);
        return this;
    }

    /**
     * With no listener set, cancel and sure only close the dialog.
     */
    @FXML
    public void cancel() {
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

    public void setNextActionListenner(NextActionListenner nextActionListenner) {
        this.nextActionListenner = nextActionListenner;
    }

    public interface NextActionListenner {
        void onConfirm();

        void onCancel();
    }
}
