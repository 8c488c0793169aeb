/*
 * Runs a multi-step REST API sequence monitor and keeps its stored steps. callMain builds one
 * Hashtable per child step from RESTAPISEQUENCE_CHILD_DETAILS through getChildDiscoverArguments,
 * passes the list to the sequence collector, and runs once more with token refresh when the
 * collector asks for it. It returns key=value lines plus a pipe-separated table with one row per
 * child, written by appendChildAPIResponse, which also stores each child's response and extracts
 * attributes from it. addChildAPIs, updateMonitorDetails, getChildAPIDetails and deleteRows
 * insert, edit, read back and remove the same child rows and their credential, OAuth and web token
 * mappings.
 */
package com.adventnet.appmanager.server.framework.restapisequence;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.server.wsm.datacollection.WSMDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.adventnet.appmanager.utils.CommonUtil;
import com.calvodex.eum.restapi.datacollection.RestAPIEUMDataCollector;
import com.calvodex.eum.url.datacollection.RESTAPISequenceEUMDataCollector;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the custom data collector and the discovery handler for the sequence monitor type.
 * discover returns null and CheckAuthentication reports success without checking anything, so all
 * real work is in callMain and in the child-step maintenance methods.
 */
public class RESTAPISequenceDataCollector implements CustomDCInf, DiscoveryInterface {
    
    /**
     * Static, so it is shared by every instance and keyed by child resource id string. This class
     * only removes entries: checkAndUpdateAPIResponse takes a key out and, only when one was
     * present, calls modifyExistingXSLTAttributes once for that child.
     */
    public static Properties xsltOrJSONModifiedResIDs = new Properties();
    /**
     * Holds ten fixed attribute id strings keyed "1" to "10". Only values() is read, when
     * addChildAPIs passes the whole set to getRowResid.
     */
    private static HashMap attributeids = new HashMap();

    /**
     * Returns null, so no discovery result is produced for this type.
     */
    public Properties discover(Properties args) {
        return null;
    }
    
    /**
     * Sets "authentication" to "passed" on the caller's own Properties and returns that same
     * object, whatever the input holds.
     */
    public Properties CheckAuthentication(Properties args) {
        args.setProperty("authentication","passed");
        return args;
    }
    
    /**
     * Sum of the TIMEOUT column over the steps built by getChildDiscoverArguments. callMain
     * multiplies it by 1000 when filling "dcTimeout", so each TIMEOUT is taken as seconds.
     */
    private long dcTimeout = 0;
    
    static{
        // Filled once at class load, before any instance uses the map in addChildAPIs.
        attributeids.put("1", "68515");
        attributeids.put("2", "68516");
        attributeids.put("3", "68517");
        attributeids.put("4", "68518");
        attributeids.put("5", "68519");
        attributeids.put("6", "68520");
        attributeids.put("7", "68521");
        attributeids.put("8", "68522");
        attributeids.put("9", "68523");
        attributeids.put("10", "68524");
    }

    /**
     * Runs one poll of the sequence whose id is in "resourceid" and returns the text result. It
     * returns an empty string when no child rows are found, which also happens when the step query
     * fails, since getChildDiscoverArguments then returns an empty list.
     */
    @Override
    public String callMain(Properties args) {
        try {
            // Every poll waits two seconds before reading the steps. An interruption is only
            // printed and the poll goes on.
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer responseData = new StringBuffer();
        String resourceid = args.getProperty("resourceid");
        // false here means no OAuth or web token refresh is attempted on the first pass.
        ArrayList apiDetails = getChildDiscoverArguments(resourceid,false);
        if(apiDetails.size() > 0) {
            long collectionTime = System.currentTimeMillis();
            Hashtable dataCollectionDetails = new Hashtable();
            dataCollectionDetails.put("mid", resourceid);
            dataCollectionDetails.put("mt", "RESTAPISequence");
            dataCollectionDetails.put("ct", collectionTime);
            // The collector gets "1" only when the log level is exactly 4, and "0" for every other
            // level.
            if (AMLog.getLogLevel() == 4) {
                dataCollectionDetails.put("log", "1");
            }
            else {
                dataCollectionDetails.put("log", "0");
            }

            // getChildDiscoverArguments must have run first, since it fills dcTimeout. Example:
            // three steps with TIMEOUT 30 give 90, sent as "90000".
            dataCollectionDetails.put("dcTimeout", String.valueOf(dcTimeout * 1000));
            dataCollectionDetails.put("childAPIDetails", apiDetails);
            RESTAPISequenceEUMDataCollector dc = new RESTAPISequenceEUMDataCollector();
            // The returned map is keyed by resource id strings. The parent's own id holds the
            // sequence-level values read below; every other key is one child step.
            Map<String, HashMap> pollingData = dc.startDatacollection(dataCollectionDetails);
            HashMap pollData = pollingData.get(resourceid);
            // The ""+ concatenation turns a missing value into "null", which parseBoolean reads as
            // false, so no second run happens unless the collector sets the flag.
            boolean refreshTokenReq = Boolean.parseBoolean(""+pollData.get("refreshToken"));
            if(refreshTokenReq){
                // If access token expired Update new access token and run the DC again
                dataCollectionDetails.remove("childAPIDetails");
                dataCollectionDetails.put("refreshToken","true");
                // Rebuilding with true refreshes each OAuth provider or web token used by the
                // steps at most once and then reads the new token into the step details.
                apiDetails = getChildDiscoverArguments(resourceid,true);
                dataCollectionDetails.put("childAPIDetails", apiDetails);
                dc = new RESTAPISequenceEUMDataCollector();
                pollingData = dc.startDatacollection(dataCollectionDetails);
                pollData = pollingData.get(resourceid);
            }
            // The sequence-level values come from the parent's entry of the last run, the retried
            // one when a refresh took place.
            String availability = "" + pollData.get("script_availability");
            responseData.append("script_availability=" + availability + "\n");
            responseData.append("AvgResponseTime=" + pollData.get("script_responsetime") + "\n");
            responseData.append("TransactionTime=" + pollData.get("TransactionTime") + "\n");
            // At sequence level "1" marks a failure here, so the error message and code lines are
            // written only then.
            if ("1".equals(availability)) {
                responseData.append("custom_dc_error_message=" + pollData.get("custom_dc_error_message") + "\n");
                responseData.append("custom_dc_error_code=" + "error" + "\n");
            }
            // The ten header columns must match, in order, the ten values appended per row by
            // appendChildAPIResponse; the first-byte time is written under RequestTime.
            responseData.append("<--table REST API Step starts-->"+"\n");
            responseData.append("ResponseTime|DNSTime|ConnTime|RequestTime|DownloadTime|PageSize|responseCode|stepIdAndName|custom_row_availability|custom_row_message" + "\n");
            // Rows are numbered in the iteration order of the returned map, and that number
            // becomes the prefix of each row's step name.
            int apiIdCounter = 1;
            for (Map.Entry<String, HashMap> set : pollingData.entrySet()) {
                String childId = set.getKey();
                pollData = set.getValue();
                // Skipping the parent's own id keeps the sequence totals out of the per-step
                // table.
                if (!resourceid.equals(childId)) {
                    appendChildAPIResponse(childId, pollData, responseData, collectionTime, apiIdCounter);
                    apiIdCounter++;
                }
            }
            responseData.append("<--table REST API Step ends-->"+"\n");
        }
        return responseData.toString();
    }

    /**
     * Reads every child step of the sequence in APIID order and turns each row into a Hashtable of
     * the short keys the collector expects. Proxy, OAuth, web token, header and
     * forwarded-parameter lookups each have their own catch, so a failure there only leaves those
     * keys out of that step. Any other exception stops the loop and the steps built so far are
     * returned. With refreshToken true, expired OAuth access tokens and web tokens are refreshed
     * before their values are read.
     */
    private ArrayList getChildDiscoverArguments(String resourceId,boolean refreshToken) {
        ArrayList steps = new ArrayList();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // The password is decoded in SQL and read as APIPASSWORD. Both joined tables give a
            // RESOURCEID column; JDBC returns the first match for a repeated name, so the
            // RESOURCEID read below comes from the child table's * expansion, not from the parent.
            String query = "SELECT "+DBQueryUtil.decodeToString("RESTAPISEQUENCE_CHILD_DETAILS.PASSWORD")+" AS APIPASSWORD, RESTAPISEQUENCE_CHILD_DETAILS.*, AM_ManagedObject.RESOURCEID FROM RESTAPISEQUENCE_CHILD_DETAILS, AM_PARENTCHILDMAPPER, AM_ManagedObject WHERE RESTAPISEQUENCE_CHILD_DETAILS.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.type='RESTAPISequence' AND AM_ManagedObject.RESOURCEID=? ORDER BY RESTAPISEQUENCE_CHILD_DETAILS.APIID";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            // Provider and token ids already handled in this call, so a provider or token shared
            // by several steps is refreshed once.
            ArrayList oauthIds = new ArrayList();
            ArrayList webTokenIds = new ArrayList();
            while (rs.next()) {
                Hashtable stepDetails = new Hashtable();
                String api = rs.getString("API");
                long childId = rs.getLong("RESOURCEID");
                boolean proxyRequired = false;
                try {
                    // A malformed API URL throws here and lands in the catch, so that step runs
                    // with isProxyRequired false.
                    String urlhostname = new URL(api).getHost();
                    proxyRequired = ProxyUtil.isProxyRequired(urlhostname);
                    if(proxyRequired){
                        Properties proxyprop = ProxyUtil.getProxyProps();
                        stepDetails.put("proxyHost", proxyprop.get("host"));
                        stepDetails.put("proxyPort", proxyprop.get("port"));
                        stepDetails.put("proxyUsername", proxyprop.get("username"));
                        stepDetails.put("proxyPassword", proxyprop.get("password"));
                    }
                } catch (Exception ex) {
                    AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: Failed to get proxy details for API :: "+childId);
                    ex.printStackTrace();
                    proxyRequired = false;
                }
                // Stored for every step, so the collector always finds this key even when the
                // proxy lookup failed.
                stepDetails.put("isProxyRequired", proxyRequired);
                String credentialType = rs.getString("CREDENTIALTYPE");
                String username = "";
                String password = "";
                // "nocm" uses the row's own username and decoded password. "cm" with a CMVALUE
                // other than -1 reads them from the credential manager. Every other type leaves
                // both empty here.
                if("nocm".equals(credentialType)){
                    username = rs.getString("USERNAME");
                    password = rs.getString("APIPASSWORD");
                }
                else if("cm".equals(credentialType) && rs.getLong("CMVALUE") != -1){
                    CredentialManagerUtil credUtil = new CredentialManagerUtil();
                    long cmId = credUtil.checkResIDInMappingTable(childId);
                    // -1 means the child is no longer mapped to a credential. The row is reset to
                    // type none through updateCredentialManagerId, and this run sends no
                    // credentials for the step.
                    if(cmId==-1){
                        this.updateCredentialManagerId(childId);
                    }
                    else{
                        Properties cmProperties = credUtil.rowNameVsValue(rs.getLong("CMVALUE"));
                        username = cmProperties.getProperty("username", "");
                        password = cmProperties.getProperty("password", "");
                    }
                }
                if(StringUtils.isNotBlank(username)){
                    if (username.indexOf("\\") != -1) {
                        String[] userdomainName = username.split("\\\\");
                        String domain = userdomainName[0];
                        username = userdomainName[1];
                        stepDetails.put("ntlmdomain", domain);
                    }
                    // un and ps are only set when both are non-blank, though ntlmdomain may
                    // already have been set without them.
                    if (StringUtils.isNotBlank(password)) {
                        stepDetails.put("un", username);
                        stepDetails.put("ps", password);
                    }
                }
                boolean isOauth = false;
                Properties oauthProps = new Properties();
                // OAUTHVAL is checked as a string first, so a blank column skips OAuth entirely
                // instead of reading 0 from getLong.
                if("oauth".equalsIgnoreCase(credentialType) && StringUtils.isNotBlank(rs.getString("OAUTHVAL"))){
                    try{
                        long providerID = rs.getLong("OAUTHVAL");
                        if(providerID != -1){
                            // Refresh checks run only on the retry pass, and once per provider
                            // within it.
                            if(refreshToken && !oauthIds.contains(providerID)){
                                JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
                                // Only the first element of the provider details is used.
                                JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
                                if(providerDetails != null && providerDetails.length() > 0){
                                    if(providerDetails.has("RefreshToken")){
                                        if(StringUtils.isBlank(providerDetails.getString("RefreshToken"))){
                                            AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: No OAUTH refresh token found for :: "+childId);
                                        }
                                        else if(providerDetails.has("AccessTokenExp")){
                                            // refreshAccessToken is called only when
                                            // validateAccessToken reports the stored expiry as no
                                            // longer valid; a missing AccessTokenExp skips the
                                            // check.
                                            Timestamp expiryDate = (Timestamp) providerDetails.get("AccessTokenExp");
                                            if(!CommonUtil.validateAccessToken(expiryDate,childId)){
                                                AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: OAUTH access token expired for :: "+childId);
                                                CommonUtil.refreshAccessToken(providerID,childId);
                                            }
                                        }
                                    }
                                    else{
                                        AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: No OAUTH refresh token found for :: "+childId);
                                    }
                                }
                                // The provider is recorded even when it has no refresh token, so
                                // later steps sharing it are not checked again.
                                oauthIds.add(providerID);
                            }
                            // Read after any refresh, so AccessToken holds the newest value; this
                            // happens on both passes.
                            OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
                            oauthProps = oauthUtil.getOAuthProps(providerID);
                            isOauth = Boolean.parseBoolean(""+oauthProps.get("isOAuth"));
                        }
                    }
                    catch(Exception ex){
                        AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: Failed to get oauth details for API :: "+childId);
                        ex.printStackTrace();
                    }
                }
                boolean webtoken = false;
                JSONObject wtDetails = new JSONObject();
                if("WEBTOKEN".equalsIgnoreCase(credentialType) && StringUtils.isNotBlank(rs.getString("WEBTOKENVAL"))){
                    try{
                        long tokenID = rs.getLong("WEBTOKENVAL");
                        if(tokenID != -1){
                            // On the retry pass each distinct token id is refreshed once, before
                            // its details are read below.
                            if(refreshToken && !webTokenIds.contains(tokenID)){
                                //refresh web token details
                                CommonUtil.refreshWebToken(childId,tokenID);
                                webTokenIds.add(tokenID);
                            }
                            WebTokenUtil wtUtil = new WebTokenUtil();
                            // Only the first entry of the SPECIFIC list for this token id is used.
                            wtDetails = wtUtil.getWebTokenList("SPECIFIC",tokenID).getJSONObject(0);
                            // Set before the auth fields are parsed; if a later line throws, the
                            // catch sets it back to false, so the step gets no web token header.
                            webtoken = true;
                            // URIPARAM puts the token in the query string. Example: api "h/x?a=1"
                            // with parameter name "key" becomes "h/x?a=1&key=TOKEN"; without "?"
                            // the separator is "?" instead.
                            if("URIPARAM".equalsIgnoreCase((String)wtDetails.get("AUTHREQUESTMETHOD"))){
                                JSONObject authReqParams = new JSONObject((String) wtDetails.get("AUTHREQUESTPARAM"));
                                String sep =  "?";
                                if(api.contains("?")){
                                    sep = "&";
                                }
                                api = api + sep + authReqParams.getString("name") + "=" + wtDetails.get("WEBTOKEN");
                                stepDetails.put("sensitiveParamNames", new String[]{authReqParams.getString("name")});
                                stepDetails.put("sensitiveHeaderNames", new String[]{"Location","Referer"});
                            }
                        }
                    }
                    catch (Exception e) {
                        webtoken = false;
                        AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: Failed to get web token details for API :: "+childId);
                        e.printStackTrace();
                    }
                }
                // Keys for the collector: stepName, mid (child id), a (URL, possibly with the web
                // token added), stopOnError and t (timeout).
                stepDetails.put("stepName", rs.getString("STEPNAME"));
                stepDetails.put("mid", childId);
                stepDetails.put("a", api);
                stepDetails.put("stopOnError", rs.getBoolean("STOPONERROR"));
                stepDetails.put("t", rs.getString("TIMEOUT"));
                // The same TIMEOUT string is added to dcTimeout, which callMain sends as the
                // overall collection limit.
                dcTimeout += Long.parseLong(rs.getString("TIMEOUT"));
                stepDetails.put("upStatusCodes", rs.getString("UPSTATUSCODES"));
                String payLoad = rs.getString("PAYLOAD");
                if (StringUtils.isNotBlank(payLoad)) {
                    // The payload is un-escaped from its stored form. "%26" is replaced last so
                    // that a decoded "&" cannot be read again as the start of an entity such as
                    // "&quot;" within this same pass.
                    payLoad = payLoad.trim().replace("%2B", "+").replace("%20", " ").replace("&quot;","\"").replace("&#39;","'").replace("&#96;", "`").replace("&lt;", "<").replace("&gt;", ">").replace("%26", "&");
                }
                // RequestMethod "2" sends the OAuth token in the body. Example: RequestParams
                // "Authorization Bearer" and payload "a=1" give "a=1&Authorization=TOKEN". In this
                // branch no "m" key is set for the step.
                if(isOauth && "2".equals(""+oauthProps.get("RequestMethod"))){
                    String accessTokenHeader = (String)oauthProps.get("RequestParams");
                    String headername = accessTokenHeader.split(" ")[0];
                    payLoad = payLoad + "&" + headername + "=" + (String)oauthProps.get("AccessToken");
                }
                else {
                    // Otherwise the HTTP method is worked out by RestAPIEUMDataCollector.getMethod
                    // from the stored METHOD and PAYLOADTYPE.
                    Hashtable method = new Hashtable();
                    method.put("Method", rs.getString("METHOD"));
                    method.put("payLoadType", rs.getString("PAYLOADTYPE"));
                    stepDetails.put("m", RestAPIEUMDataCollector.getMethod(method));
                }
                stepDetails.put("PD", payLoad);
                try {
                    String customHeaders = rs.getString("REQUESTHEADERS");
                    // A blank REQUESTHEADERS gives an empty array. A non-array REQUESTHEADERS
                    // throws into the catch below, and that step then gets no sendHeaders, hn or
                    // hv entries.
                    JSONArray headers = StringUtils.isNotBlank(customHeaders) ? new JSONArray(customHeaders) : new JSONArray();
                    // sendHeaders is "false" only when there are no stored headers and neither
                    // OAuth nor a web token applies; in all other cases it is "true".
                    if (!(StringUtils.isNotBlank(customHeaders)) && !isOauth && !webtoken) {
                        stepDetails.put("sendHeaders", String.valueOf(false));
                    } else {
                        stepDetails.put("sendHeaders", String.valueOf(true));
                        JSONObject nameValuePair = new JSONObject();
                        // RequestMethod "1" adds a header after the stored ones. Example:
                        // RequestParams "Authorization Bearer" gives name "Authorization" and
                        // value "Bearer TOKEN".
                        if(isOauth && "1".equals(""+oauthProps.get("RequestMethod"))){
                            String accessTokenHeader = (String)oauthProps.get("RequestParams");
                            nameValuePair.put("name",accessTokenHeader.split(" ")[0]);
                            nameValuePair.put("value", accessTokenHeader.split(" ")[1]+" "+(String)oauthProps.get("AccessToken"));
                            headers.put(nameValuePair);
                        }
                        else if(webtoken && "HEADER".equalsIgnoreCase((String)wtDetails.get("AUTHREQUESTMETHOD"))){
                            JSONObject authReqParams = new JSONObject((String) wtDetails.get("AUTHREQUESTPARAM"));
                            nameValuePair.put("name", authReqParams.getString("name"));
                            nameValuePair.put("value", authReqParams.getString("value").replace("${WebToken}", (String) wtDetails.get("WEBTOKEN")));
                            headers.put(nameValuePair);
                            stepDetails.put("sensitiveHeaderNames", new String[]{authReqParams.getString("name")});
                        }
                    }
                    // Flattens the header pairs into the hn and hv keys; nothing is set when the
                    // array is empty.
                    getFormattedValue(stepDetails, headers, "hn", "hv");
                } catch (Exception ex) {
                    AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: Failed to set request header details for API :: "+childId);
                    ex.printStackTrace();
                }
                stepDetails.put("RespType", rs.getString("RESPONSETYPE"));
                // Content checks are stored under regex keys or plain-text keys depending on
                // ISREGEX. keyword_case is added only when the check is case-sensitive.
                if(rs.getBoolean("DOCONTENTCHECK")){
                    if(rs.getBoolean("ISREGEX")){
                        stepDetails.put("regex", rs.getString("SHOULDCONTAIN"));
                        stepDetails.put("regex_unavail", rs.getString("SHOULDNOTCONTAIN"));
                    }
                    else {
                        stepDetails.put("acc", rs.getString("SHOULDCONTAIN"));
                        stepDetails.put("ucc", rs.getString("SHOULDNOTCONTAIN"));
                    }
                    if (rs.getBoolean("ISCASESENSITIVE")) {
                        stepDetails.put("keyword_case", "1");
                    }
                }
                // JSON and XML are shortened to J and X; any other value, such as "Text", is
                // passed unchanged as vt.
                String responseFormat = rs.getString("RESPONSEFORMAT");
                if("JSON".equals(responseFormat)){
                    responseFormat = "J";
                }
                else if("XML".equals(responseFormat)){
                    responseFormat = "X";
                }
                stepDetails.put("vt", responseFormat);
                // The column name is spelled as it is in the table. Its JSON array of name/value
                // pairs becomes vn and vv; a parse failure only drops those keys for this step.
                if (StringUtils.isNotBlank(rs.getString("PARAMERTERTOFORWARD"))) {
                    try {
                        JSONArray array = new JSONArray(rs.getString("PARAMERTERTOFORWARD"));
                        getFormattedValue(stepDetails, array, "vn", "vv");
                    } catch (Exception ex) {
                        AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: Failed to get parameter to forward arguments for API :: "+childId);
                        ex.printStackTrace();
                    }
                }
                stepDetails.put("vh", rs.getString("COOKIEFORMAT"));
                steps.add(stepDetails);
            }
        }
        catch (Exception e) {
            AMLog.debug("RESTAPISequenceDataCollector :: getChildDiscoverArguments() :: "+resourceId+" :: Failed to get child discover arguments :: "+e.getMessage());
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return steps;
    }

    /**
     * Writes one table row for a child and then stores its raw response through
     * checkAndUpdateAPIResponse. Timing fields that are missing or inconsistent are written as -1.
     * The availability flag and message come from the first failing check.
     */
    private void appendChildAPIResponse(String childId, HashMap pollData, StringBuffer responseData, long ct,int apiIdCounter) {
        AMLog.info("RESTAPISequenceDataCollector :: callMain() :: Response :: " + childId + " :: Data :: " + pollData);
        // The row name uses the table counter, not APIID. Example: counter 2 and stepName "Login"
        // give "2. Login".
        String stepName = apiIdCounter + ". " + pollData.get("stepName");
        long contentLength = -1;
        long downloadTime = -1;
        long lbt = -1;
        long fbt = -1l;
        long connTime = -1l;
        long dnsTime = -1l;
        long respTime = -1l;
        int responseCode = -1;
        try {
            // Fields are parsed in order, so a failure keeps the values already parsed. The catch
            // resets only the timing and size fields, never respTime or responseCode; e.g. a
            // missing responsecode stops at the first parse and every field stays -1.
            responseCode = Integer.parseInt((String) pollData.get("responsecode"));
            respTime = (Long) pollData.get("step_response_time");
            dnsTime = Integer.parseInt((String) pollData.get("dnstime"));
            connTime = Integer.parseInt((String) pollData.get("connectiontime"));
            fbt = Integer.parseInt((String) pollData.get("firstbytetime"));
            lbt = Integer.parseInt((String) pollData.get("lastbytetime"));
            downloadTime = Integer.parseInt((String) pollData.get("downloadtime"));
            contentLength = Integer.parseInt((String) pollData.get("headcontentlength"));
            // When the total is less than the phase sum, the breakdown is dropped. Example:
            // respTime 100 with dns 20, conn 30 and lastbyte 80 gives 130, so those four become
            // -1, while download time and size are kept.
            if(respTime < (dnsTime+connTime+lbt)){
                dnsTime = -1l;
                connTime = -1l;
                fbt = -1l;
                lbt = -1l;
            }
        }
        catch(Exception ex){
            contentLength = -1;
            downloadTime = -1;
            lbt = -1;
            fbt = -1l;
            connTime = -1l;
            dnsTime = -1l;
        }
        responseData.append(respTime+"|");
        responseData.append(dnsTime+"|");
        responseData.append(connTime + "|");
        // The first-byte time fills the RequestTime column of the header.
        responseData.append(fbt + "|");
        responseData.append(downloadTime + "|");
        responseData.append(contentLength + "|");
        responseData.append(responseCode + "|");
        responseData.append(stepName + "|");
        // The child value is inverted so that "1" means down from here on: "1" becomes "0", and
        // anything else, including a missing value read as "null", becomes "1".
        String availability = ""+pollData.get("availability");
        if (StringUtils.isNotBlank(availability)) {
            if ("1".equals(availability)) {
                availability = "0";
            }
            else{
                availability = "1";
            }
        }
        else{
            availability = "1";
        }
        String error_msg = "";
        // A regExStatus of "true" counts as a failed positive match, and a regExUnavailStatus of
        // "true" as a failed negative match; missing values read as false, so they count as
        // passed.
        boolean regExMatched = !Boolean.parseBoolean(""+pollData.get("regExStatus"));
        boolean regExNotMatched = !Boolean.parseBoolean(""+pollData.get("regExUnavailStatus"));
        // Only the first matching case sets the message, in this order: failed available string,
        // failed unavailable string, regex not matched, unwanted regex matched, response code 0
        // with the collector's exception text, then down status with the response code as message.
        if (pollData.containsKey("availableFailedString") && StringUtils.isNotBlank(""+pollData.get("availableFailedString"))) {
            String availFailedString = StringUtils.trim(""+pollData.get("availableFailedString"));
            if (availFailedString.length() > 0) {
                error_msg = FormatUtil.getString("am.webclient.urlmonitor.proxymessage", new String[]{availFailedString});
            }
        }
        else if (pollData.containsKey("unAvailableFailedString") && StringUtils.isNotBlank(""+pollData.get("unAvailableFailedString"))) {
            String unAvailFailedString = StringUtils.trim(""+pollData.get("unAvailableFailedString"));
            if (unAvailFailedString.length() > 0) {
                error_msg = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text", new String[]{unAvailFailedString});
            }
        }
        else if (!regExMatched) {
            error_msg = FormatUtil.getString("am.webclient.script.RegexconNotMatch.text");
        }
        else if (!regExNotMatched) {
            error_msg = FormatUtil.getString("am.webclient.script.RegexconMatch.text");
        }
        else if(responseCode == 0){
            error_msg = ""+pollData.get("exErrMsg");
        }
        else if ("1".equals(availability)) {
            error_msg = ""+responseCode;
        }
        // Any non-blank message marks the row 0 with that message; otherwise the row is 1 with a
        // fixed available text.
        if (StringUtils.isNotBlank(error_msg)) {
            responseData.append("0|");
            responseData.append(error_msg + "\n");
        }
        else{
            responseData.append("1|");
            responseData.append("Resource is available \n");
        }
        // The ""+ form stores "null" when the collector gave no response body or type.
        this.checkAndUpdateAPIResponse(childId, ""+pollData.get("htmlresponse"), ct, ""+pollData.get("responseType"));
    }
    
    /**
     * Parses the "childAPIDetails" JSON array and creates one child resource and one
     * RESTAPISEQUENCE_CHILD_DETAILS row per entry, then maps any credential, OAuth provider or web
     * token to that child. A parse failure leaves steps null, and the method only logs that no
     * steps were added. A failing entry is logged and skipped, and the remaining entries are still
     * processed.
     */
    public void addChildAPIs(Properties args) {
        JSONArray steps = null;
        try {
            steps = new JSONArray(args.getProperty("childAPIDetails"));
        } catch (JSONException e) {
            AMLog.debug("RESTAPISequenceDataCollector :: addChildAPIs() :: Inside parsing JSON Array :: Exception :: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            String resourceid = args.getProperty("resourceid");
            if (steps != null) {
                int resId = Integer.parseInt(resourceid);
                // Looked up once and used for every child created in this call.
                int scriptTableId = NewMonitorUtil.getScriptTableID(resId, "RESTAPISequence");
                int stepId = 1;
                for (int i = 0; i < steps.length(); i++) {
                    JSONObject apiDetail = (JSONObject) steps.get(i);
                    PreparedStatement ps = null;
                    int apiId = stepId;
                    String url = "";
                    try {
                        // apiId defaults to the running stepId, which grows only after a
                        // successful insert. Example: if the first entry fails, the next entry
                        // without apiId also gets 1.
                        apiId = Integer.parseInt(this.getValue(apiDetail, "apiId", String.valueOf(stepId)));
                        // url is read with getString, so an entry without it throws and is
                        // skipped.
                        url = apiDetail.getString("url");
                        String stepName = this.getValue(apiDetail, "stepName", "API");
                        String stopOnError = this.getValue(apiDetail, "stopOnError", "false");
                        String timeout = this.getValue(apiDetail, "timeout", "30");
                        String method = this.getValue(apiDetail, "method", "GET");
                        String payLoadType = this.getValue(apiDetail, "payLoadType", "");
                        String payLoad = this.getValue(apiDetail, "payLoad", "");
                        String headers = this.getValue(apiDetail, "headers", "");
                        String credentialType = this.getValue(apiDetail, "CredentialDetails", "none");
                        String username = this.getValue(apiDetail, "UserName", "");
                        String password = this.getValue(apiDetail, "Password", "");
                        String cmValue = this.getValue(apiDetail,"cmValue", "-1");
                        String OAuthVal = this.getValue(apiDetail, "OAuthVal", "-1");
                        String WEBTOKENVAL = this.getValue(apiDetail, "WEBTOKENVAL", "-1");
                        String upStatusCodes = this.getValue(apiDetail, "upStatusCodes", "");
                        String responseType = this.getValue(apiDetail, "RespType", "Text");
                        String addContentCheck = this.getValue(apiDetail, "ContentCheck", "false");
                        String contains = this.getValue(apiDetail, "contains", "");
                        String notContain = this.getValue(apiDetail, "notContain", "");
                        String isCaseSensitive = this.getValue(apiDetail, "isCaseSensitive", "false");
                        String isRegEx = this.getValue(apiDetail, "isRegEx", "false");
                        String responseFormat = this.getValue(apiDetail, "ResponseFormat", "Text");
                        String paramterToForward = this.getValue(apiDetail, "paramterToForward", "");
                        String cookieFormat = this.getValue(apiDetail, "cookieFormat", "");
                        AMScriptDataCollector amdc = new AMScriptDataCollector();
                        // The child's name is "apiId. stepName", the same form
                        // updateMonitorDetails writes when a step is edited.
                        String moName = apiId +". "+stepName;
                        long childId = amdc.getRowResid(moName, "REST API Step", resId, attributeids.values(), 68516, scriptTableId, null, "RESTAPISequence");
                        // Values are given by position, so the 26 parameters must follow the
                        // table's column order. Parameter 16, the password, is wrapped by
                        // DBQueryUtil.encode, and the read queries undo this with decodeToString.
                        String query = "INSERT INTO RESTAPISEQUENCE_CHILD_DETAILS VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+DBQueryUtil.encode("?")+",?,?,?,?,?,?,?,?,?,?)";
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setLong(1, childId);
                        ps.setInt(2, apiId);
                        ps.setString(3, stepName);
                        ps.setString(4, url);
                        ps.setBoolean(5, Boolean.parseBoolean(stopOnError));
                        ps.setInt(6, Integer.parseInt(timeout));
                        ps.setString(7, method);
                        ps.setString(8, payLoadType);
                        ps.setString(9, payLoad);
                        ps.setString(10, headers);
                        ps.setString(11, credentialType);
                        ps.setLong(12, Long.parseLong(cmValue));
                        ps.setLong(13, Long.parseLong(OAuthVal));
                        ps.setLong(14, Long.parseLong(WEBTOKENVAL));
                        ps.setString(15, username);
                        ps.setString(16, password);
                        ps.setString(17, upStatusCodes);
                        ps.setString(18, responseType);
                        ps.setBoolean(19, Boolean.parseBoolean(addContentCheck));
                        ps.setString(20, contains);
                        ps.setString(21, notContain);
                        ps.setBoolean(22, Boolean.parseBoolean(isCaseSensitive));
                        ps.setBoolean(23, Boolean.parseBoolean(isRegEx));
                        ps.setString(24, responseFormat);
                        ps.setString(25, paramterToForward);
                        ps.setString(26, cookieFormat);
                        AMConnectionPool.executeUpdateStmt(ps);
                        // Mapping depends only on cmValue not being "-1", whatever the credential
                        // type. Failures here are only printed, and the inserted row stays.
                        if(!"-1".equals(cmValue)) {
                            try{
                                long cmId = Long.parseLong(cmValue);
                                CredentialManagerUtil cmutil = new CredentialManagerUtil();
                                cmutil.addToCredentialToResourceMap(cmId, (int) childId);
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        
                        // Same rule for the OAuth provider: any value other than "-1" is mapped to
                        // the child.
                        if(!"-1".equals(OAuthVal)){
                            try{
                                long providerID = Long.parseLong(OAuthVal);
                                OAuthProviderUtil.mapOAuthToResource(providerID, childId);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Same rule for the web token, mapped with the flag Boolean.FALSE.
                        if(!"-1".equals(WEBTOKENVAL)){
                            try{
                                long tokenID = Long.parseLong(WEBTOKENVAL);
                                WebTokenUtil.mapWebTokenToResource(tokenID, childId,Boolean.FALSE);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Reached only after the insert and mappings, so a failed entry does not
                        // use up a step number.
                        stepId++;
                        AMLog.debug("RESTAPISequenceDataCollector :: addChildAPIs() :: " + resourceid + " :: API :: " + url + " :: Child resId :: " + childId);
                    }
                    catch (Exception ex) {
                        AMLog.debug("RESTAPISequenceDataCollector :: addChildAPIs() :: Inside add Child API :: Failed to step :: Step id :: " + apiId + " :: API :: " + url + " :: Exception=" + ex.getMessage());
                        ex.printStackTrace();
                    }
                    finally{
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            } else {
                AMLog.debug("RESTAPISequenceDataCollector :: addChildAPIs() :: for :: " + args.getProperty("resourceid") + " :: No steps added");
            }
        } catch (Exception ex) {
            AMLog.debug("RESTAPISequenceDataCollector :: addChildAPIs() :: for :: " + args.getProperty("resourceid") + " :: linksToAdd=" + steps.toString() + " | Exception=" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns the string under the key, or the given default when the key is absent or getString
     * throws. A present but empty string is returned as is, not replaced by the default.
     */
    private String getValue(JSONObject object, String toget, String value) {
        if(object.has(toget)){
            try {
                return object.getString(toget);
            } catch (JSONException e) {
                e.printStackTrace();
                return value;
            }
        }
        return value;            
    }
    
    /**
     * Returns every web token's id and name as rows for selection lists.
     */
    public static ArrayList getWebTokenList() {
        String webTokenQuery = "select TOKENID, TOKENNAME from AM_WEB_TOKEN_DETAILS";
        return DBUtil.getRows(webTokenQuery);
    }
    
    /**
     * Returns every OAuth provider's id and name as rows.
     */
    public static ArrayList getOauthList(){
        String oauthQuery = "select PROVIDERID, PROVIDERNAME from AM_OAUTHPROVIDER";
        return DBUtil.getRows(oauthQuery);
    }
    
    /**
     * Updates one child's stored row from the edited JSON, syncs its credential, OAuth and web
     * token mappings to the new credential type, and renames the child's managed object. The
     * rename runs only when the row update and mapping steps finished without an exception.
     */
    public void updateMonitorDetails(long parentId, JSONObject apiDetails, int apiId, long resourceId) {
        boolean updateSuccess = false;
        PreparedStatement ps = null;
        try {
            String query = "UPDATE RESTAPISEQUENCE_CHILD_DETAILS SET STEPNAME=?, APIID=?, API=?, STOPONERROR=?, TIMEOUT=?, METHOD=?, PAYLOADTYPE=?, PAYLOAD=?, REQUESTHEADERS=?, CREDENTIALTYPE=?, CMVALUE=?, OAUTHVAL=?, WEBTOKENVAL=?, USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?") + ", UPSTATUSCODES=?, RESPONSETYPE=?, DOCONTENTCHECK=?, SHOULDCONTAIN=?, SHOULDNOTCONTAIN=?, ISCASESENSITIVE=?, ISREGEX=?, RESPONSEFORMAT=?, PARAMERTERTOFORWARD=?, COOKIEFORMAT=? WHERE RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, this.getValue(apiDetails,"stepName", "API"));
            ps.setInt(2, apiId);
            ps.setString(3, this.getValue(apiDetails, "url", ""));
            ps.setBoolean(4, Boolean.valueOf(this.getValue(apiDetails, "stopOnError", "false")));
            ps.setInt(5, Integer.parseInt(this.getValue(apiDetails, "timeout", "30")));
            String requestMethod = this.getValue(apiDetails, "method", "GET");
            ps.setString(6, requestMethod);
            // Payload type and body are kept only for exact "POST" or "PUT"; for any other method
            // both are stored as empty.
            if("POST".equals(requestMethod) || "PUT".equals(requestMethod)){
                ps.setString(7, this.getValue(apiDetails, "payLoadType", ""));
                ps.setString(8, this.getValue(apiDetails, "payLoad", ""));
            }
            else{
                ps.setString(7, "");
                ps.setString(8, "");
            }
            ps.setString(9, this.getValue(apiDetails,"headers", ""));
            String credentialType = this.getValue(apiDetails, "CredentialDetails", "none");
            ps.setString(10, credentialType);
            long cmValue = -1;
            // A bad cmValue falls back to -1, but OAuthVal and WEBTOKENVAL are parsed without a
            // guard, so a bad value there throws before the update, and nothing is written or
            // renamed.
            try{
                cmValue = Long.parseLong(this.getValue(apiDetails,"cmValue", "-1"));
            }
            catch(Exception ex){
                cmValue = -1;
            }
            ps.setLong(11, cmValue);
            long oauthValue = Long.parseLong(this.getValue(apiDetails,"OAuthVal","-1"));
            ps.setLong(12, oauthValue);
            long WEBTOKENVAL = Long.parseLong(this.getValue(apiDetails,"WEBTOKENVAL","-1"));
            ps.setLong(13, WEBTOKENVAL);
            ps.setString(14, this.getValue(apiDetails, "UserName", ""));
            // Parameter 15 sits in the PASSWORD=encode(?) slot, so the password is stored encoded
            // like in addChildAPIs.
            ps.setString(15, this.getValue(apiDetails, "Password", ""));
            ps.setString(16, this.getValue(apiDetails, "upStatusCodes", ""));
            ps.setString(17, this.getValue(apiDetails, "RespType", "Text"));
            ps.setBoolean(18, Boolean.valueOf(this.getValue(apiDetails, "ContentCheck", "false")));
            ps.setString(19, this.getValue(apiDetails, "contains", ""));
            ps.setString(20, this.getValue(apiDetails, "notContain", ""));
            ps.setBoolean(21, Boolean.valueOf(this.getValue(apiDetails, "isCaseSensitive", "false")));
            ps.setBoolean(22, Boolean.valueOf(this.getValue(apiDetails, "isRegEx", "false")));
            ps.setString(23, this.getValue(apiDetails, "ResponseFormat", "Text"));
            ps.setString(24, this.getValue(apiDetails, "paramterToForward", ""));
            ps.setString(25, this.getValue(apiDetails, "cookieFormat", ""));
            ps.setLong(26, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);
            
            updateSuccess = true;
            
            // Type "cm" with a value adds the mapping when none exists or updates it otherwise;
            // any other type removes the child's credential mapping.
            CredentialManagerUtil cmUtil = new CredentialManagerUtil();
            if("cm".equalsIgnoreCase(credentialType) && cmValue != -1){
                long cmId = cmUtil.getCredentialIDForResourceID(""+resourceId);
                if(cmId == -1){
                    cmUtil.addToCredentialToResourceMap(cmValue, (int)resourceId);
                }
                else{
                    cmUtil.updateCredentialToResourceMap(cmValue, (int)resourceId);
                }
            }
            else{
                cmUtil.removeFromMapping(String.valueOf(resourceId));
            }
            
            // OAuth is mapped when no provider is mapped, updated when a different one is mapped
            // and left alone when it matches; any other type deletes the mapping.
            if("oauth".equalsIgnoreCase(credentialType) && oauthValue != -1){
                long providerID = OAuthProviderUtil.getOAuthForResId(resourceId);
                if(providerID == -1){
                    OAuthProviderUtil.mapOAuthToResource(oauthValue, resourceId);
                }
                else if(providerID != oauthValue){
                    OAuthProviderUtil.updateOAuthMapping(oauthValue, resourceId);
                }
            }
            else{
                OAuthProviderUtil.deleteOAuthMappingtoResource(resourceId);
            }
            
            // For a web token, a mapping that differs from the new id is deleted before the new
            // one is added; any other type deletes the mapping.
            if("WEBTOKEN".equalsIgnoreCase(credentialType) && WEBTOKENVAL != -1){
                long tokenID = WebTokenUtil.getWebTokenIDForResourceID(resourceId);
                if(WEBTOKENVAL == -1){
                    WebTokenUtil.mapWebTokenToResource(WEBTOKENVAL, resourceId,Boolean.FALSE);
                }
                else if(WEBTOKENVAL != tokenID){
                    WebTokenUtil.deleteTokenResourceMapping(-1,resourceId,Boolean.FALSE);
                    WebTokenUtil.mapWebTokenToResource(WEBTOKENVAL, resourceId,Boolean.FALSE);
                }
            }
            else{
                WebTokenUtil.deleteTokenResourceMapping(-1,resourceId,Boolean.FALSE);
            }
        } catch (Exception ex) {
            AMLog.debug("RESTAPISequenceDataCollector :: updateMonitorDetails() :: " + resourceId + " :: Exception while updating API details for :: API ::  " + this.getValue(apiDetails, "url", "") + " :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
        if (updateSuccess) {
            // The returned character is placed around each column name in the rename statement.
            String sc = ConfMonitorUtil.getSpecialCharToAppend();
            try {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET " + sc + "resourcename" + sc + "=?, " + sc + "displayname" + sc + "=? WHERE " + sc + "resourceid" + sc + "=?");
                // Example: apiId 3, stepName "Login" and parentId 1000 give resource name "REST
                // API Step_3. Login_1000" and display name "3. Login". This read defaults a
                // missing stepName to "", not "API".
                String stepName = apiId +". "+this.getValue(apiDetails, "stepName", "");
                ps.setString(1, "REST API Step_" + stepName + "_" + parentId);
                ps.setString(2, stepName);
                ps.setLong(3, resourceId);
                AMConnectionPool.executeUpdateStmt(ps);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            finally{
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    /**
     * Returns the child steps of a sequence in APIID order as JSON with the same keys addChildAPIs
     * and updateMonitorDetails read, so the result can be edited and sent back. The password is
     * the decoded value. A row that fails is logged and left out, and a query failure returns the
     * steps built so far.
     */
    public JSONArray getChildAPIDetails(String resourceId) {
        JSONArray steps = new JSONArray();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            long resourceid = Long.parseLong(resourceId);
            String query = "SELECT "+DBQueryUtil.decodeToString("RESTAPISEQUENCE_CHILD_DETAILS.PASSWORD")+" AS APIPASSWORD, RESTAPISEQUENCE_CHILD_DETAILS.*, AM_ManagedObject.RESOURCEID FROM RESTAPISEQUENCE_CHILD_DETAILS, AM_PARENTCHILDMAPPER, AM_ManagedObject WHERE RESTAPISEQUENCE_CHILD_DETAILS.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.type='RESTAPISequence' AND AM_ManagedObject.RESOURCEID=? ORDER BY RESTAPISEQUENCE_CHILD_DETAILS.APIID";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long childId = rs.getLong("RESOURCEID");
                try {
                    JSONObject stepDetails = new JSONObject();
                    stepDetails.put("resourceId", childId);
                    stepDetails.put("stepName", rs.getString("STEPNAME"));
                    stepDetails.put("url", rs.getString("API"));
                    stepDetails.put("stopOnError", rs.getBoolean("STOPONERROR"));
                    stepDetails.put("timeout", rs.getString("TIMEOUT"));
                    stepDetails.put("method", rs.getString("METHOD"));
                    stepDetails.put("payLoadType", rs.getString("PAYLOADTYPE"));
                    stepDetails.put("payLoad", rs.getString("PAYLOAD"));
                    stepDetails.put("headers", rs.getString("REQUESTHEADERS"));
                    String cdType = rs.getString("CREDENTIALTYPE");
                    String cmValue = rs.getString("CMVALUE");
                    // A "cm" step whose child has no credential mapping is reset in the table and
                    // reported as type "none" with cmValue "-1".
                    if("cm".equals(cdType)){
                        CredentialManagerUtil credUtil = new CredentialManagerUtil();
                        long cmId = credUtil.checkResIDInMappingTable(childId);
                        if(cmId==-1){
                            this.updateCredentialManagerId(childId);
                            cmValue = "-1";
                            cdType = "none";
                        }
                    }
                    stepDetails.put("CredentialDetails", cdType);
                    stepDetails.put("cmValue", cmValue);
                    stepDetails.put("OAuthVal", rs.getString("OAUTHVAL"));
                    stepDetails.put("WEBTOKENVAL", rs.getString("WEBTOKENVAL"));
                    stepDetails.put("UserName", rs.getString("USERNAME"));
                    stepDetails.put("Password", rs.getString("APIPASSWORD"));
                    stepDetails.put("upStatusCodes", rs.getString("UPSTATUSCODES"));
                    stepDetails.put("RespType", rs.getString("RESPONSETYPE"));
                    stepDetails.put("ContentCheck", rs.getBoolean("DOCONTENTCHECK"));
                    stepDetails.put("contains", rs.getString("SHOULDCONTAIN"));
                    stepDetails.put("notContain", rs.getString("SHOULDNOTCONTAIN"));
                    stepDetails.put("isCaseSensitive", rs.getBoolean("ISCASESENSITIVE"));
                    stepDetails.put("isRegEx", rs.getBoolean("ISREGEX"));
                    stepDetails.put("ResponseFormat", rs.getString("RESPONSEFORMAT"));
                    stepDetails.put("paramterToForward", rs.getString("PARAMERTERTOFORWARD"));
                    stepDetails.put("cookieFormat", rs.getString("COOKIEFORMAT"));
                    steps.put(stepDetails);
                } catch (Exception e) {
                    AMLog.debug("RESTAPISequenceDataCollector :: getChildAPIDetails() :: " + resourceId + " :: Failed to get child details :: " + childId + " :: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex) {
            AMLog.debug("RESTAPISequenceDataCollector :: getChildAPIDetails() :: " + resourceId + " :: Failed to get child details :: " + ex.getMessage());
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return steps;
    }

    /**
     * Joins the "name" and "value" of each pair into two strings with "_sep_" between them.
     * Example: [{A,1},{B,2}] gives "A_sep_B" and "1_sep_2". A pair that throws ends the loop,
     * keeping the pairs before it, and an empty array sets neither key.
     */
    private void getFormattedValue(Hashtable stepDetails, JSONArray headers, String nameKey, String valueKey) {
        StringBuilder names = new StringBuilder("");
        StringBuilder values = new StringBuilder("");
        String delimitter = "_sep_";
        try {
            for (int i = 0; i < headers.length(); i++) {
                JSONObject nameValuePair = headers.getJSONObject(i);
                names.append(nameValuePair.get("name")).append(delimitter);
                values.append(nameValuePair.get("value")).append(delimitter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (names.length() > 0) {
            try {
                // Cutting at the last delimiter removes the trailing "_sep_" added after the final
                // pair.
                stepDetails.put(nameKey, names.substring(0, names.lastIndexOf(delimitter)));
                stepDetails.put(valueKey, values.substring(0, values.lastIndexOf(delimitter)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the given child ids and everything linked to them. Most deletes are queued and run
     * in one batch at the end, while orphaned attributes are deleted straight away. An id that
     * fails to parse is printed and skipped, and any queries already queued for it are still run.
     */
    public void deleteRows(String resourceid, ArrayList monToBeDeleted, boolean fromScriptDatacollector) {
        List<String> deleteQueriesList = new ArrayList();
        String type = "RESTAPISequence";
        String oauthQuery = "";
        String webtokenQuery = "";
        for (int i = 0; i < monToBeDeleted.size(); i++) {
            try {
                long id = Long.parseLong((String) monToBeDeleted.get(i));
                // When the call comes from the script data collector, the script row is not
                // deleted here.
                if(!fromScriptDatacollector) {
                    ScheduleScriptDataCollection.deleteScriptRow(String.valueOf(id), false, DBUtil.getBaseId(type), type, ("") , Integer.parseInt(resourceid), "REST API Step");
                }
                deleteQueriesList.add("delete from RESTAPISEQUENCE_CHILD_DETAILS where RESOURCEID=" + id);
                deleteQueriesList.add("delete from AM_RESTAPI_DETAILS where RESOURCEID=" + id);
                ResultSet delAttr = null;
                try {
                    // Finds attribute ids used by no resource other than this child and deletes
                    // them at once, before the batch removes this child's mapper rows.
                    delAttr = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID not in (select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID!=" + id + ")");
                    while (delAttr.next()) {
                        NewMonitorUtil.deleteAttribute(delAttr.getInt("ATTRIBUTEID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                        AMConnectionPool.closeResultSet(delAttr);
                }
                deleteQueriesList.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + id);
                deleteQueriesList.add("delete from AM_CAM_DC_GROUPS where GROUPID=" + id);
                deleteQueriesList.add("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID=" + id);
                // On a managed server only the OAuth and web token deletes are also written out
                // with addUpdateQueryToFile.
                oauthQuery = "delete from AM_OAUTHTORESOURCEMAPPING where RESOURCEID=" + id;
                webtokenQuery = "delete from AM_WEB_TOKEN_RESOURCE_MAPPER where RESOURCEID=" + id;
                deleteQueriesList.add(oauthQuery);
                deleteQueriesList.add(webtokenQuery);
                if(EnterpriseUtil.isManagedServer()){
                    EnterpriseUtil.addUpdateQueryToFile(oauthQuery);
                    EnterpriseUtil.addUpdateQueryToFile(webtokenQuery);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs once after the loop, so every id's queued deletes go in a single batch.
        AMBatchStmtExecutor.executeBatch(deleteQueriesList);
    }

    /**
     * Stores the latest response of a child in AM_RESTAPI_DETAILS. When the row exists, it also
     * pulls attributes from the response with the stored XSLT for XML or the JSON schema for JSON
     * and adds them for the child. The first call only inserts the row with empty XSLT and schema,
     * so no attributes are extracted until those are set.
     */
    private void checkAndUpdateAPIResponse(String resID, String htmlResp, long collTime, String respType) {
        PreparedStatement ps = null;
        PreparedStatement insQuery = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESPONSE,XSLTINPUT,JSONSCHEMA from AM_RESTAPI_DETAILS where RESOURCEID=?");
            ps.setInt(1, Integer.parseInt(resID));
            rs = ps.executeQuery();
            if (rs.next()) {
                insQuery = AMConnectionPool.getPreparedStatement("update AM_RESTAPI_DETAILS set RESPONSE=? where RESOURCEID=?");
                insQuery.setString(1, htmlResp);
                insQuery.setInt(2, Integer.parseInt(resID));
                insQuery.executeUpdate();
                String xsltInput = rs.getString(2);
                String jsonSchema = rs.getString(3);
                HashMap attrMap = new HashMap();
                // The XSLT path needs respType XML and a stored XSLT that contains "?xml"; JSON
                // needs respType JSON and a non-empty schema.
                if("XML".equalsIgnoreCase(respType) && xsltInput != null && !"".equals(xsltInput) && xsltInput.contains("?xml")) {
                    try {
                        attrMap = WSMDataCollector.transformXML(htmlResp, xsltInput);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AMLog.debug("RESTAPISequenceDatacollector :: checkAndUpdateAPIResponse() :: XSL Tranformation error for resourceid" + resID);
                    }
                } else if("JSON".equalsIgnoreCase(respType) && jsonSchema != null && !"".equals(jsonSchema)) {
                    try {
                        attrMap = WebTokenUtil.parseJSON(htmlResp,jsonSchema);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        AMLog.debug("RESTAPISequenceDatacollector :: checkAndUpdateAPIResponse() :: JSON processing error for resourceid" + resID);
                    }
                }
                try {
                    // Called even when neither extraction applied, in which case attrMap is empty.
                    WSMDataCollector.addXSLTAttributes(68516L, attrMap, resID, collTime, "RESTAPISequence_REST API Step_ROW", "AM_RESTAPISummary_MinMaxAvgData");
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("RESTAPISequenceDatacollector :: checkAndUpdateAPIResponse() :: Error during attribute creation for resourceid : " + resID +" with attrMap :"+ attrMap);
                }
                // remove returns non-null only when the child was flagged, so existing attributes
                // are modified once per flag.
                if (xsltOrJSONModifiedResIDs.remove(resID) != null) {
                    WSMDataCollector.modifyExistingXSLTAttributes(attrMap, resID);
                }
            } else {
                insQuery = AMConnectionPool.getPreparedStatement("insert into AM_RESTAPI_DETAILS (RESOURCEID,RESPONSE,XSLTINPUT,JSONSCHEMA) values (?,?,?,?)");
                insQuery.setInt(1, Integer.parseInt(resID));
                insQuery.setString(2, htmlResp);
                insQuery.setString(3, "");
                insQuery.setString(4, "");
                insQuery.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(insQuery);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Sets the child's credential type to "none" and CMVALUE to -1, so later runs send no
     * credential-manager credentials for it. Used when a "cm" child is found without a credential
     * mapping.
     */
    private void updateCredentialManagerId(long resId){
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE RESTAPISEQUENCE_CHILD_DETAILS SET CREDENTIALTYPE=?,CMVALUE=? WHERE RESOURCEID=?");
            ps.setString(1, "none");
            ps.setLong(2,-1);
            ps.setLong(3, resId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
}
