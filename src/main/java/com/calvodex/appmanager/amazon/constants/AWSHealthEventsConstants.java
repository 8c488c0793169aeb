/*
 * Monitors AWS Health events grouped by event type category. The list request calls
 * DescribeEventAggregates grouped on eventTypeCategory, and each aggregate becomes a monitor whose
 * primary argument is its aggregateValue. The get request filters the aggregates to that one
 * category and reads its count as EventsTotal. Three event tables come from buildTableConfig; they
 * differ in column prefix, status codes and time filter, and each calls DescribeEvents filtered by
 * the monitor's category. Every request targets us-east-1 and uses headers copied from
 * requestHeaders.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWSHealthEventsConstants extends AmazonAPIConstants
{
    public AWSHealthEventsConstants() {
        serviceName = "health";
        // The region is fixed to us-east-1, both here and in the REGION configuration header and
        // getDefaultRegion.
        useGlobalRegion = true;
        getAPIURI = "/";
        listAPIURI = "/";
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSHealthEventsCategory"};   //aggregateValue
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.eventAggregates";
        responseType = "application/json";
        stateMetricValues = new String[]{};
        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSHealthEventsUtil";

        //Configuration Metrics
        configurationMetrics.put("EventsTotal", new String[]{"$.eventAggregates[0].count",""});

        //Monitor configuration headers
        monitorCONFHeaders.put("Resource Name", new Object[]{"aggregateValue", AmazonCustomTypes.JSON_PATH,"getAWSHealthCategoryName"});
        // Resource and display names pass aggregateValue through getAWSHealthCategoryName, while
        // the primary argument below keeps the raw value.
        monitorCONFHeaders.put("Display Name", new Object[]{"aggregateValue", AmazonCustomTypes.JSON_PATH,"getAWSHealthCategoryName"});
        monitorCONFHeaders.put("@Argument-AWSHealthEventsCategory", new Object[]{"aggregateValue", AmazonCustomTypes.JSON_PATH});  //Primary argument
        // The region argument is the constant us-east-1, not a value read from the response.
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"us-east-1", AmazonCustomTypes.CONSTANT});

        paginationDetails.put("nextToken","$.nextToken");
        // The nextToken from each response is written back into the JSON payload rather than sent
        // as a query parameter.
        paginationDetails.put("ReplaceInPayload","true");

        // getMonitorHeaders copies this map into every per-call header set, so each request
        // carries this content type.
        requestHeaders.put("content-type","application/x-amz-json-1.1");

        // The prefixes keep column names apart across the three tables, for example OE_EventArn
        // and EH_EventArn. Only EventHistory is limited to the last 24 hours.
        tabularMetrics.put("OngoingEvents", buildTableConfig("OngoingEvents","OE_",new String[]{"open"},false));
        tabularMetrics.put("UpcomingEvents", buildTableConfig("UpcomingEvents","UE_",new String[]{"upcoming"},false));
        tabularMetrics.put("EventHistory", buildTableConfig("EventHistory","EH_",new String[]{"closed"},true));
    }

    /**
     * With no filter, the response holds one aggregate per category, and each becomes a monitor.
     */
    public APIRequests getAPIRequestObjectForListAPI()
    {
        JSONObject payload = new JSONObject();
        payload.put("aggregateField", "eventTypeCategory");

        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("DescribeEventAggregates"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object)
    {
        JSONObject filter = new JSONObject();
        // A null object[0] throws NullPointerException from toString().
        filter.put("eventTypeCategories", new JSONArray().put(object[0].toString()));

        JSONObject payload = new JSONObject();
        payload.put("aggregateField", "eventTypeCategory");
        payload.put("filter", filter);   //Example: {"eventTypeCategories":["issue"]}

        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeEventAggregates"), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    /**
     * Works on a new TreeMap, so adding x-amz-target never changes the shared requestHeaders. For
     * example, "DescribeEventAggregates" becomes "AWSHealth_20160804.DescribeEventAggregates".
     */
    private SortedMap<String, String> getMonitorHeaders(String apiName) {
        SortedMap<String, String> headers = new TreeMap<>(requestHeaders);
        headers.put("x-amz-target", "AWSHealth_20160804." + apiName);
        return headers;
    }

    private AmazonTabularAPIConstants buildTableConfig(String tableName, String prefix, String[] statusCodes,
                                                       boolean includeTimeFilter) {
        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
        tableValuesConfig.put(prefix + "EventName",           new String[]{"eventTypeCode", ""});
        tableValuesConfig.put(prefix + "EventStatus",         new String[]{"statusCode", ""});
        tableValuesConfig.put(prefix + "EventRegion",         new String[]{"region", ""});
        tableValuesConfig.put(prefix + "EventService",        new String[]{"service", ""});
        tableValuesConfig.put(prefix + "EventStartTime",      new String[]{"startTime", "convertJsTimestampToDate"});
        tableValuesConfig.put(prefix + "EventLastUpdated",    new String[]{"lastUpdatedTime", "convertJsTimestampToDate"});
        tableValuesConfig.put(prefix + "EventArn",            new String[]{"arn", ""});

        Set<String> headers = new LinkedHashSet<>(tableValuesConfig.keySet());

        AmazonTabularAPIConstants config = new AmazonTabularAPIConstants();
        config.setTableName(tableName);
        config.setSource(AmazonCustomTypes.LIST_API);
        config.setListAPIServiceName("health");
        config.setListAPIMethodName("POST");
        config.setListAPIURI("/");
        config.setListAPIResponseType("application/json");
        config.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        // Each element of the response's events array becomes one table row.
        config.setSourceNodeName("events");
        config.getHeadersForListAPI().put("content-type", "application/x-amz-json-1.1");
        config.getHeadersForListAPI().put("x-amz-target", "AWSHealth_20160804.DescribeEvents");
        config.setPaginationParamName("nextToken");
        config.setPaginationValueXPath("$.nextToken");
        config.setPaginationDetails("ReplaceInPayload");

        config.setTableValuesConfig(tableValuesConfig);
        config.setTableHeaders(headers);
        // The event ARN, under the table's prefix, is the row key.
        config.setPrimaryColumn(prefix + "EventArn");
        config.setMaxTableRecords(3000);

        // Build payload dynamically from monitor CONF property
        config.setPayloadBiFunction((configMetrics, monitorProps) -> {
            // The category comes from the monitor's AWSHealthEventsCategory property, and the
            // statusCodes array passed to buildTableConfig sets the eventStatusCodes filter.
            String category = monitorProps.getProperty("AWSHealthEventsCategory");
            JSONObject filter = new JSONObject();
            filter.put("eventTypeCategories", new JSONArray().put(category));
            JSONArray statusArray = new JSONArray();
            for (String sc : statusCodes) statusArray.put(sc);
            filter.put("eventStatusCodes", statusArray);


            // Times are in epoch seconds. For example, now = 100000 gives from = 100000 - 86400 =
            // 13600, so only events that started in the last day are returned.
            if (includeTimeFilter) {
                long now             = System.currentTimeMillis() / 1000;
                long twentyFourHoursAgo = now - (24 * 60 * 60);
                JSONObject startTimes = new JSONObject();
                startTimes.put("from", twentyFourHoursAgo);
                filter.put("startTimes", new JSONArray().put(startTimes));
            }

            JSONObject body = new JSONObject();
            body.put("filter",     filter);
            // Each page returns up to 100 events; the 3000-row cap matches thirty full pages.
            body.put("maxResults", 100);
            return body;
        });

        return config;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        // Supported unless the account type is govcloud or china, ignoring case; a null account
        // type counts as supported.
        return !"govcloud".equalsIgnoreCase(accountType)&&!"china".equalsIgnoreCase(accountType);
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // us-east-1 is returned whatever the properties hold.
        return "us-east-1";
    }

}
