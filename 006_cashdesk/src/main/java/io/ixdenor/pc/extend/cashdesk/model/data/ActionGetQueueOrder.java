/*
 * Carries the result of loading queued orders: a success flag, a message, a table type and the
 * list of queue entries, plus a date and a code prefix. The first four setters return this, so
 * calls chain, e.g. new ActionGetQueueOrder().setSuccess(true).setMessage(m); setDate and
 * setCodePrefix return void and can only end such a chain.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;

import java.util.ArrayList;

public class ActionGetQueueOrder {
    private boolean isSuccess;
    private String message;
    private String tableType;
    /**
     * Starts as an empty list rather than null, so looping over a fresh object runs zero times;
     * the setter can still replace it with null.
     */
    private ArrayList<QueueOrderData> queueOrderDataArrayList =new ArrayList<>();

    private String date;
    private  String codePrefix;

    public String getMessage() {
        return message;
    }

    public ActionGetQueueOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetQueueOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<QueueOrderData> getQueueOrderDataArrayList() {
        return queueOrderDataArrayList;
    }

    public ActionGetQueueOrder setQueueOrderDataArrayList(ArrayList<QueueOrderData> queueOrderDataArrayList) {
        this.queueOrderDataArrayList = queueOrderDataArrayList;
        return this;
    }

    public String getTableType() {
        return tableType;
    }

    public ActionGetQueueOrder setTableType(String tableType) {
        this.tableType = tableType;
        return this;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    public void setCodePrefix(String codePrefix) {
        this.codePrefix = codePrefix;
    }
}
