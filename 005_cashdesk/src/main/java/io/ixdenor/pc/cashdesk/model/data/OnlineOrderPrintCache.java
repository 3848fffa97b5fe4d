/*
 * Keeps what is needed to print an online order later: the trade with its detail rows and paying
 * member, a refund amount, the order with its detail rows, and three flags that mark which parts
 * to print. Every field starts null or false. The setters store references, so the cached lists
 * remain the caller's own objects.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OnlineOrderPrintCache {
	private OrderTradeData orderTradeData;
	/**
	 * A BigDecimal here, unlike the string refund amount in MemberPayData. It is null until set,
	 * so callers need a null check before doing arithmetic with it.
	 */
	private BigDecimal refundAmount;
	/**
	 * The paying member stays null until set, for example for a trade made without a member.
	 */
	private MemberInfoData payMember;
	private ArrayList<OrderTradeDetailData> tradeDetailDatas;
	private OrderInfoData orderInfoData;
	private ArrayList<OrderDetailData> orderDetailDatas;
	/**
	 * Each flag is independent. Setting one does not change the others, and it does not require
	 * its matching data field to be filled.
	 */
	private boolean isPrintTrade;
	private boolean isPrintOrder;
	private boolean isPrintOrderDetail;

	public OrderTradeData getOrderTradeData() {
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData) {
		this.orderTradeData = orderTradeData;
	}

	public OrderInfoData getOrderInfoData() {
		return orderInfoData;
	}

	public void setOrderInfoData(OrderInfoData orderInfoData) {
		this.orderInfoData = orderInfoData;
	}

	public ArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}

	public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}

	public boolean isPrintTrade() {
		return isPrintTrade;
	}

	public void setPrintTrade(boolean isPrintTrade) {
		this.isPrintTrade = isPrintTrade;
	}

	public boolean isPrintOrder() {
		return isPrintOrder;
	}

	public void setPrintOrder(boolean isPrintOrder) {
		this.isPrintOrder = isPrintOrder;
	}

	public boolean isPrintOrderDetail() {
		return isPrintOrderDetail;
	}

	public void setPrintOrderDetail(boolean isPrintOrderDetail) {
		this.isPrintOrderDetail = isPrintOrderDetail;
	}

	public BigDecimal getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(BigDecimal refundAmount) {
		this.refundAmount = refundAmount;
	}

	public MemberInfoData getPayMember() {
		return payMember;
	}

	public void setPayMember(MemberInfoData payMember) {
		this.payMember = payMember;
	}

	public ArrayList<OrderTradeDetailData> getTradeDetailDatas() {
		return tradeDetailDatas;
	}

	public void setTradeDetailDatas(ArrayList<OrderTradeDetailData> tradeDetailDatas) {
		this.tradeDetailDatas = tradeDetailDatas;
	}

}
