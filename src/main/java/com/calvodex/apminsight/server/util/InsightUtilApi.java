package com.calvodex.apminsight.server.util;

import com.calvodex.apminsight.framework.partition.PartitionInfo;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.TimeWindow;
import com.calvodex.apminsight.server.dao.APMRequestAttribute;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationConfig;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ComponentInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.dao.ResourceLimit;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.ServerlessApplicationInfo;
import com.calvodex.apminsight.server.dao.TransactionConfigInfo;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import java.util.ArrayList;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.license.APMInsightLicenseHandler;

/**
 * Static entry of the framework to the product's {@link InsightUtil} (and its licence handler), set once at start
 * by the product's initializer.
 */
public class InsightUtilApi {

	/**
	 * Null until init runs. Every delegate below throws NullPointerException before then.
	 */
	private static InsightUtil util;
	private static APMInsightLicenseHandler licenseHandler;

	/**
	 * Each call replaces both the util and the licence handler.
	 */
	public static void init(InsightUtil insightUtil, APMInsightLicenseHandler handler) {
		util = insightUtil;
		licenseHandler = handler;
	}

	public static InsightUtil getInsightUtil() {
		return util;
	}

	public static APMInsightLicenseHandler getLicenseHandler() {
		return licenseHandler;
	}

	/** Ids of all APM Insight applications the product monitors (empty if they cannot be read). */
	public static List<Long> getAllApplicationIds() {
		// A failure and a null result both give an empty mutable list, so callers cannot tell a
		// failure from no applications.
		try {
			List<Long> ids = util.getResourceIdsAsListForTypes(new String[] { ResourceType.APPLICATION.getName() });
			return ids == null ? new ArrayList<>() : ids;
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	/**
	 * An application is suspended by hand when it is unmanaged and the autoscale job did not unmanage it (see
	 * APMInsightUtil.updateMonitorStateChangeMode).
	 */
	public static boolean isManuallySuspendedApp(long applicationId) {
		// The cache is read only for an unmanaged application. The key is the id as a String, the
		// same form updateMonitorStateChangeMode writes.
		return util.isUnManaged(applicationId) && APMInsightCacheAPI.getMapValue(
				APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"), String.valueOf(applicationId)) == null;
	}

	/**
	 * This method and those below pass straight to the product's InsightUtil, with no checks or
	 * caching of their own.
	 */
	public static boolean isUnManaged(Long resourceId) {
		return util.isUnManaged(resourceId);
	}

	public static void updateUnManagedNodes() {
		util.updateUnManagedNodes();
	}

	public static boolean isUnderMaintenance(Long resourceId) {
		return util.isUnderMaintenance(resourceId);
	}

	public static void insertParentChildMapper(Long parentId, Long childId) {
		util.insertParentChildMapper(parentId, childId);
	}

	public static int getRawDataRetentionPeriod() {
		return util.getRawDataRetentionPeriod();
	}

	public static Long getActualUserId() {
		return util.getActualUserId();
	}

	/**
	 * The map may be null; callers in this package check for that before use.
	 */
	public static Map<Long, ApplicationInfo> getAllApplicationInfo(List<Long> applicationIdsToFetch) {
		return util.getAllApplicationInfo(applicationIdsToFetch);
	}

	public static ApplicationConfig getAppConfig(long applicationId) {
		return util.getAppConfig(applicationId);
	}

	public static String getDecryptedValue(Long instanceId, String encryptedText) {
		return util.getDecryptedValue(instanceId, encryptedText);
	}

	public static ResourceLimit getUserResourceLimit() {
		return util.getUserResourceLimit();
	}

	public static boolean isAutoScaleSupported(long applicationId,String encodedZAAId) {
		return util.isAutoScaleSupported(applicationId, encodedZAAId);
	}

	public static boolean isCloudApp(long applicationId) {
		return util.isCloudApp(applicationId);
	}

	public static String readStoredDateFromFile(String filePath, String blockId, boolean isConfig) {
		return util.readStoredDateFromFile(filePath, blockId, isConfig);
	}

	public static ApplicationConfig updateAppConfig(long applicationId, JSONObject newAppConfig) {
		return util.updateAppConfig(applicationId, newAppConfig);
	}

	public static boolean deleteAgentConfiguration(String resourceIds, String redisKey) {
		return util.deleteAgentConfiguration(resourceIds, redisKey);
	}

	public static long getMappedServerMonitor(long instanceId) {
		return util.getMappedServerMonitor(instanceId);
	}

	public static String getMonitorType(Long applicationId) {
		return util.getMonitorType(applicationId);
	}

	public static String unescapeHTMLContent(String data) {
		return util.unescapeHTMLContent(data);
	}

	public static String getServiceCurrentVersion() {
		return util.getServiceCurrentVersion();
	}

	public static List<Long> getAutoSuspendedInstanceListFromDB() {
		return util.getAutoSuspendedInstanceListFromDB();
	}

	public static List<Long> getAutoSuspendedInstanceListFromDB(Long applicationId) {
		return util.getAutoSuspendedInstanceListFromDB(applicationId);
	}

	public static void scheduleAPMSanityCheckTask() {
		util.scheduleAPMSanityCheckTask();
	}

	public static void updateConnectInfo(Long instanceId, boolean isDocker, String cloudId, String uuid, String fqdn, String serverKey, String processID, String processrules, String hostOS, String autoProfilerVersion) {
		util.updateConnectInfo(instanceId, isDocker, cloudId, uuid, fqdn, serverKey, processID, processrules, hostOS, autoProfilerVersion);
	}

	/**
	 * With overwrite true the file's content is replaced. The Hashtable returned is the one the
	 * util gives back.
	 */
	public static Hashtable writeDataIntoFile(String filePath, String content, boolean overwrite) {
		return util.writeDataIntoFile(filePath, content, overwrite);
	}

	public static void schedulePartitionTablesSwapperTask() {
		util.schedulePartitionTablesSwapperTask();
	}

	public static List<Long> getServerIdsForIns(Long applicationId) {
		return util.getServerIdsForIns(applicationId);
	}
}
