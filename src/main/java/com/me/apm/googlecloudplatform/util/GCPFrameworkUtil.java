/*
 * Gathers metric data for one Google Cloud resource by making HTTP requests that are described in
 * cached per-resource-type configuration, and collects the results in instance state. getData
 * makes sure GoogleCloudPlatformCache holds both request maps for the resource type. It then calls
 * getFromGoogleapis and getFromStackdriver in that order. Both append "mapping=value\n" lines to
 * scalarData, and each stores its own map of tables, keyed by group ID, in rawData under a
 * separate key. Placeholder tags in URL paths and filters are replaced literally with values from
 * replaceTagValues. getData then returns either rawData itself or the result of CloudUtility's
 * outputParser on it.
 */
package com.me.apm.googlecloudplatform.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.dbcache.GoogleCloudPlatformCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCPFrameworkUtil {

    /**
     * Performs every HTTP request in this class; the same two calls are used throughout:
     * collectDataFromURL and, for Stackdriver only, isUrlResponsePassed.
     */
    GCPUtil gcpUtil = GCPUtil.getInstance();
    /**
     * Holds the three results getData hands on: "configurationTabularData" from Google APIs,
     * "performanceMetricsData" from Stackdriver, and "SCALAR", which points at scalarData.
     */
    HashMap<String, Object> rawData = new HashMap<String, Object>();
    /**
     * Scalar lines from both sources in the iteration order of the cached maps; nothing here
     * clears it, so lines pile up if getData runs twice on one instance.
     */
    ArrayList<String> scalarData = new ArrayList<String>();

    /**
     * Returns a new object on every call, so each caller gets its own rawData and scalarData
     * rather than a shared one.
     */
    public static GCPFrameworkUtil getInstance() {
        return new GCPFrameworkUtil();
    }

    /**
     * props must carry RESOURCETYPE, which selects the cached configuration; "resourceid" is
     * passed to the parser and used in logs. When returnRawData is true, the "RawData" key holds
     * the unparsed map; otherwise "ConfOutput" holds the parsed form.
     */
    public Map<String, Object> getData(Properties props, Map<String, String> replaceTagValues, boolean returnRawData) {

        Map<String, Object> output = new HashMap<String, Object>();

        String monType = props.getProperty("RESOURCETYPE");

        // A miss on either map reloads both from XML for this type; the maps are then read from
        // the cache again, so the calls below see the loaded values.
        if (GoogleCloudPlatformCache.getGoogleApis(monType) == null || GoogleCloudPlatformCache.getStackDriver(monType) == null) {
            GoogleCloudPlatformCache.loadFromXML(monType);
        }

        // Google API failures are only logged; only Stackdriver can report an error to the caller.
        getFromGoogleapis(props, replaceTagValues, GoogleCloudPlatformCache.getGoogleApis(monType));
        String stackdriverError = getFromStackdriver(props, replaceTagValues, GoogleCloudPlatformCache.getStackDriver(monType));
        // getFromStackdriver returns an empty string unless it hit its tenth authentication
        // failure, so "Error" is added only in that case.
        if (stackdriverError != null && !stackdriverError.isEmpty()) {
            output.put("Error", stackdriverError);
        }

        // Put after both collectors have run, so the list already holds lines from both sources.
        rawData.put("SCALAR", scalarData);
        if (returnRawData) {
            output.put("RawData", rawData);
        }
        else {
            output.put("ConfOutput", CloudUtility.getInstance().outputParser(rawData, props.getProperty("resourceid"), monType));
        }
        // Level 4 is the debug level checked here; the cache is read again only for logging.
        if (AMLog.getLogLevel() == 4) {
            AMLog.logCloudMonitorDebug("GCP :: GCPFrameworkUtil.getdata() :: Google APIs from cache for : " + monType + " :: " + GoogleCloudPlatformCache.getGoogleApis(monType));
            AMLog.logCloudMonitorDebug("GCP :: GCPFrameworkUtil.getdata() :: Stackdriver APIs from cache for : " + monType + " :: " + GoogleCloudPlatformCache.getStackDriver(monType));
            AMLog.logCloudMonitorDebug("GCP :: GCPFrameworkUtil.getdata() :: ResourceID : " + props.getProperty("resourceid") + " :: MonitorType : "
                    + props.getProperty("RESOURCETYPE") + " :: ProjectID : " + props.getProperty("ProjectID") + " :: Framework Output : " + output.toString());
        }
        return output;
    }

    /**
     * Each googleapis entry describes one request through HostAddress, MethodType, UrlPath, ID,
     * Group, ReplaceTags and a Property map from JSON attribute name to output mapping name. Each
     * entry has its own try block, so a failure drops that entry alone and the loop moves on to
     * the next one.
     */
    public void getFromGoogleapis(Properties props, Map<String, String> replaceTagValues, Map<String, HashMap<String, Object>> googleapis) {

        HashMap<String, Object> tabularData = new HashMap<String, Object>();
        Iterator<Map.Entry<String, HashMap<String, Object>>> it = googleapis.entrySet().iterator();
        while (it.hasNext()) {
            try {
                Map.Entry<String, HashMap<String, Object>> pairs = it.next();
                HashMap<String, Object> urlDetails = pairs.getValue();
                String address = (String) urlDetails.get("HostAddress");
                String method = (String) urlDetails.get("MethodType");
                String path = (String) urlDetails.get("UrlPath");
                String groupID = (String) urlDetails.get("ID");
                String group = (String) urlDetails.get("Group");
                String replacetags = (String) urlDetails.get("ReplaceTags");
                HashMap<String, String> attrProps = (HashMap<String, String>) urlDetails.get("Property");
                // A SCALAR entry makes one request and writes one line for each property.
                if ("SCALAR".equalsIgnoreCase(group)) {
                    String urlpath = path;
                    // Tags are replaced as plain text, not as patterns: with ReplaceTags "T1,T2",
                    // every "T1" and then every "T2" in the path is replaced. A tag with no value
                    // in replaceTagValues passes null to String.replace, which throws a
                    // NullPointerException; the outer catch then skips the whole entry.
                    if (replacetags != null) {
                        String replaceTagList[] = replacetags.split(",");
                        for (String eachTag : replaceTagList) {
                            urlpath = urlpath.replace(eachTag, replaceTagValues.get(eachTag));
                        }
                    }
                    HashMap<String, Object> urlResponse = gcpUtil.collectDataFromURL(props, address, method, urlpath, null);
                    String htmlResponse = (String) urlResponse.get("htmlresponse");
                    // A null or empty response writes no lines for this entry; a body that is not
                    // valid JSON throws in the JSONObject constructor and is caught by the outer
                    // catch.
                    if (htmlResponse != null && htmlResponse.length() > 0) {
                        JSONObject jsObj = new JSONObject(htmlResponse);
                        Iterator<Map.Entry<String, String>> itr = attrProps.entrySet().iterator();
                        while (itr.hasNext()) {
                            try {
                                Map.Entry<String, String> attrPairs = itr.next();
                                String name = attrPairs.getKey();
                                String mappingName = attrPairs.getValue();
                                // An attribute missing from the JSON still writes
                                // "mappingName=\n". A failure on one attribute is logged and the
                                // remaining attributes continue.
                                scalarData.add(mappingName + "=" + (jsObj.has(name) ? jsObj.getString(name) : "") + "\n");
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromGoogleapis() :: Error getting metric data from URL response :: URLResponse : " + urlResponse.toString() + "::Error - " + ex.getMessage());
                            }
                        }
                    }
                }
                else if ("TABULAR".equalsIgnoreCase(group)) {
                    HashMap<String, Object> table = new HashMap<String, Object>();
                    HashMap<String, Object> records = new HashMap<String, Object>();
                    String tableType = (String) urlDetails.get("TableType");
                    if ("2".equals(tableType)) {
                        table.put("TOCONCAT", "YES");
                        String primaryKey = (String) urlDetails.get("PrimaryKey");
                        String primaryKeyMapping = (String) urlDetails.get("PrimaryKeyMapping");
                        ArrayList<String> tableHeaders = new ArrayList<String>();
                        ArrayList<String> attrNamesInOrder = new ArrayList<String>();
                        // The primary key column comes first, followed by mapping names in the
                        // Property map's iteration order. attrNamesInOrder keeps the attribute
                        // names in that same order for filling rows.
                        tableHeaders.add(primaryKeyMapping);
                        Iterator<Map.Entry<String, String>> iter = attrProps.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> attrEntrySet = iter.next();
                            attrNamesInOrder.add(attrEntrySet.getKey());
                            tableHeaders.add(attrEntrySet.getValue());
                        }
                        table.put("headers", tableHeaders);
                        String urlpath = path;
                        // The same literal tag replacement as the scalar branch, applied once
                        // before the per-row table tag is replaced.
                        if (replacetags != null) {
                            String replaceTagList[] = replacetags.split(",");
                            for (String eachTag : replaceTagList) {
                                urlpath = urlpath.replace(eachTag, replaceTagValues.get(eachTag));
                            }
                        }
                        // One request per comma-separated value of the table tag; each response becomes a row
                        String tableTag = (String) urlDetails.get("TableTag");
                        // If the table tag has no value, split is called on null and throws; the
                        // outer catch skips the entry, so no table is stored for this group ID.
                        String tableTagValues = replaceTagValues.get(tableTag);
                        String tableReplaceTagList[] = tableTagValues.split(",");
                        for (String tableReplaceTags : tableReplaceTagList) {
                            HashMap<String, String> row = new HashMap<String, String>();
                            String primaryKeyValue = "";
                            try {
                                // Only the table tag is replaced in each request. For example, a
                                // tag value "x,y" makes two requests, one with "x" and one with
                                // "y" in the path.
                                String finalUrlPath = urlpath.replace(tableTag, tableReplaceTags);
                                HashMap<String, Object> urlResponse = gcpUtil.collectDataFromURL(props, address, method, finalUrlPath, null);
                                JSONObject jsObj = null;
                                try {
                                    jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));
                                    // The primary key is read before the attributes. If it is
                                    // missing, getString throws, and the row keeps only the
                                    // default empty primary key.
                                    primaryKeyValue = jsObj.getString(primaryKey);
                                    for (String attrName : attrNamesInOrder) {
                                        row.put(attrProps.get(attrName), jsObj.has(attrName) ? jsObj.getString(attrName) : "");
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromGoogleapis() :: Error parsing metric data from URL response :: URLResponse : " + urlResponse.toString() + "::Error - " + e.getMessage());
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromGoogleapis() :: Error getting metric data for TableTag : " + tableReplaceTags + "::Error - " + e.getMessage());
                            }
                            // Every value gets a row, even when its request failed. Records are
                            // keyed by the primary key value, so a later row with the same key,
                            // including "", replaces the earlier one.
                            row.put(primaryKeyMapping, primaryKeyValue);
                            records.put(primaryKeyValue, row);
                        }
                    }
                    table.put("records", records);
                    // Tables are keyed by the entry's ID; two entries with the same ID leave only
                    // the later table.
                    tabularData.put(groupID, table);
                }
            }
            catch (Exception exc) {
                exc.printStackTrace();
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromGoogleapis() :: Error getting metric data from Google API::Error - " + exc.getMessage());
            }
        }
        // Stored after all entries have been processed, replacing any map from an earlier call on
        // this instance.
        rawData.put("configurationTabularData", tabularData);
    }

    /**
     * In each stackdriverapis group, the entry whose key equals the group name holds the request
     * details; every other entry is a metric with MappingName, Filter, VariableType and
     * QueryParams. Returns the accumulated error message, which is empty unless ten authentication
     * failures occurred.
     */
    public String getFromStackdriver(Properties props, Map<String, String> replaceTagValues, Map<String, HashMap<String, HashMap<String, String>>> stackdriverapis) {

        HashMap<String, Object> tabularData = new HashMap<String, Object>();
        StringBuilder errorMsg = new StringBuilder();
        // Counts authentication failures across every group and metric in this call; once it
        // reaches 10, no further requests are sent.
        int apiErrorCount = 0;
        try {
            // Query the last ten minutes
            long startTimeInMills = System.currentTimeMillis() - (10 * 60 * 1000);
            long endTimeInMills = System.currentTimeMillis();
            // Only the date, hour and minute come from the clock; seconds and fraction are the
            // literal text "00.000000Z". For example, 10:37:45 UTC is formatted as
            // "…T10:37:00.000000Z", so both ends of the window fall on a whole minute.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:'00.000000Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formatedStartTime = dateFormat.format(new Date(startTimeInMills));
            String formatedEndTime = dateFormat.format(new Date(endTimeInMills));
            // A failure inside one group is caught per group below; this outer catch covers only
            // the setup and the iteration itself.
            Iterator<Map.Entry<String, HashMap<String, HashMap<String, String>>>> itr = stackdriverapis.entrySet().iterator();
            while (itr.hasNext()) {
                try {
                    Map.Entry<String, HashMap<String, HashMap<String, String>>> entrySet = itr.next();
                    HashMap<String, HashMap<String, String>> groupData = entrySet.getValue();
                    String groupName = entrySet.getKey();
                    // The details entry is found by the group's own name, so its key must match
                    // the group key exactly.
                    HashMap<String, String> urlDetails = groupData.get(groupName);
                    String address = urlDetails.get("HostAddress");
                    String method = urlDetails.get("MethodType");
                    String path = urlDetails.get("UrlPath");
                    String groupID = urlDetails.get("ID");
                    String group = urlDetails.get("Group");
                    String replacetags = urlDetails.get("ReplaceTags");
                    // The URL path gets its tags replaced once per group and is then shared by
                    // every metric in the group.
                    String urlpath = path;
                    if (replacetags != null) {
                        String replaceTagList[] = replacetags.split(",");
                        for (String eachTag : replaceTagList) {
                            urlpath = urlpath.replace(eachTag, replaceTagValues.get(eachTag));
                        }
                    }
                    if ("SCALAR".equalsIgnoreCase(group)) {
                        Iterator<Map.Entry<String, HashMap<String, String>>> it = groupData.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, HashMap<String, String>> pairs = it.next();
                            String metric = pairs.getKey();
                            try {
                                // Skips the details entry, which is not a metric; the name is
                                // compared ignoring case.
                                if (!groupName.equalsIgnoreCase(metric)) {
                                    HashMap<String, String> metricDetails = pairs.getValue();
                                    String mappingName = metricDetails.get("MappingName");
                                    String filter = metricDetails.get("Filter");
                                    String varType = metricDetails.get("VariableType");
                                    String xmlQueryParams = metricDetails.get("QueryParams");
                                    String value = "";
                                    // Stop calling the API after repeated authentication failures
                                    if (apiErrorCount < 10) {
                                        // Tags are also replaced in each metric's filter, as plain
                                        // text. A null filter or a tag with no value throws, the
                                        // metric is skipped, and it writes no scalar line.
                                        if (replacetags != null) {
                                            String replaceTagList[] = replacetags.split(",");
                                            for (String eachTag : replaceTagList) {
                                                filter = filter.replace(eachTag, replaceTagValues.get(eachTag));
                                            }
                                        }
                                        HashMap<String, String> queryParams = new HashMap<String, String>();
                                        // Only the filter is URL-encoded; the interval times and
                                        // the extra params go in as they are.
                                        filter = URLEncoder.encode(filter);
                                        queryParams.put("filter", filter);
                                        queryParams.put("interval.endTime", formatedEndTime);
                                        queryParams.put("interval.startTime", formatedStartTime);
                                        if (xmlQueryParams != null && !xmlQueryParams.isEmpty()) {
                                            // Params are separated by "#" and split at the first
                                            // "=". For example, "a=1#b=x=y" gives a→"1" and
                                            // b→"x=y". A param with no "=" makes substring throw,
                                            // and the metric is skipped.
                                            String[] allParams = xmlQueryParams.split("#");
                                            for (String eachParam : allParams) {
                                                queryParams.put(eachParam.substring(0, eachParam.indexOf("=")), eachParam.substring(eachParam.indexOf("=") + 1));
                                            }
                                        }
                                        HashMap<String, Object> urlResponse = gcpUtil.collectDataFromURL(props, address, method, urlpath, queryParams);
                                        // The body is read only from a response that
                                        // isUrlResponsePassed accepts; trim would throw on a null
                                        // body, and the per-metric catch would handle it.
                                        if (gcpUtil.isUrlResponsePassed(urlResponse)) {
                                            String htmlResponse = (String) urlResponse.get("htmlresponse");
                                            if (htmlResponse.trim().length() > 0) {
                                                JSONObject jsObj = null;
                                                try {
                                                    jsObj = new JSONObject(htmlResponse);
                                                    if (jsObj != null && jsObj.length() > 0) {
                                                        // Only the first time series and its first point are
                                                        // used. The value is read under the key named by
                                                        // VariableType, and a missing key gives an empty
                                                        // value.
                                                        JSONArray timeSeries = jsObj.getJSONArray("timeSeries");
                                                        JSONObject timeSeriesObj = timeSeries.getJSONObject(0);
                                                        JSONArray points = timeSeriesObj.getJSONArray("points");
                                                        JSONObject pointsObj = points.getJSONObject(0);
                                                        JSONObject valueObj = pointsObj.getJSONObject("value");
                                                        value = valueObj.has(varType) ? valueObj.getString(varType) : "";
                                                    }
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Error parsing metric data from URL response :: URLResponse : " + urlResponse.toString() + "::Error - " + e.getMessage());
                                                }
                                            }
                                        }
                                        else if ("failed".equalsIgnoreCase((String) urlResponse.get("authentication"))) {
                                            // The message is appended only when the count reaches
                                            // exactly 10, so it appears at most once however many
                                            // failures follow.
                                            if (++apiErrorCount == 10) {
                                                errorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.error.stackdriver.metrics"));
                                            }
                                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Authentication failed :: URLResponse : " + urlResponse.toString());
                                        }
                                    }
                                    // Written even when the request was skipped, failed or
                                    // returned nothing, in which case the value stays "".
                                    scalarData.add(mappingName + "=" + value + "\n");
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Error getting metric data for metric : " + metric + "::Error - " + ex.getMessage());
                            }
                        }
                    }
                    else if ("TABULAR".equalsIgnoreCase(group)) {
                        // Unlike the Google APIs branch, tables of every type are filled here;
                        // TOCONCAT is "YES" only for type "2" and "NO" for any other type.
                        HashMap<String, Object> table = new HashMap<String, Object>();
                        HashMap<String, Object> records = new HashMap<String, Object>();
                        String tableType = urlDetails.get("TableType");
                        String tableTag = urlDetails.get("TableTag");
                        String primaryKey = urlDetails.get("PrimaryKey");
                        String primaryKeyMapping = urlDetails.get("PrimaryKeyMapping");
                        if ("2".equals(tableType)) {
                            table.put("TOCONCAT", "YES");
                        }
                        else {
                            table.put("TOCONCAT", "NO");
                        }
                        ArrayList<String> tableHeaders = new ArrayList<String>();
                        HashMap<String, HashMap<String, String>> tableData = new HashMap<String, HashMap<String, String>>();
                        Iterator<Map.Entry<String, HashMap<String, String>>> it = groupData.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, HashMap<String, String>> pairs = it.next();
                            String metric = pairs.getKey();
                            if (!groupName.equalsIgnoreCase(metric)) {
                                HashMap<String, String> metricDetails = pairs.getValue();
                                String mappingName = metricDetails.get("MappingName");
                                String filter = metricDetails.get("Filter");
                                String varType = metricDetails.get("VariableType");
                                String xmlQueryParams = metricDetails.get("QueryParams");
                                // The header is added before the request, so a metric whose
                                // request fails still gets a column.
                                tableHeaders.add(mappingName);
                                try {
                                    HashMap<String, String> metricValues = new HashMap<String, String>();
                                    // Tags are replaced in the filter as plain text, as in the
                                    // scalar branch; a failure here is caught per metric.
                                    if (replacetags != null) {
                                        String replaceTagList[] = replacetags.split(",");
                                        for (String eachTag : replaceTagList) {
                                            filter = filter.replace(eachTag, replaceTagValues.get(eachTag));
                                        }
                                    }
                                    // Past the failure limit, no request is made, and the metric's
                                    // map is stored empty, giving "" in every row.
                                    if (apiErrorCount < 10) {
                                        HashMap<String, String> queryParams = new HashMap<String, String>();
                                        filter = URLEncoder.encode(filter);
                                        queryParams.put("filter", filter);
                                        queryParams.put("interval.endTime", formatedEndTime);
                                        queryParams.put("interval.startTime", formatedStartTime);
                                        if (xmlQueryParams != null && !xmlQueryParams.isEmpty()) {
                                            String[] allParams = xmlQueryParams.split("#");
                                            for (String eachParam : allParams) {
                                                queryParams.put(eachParam.substring(0, eachParam.indexOf("=")), eachParam.substring(eachParam.indexOf("=") + 1));
                                            }
                                        }
                                        HashMap<String, Object> urlResponse = gcpUtil.collectDataFromURL(props, address, method, urlpath, queryParams);
                                        if (gcpUtil.isUrlResponsePassed(urlResponse)) {
                                            String htmlResponse = (String) urlResponse.get("htmlresponse");
                                            if (htmlResponse.trim().length() > 0) {
                                                JSONObject jsObj = null;
                                                try {
                                                    jsObj = new JSONObject(htmlResponse);
                                                    if (jsObj != null && jsObj.length() > 0) {
                                                        JSONArray timeSeries = jsObj.getJSONArray("timeSeries");
                                                        // Each time series adds one value to this metric's
                                                        // map, keyed by that series' primary key value.
                                                        for (int i = 0; i < timeSeries.length(); i++) {
                                                            JSONObject timeSeriesObj = timeSeries.getJSONObject(i);
                                                            // Primary key is a comma-separated path of nested JSON keys
                                                            String[] primaryKeyPath = primaryKey.split(",");
                                                            JSONObject primaryKeyObject = timeSeriesObj;
                                                            // Walks every path segment except the last as a
                                                            // nested object. For example, primaryKey "a,b,c"
                                                            // reads getJSONObject("a"), then getJSONObject("b"),
                                                            // then getString("c"); a one-segment key is read
                                                            // straight from the series.
                                                            for (int j = 0; j < primaryKeyPath.length - 1; j++) {
                                                                primaryKeyObject = primaryKeyObject.getJSONObject(primaryKeyPath[j]);
                                                            }
                                                            String primaryKeyValue = primaryKeyObject.getString(primaryKeyPath[primaryKeyPath.length - 1]);
                                                            JSONArray points = timeSeriesObj.getJSONArray("points");
                                                            JSONObject pointsObj = points.getJSONObject(0);
                                                            JSONObject value = pointsObj.getJSONObject("value");
                                                            // This read has no has() check. If the VariableType
                                                            // key is missing, the exception ends the loop, but
                                                            // series already read stay in metricValues.
                                                            metricValues.put(primaryKeyValue, value.getString(varType));
                                                        }
                                                    }
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Error parsing tabular metric data from URL response :: URLResponse : " + urlResponse.toString() + "::Error - " + e.getMessage());
                                                }
                                            }
                                        }
                                        else if ("failed".equalsIgnoreCase((String) urlResponse.get("authentication"))) {
                                            if (++apiErrorCount == 10) {
                                                errorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.error.stackdriver.metrics"));
                                            }
                                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Authentication failed :: URLResponse : " + urlResponse.toString());
                                        }
                                    }
                                    // Stored even when empty, so the row-building loop below finds
                                    // a map for this metric.
                                    tableData.put(mappingName, metricValues);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Error getting Stackdriver tabular data::Error - " + ex.getMessage());
                                }
                            }
                        }
                        // Rows come from the table tag values, or else from the keys collected for the first metric
                        String tableTagValues = replaceTagValues.get(tableTag);
                        String[] primaryKeyList = null;
                        // A non-empty table tag value fixes the rows and their order, for example
                        // "p,q" gives rows p and q. Any series keys outside that list are dropped.
                        if (tableTagValues != null && !tableTagValues.isEmpty()) {
                            primaryKeyList = tableTagValues.split(",");
                        }
                        else {
                            // The fallback uses only the first metric's keys, so a key that
                            // appears only in later metrics gets no row. An empty header list
                            // makes get(0) throw, and the group catch drops the table.
                            HashMap<String, String> details = tableData.get(tableHeaders.get(0));
                            Set<String> keys = details.keySet();
                            primaryKeyList = keys.toArray(new String[0]);
                        }
                        for (String eachPrimaryKey : primaryKeyList) {
                            HashMap<String, String> row = new HashMap<String, String>();
                            row.put(primaryKeyMapping, eachPrimaryKey);
                            Iterator<String> iter = tableHeaders.iterator();
                            while (iter.hasNext()) {
                                String mappingName = iter.next();
                                HashMap<String, String> metricDetails = tableData.get(mappingName);
                                // A key the metric did not return becomes an empty string in that
                                // row.
                                String metricValue = metricDetails.get(eachPrimaryKey);
                                row.put(mappingName, metricValue != null ? metricValue : "");
                            }
                            records.put(eachPrimaryKey, row);
                        }
                        // The primary key header is appended after the rows are built, so it comes
                        // last; in the Google APIs tables it comes first.
                        tableHeaders.add(primaryKeyMapping);
                        table.put("records", records);
                        table.put("headers", tableHeaders);
                        // Keyed by the group's ID, as with the Google APIs tables.
                        tabularData.put(groupID, table);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Error processing Stackdriver group::Error - " + e.getMessage());
                }
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid") + " :: GCPFrameworkUtil.getFromStackdriver() :: Error getting Stackdriver API data::Error - " + exc.getMessage());
        }
        // Stored even after failures, so rawData always has this key after the call. The caller
        // uses the returned string only when it is non-empty.
        rawData.put("performanceMetricsData", tabularData);
        return errorMsg.toString();
    }
}
