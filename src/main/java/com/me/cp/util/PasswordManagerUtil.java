/*
 * Drives password-manager work for monitored resources through the CredentialProvider singleton,
 * swallowing and printing any exception. syncResource gathers connection details from
 * getCPDetails, tests the connection, and only on success hands a one-element resource list to a
 * CPSyncScheduler. An authentication-failure sync with a configured and enabled provider is also
 * throttled by isSyncAllowed. deleteResource removes a resource's provider data, and an instance
 * method sends admin in-app notifications. Loading the class first runs a static block that sets
 * two system properties.
 */
package com.me.cp.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.cp.CPSyncScheduler;
import com.me.cp.CredentialProvider;
import com.me.cp.pojo.CPSettings;
import com.me.cp.pojo.PAMTestConnectionResult;
import com.me.cp.resource.CPResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PasswordManagerUtil {

	public static final String SYNC_AUTH_FAILURE = "SYNC_AUTH_FAILURE";
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	public static final long SYNC_WAIT_TIME = 60 * 60 * 1000L;
	public static final String SYNC_AUTH_FAILURE_MSG = "Authentication Check Sync";
	public static final String SYNC_NOW_UI_MSG = "Manual Sync";
	public static final String SYNC_SCHEDULE_MSG = "Schedule Sync";
	public static final String SYNC_DEVICE_UI_MSG = "Server Sync";
	public static final String FORCE_SYNC_PAM_UI_MSG = "Force Sync";
	public static final String NOTCONFIGURED_MSG = "Not Configured";

	public static void syncResource(long resourceid, String operationuser,
			String operation) {
		String description = FormatUtil
				.getString("am.password.manager.sync.intiate.add.update");
		String type = "SYNC_DEVICE_UI";
		AMLog.logAddOnIntegration("PasswordManager :: Resources Sync : "
				+ resourceid + " Sync Type : " + operation);
		try {
			CredentialProvider cp = CredentialProvider.getInstance();
			// Only a configured, enabled provider with an SYNC_AUTH_FAILURE operation takes this
			// branch; any other call keeps the add/update description and the SYNC_DEVICE_UI type
			// and goes straight to the connection test.
			if (cp.isPAMConfigured() && cp.isPAMEnabled()
					&& operation.equals(PasswordManagerUtil.SYNC_AUTH_FAILURE)) {
				if (!isSyncAllowed(resourceid)) {
					AMLog.logAddOnIntegration("PasswordManager :: Sync will not be initiated for : "+ resourceid+ " as resource is already updated");
					return;
				}
				
				description = FormatUtil
						.getString("am.password.manager.sync.intiate.auth.failure");
				type = operation;
			}

			HashMap cpDetails = getCPDetails();
			// If getCPDetails failed early and left no serviceName, this throws and the outer
			// catch ends the method without syncing.
			String serviceName = cpDetails.get("serviceName").toString();
			PAMTestConnectionResult conResult = cp.testConnection(serviceName,
					cpDetails);
			Boolean connection = conResult.isConnected();
			if (connection) {
				// A null operationuser is recorded as "System".
				CPSyncScheduler cpsync = new CPSyncScheduler(
						operationuser != null ? operationuser : "System",
						type, description);
				List<Long> resids = new ArrayList<Long>();
				resids.add(resourceid);
				cpsync.syncNow(resids);
				AMLog.logAddOnIntegration("PasswordManager :: Resources Sync Initiated: "
						+ resourceid);
			}
			else {
				AMLog.logAddOnIntegration("PasswordManagerUtil :: syncResource : failure : " + conResult.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the provider is both configured and enabled.
	 */
	public static void deleteResource(long resourceid) {
		try {
			CredentialProvider cp = CredentialProvider.getInstance();
			if (cp.isPAMConfigured() && cp.isPAMEnabled()) {
				cp.deleteAppResource(resourceid);
				AMLog.logAddOnIntegration("PasswordManager :: Delete Sync resource details: "
						+ resourceid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Unlike the other members this is an instance method; the notification goes to the ADMIN role
	 * only, with its title built from serviceName.
	 */
	public void sendNotificationForPasswordManager(String content, String serviceName) {
		try {
			InAppNotificationCode notificationCode = null;
			List<String> userRoles = new ArrayList<String>();
			String title = FormatUtil.getString("am.webclient.password.manager.in.app.notification.title",new String[]{serviceName});
			String imagePath = "/images/console_cricitical.gif";
			userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
			notificationCode = InAppNotificationCode.PASSWORDMANAGER_INTEGRATION_ERROR_NOTIFICATION;
			InAppNotificationDetails syncErrorNotification = new InAppNotificationDetails();
			syncErrorNotification.setTitle(title);
			syncErrorNotification.setContent(content);
			syncErrorNotification.setImagePath(imagePath);
			InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.INTEGRATION,
					InAppNotificationUtil.InAppNotificationCategory.INTEGRATION, syncErrorNotification, userRoles, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the account was last updated more than SYNC_WAIT_TIME ago; e.g. an
	 * update 30 minutes ago gives now - 3,600,000 < last update, so false. Any exception also
	 * yields false.
	 */
	private static boolean isSyncAllowed(long resourceid) {
		boolean sync = false;
		try {
			
			long lastupdatedtime = new CPResourceUtil().getAccountLastUpdatedTime(resourceid).getTime();
			if((System.currentTimeMillis()-PasswordManagerUtil.SYNC_WAIT_TIME) > lastupdatedtime) {
				sync=true;	
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sync;
	}

	/**
	 * Core settings are added first and the provider's additional details are merged over them, so
	 * a matching key in the additional details replaces the core value; on an exception the partly
	 * filled map is still returned.
	 */
	public static HashMap getCPDetails() {
		HashMap cpDetails = new HashMap();
		try {
			CredentialProvider cp = CredentialProvider.getInstance();
			CPSettings cpSettings = cp.getPAMSettings();
			cpDetails.put("protocol", cpSettings.getProtocol());
			cpDetails.put("serverName", cpSettings.getServerName());
			cpDetails.put("serviceName", cpSettings.getServiceName());
			cpDetails.put("serverPort", cpSettings.getServerPort());
			cpDetails.put("enabled", cpSettings.isEnabled());
			cpDetails.put("cpId", cpSettings.getId());
			HashMap additionalDetails = cpSettings.getAdditionalDetails();
			cpDetails.putAll(additionalDetails);
			AMLog.logAddOnIntegration("PasswordManagerUtil :: AdditionalCPDetails : "+additionalDetails);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logAddOnIntegration("PasswordManagerUtil :: Exception in getCPDetails : "+e.getMessage());
		}
		return cpDetails;
	}
	/**
	 * Runs once when the class loads; if webnms.rootdir is unset, setProperty throws on the null
	 * value, which is caught after startingAsService has already been set.
	 */
	static
	{
		try
		{
			System.setProperty("startingAsService","true");
			System.setProperty("server.home", System.getProperty("webnms.rootdir"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
