/*
 * Dialog controller that collects a typed member card number and a chip code read through a
 * separate card-reading dialog, then hands both to a confirm listener. onStartRepeat resets the
 * number field, the scan button's text and style, and the stored chip code each time the dialog is
 * shown again. scanCard opens the reader dialog and keeps the code only on a successful scan.
 * AddSure checks that both values are present before calling the listener and closing.
 * setConfirmListenner must be called before the user can confirm.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.view.TextFieldIntegerImagePane;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class AddEntityCardController extends MXDialogController {

    public static String PANE_NAME = "dialog/add_or_merge_entity_card";
    @FXML
    private TextFieldIntegerImagePane textFieldAddMemberNumber;
    @FXML
    private Label lbTitle;
    @FXML
    private Button btnScanStatus;
    private ConfirmListenner confirmListenner;
    /**
     * Chip code from the last successful scan. An empty value means no card has been read yet, and
     * AddSure rejects that.
     */
    private String chipNumber = "";

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onControl() {

    }

    @Override
    protected void onStartRepeat() {
        // Passing false re-enables the number field, because setEditStatue forwards its argument
        // to setDisable.
        setEditStatue(false);
        textFieldAddMemberNumber.getTextField().clear();
        textFieldAddMemberNumber.requestFocus();
        btnScanStatus.setText("点我读取实体卡");
        // Clearing the style classes before adding one keeps a single status class on the button,
        // so the normal and success styles never stack.
        btnScanStatus.getStyleClass().clear();
        btnScanStatus.getStyleClass().add("btn-scand-status-normal");
        chipNumber = "";
    }

    protected void onStart() {
        textFieldAddMemberNumber.requestFocus();
    }

    @FXML
    public void scanCard() {
        CateDialogHelper.showDialog(ReadCardController.class, getDialog())
                .setScanSuccessLintener(new ReadCardController.ScanLintener() {
                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        // Failed scans change nothing, so any earlier chip code and the button
                        // state stay as they were.
                        if (isSuccess) {
                            chipNumber = code;
                            btnScanStatus.setText("卡片读取成功！");
                            btnScanStatus.getStyleClass().clear();
                            btnScanStatus.getStyleClass().add("btn-scand-status-success");
                        }
                    }
                });
    }

    @FXML
    public void AddSure() {
        // The card number is checked before the chip, so with both missing the user is asked for
        // the number first.
        if (textFieldAddMemberNumber.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入卡号!", 1);
            return;
        }
        if (chipNumber.trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请刷卡!", 1);
            return;
        }
        // Both values are passed trimmed, chip code first and typed card number second.
        confirmListenner.onConfirm(chipNumber.trim(), textFieldAddMemberNumber.getTextField().getText().trim());
        after();
    }

    private void after() {
        setEditStatue(false);
        close();
    }

    private void setEditStatue(boolean isEdit) {
        textFieldAddMemberNumber.setDisable(isEdit);
    }

    @FXML
    public void AddCancel() {
        close();
    }

    public void setConfirmListenner(ConfirmListenner confirmListenner) {
        this.confirmListenner = confirmListenner;
    }

    /**
     * Returns this so the title can be chained onto the call that creates the dialog.
     */
    public AddEntityCardController initTitle(String title) {
        lbTitle.setText(title);
        return this;
    }

    public interface ConfirmListenner {
        void onConfirm(String chipNumber, String cardNumber);
    }
}
