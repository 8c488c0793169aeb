/*
 * A self-repeating polling task for one resource/component pair. The constructor records the pair
 * in two static collections, then either runs once at once on a new thread or queues itself on the
 * regional scheduler pollInterval seconds ahead. Each run reloads the CollectData, takes its
 * current interval, asks the registered collector for ApplnData and hands each result to
 * notifyApplnData. The finally block then schedules the task again, so it repeats until
 * stopMonitoring is set.
 */
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class PerformDataCollection implements Runnable, Cloneable {

    private String resourceName = null;
    private String componentName = null;
    private int pollInterval;
    /**
     * Holds "resourceName\tcomponentName" strings; the handler checks it to avoid starting a
     * second task for the same pair.
     */
    private static ArrayList scheduledList = new ArrayList();
    private ApplnDataCollectionAPI dcApi = null;
    private RegionalDataCollectionAPI rdcApi = null;

    /**
     * When true, the next run returns before its try block, so nothing reschedules it and the
     * chain ends.
     */
    public boolean stopMonitoring = false;

    /**
     * Maps the same "resourceName\tcomponentName" key to the task object itself.
     */
    private static Hashtable scheduledTable = new Hashtable();

    public PerformDataCollection(String resourceName, String componentName, int pollInterval, boolean performImmediate) {
        this.resourceName = resourceName;
        this.componentName = componentName;
        this.pollInterval = pollInterval;
        // Both fields hold the same object, so the registered API must implement both interfaces
        // or the cast fails.
        this.dcApi = (ApplnDataCollectionAPI) com.adventnet.nms.util.NmsUtil.getAPI("ApplnDataCollectionAPI");
        this.rdcApi = (RegionalDataCollectionAPI) dcApi;
        synchronized (scheduledList) {
            scheduledList.add(resourceName + "\t" + componentName);
        }

        synchronized (scheduledTable) {
            scheduledTable.put(resourceName + "\t" + componentName, this);
        }

        // An immediate run happens once on its own thread; from then on the finally block in run
        // keeps the task on the scheduler.
        if (performImmediate) {
            new Thread(this).start();
        } else {
            schedule();
        }
    }

    /**
     * Both overloads ignore their argument and return a field-by-field copy; implementing
     * Cloneable lets Object.clone succeed.
     */
    public Object clone(Runnable[] pdc) {
        try {
            return super.clone();
        } catch (Exception e) {
            throw new InternalError(e.toString());
        }
    }

    public Object clone(Runnable pdc) {
        try {
            return super.clone();
        } catch (Exception e) {
            throw new InternalError(e.toString());
        }
    }

    public static ArrayList getScheduledList() {
        return scheduledList;
    }

    public static Hashtable getScheduledTasks() {
        return scheduledTable;
    }

    public String getResourceName() {
        return resourceName;
    }

    @Override
    public void run() {
        if (stopMonitoring) {
            return;
        }

        try {
            String resourceIdStr = null;
            // If no record is found, nothing is collected, but the task is still rescheduled with
            // the last known interval.
            CollectData data = dcApi.getCollectData(resourceName, componentName);

            if (data != null) {
                pollInterval = data.getPollInterval();

                // the admin server skips resources outside its own id range
                if (com.adventnet.appmanager.util.EnterpriseUtil.isAdminServer() && data.getActive()) {
                    // A missing id, or one above EnterpriseUtil.RANGE, marks the record inactive
                    // so this run collects nothing. A non-numeric id makes parseInt throw; the
                    // catch below logs it and the task is rescheduled.
                    resourceIdStr = com.adventnet.appmanager.util.DBUtil.getResourceIdForResourceNameAndType(resourceName, data.getResourceType());

                    if (resourceIdStr != null) {
                        int resourceId = Integer.parseInt(resourceIdStr);
                        if (resourceId > com.adventnet.appmanager.util.EnterpriseUtil.RANGE) {
                            ApplnLogManager.APPLNOUT.log("CollectData Causing data collection to happen in Admin Server is skipped for resourceId : " + resourceId + " and type : " + data.getResourceType() + " and resourcename :" + data.getResourceName(), 1);
                            data.setActive(false);
                        }
                    } else {
                        ApplnLogManager.APPLNOUT.log("CollectData Causing data collection to happen in Admin Server is skipped for null resourceid and type : " + data.getResourceType() + " and resourcename :" + data.getResourceName(), 1);
                        data.setActive(false);
                    }
                }

                if (data.getActive()) {
                    ApplnLogManager.APPLNOUT.log("Performing Data Collection for type : " + data.getResourceType() + " and resourcename :" + data.getResourceName() + (com.adventnet.appmanager.util.EnterpriseUtil.isAdminServer() ? " with resourceId :" + resourceIdStr : ""), 1);

                    // Looked up with the same "type\tcomponent" key the handler uses for its
                    // collector table.
                    ApplnDataCollectionInf dc = rdcApi.getDataCollectionInterface(data.getResourceType() + "\t" + data.getComponentName());

                    // Only Windows types get a fallback, and it is a fresh instance built on every
                    // run. For other types a null collector throws on the next line; the catch
                    // logs it and the task is rescheduled.
                    if (dc == null && data.getResourceType().startsWith("Windows")) {
                        dc = (ApplnDataCollectionInf) Class.forName(data.getDcClass()).newInstance();
                        dc.initialize(data.getDcXmlName());
                    }

                    ApplnData[] info = dc.getCollectedData(data);

                    if (info != null) {
                        for (int i = 0; i < info.length; i++) {
                            ApplnData applnData = info[i];
                            dcApi.notifyApplnData(applnData, data);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Error while collecting Data : applnKey is ") + resourceName + "\t" + componentName, e);
            e.printStackTrace();
        } finally {
            // Runs after success, skipped collection or any error, so a failing resource keeps
            // being retried every interval.
            schedule();
        }
    }

    /**
     * The 1000L keeps the product in long, so large intervals cannot overflow int. Example:
     * pollInterval 300 queues the next run 300000 ms from now.
     */
    private void schedule() {
        Date d = new Date();
        long scheduleTime = d.getTime() + (pollInterval * 1000L);
        d = new Date(scheduleTime);
        rdcApi.scheduleTask(this, d);
    }

    /**
     * Same timing as schedule, but callable from outside.
     */
    public void reSchedule() {
        Date d = new Date();
        long scheduleTime = d.getTime() + (pollInterval * 1000L);
        d = new Date(scheduleTime);
        rdcApi.scheduleTask(this, d);
    }

    /**
     * Uses the given delay instead of the poll interval; for example, 60 queues the next run 60000
     * ms from now.
     */
    public void scheduleAfter(int afterThisSecs) {
        Date d = new Date();
        long scheduleTime = d.getTime() + (afterThisSecs * 1000L);
        d = new Date(scheduleTime);
        rdcApi.scheduleTask(this, d);
    }
}
