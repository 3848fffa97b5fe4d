/*
 * Describes moving order-detail rows between tables, along with its result. It holds the rows
 * being moved, the current and target tables, a change-table flag, the printer address, a user id,
 * a success flag and a message. Only setMessage returns this for chaining; every other setter
 * returns void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionShiftProduct {
    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    private boolean isSuccess;
    /**
     * isChangeTable starts false and userId starts at 0, and ip starts as an empty string.
     * message, both tables and the row list stay null until set.
     */
    private boolean isChangeTable = false;
    private String message;
    private SubbranchTableData targetTable;
    private SubbranchTableData curTable;
    private String ip = "";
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

    /**
     * The parameter has the same name as the field, so the this qualifier is what makes the
     * assignment reach the field and not the parameter.
     */
    public void setChangeTable(boolean isChangeTable) {
        this.isChangeTable = isChangeTable;
    }
}
