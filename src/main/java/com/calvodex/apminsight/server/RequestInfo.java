package com.calvodex.apminsight.server;

import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request for APM Insight data: the scope it is asked in (an application, instance, ...) and its id, the type
 * and id of the resource whose data is wanted, the time range and render interval, the partition context of the
 * data tables to read, and custom values of the request (put / getCustom).
 */
public class RequestInfo {

	/** Marker of "no sub-resource chosen": the query then compares the id column with itself, i.e. takes every row. */
	public static final String VALUE_AS_VARIABLENAME = "#VALUE_AS_VARIABLENAME#";

	private ResourceType scope;
	private long scopeId;
	private ResourceType resourceType;
	private long resourceId;
	private long applicationId;
	/**
	 * [start, end] in milliseconds; null until set.
	 */
	private Long[] timePair;
	private long renderInterval;
	private String requestUrl = "";
	private PartitionContext partitionContext;
	/**
	 * Never null: the setter turns null into an empty list.
	 */
	private List<Long> subResourceIds = new ArrayList<>();
	private final Map<String, Object> custom = new HashMap<>();

	public ResourceType getScope() {
		return scope;
	}

	public void setScope(ResourceType scope) {
		this.scope = scope;
	}

	public long getScopeId() {
		return scopeId;
	}

	public void setScopeId(long scopeId) {
		this.scopeId = scopeId;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public Long[] getTimePair() {
		return timePair;
	}

	public void setTimePair(Long[] timePair) {
		this.timePair = timePair;
	}

	/** The time range shifted back by the given milliseconds (to compare with an earlier day). */
	public Long[] getDaysDiffTimePair(long dayDiffMillis) {
		if (timePair == null) {
			return null;
		}
		// A new array; the request's own pair is unchanged. E.g. [172800000, 259200000] with
		// 86400000 gives [86400000, 172800000].
		return new Long[] { timePair[0] - dayDiffMillis, timePair[1] - dayDiffMillis };
	}

	public long getRenderInterval() {
		return renderInterval;
	}

	public void setRenderInterval(long renderInterval) {
		this.renderInterval = renderInterval;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		// Stored as "" so getRequestUrl never returns null.
		this.requestUrl = requestUrl == null ? "" : requestUrl;
	}

	public PartitionContext getPartitionContext() {
		return partitionContext;
	}

	public void setPartitionContext(PartitionContext partitionContext) {
		this.partitionContext = partitionContext;
	}

	/** The instances (sub-resources of the application scope) the request is narrowed to; empty for all. */
	public List<Long> getSubResourceIds() {
		// Read-only view; change the ids through setSubResourceIds.
		return Collections.unmodifiableList(subResourceIds);
	}

	public void setSubResourceIds(List<Long> subResourceIds) {
		// Copied, so later changes to the caller's list do not reach the request.
		this.subResourceIds = subResourceIds == null ? new ArrayList<>() : new ArrayList<>(subResourceIds);
	}

	public Object getCustom(String key) {
		return custom.get(key);
	}

	public void put(String key, Object value) {
		// A null value is stored as such; getCustom then cannot tell it from an absent key.
		custom.put(key, value);
	}

	public String checkAndGetSubResourceParam() {
		return checkAndGetSubResourceParam(false);
	}

	/**
	 * The ids of the sub-resources the request is narrowed to, as CSV. When none is chosen: the marker
	 * {@link #VALUE_AS_VARIABLENAME} if asked for, else the ids of all instances of the application in scope (or the
	 * scope id itself when it has none).
	 */
	public String checkAndGetSubResourceParam(boolean useVariableMarker) {
		// Chosen ids win over the marker and over the application lookup.
		if (!subResourceIds.isEmpty()) {
			return StringUtils.getAsCSV(subResourceIds, false);
		}
		if (useVariableMarker) {
			return VALUE_AS_VARIABLENAME;
		}
		// scopeId is looked up as an application id whatever the scope type is.
		Map<Long, ApplicationInfo> appInfos = InsightUtilApi.getAllApplicationInfo(Collections.singletonList(scopeId));
		ApplicationInfo appInfo = appInfos == null ? null : appInfos.get(scopeId);
		Long[] instanceIds = appInfo == null ? null : appInfo.getInstanceIds();
		// The scope id stands in when the application is unknown or has no instances.
		return instanceIds == null || instanceIds.length == 0 ? String.valueOf(scopeId) : StringUtils.getAsCSV(instanceIds, false);
	}
}
