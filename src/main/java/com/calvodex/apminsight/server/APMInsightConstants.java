package com.calvodex.apminsight.server;

import java.io.File;
import java.text.SimpleDateFormat;

/** Constants of the APM Insight server: where traces are stored and the keys of the application logs. */
public interface APMInsightConstants {

	/** Trace folder: the "apminsight.tracesdir" system property (default "apminsight") followed by "traces". */
	String TRACE_HOME = System.getProperty("apminsight.tracesdir", "apminsight") + File.separatorChar + "traces";

	/** Trace folder used when TRACE_HOME cannot be created or read. */
	String DEFAULT_TRACE_HOME = "apminsight" + File.separatorChar + "traces";

	/** Prefix of the per-instance trace folders of DEFAULT_TRACE_HOME ("I-" followed by the instance id). */
	String DEFAULT_INS_TRACE_HOME_PREFIX = DEFAULT_TRACE_HOME + File.separatorChar + "I-";

	/** Name of the date folders of traces (not thread safe: callers format one at a time). */
	SimpleDateFormat TRACE_DIR_FMT = new SimpleDateFormat("yyyy-MM-dd");

	/** Fields of the APM records in the application logs. */
	enum APM_APPLOG_KEYS {
		/**
		 * Lowercase so that name() gives the field key as written in the records.
		 */
		applicationid, instanceid
	}
}
