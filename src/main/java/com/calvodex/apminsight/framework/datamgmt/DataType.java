package com.calvodex.apminsight.framework.datamgmt;

/**
 * The granularity of APM Insight data: raw samples, hourly and daily roll-ups, and meta data
 * (names and details of the entities). getType() is the code stored with partition entries.
 */
public enum DataType {
	/**
	 * These codes are stored with partition entries, so changing one breaks the link to entries
	 * already stored.
	 */
	RAW(1),
	HOURLY(2),
	DAILY(3),
	META(4);

	private final int type;

	DataType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
