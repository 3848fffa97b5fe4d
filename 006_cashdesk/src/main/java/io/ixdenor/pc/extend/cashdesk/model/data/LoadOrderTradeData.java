/*
 * Pairs a list of trade records with a map from a Long id to each trade's detail lines. There is
 * no constructor that fills them, so both fields start null and callers must set them before
 * reading, or check for null.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderTradeData {
	
	private ArrayList<OrderTradeData> tradeDatas;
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
