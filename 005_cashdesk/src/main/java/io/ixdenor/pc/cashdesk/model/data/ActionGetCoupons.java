/*
 * Extends SocketDetailData with a coupon card record, a member record, a coupon qrcode string and
 * a username, each behind a plain getter and setter.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.CardInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

public class ActionGetCoupons extends SocketDetailData {
    private CardInfoData couponData;
    private MemberInfoData memberData;
    /**
     * Both strings start empty, not null, while the two record fields stay null until set.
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
