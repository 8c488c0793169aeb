/*
 * Calls a Jira server's REST API for an OpManager integration, with every method static and no
 * state kept between calls. Each public method builds a Basic Authorization header through
 * getBasicAuthAsEncodedString, appends a fixed REST path to the caller's base url, and runs one
 * request through HttpMethodBuilder on the passed-in OpManagerHTTPClient. setPropertyToIssue is
 * the exception, since it can send one PUT per custom property. The raw OpManagerResponse is
 * returned unparsed, so callers read the JSON. Methods differ mainly in endpoint, query
 * parameters, request body and how failures are logged and rewrapped.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.JiraConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraComment;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraIssue;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraTransitionsResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The class holds only static methods and no fields, so concurrent calls share nothing except the
 * client and loggers they are given.
 */
@SuppressWarnings("unchecked")
public class JiraAPIHandler {
 
	/**
	 * Builds the HTTP Basic credential value: "user:pass" is UTF-8 encoded, Base64 encoded, and
	 * prefixed with "Basic ". For example, user "a" and pass "b" give "a:b", whose bytes 61 3A 62
	 * encode to "YTpi", so the result is "Basic YTpi". A null user or pass is concatenated as the
	 * text "null".
	 */
	private static String getBasicAuthAsEncodedString(String user, String pass) throws TPIException {
		String authorizationHeaderString = null;
		Base64.Encoder encoder = Base64.getEncoder();
		String actualData = user + ":" + pass;
		try {
			// UTF-8 is a charset every Java runtime must support, so the catch below is not
			// expected to run in practice.
			String encodedString = encoder.encodeToString(actualData.getBytes("UTF-8"));
			authorizationHeaderString = "Basic " + encodedString;
		} catch (UnsupportedEncodingException e) {
			// The internal_error text and the encoder's message are joined with no separator, and
			// the result is tagged with the common Jira error code.
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error") + e.getMessage(), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
		return authorizationHeaderString;
	}

	/**
	 * This methods checks if the basic auth credentials are valid. Returns success if valid
	 * @param httpClient
	 * @param url
	 * @param userName
	 * @param password
	 * @throws TPIException 
	 */
	public static OpManagerResponse checkAuth(OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException {

		// Checks credentials by listing projects, using the same endpoint as listProjects. A
		// successful execute returns the response as it is, and the caller must judge its content.
		String authURL = null;
		OpManagerResponse response = null;

		try {
			// Read calls send an accept header for JSON, unlike the write methods further down,
			// which send only Content-Type and Authorization.
			BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("accept", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password))};
			authURL = url + "/rest/api/2/project";

			response = new HttpMethodBuilder(httpClient, authURL).createGet().setHeaders(headersList).execute();
			return response;
		} catch (TPIException tpiexe) {
			// The original failure text is written only to the error log, because the exception
			// thrown below carries just the generic invalid_request message.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Exception in Auth : " + tpiexe.getMessage());
			if(response != null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Auth Response :" + response.getContent());
			}			
			// Any TPIException from encoding or from the request is replaced by invalid_request.
			// Callers therefore cannot tell a bad password from a network failure through the
			// exception alone.
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}

	/**
	 * This methods gets all the available projects of which we can create an issue.
	 * @param httpClient
	 * @param url
	 * @param userName
	 * @param password
	 * @throws TPIException 
	 */
	public static OpManagerResponse listProjects(OpManagerHTTPClient httpClient, String url, String userName, String password) throws TPIException {
		OpManagerResponse response = null;


		try {
			
		// This request is identical to checkAuth's. Only the log labels differ, so a change to one
		// endpoint or header set should usually be mirrored in the other.
		BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("accept", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password))};
		
		String getProjectsURL = url + "/rest/api/2/project";
		response = new HttpMethodBuilder(httpClient, getProjectsURL).createGet().setHeaders(headersList).execute();
		return response;
		} catch (TPIException tpiexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Exception in getProject : " + tpiexe.getMessage());
			if (response != null) {
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("project Response :" + response.getContent());
			}
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Lists issue types for one project, and the boolean selects between two URL shapes of the
	 * createmeta endpoint. Failures are logged and rethrown as invalid_request, exactly as in
	 * checkAuth.
	 */
	public static OpManagerResponse getIssueTypes(OpManagerHTTPClient httpClient, String url, String userName, String password, String projectKey, boolean isJiraOPGreaterThan900003) throws TPIException {		
		OpManagerResponse response = null;
		try {			
			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),  new BasicHeader("accept", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password))};
			String getIssuesURL = url + "/rest/api/2/issue/createmeta";
			if( isJiraOPGreaterThan900003 ){
				// With the flag set and projectKey "OPM", the request goes to url +
				// "/rest/api/2/issue/createmeta/OPM/issuetypes" with no query string.
				getIssuesURL = getIssuesURL+"/"+projectKey+"/issuetypes";
				response = new HttpMethodBuilder(httpClient, getIssuesURL).createGet().setHeaders(headersList).execute();
			}else{
				// Without the flag, the key travels as a query parameter instead, giving
				// ".../issue/createmeta?projectKeys=OPM".
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("projectKeys",projectKey));
				response = new HttpMethodBuilder(httpClient, getIssuesURL).createGet().setHeaders(headersList).setQueryParams(nameValuePairs).execute();
			}
			return response;
		} catch (TPIException tpiexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Exception in getIssue : " + tpiexe.getMessage());
			if (response != null) {
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Issue Response :" + response.getContent());
			}
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Fetches the field metadata needed to create an issue of one type in one project, using the
	 * same flag-driven choice of URL shape as getIssueTypes.
	 */
	public static OpManagerResponse getIssueFields(OpManagerHTTPClient httpClient,String url,String userName, String password, String issueType,String projectKey,boolean isJiraOPGreaterThan900003) throws TPIException {
		OpManagerResponse response = null;
		
		try {

			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),  new BasicHeader("accept", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password))};
			String getIssueFieldsURL = url + "/rest/api/2/issue/createmeta";
			if( isJiraOPGreaterThan900003 ){
				// With the flag set, projectKey "OPM" and issueType "10001" give
				// ".../createmeta/OPM/issuetypes/10001". In this form issueType is used as a path
				// segment.
				getIssueFieldsURL = getIssueFieldsURL+"/"+projectKey+"/issuetypes"+"/"+issueType;
				response = new HttpMethodBuilder(httpClient, getIssueFieldsURL).createGet().setHeaders(headersList).execute();
			}else{
				// In the query form, issueType is sent as issuetypeNames, and
				// expand=projects.issuetypes.fields asks for the field definitions nested inside
				// each issue type. An example is
				// "?projectKeys=OPM&issuetypeNames=Task&expand=projects.issuetypes.fields".
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("projectKeys", projectKey));
				nameValuePairs.add(new BasicNameValuePair("issuetypeNames", issueType));
				nameValuePairs.add(new BasicNameValuePair("expand", "projects.issuetypes.fields"));
				response = new HttpMethodBuilder(httpClient, getIssueFieldsURL).createGet().setQueryParams(nameValuePairs).setHeaders(headersList).execute();
			}
			return response;
			
		} catch (TPIException tpiexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Exception in getIssueFields : " + tpiexe.getMessage());
			if (response != null) {
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Issue Fields Response :" + response.getContent());
			}
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		} catch(Exception e){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Exception in getIssueField : " + e.getMessage());
			throw new TPIException( TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}
	/**
	 * Sends a GET to a complete URL supplied by the caller, for example an autocomplete link taken
	 * from field metadata, so no REST path is added here. There is no catch block, so a
	 * TPIException from encoding or execute reaches the caller unchanged.
	 */
	public static OpManagerResponse getFieldValuesForAutoCompleteURL(OpManagerHTTPClient httpClient,String url,String userName, String password) throws TPIException{

		BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),  new BasicHeader("accept", "application/json"),  new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password))};
		OpManagerResponse response = null;
		// An empty search term is replaced with "." when the URL ends in "=" and has a query= or
		// username= parameter. For example, ".../user/search?username=" becomes
		// ".../user/search?username=.", which matches the fixed username value that getUsers
		// sends.
		if (url.endsWith("=") && (url.contains("query=") || url.contains("username="))) {
			url = url + ".";
		}

		response = new HttpMethodBuilder(httpClient, url).createGet().setHeaders(headersList).execute();
		return response;	
	}
	/**
	 * This methods gets all the available project statuses.
	 * @param httpClient
	 * @param url
	 * @param projectKey
	 * @param userName
	 * @param password
	 * @throws TPIException 
	 */
	public static OpManagerResponse getStatuses(OpManagerHTTPClient httpClient, String url, String projectKey, String userName, String password) throws TPIException {

		// Lists the statuses of a project by placing projectKey directly in the path. With no try
		// block, a TPIException propagates unchanged and no logging happens.
		BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)),new BasicHeader("accept", "application/json")};
		OpManagerResponse response = null;
		String getStatusesURL = url + "/rest/api/2/project/" + projectKey + "/statuses";
		response = new HttpMethodBuilder(httpClient, getStatusesURL).createGet().setHeaders(headersList).execute();
		return response;
	}


	/**
	 * This methods creates a JIRA using the values present in JIRA model for creating an issue POST call body.
	 * @param httpClient
	 * @param url
	 * @param jiraIssue
	 * @param customFieldsID
	 * @param userName
	 * @param password
	 * @throws TPIException
	 */
	public static OpManagerResponse createIssueJira(OpManagerHTTPClient httpClient, String url, JiraIssue jiraIssue, List<TPIProps> customFieldsID, String userName, String password) throws TPIException {
		// The debug flag is read once, so logging stays consistent for the whole call even if the
		// setting changes midway.
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		try {
			JSONObject postEntity = new JSONObject ();
			// Jira's create call expects the issue fields nested under "fields", so the model's
			// JSON is wrapped as {"fields": {...}} rather than sent bare.
			postEntity.put("fields", jiraIssue.toJSONObject());

			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)) };

			// The body is encoded explicitly as UTF-8, so non-ASCII summaries and descriptions
			// keep their characters.
			HttpEntity httpEntity = new StringEntity(postEntity.toString(), "UTF-8");
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API createIssueJira Starts ***");
				TPIConstants.getDebugLogger().log("Jira API createIssueJira: postEntity: "+postEntity);
				TPIConstants.getDebugLogger().log("Jira API createIssueJira: URL: "+(url+"/rest/api/2/issue"));
			}
			
			// The POST goes to url + "/rest/api/2/issue". The response, including any error body,
			// is returned for the caller to parse.
			OpManagerResponse response = new HttpMethodBuilder(httpClient, url + "/rest/api/2/issue").createPost().setHeaders(headersList).setEntity(httpEntity).execute();
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API createIssueJira: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** Jira API createIssueJira ends ***");
			}
			return response;
		} catch (TPIException tpiex) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API createIssueJira: TPIException: "+tpiex.getMessage()+" Error Code:"+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** Jira API createIssueJira TPIException ends ***");
			}
			throw tpiex;
		} catch (Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API createIssueJira: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** Jira API createIssueJira Exception ends ***");
			}
			throw e;
		}
	}
	/**
	 * This methods creates a JIRA comment using the values present in JIRACOMMENT model for adding comments to an existing issue in JIRA.
	 * @param httpClient
	 * @param url
	 * @param jiraCommentModel
	 * @param customFieldsID
	 * @param userName
	 * @param password
	 * @throws TPIException
	 */
	public static OpManagerResponse addCommentToIssue(OpManagerHTTPClient httpClient, String url, JiraComment jiraCommentModel, List<TPIProps> customFieldsID, String userName, String password) throws TPIException  {
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		try {

			// The issue id from the comment model is placed in the path. For example, id 10234
			// gives url + "/rest/api/2/issue/10234/comment".
			String addCommentURL = url + "/rest/api/2/issue/" + jiraCommentModel.getIssueid() + "/comment";
			JSONObject postEntity = new JSONObject ();
			// The request body has a single "body" key holding the model's description text.
			postEntity.put("body",jiraCommentModel.getDescription());

			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)) };
			HttpEntity httpEntity = new StringEntity(postEntity.toString(), "UTF-8");
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API addCommentToIssue Starts ***");
				TPIConstants.getDebugLogger().log("Jira API addCommentToIssue: postEntity: "+postEntity);
				TPIConstants.getDebugLogger().log("Jira API addCommentToIssue: addCommentURL: "+addCommentURL);
			}
			
			OpManagerResponse response = new HttpMethodBuilder(httpClient, addCommentURL).createPost().setHeaders(headersList).setEntity(httpEntity).execute();
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API addCommentToIssue: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** Jira API addCommentToIssue ends ***");
			}
			return response;
		}catch (TPIException tpiex) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API addCommentToIssue: TPIException: "+tpiex.getMessage()+" Error Code:"+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** Jira API addCommentToIssue TPIException ends ***");
			}
			throw tpiex;
		} catch (Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API addCommentToIssue: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** Jira API addCommentToIssue Exception ends ***");
			}
			throw e;
		}
	}
	/**
	 * This methods applies a transition to an issue using the values present in the JiraTransitionsResponse model and the issue id from the JiraComment model.
	 * @param httpClient
	 * @param url
	 * @param jiraTransitionsResponse
	 * @param jiraComment
	 * @param userName
	 * @param password
	 * @throws TPIException
	 */
	public static OpManagerResponse setIssueSeverity(OpManagerHTTPClient httpClient, String url, JiraTransitionsResponse jiraTransitionsResponse, JiraComment jiraComment, String userName, String password) throws TPIException  {
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		try {
			// Despite its name, this method POSTs a workflow transition: the body is the
			// transition model's own JSON, sent without an outer wrapper. It goes to the same path
			// that getTransitionsForIssue reads.
			String setTransitionURL = url + "/rest/api/2/issue/" + jiraComment.getIssueid() + "/transitions";
			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)) };
			JSONObject postEntity  = jiraTransitionsResponse.toJSONObject();
			HttpEntity httpEntity = new StringEntity(postEntity.toString(), "UTF-8");
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API setIssueSeverity Starts ***");
				TPIConstants.getDebugLogger().log("Jira API setIssueSeverity: postEntity: "+postEntity);
				TPIConstants.getDebugLogger().log("Jira API setIssueSeverity: setTransitionURL: "+setTransitionURL);
			}
			
			OpManagerResponse response = new HttpMethodBuilder(httpClient, setTransitionURL).createPost().setHeaders(headersList).setEntity(httpEntity).execute();
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API setIssueSeverity: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** Jira API setIssueSeverity ends ***");
			}
			return response;
		} catch (TPIException tpiex) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API setIssueSeverity: TPIException: "+tpiex.getMessage()+" Error Code:"+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** Jira API setIssueSeverity TPIException ends ***");
			}
			throw tpiex;
		}catch (Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API setIssueSeverity: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** Jira API setIssueSeverity Exception ends ***");
			}
			throw e;
		}
	}


	/**
	 * This methods gets the possible transitions of an issue using the issue id from the JiraComment model.
	 * @param httpClient
	 * @param url
	 * @param jiraCommentModel
	 * @param userName
	 * @param password
	 * @throws TPIException
	 */
	public static OpManagerResponse getTransitionsForIssue(OpManagerHTTPClient httpClient,String url,JiraComment jiraCommentModel,String userName, String password) throws TPIException {
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse transitionResponse = null;
		try {
			// Reads the transitions currently available for the issue. Their ids can be placed in
			// a JiraTransitionsResponse for setIssueSeverity, which POSTs to this same path.
			String getTransitionsURL = url + "/rest/api/2/issue/" + jiraCommentModel.getIssueid() + "/transitions";
			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)) };
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API getTransitionsForIssue Starts ***");
				TPIConstants.getDebugLogger().log("Jira API getTransitionsForIssue: getTransitionsURL: "+getTransitionsURL);
			}
			
			transitionResponse = new HttpMethodBuilder(httpClient, getTransitionsURL).createGet().setHeaders(headersList).execute();
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getTransitionsForIssue: Response: "+transitionResponse.getContent());
				TPIConstants.getDebugLogger().log("*** Jira API getTransitionsForIssue ends ***");
			}
			return transitionResponse;
		}catch (TPIException tpiex) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getTransitionsForIssue: TPIException: "+tpiex.getMessage()+" Error Code:"+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** Jira API getTransitionsForIssue TPIException ends ***");
			}
			throw tpiex;
		}  catch (Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getTransitionsForIssue: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** Jira API getTransitionsForIssue Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * This method is used to get the status of an issue.
	 * @param httpClient
	 * @param url
	 * @param issueId
	 * @param userName
	 * @param password
	 * @throws TPIException
	 */
	public static OpManagerResponse getIssueStatus(OpManagerHTTPClient httpClient, String url, Long issueId, String userName, String password) throws TPIException
	{      
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse statusResponse = null;
		String getIssueUrl = null;
        try 
        {
        	// The numeric issueId is appended through string concatenation, so 10234 becomes
        	// ".../issue/10234" and a null id becomes ".../issue/null".
        	getIssueUrl = url +"/rest/api/2/issue/" + issueId;
        	List<NameValuePair> nameValuePairs = new ArrayList<>();
    		// fields=status asks Jira to return only the status field rather than the whole issue.
    		// This keeps the response small for status polling.
    		nameValuePairs.add(new BasicNameValuePair("fields", "status"));			
    		BasicHeader[] headersList= new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)) };
    		
    		if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API getIssueStatus Starts ***");
				TPIConstants.getDebugLogger().log("Jira API getIssueStatus: nameValuePairs: "+nameValuePairs);
				TPIConstants.getDebugLogger().log("Jira API getIssueStatus: getIssueUrl: "+getIssueUrl);
			}
    		
    		statusResponse = new HttpMethodBuilder(httpClient, getIssueUrl).createGet().setQueryParams(nameValuePairs).setHeaders(headersList).execute();
    		if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getIssueStatus: Response: "+statusResponse.getContent());
				TPIConstants.getDebugLogger().log("*** Jira API getIssueStatus ends ***");
			}
    		return statusResponse;
        } catch(TPIException tpiex){
        	if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getIssueStatus: TPIException: "+tpiex.getMessage()+" Error Code:"+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** Jira API getIssueStatus TPIException ends ***");
			}
        	throw tpiex;
        }  catch (Exception e) {
        	if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getIssueStatus: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** Jira API getIssueStatus Exception ends ***");
			}
            throw e;
        }
	}

	/**
	 * Stores custom values as issue properties with one PUT per entry. The call returns nothing:
	 * responses are only debug-logged, and failures surface as exceptions.
	 */
	public static void setPropertyToIssue(OpManagerHTTPClient httpClient,String url,JiraIssue jiraIssue, String issueID, String userName, String password) throws TPIException{
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		
		try {
			JSONObject postEntity;
			HttpEntity httpEntity;
			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)) };
			
			/* Setting property to the issue */
			String setPropertyToIssueURL = url +"/rest/api/2/issue/" + issueID + "/properties";
			
			// JiraConstants.PROPERTY supplies the property keys by index, and each key is used
			// both as the JSON key and as the lookup into the custom properties map.
			String[] prop = JiraConstants.PROPERTY;
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API setPropertyToIssue Starts ***");
				TPIConstants.getDebugLogger().log("Jira API setPropertyToIssue: setPropertyToIssueURL: "+setPropertyToIssueURL);
				TPIConstants.getDebugLogger().log("Jira API setPropertyToIssue: prop: "+prop);
			}
			
			// A null custom-properties map sends no requests, and the method returns normally.
			if( jiraIssue.getCustomProperties() != null ){
				HashMap<String, String> customFields = jiraIssue.getCustomProperties();
				// The loop runs once per map entry and reads PROPERTY[i] for each index, so the
				// map must not hold more entries than PROPERTY does. An index past the array's end
				// lands in the general catch below.
				for( int i=0;i<customFields.size();i++ ){
					// Every iteration checks the same "opmHostURL" entry. If that value is null,
					// no property is sent at all, whatever other entries the map holds.
					if( customFields.get("opmHostURL") != null ){
						postEntity = new JSONObject();
						// A map value missing for PROPERTY[i] gives a JSON object without that
						// key, because JSONObject.put with a null value removes the key.
						postEntity.put(prop[i],customFields.get(prop[i]));
						httpEntity = new StringEntity(postEntity.toString(), "UTF-8");
						
						if(isDebugLogsEnabled) {
							TPIConstants.getDebugLogger().log("Jira API setPropertyToIssue: postEntity: "+postEntity);
						}
						
						// Each PUT goes to the properties URL with the key appended directly.
						// Every request reuses the same headers but gets a fresh entity.
						OpManagerResponse responseCode = new HttpMethodBuilder(httpClient, setPropertyToIssueURL+prop[i]).createPut().setHeaders(headersList).setEntity(httpEntity).execute();
							
						if(isDebugLogsEnabled) {
							TPIConstants.getDebugLogger().log("Jira API setPropertyToIssue: Response: "+responseCode.getContent());
						}
					}
				}
			}
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API setPropertyToIssue ends ***");
			}
		}catch(TPIException tpiex){
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API setPropertyToIssue: TPIException: "+tpiex.getMessage()+" Error Code:"+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** Jira API setPropertyToIssue TPIException ends ***");
			}
			throw tpiex;
		} catch(Exception e){
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API setPropertyToIssue: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** Jira API setPropertyToIssue Exception ends ***");
			}
			
			// Non-TPI failures are logged at severe level and rethrown as gen_err. Unlike the
			// other methods, the original message is appended to the error text.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe(e.getMessage());
			throw new TPIException( TPIConstants.JIRA_ERROR_CODES.get("gen_err") + e.getMessage() , TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}
	/**
	 *  This method is used to get the jira issue with the given issue key.
	 * @param httpClient
	 * @param url
	 * @param issueKey
	 * @param userName
	 * @param password
	 * @throws TPIException
	 */
	public static OpManagerResponse getIssue(OpManagerHTTPClient httpClient, String url, String issueKey, String userName, String password) throws TPIException{
		// Fetches a whole issue with all its fields. The identifier is inserted into the path as
		// given, so either form the server accepts there will work.
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		String getIssueUrl = null;
		OpManagerResponse response = null;
		try {
			BasicHeader [] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password)) };
			getIssueUrl = url +"/rest/api/2/issue/" + issueKey;
			
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** Jira API getIssue Starts ***");
				TPIConstants.getDebugLogger().log("Jira API getIssue: getIssueUrl: "+getIssueUrl);
			}
			
			response = new HttpMethodBuilder(httpClient, getIssueUrl).createGet().setHeaders(headersList).execute();
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getIssue: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** Jira API getIssue ends ***");
			}
			return response;
		}catch(TPIException tpiex){
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getIssue: TPIException: "+tpiex.getMessage()+" Error Code:"+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** Jira API getIssue TPIException ends ***");
			}
			throw tpiex;
		} catch(Exception e){
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("Jira API getIssue: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** Jira API getIssue Exception ends ***");
			}
			// This is logged in addition to the debug trace, and the original exception is
			// rethrown unwrapped.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe(e.getMessage());
			throw e;
		}
	}


	/**
	 * Searches for users who can be assigned issues in the given project, sent as project=KEY. A
	 * TPIException passes through untouched, while any other failure is logged and collapsed into
	 * gen_err.
	 */
	public static OpManagerResponse getAssignableUsers(OpManagerHTTPClient httpClient, String url, String projectKey, String userName, String password) throws TPIException {
		try {
			String getUsersAssignableURL = null;
			OpManagerResponse response = null;
			BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"), new BasicHeader("accept", "application/json"), new BasicHeader("Authorization",getBasicAuthAsEncodedString(userName, password))};
			getUsersAssignableURL = url + "/rest/api/2/user/assignable/search";

			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("project", projectKey));

			response = new HttpMethodBuilder(httpClient, getUsersAssignableURL).createGet().setQueryParams(nameValuePairs).setHeaders(headersList).execute();
			return response;
		} catch (TPIException tpiex) {
			throw tpiex;
		} catch (Exception e) {

			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}


	/**
	 * Searches the Jira users for the given project.
	 * @param httpClient
	 * @param url
	 * @param projectKey
	 * @param userName
	 * @param password
	 * @throws TPIException
	 */
	public static OpManagerResponse getUsers(OpManagerHTTPClient httpClient, String url,String projectKey, String userName, String password) throws TPIException {

		try {
			String getUsersURL = null;
			BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),
					new BasicHeader("accept", "application/json"),
					new BasicHeader("Authorization",
							getBasicAuthAsEncodedString(userName, password))};
			// The user search sends the fixed username "." along with the project. This is the
			// same placeholder that getFieldValuesForAutoCompleteURL puts in place of an empty
			// query term.
			getUsersURL = url + "/rest/api/2/user/search";
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("project", projectKey));
			nameValuePairs.add(new BasicNameValuePair("username", "."));		
			OpManagerResponse response = new HttpMethodBuilder(httpClient, getUsersURL).createGet().setQueryParams(nameValuePairs).setHeaders(headersList).execute();
			return response;	
		}catch (TPIException tpiex) {
			throw tpiex;
		} catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}


	public static OpManagerResponse getTaskissue(OpManagerHTTPClient httpClient, String url, String projectKey,
			String userName, String password) throws TPIException {
		try {
			OpManagerResponse response = null;
			String getTaskissueURL = null;
			BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),
					new BasicHeader("accept", "application/json"),
					new BasicHeader("Authorization",
							getBasicAuthAsEncodedString(userName, password))};
			getTaskissueURL = url + "/rest/api/2/search";
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			// The JQL becomes "project=" + projectKey + " AND issuetype=Task"; for example, "OPM"
			// gives "project=OPM AND issuetype=Task".
			nameValuePairs.add(new BasicNameValuePair("jql", "project="+projectKey+" AND issuetype=Task"));
			nameValuePairs.add(new BasicNameValuePair("fields","issuetype.key"));
			// startAt 0 and maxResults 500 return only the first page of at most 500 matches, and
			// no further pages are requested.
			nameValuePairs.add(new BasicNameValuePair("startAt","0"));
			nameValuePairs.add(new BasicNameValuePair("maxResults","500"));
			response = new HttpMethodBuilder(httpClient, getTaskissueURL).createGet().setQueryParams(nameValuePairs).setHeaders(headersList).execute();
			return response;
		} catch (TPIException tpiex) {
			throw tpiex;
		} catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}


	public static OpManagerResponse getEpicissue(OpManagerHTTPClient httpClient, String url, String projectKey,
			String userName, String password) throws TPIException {
		try {
			String getEpicissueURL = null;
			OpManagerResponse response = null;
			BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),
					new BasicHeader("accept", "application/json"),
					new BasicHeader("Authorization",
							getBasicAuthAsEncodedString(userName, password))};
			getEpicissueURL = url + "/rest/api/2/search";
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			// This JQL has no project clause, so the search returns Epic issues from every project
			// the credentials can see, again limited to the first 500.
			nameValuePairs.add(new BasicNameValuePair("jql", "issuetype=Epic"));
			nameValuePairs.add(new BasicNameValuePair("fields","issuetype.key"));
			nameValuePairs.add(new BasicNameValuePair("startAt","0"));
			nameValuePairs.add(new BasicNameValuePair("maxResults","500"));
			response = new HttpMethodBuilder(httpClient, getEpicissueURL).createGet().setQueryParams(nameValuePairs).setHeaders(headersList).execute();
			return response;
		} catch (TPIException tpiex) {
			throw tpiex;
		} catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}


	/**
	 * Lists service desks from the service desk API rather than the platform API, using a URL that
	 * takes no other parameters. There is no catch, so failures propagate as thrown.
	 */
	public static OpManagerResponse getServiceDesks(OpManagerHTTPClient httpClient, String url, String projectKey,
			String userName, String password) throws TPIException {
		OpManagerResponse response = null;
		String getServiceDeskURL = null;
		BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),
				new BasicHeader("accept", "application/json"),
				new BasicHeader("Authorization",
						getBasicAuthAsEncodedString(userName, password))};
		getServiceDeskURL = url + "/rest/servicedeskapi/servicedesk";
		response = new HttpMethodBuilder(httpClient, getServiceDeskURL).createGet().setHeaders(headersList).execute();
		return response;
	}


	public static OpManagerResponse getOrganizations(OpManagerHTTPClient httpClient, String url, String serviceDeskID,
			String userName, String password) throws TPIException {
		OpManagerResponse response = null;
		String getOrganizationURL = null;
		BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),
				new BasicHeader("accept", "application/json"),
				new BasicHeader("X-ExperimentalApi","opt-in"),
				new BasicHeader("Authorization",
						getBasicAuthAsEncodedString(userName, password))};
		// The service desk id is placed in the path; for example, "3" gives url +
		// "/rest/servicedeskapi/servicedesk/3/organization".
		getOrganizationURL = url + "/rest/servicedeskapi/servicedesk/" + serviceDeskID + "/organization";
		response = new HttpMethodBuilder(httpClient, getOrganizationURL).createGet().setHeaders(headersList).execute();
		return response;
	}


	public static OpManagerResponse getJiraPlatformVersion(OpManagerHTTPClient httpClient, String url,
			String userName, String password) throws TPIException {
		OpManagerResponse response = null;
		BasicHeader[] headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/json"),
				new BasicHeader("accept", "application/json"),
				new BasicHeader("Authorization",
						getBasicAuthAsEncodedString(userName, password))};
		// Reads the service desk API's info endpoint. Its JSON response is returned unparsed for
		// the caller to extract version details from.
		response = new HttpMethodBuilder(httpClient, url + "/rest/servicedeskapi/info").createGet().setHeaders(headersList).execute();
		return response;
	}

	
}
