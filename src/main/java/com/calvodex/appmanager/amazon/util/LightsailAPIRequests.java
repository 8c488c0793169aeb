package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Utility class for fetching AWS Lightsail metrics using the Lightsail API.
 *
 * <p>This class reads metric configuration from a monitor-specific framework XML file
 * ({@code <monitorType>Framework.xml}) and fetches metric data from the configured
 * Lightsail API operation via JSON requests.
 *
 * <p>Framework XML structure example:
 * <pre>{@code
 * <FRAMEWORK APIOperation="GetInstanceMetricData"
 *            ResourceIdentifierKey="instanceName"
 *            ResourceIdentifierValue="{InstanceName}"
 *            MetricDataArrayPath="$.metricData[*]"
 *            TimestampKey="timestamp">
 *     <SCALAR>
 *         <MetricDataQueries>
 *             <Metric Name="CPUUtilization"
 *                     MappingName="LightsailCPUUtilization" Statistic="Average" Decimal="false"/>
 *         </MetricDataQueries>
 *     </SCALAR>
 * </FRAMEWORK>
 * }</pre>
 *
 */
public class LightsailAPIRequests {

    /**
     * Shared by every instance and keyed by monitor type; a HashMap with no locking, so concurrent
     * polls can race on first load. A type whose XML is missing is never stored, so its file is
     * looked up again on every call.
     */
    private static final Map<String, Object> LIGHTSAIL_METRICS_CACHE = new HashMap<>();

    private final Map<String, String> configMetrics;
    /**
     * Filled by getMetricData, one entry per MappingName (plus RateMetricName when set), and
     * handed out by getCwMetricsOutput without a copy.
     */
    private final Map<String, String> cwMetricsOutput = new HashMap<>();
    private final Properties monitorProps;
    private final long resourceID;
    private final ErrorBuilder errorBuilder;
    private final long pollInterval;
    /**
     * Stays null until setRegion is called, and is passed to AWSUtil.getResponseForAPI unchanged.
     */
    private String region = null;

    /**
     * Constructor for LightsailAPIRequests.
     *
     * @param configMetrics the configuration metrics map
     * @param monitorProps  the monitor properties
     * @param resourceID    the resource ID
     * @param errorBuilder  the error builder for collecting API errors
     */
    public LightsailAPIRequests(Map<String, String> configMetrics, Properties monitorProps, long resourceID, ErrorBuilder errorBuilder) {
        this.configMetrics = configMetrics;
        this.monitorProps = monitorProps;
        this.resourceID = resourceID;
        this.errorBuilder = errorBuilder;
        // Throws if "pollintervalinmin" is absent or not a number. Every later time window and
        // rate divisor comes from this value, in minutes.
        pollInterval = Long.parseLong(monitorProps.getProperty("pollintervalinmin"));
    }

    /**
     * Main entry point - loads config and fetches metric data for a given monitor.
     *
     * @param monitorType the monitor type (e.g., LightsailInstance)
     */
    public void getMetricData(String monitorType) {
        // Nothing is thrown to the caller. Failures are only logged, and metrics not reached keep
        // no entry in cwMetricsOutput.
        try {
            // Step 1: Load config from cache or parse from XML
            if (!LIGHTSAIL_METRICS_CACHE.containsKey(monitorType)) {
                String configFile = monitorType + "Framework.xml";
                parseLightsailFrameworkXML(monitorType, configFile);
            }

            // This stays null when the framework XML is missing or fails to parse, because
            // parseLightsailFrameworkXML caches nothing in that case.
            Map<String, Object> cacheEntry = (Map<String, Object>) LIGHTSAIL_METRICS_CACHE.get(monitorType);
            if (cacheEntry == null) {
                AMLog.logCloudMonitorDebug("LightsailAPIRequests::" + resourceID + "::" + monitorType + "::getMetricData()::No cached config found for monitor type.");
                return;
            }

            String apiOperation = (String) cacheEntry.get("APIOperation");
            String resourceIdKey = (String) cacheEntry.get("ResourceIdentifierKey");
            String resourceIdValue = (String) cacheEntry.get("ResourceIdentifierValue");
            // The array path is read but never used by the parser. parseMetricDataFromResponse
            // always reads the "metricData" key.
            String metricDataArrayPath = (String) cacheEntry.getOrDefault("MetricDataArrayPath", "$.metricData[*]");
            String timestampKey = (String) cacheEntry.getOrDefault("TimestampKey", "timestamp");
            List<Map<String, String>> metricList = (List<Map<String, String>>) cacheEntry.get("Metrics");

            if (metricList == null || metricList.isEmpty()) {
                return;
            }

            // Resolve resource identifier
            String resourceName = resourceIdValue;
            // "#name" reads monitorProps, "{name}" reads configMetrics, and any other value is
            // sent as a literal. A missing key leaves resourceName null.
            if (resourceIdValue != null) {
                if (resourceIdValue.startsWith("#")) {
                    // If starts with #, load from monitor properties
                    resourceName = monitorProps.getProperty(resourceIdValue.substring(1));
                } else if (resourceIdValue.startsWith("{") && resourceIdValue.endsWith("}")) {
                    // If starts with { and ends with }, load from config metrics
                    resourceName = configMetrics.get(resourceIdValue.substring(1, resourceIdValue.length() - 1));
                }
            }

            // Calculate time range
            long currentMillis = Long.parseLong(monitorProps.getProperty("DCStartTime"));
            // The window covers one poll interval ending at DCStartTime. With 5 minutes and
            // DCStartTime 1700000300000 ms, the request asks for startTime 1700000000 to endTime
            // 1700000300, in epoch seconds.
            long startMillis = currentMillis - pollInterval * 60 * 1000L;
            long startTime = startMillis / 1000L;
            long endTime = currentMillis / 1000L;
            // The period follows the poll interval rather than the window length, so one window
            // can hold several data points. For example, 30 minutes gives a 60 s period and up to
            // 30 points.
            int periodInSeconds = getPeriod(pollInterval);

            // Step 2: Build and execute API request for each metric
            for (Map<String, String> metric : metricList) {
                // Each metric is caught on its own, so one failure does not stop the rest. A
                // failed metric gets no output entry at all, not even "N.D".
                try {
                    String metricName = metric.get("Name");
                    String mappingName = metric.get("MappingName");
                    String statistic = metric.get("Statistic");
                    String unit = metric.get("Unit");
                    String rdp = metric.get("RDP");
                    String decimal = metric.get("Decimal");
                    String rate = metric.get("Rate");
                    String replaceValues = metric.get("ReplaceValues");

                    // Build request payload
                    JSONObject payload = new JSONObject();
                    // Putting a null value into a JSONObject removes the key. An unresolved
                    // resource name or a missing Unit is therefore left out of the payload rather
                    // than sent as null.
                    payload.put(resourceIdKey, resourceName);
                    payload.put("metricName", metricName);
                    payload.put("period", periodInSeconds);
                    payload.put("startTime", startTime);
                    payload.put("endTime", endTime);
                    payload.put("unit", unit);
                    JSONArray statistics = new JSONArray();
                    statistics.put(statistic);
                    payload.put("statistics", statistics);

                    // Build headers
                    SortedMap<String, String> headers = new TreeMap<>();
                    headers.put("Content-Type", "application/x-amz-json-1.1");
                    // The target prefix must match the Lightsail JSON API version name. It is
                    // combined with APIOperation from the XML.
                    headers.put("x-amz-target", "Lightsail_20161128." + apiOperation);

                    // Make API request
                    APIRequests apiRequests = new APIRequests("lightsail", "POST", "/", headers, new TreeMap<>(), "/");
                    apiRequests.setResponseType("application/x-amz-json-1.1");
                    apiRequests.setPayload(payload);

                    AMLog.logCloudMonitorDebug("LightsailAPIRequests::" + resourceID + "::" + monitorType + "::getMetricData()::API Request payload for metric " + metricName + "::" + payload.toString());

                    Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, monitorProps);

                    AMLog.logCloudMonitorDebug("LightsailAPIRequests::" + resourceID + "::" + monitorType + "::getMetricData()::API Response for metric " + metricName + "::" + apiResponse);

                    // Parse response using configured timestamp key
                    if (apiResponse.containsKey("response")) {
                        String response = apiResponse.getProperty("response");
                        Double value = parseMetricDataFromResponse(response, statistic, timestampKey, rdp, pollInterval);

                        // Apply rate calculation if required
                        Double rateValue = null;
                        // Only "Min" or "Sec" (in any case) produces a rate. Any other Rate value
                        // leaves rateValue null.
                        if (rate != null && value != null) {
                            // equalsIgnoreCase already covers "min", so the second test never
                            // changes the result.
                            if ("Min".equalsIgnoreCase(rate) || "min".equalsIgnoreCase(rate)) {
                                // For example, a Sum of 600 over a 5-minute poll gives 120 per
                                // minute, and 600 / (5*60) gives 2 per second.
                                rateValue = value / pollInterval;
                            } else if ("Sec".equalsIgnoreCase(rate) || "sec".equalsIgnoreCase(rate)) {
                                rateValue = value / (pollInterval * 60);
                            }
                            // Without RateMetricName the rate replaces the raw value. If Rate is
                            // unrecognised, this sets value to null and the output becomes "N.D".
                            if (metric.get("RateMetricName") == null) {
                                value = rateValue;
                            }
                        }

                        boolean decimalNotRequired = "false".equalsIgnoreCase(decimal);
                        // Rounding happens before the ReplaceValues lookup, so a custom method
                        // receives the already rounded value.
                        value = roundValue(value, decimalNotRequired);
                        rateValue = roundValue(rateValue, decimalNotRequired);

                        // Apply custom value replacement if configured
                        String valueString;
                        if (StringUtils.isNotBlank(replaceValues)) {
                            // If replaceValues is specified, try to get custom value
                            Object result = getCustomValue(mappingName, null, value, replaceValues);
                            // getCustomValue returns its null "value" argument when reflection
                            // fails. That null becomes "N.D" below.
                            valueString = result != null ? String.valueOf(result) : null;
                        } else {
                            // Use original value
                            valueString = value != null ? String.valueOf(value) : null;
                        }

                        // "N.D" marks no data, and is also what RDSInstanceUtil checks for.
                        cwMetricsOutput.put(mappingName, valueString != null ? valueString : "N.D");
                        if (metric.get("RateMetricName") != null) {
                            cwMetricsOutput.put(metric.get("RateMetricName"), rateValue != null ? String.valueOf(rateValue) : "N.D");
                        }
                    } else {
                        cwMetricsOutput.put(mappingName, "N.D");
                    }

                } catch (Exception e) {
                    // If error occurs for a metric, log it and continue with other metrics
                    AMLog.logCloudMonitorDebug("LightsailAPIRequests::" + resourceID + "::" + monitorType + "::getMetricData()::Error fetching metric " + metric.get("Name") + "::Exception::" + e.getMessage());
                }
            }

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("LightsailAPIRequests::" + resourceID + "::" + monitorType + "::getMetricData()::Exception::" + e.getMessage());
        }
    }

    /**
     * Parse metric data from the "metricData" array of the JSON API response.
     *
     * <p>Expected JSON response structure:
     * <pre>{@code
     * {
     *   "metricData": [
     *     {"average": 3.45, "timestamp": 1700000000},
     *     ...
     *   ]
     * }
     * }</pre>
     *
     * @param response       the JSON response string from API
     * @param statistic      the statistic the API was called with (e.g., Average, Sum, Maximum)
     * @param timestampKey   the key in each data point to use for finding the latest one
     * @param rdp            whether to use the latest data point ("Yes" or "No")
     * @param pollInterval   the poll interval in minutes
     * @return the extracted metric value
     */
    private static Double parseMetricDataFromResponse(String response, String statistic, String timestampKey, String rdp, long pollInterval) {
        try {
            // Parse JSON response
            JSONObject jsonResponse = new JSONObject(response);
            // A response without "metricData", or with an empty array, yields null, which is
            // stored as "N.D".
            JSONArray metricData = jsonResponse.optJSONArray("metricData");

            if (metricData == null || metricData.isEmpty()) {
                return null;
            }

            // Convert API statistic name to JSON key (e.g., "Average" -> "average")
            String statisticKey = statistic.substring(0, 1).toLowerCase() + statistic.substring(1);
            List<Double> values = new ArrayList<>();
            List<Long> timestamps = new ArrayList<>();

            for (int i = 0; i < metricData.length(); i++) {
                JSONObject dataPoint = metricData.getJSONObject(i);
                // Points missing the statistic key are skipped. Points missing the timestamp add a
                // value but no timestamp, so the two lists can fall out of step and latestIdx may
                // then select the wrong value.
                if (dataPoint.has(statisticKey)) {
                    double val = dataPoint.getDouble(statisticKey);
                    values.add(val);
                    // Extract timestamp from the configured key
                    if (dataPoint.has(timestampKey)) {
                        // Lightsail returns timestamps in epoch seconds, which may be fractional.
                        // They are scaled to milliseconds before the cast so sub-second order is
                        // kept.
                        timestamps.add((long) (dataPoint.getDouble(timestampKey) * 1000L)); // Convert seconds to milliseconds
                    }
                }
            }

            if (values.isEmpty()) {
                return null;
            }

            // If RDP is Yes, return the value with the latest timestamp
            if (StringUtils.isNotBlank(rdp) && "Yes".equalsIgnoreCase(rdp)) {
                if (!timestamps.isEmpty()) {
                    int latestIdx = 0;
                    for (int i = 1; i < timestamps.size(); i++) {
                        if (timestamps.get(i) > timestamps.get(latestIdx)) {
                            latestIdx = i;
                        }
                    }
                    return values.get(latestIdx);
                }
                // Fallback to last value if no timestamps found
                return values.get(values.size() - 1);
            }

            // Otherwise, calculate based on statistic
            return getValueFromDataPoints(values, statistic);

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("LightsailAPIRequests::parseMetricDataFromResponse()::Exception::" + e.getMessage());
            return null;
        }
    }

    /**
     * Calculate the final metric value from the list of values based on statistic type.
     *
     * @param values    the list of data point values to aggregate
     * @param statistic the statistic to apply (Average, Sum, Maximum, Minimum, SampleCount)
     * @return the calculated metric value
     */
    private static Double getValueFromDataPoints(List<Double> values, String statistic) {
        if ("Average".equalsIgnoreCase(statistic)) {
            return values.stream().mapToDouble(Double::doubleValue).average().orElse(0d);
        } else if ("Sum".equalsIgnoreCase(statistic) || "SampleCount".equalsIgnoreCase(statistic)) {
            return values.stream().mapToDouble(Double::doubleValue).sum();
        } else if ("Maximum".equalsIgnoreCase(statistic)) {
            return Collections.max(values);
        } else if ("Minimum".equalsIgnoreCase(statistic)) {
            return Collections.min(values);
        }
        // Default: return the last value
        return values.get(values.size() - 1);
    }

    /**
     * Parse the Lightsail framework XML file and cache configuration.
     *
     * <p>Reads the root element attributes for the API operation,
     * resource identifier configuration, metric data array path, and timestamp key.
     * Also reads all {@code <Metric .../>} elements from {@code <SCALAR>/<MetricDataQueries>}.
     *
     * @param monitorType the monitor type key used for caching (e.g., LightsailInstance)
     * @param configFile  the framework XML filename (e.g., LightsailInstanceFramework.xml)
     */
    private void parseLightsailFrameworkXML(String monitorType, String configFile) {
        try {
            // These flags are passed straight to AMSecurityUtil.getDocumentBuilder.
            DocumentBuilder documentBuilder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.AMAZON_CONFIGURATIONS, configFile);

            if (file.exists()) {
                Document document = documentBuilder.parse(file);
                Element root = document.getDocumentElement();

                Map<String, Object> cacheEntry = new HashMap<>();
                // getAttribute returns an empty string for a missing attribute, so these two keys
                // are always present but may be empty.
                cacheEntry.put("APIOperation", root.getAttribute("APIOperation"));
                cacheEntry.put("ResourceIdentifierKey", root.getAttribute("ResourceIdentifierKey"));
                String resourceIdentifierValue = root.getAttribute("ResourceIdentifierValue");
                // A blank optional attribute is left out, so getOrDefault in getMetricData
                // supplies the default.
                if (StringUtils.isNotBlank(resourceIdentifierValue)) {
                    cacheEntry.put("ResourceIdentifierValue", resourceIdentifierValue);
                }
                // JSON-path to the data point array in the API response (MetricDataArrayPath)
                String metricDataArrayPath = root.getAttribute("MetricDataArrayPath");
                if (StringUtils.isNotBlank(metricDataArrayPath)) {
                    cacheEntry.put("MetricDataArrayPath", metricDataArrayPath);
                }
                // Relative JSON key within each data point that holds the timestamp (TimestampKey)
                String timestampKey = root.getAttribute("TimestampKey");
                if (StringUtils.isNotBlank(timestampKey)) {
                    cacheEntry.put("TimestampKey", timestampKey);
                }

                // Parse metric list
                List<Map<String, String>> metricList = new ArrayList<>();
                NodeList scalarList = document.getElementsByTagName("SCALAR");
                // Only the first SCALAR element is read. getElementsByTagName searches all
                // descendants, so Metric elements nested deeper are also collected.
                if (scalarList.getLength() > 0) {
                    Element scalarElement = (Element) scalarList.item(0);
                    NodeList metricDataQueries = scalarElement.getElementsByTagName("MetricDataQueries");
                    for (int i = 0; i < metricDataQueries.getLength(); i++) {
                        Element mdqElement = (Element) metricDataQueries.item(i);
                        NodeList metricNodes = mdqElement.getElementsByTagName("Metric");
                        for (int j = 0; j < metricNodes.getLength(); j++) {
                            Element metricElement = (Element) metricNodes.item(j);
                            Map<String, String> metricAttributes = new HashMap<>();
                            NamedNodeMap attrs = metricElement.getAttributes();
                            for (int k = 0; k < attrs.getLength(); k++) {
                                // Every attribute is copied as it stands. Names such as Name,
                                // Statistic, Rate or ReplaceValues are matched case-sensitively
                                // later.
                                metricAttributes.put(attrs.item(k).getNodeName(), attrs.item(k).getNodeValue());
                            }
                            metricList.add(metricAttributes);
                        }
                    }
                }
                cacheEntry.put("Metrics", metricList);

                // The entry is cached even with an empty metric list. getMetricData then returns
                // early until clearCache is called.
                LIGHTSAIL_METRICS_CACHE.put(monitorType, cacheEntry);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("LightsailAPIRequests::" + resourceID + "::" + monitorType + "::parseLightsailFrameworkXML()::Exception::" + e.getMessage());
        }
    }

    /**
     * Round the metric value based on whether decimal values are required.
     *
     * @param value           the value to round
     * @param decimalNotRequired if true, round to integer; if false, keep 2 decimal places
     * @return the rounded value
     */
    private static Double roundValue(Double value, boolean decimalNotRequired) {
        if (value == null) return null;
        // Negative values are clamped to 0 before rounding.
        if (value < 0) return 0d;
        if (decimalNotRequired) {
            return (double) Math.round(value);
        } else {
            // This keeps two decimals, e.g. 3.456 becomes 3.46 and 3.454 becomes 3.45.
            return (double) Math.round(value * 100) / 100;
        }
    }

    /**
     * customMethod names a public no-argument method on CustomValueCalculator, called through
     * reflection. The "value" argument is what gets returned when the call fails.
     */
    private Object getCustomValue(String key, String value, Object valueObject, String customMethod) {
        if (StringUtils.isNotBlank(customMethod)) {
            try {
                Class<?> customClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");
                Constructor<?> constructorFormat = customClass.getConstructor(String.class, String.class, Object.class, Document.class, Properties.class, Properties.class, Map.class);
                CustomValueCalculator customValueCalculator = (CustomValueCalculator) constructorFormat.newInstance(key, value, valueObject, null, monitorProps, null, configMetrics);
                Method method = customClass.getMethod(customMethod);
                return method.invoke(customValueCalculator);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("LightsailAPIRequests::" + resourceID + "::getCustomValue()::Error::" + e.getMessage());
            }
        }
        return value;
    }

    /**
     * Gets the metric output map containing metric names and their values.
     *
     * @return a map of metric mapping names to their values
     */
    public Map<String, String> getCwMetricsOutput() {
        return cwMetricsOutput;
    }

    /**
     * Sets the AWS region for API calls.
     *
     * @param region the AWS region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Checks if the given monitor type is a Lightsail metric source.
     *
     * @param monitorType the monitor type to check
     * @return true if the monitor type is in the Lightsail monitors list, false otherwise
     */
    public static boolean isLightsailMetricSource(String monitorType) {
        return AmazonResourcesConstants.LIGHTSAIL_MONITORS.contains(monitorType);
    }

    /**
     * Clears the cached metric configuration for the specified monitor type.
     *
     * @param monitorType the monitor type key used for caching (e.g., LightsailInstance)
     */
    public static void clearCache (String monitorType) {
        LIGHTSAIL_METRICS_CACHE.remove(monitorType);
    }


    /**
     * Determines CloudWatch-style period based on poll interval.
     *
     * @param interval the poll interval in minutes
     * @return 60 for poll interval <= 30
     *         300 for poll interval 31-60
     *         600 for poll interval 61-120
     *         3600 for poll interval > 120
     */
    public static int getPeriod(long interval) {
        // The boundaries are inclusive: 30 gives 60, 31 gives 300, 120 gives 600, and 121 gives
        // 3600.
        if (interval <= 30) return 60;
        if (interval <= 60) return 300;
        if (interval <= 120) return 600;
        return 3600;
    }
}
