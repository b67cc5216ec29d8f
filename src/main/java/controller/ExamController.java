/*
 * Runs one exam round: asks for a question count, generates questions of the chosen difficulty
 * through QuestionService and opens an ExamFrame on them, then reports the score. Every path that
 * does not open an exam returns to the main window through MainController. These paths are cancel,
 * bad input, an empty list and an exception.
 */
package controller;

import java.util.List;

import javax.swing.JOptionPane;

import model.Question;

import service.QuestionService;

import view.ExamFrame;

public class ExamController {
    private MainController mainController;
    private QuestionService questionService;

    public ExamController(MainController mainController) {
        this.mainController = mainController;
        this.questionService = new QuestionService();
    }

    /**
     * A null from the input dialog means the user cancelled. The text is trimmed before parsing,
     * so " 15 " is accepted.
     */
    public void startExam(String difficulty) {
        try {
            String countStr = JOptionPane.showInputDialog(null,
                    "请输入题目数量 (10-30题):", "题目数量", JOptionPane.QUESTION_MESSAGE);

            if (countStr != null) {
                int count;
                try {
                    count = Integer.parseInt(countStr.trim());
                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(null, "请输入有效数字！", "输入错误", JOptionPane.ERROR_MESSAGE);
                    mainController.showMainFrame(); // 返回主界面
                    return;
                }

                // Only counts from 10 to 30 inclusive go on; for 5, the message shows the rejected
                // count.
                if (count < 10 || count > 30) {
                    JOptionPane.showMessageDialog(null, "题目数量必须在10-30之间！\n当前输入：" + count + "题",
                            "输入错误", JOptionPane.ERROR_MESSAGE);
                    mainController.showMainFrame(); // 返回主界面
                    return;
                }

                List<Question> questions = questionService.generateQuestions(difficulty, count);
                if (questions != null && !questions.isEmpty()) {
                    new ExamFrame(this, questions);
                } else {
                    JOptionPane.showMessageDialog(null, "生成题目失败，请重试");
                    mainController.showMainFrame();
                }
            } else {
                // 用户取消输入，返回主界面
                mainController.showMainFrame();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "生成题目时出现错误: " + e.getMessage(),
                    "错误", JOptionPane.ERROR_MESSAGE);
            mainController.showMainFrame(); // 出错时也返回主界面
        }
    }

    /**
     * The percentage is truncated, not rounded: 7 of 9 gives 77.77 and shows 77%. Closing the
     * dialog returns to the main window.
     */
    public void showResult(int score, int total) {
        JOptionPane.showMessageDialog(null,
                "考试结束！\n得分: " + score + "/" + total +
                        "\n正确率: " + (int)((double) score / total * 100.0) + "%",
                "考试结果", JOptionPane.INFORMATION_MESSAGE);
        mainController.showMainFrame();
    }

    public void returnToMain() {
        mainController.showMainFrame();
    }

    // 获取MainController
    public MainController getMainController() {
        return mainController;
    }
}
