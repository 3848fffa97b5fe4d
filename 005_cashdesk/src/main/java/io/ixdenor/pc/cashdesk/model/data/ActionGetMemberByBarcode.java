/*
 * One object serves as both request and reply: barcode and username go out, memberData comes back,
 * and errCode and errMsg are inherited from SocketDetailData.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

/**
 * 按会员付款码查询会员（action 6016）；memberData 为 null 表示没找到，username 不为空时结果转给该账号的手机端（2175）。
 */
public class ActionGetMemberByBarcode extends SocketDetailData {

    private String barcode = "";
    private String username = "";
    /**
     * Has no default and stays null until a reply sets it, so a fresh request object already reads
     * as not found.
     */
    private MemberInfoData memberData;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }
}
