/*
 * Groups what a re-checkout needs in one object: order records, trade records, and trade detail
 * rows grouped under Long keys. All three fields start null and are filled only by their setters,
 * which store the given references unchanged; getters hand the same references back.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetRecheckoutTradeData {
    private ArrayList<OrderInfoData> orderInfoDatas;
    private ArrayList<OrderTradeData> tradeDatas;
    /**
     * A key with no entry makes get return null, so callers must handle the missing case rather
     * than expect an empty list.
     */
    private HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList;

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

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
