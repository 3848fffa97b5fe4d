/*
 * Carries a permission check both ways: the username and password go in, and the success flag,
 * message and authority come back. The setters for message, password and username return this so
 * they can be chained, while setSuccess and setAuthority return void and must be separate calls.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionValidatePermission {
    /**
     * Defaults to false, so a check that never calls setSuccess reads as failed.
     */
    private boolean isSuccess;
    private String username;
    private String password;
    private String message;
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
