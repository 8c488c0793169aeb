/*
 * Queues SMS gateway and global config changes as v3 API sync tasks, and reads or edits the
 * gateway override global setting. Single-gateway and all-gateway syncs both go through the list
 * overload, which builds one POST task for the whole list and hands it to MASSyncUtil. Deletion
 * queues a DELETE keyed by provider. The override setting lives under one global config key:
 * overrideEnabled reads it and removeOverrideForProvider rewrites it.
 */
package com.me.apm.actions.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.APISyncTaskMeta;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.maverick.util.Arrays;
import com.me.apm.action.api.v3.model.SMSGateway;
import com.me.apm.actions.dao.SMSGatewayDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SMSGatewayUtil {

    /**
     * Loads every stored gateway through the DAO and sends them as one batch. It returns false
     * when there are none, because the list overload rejects an empty list.
     */
    public static boolean syncAllSMSGateways(String serverId) {
        AMLog.debug("SMSGatewayUtil :: syncSMSGateways() :: Syncing all SMS Gateways");
        SMSGatewayDAO smsGatewayDAO = new SMSGatewayDAO();
        List<SMSGateway> smsGateways = smsGatewayDAO.getAllSMSGateways();
        return syncSMSGateway(smsGateways, serverId);
    }

    /**
     * Wraps the one gateway in a single-element list so it takes the same path as a batch. Any
     * exception is logged and turned into false.
     */
    public static boolean syncSMSGateway(SMSGateway smsGateway, String serverId){
        try{
            AMLog.debug("SMSGatewayUtil :: syncSMSGateway() :: Syncing SMS Gateway with ID: " + smsGateway.getId());
            List<SMSGateway> smsGateways = new ArrayList<>();
            smsGateways.add(smsGateway);
            return syncSMSGateway(smsGateways, serverId);
        }catch(Exception e){
            AMLog.debug("SMSGatewayUtil :: syncSMSGateway() :: Exception while syncing SMS Gateway with ID: " + smsGateway.getId(), e);
        }
        return false;
    }

    public static boolean syncSMSGateway(List<SMSGateway> smsGateways, String serverId){
        try{
            // A null or empty list queues nothing and reports false.
            if(smsGateways == null || smsGateways.isEmpty()){
                return false;
            }
            AMLog.debug("SMSGatewayUtil :: syncSMSGateway() :: Syncing SMS Gateways.");
            APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(smsGateways, "/api/v3/config/smsgateway", "POST", serverId, 8, 2);
            MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
            // True means only that addv3TasktoSync returned without throwing.
            return true;
        }catch(Exception e){
            AMLog.debug("SMSGatewayUtil :: syncSMSGateway() :: Exception while syncing SMS Gateways.", e);
            return false;
        }
    }

    public static void syncDeleteSMSGateway(String smsProvider) {
        // Carries no body. The provider is appended to the query string as given, and the task
        // targets "all" rather than a caller-supplied server id.
        APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(null, "/api/v3/config/smsgateway"+"?smsProvider="+smsProvider, "DELETE", "all", 8, 2);
        apiSyncTaskMeta.setContentType("application/json");
        MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
    }

    public static boolean overrideEnabled() {
        String gatewayOverride = DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled");
        // The override counts as enabled only on an admin server outside plugin mode, and only if
        // the stored value is not exactly "false". Any other value, such as a list of provider
        // names, leaves it enabled.
        return EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin() && !"false".equals(gatewayOverride);
    }

    public static void syncGlobalConfigValue(Map<String,String> params, String serverId) {
        APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(params, "/api/v3/globalConfig", "POST", serverId, 8, 2);
        MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
    }

    public static void removeOverrideForProvider(String smsProvider) throws Exception {
        String gatewayOverride = DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled");
        // Treats the same key as a comma-separated list of provider names. It removes the first
        // entry equal to smsProvider, then joins the rest and stores them back.
        List<String> overridenGateways = Arrays.asList(gatewayOverride.split(","));
        overridenGateways.remove(smsProvider);
        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", String.join(",", overridenGateways));
    }

}
