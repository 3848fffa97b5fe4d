/*
 * Holds the state of one payment and checkout round for an order. This covers the amount breakdown
 * (total, discount, coupon and rounding deductions, amount due, amount paid, change and refund),
 * the order with its detail lines and trade records, optional member and stored-value data, and
 * flags that decide what gets printed. Every money figure is a String except the current discount,
 * which is a BigDecimal, so any arithmetic on amounts has to parse them first. Each method is a
 * plain getter or setter with no checks, so the values are only as consistent as the code that
 * fills them in. Setters store references, not copies.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Because the class is Serializable, every non-transient field type, including the order, member
 * and record classes, must also be serializable, or Java serialization throws
 * NotSerializableException.
 */
public class ActionWxPay implements Serializable{
    /**
     * Starts false, so a round that is never marked successful reads as failed.
     */
    private boolean isSuccess;
    /**
     * This is the only flag that starts true, so checkout printing stays on unless
     * setPrintCheckout(false) is called.
     */
    private boolean isPrintCheckout = true;
    /**
     * Starts null and is only ever assigned through setCode.
     */
    private String code;
    //全部金额
    private String allAmount;
    //优惠特权
    private String discountPrivilege;
    //优惠卷特权
    private String couponPrivilege;
    //抹零 舍去的金额
    private String maLingPrivilege;
    //四舍五入金额
    private String roundAmount;
    //应付金融
    private String shouldAmount;
    //已付金额
    private String allPayAmount;
    //找零
    private String changeAmount;
    //付款账号
    private String account;
    //退款金融
    private String refundAmount;

    //打印小票上的已付金额
    private String paidAmount;
    //支付方式
    private String payType;

    /**
     * Starts null, unlike ip and totalOrderIp, which start as empty strings, so callers must
     * handle a null message.
     */
    private String message;
    //当前客人ip
    private String ip = "";
    //本次订单的出单ip
    private String totalOrderIp = "";
    //当前折扣
    private BigDecimal curDiscount;
    //当前单详情列表
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    //交易记录列表
    private ArrayList<OrderTradeDetailData> tradeDetailList;
    //order信息
    private OrderInfoData orderInfoData;
    //退菜后换算的交易金额表
    private OrderTradeData orderTradeData;
    //当前交易id
    private long tradeId = 0l;
    //会员id
    private long memberId;
    //下单人id
    private long userId;
    //会员信息
    private MemberInfoData memberInfoData;
    //会员支付验证后的剩余金额
    private String memberRemainAmount;
    //会员储值支付记录
    private CreditRecordData creditRecordData;
    //是否为并单下单
    private boolean isHybridPay = false;
    //打印客人信息
    private boolean isReceipt = false;
    //客人信息
    private PaidInfoData paidInfoData;

    /**
     * Unlike orderInfoData, which holds a single order, this holds several orders and starts null
     * rather than as an empty list.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    //活动code 打小票用使用
    private String activeCode;
    //打印小票的是工作记录Id
    private long workRecordId = 0l;
    //是否代收（是 展示刷卡打折,否 展示现金打折）
    private boolean isCollection = false;

    /**
     * Stores the given list as is, so the trade records seen here are the same list object the
     * caller keeps editing.
     */
    public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
        this.tradeDetailList = tradeDetailList;
    }

    public ArrayList<OrderTradeDetailData> getTradeDetailList() {
        return tradeDetailList;
    }

    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
    }

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    public void setMemberRemainAmount(String memberRemainAmount) {
        this.memberRemainAmount = memberRemainAmount;
    }

    public String getMemberRemainAmount() {
        return memberRemainAmount;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTotalOrderIp(String totalOrderIp) {
        this.totalOrderIp = totalOrderIp;
    }

    public String getTotalOrderIp() {
        return totalOrderIp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * The field keeps the is-prefixed name while the accessors use success, so frameworks that map
     * by accessor see a property named success.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isPrintCheckout() {
        return isPrintCheckout;
    }

    /**
     * Pass false to skip the checkout print; the default is true.
     */
    public void setPrintCheckout(boolean printCheckout) {
        isPrintCheckout = printCheckout;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(String allAmount) {
        this.allAmount = allAmount;
    }

    public String getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(String discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    public String getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(String couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    public String getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(String maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    public String getRoundAmount() {
        return roundAmount;
    }

    public void setRoundAmount(String roundAmount) {
        this.roundAmount = roundAmount;
    }

    public String getShouldAmount() {
        return shouldAmount;
    }

    /**
     * Nothing here derives the amount due from the total and the deductions. Each amount is stored
     * exactly as set, so the fields can disagree if callers fill them inconsistently.
     */
    public void setShouldAmount(String shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public String getAllPayAmount() {
        return allPayAmount;
    }

    /**
     * This amount is stored separately from paidAmount; neither setter updates the other.
     */
    public void setAllPayAmount(String allPayAmount) {
        this.allPayAmount = allPayAmount;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    /**
     * Starts null, so a reader must check for null before calling any BigDecimal method.
     */
    public void setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public long getTradeId() {
        return tradeId;
    }

    /**
     * The id defaults to 0 until it is set, as do memberId, userId and workRecordId.
     */
    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public boolean isHybridPay() {
        return isHybridPay;
    }

    /**
     * Defaults to false; set it to true for a combined-order payment.
     */
    public void setHybridPay(boolean hybridPay) {
        isHybridPay = hybridPay;
    }

    public boolean isReceipt() {
        return isReceipt;
    }

    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
    }

    public PaidInfoData getPaidInfoData() {
        return paidInfoData;
    }

    public void setPaidInfoData(PaidInfoData paidInfoData) {
        this.paidInfoData = paidInfoData;
    }

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    /**
     * Replaces the list reference; it starts null.
     */
    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    /**
     * Defaults to false. By the field's comment, true shows the card discount and false shows the
     * cash discount.
     */
    public void setCollection(boolean collection) {
        isCollection = collection;
    }
}
