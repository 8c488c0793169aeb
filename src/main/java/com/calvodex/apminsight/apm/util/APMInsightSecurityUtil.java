package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;

/**
 * Utility class for APM Insight security operations.
 * Provides methods for resource access validation and API key handling.
 */
public class APMInsightSecurityUtil {

    private APMInsightSecurityUtil() {
    }

    /**
     * Validates if a user has access to a specific instance.
     *
     * @param userId The user ID
     * @param instanceId The instance resource ID
     * @return true if user has access, false otherwise
     */
    public static boolean validateInstanceAccess(long userId, long instanceId) {
        try {
            // The helper returns a Boolean that may be null, and null is treated the same as not
            // associated.
            Boolean isDirectlyAssociated = UserUtil.isResourceAssociated(userId, instanceId);
            if (isDirectlyAssociated != null && isDirectlyAssociated) {
                return true;
            }
            //checking whether the instance's parent application is directly associated to the user
            return isParentAppAssociatedToUser(userId, instanceId);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::validateInstanceAccess error for instance: " + instanceId + ", error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Validates if a user has access to a specific application.
     * Checks both direct association and association through any of the application's instances.
     *
     * @param userId The user ID
     * @param appId The application resource ID
     * @return true if user has access, false otherwise
     */
    public static boolean validateApplicationAccess(long userId, long appId) {
        try {
            // Direct association check
            Boolean directAccess = UserUtil.isResourceAssociated(userId, appId);
            if (directAccess != null && directAccess) {
                return true;
            }

            // Indirect check through any instance of this application
            return hasInstanceAccessUnderApp(userId, appId);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::validateApplicationAccess error for app: " + appId + ", error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Validates if a user has access to a specific Key transaction.
     *
     * @param userId The user ID
     * @param keyTxnId The key transaction ID
     * @return true if user has access, false otherwise
     */
    public static boolean validateKeyTxnAccess(long userId, long keyTxnId) {
        try {
            // Get parent application for this keyTxnId
            Long appId = APMInsightDBUtil.getAppIdForKeyTxnId(keyTxnId);

            // A key transaction with no parent application, or a non-positive ID, is denied
            // outright rather than checked.
            if (appId == null || appId <= 0) {
                AMLog.logFilterDebug("APMInsightSecurityUtil::validateKeyTxnAccess - No parent app found for keyTxnId: " + keyTxnId);
                return false;
            }

            // Validate access to the parent application
            return validateApplicationAccess(userId, appId);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::validateKeyTxnAccess error for keyTxnId: " + keyTxnId + ", error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Validates profile association for the given API key.
     * Checks if the profile ID is associated with the user's accessible instances.
     *
     * @param profileId The profile ID to validate
     * @param apiKey The API key for authentication
     * @return true if the profile is valid and accessible, false otherwise
     */
    public static boolean validateProfileAssociation(long profileId, String apiKey) {
        try {
            List<Long> userInstanceIds = getUserAccessibleAPMIResources(apiKey, ResourceType.INSTANCE);

            // With no accessible instances there is nothing to match against, so access is denied
            // without querying profiles.
            if (userInstanceIds == null || userInstanceIds.isEmpty()) {
                return false;
            }

            // The instance IDs are joined into one comma-separated string so the profile lookup
            // can cover every instance in a single call.
            String instanceIdsCsv = StringUtils.getAsCSV(userInstanceIds, false);
            List<Long> userProfileIds = APMInsightAgentConfigProfileUtil.getMonitorsAssociatedProfileIdAsList(instanceIdsCsv);
            // The contains check boxes the long into a Long, so it matches by numeric value.
            return userProfileIds != null && userProfileIds.contains(profileId);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::validateProfileAssociation error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks whether the profile is default or not.
     *
     * @param profileId The profile ID to check.
     * @return true if the profile is default, false otherwise.
     */
    public static boolean isDefaultProfile(long profileId) {
        try {
            JSONObject profileJSON = APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfileShortById(profileId);
            // The flag is cast straight to Boolean. A value stored as any other type throws, which
            // is caught and read as not default.
            return profileJSON.get("is_default") != null && (Boolean) profileJSON.get("is_default");
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::isDefaultProfile error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks whether the given profile ID corresponds to the "APMINSIGHT_SELFMONITOR_PROFILE" default profile ID
     * @param profileId The profile ID to check
     * @return true if the profile is default, false otherwise
     */
    public static boolean isDefaultMonitorProfile(long profileId) {
        try {
            String defaultAPMIProfId = DBUtil.getGlobalConfigValue("APMINSIGHT_SELFMONITOR_PROFILE");
            // The stored value is compared as text, so a stored value with leading zeros or blanks
            // does not match.
            return defaultAPMIProfId != null && defaultAPMIProfId.equals(String.valueOf(profileId));
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::isDefaultMonitorProfile error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Validates custom instrumentation association for the given API key.
     * Checks if the resource ID is among the applications associated with the user's accessible instances.
     *
     * @param resourceId The resource ID to validate
     * @param apiKey The API key for authentication
     * @return true if the custom instrumentation is valid and accessible, false otherwise
     */
    public static boolean validateCustomInstrumentAssociation(long resourceId, String apiKey) {
        try {
            List<Long> userInstanceIds = getUserAccessibleAPMIResources(apiKey, ResourceType.INSTANCE);

            if (userInstanceIds == null || userInstanceIds.isEmpty()) {
                return false;
            }

            String instanceIdsCsv = StringUtils.getAsCSV(userInstanceIds, false);
            List<Long> userAppIds = ApmInsightCustomInstrumentUtil.getAssociatedAppIdAsList(instanceIdsCsv);
            // No null check on the returned list: a null result throws and is caught, which counts
            // as denied.
            return userAppIds.contains(resourceId);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::validateCustomInstrumentAssociation error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Validates if the given agent type is associated with the user's accessible instances.
     *
     * @param agentType The agent type to validate
     * @param apiKey The API key for authentication
     * @return true if the agent type is valid and accessible, false otherwise
     */
    public static boolean validateAgentTypeAssociation(String agentType, String apiKey) {
        try {
            List<Long> userInstanceIds = getUserAccessibleAPMIResources(apiKey, ResourceType.INSTANCE);

            if (userInstanceIds == null || userInstanceIds.isEmpty()) {
                return false;
            }

            String instanceIdsCsv = StringUtils.getAsCSV(userInstanceIds, false);
            List<String> userAgentTypes = APMInsightAgentConfigProfileUtil.getMonitorsAgentTypeAsList(instanceIdsCsv);
            // Agent types are compared as exact strings, so differences in case do not match.
            return userAgentTypes.contains(agentType);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::validateAgentTypeAssociation error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Gets all accessible APMI resource IDs (both instances and applications) for the given API key.
     * Returns only resources associated with the user.
     *
     * @param apiKey The API key
     * @return List of accessible instance and application resource IDs, returns an empty List if the user is not found or error occurs
     */
    public static List<Long> getUserAccessibleAPMIResources(String apiKey) {
        try {
            // Invalid keys are rejected before any database lookup.
            if (!SecurityUtil.isValid(apiKey)) {
                return Collections.emptyList();
            }

            long userId = getUserIdFromApiKey(apiKey);
            // Only -1 is rejected here. The long overload then turns away any other ID of zero or
            // below with an empty list.
            if (userId == -1) {
                return Collections.emptyList();
            }
            return getUserAccessibleAPMIResources(userId);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getUserAccessibleAPMIResources error: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Gets APMI resources of the given type. Privileged users get only their allocated resources,
     * other users get all resources of the type.
     * @param apiKey The API key for authentication
     * @param resourceType Instance or Application
     * @return List of resource IDs, empty List if invalid apiKey or error occurs
     */
    public static List<Long> getAPMIResources(String apiKey, ResourceType resourceType) {
        // Results are collected here so that an exception partway through still returns what was
        // gathered so far, never null.
        List<Long> resourceList = new ArrayList<>();
        try {
            if (!SecurityUtil.isValid(apiKey) || resourceType == null) {
                AMLog.logFilterDebug("APMInsightSecurityUtil::getAPMIResources - Invalid apiKey or null resourceType");
                return Collections.emptyList();
            }

            String monitorType = resourceType.getName();
            // Privileged users are narrowed to their own allocation, while every other valid key
            // falls through to all resources of the type. The branches are not symmetric, so
            // swapping this order widens access for privileged keys.
            if (Constants.isPrivilegedUserFromAPIKey(apiKey)) {
                AMLog.logFilterDebug("APMInsightSecurityUtil::getAPMIResources - Privileged user (Operator/DA), returning allocated resources for type: " + monitorType);
                return getUserAccessibleAPMIResources(apiKey, resourceType);
            }
            // Only the instance and application types are queried; any other type leaves the list
            // empty without logging.
            if (ResourceType.INSTANCE.getName().equals(monitorType) || ResourceType.APPLICATION.getName().equals(monitorType)) {
                AMLog.logFilterDebug("APMInsightSecurityUtil::getAPMIResources - Non-privileged user, returning all resources for type: " + monitorType);
                Long[] allIds = DBUtil.getResourceIdForType(new String[] { monitorType });
                if (allIds != null && allIds.length > 0) {
                    resourceList.addAll(Arrays.asList(allIds));
                }
            }
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getAPMIResources - Error fetching resources for type " + resourceType + ": " + e.getMessage());
        }
        return resourceList;
    }

    /**
     * Gets all accessible APMI resource IDs (both instances and applications) for a specific user.
     * Returns only resources associated with the user.
     *
     * @param userId The user ID
     * @return List of accessible instance and application resource IDs
     */
    public static List<Long> getUserAccessibleAPMIResources(long userId) {
        // Non-positive IDs are rejected up front, which also covers the -1 that the key lookup
        // returns for an unknown user.
        if (userId <= 0) {
            return Collections.emptyList();
        }
        List<Long> result = new ArrayList<>();
        try {
            // Instance IDs come first, then application IDs, in one flat list. An ID reachable
            // both ways is not removed, and a failure partway returns whatever was already added.
            result.addAll(getAccessibleInstanceIds(userId));
            result.addAll(getAccessibleApplicationIds(userId));
            return result;
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getUserAccessibleAPMIResources error for userId " + userId + ": " + e.getMessage());
            return result;
        }
    }

    /**
     * Gets accessible APMI resources of a specific type for the given API key.
     * Returns only resources associated with the user.
     *
     * @param apiKey The API key
     * @param resourceType Instance or Application
     * @return List of accessible resource IDs of the specified type, empty List if apiKey/resourceType is null or error occurs
     */
    public static List<Long> getUserAccessibleAPMIResources(String apiKey, ResourceType resourceType) {
        try {
            if (!SecurityUtil.isValid(apiKey) || resourceType == null) {
                return Collections.emptyList();
            }

            long userId = getUserIdFromApiKey(apiKey);
            if (userId == -1) {
                return Collections.emptyList();
            }
            return getUserAccessibleAPMIResources(userId, resourceType);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getUserAccessibleAPMIResources error for type " + resourceType + ": " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Gets accessible APMI resources of a specific type for a specific user.
     *
     * @param userId The user ID
     * @param resourceType Instance or Application
     * @return List of accessible resource IDs of the specified type, empty List if userId <= 0 or resourceType is null or error occurs
     */
    public static List<Long> getUserAccessibleAPMIResources(long userId, ResourceType resourceType) {
        try {
            if (userId <= 0 || resourceType == null) {
                return Collections.emptyList();
            }

            // Any resource type other than instance or application gives an empty list.
            if (ResourceType.INSTANCE.equals(resourceType)) {
                return getAccessibleInstanceIds(userId);
            } else if (ResourceType.APPLICATION.equals(resourceType)) {
                return getAccessibleApplicationIds(userId);
            }
            return Collections.emptyList();
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getUserAccessibleAPMIResources error for userId " + userId + ", type " + resourceType + ": " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Gets instance IDs accessible to the user
     *
     * @param userId The user ID
     * @return List of accessible instance IDs
     */
    private static List<Long> getAccessibleInstanceIds(long userId) {
        return getAccessibleResourceIds(userId, "RESOURCEID");
    }

    /**
     * Gets application IDs accessible to the user
     *
     * @param userId The user ID
     * @return List of accessible application IDs
     */
    private static List<Long> getAccessibleApplicationIds(long userId) {
        return getAccessibleResourceIds(userId, "APPLICATIONID");
    }

    /**
     * Common method to get resource IDs associated with the user, directly or through the parent application
     *
     * @param userId The user ID
     * @param columnName The column name to select (RESOURCEID or APPLICATIONID)
     * @return List of accessible resource IDs
     */
    private static List<Long> getAccessibleResourceIds(long userId, String columnName) {
        List<Long> ids = new ArrayList<>();

        // The column name is concatenated into the SQL text rather than bound, so only these two
        // fixed names are let through; anything else returns an empty list without querying.
        if (!"RESOURCEID".equals(columnName) && !"APPLICATIONID".equals(columnName)) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getAccessibleResourceIds - Invalid column name: " + columnName);
            return ids;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Matches a user row against either the instance itself or its parent application, so
            // an instance is listed when the user holds either one. DISTINCT collapses the two
            // paths and repeated applications into one ID each.
            String query = "SELECT DISTINCT ins." + columnName + " " + "FROM apm_instances ins " + "JOIN AM_USERRESOURCESTABLE ur ON ur.USERID = ? " + "WHERE ur.RESOURCEID = ins.RESOURCEID " + "OR ur.RESOURCEID = ins.APPLICATIONID";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userId);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                // The column is read by its bare name, which works because the SELECT lists
                // exactly that one column.
                ids.add(rs.getLong(columnName));
            }
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getAccessibleResourceIds error for column " + columnName + ": " + e.getMessage());
        } finally {
            // Runs on every path, so the statement and result set are released even when the query
            // fails.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ids;
    }

    /**
     * Checks if the instance's parent application is directly associated to the user
     *
     * @param userId The user ID
     * @param instanceId The instance ID
     * @return true if parent application is associated to the user
     */
    public static boolean isParentAppAssociatedToUser(long userId, long instanceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "SELECT 1 FROM AM_USERRESOURCESTABLE ur " + "JOIN apm_instances ins ON ur.RESOURCEID = ins.APPLICATIONID " + "WHERE ur.USERID = ? AND ins.RESOURCEID = ?";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userId);
            ps.setLong(2, instanceId);

            rs = AMConnectionPool.executeQuery(ps);

            // Any matching row is enough. The SELECT 1 returns no data, so only whether a row
            // exists is checked.
            return rs.next();
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::isParentAppAssociatedToUser error: " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Checks if user has access to any instance under the given application
     *
     * @param userId The user ID
     * @param appId The application ID
     * @return true if user has access to any instance under the application
     */
    public static boolean hasInstanceAccessUnderApp(long userId, long appId) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = "SELECT 1 FROM AM_USERRESOURCESTABLE ur " + "JOIN apm_instances ins ON ur.RESOURCEID = ins.RESOURCEID " + "WHERE ur.USERID = ? AND ins.APPLICATIONID = ?";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userId);
            ps.setLong(2, appId);

            rs = AMConnectionPool.executeQuery(ps);

            // As above, the existence of one row is the whole answer. A database error reads as no
            // access.
            return rs.next();
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::hasInstanceAccessUnderApp error: " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Gets the user ID from an API key.
     *
     * @param apiKey The API key
     * @return The user ID, or -1 if not found
     */
    public static long getUserIdFromApiKey(String apiKey) {
        try {
            String userIdStr = DBUtil.getUserIDForAPIKey(apiKey);
            // A null from the lookup throws here and is caught below, so a missing user and an
            // empty one both end as -1.
            if (userIdStr.isEmpty()) {
                return -1;
            }
            // A non-numeric user ID lands in the NumberFormatException branch and also yields -1,
            // so callers only need to test for -1.
            return Long.parseLong(userIdStr);
        } catch (NumberFormatException e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getUserIdFromApiKey - Invalid user ID format: " + e.getMessage());
            return -1;
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getUserIdFromApiKey error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * A convenience method to get username from API key.
     *
     * @param apiKey The API key
     * @return The username, or null if not found
     */
    public static String getUserNameForAPIKey(String apiKey) {
        return UserUtil.getUserNameForAPIKey(apiKey);
    }

    /**
     * Gets the API key for a user.
     *
     * @param userName The user name
     * @return The API key, or null if not found
     */
    public static String getApiKeyForUser(String userName) {
        // An invalid user name returns null before the user table is touched.
        if (!SecurityUtil.isValid(userName)) {
            return null;
        }

        Properties prop = DBUtil.getUserInfo(userName);
        if (prop == null) {
            return null;
        }

        // The upper-case key is preferred, and the lower-case one is tried only when it is absent.
        // When neither exists the result is an empty string, not null, unlike the other failure
        // paths.
        return prop.getProperty("APIKEY", prop.getProperty("apikey", ""));
    }

    /**
     * Resolves the API key for the current HTTP request.
     * Tries Authorization header, then the apikey request attribute,
     * then the REST API servlet URL handler, then the logged-in user.
     *
     * @param request The HTTP request
     * @return The API key string, or null if it cannot be resolved
     */
    public static String getApiKeyFromRequest(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        try {
            // Sources are tried in a fixed order: header, then request attribute, then REST
            // handler, then logged-in user. The first valid value wins, so a header always
            // overrides the rest.
            String authHeader = request.getHeader("Authorization");
            if (SecurityUtil.isValid(authHeader)) {
                // The header is trimmed before its prefix is stripped, so leading or trailing
                // blanks do not defeat the prefix match.
                return UserUtil.stripAuthTokenPrefix(authHeader.trim());
            }

            String apiKey = (String) request.getAttribute("apikey");
            if (SecurityUtil.isValid(apiKey)) {
                return apiKey;
            }

            boolean isRestAPI = AMSecurityUtil.isRestAPIServletURL(request);
            if (isRestAPI) {
                apiKey = UserUtil.getAPIKeyForRequest(request);
                if (SecurityUtil.isValid(apiKey)) {
                    return apiKey;
                }
            }

            // This is the last fallback. It resolves a key for a session user even when the
            // request carried none.
            String userName = EnterpriseUtil.getLoggedInUserName(request);
            if (!SecurityUtil.isValid(userName)) {
                return null;
            }

            return getApiKeyForUser(userName);
        } catch (Exception e) {
            AMLog.logFilterDebug("APMInsightSecurityUtil::getApiKeyFromRequest error: " + e.getMessage());
            return null;
        }
    }
}
