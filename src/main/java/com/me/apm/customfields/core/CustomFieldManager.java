package com.me.apm.customfields.core;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.customfields.core.bulkaction.CustomFieldOperation;
import com.me.apm.customfields.dao.CustomFieldDAO;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import dm.jdbc.util.StringUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Manager class for handling custom field operations {@link CustomFieldOperation} including bulk assignments.
 * This class provides a unified interface for custom field operations by delegating to appropriate handlers.
 */
public class CustomFieldManager {

    /**
     * Upper bound checked in validateBulkAssignmentParams; a list of exactly 10000 IDs is
     * accepted, 10001 is rejected.
     */
    private static final int MAX_RESOURCES_PER_OPERATION = 10000;
    /**
     * Only reported as "maxLength" in the empty-value error; no length check uses it.
     */
    private static final int MAX_FIELD_VALUE_LENGTH = 4000;


    /**
     * Performs bulk assignment of custom field values to multiple resources.
     * This method validates parameters, determines the appropriate handler based on field type,
     * and executes the operation using the handler's logic.
     * 
     * @param operationType The type of operation , one of the values of {@link CustomFieldOperation}
     * @param fieldID The ID of the custom field
     * @param fieldValue The value to set for the field
     * @param resourceIDs List of resource IDs to apply the field value to
     * @throws CustomFieldException if the operation fails due to validation errors or handler issues
     */
    public static void bulkAssignCustomFields(String operationType, int fieldID, String fieldValue,
                                  List<Integer> resourceIDs) throws CustomFieldException {
        // Stays -1 if validation or the DAO lookup fails, so the internal-error report shows -1
        // for a type never resolved.
        int fieldType = -1;
        long startTime = System.currentTimeMillis();
        try {
            // Validate input parameters
            validateBulkAssignmentParams(operationType, fieldID, fieldValue, resourceIDs);
            
            // Get field type and handler
            fieldType = getFieldType(fieldID);
            // resourceIDs is non-null and non-empty here because validation has already run.
            AMLog.logClientCustomFieldsInfo("CustomFieldManager::bulkAssignCustomFields::Processing operation: " + operationType + " for field type: " + fieldType + " with " + resourceIDs.size() + " resources");
            
            // Get appropriate handler from factory
            ICustomFieldsBulkOperationHandler handler = CustomFieldsBulkOperationHandlerFactory.getHandler(fieldType);
            
            // Validate if the operation is supported by the handler
            List<String> supportedOps = handler.getSupportedOperations();
            // The untrimmed operationType is matched here, so " APPEND" passes validation (which
            // trims) but is rejected as unsupported.
            if (!supportedOps.contains(operationType)) {
                AMLog.logClientCustomFieldsErr("CustomFieldManager::bulkAssignCustomFields::Operation " + operationType + " not supported for field type: " + fieldType);
                throw new CustomFieldException(CustomFieldErrorCodes.MANAGER_BULK_ASSIGN_UNSUPPORTED_OPERATION
                    .setInfo("operation", operationType)
                    .setInfo("fieldID", fieldID)
                    .setInfo("fieldType", fieldType)
                    .setInfo("supportedOperations", supportedOps.toString())
                    .setInfo("methodName", "bulkAssignCustomFields"));
            }
            
            // Execute bulk operation using the handler's specific logic
            handler.executeBulkOperation(operationType, fieldID, fieldValue, resourceIDs);
                        
            long executionTime = System.currentTimeMillis() - startTime;
            AMLog.logClientCustomFieldsInfo("CustomFieldManager::bulkAssignCustomFields::Successfully completed bulk operation in " + executionTime + "ms");
        } catch (CustomFieldException e) {
            // Elapsed time is logged only for expected failures; the generic branch below logs
            // just the root cause.
            long executionTime = System.currentTimeMillis() - startTime;
            AMLog.logClientCustomFieldsErr("CustomFieldManager::bulkAssignCustomFields::Bulk operation failed for field ID: " + fieldID + ", operation: " + operationType + " after " + executionTime + "ms, error: " + e.getMessage());
            // Rethrown unchanged so the caller keeps the original error code instead of a generic
            // internal error.
            throw e;
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr("CustomFieldManager::bulkAssignCustomFields::Root cause: " + e.getMessage());
            // Any unchecked failure, including a runtime error from the DAO or handler, is wrapped
            // with the original as cause.
            throw new CustomFieldException(CustomFieldErrorCodes.MANAGER_BULK_ASSIGN_INTERNAL_ERROR
                .setInfo("operation", operationType)
                .setInfo("fieldID", fieldID)
                .setInfo("fieldType", fieldType)
                .setInfo("methodName", "bulkAssignCustomFields"), e);
        }
    }

    /**
     * Field IDs must be positive; zero or negative is rejected before any DAO lookup.
     */
    private static int getFieldType(int fieldID) throws CustomFieldException {
        if (fieldID <= 0) {
            throw new CustomFieldException(CustomFieldErrorCodes.GENERAL_INVALID_FIELD_ID
                .setInfo("fieldID", fieldID)
                .setInfo("methodName", "getFieldType"));
        }
		return CustomFieldDAO.getFieldType(fieldID);
	}

	/**
     * Validates input parameters for bulk assignment operation {@link CustomFieldOperation}
     */
    private static void validateBulkAssignmentParams(String operationType, int fieldID, String fieldValue,
                                             List<Integer> resourceIDs) throws CustomFieldException {
        // Null and empty are both rejected; a whitespace-only string passes this check and fails
        // the enum lookup below.
        if (StringUtil.isEmpty(operationType)) {
            AMLog.logClientCustomFieldsErr("CustomFieldManager::validateBulkAssignmentParams::Operation type is null or empty");
            throw new CustomFieldException(CustomFieldErrorCodes.MANAGER_BULK_ASSIGN_NO_OPERATION_TYPE
                .setInfo("operationType", operationType != null ? operationType : "null")
                .setInfo("methodName", "validateBulkAssignmentParams"));
        }

        // Trimmed only for the enum check; the caller's original string is what later gets passed
        // to the handler.
        String operation = operationType.trim();
        try {
            // valueOf is case-sensitive, so "append" fails even though the CustomFieldMeta lookups
            // ignore case.
            CustomFieldOperation.valueOf(operation);
        } catch (IllegalArgumentException iae) {
            AMLog.logClientCustomFieldsErr("CustomFieldManager::validateBulkAssignmentParams::Invalid operation type: " + operationType);
            throw new CustomFieldException(CustomFieldErrorCodes.MANAGER_BULK_ASSIGN_INVALID_OPERATION_TYPE
                .setInfo("operationType", operationType)
                .setInfo("methodName", "validateBulkAssignmentParams"));
        }
        // Empty values are rejected for every operation but REMOVE_ALL, which does not use the
        // value.
        if (StringUtils.isEmpty(fieldValue) && !CustomFieldOperation.REMOVE_ALL.name().equals(operation)) {
            AMLog.logClientCustomFieldsErr("CustomFieldManager::validateBulkAssignmentParams::Field value is null or empty");
            throw new CustomFieldException(CustomFieldErrorCodes.MANAGER_BULK_ASSIGN_NO_FIELD_VALUE
                .setInfo("fieldID", fieldID)
                .setInfo("fieldValueLength", fieldValue != null ? fieldValue.length() : 0)
                .setInfo("maxLength", MAX_FIELD_VALUE_LENGTH)
                .setInfo("methodName", "validateBulkAssignmentParams"));
        }
        if (resourceIDs == null || resourceIDs.isEmpty()) {
            AMLog.logClientCustomFieldsErr("CustomFieldManager::validateBulkAssignmentParams::Resource IDs are null or empty for field ID: " + fieldID);
            throw new CustomFieldException(CustomFieldErrorCodes.MANAGER_BULK_ASSIGN_NO_RESOURCE
                .setInfo("fieldID", fieldID)
                .setInfo("resourceCount", resourceIDs != null ? resourceIDs.size() : 0)
                .setInfo("methodName", "validateBulkAssignmentParams"));
        }
        
        // Size counts duplicates, so a list with repeated IDs can hit the limit with fewer
        // distinct resources.
        if (resourceIDs.size() > MAX_RESOURCES_PER_OPERATION) {
            AMLog.logClientCustomFieldsErr("CustomFieldManager::validateBulkAssignmentParams::Resource count exceeds maximum allowed: " + resourceIDs.size());
            throw new CustomFieldException(CustomFieldErrorCodes.MANAGER_BULK_ASSIGN_RESOURCE_MAX_LIMIT_EXCEED
                .setInfo("fieldID", fieldID)
                .setInfo("resourceCount", resourceIDs.size())
                .setInfo("maxAllowed", MAX_RESOURCES_PER_OPERATION)
                .setInfo("methodName", "validateBulkAssignmentParams"));
        }
    }
}
