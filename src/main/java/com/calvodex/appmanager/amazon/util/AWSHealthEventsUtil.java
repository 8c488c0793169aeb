package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility to retrieve AWS Health dashboard data using:
 * - Region: us-east-1
 * - Service: "health"
 * - X-Amz-Target: AWSHealth_20160804.*
 *
 * Categories processed: open, closed, upcoming
 */
public class AWSHealthEventsUtil {

    private static final String LOG_PREFIX = "AWSHealthEventsUtil";

    // AWS Health Global Endpoint -> us-east-1
    private static final String DEFAULT_REGION = "us-east-1";

    // Number of eventArns sent per DescribeAffectedEntities call
    private static final int MAX_EVENT_ARNS_PER_CALL = 10;

    // Event status / category codes
    private static final String STATUS_OPEN = "open";
    private static final String STATUS_CLOSED = "closed";
    private static final String STATUS_UPCOMING = "upcoming";

    // Column keys
    private static final String COL_EVENT_NAME     = "EventName";
    private static final String COL_EVENT_REGION   = "EventRegion";
    private static final String COL_EVENT_SERVICE  = "EventService";
    private static final String COL_EVENT_ARN      = "EventArn";

    // Column prefixes of the source tables
    private static final String PREFIX_ONGOING  = "OE_";
    private static final String PREFIX_HISTORY  = "EH_";
    private static final String PREFIX_UPCOMING = "UE_";

    // Status → counter array index mapping
    private static final Map<String, Integer> STATUS_INDEX_MAP = new HashMap<>();
    static {
        // Slot order must match IDX_OPEN, IDX_CLOSED and IDX_UPCOMING, since putGroupedTable reads
        // the slots by those constants.
        STATUS_INDEX_MAP.put(STATUS_OPEN,     0);
        STATUS_INDEX_MAP.put(STATUS_CLOSED,   1);
        STATUS_INDEX_MAP.put(STATUS_UPCOMING, 2);
    }

    // Counter indices: [open, closed, upcoming, total]
    private static final int IDX_OPEN     = 0;
    private static final int IDX_CLOSED   = 1;
    private static final int IDX_UPCOMING = 2;
    private static final int IDX_TOTAL    = 3;
    /**
     * Three status slots plus one total slot.
     */
    private static final int COUNTER_SIZE = 4;

    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private long   resourceID;

    public AWSHealthEventsUtil(
            Map<String, String> configMetrics,
            Map<String, String> cwMetrics,
            Map<String, Map<String, Map<String, String>>> tabularMetrics,
            Map<String, Set<String>> tableHeaders,
            ErrorBuilder errorBuilder,
            Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    /**
     * Builds per type, region and service summaries from the ongoing, history and upcoming tables,
     * then queries affected entities for the collected event ARNs. Always returns null.
     */
    public String callMain() {
        // Resolve resourceID
        try {
            resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        } catch (NumberFormatException e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::Invalid resourceID::" + e.getMessage());
            // Without a numeric resource id nothing is computed and no metrics or tables are
            // written.
            return null;
        }

        // Retrieve already computed tables from tabularMetrics
        Map<String, Map<String, String>> ongoingEvents = tabularMetrics.get("OngoingEvents");
        Map<String, Map<String, String>> eventHistory = tabularMetrics.get("EventHistory");
        Map<String, Map<String, String>> upcomingEvents = tabularMetrics.get("UpcomingEvents");

        // A missing table counts as zero events.
        int openCount     = ongoingEvents  != null ? ongoingEvents.size()  : 0;
        int closedCount   = eventHistory   != null ? eventHistory.size()   : 0;
        int upcomingCount = upcomingEvents != null ? upcomingEvents.size() : 0;

        configMetrics.put("EventsOpen",     String.valueOf(openCount));
        configMetrics.put("EventsClosed",   String.valueOf(closedCount));
        configMetrics.put("EventsUpcoming", String.valueOf(upcomingCount));
        // The total is the sum of the three table sizes, so an event present in more than one
        // table is counted more than once.
        configMetrics.put("EventsTotal",    String.valueOf(upcomingCount + closedCount + openCount));

        // Per-dimension counter maps
        // Key: dimension value, Value: [open, closed, upcoming, total]
        Map<String, int[]> typeCounters     = new LinkedHashMap<>();
        Map<String, int[]> regionCounters   = new LinkedHashMap<>();
        Map<String, int[]> serviceCounters  = new LinkedHashMap<>();

        // Collect EventArns for describe-affected-entities
        List<String> eventArns = new ArrayList<>();

        // Process all three health tables
        processTableForGrouping(ongoingEvents,  PREFIX_ONGOING,  STATUS_OPEN,     typeCounters, regionCounters, serviceCounters, eventArns);
        processTableForGrouping(eventHistory,   PREFIX_HISTORY,  STATUS_CLOSED,   typeCounters, regionCounters, serviceCounters, eventArns);
        processTableForGrouping(upcomingEvents, PREFIX_UPCOMING, STATUS_UPCOMING, typeCounters, regionCounters, serviceCounters, eventArns);

        // Build output tables from counter maps
        putGroupedTable("EventTypes",     typeCounters,    "EventTypeName",  "EventTypeOpen",  "EventTypeClosed",  "EventTypeUpcoming",  "EventTypeTotal");
        putGroupedTable("RegionDetails",  regionCounters,  "RegionName",     "RegionOpen",     "RegionClosed",     "RegionUpcoming",     "RegionTotal");
        putGroupedTable("ServiceDetails", serviceCounters, "ServiceName",    "ServiceOpen",    "ServiceClosed",    "ServiceUpcoming",    "ServiceTotal");

        // Resource Details - describe-affected-entities with batching
        buildResourceDetailsTable(eventArns);

        return null;
    }
  
    /**
     * Classify a single event (1 event = 1 event type, 1 region, 1 service) and
     * increment counters in their respective maps. Also collects EventArn for
     * later describe-affected-entities API call.
     *
     * @param table         the tabular data for the event category
     * @param prefix        column prefix (e.g., "OE_", "EH_", "UE_")
     * @param statusLabel   one of: open, closed, upcoming
     */
    private void processTableForGrouping(
            Map<String, Map<String, String>> table,
            String prefix,
            String statusLabel,
            Map<String, int[]> typeCounters,
            Map<String, int[]> regionCounters,
            Map<String, int[]> serviceCounters,
            List<String> eventArns) {

        if (table == null || table.isEmpty()) {
            return;
        }

        for (Map<String, String> row : table.values()) {
            try {
                // EventName - EventType
                incrementCounter(typeCounters, row.getOrDefault(prefix + COL_EVENT_NAME, "Unknown"), statusLabel);

                // EventRegion - Region-wise classification
                incrementCounter(regionCounters, row.getOrDefault(prefix + COL_EVENT_REGION, "global"), statusLabel);

                // EventService - Service-wise classification
                incrementCounter(serviceCounters, row.getOrDefault(prefix + COL_EVENT_SERVICE, "Unknown"), statusLabel);

                // Collect EventArn for describe-affected-entities
                String arn = row.get(prefix + COL_EVENT_ARN);
                // Blank ARNs are skipped so they are never sent in a request.
                if (StringUtils.isNotBlank(arn)) {
                    eventArns.add(arn);
                }

            } catch (Exception e) {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::processTableForGrouping::" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /** Increment the matching counter slot for the given status label. */
    private static void incrementCounter(Map<String, int[]> counters, String key, String statusLabel) {
        // Creates a zeroed counter array the first time a key is seen.
        int[] counts = counters.computeIfAbsent(key, k -> new int[COUNTER_SIZE]);
        Integer idx = STATUS_INDEX_MAP.get(statusLabel);
        // An unknown status label still raises the total but no status slot.
        if (idx != null) {
            counts[idx]++;
        }
        // The total slot is raised once per event, so it equals open plus closed plus upcoming
        // whenever the label is known.
        counts[IDX_TOTAL]++;
    }

    /**
     * Register a table in the metrics maps.
     *
     * @param tableName  the table identifier
     * @param rows       the table data (key = row index, value = column map)
     * @param columns    the column headers
     */
    private void putTable(String tableName, Map<String, Map<String, String>> rows, List<String> columns) {
        // Replaces any table already stored under this name.
        tabularMetrics.put(tableName, rows);
        tableHeaders.put(tableName, new LinkedHashSet<>(columns));
    }

    /**
     * Convert grouped counter maps into tabular metrics.
     *
     * @param tableName         table identifier
     * @param counters          counter map
     * @param nameCol           column name for the dimension (e.g., EventTypeName)
     * @param openCol           column name for open count (e.g., EventTypeOpen)
     * @param closedCol         column name for closed count (e.g., EventTypeClosed)
     * @param upcomingCol       column name for upcoming count (e.g., EventTypeUpcoming)
     * @param totalCol          column name for total count (e.g., EventTypeTotal)
     */
    private void putGroupedTable(
            String tableName,
            Map<String, int[]> counters,
            String nameCol,
            String openCol,
            String closedCol,
            String upcomingCol,
            String totalCol) {

        Map<String, Map<String, String>> tableRows = new LinkedHashMap<>();
        int rowIndex = 0;

        for (Map.Entry<String, int[]> entry : counters.entrySet()) {
            try {
                int[] c = entry.getValue();
                Map<String, String> row = new LinkedHashMap<>(5);

                row.put(nameCol, entry.getKey());
                row.put(openCol, String.valueOf(c[IDX_OPEN]));
                row.put(closedCol, String.valueOf(c[IDX_CLOSED]));
                row.put(upcomingCol, String.valueOf(c[IDX_UPCOMING]));
                row.put(totalCol, String.valueOf(c[IDX_TOTAL]));
                // Row keys are sequential indexes as strings, starting at "0" and following the
                // insertion order of the counter map.
                tableRows.put(String.valueOf(rowIndex++), row);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::putGroupedTable::" + e.getMessage());
                e.printStackTrace();
            }
        }
        // The table and its headers are always written, even when empty, so a later pass replaces
        // the earlier table.
        tabularMetrics.put(tableName, tableRows);

        Set<String> headers = new LinkedHashSet<>(5);
        headers.add(nameCol);
        headers.add(openCol);
        headers.add(closedCol);
        headers.add(upcomingCol);
        headers.add(totalCol);
        tableHeaders.put(tableName, headers);
    }

    /**
     * Build ResourceDetails table by calling describe-affected-entities
     * with eventArns in batches of 10.
     */
    private void buildResourceDetailsTable(List<String> eventArns) {
        Map<String, Map<String, String>> resourceDetails = new LinkedHashMap<>();
        int rowIndex = 0;

        //  API call
        for (int i = 0; i < eventArns.size(); i += MAX_EVENT_ARNS_PER_CALL) {
            try {
                int end = Math.min(i + MAX_EVENT_ARNS_PER_CALL, eventArns.size());
                // subList is a view of eventArns, so the list must not change while batching.
                List<String> batch = eventArns.subList(i, end);

                JSONArray entities = callDescribeAffectedEntities(batch);
                if (entities != null) {
                    // Process entities from JSON Array
                    for (int j = 0; j < entities.length(); j++) {
                        try {
                            JSONObject entity = entities.getJSONObject(j);

                            String entityValue = entity.optString("entityValue", "");
                            String eventArn = entity.optString("eventArn", "");
                            String eventStatus = entity.optString("statusCode", "");
                             // Filter out entities with status 'RESOLVED'
                            if(!"RESOLVED".equals(eventStatus)) {
                                Map<String, String> newRow = new LinkedHashMap<>(5);
                                newRow.put("EntityValue", entityValue);
                                newRow.put("EventArn", eventArn);
                                newRow.put("EntityStatus", eventStatus);
                                newRow.put("LastUpdatedTime", convertEpochSecondsToDate(entity, "lastUpdatedTime"));
                                // Combined key joining entity and event with "_", e.g. value "i-1"
                                // and ARN "a" become "i-1_a".
                                newRow.put("EntityValue_EventArn",entityValue + "_" + eventArn);
                                // Row numbering runs across all batches, so the keys stay unique
                                // for the whole table.
                                resourceDetails.put(String.valueOf(rowIndex++), newRow);
                            }
                        } catch (Exception e) {
                            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::buildResourceDetailsTable::" + e.getMessage());
                    		e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // A failed batch adds an error entry and batching goes on; rows from other batches
                // are kept. An error is added for each failing batch.
                AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::buildResourceDetailsTable()::Error fetching affected entities::" + e.getMessage());
                errorBuilder.addError(2, "ResourceDetails", false, "am.aws.health.events.resource.details.error", new String[0]);
            }
        }

        List<String> resourceHeaders = Arrays.asList("EntityValue", "EventArn", "EntityStatus", 
            "LastUpdatedTime", "EntityValue_EventArn");
        // Written even when no ARNs were collected, leaving an empty ResourceDetails table with
        // headers.
        putTable("ResourceDetails", resourceDetails, resourceHeaders);
    }

    /**
     * Convert epoch seconds (e.g. 1.775605269E9) to a human-readable date string.
     * Returns "" if the field is missing, or the raw value if it is unparseable.
     */
    private static String convertEpochSecondsToDate(JSONObject json, String fieldName) {
        if (!json.has(fieldName)) return "";
        try {
            // Seconds are multiplied by 1000 to get milliseconds; the fraction below a millisecond
            // is dropped by the long cast.
            long millis = (long) (json.getDouble(fieldName) * 1000);
            return new java.util.Date(millis).toString();
        } catch (Exception e) {
            // Any failure in parsing returns the raw value as text instead of an empty string.
            return String.valueOf(json.get(fieldName));
        }
    }

    /**
     * POST DescribeAffectedEntities to the AWS Health API.
     */
    private JSONArray callDescribeAffectedEntities(List<String> eventArns) {
        // A TreeMap keeps the header names sorted by key.
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("content-type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSHealth_20160804.DescribeAffectedEntities");

        try {
            JSONObject filter = new JSONObject();
            filter.put("eventArns", new JSONArray(eventArns));

            JSONObject payload = new JSONObject();
            payload.put("filter", filter);

            APIRequests apiRequests = new APIRequests("health", "POST", "/", headers, new TreeMap<>(), "/");
            apiRequests.setResponseType("application/json");
            apiRequests.setPayload(payload);

            // Always uses the fixed DEFAULT_REGION, whatever region the monitor itself is in.
            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, DEFAULT_REGION, monitorProps);

            if (apiResponse == null) {
                return null;
            }

            String responseBody = apiResponse.getProperty("response");

            // Handle empty response body
            if (StringUtils.isBlank(responseBody)) {
                // Check for API-level errors
                String error = AWSUtil.parseErrorMessage(apiResponse);
                if (StringUtils.isNotBlank(error)) {
                    AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::callDescribeAffectedEntities()::API error::" + error);
                }
                // A blank body means no entities for this batch; any error text is only logged.
                return null;
            }
            JSONObject responseJson = new JSONObject(responseBody);
            // Returns null when the response has no "entities" array.
            return responseJson.optJSONArray("entities");

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::callDescribeAffectedEntities()::Exception::" + e.getMessage());
    		e.printStackTrace();
        }

        return null;
    }
}
