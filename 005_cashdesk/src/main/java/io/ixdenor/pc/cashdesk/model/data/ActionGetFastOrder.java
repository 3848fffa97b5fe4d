/*
 * Carries an order search and its paged result: search date, order status, table id and the
 * someBody string go in, and a success flag, message, current page, total size, action code and
 * the matching OrderInfoData list come back. Only the message, success, list, date and status
 * setters return this for chaining; the others return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionGetFastOrder {
    private boolean isSuccess;
    private String message;
    private String searchDate;
    private String orderStatus;
    private String someBody;

    public String getSomeBody() {
        return someBody;
    }

    public void setSomeBody(String someBody) {
        this.someBody = someBody;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Defaults to "%" rather than empty or null, so an unset table id still yields that one
     * character from getTableId.
     */
    private String tableId = "%";
    /**
     * currentPage, totalSize and action start at 0 and are stored unchecked, so negative values
     * pass through as given.
     */
    private int currentPage;
    private int totalSize;
    private int action;
    /**
     * Starts as an empty list returned directly by the getter, so adding to it fills this result;
     * a setter call with null makes later gets return null.
     */
    private ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public ActionGetFastOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetFastOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
        return orderInfoDataArrayList;
    }

    public ActionGetFastOrder setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
        this.orderInfoDataArrayList = orderInfoDataArrayList;
        return this;
    }


    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetFastOrder setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public ActionGetFastOrder setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
        return this;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
