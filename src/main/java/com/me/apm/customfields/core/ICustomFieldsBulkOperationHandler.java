package com.me.apm.customfields.core;

import com.me.apm.customfields.exception.CustomFieldException;

import java.util.List;

/**
 * Defines the contract for handling bulk custom field operations for specific field types.
 * Implementations of this interface provide the business logic for different types of bulk operations.
 */
public interface ICustomFieldsBulkOperationHandler {
    
    /**
     * Executes the bulk operation for a specific field type.
     * This is the core method that implements the business logic for the operation.
     * 
     * @param operationType The type of operation , one of the values of {@link com.me.apm.customfields.core.bulkaction.CustomFieldOperation}
     * @param fieldID The ID of the custom field
     * @param fieldValue The value to set for the field
     * @param resourceIDs List of resource IDs to apply the field value to
     * @throws CustomFieldException if the operation fails
     */
    void executeBulkOperation(String operationType, int fieldID, String fieldValue, List<Integer> resourceIDs) throws CustomFieldException;
    
    /**
     * Gets the field type that this handler can process.
     * 
     * @return The field type constant this handler is for
     */
    public int getSupportedFieldType();

    /**
     * Returns a list of operations that this handler supports.
     * For example, Label handlers return ["OVERWRITE", "APPEND", "REMOVE", "REMOVE_ALL"]
     * 
     * @return List of supported operation type strings
     */
    public List<String> getSupportedOperations();
}
