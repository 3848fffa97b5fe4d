/*
 * Carries the state of a member recharge as a SocketDetailData subtype: the member, user and
 * recharge setting ids, payment type, received and recharge amounts as strings, card and chip
 * numbers, an IP and an auth code, plus the related member, setting, trade, cash detail, union and
 * staff authorization records. Each field has only a plain getter and setter with no checks, so
 * the class holds data without deciding anything about it. The three ids are primitive longs that
 * read as 0 until set.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;

import java.util.ArrayList;

public class ActionMemberRecharge extends SocketDetailData
{
	private long memberId;
	private long userId;
	private long memberRechargeSettingId;
	/**
	 * payType, receiveAmount and username default to null, while every string from userAccount
	 * through authCode defaults to "", so getters in the first group can return null before their
	 * setters run and those in the second cannot unless null is passed in.
	 */
	private String payType;
	private String receiveAmount;
	private String username;
	private String userAccount = "";
	private String ip = "";
	private String chipNumber = "";
	private String cardNumber = "";
	/**
	 * These three amounts are strings, not numbers; nothing here parses them or relates them to
	 * each other or to receiveAmount, so any check that, for example, the gift amount fits the
	 * recharge setting must happen outside this class.
	 */
	private String lastDepositAmount = "";
	private String rechargeAmount = "";
	private String rechargeGiftAmount = "";
	private String authCode = "";
	
	/**
	 * The five record fields and the list are all null until their setters run; setCashDetailList
	 * stores the given list reference, so later edits to that list are visible through
	 * getCashDetailList.
	 */
	private MemberInfoData memberInfoData;
	private MemberRechargeSettingData rechargeSettingData;
	private OrderTradeData tradeData;
	private ArrayList<OrderTradeDetailData> cashDetailList;
	private UnionRecordData unionRecordData;
	
	private StaffAuthorizationRecordsData authorizationData;
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getIp() {
		return ip;
	}
	public MemberRechargeSettingData getRechargeSettingData() {
		return rechargeSettingData;
	}
	/**
	 * Stores the setting record independently of memberRechargeSettingId; nothing here keeps the
	 * id and the record in step, so a caller setting one should set the other to match.
	 */
	public void setRechargeSettingData(
			MemberRechargeSettingData rechargeSettingData) {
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
	public UnionRecordData getUnionRecordData() {
		return unionRecordData;
	}
	public void setUnionRecordData(UnionRecordData unionRecordData) {
		this.unionRecordData = unionRecordData;
	}
	public StaffAuthorizationRecordsData getAuthorizationData() {
		return authorizationData;
	}
	/**
	 * Null until set, so a reader must treat an absent authorization record as possible.
	 */
	public void setAuthorizationData(
			StaffAuthorizationRecordsData authorizationData) {
		this.authorizationData = authorizationData;
	}
	public String getChipNumber() {
		return chipNumber;
	}
	public void setChipNumber(String chipNumber) {
		this.chipNumber = chipNumber;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getLastDepositAmount() {
		return lastDepositAmount;
	}
	public void setLastDepositAmount(String lastDepositAmount) {
		this.lastDepositAmount = lastDepositAmount;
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
