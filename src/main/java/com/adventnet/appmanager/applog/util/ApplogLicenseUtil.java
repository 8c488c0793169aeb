/*
 * Checks applog usage against license limits and raises notifications when a threshold is crossed.
 * The overall check, gated by a global config flag, reads the thresholds still SCHEDULED in the
 * task scheduler. It turns current usage into a bucket of 0, 50, 75, 90 or 100 and, when that
 * bucket is among them, sends a mail and an in-app notification. If either succeeds, it marks that
 * threshold COMPLETED so it is not sent again. The per-log-type check converts each type's GB
 * limit to bytes and hands the figures to ApplogNotificationUtil.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplogLicenseUtil {

	/**
	 * Resets the task scheduler status for applog usage notifications.
	 */
	public static void resetTaskScheduler() {
		AMLog.logApplogAgent("ApplogLicenseUtil :: resetTaskScheduler() :: Resetting task scheduler status for Applog usage notification.");
		TaskSchedulerUtil.resetTaskSchedulerStatus(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 100L);
	}

	/**
	 * Checks overall applog usage against the configured limit and sends notifications if threshold reached,
	 * when the usage notification mail is enabled in the global configuration.
	 */
	public static void checkOverallApplogUsageAndNotify() {
		// The overall check runs only when this global flag is true; the per-log-type check below
		// uses a separate gate, so either can be switched off without affecting the other.
		if(DBUtil.getGlobalConfigValueasBoolean("am.applog.usage.exceed.notification.mail.enabled")){
			checkOverallApplogUsageAndNotifyInternal();
		}
	}
	
	public static void checkLogTypeUsageAndNotify() {
		if(ApplogNotificationUtil.isNotificationEnabled()) {
			checkLogTypeUsageAndNotifyInternal();
		}
	}
	
	/**
	 * Checks overall applog usage against the configured limit and sends notifications if threshold reached.
	 */
	private static void checkOverallApplogUsageAndNotifyInternal() {
		try {
			// Only thresholds still in SCHEDULED status come back here, so a threshold already
			// marked COMPLETED is not notified again.
			HashMap<String, String> applogSchedulerDetails = TaskSchedulerUtil.getTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.SCHEDULED);
			String percentage = String.valueOf(getApplogUsageConsumedPercentage());
			AMLog.logApplogAgent("ApplogLicenseUtil :: checkOverallApplogUsageAndNotify() :: Overall applog usage consumed percentage :: "+percentage);
			// Matching is on the map's values as strings, so the bucket text such as "75" must
			// equal a stored value exactly; a bucket of 0 triggers nothing unless "0" is itself a
			// scheduled value.
			if(applogSchedulerDetails.containsValue(percentage)){
				boolean mailSent = sendApplogUsageNotificationEmail(percentage);
				boolean inAppSent = sendApplogUsageInAppNotification(percentage);
				// Status moves to COMPLETED only if at least one channel succeeded; if both fail,
				// the threshold stays scheduled and is tried again on the next call.
				if(mailSent || inAppSent){
					TaskSchedulerUtil.updateTaskSchedulerStatus(Long.parseLong(percentage), TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
				}
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogLicenseUtil :: checkOverallApplogUsageAndNotify() :: Exception occurred :: " + e.getMessage(), e);
		}
	}

	/**
	 * Checks individual log type usage against the configured limit and sends notifications if threshold reached.
	 */
	private static void checkLogTypeUsageAndNotifyInternal() {
		try {
			ConcurrentHashMap<Long, String> logTypeIdvsLogTypeCache = ApplogUsage.getLogTypeIdvsLogTypeCache();
			// A null or empty cache means there are no log types to check, so the method returns
			// before looping.
			if (logTypeIdvsLogTypeCache == null || logTypeIdvsLogTypeCache.isEmpty()) {
				AMLog.logApplogAgent("ApplogLicenseUtil :: checkLogTypeUsageAndNotify() :: No log types configured, skipping.");
				return;
			}

			for (Map.Entry<Long, String> entry : logTypeIdvsLogTypeCache.entrySet()) {
				Long logTypeId = entry.getKey();
				String logType = entry.getValue();
				// The inner try keeps a failure on one log type from stopping the checks for the
				// remaining types.
				try {
					Long maxUsageLimitGB = ApplogUsage.getMaxUploadLimitByLogId(logTypeId);
					// A missing, zero or negative limit is treated as no limit, so that type is
					// skipped.
					if (maxUsageLimitGB == null || maxUsageLimitGB <= 0) {
						continue;
					}
					// Limit is configured in GB
					long maxUsageBytes = maxUsageLimitGB * 1073741824L;
					long currentUsageBytes = ApplogUsage.getLogTypeUsage(logType);
					ApplogNotificationUtil.checkAndNotifyForLogType(logTypeId, logType, currentUsageBytes, maxUsageBytes);
				}
				catch (Exception ex) {
					AMLog.logApplogAgentErr("ApplogLicenseUtil :: checkLogTypeUsageAndNotify() :: Error processing logType: " + logType + " :: " + ex.getMessage(), ex);
				}
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogLicenseUtil :: checkLogTypeUsageAndNotify() :: Exception occurred :: " + e.getMessage(), e);
		}
	}

	/**
	 * Gets the overall applog usage consumed percentage based on license limit.
	 * 
	 * @return Percentage value (0, 50, 75, 90, or 100)
	 */
	private static int getApplogUsageConsumedPercentage() {
		try {
			long totalConsumedUsageBytes = ApplogUsage.getTotalApplogsUsage();
			long totalAllowedUsageBytes = ApplogUsage.getApplogsMaxUsageInBytes();
			
			// The logged figure uses integer division, so it truncates, while the bucket below
			// rounds. For example, 899 of 1000 bytes logs 89 but rounds to 90 and lands in bucket
			// 90.
			AMLog.logApplogAgent("ApplogLicenseUtil :: getApplogUsageConsumedPercentage() :: Total allowed usage (bytes) :: " + totalAllowedUsageBytes + " :: Total consumed usage (bytes) :: " + totalConsumedUsageBytes + " :: Percentage :: " + (totalAllowedUsageBytes > 0 ? (totalConsumedUsageBytes * 100) / totalAllowedUsageBytes : 0));
			
			return getUsageConsumedPercentageBucket(totalConsumedUsageBytes, totalAllowedUsageBytes);
		} catch (Exception ex) {
			AMLog.logApplogAgentErr("ApplogLicenseUtil :: getApplogUsageConsumedPercentage() :: Exception occurred :: "+ex.getMessage(), ex);
			// On failure this returns bucket 0, which sends a notification only if "0" is a
			// scheduled value.
			return 0;
		}
	}

	/**
	 * Maps the usage ratio to predefined percentage buckets (0, 50, 75, 90, 100).
	 *
	 * @param used         Total used amount
	 * @param allowed      Total allowed amount
	 * @return Percentage bucket (0, 50, 75, 90, or 100)
	 */
	private static int getUsageConsumedPercentageBucket(long used, long allowed) {
		// A zero or negative allowance cannot be divided into, so it maps to bucket 0.
		if (allowed <= 0)
			return 0;

		// The ratio is rounded to the nearest whole percent before bucketing. For example, 745
		// used of 1000 allowed gives 74.5, which rounds to 75 and returns bucket 75.
		int percentage = (int) Math.round((used * 100.0) / allowed);

		// Usage above the allowance, such as 130%, is capped at bucket 100.
		if (percentage >= 100) {
			return 100;
		}
		else if (percentage >= 90) {
			return 90;
		}
		else if (percentage >= 75) {
			return 75;
		}
		else if (percentage >= 50) {
			return 50;
		}
		else {
			return 0;
		}
	}


	/**
	 * Sends email notification for overall applog usage when threshold is reached.
	 * 
	 * @param percentage The threshold percentage reached
	 * @return true if mail was sent successfully, false otherwise
	 */
	private static boolean sendApplogUsageNotificationEmail(String percentage) {
		boolean mailSent = false;
		try{
			long percentageLong = Long.parseLong(percentage);
			// The support address is copied only at the 90 and 100 buckets, not at 50 or 75.
			Boolean includeSupportEMail = percentageLong == 90 || percentageLong == 100;
			AppManagerUtil.sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, includeSupportEMail, percentageLong);
			// The mail counts as sent as soon as the call returns without throwing; any exception
			// leaves the result false.
			mailSent = true;
			AMLog.logApplogAgent("ApplogLicenseUtil :: sendApplogUsageNotificationEmail() :: Applog usage notification mail sent for " + percentage + "% threshold.");
		}catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogLicenseUtil :: sendApplogUsageNotificationEmail() :: Exception occurred while sending the applog usage notification mail. Error Message: " + e.getMessage(), e);
		}
		return mailSent;
	}
		
	/**
	 * Sends an in-app notification for overall applog usage when threshold is reached.
	 * 
	 * @param percentage The usage percentage that triggered the notification
	 * @return true if notification was sent successfully, false otherwise
	 */
	private static boolean sendApplogUsageInAppNotification(String percentage) {
		boolean notificationSent = false;
		try {
			long percentageLong = Long.parseLong(percentage);
			String title = FormatUtil.getString("am.webclient.applog.in.app.notification.overall.title");
			InAppNotificationCode notificationCode;
			String imagePath;
			String content;
	
			// Only the 100 bucket uses the critical code, image and text; every lower bucket is
			// sent as a warning.
			if (percentageLong >= 100L) {
				notificationCode = InAppNotificationCode.APPLOG_MONITORING_NOTIFICATION;
				imagePath = "/images/console_cricitical.gif";
				content = FormatUtil.getString("am.webclient.applog.usage.notification.critical.content", new String[] { String.valueOf(percentageLong) });
			}
			else {
				notificationCode = InAppNotificationCode.APPLOG_LIMIT_BREACH_WARNING_NOTIFICATION;
				imagePath = "/images/console_warning.gif";
				content = FormatUtil.getString("am.webclient.applog.usage.notification.warning.content", new String[] { String.valueOf(percentageLong) });
			}
	
			// The notification goes only to users in the admin and enterprise admin roles.
			List<String> userRoles = new ArrayList<String>();
			userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
			userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
	
			InAppNotificationDetails notificationDetails = new InAppNotificationDetails();
			notificationDetails.setTitle(title);
			notificationDetails.setContent(content);
			notificationDetails.setImagePath(imagePath);
	
			// The result is whatever notifyAPM returns; if any step before it throws, the result
			// stays false.
			notificationSent = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.LICENSE, notificationDetails, userRoles, 0L);
	
			AMLog.logApplogAgent("ApplogLicenseUtil :: sendApplogUsageInAppNotification() :: In-app notification sent for " + percentage + "% threshold. Status: " + notificationSent);
		}
		catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogLicenseUtil :: sendApplogUsageInAppNotification() :: Exception occurred while sending the applog usage in-app notification. Error Message: " + e.getMessage(), e);
		}
		return notificationSent;
	}
	
}
