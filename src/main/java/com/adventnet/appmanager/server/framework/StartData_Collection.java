package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Started by AMScriptProcess: once MonitorsAdder has registered the monitor types, schedules the
 * data collection (an AM_KeyValueDataCollector on its scheduler) of every monitor whose type is
 * based on "Script Monitor", the way a poll-now does.
 */
class StartData_Collection implements Runnable {

	public void run() {
		// Waits up to three minutes for MonitorsAdder, as AMServerFramework does.
		for (int i = 0; i < 360 && !MonitorsAdder.isCmdone(); i++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
		ArrayList<String[]> monitors = new ArrayList<String[]>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID, TYPE from AM_ManagedObject, AM_MONITOR_TYPES where AM_MONITOR_TYPES.BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME"); //No I18N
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
				int baseid = NewMonitorUtil.getBaseId(monitor[1]);
				DataCollectionControllerUtil.rescheduleCustomDataCollection(Integer.parseInt(monitor[0]), monitor[1], baseid, "Script Monitor"); //No I18N
			} catch (Exception e) {
				AMLog.debug("StartData_Collection : unable to schedule " + monitor[0] + " : " + e.getMessage());
			}
		}
	}
}
