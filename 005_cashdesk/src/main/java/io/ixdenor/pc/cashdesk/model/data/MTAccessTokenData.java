/*
 * Pairs a token with its expiry stored as a long. The unit is not fixed here, so any comparison
 * with a clock must use the same unit.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 外卖平台接口的访问令牌及其过期时间。
 */
public class MTAccessTokenData {

    private String accessToken = "";
    private long expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
