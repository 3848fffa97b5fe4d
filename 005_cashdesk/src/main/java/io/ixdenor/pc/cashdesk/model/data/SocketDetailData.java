/*
 * Base for request and reply beans. errCode is a primitive, so a fresh subclass instance reads as
 * success, with an empty errMsg.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 云端回复的公共部分：errCode 为 0 表示成功，否则 errMsg 是给用户看的原因。
 */
public class SocketDetailData {

    private int errCode;
    private String errMsg = "";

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
