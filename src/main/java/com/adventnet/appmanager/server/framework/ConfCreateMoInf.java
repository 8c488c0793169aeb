/*
 * Declares the contract for creating managed monitors and updating application resources;
 * CreateEUMMonitor loads an implementation by reflection and uses the returned int as the new
 * monitor id, treating values above zero as success.
 */
package com.adventnet.appmanager.server.framework;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public interface ConfCreateMoInf {
	
	int createMo(Properties props);
	
	/**
	 * This overload takes one String haid, where the next overload takes a viewhaids array.
	 */
	int createMo(String displayName, String monitorType, int pollInt, int baseid, String baseTypeName, String amc,
			String datacollclass, String testURL, boolean datacollsuc, Properties prop, Properties preAuthProps,
			String depdb, String haid, ArrayList resourcesList, boolean parentMo, int parentMoId, int agentId);
	
	/**
	 * Same as the overload above, but takes several view ids as a String array.
	 */
	int createMo(String displayName, String monitorType, int pollInt, int baseid, String baseTypeName, String amc,
			String datacollclass, String testURL, boolean datacollsuc, Properties prop, Properties preAuthProps,
			String depdb, final String[] viewhaids, ArrayList resourcesList, boolean parentMo, int parentMoId,
			int agentId);
	
	/**
	 * Adds a resourceType argument to the array-based overload.
	 */
	int createMo(String displayName, String monitorType, int pollInt, int baseid, String baseTypeName, String amc,
			String datacollclass, String testURL, boolean datacollsuc, Properties prop, Properties preAuthProps,
			String depdb, final String[] viewhaids, ArrayList resourcesList, boolean parentMo, int parentMoId,
			int agentId, int resourceType);

	/**
	 * Can throw SQLException to the caller, unlike the createMo overloads.
	 */
	public int updateManagedApplicationResources(final String cbName, final String moGroupName,
			final String[] resourceNames, final String agentname, Vector overwriteWindowsS) throws SQLException;

}
