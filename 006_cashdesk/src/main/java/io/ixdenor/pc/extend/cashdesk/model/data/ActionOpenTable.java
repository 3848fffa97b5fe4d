/*
 * Serializable holder for one table operation. It keeps the SubbranchTableData, an outcome flag
 * and message, print settings with two address strings, work record and user ids, a detail list
 * and an OrderDetailPrintCache. Accessors only store and return fields; setTableData, setMessage
 * and setOpened return this for chaining.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionOpenTable implements Serializable {
    private SubbranchTableData tableData;
    private boolean opened;
    private String message;
    /**
     * Printing defaults to on. The accessors are setPrint and isPrint, so the bean property is
     * named print while the field keeps the is prefix.
     */
    private boolean isPrint=true;
    private String ip="";
    private String splitIp="";
    /**
     * Both ids are primitives defaulting to 0, so 0 is what an unset id reads as.
     */
    private long workRecordId=0;
    private long userId=0;
    /**
     * Starts as an empty list, so getDetailDataArrayList returns a non-null list by default. The
     * setter accepts any list, null included, and keeps the caller's reference rather than a copy.
     */
    private ArrayList<OrderDetailData> detailDataArrayList=new ArrayList<>();
    private OrderDetailPrintCache cache;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }

    public boolean isPrint() {
        return isPrint;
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

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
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
