/*
 * Holds one table row as a map from column key to cell. Plain values are wrapped in cells as they
 * are added, and Jackson serializes the row as that bare map.
 */
package com.calvodex.appmanager.export.data.dto.content.tabular;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataRow {
    /**
     * Insertion order is kept, and re-adding an existing key replaces its cell while keeping its
     * original position.
     */
    private Map<String, DataCell> cells = new LinkedHashMap<>();

    @JsonValue
    public Map<String, DataCell> getCells() {
        return cells;
    }

    /**
     * Replaces the map outright, so column order then follows whatever map is passed in.
     */
    public void setCells(Map<String, DataCell> cells) {
        this.cells = cells;
    }

    public DataRow addCell(String columnKey, DataCell cell) {
        cells.put(columnKey, cell);
        return this;
    }

    public DataRow addCell(String columnKey, Object value) {
        // A DataCell is stored as is; anything else, including null, is wrapped by DataCell.of, so
        // null becomes a cell with a null value.
        if (!(value instanceof DataCell)) {
            cells.put(columnKey, DataCell.of(value));
        } else {
            cells.put(columnKey, (DataCell) value);
        }
        return this;
    }

    public DataCell getCell(String columnKey) {
        return cells.get(columnKey);
    }
}
