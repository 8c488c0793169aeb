package com.adventnet.nms.poll;

/**
 * Expression support for polled data whose OID is an expression over other OIDs, e.g.
 * "(.1.3.6.1.2.1.2.2.1.10+.1.3.6.1.2.1.2.2.1.16)*8". The OIDs are the variables; the pollers
 * fill the variables hash with the values fetched for them before evaluating. The parsing and
 * evaluation rules are those of {@link com.adventnet.nms.extranet.utils.server.ExpressionParser}.
 */
public class ExpressionParser extends com.adventnet.nms.extranet.utils.server.ExpressionParser {

    /** True if oid is an expression, that is, it holds an operator or a parenthesis. */
    public boolean getIsExpression(String oid) {
        // A null OID is no expression.
        if (oid == null) {
            return false;
        }
        // One operator or parenthesis anywhere is enough; the string is not checked for being well
        // formed.
        for (int i = 0; i < oid.length(); i++) {
            char c = oid.charAt(i);
            if (isOperator(c) || c == '(' || c == ')') {
                return true;
            }
        }
        return false;
    }

    /** Same as {@link #convertToPostFix}: returns the postfix form and resets the variables hash. */
    public String convert_toPostFix(String oid) {
        return convertToPostFix(oid);
    }
}
