package com.adventnet.appmanager.reportbook.model.result.table;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a row of data in a table.
 */
public class DataRow {
    
    private Map<String, DataCell> cells;
    
    public DataRow() {
        // LinkedHashMap keeps cells in the order they were added, which keeps the column order.
        this.cells = new LinkedHashMap<>();
    }
    
    public Map<String, DataCell> getCells() {
        return cells;
    }
    
    /**
     * The given map is stored as-is, so its own iteration order then decides cell order.
     */
    public void setCells(Map<String, DataCell> cells) {
        this.cells = cells;
    }
    
    /**
     * Adds a cell to the row.
     * 
     * @param columnKey The column key
     * @param cell The cell data
     * @return This DataRow for method chaining
     */
    public DataRow addCell(String columnKey, DataCell cell) {
        // Adding an existing key replaces that cell but keeps its original position.
        this.cells.put(columnKey, cell);
        return this;
    }
    
    /**
     * Gets a cell from the row.
     * 
     * @param columnKey The column key
     * @return The cell, or null if not found
     */
    public DataCell getCell(String columnKey) {
        return this.cells.get(columnKey);
    }
}
