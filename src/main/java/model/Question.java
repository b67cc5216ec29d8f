/*
 * One multiple-choice question: text, an OptionsResult holding the option strings, the correct
 * option's index and a difficulty label. getCorrectAnswer returns that index, not the answer
 * value.
 */
package model;

import service.OptionsResult;

public class Question {
    private String content;
    private OptionsResult options;
    private int correctPos;  // 正确答案的位置
    private String difficulty;

    public Question(String content, OptionsResult options, int correctPos, String difficulty) {
        this.content = content;
        this.options = options;
        this.correctPos = correctPos;
        this.difficulty = difficulty;
    }

    public String getContent() {
        return content;
    }

    public OptionsResult getOptions() {
        return options;
    }

    public int getCorrectAnswer() {
        return correctPos;
    }

    public String getDifficulty() {
        return difficulty;
    }
}
