/*
 * Carries one sync batch: a record id and a list of table rows, each of which must extend
 * CateTableData. Both are plain fields, and the list stays null until setSyncList is called.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.util.List;

public class SyncData<E extends CateTableData> {

    private int recordId;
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
