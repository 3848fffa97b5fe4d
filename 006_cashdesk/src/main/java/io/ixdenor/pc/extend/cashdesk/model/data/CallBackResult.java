/*
 * Result passed back from a callback: a success flag, a message, an int field named what, and an
 * optional table record. setSuccess and setMessage return this for chaining. message starts as an
 * empty string and tableData as null.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

public class CallBackResult {

    //是否成功
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public CallBackResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    //错误信息
    private String message = "";

    public String getMessage() {
        return message;
    }

    public CallBackResult setMessage(String message) {
        this.message = message;
        return this;
    }

    private int what;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    /**
     * Stays null until set, so readers must check it before use.
     */
    private SubbranchTableData tableData = null;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
    }
}
