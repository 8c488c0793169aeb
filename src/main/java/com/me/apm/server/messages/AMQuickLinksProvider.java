/*
 * Serves quick links for a group, bucketed by their ARTICLE_TYPE value, from a per-group cache
 * loaded once from MessageFrameworkDBUtil. Each result also carries a hidden flag taken from the
 * user's list of closed quick-link groups. getQlinkDetails returns XML-escaped JSON, and
 * getFilteredQlinkDetails returns ordered plain maps without escaping; both read the same two
 * caches. Hiding and showing a group update the database first and then the user's cached closed
 * list.
 */
package com.me.apm.server.messages;

import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.eum.util.Util;
import com.me.apm.server.messages.util.MessageFrameworkDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMQuickLinksProvider {
	private static MessageFrameworkDBUtil msgFramewrkDbUtil = MessageFrameworkDBUtil.getInstance();

	/**
	 * Quick-link rows per group name. Unlike the message cache, an empty list stays cached, so
	 * each group is read from the database only once.
	 */
	private static Map<String, ArrayList<HashMap<String, String>>> quickLinksCache = new HashMap<>();

	/**
	 * Names of the quick-link groups each user id has hidden, loaded per user on first need.
	 */
	private static Map<String, ArrayList<String>> closedQlinksCache = new HashMap<>();

	/**
	 * Returns a JSON object keyed by article type, each key holding an array of links in cached
	 * order, plus a hidden flag. A null or empty group, a null user id or "-1" gives an empty
	 * object. For example, types VIDEO, DOC, VIDEO produce a VIDEO array of two links and a DOC
	 * array of one.
	 */
	public static JsonObject getQlinkDetails(String qLinkGroupName, String userid) {

		JsonObject qLinksJson = new JsonObject();

		if (qLinkGroupName != null && userid != null && !"-1".equals(userid) && !qLinkGroupName.isEmpty()) {

			if (quickLinksCache.get(qLinkGroupName) == null) {
				quickLinksCache.put(qLinkGroupName, (ArrayList<HashMap<String, String>>) msgFramewrkDbUtil.getQuickLinksByGroup(qLinkGroupName));
			}
			List<HashMap<String, String>> qLinksList = quickLinksCache.get(qLinkGroupName);
			for (HashMap<String, String> quickLink : qLinksList) {

				String qLinkType = quickLink.get("ARTICLE_TYPE");
				JsonObject quickLinkInfo = new JsonObject();
				quickLinkInfo.addProperty("article_id", quickLink.get("ARTICLE_ID"));
				quickLinkInfo.addProperty("article_type", qLinkType);
				// Name and URL are XML-escaped, and the name goes to FormatUtil.getString even
				// when it is null or empty, unlike in the filtered variant.
				quickLinkInfo.addProperty("article_name", Util.escapeXML(FormatUtil.getString(quickLink.get("ARTICLE_NAME"))));
				quickLinkInfo.addProperty("article_url", Util.escapeXML(quickLink.get("ARTICLE_URL")));
				quickLinkInfo.addProperty("display_order", quickLink.get("DISPLAY_ORDER"));

				if (qLinksJson.has(qLinkType)) {

					JsonArray qLinksArr = (JsonArray) qLinksJson.get(qLinkType);
					qLinksArr.add(quickLinkInfo);

				} else {

					JsonArray qLinksArr = new JsonArray();
					qLinksArr.add(quickLinkInfo);
					qLinksJson.add(qLinkType, qLinksArr);
				}

			}

			// The hidden flag, the string "true" or "false", is added only when the group has
			// links, so an empty group yields an empty object.
			if (qLinksList.size() > 0) {
				qLinksJson.addProperty("hidden", getClosedQlinksByUser(userid).indexOf(qLinkGroupName) == -1 ? "false" : "true");
			}
		}
		return qLinksJson;
	}

	/**
	 * Uses the same grouping and hidden flag as getQlinkDetails, but builds a LinkedHashMap in
	 * which types keep first-seen order. It applies no XML escaping and turns a null or empty
	 * article name into an empty string.
	 */
	public static Map<String, Object> getFilteredQlinkDetails(String qLinkGroupName, String userid) {

	    Map<String, Object> result = new LinkedHashMap<>();

	    if (qLinkGroupName == null || userid == null || "-1".equals(userid)
	            || qLinkGroupName.isEmpty()) {
	        return result;
	    }

	    if (quickLinksCache.get(qLinkGroupName) == null) {
	        quickLinksCache.put(qLinkGroupName,
	                (ArrayList<HashMap<String, String>>) msgFramewrkDbUtil.getQuickLinksByGroup(qLinkGroupName));
	    }

	    List<HashMap<String, String>> qLinksList = quickLinksCache.get(qLinkGroupName);

	    for (HashMap<String, String> quickLink : qLinksList) {

	        String qLinkType = quickLink.get("ARTICLE_TYPE");

	        String articleName = quickLink.get("ARTICLE_NAME") != null
	                && !quickLink.get("ARTICLE_NAME").isEmpty()
	                        ? FormatUtil.getString(quickLink.get("ARTICLE_NAME")) : "";

	        Map<String, String> linkEntry = new LinkedHashMap<>();
	        linkEntry.put("article_id", quickLink.get("ARTICLE_ID"));
	        linkEntry.put("article_type", qLinkType);
	        linkEntry.put("article_name", articleName);
	        linkEntry.put("article_url", quickLink.get("ARTICLE_URL"));
	        linkEntry.put("display_order", quickLink.get("DISPLAY_ORDER"));

	        // The first link of a type creates its list; later links of that type append to it.
	        if (result.containsKey(qLinkType)) {
	            @SuppressWarnings("unchecked")
	            List<Map<String, String>> typeList = (List<Map<String, String>>) result.get(qLinkType);
	            typeList.add(linkEntry);
	        } else {
	            List<Map<String, String>> typeList = new ArrayList<>();
	            typeList.add(linkEntry);
	            result.put(qLinkType, typeList);
	        }
	    }

	    // Flag whether the user has hidden this quick link group
	    if (!qLinksList.isEmpty() ) {
	        result.put("hidden", getClosedQlinksByUser(userid).indexOf(qLinkGroupName) == -1 ? "false" : "true");
	    }

	    return result;
	}
	
    /**
     * Returns the cached list object itself, so the hide and show methods edit it in place; a
     * missing entry triggers one database load for QUICK-LINKS-GROUP.
     */
    private static List<String> getClosedQlinksByUser(String userid) {
		if ((closedQlinksCache == null) || (closedQlinksCache.get(userid) == null)) {

			List<String> closedMsgList = msgFramewrkDbUtil.getClosedMsgQlinksByUser(userid, "QUICK-LINKS-GROUP");
			closedQlinksCache.put(userid, (ArrayList<String>) closedMsgList);
		}
		return closedQlinksCache.get(userid);
	}

	public static void hideQlinksForUser(String qLinkGroupName, String userid) {
		msgFramewrkDbUtil.hideQlinksForUser(qLinkGroupName, userid);
		List<String> closedQlinkList = getClosedQlinksByUser(userid);
		closedQlinkList.add(qLinkGroupName);
	}

	/**
	 * Updates the database, then removes the group from the cached list; List.remove drops only
	 * the first matching entry.
	 */
	public static void showQlinksForUser(String qLinkGroupName, String userid) {
		msgFramewrkDbUtil.showQlinksForUser(qLinkGroupName, userid);
		List<String> closedQlinkList = getClosedQlinksByUser(userid);
		closedQlinkList.remove(qLinkGroupName);
	}
}
