/*
 * Holds a table, an order and a message for a table-change action, with accessors only.
 * setTableData and setMessage return this for chaining.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

public class ActionChangeTable {

    private SubbranchTableData tableData;
    private OrderInfoData orderInfoData;
    private String message;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionChangeTable setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionChangeTable setMessage(String message) {
        this.message = message;
        return this;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    /**
     * Returns void, so it cannot be chained after setTableData or setMessage.
     */
    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }
}
