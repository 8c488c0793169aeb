/*
 * Static entry points for raising, refreshing and removing in-app notifications, delegating
 * storage to InAppNotificationDAO and InAppNotificationUtil. The two notifyAPM overloads gate a
 * push, either by whether the code was already notified or by a time-interval check.
 * notifyAPMContinuously pushes with no gate, and updateExistingOrPushNewNotification reuses an
 * existing id when its row still exists. Several methods catch exceptions, log them through AMLog
 * and return false or null instead of throwing.
 */
package com.me.apm.notification.server.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationUtil.InAppNotificationCategory;
import com.me.apm.notification.server.util.InAppNotificationUtil.InAppNotificationTemplate;

import java.util.ArrayList;
import java.util.List;

public class InAppNotificationService {

	/**
	 * Pushes at most once per code: if a notification with this code is already recorded it
	 * returns false without writing, otherwise it returns what pushNotification reports.
	 * isNotificationAlreadyNotified turns its own failures into false, so a failed check still
	 * leads to a push attempt.
	 */
	public static boolean notifyAPM(InAppNotificationCode code, InAppNotificationTemplate uiTemplate, InAppNotificationCategory notificationCategory, InAppNotificationDetails notificationDetails, List<String> roles) {
		boolean isNotified = false;
		try {
			if(InAppNotificationUtil.isNotificationAlreadyNotified(code.getCode())) {
				isNotified = false;
			} else {
				isNotified = InAppNotificationUtil.pushNotification(code, uiTemplate, notificationCategory, notificationDetails, roles);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationService::notifyAPM::Something went wrong pushing notification::" + e.getMessage());
		}
		
		return isNotified;
	}

	/**
	 * Time-gated variant where the DAO's interval check alone decides whether the push runs. It
	 * has no try/catch, so an exception thrown by that check reaches the caller.
	 */
	public static boolean notifyAPM(InAppNotificationCode code, InAppNotificationTemplate uiTemplate, InAppNotificationCategory notificationCategory, InAppNotificationDetails notificationDetails, List<String> roles,long presumedTtimeInterval) {
		boolean isNotified = false;
		if(InAppNotificationDAO.checkIfTimeIntervalPermitsToNotify(code.getCode(),presumedTtimeInterval)) {
			isNotified = InAppNotificationUtil.pushNotification(code, uiTemplate, notificationCategory, notificationDetails, roles);
		}
		return isNotified;
	}

	public static boolean deleteNotificationForUser(long userId) {
		return InAppNotificationDAO.deleteNotificationForUser(userId); 
	}
	
	/**
	 * Collects every id stored under the code and deletes them in one batch. A null or empty
	 * lookup returns false, so "nothing to delete" and a failed delete look the same to the
	 * caller.
	 */
	public static boolean deleteNotificationsByCode(long notificationCode) {
		boolean isDeleted = false;
        List<Long> notificationIds = InAppNotificationDAO.getNotificationIds(notificationCode);
        if(notificationIds != null && notificationIds.size() > 0) {
        	isDeleted = InAppNotificationDAO.deleteNotificationByIds(notificationIds);
    	}
		return isDeleted;
    }
	
	/**
	 * Method to push a new notification
	 * @param code Notification code of this Notification. {@link InAppNotificationCode}
	 * @param uiTemplate UI Template. {@link InAppNotificationTemplate}
	 * @param notificationCategory Category to which the notification belongs. {@link InAppNotificationCategory}
	 * @param notificationDetails Detailed information about the Notification to be displayed in UI. {@link InAppNotificationDetails}
	 * @param userMappingDetails Roles and user ids for which this notification should be shown.
	 * @return InAppNotification
	 */
	public static InAppNotification notifyAPMContinuously(InAppNotificationCode code, InAppNotificationTemplate uiTemplate, InAppNotificationCategory notificationCategory, InAppNotificationDetails notificationDetails, InAppNotificationUserMappings userMappingDetails) {
		// There is no duplicate or interval check, so each call adds another notification even
		// when one with the same code exists.
		InAppNotification notification = null;
		try {
			// pushNewNotification catches its own write failures and still returns the partly
			// filled object, so a non-null result does not prove that every row was written. A
			// null result comes from the rebrand hide check.
			notification = InAppNotificationUtil.pushNewNotification(code, uiTemplate, notificationCategory, notificationDetails, userMappingDetails);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationService::notifyAPMContinuously::Something went wrong pushing notification::" + e.getMessage());
		}
		
		return notification;
	}
	
	/**
	 * When the stored row for existingNotification's id is gone, a new notification is pushed
	 * instead, so the returned id can differ from the one passed in. A null result comes from the
	 * rebrand hide check.
	 */
	public static InAppNotification updateExistingOrPushNewNotification(InAppNotification existingNotification, InAppNotificationCode code, InAppNotificationTemplate uiTemplate, InAppNotificationCategory notificationCategory, InAppNotificationDetails notificationDetails, InAppNotificationUserMappings userMappingDetails) {
		InAppNotification notification = null;
		try {
			notification = InAppNotificationUtil.updateExistingOrPushNewNotification(existingNotification, code, uiTemplate, notificationCategory, notificationDetails, userMappingDetails);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationService::updateNotification::Something went wrong updating notification::" + e.getMessage());
		}
		
		return notification;
	}
	
	/**
	 * Method to delete notification for the given notification id
	 * @param notificationId the value of notification id which should be deleted from the DB
	 * @return boolean
	 */
	public static boolean deleteNotificationByID(long notificationId) {
		boolean isDeleted = false;
		try {
			// The single id is wrapped in a list so that the same batch delete used by
			// deleteNotificationsByCode can remove one row.
			ArrayList<Long> notificationIds = new ArrayList<Long>();
			notificationIds.add(notificationId);
			isDeleted = InAppNotificationDAO.deleteNotificationByIds(notificationIds);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationService::deleteNotificationByID::Something went wrong pushing notification::" + e.getMessage());
		}
		
		return isDeleted;
	}
	
}
