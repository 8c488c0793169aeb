package com.adventnet.cf.core.action.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class CFLogger.
 */
public class CFLogger {

	/** The logger. */
	private static Logger logger = getDefaultLogger();

	/**
	 * Sets the logger.
	 *
	 * @param log
	 *            the new logger
	 */
	public static void setLogger(Logger log) {
		// A null logger is ignored, so the current one stays.
		if(log != null) {
			logger = log;
		}
	}

	/**
	 * Reset request ID.
	 */
	public static void resetRequestID() {
	}

	/**
	 * Sets the request id.
	 *
	 * @param requestId
	 *            the new request id
	 */
	public static void setRequestId(String requestId) {
	}

	/**
	 * Gets the default logger.
	 *
	 * @return the default logger
	 */
	public static Logger getDefaultLogger() {
		return Logger.getLogger("Site24x7"); //No I18N
	}

	/**
	 * Initialisation error.
	 *
	 * @param msg
	 *            the msg
	 */
	public static void initialisationError(String msg) {
		getDefaultLogger().warning(msg);
	}

	/**
	 * Log.
	 *
	 * @param msg
	 *            the msg
	 */
	public static void log(String msg) {
		// Messages without a level are logged at FINE and are hidden unless the logger is
		// configured to show that level.
		logger.log(Level.FINE, msg);
	}

	/**
	 * Log.
	 *
	 * @param logType
	 *            the log type
	 * @param msg
	 *            the msg
	 */
	public static void log(Level logType, String msg) {
		logger.log(logType, msg);
	}

	/**
	 * Log.
	 *
	 * @param logType
	 *            the log type
	 * @param msg
	 *            the msg
	 * @param throwable
	 *            the throwable
	 */
	public static void log(Level logType, String msg, Throwable throwable) {
		logger.log(logType, msg, throwable);
	}

	/**
	 * Prints the stack trace.
	 *
	 * @param throwable
	 *            the throwable
	 */
	public static void printStackTrace(Throwable throwable) {
		printStackTrace(logger, throwable);
	}

	/**
	 * Prints the stack trace.
	 *
	 * @param logger
	 *            the logger
	 * @param throwable
	 *            the throwable
	 */
	public static void printStackTrace(Logger logger, Throwable throwable) {
		// Logged at SEVERE on the given logger, not the shared one.
		logger.severe(getStackTrace(throwable));
	}

	/**
	 * Gets the stack trace.
	 *
	 * @param throwable
	 *            the throwable
	 * @return the stack trace
	 */
	public static String getStackTrace(Throwable throwable) {
		Writer result = null;
		PrintWriter printWriter = null;
		try {
			result = new StringWriter();
			printWriter = new PrintWriter(result);
			throwable.printStackTrace(printWriter);
			String stackTrace = result.toString();
			return stackTrace;
		} finally {
			try {
				if (printWriter != null) {
					printWriter.close();
				}
			} catch (Exception excp) {
				// Closing errors are logged and swallowed so the stack trace text already built is
				// still returned.
				logger.log(Level.SEVERE, "Exception while closing PrintWriter : ", excp); //No I18N
			}
			try {
				if (result != null) {
					result.close();
				}
			} catch (Exception excp) {
				logger.log(Level.SEVERE, "Exception while closing Writer : ", excp); //No I18N
			}
		}
	}
}
