/*
 * Serializable holder for one work record lookup: the record id asked for, the WorkRecordData
 * found, a product summary list, a message, a success flag and the isLastOrNext switch.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming a
 * field changes it, and data serialized before the change no longer reads back.
 */
public class ActionGetDutyData implements Serializable{
    private long workrecordId = 0;
    private WorkRecordData woRecordData;
    /**
     * Unlike the list fields of the neighbouring result classes, this one starts null, so callers
     * must check it before iterating until setProductSumarryList is called.
     */
    private ArrayList<OrderDetailData> productSumarryList;
    private String message;
    private boolean successfull;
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

    public void setLastOrNext(boolean lastOrnext) {
        isLastOrNext = lastOrnext;
    }
}
