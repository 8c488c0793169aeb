/*
 * Turns a set of resource ids and a list of time ranges into a new database table of per-resource
 * availability percentages, and returns that table's name. calculate reads the ids from a query
 * and passes them to fetchDowntimeDetails. That method runs the availability Calculator once for
 * each valid range, sums the durations for each resource across ranges, and converts the sums into
 * AvailabilityDTO rows. getAvailabilityTempTable then creates the table and batch-inserts those
 * rows. Each stage prints and swallows its own exceptions, so a table name is returned even when
 * an earlier step failed.
 */
package com.adventnet.appmanager.advancedreports;

import com.adventnet.appmanager.availability.AvailabilityConstants;
import com.adventnet.appmanager.availability.Calculator;
import com.adventnet.appmanager.availability.dto.ConsolidatedAvailabilityDurationDTO;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculator class to calculate the Overall Availability Percentage for the given resources,
 * overall availability percentage includes,
 * UpTime Percentage
 * DownTime Percentage
 * Maintenance Time Percentage
 * Product Downtime Percentage
 * Unmanaged Time Percentage 
 */
public class AvailabilityCalculator {
	
	/**
	 * Method to calculate availability based on availability formatter results
	 *
	 * @param periodRanges list of {from time, to time} ranges for availability calculation
	 * @param query query to fetch resouceids to calculate availability
	 *
	 * @return name of the temporary table holding ResourceId, Uptime, Downtime, Unmanaged, Maintenance and Product Downtime percentages
	 */
	public static String calculate(List<long[]> periodRanges, String query) {
		ResultSet rs = null; 
		List<AvailabilityDTO> availabiltyData = new ArrayList<>();
		try {
			// A null query falls back to every managed object joined to its resource type, leaving
			// out objects of type 'HAI'.
			if(query == null) {
				query = "select RESOURCEID from AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt on mo.TYPE = mrt.RESOURCETYPE and mo.TYPE <> 'HAI'"; //No I18N
			}
			rs = AMConnectionPool.executeQueryStmt(query);
			List<Long> resourceIDsList = new ArrayList<>();
			// Only the first column of each row is read, so a custom query must select the
			// resource id first.
			while (rs.next()) {
				resourceIDsList.add(rs.getLong(1));
			}
			// Results reach availabiltyData by side effect; if an exception stops this step, the
			// list may be empty or partly filled, and the table below is still built from it.
			fetchDowntimeDetails(resourceIDsList, periodRanges, availabiltyData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return getAvailabilityTempTable(availabiltyData);
	}
	
	private static String getAvailabilityTempTable(List<AvailabilityDTO> availabiltyDataList){

		// The name joins the current thread id and the current millisecond with no separator, e.g.
		// thread 12 at millis 345 gives AM_ADV_AVAILABILITY_TEMP_12345; nothing in this class
		// drops the table, it is handed to the caller by name.
		String tableName = "AM_ADV_AVAILABILITY_TEMP_"+Thread.currentThread().getId()+""+System.currentTimeMillis();	//No I18N
		AMLog.debug("###ADV_TEMP_TABLE : "+tableName); //No I18N
		PreparedStatement ps = null;
		try {
			
			// Column order must match the six INSERT parameters below; the RESOURCEID primary key
			// holds because the rows come from a map keyed by resource id.
			AMConnectionPool.executeUpdateStmt("CREATE TABLE "+tableName+"  ( RESOURCEID BIGINT NOT NULL,"  //No I18N
					+ "UPTIME_PERC FLOAT," 
					+ " DOWNTIME_PERC FLOAT," //No I18N
					+ " UNMANAGED_PERC FLOAT,"
					+ "MAINTENANCE_PERC FLOAT," //No I18N
					+ " PRODUCTDOWNTIME_PERC FLOAT,"
					+ "PRIMARY KEY(RESOURCEID))");//No I18N

			ps = AMConnectionPool.getPreparedStatement("INSERT INTO "+tableName+" VALUES(?,?,?,?,?,?)");//No I18N
			
			for(AvailabilityDTO availabilityData : availabiltyDataList) {
				ps.setLong(1, availabilityData.getResourceid());
				ps.setFloat(2, availabilityData.getUptime_percent());
				ps.setFloat(3, availabilityData.getDowntime_percent());
				ps.setFloat(4, availabilityData.getUnmanagedtime_percent());
				ps.setFloat(5, availabilityData.getMaintenancetime_percent());
				ps.setFloat(6, availabilityData.getProductDowntime_Percent());
				
				ps.addBatch();
			}
			
			// All rows go in one batch; with an empty list the table is created and left empty.
			AMConnectionPool.executeBatch(ps);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return tableName;
	}
	
	
	
	private static void fetchDowntimeDetails(List<Long> resourceIDsList, List<long[]> periodRanges, List<AvailabilityDTO> availabiltyData){
		
		Map<Long, Map<String, Long>> availabilityInfo = new HashMap<>();
		
		try {
			
			for(long[] range : periodRanges) {
				// A range is used only when both bounds are positive and start is before end, so
				// {0, 500} or {500, 500} is skipped with an info log.
				if(range[0] > 0 && range[1] > 0 && range[0] < range[1]) {
					// A fresh SUMMARY_RAW calculator is made per range; its result map is expected
					// to hold, under "summary", a map from resource id to consolidated durations.
					Calculator availabilityCalculator = new Calculator(AvailabilityConstants.AvailabilityDataFormat.SUMMARY_RAW);
					Map<String, Object> availabilityDataMap = availabilityCalculator.calculate(resourceIDsList, range[0], range[1]);
					if(availabilityDataMap != null && availabilityDataMap.containsKey("summary")) {
						
						@SuppressWarnings("unchecked")
						Map<Long, ConsolidatedAvailabilityDurationDTO> availabilitySummary = (Map<Long, ConsolidatedAvailabilityDurationDTO>) availabilityDataMap.get("summary"); //No I18N
						if(availabilitySummary != null) {
							for(Map.Entry<Long, ConsolidatedAvailabilityDurationDTO> entry : availabilitySummary.entrySet()) {
								// The per-entry try keeps one bad resource from stopping the rest
								// of this range.
								try {
									Long resourceID = entry.getKey();
									ConsolidatedAvailabilityDurationDTO availabilityProps = entry.getValue();
									
									// computeIfAbsent creates the totals map the first time a
									// resource appears in any range, so later ranges add to the
									// same sums.
									Map<String, Long> resourceAvailabilityMap = availabilityInfo.computeIfAbsent(resourceID, k -> new HashMap<String, Long>());
									
									// Each total is a running sum across ranges, e.g. ranges with
									// durations 3600 and 7200 leave TotalDuration at 10800.
									resourceAvailabilityMap.put("TotalDuration", resourceAvailabilityMap.getOrDefault("TotalDuration", 0L)+availabilityProps.getTotalDuration()); //No I18N
									resourceAvailabilityMap.put("TotalUptime", resourceAvailabilityMap.getOrDefault("TotalUptime", 0L)+availabilityProps.getTotalUptime()); //No I18N
									resourceAvailabilityMap.put("TotalDowntime", resourceAvailabilityMap.getOrDefault("TotalDowntime", 0L)+availabilityProps.getTotalDowntime()); //No I18N
									resourceAvailabilityMap.put("TotalUnmanagedtime", resourceAvailabilityMap.getOrDefault("TotalUnmanagedtime", 0L)+availabilityProps.getTotalUnmanagedtime()); //No I18N
									resourceAvailabilityMap.put("TotalScheduledtime", resourceAvailabilityMap.getOrDefault("TotalScheduledtime", 0L)+availabilityProps.getTotalScheudledMaintenance()); //No I18N
									resourceAvailabilityMap.put("TotalProductDowntime", resourceAvailabilityMap.getOrDefault("TotalProductDowntime", 0L)+availabilityProps.getTotalBuildDowntime()); //No I18N
								}
								catch(Exception e) {
									AMLog.debug("AvailabilityCalculator::fetchDowntimeDetails::Error processing availability data for Resource ID - "+entry.getKey() //No I18N
												+ ":: Exception - "+e.getMessage());  //No I18N
									e.printStackTrace();
								}
							}
						}else {
							AMLog.info("AvailabilityCalculator::fetchDowntimeDetails::Unable to fetch Availability summary for Resource IDs - "+resourceIDsList.toString() //No I18N
									+ ":: Start Time - "+range[0]+ ":: End Time - "+range[1]); //No I18N
						}
					}
					else {
						AMLog.info("AvailabilityCalculator::fetchDowntimeDetails::No availability data found for the provided Resource IDs - "+resourceIDsList.toString()  //No I18N
								+ ":: Start Time - "+range[0]+ ":: End Time - "+range[1]); //No I18N
					}
				} else {
					AMLog.info("AvailabilityCalculator::fetchDowntimeDetails::Invalid time range provided:: Start Time - "+range[0]+ ":: End Time - "+range[1]); //No I18N
				}
			}
		} catch(Exception ex) {
				// An exception here ends the loop over the remaining ranges, but totals already
				// gathered are still converted below.
				AMLog.debug("AvailabilityCalculator::fetchDowntimeDetails::Error occurred while retrieving Availability Data::" //No I18N
				+ "Resource IDs - "+resourceIDsList.toString()+"::Exception - "+ex.getMessage()); //No I18N
				ex.printStackTrace();
		}
			
		// Second phase: each resource's summed durations become percentages of its own total
		// duration.
		for(Map.Entry<Long, Map<String, Long>> entry : availabilityInfo.entrySet()) {
			try {
				Long resourceID = entry.getKey();
				Map<String, Long> resourceAvailabilityMap = entry.getValue();
				
				long totalDuration = resourceAvailabilityMap.getOrDefault("TotalDuration", 0L); //No I18N
				long totalUptime = resourceAvailabilityMap.getOrDefault("TotalUptime", 0L); //No I18N
				long totalDowntime = resourceAvailabilityMap.getOrDefault("TotalDowntime", 0L); //No I18N
				long totalUnmanagedtime = resourceAvailabilityMap.getOrDefault("TotalUnmanagedtime", 0L); //No I18N
				long totalScheduledtime = resourceAvailabilityMap.getOrDefault("TotalScheduledtime", 0L); //No I18N
				long totalProductDowntime = resourceAvailabilityMap.getOrDefault("TotalProductDowntime", 0L); //No I18N
				
				// These defaults apply when total duration is zero, so such a resource reports
				// 100% up and 0% elsewhere rather than dividing by zero.
				float upPercent = 100f;
				float downPercent = 0f;
				float unmangedPercent = 0f;
				float maintenancePercent = 0f;
				float productDowntimePercent = 0f;
				
				if(totalDuration > 0) {
				 // The cast to float before dividing avoids integer division, e.g. 9000 up of
				 // 10800 gives about 83.333336, which the Builder then rounds to 83.33.
				 upPercent = ((float) totalUptime / totalDuration) * 100;
				 downPercent = ((float) totalDowntime / totalDuration) * 100;
				 unmangedPercent = ((float) totalUnmanagedtime / totalDuration) * 100;
				 maintenancePercent = ((float) totalScheduledtime / totalDuration) * 100;
				 productDowntimePercent = ((float) totalProductDowntime / totalDuration) * 100;
				}
				
				// The Builder rounds every percentage to two decimal places; the resource id is
				// stored as given.
				AvailabilityDTO availabilityDTO = new AvailabilityDTO.Builder()
				                                  .setResourceid(resourceID)
		                                      .setUptime_percent(upPercent)
		                                      .setDowntime_percent(downPercent)
		                                      .setMaintenancetime_percent(maintenancePercent)
		                                      .setProductDowntime_Percent(productDowntimePercent)
		                                      .setUnamnagedtime_percent(unmangedPercent)
		                                      .build();
				availabiltyData.add(availabilityDTO);
			}
			catch(Exception e) {
				AMLog.debug("AvailabilityCalculator::fetchDowntimeDetails::Error while building AvailabilityDTO for Resource ID - "+entry.getKey(), e); //No I18N
				e.printStackTrace();
			}
		}
	}
}
