/*
 * Checks an address against one fixed pattern and treats null as invalid.
 */
package utils;

import java.util.regex.Pattern;

public class EmailValidator {
    // 形如 name@domain.tld
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
