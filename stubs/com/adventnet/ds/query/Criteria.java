// Stand-in for the maker's data-access library (com.adventnet.ds.query): a condition on one column, as SQL with parameters and as a test of a row's value.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Criteria {

    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int LIKE = 2;
    public static final int NOT_LIKE = 3;
    public static final int GREATER_EQUAL = 4;
    public static final int GREATER_THAN = 5;
    public static final int LESS_EQUAL = 6;
    public static final int LESS_THAN = 7;
    public static final int IN = 8;
    public static final int NOT_IN = 9;

    private final Column column;
    private final Object value;
    private final int comparator;

    public Criteria(Column column, Object value, int comparator) {
        if (comparator < EQUAL || comparator > NOT_IN) {
            throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Column getColumn() {
        return column;
    }

    /** The condition as SQL with '?' for the values, which are added to params in order. */
    public String toSQL(List<Object> params) {
        String col = column.getColumnName();
        if (comparator == IN || comparator == NOT_IN) {
            List<Object> values = values();
            if (values.isEmpty()) {
                return comparator == IN ? "1=0" : "1=1";
            }
            params.addAll(values);
            return col + (comparator == IN ? " IN (" : " NOT IN (") + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
        }
        if (value == null && (comparator == EQUAL || comparator == NOT_EQUAL)) {
            return col + (comparator == EQUAL ? " IS NULL" : " IS NOT NULL");
        }
        params.add(value);
        String[] ops = {" = ?", " <> ?", " LIKE ?", " NOT LIKE ?", " >= ?", " > ?", " <= ?", " < ?"};
        return col + ops[comparator];
    }

    /** Whether a row's value of the column meets the condition (LIKE takes '%' and '_' as wildcards). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean matches(Object rowValue) {
        switch (comparator) {
            case IN:
            case NOT_IN:
                boolean found = false;
                for (Object v : values()) {
                    found |= same(rowValue, v);
                }
                return found == (comparator == IN);
            case EQUAL:
                return same(rowValue, value);
            case NOT_EQUAL:
                return !same(rowValue, value);
            case LIKE:
            case NOT_LIKE:
                boolean like = rowValue != null && value != null
                        && rowValue.toString().matches(likeToRegex(value.toString()));
                return like == (comparator == LIKE);
            default:
                if (rowValue == null || value == null) {
                    return false;
                }
                int cmp = rowValue instanceof Number && value instanceof Number
                        ? Double.compare(((Number) rowValue).doubleValue(), ((Number) value).doubleValue())
                        : ((Comparable) rowValue.toString()).compareTo(value.toString());
                switch (comparator) {
                    case GREATER_EQUAL: return cmp >= 0;
                    case GREATER_THAN: return cmp > 0;
                    case LESS_EQUAL: return cmp <= 0;
                    default: return cmp < 0;
                }
        }
    }

    private List<Object> values() {
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return value == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value));
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b) || a.toString().equals(b.toString());
    }

    private static String likeToRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }
}
