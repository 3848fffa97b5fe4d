/*
 * Records one payment against an order: branch, order and trade ids, the pay type, the amount, a
 * message string and an error code. Stored fields go through CateTableData with a reflection
 * descriptor built once for the class, and there is no logic beyond accessors.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

/**
 * PayRecordData
 *
 */
public class PayRecordData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(PayRecordData.class);

    private long subbranchId;
    private long orderId;
    private long tradeId;
    private String payType;
    private String tipsStr;
    /**
     * payAmount has no default and is null until set, unlike the zero default in the payment
     * method model; errorCode starts at 0.
     */
    private BigDecimal payAmount;
    private int errorCode;

    /**
     * Passes the shared descriptor, so every instance works from one reflection result built when
     * the class loads.
     */
    public PayRecordData() {
        super(reflection);
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTipsStr() {
        return tipsStr;
    }

    public void setTipsStr(String tipsStr) {
        this.tipsStr = tipsStr;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
