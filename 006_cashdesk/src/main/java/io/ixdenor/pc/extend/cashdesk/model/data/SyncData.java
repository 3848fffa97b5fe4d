/*
 * Wraps a batch of records to sync, all of one type bounded by CateTableData, with an int record
 * id.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.CateTableData;

import java.util.List;

public class SyncData<E extends CateTableData> {
    private int recordId;
    /**
     * Starts null; setSyncList stores the caller's list reference without copying it.
     */
    private List<E> syncList;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public List<E> getSyncList() {
        return syncList;
    }

    public void setSyncList(List<E> syncList) {
        this.syncList = syncList;
    }
}
