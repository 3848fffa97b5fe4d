/*
 * Carries the reply sent back for one pushed record, identified by recordId, with isSync marking
 * that it was handled.
 */
package io.ixdenor.pc.cashdesk.model.socket4server;

/**
 * 告诉云端一条推送已处理（isSync 为 1）。
 */
public class ActionSyncResult {

    private int recordId;
    private int isSync;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}
