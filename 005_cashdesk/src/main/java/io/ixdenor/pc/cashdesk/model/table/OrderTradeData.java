/*
 * Holds one trade: ids, counters, status codes, descriptive strings and BigDecimal amounts that
 * start at zero, except orderDiscount, which starts at one. Alongside the stored fields it keeps
 * in-memory state that this class never fills itself: a printed flag and two lists, one of
 * OrderInfoData and one of OrderTradeDetailData, which callers attach through setters.
 * calculateOrderDetailCount and calculateDurationTime read the OrderInfoData list, so they give
 * real results only after it is set. getOrderId looks the order up by this trade's id through the
 * CateAppManager table manager, and compareTo orders trades newest first by creation time.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderTradeData extends CateTableData implements Comparable<OrderTradeData> {

    /**
     * Created once for the class and handed to CateTableData by the constructor, so every instance
     * shares one reflection object.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderTradeData.class);

    private long memberId;
    private long userId;
    private long reasonId;
    private long oldTradeId;
    private long workRecordId;
    private int isBooking;
    private int peopleCount;
    private int productCount;
    private int afterSaleStatus;
    /**
     * The discount type, coupon type, trade status and pay status start at 1, while isBooking and
     * afterSaleStatus start at 0. Their meanings are not defined in this class, so keep these
     * defaults when adding constructors.
     */
    private int orderDiscountType = 1;
    private int orderCouponType = 1;
    private int tradeStatus = 1;
    private int payStatus = 1;
    /**
     * String fields start empty rather than null, so comparing or concatenating them on a fresh
     * trade needs no null check.
     */
    private String userName = "";
    private String moduleKey = "";
    private String tableName = "";
    private String reason = "";
    private String remark = "";
    private String payTypeList = "";
    private BigDecimal productRealAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal lowestDifference = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderDiscountAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderCouponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal freight = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal tips = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal bookingAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal packageAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderZeroAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal payableAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal incomeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal receiveAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal paidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * This is the only amount that starts at one rather than zero.
     */
    private BigDecimal orderDiscount = MXUtilsBigDecimal.getBigDecimal("1");
    /**
     * The printed flag changes only through setPrinted, and both of its accessors are marked
     * serialize = false, so it never appears in JSON output.
     */
    @MXNotReflection
    private boolean printed = false;
    /**
     * Both lists start null and are attached only through their setters. Code that reads them must
     * allow for null, as calculateOrderDetailCount and calculateDurationTime do.
     */
    @MXNotReflection
    private ArrayList<OrderInfoData> orderInfoDataArrayList;
    @MXNotReflection
    private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;

    public OrderTradeData() {
        super(reflection);
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getReasonId() {
        return reasonId;
    }

    public void setReasonId(long reasonId) {
        this.reasonId = reasonId;
    }

    public long getOldTradeId() {
        return oldTradeId;
    }

    public void setOldTradeId(long oldTradeId) {
        this.oldTradeId = oldTradeId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public int getIsBooking() {
        return isBooking;
    }

    public void setIsBooking(int isBooking) {
        this.isBooking = isBooking;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    /**
     * Adds a delta rather than replacing the count: for example, 4 people plus 2 gives 6, and a
     * negative delta lowers it.
     */
    public void plusPeopleCount(int peopleCount) {
        this.peopleCount += peopleCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    /**
     * Accumulates in the same way as plusPeopleCount, so repeated calls sum their arguments onto
     * the current count.
     */
    public void plusProductCount(int productCount) {
        this.productCount += productCount;
    }

    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(int afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public int getOrderDiscountType() {
        return orderDiscountType;
    }

    public void setOrderDiscountType(int orderDiscountType) {
        this.orderDiscountType = orderDiscountType;
    }

    public int getOrderCouponType() {
        return orderCouponType;
    }

    public void setOrderCouponType(int orderCouponType) {
        this.orderCouponType = orderCouponType;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayTypeList() {
        return payTypeList;
    }

    public void setPayTypeList(String payTypeList) {
        this.payTypeList = payTypeList;
    }

    public BigDecimal getProductRealAmount() {
        return productRealAmount;
    }

    public void setProductRealAmount(BigDecimal productRealAmount) {
        this.productRealAmount = productRealAmount;
    }

    public BigDecimal getLowestDifference() {
        return lowestDifference;
    }

    public void setLowestDifference(BigDecimal lowestDifference) {
        this.lowestDifference = lowestDifference;
    }

    public BigDecimal getOrderDiscountAmount() {
        return orderDiscountAmount;
    }

    public void setOrderDiscountAmount(BigDecimal orderDiscountAmount) {
        this.orderDiscountAmount = orderDiscountAmount;
    }

    public BigDecimal getOrderCouponAmount() {
        return orderCouponAmount;
    }

    public void setOrderCouponAmount(BigDecimal orderCouponAmount) {
        this.orderCouponAmount = orderCouponAmount;
    }

    public BigDecimal getServerAmount() {
        return serverAmount;
    }

    public void setServerAmount(BigDecimal serverAmount) {
        this.serverAmount = serverAmount;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public BigDecimal getTips() {
        return tips;
    }

    public void setTips(BigDecimal tips) {
        this.tips = tips;
    }

    public BigDecimal getBookingAmount() {
        return bookingAmount;
    }

    public void setBookingAmount(BigDecimal bookingAmount) {
        this.bookingAmount = bookingAmount;
    }

    public BigDecimal getPackageAmount() {
        return packageAmount;
    }

    public void setPackageAmount(BigDecimal packageAmount) {
        this.packageAmount = packageAmount;
    }

    public BigDecimal getOrderZeroAmount() {
        return orderZeroAmount;
    }

    public void setOrderZeroAmount(BigDecimal orderZeroAmount) {
        this.orderZeroAmount = orderZeroAmount;
    }

    public BigDecimal getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(BigDecimal payableAmount) {
        this.payableAmount = payableAmount;
    }

    public BigDecimal getIncomeAmount() {
        return incomeAmount;
    }

    public void setIncomeAmount(BigDecimal incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public BigDecimal getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(BigDecimal receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public BigDecimal getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(BigDecimal orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    @JSONField(serialize = false)
    public boolean isPrinted() {
        return printed;
    }

    @JSONField(serialize = false)
    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    /**
     * Stores the reference as given, so later changes to the passed list are seen by
     * calculateOrderDetailCount and calculateDurationTime.
     */
    public void setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
        this.orderInfoDataArrayList = orderInfoDataArrayList;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
        return orderInfoDataArrayList;
    }

    /**
     * Sums the size of each OrderInfoData's detail list; for example, two orders with 3 and 2
     * details give 5. With no list attached it returns 0.
     */
    public int calculateOrderDetailCount() {
        int orderDetailCount = 0;
        if (orderInfoDataArrayList != null) {
            for (OrderInfoData data : orderInfoDataArrayList) {
                orderDetailCount += data.getOrderDetailDatas().size();
            }
            return orderDetailCount;
        } else {
            return orderDetailCount;
        }
    }

    /**
     * Total privilege is the coupon amount plus the discount amount: for example, 10 and 5 give
     * 15. It is not stored, so it always reflects the current two fields.
     */
    @JSONField(serialize = false)
    public BigDecimal getPrivilege() {
        return orderCouponAmount.add(orderDiscountAmount);
    }

    /**
     * Unlike the refund record, which looks up by its tradeId field, a trade looks up by its own
     * inherited id. The lookup runs on every call.
     */
    @JSONField(serialize = false)
    public String getOrderId() {
        return CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findOrderIdByTradeId(id);
    }

    /**
     * 比较创建时间，时间越晚，返回值越小
     */
    @Override
    public int compareTo(OrderTradeData another) {
        // The same instance returns 0 at once, without reading either creation time.
        if (another == this) {
            return 0;
        }

        // Subtracts this creation time from the other's. If this trade was created at 2000 ms and
        // another at 1000 ms, the difference is -1000 and -1 is returned, so sorting places this
        // newer trade first. Returning only the sign avoids casting the long difference to int,
        // and both creation times must be non-null.
        long time = another.getCreateTime().getTime() - getCreateTime().getTime();
        if (time < 0) {
            return -1;
        } else if (time > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 计算下单到完成的耗时
     */
    public String calculateDurationTime() {
        if (orderInfoDataArrayList != null) {
            if (orderInfoDataArrayList.size() > 0) {
                // Uses the first attached order's creation time as the start and this trade's
                // creation time as the end.
                OrderInfoData orderInfoData = orderInfoDataArrayList.get(0);
                long longTime = getCreateTime().getTime() - orderInfoData.getCreateTime().getTime();
                if (longTime > 0) {
                    // Splits the milliseconds into whole hours, minutes and seconds. For example,
                    // 3725000 ms gives hour 1, min 62 - 60 = 2 and s 3725 - 3600 - 120 = 5,
                    // formatted as "1:2:5", because String.valueOf adds no zero padding.
                    long hour = longTime / (1000 * 60 * 60);
                    long min = longTime / (1000 * 60) - hour * 60;
                    long s = longTime / 1000 - hour * 60 * 60 - min * 60;
                    return String.format("%s:%s:%s", String.valueOf(hour), String.valueOf(min), String.valueOf(s));
                } else {
                    // A zero or negative span, and an empty list below, give the fixed string
                    // 00:00:00, while a null list gives an empty string.
                    return String.format("%s:%s:%s", "00", "00", "00");
                }
            } else {
                return String.format("%s:%s:%s", "00", "00", "00");
            }
        } else {
            return "";
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this trade's
     * list.
     */
    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDatas() {
        return orderTradeDetailDatas;
    }

    public void setOrderTradeDetailDatas(ArrayList<OrderTradeDetailData> orderTradeDetailDatas) {
        this.orderTradeDetailDatas = orderTradeDetailDatas;
    }

}
