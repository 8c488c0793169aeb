package com.adventnet.appmanager.server.partitionframework.maintenance.mssqlmanager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;
import com.adventnet.appmanager.server.partitionframework.maintenance.PartitionManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * The MSSQLPartitionManager class manages database partitions by initiating the process of
 * updating partitions for different tables. It utilizes AMPartitionHelper to fetch metadata
 * for certain tables and create partitions based on specified intervals.
 */
public class MSSQLPartitionManager extends PartitionManager {

	/**
	 * Adds new ranges to each table by splitting its partition function at each new end time, then
	 * saves the newest end range.
	 */
	@Override
	public void initiateMaintenance() {
		List<PartitionMetadata> partitionList = AMPartitionHelper.getPartitionMetaData(); // Fetch metadata for partitions.
		partitionList.forEach(partition_metadata -> {
			String tableName = partition_metadata.getTableName(); // Get the table name.
			long partitionInterval = partition_metadata.getPartitionInterval(); // Get the partition interval.
			long lastEndRange = partition_metadata.getEndRange(); // Get the last end range.

			// Retrieve missing partitions
			List<long[]> partitions = getPartitions(partitionInterval,lastEndRange);

			// Stream through the list of partitions and map to end times
			List<Long> endtimesList = partitions.stream()
					.map(partition -> partition[1]) // Get the end time
					.collect(Collectors.toList()); // Collect to list

			// Nothing is split or updated once the table is already covered up to the 21-day
			// horizon.
			if (endtimesList.isEmpty()) {
				AMLog.debug("No partitions to create for table " + tableName);
				return; // Skip to next iteration
			}
			// Starts from the last end time in the list, so a failed split still leaves the stored
			// END_RANGE at the final end time.
			AtomicLong finalEndRange = new AtomicLong(endtimesList.get(endtimesList.size()-1));

			String partitionFunctionName = tableName +"_PF";
			String partitionSchemeName = tableName + "_PS";

			// Splits are applied in ascending order; each one needs NEXT USED set on the scheme
			// before the split.
			endtimesList.forEach(endtime -> {
				// SQL query to specify the next partition filegroup
				String assignNextPartitionFileGroup = "ALTER PARTITION SCHEME " + partitionSchemeName +" NEXT USED [PRIMARY]";

				// SQL query to split the partition range, adjusting the partition function.
				String alterPartitionFunctionQuery = String.format("ALTER PARTITION FUNCTION %s () SPLIT RANGE (%d)", partitionFunctionName, endtime);

				try {
					// Execute the SQL queries.
					AMConnectionPool.executeUpdateStmt(assignNextPartitionFileGroup);
					AMConnectionPool.executeUpdateStmt(alterPartitionFunctionQuery);
					// An AtomicLong is used because lambdas can only capture effectively final
					// variables.
					finalEndRange.set(endtime);
				} catch (Exception e1) {
					e1.printStackTrace();
					AMLog.debug("Error while creating partition " + partitionFunctionName + " : " + e1.getMessage());
				}
			});
			// END_RANGE is updated even when some splits failed, so those ranges are not retried
			// by later runs.
			try {
				AMConnectionPool.executeUpdateStmt(String.format("UPDATE AM_TABLE_PARTITION_METADATA SET END_RANGE = "+finalEndRange.longValue()+ " WHERE TABLE_NAME = '%s'", tableName));
			}catch (Exception e){
				e.printStackTrace();
			}
		});
	}
}
