// Stand-in for the maker's EUM library (com.calvodex.eum): the collectors' log, written through java.util.logging.
package com.calvodex.eum.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EUMLog {
	private static final Logger LOG = Logger.getLogger("com.calvodex.eum");

	public static void log(String message) {
		LOG.info(message);
	}

	public static void debug(String message) {
		LOG.fine(message);
	}

	public static void log(String message, Throwable t) {
		LOG.log(Level.INFO, message, t);
	}
}
