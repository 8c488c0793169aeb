package com.me.apm.core.common.api;

import com.me.apm.core.EUM.EUMAgentViews;
import com.me.apm.core.actions.traps.TrapActionView;
import com.me.apm.core.alarms.AlarmView;
import com.me.apm.core.common.monitors.MonitorView;

/**
 * 
 * If a specific form of JSON of an entity is needed for a particular context
 * in the application, add a view in this enum.
 *
 */

public enum APMJSonViews {
	
	/** 
	 * This will represent the monitor with basic details.   
	 */
	MONITOR_VIEW_BASIC(MonitorView.Basic.class), 
	
	/**
	 * This will represent the global traps. 
	 */
	GLOBAL_TRAP_ACTION_VIEW(TrapActionView.Global.class),
	
	/**
	 * This view will be used while creating a new monitor.   
	 */
	MONITOR_VIEW_NEW(MonitorView.NewMonitor.class),
	
	/**
	 * This view will be used in monitor table view page.
	 */
	MONITOR_TABLE_VIEW(MonitorView.MonitorTableView.class),
	
	/**
	 * This will represent the alarms with basic details.
	 */
	ALARM_BASIC_VIEW(AlarmView.Basic.class),
	
	/**
	 * This will represent the alarms with extended details.
	 */
	ALARM_EXTENDED_VIEW(AlarmView.Extended.class),
	
	/**
	 * EUM monitor addition view
	 */
	EUM_MONITOR_ADDITION(EUMAgentViews.MonitorAddition.class),
	
	/**
	 * EUM Tab view
	 */
	EUM_TAB(EUMAgentViews.EUMTab.class);

	/**
	 * Each constant maps to a view class whose fields are chosen for that output, so a new context
	 * needs a new constant with its own class.
	 */
	Class<?> viewClass;
	
	APMJSonViews(Class<?> className) {
		this.viewClass=className;
	}
	public Class<?> getViewClass(){
		return viewClass;
	}
	
}
