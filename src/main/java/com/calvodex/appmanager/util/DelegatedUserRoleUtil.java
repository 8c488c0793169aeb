/*
 * Tracks which user or user group owns each configuration item in AM_CONFIGTOUSER_MAPPING, keyed
 * by a numeric config type, and answers ownership and visibility questions for delegated admins.
 * Request-based overloads first resolve the caller's user id, from the remote user name or an API
 * key, and then delegate to int-based overloads that run the SQL. Users returned by
 * getNonDelegtedAdminIDs are treated as unrestricted: single-user ownership checks return true for
 * them, and their owned-config lookups span every owner. Writes add, delete, move or replace
 * mapping rows, and new row ids come from getNextRelationshipID inside a synchronized insert.
 * Every database method catches its exceptions, prints them and returns an empty vector, false or
 * nothing instead of propagating.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * All members are static; the only mutable shared state is the two public boolean flags below,
 * which change the behaviour of later calls for every caller.
 */
public class DelegatedUserRoleUtil {

    //Configs
	public static final int THRESHOLD_CONFIG = 1;
	/**
	 * These codes, together with THRESHOLD_CONFIG, are the values written to and matched against
	 * the CONFIGTYPE column and passed as configType or confType throughout.
	 */
	public static final int ACTIONS_CONFIG = 2;
	public static final int ANOMALY_CONFIG = 3;
	public static final int CREDENTIALS_CONFIG = 4;
	public static final int DOWNTIME_SCHEDULER_CONFIG = 5;
	public static final int SCHEDULED_REPORT_CONFIG = 6;
	public static final int ALARM_ESCALATION_CONFIG = 7;
	public static final int PROCESS_TEMPLATE_CONFIG = 8;
	public static final int EVENTLOG_RULES_CONFIG = 9;
	public static final int BUSINESS_HOUR_CONFIG = 10;
	public static final int OAUTH_PROVIDER_CONFIG = 11;
	public static final int WEB_TOKEN_CONFIG = 12;
	public static final int CUSTOM_FIELDS_FIELD = 13;
	public static final int CUSTOM_FIELDS_LOCATION = 14;
	public static final int SCRIPT_HOST_CONFIG = 15;
	public static final int SAML_AUTH_CONFIG = 16;

	//Table Name
	public static final String CONFIGTOUSERMAPPINGTABLE = "AM_CONFIGTOUSER_MAPPING";
	
	/**
	 * Read by getConfigIDsOwnedByUserGroup: when true, group lookups match rows keyed by the group
	 * id or by any member's user id; when false, they use only the caller's own user id.
	 */
	public static boolean isShowUserGroupConfigs = true;
	/**
	 * Default used by the two-argument getConfigIDsWithViewPerm: when true, configs owned by
	 * non-delegated admins and by users sharing a group with the caller are also visible.
	 */
	public static boolean showConfigsByDefaultADMIN = true;

	/**
	 * Placeholder order matters: getConfigIDsOwned binds CONFIGTYPE first and the id second, while
	 * isOwnedByDelegated binds CONFIGID, owner id and CONFIGTYPE in that order.
	 */
	private static String configIDsOwnedByUserQuery = "select CONFIGID from AM_CONFIGTOUSER_MAPPING where CONFIGTYPE=? and USERID=?";
	/**
	 * Has a single placeholder; getConfigIDsOwned binds only CONFIGTYPE for it when the caller
	 * passes -10 as the id.
	 */
	private static String configIDsOwnedByDefaultAdminQuery = "select CONFIGID from AM_CONFIGTOUSER_MAPPING where CONFIGTYPE=?";
	private static String selectQueryForConfsOwnedUser = "select CONFIGID from AM_CONFIGTOUSER_MAPPING where  CONFIGID=? and  USERID=? and CONFIGTYPE=?";
	private static String selectQueryForConfsOwnedUG = "select CONFIGID from AM_CONFIGTOUSER_MAPPING where  CONFIGID=? and  USERGROUPID=? and CONFIGTYPE=?";
	/**
	 * Five placeholders; addEntryToConfigUserTable stores 0 for whichever of the user or group id
	 * is not positive.
	 */
	private static String insertQueryToConfigUserTable = "insert into AM_CONFIGTOUSER_MAPPING " + "(RELATIONSHIPID,CONFIGID, USERID, USERGROUPID, CONFIGTYPE) values (?,?,?,?,?)";
	
	/**
	 * Builds a fresh vector on each call, so callers may modify it; it holds only six of the
	 * config types, boxed as Integer.
	 */
	public static Vector getConfigTypesToSynch() {
		Vector configTypesToSynch = new Vector();
		configTypesToSynch.add(THRESHOLD_CONFIG);
		configTypesToSynch.add(ACTIONS_CONFIG);
		configTypesToSynch.add(ANOMALY_CONFIG);
		configTypesToSynch.add(CREDENTIALS_CONFIG);
		configTypesToSynch.add(DOWNTIME_SCHEDULER_CONFIG);
		configTypesToSynch.add(BUSINESS_HOUR_CONFIG);
		return configTypesToSynch;
	}

	/**
	 * Returns -1 when there is no remote user and no API key, when the API-key details lack
	 * USERID, or when any lookup or parse fails.
	 */
	public static int getLoginUserid(HttpServletRequest request) {
		int userID = -1;
		if (request.getRemoteUser() != null) {
			userID = getUserId(request.getRemoteUser());
		} else if (com.adventnet.appmanager.util.UserUtil.getAPIKeyForRequest(request) != null) {
			try {
				java.util.Hashtable<String, String> userDetails = com.adventnet.appmanager.util.Constants
						.getUserDetailsForAPIKey(com.adventnet.appmanager.util.UserUtil.getAPIKeyForRequest(request));
				if (userDetails != null) {
					userID = userDetails.get("USERID") != null ? Integer.parseInt(userDetails.get("USERID")) : -1;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return userID;
	}
	
	/**
	 * Returns -1 if the lookup throws or yields text that is not a parseable integer.
	 */
	private static int getUserId(String userName) {
		String id;
		int userId = -1;
		try {
			id = com.adventnet.appmanager.util.DBUtil.getUserID(userName);
			userId = Integer.parseInt(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * Self-joins AM_USERGROUP_OWNERS to list every user who shares any group with userId; userId
	 * is included because it matches its own row. Ids repeat when users share several groups.
	 * Example: user 5 in group 2, whose members are 5 and 7, yields [5, 7].
	 */
	public static Vector<String> getAllUserIDinUGfromUserID(int userId) {
		Vector<String> retVector = new Vector<String>();
		String userGroupIDQuery = "select child.USERID from AM_USERGROUP_OWNERS as parent , AM_USERGROUP_OWNERS as child where parent.USERID=" + userId + " and child.GROUPID=parent.GROUPID";
		ResultSet rs = null;
		boolean isInUserGroup = false;
		try {
			rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(userGroupIDQuery);
			while (rs.next()) {
				isInUserGroup = true;
				retVector.add(Long.valueOf(rs.getLong(1)).toString());
			}
			// A user in no group still gets their own id, so callers building an IN list always
			// have at least one entry.
			if (!isInUserGroup) {
				retVector.add(String.valueOf(userId));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
		}
		return retVector;
	}
	
	/**
	 * The join to AM_UserPasswordTable keeps only group members that have a user row. The result
	 * is empty if the group has no members or the query fails.
	 */
	public static Vector<String> getUserIDinUserGroup(int userGroupId) {
		Vector<String> retVector = new Vector<String>();
		String userGroupIDQuery = "select apt.USERID from AM_USERGROUP_OWNERS ug,AM_UserPasswordTable apt where ug.USERID=apt.USERID and ug.GROUPID=" + userGroupId;
		ResultSet rs = null;
		try {
			rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(userGroupIDQuery);
			while (rs.next()) {
				retVector.add(Long.valueOf(rs.getLong(1)).toString());
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
		}
		return retVector;
	}
	
	/**
	 * Allocates the next RELATIONSHIPID as MAX + 1 within a range for each server. The admin
	 * server scans ids below 50,000,000. A managed server scans ids above it and starts from
	 * serverIndex × 50,000,000 when none are found. Example: managed server 2 with no rows gets
	 * 100,000,001; if the max found is 100,000,042, it gets 100,000,043.
	 */
	public static long getNextRelationshipID() {

		long retID = 0;
		int serverID = EnterpriseUtil.getManagedServerIndex();
		String query = "select MAX(RELATIONSHIPID) from " + CONFIGTOUSERMAPPINGTABLE;
		if (EnterpriseUtil.isAdminServer()) {
			query = query + " where RELATIONSHIPID < 50000000";
		} else {
			// The long literal makes the multiplication run in long arithmetic, so large server
			// indexes do not overflow int.
			retID = serverID * (50000000L);
			query = query + " where RELATIONSHIPID > 50000000";
		}
		ResultSet result = null;
		try {
			result = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(query);
			if (result.next()) {
				// MAX over no rows returns SQL NULL, which getLong reads as 0, so the starting
				// value set above is kept.
				if (result.getLong(1) > 0) {
					retID = result.getLong(1);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeStatement(result);
		}
		return ++retID;
	}

	/**
	 * Only privileged users, as judged by Constants.isPrivilegedUser, get resource ids; any other
	 * request yields an empty vector.
	 */
	public static Vector<String> getResIDsForUser(HttpServletRequest request) {
		int userId = getLoginUserid(request);
		Vector<String> retVector = new Vector<String>();
		try {
			if (com.adventnet.appmanager.util.Constants.isPrivilegedUser(request)) {
				retVector = getResIDsForPrivilegedUser(String.valueOf(userId));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retVector;
	}
	
	/**
	 * Unlike the request overload, this one skips the privilege check and looks up resources for
	 * any id.
	 */
	public static Vector<String> getResIDsForUser(int userId) {
		Vector<String> retVector = new Vector<String>();
		try {
			retVector = getResIDsForPrivilegedUser(String.valueOf(userId));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return retVector;
	}
	
	/**
	 * Invalid ids give an empty vector. Otherwise the source depends on whether per-user resource
	 * assignment is enabled, with monitor-group ownership from getMonitorsForUser as the
	 * alternative.
	 */
	public static Vector<String> getResIDsForPrivilegedUser(String userId) {
		Vector<String> retVector = new Vector<String>();
		if (isValidId(userId)) {
			if (com.adventnet.appmanager.util.Constants.isUserResourceEnabled()) {
				retVector = com.adventnet.appmanager.util.Constants.getUserResourceID(userId);
			} else {
				retVector = getMonitorsForUser(userId);
			}
		}
		return retVector;
	}

	/**
	 * Trims before parsing, so " 12 " is valid. "0", "-3", "abc", null and values outside the int
	 * range all return false.
	 */
	public static boolean isValidId(String userId) {
		if (userId != null) {
			userId = userId.trim();
			try {
				int id = Integer.parseInt(userId);
				if (id <= 0) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public static Vector<String> getConfigIDsWithViewPerm(int userID, int configType) {
		return getConfigIDsWithViewPerm(userID, configType, showConfigsByDefaultADMIN);
	}
	
	/**
	 * Reads only the remote user name, with no API-key fallback, and a non-numeric looked-up id
	 * throws here without being caught.
	 */
	public static Vector<String> getConfigIDsforDelegatedAdmin(HttpServletRequest request) {
		int userID = Integer.parseInt(DBUtil.getUserID(request.getRemoteUser()));
		return getConfigIDsforDelegatedAdmin(userID);
	}
	
	/**
	 * Governs action configs: with the global flag allowDAdminViewAllActions set, the wider
	 * view-permission rule applies; otherwise only actions mapped to this user are returned.
	 */
	public static Vector<String> getConfigIDsforDelegatedAdmin(int userID) {
		Vector<String> configIds = new Vector<String>();
		if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions")){
			configIds = getConfigIDsWithViewPerm(userID, DelegatedUserRoleUtil.ACTIONS_CONFIG);
		}else{
			configIds = getConfigIDsOwnedByUser(userID, DelegatedUserRoleUtil.ACTIONS_CONFIG);
		}	
		return configIds;
	}

	/**
	 * Builds an IN list of owner ids. With the flag set, it holds all non-delegated admin ids plus
	 * every user sharing a group with userID; otherwise it holds userID alone. Example: flag off,
	 * userID 5, type 2 gives a query ending "CONFIGTYPE=2 and  USERID in (5)".
	 */
	public static Vector<String> getConfigIDsWithViewPerm(int userID, int configType, boolean isShowConfigsByDefaultADMINUGMembers) {
		Vector<String> retVector = new Vector<String>();
		StringBuilder configOwnedByUsersQuery = new StringBuilder("select CONFIGID from AM_CONFIGTOUSER_MAPPING where CONFIGTYPE=" + configType + " and  USERID in (");
		String configOwnedByUsersQueryString = "";
		try {
			if (isShowConfigsByDefaultADMINUGMembers) {
				configOwnedByUsersQuery.append(com.adventnet.appmanager.util.Constants.convertVectorToString(null, getNonDelegtedAdminIDs()));
				configOwnedByUsersQuery.append(",");
				Vector<String> userIDVector = getAllUserIDinUGfromUserID(userID);
				for (String eachUserID : userIDVector) {
					configOwnedByUsersQuery.append(eachUserID);
					configOwnedByUsersQuery.append(",");
				}
			} else {
				configOwnedByUsersQuery.append(userID);
			}
			configOwnedByUsersQueryString = configOwnedByUsersQuery.toString();
			// Each group id was appended with a trailing comma, so exactly one final comma is
			// removed before the parenthesis is closed.
			if (configOwnedByUsersQueryString.lastIndexOf(",") == configOwnedByUsersQueryString.length() - 1) {
				configOwnedByUsersQueryString = configOwnedByUsersQuery.substring(0, configOwnedByUsersQuery.length() - 1);
			}
			configOwnedByUsersQueryString = configOwnedByUsersQueryString + ")";
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		ResultSet set = null;
		try {
			set = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(configOwnedByUsersQueryString);
			while (set.next()) {
				retVector.add(Long.valueOf(set.getLong(1)).toString());
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(set);
		}
		return retVector;

	}
	
	public static Vector<String> getConfigIDsOwnedByUser(HttpServletRequest request, int configType) {
		int userID = getLoginUserid(request);
		if(userID > 0) {
			return getConfigIDsOwnedByUser(userID, configType);
		} else {
			return new Vector<String>();
		}	
	}

	/**
	 * Delegated users get only rows mapped to their own USERID; ids in the non-delegated admin
	 * list see every row of the type.
	 */
	public static Vector<String> getConfigIDsOwnedByUser(int userID, int configType) {
		Vector<String> nonDelegatedAdminIDs = getNonDelegtedAdminIDs();
		if (!nonDelegatedAdminIDs.contains(String.valueOf(userID))) {
			return getConfigIDsOwned(userID, configType, configIDsOwnedByUserQuery);
		} else {
			// The -10 id makes getConfigIDsOwned bind only CONFIGTYPE, so every config of this
			// type is returned regardless of owner.
			return getConfigIDsOwned(-10, configType, configIDsOwnedByDefaultAdminQuery);
		}
	}

	/**
	 * With isShowUserGroupConfigs on, matches rows whose USERGROUPID equals the group or, when the
	 * group has members, whose USERID meets the member condition; ugID binds the second
	 * placeholder. With it off, only userID's own configs are returned.
	 */
	public static Vector<String> getConfigIDsOwnedByUserGroup(int ugID, int userID, int configType) {
		String configIDsOwnedByUGQuery = "select CONFIGID from AM_CONFIGTOUSER_MAPPING where  CONFIGTYPE=? and ";
		if (isShowUserGroupConfigs) {
			Vector<String> userIDVector = getUserIDinUserGroup(ugID);
			if(userIDVector != null && userIDVector.size() > 0) {
				configIDsOwnedByUGQuery = configIDsOwnedByUGQuery + " (USERGROUPID=? or " + com.adventnet.appmanager.util.Constants.getCondition("USERID", userIDVector) + ")";
			} else {
				configIDsOwnedByUGQuery = configIDsOwnedByUGQuery + " USERGROUPID=? ";
			}
			return getConfigIDsOwned(ugID, configType, configIDsOwnedByUGQuery);
		} else {
			return getConfigIDsOwned(userID, configType, configIDsOwnedByUserQuery);
		}
	}

	/**
	 * Binds configType to placeholder 1 and, unless ugUserID is -10, the id to placeholder 2, so
	 * the query text must have exactly that many placeholders in that order. Ids come back as
	 * decimal strings.
	 */
	public static Vector<String> getConfigIDsOwned(int ugUserID, int configType, String queryForDelegatedRoleUser) {
		Vector<String> retVector = new Vector<String>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(queryForDelegatedRoleUser);
			ps.setInt(1, configType);
			if (ugUserID != -10) {
				ps.setInt(2, ugUserID);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				retVector.add(Long.valueOf(rs.getLong(1)).toString());
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
		return retVector;
	}

	/**
	 * Non-delegated admins count as owning every config, so true is returned for them without a
	 * query.
	 */
	public static boolean isOwnedByDelegatedUser(int configID, int userID, int configType) {
		Vector<String> nonDelegatedAdminIDs = getNonDelegtedAdminIDs();
		if (!nonDelegatedAdminIDs.contains(String.valueOf(userID))) {
			return isOwnedByDelegated(configID, userID, configType, selectQueryForConfsOwnedUser);
		} else {
			return true;
		}
	}
	
	/**
	 * The admin check runs first, so a null or empty array returns true for a non-delegated admin
	 * but false for a delegated user.
	 */
	public static boolean isMultipleConfigIdsOwnedByDelegatedUser(String[] configID, int userID, int configType) {
		Vector<String> nonDelegatedAdminIDs = getNonDelegtedAdminIDs();
		if(!nonDelegatedAdminIDs.contains(String.valueOf(userID))) {		
		   return isMultiplsConfigIdsOwnedByDelegatedAdmin(configID, userID, configType);	
		} else {
			return true;
		}
	}
	
	/**
	 * There is no admin shortcut: a group's ownership is always checked against rows carrying its
	 * USERGROUPID.
	 */
	public static boolean isOwnedByDelegatedUG(int configID, int ugID, int configType) {
		return isOwnedByDelegated(configID, ugID, configType, selectQueryForConfsOwnedUG);
	}
	
	/**
	 * Removes duplicate ids, then counts distinct matching CONFIGIDs mapped to userID, and returns
	 * true only when that count equals the number of distinct requested ids. Example:
	 * ["4","4","9"] becomes {4,9}; if only 4 is mapped, the count is 1, not 2, so false. A
	 * non-numeric id throws while binding and yields false.
	 */
	public static boolean isMultiplsConfigIdsOwnedByDelegatedAdmin(String[] configID, int userID, int configType) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			if(configID == null || configID.length == 0) {
				return false;
			}
			Set<String> setOfConfigID = new HashSet<String>();
			Collections.addAll(setOfConfigID, configID);
		    String query = "select COUNT(DISTINCT CONFIGID) as COUNT from "+CONFIGTOUSERMAPPINGTABLE+" where CONFIGID "+DBQueryUtil.getInPreparedStmt(setOfConfigID.size())+" and  USERID="+userID+" and CONFIGTYPE="+configType;
			ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(query);
			int psNum = 1;
			for(String confId : setOfConfigID) {
				ps.setInt(psNum++, Integer.parseInt(confId));
			}
			rs = ps.executeQuery();
			if(rs.next()) {
				return rs.getInt(1) == setOfConfigID.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	/**
	 * Returns true when at least one row matches. The query must take CONFIGID, owner id and
	 * CONFIGTYPE in that order, and a query error yields false.
	 */
	public static boolean isOwnedByDelegated(int configID, int ugUserID, int configType, String selectQueryForConfs) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(selectQueryForConfs);
			ps.setInt(1, configID);
			ps.setInt(2, ugUserID);
			ps.setInt(3, configType);
			rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}

	/**
	 * Resolves the caller as getLoginUserid does. With no remote user and no usable API key,
	 * userID stays -1 and the insert below writes nothing.
	 */
	public static void addEntryToConfigUserTable(HttpServletRequest request, long configID, int configType) {
		int userID = -1;
		if (request.getRemoteUser() != null) {
			userID = getLoginUserid(request);
		} else if (com.adventnet.appmanager.util.UserUtil.getAPIKeyForRequest(request) != null) {
			try {
				java.util.Hashtable<String, String> userDetails = com.adventnet.appmanager.util.Constants
						.getUserDetailsForAPIKey(com.adventnet.appmanager.util.UserUtil.getAPIKeyForRequest(request));
				if (userDetails != null) {
					userID = userDetails.get("USERID") != null ? Integer.parseInt(userDetails.get("USERID")) : -1;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		addEntryToConfigUserTable(configID, userID, -1, configType);
	}
	
	/**
	 * Synchronized so that reading MAX(RELATIONSHIPID) and inserting the row are not interleaved
	 * with another insert from this class in the same JVM. Nothing is inserted unless userID or
	 * ugID is positive. Example: (77, 5, -1, 2) inserts (next id, 77, 5, 0, 2).
	 */
	public synchronized static void addEntryToConfigUserTable(long configID, int userID, int ugID, int confType) {
		PreparedStatement ps = null;
		try{
			ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(insertQueryToConfigUserTable);
			if(userID > 0 || ugID > 0) {
				ps.setLong(1, getNextRelationshipID());
				ps.setLong(2, configID > 0 ? configID : 0);
				ps.setInt(3, userID > 0 ? userID : 0);
				ps.setInt(4, ugID > 0 ? ugID : 0);
				ps.setInt(5, confType > 0 ? confType : 0);
				ps.executeUpdate();
			}
		} catch(Exception ee){
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Passing -1 for user and group leaves those columns out of the WHERE clause, so every mapping
	 * of this config and type is removed.
	 */
	public static void deleteEntryFromConfigUserTable(int configID, int confType) {
		deleteEntryFromConfigUserTable(configID, -1, -1, confType);
	}
	
	/**
	 * Adds each argument that is zero or more to the WHERE clause, joined with "and", and records
	 * its value in the same order for binding. Example: (12, -1, -1, 1) builds "where  CONFIGID=?
	 * and CONFIGTYPE=?", bound to 12 and 1. With all four negative, the clause is empty and the
	 * statement fails; the error is caught and printed.
	 */
	public static void deleteEntryFromConfigUserTable(int configID, int userID, int ugID, int confType) {
		StringBuilder deleteQueryFromConfigUserTable = new StringBuilder("delete from "+CONFIGTOUSERMAPPINGTABLE +" where ");
		PreparedStatement ps = null;
		int argumentCounter = 0;
		Vector<Integer> valVector = new Vector<Integer>();
		StringBuilder deleteQueryCondition = new StringBuilder();
		try {
			if(configID >= 0) {
				deleteQueryCondition.append(" CONFIGID=?");
				argumentCounter++;
				valVector.add(configID);
			}
			if(userID >= 0) {
				if (argumentCounter > 0) {
					deleteQueryCondition.append(" and USERID=?");
				} else {
					deleteQueryCondition.append(" USERID=?");
				}
				argumentCounter++;
				valVector.add(userID);
			}
			if(ugID >= 0) {
				if (argumentCounter > 0) {
					deleteQueryCondition.append(" and USERGROUPID=?");
				} else {
					deleteQueryCondition.append(" USERGROUPID=?");
				}
				argumentCounter++;
				valVector.add(ugID);
			}
			if(confType >= 0)	{
				if (argumentCounter > 0) {
					deleteQueryCondition.append(" and CONFIGTYPE=?");
				} else {
					deleteQueryCondition.append(" CONFIGTYPE=?");
				}
				argumentCounter++;
				valVector.add(confType);
			}
			deleteQueryFromConfigUserTable.append(deleteQueryCondition);
			ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(deleteQueryFromConfigUserTable.toString());
			for(int n=0; n<valVector.size(); n++) {
				ps.setInt(n+1, valVector.get(n));
			}
			ps.executeUpdate();
		} catch(Exception ee){
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static void deleteEntriesFromConfigUserTable(int[] configIDs, int confType) {
		deleteEntriesFromConfigUserTable(configIDs, -1, -1, confType);
	}
	
	/**
	 * The config ids become a CONFIGID IN condition, with one placeholder per id. The other
	 * filters follow, prefixed with "and" only when an earlier condition exists. A null array
	 * throws at the length check, and the error is caught.
	 */
	public static void deleteEntriesFromConfigUserTable(int[] configIDs, int userID, int ugID, int confType) {
		StringBuilder deleteQueryFromConfigUserTable = new StringBuilder("delete from "+CONFIGTOUSERMAPPINGTABLE +" where ");
		PreparedStatement ps = null;
		int argumentCounter = 0;
		Vector<Integer> valVector = new Vector<Integer>();
		StringBuilder deleteQueryCondition = new StringBuilder();
		try {
			if(configIDs.length > 0) {
				deleteQueryCondition.append("CONFIGID");
				deleteQueryCondition.append(DBQueryUtil.getInPreparedStmt(configIDs.length));
				argumentCounter++;
			}
			if(userID >= 0) {
				if (argumentCounter > 0) {
					deleteQueryCondition.append(" and USERID=?");
				} else {
					deleteQueryCondition.append(" USERID=?");
				}
				argumentCounter++;
				valVector.add(userID);
			}
			if(ugID >= 0) {
				if (argumentCounter > 0) {
					deleteQueryCondition.append(" and USERGROUPID=?");
				} else {
					deleteQueryCondition.append(" USERGROUPID=?");
				}
				argumentCounter++;
				valVector.add(ugID);
			}
			if(confType >= 0)	{
				if (argumentCounter > 0) {
					deleteQueryCondition.append(" and CONFIGTYPE=?");
				} else {
					deleteQueryCondition.append(" CONFIGTYPE=?");
				}
				argumentCounter++;
				valVector.add(confType);
			}
			deleteQueryFromConfigUserTable.append(deleteQueryCondition);
			ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(deleteQueryFromConfigUserTable.toString());
			// n runs across both loops, so the IN-list placeholders are filled first, then user,
			// group and type in the order they were appended.
			int n = 0;
			for(int i=0; i<configIDs.length; i++) {
				ps.setInt(++n, configIDs[i]);
			}
			for(int i=0; i<valVector.size(); i++) {
				ps.setInt(++n, valVector.get(i));
			}
			// The row count returned by the update is logged along with the filter values.
			int result = AMConnectionPool.executeUpdateStmt(ps);
			AMLog.info("Deleted "+result+" entries from AM_CONFIGTOUSER_MAPPING table for configIDs "+Arrays.toString(configIDs)+" with userID "+userID+" and ugID "+ugID+" and confType "+confType);
		} catch(Exception ee){
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Makes the logged-in user the sole owner of the config for this type.
	 */
	public static void updateEntryToConfigUserTable(HttpServletRequest request, int configID, int confType) {
		int userID = getLoginUserid(request);
		updateEntryToConfigUserTable(userID, -1, configID, confType);
	}
	
	/**
	 * Deletes, then inserts: all existing rows for this config and type are removed first so only
	 * the new owner remains. If both new ids are non-positive, the delete still runs and no row is
	 * added.
	 */
	public static void updateEntryToConfigUserTable(int newUserID, int newUGID, int configID, int confType) {
		deleteEntryFromConfigUserTable(configID, confType);
		addEntryToConfigUserTable(configID, newUserID, newUGID, confType);
	}
	
	public static void updateUserMappingForConfig(HttpServletRequest request, int existingUserID, int configID, int confType) {
		int newUserID = getLoginUserid(request);
		updateUserMappingForConfig(existingUserID, newUserID, -1, configID, confType);
	}
	
	/**
	 * Moves rows from existingUserID to the new user or group. A positive configID narrows the
	 * move to that config; otherwise every config of the type owned by existingUserID moves.
	 * Nothing runs unless a new id is positive, and the unused id is stored as 0.
	 */
	public static void updateUserMappingForConfig(int existingUserID, int newUserID, int newUGID, int configID, int confType) {
		PreparedStatement ps = null;
		try{
			String updateQuery = "update " + CONFIGTOUSERMAPPINGTABLE + " set USERID=?, USERGROUPID=? where USERID=? and CONFIGTYPE=?";
			if(configID > 0) {
				updateQuery += " and CONFIGID=?";
			}
			ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(updateQuery);
			if(newUserID > 0 || newUGID > 0) {
				ps.setInt(1, newUserID > 0 ? newUserID : 0);
				ps.setInt(2, newUGID > 0 ? newUGID : 0);
				ps.setInt(3, existingUserID);
				ps.setInt(4, confType > 0 ? confType : 0);
				if(configID > 0) {
					ps.setInt(5, configID);
				}
				com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch(Exception ee){
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Boxing then calling toString gives the decimal string form that getMonitorsForUser expects.
	 */
	public static Vector getMonitorsOfUser(int userId) {
		return getMonitorsForUser(((Integer) userId).toString());
	}

	/**
	 * First collects the monitor groups owned by the user, ordered by id. Only if there is at
	 * least one does a second query add their direct children, excluding the listed TYPE values,
	 * and grandchildren present in AM_Secondary_ManagedObject. UNION ALL keeps duplicates, so an
	 * id can appear more than once.
	 */
	public static Vector<String> getMonitorsForUser(String userId) {
		Vector<String> retVector = new Vector<String>();
		if (!isValidId(userId)) {
			return retVector;
		}
		String query = "select RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable "
				+ "where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID "
				+ "and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID " + "and AM_UserPasswordTable.USERID= ? order by RESOURCEID";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(userId));
			rs = ps.executeQuery();
			while (rs.next()) {
				retVector.add(Long.valueOf(rs.getLong("RESOURCEID")).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeStatement(rs);
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
		// Skipping the child query when the user owns no groups avoids a second round trip that
		// could only return nothing.
		if (retVector.size() > 0) {
			getVectorAsString(retVector);
			query = "select CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,"
					+ "AM_UserPasswordTable WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID "
					+ "and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID "
					+ "and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID "
					+ "and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
					+ "and AM_ManagedObject.TYPE NOT IN ( 'VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', "
					+ "'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume' ) " + "and AM_UserPasswordTable.USERID=?";
			// Also children of child monitors held in AM_Secondary_ManagedObject
			query += " UNION ALL " + "select amPC2.CHILDID from AM_PARENTCHILDMAPPER amPC1, AM_PARENTCHILDMAPPER amPC2, AM_Secondary_ManagedObject, "
					+ "AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable "
					+ "WHERE amPC1.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID "
					+ "and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID " + "and amPC2.PARENTID=amPC1.CHILDID "
					+ "and AM_Secondary_ManagedObject.RESOURCEID=amPC2.CHILDID " + "and AM_UserPasswordTable.USERID=?";
			try {
				ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1, Long.parseLong(userId));
				ps.setLong(2, Long.parseLong(userId));
				rs = ps.executeQuery();
				while (rs.next()) {
					retVector.add(Long.valueOf(rs.getLong("CHILDID")).toString());
				}
			} catch (Exception e) {
				// If the child query fails, the group ids already collected are returned; the
				// finally block still closes the statement.
				return retVector;
			} finally {
				com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return retVector;
	}
	
	/**
	 * Joins with ", " so the result can sit inside an SQL IN list; an empty vector gives an empty
	 * string.
	 */
	private static String getVectorAsString(Vector<String> retVector) {
		StringBuilder vectAsString = new StringBuilder();
		for (String str : retVector) {
			if (vectAsString.length() > 0) {
				vectAsString.append(", ");
			}
			vectAsString.append(str);
		}
		return vectAsString.toString();
	}

	/**
	 * Returns true for any valid id that is not in the non-delegated admin list, even an id with
	 * no user row.
	 */
	public static boolean isDelegatedAdmin(String userId) {
		try {
			if (!isValidId(userId)) {
				return false;
			}
			userId = userId.trim();
			Vector nonDelegatedAdminIDs = getNonDelegtedAdminIDs();
			if(! (nonDelegatedAdminIDs.contains(userId))) { //If UID is a Delegated Admin
			return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Lists ids of users in the ADMIN, ENTERPRISEADMIN or REPORTER groups; when delegated admin is
	 * enabled, only rows with RESTRICTEDADMIN=1 qualify. The list is queried afresh on each call,
	 * and a user in several of these groups appears once per group.
	 */
	public static Vector<String> getNonDelegtedAdminIDs() {
		String query = "select upt.USERID from AM_UserPasswordTable as upt,AM_UserGroupTable as ugt "
				+ "where upt.USERNAME=ugt.USERNAME and ugt.GROUPNAME in ('ADMIN','ENTERPRISEADMIN','REPORTER')";
		if (com.adventnet.appmanager.util.DBUtil.isDelegatedAdminEnabled()) {
			query = query + " and RESTRICTEDADMIN=1";
		}
		Vector<String> retVector = new Vector<String>();
		ResultSet rs = null;
		try {
			rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				retVector.add(Long.valueOf(rs.getLong(1)).toString());
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
		}
		return retVector;

	}
	
	/**
	 * Appends the given ids as a parenthesised list to the query, which must end right before it,
	 * for example with "in ". Every id the query returns is added to the same vector, which is
	 * modified and returned. Example: "select ID from T where X in " with [3, 8] runs "...in (3,
	 * 8)".
	 */
	public static Vector<String> getCompleteConfigIds(String query, Vector<String> delegatedConfigIdList){
		String delegConfigIds = "-1";
		delegConfigIds = getVectorAsString(delegatedConfigIdList);
		// An empty list becomes (-1) so the SQL stays well formed and the caller's empty list
		// simply gains whatever matches -1.
		if (delegConfigIds.isEmpty()) {
			delegConfigIds = "-1";
		}
		query = query + "(" + delegConfigIds + ")";
		AMLog.debug("DelegatedUserRoleUtil :: getCompleteConfigIds : query to get configID's created by other users :"+query);
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				delegatedConfigIdList.add(Long.valueOf(rs.getLong(1)).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("DelegatedUserRoleUtil :: getCompleteConfigIds : Final List of ConfigId's:"+delegatedConfigIdList);
		return delegatedConfigIdList;
	}
	
	/**
	 * Checks membership in getResIDsForUser, so a request from a non-privileged user always
	 * returns false.
	 */
	public static boolean isResourceOwnedByDelegatedAdmin(long resId, HttpServletRequest request) {
		Vector<String> resources = getResIDsForUser(request);
		if(resources.contains(String.valueOf(resId))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Makes no privilege check; resource ids are compared as decimal strings.
	 */
	public static boolean isResourceOwnedByDelegatedAdmin(long resId, int userId) {
		Vector<String> resources = getResIDsForUser(userId);
		if (resources.contains(String.valueOf(resId))) {
			return true;
		}
		return false;
	}
}
