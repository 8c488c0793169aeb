package com.calvodex.apminsight.common.logging;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The loggers of APM Insight (java.util.logging): the collector log for the server side and the
 * client log for the agents' requests, written under logs/apminsight of the installation.
 */
public class APMInsightLogger {

	/**
	 * Until initialize runs, both loggers have no file handler added here.
	 */
	private static Logger logger = Logger.getLogger(LoggingConfig.COLLECTOR_LOGGER);
	private static Logger clientLogger = Logger.getLogger(LoggingConfig.CLIENT_LOGGER);
	private static boolean initialized;

	/** Opens the log files of the named collector log and of the client log. */
	public static synchronized void initialize(String loggerName) {
		// Only the first call takes effect; a later loggerName is ignored.
		if (initialized) {
			return;
		}
		logger = Logger.getLogger(loggerName);
		try {
			// Resolved against the parent of the working directory: with user.dir /opt/app/bin,
			// files go to /opt/app/bin/../logs/apminsight.
			File dir = new File(System.getProperty("user.dir") + File.separator + ".." + File.separator + "logs" + File.separator + "apminsight");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// %g is the rotation generation, giving apminsight0.log to apminsight4.log. Files are
			// appended to, not truncated.
			addFileHandler(logger, new File(dir, loggerName + "%g.log").getPath());
			addFileHandler(clientLogger, new File(dir, LoggingConfig.CLIENT_LOGGER + "%g.log").getPath());
		} catch (Exception e) {
			// A failure here still sets the levels and marks initialization done below, so opening
			// the files is not retried.
			logger.log(Level.WARNING, "APMInsightLogger :: log files could not be opened :: " + e.getMessage());
		}
		logger.setLevel(LoggingConfig.getLevel());
		clientLogger.setLevel(LoggingConfig.getLevel());
		initialized = true;
	}

	private static void addFileHandler(Logger target, String pattern) throws Exception {
		FileHandler handler = new FileHandler(pattern, LoggingConstants.LOG_FILE_SIZE, LoggingConstants.LOG_FILE_COUNT, true);
		handler.setFormatter(new SimpleFormatter());
		target.addHandler(handler);
	}

	public static Logger getLogger() {
		return logger;
	}

	public static Logger getClientLogger() {
		return clientLogger;
	}

	/** Logs a stack trace, one frame a line. */
	public static void logStackTrace(Level level, StackTraceElement[] stackTrace) {
		// Only the collector logger's level decides, and the trace is written to that logger.
		if (stackTrace == null || !logger.isLoggable(level)) {
			return;
		}
		StringBuilder trace = new StringBuilder();
		for (StackTraceElement element : stackTrace) {
			trace.append("\tat ").append(element).append('\n');
		}
		logger.log(level, trace.toString());
	}
}
