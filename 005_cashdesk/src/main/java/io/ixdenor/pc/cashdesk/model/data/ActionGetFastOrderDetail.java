/*
 * Holds the detail lookup for one order: the tradeId and orderId asked for, the OrderTradeData
 * found and the order's detail lines, plus a success flag and message. The message, success and
 * list setters return this for chaining; the id and trade setters return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetFastOrderDetail {
    private boolean isSuccess;
    private String message;
    /**
     * Both ids default to 0 until set, and the trade record stays null.
     */
    private long tradeId;
    private long orderId;
    private OrderTradeData orderTradeData;

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public ActionGetFastOrderDetail setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
        return this;
    }

    /**
     * Declared below the methods that use it but still initialized when the object is built, so
     * getOrderDetailDataArrayList returns an empty list, not null, until replaced.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();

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
