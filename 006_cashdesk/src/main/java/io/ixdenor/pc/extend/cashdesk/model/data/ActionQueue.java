/*
 * Holds the result of a queue operation: a message, a success flag, the queue order and an action
 * code.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;

public class ActionQueue {
    private String message;
    private boolean isSuccess;
    private QueueOrderData queueOrderData;
    /**
     * action defaults to -1 rather than 0, so an instance whose code was never set reads -1.
     */
    private int action = -1;

    public String getMessage() {
        return message;
    }

    /**
     * setMessage and setSuccess return this for chaining. setQueueOrderData and setAction return
     * void.
     */
    public ActionQueue setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionQueue setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public QueueOrderData getQueueOrderData() {
        return queueOrderData;
    }

    public void setQueueOrderData(QueueOrderData queueOrderData) {
        this.queueOrderData = queueOrderData;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
