/*
 * Groups order headers, trade records and a map from Long keys to lists of trade detail records.
 * The constructor creates nothing, so all three fields are null until their setters run. Callers
 * must check or assign them before use.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetRecheckoutTradeData {

    private ArrayList<OrderInfoData> orderInfoDatas;

    private ArrayList<OrderTradeData> tradeDatas;

    /**
     * Values here are trade detail records, not order line records as in the similarly named map
     * of ActionGetOrderInfo.
     */
    private HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList;

    public ActionGetRecheckoutTradeData(){

    }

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
