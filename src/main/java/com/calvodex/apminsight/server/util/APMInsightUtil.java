package com.calvodex.apminsight.server.util;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.json.simple.JSONObject;

/** Jobs of the APM Insight server over monitors and agents: state-change mode, upgrades, agent configuration files. */
public class APMInsightUtil {

	/** Changes of the state of a monitor the server records. */
	public enum APMEvent {
		MANAGE, UNMANAGE
	}

	private static final String CUSTOMIZE_AGENT_CONFIG_QUERY = "customize.agentconfig";

	/**
	 * Records that the autoscale job managed or unmanaged the resource: an auto-unmanaged application or instance is
	 * kept in the "APM_AUTOSUSPENDED_*" map of the cache (so it is known as auto-suspended, not suspended by hand)
	 * until it is managed again.
	 */
	public static void updateMonitorStateChangeMode(long resourceId, boolean isManage, boolean isApp) {
		// Applications and instances are kept in separate maps under a per-user key.
		String cacheKey = APMInsightCacheAPI.getCacheKeyWithUserId(isApp ? "APM_AUTOSUSPENDED_APPLICATIONS" : "APM_AUTOSUSPENDED_INSTANCES");
		if (isManage) {
			APMInsightCacheAPI.removeFromMap(cacheKey, resourceId);
		} else {
			// Only the key's presence matters; isManuallySuspendedApp checks the key for null.
			APMInsightCacheAPI.addToMap(cacheKey, String.valueOf(resourceId), "true");
		}
	}

	/** Whether a newer data exporter (service) than the one the instance runs is available. */
	public static boolean isServiceUpdateAvilable(InstanceInfo iInfo) {
		// A missing installed version sorts lowest, so any current version counts as newer. When
		// both are missing, no update is reported.
		return compareVersions(iInfo.getServiceVersion(), InsightUtilApi.getServiceCurrentVersion()) < 0;
	}

	/**
	 * The instances whose agent is older than the current agent of its type, or whose data exporter can be updated,
	 * grouped by agent type name (JAVA, DOTNET, ...).
	 */
	public static Map<String, List<InstanceInfo>> getInstanceNameToUpgrade() {
		// A TreeMap, so agent types come in name order.
		Map<String, List<InstanceInfo>> toUpgrade = new TreeMap<>();
		Map<Long, ApplicationInfo> appInfos = InsightUtilApi.getAllApplicationInfo(InsightUtilApi.getAllApplicationIds());
		if (appInfos == null) {
			return toUpgrade;
		}
		for (ApplicationInfo appInfo : appInfos.values()) {
			for (InstanceInfo iInfo : appInfo.getInstances()) {
				InstanceType iType = iInfo.getiType();
				// Instances with no type are left out.
				if (iType == null) {
					continue;
				}
				boolean agentUpgrade = iInfo.getAgentVersion() < iType.getCurrentAgentVersion();
				String serviceVersion = iInfo.getServiceVersion();
				// An empty or "0.0" service version means no exporter is installed, so no service
				// upgrade is offered.
				boolean serviceUpgrade = serviceVersion != null && !serviceVersion.isEmpty() && !"0.0".equals(serviceVersion)
						&& isServiceUpdateAvilable(iInfo);
				if (agentUpgrade || serviceUpgrade) {
					toUpgrade.computeIfAbsent(iType.name(), k -> new ArrayList<>()).add(iInfo);
				}
			}
		}
		return toUpgrade;
	}

	/**
	 * Writes the custom instrumentation of a monitor into its file (apminsight/&lt;user id&gt;/custom_&lt;id&gt;.json,
	 * the file the agent's configuration names) stamped with the time of the change.
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable createCustomInstrumentation(Long resourceId, JSONObject configParams) {
		JSONObject content = new JSONObject();
		content.putAll(configParams);
		// Put after the configuration, so it replaces any "time" key given in configParams.
		content.put("time", System.currentTimeMillis());
		// The path is relative, e.g. user 7 and resource 42 give 7/custom_42.json with a '/'
		// separator.
		String filePath = InsightUtilApi.getActualUserId() + File.separator + "custom_" + resourceId + ".json";
		return InsightUtilApi.writeDataIntoFile(filePath, content.toJSONString(), true);
	}

	/**
	 * Applies the agent configuration of a profile to the monitors associated with it: each application and all its
	 * instances get the configuration written (file and row) through the named query.
	 */
	public static void customizeAssociatedMonitorsAgentConfiguration(List<Long> applicationIds, Long profileId, String queryName, AgentConfigInfo config) throws Exception {
		if (applicationIds == null || applicationIds.isEmpty()) {
			return;
		}
		Map<Long, ApplicationInfo> appInfos = InsightUtilApi.getAllApplicationInfo(applicationIds);
		for (Long applicationId : applicationIds) {
			// If the map is null, every application is logged and skipped. One missing application
			// does not stop the others.
			ApplicationInfo appInfo = appInfos == null ? null : appInfos.get(applicationId);
			if (appInfo == null) {
				APMInsightLogger.getLogger().log(Level.WARNING, "[APMInsightUtil] No application {0} for agent configuration profile {1}", new Object[] { applicationId, profileId });
				continue;
			}
			InsightUtilApi.getInsightUtil().writeConfigDataToMultiple(appInfo, null, queryName, config, true);
		}
	}

	/**
	 * Writes the agent configuration of a profile (for agents of the given type) and, when the profile is changed,
	 * applies it again to the applications associated with the profile.
	 */
	public static void customizeAgentConfigurationOfProfile(Long profileId, InstanceType instanceType, Map<String, Object> config, Object agentSpecificConfig, boolean isUpdate) throws Exception {
		JSONObject configJson = new JSONObject();
		configJson.putAll(config);
		// Put after the configuration, so it replaces any "agent_specific_info" key in config.
		configJson.put("agent_specific_info", agentSpecificConfig);
		AgentConfigInfo agentConfig = new AgentConfigInfo(configJson);
		InsightUtil util = InsightUtilApi.getInsightUtil();
		// The profile is written first. Only an update goes on to rewrite the associated
		// applications.
		util.writeConfigData(profileId, CUSTOMIZE_AGENT_CONFIG_QUERY, agentConfig);
		if (isUpdate) {
			customizeAssociatedMonitorsAgentConfiguration(util.getApplicationsAssociatedWithAPMAgentConfigProfile(profileId), profileId,
					CUSTOMIZE_AGENT_CONFIG_QUERY, agentConfig);
		}
		APMInsightLogger.getLogger().log(Level.FINE, "[APMInsightUtil] Agent configuration of profile {0} ({1}) written", new Object[] { profileId, instanceType });
	}

	/** Compares dotted versions ("5.2.1" &lt; "5.10"); a missing version is the lowest. */
	static int compareVersions(String first, String second) {
		if (first == null || first.isEmpty()) {
			// Null and empty both count as missing; two missing versions are equal.
			return second == null || second.isEmpty() ? 0 : -1;
		}
		if (second == null || second.isEmpty()) {
			return 1;
		}
		// Parts are compared as numbers, and a missing part counts as 0. So "5.2.1" vs "5.10"
		// compares 2 with 10 and gives -1, and "5.2" equals "5.2.0".
		String[] a = first.trim().split("\\.");
		String[] b = second.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? parsePart(a[i]) : 0;
			long y = i < b.length ? parsePart(b[i]) : 0;
			if (x != y) {
				return Long.compare(x, y);
			}
		}
		return 0;
	}

	private static long parsePart(String part) {
		// Keeps the leading digits only: "10-beta" gives 10 and "rc1" gives 0. More digits than a
		// long holds throw NumberFormatException.
		String digits = part.replaceAll("[^0-9].*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
