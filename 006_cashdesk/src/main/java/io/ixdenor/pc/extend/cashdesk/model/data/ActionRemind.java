/*
 * Holds the outcome of a reminder action: a message, a success flag, the order concerned and a
 * list of notification records.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionRemind {
    private String message;
    private boolean isSuccess;
    private OrderInfoData orderInfoData;
    /**
     * Starts as an empty list, so the getter returns a list rather than null unless the setter was
     * given null.
     */
    private ArrayList<NotifyData> notifyDataArrayList = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    /**
     * setMessage, setSuccess and setOrderInfoData return this, so a result can be built in one
     * chain such as new ActionRemind().setSuccess(false).setMessage(text).
     */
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
