/*
 * Holds the result of a print-order action: a success flag, a message, an address string, one
 * table record and the order info records involved. The table, message and success setters return
 * this so calls can be chained in one expression, while the address and list setters return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionPrintOrder {
    private boolean isSuccess;
    private String message;
    /**
     * The empty string default keeps getIp non-null before setIp is called.
     */
    private String ip = "";

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    private SubbranchTableData tableData;
    /**
     * Starts as an empty list, so callers can add to it through the getter without setting it
     * first.
     */
    private ArrayList<OrderInfoData> orderInfoDataList = new ArrayList<>();

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionPrintOrder setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionPrintOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionPrintOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public void setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
    }
}
