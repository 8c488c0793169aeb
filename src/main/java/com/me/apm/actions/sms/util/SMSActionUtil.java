/*
 * Static helpers route SMS actions to the per-mode SMSActionDAO methods for loading, saving and
 * updating, check that the chosen delivery channel is set up, and push all stored SMS actions to
 * another server. Loading picks the DAO call from the numeric type in the common action profile,
 * while save and update pick it from the lower-cased mode string. checkPreRequisites is a separate
 * call, and save and update do not make it.
 */
package com.me.apm.actions.sms.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.AMActionsUtil;
import com.me.apm.actions.api.v3.dao.AMActionsDAO;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.dao.SMSGatewayDAO;
import com.me.apm.actions.sms.dao.SMSActionDAO;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.sms.model.SMSActionRequestParams;
import com.me.apm.common.api.constants.SyncAPIConstants;

import java.util.List;

public class SMSActionUtil {

    public static SMSActionDTO getActionDetails(Long actionID) throws ActionException {
        SMSActionDTO smsActionDetails = new SMSActionDTO();
        AMActionsDAO actionsDAO = new AMActionsDAO();

        // Get corresponding common action attributes for given action id.
        AMActionDTO actionProfileDetails = actionsDAO.getActionProfileDetails(actionID);

        // Get corresponding action details from respective tables.
        int actionType = actionProfileDetails.getType();
        // Types 2, 5 and 20 map to mail, modem and gateway; for any other type, the empty DTO
        // created above is returned with only the common fields filled.
        switch (actionType) {
            case 2 : smsActionDetails = (new SMSActionDAO()).getSMSEmailModeActionDetails(actionID);
                break;
            case 5 : smsActionDetails = (new SMSActionDAO()).getSMSModemActionDetails(actionID);
                break;
            case 20 : smsActionDetails = (new SMSActionDAO()).getSMSGateWayActionDetails(actionID);
                break;
        }

        // Return common action attributes along with action details.
        smsActionDetails.setActionProfileDetails(actionProfileDetails);

        // A stored business-hour config turns BH on even if the profile flag was off; when none is
        // found, the flag copied from the profile is kept.
        ActionBHConfig bhConfig = actionsDAO.getBusinessHourConfigForAction(actionID);
        if (bhConfig != null) {
            smsActionDetails.setBHEnabled(true);
            smsActionDetails.setBusinessHourConfig(bhConfig);
        }

        return smsActionDetails;
    }

    public static void saveSMSConfig(SMSActionDTO smsAction) throws ActionException{
        // Lower-casing lets 'Gateway' or 'MAIL' through; any mode outside the three names fails
        // with UNSUPPORTED_ACTION_TYPE before anything is written.
        String smsMode = smsAction.getMode().toLowerCase();
        switch(smsMode){
            case "gateway" : (new SMSActionDAO()).addSMSGateWayActionEntry(smsAction);
                break;
            case "mail" : (new SMSActionDAO()).addSMSEmailModeActionEntry(smsAction);
                break;
            case "modem" : (new SMSActionDAO()).addSMSModemActionEntry(smsAction);
                break;
            default : throw new ActionException(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE.setInfo("SMS Action Mode:", smsMode));
        }
    }

    public static void updateSMSConfig(SMSActionDTO updatedSMSAction) throws  ActionException{
        // Uses the same mode routing as saveSMSConfig but calls the DAO update methods.
        String smsMode = updatedSMSAction.getMode().toLowerCase();
        switch(smsMode){
            case "gateway" : (new SMSActionDAO()).updateSMSGateWayActionEntry(updatedSMSAction);
                break;
            case "mail" : (new SMSActionDAO()).updateSMSEmailModeActionEntry(updatedSMSAction);
                break;
            case "modem" : (new SMSActionDAO()).updateSMSModemActionEntry(updatedSMSAction);
                break;
            default : throw new ActionException(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE.setInfo("SMS Action Mode:", smsMode));
        }
    }

    public static void syncAllSMSActions(String serverID){

        try{
            AMLog.debug("SMSActionUtil :: syncAllSMSActions :: Syncing all SMS actions to MAS : " + serverID);
            List<SMSActionDTO> smsActions = new SMSActionDAO().getSMSActionDetails();

            // Each stored action is converted to request form and sent with the URL and method of
            // the SMS create API.
            for(SMSActionDTO smsAction : smsActions){
                SMSActionRequestParams requestParams = new SMSActionRequestParams(smsAction);
                AMActionsUtil.syncAction(requestParams, SyncAPIConstants.ApiUrls.SMS_ACTION_CREATE.getUrl(), serverID, SyncAPIConstants.ApiUrls.SMS_ACTION_CREATE.getMethod());
            }
        } catch (Exception ex){
            // Any failure ends the loop, so actions after the failing one are not sent; the error
            // is only logged at debug level, and the method returns normally.
            AMLog.debug("SMSActionUtil :: syncSMSActions :: Exception occurred while syncing SMS actions." + ex.getMessage(), ex);
        }

    }

    /**
     * Throws ActionException without declaring it, which compiles only because that exception is
     * unchecked; callers get no return value, only an exception on the first failed check.
     */
    public static void checkPreRequisites(SMSActionDTO smsAction){
        new SMSGatewayDAO();
        String smsMode = smsAction.getMode().toLowerCase();
        switch (smsMode) {
            // Gateway mode needs both the global gateway flag and a provider that is contained in
            // the list from SMSGatewayDAO; failing either check gives SMS_GATEWAY_NOT_CONFIGURED.
            case "gateway" : if(!DBUtil.getGlobalConfigValueasBoolean("smsGatewayConfigured") || !SMSGatewayDAO.getAllSMSProviders().contains(smsAction.getProvider())){
								throw new ActionException(ActionsErrorCodesImpl.SMS_GATEWAY_NOT_CONFIGURED);
                            }
                break;
            case "mail" : if(!DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")){
								throw new ActionException(ActionsErrorCodesImpl.MAIL_SERVER_NOT_CONFIGURED);
                            }
                break;
            case "modem" : if(!DBUtil.getGlobalConfigValueasBoolean("modemconfigured")){
								throw new ActionException(ActionsErrorCodesImpl.SMS_MODEM_NOT_CONFIGURED);
                            }
                break;
            default : throw new ActionException(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE.setInfo("SMS Action Mode:", smsMode));
        }

		if(smsAction.isUseBH()) {
			// With business hours enabled, the id must be present and resolve to a business-hour
			// name; a null or unknown id gives INVALID_BUSINESS_HOUR_ID.
			if (smsAction.getBusinessHourConfig().getBusinessHourId() == null || DBUtil.getBusinessHourName(smsAction.getBusinessHourConfig().getBusinessHourId()) == null) {
				throw new ActionException(ActionsErrorCodesImpl.INVALID_BUSINESS_HOUR_ID);
			}
		}
    }

    public static boolean isSyncEnabled(){
        // Returns true only on an admin server that is not running as a plugin and has the SMS
        // sync config flag set.
        return EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin() && DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled");
    }
}
