/*
 * Builds notification records, assigns their ids and writes them through InAppNotificationDAO, and
 * answers the duplicate and ownership checks used by the service layer. Every push first passes
 * hideNotificationForCustomRebrand, which suppresses the codes in the hidden list when OEMUtil
 * reports a custom rebrand. A push takes the next id, fills an InAppNotification, then writes the
 * notification row, its details and its role mappings in that order; pushNewNotification also
 * writes user-id mappings. updateExistingOrPushNewNotification rewrites an existing row in place
 * or falls back to pushNewNotification.
 */
package com.me.apm.notification.server.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.OEMUtil;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InAppNotificationUtil {

	public static final int RETRIEVE_NOTIFICATION_LIMIT = 100;
	public static final int CHECK_NOTIFICATION_LIMIT = 1;
	// Codes hidden when the product is custom rebranded
	private static final List<Long> INAPP_NOTIFICATION_HIDEDCODE_LIST = new ArrayList<Long>();
	static {
		// The list holds the long code values rather than enum constants, so contains() compares
		// boxed Long values; it is filled once when the class loads.
		INAPP_NOTIFICATION_HIDEDCODE_LIST.add(InAppNotificationCode.NEWS_LETTER_SUBSCRIPTION.getCode());
		INAPP_NOTIFICATION_HIDEDCODE_LIST.add(InAppNotificationCode.GARTNER_REVIEW_NOTIFICATION.getCode());
		INAPP_NOTIFICATION_HIDEDCODE_LIST.add(InAppNotificationCode.SECURITY_ADVISORIES_SUBSCRIPTION.getCode());
	}
	
	/**
	 * getId, not the ordinal, is the value stored with a notification, so reordering constants
	 * changes nothing stored, while changing an id changes what new rows record.
	 */
	public enum InAppNotificationCategory {

		GENERAL(1), 
		SECURITY(2), 
		INTEGRATION(3), 
		MONITOR(4), 
		DISCOVERY(5), 
		REPORTS(6),
		PRODUCT_ALERTS(7),
		LICENSE(8)
		;
		private int id;

		InAppNotificationCategory(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}
	}

	/**
	 * The constant's name() is stored as the template string, so renaming a constant changes the
	 * value written for new notifications.
	 */
	public enum InAppNotificationTemplate {
		BASIC, 
		BASIC_NO_LINK,
		NO_DATA,
		INTEGRATION,
		POPUP,
		REPORT_GENERATION_STATUS,
		REPORT_SUCCESS_DOWNLOAD,
		;
	}
	
	/**
	 * Returns false without writing when the code is hidden. If id generation throws, nothing has
	 * been written yet and the catch has nothing to undo.
	 */
	public static boolean pushNotification(InAppNotificationCode code, InAppNotificationTemplate uiTemplate, InAppNotificationCategory notificationCategory, InAppNotificationDetails notificationDetails, List<String> roles) {
		
		if(hideNotificationForCustomRebrand(code))
			return false;
		
		boolean isPersisted = false;
		InAppNotification notification = new InAppNotification(); 
		// -1 means no notification row exists yet. It takes the real id only after the first write
		// succeeds, so the cleanup in the catch runs only when there is a row to remove.
		long writtenId = -1;
		try {
			int notificationId = generateNotificationID();
			notification.setNotificationId(notificationId);
			notification.setNotificationCode(code.getCode());
			notification.setNotificationCategory(notificationCategory.getId());
			notification.setNotificationTemplate(uiTemplate.name());
			notification.setDetails(notificationDetails);
			
			// Writes happen in order notification, details, role mapping; a failure partway
			// deletes the rows already written (below), so the code does not count as notified.
			InAppNotificationDAO.persistInAppNotification(notification);
			writtenId = notificationId;
			
			InAppNotificationDAO.persistInAppNotificationDetails(notificationId,notificationDetails);
			
			InAppNotificationDAO.persistUserMappingForNotification(notificationId, code.getCode(), roles);
			
			isPersisted = true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::pushNotification::Something went wrong pushing notification::" + e.getMessage());
			AMLog.debug("InAppNotificationUtil::pushNotification::data::" + notification.toString() + "::roles::" + roles);
			if (writtenId != -1) {
				// For example, if the notification row was stored as id 42 and the role mapping
				// then failed, id 42 is deleted by the same batch delete the service uses.
				InAppNotificationDAO.deleteNotificationByIds(Collections.singletonList(writtenId));
			}
		}
		
		return isPersisted;
	}

	/**
	 * DAO failures are logged and reported as false, so callers treat a check that cannot be read
	 * as "not yet notified".
	 */
	public static boolean isNotificationAlreadyNotified(long notificationCode) {
		boolean isAlreadyNotified = false;
		try {
			isAlreadyNotified = InAppNotificationDAO.isNotificationAlreadyNotified(notificationCode);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::isNotificationAlreadyNotified::Problem checking " + e.getMessage());
		}
		
		return isAlreadyNotified;
	}

	/**
	 * Returns the DAO's current maximum id plus one, e.g. a maximum of 41 gives 42. Unlike the
	 * other helpers it rethrows after logging, so the pushing methods fail before writing any row.
	 */
	public static int generateNotificationID() throws Exception{
		int id = 0;
		try {
			id = (InAppNotificationDAO.getMaxNotificationID() + 1);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::getMaxNotificationID::Problem generating NotificationId " + e.getMessage());
			throw e;
		}
		return id;
	}
	
	/**
	 * A DAO failure yields false, so an error in the check reports that the notification does not
	 * belong to the user.
	 */
	public static boolean isNotificationBelongToTheUser(long notificationId, String userRole, long userId) {
		try {
			return InAppNotificationDAO.isNotificationForUser(notificationId, userRole, userId);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::isNotificationBelongToTheUser::Problem checking user notification " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * True only when OEMUtil reports a custom rebrand and the code is in the hidden list; if that
	 * check throws, the result is false and the notification is shown.
	 */
	public static boolean hideNotificationForCustomRebrand(InAppNotificationCode code) {
		try {
			if(OEMUtil.isCustomRebranded() && INAPP_NOTIFICATION_HIDEDCODE_LIST.contains(code.getCode())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::hideNotificationForCustomRebrand:: " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Uses the same write order as pushNotification and then adds user-id mappings, but has no
	 * cleanup step: when a write throws, it logs and returns the object as filled so far. If id
	 * generation throws, the returned object keeps the default id 0.
	 */
	public static InAppNotification pushNewNotification(InAppNotificationCode code, InAppNotificationTemplate uiTemplate, InAppNotificationCategory notificationCategory, InAppNotificationDetails notificationDetails, InAppNotificationUserMappings userMappings) {
		
		if(hideNotificationForCustomRebrand(code))
			return null;
		
		InAppNotification notification = new InAppNotification(); 
		try {
			int notificationId = generateNotificationID();
			notification.setNotificationId(notificationId);
			notification.setNotificationCode(code.getCode());
			notification.setNotificationCategory(notificationCategory.getId());
			notification.setNotificationTemplate(uiTemplate.name());
			notification.setDetails(notificationDetails);
			
			InAppNotificationDAO.persistInAppNotification(notification);
			
			InAppNotificationDAO.persistInAppNotificationDetails(notificationId,notificationDetails);
			
			InAppNotificationDAO.persistUserMappingForNotification(notificationId, code.getCode(), userMappings.getRoles());
			
			InAppNotificationDAO.persistUserIDMappingForNotification(notificationId, userMappings.getUserIds());
			
			return notification;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::pushAndUpdateNotification::Something went wrong pushing notification::" + e.getMessage());
			AMLog.debug("InAppNotificationUtil::pushAndUpdateNotification::data::" + notification.toString() + "::roles::" + userMappings.getRoles());
		}
		return notification;
	}
	
	/**
	 * If the row for the given id still exists, the id is kept, the row and its details are
	 * overwritten, and the user operations recorded against it are deleted. Role and user-id
	 * mappings are left unchanged and userMappings is not used on that path; otherwise a new
	 * notification with a new id is pushed.
	 */
	public static InAppNotification updateExistingOrPushNewNotification(InAppNotification existingNotification, InAppNotificationCode code, InAppNotificationTemplate uiTemplate, InAppNotificationCategory notificationCategory, InAppNotificationDetails notificationDetails, InAppNotificationUserMappings userMappings) {
		
		if(hideNotificationForCustomRebrand(code))
			return null;
		InAppNotification notification = new InAppNotification(); 
		try {
			long existingNotificationId = existingNotification.getNotificationId();
			
			if(InAppNotificationDAO.isNotificationExists(existingNotificationId)) {
				//Notification already exists, update it in DB and clear its user operations
				notification.setNotificationId(existingNotificationId);
				notification.setNotificationCode(code.getCode());
				notification.setNotificationCategory(notificationCategory.getId());
				notification.setNotificationTemplate(uiTemplate.name());
				notification.setDetails(notificationDetails);
				
				InAppNotificationDAO.updateInAppNotification(notification);
				InAppNotificationDAO.updateInAppNotificationDetails(existingNotificationId, notificationDetails);
				InAppNotificationDAO.deleteUserOperationsForNotification(existingNotificationId);
						
			} else {
				//Existing notification not found, push a new one
				notification = pushNewNotification(code, uiTemplate, notificationCategory, notificationDetails, userMappings);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("InAppNotificationUtil::updateExistingNotification::Something went wrong updating notification::" + e.getMessage());
		}
		
		// After an exception this is the new object filled so far, not null and not
		// existingNotification.
		return notification;

	}
}
