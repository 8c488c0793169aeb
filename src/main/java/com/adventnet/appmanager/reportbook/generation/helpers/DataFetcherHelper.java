/*
 * Maps an attribute key to the numeric attribute IDs it stands for. Three named keys are resolved
 * by querying AM_ATTRIBUTES by attribute name, which may match several rows. Any other key is
 * parsed as a single numeric ID. Failures produce an empty or partial list rather than an
 * exception.
 */
package com.adventnet.appmanager.reportbook.generation.helpers;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class DataFetcherHelper {

	public static List<Long> getAttributeIdFromKey(String attributeKey) {
		
		List<Long> attributeIds = new ArrayList<>();
		if (attributeKey == null || attributeKey.isEmpty()) {
			return attributeIds;
		}
		
		try {
			switch (attributeKey) {
			case "cpu":
				return getAttributeIdsFromDB("CPU Utilization");
			case "mem":
				return getAttributeIdsFromDB("Physical Memory Utilization");
			case "disk_util":
				return getAttributeIdsFromDB("Total DiskUtilization");
			default:
				attributeIds.add(Long.parseLong(attributeKey));
				break;
			}
		} catch (NumberFormatException e) {
			// A key that is not one of the three names and not a number is logged and yields an
			// empty list.
			AMLog.debug("Invalid attribute key format: " + attributeKey);
		}

		return attributeIds;
	}
	
	
	
	private static List<Long> getAttributeIdsFromDB(String key){
		List<Long> attributeIds = new ArrayList<Long>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE = ?");
			ps.setString(1, key);
			
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				attributeIds.add(rs.getLong("ATTRIBUTEID"));
			}		
		}catch (Exception e) {
			// A query error keeps any IDs already read rather than discarding them.
			e.printStackTrace();
		} finally {

			// The result set and statement are closed on both the success and the error path.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attributeIds;
	}
}
