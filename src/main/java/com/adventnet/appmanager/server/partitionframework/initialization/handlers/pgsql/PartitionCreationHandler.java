/*
 * Creates the time-range partitions of a PostgreSQL partitioned table, newest first, then adds a
 * default partition and records the covered range in AM_TABLE_PARTITION_METADATA. The table and
 * its settings come from the PartitionMetaInfo held by the PartitionChainHandler base. When the
 * schema needs data migration, partitions are attached to the "_temp" table but their names keep
 * the original table name. In that case the INITIALIZED status is left for a later step. Each
 * failed CREATE is logged and skipped, so the run continues.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.pgsql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

public class PartitionCreationHandler extends PartitionChainHandler {

	/**
	 * Instantiates a new PartitionCreationHandler.
	 *
	 * @param partitionMetaInfo the partition meta info
	 */
	public PartitionCreationHandler(PartitionMetaInfo partitionMetaInfo) {
		super(partitionMetaInfo);
	}

	/**
	 * Executes the partition creation logic.
	 */
	@Override
	protected void execute() {
		AMLog.debug("PartitionCreationHandler.execute() called for table: " + partitionMetaInfo.getPartitionMetadata().getTableName());
		boolean isMigrationNeeded = partitionMetaInfo.getSchema().isMigrationNeeded();
		PartitionMetadata partitionMetadata = partitionMetaInfo.getPartitionMetadata();
		try {
			String tempTableName = partitionMetadata.getTableName();
			if (tempTableName != null) {
				// In the migration case, TableCreationHandler built the partitioned table under
				// this suffixed name.
				if (isMigrationNeeded) {
					tempTableName = tempTableName + "_temp";
				}
				AMLog.debug("Creating partitions for table: " + tempTableName);
				long interval = partitionMetadata.getPartitionInterval();
				long currentTime = System.currentTimeMillis();
				long partitionEndTime = currentTime + 1814400000L;//End time of the newest partition is 21 days from now
				// The newest partition spans one interval ending at that point, with all times in
				// epoch milliseconds.
				long partitionStartTime = partitionEndTime - interval;
				// This stays the newest end, while partitionsStartBoundry is moved on each pass so
				// it ends at the oldest start.
				long partitionsEndBoundry = partitionEndTime;
				long partitionsStartBoundry = partitionStartTime;
				// The integer division adds 42 days' worth of intervals. For example, a one-day
				// interval (86400000) adds 42, an interval over 42 days adds none, and a zero
				// interval throws, which the outer catch only logs.
				long numberOfPartitions = TablePartitionInitilizationHelper.getNumberOfPartitionsForTable(partitionMetadata.getTableName(),
						partitionMetadata.getPartitionKey(), partitionEndTime, partitionMetadata.getPartitionInterval()) + 3628800000L / interval; //Adding 42 days worth of extra partitions
				AMLog.debug("Number of partitions for table: " + partitionMetadata.getTableName() + " is " + numberOfPartitions);
				for (int i =0; i < numberOfPartitions; i++) {
					String partitionName = partitionMetadata.getTableName() + "_" + partitionStartTime + "_" + partitionEndTime;
					// PostgreSQL treats the FROM bound as inclusive and the TO bound as exclusive.
					String createPartitionQuery = "CREATE TABLE " + partitionName + " PARTITION OF " + tempTableName + " FOR VALUES FROM (" + partitionStartTime + ") TO (" + partitionEndTime + ")";
					try {
						AMConnectionPool.executeUpdateStmt(createPartitionQuery);
					} catch (Exception e) {
						AMLog.debug("Error while creating partition " + partitionName + " : " + e.getMessage());
					}
					//Previous partition ends just before the current partition's start time
					partitionsStartBoundry = partitionStartTime;
					// Each pass steps one interval back, starting one millisecond before the last
					// start. For example, start S gives a next range from S-1-interval to S-1.
					partitionEndTime = partitionStartTime - 1;
					partitionStartTime = partitionEndTime - interval;
				}

				//creating default partition for the table
				try{
					// The default partition takes rows whose key falls outside every created
					// range.
					String queryForDefaultPartitionTable = "CREATE TABLE "+partitionMetadata.getTableName()+"_default PARTITION OF "+tempTableName+" DEFAULT";
					AMConnectionPool.executeUpdateStmt(queryForDefaultPartitionTable);
				} catch (Exception e) {
					AMLog.debug("Error while creating default partition for table "+tempTableName +" : "+ e.getMessage());
				}
				StringBuilder updateMetaDataQuery = new StringBuilder("UPDATE AM_TABLE_PARTITION_METADATA SET START_RANGE = ")
						.append(partitionsStartBoundry).append(", END_RANGE = ").append(partitionsEndBoundry).append(" ");
				if(!isMigrationNeeded) {
					//When migration is needed, this code will be executed in the postprocess of the PartitionDataMigrationHandler
					updateMetaDataQuery.append(", PARTITION_STATUS = '").append(AMPartitionConstants.PARTITION_STATUS.INITIALIZED).append("'");
				}
				updateMetaDataQuery.append(" WHERE TABLE_NAME = '").append(partitionMetadata.getTableName()).append("'");
				// This runs even when some partitions failed, so the stored range is the span that
				// was attempted. An error here reaches the outer catch and is only logged.
				AMConnectionPool.executeUpdateStmt(updateMetaDataQuery.toString());
			}
		} catch(Exception e) {
			AMLog.debug("Error while creating partition " + partitionMetadata.getTableName() + " : " + e.getMessage());
		}
	}
}
