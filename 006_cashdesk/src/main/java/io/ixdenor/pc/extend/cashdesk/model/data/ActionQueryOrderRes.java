/*
 * Holds one order query result: a trade id, a payment type, a trade status text and a user name,
 * each with a plain getter and setter.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

/**
 * 结果
 */
public class ActionQueryOrderRes {
    /**
     * tradeId is a primitive long and reads 0 until set. payType and tradeStatusZh read null,
     * while username reads an empty string.
     */
    private long tradeId;
    //支付方式
    private String payType;
    private String tradeStatusZh;
    //用户名：
    private String username = "";

    public void setTradeStatusZh(String tradeStatusZh) {
        this.tradeStatusZh = tradeStatusZh;
    }

    public String getTradeStatusZh() {
        return tradeStatusZh;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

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
