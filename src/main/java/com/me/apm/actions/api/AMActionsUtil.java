/*
 * Shared helpers behind the actions API that pick action IDs, check display names, keep business
 * hour settings in step, create or update action profile rows and queue sync tasks to managed
 * servers. createActionProfile ties several together in a fixed order: name check, ID choice, row
 * insert, then the delegated-user link. The sync helpers catch and log exceptions, so a failed
 * queueing does not reach the caller.
 */
package com.me.apm.actions.api;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.APISyncTaskMeta;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.dao.AMActionsDAO;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.common.api.constants.SyncAPIConstants;
import com.me.apm.usermanagement.model.APMUser;

import java.util.HashMap;
import java.util.Vector;

public class AMActionsUtil {

    /**
     * Reuses the admin server's ID only when this is a managed server, that ID is known as running
     * in admin, and the call came via a sync key, so both servers keep the same ID. Otherwise the
     * next table ID is taken; on an admin server a value of 57 becomes 10000 while 10001 stays.
     */
    public static long getActionID(boolean viaSyncKey, long adminActionID) {
        long actionID;
        if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(adminActionID)) && viaSyncKey) {
            actionID = adminActionID;
        } else {
            actionID = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE");
            // On the admin server action IDs start at 10000
            actionID = (EnterpriseUtil.isAdminServer() && (actionID < 10000)) ?  10000 : actionID;
        }
        return actionID;
    }

    public static String processAndValidateDisplayName(String displayName, boolean viaSyncKey) {
        // Used for a new action, passing 0 as the action ID.
        return processAndValidateDisplayName(0l, displayName, viaSyncKey);
    }

    /**
     * The Central suffix is added before escaping, so the duplicate check and the returned name
     * both carry it; any exception inside, including a failure of the check itself, leaves as
     * DUPLICATE_ACTION_NAME.
     */
    public static String processAndValidateDisplayName(Long actionID, String displayName, boolean viaSyncKey) throws ActionException {
        try {
            if (EnterpriseUtil.isManagedServer() && viaSyncKey) {
                displayName += "(Central)";
            }
            displayName = DBQueryUtil.addEscapeSequence(displayName);
            if (ActionProfile.isDisplayNameAlreadyExist(displayName, actionID)) {
                throw new ActionException(ActionsErrorCodesImpl.DUPLICATE_ACTION_NAME);
            }
            return displayName;
        } catch (Exception e) {
            throw new ActionException(ActionsErrorCodesImpl.DUPLICATE_ACTION_NAME);
        }
    }

    /**
     * A null config means business hours are off, giving four cases: update when both are set,
     * delete when only the old one is, insert when only the new one is, and nothing when both are
     * null.
     */
    public static void updateBusinessHourConfigForAction(long actionID, ActionBHConfig oldConfig, ActionBHConfig newConfig) {

        boolean oldBHConfigEnabled = oldConfig != null;
        boolean newBHConfigEnabled = newConfig != null;

        AMActionsDAO actionsDAO = new AMActionsDAO();
        if (oldBHConfigEnabled) {
            if (newBHConfigEnabled) {
                actionsDAO.updateBusinessHourConfigForAction(actionID, newConfig);
            } else {
                actionsDAO.deleteBusinessHourConfigForAction(actionID);
            }
        } else {
            if (newBHConfigEnabled) {
                actionsDAO.insertBusinessHourConfigForAction(actionID, newConfig);
            }
        }

    }

    public static void syncAction(Object actionDetails, String baseUri, String serverID, String httpMethod) {
        try {
            // Only an admin server queues the task; elsewhere the call does nothing.
            if (EnterpriseUtil.isAdminServer()) {
                APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(
                        actionDetails,
                        baseUri,
                        httpMethod,
                        serverID,
                        8,
                        2
                );

                MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
            }
        } catch (Exception ex) {
            AMLog.debug("AMActionsUtil :: syncAction() :: Error occurred while syncing action: " + ex.getMessage(), ex);
        }
    }

    public static void syncDeleteAction(String actionIDs) {
        syncDeleteAction(actionIDs, "all");
    }

    /**
     * Unlike syncAction this queues regardless of server role; the IDs go as one form-encoded
     * field, and the one-argument overload targets all servers.
     */
    public static void syncDeleteAction(String actionIDs, String serverID) {
        try {

            HashMap<String, String> payload = new HashMap<>();
            payload.put("actionIDs", actionIDs);

            APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(
                    payload,
                    SyncAPIConstants.ApiUrls.ACTIONS_DELETE.getUrl(),
                    SyncAPIConstants.ApiUrls.ACTIONS_DELETE.getMethod(),
                    serverID,
                    8,
                    2
            );

            apiSyncTaskMeta.setContentType("application/x-www-form-urlencoded");

            MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
        } catch (Exception ex) {
            AMLog.debug("AMActionsUtil :: syncDeleteAction() :: Error occurred while syncing delete action: " + ex.getMessage(), ex);
        }
    }

    public static void createActionProfile(AMActionDTO action, APMUser userDetails) throws Exception {
        // Passing false makes getActionID take a fresh table ID, so the -1 admin ID is not used.
        createActionProfile(action,false, -1L,userDetails);
    }

    /**
     * Sets the escaped name and chosen ID on the DTO before the insert, so the caller's object
     * holds the stored values afterwards.
     */
    public static void createActionProfile(AMActionDTO action, boolean viaSyncKey, long adminActionID, APMUser userDetails) {
        String displayName = AMActionsUtil.processAndValidateDisplayName(action.getDisplayName(), viaSyncKey);
        action.setDisplayName(displayName);
        long actionID = AMActionsUtil.getActionID(viaSyncKey, adminActionID);
        action.setActionId(actionID);
        new AMActionsDAO().insertIntoActionProfileTable(action);
        if (userDetails != null && userDetails.getUserID() != null) {
            // Both IDs go through Integer.parseInt, so an ID beyond the int range throws
            // NumberFormatException after the row was already inserted.
            DelegatedUserRoleUtil.addEntryToConfigUserTable(Integer.parseInt(String.valueOf(actionID)),Integer.parseInt(String.valueOf(userDetails.getUserID())),-1, 2);
        }
    }

    public static void updateActionProfileTable(AMActionDTO actionDetails) throws ActionException {
        // A false result from the DAO is reported as INVALID_ACTION_ID.
        if (!new AMActionsDAO().updateActionProfileTable(actionDetails)) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID);
        }
    }

    /**
     * Delegated admins may reach only actions listed in their config IDs, matched as strings;
     * every other user gets true.
     */
    public static boolean isActionAccessibleForUser(long actionID, String username) {
        if (DBUtil.isDelegatedAdmin(String.valueOf(username))) {
            int userID = Integer.parseInt(DBUtil.getUserID(username));
            Vector<String> actionIDs = DelegatedUserRoleUtil.getConfigIDsforDelegatedAdmin(userID);
            return actionIDs.contains(String.valueOf(actionID));
        }
        return true;
    }

    /**
     * Queues a delete of the given email actions to all servers through the XML endpoint, with no
     * server-role check.
     */
    public static void syncDeleteEmailAction(String actionids) {
        HashMap<String, String> parameters = new HashMap<>();
        try {
            parameters.put("emailactionid", actionids);
            parameters.put("TO_DELETE", "true");
            parameters.put("adminAPIRequest", "true");
            MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/actions/emailaction", "all", "post", 8, 1);
        } catch (Exception ex) {
            AMLog.debug("ThresholdActionsAPIUtil :: deleteEmailActionToSync() :: Error occurred while deleting email action: " + ex.getMessage(), ex);
        }
    }

    /**
     * A null toEnable throws on toString inside the try, so it is only logged and nothing is
     * queued.
     */
    public static void syncEmailAction(String actionIds, Boolean toEnable) {
        HashMap<String, String> parameters = new HashMap<>();
        try {
            parameters.put("emailactionid", actionIds);
            parameters.put("TO_ENABLE", toEnable.toString());
            parameters.put("adminAPIRequest", "true");
            MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/actions/emailaction", "all", "post", 8, 1);
        } catch (Exception ex) {
            AMLog.debug("ThresholdActionsAPIUtil :: enableEmailActionToSync() :: Error occurred while enabling/disabling email action: " + ex.getMessage(), ex);
        }
    }

}
