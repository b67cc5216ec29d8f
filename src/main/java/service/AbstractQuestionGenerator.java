/*
 * Base class for question generators: it stores a difficulty label and one Random, and gives
 * subclasses integer answer options plus operand and operator pickers.
 */
package service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public abstract class AbstractQuestionGenerator implements QuestionGenerator {
    protected String difficulty;
    protected Random random = new Random();

    public AbstractQuestionGenerator(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Wrong answers come from answer-5 to answer+4, leaving out the answer, which gives nine
     * candidates for three slots. They are drawn with Math.random rather than the random field.
     * The answer then goes in at a random index from 0 to 3; for answer 7, all options lie within
     * 2 to 11.
     */
    @Override
    public OptionsResult generateOptions(int correctAnswer) {
        List<String> options = new ArrayList<>();
        Set<Integer> numbers = new HashSet<>();
        numbers.add(correctAnswer);

        // 生成3个不同的错误答案
        while (options.size() < 3) {
            int wrong = correctAnswer + (int)(Math.random() * 10) - 5;
            if (!numbers.contains(wrong) && wrong != correctAnswer) {
                options.add(String.valueOf(wrong));
                numbers.add(wrong);
            }
        }

        // 随机决定正确答案的位置 (0-3)
        int correctIndex = (int)(Math.random() * 4);

        // 将正确答案插入到随机位置
        options.add(correctIndex, String.valueOf(correctAnswer));

        // 返回结果
        return new OptionsResult(options, correctIndex);
    }

    public String getDifficulty() {
        return difficulty;
    }

    protected int getRandomOperand() {
        return random.nextInt(20) + 1; // 1-20之间的随机数
    }

    protected String getRandomOperator(String[] operators) {
        return operators[random.nextInt(operators.length)];
    }
}
