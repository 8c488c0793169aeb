/*
 * Supports program actions in two ways: pushing stored actions to another server, and checking a
 * DTO against one user's permissions. The sync path loads every action through the shared DAO,
 * turns each into a ProgramActionRequestParams, and sends it to the create endpoint. isSyncEnabled
 * combines the server role, plugin mode and a global setting.
 */
package com.me.apm.actions.program.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.AMActionsUtil;
import com.me.apm.actions.program.dao.ProgramActionDAO;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.program.model.ProgramActionRequestParams;
import com.me.apm.common.api.constants.SyncAPIConstants;
import com.me.apm.usermanagement.model.APMUser;

import java.util.List;
import java.util.Set;

public class ProgramActionUtil {

    /**
     * A single DAO instance is shared by all static methods of this class.
     */
    static ProgramActionDAO programActionDAO = new ProgramActionDAO();


    public static void syncProgramActions(String serverID){
        try {
            // Any exception, whether from loading or from one sync call, ends the loop, so the
            // remaining actions are not sent; it is only printed.
            List<ProgramActionDTO> programActions = programActionDAO.getProgramActionDetails();
            for (ProgramActionDTO programAction : programActions) {
                ProgramActionRequestParams requestParams = new ProgramActionRequestParams(programAction);
                // Each action goes to the given server through the URL and HTTP method of the
                // program-action create endpoint.
                AMActionsUtil.syncAction(requestParams, SyncAPIConstants.ApiUrls.PROGRAM_ACTION_CREATE.getUrl(),
                        serverID, SyncAPIConstants.ApiUrls.PROGRAM_ACTION_CREATE.getMethod());
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in order, and the first failure throws an ActionException with a specific error
     * code. Passing all checks returns normally.
     */
    public static void checkPreRequisites(ProgramActionDTO programAction, APMUser user){
        String userName = user.getName();
        // A null notification id skips the check; a set one must be a valid email action and
        // reachable by this user name.
        if (programAction.getSuccessNotificationId() != null && (!(ActionProfile.isValidEmailAction(programAction.getSuccessNotificationId()))
                || !AMActionsUtil.isActionAccessibleForUser(programAction.getSuccessNotificationId(), userName))) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
        }
        if (programAction.getFailureNotificationId() != null && (!(ActionProfile.isValidEmailAction(programAction.getFailureNotificationId()))
                || !AMActionsUtil.isActionAccessibleForUser(programAction.getFailureNotificationId(), userName))) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
        }
        // With business hours on, the id must be set and DBUtil must resolve it to a name.
        if (programAction.isUseBH() && (programAction.getBusinessHourConfig().getBusinessHourId() == null || DBUtil.getBusinessHourName(programAction.getBusinessHourConfig().getBusinessHourId()) == null)) {
            throw new ActionException(ActionsErrorCodesImpl.INVALID_BUSINESS_HOUR_ID);
        }
        // Local scripts, and remote ones targeting "auto", get no host checks.
        if ("remote".equalsIgnoreCase(programAction.getScriptLocation())) {
            if ("custom".equalsIgnoreCase(programAction.getTargetHosts())){
                // Each id must be a key of the user's host details; an empty list passes.
                Set<Long> availableHostIds = DBQueryUtil.getAllHostDetails(userName).keySet();
                List<Long> hostIds = programAction.getHostId();
                for(Long hostId:hostIds) {
                    if (!availableHostIds.contains(hostId)) {
                        throw new ActionException(ActionsErrorCodesImpl.INVALID_HOST_ID);
                    }
                }
            }
            else if ("monitorgroup".equalsIgnoreCase(programAction.getTargetHosts())) {
                // On an admin server a monitor-group target is refused before any ids are looked
                // up.
                if(EnterpriseUtil.isAdminServer()) {
                    throw new ActionException(ActionsErrorCodesImpl.INVALID_HOST_SELECTION);
                }
                Set<Long> availableMonitorIds = MGUtil.getAllMonitorGroups(userName).keySet();
                List<Long> resIds = programAction.getMonitorGroupId();
                for(Long haId:resIds) {
                    if (!availableMonitorIds.contains(haId)) {
                        throw new ActionException(ActionsErrorCodesImpl.INVALID_MONITOR_GROUP_ID);
                    }
                }
            }
        }

    }


    public static boolean isSyncEnabled() {
        // All three must hold: this is an admin server, not a plugin, and the global flag is true.
        return EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin() && (DBUtil.getGlobalConfigValueasBoolean("am.actions.program.sync.enabled"));
    }

}
