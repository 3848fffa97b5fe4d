/*
 * Collects the criteria for an order search: text filters for creation and booking time ranges,
 * user, table, order id, phone and pay state; two BigDecimal amounts; int status codes; boolean
 * switches; and the name of a sort field. Unlike the result holders beside it, each field starts
 * with a value rather than null, so a fresh object can be read right away. Every accessor only
 * stores or returns a field, so nothing here checks that a start time comes before its end or that
 * codes are in any range.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

public class ActionGetOrderSearch {
    private String moduleKey = "";
    /**
     * Time bounds are kept as text and never parsed here; an empty string is the default for each
     * of the four.
     */
    private String startCreateTime = "";
    private String endCreateTime = "";
    private String startBookingTime = "";
    private String endBookingTime = "";
    private String userName = "";
    private String tableName = "";
    /**
     * The order id is a String here, unlike the long in ActionGetOrderInfo, so its default is the
     * empty string instead of 0.
     */
    private String orderId = "";
    private String phone = "";
    /**
     * A String rather than a boolean, which is why its accessor is getIsPay and not isPay.
     */
    private String isPay = "";
    /**
     * A single text field that may hold either value; the class keeps no marker saying which one
     * was stored.
     */
    private String orderIdOrTakeNum = "";
    /**
     * Starts from the library's zero constant rather than null.
     */
    private BigDecimal orderAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Starts at 50, built from the text "50"; a setter call replaces it with any BigDecimal,
     * including null.
     */
    private BigDecimal orderSectionAmount = MXUtilsBigDecimal.getBigDecimal("50");
    private int payStatus = 0;
    private int orderStatus = 0;
    private int deliverStatus = 0;
    /**
     * Like the other status codes, an int defaulting to 0 and stored without any check.
     */
    private int afterSaleStatus = 0;
    private boolean isUndealOrder = false;
    /**
     * The only flag in this class that defaults to true; the other four start false.
     */
    private boolean isOrderBy = true;
    private boolean isShowTakeOrder = false;
    private boolean isCheckTimeSort = false;
    private boolean isOnduty = false;
    /**
     * Defaults to the text "createTime"; the setter accepts any string without checking it against
     * known field names.
     */
    private String orderByCondition = "createTime";


    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getStartCreateTime() {
        return startCreateTime;
    }

    public void setStartCreateTime(String startCreateTime) {
        this.startCreateTime = startCreateTime;
    }

    public String getEndCreateTime() {
        return endCreateTime;
    }

    public void setEndCreateTime(String endCreateTime) {
        this.endCreateTime = endCreateTime;
    }

    public String getStartBookingTime() {
        return startBookingTime;
    }

    public void setStartBookingTime(String startBookingTime) {
        this.startBookingTime = startBookingTime;
    }

    public String getEndBookingTime() {
        return endBookingTime;
    }

    public void setEndBookingTime(String endBookingTime) {
        this.endBookingTime = endBookingTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public BigDecimal getOrderSectionAmount() {
        return orderSectionAmount;
    }

    public void setOrderSectionAmount(BigDecimal orderSectionAmount) {
        this.orderSectionAmount = orderSectionAmount;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getOrderIdOrTakeNum() {
        return orderIdOrTakeNum;
    }

    public void setOrderIdOrTakeNum(String orderIdOrTakeNum) {
        this.orderIdOrTakeNum = orderIdOrTakeNum;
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

    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(int afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public boolean isUndealOrder() {
        return isUndealOrder;
    }

    /**
     * Boolean accessors drop the "is" prefix from the field name, following the JavaBean
     * convention for boolean getters.
     */
    public void setUndealOrder(boolean undealOrder) {
        isUndealOrder = undealOrder;
    }

    public boolean isOrderBy() {
        return isOrderBy;
    }

    public void setOrderBy(boolean orderBy) {
        isOrderBy = orderBy;
    }

    public boolean isShowTakeOrder() {
        return isShowTakeOrder;
    }

    public void setShowTakeOrder(boolean showTakeOrder) {
        isShowTakeOrder = showTakeOrder;
    }

    public boolean isCheckTimeSort() {
        return isCheckTimeSort;
    }

    public void setCheckTimeSort(boolean checkTimeSort) {
        isCheckTimeSort = checkTimeSort;
    }

    public String getOrderByCondition() {
        return orderByCondition;
    }

    public void setOrderByCondition(String orderByCondition) {
        this.orderByCondition = orderByCondition;
    }

    public boolean isOnduty() {
        return isOnduty;
    }

    public void setOnduty(boolean onduty) {
        isOnduty = onduty;
    }
}
