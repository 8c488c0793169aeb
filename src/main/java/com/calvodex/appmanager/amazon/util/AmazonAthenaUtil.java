package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAthenaConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-monitor helper for the Athena flow-log path: API calls, response checks, error reporting,
 * parsing and formatting. The resource id is used only in log lines.
 */
public class AmazonAthenaUtil {
	private final Properties monitorProps;
	private final String region;
	private final ErrorBuilder errorBuilder;
	private final Long resourceId;
	

	public AmazonAthenaUtil(Long resourceId, Properties monitorProps, String region, ErrorBuilder errorBuilder) {
		this.resourceId = resourceId;
		this.monitorProps = monitorProps;
		this.region = region;
		this.errorBuilder = errorBuilder;
	}

	/**
	 * Checked exception whose message is the permission (or hint) to show the user;
	 * reportAccessDenied turns it into a monitor error.
	 */
	public static class AthenaAccessDeniedException extends Exception {
		private final String deniedPermission;

		public AthenaAccessDeniedException(String message) {
			super(message);
			this.deniedPermission = message;
		}

		public String getDeniedPermission() {
			return deniedPermission;
		}
	}

	/*
		Checks the 'errorResponse' property of the API response for an 'AccessDeniedException'.
		Throws AthenaAccessDeniedException carrying the given permission when one is found.
	*/
	public void checkAccessDenied(Properties response, String requiredPermission) throws AthenaAccessDeniedException {
		// A null response or a blank errorResponse means no denial, and the method returns without
		// throwing.
		String errorResponse = response != null ? response.getProperty("errorResponse") : null;
		if (StringUtils.isNotBlank(errorResponse) && errorResponse.contains("AccessDeniedException")) {
			AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + this.resourceId + "::checkAccessDenied():: "
					+ "Access denied for permission: " + requiredPermission);
			// The thrown permission is the one the caller passed in, not one parsed from the
			// response text.
			throw new AthenaAccessDeniedException(requiredPermission);
		}
	}

	/*
        This method checks if the Athena query failure reason points to an authorization issue
        (missing IAM permission, S3 access denied or insufficient permissions) and throws
        AthenaAccessDeniedException with the permission involved.
    */
	public void checkQueryFailureForAccessDenied(String failureReason) throws AthenaAccessDeniedException {
		if (StringUtils.isBlank(failureReason)) {
			return;
		}
		// The order of these checks matters: "not authorized to perform" is tested first so that a
		// named IAM action wins over the generic S3 "Access Denied" text that the same message
		// might also contain.
		if (failureReason.contains("not authorized to perform")) {
			String missingPermission = extractPermissionFromFailureReason(failureReason);
			AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + this.resourceId + "::checkQueryFailureForAccessDenied():: "
					+ "Query failed due to access denied for permission: " + missingPermission);
			throw new AthenaAccessDeniedException(missingPermission);
		} else if (failureReason.contains("Access Denied") || failureReason.contains("AccessDenied")) {
			AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + this.resourceId + "::checkQueryFailureForAccessDenied():: "
					+ "Query failed due to S3 access denied");
			// The S3 case has no parseable action, so a fixed hint naming bucket permissions is
			// used instead.
			throw new AthenaAccessDeniedException("s3:Access (check S3 bucket permissions)");
		} else if (failureReason.contains("Insufficient permissions")) {
			// Even here the action can only be found if the text has "not authorized to perform:";
			// otherwise the result is "Unknown Permission".
			String missingPermission = extractPermissionFromFailureReason(failureReason);
			AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + this.resourceId + "::checkQueryFailureForAccessDenied():: "
					+ "Query failed due to insufficient permissions, possible missing permission: " + missingPermission);
			throw new AthenaAccessDeniedException(missingPermission);
		}
	}

	/**
	 * Returns the text between "not authorized to perform:" and " on resource", e.g. "...not
	 * authorized to perform: athena:StartQueryExecution on resource: x" gives
	 * "athena:StartQueryExecution".
	 */
	private String extractPermissionFromFailureReason(String failureReason) {
		String pattern = "not authorized to perform:";
		int startIndex = failureReason.indexOf(pattern);
		if (startIndex == -1) {
			return "Unknown Permission";
		}
		startIndex += pattern.length();
		int endIndex = failureReason.indexOf(" on resource", startIndex);
		if (endIndex == -1) {
			// Without " on resource", the permission ends at the next space. The search starts one
			// past the colon so the usual space right after it is skipped.
			endIndex = failureReason.indexOf(" ", startIndex + 1);
		}
		if (endIndex == -1) {
			// With no space either, the permission runs to the end of the message.
			endIndex = failureReason.length();
		}
		return failureReason.substring(startIndex, endIndex).trim();
	}

	public void reportAccessDenied(String deniedPermission) {
		errorBuilder.addError(
				2,
				null,
				true,
				FormatUtil.getString("am.aws.vpc.athena.permission.issue", new String[]{deniedPermission}),
				new String[0]);
		AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + this.resourceId + ":: Access denied: " + deniedPermission);
	}
	
	public String getValidResponse(Properties apiResponse) {
        if (apiResponse == null) {
            return null;
        }
        // Both flags must hold; a response that is not marked as JSON gives null, so callers can
        // skip parsing it.
        boolean isValid = apiResponse.containsKey("response")
                && "true".equals(apiResponse.getProperty("isJSONResponse"));
        return isValid ? apiResponse.getProperty("response") : null;
    }

	/**
	 * This method invokes AWS API's for given parameters
	 * @param serviceName Service name
	 * @param target AWS API specific target
	 * @param payload API payload
	 * @return API response properties
	 */
	public Properties invokeApiResponse(String serviceName, String target, JSONObject payload) {
		// A TreeMap keeps the headers in sorted key order, which request signing may rely on.
		SortedMap<String, String> headers = new TreeMap<String, String>();
		headers.put("x-amz-target", target);
		headers.put("content-type", "application/x-amz-json-1.1");
		try {
			APIRequests request = new APIRequests(serviceName, "POST", "/", headers, null, "/");
			request.setPayload(payload);
			return AWSUtil.getResponseForAPI(request, this.region, this.monitorProps);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + this.resourceId + "::invokeResponseJson():: "
					+ "Exception invoking '" + target + "': " + e.getMessage(), e);
		}
		return null;
	}

	/*
	This method checks the validity of AWS response
	The response is valid when it contains the key whitelisted for the API (or is empty when "EmptyResponse" is expected);
	otherwise an invalid response error is reported
	*/
	public boolean isValidAwsResponse(String apiName, JSONObject jsonResponse) {
		String responseKey = AmazonAthenaConstants.PROXY_ENV_API_RESPONSE_WHITELIST_KEYS.get(apiName);
		if (responseKey == null) {
			// An API with no entry in the whitelist is always invalid, and no error is reported
			// for it.
			return false;
		}
		// APIs mapped to "EmptyResponse" succeed only with an empty object; a non-empty body still
		// has to contain that literal key.
		if (responseKey.equalsIgnoreCase("EmptyResponse") && jsonResponse.isEmpty()) {
			return true;
		}
		if (jsonResponse.has(responseKey)) {
			return true;
		}
		// Reached only when the body lacks the expected key; this is the one path that records an
		// error.
		AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + this.resourceId + "::isValidAwsResponse():: " + "Invalid response for '" + apiName + "'");
		errorBuilder.addError(
				2,
				null,
				true,
				FormatUtil.getString("am.aws.vpc.api.invalidresponse", new String[]{apiName}),
				new String[0]);
		return false;
	}

	public String replaceTokens(String template, Map<String, String> tokens) {
		if (template == null || tokens == null) {
			return template;
		}
		String output = template;
		for (Map.Entry<String, String> entry : tokens.entrySet()) {
			// Tokens take the form {key}, e.g. "{db}" with db=logs becomes "logs". A null value
			// would throw here.
			output = output.replace("{" + entry.getKey() + "}", entry.getValue());
		}
		return output;
	}

	public String sanitizeValue(String input) {
		if (input == null) {
			return "";
		}
		// Removes single quotes only, so a value cannot close a quoted literal in a query; other
		// characters are left as they are.
		return input.replace("'", "");
	}

	/**
	 * This method parses the positive integer value from the given string.
	 * @param value The string to parse.
	 * @param defaultValue The value to return if parsing fails or number is not positive.
	 * @return The parsed positive integer or the default value.
	 */
	public int parsePositiveInt(String value, int defaultValue) {
		if (StringUtils.isBlank(value)) {
			return defaultValue;
		}
		try {
			int parsed = Integer.parseInt(value.trim());
			// Zero and negative values fall back to the default just like unparseable ones.
			return parsed > 0 ? parsed : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * This method parses the long value from the given string.
	 * @param value The string to parse.
	 * @return The parsed long value or 0.
	 */
	public long parseLongValue(String value) {
		if (StringUtils.isBlank(value)) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			// Callers cannot tell a stored 0 apart from a bad value.
			return 0;
		}
	}

	/**
	 * This method parses the double value from the given string.
	 * @param value The string to parse.
	 * @return The parsed double value or 0.0.
	 */
	public double parseDoubleValue(String value) {
		if (StringUtils.isBlank(value)) {
			return 0.0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	// Formatters
	/**
	 * This method formats the packets per second based on total packets and poll interval in seconds.
	 * @param totalPackets Total packets.
	 * @param pollIntervalInSeconds Poll interval in seconds.
	 * @return Formatted packets per second.
	 */
	public String formatPacketsPerSecond(long totalPackets, long pollIntervalInSeconds) {
		if (totalPackets <= 0 || pollIntervalInSeconds <= 0) {
			// "N.D" marks no data when there is no traffic or the interval is not positive; this
			// also prevents division by zero.
			return "N.D";
		}
		// Integer division truncates, e.g. 1000 packets over 300 s gives "3".
		return String.valueOf(totalPackets / pollIntervalInSeconds);
	}

	/**
	 * This method formats the MB per second based on total bytes processed and poll interval in seconds.
	 * @param totalBytes Total bytes processed.
	 * @param pollIntervalInSeconds Poll interval in seconds.
	 * @return Formatted MB per second.
	 */
	public String formatMbPerSecond(long totalBytes, long pollIntervalInSeconds) {
		if (totalBytes <= 0 || pollIntervalInSeconds <= 0) {
			return "N.D";
		}
		// Uses 1024-based MB, e.g. 314572800 bytes over 300 s gives "1.00".
		double mbPerSec = totalBytes / (pollIntervalInSeconds * 1024.0 * 1024.0);
		// Locale.US keeps the decimal point a dot whatever the server locale.
		return String.format(Locale.US, "%.2f", mbPerSec);
	}

	/**
	 * This method formats the MB per packet based on total bytes processed and total packets.
	 * @param totalBytes Total bytes processed.
	 * @param totalPackets Total packets.
	 * @return Formatted MB per packet.
	 */
	public String formatMbPerPacket(long totalBytes, long totalPackets) {
		if (totalBytes <= 0 || totalPackets <= 0) {
			return "N.D";
		}
		// Dividing in double avoids long truncation before scaling, e.g. 2097152 bytes over 2
		// packets gives "1.00".
		double mbPerPacket = ((double) totalBytes / totalPackets) / (1024.0 * 1024.0);
		return String.format(Locale.US, "%.2f", mbPerPacket);
	}

	/**
	 * This method builds the columns array for DataCatalog table creation based on the flow log format.
	 * Each ${field} of the format becomes a column whose type is resolved from the field name.
	 * @param flowLogFormat Flow log format
	 * @return Flow log columns JSONArray
	 */
	public JSONArray buildFlowLogColumns(String flowLogFormat) {
		JSONArray columnsArray = new JSONArray();
		if (flowLogFormat == null) {
			return columnsArray;
		}
		// Fields are split on single spaces; the empty pieces left by repeated spaces are skipped
		// below.
		String[] fields = flowLogFormat.split(" ");
		for (String field : fields) {
			if (field == null || field.trim().isEmpty()) {
				continue;
			}
			// "${srcport}" becomes the column "srcport"; the name is used as-is for the type
			// lookup.
			String columnName = field.replace("${", "").replace("}", "");
			String type = resolveFlowLogFieldType(columnName);
			columnsArray.put(new JSONObject().put("Name", columnName).put("Type", type));
		}
		return columnsArray;
	}

	/**
	 * Resolves the column type for a given flow log field name.
	 * Fields not listed explicitly default to STRING.
	 *
	 * @param columnName Flow log field name.
	 * @return Column type for the given field.
	 */
	public String resolveFlowLogFieldType(String columnName) {
		if (columnName == null) {
			return "STRING";
		}
		// Matching is case-sensitive, so "SrcPort" falls through to STRING.
		switch (columnName) {
			case "version":
			case "srcport":
			case "dstport":
				return "INT";
			case "protocol":
			case "packets":
			case "bytes":
			case "start":
			case "end":
				return "BIGINT";
			default:
				return "STRING";
		}
	}

	/**
	 * This method extracts the row values from the AWS Athena response.
	 * @param dataArray JSONArray containing the row data
	 * @return List of extracted row values
	 */
	public List<String> extractRowValues(JSONArray dataArray) {
		List<String> values = new ArrayList<>();
		if (dataArray == null) {
			return values;
		}
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject dataObj = dataArray.optJSONObject(i);
			// Keeps one entry per cell so positions line up with the columns; a missing or
			// non-object cell becomes "".
			values.add(dataObj != null ? dataObj.optString("VarCharValue", "") : "");
		}
		return values;
	}

	/**
	 * Returns the value from the given map using a case-insensitive key lookup.
	 * We first try an exact-case match (fast path) and, if that fails, walk the keys to find
	 * a case-insensitive match.
	 *
	 * @param row     the map keyed by column name
	 * @param column  the column name to look up (any case)
	 * @return the value if found, otherwise {@code null}
	 */
	public String getValueIgnoreCase(Map<String, String> row, String column) {
		if (row == null || row.isEmpty() || StringUtils.isBlank(column)) {
			return null;
		}

		// exact-case match
		if (row.containsKey(column)) {
			return row.get(column);
		}

		// fallback: case-insensitive match
		for (Map.Entry<String, String> entry : row.entrySet()) {
			// Returns the first case-insensitive match in iteration order, which is not fixed when
			// several keys differ only in case.
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(column)) {
				return entry.getValue();
			}
		}

		return null;
	}

	/**
	 * Resolves a positive long value from global config / DB-properties,
	 * falling back to {@code defaultValue} when the stored value is
	 * non-parseable or {@code <= 0}. The result is capped at {@code maxValue}.
	 *
	 * @param configKey    DB-properties / global-config key
	 * @param defaultValue fallback when the stored value is invalid or non-positive
	 * @param maxValue     upper cap (inclusive)
	 * @return resolved value, at most {@code maxValue}
	 */
	public static long resolvePositiveLongConfig(String configKey, long defaultValue, long maxValue) {
		// The default is also written to the cache when the key is absent, so the same value comes
		// back from later calls.
		String cacheValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(configKey, String.valueOf(defaultValue));
		long value;
		try {
			value = Long.parseLong(cacheValue.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		// Zero and negatives fall back to the default; values above the cap are clamped, e.g. a
		// stored 5000 with max 1000 gives 1000.
		if (value <= 0L) {
			return defaultValue;
		}
		return Math.min(value, maxValue);
	}

	/**
	 * Resolves a long value from global config / DB-properties and enforces a lower bound (minValue).
	 * @param configKey DB-properties / global-config key
	 * @param defaultValue fallback when the stored value is invalid or <= minValue
	 * @param minValue lower bound (exclusive)
	 * @param maxValue  upper cap (inclusive)
	 * @return resolved value, at most maxValue
	 */
	public static long resolvePositiveLongConfig(String configKey, long defaultValue, long minValue, long maxValue) {
		String cacheValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(configKey, String.valueOf(defaultValue));
		long value;
		try {
			value = Long.parseLong(cacheValue.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		// minValue is exclusive, e.g. with min 10 a stored 10 gives the default and 11 is kept.
		if (value <= minValue) {
			return defaultValue;
		}
		return Math.min(value, maxValue);
	}	
	
	/**
	 * Resolves an integer value from global config, falling back to {@code defaultValue}
	 * when the stored value is non-parseable or {@code <= minValue}. Capped at {@code maxValue}.
	 */
    public static int resolvePositiveIntConfig(String configKey, int defaultValue, int minValue, int maxValue) {
        String cacheValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(configKey, String.valueOf(defaultValue));
        int value;
        try {
            value = Integer.parseInt(cacheValue.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        if (value <= minValue) {
            return defaultValue;
        }
        return Math.min(value, maxValue);
    }

	public static void closeExecutorService(ExecutorService executorService, long resourceId) {
		// A pool that is already shut down is left alone, so this is safe to call twice.
		if (executorService == null || executorService.isShutdown()) {
			return;
		}
		executorService.shutdown();
		try {
			// First lets running tasks finish for up to 10 s, then interrupts them and waits up to
			// 10 s more.
			if (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
				executorService.shutdownNow();
				if (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
					AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + resourceId + "::closeExecutorService():: "
							+ "Executor pool did not terminate within timeout.");
				}
			}
		} catch (InterruptedException e) {
			AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + resourceId + "::closeExecutorService():: "
					+ "Interrupted while awaiting termination. Forcing shutdownNow. Reason: " + e.getMessage());
			executorService.shutdownNow();
			// Restores the interrupt flag so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			// Any other failure during shutdown is only logged
			AMLog.logCloudMonitorDebug(AmazonAthenaUtil.class.getSimpleName() + "::" + resourceId + "::closeExecutorService():: "
					+ "Exception during shutdown. Reason: " + e.getMessage());
		}
	}
}
