/*
 * Pairs a question list with the difficulty label it was made for; both are set at construction.
 */
package model;

import java.util.List;

public class Exam {
    private List<Question> questions;
    private String difficulty;

    public Exam(List<Question> questions, String difficulty) {
        this.questions = questions;
        this.difficulty = difficulty;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public String getDifficulty() {
        return difficulty;
    }
}
