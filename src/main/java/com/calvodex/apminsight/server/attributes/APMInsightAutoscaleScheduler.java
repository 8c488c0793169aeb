/*
 * Periodically removes stale autoscaled cloud instances, then queues itself again on the
 * "APMInsight_DataCleanUp" scheduler. Each run lists auto-suspended instances older than a
 * configured retention period and groups them by application. It hands an instance to
 * processInstance only while that application's remaining instance count stays above one, so a run
 * does not empty an application. processInstance rechecks autoscale support, unmanaged state and
 * maintenance before it deletes agents, refreshes the instance cache and writes an audit entry.
 * Stray records are cleaned next, and run finally schedules its next pass one hour or one day
 * ahead.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.apm.datamgmt.APMInsightDataManager;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class APMInsightAutoscaleScheduler implements Runnable {

	private Scheduler cleanUpScheduler = null;

	/**
	 * Looks up the named scheduler once; run uses it to queue this same object again, so one
	 * instance drives every later pass.
	 */
	public APMInsightAutoscaleScheduler() {
		cleanUpScheduler = Scheduler.getScheduler("APMInsight_DataCleanUp");
	}

	/**
	 * Failures in both cleanup steps are caught and logged, so the rescheduling at the end is
	 * still reached when either of them fails.
	 */
	@Override
	public void run() {
		AMLog.debug("APMInsightAutoscaleScheduler :: run() :: Starting scheduler for clean up non communicating Cloud Instances");
		removeUnusedCloudInstances();
		try {
			APMInsightDataManager.cleanUpStrayRecords();
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: run() :: Exception while cleaning up stray records :: " + e.getMessage());
		}

		boolean isCleanUpByHours = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
		// The global flag chooses the period: 3600000 ms (one hour) when true, otherwise 86400000
		// ms (one day).
		long cleanUpInterval = isCleanUpByHours ? 3600000l : 86400000l;
		AMLog.debug("APMInsightAutoscaleScheduler :: run() :: isCleanUpByHours :: " + isCleanUpByHours + " :: Next Scheduled Run :: "
				+ (System.currentTimeMillis() + cleanUpInterval));
		// Without this call the task would run once; each run queues the next one a full interval
		// from now.
		cleanUpScheduler.scheduleTask(this, System.currentTimeMillis() + cleanUpInterval);

	}

	private void removeUnusedCloudInstances() {
		try {
			int retentionPeriod = Integer.parseInt(DBUtil.getGlobalConfigValue("am.apminsight.autounmanage.retentionperiod"));
			boolean isCleanUpByHours = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
			long rententionInterval = isCleanUpByHours ? 3600000l : 86400000l;
			// retentionPeriod is widened to long by the multiplication. With a retention of 3 in
			// daily units, the cutoff is now minus 3 × 86400000 = 259200000 ms, so instances
			// suspended before that time qualify.
			long cloudInsSwitchPeriod = System.currentTimeMillis() - (retentionPeriod * rententionInterval);

			String fetchUnusedCloudInsQuery = SQLQueryAPI.getSQLString("get.autosuspended.instances.bytime", new Object[] { cloudInsSwitchPeriod });
			AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: Query " + fetchUnusedCloudInsQuery);

			// Reads the first column of each row as an instance ID.
			List<Long> instanceIds = SQLQueryAPI.getAsList(fetchUnusedCloudInsQuery, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

			AuditUtil auditUtil = new AuditUtil();
			Map<Long, Long> instanceIdToAppIdMap = new HashMap<Long, Long>();
			Map<Long, Integer> appIdToInstanceCount = new HashMap<Long, Integer>();

			// Group instances by App ID and track instance counts
			for(Long instanceId : instanceIds) {
				try {
					long appId = APMInsightDBUtil.getAppIdForInsId(instanceId);
					if(appId > 0) {
						instanceIdToAppIdMap.put(instanceId, appId);
						
						// The instance count is fetched once per application, at the first of its
						// instances, and reused for the rest.
						if(!appIdToInstanceCount.containsKey(appId)) {
							ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
							if(appInfo == null) {
								APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: ApplicationInfo is null for App ID: " + appId);
								// A count of 0 makes the second pass skip every instance of this
								// application.
								appIdToInstanceCount.put(appId, 0);
								continue;
							}
							appIdToInstanceCount.put(appId, appInfo.getInstanceCount());
						}
					} else {
						APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: Invalid appId " 
							+ appId + " for instance " + instanceId);
					}
				} catch (Exception e) {
					APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: Exception while grouping instances by App ID for instance "
							+ instanceId + " " + e.getMessage());
				}
			}

			// Process each instance with instance count check to avoid deleting all instances of an application
			for(Long instanceId : instanceIds) {
				Long appId = instanceIdToAppIdMap.get(instanceId);
				if(appId != null && appId > 0) {
					Integer instanceCount = appIdToInstanceCount.get(appId);

					if(instanceCount == null) {
						APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: No instance count found for app "
								+ appId + ", skipping instance " + instanceId);
						continue;
					}

					// The count is decremented after each instance handed over, which keeps one
					// instance in reserve. With a count of 3 and four stale instances, the first
					// two are processed, the count reaches 1, and the last two are left.
					if(instanceCount > 1)  {
						processInstance(instanceId, auditUtil);
						appIdToInstanceCount.put(appId, appIdToInstanceCount.get(appId) - 1);
					}
				} else {
					APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: Skipping instance "
							+ instanceId + " due to invalid appId");
				}
			}

			// Refreshes the instance cache once more after the whole batch.
			APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();
		} catch (Exception e) {
			AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: Exception while cleaning the non communicating Cloud Instances" + e.getMessage());
		}
	}

	private void processInstance(long instanceId, AuditUtil auditUtil) {
		try {
			// Re-reads the application through the instance, so the checks below use current data
			// rather than the counts from the grouping pass.
			ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);

			if(appInfo == null) {
				APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: processInstance :: ApplicationInfo is null for instanceId:"
						+ instanceId + ". Skipping.");
				return;
			}

			// Deletion requires the application to support autoscaling and the instance to be
			// unmanaged and not under maintenance; otherwise the instance is left alone.
			if (InsightUtilApi.isAutoScaleSupported(appInfo.getApplicationId(), "") && InsightUtilApi.isUnManaged(instanceId)
					&& !InsightUtilApi.isUnderMaintenance(instanceId)) {
				// Never delete the last remaining instance of an application
				boolean isLastInstanceOfApp = appInfo.getInstanceCount() == 1;
				if (!isLastInstanceOfApp) {
					ApmInsightAgentManagerAPI.deleteAgents(ResourceType.INSTANCE, instanceId);
					try {
						// A cache refresh failure is only logged, so the audit entry below is
						// still written.
						APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();
					} catch (Exception cacheEx) {
						APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: processInstance :: Failed to update app instance cache after deletion of instance " 
							+ instanceId + " : " + cacheEx.getMessage());
					}
					// The audit entry carries the instance name, which is looked up after the
					// agents have been deleted.
					auditUtil.addChangestoAudit(270, instanceId, "apminsight.autoscale.instance.deleted", new String[] {APMInsightDBUtil.getInstanceInfoForInsId(instanceId).getInstanceName()}, System.currentTimeMillis());
				} else {
					AMLog.debug("APMInsightAutoscaleScheduler :: processInstance :: Skipping deletion of instance "
							+ instanceId + " as it is the last instance of application " + appInfo.getApplicationId());
				}
			}
		} catch (Exception e) {
			AMLog.debug("APMInsightAutoscaleScheduler :: processInstance ::  Exception while cleaning the non communicating Cloud Instances "
					+ instanceId + " " + e.getMessage());
		}
	}

}
