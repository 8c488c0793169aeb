package com.adventnet.cf.platform.utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides application-level configuration and path resolution used throughout
 * the platform.
 *
 */
public interface IApplicationConfigService {

	/**
	 * The interface declares no rule for null or empty values; callers must check them themselves.
	 */
	String getAppName();

	/**
	 * Root directory of the application; getAppConfHome gives the configuration directory
	 * separately.
	 */
	String getAppHome();

	/**
	 * Returns the base path of the application's configuration directory.
	 */
	String getAppConfHome();

	/**
	 * Returns the integer ID for the given monitor type name.
	 */
	int getMonitorTypeId(String monitorTypeName);

	/**
	 * Returns the list of metrics to monitor for a resource.
	 *
	 * @param namespace the cloud namespace.
	 * @param resource the resource type being configured.
	 * @return JSONArray of the metrics.
	 */
	JSONArray getMetricsToMonitor(String namespace, String resource);

	/**
	 * Retrieves advanced configuration settings for a given resource.
	 *
	 * @param namespace the cloud namespace.
	 * @param keyId the resource key identifier.
	 * @param resourceId the resource or account ID.
	 * @return a JSONObject with the settings.
	 */
	JSONObject getAdvanceConfigurationSettings(String namespace, Long keyId, Long resourceId);

}
