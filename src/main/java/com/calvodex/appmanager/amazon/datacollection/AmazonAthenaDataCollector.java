/*
 * Gathers VPC flow-log traffic metrics by running Athena SQL over flow logs stored in S3, then
 * writes the results into metric maps the caller supplies. callMain first makes sure the Glue
 * database, the Glue table and today's UTC date partition exist, creating any that are missing. It
 * then runs three queries per network interface over the last poll interval. The first interface
 * runs on the calling thread to catch permission denials; the rest run on a thread pool and share
 * thread-safe subnet and VPC MetricsAggregate instances. Per-interface values go into each
 * interface's own map, subnet rows into the SubnetDetails table, and VPC totals into
 * configMetrics.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.jayway.jsonpath.JsonPath;
import com.calvodex.appmanager.amazon.constants.AmazonAthenaConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonAthenaUtil;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects and aggregates VPC Flow Logs metrics using Amazon Athena queries.
 * 
 * This collector performs Athena queries on VPC Flow Logs stored in S3 to extract detailed network traffic metrics and statistics. 
 * It creates all required infrastructure (Glue database, table, partitions) dynamically, executes token-substituted queries 
 * per ENI, and aggregates metrics at both ENI/subnet and VPC levels.
 */
public class AmazonAthenaDataCollector {

	private final String region;
	private final ErrorBuilder errorBuilder;
	/**
	 * Supplies resourceid and pollintervalinmin, and is also handed to AmazonAthenaUtil for its
	 * API calls.
	 */
	private final Properties monitorProps;
	/**
	 * Supplies the Athena resource ID, S3 bucket and query output locations, flow log format and
	 * Glue database and table names, all read once in setMonitorProps.
	 */
	private final Properties athenaProps;
	/**
	 * Receives the VPC-level totals in updateVpcMetrics, as strings keyed by metric name.
	 */
	private final Map<String, String> configMetrics;
	/**
	 * Maps a table name to rows keyed by ID; this class only fills the SubnetDetails table, whose
	 * rows are keyed by subnet ID.
	 */
	private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
	/**
	 * Maps an ENI ID to its subnet ID; an ENI with no entry still counts toward the VPC totals but
	 * toward no subnet.
	 */
	private final Map<String, String> eniIdtoSubnetIdMap;

	private Long resourceId;
	/**
	 * Length of the query window and the divisor for every per-second rate, at ENI, subnet and VPC
	 * level alike.
	 */
	private int pollIntervalInSeconds;
	private AmazonAthenaUtil athenaUtil;

	private String athenaResourceID;
	private String flowLogFormat;
	private String bucketLocation;
	private String queryOutputLocation;
	private String databaseName;
	private String tableName;
	/**
	 * Set when any ENI hits a permission denial; async tasks that have not started yet check it
	 * and return without querying.
	 */
	private final AtomicBoolean accessDeniedFlag = new AtomicBoolean(false);
	/**
	 * True only while the async batch runs; the query helpers then record errors through
	 * captureAsyncError instead of adding each one to errorBuilder.
	 */
	private final AtomicBoolean isAsyncProcessing = new AtomicBoolean(false);
	/**
	 * Stage name to error code to count, filled concurrently by async tasks and summarised once by
	 * reportUnifiedAsyncErrors. This map and the flags above are shared by all query methods of
	 * the instance and reset at the start of each run, so overlapping runs on one instance would
	 * mix their state.
	 */
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>> asyncErrorsByStageAndCode = new ConcurrentHashMap<>();
	/**
	 * Same stage and code keys as the count map but holding ENI IDs; filled only when debug
	 * logging of async errors is on.
	 */
	private final ConcurrentHashMap<String, ConcurrentHashMap<String, Set<String>>> asyncErrorEniIdsByStageAndCode = new ConcurrentHashMap<>();
	
	/**
	 * These settings are loaded once per class load and shared by every instance.
	 */
	private static long queryExecutionRetryLimit;
	private static long queryExecutionWaitIntervalSeconds;
	private static long maxEniAthenaMetricsCollectionLimit;
	private static int asyncThreadPoolSize;
	private static boolean asyncErrorDebugLogging;
	
	static {
		// All five values are read in order inside one try, so an exception leaves every field not
		// yet assigned at the Java defaults of zero and false.
		try {
			queryExecutionRetryLimit = AmazonAthenaUtil.resolvePositiveLongConfig(
					"am.aws.vpc.athena.query.execution.retry.limit",
					5L,
					3L,
					10L
			);
			queryExecutionWaitIntervalSeconds = AmazonAthenaUtil.resolvePositiveLongConfig(
					"am.aws.athena.query.execution.wait.interval.secs",
					1L,
					3L
			);
			maxEniAthenaMetricsCollectionLimit = AmazonAthenaUtil.resolvePositiveLongConfig(
					"am.aws.vpc.athena.max.eni.metrics.collection.limit",
					200L,
					500L
			);
			asyncThreadPoolSize = AmazonAthenaUtil.resolvePositiveIntConfig(
					"am.aws.vpc.athena.async.thread.pool.size",
					10,
					5,
					15
			);
			asyncErrorDebugLogging = DBUtil.getGlobalConfigValueasBoolean("am.aws.vpc.athena.async.error.debug.logging");
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::static initializer:: Exception loading static config: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores the supplied maps as given, so results written later land directly in the caller's
	 * maps, then reads all settings from the properties right away.
	 */
	public AmazonAthenaDataCollector(String region, Properties monitorProps, Properties athenaProps, ErrorBuilder errorBuilder, Map<String, String> configMetrics, Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, String> eniIdToSubnetIdMap) {
		this.region = region;
		this.errorBuilder = errorBuilder;
		this.monitorProps = monitorProps;
		this.athenaProps = athenaProps;
		this.configMetrics = configMetrics;
		this.tabularMetrics = tabularMetrics;
		this.eniIdtoSubnetIdMap = eniIdToSubnetIdMap;
		setMonitorProps();
	}

	private void setMonitorProps() {
		// resourceid must be a parseable number; Long.valueOf throws NumberFormatException
		// otherwise, and construction fails before AmazonAthenaUtil is created.
		this.resourceId = Long.valueOf(monitorProps.getProperty("resourceid"));
		this.athenaUtil = new AmazonAthenaUtil(resourceId, monitorProps, region, errorBuilder);

		String pollIntervalProp = monitorProps.getProperty("pollintervalinmin");
		// Minutes become seconds: a value of 5 gives a 300-second query window and a rate divisor
		// of 300.
		this.pollIntervalInSeconds = athenaUtil.parsePositiveInt(pollIntervalProp, 10) * 60;

		this.athenaResourceID = athenaProps.getProperty("ResourceID");
		this.bucketLocation = athenaProps.getProperty("S3BucketLocation");
		this.queryOutputLocation = athenaProps.getProperty("QueryOutputLocation");
		this.flowLogFormat = athenaProps.getProperty("FlowLogFormat");

		this.databaseName = athenaProps.getProperty("AthenaDatabaseName");
		this.tableName = athenaProps.getProperty("AthenaTableName");
	}

	/**
	 * Entry point for one collection run; eniTableMap maps an ENI ID to that ENI's metric row,
	 * which is updated in place.
	 */
	public void callMain(Map<String, Map<String, String>> eniTableMap) {
		if (StringUtils.isBlank(athenaResourceID)) {
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::callMain():: Athena Resource ID is empty. Skipping data collection.");
			return;
		}
		try {
			// Short-circuit order matters: the table is only checked once the database exists, and
			// the partition only once the table exists, since each depends on the one before.
			if (!ensureGlueDatabaseExists() || !ensureGlueTableExists() || !ensurePartitionExists()) {
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::callMain():: Failed ensuring Glue database/table/partition exist. Skipping data collection.");
				return;
			}
			executePerEniQueries(eniTableMap);
		} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
			// A denial raised while preparing the Glue objects is reported here; denials during
			// the per-ENI queries are handled inside executePerEniQueries.
			athenaUtil.reportAccessDenied(ade.getDeniedPermission());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::callMain()::Exception during data collection: " + e.getMessage());
		}
	}
	
	/*
		Glue database API
	*/

	private boolean ensureGlueDatabaseExists() throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// Returns true only when GetDatabase answers with a database whose name equals
		// databaseName exactly; a missing database triggers createGlueDatabase, whose result then
		// becomes this method's result.
		try {
			JSONObject body = new JSONObject().put("Name", databaseName);
			Properties apiResponse = athenaUtil.invokeApiResponse("glue", "AWSGlue.GetDatabase", body);
			String response = athenaUtil.getValidResponse(apiResponse);

			if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
				String errorMsg = apiResponse.getProperty("errorResponse");
				// checkAccessDenied runs before the not-found test, so a permission problem can
				// surface as AthenaAccessDeniedException, which the catch below rethrows so that
				// callMain reports the denied permission instead of a plain false.
				athenaUtil.checkAccessDenied(apiResponse, "glue:GetDatabase");
				// Only a not-found error leads to creation; any other error is added to
				// errorBuilder and the whole run stops.
				if (errorMsg.contains("EntityNotFoundException")) {
					AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensureGlueDatabaseExists():: Database not found. Attempting to create Glue database: " + databaseName);
					return createGlueDatabase();
				}
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensureGlueDatabaseExists():: Failed to get Glue database. Error: " + errorMsg);
				errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
				return false;
			}

			JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
			if (!athenaUtil.isValidAwsResponse("AWSGlue.GetDatabase", jsonResponse)) {
				return false;
			}

			// A database returned under another name is treated as absent and stops collection
			// without creating anything.
			String dbNameInResponse = JsonPath.read(response, "$.Database.Name");
			if (!databaseName.equals(dbNameInResponse)) {
				return false;
			}
			return true;
		} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
			throw ade;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensureGlueDatabaseExists():: Exception: " + e.getMessage());
			return false;
		}
	}

	private boolean createGlueDatabase() throws AmazonAthenaUtil.AthenaAccessDeniedException {
		try {
			JSONObject dbInput = new JSONObject().put("Name", databaseName).put("Description", "ME APM - VPC " + athenaResourceID + " flow logs");
			JSONObject body = new JSONObject().put("DatabaseInput", dbInput);
			Properties apiResponse = athenaUtil.invokeApiResponse("glue", "AWSGlue.CreateDatabase", body);
			String response = athenaUtil.getValidResponse(apiResponse);

			if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
				athenaUtil.checkAccessDenied(apiResponse, "glue:CreateDatabase");
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::createGlueDatabase():: Failed creating Glue database. Error: " + apiResponse.getProperty("errorResponse"));
				errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
				return false;
			}

			JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
			if (!athenaUtil.isValidAwsResponse("AWSGlue.CreateDatabase", jsonResponse)) {
				return false;
			}
			// Success here only means CreateDatabase was accepted; unlike the lookup path, the
			// name is not read back.
			return true;
		} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
			throw ade;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::createGlueDatabase():: Exception: " + e.getMessage(), e);
			return false;
		}
	}

	
	 /*
		Glue Table API
	 */

	private boolean ensureGlueTableExists() throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// Mirrors the database check: an exact name match means present, not-found leads to
		// createGlueTable, and any other error is recorded and stops collection. An existing table
		// is reused as it is, even if its columns no longer match the current flowLogFormat.
		try {
			JSONObject body = new JSONObject().put("DatabaseName", databaseName).put("Name", tableName);
			Properties apiResponse = athenaUtil.invokeApiResponse("glue", "AWSGlue.GetTable", body);
			String response = athenaUtil.getValidResponse(apiResponse);

			if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
				String errorMsg = apiResponse.getProperty("errorResponse");
				athenaUtil.checkAccessDenied(apiResponse, "glue:GetTable");
				if (errorMsg.contains("EntityNotFoundException")) {
					return createGlueTable();
				}
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensureGlueTableExists():: Failed getting Glue table. Error: " + errorMsg);
				errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
				return false;
			}

			JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
			if (!athenaUtil.isValidAwsResponse("AWSGlue.GetTable", jsonResponse)) {
				return false;
			}

			String tableNameInResponse = JsonPath.read(response, "$.Table.Name");
			if (!tableName.equals(tableNameInResponse)) {
				return false;
			}
			return true;
		} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
			throw ade;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensureGlueTableExists():: Exception: " + e.getMessage(), e);
			return false;
		}
	}

	private boolean createGlueTable() throws AmazonAthenaUtil.AthenaAccessDeniedException {
		try {
			// The column list is built from flowLogFormat by buildFlowLogColumns, so the table
			// layout follows the configured flow log format string.
			JSONArray columns = athenaUtil.buildFlowLogColumns(flowLogFormat);
			// A single date-typed partition key lets ensurePartitionExists map each UTC day to its
			// own S3 folder below the table location.
			JSONArray partitionKeys = new JSONArray().put(new JSONObject().put("Name", "date").put("Type", "date"));

			// Files are read as plain text split on a single space with LazySimpleSerDe; the table
			// location is the bucket root and each partition adds its date path beneath it.
			JSONObject storageDescriptor = new JSONObject()
					.put("Columns", columns)
					.put("Location", bucketLocation)
					.put("InputFormat", "org.apache.hadoop.mapred.TextInputFormat")
					.put("OutputFormat", "org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat")
					.put("SerdeInfo", new JSONObject().put("SerializationLibrary", "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe").put("Parameters", new JSONObject().put("field.delim", " ")));

			// EXTERNAL_TABLE leaves the data in S3 with only metadata in Glue;
			// skip.header.line.count of 1 drops the first line of each file, the field-name header
			// line that flow log files start with.
			JSONObject tableInput = new JSONObject()
					.put("Name", tableName)
					.put("Description", "ME APM - VPC Flow Logs Table")
					.put("StorageDescriptor", storageDescriptor)
					.put("PartitionKeys", partitionKeys)
					.put("TableType", "EXTERNAL_TABLE")
					.put("Parameters", new JSONObject().put("skip.header.line.count", "1"));

			JSONObject body = new JSONObject().put("DatabaseName", databaseName).put("TableInput", tableInput);
			Properties apiResponse = athenaUtil.invokeApiResponse("glue", "AWSGlue.CreateTable", body);
			String response = athenaUtil.getValidResponse(apiResponse);

			if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
				athenaUtil.checkAccessDenied(apiResponse, "glue:CreateTable");
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::createGlueTable():: Failed tcreating Glue table. Error: " + apiResponse.getProperty("errorResponse"));
				errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
				return false;
			}

			JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
			if (!athenaUtil.isValidAwsResponse("AWSGlue.CreateTable", jsonResponse)) {
				return false;
			}
			return true;
		} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
			throw ade;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::createGlueTable():: Exception: " + e.getMessage(), e);
			return false;
		}
	}

	private boolean ensurePartitionExists() throws AmazonAthenaUtil.AthenaAccessDeniedException {
		try {
			// The partition uses the current UTC date. Example: "2024-05-07" maps to the
			// path "2024/05/07" under the bucket location.
			String partitionDate = LocalDate.now(ZoneOffset.UTC).toString();
			// LocalDate.toString gives year, month and day joined by dashes, so three parts are
			// expected; anything else makes the method return false.
			String[] parts = partitionDate.split("-");
			if (parts.length != 3){
				return false;
			}

			String s3DatePath = parts[0] + "/" + parts[1] + "/" + parts[2];
			// The column name is backquoted because DATE is a reserved word in Athena DDL.
			String partitionSpec = "`DATE`='" + partitionDate + "'";
			// The date path is appended with no separator, so bucketLocation must end with a
			// slash; a location ending in logs/ gives logs/2024/05/07.
			String location = bucketLocation + s3DatePath;

			// The partition is looked up by its value, the date string itself.
			JSONObject body = new JSONObject().put("DatabaseName", databaseName).put("TableName", tableName).put("PartitionValues", new JSONArray().put(partitionDate));
			Properties apiResponse = athenaUtil.invokeApiResponse("glue", "AWSGlue.GetPartition", body);
			String response = athenaUtil.getValidResponse(apiResponse);

			if (StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse")) {
				String errorMsg = apiResponse.getProperty("errorResponse");
				athenaUtil.checkAccessDenied(apiResponse, "glue:GetPartition");
				if (errorMsg.contains("EntityNotFoundException")) {
					// Missing partitions are added through an Athena DDL query rather than a Glue
					// call, so this path needs Athena query permissions as well.
					return executeAlterPartition(partitionSpec, location, partitionDate);
				}
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensurePartitionExists():: Failed getting Glue partition. Error: " + errorMsg);
				errorBuilder.addError(2, null, true, AWSUtil.parseErrorMessage(apiResponse));
				return false;
			}

			JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
			if (!athenaUtil.isValidAwsResponse("AWSGlue.GetPartition", jsonResponse)) {
				return false;
			}

			// The first partition value must equal today's date string exactly; anything else
			// stops collection.
			String partitionInResponse = JsonPath.read(response, "$.Partition.Values[0]");
			if (!partitionDate.equals(partitionInResponse)) {
				return false;
			}
			return true;
		} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
			throw ade;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensurePartitionExists():: Exception: " + e.getMessage(), e);
			return false;
		}
	}

	private boolean executeAlterPartition(String partitionSpec, String location, String partitionDate) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// IF NOT EXISTS keeps the statement harmless if the partition appears between the
		// GetPartition check and this query, for example when an earlier or parallel run has
		// already added it.
		String alterQuery = String.format("ALTER TABLE %s.%s ADD IF NOT EXISTS PARTITION(%s) LOCATION '%s'", databaseName, tableName, partitionSpec, location);
		// A null eniId means errors from starting or polling this query always go straight to
		// errorBuilder, never into the async error counts.
		JSONObject startResponse = startAthenaQuery(alterQuery, null);
		if (startResponse != null) {
			String queryExecutionId = startResponse.optString("QueryExecutionId");
			if (StringUtils.isNotBlank(queryExecutionId) && ensureSuccessfulQueryExecution(queryExecutionId, null)) {
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::executeAlterPartition():: Partition created successfully for date " + partitionDate);
				return true;
			}
		}
		// Reached when the start fails, the execution ID is blank, or the execution does not reach
		// SUCCEEDED.
		AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::executeAlterPartition():: Failed creating partition for date " + partitionDate);
		errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.athena.partition.creation.failed.msg", new String[]{partitionDate}));
		return false;
	}

	/*
		per ENI Athena queries execution. 
		   1. First ENI processed sequentially with permission check.
		   2. If no permission was denied and more ENIs remain, the rest (up to the configured limit) are processed async.
		   3. Non-permission errors accumulated and reported once
	*/
	private void executePerEniQueries(Map<String, Map<String, String>> eniTableMap) {
		// A null or empty map ends the run before anything is written, so configMetrics and
		// SubnetDetails keep whatever values they already had.
		if (eniTableMap == null || eniTableMap.isEmpty()) {
			AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::executePerEniQueries():: No ENIs available for Athena queries.");
			return;
		}

		// Every ENI row starts each run with N.D for all Athena metrics, so ENIs that are skipped,
		// beyond the limit, or whose queries fail show N.D instead of stale values from the
		// previous run.
		for (Map<String, String> eniDetails : eniTableMap.values()) {
			if (eniDetails == null) {
				continue;
			}
			for (String metric : AmazonAthenaConstants.ATHENA_METRICS) {
				eniDetails.put("ENI" + metric, "N.D");
			}
		}

		// The window is the last poll interval ending now, in epoch seconds: with a 600-second
		// interval and now at 1,000,600, queries cover records with start at or after 1,000,000
		// and end at or before 1,000,600.
		long endTime = Instant.now().getEpochSecond();
		long startTime = endTime - pollIntervalInSeconds;
		
		// ConcurrentHashMap because async tasks create subnet aggregates concurrently through
		// getSubnetAggregate.
		Map<String, MetricsAggregate> subnetAggregates = new ConcurrentHashMap<>();
		// The SubnetDetails table is created if absent; existing rows are updated in place later
		// by updateSubnetMetrics.
		Map<String, Map<String, String>> subnetDetailsTable = tabularMetrics.computeIfAbsent("SubnetDetails", k -> new ConcurrentHashMap<>());
		MetricsAggregate vpcAggregate = new MetricsAggregate(pollIntervalInSeconds);

		List<Map.Entry<String, Map<String, String>>> eniList = new ArrayList<>(eniTableMap.entrySet());
		String firstEniDeniedPermission = null;
		accessDeniedFlag.set(false);
		isAsyncProcessing.set(false);
		asyncErrorsByStageAndCode.clear();
		asyncErrorEniIdsByStageAndCode.clear();

		if (!eniList.isEmpty()) {
			// The first ENI runs on the calling thread with isAsyncProcessing false, so its query
			// errors go straight to errorBuilder, and a denial stops the whole batch before any
			// thread starts.
			Map.Entry<String, Map<String, String>> firstEni = eniList.get(0);
			try {
				AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::executePerEniQueries():: [Sync] Processing first ENI " + firstEni.getKey() + " for permission validation.");
				processEniMetrics(firstEni.getKey(), firstEni.getValue(), startTime, endTime, subnetAggregates, vpcAggregate);
				AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::executePerEniQueries():: [Sync] First ENI " + firstEni.getKey() + " data collection completed.");
			} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
				accessDeniedFlag.set(true);
				// The denied permission is held and reported at the end of this method, after the
				// async section has been skipped.
				firstEniDeniedPermission = ade.getDeniedPermission();
				AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::executePerEniQueries():: [Sync] Permission denied for first ENI " + firstEni.getKey() + ". Skipping remaining ENIs. Permission: " + firstEniDeniedPermission);
			}
		}
		//async for the remaining
		if (!accessDeniedFlag.get() && eniList.size() > 1) {
			// Set before any task is submitted so every query helper on the worker threads routes
			// its errors to captureAsyncError.
			isAsyncProcessing.set(true);
			// The pool never exceeds the configured size or the CPU count; 10 configured on a
			// 4-core host gives 4 threads.
			int effectiveThreads = Math.min(asyncThreadPoolSize, Runtime.getRuntime().availableProcessors());
			ExecutorService executor = Executors.newFixedThreadPool(effectiveThreads);
			// Index 0 was already done synchronously, so the batch covers indices 1 up to the
			// limit minus one: 250 ENIs with a limit of 200 run 199 ENIs here, and the last 50
			// keep N.D.
			int eniCountToProcess = (int) Math.min(eniList.size(), maxEniAthenaMetricsCollectionLimit) - 1;

			AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::executePerEniQueries():: [Async] Starting batch of " + eniCountToProcess + " ENI(s). Pool size: " + effectiveThreads + " (configured=" + asyncThreadPoolSize + ", availableProcessors=" + Runtime.getRuntime().availableProcessors() + ").");
			
			List<CompletableFuture<Void>> futures = new ArrayList<>();
			try {
				for (int i = 1; i < Math.min(eniList.size(), maxEniAthenaMetricsCollectionLimit); i++) {
					Map.Entry<String, Map<String, String>> eniEntry = eniList.get(i);
					final String eniId = eniEntry.getKey();

					// Each task writes only its own ENI row; the shared subnet and VPC aggregates
					// synchronize internally.
					CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
						// Tasks not yet started when a denial is flagged return at once; tasks
						// already running continue through their remaining queries.
						if (accessDeniedFlag.get()) {
							return;
						}
						try {
							processEniMetrics(eniId, eniEntry.getValue(), startTime, endTime, subnetAggregates,vpcAggregate);
						} catch (AmazonAthenaUtil.AthenaAccessDeniedException ade) {
							// Async denials are counted under the AccessDenied stage of the
							// unified report rather than passed to reportAccessDenied.
							accessDeniedFlag.compareAndSet(false, true);
							captureAsyncError(eniId, "AccessDenied", ade.getDeniedPermission());
						} catch (Exception e) {
							if (asyncErrorDebugLogging) {
								AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::executePerEniQueries():: [Async] ENI " + eniId + " failed. Error: " + e.getMessage());
							}
						}
					}, executor);
					futures.add(future);
				}
				// join waits for every task, so the aggregates are complete before they are read
				// below.
				CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
				AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::executePerEniQueries():: [Async] ENI data collection batch completed.");
			} finally {
				// The pool is shut down in finally, even if submission or join throws.
				AmazonAthenaUtil.closeExecutorService(executor, resourceId);
			}
			// Cleared before reporting so later calls on this instance record errors directly
			// again.
			isAsyncProcessing.set(false);
			reportUnifiedAsyncErrors();
		}

		// The first-ENI denial is reported once here; metric updates still follow, writing N.D
		// wherever no data was added.
		if (firstEniDeniedPermission != null) {
			athenaUtil.reportAccessDenied(firstEniDeniedPermission);
		}
		updateSubnetMetrics(subnetAggregates, subnetDetailsTable);
		updateVpcMetrics(vpcAggregate);
	}
	
	private void processEniMetrics(String eniId, Map<String, String> eniDetails, long startTime, long endTime, Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// An ENI without an ID, a row or a usable private IP is skipped and keeps its N.D values;
		// the IP is required by the TX and RX filters.
		if (StringUtils.isBlank(eniId) || eniDetails == null) {
			return;
		}
		String privateIp = athenaUtil.sanitizeValue(eniDetails.get("PrivateIP"));
		if (StringUtils.isBlank(privateIp)) {
			return;
		}
		
		// replaceTokens substitutes these values into the SQL text; the private IP goes through
		// sanitizeValue before it is placed inside a quoted SQL literal.
		Map<String, String> tokens = new HashMap<>();
		tokens.put("dbName", databaseName);
		tokens.put("tableName", tableName);
		tokens.put("networkinterfaceid", eniId);
		tokens.put("privateip", privateIp);
		tokens.put("startTime", String.valueOf(startTime));
		tokens.put("endTime", String.valueOf(endTime));

		// Execute queries and aggregate metrics
		processActionSummary(tokens, eniDetails, subnetAggregates, vpcAggregate, eniId);
		// TX and RX run after the action summary, one at a time on the same thread; a denial
		// thrown by any query skips the queries after it for this ENI.
		processTxMetrics(tokens, eniDetails, subnetAggregates, vpcAggregate, eniId);
		processRxMetrics(tokens, eniDetails, subnetAggregates, vpcAggregate, eniId);
	}
	
	/**
	 * Queries Athena for accept/reject counts and SKIPDATA/NODATA counts grouped by action and log-status.
	 */
	private void processActionSummary(Map<String, String> tokens, Map<String, String> eniDetails, Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate,String eniId)
			throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// Counts records per action and log-status for this ENI over the window; the private IP is
		// not part of this filter, so records of both directions are counted.
		String query = athenaUtil.replaceTokens("SELECT \"interface-id\", action, \"log-status\", COUNT(*) AS numOfRequests FROM {dbName}.{tableName} WHERE \"interface-id\" = '{networkinterfaceid}' AND \"START\" >= {startTime} AND \"END\" <= {endTime} GROUP BY \"interface-id\", action, \"log-status\"", tokens);
		List<Map<String, String>> rows = executeAthenaQuery(query, eniId);
		// No rows or a failed query leaves the four ENI counts at N.D and adds nothing to either
		// aggregate.
		if (rows == null || rows.isEmpty()) {
			return;
		}

		long acceptedCount = 0, rejectedCount = 0, skippedCount = 0, nodataCount = 0;
		// Each row adds to one action total and one status total: rows ACCEPT/OK/40, REJECT/OK/5
		// and a row with another action, NODATA and count 2 give accepted 40, rejected 5, skipped
		// 0 and no data 2. Values other than those tested are ignored for that dimension.
		for (Map<String, String> row : rows) {
			String action = athenaUtil.getValueIgnoreCase(row, "action");
			String logStatus = athenaUtil.getValueIgnoreCase(row, "log-status");
			long count = athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "numOfRequests"));

			if ("ACCEPT".equalsIgnoreCase(action)) {
				acceptedCount += count;
			} else if ("REJECT".equalsIgnoreCase(action)) {
				rejectedCount += count;
			}

			if ("SKIPDATA".equalsIgnoreCase(logStatus)) {
				skippedCount += count;
			} else if ("NODATA".equalsIgnoreCase(logStatus)) {
				nodataCount += count;
			}
		}

		eniDetails.put("ENIAcceptedRequestsCount", String.valueOf(acceptedCount));
		eniDetails.put("ENIRejectedRequestsCount", String.valueOf(rejectedCount));
		eniDetails.put("ENISkippedRecordsCount", String.valueOf(skippedCount));
		eniDetails.put("ENINoDataRecordsCount", String.valueOf(nodataCount));

		// Subnet first, then VPC, so an ENI without a subnet mapping still feeds the VPC totals.
		MetricsAggregate subnetAgg = getSubnetAggregate(eniId, subnetAggregates);
		if (subnetAgg != null) {
			subnetAgg.addAccepted(acceptedCount);
			subnetAgg.addRejected(rejectedCount);
			subnetAgg.addSkipped(skippedCount);
			subnetAgg.addNoData(nodataCount);
		}
		vpcAggregate.addAccepted(acceptedCount);
		vpcAggregate.addRejected(rejectedCount);
		vpcAggregate.addSkipped(skippedCount);
		vpcAggregate.addNoData(nodataCount);
	}

	/**
	 * Queries Athena for TX metrics: sum packets, sum volume, avg request duration.
	 */
	private void processTxMetrics(Map<String, String> tokens, Map<String, String> eniDetails, Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate,String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// Records whose source address is this ENI's private IP count as transmitted traffic; the
		// query groups only by its two equality-filtered columns, so it yields at most one row,
		// and the loop sums whatever arrives.
		String query = athenaUtil.replaceTokens("SELECT srcaddr, \"interface-id\", SUM(packets) AS sumTxPacket, SUM(bytes) AS sumTxVolume, AVG(\"end\" - \"start\") AS avgTxRequestDuration FROM {dbName}.{tableName} WHERE srcaddr = '{privateip}' AND \"interface-id\" = '{networkinterfaceid}' AND \"start\" >= {startTime} AND \"end\" <= {endTime} GROUP BY srcaddr, \"interface-id\"", tokens);
		List<Map<String, String>> rows = executeAthenaQuery(query, eniId);
		if (rows == null || rows.isEmpty()) {
			return;
		}

		long txPacketSum = 0, txVolumeSum = 0;
		double txAvgDuration = 0.0;
		for (Map<String, String> row : rows) {
			txPacketSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumTxPacket"));
			txVolumeSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumTxVolume"));
			// Durations from all rows are added, not averaged; with one row this is that row's
			// mean of end minus start, in seconds.
			txAvgDuration += athenaUtil.parseDoubleValue(athenaUtil.getValueIgnoreCase(row, "avgTxRequestDuration"));
		}

		// The ENI rate strings divide the totals by the poll interval through AmazonAthenaUtil
		// helpers; the average packet size divides bytes by packets.
		eniDetails.put("ENITotalTxPacket", athenaUtil.formatPacketsPerSecond(txPacketSum, pollIntervalInSeconds));
		eniDetails.put("ENITotalTxVolume", athenaUtil.formatMbPerSecond(txVolumeSum, pollIntervalInSeconds));
		eniDetails.put("ENIAverageTxPacketSize", athenaUtil.formatMbPerPacket(txVolumeSum, txPacketSum));

		MetricsAggregate subnetAgg = getSubnetAggregate(eniId, subnetAggregates);
		if (subnetAgg != null) {
			// The aggregates receive raw totals rather than formatted per-second strings, so
			// subnet and VPC rates are computed once from summed counts.
			subnetAgg.addTx(txPacketSum, txVolumeSum, txAvgDuration);
		}
		vpcAggregate.addTx(txPacketSum, txVolumeSum, txAvgDuration);
	}

	/**
	 * Queries Athena for RX metrics: sum packets, sum volume, avg request duration.
	 */
	private void processRxMetrics(Map<String, String> tokens, Map<String, String> eniDetails, Map<String, MetricsAggregate> subnetAggregates, MetricsAggregate vpcAggregate,String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// Same as the TX query but matched on destination address, so this is traffic received by
		// the ENI.
		String query = athenaUtil.replaceTokens("SELECT dstaddr, \"interface-id\", SUM(packets) AS sumRxPacket, SUM(bytes) AS sumRxVolume, AVG(\"end\" - \"start\") AS avgRxRequestDuration FROM {dbName}.{tableName} WHERE dstaddr = '{privateip}' AND \"interface-id\" = '{networkinterfaceid}' AND \"START\" >= {startTime} AND \"END\" <= {endTime} GROUP BY dstaddr, \"interface-id\"", tokens);
		List<Map<String, String>> rows = executeAthenaQuery(query, eniId);
		if (rows == null || rows.isEmpty()) {
			return;
		}

		long rxPacketSum = 0, rxVolumeSum = 0;
		double rxAvgDuration = 0.0;
		for (Map<String, String> row : rows) {
			rxPacketSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumRxPacket"));
			rxVolumeSum += athenaUtil.parseLongValue(athenaUtil.getValueIgnoreCase(row, "sumRxVolume"));
			rxAvgDuration += athenaUtil.parseDoubleValue(athenaUtil.getValueIgnoreCase(row, "avgRxRequestDuration"));
		}

		eniDetails.put("ENITotalRxPacket", athenaUtil.formatPacketsPerSecond(rxPacketSum, pollIntervalInSeconds));
		eniDetails.put("ENITotalRxVolume", athenaUtil.formatMbPerSecond(rxVolumeSum, pollIntervalInSeconds));
		eniDetails.put("ENIAverageRxPacketSize", athenaUtil.formatMbPerPacket(rxVolumeSum, rxPacketSum));
		// The ENI-level average duration comes from the RX query only, printed with two decimals;
		// zero or a missing value gives N.D.
		eniDetails.put("ENIAverageRequestDurationSecs", rxAvgDuration > 0 ? String.format(Locale.US, "%.2f", rxAvgDuration) : "N.D");

		MetricsAggregate subnetAgg = getSubnetAggregate(eniId, subnetAggregates);
		if (subnetAgg != null) {
			subnetAgg.addRx(rxPacketSum, rxVolumeSum, rxAvgDuration);
		}
		vpcAggregate.addRx(rxPacketSum, rxVolumeSum, rxAvgDuration);
	}

	
	/*
		updating Subnet Metrics
	*/
	private void updateSubnetMetrics(Map<String, MetricsAggregate> subnetAggregates, Map<String, Map<String, String>> subnetDetailsTable) {
		// Runs after all tasks have finished, so each aggregate is final; only subnets with at
		// least one contributing ENI appear.
		for (Map.Entry<String, MetricsAggregate> entry : subnetAggregates.entrySet()) {
			String subnetId = entry.getKey();
			MetricsAggregate agg = entry.getValue();
			// Rows for subnets not yet in the table are created here; existing rows keep their
			// other columns and only these eleven are overwritten.
			Map<String, String> subnetRow = subnetDetailsTable.computeIfAbsent(subnetId, k -> new HashMap<>());

			subnetRow.put("SubnetTotalTxPacket", agg.getTxPacketPerSecond());
			subnetRow.put("SubnetTotalTxVolume", agg.getTxMbPerSecond());
			subnetRow.put("SubnetTotalRxPacket", agg.getRxPacketPerSecond());
			subnetRow.put("SubnetTotalRxVolume", agg.getRxMbPerSecond());
			subnetRow.put("SubnetAverageTxPacketSize", agg.getAverageTxPacketSizeMb());
			subnetRow.put("SubnetAverageRxPacketSize", agg.getAverageRxPacketSizeMb());
			subnetRow.put("SubnetAcceptedRequestsCount", agg.getAcceptedCount());
			subnetRow.put("SubnetRejectedRequestsCount", agg.getRejectedCount());
			subnetRow.put("SubnetSkippedRecordsCount", agg.getSkippedCount());
			subnetRow.put("SubnetNoDataRecordsCount", agg.getNoDataCount());
			subnetRow.put("SubnetAverageRequestDurationSecs", agg.getAverageRequestDuration());
		}
	}

	
	/*
		updating VPC Metrics
	*/
	private void updateVpcMetrics(MetricsAggregate vpcAggregate) {
		// Each value is a number, 0, or N.D when no ENI contributed that kind of data.
		configMetrics.put("TotalTxPacket", vpcAggregate.getTxPacketPerSecond());
		configMetrics.put("TotalTxVolume", vpcAggregate.getTxMbPerSecond());
		configMetrics.put("TotalRxPacket", vpcAggregate.getRxPacketPerSecond());
		configMetrics.put("TotalRxVolume", vpcAggregate.getRxMbPerSecond());
		configMetrics.put("AverageTxPacketSize", vpcAggregate.getAverageTxPacketSizeMb());
		configMetrics.put("AverageRxPacketSize", vpcAggregate.getAverageRxPacketSizeMb());
		configMetrics.put("AcceptedRequestsCount", vpcAggregate.getAcceptedCount());
		configMetrics.put("RejectedRequestsCount", vpcAggregate.getRejectedCount());
		configMetrics.put("SkippedRecordsCount", vpcAggregate.getSkippedCount());
		configMetrics.put("NoDataRecordsCount", vpcAggregate.getNoDataCount());
		configMetrics.put("AverageRequestDurationSecs", vpcAggregate.getAverageRequestDuration());
	}


	/*
		Athena API calls
	*/
	private List<Map<String, String>> executeAthenaQuery(String query, String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// Chains start, poll and fetch; any failed step returns null, which callers treat the same
		// as an empty result.
		if (StringUtils.isBlank(query)) {
			return null;
		}
		JSONObject startResponse = startAthenaQuery(query, eniId);
		if (startResponse == null) {
			return null;
		}

		String queryExecutionId = startResponse.optString("QueryExecutionId");
		if (StringUtils.isBlank(queryExecutionId)) {
			return null;
		}

		if (!ensureSuccessfulQueryExecution(queryExecutionId, eniId)) {
			return null;
		}
		// Reached only after the status poll has reported SUCCEEDED.
		return fetchQueryResults(queryExecutionId, eniId);
	}

	private JSONObject startAthenaQuery(String query, String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		// Results are written to queryOutputLocation, and unqualified table names resolve against
		// databaseName.
		JSONObject resultConfig = new JSONObject().put("OutputLocation", queryOutputLocation);
		JSONObject dbConfig = new JSONObject().put("Database", databaseName);
		JSONObject body = new JSONObject()
				.put("QueryString", query)
				.put("ResultConfiguration", resultConfig)
				.put("QueryExecutionContext", dbConfig)
				.put("ClientRequestToken", UUID.randomUUID().toString());

		Properties apiResponse = athenaUtil.invokeApiResponse("athena", "AmazonAthena.StartQueryExecution", body);
		String response = athenaUtil.getValidResponse(apiResponse);
		boolean isErrorResponse = StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse");

		if (isErrorResponse) {
			athenaUtil.checkAccessDenied(apiResponse, "athena:StartQueryExecution");
			// During the async batch the error is only counted by code; otherwise the parsed
			// message is logged and added to errorBuilder.
			if (isAsyncProcessing.get() && eniId != null) {
				String errorCode = apiResponse.getProperty("errorCode");
				captureAsyncError(eniId, "StartQueryExecution", errorCode);
			} else {
				String errorMsg = AWSUtil.parseErrorMessage(apiResponse);
				AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::startAthenaQuery():: Failed starting Athena query. Error: " + errorMsg);
				errorBuilder.addError(2, null, true, errorMsg);
			}
			return null;
		}

		JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
		if (athenaUtil.isValidAwsResponse("AmazonAthena.StartQueryExecution", jsonResponse)) {
			return jsonResponse;
		}
		return null;
	}

	/**
	 * Polls GetQueryExecution until SUCCEEDED, a terminal state, an API error or the retry limit,
	 * returning true only on SUCCEEDED.
	 */
	private boolean ensureSuccessfulQueryExecution(String queryExecutionId, String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		int attempts = 0;
		String lastState = "";
		String lastFailureReason = "";
		// At least one second between polls even if the configured interval is zero; the worst
		// case is the limit times the interval, so 5 polls of 2 seconds wait about 10 seconds plus
		// call time.
		long waitMillis = Math.max(1, queryExecutionWaitIntervalSeconds) * 1000L;
		boolean shouldContinue = true;
		boolean isTimeout = false;

		do {
			try {
				// Sleeping before the first poll gives the query time to run, so even an instant
				// query costs one interval.
				Thread.sleep(waitMillis);
			} catch (InterruptedException ie) {
				// The interrupt status is restored and polling stops, which falls through to the
				// failure report below.
				Thread.currentThread().interrupt();
				break;
			}

			attempts++;
			JSONObject body = new JSONObject().put("QueryExecutionId", queryExecutionId);
			Properties apiResponse = athenaUtil.invokeApiResponse("athena", "AmazonAthena.GetQueryExecution", body);
			String response = athenaUtil.getValidResponse(apiResponse);
			boolean isErrorResponse = StringUtils.isBlank(response) && apiResponse.containsKey("errorResponse");

			if (isErrorResponse) {
				athenaUtil.checkAccessDenied(apiResponse, "athena:GetQueryExecution");
				if (isAsyncProcessing.get() && eniId != null) {
					String errorCode = apiResponse.getProperty("errorCode");
					captureAsyncError(eniId, "GetQueryExecution", errorCode);
				} else {
					String errorMsg = AWSUtil.parseErrorMessage(apiResponse);
					AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensureSuccessfulQueryExecution():: Failed getting query status. Error: " + errorMsg);
					errorBuilder.addError(2, null, true, errorMsg);
				}
				// An API error returns at once, skipping the failure report below, because the
				// error has already been recorded.
				return false;
			}

			JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(response);
			// An invalid response, a missing Status or a still-running state each use up an
			// attempt and poll again until the limit.
			if (athenaUtil.isValidAwsResponse("AmazonAthena.GetQueryExecution", jsonResponse)) {
				JSONObject queryExecution = jsonResponse.optJSONObject("QueryExecution");
				if (queryExecution == null) {
					// A response without QueryExecution stops polling and is reported as a
					// failure, not a timeout.
					break;
				}
				JSONObject status = queryExecution.optJSONObject("Status");
				if (status != null) {
					lastState = status.optString("State");
					if ("SUCCEEDED".equals(lastState)) {
						return true;
					}
					// Any state that is neither SUCCEEDED nor in progress ends polling; for
					// failure states the reason is also checked for an access denial, which can
					// throw.
					if (!AmazonAthenaConstants.QUERY_IN_PROGRESS_STATES.contains(lastState)) {
						if (AmazonAthenaConstants.QUERY_IN_FAILURE_STATES.contains(lastState)) {
							lastFailureReason = status.optString("StateChangeReason", "Unknown");
							athenaUtil.checkQueryFailureForAccessDenied(lastFailureReason);
						} else {
							lastFailureReason = status.optString("StateChangeReason", "Unknown");
						}
						break;
					}
					// Timeout is flagged only when the state is still in progress at the limit:
					// with a limit of 5, the fifth in-progress status sets isTimeout and ends the
					// loop.
					shouldContinue = attempts < queryExecutionRetryLimit;
					if (attempts >= queryExecutionRetryLimit) {
						isTimeout = true;
						lastFailureReason = status.optString("StateChangeReason", "Query did not complete within timeout");
					}
				}
			}
		} while (shouldContinue && attempts < queryExecutionRetryLimit);

		// Async failures count once per failed query under QueryFailed, so one ENI can add up to
		// three; otherwise a timeout or failure message with the execution ID, limit and last
		// reason goes to errorBuilder.
		if (isAsyncProcessing.get() && eniId != null) {
			captureQueryFailedError(eniId);
		} else {
			String failureMsg = isTimeout ? FormatUtil.getString("am.aws.athena.query.execution.timeout.msg", new String[]{queryExecutionId, String.valueOf(queryExecutionRetryLimit), lastFailureReason}) : FormatUtil.getString("am.aws.athena.query.execution.failed.msg", new String[]{queryExecutionId, String.valueOf(queryExecutionRetryLimit), lastFailureReason});
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::ensureSuccessfulQueryExecution():: " + failureMsg);
			errorBuilder.addError(2, null, failureMsg);
		}
		return false;
	}

	/**
	 * Pages through GetQueryResults with NextToken and turns each data row into a map from column
	 * header to string value, in column order.
	 */
	private List<Map<String, String>> fetchQueryResults(String queryExecutionId, String eniId) throws AmazonAthenaUtil.AthenaAccessDeniedException {
		List<Map<String, String>> rows = new ArrayList<>();
		List<String> headers = new ArrayList<>();
		String nextToken = null;

		do {
			JSONObject body = new JSONObject().put("QueryExecutionId", queryExecutionId);
			if (StringUtils.isNotBlank(nextToken)) {
				body.put("NextToken", nextToken);
			}
			Properties apiResponse = athenaUtil.invokeApiResponse("athena", "AmazonAthena.GetQueryResults", body);
			String responseStr = athenaUtil.getValidResponse(apiResponse);
			boolean isErrorResponse = StringUtils.isBlank(responseStr) && apiResponse.containsKey("errorResponse");

			if (isErrorResponse) {
				athenaUtil.checkAccessDenied(apiResponse, "athena:GetQueryResults");
				if (isAsyncProcessing.get() && eniId != null) {
					String errorCode = apiResponse.getProperty("errorCode");
					captureAsyncError(eniId, "GetQueryResults", errorCode);
				} else {
					String errorMsg = AWSUtil.parseErrorMessage(apiResponse);
					AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::fetchQueryResults():: Failed fetching query results. Error: " + errorMsg);
					errorBuilder.addError(2, "GetQueryResults", true, errorMsg);
				}
				// On an error, even in the middle of pagination, the rows gathered so far are
				// returned.
				return rows;
			}

			JSONObject jsonResponse = APIRequests.getResponseAsJSONObject(responseStr);
			if (!athenaUtil.isValidAwsResponse("AmazonAthena.GetQueryResults", jsonResponse)) {
				return rows;
			}
			
			JSONObject resultSet = jsonResponse.optJSONObject("ResultSet");
			if (resultSet == null) {
				return rows;
			}
			
			JSONArray rowArray = resultSet.optJSONArray("Rows");
			if (rowArray == null) {
				return rows;
			}

			for (int i = 0; i < rowArray.length(); i++) {
				JSONObject rowObject = rowArray.optJSONObject(i);
				if (rowObject == null) {
					continue;
				}
				JSONArray dataArray = rowObject.optJSONArray("Data");
				if (dataArray == null) {
					continue;
				}
				
				// The first row holds the column headers
				if (headers.isEmpty()) {
					headers = athenaUtil.extractRowValues(dataArray);
				} else {
					Map<String, String> rowMap = new LinkedHashMap<>();
					for (int col = 0; col < dataArray.length(); col++) {
						// headers persists across pages, so only the very first row of the first
						// page is taken as headers; a data row with more cells than headers gets
						// names such as column3 for the extras.
						String header = col < headers.size() ? headers.get(col) : "column" + col;
						JSONObject dataObj = dataArray.optJSONObject(col);
						// Cells without VarCharValue, such as SQL NULLs, become empty strings,
						// which the parse helpers then receive.
						rowMap.put(header, dataObj != null ? dataObj.optString("VarCharValue", "") : "");
					}
					rows.add(rowMap);
				}
			}
			// A missing or blank NextToken ends the loop after this page.
			nextToken = jsonResponse.optString("NextToken", null);
		} while (StringUtils.isNotBlank(nextToken));
		return rows;
	}

	/*
		Error Handling & Utilities
	*/
	
	/**
	 * MetricsAggregate - Thread-Safe Class for accumulating metrics (Subnet/VPC).
	 */
	private static final class MetricsAggregate {
		/**
		 * One instance per subnet plus one for the VPC, shared by all async tasks; every method is
		 * synchronized on the instance, so concurrent adds and reads see consistent totals. The
		 * has flags separate the case where no ENI reported a kind of data, shown as N.D, from a
		 * real zero.
		 */
		private final int pollIntervalInSeconds;
		private long acceptedCount, rejectedCount, skippedCount, nodataCount;
		private long txPackets, txBytes, rxPackets, rxBytes;
		private double txAvgDurationSum, rxAvgDurationSum;
		/**
		 * Only positive per-ENI averages are counted, so ENIs with a zero or missing duration do
		 * not pull the mean down.
		 */
		private int txDurationCount, rxDurationCount;
		private boolean hasProtocolData, hasTxData, hasRxData;

		MetricsAggregate(int pollIntervalInSeconds) {
			this.pollIntervalInSeconds = pollIntervalInSeconds;
		}

		synchronized void addAccepted(long count) { this.acceptedCount += count; this.hasProtocolData = true; }
		synchronized void addRejected(long count) { this.rejectedCount += count; this.hasProtocolData = true; }
		synchronized void addSkipped(long count) { this.skippedCount += count; this.hasProtocolData = true; }
		synchronized void addNoData(long count) { this.nodataCount += count; this.hasProtocolData = true; }

		synchronized void addTx(long packets, long bytes, double avgDuration) {
			this.txPackets += packets;
			this.txBytes += bytes;
			this.hasTxData = true;
			if (avgDuration > 0) {
				this.txAvgDurationSum += avgDuration;
				this.txDurationCount++;
			}
		}

		synchronized void addRx(long packets, long bytes, double avgDuration) {
			this.rxPackets += packets;
			this.rxBytes += bytes;
			this.hasRxData = true;
			if (avgDuration > 0) {
				this.rxAvgDurationSum += avgDuration;
				this.rxDurationCount++;
			}
		}

		synchronized String getTxPacketPerSecond() { 
			if (!hasTxData) return "N.D";
			// Integer division truncates: 1,250 packets over 600 seconds gives 2; a non-positive
			// interval or zero packets gives 0.
			return txPackets > 0 && pollIntervalInSeconds > 0 ? String.valueOf(txPackets / pollIntervalInSeconds) : "0"; 
		}
		synchronized String getTxMbPerSecond() { 
			if (!hasTxData) return "N.D";
			// Bytes become MiB per second: 62,914,560 bytes over 600 seconds is 62,914,560 / (600
			// × 1,048,576) = 0.10.
			return txBytes > 0 && pollIntervalInSeconds > 0 ? String.format(Locale.US, "%.2f", (double) txBytes / (pollIntervalInSeconds * 1048576.0)) : "0"; 
		}
		synchronized String getRxPacketPerSecond() { 
			if (!hasRxData) return "N.D";
			return rxPackets > 0 && pollIntervalInSeconds > 0 ? String.valueOf(rxPackets / pollIntervalInSeconds) : "0"; 
		}
		synchronized String getRxMbPerSecond() { 
			if (!hasRxData) return "N.D";
			return rxBytes > 0 && pollIntervalInSeconds > 0 ? String.format(Locale.US, "%.2f", (double) rxBytes / (pollIntervalInSeconds * 1048576.0)) : "0"; 
		}
		synchronized String getAverageTxPacketSizeMb() { 
			// Average packet size in MiB: 1,048,576 bytes over 1,024 packets is about 0.00098,
			// which prints as 0.00 with two decimals.
			return hasTxData && txBytes > 0 && txPackets > 0 ? String.format(Locale.US, "%.2f", (double) txBytes / (double) txPackets / 1048576.0) : "N.D"; 
		}
		synchronized String getAverageRxPacketSizeMb() { 
			return hasRxData && rxBytes > 0 && rxPackets > 0 ? String.format(Locale.US, "%.2f", (double) rxBytes / (double) rxPackets / 1048576.0) : "N.D"; 
		}
		/**
		 * The four counts share hasProtocolData, so any action-summary contribution turns all four
		 * from N.D into numbers, zeros included.
		 */
		synchronized String getAcceptedCount() { return hasProtocolData ? String.valueOf(acceptedCount) : "N.D"; }
		synchronized String getRejectedCount() { return hasProtocolData ? String.valueOf(rejectedCount) : "N.D"; }
		synchronized String getSkippedCount() { return hasProtocolData ? String.valueOf(skippedCount) : "N.D"; }
		synchronized String getNoDataCount() { return hasProtocolData ? String.valueOf(nodataCount) : "N.D"; }

		/**
		 * Averages the positive TX mean and RX mean: TX averages 4 and 6 give 5, RX 3 gives 3, so
		 * the result is (5 + 3) / 2 = 4.00; with only one side positive, that side's mean is
		 * returned.
		 */
		synchronized String getAverageRequestDuration() {
			if (!hasTxData && !hasRxData) {
				return "N.D";
			}
			double txAvg = txDurationCount > 0 ? txAvgDurationSum / txDurationCount : 0;
			double rxAvg = rxDurationCount > 0 ? rxAvgDurationSum / rxDurationCount : 0;
			int totalCount = 0;
			double totalAvg = 0;
			if (txAvg > 0) {
				totalAvg += txAvg;
				totalCount++;
			}
			if (rxAvg > 0) {
				totalAvg += rxAvg;
				totalCount++;
			}
			if (totalCount == 0) {
				return "N.D";
			}
			return String.format(Locale.US, "%.2f", totalAvg / totalCount);
		}
	}

	/**
	 * Returns null when the ENI has no subnet mapping, so its numbers reach only the VPC
	 * aggregate; computeIfAbsent on the concurrent map gives every task the same aggregate for a
	 * subnet.
	 */
	private MetricsAggregate getSubnetAggregate(String eniId, Map<String, MetricsAggregate> aggregates) {
		if (eniIdtoSubnetIdMap == null || aggregates == null) {
			return null;
		}
		String subnetId = eniIdtoSubnetIdMap.get(eniId);
		if (StringUtils.isBlank(subnetId)) {
			return null;
		}
		return aggregates.computeIfAbsent(subnetId, k -> new MetricsAggregate(pollIntervalInSeconds));
	}
	

	/**
	 * Captures async error: tracks count per failed Eni either by Error Code or AccessDenied Permission
	 */

	private void captureAsyncError(String eniId, String errorStage, String errorCode) {
		// Blank codes are grouped under Unknown.
		String code = StringUtils.isNotBlank(errorCode) ? errorCode : "Unknown";
		ConcurrentHashMap<String, AtomicLong> codeCountMap = asyncErrorsByStageAndCode.computeIfAbsent(errorStage, k -> new ConcurrentHashMap<>());
		// At most two distinct codes per stage; anything further is counted under "Others"
		if (!codeCountMap.containsKey(code) && codeCountMap.size() >= 2) {
			// After Throttling and InternalError are recorded for a stage, a new InvalidRequest is
			// counted as Others, while further Throttling errors still count under Throttling.
			codeCountMap.computeIfAbsent("Others", k -> new AtomicLong(0)).incrementAndGet();
		} else {
			codeCountMap.computeIfAbsent(code, k -> new AtomicLong(0)).incrementAndGet();
		}
		if (asyncErrorDebugLogging) {
			// The debug ENI set is keyed by the original code, even when the count went to Others.
			asyncErrorEniIdsByStageAndCode.computeIfAbsent(errorStage, k -> new ConcurrentHashMap<>()).computeIfAbsent(code, k -> ConcurrentHashMap.newKeySet()).add(eniId);
		}
	}
	
	/**
	 * QueryFailed has one fixed code, so no Others cap is needed here.
	 */
	private void captureQueryFailedError(String eniId) {
		final String stage = "QueryFailed";
		final String code = "QueryFailed";
		ConcurrentHashMap<String, AtomicLong> codeCountMap = asyncErrorsByStageAndCode.computeIfAbsent(stage, k -> new ConcurrentHashMap<>());
		codeCountMap.computeIfAbsent(code, k -> new AtomicLong(0)).incrementAndGet();
		if (asyncErrorDebugLogging) {
			asyncErrorEniIdsByStageAndCode.computeIfAbsent(stage, k -> new ConcurrentHashMap<>()).computeIfAbsent(code, k -> ConcurrentHashMap.newKeySet()).add(eniId);
		}
	}

	/**
	 * Reports accumulated: count of failed ENIs across all stages and top 2 error codes per stage
	 */
	private void reportUnifiedAsyncErrors() {
		// An empty map means no async error this run, and nothing is added to errorBuilder.
		if (asyncErrorsByStageAndCode.isEmpty()) {
			AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::reportUnifiedAsyncErrors():: No async errors to report.");
			return;
		}
		StringBuilder summary = new StringBuilder();
		long totalAffectedEnis = 0;

		for (Map.Entry<String, ConcurrentHashMap<String, AtomicLong>> stageEntry : asyncErrorsByStageAndCode.entrySet()) {
			String stage = stageEntry.getKey();
			ConcurrentHashMap<String, AtomicLong> codeCountMap = stageEntry.getValue();
			long stageTotal = 0;
			List<Map.Entry<String, AtomicLong>> sortedCodes = new ArrayList<>(codeCountMap.entrySet());
			// Codes are sorted by count, largest first, so the two largest are shown; stageTotal
			// still includes every code, hidden ones too.
			sortedCodes.sort((a, b) -> Long.compare(b.getValue().get(), a.getValue().get()));
			
			StringBuilder codeDetails = new StringBuilder();
			int displayedCodes = 0;
			for (Map.Entry<String, AtomicLong> codeEntry : sortedCodes) {
				long count = codeEntry.getValue().get();
				stageTotal += count;
				if (displayedCodes < 2) {
					if (codeDetails.length() > 0) {
						codeDetails.append(", ");
					}
					codeDetails.append(codeEntry.getKey()).append(": ").append(count);
					displayedCodes++;
				}
			}
			// The total sums error counts across stages, so an ENI that failed in two stages or in
			// several queries is counted more than once.
			totalAffectedEnis += stageTotal;

			// Once the summary passes 500 characters, remaining stages are replaced by a single
			// ellipsis but still add to the total; stage order follows ConcurrentHashMap iteration
			// and is not fixed.
			if (summary.length() > 500) {
				if (!summary.toString().endsWith("...")) {
					summary.append("...");
				}
				continue;
			}
			if (summary.length() > 0) {
				summary.append(" | ");
			}
			// Each stage reads like 3 ENIs failed during StartQueryExecution (Throttling: 2,
			// Others: 1), with stages joined by a vertical bar.
			summary.append(stageTotal).append(" ENIs failed during ").append(stage);
			if (codeDetails.length() > 0) {
				summary.append(" (").append(codeDetails).append(")");
			}
		}

		String errorSummary = summary.toString();
		AMLog.logCloudMonitorInfo("AmazonAthenaDataCollector::" + resourceId + "::reportUnifiedAsyncErrors():: Async errors - " + totalAffectedEnis + " ENI(s) affected: " + errorSummary);
		// One errorBuilder entry carries the whole summary, whatever the number of stages.
		errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.athena.async.errors", new String[]{errorSummary}));

		// failed ENI IDs only if debug flag enabled
		if (asyncErrorDebugLogging && !asyncErrorEniIdsByStageAndCode.isEmpty()) {
			// Lists the failed ENI IDs per stage and code, only in debug mode, where
			// captureAsyncError and captureQueryFailedError filled this map.
			for (Map.Entry<String, ConcurrentHashMap<String, Set<String>>> stageEntry : asyncErrorEniIdsByStageAndCode.entrySet()) {
				String stage = stageEntry.getKey();
				for (Map.Entry<String, Set<String>> codeEntry : stageEntry.getValue().entrySet()) {
					AMLog.logCloudMonitorDebug("AmazonAthenaDataCollector::" + resourceId + "::reportUnifiedAsyncErrors():: " + stage + " [" + codeEntry.getKey() + "] failed ENIs: " + codeEntry.getValue());
				}
			}
		}
	}
}
