/*
 * Carries a shopping-cart action between a caller and the code that handles it. It holds the cart,
 * the order-detail rows, the selected table, the work record, an action code, a people count, two
 * printer addresses, the resulting order with its new detail rows, a print cache, a success flag
 * and a message. Every member is a plain accessor without checks. Which fields must be set for a
 * given action code is not enforced here.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.ShoppingCartData;

import java.util.ArrayList;

public class ActionShoppingCart {

    private ShoppingCartData shoppingCartData;
    private ArrayList<OrderDetailData> orderDetailDatas;
    /**
     * selectTableId, workRecordId and peopleCount start at 0, and actionCode is also 0 because it
     * is an int field with no initializer. ip, splitIp and message start as empty strings.
     */
    private long selectTableId = 0;
    private long workRecordId = 0;
    private int actionCode;
    private int peopleCount = 0;
    private String ip = "";
    private String message = "";
    private String splitIp = "";

    /**
     * succeed starts false. cache, orderInfoData and shoppingCartData stay null until set.
     */
    private boolean succeed = false;
    private OrderDetailPrintCache cache; //打印缓存
    private OrderInfoData orderInfoData;
    private ArrayList<OrderDetailData> newOrderDetailDataList;

    public ShoppingCartData getShoppingCartData() {
        return shoppingCartData;
    }

    public void setShoppingCartData(ShoppingCartData shoppingCartData) {
        this.shoppingCartData = shoppingCartData;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }

    public long getSelectTableId() {
        return selectTableId;
    }

    public void setSelectTableId(long selectTableId) {
        this.selectTableId = selectTableId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Gives both detail lists empty ArrayLists, so their getters return lists that callers can add
     * to straight away. The field initializers above have already run when this body starts.
     */
    public ActionShoppingCart() {

        orderDetailDatas = new ArrayList<>();
        newOrderDetailDataList = new ArrayList<>();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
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

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public ArrayList<OrderDetailData> getNewOrderDetailDataList() {
        return newOrderDetailDataList;
    }

    public void setNewOrderDetailDataList(ArrayList<OrderDetailData> newOrderDetailDataList) {
        this.newOrderDetailDataList = newOrderDetailDataList;
    }
}
