package com.me.apm.forecastalert.constants;

/**
 * Shared constants for the forecast alert evaluation and raising tasks; severity codes here are
 * the values stored in ForecastResult and compared in ForecastAlertManager.
 */
public class ForecastAlertConstants {

	// Severity levels
	public static final int	CRITICAL									= 1;	// Critical severity level
	public static final int	WARNING										= 4;	// Warning severity level
	public static final int	CLEAR										= 5;	// Clear severity level

	// Forecast Alert Status
	public static final String FORECAST_ALERT_STATUS_ENABLED    		= "Enabled"; // Forecast alert is enabled
	public static final String FORECAST_ALERT_STATUS_DISABLED  			= "Disabled"; // Forecast alert is disabled

	// Forecast Alert DB Tables
	public static final String FORECAST_ALERT_TABLE    					= "AM_FORECAST_ALERT"; // Forecast Alert Table
	public static final String FORECAST_ALERT_RULE_TABLE  				= "AM_FORECAST_ALERT_RULE"; // Forecast Alert Rule Table
	
	// Archived Data Duration
	public static final String	ARCHIVED_DATA_DURATION_HOURLY	   		= "Hourly";			// Archived data duration for value = 1
	public static final String	ARCHIVED_DATA_DURATION_DAILY   			= "Daily";			// Archived data duration for value = 2

	/**
	 * The product is 86,400,000 and is computed in int arithmetic before widening, which fits
	 * because it stays below Integer.MAX_VALUE.
	 */
	public static final long    MILLIS_PER_DAY    						= 1000 * 60 * 60 * 24;
	
	// Scheduler Startup Delay in millis : 30 - mins
	public static final long 	SCHEDULER_STARTUP_DELAY_MS 				= 30 * 60 * 1000L;	
	
	/**
	 * returns the archive duration value: 1 for hourly, 2 otherwise
	 * @param archivedDataDuration
	 * @return
	 */
	public static int getArchiveDurationValue(String archivedDataDuration){
		// Matching ignores case and any other value, null included, maps to 2, so only "Hourly"
		// gives 1.
		return ARCHIVED_DATA_DURATION_HOURLY.equalsIgnoreCase(archivedDataDuration) ? 1 : 2;
	}

}
