package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import com.google.common.collect.Multimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.net.ConnectException;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EnterpriseUtil {

    public static boolean isManagedServer = false;

    private static ConcurrentHashMap<String, Timer> resyncReportTableTimer = new ConcurrentHashMap<String, Timer>();

    private static boolean isReportSyncEnabled = false;


    /**
     * Helper method to fetch sync details for managed server and populate in JSON array.
     *
     * @param query SQL query to execute
     * @param auditResultJson JSON array to populate with sync details
     * @return The last sync details ID retrieved
     */
    private static long fetchSyncDetailsForManagedServer(String query, JsonArray auditResultJson) {
        ResultSet rs = null;
        long lastSyncDetailsId = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(query, true);
            while (rs.next()) {
                JsonObject eachLog = new JsonObject();
                try {
                    // The ID of the last row is kept and returned; with no rows, or when the query
                    // fails, 0 is returned.
                    if (rs.isLast()) {
                        lastSyncDetailsId = rs.getLong("ID");
                    }
                    eachLog.addProperty("ID", rs.getLong("ID"));
                    eachLog.addProperty("SERVERID", rs.getInt("SERVERID"));
                    eachLog.addProperty("SERVERNAME", AMSecurityUtil.encodeHTML(rs.getString("SERVERNAME")));
                    eachLog.addProperty("SYNCTYPE", rs.getString("SYNCTYPE"));
                    // Format the time fields
                    eachLog.addProperty("SYNCSTARTTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCSTARTTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYPREPROCESSINGTIMESEC", rs.getLong("QUERYPREPROCESSINGTIMESEC"));
                    eachLog.addProperty("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC", rs.getLong("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC"));
                    eachLog.addProperty("QUERYTOTALEXECUTIONTIMESEC", rs.getLong("QUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("POSTQUERYTOTALEXECUTIONTIMESEC", rs.getLong("POSTQUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("RETRYATTEMPTS", rs.getInt("RETRYATTEMPTS"));
                    eachLog.addProperty("SYNCENDTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCENDTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("SYNCEXECUTIONTIMESEC", rs.getLong("SYNCEXECUTIONTIMESEC"));
                    eachLog.addProperty("LOADFACTOR", rs.getString("LOADFACTOR") == null ? "" : rs.getString("LOADFACTOR"));
                    eachLog.addProperty("SYNCSTATUS", rs.getString("SYNCSTATUS"));
                    eachLog.addProperty("SYNCSTATUSCODE", rs.getInt("SYNCSTATUSCODE"));
                    eachLog.addProperty("SQLFILENAME", rs.getString("SQLFILENAME"));
                    eachLog.addProperty("SQLFILESIZE", rs.getInt("SQLFILESIZE"));
                    eachLog.addProperty("TOTALNOOFQUERYINSQLFILE", rs.getLong("TOTALNOOFQUERYINSQLFILE"));

                    // Clean and encode sync result message
                    String syncResultMessage = rs.getString("SYNCRESULTMESSAGE").replaceAll("[\\p{Cntrl}]", "");
                    eachLog.addProperty("SYNCRESULTMESSAGE", AMSecurityUtil.encodeHTML(syncResultMessage));

                    eachLog.addProperty("COMMENTS", rs.getString("COMMENTS") == null ? "" : rs.getString("COMMENTS"));
                    eachLog.addProperty("COLLECTIONTIME", FormatUtil.millisecondsToDate(rs.getLong("COLLECTIONTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYEXITCODE", rs.getInt("QUERYEXITCODE"));
                    auditResultJson.add(eachLog);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while iterating the resultset data of AM_MAS_SYNC_INFO table: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while getting the fetching the data from AM_MAS_SYNC_INFO table: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return lastSyncDetailsId;
    }

    public static void openErrorHtml() {
        try {
            // The number of days before a monitor is disabled is fixed at 7 and is used both in
            // the message text and in the alert.
            int communicationLostMonitorDisableTime = 7;
            // The final-day message is split on periods so that each sentence becomes one
            // troubleshooting entry.
            List message = Arrays.asList(FormatUtil.getString("am.communicationlost.mail.message.finalday", new String[]{String.valueOf(communicationLostMonitorDisableTime)}).split("\\."));
            AMErrorPage.openPage("Managed server is shut down", FormatUtil.getString("am.communicationlost.webclient.alert.critical", new String[]{EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname"), "<a href=\"" + EnterpriseUtil.getAdminServerOriginForCAS() + "\">" + EnterpriseUtil.getAdminServerHost() + "</a>", String.valueOf(communicationLostMonitorDisableTime)}), AMErrorPage.constructTroubleshootSection(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns false on servers that are not managed, and also when the configured limit is
     * missing or cannot be parsed, because such exceptions are swallowed.
     */
    public static Boolean isMasMonitorLimitExceed() {
        Boolean isMonitorLimitExceeded = false;
        try {
            if (EnterpriseUtil.isManagedServer()) {
                Long probeMaxMonitorLimit = Long.parseLong(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
                Integer masMonitorCount = DBUtil.getNumberOfMonitors();
                // The limit counts as reached once the count equals it, so with a limit of 50 and
                // 50 existing monitors no further monitor is allowed.
                if (masMonitorCount >= probeMaxMonitorLimit) {
                    isMonitorLimitExceeded = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isMonitorLimitExceeded;
    }

    public static String getMASMonitorLimitErrorMessage() {
        String errorMessage = null;
        try {
            String probeMaxMonitorLimit = DBUtil.getServerConfigValue("am.max.monitorcount.mas");
            errorMessage = FormatUtil.getString("registered.mas.monitor.restriction", new String[]{probeMaxMonitorLimit});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return errorMessage;
    }

    public static Timer getResyncReportTableTimer(String tableName) {
        return resyncReportTableTimer.get(tableName);
    }

    /**
     * This hands out the live map itself, not a copy, so changes made by callers bypass the cancel
     * step in the setter.
     */
    public static ConcurrentHashMap<String, Timer> getResyncReportTableTimer() {
        return resyncReportTableTimer;
    }

    public static void setResyncReportTableTimer(String tableName, Timer t) {
        // An existing timer for the same table is cancelled before it is replaced, so at most one
        // resync timer runs per table.
        Timer temp = getResyncReportTableTimer(tableName);
        if (temp != null) {
            temp.cancel();
        }
        resyncReportTableTimer.put(tableName, t);
    }

    public static boolean isReportSyncEnabled() {
        return isReportSyncEnabled;
    }

    public static void setReportSyncEnabled(boolean isReportSyncEnabled) {
        EnterpriseUtil.isReportSyncEnabled = isReportSyncEnabled;
    }

    /**
     * Universal method to perform HTTP requests on admin server enterprise API endpoints with failover support.
     * Handles GET, POST, PUT, DELETE and other HTTP methods based on the method parameter with dynamic content type support.
     *
     * <p><b>IMPORTANT:</b> This method automatically appends the managed server ID as a query parameter.
     * Do NOT include <code>?masId=&lt;server_id&gt;</code> in the URL parameter, as it will be added automatically.
     *
     * @param rparams Map containing all request parameters including url, host, port, method, contentType, payload, timeout, failover, syncKey and serverId
     * @return HTTPResponse containing the HTTP response from the admin server
     * @throws Exception if the request fails after both primary and standby attempts (when failover is enabled)
     */
    public static HTTPResponse performEERequest(Map<String, Object> rparams) throws Exception {
        String url = (String) rparams.get("url");
        String serverId = (String) rparams.get("serverId");

        if (url == null || serverId == null) {
            throw new IllegalArgumentException("Mandatory parameters url, serverId are required");
        }

        String syncKey = (String) rparams.get("syncKey") != null ? (String) rparams.get("syncKey").toString() : Constants.getSyncKey();
        String host = rparams.get("host") != null ? (String) rparams.get("host").toString() : getAdminServerHost();
        // A port given as an Integer is used as is, and any other non-null value is parsed from
        // its text; "8443" becomes 8443, and text that isn't a number throws
        // NumberFormatException, which is not caught here.
        int port = rparams.get("port") instanceof Integer ? (Integer) rparams.get("port") : (rparams.get("port") != null ? Integer.parseInt(rparams.get("port").toString()) : Integer.parseInt(getAdminServerPort()));
        String method = rparams.get("method") != null ? (String) rparams.get("method").toString() : "GET";
        String contentType = rparams.get("contentType") != null ? (String) rparams.get("contentType").toString() : "application/json";
        int timeout = rparams.get("timeout") != null ? Integer.parseInt(rparams.get("timeout").toString()) : 60;
        Object payload = rparams.get("payload");
        boolean enableFailover = rparams.get("failover") != null ? Boolean.parseBoolean(rparams.get("failover").toString()) : true;

        HTTPResponse result = null;
        String origHost = host;
        int origPort = port;

        try {
            HTTPRequest request = new HTTPRequest(host, port, true);

            try {
                result = EnterpriseUtil.performEEAPIRequest(request, syncKey, url, serverId, method, contentType, timeout, payload);
            } catch (ConnectException ce) {
                if (!enableFailover) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort, ce);
                }

                String standbyHost = getStandbyAdminServerHost();
                String standbyPortStr = getStandbyAdminServerPort();

                // "N.A" marks a standby that is not configured, and it is treated the same as
                // null, so the original host and port are reported rather than the standby.
                if (standbyHost == null || "N.A".equals(standbyHost) || standbyPortStr == null || "N.A".equals(standbyPortStr)) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort, ce);
                }

                host = standbyHost;
                try {
                    port = Integer.parseInt(standbyPortStr);
                } catch (Exception e) {
                    throw new Exception("Invalid standby port: " + standbyPortStr, e);
                }

                HTTPRequest failoverRequest = new HTTPRequest(host, port, true);
                result = EnterpriseUtil.performEEAPIRequest(failoverRequest, syncKey, url, serverId, method, contentType, timeout, payload);
            }
            return result;
        } catch (Exception ex) {
            AMLog.debug("EnterpriseUtil :: performManagedServerAPI() : API failed. URL: " + url + " Exception: " + ex.getMessage(), ex);
            throw new Exception("performManagedServerAPI failed: " + ex.getMessage(), ex);
        }
    }

    private static HTTPResponse performEEAPIRequest(HTTPRequest request, String syncKey, String url, String serverId, String method, String contentType, int timeout, Object payload) throws Exception {
        URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();

        // The masId query string is always appended here, so the url must carry no query of its
        // own; "/sync/data" with serverId "5" becomes "/sync/data?masId=5".
        request.setUrlpath(url + "?masId=" + serverId);
        request.setConnectionTimeout(timeout);

        HashMap<String, String> headerProps = new HashMap<String, String>();
        // The sync key is sent encoded as a header and is marked sensitive in both header and
        // parameter names just below, so it is kept out of what the request exposes by those
        // names.
        headerProps.put("eeSyncKey", EnterpriseUtil.encodeString(syncKey));
        
        // For DELETE requests with form-urlencoded content type
        if ("DELETE".equalsIgnoreCase(method) && "application/x-www-form-urlencoded".equals(contentType)) {
            headerProps.put("Content-Type", "application/x-www-form-urlencoded");
        }
        
        request.setHeaders(headerProps);

        request.setSensitiveHeaderNames(new String[]{"eeSyncKey"});
        request.setSensitiveParamNames(new String[]{"eeSyncKey"});

        // Set payload based on content type and method
        if (payload != null) {
            // For JSON content
            if ("application/json".equals(contentType)) {
                // The token, not the method string, selects JSON or XML handling: PUT maps to
                // "J_PUT" or "X_PUT", and every other method, including DELETE, maps to plain "J"
                // or "X".
                String formSubmissionMethod = "PUT".equalsIgnoreCase(method) ? "J_PUT" : "J";
                request.setTextPayload(formSubmissionMethod, payload.toString());
            }
            // For XML content
            else if ("application/xml".equals(contentType)) {
                String formSubmissionMethod = "PUT".equalsIgnoreCase(method) ? "X_PUT" : "X";
                request.setTextPayload(formSubmissionMethod, payload.toString());
            }
            // For plain text content
            else if ("text/plain".equals(contentType)) {
                request.setTextPayload(method, payload.toString());
            }
            // For form data
            else if ("application/x-www-form-urlencoded".equals(contentType)) {
                // A form payload that is neither a Multimap nor a Map is dropped without error,
                // and no submission data is set for the request.
                if (payload instanceof Multimap) {
                    request.setFormSubmissionData(method, (Multimap) payload);
                } else if (payload instanceof Map) {
                    request.setFormSubmissionData(method, (Map) payload);
                }
            }
        } else {
            // No payload - for GET, DELETE, HEAD requests without content
            request.setFormSubmissionData(method);
        }

        request.setURLResponseLevel(true);
        request.enableResponseHeader(true);

        // The proxy decision uses the host stored in the request, so the standby attempt is
        // checked against the standby host rather than the primary one.
        boolean useProxy = ProxyUtil.isProxyRequired(request.getHostname());
        if (useProxy) {
            request.setProxyProps(ProxyUtil.getProxyProps());
        }

        return urlUtil.getResponse(request);
    }

    /**
     * Universal method to perform HTTP requests on admin server enterprise API endpoints with failover support.
     * This method supports both simple enterprise endpoints (masId only) and sync endpoints (with syncKey).
     * Uses EEAPIRequest to encapsulate all request parameters including requestType.
     *
     * <p><b>IMPORTANT:</b> For request types other than 2, this method automatically appends the managed server ID
     * as a query parameter. Do NOT include <code>?masId=&lt;server_id&gt;</code> in the URL parameter, as it will be
     * added automatically.
     *
     * @param requestParams EEAPIRequest object containing all request parameters including url, host, port, method, contentType, payload, timeout, failover, serverId, syncKey, and requestType
     * @return HTTPResponse containing the HTTP response from the endpoint
     * @throws Exception if the request fails after both primary and standby attempts (when failover is enabled)
     */
    public static HTTPResponse performEERequest(EEAPIRequest requestParams) throws Exception {
        String url = requestParams.getUrl();
        String serverId = requestParams.getServerId();

        if (url == null || serverId == null) {
            throw new IllegalArgumentException("Mandatory parameters url, serverId are required");
        }

        String host = requestParams.getHost() != null ? requestParams.getHost() : getAdminServerHost();
        // A port of zero or less means none was given, and the admin server port is used in its
        // place.
        int port = requestParams.getPort() > 0 ? requestParams.getPort() : Integer.parseInt(getAdminServerPort());
        boolean enableFailover = requestParams.isFailover();

        HTTPResponse result = null;
        String origHost = host;
        int origPort = port;

        try {
            HTTPRequest httpRequest = new HTTPRequest(host, port, true);

            // First attempt with primary host
            result = EnterpriseUtil.performEEAPIRequest(httpRequest, requestParams);

            // Check for connection failed error code and retry with standby if failover is enabled
            if (result.getErrorCode() == 5301) {
                if (!enableFailover) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort);
                }

                String standbyHost = getStandbyAdminServerHost();
                String standbyPortStr = getStandbyAdminServerPort();

                if (standbyHost == null || "N.A".equals(standbyHost) || standbyPortStr == null || "N.A".equals(standbyPortStr)) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort);
                }

                // Retry with standby host
                host = standbyHost;
                try {
                    port = Integer.parseInt(standbyPortStr);
                } catch (Exception e) {
                    throw new Exception("Invalid standby port: " + standbyPortStr, e);
                }

                HTTPRequest failoverRequest = new HTTPRequest(host, port, true);
                result = EnterpriseUtil.performEEAPIRequest(failoverRequest, requestParams);
            }
            return result;
        } catch (Exception ex) {
            AMLog.debug("EnterpriseUtil :: performManagedServerAPI() : API failed. URL: " + url + " Exception: " + ex.getMessage(), ex);
            throw new Exception("performManagedServerAPI failed: " + ex.getMessage(), ex);
        }
    }

    private static HTTPResponse performEEAPIRequest(HTTPRequest request, EEAPIRequest requestParams) throws Exception {
        URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();

        String url = requestParams.getUrl();
        String serverId = requestParams.getServerId();
        int requestType = requestParams.getRequestType();

        // Set URL path based on request type
        if (requestType == 2) {
            // Simple enterprise endpoint - use URL as-is
            request.setUrlpath(url);
        } else {
            // Other types: append masId and add syncKey if needed
            request.setUrlpath(url + "?masId=" + serverId);

            // Add syncKey if not already provided
            String syncKey = requestParams.getSyncKey();
            // The key is encoded once when stored here and then encoded again when the header is
            // built below, while a caller-supplied key is encoded only once; setSyncKey also
            // changes the caller's request object, so a second call through the same object sees
            // the already encoded value.
            if (syncKey == null) {
                syncKey = EnterpriseUtil.encodeString(Constants.getSyncKey());
                requestParams.setSyncKey(syncKey);
            }
        }

        request.setConnectionTimeout(requestParams.getTimeout());

        HashMap<String, String> headerProps = new HashMap<String, String>();
        headerProps.put("eeSyncKey", EnterpriseUtil.encodeString(requestParams.getSyncKey()));

        // For DELETE requests with form-urlencoded content type
        if ("DELETE".equalsIgnoreCase(requestParams.getMethod()) && "application/x-www-form-urlencoded".equals(requestParams.getContentType())) {
            headerProps.put("Content-Type", "application/x-www-form-urlencoded");
        }

        request.setHeaders(headerProps);

        request.setSensitiveHeaderNames(new String[]{"eeSyncKey"});
        request.setSensitiveParamNames(new String[]{"eeSyncKey"});

        // Determine the method token to use based on method and content type
        String methodToken = APISyncTaskService.getMethodToken(requestParams.getMethod(), requestParams.getContentType());

        // Set payload based on content type and method
        if (requestParams.getPayload() != null) {
            // For JSON content
            if ("application/json".equals(requestParams.getContentType())) {
                request.setTextPayload(methodToken, requestParams.getPayload().toString());
            }
            // For XML content
            else if ("application/xml".equals(requestParams.getContentType())) {
                request.setTextPayload(methodToken, requestParams.getPayload().toString());
            }
            // For plain text content
            else if ("text/plain".equals(requestParams.getContentType())) {
                request.setTextPayload(methodToken, requestParams.getPayload().toString());
            }
            // For form data
            else if ("application/x-www-form-urlencoded".equals(requestParams.getContentType())) {
                if (requestParams.getPayload() instanceof Multimap) {
                    request.setFormSubmissionData(methodToken, (Multimap) requestParams.getPayload());
                } else if (requestParams.getPayload() instanceof Map) {
                    request.setFormSubmissionData(methodToken, (Map) requestParams.getPayload());
                }
            }
        } else {
            // No payload - for GET, DELETE, HEAD requests without content
            request.setFormSubmissionData(methodToken);
        }

        request.setURLResponseLevel(true);
        request.enableResponseHeader(true);

        boolean useProxy = ProxyUtil.isProxyRequired(request.getHostname());
        if (useProxy) {
            request.setProxyProps(ProxyUtil.getProxyProps());
        }

        HTTPResponse response = urlUtil.getResponse(request);

        return response;
    }

    /**
     * The method is synchronized, which serialises callers, but the time value it returns is not
     * made unique by that.
     */
    private static synchronized long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Apply license file using CMDClass.
     * This method validates the license file and applies it to the system.
     *
     * @param licFilePath The path to the license file to be applied
     * @throws Exception if the license file is invalid
     */
    public static void applyLicenseFile(String licFilePath) throws Exception {
        AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: Applying license from file : " + licFilePath);

        // Create CMDClass instance and get user list to validate file
        CMDClass cmd = new CMDClass();
        // An empty or missing user list is the only check made here; the first user in the list is
        // the one validated.
        Vector users = cmd.getUserList(licFilePath);

        if (users == null || users.size() == 0) {
            throw new Exception("Enterprise : Invalid License File - " + licFilePath);
        }

        // Get the user from the license file
        String user = (String) users.elementAt(0);

        // Set up license utilities
        LUtil.setISMP(true);
        Wield.getInstance();
        Validation valid = Validation.getInstance();

        // Set the web property and validate the license
        System.setProperty("IsWeb", "true");

        // The AMS properties are cached again whatever the result of validation, and a failed
        // validation is only logged and never thrown.
        boolean success = valid.doValidation(".", user, licFilePath, false, false);

        // Cache AMS properties after license change
        try {
            new AMCacheHandler().cacheAMSProps();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (success) {
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License apply success");
        } else {
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: Enterprise : License apply failure");
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License migration failure error code " + LUtil.getErrorCode());
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License migration failure error message " + LUtil.getErrorMessage());
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License migration failure detailed error message " + LUtil.getDetailedErrorMessage());
        }
    }

    /**
     * Check if 2 or more BE's are configured for replication in BEFailover table
     * This method fetches data from BEFailover table. to check for failover setup
     * @return true if the BEFailover table holds 2 or more entries
     */
    public static boolean isFailoverSetup(){
        boolean isFailover = false;
        ResultSet rs = null;
        try{
            // Two or more rows in BEFailover mean failover is set up; an empty table, a single row
            // or a query error all give false.
            String query = "SELECT COUNT(*) AS COUNT FROM BEFailover";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                int count = rs.getInt("COUNT");
                isFailover = (count >= 2);
            }
        } catch (Exception e) {
            AMLog.debug("EnterpriseUtil :: isFailoverMode() : Exception while checking failover mode: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return isFailover;
    }
}
