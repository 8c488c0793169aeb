package com.adventnet.nms.extranet.utils.server;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Evaluates arithmetic expressions over named variables, e.g. "($50064*100)/($50063+$50064)" or
 * "(.1.3.6.1.2.1.2.2.1.10+.1.3.6.1.2.1.2.2.1.16)*8".
 * <p>
 * Operators are + - * / with the usual precedence, parentheses group, and a - at the start or
 * after another operator or "(" is a sign. Every other run of characters without spaces is an
 * operand: a number (digits with at most one inner dot, e.g. 100 or 0.5) is a constant, and
 * anything else (an OID, a $name) is a variable.
 * <p>
 * Use: {@link #convertToPostFix} turns the expression into postfix form and starts a fresh
 * variables hash whose keys are the variables found; the caller puts each variable's value
 * (a number as a String) into that hash, hands it back with {@link #setVariablesHash}, and calls
 * {@link #evaluateExpr} on the postfix form. The arithmetic is done in double, so a division by
 * zero gives an infinite or NaN result, and so does a value that is not a number.
 */
public class ExpressionParser {

    /** The sign operator in postfix form (a - used as a sign). */
    private static final String NEGATE = "~";

    /**
     * Starts empty, so evaluating before any conversion gives NaN for every variable.
     */
    private Hashtable variablesHash = new Hashtable();

    /**
     * Returns the postfix form of expr, its tokens separated by one space. The variables hash is
     * replaced by a new one holding each variable of expr as a key, with "" as value.
     *
     * @throws IllegalArgumentException if expr is not a well-formed expression
     */
    public String convertToPostFix(String expr) {
        // Built apart and stored only at the end, so a failed parse leaves the previous variables
        // hash in place.
        Hashtable vars = new Hashtable();
        List<String> out = new ArrayList<String>();
        List<String> ops = new ArrayList<String>();
        // True where an operand or "(" must come next. A - seen here is a sign, and any other
        // operator is an error.
        boolean expectOperand = true;
        int i = 0;
        int n = expr.length();
        while (i < n) {
            char c = expr.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(') {
                if (!expectOperand) {
                    throw new IllegalArgumentException("Operator missing before '(' in expression: " + expr);
                }
                ops.add("(");
                i++;
            } else if (c == ')') {
                if (expectOperand) {
                    throw new IllegalArgumentException("Operand missing before ')' in expression: " + expr);
                }
                // Move operators to the output until the matching "(". Parentheses never reach the
                // postfix form.
                while (!ops.isEmpty() && !"(".equals(top(ops))) {
                    out.add(pop(ops));
                }
                if (ops.isEmpty()) {
                    throw new IllegalArgumentException("Unbalanced ')' in expression: " + expr);
                }
                pop(ops);
                i++;
            } else if (isOperator(c)) {
                String op = String.valueOf(c);
                // A sign leaves expectOperand true, so its operand still follows, and "--x" stacks
                // two signs.
                if (expectOperand) {
                    if (c != '-') {
                        throw new IllegalArgumentException("Operand missing before '" + c + "' in expression: " + expr);
                    }
                    // A sign binds tighter than any binary operator and is right-associative.
                    ops.add(NEGATE);
                } else {
                    // Using >= makes binary operators left-associative: "8-3-2" becomes "8 3 - 2
                    // -", which is 3. A pending sign (precedence 3) is popped here too: "-a*b"
                    // becomes "a ~ b *".
                    while (!ops.isEmpty() && !"(".equals(top(ops)) && precedence(top(ops)) >= precedence(op)) {
                        out.add(pop(ops));
                    }
                    ops.add(op);
                    expectOperand = true;
                }
                i++;
            } else {
                int start = i;
                // An operand runs up to a space, operator or parenthesis. Dots do not stop it, so
                // ".1.3.6.1.2.1.2.2.1.10" is one operand, while "1e-5" splits at the -.
                while (i < n && !Character.isWhitespace(expr.charAt(i)) && !isOperator(expr.charAt(i))
                        && expr.charAt(i) != '(' && expr.charAt(i) != ')') {
                    i++;
                }
                // Two operands in a row, e.g. "a b" or "2(", are rejected.
                if (!expectOperand) {
                    throw new IllegalArgumentException("Operator missing before '" + expr.substring(start, i) + "' in expression: " + expr);
                }
                String operand = expr.substring(start, i);
                // Only variables become keys. ".5" and "5." are not constants, so they count as
                // variables.
                if (!isConstant(operand)) {
                    vars.put(operand, "");
                }
                out.add(operand);
                expectOperand = false;
            }
        }
        // Catches an empty expression and one ending in an operator, e.g. "a+".
        if (expectOperand) {
            throw new IllegalArgumentException("Expression ends without an operand: " + expr);
        }
        // A "(" left on the stack was never closed.
        while (!ops.isEmpty()) {
            String op = pop(ops);
            if ("(".equals(op)) {
                throw new IllegalArgumentException("Unbalanced '(' in expression: " + expr);
            }
            out.add(op);
        }
        variablesHash = vars;
        // "($50064*100)/($50063+$50064)" gives "$50064 100 * $50063 $50064 + /". Operands hold no
        // spaces, so evaluateExpr can split on whitespace.
        return String.join(" ", out);
    }

    /** The variables of the last converted expression, with the values set so far. */
    public Hashtable getVariablesHash() {
        return variablesHash;
    }

    /** Sets the variables (name to numeric String value) that {@link #evaluateExpr} uses. */
    public void setVariablesHash(Hashtable variablesHash) {
        this.variablesHash = variablesHash;
    }

    /**
     * Evaluates a postfix expression made by {@link #convertToPostFix}, reading each variable's
     * value from the variables hash. A variable without a numeric value counts as NaN.
     *
     * @throws IllegalArgumentException if postfix is not a well-formed postfix expression
     */
    public Double evaluateExpr(String postfix) {
        List<Double> stack = new ArrayList<Double>();
        // An empty postfix form yields one empty token. It is skipped, and the size check below
        // then throws.
        for (String token : postfix.trim().split("\\s+")) {
            if (token.isEmpty()) {
                continue;
            }
            if (NEGATE.equals(token)) {
                requireOperands(stack, 1, postfix);
                stack.add(-stack.remove(stack.size() - 1));
            } else if (token.length() == 1 && isOperator(token.charAt(0))) {
                requireOperands(stack, 2, postfix);
                // The right operand was pushed last, so it is popped first. This order matters for
                // - and /.
                double right = stack.remove(stack.size() - 1);
                double left = stack.remove(stack.size() - 1);
                stack.add(apply(token.charAt(0), left, right));
            } else if (isConstant(token)) {
                stack.add(Double.valueOf(token));
            } else {
                stack.add(valueOf(token));
            }
        }
        // No value, or values left over, means the postfix form was not built by convertToPostFix.
        if (stack.size() != 1) {
            throw new IllegalArgumentException("Malformed postfix expression: " + postfix);
        }
        return stack.get(0);
    }

    private double valueOf(String variable) {
        // A null hash (setVariablesHash(null)) is allowed and makes every variable NaN.
        Object value = variablesHash == null ? null : variablesHash.get(variable);
        if (value == null) {
            return Double.NaN;
        }
        try {
            // Trimmed, so " 12 " reads as 12. parseDouble also accepts forms such as "1e3", "NaN"
            // and "Infinity".
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double apply(char op, double left, double right) {
        switch (op) {
            case '+':
                return left + right;
            case '-':
                return left - right;
            case '*':
                return left * right;
            // Only '/' reaches here. Dividing by zero gives Infinity or NaN, never an exception.
            default:
                return left / right;
        }
    }

    private static void requireOperands(List<Double> stack, int count, String postfix) {
        if (stack.size() < count) {
            throw new IllegalArgumentException("Malformed postfix expression: " + postfix);
        }
    }

    /** True for digits with at most one dot between digits (100, 0.5); OIDs have more dots. */
    private static boolean isConstant(String token) {
        // Needs digits on both sides of a dot. A minus never reaches here, since it is split off
        // as an operator.
        return token.matches("\\d+(\\.\\d+)?");
    }

    /** True for the binary operators + - * /. */
    protected static boolean isOperator(char c) {
        return c == '+' || c == '-' || c == '*' || c == '/';
    }

    private static int precedence(String op) {
        if (NEGATE.equals(op)) {
            return 3;
        }
        // + and - get 1; "(" is never passed in, since callers stop at it first.
        return ("*".equals(op) || "/".equals(op)) ? 2 : 1;
    }

    private static String top(List<String> ops) {
        return ops.get(ops.size() - 1);
    }

    private static String pop(List<String> ops) {
        return ops.remove(ops.size() - 1);
    }
}
