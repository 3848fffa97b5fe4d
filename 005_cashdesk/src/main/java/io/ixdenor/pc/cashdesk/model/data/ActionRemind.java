/*
 * Holds the result of a remind action: a success flag, a message, one order info record and a list
 * of notify records. The message, success and order info setters return this for chaining.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionRemind {
    private boolean isSuccess;
    private String message;
    private OrderInfoData orderInfoData;
    /**
     * Starts as an empty list, so getNotifyDataArrayList returns null only after
     * setNotifyDataArrayList has been given null.
     */
    private ArrayList<NotifyData> notifyDataArrayList = new ArrayList<NotifyData>();

    public String getMessage() {
        return message;
    }

    public ActionRemind setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionRemind setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public ActionRemind setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ArrayList<NotifyData> getNotifyDataArrayList() {
        return notifyDataArrayList;
    }

    public void setNotifyDataArrayList(ArrayList<NotifyData> notifyDataArrayList) {
        this.notifyDataArrayList = notifyDataArrayList;
    }
}
