package com.adventnet.appmanager.applog.logger.impl;

import java.util.logging.Level;

import com.adventnet.appmanager.logging.AMLog;
import com.site24x7.applog.wrapper.logger.AppLogger;

/**
 * The logger the log-analytics (applog) code writes through: the applog agent's log of the
 * product, errors (SEVERE) with their cause.
 */
public class CommonLogger implements AppLogger {

	@Override
	public void log(Level level, String message) {
		log(level, message, null);
	}

	@Override
	public void log(Level level, String message, Throwable thrown) {
		// A throwable sends the message to the error log whatever the level. Other levels without
		// one go to the plain log.
		if (Level.SEVERE.equals(level) || thrown != null) {
			AMLog.logApplogAgentErr(message, thrown);
		} else {
			AMLog.logApplogAgent(message);
		}
	}
}
