/*
 * Connects the monitoring service to Teams through an OAuth client: it builds or restores that
 * client, pages through teams and channels, and posts alert messages as Adaptive Cards. One static
 * OauthClient is shared by every instance. authenticate only returns a new client, while
 * setOAuthClient and initializeOAuthClient store one, and every fetch and send reads the stored
 * one, so one of those two must run first. Team and channel lists are built by recursive calls
 * that follow each response's next-page link into one shared list. Failures become TPIException,
 * with the service's error code and message where the response body has them.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.MSTeamsAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.MSTeamsConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.MSTeamsDBUtil;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentAction;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentColumn;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentColumnSet;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentElement;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentImage;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentTextBlock;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsMessageAttachment;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsTeam;
import com.adventnet.me.opmanager.service.tpiservice.model.oauth.TPIOAuthDetails;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.HttpResponseException;

import java.beans.PropertyChangeEvent;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MSTeamsService extends TPIService {
	/**
	 * Static, so one client serves every instance; replacing it through setOAuthClient or
	 * initializeOAuthClient changes the client that all later API calls use.
	 */
	private static OauthClient client;
	public MSTeamsService(){}
	/**
	 * Passes the factory model to TPIService, which supplies the settings, DB handler and HTTP
	 * client used below.
	 */
	public MSTeamsService(TPIServiceFactoryModel tpiServiceModelConstants){
		super(tpiServiceModelConstants);
	}

	public void setOAuthClient(OauthClient client){
		MSTeamsService.client=client;
	}

	/**
	 * The lifecycle hooks construct, destroy and propertyChangeConstruct do nothing here, so the
	 * shared client lives on until it is replaced.
	 */
	@Override
	protected void construct(){}

	@Override
	protected void destroy(){}

	@Override
	protected void propertyChangeConstruct(PropertyChangeEvent evt){}

	/**
	 * Builds a client from a grant code and returns it without storing it in the static field. It
	 * returns null when the code is null or empty or the details are null. It also returns null
	 * when a TokenResponseException has empty content or no "error" field, because that branch
	 * neither throws nor assigns.
	 */
	public OauthClient authenticate(TPIOAuthDetails tpioAuthDetails,String authenticationCode)throws TPIException {
		OauthClient oauthClient = null;
		try{
			if(authenticationCode != null && !authenticationCode.isEmpty() && tpioAuthDetails != null) {

				// The builder is handed the grant code. Any token exchange failure surfaces as an
				// exception from build(), which is why the whole chain sits inside the try.
				oauthClient = new OauthClient.Builder(tpioAuthDetails.getClientID(), tpioAuthDetails.getClientSecret()
						, tpioAuthDetails.getTokenUrl(), tpioAuthDetails.getAuthenticationUrl(), "MSTeams_Temp")
										.setScopes(tpioAuthDetails.getScopes()).setHTTPClient(getHttpClient().getHttpClient())
										.setRedirectURI(tpioAuthDetails.getRedirectUrl()).setGrantToken(authenticationCode).build();
				Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).info("OAuth client initialized for MSTeams ");
			}		
		}catch(Exception e)
		{
			// A token endpoint rejection is reported with the endpoint's own "error" value
			// appended to the authentication failure text. Every other exception gets only the
			// generic authentication failure code.
			if(e instanceof TokenResponseException)
			{
				TokenResponseException responseException = (TokenResponseException)e;
				if(responseException.getContent() != null && !responseException.getContent().isEmpty())
				{
					// The error body is parsed as JSON. A non-JSON body throws out of this catch
					// block as a JSONException rather than a TPIException.
					JSONObject errorResponse = new JSONObject(responseException.getContent());
					if(errorResponse.has("error"))
					{
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while authenticating MSTeams " +errorResponse);
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("authentication_failure") +
								" - " +errorResponse.getString("error"), TPIConstants.MS_TEAMS_ERROR_CODE);
					}
				}
			}
			else {
				// Uses the error logger at info level and keeps only the exception message. The
				// exception itself is not passed on to the TPIException.
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Authentication failed for MSTeams "+e.getMessage());
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("authentication_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
			}

		}

		return oauthClient;
	}

	/**
	 * Restores the shared client from stored OAuth details, only when the settings name the
	 * "MSTeams" product. If there is no mapping row or the properties are empty, the static client
	 * is left as it was, so an earlier client stays in use.
	 */
	public void initializeOAuthClient()throws TPIException {
		try{

			// A null product name makes equals throw a NullPointerException. The catch below turns
			// that into the configuration plus authentication failure.
			if(this.getTpiSettings()!=null&&this.getTpiSettings().getProductName().equals("MSTeams")){
			   Map<String,Object> criteriaMap = new HashMap<>();
			   criteriaMap.put("TPIID",this.getTpiSettings().getId());
			   // Finds the OAuth record linked to this integration by its TPIID.
			   List<Map<String,Object>> oAuthMappingDetails = this.getDBHandler().queryRecordWithCriteria("TPIOAuthMapping",criteriaMap,this);
			   if(oAuthMappingDetails!=null&&!oAuthMappingDetails.isEmpty()) {
				   // Only the first mapping row is used, and its OAUTH_ID must be a Long or the
				   // cast throws. The returned properties are read under the keys accTk,
				   // refreshToken, scope, clientID, clientSec, tokenURI and authURI.
				   Properties OauthProperties = this.getDBHandler().getOauthDetailsForId((Long) oAuthMappingDetails.get(0).get("OAUTH_ID"), this);
				   if (OauthProperties != null && !OauthProperties.isEmpty()) {
					   // The stored tokens are wrapped in a TokenResponse so the builder can reuse
					   // them instead of running a grant exchange.
					   TokenResponse tokenResponse = new TokenResponse();
					   tokenResponse.setAccessToken(OauthProperties.getProperty("accTk"));
					   tokenResponse.setRefreshToken(OauthProperties.getProperty("refreshToken"));
					   tokenResponse.setScope(OauthProperties.getProperty("scope"));
					   tokenResponse.setTokenType("Bearer");

					   // The expiry is a fixed 5 seconds, whatever the stored token's age.
					   tokenResponse.setExpiresInSeconds(Long.parseLong("5"));

					   client = new OauthClient.Builder(OauthProperties.getProperty("clientID"), OauthProperties.getProperty("clientSec")
							   , OauthProperties.getProperty("tokenURI"), OauthProperties.getProperty("authURI"), "MSTeams_TempClient")
							   .setScopes(OauthProperties.getProperty("scope")).setHTTPClient(this.getHttpClient().getHttpClient())
							   .setRedirectURI("https://www.product-vendor.example/network-monitoring/install-slack.html")
							   .setTokenRepsonse(tokenResponse)
							   .build();
				   }
			   }
			}

		}catch(Exception e)
		{
			if(e instanceof TokenResponseException)
			{
				TokenResponseException responseException = (TokenResponseException)e;
				if(responseException.getContent() != null && !responseException.getContent().isEmpty())
				{
					JSONObject errorResponse = new JSONObject(responseException.getContent());
					if(errorResponse.has("error"))
					{
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while initializing oauth client for MSTeams " +errorResponse);
						// The message joins the configuration failure and authentication failure
						// texts, followed by the whole error body.
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("configuration_failure")+ TPIConstants.MS_TEAMS_CODES.get("authentication_failure") +
								". "+errorResponse, TPIConstants.MS_TEAMS_ERROR_CODE);
					}
				}
			}
			else {
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Authentication failed for MSTeams "+e);
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("configuration_failure") + TPIConstants.MS_TEAMS_CODES.get("authentication_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
			}

		}
	}

	/**
	 * Public entry point: starts a first-page fetch into a new list and returns every team across
	 * all pages.
	 */
	public TPIModelList<MSTeamsTeam> getAllTeams()throws TPIException{
		TPIModelList<MSTeamsTeam> teamsList=new TPIModelList<>();
		return getAllTeams(true,"",teamsList);
	}

	/**
	 * Appends one page per call and recurses on the cursor until a page has no next link. For
	 * example, a first page of 2 teams with a next link, then a page of 1 team without one, leaves
	 * 3 teams in the list. Because the same list object is passed down, the return value of the
	 * recursive call is not needed.
	 */
	private TPIModelList<MSTeamsTeam> getAllTeams(boolean isInitial,String cursorUrl,TPIModelList<MSTeamsTeam> teamsList)throws TPIException{

		try{
			OpManagerResponse response = null;
			// The first call clears the list and passes an empty cursor. Later calls pass the full
			// next-page URL returned by the service.
			if(isInitial) {
				teamsList.clear();
				response = MSTeamsAPIHandler.getAllTeams(client,"");
			}else {

				response = MSTeamsAPIHandler.getAllTeams(client,cursorUrl);
			}
			// A page counts as good only when it is successful and has a non-empty body. Anything
			// else goes to the error branches below.
			if(response!=null&&response.isSuccess()&&response.getContent()!=null&&!response.getContent().isEmpty()) {
				teamsList.addAll(MSTeamsTeam.responseToObject(response));
				String cursor = getNextCursor(response);
				if(cursor!=null&&!cursor.isEmpty()){
				  getAllTeams(false,cursor,teamsList);
				}
			}else {
				// A failed response whose body has an error object with both code and message
				// produces a detailed exception carrying the HTTP status. Other failed bodies
				// produce the plain fetch failure with that status.
				if(response!=null&&!response.isSuccess()&&response.getContent()!=null&&!response.getContent().isEmpty()) {
					JSONObject object = new JSONObject(response.getContent());
					if(object.has("error")){
						JSONObject errorObject = new JSONObject(object.getJSONObject("error").toString());
						if(errorObject.has("code")&errorObject.has("message")){
							Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching teams from MSTeams. \n Code : "+errorObject.get("code")+" Message : "+errorObject.get("message"));
							throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure")+" "+"Code : "+errorObject.getString("code")+" "+"Message :"+errorObject.getString("message"),response.getStatusCode());
						}
					}
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching teams from MSTeams. \n Code : "+response.getContent());
					throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"),response.getStatusCode());
				}
				// Reached for a null response, or a successful one with an empty body. It uses the
				// service's own error code because there may be no usable HTTP status.
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching teams from MSTeams.");
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
			}
		}catch(HttpResponseException responseException){
			if(responseException.getContent() != null && !responseException.getContent().isEmpty()){
				JSONObject object = new JSONObject(responseException.getContent());
				if(object.has("error")){
					JSONObject errorObject = new JSONObject(object.getJSONObject("error").toString());
					if(errorObject.has("code")&errorObject.has("message")){
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching teams from MSTeams. \n Code : "+errorObject.get("code")+" Message : "+errorObject.get("message"));
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure")+" "+"Code : "+errorObject.getString("code")+" "+"Message :"+errorObject.getString("message"),responseException.getStatusCode());
					}
				}
			}
		}catch(Exception e){
			// A TPIException from this page or from a deeper recursive page is rethrown as is. Any
			// other exception, such as JSON parsing, becomes the generic fetch failure.
			if(e instanceof TPIException) {
				throw e;
			}else {
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
			}
		}
		return teamsList;
	}

	/**
	 * Public entry point: returns every channel of one team across all result pages.
	 */
	public TPIModelList<MSTeamsChannel> getAllChannelsForTeam(String teamId)throws TPIException{
		TPIModelList<MSTeamsChannel> channelsList=new TPIModelList<>();
		return getAllChannelsForTeam(teamId,true,"",channelsList);
	}

	/**
	 * Works like the private getAllTeams, with the team id carried through each recursive call so
	 * every page query targets the same team.
	 */
	private TPIModelList<MSTeamsChannel> getAllChannelsForTeam(String teamId,boolean isInitial,String cursorUrl,TPIModelList<MSTeamsChannel> channelsList)throws TPIException{

		try{
			OpManagerResponse response = null;
			if(isInitial) {
				channelsList.clear();
				response = MSTeamsAPIHandler.getAllChannels(client,"",teamId);
			}else {

				response = MSTeamsAPIHandler.getAllChannels(client,cursorUrl,teamId);
			}
			if(response!=null&&response.isSuccess()&&response.getContent()!=null&&!response.getContent().isEmpty()) {
				channelsList.addAll(MSTeamsChannel.responseToObject(response));
				String cursor = getNextCursor(response);
				// An empty cursor from getNextCursor ends the recursion after the last page.
				if(cursor!=null&&!cursor.isEmpty()){
					getAllChannelsForTeam(teamId,false,cursor,channelsList);
				}
				
			}else {
				// The same error mapping as for teams, but with the channel fetch failure code.
				if(response!=null&&!response.isSuccess()&&response.getContent()!=null&&!response.getContent().isEmpty()) {
					JSONObject object = new JSONObject(response.getContent());
					if(object.has("error")){
						JSONObject errorObject = new JSONObject(object.getJSONObject("error").toString());
						if(errorObject.has("code")&&errorObject.has("message")){
							Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching channels from MSTeams. \n Code : "+errorObject.get("code")+" Message : "+errorObject.get("message"));
							throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure")+" "+"Code : "+errorObject.getString("code")+" "+"Message :"+errorObject.getString("message"),response.getStatusCode());
						}
					}
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching channels from MSTeams. \n Code : "+response.getContent());
					throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"),response.getStatusCode());
				}
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching channels from MSTeams.");
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
			}
		}catch(HttpResponseException responseException){
			if(responseException.getContent() != null && !responseException.getContent().isEmpty()){
				JSONObject object = new JSONObject(responseException.getContent());
				if(object.has("error")){
					JSONObject errorObject = new JSONObject(object.getJSONObject("error").toString());
					if(errorObject.has("code")&&errorObject.has("message")){
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while fetching channels from MSTeams. \n Code : "+errorObject.get("code")+" Message : "+errorObject.get("message"));
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure")+" "+"Code : "+errorObject.getString("code")+" "+"Message :"+errorObject.getString("message"),responseException.getStatusCode());
					}
				}
			}
		}catch (TPIException ex){
			throw ex;
		}catch(Exception e){
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
		}
		return channelsList;
	}

	private String getNextCursor(OpManagerResponse response){
		String cursor = "";
		try{
			if(response!=null&&response.getContent()!=null&&!response.getContent().isEmpty()){
				JSONObject object = new JSONObject(response.getContent());
				if(object.has("@odata.nextLink")){
					cursor = object.getString("@odata.nextLink");
				}
			}
		}catch(Exception e){
			throw e;
		}
		return cursor;
	}

	/**
	 * Builds an Adaptive Card message from alert properties and posts it to the team and channel
	 * named by "teamReferenceID" and "channelReferenceID". It returns the id of the new message,
	 * or "" when none is found.
	 */
	public String sendMessage (Properties props) throws TPIException{
	 	JSONObject attachment = createMSTeamsCardAttachment(props);
	 	String messageID = sendMessageToTeams(attachment,props.getProperty("teamReferenceID"),props.getProperty("channelReferenceID"));
	 	return messageID;
	}

	/**
	 * Posts a message body the caller has already built, with no card construction.
	 */
	public String sendMessage (JSONObject object,String teamID, String channelID) throws TPIException{

		return sendMessageToTeams(object,teamID,channelID);
	}

	/**
	 * Builds the chat message body: HTML content made of the subject followed by an attachment
	 * tag, plus one attachment that carries the card. Any exception is only logged and the object
	 * built so far is returned. For example, a missing or non-numeric "ModifiedTime" leaves only
	 * "subject", because "body" and "attachments" are added last.
	 */
	private JSONObject createMSTeamsCardAttachment (Properties properties){
		JSONObject outerObject = new JSONObject();
		try {
			outerObject.put("subject", JSONObject.NULL);
			// The random UUID with hyphens stripped gives a 32-character hex id. The same id goes
			// into the HTML tag and the attachment entry, which ties the two together.
			String attachmentId = UUID.randomUUID().toString().replaceAll("_","").replace("-","");
			JSONObject bodyContent = new JSONObject();
			bodyContent.put("contentType","html");
			// The subject is placed before the attachment placeholder. Its id must match the "id"
			// set on the attachment object further down.
			bodyContent.put("content", properties.getProperty("subject") + "<attachment id=\"{attachment-id}\"></attachment>".replace("{attachment-id}",attachmentId) );
			MSTeamsMessageAttachment attachment = new MSTeamsMessageAttachment();
			attachment.setType("AdaptiveCard");
			attachment.setSchema("http://adaptivecards.io/schemas/adaptive-card.json");
			attachment.setVersion("1.0");
			TPIModelList<MSTeamsAttachmentElement> bodyContents = new TPIModelList<MSTeamsAttachmentElement>();
			// The card starts with the subject as a bold, medium-size heading.
			MSTeamsAttachmentTextBlock textBlock = new MSTeamsAttachmentTextBlock(properties.getProperty("subject"),"bolder","medium");
			bodyContents.add(textBlock);
			// Unless the logo is turned off, a two-column row is added: the product logo in an
			// auto-width column, and the product name with the generated time in a stretch column.
			if(!MSTeamsConstants.msteams_remove_logo_in_post) {
				TPIModelList<MSTeamsAttachmentElement> columns = new TPIModelList<MSTeamsAttachmentElement>();
				MSTeamsAttachmentImage image = new MSTeamsAttachmentImage("Person", properties.getProperty("productLogoUrl"), "small");
				TPIModelList<MSTeamsAttachmentElement> columnOneElements = new TPIModelList<MSTeamsAttachmentElement>();
				columnOneElements.add(image);
				MSTeamsAttachmentColumn columnOne = new MSTeamsAttachmentColumn(columnOneElements, "auto");
				TPIModelList<MSTeamsAttachmentElement> columnTwoElements = new TPIModelList<MSTeamsAttachmentElement>();
				MSTeamsAttachmentTextBlock columnTextBlock = new MSTeamsAttachmentTextBlock(properties.getProperty("productName"));
				columnTextBlock.setWrap(true);
				columnTextBlock.setWeight("bolder");
				// Instant's text form is split at the first dot. When there are fractional
				// seconds, this drops them and the trailing Z, and the literal "Z" is then added
				// back. The result goes inside a DATE(..., SHORT) expression that the card
				// renderer formats.
				MSTeamsAttachmentTextBlock columnTextBlock2 = new MSTeamsAttachmentTextBlock("Generated  {{DATE(" + String.valueOf(Instant.ofEpochMilli(Long.parseLong(properties.getProperty("ModifiedTime")))).split("\\.")[0] + "Z, SHORT)}}");
				// When this flag is set, the time is instead formatted on the server, in the
				// system default time zone, as abbreviated weekday, month, two-digit day and year.
				if(MSTeamsConstants.msteams_alarm_generated_time_in_post){
					columnTextBlock2 = new MSTeamsAttachmentTextBlock("Generated " + Instant.ofEpochMilli(Long.parseLong(properties.getProperty("ModifiedTime"))).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy")));
				}
				// The time line sits directly under the product name, wraps, and is shown in the
				// subtle style.
				columnTextBlock2.setSpacing("None");
				columnTextBlock2.setWrap(true);
				columnTextBlock2.setSubtle(true);
				columnTwoElements.add(columnTextBlock);
				columnTwoElements.add(columnTextBlock2);
				MSTeamsAttachmentColumn columnTwo = new MSTeamsAttachmentColumn(columnTwoElements, "stretch");
				columns.add(columnOne);
				columns.add(columnTwo);
				MSTeamsAttachmentColumnSet columnSet = new MSTeamsAttachmentColumnSet();
				columnSet.setColumnElements(columns);
				bodyContents.add(columnSet);
			}
			// The alert message text follows the optional header row and wraps.
			MSTeamsAttachmentTextBlock newTextBlock = new MSTeamsAttachmentTextBlock(properties.getProperty("message"));
			newTextBlock.setWrap(true);
			bodyContents.add(newTextBlock);
			attachment.setBodyContent(bodyContents);

			// Adds a single button that opens "redirectUrl" with "redirectCaption" as its label.
			MSTeamsAttachmentElement action = new MSTeamsAttachmentAction(properties.getProperty("redirectUrl"), properties.getProperty("redirectCaption"));
			action.setType("Action.OpenUrl");
			TPIModelList<MSTeamsAttachmentElement> actions = new TPIModelList<MSTeamsAttachmentElement>();
			actions.add(action);
			attachment.setActions(actions);
			JSONArray array = new JSONArray();
			JSONObject attachmentObject = new JSONObject();
			attachmentObject.put("id",attachmentId);
			attachmentObject.put("contentType","application/vnd.microsoft.card.adaptive");
			// The card JSON is stored as a string in "content", not as a nested object.
			attachmentObject.put("content",JSONStringer.valueToString(attachment.toJSONObject()));
			array.put(attachmentObject);
			outerObject.put("body",bodyContent);
			outerObject.put("attachments",array);
		}catch(Exception e){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while creating MSTeams attachment object "+e.getMessage());
		}
		return outerObject;
	}

	/**
	 * Posts the message and reads the new message's id. A null or empty message object skips the
	 * call and returns "". A created response with no "id" also returns "".
	 */
	private String sendMessageToTeams(JSONObject messageObject,String teamID, String channelID) throws TPIException{
		String messageID = "";
		try{
			if(messageObject!=null&&!messageObject.isEmpty()) {
				OpManagerResponse response = MSTeamsAPIHandler.sendMessage(client,messageObject,teamID, channelID);
				// Success here means the response reports created, not just success.
				if(response!=null&&response.isCreated()) {
					if(response!=null&&response.getContent()!=null&&!response.getContent().isEmpty()){
						JSONObject object = new JSONObject(response.getContent());
						if(object.has("id")){
							messageID = object.getString("id");
						}
					}
				}else {
					// A failed response with an error code and message gives a detailed failure
					// carrying the HTTP status. Any other failed body gives the plain send failure
					// with that status.
					if(response!=null&&!response.isCreated()&&response.getContent()!=null&&!response.getContent().isEmpty()) {
						JSONObject object = new JSONObject(response.getContent());
						if(object.has("error")){
							JSONObject errorObject = new JSONObject(object.getJSONObject("error").toString());
							if(errorObject.has("code")&&errorObject.has("message")){
								Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while sending message to MSTeams. \n Code : "+errorObject.getString("code")+" Message : "+errorObject.getString("message"));
								throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure")+" "+"Code : "+errorObject.getString("code")+" "+"Message : "+errorObject.getString("message"),response.getStatusCode());
							}
						}
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while sending message to MSTeams. \n Code : "+response.getContent());
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure"),response.getStatusCode());
					}
					// Reached for a null response or a failed response with an empty body. It uses
					// the service's own error code.
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while sending message to MSTeams. ");
					throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure"),TPIConstants.MS_TEAMS_ERROR_CODE);
				}
			}
		}catch (TPIException ex){
			throw ex;
		}catch(HttpResponseException responseException){
			if(responseException.getContent() != null && !responseException.getContent().isEmpty()){
				JSONObject object = new JSONObject(responseException.getContent());
				if(object.has("error")){
					JSONObject errorObject = new JSONObject(object.getJSONObject("error").toString());
					if(errorObject.has("code")&&errorObject.has("message")){
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while sending message to MSTeams. \n Code : "+errorObject.getString("code")+" Message : "+errorObject.getString("message"));
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure")+" "+"Code : "+errorObject.getString("code")+" "+"Message : "+errorObject.getString("message"),responseException.getStatusCode());
					}
				}
			}
			// Unlike the fetch methods, an HTTP error with no parseable details still throws,
			// using the HTTP status code.
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure"),responseException.getStatusCode());
		}catch(Exception e){
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure"), TPIConstants.MS_TEAMS_ERROR_CODE);
		}
		return messageID;
	}

	/**
	 * Saves which teams and channels are selected through the database utility, with this service
	 * as context.
	 */
	public void updateSelectedChannels(TPIModelList<MSTeamsTeam> teams)throws TPIException{
		MSTeamsDBUtil.getInstance().updateSelectedTeamsAndChannels(teams,this);
	}

	public TPIModelList<MSTeamsTeam> getAllSelectedTeamsAndChannels()throws TPIException{
		return MSTeamsDBUtil.getInstance().getAllSelectedTeams(this);
	}

	/**
	 * Returns the ids of the selected channels as stored by the database utility.
	 */
	public List<String> getAllSelectedChannels()throws TPIException{
		return MSTeamsDBUtil.getInstance().getAllSelectedChannels(this);
	}

	public List<String> getAllUsedChannelsIDs()throws TPIException{
		return MSTeamsDBUtil.getInstance().getAllUsedChannelsIDs(this);
	}

	/**
	 * Clears every stored channel selection. Unlike the other database calls, it declares no
	 * TPIException.
	 */
	public void removeAllSelectedChannels(){
		MSTeamsDBUtil.getInstance().removeAllSelectedChannels(this);
	}

}
