/*
 * Static helpers for webhook actions, built around one shared DAO. The two sync methods load every
 * stored webhook action, turn each one into WebHookActionRequestParams and send it to the given
 * server through AMActionsUtil.syncAction with the create endpoint's URL and method. isSyncEnabled
 * reports whether syncing applies on this server. checkPreRequisites validates a DTO's
 * notification ids and OAuth provider for a user, and throws ActionException on the first problem.
 */
package com.me.apm.actions.webhook.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.ActionsErrorCodesImpl;
import com.me.apm.actions.api.AMActionsUtil;
import com.me.apm.actions.webhook.dao.WebHookActionDAO;
import com.me.apm.actions.webhook.model.WebHookActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionRequestParams;
import com.me.apm.common.api.constants.SyncAPIConstants;
import com.me.apm.usermanagement.model.APMUser;

import java.util.List;

public class WebHookActionUtil {

    /**
     * One DAO instance is shared by every static method here.
     */
    static  WebHookActionDAO webHookActionDAO = new WebHookActionDAO();

    /**
     * Sync Webhook Actions
     *
     * @param serverID Server ID
     */
    public static void syncWebHookActions(String serverID) {

        // Any exception, including one for a single action, ends the loop, so later actions are
        // not sent. It is only logged at debug level and never reaches the caller.
        try {

            List<WebHookActionDTO> webHookActions = webHookActionDAO.getWebHookActionDetails();

            for (WebHookActionDTO webHookAction : webHookActions) {
                // Building the params may set a GET action's null payload type to FORM on the DTO
                // itself.
                WebHookActionRequestParams requestParams = new WebHookActionRequestParams(webHookAction);
                AMActionsUtil.syncAction(requestParams, SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getUrl(), serverID, SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getMethod());
            }

        } catch (Exception ex) {
            AMLog.debug("WebHookActionUtil :: syncWebhookActions :: Exception occurred while syncing WebHook actions." + ex.getMessage() + " Server ID: " + serverID, ex);
        }
    }

    public static void checkPreRequisites(WebHookActionDTO webHookAction, APMUser userDetails) {
        // With a null user, every check is skipped.
        if (userDetails!=null){
            String userName = userDetails.getName();
            // Null and 0 both mean no notification. Any other id must be an email action that the
            // named user can access, else INVALID_NOTIFICATION_ID is thrown.
            if (webHookAction.getSuccessNotificationId() != null && webHookAction.getSuccessNotificationId() != 0) {
                if (!ActionProfile.isValidEmailAction(webHookAction.getSuccessNotificationId()) || !AMActionsUtil.isActionAccessibleForUser(webHookAction.getSuccessNotificationId(), userName)) {
                    throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
                }
            }

            if (webHookAction.getFailureNotificationId() != null && webHookAction.getFailureNotificationId() != 0) {
                if (!ActionProfile.isValidEmailAction(webHookAction.getFailureNotificationId()) || !AMActionsUtil.isActionAccessibleForUser(webHookAction.getFailureNotificationId(), userName)) {
                    throw new ActionException(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID);
                }
            }
            if ("oauth".equalsIgnoreCase(webHookAction.getAuthType())) {
                // The provider id must be present and must be a key of the map from
                // getAllOAuthProviders.
                if (webHookAction.getOauthProviderId() == null || !OAuthProviderUtil.getAllOAuthProviders().containsKey(webHookAction.getOauthProviderId())) {
                    throw new ActionException(ActionsErrorCodesImpl.INVALID_OAUTH_PROVIDER_ID);
                }
            }
        }
    }

    public static boolean isSyncEnabled() {
        // True only on an admin server that is not a plugin and has
        // am.actions.webhook.sync.enabled set in global config.
        return (EnterpriseUtil.isAdminServer()) && !PluginUtil.isPlugin() && DBUtil.getGlobalConfigValueasBoolean("am.actions.webhook.sync.enabled");

    }

    public static void syncAllWebhookActions(String serverID) {
        // Runs the same loop as syncWebHookActions, but it logs the start and leaves the server ID
        // out of the failure message.
        try {
            AMLog.debug("WebHookActionUtil :: syncWebhookActions :: Syncing All WebHook actions to server: " + serverID);

            List<WebHookActionDTO> webHookActions = webHookActionDAO.getWebHookActionDetails();

            for (WebHookActionDTO webHookAction : webHookActions) {
                WebHookActionRequestParams requestParams = new WebHookActionRequestParams(webHookAction);
                AMActionsUtil.syncAction(requestParams, SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getUrl(), serverID, SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getMethod());
            }

        } catch (Exception ex) {
            AMLog.debug("WebHookActionUtil :: syncWebhookActions :: Exception occurred while syncing WebHook actions." + ex.getMessage(), ex);
        }
    }


}
