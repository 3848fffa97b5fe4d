/*
 * Groups a table record, its order record and a message for a table change. There is no logic
 * beyond getters and setters.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

public class ActionChangeTable {

    private SubbranchTableData tableData;
    private String             message;
    private OrderInfoData orderInfoData;

    // ======================================================================================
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

    /**
     * Returns this so the table and message can be set in one chain. setOrderInfoData returns void
     * and has to be called on its own.
     */
    public ActionChangeTable setMessage(String message) {
        this.message = message;
        return this;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }


}
