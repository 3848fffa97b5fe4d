/*
 * Two-field bean filled from a cloud reply; both fields are primitives, so an unset id and an
 * unset isUpload both read as 0.
 */
package io.ixdenor.pc.cashdesk.model;

/**
 * 云端对一条上传数据的回复：按 id 修改本地记录的 isUpload 标志。
 */
public class UploadResultData {

    private long id;
    private int isUpload;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }
}
