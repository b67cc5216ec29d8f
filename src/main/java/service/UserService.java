/*
 * Manages accounts keyed by email in a map loaded from FileStorage at construction and written
 * back in full after each change. Registration takes two calls: registerUser issues a six-digit
 * code, and completeRegistration checks it together with a valid password before marking the user
 * registered. Passwords are kept as salted PBKDF2 strings, and login and changePassword check them
 * by rehashing with the stored salt.
 */
package service;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import model.User;

import utils.FileStorage;
import utils.PasswordValidator;

public class UserService {
    private Map<String, User> users = new HashMap<>();
    private FileStorage fileStorage = new FileStorage();
    private final SecureRandom secureRandom = new SecureRandom();

    public UserService() {
        users = fileStorage.loadUsers();
    }

    /**
     * Returns either a status string or the new code; an email with a pending code gets no new
     * one, so its first code remains the one to use.
     */
    public String registerUser(String email) {
        if (users.containsKey(email) && users.get(email).isRegistered()) {
            return "registered";
        }
        if (users.containsKey(email)) {
            return "recheck your email";
        }

        // 六位注册码
        String code = String.valueOf(100000 + secureRandom.nextInt(900000));
        // 100000 plus nextInt(900000) spans 100000 to 999999.
        users.put(email, new User(email, code));
        fileStorage.saveUsers(users);
        return code;
    }

    public boolean completeRegistration(String email, String code, String password) {
        User user = users.get(email);
        if (user != null && !user.isRegistered() && user.getRegistrationCode().equals(code)
                && PasswordValidator.isValid(password)) {
            user.setPassword(hashPassword(password));
            user.setRegistered(true);
            fileStorage.saveUsers(users);
            return true;
        }
        return false;
    }

    public boolean login(String email, String password) {
        User user = users.get(email);
        return user != null && user.isRegistered() && passwordMatches(user.getPassword(), password);
    }

    public boolean changePassword(String email, String oldPassword, String newPassword) {
        User user = users.get(email);
        if (user != null && passwordMatches(user.getPassword(), oldPassword) && PasswordValidator.isValid(newPassword)) {
            user.setPassword(hashPassword(newPassword));
            fileStorage.saveUsers(users);
            return true;
        }
        return false;
    }

    // 密码只以加盐的 PBKDF2 散列保存："pbkdf2:盐:散列"（Base64）
    private String hashPassword(String password) {
        // A fresh 16-byte salt per call means the same password stored twice gives different
        // strings.
        byte[] salt = new byte[16];
        secureRandom.nextBytes(salt);
        return hashPassword(password, salt);
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // Uses 100000 iterations and a 256-bit output; a missing algorithm is rethrown
            // unchecked.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100000, 256)).getEncoded();
            return "pbkdf2:" + Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean passwordMatches(String stored, String password) {
        // 旧的 users.dat 里密码是明文，照旧比对
        if (!stored.startsWith("pbkdf2:")) {
            return stored.equals(password);
        }
        // Base64 contains no colon, so element 1 of the split is exactly the salt; the whole
        // rebuilt string is then compared with MessageDigest.isEqual.
        byte[] salt = Base64.getDecoder().decode(stored.split(":")[1]);
        return MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                hashPassword(password, salt).getBytes(StandardCharsets.UTF_8));
    }
}
