/*
 * Runs periodically on the autoscaling scheduler to suspend and reactivate monitored cloud
 * instances according to agent communication. Each run walks every application. It first copies
 * the cached last agent communication time into the database. Then, for applications that support
 * autoscaling, it unmanages instances that stopped communicating and are unavailable, and manages
 * again the auto-suspended instances whose agents talk again. Both paths collect instances into a
 * list, act on the whole batch through the agent manager, then update the auto-suspended cache,
 * the autosuspended-instances table and the audit log for each instance.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class APMInsightManageUnmanager implements Runnable{

    /**
     * Obtained from the named autoscaling scheduler in the constructor; run() queues itself on it
     * again for the next pass.
     */
    private Scheduler apmInsightmanageUnmanageScheduler=null;

    /**
     * Audit message keys; addAuditLogMessage picks one by event, by resource kind and by whether
     * resource-id key reuse is enabled.
     */
    private static final String MANAGE_AUDITLOG_INSTANCE_REUSE = "apminsight.autoscale.instance.audit.managed.reuse";
    private static final String MANAGE_AUDITLOG_INSTANCE = "apminsight.autoscale.instance.audit.managed";
    private static final String MANAGE_AUDITLOG_APPLICATION_REUSE = "apminsight.autoscale.application.audit.managed.reuse";
    private static final String MANAGE_AUDITLOG_APPLICATION = "apminsight.autoscale.application.audit.managed";

    private static final String UNMANAGE_AUDITLOG_INSTANCE_REUSE = "apminsight.autoscale.instance.audit.unmanaged.reuse";
    private static final String UNMANAGE_AUDITLOG_INSTANCE = "apminsight.autoscale.instance.audit.unmanaged";
    private static final String UNMANAGE_AUDITLOG_APPLICATION_REUSE = "apminsight.autoscale.application.audit.unmanaged.reuse";
    private static final String UNMANAGE_AUDITLOG_APPLICATION = "apminsight.autoscale.application.audit.unmanaged";

    public APMInsightManageUnmanager (){
        apmInsightmanageUnmanageScheduler = Scheduler.getScheduler("APMInsight_Autoscaling");
    }

    /**
     * Static, so every instance of this class reads and writes the same flag through the accessors
     * below.
     */
    private static boolean isAutoscaleAction = true;

    @Override
    public void run() {
        // The config value is in minutes, e.g. 5 gives 5 × 60000 = 300000 ms between runs. It is
        // read before the try, so the finally block can use it.
        Long nextScheduledTime = 60000L * Long.parseLong(DBUtil.getGlobalConfigValue("am.apminsight.manage.unmanage.scheduler.time"));
        try {
            AMLog.debug("APMInsightManageUnmanager :: run() :: Starting scheduler for Auto-manage & Auto-unmanage action");
            Map<Long, ApplicationInfo> infoMap = APMInsightDBUtil.getAllApplicationInfo();
            for (ApplicationInfo appInfo : infoMap.values()) {
                if (appInfo == null) {
                    continue;
                }
                Long applicationId = appInfo.getApplicationId();
                // Done for every application, before the autoscale check, so applications without
                // autoscaling still get their communication time stored.
                checkAndUpdateAgentCommunicationTimeForApplication(applicationId);
                if (!InsightUtilApi.isAutoScaleSupported(appInfo.getApplicationId(), "")) {//checking for auto-manage or unmanage application
                    continue;
                }
                // Suspension runs before reactivation in the same pass. Each method catches its
                // own exceptions, so a failure for one application doesn't stop the loop.
                checkAndSuspendNonCommunicatingMonitors(appInfo, applicationId);
                checkAndManageCommunicatingMonitors(appInfo, applicationId);
            }
            AMLog.debug("APMInsightManageUnmanager :: run() :: Next Scheduled Run :: " + (System.currentTimeMillis() + nextScheduledTime));
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception in APMInsightManageUnmanage scheduler");
        }
        finally {
            // In finally so the next run is queued whether or not the loop threw; the caught
            // exception is logged without its stack trace.
            apmInsightmanageUnmanageScheduler.scheduleTask(this, System.currentTimeMillis()+nextScheduledTime);
        }
    }

    public boolean isAutoscaleAction() {
        return isAutoscaleAction;
    }

    public void setAutoscaleAction(boolean autoscaleAction) {
        isAutoscaleAction = autoscaleAction;
    }

    /**
     * Collects the cloud instances of one application that qualify for auto-unmanage, then
     * unmanages them in one batch. Instances in maintenance or already unmanaged are skipped, and
     * instances with no stored info are never candidates here.
     */
    private void checkAndSuspendNonCommunicatingMonitors(ApplicationInfo appInfo, Long applicationId) {
        try{
            List<Long> instancesToBeUnmanaged = new ArrayList<>();
            for (Long instanceId : appInfo.getInstanceIds()) {
                if (InsightUtilApi.isUnderMaintenance(instanceId) || InsightUtilApi.isUnManaged(instanceId)) {//skip resources in Maintenance/Unmanage state
                    continue;
                }
                InstanceInfo iInfo=APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                if(iInfo!=null && iInfo.isCloudIns()) {
                    getUnmanageInstanceList(instanceId, instancesToBeUnmanaged);
                }
            }
            if(!instancesToBeUnmanaged.isEmpty()) {
                unmanageInstances(instancesToBeUnmanaged);
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while unmanaging Auto scale supported monitor : "+applicationId);
        }
    }

    /**
     * Adds the instance only when its agent has been silent longer than the configured limit in
     * minutes and its availability is NOTAVAILABLE. E.g. a limit of 10 gives a cutoff of now minus
     * 600000 ms, so an unavailable instance last heard 11 minutes ago is added. Any exception
     * skips just this instance.
     */
    private void getUnmanageInstanceList(Long instanceId, List<Long> instancesToBeUnmanaged) {
        try {
            long lastCommTime = APMInsightDBUtil.getAgentLastCommunicatedTime(instanceId);
            String timeLimit = DBUtil.getGlobalConfigValue("am.apminsight.noncommunicating.time.limit");
            AvailabilityState insAvailabilityState = AttributeAndThresholdAPI.getAvailability(instanceId, ResourceType.INSTANCE);
            if (lastCommTime < (System.currentTimeMillis() - (Long.parseLong(timeLimit) * 60 * 1000)) && insAvailabilityState.equals(AvailabilityState.NOTAVAILABLE)) { //unmanage the monitors if last communication time goes beyond the specified time limit (in minutes) and the instance is not available
                instancesToBeUnmanaged.add(instanceId);
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while fetching non communicating monitors : "+instanceId);
        }
    }

    /**
     * Calls the agent manager once for the whole batch before any bookkeeping; if that call
     * throws, no instance is marked in the cache, table or audit log. The loop marks each instance
     * in the user-scoped auto-suspended cache map, which activateInstances later clears.
     */
    private void unmanageInstances(List<Long> instancesToBeUnmanaged) {
        try {
            ApmInsightAgentManagerAPI.autoscaleUnmanageAgents(instancesToBeUnmanaged.toArray(new Long[0]));
            for (Long instanceId : instancesToBeUnmanaged){
                InstanceInfo iInfo=APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                // A missing info record still gets an audit entry, with an empty name.
                String instanceName=iInfo !=null ? iInfo.getInstanceName() : "";
                APMInsightCacheAPI.addToMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), String.valueOf(instanceId), "true");
                executeDBOperations(instanceId, false, APMInsightUtil.APMEvent.UNMANAGE);
                addAuditLogMessage(instanceId, instanceName, false, APMInsightUtil.APMEvent.UNMANAGE);
                AMLog.debug("APMInsightManageUnmanager :: unmanageInstance :: UnManage Action completed for the Instance"+instanceId);
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while auto-unmanaging monitors : "+instancesToBeUnmanaged);
        }
    }

    /**
     * Finds auto-suspended instances of one application whose agents communicate again and manages
     * them in one batch. Unlike the suspend path, instances with no stored info are also
     * considered, and nothing is done when the application was suspended manually.
     */
    private void checkAndManageCommunicatingMonitors(ApplicationInfo appInfo, Long applicationId) {
        try {
            List<Long> instancesToBeActivated = new ArrayList<>();
            List<Long> autoSuspendedInstanceList = InsightUtilApi.getAutoSuspendedInstanceListFromDB(applicationId);
            String communicatingInsCacheKey = APMInsightCacheAPI.getCacheKeyWithId("APM_COMMUNICATING_AUTOSUSPENDED_INSTANCES", applicationId);
            // processInstance removes entries from this map in memory; the changed map is written
            // back to the cache only after the manage call in activateInstances.
            Map<String, String> communicatingInsCacheValue = APMInsightCacheAPI.getMap(communicatingInsCacheKey);
            boolean isAutosuspendedApp = InsightUtilApi.isAutoScaleSupported(applicationId, "") && !InsightUtilApi.isManuallySuspendedApp(applicationId);
            for (Long instanceId : appInfo.getInstanceIds()) {
                InstanceInfo iInfo=APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                if ( (iInfo==null || iInfo.isCloudIns()) && isAutosuspendedApp) { // only cloud instances (or instances without info) of applications that are not manually suspended
                    processInstance(instanceId, autoSuspendedInstanceList, communicatingInsCacheValue, instancesToBeActivated);
                }
            }
            if (!instancesToBeActivated.isEmpty()) {
                activateInstances(instancesToBeActivated, communicatingInsCacheKey, communicatingInsCacheValue);
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while managing Auto scale supported monitor : "+applicationId);
        }
    }

    /**
     * An instance qualifies only if its agent communicated within the last 300000 ms (5 minutes),
     * it is unmanaged, and the database lists it as auto-suspended, so manually unmanaged
     * instances are left alone. E.g. last contact 2 minutes ago passes, 6 minutes ago does not.
     */
    private void processInstance(Long instanceId, List<Long> autoSuspendedInstanceList, Map<String, String> communicatingInsCacheValue, List<Long> instancesToBeActivated) {
        try {
            boolean isUnmanaged = InsightUtilApi.isUnManaged(instanceId);
            long lastCommTime = APMInsightDBUtil.getAgentLastCommunicatedTime(instanceId);
            if ((lastCommTime > (System.currentTimeMillis() - 300000L)) && isUnmanaged && autoSuspendedInstanceList.contains(instanceId)) { //manage the monitors if their last communication time is within 5 min and the instance is unmanaged and auto-suspended
                instancesToBeActivated.add(instanceId);
                communicatingInsCacheValue.remove(String.valueOf(instanceId));
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while processing manage operation for Auto scale supported monitor : "+instanceId);
        }
    }

    /**
     * Manages the batch first and then stores the pruned communicating-instances map under its
     * cache key. It then undoes, for each instance, what unmanageInstances recorded: the
     * auto-suspended cache entry, the table row and the audit message.
     */
    private void activateInstances(List<Long> instancesToBeActivated, String communicatingInsCacheKey, Map<String, String> communicatingInsCacheValue) {
        try {
            ApmInsightAgentManagerAPI.autoscaleManageAgents(instancesToBeActivated.toArray(new Long[0]));
            APMInsightCacheAPI.addToCache(communicatingInsCacheKey, communicatingInsCacheValue);
            for(Long instanceId : instancesToBeActivated) {
                String insName = "";
                InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                if (iInfo != null) {
                    insName = iInfo.getInstanceName();
                }
                APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"),instanceId);
                executeDBOperations(instanceId, false, APMInsightUtil.APMEvent.MANAGE);
                addAuditLogMessage(instanceId, insName, false, APMInsightUtil.APMEvent.MANAGE);
                AMLog.debug("APMInsightManageUnmanager :: manageInstance :: Manage Action completed for the Instance"+instanceId);
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while auto-managing monitors : "+instancesToBeActivated);
        }
    }

    /**
     * Picks one of the eight message keys by event, by whether the resource is an application, and
     * by the key-reuse config flag. Any event other than MANAGE gets an unmanage message, and a
     * missing flag value parses as false.
     */
    private void addAuditLogMessage(Long resourceId, String resourceName, boolean isApp, APMInsightUtil.APMEvent event){
        Boolean reuseKeyEnabled = Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.apminsight.key.reuse.resourceid"));
        String message;
        if(APMInsightUtil.APMEvent.MANAGE.equals(event)){ //Auditlog for Manage
            if(isApp){
                message = reuseKeyEnabled ? MANAGE_AUDITLOG_APPLICATION_REUSE : MANAGE_AUDITLOG_APPLICATION;
            }
            else{
                message = reuseKeyEnabled ? MANAGE_AUDITLOG_INSTANCE_REUSE : MANAGE_AUDITLOG_INSTANCE;
            }
        }
        else{ //Auditlog for UnManage
            if(isApp){
                message =  reuseKeyEnabled ? UNMANAGE_AUDITLOG_APPLICATION_REUSE : UNMANAGE_AUDITLOG_APPLICATION;
            }
            else{
                message =  reuseKeyEnabled ? UNMANAGE_AUDITLOG_INSTANCE_REUSE : UNMANAGE_AUDITLOG_INSTANCE;
            }
        }
        new AuditUtil().addChangestoAudit(270, resourceId, message, new String[]{resourceName}, System.currentTimeMillis());
    }

    /**
     * Records the state change for the monitor and, for instances only, updates their
     * autosuspended-instances row. MANAGE fills the query with 0 and -1, any other event with 1
     * and the current time, and both end with the resource id. Failures are logged and swallowed,
     * so callers go on to the audit entry.
     */
    private void executeDBOperations(Long resourceId, boolean isApp, APMInsightUtil.APMEvent event) {
        try{
            Object[] params;
            if(APMInsightUtil.APMEvent.MANAGE.equals(event)){
                params = new Object[]{0, -1, resourceId};
            }
            else {
                params = new Object[]{1, System.currentTimeMillis(), resourceId};
            }
            APMInsightUtil.updateMonitorStateChangeMode(resourceId, APMInsightUtil.APMEvent.MANAGE.equals(event), isApp);
            if(!isApp){
                String query = SQLQueryAPI.getSQLString("update.autosuspended.instances", params);
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }
        }
        catch(Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while executing DB Operations for the monitor : "+resourceId);
        }
    }

    /**
     * Copies the application's cached last agent communication time into the database through the
     * update.application.commtime query and logs it at INFO on each call. Being static, it needs
     * no scheduler instance; exceptions are logged with their stack trace and not rethrown.
     */
    public static void checkAndUpdateAgentCommunicationTimeForApplication(Long applicationId) {
        try {
                String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("AGENT_LAST_COMMUNICATION_TIME", applicationId);
                Long lastCommunication = StringUtils.getAsLong(APMInsightCacheAPI.getSimpleValue(cacheKey));
                String lastCommTimeQuery = SQLQueryAPI.getSQLString("update.application.commtime",new Object[]{ lastCommunication, applicationId });
                SQLQueryAPI.executeUpdate(lastCommTimeQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                APMInsightLogger.getLogger().log(Level.INFO, "[checkAndUpdateAgentCommunicationTimeForApplication] :: Agent with id {0} last communicated time is ::{1}.", new Object[]{applicationId, lastCommunication});
        }
        catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while updating agent communication time for application: "+ applicationId, e);
        }
    }

}
