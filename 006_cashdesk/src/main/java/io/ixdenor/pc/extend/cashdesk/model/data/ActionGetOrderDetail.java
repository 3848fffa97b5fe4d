/*
 * Holds a success flag and message, one OrderInfoData and its list of OrderDetailData. Only
 * setMessage and setSuccess return this for chaining.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetOrderDetail {
    private boolean isSuccess;
    private String message;
    private OrderInfoData orderInfoData;
    /**
     * Starts as an empty list while orderInfoData starts null. The getter returns this same list,
     * so lines added through it stay in this object.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList=new ArrayList<>();

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetOrderDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetOrderDetail setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }
}
