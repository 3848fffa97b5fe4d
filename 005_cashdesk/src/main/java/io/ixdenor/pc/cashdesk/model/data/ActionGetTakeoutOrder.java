/*
 * Holds a takeout-order lookup: success flag, message, search date, delivery status text, an
 * after-sale status code, the matched order headers and a list of trade records. Every setter
 * except setOrderTradeDataArrayList returns this, so the rest can be chained in one expression.
 * Only the order header list is created in the constructor; the trade list and the strings stay
 * null until set.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;

public class ActionGetTakeoutOrder {

    private boolean isSuccess;

    private String message;

    private ArrayList<OrderInfoData> orderInfoDataList;

    private String searchDate;

    /**
     * Kept as a String, unlike the int afterSaleStatus beside it.
     */
    private String deliveryStatus;

    /**
     * Zero by default, as an uninitialised int field.
     */
    private int afterSaleStatus;

    /**
     * Not created by the constructor, so getOrderTradeDataArrayList returns null until
     * setOrderTradeDataArrayList is called.
     */
    private ArrayList<OrderTradeData> orderTradeDataArrayList;

    public ActionGetTakeoutOrder(){

        orderInfoDataList = new ArrayList<>();
    }

    public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {

        return orderTradeDataArrayList;
    }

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
