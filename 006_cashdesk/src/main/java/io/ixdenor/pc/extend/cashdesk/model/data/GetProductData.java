/*
 * One page of product data from a request: the product list, a success flag and message, plus
 * lastId, isMore and isFistData for paging. The list starts empty, so the getter returns an empty
 * list rather than null unless a setter passes null. setMessage and setSuccess return this for
 * chaining, while the other setters return void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;

import java.util.ArrayList;

//请求商品获得的数据
public class GetProductData {

    private ArrayList<ProductData> productDataArrayList = new ArrayList<>();

    private String message;
    private boolean success;
    private boolean isMore;
    private boolean isFistData;
    /**
     * Unset paging fields read as 0 for lastId and false for isMore and isFistData.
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
