/*
 * The request sets only startTime and endTime; the reply fills rechargeTotal with one
 * RechargeDetial per pay type and puts the balance total in remainAmountTotal as formatted text.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.ArrayList;

/**
 * 统计一个时段里的会员充值（action 6015），云端回复各支付方式的充值合计与会员余额合计。
 */
public class ActionStatisticMember {

    private String startTime = "";
    private String endTime = "";
    /**
     * No empty list is created here, so this field is null until set; check it before iterating.
     */
    private ArrayList<RechargeDetial> rechargeTotal;
    /**
     * Defaults to "0.00", so an object whose total was never set still reads as a zero balance.
     */
    private String remainAmountTotal = "0.00";

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ArrayList<RechargeDetial> getRechargeTotal() {
        return rechargeTotal;
    }

    public void setRechargeTotal(ArrayList<RechargeDetial> rechargeTotal) {
        this.rechargeTotal = rechargeTotal;
    }

    public String getRemainAmountTotal() {
        return remainAmountTotal;
    }

    public void setRemainAmountTotal(String remainAmountTotal) {
        this.remainAmountTotal = remainAmountTotal;
    }
}
