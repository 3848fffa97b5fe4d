/*
 * Pairs an int recordId with a list of ActionDownloadWxOrderSyncData entries. The list starts
 * explicitly null and stays null until setSyncList runs.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.ArrayList;

public class ActionDownloadWxOrder {
    private int recordId;
    private ArrayList<ActionDownloadWxOrderSyncData> syncList = null;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public ArrayList<ActionDownloadWxOrderSyncData> getSyncList() {
        return syncList;
    }

    public void setSyncList(ArrayList<ActionDownloadWxOrderSyncData> syncList) {
        this.syncList = syncList;
    }
}
