/*
 * Carries one payment through the cash desk: the order, trade order, trade detail rows, member and
 * credit record go in, and the amounts, pay type, success flag, code and message come out. Most
 * money amounts are decimal strings that default to "0", while account has no default and the
 * current discount rate is a BigDecimal left null until set. Checkout printing defaults to true,
 * while receipt, hybrid pay and collection default to false. It implements Serializable, so
 * writing an instance out also needs every non-null field of another type to be serializable.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

//支付VO
public class ActionWxPay implements Serializable {

    /**
     * Null until set.
     */
    private MemberInfoData memberInfoData;

    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
    }

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    /**
     * ip, splitIp and totalOrderIp start as empty strings, so reading them before they are set
     * does not give null.
     */
    private String ip = "";
    public void setIp(String ip) { this.ip = ip; }
    public String getIp() { return ip; }

    private String splitIp = "";
    public void setSplitIp(String splitIp) { this.splitIp = splitIp; }
    public String getSplitIp() { return splitIp; }

    private String totalOrderIp = "";

    public void setTotalOrderIp(String totalOrderIp) {
        this.totalOrderIp = totalOrderIp;
    }

    public String getTotalOrderIp() {
        return totalOrderIp;
    }

    //交易详情列表
    private ArrayList<OrderTradeDetailData> tradeDetailList;

    /**
     * Stored as given, so the caller keeps sharing the same list; null until set.
     */
    public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
        this.tradeDetailList = tradeDetailList;
    }

    public ArrayList<OrderTradeDetailData> getTradeDetailList() {
        return tradeDetailList;
    }

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Kept apart from the isSuccess flag; nothing here ties the two together, so a caller must set
     * both.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Defaults to false, so a payment reads as failed until setSuccess(true) is called.
     */
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    /**
     * The only flag here that defaults to true; checkout printing stays on unless
     * setPrintCheckout(false) is called.
     */
    private boolean isPrintCheckout = true;

    public boolean isPrintCheckout() {
        return isPrintCheckout;
    }

    public void setPrintCheckout(boolean printCheckout) {
        isPrintCheckout = printCheckout;
    }

    //总价
    private String allAmount = "0";

    /**
     * Amounts are strings, so callers must parse them, for example with new BigDecimal, before
     * doing arithmetic; the "0" default parses to zero.
     */
    public String getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(String allAmount) {
        this.allAmount = allAmount;
    }

    //优惠
    private String discountPrivilege = "0";

    public String getDiscountPrivilege() {
        return discountPrivilege;
    }

    public void setDiscountPrivilege(String discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
    }

    //优惠券
    private String couponPrivilege = "0";

    public String getCouponPrivilege() {
        return couponPrivilege;
    }

    public void setCouponPrivilege(String couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
    }

    //抹零
    private String maLingPrivilege = "0";

    public String getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public void setMaLingPrivilege(String maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
    }

    //四舍五入
    private String roundAmount = "0";

    public String getRoundAmount() {
        return roundAmount;
    }

    public void setRoundAmount(String roundAmount) {
        this.roundAmount = roundAmount;
    }

    //应收
    private String shouldAmount = "0";

    public String getShouldAmount() {
        return shouldAmount;
    }

    public void setShouldAmount(String shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    //实收
    private String allPayAmount = "0";

    public String getAllPayAmount() {
        return allPayAmount;
    }

    public void setAllPayAmount(String allPayAmount) {
        this.allPayAmount = allPayAmount;
    }

    //零钱
    private String changeAmount = "0";

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    //金额
    private String account;

    /**
     * Unlike the other amount strings, account has no "0" default and returns null until
     * setAccount is called.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    //退款金额
    private String refundAmount ="0";

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    //已支付金额
    private String paidAmount = "0";

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    //下单成功之后 保存一份数据用于打印
    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    /**
     * Returns the held list itself; null until set.
     */
    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    //订单
    private OrderInfoData orderInfoData;

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    //当前优惠率

    private BigDecimal curDiscount;
    /**
     * A BigDecimal rather than a string like the amounts, and null until set, so callers must
     * check it before using it in arithmetic.
     */
    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public void setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
    }

    //支付方式
    private String payType;

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        // A free string; no values are checked here.
        return payType;
    }

    //交易订单
    private OrderTradeData orderTradeData;

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    private boolean isReceipt = false;

    public boolean isReceipt() {
        return isReceipt;
    }

    public void setReceipt(boolean receipt) {
        isReceipt = receipt;
    }

    /**
     * tradeId, memberId and workRecordId all default to 0 when not set.
     */
    private long tradeId = 0;

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * Kept apart from memberInfoData; setting one does not update the other.
     */
    private long memberId = 0;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }


    //会员充值数据VO
    private CreditRecordData creditRecordData;

    /**
     * Null until set.
     */
    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }


    //是否是混合消费
    private boolean isHybridPay = false;
    public boolean isHybridPay() {
        return isHybridPay;
    }

    public void setHybridPay(boolean hybridPay) {
        isHybridPay = hybridPay;
    }

    /**
     * PaidInfoData comes from this package without an import; null until set.
     */
    private PaidInfoData paidInfoData;
    public PaidInfoData getPaidInfoData() {
        return paidInfoData;
    }

    public void setPaidInfoData(PaidInfoData paidInfoData) {
        this.paidInfoData = paidInfoData;
    }

    /**
     * Holds several orders next to the single orderInfoData field; the class keeps no link between
     * the list and that field.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    private long workRecordId = 0;

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    /**
     * isReceipt, isHybridPay and isCollection all default to false, and no method here checks them
     * against each other, so any mix can be set.
     */
    private boolean isCollection = false;

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }
}
