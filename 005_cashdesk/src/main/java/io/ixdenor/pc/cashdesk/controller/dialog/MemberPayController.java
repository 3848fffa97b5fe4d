/*
 * Confirms a member wallet payment, or in verify mode only checks the member's pay password.
 * initMemberInfoData must be called before onConfirm: it stores the member and amount, sets the
 * title and prompt, hides the amount in verify mode, and shows either the password box or a plain
 * confirm box. onConfirm hashes the typed password, compares it with the stored value, checks the
 * balance and reports success to the listener. onCancel reports failure with null member and
 * amount.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsMD5;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.view.PassTextFieldButton;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

public class MemberPayController extends MXDialogController {

    public static String PANE_NAME = "dialog/member_pay";

    @FXML
    private PassTextFieldButton lfInputPassWord; //会员密码

    private MemberInfoData memberInfoData;

    private MemberPayConfirmListener listener;

    @FXML
    private Label lbAmount; //应收金额

    /**
     * Starts at zero and is replaced by initMemberInfoData.
     */
    private BigDecimal payAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @FXML
    private VBox vboxPass;
    @FXML
    private VBox vboxSure;
    @FXML
    Label labelTitle;
    @FXML
    Label lbRevice;

    @Override
    protected void onStartRepeat() {
        lfInputPassWord.getTextField().setText("");
        lfInputPassWord.getTextField().requestFocus();
    }

    @Override
    protected void onControl(){
        super.onControl();
        // Pressing Enter in the password field does the same as the confirm button, but only while
        // the field is visible.
        lfInputPassWord.getTextField().setOnKeyPressed((KeyEvent event)->{
            if(event.getCode() == KeyCode.ENTER){
                if(lfInputPassWord.isVisible()){
                    onConfirm();
                }
            }
        });
    }

    /**
     *
     * 方法描述：将传进来的会员信息赋值转换
     */
    public MemberPayController initMemberInfoData(MemberInfoData memberInfoData, BigDecimal payAmount,boolean isVerify){

        this.memberInfoData = memberInfoData;
        this.payAmount = payAmount;
        if(isVerify){
            labelTitle.setText("验证密码");
            lbRevice.setText("该会员为特殊会员等级，\n请校验当前会员支付密码");
        }else{
            labelTitle.setText("会员钱包支付");
            lbRevice.setText("应收金额:");
        }
        // Managed and visible are switched together so the hidden label also gives up its layout
        // space.
        lbAmount.setManaged(!isVerify);
        lbAmount.setVisible(!isVerify);
        lbAmount.setText(String.format(" ￥%s", MXUtilsBigDecimal.bigDecimal2String_2(payAmount)));

        // An empty stored password means no password is asked for, so the plain confirm box
        // replaces the password box.
        if(memberInfoData.getMemberPayPwd().isEmpty()){
            vboxPass.setManaged(false);
            vboxPass.setVisible(false);
            vboxSure.setManaged(true);
            vboxSure.setVisible(true);
        }
        else{
            vboxPass.setManaged(true);
            vboxPass.setVisible(true);
            vboxSure.setManaged(false);
            vboxSure.setVisible(false);
        }
        return this;
    }

    @FXML
    public void onConfirm() {

        // The hash is taken of the trimmed input followed by the string from getMD5Key, and must
        // equal the stored pay password.
        String payKey = MXUtilsMD5.getMD5Code(String.format("%s%s", lfInputPassWord.getTextField().getText().trim(), getMD5Key()));

        if(memberInfoData != null){
            // When the stored password is empty, any input passes and only the balance check
            // follows.
            if(!memberInfoData.getMemberPayPwd().isEmpty() && !memberInfoData.getMemberPayPwd().equals(payKey)){
                lfInputPassWord.getTextField().setText("");
                CateDialogHelper.showToastDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_pay_pwd_error"), 1);
                lfInputPassWord.getTextField().requestFocus();
            }else{
                // compareTo gives -1 only when the balance is below the amount, so a balance of
                // 50.00 against 50.00 gives 0 and the payment goes ahead.
                if(memberInfoData.getRemainAmount().compareTo(payAmount) == -1){   //余额不足
                    CateDialogHelper.showToastDialog(getDialog(), MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_sufficient_funds"), 1);
                }else {
                    close();
                    // true marks the payment as made; the listener gets the member and amount
                    // given to initMemberInfoData.
                    listener.onConfirm(memberInfoData, payAmount, true);
                }
            }
        }else{
            CateDialogHelper.showToastDialog(getDialog(), "找不到会员信息", 1);
        }


    }

    @FXML
    public void onCancel() {
        close();
        listener.onConfirm(null, null, false);
    }

    private String getMD5Key(){
        return String.format("%s", "#&%@##%%^^&@$#%@$#^%&");
    }

    public void setConfirmListener(MemberPayConfirmListener listener) {
        this.listener = listener;
    }

    public interface MemberPayConfirmListener {
        public void onConfirm(MemberInfoData memberInfo, BigDecimal amount, boolean isPaid);
    }

}
