/*
 * Holds a success flag and message, strings named searchDate, orderStatus and someBody, and a list
 * of OrderInfoData. The setters for message, success, the list, searchDate and orderStatus return
 * this for chaining. setSomeBody returns void, so it cannot sit in the middle of a chain.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetFastOrder {
    private boolean isSuccess;
    private String message;
    private String searchDate;
    private String orderStatus;
    /**
     * Like searchDate and orderStatus, this field is null until set.
     */
    private String someBody;

    public String getSomeBody() {
        return someBody;
    }

    public void setSomeBody(String someBody) {
        this.someBody = someBody;
    }

    /**
     * Starts as an empty list, so getOrderInfoDataArrayList is non-null on a new instance until a
     * setter replaces it. The getter returns this same list.
     */
    private ArrayList<OrderInfoData> orderInfoDataArrayList=new ArrayList<OrderInfoData>();

    public String  getMessage() {
        return message;
    }

    public ActionGetFastOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
        return orderInfoDataArrayList;
    }

    public ActionGetFastOrder setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
        this.orderInfoDataArrayList = orderInfoDataArrayList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetFastOrder setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public ActionGetFastOrder setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
        return this;
    }
}
