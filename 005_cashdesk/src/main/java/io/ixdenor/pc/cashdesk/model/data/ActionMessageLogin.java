/*
 * Carries a login request and its reply: username and password or a card, the device UUID and
 * type, the logged-in flag and a message. Because it extends SocketDetailData, it also carries
 * whatever that base class holds.
 */
package io.ixdenor.pc.cashdesk.model.data;

/**
 * 登录相关通用类
 */
public class ActionMessageLogin extends SocketDetailData{
    private String username;
    private String password;
    /**
     * Starts false, so a reply whose flag was never set reads as not logged in.
     */
    private boolean logined=false;
    private String message;
    private String card;
    private boolean onlyChangeAccount = false;
    private String deviceUUID;
    /**
     * Defaults to 0 when never set. No other values are defined in this class.
     */
    private int deviceType = 0;

    public String getMessage() {
        return message;
    }

    public boolean isOnlyChangeAccount() {
        return onlyChangeAccount;
    }

    public void setOnlyChangeAccount(boolean onlyChangeAccount) {
        this.onlyChangeAccount = onlyChangeAccount;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    /**
     * The message, password, username and logined setters return this for chaining. The card,
     * device and account-switch setters are void, so they cannot go in the same chain.
     */
    public ActionMessageLogin setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ActionMessageLogin setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionMessageLogin setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isLogined() {
        return logined;
    }

    public ActionMessageLogin setLogined(boolean logined) {
        this.logined = logined;
        return this;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getCard() {
        return card;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
