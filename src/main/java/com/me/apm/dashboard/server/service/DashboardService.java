/*
 * Gives static entry points for application dashboards: create, update and fetch each build a new
 * ApplicationDashboard per call, while the profile lookup goes straight to
 * ApplicationDashboardDAO. Creating the default dashboard for an APM Insight app can run at once.
 * For the default monitor instance it is instead polled on a one-thread scheduler until
 * DashboardUtil reports that the default dashboards exist.
 */
package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DashboardUtil;
import com.me.apm.dashboard.server.ApplicationDashboard;
import com.me.apm.dashboard.server.DashboardException;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DashboardService {

	public static int createAppDashboard(ApplicationDashboardModel appDashboard) throws DashboardException {
		return new ApplicationDashboard().createDashboard(appDashboard);
	}

	public static void updateAppDashboard(ApplicationDashboardModel appDashboard) {
		new ApplicationDashboard().updateDashboard(appDashboard);
	}

	public static ApplicationDashboardModel getAppDashboard(int dashboardID, long userID) {
		return new ApplicationDashboard().getDashboard(dashboardID, userID);
	}

	/**
	 * Reads the profile from the DAO directly, skipping the ApplicationDashboard layer that the
	 * other getters use.
	 */
	public static ApplicationDashboardModel getApplicationDashboardInfo(int dashboardID) {
		return ApplicationDashboardDAO.getAppDashboardProfile(dashboardID);
	}

	public static void createDefaultApplicationDashboardForInsightApp(long appID, boolean isDefaultMonitorInstance) {

		
		if (isDefaultMonitorInstance) {
			// Each call makes its own scheduler, and only the shutdown calls inside the task stop
			// it, so every exit path of run must call shutdown.
			ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
			// A one-element array lets the anonymous Runnable change the count, since captured
			// locals must be effectively final.
			final int[] retry = {0};
			final int maxRetries = 10;
			final int timeInterval = 120; // Retry every 120 seconds
			
			AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Adding Default APMInsight Monitor for default Application dashboard for appID: " + appID);
			// The first check runs at once and later ones run 120 seconds after the previous one
			// ends. With maxRetries at 10 the count goes from 0 to 10, so there are at most 11
			// checks over about 1200 seconds before it gives up.
			scheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Retry count: " + retry[0]);
					try {
						if (DashboardUtil.defaultDashboardsCreated) {
							ApplicationDashboard dashboardInstance = new ApplicationDashboard();
							dashboardInstance.createDefaultApplicationDashboardForInsightApp(appID);
							scheduler.shutdown();
							AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Default Application dashboard created for appID: " + appID);
						} else {
							if (retry[0] >= maxRetries) {
								scheduler.shutdown();
								AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Max retries " + maxRetries + " reached for creating default Application dashboard for appID: " + appID);
							}
							retry[0]++;
						}
					} catch (Exception e) {
						// Any failure ends polling for good instead of trying again on the next
						// interval.
						scheduler.shutdown();
						e.printStackTrace();
						AMLog.logClientWidgetErr("DashboardService::createDefaultApplicationDashboardForInsightApp::Error while creating default Application dashboard for appID: " + appID+"::"+e.getMessage());
					}

				}
			}, 0, timeInterval, TimeUnit.SECONDS);
		}else {
			new ApplicationDashboard().createDefaultApplicationDashboardForInsightApp(appID);
		}
	}
}
