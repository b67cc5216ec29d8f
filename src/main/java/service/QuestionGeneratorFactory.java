/*
 * Keeps one shared generator per level key, built once when the class loads; getGenerator returns
 * that instance, and any unknown key, including null, gets the 小学 one.
 */
package service;

import java.util.HashMap;
import java.util.Map;

public class QuestionGeneratorFactory {
    private static final Map<String, QuestionGenerator> generators = new HashMap<>();

    // 静态初始化块，仅初始化一次
    static {
        generators.put("小学", new PrimaryQuestionGenerator());
        generators.put("初中", new MiddleSchoolQuestionGenerator());
        generators.put("高中", new HighSchoolQuestionGenerator());
    }

    public static QuestionGenerator getGenerator(String difficulty) {
        // 未知难度时默认使用小学题目生成器
        return generators.getOrDefault(difficulty, generators.get("小学"));
    }
}
