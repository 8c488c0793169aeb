package com.calvodex.apminsight.common.logging;

import java.util.logging.Level;

/**
 * The names and level of the APM Insight logs: the collector log of the server side and the
 * client log of the agents' requests. A level set here applies to both at once.
 */
public class LoggingConfig {

	public static final String COLLECTOR_LOGGER = "apminsight";
	public static final String CLIENT_LOGGER = "apminsight_client";

	/**
	 * volatile so a level set on one thread is seen by readers on others.
	 */
	private static volatile Level level = LoggingConstants.LOG_LEVEL_DV;

	public static Level getLevel() {
		return level;
	}

	public static void setLevel(Level newLevel) {
		// null resets to the default WARNING rather than leaving the level unset.
		level = newLevel != null ? newLevel : LoggingConstants.LOG_LEVEL_DV;
		// Applied to the live loggers as well, so a change takes effect without initialize.
		APMInsightLogger.getLogger().setLevel(level);
		APMInsightLogger.getClientLogger().setLevel(level);
	}
}
