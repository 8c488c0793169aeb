package com.adventnet.appmanager.fault;

/**
 * This class holds constants used in AlarmsOne Integration.
 */
public class AlarmsOneConstant {
     
	public enum OPERATION_TYPE {INTEGRATION, REINTEGRATION};

	public static final String ALARMSONE_URL = "alarmsone.calvodex.com";
	public static final String PRODUCTNAME = "alarmsone";
	/**
	 * Messages above this length are cut to 49996 characters plus "...".
	 */
	public static final int ALARM_MESSAGE_LENGTH_LIMIT = 50000;// Alert messages longer than this are truncated
	public static final int BULK_ALARM_API_ALERT_POST_DATA_LIMIT = 500;
	/**
	 * When this is reached, the oldest primary alert moves to the secondary buffer.
	 */
	public static final int PRIMARY_BUFFER_LIMIT = 500;// Maximum number of alerts that can be stored in the primary buffer
	/**
	 * Overflowing this either triggers a bulk send or drops the oldest secondary alert.
	 */
	public static final int SECONDARY_BUFFER_LIMIT = 500;// Maximum number of alerts that can be stored in the secondary buffer
	public static final int SINGLE_ALERT_API_THRESHOLD_LIMIT = 500;
	/**
	 * Reset through AlarmsOneBuffer.setCountForBulkAlertsToZero.
	 */
	public static final int BULK_ALERT_API_THRESHOLD_LIMIT = 4;  // Maximum number of bulk alert sends until the count is reset
	
	/**
	 * Five minutes: 1000 ms * 60 * 5 = 300000 ms.
	 */
	public static final long SINGLE_ALERT_API_THRESHOLD_TIME_LIMIT_IN_MILLS = 1000 * 60 * 5;
	
	// API URI Path defined in AlarmsOne Platform services
	public static final String INTEGRATE_API_URIPATH = "/api/oauth/integrate_apm";
	public static final String SINGLE_ALERT_API_URIPATH = "/Appmanager";
	public static final String BULK_ALERT_API_URIPATH="/api/oauth/integrate_apm/sync";
	public static final String DELETE_API_URIPATH="/api/oauth/integrate_apm/delete";
	public static final String UPDATE_API_URIPATH = "/api/oauth/integrate_apm/checkstatus";
        
        // Integration Status codes
        public static final int ALREADY_INTEGRATED = 101;
        /**
         * For this code the exception's i18n message is the raw message text.
         */
        public static final int REQUEST_FAILED = 102;
        //Invalid client_id and secret key OR authentication failed
        public static final int AUTHENTICATION_FAILED = 401;
}
