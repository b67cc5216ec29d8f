/*
 * Holds the login session and connects the login and registration windows to UserService and
 * EmailService. A successful login records the email as the current user and opens the main window
 * through MainController. changePassword depends on that recorded user.
 */
package controller;

import service.EmailService;
import service.UserService;

import view.LoginFrame;
import view.RegisterFrame;

public class AuthController {
    private UserService userService;
    private EmailService emailService;
    private MainController mainController;
    private String currentUser;

    public AuthController(MainController mainController) {
        this.userService = new UserService();
        this.emailService = new EmailService();
        this.mainController = mainController;
    }

    public boolean login(String email, String password) {
        boolean success = userService.login(email, password);
        if (success) {
            this.currentUser = email;
            // 登录成功后显示主界面
            mainController.showMainFrame();
        }
        return success;
    }

    /**
     * Returns the code only when EmailService reports 1 (sent). Its 0 for an invalid address and 2
     * for a failed send both give null, as does a null code. The two status strings are returned
     * without any mail being sent.
     */
    public String register(String email) {
        String code = userService.registerUser(email);
        // "registered" and "recheck your email" are answers for the window, not codes to mail
        if ("registered".equals(code) || "recheck your email".equals(code)) return code;
        if (code != null) {
            boolean sent = emailService.sendRegistrationCode(email, code) == 1;
            if (sent) {
                return code;
            }
        }
        return null;
    }

    /**
     * Mismatched passwords fail before UserService is consulted.
     */
    public boolean completeRegistration(String email, String email_code, String password, String confirmPassword) {
        if (!password.equals(confirmPassword)) {
            return false;
        }
        return userService.completeRegistration(email, email_code, password);
    }

    /**
     * Fails when no user is logged in.
     */
    public boolean changePassword(String oldPassword, String newPassword) {
        if (currentUser == null) return false;
        return userService.changePassword(currentUser, oldPassword, newPassword);
    }

    public void showLogin() {
        new LoginFrame(this);
    }

    public void showRegister() {
        new RegisterFrame(this);
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
