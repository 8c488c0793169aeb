/*
 * SQL text for the DBPREPOPULATION_STATUS table, which keeps a cold start status per module name;
 * the update binds the new status first, then the module name.
 */
package com.calvodex.appmanager.server.startup.dbprepopulation;

public class PrepopulationConstants {
	
	public static final String SELECT_DBPREPOPULATION_STATUS_QUERY = "SELECT * FROM DBPREPOPULATION_STATUS";
	public static final String SELECT_DBPREPOPULATION_COLD_START_STATUS_QUERY = "SELECT MODULE_NAME, COLD_START_STATUS FROM DBPREPOPULATION_STATUS";
	public static final String UPDATE_COLD_START_STATUS_QUERY = "UPDATE DBPREPOPULATION_STATUS SET COLD_START_STATUS = ? WHERE MODULE_NAME = ?";
}
