/*
 * Carries the state of one checkout between cash-desk steps: the amounts shown and paid, the
 * payment mode, the order, trade and table records, the paying member, several address strings and
 * the outcome message. Each field has one getter and one setter. No method computes, checks or
 * links values, so totals such as the amount due or the change must be filled in by the caller.
 * Some setters return this and can be chained, while others return void, so a chain must stop at
 * the first void setter. Fields hold the objects and lists handed in, not copies.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import io.ixdenor.pc.extend.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @Description: 收银相关数据
 */
public class ActionCash {

    private String            account;
    /**
     * The amount fields from here down to paidAmount are kept as text, not numbers. Arithmetic on
     * them needs parsing first, and each reads null until its setter runs.
     */
    private String            allAmount;
    private String            discountPrivilege;
    private String            couponPrivilege;
    private String            maLingPrivilege;
    private DictReasonData    dictReasonData;
    private String            shouldAmount;
    private String            allPayAmount;
    private String            changeAmount;
    private String            cashAmount;
    private String            unionPayAmount;
    private String            thirdTallyAmount;
    private String            refundAmount;
    private String            paidAmount;
    private PayModelData      payModelData;
    private boolean           success;
    private String            message;
    /**
     * These four address fields start as empty strings instead of null, unlike the other String
     * fields here. A caller can test them for emptiness without a null check, unless a setter was
     * given null.
     */
    private String            ip     = "";
    private String            totalOrderIp     = "";
    private String            cancelProductIp     = "";
    private String            splitIp     = "";
    /**
     * The one numeric amount in the class. It is null until setCurDiscount runs, so callers must
     * check it before calling BigDecimal methods on it.
     */
    private BigDecimal        curDiscount;
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    /**
     * Reads true unless setPrintCheckout(false) is called first. It is the only field here whose
     * default is true.
     */
    private boolean           isPrintCheckout = true;

    private CreditRecordData          creditRecordData;
    private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList;
    private OrderTradeData               orderTradeData;
    private OrderInfoData                orderInfoData;
    private SubbranchTableData           tableData;
    /**
     * tradeId, memberId and workRecordId start at 0, so 0 is what a reader sees for an id never
     * set. creditUserId has no initializer but also starts at 0 as a long field.
     */
    private long                         tradeId         = 0;
    private long                         memberId         = 0;
    /**
     * Starts at 0 as an int field. The class gives no meaning to any value and accepts any int.
     */
    private int                          couponType;
    private MemberInfoData               payMember;
    /**
     * false until setReceipt(true) runs. isCollection below follows the same rule.
     */
    private boolean                      isReceipt       = false;
    private PaidInfoData                 paidInfoData;
    private long                         workRecordId    = 0;
    private ArrayList<OrderInfoData>     orderInfoDatas;
    private OrderDetailPrintCache cache;
    private long creditUserId;
    private boolean isCollection     = false;
    private StaffAuthorizationRecordsData staffAuthorizationRecordsData;

    public long getCreditUserId() {
        return creditUserId;
    }

    public void setCreditUserId(long creditUserId) {
        this.creditUserId = creditUserId;
    }

    public void setCache(OrderDetailPrintCache cache) {
        this.cache = cache;
    }

    public OrderDetailPrintCache getCache() {
        return cache;
    }

    /**
     * Returns the stored string. This is "" unless setIp was called, or null if setIp(null) was
     * called.
     */
    public String getIp(){
        return ip;
    }
    public void  setIp(String ip){
        this.ip=ip;
    }
    public void  setSplitIp(String splitIp){
        this.splitIp=splitIp;
    }
    public String  getSplitIp(){
        return splitIp;
    }
    public void  setTotalOrderIp(String totalOrderIp){
        this.totalOrderIp=totalOrderIp;
    }
    public String  getTotalOrderIp(){
        return totalOrderIp;
    }

    public void  setCancelProductIp(String cancelProductIp){
        this.cancelProductIp=cancelProductIp;
    }
    public String  getCancelProductIp(){
        return cancelProductIp;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * ActionCash().setRefundAmount("0").setSuccess(true). Both setters here return ActionCash.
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

    /**
     * Returns the list itself, so adding or removing items through the result changes what this
     * object holds.
     */
    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    /**
     * Stores the caller's list without copying. Later changes made by the caller show through this
     * object.
     */
    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    /**
     * Same reference behaviour as the order-detail list: the stored list is returned directly, or
     * null if never set.
     */
    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
        return orderTradeDetailDataArrayList;
    }

    public ActionCash setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionCash setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
        this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionCash setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * success is false until set. isSuccess only reads it back and never derives it from the
     * amounts.
     */
    public ActionCash setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getCouponType() {
        return couponType;
    }

    public BigDecimal getCurDiscount() {
        return curDiscount;
    }

    public DictReasonData getDictReasonData() {
        return dictReasonData;
    }

    public ActionCash setCurDiscount(BigDecimal curDiscount) {
        this.curDiscount = curDiscount;
        return this;
    }

    public ActionCash setCouponType(int couponType) {
        this.couponType = couponType;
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
     * Returns void, unlike setRefundAmount or setShouldAmount, so it cannot sit inside a setter
     * chain. The same holds for the setters from here on.
     */
    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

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

    public void setPrintCheckout(boolean printCheckout) {
        isPrintCheckout = printCheckout;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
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

    /**
     * Returns the stored list reference, or null before setOrderInfoDatas runs.
     */
    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean collection) {
        isCollection = collection;
    }

    public StaffAuthorizationRecordsData getStaffAuthorizationRecordsData() {
        return staffAuthorizationRecordsData;
    }

    public void setStaffAuthorizationRecordsData(StaffAuthorizationRecordsData staffAuthorizationRecordsData) {
        this.staffAuthorizationRecordsData = staffAuthorizationRecordsData;
    }
}
