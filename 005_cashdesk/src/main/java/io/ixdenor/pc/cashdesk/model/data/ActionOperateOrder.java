/*
 * Carries an operation on a table's orders and its result. It holds the table, the order infos,
 * the full detail list, separate lists of added and deleted details, package details, the staff
 * account, a cook-status flag, an IP and a cancel print cache. The constructor creates all five
 * lists empty, so their getters return non-null lists that a caller can fill in place without
 * setting them first. The list setters replace those lists and may store null. setTableData,
 * setMessage and setSuccess return this for chaining; the other setters are void.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionOperateOrder {

    private SubbranchTableData tableData;
    private String message;
    /**
     * Exposed through isSuccess() and setSuccess(boolean); starts false until set.
     */
    private boolean isSuccess;
    private ArrayList<OrderInfoData> orderInfoDataList;
    private ArrayList<OrderDetailData> orderDetailDataList;
    /**
     * Added and deleted details live in their own lists, apart from orderDetailDataList. Nothing
     * here keeps the three consistent, so a caller must fill each one.
     */
    private ArrayList<OrderDetailData> addOrderDetailDataList;
    private ArrayList<OrderDetailData> deleteOrderDetailDataList;
    private ArrayList<OrderDetailData> packageDetailDatalist;
    /**
     * Defaults to false when never set.
     */
    private boolean isUpdateCookStatus = false;
    private String ip = "";
    /**
     * Null until set; unlike the lists, the constructor does not create it.
     */
    private CancelProductPrintCache cancelProductPrintCache;

    public void setCancelProductPrintCache(CancelProductPrintCache cancelProductPrintCache) {
        this.cancelProductPrintCache = cancelProductPrintCache;
    }

    public CancelProductPrintCache getCancelProductPrintCache() {
        return cancelProductPrintCache;
    }

    /**
     * Declared after the cache accessors, but it is a plain field like the others and stays null
     * until setAccountData is called.
     */
    private StaffAccountData accountData;

    /**
     * Only the lists are created here. tableData, message, accountData and cancelProductPrintCache
     * stay null, and ip stays an empty string.
     */
    public ActionOperateOrder() {
        this.orderInfoDataList = new ArrayList<>();
        this.orderDetailDataList =new ArrayList<>();
        this.addOrderDetailDataList = new ArrayList<>();
        this.deleteOrderDetailDataList = new ArrayList<>();
        this.packageDetailDatalist = new ArrayList<>();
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

    public boolean isUpdateCookStatus() {
        return isUpdateCookStatus;
    }

    public void setUpdateCookStatus(boolean updateCookStatus) {
        isUpdateCookStatus = updateCookStatus;
    }

    public ArrayList<OrderDetailData> getPackageDetailDatalist() {
        return packageDetailDatalist;
    }

    public void setPackageDetailDatalist(ArrayList<OrderDetailData> packageDetailDatalist) {
        this.packageDetailDatalist = packageDetailDatalist;
    }
}
