/*
 * Pushes the configured actions to a managed server for a scheduled sync task. Email actions
 * always go through MASSyncUtil; SMS setup and actions, then webhook actions, follow only when
 * their sync is enabled.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;
import com.me.apm.actions.service.SMSGatewayService;
import com.me.apm.actions.service.SMSModemService;
import com.me.apm.actions.sms.util.SMSActionUtil;
import com.me.apm.actions.webhook.util.WebHookActionUtil;

public class AddActionstoMAS implements SynchScheduledTask {	
    @Override
    public boolean addScheduledTask(String serverid, int tasktype) {
        boolean isEmailActionAdded = MASSyncUtil.pushAllEmailActionToMAS(serverid, tasktype);
        try {
            if (SMSActionUtil.isSyncEnabled()) {
            	AMLog.debug("AddActionstoMAS :: addScheduledTask() :: Syncing all SMS Config and Actions");
                SMSModemService.overrideSMSModemConfig(serverid);
                SMSGatewayService.overrideSMSGatewayConfig(serverid);
                SMSActionUtil.syncAllSMSActions(serverid);
            }
            
            if (WebHookActionUtil.isSyncEnabled()) {
                WebHookActionUtil.syncAllWebhookActions(serverid);
            }
        } catch (Exception e) {
        	AMLog.debug("AddActionstoMAS :: addScheduledTask() :: Exception while syncing all SMS Gateways", e);
        }
        // The result reflects only the email push; an SMS or webhook error is logged and does not
        // change it.
        return isEmailActionAdded;
    }
}
