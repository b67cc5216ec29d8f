/*
 * Builds primary-school questions of two to five operands with +, -, × and at most one ÷, rendered
 * with optional brackets and evaluated by parsing the rendered text. Every intermediate result
 * must be a non-negative integer: applyOp returns -1 for a negative difference or inexact
 * division, evaluate returns that -1 at once, and generateQuestion draws again until the answer is
 * at least zero. After 100 failed attempts it falls back to a small addition or multiplication
 * question.
 */
package service;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import model.Question;

public class PrimaryQuestionGenerator extends AbstractQuestionGenerator {
    /**
     * The full set is drawn from only until a ÷ appears; later positions use +, - and ×.
     */
    private static final String[] OPERATORS = {"+", "-", "×", "÷"};

    public PrimaryQuestionGenerator() {
        super("小学");
    }

    @Override
    public Question generateQuestion() {
        // The operand count is fixed before the retry loop, so every attempt has the same length.
        int operandCount = random.nextInt(4) + 2; // 2-5个数字
        List<Integer> operands = new ArrayList<>();
        List<String> operators = new ArrayList<>();
        boolean validGenerated = false;
        String content = "";
        int correctAnswer = 0;
        int attempts = 0;
        final int MAX_ATTEMPTS = 100;

        while (!validGenerated && attempts < MAX_ATTEMPTS) {
            attempts++;
            // The lists are reused across attempts, so they must be cleared or a retry would
            // append to the previous draw.
            operands.clear();
            operators.clear();

            // 1. 生成操作数
            for (int i = 0; i < operandCount; i++) {
                operands.add(getRandomOperand());
            }


            // 2. 生成运算符（最多一个除法）
            boolean hasDivision = false;
            for (int i = 0; i < operandCount - 1; i++) {
                String op;
                if (hasDivision) {
                    op = getRandomOperator(new String[]{"+", "-", "×"});
                } else {
                    op = getRandomOperator(OPERATORS);
                    // The left operand of ÷ is rewritten as a multiple of the right one: 7 ÷ 3
                    // fails 7 % 3, so 7 becomes 3, 6 or 9; a zero divisor is first replaced by 2
                    // to 10.
                    if (op.equals("÷")) {
                        hasDivision = true;
                        int prevNum = operands.get(i);
                        int nextNum = operands.get(i + 1);
                        if (nextNum == 0 || prevNum % nextNum != 0) {
                            if (nextNum == 0) {
                                nextNum = random.nextInt(9) + 2;
                                operands.set(i + 1, nextNum);
                            }
                            prevNum = nextNum * (random.nextInt(3) + 1);
                            operands.set(i, prevNum);
                        }
                    }
                }
                operators.add(op);
            }

            // 3. 生成表达式（可能带括号）
            content = buildPrimaryContent(operands, operators);

            // 4. 计算结果（低年级不生成负数）
            correctAnswer = calculateExpression(content);
            // Only the adjacent pair was made divisible, so a draw such as (2 + 4) ÷ 4, where
            // brackets change the dividend, yields -1 and is drawn again.
            validGenerated = correctAnswer >= 0;
        }

        if (!validGenerated) {
            return generateSimpleQuestion();
        }

        OptionsResult optionsResult = generateOptions(correctAnswer);
        return new Question(content, optionsResult, optionsResult.getCorrectIndex(), difficulty);
    }

    /**
     * a runs 5 to 14 and b 1 to 5 with + or ×, so the answer is positive and needs no evaluation.
     */
    private Question generateSimpleQuestion() {
        int a = random.nextInt(10) + 5;
        int b = random.nextInt(5) + 1;
        String content;
        int correctAnswer;

        String[] ops = {"+", "×"};
        String op = ops[random.nextInt(ops.length)];

        if (op.equals("+")) {
            content = a + " + " + b + " = ?";
            correctAnswer = a + b;
        } else {
            content = a + " × " + b + " = ?";
            correctAnswer = a * b;
        }
        OptionsResult optionsResult = generateOptions(correctAnswer);
        return new Question(content, optionsResult, optionsResult.getCorrectIndex(), difficulty);
    }

    private String buildPrimaryContent(List<Integer> operands, List<String> operators) {
        StringBuilder sb = new StringBuilder();
        // Brackets appear with probability 0.6 and only with three or more operands; the span can
        // cover two operands up to all of them.
        boolean hasBrackets = random.nextDouble() < 0.6 && operands.size() > 2;

        if (hasBrackets) {
            int bracketLength = random.nextInt(operands.size() - 1) + 2;
            int bracketStart = random.nextInt(operands.size() - bracketLength + 1);
            int bracketEnd = bracketStart + bracketLength - 1;

            for (int i = 0; i < operands.size(); i++) {
                if (i == bracketStart) sb.append("(");
                sb.append(operands.get(i));
                if (i == bracketEnd) sb.append(")");
                if (i < operators.size()) {
                    sb.append(" ").append(operators.get(i)).append(" ");
                }
            }
        } else {
            for (int i = 0; i < operands.size(); i++) {
                sb.append(operands.get(i));
                if (i < operators.size()) {
                    sb.append(" ").append(operators.get(i)).append(" ");
                }
            }
        }

        sb.append(" = ?");
        return sb.toString();
    }

    private int calculateExpression(String content) {
        try {
            // Any exception, such as an empty stack, also becomes -1, which the caller treats like
            // a negative answer.
            String expr = content.replace(" = ?", "").trim();
            return evaluate(expr);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * One rejected step aborts the whole expression, so 3 - 5 + 4 returns -1 even though its final
     * value would be 2.
     */
    private int evaluate(String expr) {
        Stack<Integer> values = new Stack<>();
        Stack<Character> ops = new Stack<>();

        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);

            if (c == ' ') continue;

            // Reads the whole digit run and steps i back for the loop's own increment.
            if (Character.isDigit(c)) {
                int num = 0;
                while (i < expr.length() && Character.isDigit(expr.charAt(i))) {
                    num = num * 10 + (expr.charAt(i) - '0');
                    i++;
                }
                i--;
                values.push(num);
            } else if (c == '(') {
                ops.push(c);
            } else if (c == ')') {
                // Reduces back to the matching open bracket, then discards it.
                while (ops.peek() != '(') {
                    int result = applyOp(ops.pop(), values.pop(), values.pop());
                    if (result < 0) return -1;
                    values.push(result);
                }
                ops.pop();
            } else if (isOperator(c)) {
                // Pops while the stacked operator binds at least as tightly as c, so 8 ÷ 2 × 3
                // gives 12.
                while (!ops.isEmpty() && hasPrecedence(ops.peek(), c)) {
                    int result = applyOp(ops.pop(), values.pop(), values.pop());
                    if (result < 0) return -1;
                    values.push(result);
                }
                ops.push(c);
            }
        }

        while (!ops.isEmpty()) {
            int result = applyOp(ops.pop(), values.pop(), values.pop());
            if (result < 0) return -1;
            values.push(result);
        }

        return values.pop();
    }

    /**
     * op1 is the stacked operator and op2 the arriving one; an open bracket on the stack never
     * yields.
     */
    private boolean hasPrecedence(char op1, char op2) {
        if (op1 == '(' || op1 == ')') return false;
        if ((op1 == '×' || op1 == '÷') && (op2 == '+' || op2 == '-')) return true;
        if ((op1 == '+' || op1 == '-') && (op2 == '+' || op2 == '-')) return true;
        if ((op1 == '×' || op1 == '÷') && (op2 == '×' || op2 == '÷')) return true;
        return false;
    }

    private boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '×' || c == '÷';
    }

    /**
     * b is the right operand, popped first; -1 works as the rejection marker because accepted
     * results are never negative.
     */
    private int applyOp(char op, int b, int a) {
        switch (op) {
            case '+': return a + b;
            case '-':
                int diff = a - b;
                return diff >= 0 ? diff : -1;
            case '×': return a * b;
            case '÷':
                // 7 ÷ 2 yields -1 rather than truncating to 3.
                if (b == 0 || a % b != 0) return -1;
                return a / b;
            default: return -1;
        }
    }
}
