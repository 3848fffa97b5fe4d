/*
 * The request setters for registerCode and deviceUniqueKey return this, so a request can be built
 * in one chain, e.g. new RegisterData().setRegisterCode(code).setDeviceUniqueKey(key). The reply
 * fields use plain void setters.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 注册激活（action 1001）：请求带注册码与设备唯一码，云端回复 appId/appSecret，errCode 40004 表示注册码无效。
 */
public class RegisterData extends SocketDetailData {

    private String registerCode = "";
    private String deviceUniqueKey = "";
    /**
     * Has no default, so appId and appSecret stay null until a reply sets them.
     */
    private String appId;
    private String appSecret;

    public String getRegisterCode() {
        return registerCode;
    }

    public RegisterData setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
        return this;
    }

    public String getDeviceUniqueKey() {
        return deviceUniqueKey;
    }

    public RegisterData setDeviceUniqueKey(String deviceUniqueKey) {
        this.deviceUniqueKey = deviceUniqueKey;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
