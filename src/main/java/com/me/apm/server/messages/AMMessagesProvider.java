/*
 * Serves product-assist messages for a group, filtered by user and role, from static in-memory
 * caches that are filled lazily from MessageFrameworkDBUtil. Both read methods share the same
 * cache fill and the same filters. A message is dropped if its name is in the disabled list or in
 * the requesting user's closed list. It is also dropped if its target roles include neither the
 * user's role nor ALL. getMsgContentDetails builds XML-escaped JSON, while getFilteredMsgContents
 * builds plain maps with no escaping. The disable, enable and hide methods update the database
 * first and then patch the matching cache in place.
 */
package com.me.apm.server.messages;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.eum.util.Util;
import com.me.apm.server.messages.util.MessageFrameworkDBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMMessagesProvider {
	/**
	 * Shared data-access singleton; every read and write in this class goes through it.
	 */
	private static MessageFrameworkDBUtil msgFramewrkDbUtil = MessageFrameworkDBUtil.getInstance();

	/**
	 * Message rows per group name, each row a map from column name to value; filled on first use
	 * and refilled whenever the stored list is empty or the group's URL entry is missing.
	 */
	private static Map<String, ArrayList<HashMap<String, String>>> msgContentsCache = new HashMap<>();

	/**
	 * URL rows per group name, then per MSG_CONTENT_ID, so a message's links are found by its
	 * content id; always filled together with msgContentsCache.
	 */
	private static Map<String, HashMap<String, ArrayList<HashMap<String, String>>>> msgUrlsCache = new HashMap<>();

	/**
	 * Names of the messages each user id has closed; loaded per user on first need and cleared as
	 * a whole by reShowAllMessages.
	 */
	private static Map<String, ArrayList<String>> closedMsgCache = new HashMap<>();

	/**
	 * Names of disabled messages, shared by all users; null means not yet loaded, and
	 * getDisabledMsgCache loads it on first use.
	 */
	private static List<String> disabledMsgsCache = null;

	/**
	 * Returns one JSON object per message the user may see, in the order the cached list holds
	 * them. It returns an empty array when the group or user id is null or empty, when the user id
	 * is "-1", or when the ShowProductAssistMessages global setting is off.
	 */
	public static JsonArray getMsgContentDetails(String msgGroupName, String userid, String userRole) {

		JsonArray msgContentsJson = new JsonArray();

		if (msgGroupName != null && userid != null && !"-1".equals(userid) && !msgGroupName.isEmpty() && DBUtil.getGlobalConfigValueasBoolean("ShowProductAssistMessages")) {
			ArrayList<HashMap<String, String>> msgContentsCacheValue = msgContentsCache.get(msgGroupName);
			// An empty cached list counts as missing, so a group with no messages goes to the
			// database on every call; contents and URLs are reloaded together so their content ids
			// stay in step.
			if ((msgContentsCacheValue == null) || (msgUrlsCache.get(msgGroupName) == null) || (msgContentsCacheValue.size() == 0)) {

				msgContentsCache.put(msgGroupName, (ArrayList<HashMap<String, String>>) msgFramewrkDbUtil.getMsgContentsInfoByGroup(msgGroupName));
				msgUrlsCache.put(msgGroupName, (HashMap<String, ArrayList<HashMap<String, String>>>) msgFramewrkDbUtil.getMsgContentUrlsInfoByGroup(msgGroupName));
			}

			List<HashMap<String, String>> msgContentsList = msgContentsCache.get(msgGroupName);
			Map<String, ArrayList<HashMap<String, String>>> msgallUrlsList = msgUrlsCache.get(msgGroupName);
			for (HashMap<String, String> msgContent : msgContentsList) {

				String msgName = msgContent.get("MSG_NAME");
				// Title and description pass through FormatUtil.getString only when present; a
				// null or empty value becomes an empty string.
				String msgTitle = msgContent.get("MSG_TITLE") != null && !msgContent.get("MSG_TITLE").isEmpty() ? FormatUtil.getString(msgContent.get("MSG_TITLE")) : "";
				String msgContentDesc = msgContent.get("MSG_CONTENT_DESC") != null && !msgContent.get("MSG_CONTENT_DESC").isEmpty() ? FormatUtil.getString(msgContent.get("MSG_CONTENT_DESC")) : "";
				// A missing or empty target group means ALL. Otherwise the value is split on
				// commas without trimming: "ADMIN,OPERATOR" gives ADMIN and OPERATOR, but "ADMIN,
				// OPERATOR" gives " OPERATOR", which an OPERATOR role does not match.
				String msgToUserRole = msgContent.get("MSG_TO_USERGROUP") != null && !msgContent.get("MSG_TO_USERGROUP").isEmpty() ? msgContent.get("MSG_TO_USERGROUP") : "ALL";
				String[] msgRoles = msgToUserRole.split(",");
				// Both lookups may hit the database on first use: the disabled list once for all
				// users, and the closed list once per user id.
				if ((getDisabledMsgCache().indexOf(msgName) == -1) && (getClosedMsgByUser(userid).indexOf(msgName) == -1)) {

					if (Arrays.asList(msgRoles).contains(userRole) || Arrays.asList(msgRoles).contains("ALL")) {

						JsonObject msgContentwithUrl = new JsonObject();
						msgContentwithUrl.addProperty("msg_content_id", msgContent.get("MSG_CONTENT_ID"));
						msgContentwithUrl.addProperty("msg_name", msgContent.get("MSG_NAME"));
						// Text and URL values are XML-escaped here before going into JSON; ids,
						// type, order, status and the close flag are copied as stored.
						msgContentwithUrl.addProperty("msg_title", Util.escapeXML(msgTitle));
						msgContentwithUrl.addProperty("msg_content_desc", Util.escapeXML(msgContentDesc));
						msgContentwithUrl.addProperty("msg_type", msgContent.get("MSG_TYPE"));
						msgContentwithUrl.addProperty("msg_order", msgContent.get("MSG_ORDER"));
						msgContentwithUrl.addProperty("msg_status", msgContent.get("MSG_STATUS"));
						msgContentwithUrl.addProperty("enable_user_close", msgContent.get("ENABLE_USER_CLOSE"));
						// The msg_contents_urls array is added only when the message has at least
						// one link, so callers must handle its absence.
						List<HashMap<String, String>> msgUrlsList = msgallUrlsList.get(msgContent.get("MSG_CONTENT_ID"));
						if ((msgUrlsList != null) && (msgUrlsList.size() > 0)) {
							JsonArray msgUrlsListJson = new JsonArray();
							for (HashMap<String, String> msgUrlInfo : msgUrlsList) {

								String msgUrlKey = msgUrlInfo.get("MSG_URL_KEY") != null && !msgUrlInfo.get("MSG_URL_KEY").isEmpty() ? FormatUtil.getString(msgUrlInfo.get("MSG_URL_KEY")) : "";

								JsonObject msgUrlObj = new JsonObject();

								msgUrlObj.addProperty("msg_content_id", msgUrlInfo.get("MSG_CONTENT_ID"));
								msgUrlObj.addProperty("msg_url_key", Util.escapeXML(msgUrlKey));
								msgUrlObj.addProperty("msg_url", Util.escapeXML(msgUrlInfo.get("MSG_URL")));
								msgUrlObj.addProperty("url_target", msgUrlInfo.get("URL_TARGET"));
								msgUrlObj.addProperty("url_order", msgUrlInfo.get("URL_ORDER"));

								msgUrlsListJson.add(msgUrlObj);
							}
							msgContentwithUrl.add("msg_contents_urls", msgUrlsListJson.getAsJsonArray());
						}

						msgContentsJson.add(msgContentwithUrl);
					} 
				}
			}
		}
		return msgContentsJson;
	}

	/**
	 * Uses the same guards, cache fill and filtering as getMsgContentDetails, but returns
	 * insertion-ordered maps with links as a nested list. It applies no XML escaping to titles,
	 * descriptions, URL keys or URLs.
	 */
	public static List<Map<String, Object>> getFilteredMsgContents(String msgGroupName, String userid, String userRole) {

	    List<Map<String, Object>> result = new ArrayList<>();

	    if (msgGroupName == null || userid == null || "-1".equals(userid)
	            || msgGroupName.isEmpty()
	            || !DBUtil.getGlobalConfigValueasBoolean("ShowProductAssistMessages")) {
	        return result;
	    }

	    if (msgContentsCache.get(msgGroupName) == null || msgUrlsCache.get(msgGroupName) == null
	            || msgContentsCache.get(msgGroupName).isEmpty()) {
	        msgContentsCache.put(msgGroupName,
	                (ArrayList<HashMap<String, String>>) msgFramewrkDbUtil.getMsgContentsInfoByGroup(msgGroupName));
	        msgUrlsCache.put(msgGroupName,
	                (HashMap<String, ArrayList<HashMap<String, String>>>) msgFramewrkDbUtil
	                        .getMsgContentUrlsInfoByGroup(msgGroupName));
	    }

	    List<HashMap<String, String>> msgContentsList = msgContentsCache.get(msgGroupName);
	    Map<String, ArrayList<HashMap<String, String>>> msgallUrlsList = msgUrlsCache.get(msgGroupName);

	    for (HashMap<String, String> msgContent : msgContentsList) {

	        String msgName = msgContent.get("MSG_NAME");
	        String msgToUserRole = msgContent.get("MSG_TO_USERGROUP") != null
	                && !msgContent.get("MSG_TO_USERGROUP").isEmpty()
	                        ? msgContent.get("MSG_TO_USERGROUP") : "ALL";
	        String[] msgRoles = msgToUserRole.split(",");

	        // Disabled or user-closed messages are skipped before any formatting work is done.
	        if (getDisabledMsgCache().indexOf(msgName) != -1
	                || getClosedMsgByUser(userid).indexOf(msgName) != -1) {
	            continue;
	        }

	        // Skips the message when its role list holds neither the caller's role nor ALL; a null
	        // userRole can match only through ALL.
	        if (!Arrays.asList(msgRoles).contains(userRole) && !Arrays.asList(msgRoles).contains("ALL")) {
	            continue;
	        }

	        String msgTitle = msgContent.get("MSG_TITLE") != null && !msgContent.get("MSG_TITLE").isEmpty()
	                ? FormatUtil.getString(msgContent.get("MSG_TITLE")) : "";
	        String msgContentDesc = msgContent.get("MSG_CONTENT_DESC") != null
	                && !msgContent.get("MSG_CONTENT_DESC").isEmpty()
	                        ? FormatUtil.getString(msgContent.get("MSG_CONTENT_DESC")) : "";

	        Map<String, Object> entry = new LinkedHashMap<>();
	        entry.put("msg_content_id", msgContent.get("MSG_CONTENT_ID"));
	        entry.put("msg_name", msgName);
	        entry.put("msg_title", msgTitle);
	        entry.put("msg_content_desc", msgContentDesc);
	        entry.put("msg_type", msgContent.get("MSG_TYPE"));
	        entry.put("msg_order", msgContent.get("MSG_ORDER"));
	        entry.put("msg_status", msgContent.get("MSG_STATUS"));
	        entry.put("enable_user_close", msgContent.get("ENABLE_USER_CLOSE"));

	        // msg_contents_urls is present only when links exist for this content id.
	        List<HashMap<String, String>> msgUrlsList = msgallUrlsList.get(msgContent.get("MSG_CONTENT_ID"));
	        if (msgUrlsList != null && !msgUrlsList.isEmpty()) {
	            List<Map<String, String>> urlEntries = new ArrayList<>();
	            for (HashMap<String, String> msgUrlInfo : msgUrlsList) {
	                String msgUrlKey = msgUrlInfo.get("MSG_URL_KEY") != null
	                        && !msgUrlInfo.get("MSG_URL_KEY").isEmpty()
	                                ? FormatUtil.getString(msgUrlInfo.get("MSG_URL_KEY")) : "";
	                Map<String, String> urlEntry = new LinkedHashMap<>();
	                urlEntry.put("msg_content_id", msgUrlInfo.get("MSG_CONTENT_ID"));
	                urlEntry.put("msg_url_key", msgUrlKey);
	                urlEntry.put("msg_url", msgUrlInfo.get("MSG_URL"));
	                urlEntry.put("url_target", msgUrlInfo.get("URL_TARGET"));
	                urlEntry.put("url_order", msgUrlInfo.get("URL_ORDER"));
	                urlEntries.add(urlEntry);
	            }
	            entry.put("msg_contents_urls", urlEntries);
	        }

	        result.add(entry);
	    }

	    return result;
	}
    /**
     * Returns the cached list object itself, so hideMessageForUser can append to it. A user id not
     * yet cached triggers one database load for MESSAGE-GROUP, the same value as
     * AMMessageAndQuickLinkConstants.MESSAGE_GROUP.
     */
    private static List<String> getClosedMsgByUser(String userid) {
		if ((closedMsgCache == null) || (closedMsgCache.get(userid) == null)) {

			List<String> closedMsgList = msgFramewrkDbUtil.getClosedMsgQlinksByUser(userid, "MESSAGE-GROUP");
			closedMsgCache.put(userid, (ArrayList<String>) closedMsgList);
		}
		return closedMsgCache.get(userid);
	}

	/**
	 * Loads the disabled list only while it is null, then returns that same list object, which the
	 * disable and enable methods change in place.
	 */
	private static List<String> getDisabledMsgCache() {
		if (disabledMsgsCache == null) {
			disabledMsgsCache = msgFramewrkDbUtil.getAllDisabledMsgs();
		}
		return disabledMsgsCache;
	}

	/**
	 * Replaces the cached disabled list with a fresh database read, whether or not it was loaded
	 * before.
	 */
	public static void resetDisabledMsgCache() {
		disabledMsgsCache = msgFramewrkDbUtil.getAllDisabledMsgs();
	}

	/**
	 * Writes the disabled status to the database first, then adds the name to the cache; the
	 * indexOf check keeps the name from appearing twice in the cached list.
	 */
	public static void disableMessageStatus(String msgName) {
		msgFramewrkDbUtil.toggleMessageStatus(msgName, false);
		if (getDisabledMsgCache().indexOf(msgName) == -1) {
			disabledMsgsCache.add(msgName);
		}
	}

	/**
	 * Acts only when the cache lists the name, so a message that is disabled in the database but
	 * absent from the cached list stays disabled until resetDisabledMsgCache reloads it.
	 */
	public static void enableMessageStatus(String msgName) {
		if (getDisabledMsgCache().indexOf(msgName) != -1) {
			msgFramewrkDbUtil.toggleMessageStatus(msgName, true);
			disabledMsgsCache.remove(msgName);
		}
	}

	/**
	 * Records the close in the database, then appends the name to the user's cached list so the
	 * next read filters it out; if the user has no cached list yet, it is loaded first.
	 */
	public static void hideMessageForUser(String msgName, String userid) {
		msgFramewrkDbUtil.hideMessageForUser(msgName, userid);
		List<String> closedMsgList = getClosedMsgByUser(userid);
		closedMsgList.add(msgName);
	}

	/**
	 * Calls deleteAllMessageStatus, then empties every user's closed list so each user reloads it
	 * on the next read; the disabled list is left unchanged.
	 */
	public static void reShowAllMessages() {
		msgFramewrkDbUtil.deleteAllMessageStatus();
		closedMsgCache.clear();
	}

	public static boolean isClosedMessagesExist() {
		return msgFramewrkDbUtil.isClosedMessagesExist();
	}
}
