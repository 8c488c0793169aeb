/*
 * Reads and writes the data behind in-product messages and quick links: group versions in
 * am_msg_qlinks_groups, message contents and their URLs, quick-link articles, and per-user close
 * records in am_msg_qlinks_userstatus. Callers take the one shared instance from getInstance and
 * call its methods in any order, since the class holds no state beyond its static SQL strings.
 * Most methods prepare a statement on a pooled connection, close their statements and result sets
 * in finally, and catch every exception after printing and logging it, so readers return empty
 * collections or false and writers return quietly when they fail. Group rows are told apart by
 * GROUP_TYPE "MESSAGE-GROUP" or "QUICK-LINKS-GROUP". A DISPLAY_STATUS of 0 marks an entry a user
 * closed, and a MSG_STATUS of 0 marks a disabled message.
 */
package com.me.apm.server.messages.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;

import java.io.File;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

public class MessageFrameworkDBUtil {
	
	/**
	 * Lazily created single instance handed out by getInstance; the class has no instance fields,
	 * so sharing it across threads shares no mutable data.
	 */
	private static MessageFrameworkDBUtil msgFramewrkDbUtil;
	private static String selectGroupDetailsByTypeQry = "select GROUP_NAME,GROUP_VERSION from am_msg_qlinks_groups where GROUP_TYPE=?";
	/**
	 * Ordered by MSG_TYPE then MSG_ORDER, so getMsgContentsInfoByGroup returns messages grouped by
	 * type, with each type in display order.
	 */
	private static String selectMsgContentsByGroupQry = "select MSG_CONTENT_ID,MSG_NAME,MSG_TITLE,MSG_CONTENT_DESC,MSG_TYPE,MSG_ORDER,MSG_TO_USERGROUP,MSG_STATUS,ENABLE_USER_CLOSE from am_msg_content where MSG_GROUP_NAME=? ORDER BY MSG_TYPE,MSG_ORDER";
	/**
	 * The subselect limits URLs to the contents of one group, and ordering by URL_ORDER is what
	 * keeps each per-content list built by getMsgContentUrlsInfoByGroup in URL order.
	 */
	private static String selectMsgContentUrlsByGroupQry = "SELECT MSG_CONTENT_ID,MSG_URL_KEY,MSG_URL,URL_TARGET,URL_ORDER FROM am_msg_content_url WHERE MSG_CONTENT_ID IN (SELECT MSG_CONTENT_ID FROM am_msg_content WHERE MSG_GROUP_NAME=?) ORDER BY URL_ORDER";
	private static String selectQLinksDetailsByGroupQry = "select ARTICLE_ID,ARTICLE_TYPE,ARTICLE_NAME,ARTICLE_URL,DISPLAY_ORDER from am_quicklinks where QLINKS_GROUP_NAME=? ORDER BY ARTICLE_TYPE,DISPLAY_ORDER";
	/**
	 * DISPLAY_STATUS is bound to 0, the value the hide methods write, so this returns the names a
	 * user has closed within one group type.
	 */
	private static String selectClosedHistoryByUserQry = "select ARTICLE_MSG_NAME from am_msg_qlinks_userstatus where USERID=? and GROUP_TYPE=? and DISPLAY_STATUS=?";
	private static String selectDisabledMsgsQry = "select MSG_NAME FROM am_msg_content where MSG_STATUS=?";
	
	private static String deleteGroupDetailsByTypeQry = "delete from am_msg_qlinks_groups where GROUP_NAME=? and GROUP_TYPE=?";
	private static String deleteMsgContentByGroupQry = "delete from am_msg_content where MSG_GROUP_NAME=?";
	/**
	 * Finds its rows through am_msg_content, so it has to run while that group's content rows
	 * still exist, before deleteMsgContentByGroupQry.
	 */
	private static String deleteMsgContentUrlQry = "delete from am_msg_content_url where MSG_CONTENT_ID in (select MSG_CONTENT_ID from am_msg_content where MSG_GROUP_NAME=?)";
	private static String deleteQlinksByGroupQry = "delete from am_quicklinks where QLINKS_GROUP_NAME=?";
	/**
	 * Matches by name alone, across all users and both group types.
	 */
	private static String deleteMsgQlinkStatusQry = "delete from am_msg_qlinks_userstatus where ARTICLE_MSG_NAME=?";
	/**
	 * Has no GROUP_TYPE filter, so a message and a quick-link group that share a name are both
	 * cleared for that user.
	 */
	private static String deleteMsgQlinkStatusByUserQry = "delete from am_msg_qlinks_userstatus where ARTICLE_MSG_NAME=? and USERID=?";
	private static String deleteAllMsgStatusQry = "delete from am_msg_qlinks_userstatus where GROUP_TYPE=?";
	private static String insertGroupInfoQry = "insert into am_msg_qlinks_groups (GROUP_NAME,GROUP_TYPE,GROUP_VERSION) values (?,?,?)";
	private static String insertMsgContentInfoQry = "insert into am_msg_content (MSG_CONTENT_ID,MSG_NAME,MSG_GROUP_NAME,MSG_TITLE,MSG_CONTENT_DESC,MSG_TYPE,MSG_ORDER,MSG_TO_USERGROUP,MSG_STATUS,ENABLE_USER_CLOSE) values (?,?,?,?,?,?,?,?,?,?)";
	private static String insertQLinkConfigInfoQry = "insert into am_quicklinks (ARTICLE_ID,QLINKS_GROUP_NAME,ARTICLE_TYPE,ARTICLE_NAME,ARTICLE_URL,DISPLAY_ORDER) values (?,?,?,?,?,?)";
	private static String insertMsgUrlInfoQry = "insert into am_msg_content_url (MSG_CONTENT_ID,MSG_URL_KEY,MSG_URL,URL_TARGET,URL_ORDER) values (?,?,?,?,?)";
	private static String insertMsgQlinkStatusQry = "insert into am_msg_qlinks_userstatus (ARTICLE_MSG_NAME,GROUP_TYPE,USERID,DISPLAY_STATUS) values (?,?,?,?)";
	private static String updateMsgContentStatusQry = "update am_msg_content set MSG_STATUS=? where MSG_NAME=?";
	
	/**
	 * Synchronized so that concurrent first calls cannot each create an instance; every call after
	 * the first returns the same object.
	 */
	public synchronized static MessageFrameworkDBUtil getInstance() {
		if (msgFramewrkDbUtil == null) {
			msgFramewrkDbUtil = new MessageFrameworkDBUtil();
		}
		return msgFramewrkDbUtil;
	}
	
	public Map<String, Long> getMsgQlinkGroupDetailsByType(String groupType) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Keyed by GROUP_NAME with GROUP_VERSION as value; if two rows share a name, the one read
		// later replaces the earlier. Stays empty when the query fails.
		Map<String, Long> msgQlinkGroupDetails = new HashMap<String, Long>();
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(selectGroupDetailsByTypeQry);
			ps.setString(1, groupType);
			rs = ps.executeQuery();
			while (rs.next()) {
				msgQlinkGroupDetails.put(rs.getString("GROUP_NAME"), rs.getLong("GROUP_VERSION"));
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: getMsgQlinkGroupDetailsByType() :: Error getting Message/QLinks group details: "+exp.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return msgQlinkGroupDetails;
	}
	
	public List<HashMap<String, String>> getMsgContentsInfoByGroup(String msgGroupName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<HashMap<String, String>> msgContentsDetails = new ArrayList<HashMap<String, String>>();
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(selectMsgContentsByGroupQry);
			ps.setString(1, msgGroupName);
			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, String> msgContentInfo = new HashMap<String, String>();
				// getLong maps SQL NULL to 0, so a missing numeric column shows up as "0" rather
				// than null; the string columns can still be null.
				msgContentInfo.put("MSG_CONTENT_ID", String.valueOf(rs.getLong("MSG_CONTENT_ID")));
				msgContentInfo.put("MSG_NAME", rs.getString("MSG_NAME"));
				msgContentInfo.put("MSG_TITLE", rs.getString("MSG_TITLE"));
				msgContentInfo.put("MSG_CONTENT_DESC", rs.getString("MSG_CONTENT_DESC"));
				msgContentInfo.put("MSG_TYPE", rs.getString("MSG_TYPE"));
				msgContentInfo.put("MSG_ORDER", String.valueOf(rs.getLong("MSG_ORDER")));
				msgContentInfo.put("MSG_TO_USERGROUP", rs.getString("MSG_TO_USERGROUP"));
				msgContentInfo.put("MSG_STATUS", String.valueOf(rs.getLong("MSG_STATUS")));
				msgContentInfo.put("ENABLE_USER_CLOSE", String.valueOf(rs.getLong("ENABLE_USER_CLOSE")));
				// The cast holds because the map was created as a HashMap; it only narrows the
				// declared Map type to the list's element type.
				msgContentsDetails.add((HashMap<String, String>) msgContentInfo);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: getMsgContentsInfoByGroup() :: Error getting Message contents details: "+exp.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return msgContentsDetails;
	}
	
	public Map<String, ArrayList<HashMap<String, String>>> getMsgContentUrlsInfoByGroup(String msgGroupName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, ArrayList<HashMap<String, String>>> msgContentUrlDetails = new HashMap<String, ArrayList<HashMap<String, String>>>();
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(selectMsgContentUrlsByGroupQry);
			ps.setString(1, msgGroupName);
			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, String> msgContentUrlInfo = new HashMap<String, String>();
				// The content id becomes the grouping key; a content with no URL rows gets no
				// entry, so callers must read a missing key as "no URLs".
				String msgContentId = String.valueOf(rs.getLong("MSG_CONTENT_ID"));
				msgContentUrlInfo.put("MSG_CONTENT_ID", msgContentId);
				msgContentUrlInfo.put("MSG_URL_KEY", rs.getString("MSG_URL_KEY"));
				msgContentUrlInfo.put("MSG_URL", rs.getString("MSG_URL"));
				msgContentUrlInfo.put("URL_TARGET", rs.getString("URL_TARGET"));
				msgContentUrlInfo.put("URL_ORDER", String.valueOf(rs.getLong("URL_ORDER")));
				// The first URL for a content id creates its list and later rows append, which
				// keeps the query's URL_ORDER order. Example: rows (id 5, order 1), (id 7, order
				// 1), (id 5, order 2) give {"5": [order 1, order 2], "7": [order 1]}.
				if (msgContentUrlDetails.get(msgContentId) == null) {
					msgContentUrlDetails.put(msgContentId, new ArrayList<HashMap<String, String>>());
				}
				msgContentUrlDetails.get(msgContentId).add((HashMap<String, String>) msgContentUrlInfo);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: getMsgContentUrlsInfoByGroup() :: Error getting Message content URL details: "+exp.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return msgContentUrlDetails;
	}
	
	public List<HashMap<String, String>> getQuickLinksByGroup(String qLinkGroupName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Rows arrive ordered by ARTICLE_TYPE then DISPLAY_ORDER; numeric columns become strings
		// as in getMsgContentsInfoByGroup, with NULL turning into "0".
		List<HashMap<String, String>> quickLinkDetails = new ArrayList<HashMap<String, String>>();
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(selectQLinksDetailsByGroupQry);
			ps.setString(1, qLinkGroupName);
			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, String> qLinkInfo = new HashMap<String, String>();
				qLinkInfo.put("ARTICLE_ID", String.valueOf(rs.getLong("ARTICLE_ID")));
				qLinkInfo.put("ARTICLE_TYPE", rs.getString("ARTICLE_TYPE"));
				qLinkInfo.put("ARTICLE_NAME", rs.getString("ARTICLE_NAME"));
				qLinkInfo.put("ARTICLE_URL", rs.getString("ARTICLE_URL"));
				qLinkInfo.put("DISPLAY_ORDER", String.valueOf(rs.getLong("DISPLAY_ORDER")));
				quickLinkDetails.add((HashMap<String, String>) qLinkInfo);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: getQuickLinksByGroup() :: Error getting Quick link details: "+exp.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return quickLinkDetails;
	}
	
	public List<String> getClosedMsgQlinksByUser(String userid, String groupType) {
		List<String> closedList = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// A null or "-1" user id skips the query and yields an empty list. A non-numeric id
			// throws from parseLong before the query runs; the exception is logged and the list
			// stays empty.
			if (userid != null && !"-1".equals(userid)) {
				ps = AMConnectionPool.getConnection().prepareStatement(selectClosedHistoryByUserQry);
				ps.setLong(1, Long.parseLong(userid));
				ps.setString(2, groupType);
				// 0 is the DISPLAY_STATUS that hideMessageForUser and hideQlinksForUser write.
				ps.setLong(3, 0);
				rs = ps.executeQuery();
				while (rs.next()) {
					closedList.add(rs.getString("ARTICLE_MSG_NAME"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: getClosedMsgQlinksByUser() :: Error getting closed Msg/Qlinks list for user:"+userid+" groupType:"+groupType);
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Logged at info on every call, including the skipped and failed cases.
		AMLog.info("MessageFrameworkDBUtil :: getClosedMsgQlinksByUser() :: Msg/Qlinks closed by the user:+"+userid+" groupType:"+groupType+" list is=>"+closedList);
		return closedList;
	}
	
	public List<String> getAllDisabledMsgs() {
		List<String> disabledMsgList = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(selectDisabledMsgsQry);
			// 0 is the MSG_STATUS that toggleMessageStatus writes for false, so these are the
			// disabled messages.
			ps.setLong(1, 0);
			rs = ps.executeQuery();
			while (rs.next()) {
				disabledMsgList.add(rs.getString("MSG_NAME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: getAllDisabledMsgs() :: Error getting disabled Messages list due to:"+ex.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		AMLog.info("MessageFrameworkDBUtil :: getAllDisabledMsgs() :: Disabled Messages list is=>"+disabledMsgList);
		return disabledMsgList;
	}
	
	public void toggleMessageStatus(String msgName, boolean msgStatus) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(updateMsgContentStatusQry);
			// true stores 1 and false stores 0. Every row with this MSG_NAME is updated, and an
			// unknown name updates nothing without raising an error.
			ps.setLong(1, (msgStatus ? 1L : 0L));
			ps.setString(2, msgName);
			ps.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: disableMessageStatus() :: Error disabling MSG_STATUS in am_msg_content for msgName:"+msgName+" details: "+ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void hideMessageForUser(String msgName, String userid) {
		PreparedStatement ps = null;
		try {
			// Same user guard as getClosedMsgQlinksByUser. Each call inserts a new row without
			// checking for an existing one, and the DISPLAY_STATUS of 0 is what the close-history
			// query selects.
			if (userid != null && !"-1".equals(userid)) {
				ps = AMConnectionPool.getConnection().prepareStatement(insertMsgQlinkStatusQry);
				ps.setString(1, msgName);
				ps.setString(2,"MESSAGE-GROUP");
				ps.setLong(3, Long.parseLong(userid));
				ps.setLong(4, 0L);
				ps.executeUpdate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: hideMessageForUser() :: Error in hiding message for msgName:"+msgName+" user:"+userid+" details: "+ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void hideQlinksForUser(String qLinkGroupName, String userid) {
		PreparedStatement ps = null;
		try {
			// Stores the quick-link group name itself as ARTICLE_MSG_NAME, which is why
			// deleteQLinksConfigDetails can clear these rows by group name.
			if (userid != null && !"-1".equals(userid)) {
				ps = AMConnectionPool.getConnection().prepareStatement(insertMsgQlinkStatusQry);
				ps.setString(1, qLinkGroupName);
				ps.setString(2,"QUICK-LINKS-GROUP");
				ps.setLong(3, Long.parseLong(userid));
				ps.setLong(4, 0L);
				ps.executeUpdate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: hideMessageForUser() :: Error in hiding quick links for qLinkGroupName:"+qLinkGroupName+" user:"+userid+" details: "+ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void showQlinksForUser(String qLinkGroupName, String userid) {
		PreparedStatement ps = null;
		try {
			if (userid != null && !"-1".equals(userid)) {
				// Undoes a hide by deleting the user's status row; if no such row exists, the
				// delete affects nothing.
				ps = AMConnectionPool.getConnection().prepareStatement(deleteMsgQlinkStatusByUserQry);
				ps.setString(1, qLinkGroupName);
				ps.setLong(2, Long.parseLong(userid));
				ps.executeUpdate();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: showQlinksForUser() :: Error in hiding quick links for qLinkGroupName:"+qLinkGroupName+" user:"+userid+" details: "+ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void deleteAllMessageStatus() {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(deleteAllMsgStatusQry);
			// Clears every user's close history for messages only; hide rows for quick links stay.
			ps.setString(1,"MESSAGE-GROUP");
			ps.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: deleteAllMessageStatus() :: Error in deleting user close history for all messages: "+ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public boolean isClosedMessagesExist() {
		boolean closedMsgFlag = false;
		try {
			// Counts every MESSAGE-GROUP status row regardless of user or DISPLAY_STATUS; a failed
			// count is reported as false.
			if(DBUtil.getCount("select count(ARTICLE_MSG_NAME) from am_msg_qlinks_userstatus where GROUP_TYPE='MESSAGE-GROUP'") > 0) {
				closedMsgFlag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: isClosedMessagesExist() :: Error in getting count from am_msg_qlinks_userstatus table: "+ex.getMessage());
		}
		return closedMsgFlag;
	}
		
	public void deleteMsgQlinkStatusByName(String articleMsgName) {
		PreparedStatement ps = null;
		try {
			// Removes the status rows for this name for all users, whatever their group type.
			ps = AMConnectionPool.getConnection().prepareStatement(deleteMsgQlinkStatusQry);
			ps.setString(1, articleMsgName);
			ps.executeUpdate();
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: deleteMsgQlinkStatusByName() :: Error deleting Message/Qlink Status details for articleMsgName:"+articleMsgName+" due to error:"+exp.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void deleteGroupDetails(String groupName, String groupType) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(deleteGroupDetailsByTypeQry);
			ps.setString(1, groupName);
			ps.setString(2, groupType);
			ps.executeUpdate();
			// The group row is deleted first, then the type picks which content table to clear;
			// any other type deletes only the group row. User status rows are left alone, and the
			// helpers catch their own failures, so those never reach this catch.
			switch (groupType) {
				case "MESSAGE-GROUP":
					deleteMsgContentInfo(groupName, groupType);
					break;
				case "QUICK-LINKS-GROUP":
					deleteQuickLinkInfo(groupName, groupType);
					break;
				default:
					break;
			}
			
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: deleteGroupDetails() :: Error deleting group details for groupType:"+groupType+" groupName:"+groupName+" due to error:"+exp.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void deleteMsgGroupConfigDetails(List<String> groupNames) {
		try {
			// A null or empty list does nothing.
			if(groupNames != null && groupNames.size() > 0) {
				AMLog.info("MessageFrameworkDBUtil :: deleteMsgGroupConfigDetails () :: Deletting the Message group config details : "+groupNames);
				List<String> deleteQueries = new ArrayList<String>();
				// Each entry stops at the column name and gets the IN condition appended below.
				// Order matters: the URL and user-status deletes reach am_msg_content through
				// subselects, so the am_msg_content delete must stay last or they would match
				// nothing.
				deleteQueries.add("delete from am_msg_qlinks_groups where GROUP_NAME");
				deleteQueries.add("delete from am_msg_content_url where MSG_CONTENT_ID in (select MSG_CONTENT_ID from am_msg_content where MSG_GROUP_NAME");
				// User status rows are removed by the message names in these groups, the names
				// hideMessageForUser stores.
				deleteQueries.add("delete from am_msg_qlinks_userstatus  where ARTICLE_MSG_NAME in (select MSG_NAME from am_msg_content where MSG_GROUP_NAME");
				deleteQueries.add("delete from am_msg_content where MSG_GROUP_NAME");
				// Built once for the list size and reused for every statement. It must supply
				// exactly one placeholder per group name, because each name is bound by position
				// below.
				String condition = DBQueryUtil.getInPreparedStmt(groupNames.size());
				for (int i = 0; i < deleteQueries.size(); i++) {
					PreparedStatement ps = null;
					String query = deleteQueries.get(i);
					try {
						// Entries 1 and 2 open a subselect, so they need the extra closing
						// parenthesis.
						if (i == 1 || i==2) {
							ps = AMConnectionPool.getPreparedStatement(query + condition + ")");
						} else {
							ps = AMConnectionPool.getPreparedStatement(query + condition);
						}
						for (int j = 0; j < groupNames.size(); j++) {
							// A group name of HP-UX, in any letter case, is bound as "HP-UX /
							// Tru64", so rows under that longer name are the ones deleted.
							if ("HP-UX".equalsIgnoreCase(groupNames.get(j))) {
								ps.setString(j+1, "HP-UX / Tru64");
							} else {
								ps.setString(j+1, groupNames.get(j));
							}
						}
						int status = AMConnectionPool.executeUpdateStmt(ps);
						AMLog.debug(
								"MessageFrameworkDBUtil :: deleteMsgGroupConfigDetails : Query - " + query + " : Executed Successful : No of rows affected : " + status);
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("MessageFrameworkDBUtil :: deleteMsgGroupConfigDetails : Exception occurred while deleteing config : " + e.getMessage());
					} finally {
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
				AMLog.info("MessageFrameworkDBUtil :: deleteMsgGroupConfigDetails () :: Deleted Old entries from DB.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: deleteMsgGroupConfigDetails() :: Error deleting message group info: "+ex.getMessage());
		}
	}
	
	public void deleteQLinksConfigDetails(List<String> groupNames) {
		try {
			if(groupNames != null && groupNames.size() > 0) {
				AMLog.info("MessageFrameworkDBUtil :: deleteQLinksConfigDetails () :: Deletting the Quick links config groups : "+groupNames);
				List<String> deleteQueries = new ArrayList<String>();
				deleteQueries.add("delete from am_msg_qlinks_groups where GROUP_NAME");
				deleteQueries.add("delete from am_quicklinks where QLINKS_GROUP_NAME");
				// Matched directly against the group names because hideQlinksForUser stores the
				// group name as ARTICLE_MSG_NAME. No delete here uses a subselect, so their order
				// does not matter.
				deleteQueries.add("delete from am_msg_qlinks_userstatus  where ARTICLE_MSG_NAME");
				String condition = DBQueryUtil.getInPreparedStmt(groupNames.size());
				for (String query : deleteQueries) {
					PreparedStatement ps = null;
					try {
						ps = AMConnectionPool.getPreparedStatement(query + condition);
						for (int i = 0; i < groupNames.size(); i++) {
							// Same case-insensitive HP-UX mapping as in
							// deleteMsgGroupConfigDetails.
							if ("HP-UX".equalsIgnoreCase(groupNames.get(i))) {
								ps.setString(i+1, "HP-UX / Tru64");
							} else {
								ps.setString(i+1, groupNames.get(i));
							}
						}
						int status = AMConnectionPool.executeUpdateStmt(ps);
						AMLog.debug(
								"MessageFrameworkDBUtil :: deleteQLinksConfigDetails : Query - " + query + " : Executed Successful : No of rows affected : " + status);
					} catch (Exception e) {
						e.printStackTrace();
						// As above, one failing delete does not stop the others.
						AMLog.debug("MessageFrameworkDBUtil :: deleteQLinksConfigDetails : Exception occurred while deleteing config : " + e.getMessage());
					} finally {
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
				AMLog.info("MessageFrameworkDBUtil :: deleteMsgGroupConfigDetails () :: Deleted Old entries from DB.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: deleteQLinksConfigDetails() :: Error deleting quick links info: "+ex.getMessage());
		}
	}
	
	public void deleteMsgContentInfo(String groupName, String groupType) {
		PreparedStatement ps  = null;
		try {
			// URL rows are found through a subselect on am_msg_content, so they must be deleted
			// before the content rows they refer to.
			ps = AMConnectionPool.getConnection().prepareStatement(deleteMsgContentUrlQry);
			ps.setString(1, groupName);
			ps.executeUpdate();
			// Closed here because ps is reassigned next; the finally only closes the second
			// statement. If the URL delete throws, the content delete is skipped.
			AMConnectionPool.closePreparedStatement(ps);
			ps = AMConnectionPool.getConnection().prepareStatement(deleteMsgContentByGroupQry);
			ps.setString(1, groupName);
			ps.executeUpdate();
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: deleteMsgContentInfo() :: Error deleting Message details for groupType:"+groupType+" groupName:"+groupName+" due to error:"+exp.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void deleteQuickLinkInfo(String groupName, String groupType) {
		PreparedStatement ps = null;
		try {
			// Removes only the article rows; deleteGroupDetails deletes the group row itself.
			ps = AMConnectionPool.getConnection().prepareStatement(deleteQlinksByGroupQry);
			ps.setString(1, groupName);
			ps.executeUpdate();
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: deleteQuickLinkInfo() :: Error deleting Quick links details for groupType:"+groupType+" groupName:"+groupName+" due to error:"+exp.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public void addMessageGroupDetails(String groupName, String groupVersion, List<HashMap<String,String>> msgContentsList, List<HashMap<String,String>> msgUrlsList) {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		try {
			// Contents are inserted first, then URLs, then the group row. Any exception skips the
			// later steps, so the group version row is written only after both batches have run.
			ps1 = AMConnectionPool.getConnection().prepareStatement(insertMsgContentInfoQry);
			for(HashMap<String,String> msgContent : msgContentsList) {
				// Every numeric key must hold a parsable string; a missing key makes
				// parseLong(null) throw NumberFormatException, and the rest of the method is
				// skipped.
				ps1.setLong(1, Long.parseLong(msgContent.get("MSG_CONTENT_ID")));
				ps1.setString(2, msgContent.get("MSG_NAME"));
				// MSG_GROUP_NAME comes from each map rather than from the groupName parameter, so
				// the two must agree for this group's reads and deletes to find these rows.
				ps1.setString(3, msgContent.get("MSG_GROUP_NAME"));
				ps1.setString(4, msgContent.get("MSG_TITLE"));
				ps1.setString(5, msgContent.get("MSG_CONTENT_DESC"));
				ps1.setString(6, msgContent.get("MSG_TYPE"));
				ps1.setLong(7, Long.parseLong(msgContent.get("MSG_ORDER")));
				ps1.setString(8, msgContent.get("MSG_TO_USERGROUP"));
				ps1.setLong(9, Long.parseLong(msgContent.get("MSG_STATUS")));
				ps1.setLong(10, Long.parseLong(msgContent.get("ENABLE_USER_CLOSE")));
				ps1.addBatch();
			}
			ps1.executeBatch();
			ps2 = AMConnectionPool.getConnection().prepareStatement(insertMsgUrlInfoQry);
			for(HashMap<String,String> msgUrl : msgUrlsList) {
				ps2.setLong(1, Long.parseLong(msgUrl.get("MSG_CONTENT_ID")));
				ps2.setString(2, msgUrl.get("MSG_URL_KEY"));
				ps2.setString(3, msgUrl.get("MSG_URL"));
				ps2.setString(4, msgUrl.get("URL_TARGET"));
				ps2.setLong(5, Long.parseLong(msgUrl.get("URL_ORDER")));
				ps2.addBatch();
			}
			ps2.executeBatch();
			ps = AMConnectionPool.getConnection().prepareStatement(insertGroupInfoQry);
			ps.setString(1, groupName);
			ps.setString(2, "MESSAGE-GROUP");
			// groupVersion must parse as a long; it is the value getMsgQlinkGroupDetailsByType
			// reads back for this group.
			ps.setLong(3, Long.parseLong(groupVersion));
			ps.executeUpdate();
		} catch (BatchUpdateException ex) {
			if(ex.getNextException()!=null){
				AMLog.debug("MessageFrameworkDBUtil :: addMessageGroupDetails() :: GetNextException while adding message group details resourceID-->groupName:"+groupName+" due to error:"+ex.getNextException().getMessage());
				ex.printStackTrace();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: addMessageGroupDetails() :: Error adding message group details for groupName:"+groupName+" due to error:"+exp.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}
	
	public void addQLinkGroupDetails(String groupName, String groupVersion, List<HashMap<String,String>> qLinksList) {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try {
			// Here the group row goes in before the links, so a failing link batch still leaves a
			// group version recorded for this group.
			ps = AMConnectionPool.getConnection().prepareStatement(insertGroupInfoQry);
			ps.setString(1, groupName);
			ps.setString(2, "QUICK-LINKS-GROUP");
			ps.setLong(3, Long.parseLong(groupVersion));
			ps.executeUpdate();
			ps1 = AMConnectionPool.getConnection().prepareStatement(insertQLinkConfigInfoQry);
			for(HashMap<String,String>  qLinks : qLinksList) {
				ps1.setLong(1, Long.parseLong(qLinks.get("ARTICLE_ID")));
				// Every link gets the groupName parameter, unlike addMessageGroupDetails, which
				// reads the group from each map.
				ps1.setString(2, groupName);
				ps1.setString(3, qLinks.get("ARTICLE_TYPE"));
				ps1.setString(4, qLinks.get("ARTICLE_NAME"));
				ps1.setString(5, qLinks.get("ARTICLE_URL"));
				ps1.setLong(6, Long.parseLong(qLinks.get("DISPLAY_ORDER")));
				ps1.addBatch();
			}
			ps1.executeBatch();
		} catch (BatchUpdateException ex) {
			// As in addMessageGroupDetails, a batch failure without a chained next exception is
			// not logged.
			if(ex.getNextException()!=null){
				AMLog.debug("MessageFrameworkDBUtil :: addQLinkGroupDetails() :: GetNextException while adding quick link details -->groupName:"+groupName+" due to error:"+ex.getNextException().getMessage());
				ex.printStackTrace();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: addQLinkGroupDetails() :: Error adding quick link details for groupName:"+groupName+" due to error:"+exp.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}
	
	/**
	 * True only for strings Long.parseLong accepts: "42" and "-7" pass, while null, "", " 42",
	 * "4.2" and values beyond the long range such as "9223372036854775808" fail.
	 */
	public boolean isNumeric(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Returns null when the file is missing; throws when it fails to parse, so the caller can tell a
	 * broken file from one that declares nothing.
	 */
	public Document validateXML(String filePath) {
		Document xmlDoc = null;
		// Built outside the try, so a null filePath throws NullPointerException from the File
		// constructor to the caller instead of being logged.
		File xmlFile = new File(filePath);
		try {
			DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
			builder.setErrorHandler(new SAXErrorHandler());
			xmlDoc = builder.parse(xmlFile);
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MessageFrameworkDBUtil :: validateXML() :: Error parsing file: "+filePath+" due to error:"+exp.getMessage());
			// The existence check runs only after a failure, so an existing path that cannot be
			// read, or a directory, is treated like a broken file and throws.
			if (xmlFile.exists()) {
				throw new IllegalStateException(exp);
			}
		}
		return xmlDoc;
	}
	
}
