/*
 * Tests account behaviour through the real classes against the file named by
 * Config.USER_DATA_FILE, which is deleted before each test so every case starts with no users. The
 * cases cover registration through the controller with persistence across new UserService
 * instances, rejected registration input, password changes, address checks before mailing, and the
 * headers of the registration mail.
 */
package service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import controller.AuthController;
import controller.Config;
import controller.MainController;

/**
 * Accounts as the program joins them: UserService behind AuthController, kept in users.dat.
 */
class AccountTest {
    private static final String EMAIL = "pupil@school.edu";

    @BeforeEach
    void startWithoutUsers() {
        // delete returns false when there is no file; the result is ignored, so a first run also
        // starts empty.
        new File(Config.USER_DATA_FILE).delete();
    }

    @Test
    void registeredAccountLogsInAfterRestart() throws Exception {
        // A separate UserService creates the pending account and its six-digit code, and the
        // controller built next has to find that account.
        String code = new UserService().registerUser(EMAIL);
        assertTrue(code.matches("\\d{6}"), code);

        AuthController authController = new MainController().getAuthController();
        // A pending account gives this reply instead of a new code.
        assertEquals("recheck your email", authController.register(EMAIL));
        assertTrue(authController.completeRegistration(EMAIL, code, "abc123", "abc123"));
        assertEquals("registered", authController.register(EMAIL));
        // Completing again with the same code after registration must fail, so the stored password
        // stays abc123.
        assertFalse(authController.completeRegistration(EMAIL, code, "evil99", "evil99"));
        // ISO-8859-1 maps every byte to one char, so any byte sequence reads without decoding
        // errors and the search runs over the raw bytes.
        String stored = Files.readString(Path.of(Config.USER_DATA_FILE), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("abc123"), "users.dat holds the password in plain text");

        // A new service reloads from the file, so a successful login shows the account survived
        // beyond the earlier instances.
        UserService restarted = new UserService();
        assertTrue(restarted.login(EMAIL, "abc123"));
        assertFalse(restarted.login(EMAIL, "abc124"));
    }

    @Test
    void registrationRefusesWrongCodeDifferentPasswordsAndBadLength() {
        String code = new UserService().registerUser(EMAIL);
        // Picks a six-digit value that is never the real code: 100000, or 100001 when the code is
        // 100000.
        String wrongCode = code.equals("100000") ? "100001" : "100000";
        AuthController authController = new MainController().getAuthController();

        assertFalse(authController.completeRegistration(EMAIL, wrongCode, "abc123", "abc123"));
        assertFalse(authController.completeRegistration(EMAIL, code, "abc123", "abc124"));
        // abc12 has 5 characters and abcdefghijk has 11, one past each end of the 6 to 10 range.
        assertFalse(authController.completeRegistration(EMAIL, code, "abc12", "abc12"));
        assertFalse(authController.completeRegistration(EMAIL, code, "abcdefghijk", "abcdefghijk"));
        // Refused attempts leave the account unregistered, so login still fails.
        assertFalse(new UserService().login(EMAIL, "abc123"));
    }

    @Test
    void passwordChangeNeedsLoginOldPasswordAndValidLength() {
        UserService userService = new UserService();
        userService.completeRegistration(EMAIL, userService.registerUser(EMAIL), "abc123");

        // A new controller has no logged-in user, so the change is refused even with the right old
        // password.
        assertFalse(new MainController().getAuthController().changePassword("abc123", "newpw99"));
        assertFalse(userService.changePassword(EMAIL, "wrong99", "newpw99"));
        assertFalse(userService.changePassword(EMAIL, "abc123", "abcdefghijk"));
        // abcdefghij has 10 characters, which is the upper bound, so it is accepted.
        assertTrue(userService.changePassword(EMAIL, "abc123", "abcdefghij"));
        assertTrue(new UserService().login(EMAIL, "abcdefghij"));
    }

    @Test
    void badAddressIsNotMailed() {
        EmailService emailService = new EmailService();
        for (String email : new String[]{null, "", "pupil@school", "pupil.school.edu", "pupil@@school.edu"}) {
            // Each malformed address, including null and empty, must return 0, which the test name
            // treats as not mailed.
            assertEquals(0, emailService.sendRegistrationCode(email, "123456"), email);
        }
    }

    @Test
    void registrationMailDeclaresUtf8AndHasAsciiHeaders() throws Exception {
        // The private method is reached by reflection so the raw message text can be checked
        // without sending anything.
        Method createEmailContent = EmailService.class.getDeclaredMethod("createEmailContent", String.class, String.class);
        createEmailContent.setAccessible(true);
        String mail = (String) createEmailContent.invoke(new EmailService(), EMAIL, "123456");
        // Headers end at the first blank line; every char in them must be below 128, which means
        // ASCII.
        String headers = mail.substring(0, mail.indexOf("\n\n"));

        assertTrue(headers.chars().allMatch(c -> c < 128), headers);
        assertTrue(headers.contains("Content-Type: text/plain; charset=UTF-8"), headers);
    }
}
