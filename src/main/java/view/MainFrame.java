/*
 * Builds the main screen with one button per difficulty level, plus change-password and logout
 * buttons, each forwarding to MainController. Starting an exam hides this window instead of
 * disposing it, so showFrame can show the same instance again later. The constructor never makes
 * the window visible; showFrame must be called. Closing the window goes through the controller's
 * exitApplication.
 */
package view;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import controller.MainController;

/**
 * 主界面：选择难度开始考试、修改密码、退出登录；关闭它即退出程序。
 */
public class MainFrame extends JFrame {
    private MainController mainController;

    public MainFrame(MainController mainController) {
        super("数学学习");
        this.mainController = mainController;

        JPanel levels = new JPanel();
        // Each button's label is passed unchanged to startExam as the level; these are the same
        // three strings QuestionServiceTest passes to generateQuestions.
        for (String level : new String[]{"小学", "初中", "高中"}) {
            JButton levelButton = new JButton(level);
            // 考试结束、取消或出错时，ExamController 都会调用 showMainFrame 重新显示本窗口
            levelButton.addActionListener(e -> {
                setVisible(false);
                mainController.startExam(level);
            });
            levels.add(levelButton);
        }

        JButton changePasswordButton = new JButton("修改密码");
        changePasswordButton.addActionListener(e -> mainController.showChangePassword());
        JButton logoutButton = new JButton("退出登录");
        logoutButton.addActionListener(e -> mainController.logout());
        JPanel account = new JPanel();
        account.add(changePasswordButton);
        account.add(logoutButton);

        setLayout(new GridLayout(3, 1));
        // The greeting is built once from getCurrentUser when the frame is constructed, so the
        // label text stays fixed afterwards.
        add(new JLabel("欢迎，" + mainController.getCurrentUser() + "！请选择题目难度：", SwingConstants.CENTER));
        add(levels);
        add(account);

        // Closing does nothing by default, which leaves the decision to exitApplication in the
        // listener below.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                mainController.exitApplication();
            }
        });
        setSize(420, 200);
        setLocationRelativeTo(null);
    }

    public void showFrame() {
        setVisible(true);
    }

    /**
     * Lets ChangePasswordFrame reach the controller through its parent to report a successful
     * change.
     */
    public MainController getMainController() {
        return mainController;
    }
}
