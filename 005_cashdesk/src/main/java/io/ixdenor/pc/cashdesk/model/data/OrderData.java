/*
 * Groups four record lists in one object: orders, order details, trades and trade detail rows.
 * Each list is null until its setter runs, and this class keeps no link between entries of
 * different lists.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class OrderData {

	/**
	 * Lists are stored as given, not copied, so later edits to the caller's list appear here.
	 */
	private ArrayList<OrderInfoData> order;

	private ArrayList<OrderDetailData> orderDetail;

	private ArrayList<OrderTradeData> orderTrade;

	/**
	 * Holds OrderTradeDetailData rows, the same type used for trade detail lists in the other
	 * classes of this package, under a field name that differs from the type.
	 */
	private ArrayList<OrderTradeDetailData> orderCashDetail;

	public ArrayList<OrderInfoData> getOrder() {
		return order;
	}

	public void setOrder(ArrayList<OrderInfoData> order) {
		this.order = order;
	}

	public ArrayList<OrderDetailData> getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(ArrayList<OrderDetailData> orderDetail) {
		this.orderDetail = orderDetail;
	}

	public ArrayList<OrderTradeData> getOrderTrade() {
		return orderTrade;
	}

	public void setOrderTrade(ArrayList<OrderTradeData> orderTrade) {
		this.orderTrade = orderTrade;
	}

	public ArrayList<OrderTradeDetailData> getOrderCashDetail() {
		return orderCashDetail;
	}

	public void setOrderCashDetail(ArrayList<OrderTradeDetailData> orderCashDetail) {
		this.orderCashDetail = orderCashDetail;
	}

}
