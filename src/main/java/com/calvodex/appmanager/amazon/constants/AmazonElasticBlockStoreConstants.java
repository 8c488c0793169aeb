/*
 * Builds the per-region monitoring setup for EBS volumes on the ec2 service by filling the maps
 * inherited from AmazonAPIConstants. Scalar metrics are XPath count and sum expressions evaluated
 * over a DescribeVolumes response. Snapshot counts come from a separate DescribeSnapshots call.
 * Tables take their rows from the same DescribeVolumes response, from their own list API calls
 * (DescribeSnapshots, DescribeFastSnapshotRestores) or from named custom methods.
 * getAPIRequestObjectForGetAPI builds the DescribeVolumes request, and hasResourcesInRegion reuses
 * it to check whether a region holds any volume. Table row limits are read from global config and
 * clamped to a range.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The constructor only assigns fields inherited from AmazonAPIConstants, so every metric and table
 * definition is fixed when the object is created.
 */
public class AmazonElasticBlockStoreConstants extends AmazonAPIConstants
{
    public AmazonElasticBlockStoreConstants()
    {
        this.serviceName = "ec2";
        
        // With the global region off and isRegionBasedMonitor set, each request goes to the ec2
        // endpoint of the region being monitored.
        this.useGlobalRegion = false;
        
        this.getAPIURI = "/";
        
        // The argument name here matches the "@Argument-AmazonElasticBlockStoreName" header set
        // below, which links the monitor's primary argument to the region name.
        this.getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonElasticBlockStoreName" };
        
        this.isRegionBasedMonitor = true;
        
        // The display-name prefix comes from the resource bundle, so it follows the UI locale
        // rather than being a literal.
        this.regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.ebs.fullname");
        
        this.responseType = "text/xml";
        
        this.stateMetricValues = new String[] { "", "" };
        
        // Each metric maps to a pair: an XPath expression and a formatter method name, which is
        // empty here. For example, three volume items with sizes 8, 8 and 100 give TotalVolumes 3
        // and TotalVolumeSize 116.
        this.configurationMetrics.put("TotalVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item)", "" });
        this.configurationMetrics.put("TotalVolumeSize", new String[] { "sum(DescribeVolumesResponse/volumeSet/item/size)", "" });

        // Each status count matches the status text exactly, so a volume falls into at most one of
        // these six counts.
        this.configurationMetrics.put("ErrorVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[status='error'])", "" });
        this.configurationMetrics.put("DeletedVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[status='deleted'])", "" });
        this.configurationMetrics.put("AvailableVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[status='available'])", "" });
        this.configurationMetrics.put("InUseVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[status='in-use'])", "" });
        this.configurationMetrics.put("DeletingVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[status='deleting'])", "" });
        this.configurationMetrics.put("CreatingVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[status='creating'])", "" });
        // Only items whose encrypted element reads exactly 'false' are counted; an item with no
        // such element is not counted.
        this.configurationMetrics.put("UnencryptedVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[encrypted='false'])", "" });
        this.configurationMetrics.put("MultiAttachmentVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[multiAttachEnabled='true'])", "" });
        // The FastSnapshotRestoreCredits table reads this count back to decide whether to skip its
        // own API call.
        this.configurationMetrics.put("FastSnapshotRestoredVolumes", new String[] { "count(DescribeVolumesResponse/volumeSet/item[fastRestored='true'])", "" });
        
        // Resource name, display name and monitor argument all resolve to the same regionName in a
        // DescribeRegions response, so one monitor is created per region.
        this.monitorCONFHeaders.put("Resource Name", new Object[] { "/DescribeRegionsResponse/regionInfo/regionName", AmazonCustomTypes.XML_PATH });
        this.monitorCONFHeaders.put("Display Name", new Object[] { "/DescribeRegionsResponse/regionInfo/regionName", AmazonCustomTypes.XML_PATH });
        this.monitorCONFHeaders.put("@Argument-AmazonElasticBlockStoreName", new Object[] { "/DescribeRegionsResponse/regionInfo/regionName", AmazonCustomTypes.XML_PATH });
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });
        
        // Maps the request parameter name to the XPath of the continuation token, so the
        // DescribeVolumes call is repeated while a nextToken comes back.
        this.paginationDetails.put("NextToken", "DescribeVolumesResponse/nextToken");
        
        this.tabularMetrics.put("VolumeDetails", getVolumeDetailsData());
        
        // getSnapshotCountMetrics is an instance method, unlike the static table builders, and
        // supplies scalar metrics from a second API call.
        this.additionalScalarAPIs.add(getSnapshotCountMetrics());
        
        this.tabularMetrics.put("SnapshotDetails", getSnapshotDetailsData());
        
        this.tabularMetrics.put("FastSnapshotRestoreCredits", getFastSnapshotRestoreData());
        
        // The four aggregation tables differ only in their column names and in the custom methods
        // that produce and count their rows.
        this.tabularMetrics.put("UnusedVolumesByType", getVolumeAggregationTable("UnusedVolumeTypeName", "UnusedVolumeTypeCount", "getEBSUnusedVolumeTypes", "getEBSUnusedVolumeCountByType"));
        this.tabularMetrics.put("UnusedVolumesByAZ", getVolumeAggregationTable("UnusedVolumeAZName", "UnusedVolumeAZCount", "getEBSUnusedVolumeAZs", "getEBSUnusedVolumeCountByAZ"));
        this.tabularMetrics.put("UsedVolumesByType", getVolumeAggregationTable("UsedVolumeTypeName", "UsedVolumeTypeCount", "getEBSUsedVolumeTypes", "getEBSUsedVolumeCountByType"));
        this.tabularMetrics.put("UsedVolumesByAZ", getVolumeAggregationTable("UsedVolumeAZName", "UsedVolumeAZCount", "getEBSUsedVolumeAZs", "getEBSUsedVolumeCountByAZ"));
    }
    
    /**
     * The argument is not read. Action and Version are written into the inherited queryParameters
     * map, so they remain there after the call, and the same URI is passed both as the request
     * path and as the last constructor argument.
     */
    public APIRequests getAPIRequestObjectForGetAPI(final Object[] obj)
    {
        this.queryParameters.put("Action", "DescribeVolumes");
        this.queryParameters.put("Version", "2016-11-15");
        
        APIRequests apiRequests = new APIRequests(this.getServiceName(), "GET", this.getGetApiUri(), null, this.queryParameters, this.getGetApiUri());
        apiRequests.setResponseType(this.getResponseType());
        return apiRequests;
    }
    
    private static AmazonTabularAPIConstants getVolumeDetailsData()
    {
        // The limit comes from global config, accepting 1 to 5000 and falling back to 2000.
        final int maxRecords = getMaxTableRecords("am.aws.ebs.volumes.maxrecords", 2000, 1, 5000);
        int maxResults = 1000;
        if (maxRecords < maxResults) {
            maxResults = maxRecords;
        }
        
        
        final Map<String, String[]> volumeDetailsValues = new LinkedHashMap<>();
        volumeDetailsValues.put("VolumeID", new String[] { "volumeId", "" });
        volumeDetailsValues.put("VolumeName", new String[] { "tagSet/item[key='Name']/value", "" });
        volumeDetailsValues.put("VolumeType", new String[] { "volumeType", "" });
        volumeDetailsValues.put("VolumeSize", new String[] { "size", "" });
        volumeDetailsValues.put("VolumeStatus", new String[] { "status", "" });
        volumeDetailsValues.put("AvailabilityZone", new String[] { "availabilityZone", "" });
        // The raw createTime is passed through convertDateToAge, so the column shows an age and
        // not a timestamp.
        volumeDetailsValues.put("VolumeAge", new String[] { "createTime", "convertDateToAge" });
        volumeDetailsValues.put("VolumeEncryptionState", new String[] { "encrypted", "setEnabledDisabledForBoolean" });
        volumeDetailsValues.put("VolumeEncryptionKey", new String[] { "kmsKeyId", "" });
        volumeDetailsValues.put("VolumeMultiAttachmentState", new String[] { "multiAttachEnabled", "setEnabledDisabledForBoolean" });
        volumeDetailsValues.put("VolumeSnapshotID", new String[] { "snapshotId", "" });
        volumeDetailsValues.put("VolumeFastRestored", new String[] { "fastRestored", "setYesNoForBoolean" });
        // These four columns read the nested attachmentSet of the volume item rather than the item
        // itself.
        volumeDetailsValues.put("AttachedEC2Instance", new String[] { "attachmentSet/item/instanceId", "" });
        volumeDetailsValues.put("AttachmentState", new String[] { "attachmentSet/item/status", "" });
        volumeDetailsValues.put("AssociatedResource", new String[] { "attachmentSet/item/device", "" });
        volumeDetailsValues.put("DeleteOnTermination", new String[] { "attachmentSet/item/deleteOnTermination", "setYesNoForBoolean" });
        
        final Set<String> headers = new LinkedHashSet<>(volumeDetailsValues.keySet());
        headers.add("VolumeReadBytes");
        headers.add("VolumeWriteBytes");
        headers.add("VolumeReadOps");
        headers.add("VolumeWriteOps");
        headers.add("VolumeTotalReadTime");
        headers.add("VolumeTotalWriteTime");
        headers.add("VolumeIdleTime");
        headers.add("VolumeQueueLength");
        headers.add("VolumeThroughputPercentage");
        headers.add("VolumeConsumedReadWriteOps");
        headers.add("BurstBalance");
        
        final AmazonTabularAPIConstants volumeDetails = new AmazonTabularAPIConstants();
        // GET_API with NODE_SET parsing means every node matching the source node name in the
        // DescribeVolumes response becomes one row.
        volumeDetails.setSource(AmazonCustomTypes.GET_API);
        volumeDetails.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        volumeDetails.setSourceNodeName("DescribeVolumesResponse/volumeSet/item");
        volumeDetails.setTableValuesConfig(volumeDetailsValues);
        volumeDetails.setTableHeaders(headers);
        volumeDetails.setPrimaryColumn("VolumeID");
        // The same NextToken pagination as the scalar metrics, so rows from later pages are
        // included up to the max-records limit.
        volumeDetails.setPaginationParamName("NextToken");
        volumeDetails.setPaginationValueXPath("DescribeVolumesResponse/nextToken");
        volumeDetails.fetchCloudWatchData(true);
        volumeDetails.setMaxTableRecords(maxRecords);
        
        return volumeDetails;
    }
    
    private AmazonScalarAPIConstants getSnapshotCountMetrics()
    {
        // A HashMap is enough here because the scalar metrics are looked up by name and have no
        // column order.
        final Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("TotalSnapshots", new String[] { "count(DescribeSnapshotsResponse/snapshotSet/item)", "" });
        metricsConfig.put("CompletedSnapshots", new String[] { "count(DescribeSnapshotsResponse/snapshotSet/item[status='completed'])", "" });
        metricsConfig.put("ErrorSnapshots", new String[] { "count(DescribeSnapshotsResponse/snapshotSet/item[status='error'])", "" });
        metricsConfig.put("PendingSnapshots", new String[] { "count(DescribeSnapshotsResponse/snapshotSet/item[status='pending'])", "" });
        metricsConfig.put("RecoverableSnapshots", new String[] { "count(DescribeSnapshotsResponse/snapshotSet/item[status='recoverable'])", "" });
        metricsConfig.put("RecoveringSnapshots", new String[] { "count(DescribeSnapshotsResponse/snapshotSet/item[status='recovering'])", "" });
        metricsConfig.put("TotalSnapshotSize", new String[] { "sum(DescribeSnapshotsResponse/snapshotSet/item/volumeSize)", "" });
        metricsConfig.put("ArchiveTierSnapshots", new String[] { "count(DescribeSnapshotsResponse/snapshotSet/item[storageTier='archive'])", "" });
        
        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("Action", "DescribeSnapshots");
        // Owner.1=self limits DescribeSnapshots to snapshots owned by the calling account. The
        // TreeMap keeps the parameters ordered by name.
        queryParams.put("Owner.1", "self");
        queryParams.put("Version", "2016-11-15");
        
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName("ec2");
        config.setApiURI("/");
        config.setHttpMethod("GET");
        config.setQueryParameters(queryParams);
        config.setMetricsConfig(metricsConfig);
        // The group key places these snapshot metrics under the snapshots tab in the web client.
        config.setUiGroupName("am.webclient.rum.tab.snapshots");
        
        return config;
    }
    
    private static AmazonTabularAPIConstants getSnapshotDetailsData()
    {
        
		// Same clamping as getMaxTableRecords, written inline. For example, "7000" is out of range
		// and becomes 2000, and "abc" throws NumberFormatException, which is logged while the 2000
		// default stays.
		int snapshotLimit = 2000;
		try {
		    snapshotLimit = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.ebs.snapshots.limit", "2000"));
		    snapshotLimit = (snapshotLimit > 0 && snapshotLimit <= 5000) ? snapshotLimit : 2000;
		} catch (Exception e) {
		    AMLog.logCloudMonitorDebug("Error parsing snapshot limit config, defaulting to 2000: " + e.getMessage());
		}
		
		final Map<String, String[]> snapshotDetailsValues = new LinkedHashMap<>();
		snapshotDetailsValues.put("SnapshotID", new String[] { "snapshotId", "" });
		snapshotDetailsValues.put("SnapshotName", new String[] { "tagSet/item[key='Name']/value", "" });
		snapshotDetailsValues.put("SnapshotVolumeID", new String[] { "volumeId", "" });
		snapshotDetailsValues.put("SnapshotVolumeSize", new String[] { "volumeSize", "" });
		snapshotDetailsValues.put("SnapshotStatus", new String[] { "status", "" });
		snapshotDetailsValues.put("SnapshotAge", new String[] { "startTime", "convertDateToAge" });
		// startTime feeds two columns through different formatters, one giving age and one giving
		// duration.
		snapshotDetailsValues.put("SnapshotDuration", new String[] { "startTime", "calculateSnapshotDuration" });
		snapshotDetailsValues.put("SnapshotDescription", new String[] { "description", "trimStringToColumnLimit" });
		snapshotDetailsValues.put("SnapshotEncryptionState", new String[] { "encrypted", "setEnabledDisabledForBoolean" });
		snapshotDetailsValues.put("SnapshotEncryptionKey", new String[] { "kmsKeyId", "" });
		snapshotDetailsValues.put("SnapshotStorageTier", new String[] { "storageTier", "" });
		snapshotDetailsValues.put("SnapshotProgress", new String[] { "progress", "trimPercentSign" });
		snapshotDetailsValues.put("SnapshotVolumeMapping", new String[] { "snapshotId", "getEBSSnapshotVolumeMapping" });
        
        // Headers are only the XPath-backed columns. Unlike the volume table, this one does not
        // turn on CloudWatch fetching.
        final Set<String> headers = new LinkedHashSet<>(snapshotDetailsValues.keySet());
        
        
        final SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("Action", "DescribeSnapshots");
        queryParams.put("Owner.1", "self");
        queryParams.put("Version", "2016-11-15");
        
        final AmazonTabularAPIConstants snapshotDetails = new AmazonTabularAPIConstants();
        // LIST_API makes a separate request built from the list API settings and query parameters
        // below, instead of parsing the DescribeVolumes response.
        snapshotDetails.setSource(AmazonCustomTypes.LIST_API);
        snapshotDetails.setListAPIServiceName("ec2");
        snapshotDetails.setListAPIURI("/");
        snapshotDetails.setListAPIResponseType("text/xml");
        snapshotDetails.setQueryParamsForListAPI(queryParams);
        snapshotDetails.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        snapshotDetails.setSourceNodeName("DescribeSnapshotsResponse/snapshotSet/item");
        snapshotDetails.setPaginationParamName("NextToken");
        snapshotDetails.setPaginationValueXPath("DescribeSnapshotsResponse/nextToken");
        snapshotDetails.setTableValuesConfig(snapshotDetailsValues);
        snapshotDetails.setTableHeaders(headers);
        snapshotDetails.setPrimaryColumn("SnapshotVolumeMapping");
        snapshotDetails.setMaxTableRecords(snapshotLimit);
        
        return snapshotDetails;
    }
    
	/**
	 * Lists restores filtered to state "enabled" through the EC2 Filter.N.Name and
	 * Filter.N.Value.M query parameters, one row per returned item.
	 */
	private static AmazonTabularAPIConstants getFastSnapshotRestoreData()
    {
        final Map<String, String[]> fsrValues = new LinkedHashMap<>();
        // Rows are keyed by a value that getEBSFSRCompositeKey derives from snapshotId. The raw
        // snapshotId also appears as the FSRSnapshotID column.
        fsrValues.put("FSRIdentifier", new String[] { "snapshotId", "getEBSFSRCompositeKey" });
        fsrValues.put("FSRSnapshotID", new String[] { "snapshotId", "" });
        fsrValues.put("FSRAvailabilityZone", new String[] { "availabilityZone", "" });
        fsrValues.put("FSRState", new String[] { "state", "" });
        
        final Set<String> headers = new LinkedHashSet<>(fsrValues.keySet());
        headers.add("FastSnapshotRestoreCreditsBucketSize");
        headers.add("FastSnapshotRestoreCreditsBalance");
        
        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("Action", "DescribeFastSnapshotRestores");
        queryParams.put("Filter.1.Name", "state");
        queryParams.put("Filter.1.Value.1", "enabled");
        queryParams.put("Version", "2016-11-15");
        
        AmazonTabularAPIConstants fsrTable = new AmazonTabularAPIConstants();
        fsrTable.setSource(AmazonCustomTypes.LIST_API);
        fsrTable.setListAPIServiceName("ec2");
        fsrTable.setListAPIURI("/");
        fsrTable.setListAPIResponseType("text/xml");
        fsrTable.setQueryParamsForListAPI(queryParams);
        fsrTable.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        fsrTable.setSourceNodeName("DescribeFastSnapshotRestoresResponse/fastSnapshotRestoreSet/item");
        fsrTable.setPaginationParamName("NextToken");
        fsrTable.setPaginationValueXPath("DescribeFastSnapshotRestoresResponse/nextToken");
        fsrTable.setTableValuesConfig(fsrValues);
        fsrTable.setTableHeaders(headers);
        fsrTable.setPrimaryColumn("FSRIdentifier");
        fsrTable.fetchCloudWatchData(true);
        
        // args[1] is cast to a map of already collected scalar values. The predicate returns true,
        // skipping the call, when FastSnapshotRestoredVolumes is "0", "0.0" or absent; a count of
        // "3" returns false, so the table is fetched.
        fsrTable.setSkipTabularAPIData(args -> {
            Map<String, String> config = (Map)args[1];
            final String count = config.get("FastSnapshotRestoredVolumes");
            return "0".equals(count) || "0.0".equals(count) || count == null;
        });
        
        return fsrTable;
    }
    
    /**
     * With a CUSTOM source, the method named by sourceMethod supplies the rows. The first column's
     * config string is "MO" and the count column's config string is the countMethod name, both
     * with no formatter.
     */
    private static AmazonTabularAPIConstants getVolumeAggregationTable(final String primaryColumnName, final String countColumnName, final String sourceMethod, final String countMethod)
    {
        final Map<String, String[]> tableValues = new LinkedHashMap<>();
        tableValues.put(primaryColumnName, new String[] { "MO", "" });
        tableValues.put(countColumnName, new String[] { countMethod, "" });
        
        final Set<String> headers = new LinkedHashSet<>(tableValues.keySet());
        
        final AmazonTabularAPIConstants config = new AmazonTabularAPIConstants();
        config.setSource(AmazonCustomTypes.CUSTOM);
        config.setSourceCustomMethodName(sourceMethod);
        config.setTableValuesConfig(tableValues);
        config.setTableHeaders(headers);
        config.setPrimaryColumn(primaryColumnName);
        
        return config;
    }
    
    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        // Returns true for every account type, including null.
        return true;
    }
    
    @Override
    public String getDefaultRegion(final Properties props)
    {
        // Returns null, so this class supplies no default region.
        return null;
    }
    
    @Override
    public boolean hasResourcesInRegion(final String region, final String service, final Properties props, final Set<String> accessDeniedServices)
    {
        // resourceId is read only for the log message in the catch block.
        final String resourceId = props.getProperty("resourceid");
        try
        {
            // Reuses the DescribeVolumes request (the region argument is ignored there), so the
            // check costs one call with the same query parameters as monitoring.
            final Properties apiResponse = AWSUtil.getResponseForAPI(getAPIRequestObjectForGetAPI(new String[] { region }), region, props);
            if (!apiResponse.containsKey("response"))
            {
                // When the response has no "response" key, only a Code of "AccessDenied" records
                // the service in the caller's set. Every other failure just returns false.
                final Object errorCode = apiResponse.get("Code");
                if ("AccessDenied".equals(errorCode)) {
                    accessDeniedServices.add(service);
                }
                return false;
            }
            
            final String responseXML = apiResponse.getProperty("response");
            final Document xmlDoc = APIRequests.getResponseAsXML(responseXML);
            
            // getElementsByTagName searches at any depth. Only the first volumeSet is examined,
            // and any item beneath it, including nested tag or attachment items, counts as a
            // resource found.
            final NodeList volumeSets = xmlDoc.getElementsByTagName("volumeSet");
            if (volumeSets != null && volumeSets.getLength() > 0)
            {
                final Element volumeSetElement = (Element)volumeSets.item(0);
                final NodeList itemNodes = volumeSetElement.getElementsByTagName("item");
                return itemNodes != null && itemNodes.getLength() > 0;
            }
            return false;
        }
        catch (Exception e)
        {
        	// A parse or request failure is logged with the resource and region and reported as
        	// "no resources" rather than thrown.
        	AMLog.logCloudMonitorDebug("AmazonElasticBlockStoreConstants::hasResourcesInRegion()::ResID:" + resourceId + "::Error checking region for EBS Volumes. Region=" + region + ";Error - " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Both bounds are inclusive. With (2000, 1, 5000): "0" gives 2000, "5000" gives 5000, and "x"
     * throws NumberFormatException, which is caught so the default 2000 is returned.
     */
    private static Integer getMaxTableRecords(String gcKey, int defaultLimit, int lowerbound, int upperbound)
    {
    	Integer maxRecords = defaultLimit;
    	try 
    	{
    		maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
    		maxRecords = (maxRecords >= lowerbound && maxRecords <= upperbound) ? maxRecords : defaultLimit;
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		AMLog.logCloudMonitorDebug("AmazonElasticBlockStoreConstants::getMaxTableRecords()::Invalid max records value in global config for key " + gcKey + ". Using default value: " + defaultLimit);
    	}
    	return maxRecords;
    }
}
