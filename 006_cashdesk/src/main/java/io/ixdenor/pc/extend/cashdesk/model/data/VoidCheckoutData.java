/*
 * Carries the state of one checkout or void operation: amounts, privileges, staff, reason, pay
 * model, the orders and trade details involved, member data and a credit record. Callers fill it
 * through setters and read it back; the class computes nothing itself. Some amounts start null and
 * others start at MXUtilsBigDecimal.BIG_DECIMAL_ZERO, so which fields are safe to use before they
 * are set depends on the field.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class VoidCheckoutData {

    /**
     * These four amounts start null, so any arithmetic on them fails with NullPointerException
     * unless a setter has run first.
     */
    private BigDecimal allAmount;
    private BigDecimal shouldAmount;
    private BigDecimal allPayAmount;
    private BigDecimal changeAmount;
    /**
     * Unlike the amounts above, these two start at the shared zero constant, so they can be added
     * to without being set.
     */
    private BigDecimal paidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal refundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * The discount and the three privilege amounts also start null and need setting before use.
     */
    private BigDecimal curDiscount;
    private BigDecimal discountPrivilege;
    private BigDecimal couponPrivilege;
    private BigDecimal maLingPrivilege;

    /**
     * Defaults to 0; no value is defined in this class.
     */
    private int couponType;
    private StaffAccountData staffAccountData;
    /**
     * Both start null explicitly, which is also Java's default for object fields.
     */
    private DictReasonData dictReasonData = null;
    private PayModelData payModelData = null;
    /**
     * The lists start null, and their setters store the caller's reference without copying it, so
     * later changes to those lists show through here.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    private ArrayList<OrderTradeDetailData> tradeDetailDatas;
    private OrderTradeData orderTradeData;
    /**
     * Starts as an empty string rather than null, as do payType and wxPhonePayUserName.
     */
    private String ip = "";
    private boolean isReceipt = false;

    /**
     * Starts at 0 and is kept separately from orderTradeData; nothing here keeps the two in step.
     */
    private long tradeId = 0;

    /**
     * memberId and payMember are set separately, and this class does not check that they refer to
     * the same member.
     */
    private long memberId = 0;
    private MemberInfoData payMember;
    /**
     * The boolean fields keep their "is" prefix, but their setters drop it: setHybridPay,
     * setReceipt and setCollection.
     */
    private boolean isHybridPay = false;
    private String payType = "";

    private CreditRecordData creditRecordData;
    /**
     * Starts at 0 until setWorkRecordId is called.
     */
    private long workRecordId = 0;
    private boolean isCollection = false;

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public MemberInfoData getPayMember() {
        return payMember;
    }

    public void setPayMember(MemberInfoData payMember) {
        this.payMember = payMember;
    }

    /**
     * Declared among the methods but behaves like any other field; it starts as an empty string.
     */
    private String wxPhonePayUserName = "";//使用扫手机号或快捷支付，要保存关联用户名，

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

    public void setWxPhonePayUserName(String wxPhonePayUserName) {
        this.wxPhonePayUserName = wxPhonePayUserName;
    }

    public String getWxPhonePayUserName() {
        return wxPhonePayUserName;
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

    public boolean isReceipt() {
        return isReceipt;
    }

    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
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

    public StaffAccountData getStaffAccountData() {
        return staffAccountData;
    }

    public void setStaffAccountData(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
    }

    public DictReasonData getDictReasonData() {
        return dictReasonData;
    }

    public void setDictReasonData(DictReasonData dictReasonData) {
        this.dictReasonData = dictReasonData;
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

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    /**
     * Stores the list reference as given.
     */
    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public PayModelData getPayModelData() {
        return payModelData;
    }

    public void setPayModelData(PayModelData payModelData) {
        this.payModelData = payModelData;
    }


    public BigDecimal getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(BigDecimal shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public ArrayList<OrderTradeDetailData> getTradeDetailDatas() {
        return tradeDetailDatas;
    }

    public void setTradeDetailDatas(ArrayList<OrderTradeDetailData> tradeDetailDatas) {
        this.tradeDetailDatas = tradeDetailDatas;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public boolean isHybridPay() {
        return isHybridPay;
    }

    /**
     * Sets the flag that isHybridPay returns; the default is false.
     */
    public void setHybridPay(boolean hybridPay) {
        isHybridPay = hybridPay;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    /**
     * Starts null; this is the only setter for the credit record.
     */
    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }
}
