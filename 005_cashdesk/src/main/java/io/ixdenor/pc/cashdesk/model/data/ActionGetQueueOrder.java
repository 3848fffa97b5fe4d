/*
 * Holds a queue-order lookup result: a success flag, message, table type, date, code prefix and a
 * list of queue order records. Only the list is created in the constructor; the strings stay null
 * until set. setMessage, setSuccess, setQueueOrderDataArrayList and setTableType return this for
 * chaining. setDate and setCodePrefix return void, so a chain has to end before either of those
 * two.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;

import java.util.ArrayList;

public class ActionGetQueueOrder {

    private boolean isSuccess;

    private String message;

    private String tableType;

    /**
     * Starts as an empty list; replacing it with null through the setter makes the getter return
     * null.
     */
    private ArrayList<QueueOrderData> queueOrderDataArrayList;

    private String date;

    private String codePrefix;

    public ActionGetQueueOrder(){

        queueOrderDataArrayList = new ArrayList<>();
    }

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
