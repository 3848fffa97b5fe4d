/*
 * Holds the result of a trade sync: a list of trades, a message and a success flag. setMessage and
 * setSuccess return this for chaining, but setDataArrayList returns void and cannot be chained.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class SyncOrderTradeData {
    private ArrayList<OrderTradeData> dataArrayList;
    private String message;
    /**
     * Defaults to false until setSuccess is called.
     */
    private boolean success;

    public void setDataArrayList(
            ArrayList<OrderTradeData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public ArrayList<OrderTradeData> getDataArrayList() {
        return dataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public SyncOrderTradeData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncOrderTradeData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
