/*
 * Holds the totals for one member top-up: the list of payment methods used, the base amount paid
 * in and the gift amount granted on top. Both amounts start at zero and are replaced through
 * setters.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import java.math.BigDecimal;

/***
 * 会员充值明细
 */

public class RechargeDetial {



    /**
     * Starts as an empty string rather than null, so it can be shown or joined without a check.
     */
    private String payList="";            //本次充值的支付方式列表。
    private BigDecimal baseCashTotal =MXUtilsBigDecimal.BIG_DECIMAL_ZERO;   //本次基础"充值金额"，
    private BigDecimal giftCashTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;  //本次“赠送金额”


    public String getPayList() {
        return payList;
    }

    public void setPayList(String payList) {
        this.payList = payList;
    }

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
