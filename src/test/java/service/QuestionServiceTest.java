/*
 * Checks QuestionService.generateQuestions for the three difficulty strings. A 30-question exam
 * must have distinct question texts, each with four distinct options and a correct index from 0 to
 * 3 that matches getCorrectAnswer. Counts outside 10 to 30 return null, and primary-level answers
 * are never negative.
 */
package service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import model.Question;

class QuestionServiceTest {
    private final QuestionService questionService = new QuestionService();

    @ParameterizedTest
    @ValueSource(strings = {"小学", "初中", "高中"})
    void examHasDistinctQuestionsWithFourDistinctOptions(String difficulty) {
        List<Question> questions = questionService.generateQuestions(difficulty, 30);

        assertEquals(30, questions.size());
        // distinct compares the content strings, so two questions with the same text would bring
        // the count below 30.
        assertEquals(30, questions.stream().map(Question::getContent).distinct().count());
        for (Question question : questions) {
            List<String> options = question.getOptions().getOptions();
            int correctIndex = question.getOptions().getCorrectIndex();
            assertEquals(4, options.size(), question.getContent());
            assertEquals(4, new HashSet<>(options).size(), question.getContent());
            assertTrue(correctIndex >= 0 && correctIndex <= 3, question.getContent());
            assertEquals(correctIndex, question.getCorrectAnswer(), question.getContent());
        }
    }

    @Test
    void countOutsideTenToThirtyGivesNoQuestions() {
        // 9 and 31 each lie one outside an end of the accepted 10 to 30 range.
        assertNull(questionService.generateQuestions("初中", 9));
        assertNull(questionService.generateQuestions("初中", 31));
    }

    @Test
    void primaryAnswerIsNeverNegative() {
        // Runs ten exams of 30, 300 questions in all, to check more generated cases.
        for (int exam = 0; exam < 10; exam++) {
            for (Question question : questionService.generateQuestions("小学", 30)) {
                String answer = question.getOptions().getOptions().get(question.getCorrectAnswer());
                // The correct option's text must parse as an int; a non-integer answer fails here
                // with NumberFormatException.
                assertTrue(Integer.parseInt(answer) >= 0, question.getContent() + " " + answer);
            }
        }
    }
}
