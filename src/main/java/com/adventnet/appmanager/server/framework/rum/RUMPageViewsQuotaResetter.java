/*
 * Resets the used page-view quota once per month on the "RUM_PageViewsUsedQuotaResetter"
 * scheduler. Each run compares the last reset time with the month boundary, resets the quota and
 * the onboarding tracker count if needed, then sleeps until the next boundary.
 */
package com.adventnet.appmanager.server.framework.rum;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.metrack.util.APMTouchpointsTrackerUtil;

public class RUMPageViewsQuotaResetter implements Runnable{
	private Scheduler scheduler=null;

	public RUMPageViewsQuotaResetter() {
			scheduler=Scheduler.getScheduler("RUM_PageViewsUsedQuotaResetter");
	}
	
	public void run(){
		AMLog.rumDebug("RUMPageViewsQuotaResetter :: run() :: Starting scheduler :: "+System.currentTimeMillis());
		long resetTime=RUMUtil.getLastResetTime();
		// A last reset time of -1 skips the reset, but the task is still rescheduled.
		if(resetTime !=-1){
			if(resetNow(resetTime)){
				RUMUtil.resetPageViewsUsedQuota();
				APMTouchpointsTrackerUtil.resetCountForMetrack(APMTouchpointsTrackerUtil.Modules.RUM_ONBOARDING.getValue());
			}
		}
		scheduler.scheduleTask(this, System.currentTimeMillis()+getNextScheduleTime());
	}

	private boolean resetNow(long resetTime){
		if(resetTime < RUMUtil.getMonthStartTime(false)) /*if current month time is greater than last reset time*/return true;
		return false;
	}

	private long getNextScheduleTime(){
		// The delay is the time getMonthStartTime(true) returns minus now.
		return (RUMUtil.getMonthStartTime(true)-System.currentTimeMillis());
	}
}
