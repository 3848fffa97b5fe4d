/*
 * Bundles the orders and trades loaded for one timeType and date. It holds the order list with
 * details keyed by a Long id, and the trade list with trade details keyed the same way. Nothing
 * initialises these fields, so every collection is null and timeType is 0 until its setter runs.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 外卖 自取 订单数据
 */
public class LoadTakeSelfOrderData {
	/**
	 * A plain int with no range check; its meaning is set by the code that fills this object.
	 */
	private int timeType;
	private String date;
	private ArrayList<OrderInfoData> orderlist;
	private HashMap<Long, ArrayList<OrderDetailData>> detailMapList;
	private ArrayList<OrderTradeData> tradeList;
	/**
	 * Kept apart from detailMapList because the two maps hold different value types, and nothing
	 * here ties their keys together.
	 */
	private HashMap<Long, ArrayList<OrderTradeDetailData>> tradeDetailMapList;

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<OrderInfoData> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<OrderInfoData> orderlist) {
		this.orderlist = orderlist;
	}

	public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
		return detailMapList;
	}

	public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
		this.detailMapList = detailMapList;
	}

	public ArrayList<OrderTradeData> getTradeList() {
		return tradeList;
	}

	public void setTradeList(ArrayList<OrderTradeData> tradeList) {
		this.tradeList = tradeList;
	}

	public HashMap<Long, ArrayList<OrderTradeDetailData>> getTradeDetailMapList() {
		return tradeDetailMapList;
	}

	public void setTradeDetailMapList(HashMap<Long, ArrayList<OrderTradeDetailData>> tradeDetailMapList) {
		this.tradeDetailMapList = tradeDetailMapList;
	}

}
