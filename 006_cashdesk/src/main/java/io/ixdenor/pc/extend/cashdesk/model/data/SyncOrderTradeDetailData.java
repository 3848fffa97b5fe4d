/*
 * Holds the result of a trade-detail sync: a list of details, a message and a success flag.
 * setMessage and setSuccess chain, while setDataArrayList returns void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.util.ArrayList;

public class SyncOrderTradeDetailData {
    private ArrayList<OrderTradeDetailData> dataArrayList;
    private String message;
    /**
     * Defaults to false, so an unset result reads as a failure.
     */
    private boolean success;

    public void setDataArrayList(ArrayList<OrderTradeDetailData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public ArrayList<OrderTradeDetailData> getDataArrayList() {
        return dataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public SyncOrderTradeDetailData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncOrderTradeDetailData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
