/*
 * Holds a success flag, a message and orders nested as a list of OrderInfoData lists.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetFastTableOrder {
    private boolean isSuccess;
    private String message;
    /**
     * Starts as an empty outer list; inner lists are added by whoever fills it, so each entry may
     * be empty, or null if null was added.
     */
    private ArrayList<ArrayList<OrderInfoData>> orderInfoListOfTable = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public ActionGetFastTableOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastTableOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<ArrayList<OrderInfoData>> getOrderInfoListOfTable() {
        return orderInfoListOfTable;
    }

    public void setOrderInfoListOfTable(ArrayList<ArrayList<OrderInfoData>> orderInfoListOfTable) {
        this.orderInfoListOfTable = orderInfoListOfTable;
    }
}
