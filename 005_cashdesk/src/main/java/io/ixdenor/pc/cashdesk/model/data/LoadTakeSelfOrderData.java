/*
 * Holds the order rows, order detail rows, trade rows and trade detail rows that are loaded
 * together, plus the time type and date string for that load. The two maps group detail rows by a
 * Long key. Every field starts null or zero. The setters store the given references as they are,
 * so later changes to the caller's lists show through here.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 需要加载的数据（包含订单信息，订单明细，订单支付信息）
 * 
 */
public class LoadTakeSelfOrderData {

	/**
	 * Reads 0 until setTimeType is called. The meaning of each value is set by the code that fills
	 * this object.
	 */
	private int timeType;

	/**
	 * The date is kept as plain text and is never parsed here, so its format is whatever the
	 * caller supplies.
	 */
	private String date;

	private ArrayList<OrderInfoData> orderlist;

	/**
	 * Order detail rows are grouped by a Long key. They are kept apart from tradeDetailMapList so
	 * the two kinds of detail rows never share one map.
	 */
	private HashMap<Long, ArrayList<OrderDetailData>> detailMapList;

	private ArrayList<OrderTradeData> tradeList;

	/**
	 * Trade detail rows are grouped by a Long key, in the same shape as detailMapList but holding
	 * a different row type.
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
