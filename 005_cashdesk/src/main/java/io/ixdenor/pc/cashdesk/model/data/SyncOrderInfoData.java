/*
 * Result of an order sync: a list of orders, a parallel list of detail lists, a message and a
 * success flag. The setters return this so a result can be built in one chained expression.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class SyncOrderInfoData {

    private ArrayList<OrderInfoData> dataArrayList;
    /**
     * Each inner list holds the details of one order. Matching them by index to dataArrayList is
     * left to the code that fills both lists; nothing here checks that their sizes agree.
     */
    private ArrayList<ArrayList<OrderDetailData>> orderDetailDataListList;
    private String message;
    /**
     * False until setSuccess(true) is called, so a result built without it reads as a failure.
     */
    private boolean success;

    public SyncOrderInfoData setOrderDetailDataListList(ArrayList<ArrayList<OrderDetailData>> orderDetailDataListList) {
        this.orderDetailDataListList = orderDetailDataListList;

        return this;
    }

    public ArrayList<ArrayList<OrderDetailData>> getOrderDetailDataListList() {
        return orderDetailDataListList;
    }

    public ArrayList<OrderInfoData> getDataArrayList() {
        return dataArrayList;
    }

    public SyncOrderInfoData setDataArrayList(ArrayList<OrderInfoData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SyncOrderInfoData setMessage(String message){
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncOrderInfoData setSuccess(boolean success) {
        this.success = success;
        return this;
    }

}
