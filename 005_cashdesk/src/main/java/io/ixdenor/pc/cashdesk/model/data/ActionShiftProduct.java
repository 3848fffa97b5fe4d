/*
 * Carries the data of a product shift: the order detail rows involved, the current and target
 * table records, a user id, an address string, and a success flag with a message. A separate flag,
 * isChangeTable, stays false until setChangeTable(true) is called. Only setMessage returns this;
 * every other setter returns void, so they cannot be chained.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionShiftProduct {
    private boolean isSuccess;
    private boolean isChangeTable = false;

    private String message;
    /**
     * Holds the empty string rather than null until setIp is called.
     */
    private String ip = "";

    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    /**
     * Both table references are null until set, and the getters return them as stored.
     */
    private SubbranchTableData targetTable;
    private SubbranchTableData curTable;

    /**
     * The explicit 0 matches Java's default, and it stays 0 until setUserId is called.
     */
    private long userId = 0;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public String getMessage() {
        return message;
    }

    public ActionShiftProduct setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public SubbranchTableData getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(SubbranchTableData targetTable) {
        this.targetTable = targetTable;
    }

    public SubbranchTableData getCurTable() {
        return curTable;
    }

    public void setCurTable(SubbranchTableData curTable) {
        this.curTable = curTable;
    }

    public boolean isChangeTable() {
        return isChangeTable;
    }

    public void setChangeTable(boolean isChangeTable) {
        this.isChangeTable = isChangeTable;
    }
}
