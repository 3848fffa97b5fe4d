/*
 * Holds a password-change request (username, original and new password) together with its result
 * message and success flag, set and read through accessors. Some setters return this for chaining.
 */
package io.ixdenor.pc.cashdesk.model.data;

public class ActionChangePassword {
    private String username;
    private String originalPassword;
    private String newPassword;
    private String message;
    /**
     * A boxed Boolean with no initializer, so getSuccess() returns null until setSuccess is
     * called, and unboxing it to boolean before then throws NullPointerException.
     */
    private Boolean isSuccess;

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

    public ActionChangePassword setOriginalPassword(String originalPassword) {
        this.originalPassword = originalPassword;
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
