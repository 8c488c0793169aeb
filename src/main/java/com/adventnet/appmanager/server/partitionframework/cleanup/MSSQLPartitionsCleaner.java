/*
 * Finds the SQL Server partitions of a table whose range boundary lies below a cutoff, by joining
 * the system catalog views, and removes each one by merging its boundary in the partition function
 * named after the table. The base class calls the lookup first and passes its list of boundary
 * values straight to dropPartitions.
 */
package com.adventnet.appmanager.server.partitionframework.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MSSQLPartitionsCleaner extends PartitionsCleanupManager {

	@Override
	protected List<Object> getListOfPartitionsToBeCleaned(String tableName,
			long minValueInTable) {
		ResultSet rs = null;
		List<Object> partitionsToBeCleaned = new ArrayList<>();
		PreparedStatement preparedStatement = null;
		AMLog.debug("MSSQLPartitionsCleaner : Getting the list of partitions to be cleaned for table: "
				+ tableName + " minValueInTable: " + new Date(minValueInTable));
		try {
			// Each partition is paired with the boundary whose id equals its partition number. The
			// WHERE test on r.value drops rows with no boundary, so only partitions below the
			// cutoff remain. The table name is bound as a parameter, while the cutoff is appended
			// as a numeric literal.
			String query = new StringBuilder()
					.append("SELECT p.partition_number, f.function_id, r.value AS BoundaryValue ")
					.append("FROM sys.tables AS t ")
					.append("JOIN sys.indexes AS i ON t.object_id = i.object_id ")
					.append("JOIN sys.partitions AS p ON i.object_id = p.object_id AND i.index_id = p.index_id ")
					.append("JOIN sys.partition_schemes AS s ON i.data_space_id = s.data_space_id ")
					.append("JOIN sys.partition_functions AS f ON s.function_id = f.function_id ")
					.append("LEFT JOIN sys.partition_range_values AS r ON f.function_id = r.function_id AND r.boundary_id = p.partition_number ")
					.append("WHERE t.name = ? ")
					.append("AND r.value < ").append(minValueInTable)
					.toString();
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			preparedStatement.setString(1, tableName);
			rs = AMConnectionPool.executeQuery(preparedStatement);
			while (rs.next()) {
				// Boundaries are parsed as long millisecond values; a value that is not a number
				// throws, ending the loop and returning whatever was collected.
				String boundaryValue = rs.getString("BoundaryValue");
				AMLog.debug("MSSQLPartitionsCleaner : Partition to be cleaned: "
						+ new Date(Long.parseLong(boundaryValue)));
				partitionsToBeCleaned.add(Long.parseLong(boundaryValue));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStatement);
		}
		return partitionsToBeCleaned;
	}

	@Override
	protected void dropPartitions(String tableName,
			List<Object> listOfPartitionsToBeCleaned) {
		for(Object partitionRange : listOfPartitionsToBeCleaned) {
			// For table T and boundary 1000 this runs ALTER PARTITION FUNCTION T_PF() MERGE RANGE
			// (1000), removing that boundary so its partition merges with the neighbouring one.
			String dropPartitionsQuery = "ALTER PARTITION FUNCTION " + tableName + "_PF() MERGE RANGE (" + partitionRange + ")";
			try
			{
				AMLog.debug("MSSQLPartitionsCleaner : Dropping partition: " + partitionRange + " with query: " + dropPartitionsQuery);
				AMConnectionPool.executeUpdateStmt(dropPartitionsQuery);
			}
			catch (Exception e) {
				// A failed merge is printed and the loop moves on to the next boundary.
				e.printStackTrace();
			}
		}
	}

}
