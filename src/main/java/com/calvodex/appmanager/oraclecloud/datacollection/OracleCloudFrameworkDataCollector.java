/*
 * Collects data for one Oracle Cloud resource per call and returns it as newline-separated
 * key=value text that ends with a script_availability line. callMain loads a per-monitor-type
 * constants object by class name, authenticates, and sends a signed GET to the resource's service
 * host. It then narrows the JSON to the resource and extracts configuration metrics. When the
 * lifecycle state allows it, it also collects telemetry metrics and pipe-separated table regions.
 * Every step appends to the one shared output buffer, and configuration values are also kept in
 * configMetrics so later conversions and list-API paths can reuse them. Failures are mostly logged
 * and turned into monitorError and custom_dc_error_message lines rather than thrown.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.oraclecloud.constants.OracleCloudFWConstants;
import com.calvodex.appmanager.oraclecloud.constants.OracleCloudFWTabularConstants;
import com.calvodex.appmanager.oraclecloud.utils.CustomValueCalculator;
import com.calvodex.appmanager.oraclecloud.utils.OCIFrameworkUtil;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudConstants;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OracleCloudFrameworkDataCollector<br>
 * 
 * Generic data collector driven by the monitor specific *Constants class.
 * 
 * - Fetch metrics result from a GET API and use a TelemetryAPI query.
 * 
 */
public class OracleCloudFrameworkDataCollector implements CustomDCInf {
	/**
	 * Shared singleton that performs request signing and the HTTP calls for both the GET API and
	 * the list APIs.
	 */
	private final OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();
	/**
	 * Written out as script_availability. It stays "0" unless an error path sets "1"; the Stop
	 * branch of emitTerminatedResource sets it back to "0".
	 */
	private String availability = "0";
	/**
	 * Stays -1 until callMain parses the resourceid property, so log lines written before that
	 * show -1.
	 */
	private long resourceId = -1;
	private String monitorType = null;
	/**
	 * Assigned in callMain from the reflectively loaded class. Every later method reads paths,
	 * mappings and limits from it, so none of them may run before that assignment.
	 */
	private OracleCloudFWConstants fwConstants = null;
	/**
	 * Kept so getCustomValue and getDisabledMetricGroups can read the monitor's properties without
	 * receiving them as a parameter.
	 */
	private Properties monitorProps = null;
	/**
	 * Filled in the iteration order of getConfigurationMetrics, with "N.D" for missing values. It
	 * is read by the state check, by CustomValueCalculator (so a conversion can see metrics
	 * extracted before it) and by list-API path substitution.
	 */
	private final Map<String, String> configMetrics = new LinkedHashMap<>();

	/**
	 * The one buffer every method appends to; callMain returns its contents as the collection
	 * result.
	 */
	private StringBuilder output = new StringBuilder();
	/**
	 * Character cap that limitErrorMessage applies to exception and API error text shown to users.
	 */
	private static final int ERROR_MAX_LENGTH = 200;

	@Override
	public Properties CheckAuthentication(Properties cloudProps) {
		// The returned properties are read for "authentication" (only the literal "passed" counts)
		// and for "error" when authentication fails.
		return OracleCloudUtil.getInstance().CheckAuthentication(cloudProps);
	}

	@Override
	public String callMain(Properties cloudProps) {
		// The whole flow sits in one try, so any unexpected exception becomes a connection-failed
		// message with availability "1".
		try {
			monitorProps = cloudProps;
			monitorType = monitorProps.getProperty("RESOURCETYPE");
			String resourceIdStr = cloudProps.getProperty("resourceid");
			// A missing id returns at once with a hard-coded script_availability of "1", because
			// nothing else can be logged or collected without it.
			if (StringUtils.isBlank(resourceIdStr)) {
				AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType
						+ "::callMain()::resourceid property is null or blank");
				String resIdError = FormatUtil.getString("am.oci.fw.dc.failed.resourceid.missing");
				// Error lines use the form monitorError=1##message; the same text is repeated as
				// custom_dc_error_message.
				output.append("monitorError").append("=").append(1).append("##").append(resIdError).append("\n");
				output.append("custom_dc_error_message").append("=").append(resIdError).append("\n");
				output.append("script_availability").append("=").append("1").append("\n");
				return output.toString();
			}
			resourceId = Long.parseLong(resourceIdStr);

			// The class name is built from the resource type, e.g. RESOURCETYPE "X" loads
			// com.calvodex.appmanager.oraclecloud.constants.XConstants.
			String constantsClassName = "com.calvodex.appmanager.oraclecloud.constants." + monitorType
					+ "Constants";
			Object constantsObj = CloudUtility.getClassObject(constantsClassName);
			// The instanceof test alone would already reject null; either case returns early,
			// because every later step needs the constants object.
			if (constantsObj == null || !(constantsObj instanceof OracleCloudFWConstants)) {
				AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
						+ "]::callMain()::Failed loading constants class/class is not an OracleCloudFWConstants subclass: "
						+ constantsClassName);
				String constantsError = FormatUtil.getString("am.oci.fw.dc.failed.constants.notfound",
						new String[] { monitorType });
				output.append("monitorError").append("=").append(1).append("##").append(constantsError).append("\n");
				output.append("custom_dc_error_message").append("=").append(constantsError).append("\n");
				output.append("script_availability").append("=").append("1").append("\n");
				return output.toString();
			}
			fwConstants = (OracleCloudFWConstants) constantsObj;

			Properties authProperties = CheckAuthentication(cloudProps);
			if ("passed".equals(authProperties.getProperty("authentication"))) {
				String region = cloudProps.getProperty("Region");
				// The OCID property name is built from the monitor type, e.g. "X" reads the
				// property "XID".
				String resourceOCID = cloudProps.getProperty(monitorType + "ID");
				String compartmentName = cloudProps.getProperty("CompartmentName");
				if (StringUtils.isNotBlank(resourceOCID) && StringUtils.isNotBlank(region) && StringUtils.isNotBlank(compartmentName)) {
					// The service host comes from the constants' prefix and suffix around the
					// region; the telemetry host follows a fixed pattern for the same region.
					String serviceHost = fwConstants.getServiceHostPrefix() + region + fwConstants.getServiceHostSuffix();
					String telemetryHost = "telemetry." + region + ".oraclecloud.com";
					// Proxy settings are looked up once per host and passed to every request so
					// each call does not repeat the lookup.
					HashMap<String, Properties> proxyChecks = new HashMap<>();
					proxyChecks.put(serviceHost, ProxyUtil.proxyCheck(serviceHost));
					proxyChecks.put(telemetryHost, ProxyUtil.proxyCheck(telemetryHost));
					output.append("CompartmentName").append("=").append(compartmentName).append("\n");
					output.append("Region").append("=").append(region).append("\n");

					RequestSigner signer = cloudUtil.getRequestSigner(cloudProps);
					if (signer != null) {
						String parentResourceOCID = cloudProps.getProperty("ParentResourceID");
						// In the path template, MessageFormat fills {0} with the resource OCID and
						// {1} with the parent resource OCID, which may be null.
						String getPath = MessageFormat.format(fwConstants.getGetAPIPath(), resourceOCID, parentResourceOCID);
						String response = invokeOCIGetAPI(cloudProps, serviceHost, proxyChecks, signer, getPath);
						if (StringUtils.isNotBlank(response)) {
							JSONObject jsonResponse = new JSONObject(response);
							// When the constants name a resource node, the GET response is a list
							// and the resource must be found inside it; a null result is handled
							// like a missing resource.
							JSONObject resourceJSON = narrowToResourceNode(jsonResponse, resourceOCID);
							if (resourceJSON == null) {
								handleResourceNotFound(cloudProps);
								output.append("script_availability").append("=").append(availability).append("\n");
								// This early return skips the final script_availability append,
								// which is why the line is written just above.
								return output.toString();
							}
							// The narrowed resource node is the main source for paths, and the
							// full response serves "$parent." paths.
							fetchConfigurationMetrics(resourceJSON, jsonResponse);
							boolean performanceAllowed = true;
							String[] stateValues = fwConstants.getStateMetricValues();
							// Layout: [0] is the configuration metric holding the state, [1] is a
							// label used in the error message, and [2] is the default
							// allowed-states list. With fewer than three entries the state check
							// is skipped and collection always proceeds.
							if (stateValues != null && stateValues.length >= 3) {
								String stateValue = configMetrics.get(stateValues[0]);
								// The allowed list is read from global config key am.<monitor type
								// in lower case>.up.status.list, seeded with stateValues[2] when
								// absent.
								String allowedStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
										"am." + monitorType.toLowerCase() + ".up.status.list", stateValues[2]);
								if (!CloudUtility.isPerformanceDataCollectionAllowed(allowedStatesForDC, stateValue,
										monitorType, resourceId)) {
									performanceAllowed = false;
									// A terminal state is reported as a terminated resource, and
									// any other disallowed state as a state-not-active error; both
									// skip telemetry and tabular collection.
									if (isTerminalState(stateValue)) {
										emitTerminatedResource(cloudProps);
									} else {
										availability = "1";
										String stateErrorMsg = FormatUtil.getString("am.oci.fw.state.not.active",
												new String[] { monitorType, stateValues[1], stateValue });
										output.append("monitorError").append("=").append(1).append("##").append(stateErrorMsg).append("\n");
										output.append("custom_dc_error_message").append("=").append(stateErrorMsg).append("\n");
									}
								}
							}
							if (performanceAllowed) {
								fetchTelemetryMetrics(cloudProps, resourceJSON, jsonResponse, signer, serviceHost, telemetryHost, proxyChecks);
								fetchTabularData(signer, serviceHost, proxyChecks, jsonResponse);
							}
						} else {
							// A blank response (invokeOCIGetAPI also returns null on exception) is
							// resolved from the error properties left in cloudProps.
							handleResourceNotFound(cloudProps);
						}
					} else {
						availability = "1";
						// The signer failure text is taken from cloudProps "error", or falls back
						// to a missing-key message when blank.
						String signerError = cloudProps.getProperty("error");
						String signerErrorMsg = FormatUtil.getString("am.oraclecloud.compute.request.notsigned",
								new String[] { StringUtils.isNotBlank(signerError) ? signerError
										: FormatUtil.getString("am.oci.fw.signer.invalid.missing.key") });
						output.append("monitorError").append("=").append(1).append("##").append(signerErrorMsg).append("\n");
						output.append("custom_dc_error_message").append("=").append(signerErrorMsg).append("\n");
					}
				} else {
					availability = "1";
					AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
							+ "]::callMain()::Invalid arguments - Resource OCID, region or compartmentName is blank");
					String invalidArgsError = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
					output.append("monitorError").append("=").append(1).append("##").append(invalidArgsError).append("\n");
					output.append("custom_dc_error_message").append("=").append(invalidArgsError).append("\n");
				}
			} else {
				availability = "1";
				String authError = authProperties.getProperty("error");
				String authErrorMsg = StringUtils.isNotBlank(authError) ? authError
						: FormatUtil.getString("am.vm.discovery.errormsg.authfail");
				output.append("monitorError").append("=").append(1).append("##").append(authErrorMsg).append("\n");
				output.append("custom_dc_error_message").append("=").append(authErrorMsg).append("\n");
			}
		} catch (Exception e) {
			// The log keeps the full exception message, while the user-facing text is cut to
			// ERROR_MAX_LENGTH characters.
			availability = "1";
			String errorMsg = e.getMessage();
			AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
					+ "]::callMain()::Exception::" + errorMsg);
			String exceptionErrorMsg = FormatUtil.getString("am.oraclecloud.connection.failed.msg",
					new String[] { limitErrorMessage(errorMsg) });
			output.append("monitorError").append("=").append(1).append("##").append(exceptionErrorMsg).append("\n");
			output.append("custom_dc_error_message").append("=").append(exceptionErrorMsg).append("\n");
		}
		// Shared closing line for every path except the early returns, which append their own.
		output.append("script_availability").append("=").append(availability).append("\n");
		return output.toString();
	}

	/* Data Collection */
	private String invokeOCIGetAPI(Properties cloudProps, String hostname, HashMap<String, Properties> proxyChecks, RequestSigner signer, String urlPath) {
		// Returns null when building or sending the request throws; callers treat null and blank
		// the same way, as a missing resource.
		String response = null;
		try {
			String url = "https://" + hostname + urlPath;
			HttpRequestBase request = new HttpGet(url);
			response = cloudUtil.getResponse(request, cloudProps, proxyChecks, hostname, "GET", urlPath, null, signer, false);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
					+ "]::invokeOCIGetAPI()::Error invoking " + urlPath + "::Exception::" + e.getMessage());
		}
		return response;
	}

	/**
	 * Returns the JSON object of the configured resource node element whose
	 * resourceMatchField matches the resourceOCID. Returns jsonResponse as-is when
	 * resourceNodeName is blank, or null when the resource is missing from the
	 * node.
	 */
	private JSONObject narrowToResourceNode(JSONObject jsonResponse, String resourceOCID) {
		// A blank node name means the GET response already describes the single resource.
		String nodeName = fwConstants.getResourceNodeName();
		if (StringUtils.isBlank(nodeName)) {
			return jsonResponse;
		}
		String matchField = fwConstants.getResourceMatchField();
		JSONArray nodes = jsonResponse.optJSONArray(nodeName);
		if (nodes != null) {
			// Linear scan where the first match wins; optString with a null default means elements
			// lacking the match field never match.
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject node = nodes.optJSONObject(i);
				if (node != null && resourceOCID.equals(node.optString(matchField, null))) {
					return node;
				}
			}
		}
		AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
				+ "]::narrowToResourceNode()::No element of " + nodeName + " has " + matchField + " = " + resourceOCID);
		return null;
	}

	/*
	 * Extracts values from the GET API response using the configuration metric mapping of the constants class
	 * Logic when data is not accessible :
	 * 	- [No data in the response] When configuration Metric data is not present in the response/is blank then N.D is sent
	 * 	- [Exception] When an exception occurs then N.D is sent
	 */
	private void fetchConfigurationMetrics(JSONObject jsonResponse, JSONObject parentJSON) {
		// Each entry maps an output metric name to [JSON path, optional CustomValueCalculator
		// method name].
		for (Map.Entry<String, String[]> metric : fwConstants.getConfigurationMetrics().entrySet()) {
			String confName = metric.getKey();
			String value = null;
			try {
				String[] details = metric.getValue();
				String jsonPath = details[0];
				String conversionMethod = details.length > 1 ? details[1] : "";
				JSONObject source = jsonResponse;
				// A "$parent." prefix switches the source to the full response, e.g. "$parent.a.b"
				// becomes "$.a.b" evaluated on parentJSON.
				if (jsonPath.startsWith("$parent.")) {
					source = parentJSON;
					jsonPath = "$." + jsonPath.substring("$parent.".length());
				}
				Object valueObject = CloudUtility.getValueFromJSONPath(source, jsonPath);
				value = valueObject != null ? valueObject.toString() : null;
				// Conversions run only on non-blank raw values, so a missing value goes straight
				// to "N.D".
				if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(conversionMethod)) {
					value = getCustomValue(confName, value, conversionMethod);
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
						+ "]::fetchConfigurationMetrics()::Error for metric " + confName + "::Exception::" + e.getMessage());
			} finally {
				// The finally block guarantees every configured metric gets a line, even after an
				// exception, and stores it in configMetrics first so later conversions can read
				// it.
				if (StringUtils.isBlank(value)) {
					value = "N.D";
				}
				configMetrics.put(confName, value);
				output.append(confName).append("=").append(value).append("\n");
			}
		}
	}

	/** Invokes {@link CustomValueCalculator} method matching conversionMethod. */
	private String getCustomValue(String metricName, String value, String conversionMethod) {
		// Calls a public no-argument method named conversionMethod on a fresh
		// CustomValueCalculator built with the metric, value and shared configMetrics. A null
		// result, a missing method or any thrown exception all fall back to the raw value.
		if (StringUtils.isNotBlank(conversionMethod)) {
			try {
				CustomValueCalculator calculator = new CustomValueCalculator(metricName, value, monitorType,
						resourceId, monitorProps, configMetrics);
				Object result = calculator.getClass().getMethod(conversionMethod).invoke(calculator);
				return result != null ? result.toString() : value;
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
						+ "]::getCustomValue()::Error invoking '" + conversionMethod + "' for metric "
						+ metricName + "::Exception::" + e.getMessage());
				return value;
			}
		}
		return value;
	}

	private void fetchTelemetryMetrics(Properties cloudProps, JSONObject resourceJSON, JSONObject jsonResponse, RequestSigner signer,
			String serviceHost, String telemetryHost, HashMap<String, Properties> proxyChecks) {
		try {
			// Each mapping is tag -> field name. "$parent." forces the full response; otherwise
			// the resource node is preferred when it has the field, and a field missing from both
			// sources yields "".
			HashMap<String, String> replaceTagValues = new HashMap<>();
			for (Map.Entry<String, String> tag : fwConstants.getReplaceTagMappings().entrySet()) {
				String field = tag.getValue();
				JSONObject tagSource;
				if (field.startsWith("$parent.")) {
					field = field.substring("$parent.".length());
					tagSource = jsonResponse;
				} else {
					tagSource = resourceJSON.has(field) ? resourceJSON : jsonResponse;
				}
				// getString throws on a non-string field value, which ends in the outer catch and
				// skips the whole telemetry step.
				String value = tagSource.has(field) ? tagSource.getString(field) : "";
				replaceTagValues.put(tag.getKey(), value);
			}
			// Identifies the monitor to getData: its type, the framework XML name (e.g.
			// "XFramework.xml") and the poll interval in minutes.
			HashMap<String, String> keys = new HashMap<>();
			keys.put("MonitorType", monitorType);
			keys.put("FILENAME", monitorType + "Framework.xml");
			keys.put("pollinterval", cloudProps.getProperty("pollintervalinmin"));
			// Sets "status" to "RUNNING" on the caller's properties object itself, before getData
			// is called with those properties.
			cloudProps.setProperty("status", "RUNNING");
			String telemetryOutput = OCIFrameworkUtil.getInstance().getData(cloudProps, replaceTagValues, serviceHost,
					proxyChecks, signer, telemetryHost, keys, new HashMap<String, Object>(), getDisabledMetricGroups());
			output.append(applyTelemetryValueTransforms(telemetryOutput));
			// A non-null "error" after getData marks availability "1" and adds a
			// performance-failure message. Telemetry output already appended is kept.
			if (cloudProps.getProperty("error") != null) {
				availability = "1";
				output.append("custom_dc_error_message").append("=").append(FormatUtil.getString(
						"am.webclient.oraclecloud.perf.dataCollection.failed",
						new String[] { cloudProps.getProperty("error") })).append("\n");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
					+ "]::fetchTelemetryMetrics()::Failed Fetching telemetry metrics::Error - " + e.getMessage());
		}
	}

	/**
	 * Applies the configured telemetry value transforms to matching metric lines
	 * of the telemetry output using CustomValueCalculator methods.
	 */
	private String applyTelemetryValueTransforms(String telemetryOutput) {
		// Returns the text unchanged when no transforms are configured or the output is blank.
		Map<String, String> transforms = fwConstants.getTelemetryValueTransforms();
		if (transforms.isEmpty() || StringUtils.isBlank(telemetryOutput)) {
			return telemetryOutput;
		}
		// The -1 limit keeps trailing empty strings, so rejoining reproduces the input exactly:
		// "a=1\nb=2\n" splits into ["a=1","b=2",""] and rejoins to "a=1\nb=2\n".
		String[] lines = telemetryOutput.split("\n", -1);
		StringBuilder transformed = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int separator = line.indexOf("=");
			// Only lines with a non-empty name before the first "=" are candidates. Lines without
			// one, or starting with "=", pass unchanged, and values that contain "=" stay intact.
			if (separator > 0) {
				String metricName = line.substring(0, separator);
				String conversionMethod = transforms.get(metricName);
				if (StringUtils.isNotBlank(conversionMethod)) {
					line = metricName + "=" + getCustomValue(metricName, line.substring(separator + 1), conversionMethod);
				}
			}
			transformed.append(line);
			if (i < lines.length - 1) {
				transformed.append("\n");
			}
		}
		return transformed.toString();
	}

	/**
	 * Resolves the telemetry DC components disabled for the monitor (mapped via
	 * dcComponentMetricGroups to metric group names) so those metrics are skipped
	 * during telemetry data collection.
	 * 
	 */
	private Set<String> getDisabledMetricGroups() {
		// Each disabled component contributes its mapped group names, or its own name when nothing
		// is mapped. If an exception occurs partway, the groups collected so far are still
		// returned.
		Set<String> disabledGroups = new HashSet<>();
		try {
			for (String dcComponent : fwConstants.getDCComponentGroupNames()) {
				if (!CloudUtility.isDcComponentEnabled(monitorProps, dcComponent, resourceId, monitorType)) {
					List<String> mappedGroups = fwConstants.getDCComponentMetricGroups().get(dcComponent);
					if (mappedGroups != null && !mappedGroups.isEmpty()) {
						disabledGroups.addAll(mappedGroups);
					} else {
						disabledGroups.add(dcComponent);
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
					+ "]::getDisabledMetricGroups()::Error resolving DC component status::Error - "
					+ e.getMessage());
		}
		return disabledGroups;
	}

	/* Tabular data handling */

	/**
	 * Builds each tabular metric region from its config. LIST_API table fetches the
	 * dedicated list API (invoked with configurationMetrics parameters) using OCI
	 * Simple-Pagination; GET_API table builds from an array node of the fetched
	 * resource response.
	 */
	private void fetchTabularData(RequestSigner signer, String serviceHost, HashMap<String, Properties> proxyChecks, JSONObject jsonResponse) {
		for (Map.Entry<String, OracleCloudFWTabularConstants> entry : fwConstants.getTabularMetrics().entrySet()) {
			try {
				OracleCloudFWTabularConstants tabDef = entry.getValue();
				// The table name falls back to the map key. Sources other than LIST_API and
				// GET_API produce nothing, and the per-table catch keeps one failing table from
				// stopping the others.
				String tableName = tabDef.getTableName() != null ? tabDef.getTableName() : entry.getKey();
				if ("LIST_API".equals(tabDef.getSource())) {
					fetchTabularFromListAPI(tableName, tabDef, signer, serviceHost, proxyChecks);
				} else if ("GET_API".equals(tabDef.getSource())) {
					fetchTabularFromGetResponse(tableName, tabDef, jsonResponse);
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
						+ "]::fetchTabularData()::Error for table " + entry.getKey() + "::" + e.getMessage());
			}
		}
	}

	/**
	 * Fetches rows from a dedicated list API, substituting configurationMetrics
	 * values into the path, walking OCI Simple-Pagination until no further page (or
	 * the configured record/page max) is reached, and flattening the array node
	 * under sourceNodeName.
	 */
	private void fetchTabularFromListAPI(String tableName, OracleCloudFWTabularConstants tabDef, RequestSigner signer, String serviceHost, HashMap<String, Properties> proxyChecks) {
		try {
			// Each replace value names a configuration metric whose value fills placeholder {i}; a
			// name absent from configMetrics gives null, which MessageFormat renders as "null".
			Object[] replaceValues = tabDef.getListAPIReplaceValues();
			Object[] resolved = new Object[replaceValues.length];
			for (int i = 0; i < replaceValues.length; i++) {
				resolved[i] = configMetrics.get(String.valueOf(replaceValues[i]));
			}
			String listPath = MessageFormat.format(tabDef.getListAPIURI(), resolved);
			JSONArray allItems = new JSONArray();
			String currentPath = listPath;
			// Per-table limits override the framework-wide limits only when they are positive.
			int maxPages = tabDef.getMaxPaginationPages() > 0 ? tabDef.getMaxPaginationPages() : fwConstants.getMaxPaginationPages();
			int maxRecords = tabDef.getMaxPaginationRecords() > 0 ? tabDef.getMaxPaginationRecords() : fwConstants.getMaxPaginationRecords();
			int pageCount = 0;
			// The post-increment counts pages attempted. With maxPages 3, pages 1 to 3 run and the
			// fourth check leaves pageCount at 4. A null path exits before the increment, leaving
			// pageCount at the number of pages fetched.
			while (currentPath != null && pageCount++ < maxPages && allItems.length() < maxRecords) {
				String url = "https://" + serviceHost + currentPath;
				HttpRequestBase request = new HttpGet(url);
				Properties pageProps = new Properties();
				// A fresh Properties object per page carries the response headers, which
				// accumulatePageItems receives along with listPath to return the next page's path
				// or null.
				pageProps.put("isResponseHeadersEnabled", true);
				String response = cloudUtil.getResponse(request, pageProps, proxyChecks, serviceHost, "GET", currentPath, null, signer, true);
				if (StringUtils.isNotBlank(response)) {
					JSONArray pageItems;
					// With a source node set, the page must be an object holding that array.
					// Otherwise getJSONArray throws and the outer catch drops the whole table,
					// including pages already gathered.
					if (StringUtils.isNotBlank(tabDef.getSourceNodeName())) {
						JSONObject jsonObj = new JSONObject(response);
						pageItems = jsonObj.getJSONArray(tabDef.getSourceNodeName());
					} else if (response.trim().startsWith("[")) {
						pageItems = new JSONArray(response);
					} else {
						AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
								+ "]::fetchTabularFromListAPI()::Unexpected non-array response for path " + currentPath);
						currentPath = null;
						// The continue re-evaluates the loop condition, which exits because
						// currentPath is now null.
						continue;
					}
					currentPath = OracleCloudUtil.accumulatePageItems(pageItems, allItems, pageProps, listPath);
					// The record cap is checked after a whole page is added, so the total can
					// exceed it without truncation. With a cap of 100 and pages of 60, the loop
					// stops holding 120 items.
					if (allItems.length() >= maxRecords) {
						currentPath = null;
					}
				} else {
					AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
							+ "]::fetchTabularFromListAPI()::Error response for path " + currentPath);
					currentPath = null;
				}
			}
			// The check compares counts only, so it is also true when exactly maxPages pages were
			// fetched and the last one had no next page.
			if (pageCount >= maxPages || allItems.length() >= maxRecords) {
				AMLog.logCloudMonitorInfo("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
						+ "]::fetchTabularFromListAPI()::Hit pagination limit (pages=" + pageCount + "/"
						+ maxPages + ", records=" + allItems.length() + "/" + maxRecords
						+ ") for table " + tableName);
			}
			// An empty result emits no table region at all, not even the header line.
			if (allItems.length() > 0) {
				buildTabularOutput(tableName, tabDef, allItems);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
					+ "]::fetchTabularFromListAPI()::Error::" + e.getMessage());
		}
	}

	/** Walks the dot-separated sourceNodeName within the fetched GET response and builds the table. */
	private void fetchTabularFromGetResponse(String tableName, OracleCloudFWTabularConstants tabDef, JSONObject jsonResponse) {
		try {
			// A path such as "a.b.items" descends into objects a and b and then reads the array
			// items. Any intermediate segment that is missing or not an object ends with no
			// region.
			String nodeField = tabDef.getSourceNodeName();
			JSONObject parent = jsonResponse;
			String[] pathSegments = nodeField.split("\\.");
			for (int i = 0; i < pathSegments.length - 1; i++) {
				if (parent.has(pathSegments[i]) && parent.get(pathSegments[i]) instanceof JSONObject) {
					parent = parent.getJSONObject(pathSegments[i]);
				} else {
					return;
				}
			}
			String arrayField = pathSegments[pathSegments.length - 1];
			if (parent.has(arrayField)) {
				// getJSONArray throws when the field is not an array; the catch below only logs
				// it.
				JSONArray items = parent.getJSONArray(arrayField);
				buildTabularOutput(tableName, tabDef, items);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
					+ "]::fetchTabularFromGetResponse()::Error::" + e.getMessage());
		}
	}

	/** Builds a tabular region from the response, with CustomValueCalculator column conversions. */
	private void buildTabularOutput(String tableName, OracleCloudFWTabularConstants tabDef, JSONArray items) {
		// Columns map header -> [JSON field, optional conversion method]. Headers come from the
		// tab definition, or from the column map's key order.
		Map<String, String[]> columns = tabDef.getTableValuesConfig();
		Set<String> headers = tabDef.getTableHeaders() != null ? tabDef.getTableHeaders() : columns.keySet();

		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			try {
				JSONObject item = items.getJSONObject(i);
				StringBuilder row = new StringBuilder();
				for (String header : headers) {
					String[] colDef = columns.get(header);
					if (colDef != null) {
						// A missing field or JSON null becomes "N.D". A conversion still runs on
						// "N.D", since that string is not blank.
						Object val = item.has(colDef[0]) ? item.get(colDef[0]) : "N.D";
						String strVal = val != null && !JSONObject.NULL.equals(val) ? String.valueOf(val) : "N.D";
						if (colDef.length > 1 && StringUtils.isNotBlank(colDef[1])) {
							strVal = getCustomValue(header, strVal, colDef[1]);
						}
						row.append(strVal);
					} else {
						row.append("N.D");
					}
					// Every cell is followed by "|", so with headers A,B the header line is "A|B"
					// while a row is "1|2|". A header without a column definition gives "N.D".
					row.append("|");
				}
				rows.append(row).append("\n");
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId
						+ "]::buildTabularOutput()::Error for row " + i + "::" + e.getMessage());
			}
		}
		// The start and end markers carry the table name and frame the header line and the rows.
		output.append(MessageFormat.format("<--table {0} starts-->", tableName)).append("\n");
		output.append(String.join("|", headers)).append("\n");
		output.append(rows);
		output.append(MessageFormat.format("<--table {0} ends-->", tableName)).append("\n");
	}

	/* Data handling */

	
    /**
     * Handles a missing resource from any fetch in the DC flow. When the error is
     * a resource deletion (NotFound / NotAuthorizedOrNotFound or a configured
     * deleted error code) the resource is emitted as terminated (honouring the
     * ActionOnTerminatedResources setting); otherwise a non-blank error message
     * is surfaced as a normal error.
     */
    private void handleResourceNotFound(Properties cloudProps) {
        // Set first because both branches report the resource as down; emitTerminatedResource may
        // reset it to "0" under Stop.
        availability = "1";
        // The error code is read from oracle_cloud_error_message, separately from the free-text
        // "error" property.
        String errorCode = cloudProps.getProperty("oracle_cloud_error_message");
        if (isResourceDeletedError(errorCode, cloudProps)) {
            emitTerminatedResource(cloudProps);
        } else {
            String errorMessage = cloudProps.getProperty("error");
            // With a blank message only availability "1" is reported. The monitorError line
            // carries the full text, while custom_dc_error_message carries the truncated one.
            if (StringUtils.isNotBlank(errorMessage)) {
                output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                output.append("custom_dc_error_message").append("=").append(FormatUtil.getString(
                        "am.oraclecloud.connection.failed.msg", new String[] { limitErrorMessage(errorMessage) }))
                        .append("\n");
            }
        }
    }

    /**
     * @return true if the given lifecycle state is one of the framework's
     *         terminal/deleted states (case-insensitive). Used to decide whether a
     *         non-active resource is terminated (actioned) rather than merely in a
     *         transient state (logged as a state-not-active error).
     */
    private boolean isTerminalState(String stateValue) {
        // A blank state (never "N.D", which is not blank) or an empty list returns false, so the
        // resource is treated as non-active rather than terminated.
        List<String> states = fwConstants.getTerminalStates();
        if (StringUtils.isBlank(stateValue) || states == null || states.isEmpty()) {
            return false;
        }
        for (String terminalState : states) {
            if (stateValue.equalsIgnoreCase(terminalState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the error signals the resource no longer exists: either the
     *         oracle_cloud_error_message code is NotFound /
     *         NotAuthorizedOrNotFound, or a configured deletedErrorCodes entry
     *         matches that code (case-insensitive) or is a substring of the error
     *         message (case-insensitive).
     */
    private boolean isResourceDeletedError(String errorCode, Properties cloudProps) {
        // The built-in codes are checked before the configured list, so they apply even when no
        // deleted codes are configured.
        if ("NotFound".equalsIgnoreCase(errorCode) || "NotAuthorizedOrNotFound".equalsIgnoreCase(errorCode)) {
            return true;
        }
        List<String> deletedCodes = fwConstants.getDeletedErrorCodes();
        if (deletedCodes == null || deletedCodes.isEmpty()) {
            return false;
        }
        String errorMessage = cloudProps.getProperty("error");
        // Blank entries are skipped. Otherwise an entry matches the code exactly, ignoring case,
        // or appears anywhere in the error message, ignoring case.
        for (String deletedCode : deletedCodes) {
            if (StringUtils.isBlank(deletedCode)) {
                continue;
            }
            if (deletedCode.equalsIgnoreCase(errorCode)) {
                return true;
            }
            if (StringUtils.isNotBlank(errorMessage)
                    && errorMessage.toLowerCase().contains(deletedCode.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Emits the resource as terminated, dispatched on the
     * "ActionOnTerminatedResources" monitor override: "Stop" silences alerts
     * (monitorError=5) and surfaces a health message; anything else (default
     * "Alert") keeps the availability alert.
     */
    private void emitTerminatedResource(Properties cloudProps) {
        availability = "1";
        // Uses the display name for the monitor type when FW_MONITOR_TYPES_DISPLAY_NAME has one,
        // and the raw type otherwise.
        String errorMessage = FormatUtil.getString("am.oci.fw.terminated.resource",
                new String[] { OracleCloudConstants.FW_MONITOR_TYPES_DISPLAY_NAME.has(monitorType)
                        ? OracleCloudConstants.FW_MONITOR_TYPES_DISPLAY_NAME.get(monitorType).getAsString()
                        : monitorType });
        String actionOnTerminated = cloudProps.getProperty("ActionOnTerminatedResources");
        actionOnTerminated = actionOnTerminated != null ? actionOnTerminated : "Alert";
        // Only the exact, case-sensitive value "Stop" silences alerts; null defaults to "Alert",
        // and any other value, "stop" included, takes the alert branch.
        if ("Stop".equals(actionOnTerminated)) {
            availability = "0";
            // Code 5 is written with an empty message after "##", unlike the error lines
            // elsewhere.
            output.append("monitorError").append("=").append(5).append("##").append("\n");
            output.append("custom_dc_error_code").append("=").append("information").append("\n");
            output.append("script_health_message").append("=")
                    .append(FormatUtil.getString("am.webclient.oci.stop.alerts.enabled")).append("\n");
        } else {
            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
        }
        // Written in both branches so the terminated text is always visible, even when alerts are
        // stopped.
        output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
    }

    private static String limitErrorMessage(String message) {
		// Keeps only the first ERROR_MAX_LENGTH characters; null and shorter messages are returned
		// unchanged.
		if (message != null && message.length() > ERROR_MAX_LENGTH) {
			return message.substring(0, ERROR_MAX_LENGTH);
		}
		return message;
	}

}
