/*
 * Holds one batch of trade records with their detail rows grouped in a map. Both fields stay null
 * until their setters run. The setters store the caller's collections without copying them.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderTradeData {
	private ArrayList<OrderTradeData> tradeDatas;

	/**
	 * Each Long key maps to a list of trade detail rows. Which trade field the key matches is
	 * decided by the code that fills this map.
	 */
	private HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList;

	public ArrayList<OrderTradeData> getTradeDatas() {
		return tradeDatas;
	}

	public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
		this.tradeDatas = tradeDatas;
	}

	public HashMap<Long, ArrayList<OrderTradeDetailData>> getDetailMapList() {
		return detailMapList;
	}

	public void setDetailMapList(HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList) {
		this.detailMapList = detailMapList;
	}

}
