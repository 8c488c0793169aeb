/*
 * Calls Google Cloud REST APIs with an OAuth bearer token and turns the JSON replies into maps
 * used for discovery, availability checks and Compute Engine start/stop actions.
 * collectDataFromURL is the single transport: each API method builds a host and path, sends it
 * through that method, checks the result with isUrlResponsePassed and only then parses the
 * "htmlresponse" body. checkOAuthDetails validates the stored OAuth provider settings and token
 * expiry, and may refresh the token on a worker thread through refreshAccessToken;
 * childCheckAuthentication runs that check before a test request. manageVMAction reads instance
 * rows from the database with getInstanceDetailsForResourceIDs, and performVMaction re-reads each
 * instance's live status through checkResourceStatus before posting start or stop. No state is
 * kept between calls.
 */
package com.me.apm.googlecloudplatform.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields, so any instance behaves the same and every method works only from its
 * arguments, the OAuth provider store, the database and remote replies.
 */
public class GCPUtil {

    /**
     * Returns a new object on each call rather than a shared one; with no state to share this only
     * costs an allocation.
     */
    public static GCPUtil getInstance() {
        return new GCPUtil();
    }

    /**
     * Sends one request and returns the collector's result map, from which callers read
     * "authentication", "responsecode", "htmlresponse" and "errorCode". The bearer token comes
     * from the OAuth provider whose ID is in props "OAuthVal", and the proxy is used only when
     * ProxyUtil says the host needs it. When getData throws, the error is logged and the empty map
     * created here is returned, which isUrlResponsePassed reports as failed because
     * "authentication" is absent.
     */
    public HashMap<String, Object> collectDataFromURL(Properties props, String address,
            String method, String urlpath, HashMap<String, String> queryParams) {

        // The collector's boolean flag is true only while the log level equals 4, the same level
        // that turns on the discovery dumps below.
        URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
        HashMap<String, Object> urlResponse = new HashMap<>();
        String urlMethod = "G";
        HashMap<String, String> header = new HashMap<>();
        OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
        Properties oauthProps = new Properties();

        // Parsed outside any try block, so a missing or non-numeric "OAuthVal" throws a
        // NumberFormatException straight out to the caller.
        long providerID = Long.valueOf((String) props.get("OAuthVal"));
        // The access token is read from the provider store on every request, so a token renewed by
        // refreshAccessToken is used by the next call without further steps.
        oauthProps = oauthUtil.getOAuthProps(providerID);

        // add Authorization header for Oauth
        header.put("Authorization", "Bearer " + oauthProps.getProperty("AccessToken"));
        // Headers are set before the form data and before getData, so the Authorization header
        // goes with whichever request branch runs below.
        urlUtil.setHeaders(header);

        // Only "POST", in any case, switches the method code to "P"; null or any other method,
        // such as "PUT", is sent with the default "G".
        if (method != null && "POST".equalsIgnoreCase(method)) {
            urlMethod = "P";
        }

        // Non-null query parameters are handed to the collector together with the method code, as
        // getStorageBuckets does with its project parameter; null sends the method alone.
        if (queryParams != null) {
            urlUtil.setFormSubmissionData(urlMethod, queryParams);
        }
        else {
            urlUtil.setFormSubmissionData(urlMethod);
        }

        // Set the response type to JSON.
        urlUtil.setRetryDelay("5");
        urlUtil.setResponseType("J");
        // Whether the response body is written to the collector's log is taken from CloudUtility
        // on each call.
        urlUtil.setWebpageResponseLogging(CloudUtility.disableLoggingResponseOver3Hrs());
        // The proxy decision is made per host, and the proxy settings are fetched again on each
        // request rather than cached.
        if (ProxyUtil.isProxyRequired(address)) {
            try {
                Properties proxyProps = ProxyUtil.getProxyProps();
                // Same arguments as the direct branch below, plus the proxy settings.
                urlResponse = urlUtil.getData(address, -1, true, null, null, urlpath, true,
                        proxyProps);
            } catch (Exception e) {
                // On failure urlResponse stays the empty map, so callers see a failed response
                // rather than an exception.
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.collectDataFromURL() :: Error getting URL response with Proxy::Error - "
                        + e.getMessage());
                e.printStackTrace();
            }
        }
        else {
            try {
                urlResponse = urlUtil.getData(address, -1, true, null, null, urlpath);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.collectDataFromURL() :: Error getting URL response without Proxy::Error - "
                        + e.getMessage());
                e.printStackTrace();
            }
        }

        // Logs the whole response map, body included, at info level for every request.
        AMLog.logCloudMonitorInfo("GCP :: ResourceID : " + props.getProperty("resourceid")
                + " :: GCPUtil.collectDataFromURL() ::  Response from URL : " + urlResponse.toString());

        return urlResponse;
    }

    /*
     * verify authentication and response code 200 from URL response
     */
    public boolean isUrlResponsePassed(Map<String, Object> urlResponse) {
        // Both checks must hold. The && short-circuits, so when "authentication" is not "passed"
        // the response code is never parsed and may be missing; when it is "passed", a null or
        // non-numeric "responsecode" makes parseInt throw to the caller.
        boolean result = false;
        // Example: "Passed" with "200" returns true; "passed" with "404" returns false; "failed"
        // with "200" returns false.
        if ("passed".equalsIgnoreCase((String) urlResponse.get("authentication"))
                && 200 == Integer.parseInt((String) urlResponse.get("responsecode"))) {
            result = true;
        }
        return result;
    }

    /*
     * get the lifecycle state and name of the project, or an error message
     */
    public Map<String, String> getProjectState(Properties props, String projectID) {

        // The result holds either "ProjectState" and "ProjectName", or a single localized "Error"
        // entry; a successful reply missing either field throws inside the try and becomes the
        // generic authentication-failure message.
        Map<String, String> toReturn = new HashMap<>();
        String path = "/v1/projects/" + projectID;
        // Calls the v1 Resource Manager project endpoint; projectID is put into the path as given,
        // with no trimming.
        Map<String, Object> urlResponse = collectDataFromURL(props, "cloudresourcemanager.googleapis.com",
                "GET", path, null);
        JSONObject jsObj = null;

        try {

            // The body is parsed only after the status check, so a failed reply is never read as
            // project data here.
            if (isUrlResponsePassed(urlResponse)) {
                jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

                toReturn.put("ProjectState", jsObj.getString("lifecycleState"));
                toReturn.put("ProjectName", jsObj.getString("name"));
            }
            else {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.getProjectState() :: Authentication failed :: URL Response : "
                        + urlResponse.toString());
                // errorCode is the collector's own code, separate from the HTTP status and from
                // the Google error object in the body.
                String errorCode = (String) urlResponse.get("errorCode");
                // For the six listed collector codes the result is a connectivity-failure message
                // with the code's text appended. Every other code goes through the numeric and
                // body checks below.
                if (!("5000".equals(errorCode) || "5401".equals(errorCode) || "5102".equals(errorCode) || "5101".equals(errorCode)
                        || "5305".equals(errorCode) || "5311".equals(errorCode))) {

                    // A positive numeric code maps to the localized key "eum.dc.errorcode.<code>"
                    // with "googleapis.com" as its argument. A non-numeric code makes parseInt
                    // throw, which ends in the catch with the authentication-failure message;
                    // null, zero or a negative code falls through to reading the body.
                    if (errorCode != null && Integer.parseInt(errorCode) > 0) {
                        toReturn.put("Error", FormatUtil.getString("eum.dc.errorcode." + errorCode,
                                new String[] { "googleapis.com" }));
                    }
                    else {
                        // An empty or missing body cannot explain the failure, so it gets the
                        // generic authentication-failure message.
                        String htmlResponse = (String) urlResponse.get("htmlresponse");
                        if (htmlResponse != null && !htmlResponse.isEmpty()) {
                            jsObj = new JSONObject(htmlResponse);
                            // The body must carry an "error" object with "status" and "message";
                            // if either is missing, getJSONObject or getString throws and the
                            // catch sets the generic failure. UNAUTHENTICATED maps to invalid
                            // credentials, PERMISSION_DENIED whose message says the Resource
                            // Manager API has not been used maps to access denied, and anything
                            // else is reported as an invalid project ID.
                            JSONObject errorObj = jsObj.getJSONObject("error");
                            String errorStatus = errorObj.getString("status");
                            String errorMessage = errorObj.getString("message");
                            if ("UNAUTHENTICATED".equalsIgnoreCase(errorStatus)) {
                                toReturn.put("Error", FormatUtil
                                        .getString("am.webclient.gcp.msg.invalid.credentials"));
                            }
                            else if ("PERMISSION_DENIED".equalsIgnoreCase(errorStatus)
                                    && errorMessage
                                            .contains("Cloud Resource Manager API has not been used")) {
                                toReturn.put("Error",
                                        FormatUtil.getString("am.webclient.gcp.msg.access.denied"));
                            }
                            else {
                                toReturn.put("Error", FormatUtil
                                        .getString("am.webclient.gcp.msg.invalid.projectID"));
                            }
                        }
                        else {
                            toReturn.put("Error", FormatUtil
                                    .getString("am.vm.discovery.errormsg.authfail"));
                        }
                    }
                }
                else {
                    // Connectivity message and code text are joined with a single space; the code
                    // text is looked up without the host argument used above.
                    toReturn.put("Error",
                            FormatUtil.getString("am.webclient.gcp.msg.connectivity.failed") + " "
                                    + FormatUtil.getString("eum.dc.errorcode." + errorCode));
                }
            }
        } catch (Exception e) {
            // Any parse or lookup exception in the branches above ends here, so the caller always
            // gets either the two project fields or an "Error" entry.
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getProjectState() :: Error occurred :: URL Response : "
                    + urlResponse.toString() + "::Error - " + e.getMessage());
            toReturn.put("Error", FormatUtil.getString("am.vm.discovery.errormsg.authfail"));
        }
        AMLog.logCloudMonitorInfo("GCP :: ResourceID : " + props.getProperty("resourceid")
                + " :: GCPUtil.getProjectState() :: Project : " + projectID + " :: "
                + toReturn.toString());
        return toReturn;
    }

    /*
     * checks for various Oauth details like AuthEndpoint, refresh Token, access token etc. returns either valid status or various failure messages
     */
    public String checkOAuthDetails(Properties props) {

        // Returns a status string that callers match with contains: "Valid Oauth provider
        // details", "No refresh Token", "Access Token expired", or a localized invalid-parameters
        // message. This starting value, whose argument is empty, is what comes back when the
        // provider ID cannot be parsed, when no form values are found, or when an exception is
        // thrown before the parameter checks finish.
        String errMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.invalid.parameters",
            new String[] { "" });
        StringBuilder invalidParams = new StringBuilder();
        try {
            // Parsed inside the try, so a bad "OAuthVal" here yields the generic
            // invalid-parameters message instead of an exception.
            long providerID = Long.valueOf((String) props.get("OAuthVal"));

            // Reads the provider's configured form values for the authorization-code flow; a null
            // or empty result skips every check and leaves the generic message.
            JSONObject providerFormDetails = OAuthProviderUtil.getOAuthProviderFormValues(providerID,
                    "authCode");
            if (providerFormDetails != null && providerFormDetails.length() > 0) {

                // When any of the six required keys is absent the generic message is returned at
                // once, without naming the missing field.
                if (!providerFormDetails.has("AuthUrl") || !providerFormDetails.has("AuthCodeReqParams") ||
                    !providerFormDetails.has("TokenUri") || !providerFormDetails.has("Scope") ||
                        !providerFormDetails.has("AccTokenReqMethod") || !providerFormDetails.has("AuthReqMethod")) {
                    return errMsg;
                }

                // Each setting is compared exactly, so case, a trailing slash or extra spaces
                // count as a mismatch. Each mismatch appends its localized field label and a
                // comma, and all checks run so the user sees every wrong field in one message.
                if (!"https://accounts.google.com/o/oauth2/auth".equals(providerFormDetails.getString("AuthUrl"))) {
                    invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.authEndpointUrl")).append(",");
                }
                if (!"&access_type=offline".equals(providerFormDetails.getString("AuthCodeReqParams"))) {
                    invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.queryParameters")).append(",");
                }
                if (!"https://oauth2.googleapis.com/token".equals(providerFormDetails.getString("TokenUri"))) {
                    invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenEndpointUrl")).append(",");
                }
                if (!"https://www.googleapis.com/auth/cloud-platform".equals(providerFormDetails.getString("Scope"))) {
                    invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.scope")).append(",");
                }
                // Both request-method values must parse to the expected integers, 2 here and 1
                // below. A non-numeric value throws, and the catch returns the starting generic
                // message because errMsg has not been changed yet.
                if (2 != Integer.parseInt(providerFormDetails.getString("AccTokenReqMethod"))) {
                    invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenReqMethod")).append(",");
                }
                if (1 != Integer.parseInt(providerFormDetails.getString("AuthReqMethod"))) {
                    invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.authenticatedReqMethod")).append(",");
                }
                // The request-body parameter is optional. When present, only the literal "null" in
                // any case or an empty string is accepted.
                if (providerFormDetails.has("AccTokenReqParams")) {
                    if (!("null".equalsIgnoreCase(providerFormDetails.getString("AccTokenReqParams")) ||
                            "".equals(providerFormDetails.getString("AccTokenReqParams")))) {
                        invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.reqBody")).append(",");
                    }
                }

                // substring drops the trailing comma. Example: if only the scope and the token
                // request method are wrong, the builder holds "<scope label>,<method label>," and
                // the message argument becomes " - <scope label>,<method label>".
                if (invalidParams.length() > 0) {
                    errMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.invalid.parameters",
                        new String[] { " - " + invalidParams.substring(0, invalidParams.length() - 1) });
                    return errMsg;
                }

                // checks valid refresh token
                errMsg = "Valid Oauth provider details";
                // Only the first provider record is read. An empty array makes getJSONObject(0)
                // throw into the catch below; errMsg has already been set to the valid status at
                // that point.
                JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
                JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
                if (providerDetails != null && providerDetails.length() > 0) {
                    // A missing refresh token, whether the key is absent, its value is null, the
                    // text "null" in any case, or empty, returns at once, before any expiry check
                    // or refresh.
                    if (!providerDetails.has("RefreshToken")) {
                        errMsg = "No refresh Token";
                        return errMsg;
                    }
                    else {
                        if (providerDetails.getString("RefreshToken") == null
                                || "null".equalsIgnoreCase(providerDetails.getString("RefreshToken"))
                                || "".equals(providerDetails.getString("RefreshToken"))) {
                            errMsg = "No refresh Token";
                            return errMsg;
                        }
                    }

                    // checks valid AccessToken
                    if (providerDetails.has("AccessTokenExp")) {
                        // The expiry must be stored as a java.sql.Timestamp object in the record;
                        // a missing "AccessTokenExp" key skips the check and leaves the status
                        // valid.
                        Timestamp expiryDate = (Timestamp) providerDetails.get("AccessTokenExp");
                        if (!validateAccessToken(expiryDate, props.getProperty("resourceid"))) {
                            errMsg = "Access Token expired";
                            // The refresh runs before this method returns and blocks for up to the
                            // 120-second wait in refreshAccessToken.
                            refreshAccessToken(props);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.checkOAuthDetails() :: Error occurred::Error - " + e.getMessage());

        }
        try {
            // Runs after the first block even when it threw. Only the expired status leads to a
            // fresh read of the provider record, which picks up any token stored by the refresh.
            if (errMsg.contains("Access Token expired")) {
                long providerID = Long.valueOf((String) props.get("OAuthVal"));
                JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
                JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
                if (providerDetails != null && providerDetails.length() > 0) {
                    if (providerDetails.has("AccessTokenExp")) {
                        Timestamp expiryDate = (Timestamp) providerDetails.get("AccessTokenExp");
                        // The status goes back to valid only when the re-read expiry is now in the
                        // future; if the refresh failed or timed out the caller still gets "Access
                        // Token expired".
                        if (validateAccessToken(expiryDate, props.getProperty("resourceid"))) {
                            errMsg = "Valid Oauth provider details";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.checkOAuthDetails() :: Error validating token after refresh::Error - "
                    + e.getMessage());
        }
        return errMsg;
    }

    /*
     * refresh Oauth access token based on providerID
     */
    public void refreshAccessToken(Properties props) {
        // Here "OAuthVal" is parsed with Integer.parseInt, while the other methods use
        // Long.valueOf; a value outside the int range throws, is caught at the bottom, and no
        // refresh starts.
        try {
            JSONArray refreshArray = OAuthProviderUtil.getOAuthProviderDetails(
                    Integer.parseInt((String) props.get("OAuthVal")));
            JSONObject refreshObject = refreshArray.getJSONObject(0);

            // The refresh job gets the first provider record and runs on its own thread, so the
            // wait below can be bounded.
            OAuthTokenRefreshJob refreshObj = new OAuthTokenRefreshJob(refreshObject);
            Thread t = new Thread(refreshObj);
            Date date = new Date();

            // The thread name joins the resource ID and the current time so concurrent refreshes
            // can be told apart; a missing resource ID shows as "null".
            String threadName = "OAuthTokenRefresh#" + props.get("resourceid") + "#"
                    + date.toString();
            t.setName(threadName);
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.refreshAccessToken() :: Refreshing Access Token for ProviderID: "
                    + props.get("OAuthVal"));
            t.start();

            try {
                // Waits at most 120000 ms, two minutes. If the job finishes earlier, join returns
                // as soon as the thread ends.
                t.join(120000L);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.refreshAccessToken() :: Error refreshing access token::Error - "
                        + e.getMessage());
                e.printStackTrace();
            }
            // A thread still alive after the wait is interrupted. interrupt only asks the thread
            // to stop, and the method returns without waiting for it.
            if (t.isAlive()) {
                try {
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                            + " :: GCPUtil.refreshAccessToken() :: Thread " + threadName
                            + " running after timeout, interrupting");
                    t.interrupt();
                } catch (Exception e) {
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                            + " :: GCPUtil.refreshAccessToken() :: Error interrupting thread: " + threadName
                            + "::Error - " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Nothing is returned or rethrown, so callers learn the outcome only by re-reading the
            // token expiry, as checkOAuthDetails does.
            e.printStackTrace();
        }
    }

    /*
     * verify whether access token is valid based on expiry date with respect to current time
     */
    public boolean validateAccessToken(Timestamp expiryDate, String resID) {

        // Returns true only when the expiry is strictly later than now. Example: an expiry 1000 ms
        // ahead gives true, while an expiry equal to the current millisecond gives false. A null
        // expiryDate throws inside the try and yields false.
        boolean result = false;
        try {
            long millis = expiryDate.getTime();
            long currentTime = System.currentTimeMillis();
            if (millis > currentTime) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + resID
                    + " :: GCPUtil.validateAccessToken() :: Error occurred::Error - " + e.getMessage());
        }
        return result;
    }

    public Map<String, Object> childCheckAuthentication(Properties props, String address, String method,
            String path, HashMap<String, String> queryParams) {

        // The result always holds "authresult", a Properties with "authentication" ("passed" or
        // "failed") and "error". When the OAuth check succeeds it also holds "urlResponse", and
        // "jsObj" when the body is non-empty.
        Map<String, Object> toReturn = new HashMap<>();
        Map<String, Object> urlResponse = new HashMap<>();
        // Starts as an empty object, so an empty body leaves length() at 0 and the check below
        // fails.
        JSONObject jsObj = new JSONObject();
        Properties authresult = new Properties();
        String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
        String authentication = "failed";
        try {
            String oauthStatus = checkOAuthDetails(props);
            // A request is sent only for a valid OAuth status; every other status sets health to
            // "down" and makes no network call.
            if (oauthStatus.contains("Valid Oauth provider details")) {
                urlResponse = collectDataFromURL(props, address, method, path, queryParams);

                toReturn.put("urlResponse", urlResponse);

                String htmlResponse = (String) urlResponse.get("htmlresponse");

                if (htmlResponse != null && !htmlResponse.isEmpty()) {
                    jsObj = new JSONObject(htmlResponse);
                    toReturn.put("jsObj", jsObj);
                }

                // Passing needs both an authenticated 200 reply and a non-empty JSON body. A body
                // that is not JSON throws above, so the result stays "failed" with the generic
                // authentication-failure message.
                if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0) {
                    authentication = "passed";
                    availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                }
            }
            else if (oauthStatus.contains("No refresh Token")) {
                availmess = FormatUtil.getString("am.webclient.gcp.msg.oauth.no.refresh.token");
                authresult.put( "health","down");
            }
            else if (oauthStatus.contains("Access Token expired")) {
                availmess = FormatUtil.getString("am.webclient.gcp.msg.oauth.access.token.expired");
                authresult.put("health", "down");
            }
            else {
                // The invalid-parameters status is already localized text, so it is used as the
                // error message unchanged.
                availmess = oauthStatus;
                authresult.put("health", "down");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.childCheckAuthentication() :: Error occurred::Error - " + e.getMessage());
        }
        // Set after the try so "authresult" is present even after an exception; "health" is set
        // only on the OAuth failure branches.
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        toReturn.put("authresult", authresult);
        return toReturn;
    }

    /*
     * discovers Compute Engine VM instances detail for the project and returns instanceName, instanceId and Zone
     */
    public Map<String, HashMap<String, String>> getComputeEngineInstances(Properties props) {

        // Returns instances keyed by "<name>_<id>", each with Name, Zone and Id, or a single
        // "Error" entry. An authenticated reply with a non-200 status matches neither branch below
        // and gives an empty map with no "Error".
        Map<String, HashMap<String, String>> discoveredInstances = new HashMap<>();
        HashMap<String, String> errorDetails = new HashMap<>();

        // getProperty is outside the try, so a missing "ProjectID" throws a NullPointerException
        // to the caller; trimming drops stray spaces before the ID goes into the path.
        String projectID = props.getProperty("ProjectID").trim();
        String path = "/compute/v1/projects/" + projectID + "/aggregated/instances";

        Map<String, Object> urlResponse = collectDataFromURL(props, "www.googleapis.com", "GET",
                path, null);
        JSONObject jsObj = null;

        try {
            // Parsed before the status check, so a body that is not JSON throws to the outer catch
            // and leaves the map empty, whatever the status.
            jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0) {

                if (jsObj.has("items") && !jsObj.isNull("items")) {
                    JSONObject items = jsObj.getJSONObject("items");
                    Iterator it = items.keys();
                    while (it.hasNext()) {

                        boolean printErr = true;
                        String key = (String) it.next();
                        // One try per "items" entry: a bad instance ends the parsing of that entry
                        // only, keeping instances already added, and the loop goes on with the
                        // next entry.
                        try {
                            JSONObject zoneInstances = items.getJSONObject(key);
                            if (zoneInstances.has("instances")) {
                                JSONArray instances = zoneInstances.getJSONArray("instances");
                                for (int j = 0; j < instances.length(); j++) {
                                    JSONObject instanceObject = instances.getJSONObject(j);
                                    String instanceID = instanceObject.getString("id");
                                    String instanceName = instanceObject.getString("name");
                                    // Keeps the text after the first "/" of the entry key.
                                    // Example: "zones/us-central1-a" gives "us-central1-a"; a key
                                    // with no "/" gives indexOf -1, so the whole key is kept.
                                    String zone = key.substring(key.indexOf("/") + 1, key.length());
                                    HashMap<String, String> instanceDetails = new HashMap<>();
                                    instanceDetails.put("Name", instanceName);
                                    instanceDetails.put("Zone", zone);
                                    instanceDetails.put("Id", instanceID);
                                    // The ID in the key keeps same-named instances from different
                                    // zones apart; a repeated name and ID pair overwrites the
                                    // earlier one.
                                    discoveredInstances.put(instanceName + "_" + instanceID,
                                            instanceDetails);
                                }
                            }
                        } catch (Exception exc) {
                            if (printErr) {
                                exc.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                                        + " :: GCPUtil.getComputeEngineInstances() :: Error parsing instance list : "
                                                + exc.getMessage() + " :: URL Response : "
                                                + urlResponse.toString());
                                printErr = false;
                            }
                        }
                    }
                }
                else {
                    // A reply with no usable "items" is reported as no instances found, not as a
                    // failure.
                    errorDetails.put("message", FormatUtil
                            .getString("am.webclient.gcp.compute.msg.no.instance.found"));
                    discoveredInstances.put("Error", errorDetails);
                }
            }
            else if ("failed".equalsIgnoreCase((String) urlResponse.get("authentication"))) {
                // Only an explicit "failed" authentication reads the Google error object. A body
                // without "error" makes getJSONObject throw to the outer catch, so the map is left
                // empty.
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.getComputeEngineInstances() :: Authentication failed :: URL Response : "
                                + urlResponse.toString());
                if (jsObj != null && jsObj.length() > 0) {
                    JSONObject error = jsObj.getJSONObject("error");
                    errorDetails.put("code", error.getString("code"));
                    errorDetails.put("message", error.getString("message"));
                }
                else {
                    errorDetails.put("message", FormatUtil
                            .getString("am.webclient.gcp.compute.msg.no.instance.found"));
                }
                discoveredInstances.put("Error", errorDetails);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getComputeEngineInstances() :: Error decoding URL response::Error - "
                    + e.getMessage());
        }

        // The full result is dumped only when the log level equals 4.
        if (AMLog.getLogLevel() == 4) {
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getComputeEngineInstances() :: Discovered Instance details : "
                            + discoveredInstances.toString());
        }

        return discoveredInstances;
    }

    /*
     * checks whether the compute VM instance is available, to prevent deletion of selected VM instance.
     * Different resource with same name in same project.
     */
    public boolean checkResourceAvailability(Properties props, String instanceName, String instanceID, String zone) {

        // true only when checkResourceStatus, in availability mode, finds an instance with this
        // name whose ID still matches. That tells a monitored instance apart from a newer one
        // created with the same name.
        boolean result = false;
        String availability = checkResourceStatus(props, instanceName, instanceID, zone, true);
        if (availability != null && "true".equalsIgnoreCase(availability)) {
            result = true;
        }
        return result;
    }

    /*
     * Returns instance status( RUNNING/AVAILABLE/TERMINATED etc.) from URL response
     */
    public String checkResourceStatus(Properties props, String instanceName, String instanceID,
            String zone, boolean checkAvailabilityOnly) {

        // Returns null on an authentication failure, an empty body, an ID mismatch or any
        // exception; callers treat null as not available.
        String instanceStatus = null;

        String projectID = props.getProperty("ProjectID");
        String path = "/compute/v1/projects/" + projectID + "/zones/" + zone + "/instances/"
                + instanceName;

        HashMap<String, Object> urlResponse = null;
        try {

            urlResponse = collectDataFromURL(props, "www.googleapis.com", "GET", path, null);
            // Parsed before the status check, so a body that is not JSON ends in the catch and
            // returns null.
            JSONObject jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            if (!isUrlResponsePassed(urlResponse)) {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.checkResourceStatus() :: Project : " + projectID + " :: Instance : "
                                + instanceID + " :: Authentication Failed");
                return instanceStatus;
            }
            if (jsObj == null || jsObj.length() <= 0) {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.checkResourceStatus() :: Project : " + projectID + " :: Instance : "
                                + instanceID + " :: No data in url response");
                return instanceStatus;
            }

            // A reply without "id" gives "", which never equals a non-empty instanceID, so such a
            // reply counts as not available.
            String id = jsObj.has("id") ? jsObj.getString("id") : "";

            // Example: the stored ID is "123" but the instance now found under this name has ID
            // "456", so null is returned and the name is treated as belonging to a different
            // resource.
            if (!id.equals(instanceID)) {
                return instanceStatus;//resource not available with same name
            }

            // Status mode returns the reply's "status" text, or null when the field is missing;
            // availability mode returns the fixed string "true".
            if (!checkAvailabilityOnly) {
                instanceStatus = jsObj.has("status") ? jsObj.getString("status") : null;
            }
            else {
                instanceStatus = "true";
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.checkResourceStatus() :: Project : " + projectID + " :: Instance : "
                            + instanceID + " :: Error parsing URL response::Error - " + e.getMessage());
        }
        return instanceStatus;
    }

    /*
     * VM Instances "Start"/"Stop" action is done based on the resID. returns status and audit details
     */
    public HashMap<String, HashMap<String, String>> manageVMAction(String[] resIDList, String action) {

        // Returns per-instance results keyed by instance ID, each with Status, Result and doAudit;
        // any early failure returns the empty map.
        HashMap<String, HashMap<String, String>> toReturn = new HashMap<>();

        StringBuffer resIDs = new StringBuffer();

        try {
            // Every entry must parse as a long. One bad entry, such as "12a", stops the method
            // before the database or the API is touched.
            for (String resourceID : resIDList) {
                resIDs.append(Long.parseLong(resourceID) + ",");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: GCPUtil.manageVMAction() :: Action : " + action
                            + " :: Error parsing resource IDs :: Resource IDs:" + resIDList.toString()
                            + "::Error - " + e.getMessage());
            return toReturn;
        }

        try {

            // The parent monitor and its settings (ProjectID, OAuthVal) come from the first
            // resource ID only, so every listed instance is handled under that parent. An empty
            // array makes resIDList[0] throw into the catch, so an empty list returns an empty
            // map.
            String parentID = DBUtil.getParentID(Integer.parseInt(resIDList[0]), "GoogleCloudPlatform");
            Properties props = NewMonitorUtil.getArgsasProps("GoogleCloudPlatform", parentID);

            // substring drops the trailing comma. Example: "101,102," becomes "101,102" for the IN
            // list.
            HashMap<String, HashMap<String, String>> instanceDetails = getInstanceDetailsForResourceIDs(resIDs.substring(0, resIDs.length() - 1));

            if (instanceDetails != null && !instanceDetails.isEmpty()) {
                // Any action other than "start", in any case, is handled as stop.
                boolean isStartAction = "start".equalsIgnoreCase(action);
                toReturn = performVMaction(props, instanceDetails, isStartAction, action);
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: GCPUtil.manageVMAction() :: Action : " + action
                            + " :: Error performing action :: Resource IDs:" + resIDList.toString()
                            + "::Error - " + e.getMessage());
        }
        return toReturn;
    }

    /*
     * Returns instanceID, instanceName, Zone, DisplayName of the selected VM instances for "Start"/"Stop" action
     */
    public HashMap<String, HashMap<String, String>> getInstanceDetailsForResourceIDs(String resIDs) {

        // Returns rows keyed by InstanceID, each with RESOURCEID, InstanceID, InstanceName, Zone
        // and DISPLAYNAME. resIDs is placed verbatim inside the IN list, so it must be a
        // comma-separated list of numeric IDs like the one manageVMAction builds.
        HashMap<String, HashMap<String, String>> selectedInstanceDetails = new HashMap<>();
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            int computeBaseId = NewMonitorUtil.getBaseId("ComputeEngine");
            String colInstanceName = DBQueryUtil.escapeDBColumn("InstanceName");
            String colInstanceID = DBQueryUtil.escapeDBColumn("InstanceID");
            String colZone = DBQueryUtil.escapeDBColumn("Zone");

            // The argument table is named from the Compute Engine base ID, and the three argument
            // columns go through DBQueryUtil.escapeDBColumn before being put into the SQL.
            ps = AMConnectionPool.getPreparedStatement("SELECT mo.RESOURCEID, " + colInstanceID
                            + ", " + colInstanceName + ", " + colZone + ", DISPLAYNAME from AM_ARGS_"
                            + computeBaseId + " arg, AM_ManagedObject mo WHERE mo.RESOURCEID=arg.RESOURCEID "
                            + "AND mo.RESOURCEID IN (" + resIDs + ")");
            rs = ps.executeQuery();
            while (rs.next()) {
                try {
                    HashMap<String, String> instanceDetails = new HashMap<>();

                    String instanceID = rs.getString(2);
                    instanceDetails.put("RESOURCEID", rs.getString(1));
                    instanceDetails.put("InstanceID", instanceID);
                    instanceDetails.put("InstanceName", rs.getString(3));
                    instanceDetails.put("Zone", rs.getString(4));
                    instanceDetails.put("DISPLAYNAME", rs.getString(5));
                    // Two rows with the same InstanceID leave only the later one; a row that fails
                    // to read is logged and skipped.
                    selectedInstanceDetails.put(instanceID, instanceDetails);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: GCPUtil.getInstanceDetailsForResourceIDs() :: Error reading instance details from DB::ResourceIDs="
                            + resIDs + "::Error - " + exc.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: GCPUtil.getInstanceDetailsForResourceIDs() :: Error querying instance details from DB::ResourceIDs="
                    + resIDs + "::Error - " + e.getMessage());
        } finally {
            // Runs on success and failure alike, closing the result set before its statement.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return selectedInstanceDetails;
    }

    /*
     * Performs action("Start"/"Stop") for the selected Compute VM instances. returns VM instanceID and result for audit
     */
    public HashMap<String, HashMap<String, String>> performVMaction(Properties props,
            HashMap<String, HashMap<String, String>> selectedInstanceDetails, boolean isStartAction,
            String action) {

        // Each entry of selectedInstanceDetails is updated in place and put into the result, so
        // the caller's input maps also gain Status, Result and doAudit.
        HashMap<String, HashMap<String, String>> toReturn = new HashMap<>();

        try {
            String projectID = props.getProperty("ProjectID");

            Iterator<Map.Entry<String, HashMap<String, String>>> it = selectedInstanceDetails.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<String, HashMap<String, String>> pairs = it.next();

                HashMap<String, String> details = pairs.getValue();

                String instanceID = details.get("InstanceID");
                String instanceName = details.get("InstanceName");
                String zone = details.get("Zone");

                // Defaults to failure with no audit. Only the branches below change these values,
                // so a null status, meaning the instance is gone, authentication failed or an
                // error occurred, is reported as a failure.
                String statusKey = isStartAction ? "am.vm.startaction.failure" : "am.vm.stopaction.failure";
                String result = "Failure";
                String doAudit = "false";

                try {
                    //checks whether the resource is available with the same name, before doing action

                    String instanceStatus = checkResourceStatus(props, instanceName, instanceID,
                            zone, false);
                    // The API is called only when the action can take effect: start from
                    // TERMINATED, stop from RUNNING. Example: start on a TERMINATED instance posts
                    // "/start", while stop on a TERMINATED instance falls to the else branch
                    // below.
                    if (instanceStatus != null
                            && ((isStartAction && "TERMINATED".equalsIgnoreCase(instanceStatus)) || (!isStartAction && "RUNNING".equalsIgnoreCase(instanceStatus)))) {
                        // Set before the POST, so an attempted action is audited even when the
                        // call itself fails.
                        doAudit = "true";
                        try {
                            String path = "/compute/v1/projects/" + projectID + "/zones/" + zone
                                    + "/instances/" + instanceName + (isStartAction ? "/start" : "/stop");

                            HashMap<String, Object> urlResponse = collectDataFromURL(props, "www.googleapis.com", "POST", path, null);

                            // An authenticated 200 reply only means the request was accepted, so
                            // the in-progress "starting"/"stopping" key is recorded rather than a
                            // final state.
                            if (isUrlResponsePassed(urlResponse)) {
                                statusKey = isStartAction ? "am.vm.action.starting" : "am.vm.action.stopping";
                                result = "Success";
                            }
                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                                    + " :: GCPUtil.performVMaction() :: Project : " + projectID + " :: Instance : "
                                            + instanceName + " :: Action Performed : " + action + " :: API Response : "
                                            + (String) urlResponse.get("htmlresponse"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                                    + " :: GCPUtil.performVMaction() :: Project : " + projectID + " :: Instance : "
                                            + instanceName + " :: Error performing action : " + action
                                            + "::Error - " + e.getMessage());
                        }
                    }
                    else if (instanceStatus != null) { //instance is not in the state required for the action
                        // Any other known status, such as STOPPING for a stop, is reported as
                        // already started or stopped and counts as success without an API call or
                        // an audit.
                        statusKey = isStartAction ? "am.vm.action.alreadystarted" : "am.vm.action.alreadystoped";
                        result = "Success";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                            + " :: GCPUtil.performVMaction() :: Project : " + projectID + " :: Instance : "
                                    + instanceName + " :: Error checking status for action : "
                                    + action + "::Error - " + e.getMessage());
                }

                // The status key is resolved to localized text here, once per instance, after
                // whichever branch ran.
                details.put("Status", FormatUtil.getString(statusKey));
                details.put("Result", result);
                details.put("doAudit", doAudit);

                toReturn.put(instanceID, details);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.performVMaction() :: Error performing action : " + action + "::Error - "
                    + e.getMessage());
        }
        return toReturn;
    }

    /*
     * Returns string value of formatted date from input timestamp
     */
    public String getFormattedDate(String timeStamp) {
        // Returns the input unchanged when parsing fails, so the caller always gets a string back.
        String output = timeStamp;
        try {
            // The five-X pattern reads offsets with a colon, such as "+05:30", or "Z"; the
            // fraction must match "SSS", and input that does not fit throws and leaves the
            // original string.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXXXX");
            OffsetDateTime odtInstanceAtOffset = OffsetDateTime.parse(output, dateTimeFormatter);
            OffsetDateTime odtInstanceAtUTC = odtInstanceAtOffset.withOffsetSameInstant(ZoneOffset.UTC);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formatting the UTC value with the same pattern prints "Z" for the zero offset, which
            // matches the quoted 'Z' literal in the GMT parser. Example: a time of 10:00:00.000
            // with offset +05:30 becomes 04:30:00.000Z. Date.toString then renders that instant in
            // the JVM's default time zone.
            output = simpleDateFormat.parse(odtInstanceAtUTC.format(dateTimeFormatter)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: GCPUtil.getFormattedDate() :: Error formatting date for : "
                    + timeStamp + "::Error - " + e.getMessage());
        }
        return output;
    }

    /*
     * discovers Storage buckets under the project and returns bucket name and creation time
     */
    public Map<String, String> getStorageBuckets(Properties props) {

        // Returns bucket name mapped to its "timeCreated", or a single "Error" mapped to a message
        // string. A missing "ProjectID" throws to the caller because it is read outside the try.
        Map<String, String> discoveredBuckets = new HashMap<>();
        String projectID = props.getProperty("ProjectID").trim();
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("project", projectID);

        // Buckets are listed through the "project" query parameter rather than a project path.
        Map<String, Object> urlResponse = collectDataFromURL(props, "www.googleapis.com", "GET", "/storage/v1/b", queryParams);
        JSONObject jsObj = null;

        try {
            jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0) {

                if (jsObj.has("items") && !jsObj.isNull("items")) {

                    // One try wraps the whole loop, so a bad bucket entry stops parsing there
                    // while keeping the buckets already added.
                    try {
                        JSONArray items = jsObj.getJSONArray("items");

                        for (int i = 0; i < items.length(); i++) {
                            JSONObject bucketObject = items.getJSONObject(i);
                            String bucketName = bucketObject.getString("name");
                            String creationTime = bucketObject.getString("timeCreated");
                            discoveredBuckets.put(bucketName, creationTime);
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                                + " :: GCPUtil.getStorageBuckets() :: Error parsing bucket list : " + exc.getMessage()
                                        + " :: URL Response : " + urlResponse.toString());
                                    }
                }
                else {
                    discoveredBuckets.put("Error", FormatUtil.getString("am.webclient.gcp.storage.msg.no.bucket.found"));
                }
            }
            else if ("failed".equalsIgnoreCase((String) urlResponse.get("authentication"))) {
                // A failed reply with a body reports the Google error message; a body without
                // "error" throws to the outer catch and leaves the map empty.
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.getStorageBuckets() :: Authentication failed :: URL Response : " + urlResponse.toString());

                if (jsObj != null && jsObj.length() > 0) {
                    JSONObject error = jsObj.getJSONObject("error");
                    discoveredBuckets.put("Error", error.getString("message"));
                }
                else {
                    discoveredBuckets.put("Error", FormatUtil.getString("am.webclient.gcp.storage.msg.no.bucket.found"));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getStorageBuckets() :: Error decoding URL response::Error - " + e.getMessage());
        }

        if (AMLog.getLogLevel() == 4) {
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getStorageBuckets() :: Discovered Buckets details : "
                            + discoveredBuckets.toString());
        }
        return discoveredBuckets;
    }

    /*
     * checks whether the Storage bucket is available under the project. Different resource with same name in same project.
     */
    public boolean checkBucketAvailability(Properties props, String bucketName, String resName) {

        // true only when a bucket with this name exists and its creation time appears in resName
        // after a "#", as in the "<name>#<time>" form built during discovery.
        boolean result = false;
        String projectID = props.getProperty("ProjectID");
        // The path carries only the bucket name; projectID is used only in the log lines.
        String path = "/storage/v1/b/" + bucketName;
        Map<String, Object> urlResponse = new HashMap<>();
        try {
            urlResponse = collectDataFromURL(props, "www.googleapis.com", "GET", path, null);
            JSONObject jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0) {

                String creationTime = jsObj.has("timeCreated") ? jsObj.getString("timeCreated") : "";

                // Example: resName "<bucket>#<time A>" and a recreated bucket with timeCreated
                // <time B> gives false, so the new bucket is not taken for the monitored one.
                if (resName.contains("#" + creationTime)) {
                    result = true;
                }

            }
            else {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.checkBucketAvailability() :: Project : " + projectID + " :: Bucket : "
                                + bucketName + " :: Auth failed or no data :: URL Response : "
                                + urlResponse.toString());
                }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.checkBucketAvailability() :: Project : " + projectID + " :: Bucket : "
                            + bucketName + " :: Error parsing URL response :: URL Response :  "
                            + urlResponse.toString() + "::Error - " + e.getMessage());
        }
        return result;
    }

    /*
     * discovers Filestore instances detail for the project and returns instanceName, location and creation time
     */
    public Map<String, HashMap<String, String>> getFilestoreInstances(Properties props) {

        // Returns instances keyed by "<instanceName>#<createTime>", each with InstanceName,
        // Location and CreationTime, or a single "Error" entry. The "-" location in the path asks
        // for all locations at once.
        Map<String, HashMap<String, String>> discoveredInstances = new HashMap<>();
        HashMap<String, String> errorDetails = new HashMap<>();

        String projectID = props.getProperty("ProjectID").trim();
        String path = "/v1/projects/" + projectID + "/locations/-/instances";

        Map<String, Object> urlResponse = collectDataFromURL(props, "file.googleapis.com", "GET", path, null);
        JSONObject jsObj = null;

        try {
            jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0) {

                if (jsObj.has("instances") && !jsObj.isNull("instances")) {

                    JSONArray items = jsObj.getJSONArray("instances");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject instanceObject = items.getJSONObject(i);
                        try {
                            String name = instanceObject.getString("name");
                            String creationTime = instanceObject.getString("createTime");
                            // Cuts the location and instance out of the full resource name.
                            // Example: "projects/p/locations/loc-a/instances/fs1" gives location
                            // "loc-a" and instance "fs1"; the "- 1" drops the "/" before
                            // "instances".
                            String location = name.substring(name.indexOf("/", name.indexOf("locations")) + 1,
                                    name.indexOf("instances") - 1);
                            String instanceName = name.substring(name.indexOf("/", name.indexOf("instances")) + 1);
                            HashMap<String, String> instanceDetails = new HashMap<>();
                            instanceDetails.put("InstanceName", instanceName);
                            instanceDetails.put("Location", location);
                            instanceDetails.put("CreationTime", creationTime);
                            // Keying by creation time keeps an instance recreated under the same
                            // name apart from the old one, which the availability check below
                            // relies on.
                            discoveredInstances.put(instanceName + "#" + creationTime,
                                    instanceDetails);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                                    + " :: GCPUtil.getFilestoreInstances() :: Error parsing instance list :: "
                                            + exc.getMessage() + " :: Instance Object : "
                                            + instanceObject.toString());
                                    }
                    }
                }
                else {
                    errorDetails.put("message",
                            FormatUtil.getString("am.webclient.gcp.filestore.msg.no.instance.found"));
                    discoveredInstances.put("Error", errorDetails);
                }
            }
            else if ("failed".equalsIgnoreCase((String) urlResponse.get("authentication"))) {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.getFilestoreInstances() :: Authentication failed :: URL Response : "
                                + urlResponse.toString());
                // The error object is read only when present and non-null; otherwise the generic
                // no-instance message is used.
                if (jsObj != null && jsObj.length() > 0 && jsObj.has("error")
                        && !jsObj.isNull("error")) {
                    JSONObject error = jsObj.getJSONObject("error");
                    errorDetails.put("code", error.getString("code"));
                    errorDetails.put("message", error.getString("message"));
                }
                else {
                    errorDetails.put("message",
                        FormatUtil.getString("am.webclient.gcp.filestore.msg.no.instance.found"));
                }
                discoveredInstances.put("Error", errorDetails);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getFilestoreInstances() :: Error decoding URL response::Error - " + e.getMessage());
        }

        if (AMLog.getLogLevel() == 4) {
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getFilestoreInstances() :: Discovered Filestore Instance details : "
                            + discoveredInstances.toString());
        }

        return discoveredInstances;
    }

    /*
     * checks whether the Filestore instance is available under the project. Different resource with same name in same project.
     */
    public boolean checkFilestoreAvailability(Properties props, String instanceName, String location, String resName) {

        // true only when the named instance exists at that location with a createTime that appears
        // after a "#" in resName; a failed reply, missing data or an exception gives false.
        boolean result = false;
        String projectID = props.getProperty("ProjectID");
        String path = "/v1/projects/" + projectID + "/locations/" + location + "/instances/" + instanceName;

        Map<String, Object> urlResponse = null;
        try {
            urlResponse = collectDataFromURL(props, "file.googleapis.com", "GET", path, null);
            JSONObject jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0
                        && jsObj.has("createTime") && !jsObj.isNull("createTime")) {
                String createTime = jsObj.getString("createTime");
                // A same-named instance with a different createTime does not match, so the
                // monitored instance counts as gone.
                if (resName.contains("#" + createTime)) {
                    result = true;
                }
            }
            else {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.checkFilestoreAvailability() :: Project : " + projectID + " :: Filestore Instance : "
                                + instanceName + " :: Auth failed or no data :: URL Response : "
                                + urlResponse.toString());
                }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.checkFilestoreAvailability() :: Project : " + projectID + " :: Filestore Instance : "
                            + instanceName + " :: Error parsing URL response :: URL Response :  "
                            + urlResponse.toString() + "::Error - " + e.getMessage());
        }
        return result;
    }

    /*
     * get the GCP geographic location name represented by the input locationID
     */
    public String getGCPLocation(String locationID, long resID) {

        // Uses GCPConstants.gcpLocations: first the exact ID, then the ID with its last two
        // characters removed, and finally the ID itself. resID is used only in the log.
        String locationName = locationID;
        try {

            locationName = GCPConstants.gcpLocations.get(locationID);
            if (locationName != null) {
                return locationName;
            }
            // Covers zone IDs whose region is in the map. Example: "us-central1-a" minus two
            // characters is "us-central1". An ID shorter than two characters makes substring
            // throw, and the catch returns the null left by the first lookup.
            locationName = GCPConstants.gcpLocations.get(locationID.substring(0, locationID.length()-2));
            if (locationName != null) {
                return locationName;
            }
            return locationID;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP ::  ResourceID : " + resID
                    + " :: GCPUtil.getGCPLocation() :: Error getting location::Error - " + e.getMessage());
        }
        return locationName;
    }

    /*
     * discovers Kubernetes Cluster instances detail for the project and returns cluster instanceName, location and creation time
     */
    public Map<String, HashMap<String, String>> getKubernetesClusters(Properties props) {

        // Returns clusters keyed by "<name>#<createTime>", each with ClusterName, Location and
        // CreationTime, or a single "Error" entry; the "-" location lists clusters from all
        // locations.
        Map<String, HashMap<String, String>> discoveredInstances = new HashMap<>();
        HashMap<String, String> errorDetails = new HashMap<>();

        String projectID = props.getProperty("ProjectID").trim();
        String path = "/v1/projects/" + projectID + "/locations/-/clusters";

        Map<String, Object> urlResponse = collectDataFromURL(props, "container.googleapis.com",
                "GET", path, null);
        JSONObject jsObj = null;

        try {
            jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0) {

                if (jsObj.has("clusters") && !jsObj.isNull("clusters")) {

                    JSONArray items = jsObj.getJSONArray("clusters");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject clusterObject = items.getJSONObject(i);
                        if (clusterObject != null) {
                            try {
                                String name = clusterObject.getString("name");
                                String creationTime = clusterObject.getString("createTime");
                                // The location is taken directly from the reply's "location" field
                                // rather than cut from the name as in the Filestore discovery.
                                String location = clusterObject.getString("location");
                                HashMap<String, String> instanceDetails = new HashMap<>();
                                instanceDetails.put("ClusterName", name);
                                instanceDetails.put("Location", location);
                                instanceDetails.put("CreationTime", creationTime);
                                // Each cluster has its own try, so a cluster missing name,
                                // createTime or location is logged and skipped while the others
                                // are kept.
                                discoveredInstances.put(name + "#" + creationTime,
                                        instanceDetails);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                                        + " :: GCPUtil.getKubernetesClusters() :: Error parsing cluster details :: "
                                                + exc.getMessage() + " :: Cluster Object : "
                                                + clusterObject.toString());
                                        }
                        }
                    }
                }
                else {
                    errorDetails.put("message",
                            FormatUtil.getString("am.webclient.gcp.kubernetes.msg.no.cluster.found"));
                    discoveredInstances.put("Error", errorDetails);
                }
            }
            else if ("failed".equalsIgnoreCase((String) urlResponse.get("authentication"))) {
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.getKubernetesClusters() :: Authentication failed :: URL Response : "
                                + urlResponse.toString());

                if (jsObj != null && jsObj.length() > 0 && jsObj.has("error")
                        && !jsObj.isNull("error")) {
                    JSONObject error = jsObj.getJSONObject("error");
                    errorDetails.put("code", error.getString("code"));
                    errorDetails.put("message", error.getString("message"));
                }
                else {
                    errorDetails.put("message",
                        FormatUtil.getString("am.webclient.gcp.kubernetes.msg.no.cluster.found"));
                }
                discoveredInstances.put("Error", errorDetails);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getKubernetesClusters() :: Error decoding URL response::Error - " + e.getMessage());
        }

        if (AMLog.getLogLevel() == 4) {
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.getKubernetesClusters() :: Discovered Kubernetes cluster details : "
                            + discoveredInstances.toString());
        }

        return discoveredInstances;
    }

    /*
     * checks whether the Kubernetes Cluster instance is available under the project. Different resource with same name in same project.
     */
    public boolean checkKubernetesClusterAvailability(Properties props, String clusterName, String location, String resName) {

        // Starts true, unlike the other availability checks: false comes back only when a cluster
        // with a different createTime now has this name, or when the error message contains "Not
        // found". Failed authentication, an empty reply and exceptions all leave true, so the
        // resource is kept.
        boolean result = true;
        String projectID = props.getProperty("ProjectID");
        String path = "/v1/projects/" + projectID + "/locations/" + location + "/clusters/" + clusterName;

        Map<String, Object> urlResponse = null;
        try {
            urlResponse = collectDataFromURL(props, "container.googleapis.com", "GET", path, null);
            JSONObject jsObj = new JSONObject((String) urlResponse.get("htmlresponse"));

            // Example: resName "<cluster>#<time A>" with a live createTime of <time B> turns the
            // result false.
            if (isUrlResponsePassed(urlResponse) && jsObj != null && jsObj.length() > 0 && jsObj.has("createTime") && !jsObj.isNull("createTime")) {
                String createTime = jsObj.getString("createTime");
                    if (!resName.contains("#" + createTime)) {
                        result = false;
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                            + " :: GCPUtil.checkKubernetesClusterAvailability() :: Project : " + projectID + " :: Kubernetes Cluster : "
                                + clusterName + " :: New resource found with same name :: URL Response : "
                                + urlResponse.toString());
                                }
            }
            else if (jsObj != null && jsObj.length() > 0 && jsObj.has("error")
                    && !jsObj.isNull("error")) {
                JSONObject errorObj = jsObj.getJSONObject("error");
                if (errorObj.has("message") && !errorObj.isNull("message")) {
                    String errMsg = errorObj.getString("message");
                    // Only an error message containing "Not found" counts as removal; other
                    // errors, such as permission failures, leave the result true.
                    if (errMsg.contains("Not found")) {
                        result = false;
                        AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                                + " :: GCPUtil.checkKubernetesClusterAvailability() :: Project : " + projectID + " :: Kubernetes Cluster : "
                                + clusterName + " :: Resource not found in project :: URL Response : "
                                + urlResponse.toString());
                    }
                }
                    }
            else {
                // Neither a matching reply nor a readable error object was found, so the result
                // stays true and the response is only logged.
                AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                        + " :: GCPUtil.checkKubernetesClusterAvailability() :: Project : " + projectID + " :: Kubernetes Cluster : "
                                + clusterName + " :: Auth failed or no data :: URL Response : "
                                + urlResponse.toString());
                                }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("GCP :: ResourceID : " + props.getProperty("resourceid")
                    + " :: GCPUtil.checkKubernetesClusterAvailability() :: Project : " + projectID + " :: Kubernetes Cluster : "
                    + clusterName + " :: Error parsing URL response :: URL Response :  "
                    + urlResponse.toString() + "::Error - " + e.getMessage());
        }
        return result;
    }
}
