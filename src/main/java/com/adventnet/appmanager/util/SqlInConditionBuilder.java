/*
 * Builds a SQL IN condition on a column for a list of resource IDs. Up to MAX_PARAMS IDs, it
 * returns the column name followed by placeholders from DBQueryUtil, which the caller binds.
 * Beyond that, it creates a temporary table on the builder's connection, inserts the IDs and
 * returns a subquery on that table. The temp table is reachable only through that same connection,
 * and dropTempTable removes it once the caller has run its query.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class SqlInConditionBuilder {

    private String tempTableName;
    /**
     * A list of exactly 2000 IDs still uses placeholders; 2001 or more use the temp table.
     */
    public static final long MAX_PARAMS = 2000;
    private Connection connection = null;

    /**
     * Takes a pooled connection; if that fails, the connection stays null and later database steps
     * fail.
     */
    public SqlInConditionBuilder() {
        try {
            connection = AMConnectionPool.getConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the caller's connection, which stays owned by the caller.
     */
    public SqlInConditionBuilder(Connection connection) {
        try {
            this.connection = connection;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when any step fails, because exceptions are only printed here.
     */
    public String getCondition(String conditionColumnName, List resourceIDs) {
        String condition = null;
        try {
            long numberOfParams = resourceIDs.size();
            if (numberOfParams > MAX_PARAMS) {
                createTempTable();
                insertIntoTempTable(resourceIDs);
                condition = conditionColumnName + " IN (SELECT RESOURCEID FROM " + tempTableName + ")";
            } else {
                condition = conditionColumnName + DBQueryUtil.getInPreparedStmt(resourceIDs.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return condition;
    }

    /*
    Inserts the values into the temp table with multi-row INSERT statements of up to 500 rows each.
     */
    private void insertIntoTempTable(List values) throws Exception {
        StringBuilder insertQuery = new StringBuilder("INSERT INTO ").append(tempTableName).append(" VALUES ");
        PreparedStatement ps = null;
        try {
            for (int i = 0; i < values.size(); i++) {
                // Each value is parsed as a long and written into the SQL text, so a non-numeric
                // entry throws and stops the insert.
                insertQuery.append("(" + Long.parseLong(values.get(i).toString()) + ")");
                // Runs the statement after every 500th value and after the last one; for 2001
                // values that gives statements of 500, 500, 500, 500 and 1 rows.
                if ((i + 1) % 500 != 0 && i != values.size() - 1) {
                    insertQuery.append(", ");
                } else {
                    try {
                        ps = connection.prepareStatement(insertQuery.toString());
                        ps.executeUpdate();
                        // Restarts the statement text for the next batch.
                        insertQuery.setLength(0);
                        insertQuery.append("INSERT INTO ").append(tempTableName).append(" VALUES ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void createTempTable() throws Exception {
        Statement statement = null;
        try {
            // The name is made unique with the current time and this object's hash code. It is
            // stored only after creation succeeds, so dropTempTable does nothing if creation
            // failed.
            String tempTable = "TEMP_TABLE_" + System.currentTimeMillis() + "_" + hashCode();
            String createTableQuery = "CREATE TEMP TABLE " + tempTable + " ( RESOURCEID BIGINT )";
            // On SQL Server a leading # marks a local temporary table, and plain CREATE TABLE is
            // used instead of CREATE TEMP TABLE.
            if (DBQueryUtil.isMssql()) {
                tempTable = "#" + tempTable;
                createTableQuery = "CREATE TABLE " + tempTable + " ( RESOURCEID BIGINT )";
            }
            statement = connection.createStatement();
            statement.execute(createTableQuery);
            this.tempTableName = tempTable;
        } catch (Exception e) {
            AMLog.debug("Exception in creating temp table" + e);
            throw e;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Call this after the query that uses the condition has run; SQL errors are only logged.
     */
    public void dropTempTable() {
        PreparedStatement ps = null;
        try {
            if (tempTableName != null) {
                String dropTableQuery = "DROP TABLE IF EXISTS " + tempTableName;//No I18N
                ps = connection.prepareStatement(dropTableQuery);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            AMLog.debug("Exception in dropping temp table"+e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
