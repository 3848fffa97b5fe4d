/*
 * Holds the state passed around for a cart action: the cart record, two lists of order detail
 * rows, the selected table and work record ids, a people count, an action code, two address
 * strings, a result flag with a message, a print cache and an order info record. The constructor
 * creates both detail lists, so they are never null unless a setter replaces them with null. Every
 * setter returns void, and every getter returns the stored reference, so any list a caller reads
 * is shared with this object.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.ShoppingCartData;

import java.util.ArrayList;

/**
 * des: 购物车 <br>
 */
public class ActionShoppingCart {

    private ShoppingCartData shoppingCartData;

    private ArrayList<OrderDetailData> orderDetailDatas;

    /**
     * Creates the two list fields here rather than at their declarations. The other defaults are
     * field initialisers, which Java runs before this body.
     */
    public ActionShoppingCart () {
        this.orderDetailDatas = new ArrayList<>();
        this.newOrderDetailDataList = new ArrayList<>();
    }

    /**
     * Zero is the value seen for both ids until their setters run.
     */
    private long selectTableId = 0;

    private long workRecordId = 0;

    /**
     * Has no initialiser, so it reads as 0 until setActionCode is called.
     */
    private int actionCode;

    private int peopleCount = 0;

    private String ip = "";

    /**
     * Unlike most of these result beans, message defaults to the empty string, so getMessage is
     * non-null before setMessage is called.
     */
    private String message = "";

    /**
     * A second address string, kept apart from ip and also empty by default.
     */
    private String splitIp = "";

    private boolean succeed = false;

    /**
     * Stays null until setCache is called; nothing in this class creates one.
     */
    private OrderDetailPrintCache cache;

    private OrderInfoData orderInfoData;

    /**
     * Kept separate from orderDetailDatas. The two lists are independent instances, both created
     * empty in the constructor.
     */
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
