/*
 * Lists the inventory report's columns in order, each with a heading and a string index from "1"
 * to "10" that getSelectedColumns compares against.
 */
package com.adventnet.appmanager.inventory;

import com.adventnet.appmanager.util.FormatUtil;

public enum InventoryReportColumnEnum{

		RESOURCEID("am.discovery.listView.resId", "1"),
		DISPLAYNAME ("webclient.topo.objectdetails.displayname", "2"),
		HOST ("Resource Name", "3"),
		TYPE ("am.webclient.common.type.text", "4"),
		RESOURCE_GROUP ("am.mobile.category.txt", "5"),
		POLL ("am.webclient.inventory.report.poll.heading.text", "6"),
		SERVER ("am.webclient.alarm.search.server.text", "7"),
		STATE ("am.webclient.jdk15.thread.state.text", "8"),
		CREATION_TIME ("am.webclient.oracle.dbLinks.createdTime", "9"),
		ASSOCIATED_MONITOR_GROUP ("webclient.fault.details.properties.AssociatedMonitorGroups", "10");
	
	public String displayName = "";
	public String columnIndex="";
	InventoryReportColumnEnum(String displayName, String columnIndex) {
		// The key is resolved through FormatUtil when the enum initializes, and only the resolved
		// text is stored.
		this.displayName = FormatUtil.getString(displayName);
		this.columnIndex = columnIndex;
	}
}
