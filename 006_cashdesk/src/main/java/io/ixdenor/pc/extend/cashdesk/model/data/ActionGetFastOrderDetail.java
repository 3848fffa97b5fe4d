/*
 * Holds a success flag and message, a tradeId and an orderId, one OrderTradeData and a list of
 * OrderDetailData. The setters for the list, message and success return this. The setters for the
 * two ids and the trade record return void, so they cannot be chained.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetFastOrderDetail {
    private boolean isSuccess;
    private String message;
    /**
     * tradeId and orderId default to 0, so a reader sees 0 for any id that was never set.
     */
    private long tradeId;
    private long orderId;
    private OrderTradeData orderTradeData;

    /**
     * Starts as an empty list, so detail lines can be added through the getter straight away.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList=new ArrayList<OrderDetailData>();

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public ActionGetFastOrderDetail setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetFastOrderDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastOrderDetail setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }
}
