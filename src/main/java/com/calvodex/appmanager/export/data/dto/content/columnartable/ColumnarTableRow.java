package com.calvodex.appmanager.export.data.dto.content.columnartable;

import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;

/**
 * Represents a row in a columnar table with resolved values.
 */
public class ColumnarTableRow {

    private String key;
    private DataCell value;

    public ColumnarTableRow() {}

    public ColumnarTableRow(String key, DataCell value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Always wraps the value in a new DataCell, even when the value is already a DataCell, which
     * nests one cell inside another.
     */
    public ColumnarTableRow(String key, Object value) {
        this.key = key;
        this.value = DataCell.of(value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public DataCell getValue() {
        return value;
    }

    public void setValue(DataCell value) {
        this.value = value;
    }

    /**
     * Overload resolution picks setValue(DataCell) only when the static type is DataCell; an
     * Object-typed DataCell is wrapped again.
     */
    public void setValue(Object value) {
        this.value = DataCell.of(value);
    }

    /**
     * Convenience method to get the string representation of the value.
     */
    public String getValueAsString() {
        // Both a null cell and a null inner value give "", so empty and missing values read the
        // same.
        return value != null && value.getValue() != null ? String.valueOf(value.getValue()) : "";
    }

    /**
     * Creates a ColumnarTableRow with the given key and value.
     */
    public static ColumnarTableRow of(String key, Object value) {
        return new ColumnarTableRow(key, value);
    }

    /**
     * Creates a ColumnarTableRow with the given key, value, and link.
     */
    public static ColumnarTableRow withLink(String key, Object value, String link) {
        // The link type is detected from the link text, for example "mailto:x" gives EMAIL.
        DataCell cell = DataCell.withLink(value, link);
        return new ColumnarTableRow(key, cell);
    }
}
