/*
 * Collects data for one Amazon Web Services resource monitor on each poll and returns it as
 * line-based key=value text. callMain loads a per-type constants object by class name, checks
 * credentials, reads configuration metrics from a GET API, and then, unless the resource is in a
 * non-accepted state, gathers extra scalar APIs, CloudWatch or Lightsail metric data and tables.
 * It then serialises everything, plus availability and errors, into toReturn. All steps share the
 * instance fields, so one instance holds one poll's state, and configMetrics must be filled first
 * because later placeholders, predicates and custom methods read it. Per-metric custom logic is
 * reached by reflection on CustomValueCalculator methods named in the constants.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonAggregationTypes;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonScalarAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonTabularAPIConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchAPIRequests;
import com.calvodex.appmanager.amazon.util.CustomValueCalculator;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;
import com.calvodex.appmanager.amazon.util.LightsailAPIRequests;

import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AmazonFrameworkDataCollector implements CustomDCInf {
	/**
	 * Reported as script_availability. It stays "0" unless authentication fails with an error
	 * other than invalid arguments, the resource is deleted and alerts are not stopped, or a state
	 * check fails; each of these sets it to "1".
	 */
	String availability = "0";
	String displayName = null;
	String region = null;
	String monitorType = null;
	String resourceARN;
	/**
	 * Holds the configuration state value when it falls outside the accepted states. When it is
	 * non-blank, it blocks metric and table collection in callMain and makes buildErrors raise a
	 * state alert.
	 */
	String monitorStateForAvailability = null;

	/**
	 * Per-type configuration loaded in callMain. It supplies the GET API parameters, metric paths,
	 * state values, extra scalar APIs, tables and an optional util class name.
	 */
	AmazonAPIConstants monitorConstantClassObject = null;

	int pollInterval = -1;
	long monitorResourceID = -1;
	Properties monitorProps = null;
	ErrorBuilder errorBuilder = null;

	/**
	 * Response of the main GET API, keyed "response" and "isXMLResponse". It is also handed to
	 * every CustomValueCalculator, and it briefly carries a "tableRow" entry in setRowValues.
	 */
	Properties apiResponse = new Properties();
	/**
	 * Output buffer returned by callMain. The util class output, scalar metrics, tables and error
	 * lines are appended to it in that order.
	 */
	StringBuilder toReturn = new StringBuilder();

	/**
	 * Scalar values keyed by metric name, with blank values stored as "N.D". Later {name}
	 * placeholders, skip predicates and custom methods read from it, so it must be filled before
	 * they run.
	 */
	Map<String, String> configMetrics = new HashMap<>();
	Map<String, String> cwMetrics = new HashMap<>();
	/**
	 * Rows per table, each keyed by its primary column value. Insertion order follows the
	 * constants' table order, which lets a later table's "$table#column" parameter read the rows
	 * of an earlier one.
	 */
	Map<String, Map<String, Map<String, String>>> tabularMetrics = new LinkedHashMap<>();
	/**
	 * Header set per table, passed to the CONF tabular formatter. It is recorded even for tables
	 * whose data a predicate skips.
	 */
	Map<String, Set<String>> tableHeaders = new HashMap<>();

	/**
	 * Delegates to AWSUtil; callMain reads "authentication" and "error" from the returned
	 * properties.
	 */
	@Override
	public Properties CheckAuthentication(Properties details) {
		return AWSUtil.getInstance().CheckAuthentication(details);
	}

	/**
	 * Runs one poll and returns the CONF-style text. The GET API fills configMetrics, and its
	 * emptiness and state decide whether the extra scalar APIs, metric data and tables run. Types
	 * listed in isMonitorWithoutConfig skip the GET API and always run those steps. An exception
	 * reaching the catch adds a generic error and writes availability and error lines through
	 * buildErrors instead of buildCONFFormatString.
	 */
	@Override
	public String callMain(Properties monitorDetails) {
		try {
			displayName = AMSecurityUtil.filterHTMLcontent(monitorDetails.getProperty("displayname"));
			monitorType = monitorDetails.getProperty("RESOURCETYPE");
			region = getRegionForMonitor(monitorType, monitorDetails);
			// Poll interval in minutes; it sizes the %SetEventsCustomStartTime% window in list API
			// queries.
			pollInterval = Integer.parseInt(monitorDetails.getProperty("pollintervalinmin"));

			// The constants class is found by naming convention. For example, monitorType
			// "AmazonBedrock" loads
			// com.calvodex.appmanager.amazon.constants.AmazonBedrockConstants.
			String monitorConstantFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType);
			monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(monitorConstantFileName);
			monitorResourceID = Long.parseLong(monitorDetails.getProperty("resourceid"));
			errorBuilder = new ErrorBuilder(monitorType, monitorResourceID);

			// The ARN is read from a property named after the type, such as "AmazonBedrockARN" for
			// type AmazonBedrock.
			resourceARN = monitorDetails.getProperty(monitorType+"ARN");
			monitorDetails.setProperty("DCStartTime", String.valueOf(System.currentTimeMillis()));

			// The region comes from getRegionForMonitor first; only a blank result falls back to
			// the constants' default region.
			region = StringUtils.isNotBlank(region) ? region : monitorConstantClassObject.getDefaultRegion(monitorDetails);

			// Must be set before isMonitorWithoutConfig and the fetch methods run, because they
			// read this field rather than the parameter.
			monitorProps = monitorDetails;
			Properties checkAuth = CheckAuthentication(monitorDetails);
			if ("passed".equals(checkAuth.getProperty("authentication"))) {
				// Types without a configuration GET API skip it, which leaves configMetrics empty
				// at this point.
				if(!isMonitorWithoutConfig()){
					fetchGETAPIData();
				}

				// Further collection runs only when the GET API produced values and no
				// non-accepted state was found, or when the type has no GET API. For example, a
				// state value of "failed" sets monitorStateForAvailability, so no metric data or
				// tables are gathered and only the state alert is reported.
				if ((!configMetrics.isEmpty() && StringUtils.isBlank(monitorStateForAvailability)) || isMonitorWithoutConfig()) {
					// Extra scalar APIs run first so the values they add to configMetrics are
					// present when the metric request objects and tables are built.
					fetchAdditionalScalarAPIData(monitorConstantClassObject.getAdditionalScalarAPIs());

					// Lightsail types get their metric data from LightsailAPIRequests and others
					// from CloudWatchAPIRequests; both results are merged into cwMetrics.
					if(LightsailAPIRequests.isLightsailMetricSource(monitorType)){
						LightsailAPIRequests lightsailAPIRequests = new LightsailAPIRequests(configMetrics, monitorProps, monitorResourceID, errorBuilder);
						lightsailAPIRequests.setRegion(region);
						lightsailAPIRequests.getMetricData(monitorType);
						cwMetrics.putAll(lightsailAPIRequests.getCwMetricsOutput());

					}else{
						// This request gets no table map and the flag true, unlike the per-table
						// requests built in getTabularData.
						CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, null,
								monitorProps, monitorResourceID, errorBuilder, true);
						cloudWatchAPIRequests.setRegion(region);
						cloudWatchAPIRequests.getMetricData(monitorType, null);
						cwMetrics.putAll(cloudWatchAPIRequests.getCwMetricsOutput());
					}
					// Tables come last because their list API parameters and skip predicates read
					// configMetrics.
					getTabularData();
				}

				// An optional per-type util class is built by reflection with the collected maps,
				// error builder and properties. Its callMain output is appended before the
				// standard CONF text. Because it receives the same map objects, it can change what
				// is serialised afterwards.
				if (StringUtils.isNotBlank(monitorConstantClassObject.getMonitorUtilClassName())) {
					Class<?> utilClass = Class.forName(monitorConstantClassObject.getMonitorUtilClassName());
					Object utilClassObject = utilClass
							.getConstructor(Map.class, Map.class, Map.class, Map.class, ErrorBuilder.class, Properties.class)
							.newInstance(configMetrics, cwMetrics, tabularMetrics, tableHeaders, errorBuilder, monitorProps);
					Object output = utilClass.getMethod("callMain").invoke(utilClassObject);
					if (output != null) {
						toReturn.append(output);
					}
				}
			} else {
				// An invalid-arguments error is recorded without changing availability. Any other
				// authentication error sets availability to "1" and records the returned message.
				if (FormatUtil.getString("am.error.invalid.monitor.arguments")
						.equals(checkAuth.getProperty("error"))) {
					errorBuilder.addError(3, null, true,
							FormatUtil.getString("am.error.invalid.monitor.arguments"), new String[]{});
				} else {
					availability = "1";
					errorBuilder.addError(1, null, checkAuth.getProperty("error"));
				}
			}
			// Reached after both authentication outcomes, so the availability and error lines are
			// written either way.
			buildCONFFormatString();

		} catch (Exception e) {
			e.printStackTrace();
			errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error", new String[]{});
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::callMain()::Error in callMain. Error - "+e.getMessage());
			buildErrors();
		}
		return toReturn.toString();
	}

	/**
	 * Picks the region property by monitor type: SQS and Elastic Beanstalk monitors store it under
	 * their own keys, all others under REGION. A null result makes callMain use the default
	 * region.
	 */
	private static String getRegionForMonitor(String monitorType, Properties monitorDetails) {
		if ("SimpleQueueService".equals(monitorType)) {
			return monitorDetails.getProperty("SQSRegion");
		} else if ("ElasticBeanstalk".equals(monitorType)) {
			return monitorDetails.getProperty("EnvironmentRegion");
		} else
			return monitorDetails.getProperty("REGION");
	}

	/**
	 * Calls the type's main GET API, fills configMetrics from it, then compares the configured
	 * state metric against its accepted values. A missing "response" means either a deleted
	 * resource, reported with the configured action, or an API error recorded from the parsed
	 * message. Exceptions are logged and recorded without rethrowing, so callMain carries on.
	 */
	private void fetchGETAPIData() {
		try {
				Object[] replaceParams = AWSUtil.getReplacedParams(monitorType, String.valueOf(monitorResourceID),
						monitorConstantClassObject.getGetApiParam(), resourceARN, region, monitorProps);

				apiResponse = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, replaceParams);
				if (apiResponse.containsKey("response")) {
					// The XML document is parsed once here and shared by all metric lookups.
					boolean isXMLResponse = "true".equals(apiResponse.get("isXMLResponse"));
					String response = apiResponse.getProperty("response");
					Document document = null;
					if (isXMLResponse) {
						document = APIRequests.getResponseAsXML(response);
					}

					Map<String, String[]> configurationMetrics = monitorConstantClassObject.getConfigurationMetrics();
					String[] stateValues = monitorConstantClassObject.getStateMetricValues();
					// Every configured metric ends up in configMetrics, possibly as "N.D", so
					// after a response the map is non-empty whenever any metric is configured.
					for (Map.Entry<String, String[]> metric : configurationMetrics.entrySet()) {
						setValueForConfigurationMetrics(response, metric, isXMLResponse, document);
					}

					// stateValues holds the state metric name at index 0 and a string of accepted
					// states at index 1, matched by a case-insensitive substring test. With
					// {"Status", "available,creating"}, "Available" is accepted while "failed" is
					// stored as the non-accepted state. A value already stored as "N.D" is not
					// contained either, so it is stored too.
					if (stateValues.length > 0 && configMetrics.containsKey(stateValues[0])) {
						if (!stateValues[1].toLowerCase().contains(configMetrics.get(stateValues[0]).toLowerCase()))
							monitorStateForAvailability = (configMetrics.get(stateValues[0]) != null) ? configMetrics.get(stateValues[0]).toString() : null;
					}
				}else{
					if (AWSUtil.checkIfResourceDeleted(monitorType, apiResponse)) {
						updateErrorForDeletedResource();
						// Availability stays "0" when checkIfAlertStoppedForDeletedResource
						// returns true; otherwise it becomes "1".
						availability = AWSUtil.checkIfAlertStoppedForDeletedResource(monitorProps) ? "0" : "1";
					}else{
						String error = AWSUtil.parseErrorMessage(apiResponse);
						errorBuilder.addError(3, null, true, error, new String[]{});
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::fetchGETAPIData()::Error fetching GET API data. Error - "+e.getMessage());
			errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error", new String[]{});
		}
	}

	/**
	 * Builds the deleted-resource message and appends the text for the configured
	 * DeletedResourceAction (Stop, Unmanage or Delete). Any other value leaves only the base
	 * message. The display name and type are passed as message arguments.
	 */
	private void updateErrorForDeletedResource() {
		String errorMessage = FormatUtil.getString("am.amazon.framework.resource.deleted");
		String deletedResourceAction = monitorProps.getProperty("DeletedResourceAction");
		if ("Stop".equals(deletedResourceAction)) {
			errorMessage = errorMessage + " " + FormatUtil.getString("am.amazon.resource.not.found.stop");
		} else if ("Unmanage".equals(deletedResourceAction)) {
			errorMessage = errorMessage + " " + FormatUtil.getString("am.amazon.resource.not.found.unmanage");
		} else if ("Delete".equals(deletedResourceAction)) {
			errorMessage = errorMessage + " " + FormatUtil.getString("am.amazon.resource.not.found.delete");
		}
		errorBuilder.addError(3, null, errorMessage, new String[]{displayName, monitorType});
	}

	/**
	 * Reads one metric: index 0 of the metric value is an XML or JSON path, and index 1 is an
	 * optional CustomValueCalculator method name. A non-null custom result replaces the raw value.
	 * The finally block stores the value even after an exception, using "N.D" for blank or missing
	 * values.
	 */
	private void setValueForConfigurationMetrics(String response, Entry<String, String[]> metric, boolean isXMLResponse, Document document) {
		String value = null;
		try {
			Object valueObject = null;
			String valuePath = metric.getValue()[0];
			String customMethod = metric.getValue()[1];

			if (isXMLResponse) {
				// For XML, valueObject stays null, so custom methods receive only the string value
				// and the document.
				value = AWSUtil.getValueForXMLPath(document, valuePath);
			} else {
				valueObject = CloudUtility.getValueFromJSONPath(response, valuePath);
				// A missing JSON value becomes an empty string, which the finally block turns into
				// "N.D".
				value = (valueObject != null) ? valueObject.toString() : "";
			}

			Object customValue = getCustomValue(metric.getKey(), value, valueObject, document, customMethod);
			if (customValue != null) {
				value = customValue.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::setValueForConfigurationMetrics()::Error fetching value for metric="+metric.getKey()+";Error - "+e.getMessage());
		} finally {
			if (StringUtils.isBlank(value)) {
				value = "N.D";
			}
			configMetrics.put(metric.getKey(), value);
		}
	}

	/**
	 * Calls the no-argument CustomValueCalculator method named customMethod on a new calculator
	 * built from the key, value, raw object, document, monitorProps, apiResponse and
	 * configMetrics, and returns that method's result. With a blank method name, or when the
	 * reflective call throws, the input value is returned unchanged. Some callers pass a table map
	 * as valueObject and use only the method's side effects.
	 */
	private Object getCustomValue(String key, String value, Object valueObject, Document document, String customMethod) {
		if (StringUtils.isNotBlank(customMethod)) {
			try {
				CustomValueCalculator customValueCalculator;
				Class<?> customClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");
				Constructor<?> constructorFormat = customClass.getConstructor(String.class, String.class,
						Object.class, Document.class, Properties.class, Properties.class, Map.class);
				customValueCalculator = (CustomValueCalculator) constructorFormat.newInstance(key, value, valueObject,
						document, monitorProps, apiResponse, configMetrics);
				return customClass.getMethod(customMethod).invoke(customValueCalculator);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getCustomValue()::Error fetching custom value for metric="+key+";Error - "+e.getMessage());
			}
		}
		return value;
	}

	/**
	 * Builds each configured table in the constants' order. Disabled DC components are skipped
	 * entirely, and tables whose skip predicate matches get their headers recorded but no rows. A
	 * table is stored in tabularMetrics before its CloudWatch request runs, and that request runs
	 * only for non-empty tables. An exception escaping one table ends the loop for the tables
	 * after it.
	 */
	private void getTabularData() {
		try {

			Map<String, AmazonTabularAPIConstants> tabularMetricsMap = monitorConstantClassObject.getTabularMetrics();
			for (Map.Entry<String, AmazonTabularAPIConstants> tabularMetric : tabularMetricsMap.entrySet()) {

				String tableName = tabularMetric.getKey();
				if (AWSUtil.isDcComponent(monitorProps, tableName, (int) monitorResourceID)
						&& !AWSUtil.isDcComponentEnabled(monitorProps, tableName, (int) monitorResourceID)) {
					continue;
				}

				AmazonTabularAPIConstants tableMetrics = tabularMetric.getValue();
				Set<String> headerValues = tableMetrics.getTableHeaders();
				tableHeaders.put(tableName, headerValues);

				Predicate<Object[]> predicate = tableMetrics.getSkipTabularAPIData();
				// The predicate receives {monitorProps, configMetrics} as its argument array.
				boolean skipTabularData = (predicate != null) && predicate.test(new Object[] { monitorProps, configMetrics });
				if (skipTabularData) {
					continue;
				}

				Map<String, Map<String, String>> tableValuesMap = new HashMap();
				getTabularDataFromConfig(tableValuesMap, tableMetrics, tableName);
				tabularMetrics.put(tableName, tableValuesMap);

				// This request is given the row map itself, and its output is not merged into
				// cwMetrics here.
				if (tableMetrics.fetchCloudWatchData() && !tableValuesMap.isEmpty()) {
					CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics,
							tableValuesMap, monitorProps, monitorResourceID, errorBuilder, false);
					cloudWatchAPIRequests.setRegion(region);
					cloudWatchAPIRequests.getMetricData(monitorType, tableName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getTabularData()::Error fetching tabular data. Error - "+e.getMessage());
		}
	}

	/**
	 * Fills tableValuesMap from one of three sources: the already fetched GET API response, a list
	 * API call (possibly one per row of an earlier table), or a custom method returning items.
	 * Afterwards, an optional row-filter method and an optional custom-row method run over the
	 * map. Exceptions are logged and keep whatever rows were already added.
	 */
	@SuppressWarnings("unchecked")
	private void getTabularDataFromConfig(Map<String, Map<String, String>> tableValuesMap, AmazonTabularAPIConstants tableMetrics, String tableName) {

		Document document = null;
		try {
			AmazonCustomTypes sourceType = tableMetrics.getSource();
			String sourcePath = tableMetrics.getSourceNodeName();
			AmazonCustomTypes parseType = tableMetrics.getSourceParsingType();

			// A maximum of -1 means no row limit.
			boolean isMaxTableRecordsLimited = tableMetrics.getMaxTableRecords() != -1;

			if (sourceType == AmazonCustomTypes.GET_API) {
				// Without a GET response the table gets no rows; nothing is requested again.
				if (apiResponse.get("response") != null) {
					String response = apiResponse.getProperty("response");

					if ("true".equals(apiResponse.getProperty("isXMLResponse"))) {
						document = APIRequests.getResponseAsXML(response);
						parseXMLAndSetTabularData(parseType, document, sourcePath, tableMetrics, tableValuesMap, null,
								isMaxTableRecordsLimited);
					} else {
						parseJSONAndSetTabularData(parseType, response, sourcePath, tableMetrics, tableValuesMap,
								isMaxTableRecordsLimited);
					}
				}
			} else if (sourceType == AmazonCustomTypes.LIST_API) {
				String listAPI = tableMetrics.getListAPIURI();
				// The replace values are config metric names; their values fill the {0}, {1} slots
				// of the list API URI through MessageFormat.
				Object[] listAPIReplaceValues = setAPIParams(tableMetrics.getListAPIReplaceValues(), tableMetrics.isEncodeURIReplaceValues());
				listAPI = MessageFormat.format(listAPI, listAPIReplaceValues);

				// The TreeMap copy leaves the constants' map unchanged and sorts parameters by
				// name. The loop only replaces values of keys already present, so the key set it
				// iterates never changes.
				SortedMap<String, String> queryParams = new TreeMap<String, String>(tableMetrics.getQueryParamsForListAPI());

				// Placeholder prefixes: {config metric}, $table#column, #monitor property, %time marker%
				String tableNameKey = null;
				for (Entry<String, String> param : queryParams.entrySet()) {
					String key = param.getKey();
					String value = param.getValue();
					// A {name} value takes the config metric's value, which is null if that metric
					// was not collected.
					if (value.startsWith("{")) {
						queryParams.put(key, configMetrics.get(value.substring(1, value.length() - 1)));
					} else if (value.startsWith("$")) {
						String[] tableArray = value.split("#");
						String table = tableArray[0].substring(1);
						String column = tableArray[1];
						tableNameKey = table;
						queryParams.put(key, "$" + column);
					} else if (value.startsWith("#")) {
						queryParams.put(key, monitorProps.getProperty(value.substring(1)));
					} else if (value.startsWith("%")) {
						// The events window is three poll intervals long: with pollInterval 5, the
						// start is 15 minutes before now, written as an ISO-8601 instant. Other
						// %...% values are left as they were.
						if (value.equals("%SetEventsCustomStartTime%")) {
							queryParams.put(key, Instant
									.ofEpochMilli(
											System.currentTimeMillis() - (3 * pollInterval * 60 * 1000L))
									.toString());
						} else if (value.equals("%SetLast24HoursStartTime%")) {
							queryParams.put(key, Instant.ofEpochMilli(System.currentTimeMillis() - (24L * 60 * 60 * 1000L))
									.toString());
						}

					}else{
						queryParams.put(param.getKey(), param.getValue());
					}
				}

				// One list API call is made per row of the referenced table. Each call gets its
				// own copy of the parameters, with every "$column" replaced by that row's value.
				// The row is also passed on so that "$" value paths can read it. The referenced
				// table must already be in tabularMetrics, so it has to be configured earlier.
				if (StringUtils.isNotBlank(tableNameKey)) {
					for (Entry<String, Map<String, String>> tableRow : tabularMetrics.get(tableNameKey).entrySet()) {
						SortedMap<String, String> tempParams = new TreeMap<>(queryParams);
						for (Entry<String, String> param : tempParams.entrySet()) {
							if (param.getValue().startsWith("$")) {
								tempParams.put(param.getKey(), tableRow.getValue().get(param.getValue().substring(1)));
							}
						}
						getTabularListAPIData(tableValuesMap, tableMetrics, tableName, tempParams, listAPI, tableRow.getValue());
					}
				} else {
					getTabularListAPIData(tableValuesMap, tableMetrics, tableName, queryParams, listAPI, null);
				}
			}else if(sourceType== AmazonCustomTypes.CUSTOM){
				getCustomTable(tableMetrics, tableValuesMap, tableName);
			}

			// The filter method's return value is ignored, so it takes effect only by changing the
			// map it receives as valueObject.
			if (StringUtils.isNotBlank(tableMetrics.getMethodToFilterRows())) {
				getCustomValue("FilterRows", null, (Object) tableValuesMap, document, tableMetrics.getMethodToFilterRows());
			}

			// Custom rows are added after filtering, so the filter never removes them.
			addCustomRowForTable(tableValuesMap, tableMetrics, tableName, document);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getTabularDataFromConfig()::Error fetching tabular data. Error - "+e.getMessage());
		}
	}

	/**
	 * Calls a list API and parses each page into tableValuesMap, following pagination until no
	 * next marker is found or the row limit is reached. A reply without "response" records a table
	 * error (when its message is non-blank) and returns, keeping rows from earlier pages.
	 */
	@SuppressWarnings("unchecked")
	private void getTabularListAPIData(Map<String, Map<String, String>> tableValuesMap,
			AmazonTabularAPIConstants tableMetrics, String tableName, SortedMap<String, String> queryParams, String listAPI, Map<String, String> tableRow) throws XPathExpressionException {
		Document document = null;
		String sourcePath = tableMetrics.getSourceNodeName();
		AmazonCustomTypes parseType = tableMetrics.getSourceParsingType();

		Properties apiResponseTabular;

		APIRequests apiRequests = new APIRequests(tableMetrics.getListAPIServiceName(),
				tableMetrics.getListAPIMethodName(), listAPI,
				tableMetrics.getHeadersForListAPI(), queryParams, listAPI);
		// When both payloads are set, the one built by the BiFunction replaces the static one.
		if (tableMetrics.getPayload() != null) {
			apiRequests.setPayload(tableMetrics.getPayload());
		}
		if(tableMetrics.getPayloadBiFunction() != null){
			apiRequests.setPayload(tableMetrics.getPayloadBiFunction().apply(configMetrics, monitorProps));
		}
		apiRequests.setResponseType(tableMetrics.getListAPIResponseType());
		if(StringUtils.isNotBlank(tableMetrics.getSigningServiceName())){
			apiRequests.setSigningServiceName(tableMetrics.getSigningServiceName());
		}
		boolean isMaxTableRecordsLimited = tableMetrics.getMaxTableRecords() != -1;
		boolean hasNextPage = true;
		// hasNextPage is cleared first and set again only when a non-blank next marker is found,
		// so the loop ends on a page without one.
		while (hasNextPage) {
			hasNextPage = false;
			apiResponseTabular = AWSUtil.getResponseForAPI(apiRequests, region, monitorProps);
			if ((apiResponseTabular).containsKey("response")) {
				if ("true".equals(apiResponseTabular.get("isXMLResponse"))) {
					document = APIRequests.getResponseAsXML(apiResponseTabular.getProperty("response"));
					parseXMLAndSetTabularData(parseType, document, sourcePath, tableMetrics, tableValuesMap, tableRow,
							isMaxTableRecordsLimited);
				} else {
					parseJSONAndSetTabularData(parseType, apiResponseTabular.getProperty("response"), sourcePath, tableMetrics,
							tableValuesMap, isMaxTableRecordsLimited);
				}
			}else{
				String error =  AWSUtil.parseErrorMessage(apiResponseTabular);
				if(StringUtils.isNotBlank(error)){
					errorBuilder.addError(4, tableName, error);
				}
				return;
			}

			// With a maximum of 50 and 50 rows after a page, no further page is requested.
			// Pagination also needs the marker path, the parameter name and the response all to be
			// non-blank.
			boolean maxRecordsReached = isMaxTableRecordsLimited && (tableValuesMap.size() >= tableMetrics.getMaxTableRecords());
			if(!maxRecordsReached && StringUtils.isNoneBlank(tableMetrics.getPaginationValueXPath(),
					tableMetrics.getPaginationParamName(), apiResponseTabular.getProperty("response"))) {
				if ("true".equals(apiResponseTabular.get("isXMLResponse"))) {
					// For XML, the marker is read with the XPath from the current page's document
					// and added as a query parameter on the same request object used by the next
					// pass.
					String nextMarker = XPathFactory.newInstance().newXPath().compile(tableMetrics.getPaginationValueXPath()).evaluate(document);
					if (StringUtils.isNotBlank(nextMarker)) {
						apiRequests.addQueryParam(tableMetrics.getPaginationParamName(), nextMarker);
						hasNextPage = true;
					}
				} else {
					Object nextMarkerObj = CloudUtility.getValueFromJSONPath(new JSONObject(apiResponseTabular.getProperty("response")),
							tableMetrics.getPaginationValueXPath());
					if (nextMarkerObj != null && StringUtils.isNotBlank(nextMarkerObj.toString())) {
						String nextMarker = nextMarkerObj.toString();
						// "ReplaceInPayload" puts the marker into the JSON payload instead of the
						// query string; this requires the payload to be a JSONObject.
						if ("ReplaceInPayload".equals(tableMetrics.getPaginationDetails())) {
							JSONObject payload = (JSONObject) apiRequests.getPayload();
							payload.put(tableMetrics.getPaginationParamName(), nextMarker);
							apiRequests.setPayload(payload);
						} else {
							apiRequests.addQueryParam(tableMetrics.getPaginationParamName(), nextMarker);
						}
						hasNextPage = true;
					}
				}
			}
		}
	}

	/**
	 * Builds rows from the list of strings returned by the table's source custom method. Each item
	 * becomes a row through parseCustomTabularValues and is keyed by its primary column, so items
	 * with the same key keep only the last. A null or non-list result raises an exception that the
	 * catch block logs.
	 */
	private void getCustomTable(AmazonTabularAPIConstants tableMetrics, Map<String, Map<String,String>> tableValuesMap, String tableName){
		try {
			List<String> list = (List) getCustomValue(tableName, null, null, null, tableMetrics.getSourceCustomMethodName());
			for (String item : list) {
				LinkedHashMap<String, String> tableValues = new LinkedHashMap<>();
				parseCustomTabularValues(item, tableMetrics.getTableValuesConfig(), tableValues);
				tableValuesMap.put(tableValues.get(tableMetrics.getPrimaryColumn()), tableValues);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getCustomTable()::Error fetching custom table. Error - "+ex.getMessage());
		}
	}

	/**
	 * Merges the map returned by the custom row method into the table, replacing rows with the
	 * same keys; a null result adds nothing.
	 */
	private void addCustomRowForTable(Map<String, Map<String, String>> tableValuesMap,
			AmazonTabularAPIConstants tableMetrics, String tableName, Document document) {
		try {
			if (StringUtils.isNotBlank(tableMetrics.getCustomMethodForRow())) {
				Object row = getCustomValue(tableName, null, null, document, tableMetrics.getCustomMethodForRow());
				if (row != null) {
					tableValuesMap.putAll((Map) row);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::addCustomForTable()::Error adding custom table row. Error - "+e.getMessage());
		}
	}

	/**
	 * Replaces each entry of the given array in place with the config metric value it names,
	 * URL-encoding it when requested, and returns the same array. For example, "ClusterName" with
	 * the value "my cluster" becomes "my+cluster" when encoded.
	 */
	private Object[] setAPIParams(Object[] listAPIReplaceValues, boolean encodeValues) {
		for (int i = 0; i < listAPIReplaceValues.length; i++) {
			String value = configMetrics.get(listAPIReplaceValues[i].toString());
			if(encodeValues){
				listAPIReplaceValues[i] = URLEncoder.encode(value, StandardCharsets.UTF_8);
			}else{
				listAPIReplaceValues[i] = value;
			}
		}
		return listAPIReplaceValues;
	}

	/**
	 * Fills one custom row. A path of "MO" stores the item itself; any other path names a custom
	 * method called with the item as its value. A null result is stored as the text "null". A
	 * failing column is logged and left out of the row.
	 */
	private void parseCustomTabularValues(String item, Map<String, String[]> headerValues, LinkedHashMap<String, String> tableValues) {
		for (Entry<String, String[]> header : headerValues.entrySet()) {
			try {
				String metricName = header.getKey();
				String[] metricPath = header.getValue();
				if("MO".equalsIgnoreCase(metricPath[0])){
					tableValues.put(metricName, item);
					continue;
				}
				String value = String.valueOf(getCustomValue(metricName, item, null, null, metricPath[0]));
				tableValues.put(metricName, value);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::parseCustomTabularValues()::Error fetching value for metric="+header.getKey()+";Error - "+e.getMessage());			}
		}
	}

	/**
	 * Turns each XML node into a row: CHILD_XML_NODE takes elements by tag name, and NODE_SET
	 * evaluates sourcePath as an XPath node set. Rows are added until the nodes run out or the row
	 * limit is reached. With allowDuplicateMOs, the node index is appended to the key, so "vol-1"
	 * at index 3 becomes "vol-13" and equal primary values in one response get distinct keys. A
	 * failing node is logged and skipped.
	 */
	private void parseXMLAndSetTabularData(AmazonCustomTypes parseType, Document document, String sourcePath,
			AmazonTabularAPIConstants tableMetrics, Map<String, Map<String, String>> tableValuesMap, Map<String, String> tableRow, boolean isMaxTableRecordsLimited) {
		if (document != null) {
			NodeList nodeList = null;
			if(parseType == AmazonCustomTypes.CHILD_XML_NODE) {
				nodeList= document.getElementsByTagName(sourcePath);
			}else if(parseType == AmazonCustomTypes.NODE_SET) {
				nodeList= (NodeList) AWSUtil.getValueForXMLPath(document, sourcePath, XPathConstants.NODESET);
			}
			for (int i = 0; (i < nodeList.getLength()) && (!isMaxTableRecordsLimited || (tableValuesMap.size() < tableMetrics.getMaxTableRecords())); i++) {
				try {
					LinkedHashMap<String, String> tableValues = new LinkedHashMap<>();

					Node node = nodeList.item(i);
					Element element = (Element) node;

					setRowValues(document, tableMetrics.getTableValuesConfig(), element, tableValues, tableRow);

					String primaryColumnValue = tableValues.get(tableMetrics.getPrimaryColumn());
					if (tableMetrics.allowDuplicateMOs()) {
						primaryColumnValue = primaryColumnValue + i;
					}
					tableValuesMap.put(primaryColumnValue, tableValues);
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::parseXMLAndSetTabularData()::Error fetching metric value. Error - "+e.getMessage());
				}
			}
		}
	}

	/**
	 * Turns a JSON response into rows. LIST_JSON_OBJECTS reads the array at sourcePath.
	 * DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON calls the describe API once per list entry and keeps
	 * only the entries that returned a response. DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON sends the
	 * whole list in one describe call and reads the array at the describe resource path, keeping
	 * the original list when that call returns no response.
	 */
	private void parseJSONAndSetTabularData(AmazonCustomTypes parseType, String response, String sourcePath,
			AmazonTabularAPIConstants tableMetrics, Map<String, Map<String, String>> tableValuesMap, boolean isMaxTableRecordsLimited) {
		if (response != null) {
			JSONArray resources = null;
			if (parseType == AmazonCustomTypes.LIST_JSON_OBJECTS) {
				resources = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(response), sourcePath);
			} else if (parseType == AmazonCustomTypes.DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON) {
				JSONArray list = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(response), sourcePath);
				for (int i = 0; i < list.length(); i++) {
					String serviceArn = list.optString(i);
					Properties responseProps = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, new Object[]{serviceArn, monitorProps}, tableMetrics.getDescribeAPIMethodName());
					if (responseProps.containsKey("response")) {
						JSONObject resource = new JSONObject(responseProps.getProperty("response"));
						if (resources == null) {
							resources = new JSONArray();
						}
						resources.put(resource);
					}
				}
			} else if (parseType == AmazonCustomTypes.DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON) {
				resources = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(response), sourcePath);
				Properties responseProps = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, new Object[]{resources, monitorProps}, tableMetrics.getDescribeAPIMethodName());
				if (responseProps.containsKey("response")) {
					JSONObject resource = new JSONObject(responseProps.getProperty("response"));
					resources = (JSONArray) CloudUtility.getValueFromJSONPath(resource, tableMetrics.getDescribeAPIResourcePath());
				}
			}

			// The loop stops at the end of the array or at the row limit; a null array yields no
			// rows.
			for (int i = 0; (resources != null && i < resources.length()) && (!isMaxTableRecordsLimited || (tableValuesMap.size() < tableMetrics.getMaxTableRecords())); i++) {
				try {
					LinkedHashMap<String, String> tableValues = new LinkedHashMap<>();
					JSONObject resource = resources.getJSONObject(i);

					// Each column reads a JSON path from the resource; an optional custom method
					// then receives both the string and the resource object. Blank results become
					// "N.D".
					for (Entry<String, String[]> header : tableMetrics.getTableValuesConfig().entrySet()) {
						String metricName = header.getKey();
						String[] metricPath = header.getValue();

						Object metricValueObj = CloudUtility.getValueFromJSONPath(resource, metricPath[0]);
						String metricValue = (metricValueObj != null) ? metricValueObj.toString() : null;

						if (StringUtils.isNotBlank(metricPath[1])) {
							Object valueObj = getCustomValue(metricName, metricValue, resource, null, metricPath[1]);
							metricValue = (valueObj != null) ? valueObj.toString() : null;
						}

						if (StringUtils.isBlank(metricValue)) {
							metricValue = "N.D";
						}

						tableValues.put(metricName, metricValue);
					}

					String primaryColumnValue = tableValues.get(tableMetrics.getPrimaryColumn());
					// As with XML, the array index is appended to the key when duplicates are
					// allowed.
					if (tableMetrics.allowDuplicateMOs()) {
						primaryColumnValue = primaryColumnValue + i;
					}
					tableValuesMap.put(primaryColumnValue, tableValues);
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::parseJSONAndSetTabularData()::Error fetching metric value. Error - "+e.getMessage());
				}
			}
		}
	}

	/**
	 * Fills one XML row. A path starting with "$" copies the named column from the parent row of
	 * an earlier table instead of reading the element, so it needs tableRow, which is null for GET
	 * API tables. Before a custom method runs, the parent row is put into apiResponse under
	 * "tableRow" so the calculator can read it. It is removed afterwards so it does not carry over
	 * to the next row or table.
	 */
	private void setRowValues(Document document, Map<String, String[]> headerValues, Element element,
			LinkedHashMap<String, String> tableValues, Map<String, String> tableRow) {
		for (Entry<String, String[]> header : headerValues.entrySet()) {
			try {
				String metricName = header.getKey();
				String[] metricPath = header.getValue();
				String xpath = metricPath[0];
				String metricValue;
				if (xpath.startsWith("$")) {
					metricValue = tableRow.get(xpath.substring(1));
				} else {
					metricValue = AWSUtil.getValueForXMLPath(element, xpath);
				}
				if ((StringUtils.isNotBlank(metricPath[1]))) {
					if (tableRow !=null){
						apiResponse.put("tableRow", tableRow);
					}
					metricValue = String.valueOf(getCustomValue(metricName, metricValue, element, document, metricPath[1]));
					if (tableRow !=null){
						apiResponse.remove("tableRow");;
					}
				}
				if (StringUtils.isBlank(metricValue)) {
					metricValue = "N.D";
				}

				tableValues.put(metricName, metricValue);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::setRowValues()::Error fetching value for metric: "+header.getKey()+"::Error - "+e.getMessage());						}
		}
	}

	/**
	 * Serialises in a fixed order: config metrics, metric data, tables, then availability and
	 * errors.
	 */
	private void buildCONFFormatString() {
		CloudUtility.parseMapToCONFScalarFormat(toReturn, configMetrics);
		CloudUtility.parseMapToCONFScalarFormat(toReturn, cwMetrics);
		buildCONFStringForTabularMetrics();
		buildErrors();
	}

	/**
	 * Writes the availability and error lines; a non-accepted state first forces availability to
	 * "1" and adds the state alert. script_message is written only when availability is "1", while
	 * the error code and message lines are written whenever non-blank errors exist. A final
	 * monitor error line is always added, built from the monitor errors when there are any.
	 */
	private void buildErrors() {
		if (StringUtils.isNotBlank(monitorStateForAvailability)) {
			availability = "1";
			errorBuilder.addError(3, null, "am.amazon.framework.resource.state.alert",
					new String[]{displayName, monitorType, monitorStateForAvailability});
		}
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		if (errorBuilder.hasErrors()) {
			String errors = errorBuilder.getErrorString();
			if (StringUtils.isNotBlank(errors)) {
				if ("1".equals(availability)) {
					toReturn.append("script_message").append("=").append(errors).append("\n");
				}
				toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
				toReturn.append("custom_dc_error_message").append("=").append(errors).append("\n");
			}
		}
		if (errorBuilder.hasMonitorErrors()) {
			toReturn.append(AWSUtil.getMonitorErrorMessage(1, errorBuilder.getMonitorErrors())).append("\n");
		} else {
			toReturn.append(AWSUtil.getMonitorErrorMessage(5, null)).append("\n");
		}
	}

	/**
	 * Each table is written with its recorded headers; a failure in one table is logged and the
	 * others are still written.
	 */
	private void buildCONFStringForTabularMetrics() {
		for (Entry<String, Map<String, Map<String, String>>> entry : tabularMetrics.entrySet()) {
			try {
				String tableName = entry.getKey();
				Map<String, Map<String, String>> tableValuesList = entry.getValue();
				CloudUtility.parseMapToCONFTabularFormat(tableName, toReturn, tableHeaders.get(tableName), tableValuesList);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
						+ "::buildCONFStringForTabularMetrics()::Error building CONF for table::" + "Table=" + entry
						+ "::Error - " + e.getMessage());
			}
		}
	}

	/**
	 * Runs each extra scalar API in order and stores its metrics in configMetrics. A skip
	 * predicate sees {monitorProps, configMetrics}, so it can depend on values from earlier APIs.
	 * With pagination configured, the API is called again while a next marker is found. Any
	 * exception ends processing of all remaining APIs.
	 */
	private void fetchAdditionalScalarAPIData(List<AmazonScalarAPIConstants> additionalScalarAPIs) {
		try {
			for(AmazonScalarAPIConstants scalarAPIObject : additionalScalarAPIs){
				Predicate<Object[]> predicate = scalarAPIObject.getSkipAPIPredicate();
				boolean skipAPI = (predicate != null) && predicate.test(new Object[] { monitorProps, configMetrics });
				if (skipAPI) {
					continue;
				}
				boolean paginationEnabled = StringUtils.isNoneBlank(scalarAPIObject.getPaginationParamName(),scalarAPIObject.getPaginationValueXPath());
				boolean hasNextPage = true;
				int paginationCallCount = 0;
				int maxPaginationCalls = scalarAPIObject.getMaxPaginationCalls();
				// With pagination on and a limit other than -1, the count is checked before it is
				// incremented, so a limit of 2 allows three calls: counts 0, 1 and 2 pass and 3
				// stops. Without pagination the loop ends after one call, because no marker is
				// set.
				while(hasNextPage && !(paginationEnabled && !(maxPaginationCalls == -1 || paginationCallCount <= maxPaginationCalls))){
					hasNextPage = false;
					paginationCallCount += 1;
					// The request is rebuilt from the scalar API object on each pass; that object
					// is where the marker found below is stored.
					APIRequests apiRequests = getApiRequestsForScalarAPi(scalarAPIObject);
					// This local apiResponse hides the field, so CustomValueCalculator still
					// receives the main GET API response.
					Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, monitorProps);

					if (apiResponse.containsKey("response")) {
						boolean isXMLResponse = "true".equals(apiResponse.get("isXMLResponse"));
						String response = apiResponse.getProperty("response");
						Document document = null;
						if (isXMLResponse) {
							document = APIRequests.getResponseAsXML(response);
						}
						Map<String, String[]> configurationMetrics = scalarAPIObject.getMetricsConfig();
						for(Entry<String, String[]> metric: configurationMetrics.entrySet()){
							// From the second page on, the previous value of an aggregated metric
							// is read before setValueForConfigurationMetrics overwrites it, then
							// combined with the new value by its aggregation type. On the first
							// page, or for metrics without a type, the new value simply replaces
							// the old one.
							AmazonAggregationTypes aggregationType = (paginationCallCount > 1)?scalarAPIObject.getAggregationType(metric.getKey()):null;
							String aggregatedValue = (aggregationType != null) ? configMetrics.get(metric.getKey()) : null;
							setValueForConfigurationMetrics(response, metric, isXMLResponse, document);
							if(aggregatedValue != null){
								configMetrics.put(metric.getKey(), aggregationType.sumPaginatedValues(aggregatedValue, configMetrics.get(metric.getKey())));
							}
						}
						if(paginationEnabled){
							if (isXMLResponse) {
								String nextMarker = XPathFactory.newInstance().newXPath().compile(scalarAPIObject.getPaginationValueXPath()).evaluate(document);
								if (StringUtils.isNotBlank(nextMarker)) {
									// The payload is rebuilt from the BiFunction, the marker is
									// added, and the result is stored as the static payload.
									// getApiRequestsForScalarAPi applies the static payload after
									// the BiFunction one, so the marker payload is the one sent.
									if ("ReplaceInPayload".equals(scalarAPIObject.getPaginationDetails())) {
										JSONObject payload = (JSONObject) scalarAPIObject.getPayloadBiFunction().apply(configMetrics, monitorProps);
										payload.put(scalarAPIObject.getPaginationParamName(), nextMarker);
										scalarAPIObject.setPayload(payload.toString());
									} else {
										scalarAPIObject.getQueryParameters().put(scalarAPIObject.getPaginationParamName(), nextMarker);
									}
									hasNextPage = true;
								}
							} else {
								Object nextMarkerObj = CloudUtility.getValueFromJSONPath(new JSONObject(response),
										scalarAPIObject.getPaginationValueXPath());
								if (nextMarkerObj != null && StringUtils.isNotBlank(nextMarkerObj.toString())) {
									String nextMarker = nextMarkerObj.toString();
									if ("ReplaceInPayload".equals(scalarAPIObject.getPaginationDetails())) {
										JSONObject payload = (JSONObject) scalarAPIObject.getPayloadBiFunction().apply(configMetrics, monitorProps);
										payload.put(scalarAPIObject.getPaginationParamName(), nextMarker);
										scalarAPIObject.setPayload(payload.toString());
									} else {
										scalarAPIObject.getQueryParameters().put(scalarAPIObject.getPaginationParamName(), nextMarker);
									}
									hasNextPage = true;
								}
							}
						}
					}else{
						String error =  AWSUtil.parseErrorMessage(apiResponse);
						if(StringUtils.isNotBlank(error)){
							AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::fetchAdditionalScalarAPIData()::"+scalarAPIObject.getUiGroupName()+"::Error fetching additional scalar API data::Error response - "+error);
							if(StringUtils.isNotBlank(scalarAPIObject.getUiGroupName())){
								errorBuilder.addError(4, FormatUtil.getString(scalarAPIObject.getUiGroupName()), error);
							}
						}
						// A failed call ends this API's pagination but not the remaining APIs; the
						// error is attached to a UI group only when one is named.
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::fetchAdditionalScalarAPIData()::Error fetching additional scalar API data. Error - "+e.getMessage());
		}
	}

	/**
	 * Builds the request for one extra scalar API. URI parameters of the form "{name}" take config
	 * metric values and "#name" takes monitor properties; AWSUtil.getReplacedParams then resolves
	 * the rest, and MessageFormat fills the URI. The replacements are written into the array and
	 * query map obtained from the constants object. Returns null if building fails.
	 */
	private APIRequests getApiRequestsForScalarAPi(AmazonScalarAPIConstants scalarAPIObject) {
		try {
			String apiURI = scalarAPIObject.getApiURI();
			Object[] replaceParams = scalarAPIObject.getApiParams();
			if (replaceParams != null) {
				for (int i = 0; i < replaceParams.length; i++) {
					if (replaceParams[i] instanceof String) {
						String paramName = replaceParams[i].toString();

						if (paramName.startsWith("{")) {
							replaceParams[i]= configMetrics.get(paramName.substring(1, paramName.length() - 1));
						} else if (paramName.startsWith("#")) {
							replaceParams[i] = monitorProps.get(paramName.substring(1));
						}
					}
				}
				replaceParams = AWSUtil.getReplacedParams(monitorType, String.valueOf(monitorResourceID), replaceParams, resourceARN, region, monitorProps);

				apiURI = MessageFormat.format(apiURI, replaceParams);
			}

			// Query parameters accept the same {name} and #name forms; other values are sent as
			// they are.
			SortedMap<String, String> queryParams = scalarAPIObject.getQueryParameters();
			queryParams.forEach((key, value) -> {
				if (value.startsWith("{")) {
					queryParams.put(key, configMetrics.get(value.substring(1, value.length() - 1)));
				}else if(value.startsWith("#")){
					queryParams.put(key, monitorProps.getProperty(value.substring(1)));
				}
			});

			APIRequests scalarAPIRequest = new APIRequests(scalarAPIObject.getServiceName(), scalarAPIObject.getHttpMethod(), apiURI, scalarAPIObject.getApiHeaders(), queryParams, apiURI);
			if(scalarAPIObject.getPayloadBiFunction() != null){
				scalarAPIRequest.setPayload(scalarAPIObject.getPayloadBiFunction().apply(configMetrics, monitorProps));
			}
			// When set, the static payload replaces the one built by the BiFunction.
			if(scalarAPIObject.getPayload() != null){
				scalarAPIRequest.setPayload(scalarAPIObject.getPayload());
			}
			return scalarAPIRequest;

		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::"+monitorResourceID+"::"+monitorType+"::getApiRequestsForScalarAPi()::Error building additional scalar API request. Error - "+e.getMessage());
		}
		return null;
	}

	/**
	 * True when the RESOURCETYPE property occurs within the fixed list string; these types skip
	 * the configuration GET API and always run the other collection steps.
	 */
	private boolean isMonitorWithoutConfig(){
		return "AmazonGuardDuty,AmazonSecretsManagerRegional,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonInspector,AmazonBedrock,AmazonSimpleEmailService,AWSBackup,AWSElasticDisasterRecovery,AWSTrustedAdvisor".contains(monitorProps.getProperty("RESOURCETYPE"));
	}
}
