/*
 * Polls the admin server from a task that reschedules itself, recording each successful contact;
 * one lazily created instance owns the scheduler, whose first run is due at once.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

/**
 *  This Class is to check Admin server is up or not
 */
public class AdminServerStatusUpdater implements Runnable{

	private int statusUpdateTime = 60; // checks every minute
	private boolean shutdown=false;
	Scheduler scheduler = null;
	private static AdminServerStatusUpdater statusUpdater = null;

	private AdminServerStatusUpdater() {
		initialize();
	}

	public static synchronized AdminServerStatusUpdater getInstance() {
		if(statusUpdater == null){
			statusUpdater = new AdminServerStatusUpdater();
		}
		return statusUpdater;
	}

	private void initialize() {
		// A non-empty config value replaces the default of 60 seconds. A non-numeric value makes
		// parseInt throw here, outside the try, so getInstance fails.
		if(!"".equals(DBUtil.getGlobalConfigValue("am.admin.server.status.update.interval"))) {
			statusUpdateTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.server.status.update.interval"));
		}
		try {
			scheduler = Scheduler.createScheduler("AdminServerStatusUpdater",1);
			scheduler.start();
			scheduler.scheduleTask(this,System.currentTimeMillis());
			AMLog.logSyncDebugExt("AdminServerStatusUpdater Thread intiated : statusUpdateTime "+statusUpdateTime);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void run(){
		boolean adminServerCallSuccess = false;
		// Only a successful call refreshes the last-contact time that AdminServerHealthChecker
		// reads, and clears the status message; a failed call leaves both unchanged.
		adminServerCallSuccess = EnterpriseUtil.getAdminServerStatus();
		if(adminServerCallSuccess) {
			AMLog.logSyncDebugExt("AdminServerStatusUpdater :Central last contact time updated");
			EnterpriseUtil.setlastUpdateTimeOfAdminServer();
			EnterpriseUtil.setAdminHealthStatusMessage("");
		}
		// 60 seconds becomes a run 60000 ms later.
		scheduler.scheduleTask(this,System.currentTimeMillis()+(statusUpdateTime*1000));
	}
	
	/**
	 * Takes effect at the next reschedule, since run reads the field every time.
	 */
	public void setStatusUpdateTime(int interval) {
		 statusUpdateTime = interval;
	}
}
