/*
 * Connects APMInsight attribute, threshold, availability and health operations to the host
 * manager's attribute caches, threshold applier, RCA analyser and fault events. Attribute ids are
 * read from the cache first; on a miss they come from a database query and are written back to the
 * cache. updateAvailabilityAttr saves each resource's latest availability value in a static map,
 * and updateHealthAttr reads that map when it inserts a managed-object row. So for a given
 * resource, availability should be updated before health, or the row gets the default value 1. The
 * read methods look up the latest fault event keyed "resourceId_attrId" and map its severity to a
 * state, falling back to NOTUPDATED.
 */
package com.calvodex.apminsight.apm.attribute;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.attributes.AttributeThresholdManager;
import com.calvodex.apminsight.server.attributes.AvailabilityState;
import com.calvodex.apminsight.server.attributes.HealthState;
import com.calvodex.apminsight.server.dao.ResourceType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class APMAttrAndThresholdManager implements AttributeThresholdManager {

	/**
	 * Maps resource id to the numerical form of the availability state last applied. It is static,
	 * so all instances share it. Entries are replaced on each update and never cleared, so a value
	 * lasts only for the life of the process.
	 */
	private static HashMap<Long, Integer> availabilityStatus = new HashMap<Long, Integer>();

	@Override
	public Long getAttributeResId(String attrName, String resourceType) throws Exception {
		String attributeId = "-1";
		if(Attribute.AVAILABILITY.getName().equals(attrName)){
			attributeId = AMAttributesCache.getAvailabilityId(resourceType);
		}
		else if(Attribute.HEALTH.getName().equals(attrName)){
			attributeId = AMAttributesCache.getHealthId(resourceType);
		}else{
			attributeId = AMAttributesCache.getAttributeId(attrName,resourceType);
		}
		// A cache miss, seen as null or "-1", falls back to the database. The first column of the
		// first row is taken as the id and stored in the matching cache map, so the next call for
		// the same type and attribute is served from the cache.
		if(attributeId == null || "-1".equals(attributeId)){
			Object[] attributeDetails = getAttributeDetails(resourceType, attrName);
			if(attributeDetails!=null) {
				attributeId = attributeDetails[0].toString();
				if(Attribute.AVAILABILITY.getName().equals(attrName)){
					AMAttributesCache.updateResourcetypeAvailMap(resourceType,attributeId);
				}else if(Attribute.HEALTH.getName().equals(attrName)){
					AMAttributesCache.updateResourcetypeHealthMap(resourceType,attributeId);
				}
				else{
					AMAttributesCache.updateResourcetypePerfAttrbsMap(resourceType,attrName,attributeId);
				}
			}
		}
		return StringUtils.getAsLong(attributeId);
	}

	@Override
	public Long getThresholdId(String resourceId, String attributeId) {
		return StringUtils.getAsLong(AMCacheHandler.getThresholdId(resourceId, attributeId));
	}

	@Override
	public void setThresholdconfiguration(String entity, Long thresholdId) {
		AMCacheHandler.setThresholdconfiguration(entity, thresholdId.toString());
	}

	@Override
	public Integer applyRCA(Long instanceResId, Long healthAttrId, Long endTime) {
		// Stays -1 if the analyser throws. The exception is printed, not rethrown, and -1 is still
		// logged and returned.
		int severity = -1;
		try{
			AMRCAnalyser amrcAnalyser = new AMRCAnalyser();
			// The health attribute id is narrowed with intValue because the analyser takes an int
			// attribute id.
			severity = amrcAnalyser.applyRCA(instanceResId, healthAttrId.intValue(), endTime);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		APMInsightLogger.getLogger().log(Level.INFO,
				"[{0}]: Severity after applying the RCA for instance[{1}] is [{2}]",
				new Object[] { getClass().getCanonicalName(), instanceResId, severity });
		return severity;
	}

	@Override
	public Integer applyThreshold(Long resourceId, Long attrId, Number attrValue, Long time) {
		AMThresholdApplier amThresholdApplier = new AMThresholdApplier();
		// The value goes through toString and parseDouble, so any Number subtype is accepted. For
		// example, Integer 1 becomes "1" and then 1.0. A parse failure is not caught here.
		return amThresholdApplier.applyThreshold(resourceId, attrId.intValue(), Double.parseDouble(attrValue.toString()), time);
	}

	@Override
	public Integer applyPatternMatcher(Long resourceId, Long attributeId, String value, Long endTime, String textToAppend) {
		AMThresholdApplier amThresholdApplier = new AMThresholdApplier();
		return amThresholdApplier.applyPatternMatcher(resourceId,attributeId.intValue(),value,endTime,textToAppend);
	}

	@Override
	public void updateAvailabilityAttr(ResourceType resourceType, Long resourceId, AvailabilityState availabilityState, long availTime){
		try {
			// The availability state is applied as a threshold value, using its numerical form,
			// against the availability attribute of the resource's type.
			long availAttrId = getAttributeResId(Attribute.AVAILABILITY.getName(), resourceType.getName());
			applyThreshold(resourceId, availAttrId, availabilityState.getNumericalForm(), availTime);
			if (availabilityStatus.containsKey(resourceId)) {
				availabilityStatus.remove(resourceId);
			}
			// This runs only if applyThreshold did not throw. On failure the map keeps the
			// previous value, which updateHealthAttr will then use.
			availabilityStatus.put(resourceId, availabilityState.getNumericalForm());
		} catch (Exception e) {
			e.printStackTrace();
			APMInsightLogger.getLogger().log(Level.SEVERE,
					"[{0}]: Unable to update availability for ApmInsight resource [{1}]",
					new Object[]{APMAttrAndThresholdManager.class.getSimpleName(), resourceId});
		}
	}

	@Override
	public void updateHealthAttr(ResourceType resourceType, Long resourceId, long availTime) {
		try {
			long healthAttrId = getAttributeResId(Attribute.HEALTH.getName(), resourceType.getName());
			// applyRCA returns -1 when the analyser fails, so -1 can reach the inserted row as the
			// severity.
			int severity = applyRCA(resourceId, healthAttrId, availTime);
			APMInsightLogger.getLogger().log(Level.INFO,
					"[{0}]: Severity after applying the RCA for instance[{1}] is [{2}]",
					new Object[] { APMAttrAndThresholdManager.class.getSimpleName(), resourceId, severity });
			// Transactions and key transactions get no managed-object row. Only the RCA is applied
			// for them.
			if (ResourceType.TRANSACTION != resourceType && ResourceType.KEY_TRANSACTION != resourceType) {
				// Falls back to 1 when no availability has been recorded for this resource since
				// the process started.
				int availabilityStatusValue = availabilityStatus.containsKey(resourceId) ? availabilityStatus.get(resourceId)
						: 1;
				// The row's values are, in order: resource id, availability value, RCA severity, a
				// constant 0, and the time. The statement is built by concatenating these numbers.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedObjectData VALUES (" + resourceId + ", " + availabilityStatusValue + ", " + severity
						+ ", " + 0 + ", " + availTime + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
			APMInsightLogger.getLogger().log(Level.SEVERE,
					"[{0}]: Unable to update Health for ApmInsight resource [{1}]",
					new Object[]{APMAttrAndThresholdManager.class.getSimpleName(), resourceId});
		}
	}

	@Override
	public AvailabilityState getAvailability(long resourceId, ResourceType resourceType) {
		AvailabilityState availState = AvailabilityState.NOTUPDATED;
		// Key transactions are looked up with the transaction attributes
		if (ResourceType.KEY_TRANSACTION == resourceType) {
			resourceType = ResourceType.TRANSACTION;
		}
		try {
			long availAttrId = getAttributeResId(Attribute.AVAILABILITY.getName(), resourceType.getName());
			// The event entity is the resource id and attribute id joined by an underscore. For
			// example, resource 1001 with attribute 7 gives "1001_7".
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceId + "_" + availAttrId);
			// With no event or no SEVERITY, the state stays NOTUPDATED. A failed lookup or integer
			// parse is caught and also leaves NOTUPDATED.
			if (latestEvent != null && latestEvent.get("SEVERITY")!= null) {
				availState = AvailabilityState.getStateFromSeverity(Integer.valueOf(latestEvent.get("SEVERITY")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availState;
	}

	@Override
	public boolean hasHealthAttribute() {
		return true;
	}

	@Override
	public HealthState getHealth(long resourceId, ResourceType resourceType) {
		HealthState healthState = HealthState.NOTUPDATED;
		// Key transactions are looked up with the transaction attributes
		if (ResourceType.KEY_TRANSACTION == resourceType) {
			resourceType = ResourceType.TRANSACTION;
		}
		try {
			long healthAttrId = getAttributeResId(Attribute.HEALTH.getName(), resourceType.getName());
			String entity = resourceId + "_" + healthAttrId;
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entity);
			if (latestEvent != null && latestEvent.get("SEVERITY")!= null) {
				String severity = latestEvent.get("SEVERITY");
				// Health is decoded with getStateFromNumericForm, while availability uses
				// getStateFromSeverity. The two severity mappings are kept apart.
				healthState = HealthState.getStateFromNumericForm(Integer.valueOf(severity));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return healthState;
	}

	/**
	 * Returns the first row of the query by resource type name and attribute name.
	 * getAttributeResId treats a null result as "no such attribute".
	 */
	public static Object[] getAttributeDetails(String resourceType, String attrName) throws Exception{
		Object[] attrDetails = null;
		String query = SQLQueryAPI.getSQLString("get.attr.byResTypeAttrName", new Object[] { resourceType, attrName });
		attrDetails = SQLQueryAPI.getFirstResultAsArray(query,
				SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		return attrDetails;
	}

	/**
	 * Looks up an attribute row by id. getSimilarInstanceAttrId reads the third column of this row
	 * as the attribute name.
	 */
	public static Object[] getAttributeDetails(Integer attrId) throws Exception{
		Object[] attrDetails = null;
		String query = SQLQueryAPI.getSQLString("get.attr.byAttrId", new Object[] { attrId });
		attrDetails = SQLQueryAPI.getFirstResultAsArray(query,
				SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		return attrDetails;
	}

	/**
	 * Adds the default dependents of the type's health attribute to the caller's list and returns
	 * the health id. An application gets the instance health id. An instance gets its availability
	 * id plus the id of each of its attributes. Other types with base attributes add nothing, and
	 * types without base attributes return -1 with the list untouched.
	 */
	public static long getHealthDependentDefaultAttrIds(ResourceType resourceType,List<Long> dependentAttrIds) throws Exception{
		long healthId = -1;
		if (resourceType.hasBaseAttributes()) {
			healthId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, resourceType);
			if (resourceType.equals(ResourceType.APPLICATION)) {
				long instanceHealthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
				dependentAttrIds.add(instanceHealthAttrId);
			} else if (resourceType.equals(ResourceType.INSTANCE)) {
				long availabilityId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, resourceType);
				dependentAttrIds.add(availabilityId);
				for (Attribute attribute : resourceType.getAttributes()) {
					long attrId = AttributeAndThresholdAPI.getAttributeResId(attribute, resourceType);
					dependentAttrIds.add(attrId);
				}
			}
		}
		return healthId;
	}

	/**
	 * Application availability depends on instance availability. The instance id is added to the
	 * list and the application id is returned.
	 */
	public static long getAppAvailDependentDefaultAttrIds(List<Long> dependentAttrIds) throws Exception {
		long appAvailabilityAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, ResourceType.APPLICATION);
		long instAvailabilityAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, ResourceType.INSTANCE);
		dependentAttrIds.add(instAvailabilityAttrId);
		return appAvailabilityAttrId;
	}

	public static Object[] getAttrActionMappingInfo(long resourceId,int attrId) throws Exception {
		Object[] attrActionMappingInfo = null;
		String query = SQLQueryAPI.getSQLString("get.attr.action", new Object[]{resourceId,attrId});
		attrActionMappingInfo = SQLQueryAPI.getFirstResultAsArray(query,
				SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		return attrActionMappingInfo;
	}

	public static long getSimilarInstanceAttrId(Integer applicationAttrId) throws  Exception{
		long similarInstanceAttrId = -1;
		// Maps an application attribute to the instance attribute with the same name. The result
		// stays -1 when the id has no row.
		Object[] attrDetails = getAttributeDetails(applicationAttrId); //To give similar attribute to child(Instance) resource type
		if(attrDetails!=null){
			String attrName = (String) attrDetails[2];
			similarInstanceAttrId = AttributeAndThresholdAPI.getAttributeResId(attrName, ResourceType.INSTANCE.getName());
		}
		return similarInstanceAttrId;
	}

	public static Object[] getRCAMappingInfo(long childResourceId,int childAttributeId) throws Exception {
		Object[] rcaMapping = null;
		String query = SQLQueryAPI.getSQLString("get.rca.mapper", new Object[]{childResourceId,childAttributeId});
		rcaMapping = SQLQueryAPI.getFirstResultAsArray(query,
				SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		return rcaMapping;
	}

	public static Object[] getRCARulesMappingInfo(long resourceId) throws  Exception{
		Object[] rcaRulesMapping = null;
		String query = SQLQueryAPI.getSQLString("get.rca.rules.mapper", new Object[]{resourceId});
		rcaRulesMapping = SQLQueryAPI.getFirstResultAsArray(query,
				SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		return rcaRulesMapping;
	}

	@Override
	public AvailabilityState getAvailability(Long resourceId, Long attrId) {
		return null;
	}

	@Override
	public void updateAgentCommunicationTime(String resourceId,Long communicatedTime) {
		try{
			// The storage depends on the type: application times go to the APMInsight cache under
			// a per-resource key, while every other type is updated in the database.
			String resourceType = DBUtil.getResourceType(resourceId);
			if(ResourceType.APPLICATION.getName().equalsIgnoreCase(resourceType)){
				String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("AGENT_LAST_COMMUNICATION_TIME",
						Long.parseLong(resourceId));
				APMInsightCacheAPI.addToCache(cacheKey,communicatedTime);
			}else {
				String lastCommTimeQuery = SQLQueryAPI.getSQLString("update.instance.commtime", new Object[]{communicatedTime,resourceId});
				SQLQueryAPI.executeUpdate(lastCommTimeQuery,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			}
		}catch (Exception e){
			// Failures are only logged, so the caller cannot tell whether the time was stored.
			APMInsightLogger.getLogger().log(Level.SEVERE, "[APMAttrAndThresholdManager] :: [updateAgentCommunicationTime] :: Exception occurred while updating agent last communication time "+resourceId,e.getMessage());
		}
	}

	/**
	 * Returns a three-element list: numerical availability, reason text, and status time. With no
	 * event it holds NOTUPDATED, the localized not-updated text, and -1. Unlike getAvailability,
	 * key transactions are not mapped to the transaction type here.
	 */
	public List getAvailabilityAndReason(Long resourceId,ResourceType resourceType){
		List statusAndReason = new ArrayList();
		String reason = FormatUtil.getString("apminsight.notupdated.status");
		AvailabilityState availState = AvailabilityState.NOTUPDATED;
		Long statusUpdatedTime = -1l;
		try {
			long availAttrId = getAttributeResId(Attribute.AVAILABILITY.getName(), resourceType.getName());
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceId + "_" + availAttrId); //To get available data from Event
			if (latestEvent != null && latestEvent.get("SEVERITY")!= null) {
				availState = AvailabilityState.getStateFromSeverity(Integer.valueOf(latestEvent.get("SEVERITY")));
				reason = latestEvent.get("MESSAGE");
				// If TIME is missing, Long.valueOf throws and the exception is caught after the
				// state and reason were already set. The list then carries the event's state and
				// message with a time of -1.
				statusUpdatedTime = Long.valueOf(latestEvent.get("TIME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		statusAndReason.add(availState.getNumericalForm());
		statusAndReason.add(reason);
		statusAndReason.add(statusUpdatedTime);

		return statusAndReason;
	}

	@Override
	public Map<Long, List> getAvailabilityAndReason(List<Long> resourceIds) {
		return new HashMap<Long, List>();
	}

    @Override
    public String getStatusReason(long resourceId, ResourceType resourceType) {
		String reason = FormatUtil.getString("apminsight.notupdated.status");
        try {
            long availAttrId = getAttributeResId(Attribute.AVAILABILITY.getName(), resourceType.getName());
			// A non-positive availability id skips the event lookup and returns the default
			// not-updated text.
			if (availAttrId <= 0) {
				return reason;
			}
            HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceId + "_" + availAttrId); //To get available data from Event
			if (latestEvent != null && latestEvent.get("SEVERITY") != null) {
                // A SEVERITY without a MESSAGE keeps the default text rather than returning null.
                reason = latestEvent.get("MESSAGE") != null ? latestEvent.get("MESSAGE") : reason;
            }
        } catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE,
					"[APMAttrAndThresholdManager] :: getStatusReason :: Exception for resourceId=" + resourceId
							+ " type=" + resourceType.getName(), e);
        }
        return reason;
    }

	/**
	 * Checks in order: an unmanaged resource is SUSPENDED, an application uses its event
	 * availability, and anything else is MAINTENANCE if under maintenance, otherwise instance
	 * availability. Any exception, including a null type, leaves 0.
	 */
	public Integer getAvailabilityStatusFromCass(Long resourceId) {
		Integer availablity = 0;
		try {
			if (DBUtil.isUnManaged(resourceId.toString())) {
				availablity = AvailabilityState.SUSPENDED.getNumericalForm();
			} else {
				String type = DBUtil.getResourceType(String.valueOf(resourceId));
				if (type.equals(ResourceType.APPLICATION.getName())) {
					availablity = getAvailability(resourceId.longValue(), ResourceType.APPLICATION).getNumericalForm();
				} else {
					availablity = DataCollectionControllerUtil.underMaintenance(resourceId) ? AvailabilityState.MAINTENANCE.getNumericalForm()
							: getAvailability(resourceId.longValue(), ResourceType.INSTANCE).getNumericalForm();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availablity;
	}

	public static long getHealthDependentAttrIds(ResourceType resourceType,List <Long> dependentAttrIds) throws Exception{
		long healthId = -1;
		// Transactions are included even without base attributes, so their health dependents also
		// come from the dependency table.
		if (resourceType.hasBaseAttributes() || resourceType.equals(ResourceType.TRANSACTION)) {
			healthId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, resourceType);
			ResultSet rs = null;
			PreparedStatement ps = null;
			StringBuffer query = new StringBuffer();
			// Reads the child attribute ids whose parent is the health attribute. For
			// applications, one fixed child id is excluded in the query.
			query.append("SELECT CHILDID FROM AM_ATTRIBUTESDEPENDENCY WHERE PARENTID = ?");
			if(resourceType.equals(ResourceType.APPLICATION)){
				query.append(" AND CHILDID != 20006");
			}
			try {
				ps = AMConnectionPool.getPreparedStatement(query.toString());
				ps.setLong(1, healthId);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					dependentAttrIds.add(rs.getLong(1));
				}
			} catch (Exception e) {
				// Query errors are printed, not rethrown. The list keeps any rows added before the
				// failure, and the statement is closed in finally either way.
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return healthId;
	}

	@Override
	public Long getStatusUpdatedTime(Long resourceId) {
		Long statusUpdatedTime = -1l;
		try {
			String type =  DBUtil.getResourceType(String.valueOf(resourceId));
			// The resource type is looked up by id first, because the availability attribute id
			// depends on the type.
			long availAttrId = getAttributeResId(Attribute.AVAILABILITY.getName(), type);
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceId + "_" + availAttrId); //To get available data from Event
			// Unlike the status methods, only TIME is required here. A missing or failed event
			// leaves -1.
			if (latestEvent != null && latestEvent.get("TIME")!= null) {
				statusUpdatedTime = Long.valueOf(latestEvent.get("TIME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			APMInsightLogger.getLogger().log(Level.SEVERE,
					" Unable to get the status modified time for ApmInsight resource [{0}]",
					new Object[]{APMAttrAndThresholdManager.class.getSimpleName(), resourceId});
		}
		return statusUpdatedTime;
	}

	@Override
	public Long getAgentCommunicationTime(String resourceId) {
		Long communicatedTime  = -1l;
		try{
			String resourceType = DBUtil.getResourceType(resourceId);
			// Applications and other types read from different queries, both run against the
			// raw-data adapter. Application reads go through this query, not the cache that
			// updateAgentCommunicationTime writes.
			String queryKey = ResourceType.APPLICATION.getName().equalsIgnoreCase(resourceType) ? "get.application.commtime" : "get.instance.commtime";
			String query = SQLQueryAPI.getSQLString(queryKey, new Object[]{resourceId});
			Object lcObj = SQLQueryAPI.getFirstValue(query,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			if(lcObj!=null){
				// A missing value or any failure leaves -1 as the result.
				communicatedTime = StringUtils.getAsLong(lcObj.toString());
			}
		}catch (Exception e){
			APMInsightLogger.getLogger().log(Level.SEVERE, "[APMAttrAndThresholdManager] :: [getAgentCommunicationTime] ::  Exception occurred while fetching agent last communication time for ApmInsight resource"+resourceId,e.getMessage());
		}
		return communicatedTime;
	}
}
