/*
 * Converts Slack actions between the SlackAction model and the Properties form used by
 * SlackActionUtil, and creates, updates, reads, lists and deletes them. Saving and reading both
 * check the chosen channel or member against the live list from the handler SlackActionFactory
 * picks, matching entries on name + "_DEL_" + id. The save, get, list and delete operations catch
 * their errors and answer with a JSONObject of status and message, plus data for reads. Deletion
 * checks every id for existence and ownership before deleting any. In plugin mode,
 * saveSlackCertificate re-imports the Slack API certificates when the stored expiry is unset or
 * past.
 */
package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.SlackActionUtil;
import com.adventnet.appmanager.fault.SlackException;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.action.api.v3.model.SlackAction;
import com.me.apm.action.api.v3.model.SlackChannelAndMemberLists;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.model.APMUser;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the service class for slack action creation
 *
 */
public class SlackActionService {

	/**
	 * This method builds the parameters in the slackAction model into properties
	 *
	 * @param slackAction contains the action parameters the user input
	 * @return actionDetails action parameters in properties
	 */

	public static Properties getPropertiesFromUserInput(SlackAction slackAction) {
		Properties actionDetails = new Properties();
		String sendTo = slackAction.getSendTo();
		String name = "";
		String id = "";
		// Member and channel details arrive as "name_DEL_id", so "alerts_DEL_C42" gives name
		// "alerts" and id "C42". A detail without the separator makes index 1 throw
		// ArrayIndexOutOfBoundsException, and any sendTo other than "Member" reads the channel
		// detail.
		if(sendTo.equals("Member")) {
			String[] nameAndIdArrayForMember = slackAction.getMemberDetail().split("_DEL_");
			name = nameAndIdArrayForMember[0];
			id = nameAndIdArrayForMember[1];
		}
		else {
			String[] nameAndIdArrayForChannel = slackAction.getChannelDetail().split("_DEL_");
			name = nameAndIdArrayForChannel[0];
			id = nameAndIdArrayForChannel[1];
		}
		actionDetails.setProperty("displayName", slackAction.getDisplayName());
		actionDetails.setProperty("name", name);
		actionDetails.setProperty("channelId", id);
		actionDetails.setProperty("titleMessage", slackAction.getTitleMessage());
		actionDetails.setProperty("detailMessage", slackAction.getDetailMessage());
		// This raw value is always overwritten just below by the numeric code.
		actionDetails.setProperty("sendTo", String.valueOf(sendTo));
		// Stored codes: "Channel" becomes 1 and every other value becomes 2; saveSlackAction and
		// validateChannelOrMemberlist treat 2 as member and anything else as channel.
		if (slackAction.getSendTo().equals("Channel")) {
			actionDetails.setProperty("sendTo", String.valueOf(1));
		} else {
			actionDetails.setProperty("sendTo", String.valueOf(2));
		}
		// Code 1 requires a stored bot token and code 2 a user token, as validateInputParams
		// checks.
		if (slackAction.getSendAs().equals("ApplicationsManager")) {
			actionDetails.setProperty("sendAs", String.valueOf(1));
		} else {
			actionDetails.setProperty("sendAs", String.valueOf(2));
		}
		// An actionId of 0 marks a new action, so no property is written; validateInputParams then
		// uses 0 in the duplicate-name lookup and saveSlackAction adds the generated id later.
		if (slackAction.getActionId() != 0) {
			actionDetails.setProperty("actionId", String.valueOf(slackAction.getActionId()));
		}
		return actionDetails;
	}

	/**
	 * This method builds the parameters in properties into the SlackAction model
	 *
	 * @param slackAction contains the action parameters in properties
	 * @return slackActionDetail it contains the action fields in slack model
	 */

	public static SlackAction getSlackActionFromProperty(Properties slackAction) {
		// Stored rows use the keys userOrChannelName and userOrChannelId, unlike the name and
		// channelId keys that getPropertiesFromUserInput produces.
		SlackAction slackActionDetail = new SlackAction();
		// A missing or non-numeric sendTo or sendAs throws NumberFormatException, which
		// getSlackAction does not catch.
		int sendTo = Integer.parseInt(slackAction.getProperty("sendTo"));
		StringBuilder userOrChannelName = new StringBuilder();
		// Rebuilds the "name_DEL_id" form that getPropertiesFromUserInput splits, so the model
		// carries the same format a save request supplies.
		userOrChannelName = userOrChannelName.append(slackAction.getProperty("userOrChannelName")).append("_DEL_").append(slackAction.getProperty("userOrChannelId"));
		// Code 2 fills the member detail and any other code the channel detail, matching the
		// sendTo mapping below.
		if(sendTo == 2) {
			slackActionDetail.setMemberDetail(userOrChannelName.toString());
		}
		else {
			slackActionDetail.setChannelDetail(userOrChannelName.toString());
		}
		slackActionDetail.setDisplayName(slackAction.getProperty("displayName"));
		slackActionDetail.setId(slackAction.getProperty("userOrChannelId"));
		slackActionDetail.setTitleMessage(slackAction.getProperty("titleMessage"));
		slackActionDetail.setDetailMessage(slackAction.getProperty("detailMessage"));
		if (Integer.parseInt(slackAction.getProperty("sendTo")) == 1) {
			slackActionDetail.setSendTo("Channel");
		} else {
			slackActionDetail.setSendTo("Member");
		}
		// Only code 1 maps back to the bot sender; every other code reads back as "SlackUser".
		if (Integer.parseInt(slackAction.getProperty("sendAs")) == 1) {
			slackActionDetail.setSendAs("ApplicationsManager");
		} else {
			slackActionDetail.setSendAs("SlackUser");
		}
		return slackActionDetail;
	}

	/**
	 * Creates and Updates slack action
	 *
	 * @param slackActionDetails contains the action parameters
	 * @param operation          - Creation / Modification
	 * @return Action details
	 */

	public static JSONObject saveSlackAction(Properties slackActionDetails, APMUser apmUser,
			ActionProfile.ProfileBuilder.OPERATION operation) {
		// Always answers with status and message; status becomes true only after the profile and
		// the Slack row have been written.
		JSONObject response = new JSONObject();
		long actionId = 0L;
		boolean status = false;
		boolean isUpdate = operation == ActionProfile.ProfileBuilder.OPERATION.UPDATE;
		String message = "";
		String auditMessage = "";
		try {
			// Validation runs before any write: empty or duplicate display name and missing token
			// first, then the target's presence in the live channel or member list.
			validateInputParams(slackActionDetails);
			// validateChannelOrMemberlist reports problems as a non-empty message instead of
			// throwing, so the message is thrown here as a SlackException to stop the save.
			message = validateChannelOrMemberlist(slackActionDetails.getProperty("name"), (String) slackActionDetails.get("channelId"), Integer.parseInt(slackActionDetails.getProperty("sendTo")), message);
			if(!message.equals("")) {
				throw new SlackException(message);
			}
			if (!isUpdate) {
				// Create path: building the profile with type code 21 allocates the action id,
				// which must be put into the properties before the Slack row is inserted.
				ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(slackActionDetails.getProperty("displayName"),
						Integer.valueOf(21), operation);
				ActionProfile actionProfile = profileBuilder.build();
				actionId = actionProfile.getId();
				// Registers the new action under the creating user with type code 2, the same code
				// validateActionIds checks for ownership on delete; the long id is narrowed to
				// int.
				DelegatedUserRoleUtil.addEntryToConfigUserTable((int) actionId, apmUser.getUserID().intValue(), -1,
						2);
				slackActionDetails.setProperty("actionId", String.valueOf(actionId));
				SlackActionUtil.insertOrUpdateSlackActionTable(slackActionDetails, isUpdate);
				message = FormatUtil.getString("am.slackaction.create.success");
				auditMessage = "am.slackaction.create.audit.sendtypes";
			} else {
				// The update path requires an actionId property; without it parseLong fails and
				// the generic handler returns the internal-error message.
				actionId = Long.parseLong(slackActionDetails.getProperty("actionId"));
				ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(actionId,
						String.valueOf(slackActionDetails.get("displayName")), ActionProfile.ProfileBuilder.OPERATION.UPDATE);
				profileBuilder.build();
				SlackActionUtil.insertOrUpdateSlackActionTable(slackActionDetails, isUpdate);
				message = FormatUtil.getString("am.slackaction.edit.success");
				auditMessage = "am.slackaction.update.audit.sendtypes";
			}
			status = true;
			// Audit arguments are the display name, id, localized sender and target type, and
			// target name; sendAs 2 and sendTo 2 select the user and member texts.
			String sendAs =  Integer.parseInt(slackActionDetails.getProperty("sendAs")) == 2 ? FormatUtil.getString("am.slackaction.sendas.slackuser") : FormatUtil.getString("am.slackaction.sendas.botapp");
			String sendTo =  Integer.parseInt(slackActionDetails.getProperty("sendTo")) == 2 ? FormatUtil.getString("am.slackaction.member.text") : FormatUtil.getString("am.slackaction.channel.text");
			AuditUtil auditUtil = new AuditUtil();
			auditUtil.addChangestoAudit(212, actionId, auditMessage, new String[]{slackActionDetails.getProperty("displayName"), String.valueOf(actionId), sendAs, sendTo, slackActionDetails.getProperty("name")}, System.currentTimeMillis());
		}
		catch (JSONException e) {
			AMLog.debug("SlackActionService :: saveSlackAction() - Error message is : " + e.getMessage());
			e.printStackTrace();
			message = FormatUtil.getString("am.restapiaction.jsonparse.exception");
		} catch (SlackException e) {
			AMLog.debug("SlackActionService :: saveSlackAction() - Error message is : " + e.getMessage());
			e.printStackTrace();
			// Validation messages are already localized, so they go into the response as they are.
			message = e.getMessage();
		} catch (Exception e) {
			AMLog.debug("SlackActionService :: saveSlackAction() - Error message is : " + e.getMessage());
			e.printStackTrace();
			message = FormatUtil.getString("am.webclient.api.common.error.INTERNAL_SERVER_ERROR");
		}
		response.put("status", status);
		response.put("message", message);
		return response;
	}

	/**
	 * Get single slack action
	 *
	 * @param actionId id of the action
	 * @return single slack action details in slackAction object
	 */

	public static JSONObject getSlackAction(long actionId) {
		// Returns an empty SlackAction with status false when Slack is not integrated or no row
		// exists for the id.
		JSONObject response = new JSONObject();
		SlackAction slackActionDetail = new SlackAction();
		String message = "";
		boolean status = false;
		boolean isSlackIntegrated = SlackActionUtil.isIntegrated();
		if (isSlackIntegrated) {
			try {
				Properties slackAction = SlackActionUtil.getSlackActionDetails(actionId);
				// An empty property set means no Slack action is stored for this id.
				if (!(slackAction.isEmpty())) {
					slackActionDetail = getSlackActionFromProperty(slackAction);
					slackActionDetail.setActionId(actionId);
					// Re-checks the stored target against the live list; if it is gone, status
					// still becomes true and the message carries the invalid-target text alongside
					// the action data.
					message = validateChannelOrMemberlist(slackAction.getProperty("userOrChannelName"), (String) slackAction.get("userOrChannelId"), Integer.parseInt(slackAction.getProperty("sendTo")), message);
					status = true;
				} else {
					throw new SlackException(FormatUtil.getString("am.slackaction.restapi.notfound"));
				}
			} catch (SlackException se) {
				se.printStackTrace();
				// Only SlackException is caught here; a NumberFormatException from a malformed
				// stored code reaches the caller.
				message = se.getI18nMessage();
			}
		} else {
			message = FormatUtil.getString("am.slackaction.restapi.notintegrated");
		}
		response.put("slackAction", slackActionDetail);
		response.put("status", status);
		response.put("message", message);
		return response;
	}

	/**
	 * Get an channel and member list
	 *
	 * @return Json response for status and list
	 */

	public static JSONObject getChannelListAndMemberList() {
		// Fetches members, then channels, from the handler SlackActionFactory picks; the lists are
		// set only after both calls succeed, so any failure returns an empty lists object with
		// status false.
		JSONObject response = new JSONObject();
		String message = "";
		boolean status = false;
		SlackChannelAndMemberLists lists = new SlackChannelAndMemberLists();
		SlackInterface slackHandler = SlackActionFactory.getSlackHandler();
		try {
			ArrayList<Properties> memberList = slackHandler.getMemberList();
			ArrayList<Properties> channelList = slackHandler.getChannelList();
			lists.setChannelList(channelList);
			lists.setMemberList(memberList);
			status = true;
		} catch (SlackException se) {
			se.printStackTrace();
			message = se.getI18nMessage();
		} catch (JSONException je) {
			je.printStackTrace();
			message = FormatUtil.getString("am.restapiaction.jsonparse.exception");
			AMLog.debug("SlackActionService :: getSlackAction() - Error message is : " + je.getMessage());
		} catch (Exception e) {
			AMLog.debug("SlackActionService :: getSlackAction() - Error message is : " + e.getMessage());
			e.printStackTrace();
			message = FormatUtil.getString("am.webclient.api.common.error.INTERNAL_SERVER_ERROR");
		}
		response.put("lists", lists);
		response.put("status", status);
		response.put("message", message);
		return response;
	}

	/**
	 * Delete slack action for the given action ids
	 *
	 * @param action id's of the actions
	 * @return status and message in JSONObject
	 */

	public static JSONObject deleteSlackAction(JSONObject actionIds, APMUser apmUser) {
		JSONObject response = new JSONObject();
		// Read outside the try, so a body without an actionIds array throws JSONException to the
		// caller instead of yielding a status response.
		JSONArray applications = actionIds.getJSONArray("actionIds");
		String message = "";
		boolean status = false;
		String name = "";
		long actionId = 0;
		try {
			// Every id is checked before the loop, so an invalid or unowned id anywhere rejects
			// the whole batch with nothing deleted; a failure inside the loop leaves earlier ids
			// already deleted.
			validateActionIds(applications, apmUser);
			for (int i = 0; i < applications.length(); i++) {
				actionId = Long.parseLong(applications.getString(i));
				// The profile is read before deletion so its name is still available for the audit
				// entry and the error log.
				ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(actionId, ActionProfile.ProfileBuilder.OPERATION.GET);
				ActionProfile actionProfile = profileBuilder.build();
				name = actionProfile.getName();
				FaultUtil.deleteAction(applications.getString(i));
			    // Removes the ownership entry with the same type code 2 used when the action was
			    // created.
			    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(applications.getString(i)),
						2);
			    AuditUtil auditUtil = new AuditUtil();
				auditUtil.addChangestoAudit(212, Long.parseLong(applications.getString(i)),"am.slackaction.delete.audit",new String[]{name, applications.getString(i)}, System.currentTimeMillis());			    
			}
			status = true;
			message = FormatUtil.getString("am.slackaction.delete.success");
		} catch (SlackException e) {
			e.printStackTrace();
			message = e.getMessage();
		} catch (Exception e) {
			AMLog.debug("SlackActionService :: deleteSlackAction() | Error occurred while deleting the action " + name
					+ " with action id : " + actionId + " Error message is : " + e.getMessage());
			e.printStackTrace();
			message = FormatUtil.getString("am.webclient.api.common.error.INTERNAL_SERVER_ERROR");
		}
		response.put("status", status);
		response.put("message", message);
		return response;
	}

	/**
	 * This method is for validating Input params
	 *
	 * @param slackActionDetails contains the action parameters
	 * @throws SlackException, Exception
	 */

	private static void validateInputParams(Properties slackActionDetails) throws SlackException, Exception {
		String displayName = slackActionDetails.getProperty("displayName");
		int actionId = 0;
		// Absent for a create, so 0 goes to the duplicate-name lookup; an update passes its own
		// id.
		if (slackActionDetails.getProperty("actionId") != null) {
			actionId = Integer.parseInt(slackActionDetails.getProperty("actionId"));
		}
		boolean isDisplayNameAlreadyExist = ActionProfile.isDisplayNameAlreadyExist(displayName, actionId);
		if ("".equals(displayName) && displayName != null) {
			throw new SlackException(FormatUtil.getString("am.webclient.newaction.alertdisplayname"));
		}
		if (isDisplayNameAlreadyExist) {
			throw new SlackException(FormatUtil.getString("am.restapiaction.displayname.alreadyexist"));
		}
		// Code 1 needs a stored bot token and code 2 a user token; any other code passes without a
		// token check.
		int sendAs = Integer.parseInt(slackActionDetails.getProperty("sendAs"));
		if (sendAs == 1 && SlackActionUtil.getBotAuthToken() == null) {
			throw new SlackException(FormatUtil.getString("am.slackaction.restapi.bottoken.notavailable"));
		}
		if (sendAs == 2 && SlackActionUtil.getUserAuthToken() == null) {
			throw new SlackException(FormatUtil.getString("am.slackaction.restapi.usertoken.notavailable"));
		}
	}

	/**
	 * Linear scan for an entry whose "value" equals the "name_DEL_id" key; an empty list yields
	 * false, and an entry lacking "value" throws NullPointerException.
	 */
	private static Boolean isChannelOrMemberExist(ArrayList<Properties> sendToList, String userName_id) {
		boolean isMatched = false;
		for (Properties props : sendToList) {
			if (props.getProperty("value").equals(userName_id)) {
				isMatched = true;
				break;
			}
		}
		return isMatched;
	}

	/**
	 * Returns the given message unchanged when the target is found, otherwise a localized message;
	 * handler errors also become messages, so callers test for a non-empty result instead of
	 * catching. For name "alerts", id "C42" and sendTo 1 it searches the channel list for
	 * "alerts_DEL_C42".
	 */
	private static String validateChannelOrMemberlist(String name, String id, int sendTo, String message) {
		SlackInterface slackHandler = SlackActionFactory.getSlackHandler();
		boolean isUserOrChannelExist = false;
		StringBuilder userName_id = new StringBuilder();
		userName_id = userName_id.append(name).append("_DEL_").append(id);
		try {
			// Code 2 searches members and any other code channels, following the sendTo mapping of
			// getPropertiesFromUserInput.
			if (sendTo == 2) {
				ArrayList<Properties> memberList = slackHandler.getMemberList();
				isUserOrChannelExist = isChannelOrMemberExist(memberList, userName_id.toString());
				if(!isUserOrChannelExist) {
					message = FormatUtil.getString("am.slack.user.invalid", new String[] { name });
				}
			} else {
				ArrayList<Properties> channelList = slackHandler.getChannelList();
				isUserOrChannelExist = isChannelOrMemberExist(channelList, userName_id.toString());
				if(!isUserOrChannelExist) {
					message = FormatUtil.getString("am.slack.channel.invalid", new String[] { name });
				}
			}
		} catch (SlackException se) {
			se.printStackTrace();
			message = se.getI18nMessage();
		} catch (JSONException je) {
			je.printStackTrace();
			message = FormatUtil.getString("am.restapiaction.jsonparse.exception");
			AMLog.debug("SlackActionService :: getSlackAction() - Error message is : " + je.getMessage());
		} catch (Exception e) {
			AMLog.debug("SlackActionService :: getSlackAction() - Error message is : " + e.getMessage());
			e.printStackTrace();
			message = FormatUtil.getString("am.webclient.api.common.error.INTERNAL_SERVER_ERROR");
		}
		return message;
	}
	
	/**
	 * This is method is used to validate action ids
	 * 
	 * @param actionIds - action ids
	 * @param apmUser - logged in user
	 * @throws SlackException 
	 */
	public static void validateActionIds(JSONArray actionIds, APMUser apmUser) throws SlackException {
		// Throws on the first bad id: the array must be non-empty and each id non-blank, stored as
		// a Slack action and owned by the user under type code 2. A non-numeric id throws
		// NumberFormatException rather than SlackException, which deleteSlackAction reports as an
		// internal error.
		boolean isDelete;
		if (actionIds.length() <= 0) {
			throw new SlackException(FormatUtil.getString("am.slackaction.restapi.deletion.empty"));
		}
		for (int i = 0; i < actionIds.length(); i++) {
			if (actionIds.getString(i).equals("")) {
				AMLog.debug(
						"ConfigureActions :: deleteSlackAction() | Action id is empty or null. Action id : "
								+ actionIds.getString(i));
				throw new SlackException(FormatUtil.getString("am.slackaction.restapi.deletion.notavailable"));
			}
			long actionId = Long.parseLong(actionIds.getString(i));
			// Short-circuit: ownership is looked up only for ids that have a stored Slack action.
			isDelete = isValidAction(actionId)
					&& DelegatedUserRoleUtil.isOwnedByDelegatedUser((int) actionId, apmUser.getUserID().intValue(),
							2);
			if (!isDelete) {
				AMLog.debug(
						"ConfigureActions :: deleteSlackAction() | Some actions do not exist or you do not have the permission to delete the Slack action. Action id : "
								+ actionId);
				throw new SlackException(FormatUtil.getString("am.slackaction.restapi.deletion.notavailable"));
			}
		}
	}

	public static boolean isValidUser(String userName) {
		// Admins always qualify; delegated admins qualify only while the global flag
		// "delAdmin_slack" is true.
		return (DBUtil.isAdminRole(userName)
				|| (DBUtil.isDelegatedAdmin(userName) && DBUtil.getGlobalConfigValueasBoolean("delAdmin_slack")));
	}

	public static boolean isValidAction(long actionId) {
		// Uses the same lookup as getSlackAction, so an id is valid exactly when it has stored
		// Slack action details.
		return !(SlackActionUtil.getSlackActionDetails(actionId).isEmpty());
	}
	
	public static void saveSlackCertificate() {
		// Outside plugin mode the method returns without touching certificates.
		if(!PluginUtil.isPlugin()) {
            return;
        }
		try {
			Boolean isValid = certificateExpiryValidation();
			// Re-import the Slack API certificates when the stored expiry date has passed or is unset
			if(!isValid) {
				// The certificate manager is reached by class name through jOOR reflection; the
				// chain fetched from the Slack API URL is added to the trusted store, and any
				// failure is only printed.
				Reflect certMgr = Reflect.on("com.adventnet.appmanager.server.framework.certificate.APMCertificateManager").call("getInstance");
				Certificate[] certificates = (Certificate[]) certMgr.call("getCertificatesFromURL", new Object[]{"https://slack.com/api/", "Auto"}).get();
				certMgr.call("addTrustedCertificates", new Object[]{certificates});	
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static Boolean certificateExpiryValidation() {
		// The expiry is stored as epoch milliseconds; an empty value counts as expired, as does
		// any time not after the current moment, and both make saveSlackCertificate re-import.
		String expiryDateString = DBUtil.getGlobalConfigValue("am.slack.ssl.expirydate");
		Boolean isValid = false;
		if(!expiryDateString.equals("")) {
			Date expiryDate = new Date(Long.parseLong(expiryDateString));
			Date currentDate = new Date();
			if(expiryDate.after(currentDate)) {
				isValid = true;
			}
		}
		AMLog.debug("SlackActionService :: certificateExpiryValidation() | Check slack ssl certificate is expired or not. Valid : " + isValid);
		return isValid;
	}
}
