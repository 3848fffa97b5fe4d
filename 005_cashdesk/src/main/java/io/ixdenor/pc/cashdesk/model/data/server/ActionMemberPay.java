/*
 * Holds the details of a member payment: member, trade and user ids, the paid and remaining
 * amounts, the username, the user account and a module key. Each field has a plain getter and
 * setter with no validation, and no field is derived from another.
 */
package io.ixdenor.pc.cashdesk.model.data.server;

import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;

public class ActionMemberPay extends SocketDetailData {

    private long memberId;
    /**
     * Amounts are held as strings and are not parsed here. remainAmount, payAmount and username
     * start null, while userAccount and moduleKey start as "".
     */
    private String remainAmount;
    /**
     * tradeId, memberId and userId default to 0 when never set.
     */
    private long tradeId;
    private long userId;
    private String payAmount;
    private String username;
    private String userAccount = "";
    private String moduleKey = "";

    public long getMemberId() {
        return memberId;
    }
    /**
     * Not computed from payAmount, so the two amounts can disagree; each holds only what its own
     * setter last received.
     */
    public void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }
    public String getRemainAmount() {
        return remainAmount;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    /**
     * Kept verbatim, so "12.50" comes back as "12.50" with no rounding or format check.
     */
    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    /**
     * Accepts null, which replaces the empty default, so getModuleKey can then return null.
     */
    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
