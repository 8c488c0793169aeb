/*
 * Applies group-level and type-level alarm templates (predefined thresholds, actions and retry
 * settings) to one monitored resource. updateThreshold asks predefinedMonitorGroupConfigurations
 * for a map of lists keyed "thresholdlist", "actionlist", "retriesConfiglist" and
 * "multipleGroupApplicable". That method resolves the resource's group, climbs one level when a
 * type-1 group yields nothing, and otherwise falls back to type-level templates through
 * predefinedMonitorTypeConfigurations. updateThreshold writes each threshold through
 * updateThresholdMapper, passes actions and retries to their helpers, then triggers a CI update
 * and dependency templates. On an admin server, synchConfigureAlarms first turns the same map into
 * sync tasks for the managed server that owns the resource.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.RetriesConfigUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds no fields; every method is static and works only through the database, the caches and the
 * sync helpers it calls, so the only state shared between concurrent callers here is the class
 * lock taken in updateThreshold.
 */
public class AMPredefinedThresholdConfiguration {

	/**
	 * Passes haid 0, which reaches the full form through the overload with a null resource type,
	 * so the group is found only through the parent-child mapping of the resource itself.
	 */
	public static void updateThreshold(long resourceID) {
		updateThreshold(resourceID,0);
	}

	/**
	 * Applies every attribute (attributeID -1) with threshold type 1 and without overriding
	 * per-monitor settings, and marks the call as not user-driven so the default ML profile limit
	 * and the dependency/RCA template sync in synchConfigureAlarms both apply.
	 */
	public static void updateThreshold(long resourceId, long haid,String resourceType) {
		Boolean overrideIndividualConfig = false;
		updateThreshold(resourceId,haid,resourceType,-1,overrideIndividualConfig,1,false);
	}

	/**
	 * A null resource type makes the template queries join the managed-object table on the
	 * resource id rather than filter by a given attribute resource type.
	 */
	public static void updateThreshold(long resourceId,long haid) {
		updateThreshold(resourceId,haid, null);
	}

	/**
	 * Same as the full form but always marks the call as user-driven, so default ML profiles are
	 * written without the limit check and no dependency template data is synced.
	 */
	public static void updateThreshold(long resourceId,long haid,String resourceType, int attributeID,Boolean overrideIndividualConfig, int thresholdType ) {
		updateThreshold(resourceId, haid, resourceType, attributeID, overrideIndividualConfig, thresholdType, true);
	}

	/**
	 * attributeID -1 applies every template attribute, while a positive id limits thresholds,
	 * retries and the queries to that one attribute. overrideIndividualConfig true makes templates
	 * replace per-monitor settings instead of skipping attributes that have them. Every exception
	 * is caught at the end, so a failure part-way leaves the earlier steps done and the later ones
	 * not run.
	 */
	public static void updateThreshold(long resourceId,long haid,String resourceType, int attributeID,Boolean overrideIndividualConfig, int thresholdType, boolean isThisOperDoneByUser ) {
		try {
			AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: updateThreshold: resourceId:"+resourceId +" haid:"+haid+" resourceType:"+resourceType+" attributeID:"+attributeID+" overrideIndividualConfig:"+overrideIndividualConfig);
			//first to check if the mo is under mg or not
			HashMap<String, ArrayList<HashMap<String, Long>>> predefinedConfig = predefinedMonitorGroupConfigurations(resourceId,haid,resourceType,overrideIndividualConfig,thresholdType,attributeID);
			// If this key is missing from the map, the iterator call below throws and the outer
			// catch ends the whole update with only a stack trace.
			ArrayList<HashMap<String, Long>> thresholdList = predefinedConfig.get("thresholdlist");
			
			// Syncs to the managed server only when the resource id lies above
			// EnterpriseUtil.RANGE, the group id is nonzero and below it, and the template map is
			// not empty. This runs before the local loop, and synchConfigureAlarms may append
			// placeholder entries to this same thresholdList.
			if(EnterpriseUtil.isAdminServer() && ( (resourceId > EnterpriseUtil.RANGE) && (haid != 0) &  !predefinedConfig.isEmpty() &  (haid < EnterpriseUtil.RANGE) )) {
					synchConfigureAlarms(predefinedConfig, resourceId,haid, isThisOperDoneByUser);
			}
			
			ArrayList<HashMap<String, Long>> actionList = predefinedConfig.get("actionlist");
			Iterator<HashMap<String, Long>> thresholdItr = thresholdList.iterator();

			while(thresholdItr.hasNext()){
				HashMap<String,Long> attrDetails = thresholdItr.next();
				int attId = attrDetails.get("attributeid").intValue();
				// With a specific attribute requested, every other template attribute is skipped;
				// -1 never matches a real id, so nothing is skipped then.
				if(attributeID != -1 && attId != attributeID){
					continue;
				}
				int thresholdId = attrDetails.get("thresholdid").intValue();
				// User-driven calls always write the mapping. Other calls write a default ML
				// profile only while isDefaultMLAssociationExceededLimit reports false, and do
				// that write holding the class-wide lock; all other profiles are written directly.
				if(isThisOperDoneByUser){
					updateThresholdMapper(resourceId,thresholdId,attId,thresholdType);
				}else{
					if(AnomalyAPIImpl.isDefaultMLProfile(thresholdId)){
						if(!AnomalyAPIImpl.isDefaultMLAssociationExceededLimit()) {
							synchronized (AMPredefinedThresholdConfiguration.class) {
								updateThresholdMapper(resourceId,thresholdId,attId,thresholdType);
							}
						}
					}else{
						updateThresholdMapper(resourceId,thresholdId,attId,thresholdType);
					}
				}
			}


			// When the template has no actions, or templates must override per-monitor settings,
			// the existing action mappings for this resource and the requested attribute are
			// removed first. A failed delete is only logged, and the insert below still runs.
			if(actionList.isEmpty() || overrideIndividualConfig){
				PreparedStatement ps = null;

				try {
					String deleteQuery = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER where ID = ? AND ATTRIBUTE = ?";
					ps = AMConnectionPool.getPreparedStatement(deleteQuery);
					ps.setLong(1,resourceId);
					ps.setInt(2,attributeID);
					AMConnectionPool.executeUpdateStmt(ps);
				} catch (Exception e) {
					AMLog.debug("AMPredefinedThresholdConfiguration :: updateThreshold() :: Exception while deleting existing actions as part of overrideIndividualConfig : "+e.getMessage());
					e.printStackTrace();
				} finally{
					AMConnectionPool.closePreparedStatement(ps);
				}
				
			}

			// Runs even when actionList is empty, after any delete above, so the stored action set
			// ends up as the template's set.
			AMPredefinedActionConfiguration.insertPredefinedConfigurations(actionList, attributeID,thresholdType);

			// Retry entries use upper-case keys (ATTRIBUTEID, CRITICAL_RETRIES, CLEAR_RETRIES),
			// unlike the lower-case keys of the threshold and action entries.
			ArrayList<HashMap<String,Long>> retriesConfigList = predefinedConfig.get("retriesConfiglist");
			if(SecurityUtil.isValid(retriesConfigList)){
				for (HashMap<String, Long> attrDetails : retriesConfigList) {
					int retriesAttributeId = attrDetails.get("ATTRIBUTEID").intValue();
					if(attributeID != -1 && retriesAttributeId != attributeID){
						continue;
					}
					int criticalRetries  = attrDetails.get("CRITICAL_RETRIES").intValue();
					int clearRetries = attrDetails.get("CLEAR_RETRIES").intValue();
					// Long.parseLong(String.valueOf(resourceId)) gives back the same long value as
					// resourceId.
					RetriesConfigUtil.updateRetriesConfigDetails(Long.parseLong(String.valueOf(resourceId)), retriesAttributeId,criticalRetries,clearRetries);
				}
			}
			try{
				String resType= DBUtil.getResourceType(""+resourceId);
				// Strips one character from each end of Constants.resourceTypes, removes single
				// quotes and splits on commas; for example "('A','B')" becomes "'A','B'", then
				// "A,B", then the list [A, B].
				String resourceTypes = Constants.resourceTypes.substring(1, Constants.resourceTypes.length() - 1);
				List<String> resourcetypeList = Arrays.asList(resourceTypes.replaceAll("'", "").split(","));
				// Updates the CI only for resources below the secondary resource id range whose
				// type either has a parent type or is not a configuration-monitor type. Any
				// failure here is printed and does not stop the dependency step below.
				if(resourceId < AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE && (ConfMonitorConfiguration.getInstance().getParentType(resType)!=null || !ConfMonitorConfiguration.getInstance().isConfMonitor(resType))) {
					AMLog.logCiSync("CI Update called from AMPredefinedActionConfiguration - resourceid -"+resourceId+" restype:"+resType);
					DBUtil.updateCIUsingScheduler(Long.valueOf(resourceId).intValue());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Runs last, after threshold, action and retry mappings are written, with the same
			// group, resource type and attribute filter as the template lookup.
			AttributesDependencyUtil.applyAttributesDependencyAndRCARulesTemplate(haid, resourceType, attributeID, resourceId);
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps exactly one mapping row per resource and attribute by deleting and then inserting. An
	 * id rejected by DBUtil.isValidThresholdID returns with nothing changed, which is the path
	 * taken by placeholder entries carrying threshold id -1.
	 */
	public static void updateThresholdMapper(long resourceId, int thresholdId, int attributeId, int thresholdType){
		if(!DBUtil.isValidThresholdID(thresholdId)) {
			return;
		}
		PreparedStatement ps1 = null, ps2=null;
		try {
			String delAttrThreshMapper = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=? AND ATTRIBUTE=?";
			ps1 = AMConnectionPool.getPreparedStatement(delAttrThreshMapper);
			ps1.setLong(1, resourceId);
			ps1.setInt(2, attributeId);
			AMConnectionPool.executeUpdateStmt(ps1);

			String insAttrThreshMapper = "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) VALUES (?,?,?)";
			ps2 = AMConnectionPool.getPreparedStatement(insAttrThreshMapper);
			ps2.setLong(1,resourceId);
			ps2.setInt(2,attributeId);
			ps2.setInt(3,thresholdId);
			AMConnectionPool.executeUpdateStmt(ps2);
			// The cache key joins the two ids with an underscore, for example resource 10000001
			// and attribute 700 give "10000001_700" mapped to the threshold id as text.
			AMCacheHandler.setThresholdconfiguration(resourceId+"_"+attributeId,String.valueOf(thresholdId));
			Constants.addThresholdEntry(attributeId, resourceId);
			// On a managed server the delete is always queued for replay, but the insert is queued
			// only for threshold ids in the range 10000 to 9999999; for example 15000 is queued
			// and 500 is not.
			if (EnterpriseUtil . isManagedServer ()) {
				EnterpriseUtil.addUpdateQueryToFile(delAttrThreshMapper, new String[]{String.valueOf(resourceId), String.valueOf(attributeId)}, new String[] {"long", "int"});
				if (thresholdId>=10000 && thresholdId<10000000) {
					EnterpriseUtil.addUpdateQueryToFile(insAttrThreshMapper , new String[]{String.valueOf(resourceId), String.valueOf(attributeId), String.valueOf(thresholdId)}, new String[] {"long", "int", "int"});
				}
			}
			// Runs only after the database row and caches are updated, so the ML handler sees the
			// new profile association.
			ThresholdAssociationUtil.handleMLModelForProfileChange(thresholdId, resourceId, attributeId);
		} catch(Exception ex){
			AMLog.debug("AMPredefinedThresholdConfiguration :: updateThresholdMapper() :: Exception while updating threshold mapper : "+ex.getMessage());
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}

	/**
	 * Passes group id 0 and no resource type, so only type-level templates (template ID 0) are
	 * read.
	 */
	private static HashMap< String, ArrayList<HashMap<String, Long>>> predefinedMonitorTypeConfigurations(long resourceid,Boolean overrideIndividualConfig, int thresholdType, int attributeId) {
		return predefinedMonitorTypeConfigurations(resourceid, 0, null, overrideIndividualConfig, thresholdType, attributeId);
	}

	/**
	 * Builds the template map for one group id. With a nonzero group, group rows (template ID =
	 * groupid) are read first, and type rows (ID 0) then fill only attributes the group did not
	 * supply. Each query has its own catch, so a failing query leaves its list partial and the
	 * rest still run. Entries for attributes with per-monitor settings are dropped unless
	 * overrideIndividualConfig is true, and entries where several group templates apply are
	 * diverted to "multipleGroupApplicable".
	 */
	private static HashMap< String, ArrayList<HashMap<String, Long>>> predefinedMonitorTypeConfigurations(long resourceid,long groupid, String resourceType,Boolean overrideIndividualConfig, int thresholdType, int attributeId) {

		AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig);
		HashMap< String, ArrayList<HashMap<String, Long>>> predefinedConfig = new HashMap<String, ArrayList<HashMap<String, Long>>>();
		
		try {
			// An unknown monitor type returns empty threshold, action and multi-group lists with
			// no "retriesConfiglist" key, so no template is applied.
			String monitorType = DBUtil.getMonitorTypeforResourceID(resourceid,AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(resourceid));
			if(monitorType == null){
				predefinedConfig.put("thresholdlist", new ArrayList<HashMap<String,Long>>());
				predefinedConfig.put("actionlist", new ArrayList<HashMap<String,Long>>());
				predefinedConfig.put("multipleGroupApplicable",new ArrayList<HashMap<String,Long>>());
				return predefinedConfig;
			}
			//Checking the ResourceID and Type is from Secondary Table
			boolean isSecondaryResourceId = true;
			ResultSet rs_Sec = null;
			PreparedStatement ps_Sec = null;
			try {
				ps_Sec = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID=? AND TYPE=?");
				ps_Sec.setLong(1, resourceid);
				ps_Sec.setString(2, monitorType);
				rs_Sec = AMConnectionPool.executeQuery(ps_Sec);
				if (rs_Sec.next()) {
					isSecondaryResourceId = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs_Sec, ps_Sec);
			}
			//getting appropriate table based on the input resourceid
			String managedObjectTable = AMSecondaryManagedObjectUtil.getMOTableName(resourceid);
			// Turns the error attribute set into an SQL IN list by removing brackets and spaces,
			// for example [3, 17, 42] becomes "3,17,42".
			String errorAtribtues = FaultUtil.ERROR_IDS.toString().replaceAll("[\\[\\] ]", "");
			
			// Attribute 10008 is matched on the template's own resource type, while every other
			// attribute is matched on the attribute's resource type against the resource's type.
			String thresholdtemplatequery ="SELECT PT.* FROM AM_PREDEFINEDTHRESHOLD PT JOIN AM_ATTRIBUTES ATTR ON PT.ATTRIBUTEID = ATTR.ATTRIBUTEID JOIN " + managedObjectTable + " MO ON (CASE WHEN ATTR.ATTRIBUTEID = 10008 THEN PT.RESOURCETYPE ELSE ATTR.RESOURCETYPE END) = MO.TYPE WHERE MO.RESOURCEID = ? AND PT.ID = ? AND PT.RESOURCETYPE = ?";
			String monitorTypeThresholdquery = "SELECT PT.* FROM AM_PREDEFINEDTHRESHOLD PT JOIN AM_ATTRIBUTES ATTR ON PT.ATTRIBUTEID = ATTR.ATTRIBUTEID JOIN " + managedObjectTable + " MO ON (CASE WHEN ATTR.ATTRIBUTEID = 10008 THEN PT.RESOURCETYPE ELSE ATTR.RESOURCETYPE END) = MO.TYPE WHERE MO.RESOURCEID = ? AND PT.ID = 0 AND PT.RESOURCETYPE = ?";
			// In the action queries, error attributes are matched against the literal type 'Error'
			// instead of the resource's type, so error alarm actions attach whatever the
			// resource's type.
			String actiontemplateQuery = "SELECT MO.RESOURCEID, PA.ATTRIBUTEID, PA.SEVERITY, PA.ACTIONID FROM AM_PREDEFINEDACTION PA JOIN AM_ATTRIBUTES ATTR ON PA.ATTRIBUTEID = ATTR.ATTRIBUTEID JOIN " + managedObjectTable + " MO ON (CASE WHEN ATTR.ATTRIBUTEID = 10008 THEN PA.RESOURCETYPE ELSE ATTR.RESOURCETYPE END) = (CASE WHEN ATTR.ATTRIBUTEID IN (" + errorAtribtues + ") THEN 'Error' ELSE MO.TYPE END) WHERE MO.RESOURCEID = ? AND PA.ID = ? AND PA.RESOURCETYPE = ?";
			String monitorTypeActionQuery = "SELECT MO.RESOURCEID, PA.ATTRIBUTEID, PA.SEVERITY, PA.ACTIONID FROM AM_PREDEFINEDACTION PA JOIN AM_ATTRIBUTES ATTR ON PA.ATTRIBUTEID = ATTR.ATTRIBUTEID JOIN " + managedObjectTable + " MO ON (CASE WHEN ATTR.ATTRIBUTEID = 10008 THEN PA.RESOURCETYPE ELSE ATTR.RESOURCETYPE END) = (CASE WHEN ATTR.ATTRIBUTEID IN (" + errorAtribtues + ") THEN 'Error' ELSE MO.TYPE END) WHERE MO.RESOURCEID = ? AND PA.ID = 0 AND PA.RESOURCETYPE = ?";
		
			
			//Using attribute Resourcetype when ResourceID and type in secondary table 
			if(isSecondaryResourceId) {
				actiontemplateQuery = "SELECT MO.RESOURCEID, PA.ATTRIBUTEID, PA.SEVERITY, PA.ACTIONID FROM AM_PREDEFINEDACTION PA JOIN AM_ATTRIBUTES ATTR ON PA.ATTRIBUTEID = ATTR.ATTRIBUTEID JOIN "+ managedObjectTable + " MO ON ATTR.RESOURCETYPE = MO.TYPE WHERE MO.RESOURCEID = ? AND PA.ID = ? AND PA.RESOURCETYPE = ?";
				monitorTypeActionQuery = "SELECT MO.RESOURCEID, PA.ATTRIBUTEID, PA.SEVERITY, PA.ACTIONID FROM AM_PREDEFINEDACTION PA JOIN AM_ATTRIBUTES ATTR ON PA.ATTRIBUTEID = ATTR.ATTRIBUTEID JOIN "+ managedObjectTable +" MO ON ATTR.RESOURCETYPE = MO.TYPE WHERE MO.RESOURCEID = ? AND PA.ID = 0 AND PA.RESOURCETYPE = ?";

			}
			String retriestemplatequery="SELECT PRC.ID,PRC.ATTRIBUTEID,PRC.CRITICAL_RETRIES,PRC.CLEAR_RETRIES from AM_PREDEFINED_RETRIES_CONFIG PRC,AM_ATTRIBUTES AT,"+managedObjectTable+" MO WHERE PRC.ATTRIBUTEID=AT.ATTRIBUTEID AND AT.RESOURCETYPE=MO.TYPE and MO.RESOURCEID=? and PRC.ID=? AND PRC.RESOURCETYPE =?";
			String monitorTypeRetriesquery="SELECT PRC.ID,PRC.ATTRIBUTEID,PRC.CRITICAL_RETRIES,PRC.CLEAR_RETRIES from AM_PREDEFINED_RETRIES_CONFIG PRC,AM_ATTRIBUTES AT,"+managedObjectTable+" MO where PRC.ATTRIBUTEID=AT.ATTRIBUTEID AND AT.RESOURCETYPE=MO.TYPE and MO.RESOURCEID=? and PRC.ID=0 AND PRC.RESOURCETYPE =?";

			// With an explicit resource type, the threshold and retry queries filter attributes by
			// that type instead of joining to the resource, so their first parameter becomes the
			// type string. The action queries are not replaced and still bind the resource id.
			if(resourceType != null){
				// On an admin server a resource whose monitor type is "HAI" is matched against
				// templates stored under the given resource type instead.
				if (EnterpriseUtil . isAdminServer && monitorType.equals("HAI")) {
					monitorType = resourceType;
				}
				thresholdtemplatequery = "SELECT PT.* FROM AM_PREDEFINEDTHRESHOLD PT JOIN AM_ATTRIBUTES ATTR ON PT.ATTRIBUTEID = ATTR.ATTRIBUTEID WHERE ATTR.RESOURCETYPE = ? AND PT.ID = ? AND PT.RESOURCETYPE = ?";
				monitorTypeThresholdquery = "SELECT PT.* FROM AM_PREDEFINEDTHRESHOLD PT JOIN AM_ATTRIBUTES ATTR ON PT.ATTRIBUTEID = ATTR.ATTRIBUTEID WHERE ATTR.RESOURCETYPE = ? AND PT.ID = 0 AND PT.RESOURCETYPE = ?";

				retriestemplatequery="SELECT PRC.ID,PRC.ATTRIBUTEID,PRC.CRITICAL_RETRIES,PRC.CLEAR_RETRIES FROM AM_PREDEFINED_RETRIES_CONFIG PRC,AM_ATTRIBUTES AT WHERE PRC.ATTRIBUTEID=AT.ATTRIBUTEID and AT.RESOURCETYPE=? and PRC.ID=? AND PRC.RESOURCETYPE =?";
				monitorTypeRetriesquery="SELECT PRC.ID,PRC.ATTRIBUTEID,PRC.CRITICAL_RETRIES,PRC.CLEAR_RETRIES FROM AM_PREDEFINED_RETRIES_CONFIG PRC,AM_ATTRIBUTES AT WHERE PRC.ATTRIBUTEID=AT.ATTRIBUTEID and AT.RESOURCETYPE=? and PRC.ID=0 AND PRC.RESOURCETYPE =?";
			}
			// Only a positive attribute id adds the filter; it becomes the fourth parameter of the
			// group queries and the third of the type queries, which have one parameter fewer.
			boolean isAttributeLevel = false;
			if(attributeId > 0) {
				isAttributeLevel = true;
				thresholdtemplatequery+= " AND PT.ATTRIBUTEID=?";
				monitorTypeThresholdquery += " AND PT.ATTRIBUTEID=?";
				actiontemplateQuery +="  AND PA.ATTRIBUTEID=?";
				monitorTypeActionQuery +="  AND PA.ATTRIBUTEID=?";
				retriestemplatequery +="  AND PRC.ATTRIBUTEID=?";
				monitorTypeRetriesquery +="  AND PRC.ATTRIBUTEID=?";
			}

			// Collects threshold, action and retry entries alike, so its maps carry different key
			// sets; a non-empty list alone keeps the group result from falling back to type
			// templates.
			ArrayList<HashMap<String, Long>> multipleGroupApplicable = new ArrayList<HashMap<String,Long>>();
			
			ArrayList<HashMap<String, Long>> thresholdList = new ArrayList<HashMap<String, Long>>();
			// Attributes supplied by the group template, checked in the type-level pass so a type
			// template never replaces a group setting.
			ArrayList<Integer> alreadyAddedAttrthresholds = new ArrayList<Integer>();
			
			ResultSet rs = null;
			PreparedStatement ps = null;
			try{
				ps = AMConnectionPool.getPreparedStatement(thresholdtemplatequery);
				if(resourceType == null){
					ps.setLong(1, resourceid);
				}else{
					ps.setString(1,resourceType);
				}
				ps.setLong(2, groupid);

				ps.setString(3, monitorType);
				if(isAttributeLevel) {
					ps.setLong(4, attributeId);
				}
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					HashMap<String, Long> attr = new HashMap<String, Long>();
					int attributeID = rs.getInt("ATTRIBUTEID");
					attr.put("attributeid" , (long) attributeID);
					attr.put("thresholdid",rs.getLong("THRESHOLDCONFIGURATIONID"));
					attr.put("groupid", groupid);
					// Attributes with per-monitor threshold settings are left untouched unless
					// templates must override them.
					if (!overrideIndividualConfig && ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid,monitorType, attributeID, thresholdType, false)) {
					  
								continue;

						}

					String attributeResourceType = DBUtil.getAttributeDetails(attributeID)[5];
					//Error is used for getting Error alarm associated with the ResourceID which are dynamic
					boolean isSecondaryLevelAttribute = (!monitorType.equals(attributeResourceType) && !(FaultUtil.ERROR_IDS.contains(attributeID)))? true:false;
					// Child-level attributes under several group templates go only to the
					// multi-group list, yet are still marked as added so the type pass does not
					// apply them either.
					if(isSecondaryLevelAttribute && ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(DBUtil.getParentIdForChildMo(Long.valueOf(resourceid)), attributeID, -1, groupid, thresholdType) && !overrideIndividualConfig) {
						multipleGroupApplicable.add(attr);
						alreadyAddedAttrthresholds.add(attributeID);
						continue;
					}	

					// Type-level results (group 0) are always applied. Group results are applied
					// only when overriding or when no other group template also covers the
					// attribute.
					if(groupid == 0L){
						thresholdList.add(attr);
						alreadyAddedAttrthresholds.add(attributeID);
					}else{
						if(overrideIndividualConfig || !ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid,attributeID,-1,groupid,thresholdType)){
							thresholdList.add(attr);
							alreadyAddedAttrthresholds.add(attributeID);
						}
					}

					// With a nonzero group this sends the entry that was held back above to the
					// multi-group list; with group 0 the entry lands in both lists.
					if(!overrideIndividualConfig && ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid,attributeID,-1,groupid,thresholdType)){
						multipleGroupApplicable.add(attr);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting template thresholds to apply: predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+e.getMessage());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				// Cleared so the same variable can be reused for the retry queries further down.
				rs=null;
			}

			ResultSet rs1 = null;
			try{
				// Skipped for group 0 because the first query already bound template ID 0, which
				// is exactly what this query reads.
				if(groupid != 0L){
					ps = AMConnectionPool.getPreparedStatement(monitorTypeThresholdquery);
					if(resourceType == null){
						ps.setLong(1, resourceid);
					}else{
						ps.setString(1,resourceType);
					}
					ps.setString(2, monitorType);
					if(isAttributeLevel) {
						ps.setLong(3, attributeId);
					}
					rs1 = AMConnectionPool.executeQuery(ps);
					while(rs1.next()){
						int attributeIDfromTypeTemplate = rs1.getInt("ATTRIBUTEID");
						// For example, if the group template set attribute 700 and the type
						// template sets 700 and 701, only 701 is taken from this pass.
						if(!alreadyAddedAttrthresholds.contains(attributeIDfromTypeTemplate)){
							HashMap<String, Long> attr = new HashMap<String, Long>();
							attr.put("attributeid" , (long) attributeIDfromTypeTemplate);
							attr.put("thresholdid",rs1.getLong("THRESHOLDCONFIGURATIONID"));
							attr.put("groupid", groupid);

							if(!overrideIndividualConfig && ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid,monitorType,attributeIDfromTypeTemplate, thresholdType, false)){
								continue;
							}
							if(!overrideIndividualConfig && ThresholdAssociationUtil.isMultipleGroupTemplateApplicable( resourceid, attributeIDfromTypeTemplate,-1, groupid, thresholdType)){
								multipleGroupApplicable.add(attr);
								continue;
							}
							thresholdList.add(attr);
						}
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting Monitor Type thresholds to add to thresholdList : predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+ex.getMessage());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
			}

			// Stored before the action queries run, so a failure there still leaves the threshold
			// list in the result.
			predefinedConfig.put("thresholdlist",thresholdList);

			// One row arrives per attribute, severity and action, so an attribute can appear
			// several times in actionList and in alreadyAddedAttrActions.
			ArrayList<HashMap<String, Long>> actionList = new ArrayList<HashMap<String, Long>>();
			ArrayList<Integer> alreadyAddedAttrActions = new ArrayList<Integer>();
			ResultSet rs2 = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(actiontemplateQuery);
				// Always binds the resource id, even when a resource type was given, because the
				// action queries are never switched to type filtering.
				ps.setLong(1, resourceid);
				ps.setLong(2, groupid);
				ps.setString(3, monitorType);
				if(isAttributeLevel) {
					ps.setLong(4, attributeId);
				}
				rs2 = AMConnectionPool.executeQuery(ps);
				while (rs2.next()) {
					HashMap<String, Long> actions = new HashMap<String, Long>();

					actions.put("resourceid",resourceid);

					int attributeID = rs2.getInt("ATTRIBUTEID");
					actions.put("attributeid" ,(long)attributeID);
					actions.put("severity", rs2.getLong("SEVERITY"));
					actions.put("actionid", rs2.getLong("ACTIONID"));

					// The last argument true asks about per-monitor action settings, whereas the
					// threshold and retry checks pass false.
					if(!overrideIndividualConfig && ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid,monitorType, attributeID, thresholdType, true)){

							continue;

					}
					String attributeResourceType = DBUtil.getAttributeDetails(attributeID)[5];
					boolean isSecondaryLevelAttribute = (!monitorType.equals(attributeResourceType) && !(FaultUtil.ERROR_IDS.contains(attributeID)))? true:false;
					if(isSecondaryLevelAttribute && ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(DBUtil.getParentIdForChildMo(Long.valueOf(resourceid)).intValue(), attributeID,-1, groupid, thresholdType) && !overrideIndividualConfig) {
						multipleGroupApplicable.add(actions);
						alreadyAddedAttrActions.add(attributeID);
						continue;
					}

					// Same placement rules as for thresholds: always applied for group 0, applied
					// for a group only when overriding or when no other group template applies.
					if(groupid == 0L){
						actionList.add(actions);
						alreadyAddedAttrActions.add(attributeID);
					}
					else if(overrideIndividualConfig || !ThresholdAssociationUtil.isMultipleGroupTemplateApplicable( resourceid, attributeID, -1, groupid, thresholdType)){
						actionList.add(actions);
						alreadyAddedAttrActions.add(attributeID);
					}
					if(!overrideIndividualConfig &&  ThresholdAssociationUtil.isMultipleGroupTemplateApplicable( resourceid, attributeID, -1, groupid, thresholdType)){
						multipleGroupApplicable.add(actions);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting template actions to apply: predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+ex.getMessage());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs2, ps);
			}

			ResultSet rs3 = null;
			try {
				// Excludes an attribute from type-level actions once the group gave it any action
				// row, so a group defining only a critical action hides every type-level action,
				// including clear and warning ones, for that attribute.
				if (groupid != 0) {
					ps = AMConnectionPool.getPreparedStatement(monitorTypeActionQuery);
					ps.setLong(1, resourceid);
					ps.setString(2, monitorType);
					if(isAttributeLevel) {
						ps.setLong(3, attributeId);
					}
					rs3 = AMConnectionPool.executeQuery(ps);
					while (rs3.next()) {
						int attributeIDfromTypeTemplate = rs3.getInt("ATTRIBUTEID");
						if(!alreadyAddedAttrActions.contains(attributeIDfromTypeTemplate)){
							HashMap<String, Long> actions = new HashMap<String, Long>();

							actions.put("resourceid",resourceid);

							// Reads the same column as attributeIDfromTypeTemplate, so both hold
							// the same id.
							int attributeID = rs3.getInt("ATTRIBUTEID");
							actions.put("attributeid" , (long)attributeID);
							actions.put("severity", rs3.getLong("SEVERITY"));
							actions.put("actionid", rs3.getLong("ACTIONID"));

							if(!overrideIndividualConfig  && ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid,monitorType,attributeID, thresholdType, true)){
								continue;
							}
							if(!overrideIndividualConfig  && ThresholdAssociationUtil.isMultipleGroupTemplateApplicable( resourceid, attributeID, -1, groupid, thresholdType)){
								if (!overrideIndividualConfig) {
									multipleGroupApplicable.add(actions);
								}
								continue;
							}
							actionList.add(actions);
						}
					}
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting Monitor Type actions to add to actionsList : predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+ex.getMessage());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs3, ps);
			}

			predefinedConfig.put("actionlist", actionList);

			ArrayList<HashMap<String,Long>> retriesConfigList = new ArrayList<HashMap<String, Long>>();
			ArrayList<Integer> alreadyAddedAttrRetries = new ArrayList<>();

			try{
				// Same binding order as the threshold query: resource id or type, then group id,
				// monitor type and the optional attribute id.
				ps = AMConnectionPool.getPreparedStatement(retriestemplatequery);
				if(resourceType == null){
					ps.setLong(1, resourceid);
				}else{
					ps.setString(1,resourceType);
				}
				ps.setLong(2, groupid);
				ps.setString(3, monitorType);
				if(isAttributeLevel) {
					ps.setLong(4, attributeId);
				}
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					HashMap<String, Long> attr = new HashMap<String, Long>();
					int attributeID = rs.getInt("ATTRIBUTEID");
					// Keys match the upper-case names read back in updateThreshold.
					attr.put("ATTRIBUTEID" , (long) attributeID);
					attr.put("ID",rs.getLong("ID"));
					attr.put("CRITICAL_RETRIES",rs.getLong("CRITICAL_RETRIES"));
					attr.put("CLEAR_RETRIES",rs.getLong("CLEAR_RETRIES"));

					if(!overrideIndividualConfig){
						if(ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid,monitorType,attributeID, thresholdType, false)){
							continue;
						}
					}

					// Computed once per row and used both to decide placement and to divert the
					// entry to the multi-group list.
					boolean isMultipleGroupTemplateApplicable = ThresholdAssociationUtil.isMultipleGroupTemplateApplicable( resourceid,attributeID,-1,groupid,thresholdType);

					if(groupid == 0){
						retriesConfigList.add(attr);
						alreadyAddedAttrRetries.add(attributeID);
					}else{
						if(overrideIndividualConfig || !isMultipleGroupTemplateApplicable){
							retriesConfigList.add(attr);
							alreadyAddedAttrRetries.add(attributeID);
						}
					}

					if(!overrideIndividualConfig && isMultipleGroupTemplateApplicable){
						multipleGroupApplicable.add(attr);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting template thresholds to apply: predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+e.getMessage());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				rs=null;
			}
			try {
				if(groupid != 0L){
					ps = AMConnectionPool.getPreparedStatement(monitorTypeRetriesquery);
					if(resourceType == null){
						ps.setLong(1, resourceid);
					}else{
						ps.setString(1,resourceType);
					}
					ps.setString(2, monitorType);
					if(isAttributeLevel) {
						ps.setLong(3, attributeId);
					}
					rs = AMConnectionPool.executeQuery(ps);
					while(rs.next()){
						int attributeIDfromTypeTemplate = rs.getInt("ATTRIBUTEID");
						// List.contains compares by equals, so the boxed Integer matches the ids
						// added earlier.
						if(!alreadyAddedAttrRetries.contains(new Integer(attributeIDfromTypeTemplate))){
							HashMap<String, Long> attr = new HashMap<String, Long>();
							attr.put("ATTRIBUTEID" , (long) attributeIDfromTypeTemplate);
							attr.put("ID",rs.getLong("ID"));
							attr.put("CRITICAL_RETRIES",rs.getLong("CRITICAL_RETRIES"));
							attr.put("CLEAR_RETRIES",rs.getLong("CLEAR_RETRIES"));

							if(!overrideIndividualConfig  && ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid,monitorType,attributeIDfromTypeTemplate, thresholdType, false)){
								continue;
							}
							if(!overrideIndividualConfig  && ThresholdAssociationUtil.isMultipleGroupTemplateApplicable( resourceid, attributeIDfromTypeTemplate, -1, groupid, thresholdType)){
								multipleGroupApplicable.add(attr);
								continue;
							}
							retriesConfigList.add(attr);
						}
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting Monitor Type thresholds to add to thresholdList : predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+ex.getMessage());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			// Put last, so an exception that escapes to the outer catch returns a map without
			// these two keys.
			predefinedConfig.put("retriesConfiglist", retriesConfigList);
			predefinedConfig.put("multipleGroupApplicable",multipleGroupApplicable);
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured : predefinedMonitorTypeConfigurations: resourceid:"+resourceid +" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+e.getMessage());
		}
		return predefinedConfig;
	}

	/**
	 * Turns a template map into one sync request per threshold entry for the managed server that
	 * holds the resource. Actions are grouped per attribute by severity, health, availability and
	 * error attributes get a placeholder threshold so their actions sync too, and for non-user
	 * calls dependency and RCA template data is attached to the health attribute. The lists are
	 * modified in place, so the caller's thresholdList gains the placeholder entries.
	 */
	public static void synchConfigureAlarms(HashMap<String, ArrayList<HashMap<String, Long>>> predefinedDetails, long resourceid, long haid, boolean isUserOperation) {
		try{
			AMLog.logAlarmTemplateInfo("AMProcessMOUtil.associateThresholdToProcessMO(): resourceid:"+resourceid +"   alarm details:"+predefinedDetails);
			ArrayList<HashMap<String,Long>> thresholdList = predefinedDetails.get("thresholdlist");
			// Only the first entry decides; group 0 means type-level templates and nothing is
			// synced. An empty list does not return, so actions alone can still be synced.
			if(!thresholdList.isEmpty()){
				HashMap<String,Long> attrDetails = thresholdList.get(0);
				if(attrDetails.get("groupid") != null){
					long groupid = attrDetails.get("groupid").longValue();
					if(groupid == 0){
						return;
					}
				}
			}
			ArrayList<HashMap<String,Long>> actionList = predefinedDetails.get("actionlist");
			HashMap<String,HashMap<String,String>> attributeActionMap = new HashMap<String, HashMap<String,String>>();
			Iterator<HashMap<String,Long>> actionItr = actionList.iterator();
			while(actionItr.hasNext()){
				HashMap<String,Long> action = actionItr.next();
				// Severity 1 fills criticalactionid, 5 fills clearactionid and 4 fills
				// warningactionid; other severities are dropped. Several actions are joined with
				// commas, for example critical actions 11 and 12 give "11,12".
				int severity = action.get("severity").intValue();
				int attributeid = action.get("attributeid").intValue();
				int actionid = action.get("actionid").intValue();
				String actionIdStr = String.valueOf(actionid);
				if(attributeActionMap.containsKey(""+attributeid)){
					HashMap<String,String> severityActions = attributeActionMap.get(""+attributeid);
					if(severity == 1){
						if(severityActions.get("criticalactionid") != null){
							severityActions.put("criticalactionid",severityActions.get("criticalactionid")+","+actionid);
						}else{
							severityActions.put("criticalactionid",actionIdStr);
						}
					}else if(severity == 5){
						if(severityActions.get("clearactionid") != null){
							severityActions.put("clearactionid",severityActions.get("clearactionid")+","+actionid);
						}else{
							severityActions.put("clearactionid",actionIdStr);
						}
					}else if(severity == 4){
						if(severityActions.get("warningactionid") != null){
							severityActions.put("warningactionid",severityActions.get("warningactionid")+","+actionid);
						}else{
							severityActions.put("warningactionid",actionIdStr);
						}
					}
				}else{
					HashMap<String,String> severityActions = new HashMap<String, String>();
					if(severity == 1){
						severityActions.put("criticalactionid",actionIdStr);
					}else if(severity == 5){
						severityActions.put("clearactionid",actionIdStr);
					}else if(severity == 4){
						severityActions.put("warningactionid",actionIdStr);
					}
					attributeActionMap.put(""+attributeid,severityActions);

					// Done only the first time an attribute is seen, and whether or not
					// thresholdList already holds an entry for it. The placeholder uses threshold
					// id -1 and threshold type 1, so its warning actions are sent too.
					if(AMAttributesCache.isHealthAttribute(attributeid) 
							|| AMAttributesCache.isAvailabilityAttribute(attributeid)
							|| AMAttributesCache.isSecondaryLevelHealthAttribute(attributeid)
							|| AMAttributesCache.isSecondaryLevelAvailAttribute(attributeid) 
							|| FaultUtil.ERROR_IDS.contains(attributeid) ) {
						HashMap<String,Long> threshold = new HashMap<String, Long>();
						threshold.put("thresholdType", 1L);
						threshold.put("thresholdid", -1L);
						threshold.put("attributeid", (long) attributeid);
						thresholdList.add(threshold);
					}
				}
			}
			// For non-user calls, the resource type used for the template lookup is taken from the
			// parent resource for second-level health attributes and from the grandparent for
			// third-level ones.
			if(!isUserOperation){
				int healthAttrId = Constants.getHealthIDforResourceID(String.valueOf(resourceid));
				String resourceType = DBUtil.getResourceType(String.valueOf(resourceid));
				if(AttributesGlobalCache.isSecondLevelAttributeHealthAndAvailability(healthAttrId)){//check it is secondlevel MO
					resourceType=DBUtil.getResourceType(String.valueOf(ParentChildRelationalUtil.getParentResourceID(resourceid, true)));
				}
				else if(AttributesGlobalCache.isThirdLevelAttributeHealthAndAvailability(healthAttrId)){//check it is 3rd level MO
					resourceType=DBUtil.getResourceType(String.valueOf(ParentChildRelationalUtil.getParentResourceID(ParentChildRelationalUtil.getParentResourceID(resourceid, true), true)));
				}

				// 1. Check if the attributes dependency template is available for the haid.
				long templateId = AttributesDependencyUtil.getExistingTemplateId(haid, resourceType, healthAttrId);

				StringBuilder dependentAttrStr = new StringBuilder();
				boolean isAttributesDependencyTemplateAvailable = AttributesDependencyUtil.isAttributesDependencyTemplateAvailable(haid, healthAttrId, resourceType);
				if (isAttributesDependencyTemplateAvailable) {
					Set<Long> dependentAttributes = AttributesDependencyUtil.getChildAttrs(templateId);
					// Builds a comma list of dependent attribute ids, for example children 101 and
					// 102 give "101,102".
					if (!dependentAttributes.isEmpty()) {
						for (long depAttrId : dependentAttributes) {
							if (dependentAttrStr.length() > 0) {
								dependentAttrStr.append(",");
							}
							dependentAttrStr.append(depAttrId);
						}
					}
				}

				// 2. Check if the RCA template is available for the haid
				boolean isRCARulesTemplateAvailable = AttributesDependencyUtil.isRCARulesTemplateAvailable(haid, healthAttrId, resourceType);
				// Stays 0 without an RCA template, and a 0 value is never sent as any_count.
				int ruleVal = 0;
				if (isRCARulesTemplateAvailable) {
					ruleVal = AttributesDependencyUtil.getRuleValueFromTemplate(haid, resourceType, healthAttrId);
				}
				// Attaches template data only when both the dependency and RCA templates exist.
				// computeIfAbsent also adds a placeholder threshold for the health attribute when
				// no action was mapped to it, so the data still gets a sync request.
				if (isAttributesDependencyTemplateAvailable && isRCARulesTemplateAvailable) {
					String attrKey = String.valueOf(healthAttrId);
					// Ensure an entry exists for the health attribute
					HashMap<String, String> severityActions = attributeActionMap.computeIfAbsent(attrKey, k -> {
					    // Add thresholds
					    HashMap<String, Long> threshold = new HashMap<>();
					    threshold.put("thresholdType", 1L);
					    threshold.put("thresholdid", -1L);
					    threshold.put("attributeid", (long) healthAttrId);
					    thresholdList.add(threshold);

					    return new HashMap<>();
					});

					// Add template-specific data
					severityActions.put("selected_dependencies", dependentAttrStr.toString());
					if (ruleVal != 0) {
						severityActions.put("any_count", String.valueOf(ruleVal));
					}
					severityActions.put("templateid", String.valueOf(templateId));
				}

			}

			// Runs after the block above but uses the resource's own type. When both blocks find
			// templates, these values overwrite selected_dependencies, any_count and templateid,
			// and the existing map entry stops a second placeholder being added.
			if(!isUserOperation){
				int healthAttrId = Constants.getHealthIDforResourceID(String.valueOf(resourceid));

				// 1. Check if the attributes dependency template is available for the haid.
				long templateId = AttributesDependencyUtil.getExistingTemplateId(haid, DBUtil.getResourceType(String.valueOf(resourceid)), healthAttrId);

				StringBuilder dependentAttrStr = new StringBuilder();
				boolean isAttributesDependencyTemplateAvailable = AttributesDependencyUtil.isAttributesDependencyTemplateAvailable(haid, healthAttrId, DBUtil.getResourceType(String.valueOf(resourceid)));
				if (isAttributesDependencyTemplateAvailable) {
					Set<Long> dependentAttributes = AttributesDependencyUtil.getChildAttrs(templateId);
					if (!dependentAttributes.isEmpty()) {
						for (long depAttrId : dependentAttributes) {
							if (dependentAttrStr.length() > 0) {
								dependentAttrStr.append(",");
							}
							dependentAttrStr.append(depAttrId);
						}
					}
				}

				// 2. Check if the RCA template is available for the haid
				boolean isRCARulesTemplateAvailable = AttributesDependencyUtil.isRCARulesTemplateAvailable(haid, healthAttrId, DBUtil.getResourceType(String.valueOf(resourceid)));
				int ruleVal = 0;
				if (isRCARulesTemplateAvailable) {
					ruleVal = AttributesDependencyUtil.getRuleValueFromTemplate(haid, DBUtil.getResourceType(String.valueOf(resourceid)), healthAttrId);
				}
				if (isAttributesDependencyTemplateAvailable && isRCARulesTemplateAvailable) {
					String attrKey = String.valueOf(healthAttrId);
					// Ensure an entry exists for the health attribute
					HashMap<String, String> severityActions = attributeActionMap.computeIfAbsent(attrKey, k -> {
					    // Add thresholds
					    HashMap<String, Long> threshold = new HashMap<>();
					    threshold.put("thresholdType", 1L);
					    threshold.put("thresholdid", -1L);
					    threshold.put("attributeid", (long) healthAttrId);
					    thresholdList.add(threshold);

					    return new HashMap<>();
					});

					// Add template-specific data
					severityActions.put("selected_dependencies", dependentAttrStr.toString());
					if (ruleVal != 0) {
						severityActions.put("any_count", String.valueOf(ruleVal));
					}
					severityActions.put("templateid", String.valueOf(templateId));
				}

			}
			
			
			AMLog.logAlarmTemplateInfo("AMProcessMOUtil.associateThresholdToProcessMO(): resourceid:"+resourceid +"   threshold details:"+thresholdList);
			Iterator<HashMap<String,Long>> thresoldItr = thresholdList.iterator();
			while(thresoldItr.hasNext()){
				HashMap<String,Long> attrDetails = thresoldItr.next();
				long attId = attrDetails.get("attributeid").longValue();
				long thresholdId = attrDetails.get("thresholdid").longValue();
				// May be null when an attribute has a threshold but no template actions; the
				// request then carries only ids and threshold type.
				HashMap<String,String> actions = attributeActionMap.get(String.valueOf(attId));
				HashMap<String,String> parameters = new HashMap<String, String>();
				parameters.put("resourceid",String.valueOf(resourceid));
				parameters.put("attributeid",String.valueOf(attId));
				parameters.put("thresholdid",String.valueOf(thresholdId));
				Long thrType = attrDetails.get("thresholdType");
				if(thrType != null){
					parameters.put("thresholdType",String.valueOf(thrType));
				}
				if(actions != null){
					parameters.put("criticalactionid", actions.get("criticalactionid"));
					// Warning actions are left out only for entries with threshold id -1 whose
					// threshold type is not 1; template thresholds carry a real id, and the
					// placeholders added here carry type 1.
					if((thrType != null && thrType.longValue() == 1L) || thresholdId != -1) {
						parameters.put("warningactionid", actions.get("warningactionid"));
					}
					parameters.put("clearactionid", actions.get("clearactionid"));
					// Template data goes only with non-user calls, and only for the attribute
					// whose action map received a templateid, which is the health attribute.
					if(!isUserOperation &&  actions.get("templateid") != null) {
						parameters.put("haid", String.valueOf(haid));
						parameters.put("templateid",actions.get("templateid"));
						if (actions.get("selected_dependencies") != null) {
						parameters.put("selected_dependencies", actions.get("selected_dependencies"));
						}
						if (actions.get("any_count") != null) {
						parameters.put("any_count", actions.get("any_count"));
						}
					}
				}
				// Each request goes to the managed server index of this resource, with the same
				// method and the two numeric arguments for every task.
				int masId = EnterpriseUtil.getManagedServerIndex(resourceid);
				MASSyncUtil.addTasktoSync(parameters,"/AppManager/xml/associatethresholdactions", String.valueOf(masId),
						"post",10,1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	/**
	 * to get the MG and MT templates to configure to the MO
	 */
	private static HashMap<String, ArrayList<HashMap<String, Long>>> predefinedMonitorGroupConfigurations(long resourceid, long haid,Boolean overrideIndividualConfig, int thresholdType, int attributeId) {
		return predefinedMonitorGroupConfigurations(resourceid, haid, null, overrideIndividualConfig, thresholdType, attributeId);
	}
	
	/**
	 * Resolves the group: the given id if it is a row of AM_HOLISTICAPPLICATION, otherwise the
	 * lowest HAID that is a parent of the resource or of the given id; on a managed server with
	 * none found, admin-associated groups are used. No group, or haid 0 with override, gives
	 * type-level templates only. For example, resource 5 in group 20 of type 1 with no templates,
	 * where 20 is a child of group 3, recurses with group 3; with no parent, it falls back to type
	 * templates.
	 */
	private static HashMap<String, ArrayList<HashMap<String, Long>>> predefinedMonitorGroupConfigurations(long resourceid,long haidOrParentid, String resourceType,Boolean overrideIndividualConfig, int thresholdType, int attributeId) {

		PreparedStatement ps1=null,ps2=null;
		ResultSet rs1=null,rs2=null;
		int parentID = 0;
		int type = 0;
		HashMap<String, ArrayList<HashMap<String, Long>>> predefinedConfiguration = new HashMap<>();
		try {
			boolean isHaidPresent = false;
			AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorGroupConfigurations:resourceid:"+resourceid +" resourceType:"+resourceType+" haid:"+haidOrParentid+" overrideIndividualConfig"+overrideIndividualConfig);
			if (haidOrParentid != 0) {
				ps1 = AMConnectionPool.getPreparedStatement("SELECT HAID, TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID = ?");
				ps1.setLong(1, haidOrParentid);
				rs1 = AMConnectionPool.executeQuery(ps1);
				if (rs1.next()) {
					parentID = rs1.getInt("HAID");
					type = rs1.getInt("TYPE");
					isHaidPresent = true;
				}
			}
			if (!isHaidPresent) {
				ps2 = AMConnectionPool.getPreparedStatement(
						"SELECT HA.HAID, HA.TYPE FROM AM_PARENTCHILDMAPPER PCM JOIN AM_HOLISTICAPPLICATION HA ON PCM.PARENTID = HA.HAID WHERE PCM.CHILDID IN ( ? , ? ) ORDER BY HA.HAID ASC");
				// The resource and the given id are both tried as child, and the lowest parent
				// HAID is taken first.
				ps2.setLong(1, resourceid);
				ps2.setLong(2, haidOrParentid);
				rs2 = AMConnectionPool.executeQuery(ps2);
				if (rs2.next()) {
					parentID = rs2.getInt("HAID");
					type = rs2.getInt("TYPE");
				}
			}
			
			// A group id of 0 from the lookups above, on a managed server, makes the
			// admin-associated groups of the resource the next source, then those of the given id.
			if(EnterpriseUtil.isManagedServer && parentID == 0) {
				Hashtable<String, String> adminMGs = FaultUtil.getAdminAssociatedMG(String.valueOf(resourceid));
				if(adminMGs.isEmpty() && haidOrParentid > 0 ) {
					adminMGs = FaultUtil.getAdminAssociatedMG(String.valueOf(haidOrParentid));
				}
				if(!adminMGs.isEmpty()) {
					List<Integer> adminHaidList = new ArrayList<Integer>();
					for(String adminMG : adminMGs.keySet()) {
						adminHaidList.add(Integer.parseInt(adminMG));
					}
					if(adminHaidList.size() > 1) {
						Collections.sort(adminHaidList);
					}
					//The least HAID indicates the parentmost MG on hierarchy.
					parentID = adminHaidList.get(0);
				}
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorGroupConfigurations:resourceid:"+resourceid +" resourceType:"+resourceType+" haid:"+haidOrParentid+" overrideIndividualConfig"+overrideIndividualConfig+"CHECKING ADMIN-ASSOCIATED MONITOR GROUPS :"+adminMGs);
			}
			
			// The return happens inside the try, so the finally block still closes both
			// statements.
			if (parentID == 0 ||  (haidOrParentid == 0 && overrideIndividualConfig) ) {
				return predefinedMonitorTypeConfigurations(resourceid,overrideIndividualConfig, thresholdType, attributeId);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}

		try {
			// Runs when a group was found; the group's own template rows come first and type rows
			// fill in inside predefinedMonitorTypeConfigurations.
			predefinedConfiguration = predefinedMonitorTypeConfigurations(resourceid,parentID,resourceType,overrideIndividualConfig, thresholdType, attributeId);
			AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorGroupConfigurations:resourceid:"+resourceid +" predefinedConfiguration:"+predefinedConfiguration);
			ArrayList<HashMap<String,Long>> attrDetails = predefinedConfiguration.get("thresholdlist");
			ArrayList<HashMap<String,Long>> attrActionDetails = predefinedConfiguration.get("actionlist");

			ArrayList<HashMap<String,Long>> multipleGroupApplicable = predefinedConfiguration.get("multipleGroupApplicable");

			// Only thresholds and actions are checked before climbing; a type-1 group with retry
			// or multi-group entries only is still replaced by its parent's result. The recursion
			// uses the overload without a resource type, so the parent level queries by resource
			// id.
			if (attrDetails.isEmpty() && attrActionDetails.isEmpty() && type == 1) {
				PreparedStatement haidPrepStmt = null;
				ResultSet haidSet = null; 
				int groupHAID = -1; 
				try {
					haidPrepStmt = AMConnectionPool.getPreparedStatement("SELECT HA.HAID, HA.TYPE FROM AM_HOLISTICAPPLICATION HA JOIN AM_PARENTCHILDMAPPER PCM ON HA.HAID = PCM.PARENTID WHERE PCM.CHILDID = ? ORDER BY HA.HAID ASC");
					haidPrepStmt.setLong(1,parentID);
					haidSet = AMConnectionPool.executeQuery(haidPrepStmt);
					if (haidSet.next()) {
						groupHAID = haidSet.getInt ("HAID");
					}
				}catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(haidSet, haidPrepStmt);
				}

				if(groupHAID == -1) {
					return predefinedMonitorTypeConfigurations(resourceid,overrideIndividualConfig, thresholdType, attributeId);
				}
				return predefinedMonitorGroupConfigurations(resourceid, groupHAID,overrideIndividualConfig, thresholdType, attributeId);
			} else if (!attrDetails.isEmpty() || !attrActionDetails.isEmpty() || !multipleGroupApplicable.isEmpty() ) {
				return predefinedConfiguration;
			} else {
				return predefinedMonitorTypeConfigurations(resourceid,overrideIndividualConfig, thresholdType, attributeId);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return predefinedConfiguration;
	}
	
	/**
	 * Sends at once a request that removes alarms for the listed attributes of one resource on its
	 * managed server. A null or empty list sends nothing.
	 */
	public static void callRemoveAlarmsRestApi(int resourceid, ArrayList<String> attrbIdsList){
		try {
			if (attrbIdsList == null  || attrbIdsList.size() == 0) {
				return;
			}
			// Turns the list text into a comma list, for example ["1", "2"] prints as "[1, 2]",
			// becomes "[1,2]" and then "1,2" once the brackets are cut off.
			String attrbIds = attrbIdsList.toString().replaceAll(", ", ",");
			attrbIds = attrbIds.substring(1, attrbIds.length()-1);
			
			HashMap<String,String> parameters = new HashMap<String, String>();
			parameters.put("resourceid",String.valueOf(resourceid));
			parameters.put("attributeid",attrbIds);
			parameters.put("removeAlarms","true");
			parameters.put("apicallfrom","admin");
			// Goes through executeRESTAPI instead of addTasktoSync, to the same path and managed
			// server index used by synchConfigureAlarms; any failure is only printed.
			int masId = EnterpriseUtil.getManagedServerIndex(resourceid);
			MASSyncUtil.executeRESTAPI(parameters,"/AppManager/xml/associatethresholdactions", String.valueOf(masId),
					"post",10,1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
