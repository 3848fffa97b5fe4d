/*
 * Result of a table request: a list of table records, a list of order detail rows, a success flag
 * and message, and the paging fields lastId, isMore and isFistData. The constructor creates both
 * lists empty, so neither getter returns null unless a setter passes null. setMessage and
 * setSuccess return this so a result can be built in one chain.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

//获取餐桌列表时  和 获取餐桌信息时返回的VO
public class GetTableData {

    private ArrayList<SubbranchTableData> subbranchTableDataArrayList;

    public GetTableData() {
        subbranchTableDataArrayList = new ArrayList<>();
        orderDetailDataArrayList = new ArrayList<>();
    }

    /**
     * Starts at 0 when no page position has been set.
     */
    private long lastId = 0; //请求的分页信息
    public void setLastId(long lastId) { this.lastId = lastId; }
    public long getLastId() { return lastId; }

    private boolean isFistData; //是不是第一次请求数据

    public boolean isFistData() {
        return isFistData;
    }

    public void setFistData(boolean fistData) {
        isFistData = fistData;
    }

    private boolean isMore; //是否还有更多

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isMore() {
        return isMore;
    }

    /**
     * Returns the list itself, so rows the caller adds land in this object.
     */
    public ArrayList<SubbranchTableData> getSubbranchTableDataArrayList() {
        return subbranchTableDataArrayList;
    }

    public void setSubbranchTableDataArrayList(ArrayList<SubbranchTableData> subbranchTableDataArrayList) {
        this.subbranchTableDataArrayList = subbranchTableDataArrayList;
    }

    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    /**
     * Replaces the list created in the constructor; passing null makes the getter return null.
     */
    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    //错误信息
    private String message;

    public String getMessage() {
        return message;
    }

    public GetTableData setMessage(String message) {
        this.message = message;
        return this;
    }

    //是否成功
    private boolean success;

    /**
     * Defaults to false until setSuccess(true) is called.
     */
    public boolean isSuccess() {
        return success;
    }

    public GetTableData setSuccess(boolean success) {
        this.success = success;
        return this;
    }

}
