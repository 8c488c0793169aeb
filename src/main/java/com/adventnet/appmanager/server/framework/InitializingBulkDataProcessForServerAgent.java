/*
 * Replays all stored server-agent raw data through the data collection processor until one pass
 * finishes without an exception, then triggers failover actions for all agents. Every run also
 * checks agent status against a configurable interval. The task reschedules itself on the
 * APM_ServerAgent scheduler five minutes ahead, whether the run succeeded or failed.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.model.AgentBulkDataInfo;
import com.adventnet.appmanager.serveragent.util.DataCollectionProcessor;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.List;

class InitializingBulkDataProcessForServerAgent implements Runnable{
	/**
	 * Set only after every record has been processed, so an exception inside the loop leaves it
	 * false and the whole replay is retried on the next run.
	 */
	private boolean isbulkProcessDone = false;
	
	@Override
	public void run() {
		try {
			AMLog.serverAgent("Bulkdata initilaizing process started "+isbulkProcessDone);
			if (!isbulkProcessDone) {
				List<AgentBulkDataInfo> dataList = ServerAgentUtil.getRawData();
				for (AgentBulkDataInfo data : dataList) {
					DataCollectionProcessor.getInstance().processData(data.getResourceId(), data.getCollectionTime(), true);
				}
				isbulkProcessDone = true;
				ServerAgentUtil.triggerFailOverActionsForAllAgents();  
			}
			// The interval comes from global config and defaults to 30 minutes. A non-numeric
			// value throws here and skips the status check for this run.
			int minutes = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.server.agentstatus.check.interval.in.minutes", "30"));
			ServerAgentUtil.checkAndUpdateAgentStatus(minutes);
		} catch (Exception e) {
			AMLog.serverAgent("Bulkdata initilaizing process is failed due to this exception : "+e.getMessage());
			e.printStackTrace();
		}finally {
			// The rescheduling sits in finally, so the task repeats every 5 minutes (300,000 ms)
			// even after a failure.
			long nextSchedule = System.currentTimeMillis() + 5*60*1000;
			Scheduler.getScheduler("APM_ServerAgent").scheduleTask(this, nextSchedule);
		}
	}
	
}
