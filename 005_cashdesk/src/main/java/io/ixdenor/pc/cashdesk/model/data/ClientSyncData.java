/*
 * Returns the result of a client sync as a message, a success flag and a list of any CateTableData
 * subtype. All three setters return this so a result can be built in a single chained expression.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.ArrayList;

public class ClientSyncData {
    private String message;
    private boolean success;
    /**
     * Because of the wildcard, the list can be read as CateTableData, but nothing except null can
     * be added through this reference.
     */
    private ArrayList<? extends CateTableData> dataArrayList;

    public ArrayList<? extends CateTableData> getDataArrayList() {
        return dataArrayList;
    }

    public ClientSyncData setDataArrayList(ArrayList<? extends CateTableData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ClientSyncData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ClientSyncData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
