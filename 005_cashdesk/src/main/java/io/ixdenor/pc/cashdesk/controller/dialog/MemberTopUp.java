/*
 * Shows a pending member recharge (member name, the recharge setting's base amount, payment type
 * and current operator) and, once the recharge permission is met, hands the member to a listener
 * set by the caller. showData must run after onCreate, because onCreate keeps the amount label's
 * original text as a format template. If the logged-in staff lacks "member_recharge", a permission
 * verification dialog lets another account authorize, and its authorization record goes to the
 * listener with the member.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberTopUp extends MXDialogController {
    public static final String PANE_NAME = "dialog/member_top_up";
    @FXML
    private Label labelMemberTopUpOperator;
    @FXML
    private Label labelMemberTopUpPayType;
    @FXML
    private Label labelMemberTopUpAcount;
    @FXML
    private Label labelMemberTopUpName;
    /**
     * Unformatted amount label text captured in onCreate, so each showData call formats from the
     * template and not from an amount already filled in.
     */
    private String labelMemberTopUpAcountText;
    private MemberInfoData memberInfoData;
    private ResourceBundle rb;
    private ConfirmListener confirmListener;

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        // Read before any showData call overwrites the label with a formatted amount.
        labelMemberTopUpAcountText = labelMemberTopUpAcount.getText();
    }

    public MemberTopUp showData(MemberInfoData data, MemberRechargeSettingData mrsData, PayModelData payModelData) {
        memberInfoData = data;
        labelMemberTopUpName.setText(memberInfoData.getName());
        // The base cash goes through bigDecimal2String_2 and is put into the template's
        // placeholder.
        labelMemberTopUpAcount.setText(String.format(labelMemberTopUpAcountText, MXUtilsBigDecimal.bigDecimal2String_2(mrsData.getBaseCash())));
        // With no usable pay name, the label keeps its earlier text, from the FXML or from a
        // previous showData call.
        if (payModelData != null && payModelData.getPayName() != null && !payModelData.getPayName().isEmpty()) {
            labelMemberTopUpPayType.setText(payModelData.getPayName());
        }
        labelMemberTopUpOperator.setText(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
        return this;
    }

    @FXML
    public void topupCancel(){
        close();
    }
    @FXML
    public void topupSure(){
        // The current staff has the permission, so the listener gets null records because no extra
        // authorization took place. confirmListener must be set before the user confirms.
        if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_recharge")){
            close();
            confirmListener.onConfirm(memberInfoData, null);
        }else{
            CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"),1);
            // Opens permission verification over this dialog. The account verified there is
            // checked again for member_recharge, and the dialog closes only if that account has
            // it.
            CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog())
                    .initData("member", "member_recharge", null, false)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(StaffAccountData data, StaffAuthorizationRecordsData recordsData) {
                            if (data.getPermissionList().contains("member_recharge")) {
                                close();
                                // The record from the verification dialog is passed to the
                                // listener.
                                confirmListener.onConfirm(memberInfoData, recordsData);
                            } else {
                                CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"), 1);
                            }
                        }
                    });
        }
    }
    
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Receives the member from showData and, when another staff member authorized, that
     * authorization record, or null otherwise.
     */
    public interface ConfirmListener {
        void onConfirm(MemberInfoData memberInfoData, StaffAuthorizationRecordsData recordsData);
    }

}
