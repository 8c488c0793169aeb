/*
 * Describes how AWS Glue crawlers are discovered and monitored through Glue's JSON API, where
 * every call is a POST to "/" and the action is named in the x-amz-target header. The constructor
 * fills the inherited maps: GetCrawlers lists crawlers, GetCrawler fetches one by name, and JSON
 * paths turn its response into configuration metrics. Among those metrics, __CrawlerName is read
 * back to build the request bodies for GetCrawlerMetrics, a scalar API, and for ListCrawls, which
 * feeds the runs table. Classifier rows come from describing each name in the crawler's
 * Classifiers list through describeClassifier, and source rows come from the custom method
 * getCrawlerSources. The runs and classifiers tables are skipped when their data collection
 * component is disabled for the monitor's resource id.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWSGlueCrawlerConstants extends AmazonAPIConstants {
    /**
     * Data collection component keys, shared by the skip checks and the poll-interval lookup in
     * addCrawlerRunsDCCFilter.
     */
    private static final String CRAWLER_RUNS_DCC = "CrawlerRunsDCC";
    private static final String CLASSIFIERS_DCC  = "ClassifiersDCC";

    public AWSGlueCrawlerConstants() {
        serviceName = "glue";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        // getAPIRequestObjectForGetAPI sends object[0] as the crawler Name, so the first resolved
        // argument must be the crawler name.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSGlueCrawlerName"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Each element of the Crawlers array becomes one discovered resource, and the "Name" paths
        // in monitorCONFHeaders are read relative to that element.
        xmlNodeName = "$.Crawlers[*]";
        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSGlueCrawlerUtil";
        responseType = "application/x-amz-json-1.1";
        stateMetricValues = new String[]{"CrawlerState", "READY"};

        configurationMetrics.put("CrawlerState", new String[]{"$.Crawler.State", ""});
        // The second element is a method name such as convertJsTimestampToDate, applied to the
        // value found at the path; an empty string means the raw value is kept.
        configurationMetrics.put("CreatedTime", new String[]{"$.Crawler.CreationTime", "convertJsTimestampToDate"});
        configurationMetrics.put("LastUpdated", new String[]{"$.Crawler.LastUpdated", "convertJsTimestampToDate"});
        configurationMetrics.put("DatabaseName", new String[]{"$.Crawler.DatabaseName", ""});
        configurationMetrics.put("Description", new String[]{"$.Crawler.Description", "trimStringToColumnLimit"});
        configurationMetrics.put("Version", new String[]{"$.Crawler.Version", ""});
        configurationMetrics.put("ScheduleExpression", new String[]{"$.Crawler.Schedule.ScheduleExpression", ""});
        configurationMetrics.put("ScheduleState", new String[]{"$.Crawler.Schedule.State", ""});
        configurationMetrics.put("CrawlerRole", new String[]{"$.Crawler.Role", ""});
        configurationMetrics.put("TablePrefix", new String[]{"$.Crawler.TablePrefix", ""});
        configurationMetrics.put("LastCrawlStatus", new String[]{"$.Crawler.LastCrawl.Status", ""});
        configurationMetrics.put("LastCrawlStartTime", new String[]{"$.Crawler.LastCrawl.StartTime", "convertJsTimestampToDate"});
        configurationMetrics.put("LastCrawlLogGroup", new String[]{"$.Crawler.LastCrawl.LogGroup", ""});
        configurationMetrics.put("LastCrawlLogStream", new String[]{"$.Crawler.LastCrawl.LogStream", ""});
        configurationMetrics.put("LastCrawlErrorMessage", new String[]{"$.Crawler.LastCrawl.ErrorMessage", "trimStringToColumnLimit"});
        // Both payload functions read this key with a default of "", so without it they send an
        // empty crawler name rather than failing.
        configurationMetrics.put("__CrawlerName", new String[]{"$.Crawler.Name", ""});

        monitorCONFHeaders.put("Resource Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        // Stores the crawler name as the AWSGlueCrawlerName argument, the same argument named in
        // getAPIParams for the per-crawler GetCrawler call.
        monitorCONFHeaders.put("@Argument-AWSGlueCrawlerName", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The NextToken value in a GetCrawlers response is the cursor for the next page of
        // crawlers.
        paginationDetails.put("NextToken", "$.NextToken");

        // Built once per instance, so the runs table's record limit is read from global config at
        // construction time and not on each poll.
        additionalScalarAPIs.add(getCrawlerMetricsAPI());
        tabularMetrics.put("CrawlerRuns", getCrawlerRunsTable());
        tabularMetrics.put("Classifiers", getClassifiersTable());
        tabularMetrics.put("CrawlerSource", getCrawlerSourceTable());
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSGlue.GetCrawlers");

        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), headers, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        // An empty JSON body asks GetCrawlers for crawlers without a name filter.
        apiRequests.setPayload(new JSONObject());

        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSGlue.GetCrawler");

        JSONObject payload = new JSONObject();
        // Throws if object is null or empty; no check is made here.
        payload.put("Name", object[0]);

        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), headers, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);

        return apiRequests;
    }

    private AmazonScalarAPIConstants getCrawlerMetricsAPI() {
        Map<String, String[]> metricsConfig = new HashMap<>();
        // Index 0 is used because the request sends a one-element CrawlerNameList, so the response
        // list holds just this crawler's entry.
        metricsConfig.put("LastRuntimeSeconds", new String[]{"$.CrawlerMetricsList[0].LastRuntimeSeconds", ""});
        metricsConfig.put("MedianRuntimeSeconds", new String[]{"$.CrawlerMetricsList[0].MedianRuntimeSeconds", ""});
        metricsConfig.put("StillEstimating", new String[]{"$.CrawlerMetricsList[0].StillEstimating", ""});
        metricsConfig.put("TablesCreated", new String[]{"$.CrawlerMetricsList[0].TablesCreated", ""});
        metricsConfig.put("TablesDeleted", new String[]{"$.CrawlerMetricsList[0].TablesDeleted", ""});
        metricsConfig.put("TablesUpdated", new String[]{"$.CrawlerMetricsList[0].TablesUpdated", ""});
        metricsConfig.put("TimeLeftSeconds", new String[]{"$.CrawlerMetricsList[0].TimeLeftSeconds", ""});

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSGlue.GetCrawlerMetrics");

        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName("glue");
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(headers);
        config.setMetricsConfig(metricsConfig);
        config.setPayloadBiFunction((configMetrics, props) -> {
            JSONObject payload = new JSONObject();
            // If __CrawlerName is absent the request carries [""] rather than an empty list.
            payload.put("CrawlerNameList", new JSONArray().put(configMetrics.getOrDefault("__CrawlerName", "")));
            return payload;
        });
        config.setUiGroupName("Crawler Metrics");

        return config;
    }

    private AmazonTabularAPIConstants getCrawlerRunsTable() {
        // Defaults to 2000 rows; a non-numeric configured value makes parseInt throw and aborts
        // the constructor.
        int maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.glue.crawler.runs.max.records", String.valueOf(2000)));

        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        tableValuesConfig.put("CrawlId", new String[]{"$.CrawlId", ""});
        tableValuesConfig.put("CrawlStatus", new String[]{"$.State", ""});
        tableValuesConfig.put("CrawlStartTime", new String[]{"$.StartTime", "convertJsTimestampToDate"});
        tableValuesConfig.put("CrawlEndTime", new String[]{"$.EndTime", "convertJsTimestampToDate"});
        // The path $ hands the whole run object to getCrawlDuration instead of a single field.
        tableValuesConfig.put("CrawlDuration", new String[]{"$", "getCrawlDuration"});
        tableValuesConfig.put("DPUHour", new String[]{"$.DPUHour", ""});
        tableValuesConfig.put("CrawlLogGroup", new String[]{"$.LogGroup", ""});
        tableValuesConfig.put("CrawlLogStream", new String[]{"$.LogStream", ""});
        tableValuesConfig.put("CrawlErrorMessage", new String[]{"$.ErrorMessage", "trimStringToColumnLimit"});

        // LinkedHashMap keeps insertion order, so the table headers follow the order the columns
        // were put in above.
        Set<String> headerKeySet = new LinkedHashSet<>(tableValuesConfig.keySet());

        SortedMap<String, String> apiHeaders = new TreeMap<>();
        apiHeaders.put("Content-Type", "application/x-amz-json-1.1");
        apiHeaders.put("x-amz-target", "AWSGlue.ListCrawls");

        AmazonTabularAPIConstants crawlerRuns = new AmazonTabularAPIConstants();
        crawlerRuns.setTableName("CrawlerRuns");
        crawlerRuns.setSource(AmazonCustomTypes.LIST_API);
        crawlerRuns.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        crawlerRuns.setSourceNodeName("$.Crawls[*]");
        crawlerRuns.setListAPIServiceName("glue");
        crawlerRuns.setListAPIURI("/");
        crawlerRuns.setListAPIMethodName("POST");
        crawlerRuns.setListAPIResponseType("application/json");
        crawlerRuns.setHeadersForListAPI(apiHeaders);
        crawlerRuns.setTableValuesConfig(tableValuesConfig);
        crawlerRuns.setTableHeaders(headerKeySet);
        // CrawlId is the primary column that identifies each run row.
        crawlerRuns.setPrimaryColumn("CrawlId");
        crawlerRuns.setMaxTableRecords(maxRecords);
        crawlerRuns.setPayloadBiFunction((configMetrics, props) -> {
            JSONObject payload = new JSONObject();
            payload.put("CrawlerName", configMetrics.getOrDefault("__CrawlerName", ""));
            // Asks ListCrawls for at most 100 runs per response.
            payload.put("MaxResults", 100);
            addCrawlerRunsDCCFilter(payload, props);
            return payload;
        });
        // Returns true, meaning skip, only when objects has exactly two elements and
        // CrawlerRunsDCC is disabled; null, wrongly sized input or any exception returns false, so
        // the runs are still collected.
        crawlerRuns.setSkipTabularAPIData(objects -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) objects[0];
                // objects[0] must be the monitor Properties carrying resourceid, or the cast
                // throws and the catch returns false.
                return !AWSUtil.isDcComponentEnabled(monitorProps, CRAWLER_RUNS_DCC, AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AWSGlueCrawlerConstants::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
        });
        return crawlerRuns;
    }

    // Restricts ListCrawls to runs started within the last DCC poll interval
    private static void addCrawlerRunsDCCFilter(JSONObject payload, Properties monitorProps) {
        try {
            int resourceId = AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false);
            int dccPollInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency(CRAWLER_RUNS_DCC, resourceId);
            // A zero or negative interval adds no filter, so ListCrawls returns runs without a
            // start-time limit.
            if (dccPollInterval <= 0) {
                return;
            }
            // DCStartTime is epoch milliseconds and falls back to the current time when it is
            // absent.
            long currentMillis = Long.parseLong(monitorProps.getProperty("DCStartTime", String.valueOf(System.currentTimeMillis())));
            // The interval is in minutes: with 15 and a DCStartTime of 1,000,000,000 ms,
            // startMillis is 1,000,000,000 − 900,000 = 999,100,000; the 1000L literal makes the
            // product long.
            long startMillis = currentMillis - (dccPollInterval * 60 * 1000L);

            JSONObject startTimeFilter = new JSONObject();
            startTimeFilter.put("FieldName", "START_TIME");
            startTimeFilter.put("FilterOperator", "GE");
            // Instant.toString gives an ISO-8601 UTC timestamp, which is the form sent as the
            // START_TIME value.
            startTimeFilter.put("FieldValue", Instant.ofEpochMilli(startMillis).toString());

            JSONArray filters = new JSONArray();
            filters.put(startTimeFilter);
            payload.put("Filters", filters);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSGlueCrawlerConstants::addCrawlerRunsDCCFilter::Error" + e.getMessage());
        }
    }

    private AmazonTabularAPIConstants getClassifiersTable() {
        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        tableValuesConfig.put("ClassifierName", new String[]{"$.Classifier.CsvClassifier.Name", "getClassifierName"});
        tableValuesConfig.put("ClassifierType", new String[]{"$.Classifier", "getClassifierType"});
        tableValuesConfig.put("ClassifierCreationTime", new String[]{"$.Classifier.CsvClassifier.CreationTime", "getClassifierCreationTime"});

        Set<String> headerKeySet = new LinkedHashSet<>(tableValuesConfig.keySet());

        AmazonTabularAPIConstants classifiers = new AmazonTabularAPIConstants();
        classifiers.setTableName("Classifiers");
        classifiers.setSource(AmazonCustomTypes.GET_API);
        // Each entry in $.Crawler.Classifiers, a list of names, is described one at a time through
        // the method named below, and the column paths are read from each GetClassifier response.
        classifiers.setSourceParsingType(AmazonCustomTypes.DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON);
        classifiers.setSourceNodeName("$.Crawler.Classifiers");
        classifiers.setTableValuesConfig(tableValuesConfig);
        classifiers.setTableHeaders(headerKeySet);
        classifiers.setPrimaryColumn("ClassifierName");
        // Caps the table at 20 classifier rows.
        classifiers.setMaxTableRecords(20);
        classifiers.setDescribeAPIMethodName("describeClassifier");
        classifiers.setSkipTabularAPIData(objects -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) objects[0];
                // Same rule as the runs table's check, but it reads the ClassifiersDCC component.
                return !AWSUtil.isDcComponentEnabled(monitorProps, CLASSIFIERS_DCC, AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AWSGlueCrawlerConstants::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
        });
        return classifiers;
    }

    public APIRequests describeClassifier(Object[] objects) {
        // The first element must be the classifier name as a String; any other type throws
        // ClassCastException.
        String classifierName = (String) objects[0];

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSGlue.GetClassifier");

        JSONObject payload = new JSONObject();
        payload.put("Name", classifierName);

        // Passes null query parameters, unlike the list and get requests, which pass the inherited
        // queryParameters.
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", "/", headers, null, "/");
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);

        return apiRequests;
    }

    private AmazonTabularAPIConstants getCrawlerSourceTable() {
        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        // No column has a JSON path; getValueFromJSONItem resolves each one from the items that
        // getCrawlerSources returns.
        tableValuesConfig.put("SourceName", new String[]{"getValueFromJSONItem", ""});
        tableValuesConfig.put("SourceConnectionName", new String[]{"getValueFromJSONItem", ""});
        tableValuesConfig.put("SourcePath", new String[]{"getValueFromJSONItem", ""});
        tableValuesConfig.put("SourceTablesCount", new String[]{"getValueFromJSONItem", ""});

        Set<String> headerKeySet = new LinkedHashSet<>(tableValuesConfig.keySet());

        AmazonTabularAPIConstants crawlerSource = new AmazonTabularAPIConstants();
        crawlerSource.setSource(AmazonCustomTypes.CUSTOM);
        crawlerSource.setSourceCustomMethodName("getCrawlerSources");
        crawlerSource.setTableValuesConfig(tableValuesConfig);
        crawlerSource.setTableHeaders(headerKeySet);
        // SourcePath is the primary column, so each row is identified by its source path.
        crawlerSource.setPrimaryColumn("SourcePath");
        crawlerSource.setMaxTableRecords(20);
        return crawlerSource;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Glue crawlers are offered for every account type.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // Gives no default region; with useGlobalRegion false, each resource's region comes from
        // its REGION argument.
        return null;
    }
}
