/*
 * Describes one sheet of the report: its name, its order, its type string, its data blocks and its
 * column width rules. Both constructors start columnWidths as an empty list. setColumnWidths
 * replaces null with an empty list, and addColumnWidth ignores null, so the list is never null.
 * dataBlocks, by contrast, stays null until it is set.
 */
package com.calvodex.appmanager.export.excel.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an Excel sheet configuration.
 * Each sheet has a name, order, type, and contains one or more data blocks.
 * <p>
 * Supports column width configuration through the columnWidths list.
 */
public class Sheet {

    private String name;

    /**
     * The order is stored as given; nothing here checks that it is unique or sorts the sheets.
     */
    private int order;

    private String sheetType;

    private DataBlocks dataBlocks;

    private List<ColumnWidth> columnWidths;

    public Sheet() {
        this.columnWidths = new ArrayList<>();
    }

    public Sheet(String name, int order, String sheetType) {
        this.name = name;
        this.order = order;
        this.sheetType = sheetType;
        this.columnWidths = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSheetType() {
        return sheetType;
    }

    public void setSheetType(String sheetType) {
        this.sheetType = sheetType;
    }

    public DataBlocks getDataBlocks() {
        return dataBlocks;
    }

    public void setDataBlocks(DataBlocks dataBlocks) {
        this.dataBlocks = dataBlocks;
    }

    /**
     * Returns the live list, so entries added by callers take effect on this sheet.
     */
    public List<ColumnWidth> getColumnWidths() {
        return columnWidths;
    }

    /**
     * A list passed in is kept as the same object, not copied.
     */
    public void setColumnWidths(List<ColumnWidth> columnWidths) {
        this.columnWidths = columnWidths != null ? columnWidths : new ArrayList<>();
    }

    public void addColumnWidth(ColumnWidth columnWidth) {
        if (columnWidth != null) {
            this.columnWidths.add(columnWidth);
        }
    }
}
