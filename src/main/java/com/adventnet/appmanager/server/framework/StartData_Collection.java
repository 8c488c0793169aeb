package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Started by AMScriptProcess: once MonitorsAdder has registered the monitor types, schedules the
 * data collection (an AM_KeyValueDataCollector on its scheduler) of every monitor whose type is
 * based on "Script Monitor" and of every script, file and directory monitor, the way a poll-now does.
 */
class StartData_Collection implements Runnable {

	/** The types AM_KeyValueDataCollector runs by themselves: user scripts, files and directories. */
	private static final String SCRIPT_TYPES = "('Script Monitor','file','directory')"; //No I18N

	public void run() {
		// Waits up to three minutes for MonitorsAdder, as AMServerFramework does.
		for (int i = 0; i < 360 && !MonitorsAdder.isCmdone(); i++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt ends the run without scheduling anything.
				return;
			}
		}
		// Reached once MonitorsAdder is done or after 360 waits of 500 ms (180 s). Scheduling goes
		// ahead either way.
		ArrayList<String[]> monitors = new ArrayList<String[]>();
		ResultSet rs = null;
		try {
			// The left join keeps file, directory and script monitors whose type has no
			// AM_MONITOR_TYPES row.
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID, TYPE from AM_ManagedObject left join AM_MONITOR_TYPES on AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME where AM_MONITOR_TYPES.BASETYPE='Script Monitor' or AM_ManagedObject.TYPE in " + SCRIPT_TYPES); //No I18N
			// Rows are collected first so the result set is closed before any scheduling starts.
			while (rs.next()) {
				monitors.add(new String[] {rs.getString("RESOURCEID"), rs.getString("TYPE")});
			}
		} catch (Exception e) {
			AMLog.fatal("StartData_Collection : unable to read the script based monitors", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		AMLog.debug("StartData_Collection : scheduling data collection of " + monitors.size() + " monitors");
		for (String[] monitor : monitors) {
			try {
				// The type is matched with its quotes, so only a whole listed name matches and not
				// part of one. These three go to the script scheduler, and the rest go by their
				// base type.
				if (SCRIPT_TYPES.contains("'" + monitor[1] + "'")) {
					DataCollectionControllerUtil.rescheduleScriptDataCollection(Integer.parseInt(monitor[0]), monitor[1]);
					continue;
				}
				int baseid = NewMonitorUtil.getBaseId(monitor[1]);
				DataCollectionControllerUtil.rescheduleCustomDataCollection(Integer.parseInt(monitor[0]), monitor[1], baseid, "Script Monitor"); //No I18N
			} catch (Exception e) {
				// A failing monitor is logged and the rest are still scheduled.
				AMLog.debug("StartData_Collection : unable to schedule " + monitor[0] + " : " + e.getMessage());
			}
		}
	}
}
