/*
 * Keeps one encrypted access token per user and service in the AM_UserTokenDetails table, along
 * with a service role derived from the user's product role, and answers token and scope lookups
 * against that table. Product roles are translated through two static maps keyed by
 * UserCreationUtil.ROLES. Before that, admins whose restrictedAdmin flag is "0" are first treated
 * as delegated admins. Tokens are random 32-character alphanumeric strings encrypted with AES-CBC
 * under a per-service key, taken either from the "Framework" key store entry or from a DBPOLL row.
 * The methods that run SQL catch and log their exceptions instead of throwing them.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class UserScopeUtil {
	/**
	 * The constant names are written to the SERVICEROLE column and joined against
	 * AM_USER_ROLESCOPE_MAPPER.ROLE in validateScopeForUser, so renaming a constant detaches every
	 * stored row that uses the old name.
	 */
	public enum SERVICE_ROLES {
		PluginAdmin, PluginUser, PluginOperator, PluginDelAdmin, PluginDemo,
		Site24x7Admin, Site24x7User, Site24x7Operator, Site24x7DelAdmin, Site24x7Manager, Site24x7Demo
	}
	
	/**
	 * Each constant's name() is the SERVICENAME value stored and matched in every query here, so
	 * the names must stay in step with existing rows.
	 */
	public static enum SERVICE_DETAILS {
		OPM, Site24x7
	}
	
	/**
	 * Any name other than FRAMEWORK is used as the KEYSTRING looked up in DBPOLL by
	 * getEARKeyForDBPoll.
	 */
	public enum SERVICE_ENCRYPTION_KEYNAME {
		EARKEY,PLUGIN_AUTHTOKEN_EARKEY, FRAMEWORK
	}
	
	public static HashMap<SERVICE_DETAILS, SERVICE_ENCRYPTION_KEYNAME> serviceEARKeyName = null;
	/**
	 * Read by getPluginServiceRole. MANAGER has no entry here, so a manager falls back to
	 * PluginUser for the OPM service.
	 */
	public static HashMap<UserCreationUtil.ROLES, SERVICE_ROLES> pluginRoleMapper = null;
	/**
	 * Read by getSite24x7ServiceRole. Unlike the plugin map it includes MANAGER, and roles without
	 * an entry fall back to Site24x7User.
	 */
	public static HashMap<UserCreationUtil.ROLES, SERVICE_ROLES> site24x7RoleMapper = null;
	/**
	 * Allow-list checked by isValidUserScope with List.contains, which is case-sensitive. That is
	 * why "AppManager.reports.READ" and "AppManager.Reports.READ" are separate entries and each
	 * one matches only its own spelling.
	 */
	public static ArrayList<String> userScopeDetails = null;
	static {
		// Services without an entry here use the FRAMEWORK key
		serviceEARKeyName = new HashMap<>();
		serviceEARKeyName.put(SERVICE_DETAILS.OPM, SERVICE_ENCRYPTION_KEYNAME.PLUGIN_AUTHTOKEN_EARKEY);
		
		pluginRoleMapper = new HashMap<>();
		pluginRoleMapper.put(UserCreationUtil.ROLES.ADMIN, SERVICE_ROLES.PluginAdmin);
		pluginRoleMapper.put(UserCreationUtil.ROLES.ENTERPRISEADMIN, SERVICE_ROLES.PluginAdmin);
		pluginRoleMapper.put(UserCreationUtil.ROLES.DELEGATEDADMIN,  SERVICE_ROLES.PluginDelAdmin);
		pluginRoleMapper.put(UserCreationUtil.ROLES.USERS, SERVICE_ROLES.PluginUser);
		pluginRoleMapper.put(UserCreationUtil.ROLES.OPERATOR, SERVICE_ROLES.PluginOperator);
		pluginRoleMapper.put(UserCreationUtil.ROLES.DEMO, SERVICE_ROLES.PluginDemo);
		
		site24x7RoleMapper = new HashMap<>();
		site24x7RoleMapper.put(UserCreationUtil.ROLES.ADMIN, SERVICE_ROLES.Site24x7Admin);
		site24x7RoleMapper.put(UserCreationUtil.ROLES.ENTERPRISEADMIN, SERVICE_ROLES.Site24x7Admin);
		site24x7RoleMapper.put(UserCreationUtil.ROLES.DELEGATEDADMIN,  SERVICE_ROLES.Site24x7DelAdmin);
		site24x7RoleMapper.put(UserCreationUtil.ROLES.USERS, SERVICE_ROLES.Site24x7User);
		site24x7RoleMapper.put(UserCreationUtil.ROLES.OPERATOR, SERVICE_ROLES.Site24x7Operator);
		site24x7RoleMapper.put(UserCreationUtil.ROLES.MANAGER, SERVICE_ROLES.Site24x7Manager);
		site24x7RoleMapper.put(UserCreationUtil.ROLES.DEMO, SERVICE_ROLES.Site24x7Demo);
		
		userScopeDetails = new ArrayList<>();
		userScopeDetails.add("AppManager.Monitors.READ");
		userScopeDetails.add("AppManager.reports.READ");
		userScopeDetails.add("AppManager.Manage.Monitors.WRITE");
		userScopeDetails.add("AppManager.MonitorGroups.READ"); 
		userScopeDetails.add("AppManager.Reports.READ"); 
		userScopeDetails.add("AppManager.Actions.READ"); 
		userScopeDetails.add("AppManager.Actions.WRITE"); 
		userScopeDetails.add("AppManager.SMSGateway.READ"); 
		userScopeDetails.add("AppManager.SMSGateway.WRITE"); 
		userScopeDetails.add("AppManager.MAS.READ"); 
		userScopeDetails.add("AppManager.MAS.DELETE"); 
		userScopeDetails.add("AppManager.Settings.Personalize.READ"); 
		userScopeDetails.add("AppManager.Settings.Personalize.WRITE"); 
		userScopeDetails.add("AppManager.Alarms.READ"); 
		userScopeDetails.add("AppManager.Monitors.WRITE"); 
		userScopeDetails.add("AppManager.QueryTool.READ"); 
	}

	/**
	 * Takes the first matching row, decrypts it with the service's key and returns the plain
	 * token. The result is null when the user has no row for the service, when no key can be
	 * loaded, or when any step throws.
	 */
	public static String getUserTokenForService(Long userId, SERVICE_DETAILS serviceName) {
		ResultSet rs = null;
		String userToken = null;
		PreparedStatement ps = null;
		try {
			String query = "SELECT USERTOKEN FROM AM_UserTokenDetails WHERE USERID = ? AND SERVICENAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, userId);
			ps.setString(2, serviceName.name());
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				userToken = decrypteUserToken(rs.getString("USERTOKEN"), serviceName);
			}
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: getUserTokenForService() :: Exception occurred while fetching user Token for User Id: "
					+ userId + " :: Service Name: " + serviceName
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userToken;
	}
	
	/**
	 * The service is OPM only when running as a plugin. Otherwise it stays null, and the
	 * overload's first SecurityUtil.isValid check decides whether anything is written.
	 */
	public static void userTokenHandler(Long userId, String userRole, String restrictedAdmin, Boolean isInsert) {
		try {
			SERVICE_DETAILS serviceName = null;
			if (PluginUtil.isPlugin()) {
				serviceName = SERVICE_DETAILS.OPM;
			} 
			userTokenHandler(userId, userRole, restrictedAdmin, isInsert, serviceName);
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: userTokenHandler() :: Exception occurred while performing user Token handling for User Id: "
					+ userId + " :: userRole: " + userRole + " :: restrictedAdmin: " + restrictedAdmin
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * userRole must be the exact name of a UserCreationUtil.ROLES constant, because valueOf throws
	 * on any other text; the catch below logs that failure. A true isInsert creates a new row with
	 * a fresh token, and a false one only rewrites the role of an existing row, leaving the token
	 * unchanged.
	 */
	public static void userTokenHandler(Long userId, String userRole, String restrictedAdmin, Boolean isInsert, SERVICE_DETAILS serviceName) {
		try {
			  if (!SecurityUtil.isValid(serviceName)) {
			  	return;
			  }
			  
			  SERVICE_ROLES serviceRole = getServiceRole(UserCreationUtil.ROLES.valueOf(userRole), restrictedAdmin, serviceName);
			  if (!SecurityUtil.isValid(serviceRole)) {
			  	return;
			  }
			  
			  if (isInsert) {
			  	insertUserToken(userId, serviceName, serviceRole);
			  } else {
			  	updateServiceRole(userId, serviceName, serviceRole);
			  }
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: userTokenHandler() :: Exception occurred while performing user Token handling for User Id: "
					+ userId + " :: userRole: " + userRole + " :: restrictedAdmin: " + restrictedAdmin
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * The plain token is generated, encrypted and then dropped, so callers only learn whether the
	 * insert ran. The plain value can later be read with getUserTokenForService or replaced with
	 * regenerateUserToken. False is returned when no encryption key is available.
	 */
	public static Boolean insertUserToken(Long userId, SERVICE_DETAILS serviceName, SERVICE_ROLES serviceRole) {
		Boolean isUserTokenCreated = false;
		PreparedStatement ps = null;
		try {
			String userToken = AMSecurityUtil.getAlphaNumericValue(32);
			String encodedUserToken = encryptUserToken(userToken, serviceName);
			if (encodedUserToken == null) {
				return isUserTokenCreated;
			}
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserTokenDetails(USERID,SERVICENAME,SERVICEROLE,USERTOKEN) VALUES(?,?,?,?)");
			ps.setLong(1, userId);
			ps.setString(2, serviceName.name());
			ps.setString(3, serviceRole.name());
			ps.setString(4, encodedUserToken);
			AMConnectionPool.executeUpdateStmt(ps);
			isUserTokenCreated = true;
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: insertUserToken() :: Exception occurred while inserting user Token for User Id: "
					+ userId + " :: Service Name: " + serviceName
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isUserTokenCreated;
	}
	
	/**
	 * Returns true once the statement executes, without checking how many rows changed. A user
	 * with no row for the service therefore still gets true.
	 */
	public static Boolean updateServiceRole(Long userId, SERVICE_DETAILS serviceName, SERVICE_ROLES serviceRole) {
		PreparedStatement ps = null;
		Boolean isServiceRoleUpdated = false;
		try {
			ps  = AMConnectionPool.getPreparedStatement("UPDATE AM_UserTokenDetails SET SERVICEROLE = ? WHERE USERID = ? AND SERVICENAME = ?");
			ps.setString(1, serviceRole.name());
			ps.setLong(2, userId);
			ps.setString(3, serviceName.name());
			AMConnectionPool.executeUpdateStmt(ps);
			isServiceRoleUpdated = true;
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: updateServiceRole() :: Exception occurred while updating service role for User Id: "
					+ userId + " :: Service Name: " + serviceName
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isServiceRoleUpdated;
	}
	
	public static Boolean deleteUserToken(Long userId) {
		return deleteUserToken(userId, null);
	}
	
	/**
	 * With a null service the statement keeps only the USERID condition and deletes the user's
	 * rows for all services. The second parameter is bound only when the SERVICENAME clause was
	 * appended.
	 */
	public static Boolean deleteUserToken(Long userId, SERVICE_DETAILS serviceName) {
		PreparedStatement ps = null;
		Boolean isServiceRoleUpdated = false;
		try {
			String deleteQuery = "DELETE FROM AM_UserTokenDetails WHERE USERID = ?";
			if (serviceName != null) {
				deleteQuery += " AND SERVICENAME = ?";
			}
			
			ps  = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setLong(1, userId);
			if (serviceName != null) {
				ps.setString(2, serviceName.name());
			}
			AMConnectionPool.executeUpdateStmt(ps);
			isServiceRoleUpdated = true;
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: deleteUserToken() :: Exception occurred while deleting user token for User Id: "
					+ userId + " :: Service Name: " + serviceName
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isServiceRoleUpdated;
	}
	
	/**
	 * Stored tokens are encrypted, so the lookup cannot search by token. It loads every row for
	 * the service, decrypts each one and compares it with the given plain token, and the first
	 * match supplies the user id. The result is 0 when the token is null, no key loads or nothing
	 * matches. The cost grows with the number of users holding tokens.
	 */
	public static Long validateUserTokenForService(String userToken, SERVICE_DETAILS serviceName) {
		ResultSet rs = null;
		Long userId = (long)0;
		PreparedStatement ps = null;
		String decodedUserToken = null;
		try {
			
			byte[] earKey = getEARKeyForDBPoll(serviceName);
			if ((userToken != null) && (earKey != null)) {
				String query = "SELECT USERID, USERTOKEN FROM AM_UserTokenDetails WHERE SERVICENAME = ?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, serviceName.name());
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()) {
					try {
						decodedUserToken = AMEncryption.decrypt_AES_CBC_withKey(earKey, rs.getString("USERTOKEN"));
						if (userToken.equals(decodedUserToken)) {
							userId = rs.getLong("USERID");
							break;
						}	
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: validateUserTokenForService() :: Exception occurred while validating user token for User Id: "
					+ userId + " :: Service Name: " + serviceName
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return userId;
	}
	
	/**
	 * Allowed only when the role stored on the user's token row for this service has a mapping row
	 * for exactly this scope name. A user without a token row is never allowed.
	 */
	public static Boolean validateScopeForUser(Long userId, SERVICE_DETAILS serviceName, String scopeName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Boolean isUserOperationAllowed = false;
		try {
			
			String query = "SELECT UTD.USERID FROM AM_UserTokenDetails UTD, AM_USER_ROLESCOPE_MAPPER RSM WHERE " +
							"UTD.SERVICEROLE = RSM.ROLE AND UTD.USERID = ? AND UTD.SERVICENAME = ? AND RSM.SCOPENAME = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, userId);
			ps.setString(2, serviceName.name());
			ps.setString(3, scopeName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				isUserOperationAllowed = true;
			}
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: validateScopeForUser() :: Exception occurred while validating user service scope for User Id: "
					+ userId + " :: Service Name: " + serviceName
					+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isUserOperationAllowed;
	}
	
	/**
	 * Returns the new plain token so it can be handed out, while the table keeps only the
	 * encrypted form. Returns null when encryption yields no value or no token row was updated.
	 */
	public static String regenerateUserToken(Long userId, SERVICE_DETAILS serviceName) {
		PreparedStatement ps = null;
		String userToken = null;
		try {
			
			userToken = AMSecurityUtil.getAlphaNumericValue(32);
			String encodedUserToken = encryptUserToken(userToken, serviceName);
			// Also covers a missing key, since encryptUserToken then returns null.
			if (!SecurityUtil.isValid(encodedUserToken)) {
				return null;
			}
			
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserTokenDetails SET USERTOKEN = ? WHERE USERID = ? AND SERVICENAME = ?");
			ps.setString(1, encodedUserToken);
			ps.setLong(2, userId);
			ps.setString(3, serviceName.name());
			// Zero updated rows means the user has no token row for this service. The freshly
			// generated token is then dropped instead of returned.
			if (AMConnectionPool.executeUpdateStmt(ps) == 0) {
				return null;
			}
		} catch (Exception ex) {
			AMLog.debug("UserScopeUtil :: regenerateUserToken() :: Exception occurred while regenerating user token for exiting User ::  userId: "
					+ userId + " :: Service Name: " + serviceName
					+ ". Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return userToken;
	}
	/**
	 * Runs in two phases that each submit one batch. Phase one gives every existing row for the
	 * service a new token, and phase two inserts rows for users who have none. A failure in phase
	 * one marks the result false but does not stop phase two. An exception before a phase's
	 * executeBatch leaves that phase's batch unsent. The new plain tokens are not returned.
	 */
	public static Boolean regenerateUserToken(SERVICE_DETAILS serviceName) {
		ResultSet rs = null;
		Long userId = (long)0;
		String userToken = null;
		PreparedStatement ps = null;
		SERVICE_ROLES serviceRole = null;
		Boolean isUserTokenRegenerated = true;
		ArrayList<Long> userTokenRegeneratedList = new ArrayList<>();
		try {
			
			byte[] earKey = getEARKeyForDBPoll(serviceName);
			
			try {
				// The join with AM_UserPasswordTable limits regeneration to token rows whose user
				// still exists in that table.
				String userIdQuery = "SELECT UPT.USERID FROM AM_UserPasswordTable UPT, AM_UserTokenDetails UTD " +
						"WHERE UPT.USERID = UTD.USERID AND UTD.SERVICENAME='"+serviceName.name()+"'";
				rs = AMConnectionPool.executeQueryStmt(userIdQuery);
				ps  = AMConnectionPool.getPreparedStatement("UPDATE AM_UserTokenDetails SET USERTOKEN = ? WHERE USERID = ? AND SERVICENAME = ?");
				while(rs.next()) {
					userId = rs.getLong("USERID");
		  			userToken = AMSecurityUtil.getAlphaNumericValue(32);
					String encodedUserToken = AMEncryption.encrypt_AES_CBC_withKey(earKey, userToken);
					ps.setString(1, encodedUserToken);
					ps.setLong(2, userId);
					ps.setString(3, serviceName.name());
					ps.addBatch();
					userTokenRegeneratedList.add(userId);
				}
				AMConnectionPool.executeBatch(ps);
			} catch (Exception ex) {
				isUserTokenRegenerated = false;
				AMLog.debug("UserScopeUtil :: regenerateUserToken() :: Exception occurred while regenerating user token for exiting User :: Service Name: "+serviceName+ ". Error Message: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			
			try {
				// The LEFT JOIN with UTD.USERID IS NULL keeps users lacking a row for this
				// service, and the user named systemadmin_enterprise is excluded. The inner join
				// yields one row per group membership, ordered by user id and then group name.
				String userIdQuery = "SELECT UPT.USERID, UGT.GROUPNAME, UPT.RESTRICTEDADMIN FROM AM_UserPasswordTable UPT LEFT OUTER JOIN "
									+ "AM_UserTokenDetails UTD ON UPT.USERID = UTD.USERID AND UTD.SERVICENAME = '"+serviceName.name()+"' INNER JOIN AM_UserGroupTable UGT "
									+ "ON UPT.USERNAME = UGT.USERNAME WHERE UTD.USERID IS NULL AND UPT.USERNAME NOT IN "
									+ "('systemadmin_enterprise') ORDER BY UPT.USERID, UGT.GROUPNAME";
				rs = AMConnectionPool.executeQueryStmt(userIdQuery);
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserTokenDetails(USERID,SERVICENAME,SERVICEROLE,USERTOKEN) VALUES(?,?,?,?)");
				while(rs.next()) {
					userId = rs.getLong("USERID");
					// If Regenerated, allow to next user
					if (userTokenRegeneratedList.contains(userId)) {
						continue;
					}
					
					// A GROUPNAME that is not a ROLES constant makes valueOf throw. The catch sits
					// outside the loop, so this ends the whole phase and the batch is never sent.
					serviceRole = getServiceRole(UserCreationUtil.ROLES.valueOf(rs.getString("GROUPNAME")), rs.getString("RESTRICTEDADMIN"), serviceName);
					userToken = AMSecurityUtil.getAlphaNumericValue(32);
					String encodedUserToken = AMEncryption.encrypt_AES_CBC_withKey(earKey, userToken);
					ps.setLong(1, userId);
					ps.setString(2, serviceName.name());
					ps.setString(3, serviceRole.name());
					ps.setString(4, encodedUserToken);
					ps.addBatch();
					userTokenRegeneratedList.add(userId);
				}
				AMConnectionPool.executeBatch(ps);
			} catch (Exception ex) {
				isUserTokenRegenerated = false;
				AMLog.debug("UserScopeUtil :: regenerateUserToken() :: Exception occurred while regenerating user token for new User :: Service Name: "+serviceName+ ". Error Message: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		} catch (Exception e) {
			isUserTokenRegenerated = false;
			AMLog.debug("UserScopeUtil :: regenerateUserToken() :: Exception occurred while regenerating user token for User :: Service Name: "+serviceName+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return isUserTokenRegenerated;
	}
	
	public static SERVICE_ENCRYPTION_KEYNAME getServiceEARKey(SERVICE_DETAILS serviceName) {
		// OPM is the only entry in the map, so Site24x7 and any later service use the FRAMEWORK
		// key.
		return serviceEARKeyName.getOrDefault(serviceName, SERVICE_ENCRYPTION_KEYNAME.FRAMEWORK);
	}
	
	/**
	 * For example, ADMIN with restrictedAdmin "0" becomes DELEGATEDADMIN, which gives
	 * PluginDelAdmin for OPM. Any other flag value, including null, keeps ADMIN and gives
	 * PluginAdmin. With the two current services a non-null service always yields a role, and a
	 * null service throws at the equals call.
	 */
	public static SERVICE_ROLES getServiceRole(UserCreationUtil.ROLES userRole, String restrictedAdmin, SERVICE_DETAILS serviceName) {
		if ((userRole != null) && (restrictedAdmin != null)) {
			if ((userRole.equals(UserCreationUtil.ROLES.ADMIN) || userRole.equals(UserCreationUtil.ROLES.ENTERPRISEADMIN)) && ("0".equals(restrictedAdmin))) {
				userRole = UserCreationUtil.ROLES.DELEGATEDADMIN;
			}
		}
		
		if (serviceName.equals(SERVICE_DETAILS.OPM)) {
			return getPluginServiceRole(userRole);
		} else if (serviceName.equals(SERVICE_DETAILS.Site24x7)) {
			return getSite24x7ServiceRole(userRole);
		}
		
		return null;
	}
	
	public static SERVICE_ROLES getPluginServiceRole(UserCreationUtil.ROLES userRole) {
		// Roles absent from the map, and a null role, fall back to PluginUser.
		return pluginRoleMapper.getOrDefault(userRole, SERVICE_ROLES.PluginUser);
	}
	
	public static SERVICE_ROLES getSite24x7ServiceRole(UserCreationUtil.ROLES userRole) {
		// Roles absent from the map, and a null role, fall back to Site24x7User.
		return site24x7RoleMapper.getOrDefault(userRole, SERVICE_ROLES.Site24x7User);
	}
	
	/**
	 * Returns null instead of throwing when no key is available; insertUserToken checks for that
	 * null.
	 */
	public static String encryptUserToken(String userToken, SERVICE_DETAILS serviceName) throws Exception {
		byte[] earKey = getEARKeyForDBPoll(serviceName);
		return (earKey != null) ? AMEncryption.encrypt_AES_CBC_withKey(earKey, userToken) : null;
	}
	
	/**
	 * Uses the same key lookup as encryptUserToken, so a row can only be read back under the key
	 * name its service maps to now.
	 */
	public static String decrypteUserToken(String userToken, SERVICE_DETAILS serviceName) throws Exception {
		byte[] earKey = getEARKeyForDBPoll(serviceName);
		return (earKey != null) ? AMEncryption.decrypt_AES_CBC_withKey(earKey, userToken) : null;
	}

	/**
	 * For the FRAMEWORK key name the key comes straight from the key store. For any other name it
	 * is the decoded VALUESTRING of the DBPOLL row whose KEYSTRING is that name, turned into bytes
	 * with the platform default charset. The result is null when no row exists or a step throws.
	 */
	private static byte[] getEARKeyForDBPoll(SERVICE_DETAILS serviceName) {
		byte[] earKey = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			SERVICE_ENCRYPTION_KEYNAME earKeyName = UserScopeUtil.getServiceEARKey(serviceName);
			if (earKeyName.equals(SERVICE_ENCRYPTION_KEYNAME.FRAMEWORK)) {
				return AMEncryption.getDEKFromStore("Framework");
			}
			
			String query = "SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS EARKEY FROM DBPOLL WHERE KEYSTRING = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, earKeyName.name());
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				earKey = rs.getString("EARKEY").getBytes();
			}
		} catch (Exception e) {
			AMLog.debug("UserScopeUtil :: getEARKeyForDBPoll() :: Exception occurred while getting EAR for Service Name: "+ serviceName+ ". Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return earKey;
	}
	
	/**
	 * The input is split on commas without trimming, and it is accepted as soon as any one item is
	 * on the allow-list. For example, "X,AppManager.Alarms.READ" passes, while "X,
	 * AppManager.Alarms.READ" fails because the second item keeps its leading space.
	 */
	public static Boolean isValidUserScope(String userScope){
		if (SecurityUtil.isValid(userScope)){
			String[] userScopeList = userScope.split(",");
			for(String scopeName : userScopeList) {
				if (userScopeDetails.contains(scopeName)){
					return true;
				}
			}
		}
        return false;
    }
}
