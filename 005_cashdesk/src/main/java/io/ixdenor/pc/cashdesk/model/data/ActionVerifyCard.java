/*
 * Single-field bean; message starts empty, so an unset prompt is never null.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 会员卡校验结果转发给手机端（3013）时带的提示。
 */
public class ActionVerifyCard {

    private String message = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
