package com.adventnet.appmanager.cloud.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.jayway.jsonpath.JsonPath;

/**
 * Helpers of the cloud monitors (Amazon, Azure, Office 365, Google Cloud, Oracle Cloud): the HTTPS
 * request to a cloud API with its proxy, headers, OAuth provider and retry; JSON path reads; date,
 * size and percentage conversions; the framework XML structure of a monitor type and its CONF
 * output; running a CLI (aws, kubectl) and the monitors-limit bookkeeping of discovery.
 */
public class CloudUtility {

    /** Discovery warnings per cloud monitor resource id, kept until a poll has none. */
    public static final Map<Long, String> cloudDiscoveryErrors = new ConcurrentHashMap<>();

    /** Framework XML configuration groups per "<monitorType>configKey". */
    public static final Map<String, Object> configurationDataStructureMap = new ConcurrentHashMap<>();

    /** Framework XML metric groups per "<monitorType>metricKey". */
    public static final Map<String, Object> performanceMetricsStructureMap = new ConcurrentHashMap<>();

    private static final CloudUtility INSTANCE = new CloudUtility();

    /** Monitors the licence allows (-1: no limit), and the counts seen by the last limit check. */
    public long cloudMonitorsLimit = -1;
    public long cloudMonitorsCount;
    public long nonCloudMonitorsCount;
    public long cloudUnmanagedMonitorsCount;

    public static CloudUtility getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- HTTP

    public static String getResponse(String host, String method, String path, boolean isOAuthMode, long providerId,
            HashMap<String, Properties> proxyChecks, Object payload, boolean doNotEncodeURL, Properties apiProps) {
        return getResponse(host, method, path, isOAuthMode, providerId, proxyChecks, payload, doNotEncodeURL, apiProps, false);
    }

    public static String getResponse(String host, String method, String path, boolean isOAuthMode, long providerId,
            HashMap<String, Properties> proxyChecks, Object payload, boolean doNotEncodeURL, Properties apiProps,
            CloudAPIRateLimiterInterface rateLimiter) {
        // A limiter without an identifier (the default one) only carries the retry settings.
        boolean rateLimited = rateLimiter != null && rateLimiter.getUniqueApiRequestIdentifier() != null;
        if (rateLimited) {
            CloudAPIRateLimiter.enforceRateLimit(new CloudAPIRateLimiterPojo(rateLimiter));
        }
        String response = getResponse(host, method, path, isOAuthMode, providerId, proxyChecks, payload, doNotEncodeURL, apiProps, false);
        int attempts = 0;
        while (response == null && rateLimiter != null && rateLimiter.isApiThrottleRetryEnabled()
                && attempts < rateLimiter.getRetryAttempts() && rateLimiter.checkIfApiRequestThrottled(apiProps)) {
            attempts++;
            sleep(rateLimiter.getDelaySeconds() * 1000L);
            if (rateLimited) {
                CloudAPIRateLimiter.enforceRateLimit(new CloudAPIRateLimiterPojo(rateLimiter));
            }
            response = getResponse(host, method, path, isOAuthMode, providerId, proxyChecks, payload, doNotEncodeURL, apiProps, false);
        }
        return response;
    }

    /**
     * Sends the request to https://host/path and returns the body of a 2xx answer, else null.
     * apiProps carries in: RequestHeaders (a map of headers), urlRetry (retry once on failure),
     * isResponseHeadersEnabled, toCheckResponseIfError (keep the error body), urlEncodedPayload;
     * and out: responseCode, responseHeaders, error and errorResponse. In OAuth mode the access
     * token of the stored OAuth provider is sent. azureError reads Azure's {"error":{"message"}}
     * body into error.
     */
    public static String getResponse(String host, String method, String path, boolean isOAuthMode, long providerId,
            HashMap<String, Properties> proxyChecks, Object payload, boolean doNotEncodeURL, Properties apiProps,
            boolean azureError) {
        if (apiProps == null) {
            apiProps = new Properties();
        }
        boolean retry = Boolean.parseBoolean(String.valueOf(apiProps.get("urlRetry")));
        String response = sendRequest(host, method, path, isOAuthMode, providerId, proxyChecks, payload, doNotEncodeURL, apiProps, azureError);
        if (response == null && retry) {
            response = sendRequest(host, method, path, isOAuthMode, providerId, proxyChecks, payload, doNotEncodeURL, apiProps, azureError);
        }
        return response;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static String sendRequest(String host, String method, String path, boolean isOAuthMode, long providerId,
            HashMap<String, Properties> proxyChecks, Object payload, boolean doNotEncodeURL, Properties apiProps,
            boolean azureError) {
        apiProps.remove("error");
        apiProps.remove("errorResponse");
        try {
            URLDatacollectorUtil util = new URLDatacollectorUtil();
            HashMap headers = new HashMap();
            if (apiProps.get("RequestHeaders") instanceof Map) {
                headers.putAll((Map) apiProps.get("RequestHeaders"));
            }
            String requestPath = path;
            if (isOAuthMode) {
                Properties oauth = new OAuthProviderUtil().getOAuthProps(providerId);
                if (oauth.getProperty("AccessToken") == null) {
                    apiProps.setProperty("error", "No access token for the OAuth provider " + providerId);
                    return null;
                }
                String token = oauth.getProperty("AccessToken");
                String param = oauth.getProperty("RequestParams");
                if (Integer.valueOf(2).equals(oauth.get("RequestMethod")) && param != null && !param.isEmpty()) {
                    requestPath += (requestPath.contains("?") ? "&" : "?") + param + "=" + token;
                } else {
                    headers.put(param != null && !param.isEmpty() ? param : "Authorization", "Bearer " + token);
                }
            }
            util.setHeaders(headers);
            util.enableQueryParamsEncode(!doNotEncodeURL);
            boolean withHeaders = Boolean.parseBoolean(String.valueOf(apiProps.get("isResponseHeadersEnabled")));
            util.enableResponseHeader(withHeaders);
            String httpMethod = method == null ? "G" : method;
            if (payload instanceof JSONObject) {
                util.setFormSubmissionData(httpMethod, (JSONObject) payload);
            } else if (payload instanceof Map) {
                util.setFormSubmissionData(httpMethod, (Map) payload);
            } else if (payload != null) {
                util.encodedPostPayload(Boolean.parseBoolean(apiProps.getProperty("urlEncodedPayload", "true")));
                util.setFormSubmissionData(httpMethod, String.valueOf(payload));
            } else {
                util.setFormSubmissionData(httpMethod);
            }
            Properties proxy = proxyChecks != null ? proxyChecks.get(host) : null;
            boolean useProxy = proxy != null && "true".equals(proxy.getProperty("useproxy"));
            HashMap<String, Object> data = util.getData(host, -1, true, null, null, requestPath, useProxy, proxy);
            String code = String.valueOf(data.get("responsecode"));
            apiProps.setProperty("responseCode", code);
            if (withHeaders && data.get("responseHeaders") != null) {
                apiProps.put("responseHeaders", data.get("responseHeaders"));
            }
            String body = (String) data.get("htmlresponse");
            if (code.startsWith("2")) {
                return body == null ? "" : body;
            }
            String error = data.get("error") != null ? String.valueOf(data.get("error")) : "HTTP " + code;
            if (body != null && !body.isEmpty()) {
                apiProps.setProperty("errorResponse", body);
                if (azureError) {
                    try {
                        JSONObject err = new JSONObject(body).optJSONObject("error");
                        if (err != null && err.has("message")) {
                            error = err.optString("code") + " : " + err.optString("message");
                        }
                    } catch (Exception e) {
                        // not JSON: the status line stays the error
                    }
                }
            }
            apiProps.setProperty("error", error);
            AMLog.logCloudMonitorDebug("CloudUtility::getResponse()::" + host + "::" + path + "::ResponseCode=" + code + "::Error - " + error);
        } catch (Exception e) {
            apiProps.setProperty("error", String.valueOf(e.getMessage()));
            AMLog.logCloudMonitorDebug("CloudUtility::getResponse()::" + host + "::" + path + "::Error - " + e.getMessage());
        }
        return null;
    }

    /**
     * Fetches a Microsoft identity platform token for the TenantID, ClientID and ClientSecret of
     * the monitor (client credentials for graph.microsoft.com). The answer holds RequestHeaders
     * (the Authorization header) or access_token_error.
     */
    public static Properties getAccessTokenProps(Properties props) {
        Properties apiProps = new Properties();
        String tenant = props.getProperty("TenantID");
        HashMap<String, String> form = new HashMap<>();
        form.put("grant_type", "client_credentials");
        form.put("client_id", props.getProperty("ClientID"));
        form.put("client_secret", props.getProperty("ClientSecret"));
        form.put("scope", "https://graph.microsoft.com/.default");
        String host = "login.microsoftonline.com";
        HashMap<String, Properties> proxyChecks = new HashMap<>();
        Properties tokenProps = new Properties();
        String response = getResponse(host, "P", "/" + tenant + "/oauth2/v2.0/token", false, -1L, proxyChecks, form, false, tokenProps, true);
        try {
            if (response != null) {
                JSONObject token = new JSONObject(response);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token.optString("token_type", "Bearer") + " " + token.getString("access_token"));
                apiProps.put("RequestHeaders", headers);
                apiProps.setProperty("access_token", token.getString("access_token"));
                return apiProps;
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtility::getAccessTokenProps()::ResID=" + props.getProperty("resourceid") + "::Error - " + e.getMessage());
        }
        apiProps.setProperty("access_token_error", tokenProps.getProperty("error", "Unable to get the access token"));
        return apiProps;
    }

    /**
     * Expiry of the monitor's application client secrets (Graph applications API) as CONF lines;
     * a failure sets CSE_ERROR_MESSAGE, and a 403 also CSE_MONITOR_ERRORS and CSE_MONITOR_ERROR_CODE.
     */
    @SuppressWarnings("unchecked")
    public static String getClientSecretExpiryDetails(Properties props) {
        StringBuilder out = new StringBuilder();
        Properties apiProps = new Properties();
        if (props.get("RequestHeaders") != null) {
            apiProps.put("RequestHeaders", props.get("RequestHeaders"));
        }
        String path = "/v1.0/applications?$filter=appId%20eq%20'" + props.getProperty("ClientID") + "'&$select=passwordCredentials";
        String response = getResponse("graph.microsoft.com", "G", path, false, -1L, new HashMap<>(), null, true, apiProps);
        if (response == null) {
            props.setProperty("CSE_ERROR_MESSAGE", apiProps.getProperty("error", ""));
            if ("403".equals(apiProps.getProperty("responseCode"))) {
                props.setProperty("CSE_MONITOR_ERRORS", "true");
                props.setProperty("CSE_MONITOR_ERROR_CODE", "403");
            }
            return out.toString();
        }
        try {
            org.json.JSONArray apps = new JSONObject(response).optJSONArray("value");
            long nearest = Long.MAX_VALUE;
            if (apps != null) {
                for (int i = 0; i < apps.length(); i++) {
                    org.json.JSONArray secrets = apps.getJSONObject(i).optJSONArray("passwordCredentials");
                    for (int j = 0; secrets != null && j < secrets.length(); j++) {
                        String end = secrets.getJSONObject(j).optString("endDateTime", null);
                        if (end != null) {
                            nearest = Math.min(nearest, Instant.parse(end).toEpochMilli());
                        }
                    }
                }
            }
            if (nearest != Long.MAX_VALUE) {
                long days = TimeUnit.MILLISECONDS.toDays(nearest - System.currentTimeMillis());
                out.append("ClientSecretExpiryDays=").append(days).append("\n");
                out.append("ClientSecretExpiryDate=").append(new Date(nearest)).append("\n");
            }
        } catch (Exception e) {
            props.setProperty("CSE_ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        return out.toString();
    }

    /** The value of a header in a "name: value" per line header text. */
    public static String getResponseHeaderValue(String responseHeaders, String name) {
        if (responseHeaders == null || name == null) {
            return null;
        }
        for (String line : responseHeaders.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    public static String getValueFromResponseHeader(String responseHeaders, String name) {
        return getResponseHeaderValue(responseHeaders, name);
    }

    /** True when the URLDatacollectorUtil answer map has a 2xx response code. */
    public static boolean checkResponseCode(HashMap<String, Object> dataCollectorResponse) {
        return dataCollectorResponse != null && String.valueOf(dataCollectorResponse.get("responsecode")).startsWith("2");
    }

    /** Whether collectors log whole responses: no (cloud responses can be very large). */
    public static boolean disableLoggingResponseOver3Hrs() {
        return false;
    }

    // ---------------------------------------------------------------- JSON path

    public static Object getValueFromJSONPath(Object json, String path) {
        try {
            String text = json instanceof String ? (String) json : String.valueOf(json);
            if (json instanceof Map) {
                text = new JSONObject((Map<?, ?>) json).toString();
            }
            return JsonPath.read(text, path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getValueFromJSONPath(JSONObject json, String path) {
        return getValueFromJSONPath((Object) json.toString(), path);
    }

    public static Object getValueFromJSONPath(String json, String path) {
        return getValueFromJSONPath((Object) json, path);
    }

    /**
     * Replaces each of the comma-separated tags in path with its value; answers urlpath and
     * allReplaced (false when a tag has no value).
     */
    public static HashMap<String, Object> URLReplacer(String replaceTags, HashMap<String, String> values, String path) {
        HashMap<String, Object> out = new HashMap<>();
        boolean allReplaced = true;
        String urlPath = path;
        if (replaceTags != null && !replaceTags.trim().isEmpty()) {
            for (String tag : replaceTags.split(",")) {
                tag = tag.trim();
                String value = values != null ? values.get(tag) : null;
                if (value == null) {
                    allReplaced = false;
                } else {
                    urlPath = urlPath.replace(tag, value);
                }
            }
        }
        out.put("urlpath", urlPath);
        out.put("allReplaced", allReplaced);
        return out;
    }

    /** Condition "key=value[&&key=value]": true when every key has that value in metrics. */
    public static boolean validateCondition(String condition, Map<String, String> metrics) {
        for (String part : condition.split("&&")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2 || metrics == null || !kv[1].trim().equals(metrics.get(kv[0].trim()))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- dates

    public static Date convertZuluToLocalDate(String zuluDate) {
        try {
            return Date.from(Instant.parse(zuluDate));
        } catch (Exception e) {
            try {
                return Date.from(java.time.OffsetDateTime.parse(zuluDate).toInstant());
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /** A Zulu date as the server's date text, or "N.D". */
    public static String dateFormat(String zuluDate, String monitorType, long resourceId, String provider) {
        Date date = "N.D".equals(zuluDate) ? null : convertZuluToLocalDate(zuluDate);
        if (date == null) {
            if (zuluDate != null && !"N.D".equals(zuluDate)) {
                AMLog.logCloudMonitorDebug(provider + "::" + monitorType + "::ResID::" + resourceId + "::dateFormat()::Unparseable date " + zuluDate);
            }
            return "N.D";
        }
        return new SimpleDateFormat("MMM d, yyyy h:mm:ss a").format(date);
    }

    public static String convertLocalDateToMediumFormat(LocalDate date) {
        return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
    }

    public static String convertTimeFormat(String value, String fromPattern, String toPattern) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern);
            SimpleDateFormat to = new SimpleDateFormat(toPattern);
            if (toPattern.endsWith("'Z'")) {
                to.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            }
            return to.format(from.parse(value));
        } catch (Exception e) {
            return "N.D";
        }
    }

    public static String getPreviousDayDate(String date, String pattern) {
        try {
            DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern);
            return LocalDate.parse(date, format).minusDays(1).format(format);
        } catch (Exception e) {
            return null;
        }
    }

    public static long calculateDifferenceInDaysForZuluDate(String zuluDate) {
        Date date = convertZuluToLocalDate(zuluDate);
        return date == null ? -1 : TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
    }

    public static long calculateDifferenceInMinsForZuluDate(String start, String end) {
        Date s = convertZuluToLocalDate(start);
        Date e = convertZuluToLocalDate(end);
        return s == null || e == null ? -1 : Duration.between(s.toInstant(), e.toInstant()).toMinutes();
    }

    public static long calculateDifferenceInSecondsForZuluDate(String start, String end) {
        Date s = convertZuluToLocalDate(start);
        Date e = convertZuluToLocalDate(end);
        return s == null || e == null ? -1 : Math.abs(Duration.between(s.toInstant(), e.toInstant()).getSeconds());
    }

    // ---------------------------------------------------------------- numbers

    /** part / total as a percentage, 0 when total is 0. */
    public static double calculateUsagePercentage(int part, int total) {
        return total == 0 ? 0 : (part * 100.0) / total;
    }

    /** used / total, or -1 when total is not positive. */
    public static double checkAndDivideValues(int used, int total, String monitorType, long resourceId, String provider) {
        if (total <= 0) {
            AMLog.logCloudMonitorDebug(provider + "::" + monitorType + "::ResID::" + resourceId + "::checkAndDivideValues()::Total is " + total);
            return -1;
        }
        return (double) used / total;
    }

    /** A metric value, or "-" when it is NaN or negative (no data). */
    public static String checkMetricResult(double value) {
        return Double.isNaN(value) || value < 0 ? "-" : String.valueOf(value);
    }

    /**
     * A Kubernetes quantity (Ki, Mi, Gi, Ti, k, M, G, T, or plain bytes) in bytes; -1 when it
     * cannot be read.
     */
    public static long convertingToByte(String quantity, String monitorType, long resourceId, String provider) {
        if (quantity == null || quantity.isEmpty() || "-1".equals(quantity)) {
            return -1;
        }
        String[][] units = { {"Ki", "1024"}, {"Mi", "1048576"}, {"Gi", "1073741824"}, {"Ti", "1099511627776"},
                {"k", "1000"}, {"M", "1000000"}, {"G", "1000000000"}, {"T", "1000000000000"} };
        try {
            for (String[] unit : units) {
                if (quantity.endsWith(unit[0])) {
                    return (long) (Double.parseDouble(quantity.substring(0, quantity.length() - unit[0].length())) * Long.parseLong(unit[1]));
                }
            }
            return (long) Double.parseDouble(quantity);
        } catch (NumberFormatException e) {
            AMLog.logCloudMonitorDebug(provider + "::" + monitorType + "::ResID::" + resourceId + "::convertingToByte()::Invalid quantity " + quantity);
            return -1;
        }
    }

    /** Bytes in the unit given by code (1 KB, 2 MB, 3 GB, 4 TB), rounded to two decimals; -1 for negative. */
    public static double memoryConvertion(int unitCode, long bytes, String monitorType, long resourceId, String provider) {
        if (bytes < 0) {
            return -1;
        }
        return Math.round(bytes / Math.pow(1024, unitCode) * 100) / 100.0;
    }

    /** Values of the old comma-separated list that the new one no longer has. */
    public static ArrayList<String> calculateDeletedValues(String oldValues, String newValues) {
        ArrayList<String> deleted = new ArrayList<>();
        List<String> current = newValues == null ? new ArrayList<>() : Arrays.asList(newValues.split(","));
        if (oldValues != null && !oldValues.isEmpty()) {
            for (String value : oldValues.split(",")) {
                if (!value.isEmpty() && !current.contains(value)) {
                    deleted.add(value);
                }
            }
        }
        return deleted;
    }

    // ---------------------------------------------------------------- data collection components

    /** True when the monitor's DCComponents marks the component as enabled. */
    public static boolean isDcComponentEnabled(Properties props, String dcComponent, long resourceId, String monitorType) {
        try {
            Properties components = (Properties) props.get("DCComponents");
            if (components != null && Boolean.TRUE.equals(components.get(dcComponent))) {
                AMLog.logCloudMonitorInfo(monitorType + "::" + dcComponent + "[" + resourceId + "]: DataCollection initiated for " + dcComponent);
                return true;
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(monitorType + "::" + dcComponent + "[" + resourceId + "]::Error in DCC validation. Error - " + e.getMessage());
        }
        return false;
    }

    /** When troubleshooting is on (am.cloud.dcc.troubleshoot), slow components run every poll. */
    public static boolean troubleshootDCCEveryPoll() {
        return DBUtil.getGlobalConfigValueasBoolean("am.cloud.dcc.troubleshoot");
    }

    /** Performance data is collected only in the allowed states (comma-separated; empty: any). */
    public static boolean isPerformanceDataCollectionAllowed(String allowedStates, String state, String monitorType, long resourceId) {
        if (allowedStates == null || allowedStates.trim().isEmpty()) {
            return true;
        }
        boolean allowed = Arrays.asList(allowedStates.split(",")).contains(state);
        if (!allowed) {
            AMLog.logCloudMonitorDebug(monitorType + "::ResID::" + resourceId + "::Performance data skipped in state " + state);
        }
        return allowed;
    }

    /** The monitor error lines: monitor_error_code and, when given, monitor_error_message. */
    public static String getMonitorErrorMessage(int code, String message) {
        StringBuilder out = new StringBuilder("monitor_error_code=").append(code);
        if (message != null) {
            out.append("\nmonitor_error_message=").append(message);
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- resources in the database

    /** Deletes the child monitors of the given type under the parent monitor. */
    public static void deleteExistingServiceResources(String monitorType, long parentId, int actionCode) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String> children = new Vector<>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.RESOURCEID FROM AM_PARENTCHILDMAPPER, AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE=?");
            ps.setLong(1, parentId);
            ps.setString(2, monitorType);
            rs = ps.executeQuery();
            while (rs.next()) {
                children.add(rs.getString(1));
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtility::deleteExistingServiceResources()::" + monitorType + "[" + parentId + "]::Error - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        if (!children.isEmpty()) {
            AMLog.logCloudMonitorInfo("CloudUtility::deleteExistingServiceResources()::" + monitorType + "[" + parentId + "]::(" + actionCode + ") deleting " + children);
            DataCollectionControllerUtil.deleteMO(String.valueOf(parentId), children, true);
        }
    }

    /**
     * Child monitors of the given type under the parent: RESOURCEID -> RESOURCEID, RESOURCENAME,
     * DISPLAYNAME and, when keyName is given, the child's own argument of that name under keyName.
     */
    public static HashMap<String, HashMap<String, String>> fetchInstancesFromParentChildMapper(long parentId, String monitorType, String keyName) {
        HashMap<String, HashMap<String, String>> out = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME FROM AM_PARENTCHILDMAPPER, AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE=?");
            ps.setLong(1, parentId);
            ps.setString(2, monitorType);
            rs = ps.executeQuery();
            while (rs.next()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("RESOURCEID", rs.getString("RESOURCEID"));
                row.put("RESOURCENAME", rs.getString("RESOURCENAME"));
                row.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                if (keyName != null) {
                    row.put(keyName, NewMonitorUtil.getArgsasProps(monitorType, rs.getString("RESOURCEID")).getProperty(keyName));
                }
                out.put(rs.getString("RESOURCEID"), row);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtility::fetchInstancesFromParentChildMapper()::" + monitorType + "[" + parentId + "]::Error - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return out;
    }

    /** Display names of the child monitors of the given type under the parent. */
    public static List<String> getDisplayNamesBasedOnTypeAndResourceId(String parentId, String monitorType) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> row : fetchInstancesFromParentChildMapper(Long.parseLong(parentId), monitorType, null).values()) {
            names.add(row.get("DISPLAYNAME"));
        }
        return names;
    }

    // ---------------------------------------------------------------- discovery limits

    /** Licence limit on monitors (licenseProps "NumberOfMonitors"; -1 or absent: no limit). */
    public boolean isCloudMonitorsLimitReached(Properties licenseProps, int resourceId) {
        Object allowed = licenseProps != null ? licenseProps.get("NumberOfMonitors") : null;
        cloudMonitorsLimit = allowed == null ? -1 : Long.parseLong(String.valueOf(allowed));
        countMonitors();
        return cloudMonitorsLimit >= 0 && getMonitorsUsage() >= cloudMonitorsLimit;
    }

    /** Monitors in use: cloud and non-cloud monitors counted by the last limit check. */
    public long getMonitorsUsage() {
        return cloudMonitorsCount + nonCloudMonitorsCount;
    }

    private void countMonitors() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedResourceType.RESOURCEGROUP, COUNT(*), SUM(CASE WHEN AM_UnManagedNodes.RESID IS NULL THEN 0 ELSE 1 END) FROM AM_ManagedObject INNER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE LEFT JOIN AM_UnManagedNodes ON AM_UnManagedNodes.RESID=AM_ManagedObject.RESOURCEID GROUP BY AM_ManagedResourceType.RESOURCEGROUP");
            rs = ps.executeQuery();
            long cloud = 0, nonCloud = 0, unmanaged = 0;
            while (rs.next()) {
                if ("CLD".equals(rs.getString(1))) {
                    cloud += rs.getLong(2);
                    unmanaged += rs.getLong(3);
                } else {
                    nonCloud += rs.getLong(2);
                }
            }
            cloudMonitorsCount = cloud;
            nonCloudMonitorsCount = nonCloud;
            cloudUnmanagedMonitorsCount = unmanaged;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtility::countMonitors()::Error - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Keeps the discovery warnings of the resource and logs them. */
    public void auditDiscoveryError(int resourceId, String displayName, String keys, String messages, String provider) {
        cloudDiscoveryErrors.put(Long.valueOf(resourceId), messages);
        AMLog.logCloudMonitorDebug(provider + "::" + displayName + "[" + resourceId + "]::Discovery warnings " + keys + " : " + messages);
    }

    // ---------------------------------------------------------------- reflection

    /** A new instance of the named class (no-argument constructor). */
    public static Object getClassObject(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtility::getClassObject()::" + className + "::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Calls the named method of the class, on the class when isStatic, else on a new instance;
     * a List argument is passed as an array when the method takes one.
     */
    public static Object invokeReflectionMethod(String className, String methodName, boolean isStatic, Object... args) {
        try {
            Class<?> cls = Class.forName(className);
            Object target = isStatic ? null : cls.getDeclaredConstructor().newInstance();
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                    Object[] callArgs = args.clone();
                    Class<?>[] types = m.getParameterTypes();
                    for (int i = 0; i < types.length; i++) {
                        if (types[i].isArray() && callArgs[i] instanceof List) {
                            callArgs[i] = ((List<?>) callArgs[i]).toArray();
                        }
                    }
                    return m.invoke(target, callArgs);
                }
            }
            if (args.length > 0) {
                for (Method m : cls.getMethods()) {
                    if (m.getName().equals(methodName) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isArray()) {
                        return m.invoke(target, (Object) args);
                    }
                }
            }
            AMLog.logCloudMonitorDebug("CloudUtility::invokeReflectionMethod()::" + className + "." + methodName + " not found");
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtility::invokeReflectionMethod()::" + className + "." + methodName + "::Error - " + e.getMessage());
        }
        return null;
    }

    // ---------------------------------------------------------------- command line

    /** Runs the command and returns its output (or, when it printed none, its error output). */
    public String getOutputForCommand(String command, int timeoutSeconds, Map<String, String> env, List<String> args, long resourceId, boolean log) {
        Properties out = getOutputAndErrorForCommand(command, timeoutSeconds, env, args, resourceId, log);
        return out.getProperty("outputMsg", out.getProperty("errorBuffMsg", out.getProperty("errorMsg")));
    }

    /**
     * Runs the command with the arguments and environment; answers outputMsg (standard output),
     * errorBuffMsg (error output) and errorMsg (timeout or failure to start).
     */
    public Properties getOutputAndErrorForCommand(String command, int timeoutSeconds, Map<String, String> env, List<String> args, long resourceId, boolean log) {
        Properties out = new Properties();
        List<String> commandLine = new ArrayList<>();
        commandLine.add(command);
        for (String arg : args) {
            if (!arg.isEmpty()) {
                commandLine.add(arg.replace("\"", ""));
            }
        }
        try {
            ProcessBuilder builder = new ProcessBuilder(commandLine);
            if (env != null) {
                builder.environment().putAll(env);
            }
            File errFile = File.createTempFile("cloudcmd", ".err");
            builder.redirectError(errFile);
            Process process = builder.start();
            StringBuilder output = new StringBuilder();
            ExecutorService reader = Executors.newSingleThreadExecutor();
            Future<?> read = reader.submit(() -> {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        output.append(line).append("\n");
                    }
                }
                return null;
            });
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                out.setProperty("errorMsg", "Timed out after " + timeoutSeconds + " seconds: " + command);
            }
            try {
                read.get(5, TimeUnit.SECONDS);
            } finally {
                reader.shutdownNow();
            }
            if (output.length() > 0) {
                out.setProperty("outputMsg", output.toString().trim());
            }
            String error = new String(java.nio.file.Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8).trim();
            errFile.delete();
            if (!error.isEmpty()) {
                out.setProperty("errorBuffMsg", error);
            }
        } catch (Exception e) {
            out.setProperty("errorMsg", String.valueOf(e.getMessage()));
        }
        if (log) {
            AMLog.logCloudMonitorDebug("CloudUtility::getOutputAndErrorForCommand()::ResID::" + resourceId + "::" + commandLine + "::" + out.keySet());
        }
        return out;
    }

    /** A new file name in the folder (which callers then get through AMSecurityUtil.getSecureFile). */
    public static String getRandomFileName(AMSecurityUtil.AMFolders folder) {
        return UUID.randomUUID().toString();
    }

    // ---------------------------------------------------------------- executor

    /** Runs the tasks on up to threads threads, waits up to timeout and joins their results. */
    public <T> String invokeAndCloseExecutorService(List<? extends Callable<T>> tasks, int threads, long timeout, TimeUnit unit) {
        StringBuilder out = new StringBuilder();
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(threads, tasks.size())));
        try {
            for (Future<T> future : executor.invokeAll(tasks, timeout, unit)) {
                try {
                    Object result = future.get();
                    if (result != null) {
                        out.append(result);
                    }
                } catch (Exception e) {
                    AMLog.logCloudMonitorDebug("CloudUtility::invokeAndCloseExecutorService()::Task failed::Error - " + e.getMessage());
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            executor.shutdownNow();
        }
        return out.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- framework XML and CONF output

    /**
     * Reads a monitor type's framework XML into configurationDataStructureMap
     * ("<type>configKey") and performanceMetricsStructureMap ("<type>metricKey"). Each element
     * under the root's Configuration (resp. Metrics/Performance) element is one group keyed by its
     * ID attribute: its attributes, and its PROPERTY children as a name -> mapping map.
     */
    public static void getFromXML(String monitorType, String fileName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new File(fileName));
            HashMap<String, Object> config = new LinkedHashMap<>();
            HashMap<String, Object> metrics = new LinkedHashMap<>();
            NodeList sections = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < sections.getLength(); i++) {
                if (!(sections.item(i) instanceof Element)) {
                    continue;
                }
                Element section = (Element) sections.item(i);
                String name = section.getTagName().toLowerCase();
                HashMap<String, Object> target = name.startsWith("config") ? config : metrics;
                NodeList groups = section.getChildNodes();
                for (int j = 0; j < groups.getLength(); j++) {
                    if (groups.item(j) instanceof Element) {
                        Element group = (Element) groups.item(j);
                        HashMap<String, Object> details = readGroup(group);
                        Object id = details.containsKey("ID") ? details.get("ID") : group.getTagName() + j;
                        target.put(String.valueOf(id), details);
                    }
                }
            }
            configurationDataStructureMap.put(monitorType + "configKey", config);
            performanceMetricsStructureMap.put(monitorType + "metricKey", metrics);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CloudUtility::getFromXML()::" + monitorType + "::" + fileName + "::Error - " + e.getMessage());
        }
    }

    private static HashMap<String, Object> readGroup(Element group) {
        HashMap<String, Object> details = new LinkedHashMap<>();
        NamedNodeMap attrs = group.getAttributes();
        for (int k = 0; k < attrs.getLength(); k++) {
            details.put(attrs.item(k).getNodeName(), attrs.item(k).getNodeValue());
        }
        HashMap<String, String> properties = new LinkedHashMap<>();
        NodeList children = group.getChildNodes();
        for (int k = 0; k < children.getLength(); k++) {
            Node child = children.item(k);
            if (child instanceof Element) {
                Element prop = (Element) child;
                String key = prop.hasAttribute("name") ? prop.getAttribute("name") : prop.getTextContent().trim();
                String mapping = prop.hasAttribute("mapping") ? prop.getAttribute("mapping") : key;
                properties.put(key, mapping);
            }
        }
        details.put("PROPERTY", properties);
        return details;
    }

    /**
     * CONF text of the framed data: the SCALAR lines as they are, then each table of
     * configurationTabularData and performanceMetricsData (headers and records) between its
     * "<--table ID starts-->" and "<--table ID ends-->" markers.
     */
    @SuppressWarnings("unchecked")
    public String outputParser(Map<String, Object> mapWithValues, String resourceId, String monitorType) {
        StringBuilder out = new StringBuilder();
        Object scalar = mapWithValues.get("SCALAR");
        if (scalar instanceof List) {
            for (Object line : (List<Object>) scalar) {
                String text = String.valueOf(line);
                out.append(text);
                if (!text.endsWith("\n")) {
                    out.append("\n");
                }
            }
        }
        for (String section : new String[] {"configurationTabularData", "performanceMetricsData"}) {
            Object tables = mapWithValues.get(section);
            if (!(tables instanceof Map)) {
                continue;
            }
            for (Map.Entry<String, Object> table : ((Map<String, Object>) tables).entrySet()) {
                Map<String, Object> values = (Map<String, Object>) table.getValue();
                List<String> headers = (List<String>) values.get("headers");
                Map<String, Map<String, String>> records = (Map<String, Map<String, String>>) values.get("records");
                if (headers == null || headers.isEmpty()) {
                    continue;
                }
                parseMapToCONFTabularFormat(table.getKey(), out, new java.util.LinkedHashSet<>(headers),
                        records == null ? new HashMap<>() : records);
            }
        }
        return out.toString();
    }

    /** key=value lines of the map. */
    public static void parseMapToCONFScalarFormat(StringBuilder out, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.append(e.getKey()).append("=").append(e.getValue()).append("\n");
        }
    }

    /** One CONF table: start marker, the headers, one row per record ("-" for a missing value), end marker. */
    public static void parseMapToCONFTabularFormat(String tableName, StringBuilder out, Set<String> headers, Map<String, Map<String, String>> records) {
        out.append("<--table ").append(tableName).append(" starts-->").append("\n");
        out.append(String.join("\t|", headers)).append("\n");
        for (Map<String, String> record : records.values()) {
            List<String> row = new ArrayList<>();
            for (String header : headers) {
                String value = record.get(header);
                row.add(value == null ? "-" : value);
            }
            out.append(String.join("\t|", row)).append("\n");
        }
        out.append("<--table ").append(tableName).append(" ends-->").append("\n");
    }
}
