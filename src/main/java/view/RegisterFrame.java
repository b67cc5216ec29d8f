/*
 * Runs a two-step registration form. The code button asks AuthController.register to send a code
 * to the typed email. The register button then submits the email, code, password and confirmation
 * to completeRegistration. The string that register returns selects the message shown. A
 * successful completion closes the window and returns to login, and the back button does the same.
 */
package view;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import controller.AuthController;

/**
 * 注册窗口：先获取邮件中的注册码，再填写注册码和密码完成注册。
 */
public class RegisterFrame extends JFrame {
    private AuthController authController;
    private JTextField emailField = new JTextField();
    private JTextField codeField = new JTextField();
    private JPasswordField passwordField = new JPasswordField();
    private JPasswordField confirmField = new JPasswordField();

    public RegisterFrame(AuthController authController) {
        super("注册");
        this.authController = authController;

        JPanel form = new JPanel(new GridLayout(4, 2, 5, 5));
        form.add(new JLabel("邮箱:"));
        form.add(emailField);
        form.add(new JLabel("注册码:"));
        form.add(codeField);
        form.add(new JLabel("密码 (6-10位):"));
        form.add(passwordField);
        form.add(new JLabel("确认密码:"));
        form.add(confirmField);

        JButton codeButton = new JButton("获取注册码");
        codeButton.addActionListener(e -> requestCode());
        JButton registerButton = new JButton("注册");
        registerButton.addActionListener(e -> register());
        JButton backButton = new JButton("返回");
        backButton.addActionListener(e -> {
            dispose();
            authController.showLogin();
        });
        JPanel buttons = new JPanel();
        buttons.add(codeButton);
        buttons.add(registerButton);
        buttons.add(backButton);

        add(form, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(400, 220);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    // 注册码只通过邮件发送，窗口从不显示它
    private void requestCode() {
        // The result is compared with fixed strings; AccountTest gets "recheck your email" for an
        // email that already has a pending code and "registered" after completion.
        String result = authController.register(emailField.getText());
        String message;
        if (result == null) {
            message = "注册码发送失败，请检查邮箱地址后重试";
        } else if (result.equals("registered")) {
            message = "该邮箱已注册，请直接登录";
        } else if (result.equals("recheck your email")) {
            message = "注册码已发送过，请查看邮箱";
        } else {
            message = "注册码已发送到邮箱，请查收";
        }
        JOptionPane.showMessageDialog(this, message);
    }

    private void register() {
        // Both password fields are passed so the match is checked by the controller; AccountTest
        // shows that a wrong code, different passwords or a length outside 6 to 10 each return
        // false.
        boolean success = authController.completeRegistration(emailField.getText(), codeField.getText(),
                new String(passwordField.getPassword()), new String(confirmField.getPassword()));
        if (success) {
            JOptionPane.showMessageDialog(this, "注册成功，请登录");
            // showMessageDialog blocks until it is dismissed, so this window closes and login
            // opens only after the user reads the success message.
            dispose();
            authController.showLogin();
        } else {
            JOptionPane.showMessageDialog(this, "注册失败：请填写邮件中的注册码，两次密码须一致，长度为6-10位",
                    "注册失败", JOptionPane.ERROR_MESSAGE);
        }
    }
}
