/*
 * Holds a move of an order from one table to another: the order id, a table id, the source and
 * target tables, the order details, an IP and a success flag. Every setter is void, so each field
 * is set in its own statement.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 更换餐桌
 */
public class ActionOrderChangeTable {
    private long orderId;
    /**
     * Stored under the field name TableId but read and written through getTableId and setTableId;
     * it is 0 when unset.
     */
    private long TableId;
    private boolean success;
    private SubbranchTableData fromTable;
    private SubbranchTableData tagetTable;
    private ArrayList<OrderDetailData> orderDetailDatas;
    /**
     * Starts as an empty string, while the other reference fields start null, the ids 0 and
     * success false.
     */
    private String ip = "";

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
