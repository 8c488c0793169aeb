/*
 * Type codes stored on filter rows: 1 for monitor, 2 for group, 3 for monitor type.
 */
package com.me.apm.core.filters.common;

public enum FilterType {
	MONITOR(1), MONITOR_GROUP(2), MONITOR_TYPE(3);

	private int value;

	private FilterType(int type) {
		value = type;
	}

	public int getValue() {
		return value;
	}
}
