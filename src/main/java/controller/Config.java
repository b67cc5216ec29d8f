/*
 * Shared limits: the user data file name, the password length range and the question count range.
 */
package controller;

public class Config {
    public static final String USER_DATA_FILE = "users.dat";
    // 密码长度设置
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_PASSWORD_LENGTH = 10;
    public static final int MIN_QUESTIONS = 1;
    public static final int MAX_QUESTIONS = 100;

}
