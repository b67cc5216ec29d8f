/*
 * Pairs a question's option texts with the index of the correct one; QuestionServiceTest expects
 * four distinct options and an index from 0 to 3.
 */
package service;

import java.util.List;

/**
 * 一道题的四个选项，以及正确选项的位置 (0-3)。
 */
public class OptionsResult {
    private List<String> options;
    private int correctIndex;

    public OptionsResult(List<String> options, int correctIndex) {
        this.options = options;
        this.correctIndex = correctIndex;
    }

    public List<String> getOptions() {
        return options;
    }

    public int getCorrectIndex() {
        return correctIndex;
    }
}
