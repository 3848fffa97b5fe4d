/*
 * Carries the state of one member payment between steps: the server action object, the checkout
 * data, the orders and their detail rows, the trade and its detail rows, the paying member, the
 * paid info, and flags for success, checkout printing and hybrid payment. Only actionMemberPay is
 * created in the constructor. The lists, trade, checkout data, member and paid info stay null
 * until they are set.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class MemberPayData {
	private ActionMemberPay actionMemberPay;
	private VoidCheckoutData checkoutData;
	/**
	 * Reads false until setSucceed(true) is called.
	 */
	private boolean succeed = false;
	/**
	 * Defaults to true, so it reads false only after setPrintCheckout(false) is called.
	 */
	private boolean isPrintCheckout = true;
	private ArrayList<OrderInfoData> orderInfoDatas;
	private OrderTradeData orderTradeData;
	/**
	 * The amount is kept as text rather than a BigDecimal and defaults to "0.00". Callers must
	 * parse it before doing any arithmetic.
	 */
	private String refundAmount = "0.00";
	/**
	 * Starts as an empty string rather than null.
	 */
	private String ip = "";
	private ArrayList<OrderDetailData> orderDetailDatas;
	private ArrayList<OrderTradeDetailData> tradeDetailList;
	private MemberInfoData payMember;
	/**
	 * Defaults to false. The setter and getter names drop the is prefix, following the JavaBeans
	 * style for booleans.
	 */
	private boolean isHybridPay = false;
	private PaidInfoData paidInfoData;

	public PaidInfoData getPaidInfoData() {
		return paidInfoData;
	}

	public void setPaidInfoData(PaidInfoData paidInfoData) {
		this.paidInfoData = paidInfoData;
	}

	public void setPayMember(MemberInfoData payMember) {
		this.payMember = payMember;
	}

	public MemberInfoData getPayMember() {
		return payMember;
	}

	public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
		this.tradeDetailList = tradeDetailList;
	}

	public ArrayList<OrderTradeDetailData> getTradeDetailList() {
		return tradeDetailList;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * Builds a fresh ActionMemberPay so getActionMemberPay does not return null on a new object.
	 * setActionMemberPay can still replace it, including with null.
	 */
	public MemberPayData() {
		actionMemberPay = new ActionMemberPay();
	}

	public ActionMemberPay getActionMemberPay() {
		return actionMemberPay;
	}

	public void setActionMemberPay(ActionMemberPay actionMemberPay) {
		this.actionMemberPay = actionMemberPay;
	}

	public VoidCheckoutData getCheckoutData() {
		return checkoutData;
	}

	public void setCheckoutData(VoidCheckoutData checkoutData) {
		this.checkoutData = checkoutData;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public boolean isPrintCheckout() {
		return isPrintCheckout;
	}

	public void setPrintCheckout(boolean isPrintCheckout) {
		this.isPrintCheckout = isPrintCheckout;
	}

	public ArrayList<OrderInfoData> getOrderInfoDatas() {
		return orderInfoDatas;
	}

	public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
		this.orderInfoDatas = orderInfoDatas;
	}

	public OrderTradeData getOrderTradeData() {
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData) {
		this.orderTradeData = orderTradeData;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public ArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}

	public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}

	public boolean isHybridPay() {
		return isHybridPay;
	}

	public void setHybridPay(boolean isHybridPay) {
		this.isHybridPay = isHybridPay;
	}

}
