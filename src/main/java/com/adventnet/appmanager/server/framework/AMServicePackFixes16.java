package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.metrack.util.TrackerErrorUtil;

/**
 * The database upgrade fixes of service pack 16, run at every start by AMServicePackFixes,
 * AMServerFramework and MonitorsAdder (see AMServicePackFixes17 and 18 for the later ones).
 *
 * This tree does not hold the fixes of this service pack: nothing in it says what each of them
 * changes (no schema of the older version, no neighbour doing the same). The fix entry points
 * below therefore apply no fix; the tables this tree creates already have the current form, so a
 * fresh installation needs none of them. Only an installation upgraded from a release older than
 * service pack 16 would. metrackCustomFieldsMigration, the error report AMServicePackFixes17 calls,
 * is done for real.
 */
public class AMServicePackFixes16 {

	/**
	 * Runs at every start, so it must stay harmless to repeat. It only logs.
	 */
	public void fixIssues() {
		AMLog.debug("AMServicePackFixes16 :: fixIssues() :: no fixes of this service pack are held in this release");
	}

	/**
	 * These static entry points are called from other classes and change nothing when called.
	 */
	public static void addColumntoAMUnManagedNodes() {
	}

	public static void enableHardwareDCForESXMonitors() {
	}

	public static void updateNTPInterfaceConfig() {
	}

	public void insertServerMonitorTemplateEntry() {
	}

	public void updatePerfPollToEveryPollForSharepointOnlineSites() {
	}

	public void addThresholdConfigForRabbitMQ() {
	}

	public void checkCurrentLogLevelForAudit() {
	}

	public void deleteSINCHConfigWhenDisabled() {
	}

	public void removeStraysInAM_PredefinedThreshold() {
	}

	public void updateNewArgsValueForOffice365AndChildMonitors() {
	}

	public void updateResolvedHostforConfMonitors() {
	}

	public void enableDcComponentsForJBossMonitors() {
	}

	public void updateStopDiscoveryForExistingAzureMonitors() {
	}

	public void updateAzureServicesForExistingAzureMonitors() {
	}

	public void updateWinRMArgsForExistingIISServers() {
	}

	/** Sends a failure of the custom fields migration to the error tracker (like meTrackWidgetPositionMigration of fixes 17). */
	public static void metrackCustomFieldsMigration(String message, Exception e) {
		try {
			// The message is sent with the exception's text under the "CustomFields" category. A
			// null e fails here and is caught below instead of being reported.
			TrackerErrorUtil.insertorUpdateErrorLogDetails(message + " :: " + e.getMessage(), "CustomFields");
		} catch (Exception ex) {
			// A failure to report is only printed and never thrown, so the migration that called
			// this carries on.
			ex.printStackTrace();
		}
	}
}
