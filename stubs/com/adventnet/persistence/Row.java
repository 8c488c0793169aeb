// Stand-in for the maker's data-access library (com.adventnet.ds.query): one row of a table: its column values (names in any case) and the values it was read with.
package com.adventnet.persistence;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Row {

    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Map<String, Object> originalValues = Collections.emptyMap();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String column) {
        return values.get(column.toUpperCase(Locale.ROOT));
    }

    public void set(String column, Object value) {
        values.put(column.toUpperCase(Locale.ROOT), value);
    }

    /** The column values, by upper-case column name. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** The values as read from the database; empty for a new row. */
    Map<String, Object> getOriginalValues() {
        return originalValues;
    }

    /** Marks the current values as the ones stored in the database. */
    void markStored() {
        originalValues = new LinkedHashMap<>(values);
    }
}
