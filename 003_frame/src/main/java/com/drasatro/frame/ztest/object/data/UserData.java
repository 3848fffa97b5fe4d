/*
 * Plain bean with username and password properties, used as data in the object context test.
 */
package com.drasatro.frame.ztest.object.data;

public class UserData {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
