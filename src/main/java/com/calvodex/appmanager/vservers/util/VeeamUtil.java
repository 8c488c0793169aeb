/*
 * Logs in to a backup server's REST API and reuses the resulting session to fetch JSON entities.
 * login returns a string map with the session id, cookie, host, port and creation time.
 * getDataFromVEM and isSessionAlive read those same keys, so a session map must come from a
 * successful login before any query. fetchNextPageURI, getReference and getUuidFromUidOrHref pull
 * paging links, typed links and identifiers out of the returned JSON, and the remaining helpers
 * read or merge JSON values.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VeeamUtil {

    //URI constants
    public static final String VEEAM_LOGIN = "/api/sessionMngr/?v=latest";		//No I18N
    /**
     * Probed by isSessionAlive: any HTTP 200 reply with a JSON object body shows that the server
     * still accepts the session.
     */
    public static final String LOGON_SESSIONS = "/api/logonSessions";			//No I18N
    public static final String BACKUP_SERVERS = "/api/backupServers?format=Entity";		//No I18N
    public static final String BACKUP_JOBS = "/api/query?type=Job&format=Entities";		//No I18N
    public static final String AGENT_JOBS = "/api/query?type=AgentBackupJob&format=Entities";	//No I18N
    /**
     * getDataFromVEM uses the path verbatim, so the caller must substitute {job_id} first. Sorting
     * descending on CreationTime puts the newest session first.
     */
    public static final String LAST_BACKUP_SESSION = "/api/query?type=BackupJobSession&format=Entities&sortDesc=CreationTime&filter=JobUid=={job_id}";	//No I18N
    public static final String BACKUP_SESSION_INFO = "/api/backupSessions/{session_id}?format=Entity";	//No I18N

    //Constants
    public static final String UID = "UID";		//No I18N

    public static final int MAX_PAGE_LIMIT = 100;

    /**
     * Matches one or more runs of word characters that each end in a hyphen, followed by a final
     * run, such as the 1a2b-3c4d part of an identifier or link.
     */
    private static final Pattern UUID_PATTERN = Pattern.compile("([\\w]*[-]){1,}([\\w]*)");	//No I18N

    private static final int CONNECTION_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 300;

    /**
     * 55 * 60 * 1000 = 3,300,000 ms. isSessionAlive treats an older session as expired without
     * contacting the server.
     */
    private static final long SESSION_EXPIRY_BUFFER = 55 * 60 * 1000L; //55 mins

    /**
     * Never throws; the outcome is reported in the map. On HTTP 201 the map holds the headers,
     * creation time, host and port that later calls read back. Any other code adds
     * authentication=failed and a message built from a key, and an exception stores its message
     * instead.
     */
    public static HashMap<String, String> login(String host, int port, String user, String password) {
        HashMap<String, String> authResult = new HashMap<>();
        authResult.put("Authentication", "failed");		//No I18N
        try {
            // Standard basic-auth value: user and password joined by a colon and Base64-encoded
            // using the platform default charset. For example, "a" and "b" give "Basic YTpi".
            String baseAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());		//No I18N
            Map<String, String> loginHeaders = new HashMap<>();
            loginHeaders.put("Accept", "application/json");		//No I18N
            loginHeaders.put("Authorization", baseAuth);			//No I18N
            HTTPRequest httpRequest = new HTTPRequest(host, port, true);
            httpRequest.setUrlpath(VEEAM_LOGIN);
            httpRequest.setFormSubmissionData("P", new HashMap());		//No I18N
            httpRequest.setHeaders(loginHeaders);
            httpRequest.setConnectionTimeout(CONNECTION_TIMEOUT);
            httpRequest.setReadSocketTimeout(READ_TIMEOUT);
            // Response headers are requested because the session id and the cookie are read from
            // headers below, not from the body.
            httpRequest.enableResponseHeader(true);
            long startTime = System.currentTimeMillis();
            HTTPResponse httpResponse = new URLDatacollectorUtil().getResponse(httpRequest);
            int responseCode = httpResponse.getResponseCode();
            long timeTaken = System.currentTimeMillis() - startTime;
            authResult.put("LoginResponseCode", String.valueOf(responseCode));		//No I18N
            // Only 201 counts as success; a 200 or any other code falls into the error branch.
            if (responseCode == 201) {
                authResult.put("authentication", "passed");		//No I18N
                String sessionId = httpResponse.getHeaderList().getProperty("X-RestSvcSessionId");		//No I18N
                String setCookie = httpResponse.getHeaderList().getProperty("Set-Cookie");		//No I18N
                authResult.put("X-RestSvcSessionId", sessionId);		//No I18N
                authResult.put("Set-Cookie", setCookie);			//No I18N
                // Stored as epoch milliseconds so that isSessionAlive can subtract it from
                // System.currentTimeMillis.
                authResult.put("SessionCreationTime", String.valueOf(System.currentTimeMillis()));		//No I18N
                authResult.put("Host", host);		//No I18N
                authResult.put("Port", String.valueOf(port));		//No I18N
            } else {
                String error;
                // 401 selects the bad-credentials key and any other non-zero code the
                // bad-connection key. A code of 0 is treated as an unreachable host, which is the
                // only case that also sets isServerAvailable=false.
                if (responseCode == 401) {
                    error = "am.veeam.error.incorrect_credentials";		//No I18N
                } else if (responseCode != 0) {
                    error = "am.veeam.error.invalid_connection";		//No I18N
                } else {
                    error = "am.veeam.error.host_unreachable";		//No I18N
                    authResult.put("isServerAvailable", "false");		//No I18N
                }
                authResult.put("authentication", "failed");				//No I18N
                authResult.put("error", FormatUtil.getString(error));	//No I18N
            }

            AMLog.debug("VeeamUtil :: login :: Response code: " + responseCode + ", Error code: " + httpResponse.getErrorCode() + ", Message: " + httpResponse.getErrorMsg() + ". Time taken for login: " + timeTaken + " ms."); //No I18N
        } catch (Exception e) {
            AMLog.debug("VeeamUtil :: login :: Exception occurred. ExMsg: " + e.getMessage()); //No I18N
            e.printStackTrace();
            authResult.put("authentication", "failed");			//No I18N
            // String.valueOf turns a null exception message into the text "null" instead of
            // storing null.
            authResult.put("error", String.valueOf(e.getMessage()));		//No I18N
        }
        return authResult;
    }

    /**
     * Each request carries the session id and the cookie captured at login. Only an HTTP 200 body
     * is parsed and returned; any other code, an unparseable body, or a null map or missing Port
     * (which throws inside the try) gives null after logging.
     */
    public static JSONObject getDataFromVEM(String api, HashMap<String, String> session){
        String response = null;
        JSONObject jsonResponse = null;
        try {
            String host = session.get("Host");
            int port = Integer.parseInt(session.get("Port"));
            String urlPath = api;
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");		//No I18N
            headers.put("X-RestSvcSessionId", session.get("X-RestSvcSessionId"));		//No I18N
            headers.put("Cookie", session.get("Set-Cookie"));					//No I18N
            HTTPRequest httpRequest = new HTTPRequest(host, port, true);
            httpRequest.setUrlpath(urlPath);
            httpRequest.setFormSubmissionData("G", new HashMap());				//No I18N
            httpRequest.setHeaders(headers);
            httpRequest.setConnectionTimeout(CONNECTION_TIMEOUT);
            httpRequest.setReadSocketTimeout(READ_TIMEOUT);
            HTTPResponse httpResponse = new URLDatacollectorUtil().getResponse(httpRequest);
            int responseCode = httpResponse.getResponseCode();
            response = httpResponse.getResponse();
            if (responseCode == 200) {
                AMLog.debug("VeeamUtil :: getDataFromVEM :: URL HIT -> " + responseCode + " " + api); 	//No I18N
                jsonResponse = new JSONObject(httpResponse.getResponse());
            } else {
                AMLog.debug("VeeamUtil :: getDataFromVEM :: URL HIT -> " + responseCode + " " + api + ". Response: " + response); //No I18N
            }
        } catch (Exception e) {
            AMLog.debug("VeeamUtil :: getDataFromVEM :: Exception occurred. ExMsg: " + e.getMessage() + ". API: " + api + " :: response: " + response); //No I18N
            e.printStackTrace();
        }

        return jsonResponse;
    }

    /**
     * Returns false when any of the four login keys is missing or when the session is too old;
     * only then is a network call made. For example, a session created at 1,000,000 and checked at
     * 4,300,001 has an age of 3,300,001, which exceeds 3,300,000, so it counts as expired.
     */
    public static boolean isSessionAlive(HashMap<String, String> session){
        JSONObject data = null;
        if(session != null && session.containsKey("X-RestSvcSessionId") && session.containsKey("Host") && session.containsKey("Port") && 		// NO I18N
                session.containsKey("SessionCreationTime")){		//No I18N

            long sessionCreationTime = Long.parseLong(session.get("SessionCreationTime")); 		//No I18N
            long currentTime = System.currentTimeMillis();
            if((currentTime - sessionCreationTime) > SESSION_EXPIRY_BUFFER){
                AMLog.debug("VeeamUtil :: isSessionAlive :: Session is older than 55 minutes. Considering it expired. Session Creation Time: " + sessionCreationTime + ", Current Time: " + currentTime); //No I18N
                return false;
            }

            // Any failure yields null from getDataFromVEM, which counts as not alive.
            data = getDataFromVEM(LOGON_SESSIONS, session);
        }
        return data != null;
    }

    public static String fetchNextPageURI(JSONObject pageInfo){
        try{
            if(!VeeamUtil.isValidJsonKey("Links", pageInfo)){ // NO I18N
                return null;
            }
            JSONArray pageLinks = pageInfo.getJSONArray("Links"); // NO I18N
            for(int i=0; i<pageLinks.length(); i++){
                JSONObject pagelink = pageLinks.getJSONObject(i); 	// NO I18N
                if(pagelink.getString("Rel").equalsIgnoreCase("Next")){ // NO I18N
                    String url = pagelink.getString("Href");		// NO I18N
                    int apiIndex = url.indexOf("/api");				// NO I18N
                    // A Next link whose Href has no /api is skipped, and the search continues.
                    if(apiIndex != -1){
                        String uri = url.substring(apiIndex);
                        return uri;
                    }
                }
            }
            return null;
        }catch(Exception e){
            AMLog.debug("VeeamUtil :: fetchNextPageURI :: Exception occurred. ExMsg: " + e.getMessage()); // NO I18N
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first link whose Type equals type exactly and that has an Href, or null if there
     * is none. An entity without Links is searched as an empty array.
     */
    public static JSONObject getReference(JSONObject entity, String type){
        try {
            JSONArray links = new JSONArray();
            if(VeeamUtil.isValidJsonKey("Links", entity)) { // NO I18N
                links = entity.getJSONArray("Links");
            }
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                if (link.has("Type") && type.equals(link.getString("Type")) && link.has("Href")) {  // NO I18N

                    return link;
                }
            }
            return null;
        }catch(Exception e){
            AMLog.debug("VeeamUtil :: getReference :: Exception occurred. ExMsg: " + e.getMessage());		// NO I18N
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first hyphen-joined run of word characters, e.g. 1a2b-3c4d from
     * urn:x:Job:1a2b-3c4d. A null input, or one without a hyphen, gives an empty string, never
     * null.
     */
    public static String getUuidFromUidOrHref(String uidOrHref) {
        if (uidOrHref != null) {
            Matcher matcher = UUID_PATTERN.matcher(uidOrHref);
            if (matcher.find()) {
                String matchedString = matcher.group();
                return matchedString;
            }
        }
        return "";
    }

    /**
     * Appends the source elements to the target in order; a null on either side does nothing. Each
     * element is read with getJSONObject, so a non-object element throws a JSONException that is
     * not caught here.
     */
    public static void mergeJSONArray(JSONArray targetArray, JSONArray sourceArray){
        if(targetArray != null && sourceArray != null){
            for(int i=0; i<sourceArray.length(); i++){
                targetArray.put(sourceArray.getJSONObject(i));
            }
        }
    }

	/**
	 * Returns an empty string, never null, when data is null or the key is absent or holds JSON
	 * null.
	 */
	public static String getValue(String key, JSONObject data) {
		String value = "";
		if (isValidJsonKey(key, data)) {
			value = data.getString(key);
		}
		return value;
	}

	/**
	 * true only for a non-null object and key whose value exists and is not JSON null; the other
	 * helpers use it before every lookup.
	 */
	public static boolean isValidJsonKey(String key, JSONObject data) {
		return data != null && key != null && data.has(key) && !data.isNull(key);
	}

}
