/*
 * Holds a success flag and message plus a list of lists of OrderInfoData. Only setMessage and
 * setSuccess can be chained.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetFastTableOrder {


    private boolean isSuccess;
    private String message;
    /**
     * The outer list starts empty, and each inner list is one group of orders. For example,
     * get(0).get(1) is the second order of the first group. Until a group is added, get(0) throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<ArrayList<OrderInfoData>> orderInfoListOfTable=new ArrayList<ArrayList<OrderInfoData>>();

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
