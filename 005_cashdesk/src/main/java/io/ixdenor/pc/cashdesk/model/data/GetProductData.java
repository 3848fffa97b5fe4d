/*
 * Returns one batch of product rows from a paged load, together with a success flag, a message, an
 * isMore flag, an isFistData flag and a long lastId. setMessage and setSuccess return this so they
 * can be chained; the paging setters return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.util.ArrayList;

public class GetProductData {

    /**
     * Starts as an empty list, so getProductDataArrayList is non-null until the setter replaces
     * it, possibly with null.
     */
    private ArrayList<ProductData> productDataArrayList = new ArrayList<>();
    private String message;
    private boolean success;
    private boolean isMore;
    private boolean isFistData;
    /**
     * Defaults to 0, just as isMore and isFistData default to false, until the loader sets them.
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


    /**
     * Stores the caller's list reference instead of copying it.
     */
    public void setProductDataArrayList(ArrayList<ProductData> productDataArrayList) {
        this.productDataArrayList = productDataArrayList;
    }

    public ArrayList<ProductData> getProductDataArrayList() {
        return productDataArrayList;
    }

    public GetProductData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public GetProductData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
