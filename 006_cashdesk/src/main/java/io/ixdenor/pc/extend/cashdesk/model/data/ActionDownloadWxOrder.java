/*
 * Holds a work record id and the list of ActionDownloadWxOrderSyncData entries for one order
 * download.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import java.util.ArrayList;

public class ActionDownloadWxOrder {
    private int    recordId;  //工作记录ID
    /**
     * Set to null explicitly, which matches the default. Callers must null-check getSyncList
     * before iterating.
     */
    private ArrayList<ActionDownloadWxOrderSyncData> syncList = null;

    // ==============================================================================================================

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
