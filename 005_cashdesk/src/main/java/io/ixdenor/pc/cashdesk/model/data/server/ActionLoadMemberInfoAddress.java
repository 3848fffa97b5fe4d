/*
 * Carries a request to load a member by phone number and the reply that fills in the member record
 * and their saved addresses. The caller sets phone, and memberData and addressList are read back
 * afterwards.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.table.MemberAddressData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

import java.util.ArrayList;

/**
 * 按手机号载入会员及其收货地址（action 6009）。
 */
public class ActionLoadMemberInfoAddress {

    /**
     * Lookup key; it starts empty rather than null.
     */
    private String phone = "";
    /**
     * Null until a member is found and filled in, so callers must check before use.
     */
    private MemberInfoData memberData;
    /**
     * Null until filled; an empty list and a missing list are different cases for callers.
     */
    private ArrayList<MemberAddressData> addressList;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }

    public ArrayList<MemberAddressData> getAddressList() {
        return addressList;
    }

    public void setAddressList(ArrayList<MemberAddressData> addressList) {
        this.addressList = addressList;
    }
}
