package com.me.apm.core.common.util;

/**
 * A filterable column: its table, column, the table's alias in the query and its Java type.
 */
public class TableMeta {

    private String tableName;
    private String columnName;
    private String alias;
    private Class<?> dataType;

    public TableMeta(String tableName, String columnName, String alias, Class<?> dataType) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.alias = alias;
        this.dataType = dataType;
    }

    /** The column as the query names it: alias.column, or table.column when there is no alias. */
    public String getFullyQualifiedName() {
        // With alias "mo" and column "NAME" this gives "mo.NAME". A null or empty alias falls back
        // to the table, e.g. "AM_X.NAME".
        return (alias != null && !alias.isEmpty() ? alias : tableName) + "." + columnName;
    }

    public String getTableName() { return tableName; }
    public String getColumnName() { return columnName; }
    public String getAlias() { return alias; }
    public Class<?> getDataType() { return dataType; }
}
