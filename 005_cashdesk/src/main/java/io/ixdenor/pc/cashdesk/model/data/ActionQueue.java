/*
 * Carries the result of a queue action: a success flag, a message, the queue order record and an
 * int action code. setMessage and setSuccess return this for chaining; the other setters return
 * void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;

public class ActionQueue {


    private boolean isSuccess;
    private String message;
    private QueueOrderData queueOrderData;

    /**
     * Reads as -1 until setAction is called, rather than Java's zero default for an unset int.
     */
    private int action = -1;


    public ActionQueue setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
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
