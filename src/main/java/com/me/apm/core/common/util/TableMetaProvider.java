/*
 * Describes one database column, its table, alias and Java type, for TableMetaFactory.
 */
package com.me.apm.core.common.util;

public interface TableMetaProvider {
    String getTableName();
    String getColumnName();
    String getAlias();
    Class<?> getDataType();
}
