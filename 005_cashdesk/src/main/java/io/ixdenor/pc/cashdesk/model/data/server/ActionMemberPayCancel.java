/*
 * Carries the state of a member payment cancellation as a SocketDetailData subtype: user, trade
 * and record ids, the member and trade records, the cash detail lines, four amount strings and a
 * staff authorization record. Each field has only a plain getter and setter, so this class adds no
 * logic of its own; callers fill it through the setters and read it back through the getters in
 * any order.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.util.ArrayList;

public class ActionMemberPayCancel extends SocketDetailData
{
	/**
	 * The three ids are primitive longs, so an unset id reads as 0 rather than null.
	 */
	private long userId;
	private long tradeId;
	private long recordId;
	private String username;
	/**
	 * Only userAccount starts as ""; username and the other strings start as null, so getUsername
	 * can return null while getUserAccount cannot unless null is set.
	 */
	private String userAccount = "";
	private MemberInfoData memberInfoData;
	private OrderTradeData tradeData;
	/**
	 * Stored by reference and null until set, so changes made to the list after setCashDetailList
	 * are seen through getCashDetailList.
	 */
	private ArrayList<OrderTradeDetailData> cashDetailList;
	
	/**
	 * The four amounts are kept as strings and default to null; this class never parses or checks
	 * them, so any number format rules are left to whoever sets or reads them.
	 */
	private String refundFee;
	private String bashCash;
	private String giftCash;
	private String payCash;
	private StaffAuthorizationRecordsData authorizationData;
	
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public long getTradeId()
	{
		return tradeId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getUserId() {
		return userId;
	}
	public void setTradeId(long tradeId)
	{
		this.tradeId = tradeId;
	}
	public void setRecordId( long recordId )
	{
		this.recordId = recordId;
	}
	public long getRecordId()
	{
		return this.recordId;
	}
	/**
	 * The parameter is spelled userName but it writes the username field, the one getUsername
	 * returns.
	 */
	public void setUsername(String userName)
	{
		this.username = userName;
	}
	public String getUsername()
	{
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
