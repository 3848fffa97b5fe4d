/*
 * Groups a trade id and user name with the records looked up for that trade: the order, its detail
 * lines, the trade record and its cash detail lines. Unlike the recharge and pay cancel classes it
 * extends nothing, and every accessor passes its value straight through. The trade id reads as 0
 * until set, username as "", and the four record fields as null.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionQueryMemberComsume
{
	private long tradeId;
	private String username = "";
	
	/**
	 * The order, trade and both lists stay null until set; the list setters keep the given
	 * references, so an empty result set and an unset one differ only by whether an empty list or
	 * null was stored.
	 */
	private OrderInfoData orderData;
	private ArrayList<OrderDetailData> orderDetailList;
	private OrderTradeData tradeData;
	private ArrayList<OrderTradeDetailData> cashDetailList;
	
	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public void setUsername(String userName)
	{
		this.username = userName;
	}
	public String getUsername()
	{
		return username;
	}

	public OrderInfoData getOrderData() {
		return orderData;
	}

	public void setOrderData(OrderInfoData orderData) {
		this.orderData = orderData;
	}

	public ArrayList<OrderDetailData> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
		this.orderDetailList = orderDetailList;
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

}
