/*
 * Shows the login form and passes the typed email and password to AuthController. A true result
 * closes this window; a false one keeps it open and shows an error. The register button closes
 * this window and asks the controller for the registration screen. Enter triggers login because
 * the login button is the root pane's default button.
 */
package view;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import controller.AuthController;

/**
 * 登录窗口；关闭它即退出程序。
 */
public class LoginFrame extends JFrame {
    private AuthController authController;
    private JTextField emailField = new JTextField();
    private JPasswordField passwordField = new JPasswordField();

    public LoginFrame(AuthController authController) {
        super("登录");
        this.authController = authController;

        JButton loginButton = new JButton("登录");
        loginButton.addActionListener(e -> login());
        JButton registerButton = new JButton("注册");
        registerButton.addActionListener(e -> {
            // This window is disposed before the controller is called, so it is gone before the
            // registration screen appears.
            dispose();
            authController.showRegister();
        });

        setLayout(new GridLayout(3, 2, 5, 5));
        add(new JLabel("邮箱:"));
        add(emailField);
        add(new JLabel("密码:"));
        add(passwordField);
        add(loginButton);
        add(registerButton);
        getRootPane().setDefaultButton(loginButton);

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(360, 150);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void login() {
        // 登录成功时控制器已打开主界面，这里只关闭登录窗口
        if (authController.login(emailField.getText(), new String(passwordField.getPassword()))) {
            dispose();
        } else {
            JOptionPane.showMessageDialog(this, "邮箱或密码错误", "登录失败", JOptionPane.ERROR_MESSAGE);
        }
    }
}
