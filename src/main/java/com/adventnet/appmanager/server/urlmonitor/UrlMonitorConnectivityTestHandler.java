/*
 * Builds the string argument map for a URL connectivity probe from one of three sources: the
 * parameters of an HTTP request, the stored AM_URL row of an existing monitor, or a loaded
 * UrlConfiguration. Each builder writes the same family of keys, and each passes the custom-header
 * text to UrlConnectivityTestUtil.unpackCustomHeaders, which fills the caller's headers map rather
 * than the returned map. The keys cover the target, the method and the timeout, one credential
 * block chosen by cred_type, the SSL and HTTP versions, optional client-certificate keys, the
 * response-code condition and the user agent. The request builder falls back to stored values
 * through UrlDataCollector when a password or certificate is absent. The resource-id builder runs
 * two queries in order, and a failure in either is logged at debug level and leaves the map partly
 * filled.
 */
package com.adventnet.appmanager.server.urlmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * URL-specific implementation of {@link UrlConnectivityTestHandler}.
 *
 * <p>Builds the probe arguments either from an HTTP request, from the persisted
 * {@code AM_URL} row of an existing monitor, or from a {@link UrlConfiguration}.</p>
 */
public class UrlMonitorConnectivityTestHandler implements UrlConnectivityTestHandler {

    /**
     * Appended to the admin services path by getProbeTestServiceUri, giving
     * "/AppManager/json/ApmAdminServices/testUrlConnectivity".
     */
    public static final String PROBE_TEST_SERVICE = "testUrlConnectivity";
    private static final String MONITOR_TYPE = "UrlMonitor";

    @Override
    public String getMonitorType() {
        return MONITOR_TYPE;
    }

    @Override
    public String getProbeTestServiceUri() {
        return "/AppManager/json/ApmAdminServices/" + PROBE_TEST_SERVICE;
    }

    /**
     * Build probe arguments from a live HTTP request.
     *
     * <p>If a user name is given without a password, the password of the existing
     * monitor identified by {@code urlid} is used, provided the requested URL is the
     * URL of that monitor.</p>
     */
    @Override
    public Map<String, String> buildArgs(final HttpServletRequest request, final Map<String, String> headers) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("url", request.getParameter("url"));
        map.put("timeout", request.getParameter("timeout"));
        // Only "P", in either case, maps to POST; any other value, including a missing parameter,
        // gives GET.
        map.put("method", "P".equalsIgnoreCase(request.getParameter("method")) ? "POST" : "GET");
        map.put("payload", request.getParameter("payloadType"));
        // Entity-escaped request parameters are turned back into raw characters by unescapeString
        // before they are forwarded.
        map.put("req_param", UrlMonitorConnectivityTestHandler.unescapeString(request.getParameter("requestparams")));
        map.put("httpcondition", request.getParameter("httpcondition"));
        map.put("httpvalue", request.getParameter("httpvalue"));

        final String credType = request.getParameter("credType");
        // Exactly one credential block is written: "1" with cred_name, "4" with samlauth, or "0"
        // with username and password.
        if ("credManager".equalsIgnoreCase(credType)) {
            map.put("cred_type", "1");
            map.put("cred_name", request.getParameter("credManagerVal"));
        }
        else if ("samlAuth".equalsIgnoreCase(credType)) {
            map.put("cred_type", "4");
            map.put("samlauth", request.getParameter("samlconfig"));
        }
        else {
            map.put("cred_type", "0");
            String username = request.getParameter("userid");
            String password = request.getParameter("password");
            // Password may not come from the request; pull it from the existing AM_URL row
            // when the request targets the URL of that monitor.
            if (StringUtils.isNotEmpty(username) && (password == null || "null".equalsIgnoreCase(password))) {
                password = getStoredPassword(request.getParameter("urlid"), request.getParameter("url"));
            }
            map.put("username", username);
            map.put("password", UrlMonitorConnectivityTestHandler.unescapeString(password));
        }

        map.put("ssl_version", request.getParameter("sslVersion"));
        map.put("http_version", request.getParameter("httpVersion"));
        // Certificate keys are added only when clientCertEnabled is "true" in any case; otherwise
        // no certificate key is written.
        if ("true".equalsIgnoreCase(request.getParameter("clientCertEnabled"))) {
            setClientCertArgs(map, request);
        }
        UrlConnectivityTestUtil.unpackCustomHeaders(request.getParameter("customHeaders"), headers);
        // A missing, empty or "null" user agent becomes "".
        map.put("useragent", getUserAgent(request.getParameter("userAgent")));
        return map;
    }

    /**
     * A freshly uploaded certificate wins and is flagged isUploaded "true". Otherwise the
     * monitor's stored CLIENTCERTNAME plus ".p12" is used and flagged "false". If neither exists,
     * iscertificate is still "on" but no certFileName is set.
     */
    private void setClientCertArgs(Map<String, String> map, HttpServletRequest request) {
        String urlId = request.getParameter("urlid");
        map.put("iscertificate", "on");
        String certName = UrlConnectivityTestUtil.copyUploadedClientCert(request);
        if (certName != null) {
            map.put("certFileName", certName);
            map.put("isUploaded", "true");
        }
        else if (StringUtils.isNotEmpty(urlId)) {
            final String clientCertName = UrlDataCollector.getUrlMonitorColumn(urlId, "CLIENTCERTNAME", false);
            if (StringUtils.isNotEmpty(clientCertName)) {
                map.put("certFileName", clientCertName + ".p12");
                map.put("isUploaded", "false");
            }
        }
        String certPass = request.getParameter("clientCertPassword");
        // Only a missing parameter triggers the stored-password lookup; an empty string sent by
        // the client is kept as given.
        if (certPass == null) {
            certPass = UrlDataCollector.getUrlMonitorColumn(urlId, "CLIENTCERTPASSWORD", true);
        }
        map.put("cert_pass", UrlMonitorConnectivityTestHandler.unescapeString(certPass));
    }

    /**
     * Build probe arguments from the persisted {@code AM_URL} row of an existing monitor,
     * including its custom headers and user agent.
     */
    @Override
    public Map<String, String> buildArgs(final long resourceId, final Map<String, String> headers) {
        // Keys written before an exception stay in the returned map, so callers can receive a
        // partial configuration.
        final Map<String, String> map = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // The two password columns are decoded in SQL and aliased back to their own names so
            // getDecodedValue can read them by column name.
            pstmt = AMConnectionPool.getPreparedStatement(
                    "select URL,METHOD,TIMEOUT,PAYLOADTYPE,QUERYSTRING,USERID," + DBQueryUtil.decodeBytes("PASSWORD")
                            + " as PASSWORD,CMVALUE,CREDENTIALDETAILS,SSLVERSION,HTTPVERSION,CLIENTCERTENABLED,CLIENTCERTNAME,"
                            + DBQueryUtil.decodeBytes("CLIENTCERTPASSWORD")
                            + " as CLIENTCERTPASSWORD,HEADERS,USERAGENT from AM_URL where URLID=?");
            pstmt.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(pstmt);
            // Only the first matching row is used. If no row matches, the map holds at most the
            // response-code keys added afterwards.
            if (rs.next()) {
                map.put("url", nullToEmpty(rs.getString("URL")));
                map.put("method", "P".equalsIgnoreCase(rs.getString("METHOD")) ? "POST" : "GET");
                map.put("payload", nullToEmpty(rs.getString("PAYLOADTYPE")));
                map.put("req_param", nullToEmpty(rs.getString("QUERYSTRING")));
                // The stored query string is marked as already encoded.
                map.put("req_param_encoded", "true");
                // Integer division by 1000, so 30000 becomes "30" and 999 becomes "0". A NULL
                // column reads as 0, so no timeout key is written.
                final long rawTimeout = rs.getLong("TIMEOUT");
                if (rawTimeout > 0) {
                    map.put("timeout", String.valueOf(rawTimeout / 1000));
                }

                // A NULL or non-numeric CMVALUE becomes -1, which forces the basic-credential
                // branch. For example, "12" with CREDENTIALDETAILS "CM" gives cred_type "1" and
                // cred_name "12".
                final long cmValue = parseLongOrDefault(rs.getString("CMVALUE"), -1L);
                final String cmType = rs.getString("CREDENTIALDETAILS");
                if (cmValue > 0 && "cm".equalsIgnoreCase(cmType)) {
                    map.put("cred_type", "1");
                    map.put("cred_name", String.valueOf(cmValue));
                }
                else if (cmValue > 0 && "saml".equalsIgnoreCase(cmType)) {
                    map.put("cred_type", "4");
                    map.put("samlauth", String.valueOf(cmValue));
                }
                else {
                    map.put("cred_type", "0");
                    map.put("username", nullToEmpty(rs.getString("USERID")));
                    map.put("password", UrlDataCollector.getDecodedValue(rs, "PASSWORD"));
                }

                map.put("ssl_version", nullToEmpty(rs.getString("SSLVERSION")));
                map.put("http_version", nullToEmpty(rs.getString("HTTPVERSION")));
                final String clientCertEnabled = rs.getString("CLIENTCERTENABLED");
                // Accepts "1", "t" or "true" (case-insensitive), the forms a boolean column may
                // take when read back as a string.
                if ("1".equals(clientCertEnabled) || "t".equalsIgnoreCase(clientCertEnabled)
                        || "true".equalsIgnoreCase(clientCertEnabled)) {
                    map.put("iscertificate", "on");
                    // An empty stored name still yields ".p12" here, unlike the UrlConfiguration
                    // builder, which skips empty names.
                    map.put("certFileName", nullToEmpty(rs.getString("CLIENTCERTNAME")) + ".p12");
                    map.put("cert_pass", UrlDataCollector.getDecodedValue(rs, "CLIENTCERTPASSWORD"));
                    map.put("isUploaded", "false");
                }

                // Monitor-level custom headers and user agent.
                UrlConnectivityTestUtil.unpackCustomHeaders(nullToEmpty(rs.getString("HEADERS")), headers);
                map.put("useragent", getUserAgent(rs.getString("USERAGENT")));
            }
        }
        catch (Exception ex) {
            AMLog.debug("UrlMonitorConnectivityTestHandler : Exception while loading the configuration of the monitor " + resourceId + " : " + ex.getMessage());
        }
        finally {
            // Closed before setResponseCodeCondition opens its own statement.
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        // Runs even when the first query failed. It is the only source of httpvalue and
        // httpcondition on this path.
        setResponseCodeCondition(resourceId, map);
        return map;
    }

    /**
     * Build probe arguments from an already loaded {@link UrlConfiguration} plus the
     * given response-code condition.
     *
     * @param urlConf       the URL configuration
     * @param httpCondition HTTP condition token, forwarded as-is
     * @param httpValue     response-code value
     * @param headers       receives the unpacked custom headers
     * @return the populated argument map
     */
    public Map<String, String> buildArgs(final UrlConfiguration urlConf,
                                         final String httpCondition,
                                         final String httpValue,
                                         final Map<String, String> headers) {
        final Map<String, String> map = new HashMap<String, String>();

        // The URL is not passed through nullToEmpty, so a null URL stays null in the map.
        map.put("url", urlConf.getURL());
        map.put("method", "P".equalsIgnoreCase(urlConf.getMETHOD()) ? "POST" : "GET");
        map.put("payload", nullToEmpty(urlConf.getPayloadType()));
        map.put("req_param", nullToEmpty(urlConf.getQUERYSTRING()));
        // Marked as encoded like the stored-row path, because the query string comes from the
        // saved configuration.
        map.put("req_param_encoded", "true");
        // Same conversion as the stored-row path: 5000 becomes "5", and a timeout of 0 or less
        // writes no key.
        if (urlConf.getTimeout() > 0) {
            map.put("timeout", String.valueOf(urlConf.getTimeout() / 1000));
        }

        if (urlConf.getCMValue() > 0 && "cm".equalsIgnoreCase(urlConf.getCmType())) {
            map.put("cred_type", "1");
            map.put("cred_name", String.valueOf(urlConf.getCMValue()));
        }
        else if (urlConf.getCMValue() > 0 && "saml".equalsIgnoreCase(urlConf.getCmType())) {
            map.put("cred_type", "4");
            map.put("samlauth", String.valueOf(urlConf.getCMValue()));
        }
        else {
            map.put("cred_type", "0");
            map.put("username", nullToEmpty(urlConf.getUSERID()));
            // Taken as held by urlConf, with no unescaping or decoding here.
            map.put("password", nullToEmpty(urlConf.getPASSWORD()));
        }

        map.put("ssl_version", nullToEmpty(urlConf.getSslVersion()));
        map.put("http_version", nullToEmpty(urlConf.getHttpVersion()));

        // The stored client certificate is referenced by name with a ".p12" suffix.
        if (urlConf.getClientCertEnabled() && StringUtils.isNotEmpty(urlConf.getClientCertName())) {
            map.put("iscertificate", "on");
            map.put("certFileName", urlConf.getClientCertName() + ".p12");
            map.put("cert_pass", nullToEmpty(urlConf.getClientCertPassword()));
            map.put("isUploaded", "false");
        }

        // Unlike the resource-id path, the condition comes from the arguments rather than from a
        // threshold query.
        map.put("httpcondition", nullToEmpty(httpCondition));
        map.put("httpvalue", nullToEmpty(httpValue));

        UrlConnectivityTestUtil.unpackCustomHeaders(nullToEmpty(urlConf.getCustomHeaders()), headers);
        map.put("useragent", getUserAgent(urlConf.getUserAgent()));
        return map;
    }

    /**
     * Joins the threshold mapper to its configuration for attribute 403 of this resource and
     * copies the first row's critical value and condition into the map. If no row matches, neither
     * key is set, and errors are only logged.
     */
    private void setResponseCodeCondition(long resourceId, Map<String, String> map) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement(
                    "select CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDCONDITION from AM_ATTRIBUTETHRESHOLDMAPPER,AM_THRESHOLDCONFIG where AM_ATTRIBUTETHRESHOLDMAPPER.id=? and attribute=403 and thresholdconfigurationid=AM_THRESHOLDCONFIG.ID");
            pstmt.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(pstmt);
            if (rs.next()) {
                map.put("httpvalue", nullToEmpty(rs.getString("CRITICALTHRESHOLDVALUE")));
                map.put("httpcondition", nullToEmpty(rs.getString("CRITICALTHRESHOLDCONDITION")));
            }
        }
        catch (Exception ex) {
            AMLog.debug("UrlMonitorConnectivityTestHandler : Exception while loading the response code condition of the monitor " + resourceId + " : " + ex.getMessage());
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
    }

    /**
     * Releases the stored password only when the stored URL and the requested URL are equal after
     * trimming. The comparison is case-sensitive, so a URL differing only in letter case gets
     * null.
     */
    private static String getStoredPassword(String urlId, String requestUrl) {
        final String storedUrl = UrlDataCollector.getUrlMonitorColumn(urlId, "URL", false);
        if (storedUrl == null || requestUrl == null || !storedUrl.trim().equals(requestUrl.trim())) {
            return null;
        }
        return UrlDataCollector.getUrlMonitorColumn(urlId, "PASSWORD", true);
    }

    private static String getUserAgent(String userAgent) {
        return StringUtils.isNotEmpty(userAgent) && !"null".equalsIgnoreCase(userAgent) ? userAgent : "";
    }

    /**
     * Replaces five entity forms with their characters; for example "&lt;b&gt;" becomes "<b>".
     * Both null and "null" are returned unchanged.
     */
    private static String unescapeString(String str) {
        if (str == null || "null".equalsIgnoreCase(str)) {
            return str;
        }
        return str.replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&#96;", "`")
                .replace("&lt;", "<")
                .replace("&gt;", ">");
    }

    /**
     * Only the exact lowercase "null" is blanked, unlike the case-insensitive checks in the other
     * helpers.
     */
    private static String nullToEmpty(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * Trims before parsing. Null, blank, non-numeric or out-of-range input all return
     * defaultValue, because every exception is caught.
     */
    private static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }
}
