/*
 * Keeps what is needed to print an online order later: the order and its detail lines, the trade
 * and its detail lines, the refund amount and the paying member. Three flags choose which slips to
 * print. No constructor sets anything, so every object field is null and every flag is false until
 * set, which means a fresh cache requests no printing.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @function:线上订单信息缓存
 * @package:io.ixdenor.pc.extend.cashdesk.model.data
 */
public class OnlineOrderPrintCache {
	private OrderTradeData orderTradeData;
	/**
	 * MemberPayData keeps its refund amount as text, but this class holds a BigDecimal. It starts
	 * null, so a reader must check it before doing arithmetic.
	 */
	private BigDecimal refundAmount;
	private MemberInfoData payMember;
	private ArrayList<OrderTradeDetailData> tradeDetailDatas;
	private OrderInfoData orderInfoData;
	private ArrayList<OrderDetailData> orderDetailDatas;
	/**
	 * The three print flags are independent; setting one leaves the others unchanged, so any mix
	 * of trade, order and order-detail slips can be requested.
	 */
	private boolean isPrintTrade; //是否打印结账单
	private boolean isPrintOrder;//是否打印点菜单
	private boolean isPrintOrderDetail;//是否打印点菜详情单
	
	
	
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
