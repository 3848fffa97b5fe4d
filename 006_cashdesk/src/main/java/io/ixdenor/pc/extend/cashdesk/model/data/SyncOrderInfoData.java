/*
 * Holds the result of an order sync: a success flag, a message, a list of orders and a list of
 * detail lists. Every setter returns this so results can be built in one chain.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class SyncOrderInfoData {
    private ArrayList<OrderInfoData> dataArrayList;

    /**
     * Both start at their defaults, null and false, so an unset result reads as a failure with no
     * message.
     */
    private String  message;
    private boolean success;

    /**
     * Nothing in this class ties the size or order of this outer list to dataArrayList; any
     * pairing is up to the code that fills them.
     */
    private ArrayList<ArrayList<OrderDetailData>> orderDetailDataListList;

    /**
     * Stores the reference as given, so later changes to the caller's lists show through here.
     */
    public SyncOrderInfoData setOrderDetailDataListList(
            ArrayList<ArrayList<OrderDetailData>> orderDetailDataListList) {
        this.orderDetailDataListList = orderDetailDataListList;
        return this;
    }

    public ArrayList<ArrayList<OrderDetailData>> getOrderDetailDataListList() {
        return orderDetailDataListList;
    }

    public ArrayList<OrderInfoData> getDataArrayList() {
        return dataArrayList;
    }

    public SyncOrderInfoData setDataArrayList(
            ArrayList<OrderInfoData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SyncOrderInfoData setMessage(String message) {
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
