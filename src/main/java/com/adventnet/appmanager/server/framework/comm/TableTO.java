package com.adventnet.appmanager.server.framework.comm;

/**
 * One table's synch state as the admin server compares it with a managed server (both sides are
 * sent as JSON): the table's row count and latest value (an id or a time), the managed server's
 * value and row count set beside it, and the difference between the two.
 */
public class TableTO {
    /**
     * Every field is text, counts and ids included, matching the JSON both sides send; callers
     * parse them as needed.
     */
    private String tableName;
    private String columnName;
    /**
     * The admin server's side: its latest value (an id or a time) and, in rowCount, its row count.
     */
    private String tableValue;
    private String rowCount;
    private String timeStampInReadableFormat;
    private String resourceIdWithInRange;
    private String type;
    private String probValue;
    private String probValueInReadableFormat;
    /**
     * The managed server's row count, set beside rowCount for comparison.
     */
    private String rowCountManaged;
    /**
     * Set by the caller; no accessor here computes the difference from the two counts.
     */
    private String differenceCount;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getTableValue() {
        return tableValue;
    }

    public void setTableValue(String tableValue) {
        this.tableValue = tableValue;
    }

    public String getRowCount() {
        return rowCount;
    }

    public void setRowCount(String rowCount) {
        this.rowCount = rowCount;
    }

    public String getTimeStampInReadableFormat() {
        return timeStampInReadableFormat;
    }

    public void setTimeStampInReadableFormat(String timeStampInReadableFormat) {
        this.timeStampInReadableFormat = timeStampInReadableFormat;
    }

    public String getResourceIdWithInRange() {
        return resourceIdWithInRange;
    }

    public void setResourceIdWithInRange(String resourceIdWithInRange) {
        this.resourceIdWithInRange = resourceIdWithInRange;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProbValue() {
        return probValue;
    }

    public void setProbValue(String probValue) {
        this.probValue = probValue;
    }

    public String getProbValueInReadableFormat() {
        return probValueInReadableFormat;
    }

    public void setProbValueInReadableFormat(String probValueInReadableFormat) {
        this.probValueInReadableFormat = probValueInReadableFormat;
    }

    public String getRowCountManaged() {
        return rowCountManaged;
    }

    public void setRowCountManaged(String rowCountManaged) {
        this.rowCountManaged = rowCountManaged;
    }

    public String getDifferenceCount() {
        return differenceCount;
    }

    public void setDifferenceCount(String differenceCount) {
        // Every setter stores the value as given, and every getter returns it unchanged.
        this.differenceCount = differenceCount;
    }
}
