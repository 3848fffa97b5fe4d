/*
 * Holds the reply for one trade-creation request: the work record id, a sync flag, an info text,
 * the trade record and its order records. Each has a plain getter and setter.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionCreateWxTradeResult {
    private int recordId;  //工作记录ID
    /**
     * An int rather than a boolean. It starts at 0, and the class gives no meaning to any
     * particular value.
     */
    private int isSync;  //是否同步
    private String info;
    private OrderTradeData trade;
    /**
     * Null until set. The getter returns the stored list itself, so changes through it affect this
     * object.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    // ======================================================================================================
    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public OrderTradeData getTrade() {
        return trade;
    }

    public void setTrade(OrderTradeData trade) {
        this.trade = trade;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }
}
