package com.me.apm.usermanagement.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.util.UserSessionHandler;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.constants.UserConstants;
import com.me.apm.usermanagement.model.APMUser;
import com.me.apm.usermanagement.model.UserAccountPolicy;
import com.me.apm.usermanagement.model.UserDomain;
import com.me.apm.usermanagement.model.UserGroup;
import com.me.apm.usermanagement.model.UserProfile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.joor.Reflect;

/**
 * APM User Management DAO Class
 */
public class APMUserManagementDao {

    public static List<UserProfile> getUserProfiles() throws Exception {
        return getUserProfiles(null);
    }

    /**
     * Get distinct user IDs associated with given user roles.
     * Handles ADMIN/ENTERPRISEADMIN as DELEGATEDADMIN (RESTRICTEDADMIN=0) OR ADMIN role.
     *
     * @param userRoles list of user roles (e.g., ENTERPRISEADMIN, ADMIN, DELEGATEDADMIN, etc.)
     * @return set of distinct user IDs matching the roles
     *
     */
    public static Set<Long> getUserIdsForRoles(List<String> userRoles) throws Exception {
        // Returns an empty set for a null or empty role list without querying.
        ResultSet rs = null;
        PreparedStatement ps = null;
        Set<Long> userIds = new HashSet<>();
        try {
            if (userRoles == null || userRoles.isEmpty()) {
                return userIds;
            }

            List<String> restrictedAdminRoles = new ArrayList<>();
            boolean includeDelegatedAdmin = false;

            // DELEGATEDADMIN is not a stored group name, so it is split off. Every other role is
            // matched literally against GROUPNAME with RESTRICTEDADMIN = 1.
            for (String role : userRoles) {
                if ("DELEGATEDADMIN".equals(role))
                    includeDelegatedAdmin = true;
                else
                    restrictedAdminRoles.add(role);
            }

            List<String> roleConditions = new ArrayList<>();
            StringBuilder query = new StringBuilder("SELECT DISTINCT UPT.USERID FROM AM_UserPasswordTable UPT " +
                    "JOIN AM_UserGroupTable UGT ON UPT.USERNAME = UGT.USERNAME " +
                    "WHERE UPT.USERNAME NOT IN (?)");

            if (!restrictedAdminRoles.isEmpty()) {
                roleConditions.add("(UGT.GROUPNAME" + DBQueryUtil.getInPreparedStmt(restrictedAdminRoles.size())
                        + " AND UPT.RESTRICTEDADMIN = 1)");
            }

            if (includeDelegatedAdmin) {
                // Delegated admins are stored as ADMIN or ENTERPRISEADMIN group members with
                // RESTRICTEDADMIN = 0. This clause therefore always binds exactly two parameters.
                roleConditions.add("(UGT.GROUPNAME IN (?, ?) AND UPT.RESTRICTEDADMIN = 0)");
            }

            // This is reachable only when every entry was DELEGATEDADMIN or the list was empty.
            // Because a non-empty list always adds at least one condition, it is effectively
            // unreachable.
            if (roleConditions.isEmpty()) {
                return userIds;
            }

            // The condition fragments are joined in the same order as the parameters bound below.
            // The order is the excluded username first, then each restricted role, then ADMIN and
            // ENTERPRISEADMIN. Reordering either side misaligns the bindings.
            query.append(" AND (").append(String.join(" OR ", roleConditions)).append(") ORDER BY UPT.USERID");

            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int paramIndex = 1;

            ps.setString(paramIndex++, "systemadmin_enterprise");

            for (String role : restrictedAdminRoles) {
                ps.setString(paramIndex++, role);
            }

            if (includeDelegatedAdmin) {
                ps.setString(paramIndex++, "ADMIN");
                ps.setString(paramIndex, "ENTERPRISEADMIN");
            }

            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                userIds.add(rs.getLong("USERID"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userIds;
    }

    /**
     * Get User Profile(s) for the given user ID(s)
     *
     * @param userIds user ID(s)
     * @return List of all the UserProfile object
     * @throws Exception
     */
    public static List<UserProfile> getUserProfiles(List<Long> userIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<UserProfile> userProfiles = new ArrayList<>();

        try {
            StringBuilder query = new StringBuilder();
            // Every column is wrapped in MIN because rows are grouped by USERID, and the joins can
            // return several rows per user. The CASE maps group plus restricted flag to a role
            // name. For example, ENTERPRISEADMIN with flag 0 becomes DELEGATEDADMIN, with flag 1
            // it becomes ADMIN, and any other group is returned as is.
            query.append("SELECT UPT.USERID, MIN(UPT.USERNAME) AS USERNAME, MIN(UPT.EMAILID) AS EMAILID, MIN(UPT.DESCRIPTION) AS DESCRIPTION, CASE " +
                    "WHEN MIN(UGT.GROUPNAME) = 'ADMIN' AND MIN(CAST(RESTRICTEDADMIN AS INT)) = 0 THEN 'DELEGATEDADMIN' " +
                    "WHEN MIN(UGT.GROUPNAME) = 'ENTERPRISEADMIN' AND MIN(CAST(RESTRICTEDADMIN AS INT)) = 0 THEN 'DELEGATEDADMIN' " +
                    "WHEN MIN(UGT.GROUPNAME) = 'ENTERPRISEADMIN' THEN 'ADMIN' " +
                    "ELSE MIN(UGT.GROUPNAME) END AS ROLE, " +
                    "MIN(CAST(RESTRICTEDADMIN AS INT)) AS RESTRICTEDADMIN, " +
                    "CASE WHEN MIN(DC.DOMAINNAME) IS NULL OR MIN(DC.DOMAINNAME) = '' THEN 'LocalAuthentication' ELSE 'DomainAuthentication' END AS Authentication, MIN(DC.ID) AS DOMAINID, MIN(DC.DOMAINNAME) AS DOMAINNAME " +
                    "FROM AM_UserPasswordTable UPT " +
                    "JOIN AM_UserGroupTable UGT ON UPT.USERNAME  = UGT.USERNAME " +
                    "LEFT OUTER JOIN AM_DOMAINUSER_MAPPER DUM ON UPT.USERID=DUM.USERID " +
                    "LEFT OUTER JOIN AM_DOMAINCONTROLLERS DC on DC.ID=DUM.DOMAINID");

            // The internal systemadmin_enterprise account is never listed. The name is a fixed
            // literal, so no parameter index is consumed and the user ID placeholders start at 1.
            query.append(" WHERE UPT.USERNAME NOT IN('").append("systemadmin_enterprise").append("')");

            if (userIds != null && !userIds.isEmpty()) {
                query.append(" AND UPT.USERID").append(DBQueryUtil.getInPreparedStmt(userIds.size()));
            }

            query.append(" GROUP BY UPT.USERID ORDER BY UPT.USERID");

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (userIds != null && !userIds.isEmpty()) {
                for (int i = 0; i < userIds.size(); i++) {
                    ps.setLong(i + 1, userIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            // These lookups run with the same ID filter, or unfiltered when userIds is null or
            // empty. Each one swallows its own errors and returns an empty or partial map, which
            // falls back to the defaults below.
            Map<Long, List<String>> userGroupOwners = getAssociatedUserGroupForUser(userIds);
            Map<Long, List<String>> monitorGroupOwners = getAssociatedMonitorGroupForUser(userIds);
            Map<Long, Boolean> userStatus = getUserProfileStatus(userIds);
            Map<Long, Properties> userSessionDetails = getUserSessionDetails(userIds);
            Map<Long, String> userImagePath = UserUtil.getAllUserImagePath();

            while (rs.next()) {
                try {
                    UserProfile userProfile = new UserProfile();
                    Long userId = rs.getLong("USERID");
                    String userRole = rs.getString("ROLE");

                    // When restricted admin is disabled globally, a delegated admin is shown as a
                    // plain ADMIN.
                    if (SecurityUtil.isValid(userRole) && userRole.equalsIgnoreCase("DELEGATEDADMIN") && DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")) {
                        userRole = "ADMIN";
                    }

                    userProfile.setId(userId);
                    userProfile.setName(rs.getString("USERNAME"));
                    userProfile.setEmailId(SecurityUtil.isValid(rs.getString("EMAILID")) ? rs.getString("EMAILID") : "");
                    userProfile.setDescription(SecurityUtil.isValid(rs.getString("DESCRIPTION")) ? rs.getString("DESCRIPTION") : "");
                    userProfile.setRole(UserConstants.getUserRoleUIText(rs.getString("USERNAME"), userRole));
                    userProfile.setUserImage(userImagePath.get(userId));
                    // A user without a status row or with an expired lock counts as active.
                    userProfile.setUserStatus(userStatus.getOrDefault(userId, false) ? FormatUtil.getString("am.webclient.UM.status.locked") : FormatUtil.getString("am.webclient.UM.status.active"));

                    String authentication = rs.getString("Authentication");
                    String domainName = rs.getString("DOMAINNAME");
                    if ("LocalAuthentication".equalsIgnoreCase(authentication)) {
                        domainName = "";
                        authentication = FormatUtil.getString("am.webclient.useradministration.usergroup.local.text");
                    } else if ("DomainAuthentication".equalsIgnoreCase(authentication)) {
                        authentication = FormatUtil.getString("am.webclient.useradministration.usergroup.domain.text");
                    }
                    userProfile.setAuthentication(authentication);
                    userProfile.setDomainName(domainName);

                    userProfile.setUserGroup(userGroupOwners.getOrDefault(userId, new ArrayList<>()));
                    userProfile.setMonitorGroup(monitorGroupOwners.getOrDefault(userId, new ArrayList<>()));

                    // User Sessions
                    long activeSessionCount = 0L;
                    // A "-" value is the placeholder for no login time. getUserSessionDetails
                    // produces it through COALESCE, and it is also the default used when no
                    // session row exists.
                    String lastLoginTime = "-", previousLoginTime = "-";
                    Properties sessionDetails = userSessionDetails.get(userId);

                    if (sessionDetails != null) {
                        activeSessionCount = Long.parseLong(sessionDetails.getProperty("ActiveSessionCount", "0"));
                        lastLoginTime = sessionDetails.getProperty("LastLoginTime");
                        previousLoginTime = sessionDetails.getProperty("PreviousLoginTime");
                    }

                    // Login times are epoch milliseconds stored as text, and they are parsed here.
                    // A non-numeric value throws, which drops this whole user from the result
                    // through the catch below.
                    lastLoginTime = "-".equalsIgnoreCase(lastLoginTime) ? FormatUtil.getString("am.webclient.role.notavailable") : FormatUtil.millisecondsToDate(Long.parseLong(lastLoginTime), "MMM dd,yyyy hh:mm:ss a");
                    previousLoginTime = "-".equalsIgnoreCase(previousLoginTime) ? FormatUtil.getString("am.webclient.role.notavailable") : FormatUtil.millisecondsToDate(Long.parseLong(previousLoginTime), "MMM dd,yyyy hh:mm:ss a");
                    userProfile.setActiveSessions(activeSessionCount);
                    userProfile.setLastLoginTime(lastLoginTime);
                    userProfile.setPreviousLoginTime(previousLoginTime);

                    userProfiles.add(userProfile);
                } catch (Exception e){
                    AMLog.debug("APMUserManagementDao :: getUserProfile() :: Error processing user profile record due to: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userProfiles;
    }

    /**
     * Get all User Group details
     *
     * @return List of all the UserGroup objects
     * @throws Exception
     */
    public static List<UserGroup> getUserGroup() throws Exception {
        return getUserGroup(null);
    }

    /**
     * Get User Group detail(s) using the given user group ID(s)
     *
     * @param userGroupIds user group ID(s)
     * @return List of all the UserGroup objects
     * @throws Exception
     */
    public static List<UserGroup> getUserGroup(List<Long> userGroupIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<UserGroup> userGroups = new ArrayList<>();

        try {
            StringBuilder query = new StringBuilder();
            // Grouping is by GROUPID and GROUPNAME, and MIN collapses any duplicate domain mapping
            // rows. A group with no domain name is treated as local.
            query.append("SELECT UG.GROUPID, UG.GROUPNAME, CASE WHEN MIN(DC.DOMAINNAME) IS NULL OR MIN(DC.DOMAINNAME) = '' THEN 'LocalAuthentication' ELSE 'DomainAuthentication' END AS Authentication, " +
                    "MIN(DUG.DOMAINID) AS DOMAINID, MIN(DC.DOMAINNAME) as DOMAINNAME, MIN(USERLOGINROLE) AS USERLOGINROLE FROM AM_USERGROUP_CONFIG UG " +
                    "LEFT OUTER JOIN AM_DOMAINUSERGROUP_MAPPING DUG ON UG.GROUPID = DUG.GROUPID " +
                    "LEFT OUTER JOIN AM_DOMAINCONTROLLERS DC ON DC.ID = DUG.DOMAINID");

            if (userGroupIds != null && !userGroupIds.isEmpty()) {
                query.append(" WHERE UG.GROUPID").append(DBQueryUtil.getInPreparedStmt(userGroupIds.size()));
            }

            query.append(" GROUP BY UG.GROUPID, UG.GROUPNAME ORDER BY UG.GROUPID");

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (userGroupIds != null && !userGroupIds.isEmpty()) {
                for (int i = 0; i < userGroupIds.size(); i++) {
                    ps.setLong(i + 1, userGroupIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            Map<Long, List<String>> userGroupOwners = getAssociatedUserForUserGroup(userGroupIds);
            Map<Long, List<String>> monitorGroupOwners = getAssociatedMonitorGroupForUserGroup(userGroupIds);

            while (rs.next()) {
                try {
                    UserGroup userGroup = new UserGroup();
                    Long groupId = rs.getLong("GROUPID");
                    userGroup.setId(groupId);
                    userGroup.setName(rs.getString("GROUPNAME"));

                    String authentication = rs.getString("Authentication");
                    String userLoginRole = rs.getString("USERLOGINROLE");
                    String domainName = rs.getString("DOMAINNAME");
                    if ("LocalAuthentication".equalsIgnoreCase(authentication)) {
                        // Local groups have no domain login role or domain, so "-" is shown for
                        // both.
                        userLoginRole = "-";
                        domainName = "-";
                        authentication = FormatUtil.getString("am.webclient.useradministration.usergroup.local.text");
                    } else if ("DomainAuthentication".equalsIgnoreCase(authentication)) {
                        authentication = FormatUtil.getString("am.webclient.useradministration.usergroup.domain.text");
                    }

                    userGroup.setAuthentication(authentication);
                    userGroup.setDomainName(domainName);
                    userGroup.setUserLoginRole(userLoginRole);
                    // This overwrites the raw value set just above with its UI text. A null
                    // username is passed because there is no single user here.
                    userGroup.setUserLoginRole(UserConstants.getUserRoleUIText(null, userLoginRole));
                    userGroup.setUserProfile(userGroupOwners.getOrDefault(groupId, new ArrayList<>()));
                    userGroup.setMonitorGroup(monitorGroupOwners.getOrDefault(groupId, new ArrayList<>()));
                    userGroups.add(userGroup);
                } catch (Exception e) {
                    AMLog.debug("APMUserManagementDao :: getUserGroup() :: Error processing user group record due to: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userGroups;
    }

    /**
     * Get all User Domain details
     *
     * @return List of all the User Domain objects
     * @throws Exception
     */
    public static List<UserDomain> getUserDomain() throws Exception {
        return getUserDomain(null);
    }

    /**
     * Get User Domain detail(s) using the given domain ID(s)
     *
     * @param domainIds domain ID(s)
     * @return List of all the User Domain objects
     * @throws Exception
     */
    public static List<UserDomain> getUserDomain(List<Long> domainIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<UserDomain> userDomains = new ArrayList<>();

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ID,DOMAINNAME,DNSHOST,PORT,AUTHENTICATION,PERMISSION,SSLENABLED,STOREADPASSWORD FROM AM_DOMAINCONTROLLERS");

            if (domainIds != null && !domainIds.isEmpty()) {
                query.append(" WHERE ID").append(DBQueryUtil.getInPreparedStmt(domainIds.size()));
            }

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (domainIds != null && !domainIds.isEmpty()) {
                for (int i = 0; i < domainIds.size(); i++) {
                    ps.setLong(i + 1, domainIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                try {
                    UserDomain userDomain = new UserDomain();
                    userDomain.setId(rs.getLong("ID"));
                    userDomain.setName(rs.getString("DOMAINNAME"));
                    userDomain.setController(rs.getString("DNSHOST"));
                    userDomain.setPort(rs.getInt("PORT"));
                    String directoryService = rs.getString("AUTHENTICATION");
                    directoryService = "LDAP".equalsIgnoreCase(directoryService) ? FormatUtil.getString("am.webclient.useradministration.ldap.text") : "JUMPCLOUD".equalsIgnoreCase(directoryService) ? FormatUtil.getString("am.webclient.useradministration.domain.jumpcloud") : FormatUtil.getString("am.webclient.AdMonitor.text");
                    userDomain.setDirectoryService(directoryService);
                    // SSLENABLED, PERMISSION and STOREADPASSWORD are compared to the text "1". A
                    // NULL column throws here, which skips that domain through the catch.
                    userDomain.setProtocol(rs.getString("SSLENABLED").equals("1") ? FormatUtil.getString("am.webclient.useradministration.domain.ldaps.text") : FormatUtil.getString("am.webclient.useradministration.domain.ldap.text"));
                    userDomain.setUserPermissions(rs.getString("PERMISSION").equals("1") ? FormatUtil.getString("am.webclient.useradministration.domain.fullcontrol.text") : FormatUtil.getString("am.webclient.useradministration.domain.readonly.text"));
                    userDomain.setSaveDomainUserPassword(rs.getString("STOREADPASSWORD").equals("1"));

                    userDomains.add(userDomain);
                } catch (Exception e) {
                    AMLog.debug("APMUserManagementDao :: getUserDomain() :: Error processing user domain record due to: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userDomains;
    }

    /**
     * Retrieve all permission keys for ADMIN role and their corresponding values.
     *
     * @return Map of ADMIN permission keys and their boolean values
     */
    public static Map<String, Boolean> getAdministratorRolePermissions() throws Exception {
        return getPermissionDetails(UserConstants.getPermissionKeyList("ADMIN"));
    }

    /**
     * Retrieve all permission keys for DELEGATEDADMIN role and their corresponding values.
     *
     * @return Map of DELEGATEDADMIN permission keys and their boolean values
     */
    public static Map<String, Boolean> getDelegatedAdminRolePermissions() throws Exception {
        return getPermissionDetails(UserConstants.getPermissionKeyList("DELEGATEDADMIN"));
    }

    /**
     * Retrieve all permission keys for USERS role and their corresponding values.
     *
     * @return Map of USERS permission keys and their boolean values
     */
    public static Map<String, Boolean> getUserRolePermissions() throws Exception {
        return getPermissionDetails(UserConstants.getPermissionKeyList("USERS"));
    }

    /**
     * Retrieve all permission keys for OPERATOR role and their corresponding values.
     *
     * @return Map of OPERATOR permission keys and their boolean values
     */
    public static Map<String, Boolean> getOperatorRolePermissions() throws Exception {
        return getPermissionDetails(UserConstants.getPermissionKeyList("OPERATOR"));
    }

    /**
     * Fetch permission keys and their corresponding values from the database
     * for a given list of permission keys. Skips any keys that are restricted
     * based on current setup (central or plugin).
     *
     * @param permissionKeys list of permission keys to fetch
     * @return Map of permission keys and their boolean values
     */
    public static Map<String, Boolean> getPermissionDetails(List<String> permissionKeys) throws Exception {
        Map<String, Boolean> userPermissions = new LinkedHashMap<>();
        for (String permissionKey : permissionKeys) {
            // Skip restricted permission keys
            if (isPermissionKeyRestricted(permissionKey)) continue;

            userPermissions.put(permissionKey, DBUtil.getGlobalConfigValueasBoolean(permissionKey));
        }
        return userPermissions;
    }

    /**
     * Check whether a permission key is restricted based on current setup.
     * Restrictions apply to central servers or plugin setups.
     *
     * @param permissionKey the permission key to check
     * @return true if restricted, false otherwise
     */
    public static Boolean isPermissionKeyRestricted(String permissionKey) {
        // A key is hidden when it is listed for the current setup type. showManagedServersForOP
        // applies only on the central admin server.
        if ((EnterpriseUtil.isAdminServer() && UserConstants.restrictedInCentralServer.contains(permissionKey))) {
            return true;
        }

        if (PluginUtil.isPlugin() && UserConstants.restrictedInPluginSetup.contains(permissionKey)) {
            return true;
        }

        // Outside the central server, restrict keys specific to central server
        return !EnterpriseUtil.isAdminServer() && "showManagedServersForOP".equalsIgnoreCase(permissionKey);
    }

    /**
     * Updates permission values for a specified role in the database.
     * Only permissions that have changed are updated.
     *
     * @param role          Role for which permissions are updated (ADMIN, USERS, OPERATOR)
     * @param permissionMap Map containing permission keys and their new values
     */
    public static void updatePermissionDetails(String role, Map<String, String> permissionMap) throws Exception {
        List<String> permissionKeys = UserConstants.getPermissionKeyList(role);

        for (String permissionKey : permissionKeys) {
            // Skip restricted permissions
            if (isPermissionKeyRestricted(permissionKey)) continue;

            // Update only if the permission key is present in the map and value differs
            if (permissionMap.containsKey(permissionKey) && !permissionMap.get(permissionKey).equalsIgnoreCase(DBUtil.getGlobalConfigValue(permissionKey))) {
                DBUtil.updateGlobalConfigValue(permissionKey, permissionMap.get(permissionKey));
            }
        }
    }

    /**
     * Retrieve user account policy details from the database.
     *
     * @return UserAccountPolicy object containing all policy settings
     * @throws Exception if database access fails
     */
    public static UserAccountPolicy getUserAccountPolicyDetails() throws Exception {
        UserAccountPolicy accountPolicy = new UserAccountPolicy();

        // Fetch account lockout settings
        accountPolicy.setAccountLockout(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.accountlockout.enabled"));
        // Long.valueOf throws on a missing or non-numeric stored value, and that aborts the whole
        // policy read. Only the API key expiry, captcha threshold and history count have fallbacks
        // below.
        accountPolicy.setAccountLockoutCount(Long.valueOf(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.count")));
        accountPolicy.setAccountLockoutTimeout(Long.valueOf(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout")));

        // Fetch single user session settings
        accountPolicy.setSingleUserSession(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.singleusersession.enabled"));
        accountPolicy.setSingleUserSessionBehavior(DBUtil.getGlobalConfigValue("am.admin.usermgmt.singleusersession.behavior"));

        // Fetch password policy settings
        accountPolicy.setStrongPasswordRule(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdpolicy.enabled"));
        accountPolicy.setMandatePasswordUpdate(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.forceUpdatePwd.enabled"));
        accountPolicy.setPasswordExpiry(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdExpiry.enabled"));
        accountPolicy.setPasswordExpiryDays(Long.valueOf(DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdExpiry.Days")));
        accountPolicy.setPasswordMinLength(Long.valueOf(DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwd.minimum.length")));

        // Fetch user operation restrictions
        accountPolicy.setUserOperationRestriction(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.userOperationRestriction.enabled"));
        accountPolicy.setAllowBusinessHours(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.businessHours.enabled"));
        accountPolicy.setAllowResetPassword(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.reset.password.enabled"));
        accountPolicy.setAllowUserCreationOnFirstLogin(DBUtil.getGlobalConfigValueasBoolean("createDomainUser"));

        // Fetch API key expiry settings
        accountPolicy.setApiKeyExpiry(DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.apiKeyExpiry.enabled"));
        String apiKeyExpiryDaysStr = DBUtil.getGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.days");
        // When the key is unset, the default is 60 days.
        accountPolicy.setApiKeyExpiryDays(apiKeyExpiryDaysStr != null ? Long.valueOf(apiKeyExpiryDaysStr) : 60L);

        // Fetch CAPTCHA validation settings
        accountPolicy.setAllowCaptchaValidation(DBUtil.getGlobalConfigValueasBoolean("am.login.captcha.enabled"));
        String thresholdVal = DBUtil.getGlobalConfigValue("am.login.captcha.fail.threshold");
        // A blank or non-numeric threshold becomes 0 instead of failing the read.
        if (thresholdVal != null && !thresholdVal.trim().isEmpty()) {
            try {
                accountPolicy.setCaptchaValidationThreshold(Integer.valueOf(thresholdVal.trim()));
            } catch (NumberFormatException e) {
                accountPolicy.setCaptchaValidationThreshold(0);
            }
        } else {
            accountPolicy.setCaptchaValidationThreshold(0);
        }

        // Fetch password history configuration
        String pwdHistoryCountStr = DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdHistory.count");
        // When the key is unset, the default is 4. A non-numeric value still throws.
        accountPolicy.setPasswordHistoryCount(pwdHistoryCountStr != null ? Integer.valueOf(pwdHistoryCountStr) : 4);

        return accountPolicy;
    }

    /**
     * Update user account policy details in the database.
     * Only non-null values are updated.
     *
     * @param accountPolicy UserAccountPolicy object containing new values
     * @throws Exception if database update fails
     */
    public static void updateUserAccountPolicyDetails(UserAccountPolicy accountPolicy) throws Exception {
        // Update account lockout settings
        if (SecurityUtil.isValid(accountPolicy.getAccountLockout())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.enabled", String.valueOf(accountPolicy.getAccountLockout()));
            // The count and timeout are written only when lockout is being enabled. Disabling
            // lockout leaves the stored values untouched for later reuse.
            if (accountPolicy.getAccountLockout() && SecurityUtil.isValid(accountPolicy.getAccountLockoutCount())) {
                DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.count", String.valueOf(accountPolicy.getAccountLockoutCount()));
            }
            if (accountPolicy.getAccountLockout() && SecurityUtil.isValid(accountPolicy.getAccountLockoutTimeout())) {
                DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout", String.valueOf(accountPolicy.getAccountLockoutTimeout()));
            }
        }

        // Update single user session settings
        if (SecurityUtil.isValid(accountPolicy.getSingleUserSession())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.singleusersession.enabled", String.valueOf(accountPolicy.getSingleUserSession()));
            if (accountPolicy.getSingleUserSession() && SecurityUtil.isValid(accountPolicy.getSingleUserSessionBehavior())) {
                DBUtil.updateGlobalConfigValue("am.admin.usermgmt.singleusersession.behavior", accountPolicy.getSingleUserSessionBehavior());
            }
        }

        // Update password policy settings
        if (SecurityUtil.isValid(accountPolicy.getStrongPasswordRule())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwdpolicy.enabled", String.valueOf(accountPolicy.getStrongPasswordRule()));
        }
        if (SecurityUtil.isValid(accountPolicy.getMandatePasswordUpdate())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.forceUpdatePwd.enabled", String.valueOf(accountPolicy.getMandatePasswordUpdate()));
        }
        if (SecurityUtil.isValid(accountPolicy.getPasswordExpiry())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwdExpiry.enabled", String.valueOf(accountPolicy.getPasswordExpiry()));
            if (accountPolicy.getPasswordExpiry() && SecurityUtil.isValid(accountPolicy.getPasswordExpiryDays())) {
                DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwdExpiry.Days", String.valueOf(accountPolicy.getPasswordExpiryDays()));
            }
        }
        if (SecurityUtil.isValid(accountPolicy.getPasswordMinLength())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.pwd.minimum.length", String.valueOf(accountPolicy.getPasswordMinLength()));
        }

        // Update user operation restriction settings
        if (SecurityUtil.isValid(accountPolicy.getUserOperationRestriction())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.userOperationRestriction.enabled", String.valueOf(accountPolicy.getUserOperationRestriction()));
        }
        if (SecurityUtil.isValid(accountPolicy.getAllowBusinessHours())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.businessHours.enabled", String.valueOf(accountPolicy.getAllowBusinessHours()));
        }
        if (SecurityUtil.isValid(accountPolicy.getAllowResetPassword())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.reset.password.enabled", String.valueOf(accountPolicy.getAllowResetPassword()));
        }
        if (SecurityUtil.isValid(accountPolicy.getAllowUserCreationOnFirstLogin())) {
            DBUtil.updateGlobalConfigValue("createDomainUser", String.valueOf(accountPolicy.getAllowUserCreationOnFirstLogin()));
        }

        // Update API key expiry settings
        if (SecurityUtil.isValid(accountPolicy.getApiKeyExpiry())) {
            DBUtil.updateGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.enabled", String.valueOf(accountPolicy.getApiKeyExpiry()));
            if (accountPolicy.getApiKeyExpiry() && SecurityUtil.isValid(accountPolicy.getApiKeyExpiryDays())) {
                DBUtil.updateGlobalConfigValue("am.admin.usermgmt.apiKeyExpiry.days", String.valueOf(accountPolicy.getApiKeyExpiryDays()));
            }
        }

        // Update CAPTCHA validation settings
        if (SecurityUtil.isValid(accountPolicy.getAllowCaptchaValidation())) {
            DBUtil.updateGlobalConfigValue("am.login.captcha.enabled", String.valueOf(accountPolicy.getAllowCaptchaValidation()));
            if (accountPolicy.getAllowCaptchaValidation() && SecurityUtil.isValid(accountPolicy.getCaptchaValidationThreshold())) {
                DBUtil.updateGlobalConfigValue("am.login.captcha.fail.threshold", String.valueOf(accountPolicy.getCaptchaValidationThreshold()));
            }
        }

        // Update password history configuration
        if (SecurityUtil.isValid(accountPolicy.getPasswordHistoryCount()) && accountPolicy.getPasswordHistoryCount() >= 1 && accountPolicy.getPasswordHistoryCount() <= 25) {
            int newCount = accountPolicy.getPasswordHistoryCount();
            // The current value is read before it is overwritten, because it is needed for the
            // comparison below. A missing stored value falls back to the same default of 4 used by the reader.
            String currentCountStr = DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdHistory.count");
            int currentCount = currentCountStr != null && !currentCountStr.isEmpty() ? Integer.parseInt(currentCountStr) : 4;
            DBUtil.insertOrUpdateGlobalConfigValue("am.admin.usermgmt.pwdHistory.count", String.valueOf(newCount));
            if (newCount < currentCount) {
                UserSessionHandler.prunePasswordHistoryForAllUsers(newCount);
            }
        }
    }

    /**
     * Get associated user groups for users.
     *
     * @return Map of User ID to list of user group names
     */
    public static Map<Long, List<String>> getAssociatedUserGroupForUser() {
        return getAssociatedUserGroupForUser(null);
    }

    /**
     * Get associated user groups for given user IDs.
     *
     * @param userIds List of user IDs
     * @return Map of User ID to list of user group names
     */
    public static Map<Long, List<String>> getAssociatedUserGroupForUser(List<Long> userIds) {
        return getQueryResultInMap("SELECT UGO.USERID, UG.GROUPNAME FROM AM_USERGROUP_OWNERS UGO JOIN AM_USERGROUP_CONFIG UG ON UGO.GROUPID = UG.GROUPID", " WHERE UGO.USERID", userIds);
    }

    /**
     * Get associated users for all user groups.
     *
     * @return Map of User Group ID to list of usernames
     */
    public static Map<Long, List<String>> getAssociatedUserForUserGroup() {
        return getAssociatedUserForUserGroup(null);
    }

    /**
     * Get associated users for given user group IDs.
     *
     * @param userGroupIds List of user group IDs
     * @return Map of User Group ID to list of usernames
     */
    public static Map<Long, List<String>> getAssociatedUserForUserGroup(List<Long> userGroupIds) {
        return getQueryResultInMap("SELECT UGO.GROUPID, UPT.USERNAME FROM AM_USERGROUP_OWNERS UGO JOIN AM_UserPasswordTable UPT ON UGO.USERID = UPT.USERID", " WHERE UGO.GROUPID", userGroupIds);
    }

    /**
     * Get associated monitor groups for all users.
     *
     * @return Map of User ID to list of monitor group display names
     */
    public static Map<Long, List<String>> getAssociatedMonitorGroupForUser() {
        return getAssociatedMonitorGroupForUser(null);
    }

    /**
     * Get associated monitor groups for given user IDs.
     *
     * @param userIds List of user IDs
     * @return Map of User ID to list of monitor group display names
     */
    public static Map<Long, List<String>> getAssociatedMonitorGroupForUser(List<Long> userIds) {
        return getQueryResultInMap("SELECT OWNERID, DISPLAYNAME FROM AM_HOLISTICAPPLICATION_OWNERS JOIN AM_ManagedObject ON RESOURCEID = HAID", " WHERE OWNERID", userIds);
    }

    /**
     * Get associated monitor groups for all user groups.
     *
     * @return Map of User Group ID to list of monitor group display names
     */
    public static Map<Long, List<String>> getAssociatedMonitorGroupForUserGroup() {
        return getAssociatedMonitorGroupForUserGroup(null);
    }

    /**
     * Get associated monitor groups for given user group IDs.
     *
     * @param userGroupIds List of user group IDs
     * @return Map of User Group ID to list of monitor group display names
     */
    public static Map<Long, List<String>> getAssociatedMonitorGroupForUserGroup(List<Long> userGroupIds) {
        return getQueryResultInMap("SELECT GROUPID, DISPLAYNAME FROM AM_USERGROUP_MAPPING UGM JOIN AM_ManagedObject MO ON UGM.HAID=MO.RESOURCEID", " WHERE GROUPID", userGroupIds);
    }

    /**
     * Appends an IN filter when IDs are given, and otherwise queries all rows. The first column is
     * the grouping key and the second is the listed value. An error yields whatever was collected
     * so far.
     */
    private static Map<Long, List<String>> getQueryResultInMap(String query, String queryCondition, List<Long> queryParam) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Map<Long, List<String>> monitorGroupOwners = new HashMap<>();

        try {
            if (queryParam != null && !queryParam.isEmpty()) {
                query += (queryCondition + DBQueryUtil.getInPreparedStmt(queryParam.size()));
            }

            ps = AMConnectionPool.getPreparedStatement(query);

            if (queryParam != null && !queryParam.isEmpty()) {
                for (int i = 0; i < queryParam.size(); i++) {
                    ps.setLong(i + 1, queryParam.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                monitorGroupOwners.computeIfAbsent(rs.getLong(1), k -> new ArrayList<>()).add(rs.getString(2));
            }

        } catch (Exception e){
            AMLog.debug("APMUserManagementDao :: getQueryResultInMap() :: Error getting monitor group owners due to: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return monitorGroupOwners;
    }

    /**
     * Get user lock status for given user IDs.
     *
     * @param userIds List of user IDs
     * @return Map of User ID to lock status (true if locked)
     */
    public static Map<Long, Boolean> getUserProfileStatus(List<Long> userIds) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Map<Long, Boolean> userProfileStatus = new HashMap<>();

        try {
            // Retrieve account lockout timeout and convert to milliseconds
            long maxLockTime = UserSessionHandler.getAccLockTimeoutValue() * 60000;

            StringBuilder query = new StringBuilder();
            query.append("SELECT USERID, STATUS, TIME FROM AM_UserStatus");

            if (userIds != null && !userIds.isEmpty()) {
                query.append(" WHERE USERID").append(DBQueryUtil.getInPreparedStmt(userIds.size()));
            }

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (userIds != null && !userIds.isEmpty()) {
                for (int i = 0; i < userIds.size(); i++) {
                    ps.setLong(i + 1, userIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            // Determine lock status for each user
            while (rs.next()) {
                if ("Locked".equals(rs.getString("STATUS"))) {
                    long lockedTime = rs.getLong("TIME");
                    long difference = System.currentTimeMillis() - lockedTime;
                    // A TIME of -1 means the lock has no expiry. Otherwise the account counts as
                    // locked only within the timeout window. Users without a Locked status are
                    // left out of the map, and callers treat them as unlocked.
                    userProfileStatus.put(rs.getLong("USERID"), lockedTime == -1 || difference <= maxLockTime);
                }
            }
        } catch (Exception e) {
            AMLog.debug("APMUserManagementDao :: getUserProfileStatus() :: Error getting user profile status due to: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userProfileStatus;
    }

    /**
     * Retrieve user session details for given user IDs.
     * Fetches active session count, last login time, and previous login time.
     *
     * @param userIds List of user IDs
     * @return Map of User ID to Properties containing session details
     */
    public static Map<Long, Properties> getUserSessionDetails(List<Long> userIds) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Map<Long, Properties> userSessionDetails = new HashMap<>();

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT u.USERID, u.USERNAME, COALESCE(a.active_count, 0) AS ActiveSessionCount, COALESCE(CAST(l.last_login_time AS VARCHAR(30)), '-') AS LastLoginTime, " +
                    "COALESCE(CAST(l.prev_login_time AS VARCHAR(30)), '-') AS PreviousLoginTime " +
                    "FROM AM_UserPasswordTable u " +
                    "LEFT JOIN (SELECT rl.USERID, MAX(CASE WHEN rl.rn = 1 THEN rl.LOGINTIME END) AS last_login_time, " +
                    "MAX(CASE WHEN rl.rn = 2 THEN rl.LOGINTIME END) AS prev_login_time " +
                    "FROM (SELECT UPT.USERID, US.LOGINTIME, ROW_NUMBER() OVER (PARTITION BY UPT.USERID ORDER BY US.LOGINTIME DESC) AS rn " +
                    "FROM AM_UserPasswordTable UPT JOIN AM_UserSession US ON UPT.USERNAME = US.USERNAME) rl " +
                    "GROUP BY rl.USERID) l ON u.USERID = l.USERID " +
                    "LEFT JOIN (SELECT UPT.USERID, COUNT(*) AS active_count FROM AM_UserPasswordTable UPT " +
                    "JOIN AM_UserSession US ON UPT.USERNAME = US.USERNAME " +
                    "WHERE US.LOGOUTTIME = 0 " +
                    "GROUP BY UPT.USERID) a ON u.USERID = a.USERID");

            if (userIds != null && !userIds.isEmpty()) {
                query.append(" WHERE u.USERID").append(DBQueryUtil.getInPreparedStmt(userIds.size()));
            }

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (userIds != null && !userIds.isEmpty()) {
                for (int i = 0; i < userIds.size(); i++) {
                    ps.setLong(i + 1, userIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Properties userDetails = new Properties();
                userDetails.setProperty("USERNAME", rs.getString("USERNAME"));
                userDetails.setProperty("ActiveSessionCount", String.valueOf(rs.getInt("ActiveSessionCount")));
                userDetails.setProperty("LastLoginTime", rs.getString("LastLoginTime"));
                userDetails.setProperty("PreviousLoginTime", rs.getString("PreviousLoginTime"));
                userSessionDetails.put(rs.getLong("USERID"), userDetails);
            }

        } catch (Exception e) {
            AMLog.debug("APMUserManagementDao :: getUserSessionDetails() :: Error getting user session details due to: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userSessionDetails;
    }

    /**
     * Retrieve APM user info for given API key.
     *
     * @param apikey API key to fetch user info
     * @return APMUser object with user details
     */
    public static APMUser getUserInfoForAPIKey(String apikey) throws Exception {
        APMUser apmUser = null;
        // This method assumes the API key resolves to a user. A missing USERID makes
        // Long.parseLong fail.
        Hashtable<String, String> userDetails = Constants.getUserDetailsForAPIKey(apikey);

        apmUser = new APMUser();
        apmUser.setName(userDetails.get("USERNAME"));
        apmUser.setUserID(Long.parseLong(userDetails.get("USERID")));
        apmUser.setEmail(userDetails.get("EMAILID"));
        apmUser.setDescription(userDetails.get("DESCRIPTION"));
        apmUser.setRestrictedAdmin(userDetails.get("RESTRICTEDADMIN") != null ? Integer.parseInt(userDetails.get("RESTRICTEDADMIN")) : 1);

        // Determine if user should be treated as Delegated Admin
        boolean isDelegatedAdmin = (apmUser.getRestrictedAdmin() == 0 && ("ADMIN".equals(userDetails.get("GROUPNAME")) || "ENTERPRISEADMIN".equals(userDetails.get("GROUPNAME"))) && DBUtil.isDelegatedAdminEnabled());
        apmUser.setRole(isDelegatedAdmin ? "DELEGATEDADMIN" : userDetails.get("GROUPNAME"));

        return apmUser;
    }


    /**
     * Retrieve API key for a given user.
     *
     * @param userID ID of the user
     * @return HashMap containing the API key
     * @throws Exception if the user does not have an API key
     */
    public static HashMap<String, String> getAPIKeyForUser(Long userID) throws Exception {

        HashMap<String, String> apiKeyObj = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement("select " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_UserPasswordTable where USERID=?");
            ps.setLong(1, userID);
            rs = AMConnectionPool.executeQuery(ps);

            // Store API key if found
            while (rs.next()) {
                apiKeyObj.put("apiKey", rs.getString("APIKEY"));
            }

            // Throw exception if API key not found
            if (apiKeyObj.size() == 0) {
                throw new Exception();
            } else {
                return apiKeyObj;
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Deletes user groups and all associated mappings from the database.
     * Also removes HA mappings, user-group mappings, domain mappings, config mappings, and downtime associations.
     *
     * @param usergroupIds List of user group IDs to delete. Nothing is deleted if null or empty.
     * @return Boolean true if deletion was successful, false otherwise.
     */
    public static Boolean deleteUserGroupDetails(List<Long> usergroupIds) throws Exception {
        Boolean deleteStatus = false;
        PreparedStatement ps = null, ps1 = null, ps2 = null, ps3 = null, ps4 = null, ps5 = null, ps6 = null;

        try {
            // Returns false without touching the database when there are no IDs.
            if (usergroupIds == null || usergroupIds.isEmpty()) {
                return deleteStatus;
            }

            String inCondition = DBQueryUtil.getInPreparedStmt(usergroupIds.size());

            // Remove associations with HA
            String haidMapping = "DELETE FROM AM_HOLISTICAPPLICATION_OWNERS USING AM_USERGROUP_OWNERS WHERE AM_HOLISTICAPPLICATION_OWNERS.OWNERID = AM_USERGROUP_OWNERS.USERID AND AM_USERGROUP_OWNERS.GROUPID "
                    + inCondition;
            if (!DBQueryUtil.isPgsql()) {
                haidMapping = "DELETE AM_HOLISTICAPPLICATION_OWNERS FROM AM_HOLISTICAPPLICATION_OWNERS JOIN AM_USERGROUP_OWNERS ON AM_HOLISTICAPPLICATION_OWNERS.OWNERID = AM_USERGROUP_OWNERS.USERID WHERE AM_USERGROUP_OWNERS.GROUPID "
                        + inCondition;
            }

            // Delete main user group
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_USERGROUP_CONFIG WHERE GROUPID" + inCondition);
            // Delete group-user mapping
            ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_USERGROUP_OWNERS WHERE GROUPID" + inCondition);
            // Delete group-HA mapping
            ps2 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_USERGROUP_MAPPING WHERE GROUPID" + inCondition);
            // Delete group-domain mapping
            ps3 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DOMAINUSERGROUP_MAPPING WHERE GROUPID " + inCondition);
            // Delete group-config mapping
            ps4 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CONFIGTOUSER_MAPPING WHERE USERGROUPID " + inCondition);
            // Update downtime table to remove association with deleted groups
            ps5 = AMConnectionPool.getPreparedStatement("UPDATE AM_DOWNTIME_USER_TABLE SET USERGROUPID = 0  WHERE USERGROUPID " + inCondition);
            ps6 = AMConnectionPool.getPreparedStatement(haidMapping);

            for (int i = 0; i < usergroupIds.size(); i++) {
                ps.setLong(i + 1, usergroupIds.get(i));
                ps1.setLong(i + 1, usergroupIds.get(i));
                ps2.setLong(i + 1, usergroupIds.get(i));
                ps3.setLong(i + 1, usergroupIds.get(i));
                ps4.setLong(i + 1, usergroupIds.get(i));
                ps5.setLong(i + 1, usergroupIds.get(i));
                ps6.setLong(i + 1, usergroupIds.get(i));
            }

            // Users of these groups are looked up before the AM_USERGROUP_OWNERS rows are deleted
            List<Long> associatedUserIds = Constants.doConcurrentUserResourceUpdate && (EnterpriseUtil.isAdminServer() || EnterpriseUtil.getServerType().equals(EnterpriseUtil.NORMAL_SERVER)) ? APMUserManagementDao.getUserIdForUserGroupIds(usergroupIds) : new ArrayList<>();

            // Execute deletion statements
            AMConnectionPool.executeUpdateStmt(ps6);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.executeUpdateStmt(ps1);
            AMConnectionPool.executeUpdateStmt(ps2);
            AMConnectionPool.executeUpdateStmt(ps3);
            AMConnectionPool.executeUpdateStmt(ps4);
            AMConnectionPool.executeUpdateStmt(ps5);

            deleteStatus = true;

            // Update reference table for restrict users view and concurrent user resource
            if (Constants.doConcurrentUserResourceUpdate && (EnterpriseUtil.isAdminServer() || EnterpriseUtil.getServerType().equals(EnterpriseUtil.NORMAL_SERVER))) {
                // The users were collected before the AM_USERGROUP_OWNERS rows were deleted. An
                // error inside the lookup is logged and gives an empty list.
                if (!associatedUserIds.isEmpty()) {
                    RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable.addAll(associatedUserIds.stream().map(String::valueOf).collect(Collectors.toList()));
                }
            }
        } finally {
            // Close all prepared statements
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
            AMConnectionPool.closePreparedStatement(ps3);
            AMConnectionPool.closePreparedStatement(ps4);
            AMConnectionPool.closePreparedStatement(ps5);
            AMConnectionPool.closePreparedStatement(ps6);
        }

        return deleteStatus;
    }

    /**
     * Deletes domain details and related user/group mappings from the database.
     * Also triggers deletion of users, groups, and OEM-related records.
     *
     * @param domainIds List of domain IDs to delete. Nothing is deleted if null or empty.
     * @param username  The username performing the deletion (passed on to the user deletion).
     * @return boolean indicating whether deletion was successful.
     */
    public static boolean deleteDomainDetails(List<Long> domainIds, String username) throws Exception {
        boolean deleteStatus = false;
        PreparedStatement ps = null, ps1 = null, ps2 = null;

        try {
            if (domainIds == null || domainIds.isEmpty()) {
                return deleteStatus;
            }

            String inCondition = DBQueryUtil.getInPreparedStmt(domainIds.size());
            // This lookup must run before the mapping deletes below. Once AM_DOMAINUSER_MAPPER
            // rows for these domains are removed, the affected users can no longer be found. An
            // error inside the lookup is swallowed and yields an empty list, so no users would
            // then be deleted.
            List<String> userIds = getUserIdForDomainIds(domainIds).stream().map(String::valueOf).collect(Collectors.toList());
            // This must likewise be read before AM_DOMAINUSERGROUP_MAPPING is cleared. An empty
            // result makes deleteUserGroupDetails return false without deleting anything.
            List<Long> userGroupIds = getUserGroupIdForDomainIds(domainIds);

            // Delete usergroup - domain mapping
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DOMAINUSERGROUP_MAPPING WHERE DOMAINID" + inCondition);
            // Delete user - domain mapping
            ps1 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DOMAINUSER_MAPPER WHERE DOMAINID" + inCondition);
            // Delete the domain entry itself
            ps2 = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DOMAINCONTROLLERS WHERE ID" + inCondition);

            for (int i = 0; i < domainIds.size(); i++) {
                ps.setLong(i + 1, domainIds.get(i));
                ps1.setLong(i + 1, domainIds.get(i));
                ps2.setLong(i + 1, domainIds.get(i));
            }

            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.executeUpdateStmt(ps1);
            AMConnectionPool.executeUpdateStmt(ps2);

            deleteStatus = true;

            // If domain deletion is successful, delete related users/groups and OEM login records
            if (deleteStatus) {
                // The user and group IDs were collected before the mapping rows were deleted,
                // because afterwards the domain mappings no longer exist to find them. The user
                // deletion is looked up by class name through the thread context class loader and
                // invoked by reflection. A failure there still propagates, even though the domain
                // rows are already gone.
                Reflect.on(Class.forName("com.adventnet.appmanager.utils.client.UserConfigurationUtil", true, Thread.currentThread().getContextClassLoader()))
                        .call("deleteUserDetails", new Object[]{userIds, username});
                APMUserManagementDao.deleteUserGroupDetails(userGroupIds);
                OEMUtil.deleteLoginDefaultAD(domainIds, false);
            }
        } finally {
            // Close all prepared statements
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
        }

        return deleteStatus;
    }

    /**
     * Fetches user IDs that belong to the given user groups.
     *
     * @param userGroupIds List of user group IDs. If null or empty, fetches the user IDs of all user groups.
     * @return List of user IDs associated with the given user groups.
     */
    public static List<Long> getUserIdForUserGroupIds(List<Long> userGroupIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Long> userIds = new ArrayList<>();

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT UPT.USERID FROM AM_UserPasswordTable UPT JOIN AM_USERGROUP_OWNERS UGO ON UPT.USERID=UGO.USERID");

            if (userGroupIds != null && !userGroupIds.isEmpty()) {
                query.append(" WHERE UGO.GROUPID ").append(DBQueryUtil.getInPreparedStmt(userGroupIds.size()));
            }

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (userGroupIds != null && !userGroupIds.isEmpty()) {
                for (int i = 0; i < userGroupIds.size(); i++) {
                    ps.setLong(i + 1, userGroupIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                userIds.add(rs.getLong("USERID"));
            }
        } catch (Exception ex) {
            AMLog.debug("APMUserManagementDao :: getUserIdForUserGroupIds() :: Error getting user IDs for given User Group IDs due to: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Close resources
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userIds;
    }

    /**
     * Fetches the existing user IDs from the database for the provided list of user IDs.
     * Only returns IDs that actually exist in the AM_UserPasswordTable.
     *
     * @param userIds List of user IDs to check for existence. If null or empty, an empty list is returned.
     * @return List of user IDs that exist in the database.
     */
    public static List<Long> getExistingUserIds(List<Long> userIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Long> existingUserIds = new ArrayList<>();

        // Return empty list if input is null or empty
        if (userIds == null || userIds.isEmpty()) {
            return existingUserIds;
        }

        try {
            String query = "SELECT USERID FROM AM_UserPasswordTable WHERE USERID " + DBQueryUtil.getInPreparedStmt(userIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);

            for (int i = 0; i < userIds.size(); i++) {
                ps.setLong(i + 1, userIds.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                existingUserIds.add(rs.getLong("USERID"));
            }
        } finally {
            // Close resources
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return existingUserIds;
    }

    /**
     * Fetches user IDs associated with the given domain IDs.
     *
     * @param domainIds List of domain IDs to filter users. If null or empty, returns the user IDs of all domains.
     * @return List of user IDs associated with the given domains.
     */
    public static List<Long> getUserIdForDomainIds(List<Long> domainIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Long> userIds = new ArrayList<>();

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT USERID FROM AM_DOMAINUSER_MAPPER");

            if (domainIds != null && !domainIds.isEmpty()) {
                query.append(" WHERE DOMAINID ").append(DBQueryUtil.getInPreparedStmt(domainIds.size()));
            }

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (domainIds != null && !domainIds.isEmpty()) {
                for (int i = 0; i < domainIds.size(); i++) {
                    ps.setLong(i + 1, domainIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                userIds.add(rs.getLong("USERID"));
            }
        } catch (Exception ex) {
            AMLog.debug("APMUserManagementDao :: getUserIdForDomainIds() :: Error getting user IDs for domain IDs due to: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Close resources
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userIds;
    }

    /**
     * Fetches user group IDs associated with the given domain IDs.
     *
     * @param domainIds List of domain IDs to filter user groups. If null or empty, returns the user group IDs of all domains.
     * @return List of user group IDs associated with the given domains.
     */
    public static List<Long> getUserGroupIdForDomainIds(List<Long> domainIds) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Long> userIds = new ArrayList<>();

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT GROUPID FROM AM_DOMAINUSERGROUP_MAPPING");

            if (domainIds != null && !domainIds.isEmpty()) {
                query.append(" WHERE DOMAINID ").append(DBQueryUtil.getInPreparedStmt(domainIds.size()));
            }

            ps = AMConnectionPool.getPreparedStatement(query.toString());

            if (domainIds != null && !domainIds.isEmpty()) {
                for (int i = 0; i < domainIds.size(); i++) {
                    ps.setLong(i + 1, domainIds.get(i));
                }
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                userIds.add(rs.getLong("GROUPID"));
            }
        } catch (Exception ex) {
            AMLog.debug("APMUserManagementDao :: getUserGroupIdForDomainIds() :: Error getting user group IDs for domain IDs due to: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Close resources
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return userIds;
    }


    /**
     * Fetches the active session count for a specific user and, optionally, total active sessions.
     *
     * @param userName The name of the user whose session count is to be fetched.
     * @param isAdmin  A boolean indicating whether the logged-in user is an admin.
     *                 - If true, fetches both the user's session count and the overall total session count.
     *                 - If false, fetches only the user's session count.
     * @return A map with session counts:
     * - "userSessionCount" for the specific user's active sessions.
     * - "totalSessionCount" for overall active sessions (included only if isAdmin is true).
     */
    public static Map<String, Object> getActiveSessionCount(String userName, boolean isAdmin) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            // Get user session count from session table
            String query;
            if (isAdmin) {
                // For admin role, fetch the total count across all users as well.
                query = "SELECT COUNT(CASE WHEN USERNAME = ? THEN 1 END) AS USER_COUNT, COUNT(*) AS TOTAL_COUNT FROM AM_UserSession WHERE LOGOUTTIME = 0";
            } else {
                query = "SELECT COUNT(*) AS USER_COUNT FROM AM_UserSession WHERE LOGOUTTIME = 0 AND USERNAME = ?";
            }

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, userName);

            rs = AMConnectionPool.executeQuery(ps);

            Map<String, Object> result = new HashMap<>();
            if (rs.next()) {
                result.put("userSessionCount", rs.getLong("USER_COUNT"));
                if (isAdmin) {
                    result.put("totalSessionCount", rs.getLong("TOTAL_COUNT"));
                }
            }

            return result;
        } finally {
            // Close resources
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Upserts (insert or update) the config key value for a given userId in AM_UserProfileConfig.
     * @param userId user ID
     * @param configKey config key name
     * @param configValue config value
     */
    public static void upsertUserProfileConfig(long userId, String configKey, String configValue) {
        PreparedStatement ps = null;
        try {
            String query;
            // The non-PostgreSQL dialect has no ON CONFLICT, so MERGE is used there. Either form
            // relies on USERID and CONFIGKEY being unique together.
            if (!DBQueryUtil.isPgsql()) {
                query = "MERGE INTO AM_UserProfileConfig AS target " +
                        "USING (VALUES(?, ?, ?)) AS source(USERID, CONFIGKEY, CONFIGVALUE) " +
                        "ON target.USERID = source.USERID AND target.CONFIGKEY = source.CONFIGKEY " +
                        "WHEN MATCHED THEN UPDATE SET CONFIGVALUE = source.CONFIGVALUE " +
                        "WHEN NOT MATCHED THEN INSERT (USERID, CONFIGKEY, CONFIGVALUE) " +
                        "VALUES (source.USERID, source.CONFIGKEY, source.CONFIGVALUE);";
            } else {
                query = "INSERT INTO AM_UserProfileConfig(USERID, CONFIGKEY, CONFIGVALUE) VALUES(?, ?, ?) "
                        + "ON CONFLICT (USERID, CONFIGKEY) DO UPDATE SET CONFIGVALUE = EXCLUDED.CONFIGVALUE";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userId);
            ps.setString(2, configKey);
            ps.setString(3, configValue);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("APMUserManagementDao :: upsertUserProfileConfig() :: Exception occurred while upserting config for userId: " + userId + ", key: " + configKey + ". Error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Gets the config value for a specific userId and config key from AM_UserProfileConfig.
     * @param userId user ID
     * @param configKey config key name
     * @return config value as String, or null if not found
     */
    public static String getUserProfileConfig(long userId, String configKey) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT CONFIGVALUE FROM AM_UserProfileConfig WHERE USERID = ? AND CONFIGKEY = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userId);
            ps.setString(2, configKey);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString("CONFIGVALUE");
            }
        } catch (Exception e) {
            AMLog.debug("APMUserManagementDao :: getUserProfileConfig() :: Exception occurred while fetching config for userId: " + userId + ", key: " + configKey + ". Error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Method to update last API key regeneration time for userId in AM_UserProfileConfig.
     * @param userId user ID
     */
    public static void updateLastAPIKeyGeneration(long userId) {
        upsertUserProfileConfig(userId, "APIKEY_LAST_REGENERATED", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Seeds APIKEY_LAST_REGENERATED for users who don't have an entry yet.
     * Uses INSERT ... ON CONFLICT DO NOTHING for PgSQL and LEFT JOIN + WHERE IS NULL otherwise.
     * Note: Using current time as a baseline, so existing users won't be immediately flagged as expired.
     *
     * @return number of rows inserted
     */
    public static int seedLastAPIKeyGenerationForAllUsers() {
        PreparedStatement ps = null;
        int seededCount = 0;
        try {
            // One timestamp is shared by all seeded rows, so existing users start their expiry
            // window now instead of being treated as already expired.
            String currentMillis = String.valueOf(System.currentTimeMillis());
            String query;
            if (DBQueryUtil.isPgsql()) {
                // Only users without an existing APIKEY_LAST_REGENERATED entry are inserted
                query = "INSERT INTO AM_UserProfileConfig(USERID, CONFIGKEY, CONFIGVALUE) " +
                        " SELECT UPT.USERID, ?, ? FROM AM_UserPasswordTable UPT LEFT JOIN AM_UserProfileConfig UPC ON UPT.USERID = UPC.USERID AND UPC.CONFIGKEY = ? " +
                        " WHERE UPC.CONFIGVALUE IS NULL ON CONFLICT (USERID, CONFIGKEY) DO NOTHING";
            } else {
                query = "INSERT INTO AM_UserProfileConfig(USERID, CONFIGKEY, CONFIGVALUE) " +
                        "SELECT UPT.USERID, ?, ? FROM AM_UserPasswordTable UPT " +
                        "LEFT JOIN AM_UserProfileConfig UPC ON UPT.USERID = UPC.USERID AND UPC.CONFIGKEY = ? " +
                        " WHERE UPC.CONFIGVALUE IS NULL";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, "APIKEY_LAST_REGENERATED");
            ps.setString(2, currentMillis);
            ps.setString(3, "APIKEY_LAST_REGENERATED");
            seededCount = AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("APMUserManagementDao :: seedLastAPIKeyGenerationForAllUsers() :: Exception occurred while seeding API key timestamps. Error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return seededCount;
    }

    /**
     * Fetches all users whose API keys have expired.
     * Single query combining existing key + expiry check + last regeneration lookup.
     * Filters: user has API key, not systemadmin_enterprise, last regenerated at or before threshold
     *          (or no APIKEY_LAST_REGENERATED record).
     *
     * @param expiryThresholdMillis timestamp in milliseconds; keys last regenerated at or before this time are expired
     * @return List of Properties, each containing USERID, USERNAME, APIKEY of an expired-key user
     */
    public static List<Properties> getUsersWithExpiredAPIKeys(long expiryThresholdMillis) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Properties> users = new ArrayList<>();
        try {
            String castExpression;
            if (DBQueryUtil.isPgsql()) {
                // Non-numeric stored values become NULL instead of failing the cast. Because the
                // comparison with NULL is not true, such users are not returned as expired, unlike
                // users with no row at all.
                castExpression = "CASE WHEN UPC.CONFIGVALUE ~ '^\\d+$' THEN CAST(UPC.CONFIGVALUE AS BIGINT) ELSE NULL END";
            } else {
                castExpression = "TRY_CAST(UPC.CONFIGVALUE AS BIGINT)";
            }

            // Single query: find all users with existing API keys that have expired
            String query = "SELECT UPT.USERID, UPT.USERNAME, " + DBQueryUtil.decodeToString("UPT.APIKEY") + " AS APIKEY" +
                    " FROM AM_UserPasswordTable UPT" +
                    " LEFT JOIN AM_UserProfileConfig UPC ON UPT.USERID = UPC.USERID AND UPC.CONFIGKEY = ?" +
                    " WHERE UPT.USERNAME != 'systemadmin_enterprise'" +
                    " AND " + DBQueryUtil.decodeToString("UPT.APIKEY") + " IS NOT NULL" +
                    " AND (UPC.CONFIGVALUE IS NULL OR " + castExpression + " <= ?)";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, "APIKEY_LAST_REGENERATED");
            ps.setLong(2, expiryThresholdMillis);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Properties userProps = new Properties();
                userProps.setProperty("USERID", String.valueOf(rs.getLong("USERID")));
                userProps.setProperty("USERNAME", rs.getString("USERNAME"));
                userProps.setProperty("APIKEY", rs.getString("APIKEY"));
                users.add(userProps);
            }
        } catch (Exception e) {
            AMLog.debug("APMUserManagementDao :: getUsersWithExpiredAPIKeys() :: Exception occurred while fetching expired API key users. Error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return users;
    }

    /**
     * Returns the list of HA (monitor group) IDs that are owned by the given user.
     *
     * @param userId the user ID to look up
     * @return list of HA IDs owned by the user; empty list if none or on error
     */
    public static List<Long> getHAIdsForUser(long userId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Long> haIds = new ArrayList<>();
        try {
            String query = "SELECT HAID FROM AM_HOLISTICAPPLICATION_OWNERS WHERE OWNERID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                haIds.add(rs.getLong("HAID"));
            }
        } catch (Exception ex) {
            AMLog.debug("APMUserManagementDao :: getHAIdsForUser() :: Error getting HA IDs for userId=" + userId + " due to: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return haIds;
    }


    /**
     * Batch-checks which users have access to at least one of the given HA IDs.
     * Returns a set of user IDs that own one of the HA IDs or have the restricted-admin flag set.
     *
     * @param haIds list of HA IDs owned by the main user
     * @return set of user IDs accessible via those HA IDs
     */
    public static Set<Long> getAccessibleUserIdsForHAIds(List<Long> haIds) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Set<Long> userIds = new HashSet<>();
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT OWNERID FROM AM_HOLISTICAPPLICATION_OWNERS WHERE HAID ");
            // This assumes haIds is non-empty. An empty list builds an IN clause without values,
            // and the error is logged and an empty set is returned.
            query.append(DBQueryUtil.getInPreparedStmt(haIds.size()));
            query.append(" UNION");
            query.append(" SELECT UPT.USERID FROM AM_UserPasswordTable UPT");
            query.append(" JOIN AM_USERGROUPTABLE UGT ON UPT.USERNAME = UGT.USERNAME");
            // Restricted-flagged USERS, ADMIN and ENTERPRISEADMIN accounts are always included,
            // whatever HA IDs are given. The UNION also removes duplicate IDs.
            query.append(" WHERE UGT.GROUPNAME IN ('USERS', 'ADMIN', 'ENTERPRISEADMIN') AND UPT.RESTRICTEDADMIN = 1");

            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int idx = 1;
            for (Long haId : haIds) {
                ps.setLong(idx++, haId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                userIds.add(rs.getLong(1));
            }
        } catch (Exception ex) {
            AMLog.debug("APMUserManagementDao :: getAccessibleUserIdsForHAIds() :: Error getting user IDs for haId=" + haIds + " due to: " + ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userIds;
    }

}
