/*
 * Holds the inputs and result of a password change: user name, old and new password, a message and
 * a success flag. Accessors store and return values with no checks.
 */
package io.ixdenor.pc.extend.cashdesk.model.data;

public class ActionChangePassword {

    private String  username;
    private String  originalPassword;
    private String  newPassword;
    private String message ;
    /**
     * A Boolean object, not a primitive, so it is null until setSuccess runs. Unboxing
     * getSuccess() into a boolean before then throws a NullPointerException.
     */
    private Boolean isSuccess;

    // ======================================================================
    public String getMessage() {
        return message;
    }

    public ActionChangePassword setMessage(String message) {
        this.message = message;
        return this;
    }

    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }
    /**
     * Stores the argument as originalPassword and returns this, so it chains with setNewPassword
     * and setUsername.
     */
    public ActionChangePassword setOriginalPassword(String password) {
        this.originalPassword = password;
        return this;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public ActionChangePassword setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionChangePassword setUsername(String username) {
        this.username = username;
        return this;
    }
}
