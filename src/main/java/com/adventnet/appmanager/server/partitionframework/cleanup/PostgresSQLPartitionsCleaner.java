/*
 * Finds the PostgreSQL child tables attached to a partitioned parent through pg_inherits. It
 * selects those whose numeric range ends below the cutoff and drops each child table. The names
 * found by the lookup are the values passed to dropPartitions.
 */
package com.adventnet.appmanager.server.partitionframework.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PostgresSQLPartitionsCleaner extends PartitionsCleanupManager {
    @Override
    protected List<Object> getListOfPartitionsToBeCleaned(String tableName, long minValueInTable) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Object> partitionsToBeCleaned = new ArrayList<>();
        try {
            // pg_get_expr renders a bound such as FOR VALUES FROM ('100') TO ('200'). The regexes
            // keep the text inside the FROM and TO parentheses and strip the quotes, giving
            // range_start 100 and range_end 200. A bound without that shape fails the bigint cast,
            // and the caught error leaves the list empty.
            String query ="WITH partition_info AS"+
                    " (SELECT child.relname AS partition_name,"+
                    " CAST(regexp_replace(regexp_replace(pg_get_expr(child.relpartbound, child.oid), '^.*FROM \\((.*?)\\) TO.*$', '\\1'), '''', '', 'g') AS bigint) AS range_start,"+
                    " CAST(regexp_replace(regexp_replace(pg_get_expr(child.relpartbound, child.oid), '^.*TO \\((.*?)\\).*$','\\1'), '''', '', 'g') AS bigint) AS range_end"+
                    " FROM pg_inherits JOIN pg_class parent ON pg_inherits.inhparent = parent.oid JOIN pg_class child ON pg_inherits.inhrelid = child.oid"+
                    " WHERE parent.relname ilike ?) SELECT partition_name, range_start, range_end"+
                    " FROM partition_info WHERE range_end < "+minValueInTable;
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, tableName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String partitionName = rs.getString("partition_name");
                partitionsToBeCleaned.add(partitionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        return partitionsToBeCleaned;
    }

    @Override
    protected void dropPartitions(String tableName, List<Object> listOfPartitionsToBeCleaned) {
        for (Object partitionName : listOfPartitionsToBeCleaned) {
            // Each partition is its own table, so dropping it removes the partition and its rows.
            // IF EXISTS keeps a name that is already gone from raising an error.
            String dropPartitionQuery = "DROP TABLE IF EXISTS " + partitionName;
            try {
                AMConnectionPool.executeUpdateStmt(dropPartitionQuery);
                // Logged only after the drop succeeds; a failure is printed instead and the loop
                // continues.
                AMLog.debug("Dropping partition " + partitionName + " from table " + tableName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
