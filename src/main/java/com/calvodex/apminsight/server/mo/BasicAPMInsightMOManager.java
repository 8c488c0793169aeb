package com.calvodex.apminsight.server.mo;

import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.dao.APMRequestAttribute;
import com.calvodex.apminsight.server.dao.APMRequestAttributeSource;
import com.calvodex.apminsight.server.dao.AppParameterInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.json.simple.JSONObject;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the product's manager of APM Insight monitors (applications, instances, transactions, ...): creation,
 * manage / unmanage / delete of agents and the autoscale actions. The product's subclass does the work on its
 * managed objects; this class reads the ids of a request and keeps the framework's state of the monitors current.
 */
public abstract class BasicAPMInsightMOManager {

	/** The ids of the monitors a manage / unmanage / delete request names: its "resourceId" parameters (comma separated). */
	protected Long[] getIdsToProcess(HttpServletRequest request, ResponseCode requestOpn) throws Exception {
		// With no resourceId parameter this returns null, not an empty array.
		String[] values = request.getParameterValues("resourceId");
		if (values == null) {
			return null;
		}
		// Duplicates are dropped and first-seen order is kept. For example, "3,5" and "5,7" give
		// [3, 5, 7].
		Set<Long> ids = new LinkedHashSet<>();
		for (String value : values) {
			for (String id : value.split(",")) {
				// Blank pieces are skipped, so "3,,5 " gives [3, 5].
				if (!id.trim().isEmpty()) {
					ids.add(StringUtils.getAsLong(id.trim()));
				}
			}
		}
		return ids.toArray(new Long[0]);
	}

	/**
	 * Brings the framework's state of the given monitors up to date after the product managed, unmanaged or deleted
	 * them: the unmanaged-node cache is re-read and the cached application infos of the ids are dropped. For a
	 * delete, the ids returned (a String[]) also hold the instances of each application named, which go with it.
	 */
	public static Object updateApmInsightMOState(String[] resourceIds, ResponseCode operation) {
		// A null input gives an empty array, and no cache is touched.
		if (resourceIds == null) {
			return new String[0];
		}
		Set<String> updatedIds = new LinkedHashSet<>();
		List<Long> ids = new ArrayList<>();
		for (String resourceId : resourceIds) {
			// Every given id is returned, even one that is not a number. Only ids that do not give
			// -1 are used for lookups and cache removal.
			updatedIds.add(resourceId);
			long id = StringUtils.getAsLong(resourceId, -1L);
			if (id != -1L) {
				ids.add(id);
			}
		}
		// Only a delete pulls in the application's instances. Their ids are added after the given
		// ids, and each appears once.
		if (operation == ResponseCode.DELETE_AGENT && !ids.isEmpty()) {
			Map<Long, ApplicationInfo> appInfos = InsightUtilApi.getAllApplicationInfo(ids);
			// A null map adds no instances.
			if (appInfos != null) {
				for (ApplicationInfo appInfo : appInfos.values()) {
					for (Long instanceId : appInfo.getInstanceIds()) {
						updatedIds.add(String.valueOf(instanceId));
					}
				}
			}
		}
		// Cache entries are dropped for the given ids on every operation, not only on delete.
		// Instance ids added above are not dropped here.
		String appInfoCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
		for (Long id : ids) {
			APMInsightCacheAPI.removeFromMap(appInfoCacheKey, id);
			APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_INFO_OBJECT", id));
		}
		// Done last, after the per-id cache entries are gone.
		InsightUtilApi.updateUnManagedNodes();
		// The declared type is Object, but the value is always a String[].
		return updatedIds.toArray(new String[0]);
	}

	/**
	 * The request, RequestInfo, id-array and (ResourceType, id) overloads are separate abstract
	 * methods, and a subclass must implement each one.
	 */
	public abstract boolean manageAgents(HttpServletRequest request) throws Exception;
	public abstract boolean unManageAgents(HttpServletRequest request) throws Exception;
	public abstract boolean deleteAgents(HttpServletRequest request) throws Exception;
	public abstract boolean manageAgents(RequestInfo requestInfo) throws Exception;
	public abstract boolean unManageAgents(RequestInfo requestInfo) throws Exception;
	public abstract boolean deleteAgents(RequestInfo requestInfo) throws Exception;
	public abstract <K, V> Long createHost(String hostName) throws Exception;
	public abstract <K, V> Long createInstance(long applicationId,Map<K, V> connectionInfo, long hostId, boolean applyHostLicense) throws Exception;
	public abstract boolean deleteAgents(Long[] resourceIds) throws Exception;
	public abstract boolean deleteAgents(ResourceType resType, long instanceId) throws Exception;
	public abstract boolean deleteAgents(RequestInfo requestInfo, String resourceName,String resourceType) throws Exception;
	public abstract void deleteApplications(Long[] applicationIds) throws Exception;
	public abstract void deleteInstances(Long[] instanceIds) throws Exception;
	public abstract boolean handleBulkAction(Map params) throws Exception;
	public abstract Long isApplicationExist(String applicationName, String type);
	public abstract boolean manageAgents(Long[] instanceId) throws Exception;
	public abstract boolean manageAgents(ResourceType resType, long instanceId) throws Exception;
	public abstract boolean unManageAgents(Long[] resourceId) throws Exception;
	public abstract boolean unManageAgents(ResourceType resType, long instanceId) throws Exception;
	public abstract <K, V> Long createServerlessChild(long applicationId, Map<K, V> connectInfo) throws Exception;
	public abstract Long createTransactionMonitor(long applicationId, TransactionInfo txnInfo, HashMap<String, Object> inputParams) throws Exception;
	public abstract void deleteTransactionMonitors(Object[] resourceIds) throws Exception;
	public abstract Long createAppParamMonitor(long applicationId, AppParameterInfo appParamInfo, HashMap<String, Object> inputParams) throws Exception;
	public abstract void deleteAppParamMonitors(Object[] resourceIds) throws Exception;
	/**
	 * The autoscale forms are separate from plain manage and unmanage. ApmInsightAgentManagerAPI
	 * calls these.
	 */
	public abstract boolean autoscaleManageAgents(Long[] resourceIds) throws Exception;
	public abstract boolean autoscaleUnmanageAgents(Long[] resourceId) throws Exception;
	public abstract boolean autoscaleDeleteAgents(Long[] resourceIds) throws Exception;
	public abstract boolean autoscaleManageAgents(ResourceType rType, long resourceId) throws Exception;
	public abstract boolean autoscaleUnmanageAgents(ResourceType rType, long resourceId) throws Exception;
	public abstract boolean autoscaleDeleteAgents(ResourceType rType, long resourceId) throws Exception;
	public abstract JSONObject readBusinessTxnRules(long applicationid);
	/**
	 * Takes Long ids and no input parameters, unlike the static ApmInsightMOCreater method of the
	 * same name.
	 */
	public abstract void checkAndCreateKeyTransactionMonitor(List<Long> transactionIds, Long applicationId);
	public abstract HashMap<Long, Long> getAssociatedAPMKeyTxnConfigProfileIdForApplication(List<Long> applicationids);
	public abstract void deleteTransactionGroupMonitors(Object[] resourceIds) throws Exception;
	public abstract Long createRequestAttribute(APMRequestAttribute attr, Object criteria) throws Exception;
	public abstract void createRequestAttributeSource(APMRequestAttributeSource attrSource) throws Exception;
	public abstract void updateRequestAttribute(APMRequestAttribute attribute) throws Exception;
	public abstract void updateRequestAttributeSource(APMRequestAttributeSource source) throws Exception;
	public abstract boolean deleteRequestAttribute(Long attribute) throws Exception;
	public abstract boolean deleteRequestAttributeSource(Long source) throws Exception;
	public abstract boolean deleteRequestAttributeSourceMapping(Long source, Long attributeId) throws Exception;
	/** The custom instrumentation stored for the monitor (with its instrumentation type), or null if none. */
	public abstract JSONObject readInstrumentedPackages(long applicationId);
}
