/*
 * Asks the user to confirm clearing a table and can require a typed reason. setConfirmInfo sets
 * the title, the message and whether the reason is needed, and shows or hides the reason box and
 * its label. Confirm closes the dialog and passes the trimmed reason text to the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class ClearTableConfirmController extends MXDialogController {

    public static String PANE_NAME = "dialog/clear_table_confirm";

    private ConfirmListener confirmListener;

    /**
     * False until setConfirmInfo sets it, so by default confirm accepts an empty reason.
     */
    private boolean isNeedReason = false;

    @FXML
    private Label labelTitle;
    @FXML
    private Label labelMessage;
    @FXML
    private TextArea taClearReason;
    @FXML
    private Label lbReasonTitle;

    @Override
    protected void onStartRepeat() {
        // The reason box is emptied and focused on each showing, so an earlier reason is not
        // reused.
        taClearReason.clear();
        taClearReason.requestFocus();
    }

    @FXML
    public void onConfirm() {
        if (isNeedReason) {
            // A reason made only of spaces counts as empty once trimmed, and the dialog stays open
            // with a toast.
            if (taClearReason.getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("消台理由不能为空！！！", 1);
                return;
            }
        }
        close();
        // Receives the trimmed reason, which is an empty string when no reason was required or
        // typed.
        confirmListener.onListening(taClearReason.getText().trim());
    }

    @FXML
    public void onCancel() {
        close();
    }


    public interface ConfirmListener {
        void onListening(String text);
    }

    public void setConfirmListener(ConfirmListener preCheckOutConfirmListener) {
        this.confirmListener = preCheckOutConfirmListener;
    }

    public void setConfirmInfo(String title, String message, boolean isNeedReason) {
        this.isNeedReason = isNeedReason;
        labelTitle.setText(title);
        labelMessage.setText(message);
        taClearReason.setManaged(isNeedReason);
        taClearReason.setVisible(isNeedReason);

        lbReasonTitle.setManaged(isNeedReason);
        lbReasonTitle.setVisible(isNeedReason);
    }

}
