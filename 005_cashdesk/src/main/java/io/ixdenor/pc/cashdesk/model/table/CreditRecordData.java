/*
 * Holds one credit-account record row: a charge or a repayment tied to a store, an account and an
 * order, with zero-initialized amounts and status codes reached through plain accessors. compareTo
 * orders records by the inherited creation time, latest first.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

/**
 * 记账管理收支数据类
 */
public class CreditRecordData extends CateTableData implements Comparable<CreditRecordData> {

    /**
     * Parsed once at class load and passed to CateTableData by every constructor call, so all
     * records share it.
     */
    @MXNotReflection
    public final static MXClassReflection reflection = MXClassParser.getClassReflection(CreditRecordData.class);

    public CreditRecordData() {
        super(reflection);
    }

    private long subbranchId = 0;                                       //门店Id
    private long creditUserId = 0;                                      //账户主体ID
    private long tradeId;                                               //订单Id
    /**
     * Both amounts start at BIG_DECIMAL_ZERO rather than null, so add and subtract work on a fresh
     * record.
     */
    private BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;     //实际收支金额
    private BigDecimal couponAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;//总收支金额
    /**
     * recordType defaults to 1 and isPay to 0, so by the notes a new record reads as an unpaid
     * consumption charge until set.
     */
    private int recordType = 1;                                          //数据类型-1:消费挂账;2,还款;
    private int isPay = 0;                                               //状态-0：未付款；1，已付款；2，已超时
    private String payType = "";                                         //付款方式-现金，刷卡

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public int getIsPay() {
        return isPay;
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getCreditUserId() {
        return creditUserId;
    }

    public void setCreditUserId(long creditUserId) {
        this.creditUserId = creditUserId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public BigDecimal getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(BigDecimal couponAmount) {
        this.couponAmount = couponAmount;
    }

    /**
     * Orders by getCreateTime().getTime() with the latest first, so times 2000 and 1000 put 2000
     * first. Two records with equal times compare as 0.
     */
    @Override
    public int compareTo(CreditRecordData another) {
        if(another == this){
            return 0;
        }
        // Subtracts this record's millisecond time from the other's: this at 1000 and another at
        // 2000 gives 1000, which the next lines turn into 1, placing this after the newer record.
        long orderCreateTime = another.getCreateTime().getTime()-this.getCreateTime().getTime();
        // Only the sign of the difference decides the result, mapped to -1, 0 or 1, since the long
        // difference cannot be returned as the int result directly.
        if(orderCreateTime<0){
            return -1;
        }
        return orderCreateTime > 0 ? 1 : 0;
    }
}
