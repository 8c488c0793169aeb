/*
 * Accumulates a SQL query built in steps. Query text grows through appendToCompleteQuery or is
 * reset through setCompleteQuery. The three integer-keyed maps and the parameter index hold what
 * has been collected for binding. The maps are created empty and the index at 1; every field is
 * exposed directly through getters and setters, with no checks.
 */
package com.me.apm.advancedsearch.model;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable holder for the progressive build of a SQL query.
 * Carries the growing StringBuilder, the filter, value and data type maps
 * for the statement parameters, and the prepared statement state.
 */
public class QueryProperties {
    private String baseQuery;
    private StringBuilder completeQuery;
    private Map<Integer, String> filters = new HashMap<>();
    private Map<Integer, List<Object>> values = new HashMap<>();
    private Map<Integer, List<String>> valueDataType = new HashMap<>();
    /**
     * Starts at 1 because JDBC parameter positions are 1-based; only setPsIndex changes it.
     */
    private int psIndex = 1;
    private PreparedStatement ps = null;
    /**
     * Starts false; only setWhereClauseAdded changes it.
     */
    private boolean isWhereClauseAdded = false;

    public QueryProperties() {
    }

    public QueryProperties(String baseQuery) {
        this.baseQuery = baseQuery;
    }

    public String getBaseQuery() {
        return baseQuery;
    }

    public void setBaseQuery(String baseQuery) {
        this.baseQuery = baseQuery;
    }

    @Override
    public String toString() {
        return "QueryProperties{" +
                "baseQuery='" + baseQuery + '\'' +
                '}';
    }

    /**
     * Returns the live builder, not a copy, and null until setCompleteQuery or
     * appendToCompleteQuery has run.
     */
    public StringBuilder getCompleteQuery() {
        return completeQuery;
    }

    /**
     * Discards any text built so far and starts a fresh builder from the given string.
     */
    public void setCompleteQuery(String completeQuery) {
        this.completeQuery = new StringBuilder(completeQuery);
    }

    /**
     * Creates the builder on first use, so appending works without setCompleteQuery. Each piece
     * gets a leading space: appending "WHERE a = ?" to "SELECT * FROM t" gives "SELECT * FROM t
     * WHERE a = ?", and a first append onto an empty builder starts with a space.
     */
    public void appendToCompleteQuery(String partialQuery) {
        if(completeQuery == null) {
            completeQuery = new StringBuilder();
        }
        completeQuery.append(" ").append(partialQuery);
    }

    public boolean isWhereClauseAdded() {
        return isWhereClauseAdded;
    }

    public void setWhereClauseAdded(boolean whereClauseAdded) {
        isWhereClauseAdded = whereClauseAdded;
    }

    public Map<Integer, String> getFilters() {
        return filters;
    }

    public void setFilters(Map<Integer, String> filters) {
        this.filters = filters;
    }

    public Map<Integer, List<Object>> getValues() {
        return values;
    }

    public void setValues(Map<Integer, List<Object>> values) {
        this.values = values;
    }

    public Map<Integer, List<String>> getValueDataType() {
        return valueDataType;
    }

    public void setValueDataType(Map<Integer, List<String>> valueDataType) {
        this.valueDataType = valueDataType;
    }

    public int getPsIndex() {
        return psIndex;
    }

    public void setPsIndex(int psIndex) {
        this.psIndex = psIndex;
    }

    public PreparedStatement getPs() {
        return ps;
    }

    public void setPs(PreparedStatement ps) {
        this.ps = ps;
    }
}
