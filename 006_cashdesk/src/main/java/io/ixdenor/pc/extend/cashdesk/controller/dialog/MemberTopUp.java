/*
 * Shows a summary before a member recharge: member name, amount, payment type and operator. It
 * then hands the recharge on once staff permission is confirmed. onCreate keeps the amount label's
 * original text as a format template, which showData fills in on each use. topupSure checks the
 * logged-in staff account for "member_recharge". If that is missing it opens
 * PermissionVerificationController over this dialog and lets another authorised account approve.
 * Either path closes the dialog and calls the confirm listener.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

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
     * Original label text from the layout, used as the format pattern for the amount.
     */
    private String labelMemberTopUpAcountText;
    private MemberInfoData memberInfoData;
    private ResourceBundle rb;

    private ConfirmListener confirmListener;

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        // This must be read before showData changes the label, or the template would be lost.
        labelMemberTopUpAcountText = labelMemberTopUpAcount.getText();
    }

    @Override
    protected void onStartRepeat() {
    }


    public MemberTopUp showData(MemberInfoData data, MemberRechargeSettingData mrsData, PayModelData payModelData) {
        memberInfoData = data;
        labelMemberTopUpName.setText(memberInfoData.getName());
        // The amount shown is the recharge setting's base cash, put into the saved template.
        labelMemberTopUpAcount.setText(String.format(labelMemberTopUpAcountText, MXUtilsBigDecimal.bigDecimal2String_2(mrsData.getBaseCash())));
        // Without a usable payment mode name, the payment type label keeps its earlier text.
        if (payModelData != null && payModelData.getPayName() != null && !payModelData.getPayName().isEmpty()) {
            labelMemberTopUpPayType.setText(payModelData.getPayName());
        }
        labelMemberTopUpOperator.setText(CateSerializableManager.getInstance().getStaffAccount().getRealName());

        return this;
    }


    @FXML
    public void topupCancel() {
        close();
    }

    @FXML
    public void topupSure() {
        // setConfirmListener must have been called first, since the listener is used without a
        // null check; here the records argument is null because the logged-in staff member needed
        // no authorisation.
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_recharge")) {
            close();
            confirmListener.onConfirm(memberInfoData, null);
        } else {
            CateDialogHelper.showToastDialog(rb.getString("tips_not_admission"), 1);
            CateDialogHelper.showDialog(PermissionVerificationController.class, getDialog()).initData("member", "member_recharge", null, false).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                    // The verifying account must itself hold "member_recharge"; its authorisation
                    // records are then passed on with the member.
                    if (staffAccountData.getPermissionList().contains("member_recharge")) {
                        close();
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


    public interface ConfirmListener {
        void onConfirm(MemberInfoData memberInfoData, StaffAuthorizationRecordsData recordsData);
    }
}
