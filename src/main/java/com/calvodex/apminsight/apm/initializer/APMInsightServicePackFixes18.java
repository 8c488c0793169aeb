package com.calvodex.apminsight.apm.initializer;

import com.adventnet.appmanager.logging.AMLog;

/**
 * The APM Insight fixes of service pack 18, applied at each start right after those of service
 * pack 17 (APMInsightServicePackFixes17.update), once the query files are loaded. Each fix follows
 * the pattern of service pack 17: done once, marked by its own global config flag. This release
 * holds none of them yet.
 */
public class APMInsightServicePackFixes18 {

	/**
	 * Logs only; the call keeps the start sequence the same once this pack gets fixes.
	 */
	public static void applyFixes() {
		AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes18] [applyFixes] No service pack 18 fix to apply");
	}
}
