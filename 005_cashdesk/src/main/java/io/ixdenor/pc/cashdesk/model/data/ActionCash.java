/*
 * Collects the data passed around for a cash-desk payment action: the table, orders, trade and
 * trade-detail rows, the amount breakdown, pay model, member and credit-record data, several IP
 * strings, a staff authorization record and a print cache, plus a success flag and message for the
 * result. Callers fill it through setters, hand it on, and read the same fields back. The class
 * computes nothing and keeps no rule linking one field to another. Some setters return this so
 * calls can be chained, while others return void and end a chain.
 */
package io.ixdenor.pc.cashdesk.model.data;

import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ActionCash {

    /**
     * Null until setTableData runs. That setter returns this, so it can start a chain such as
     * setTableData(t).setMessage(m).
     */
    private SubbranchTableData tableData;
    private String message;
    /**
     * Each amount field below is a String with no initializer, so it stays null until its setter
     * runs. No parsing, rounding or cross-check happens here; for example, nothing ensures that
     * the received amount minus the amount due equals the change.
     */
    private String allAmount; // 原价
    private String discountPrivilege; // 打折优惠
    private String couponPrivilege; // 代金券优惠
    private String maLingPrivilege; // 抹零优惠
    private String shouldAmount; // 应收
    private String allPayAmount; // 实收
    private String changeAmount; // 找零
    private String cashAmount; // 收现
    private String unionPayAmount; // 第三方快捷
    private String account;  //交易账号
    /**
     * Has no initializer and reads null until setRefundAmount, which returns this for chaining.
     */
    private String refundAmount;
    private String thirdTallyAmount; // 转账（微信、支付宝、到离店等）
    private String paidAmount;// 线上实付金额（微信、支付宝），代金券金额

    /**
     * The four IP strings start as "" rather than null, so calling String methods on their getters
     * is null-free unless a setter was passed null.
     */
    private String ip = "";
    private String totalOrderIp = "";  //买单总单ip
    private String cancelProductIp = "";  //退菜ip
    private String splitIp = "";  //拆单ip

    /**
     * couponType is 0 when never set. curDiscount is null until setCurDiscount runs, so calling a
     * BigDecimal method on getCurDiscount() before then throws NullPointerException.
     */
    private int couponType;  //优惠类型
    private BigDecimal curDiscount;  //当前折扣

    private DictReasonData dictReasonData;

    private PayModelData payModelData;

    /**
     * False by default. setSuccess returns this, so a result can be built as
     * setSuccess(false).setMessage(text).
     */
    private boolean success;

    /**
     * Starts true, so a holder reports isPrintCheckout() as true unless setPrintCheckout(false) is
     * called.
     */
    private boolean isPrintCheckout = true;

    private OrderTradeData orderTradeData;

    private OrderInfoData orderInfoData;

    /**
     * Both list fields hold the caller's list object itself. Their getters return that same
     * object, so changes made through either side show on the other.
     */
    private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList;

    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    private UnionRecordData unionRecordData;

    /**
     * A primitive long, so it reads 0 when never set; nothing here separates "no credit user" from
     * id 0.
     */
    private long creditUserId;

    //预创建订单
    private long tradeId = 0;
    //会员付款
    private long memberId = 0;
    //挂账付款
    private CreditRecordData creditRecordData;
    //支付用的会员信息
    private MemberInfoData payMember;
    //预结单标志
    private boolean isReceipt = false;
    //已经支付的信息
    private PaidInfoData paidInfoData;
    //工作信息记录ID
    private long workRecordId = 0;

    /**
     * Kept separately from the single orderInfoData field; setting one does not touch the other,
     * so callers must fill whichever one the reader expects.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    //缓存
    OrderDetailPrintCache cache;

    //是否是快捷收银,true表示是
    private boolean isCollection = false;

    //员工授权信息
    private StaffAuthorizationRecordsData staffAuthorizationRecordsData;


    /**
     * cache has no access modifier and is package-private, so classes in this package can also
     * assign it directly without going through setCache.
     */
    public void setCache(OrderDetailPrintCache cache) {
        this.cache = cache;
    }

    public OrderDetailPrintCache getCache() {
        return this.cache;
    }

    public UnionRecordData getUnionRecordData() {
        return unionRecordData;
    }

    public void setUnionRecordData(UnionRecordData unionRecordData) {
        this.unionRecordData = unionRecordData;
    }

    public long getCreditUserId() {
        return creditUserId;
    }

    public void setCreditUserId(long creditUserId) {
        this.creditUserId = creditUserId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSplitIp(String splitIp) {
        this.splitIp = splitIp;
    }

    public String getSplitIp() {
        return splitIp;
    }

    public void setCancelProductIp(String cancelProductIp) {
        this.cancelProductIp = cancelProductIp;
    }

    public String getCancelProductIp() {
        return cancelProductIp;
    }

    public void setTotalOrderIp(String totalOrderIp) {
        this.totalOrderIp = totalOrderIp;
    }

    public String getTotalOrderIp() {
        return totalOrderIp;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    /**
     * Returns this. It belongs to the chainable group with the amount, table, message, success,
     * discount and pay-model setters.
     */
    public ActionCash setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
        return this;
    }

    public PayModelData getPayModelData() {
        return payModelData;
    }

    public ActionCash setPayModelData(PayModelData payModelData) {
        this.payModelData = payModelData;
        return this;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    /**
     * Returns void, unlike setOrderTradeDetailDataArrayList, so it cannot sit in the middle of a
     * chain.
     */
    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public ActionCash setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
        this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
        return this;
    }

    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
        return orderTradeDetailDataArrayList;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionCash setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionCash setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Reports the stored flag only; it is false unless setSuccess(true) was called.
     */
    public boolean isSuccess() {
        return success;
    }

    public ActionCash setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getCouponType() {
        return couponType;
    }

    /**
     * May return null when setCurDiscount was never called.
     */
    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public DictReasonData getDictReasonData() {
        return dictReasonData;
    }

    public ActionCash setCouponType(int couponType) {
        this.couponType = couponType;
        return this;
    }

    public ActionCash setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
        return this;
    }

    public ActionCash setDictReasonData(DictReasonData dictReasonData) {
        this.dictReasonData = dictReasonData;
        return this;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public String getDiscountPrivilege() {
        return discountPrivilege;
    }

    public String getCouponPrivilege() {
        return couponPrivilege;
    }

    public String getMaLingPrivilege() {
        return maLingPrivilege;
    }

    public String getShouldAmount() {
        return shouldAmount;
    }

    public String getAllPayAmount() {
        return allPayAmount;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public String getUnionPayAmount() {
        return unionPayAmount;
    }

    public ActionCash setAllAmount(String allAmount) {
        this.allAmount = allAmount;
        return this;
    }

    public ActionCash setDiscountPrivilege(String discountPrivilege) {
        this.discountPrivilege = discountPrivilege;
        return this;
    }

    public ActionCash setCouponPrivilege(String couponPrivilege) {
        this.couponPrivilege = couponPrivilege;
        return this;
    }

    public ActionCash setMaLingPrivilege(String maLingPrivilege) {
        this.maLingPrivilege = maLingPrivilege;
        return this;
    }

    public ActionCash setShouldAmount(String shouldAmount) {
        this.shouldAmount = shouldAmount;
        return this;
    }

    public ActionCash setAllPayAmount(String allPayAmount) {
        this.allPayAmount = allPayAmount;
        return this;
    }

    public ActionCash setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
        return this;
    }

    public ActionCash setCashAmount(String cashAmount) {
        this.cashAmount = cashAmount;
        return this;
    }

    public ActionCash setUnionPayAmount(String unionPayAmount) {
        this.unionPayAmount = unionPayAmount;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public ActionCash setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getThirdTallyAmount() {
        return thirdTallyAmount;
    }

    public ActionCash setThirdTallyAmount(String thirdTallyAmount) {
        this.thirdTallyAmount = thirdTallyAmount;
        return this;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    /**
     * Returns void while its amount neighbours return this, so chains such as
     * setThirdTallyAmount(x).setPaidAmount(y) work but nothing can be chained after setPaidAmount.
     */
    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    /**
     * Returns void. It stores the reference as given, with no copy made.
     */
    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public boolean isPrintCheckout() {
        return isPrintCheckout;
    }

    /**
     * Writes the field that starts true; pass false to make isPrintCheckout() report false.
     */
    public void setPrintCheckout(boolean printCheckout) {
        isPrintCheckout = printCheckout;
    }

    /**
     * Returns 0 when setTradeId was never called, because the field is initialised to 0.
     */
    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * Returns 0 until setMemberId runs. The class keeps no separate marker for whether a member
     * was set.
     */
    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public MemberInfoData getPayMember() {
        return payMember;
    }

    public void setPayMember(MemberInfoData payMember) {
        this.payMember = payMember;
    }

    /**
     * False by default and changed only through setReceipt.
     */
    public boolean isReceipt() {
        return isReceipt;
    }

    public void setReceipt(boolean isReceipt) {
        this.isReceipt = isReceipt;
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

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    /**
     * Returns 0 when no work record id was stored.
     */
    public long getWorkRecordId() {
        return workRecordId;
    }

    /**
     * False by default; only setCollection(true) makes it report true.
     */
    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    /**
     * Null until setStaffAuthorizationRecordsData runs.
     */
    public StaffAuthorizationRecordsData getStaffAuthorizationRecordsData() {
        return staffAuthorizationRecordsData;
    }

    public void setStaffAuthorizationRecordsData(StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
        this.staffAuthorizationRecordsData = staffAuthorizationRecordsData;
    }
}
