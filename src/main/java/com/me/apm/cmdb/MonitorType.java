/*
 * Describes one monitor type. The type identifier is fixed at construction and has no setter,
 * while the display name, parent type, resource group, sub group and HA type id are filled in
 * later through setters. Whether the type counts as HAI is derived from the resource group on each
 * call.
 */
package com.me.apm.cmdb;

import com.me.helpdesk.constants.HelpDeskConstants;

public class MonitorType {
	
	private static final String HAI = "HAI";
	private String monitorType;
	private String monitorTypeDisplayName;
	private String parentMonitorType;
	private String resourceGroup;
	private String subGroup;
	private HelpDeskConstants.CMDBBoolean isHAI = HelpDeskConstants.CMDBBoolean.UNKNOWN;
	private String haTypeId;
	
	private MonitorType()
	{
		
	}
	
	public MonitorType(String monType)
	{
		this.monitorType = monType;
	}

	public String getMonitorTypeDisplayName() {
		return monitorTypeDisplayName;
	}

	public void setMonitorTypeDisplayName(String monitorTypeDisplayName) {
		this.monitorTypeDisplayName = monitorTypeDisplayName;
	}

	public String getParentMonitorType() {
		return parentMonitorType;
	}

	public void setParentMonitorType(String parentMonitorType) {
		this.parentMonitorType = parentMonitorType;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}

	public String getHaTypeId() {
		return haTypeId;
	}

	public void setHaTypeId(String haTypeId) {
		this.haTypeId = haTypeId;
	}

	public String getMonitorType() {
		return monitorType;
	}
	
	public HelpDeskConstants.CMDBBoolean isHAI()
	{
		// A null group yields UNKNOWN. "hai" or "HAI" yields YES because the comparison ignores
		// case. Any other group, such as "Servers", yields NO.
		return resourceGroup==null ? HelpDeskConstants.CMDBBoolean.UNKNOWN : HAI.equalsIgnoreCase(resourceGroup) ? HelpDeskConstants.CMDBBoolean.YES : HelpDeskConstants.CMDBBoolean.NO;
	}
}
