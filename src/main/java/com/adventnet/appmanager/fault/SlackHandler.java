/*
 * Connects the application to Slack: it exchanges an OAuth code for tokens, checks and stores
 * those tokens, lists channels and members for selection, and posts alert messages. Every Slack
 * call goes through getResponse, which sends a form-encoded request to slack.com, through a proxy
 * when one is configured. Most replies then pass through handleResponse, which adds a string flag
 * "success" for the HTTP-level outcome to Slack's JSON body. Callers check that flag first, then
 * Slack's own "ok" flag, and raise Slack's "error" value as a SlackException. Tokens are read
 * through SlackActionUtil: listing prefers the bot token, and executeAction picks the token from
 * the stored sendAs setting.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.actions.api.v3.service.SlackInterface;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlackHandler implements SlackInterface {

	/**
	 * Sends the authorization code with the client id and secret to oauth.v2.access. The Slack
	 * body is returned only when HTTP returned 200 and Slack set ok. If ok is false, Slack's error
	 * code is raised as a SlackException. If the HTTP call failed, a plain Exception carries the
	 * localized message that handleResponse built.
	 */
	@Override
	public JSONObject getAccessToken(String authCode)throws Exception {
		
		HashMap<String, String> headersMap	= new HashMap<String, String>();
		headersMap.put("Content-Type", "application/x-www-form-urlencoded");
		
		HashMap<String, String> UrlParams	= new HashMap<String, String>();
		UrlParams.put("client_id",SlackConstant.getClientId());
		UrlParams.put("client_secret", SlackConstant.getClientSecret());
		UrlParams.put("code", authCode);

		HashMap<String,Object> response		= getResponse(headersMap,UrlParams,"/api/oauth.v2.access");
		JSONObject jsonResponse	= handleResponse(response);
		
		// handleResponse stores "success" as the string "true" or "false", not as a boolean, so it
		// is compared as a string.
		if("true".equals(jsonResponse.getString("success"))) {

			if(jsonResponse.getBoolean("ok")) {
				return jsonResponse;
			}else {
				throw new SlackException(jsonResponse.getString("error"));
			}
		}else {
			throw new Exception(jsonResponse.getString("message"));
		}
		
	}

	/**
	 * Checks the user token with auth.test and saves both tokens together with the returned
	 * identity details. isUpdate chooses between updating the stored row and inserting a new one.
	 * This method skips handleResponse, so the HTTP status is never examined and the body is
	 * parsed as JSON whatever the status. Because the returned JSON is the auth.test reply,
	 * callers see team and user details, not the tokens.
	 */
	@Override
	public JSONObject integrateAPM(String bot_access_token, String user_access_token, boolean isUpdate)throws JSONException, SlackException {

		HashMap<String, String> headersMap	= new HashMap<String, String>();
		headersMap.put("Authorization", "Bearer " + user_access_token);

		HashMap<String,Object> response = getResponse(headersMap,null,"/api/auth.test");

		JSONObject jsonResponse	= new JSONObject((String) response.get("htmlresponse"));

		if(jsonResponse.getBoolean("ok")) {
			if(isUpdate) {
				SlackActionUtil.updateSlackDetailsToDB(bot_access_token,user_access_token,jsonResponse);
			}else {
				SlackActionUtil.saveSlackDetailsToDB(bot_access_token,user_access_token,jsonResponse);
			}
			
		}else {
			throw new SlackException(jsonResponse.getString("error"));
		}
		return jsonResponse;
	}
	 
	/**
	 * Make Rest API Request 
	 * @param headersMap
	 * @param urlParams
	 * @param uriPath
	 * @return
	 */
	private static HashMap<String, Object> getResponse(HashMap<String, String> headersMap, HashMap<String, String> urlParams, String uriPath) {

		// The returned map is read by callers under the keys "responsecode", "htmlresponse" and
		// either "errorCode" or "error-code". handleResponse relies on all of these.
		URLDatacollectorUtil url	= new URLDatacollectorUtil();
		url.useHTTPClient5();
		url.setMonitorType("Slack");
		url.setFormSubmissionData("P", urlParams);
		if(headersMap != null) {
			url.setHeaders(headersMap);
		}
		url.encodedPostPayload(true);

		HashMap<String,Object> hashMap = null;
		String fqdnHostName = SlackActionUtil.getfqdnHostName();
		
		// A proxy is used when either slack.com or this server's own fully qualified host name is
		// configured to need one; otherwise the call goes direct.
		if(ProxyUtil.isProxyRequired("slack.com") || ProxyUtil.isProxyRequired(fqdnHostName)) {
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			hashMap = url.getData("slack.com",-1,true,null,null, uriPath,true,proxyprop);
		}else {
			hashMap = url.getData("slack.com",-1,true,null,null, uriPath);
		}

		return hashMap;
	}

	/** 
	 * Get Slack Channel names and its Id from the slack 
	 * @return Public and Private slack channel with its Id
	 * @throws SlackException
	 */
	@Override
	public ArrayList<Properties> getChannelList() throws JSONException, SlackException {
		
		// Prefers the bot token and falls back to the user token. The channel types parameter is
		// added only with the bot token, so a user-token request uses Slack's default channel
		// types. Each page asks for up to 1000 channels.
		ArrayList<Properties> channelsList= new ArrayList<Properties>();
		HashMap<String, String> paramsMap	= new HashMap<String, String>();
		
		String authToken = SlackActionUtil.getBotAuthToken();
		if(authToken == null) {
			authToken = SlackActionUtil.getUserAuthToken();
		}else {
			paramsMap.put("types","public_channel,private_channel");
		}
		paramsMap.put("limit","1000");

		HashMap<String, String> headersMap	= new HashMap<String, String>();		
		headersMap.put("Content-Type", "application/x-www-form-urlencoded");
		// The token is URL-encoded before it goes into the header. getMemberList does not encode
		// its token.
		authToken = URLEncoder.encode(authToken);
		headersMap.put("Authorization", "Bearer " + authToken);

	    channelsList	= getAllChannelsList(channelsList,headersMap,paramsMap);
	    
	    return channelsList;

	}

	/**
	 * Get all Slack Channel names and its Id from slack 
	 * @param channelsList
	 * @param headersMap
	 * @param paramsMap
	 * @return All Public and Private Slack channel
	 * @throws JSONException
	 * @throws SlackException
	 */
	private static ArrayList<Properties> getAllChannelsList(ArrayList<Properties> channelsList, HashMap<String, String> headersMap, HashMap<String, String> paramsMap) throws JSONException, SlackException {

		// Fetches one page of conversations.list and appends it to the shared channelsList. If
		// Slack returns a non-empty next_cursor, the method stores it in the shared paramsMap and
		// calls itself for the next page, so all pages end up in the same list. Channels missing a
		// name or an id are skipped.
		HashMap<String,Object> response = getResponse(headersMap,paramsMap,"/api/conversations.list");
		
		JSONObject htmlResponse = handleResponse(response);
		if(("true".equals(htmlResponse.getString("success")))) {
			
			if(htmlResponse.getBoolean("ok")) {
				final JSONArray channelArray = htmlResponse.getJSONArray("channels");
				JSONObject channelDetailsInJson	= new JSONObject();
				for (int i = 0; i < channelArray.length(); i++) {
					Properties channelDetail = new Properties(); 
					channelDetailsInJson = channelArray.getJSONObject(i);
					String channelName = channelDetailsInJson.has("name") ? channelDetailsInJson.getString("name") : null;
					String channelId = channelDetailsInJson.has("id") ? channelDetailsInJson.getString("id") : null;
					if(channelName != null && channelId != null) {
						channelDetail.setProperty("label", channelName);
						// The value joins name and id with "_DEL_"; for example, channel "alerts"
						// with id "C123" becomes "alerts_DEL_C123", and the label stays "alerts".
						channelDetail.setProperty("value", channelName+"_DEL_"+channelId);
						channelsList.add(channelDetail);
					}
				}

				// getJSONObject throws JSONException if Slack omits response_metadata. When it is
				// present but has no next_cursor, paging stops and the list is returned.
				JSONObject response_metadata = htmlResponse.getJSONObject("response_metadata");
				if(response_metadata.has("next_cursor")) {
					String next_cursor = response_metadata.getString("next_cursor");
					if(next_cursor == null || next_cursor == "" || next_cursor.length() == 0) {
						return channelsList;
					}else {
						// The cursor overwrites the one from the previous page in the same map, so
						// each call asks for the page after the last one fetched.
						paramsMap.put("cursor", next_cursor);
						getAllChannelsList(channelsList,headersMap,paramsMap);
					}
				}
			}else {
				throw new SlackException(htmlResponse.getString("error"));
			}
		}else {
			throw new SlackException(htmlResponse.getString("message"));
		}
		
	    return channelsList;
	}

	/**
	 * Get Slack Members name and its Id from the slack  
	 * @return Members list with its Id
	 * @throws SlackException
	 */
	@Override
	public ArrayList<Properties> getMemberList() throws JSONException, SlackException {

		// Makes a single users.list request with no limit or cursor, so only the first page Slack
		// returns is read. Bot accounts, and members with no real_name or id, are left out.
		// Entries use the same label and "name_DEL_id" value format as channels.
		ArrayList<Properties> memberList =	new ArrayList<Properties>();
		String authToken = SlackActionUtil.getBotAuthToken();
		if(authToken == null) {
			authToken = SlackActionUtil.getUserAuthToken();
		}
		HashMap<String, String> headersMap	= new HashMap<String, String>();
		headersMap.put("Content-Type", "application/x-www-form-urlencoded");
		headersMap.put("Authorization", "Bearer " + authToken);

		HashMap<String,Object> response		= getResponse(headersMap,null,"/api/users.list");

		JSONObject htmlResponse = handleResponse(response);

		if(("true".equals(htmlResponse.getString("success")))) {
			if(htmlResponse.getBoolean("ok")) {
				final JSONArray memberArray = htmlResponse.getJSONArray("members");
				JSONObject memberDetailsInJson	= new JSONObject();
				for (int i = 0; i < memberArray.length(); i++) {

					Properties memberDetail = new Properties(); 
					memberDetailsInJson = memberArray.getJSONObject(i);
					// A member without an is_bot field is treated as a person and can be listed.
					boolean isBotUser = memberDetailsInJson.has("is_bot") ? memberDetailsInJson.getBoolean("is_bot") : false;
					String memberName = memberDetailsInJson.has("real_name") ? memberDetailsInJson.getString("real_name") : null;
					String memberId = memberDetailsInJson.has("id") ? memberDetailsInJson.getString("id") : null;
					if(memberName != null && memberId!= null && !isBotUser) {
						memberDetail.setProperty("label", memberName);
						memberDetail.setProperty("value", memberName+"_DEL_"+memberId);
						memberList.add(memberDetail);
					}
				}

			}else {
				throw new SlackException(htmlResponse.getString("error"));
			}
		}else {
			throw new SlackException(htmlResponse.getString("message"));
		}
		
		return memberList;
	}

	/**
	 * Turns the raw collector map into JSON with "success", and where relevant "message" and
	 * "responseCode". On 200 the Slack body is kept and the full response is logged only at log
	 * level 4. On 404 a fixed localized message is set. A response code of zero or below means no
	 * HTTP reply was received, so the collector's error code chooses the message instead.
	 */
	private static JSONObject handleResponse(HashMap<String, Object> response) throws JSONException {

		JSONObject responseJson	= new JSONObject();
		// "responsecode" must hold a numeric string. A missing or non-numeric value makes parseInt
		// throw NumberFormatException, which the caller receives.
		int responseCode	= Integer.parseInt((String)response.get("responsecode"));

		if(responseCode == 200) {

			responseJson = new JSONObject((String) response.get("htmlresponse"));	
			responseJson.put("success", "true");
			responseJson.put("responseCode",responseCode);
			if(AMLog.getLogLevel() == 4) {
				AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+ response);
			}

		}else if(responseCode == 404) {
			responseJson.put("message", (FormatUtil.getString("404")));
			responseJson.put("success", "false");
			responseJson.put("responseCode",responseCode);
			AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+ response);

		}else {
			responseJson.put("success", "false");
			if(responseCode <= 0){

				String errorcode= (String)response.get("errorCode");
				// The collector may report the code under either key, so "errorCode" is tried
				// first and "error-code" is the fallback.
				errorcode = errorcode != null ? errorcode : (String)response.get("error-code");
				int errorCode = Integer.parseInt(errorcode);
				if(errorCode == 5401) {
					responseJson.put("message", FormatUtil.getString("webclient.fault.internet.failure.text"));
				}else if(errorCode == 5301) {
					// Code 5301 uses the message key "eum.dc.errorcode.5301" with "slack.com"
					// filled in as its argument. Other codes use the same key pattern with no
					// argument, and 5401 uses the internet-failure text.
					responseJson.put("message", (FormatUtil.getString("eum.dc.errorcode."+errorCode, new String[]{"slack.com"})));
				}else {
					responseJson.put("message", (FormatUtil.getString("eum.dc.errorcode."+errorCode)));
				}

			}else {
				// In this branch (positive codes other than 200 and 404), the localized text is
				// looked up using the status number itself as the message key.
				if(responseCode == 401) {
					responseJson.put("message", (FormatUtil.getString("Authentication failed")));
				}else if(responseCode == 615) {
					// For 615, the generic text for the code is followed directly by a separate
					// reason text.
					responseJson.put("message", (FormatUtil.getString(String.valueOf(responseCode))+FormatUtil.getString("am.webclient.615.reason")));
				}else {
					responseJson.put("message", (FormatUtil.getString(String.valueOf(responseCode))));
				}
				responseJson.put("responseCode",responseCode);
			}

			AMLog.logActionInfo("SlackHandler :: handleResponses() - Response message is : "+ response);
		}

		return responseJson;
	}

	/**
	 * Posts one attachment built from the stored action settings to a channel or user. The outcome
	 * is written to result (success, message, resultValue) and to actionExecution (STATUS,
	 * STATUSMESSAGE). On every path after the free-edition check, actionExecution is recorded
	 * through ActionsUtil, including failures caught below. The free-edition path returns early
	 * and records nothing.
	 */
	@Override
	public Hashtable executeAction(long actionId, Hashtable result,	Hashtable additionalInfo, Properties actionExecutionDetails) {
		
		if(FreeEditionCheckUtil.isFreeEdition()){
			String message = FormatUtil.getString("am.webclient.integrations.freeedition.unsupported");
			result.put("success","false");
			result.put("message",message);
			result.put("resultValue",FormatUtil.getString("Failure"));
			AMLog.logActionInfo("SlackHandler :: executeAction() - Action skipped: not supported in the Free Edition. Action id is : "+actionId);
			return result;
		}
		
		// The caller's properties become defaults of a new Properties object, so the puts below do
		// not change the caller's object.
		Properties actionExecution = new Properties(actionExecutionDetails);
		Properties slackDetails = null;
		// Preset to Success; every failure branch overwrites it.
		result.put("resultValue",FormatUtil.getString("Success"));
		try {
			
			slackDetails =	SlackActionUtil.getSlackActionDetails(actionId);
			actionExecution.put("CHANNELNAME", slackDetails.getProperty("userOrChannelName"));
			String authToken	= "";
			actionExecution.put("SENDAS", slackDetails.getProperty("sendAs"));
			actionExecution.put("SENDTO", slackDetails.getProperty("sendTo"));
			// sendAs 1 selects the bot token; any other number selects the user token. A missing
			// or non-numeric sendAs lands in the generic catch.
			if(1 == Integer.parseInt(slackDetails.getProperty("sendAs"))) {
				authToken = SlackActionUtil.getBotAuthToken();
			}else {
				authToken = SlackActionUtil.getUserAuthToken();
			}

			HashMap<String, String> headersMap	= new HashMap<String, String>();		

			headersMap.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

			JSONArray attachments = new	JSONArray();  
			JSONObject json	= new JSONObject();  
			String titleMessage = slackDetails.getProperty("titleMessage");
			String monitorDetailsPageURL =	SlackActionUtil.getMonitorDetailsPageURL(result,additionalInfo);
			String detailMessage = slackDetails.getProperty("detailMessage");

			// Dollar-tag substitution, the change from <br> to newlines, and root-cause parsing
			// all happen only when replacement values are supplied. Otherwise the stored texts are
			// sent as they are.
			HashMap replaceValues = (HashMap) result.get("replacevalues");
			if (replaceValues != null) {
				titleMessage = FaultUtil.replaceAllDollarTags(titleMessage, replaceValues);
				detailMessage = FaultUtil.replaceAllDollarTags(detailMessage, replaceValues);
				detailMessage = detailMessage.replace("<br>", "\n");
				titleMessage = AMActionExecuter.parseRootCauseMsg(titleMessage);
				detailMessage = AMActionExecuter.parseRootCauseMsg(detailMessage);
			}
			actionExecution.put("TITLEMESSAGE", titleMessage);
			actionExecution.put("DETAILMESSAGE", detailMessage);
			json.put("title", titleMessage); 
			json.put("title_link", monitorDetailsPageURL); 
			json.put("text", detailMessage);  

			attachments.put(json); 

			HashMap<String, String> paramsMap	= new HashMap<String, String>();
			// The token travels as a form parameter, not as an Authorization header as in the
			// other requests.
			paramsMap.put("token", authToken);
			// sendTo 2 means a direct message: the stored user id is swapped for the id of a
			// direct-message channel before posting.
			if(2 == Integer.parseInt(slackDetails.getProperty("sendTo"))) {
				slackDetails = getUserChannelId(slackDetails,authToken);
			}
			paramsMap.put("channel", slackDetails.getProperty("userOrChannelId"));
			paramsMap.put("attachments", URLEncoder.encode(attachments.toString()));

			HashMap<String,Object> response = getResponse(headersMap, paramsMap,"/api/chat.postMessage");

			JSONObject htmlResponse = handleResponse(response);

			if(("true".equals(htmlResponse.getString("success")))) {
				if(htmlResponse.getBoolean("ok")) {
					result.put("success","true");
					actionExecution.put("STATUS","true");
				}else {
					// Slack answered with HTTP 200 but ok was false. Raising the error sends it
					// through the SlackException handler, which records it as a failure with its
					// localized text.
					throw new SlackException(htmlResponse.getString("error"));
				}
			}else {
				result.put("success","false");
				result.put("message",htmlResponse.getString("message"));
				result.put("resultValue",FormatUtil.getString("Failure"));
				actionExecution.put("STATUS","false");
				actionExecution.put("STATUSMESSAGE",htmlResponse.getString("message"));
				AMLog.logActionInfo("SlackHandler :: executeAction() - Action Execution failed. response is : "+htmlResponse);
			}
			
		} catch (SlackException e) {
			e.printStackTrace();
			result.put("success","false");
			result.put("message",e.getI18nMessage());
			result.put("resultValue",FormatUtil.getString("Failure"));
			actionExecution.put("STATUS","false");
			actionExecution.put("STATUSMESSAGE",e.getI18nMessage());
			AMLog.logActionInfo("SlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId + " Error message is : "+ e.getMessage());
			
		} catch (Exception e) {
			result.put("success","false");
			result.put("message",e.getMessage() != null ? e.getMessage() : e.toString());
			result.put("resultValue",FormatUtil.getString("Failure"));
			actionExecution.put("STATUS","false");
			actionExecution.put("STATUSMESSAGE",e.getMessage());
			e.printStackTrace();
			AMLog.logActionInfo("SlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId + " Error message is : "+ e.getMessage());
		}

		ActionsUtil.addTriggeredActionDetails(actionExecution, ActionsUtil.ACTION_TYPE_MODULE.AM_SLACK_ACTION_EXECUTION);
		return result;
	}

	/**
	 * Opens or finds a direct-message channel for the stored user through im.open. On success, it
	 * overwrites userOrChannelId in the given Properties with that channel's id. If Slack reports
	 * ok false or an exception occurs, the problem is only logged and the Properties come back
	 * unchanged, so the message is posted with the original user id.
	 */
	private static Properties getUserChannelId(Properties slackDetails,	String authToken){

		try {

			HashMap<String, String> headersMap	= new HashMap<String, String>();

			headersMap.put("Content-Type", "application/x-www-form-urlencoded");
			headersMap.put("Authorization", "Bearer " + authToken);

			HashMap<String, String> paramsMap	= new HashMap<String, String>();
			paramsMap.put("user", slackDetails.getProperty("userOrChannelId"));

			HashMap<String,Object> response = getResponse(headersMap, paramsMap,"/api/im.open");
			JSONObject htmlResponse	= new JSONObject((String) response.get("htmlresponse"));

			if(htmlResponse.getBoolean("ok")) {
				JSONObject userId = htmlResponse.getJSONObject("channel");
				slackDetails.put("userOrChannelId", userId.getString("id"));
			}else {
				AMLog.logActionInfo("SlackHandler :: getUserChannelId() - Response is : "+htmlResponse);
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logActionInfo("SlackHandler :: getUserChannelId() - Error occured. Error message is : "+e.getMessage());
		}

		return slackDetails;
	}
}
