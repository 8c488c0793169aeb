/*
 * Lists the error codes of the monitor API, each mapping to an i18n message key derived from its
 * name and carrying a map of extra details attached through chained setInfo calls.
 */
package com.me.apm.core.common.monitors.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum MonitorErrorCode implements IAPMErrorCode
{
	DISPLAYNAME_NOT_FOUND,
	MONITORS_RETREIVAL_DB_ERROR,
	MONITOR_GROUPS_RETREIVAL_DB_ERROR,
	MONITOR_TYPE_RETREIVAL_DB_ERROR,
	ALERT_STATUS_BY_CATEGORY_RETRIEVAL_DB_ERROR,
	ALERT_STATUS_BY_MONITORTYPE_RETRIEVAL_DB_ERROR,
	ALERT_OVERALL_STATUS_RETRIEVAL_DB_ERROR,
	MONITORS_METRICS_PARAM_ERROR,
	MONITORS_PARAM_ERROR_TIME,
	MONITORS_PARAM_ERROR_TIME_FORMAT,
	MONITORS_PARAM_ERROR_TIME_RANGE,
	MONITORS_GRAPH_PARAM_ERROR,
	MONITORS_METRICS_KEYPARAM_ERROR,
	MONITORS_METRICS_ENTERPRISE_API_ERROR,
	MONITORS_GRAPH_ENTERPRISE_API_ERROR,
	EMBED_INVALID_IDS_ERROR,
	MONITORS_EMBED_OPERATION_FAILURE,
	MONITORS_IDS_PARSE_ERROR,
	INVALID_MONITORTYPE_ERROR,
	UNSUPPORTED_OPERATION,
	EMBED_DETAILS_ENTERPRISE_API_ERROR,
	EMBED_IDS_ALREADY_MAPPED_ERROR,
	EMBED_IDS_NOT_MAPPED_ERROR;

	/**
	 * Enum constants are single shared instances, so entries added through setInfo stay on that
	 * constant for every later use of it, kept in insertion order.
	 */
	private Map<String, Object> additionalInfo = new LinkedHashMap<>();

	public String getI18nErrorMessage() {
		// For example MONITORS_PARAM_ERROR_TIME gives
		// am.webclient.api.monitor.error.code.monitors_param_error_time.
		return "am.webclient.api.monitor.error.code."+this.name().toString().toLowerCase();
	}

	public String getErrorCode() {
		return this.name();
	}

	public Map<String, Object> getAdditionalInfo() {
		return this.additionalInfo;
	}

	public MonitorErrorCode setInfo(String key , Object data) {
		this.additionalInfo.put(key,data);
		return this;
	}
}
