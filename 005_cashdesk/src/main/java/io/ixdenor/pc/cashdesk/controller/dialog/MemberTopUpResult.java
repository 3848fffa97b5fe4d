/*
 * Reports the outcome of a member recharge request. On success it shows the member's new balance,
 * on failure the server's error message, and on timeout a warning to check the balance before
 * recharging again. On success with a local union record present, it also stamps that record with
 * the trade id and the union payment detail id, then writes it back through the union record
 * table.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberRecharge;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员充值是否成功*/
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
    public void topupSure(){
        close();
    }

    public void initData(ActionMemberRecharge actionMemberRecharge) {
        // An error code of 0 counts as success; any other code shows errMsg. On success with no
        // member data, both labels stay unchanged and no record is updated.
        if (actionMemberRecharge.getErrCode() == 0) {
            MemberInfoData data = actionMemberRecharge.getMemberInfoData();
            if (data != null) {
                labelMemberTopUpTitle.setText("充值成功");
                labelMemberTopUpInfo.setText(String.format("%s：当前余额为 %s 元",data.getName(),data.getRemainAmount()));
                UnionRecordData unionRecordData = actionMemberRecharge.getUnionRecordData();
                if (unionRecordData != null) {
                    if (actionMemberRecharge.getTradeData() != null) {
                        // The numeric trade id is stored as text on the union record.
                        unionRecordData.setTradeNumber(String.valueOf(actionMemberRecharge.getTradeData().getId()));
                    }
                    if (actionMemberRecharge.getCashDetailList() != null) {
                        // Only details whose pay type is "union" are used; if several match, the
                        // last one's id is the one kept.
                        for (OrderTradeDetailData orderTradeDetailData : actionMemberRecharge.getCashDetailList()) {
                            if (orderTradeDetailData.getPayType().equals("union")) {
                                unionRecordData.setTradeDetailNumber(String.valueOf(orderTradeDetailData.getId()));
                            }
                        }
                    }
                    // Runs whenever a union record came back, even if neither the trade id nor a
                    // detail id was set above.
                    CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().update(unionRecordData);
                }
            }
        } else {
            labelMemberTopUpTitle.setText("充值失败");
            labelMemberTopUpInfo.setText(actionMemberRecharge.getErrMsg());
        }
    }

    /**
     * Used when no reply arrived, so the outcome is unknown. The message tells the operator to
     * query this member's balance before retrying, to avoid a second recharge.
     */
    public void initTimeout(MemberInfoData member) {
        labelMemberTopUpTitle.setText("网络异常");
        labelMemberTopUpInfo.setText(String.format("当前网络不稳定，请【检查网络状态】且务必【查询 %s 的会员余额】，确保充值是否成功，避免重复充值！",member.getName()));
    }
}
