/*
 * Runs one check task per resource every minute on a shared static scheduled pool. Each task reads
 * the resource's last ping time and applies a critical availability or a warning health state when
 * no ping has arrived within the configured minutes. A static concurrent map from resource id to
 * future blocks duplicate tasks and lets stopHBMThread cancel them. addHBMThread creates the pool
 * on demand, and a task removes itself once its loaded config lacks pingName.
 */
package com.calvodex.appmanager.server.heartbeat.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class HeartBeatStatusCheck {

	/**
	 * Static, so all instances share one pool. addHBMThread recreates it when it is null or shut
	 * down.
	 */
	private static ScheduledExecutorService scheduledExecutorService = null;
	/**
	 * Holds one future per resource id; a present key means a task is already scheduled.
	 */
	private static Map<Integer, ScheduledFuture<?>> scheduledFuture = new ConcurrentHashMap<>();

	public void initHBMThread() {

		int threadCount = 5;

		try {
			threadCount = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.heartbeat.thread.count", "5"));
			// Clamps the count to 1–25, so 40 becomes 25 and 0 becomes 1. A parse failure keeps
			// the default of 5.
			threadCount = Math.min(Math.max(threadCount, 1), 25);
		} catch(Exception e) {
			AMLog.debug("HeartBeatStatusCheck :: initHBMThread() :: Exception while getting HeartBeat Monitor Thread Count :: " + e.getMessage());
		}

		AMLog.debug("HeartBeatStatusCheck :: initHBMThread() :: Initializing HeartBeat Monitor Thread :: Thread Pool size :: " + threadCount);
		// Each call replaces the static reference; tasks already scheduled stay on the pool they
		// were submitted to.
		scheduledExecutorService = Executors.newScheduledThreadPool(threadCount);
	}

	public void addHBMThread(int resourceId) {

		if(scheduledExecutorService == null || scheduledExecutorService.isShutdown()) initHBMThread();

		if(scheduledFuture.containsKey(resourceId)) {
			AMLog.debug("HeartBeatStatusCheck :: addHBMThread() :: Task already exists for the resource :: " + resourceId);
			return;
		}

		try
		{
			AMLog.debug("HeartBeatStatusCheck :: addHBMThread() :: Adding task for the resource :: " + resourceId);
			HBMMonitorThread hbmThread = new HBMMonitorThread(resourceId);
			// The initial delay of 0 runs the first check at once, then once a minute. If
			// scheduling throws, nothing is stored, so a later call can try again.
			scheduledFuture.put(resourceId, scheduledExecutorService.scheduleAtFixedRate(hbmThread, 0, 1, TimeUnit.MINUTES));
		}
		catch(Exception e) {
			AMLog.debug("HeartBeatStatusCheck :: addHBMThread() :: Exception while adding task for the resource :: " + resourceId + " :: Message :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void stopHBMThread(int resourceId) {

		if(scheduledFuture.containsKey(resourceId)) {
			AMLog.debug("HeartBeatStatusCheck :: stopHBMThread() :: Stopping task for the resource :: " + resourceId);
			ScheduledFuture<?> future = scheduledFuture.get(resourceId);
			// cancel(true) interrupts a run in progress. Removing the entry lets addHBMThread
			// schedule the resource again.
			if(future != null) future.cancel(true);
			scheduledFuture.remove(resourceId);
		}
		else {
			AMLog.debug("HeartBeatStatusCheck :: stopHBMThread() :: No task found for the resource :: " + resourceId);
		}
	}

	class HBMMonitorThread implements Runnable {

		int resourceId = -1;

		public HBMMonitorThread(int resourceId)
		{
			this.resourceId = resourceId;
		}

		@Override
		public void run()
		{
			// Created before the try so the finally block can read it. If loading fails, props
			// stays empty, lacks pingName, and the task stops itself.
			Properties props = new Properties();
			try
			{
				// Availability and health attribute ids of the heartbeat monitor
				int availabilityid = 68451;
				int healthid = 68452;
				long currentTime = System.currentTimeMillis();
				long lastPingTime = -1;

				props = NewMonitorUtil.getArgsasProps("Heartbeat", String.valueOf(resourceId));

				// Unmanaged or in-maintenance resources skip all checks for this run; the finally
				// block still executes.
				if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)) ||
						DataCollectionControllerUtil.underMaintenance(resourceId, availabilityid, System.currentTimeMillis())) {
					return;
				}

				ArrayList<ArrayList> result = DBUtil.getRows("SELECT LASTPINGTIME FROM HEARTBEAT_MONITOR WHERE RESOURCEID=" + resourceId);

				// Without a row no ping has been recorded yet, so no state is applied.
				if(!result.isEmpty()) {
					String lastPing = (String) result.get(0).get(0);
					lastPingTime = Long.parseLong(lastPing);
					// A missing threshold becomes -1, which the > 0 guards below skip.
					long criticalThreshold = StringUtils.isNotEmpty(props.getProperty("criticalNoPingThreshold")) ? Long.parseLong(props.getProperty("criticalNoPingThreshold")) : -1;
					long warnThreshold = StringUtils.isNotEmpty(props.getProperty("warnNoPingThreshold")) ? Long.parseLong(props.getProperty("warnNoPingThreshold")) : -1;
					AMThresholdApplier thresholdobj = new AMThresholdApplier();
					// Critical is tested first, so at most one state applies per run. Example:
					// critical 10, warn 5, last ping 7 minutes ago gives 420000 ms, which exceeds
					// 300000 but not 600000, so the warning branch runs.
					if (criticalThreshold > 0 && (currentTime - lastPingTime) > (criticalThreshold * 60 * 1000L)) {
						String message = FormatUtil.getString("am.webclient.heartbeat.error.critical.ping", new String[] { criticalThreshold + "" });
						thresholdobj.applyThreshold(resourceId, availabilityid, 0L, currentTime, message);
						new AMRCAnalyser().applyRCA(resourceId, healthid, currentTime);
					}
					else if (warnThreshold > 0 && (currentTime - lastPingTime) > (warnThreshold * 60 * 1000L)) {
						String message = FormatUtil.getString("am.webclient.heartbeat.error.critical.ping", new String[] { warnThreshold + "" });
						// The warning branch reuses the critical-ping message key filled with the
						// warning minutes and passes it with 1 to applyRCA.
						new AMRCAnalyser().applyRCA(resourceId, healthid, currentTime, message, 1);
					}
				}
			}
			catch(Exception e) {
				// Catching here keeps the fixed-rate schedule alive, since an exception escaping
				// run would suppress later executions.
				e.printStackTrace();
				return;
			}
			finally {
				// Runs on every exit, including the early returns above, and cancels this task
				// when the loaded config has no pingName.
				if(!props.containsKey("pingName")) stopHBMThread(resourceId);
			}
		}
	}
}
