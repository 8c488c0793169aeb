/*
 * Defines eight string comparison operators, each with a numeric id and a type name, and tests a
 * field against a value with the chosen operator. The id map lets a stored numeric id be turned
 * back into its constant.
 */
package com.calvodex.appmanager.util;

import java.util.Hashtable;
import java.util.Map;

public enum StringOperand {
    EQUALS(1, "equals"),
    NOTEQUALS(2, "notEquals"),
    CONTAINS(3, "contains"),
    STARTSWITH(4, "startWith"),
    ENDSWITH(5, "endsWith"),
    NOTCONTAINS(6, "notContains"),
    NOTSTARTS(7, "notStarts"),
    NOTENDS(8, "notEnds");

    private final int id;
    private final String type;
    private static Map<Integer, StringOperand> idvsTypeMapper;

    static {
        // Filled in the static block, which runs after all constants exist, so each of the eight
        // ids is present.
        idvsTypeMapper = new Hashtable();

        for (StringOperand ct : values()) {
            idvsTypeMapper.put(ct.getID(), ct);
        }

    }

    StringOperand(int id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Returns null for an id that has no constant, for example 0 or 9.
     */
    public static StringOperand valueOf(int id) {
        return idvsTypeMapper.get(id);
    }

    public int getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Operand and field must be non-null, because the switch and the String calls throw on null.
     * The NOT cases are exact negations: with field "abc" and value "b", CONTAINS gives true and
     * NOTCONTAINS gives false.
     */
    public static boolean evaluate(StringOperand operand, String field, String value) {
        boolean toRet = false;
        switch (operand) {
            case EQUALS:
                toRet = field.equals(value);
                break;
            case NOTEQUALS:
                toRet = !field.equals(value);
                break;
            case CONTAINS:
                toRet = field.indexOf(value) != -1;
                break;
            case STARTSWITH:
                toRet = field.startsWith(value);
                break;
            case ENDSWITH:
                toRet = field.endsWith(value);
                break;
            case NOTCONTAINS:
                toRet = !field.contains(value);
                break;
            case NOTSTARTS:
                toRet = !field.startsWith(value);
                break;
            case NOTENDS:
                toRet = !field.endsWith(value);
                break;
            default: break;
        }
        return toRet;
    }
}
