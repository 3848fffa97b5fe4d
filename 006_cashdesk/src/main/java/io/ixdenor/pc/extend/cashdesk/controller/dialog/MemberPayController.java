/*
 * Confirms a member-balance payment, asking for the member's pay password only when one is stored.
 * initMemberInfoData must be called before the dialog is used: it sets the member and amount and
 * picks which box to show. onConfirm checks the password and then the balance. It closes the
 * dialog before telling the listener, which gets true with the member and amount, or false with
 * nulls on cancel.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.view.PassTextFieldButton;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;

public class MemberPayController extends MXDialogController {
    public static String PANE_NAME = "dialog/member_pay";

    @FXML
    private PassTextFieldButton lfInputPassWord;
    private MemberInfoData memberInfoData;
    private MemberPayConfirmListener listener;
    @FXML
    private Label lbAmount;
    /**
     * Zero until initMemberInfoData supplies the amount to pay.
     */
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    @FXML
    private VBox vboxPass;
    @FXML
    private VBox vboxSure;

    @Override
    protected void onStartRepeat() {
        // The password field is cleared and focused on every show, so an earlier entry is not
        // reused.
        lfInputPassWord.getTextField().setText("");
        lfInputPassWord.getTextField().requestFocus();
    }

    @Override
    protected void onControl() {
        super.onControl();
        lfInputPassWord.getTextField().setOnKeyPressed(event -> {
            // Enter submits only while the password field is visible.
            if (KeyCode.ENTER == event.getCode() && lfInputPassWord.isVisible()) {
                onConfirm();
            }
        });
    }

    //初始化会员信息
    public MemberPayController initMemberInfoData(MemberInfoData memberInfoData, BigDecimal payAmount) {
        this.memberInfoData = memberInfoData;
        this.payAmount = payAmount;
        lbAmount.setText(String.format(" ￥%s",MXUtilsBigDecimal.bigDecimal2String_2(payAmount)));
        // An empty stored pay password swaps the password box for the plain confirm box;
        // setManaged(false) also frees the hidden box's layout space.
        if (memberInfoData.getMemberPayPwd().isEmpty()) {
            //会员没有密码
            vboxPass.setManaged(false);
            vboxPass.setVisible(false);
            vboxSure.setManaged(true);
            vboxSure.setVisible(true);
        } else {
            //有密码
            vboxPass.setManaged(true);
            vboxPass.setVisible(true);
            vboxSure.setManaged(false);
            vboxSure.setVisible(false);
        }

        return this;
    }

    @FXML
    public void onConfirm() {//支付
        // The typed password is trimmed, joined with the key from getMD5Key and MD5-hashed, so it
        // can be compared with the stored value.
        String payKey = MXUtilsMD5.getMD5Code(String.format("%s%s", lfInputPassWord.getTextField().getText().toString().trim(), getMD5Key()));
        if (null != memberInfoData) {
            // An empty stored password skips the check, so members without a password go straight
            // to the balance check.
            if (!memberInfoData.getMemberPayPwd().isEmpty() && !memberInfoData.getMemberPayPwd().equals(payKey)) {// 如果密码不对
                lfInputPassWord.getTextField().setText("");
                CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_pay_pwd_error"), 1);
                lfInputPassWord.getTextField().requestFocus();
            } else {//密码正确就继续执行
                //先校验余额是否足够支付
                if (memberInfoData.getRemainAmount().compareTo(payAmount) == -1) {
                    //余额不足
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                } else {
                    // Reached only when the balance is at least the amount; 50.00 against 50.00
                    // gives compareTo 0 and is allowed.
                    close();
                    if (listener != null) {
                        listener.onConfirm(memberInfoData, payAmount, true);
                    }
                }
            }
        } else {
            CateDialogHelper.showToastDialog("找不到会员信息", 1);
        }
    }

    @FXML
    public void onCancel() {
        close();
        if (listener != null) {
            // Cancel still notifies the listener, with confirm false and null member and amount.
            listener.onConfirm(null, null, false);
        }
    }

    private String getMD5Key() {
        return "<PAY_PASSWORD_SALT>";
    }

    public void setConfirmListener(MemberPayConfirmListener listener) {
        this.listener = listener;
    }

    public interface MemberPayConfirmListener {
        void onConfirm(MemberInfoData memberInfoData, BigDecimal payAmount, boolean confirm);
    }
}
