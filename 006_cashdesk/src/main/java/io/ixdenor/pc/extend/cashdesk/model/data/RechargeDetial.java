/*
 * Holds totals for recharges, a base total and a gift total, plus a payList string. All three
 * start non-null: the totals start at MXUtilsBigDecimal.BIG_DECIMAL_ZERO and payList starts as an
 * empty string.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

public class RechargeDetial {
    /**
     * Declared with its accessors ahead of the two totals; the order of the fields has no effect
     * on behaviour.
     */
    private String payList = "";

    public String getPayList() {
        return payList;
    }

    public void setPayList(String payList) {
        this.payList = payList;
    }

    private BigDecimal baseCashTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal giftCashTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public BigDecimal getBaseCashTotal() {
        return baseCashTotal;
    }

    public void setBaseCashTotal(BigDecimal baseCashTotal) {
        this.baseCashTotal = baseCashTotal;
    }

    public BigDecimal getGiftCashTotal() {
        return giftCashTotal;
    }

    public void setGiftCashTotal(BigDecimal giftCashTotal) {
        this.giftCashTotal = giftCashTotal;
    }
}
