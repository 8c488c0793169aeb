package com.calvodex.apminsight.server;

/** A time range [startTime, endTime] in milliseconds over which APM Insight data is asked. */
public class TimeWindow {

	/**
	 * Immutable; both values are kept as passed.
	 */
	private final long startTime;
	private final long endTime;

	public TimeWindow(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
