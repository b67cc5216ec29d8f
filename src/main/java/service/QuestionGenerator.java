/*
 * Contract for one level's generator: whole questions, and options for an answer.
 */
package service;

import model.Question;

public interface QuestionGenerator {
    // 生成完整题目（含选项）
    Question generateQuestion();

    // 生成选项
    OptionsResult generateOptions(int correctAnswer);
}
