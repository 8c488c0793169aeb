/*
 * Validates bulk action requests and status updates, then hands the work to the shared
 * BulkActionManager. Reads of a status are cut down per user, using the initiating user stored in
 * the action's metadata from BulkActionDAO. Every public method that can fail passes a
 * BulkActionException through unchanged and wraps any other exception as a generic error, keeping
 * the operation name and the original message. A single BulkActions scheduler is created when the
 * class loads and is shared by all callers. Starting an action runs in a fixed order: validate,
 * create, execute, audit. A failed audit is only logged.
 */
package com.me.apm.bulkactions.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.bulkactions.core.BulkActionManager;
import com.me.apm.bulkactions.dao.BulkActionDAO;
import com.me.apm.bulkactions.exception.BulkActionErrorCode;
import com.me.apm.bulkactions.exception.BulkActionException;
import com.me.apm.bulkactions.model.BulkActionMetadata;
import com.me.apm.bulkactions.model.BulkActionRequest;
import com.me.apm.bulkactions.model.BulkActionStatus;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.model.APMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BulkActionService - Central business logic layer for bulk action operations
 * BulkActionManager handles core orchestration, BulkActionService handles business logic,
 * validation, and high-level operations
 */
public class BulkActionService {


    static {

        // Runs once, when the class is first loaded, so every service instance shares the same
        // named scheduler.
        Scheduler.createScheduler("BulkActions", 1);
    }

    /**
     * Looks the scheduler up by the name registered in the static block.
     */
    public static Scheduler getScheduler() {
        return Scheduler.getScheduler("BulkActions");
    }




    /**
     * Comes from BulkActionManager.getInstance(); the DAO below, by contrast, is created fresh for
     * each service object.
     */
    private final BulkActionManager manager;

    private final BulkActionDAO dao;

    public BulkActionService() {
        this.manager = BulkActionManager.getInstance();
        this.dao = new BulkActionDAO();

    }

    /**
     * Start bulk action with business logic validation and orchestration
     * 
     * @param bulkRequest BulkActionRequest containing operation details
     * @param viaSyncKey whether request is via sync key
     * @param userId user ID initiating the action
     * @return actionId for tracking
     * @throws BulkActionException if validation fails or operation cannot be started
     */
    public long startBulkAction(BulkActionRequest bulkRequest, boolean viaSyncKey, long userId) throws BulkActionException {
        // Validation runs first, so an invalid request never creates an action. executeBulkAction
        // takes no id and is called right after createNewAction. Auditing comes last and catches
        // its own exceptions, so a started action always returns its id.
        try {
            // Input validation
            validateBulkActionRequest(bulkRequest, userId, viaSyncKey);
            
            // Create new action
            long actionId = manager.createNewAction(bulkRequest, userId, viaSyncKey);
            
            // Execute bulk action
            manager.executeBulkAction();
            
            // Audit logging
            auditBulkActionOperation(actionId, bulkRequest.getOperation(), bulkRequest.getActionType(), userId, 
                    "Successfully started bulk action with ID: " + actionId);
            
            return actionId;
        } catch (BulkActionException e) {
            // Rethrown as is, so specific codes such as INVALID_ENTITY_IDS are not replaced by the
            // generic error below.
            throw e;
        } catch (Exception e) {

            // Any other failure becomes a generic error carrying the method name and message, with
            // the cause kept.
            throw new BulkActionException(BulkActionErrorCode.BULK_ACTION_GENERIC_ERROR
                    .setInfo("operation", "startBulkAction")
                    .setInfo("reason", e.getMessage()), e);
        }
    }




    /**
     * Update execution status with validation
     */
    public void updateProbeStatus(Long actionId, BulkActionStatus status, String serverId) throws BulkActionException {
        // validateStatusUpdate rejects a null or non-positive id, a null status and a blank server
        // id before the manager is reached.
        try {
            
            // Input validation
            validateStatusUpdate(actionId, status, serverId);
            
            // Update status through manager
            manager.updateProbeStatus(actionId, status, serverId);

        } catch (BulkActionException e) {
            throw e;
        } catch (Exception e) {

            throw new BulkActionException(BulkActionErrorCode.BULK_ACTION_GENERIC_ERROR
                    .setInfo("operation", "updateStatus")
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Update execution status.
     * On the admin server the counts are recorded as a probe status with action ID -1.
     */
    public void updateStatus(int totalCount, int successCount, int inProgressCount, int failedCount, List<Long> failedIds) {
        
        // Exceptions from the manager are not caught on either branch of this method.
        if(EnterpriseUtil.isAdminServer()) {

                // On the admin server the counts are packed into one status object and sent
                // straight to the manager as action -1 from server "0". This skips
                // validateStatusUpdate, which would reject -1 because it is not positive.
                BulkActionStatus actionStatus = new BulkActionStatus("0");
                actionStatus.setTotalCount(totalCount);
                actionStatus.setSuccessCount(successCount);
                actionStatus.setInProgressCount(inProgressCount);
                actionStatus.setFailedCount(failedCount);
                actionStatus.setFailedIds(failedIds);
                // -1 is the same id that applyUserStatusFiltering returns without filtering.
                manager.updateProbeStatus(-1L, actionStatus, "0");

        } else {
            // Other servers delegate to BulkActionManager
            manager.updateStatus(totalCount, successCount, inProgressCount, failedCount, failedIds);
        }
    }

    /**
     * Currently does nothing.
     */
    public void updateAdminStatus(int totalCount, int successCount, int inProgressCount, int failedCount, List<Long> failedIds) {

    }

    /**
     * Get action status with comprehensive data
     */
    public Object getActionStatusForUser(APMUser user, long actionId) throws BulkActionException {
        // Returns Object because the result is null, the full BulkActionStatus, or a reduced Map,
        // depending on the filtering below.
        try {

            // Get status through manager
            BulkActionStatus status = manager.getActionStatus(actionId);
            
            // An unknown action returns null without any metadata lookup.
            if (status == null) {
                return status; // Return null if not found
            }
            
            // A null user becomes -1. Example: the action was started by user 5 and user is null,
            // so -1 != 5 and the caller gets the reduced map. Only metadata whose userId is also
            // -1 matches a null user.
            long userId = user != null ? user.getUserID() : -1;
            return applyUserStatusFiltering(status, userId, actionId);
            
        } catch (BulkActionException e) {
            throw e;
        } catch (Exception e) {

            throw new BulkActionException(BulkActionErrorCode.BULK_ACTION_GENERIC_ERROR
                    .setInfo("operation", "getActionStatusForUser")
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Get available action cards
     */
    public List<Map<String, String>> getActionCards() throws BulkActionException {
        // Builds a list with exactly one card, holding the keys title, description and type.
        try {
            // Get available action types
            List<Map<String, String>> actionCards = new ArrayList<>();
            
            // Add custom fields action card
            HashMap<String, String> customFieldsCard = new HashMap<>();
            // Title and description are localized strings looked up by resource key.
            customFieldsCard.put("title", FormatUtil.getString("am.webclient.bulkactions.customfields.title"));
            customFieldsCard.put("description", FormatUtil.getString("am.webclient.bulkactions.customfields.description"));
            customFieldsCard.put("type", "customFields");
            actionCards.add(customFieldsCard);
            
            return actionCards;
            
        } catch (Exception e) {
            // Logs the message, then wraps the error with a fixed reason instead of the original
            // message.
            AMLog.logBulkActionDebug("BulkActionService :: getActionCards() - Error retrieving action cards: " + e.getMessage());
            throw new BulkActionException(BulkActionErrorCode.BULK_ACTION_GENERIC_ERROR
                    .setInfo("operation", "getActionCards")
                    .setInfo("reason", "Failed to retrieve bulk action cards"), e);
        }
    }

    // =====================================
    // PRIVATE HELPER METHODS
    // =====================================

    /**
     * Validate bulk action request
     */
    private void validateBulkActionRequest(BulkActionRequest request, long userId, boolean viaSyncKey) throws BulkActionException {
        // Checks run in order: the request, then the action type, then the entity ids, then the
        // user. The first failing check decides the error code.
        if (request == null) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_REQUEST
                    .setInfo("field", "bulkRequest")
                    .setInfo("reason", "Request cannot be null"));
        }
        
        // Trimming makes a whitespace-only type such as "  " count as empty.
        if (request.getActionType() == null || request.getActionType().trim().isEmpty()) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_ACTION_TYPE
                    .setInfo("actionType", "null or empty"));
        }
        
        if (request.getEntityIds() == null || request.getEntityIds().isEmpty()) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_ENTITY_IDS
                    .setInfo("reason", "Entity IDs cannot be null or empty"));
        }
        
        // A negative user is allowed only through a sync key. Example: userId -1 with viaSyncKey
        // false throws INVALID_USER_CONTEXT; -1 with true passes; 0 always passes.
        if (userId < 0 && !viaSyncKey) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_USER_CONTEXT
                    .setInfo("userId", String.valueOf(userId))
                    .setInfo("viaSyncKey", String.valueOf(viaSyncKey)));
        }
        
        // Reached only when every check above has passed.
        AMLog.logBulkActionDebug("BulkActionService::validateBulkActionRequest::Validation passed for action type: " + request.getActionType());
    }

    /**
     * Validate status update parameters
     */
    private void validateStatusUpdate(Long actionId, BulkActionStatus status, String serverId) throws BulkActionException {
        // Requires a positive id, so 0 and -1 both fail here.
        if (actionId == null || actionId <= 0) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_REQUEST
                    .setInfo("field", "actionId")
                    .setInfo("reason", "Action ID must be a positive number"));
        }
        
        if (status == null) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_REQUEST
                    .setInfo("field", "status")
                    .setInfo("reason", "Status cannot be null"));
        }
        
        if (serverId == null || serverId.trim().isEmpty()) {
            throw new BulkActionException(BulkActionErrorCode.INVALID_REQUEST
                    .setInfo("field", "serverId")
                    .setInfo("reason", "Server ID cannot be null or empty"));
        }
    }

    /**
     * Apply user-specific status filtering if needed
     */
    private Object applyUserStatusFiltering(BulkActionStatus status, long userId, long actionId) {
        // Order of cases: action -1 returns the full status, missing metadata returns the full
        // status, the same user gets the full status, and any other user gets a reduced map.
        try {
            // actionId = -1 is returned unfiltered
            if (actionId == -1) {
                return status;
            }
            
            // Get action metadata
            BulkActionMetadata metadata = dao.getActionMeta(actionId);
            if (metadata == null) {
                return status;
            }
            
            // Check if user is different from the one who started the action
            if (metadata.getUserId() != userId) {
                // Create filtered response
                Map<String, Object> response = new java.util.HashMap<>();
                // The map keeps only the overall state and a differentUser flag; the counts and
                // failed ids are left out.
                response.put("overallState", status.getOverallState());
                response.put("differentUser", true);
                return response;
            }
            
            return status;
            
        } catch (Exception e) {
            // Any error falls back to the unfiltered status, so a failed lookup returns the full
            // status rather than an error.
            AMLog.logBulkActionDebug("BulkActionService::applyUserStatusFiltering::Error filtering status: " + e.getMessage());
            return status;
        }
    }

    /**
     * Audit bulk action operations
     */
    private void auditBulkActionOperation(long actionId, String operation, String actionType, long userId, String details) {
        // Writes an info log line, then an audit entry keyed by the action id, with the id, type
        // and operation as message arguments and the current time in milliseconds. Exceptions are
        // only logged, so the caller never sees an audit failure.
        try {
            // Log audit information with proper context
            AMLog.logBulkActionInfo("AUDIT: " + operation + " | ActionType: " + actionType + " | UserId: " + userId + " | Message: " + details);
            
            // Add audit entry to the audit log using AuditUtil
            new AuditUtil().addChangestoAudit(332,
                                             actionId, 
                                             "am.webclient.bulkactions.audit.text",
                                             new String[]{String.valueOf(actionId), actionType, operation}, 
                                             System.currentTimeMillis());
            
        } catch (Exception e) {
            AMLog.logBulkActionDebug("BulkActionService::auditBulkActionOperation::Error logging audit: " + e.getMessage());
        }
    }

}
