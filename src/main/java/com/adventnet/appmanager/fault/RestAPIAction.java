/*
 * Persists REST API action settings in AM_RESTAPI_ACTION, keyed by the ID of the matching
 * AM_ACTIONPROFILE row, and runs a stored action as an outbound HTTP request. executeAction loads
 * the settings with the password, splits the stored URL into host, port and path, and resolves
 * Basic/NTLM or OAuth credentials. It then builds headers and a JSON, text, XML or form payload
 * whose $ tags are filled from the "replacevalues" map in the caller's result table, and sends the
 * request through URLDatacollectorUtil via getResponse. handleResponses writes the collector's
 * reply into that same result table as success, code and message entries, which then drive the
 * optional success or error mail and the execution record.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every method is static, so calls share no state beyond the tables and
 * Properties passed in.
 */
public class RestAPIAction {
    
    /**
     * Answers whether any REST API action row points at the given OAuth provider. A query error is
     * logged and also reported as false, so an error and an unused provider give the same answer.
     */
    public static boolean checkOAuthInUse(long providerID)
    {
        String query = "SELECT ID FROM AM_RESTAPI_ACTION WHERE OAUTH_PROVIDERID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, providerID);
            rs = ps.executeQuery();
            // A single row is enough. The return inside the try still runs the finally block, so
            // the result set and statement are closed on every path.
            if(!rs.next())  //Not used in any RestAPI Actions
            {
                return false;
            }
        }
        catch (Exception e)
        {
            AMLog.logActionInfo("RestAPIAction :: checkOAuthInUse() | Error occurred in this method, Provider id is : " + providerID + " Error message is : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;    //Entry found for the O-Auth provider id
    }

    /**
     * For each REST API action that uses the provider, collects its profile name under
     * "actionName" and the same localized type label under "actionType". On any error, including a
     * null providerID failing to unbox in setLong, the rows gathered so far are returned, which
     * may be an empty list.
     */
    public static List<HashMap<String, String>> getOAuthActionsInUse(Long providerID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<HashMap<String, String>> listOfOAuthMailClients = new ArrayList<>();
        try {
            String query = "SELECT AA.NAME FROM AM_RESTAPI_ACTION AR JOIN AM_OAUTHPROVIDER AO ON AR.OAUTH_PROVIDERID=AO.PROVIDERID JOIN AM_ACTIONPROFILE AA ON AA.ID=AR.ID WHERE AO.PROVIDERID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, providerID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("actionName", rs.getString("NAME"));
                row.put("actionType", FormatUtil.getString("am.restapiaction.text"));
                listOfOAuthMailClients.add(row);
            }
        } catch (Exception e) {
            AMLog.logActionInfo("RestAPIAction :: getOAuthInUse() | Error message is : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return listOfOAuthMailClients;
    }



	/**
	 * Writes one action row from the form Properties. actionId and, for OAuth, oAuthProvider are
	 * parsed before the try block, so a malformed number there throws to the caller. Later parse
	 * or SQL failures are only logged, and the table is left unchanged.
	 */
	public static void  insertOrUpdateRestAPIActionTable(Properties  restAPIActionDetails, boolean isEdit )
	{
		long	actionId	= Long.parseLong(restAPIActionDetails.getProperty("actionId"));
		String	authType 	= restAPIActionDetails.getProperty("authType");
		String	username	= "";
		String	password	= "";
		// -1 is the stored marker for "no OAuth provider", and getRestAPIActionDetails checks for
		// it when reading back. Auth types other than the two named below store an empty username
		// and -1.
		long	oAuthProviderId = -1;

		if("Basic / NTLM".equals(authType)) {
			username    = restAPIActionDetails.getProperty("username") ;
			password	= restAPIActionDetails.getProperty("password") != null ? restAPIActionDetails.getProperty("password") : "";
        } else if("OAuth".equals(authType) ) {
            oAuthProviderId = Long.parseLong(restAPIActionDetails.getProperty("oAuthProvider"));
        }

		// An insert always writes the password, but an edit writes it only when a non-empty one
		// was sent. Example: editing with password "" gives false, so the UPDATE without the
		// PASSWORD column is used and the stored password stays as it was.
		boolean writePassword = !isEdit || !password.isEmpty();

		String query;
		if(!isEdit)
        {
            // The password placeholder is wrapped by DBQueryUtil.encode, which pairs with
            // DBQueryUtil.decode in getRestAPIActionDetails. The other 13 placeholders bind plain
            // values.
            query = "INSERT INTO AM_RESTAPI_ACTION"+
                    "(ID, URL, FORM_SUBMISSION_METHOD, PAYLOAD, CUSTOM_PARAMETERS, REQUEST_HEADERS, USER_AGENT, USERNAME, PASSWORD, OAUTH_PROVIDERID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, SEND_SUCCESS_RESPONSETYPE, TIMEOUT) "+
                    "VALUES(?,?,?,?,?,?,?,?,"+DBQueryUtil.encode("?")+",?,?,?,?,?)";
        }
        else {
		    if(writePassword){
                query = "UPDATE AM_RESTAPI_ACTION " +
                        "SET URL=?, FORM_SUBMISSION_METHOD=?, PAYLOAD=?, CUSTOM_PARAMETERS=?, REQUEST_HEADERS=?, USER_AGENT=?, USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?") + ", OAUTH_PROVIDERID=?, " +
                        "SUCCESS_EMAIL_ACTION_ID=?, ERROR_EMAIL_ACTION_ID=?, SEND_SUCCESS_RESPONSETYPE=?, TIMEOUT=? " +
                        "WHERE ID=?";
            }
             else {
                query = "UPDATE AM_RESTAPI_ACTION " +
                        "SET URL=?, FORM_SUBMISSION_METHOD=?, PAYLOAD=?, CUSTOM_PARAMETERS=?, REQUEST_HEADERS=?, USER_AGENT=?, USERNAME=?, OAUTH_PROVIDERID=?, " +
                        "SUCCESS_EMAIL_ACTION_ID=?, ERROR_EMAIL_ACTION_ID=?, SEND_SUCCESS_RESPONSETYPE=?, TIMEOUT=? " +
                        "WHERE ID=?";
            }
        }

		PreparedStatement	preparedStmt	= null;
		// i is the running JDBC parameter index. The set calls below must follow the column order
		// of whichever query was chosen: the insert binds ID first (14 parameters), and the update
		// binds ID last in its WHERE (14 parameters with the password, 13 without).
		int i	=	1;
		try
			{
			preparedStmt	= AMConnectionPool.getPreparedStatement(query);
            if(!isEdit) {
                preparedStmt.setLong(i++, actionId);
            }

			// Custom parameters and request headers are run through FormatUtil.decodeSplCharacters
			// before storage. getCustomParamsWithReplaceTags, generateJSON and getHeaders later
			// parse the stored text as JSON.
			String customParameters    =   FormatUtil.decodeSplCharacters(restAPIActionDetails.getProperty("customParameters"));
            String requestHeaders =   FormatUtil.decodeSplCharacters(restAPIActionDetails.getProperty("requestHeaders"));
            int    sendResponseType =    Integer.parseInt(restAPIActionDetails.getProperty("sendResponseType"));
            
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("hookURL"));
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("formSubmissionMethod"));
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("payLoadType"));
            preparedStmt.setString(i++, customParameters);
            preparedStmt.setString(i++, requestHeaders);
            preparedStmt.setString(i++, restAPIActionDetails.getProperty("userAgent"));
            preparedStmt.setString(i++, username);
            // Skipping this bind when the password is not written shifts every later index down by
            // one, which matches the shorter UPDATE that has no PASSWORD column.
            if(writePassword){
                preparedStmt.setString(i++, password);
            }
            preparedStmt.setLong(i++, oAuthProviderId);
            preparedStmt.setLong(i++, Long.parseLong(restAPIActionDetails.getProperty("successMailId")));
            preparedStmt.setLong(i++, Long.parseLong(restAPIActionDetails.getProperty("errorMailId")));
            preparedStmt.setInt(i++, sendResponseType);
            preparedStmt.setInt(i++, Integer.parseInt(restAPIActionDetails.getProperty("timeout")));
            if(isEdit)
            {
                preparedStmt.setLong(i++, actionId);
            }
			preparedStmt.execute();
			}
		catch( Exception e )
			{
			AMLog.debug("RestAPIAction :: insertOrUpdateRestAPIActionTable() | Error occurred in this method, Error message is : " +e.getMessage()+ " Action ID : "+actionId );
			e.printStackTrace();
			}
		finally
			{
			AMConnectionPool.closePreparedStatement( preparedStmt );
			}
	}

    public static Properties getRestAPIActionDetails(long actionId)
    {
        // Omits the password, for callers that only need to show or edit the settings.
        return getRestAPIActionDetails(actionId, false);
    }

	/**
	 * Loads one action, joined with its profile name, into Properties. No matching row or an
	 * SQLException yields an empty Properties, which executeAction treats as "action not found".
	 * When there is neither an OAuth provider nor a qualifying username, authType is left unset.
	 */
	public static Properties getRestAPIActionDetails( long actionId, boolean includeSensitiveFields )
		{
		Properties	restAPIActionDetails	=	new Properties();
		ResultSet	rs	=	null;

        // The password column is selected only when sensitive fields are asked for, read through
        // DBQueryUtil.decode and aliased back to PASSWORD, so the plain overload never carries it.
        String passwordCol = includeSensitiveFields ? DBQueryUtil.decode("PASSWORD") + " AS PASSWORD, " : "";

		String query	=	"SELECT NAME, URL, FORM_SUBMISSION_METHOD, PAYLOAD, CUSTOM_PARAMETERS, REQUEST_HEADERS, USER_AGENT, USERNAME, "+ passwordCol +
								"OAUTH_PROVIDERID, SUCCESS_EMAIL_ACTION_ID,ERROR_EMAIL_ACTION_ID,SEND_SUCCESS_RESPONSETYPE,TIMEOUT "+
								"FROM AM_RESTAPI_ACTION, AM_ACTIONPROFILE "+
								"WHERE AM_RESTAPI_ACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.ID="+actionId;
		try
			{
            rs	=	AMConnectionPool.executeQueryStmt(query);

            // Only the first row is read, since the ID condition on AM_ACTIONPROFILE is expected
            // to match at most one.
            if(rs.next()) {
                restAPIActionDetails.setProperty("displayName", rs.getString("NAME"));
                restAPIActionDetails.setProperty("hookURL", rs.getString("URL"));
                restAPIActionDetails.setProperty("formSubmissionMethod", rs.getString("FORM_SUBMISSION_METHOD"));
                restAPIActionDetails.setProperty("payLoadType", rs.getString("PAYLOAD"));
                String customParameter = rs.getString("CUSTOM_PARAMETERS");
                String requestHeaders = rs.getString("REQUEST_HEADERS");
                String username = rs.getString("USERNAME");
                String oAuthProvider = rs.getString("OAUTH_PROVIDERID");

                // Any provider ID other than the -1 marker written on save means OAuth, and the
                // username and password columns are then ignored.
                if (!("-1".equals(oAuthProvider))) {
                    restAPIActionDetails.setProperty("oAuthProvider", oAuthProvider);
                    restAPIActionDetails.setProperty("authType", "OAuth");
                } else {
                    // With the password loaded, Basic / NTLM is chosen only when both username and
                    // password are non-empty. Without it, a non-empty username alone is enough, so
                    // the non-sensitive overload still reports the auth type and username.
                    if (includeSensitiveFields) {
                        String password = rs.getString("PASSWORD");
                        if(username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                            restAPIActionDetails.setProperty("username", username);
                            restAPIActionDetails.setProperty("password", password);
                            restAPIActionDetails.setProperty("authType", "Basic / NTLM");
                        }
                    } else {
                        if(username != null && !username.isEmpty()) {
                            restAPIActionDetails.setProperty("username", username);
                            restAPIActionDetails.setProperty("authType", "Basic / NTLM");
                        }
                    }
                }

                restAPIActionDetails.setProperty("customParameters", customParameter);
                restAPIActionDetails.setProperty("requestHeaders", requestHeaders);
                restAPIActionDetails.setProperty("userAgent", rs.getString("USER_AGENT"));
                restAPIActionDetails.setProperty("successMailId", rs.getString("SUCCESS_EMAIL_ACTION_ID"));
                restAPIActionDetails.setProperty("errorMailId", rs.getString("ERROR_EMAIL_ACTION_ID"));
                restAPIActionDetails.setProperty("sendResponseType", rs.getString("SEND_SUCCESS_RESPONSETYPE"));
                restAPIActionDetails.setProperty("timeout", rs.getString("TIMEOUT"));

            }
        }
		catch( SQLException e )
			{
			AMLog.debug("RestAPIAction :: getRestAPIActionDetails() | Error occurred in this method,  Error message is : " +e.getMessage()+" Action id is : "+actionId);
			e.printStackTrace();
			}
		finally
			{
			AMConnectionPool.closeResultSet( rs );
			}
		return	restAPIActionDetails;
		}



    /**
     * Runs a stored action and returns the result table passed in, after adding success, message
     * and response code entries, plus content entries when a body came back. The steps are: load
     * settings, parse the URL, resolve credentials, build headers and payload, send, optionally
     * mail, and finally record the run with ActionsUtil, whether it succeeded, failed or threw. A
     * null additionalInfo marks a test run.
     */
    public static Hashtable<String, String> executeAction(int actionID, Hashtable result, Hashtable additionalInfo, Properties actionExecutionDetails)
	{
    // actionExecutionDetails serves as the defaults of a new Properties. Lookups fall back to it,
    // while the puts below land only in the new object.
    Properties actionExecution = new Properties(actionExecutionDetails);
    try {
        Properties restAPIActionDetails = getRestAPIActionDetails(actionID, true);
        if (!restAPIActionDetails.isEmpty()) {
        	String hookURL = restAPIActionDetails.getProperty("hookURL");
            actionExecution.put("ENDPOINTURL", hookURL);
            actionExecution.put("FORMMETHOD", restAPIActionDetails.getProperty("formSubmissionMethod"));
            actionExecution.put("PAYLOADTYPE", restAPIActionDetails.getProperty("payLoadType"));
            String[] hostDetails = hookURL.split("://");
            boolean isSSLEnabled = "https".equals(hostDetails[0]);
            StringTokenizer str = new StringTokenizer(hostDetails[1], "/");
            String hostName = str.nextToken();
            int port = -1;
            if (hostName.contains(":")) {
                String[] hostNameAndPort = hostName.split(":");
                hostName = hostNameAndPort[0];
                port = Integer.parseInt(hostNameAndPort[1]);
            }
            StringBuffer uriPath = new StringBuffer();
            while (str.hasMoreElements()) {
                uriPath.append("/").append(str.nextToken());
            }
            String username = null;
            String password = null;
            boolean isAuthenticationFailed = false;
            boolean isOAuth = "OAuth".equals(restAPIActionDetails.getProperty("authType"));
            Properties oAuthProperties = null;
            // The collector is built with its flag set to true only when the AMLog level is 4.
            URLDatacollectorUtil url = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
            if ("Basic / NTLM".equals(restAPIActionDetails.getProperty("authType"))) {
                username = restAPIActionDetails.getProperty("username");
                password = restAPIActionDetails.getProperty("password");
            } else if (isOAuth) {
                /*
                 * In case the user selects 'GET' as the HTTP method while using a provider
                 * that uses a POST method for sending access tokens, the access token will not
                 * get sent. This case will be handled here.
                 */
                oAuthProperties = getOAuthProperties(restAPIActionDetails);
                // An OAuth rejection sets resultValue and message but not "success". Because
                // "success" is then not "true", the code below counts the run as failed and may
                // send the error mail. No request is sent.
                if ("false".equals(oAuthProperties.get("success"))) {
                    result.put("resultValue", FormatUtil.getString("Failure"));
                    result.put("message", oAuthProperties.get("message"));
                    isAuthenticationFailed = true;
                }
            }
            if (!isAuthenticationFailed) {
                HashMap<String, String> headers = getHeaders(restAPIActionDetails);
                if (isOAuth) {
                    // RequestMethod 1 sends the token as a Bearer header. RequestMethod 2 sends it
                    // as the access_token form field, which setFormSubmissionDataType adds. The
                    // cast requires the provider properties to hold an Integer under this key.
                    int requestMethod = (int) oAuthProperties.get("RequestMethod");
                    if (requestMethod == 1) {
                        headers.put("Authorization", "Bearer " + oAuthProperties.getProperty("AccessToken"));
                    }
                }
                url.setHeaders(headers);
                url.setURLResponseLevel(false);
                url = setFormSubmissionDataType(url, restAPIActionDetails, result, isOAuth, oAuthProperties);
                url.setConnectionTimeout(Integer.parseInt(restAPIActionDetails.getProperty("timeout")));
                url.printHeaderAndParams(false);
                // getResponse returns the same table after handleResponses has written into it.
                result = getResponse(hostName, port, isSSLEnabled, username, password, uriPath.toString(), result, url, restAPIActionDetails.getProperty("displayName"));
            }

            // MESSAGE takes the plain-text alarm message from replacevalues when the caller
            // supplied that map, otherwise "-".
            actionExecution.put("MESSAGE",result.get("replacevalues") != null ? ((HashMap) result.get("replacevalues")).get("RCAMSG_PLAINTEXT") : "-");
            actionExecution.put("STATUS",result.get("success"));
            actionExecution.put("RESPONSEBODY",result.get("message"));
            // handleResponses stores "responseCode" as an Integer. The lower-case key is a
            // fallback, and "0" covers transport errors where only errorCode was set, such as an
            // unreachable host.
            actionExecution.put("RESPONSECODE",String.valueOf(result.get("responseCode") != null ? result.get("responseCode") : result.get("responsecode") != null ? result.get("responsecode") : "0"));
            // A mail action ID of "0" means no mail is configured for that outcome.
            boolean isSuccessMailIdConfigured = !"0".equals((String) restAPIActionDetails.get("successMailId"));
            boolean isErrorMailIdConfigured = !"0".equals((String) restAPIActionDetails.get("errorMailId"));
            boolean isActionExecutedSuccessfully = "true".equals(result.get("success"));
            // The caller's "name" entry is used. If it is absent, the text for action 7 reads
            // "null [ 7 ]".
            result.put("actionName",result.get("name") +" [ "+ actionID +" ]");
            // && binds tighter than ||, so mail goes out either for a success with a success mail
            // set or for a failure with an error mail set. Example: a success with successMailId
            // "0" and errorMailId "12" sends nothing.
            if (isActionExecutedSuccessfully && isSuccessMailIdConfigured || !isActionExecutedSuccessfully && isErrorMailIdConfigured) {
                boolean isTestAction = additionalInfo == null;
                // The $ tags in the notification's HTML and short messages are filled in place in
                // additionalInfo, so AMMailAction.sendMail receives the substituted text.
                if (additionalInfo != null && result.get("replacevalues") != null) {
                    HashMap replaceVals = (HashMap) result.get("replacevalues");
                    if (additionalInfo.get("htmlmessage") != null) {
                        String notifHtmlMsg = (String) additionalInfo.get("htmlmessage");
                        notifHtmlMsg = FaultUtil.replaceAllDollarTags(notifHtmlMsg, replaceVals);
                        additionalInfo.put("htmlmessage", notifHtmlMsg);
                    }
                    if (additionalInfo.get("shortmessage") != null) {
                        String notifShortMsg = (String) additionalInfo.get("shortmessage");
                        notifShortMsg = FaultUtil.replaceAllDollarTags(notifShortMsg, replaceVals);
                        additionalInfo.put("shortmessage", notifShortMsg);
                    }
                }
                if (isTestAction) {
                    AMMailAction.sendMail(result, restAPIActionDetails, isTestAction, additionalInfo, actionID, "REST API Action Test Notification");
                } else {
                    AMMailAction.sendMail(result, restAPIActionDetails, isTestAction, additionalInfo, actionID, "REST API Action Notification");
                }
            }
        } else {
            // Reached when the action has no row or the load failed. The result gets an explicit
            // failure, and the run is still recorded below.
            result.put("success", "false");
            result.put("message", FormatUtil.getString("am.restapiaction.execute.empty.property", new String[]{String.valueOf(actionID)}));
            actionExecution.put("STATUS","false");
            actionExecution.put("MESSAGE",FormatUtil.getString("am.restapiaction.execute.empty.property", new String[]{String.valueOf(actionID)}));
            AMLog.logActionInfo("RestAPIAction :: executeAction() | RestAPIAction detail is empty for action id : " + actionID);
        }
    } catch (Exception e) {
        // Any exception, such as a bad URL, a non-numeric timeout or a response without a parsable
        // code, updates only the execution record. The result keeps whatever entries were written
        // before the throw.
        actionExecution.put("STATUS","false");
        actionExecution.put("MESSAGE",e.getMessage());
        AMLog.logActionInfo("RestAPIAction :: executeAction() | Error occurred in this method, action id is : " + actionID + " Error message is : " + e.getMessage());
        e.printStackTrace();
    }
    // Placed after the try/catch so that every call, including failed ones, adds a
    // triggered-action record.
    ActionsUtil.addTriggeredActionDetails(actionExecution, ActionsUtil.ACTION_TYPE_MODULE.AM_RESTAPI_ACTION_EXECUTION);
    return result;
    }

    /**
     * Fetches the provider's properties and checks them against the action's method and payload.
     * RequestMethod 2 means the token must travel in a POST form body. So a GET, or a POST whose
     * payload type is not FORM, is refused by adding success "false" and a localized message. PUT,
     * PATCH and DELETE pass this check unchanged, and RequestMethod 1 is never refused here.
     */
    private static Properties getOAuthProperties(Properties restAPIActionDetails) {
        OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
        Properties oAuthProperties = oauthUtil.getOAuthProps(Long.parseLong(restAPIActionDetails.getProperty("oAuthProvider")));
        int requestMethod = (int) oAuthProperties.get("RequestMethod");
        String formSubmissionMethod = restAPIActionDetails.getProperty("formSubmissionMethod");

        if (requestMethod == 2) {
            if ("GET".equalsIgnoreCase(formSubmissionMethod)) {
                AMLog.debug("RestAPIAction :: getOAuthProperties() - error : User is making a GET request to a URL in which the access tokebn has be sent as POST payload.");
                oAuthProperties.put("success", "false");
                oAuthProperties.put("message", FormatUtil.getString("am.restapi.oauthprovider.method.error"));
                return oAuthProperties;
            } else if ("POST".equalsIgnoreCase(formSubmissionMethod)
                    && !"FORM".equalsIgnoreCase(restAPIActionDetails.getProperty("payLoadType"))) {
                AMLog.debug("RestAPIAction :: getOAuthProperties() - error : User selected payload type which is not FORM with a OAuth provider which is configured to send authentication params as POST Form data.");
                oAuthProperties.put("success", "false");
                oAuthProperties.put("message", FormatUtil.getString("am.restapi.oauthprovider.payload.error", new String[]{restAPIActionDetails.getProperty("payLoadType")}));
                return oAuthProperties;
            }
        }
        return oAuthProperties;
    }

    /**
     * Attaches the body to the collector according to payLoadType. JSON, TEXT and XML use
     * customParameters as a template, and anything else is treated as form fields. When the result
     * holds no "replacevalues" map, templates are sent as stored, without $ tag substitution.
     * Returns the same collector object.
     */
    private static URLDatacollectorUtil setFormSubmissionDataType(URLDatacollectorUtil url, Properties restAPIActionDetails, Hashtable result, boolean isOAuth, Properties oAuthProperties) {
    	String formSubmissionData = getFormSubmissionType(restAPIActionDetails.getProperty("formSubmissionMethod"));
    	HashMap<String, String> replaceValues = (HashMap) result.get("replacevalues");
        if ("JSON".equals(restAPIActionDetails.getProperty("payLoadType"))) {
            JSONObject json = generateJSON(restAPIActionDetails, replaceValues);
            url.setFormSubmissionData(formSubmissionData, json);
        }
        else if("TEXT".equals(restAPIActionDetails.getProperty("payLoadType")))
        {
            String text = restAPIActionDetails.getProperty("customParameters");
            if(replaceValues!=null){
                // When the global flag is on, severity number 5 is sent as 0 and other values are
                // unchanged, so "5" becomes "0" while "1" stays "1". This runs before the general
                // substitution, so that pass no longer sees the tag.
                if(DBUtil.getGlobalConfigValueasBoolean("am.restapiaction.clear.severity.custom") && text.contains("$SEVERITYASNUMBER")){
                    String severity=FaultUtil.replaceAllDollarTags("$SEVERITYASNUMBER",replaceValues);
                    if("5".equals(severity)){
                        severity="0";
                    }
                    text = text.replace("$SEVERITYASNUMBER",severity);
                }
                text = FaultUtil.replaceAllDollarTags(text, replaceValues );
            }
            url.setTextPayload(formSubmissionData, text);
        }
    	else if("XML".equals(restAPIActionDetails.getProperty("payLoadType")))
        {
            String xml = restAPIActionDetails.getProperty("customParameters");
            if(replaceValues!=null){
                // The directory path is XML-escaped before insertion, so characters such as & or <
                // in it stay valid inside the XML document. The general pass afterwards fills the
                // remaining tags without escaping.
                if(xml.contains("$FILE_DIR_PATH")){
                    xml = xml.replace("$FILE_DIR_PATH", StringEscapeUtils.escapeXml10(FaultUtil.replaceAllDollarTags("$FILE_DIR_PATH", replaceValues )));
                }
                xml = FaultUtil.replaceAllDollarTags(xml, replaceValues );
            }
            url.setFormSubmissionData(formSubmissionData, xml);
        }
        else {
		HashMap<String, String> map = getCustomParamsWithReplaceTags(restAPIActionDetails, result);
		if (isOAuth) {
			int requestMethod = (int) oAuthProperties.get("RequestMethod");
			if (requestMethod == 2) {
				// The OAuth token joins the form fields only for RequestMethod 2. For
				// RequestMethod 1, executeAction has already put it in the Authorization header.
				map.put("access_token", oAuthProperties.getProperty("AccessToken"));
			}
		}
		url.setFormSubmissionData(formSubmissionData, map);
    }
    	return url;
    }

	/**
	 * Turns customParameters, a JSON array of objects, into URL-encoded form fields in order.
	 * Example: [{"a":"1"},{"b":"x y"}] gives a=1, then b=x+y. A repeated key keeps its last value.
	 * "NA", or any text that is not a JSON array, yields an empty map after the JSONException is
	 * printed.
	 */
	private static HashMap<String, String> getCustomParamsWithReplaceTags(Properties restAPIActionDetails,
			Hashtable result) {
		LinkedHashMap<String, String> returnMap = new LinkedHashMap<String, String>();
		String customParameter = restAPIActionDetails.getProperty("customParameters");
		HashMap<String, String> replaceValues = (HashMap) result.get("replacevalues");
		if (customParameter != null && !customParameter.equals("NA") && replaceValues != null) {
			// The message tags are JSON-escaped and then HTML-unescaped before insertion. Quotes
			// and line breaks in the alarm text therefore do not break the JSON array parsed
			// below, and HTML entities come out as plain characters.
			if (customParameter.contains("$RCAMESSAGE")) {
				customParameter = customParameter.replace("$RCAMESSAGE",
						StringEscapeUtils.unescapeHtml4(StringEscapeUtils.escapeJson(
								FaultUtil.replaceAllDollarTags("$RCAMESSAGE", replaceValues))));
			}
			if (customParameter.contains("$RCAMSG_PLAINTEXT")) {
				customParameter = customParameter.replace("$RCAMSG_PLAINTEXT",
						StringEscapeUtils.unescapeHtml4(StringEscapeUtils.escapeJson(FaultUtil
								.replaceAllDollarTags("$RCAMSG_PLAINTEXT", replaceValues))));
			}
			if (customParameter.contains("$FILE_DIR_PATH")) {
				customParameter = customParameter.replace("$FILE_DIR_PATH", StringEscapeUtils.unescapeHtml4(
						StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$FILE_DIR_PATH", replaceValues))));
			}
			customParameter = FaultUtil.replaceAllDollarTags(customParameter, replaceValues);
		}
		JSONArray customParameterArray;
		try {
			customParameterArray = new JSONArray(customParameter);
			String key = "";
			String value = "";
			if (customParameterArray != null && !customParameter.equals("NA")) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < customParameterArray.length(); i++) {
					json = customParameterArray.getJSONObject(i);
					Iterator keys = json.keys();
					while (keys.hasNext()) {
						key = keys.next().toString();
						value = json.getString(key);
						// The single-argument URLEncoder.encode uses the platform default charset,
						// and spaces become "+".
						returnMap.put(URLEncoder.encode(key), URLEncoder.encode(value));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnMap;
	}
    /**
     * Parses customParameters as one JSON object after filling $ tags. The four text-bearing tags
     * are JSON-escaped first so their values fit inside string literals. Unlike the form branch,
     * they are not HTML-unescaped. Returns null, after logging, when the text is not valid JSON.
     */
    public static JSONObject generateJSON(Properties restAPIActionDetails, HashMap<String,String> replaceValues) {
        JSONObject json = null;
        String customParameter = restAPIActionDetails.getProperty("customParameters");
        if(replaceValues !=null)
        {
            if(customParameter.contains("$RCAMESSAGE")){
                customParameter = customParameter.replace("$RCAMESSAGE", StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$RCAMESSAGE", replaceValues )));
            }
            if(customParameter.contains("$RCAMSG_PLAINTEXT")){
                customParameter = customParameter.replace("$RCAMSG_PLAINTEXT", StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$RCAMSG_PLAINTEXT", replaceValues )));
            }
            if(customParameter.contains("$SHORT_MESSAGE"))
            {
                customParameter = customParameter.replace("$SHORT_MESSAGE", StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$SHORT_MESSAGE", replaceValues )));
            }
            if(customParameter.contains("$FILE_DIR_PATH")){
                customParameter = customParameter.replace("$FILE_DIR_PATH", StringEscapeUtils.escapeJson(FaultUtil.replaceAllDollarTags("$FILE_DIR_PATH", replaceValues )));
            }
            if(DBUtil.getGlobalConfigValueasBoolean("am.restapiaction.clear.severity.custom") && customParameter.contains("$SEVERITYASNUMBER"))
            {
                String severity=FaultUtil.replaceAllDollarTags("$SEVERITYASNUMBER",replaceValues);
                if("5".equals(severity)){
                    severity="0";
                }
                customParameter = customParameter.replace("$SEVERITYASNUMBER",severity);
            }
            // Runs after the targeted replacements, so it fills only the tags those steps did not
            // handle, without JSON escaping.
            customParameter = FaultUtil.replaceAllDollarTags(customParameter, replaceValues );
        }
        try {
            json = new JSONObject(customParameter);
        } catch (JSONException e) {
            AMLog.logActionInfo("RestAPIAction :: generateJSON() - Error in generating JSON : Error message is : " + e.getMessage());
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Builds request headers from requestHeaders, which has the same array-of-objects shape as the
     * form parameters but is not URL-encoded. A non-empty userAgent is then added as "user-agent",
     * replacing any header of exactly that name. On a JSONException, the headers parsed so far are
     * returned and the user agent is not added.
     */
    private static HashMap<String, String> getHeaders(Properties restAPIActionDetails) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String key = "";
        String value = "";
        JSONArray requestHeadersArray;
        try {
            requestHeadersArray = new JSONArray(restAPIActionDetails.getProperty("requestHeaders"));
            JSONObject json = new JSONObject();
            for(int i =0; i<requestHeadersArray.length();i++)
            {
                json = requestHeadersArray.getJSONObject(i);
                Iterator keys = json.keys();
                while(keys.hasNext())
                {
                    key = keys.next().toString();
                    value = json.getString(key);
                    map.put(key,value);
                }
            }
            String userAgent = restAPIActionDetails.getProperty("userAgent");
            if (!"".equals(userAgent) && userAgent != null) {
                map.put("user-agent", userAgent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Maps the HTTP method to the one-letter code URLDatacollectorUtil takes, for example "PATCH"
     * to "A". The match is case-sensitive: any other string, such as "get", gives "", and a null
     * method throws NullPointerException.
     */
    private static String getFormSubmissionType(String formSubmissionMethod) {
    	 String methodType ="";
    	 switch(formSubmissionMethod){
         case "GET":
        	 methodType = "G";
             break;
         case "POST":
        	 methodType = "P";
             break;
         case "PUT":
        	 methodType = "U";
             break;
         case "DELETE":
        	 methodType = "D";
             break;
         case "PATCH":
        	 methodType = "A";
             break;
         
     }
		return methodType;
	}
    /**
     * Sends the prepared request and stores the handled response in result. The proxy is used when
     * ProxyUtil requires it for either the host as given or its canonical name. If the name cannot
     * be resolved, the canonical name passed to ProxyUtil is "".
     */
    public static Hashtable getResponse(String hostName, int port, boolean isSSLEnabled, String username, String password, String uriPath, Hashtable result, URLDatacollectorUtil url, String displayName) {
        HashMap hashMap = new HashMap<>();
        String fqdnHostName = "";
        try {
            fqdnHostName = InetAddress.getByName(hostName).getCanonicalHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        url.encodedPostPayload(true);
        if(!ProxyUtil.isProxyRequired(hostName) && !ProxyUtil.isProxyRequired(fqdnHostName)) {
            hashMap = url.getData(hostName, port, isSSLEnabled, username, password, uriPath, false, null, true);
        } else {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            hashMap = url.getData(hostName, port, isSSLEnabled, username, password, uriPath, true, proxyprop, true);
        }
        result = handleResponses(hashMap,result,displayName, hostName);
        String htmlResponse = (String) hashMap.get("htmlresponse");
        // no response (a host that cannot be reached): the error that handleResponses put stands
        if (htmlResponse == null) {
            return result;
        }
        String contentLength = getContentLength(hashMap);
        // Without a parsable header, the length falls back to the body's character count, so "ok"
        // gives "2". This can differ from the byte count for non-ASCII text.
        contentLength = contentLength != null ? contentLength : String.valueOf(htmlResponse.length());
        String contentType = getContentType(hashMap);
        // text/html is assumed when no Content-Type header is found.
        contentType = contentType != null ? contentType : "text/html";
        result.put("htmlResponse", htmlResponse);
        result.put("contentLength", contentLength);
        result.put("contentType", contentType);
        return result;
    }
    /**
     * Reads the length out of the escaped header text, e.g. "Content-Length: 512&lt;br&gt;" yields
     * ": 512" after the first cut and "512" after dropping two characters; any parse failure
     * returns null.
     */
    private static String getContentLength(HashMap hashMap) {
    	  String contentLength = null;
          String responseHeaders = null;
          try {
              responseHeaders = (String) hashMap.get("responseHeaders");
                  // The header name match here is case-sensitive, unlike in getContentType. When
                  // "Content-Length" or "&lt;" is absent, indexOf returns -1 and substring throws
                  // into the catch.
                  contentLength=responseHeaders.substring(responseHeaders.indexOf("Content-Length"),responseHeaders.length());
                  contentLength=contentLength.substring(contentLength.indexOf(":"),contentLength.indexOf("&lt;"));
                  contentLength = contentLength.substring(2,contentLength.length());
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
          return contentLength;
    }
    /**
     * Finds the first Content-Type header, case-insensitively, and returns its media type without
     * parameters. Example: "content-type: application/json; charset=UTF-8" gives
     * "application/json". Returns null when the header is missing, when SecurityUtil.isValid
     * rejects the header text, or on any exception.
     */
    public static String getContentType(HashMap hashMap){
        String contentType = null;
        try {
            String responseHeaders = (String)hashMap.get("responseHeaders");
            if (SecurityUtil.isValid(responseHeaders)) {
                Pattern patternCType = Pattern.compile("Content-Type\\s*:\\s*([^;\\r\\n]+)", Pattern.CASE_INSENSITIVE);
                Matcher matcherCType = patternCType.matcher(responseHeaders);
                if (matcherCType.find()) {
                    contentType = matcherCType.group(1).trim();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentType;
    }

    /**
     * Maps the collector's reply onto result. resultValue starts as Failure and changes only for a
     * 2xx code. A 2xx code keeps the body as the message. 404 and other positive codes get a
     * localized text, with 401 giving "Authentication failed". Zero or negative codes are
     * transport failures described by the collector's error code. "responsecode" must hold a
     * number, or parseInt throws to the caller. The message is never null.
     */
    public static Hashtable handleResponses(HashMap<String, Object> hashMap, Hashtable result, String displayName, String hostName)
    {
        String response = "";
        result.put("resultValue", FormatUtil.getString("Failure"));
        int responseCode  = Integer.parseInt((String)hashMap.get("responsecode"));
        if(responseCode >= 200 && responseCode < 300)
        {   // Succeeded Response
            response =  (String) hashMap.get("htmlresponse");
            result.put("success", "true");
            result.put("responseCode", responseCode);
            result.put("resultValue", FormatUtil.getString("Success"));
            AMLog.info("RestAPIAction :: handleResponses() - Response message is : " + hashMap);
        }
        else if(responseCode == 404)
        {   // Page not found
            response = FormatUtil.getString("404");
            result.put("success", "false");
            result.put("responseCode", responseCode);
            AMLog.logActionInfo("RestAPIAction :: handleResponses() - Response message is : " + hashMap);
        }
        else
        {   // Failure Response
            result.put("success", "false");
            if(responseCode <= 0){
                // The error code may arrive under either key, and when both are missing
                // parseInt(null) throws NumberFormatException. Example: responsecode "-1" with
                // errorCode "5301" gives the localized unknown-host text with the host name filled
                // in.
                String errorcode = hashMap.get("errorCode")!=null?(String)hashMap.get("errorCode") : (String)hashMap.get("error_code");
                int errorCode = Integer.parseInt(errorcode);
                if(errorCode == 5401) // Unable to reach URL. Reported by URL Datacollector.
                {
                    response = FormatUtil.getString("am.restapiaction.url.notreachable.text");
                }
                else if(errorCode == 5301) // Unknown Host Exception.
                {
                    response = FormatUtil.getString("eum.dc.errorcode."+errorCode,new String[]{hostName});
                }
                else{
                    response = FormatUtil.getString("eum.dc.errorcode."+errorCode);
                }
                result.put("errorCode", errorCode);
            }
            else {
                if (responseCode == 401) {
                    response = FormatUtil.getString("Authentication failed");
                } else {
                    response = FormatUtil.getString(String.valueOf(responseCode));
                }
                result.put("responseCode", responseCode);
            }
            AMLog.logActionInfo("RestAPIAction :: handleResponses() - Response message is : " + hashMap);
        }
        result.put("message", response != null ? response : "");
        return result;
    }
       
}
