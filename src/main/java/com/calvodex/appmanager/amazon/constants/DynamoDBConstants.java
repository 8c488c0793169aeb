/*
 * Describes how to monitor DynamoDB tables as data for the shared AmazonAPIConstants machinery.
 * The constructor fills inherited maps that pair display names with JSONPath expressions into
 * ListTables and DescribeTable responses, plus helper names to post-process them. The list request
 * discovers table names, and each name becomes the single argument of a get request built by
 * getAPIRequestObjectForGetAPI. Four private builders add per-index tables read from the
 * GlobalSecondaryIndexes array, and three of them also set fetchCloudWatchData. Requests are POSTs
 * to / whose operation is chosen by the x-amz-target header.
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

import org.json.JSONObject;

/**
 * This class is used to get the constants needed to monitor AWS Dynamo DB.
 */
public class DynamoDBConstants extends AmazonAPIConstants {
	
	public DynamoDBConstants() {
		serviceName = "dynamodb";
		useGlobalRegion = false;
		responseType = "application/x-amz-json-1.0";
		getAPIURI = "/";
		listAPIURI = "/";
		// Pairs the monitor's primary argument with TABLENAME, matching the @Argument-TABLENAME
		// header below; getAPIRequestObjectForGetAPI reads that argument as element 0.
		getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "TABLENAME" };
		listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_LIST;
		// Despite the field name this is a JSONPath, not XML: each element of the ListTables
		// TableNames array is one table name, parsed as a JSON array list.
		xmlNodeName = "$.TableNames[*]";
		
		stateMetricValues = new String[] { "Status", "ACTIVE" };
		
		// Each entry pairs a JSONPath into the DescribeTable response with a second string that is
		// empty or names a helper such as convertJsTimestampToDate. Several metrics read the same
		// path; for example, TableArn feeds three entries with different helpers.
		configurationMetrics.put("TableName", new String[] { "$.Table.TableName", "" });
		configurationMetrics.put("TableRegion", new String[] { "$.Table.TableArn", "getRegionFromProps" });
		configurationMetrics.put("TableRegionName", new String[] { "$.Table.TableArn", "getRegionNameForRegion" });
		configurationMetrics.put("Status", new String[] { "$.Table.TableStatus", "" });
		configurationMetrics.put("AmazonResourceName", new String[] { "$.Table.TableArn", "" });
		configurationMetrics.put("Itemcount", new String[] { "$.Table.ItemCount", "" });
		configurationMetrics.put("StorageSize", new String[] { "$.Table.TableSizeBytes", "" });
		configurationMetrics.put("Creationdate", new String[] { "$.Table.CreationDateTime", "convertJsTimestampToDate" });
		// A JSONPath filter returns an array even when only one key matches, so
		// getFirstElementFromJSONArray reduces the HASH attribute list (and, on the next line, the
		// RANGE list) to a single name.
		configurationMetrics.put("Partitionkey", new String[] { "$.Table.KeySchema[?(@.KeyType=='HASH')].AttributeName", "getFirstElementFromJSONArray" });
		configurationMetrics.put("Sortkey", new String[] { "$.Table.KeySchema[?(@.KeyType=='RANGE')].AttributeName", "getFirstElementFromJSONArray" });
		configurationMetrics.put("NumberOfDecreasesToday", new String[] { "$.Table.ProvisionedThroughput.NumberOfDecreasesToday", "" });
		configurationMetrics.put("Lastincreasetime", new String[] { "$.Table.ProvisionedThroughput.LastIncreaseDateTime", "convertJsTimestampToDate" });
		configurationMetrics.put("Lastdecreasetime", new String[] { "$.Table.ProvisionedThroughput.LastDecreaseDateTime", "convertJsTimestampToDate" });
		configurationMetrics.put("TotalProvisionedRead", new String[] { "$.Table.ProvisionedThroughput.ReadCapacityUnits", "getTotalProvisionedReadWrite" });
		configurationMetrics.put("TotalProvisionedWrite", new String[] { "$.Table.ProvisionedThroughput.WriteCapacityUnits", "getTotalProvisionedReadWrite" });
		configurationMetrics.put("IndexesCount", new String[] { "$.Table.GlobalSecondaryIndexes.length()", "" });
		
		// StreamEnabled is read twice, once per helper, and the three entries after it send the
		// remaining stream fields through checkDDBStreamDCC.
		configurationMetrics.put("StreamStatus", new String[] { "$.Table.StreamSpecification.StreamEnabled", "getDDBStreamStatus" });
		configurationMetrics.put("Stream", new String[] { "$.Table.StreamSpecification.StreamEnabled", "getDDBStream" });
		configurationMetrics.put("StreamsViewType", new String[] { "$.Table.StreamSpecification.StreamViewType", "checkDDBStreamDCC" });
		configurationMetrics.put("StreamLabel", new String[] { "$.Table.LatestStreamLabel", "checkDDBStreamDCC" });
		configurationMetrics.put("StreamsARN", new String[] { "$.Table.LatestStreamArn", "checkDDBStreamDCC" });
		
		// Entries hold a source string, a source type and optionally a helper name; Resource Name
		// runs combineTableNameWithRegion on the listed value, the region argument uses the REGION
		// type, and allowEdit is the constant string true.
		monitorCONFHeaders.put("Resource Name", new Object[] { "value", AmazonCustomTypes.JSON_PATH, "combineTableNameWithRegion" });
		monitorCONFHeaders.put("Display Name", new Object[] { "value", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-TABLENAME", new Object[] { "value", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });
		monitorCONFHeaders.put("@Argument-allowEdit", new Object[] { "true", AmazonCustomTypes.CONSTANT });
		
		// ListTables is paged: the response's LastEvaluatedTableName supplies the
		// ExclusiveStartTableName field of the next request. ReplaceInPayload is stored as the
		// string true, not a boolean.
		paginationDetails.put("ExclusiveStartTableName", "$.LastEvaluatedTableName");
		paginationDetails.put("ReplaceInPayload", "true");
		
		// Each tabular metric reads its rows from $.Table.GlobalSecondaryIndexes of the
		// DescribeTable response, one row per index.
		tabularMetrics.put("GSI Configuration", getGSIConfiguration());
		tabularMetrics.put("GSI Throttled Events", getGSIThrottledEvents());
		tabularMetrics.put("GSI Index Creation", getGSIIndexCreation());
		tabularMetrics.put("GSI Capacity Units", getGSICapacityUnits());
	}
	
	/**
	 * tableName must hold at least one element; only element 0 goes into the payload, e.g.
	 * {"TableName":"orders"}. The get URI is passed twice, as path and as last constructor
	 * argument, and the inherited queryParameters map is reused.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] tableName) {
		SortedMap<String, String> headers = new TreeMap<>();
		// DynamoDB's JSON protocol selects the operation from x-amz-target, with 20120810 as the
		// API version prefix; content-type repeats the class responseType.
		headers.put("x-amz-target", "DynamoDB_20120810.DescribeTable");
		headers.put("content-type", "application/x-amz-json-1.0");
		JSONObject payload = new JSONObject();
		payload.put("TableName", tableName[0]);
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), headers, queryParameters, getGetApiUri());
		apiRequests.setPayload(payload);
		apiRequests.setResponseType(getResponseType());
		return apiRequests;
	}
	
	public APIRequests getAPIRequestObjectForListAPI() {
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("x-amz-target", "DynamoDB_20120810.ListTables");
		headers.put("content-type", "application/x-amz-json-1.0");
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), headers, queryParameters, getListApiUri());
		apiRequests.setResponseType(getResponseType());
		// An empty JSON body sets no start name or limit, so the request asks for the first page.
		apiRequests.setPayload(new JSONObject());
		return apiRequests;
	}
	
	public APIRequests getDDBAccountLimits() {
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("x-amz-target", "DynamoDB_20120810.DescribeLimits");
		headers.put("content-type", "application/x-amz-json-1.0");
		// Unlike the other builders, this passes null for query parameters and a literal / instead
		// of the URIs set in the constructor; DescribeLimits takes no table name.
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", "/", headers, null, "/");
		apiRequests.setPayload(new JSONObject());
		apiRequests.setResponseType(getResponseType());
		return apiRequests;
	}
	
	/**
	 * Columns mix bare field names (IndexName, ItemCount) with $.-prefixed JSONPaths evaluated
	 * against each index object; the headers are the same key set, so every column has a value
	 * config.
	 */
	private AmazonTabularAPIConstants getGSIConfiguration() {
		Map<String, String[]> gsiConfigurationHeaders = new LinkedHashMap<>();
		gsiConfigurationHeaders.put("IndexName", new String[] { "IndexName", ""});
		gsiConfigurationHeaders.put("IndexStatus", new String[] { "IndexStatus", ""});
		gsiConfigurationHeaders.put("IndexPartitionkey", new String[] { "$.KeySchema[?(@.KeyType=='HASH')].AttributeName", "getFirstElementFromJSONArray" });
		gsiConfigurationHeaders.put("IndexSortkey", new String[] { "$.KeySchema[?(@.KeyType=='RANGE')].AttributeName", "getFirstElementFromJSONArray" });
		gsiConfigurationHeaders.put("IndexProjection", new String[] { "$.Projection.ProjectionType", ""});
		gsiConfigurationHeaders.put("IndexItemCount", new String[] { "ItemCount", ""});
		gsiConfigurationHeaders.put("IndexSizeBytes", new String[] { "IndexSizeBytes", ""});
		AmazonTabularAPIConstants gsiData = new AmazonTabularAPIConstants();
		gsiData.setSource(AmazonCustomTypes.GET_API);
		gsiData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		gsiData.setSourceNodeName("$.Table.GlobalSecondaryIndexes[*]");
		gsiData.setPrimaryColumn("IndexName");
		gsiData.setTableValuesConfig(gsiConfigurationHeaders);
		gsiData.setTableHeaders(gsiConfigurationHeaders.keySet());
		return gsiData;			
	}
	
	private AmazonTabularAPIConstants getGSIThrottledEvents() {
		Map<String, String[]> gsiThrottledEventsHeaders = new LinkedHashMap<>();
		gsiThrottledEventsHeaders.put("GSI Name", new String[] { "IndexName", ""});
		// Copied into a LinkedHashSet because a map's keySet does not support add; the copy keeps
		// GSI Name as the first column and appends the two throttle columns, which have no value
		// config, alongside fetchCloudWatchData(true).
		Set<String> headerKeys = new LinkedHashSet<>(gsiThrottledEventsHeaders.keySet());
		headerKeys.add("GSIReadThrottledEvents");
		headerKeys.add("GSIWriteThrottledEvents");
		AmazonTabularAPIConstants gsiData = new AmazonTabularAPIConstants();
		gsiData.setSource(AmazonCustomTypes.GET_API);
		gsiData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		gsiData.setSourceNodeName("$.Table.GlobalSecondaryIndexes[*]");
		gsiData.setPrimaryColumn("GSI Name");
		gsiData.fetchCloudWatchData(true);
		gsiData.setTableValuesConfig(gsiThrottledEventsHeaders);
		gsiData.setTableHeaders(headerKeys);
		return gsiData;			
	}
	
	private AmazonTabularAPIConstants getGSIIndexCreation() {
		Map<String, String[]> gsiIndexCreationHeaders = new LinkedHashMap<>();
		gsiIndexCreationHeaders.put("GSI Name", new String[] { "IndexName", ""});
		// Same pattern as the throttled events table: only GSI Name comes from the index object,
		// and the three online-index columns have no value config.
		Set<String> headerKeys = new LinkedHashSet<>(gsiIndexCreationHeaders.keySet());
		headerKeys.add("OnlineIndexConsumedWriteCapacity");
		headerKeys.add("OnlineIndexPercentageProgress");
		headerKeys.add("OnlineIndexThrottleEvents");
		AmazonTabularAPIConstants gsiData = new AmazonTabularAPIConstants();
		gsiData.setSource(AmazonCustomTypes.GET_API);
		gsiData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		gsiData.setSourceNodeName("$.Table.GlobalSecondaryIndexes[*]");
		gsiData.setPrimaryColumn("GSI Name");
		gsiData.fetchCloudWatchData(true);
		gsiData.setTableValuesConfig(gsiIndexCreationHeaders);
		gsiData.setTableHeaders(headerKeys);
		return gsiData;			
	}
	
	private AmazonTabularAPIConstants getGSICapacityUnits() {
		Map<String, String[]> gsiCapacityUnitsHeaders = new LinkedHashMap<>();
		gsiCapacityUnitsHeaders.put("GSI Name", new String[] { "IndexName", ""});
		// The four capacity columns follow GSI Name, again without value config entries.
		Set<String> headerKeys = new LinkedHashSet<>(gsiCapacityUnitsHeaders.keySet());
		headerKeys.add("GSIProvisionedReadCU");
		headerKeys.add("GSIProvisionedWriteCU");
		headerKeys.add("GSIConsumedReadCU");
		headerKeys.add("GSIConsumedWriteCU");
		AmazonTabularAPIConstants gsiData = new AmazonTabularAPIConstants();
		gsiData.setSource(AmazonCustomTypes.GET_API);
		gsiData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		gsiData.setSourceNodeName("$.Table.GlobalSecondaryIndexes[*]");
		gsiData.setPrimaryColumn("GSI Name");
		gsiData.fetchCloudWatchData(true);
		gsiData.setTableValuesConfig(gsiCapacityUnitsHeaders);
		gsiData.setTableHeaders(headerKeys);
		return gsiData;			
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Returns true for every account type.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		// Returns null whatever props hold.
		return null;
	}
	
}
