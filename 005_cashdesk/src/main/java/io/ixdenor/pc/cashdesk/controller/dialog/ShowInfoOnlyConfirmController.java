/*
 * One-button information dialog. showInfo sets the title, the message and the button label, and
 * returns this. sure() closes the dialog and then calls the optional ConfirmListener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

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

    protected void onStart() {

    }

    public ShowInfoOnlyConfirmController showInfo(String title, String value,String btnConfirmLabel) {
        dialogTitle.setText(title);
        messageValue.setText(value);
        btnConfirm.setText(btnConfirmLabel);
        return this;
    }


    @FXML
    public void sure() {
        // Closes the dialog first; the listener is optional.
        close();
        if (confirmListener!=null){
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
