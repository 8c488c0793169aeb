/*
 * Applies one label value to many resources in a single call. executeBulkOperation checks the
 * field id and resource list, parses the value as an int, stores the inputs in instance fields and
 * then calls one of four private methods chosen by operation name, each of which reads those
 * fields and calls LabelFieldDAO. OVERWRITE runs deleteLabelFieldMapping before inserting, APPEND
 * inserts only where the value is not already mapped, REMOVE deletes by value, and REMOVE_ALL
 * deletes with no value. CustomFieldExceptions are logged and rethrown; any other exception is
 * wrapped with an internal error code.
 */
package com.me.apm.customfields.core;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.bulkactions.handler.CustomFieldsBulkActionHandler;
import com.me.apm.customfields.core.bulkaction.CustomFieldOperation;
import com.me.apm.customfields.dao.LabelFieldDAO;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is shared per field type and executeBulkOperation stores its inputs in fields, so
 * calls are serialized to keep them from overwriting each other's fieldID, fieldValue and resourceIDs.
 */
public class LabelFieldHandler implements ICustomFieldsBulkOperationHandler{

    private LabelFieldDAO dao = new LabelFieldDAO();
    /**
     * Type id 0, taken from CustomFieldMeta.LABEL.
     */
    private static final int FIELD_TYPE = CustomFieldMeta.LABEL.getTypeId();
    private int fieldID;
    /**
     * Holds the parsed label value; set to 0 for REMOVE_ALL, which never reads it.
     */
    private int fieldValue;
    /**
     * Holds the caller's list reference itself, not a copy, for the private bulk methods.
     */
    List<Integer>resourceIDs;

    /**
     * The private bulk methods take no arguments, so they work only on the fields this method sets
     * before calling them.
     */
    @Override
    public synchronized void executeBulkOperation(String operationType, int fieldId, String fieldValue, List<Integer> resourceIDs) throws CustomFieldException {
        // Validate input parameters
        if (fieldId <= 0) {
            AMLog.logClientCustomFieldsErr("LabelFieldHandler::executeBulkOperation::Invalid field ID: " + fieldId + " for operation: " + operationType);
            throw new CustomFieldException(CustomFieldErrorCodes.LABEL_FIELD_HANDLER_INVALID_FIELD_ID
                .setInfo("operation", operationType)
                .setInfo("fieldId", fieldId)
                .setInfo("handler", "LabelFieldHandler")
                .setInfo("methodName", "executeBulkOperation"));
        }
        
        // Rejecting null or empty lists here lets later steps iterate the list and call
        // resourceIDs.size() in the error path.
        if (resourceIDs == null || resourceIDs.isEmpty()) {
            AMLog.logClientCustomFieldsErr("LabelFieldHandler::executeBulkOperation::Empty resource list for field ID: " + fieldId + " and operation: " + operationType);
            throw new CustomFieldException(CustomFieldErrorCodes.LABEL_FIELD_HANDLER_NO_RESOURCE
                .setInfo("operation", operationType)
                .setInfo("fieldId", fieldId)
                .setInfo("handler", "LabelFieldHandler")
                .setInfo("methodName", "executeBulkOperation")
                .setInfo("resourceCount", 0));
        }
        // These are set before the value is parsed, so when parsing fails fieldValue still holds
        // the previous call's value until the next call overwrites it.
        this.resourceIDs = resourceIDs;
        this.fieldID = fieldId;
        try {
            // REMOVE_ALL needs no value. For the other operations, values like "12" are accepted;
            // "abc", "" or numbers beyond int range throw NumberFormatException and are reported as
            // an invalid value.
            this.fieldValue = CustomFieldOperation.REMOVE_ALL.name().equals(operationType) ? 0 : Integer.parseInt(fieldValue);
        } catch (NumberFormatException e) {
            AMLog.logClientCustomFieldsErr("LabelFieldHandler::executeBulkOperation::Invalid field value for field ID: " + fieldId + ", value: " + fieldValue);
            throw new CustomFieldException(CustomFieldErrorCodes.LABEL_FIELD_HANDLER_INVALID_FIELD_VALUE
                .setInfo("operation", operationType)
                .setInfo("fieldId", fieldId)
                .setInfo("fieldValue", fieldValue)
                .setInfo("methodName", "executeBulkOperation")
                .setInfo("handler", "LabelFieldHandler"), e);
        }
        
        try {
            // Operation names are matched exactly and case-sensitively against the enum names; "
            // APPEND" or "append" falls through to the error branch.
            if (CustomFieldOperation.OVERWRITE.name().equals(operationType)) {
                bulkOverwrite();
            } else if (CustomFieldOperation.APPEND.name().equals(operationType)) {
                bulkAppend();
            } else if (CustomFieldOperation.REMOVE.name().equals(operationType)) {
                bulkRemove();
            } else if (CustomFieldOperation.REMOVE_ALL.name().equals(operationType)) {
                bulkRemoveAll();
            } else {
                AMLog.logClientCustomFieldsErr("LabelFieldHandler::executeBulkOperation::Invalid bulk operation type: " + operationType + " for field ID: " + fieldId);
                throw new CustomFieldException(CustomFieldErrorCodes.LABEL_FIELD_HANDLER_INVALID_OPERATION_TYPE
                    .setInfo("operation", operationType)
                    .setInfo("fieldId", fieldId)
                    .setInfo("handler", "LabelFieldHandler")
                    .setInfo("methodName", "executeBulkOperation"));
            }
        } catch (CustomFieldException e) {
            AMLog.logClientCustomFieldsErr("LabelFieldHandler::executeBulkOperation::Bulk operation failed for field ID: " + fieldId + ", operation: " + operationType + ", error: " + e.getMessage());
            throw e;
        } catch(Exception e) {
            AMLog.logClientCustomFieldsErr("LabelFieldHandler::executeBulkOperation::Error processing operation: " + operationType + ", Field ID: " + fieldId);
            AMLog.logClientCustomFieldsErr("LabelFieldHandler::executeBulkOperation::Root cause: " + e.getMessage());
            throw new CustomFieldException(CustomFieldErrorCodes.LABEL_FIELD_HANDLER_INTERNAL_ERROR
                .setInfo("operation", operationType)
                .setInfo("fieldId", fieldId)
                .setInfo("handler", "LabelFieldHandler")
                .setInfo("resourceCount", resourceIDs.size()), e);
        }
    }

    /**
     * Deletion runs first, so the insert is the only label mapping step left on the listed
     * resources.
     */
    private void bulkOverwrite() throws CustomFieldException {
        dao.deleteLabelFieldMapping(resourceIDs, false);
        dao.insertLabelFieldMapping(fieldID, fieldValue, resourceIDs);
    }

    /**
     * Example: resourceIDs [1, 2, 3] with existing [2] inserts for [1, 3]. Duplicates pass
     * through, so [1, 1] with none existing yields [1, 1]. contains scans the list, giving time
     * proportional to both list sizes.
     */
    private void bulkAppend() throws CustomFieldException {
        List<Integer> existingResources = LabelFieldDAO.getResourcesWithLabelField(fieldValue, resourceIDs);
        List<Integer> resourcesToInsert = new ArrayList<>();
        for(Integer resourceId : resourceIDs) {
            if(!existingResources.contains(resourceId)) {
                resourcesToInsert.add(resourceId);
            }
        }
        if(!resourcesToInsert.isEmpty()) {
            AMLog.logClientCustomFieldsInfo("LabelFieldHandler::bulkAppend::Inserting label field mappings for resources: " + resourcesToInsert);
            dao.insertLabelFieldMapping(fieldID, fieldValue, resourcesToInsert);
        } else {
            // When every resource already has the value, nothing is inserted and the status is
            // updated with zero counts instead.
            CustomFieldsBulkActionHandler.updateBulkActionStatus(0, 0);
        }
    }

    private void bulkRemove() throws CustomFieldException {
            // Unlike REMOVE_ALL, only mappings for the parsed fieldValue on the listed resources
            // are targeted.
            dao.deleteLabelFieldMappingForSpecificValue(fieldValue, resourceIDs, true);
    }

    private void bulkRemoveAll() throws CustomFieldException {
            // Removes every label mapping on the resources; fieldValue is ignored.
            dao.deleteLabelFieldMapping(resourceIDs, true);
    }

    @Override
    public int getSupportedFieldType() {
        return FIELD_TYPE;
    }

    @Override
    public List<String> getSupportedOperations() {
        // A fresh list is built on each call in a fixed order, so callers may change it without
        // affecting later calls.
        List<String> operations = new ArrayList<>();
        operations.add(CustomFieldOperation.OVERWRITE.name());
        operations.add(CustomFieldOperation.APPEND.name());
        operations.add(CustomFieldOperation.REMOVE.name());
        operations.add(CustomFieldOperation.REMOVE_ALL.name());
        return operations;
    }
    
}
