/*
 * Holds one operation's inputs and linked records, extending SocketDetailData. These are ids for a
 * member and a setting, a received amount and pay type, the acting user, a MemberInfoData, a
 * MemberRechargeSettingData, an OrderTradeData, a detail list and a StaffAuthorizationRecordsData.
 * Every accessor only stores or returns a field, so callers may set them in any order, and any
 * field never set keeps its default.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.util.ArrayList;

public class ActionMemberRecharge extends SocketDetailData {

    /**
     * The two ids are primitives, so an unset id reads as 0 rather than null, and a caller cannot
     * tell an unset id from an id that really is 0.
     */
    private long memberId;
    private long memberRechargeSettingId;
    /**
     * receiveAmount and payType default to null, while rechargeAmount, rechargeGiftAmount,
     * authCode, ip and userAccount default to an empty string. A check for absence must therefore
     * test null for the first two and an empty string for the others.
     */
    private String receiveAmount;
    private String payType;

    private MemberInfoData memberInfoData;
    /**
     * The ids above and these record objects are stored separately; nothing here ties memberId to
     * memberInfoData or memberRechargeSettingId to rechargeSettingData.
     */
    private MemberRechargeSettingData rechargeSettingData;
    private OrderTradeData tradeData;
    /**
     * Stored and returned by reference with no copy, so a caller that changes the list after
     * setting it changes what this object holds; null until set.
     */
    private ArrayList<OrderTradeDetailData> cashDetailList;
    private long userId;
    private String userAccount="";
    private String username;

    private String ip="";
    private StaffAuthorizationRecordsData authorizationData;

    /**
     * These amounts are kept as strings exactly as given, with no parsing, rounding or range check
     * in this class.
     */
    private String rechargeAmount="";
    private String rechargeGiftAmount="";
    private String authCode="";

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public MemberRechargeSettingData getRechargeSettingData() {
        return rechargeSettingData;
    }

    public void setRechargeSettingData(MemberRechargeSettingData rechargeSettingData) {
        this.rechargeSettingData = rechargeSettingData;
    }

    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
    }

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getMemberRechargeSettingId() {
        return memberRechargeSettingId;
    }

    public void setMemberRechargeSettingId(long memberRechargeSettingId) {
        this.memberRechargeSettingId = memberRechargeSettingId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(String receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public OrderTradeData getTradeData() {
        return tradeData;
    }

    public void setTradeData(OrderTradeData tradeData) {
        this.tradeData = tradeData;
    }

    public ArrayList<OrderTradeDetailData> getCashDetailList() {
        return cashDetailList;
    }

    public void setCashDetailList(ArrayList<OrderTradeDetailData> cashDetailList) {
        this.cashDetailList = cashDetailList;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public StaffAuthorizationRecordsData getAuthorizationData() {
        return authorizationData;
    }

    public void setAuthorizationData(StaffAuthorizationRecordsData authorizationData) {
        this.authorizationData = authorizationData;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeGiftAmount() {
        return rechargeGiftAmount;
    }

    public void setRechargeGiftAmount(String rechargeGiftAmount) {
        this.rechargeGiftAmount = rechargeGiftAmount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
