/*
 * Collects the criteria for an order search. These are text filters (module key, create and
 * booking time bounds, user, table, order id, phone and orderIdOrTakeNum), two BigDecimal amounts,
 * four integer status codes, several boolean switches and a sort field name. Every field has a
 * default, so a freshly built object is already a complete search with empty text filters. Getters
 * and setters store and return values directly, with no validation or copying.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

public class ActionGetOrderSearch {

    /**
     * Time bounds are kept as strings, with "" as the unset value. Nothing here parses or checks
     * their format, or checks that start comes before end.
     */
    private String moduleKey = "" , startCreateTime = "" , endCreateTime = "";

    private String startBookingTime = "", endBookingTime = "";

    /**
     * orderId is a String here, unlike the long ids in the other action classes, so partial or
     * non-numeric text can be stored.
     */
    private String userName = "" ,tableName = "" , orderId = "" , phone = "" , isPay = "";

    private String orderIdOrTakeNum = "";

    /**
     * Starts at the zero constant supplied by MXUtilsBigDecimal.
     */
    private BigDecimal orderAmount =  MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Defaults to whatever MXUtilsBigDecimal.getBigDecimal returns for "50". The setter can
     * replace it with any value, including null.
     */
    private BigDecimal orderSectionAmount = MXUtilsBigDecimal.getBigDecimal("50");

    /**
     * All four status codes default to 0 and accept any int.
     */
    private int payStatus = 0;

    private int orderStatus = 0;

    private int deliverStatus = 0;

    private int afterSaleStatus = 0;

    private boolean isUndealOrder = false;

    /**
     * This is the only flag that starts true; the other four default to false.
     */
    private boolean isOrderBy = true;

    private boolean isShowTakeOrder = false;

    private boolean isCheckTimeSort = false;

    private boolean isOnduty = false;

    /**
     * Sort field name, defaulting to "createTime". It is stored as free text, so an unknown name
     * passed by a caller is not rejected here.
     */
    private String orderByCondition = "createTime";

    /**
     * The constructor is empty; defaults come from the field initializers.
     */
    public ActionGetOrderSearch(){

    }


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

    /**
     * Stores the reference as given. BigDecimal is immutable, so sharing it with the caller cannot
     * change the stored amount.
     */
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
