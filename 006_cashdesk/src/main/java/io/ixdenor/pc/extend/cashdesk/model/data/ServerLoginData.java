/*
 * Adds an app id, an app secret, a version name and a re-login flag to the fields inherited from
 * SocketDetailData. The three string setters return this so calls can be chained, but setReLogin
 * returns void, so it must come last or stand alone.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ServerLoginData extends SocketDetailData {
    private String appId;
    private String appSecret;
    /**
     * Starts false unless a caller sets it.
     */
    private boolean reLogin = false;

    public String getAppId() {
        return appId;
    }

    public ServerLoginData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public ServerLoginData setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public boolean isReLogin() {
        return reLogin;
    }

    public void setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
    }

    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public ServerLoginData setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }
}
