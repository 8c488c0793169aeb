/*
 * Copies predefined actions onto monitors as rows in AM_ATTRIBUTEACTIONMAPPER, plus
 * AM_ATTRIBUTEACTIONSTATUS rows for some health and availability severities.
 * applyPredefinedActions looks up, for each resource, the actions defined for its monitor type on
 * attributes linked to it in AM_RCAMAPPER. It gathers them as maps and hands the list to
 * insertPredefinedConfigurations. That method turns the list into delete and insert statements and
 * runs them in one batch. On a managed server, qualifying statements are also written out through
 * EnterpriseUtil.addUpdateQueryToFile.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AMPredefinedActionConfiguration {
	
	/**
	 * method to apply predefined actions at monitor level
	 * @param resourceids
	 */
	public static void applyPredefinedActions(Vector<String> resourceids) {
		// A null or empty vector does nothing.
		if (resourceids != null && !resourceids.isEmpty()) {
			ResultSet rs=null;
			PreparedStatement ps=null;
			ArrayList<HashMap<String, Long>> actionConfg=new ArrayList<HashMap<String, Long>>();
			try {
				String monitortype=null;
				// Selects actions with ID 0 for the monitor type whose attribute is the parent or
				// child attribute of any AM_RCAMAPPER link where this resource is the parent or
				// child.
				String query="SELECT distinct(PA.ATTRIBUTEID),PA.SEVERITY,PA.ACTIONID FROM AM_PredefinedAction PA JOIN AM_RCAMAPPER RM ON "
						+ "PA.ATTRIBUTEID = RM.PARENT_RESOURCEATTRIBUTEMAPPERID OR PA.ATTRIBUTEID = RM.CHILD_RESOURCEATTRIBUTEMAPPERID" +
						" WHERE PA.ID = 0 AND PA.RESOURCETYPE=? AND (RM.PARENTRESOURCEID=? OR RM.CHILDRESOURCEID=?)";
				HashMap<String, Long> actions=null;
				for (String resID : resourceids) {
					long resIDLong=AMSecurityUtil.parseLong(resID);
					monitortype=DBUtil.getMonitorTypeforResourceID(resIDLong);
					// Resources with no known monitor type are skipped.
					if(monitortype == null){
						continue;
					}	
					try {
						ps=AMConnectionPool.getPreparedStatement(query);
						ps.setString(1, monitortype);
						ps.setLong(2, resIDLong);
						ps.setLong(3, resIDLong);
						rs=AMConnectionPool.executeQuery(ps);
						while (rs.next()) {
							actions = new HashMap<String, Long>();
							actions.put("resourceid", resIDLong);
							actions.put("attributeid", rs.getLong("ATTRIBUTEID"));
							actions.put("severity", rs.getLong("SEVERITY"));
							actions.put("actionid", rs.getLong("ACTIONID"));
							actionConfg.add(actions);
						}
					}catch (Exception e) {
						AMLog.logAlarmTemplateInfo("AMPredefinedActionConfiguration :: applyPredefinedActions() :: Error while applying the predefined action details. Error message :: "+e.getMessage());
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					} 
				}
				// The int argument picks the two-argument overload, which passes attributeID -1,
				// meaning no attribute filter.
				insertPredefinedConfigurations(actionConfg, -1);
			} catch (Exception e) {
				AMLog.logAlarmTemplateInfo("AMPredefinedActionConfiguration :: applyPredefinedActions() :: Error while applying the predefined action details. Error message :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * method to insert the predefined action to the monitor level db tables
	 * @param actionsList
	 * @param thresholdType
	 */
	public static void insertPredefinedConfigurations(ArrayList<HashMap<String, Long>> actionsList,int thresholdType){
		insertPredefinedConfigurations(actionsList, -1, thresholdType);		
	}
	
	/**
	 * method to insert the predefined action to the monitor level db tables
	 * @param actionsList
	 * @param attributeID
	 */
	public static void insertPredefinedConfigurations(ArrayList<HashMap<String, Long>> actionsList, int attributeID, int thresholdType){
		// Each map must carry resourceid, attributeid, severity and actionid. A missing key fails
		// at unboxing in the outer handler, so no query from the list runs. An error while
		// building one entry is logged and that entry skipped.
		try {
			Vector<String> resIDAttributeIDs = new Vector<String>();
			Vector<String> resIDAttrIdSeverityIDs = new Vector<String>();
			boolean isHealthID = false, isAvailabilityID = false, isCentralAction = false;
			long resId = -1;
			int attrbId = -1, severity = 0, actionID = -1;
			String residAttributeIdPair = null, resAttriSeveritypair = null, insertQuery = null, deleteQuery = null;
			String deleteQueryActionStatusToDeleteActionStatus = null;
			String insertActionStatusQuery = null;
			ArrayList<String> aListQueries = new ArrayList<String>();
			for (HashMap<String, Long> actions : actionsList) {
				resId = actions.get("resourceid");
				attrbId = actions.get("attributeid").intValue();
				severity= actions.get("severity").intValue();
				actionID= actions.get("actionid").intValue();
				isCentralAction=true;
				if(attributeID != -1 && attrbId != attributeID){
					continue;
				}
				// On a managed server, an action id in [10000, 10000000) counts as central only if
				// getSpecificActionIds finds it among the sync-enabled types. Otherwise its
				// inserts are not run locally, but they are still written to the update file.
				if(EnterpriseUtil.isManagedServer() && actionID>=10000 && actionID<10000000){
					String[] stringArray={Long.toString(actions.get("actionid"))};
					List<String> adminActionID=DBUtil.getSpecificActionIds(stringArray, ActionsUtil.getSyncEnabledActionTypes());
					if(adminActionID.isEmpty()){
						isCentralAction=false;
					}
				}
				isHealthID = AMAttributesCache.isHealthAttribute(attrbId) || AMAttributesCache.isSecondaryLevelHealthAttribute(attrbId);
				isAvailabilityID = AttributesGlobalCache.isAvailabilityId(attrbId) || AMAttributesCache.isSecondaryLevelAvailAttribute(attrbId);
				residAttributeIdPair = resId + "#" + attrbId;
				resAttriSeveritypair = resId + "#" + attrbId + "#" + severity;
				
				try {
					// Only the first entry for a resource#attribute pair clears the old mappings,
					// and status rows for health or availability attributes. Later actions for
					// that pair add to the batch after those deletes. Example: actions 1 and 2 on
					// health attribute 100 of resource 5 at severity 1 give delete mapper, delete
					// status, insert mapper 1, insert status, insert mapper 2.
					if (!resIDAttributeIDs.contains(residAttributeIdPair)) {
						resIDAttributeIDs.add(residAttributeIdPair);
						
						deleteQuery = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID = " + resId + " AND ATTRIBUTE = "+ attrbId;
						aListQueries.add(deleteQuery);
						if (EnterpriseUtil.isManagedServer()) {
							EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
						}
						if(isHealthID || isAvailabilityID){
							deleteQueryActionStatusToDeleteActionStatus = "DELETE FROM AM_ATTRIBUTEACTIONSTATUS WHERE RESOURCEID = "+resId+" AND ATTRIBUTEID = " +attrbId;
							aListQueries.add(deleteQueryActionStatusToDeleteActionStatus);
							if (EnterpriseUtil.isManagedServer()) {
								EnterpriseUtil.addUpdateQueryToFile(deleteQueryActionStatusToDeleteActionStatus);
							}
						}
					}
					
					insertQuery = "INSERT INTO AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) VALUES (" + resId + ", " +
							attrbId + ", " + severity + ", " + actionID +")";
				
					if(isCentralAction){
						aListQueries.add(insertQuery);
					}
					if(EnterpriseUtil.isManagedServer()){
						if(actionID>=10000 && actionID<10000000){
							EnterpriseUtil.addUpdateQueryToFile(insertQuery);
						}
					}
					
					// A status row, starting at count 0, is added for health severities 1 or 4 and
					// availability severity 1. It is added once per resource#attribute#severity.
					if ((isHealthID && (severity == 1 || severity == 4)
							|| (isAvailabilityID && severity == 1))
							&& !resIDAttrIdSeverityIDs.contains(resAttriSeveritypair)) {
						resIDAttrIdSeverityIDs.add(resAttriSeveritypair);
					
						insertActionStatusQuery = "INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (" +
								resId + ", " +
								attrbId + ", " +
								severity + ", 0)";
						if(isCentralAction){
							aListQueries.add(insertActionStatusQuery);
						}
						if (EnterpriseUtil.isManagedServer()) {
							if(actionID>=10000 && actionID<10000000){
								EnterpriseUtil.addUpdateQueryToFile(insertActionStatusQuery);
							}
						}
					}
				} catch (Exception e) {
					AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: insertPredefinedConfigurations: Error in performing operation for resourceid:" + resId+ 
							" attributeid:" +attrbId + " severity:" +severity + " actionid:" +actionID);
					e.printStackTrace();
				}
			}
			// No batch is run when every entry was filtered out or the list was empty.
			if(aListQueries.isEmpty()){
				return;
			}
			AMBatchStmtExecutor.executeBatch(aListQueries);
		} catch (Exception ex) {
			AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: insertPredefinedConfigurations: Error in inserting predefined actions at monitor level for actionsList:" + actionsList);
			ex.printStackTrace();
		}	
	}
	
	/**
	 * method to apply predefined actions at monitor level
	 * @param resourceId
	 */
	public static void applyPredefinedActions(int resourceId) {
		// Ids of zero or below are ignored.
		if (resourceId > 0) {
			Vector<String> resIdsVec =new Vector<String>();
			resIdsVec.add(Integer.toString(resourceId));
			applyPredefinedActions(resIdsVec);
		}
	}
}
