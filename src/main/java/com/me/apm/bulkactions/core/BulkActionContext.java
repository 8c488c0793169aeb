/*
 * Holds the live state of one bulk action: its metadata, request params, target entity IDs, each
 * probe's reported status and an aggregated live status. Probe reports arrive through
 * updateProbeStatus, or as a whole map through setProbeStatusMap. Each one is folded into the live
 * status by BulkActionUtil.determineOverallStatus, and the resulting overall state is passed to
 * setCurrentState. When that state is SUCCESS or FAILED, setCurrentState asks BulkActionManager to
 * clean up and writes the state through BulkActionDAO. For a centrally triggered action on a
 * managed server, it also pushes the live status upstream.
 */
package com.me.apm.bulkactions.core;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.bulkactions.dao.BulkActionDAO;
import com.me.apm.bulkactions.model.BulkActionMetadata;
import com.me.apm.bulkactions.model.BulkActionState;
import com.me.apm.bulkactions.model.BulkActionStatus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BulkActionContext {
    private final BulkActionMetadata metadata;
    private final Object params;
    private Set<Long> entityIds;
    private Set<Long> unsupportedIds = new HashSet<>();
    private Map<String, BulkActionStatus> probeStatusMap = new ConcurrentHashMap<>();
    /**
     * Volatile because ProbeTimeoutMonitor reads it from its own scheduler thread; every context
     * starts IN_PROGRESS.
     */
    private volatile BulkActionState currentState = BulkActionState.IN_PROGRESS;
    private BulkActionStatus liveStatus;

    public BulkActionContext(BulkActionMetadata metadata, Object params, Set<Long> entityIds) {
        this.metadata = metadata;
        this.params = params;
        this.entityIds = entityIds;
        this.liveStatus = new BulkActionStatus();
        this.liveStatus.setOperation(metadata.getOperation());
    }

    // Builds a context around an existing status, without params or entity IDs
    public BulkActionContext(BulkActionMetadata metadata, BulkActionStatus liveStatus) {
        this.metadata = metadata;
        this.params = null;
        this.entityIds = null;
        this.liveStatus = liveStatus;
        // The given status is mutated in place and its operation is overwritten; a null status
        // throws NullPointerException here.
        this.liveStatus.setOperation(metadata.getOperation());
    }

    public BulkActionMetadata getMetadata() {
        return metadata;
    }

    public Object getParams() {
        return params;
    }

    public Set<Long> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(Set<Long> entityIds) {
        this.entityIds = entityIds;
    }

    public Set<Long> getUnsupportedIds() {
        return unsupportedIds;
    }

    public void setUnsupportedIds(Set<Long> unsupportedIds) {
        // Null becomes an empty set, so getUnsupportedIds never returns null.
        this.unsupportedIds = unsupportedIds != null ? unsupportedIds : new HashSet<>();
    }

    public Map<String, BulkActionStatus> getProbeStatusMap() {
        return probeStatusMap;
    }

    public void setProbeStatusMap(Map<String, BulkActionStatus> probeStatusMap) {
        this.probeStatusMap = probeStatusMap;
        // Update live state and status when probe map changes
        BulkActionStatus liveStatus = BulkActionUtil.determineOverallStatus(probeStatusMap, this.liveStatus);
        // With a null or empty map the current live status comes back unchanged, so the state is
        // re-applied from whatever that status already holds.
        this.setLiveStatus(liveStatus);
        this.setCurrentState(liveStatus.getOverallState());
    }

    public BulkActionState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(BulkActionState currentState) {
        this.currentState = currentState;
        
        if (BulkActionUtil.isTerminalState(this.currentState)) {
            AMLog.logBulkActionDebug("Bulk action " + this.getActionId() + " has reached terminal state: " + this.currentState + ". Cleaning up resources.");
            BulkActionManager.getInstance().cleanupResourcesOnTerminalState();
            
            // Persist the terminal state of the bulk action
            BulkActionDAO bulkDAO = new BulkActionDAO();
            bulkDAO.updateBulkActionStatus(this.getActionId(), this.getCurrentState().toString());
            
            // Central triggered and managed server: push the final status
            if(metadata.isCentralTriggered() && EnterpriseUtil.isManagedServer()){
                try{
                    // A failed push is only logged; the terminal state and the persisted row stay
                    // as they are.
                    BulkActionUtil.performStatusPushApiCall(this.liveStatus, this);
                } catch(Exception ex){
                    AMLog.logBulkActionDebug("Error pushing final status for action " + this.getActionId() + ": " + ex.getMessage());
                }
            }
        }
    }

    public long getActionId() {
        return metadata.getActionId();
    }

    /**
     * Synchronized because dispatch failures and the timeout monitor thread both report probes
     * through here.
     */
    public synchronized void updateProbeStatus(String probeId, BulkActionStatus status) {
        AMLog.logBulkActionDebug("Updating status for probe " + probeId + " in action " + this.getActionId() + ": " + status);
        AMLog.logBulkActionDebug("Complete status for probe " + probeId + ": " + status.toString());
        // The probe's state is recomputed from its counts, replacing any state the caller set.
        // In-progress 2 gives IN_PROGRESS, in-progress 0 with failed 1 gives FAILED, and all zero
        // gives SUCCESS.
        status.setOverallState(BulkActionUtil.computeActionState(status));
        probeStatusMap.put(probeId, status);
        // Aggregate and update live status
        BulkActionStatus liveStatus = BulkActionUtil.determineOverallStatus(probeStatusMap, this.liveStatus);
        this.setLiveStatus(liveStatus);
        // Detect terminal state
        this.setCurrentState(liveStatus.getOverallState());
    }

    public BulkActionStatus getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(BulkActionStatus liveStatus) {
        this.liveStatus = liveStatus;
    }

    /**
     * A start time above zero survives aggregation, which only stamps the current time when it is
     * zero or less.
     */
    public void setStartTime(long startTime) {
        this.liveStatus.setStartTime(startTime);
    }
}
