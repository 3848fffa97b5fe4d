/*
 * Carries the input and outcome of one table operation at the cash desk: an action code, a success
 * flag and message, the table list, the current, source and target tables, share and people
 * counts, and order detail rows. Callers fill it through setters and read results back through
 * getters. setMessage and setSuccess return this so they can be chained, while the other setters
 * return void. The constructor creates only the table list, so the order detail list stays null
 * until it is set.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

//订单操作VO
public class ActionTableOperation {

    private String ip = "";
    public void setIp(String ip) { this.ip = ip; }
    public String getIp() { return ip; }

    //工作唯一ID
    private long workRecordId;
    public void setWorkRecordId(long workRecordId) { this.workRecordId = workRecordId; }
    public long getWorkRecordId() { return workRecordId; }

    //默认 -1
    //1.取消 切换
    //2.进入 切换
    //3.支付 切换
    //4.下单 切换
    //5.并单 刷新
    private int action = -1;
    private String message; //信息
    private boolean isSuccess;//是否成功

    //桌台列表
    private ArrayList<SubbranchTableData> subbranchTableList;

    //当前桌台信息
    private SubbranchTableData curTable;

    /**
     * Defaults to 1 rather than 0, so an operation that never sets it counts as a single share.
     */
    private int shareCount = 1;//份数

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
    public int getShareCount() {
        return shareCount;
    }

    /**
     * Unlike shareCount it has no default, so it reads 0 until set.
     */
    private int peopleNum; //人数

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    //是否合并桌台进行刷新
    private boolean isCombineRefresh = false;

    public void setCombineRefresh(boolean combineRefresh) { isCombineRefresh = combineRefresh; }

    public boolean isCombineRefresh() { return isCombineRefresh; }

    //来源桌台
    private SubbranchTableData fromTable;

    public void setFromTable(SubbranchTableData fromTable) {
        this.fromTable = fromTable;
    }

    public SubbranchTableData getFromTable() {
        return fromTable;
    }

    //目标桌台
    private SubbranchTableData targetTable;

    public void setTargetTable(SubbranchTableData targetTable) {
        this.targetTable = targetTable;
    }

    public SubbranchTableData getTargetTable() {
        return targetTable;
    }

    /**
     * Returns the list field itself, so changes the caller makes show in this object; it is null
     * until setOrderDetailDatas is called, since the constructor does not create it.
     */
    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }

    private ArrayList<OrderDetailData> orderDetailDatas;

    /**
     * Only the table list is created here, so getSubbranchTableList returns an empty list rather
     * than null unless a caller sets null.
     */
    public ActionTableOperation() {
        subbranchTableList = new ArrayList<>();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns this so a result can be built in one chain, e.g. new
     * ActionTableOperation().setSuccess(false).setMessage(msg).
     */
    public ActionTableOperation setMessage(String message) {
        this.message = message;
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

    /**
     * No check is made against the listed codes, so any int, including the -1 default, is stored
     * as given.
     */
    public void setAction(int action) {
        this.action = action;
    }


}
