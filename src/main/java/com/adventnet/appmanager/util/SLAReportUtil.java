/*
 * Builds an SQL condition fragment that limits SLA queries to SYS-group monitor types other than
 * Node and snmp-node. A global config flag widens it to URL-group types plus UrlEle and REST API
 * step rows. The no-argument form joins against AM_ManagedObject.
 */
package com.adventnet.appmanager.util;

public class SLAReportUtil
{
	public static final String SLA_PASS_STATUS_VALUE = "PASS";
	public static final String SLA_FAIL_STATUS_VALUE = "FAIL";
	
	public static String getResourceGroupSelectedForSLA ()
	{
		return getResourceGroupSelectedForSLA("AM_ManagedObject");
	}
	
	/**
	 * The argument is spliced unquoted before ".TYPE", so it must name a table or alias present in
	 * the caller's FROM clause.
	 */
	public static String getResourceGroupSelectedForSLA (String managedObjectInstance)
	{
		String resourceGroupCondition = " AM_ManagedResourceType.RESOURCEGROUP IN ('SYS')"+
		" AND AM_ManagedResourceType.RESOURCETYPE ="+managedObjectInstance+".TYPE"+
		" AND AM_ManagedResourceType.RESOURCETYPE NOT IN ('Node','snmp-node')";
		
		if(DBUtil.getGlobalConfigValueasBoolean("am.monitor.sla.include.web.servers"))
		{
			resourceGroupCondition = " ((AM_ManagedResourceType.RESOURCEGROUP IN ('SYS','URL')"+
			" AND AM_ManagedResourceType.RESOURCETYPE = "+managedObjectInstance+".TYPE"+
			" AND AM_ManagedResourceType.RESOURCETYPE NOT IN ('Node','snmp-node')) OR "+
			managedObjectInstance+".TYPE IN ('UrlEle','RESTAPISequence_REST API Step_ROW'))";
		}
		
		return resourceGroupCondition;
	}
}
