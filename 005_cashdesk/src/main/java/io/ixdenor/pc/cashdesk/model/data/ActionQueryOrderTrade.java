/*
 * Trade query bean in which every field, filters included, starts empty rather than "%", so an
 * unset filter arrives as an empty string.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 手机端的交易查询条件，userId 与 tradeId 按包含匹配。
 */
public class ActionQueryOrderTrade {

    private String userId = "";
    private String moduleKey = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Kept as a String, although OnlinePayResultData holds the trade id as a long, so a partial id
     * can be sent for containment matching.
     */
    private String tradeId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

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

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }
}
