/*
 * Builds middle-school questions of two to four operands joined by +, - and ×, where one operand
 * is shown either squared (such as 7²) or as the square root of a perfect square (such as √49).
 * Each builder draws numbers and operators, renders them to text with optional brackets, then gets
 * the answer by parsing that same text through a two-stack evaluator, so the answer is derived
 * from exactly what is shown. The answer goes to the inherited generateOptions, and the resulting
 * OptionsResult and its correct index form the Question.
 */
package service;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import model.Question;

public class MiddleSchoolQuestionGenerator extends AbstractQuestionGenerator {
    public MiddleSchoolQuestionGenerator() {
        // The same label is the key under which QuestionGeneratorFactory registers this generator.
        super("初中");
    }

    /**
     * Each call picks one of the two question kinds with equal chance.
     */
    @Override
    public Question generateQuestion() {
        // 随机生成平方或平方根题目
        return random.nextBoolean() ? generateSquareQuestion() : generateSquareRootQuestion();
    }

    /**
     * One operand is stored as root*root but rendered as root² (root 1 to 10), so the evaluator
     * squares the root back; root 7 stores 49 and renders as 7².
     */
    private Question generateSquareQuestion() {
        boolean validGenerated = false;
        String content = "";
        int correctAnswer = 0;
        int attempts = 0;
        final int MAX_ATTEMPTS = 50;

        while (!validGenerated && attempts < MAX_ATTEMPTS) {
            attempts++;
            int operandCount = random.nextInt(3) + 2; // 2-4个数字

            List<Integer> operands = new ArrayList<>();
            List<String> operators = new ArrayList<>();
            List<Boolean> isSquare = new ArrayList<>();

            // 生成操作数并标记是否为平方数
            for (int i = 0; i < operandCount; i++) {
                operands.add(getRandomOperand());
                isSquare.add(false); // 初始化为非平方数
            }

            // 随机选择一个操作数变为平方数
            int squareIndex = random.nextInt(operandCount);
            // Any position may hold the square, so it can fall inside or outside brackets chosen
            // later; storing the square rather than the root lets the renderer recover the root
            // with Math.sqrt.
            int root = random.nextInt(10) + 1;
            operands.set(squareIndex, root * root);
            isSquare.set(squareIndex, true);

            // 生成运算符（只含加减乘）
            for (int i = 0; i < operandCount - 1; i++) {
                // Nothing rejects a negative result, so answers here can fall below zero, unlike
                // the primary generator.
                operators.add(getRandomOperator(new String[]{"+", "-", "×"}));
            }

            // 生成表达式并计算结果
            content = buildMiddleSchoolContent(operands, operators, isSquare, true);
            // Because the answer comes from the rendered text, bracket placement changes it: 2 + 3
            // × 4 gives 14 while (2 + 3) × 4 gives 20.
            correctAnswer = calculateExpression(content);

            validGenerated = true;
        }

        // 失败则生成简单题目
        if (!validGenerated) {
            return generateSimpleQuestion();
        }

        // The correct index is read back from the same OptionsResult rather than assumed.
        OptionsResult optionsResult = generateOptions(correctAnswer);
        return new Question(content, optionsResult, optionsResult.getCorrectIndex(), difficulty);
    }

    /**
     * The first operand is a perfect square n = root² (root 1 to 10) shown as √n, and the
     * evaluator takes Math.sqrt back to the root, so √64 counts as 8.
     */
    private Question generateSquareRootQuestion() {
        boolean validGenerated = false;
        String content = "";
        int correctAnswer = 0;
        int attempts = 0;
        final int MAX_ATTEMPTS = 50;

        while (!validGenerated && attempts < MAX_ATTEMPTS) {
            attempts++;
            int operandCount = random.nextInt(3) + 2; // 2-4个数字

            List<Integer> operands = new ArrayList<>();
            List<String> operators = new ArrayList<>();
            List<Boolean> isSquare = new ArrayList<>();

            // 生成操作数，确保至少一个是平方数
            boolean hasSquare = false;
            for (int i = 0; i < operandCount; i++) {
                // hasSquare is false only on the first pass, so the square always sits at index 0
                // and the rest are plain operands.
                if (!hasSquare) {
                    // 强制生成第一个数为平方数
                    int root = random.nextInt(10) + 1;
                    operands.add(root * root);
                    isSquare.add(true);
                    hasSquare = true;
                } else {
                    operands.add(getRandomOperand());
                    isSquare.add(false);
                }
            }

            // 生成运算符（只含加减乘）
            for (int i = 0; i < operandCount - 1; i++) {
                operators.add(getRandomOperator(new String[]{"+", "-", "×"}));
            }

            // 生成表达式并计算结果
            content = buildMiddleSchoolContent(operands, operators, isSquare, false);
            correctAnswer = calculateExpression(content);

            validGenerated = true;
        }

        // 失败则生成简单题目
        if (!validGenerated) {
            return generateSimpleQuestion();
        }

        OptionsResult optionsResult = generateOptions(correctAnswer);
        return new Question(content, optionsResult, optionsResult.getCorrectIndex(), difficulty);
    }

    /**
     * isSquare marks the operand to decorate, and isSquareQuestion chooses between rendering its
     * root with ² and rendering √ before the stored value.
     */
    private String buildMiddleSchoolContent(List<Integer> operands, List<String> operators,
                                            List<Boolean> isSquare, boolean isSquareQuestion) {
        StringBuilder sb = new StringBuilder();

        // 决定是否添加括号
        boolean useBrackets = random.nextBoolean() && operands.size() > 2;

        // Brackets need at least three operands; even then the span may cover the whole
        // expression.
        if (useBrackets) {
            // 生成带括号的表达式
            int bracketLength = random.nextInt(operands.size() - 1) + 2; // 至少2个数
            int bracketStart = random.nextInt(operands.size() - bracketLength + 1);
            int bracketEnd = bracketStart + bracketLength - 1;

            for (int i = 0; i < operands.size(); i++) {
                if (i == bracketStart) sb.append("(");

                // 处理平方/平方根
                if (isSquare.get(i)) {
                    if (isSquareQuestion) {
                        // The stored value is a perfect square, so the int cast of Math.sqrt is
                        // the exact root, e.g. 81 renders as 9².
                        sb.append((int) Math.sqrt(operands.get(i))).append("²");
                    } else {
                        sb.append("√").append(operands.get(i));
                    }
                } else {
                    sb.append(operands.get(i));
                }

                if (i == bracketEnd) sb.append(")");

                // There is one fewer operator than operands, so nothing follows the last operand;
                // a closing bracket is written before the operator after it.
                if (i < operators.size()) {
                    sb.append(" ").append(operators.get(i)).append(" ");
                }
            }
        } else {
            // 生成无括号的表达式
            for (int i = 0; i < operands.size(); i++) {
                if (isSquare.get(i)) {
                    if (isSquareQuestion) {
                        sb.append((int) Math.sqrt(operands.get(i))).append("²");
                    } else {
                        sb.append("√").append(operands.get(i));
                    }
                } else {
                    sb.append(operands.get(i));
                }

                if (i < operators.size()) {
                    sb.append(" ").append(operators.get(i)).append(" ");
                }
            }
        }

        // calculateExpression strips exactly this suffix before evaluating, so the two must match.
        sb.append(" = ?");
        return sb.toString();
    }

    // 中学题目只含加减乘及平方/平方根，计算失败时返回 Integer.MIN_VALUE
    private int calculateExpression(String content) {
        // Any exception, such as EmptyStackException from a malformed expression, is caught here
        // instead of propagating.
        try {
            String expr = content.replace(" = ?", "").trim();
            return evaluateMiddleSchool(expr);
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    // 计算逻辑，处理加减乘、平方和平方根
    private int evaluateMiddleSchool(String expr) {
        // values holds operands and ops holds pending operators and open brackets; an arriving
        // operator first applies stacked ones of equal or higher precedence, giving left-to-right
        // order with × before + and -.
        Stack<Integer> values = new Stack<>();
        Stack<Character> ops = new Stack<>();

        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);

            if (c == ' ') continue;

            // Reads the whole digit run, then steps i back one because the for loop advances it
            // again; 100 parses as one number.
            if (Character.isDigit(c)) {
                int num = 0;
                while (i < expr.length() && Character.isDigit(expr.charAt(i))) {
                    num = num * 10 + (expr.charAt(i) - '0');
                    i++;
                }
                i--;
                values.push(num);
            } else if (c == '²') {
                if (!values.isEmpty()) {
                    int num = values.pop();
                    values.push(num * num);
                }
            } else if (c == '√') {
                i++;
                int num = 0;
                while (i < expr.length() && Character.isDigit(expr.charAt(i))) {
                    num = num * 10 + (expr.charAt(i) - '0');
                    i++;
                }
                i--;
                values.push((int) Math.sqrt(num));
            } else if (c == '(') {
                ops.push(c);
            } else if (c == ')') {
                while (!ops.isEmpty() && ops.peek() != '(') {
                    // The first pop is the right operand b and the second the left operand a,
                    // since Java evaluates arguments left to right; 9 - 4 gives 5, not -5.
                    values.push(applyOp(ops.pop(), values.pop(), values.pop()));
                }
                ops.pop();
            } else if (isOperator(c)) {
                // For 2 - 3 + 4 the stacked - is applied before + is pushed, giving 3 rather than
                // -5.
                while (!ops.isEmpty() && hasPrecedence(c, ops.peek())) {
                    values.push(applyOp(ops.pop(), values.pop(), values.pop()));
                }
                ops.push(c);
            }
        }

        // Remaining operators are applied from the top of the stack down; the last value left is
        // the answer.
        while (!ops.isEmpty()) {
            values.push(applyOp(ops.pop(), values.pop(), values.pop()));
        }
        return values.pop();
    }

    private boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '×';
    }

    /**
     * op1 is the arriving operator and op2 the stacked one; true means op2 is applied first: ×
     * over + or -, and equal levels for left associativity, while a bracket on the stack stops the
     * popping.
     */
    private boolean hasPrecedence(char op1, char op2) {
        if (op2 == '(' || op2 == ')') return false;
        if ((op2 == '×') && (op1 == '+' || op1 == '-')) return true;
        if ((op1 == '+' || op1 == '-') && (op2 == '+' || op2 == '-')) return true;
        if ((op1 == '×') && (op2 == '×')) return true;
        return false;
    }

    /**
     * Operands arrive in pop order, right operand first.
     */
    private int applyOp(char op, int b, int a) {
        switch (op) {
            case '+': return a + b;
            case '-': return a - b;
            case '×': return a * b;
            default: return 0;
        }
    }

    /**
     * Builds a² - b² with a and b from 1 to 10, computing the answer directly; 3² - 5² gives -16.
     */
    private Question generateSimpleQuestion() {
        int a = random.nextInt(10) + 1;
        int b = random.nextInt(10) + 1;
        String content = a + "² - " + b + "² = ?";
        int correctAnswer = (a * a) - (b * b);
        OptionsResult optionsResult = generateOptions(correctAnswer);
        return new Question(content, optionsResult, optionsResult.getCorrectIndex(), difficulty);
    }
}
