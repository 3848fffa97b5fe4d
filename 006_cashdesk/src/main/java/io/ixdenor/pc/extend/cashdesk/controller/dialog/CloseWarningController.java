/*
 * Warning dialog whose confirm button closes it and then calls the optional listener; cancel only
 * closes it.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;

public class CloseWarningController extends MXDialogController {
    public static String PANE_NAME = "dialog/close_warning";

    public interface OnOffOndutyListener {
        void onOffOndutyListener();
    }

    private OnOffOndutyListener listener;
    @FXML
    public void onConfirm() {
        close();
        if (listener != null) {
            listener.onOffOndutyListener();
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    public void setOnOffOndutyListener(OnOffOndutyListener listener) {
        this.listener = listener;
    }
}
