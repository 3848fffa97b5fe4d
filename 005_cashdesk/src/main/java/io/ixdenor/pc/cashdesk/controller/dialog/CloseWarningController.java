/*
 * Offers off-duty and close choices: onConfirm reports WARNING_TYPE_OFFDUTY and onClose reports
 * WARNING_TYPE_CLOSE to the listener if one is set, while onCancel only closes. Each handler
 * closes the dialog before it notifies the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;

public class CloseWarningController extends MXDialogController {

    public static String PANE_NAME = "dialog/close_warning";

    public static int WARNING_TYPE_OFFDUTY = 0;

    public static int WARNING_TYPE_CLOSE = 1;

    private CloseWarningListener listener;

    @FXML
    public void onConfirm() {
        close();
        if (listener != null) {
            listener.onCloseWarningListener(WARNING_TYPE_OFFDUTY);
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onClose() {
        close();
        if (listener != null) {
            listener.onCloseWarningListener(WARNING_TYPE_CLOSE);
        }
    }

    public void setOnCloseWarningListener(CloseWarningListener listener) {
        this.listener = listener;
    }

    public interface CloseWarningListener {
        void onCloseWarningListener(int warningType);
    }

}
