package com.adventnet.appmanager.server.partitionframework.maintenance;

import java.util.ArrayList;
import java.util.List;

/**
 * The abstract class PartitionManager defines the common behavior for managing database partitions.
 * This class provides a method to retrieve partition ranges that are not yet created since the last end range.
 */
public abstract class PartitionManager {

	/**
	 * Initiates partition maintenance, which is a generalized process applicable across different database types.
	 * Subclasses will implement the database-specific logic.
	 */
	public abstract void initiateMaintenance();

	/**
	 * Retrieves a list of partition ranges that do not exist yet based on the provided partition interval
	 * and the last known end range, up to 21 days from the current time.
	 *
	 * @param partitionInterval The interval for each partition in milliseconds.
	 * @param endRange          The end range from which new partitions need to be created.
	 * @return A list of partition ranges, where each range is represented by an array {start, end}.
	 */
	protected List<long[]> getPartitions(long partitionInterval, long endRange) {
		List<long[]> partitions = new ArrayList<>();
		// 1814400000 ms is 21 days, which is the same horizon used by PartitionCreationHandler.
		long timeAfter2Weeks = System.currentTimeMillis() + 1814400000L;

		// Each range starts one millisecond after the previous end, so boundaries never overlap.
		long partitionStartTime = endRange + 1; // Start from the next interval

		// Returns an empty list when endRange is already past the horizon. A range that starts on
		// or before the horizon may end after it.
		while (partitionStartTime <= timeAfter2Weeks) {
			// With endRange 1000 and interval 100, the ranges are {1001,1101} and then
			// {1102,1202}.
			long partitionEndTime = partitionStartTime + partitionInterval; // Calculate end time
			long[] partition = {partitionStartTime, partitionEndTime}; // Create partition range
			partitions.add(partition); // Add to the list
			partitionStartTime = partitionEndTime + 1; // Move to the next partition range
		}

		return partitions; // Return the list of partition ranges
	}


}
