/*
 * Brings the PostgreSQL range partitions of each table listed in the partition metadata up to
 * date. For each table it asks the inherited getPartitions for [start, end] pairs that follow the
 * stored END_RANGE, and creates one child table per pair. It then writes the end of the last range
 * that now exists back to AM_TABLE_PARTITION_METADATA. The stored END_RANGE is both the input to
 * the next run and the resume point after a partial failure.
 */
package com.adventnet.appmanager.server.partitionframework.maintenance.pgsqlmanager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;
import com.adventnet.appmanager.server.partitionframework.maintenance.PartitionManager;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class PostgresPartitionManager extends PartitionManager {
    @Override
    public void initiateMaintenance() {
        List<PartitionMetadata> partitionMetadataList = AMPartitionHelper.getPartitionMetaData();

        // Tables are handled independently. A table with no new ranges returns early, so its
        // END_RANGE row is not rewritten.
        partitionMetadataList.forEach(partitionMetadata -> {
            String tableName = partitionMetadata.getTableName();
            long partitionInterval = partitionMetadata.getPartitionInterval();
            long lastEndRange = partitionMetadata.getEndRange();

            List<long[]> partitions = getPartitions(partitionInterval, lastEndRange);

            if (partitions.isEmpty()) {
                AMLog.debug("No partitions to create for table " + tableName);
                return;
            }

            // Atomic holders let the inner lambda update these values. lastEndTime starts at the
            // stored end, so if nothing is created the UPDATE writes the same value back.
            AtomicLong lastEndTime = new AtomicLong(lastEndRange);
            AtomicBoolean createFailed = new AtomicBoolean(false);

            partitions.forEach(partition -> {
                // After the first failed create, the remaining ranges of this table are skipped,
                // because a later range would leave a gap.
                if (createFailed.get()) {
                    return;
                }
                long partitionStartTime = partition[0];
                long partitionEndTime = partition[1];

                // This is set only after the CREATE succeeds, and later ranges are skipped after a
                // failure, so END_RANGE stops at the last range that was created.

                String partitionName = String.format("%s_%d_%d", tableName, partitionStartTime, partitionEndTime);

                // Example: table T with pair {100, 200} gives partition T_100_200 and "CREATE
                // TABLE T_100_200 PARTITION OF T FOR VALUES FROM (100) TO (200)". The upper bound
                // is exclusive in PostgreSQL, so consecutive pairs share their boundary value.
                String createPartitionQuery = String.format("CREATE TABLE %s PARTITION OF %s FOR VALUES FROM (%d) TO (%d)", partitionName, tableName, partitionStartTime, partitionEndTime);

                try {
                    AMConnectionPool.executeUpdateStmt(createPartitionQuery);
                    lastEndTime.set(partitionEndTime);
                    AMLog.debug("Created partition " + createPartitionQuery);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    AMLog.debug("Error while creating partition " + partitionName + " : " + e1.getMessage());
                    // A partition left by an earlier run whose END_RANGE update failed counts as created.
                    if (DBUtil.isTableExists(DBUtil.truncatePGSQLTableNameToMaxAllowedSize(partitionName), false)) {
                        lastEndTime.set(partitionEndTime);
                    } else {
                        createFailed.set(true);
                    }
                }
            });

            // This runs even after a failed create, so the ranges created before it are still
            // recorded. If this UPDATE fails, the error is only printed. The next run then
            // recomputes from the old END_RANGE and relies on the existence check above.
            try {
                // Update the EndRange to the last created partition's end time
                AMConnectionPool.executeUpdateStmt(String.format("UPDATE AM_TABLE_PARTITION_METADATA SET END_RANGE = %d WHERE TABLE_NAME = '%s'", lastEndTime.longValue(), tableName));
                AMLog.debug("Last end time updated for table " + tableName + " to " + lastEndTime);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
}
