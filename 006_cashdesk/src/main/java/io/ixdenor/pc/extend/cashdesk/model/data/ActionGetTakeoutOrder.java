/*
 * Carries the result of a takeout order query: success flag, message, searched date, delivery and
 * after-sale status, the matching orders and their trades. All setters but the trade-list setter
 * return this for chaining.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetTakeoutOrder {
    private boolean isSuccess;
    private String message;
    private String searchDate;
    /**
     * Delivery status is kept as text while after-sale status is an int, so the two are compared
     * and set differently.
     */
    private String deliveryStatus;
    private int afterSaleStatus;
    /**
     * The order list starts empty, but the trade list below starts null until its setter runs.
     */
    private ArrayList<OrderInfoData> orderInfoDataList =new ArrayList<>();
    private ArrayList<OrderTradeData> orderTradeDataArrayList;

    public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
        return orderTradeDataArrayList;
    }

    /**
     * Returns void, unlike the other setters here, so it cannot sit in the middle of a setter
     * chain.
     */
    public void setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
        this.orderTradeDataArrayList = orderTradeDataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTakeoutOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTakeoutOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public ActionGetTakeoutOrder setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetTakeoutOrder setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public ActionGetTakeoutOrder setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
        return this;
    }

    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public ActionGetTakeoutOrder setAfterSaleStatus(int afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
        return this;
    }
}
