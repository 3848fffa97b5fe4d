/*
 * Controls a loading dialog that shows a message next to a progress spinner.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class LoadingDialogController extends MXDialogController {

    public static String PANE_NAME = "dialog/loading_dialog";

    /**
     * The spinner is made visible and managed each time the dialog starts. onHide hides it and
     * takes it out of layout, so it neither shows nor reserves space.
     */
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

    @FXML
    private Label labelMessage;
    @FXML
    ProgressIndicator progress;

    public void setMessage(String message) {
        labelMessage.setText(message);
    }
}
