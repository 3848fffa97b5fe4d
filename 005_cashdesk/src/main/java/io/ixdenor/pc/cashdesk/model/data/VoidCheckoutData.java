/*
 * Holds the amounts, flags and linked records of one checkout, read and changed through plain
 * getters and setters. initData fills most fields from a CheckoutData row. It turns the row's int
 * flags into booleans and resolves its ids to records through the CateDatabaseManager taken from
 * CateAppManager. A row with a positive credit record id loads only that CreditRecordData; any
 * other row gets a new order list built from the subbranch table map held by
 * CateSerializableManager or from the order tables. Fields initData never touches, such as
 * memberId, payMember, totalOrderIp, workRecordId, isQueried and recordsData, keep their defaults
 * until a setter changes them.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.CheckoutData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class VoidCheckoutData {
    /**
     * Starts at 100 while every other amount here starts at zero; initData overwrites it with the
     * row's value.
     */
    private BigDecimal curDiscount = MXUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal allAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal discountPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal gainLossAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal paidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal refundAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Not read or written by initData, so it stays 0 unless setIsQueried is called.
     */
    private int isQueried;
    private int couponType;
    /**
     * Null until setOrderInfoDatas is called or initData runs on a row whose credit record id is
     * zero or less; initData leaves it untouched when it loads a credit record instead.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    private ArrayList<OrderTradeDetailData> tradeDetailDatas;
    private DictReasonData dictReasonData = null;
    private PayModelData payModelData = null;
    private StaffAccountData staffAccountData;
    /**
     * initData fills this from the row's new trade id, which is separate from the tradeId copied
     * below.
     */
    private OrderTradeData  orderTradeData;
    private String ip = "";
    private String totalOrderIp = "";
    private boolean isReceipt = false;
    /**
     * Copied from the row's trade id, not its new trade id, so it can differ from the id of
     * orderTradeData.
     */
    private long tradeId = 0;
    private long memberId = 0;
    private MemberInfoData payMember;
    private CreditRecordData creditRecordData;
    private boolean isHybridPay = false;
    private String payType = "";
    private long workRecordId = 0;
    private boolean isCollection = false;
    private  StaffAuthorizationRecordsData recordsData;
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setHybridPay(boolean hybridPay) {
        isHybridPay = hybridPay;
    }

    public boolean isHybridPay() {
        return isHybridPay;
    }

    public CreditRecordData getCreditRecordData() {
        return creditRecordData;
    }

    public void setCreditRecordData(CreditRecordData creditRecordData) {
        this.creditRecordData = creditRecordData;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getMemberId() {
        return memberId;
    }

    public int getIsQueried() {
        return isQueried;
    }

    public void setIsQueried(int isQueried) {
        this.isQueried = isQueried;
    }

    public void setPayMember(MemberInfoData payMember) {
        this.payMember = payMember;
    }

    public MemberInfoData getPayMember() {
        return payMember;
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

    public void setTotalOrderIp(String totalOrderIp) {
        this.totalOrderIp = totalOrderIp;
    }

    public String getTotalOrderIp() {
        return totalOrderIp;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    /**
     * initData sets this to the account of the loaded staff account; when none is loaded it keeps
     * its current value, "" on a fresh object.
     */
    private String wxPhonePayUserName = "";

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

    public BigDecimal getGainLossAmount() {
        return gainLossAmount;
    }

    public void setGainLossAmount(BigDecimal gainLossAmount) {
        this.gainLossAmount = gainLossAmount;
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

    public StaffAuthorizationRecordsData getRecordsData() {
        return recordsData;
    }

    public void setRecordsData(StaffAuthorizationRecordsData recordsData) {
        this.recordsData = recordsData;
    }

    /**
     * Copies the row's amounts, ids and flags first, then loads linked records. Calling it again
     * on the same object overwrites the copied values. It keeps staffAccountData, orderTradeData
     * and creditRecordData from earlier calls when the row's matching id is zero or less.
     */
    public void initData(CheckoutData checkoutData){
        // CateAppManager must already hold its table manager, since every lookup below goes
        // through it.
        CateDatabaseManager cateDatabaseManager = CateAppManager.getInstance().getCateTableManager();
        tradeId = checkoutData.getTradeId();
        couponType = checkoutData.getCouponType();
        // Only the exact FALSE value gives false; any other int, such as 2, reads as true. The
        // next two lines follow the same rule.
        isReceipt = checkoutData.getIsReceipt() == MixunTableData.FALSE ? false : true;
        isHybridPay = checkoutData.getIsHybridPay() == MixunTableData.FALSE ? false : true;
        isCollection = checkoutData.getIsCollection() == MixunTableData.FALSE ? false : true;
        allAmount = checkoutData.getAllAmount();
        allPayAmount = checkoutData.getAllPayAmount();
        changeAmount = checkoutData.getChangeAmount();
        couponPrivilege = checkoutData.getCouponPrivilege();
        curDiscount = checkoutData.getCurDiscount();
        discountPrivilege = checkoutData.getDiscountPrivilege();
        ip = checkoutData.getIp();
        payType = checkoutData.getPayType();
        shouldAmount = checkoutData.getShouldAmount();
        paidAmount = checkoutData.getPaidAmount();
        refundAmount = checkoutData.getRefundAmount();
        maLingPrivilege = checkoutData.getMaLingPrivilege();
        // An id of zero or less skips the lookup, leaving staffAccountData as it was, which is
        // null on a fresh object.
        if (checkoutData.getStaffAcountId() > 0)
            staffAccountData = cateDatabaseManager.getStaffAccountTable().findDataById(checkoutData.getStaffAcountId());
        if (checkoutData.getNewTradeId() > 0){
            // This lookup uses findDataByIdIncludeDelete, while the other single-record lookups
            // here use findDataById.
            orderTradeData = cateDatabaseManager.getOrderTradeTable().findDataByIdIncludeDelete(checkoutData.getNewTradeId());
        }
        // A checkout tied to a credit record loads that record and leaves orderInfoDatas alone.
        // Any other checkout gets a fresh order list, replacing one set earlier.
        if (checkoutData.getCreditRecordId() <= 0) {
            orderInfoDatas = new ArrayList<>();
            // With online method 1, orders come from the in-memory table map. The first table
            // whose order id matches adds the order info of every table in its combine list, then
            // the loop stops. If no table matches, the list stays empty. Unlike the other branch,
            // order details are not loaded here.
            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1) {
                Collection<SubbranchTableData> subbranchTableDatas = CateSerializableManager.getInstance().getSubbranchTableDataMap().values();
                for (SubbranchTableData subbranchTableData : subbranchTableDatas) {
                    if (subbranchTableData.getOrderId() == checkoutData.getOrderId()) {
                        // Example: a matching table whose combine list holds three tables adds
                        // three order entries.
                        for (SubbranchTableData tableData:subbranchTableData.getCombineTableDataList()){
                            orderInfoDatas.add(tableData.getOrderInfoData());
                        }
                        break;
                    }
                }
            } else {
                // Any other online method reads the single order with the row's order id from the
                // order table.
                orderInfoDatas.add(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(checkoutData.getOrderId()));
                for (OrderInfoData orderInfoData:orderInfoDatas){
                    // Attaches each order's details fetched by its id through
                    // getRealOrderDetailByOrderId; the list holds only the one order added just
                    // above.
                    orderInfoData.setOrderDetailDatas(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                }
            }
        } else {
            creditRecordData = cateDatabaseManager.getCreditRecordTable().findDataById(checkoutData.getCreditRecordId());
        }
        // Runs after both branches, so the user name follows the staff account whether or not a
        // credit record was loaded.
        if (staffAccountData != null)
            wxPhonePayUserName = staffAccountData.getAccount();
    }
}
