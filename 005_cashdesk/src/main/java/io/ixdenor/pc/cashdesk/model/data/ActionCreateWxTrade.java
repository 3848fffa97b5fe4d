/*
 * Pairs an int recordId with a list of ActionCreateWxTradeSyncData entries. The list stays null
 * until setSyncList runs.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.ArrayList;

public class ActionCreateWxTrade {
    private int recordId;
    private ArrayList<ActionCreateWxTradeSyncData> syncList;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public ArrayList<ActionCreateWxTradeSyncData> getSyncList() {
        return syncList;
    }

    public void setSyncList(ArrayList<ActionCreateWxTradeSyncData> syncList) {
        this.syncList = syncList;
    }
}
