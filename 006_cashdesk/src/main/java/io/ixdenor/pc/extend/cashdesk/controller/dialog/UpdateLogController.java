/*
 * Shows release notes: a version label, then one icon-prefixed label per line of the given text,
 * rebuilt on each call.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class UpdateLogController extends MXDialogController {
    public static String PANE_NAME = "dialog/update_log";
    @FXML
    private Label lvNewVersion;
    @FXML
    private Button btnClose;
    @FXML
    private VBox vbInfo;


    @Override
    protected void onCreate() {
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    @FXML
    public void onClose() {
        close();
    }

    /**
     * Lines come from splitting on "\n". "a\n\nb" yields three labels, including an empty middle
     * one, while trailing empty lines are dropped by String.split.
     */
    public void showUpdateLog(String updateLog, String version) {
        lvNewVersion.setText(String.format("版本号:%s", version));
        String[] info = updateLog.split("\n");
        // The box is cleared first so repeated calls replace the notes rather than append to them.
        vbInfo.getChildren().clear();
        if (info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                Label lb = new Label(info[i].trim());
                lb.setStyle("-fx-pref-height: 35;-fx-graphic-text-gap: 10;-fx-font-size: 16; -fx-wrap-text: true ; ");
                lb.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_pending16_icon.png")));
                vbInfo.getChildren().add(lb);
            }
        }
    }
}
