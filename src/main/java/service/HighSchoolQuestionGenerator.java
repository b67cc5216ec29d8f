/*
 * Builds high-school questions of 2 to 4 terms, the first always a sine, cosine or tangent of a
 * table angle, joined by +, - or × and sometimes grouped in parentheses. generateQuestion
 * assembles the text, then evaluates that same text with a two-stack evaluator whose trig values
 * come from exact lookup switches. The double answer becomes four one-decimal option strings. If
 * 50 attempts all give NaN or infinity, it falls back to sin(0) or sin(180).
 */
package service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import model.Question;

public class HighSchoolQuestionGenerator extends AbstractQuestionGenerator {

    // 高中三角函数角度（使用常见角度避免计算错误）
    private static final int[] SAFE_SIN_ANGLES = {0, 30, 90, 150, 180, 210, 270, 330};
    private static final int[] SAFE_COS_ANGLES = {0, 60, 90, 120, 180, 240, 270, 300};
    private static final int[] SAFE_TAN_ANGLES = {0, 180, 360}; // tan在这些角度值简单

    private static final String[] TRIG_FUNCTIONS = {"sin", "cos", "tan"};

    public HighSchoolQuestionGenerator() {
        super("高中");
    }

    @Override
    public Question generateQuestion() {
        String content;
        double answer;
        boolean isValid = false;
        int attempts = 0;
        int maxAttempts = 50;

        // Each attempt draws fresh terms and operators, so an expression that fails evaluation is
        // never retried.
        while (!isValid && attempts < maxAttempts) {
            attempts++;

            // 生成2-4个项
            int termCount = random.nextInt(3) + 2;
            List<Object> terms = new ArrayList<>();
            List<String> operators = new ArrayList<>();

            int trigCount = 0;
            // The first term is always trigonometric because trigCount starts at 0. Later terms
            // are trigonometric with probability one half until two exist, then plain integers; 4
            // terms could be sin(30), 7, cos(60), 3.
            for (int i = 0; i < termCount; i++) {
                // 控制三角函数数量，避免过于复杂
                if (trigCount == 0 || (trigCount < 2 && random.nextDouble() < 0.5)) {
                    terms.add(generateSafeTrigExpression());
                    trigCount++;
                } else {
                    int number = random.nextInt(10) + 1; // 1-10的整数
                    terms.add(number);
                }
            }

            // 生成运算符
            for (int i = 0; i < termCount - 1; i++) {
                operators.add(getRandomOperator(new String[]{"+", "-", "×"}));
            }

            // 构建内容
            content = buildHighSchoolContent(terms, operators);

            // 计算答案
            answer = calculateHighSchoolExpression(content);

            // The displayed text, including its trailing " = ?", is parsed back, so the answer is
            // computed from exactly what the user sees. Any parse exception arrives here as NaN.
            if (!Double.isNaN(answer) && !Double.isInfinite(answer)) {
                isValid = true;

                // 生成选项并返回
                OptionsResult result = generateOptions(answer);
                return new Question(content, result, result.getCorrectIndex(), difficulty);
            }
        }

        // 如果生成失败，返回简单的三角函数题目
        return generateSimpleTrigQuestion();
    }

    private String generateSafeTrigExpression() {
        String func = getRandomOperator(TRIG_FUNCTIONS);
        int angle;

        switch (func) {
            case "sin":
                angle = SAFE_SIN_ANGLES[random.nextInt(SAFE_SIN_ANGLES.length)];
                break;
            case "cos":
                angle = SAFE_COS_ANGLES[random.nextInt(SAFE_COS_ANGLES.length)];
                break;
            case "tan":
                angle = SAFE_TAN_ANGLES[random.nextInt(SAFE_TAN_ANGLES.length)];
                break;
            default:
                angle = 0;
        }

        return func + "(" + angle + ")";
    }

    /**
     * With 3 or 4 terms, a parenthesized run of adjacent terms appears 60% of the time. It may
     * span every term, as in (sin(30) + 2 × 3) = ?.
     */
    private String buildHighSchoolContent(List<Object> terms, List<String> operators) {
        StringBuilder sb = new StringBuilder();

        // 有时候添加括号
        boolean useParentheses = random.nextDouble() < 0.6 && terms.size() > 2;
        if (useParentheses) {
            // length is the number of terms inside the parentheses, at least 2; with 3 terms,
            // length is 2 or 3.
            int length = random.nextInt(terms.size() - 1) + 2; // 至少包含2个项
            // Picks a start that leaves room for the group, e.g. 4 terms and length 3 gives start 0
            // or 1.
            int start = random.nextInt(terms.size() - length + 1);

            for (int i = 0; i < terms.size(); i++) {
                if (i == start) sb.append("(");

                sb.append(terms.get(i));

                // Closes after the last grouped term: start 1 with length 2 closes after term 2.
                if (i == start + length - 1) sb.append(")");

                if (i < operators.size()) {
                    sb.append(" ").append(operators.get(i)).append(" ");
                }
            }
        } else {
            for (int i = 0; i < terms.size(); i++) {
                sb.append(terms.get(i));

                if (i < operators.size()) {
                    sb.append(" ").append(operators.get(i)).append(" ");
                }
            }
        }

        sb.append(" = ?");
        return sb.toString();
    }

    // 计算三角函数值（使用精确值避免误差）
    private double calculateTrigFunction(String func, int angle) {
        switch (func) {
            case "sin":
                return calculateExactSin(angle);
            case "cos":
                return calculateExactCos(angle);
            case "tan":
                return calculateExactTan(angle);
            default:
                return 0;
        }
    }

    // 精确计算sin值
    private double calculateExactSin(int angle) {
        angle = angle % 360;
        if (angle < 0) angle += 360;

        switch (angle) {
            case 0: case 180: case 360: return 0.0;
            case 30: case 150: return 0.5;
            case 90: return 1.0;
            case 210: case 330: return -0.5;
            case 270: return -1.0;
            default: return 0.0;
        }
    }

    // 精确计算cos值
    private double calculateExactCos(int angle) {
        angle = angle % 360;
        if (angle < 0) angle += 360;

        switch (angle) {
            case 0: case 360: return 1.0;
            case 60: case 300: return 0.5;
            case 90: case 270: return 0.0;
            case 120: case 240: return -0.5;
            case 180: return -1.0;
            default: return 1.0;
        }
    }

    // 精确计算tan值
    private double calculateExactTan(int angle) {
        angle = angle % 360;
        if (angle < 0) angle += 360;

        switch (angle) {
            case 0: case 180: case 360: return 0.0;
            default: return 0.0;
        }
    }

    /**
     * Strips the display suffix and turns any runtime exception from the evaluator, such as
     * popping an empty stack, into NaN, which the caller's validity check rejects.
     */
    private double calculateHighSchoolExpression(String expr) {
        try {
            String cleanExpr = expr.replace(" = ?", "").trim();
            return evaluateHighSchool(cleanExpr);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Evaluates with a value stack and an operator stack: numbers and trig calls push values, and
     * each operator first applies stacked operators of equal or higher precedence. For sin(30) + 2
     * × cos(60), it pushes 0.5, then +, then 2. The × does not pop +, so × is pushed, then 0.5. At
     * the end, × gives 1.0 and + gives 1.5.
     */
    private double evaluateHighSchool(String expr) {
        Stack<Double> values = new Stack<>();
        Stack<Character> ops = new Stack<>();

        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);

            if (c == ' ') continue;

            if (Character.isDigit(c)) {
                double num = 0;
                while (i < expr.length() && Character.isDigit(expr.charAt(i))) {
                    num = num * 10 + (expr.charAt(i) - '0');
                    i++;
                }
                // The digit loop leaves i on the first non-digit; stepping back one lets the for
                // loop's increment land on it instead of skipping it.
                i--;
                values.push(num);
            } else if (c == 's' || c == 'c' || c == 't') {
                // 提取三角函数名和参数
                String func = parseTrigFunction(expr, i);
                i += func.length();

                // 寻找括号中的角度值
                while (i < expr.length() && expr.charAt(i) != '(') i++;
                i++; // 跳过 '('

                int angle = 0;
                while (i < expr.length() && Character.isDigit(expr.charAt(i))) {
                    angle = angle * 10 + (expr.charAt(i) - '0');
                    i++;
                }

                // 找到 ')'
                while (i < expr.length() && expr.charAt(i) != ')') i++;

                // i now rests on the closing ')', which the for loop's increment steps over, so a
                // call's own parentheses never reach the operator stack.
                values.push(calculateTrigFunction(func, angle));

            } else if (c == '(') {
                ops.push(c);
            } else if (c == ')') {
                while (!ops.isEmpty() && ops.peek() != '(') {
                    // Java evaluates arguments left to right, so the first pop is the right
                    // operand b and the second the left operand a, matching applyDoubleOp's (op,
                    // b, a) order. For 3 - 1 this gives 2.
                    values.push(applyDoubleOp(ops.pop(), values.pop(), values.pop()));
                }
                ops.pop();
            } else if (isOperator(c)) {
                while (!ops.isEmpty() && hasPrecedence(c, ops.peek())) {
                    values.push(applyDoubleOp(ops.pop(), values.pop(), values.pop()));
                }
                ops.push(c);
            }
        }

        while (!ops.isEmpty()) {
            values.push(applyDoubleOp(ops.pop(), values.pop(), values.pop()));
        }

        return values.pop();
    }

    private String parseTrigFunction(String expr, int startIdx) {
        if (expr.startsWith("sin", startIdx)) return "sin";
        if (expr.startsWith("cos", startIdx)) return "cos";
        if (expr.startsWith("tan", startIdx)) return "tan";
        return "";
    }

    private boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '×' || c == '÷';
    }

    /**
     * Decides whether the operator on top of the stack (op2) must be applied before op1 is pushed.
     * × and ÷ on top always go first, while + or - on top go first only when op1 is also + or -.
     * This makes equal precedence left-associative, so 5 - 2 + 1 gives 4.
     */
    private boolean hasPrecedence(char op1, char op2) {
        if (op2 == '(' || op2 == ')') return false;
        if ((op2 == '×' || op2 == '÷') && (op1 == '+' || op1 == '-')) return true;
        if ((op2 == '+' || op2 == '-') && (op1 == '+' || op1 == '-')) return true;
        if ((op2 == '×' || op2 == '÷') && (op1 == '×' || op1 == '÷')) return true;
        return false;
    }

    private double applyDoubleOp(char op, double b, double a) {
        switch (op) {
            case '+': return a + b;
            case '-': return a - b;
            case '×': return a * b;
            case '÷':
                if (b == 0) return Double.NaN;
                return a / b;
        }
        return Double.NaN;
    }

    // 支持小数的选项生成
    public OptionsResult generateOptions(double correctAnswer) {
        List<String> options = new ArrayList<>();
        Set<String> used = new HashSet<>();

        // 记录正确答案，避免错误选项与之重复
        String correctStr = formatDouble(correctAnswer);
        used.add(correctStr);

        // 生成错误选项
        while (options.size() < 3) {
            double offset = (random.nextInt(3) + 1) * 0.5; // 0.5, 1.0, 1.5
            if (random.nextBoolean()) offset = -offset;

            double wrongValue = correctAnswer + offset;
            String wrongStr = formatDouble(wrongValue);

            if (!used.contains(wrongStr)) {
                options.add(wrongStr);
                used.add(wrongStr);
            }
        }

        int correctPos = random.nextInt(4);
        options.add(correctPos, correctStr);

        return new OptionsResult(options, correctPos);
    }

    // 格式化小数
    private String formatDouble(double value) {
        // Values within 0.0001 of zero print as 0.0, so a negative zero does not show as -0.0.
        // Everything else is rounded to one decimal, so 0.25 becomes 0.3.
        if (Math.abs(value) < 0.0001) return "0.0";

        return String.format("%.1f", value);
    }

    /**
     * The answer is always 0, since sin(0) and sin(180) both map to 0.0.
     */
    private Question generateSimpleTrigQuestion() {
        // 最简单的三角函数题目
        int angle = random.nextBoolean() ? 0 : 180;
        String func = "sin";
        String content = func + "(" + angle + ") = ?";

        double answer = calculateTrigFunction(func, angle);
        OptionsResult options = generateOptions(answer);

        return new Question(content, options, options.getCorrectIndex(), difficulty);
    }
}
