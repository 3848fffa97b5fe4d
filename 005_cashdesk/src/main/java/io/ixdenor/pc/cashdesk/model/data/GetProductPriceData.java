/*
 * Returns one batch of product price rows from a paged load, together with a success flag, a
 * message, an isMore flag, an isFistData flag and a long lastId. setMessage and setSuccess return
 * this so they can be chained; the paging setters return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.ProductPriceData;

import java.util.ArrayList;

public class GetProductPriceData {

    /**
     * Starts as an empty list, so getDataArrayList is non-null until the setter replaces it.
     */
    private ArrayList<ProductPriceData> dataArrayList = new ArrayList<>();
    private String message;
    private boolean success;
    private boolean isMore;
    private boolean isFistData;
    /**
     * Defaults to 0, and isMore and isFistData default to false, until the loader sets them.
     */
    private long lastId;

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isFistData() {
        return isFistData;
    }

    public void setFistData(boolean fistData) {
        isFistData = fistData;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ProductPriceData> getDataArrayList() {
        return dataArrayList;
    }

    /**
     * Keeps the given list reference instead of copying it.
     */
    public void setDataArrayList(ArrayList<ProductPriceData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public GetProductPriceData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public GetProductPriceData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
