/*
 * Turns a text filter typed by a user into a Lucene query string by way of a Constraint tree.
 * convertQuery calls tokenizeStrict, which splits the input with TOKEN_PATTERN and rejects any
 * text between or after matches. It then calls parseTokens, which builds the tree with an operator
 * stack and calls parseCondition for each leaf token. Every token passes through
 * normalizeTokenOperatorCase first, so parseCondition can rely on upper-case operators with one
 * space on each side. The finished root is also stored in the thread's ApplogSearchContext, and
 * parseCondition reads that context's columnList when it resolves field names.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.search.Constraint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses user queries into Lucene query strings.
 * Builds a {@link Constraint} tree and returns its Lucene query string.
 *
 * <p><b>Supported operators:</b>
 * <ul>
 *   <li>Comparison: {@code CONTAINS, STARTSWITH, LIKE}</li>
 *   <li>Equality/range: {@code =, :, >, <, >=, <=, !=, EQUALS, NOTEQUALS,
 *       NOTCONTAINS} — {@code :/=/EQUALS} all map to the same equality criterion.</li>
 *   <li>Empty / not-empty: {@code IsEmpty(field), IsNotEmpty(field)}</li>
 *   <li>Set membership: {@code IN (...), NOT IN (...)}</li>
 *   <li>Grouping: {@code (...)}, with {@code AND} binding tighter than {@code OR}</li>
 * </ul>
 *
 * Example:
 * <pre>
 *   fileName CONTAINS error AND time > 150
 *   ( EVENTID = 2 OR EVENTID = 3 ) AND time >= 150
 *   system IN ( wildfly-health-cleanup , mdac-opsmate-cleanup )
 *   IsNotEmpty(class)
 * </pre>
 */
public final class ApplogQueryParser {

    /**
     * One shared instance is enough because the parser's only fields are static final patterns;
     * per-request data goes through ApplogSearchContext instead.
     */
    private static final ApplogQueryParser INSTANCE = new ApplogQueryParser();

    private ApplogQueryParser() {}

    public static ApplogQueryParser getInstance() {
        return INSTANCE;
    }

    /** Token pattern (top-level splitter). Does NOT split inside IN (...). */
    private static final Pattern TOKEN_PATTERN = Pattern.compile(
            "\\(|\\)|" +
            "\\bAND\\b|\\bOR\\b|" +
            "Is(?:Not)?Empty\\([\\w.]+\\)|" +
            "[\\w.]+\\s+(?:NOT\\s+IN|NOTIN|IN)\\s*\\([^)]*\\)|" +
            "[\\w.]+\\s*(?:>=|<=|>|<|=|!=|:|CONTAINS|NOTCONTAINS|STARTSWITH|LIKE|EQUALS|NOTEQUALS)\\s*\"[^\"]*\"|" +
            "[\\w.]+\\s*(?:>=|<=|>|<|=|!=|:|CONTAINS|NOTCONTAINS|STARTSWITH|LIKE|EQUALS|NOTEQUALS)\\s*[^\\s()\"]+",
            Pattern.CASE_INSENSITIVE
    );

    /** Normalises IN / NOT IN tokens to an uppercase, single-space operator form. */
    private static final Pattern IN_TOKEN_NORMALIZER = Pattern.compile(
            "(?i)^([\\w.]+)\\s+(NOT\\s+IN|NOTIN|IN)\\s*(\\([^)]*\\))$");

    /**
     * Normalises comparator tokens so canonical operator spelling (uppercase
     * for word-form operators) flows through tokenize + parseCondition.
     * Field name is preserved as typed.
     */
    private static final Pattern OPERATOR_TOKEN_NORMALIZER = Pattern.compile(
            "(?i)^([\\w.]+)\\s*(>=|<=|!=|>|<|=|:|NOTCONTAINS|CONTAINS|STARTSWITH|NOTEQUALS|EQUALS|LIKE)\\s*(.*)$");

    /**
     * Null or blank input returns the match-all query at once and leaves the context's constraint
     * array as it was. Otherwise malformed input surfaces as an IllegalArgumentException from
     * tokenizing or parsing.
     */
    public String convertQuery(String input, String logType) throws IOException {
        if (input == null || input.trim().isEmpty()) {
            AMLog.logApplogAgent("ApplogQueryParser:: convertQuery: blank input for logType=" + logType);
            return ApplogSearchConstants.LUCENE_MATCH_ALL;
        }

        // The strict tokenizer is used so that leftover text fails here instead of being dropped;
        // for example, an unquoted value with a space, as in msg CONTAINS two words, is rejected
        // near "words".
        List<String> tokens = tokenizeStrict(input);
        AMLog.logApplogAgent("ApplogQueryParser:: convertQuery: " + tokens.size()
                + " token(s) for input: " + input);

        if (tokens.isEmpty()) {
            throw new IllegalArgumentException("Invalid query: no valid search conditions found");
        }

        // parseTokens consumes this list, removing tokens from the front as it goes.
        Constraint root = parseTokens(tokens, logType);
        if (root == null) {
            throw new IllegalArgumentException("Invalid query: no valid search constraints found");
        }

        // The tree is published to the request's thread-local context as a one-element array,
        // which makes the Constraint objects available to later code on the same thread.
        ApplogSearchContext.ctx().luceneConstraintArr = new Constraint[]{root};
        String luceneQuery = root.getKeyValQueryStr();
        AMLog.logApplogAgent("ApplogQueryParser:: convertQuery: lucene=" + luceneQuery);
        return luceneQuery;
    }

    public List<String> tokenize(String input) {
        List<String> tokens = new ArrayList<>();
        // This uses the same split as tokenizeStrict, but text that no alternative matches is
        // skipped without error. In msg CONTAINS two words the token is "msg CONTAINS two" and
        // "words" is lost, because an unquoted value stops at whitespace.
        Matcher m = TOKEN_PATTERN.matcher(input);
        while (m.find()) {
            tokens.add(normalizeTokenOperatorCase(m.group().trim()));
        }
        return tokens;
    }

    /**
     * Rewrites one token into canonical form: AND and OR are upper-cased, IN tokens become "field
     * IN (list)", and comparison tokens become "field OP value" with one space each side of the
     * operator. Parentheses, IsEmpty(...) and anything else are returned unchanged.
     */
    private String normalizeTokenOperatorCase(String token) {
        if (token == null) {
            return null;
        }
        if ("AND".equalsIgnoreCase(token) || "OR".equalsIgnoreCase(token)) {
            return token.toUpperCase(Locale.ENGLISH);
        }

        // IN is tried before the comparator pattern. "x not   in (a,b)" becomes "x NOT IN (a,b)",
        // with the inner whitespace collapsed and the list kept verbatim.
        Matcher inM = IN_TOKEN_NORMALIZER.matcher(token);
        if (inM.matches()) {
            String op = inM.group(2).replaceAll("\\s+", " ").toUpperCase(Locale.ENGLISH);
            return inM.group(1) + " " + op + " " + inM.group(3);
        }

        // The alternation lists >= and <= before > and <, so time>=150 yields operator >= and
        // value 150 rather than > and "=150". The value group takes everything after the operator,
        // quotes included.
        Matcher opM = OPERATOR_TOKEN_NORMALIZER.matcher(token);
        if (opM.matches()) {
            return opM.group(1) + " "
                    + opM.group(2).toUpperCase(Locale.ENGLISH) + " "
                    + opM.group(3);
        }
        return token;
    }

    /** Tokenizes and rejects any content that doesn't match the supported DSL (catches typos like {@code filename !=} early). */
    private List<String> tokenizeStrict(String input) {
        List<String> tokens = new ArrayList<>();
        // Each gap between consecutive matches, and the tail after the last one, must be
        // whitespace only. For "filename !=" no alternative matches, because every comparator form
        // needs a value, so the whole text is reported as the trailing remainder.
        Matcher m = TOKEN_PATTERN.matcher(input);
        int lastEnd = 0;
        // An IN list is matched as a single token by its own alternative. find() reaches it at the
        // field name before it reaches the "(", so the parenthesis inside the list is never
        // treated as grouping.
        while (m.find()) {
            String skipped = input.substring(lastEnd, m.start()).trim();
            if (!skipped.isEmpty()) {
                throw new IllegalArgumentException("Invalid query near: " + skipped);
            }
            tokens.add(normalizeTokenOperatorCase(m.group().trim()));
            lastEnd = m.end();
        }
        String trailing = input.substring(lastEnd).trim();
        if (!trailing.isEmpty()) {
            throw new IllegalArgumentException("Invalid query near: " + trailing);
        }
        return tokens;
    }

    /**
     * Shunting-yard parse. Any shape violation (dangling operator, missing
     * operator, missing operand) raises an {@link IllegalArgumentException}.
     * Each {@code (} is parsed by a recursive call that returns at the
     * matching {@code )}.
     */
    public Constraint parseTokens(List<String> tokens, String logType) throws IOException {
        // valueStack holds finished Constraint subtrees and opStack holds pending AND/OR
        // operators. Both are local, so each nested group has its own pair while all levels share
        // the one token list.
        Stack<Constraint> valueStack = new Stack<>();
        Stack<String> opStack = new Stack<>();
        int i = 0;
        // Tracks whether the parser was in "expect a value or '('" state on
        // the immediately preceding token. Used to reject `A AND`, `( AND A)`,
        // and `AND B` at group open.
        boolean expectingValue = true;
        // Tokens are removed from the front of the shared list, so when the recursive call for a
        // group returns, the caller resumes right after the matching ")".
        while (!tokens.isEmpty()) {
            String token = tokens.remove(0);
            if (token == null || token.trim().isEmpty()) {
                AMLog.logApplogAgent("ApplogQueryParser:: parseTokens: skipping blank token at i=" + i);
                continue;
            }
            AMLog.logApplogAgent("ApplogQueryParser:: Token[" + i + "]: " + token);

            if ("(".equals(token)) {
                if (!expectingValue) {
                    throw new IllegalArgumentException("Invalid query: missing boolean operator before '('");
                }
                // The nested call consumes everything up to and including the matching ")" and
                // returns the group as one operand.
                Constraint inner = parseTokens(tokens, logType);
                if (inner != null) {
                    valueStack.push(inner);
                    expectingValue = false;
                } else {
                    AMLog.logApplogAgent("ApplogQueryParser:: parseTokens: sub-expression produced null at i=" + i);
                }
            } else if (")".equals(token)) {
                // "( A AND )" throws here. "( )" passes this test with an empty stack, but then
                // fails the empty-stack check after the loop.
                if (expectingValue && !valueStack.isEmpty()) {
                    throw new IllegalArgumentException("Invalid query: dangling boolean operator before ')'");
                }
                break;
            } else if ("AND".equalsIgnoreCase(token) || "OR".equalsIgnoreCase(token)) {
                if (expectingValue) {
                    throw new IllegalArgumentException(
                            "Invalid query: boolean operator " + token + " has no left operand");
                }
                String currentOp = token.toUpperCase(Locale.ENGLISH);
                // Operators are popped while the stacked one binds at least as tightly, so AND is
                // applied before OR and equal operators group left to right. For "a AND b OR c", a
                // AND b is reduced when OR arrives; for "a OR b AND c", OR stays stacked and the
                // result is a OR (b AND c).
                while (!opStack.isEmpty() && precedence(opStack.peek()) >= precedence(currentOp)) {
                    applyTopOperator(valueStack, opStack);
                }
                opStack.push(currentOp);
                expectingValue = true;
            } else {
                // Two conditions in a row, such as a = 1 b = 2, are rejected here.
                if (!expectingValue) {
                    throw new IllegalArgumentException(
                            "Invalid query: missing boolean operator between conditions");
                }
                // i counts leaf conditions at this nesting level only, restarting at 0 in each
                // group, and appears only in log text.
                Constraint single = parseCondition(token, i);
                valueStack.push(single);
                i++;
                expectingValue = false;
            }
        }

        if (valueStack.isEmpty()) {
            throw new IllegalArgumentException("Invalid query: no valid constraints produced");
        }
        if (expectingValue) {
            // A trailing boolean operator has no right operand.
            throw new IllegalArgumentException(
                    "Invalid query: dangling boolean operator " + (opStack.isEmpty() ? "" : opStack.peek()));
        }

        if (!opStack.isEmpty()) {
            // opStack is in strictly rising precedence from bottom to top, so it holds at most an
            // OR under an AND here; popping from the top applies the AND first.
            while (!opStack.isEmpty()) {
                applyTopOperator(valueStack, opStack);
            }
        }

        if (valueStack.size() != 1) {
            // Defensive: the contract is "exactly one result".
            throw new IllegalArgumentException("Invalid query: missing boolean operator between conditions");
        }

        return valueStack.pop();
    }

    private int precedence(String op) {
        // AND ranks 2 and every other string ranks 1; callers pass only the upper-cased AND or OR.
        return "AND".equals(op) ? 2 : 1;
    }

    private void applyTopOperator(Stack<Constraint> valueStack, Stack<String> opStack) {
        // Right is popped first so that left keeps its place as the first child; a AND b becomes
        // Constraint([a, b], 1).
        if (valueStack.size() < 2) {
            throw new IllegalArgumentException(
                    "Invalid query: missing operand for boolean operator " + opStack.peek());
        }
        Constraint right = valueStack.pop();
        Constraint left = valueStack.pop();
        String op = opStack.pop();
        // 1 = AND, 0 = OR
        Constraint combined = new Constraint(new Constraint[]{left, right},
                "AND".equals(op) ? 1 : 0);
        valueStack.push(combined);
    }

    /**
     * Maps one normalized condition token to a leaf Constraint that carries the field, the value,
     * a numeric condition code and the context's column list. It expects the spacing produced by
     * normalizeTokenOperatorCase, because the word-operator splits below need whitespace around
     * the operator. Unrecognised operators throw.
     */
    public Constraint parseCondition(String token, int i) throws IOException {
        String field = "";
        String value = "";
        int condi = 0;

        // A null column list is replaced by an empty one, so resolveFieldName and Constraint get a
        // non-null list.
        List<String> storedColumns = ApplogSearchContext.ctx().columnList;
        if (storedColumns == null) {
            storedColumns = Collections.emptyList();
        }

        String upperToken = token.toUpperCase(Locale.ENGLISH);
        Matcher opM = OPERATOR_TOKEN_NORMALIZER.matcher(token.trim());
        // The operator is read again from the token. It is empty for IsEmpty and IN tokens, which
        // have no comparator, and those tokens are caught by the checks that run before it is
        // used.
        String operator = opM.matches() ? opM.group(2).toUpperCase(Locale.ENGLISH) : "";
        // The prefix test is case-insensitive through upperToken, but the field is cut from the
        // original token, so its case is kept. IsNotEmpty(class) gives field class and code 14;
        // IsEmpty gives code 13. Both use an empty value.
        if (upperToken.startsWith("ISNOTEMPTY(") && token.endsWith(")")) {
            field = token.substring("ISNOTEMPTY(".length(), token.length() - 1).trim();
            field = ApplogQueryHelper.resolveFieldName(field, storedColumns);
            AMLog.logApplogAgent("ApplogQueryParser:: IsNotEmpty field=" + field);
            return new Constraint(field.trim(), "", 14, storedColumns);
        }
        if (upperToken.startsWith("ISEMPTY(") && token.endsWith(")")) {
            field = token.substring("ISEMPTY(".length(), token.length() - 1).trim();
            field = ApplogQueryHelper.resolveFieldName(field, storedColumns);
            AMLog.logApplogAgent("ApplogQueryParser:: IsEmpty field=" + field);
            return new Constraint(field.trim(), "", 13, storedColumns);
        }

        // Order matters: NOT IN before IN, both before word-form operators
        // (so `field IN ( a , b )` isn't mis-parsed by the `:` fallback).
        if (token.matches("(?i)[\\w.]+\\s+(?:NOT\\s+IN|NOTIN)\\s*\\([^)]*\\)")) {
            // Group 2 is the raw text inside the parentheses, and parseInListValues turns it into
            // the value; a null or blank result throws. NOT IN gets code 16 and IN gets code 15.
            Matcher inM = Pattern.compile("(?i)([\\w.]+)\\s+(?:NOT\\s+IN|NOTIN)\\s*\\(([^)]*)\\)")
                    .matcher(token.trim());
            if (inM.matches()) {
                field = ApplogQueryHelper.resolveFieldName(inM.group(1).trim(), storedColumns);
                value = ApplogQueryHelper.parseInListValues(inM.group(2));
            }
            if (value == null || value.trim().isEmpty()) {
                throw new IllegalArgumentException("Invalid NOT IN clause: value list is empty");
            }
            condi = 16;
        } else if (token.matches("(?i)[\\w.]+\\s+IN\\s*\\([^)]*\\)")) {
            Matcher inM = Pattern.compile("(?i)([\\w.]+)\\s+IN\\s*\\(([^)]*)\\)")
                    .matcher(token.trim());
            if (inM.matches()) {
                field = ApplogQueryHelper.resolveFieldName(inM.group(1).trim(), storedColumns);
                value = ApplogQueryHelper.parseInListValues(inM.group(2));
            }
            if (value == null || value.trim().isEmpty()) {
                throw new IllegalArgumentException("Invalid IN clause: value list is empty");
            }
            condi = 15;
        } else if ("CONTAINS".equals(operator)) {
            // Split limit 2 breaks at the first CONTAINS only, so a quoted value that holds the
            // word stays whole. msg CONTAINS "a CONTAINS b" gives the unescaped value a CONTAINS b
            // once the quotes are removed.
            String[] parts = token.split("(?i)\\s+CONTAINS\\s+", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            // LIKE further down shares this code, 4.
            condi = 4;
        } else if ("STARTSWITH".equals(operator)) {
            String[] parts = token.split("(?i)\\s+STARTSWITH\\s+", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            // NOTCONTAINS is checked after CONTAINS; the operator is compared whole, so the two
            // stay apart.
            condi = 3;
        } else if ("NOTCONTAINS".equals(operator)) {
            String[] parts = token.split("(?i)\\s+NOTCONTAINS\\s+", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 7;
        } else if ("LIKE".equals(operator)) {
            String[] parts = token.split("(?i)\\s+LIKE\\s+", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            // The % to * swap runs after escapeLuceneValue, so the * it adds is never passed
            // through that escaping.
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""))
                    .replace("%", "*");
            condi = 4;
        } else if ("NOTEQUALS".equals(operator)) {
            // NOTEQUALS is checked before EQUALS; the operator is compared whole, so the two stay
            // apart.
            String[] parts = token.split("(?i)\\s*NOTEQUALS\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 2;
        } else if ("EQUALS".equals(operator)) {
            String[] parts = token.split("(?i)\\s*EQUALS\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 1;
        }
        else if (">=".equals(operator)) {
            // >= and <= map to codes 5 and 6, and > and < map to codes 17 and 18.
            String[] parts = token.split("\\s*>=\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 5;
        } else if ("<=".equals(operator)) {
            String[] parts = token.split("\\s*<=\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 6;
        } else if ("!=".equals(operator)) {
            String[] parts = token.split("\\s*!=\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 2;
        } else if (">".equals(operator)) {
            String[] parts = token.split("\\s*>\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 17;
        } else if ("<".equals(operator)) {
            String[] parts = token.split("\\s*<\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 18;
        } else if (":".equals(operator)) {
            // Split limit 2 keeps later colons in the value, so time : 12:30 gives field time and
            // value 12:30 before escaping.
            String[] parts = token.split("\\s*:\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 1;
        } else if ("=".equals(operator)) {
            String[] parts = token.split("\\s*=\\s*", 2);
            field = ApplogQueryHelper.resolveFieldName(parts[0].trim(), storedColumns);
            value = ApplogQueryHelper.escapeLuceneValue(parts[1].replaceAll("\"", ""));
            condi = 1;
        } else {
            // Reached when no known operator is found, for example when a bare parenthesis is
            // passed in directly.
            throw new IllegalArgumentException("Invalid condition token: " + token);
        }

        AMLog.logApplogAgent("ApplogQueryParser:: field=" + field
                + " value=" + value + " condi=" + condi + " i=" + i);

        // Every leaf receives the same stored column list taken from the context.
        Constraint result = new Constraint(field.trim(), value, condi, storedColumns);
        return result;
    }
}
