/*
 * Reports the result of marking one AppNoticeData notice as read, with a success flag and a
 * message. setMessage and setSuccess return this for chaining, but setNoticeData is void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.AppNoticeData;

/**
 * 公告标记已读
 */
public class ActionNoticeMakeRead {
    private boolean success;
    private String message;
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
