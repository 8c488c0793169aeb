/*
 * Holds shared string constants as interface fields, which Java makes implicitly public, static
 * and final, so a class can read them qualified or implement the interface to use them
 * unqualified; they cover key names, operation names and action and result labels.
 */
package com.adventnet.appmanager.util;

public interface APMIntegConstants {
	
	public String USERNAME = "userName";
	
	public String IT360_NETWORKS = "Networks";
	public String IT360_TRAFFIC = "Traffic";
	public String OPM_BVNAME = "OPM_BVNAME";
	public String DISPLAYNAME = "DISPLAYNAME"; 
	public String OPERATION_TYPE = "OPERATION_TYPE";
	public String OPERATION_ADD_MODIFY = "AddOrModify";
	
	public String OPERATION_RENAME = "Rename";
	public String OPERATION_DELETE = "Delete";
	public String OPERATION_NWK_DEVICES_REMOVED = "allDevicesRemoved";
	
	public String DEVICES_LIST = "DEVICES_LIST";
	public String INTERFACES_LIST = "INTERFACES_LIST";
	public String BV_OWNERS = "BV_OWNERS";
	public String PATH = "PATH";
	/**
	 * Each action value equals its constant name with the RESPROPS_ACTION_ prefix removed, for
	 * example BV_ADDED.
	 */
	public String RESPROPS_ACTION_BV_ADDED = "BV_ADDED";
	public String RESPROPS_ACTION_BV_UPDATED = "BV_UPDATED";
	public String RESPROPS_ACTION_BV_DELETED = "BV_DELETED";
	
	public String RESPROPS_RESULT_SUCCESS = "SUCCESS";
	public String RESPROPS_RESULT_FAILURE = "FAILURE";
	
	public String RESPROPS_ACTION_IFGROUP_ADDED = "IFGROUP_ADDED";
	public String RESPROPS_ACTION_IFGROUP_UPDATED = "IFGROUP_UPDATED";
	public String RESPROPS_ACTION_IFGROUP_DELETED = "IFGROUP_DELETED";
	public String RESPROPS_ACTION_IFGROUP_RENAMED = "IFGROUP_RENAMED";
	
	public String SITE_DELETE = "DeleteSite";
}
