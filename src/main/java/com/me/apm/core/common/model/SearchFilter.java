package com.me.apm.core.common.model;

import java.util.List;

/**
 * This is a model class to hold details related to searched content in a column.
 * It holds column name,condition of the query and value.
 * <code>columnName</code> is column on which it has to be queried upon
 * <code>condition</code> is condition of the query like IN, LIKE, >, <, =
 * <code>value</code> is the main searched content / the value you are searching for.
 *
 */
public class SearchFilter {

    private String columnName;
    private String condition;
    /**
     * Stays null until it is set through the constructor or a setter, so readers must handle a
     * missing list.
     */
    private List<String> value;

    public SearchFilter() {

    }

    /**
     * The value list is stored as given. Conditions like IN can take several values, while
     * single-value conditions use only the first.
     */
    public SearchFilter(String columnName, String condition, List<String> value) {
        this.columnName = columnName;
        this.condition = condition;
        this.value = value;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getCondition() {
        return condition;
    }

    public List<String> getValue() {
        return value;
    }

    public void setColumnName(final String columnName) {
        this.columnName = columnName;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    public void setValue(final List<String> value) {
        this.value = value;
    }

}
