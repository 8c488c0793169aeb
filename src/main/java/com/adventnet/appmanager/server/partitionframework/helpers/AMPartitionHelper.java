/*
 * Reads partition metadata and answers database-specific questions for the partition code, working
 * through AMConnectionPool with no shared state. getPartitionMetaData loads active range
 * partitions, isPartitionEnabled decides whether the connected database can partition tables, and
 * dropTableSafely checks a table name and then drops the table with steps chosen by database type.
 * The two read methods print and swallow errors, while the drop method rethrows them.
 */
package com.adventnet.appmanager.server.partitionframework.helpers;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMPartitionHelper {


    public static List<PartitionMetadata> getPartitionMetaData() {
        ResultSet rs=null;
        List<PartitionMetadata> partitionMetadataList = new ArrayList<>();
        try {
            // The literals INITIALIZED, RANGE and TIMESERIES match enum names in
            // AMPartitionConstants, so renaming one of those constants means changing this query
            // too.
            rs = AMConnectionPool.executeQueryStmt("SELECT TABLE_NAME,PARTITION_KEY,PARTITION_KEY," +
                    "PARTITION_INTERVAL,START_RANGE,END_RANGE,PARTITION_STATUS FROM AM_TABLE_PARTITION_METADATA " +
                    "WHERE PARTITION_STATUS = 'INITIALIZED' " +
                    "AND PARTITION_TYPE = 'RANGE' " +
                    "AND DATA_PATTERN = 'TIMESERIES'");
            // Builds one PartitionMetadata per row; index columns, type and data pattern are not
            // read.
            while (rs.next()) {
                PartitionMetadata partitionMetadata = new PartitionMetadata();
                partitionMetadata.setTableName(rs.getString("TABLE_NAME"));
                partitionMetadata.setPartitionKey(rs.getString("PARTITION_KEY"));
                partitionMetadata.setPartitionInterval(rs.getLong("PARTITION_INTERVAL"));
                partitionMetadata.setStartRange(rs.getLong("START_RANGE"));
                partitionMetadata.setEndRange(rs.getLong("END_RANGE"));
                partitionMetadata.setPartitionStatus(rs.getString("PARTITION_STATUS"));
                partitionMetadataList.add(partitionMetadata);
            }
        } catch (Exception e) {
            // Failures are swallowed, so the caller gets the rows read so far, possibly an empty
            // list, but never null.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return partitionMetadataList;
    }

    public static boolean isPartitionEnabled() {

        // Databases other than SQL Server are treated as supporting partitioning and return true
        // without running a query.
        if (DBQueryUtil.isMssql()) {

            ResultSet rs = null;
            try {

                String query = "SELECT SERVERPROPERTY('Edition') AS Edition, " +
                        "SERVERPROPERTY('ProductVersion') AS ProductVersion, " +
                        "SERVERPROPERTY('EngineEdition') AS EngineEdition";

                rs = AMConnectionPool.executeQueryStmt(query);

                if (rs.next()) {

                    String edition = rs.getString("Edition");
                    String productVersion = rs.getString("ProductVersion");
                    // The major version is the text before the first dot: "13.0.1601.5" gives 13
                    // and returns true, while "12.0.2000.8" falls through to the edition check.
                    String[] versionParts = productVersion.split("\\.");
                    int majorVersion = Integer.parseInt(versionParts[0]);


                    // For SQL Server 2016+ , all editions supports partitioning
                    if (majorVersion >= 13) {
                        return true;
                    }

                    if (majorVersion >= 13) {
                        return false;
                    }

                    // Older versions: only Enterprise edition supports partitioning
                    if (edition.toLowerCase().contains("enterprise")) {
                        return true;
                    }

                }
            } catch (Exception e) {
                // A null version, a non-numeric version part, a failed query or a missing row all
                // end with false.
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            return false;
        }
        return true;
    }


    public static void dropTableSafely(String tableName) throws UserTransactionException, SQLException, NmsStorageException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        // The name must equal, ignoring case, what the pattern check returns for it, so null,
        // blank or altered names are rejected before any SQL runs.
        String validate = AMSecurityUtil.matchTableNamePattern(tableName);
        if(tableName == null || tableName.trim().equals("") || !tableName.equalsIgnoreCase(validate)){
            // Reject names that fail the table name pattern check
            throw new SQLException("Invalid table name: " + tableName);
        }

        try {
            // PostgreSQL's CASCADE also removes foreign key constraints in other tables that
            // reference this one. Databases other than PostgreSQL and SQL Server match neither
            // branch, and nothing is dropped.
            if (DBQueryUtil.isPgsql()) {
                AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS " + tableName + " CASCADE");

            } else if (DBQueryUtil.isMssql()) {
                // 1. Get all foreign key constraints referencing this table
                String getFkQuery = "SELECT " +
                        "fk.name AS CONSTRAINTNAME, " +
                        "OBJECT_NAME(fk.parent_object_id) AS CHILDTABLE " +
                        "FROM sys.foreign_keys AS fk " +
                        "WHERE fk.referenced_object_id = OBJECT_ID(?)";

                ps = AMConnectionPool.getPreparedStatement(getFkQuery);
                ps.setString(1, tableName);
                rs = AMConnectionPool.executeQuery(ps);

                // Store constraints and child tables for each constraint
                Map<String, String> foreignKeys = new HashMap<>();
                // Every constraint is collected before any ALTER runs, so the result set is fully
                // read first.
                while (rs.next()) {
                    String constraintName = rs.getString("CONSTRAINTNAME");
                    String childTable = rs.getString("CHILDTABLE");
                    foreignKeys.put(constraintName, childTable);
                }

                // 2. Drop all foreign key constraints
                for (Map.Entry<String, String> entry : foreignKeys.entrySet()) {
                    String constraintName = entry.getKey();
                    String childTable = entry.getValue();
                    try {
                        // Child table and constraint names get the same pattern check before being
                        // put into the ALTER statement.
                        String childTableName = AMSecurityUtil.matchTableNamePattern(childTable);
                        String constraintNamePattern = AMSecurityUtil.matchTableNamePattern(constraintName);
                        AMLog.info("Dropping constraint " + constraintName + " on table " + childTable + " for table " + tableName);
                        AMConnectionPool.executeUpdateStmt("ALTER TABLE " + childTableName + " DROP CONSTRAINT " + constraintNamePattern);
                    } catch (SQLException e) {
                        // A failed constraint drop is only logged and the loop goes on, so the
                        // final DROP can still fail if a reference remains.
                        AMLog.warning("Failed to drop constraint " + constraintName + " on table " + childTable + ", may not exist");
                    }
                }

                // 3. Drop the table if it exists
                AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.info("Error while dropping table " + tableName + ": " + e.getMessage());
            // The original exception is rethrown after logging; rs and ps are still null here on
            // the PostgreSQL path.
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
