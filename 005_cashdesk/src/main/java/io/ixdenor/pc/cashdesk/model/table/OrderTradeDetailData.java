/*
 * Models one payment line of a trade as a CateTableData row: tradeId ties it to its trade, payType
 * and moduleKey are text codes, and amount is a BigDecimal. plusAmount lets callers fold several
 * lines of one pay type into a single running total.
 */
package io.ixdenor.pc.cashdesk.model.table;

import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.CateTableData;

import java.math.BigDecimal;

/**
 * 一笔交易的一条支付明细（order_trade_detail）：支付方式、金额与所属模块，按 tradeId 归属交易。
 */
public class OrderTradeDetailData extends CateTableData {

    @MXNotReflection
    public static final MXClassReflection reflection = MXClassParser.getClassReflection(OrderTradeDetailData.class);

    /**
     * Id of the trade this line belongs to; it is 0 until set.
     */
    private long tradeId;
    private String payType = "";    // 支付方式 cash/wx/alipay/union/member_wallet/free...
    private String moduleKey = "";
    /**
     * Starts at the shared zero constant; since BigDecimal is immutable, plusAmount swaps in a new
     * value instead of altering that constant.
     */
    private BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private int cashType;    // 1 为实收的支付明细，退款只按这些明细原路退回
    private long memberId;

    public OrderTradeDetailData() {
        super(reflection);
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

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCashType() {
        return cashType;
    }

    public void setCashType(int cashType) {
        this.cashType = cashType;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    /**
     * Adds another detail's amount of the same pay type to this one.
     */
    public void plusAmount(BigDecimal amount) {
        // Adds to the current amount and keeps the new sum, e.g. 10.00 plus 5.00 leaves 15.00; a
        // null argument throws.
        this.amount = this.amount.add(amount);
    }
}
