/*
 * Accepts a password only when its length is within the configured minimum and maximum, both
 * inclusive.
 */
package utils;

import controller.Config;

public class PasswordValidator {
    // 只检查长度：6-10位
    public static boolean isValid(String password) {
        return password.length() >= Config.MIN_PASSWORD_LENGTH
                && password.length() <= Config.MAX_PASSWORD_LENGTH;
    }
}
