/*
 * Steps through a list of questions one at a time, with four radio-button options per question,
 * and counts correct answers. current points at the question on screen and score holds the correct
 * answers so far. Each button press grades the current question, then either shows the next one or
 * closes the window and passes score and question count to ExamController. Closing the window
 * instead abandons the exam.
 */
package view;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import controller.ExamController;
import model.Question;

/**
 * 逐题作答：每题四个选项 A-D，最后一题提交后显示成绩。
 */
public class ExamFrame extends JFrame {
    private ExamController examController;
    private List<Question> questions;
    /**
     * Index into questions of the question on screen; it reaches questions.size() only after the
     * last one is graded.
     */
    private int current = 0;
    private int score = 0;

    private JLabel numberLabel = new JLabel();
    private JLabel contentLabel = new JLabel();
    /**
     * There are exactly four buttons, so showQuestion needs every question to have at least four
     * options.
     */
    private JRadioButton[] optionButtons = new JRadioButton[4];
    /**
     * The group lets only one button be selected at a time, and clearSelection lets each new
     * question start with none chosen.
     */
    private ButtonGroup optionGroup = new ButtonGroup();
    private JButton nextButton = new JButton();

    public ExamFrame(ExamController examController, List<Question> questions) {
        super("答题");
        this.examController = examController;
        this.questions = questions;

        JPanel panel = new JPanel(new GridLayout(7, 1, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        panel.add(numberLabel);
        panel.add(contentLabel);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i] = new JRadioButton();
            optionGroup.add(optionButtons[i]);
            panel.add(optionButtons[i]);
        }
        nextButton.addActionListener(e -> nextQuestion());
        panel.add(nextButton);
        add(panel);

        // 中途关闭窗口则放弃本次考试，回到主界面
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
                examController.returnToMain();
            }
        });

        // Runs before the window is shown and reads questions.get(0), so the list must not be
        // empty.
        showQuestion();
        setSize(460, 340);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void showQuestion() {
        Question question = questions.get(current);
        numberLabel.setText("第 " + (current + 1) + "/" + questions.size() + " 题");
        contentLabel.setText(question.getContent());
        List<String> options = question.getOptions().getOptions();
        for (int i = 0; i < optionButtons.length; i++) {
            // Letters come from i; for i = 2, 'A' + 2 gives 'C', so the third button reads "C. "
            // followed by option 2.
            optionButtons[i].setText((char) ('A' + i) + ". " + options.get(i));
        }
        optionGroup.clearSelection();
        // With 30 questions, current 29 is the last one, so the button reads submit instead of
        // next.
        nextButton.setText(current == questions.size() - 1 ? "提交" : "下一题");
    }

    private void nextQuestion() {
        // 未作答的题不得分
        if (optionButtons[questions.get(current).getCorrectAnswer()].isSelected()) {
            score++;
        }
        current++;
        if (current < questions.size()) {
            showQuestion();
        } else {
            // After the last question, current equals questions.size(), so the window closes and
            // the result uses the full count, for example 24 of 30.
            dispose();
            examController.showResult(score, questions.size());
        }
    }
}
