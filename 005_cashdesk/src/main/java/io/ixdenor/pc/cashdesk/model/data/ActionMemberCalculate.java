/*
 * Holds a member-account summary for a time range, all as text. It has start and end times,
 * amounts and counts for open, return and recharge, the card deposits taken and returned, and two
 * per-pay-type breakdowns. Every scalar field is a String, so no arithmetic happens here: whatever
 * text the producer stores comes back unchanged, and an unset value stays null. Unlike the chained
 * setters of the sibling action classes, these setters are void, so each field needs its own
 * statement.
 */
package io.ixdenor.pc.cashdesk.model.data;

import java.util.ArrayList;

public class ActionMemberCalculate {
    /**
     * Range bounds are strings with no parsing or ordering check, so a start later than the end is
     * accepted as is.
     */
    private String startTime;
    private String endTime;
    /**
     * Amounts are strings, so summing them means the caller has to parse them. A null or
     * non-numeric value makes that parsing fail.
     */
    private String openAmount;
    private String returnAmount;
    private String rechargeAmount;
    /**
     * Counts are strings rather than ints, so zero has to be stored as text, and an unset count is
     * null rather than 0.
     */
    private String openNumber;
    private String returnNumber;
    private String rechargeNumber;
    private String openCardDeposit;
    private String returnCardDeposit;

    /**
     * Breakdown by pay type. payTypeDetail and openPayTypeDetail are separate lists, and both are
     * null until set.
     */
    private ArrayList<ActionCalculatePayDetail> payTypeDetail;
    private ArrayList<ActionCalculatePayDetail> openPayTypeDetail;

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

    public String getOpenAmount() {
        return openAmount;
    }

    public void setOpenAmount(String openAmount) {
        this.openAmount = openAmount;
    }

    public String getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(String returnAmount) {
        this.returnAmount = returnAmount;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getOpenNumber() {
        return openNumber;
    }

    public void setOpenNumber(String openNumber) {
        this.openNumber = openNumber;
    }

    public String getReturnNumber() {
        return returnNumber;
    }

    public void setReturnNumber(String returnNumber) {
        this.returnNumber = returnNumber;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }

    public String getOpenCardDeposit() {
        return openCardDeposit;
    }

    public void setOpenCardDeposit(String openCardDeposit) {
        this.openCardDeposit = openCardDeposit;
    }

    public String getReturnCardDeposit() {
        return returnCardDeposit;
    }

    public void setReturnCardDeposit(String returnCardDeposit) {
        this.returnCardDeposit = returnCardDeposit;
    }

    public ArrayList<ActionCalculatePayDetail> getPayTypeDetail() {
        return payTypeDetail;
    }

    public void setPayTypeDetail(ArrayList<ActionCalculatePayDetail> payTypeDetail) {
        this.payTypeDetail = payTypeDetail;
    }

    public ArrayList<ActionCalculatePayDetail> getOpenPayTypeDetail() {
        return openPayTypeDetail;
    }

    public void setOpenPayTypeDetail(ArrayList<ActionCalculatePayDetail> openPayTypeDetail) {
        this.openPayTypeDetail = openPayTypeDetail;
    }
}
