/*
 * Holds the outcome of loading one order: a success flag and message, the order's header record
 * and its line records, plus an action code and an order id. The constructor starts the line list
 * empty, so callers can append to it without a null check. setMessage and setSuccess return the
 * same object, so a result can be built in one chained expression.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetOrderDetail {

    private boolean isSuccess ;

    private String message;

    private OrderInfoData orderInfoData;

    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    private int action;

    /**
     * Zero until setOrderId is called; no other member changes it.
     */
    private long orderId = 0l;

    public ActionGetOrderDetail(){

        orderDetailDataArrayList = new ArrayList<>();
    }

    public OrderInfoData getOrderInfoData(){

        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {

        this.orderInfoData = orderInfoData;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList(){

        return orderDetailDataArrayList;
    }

    /**
     * Replaces the list instance, so passing null here makes getOrderDetailDataArrayList return
     * null.
     */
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

    public ActionGetOrderDetail   setSuccess(boolean success) {

        isSuccess = success;

        return this;
    }

    public int getAction() {

        return action;
    }

    public void setAction(int action) {

        this.action = action;
    }

    public long getOrderId() {

        return orderId;
    }

    public void setOrderId(long orderId) {

        this.orderId = orderId;
    }
}
