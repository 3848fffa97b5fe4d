/*
 * Carries a re-check request and its result. It holds the trade and order ids, a success flag, a
 * re-check flag, and the trade record with its detail rows. All members are plain accessors with
 * no checks between them.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class ActionReCheck {
    /**
     * Both ids are primitive longs that read 0 before they are set, and both booleans read false.
     * The trade record and its detail list are null until set.
     */
    private long tradeId;
    private long orderId;
    private boolean isSuccess;
    private boolean isReCheck;
    private OrderTradeData orderTradeData;
    private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList;

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
        return orderTradeDetailDataArrayList;
    }

    public void setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
        this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isReCheck() {
        return isReCheck;
    }

    public void setReCheck(boolean reCheck) {
        isReCheck = reCheck;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
