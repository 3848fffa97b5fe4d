/*
 * Reports the outcome of an operation as a success flag, a message, an int code named what, and an
 * optional table record. setSuccess and setMessage return this so they can be chained, while
 * setWhat and setTableData return void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

public class CallBackResult {
    private boolean success;
    /**
     * Starts as an empty string rather than null, so getMessage is non-null unless
     * setMessage(null) is called.
     */
    private String message = "";
    /**
     * Defaults to 0 until setWhat is called.
     */
    private int what;
    /**
     * Stays null unless setTableData supplies a record.
     */
    private SubbranchTableData tableData = null;

    public boolean isSuccess() {
        return success;
    }

    public CallBackResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CallBackResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
    }
}
