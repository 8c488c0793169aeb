/*
 * Prepares SQL Server partitioning for one table by creating a BIGINT range partition function and
 * a matching scheme, then storing the first and last boundary in AM_TABLE_PARTITION_METADATA.
 * Boundaries run back from three weeks ahead of now in steps of the table's interval. Before that,
 * a table that already holds rows but has no migration pending is registered in
 * AM_PARTITION_MIGRATION_DATA, and its status is left for PartitionMigrationHandler to set after
 * copying. Nothing runs once the schema is marked as created.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartitionFunctionAndSchemeHandler extends PartitionChainHandler {
    public PartitionFunctionAndSchemeHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        PartitionMetadata partitionMetadata = this.partitionMetaInfo.getPartitionMetadata();
        boolean isSchemaCreated = this.partitionMetaInfo.getSchema().isSchemaCreated();
        // Skipping here keeps a rerun from trying to create the function and scheme a second time.
        if (isSchemaCreated) {
            AMLog.debug("Schema already created for table : " + this.partitionMetaInfo.getSchema().getTableName());
            return;
        }

        // Partitions are created up to 3 weeks (1814400000 ms) ahead of now
        long partitionEndTime = System.currentTimeMillis() + 1814400000L;

        String tableName = partitionMetadata.getTableName();

        // Check if data migration required

        AMPartitionMigrationData migrationData = this.partitionMetaInfo.getMigrationData();
        AMLog.debug("PartitionFunctionAndSchemeHandler.execute: Checking if migration is required for table " + tableName);
        AMLog.debug("PartitionFunctionAndSchemeHandler.execute: Migration required: " + migrationData.isMigrationRequired());

        boolean tableHasData = tableHasData(tableName);
        AMLog.debug("PartitionFunctionAndSchemeHandler.execute: Table has data: " + tableHasData);

        // Only a table that has rows and no pending migration gets registered; a table already
        // pending migration is left as it is, and an empty one needs no copy.
        if (!migrationData.isMigrationRequired() && tableHasData) {
            registerTableForMigration(tableName);
            // The status is also set on the migration data object shared through
            // PartitionMetaInfo, which the status check further down and later handlers in the
            // chain read.
            migrationData.setMigrationStatus(AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED.name());
        }


        // The count is the helper's figure up to the end time plus an extra six-week span; with a
        // daily interval of 86400000 ms, the extra span adds 3628800000 / 86400000 = 42
        // partitions.
        long interval = partitionMetadata.getPartitionInterval();
        // Add enough partitions to cover a further 6 weeks (3628800000 ms)
        long getNumberOfPartitions = TablePartitionInitilizationHelper.getNumberOfPartitionsForTable(partitionMetadata.getTableName(), partitionMetadata.getPartitionKey(), partitionEndTime, partitionMetadata.getPartitionInterval())
                + (3628800000L / interval);
        String partitionFunctionName = tableName + "_PF";

        // Prepare List of Ranges
        List<Long> partitionRangesList = getPartitionRanges(partitionEndTime, interval, getNumberOfPartitions);
        // The list is in ascending order, so index 0 holds the earliest boundary and the last
        // index holds partitionEndTime.
        long partitionsStartBoundry = partitionRangesList.get(0);
        long partitionsEndBoundry = partitionRangesList.get(partitionRangesList.size() - 1);

        // Joins the boundaries with commas, for example 100,200,300; the list holds at least one
        // value whenever the count is zero or more, so get finds a value.
        String partitionRanges = partitionRangesList.stream()
                .map(Object::toString)
                .reduce((a, b) -> a + "," + b)
                .get();

        // With RANGE RIGHT, each boundary value starts a new partition: a key equal to a boundary
        // falls into the partition on its right, and keys below the first boundary go to the
        // leftmost partition.
        String partitionFunctionQuery = "CREATE PARTITION FUNCTION " + partitionFunctionName + " (BIGINT) AS RANGE RIGHT FOR VALUES (" + partitionRanges + ")";

        String partitionSchemeName = tableName + "_PS";
        // ALL TO ([PRIMARY]) maps every partition of the function to the PRIMARY filegroup.
        String partitionSchemeQuery = "CREATE PARTITION SCHEME " + partitionSchemeName + " AS PARTITION " + partitionFunctionName + " ALL TO ([PRIMARY])";
        try {
            AMConnectionPool.executeUpdateStmt(partitionFunctionQuery);
            AMConnectionPool.executeUpdateStmt(partitionSchemeQuery);
            StringBuilder updateMetaDataQuery = new StringBuilder("UPDATE AM_TABLE_PARTITION_METADATA SET START_RANGE = ")
			        .append(partitionsStartBoundry)
			        .append(", END_RANGE = ")
			        .append(partitionsEndBoundry)
			        .append(" ");
        	/*
        	Do not mark as INITIALIZED until we have migrated the data
        	*/
            if(!this.partitionMetaInfo.getMigrationData().isMigrationRequired()){
            	// Without migration the table is ready now; with migration,
            	// PartitionMigrationHandler sets INITIALIZED only after the copied table has been
            	// swapped in.
            	updateMetaDataQuery.append(", PARTITION_STATUS = '")
						        	.append(AMPartitionConstants.PARTITION_STATUS.INITIALIZED)
						        	.append("'");
            	
            }
            updateMetaDataQuery.append(" WHERE TABLE_NAME = '")
		            			.append(partitionMetadata.getTableName())
		            			.append("'");
           AMConnectionPool.executeUpdateStmt(updateMetaDataQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds numberOfPartitions + 1 boundaries stepping back from endTime, then reverses them into
     * ascending order; for endTime 1000, interval 100 and count 2, it yields 800, 900, 1000.
     */
    private List<Long> getPartitionRanges(long endTime, long interval, long numberOfPartitions) {
        List<Long> partitionRanges = new ArrayList<>();
        for (int i = 0; i <= numberOfPartitions; i++) {
            partitionRanges.add(endTime);
            endTime -= interval;
        }

        Collections.reverse(partitionRanges);
        return partitionRanges;
    }

    private boolean tableHasData(String tableName) {
        ResultSet rs = null;
        try {
            // TOP 1 is SQL Server syntax; a query failure counts as empty only when the table does not exist.
            rs = AMConnectionPool.executeQueryStmt("SELECT TOP 1 1 FROM " + tableName);
            return rs != null && rs.next();
        } catch (Exception e) {
            AMLog.debug("Could not check data for table " + tableName + ": " + e.getMessage());
            return DBUtil.isTableExists(tableName);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * The table is stored under the same name as both its partition and its original table name;
     * failures are only logged, which leaves the table unregistered until a later run.
     */
    private void registerTableForMigration(String tableName) {
        try {
            if (isAlreadyRegisteredForMigration(tableName)) {
                AMLog.debug("Table " + tableName + " is already registered for partition data migration. Skipping insert.");
                return;
            }

            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('" + tableName + "', '" + tableName + "', '" + AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED + "')");
            AMLog.debug("Registered table " + tableName + " for partition data migration as it contains existing data.");
        } catch (Exception e) {
            AMLog.debug("Could not register table " + tableName + " for migration: " + e.getMessage());
        }
    }

    private boolean isAlreadyRegisteredForMigration(String tableName) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT 1 FROM AM_PARTITION_MIGRATION_DATA WHERE PARTITION_TABLE_NAME = '" + tableName + "'");
            return rs != null && rs.next();
        } catch (Exception e) {
            AMLog.debug("Could not check existing migration entry for table " + tableName + ": " + e.getMessage());
            // When the lookup fails, the table counts as unregistered, so an insert is still
            // attempted.
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
