/*
 * Carries the amounts paid for one trade, split into four channel totals, together with the trade
 * id and the paying member. Each amount starts at MXUtilsBigDecimal.BIG_DECIMAL_ZERO rather than
 * null, so a reader can do arithmetic on a channel that was never set.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;

import java.math.BigDecimal;

public class PaidInfoData {
    /**
     * Stays 0 until setPaidTradeId is called.
     */
    private long paidTradeId;
    private BigDecimal wxPaidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal aliPaidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal walletPaidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal unionPaidAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Starts null, and no shown code sets it except setMember.
     */
    private MemberInfoData member;

    public void setPaidTradeId(long paidTradeId) {
        this.paidTradeId = paidTradeId;
    }

    public long getPaidTradeId() {
        return paidTradeId;
    }

    public BigDecimal getWxPaidAmount() {
        return wxPaidAmount;
    }

    /**
     * Stores whatever it is given, so passing null replaces the non-null starting value; the other
     * three amount setters behave the same way.
     */
    public void setWxPaidAmount(BigDecimal wxPaidAmount) {
        this.wxPaidAmount = wxPaidAmount;
    }

    public BigDecimal getAliPaidAmount() {
        return aliPaidAmount;
    }

    public void setAliPaidAmount(BigDecimal aliPaidAmount) {
        this.aliPaidAmount = aliPaidAmount;
    }

    public MemberInfoData getMember() {
        return member;
    }

    public void setMember(MemberInfoData member) {
        this.member = member;
    }

    public void setWalletPaidAmount(BigDecimal walletPaidAmount) {
        this.walletPaidAmount = walletPaidAmount;
    }

    public BigDecimal getWalletPaidAmount() {
        return walletPaidAmount;
    }

    public BigDecimal getUnionPaidAmount() {
        return unionPaidAmount;
    }

    public void setUnionPaidAmount(BigDecimal unionPaidAmount) {
        this.unionPaidAmount = unionPaidAmount;
    }

}
