/*
 * Repairs availability downtime rows in AM_MO_DowntimeData, and optionally in AM_HEALTH_ALERTDATA,
 * where a row with UPTIME 0 is an open downtime. The repairs are: delete extra open rows, delete
 * overlapping or impossible rows, and close open rows when a later severity-5 event or alert shows
 * recovery. Each method builds SQL text and reads through AMConnectionPool. Its deletes or updates
 * go into a JDBC batch or run at once, and each change query is also handed to
 * EnterpriseUtil.addUpdateQueryToFile. The methods need no call order and share only the static
 * attribute cache. Exceptions are printed and swallowed, so callers get no failure signal.
 */
package com.adventnet.appmanager.server.datacorrection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AMDataCorrectionUtil {
	
	/**
	 * Cache from a resource id string to its availability attribute id string, filled only by
	 * getAvailabilityAttribute and shared by all callers; nothing in this class removes entries.
	 */
	private static Properties availabilityMap = new Properties();

	public static void correctAllResourcesForAvailability() {
		AMLog.fatal("DataCorrection : In correctAllResourcesForAvailability");
		ResultSet set = null;
		try
		{
			// The union adds one row per (RESID, TYPE, REASONID) carrying the newest DOWNTIME and
			// UPTIME -1. Within a resource, UPTIME desc puts an open row (0) ahead of that marker
			// at the same time. Example: rows (7,500,0), (7,300,0), (7,100,900) read as (7,500,0),
			// (7,500,-1), (7,300,0). The first is kept, the marker is skipped and DOWNTIME 300 is
			// deleted. The closed row at 100 is never read.
			String query = "select * from AM_MO_DowntimeData where UPTIME=0  union select RESID, max(DOWNTIME), -1, TYPE, REASONID from AM_MO_DowntimeData group by RESID, TYPE, REASONID order by RESID, DOWNTIME desc, UPTIME desc";
			
			AMConnectionPool.getInstance();
			Statement batchStmt = null;
			try
			{
				batchStmt = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			}
			catch(Exception excep)
			{
				excep.printStackTrace();
				// The query has not run yet, so the finally block finds set null and closes
				// nothing.
				return;
			}
			set =AMConnectionPool.executeQueryStmt(query);
			int resId = -1;
			long downTime = -1;
			int upTime = -1;
			// keep the first entry of each resource and delete its other open entries
			while(set.next())
			{
				int tempResId = set.getInt(1);
				downTime = set.getLong(2);
				upTime = set.getInt(3);
				int type = set.getInt("TYPE");
				// Type 4 rows are never deleted here and do not become the kept first row of a
				// resource.
				if (type == 4) {
					continue;
				}
				
				// The first non-type-4 row of each resource is kept. When the resource's newest
				// row is closed, that first row is the -1 marker, so every open row of the
				// resource is deleted.
				if (tempResId != resId) {
					resId = tempResId;
					continue;
				}
				// Marker rows exist only for ordering and must never produce a delete.
				if (upTime == -1) {
					continue;
				}
				
				// The delete matches on RESID and DOWNTIME only, so it removes every row of the
				// resource at that downtime, whatever its UPTIME or TYPE.
				String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME = "+downTime+" and RESID="+resId;
				AMLog.debug("Entry : " + tempResId + "\t" + downTime + "\t" + upTime );
				AMLog.debug("DataCorrection : Query : "+cleanupQuery+" - for resource id "+resId);
				try
				{
					batchStmt.addBatch(cleanupQuery);
					EnterpriseUtil.addUpdateQueryToFile(cleanupQuery);
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
			}
			try
			{
				// Deletes run only after the whole result has been read; a failing batch is
				// printed and the statement is still closed.
				batchStmt.executeBatch();
			}
			catch(Exception ex1)
			{
				ex1.printStackTrace();
			}
			finally
			{
				// the statement's connection goes back to its pool too
				AMConnectionPool.closeStatement(batchStmt);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(set != null)
				{
					AMConnectionPool.closeStatement(set);
				}
			}
			catch(Exception e3)
			{
				e3.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pass as correctAllResourcesForAvailability but limited to one resource, so the ordering
	 * needs no RESID and a flag replaces the resource change test.
	 */
	public static void correctResourceForAvailability(int resourceId) {
		
		AMLog.fatal("DataCorrection : Correcting resource id " + resourceId );
		ResultSet set = null;
		try
		{
			AMConnectionPool.getInstance();
			String query = "select * from AM_MO_DowntimeData where UPTIME=0 and RESID='"+resourceId+"' union select RESID,max(DOWNTIME),-1,TYPE,REASONID from AM_MO_DowntimeData where RESID='"+resourceId+"' group by RESID, TYPE, REASONID order by DOWNTIME desc, UPTIME desc";
			set =AMConnectionPool.executeQueryStmt(query);
			Statement batchStmt = null;
			try
			{
				batchStmt = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			}
			catch(Exception excep)
			{
				excep.printStackTrace();
				return;
			}
			boolean firstTime = true;
			
			while(set.next())
			{
				int type = set.getInt("TYPE");
				if (type == 4) {
					continue;
				}
				// The first non-type-4 row is kept: either the newest open row or the -1 marker
				// for the newest downtime.
				if (firstTime) {
					firstTime = false;
					continue;
				}
				if(set.getInt(3) == -1) {
					continue;
				}
				
				String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME = "+set.getLong(2)+" and RESID="+resourceId;
				AMLog.debug("DataCorrection : correctResourceForAvailability : " + cleanupQuery);
				try
				{
					batchStmt.addBatch(cleanupQuery);
					EnterpriseUtil.addUpdateQueryToFile(cleanupQuery);
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
			}
			try
			{
				batchStmt.executeBatch();				
			}
			catch(Exception ex1)
			{
				ex1.printStackTrace();
			}
			finally
			{
				// the statement's connection goes back to its pool too
				AMConnectionPool.closeStatement(batchStmt);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(set != null)
				{
					AMConnectionPool.closeStatement(set);
				}
			}
			catch(Exception e3)
			{
				e3.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks one resource's non-type-4 rows in time order and deletes a row when the next row
	 * starts before it ends. Example: (100,400), (300,600), (700,0): 300 < 400 deletes (100,400);
	 * 700 < 600 is false.
	 */
	public static void correctOverlappingEntriesForAvailability(int resourceId) {
		
		AMLog.fatal("DataCorrection : correctOverlappingEntriesForAvailability resource id " + resourceId);
		ResultSet set = null;
		try
		{
			AMConnectionPool.getInstance();
			String query = "select * from AM_MO_DowntimeData where RESID='"+resourceId+"' AND TYPE!=4 order by DOWNTIME, UPTIME";
			set =AMConnectionPool.executeQueryStmt(query);
			Statement batchStmt = null;
			try
			{
				batchStmt = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			}
			catch(Exception excep)
			{
				excep.printStackTrace();
				return;
			}
			// With these start values, the first row can match only if its downtime is below -1.
			long previousDownTime = -1;
			long previousUpTime = -1;
			while(set.next())
			{
				long downTime = set.getLong(2);
				long upTime = set.getLong(3);
				// Only the immediately preceding row is compared, even when it is already queued
				// for deletion. An open predecessor (UPTIME 0) can never match, since a downtime
				// would have to be negative.
				if(downTime < previousUpTime) {
					String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME = "+previousDownTime+" AND UPTIME = "+previousUpTime+" AND RESID="+resourceId;
					AMLog.debug("DataCorrection : correctOverlappingEntriesForAvailability : " + cleanupQuery);
					try
					{
						batchStmt.addBatch(cleanupQuery);
						EnterpriseUtil.addUpdateQueryToFile(cleanupQuery);
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
					}
				}
				previousDownTime = downTime;
				previousUpTime = upTime;
			}
			try
			{
				batchStmt.executeBatch();
			}
			catch(Exception ex1)
			{
				ex1.printStackTrace();
			}
			finally
			{
				// the statement's connection goes back to its pool too
				AMConnectionPool.closeStatement(batchStmt);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				if(set != null)
				{
					AMConnectionPool.closeStatement(set);
				}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs two deletes directly, not batched, each in its own try, so a failure in the first still
	 * lets the second run.
	 */
	public static void correctInconsistentDataForAvailability(int resourceId) {
		
		AMLog.fatal("DataCorrection : correctInconsistentDataForAvailability resource id " + resourceId);
		AMConnectionPool.getInstance();
		try {
			// delete all the entry which are inconsistent
			long delayTime = 300000;
			// Removes closed rows whose downtime lies after their uptime; open rows (UPTIME 0) are
			// excluded.
			String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME>UPTIME and UPTIME<>0  and RESID='"+resourceId+"'";
			AMLog.debug("DataCorrection : correctInconsistentDataForAvailability : " + cleanupQuery);
			try
			{
				AMConnectionPool.executeUpdateStmt(cleanupQuery);
				EnterpriseUtil.addUpdateQueryToFile(cleanupQuery);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
			// Times are compared with System.currentTimeMillis, so the 300000 slack is five
			// minutes. Example: now 1,000,000 gives a bound of 1,300,000, and any row of the
			// resource with either time above it is deleted.
			cleanupQuery = "delete from AM_MO_DowntimeData where (uptime > "+(System.currentTimeMillis()+delayTime)+" OR downtime > "+(System.currentTimeMillis()+delayTime)+") and RESID IN ("+resourceId+")";
			try
			{
				AMConnectionPool.executeUpdateStmt(cleanupQuery);
				EnterpriseUtil.addUpdateQueryToFile(cleanupQuery);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * To check and update the false downtime
	 * @param resourceId
	 * @param resourceType
	 */
	public static void checkFalseDowntime(int resourceId,String resourceType)
	{
	    // Wraps the single id in a list for the list overload; resourceType is passed along
	    // unchanged.
	    ArrayList<String> resourceList=new ArrayList<String>();
	    resourceList.add(String.valueOf(resourceId));
		checkFalseDowntime(resourceList,resourceType);
	}

	public static void checkFalseDowntime(ArrayList<String> resIds,String resourceType)
	{
		
		ResultSet alertResult=null;
		try
		{
			// Holds one newest row per resource, from getRecentdowntimes.
			Map<Long,Map<String,Long>> downtimes=getRecentdowntimes(resIds);
			for(Map.Entry<Long, Map<String, Long>> entry : downtimes.entrySet()) {
			    Long resourceId = entry.getKey();
			    Long uptime=entry.getValue().get("uptime");
			    Long downtime=entry.getValue().get("downtime");
			    // Acts only when the newest row is still open and has a real start time.
			    if (uptime==0 && downtime!=0)
			    {	
					long alerttime = 0;
					String entity=getAvailabilityAttribute(String.valueOf(resourceId));
					// Looks for the latest severity-5 Event on the resource's availability entity,
					// of the form "<resid>_<attributeid>", after the downtime began.
					String alertQuery = "select ttime from Event  where entity='"+resourceId+"_"+entity+"'"+" and ttime > "+downtime+" and severity=5 order by ttime desc";
					// DBQueryUtil.getTopNValues limits the query to one row, which is the latest
					// because of the descending order.
					alertQuery=DBQueryUtil.getTopNValues(alertQuery, 1);
					try
					{
	                    alertResult=AMConnectionPool.executeQueryStmt(alertQuery);
	                    if(alertResult.next())
			            {
			                alerttime=alertResult.getLong(1);
			                // Closes the open row by setting its uptime to that event time,
			                // matching the row by resource and its exact downtime.
			                String downtimeCorrection = "update AM_MO_DowntimeData set uptime="+alerttime+" where RESID="+resourceId+" and downtime="+downtime;
	 		                AMConnectionPool.executeUpdateStmt(downtimeCorrection);
	 		                EnterpriseUtil.addUpdateQueryToFile(downtimeCorrection);
			                AMLog.debug("AMDataCorrectionUtil : Availability Correction " +downtimeCorrection);
			            }
	 				}
					finally
					{
	                    // The inner try has no catch, so an exception for one resource reaches the
	                    // outer catch and the remaining resources are not checked.
	                    AMConnectionPool.closeResultSet(alertResult);
	                }
			    }    
			}
		}
	    catch(Exception exc)
	    {
	        exc.printStackTrace();
	    }
	}

/**
* Returns the most recent downtime entries for the given resource ids.
*
* @param resIds The list of resource IDs to retrieve the most recent downtime entries for.
* @return A map containing the downtime entries for the given resource IDs. The key is the resource ID,
* and the value is a map containing the uptime and downtime values for the most recent downtime
* for the resource.
*/
	public static Map<Long,Map<String,Long>> getRecentdowntimes(ArrayList<String> resIds)
	{
		ResultSet uptimeResult=null;
		PreparedStatement ps=null;
		Map<Long,Map<String,Long>> downtimes= new HashMap<>();
		try
		{
			// The inner query finds each requested resource's newest DOWNTIME, and the join pulls
			// the full row at that time; the IN list holds one placeholder per id.
			String query="SELECT  dt.RESID,dt.DOWNTIME, dt.UPTIME  FROM AM_MO_DowntimeData dt INNER JOIN ( SELECT RESID, MAX(DOWNTIME) AS max_downtime   FROM  AM_MO_DowntimeData  where RESID "+DBQueryUtil.getInPreparedStmt(resIds.size())+"  GROUP BY RESID ) data ON dt.RESID = data.RESID AND dt.DOWNTIME = data.max_downtime ";
			ps=AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < resIds.size(); i++) {
				// Each id must parse as a long; a non-numeric id throws, is printed, and leaves
				// the map empty.
				ps.setLong(i+1, Long.parseLong(resIds.get(i)));
			}
			uptimeResult=AMConnectionPool.executeQuery(ps);
			while(uptimeResult.next())
			{
				Map<String,Long> times=new HashMap<>();
				times.put("downtime", uptimeResult.getLong("DOWNTIME"));
				times.put("uptime", uptimeResult.getLong("UPTIME"));
				// If a resource has several rows at its newest downtime, the last one read
				// replaces the others.
				downtimes.put(uptimeResult.getLong("RESID"), times);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(uptimeResult, ps);
		}
		// Never null: on any failure the caller gets the map as filled so far.
		return downtimes;
	}
	/**
	 * Used to update false downtime in Am_Mo_Downtime table, Like Downtime value is valid but no correponding resource up time alert available for it.
	 */
	public static void updateFalseDownTime() {
		// Two passes, monitor availability then optionally health alerts, close open rows whose
		// entity has a later severity-5 Alert. Their updates and deletes share two batches that
		// run once at the end, with updates before deletes.
		AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime() :: Monitor false time checking Starts - "+System.currentTimeMillis());
		ResultSet rs = null;
		String downQry = "SELECT DISTINCT RESID,DOWNTIME from AM_MO_DowntimeData where UPTIME = 0 and TYPE =1 order by DOWNTIME desc";
		Statement updateStmt = null;
		Statement deleteStmt = null;
		try {
			// Both statements collect batches from both passes; nothing is written until the end
			// of the method.
			updateStmt = AMConnectionPool.getConnection().createStatement();
			deleteStmt = AMConnectionPool.getConnection().createStatement();
			StringBuilder entities_str = new StringBuilder();
			HashMap<Long, Long> modownTimeMap = new HashMap<>();
			rs = AMConnectionPool.executeQueryStmt(downQry);
			while (rs.next()) {
				long resid = rs.getLong(1);
				// The availability attribute is parsed as a long; a missing attribute throws here
				// and ends the first pass through the catch.
				long entity = Long.parseLong(getAvailabilityAttribute(String.valueOf(resid)));
				// The query returns rows newest first, so keeping the first row maps a resource
				// with several open rows to its newest DOWNTIME. The stray-row delete then removes
				// the older open rows.
				if (!modownTimeMap.containsKey(resid)) {
					modownTimeMap.put(resid, rs.getLong(2));
				}
				// One entity per row read, so a resource with several open rows is listed more
				// than once in the IN clause.
				entities_str.append("'" + resid + "_" + entity + "'").append(",");
			}
			if (entities_str.length() > 0) {
				// Closes the first result before rs is reused, so the finally block closes only
				// the alert result.
				AMConnectionPool.closeResultSet(rs);
				entities_str.setLength(entities_str.length() - 1);
				String alertQuery = "select modtime, source from Alert where entity IN (" + entities_str
						+ ") and severity=5";
				rs = AMConnectionPool.executeQueryStmt(alertQuery);
				while (rs.next()) {
					long alerttime = rs.getLong(1);
					// The Alert source column is read as the resource id and used to find that
					// resource's downtime in the map.
					long resourceid = rs.getLong(2);
					long downtime = modownTimeMap.get(resourceid);
					// An alert at or before the downtime does not show recovery from it, so the
					// row is left open and the case is only logged.
					if (alerttime > downtime) {
						String downtimeCorrection = "UPDATE AM_MO_DowntimeData SET UPTIME=" + alerttime
								+ " WHERE RESID=" + resourceid + " AND DOWNTIME=" + downtime;
						// After the newest open row is closed, older open rows of the same
						// resource are removed; they are queued in the separate delete batch.
						String strayEntriesRemove = "DELETE FROM AM_MO_DowntimeData WHERE RESID=" + resourceid + " AND UPTIME=0 AND DOWNTIME<" + downtime;
						updateStmt.addBatch(downtimeCorrection);
						deleteStmt.addBatch(strayEntriesRemove);
						AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime() :: Availabiltiy data correction query :: " + downtimeCorrection);
						// The same statements in parameterized form, with values and "long" type
						// names, are what goes to addUpdateQueryToFile; the literal forms are
						// batched and logged.
						downtimeCorrection = "UPDATE AM_MO_DowntimeData SET UPTIME=? WHERE RESID= ? AND DOWNTIME=?";
						strayEntriesRemove = "DELETE FROM AM_MO_DowntimeData WHERE RESID=? AND UPTIME=0 AND DOWNTIME < ?";
						EnterpriseUtil.addUpdateQueryToFile(downtimeCorrection,
								new String[]{String.valueOf(alerttime), String.valueOf(resourceid), String.valueOf(downtime)},
								new String[]{"long", "long", "long"});
						EnterpriseUtil.addUpdateQueryToFile(strayEntriesRemove,
								new String[]{String.valueOf(resourceid), String.valueOf(downtime)},
								new String[]{"long", "long"});
					} else {
						AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime() :: Unable to update false availability uptime, Alerttime = " + alerttime + " and Downtime = " + downtime);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		// The health-alert pass runs only when the global configuration flag
		// am.healthalert.correction is true.
		boolean isHealthAlert=DBUtil.getGlobalConfigValueasBoolean("am.healthalert.correction");
		AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime() :: Health Alert data correction enabled :: "+isHealthAlert);
		if (isHealthAlert) {
			ResultSet alertResult=null;
			try {
				StringBuilder entities_str = new StringBuilder();
				downQry = "SELECT DISTINCT RESID,DOWNTIME,ATTRIBUTEID FROM AM_HEALTH_ALERTDATA WHERE UPTIME=0  AND SEVERITY=1 order by DOWNTIME desc";
				HashMap<Long, Long> healthDowntimeMap = new HashMap<>();
				rs = AMConnectionPool.executeQueryStmt(downQry);
				while (rs.next()) {
					long resid = rs.getLong(1);
					long entity = rs.getLong(3);
					// Entities here come straight from ATTRIBUTEID, not from
					// getAvailabilityAttribute.
					healthDowntimeMap.put(resid, rs.getLong(2));
					entities_str.append("'" + resid + "_" + entity + "'").append(",");
				}
				if (entities_str.length() > 0) {
					entities_str.setLength(entities_str.length() - 1);
					String alertQuery = "select modtime, source from Alert where entity IN (" + entities_str
							+ ") and severity=5";
					alertResult= AMConnectionPool.executeQueryStmt(alertQuery);
					while (alertResult.next()) {
						long alerttime = alertResult.getLong(1);
						long resourceid = alertResult.getLong(2);
						long downtime = healthDowntimeMap.get(resourceid);
						if (alerttime > downtime) {
							String downtimeCorrection = "UPDATE AM_HEALTH_ALERTDATA SET UPTIME=" + alerttime
									+ " WHERE RESID=" + resourceid + " AND DOWNTIME=" + downtime;
							String strayEntriesRemove = "DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID=" + resourceid + " AND UPTIME=0 AND DOWNTIME<" + downtime;
							// Added to the same batches as the first pass, so both passes' changes
							// run in one executeBatch per statement.
							updateStmt.addBatch(downtimeCorrection);
							deleteStmt.addBatch(strayEntriesRemove);
							AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime() :: Health Alert data correction query :: " + downtimeCorrection);
							downtimeCorrection = "UPDATE AM_HEALTH_ALERTDATA SET UPTIME=? WHERE RESID= ? AND DOWNTIME=?";
							strayEntriesRemove = "DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID=? AND UPTIME=0 AND DOWNTIME < ?";
							EnterpriseUtil.addUpdateQueryToFile(downtimeCorrection,
									new String[]{String.valueOf(alerttime), String.valueOf(resourceid), String.valueOf(downtime)},
									new String[]{"long", "long", "long"});
							EnterpriseUtil.addUpdateQueryToFile(strayEntriesRemove,
									new String[]{String.valueOf(resourceid), String.valueOf(downtime)},
									new String[]{"long", "long"});
						} else {
							AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime() :: Unable to update false health alert uptime, Alerttime = " + alerttime + " and Downtime = " + downtime);
						}
					}
				}

			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closeResultSet(alertResult);
			}

		}
		try {
			// Both calls share one try, so if the update batch fails, the delete batch does not
			// run.
			updateStmt.executeBatch();
			deleteStmt.executeBatch();
		} catch (Exception e) {
			AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime():: Exception while updating the queries : "+e.getMessage());
			e.printStackTrace();
		} finally {
			// Batches are cleared and the statements closed even when execution failed.
			if (updateStmt != null) {
				try {
					updateStmt.clearBatch();
					updateStmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (deleteStmt != null) {
				try {
					deleteStmt.clearBatch();
					deleteStmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		AMLog.logCleanupInfo("AMDataCorrectionUtil.updateFalseDownTime() :: Monitor false time checking Ends - "+System.currentTimeMillis());
	}
	
	/**
	 * Returns the id of the resource's type-1 attribute for its resource type, using
	 * availabilityMap as a cache keyed by the resource id string.
	 */
	private static String getAvailabilityAttribute(String resourceId)
    {
		String availabilityAttribute = availabilityMap.getProperty(resourceId);
		if(availabilityAttribute != null)
		{
			return availabilityAttribute;
		}
		String attribQuery = "select ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedObject where AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=1 and resourceid="+resourceId;
		AMConnectionPool.getInstance();
		ResultSet attribSet = null;
		try
		{
			attribSet = AMConnectionPool.executeQueryStmt(attribQuery);
			if(attribSet.next())
			{
				// Only a found attribute is cached, so a resource without one is queried again on
				// every call.
				availabilityMap.put(resourceId, AMSecurityUtil.parseLongtoStr(attribSet.getString(1)));				    
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				if(attribSet != null)
				{
					AMConnectionPool.closeStatement(attribSet);
				}
			}
			catch(Exception ex)
			{
				//do nothing
			}
		}
		// Null when no attribute row was found or the query failed.
		return availabilityMap.getProperty(resourceId);
		
    }

}
