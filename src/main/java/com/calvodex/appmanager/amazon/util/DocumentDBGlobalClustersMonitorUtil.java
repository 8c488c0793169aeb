/*
 * Fetches CloudWatch data for each secondary member of a DocumentDB global cluster, using that
 * member's own region. callMain reads the resource ID and type from monitorProps, then walks the
 * "SecondaryMembers" table in tabularMetrics. For each row it runs a fresh CloudWatchAPIRequests
 * scoped to one cluster identifier and one region. The maps, properties and error builder come
 * from the caller, and this class hands them on to each request.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DocumentDBGlobalClustersMonitorUtil {

    /* To maintain Attribute and its Corresponding value */
    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    /**
     * Keyed by table name, then by row key, then by column name; only the "SecondaryMembers" table
     * is read here.
     */
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;

    private long resourceID;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private String monitorType;


    public DocumentDBGlobalClustersMonitorUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics, Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, Set<String>> tableHeaders, ErrorBuilder errorBuilder, Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    /**
     * Must run before the region loop, because that loop uses the resourceID and monitorType set
     * here. Long.parseLong throws NumberFormatException when "resourceid" is missing or not
     * numeric, and nothing here catches it. The method returns null in every case.
     */
    public String callMain() {
        resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        monitorType = monitorProps.getProperty("RESOURCETYPE");
        getCloudWatchDataForSecondaryRegions();
        return null;
    }

    private void getCloudWatchDataForSecondaryRegions() {
        Map<String, Map<String, String>> secondaryRegions = tabularMetrics.get("SecondaryMembers");
        // A missing table means no request is made and no error is recorded.
        if(secondaryRegions != null) {
            for(Map.Entry<String, Map<String, String>> entry : secondaryRegions.entrySet()) {
                // The try sits inside the loop, so a failure on one row is logged and the
                // remaining rows still run.
                try {
                    Map<String, String> metricsMap = entry.getValue();
                    String dbIdentifier = metricsMap.get("SourceDBClusterIdentifier");
                    // The region is the third comma-separated part of the row key
                    String apiRegion = entry.getKey().split(",")[2];
                    // The single-entry map limits the request to this row's cluster, keyed by its
                    // source identifier.
                    Map<String, Map<String, String>> tempMap = new HashMap<>();
                    tempMap.put(dbIdentifier, metricsMap);
                    CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, tempMap, monitorProps, resourceID, errorBuilder, false);
                    cloudWatchAPIRequests.setRegion(apiRegion);
                    cloudWatchAPIRequests.getMetricData(monitorType, "SecondaryMembers");
                } catch(Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("DocumentDBGlobalClustersMonitorUtil::getCloudWatchDataForSecondaryRegions()::Exception while fetching CloudWatch data for secondary region in DocumentDB Global Clusters monitor: " + e.getMessage());
                }
            }
        }
    }
}
