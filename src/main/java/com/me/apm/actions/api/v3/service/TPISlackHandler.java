/*
 * Sends monitoring alerts to Slack and supplies channel and member pick lists through a
 * SlackService built over a shared TPIServiceFactoryModel. The constructor sets up that model with
 * the stored bot token. setTPISettings rebuilds the service whenever a different token is needed,
 * so the handler field follows the last token set on this instance. integrateAPM checks and stores
 * tokens, and the list methods turn Slack channels and users into label/value Properties.
 * executeAction builds one attachment message per action, sends it, and records the outcome in the
 * caller's result table and as a triggered action entry.
 */
package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.SlackActionUtil;
import com.adventnet.appmanager.fault.SlackException;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.me.opmanager.service.tpiservice.conf.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackMessage;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackMessageAttachment;
import com.adventnet.me.opmanager.service.tpiservice.model.slack.SlackUser;
import com.adventnet.me.opmanager.service.tpiservice.service.SlackService;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TPISlackHandler implements SlackInterface{
	/**
	 * Replaced by setTPISettings, so calls made after executeAction go through the token that
	 * action chose.
	 */
	SlackService handler = null;
	/**
	 * Shared by each SlackService this instance creates; setTPISettings overwrites its settings in
	 * place.
	 */
	TPIServiceFactoryModel model = new TPIServiceFactoryModel();
	
	static {
		// Runs once at class load, so message keys the TPI library looks up resolve through
		// FormatUtil before any handler is built.
		TPIConstants.setI18NUtil(new TPISlackI18NUtil());
	}
	
	public TPISlackHandler() {
		SlackActionService.saveSlackCertificate();
		TPIConfHandler confHandler = new TPIConfHandlerImpl();
        model.setConfHandler(confHandler);
        model.setTpilogerr(Logger.getLogger(getClass().getName()));
        String accessToken = SlackActionUtil.getBotAuthToken();
        // With no stored bot token the model keeps no settings, yet the service is still created;
        // setTPISettings can supply a token later.
        if(accessToken != null) {
        	TPISettings settings = new TPISettings("Slack");
            settings.setApikey(accessToken);
            settings.setServerURL("https://slack.com/api/");
            model.setTpiSettings(settings);
        }
        handler = new SlackService(model);
		
	}
	
	/**
	 * Builds a fresh SlackService over the same model so the new token takes effect for every
	 * later call on this instance.
	 */
	public void setTPISettings(String accessToken) {
	
	    TPISettings settings = new TPISettings("Slack");
	    settings.setApikey(accessToken);
	    settings.setServerURL("https://slack.com/api/");
	    model.setTpiSettings(settings);
	    handler = new SlackService(model);
	}
	
	@Override
	public JSONObject getAccessToken(String authToken) throws TPIException{
		return handler.getAccessTokens(authToken);
	}
	
	@Override
	public  JSONObject integrateAPM(String botToken, String userToken, boolean isUpdate) throws JSONException, SlackException, TPIException {
		// Only the user token is checked; the bot token is stored as given. A response with ok
		// false becomes a SlackException carrying Slack's error string, and nothing is written to
		// the database.
		JSONObject jsonResponse = handler.checkValidAuthWithJsonResponse(userToken);
		if(!jsonResponse.getBoolean("ok")) {
			throw new SlackException(jsonResponse.getString("error"));
		} else {
			if(isUpdate) {
				SlackActionUtil.updateSlackDetailsToDB(botToken, userToken, jsonResponse);
			} else {
				SlackActionUtil.saveSlackDetailsToDB(botToken, userToken, jsonResponse);
			}
		}
		
		return jsonResponse;
	}
	
	@Override
	public ArrayList<Properties> getChannelList() throws TPIException{
		
		ArrayList<Properties> channelsList = new ArrayList<>();
		// Both lists are fetched before either is converted, so a TPIException from either call
		// yields no channels at all.
		TPIModelList<SlackChannel> publicChannelList = handler.getPublicChannelsList(null, Integer.parseInt("1000"));
		TPIModelList<SlackChannel> privateChannelList = handler.getPrivateChannelsList(null, Integer.parseInt("1000"));
		
		
		for(int i=0;i<publicChannelList.size();i++) {
			Properties channelDetail = new Properties();
			String channelId = publicChannelList.get(i).getId();
			String channelName = publicChannelList.get(i).getName();
			if(channelName!=null && channelId!=null) {
				channelDetail.setProperty("label", channelName);
				// The value joins name and id, e.g. channel alerts with id C123 gives
				// alerts_DEL_C123; entries lacking either part are skipped.
				channelDetail.setProperty("value", channelName+"_DEL_"+channelId);
				channelsList.add(channelDetail);
			}
		}
		
		// Private channels follow the public ones in the returned list, in the same format.
		for(int i=0;i<privateChannelList.size();i++) {
			Properties channelDetail = new Properties();
			String channelId = privateChannelList.get(i).getId();
			String channelName = privateChannelList.get(i).getName();
			if(channelName!=null && channelId!=null) {
				channelDetail.setProperty("label", channelName);
				channelDetail.setProperty("value", channelName+"_DEL_"+channelId);
				channelsList.add(channelDetail);
			}
		}
		return channelsList;
	}
	
	@Override
	public ArrayList<Properties> getMemberList() throws TPIException{
		ArrayList<Properties> memberList = new ArrayList<>();
		TPIModelList<SlackUser> userList = handler.getUsersList();
		
		for(int i=0;i<userList.size();i++) {
			Properties memberDetail = new Properties();
			Boolean isBotUser = userList.get(i).getIs_bot();
			String memberName = userList.get(i).getReal_name();
			String memberId = userList.get(i).getId();
			// A member is kept only when name and id are present and is_bot is explicitly false; a
			// null is_bot also drops the user.
			if(memberName != null && memberId!=null && isBotUser!=null && !isBotUser){ 
				memberDetail.setProperty("label", memberName);
				memberDetail.setProperty("value", memberName+"_DEL_"+memberId);
				memberList.add(memberDetail);
				
			}
		}
		
		return memberList;
	}
	
	@Override
	public Hashtable executeAction(long actionId, Hashtable result, Hashtable additionalInfo,
			Properties actionExecutionDetails) throws TPIException {
		
		// In the free edition this returns before anything is sent or recorded through
		// ActionsUtil, marking the result as failed.
		if(FreeEditionCheckUtil.isFreeEdition()) {
            String message = FormatUtil.getString("am.webclient.integrations.freeedition.unsupported");
            result.put("success", "false");
            result.put("message", message);
            result.put("resultValue", FormatUtil.getString("Failure"));
            AMLog.logActionInfo("TPISlackHandler :: executeAction() - Action skipped: not supported in the Free Edition. Action id is : "+actionId);
            return result;
        }
 		
		// The caller's details become defaults: getProperty still sees them, but the puts below
		// land only in this copy.
		Properties actionExecution = new Properties(actionExecutionDetails);
		Properties slackDetails = null;
		try {
			slackDetails = SlackActionUtil.getSlackActionDetails(actionId);
			
			actionExecution.put("CHANNELNAME", slackDetails.getProperty("userOrChannelName"));
			SlackChannel channel = new SlackChannel();
			channel.setId(slackDetails.getProperty("userOrChannelId"));
			String titleMessage = slackDetails.getProperty("titleMessage");
			String monitorDetailsPageURL = SlackActionUtil.getMonitorDetailsPageURL(result, additionalInfo);
			String detailMessage = slackDetails.getProperty("detailMessage");
			final String stringTO = "\n";
			final String plaintText      = "<br>";
			String accessToken = "";
			actionExecution.put("SENDAS", slackDetails.getProperty("sendAs"));
			actionExecution.put("SENDTO", slackDetails.getProperty("sendTo"));
			
			// sendAs 1 picks the bot token and any other number the user token; a non-numeric
			// value throws and ends in the generic catch below.
			if(1==Integer.parseInt(slackDetails.getProperty("sendAs"))) {
				accessToken = SlackActionUtil.getBotAuthToken();
			}else {
				accessToken = SlackActionUtil.getUserAuthToken();
			}
			
			// HashMap for replace value of variables in msg(title/ detail)
			HashMap<String, String> replaceValues = (HashMap<String, String>) result.get("replacevalues");       
            // Without replacevalues the title and detail are sent as stored, with their dollar
            // tags and <br> markers unchanged.
            if (replaceValues != null) {
            	titleMessage = FaultUtil.replaceAllDollarTags(titleMessage, replaceValues);
            	detailMessage =  FaultUtil.replaceAllDollarTags(detailMessage, replaceValues);
            	// Each <br> in the detail becomes a newline, e.g. a<br>b is sent as a and b on
            	// separate lines.
            	detailMessage = detailMessage.replace(plaintText,stringTO);
            	
            	titleMessage = AMActionExecuter.parseRootCauseMsg(titleMessage);
            	detailMessage =  AMActionExecuter.parseRootCauseMsg(detailMessage);
            }
            
            //To save details to DB
            actionExecution.put("TITLEMESSAGE",titleMessage);
            actionExecution.put("DETAILMESSAGE",detailMessage);
			
			// Rebuilds handler with the chosen token before sending, which also leaves this
			// instance bound to that token afterwards.
			setTPISettings(accessToken);
			TPIModelList<SlackMessageAttachment> slackMessageAttachment = new TPIModelList<SlackMessageAttachment>();
			SlackMessageAttachment messageAttachment = new SlackMessageAttachment("#35373B", titleMessage, monitorDetailsPageURL, detailMessage);
			slackMessageAttachment.add(messageAttachment);
			SlackMessage message = new SlackMessage(channel, slackMessageAttachment);
			// One attachment per message: title, monitor page link and detail go to the channel or
			// user id taken from the action details.
			handler.sendMessage(message);
			result.put("success", "true");
			result.put("resultValue", FormatUtil.getString("Success"));
			actionExecution.put("STATUS","true");
		}catch(TPIException e) {
			e.printStackTrace();
			result.put("success", "false");
			result.put("message", e.getMessage());
			result.put("resultValue", FormatUtil.getString("Failure"));
			actionExecution.put("STATUS","false");
			actionExecution.put("STATUSMESSAGE",e.getMessage());
			AMLog.logActionInfo("TPISlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId+" Error message is : "+e.getMessage());
		}catch(Exception e) {
			e.printStackTrace();
			result.put("success", "false");
			result.put("message",FormatUtil.getString("am.webclient.api.common.error.INTERNAL_SERVER_ERROR"));
			actionExecution.put("STATUS","false");
			actionExecution.put("STATUSMESSAGE",FormatUtil.getString("am.webclient.api.common.error.INTERNAL_SERVER_ERROR"));
			AMLog.logActionInfo("TPISlackHandler :: executeAction() - Error occured while execute the action. Action id is : "+actionId+" Error message is : "+e.getMessage());
		}
		// Reached on success and on both failure paths, so either outcome is recorded with the
		// status set above.
		ActionsUtil.addTriggeredActionDetails(actionExecution, ActionsUtil.ACTION_TYPE_MODULE.AM_SLACK_ACTION_EXECUTION);
		return result;
	}
	
}
