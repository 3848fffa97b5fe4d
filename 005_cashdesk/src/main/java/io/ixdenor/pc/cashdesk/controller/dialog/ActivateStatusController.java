package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

/**
 * Progress of the first data pull after activation. ClientMessageReader4Internet opens it when the
 * registration succeeds, moves it forward after each kind of data and closes it when the pull ends.
 */
public class ActivateStatusController extends MXDialogController {

    public static String PANE_NAME = "dialog/activate_status";

    @FXML
    private ProgressBar pbActivate;
    @FXML
    private Label lbPercent;
    @FXML
    private Label lbStatus;
    @FXML
    private Label lbInfo;

    /**
     * @param percent 0–100 as text, e.g. "40"
     * @param status  the step now running
     */
    public void setActivateStatus(String percent, String status) {
        int value = Integer.parseInt(percent.trim());
        value = Math.max(0, Math.min(100, value));
        pbActivate.setProgress(value / 100.0);
        lbPercent.setText(String.format("%d%%", value));
        lbStatus.setText(status);
        lbInfo.setText("");
    }

    /**
     * A detail line under the step, e.g. how many rows of the current kind arrived so far.
     */
    public void setActivateStatusInfo(String info) {
        lbInfo.setText(info);
    }
}
