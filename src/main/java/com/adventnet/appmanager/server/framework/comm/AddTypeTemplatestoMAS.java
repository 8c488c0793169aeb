/*
 * Pushes the predefined alarm-action templates to one managed server. addScheduledTask runs two
 * queries, one over predefined actions on attributes of TYPE 1 or 2 and one over predefined
 * thresholds. It hands each query to getAttributesTemplatesDetails, which folds the rows into one
 * parameter map per attribute id. Each map then goes through synchAPIToMAS, which adds fixed
 * request fields and queues it with MASSyncUtil as a POST for that server. The maps are built
 * fresh on every call and no state is kept between calls.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddTypeTemplatestoMAS implements SynchScheduledTask { 
	
	/**
	 * Returns true only when both queries were read and every map was queued. Any exception,
	 * including the RuntimeException rethrown by getAttributesTemplatesDetails, is logged and
	 * gives false. Maps already queued from the first query stay queued if the second query fails.
	 */
	public boolean addScheduledTask(String serverid, int tasktype) {
		boolean templatesAdded = false; 
		try {
			// Only predefined actions with ID 0 whose attribute has TYPE 1 or 2 are read. The left
			// join leaves SECONDARYTYPE null when the attribute's resource type has no managed
			// resource type row. The ORDER BY makes action ids join in severity order, then action
			// id order.
			String queryPerformanceAttributess = "SELECT "+
			"AM_PredefinedAction.TEMPLATEID, AM_PredefinedAction.ATTRIBUTEID, AM_PredefinedAction.RESOURCETYPE, " +
			"AM_PredefinedAction.SEVERITY, AM_PredefinedAction.ACTIONID, AM_ManagedResourceType.RESOURCETYPE as SECONDARYTYPE "+				
			"FROM AM_PredefinedAction, AM_ATTRIBUTES LEFT OUTER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE "+
			"WHERE AM_PredefinedAction.ID=0 AND AM_PredefinedAction.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND AM_ATTRIBUTES.TYPE in (1,2) "+				
			"ORDER BY AM_PredefinedAction.RESOURCETYPE, AM_PredefinedAction.ATTRIBUTEID, AM_PredefinedAction.SEVERITY, AM_PredefinedAction.ACTIONID";
			// The flag is false here, so no thresholdid is set and the dependency rows are merged
			// into this result.
			Map<Long, Map<String, String>> performanceAttributesTemplatesDetails = getAttributesTemplatesDetails(queryPerformanceAttributess,false);
			for(long attributeid : performanceAttributesTemplatesDetails.keySet()){	
				if(performanceAttributesTemplatesDetails.get(attributeid) != null){			
						// The builder only ever stores HashMap instances, so this raw cast holds.
						// synchAPIToMAS adds its keys to this same map.
						synchAPIToMAS((HashMap)performanceAttributesTemplatesDetails.get(attributeid), serverid);			
				}		
			}
			
			// Starts from predefined thresholds with ID 0 and a non-empty resource type, keeping
			// configuration ids of at least 10000 or exactly -1. The left join on actions keeps
			// thresholds that have no action; their action columns are then null.
			String query = "SELECT AM_PredefinedAction.TEMPLATEID, AM_PredefinedThreshold.ATTRIBUTEID, THRESHOLDCONFIGURATIONID, "+
					"AM_PredefinedThreshold.RESOURCETYPE, AM_PredefinedAction.SEVERITY, AM_PredefinedAction.ACTIONID, AM_ManagedResourceType.RESOURCETYPE as SECONDARYTYPE "+
					"FROM AM_PredefinedThreshold LEFT OUTER JOIN AM_PredefinedAction ON AM_PredefinedThreshold.ATTRIBUTEID=AM_PredefinedAction.ATTRIBUTEID AND AM_PredefinedThreshold.RESOURCETYPE=AM_PredefinedAction.RESOURCETYPE and AM_PredefinedAction.ID=0 "+
					"JOIN AM_ATTRIBUTES ON AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID "+
					"LEFT OUTER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE "+
					"WHERE AM_PredefinedThreshold.ID=0 AND AM_PredefinedThreshold.RESOURCETYPE IS NOT NULL AND AM_PredefinedThreshold.RESOURCETYPE!='' "+
					"AND (THRESHOLDCONFIGURATIONID >= 10000 OR THRESHOLDCONFIGURATIONID = -1) "+
					"ORDER BY AM_PredefinedThreshold.RESOURCETYPE, AM_PredefinedThreshold.ATTRIBUTEID, AM_PredefinedAction.SEVERITY, ACTIONID";
			
			// With the flag true, each map also carries the threshold configuration id as
			// thresholdid, which synchAPIToMAS checks for -1.
			Map<Long, Map<String, String>> attributesTemplatesDetails = getAttributesTemplatesDetails(query,true);
			for(long attributeid : attributesTemplatesDetails.keySet()){									
				if(attributesTemplatesDetails.get(attributeid) != null){							
					synchAPIToMAS((HashMap)attributesTemplatesDetails.get(attributeid), serverid);										
				}				
			}		
			templatesAdded = true;		
		}
		catch (Exception e) {			
			AMLog.debug("AddTypeTemplatestoMAS : addScheduledTask - Error occurred while adding scheduled task to Managed Server "+serverid+". Error Message : "+e.getMessage());
			e.printStackTrace();		
		}		
		return templatesAdded;
	}	
	
	/**
	 * Groups the rows by ATTRIBUTEID into a single map per attribute. Only the first row of an
	 * attribute fills the descriptive keys; later rows only add action ids. An error in the query
	 * is logged and rethrown as an unchecked exception, so no partial or empty result is
	 * returned for it.
	 */
	Map<Long, Map<String, String>> getAttributesTemplatesDetails(String query, boolean performanceMetrics){		
		// Keyed by ATTRIBUTEID; one map collects the rows of that attribute across all severities.
		Map<Long, Map<String, String>> attributesTemplatesDetails = new HashMap<Long, Map<String, String>>();															
		java.sql.ResultSet rs = null;
		try {									
			rs = AMConnectionPool.executeQueryStmt(query);									
			while(rs.next()){					
				// A fresh map is made on every row but is kept only when the attribute is new.
				// Otherwise the stored map is taken, so later rows extend it.
				Map<String, String> templatesDetails = new HashMap<String, String>();				
				if(attributesTemplatesDetails.containsKey(rs.getLong("ATTRIBUTEID"))){
					templatesDetails = attributesTemplatesDetails.get(rs.getLong("ATTRIBUTEID"));									
				}
				else{	
					attributesTemplatesDetails.put(rs.getLong("ATTRIBUTEID"), templatesDetails);								
					templatesDetails.put("resourceType", rs.getString("RESOURCETYPE"));
					templatesDetails.put("attributeid", rs.getString("ATTRIBUTEID"));
					templatesDetails.put("templateid", rs.getString("TEMPLATEID"));
					// Defaults to true and becomes false only when the join found a managed
					// resource type; a null or the text "null" counts as no match.
					String isSecondaryLevelAttr = "&isSecondaryLevelAttr=true";					
					if(performanceMetrics){
						templatesDetails.put("thresholdid", rs.getString("THRESHOLDCONFIGURATIONID"));
					}
					if(rs.getString("SECONDARYTYPE") != null && !"null".equalsIgnoreCase(rs.getString("SECONDARYTYPE"))){
						isSecondaryLevelAttr = "&isSecondaryLevelAttr=false";
					}
					// The attribute id goes in twice, e.g. type X and id 42 give
					// "resourceType=X&attributeIDs=42&attributeToSelect=42&global=true" followed
					// by the flag and the redirect part.
					templatesDetails.put("thresholdactionparams", "resourceType="+rs.getString("RESOURCETYPE")+"&attributeIDs="+rs.getLong("ATTRIBUTEID")+"&attributeToSelect="+rs.getLong("ATTRIBUTEID")+"&global=true"+isSecondaryLevelAttr+"&redirectto=/showActionProfiles.do?method=getResourceProfiles&admin=true&monitor=true&resourceid=0&isThreshold=true");							
				}
				// The action id is checked alone against the sync-enabled action types. If it is
				// not one of them, the row adds no action id, but the attribute's map was already
				// stored, so it is still sent.
				String tempActionID = rs.getString("ACTIONID"); 
				String emailIdOnly[] = new String[] { tempActionID };
				List<String> syncSupportedActionIds = DBUtil.getSpecificActionIds(emailIdOnly, ActionsUtil.getSyncEnabledActionTypes());
				if(syncSupportedActionIds.isEmpty()) {
					continue;
				}
				// Severities 1, 4 and 5 fill criticalactionid, warningactionid and clearactionid;
				// any other severity adds nothing. Ids are comma-joined in row order, so actions
				// 10 then 12 at severity 1 give "10,12".
				if(1 == rs.getInt("SEVERITY")){
					if(templatesDetails.containsKey("criticalactionid")){
						templatesDetails.put("criticalactionid", templatesDetails.get("criticalactionid")+","+tempActionID);
					}
					else{
						templatesDetails.put("criticalactionid", tempActionID);
					}
				}
				else if(4 == rs.getInt("SEVERITY")){
					if(templatesDetails.containsKey("warningactionid")){
						templatesDetails.put("warningactionid", templatesDetails.get("warningactionid")+","+tempActionID);
					}
					else{
						templatesDetails.put("warningactionid", tempActionID);
					}		
				}
				else if(5 == rs.getInt("SEVERITY")){
					if(templatesDetails.containsKey("clearactionid")){
						templatesDetails.put("clearactionid", templatesDetails.get("clearactionid")+","+tempActionID);
					}
					else{
						templatesDetails.put("clearactionid", tempActionID);
					}		
				}						
			}
            
			// Only for the action query, dependency rows attach to the map of their parent
			// attribute, creating one when that parent had no action rows.
			if(!performanceMetrics) {
				//add dependency details also
				ResultSet rs2 = null;
	            try {
	                rs2 = AMConnectionPool.executeQueryStmt("SELECT PA.TEMPLATEID, PA.RESOURCETYPE, PA.PARENTATTRIBUTEID, PA.CHILDATTRIBUTEID, PR.ANYCONDITIONVALUE, MRT.RESOURCETYPE AS SECONDARYTYPE "
	                		+ "FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY PA LEFT JOIN AM_PREDEFINED_RCARULESMAPPER PR ON PA.PARENTATTRIBUTEID = PR.HEALTHATTRIBUTEID "
	                		+ "JOIN AM_ATTRIBUTES A ON PA.PARENTATTRIBUTEID = A.ATTRIBUTEID "
	                		+ "LEFT JOIN AM_MANAGEDRESOURCETYPE MRT ON MRT.RESOURCETYPE = A.RESOURCETYPE WHERE PA.ID = 0 ORDER BY PA.RESOURCETYPE, PA.PARENTATTRIBUTEID");
	                while(rs2.next()) {
						long attributeId = rs2.getLong("PARENTATTRIBUTEID");
						Map<String, String> templatesDetails = attributesTemplatesDetails.get(attributeId);
						// New entries take their descriptive keys from the dependency row and
						// carry no action ids.
						if(templatesDetails == null) {
							templatesDetails = new HashMap<String, String>();
							attributesTemplatesDetails.put(attributeId, templatesDetails);
							templatesDetails.put("resourceType", rs2.getString("RESOURCETYPE"));
							templatesDetails.put("attributeid", String.valueOf(attributeId));
							templatesDetails.put("templateid", rs2.getString("TEMPLATEID"));
							String isSecondaryLevelAttr = "&isSecondaryLevelAttr=true";					
							if(rs2.getString("SECONDARYTYPE") != null && !"null".equalsIgnoreCase(rs2.getString("SECONDARYTYPE"))){
								isSecondaryLevelAttr = "&isSecondaryLevelAttr=false";
							}
							templatesDetails.put("thresholdactionparams", "resourceType="+rs2.getString("RESOURCETYPE")+"&attributeIDs="+rs2.getLong("PARENTATTRIBUTEID")+"&attributeToSelect="+rs2.getLong("PARENTATTRIBUTEID")+"&global=true"+isSecondaryLevelAttr+"&redirectto=/showActionProfiles.do?method=getResourceProfiles&admin=true&monitor=true&resourceid=0&isThreshold=true");
	                    }
						// Child attribute ids are comma-joined per parent, e.g. children 101 and
						// 102 give "101,102".
						String deps = templatesDetails.get("selected_dependencies");
						if(deps != null && !deps.isEmpty()) {
							templatesDetails.put("selected_dependencies", deps+","+rs2.getString("CHILDATTRIBUTEID"));
						}
						else {
							templatesDetails.put("selected_dependencies", rs2.getString("CHILDATTRIBUTEID"));
						}

						// Only the first non-null ANYCONDITIONVALUE of each parent is kept.
						if(rs2.getString("ANYCONDITIONVALUE") != null && !templatesDetails.containsKey("any_count")) {
							templatesDetails.put("any_count", rs2.getString("ANYCONDITIONVALUE"));
						} 
					}
	            }
				catch (Exception e) {			
					// A failure here is logged and swallowed, so the maps from the main query are
					// still returned, without dependency details.
					AMLog.logAlarmTemplateInfo("AddTypeTemplatestoMAS : getAttributesTemplatesDetails - Error occurred while getting dependency template ids. Error Message : "+e.getMessage());
					e.printStackTrace();		
				}
				finally {
					AMConnectionPool.closeResultSet(rs2);	
				}
			}									
		}
		catch (Exception ex) {
			AMLog.debug("AddTypeTemplatestoMAS : getAttributesTemplatesDetails - Error occurred in Attributes templates while executing query : "+query+". Error Message : "+ex.getMessage());
			ex.printStackTrace();	
			// Wrapping the failure means callers get no result at all; addScheduledTask catches it
			// and returns false.
			throw new RuntimeException(ex);
		}
		finally {
			AMConnectionPool.closeResultSet(rs);	
		}		
		return attributesTemplatesDetails;	
	}	
	
	/**
	 * Adds the fixed request fields to the given map in place, overwriting keys of the same name,
	 * then queues the map for serverid.
	 */
	void synchAPIToMAS(HashMap<String, String> parameterValues, String serverid){	
		parameterValues.put("adminAPIRequest","true");
		parameterValues.put("deleteConfigType","false");
		parameterValues.put("groupTemplate","");
		parameterValues.put("haid","");
		parameterValues.put("removeRCA", "false");
		parameterValues.put("requesttype", "2");
		parameterValues.put("resourceid", "0");		
		// Only maps from the threshold query carry thresholdid, so thresholdType is set only for
		// thresholds whose configuration id is -1.
		if("-1".equals(parameterValues.get("thresholdid"))){
			parameterValues.put("thresholdType", "2");
		}				
		// The path, method and the last two numbers are passed through unchanged to the sync
		// queue.
		MASSyncUtil.addTasktoSync(parameterValues, "/AppManager/xml/configurealarms", serverid, "post", 9, 1); 
	}

}
