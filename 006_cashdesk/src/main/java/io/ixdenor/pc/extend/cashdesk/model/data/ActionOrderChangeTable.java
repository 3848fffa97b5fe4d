/*
 * Plain holder of an order id, a table id, two SubbranchTableData records named fromTable and
 * tagetTable, a detail list, an address string and a success flag, with one getter and one setter
 * per field.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionOrderChangeTable {
    private long orderId;
    /**
     * The field is spelled TableId, but its accessors are getTableId and setTableId; it is 0 until
     * set, as is orderId.
     */
    private long TableId;
    private boolean success;
    private String ip="";
    private SubbranchTableData fromTable;
    private SubbranchTableData tagetTable;
    /**
     * Null until set, unlike ip, which starts empty; the setter keeps the caller's list instance.
     */
    private ArrayList<OrderDetailData> orderDetailDatas;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getTableId() {
        return TableId;
    }

    public void setTableId(long tableId) {
        TableId = tableId;
    }

    public SubbranchTableData getFromTable() {
        return fromTable;
    }

    public void setFromTable(SubbranchTableData fromTable) {
        this.fromTable = fromTable;
    }

    public SubbranchTableData getTagetTable() {
        return tagetTable;
    }

    public void setTagetTable(SubbranchTableData tagetTable) {
        this.tagetTable = tagetTable;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }
}
