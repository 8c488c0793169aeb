package com.adventnet.me.opmanager.service.tpiservice.dao;

/**
 * A column of another table, used as a criteria value when a query joins two tables.
 */
public class TPIColumnModel {

    private String tableAlias;
    private String columnName;

    /**
     * Alias and column name are stored as given; nothing here checks them for null or blank.
     */
    public TPIColumnModel(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }
}
