/*
 * Holds a dish-ordering request and its outcome. It has the table, the order info, the full and
 * new detail lists, the ordered flag and a message, two IP strings, card-verification and
 * combined-table flags, a list of tables and a print cache. The setters for tableData,
 * orderInfoData, orderDetailDataList, message and ordered return this for chaining; the rest are
 * void. Unlike ActionOperateOrder, no list is created here, so each list getter returns null until
 * its setter runs.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 点菜
 */
public class ActionOrderDish {
    private SubbranchTableData tableData;
    private OrderInfoData orderInfoData;
    private ArrayList<OrderDetailData> orderDetailDataList;
    /**
     * Kept apart from orderDetailDataList. Nothing here checks that the new details also appear in
     * the full list.
     */
    private ArrayList<OrderDetailData> newOrderDetailDataList;
    private boolean ordered;
    /**
     * Starts true, so it stays on unless setPrintTotalOrder(false) is called.
     */
    private boolean isPrintTotalOrder = true;//是否打印总单
    private String message;
    /**
     * Both IPs start as empty strings, not null.
     */
    private String ip = "";
    private String splitIp = "";
    /**
     * Both flags start false when unset.
     */
    private boolean isVerifyCard = false;
    private boolean isCombineTableOrder = false;
    /**
     * Null until set. It is separate from the single tableData and is not tied to
     * isCombineTableOrder by this class.
     */
    private ArrayList<SubbranchTableData> tableDatas;
    private OrderDetailPrintCache cache;

    public void setCache(OrderDetailPrintCache cache) {
        this.cache = cache;
    }

    public OrderDetailPrintCache getCache() {
        return cache;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setSplitIp(String splitIp) {
        this.splitIp = splitIp;
    }

    public String getSplitIp() {
        return splitIp;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public ActionOrderDish setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ActionOrderDish setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public ActionOrderDish setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOrderDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public ActionOrderDish setOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }

    public boolean isPrintTotalOrder() {
        return isPrintTotalOrder;
    }

    public void setPrintTotalOrder(boolean printTotalOrder) {
        isPrintTotalOrder = printTotalOrder;
    }

    public ArrayList<OrderDetailData> getNewOrderDetailDataList() {
        return newOrderDetailDataList;
    }

    public void setNewOrderDetailDataList(ArrayList<OrderDetailData> newOrderDetailDataList) {
        this.newOrderDetailDataList = newOrderDetailDataList;
    }

    public boolean isVerifyCard() {
        return isVerifyCard;
    }

    public void setVerifyCard(boolean verifyCard) {
        isVerifyCard = verifyCard;
    }

    public ArrayList<SubbranchTableData> getTableDatas() {
        return tableDatas;
    }

    public void setTableDatas(ArrayList<SubbranchTableData> tableDatas) {
        this.tableDatas = tableDatas;
    }

    public boolean isCombineTableOrder() {
        return isCombineTableOrder;
    }

    public void setCombineTableOrder(boolean combineTableOrder) {
        isCombineTableOrder = combineTableOrder;
    }
}
