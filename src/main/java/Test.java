/*
 * Console check of question generation: it requests 30 high-school questions and prints each one
 * with lettered options and the letter of the correct one.
 */
import java.util.List;

import model.Question;

import service.OptionsResult;
import service.QuestionService;

class Test {
    public static void main(String[] args) {
        System.out.println("=== 测试题目生成 ===\n");

        QuestionService questionService = new QuestionService();
        List<Question> questions = questionService.generateQuestions("高中", 30);

        for (int i = 0; i < questions.size(); i++) {
            Question q = questions.get(i);
            System.out.println((i + 1) + ". " + q.getContent());
            OptionsResult result = q.getOptions(); // 先获取为OptionsResult
            List<String> options = result.getOptions(); // 再获取内部的选项列表
            System.out.print("   选项: ");
            for (int j = 0; j < options.size(); j++) {
                // Letters follow list positions, so index 0 prints as A and index 3 as D.
                System.out.print((char)('A' + j) + "." + options.get(j) + " ");
            }
            int correctPos = result.getCorrectIndex(); // 获取正确位置
            char correctChar = (char)('A' + correctPos); // 转换为字母
            System.out.println(" [答案:" + correctChar + "]");
            System.out.println();
        }
    }
}
