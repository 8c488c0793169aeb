/*
 * Watches one running bulk action for probes that stop reporting, and fails a probe after repeated
 * timeouts. One shared instance owns a single daemon scheduler thread, and startMonitoring
 * schedules checkProbeTimeouts for the given context every 30 seconds. A flag stops a second call
 * from scheduling another task until stopMonitoring clears it. Each check skips probes already
 * SUCCESS or FAILED and counts a timeout for any that hasTimedOut reports. Once
 * hasExceededMaxTimeouts(3) holds, the probe's status is rewritten as failed with its entity IDs
 * and handed to BulkActionContext.updateProbeStatus. The task stops itself once the context leaves
 * IN_PROGRESS.
 */
package com.me.apm.bulkactions.core;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.bulkactions.model.BulkActionState;
import com.me.apm.bulkactions.model.BulkActionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Timeout monitor that tracks probe timeouts and marks probes as failed after 3 timeouts.
 */
public class ProbeTimeoutMonitor {
    
    private static final ProbeTimeoutMonitor INSTANCE = new ProbeTimeoutMonitor();
    
    private final ScheduledExecutorService scheduler;
    /**
     * One flag for the whole monitor, not per action: while it is true, startMonitoring for any
     * other action returns without scheduling.
     */
    private volatile boolean isRunning = false;
    private volatile ScheduledFuture<?> monitoringTask;
    
    private ProbeTimeoutMonitor() {
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ProbeTimeoutMonitor");
            // Daemon, so a pending check never keeps the JVM from exiting.
            t.setDaemon(true);
            return t;
        });
    }
    
    public static ProbeTimeoutMonitor getInstance() {
        return INSTANCE;
    }
    
    /**
     * Starts monitoring for a specific bulk action
     */
    public synchronized void startMonitoring(BulkActionContext context) {
        if (context == null) {
            AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Cannot start monitoring with null context");
            return;
        }
        if (isRunning) {
            AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Monitoring already running for action: " + context.getActionId());
            return;
        }
        
        isRunning = true;
        
        // Schedule monitoring task every 30 seconds
        monitoringTask = scheduler.scheduleAtFixedRate(() -> {
            // Every run works on this captured context; another context is only picked up after
            // stopMonitoring and a new start.
            checkProbeTimeouts(context);
        }, 30000, 30000, TimeUnit.MILLISECONDS);
        
        AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Started probe timeout monitoring for action: " + context.getActionId());
    }
    
    /**
     * Stops monitoring
     */
    public synchronized void stopMonitoring() {
        isRunning = false;
        
        if (monitoringTask != null && !monitoringTask.isCancelled()) {
            // cancel(false) lets a check that is already running finish, and clearing the field
            // lets the next startMonitoring schedule afresh.
            monitoringTask.cancel(false);
            monitoringTask = null;
        }
        
        AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Stopped probe timeout monitoring");
    }
    
    /**
     * Checks all probes for timeouts
     */
    private void checkProbeTimeouts(BulkActionContext context) {
        if (context == null || context.getCurrentState() != BulkActionState.IN_PROGRESS) {
            // This runs on the scheduler thread, so the task cancels its own future; the current
            // run returns and no further run starts.
            stopMonitoring(); // Stop monitoring if no longer in progress
            return;
        }
        
        Map<String, BulkActionStatus> probeStatusMap = context.getProbeStatusMap();
        
        // Entries are put again for the same key during this loop by updateProbeStatus; with the
        // context's default ConcurrentHashMap that does not throw ConcurrentModificationException.
        for (Map.Entry<String, BulkActionStatus> entry : probeStatusMap.entrySet()) {
            String probeId = entry.getKey();
            BulkActionStatus status = entry.getValue();
            
            // Skip if already completed
            if (status.getOverallState() == BulkActionState.SUCCESS || 
                status.getOverallState() == BulkActionState.FAILED) {
                continue;
            }
            
            // Check if probe has timed out
            long timeoutMillis = 60000;
            // The 60000 ms limit is twice the 30000 ms interval between checks.
            if (status.hasTimedOut(timeoutMillis)) {
                handleProbeTimeout(context, probeId, status);
            }
        }
    }
    
    /**
     * Handles a probe timeout
     */
    private void handleProbeTimeout(BulkActionContext context, String probeId, BulkActionStatus status) {
        // The count lives on the status object, so it carries over between scheduled runs.
        status.incrementTimeoutCount();
        
        AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Probe " + probeId + " timeout detected (count: " + 
                status.getTimeoutCount() + "/3)");
        
        // Check if exceeded maximum timeouts
        if (status.hasExceededMaxTimeouts(3)) {
            markProbeAsFailed(context, probeId, status);
        } else {
            // Update last updated time to reset timeout window
            status.updateLastUpdated();
            // On the first detection this reads "Retry 1/3"; refreshing the last-updated time just
            // before restarts the timeout window for the next check.
            status.setMessage("Probe timeout detected. Retry " + status.getTimeoutCount() + "/3");
        }
    }
    
    /**
     * Marks a probe as failed after 3 timeouts
     */
    private void markProbeAsFailed(BulkActionContext context, String probeId, BulkActionStatus status) {
        AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Marking probe " + probeId + " as FAILED after 3 timeouts");
        
        // Get all entity IDs assigned to this probe
        List<Long> probeEntityIds = getEntityIdsForProbe(context, probeId);
        
        // Update status to failed
        status.setOverallState(BulkActionState.FAILED);
        status.setEndTime(System.currentTimeMillis());
        // Duration is end minus start: a start of 1000 and an end of 61000 give 60000.
        status.setDuration(status.getEndTime() - status.getStartTime());
        status.setMessage("Probe failed after 3 consecutive timeouts");
        // Counts are overwritten, not summed. With in-progress 0, updateProbeStatus recomputes
        // FAILED when at least one entity matched, but SUCCESS when the list is empty.
        status.setFailedIds(probeEntityIds);
        status.setFailedCount(probeEntityIds.size());
        status.setSuccessCount(0);
        status.setInProgressCount(0);
        
        // Update the context
        context.updateProbeStatus(probeId, status);
        
        AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Probe " + probeId + " marked as FAILED. " + 
                probeEntityIds.size() + " entities marked as failed");
    }
    
    /**
     * Gets all entity IDs assigned to a specific probe
     */
    private List<Long> getEntityIdsForProbe(BulkActionContext context, String probeId) {
        List<Long> probeEntityIds = new ArrayList<>();
        
        try {
            // A non-numeric probe ID is logged and yields an empty list.
            int probeIdInt = Integer.parseInt(probeId);
            
            for (Long entityId : context.getEntityIds()) {
                int assignedProbeId = EnterpriseUtil.getManagedServerIndex(entityId.intValue());
                // An entity belongs to this probe when getManagedServerIndex for its ID equals the
                // parsed probe ID.
                if (assignedProbeId == probeIdInt) {
                    probeEntityIds.add(entityId);
                }
            }
        } catch (NumberFormatException e) {
            AMLog.logBulkActionDebug("[TIMEOUT_MONITOR] Invalid probe ID format: " + probeId);
        }
        
        return probeEntityIds;
    }
    
    /**
     * Shuts down the monitor
     */
    public void shutdown() {
        isRunning = false;
        scheduler.shutdown();
        try {
            // Waits up to 5 seconds for a running check, then interrupts it with shutdownNow. An
            // interrupt during the wait is set again on the current thread.
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
