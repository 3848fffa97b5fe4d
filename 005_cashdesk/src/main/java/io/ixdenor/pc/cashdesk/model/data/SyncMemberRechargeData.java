/*
 * The same record-id-plus-list shape as SyncData, but the element type has no bound, so it can
 * carry any row type such as member recharge records.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.List;

public class SyncMemberRechargeData<T> {

    private int recordId;
    private List<T> syncList;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public List<T> getSyncList() {
        return syncList;
    }

    public void setSyncList(List<T> syncList) {
        this.syncList = syncList;
    }
}
