/*
 * Builds a modal dialog with old and new password fields and asks AuthController to change the
 * password. On success it closes and tells the parent's MainController; on failure it shows an
 * error and stays open for another try.
 */
package view;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import controller.AuthController;

/**
 * 主界面上的模态对话框，用于修改当前用户的密码。
 */
public class ChangePasswordFrame extends JDialog {

    public ChangePasswordFrame(MainFrame parent, AuthController authController) {
        super(parent, "修改密码", true);

        JPasswordField oldPasswordField = new JPasswordField();
        JPasswordField newPasswordField = new JPasswordField();
        JButton okButton = new JButton("确定");
        okButton.addActionListener(e -> {
            // Both char arrays become strings here; a false result is reported below as a wrong
            // old password or a new length outside 6 to 10.
            if (authController.changePassword(new String(oldPasswordField.getPassword()),
                    new String(newPasswordField.getPassword()))) {
                // The dialog is disposed before the success callback, so it is already gone when
                // MainController reacts.
                dispose();
                parent.getMainController().handlePasswordChangeSuccess();
            } else {
                JOptionPane.showMessageDialog(this, "修改失败：原密码错误，或新密码长度不在6-10位",
                        "修改失败", JOptionPane.ERROR_MESSAGE);
            }
        });

        // Three rows of two cells; the empty label keeps the OK button in the right-hand cell of
        // the last row.
        setLayout(new GridLayout(3, 2, 5, 5));
        add(new JLabel("原密码:"));
        add(oldPasswordField);
        add(new JLabel("新密码 (6-10位):"));
        add(newPasswordField);
        add(new JLabel());
        add(okButton);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(340, 150);
        setLocationRelativeTo(parent);
        // 模态对话框：setVisible 在关闭前不会返回
        setVisible(true);
    }
}
