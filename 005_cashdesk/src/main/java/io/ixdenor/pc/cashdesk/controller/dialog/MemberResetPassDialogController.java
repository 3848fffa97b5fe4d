/*
 * Asks for a member password twice and passes the trimmed value to a listener when both entries
 * match. The first entry must be exactly six digits or empty, and a mismatch shows a toast and
 * clears both fields.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.view.PassworkFieldImagePane;

import javafx.fxml.FXML;

public class MemberResetPassDialogController extends MXDialogController {

    public static String PANE_NAME = "dialog/member_reset_password";

    @FXML
    private PassworkFieldImagePane textField; //请输入会员6位数字密码
    @FXML
    private PassworkFieldImagePane textFieldTwo; //请输入会员6位数字密码

    private ConfirmListenner listener;

    @Override
    protected void onStartRepeat() {

        textField.getTextField().setText("");
        textFieldTwo.getTextField().setText("");
        textField.requestFocus();
    }

    @FXML
    public void sure(){

        // Empty is let through: the caller then clears the member's pay password.
        if (!textField.getTextField().getText().trim().matches("(\\d{6})?")){
            CateDialogHelper.showToastDialog("请输入会员6位数字密码", 1);
            return;
        }

        // Only the second entry's equality with the first is checked, which is enough, since
        // matching a valid first entry makes the second valid too.
        if (textFieldTwo.getTextField().getText().trim().equals(textField.getTextField().getText().trim())){

            close();
            if (listener!=null) listener.onConfirm(textField.getTextField().getText().trim());
        } else {
            CateDialogHelper.showToastDialog("两次输入的密码不一致!", 1);
            textField.getTextField().setText("");
            textFieldTwo.getTextField().setText("");
        }
    }

    @FXML
    public void cancel(){

        close();
    }

    public void setConfirmListenner(ConfirmListenner listener){

        this.listener = listener;
    }

    public interface ConfirmListenner{
        public void onConfirm(String password);
    }
}
