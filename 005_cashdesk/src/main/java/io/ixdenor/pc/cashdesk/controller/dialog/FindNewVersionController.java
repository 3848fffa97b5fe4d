/*
 * Dialog announcing a program update. showUpdateInfo fills in the version and one icon-marked
 * label for each line of the description, and hides the Close button when the update level is 1.
 * goUpdate and onClose both close the dialog and then report the choice through downloadNow or
 * downloadNextTime.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.update.UpdateProgramData;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * 发现新版本弹窗
 */
public class FindNewVersionController extends MXDialogController {

    public static String PANE_NAME = "dialog/findNewVersion";

    @FXML
    private Label lvNewVersion;
    @FXML
    private Button btnRestart;
    @FXML
    private Button btnClose;
    @FXML
    private VBox vbInfo;

    /**
     * The only way the choice leaves the dialog; if it is null, both buttons just close.
     */
    private UpdateConfirmListener updateConfirmListener;

    @Override
    protected void onCreate() {

    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    @FXML
    public void goUpdate() { // 立即升级
        close();
        if (updateConfirmListener != null) {
            updateConfirmListener.downloadNow();
        }
    }

    @FXML
    public void onClose() { // 下次升级
        close();
        if (updateConfirmListener != null) {
            updateConfirmListener.downloadNextTime();
        }
    }

    public void setUpdateConfirmListener(UpdateConfirmListener updateConfirmListener) {
        this.updateConfirmListener = updateConfirmListener;
    }

    public  interface UpdateConfirmListener {
        void downloadNow();
        void downloadNextTime();
    }

    /**
     * Returns this, so the call can be chained straight after getting the controller.
     */
    public FindNewVersionController showUpdateInfo(UpdateProgramData updateProgramData) {
        lvNewVersion.setText(String.format("版本号:%s", updateProgramData.getVersionName()));
        String[] info = updateProgramData.getDescription().split("\n");
        // Cleared first, so showing it again does not add the lines a second time.
        vbInfo.getChildren().clear();
        if (info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                // trim also strips a trailing carriage return left over when the description uses
                // CRLF line breaks.
                Label lb = new Label(info[i].trim());
                lb.setStyle("-fx-pref-height: 35;-fx-graphic-text-gap: 10;-fx-font-size: 16; -fx-wrap-text: true ; ");
                lb.setGraphic(new ImageView(MXResourcesManager.getDataImage("order_pending16_icon.png")));

                vbInfo.getChildren().add(lb);
            }
        }
        // Level 1 hides Close, leaving only the update button.
        if(updateProgramData.getUpdateLevel() == 1) { //升级级别 1-强制升级
            btnClose.setVisible(false);
        } else {
            btnClose.setVisible(true);
        }
        return this;
    }
}
