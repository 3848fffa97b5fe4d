/*
 * Carries the credentials and device details this client uses to log in to the server, on top of
 * what SocketDetailData supplies. Its setters return this so a login request can be built in one
 * chained expression. setReLogin is the exception and returns void, so it has to be called as a
 * separate statement.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * POC自身登录用户名/密码
 */
public class ServerLoginData extends SocketDetailData {

    private String appId;

    private String appType;
    /**
     * Empty rather than null by default, so it can be sent even when no device id has been set.
     */
    private String deviceUuid = "";
    private String appSecret;
    /**
     * False by default, which marks a first login; callers set it for a repeat login.
     */
    private boolean reLogin = false;
    private String versionName;

    public String getAppId() {
        return appId;
    }

    public ServerLoginData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppType() {
        return appType;
    }

    public ServerLoginData setAppType(String appType) {
        this.appType = appType;
        return this;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public ServerLoginData setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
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

    public String getVersionName() {
        return versionName;
    }

    public ServerLoginData setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }
}
