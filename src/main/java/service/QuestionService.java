/*
 * Collects count questions of one level, drawing from the factory's generator until that many
 * distinct contents are gathered.
 */
package service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.Question;

public class QuestionService {
    public List<Question> generateQuestions(String difficulty, int count) {
        // Counts outside 10 to 30 give null, not an empty list.
        if (count < 10 || count > 30) return null;

        List<Question> questions = new ArrayList<>();
        Set<String> existingContents = new HashSet<>();
        QuestionGenerator generator = QuestionGeneratorFactory.getGenerator(difficulty);

        while (questions.size() < count) {
            Question newQuestion = generator.generateQuestion();
            // 仅通过内容去重，避免重复题目
            if (existingContents.add(newQuestion.getContent())) {
                questions.add(newQuestion);
            }
        }
        return questions;
    }
}
