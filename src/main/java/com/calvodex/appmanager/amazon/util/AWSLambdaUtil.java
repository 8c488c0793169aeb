/*
 * Fetches per-region Lambda@Edge CloudWatch metrics for a Lambda function linked to CloudFront
 * distributions and stores them as the "LambdaEdgeRegions" table. callMain flags whether the
 * function is an edge function and checks an AWSUtil gate. It then collects regions from each
 * distribution and runs one CloudWatch request per region. monitorProps is shared and modified
 * along the way: "TempLambdaFunctionName" is left set, and "AmazonCloudFrontARN" is set per
 * distribution and then removed.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AWSLambdaUtil {

    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String,Map<String,Map<String,String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    /**
     * Both of these fields are filled in by callMain rather than the constructor, so they are only
     * valid after it has started.
     */
    private long resourceID;
    private String monitorType;

    public AWSLambdaUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics, Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, Set<String>> tableHeaders, ErrorBuilder errorBuilder, Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    public String callMain() {
        
        // A missing or non-numeric "resourceid" throws NumberFormatException out of callMain,
        // because nothing catches it here.
        resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        monitorType = monitorProps.getProperty("RESOURCETYPE");
        String cloudFrontIds = monitorProps.getProperty("CloudFrontDistributionIDs");
        // A dash is treated the same as a blank value, meaning there are no distributions.
        boolean isLambdaEdge = StringUtils.isNotBlank(cloudFrontIds) && !"-".equals(cloudFrontIds);
        configMetrics.put("IsLambdaEdge", String.valueOf(isLambdaEdge));
        
        // Region fetching runs only when both the edge flag and the AWSUtil check for
        // "LambdaEdgeRegions" pass.
        if(isLambdaEdge && AWSUtil.isDcComponentEnabled(monitorProps, "LambdaEdgeRegions", (int) resourceID)) {
            Set<String> regions = fetchCloudFrontRegions();
            fetchCWDataInLambdaEdgeRegions(regions);
        }
		else {
			AMLog.logCloudMonitorDebug("Skipping fetching Lambda@Edge metrics for resourceID: " + resourceID + " and isLambdaEdge: " + isLambdaEdge);
        }
        return null;
    }

    private void fetchCWDataInLambdaEdgeRegions(Set<String> regions){
        // This property is stored before the empty-region check, so it remains in monitorProps
        // even when no regions are found.
        String tempLambdaFunctionName = "us-east-1."+monitorProps.getProperty("FUNCTION");
        monitorProps.put("TempLambdaFunctionName", tempLambdaFunctionName);

        if(regions == null || regions.isEmpty()){
            return;
        }

        Map<String, Map<String, String>> resultMap = new HashMap<>();

        for(String region : regions){
            Map<String, String> metricsMap = new HashMap<>();
            metricsMap.put("EdgeRegion", region);
            // Map.get returns null for a region code that is not in the lookup map, so
            // EdgeRegionName can be null.
            metricsMap.put("EdgeRegionName", AmazonResourcesConstants.regionWiseCodeAndNames.get(region));

            Map<String, Map<String, String>> singleRegionMap = new HashMap<>();
            singleRegionMap.put(region, metricsMap);

            // A fresh request object per region receives a map holding only this region's row.
            // That same metricsMap object is then placed into resultMap.
            CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, singleRegionMap, monitorProps, resourceID, errorBuilder, false);
            cloudWatchAPIRequests.setRegion(region);
            cloudWatchAPIRequests.getMetricData(monitorType,"LambdaEdgeRegions");

            resultMap.put(region, metricsMap);
        }
        tabularMetrics.put("LambdaEdgeRegions", resultMap);
        // Only the first two of these seven columns are filled in by this class.
        tableHeaders.put("LambdaEdgeRegions", new LinkedHashSet<>(Arrays.asList("EdgeRegion","EdgeRegionName","EdgeInvocations","EdgeErrors","EdgeThrottles","EdgeDurationAvg","EdgeConcurrentExecutions")));
    }


    private Set<String> fetchCloudFrontRegions(){
        // The HashSet removes regions shared by several distributions, but it does not keep their
        // order.
        Set<String> regions = new HashSet<>();
        try{
            String cloudFrontIds = monitorProps.getProperty("CloudFrontDistributionIDs");

            if(StringUtils.isNotBlank(cloudFrontIds)){

                // The IDs are split on commas without trimming, so any surrounding spaces stay
                // part of each ID.
                String[] cloudFrontIdArray = cloudFrontIds.split(",");

                for(String cloudFrontID : cloudFrontIdArray){

                    // Reuse the CloudFront Lambda error region lookup per distribution
                    monitorProps.put("AmazonCloudFrontARN", "/"+cloudFrontID);
                    // The calculator is created after "AmazonCloudFrontARN" has been set in
                    // monitorProps for the current distribution.
                    CustomValueCalculator customValueCalculator = new CustomValueCalculator("", "", "", null, monitorProps, null);
                    List<String> regionsList = customValueCalculator.getCloudFrontLambdaErrorRegions();
                    if(regionsList != null && !regionsList.isEmpty()){
                        regions.addAll(regionsList);
                    }
                }
            }

        }catch(Exception e){
            // An exception stops the loop, and the method returns the regions gathered so far.
            AMLog.logCloudMonitorDebug("Exception while fetching CloudFront regions for resourceID: " + resourceID + " and monitorType: " + monitorType, e);
        }finally {
            // The per-distribution ARN key is removed even on failure, so it does not remain in
            // the shared monitorProps.
            monitorProps.remove("AmazonCloudFrontARN");
        }
        return regions;
    }
}
