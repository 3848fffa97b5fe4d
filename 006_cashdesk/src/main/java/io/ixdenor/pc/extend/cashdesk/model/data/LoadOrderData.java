/*
 * Carries one page of loaded orders: the order list, detail lines keyed by a Long id, two paging
 * flags and the last id reached. The constructor creates only the details map, so orderlist stays
 * null until setOrderlist is called.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderData {
	ArrayList<OrderInfoData> orderlist;
	HashMap<Long, ArrayList<OrderDetailData>> detailMapList;
	/**
	 * With isMore and isFistData both false and lastId at 0, a freshly built object reports no
	 * further page until a loader sets these.
	 */
	private boolean isMore=false;
	private boolean isFistData=false;
 
	private long lastId = 0;

	public LoadOrderData() {
		detailMapList = new HashMap<Long, ArrayList<OrderDetailData>>();
	}

	public ArrayList<OrderInfoData> getOrderlist() {
		return orderlist;
	}

	public boolean isMore() {
		return isMore;
	}

	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}

	public boolean isFistData() {
		return isFistData;
	}

	public void setFistData(boolean isFistData) {
		this.isFistData = isFistData;
	}

	public long getLastId() {
		return lastId;
	}

	public void setLastId(long lastid) {
		this.lastId = lastid;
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
	

}
