/*
 * Adds a CardInfoData, a MemberInfoData, a couponQrcode string and a username string to the fields
 * inherited from SocketDetailData. Every setter returns void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;

public class ActionGetCoupons extends SocketDetailData {
    private CardInfoData couponData;
    private MemberInfoData memberData;
    /**
     * couponQrcode and username start as empty strings, while couponData and memberData start null
     * until set.
     */
    private String couponQrcode = "";
    private String username = "";

    public CardInfoData getCouponData() {
        return couponData;
    }

    public void setCouponData(CardInfoData couponData) {
        this.couponData = couponData;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }

    public String getCouponQrcode() {
        return couponQrcode;
    }

    public void setCouponQrcode(String couponQrcode) {
        this.couponQrcode = couponQrcode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
