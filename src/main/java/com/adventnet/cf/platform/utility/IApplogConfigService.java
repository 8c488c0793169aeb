package com.adventnet.cf.platform.utility;

/**
 * Provides ZLogs data insertion and log type management.
 */
public interface IApplogConfigService {

	/**
	 * Takes a log type name and a payload that is already encoded as a string; this method does
	 * not do the encoding.
	 */
	void insertDataToZLogs(String logType, String encodedData);

	/**
	 * Creates an internal log type in ZLogs.
	 *
	 * @param monitorTypeId the platform monitor type ID.
	 * @param key the key identifying the sub-resource.
	 */
	void createInternalLogType(Long monitorTypeId, String key);

	/**
	 * Generates a dynamic data ID for ZLogs storage.
	 *
	 * @param key an identifier used to scope the ID generation.
	 * @return the generated ID.
	 */
	Long generateDynamicDataId(String key);

}
