/*
 * Row saved when a payment completes. It holds trade, order, staff and credit ids, flags stored as
 * ints, and the bill's money breakdown, from the original total through the privileges, the amount
 * due, paid, change and refund. Values are either set one by one or copied in bulk by setItSelf
 * from a VoidCheckoutData. That copy turns the source's booleans into MixunTableData.TRUE or FALSE
 * and takes the order id from the credit record when one is present. No totals are computed here;
 * amounts are stored as received.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;

import java.math.BigDecimal;

/**
 * 支付完成生成
 */
public class CheckoutData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(CheckoutData.class);

    /**
     * The constructor sits above the field declarations, but Java runs field initializers right
     * after super(reflection) returns. The defaults below are therefore in place once construction
     * ends.
     */
    public CheckoutData() {
        super(reflection);
    }

    private long newTradeId = 0;
    private long staffAcountId = 0;
    private long tradeId = 0;
    private long orderId = 0;
    private long creditRecordId = 0;
    /**
     * 是否已经拉取到数据
     */
    private int isQueried = 0;
    /**
     * 是否是混合支付
     */
    private int isHybridPay = 0;
    /**
     * 就餐类型
     */
    private int couponType;
    /**
     * 是否已经上传,服务期不从这里取
     */
    private int isReceipt;
    /**
     * 是否已经收款
     */
    private int isCollection = 0;
    /**
     * 备注
     */
    private String ip = "";
    /**
     * Starts empty and is overwritten by setItSelf with whatever the source holds, including null.
     */
    private String payType = "";

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public long getCreditRecordId() {
        return creditRecordId;
    }

    public void setCreditRecordId(long creditRecordId) {
        this.creditRecordId = creditRecordId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getIsQueried() {
        return isQueried;
    }

    /**
     * setItSelf leaves isQueried untouched, so it keeps its prior value across a bulk copy.
     */
    public void setIsQueried(int isQueried) {
        this.isQueried = isQueried;
    }

    public void setIsHybridPay(int isHybridPay) {
        this.isHybridPay = isHybridPay;
    }

    public int getIsHybridPay() {
        return isHybridPay;
    }

    public long getNewTradeId() {
        return newTradeId;
    }

    public void setNewTradeId(long newTradeId) {
        this.newTradeId = newTradeId;
    }

    public long getStaffAcountId() {
        return staffAcountId;
    }

    public void setStaffAcountId(long staffAcountId) {
        this.staffAcountId = staffAcountId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * Unlike the other amounts, curDiscount has no initializer, so it is null until set.
     */
    private BigDecimal curDiscount;
    /**
     * 退款时填写，退了多少
     */
    private BigDecimal refundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 原总价
     */
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 整单折扣
     */
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 折扣券抵扣
     */
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 抹零抵扣
     */
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 应收
     */
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 收款
     */
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 找零
     */
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * 实收
     */
    private BigDecimal paidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public BigDecimal getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(BigDecimal allAmount) {
        this.allAmount = allAmount;
    }

    public BigDecimal getAllPayAmount() {
        return allPayAmount;
    }

    public void setAllPayAmount(BigDecimal allPayAmount) {
        this.allPayAmount = allPayAmount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }


    public BigDecimal getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(BigDecimal couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    public void setIsReceipt(int isReceipt) {
        this.isReceipt = isReceipt;
    }

    public int getIsReceipt() {
        return isReceipt;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public void setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
    }

    public BigDecimal getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(BigDecimal discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    public BigDecimal getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(BigDecimal maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    public BigDecimal getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(BigDecimal shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    /**
     * Copies ids, flags and every amount from the source onto this row. It leaves this row's own
     * id and isQueried as they were. The source's credit record, order trade data and staff
     * account data are read without null checks, so a missing one throws a NullPointerException
     * partway through the copy.
     */
    public void setItSelf(VoidCheckoutData checkoutDataTemp) {
        tradeId = checkoutDataTemp.getTradeId();
        // With a credit record present, its id fills both creditRecordId and orderId, e.g. a
        // credit record with id 42 gives creditRecordId 42 and orderId 42.
        if (checkoutDataTemp.getCreditRecordData() != null) {
            creditRecordId = checkoutDataTemp.getCreditRecordData().getId();
            orderId = checkoutDataTemp.getCreditRecordData().getId();
        } else {
            // Without a credit record, orderId comes from the first order info entry, so that
            // collection must hold at least one entry. creditRecordId keeps its prior value, which
            // is 0 on a fresh row.
            orderId = checkoutDataTemp.getOrderInfoDatas().get(0).getId();
        }
        newTradeId = checkoutDataTemp.getOrderTradeData().getId();
        staffAcountId = checkoutDataTemp.getStaffAccountData().getId();
        couponType = checkoutDataTemp.getCouponType();
        // The booleans become MixunTableData.TRUE or FALSE rather than literal numbers, so these
        // int fields hold the same flag values that MixunTableData defines.
        isReceipt = checkoutDataTemp.isReceipt() ? MixunTableData.TRUE : MixunTableData.FALSE;
        isHybridPay = checkoutDataTemp.isHybridPay() ? MixunTableData.TRUE : MixunTableData.FALSE;
        ip = checkoutDataTemp.getIp();
        // Amounts are copied by reference, which is harmless because BigDecimal is immutable. A
        // null in the source replaces the zero default here with null.
        curDiscount = checkoutDataTemp.getCurDiscount();
        allAmount = checkoutDataTemp.getAllAmount();
        discountPrivilege = checkoutDataTemp.getDiscountPrivilege();
        couponPrivilege = checkoutDataTemp.getCouponPrivilege();
        maLingPrivilege = checkoutDataTemp.getMaLingPrivilege();
        shouldAmount = checkoutDataTemp.getShouldAmount();
        allPayAmount = checkoutDataTemp.getAllPayAmount();
        changeAmount = checkoutDataTemp.getChangeAmount();
        paidAmount = checkoutDataTemp.getPaidAmount();
        refundAmount = checkoutDataTemp.getRefundAmount();
        payType = checkoutDataTemp.getPayType();
        // isCollection is mapped from the source's boolean in the same way as isReceipt and
        // isHybridPay.
        isCollection = checkoutDataTemp.isCollection() ? MixunTableData.TRUE : MixunTableData.FALSE;
    }
}
