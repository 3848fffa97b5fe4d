/*
 * Holds one row of worker summary values as ready-made strings, so no number formatting happens
 * here. The counts default to "0" and the amounts to "￥0.00", while orderNum stays null until set.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class WorkerSumarryDetail {
    private String orderNum;
    private String cancelCount = "0";
    private String cancelAmount = "￥0.00";
    private String productCount = "0";
    private String orderAmount = "￥0.00";


    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(String cancelCount) {
        this.cancelCount = cancelCount;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setCancelAmount(String cancelAmount) {
        this.cancelAmount = cancelAmount;
    }

    public String getCancelAmount() {
        return cancelAmount;
    }
}
