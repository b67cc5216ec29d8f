/*
 * Central navigator: creates the auth and exam controllers with itself as their back reference,
 * and owns the single main window. That window is built on the first showMainFrame call and reused
 * afterwards. It is disposed and cleared whenever the login window is shown, so the next login
 * builds a fresh one.
 */
package controller;

import javax.swing.JOptionPane;

import view.ChangePasswordFrame;
import view.LoginFrame;
import view.MainFrame;

public class MainController {
    private AuthController authController;
    private ExamController examController;
    private MainFrame mainFrame;

    public MainController() {
        this.authController = new AuthController(this);
        this.examController = new ExamController(this);
    }

    public void showLogin() {
        // 关闭主窗口（如果存在）
        if (mainFrame != null) {
            mainFrame.dispose();
            mainFrame = null;
        }
        new LoginFrame(authController);
    }

    /**
     * Repeated calls reuse the existing window and only raise and focus it. ExamController calls
     * this to come back after an exam or a failed start.
     */
    public void showMainFrame() {
        if (mainFrame == null) {
            mainFrame = new MainFrame(this);
        }
        mainFrame.showFrame(); // 确保窗口显示
        mainFrame.toFront();   // 将窗口带到前台
        mainFrame.requestFocus(); // 请求焦点
    }

    /**
     * Does nothing when no main window exists; otherwise the dialog receives the main window.
     */
    public void showChangePassword() {
        if (mainFrame != null) {
            new ChangePasswordFrame(mainFrame, authController);
        }
    }

    public void startExam(String difficulty) {
        examController.startExam(difficulty);
    }

    /**
     * showLogin repeats the disposal check and finds the field already null.
     */
    public void logout() {
        // 关闭主窗口
        if (mainFrame != null) {
            mainFrame.dispose();
            mainFrame = null;
        }
        // 显示登录界面
        showLogin();
    }

    // Getter 方法
    public AuthController getAuthController() {
        return authController;
    }

    public ExamController getExamController() {
        return examController;
    }

    public MainFrame getMainFrame() {
        return mainFrame;
    }

    public String getCurrentUser() {
        return authController.getCurrentUser();
    }

    // 应用程序退出时调用
    public void exitApplication() {
        if (mainFrame != null) {
            mainFrame.dispose();
        }
        System.exit(0);
    }

    // 启动应用程序
    public void startApplication() {
        showLogin();
    }

    // 考试结束后返回主界面
    public void handleExamCompletion() {
        showMainFrame();
    }

    // 提示密码修改成功
    public void handlePasswordChangeSuccess() {
        if (mainFrame != null) {
            JOptionPane.showMessageDialog(mainFrame, "密码修改成功！", "成功", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
