package com.me.apm.bulkactions.core;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.APISyncTaskMeta;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EEAPIRequest;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.me.apm.bulkactions.exception.BulkActionErrorCode;
import com.me.apm.bulkactions.exception.BulkActionException;
import com.me.apm.bulkactions.model.BulkActionRequest;
import com.me.apm.bulkactions.model.BulkActionState;
import com.me.apm.bulkactions.model.BulkActionStatus;
import com.me.apm.server.audit.AuditUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Utility class providing helper methods for Bulk Actions framework.
 * <p>
 * This class contains reusable methods for ID generation, auditing,
 * probe communication, state calculations, and other common operations.
 * </p>
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BulkActionUtil {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Generates the next unique bulk action ID.
     * <p>
     * This method handles the logic for generating IDs based on server type
     * (admin, managed, or standalone) and ensures uniqueness by comparing
     * with database-generated IDs.
     * </p>
     * 
     * @return A unique long value for the bulk action ID.
     */
    public static long generateNextBulkActionId() {
        // The default start suits a standalone server; managed servers start from their
        // distributed range and the admin server from 10000.
        long nextBulkActionId = EnterpriseUtil.RANGE;
        try{
            if (EnterpriseUtil.isManagedServer()) {
                String distributedStartResourceId = EnterpriseUtil.getDistributedStartResourceId();
                nextBulkActionId = Long.parseLong(distributedStartResourceId);
            } else if (EnterpriseUtil.isAdminServer()) {
                nextBulkActionId = 10000;
            }
            long generatedId = DBQueryUtil.getIncrementedID("BULKACTIONID", "AM_BULK_ACTIONS");
            // Whichever is larger wins, so the ID never falls below the server's range start even
            // on an empty table.
            if (generatedId > nextBulkActionId){
                nextBulkActionId = generatedId;
            }
        }catch(Exception e){
            BulkActionException ex = new BulkActionException(
                BulkActionErrorCode.DATABASE_ERROR.setInfo("operation", "generateNextBulkActionId").setInfo("reason", e.getMessage()), e);
            ex.logException();
        }
        return nextBulkActionId;
    }

    /**
     * Checks if a bulk action state is terminal (final).
     * 
     * @param state The state to check
     * @return true if the state is terminal (SUCCESS or FAILED), false otherwise
     */
    public static boolean isTerminalState(BulkActionState state) {
        return state == BulkActionState.SUCCESS || state == BulkActionState.FAILED;
    }

    /**
     * Audits a bulk action event with the specified status and message.
     * 
     * @param context The bulk action context containing metadata
     * @param status The audit event type
     * @param message Optional message to include (can be null)
     */
    public static void auditBulkAction(BulkActionContext context, String status, String message) {
        try{
            String actionType = context.getMetadata().getActionType();
            long actionId = context.getMetadata().getActionId();
            long initiatedBy = context.getMetadata().getUserId();
            String auditMsg = "Bulk Action " + status
                    + " | Type: " + actionType
                    + " | ActionId: " + actionId
                    + (message != null ? " | Message: " + message : "");
            // 332 is the audit event code; audit failures are only logged so they never break the
            // action.
            new AuditUtil().addChangestoAudit(
                    332,
                    actionId,
                    auditMsg,
                    new String[]{actionType, String.valueOf(actionId), String.valueOf(initiatedBy)},
                    System.currentTimeMillis());
        }catch(Exception ex){
            AMLog.logBulkActionDebug("BulkActionUtil :: auditBulkAction() - Failed to audit bulk action: " + ex.getMessage());
        }
    }

    /**
     * Fetches status from all probes for all bulk actions.
     */
    public static Map<String, BulkActionStatus> fetchStatusFromAllProbes() {
        return fetchStatusFromAllProbes(-1);
    }
    
    /**
     * Fetches status from all probes for a specific bulk action.
     * If actionId is positive, uses the specific action endpoint.
     * If actionId is not provided or non-positive, fetches status for all actions.
     */
    public static Map<String, BulkActionStatus> fetchStatusFromAllProbes(long actionId) {
        Map<String, BulkActionStatus> probeStatuses = new HashMap<>();
        // Get all available probes using EnterpriseUtil
        List probeList = EnterpriseUtil.getDistributedServers();
        if (probeList.isEmpty()) {
            AMLog.logBulkActionDebug("No probes found to fetch status from.");
            return probeStatuses;
        }
        for (Object probe : probeList) {
            Hashtable probeDetails = (Hashtable) probe;
            String serverId = (String) probeDetails.get("SERVERID");
            try {
                EEAPIRequest params = new EEAPIRequest();
                // With 0 or a negative ID the all-actions endpoint is called, which is what the
                // no-argument overload relies on through -1.
                if(actionId > 0){
                    params.setUrl("/api/v3/bulk-actions/status/" + actionId);
                } else {
                    params.setUrl("/api/v3/bulk-actions/status");
                }
                params.setMethod("GET");
                params.setServerId(serverId);
                params.setHost((String) probeDetails.get("HOST"));
                String port = (String) probeDetails.get("SSLPORT");
                params.setRequestType(2);
                params.setPort(Integer.parseInt(port));
                params.setSyncKey(Constants.getSyncKeyMap(serverId));
                HTTPResponse result = EnterpriseUtil.performEERequest(params);
                Map<String, Object> responseMap = OBJECT_MAPPER.readValue(result.getResponse(), new TypeReference<Map>() {});
                try{
                    List<Map<String, Object>> responseData = (List<Map<String, Object>>) responseMap.get("data");
                    // Only the first element of "data" is kept; when fetching for all actions, any
                    // further actions the probe returns are dropped.
                    BulkActionStatus probeStatus = OBJECT_MAPPER.convertValue(responseData.get(0), BulkActionStatus.class);
                    probeStatuses.put(serverId, probeStatus);
                }catch(Exception ex){
                    AMLog.logBulkActionDebug("Failed to parse response from probe " + serverId + ": " + ex.getMessage());
                }
            } catch (Exception ex) {
                AMLog.logBulkActionDebug("Failed to dispatch status fetch to probe " + serverId + ": " + ex.getMessage());
            }
        }
        return probeStatuses;
    }

    /**
     * Queues the bulk action request as a sync task for a specific probe.
     * On failure, the probe is recorded as failed in the context.
     */
    public static void dispatchToProbe(BulkActionContext context, BulkActionRequest request, Integer probeId) {
        try {
            // The request is queued for sync rather than sent at once, so success here only means
            // it was queued.
            APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(request, "/api/v3/bulk-actions/start", "POST", String.valueOf(probeId), 100, 1);
            MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
            AMLog.logBulkActionDebug("Dispatched action " + context.getMetadata().getActionId() + " to probe " + probeId);
        } catch (Exception ex) {
            BulkActionException probeEx = new BulkActionException(
                BulkActionErrorCode.PROBE_DISPATCH_FAILED.setInfo("probeId", String.valueOf(probeId)).setInfo("reason", ex.getMessage()), ex);
            probeEx.logException();
            BulkActionStatus failedStatus = new BulkActionStatus(String.valueOf(probeId));
            failedStatus.setOverallState(BulkActionState.FAILED);
            failedStatus.setMessage("Probe dispatch failed: " + ex.getMessage());
            // A probe that could not be reached has all of its entities counted as failed; e.g. 40
            // IDs give total 40, failed 40.
            failedStatus.setTotalCount(request.getEntityIds().size());
            failedStatus.setFailedCount(request.getEntityIds().size());
            failedStatus.setStartTime(System.currentTimeMillis());
            failedStatus.setEndTime(System.currentTimeMillis());
            // This updates the context immediately, so one failed dispatch can make the whole
            // action terminal.
            context.updateProbeStatus(String.valueOf(probeId), failedStatus);
        }
    }

    /**
     * Aggregates a set of BulkActionState values into a single overall state.
     * <p>Rules:
     * <ul>
     *   <li>If any state is IN_PROGRESS, returns IN_PROGRESS</li>
     *   <li>If any state is FAILED (and no IN_PROGRESS), returns FAILED</li>
     *   <li>If all states are SUCCESS, returns SUCCESS</li>
     * </ul>
     *
     * @param probeStatusMap The map of probe IDs to their respective bulk action status.
     * @return The aggregated BulkActionState.
     */
    public static BulkActionState determineOverallState(Map<String, BulkActionStatus> probeStatusMap) {
        // An empty map yields IN_PROGRESS, never SUCCESS.
        BulkActionState overallState = BulkActionState.IN_PROGRESS;
        for (BulkActionStatus status : probeStatusMap.values()) {
            // IN_PROGRESS wins at once; otherwise FAILED beats SUCCESS whatever the order. E.g.
            // SUCCESS, FAILED, SUCCESS gives FAILED.
            if (status.getOverallState() == BulkActionState.IN_PROGRESS) {
                overallState = BulkActionState.IN_PROGRESS;
                break;
            } else if (status.getOverallState() == BulkActionState.FAILED) {
                // Only downgrade to FAILED if we haven't seen IN_PROGRESS
                overallState = BulkActionState.FAILED;
            } else if (status.getOverallState() == BulkActionState.SUCCESS && overallState != BulkActionState.FAILED) {
                overallState = BulkActionState.SUCCESS;
            }
        }
        return overallState;
    }

    /**
     * Creates a BulkActionStatus object representing the overall status of the bulk action across all probes.
     * <p>This method aggregates the probe statuses and produces a BulkActionStatus with the overall state.
     *
     * @param probeStatusMap The map of probe IDs to their respective bulk action status.
     * @param currentLiveStatus The current live status to update, or null to create a new one.
     * @return BulkActionStatus representing the overall action status.
     */
    public static BulkActionStatus determineOverallStatus(Map<String, BulkActionStatus> probeStatusMap, BulkActionStatus currentLiveStatus) {
        if (probeStatusMap == null || probeStatusMap.isEmpty()) {
            // No probe results means the live status is returned unchanged, its state included.
            return currentLiveStatus != null ? currentLiveStatus : new BulkActionStatus();
        }
        
        // The live status is updated in place and returned, so callers keep the same object.
        BulkActionStatus overallStatus = currentLiveStatus != null ? currentLiveStatus : new BulkActionStatus();
        overallStatus.setOverallState(determineOverallState(probeStatusMap));
        
        if (overallStatus.getStartTime() <= 0) {
            overallStatus.setStartTime(System.currentTimeMillis());
        }
        
        int totalCount = 0;
        int successCount = 0;
        int failedCount = 0;

        for (BulkActionStatus status : probeStatusMap.values()) {
            AMLog.logBulkActionDebug("BulkActionUtil :: determineOverallStatus() - Processing status for probe: " + status.getServerId() + ". Status details: " + status.toString());
            totalCount    += status.getTotalCount();
            successCount  += status.getSuccessCount();
            failedCount   += status.getFailedCount();
        }
        
        // A total set earlier, such as the full entity count, is kept; only an unset total is
        // taken from the probe sum.
        if (overallStatus.getTotalCount() <= 0) {
            overallStatus.setTotalCount(totalCount);
        }
        overallStatus.setSuccessCount(successCount);
        overallStatus.setFailedCount(failedCount);
        // E.g. total 100, success 60, failed 10 gives 30 in progress; this can go negative if the
        // probe counts exceed a fixed total.
        overallStatus.setInProgressCount(overallStatus.getTotalCount() - overallStatus.getSuccessCount() - overallStatus.getFailedCount());
        return overallStatus;
    }

    /**
     * Computes the overall bulk action state based on the status counts.
     * 
     * @param status The bulk action status
     * @return The computed action state
     */
    public static BulkActionState computeActionState(BulkActionStatus status) {
        // Counts are checked in priority order, so a status with both pending and failed items is
        // still IN_PROGRESS.
        if (status.getInProgressCount() > 0) {
            return BulkActionState.IN_PROGRESS;
        }
        if (status.getFailedCount() > 0) {
            return BulkActionState.FAILED;
        }
        return BulkActionState.SUCCESS;
    }

    /**
     * Performs the API call to push status to central server.
     * Used by BulkActionContext.
     */
    public static HTTPResponse performStatusPushApiCall(BulkActionStatus status, BulkActionContext context) throws Exception {
        EEAPIRequest params = new EEAPIRequest();
        params.setUrl("/api/v3/bulk-actions/status/" + context.getActionId());
        params.setMethod("PUT");
        params.setContentType("application/json");
        String statusJson = OBJECT_MAPPER.writeValueAsString(status);
        params.setPayload(statusJson);
        // The target is this server's own managed index, used as the server ID for the push to
        // central.
        params.setServerId(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
        return EnterpriseUtil.performEERequest(params);
    }
}
