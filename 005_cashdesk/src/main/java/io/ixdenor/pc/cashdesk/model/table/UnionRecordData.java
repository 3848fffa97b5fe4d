/*
 * Records one card or third-party payment or refund against a main order as a table row: trade and
 * voucher numbers, the returned result, amount, pay type and receipt text. Each instance hands the
 * class reflection, parsed once when the class loads, to CateTableData. Its string fields start
 * empty and its amount starts at zero rather than null. compareTo sorts records by id from highest
 * to lowest.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

public class UnionRecordData extends CateTableData implements Comparable<UnionRecordData> {

    /**
     * Built once at class initialisation, before any constructor runs, so the constructor can pass
     * it up even though it is a static field of this same class.
     */
    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(UnionRecordData.class);

    public UnionRecordData() {
        super(reflection);
    }

    //订单号
    private String tradeNumber = "";

    //三方撤销需要使用的字段
    private String tradeDetailNumber = "";

    //凭证号 
    private String voucher = "";

    //旧凭证号 
    private String oldVoucher = "";

    //返回结果 
    private String result = "";

    //刷卡类型
    private String phoneType = "";

    //主订单Id
    private long orderId;

    //1表示支付，2表示退款
    private int isPay = 0;

    //金额
    private BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    //支付方式
    private String payType = "";

    //小票信息
    private String paidInfo = "";

    //上送类型
    private String fromType = "";

    public String getTradeNumber() {
        return tradeNumber;
    }

    public void setTradeNumber(String tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public String getTradeDetailNumber() {
        return tradeDetailNumber;
    }

    public void setTradeDetailNumber(String tradeDetailNumber) {
        this.tradeDetailNumber = tradeDetailNumber;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getOldVoucher() {
        return oldVoucher;
    }

    public void setOldVoucher(String oldVoucher) {
        this.oldVoucher = oldVoucher;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns 0 until set, which matches neither the pay value (1) nor the refund value (2).
     */
    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPaidInfo() {
        return paidInfo;
    }

    public void setPaidInfo(String paidInfo) {
        this.paidInfo = paidInfo;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    /**
     * Orders by id descending: with this id 5 and another id 9, 9 - 5 = 4 gives 1, so this record
     * sorts after the other.
     */
    @Override
    public int compareTo(UnionRecordData another) {

        // The same instance compares as 0, as do two distinct records with equal ids.
        if (another == this) {
            return 0;
        }

        // The long difference is collapsed to -1, 0 or 1 below, so the int result does not depend
        // on how large the gap between ids is.
        long result = another.getId() - this.getId();

        if (result > 0) {
            return 1;
        }
        return result < 0 ? -1 : 0;
    }
}
