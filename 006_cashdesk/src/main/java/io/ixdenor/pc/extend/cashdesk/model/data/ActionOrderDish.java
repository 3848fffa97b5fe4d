/*
 * Holds a SubbranchTableData, an OrderInfoData, full and new detail lists and a list of further
 * tables. It also holds an address pair, a client type, flags for printing, card checks and
 * combined tables, a result message and flag, and an OrderDetailPrintCache. Every accessor just
 * stores or returns a field, so what each combination of flags means is decided by the callers.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionOrderDish {
    private SubbranchTableData tableData;
    private OrderInfoData orderInfoData;
    /**
     * Both detail lists and tableDatas start null, and the setters keep the caller's list
     * instance, so readers must check for null unless a setter has run.
     */
    private ArrayList<OrderDetailData> orderDetailDataList;
    private ArrayList<OrderDetailData> newOrderDetailDataList;
    private String message;
    private boolean ordered;
    /**
     * Defaults are isPrintTotalOrder true, isVerifyCard and isCombineTableOrder false, and
     * clientType 1; ordered stays false until setOrdered(true).
     */
    private boolean isPrintTotalOrder=true;
    private String ip="";
    private String splitIp="";
    /**
     * Starts at 1, not 0, so an object whose setClientType was never called reports 1.
     */
    private int clientType = 1;
    private boolean isVerifyCard=false;
    private boolean isCombineTableOrder=false;
    private ArrayList<SubbranchTableData> tableDatas;
    /**
     * Package-private rather than private, so classes in this package can read or replace it
     * directly without going through setCache.
     */
    OrderDetailPrintCache cache;

    public void setCache(OrderDetailPrintCache cache) {
        this.cache = cache;
    }

    public OrderDetailPrintCache getCache() {
        return cache;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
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

    public int getClientType() {
        return clientType;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    /**
     * setOrderInfoData, setTableData, setOrderDetailDataList, setMessage and setOrdered return
     * this for chaining; the remaining setters return void.
     */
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

    /**
     * The bean property is printTotalOrder, taken from setPrintTotalOrder and isPrintTotalOrder,
     * while the field keeps the is prefix.
     */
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

    public boolean isCombineTableOrder() {
        return isCombineTableOrder;
    }

    public void setCombineTableOrder(boolean combineTableOrder) {
        isCombineTableOrder = combineTableOrder;
    }

    public ArrayList<SubbranchTableData> getTableDatas() {
        return tableDatas;
    }

    public void setTableDatas(ArrayList<SubbranchTableData> tableDatas) {
        this.tableDatas = tableDatas;
    }
}
