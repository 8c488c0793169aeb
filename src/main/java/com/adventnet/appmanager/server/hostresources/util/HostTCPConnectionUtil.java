/*
 * Turns the output of a TCP connection statistics script into stored rows and threshold checks,
 * and reads the latest stored row back. handlePersistencyAndAlarms parses the last element of a
 * three-element output vector as JSON and hands it to insertAndAlarmForTCPConnectionStatsData.
 * That method keeps the last raw counters for each resource in a static map. The first sample for
 * a resource only seeds the map; later samples are differenced against it, inserted and checked
 * against thresholds. removeOldTCPConnection clears a resource's baseline so its next sample seeds
 * again. getTCPConnectionStatsDetails returns the newest stored row.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class HostTCPConnectionUtil {
	
	/**
	 * Maps each resource ID to its last raw Active, Failure, Passive and Reset counters.
	 * Established is not kept because it is stored as reported, not as a difference.
	 */
	private static HashMap<Integer, HashMap<String, Long>> oldTCPConnectionStats = new HashMap<Integer, HashMap<String, Long>>(); 
	
	public HostTCPConnectionUtil(){
		
	}
	
	/**
	 * After this, the resource's next sample is treated as a first sample and only seeds the
	 * baseline.
	 */
	public static void removeOldTCPConnection(int resourceID){
		oldTCPConnectionStats.remove(resourceID);
	}
	
	public static void handlePersistencyAndAlarms(int resourceId, String resourceType, Object output, long dcTime) {
		try {
			Vector<String> outputVector = (Vector)output;
			if(outputVector == null || outputVector.isEmpty()){
				AMLog.serverOut("HostTCPConnectionUtil :: Empty output for the TcpConnectionStats script for resourceID"+resourceId);
				return;
			}
			// Only an output of exactly three elements is parsed, and its last element must hold
			// the JSON; any other size is logged and dropped.
			if(outputVector.size() == 3) {
				String jsonOutputString = outputVector.lastElement();
				JSONObject parsedJson = new JSONObject(jsonOutputString);
				insertAndAlarmForTCPConnectionStatsData(resourceId, resourceType, parsedJson, dcTime);
			} else {
				AMLog.serverOut("HostTCPConnectionUtil :: Empty output for the TcpConnectionStats script for resourceID"+resourceId+" Output :"+output);
			}
			
		} catch(Exception e) {
			// Parse and database errors are logged here and not rethrown, so the caller sees no
			// failure.
			AMLog.serverErr("HostTCPConnectionUtil : handlePersistencyAndAlarms : Exception in handlePersistencyAndAlarms for resourceid : "+resourceId+":: Output :"+output);
			AMLog.serverErr("HostTCPConnectionUtil : handlePersistencyAndAlarms : Exception in handlePersistencyAndAlarms for resourceid : "+resourceId+":: Message :"+e.getMessage());
			e.printStackTrace();
		}
	
	}
	
	private static void insertAndAlarmForTCPConnectionStatsData(int resourceID, String resourceType, JSONObject jsonObj, long dcTime) throws Exception {
		PreparedStatement ps=null;
		try {
			JSONObject TCPStat = jsonObj.getJSONObject("TCPConnectionStats");
			// On a resource's first sample nothing is inserted or checked; control goes straight
			// to storing the current counters as the baseline.
			if(oldTCPConnectionStats.containsKey(resourceID)) {
				
				HashMap<String, Long> previousTCPValue = oldTCPConnectionStats.get(resourceID);
				//key = Active, Established, Failure, Passive, Reset
				
				HashMap<String, Long> TCPValue = new HashMap<String, Long>();
				// Active, Failure, Passive and Reset are passed to HostUtil.Delta with the current
				// value first and the previous one second, using 0 when the previous map lacks the
				// key.
				TCPValue.put("Active", HostUtil.Delta(TCPStat.getLong("Active"), (previousTCPValue.getOrDefault("Active", 0L))));
				// Established is stored exactly as reported in the JSON, with no differencing.
				TCPValue.put("Established", TCPStat.getLong("Established"));
				TCPValue.put("Failure", HostUtil.Delta(TCPStat.getLong("Failure"), (previousTCPValue.getOrDefault("Failure", 0L))));
				TCPValue.put("Passive", HostUtil.Delta(TCPStat.getLong("Passive"), (previousTCPValue.getOrDefault("Passive", 0L))));
				TCPValue.put("Reset", HostUtil.Delta(TCPStat.getLong("Reset"), (previousTCPValue.getOrDefault("Reset", 0L))));
				
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO HostTcpWmiDataCollected (RESOURCEID, ACTIVE, ESTABLISHED, FAILURE, PASSIVE, RESET, COLLECTIONTIME) VALUES (?, ?, ?, ?, ?, ?, ?)");
	
				ps.setLong(1, resourceID);
				ps.setLong(2, TCPValue.get("Active"));
				ps.setLong(3, TCPValue.get("Established"));
				ps.setLong(4, TCPValue.get("Failure"));
				ps.setLong(5, TCPValue.get("Passive"));
				ps.setLong(6, TCPValue.get("Reset"));
				ps.setLong(7, dcTime);
				
				AMConnectionPool.executeUpdateStmt(ps);
				
				String[] wmiTCPConnectionAttributeNames = new String[]{"Active","Established","Failure","Passive","Reset"};
	    		AMThresholdApplier apply = new AMThresholdApplier();
	    		for (String wmiTCPConnectionAttributeName : wmiTCPConnectionAttributeNames) {
	    			// Each attribute ID is looked up by name and resource type and must parse as
	    			// an integer. An exception here skips the remaining checks and the baseline
	    			// update at the end, even though the row is already inserted.
	    			apply.applyThreshold(resourceID, Integer.parseInt(AMAttributesCache.getAttributeId(wmiTCPConnectionAttributeName , resourceType)), TCPValue.get(wmiTCPConnectionAttributeName), dcTime);
	    		}
			}
			
			HashMap<String, Long> currentTCPValue = new HashMap<String, Long>();
			currentTCPValue.put("Active", TCPStat.getLong("Active"));
			currentTCPValue.put("Failure", TCPStat.getLong("Failure"));
			currentTCPValue.put("Passive", TCPStat.getLong("Passive"));
			currentTCPValue.put("Reset", TCPStat.getLong("Reset"));
			
			// Replacing the baseline after the insert means the next sample is differenced against
			// this one.
			oldTCPConnectionStats.put(resourceID, currentTCPValue);
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static HashMap<String, Long> getTCPConnectionStatsDetails( Long resourceID){

		HashMap<String, Long> netStatsDetails = new HashMap<String, Long>();
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		try {
			// The subquery finds the newest COLLECTIONTIME for the resource, so the ID is bound
			// twice. If several rows share that time, only the first row is read.
			psQuery = AMConnectionPool.getPreparedStatement("select ACTIVE, ESTABLISHED, FAILURE, PASSIVE, RESET from HostTcpWmiDataCollected where RESOURCEID = ? AND COLLECTIONTIME = (select MAX(COLLECTIONTIME) from HostTcpWmiDataCollected where RESOURCEID = ?)");
			psQuery.setLong(1, resourceID);
			psQuery.setLong(2, resourceID);
			rs = AMConnectionPool.executeQuery(psQuery);
			if (rs.next()) {
				netStatsDetails.put("am.webclient.server.wmi.tcp.attr.active", rs.getLong("ACTIVE"));
				netStatsDetails.put("am.webclient.server.wmi.tcp.attr.established", rs.getLong("ESTABLISHED"));
				netStatsDetails.put("am.webclient.server.wmi.tcp.attr.failure", rs.getLong("FAILURE"));
				netStatsDetails.put("am.webclient.server.wmi.tcp.attr.passive", rs.getLong("PASSIVE"));
				netStatsDetails.put("am.webclient.server.wmi.tcp.attr.reset", rs.getLong("RESET"));
			}
		}catch(Exception e) {
			// On an error, or when no row matches, the returned map is empty.
			AMLog.debug("HostTCPConnectionUtil | getTCPConnectionStatsDetails | Exception Occured while getting the network stats details | ResourceID : "+resourceID+" | "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
		}
		return netStatsDetails;
	}
	
}
