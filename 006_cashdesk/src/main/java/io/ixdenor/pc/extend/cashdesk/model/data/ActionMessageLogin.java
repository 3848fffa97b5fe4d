/*
 * Mutable holder, extending SocketDetailData, for a username, password, card, device id, message
 * and two flags, each set and read directly with no checks.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ActionMessageLogin extends SocketDetailData {
    private String username;
    private String password;
    private String message;
    /**
     * Both flags start false, so isLogined and isOnlyChangeAccount return false on an object whose
     * setters were never called.
     */
    private boolean logined=false;
    private String card;
    private String deviceUUID;
    private boolean onlyChangeAccount=false;

    public void setCard(String card) {
        this.card = card;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getCard() {
        return card;
    }

    public String getMessage() {
        return message;
    }

    /**
     * setMessage, setPassword, setUsername and setLogined return this so they can be chained.
     * setCard, setDeviceUUID and setOnlyChangeAccount return void and need separate statements.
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

    public boolean isOnlyChangeAccount() {
        return onlyChangeAccount;
    }

    public void setOnlyChangeAccount(boolean onlyChangeAccount) {
        this.onlyChangeAccount = onlyChangeAccount;
    }
}
