/*
 * Serializable holder for a work record id, a WorkRecordData, a list of OrderDetailData summary
 * lines, a message, a success flag and an isLastOrNext flag. Serializing an instance also writes
 * the work record and each summary line, so those objects must be serializable at that time for
 * Java serialization to succeed.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetDutyData implements Serializable {
    /**
     * Starts at 0 until setWorkrecordId is called.
     */
    private long workrecordId = 0;
    private WorkRecordData woRecordData;
    /**
     * Has no initializer, so it is null until setProductSumarryList is called. Code that adds
     * lines through the getter must set a list first.
     */
    private ArrayList<OrderDetailData> productSumarryList;
    private String message;
    private boolean successfull;
    /**
     * Under JavaBeans naming the property is lastOrNext, which is why the accessors are
     * isLastOrNext and setLastOrNext.
     */
    private boolean isLastOrNext = false;

    public void setProductSumarryList(ArrayList<OrderDetailData> productSumarryList) {
        this.productSumarryList = productSumarryList;
    }

    public ArrayList<OrderDetailData> getProductSumarryList() {
        return productSumarryList;
    }

    public boolean isSuccessfull() {
        return successfull;
    }

    public void setSuccessfull(boolean successfull) {
        this.successfull = successfull;
    }

    public long getWorkrecordId() {
        return workrecordId;
    }

    public void setWorkrecordId(long workrecordId) {
        this.workrecordId = workrecordId;
    }

    public WorkRecordData getWoRecordData() {
        return woRecordData;
    }

    public void setWoRecordData(WorkRecordData woRecordData) {
        this.woRecordData = woRecordData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isLastOrNext() {
        return isLastOrNext;
    }

    public void setLastOrNext(boolean lastOrNext) {
        isLastOrNext = lastOrNext;
    }
}
