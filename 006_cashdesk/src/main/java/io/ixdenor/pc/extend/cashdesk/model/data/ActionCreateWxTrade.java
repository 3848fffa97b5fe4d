/*
 * Pairs a work record id with a list of ActionCreateWxTradeSyncData items, stored and returned as
 * given.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import java.util.ArrayList;

public class ActionCreateWxTrade {
    private int recordId;  //工作记录ID
    /**
     * Null until setSyncList runs. The getter hands back the same list, not a copy.
     */
    private ArrayList<ActionCreateWxTradeSyncData> syncList;

    // ======================================================================================================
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
