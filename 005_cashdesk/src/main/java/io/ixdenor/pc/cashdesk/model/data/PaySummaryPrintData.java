/*
 * Accumulates one print row. It is constructed with a first name, count and amount, and then
 * plusCount and plusAmount add each later payment of the same type.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * 支付方式汇总打印的一行：支付方式名称、笔数与金额。
 */
public class PaySummaryPrintData {

    private String name = "";
    private int count;
    private BigDecimal amount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public PaySummaryPrintData(String name, int count, BigDecimal amount) {
        this.name = name;
        this.count = count;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void plusCount(int count) {
        this.count += count;
    }

    /**
     * BigDecimal is immutable, so add returns a new value that has to be assigned back. For
     * example, 10.50 plus 2.30 leaves amount at 12.80. A null argument throws
     * NullPointerException.
     */
    public void plusAmount(BigDecimal amount) {
        this.amount = this.amount.add(amount);
    }
}
