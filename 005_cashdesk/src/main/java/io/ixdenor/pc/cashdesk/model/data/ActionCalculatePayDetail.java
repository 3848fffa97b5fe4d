/*
 * Holds one pay-type row entirely as strings, with defaults that keep every getter non-null unless
 * a setter is given null; an unfilled row reads as empty type and name with amount "0.00".
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 会员结算统计里一种支付方式的充值金额。
 */
public class ActionCalculatePayDetail {

    private String payType = "";
    private String payName = "";
    /**
     * The amount is kept as formatted text, not a number, so any summing has to parse it first.
     */
    private String rechargeAmount = "0.00";

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }
}
