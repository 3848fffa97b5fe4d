/*
 * Holds a queried trade's numeric id, pay type, a status text and a user name, each read back
 * exactly as stored. Only username has a default, the empty string; tradeId starts at 0 and the
 * other strings start at null.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionQueryOrderRes {

    private String tradeStatusZh;

    public void setTradeStatusZh(String tradeStatusZh) {
        this.tradeStatusZh = tradeStatusZh;
    }

    public String getTradeStatusZh() {
        return tradeStatusZh;
    }

    private String username = "";

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    private long tradeId;

    private String payType;

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getTradeId() {
        return tradeId;
    }
}
