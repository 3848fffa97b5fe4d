/*
 * Shows a dialog that checks either the cash-box password or the login password of one staff
 * account, and runs a listener only when the typed password matches. The caller first calls
 * initData to pick the mode and the account, then registers the listener. Input comes from the
 * keyboard or from on-screen digit and delete buttons routed through onClick. Enter or the confirm
 * button runs onSure, which salts the trimmed text, MD5-hashes it and compares the result with the
 * stored hash.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.view.PassTextFieldButton;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class CashBoxPwdController extends MXDialogController {

    public static String PANE_NAME = "dialog/cash_box_pwd";
    @FXML
    Button btnDel;
    @FXML
    PassTextFieldButton tfPwd;

    private String keyboardValue = "";

    private StaffAccountData staffAccountData;
    private CashBoxPwdListener listener;
    @FXML
    Label lbTitle;

    /**
     * Set by initData, where 0 means cash box and 1 means login. onSure branches on
     * MixunTableData.FALSE and TRUE, and any other value leaves onSure with nothing to do after
     * hashing.
     */
    private int pwdType = 0;

    public CashBoxPwdController initData(StaffAccountData staffAccountData, int pwdType) {
        if (staffAccountData == null) {
            CateDialogHelper.showToastDialog("数据异常", 1);
            close();
        }
        this.pwdType = pwdType;
        // 钱箱密码
        if (pwdType == 0) {
            lbTitle.setText("请输入钱箱密码");
            tfPwd.setPromptText("请输入钱箱密码");
            // 登录密码
        } else if (pwdType == 1) {
            lbTitle.setText("请输入登录密码");
            tfPwd.setPromptText("请输入登录密码");
        } else {
            CateDialogHelper.showToastDialog("数据异常", 1);
            close();
        }
        this.staffAccountData = staffAccountData;


        tfPwd.getTextField().clear();
        tfPwd.getTextField().requestFocus();
        return this;
    }

    @Override
    protected void onControl() {
        super.onControl();

        tfPwd.getTextField().setOnKeyPressed((event) -> {
            if (event.getCode() == KeyCode.ENTER) {
                onSure();
            }
        });
        // 密码最长 10 位，超出时恢复旧值
        tfPwd.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            // Typing an eleventh character puts back the ten-character text. That setText fires
            // this listener again with a length of ten, which passes the check, so there is no
            // loop.
            if (newValue.length() > 10 && oldValue != null) {
                tfPwd.getTextField().setText(oldValue);
            }
        });
    }

    @FXML
    public void onSure() {
        String pwd = tfPwd.getTextField().getText().trim();
        String passwordMd5 = "";
        if (pwd.isEmpty()) {
            CateDialogHelper.showToastDialog("钱箱密码不能为空", 1);
            return;
        }
        // The salt is appended after the password, so "1234" is hashed as "1234" plus the key.
        // Stored hashes must have been built the same way for contentEquals to match.
        passwordMd5 = MXUtilsMD5.getMD5Code(pwd + getMD5Key());
        if (pwdType == MixunTableData.FALSE) {
            if (passwordMd5.contentEquals(staffAccountData.getCashBoxPwd())) {
                // Closing comes before the callback, so the listener runs after the dialog has
                // already closed.
                close();
                if (listener != null) {
                    listener.onConfirm();
                }
            } else {
                tfPwd.getTextField().requestFocus();
                CateDialogHelper.showToastDialog("钱箱密码错误", 1);
            }
        } else if (pwdType == MixunTableData.TRUE) {
            if (passwordMd5.contentEquals(staffAccountData.getPwd())) {
                close();
                if (listener != null) {
                    listener.onConfirm();
                }
            } else {
                tfPwd.getTextField().requestFocus();
                CateDialogHelper.showToastDialog("登录密码错误", 1);
            }
        }

    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onClick(ActionEvent btn) {

        // Rebuilds the value from the field rather than a private buffer, so keyboard edits and
        // button presses stay in step. Delete on an empty field leaves it empty.
        keyboardValue = tfPwd.getTextField().getText().trim();
        Button button = (Button) btn.getSource();


        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Setting the text still goes through the ten-character listener, and selectEnd puts the
        // caret after the last digit.
        tfPwd.getTextField().setText(keyboardValue.trim());
        tfPwd.getTextField().requestFocus();
        tfPwd.getTextField().selectEnd();
    }

    /**
     * Fixed salt appended to every password before hashing.
     */
    private String getMD5Key() {
        return "MD5_SALT_PLACEHOLDER";
    }

    public void setCashBoxPwdListener(CashBoxPwdListener listener) {
        this.listener = listener;
    }

    /**
     * Called only after a successful password match.
     */
    public interface CashBoxPwdListener {
        void onConfirm();
    }
}
