/*
 * Holds one order query together with its outcome: query-style values (date, module key, order id,
 * phone, time strings, status codes) sit beside result values (success flag, message, trade list
 * and two maps keyed by Long). Every accessor just stores or returns a field, with no checks, so
 * each field keeps whatever the last setter put there. Strings start empty, numbers zero and flags
 * false, but the three collections start null until their setters run, so readers must null-check
 * them before iterating.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetOrderInfo {
    private String date = "";
    private String moduleKey = "";
    private String message = "";
    private String createTime = "";
    private String bookingTime = "";
    private String takeStartTime = "";
    private String takeEndTime = "";
    private String phone = "";
    /**
     * The default of 0 cannot be told apart from a real id of zero, because no separate "set" flag
     * is kept.
     */
    private long orderId = 0;
    /**
     * Stays null until setTradeDatas is called; the stored reference itself is shared, so a list
     * changed elsewhere is seen here too.
     */
    private ArrayList<OrderTradeData> tradeDatas;
    /**
     * Keys are boxed Long values, so a lookup must pass a Long: get(5) autoboxes 5 to Integer,
     * which never equals a Long key, and returns null.
     */
    private HashMap<Long, OrderInfoData> orderHashMap;
    /**
     * Each key holds a list of detail rows; a key with no entry yields null from get, not an empty
     * list.
     */
    private HashMap<Long, ArrayList<OrderDetailData>> detailMapList;
    private boolean succeed = false;
    private boolean isTakeSelfUndeal = false;
    private boolean isTakeSelfCondition = false;
    private boolean isFirst = false;
    private boolean isMore = false;
    /**
     * The three status codes are plain ints defaulting to 0; any int passed to a setter is kept as
     * is.
     */
    private int payStatus = 0;
    private int orderStatus = 0;
    private int deliverStatus = 0;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the stored list (or null), not a copy, so edits through it change this object's
     * contents.
     */
    public ArrayList<OrderTradeData> getTradeDatas() {
        return tradeDatas;
    }

    public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
        this.tradeDatas = tradeDatas;
    }

    public HashMap<Long, OrderInfoData> getOrderHashMap() {
        return orderHashMap;
    }

    public void setOrderHashMap(HashMap<Long, OrderInfoData> orderHashMap) {
        this.orderHashMap = orderHashMap;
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

    /**
     * Returns the stored map itself, or null if setDetailMapList was never called.
     */
    public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
        return detailMapList;
    }

    public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
        this.detailMapList = detailMapList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getTakeStartTime() {
        return takeStartTime;
    }

    public void setTakeStartTime(String takeStartTime) {
        this.takeStartTime = takeStartTime;
    }

    public String getTakeEndTime() {
        return takeEndTime;
    }

    public void setTakeEndTime(String takeEndTime) {
        this.takeEndTime = takeEndTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isTakeSelfUndeal() {
        return isTakeSelfUndeal;
    }

    public void setTakeSelfUndeal(boolean takeSelfUndeal) {
        isTakeSelfUndeal = takeSelfUndeal;
    }

    public boolean isTakeSelfCondition() {
        return isTakeSelfCondition;
    }

    public void setTakeSelfCondition(boolean takeSelfCondition) {
        isTakeSelfCondition = takeSelfCondition;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getDeliverStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(int deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }
}
