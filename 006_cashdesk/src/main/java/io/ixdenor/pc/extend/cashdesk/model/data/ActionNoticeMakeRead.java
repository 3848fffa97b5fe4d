/*
 * Small result holder, not a SocketDetailData subclass, that pairs an AppNoticeData with a success
 * flag and a message.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.AppNoticeData;

public class ActionNoticeMakeRead {
    private String message;
    private boolean success;
    private AppNoticeData noticeData;

    public AppNoticeData getNoticeData() {
        return noticeData;
    }

    public void setNoticeData(AppNoticeData noticeData) {
        this.noticeData = noticeData;
    }

    public String getMessage() {
        return message;
    }

    /**
     * setMessage and setSuccess return this for chaining; success defaults to false and message to
     * null.
     */
    public ActionNoticeMakeRead setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionNoticeMakeRead setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
