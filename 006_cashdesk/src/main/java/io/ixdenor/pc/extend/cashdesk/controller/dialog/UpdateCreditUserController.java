/*
 * An edit dialog for a credit user's name, phone and remark. initInfo loads the fields from a
 * given record. onSure checks that the name is not empty and that the phone is a valid mobile
 * number, writes the trimmed values back into that same record and sends it through the cate
 * socket client. A phone listener installed in onControl stops the field from going past 11
 * characters.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionCreditUser;
import io.ixdenor.pc.extend.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldIntegerImagePane;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldStringImagePane;

import javafx.fxml.FXML;

public class UpdateCreditUserController extends MXDialogController {
    public static String PANE_NAME = "dialog/update_credit_user";
    @FXML
    private TextFieldStringImagePane tfName;
    @FXML
    private TextFieldStringImagePane tfRemark;
    @FXML
    private TextFieldIntegerImagePane tfPhone;

    /**
     * Set only by initInfo, so onSure requires initInfo to have been called first.
     */
    private CreditUserData curCreditUserData;


    @Override
    protected void onControl() {
        // Keep the phone number at most 11 digits long
        tfPhone.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue != null && !newValue.isEmpty() && newValue.length() > 11) {
                    // Restores the previous text instead of trimming, so typing a 12th digit
                    // leaves the earlier 11-digit value.
                    tfPhone.setText(oldValue);
                }
            } catch (Exception ignored) {

            }

        });
    }

    public void initInfo(CreditUserData creditUserData) {
        curCreditUserData = creditUserData;
        tfName.getTextField().setText(curCreditUserData.getUsername());
        tfPhone.setText(curCreditUserData.getCellphone());
        tfRemark.getTextField().setText(curCreditUserData.getRemark());
        tfName.requestFocus();
        tfName.getTextField().selectEnd();
    }

    @FXML
    public void onSure() {
        String name = tfName.getTextField().getText().trim();
        String phone = tfPhone.getText().trim();
        String remark = tfRemark.getTextField().getText().trim();
        // Checks run in order: name, then phone presence, then phone format. Each failure shows a
        // toast, moves focus to the offending field and aborts.
        if (name.isEmpty()) {
            CateDialogHelper.showToastDialog("姓名不能为空!", 1);
            tfName.requestFocus();
            tfName.getTextField().selectEnd();
            return;
        }
        if (phone.isEmpty()) {
            CateDialogHelper.showToastDialog("手机号码不能为空!", 1);
            tfPhone.requestFocus();
            tfPhone.getTextField().selectEnd();
            return;
        }
        // Needs exactly 11 digits: one of the listed two-digit prefixes followed by 8 digits. For
        // example, "13812345678" passes and "12012345678" fails.
        if (!phone.matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9])|(16[0-9]))\\d{8}$")) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_phone_format_error"), 1);
            tfPhone.requestFocus();
            tfPhone.getTextField().selectEnd();
            return;
        }
        // The record passed to initInfo is modified in place before sending, so the caller's copy
        // shows the edits at once.
        curCreditUserData.setCellphone(phone);
        curCreditUserData.setUsername(name);
        curCreditUserData.setRemark(remark);
        ActionCreditUser actionCreditUser = new ActionCreditUser();
        actionCreditUser.setCreditUser(curCreditUserData);
        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(24021).setData(actionCreditUser));
        close();
    }

    @FXML
    public void onCancel() {
        close();
    }

}
