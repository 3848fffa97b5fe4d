/*
 * Carries the data for one operation as a mutable bag of fields, and extends SocketDetailData so
 * it can go wherever that type is accepted. Callers fill the identifiers, amounts and linked
 * records through the setters and read them back through the getters. No method validates,
 * converts or derives anything, so every rule about these values lives in the code that fills and
 * reads them.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.util.ArrayList;

public class ActionMemberPayCancel extends SocketDetailData {
    private long tradeId;
    private long userId;
    /**
     * Starts as an empty string, unlike username and the amount strings, which stay null until
     * set; getUserAccount returns null only if null is passed to the setter.
     */
    private String userAccount="";
    private long recordId;
    private String username;
    /**
     * The four amounts are kept as text exactly as given. Nothing here parses them, checks their
     * format or checks that they add up, so readers must parse them and handle null themselves.
     */
    private String refundFee;
    private String bashCash;
    private String giftCash;
    private String payCash;

    private MemberInfoData memberInfoData;
    private OrderTradeData tradeData;
    /**
     * The setter stores the caller's list itself, not a copy, and the getter returns that same
     * instance, so a change made through either reference shows in both; it is null until set.
     */
    private ArrayList<OrderTradeDetailData> cashDetailList;
    private StaffAuthorizationRecordsData authorizationData;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    public String getUsername() {
        return username;
    }

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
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

    public String getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(String refundFee) {
        this.refundFee = refundFee;
    }

    public String getBashCash() {
        return bashCash;
    }

    public void setBashCash(String bashCash) {
        this.bashCash = bashCash;
    }

    public String getGiftCash() {
        return giftCash;
    }

    public void setGiftCash(String giftCash) {
        this.giftCash = giftCash;
    }

    public String getPayCash() {
        return payCash;
    }

    public void setPayCash(String payCash) {
        this.payCash = payCash;
    }

    public StaffAuthorizationRecordsData getAuthorizationData() {
        return authorizationData;
    }

    public void setAuthorizationData(StaffAuthorizationRecordsData authorizationData) {
        this.authorizationData = authorizationData;
    }
}
