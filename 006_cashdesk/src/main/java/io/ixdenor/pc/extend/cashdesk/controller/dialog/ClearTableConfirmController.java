/*
 * Confirmation dialog for clearing a table, with an optional reason. setConfirmInfo sets the title
 * and message and shows or hides the reason field. onStartRepeat empties the field each time the
 * dialog opens. onConfirm requires a non-blank reason when one is needed, then closes and passes
 * the trimmed text to the listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

/**
 * 清台检查
 */

public class ClearTableConfirmController extends MXDialogController {
    public static String PANE_NAME = "dialog/clear_table_confirm";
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
        taClearReason.clear();
    }

    public interface ConfirmListener {
        void onListening(String reason);
    }

    private ConfirmListener confirmListener;
    /**
     * False by default, so the reason is optional until setConfirmInfo turns it on.
     */
    private boolean isNeedReason = false;

    @FXML
    public void onConfirm() {
        // With no listener set, confirm neither closes the dialog nor shows anything.
        if (confirmListener != null) {
            if (isNeedReason && taClearReason.getText().trim().isEmpty()) {
                CateDialogHelper.showToastDialog("消台理由不能为空！！！", 1);
                return;
            }
            close();
            // The reason is trimmed before it is passed on, so a reason of only spaces arrives as
            // an empty string when no reason is required.
            confirmListener.onListening(taClearReason.getText().trim());
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setConfirmListener(ConfirmListener preCheckOutConfirmListener) {
        confirmListener = preCheckOutConfirmListener;
    }

    /**
     * @param title        confirm title
     * @param message      confirm message
     * @param isNeedReason is need reason
     */
    public void setConfirmInfo(String title, String message, boolean isNeedReason) {
        this.isNeedReason = isNeedReason;
        labelTitle.setText(title);
        labelMessage.setText(message);
        // setManaged and setVisible are switched together, so a hidden reason field and label also
        // give up their layout space.
        taClearReason.setManaged(isNeedReason);
        taClearReason.setVisible(isNeedReason);
        lbReasonTitle.setManaged(isNeedReason);
        lbReasonTitle.setVisible(isNeedReason);
    }

}
