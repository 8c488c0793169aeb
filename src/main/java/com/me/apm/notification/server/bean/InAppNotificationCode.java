package com.me.apm.notification.server.bean;

/**
 * IMPORTANT: Dont update/remove/edit notificatio code, permit else data will misssed..!
 *
 */
public enum InAppNotificationCode { //Need to assign the code as long
	/**
	 * General Notification code range starts from Index 1000.
	 */
	NEWS_LETTER_SUBSCRIPTION(1000L), // For the newsletter subscription assistance.
	GARTNER_REVIEW_NOTIFICATION(1001L), // Notification for Gartner review.
	SECURITY_ADVISORIES_SUBSCRIPTION(1002L), // Notification for Security advisory subscription.
	FONT_MISSING_ALERT(1003L), // Alert for missing fonts.

	/**
	 * Integration type Notification code range starts from Index 3000.
	 */
	LAMA_INTEGRATION_ERROR_NOTIFICATION(3001L), // For the lama integration error notification
	/**
	 * Codes are stored values, not ordinals: once used they must never change. Several sit outside
	 * their section's range (4002 here, 4001, 2003, 7005), so new codes should be checked against
	 * every entry for duplicates, not just the neighbours.
	 */
	PASSWORDMANAGER_INTEGRATION_ERROR_NOTIFICATION(4002L),

	/**
	 * Monitor type notification code range start from index 2000.
	 */
	PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION(2001L), // For the Notifying permitted Monitor Limit Reached.
	AUTODISCOVERED_NO_CREDENTIALS(2002L), // For the Notifying monitors auto discovered with out credentials.
	
	EUMAGENT_INCOMPATIBILITY_NOTIFICATION(4001L), // For Disabling the EUM agent service for incompatible agents.
	
	/**
	 * Admin Server Notification code range starts from Index 5000.
	 */
	ADMIN_SERVER_HEALTH_STATUS(5001L),

	DISCOVERY_ADDM_PROMOTION(2003L),

	/**
	 * Scheduler type notification code range start from index 6000.
	 */
	CRON_JOB_KEY_NOTIFICATION(6001L),
	SMS_MODEM_ACTION_NOTIFICATION(6002L),

	/**
	 * Reports type notification code range starts from index 7000.
	 */
	REPORT_GENERATION_NOTIFICATION(7001L),
	
	/**
	 * Action Rule type notification code range starts from index 8000.
	 */
	MAIL_SERVER_STATUS_NOTIFICATION_CRITICAL(8001L),
	MAIL_SERVER_STATUS_NOTIFICATION_WARNING(8002L),
	MAIL_SERVER_STATUS_NOTIFICATION_CLEAR(8003L),
	
	CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL(8004L),
	CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR(8005L),
	SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL(8006L),
	SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR(8007L),
	SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL(8008L),
	SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR(8009L),
	TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL(8010L),
	TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR(8011L),
	CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL(8012L),
	CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR(8013L),

	HELP_DESK_STATUS_NOTIFICATION_CRITICAL(8014L),
	HELP_DESK_STATUS_NOTIFICATION_CLEAR(8015L),
	
	APPLOG_MONITORING_NOTIFICATION(8017L),
	APPLOG_LIMIT_BREACH_WARNING_NOTIFICATION(8018L),
	/**
	 * Declaration order does not follow code order; 8016 comes after 8017 and 8018, so never rely
	 * on ordinal() or values() order to mean code order.
	 */
	FILE_MONITORING_DEBUG_INFO_LINK(8016L),

	EXCHANGE_INTEGRATION_MIGRATION_NOTIFICATION(7005L),

	/**
	 * Security type rest api notification code range starts from index 9000.
	 */
	REST_API_KEY_EXPIRY_NOTIFICATION(9001L),

	SECONDARY_MO_MIGRATION_FAILURE_NOTIFICATION(9002L),
	WEBSPHERE_MQ_JAR_MISSING_NOTIFICATION(9003L),
	WEBLOGIC_12_JAR_MISSING_NOTIFICATION(9004L),
	SECONDARY_MO_MIGRATION_REPORT_TABLES(9005L)
	;
	
	/**
	 * Every constant passes its code to the constructor, so the 0 default is always replaced.
	 */
	private long code = 0;
	InAppNotificationCode(long code) {
		this.code = code;
	}
	
	public long getCode() {
		return this.code;
	}

}
