package com.me.apm.bulkactions.core;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.bulkactions.config.BulkActionConfig;
import com.me.apm.bulkactions.dao.BulkActionDAO;
import com.me.apm.bulkactions.exception.BulkActionErrorCode;
import com.me.apm.bulkactions.exception.BulkActionException;
import com.me.apm.bulkactions.model.BulkActionMetadata;
import com.me.apm.bulkactions.model.BulkActionRequest;
import com.me.apm.bulkactions.model.BulkActionState;
import com.me.apm.bulkactions.model.BulkActionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton manager for handling bulk actions in the application.
 * This class is central to managing the lifecycle of bulk actions including creating new actions,
 * executing actions based on the type, processing entity IDs, and tracking action status.
 * It ensures that operations like start, stop, and status retrieval are handled concurrently
 * using thread-safe mechanisms.
 */
public class BulkActionManager {
    /**
     * Singleton instance of BulkActionManager - thread-safe
     */
    private static final BulkActionManager INSTANCE = new BulkActionManager();

    /**
     * Executor service for running bulk actions asynchronously
     */
    private static final ExecutorService EXECUTOR = BulkActionConfig.getExecutorService();

    /**
     * Current context holding information about the ongoing bulk action
     */
    private final AtomicReference<BulkActionContext> current = new AtomicReference<>();

    /**
     * Lock to manage concurrent access to the current action context
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Jackson ObjectMapper for JSON conversion
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    private volatile StatusPushTask currentStatusPushTask;

    /**
     * DAO for database operations
     */
    private final BulkActionDAO dao = new BulkActionDAO();

    /**
     * Private constructor to enforce singleton pattern.
     */
    private BulkActionManager() {
    }

    /**
     * Provides access to the singleton instance of BulkActionManager.
     *
     * @return the singleton instance of BulkActionManager
     */
    @SuppressWarnings("unused")
    public static BulkActionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Retrieves the current or live status of a specific action.
     * <p>
     * This method handles two scenarios:
     * 1. When actionId is -1: Returns status of the current action if one is in progress,
     * otherwise fetches the most recent action status from the database
     * 2. When actionId is specified: Returns the status of that specific action if it exists,
     * either from context or from the database
     *
     * @param actionId The ID of the action to get status for (-1 for current/latest action)
     * @return The current status of the action, constructed from live state or database
     * @throws BulkActionException If an error occurs during status retrieval
     */
    public BulkActionStatus getActionStatus(long actionId) throws BulkActionException {
        // -1 means the latest action recorded in the database, not necessarily the action in the
        // current context.
        if (actionId == -1) {
            // Handle request for current action status
            // Get the latest action from the database
            var action = dao.getActionMeta(-1);

            if(action == null) {
                AMLog.logBulkActionDebug("BulkActionService::getActionStatus::No actions found in DB");
                return null;
            }

            long latestActionId = action.getActionId();

            var context = getCurrentAction();
            if(context != null && context.getActionId() == latestActionId) {
                // Fetch the latest status from context
                AMLog.logBulkActionInfo("BulkActionService::getActionStatus::Found action in context: " + latestActionId);
                return context.getLiveStatus();
            }

            // Get status from database
            var latestStatus = dao.getActionStatusFromDB(latestActionId);
            // Create context with the latest status if it doesn't exist
            if (context == null) {
                // Its a finished action, but bulk action service is restarted in the middle
                if (BulkActionState.IN_PROGRESS.equals(latestStatus.getOverallState())) {
                    // If the action is still in progress, we need to check if it was a central or single server action
                    if (EnterpriseUtil.isAdminServer()) {
                        // For central servers, we cannot fetch status from the cache
                        // Instead, we should send a request to the probe servers to get the status
                        Map<String, BulkActionStatus> probeStatuses = BulkActionUtil.fetchStatusFromAllProbes(latestActionId);
                        // Combine probe statuses into a single overall status
                        latestStatus = BulkActionUtil.determineOverallStatus(probeStatuses, latestStatus);
                    }
                    else {
                        // For managed servers, mark the interrupted action as failed in the database
                        dao.updateBulkActionStatus(latestActionId, BulkActionState.FAILED.toString());
                        latestStatus.setOverallState(BulkActionState.FAILED);
                    }
                }

                var metadata = new BulkActionMetadata(
                        latestActionId,
                        action.getActionType(),
                        action.getOperation(),
                        action.getUserId()
                );
                context = new BulkActionContext(metadata, latestStatus);
                // Set the action context 
                current.set(context);
                // Set the current state of the action
                context.setCurrentState(latestStatus.getOverallState());
                AMLog.logBulkActionDebug("BulkActionService::getActionStatus::Created new context for latest action: " + latestActionId);
            }

            // Return the status of the latest action
            return latestStatus;
        } else {
            return fetchStatus(actionId);
        }
    }

    private BulkActionStatus fetchStatus(long actionId) throws BulkActionException {
        AMLog.logBulkActionInfo("BulkActionService::getComprehensiveActionStatusById::Retrieving status for action ID: " + actionId);

        var context = getCurrentAction();
        // First check if the requested action is the current one
        if (context != null && context.getActionId() == actionId) {
            // If the requested action is the current one, return its live status
            AMLog.logBulkActionInfo("BulkActionService::getComprehensiveActionStatusById::Found action in context");
            return context.getLiveStatus();
        }

        // If not the current action or no current action exists, fetch from database
        var dbStatus = dao.getActionStatusFromDB(actionId);

        // A missing or NOT_FOUND status is returned as it is, and probes are asked only for known
        // actions.
        if (dbStatus == null || dbStatus.getOverallState() == BulkActionState.NOT_FOUND) {
            AMLog.logBulkActionDebug("BulkActionService::getComprehensiveActionStatusById::Action not found in DB");
        } else if(EnterpriseUtil.isAdminServer()) {
            // For central servers, fetch the status from the probes
            Map<String, BulkActionStatus> probeStatuses = BulkActionUtil.fetchStatusFromAllProbes(actionId);

            // Combine probe statuses into a single overall status
            dbStatus = BulkActionUtil.determineOverallStatus(probeStatuses, dbStatus);
        }

        return dbStatus;
    }

    /**
     * Retrieves the current status of an action from probes if running on a central server.
     * This method is called when the current status is IN_PROGRESS and we need to check
     * the status from all active probes.
     *
     * @param actionId The ID of the action to get status for
     * @param dbStatus The status of the action read from the database
     * @return A BulkActionStatus containing the current status of the action from all probes
     */
    public BulkActionStatus retrieveStatusFromProbes(long actionId, BulkActionStatus dbStatus) {
        AMLog.logBulkActionDebug("BulkActionService::retrieveStatusFromProbes::Running on central server");

        // Check if the action is still in progress and fetch status from probes if needed
        if (dbStatus.getOverallState() == BulkActionState.IN_PROGRESS) {
            AMLog.logBulkActionDebug("BulkActionService::retrieveStatusFromProbes::Action is IN_PROGRESS, fetching status from probes");

            try {
                // Fetch status from all probes
                var probeStatuses = BulkActionUtil.fetchStatusFromAllProbes(actionId);

                if (!probeStatuses.isEmpty()) {
                    // Update our status with the latest from probes
                    var context = getCurrentAction();
                    context.setProbeStatusMap(probeStatuses);
                    AMLog.logBulkActionDebug("BulkActionService::retrieveStatusFromProbes::Updated status " +
                            "with probe information");
                }
            } catch (Exception ex) {
                AMLog.logBulkActionDebug("BulkActionService::retrieveStatusFromProbes::Error fetching probe status: " + ex.getMessage());
            }
        }

        return dbStatus;
    }

    /**
     * Starts a new bulk action based on the provided parameters.
     * <p>
     * This method validates the request, ensures no action is currently running,
     * initializes the context with action metadata, and prepares for execution.
     * </p>
     *
     * @param bulkActionRequest  The request containing action details
     * @param userId             The ID of the user who triggered this action
     * @param isCentralTriggered Whether the action was dispatched by the central server
     * @return The unique ID assigned to this action
     * @throws BulkActionException If validation fails or an action is already running
     */
    public long createNewAction(BulkActionRequest bulkActionRequest, long userId, boolean isCentralTriggered)
            throws BulkActionException {
        // The write lock makes the running check and the context replacement one step, so two
        // concurrent requests cannot both start an action.
        lock.writeLock().lock();
        try {
            // Check if an action is already running (using atomic getter)
            var existing = getCurrentAction();
            // Only an IN_PROGRESS context blocks a new action. A finished context that was never
            // cleared is replaced.
            if (existing != null && existing.getCurrentState() == BulkActionState.IN_PROGRESS) {
                throw new BulkActionException(BulkActionErrorCode.ACTION_ALREADY_RUNNING
                        .setInfo("actionId", existing.getActionId()));
            }

            var actionType = bulkActionRequest.getActionType();
            var operation = bulkActionRequest.getOperation();
            var entityIds = bulkActionRequest.getEntityIds();
            var params = bulkActionRequest.getParams();

            // Validate action type exists
            if (!BulkActionHandlerFactory.hasHandler(actionType)) {
                throw new BulkActionException(BulkActionErrorCode.HANDLER_NOT_FOUND
                        .setInfo("actionType", actionType));
            }

            // A negative user ID is accepted only for central-triggered requests, which have no
            // local user.
            if (userId < 0 && !isCentralTriggered) {
                throw new BulkActionException(BulkActionErrorCode.INVALID_USER_CONTEXT
                        .setInfo("userId", userId)
                        .setInfo("isCentralTriggered", isCentralTriggered));
            }

            // Central-triggered actions reuse the central server's ID so probe and central server
            // refer to the same action. Otherwise a new ID is generated.
            long actionId = isCentralTriggered ?
                    bulkActionRequest.getCentralActionId() :
                    BulkActionUtil.generateNextBulkActionId();

            // Create action context with metadata
            var metadata = new BulkActionMetadata(actionId, actionType, operation, userId, isCentralTriggered);
            var ctx = new BulkActionContext(metadata, params, entityIds);
            // Set the context as current
            current.set(ctx);
            AMLog.logBulkActionDebug("Started new bulk action: " + actionId +
                    " of type: " + actionType + " operation: " + operation);
            return actionId;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Executes the current bulk action context.
     * This method processes entity IDs based on their types, filters unsupported ones,
     * and delegates execution to the appropriate handler.
     *
     * @throws BulkActionException If the action could not be executed
     */
    public void executeBulkAction() throws BulkActionException {
        var context = getCurrentAction();
        int totalCount = context.getEntityIds() != null ? context.getEntityIds().size() : 0;
        // The live status is set before anything is persisted or dispatched, with every ID in
        // progress, so a status query during dispatch does not see empty counts.
        updateStatus(totalCount, 0, totalCount, 0, new ArrayList<>());
        try {
            // Persist the action and its entity IDs to the database
            dao.insertBulkAction(context);

            if(EnterpriseUtil.isAdminServer()) {
                // On the central server, dispatch the action to the probes
                executeCentralAction();
            }
            else  {
                // First apply all filters to entity IDs
                filterIds(context);
                // Execute the bulk action with the filtered entity IDs
                runAction(getCurrentAction());
            }
        } catch (BulkActionException e) {
            // Any failure while persisting, filtering or dispatching marks the remaining
            // in-progress IDs as failed and releases monitoring and push resources before
            // rethrowing.
            stopCurrentAction(); // Ensure we stop the action if it was started
            throw e; // If it's already a BulkActionException, rethrow it
        }
        catch (Exception e) {
            stopCurrentAction(); // Ensure we stop the action if it was started
            throw new BulkActionException(BulkActionErrorCode.BULK_ACTION_GENERIC_ERROR
                    .setInfo("operation", "executeBulkAction"), e);
        }
    }

    /**
     * Filters unsupported entity IDs from the current bulk action context.
     * It also updates the context with filtered IDs and initializes counters.
     *
     * @param context The bulk action context to filter
     * @throws BulkActionException If an error occurs during filtering
     */
    private void filterIds(BulkActionContext context) throws BulkActionException {
        // Filter the entity IDs based on the action type and operation
        var actionType = context.getMetadata().getActionType();
        BulkActionHandler handler = BulkActionHandlerFactory.getHandler(actionType);

        Set<Long> initialIds = context.getEntityIds();
        if (initialIds == null || initialIds.isEmpty()) {
            AMLog.logBulkActionDebug("BulkActionService::filterIds::No entity IDs to filter");
            return;
        }

        int initialCount = initialIds.size();
        AMLog.logBulkActionDebug("BulkActionService::filterIds::Starting with " + initialCount + " entity IDs");

        // Apply all filters to the entity IDs
        Set<Long> filteredIds;
        try {
            filteredIds = handler.filterIds(context);

        } catch (BulkActionException e) {
            AMLog.logBulkActionDebug("BulkActionService::filterIds::Error filtering IDs: " + e.getMessage());
            throw e; // Rethrow if it's already a BulkActionException
        } catch (Exception e) {
            throw new BulkActionException(BulkActionErrorCode.HANDLER_EXECUTION_FAILED
                    .setInfo("operation", "filterIds")
                    .setInfo("actionType", actionType)
                    .setInfo("reason", e.getMessage()), e);
        }

        // A null result from the handler is treated as "nothing supported", so every requested ID
        // ends up unsupported.
        if (filteredIds == null) {
            filteredIds = new HashSet<>();
        }

        int filteredCount = filteredIds.size();
        AMLog.logBulkActionDebug("BulkActionService::filterIds::After filtering: " + filteredCount + " entity IDs");

        // Calculate which IDs were filtered out (unsupported)
        Set<Long> failedIds = new HashSet<>(initialIds);
        // Unsupported IDs are the requested IDs that the handler did not return. For example, 10
        // requested and 7 kept gives 3 unsupported, and those 3 count as failed.
        failedIds.removeAll(filteredIds);

        int failedCount = failedIds.size();
        int successCount = 0; // Initially no successes at filtering stage
        int inProgressCount = filteredCount;

        AMLog.logBulkActionDebug("BulkActionService::filterIds::Failed IDs count: " + failedCount);

        // Update context with filtered IDs
        context.setEntityIds(filteredIds);

        // Set unsupported IDs in context
        context.setUnsupportedIds(failedIds);

        AMLog.logBulkActionDebug("BulkActionService::filterIds::Updated context - Filtered IDs: " +
                filteredCount + ", Unsupported IDs: " + failedCount);

        AMLog.logBulkActionDebug("BulkActionService::filterIds::Updated live status - " +
                "Total: " + initialCount + ", Success: " + successCount +
                ", InProgress: " + inProgressCount + ", Failed: " + failedCount);
    }


    /**
     * Groups resource IDs by probe ID and dispatches actions to each probe.
     * Resources on the central server itself are executed directly.
     */
    private void executeCentralAction() {
        long startTime = System.currentTimeMillis();
        var context = current.get();
        // Get all resource IDs from the context
        var resourceIds = context.getEntityIds();

        // Group resource IDs by probe ID
        Map<Integer, Set<Long>> probeResourceMap = new HashMap<>();
        // Get probe server status cache to check for shutdown probes
        var probeAvailabilityStatus = EnterpriseUtil.getProbeServerStatus();

        // Group resources by their probe ID
        for (var resourceId : resourceIds) {
            int probeId = EnterpriseUtil.getManagedServerIndex(resourceId.intValue());
            probeResourceMap.computeIfAbsent(probeId, k -> new HashSet<>()).add(resourceId);
        }

        // Before dispatching, start probe timeout monitoring for central-triggered actions
        ProbeTimeoutMonitor.getInstance().startMonitoring(context);

        AMLog.logBulkActionDebug("Started probe timeout monitoring for action: " + context.getActionId());

        // Probe states are fetched once before the loop, so every probe is checked against the
        // same snapshot.
        var probeActionStatus = BulkActionUtil.fetchStatusFromAllProbes();

        // Dispatch to each probe
        probeResourceMap.forEach((probeId, probeResourceIds) -> {
            // Index 0 means resources owned by the central server itself. They run locally in a
            // separate context and are recorded under the probe key "0".
            if (probeId == 0) {
                // For central server (probeId = 0), execute directly
                // Create a new context for the central server
                var centralContext = new BulkActionContext(context.getMetadata(), context.getParams(), probeResourceIds);
                centralContext.setStartTime(startTime);
                centralContext.setCurrentState(BulkActionState.IN_PROGRESS);
                // Create status for central server
                BulkActionStatus centralServerStatus = new BulkActionStatus(String.valueOf(probeId),
                        BulkActionState.IN_PROGRESS, "Action dispatched to central server");
                centralServerStatus.setTotalCount(probeResourceIds.size());
                centralServerStatus.setInProgressCount(probeResourceIds.size());
                centralServerStatus.setStartTime(startTime);

                // Update context with central server status
                context.updateProbeStatus(String.valueOf(probeId), centralServerStatus);

                // Execute bulk actions on central server
                try {
                    // Filter IDs for the central server context
                    filterIds(centralContext);

                    // Run the action on central server
                    runAction(centralContext);

                } catch (Exception ex) {
                    AMLog.logBulkActionDebug("BulkActionService::executeCentralAction::Error executing action on central server: " + ex.getMessage());
                    // Create error status for central server if dispatch fails
                    BulkActionStatus errorStatus = new BulkActionStatus(String.valueOf(probeId),
                            BulkActionState.FAILED, "Failed to execute action on central server: " + ex.getMessage());
                    errorStatus.setTotalCount(probeResourceIds.size());
                    errorStatus.setFailedCount(probeResourceIds.size());
                    errorStatus.setStartTime(startTime);
                    errorStatus.setEndTime(System.currentTimeMillis());

                    // Update context with error status
                    updateProbeStatus(context.getActionId(), errorStatus, String.valueOf(probeId));
                }
            } else {
                BulkActionStatus probeStatus = new BulkActionStatus(String.valueOf(probeId));

                BulkActionState probeActionState = BulkActionState.NOT_FOUND;
                if (probeActionStatus.get(String.valueOf(probeId)) != null) {
                    probeActionState = probeActionStatus.get(String.valueOf(probeId)).getOverallState();
                }

                // Check if probe is shutdown
                String probeStatusStr = probeAvailabilityStatus.getOrDefault(
                        Long.parseLong(String.valueOf(probeId * EnterpriseUtil.RANGE)),
                        "Shutdown"); // Default to Shutdown for unknown probes

                boolean isProbeShutdown = "Shutdown".equals(probeStatusStr);
                boolean isInProgress = BulkActionState.IN_PROGRESS.equals(probeActionState);

                // Handle shutdown probe or an already in-progress probe
                if (isProbeShutdown || isInProgress) {
                    probeStatus.setOverallState(BulkActionState.FAILED);

                    String errorMsg = isProbeShutdown ?
                            "Probe " + probeId + " is shutdown (" + probeStatusStr + "), skipping action dispatch." :
                            "Probe " + probeId + " already has an action in progress, skipping action dispatch.";

                    probeStatus.setMessage(errorMsg);
                    probeStatus.setTotalCount(probeResourceIds.size());
                    probeStatus.setFailedCount(probeResourceIds.size());
                    probeStatus.setStartTime(System.currentTimeMillis());
                    probeStatus.setEndTime(System.currentTimeMillis());

                    context.updateProbeStatus(String.valueOf(probeId), probeStatus);

                    AMLog.logBulkActionDebug(errorMsg);

                    var probeEx = new BulkActionException(isProbeShutdown ?
                            BulkActionErrorCode.PROBE_SHUTDOWN :
                            BulkActionErrorCode.ACTION_ALREADY_RUNNING
                                    .setInfo("probeId", String.valueOf(probeId)));
                    probeEx.logException();
                    // Returning here skips only this probe, and the forEach moves on to the
                    // remaining probes.
                    return;
                }

                // Create new BulkActionRequest for each probe
                var probeRequest = new BulkActionRequest();
                probeRequest.setEntityIds(probeResourceIds);
                probeRequest.setActionType(context.getMetadata().getActionType());
                // Pass through any additional parameters
                probeRequest.setParams(context.getParams());
                // Set the central action ID to the context ID so probes know who to report to
                probeRequest.setCentralActionId(context.getActionId());
                probeRequest.setOperation(context.getMetadata().getOperation());
                // The probe's status is set to in progress only after this call returns. If
                // dispatch throws, the exception leaves the forEach, and the remaining probes are
                // not dispatched.
                BulkActionUtil.dispatchToProbe(context, probeRequest, probeId);
                // Initialize probe status
                probeStatus = new BulkActionStatus(String.valueOf(probeId),
                        BulkActionState.IN_PROGRESS,
                        "Action dispatched to probe");
                probeStatus.setTotalCount(probeResourceIds.size());
                probeStatus.setInProgressCount(probeResourceIds.size());
                probeStatus.setStartTime(System.currentTimeMillis());

                // Update context with probe status
                context.updateProbeStatus(String.valueOf(probeId), probeStatus);

                AMLog.logBulkActionDebug("Dispatched action " + context.getMetadata().getActionId() + " to probe " + probeId + " with " + probeResourceIds.size() + " resources.");
            }
        });
    }

    /**
     * Executes the bulk action on the given context by looking up the handler for its action type
     * and submitting it to the executor. On a managed server, central-triggered actions also
     * start pushing their status to the central server.
     *
     * @param context The BulkActionContext containing the entity IDs and action metadata
     * @throws BulkActionException If there is an error during execution
     */
    private void runAction(BulkActionContext context) throws BulkActionException {
        // Validate the action type
        var type = context.getMetadata().getActionType();

        if (type == null || type.isEmpty()) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_REQUEST
                    .setInfo("field", "actionType")
                    .setInfo("reason", "Bulk action type cannot be null or empty"));
        }

        // Get the appropriate handler for the action type
        BulkActionHandler handler = BulkActionHandlerFactory.getHandler(type);

        try {
            // Start status pushing only for central-triggered actions if running on managed server
            if (EnterpriseUtil.isManagedServer() && context.getMetadata().isCentralTriggered()) {
                // Status pushing starts before the handler is submitted, so the central server
                // receives updates from the start of execution.
                getInstance().startStatusPushTask(context);
            }

            // Execute the handler
            EXECUTOR.submit(() -> executeHandler(handler, context));

        } catch (Exception e) {
            throw new BulkActionException(BulkActionErrorCode.HANDLER_EXECUTION_FAILED
                    .setInfo("handlerType", type)
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Executes the provided bulk action handler.
     * This method is run as an executor task to handle the actual execution of the bulk action.
     *
     * @param handler The appropriate BulkActionHandler for the given action type
     * @param context The context of the current bulk action containing entity IDs and metadata
     */
    private void executeHandler(BulkActionHandler handler, BulkActionContext context) {
        try {
            // Delegate to the appropriate handler
            handler.execute(context);
            AMLog.logBulkActionDebug("Bulk action handler completed for action " + context.getActionId());
        } catch (Exception ex) {
            stopCurrentAction(); // Ensure we stop the action if it was started
            AMLog.logBulkActionDebug("BulkActionService::executeHandler::Bulk action execution failed for action " + context.getActionId() + ": " + ex.getMessage());
        }
    }

    /**
     * Returns the current in-progress action context.
     *
     * @return The current BulkActionContext, or null if no action is running
     */
    public BulkActionContext getCurrentAction() {
        lock.readLock().lock();
        try {
            return current.get();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Stops the current action if one exists.
     * <p>
     * If the action is in progress, its remaining in-progress entities are marked as failed.
     * Monitoring and status pushing resources are then cleaned up.
     * </p>
     *
     * @return true if an action was stopped, false if there was no current action
     */
    public boolean stopCurrentAction() {
        lock.writeLock().lock();
        try {
            // The write lock is already held here. getCurrentAction takes the read lock, which a
            // ReentrantReadWriteLock allows for the thread holding the write lock.
            var ctx = getCurrentAction();
            if (ctx == null) {
                AMLog.logBulkActionDebug("No current action to stop");
                return false;
            }
            // Check if the action is in progress or not
            if (ctx.getCurrentState() == BulkActionState.IN_PROGRESS) {
                // Only in-progress actions have their counts changed, while cleanup runs for every
                // state. The context stays current until clearCurrentAction is called.
                updateStatusOnError();
            } else {
                AMLog.logBulkActionDebug("Action " + ctx.getActionId() + " is not in progress, current state: " + ctx.getCurrentState());
            }
            // Clean up tasks and monitoring for terminal states
            cleanupResourcesOnTerminalState();
            AMLog.logBulkActionDebug("Stopped bulk action: " + ctx.getActionId() + " of type: " + ctx.getMetadata().getActionType());
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Updates the current action status when an error occurs.
     * This method is called when the action fails and sets appropriate status.
     */
    public void updateStatusOnError() {
        var context = getCurrentAction();
        BulkActionStatus currentStatus = context.getLiveStatus();
        // Update counts
        int failedCount = currentStatus.getFailedCount();
        int unsupportedCount = context.getUnsupportedIds().size();
        updateStatus(
                currentStatus.getTotalCount() - unsupportedCount,
                currentStatus.getSuccessCount(),
                0, // No in progress count
                failedCount + currentStatus.getInProgressCount() - unsupportedCount,
                new ArrayList<>(context.getUnsupportedIds())
        );

        AMLog.logBulkActionDebug("BulkActionService::updateStatusOnError::Updated status on error - " +
                "Total: " + currentStatus.getTotalCount() +
                ", Success: " + currentStatus.getSuccessCount() +
                ", InProgress: " + currentStatus.getInProgressCount() +
                ", Failed: " + (failedCount + currentStatus.getInProgressCount()));
    }

    /**
     * Updates the live status of all actions (central or single server) with centralized error aggregation.
     * This method ensures:
     * 1. All status updates pass through a single aggregation point
     * 2. Unsupported IDs are always accounted for in counts
     * 3. Status cannot be accidentally overwritten without error consideration
     * 4. Works for both central-triggered and single server actions
     *
     * @param totalCount     Total number of entity IDs
     * @param successCount   Number of successful operations
     * @param inProgressCount Number of in-progress operations
     * @param failedCount    Number of failed operations
     * @param failedIds      List of failed entity IDs
     */
    public void updateStatus(int totalCount, int successCount, int inProgressCount,
                                             int failedCount, List<Long> failedIds) {
        var context = getCurrentAction();
        // Create aggregated failed IDs list
        List<Long> aggregatedFailedIds = new ArrayList<>();
        if (failedIds != null) {
            aggregatedFailedIds.addAll(failedIds);
        }

        // Include unsupported IDs if available
        if (context != null && context.getUnsupportedIds() != null && !context.getUnsupportedIds().isEmpty()) {
            Set<Long> unsupportedIds = context.getUnsupportedIds();
            AMLog.logBulkActionDebug("BulkActionService::updateLiveStatus::Aggregating " +
                    unsupportedIds.size() + " unsupported IDs with " +
                    (failedIds != null ? failedIds.size() : 0) + " failed IDs");

            for (Long unsupportedId : unsupportedIds) {
                // Failed IDs passed in that are also unsupported are listed only once, although
                // the failed count still adds every unsupported ID.
                if (!aggregatedFailedIds.contains(unsupportedId)) {
                    aggregatedFailedIds.add(unsupportedId);
                }
            }

            // Update failed count to include unsupported IDs
            int totalFailedCount = failedCount + unsupportedIds.size();

            // The total is raised by the unsupported count because the filtered set no longer
            // holds those IDs; for example, 10 requested IDs with 3 unsupported are reported as a
            // total of 7 + 3 = 10, with 3 added to the failed count.
            totalCount += unsupportedIds.size();

            // Use aggregated values for status update
            getInstance().updateLiveStatus(
                    totalCount,
                    successCount,
                    inProgressCount,
                    totalFailedCount,
                    aggregatedFailedIds
            );

            AMLog.logBulkActionDebug("BulkActionService::updateLiveStatus::Updated central status with aggregation - " +
                    "Total: " + totalCount +
                    ", Success: " + successCount +
                    ", InProgress: " + inProgressCount +
                    ", Failed (including unsupported): " + totalFailedCount +
                    ", Unsupported IDs: " + unsupportedIds.size());
        } else {
            // No unsupported IDs, use values as-is
            getInstance().updateLiveStatus(
                    totalCount,
                    successCount,
                    inProgressCount,
                    failedCount,
                    aggregatedFailedIds
            );

            AMLog.logBulkActionDebug("BulkActionService::updateLiveStatus::Updated central status - " +
                    "Total: " + totalCount +
                    ", Success: " + successCount +
                    ", InProgress: " + inProgressCount +
                    ", Failed: " + failedCount);
        }
    }

    /**
     * Updates the live status of the current action with the provided status counts and failed IDs.
     * This method calculates the overall state based on the current status and updates the message accordingly.
     * It also handles cleanup of resources if the action is completed or terminated.
     *
     * @param totalCount          The total count of entities involved in the action
     * @param successCount        The count of successful operations
     * @param inProgressCount     The count of operations currently in progress
     * @param failedCount         The count of failed operations
     * @param aggregatedFailedIds The list of IDs that failed during the action
     */
    private void updateLiveStatus(int totalCount, int successCount, int inProgressCount,
                                  int failedCount, List<Long> aggregatedFailedIds) {
        var context = getCurrentAction();
        if (context == null) {
            AMLog.logBulkActionDebug("No current action context available to update status");
            return;
        }

        // Get the current live status
        BulkActionStatus liveStatus = context.getLiveStatus();

        // Update the status with new values
        liveStatus.setTotalCount(totalCount);
        liveStatus.setSuccessCount(successCount);
        liveStatus.setInProgressCount(inProgressCount);
        liveStatus.setFailedCount(failedCount);
        liveStatus.setFailedIds(aggregatedFailedIds);
        liveStatus.setEndTime(System.currentTimeMillis());
        // The end time is refreshed on every update, so the duration runs from the start to the
        // latest update, not only to completion.
        liveStatus.setDuration(liveStatus.getEndTime() - liveStatus.getStartTime());

        // Compute new state based on counts
        var newState = BulkActionUtil.computeActionState(liveStatus);
        liveStatus.setOverallState(newState);
        context.setLiveStatus(liveStatus);
        context.setCurrentState(newState);

        // Update appropriate message based on the final status
        String message = "Action in progress. Please wait for the action to complete.";
        if (liveStatus.getOverallState() == BulkActionState.SUCCESS) {
            message = "Action completed successfully.";
        } else if (liveStatus.getOverallState() == BulkActionState.FAILED) {
            message = "Action failed. Please check logs for details.";
        }
        liveStatus.setMessage(message);

        // Only perform cleanup if we're entering a terminal state
        if (BulkActionUtil.isTerminalState(newState)) {
            cleanupResourcesOnTerminalState();
        }

        AMLog.logBulkActionDebug("Updated live status for action " + context.getActionId() + ": " + liveStatus);
    }

    /**
     * Cleans up resources when an action enters a terminal state or is stopped.
     * On the central server this stops probe timeout monitoring, otherwise it stops
     * the status push task.
     */
    void cleanupResourcesOnTerminalState() {
        var ctx = getCurrentAction();
        if (ctx != null) {
            AMLog.logBulkActionDebug("Cleaning up resources for terminal state action: " + ctx.getActionId());
        }
        else {
            AMLog.logBulkActionDebug("Cleaning up resources for terminal state action: No current action");
        }

        // On the central server stop probe timeout monitoring, otherwise stop status pushing
        if (EnterpriseUtil.isAdminServer()) {
            ProbeTimeoutMonitor.getInstance().stopMonitoring();
        } else {
            stopStatusPushing();
        }
    }
    
    /**
     * Clears the current action if it has completed or failed.
     * This allows creating a new action later.
     */
    public void clearCurrentAction() {
        lock.writeLock().lock();
        try {
            var ctx = getCurrentAction();
            // Only terminal contexts are cleared, and a context that is still running stays
            // current.
            if (ctx != null && BulkActionUtil.isTerminalState(ctx.getCurrentState())) {
                // Stop probe timeout monitoring for central-triggered actions
                ProbeTimeoutMonitor.getInstance().stopMonitoring();

                // Stop any background tasks like status pushing
                stopStatusPushing();

                // Clear the current action
                current.set(null);

                AMLog.logBulkActionDebug("Cleared completed bulk action: " + ctx.getActionId());
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Schedules a StatusPushTask to push the status of the current bulk action
     * to the central server.
     */
    public void startStatusPushTask(BulkActionContext context) {
        // Start status pushing only if we're running on a managed server and the action is central triggered
        if(EnterpriseUtil.isManagedServer() && context.getMetadata().isCentralTriggered()) {
            try {
                // Get a scheduler instance
                var scheduler = Scheduler.getScheduler("BulkActions");
                var statusPushTask = new StatusPushTask(context, scheduler);
                // Stop any existing status push task if running
                if (this.currentStatusPushTask != null) {
                    this.currentStatusPushTask.stop();
                    AMLog.logBulkActionDebug("Stopping existing status push task for action " + context.getActionId());
                }
                // Set the new status push task
                this.currentStatusPushTask = statusPushTask;

                // If scheduler is not alive, start it
                if (!scheduler.isAlive()) {
                    scheduler.start();
                }

                // The first push is scheduled 3000 ms from now.
                scheduler.scheduleTask(statusPushTask, System.currentTimeMillis() + 3000);
                AMLog.logBulkActionDebug("Scheduler started for action " + context.getActionId());
            } catch (Exception e) {
                var ex = new BulkActionException(BulkActionErrorCode.SCHEDULER_ERROR
                        .setInfo("operation", "startStatusPushing")
                        .setInfo("actionId", context.getActionId())
                        .setInfo("reason", e.getMessage()), e);
                ex.logException();
            }
        }
    }

    /**
     * Stops the current StatusPushTask if it's running.
     */
    public void stopStatusPushing() {
        if (this.currentStatusPushTask != null) {
            this.currentStatusPushTask.stop();
            this.currentStatusPushTask = null;
            AMLog.logBulkActionDebug("Status push task stopped");
        }
    }

    /**
     * Updates the status of a specific probe in the central server.
     *
     * @param actionId  The ID of the action to update, or -1 for the current action
     * @param status    The status to set for the probe
     * @param serverId  The ID of the probe (server)
     * @throws BulkActionException If the action context is missing or action ID doesn't match
     */
    public void updateProbeStatus(long actionId, BulkActionStatus status, String serverId) throws BulkActionException {
        var context = getCurrentAction();
        if (context == null) {
            throw new BulkActionException(BulkActionErrorCode.ACTION_CONTEXT_MISSING
                    .setInfo("actionId", "No current action context available"));
        }

        // -1 selects the current action; any other ID must equal the current action ID, or
        // ACTION_NOT_FOUND is thrown.
        if (actionId == -1) {
            // If no action ID is provided, use the current action's ID
            actionId = context.getActionId();
        }

        // Check if the current action ID matches the provided action ID
        if (context.getActionId() != actionId) {
            throw new BulkActionException(BulkActionErrorCode.ACTION_NOT_FOUND
                    .setInfo("actionId", actionId));
        }


        // Update the probe status
        context.updateProbeStatus(serverId, status);
    }

    /**
     * Shuts down the BulkActionManager, clearing the current action and releasing resources.
     * This method is typically called when the application is shutting down.
     */
    public void shutdown() {
        lock.writeLock().lock();
        try {
            // Stop status pushing task if running
            stopStatusPushing();
            // Stop probe timeout monitoring
            ProbeTimeoutMonitor.getInstance().shutdown();
            // Clear the current action
            current.set(null);
            // Shutdown the bulk action configuration
            BulkActionConfig.shutdown();
            AMLog.logBulkActionDebug("BulkActionManager shutdown completed");
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Sets the current context for the bulk action.
     *
     * @param context The BulkActionContext to set as current
     * @return true if the context was set successfully, false if an action is already in progress
     */
    @SuppressWarnings("unused")
    public boolean setCurrentContext(BulkActionContext context) {
        lock.writeLock().lock();
        try {
            // Like createNewAction, this refuses only while the current action is IN_PROGRESS, and
            // it replaces a finished context.
            if (getCurrentAction() != null && getCurrentAction().getCurrentState() == BulkActionState.IN_PROGRESS) {
                AMLog.logBulkActionDebug("Cannot set new context while action is in progress");
                return false;
            }
            current.set(context);
            AMLog.logBulkActionDebug("Current context set for action: " + context.getActionId());
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }
}
