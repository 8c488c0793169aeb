package com.me.apm.core.common.monitors.request;

/**
 * Paging, sorting and filters of the monitors table: page (1-based), rows, type, category and
 * severity filters, the sort column and direction.
 */
public class MonitorsTableViewRequestParams {

    /**
     * Page numbering starts at 1; rows is 0 until set.
     */
    private int page = 1;
    private int rows;
    private String type;
    private String category;
    /**
     * Defaults to "ALL" for severity and to DISPLAYNAME ascending for sorting, so an unset request
     * still has a sort.
     */
    private String severity = "ALL";
    private ColumnsToSort sortByColumn = ColumnsToSort.DISPLAYNAME;
    /**
     * A free String, not checked here against asc or desc.
     */
    private String sortByType = "asc";

    /** Columns the monitors table can be sorted on, with the column each stands for. */
    public enum ColumnsToSort {
        /**
         * Each value is qualified with its table, e.g. DISPLAYNAME and TYPE both name a
         * DISPLAYNAME column and differ only by table.
         */
        DISPLAYNAME("AM_ManagedObject.DISPLAYNAME"),
        TYPE("AM_ManagedResourceType.DISPLAYNAME"),
        CATEGORY("AM_ManagedResourceType.RESOURCEGROUP"),
        DISCOVEREDTIME("AM_ManagedObject.CREATIONTIME");

        private final String columnName;

        ColumnsToSort(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() { return columnName; }
    }

    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public int getRows() { return rows; }
    public void setRows(int rows) { this.rows = rows; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getSeverity() { return severity; }
    public void setSeverity(String severity) { this.severity = severity; }
    public ColumnsToSort getSortByColumn() { return sortByColumn; }
    public void setSortByColumn(ColumnsToSort sortByColumn) { this.sortByColumn = sortByColumn; }
    public String getSortByType() { return sortByType; }
    public void setSortByType(String sortByType) { this.sortByType = sortByType; }
}
