/*
 * Holds the result of a table sync: a list of branch tables, a message and a success flag. Every
 * setter returns this.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class SyncTableData {
    private ArrayList<SubbranchTableData> dataArrayList;
    private String message;
    /**
     * Defaults to false, and message and dataArrayList start null.
     */
    private boolean success;

    public ArrayList<SubbranchTableData> getDataArrayList() {
        return dataArrayList;
    }

    public SyncTableData setDataArrayList(
            ArrayList<SubbranchTableData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SyncTableData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncTableData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
