/*
 * Runs partition cleanup as a template: for each partitioned table in the metadata it reads the
 * smallest partition-key value and takes a cutoff 14 days earlier. It asks the subclass for the
 * partitions lying wholly before that cutoff, then has the subclass drop them. The list from the
 * lookup is handed unchanged to the drop step.
 */
package com.adventnet.appmanager.server.partitionframework.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

public abstract class PartitionsCleanupManager {
    public void initiatePartitionsCleanup() {
        List<PartitionMetadata> partitionMetadataList = AMPartitionHelper.getPartitionMetaData();

        for (PartitionMetadata partitionMetadata : partitionMetadataList) {
            String tableName = partitionMetadata.getTableName();
            AMLog.debug("Cleaning up partitions for table " + tableName);
            String partitionKey = partitionMetadata.getPartitionKey();
            long minValueInTable = getMinValue(tableName,partitionKey) ;
            // Long.MIN_VALUE is the marker getMinValue returns when its query fails, so that table
            // is skipped.
            if (minValueInTable == Long.MIN_VALUE) {
                AMLog.debug("Skipping partition cleanup for table " + tableName + " as its minimum value could not be read");
                continue;
            }
            AMLog.debug("Partitions Before Time: " + new Date(minValueInTable) + " will be cleaned up");
            List<Object> listOfPartitionsToBeCleaned = getListOfPartitionsToBeCleaned(tableName, minValueInTable);
            dropPartitions(tableName, listOfPartitionsToBeCleaned);
        }
    }

    /**
     * Returns the cutoff in milliseconds: a minimum of 1,000,000,000,000 gives 1,000,000,000,000 −
     * 1,209,600,000 = 998,790,400,000. An empty table uses the current time, so its cutoff is 14
     * days before now.
     */
    private static long getMinValue(String tableName, String partitionKey) {
        ResultSet rs = null;
        long minValue = 0;

        try {
            // The column and table names are concatenated into the SQL, so they must be valid
            // identifiers.
            rs = AMConnectionPool.executeQueryStmt("SELECT MIN("+partitionKey+") FROM "+tableName);

            // A MIN of 0 or NULL (empty table) is treated as "no data"; a failed query returns Long.MIN_VALUE.
            if (rs.next() && rs.getLong(1) != 0) {
                minValue = rs.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Long.MIN_VALUE;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        if (minValue == 0) {
            minValue = System.currentTimeMillis();
        }

        // 14 days is 14×24×60×60×1000 = 1,209,600,000 ms.
        return minValue - 14*24*60*60*1000L;
    }

    protected abstract List<Object> getListOfPartitionsToBeCleaned(String tableName, long minValueInTable);
    protected abstract void dropPartitions(String tableName, List<Object> listOfPartitionsToBeCleaned);
}
