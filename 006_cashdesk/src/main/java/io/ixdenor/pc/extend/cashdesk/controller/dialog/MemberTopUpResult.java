/*
 * Shows how a member recharge turned out. initData handles a server reply, and initTimeout warns
 * the operator when the outcome is unknown. The only action closes the dialog.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.model.data.ActionMemberRecharge;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberTopUpResult extends MXDialogController {
    public static final String PANE_NAME = "dialog/member_top_up_result";

    @FXML
    private Label labelMemberTopUpTitle;
    @FXML
    private Label labelMemberTopUpInfo;

    @Override
    protected void onCreate() {

    }

    @Override
    protected void onStartRepeat() {
    }


    @FXML
    public void topupSure() {
        close();
    }

    public void initData(ActionMemberRecharge actionMemberRecharge) {
        // Error code 0 means success, and the new balance is shown; a success with no member data
        // leaves both labels unchanged.
        if (actionMemberRecharge.getErrCode() == 0) {
            //充值成功
            MemberInfoData data = actionMemberRecharge.getMemberInfoData();
            if (data != null) {
                labelMemberTopUpTitle.setText("充值成功");
                labelMemberTopUpInfo.setText(String.format("%s：当前余额为 %s 元", data.getName(), data.getRemainAmount()));
            }
        } else {
            //充值失败
            labelMemberTopUpTitle.setText("充值失败");
            // On failure the server's own error message is shown as the detail text.
            labelMemberTopUpInfo.setText(actionMemberRecharge.getErrMsg());
        }
    }

    /**
     * Used when the result is unknown: it tells the operator to check this member's balance before
     * recharging again, to avoid charging twice.
     */
    public void initTimeout(MemberInfoData member) {
        labelMemberTopUpTitle.setText("网络异常");
        labelMemberTopUpInfo.setText(String.format("当前网络不稳定，请【检查网络状态】且务必【查询 %s 的会员余额】，确保充值是否成功，避免重复充值！", member.getName()));
    }
}
