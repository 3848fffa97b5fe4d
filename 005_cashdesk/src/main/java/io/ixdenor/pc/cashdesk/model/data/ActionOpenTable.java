/*
 * Holds the request and result of opening a table: the table, the opened flag and a message, print
 * settings with two IP strings, work record and user ids, order details and a print cache. It
 * implements Serializable, so every object it holds, including SubbranchTableData, OrderDetailData
 * and OrderDetailPrintCache, must itself be serializable, or writing it throws
 * NotSerializableException.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 开桌
 */
public class ActionOpenTable implements Serializable{
    private SubbranchTableData tableData;
    private boolean opened;
    private String message;
    /**
     * Printing is on by default; a caller must call setPrint(false) to turn it off.
     */
    private boolean isPrint = true;
    /**
     * Both ids default to 0 when unset.
     */
    private long workRecordId = 0;
    /**
     * Both IPs start as empty strings rather than null, so string methods can be called on them
     * without a null check unless a setter stores null.
     */
    private String ip = "";
    private String splitIp= "";
    private long userId = 0;
    /**
     * Starts as an empty list, so a caller can add to the list returned by getDetailDataArrayList
     * directly. setDetailDataArrayList replaces the list and can store null.
     */
    private ArrayList<OrderDetailData> detailDataArrayList = new ArrayList<>();
    private OrderDetailPrintCache cache;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionOpenTable setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOpenTable setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOpened() {
        return opened;
    }

    public ActionOpenTable setOpened(boolean opened) {
        this.opened = opened;
        return this;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public ArrayList<OrderDetailData> getDetailDataArrayList() {
        return detailDataArrayList;
    }

    public void setDetailDataArrayList(ArrayList<OrderDetailData> detailDataArrayList) {
        this.detailDataArrayList = detailDataArrayList;
    }

    public String getSplitIp() {
        return splitIp;
    }

    public void setSplitIp(String splitIp) {
        this.splitIp = splitIp;
    }

    public OrderDetailPrintCache getCache() {
        return cache;
    }

    public void setCache(OrderDetailPrintCache cache) {
        this.cache = cache;
    }
}
