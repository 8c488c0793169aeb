/*
 * Runs a bulk custom-field assignment over a set of resources, and pre-filters which of the
 * requested resources may take part. filterIds checks the context and keeps only requested IDs
 * whose resource type is not one of two excluded APM Insight types. execute checks the context,
 * narrows the IDs to ints, caps their count, builds a CustomFieldBulkActionParam and hands it to
 * CustomFieldService. While execute runs, the converted ID list sits in a thread-local, so the
 * static updateBulkActionStatus can derive totals for BulkActionService; the finally block clears
 * it. Exceptions in execute and filterIds leave as a BulkActionException carrying a custom-field
 * error code.
 */
package com.me.apm.bulkactions.handler;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.bulkactions.core.BulkActionContext;
import com.me.apm.bulkactions.core.BulkActionHandler;
import com.me.apm.bulkactions.exception.BulkActionException;
import com.me.apm.bulkactions.model.BulkActionStatus;
import com.me.apm.bulkactions.service.BulkActionService;
import com.me.apm.customfields.CustomFieldService;
import com.me.apm.customfields.core.bulkaction.CustomFieldBulkActionParam;
import com.me.apm.customfields.core.bulkaction.CustomFieldOperation;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class CustomFieldsBulkActionHandler implements BulkActionHandler {
    // Parameter keys and supported operations
    private static final String OPERATION_PARAM = "operation";
    private static final String FIELD_ID_PARAM = "fieldID";
    private static final String VALUE_ID_PARAM = "fieldValue";
    private static final Set<String> ALLOWED_OPERATIONS = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(CustomFieldOperation.OVERWRITE.name(),
                    CustomFieldOperation.APPEND.name(), CustomFieldOperation.REMOVE.name(),
                    CustomFieldOperation.REMOVE_ALL.name())));

    // ThreadLocal variables to store resource IDs and bulk action status
    private static final ThreadLocal<List<Integer>> RESOURCEIDS_LOCAL = new ThreadLocal<>();
    private static final ThreadLocal<BulkActionStatus> BULK_ACTION_STATUS_LOCAL = new ThreadLocal<>();

    /**
     * Executes the bulk action for CustomFields
     * 
     * @param context the BulkActionContext containing details of the bulk action
     */
    @Override
    public void execute(BulkActionContext context) {
        List<Integer> resourceIDs = null;
        try {
            // Validate bulk action context
            validateBulkActionContext(context);

            // Get entity IDs from context and convert to Integer list
            Set<Long> entityIds = context.getEntityIds();
            // IDs that are null or outside the int range are dropped here rather than rejected, so
            // the list may be shorter than the requested set; for example 3000000000 exceeds
            // 2147483647 and is left out.
            resourceIDs = convertEntityIds(entityIds);

            // Validate entity ID limits
            enforceSecurityLimits(resourceIDs);

            // Store resource IDs in thread-local
            RESOURCEIDS_LOCAL.set(resourceIDs);

            // Extract and validate parameters
            Object params = context.getParams();
            // Fails with INVALID_PARAM_REGISTRY unless the params object is a Map; its keys are
            // checked only later, when the builder reads fieldID and fieldValue.
            Map<String, Object> fieldData = validateAndCastParams(params);

            // Build CustomFieldBulkActionParam and make request
            CustomFieldBulkActionParam param = buildBulkActionParams(context, fieldData, resourceIDs);
            AMLog.logClientCustomFieldsInfo(
                    "CustomFieldsHandler::execute::Starting bulk operation " + param.getOperation() + " for "
                            + resourceIDs.size() + " resources");
            // The service call runs on this thread with the ID list already in RESOURCEIDS_LOCAL,
            // so updateBulkActionStatus can read it from here until the finally block clears it.
            CustomFieldService.bulkAssignCustomFields(param);
            AMLog.logClientCustomFieldsInfo("CustomFieldsHandler::execute::Bulk operation completed successfully for "
                    + resourceIDs.size() + " resources");

        } catch (CustomFieldException cfe) {
            // Custom-field errors keep their own error code, so callers see the specific reason,
            // such as the resource limit or a bad parameter.
            throw new BulkActionException(cfe.getErrorCode(), cfe);
        } catch (Exception e) {
            // Anything else, such as a runtime error from the service, is logged and then reported
            // under the generic handler internal error, tagged with this method name.
            AMLog.logClientCustomFieldsErr("CustomFieldsHandler::execute::Error details: " + e.getMessage());
            CustomFieldException cfe = new CustomFieldException(
                    CustomFieldErrorCodes.BULK_ACTION_HANDLER_INTERNAL_ERROR.setInfo("methodName", "execute"), e);
            throw new BulkActionException(cfe.getErrorCode(), cfe);
        } finally {
            // Runs on success and on failure alike, so a reused thread does not carry this run's
            // ID list into a later request.
            cleanupThreadLocalResources();
        }
    }

    /**
     * Unlike execute, this path checks the context but never converts or caps the IDs; the
     * filtering works on the Long values directly.
     */
    @Override
    public Set<Long> filterIds(BulkActionContext context) throws BulkActionException {
        try {
            // Validate bulk action context
            validateBulkActionContext(context);
            // Filter valid resource IDs
            Set<Long> entityIds = context.getEntityIds();
            return filterValidResourceIDs(entityIds);
        } catch (CustomFieldException cfe) {
            throw new BulkActionException(cfe.getErrorCode(), cfe);
        } catch (Exception e) {
            // Unexpected errors here map to the resource-validation internal error rather than to
            // the generic internal error that execute uses.
            CustomFieldException cfe = new CustomFieldException(
                    CustomFieldErrorCodes.BULK_ACTION_HANDLER_RESOURCE_VALIDATION_INTERNAL_ERROR.setInfo("methodName",
                            "filterIds"),
                    e);
            throw new BulkActionException(cfe.getErrorCode(), cfe);
        }
    }

    /**
     * Filters the provided resource IDs to include only existing resources of supported types
     * 
     * @param resourceIDs the set of resource IDs to filter
     * @return the filtered set of valid resource IDs
     */
    private Set<Long> filterValidResourceIDs(Set<Long> resourceIDs)
            throws CustomFieldException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Set<Long> validResourceIDs = new HashSet<>();
        try {
            // Selects every managed resource whose type is not one of the two excluded type names.
            // The placeholder clause from DBQueryUtil is sized to that list's length, and the loop
            // below binds the same names in the same order to parameters 1 and 2.
            String filterQuery = "SELECT RESOURCEID FROM AM_ManagedObject AS MO "
                    + "INNER JOIN AM_ManagedResourceType AS RES ON MO.TYPE = RES.RESOURCETYPE "
                    + "WHERE RES.RESOURCETYPE NOT " + DBQueryUtil
                            .getInPreparedStmt(new ArrayList<>(Arrays.asList("APM-Insight-Instance", "APM-Insight-Application")).size());
            ps = AMConnectionPool.getPreparedStatement(filterQuery);
            int paramIndex = 1;
            for (String unsupportedType : new ArrayList<>(Arrays.asList("APM-Insight-Instance", "APM-Insight-Application"))) {
                ps.setString(paramIndex, unsupportedType);
                paramIndex++;
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Keep only resources that were requested
                Long resourceId = rs.getLong("RESOURCEID");
                // The query is not restricted to the requested IDs, so the intersection happens
                // here in memory: requested {5, 9} against rows 5, 7 and 8 keeps only 5.
                if (resourceIDs.contains(resourceId)) {
                    validResourceIDs.add(rs.getLong("RESOURCEID"));
                }
            }
            // An empty intersection is raised as an error instead of being returned, so callers
            // never receive an empty set.
            if (validResourceIDs.isEmpty()) {
                AMLog.logClientCustomFieldsInfo(
                        "CustomFieldsHandler::filterValidResourceIDs::No valid resources found for the provided IDs");
                throw new CustomFieldException(
                        CustomFieldErrorCodes.BULK_ACTION_HANDLER_NO_VALID_RESOURCES
                                .setInfo("methodName", "filterValidResourceIDs"));
            }
            AMLog.logClientCustomFieldsInfo("CustomFieldsHandler::filterValidResourceIDs::Found "
                    + validResourceIDs.size() + " valid resources");
        } catch (CustomFieldException cfe) {
            // Passing this through untouched keeps the no-valid-resources code from being
            // rewrapped as an internal error by the catch below.
            throw cfe; // Re-throw custom exceptions
        }catch (Exception e) {
            AMLog.logClientCustomFieldsErr(
                    "CustomFieldsHandler::filterValidResourceIDs::Error filtering resource IDs: " + e.getMessage());
            throw new CustomFieldException(
                    CustomFieldErrorCodes.BULK_ACTION_HANDLER_RESOURCE_VALIDATION_INTERNAL_ERROR
                            .setInfo("operation", "filterValidResourceIDs")
                            .setInfo("error", e.getMessage()),
                    e);
        } finally {
            // Closes the result set and statement whether the query succeeded, found nothing or
            // threw.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return validResourceIDs;
    }

    /**
     * Updates the status of the bulk action based on progress and success counts
     * 
     * @param inProgressCount the number of resources currently being processed
     * @param successCount    the number of resources successfully processed
     */
    public static void updateBulkActionStatus(int inProgressCount, int successCount) {
        // Reports with no failed IDs; the failed count is still derived from the other two counts.
        updateBulkActionStatus(inProgressCount, successCount, Collections.emptyList());
    }

    /**
     * Updates the status of the bulk action with detailed failure information
     * 
     * @param inProgressCount  the number of resources currently being processed
     * @param successCount     the number of resources successfully processed
     * @param failedResourceIDs list of resource IDs that failed to be processed
     */
    public static void updateBulkActionStatus(int inProgressCount, int successCount, List<Integer> failedResourceIDs) {
        // Reads the list that execute stored on this thread; called from another thread, or after
        // execute has finished, it finds nothing, and the update is skipped with only a log line.
        List<Integer> resourceIDs = RESOURCEIDS_LOCAL.get();

        if (resourceIDs == null || resourceIDs.isEmpty()) {
            AMLog.logClientCustomFieldsErr(
                "CustomFieldsHandler::updateBulkActionStatus::Resource IDs not found in thread local"
            );
            return;
        }

        // Convert failed resourceIDs to Long for compatibility with updateStatus
        List<Long> failedIds = failedResourceIDs.stream()
                .map(Integer::longValue)
                .collect(Collectors.toList());

        // Calculate total count from the resource IDs list
        int totalCount = resourceIDs.size();
        
        // Calculate failed count based on total and completed counts
        int failedCount = totalCount - successCount - inProgressCount;

        // Failed is whatever is neither done nor pending: 100 converted IDs with 70 succeeded and
        // 20 in progress give 30 failed, however many entries failedResourceIDs holds. That list
        // must be non-null because it is streamed before this point.
        try {
            // A new BulkActionService is created per call; any exception from updateStatus is
            // logged and swallowed, so it does not propagate to the caller.
            new BulkActionService().updateStatus(totalCount, successCount, inProgressCount, failedCount, failedIds);
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr(
                "CustomFieldsHandler::updateBulkActionStatus::Error updating bulk action status"
            );
        }
    }

    /**
     * Validates the bulk action context for null checks
     */
    private void validateBulkActionContext(BulkActionContext context) throws CustomFieldException {
        // Checks run in the order null context, missing or empty IDs, null params, and the first
        // failure decides the error code.
        if (context == null) {
            throw new CustomFieldException(
                CustomFieldErrorCodes.BULK_ACTION_HANDLER_NO_CONTEXT
                    .setInfo("methodName", "validateBulkActionContext")
                    .setInfo("context", "null")
            );
        }
        
        if (context.getEntityIds() == null || context.getEntityIds().isEmpty()) {
            throw new CustomFieldException(
                CustomFieldErrorCodes.BULK_ACTION_HANDLER_NO_RESOURCE_LIST
                    .setInfo("methodName", "validateBulkActionContext")
                    .setInfo("entityIDs", "null_or_empty")
            );
        }
        
        if (context.getParams() == null) {
            throw new CustomFieldException(
                CustomFieldErrorCodes.BULK_ACTION_HANDLER_NO_ACTION_PARAMS
                    .setInfo("methodName", "validateBulkActionContext")
                    .setInfo("parameters", "null")
            );
        }
    }

    /**
     * Validates the entity IDs and ensures they are within acceptable limits
     */
    private void enforceSecurityLimits(List<Integer> resourceIDs) throws CustomFieldException {
        // The cap applies to the converted list, so IDs dropped by the int conversion do not count
        // toward it; 20000 passes and 20001 fails.
        if (resourceIDs.size() > 20000) {
            AMLog.logClientCustomFieldsErr(
                "CustomFieldsHandler::enforceSecurityValidation::Resource IDs exceed maximum limit: " + resourceIDs.size()
            );
            throw new CustomFieldException(
                CustomFieldErrorCodes.BULK_ACTION_HANDLER_MAX_LIMIT_RESOURCES_EXCEEDED
                    .setInfo("methodName", "enforceSecurityLimits")
                    .setInfo("resourceCount", resourceIDs.size())
                    .setInfo("maxAllowed", 20000)
            );
        }
    }

    /**
     * Converts Set<Long> entity IDs to List<Integer> with validation
     */
    private List<Integer> convertEntityIds(Set<Long> entityIds) throws CustomFieldException {
        // Both null filters matter: the first drops null entries before conversion, and the second
        // drops the values that safeLongToInt rejected as out of range.
        return entityIds.stream()
                .filter(Objects::nonNull)
                .map(this::safeLongToInt)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Safely converts Long to Integer with overflow check
     */
    private Integer safeLongToInt(Long value) {
        // Bounds are inclusive, so exactly Integer.MAX_VALUE and Integer.MIN_VALUE convert;
        // anything beyond them returns null after logging.
        if (value != null && value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
            return value.intValue();
        }
        AMLog.logClientCustomFieldsErr(
            "CustomFieldsHandler::safeLongToInt::Invalid entity ID value: " + value
        );
        return null;
    }

    /**
     * Validates and casts the params object to Map<String, Object>
     */
    private Map<String, Object> validateAndCastParams(Object params) throws CustomFieldException {
        // instanceof is false for null, so a null params object also lands here and is reported
        // with parameter type null.
        if (!(params instanceof Map)) {
            throw new CustomFieldException(
                CustomFieldErrorCodes.BULK_ACTION_HANDLER_INVALID_PARAM_REGISTRY
                    .setInfo("methodName", "validateAndCastParams")
                    .setInfo("parameterType", params != null ? params.getClass().getSimpleName() : "null")
            );
        }

        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> castParams = (Map<String, Object>) params;
            return castParams;
        } catch (Exception e) {
            throw new CustomFieldException(
                CustomFieldErrorCodes.BULK_ACTION_HANDLER_INVALID_PARAM_REGISTRY
                    .setInfo("methodName", "validateAndCastParams")
                    .setInfo("parameterClass", params.getClass().getName()),
                e
            );
        }
    }

    /**
     * Builds CustomFieldBulkActionParam from validated context and field data
     */
	private CustomFieldBulkActionParam buildBulkActionParams(BulkActionContext context, Map<String, Object> fieldData,
            List<Integer> resourceIDs) throws CustomFieldException {
        try {
            CustomFieldBulkActionParam cbap = new CustomFieldBulkActionParam();
            cbap.setResourceIDs(resourceIDs);

            // Extract and validate operation
            String operation = context.getMetadata().getOperation();
            // The operation comes from the context metadata rather than from the params map;
            // fieldID below goes through toString before parsing, so 12 and "12" both give 12.
            cbap.setOperation(operation);

            // Extract and validate field ID
            int fieldID = Integer.parseInt(fieldData.get(FIELD_ID_PARAM).toString());
            cbap.setFieldID(fieldID);

            // Extract and validate value
            String fieldValue = fieldData.get(VALUE_ID_PARAM).toString();
            cbap.setFieldValue(fieldValue);

            return cbap;
        } catch (Exception e) {
            // A missing fieldID or fieldValue key gives a NullPointerException, and a non-numeric
            // fieldID such as "abc" gives a NumberFormatException; both land here and are reported
            // with the map's key names.
            throw new CustomFieldException(
                CustomFieldErrorCodes.GENERAL_BULK_OPERATION_VALIDATION_ERROR
                    .setInfo("operation", "buildCustomFieldBulkActionParam")
                    .setInfo("fieldDataKeys", fieldData.keySet().toString()),
                e
            );
        }
    }

    /**
     * Also clears BULK_ACTION_STATUS_LOCAL; removing an unset ThreadLocal has no effect, so this
     * can run whether or not execute got as far as storing the list.
     */
    private void cleanupThreadLocalResources() {
        try {
            RESOURCEIDS_LOCAL.remove();
            BULK_ACTION_STATUS_LOCAL.remove();
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr(
                    "CustomFieldsHandler::cleanupThreadLocalResources::Error cleaning up resources");
        }
    }
}
