/*
 * Returns one batch from a paged load of tables: the table records and the order detail rows, plus
 * a success flag, a message, an isMore flag, an isFistData flag and a long lastId. Both lists
 * start empty, so either getter is non-null until its setter replaces the list. setMessage and
 * setSuccess return this so they can be chained; the rest return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class GetTableData {

    private ArrayList<SubbranchTableData> subbranchTableDataArrayList = new ArrayList<>();
    /**
     * The two lists are independent; nothing here links a detail row to a table record or keeps
     * their sizes in step.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();
    private String message;
    private boolean success;
    private boolean isMore;
    private boolean isFistData;
    /**
     * Defaults to 0, and isMore and isFistData default to false, until set.
     */
    private long lastId;

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public long getLastId() {
        return lastId;
    }


    public ArrayList<SubbranchTableData> getSubbranchTableDataArrayList() {
        return subbranchTableDataArrayList;
    }

    /**
     * Stores the caller's list reference, so passing null makes the getter return null.
     */
    public void setSubbranchTableDataArrayList(ArrayList<SubbranchTableData> subbranchTableDataArrayList) {
        this.subbranchTableDataArrayList = subbranchTableDataArrayList;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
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
     * Together with setSuccess, this allows a failure result to be built as new
     * GetTableData().setSuccess(false).setMessage(text).
     */
    public GetTableData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public GetTableData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
