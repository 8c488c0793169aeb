/*
 * Holds a named two-column table in which each row is a key with a cell value, plus an optional
 * header. The rows list and header are stored and returned as given, without copying. Setters
 * allow a no-argument instance to be filled in later.
 */
package com.calvodex.appmanager.export.data.dto.content.columnartable;

import java.util.List;

/**
 * Represents columnar table data: a list of key/value rows with an optional header.
 */
public class ColumnarData {
    private String tableName;
    private List<ColumnarTableRow> columnarTableRows;
    private ColumnarHeader header;

    public ColumnarData() {}

    public ColumnarData(String tableName, List<ColumnarTableRow> columnarTableRows) {
        this.tableName = tableName;
        this.columnarTableRows = columnarTableRows;
    }

    public ColumnarData(String tableName, ColumnarHeader header, List<ColumnarTableRow> columnarTableRows) {
        this.tableName = tableName;
        this.header = header;
        this.columnarTableRows = columnarTableRows;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the row list field itself under a different name, so changes made by the caller show
     * up in this object.
     */
    public List<ColumnarTableRow> getKeyValuePairs() {
        return columnarTableRows;
    }

    public void setKeyValuePairs(List<ColumnarTableRow> columnarTableRows) {
        this.columnarTableRows = columnarTableRows;
    }

    public ColumnarHeader getHeader() {
        return header;
    }

    public void setHeader(ColumnarHeader header) {
        this.header = header;
    }

    /**
     * False for the no-argument and two-argument constructors unless setHeader is called later
     * with a non-null value.
     */
    public boolean hasHeader() {
        return header != null;
    }
}
