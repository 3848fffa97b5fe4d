/*
 * One page of product price data from a request: the price list, a success flag and message, and
 * the paging fields lastId, isMore and isFistData. The list is created empty at construction, so
 * reading it before any set gives an empty list, not null. Only setMessage and setSuccess return
 * this; the remaining setters return void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.ProductPriceData;

import java.util.ArrayList;

//请求规格信息时获得的数据
public class GetProductPriceData {

    private ArrayList<ProductPriceData> dataArrayList = new ArrayList<>();

    private String message;
    private boolean success;
    private boolean isMore;
    private boolean isFistData;
    /**
     * Defaults to 0, and isMore and isFistData default to false, when a response never sets them.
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
