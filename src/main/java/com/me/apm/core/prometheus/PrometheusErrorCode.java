package com.me.apm.core.prometheus;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * Error codes for the Prometheus API; each maps to a message key and an HTTP status.
 */
public enum PrometheusErrorCode implements IAPMErrorCode {

	PROMETHEUS_SERVER_NOT_CONNECTED, // Connection error to the prometheus server.
	PROMETHEUS_READINESS_CHECK_ERROR, // The prometheus is in not ready state.
	PROMETHEUS_FETCH_ERROR, // Error while fetching prometheus requests.
	PROMETHEUS_INTEGRATION_DUPLICATION_ERROR, // Error Duplicate integrations are not allowed.
	PROMETHEUS_CREATE_ERROR, // Error while creating a prometheus integration.
	PROMETHEUS_UPDATE_ERROR, // Error while updating a prometheus integration.
	PROMETHEUS_DELETE_ERROR, // Error while deleting a prometheus integration.
	PROMETHEUS_INTEGRATION_NOT_FOUND, // The integrations with respective prometheus id is not found.
	PROMETHEUS_MONITOR_NOT_FOUND, // The monitors with respective prometheus id is not found.
	PROMETHEUS_INVALID_MONITOR_STATUS, // The given prometheus monitor status is invalid.
	PROMETHEUS_MONITOR_FETCH_ERROR, // Error while fetching prometheus monitor requests.
	PROMETHEUS_MONITOR_CREATE_ERROR, // Error while creating prometheus monitor requests.
	PROMETHEUS_MONITOR_UPDATE_ERROR, // Error while updating prometheus monitor requests.
	PROMETHEUS_MONITOR_DELETE_ERROR, // Error while deleting prometheus monitor requests.
	PROMETHEUS_DISCOVERY_ERROR, // Error while discovering the prometheus server.
	PROMETHEUS_SYNC_ERROR_BY_DISCOVERYPAUSED, // Sync error as the discovery is paused.
	;

		/**
		 * Each constant is a singleton, shared by every use of that code, so setInfo never writes
		 * here and this map stays empty.
		 */
		private Map<String, Object> additionalInfo = new LinkedHashMap<String, Object>();

		@Override
		public String getI18nErrorMessage() {
			// The message key is the lower-cased constant name, e.g.
			// "am.webclient.prometheus.api.error.code.prometheus_fetch_error", so renaming a
			// constant changes its key.
			return "am.webclient.prometheus.api.error.code." + this.name().toLowerCase();
		}

		@Override
		public String getErrorCode() {
			return this.name();
		}

		@Override
		public Map<String, Object> getAdditionalInfo() {
			return additionalInfo;
		}

		/** Returns one use of this code holding the details, so they never stay on the shared constant. */
		public Info setInfo(String key, Object data) {
			return new Info(this).setInfo(key, data);
		}

		public static class Info implements IAPMErrorCode {
			private final PrometheusErrorCode code;
			private final Map<String, Object> additionalInfo = new LinkedHashMap<String, Object>();

			private Info(PrometheusErrorCode code) { this.code = code; }
			public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
			public String getErrorCode() { return code.getErrorCode(); }
			public Map<String, Object> getAdditionalInfo() { return additionalInfo; }
			public Response.Status getHttpStatusForCode() { return code.getHttpStatusForCode(); }

			public Info setInfo(String key, Object data) {
				additionalInfo.put(key, data);
				return this;
			}
		}

		public Response.Status getHttpStatusForCode() {
			// Only the two not-found codes give 404; every other listed code is 400.
			switch (this) {
			case PROMETHEUS_SERVER_NOT_CONNECTED:
			case PROMETHEUS_READINESS_CHECK_ERROR:
			case PROMETHEUS_FETCH_ERROR:
			case PROMETHEUS_CREATE_ERROR:
			case PROMETHEUS_UPDATE_ERROR:
			case PROMETHEUS_DELETE_ERROR:
			case PROMETHEUS_INTEGRATION_DUPLICATION_ERROR:
			case PROMETHEUS_INVALID_MONITOR_STATUS:
			case PROMETHEUS_MONITOR_CREATE_ERROR:
			case PROMETHEUS_MONITOR_DELETE_ERROR:
			case PROMETHEUS_MONITOR_UPDATE_ERROR:
			case PROMETHEUS_DISCOVERY_ERROR:
			case PROMETHEUS_MONITOR_FETCH_ERROR:
			case PROMETHEUS_SYNC_ERROR_BY_DISCOVERYPAUSED:
				return Response.Status.BAD_REQUEST;
			case PROMETHEUS_INTEGRATION_NOT_FOUND:
			case PROMETHEUS_MONITOR_NOT_FOUND:
				return Response.Status.NOT_FOUND;
			default:
				return Response.Status.INTERNAL_SERVER_ERROR;
			}
		}
	}
