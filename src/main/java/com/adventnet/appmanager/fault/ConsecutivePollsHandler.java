package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Tracks, per resource and attribute, which severity is pending and how many consecutive polls it
 * has been seen, so an event is raised only after the configured number of polls.
 */
public class ConsecutivePollsHandler {
	
	/**
	 * Keyed "resourceID_attributeID", for example "1001_7"; each value maps SEVERITY and
	 * POLLS_COMPLETED to ints and mirrors one row of AM_CONSECUTIVE_POLLSDATA.
	 */
	private static Hashtable<String,HashMap<Integer,Integer>> entityVsSeverityCount = new Hashtable<>();
	//Function to load hashtable during server initialization
	static{
		// Runs once, when the class is first loaded; a query failure there is only printed,
		// leaving an empty cache that getSeverityDetails refills row by row from the table.
		loadCache();
	}
	//Loading value of current severity,polls attempted of an entity to cache
	private static void loadCache() {
		ResultSet rs = null;
		try {
			String query="SELECT RESOURCEID, ATTRIBUTEID, SEVERITY, POLLSCOMPLETED FROM AM_CONSECUTIVE_POLLSDATA";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				// Must build the key exactly as the other methods do, or cached rows would never
				// be found.
				String entity = rs.getLong(1)+"_"+rs.getInt(2);
				HashMap<Integer,Integer> details = new HashMap<>();
				details.put(SEVERITY, rs.getInt(3));
				details.put(POLLS_COMPLETED, rs.getInt(4));
				entityVsSeverityCount.put(entity, details);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	//Severity field
	private static final int SEVERITY = 1;
	//Polls Completed (number of times the current severity has been shown) field
	private static final int POLLS_COMPLETED = 2;
	
	/**
	 * This method is used to decide generation of an event from a generated alert.
	 * 
	 * @param resourceID due to which event has to be generated.
	 * @param attributeID due to which event has to be generated.
	 * @param severity having highest priority.
	 * @param maxPollsToTry number of polls after which event has to be generated.
	 * @return Boolean isEventGenerationNeeded.
	 */
	public static boolean isEventGenerationNeeded(long resourceID, int attributeID,int severity, int maxPollsToTry) {
		try {
			// -1 stands for "no event generated yet", so the first alert never counts as a repeat
			// of the previous severity.
			int previousSeverity = -1;	//Severity of the latest event generated of an entity
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
			if(latestEvent != null && !latestEvent.isEmpty()){
				previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
			}
			// Also caches an empty map for an entity with no row, so later calls skip the database
			// until a save fills it.
			HashMap<Integer,Integer> severityDetails = getSeverityDetails(resourceID, attributeID);	//Getting severity details of entity from cache
			int severityInDB = severityDetails.getOrDefault(SEVERITY,-1);	//Getting severity from results above
			// A severity equal to the latest event's needs no new event, whatever the poll count.
			if(severity == previousSeverity) {	//Checking if latest severity and severity of generating alert are same or not.
				if((maxPollsToTry==1 || severityInDB != -1) && entityVsSeverityCount.containsKey(resourceID+"_"+attributeID)) {	//If No. of Polls to generate the event = 1(non-consecutive) or a pending severity count exists, and the entity exists in the cache, delete the entity.
					deletePollCountDetails(resourceID, attributeID);
				}
				return false;
			}else {
				if (maxPollsToTry == 1) {	//If No. of Polls to generate the event = 1(non-consecutive) then current generated alert becomes primary and generates event instantly.
					if(entityVsSeverityCount.containsKey(resourceID+"_"+attributeID)) {	//If the entity exists in the cache, delete it 
						deletePollCountDetails(resourceID, attributeID);
					}
					return true;
				}else if (severityInDB == -1) {	//If severity of resource doesnt exist in DB (entity doesnt exist) insert new details with the current severity.
					savePollCountValues(resourceID, attributeID, severity, 1);
					return false;
				}else if (severityInDB != severity) {	//If severity of resource exists in DB but not as same as the severity. Update DB with current severity as severity.
					updatePollCountValues(resourceID, attributeID, severity, 1);
					return false;
				}else {	
					int occurredCount = severityDetails.get(POLLS_COMPLETED);	//Get the number of polls a current severity has been generated
					// Once the count has reached the limit it stays there, so the same run does
					// not raise a second event.
					if(occurredCount >= maxPollsToTry) {	//if count has already reached maxpolls, the event was already generated, so no new event
						return false;
					}else {
						occurredCount++;	//Else increment count by 1 and check if count is equal to maxPolls, if yes generate an event and return true.
						updatePollCountValues(resourceID, attributeID, severity, occurredCount);
						// Example: with maxPollsToTry 3, the sightings count 1, 2, 3, and only the
						// call that moves it to 3 returns true.
						if(occurredCount >= maxPollsToTry) {
							return true;
						}else {
							return false;
						}
					}
				}
			}	
		}catch (Exception e) {
			AMLog.debug("ConsecutivePollsHandler :: eventToBeGenerated() :: Exception while processing : "+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This method inserts polls count details into the database.
	 * 
	 * @param resourceID has the resource ID of the attribute.
	 * @param attributeID has the attribute ID of the attribute.
	 * @param severity has the severity as number.
	 * @param pollsCompleted has the number of polls completed.
	 * @throws SQLException when error occurs in inserting the polls count details.
	 */
	private static void savePollCountValues(long resourceID, int attributeID, int severity, int pollsCompleted) throws SQLException {
		String query = "INSERT INTO AM_CONSECUTIVE_POLLSDATA VALUES("+resourceID+","+attributeID+","+severity+","+pollsCompleted+")";
		int status = AMConnectionPool.executeUpdateStmt(query);
		// The cache is written only after the insert reports exactly one row, so it never holds a
		// row that the table lacks.
		if(status==1) {
			HashMap<Integer,Integer> details = new HashMap<>();
			details.put(SEVERITY, severity);
			details.put(POLLS_COMPLETED, pollsCompleted);
			entityVsSeverityCount.put(resourceID+"_"+attributeID,details);
		}
	}
	
	/**
	 * This method gets current severity value and number of times the current severity has been generated.
	 * 
	 * @param resourceID has the resourceID of the attribute.
	 * @param attributeID has the attributeID of the attribute.
	 * @return HashMap with severity as one of the key and polls completed as another key.
	 * @throws SQLException when error occurs in getting the count details from database.
	 */
	private static HashMap<Integer,Integer> getSeverityDetails(long resourceID, int attributeID) throws SQLException {
		HashMap<Integer,Integer> details = new HashMap<>();
		String entity = resourceID+"_"+attributeID;
		if(entityVsSeverityCount.containsKey(entity)) {
			details = entityVsSeverityCount.get(entity);
		}else {
			ResultSet rs = null;
			try {
				String query = "SELECT SEVERITY, POLLSCOMPLETED FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID;
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()) {
					details.put(SEVERITY, rs.getInt(1));
					details.put(POLLS_COMPLETED, rs.getInt(2));
				}
				entityVsSeverityCount.put(entity,details);
			}finally {
				AMConnectionPool.closeResultSet(rs);
			}	
		}
		return details;
	}
	
	
	/**
	 * This method is used to update the polls count details in the database.
	 * 
	 * @param resourceID has the resource ID of the attribute.
	 * @param attributeID has the attribute ID of the attribute.
	 * @param severity that has to be updated to the resource.
	 * @param pollsCompleted has the number of polls completed that has to be updated to the resource.
	 * @throws SQLException when error occurs in updating the details.
	 */
	private static void updatePollCountValues(long resourceID, int attributeID, int severity, int pollsCompleted) throws SQLException {
		String query = "UPDATE AM_CONSECUTIVE_POLLSDATA SET SEVERITY="+severity+",POLLSCOMPLETED="+pollsCompleted+" WHERE RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID;
		int status = AMConnectionPool.executeUpdateStmt(query);
		// Zero updated rows means the table has no row, so the update falls back to an insert.
		if(status==1) {
			// Edits the map object held in the cache in place; getSeverityDetails has already put
			// an entry for this key before any update.
			HashMap<Integer,Integer> details = entityVsSeverityCount.get(resourceID+"_"+attributeID);
			details.put(SEVERITY, severity);
			details.put(POLLS_COMPLETED, pollsCompleted);
		}else {
			savePollCountValues(resourceID, attributeID, severity, pollsCompleted);
		}
	}
	
	/**
	 * This method is used to delete the updated polls count details in the cache and database.
	 * 
	 * @param resourceID has the resource ID of the attribute.
	 * @param attributeID has the attribute ID of the attribute.
	 * @throws SQLException when error occurs in updating the details.
	 */
	public static void deletePollCountDetails(long resourceID, int attributeID) throws SQLException {
		String query = "DELETE FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID;
		int status = AMConnectionPool.executeUpdateStmt(query);
		// If the delete affects no row, the cache entry is left in place.
		if(status==1) {
			entityVsSeverityCount.remove(resourceID+"_"+attributeID);
		}
	}
}
