package service;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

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

    public String registerUser(String email) {
        if (users.containsKey(email) && users.get(email).isRegistered()) {
            return "registered";
        }
        if (users.containsKey(email)) {
            return "recheck your email";
        }

        // 六位注册码
        String code = String.valueOf(100000 + secureRandom.nextInt(900000));
        users.put(email, new User(email, code));
        fileStorage.saveUsers(users);
        return code;
    }

    public boolean completeRegistration(String email, String code, String password) {
        User user = users.get(email);
        if (user != null && user.getRegistrationCode().equals(code) && PasswordValidator.isValid(password)) {
            user.setPassword(password);
            user.setRegistered(true);
            fileStorage.saveUsers(users);
            return true;
        }
        return false;
    }

    public boolean login(String email, String password) {
        User user = users.get(email);
        return user != null && user.isRegistered() && user.getPassword().equals(password);
    }

    public boolean changePassword(String email, String oldPassword, String newPassword) {
        User user = users.get(email);
        if (user != null && user.getPassword().equals(oldPassword) && PasswordValidator.isValid(newPassword)) {
            user.setPassword(newPassword);
            fileStorage.saveUsers(users);
            return true;
        }
        return false;
    }
}
