/*
 * Turns a list of search filters into a parameterised SQL condition and then binds its values onto
 * a PreparedStatement. buildCondition resolves each filter's column through a TableMetaFactory and
 * its operator through QueryConditions. It joins the clauses with AND and records one transformed
 * value and one Java type per placeholder in a QueryProperties. setPreparedStatementValues must
 * then be given that same QueryProperties, since it binds the values in the order the placeholders
 * were written.
 */
package com.me.apm.core.common.util;

import com.me.apm.core.common.model.QueryProperties;
import com.me.apm.core.common.model.SearchFilter;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilder {

    public static QueryProperties buildCondition(List<SearchFilter> filters, TableMetaFactory tableMetaFactory) {
        StringBuilder conditionBuilder = new StringBuilder();
        List<Object> values = new ArrayList<>();
        List<Class<?>> dataTypes = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            SearchFilter filter = filters.get(i);
            // Lookup goes by the filter's column name, case-insensitively through the factory; a
            // name not registered there stops the whole build with an exception, so only
            // registered columns reach the SQL text.
            TableMeta column = tableMetaFactory.get(filter.getColumnName());
            if (column == null) {
                throw new IllegalArgumentException("Unknown column: " + filter.getColumnName());
            }

            if (i > 0) {
                conditionBuilder.append(" AND ");
            }
            // An unknown operator code throws here, ending the build.
            QueryConditions condition = QueryConditions.fromOper(filter.getCondition());

            // For a filter with operator "cn" and value "db", this clause becomes the column's
            // qualified name followed by " LIKE (?)", and the value list gains "%db%".
            conditionBuilder.append(column.getFullyQualifiedName())
                    .append(" ")
                    .append(condition.getSqlCondition())
                    .append(" ");

            // The null tests take no value, so they get no placeholder and bind nothing.
            if (condition == QueryConditions.EMPTY || condition == QueryConditions.NOT_EMPTY) {
                continue;
            }

            // Several values become a list, e.g. three values give "(?,?,?)" after the operator;
            // one value gives "(?)". An empty value list adds no placeholder and no bound
            // value.
            if (filter.getValue().size() > 1) {
                conditionBuilder.append("(");
                for (int j = 0; j < filter.getValue().size() - 1; j++) {
                    conditionBuilder.append("?,");
                }
                conditionBuilder.append("?)");
            } else if (filter.getValue().size() == 1) {
                conditionBuilder.append("(?)");
            }

            for (String val : filter.getValue()) {
                // Each value is stored already shaped by the operator, with the column's type
                // beside it, so values and dataTypes stay the same length.
                values.add(condition.getValueToken(val));
                dataTypes.add(column.getDataType());
            }
        }

        return new QueryProperties(conditionBuilder.toString(), values, dataTypes);
    }


    /**
     * Binds each value at consecutive indexes from startIndex and returns the next free index, so
     * other parameters can be bound after these; e.g. startIndex 3 with two values binds 3 and 4
     * and returns 5.
     */
    public static int setPreparedStatementValues(PreparedStatement preparedStatement, int startIndex,
                                                 QueryProperties queryProperties) throws SQLException {
        List<Object> values = queryProperties.getValues();
        List<Class<?>> dataTypes = queryProperties.getDataTypes();

        if (values.size() != dataTypes.size()) {
            throw new IllegalArgumentException("Mismatch between values and data types in QueryCondition");
        }

        int currentIndex = startIndex;
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            Class<?> dataType = dataTypes.get(i);

            // Values arrive as strings, so every non-string type is parsed: non-numeric text for a
            // numeric column throws NumberFormatException, dates must be in the yyyy-mm-dd form
            // Date.valueOf accepts, and timestamps in the yyyy-mm-dd hh:mm:ss form
            // Timestamp.valueOf accepts.
            if (dataType == String.class) {
                preparedStatement.setString(currentIndex, (String) value);
            } else if (dataType == Integer.class || dataType == int.class) {
                preparedStatement.setInt(currentIndex, Integer.parseInt(value.toString()));
            } else if (dataType == Long.class || dataType == long.class) {
                preparedStatement.setLong(currentIndex, Long.parseLong(value.toString()));
            } else if (dataType == Double.class || dataType == double.class) {
                preparedStatement.setDouble(currentIndex, Double.parseDouble(value.toString()));
            } else if (dataType == Float.class || dataType == float.class) {
                preparedStatement.setFloat(currentIndex, Float.parseFloat(value.toString()));
            } else if (dataType == Boolean.class || dataType == boolean.class) {
                preparedStatement.setBoolean(currentIndex, Boolean.parseBoolean(value.toString()));
            } else if (dataType == Date.class) {
                preparedStatement.setDate(currentIndex, Date.valueOf(value.toString()));
            } else if (dataType == Timestamp.class) {
                preparedStatement.setTimestamp(currentIndex, Timestamp.valueOf(value.toString()));
            } else {
                throw new IllegalArgumentException("Unsupported data type: " + dataType);
            }

            currentIndex++;
        }

        return currentIndex;
    }
}
