/*
 * Gathers the state of one change to a table's orders. It holds the SubbranchTableData, an outcome
 * flag and message, an order info list, the full detail list and separate lists of details added
 * and removed. It also keeps an address string, a CancelProductPrintCache and a StaffAccountData.
 * Callers fill and read the lists freely, and nothing here checks that the added and removed lists
 * agree with the full list.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionOperateOrder {
    /**
     * Defaults to false, so the result reads as unsuccessful until setSuccess(true) is called.
     */
    private boolean isSuccess;
    private String message;
    private SubbranchTableData tableData;
    private ArrayList<OrderInfoData> orderInfoDataList;
    private ArrayList<OrderDetailData> orderDetailDataList;
    private ArrayList<OrderDetailData> addOrderDetailDataList;
    private ArrayList<OrderDetailData> deleteOrderDetailDataList;
    private String ip="";
    private CancelProductPrintCache cancelProductPrintCache;
    private StaffAccountData accountData;

    /**
     * Creating all four lists up front lets callers add items through the getters straight away
     * and iterate them without a null check; only a setter given null undoes this.
     */
    public ActionOperateOrder() {
        orderInfoDataList=new ArrayList<>();
        orderDetailDataList=new ArrayList<>();
        addOrderDetailDataList=new ArrayList<>();
        deleteOrderDetailDataList=new ArrayList<>();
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

    public void setCancelProductPrintCache(CancelProductPrintCache cancelProductPrintCache) {
        this.cancelProductPrintCache = cancelProductPrintCache;
    }

    public CancelProductPrintCache getCancelProductPrintCache() {
        return cancelProductPrintCache;
    }

    /**
     * setTableData, setMessage and setSuccess return this so a result can be built in one chained
     * expression; the other setters return void.
     */
    public ActionOperateOrder setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOperateOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionOperateOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    /**
     * Each list setter replaces the stored list with the caller's own instance, so later changes
     * made through either reference are shared.
     */
    public void setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public void setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
    }

    public ArrayList<OrderDetailData> getAddOrderDetailDataList() {
        return addOrderDetailDataList;
    }

    public void setAddOrderDetailDataList(ArrayList<OrderDetailData> addOrderDetailDataList) {
        this.addOrderDetailDataList = addOrderDetailDataList;
    }

    public ArrayList<OrderDetailData> getDeleteOrderDetailDataList() {
        return deleteOrderDetailDataList;
    }

    public void setDeleteOrderDetailDataList(ArrayList<OrderDetailData> deleteOrderDetailDataList) {
        this.deleteOrderDetailDataList = deleteOrderDetailDataList;
    }

    public StaffAccountData getAccountData() {
        return accountData;
    }

    public void setAccountData(StaffAccountData accountData) {
        this.accountData = accountData;
    }
}
