package com.calvodex.apminsight.common.logging;

import java.util.logging.Level;

/**
 * Defaults of the APM Insight logs.
 */
public class LoggingConstants {

	/** The log level used when none is configured. */
	public static final Level LOG_LEVEL_DV = Level.WARNING;

	/** Size of one log file and the number of files kept. */
	public static final int LOG_FILE_SIZE = 10 * 1024 * 1024;
	/**
	 * Each log is bounded to about 5 x 10 MB = 50 MB on disk.
	 */
	public static final int LOG_FILE_COUNT = 5;
}
