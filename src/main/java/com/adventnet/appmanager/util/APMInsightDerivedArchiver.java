package com.adventnet.appmanager.util;

/**
 * Interface for APM Insight derived metrics archiving.
 */
public interface APMInsightDerivedArchiver {
	
	/**
	 * Archive derived metrics to database.
	 * 
	 * @param applicationID Application id
	 * @param instanceId Instance id
	 * @param servername Server name
	 * @param datetime Timestamp string
	 * @param resourceID Resource id
	 * @param createTime Creation time
	 * @param servertype Server type
	 * @param userData User data flag
	 * @return true if archive operation was successful, false otherwise
	 */
	public boolean archive(String applicationID, String instanceId, String servername, String datetime, 
	    long resourceID, long createTime, String servertype, boolean userData);
			
}
