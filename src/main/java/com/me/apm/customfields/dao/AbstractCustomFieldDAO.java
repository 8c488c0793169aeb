/*
 * Runs custom-field writes over lists of resource IDs in chunks of BATCH_SIZE and reports progress
 * to CustomFieldsBulkActionHandler after each chunk. Subclasses call executeBatchOperation for
 * per-resource statements, filling each row through a BatchParameterSetter. They call
 * executeDeleteBatchOperation for DELETE queries whose ?IN_CLAUSE? token is expanded per chunk,
 * with an InClauseParameterSetter binding the parameters that come before the IDs. Both methods
 * validate the list first, collect the IDs that failed, and wrap unexpected errors in
 * CustomFieldException with counts. On a managed server each locally deleted chunk is also passed
 * to EnterpriseUtil.addUpdateQueryToFile.
 */
package com.me.apm.customfields.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.bulkactions.handler.CustomFieldsBulkActionHandler;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base class for Custom Field Data Access Objects Provides common
 * functionality for batch processing operations
 */
public abstract class AbstractCustomFieldDAO {

    /**
     * Rows per JDBC batch in executeBatchOperation and IDs per DELETE chunk; with the 20000-ID cap
     * in validateBatchOperationInputs a call runs at most 40 batches or chunks.
     */
    protected static final int BATCH_SIZE = 500;

    /**
     * Executes batch operations for custom field data with progress tracking
     *
     * @param query           Query to execute for each resource
     * @param resourceIds     List of resource IDs to process
     * @param parameterSetter setter that fills the statement for each resource
     * @param updateProgress  Whether to update progress during execution
     * @param operationType   Operation name used in logs and errors
     * @throws CustomFieldException If validation fails or database error occurs
     */

    protected void executeBatchOperation(
            String query,
            List<Integer> resourceIds,
            BatchParameterSetter parameterSetter,
            boolean updateProgress,
            String operationType) throws CustomFieldException {

        // Runs before the try, so an empty, null or oversized list throws its own
        // CustomFieldException rather than the internal-error wrapper.
        validateBatchOperationInputs(resourceIds, operationType);
        java.sql.PreparedStatement ps = null;
        int successCount = 0;
        // Starts at the full list size and drops by each executed batch's size, whether that batch
        // succeeded or failed.
        int inProgressCount = resourceIds.size();
        List<Integer> failedResources = new ArrayList<>();
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int batchCount = 0;
            // One-based position of the resource in the whole list, not reset per batch, so with
            // 1200 IDs it runs 1 to 1200 across three batches.
            int counter = 1;
            int totalProcessed = 0;
            for (int resourceId : resourceIds) {
                // An exception here is outside the per-batch try, so it aborts the whole operation
                // through the outer catch.
                parameterSetter.setParameters(ps, resourceId, counter);
                ps.addBatch();
                batchCount++;
                counter++;
                if (batchCount >= BATCH_SIZE) {
                    try {
                        // Every 500 rows the batch is sent; with 1200 IDs this fires at rows 500
                        // and 1000, and the last 200 go through the remainder block below.
                        int[] updatedDetails = AMConnectionPool.executeBatch(ps);
                        int batchSuccess = processBatchResults(updatedDetails, resourceIds, totalProcessed, batchCount, failedResources);
                        successCount += batchSuccess;
                        inProgressCount -= batchCount;
                        CustomFieldsBulkActionHandler.updateBulkActionStatus(inProgressCount, successCount, failedResources);
                    } catch (Exception batchException) {
                        AMLog.logClientCustomFieldsErr("AbstractCustomFieldDAO::executeBatchOperation::Error in batch processing at processed count: " + totalProcessed);
                        // A null result array makes processBatchResults mark every resource in
                        // this batch as failed.
                        processBatchResults(null, resourceIds, totalProcessed, batchCount, failedResources);
                        inProgressCount -= batchCount;
                        CustomFieldsBulkActionHandler.updateBulkActionStatus(inProgressCount, successCount, failedResources);
                    }
                    // Advanced even after a failed batch so later batches map their results to the
                    // right list indices (0, 500, 1000, ...).
                    totalProcessed += batchCount;
                    batchCount = 0;
                }
            }
            // Sends the rows left over after the last full batch; unlike full batches it has no
            // own catch, so its failure goes to the outer catch.
            if (batchCount > 0) {
                int[] updatedDetails = AMConnectionPool.executeBatch(ps);
                int batchSuccess = processBatchResults(updatedDetails, resourceIds, totalProcessed, batchCount, failedResources);
                successCount += batchSuccess;
                // Reports zero in progress because this is the last batch.
                CustomFieldsBulkActionHandler.updateBulkActionStatus(0, successCount, failedResources);
            }
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr("AbstractCustomFieldDAO::executeBatchOperation::Unexpected error during " + operationType + " operation: " + e.getMessage());
            // successCount here holds only the batches that completed before the error.
            throw new CustomFieldException(CustomFieldErrorCodes.ABSTRACT_CUSTOM_FIELD_DAO_INTERNAL_ERROR
                    .setInfo("operation", operationType)
                    .setInfo("successCount", successCount)
                    .setInfo("totalCount", resourceIds.size())
                    .setInfo("methodName", "executeBatchOperation")
                    .setInfo("className", "AbstractCustomFieldDAO"), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Processes batch execution results and returns success count
     */
    private int processBatchResults(int[] batchResults, List<Integer> resourceIds, int startIndex, int batchCount, List<Integer> failedResources) {
        // Maps one batch's results onto the list, starting at startIndex, returning the successes
        // and adding failed IDs to failedResources.
        int successCount = 0;
        if (batchResults != null) {
            for (int i = 0; i < batchResults.length && i < batchCount; i++) {
                int result = batchResults[i];
                int resourceIndex = startIndex + i;

                // A positive row count or SUCCESS_NO_INFO counts as success; EXECUTE_FAILED lists
                // the ID as failed, and a result of 0 is neither counted nor listed.
                if (result > 0 || result == PreparedStatement.SUCCESS_NO_INFO) {
                    successCount++;
                } else if (result == PreparedStatement.EXECUTE_FAILED && resourceIndex < resourceIds.size()) {
                    failedResources.add(resourceIds.get(resourceIndex));
                }
            }
            // When the driver returns fewer results than rows sent, the rows without a result are
            // marked failed; for example 500 rows with 480 results adds the last 20 IDs.
            for (int i = batchResults.length; i < batchCount; i++) {
                int resourceIndex = startIndex + i;
                if (resourceIndex < resourceIds.size()) {
                    failedResources.add(resourceIds.get(resourceIndex));
                }
            }
        } else {
            // If batch execution failed completely, mark all in this batch as failed
            for (int i = 0; i < batchCount; i++) {
                int resourceIndex = startIndex + i;
                if (resourceIndex < resourceIds.size()) {
                    failedResources.add(resourceIds.get(resourceIndex));
                }
            }
        }
        return successCount;
    }

    /**
     * Executes DELETE operations with IN clause splitting for large resource lists
     *
     * @param baseQuery                   Base query containing the ?IN_CLAUSE?
     *                                    placeholder
     * @param resourceIds                 List of resource IDs to be deleted
     * @param updateProgress              Whether to update progress during
     *                                    execution
     * @param additionalParameterSetter   setter for parameters before IN clause
     *                                    parameters
     * @throws CustomFieldException If validation fails or database error occurs
     */
    protected void executeDeleteBatchOperation(
            String baseQuery,
            List<Integer> resourceIds,
            boolean updateProgress,
            InClauseParameterSetter additionalParameterSetter) throws CustomFieldException {
        // Validates under the name "DELETE", so the same empty and 20000 limits apply.
        validateBatchOperationInputs(resourceIds, "DELETE");
        int successCount = 0;
        int inProgressCount = resourceIds.size();
        List<Integer> failedResources = new ArrayList<>();
        try {
            // Read once before the loop; every chunk uses the same answer.
            boolean isManagedServer = EnterpriseUtil.isManagedServer();
            for (int i = 0; i < resourceIds.size(); i += BATCH_SIZE) {
                int endIndex = Math.min(i + BATCH_SIZE, resourceIds.size());
                // With 1200 IDs the chunks are [0,500), [500,1000) and [1000,1200).
                List<Integer> chunk = resourceIds.subList(i, endIndex);
                try {
                    int deletedCount = executeLocalDeleteChunk(baseQuery, chunk, additionalParameterSetter);
                    // Adds the count returned by executeUpdateStmt for the chunk, while
                    // inProgressCount falls by the chunk size.
                    successCount += deletedCount;
                    inProgressCount -= chunk.size();
                    if (isManagedServer) {
                        // Runs only after the local delete succeeded; its own errors are logged
                        // inside it and do not mark the chunk failed.
                        handleManagedServerDeleteChunk(baseQuery, chunk, additionalParameterSetter);
                    }
                    if (updateProgress) {
                        CustomFieldsBulkActionHandler.updateBulkActionStatus(inProgressCount, successCount, failedResources);
                    }
                } catch (Exception chunkException) {
                    // Receives inProgressCount before the decrement on the next line, so its
                    // status update still counts the failed chunk as in progress.
                    handleChunkProcessingError(i, chunk, chunkException, failedResources, inProgressCount, successCount, updateProgress);
                    inProgressCount -= chunk.size();
                }
            }
            if (isManagedServer) {
                AMLog.logClientCustomFieldsInfo("AbstractCustomFieldDAO::executeDeleteBatchOperation::Added delete queries to admin server for " + resourceIds.size() + " resources");
            }
            if (updateProgress) {
                // Final report with nothing in progress, sent only when progress updates were
                // requested.
                CustomFieldsBulkActionHandler.updateBulkActionStatus(0, successCount, failedResources);
            }
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr("AbstractCustomFieldDAO::executeDeleteBatchOperation::Unexpected error during DELETE operation: " + e.getMessage());
            // Reached for errors outside the per-chunk handling, such as isManagedServer or the
            // final status update; failedResources holds the chunks that had failed so far.
            throw createBatchException(e, "DELETE", successCount, resourceIds.size(), failedResources);
        }
    }

    /**
     * Executes a single chunk of DELETE operation locally
     */
    private int executeLocalDeleteChunk(String baseQuery, List<Integer> chunk, InClauseParameterSetter additionalParameterSetter) throws Exception {
        java.sql.PreparedStatement ps = null;

        try {
            // The IN fragment DBQueryUtil builds for chunk.size() values replaces the ?IN_CLAUSE?
            // token, so each chunk gets its own statement text.
            String inClause = DBQueryUtil.getInPreparedStmt(chunk.size());
            String finalQuery = baseQuery.replace("?IN_CLAUSE?", inClause);

            ps = AMConnectionPool.getPreparedStatement(finalQuery);

            // Extra parameters are bound first and IDs after them, so the base query must place
            // its other ? marks before the ?IN_CLAUSE? token.
            int paramIndex = 1;
            if (additionalParameterSetter != null) {
                paramIndex = additionalParameterSetter.setParameters(ps, paramIndex);
            }
            for (Integer resourceId : chunk) {
                ps.setInt(paramIndex++, resourceId);
            }
            // The statement is closed in finally whether the update succeeds or throws.
            return AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Handles delete chunk for managed server
     */
    private void handleManagedServerDeleteChunk(String baseQuery, List<Integer> chunk, InClauseParameterSetter additionalParameterSetter) {
        try {
            String inClause = DBQueryUtil.getInPreparedStmt(chunk.size());
            String finalQuery = baseQuery.replace("?IN_CLAUSE?", inClause);

            // Parallel value and type lists, built in the same order as the local binding: extra
            // parameters first, then each ID typed "int".
            List<String> allParams = new ArrayList<>();
            List<String> allDataTypes = new ArrayList<>();

            if (additionalParameterSetter != null) {
                String[] additionalParams = additionalParameterSetter.getParameterValues();
                String[] additionalDataTypes = additionalParameterSetter.getParameterDataTypes();
                // The setter's values and types must match its setParameters in count and order,
                // or the two lists fall out of line.
                allParams.addAll(Arrays.asList(additionalParams));
                allDataTypes.addAll(Arrays.asList(additionalDataTypes));
            }
            for (Integer resourceId : chunk) {
                allParams.add(String.valueOf(resourceId));
                allDataTypes.add("int");
            }

            String[] paramsArray = allParams.toArray(new String[0]);
            String[] dataTypesArray = allDataTypes.toArray(new String[0]);

            // Records the expanded query with its parameters for the admin server; any error is
            // caught and logged below.
            EnterpriseUtil.addUpdateQueryToFile(finalQuery, paramsArray, dataTypesArray);
        } catch (Exception managedServerException) {
            AMLog.logClientCustomFieldsErr("AbstractCustomFieldDAO::handleManagedServerDeleteChunk::Error adding chunk to admin server: " + managedServerException.getMessage());
        }
    }

    /**
     * Handles errors during chunk processing
     */
    private void handleChunkProcessingError(int chunkIndex, List<Integer> chunk, Exception chunkException, List<Integer> failedResources, int inProgressCount, int successCount, boolean updateProgress) {
        AMLog.logClientCustomFieldsErr("AbstractCustomFieldDAO::executeDeleteBatchOperation::Error in chunk processing at index: " + chunkIndex + ", error: " + chunkException.getMessage());
        // The whole chunk counts as failed, even if the error came after the local delete.
        failedResources.addAll(chunk);
        if (updateProgress) {
            CustomFieldsBulkActionHandler.updateBulkActionStatus(inProgressCount, successCount, failedResources);
        }
    }

    /**
     * Fills one batch row; counter is the resource's one-based position in the full list, which
     * callers can use to derive per-row values.
     */
    @FunctionalInterface
    protected interface BatchParameterSetter {

        void setParameters(java.sql.PreparedStatement ps, int resourceId, int counter) throws Exception;
    }

    /**
     * Binds the parameters that come before the IN-clause IDs and returns the next free index; the
     * two default methods give their values and types as strings.
     */
    @FunctionalInterface
    protected interface InClauseParameterSetter {
        /**
         * Sets the parameters for the prepared statement before the IN clause values
         *
         * @param ps         PreparedStatement
         * @param startIndex Starting parameter index for IN clause parameters
         * @return The next parameter index to use for IN clause values
         * @throws Exception If parameter setting fails
         */
        int setParameters(java.sql.PreparedStatement ps, int startIndex) throws Exception;

        /**
         * Gets the parameter values for managed server execution
         *
         * @return Array of parameter values that come before the IN clause
         */
        default String[] getParameterValues() {
            // An empty default means no extra parameters, which matches a setParameters that
            // returns startIndex unchanged.
            return new String[0];
        }

        /**
         * Gets the parameter data types for managed server execution
         *
         * @return Array of parameter data types that come before the IN clause
         */
        default String[] getParameterDataTypes() {
            return new String[0];
        }
    }

    private int processBatch(java.sql.PreparedStatement ps, int batchCount, boolean updateProgress, String operationType, int inProgressCount)
            throws Exception {
        int[] updatedDetails = AMConnectionPool.executeBatch(ps);
        return updatedDetails.length;
    }

    /**
     * Validates common batch operation inputs
     */
    private void validateBatchOperationInputs(List<Integer> resourceIds, String operationType) throws CustomFieldException {
        // Null or empty lists are rejected before any statement is prepared.
        if (resourceIds == null || resourceIds.isEmpty()) {
            throw new CustomFieldException(CustomFieldErrorCodes.ABSTRACT_CUSTOM_FIELD_DAO_INVALID_RESOURCE_LIST
                    .setInfo("operation", operationType)
                    .setInfo("methodName", "validateBatchOperationInputs")
                    .setInfo("className", "AbstractCustomFieldDAO"));
        }
        int size = resourceIds.size();
        // More than 20000 IDs is rejected, capping a call at 40 chunks of BATCH_SIZE.
        if (size > 20000) {
            throw new CustomFieldException(CustomFieldErrorCodes.ABSTRACT_CUSTOM_FIELD_DAO_INVALID_SIZE
                    .setInfo("size", size)
                    .setInfo("operation", operationType)
                    .setInfo("methodName", "validateBatchOperationInputs")
                    .setInfo("className", "AbstractCustomFieldDAO"));
        }
    }

    /**
     * Creates a batch exception with common parameters
     */
    private CustomFieldException createBatchException(Exception cause,
            String operationType,
            int successCout,
            int totalResources,
            List<Integer> failedResources) {
        // Carries the total, success and failed counts and the failed IDs.
        return new CustomFieldException(CustomFieldErrorCodes.ABSTRACT_CUSTOM_FIELD_DAO_BATCH_PROCESSING_ERROR
                .setInfo("operation", operationType)
                .setInfo("totalCount", totalResources)
                .setInfo("successCount", successCout)
                .setInfo("failedCount", failedResources.size())
                .setInfo("failedResources", failedResources)
                .setInfo("methodName", "createBatchException")
                .setInfo("className", "AbstractCustomFieldDAO"), cause);
    }

}
