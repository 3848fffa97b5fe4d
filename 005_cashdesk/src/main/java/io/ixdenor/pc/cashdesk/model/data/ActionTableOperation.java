/*
 * Carries the input and result of a table operation: a list of table records, the current, source
 * and target tables, order detail rows, an action code, share and people counts, a work record id,
 * a refresh flag, an address, and a success flag with a message. setMessage and setSuccess return
 * this for chaining; all other setters return void. Several fields have non-zero or non-null
 * defaults, given at their declarations.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionTableOperation {
    private boolean isSuccess;
    private String message;
    private String ip = "";

    /**
     * This setter and its getter come before the workRecordId field, which is declared further
     * down with a default of 0.
     */
    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Starts as an empty list, so getSubbranchTableList returns a usable list before any setter
     * call.
     */
    private ArrayList<SubbranchTableData> subbranchTableList  = new ArrayList<SubbranchTableData>();

    private SubbranchTableData curTable;

    /**
     * Stays -1 until setAction is called, the same default as in ActionQueue.
     */
    private int action = -1;

    /**
     * Defaults to 1, not 0, and stays 1 unless setShareCount stores another value.
     */
    private int shareCount = 1;

    private long workRecordId = 0;

    private int peopleNum = 0;


    /**
     * Stays false until setCombineRefresh(true) is called.
     */
    private boolean isCombineRefresh = false;

    /**
     * Both are null until set. They hold single tables, separate from curTable and from the table
     * list.
     */
    private SubbranchTableData fromTable;
    private SubbranchTableData targetTable;

    /**
     * Has no default, unlike the table list, so it stays null until setOrderDetailDatas is called.
     */
    private ArrayList<OrderDetailData> orderDetailDatas;

    public String getMessage() {
        return message;
    }

    public ActionTableOperation setMessage(String message){
        this.message =message;
        return this;
    }



    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionTableOperation setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<SubbranchTableData> getSubbranchTableList() {
        return subbranchTableList;
    }

    public void setSubbranchTableList(ArrayList<SubbranchTableData> subbranchTableList) {
        this.subbranchTableList = subbranchTableList;
    }

    public SubbranchTableData getCurTable() {
        return curTable;
    }

    public void setCurTable(SubbranchTableData curTable) {
        this.curTable = curTable;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public boolean isCombineRefresh() {
        return isCombineRefresh;
    }

    public void setCombineRefresh(boolean isCombineRefresh) {
        this.isCombineRefresh = isCombineRefresh;
    }

    public SubbranchTableData getFromTable() {
        return fromTable;
    }

    public void setFromTable(SubbranchTableData fromTable) {
        this.fromTable = fromTable;
    }

    public SubbranchTableData getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(SubbranchTableData targetTable) {
        this.targetTable = targetTable;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }
}
