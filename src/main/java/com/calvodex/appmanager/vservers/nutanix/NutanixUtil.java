package com.calvodex.appmanager.vservers.nutanix;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

/**
 * Helpers of the Nutanix monitors. The clusters are read from Prism Element through the REST API
 * v1/v2 (/PrismGateway/services/rest/v{n}/...) or, when the multi-cluster (Prism Central) monitor
 * is set to API version v4, from Prism Central through the v4 namespaces (/api/clustermgmt,
 * /api/vmm, ...): request paths and headers, the v4 mode and its fallback to v2, paginated v4
 * lists, error texts, unit conversions and the DC output blocks.
 */
public class NutanixUtil {

	/** The attributes a discovery filter of the multi-cluster monitor may name. */
	public static final List<String> DISCOVERY_ATTRIBUTES = new ArrayList<String>(Arrays.asList("NUTANIX_CLUSTERNAME"));

	/**
	 * A plain v4 extId: a UUID 8-4-4-4-12 in hex, in either case.
	 */
	private static final Pattern EXT_ID = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
	/** v4 task ids: "<base64 cluster prefix>:<uuid>" or a plain uuid. */
	private static final Pattern TASK_EXT_ID = Pattern.compile("^([A-Za-z0-9+/]+={0,2}:)?[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
	/**
	 * At most 100 pages of 100, so a list stops at 10,000 entities.
	 */
	private static final int V4_PAGE_LIMIT = 100;
	private static final int V4_MAX_PAGES = 100;
	private static final String MULTI_CLUSTER_TYPE = "NutanixMultiCluster";

	/** One v4 list read page by page: the entities, the total the server reported (-1 unknown), and whether the page cap cut it. */
	public static class V4PaginatedList {
		public JSONArray data;
		/**
		 * Stays -1 until a page reports metadata.totalAvailableResults.
		 */
		public int total = -1;
		public boolean truncated;
	}

	// ------------------------------------------------------------------ requests

	/** The Prism Element REST path of a v1/v2 resource: buildUrl(2, "hosts/"). */
	public static String buildUrl(int version, String subUrl) {
		// Version 1 gives "v1", any other "v{n}.0": buildUrl(2, "hosts/") is
		// "/PrismGateway/services/rest/v2.0/hosts/".
		return "/PrismGateway/services/rest/" + (version == 1 ? "v1" : "v" + version + ".0") + "/" + subUrl;
	}

	/** The path with {0}, {1}, ... replaced by the URL-encoded values. */
	public static String buildPath(String template, String... values) {
		String path = template;
		for (int i = 0; i < values.length; i++) {
			// URLEncoder writes a space as "+", which is replaced with %20 so it is right in a
			// path: "my vm" becomes "my%20vm". A null value becomes "". A placeholder with no
			// value stays as it is.
			String value = values[i] == null ? "" : URLEncoder.encode(values[i], StandardCharsets.UTF_8).replace("+", "%20");
			path = path.replace("{" + i + "}", value);
		}
		return path;
	}

	public static String encodePassword(String userName, String password) {
		// base64 of "user:password", with null parts as "". The text has no scheme prefix.
		String credentials = (userName == null ? "" : userName) + ":" + (password == null ? "" : password);
		return Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}

	/** The request headers: the Authorization value and JSON content. */
	public static HashMap<String, String> headerValue(String authorization) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", authorization);
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return headers;
	}

	/** The body of the v2 set_power_state task of a VM (actionType ON, OFF, ...). */
	public static JSONObject createBody(String vmUuid, String hostUuid, String actionType) {
		JSONObject body = new JSONObject();
		body.put("uuid", vmUuid);
		body.put("transition", actionType);
		// host_uuid is sent only when given.
		if (hostUuid != null && !hostUuid.isEmpty()) {
			body.put("host_uuid", hostUuid);
		}
		return body;
	}

	/** The last five minutes of a v4 stats call, latest value per 30 s sample. */
	public static String buildV4StatsQuery() {
		// Whole seconds, so the ISO text has no fraction. A 300 s window at 30 s sampling gives up
		// to 10 samples per metric.
		Instant end = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		Instant start = end.minusSeconds(300);
		return "$startTime=" + URLEncoder.encode(start.toString(), StandardCharsets.UTF_8) + "&$endTime="
				+ URLEncoder.encode(end.toString(), StandardCharsets.UTF_8) + "&$samplingInterval=30&$statType=LAST";
	}

	/** The OData filter on the cluster of a v4 list. */
	public static String buildClusterScopeFilter(String clusterExtId) {
		// The space becomes %20, '/' %2F and the quotes %27: "abc" gives
		// "$filter=cluster%2FextId%20eq%20%27abc%27".
		return "$filter=" + URLEncoder.encode("cluster/extId eq '" + clusterExtId + "'", StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Sets the configured retry delay (am.nutanix.retry.delay.value) when it is shorter than the poll interval, else 30 s. */
	public static void applyV4RetryDelay(URLDatacollectorUtil urlDC, Properties props) {
		try {
			// With the key unset, the collector's delay is left unchanged rather than set to 30.
			if (!DBUtil.hasGlobalConfigValue("am.nutanix.retry.delay.value")) {
				return;
			}
			String retryDelay = DBUtil.getGlobalConfigValue("am.nutanix.retry.delay.value");
			// Minutes to seconds: a 5 min poll is 300 s, so a configured 60 is used and 600 gives
			// "30". A non-numeric value ends in the catch and gives 30.
			long pollingIntervalInSec = Long.parseLong(props.getProperty("pollintervalinmin")) * 60;
			urlDC.setRetryDelay(pollingIntervalInSec > Long.parseLong(retryDelay) ? retryDelay : "30");
		} catch (Exception e) {
			AMLog.debug("NutanixUtil :: applyV4RetryDelay() :: Setting retry delay to 30 seconds. Error message: " + e.getMessage());
			urlDC.setRetryDelay("30");
		}
	}

	// ------------------------------------------------------------------ v4 mode

	/** Whether the cluster monitor is read through Prism Central v4 (its multi-cluster parent is set to v4). */
	public static boolean isV4Mode(Properties props) {
		// An explicit APIVersion decides. Only without one is the parent looked up in the
		// database.
		if ("v4".equalsIgnoreCase(props.getProperty("APIVersion"))) {
			return true;
		}
		if ("v2".equalsIgnoreCase(props.getProperty("APIVersion"))) {
			return false;
		}
		return resolveV4PcArgs(props) != null;
	}

	/** Whether the VM monitor is read through Prism Central v4. */
	public static boolean isV4ModeForVm(Properties props) {
		return isV4Mode(props);
	}

	/**
	 * The host, port and credentials of the Prism Central (the v4 multi-cluster monitor above
	 * the monitor of props): HostName, Port, UserName, Password; null when there is none.
	 */
	public static Properties resolveV4PcArgs(Properties props) {
		String resourceId = props.getProperty("resourceid");
		// A missing or non-numeric resource id gives null without a query.
		if (resourceId == null || !resourceId.trim().matches("\\d+")) {
			return null;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The table name is concatenated into the SQL, so it must match the table-name pattern
			// first; no match gives null.
			String table = AMSecurityUtil.matchTableNamePattern(DataCollectionControllerUtil.getAuthenticationTableName(MULTI_CLUSTER_TYPE));
			if (table == null) {
				return null;
			}
			long id = Long.parseLong(resourceId.trim());
			// the monitor's parent (cluster) or grandparent (VM) is the multi-cluster monitor
			ps = AMConnectionPool.getPreparedStatement("select mar." + DBQueryUtil.escapeDBColumn("APIVersion") + ",mar."
					+ DBQueryUtil.escapeDBColumn("HostName") + ",mar." + DBQueryUtil.escapeDBColumn("Port") + ",mar."
					+ DBQueryUtil.escapeDBColumn("UserName") + "," + DBQueryUtil.decode("mar." + DBQueryUtil.escapeDBColumn("Password"))
					+ " from " + table + " mar,AM_ParentChildmapper pc1 left outer join AM_ParentChildmapper pc2 on pc2.CHILDID=pc1.PARENTID"
					+ " where pc1.CHILDID=? and (mar.RESOURCEID=pc1.PARENTID or mar.RESOURCEID=pc2.PARENTID)");
			ps.setLong(1, id);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is read, and it counts only when its APIVersion is v4.
			if (rs.next() && "v4".equalsIgnoreCase(rs.getString(1))) {
				Properties pc = new Properties();
				pc.setProperty("HostName", rs.getString(2));
				pc.setProperty("Port", rs.getString(3));
				// Null user and password become "", since Properties takes no null values.
				pc.setProperty("UserName", rs.getString(4) != null ? rs.getString(4) : "");
				pc.setProperty("Password", rs.getString(5) != null ? rs.getString(5) : "");
				return pc;
			}
		} catch (Exception e) {
			AMLog.debug("NutanixUtil :: resolveV4PcArgs() :: ResourceID: " + resourceId + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/** The same properties marked for the v2 (Prism Element) collectors. */
	public static Properties toV2FallbackProps(Properties props) {
		Properties v2 = new Properties();
		// Copies props, so the caller's properties keep their APIVersion.
		v2.putAll(props);
		v2.setProperty("APIVersion", "v2");
		return v2;
	}

	/** Whether a v4 failure may fall back to v2 (global config am.nutanix.v4.fallback.enabled, on when unset). */
	public static boolean isV4FallbackEnabled() {
		try {
			if (DBUtil.hasGlobalConfigValue("am.nutanix.v4.fallback.enabled")) {
				// Fallback is on when the key is unset or cannot be read.
				return DBUtil.getGlobalConfigValueasBoolean("am.nutanix.v4.fallback.enabled");
			}
		} catch (Exception e) {
			AMLog.debug("NutanixUtil :: isV4FallbackEnabled() :: " + e.getMessage());
		}
		return true;
	}

	/** A response code that may mean the v4 namespace itself is missing (not found / not implemented). */
	public static boolean isStructuralV4Failure(String responseCode) {
		return "404".equals(responseCode) || "501".equals(responseCode);
	}

	/** Whether the v4 list at basePath is missing on the Prism Central (a one-entity read answers 404 or 501). */
	public static boolean isV4NamespaceAbsent(URLDatacollectorUtil urlDC, String host, int port, boolean isProxyRequired,
			Properties proxyProperty, String basePath, long resourceId) {
		// Probes a one-entity page. A null response is not counted as absent, so an unreachable
		// server does not read as a missing namespace.
		HTTPResponse response = urlDC.getResponse(host, port, true, null, null, basePath + "?$page=0&$limit=1", isProxyRequired, proxyProperty);
		boolean absent = response != null && isStructuralV4Failure(String.valueOf(response.getResponseCode()));
		AMLog.debug("NutanixUtil :: isV4NamespaceAbsent() :: ResourceID: " + resourceId + " :: Path: " + basePath + " :: absent: " + absent);
		return absent;
	}

	/** Reads a v4 list page by page ($page, $limit) until the reported total or an empty page. */
	public static V4PaginatedList getV4PaginatedData(URLDatacollectorUtil urlDC, String host, int port, boolean isProxyRequired,
			Properties proxyProperty, String basePath, String extraODataParams, long resourceId) {
		V4PaginatedList list = new V4PaginatedList();
		JSONArray all = new JSONArray();
		for (int page = 0; page < V4_MAX_PAGES; page++) {
			// Joined with "&" when basePath already has a query.
			String path = basePath + (basePath.contains("?") ? "&" : "?") + "$page=" + page + "&$limit=" + V4_PAGE_LIMIT
					+ (extraODataParams != null && !extraODataParams.isEmpty() ? "&" + extraODataParams : "");
			HTTPResponse response = urlDC.getResponse(host, port, true, null, null, path, isProxyRequired, proxyProperty);
			if (response == null || response.getResponseCode() != 200) {
				AMLog.debug("NutanixUtil :: getV4PaginatedData() :: ResourceID: " + resourceId + " :: Path: " + path + " :: Code: "
						+ (response != null ? response.getResponseCode() : -1));
				// A failure on the first page returns data null and total -1. A failure on a later
				// page keeps what was read so far.
				if (page == 0) {
					return list;
				}
				break;
			}
			JSONObject json = toJson(response);
			JSONArray data = json != null ? json.optJSONArray("data") : null;
			if (json != null) {
				Object total = getNestedValue(json, "metadata", "totalAvailableResults");
				if (total instanceof Number) {
					// Taken from every page; the last one reported wins.
					list.total = ((Number) total).intValue();
				}
			}
			if (data == null || data.length() == 0) {
				break;
			}
			for (int i = 0; i < data.length(); i++) {
				all.put(data.get(i));
			}
			// Stops at the reported total or at a short page: 250 entities give pages of 100, 100
			// and 50, then stop.
			if ((list.total >= 0 && all.length() >= list.total) || data.length() < V4_PAGE_LIMIT) {
				break;
			}
			// Set only when the last allowed page was full and the total was not yet reached.
			if (page == V4_MAX_PAGES - 1) {
				list.truncated = true;
			}
		}
		list.data = all;
		return list;
	}

	// ------------------------------------------------------------------ responses

	/** Whether a v2 response (URLDatacollectorUtil.getData) answered 200. */
	public static boolean checkResponseCode(HashMap<String, Object> response) {
		// Compared as text, so a numeric or a string code both work.
		return response != null && "200".equals(String.valueOf(response.get("responsecode")));
	}

	public static JSONObject toJson(HTTPResponse response) {
		if (response == null || response.getResponse() == null) {
			return null;
		}
		try {
			return new JSONObject(response.getResponse());
		} catch (Exception e) {
			AMLog.debug("NutanixUtil :: toJson() :: Not a JSON response :: " + e.getMessage());
			return null;
		}
	}

	/** The value at the path of keys, or null when a step is missing. */
	public static Object getNestedValue(JSONObject json, String... keys) {
		Object current = json;
		for (String key : keys) {
			if (!(current instanceof JSONObject)) {
				return null;
			}
			current = ((JSONObject) current).opt(key);
			// A JSON null counts as missing.
			if (current == null || current == JSONObject.NULL) {
				return null;
			}
		}
		return current;
	}

	/** A v4 stats metric: the value of its latest sample ([{"value", "timestamp"}, ...]) or the plain value. */
	public static Object getStatsValue(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			JSONArray samples = (JSONArray) value;
			Object latest = null;
			String latestTime = null;
			for (int i = 0; i < samples.length(); i++) {
				JSONObject sample = samples.optJSONObject(i);
				// Samples without a value are skipped. With none left, the result is null.
				if (sample == null || !sample.has("value")) {
					continue;
				}
				String time = sample.optString("timestamp", "");
				// Time stamps are compared as text, which orders ISO times of one format. On equal
				// times the later array entry wins.
				if (latestTime == null || time.compareTo(latestTime) >= 0) {
					latestTime = time;
					latest = sample.opt("value");
				}
			}
			return latest;
		}
		// A JSON null is returned as Java null.
		return value == JSONObject.NULL ? null : value;
	}

	public static String getV4ResponseHeader(HTTPResponse response, String name) {
		if (response == null || response.getHeaderList() == null) {
			return null;
		}
		Properties headers = response.getHeaderList();
		for (String header : headers.stringPropertyNames()) {
			// Header names match regardless of case; the first match is returned.
			if (header.equalsIgnoreCase(name)) {
				return headers.getProperty(header);
			}
		}
		return null;
	}

	/** The error text of a failed v4 call: the message of the error body, else the HTTP error. */
	public static String getV4ErrorMessage(HTTPResponse response, String host) {
		if (response == null) {
			// A null response gives the text of key eum.dc.errorcode.7006.
			return FormatUtil.getString("eum.dc.errorcode.7006");
		}
		JSONObject json = toJson(response);
		if (json != null) {
			// Order: data.error[0].message, then the top-level message, then the transport error,
			// then "HTTP <code> (<host>)".
			Object errors = getNestedValue(json, "data", "error");
			if (errors instanceof JSONArray && ((JSONArray) errors).length() > 0) {
				JSONObject first = ((JSONArray) errors).optJSONObject(0);
				if (first != null && first.optString("message", "").length() > 0) {
					return first.optString("message");
				}
			}
			if (json.optString("message", "").length() > 0) {
				return json.optString("message");
			}
		}
		String error = response.getError();
		if (error != null && error.startsWith("eum.dc.errorcode.")) {
			// Error keys are resolved to text, with the host as parameter.
			return FormatUtil.getString(error, new String[] { host });
		}
		return error != null && !error.isEmpty() ? error : "HTTP " + response.getResponseCode() + " (" + host + ")";
	}

	public static boolean isValidExtId(String extId) {
		// Trimmed first, so surrounding spaces still match.
		return extId != null && EXT_ID.matcher(extId.trim()).matches();
	}

	public static boolean isValidTaskExtId(String taskExtId) {
		return taskExtId != null && TASK_EXT_ID.matcher(taskExtId.trim()).matches();
	}

	// ------------------------------------------------------------------ output

	/** The output of a poll that could not collect: availability and the message as error and health. */
	public static String buildDcErrorOutput(String availability, String message) {
		StringBuilder out = new StringBuilder();
		// One key=value line each, ending in "\n". The message appears as both the error and the
		// health message, with health fixed at 1.
		out.append("script_availability").append("=").append(availability).append("\n");
		out.append("script_message").append("=").append(message).append("\n");
		out.append("script_code").append("=").append("error").append("\n");
		out.append("custom_dc_error_message").append("=").append(message).append("\n");
		out.append("custom_dc_error_code").append("=").append("error").append("\n");
		out.append("script_health").append("=").append(1).append("\n");
		out.append("script_health_message").append("=").append(message).append("\n");
		return out.toString();
	}

	/** The CheckAuthentication answer. */
	public static Properties buildAuthResult(String authentication, String message, Integer availability, long responseTime) {
		Properties result = new Properties();
		result.setProperty("authentication", authentication);
		result.setProperty("error", message);
		// A null availability is written as the text "null".
		result.setProperty("script_availability", String.valueOf(availability));
		result.setProperty("script_responsetime", String.valueOf(responseTime));
		return result;
	}

	// ------------------------------------------------------------------ conversions

	/** unit 1: kBps to MBps; 2: bytes to MB; 3: bytes to GB (two decimals). */
	public static double convertBytes(int unit, long value) {
		double divisor;
		// Any unit other than 1 or 2 divides by 1024^3: convertBytes(3, 5368709120) is 5.0.
		switch (unit) {
		case 1:
			divisor = 1024d;
			break;
		case 2:
			divisor = 1024d * 1024;
			break;
		default:
			divisor = 1024d * 1024 * 1024;
			break;
		}
		return round(value / divisor);
	}

	public static double microToMilli(long micros) {
		return round(micros / 1000d);
	}

	/** Parts per million to percent. */
	public static double ppmToPercentage(int ppm) {
		// 1 % is 10,000 ppm: 255000 gives 25.5.
		return round(ppm / 10000d);
	}

	public static double hzToGHz(long hz) {
		return round(hz / 1_000_000_000d);
	}

	/** The used amount of a total at the given percentage. */
	public static Double calculateUsedValues(double percentage, double total) {
		return round(percentage * total / 100d);
	}

	/** A Nutanix time stamp in microseconds as a date text. */
	public static String timeStampToDate(long timeStampInUsecs) {
		// Microseconds to milliseconds. Formatted in the server's default time zone and locale,
		// with a new formatter each call.
		return new SimpleDateFormat("MMM d, yyyy h:mm:ss a").format(new Date(timeStampInUsecs / 1000));
	}

	private static double round(double value) {
		// Passed through unchanged, since BigDecimal.valueOf throws on NaN and infinity.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// HALF_UP at two decimals: 2.345 gives 2.35.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	// ------------------------------------------------------------------ configuration and DB

	/** A global config value as int, the default when unset or not a number. */
	public static int getIntConfig(String key, int defaultValue) {
		try {
			String value = DBUtil.getGlobalConfigValue(key);
			// Unset or blank gives the default. A non-number ends in the catch and gives the
			// default too.
			if (value != null && !value.trim().isEmpty()) {
				return Integer.parseInt(value.trim());
			}
		} catch (Exception e) {
			AMLog.debug("NutanixUtil :: getIntConfig() :: " + key + " :: " + e.getMessage());
		}
		return defaultValue;
	}

	/** The Prism Element host, port and credentials (Hostname, Port, UserName, Password) of the cluster above the VMs. */
	public static Properties getVMAuthenticationDetails(String resIds) {
		Properties props = new Properties();
		// The cluster is looked up through the first id only.
		String first = resIds.split(",")[0].trim();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String table = AMSecurityUtil.matchTableNamePattern(DataCollectionControllerUtil.getAuthenticationTableName("Nutanix"));
			if (table == null) {
				return props;
			}
			ps = AMConnectionPool.getPreparedStatement("select na." + DBQueryUtil.escapeDBColumn("HostName") + ",na."
					+ DBQueryUtil.escapeDBColumn("Port") + ",na." + DBQueryUtil.escapeDBColumn("UserName") + ","
					+ DBQueryUtil.decode("na." + DBQueryUtil.escapeDBColumn("Password")) + " from " + table
					+ " na,AM_ParentChildmapper pc where na.RESOURCEID=pc.PARENTID and pc.CHILDID=?");
			ps.setLong(1, Long.parseLong(first));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				// The key here is "Hostname", not "HostName" as in resolveV4PcArgs.
				props.setProperty("Hostname", rs.getString(1));
				props.setProperty("Port", rs.getString(2));
				props.setProperty("UserName", rs.getString(3) != null ? rs.getString(3) : "");
				props.setProperty("Password", rs.getString(4) != null ? rs.getString(4) : "");
			}
		} catch (Exception e) {
			AMLog.debug("NutanixUtil :: getVMAuthenticationDetails() :: ResourceIds: " + resIds + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return props;
	}

	/** The child monitors of the given type whose resource name is no longer among the discovered ones. */
	public static ArrayList<String> getDeletedChildResourceIds(long resourceId, String childType, List<String> availableChildResourceName) {
		ArrayList<String> deleted = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID,mo.RESOURCENAME from AM_ManagedObject mo,AM_ParentChildmapper pc"
					+ " where pc.CHILDID=mo.RESOURCEID and pc.PARENTID=? and mo.TYPE=?");
			ps.setLong(1, resourceId);
			ps.setString(2, childType);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// A null list marks every child as deleted. Names are compared exactly, case
				// included.
				if (availableChildResourceName == null || !availableChildResourceName.contains(rs.getString(2))) {
					deleted.add(rs.getString(1));
				}
			}
		} catch (Exception e) {
			AMLog.debug("NutanixUtil :: getDeletedChildResourceIds() :: ResourceID: " + resourceId + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return deleted;
	}
}
