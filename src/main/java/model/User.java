/*
 * Holds one account's state as a serializable value, so that a map of these can be written to the
 * user data file and read back with Java serialization.
 */
package model;

import java.io.Serializable;

/**
 * 一个账号：邮箱、注册码、密码和是否已完成注册；保存在 users.dat 中。
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String email;
    private String registrationCode;
    private String password;
    /**
     * Starts false, and password starts null, because the constructor sets only the email and the
     * code; the account stays pending until setRegistered(true) is called.
     */
    private boolean registered;

    public User(String email, String registrationCode) {
        this.email = email;
        this.registrationCode = registrationCode;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
