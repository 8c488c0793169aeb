/*
 * Describes how ElastiCache serverless caches are listed and fetched through the XML
 * DescribeServerlessCaches query API. Besides the per-cache configuration metrics, it builds two
 * tables. One holds the last week of events from DescribeEvents and the other holds snapshots from
 * DescribeServerlessCacheSnapshots. Both tables name the cache through the
 * "#AmazonElastiCacheServerlessCacheName" value. Their row caps come from global configuration
 * through getMaxTableRecords. The get request works on a copy of the shared query map, so the list
 * request can use that map unchanged.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class AmazonElastiCacheServerlessConstants extends AmazonAPIConstants {

    public AmazonElastiCacheServerlessConstants() {
        serviceName = "elasticache";
        useGlobalRegion = false;

        queryParameters.put("Action", "DescribeServerlessCaches");
        queryParameters.put("Version", "2015-02-02");
        
        getAPIURI = "/";
        listAPIURI = "/";

        // The argument name matches the "@Argument-AmazonElastiCacheServerlessCacheName" header
        // below, which is filled from ServerlessCacheName.
        getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonElastiCacheServerlessCacheName"};

        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // Each member node under ServerlessCaches is one list entry.
        xmlNodeName = "/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member";

        responseType = "text/xml";

        // The value is lower case because Status has no converter here, unlike CacheState in the
        // cluster constants.
        stateMetricValues = new String[] {"Status", "available"};

        configurationMetrics.put("Status", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/Status", ""});
        configurationMetrics.put("ReaderEndpointAddress", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/ReaderEndpoint/Address", ""});
        configurationMetrics.put("ReaderEndpointPort", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/ReaderEndpoint/Port", ""});
        configurationMetrics.put("EndpointAddress", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/Endpoint/Address", ""});
        configurationMetrics.put("EndpointPort", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/Endpoint/Port", ""});
        
        configurationMetrics.put("NetworkType", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/NetworkType", ""});
        configurationMetrics.put("StorageEncryptionType", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/StorageEncryptionType", ""});
        configurationMetrics.put("DailySnapshotTime", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/DailySnapshotTime", ""});
        configurationMetrics.put("CreationTime", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/CreateTime", ""});
        configurationMetrics.put("SnapshotRetentionLimit", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/SnapshotRetentionLimit", ""});
        
        // Only the Enabled flag of DurabilityConfiguration is read, and it goes through the
        // boolean converter.
        configurationMetrics.put("DurabilityConfiguration", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/DurabilityConfiguration/Enabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("FullEngineVersion", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/FullEngineVersion", ""});
        configurationMetrics.put("MajorEngineVersion", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/MajorEngineVersion", ""});
        configurationMetrics.put("Engine", new String[] {"/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/ServerlessCaches/member/Engine", ""});

        // Resource Name and the ARN argument come from the cache ARN, while Display Name and the
        // name argument come from ServerlessCacheName.
        monitorCONFHeaders.put("Resource Name", new Object[] {"ARN", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[] {"ServerlessCacheName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonElastiCacheServerlessARN", new Object[] {"ARN", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonElastiCacheServerlessCacheName", new Object[] {"ServerlessCacheName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});

        // NextToken is the parameter name for the next page, and the value is its XPath in the
        // response.
        paginationDetails.put("NextToken", "/DescribeServerlessCachesResponse/DescribeServerlessCachesResult/NextToken");
        
        // Both tables are built in the constructor, so their caps are read from global
        // configuration once per instance.
        tabularMetrics.put("EventDetails", getEventDetails());
        
        tabularMetrics.put("BackupDetails", getBackupDetails());
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // This writes into a copy of the shared query map, so the name applies to this request only.
        TreeMap<String, String> getQueryParameters = new TreeMap<String, String>(queryParameters);
        getQueryParameters.put("ServerlessCacheName", object[0].toString());
        // The literal "/" equals the get URI set in the constructor.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", "/", null, getQueryParameters, "/");
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }
    
    private AmazonTabularAPIConstants getEventDetails() {
		
		// Example: a configured "10000" falls outside 1..5000 and gives 500, and "abc" fails to
		// parse and also gives 500.
		int maxRecords = getMaxTableRecords("am.aws.elasticache.events.maxrecords.count", 500, 1, 5000);
		
		// This local map shadows the inherited queryParameters, so the events request shares none
		// of the main request's parameters.
		SortedMap<String, String> queryParameters = new TreeMap<String, String>();
        queryParameters.put("Action", "DescribeEvents");
        queryParameters.put("Version", "2015-02-02");
        queryParameters.put("SourceType", "serverless-cache");
        // The value is the cache-name argument prefixed with "#", the same name used in
        // getAPIParams and in the argument header.
        queryParameters.put("SourceIdentifier", "#AmazonElastiCacheServerlessCacheName");
        // DescribeEvents measures Duration in minutes: 10080 / 60 / 24 = 7 days.
        queryParameters.put("Duration", "10080");
        // MaxRecords is the page size of a single DescribeEvents call, separate from the table cap
        // maxRecords.
        queryParameters.put("MaxRecords", "50");
        
        // A LinkedHashMap keeps insertion order, so the headers taken from keySet list the columns
        // in the order written here.
        Map<String, String[]> eventValues = new LinkedHashMap<String, String[]>();
        eventValues.put("EventSourceIdentifier", new String[] { "SourceIdentifier", "" });
        eventValues.put("EventSourceType", new String[] { "SourceType", "" });
        eventValues.put("EventDate", new String[] { "Date", "convertZuluToLocalDate" });
        eventValues.put("EventMessage", new String[] { "Message", "trimStringToColumnLimit" });

        AmazonTabularAPIConstants eventsData = new AmazonTabularAPIConstants();
        eventsData.setSource(AmazonCustomTypes.LIST_API);
        eventsData.setListAPIServiceName("elasticache");
        eventsData.setListAPIURI("/");
        eventsData.setQueryParamsForListAPI(queryParameters);
        eventsData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        eventsData.setSourceNodeName("/DescribeEventsResponse/DescribeEventsResult/Events/Event");
        eventsData.setTableValuesConfig(eventValues);
        eventsData.setTableHeaders(eventValues.keySet());
        eventsData.setPrimaryColumn("EventDate");
        eventsData.setMaxTableRecords(maxRecords);
        eventsData.setAllowDuplicateMOs(true);
        return eventsData;
    }
	
	/**
	 * Builds the snapshot table in the same way as the events table. Unlike the events table, it
	 * also sets a NextToken pagination parameter and its XPath.
	 */
	private AmazonTabularAPIConstants getBackupDetails() {

		int backupLimit = getMaxTableRecords("am.aws.elasticache.backups.maxrecords.count", 500, 1, 5000);
				
		SortedMap<String, String> queryParameters = new TreeMap<String, String>();
        queryParameters.put("Action", "DescribeServerlessCacheSnapshots");
        queryParameters.put("Version", "2015-02-02");
        queryParameters.put("ServerlessCacheName", "#AmazonElastiCacheServerlessCacheName");
        // MaxResults is the page size per call; further pages are followed through the NextToken
        // settings below.
        queryParameters.put("MaxResults", "50");
		
		Map<String, String[]> backupValues = new LinkedHashMap<String, String[]>();
		backupValues.put("BackupName", new String[] {"ServerlessCacheSnapshotName", ""});
		backupValues.put("BackupType", new String[] {"SnapshotType", ""});
		backupValues.put("BackupCacheSize", new String[] {"DataStorage", ""});
		backupValues.put("BackupCreationTime", new String[] {"CreateTime", "convertZuluToLocalDate"});
		backupValues.put("BackupEndTime", new String[] {"ExpiryTime", "convertZuluToLocalDate"});
		backupValues.put("BackupStatus", new String[] {"Status", ""});
		// The headers are copied into their own ordered set rather than passed as the map's live
		// key view.
		Set<String> backupHeaders = new LinkedHashSet<String>(backupValues.keySet());
		
		AmazonTabularAPIConstants backupData = new AmazonTabularAPIConstants();
		backupData.setSource(AmazonCustomTypes.LIST_API);
		backupData.setListAPIServiceName("elasticache");
		backupData.setListAPIURI("/");
		backupData.setQueryParamsForListAPI(queryParameters);
		backupData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		backupData.setSourceNodeName("/DescribeServerlessCacheSnapshotsResponse/DescribeServerlessCacheSnapshotsResult/ServerlessCacheSnapshots/ServerlessCacheSnapshot");
		backupData.setTableValuesConfig(backupValues);
		backupData.setTableHeaders(backupHeaders);
		backupData.setPrimaryColumn("BackupName");
		backupData.setPaginationParamName("NextToken");
		backupData.setPaginationValueXPath("/DescribeServerlessCacheSnapshotsResponse/DescribeServerlessCacheSnapshotsResult/NextToken");
		backupData.setMaxTableRecords(backupLimit);
		return backupData;
	}
	
	/**
	 * Reads gcKey through DBUtil, passing the default as a string, and parses the result. A value
	 * inside the inclusive range lowerbound..upperbound is returned. A parsed value outside that
	 * range falls back to the default with no log. Any exception, such as a non-numeric value,
	 * prints the stack trace, logs the key and returns the default.
	 */
	private static Integer getMaxTableRecords(String gcKey, int defaultLimit, int lowerbound, int upperbound) {
		Integer maxRecords = defaultLimit;
		try {
			maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
			maxRecords = (maxRecords >= lowerbound && maxRecords <= upperbound) ? maxRecords : defaultLimit;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonElastiCacheServerlessConstants::getMaxTableRecords()"
					+ "::Invalid max records value in global config for key " + gcKey
					+ ". Using default value: " + defaultLimit);
		}
		return maxRecords;
	}

    /**
     * Every account type is accepted.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    /**
     * No default region is supplied, whatever the properties hold.
     */
    @Override
    public String getDefaultRegion(Properties prop) {
        return null;
    }
}
