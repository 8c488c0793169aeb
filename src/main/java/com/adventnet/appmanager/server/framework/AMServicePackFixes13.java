package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

/**
 * The database upgrade fixes of service pack 13, run at every start by AMServicePackFixes and
 * AMServerFramework (see AMServicePackFixes14 to 18 for the later ones).
 *
 * This tree does not hold the fixes of this service pack: nothing in it says what each of them
 * changes (no schema of the older version, no neighbour doing the same). The entry points below
 * therefore apply no fix; the tables this tree creates already have the current form, so a fresh
 * installation needs none of them. Only an installation upgraded from a release older than
 * service pack 13 would.
 */
public class AMServicePackFixes13 {

	/**
	 * Runs at every start, so it must do no harm when repeated. For now it only logs.
	 */
	public void fixIssues() {
		AMLog.debug("AMServicePackFixes13 :: fixIssues() :: no fixes of this service pack are held in this release");
	}

	public void updateEventLogRulesAlertSeverity() {
	}

	public void updateEventLogRulesEventType() {
	}

	public void updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr() {
	}
}
