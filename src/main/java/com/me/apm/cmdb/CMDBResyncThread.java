package com.me.apm.cmdb;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.cmdb.cisync.CIRelationshipSyncHandler;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.apm.cmdb.cisync.SDPMSP.SDPMSPCloudCISyncHandler;
import com.me.apm.cmdb.cisync.SDPMSP.SDPMSPCloudRelationshipSyncHandler;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncHandler;
import com.me.apm.cmdb.cisync.ServiceNow.ServiceNowCISyncHandler;
import com.me.apm.cmdb.cisync.relationship.SDPODRelationshipSyncHandler;
import com.me.apm.cmdb.cisync.relationship.SDPOPRelationshipSyncHandler;
import com.me.apm.cmdb.cisync.relationship.ServiceNowRelationshipSyncHandler;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread-safe singleton class for managing CMDB resync operations.
 * This class ensures that only one sync operation runs at a time and provides
 * proper queue management for incoming requests.
 *
 * Usage:
 * <pre>
 * // Get the singleton instance
 * CMDBResyncThread syncThread = CMDBResyncThread.getInstance();
 *
 * // Create and start a request
 * CMDBResyncRequest request = new CMDBResyncRequest(mode, masList);
 * syncThread.startSync(request);
 * </pre>
 */
public class CMDBResyncThread extends Thread {

    private static CMDBResyncThread resyncThread = null;
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Lock object for synchronizing access to the sync queue.
     * Uses a single lock object for all queue operations for simplicity and safety.
     */
    private final Object queueLock = new Object();

    /**
     * Lock object for synchronizing the sync state (syncInProgress, currentSyncMode).
     */
    private final Object stateLock = new Object();

    private final BlockingQueue<CMDBResyncRequest> syncQueue = new LinkedBlockingQueue<>();

    /**
     * Flag to track if a sync operation is currently in progress.
     * Protected by {@link #stateLock}.
     */
    private volatile boolean syncInProgress = false;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setName("CMDB-Sync-Pool");
        return t;
    });



    /**
     * Read without stateLock; the value may be stale by the time the caller uses it, and it is
     * null whenever no sync is running.
     */
    public CISyncHandler.SYNC_MODE getCurrentSyncMode() {
        return currentSyncMode;
    }

    public boolean getSyncInProgress() {
        return syncInProgress;
    }

    /**
     * Tracks the current sync mode to handle priority conflicts.
     * Protected by {@link #stateLock}.
     */
    private volatile CISyncHandler.SYNC_MODE currentSyncMode = null;

    private CMDBResyncThread() {
        // Private constructor to enforce singleton
    }

    /**
     * Returns the singleton instance of CMDBResyncThread, creating a new one if none exists
     * or the existing one has terminated.
     *
     * @return The singleton instance
     */
    public static CMDBResyncThread getInstance() {
        synchronized (INSTANCE_LOCK) {
            // A terminated instance is replaced, so callers holding an old reference keep a
            // separate queue and executor from the one getInstance now returns.
            if (resyncThread == null || resyncThread.getState() == Thread.State.TERMINATED) {
                resyncThread = new CMDBResyncThread();
            }
            return resyncThread;
        }
    }

    /**
     * Starts a sync operation based on the given request.
     * <p>
     * If a sync is already in progress:
     * <ul>
     *   <li>If current sync is FULL and new request is SELECTED_CI, the request is rejected</li>
     *   <li>Otherwise, queue the new request for later processing</li>
     * </ul>
     * <p>
     * If no sync is in progress, the request is queued and processing starts immediately.
     *
     * @param request The sync request containing mode, resource IDs, and other parameters
     * @return {@code true} if the request was accepted and queued/started, {@code false} if rejected
     */
    public boolean startSync(CMDBResyncRequest request) {
        // Free Edition requests are refused before validation, so even a malformed request returns
        // false there.
        if (FreeEditionCheckUtil.isFreeEdition()) {
            AMLog.logCiSync("CMDBResyncThread :: startSync() :: CI Sync skipped: not supported in the Free Edition.");
            return false;
        }

        if (request == null || request.getSyncMode() == null) {
            AMLog.logCiSync("CMDBResyncThread :: startSync() :: Invalid request or sync mode is null. Request: " + request);
            return false;
        }

        // Read state atomically
        boolean currentSyncState;
        CISyncHandler.SYNC_MODE currentMode;
        // Mode and flag are read together so a FULL run finishing between the two reads cannot
        // pair a stale flag with a null mode.
        synchronized (stateLock) {
            currentSyncState = syncInProgress;
            currentMode = currentSyncMode;
        }

        // The state can change right after the read; a request queued here while the running sync
        // finishes is still picked up, because startProcessingIfNeeded is called after queuing.
        if (currentSyncState) {
            // Rule: If current is FULL and new is SELECTED_CI, reject the SELECTED_CI request
            if (currentMode == CISyncHandler.SYNC_MODE.FULL && request.getSyncMode() == CISyncHandler.SYNC_MODE.SELECTED_CI) {
                AMLog.logCiSync("Rejecting Selected CI sync request while Full Sync is in progress.");
                return false;
            }

            // Otherwise queue the request
            synchronized (queueLock) {
                syncQueue.offer(request);
                AMLog.logCiSync("Sync already in progress, queuing request: " + request);
            }
            startProcessingIfNeeded();
            return true;
        }

        // Queue the request then start processing
        synchronized (queueLock) {
            syncQueue.offer(request);
        }
        AMLog.logCiSync("No sync in progress, queuing and initiating request.");
        // Does nothing if another caller won the race and already set syncInProgress; the queued
        // request then waits for that run's finally block.
        startProcessingIfNeeded();
        return true;
    }

    /**
     * Starts processing the next request in the queue if no sync is currently running.
     * Updates state atomically to prevent race conditions.
     */
    private void startProcessingIfNeeded() {
        CMDBResyncRequest next = null;
        // stateLock is always taken before queueLock here; acquiring them in the opposite order
        // elsewhere could deadlock.
        synchronized (stateLock) {
            if (!syncInProgress) {
                synchronized (queueLock) {
                    next = syncQueue.poll();
                }
                if (next != null) {
                    // Set inside the same lock as the poll so two callers cannot both dequeue and
                    // start a run.
                    syncInProgress = true;
                    currentSyncMode = next.getSyncMode();
                }
            }
        }
        if (next != null) {
            startThread(next);
        }
    }

    /**
     * Starts a new thread to process the given sync request.
     * After completion, automatically starts processing the next queued request (if any).
     *
     * @param request The request to process
     */
    private void startThread(CMDBResyncRequest request) {
        AMLog.logCiSync("CMDBResyncThread :: startThread() :: Starting sync thread for request: " + request);
        // The single-thread executor already serialises work; the syncInProgress flag is what
        // limits the queue to one submitted task at a time.
        executor.submit(() -> {
            Thread.currentThread().setName("CMDB-Sync-" + request.getSyncMode());
            try {
                processSync(request);
            } finally {
                synchronized (stateLock) {
                    syncInProgress = false;
                    currentSyncMode = null;
                }
                // Start processing the next queued request
                startProcessingIfNeeded();
            }
        });
    }

    /**
     * Processes a sync request using the appropriate CISyncHandler.
     *
     * @param request The request to process
     */
    private void processSync(CMDBResyncRequest request) {
        CISyncHandler handler = getCISyncHandler();
        if (handler == null) {
            AMLog.logCiSync("CMDBResyncThread :: processSync() :: No valid CISyncHandler configured, aborting sync. CMDBResyncRequest : " + request);
            return;
        }

        // Sync each MAS with its own modification time
        if (request.getMasIdVsModTime() != null && !request.getMasIdVsModTime().isEmpty()) {
            for (Map.Entry<Integer, Long> entry : request.getMasIdVsModTime().entrySet()) {
                handler.processData(entry.getValue(), entry.getKey());
            }
            return;
        }

        // Handle standard sync modes
        switch (request.getSyncMode()) {
            case FULL:
                handler.setFullSyncMode();
                handler.processData(request.getModTime(), request.getMasId());
                break;
            case SMART_CI:
                handler.setSmartCISyncMode();
                handler.processData(request.getModTime(), request.getMasId());
                break;
            case SMART_FIELDS:
                handler.setSmartFieldsMode();
                handler.processData(request.getModTime(), request.getMasId());
                break;
            case SELECTED_CI:
                handler.setSelectedCISyncMode(request.getResourceIds());
                handler.processData(request.getModTime(), request.getMasId());
                break;
        }
    }

    /**
     * Returns the appropriate CISyncHandler based on the current integration configuration.
     *
     * @return The CISyncHandler instance, or {@code null} if no integration is configured
     */
    private CISyncHandler getCISyncHandler() {
        // Order decides precedence when several integrations are configured: MSP cloud, then SDP
        // OD, then SDP, then ServiceNow. A fresh handler is built per request.
        if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
            return new SDPMSPCloudCISyncHandler();
        } else if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
            return new SDPODCISyncHandler();
        } else if (SDPIntegConfig.getInstance().isSDPConfigured()) {
            return new CMDBResyncObject(null);
        } else if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
            return new ServiceNowCISyncHandler();
        }
        return null;
    }

    /**
     * Precedence here puts SDP before SDP OD, unlike getCISyncHandler; in plugin mode SDP OD and
     * ServiceNow relationships need their global config flag set to true. Returns null when
     * nothing applies.
     */
    public CIRelationshipSyncHandler getRelationshipHandler()
    {
        CIRelationshipSyncHandler relationshipSyncHandler = null;
        if (SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured())
        {
            relationshipSyncHandler = SDPMSPCloudRelationshipSyncHandler.getInstance();
        } else if (SDPIntegConfig.getInstance().isSDPConfigured())
        {
            relationshipSyncHandler = SDPOPRelationshipSyncHandler.getInstance();
        } else if (SDPODIntegConfig.getInstance().isSdpOdConfigured()&& (!PluginUtil.isPlugin() || DBUtil.getGlobalConfigValueasBoolean("am.cmdb.sdpod.sync.relationships.enabled")))
        {
            relationshipSyncHandler = SDPODRelationshipSyncHandler.getInstance();
        } else if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()&& (!PluginUtil.isPlugin() || DBUtil.getGlobalConfigValueasBoolean("am.cmdb.servicenow.sync.relationships.enabled")))
        {
            relationshipSyncHandler = ServiceNowRelationshipSyncHandler.getInstance();
        }
        return relationshipSyncHandler;
    }
}
