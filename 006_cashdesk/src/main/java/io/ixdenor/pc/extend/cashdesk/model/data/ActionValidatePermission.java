/*
 * Carries one permission check: the username and password go in, and the success flag, message and
 * authority string come out. setMessage, setPassword and setUsername return this for chaining,
 * while setSuccess and setAuthority return void.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

// 验证权限VO
public class ActionValidatePermission {

    private String message;

    private String password;
    private String username;

    /**
     * Defaults to false, so a check that never sets it reads as failed.
     */
    private boolean isSuccess;
    private String authority;

    public String getMessage() {
        return message;
    }

    public ActionValidatePermission setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ActionValidatePermission setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionValidatePermission setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
