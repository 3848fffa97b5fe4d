/*
 * Holds the inputs and results of an order-information query. The inputs are date, module key,
 * time and phone strings, status codes and flags. The results are a trade list and two maps keyed
 * by Long, one mapping to order headers and one to line lists. The constructor does nothing, so
 * strings start empty, numbers zero, flags false, and the list and both maps null until a setter
 * supplies them. Every member is a plain getter or setter with no checks, so any value, including
 * null, is stored as given.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetOrderInfo {


    /**
     * Five strings declared together, each defaulting to the empty string so their getters return
     * "" rather than null before any setter runs.
     */
    private String date = "" , moduleKey = "" , message = "" , createTime = "" , bookingTime = "";

    private String takeStartTime = "" , takeEndTime = "";

    private String phone = "";

    /**
     * Zero until setOrderId runs; the lowercase l suffix makes the literal a long.
     */
    private long orderId = 0l;

    /**
     * Has no initializer and the constructor leaves it unset, so getTradeDatas returns null until
     * setTradeDatas is called.
     */
    private ArrayList<OrderTradeData> tradeDatas;

    /**
     * Also null until set; callers must supply their own map before adding entries.
     */
    private HashMap<Long , OrderInfoData> orderHashMap;

    /**
     * Uses the same Long key type as orderHashMap, but each value is a list of line records
     * instead of a single header; null until setDetailMapList runs.
     */
    private HashMap<Long ,ArrayList<OrderDetailData>> detailMapList;

    private boolean succeed = false;

    private boolean isTakeSelfUndeal = false;

    private boolean isTakeSelfCondition = false;

    /**
     * isFirst and isMore both start false and change only through setFirst and setMore.
     */
    private boolean isFirst = false;

    private boolean isMore = false;

    /**
     * The three status codes default to 0, and nothing in this class limits their range.
     */
    private int payStatus = 0;

    private int orderStatus = 0;

    private int deliverStatus = 0;

    /**
     * The body is empty; all defaults come from the field initializers above.
     */
    public ActionGetOrderInfo() {

    }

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
