/*
 * Gathers the fixed values for collecting network-interface metrics through Athena. They cover
 * default, upper and lower limits for retries, wait intervals, ENI counts and thread pools; the
 * query states that mean in progress, failed or done; SQL templates; names of the resulting
 * metrics; proxy response keys; error markers; and configuration keys. All are static constants,
 * so the class is only read and never instantiated for state.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonAthenaConstants {
	
	//Default values
	public static final double BYTES_PER_MEGABYTE = 1048576;
	public static final long DEFAULT_QUERY_RETRY_LIMIT = 5;
	public static final long DEFAULT_QUERY_WAIT_INTERVAL_SECS = 1;
	public static final int DEFAULT_ASYNC_THREAD_POOL_SIZE = 10;
	/**
	 * Each default that has both bounds lies inside them: retries 5 within 3..10 and thread pool
	 * 10 within 5..15, while the wait interval 1 and the ENI limit 200 are below their maxima of 3
	 * and 500.
	 */
	public static final long MAX_ENI_ATHENA_METRICS_COLLECTION_LIMIT = 200;
	
	// GC maximum values
	public static final long MAX_QUERY_EXECUTION_RETRY_LIMIT = 10;
	public static final long MAX_QUERY_WAIT_INTERVAL_SECS = 3;
	public static final long MAX_ENI_METRICS_COLLECTION_LIMIT = 500;
	public static final int MAX_ASYNC_THREAD_POOL_SIZE = 15;
	
	// GC minimum values
	public static final long MIN_QUERY_EXECUTION_RETRY_LIMIT = 3;
	public static final int MIN_ASYNC_THREAD_POOL_SIZE = 5;
	
	//Athena Response State
	public static final List<String> QUERY_IN_PROGRESS_STATES = Arrays.asList(new String[]{"QUEUED","RUNNING"});
	public static final List<String> QUERY_IN_FAILURE_STATES = Arrays.asList(new String[]{"FAILED","CANCELLED"});
	public static final String QUERY_STATE_SUCCEEDED = "SUCCEEDED";
	
	//Athena Queries
	public static final String ENI_ACTION_SUMMARY_QUERY = "SELECT \"interface-id\", action, \"log-status\", COUNT(*) AS numOfRequests FROM {dbName}.{tableName} WHERE \"interface-id\" = '{networkinterfaceid}' AND \"START\" >= {startTime} AND \"END\" <= {endTime} GROUP BY \"interface-id\", action, \"log-status\"";
	/**
	 * The column names are double-quoted because interface-id contains a hyphen and start and end
	 * are SQL keywords.
	 */
	public static final String ENI_SRC_ADDR_TRAFFIC_QUERY = "SELECT srcaddr, \"interface-id\", SUM(packets) AS sumTxPacket, SUM(bytes) AS sumTxVolume, AVG(\"end\" - \"start\") AS avgTxRequestDuration FROM {dbName}.{tableName} WHERE srcaddr = '{privateip}' AND \"interface-id\" = '{networkinterfaceid}' AND \"start\" >= {startTime} AND \"end\" <= {endTime} GROUP BY srcaddr, \"interface-id\"";
	public static final String ENI_DST_ADDR_TRAFFIC_QUERY = "SELECT dstaddr, \"interface-id\", SUM(packets) AS sumRxPacket, SUM(bytes) AS sumRxVolume, AVG(\"end\" - \"start\") AS avgRxRequestDuration FROM {dbName}.{tableName} WHERE dstaddr = '{privateip}' AND \"interface-id\" = '{networkinterfaceid}' AND \"START\" >= {startTime} AND \"END\" <= {endTime} GROUP BY dstaddr, \"interface-id\"";
	
	//Athena External Query
	public static final String ALTER_TABLE_ADD_PARTITION_QUERY = "ALTER TABLE %s.%s ADD IF NOT EXISTS PARTITION(%s) LOCATION '%s'";
	
	//Athena Fetched Metrics
	public static final String PRIVATE_IP_COLUMN = "PrivateIP";
	public static final String TOTAL_TX_PACKET = "TotalTxPacket";
	public static final String TOTAL_TX_VOLUME = "TotalTxVolume";
	public static final String TOTAL_RX_PACKET = "TotalRxPacket";
	public static final String TOTAL_RX_VOLUME = "TotalRxVolume";
	public static final String AVERAGE_TX_PACKET_SIZE = "AverageTxPacketSize";
	public static final String AVERAGE_RX_PACKET_SIZE = "AverageRxPacketSize";
	public static final String ACCEPTED_REQUESTS_COUNT = "AcceptedRequestsCount";
	public static final String REJECTED_REQUESTS_COUNT = "RejectedRequestsCount";
	public static final String SKIPPED_RECORDS_COUNT = "SkippedRecordsCount";
	public static final String NODATA_RECORDS_COUNT = "NoDataRecordsCount";
	public static final String AVERAGE_REQUEST_DURATION_SECS = "AverageRequestDurationSecs";
	/**
	 * Eleven metric names, ordered as request counts, then transmit, then receive, then request
	 * duration.
	 */
	public static final List<String> ATHENA_METRICS = Arrays.asList(new String[] {
		ACCEPTED_REQUESTS_COUNT, REJECTED_REQUESTS_COUNT, SKIPPED_RECORDS_COUNT, NODATA_RECORDS_COUNT,
		TOTAL_TX_PACKET, TOTAL_TX_VOLUME, AVERAGE_TX_PACKET_SIZE,
		TOTAL_RX_PACKET, TOTAL_RX_VOLUME, AVERAGE_RX_PACKET_SIZE,
		AVERAGE_REQUEST_DURATION_SECS
	});
	
	/**
	 * The final reference is fixed, but the HashMap itself stays mutable after the static block
	 * fills it.
	 */
	public static final Map<String, String> PROXY_ENV_API_RESPONSE_WHITELIST_KEYS = new HashMap<String, String>();
	static {  // Map key = API name, value = whitelisted response key
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.GetDatabase", "Database");
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.GetTable", "Table");
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.GetPartition", "Partition");
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AmazonAthena.StartQueryExecution", "QueryExecutionId");
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AmazonAthena.GetQueryExecution", "QueryExecution");
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AmazonAthena.GetQueryResults", "ResultSet");
		// Both Glue create calls map to the same EmptyResponse value.
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.CreateDatabase", "EmptyResponse");
		PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.put("AWSGlue.CreateTable", "EmptyResponse");
	}
	
	//Access Denied Exception Indicators
	public static final String ACCESS_DENIED_EXCEPTION = "AccessDeniedException"; //NO I18N
	public static final String ENTITY_NOT_FOUND_EXCEPTION = "EntityNotFoundException"; //NO I18N
	
	//Miscellaneous
	public static final int EXECUTOR_SHUTDOWN_TIMEOUT_SECS = 10;
	/**
	 * These cap, per error stage, how many error codes are kept and how many characters of each
	 * message.
	 */
	public static final int ASYNC_ERROR_MAX_CODES_PER_STAGE = 2;
	public static final int ASYNC_ERROR_MAX_MESSAGE_LENGTH = 500;
	
	
	//GC Constants
	public static final String GC_QUERY_EXECUTION_RETRY_LIMIT = "am.aws.vpc.athena.query.execution.retry.limit";
	/**
	 * Unlike the other four keys, this one has no vpc segment, so it must be set under exactly
	 * this name.
	 */
	public static final String GC_QUERY_EXECUTION_WAIT_INTERVAL_SECS = "am.aws.athena.query.execution.wait.interval.secs";
	public static final String GC_MAX_ENI_METRICS_COLLECTION_LIMIT = "am.aws.vpc.athena.max.eni.metrics.collection.limit";
	public static final String GC_ASYNC_THREAD_POOL_SIZE = "am.aws.vpc.athena.async.thread.pool.size";
	public static final String GC_ASYNC_ERROR_DEBUG_LOGGING = "am.aws.vpc.athena.async.error.debug.logging";
	
	//Async Error Stage Indicator
	public static final String ERROR_STAGE_ACCESS_DENIED = "AccessDenied";
	public static final String ERROR_STAGE_START_QUERY = "StartQueryExecution";
	public static final String ERROR_STAGE_GET_QUERY_EXECUTION = "GetQueryExecution";
	public static final String ERROR_STAGE_GET_QUERY_RESULTS = "GetQueryResults";
	public static final String ERROR_STAGE_QUERY_FAILED = "QueryFailed";
	public static final String ERROR_STAGE_UNEXPECTED = "UnexpectedError";

}
