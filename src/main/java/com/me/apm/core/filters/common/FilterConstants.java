/*
 * Shared constants that the filter rules read when matching events.
 */
package com.me.apm.core.filters.common;

public class FilterConstants {
	public static final int TRAP_TYPE = 3200;
	public static final String MONITOR_GROUP_TYPE = "HAI";
	public static final String FILTER_GLOBAL_TRAP_ACTION = "globalTrapAction";
}
