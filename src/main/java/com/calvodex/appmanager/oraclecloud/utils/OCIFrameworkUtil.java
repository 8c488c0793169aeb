/*
 * Collects configuration values and performance metrics for one Oracle Cloud Infrastructure
 * resource over signed HTTPS calls and turns them into text through CloudUtility.outputParser.
 * getData loads the monitor type's structures from XML when needed, sets the query time window,
 * telemetry host, signer and proxy settings on this instance, and then fills one shared map under
 * the keys SCALAR, configurationTabularData and performanceMetricsData. getFromOracleCloudAPIs
 * fills that map with GET requests for configuration groups. getFromOracleCloudMetricAPIs posts
 * metric queries through fetchMetricValue, either one after another or as Callables on a fixed
 * thread pool whose Futures are read in task order. Failed requests add messages to an instance
 * set, which getData copies into the resource's "error" property; fetchMetricValue and getCallable
 * rely on fields that only getData sets, so getData must run first on the same instance.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.DataPoint;
import com.calvodex.appmanager.oraclecloud.beans.MetricData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OCIFrameworkUtil {

    /**
     * Start and end of the metric query window, formatted with
     * OracleCloudConstants.SIMPLEDATEFORMAT, set by each getData call and sent with every metric
     * query this instance makes afterwards.
     */
    private String start = null;
    private String until = null;
    /**
     * Host, signer and proxy settings are replaced by getData on every call and read by
     * fetchMetricValue, including from pool threads.
     */
    private String telemetryHost = null;
    private RequestSigner metricSigner = null;
    private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
    /**
     * Error texts gathered from failed requests across all groups; being a set, the same text from
     * several requests is kept once, and nothing in this class removes entries.
     */
    private Set<String> performanceMetricErrorMessages = new HashSet<String>();

    /**
     * Returns a fresh instance on each call, so the time window, settings and error set are never
     * shared between two callers that each use getInstance.
     */
    public static OCIFrameworkUtil getInstance() {
        return new OCIFrameworkUtil();
    }

    /**
     * Passes a new empty map, so each call starts with an empty SCALAR list and empty tabular
     * maps.
     */
    public String getData(Properties cloudResProps, HashMap<String, String> replaceTagValues, String configurationAPIHostName, HashMap<String, Properties> proxyChecks, RequestSigner metricSigner, String telemetryHostName, HashMap<String, String> serviceSpecificDetails) {
        return getData(cloudResProps, replaceTagValues, configurationAPIHostName, proxyChecks, metricSigner, telemetryHostName, serviceSpecificDetails, new HashMap<>());
    }

    /**
     * Passes an empty set, so no metric group is skipped.
     */
    public String getData(Properties cloudResProps, HashMap<String, String> replaceTagValues, String configurationAPIHostName, HashMap<String, Properties> proxyChecks, RequestSigner metricSigner, String telemetryHostName, HashMap<String, String> serviceSpecificDetails, HashMap<String, Object> mapWithValues) {
        return getData(cloudResProps, replaceTagValues, configurationAPIHostName, proxyChecks, metricSigner, telemetryHostName, serviceSpecificDetails, mapWithValues, Collections.emptySet());
    }

    public String getData(Properties cloudResProps, HashMap<String, String> replaceTagValues, String configurationAPIHostName, HashMap<String, Properties> proxyChecks, RequestSigner metricSigner, String telemetryHostName, HashMap<String, String> serviceSpecificDetails, HashMap<String, Object> mapWithValues, Set<String> skipMetricGroups) {
        StringBuffer toReturn = new StringBuffer();
        String resourceId = cloudResProps.getProperty("resourceid");
        String monitorType = serviceSpecificDetails.get("MonitorType");
        // Path is relative to the working directory, e.g. FILENAME "compute.xml" gives
        // ./conf/OracleCloudConfigurations/compute.xml with the platform separator.
        String fileName = "." + File.separator + "conf" + File.separator + "OracleCloudConfigurations" + File.separator + serviceSpecificDetails.get("FILENAME");
        try {
            // Loads from XML only when both the configuration key and the metric key are absent,
            // so a monitor type with either structure already cached is not read again.
            if (CloudUtility.configurationDataStructureMap.get(monitorType + "configKey") == null && CloudUtility.performanceMetricsStructureMap.get(monitorType + "metricKey") == null) {
                CloudUtility.getFromXML(monitorType, fileName);
            }
            Date now = new Date();
            // A missing or non-numeric pollinterval throws here and ends up in the outer catch, so
            // the call returns an empty string.
            int pollInterval = Integer.parseInt(serviceSpecificDetails.get("pollinterval"));
            // The window spans at least 30 minutes: pollInterval 5 gives start = now minus 30
            // minutes, while 60 gives now minus 60 minutes; the query resolution still uses the
            // raw pollInterval.
            this.start = OracleCloudConstants.SIMPLEDATEFORMAT.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval < 30 ? 30L : pollInterval)));
            this.until = OracleCloudConstants.SIMPLEDATEFORMAT.format(now);
            this.telemetryHost = telemetryHostName;
            this.metricSigner = metricSigner;
            this.proxyChecks = proxyChecks;
            // Only absent keys are created, so lists and maps supplied by the caller are added to
            // rather than replaced; both collectors later cast these entries to ArrayList and
            // HashMap.
            if (!mapWithValues.containsKey("SCALAR")) {
                mapWithValues.put("SCALAR", new ArrayList<String>());
            }
            if (!mapWithValues.containsKey("configurationTabularData")) {
                mapWithValues.put("configurationTabularData", new HashMap<String, Object>());
            }
            if (!mapWithValues.containsKey("performanceMetricsData")) {
                mapWithValues.put("performanceMetricsData", new HashMap<String, Object>());
            }
            // Configuration runs before metrics, and both append to the same SCALAR list, so
            // configuration lines precede metric lines in it.
            getFromOracleCloudAPIs(resourceId, replaceTagValues, configurationAPIHostName, mapWithValues, monitorType + "configKey");
            getFromOracleCloudMetricAPIs(resourceId, replaceTagValues, mapWithValues, monitorType + "metricKey", pollInterval, cloudResProps.getProperty("status"), skipMetricGroups);
            // Each stored message starts with "<br>", so joining with an empty separator yields
            // one line break per distinct error.
            if (!performanceMetricErrorMessages.isEmpty()) {
                cloudResProps.setProperty("error", String.join("", performanceMetricErrorMessages));
            }
            AMLog.logCloudMonitorInfo("OracleCloudUtil::OCI::getData()::Framed Structure::" + mapWithValues);
            // Appended only when no earlier step threw, which is why an exception leaves the
            // return value empty.
            toReturn.append(CloudUtility.getInstance().outputParser(mapWithValues, resourceId, monitorType));
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getData()::Error executing getData()::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    /**
     * Issues one GET per configuration group of the structure under configKey and writes results
     * into confMap: SCALAR groups add "name=value\n" lines to the SCALAR list, and TABULAR groups
     * add header, concat and record data under their group ID in configurationTabularData. A group
     * whose URL tags can't all be replaced is skipped without any line or error message. Each
     * group has its own try, so a failure in one group does not stop the rest.
     */
    @SuppressWarnings("unchecked")
    private void getFromOracleCloudAPIs(String resourceId, HashMap<String, String> replaceTagValues, String hostname, HashMap<String, Object> confMap, String configKey) {
        try {
            // With no structure for this key, nothing is added and the method returns quietly.
            if (CloudUtility.configurationDataStructureMap.get(configKey) != null) {
                HashMap<String, Object> oracleCloudServive = (HashMap<String, Object>) CloudUtility.configurationDataStructureMap.get(configKey);
                Iterator<Map.Entry<String, Object>> configGroupIterator = oracleCloudServive.entrySet().iterator();
                // Works on the list created by getData, so lines are added in place and the put at
                // the end re-stores the same object.
                ArrayList<String> scalarMetrics = (ArrayList<String>) confMap.get("SCALAR");
                while (configGroupIterator.hasNext()) {
                    try {
                        HashMap.Entry<String, Object> pairs = configGroupIterator.next();
                        HashMap<String, Object> urlDetails = (HashMap<String, Object>) pairs.getValue();
                        String method = (String) urlDetails.get("MethodType");
                        String path = (String) urlDetails.get("URLPATH");
                        String groupID = (String) urlDetails.get("ID");
                        String group = (String) urlDetails.get("GROUP");
                        String replacetags = (String) urlDetails.get("REPLACETAGS");
                        // PROPERTY maps each JSON field name in the response to the name written
                        // in the output.
                        HashMap<String, String> attrProps = (HashMap<String, String>) urlDetails.get("PROPERTY");
                        // URLReplacer's result supplies the substituted path under "urlpath" and a
                        // flag "allReplaced" telling whether every listed tag had a value.
                        HashMap<String, Object> urlMap = CloudUtility.URLReplacer(replacetags, replaceTagValues, path);
                        boolean allReplaced = (boolean) urlMap.get("allReplaced");
                        String urlPath = (String) urlMap.get("urlpath");
                        if (allReplaced) {
                            if ("SCALAR".equalsIgnoreCase(group)) {
                                String url = "https://" + hostname + urlPath;
                                HttpRequestBase request = new HttpGet(url);
                                String response = null;
                                // Passed to getResponse so its "error" property can be read when
                                // no usable response comes back.
                                Properties props = new Properties();
                                response = OracleCloudUtil.getInstance().getResponse(request, props, proxyChecks, hostname, method, urlPath, null, metricSigner, false);
                                if (response != null && !response.trim().isEmpty()) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        // Each mapped field becomes one line; for example,
                                        // PROPERTY {displayName=Name} and response
                                        // {"displayName":"web1"} add "Name=web1\n".
                                        for (Map.Entry<String, String> stringStringEntry : attrProps.entrySet()) {
                                            StringBuilder scalarKeyValueInCONF = new StringBuilder();
                                            String name = stringStringEntry.getKey();
                                            String mappingName = stringStringEntry.getValue();
                                            scalarKeyValueInCONF.append(mappingName).append("=");
                                            try {
                                                // A field missing from the response goes to the
                                                // catch below and is written as "-".
                                                String result = jsonObject.getString(name);
                                                // The literal text "null" is shown as "-" like any
                                                // other absent value.
                                                scalarKeyValueInCONF.append("null".equals(result) ? "-" : result);
                                            } catch (Exception e) {
                                                AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::SCALAR::Error retrieving property from response::Error - " + e.getMessage());
                                                e.printStackTrace();
                                                scalarKeyValueInCONF.append("-");
                                            }
                                            scalarKeyValueInCONF.append("\n");
                                            scalarMetrics.add(scalarKeyValueInCONF.toString());
                                        }
                                    } catch (Exception e) {
                                        // Reached when the body is not a JSON object; then no line
                                        // is written for any of this group's properties, unlike
                                        // the empty-response branch, which writes "-" for each.
                                        AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::SCALAR::Exception framing CONF data::Response::" + response + "::Error - " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null or blank response records the error text with the
                                    // request path, and every mapped property is written with "-".
                                    performanceMetricErrorMessages.add("<br>" + props.getProperty("error") + " :: " + urlPath);
                                    for (Map.Entry<String, String> attrPairs : attrProps.entrySet()) {
                                        scalarMetrics.add(attrPairs.getValue() + "=-\n");
                                    }
                                }
                            } else if ("TABULAR".equalsIgnoreCase(group)) {
                                // TOCONCAT and PRIMARYKEY are stored or used as given; PRIMARYKEY
                                // is matched against output names, not JSON field names.
                                String tableType = (String) urlDetails.get("TABLETYPE");
                                String toConcat = (String) urlDetails.get("TOCONCAT");
                                String primaryKey = (String) urlDetails.get("PRIMARYKEY");
                                ArrayList<String> tableHeaders = new ArrayList<String>();
                                ArrayList<String> mappingHeaders = new ArrayList<String>();
                                HashMap<String, Object> tabularMetrics = (HashMap<String, Object>) confMap.get("configurationTabularData");
                                HashMap<String, Object> tabularMetricsValues = new HashMap<String, Object>();
                                // Both lists come from the same map, so index i of tableHeaders
                                // (JSON field) and mappingHeaders (output name) refer to the same
                                // column.
                                tableHeaders.addAll(attrProps.keySet());
                                mappingHeaders.addAll(attrProps.values());
                                if ("1".equalsIgnoreCase(tableType)) {
                                    String tableTag = (String) urlDetails.get("TABULARREPLACETAGS");
                                    String checkProperty = (String) urlDetails.get("checkProperty");
                                    String scalarProps = (String) urlDetails.get("scalarProps");
                                    // The tag's value is a comma-separated list of row
                                    // identifiers; for example, tag "$VNIC" with value "a,b" makes
                                    // two requests with "$VNIC" replaced by "a" and then by "b".
                                    String tableTagValues = replaceTagValues.get(tableTag);
                                    HashMap<String, HashMap<String, String>> recordsList = new HashMap<String, HashMap<String, String>>();
                                    tabularMetricsValues.put("headers", mappingHeaders);
                                    tabularMetricsValues.put("TOCONCAT", toConcat);
                                    // With no identifiers, headers and TOCONCAT are still stored
                                    // and records is an empty map.
                                    if (tableTagValues != null && !tableTagValues.trim().isEmpty()) {
                                        String[] tableReplaceTagList = tableTagValues.split(",");
                                        for (String toReplace : tableReplaceTagList) {
                                            try {
                                                // Blank items, such as those from "a,,b", are
                                                // skipped without a request or row.
                                                if (toReplace != null && !toReplace.trim().isEmpty()) {
                                                    // String.replace substitutes every occurrence of the
                                                    // tag in the path, not just the first.
                                                    String finalUrlPath = urlPath.replace(tableTag, toReplace);
                                                    String url = "https://" + hostname + finalUrlPath;
                                                    HttpRequestBase request = new HttpGet(url);
                                                    String response = null;
                                                    Properties props = new Properties();
                                                    response = OracleCloudUtil.getInstance().getResponse(request, props, proxyChecks, hostname, method, finalUrlPath, null, metricSigner, false);
                                                    HashMap<String, String> headersAndValues = new HashMap<String, String>();
                                                    if (response != null && !response.trim().isEmpty()) {
                                                        JSONObject jsonObject;
                                                        try {
                                                            jsonObject = new JSONObject(response);
                                                            // When both checkProperty and scalarProps are set
                                                            // and the response's checkProperty field reads as
                                                            // true, the listed fields are also written to the
                                                            // SCALAR list, named through the same PROPERTY map
                                                            // as the columns.
                                                            if (checkProperty != null && !checkProperty.isEmpty() && scalarProps != null && !scalarProps.isEmpty()) {
                                                                try {
                                                                    // Boolean.parseBoolean is true only for "true" in
                                                                    // any letter case; any other text, or a missing
                                                                    // field that throws, adds no scalar lines.
                                                                    boolean toCheck = Boolean.parseBoolean(jsonObject.getString(checkProperty));
                                                                    if (toCheck) {
                                                                        String[] sp = scalarProps.split(",");
                                                                        for (String scalarProperty : sp) {
                                                                            StringBuilder scalarValues = new StringBuilder();
                                                                            scalarValues.append(attrProps.get(scalarProperty)).append("=");
                                                                            try {
                                                                                scalarValues.append(jsonObject.getString(scalarProperty));
                                                                            } catch (Exception e) {
                                                                                AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::TABULAR::Error retrieving scalar properties from record::Response::" + response + "::Error - " + e.getMessage());
                                                                                e.printStackTrace();
                                                                                scalarValues.append("-");
                                                                            }
                                                                            scalarValues.append("\n");
                                                                            scalarMetrics.add(scalarValues.toString());
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::TABULAR::Error retrieving tabular scalar properties from response::Response::" + response + "::Error - " + e.getMessage());
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            // Every column is filled for the row; a field
                                                            // missing from the response gets "-" so the row
                                                            // keeps all headers.
                                                            for (String attribute : tableHeaders) {
                                                                try {
                                                                    headersAndValues.put(attrProps.get(attribute), jsonObject.getString(attribute));
                                                                } catch (Exception e) {
                                                                    AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::TABULAR::Error retrieving property::Attribute=[" + attribute + "]::Response::" + response + "::Error - " + e.getMessage());
                                                                    headersAndValues.put(attrProps.get(attribute), "-");
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::TABULAR::Error framing CONF data::Response::" + response + "::Error - " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        // A failed request still produces a full row of "-"
                                                        // values, recorded under the path actually
                                                        // requested.
                                                        performanceMetricErrorMessages.add("<br>" + props.getProperty("error") + " :: " + finalUrlPath);
                                                        for (String header : tableHeaders) {
                                                            headersAndValues.put(attrProps.get(header), "-");
                                                        }
                                                    }
                                                    // A row is kept only when it holds the primary-key
                                                    // column; if the JSON parse above failed, the row is
                                                    // empty and dropped. Rows with equal key values
                                                    // overwrite one another, and the last request wins.
                                                    if (headersAndValues.containsKey(primaryKey)) {
                                                        recordsList.put(headersAndValues.get(primaryKey), headersAndValues);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::TABULAR::Error framing CONF data::Error - " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    tabularMetricsValues.put("records", recordsList);
                                }
                                // tabularMetrics is the map held in confMap, so the following put
                                // stores the same reference again.
                                tabularMetrics.put(groupID, tabularMetricsValues);
                                confMap.put("configurationTabularData", tabularMetrics);
                            }
                        }
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::Error iterating over structure::Error - " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Re-stores the same list that lines were added to in place.
                confMap.put("SCALAR", scalarMetrics);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudAPIs()::Error getting data from OCI API::Error - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Queries the telemetry endpoint for each metric group under metricKey and writes into
     * confMap: SCALAR groups add one combined string of "name=value\n" lines to the SCALAR list,
     * and TABULAR groups build one row per primary-key value under their group ID in
     * performanceMetricsData. Values are fetched only when status is "RUNNING"; otherwise each
     * metric is written as "-". When the faster-collection setting is true, queries run as
     * Callables on a fixed pool of COUNT threads per group or row; otherwise they run one at a
     * time on the calling thread.
     */
    @SuppressWarnings("unchecked")
    private void getFromOracleCloudMetricAPIs(String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, Object> confMap, String metricKey, int pollInterval, String status, Set<String> skipMetricGroups) {

        try {
            // Stays false when the server setting can't be read, and becomes true only if its text
            // parses as "true".
            boolean isFasterDataCollectionEnabled = false;
            try {
                isFasterDataCollectionEnabled = Boolean.parseBoolean(DBUtil.getServerConfigValue("am.oraclecloud.enable.faster.datacollection"));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::Compute[" + resourceId + "]::getFromOracleCloudMetricAPIs()::Error reading DC settings::Error - " + e.getMessage());
                e.printStackTrace();
            }
            // If this key has no structure, the loop below throws, the outer catch logs it, and no
            // metric entries are added.
            HashMap<String, Object> oracleCloudMetricServive = (HashMap<String, Object>) CloudUtility.performanceMetricsStructureMap.get(metricKey);
            for (Map.Entry<String, Object> entrySet : oracleCloudMetricServive.entrySet()) {
                // Within a group, the entry keyed by the group's own name holds the URL and query
                // settings; every other entry is one metric's details.
                HashMap<String, HashMap<String, String>> groupData = (HashMap<String, HashMap<String, String>>) entrySet.getValue();
                String groupName = entrySet.getKey();
                // Groups named in skipMetricGroups are left out entirely, with no "-"
                // placeholders.
                if(skipMetricGroups != null && skipMetricGroups.contains(groupName)) {
                    AMLog.logCloudMonitorInfo("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()::Skipping metric group["+groupName+"]::Data collection is disabled for the mapped DC component");
                    continue;
                }
                HashMap<String, String> urlDetails = groupData.get(groupName);
                String path = urlDetails.get("URLPATH");
                String groupID = urlDetails.get("ID");
                String group = urlDetails.get("GROUP");
                String replacetags = urlDetails.get("REPLACETAGS");

                HashMap<String, Object> urlMap = CloudUtility.URLReplacer(replacetags, replaceTagValues, path);
                boolean allReplaced = (boolean) urlMap.get("allReplaced");
                String urlpath = (String) urlMap.get("urlpath");


                // A group whose URL tags can't all be replaced is skipped with no lines and no
                // error message.
                if (!allReplaced) {
                    continue;
                }

                if ("SCALAR".equalsIgnoreCase(group)) {
                    // The tag named here must map to a non-empty value in replaceTagValues, or the
                    // group writes no lines at all; the value itself is used only in log text.
                    String scalarReplaceTags = urlDetails.get("SCALARREPLACETAGS");
                    try {
                        // COUNT sets the pool size and must parse as an integer; a parse failure
                        // jumps to the catch for this group, and the pool is created only when
                        // tasks exist.
                        int count = Integer.parseInt(urlDetails.get("COUNT"));
                        if (replaceTagValues.containsKey(scalarReplaceTags)) {
                            String replacedValue = replaceTagValues.get(scalarReplaceTags);
                            if (replacedValue != null && !replacedValue.isEmpty()) {
                                List<Callable<Double>> taskList = new ArrayList<>();
                                List<String> metricOrder = new ArrayList<>();
                                ArrayList<String> scalarMetricsList = (ArrayList<String>) confMap.get("SCALAR");
                                StringBuilder scalarKeyValueInCONF = new StringBuilder();
                                StringJoiner queryValues = new StringJoiner(",");
                                // Names and values are split on commas and paired by index, so
                                // DimensionsValue needs at least as many items as DimensionsName;
                                // a value that is a key of replaceTagValues is substituted, and
                                // blank results are dropped.
                                if (urlDetails.get("DimensionsName") != null && !urlDetails.get("DimensionsName").isEmpty()
                                        && urlDetails.get("DimensionsValue") != null && !urlDetails.get("DimensionsValue").isEmpty()) {
                                    String[] dimensionsNames = urlDetails.get("DimensionsName").split(",");
                                    String[] dimensionsValues = urlDetails.get("DimensionsValue").split(",");
                                    for (int i = 0; i < dimensionsNames.length; i++) {
                                        String dimensionValue = dimensionsValues[i];
                                        if (replaceTagValues.containsKey(dimensionValue)) {
                                            dimensionValue = replaceTagValues.get(dimensionValue);
                                        }
                                        if (dimensionValue != null && !dimensionValue.trim().isEmpty()) {
                                            // For example, DimensionsName "resourceId,region" and
                                            // DimensionsValue "$ID,$R", with $ID mapped to "abc"
                                            // and $R to "", give the filter resourceId="abc"
                                            // alone.
                                            queryValues.add(dimensionsNames[i] + "=" + "\"" + dimensionValue + "\"");
                                        }
                                    }
                                }
                                // Any non-empty Grouping setting inserts "grouping()." before the
                                // statistic call in the query.
                                String grouping = urlDetails.get("Grouping");
                                if (grouping != null && !grouping.isEmpty()) {
                                    grouping = "grouping().";
                                } else {
                                    grouping = "";
                                }

                                for (HashMap.Entry<String, HashMap<String, String>> pairs : groupData.entrySet()) {
                                    String metricName = pairs.getKey();
                                    String metricMappingName = metricName;
                                    // Skips the group's own settings entry so only real metrics
                                    // are queried.
                                    if (!groupName.equalsIgnoreCase(metricName)) {
                                        try {
                                            HashMap<String, String> metricDetails = pairs.getValue();
                                            String statistic = metricDetails.get("STATISTIC");
                                            String namespace = metricDetails.get("NAMESPACE");
                                            String decimal = metricDetails.get("DECIMAL");
                                            if (metricDetails.get("MAPPINGNAME") != null && !metricDetails.get("MAPPINGNAME").isEmpty()) {
                                                metricMappingName = metricDetails.get("MAPPINGNAME");
                                            }
                                            // A null or other status writes "-" for every metric
                                            // without a request.
                                            if ("RUNNING".equals(status)) {
                                                // Records the mapped name in the same order as tasks
                                                // are added, so future i can be paired with name i
                                                // in frameMetricsInCONFFormat.
                                                metricOrder.add(metricMappingName);
                                                if (isFasterDataCollectionEnabled) {
                                                    taskList.add(getCallable(namespace, metricName, queryValues.toString(), grouping, statistic, urlpath, decimal, pollInterval));
                                                } else {
                                                    double value = fetchMetricValue(namespace, metricName, queryValues.toString(), grouping, statistic, urlpath, decimal, pollInterval);
                                                    // -1 is the no-value marker and becomes "-"; with
                                                    // DECIMAL "FALSE", Math.round yields a long, so 12.7
                                                    // is written as "13", not "13.0".
                                                    scalarKeyValueInCONF.append(metricMappingName).append("=").append(value == -1 ? "-" : "FALSE".equals(decimal) ? Math.round(value) : value).append("\n");
                                                }
                                            } else {
                                                scalarKeyValueInCONF.append(metricMappingName).append("=").append("-").append("\n");
                                            }
                                        } catch (Exception e) {
                                            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()::Metric[" + metricName + "]::Error framing scalar metrics in CONF Format::Error - " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (!taskList.isEmpty()) {
                                    // Each group gets its own pool, which is closed in the finally
                                    // block even when invokeAll fails.
                                    ExecutorService executorService = Executors.newFixedThreadPool(count);
                                    try {
                                        // invokeAll blocks until every task has finished and
                                        // returns futures in taskList order, which keeps
                                        // index-based pairing with metricOrder correct.
                                        List<Future<Double>> futures = executorService.invokeAll(taskList);
                                        scalarKeyValueInCONF.append(frameMetricsInCONFFormat(resourceId, futures, metricOrder));
                                    } catch (Exception e) {
                                        AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()[" + replacedValue + "]::Error invoking scalar metric callables::Error - " + e.getMessage());
                                        e.printStackTrace();
                                    } finally {
                                        OracleCloudUtil.getInstance().closeExecutorService(executorService);
                                    }
                                }
                                // All of the group's lines are added as one list element, which is
                                // an empty string when no metric produced a line.
                                scalarMetricsList.add(scalarKeyValueInCONF.toString());
                                confMap.put("SCALAR", scalarMetricsList);
                            }
                        }
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()::ResourceOCID=[" + scalarReplaceTags + "]::Error framing scalar metrics in CONF format::Error - " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if ("TABULAR".equalsIgnoreCase(group)) {
                    // TABULARREPLACETAGS names a comma-separated list of primary-key values, each
                    // of which becomes one row, and PrimaryDimension is the dimension name that
                    // filters each query to that row.
                    String tableTag = urlDetails.get("TABULARREPLACETAGS");
                    String primaryKey = urlDetails.get("PRIMARYKEY");
                    String toConcat = urlDetails.get("TOCONCAT");
                    String primaryDimension = urlDetails.get("PrimaryDimension");
                    HashMap<String, Object> tabularMetrics = (HashMap<String, Object>) confMap.get("performanceMetricsData");
                    HashMap<String, Object> tabularMetricsValues = new HashMap<String, Object>();
                    try {
                        int count = Integer.parseInt(urlDetails.get("COUNT"));
                        ArrayList<String> tableHeaders = new ArrayList<String>();
                        ArrayList<String> tableHeadersMapping = new ArrayList<String>();
                        // Headers are the group's metric names with the settings entry removed,
                        // kept in that iteration order for every row.
                        tableHeaders.addAll(groupData.keySet());
                        tableHeaders.remove(groupName);
                        try {
                            String tableTagValues = replaceTagValues.get(tableTag);
                            HashMap<String, HashMap<String, Object>> recordsList = new HashMap<String, HashMap<String, Object>>();
                            if (tableTagValues != null && !tableTagValues.trim().isEmpty()) {
                                String[] primaryKeyList = tableTagValues.split(",");
                                for (String primaryKeyValue : primaryKeyList) {
                                    List<Callable<Double>> taskList = new ArrayList<>();
                                    if (primaryKeyValue != null && !primaryKeyValue.trim().isEmpty()) {
                                        StringJoiner queryValues = new StringJoiner(",");
                                        // The row filter always comes first; for example,
                                        // PrimaryDimension "resourceId" and value "abc" start the
                                        // filter with resourceId="abc", followed by any extra
                                        // dimensions.
                                        queryValues.add(primaryDimension + "=" + "\"" + primaryKeyValue + "\"");
                                        if (urlDetails.get("DimensionsName") != null && !urlDetails.get("DimensionsName").isEmpty()
                                                && urlDetails.get("DimensionsValue") != null && !urlDetails.get("DimensionsValue").isEmpty()) {
                                            String[] dimensionsNames = urlDetails.get("DimensionsName").split(",");
                                            String[] dimensionsValues = urlDetails.get("DimensionsValue").split(",");
                                            for (int i = 0; i < dimensionsNames.length; i++) {
                                                String dimensionValue = dimensionsValues[i];
                                                if (replaceTagValues.containsKey(dimensionValue)) {
                                                    dimensionValue = replaceTagValues.get(dimensionValue);
                                                }
                                                if (dimensionValue != null && !dimensionValue.trim().isEmpty()) {
                                                    queryValues.add(dimensionsNames[i] + "=" + "\"" + dimensionValue + "\"");
                                                }
                                            }
                                        }
                                        String grouping = urlDetails.get("Grouping");
                                        if (grouping != null && !grouping.isEmpty()) {
                                            grouping = "grouping().";
                                        } else {
                                            grouping = "";
                                        }

                                        Iterator<String> headerIterator = tableHeaders.iterator();
                                        HashMap<String, Object> headersAndValues = new HashMap<String, Object>();
                                        // The row stores its raw key value under the PRIMARYKEY
                                        // name alongside the metric values.
                                        headersAndValues.put(primaryKey, primaryKeyValue);
                                        while (headerIterator.hasNext()) {
                                            try {
                                                String metricName = headerIterator.next();
                                                String metricMappingName = metricName;
                                                HashMap<String, String> metricDetails = groupData.get(metricName);
                                                if (metricDetails.get("MAPPINGNAME") != null && !metricDetails.get("MAPPINGNAME").isEmpty()) {
                                                    metricMappingName = metricDetails.get("MAPPINGNAME");
                                                }
                                                // Mapped names are added, while the first row is
                                                // built, for every header before the RUNNING check,
                                                // in the same order as tableHeaders. Index j of the
                                                // futures therefore matches the header at index j,
                                                // and the order is identical for every row.
                                                if (recordsList.isEmpty()) {
                                                    tableHeadersMapping.add(metricMappingName);
                                                }
                                                if ("RUNNING".equals(status)) {
                                                    String statistic = metricDetails.get("STATISTIC");
                                                    String namespace = metricDetails.get("NAMESPACE");
                                                    String decimal = metricDetails.get("DECIMAL");
                                                    if (isFasterDataCollectionEnabled) {
                                                        taskList.add(getCallable(namespace, metricName, queryValues.toString(), grouping, statistic, urlpath, decimal, pollInterval));
                                                    } else {
                                                        double value = fetchMetricValue(namespace, metricName, queryValues.toString(), grouping, statistic, urlpath, decimal, pollInterval);
                                                        headersAndValues.put(metricMappingName, CloudUtility.checkMetricResult(value));
                                                    }
                                                } else {
                                                    // When not running, each metric cell is "-" and no
                                                    // request is made.
                                                    headersAndValues.put(metricMappingName, "-");
                                                }
                                            } catch (Exception e) {
                                                AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()::Error getting tabular values::Error - " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }

                                        if (!taskList.isEmpty()) {
                                            ExecutorService executorService = Executors.newFixedThreadPool(count);
                                            try {
                                                List<Future<Double>> futures = executorService.invokeAll(taskList);
                                                int size = futures.size();
                                                for (int j = 0; j < size; j++) {
                                                    // Each future is read with a 15-second limit, and
                                                    // any failure gives -1 before checkMetricResult
                                                    // converts the value for the cell.
                                                    headersAndValues.put(tableHeadersMapping.get(j), CloudUtility.checkMetricResult(fetchMetricValueFromFuture(resourceId, futures.get(j))));
                                                }
                                            } catch (Exception e) {
                                                AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()[" + primaryKeyValue + "]::Error invoking tabular metric callables::Error - " + e.getMessage());
                                                e.printStackTrace();
                                            } finally {
                                                OracleCloudUtil.getInstance().closeExecutorService(executorService);
                                            }
                                        }
                                        // The row is stored even if some metrics failed, and a
                                        // repeated key value replaces the earlier row.
                                        recordsList.put(primaryKeyValue, headersAndValues);
                                    }
                                }
                            }
                            // The primary-key name is added after all metric names, so headers end
                            // with it; with no key values, headers hold only this name.
                            tableHeadersMapping.add(primaryKey);
                            tabularMetricsValues.put("headers", tableHeadersMapping);
                            tabularMetricsValues.put("TOCONCAT", toConcat);
                            tabularMetricsValues.put("records", recordsList);
                        } catch (Exception e) {
                            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()::Error framing tabular metrics data::Error - " + e.getMessage());
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()::Tabular::TableTag[" + tableTag + "]::PrimaryKey[" + primaryKey + "]::ToConcat[" + toConcat + "]::Error framing tabular metrics data::Error - " + e.getMessage());
                        e.printStackTrace();
                    }
                    // Runs even when COUNT failed to parse, in which case an empty entry is stored
                    // under the group ID.
                    tabularMetrics.put(groupID, tabularMetricsValues);
                    confMap.put("performanceMetricsData", tabularMetrics);
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::getFromOracleCloudMetricAPIs()::Error getting data from OCI Metric API::Error - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wraps fetchMetricValue so it can run on a pool thread; it uses this instance's window, host,
     * signer and proxy settings, which getData must already have set.
     */
    public Callable<Double> getCallable(final String namespace, final String metricName, final String queryValues, final String grouping, final String statistic, final String urlPath, final String decimal, final int pollInterval) {
        Callable<Double> callablesForMetric = new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                return fetchMetricValue(namespace, metricName, queryValues, grouping, statistic, urlPath, decimal, pollInterval);
            }
        };
        return callablesForMetric;
    }

    /**
     * Posts one query to the telemetry host and returns the chosen data point, or -1 when there is
     * no response, no series, no points or an exception; the empty-series case returns 0 instead
     * when the statistic is "sum".
     */
    private double fetchMetricValue(String namespace, String metric, String queryValues, String grouping, String statistic, String urlPath, String decimal, int timestampsInterval) {
        double value = -1;
        JSONObject json = new JSONObject();
        String response = null;
        try {
            String url = "https://" + this.telemetryHost + urlPath;
            HttpRequestBase request = new HttpPost(url);
            // For example, metric "CpuUtilization", interval 5, filter resourceId="abc", no
            // grouping and statistic "mean" give CpuUtilization[5m]{resourceId="abc"}.mean(); with
            // grouping, the result is ...}.grouping().mean().
            String query = metric + "[" + timestampsInterval + "m]{" + queryValues + "}." + grouping + statistic + "()";
            json.put("namespace", namespace);
            json.put("startTime", this.start);
            json.put("endTime", this.until);
            json.put("query", query);
            // The body carries namespace, startTime, endTime and query, and the JSON object is
            // also passed to getResponse below.
            HttpEntity entity = new StringEntity(json.toString());
            ((HttpPost) request).setEntity(entity);
            Properties props = new Properties();
            response = OracleCloudUtil.getInstance().getResponse(request, props, proxyChecks, this.telemetryHost, "P", urlPath, json, this.metricSigner, false);
            if (response != null && !"".equals(response)) {
                // The body must be a JSON array of MetricData; any other shape throws in Gson and
                // is caught below, leaving -1.
                MetricData[] metricDataList = new Gson().fromJson(response, MetricData[].class);
                if (metricDataList != null) {
                    if(metricDataList.length > 0){
                        // Only the first returned series is read, and any further series are
                        // ignored.
                        List<DataPoint> dataPoints = metricDataList[0].getAggregatedDatapoints();
                        if (dataPoints != null && !dataPoints.isEmpty()) {
                            int size = dataPoints.size();
                            // With a 1-minute interval, the second-to-last point is taken, so
                            // points [3.0, 4.0, 5.0] give 4.0 and a single point gives itself; any
                            // other interval takes the last point, here 5.0.
                            if (timestampsInterval == 1) {
                                value = size > 1 ? dataPoints.get(size - 2).getValue() : dataPoints.get(0).getValue();
                            } else {
                                value = dataPoints.get(size - 1).getValue();
                            }
                        }
                    } else if("sum".equals(statistic)){
                         // An empty series for "sum" counts as zero rather than as missing data.
                         value = 0;
                    }
                }
            } else {
                // A null or empty response records the error text from getResponse, without the
                // path, and leaves -1.
                performanceMetricErrorMessages.add("<br>" + props.getProperty("error"));
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI::fetchMetricValue()##" + json.toString() + "##Query Values[" + queryValues + "]::Metric[" + metric + "]::Namespace[" + namespace + "]::Error fetching metric value::Metric Response::" + response + "::Error - " + e.getMessage());
            e.printStackTrace();
        }
        // Only positive values are rounded, so the -1 marker and 0 stay as they are; 2.5 with
        // DECIMAL "FALSE" becomes 3.0.
        if (value > 0 && "FALSE".equals(decimal)) {
            value = Math.round(value);
        }
        return value;
    }

    /*Frame the metrics in CONF format*/
    public String frameMetricsInCONFFormat(String resourceId, List<Future<Double>> futures, List<String> metrics) {
        // Writes one "name=value\n" line per future, pairing future i with metrics[i], so metrics
        // must hold at least as many names as there are futures; if anything throws, the lines
        // built so far are returned.
        StringBuffer toReturn = new StringBuffer();
        try {
            int size = futures.size();
            for (int i = 0; i < size; i++) {
                // A failed or timed-out future gives -1, which checkMetricResult converts before
                // it is written.
                toReturn.append(metrics.get(i)).append("=").append(CloudUtility.checkMetricResult(fetchMetricValueFromFuture(resourceId, futures.get(i)))).append("\n");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::frameMetricsInCONFFormat()::Error framing CONF static metrics::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn.toString();
    }

    /**
     * Waits up to 15 seconds for the task's result and returns -1 on timeout, interruption or task
     * failure; callers in this class call it only after invokeAll, which has already waited for
     * every task.
     */
    public double fetchMetricValueFromFuture(String resourceId, Future<Double> future) {
        double value = -1;
        try {
            value = future.get(15L, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::fetchMetricValueFromFuture()::ExecutionException::Error getting metric future result::Error - " + e.getMessage() + "::Cause::" + e.getCause());
            e.printStackTrace();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI[" + resourceId + "]::fetchMetricValueFromFuture()::Error getting metric future result::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }
}
