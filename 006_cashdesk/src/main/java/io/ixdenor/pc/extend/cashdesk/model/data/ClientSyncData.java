/*
 * Result of a client data download: a list of rows of any CateTableData subtype, with a success
 * flag and message. All three setters return this so they can be chained.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.util.ArrayList;

//客户端下载数据VO
public class ClientSyncData {

    /**
     * The wildcard type lets a list of any subtype be stored, but the list returned by the getter
     * accepts no added element other than null.
     */
    private ArrayList<? extends CateTableData> dataArrayList;

    public ArrayList<? extends CateTableData> getDataArrayList() {
        return dataArrayList;
    }

    public ClientSyncData setDataArrayList(ArrayList<? extends CateTableData> dataArrayList) {
        this.dataArrayList = dataArrayList;
        return this;
    }

    private String message;

    public String getMessage() {
        return message;
    }

    public ClientSyncData setMessage(String message) {
        this.message = message;
        return this;
    }

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public ClientSyncData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
