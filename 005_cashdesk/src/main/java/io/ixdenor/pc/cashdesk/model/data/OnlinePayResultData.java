/*
 * Standalone result bean: unlike the request and reply types that extend SocketDetailData, it
 * declares its own errCode and errMsg.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 云端的线上支付结果（action 12）：errCode 为 0 表示支付成功；username 是发起支付的收银员，moduleKey 为 credit 时是挂账还款。
 */
public class OnlinePayResultData {

    /**
     * A primitive long, so a reply that omits the trade id reads as 0.
     */
    private long tradeId;
    private String username = "";
    private String moduleKey = "";
    /**
     * An unset value is 0, which is the success value in the rule stated above.
     */
    private int errCode;
    private String errMsg = "";

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
