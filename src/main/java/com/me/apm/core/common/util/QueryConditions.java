/*
 * Maps the short operator codes sent by clients to SQL comparison text. Each constant also holds a
 * message key or label and a function that shapes the bound value, such as adding LIKE wildcards.
 * QueryBuilder picks a constant through fromOper, then uses getSqlCondition for the clause and
 * getValueToken for each value.
 */
package com.me.apm.core.common.util;

public enum QueryConditions {
    EQUAL_TO("eq", "am.webclient.manager.newsla.equalto.text", "=", value -> value),
    NOT_EQUAL_TO("ne", "am.fault.conditions.string.notequalto", "!=", value -> value),
    LESS_THAN("lt", "am.webclient.manager.newsla.lessthan.text", "<", value -> value),
    LESS_THAN_OR_EQUAL_TO("le", "am.webclient.manager.newsla.lessthanequalto.text", "<=", value -> value),
    GREATER_THAN("gt", "am.webclient.manager.newsla.greaterthan.text", ">", value -> value),
    GREATER_THAN_OR_EQUAL_TO("ge", "am.webclient.manager.newsla.gtequalto.text", ">=", value -> value),
    /**
     * The wildcard placement decides the match: BEGINS_WITH turns "abc" into "abc%", ENDS_WITH
     * into "%abc", and CONTAINS into "%abc%".
     */
    BEGINS_WITH("bw", "begins with", "LIKE", value -> value + "%"),
    DOES_NOT_BEGIN_WITH("bn", "does not begin with", "NOT LIKE", value -> value + "%"),
    IN("in", "is in", "IN", value -> value),
    NOT_IN("ni", "is not in", "NOT IN", value -> value),
    ENDS_WITH("ew", "am.fault.conditions.string.endswith", "LIKE", value -> "%" + value),
    DOES_NOT_END_WITH("en", "does not end with", "NOT LIKE", value -> "%" + value),
    CONTAINS("cn", "Contains", "LIKE", value -> "%" + value + "%"),
    DOES_NOT_CONTAIN("nc", "am.fault.conditions.string.doesnotcontain", "NOT LIKE", value -> "%" + value + "%"),
    /**
     * The SQL text has no placeholder of its own, and QueryBuilder appends none and binds no
     * value after these two.
     */
    EMPTY("empty", "is empty", "IS NULL", value -> value),
    NOT_EMPTY("notempty", "is not empty", "IS NOT NULL", value -> value);

    private final String oper;
    private final String i18nKey;
    private final String sqlCondition;
    private final ValueTransformer valueTransformer;

    QueryConditions(String oper, String i18nKey, String sqlCondition, ValueTransformer valueTransformer) {
        this.oper = oper;
        this.i18nKey = i18nKey;
        this.sqlCondition = sqlCondition;
        this.valueTransformer = valueTransformer;
    }

    @FunctionalInterface
    private interface ValueTransformer {
        String transform(String value);
    }

    public String getOper() {
        return oper;
    }

    public String getSqlCondition() {
        return sqlCondition;
    }

    /**
     * Null values are rejected before the transformer runs, so the lambdas never see null.
     */
    public String getValueToken(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Value must not be null");
        }

        return valueTransformer.transform(value);
    }

    /**
     * Matches codes case-insensitively by scanning all constants, so "GT" and "gt" both give
     * GREATER_THAN; a null or unknown code matches none and throws.
     */
    public static QueryConditions fromOper(String oper) {
        for (QueryConditions op : values()) {
            if (op.getOper().equalsIgnoreCase(oper)) {
                return op;
            }
        }
        throw new IllegalArgumentException("Invalid operator: " + oper);
    }
}
