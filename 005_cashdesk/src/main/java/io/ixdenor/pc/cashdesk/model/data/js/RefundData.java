/*
 * Holds one refund exchange as two mirrored halves, an apply side and a res side, each with an int
 * type code, a reason string and an int time; every accessor passes its value through unchanged.
 */
package io.ixdenor.pc.cashdesk.model.data.js;

public class RefundData {
    /**
     * The four int fields default to zero and the two reason strings to "", so an unset half reads
     * as type 0, time 0 and an empty reason rather than null.
     */
    private int applyType;
    private String applyReason = "";
    private int applyTime;
    private int resType;
    private String resReason = "";
    private int resTime;

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public int getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(int applyTime) {
        this.applyTime = applyTime;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getResReason() {
        return resReason;
    }

    public void setResReason(String resReason) {
        this.resReason = resReason;
    }

    public int getResTime() {
        return resTime;
    }

    public void setResTime(int resTime) {
        this.resTime = resTime;
    }

}
