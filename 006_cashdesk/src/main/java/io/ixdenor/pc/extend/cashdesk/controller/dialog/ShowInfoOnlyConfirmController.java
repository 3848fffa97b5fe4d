/*
 * Single-button message dialog. showInfo sets the title, the message and the button label, and
 * sure closes the dialog and then calls the confirm listener if one is set.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ShowInfoOnlyConfirmController extends MXDialogController {
    public static String PANE_NAME = "dialog/show_info_only_confirm";
    @FXML
    private Label dialogTitle;
    @FXML
    private Label messageValue;
    @FXML
    private Button btnConfirm;

    private ConfirmListener confirmListener;

    /**
     * Empty body, so the label texts persist between openings until showInfo is called again.
     */
    @Override
    protected void onStartRepeat() {

    }

    public void showInfo(String title, String value, String confirmLabel) {
        dialogTitle.setText(title);
        messageValue.setText(value);
        btnConfirm.setText(confirmLabel);
    }


    /**
     * close runs before the listener, so any follow-up the listener starts happens after this
     * dialog has closed.
     */
    @FXML
    public void sure() {
        close();

        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
