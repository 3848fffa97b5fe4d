/*
 * Collects how a bill was paid. It keeps one amount for each of four payment channels, the ids of
 * the paid trade and of the bank-card record, and the member involved. The fields are plain
 * storage with getters and setters, and no sum is kept here, so callers add up the channels
 * themselves.
 */
package io.ixdenor.pc.cashdesk.model.data;

import com.drasatro.frame.utils.MXUtilsBigDecimal;

import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

import java.math.BigDecimal;

public class PaidInfoData {

    /**
     * All four channel amounts start at zero rather than null, so callers can add them without a
     * null check; a channel that was not used stays at zero.
     */
    private BigDecimal wxPaidAmount= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal aliPaidAmount= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal walletPaidAmount= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal unionPaidAmount= MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Left at 0 until setPaidTradeId is called.
     */
    private long paidTradeId;
    /**
     * Stays 0 unless a card payment record is stored.
     */
    private long unionRecordId = 0;
    /**
     * Null when the bill was not paid by a member.
     */
    private MemberInfoData member; //会员

    public void setPaidTradeId(long paidTradeId) {
        this.paidTradeId = paidTradeId;
    }

    public long getPaidTradeId() {
        return paidTradeId;
    }

    public BigDecimal getWxPaidAmount() {
        return wxPaidAmount;
    }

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

    public long getUnionRecordId() {
        return unionRecordId;
    }

    public void setUnionRecordId(long unionRecordId) {
        this.unionRecordId = unionRecordId;
    }
}
