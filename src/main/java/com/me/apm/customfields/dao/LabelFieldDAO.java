package com.me.apm.customfields.dao;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for Label field specific database operations
 */
public class LabelFieldDAO extends AbstractCustomFieldDAO {

    /**
     * Retrieves resources that already have Label field mappings for a specific
     * value
     * 
     * Validates resource IDs before processing
     * 
     * @param valueID     Label field value ID
     * @param resourceIds List of resource IDs to check
     * @return List of resource IDs that already have the specified label field
     *         value
     * @throws CustomFieldException If database error occurs or invalid resource IDs
     *                              provided
     */
    public static List<Integer> getResourcesWithLabelField(int valueID, List<Integer> resourceIds)
            throws CustomFieldException {
        List<Integer> existingResources = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        AMLog.logClientCustomFieldsInfo(
                "Retrieving existing label field mappings for value " + valueID +
                        " with " + resourceIds.size() + " resources");

        try {
            // Reject null or non-positive resource IDs
            for (Integer resourceId : resourceIds) {
                // A single null or non-positive ID fails the whole lookup before the query runs.
                if (resourceId == null || resourceId <= 0) {
                    throw new CustomFieldException(
                            CustomFieldErrorCodes.LABEL_FIELD_DAO_INVALID_RESOURCE_ID
                                    .setInfo("resourceId", resourceId)
                                    .setInfo("operation", "SELECT")
                                    .setInfo("methodName", "getResourcesWithLabelField")
                                    .setInfo("className", "LabelFieldDAO"));
                }
            }

            String query = "SELECT RESOURCEID FROM AM_MYFIELDS_LABELDATA " +
                    "WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size()) +
                    " AND VALUEID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);

            for (int i = 0; i < resourceIds.size(); i++) {
                ps.setInt(i + 1, resourceIds.get(i));
            }
            // VALUEID is the last placeholder, after one placeholder for each resource ID.
            ps.setInt(resourceIds.size() + 1, valueID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                existingResources.add(rs.getInt("RESOURCEID"));
            }

        } catch (CustomFieldException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr(
                    "CustomFieldDAO::getResourcesWithLabelField::Unexpected error retrieving label field resources for value ID: "
                            + valueID);
            throw new CustomFieldException(
                    CustomFieldErrorCodes.LABEL_FIELD_DAO_SELECT_ERROR
                            .setInfo("valueID", valueID)
                            .setInfo("operation", "SELECT")
                            .setInfo("methodName", "getResourcesWithLabelField")
                            .setInfo("className", "LabelFieldDAO"),
                    e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return existingResources;
    }

    /**
     * Deletes Label field mappings for specific values during update operations
     * Uses batch processing with IN clause splitting for large datasets
     * 
     * @param valueID        Label field value ID to delete
     * @param resourceIds    List of resource IDs to delete mappings for
     * @param updateProgress Whether to update bulk action progress during
     *                       operation
     * @throws CustomFieldException If validation fails or database error occurs
     */
    public void deleteLabelFieldMappingForSpecificValue(int valueID, List<Integer> resourceIds, boolean updateProgress)
            throws CustomFieldException {

        AMLog.logClientCustomFieldsInfo(
                "Starting label field mapping deletion for value " + valueID +
                        " with " + resourceIds.size() + " resources");

        try {
            String query = "DELETE FROM AM_MYFIELDS_LABELDATA WHERE VALUEID = ? AND RESOURCEID ?IN_CLAUSE?";
            // Only the rows with this VALUEID are removed for the given resources. Other label
            // values on those resources are kept.
            executeDeleteBatchOperation(
                    query, resourceIds, updateProgress,
                    new InClauseParameterSetter() {
                        @Override
                        public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
                            // VALUEID comes before the IN list in the query, so it takes the first
                            // index. The setter returns startIndex + 1 so that resource IDs start
                            // after it.
                            ps.setInt(startIndex, valueID);
                            return startIndex + 1;
                        }

                        @Override
                        public String[] getParameterValues() {
                            return new String[] { String.valueOf(valueID) };
                        }

                        @Override
                        public String[] getParameterDataTypes() {
                            return new String[] { "int" };
                        }
                    });

        } catch (CustomFieldException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr(
                    "CustomFieldDAO::deleteLabelFieldMappingForSpecificValue::Unexpected error deleting label field mapping for value ID: "
                            + valueID);
            throw new CustomFieldException(
                    CustomFieldErrorCodes.LABEL_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR
                            .setInfo("valueID", valueID)
                            .setInfo("operation", "DELETE")
                            .setInfo("methodName", "deleteLabelFieldMappingForSpecificValue")
                            .setInfo("className", "LabelFieldDAO"),
                    e);
        }
    }

    /**
     * Deletes all Label field mappings for specified resources
     * Uses batch processing with IN clause splitting for large datasets
     * 
     * @param resourceIds    List of resource IDs to delete mappings for
     * @param updateProgress Whether to update bulk action progress during
     *                       operation
     * @throws CustomFieldException If validation fails or database error occurs
     */
    public void deleteLabelFieldMapping(
            List<Integer> resourceIds, boolean updateProgress) throws CustomFieldException {

        try {
            String query = "DELETE FROM AM_MYFIELDS_LABELDATA WHERE RESOURCEID ?IN_CLAUSE?";

            executeDeleteBatchOperation(query, resourceIds, updateProgress,
                    new InClauseParameterSetter() {
                        @Override
                        public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
                            // This query has no parameters before the IN list, so resource IDs
                            // start at the first index.
                            return startIndex;
                        }

                        @Override
                        public String[] getParameterValues() {
                            return new String[0];
                        }

                        @Override
                        public String[] getParameterDataTypes() {
                            return new String[0];
                        }
                    });

        } catch (CustomFieldException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logClientCustomFieldsErr(
                    "CustomFieldDAO::deleteLabelFieldMapping::" +
                            CustomFieldErrorCodes.LABEL_FIELD_DAO_DELETE_MAPPING_ERROR.getErrorCode() +
                            "::Error deleting label field mapping: " + e.getMessage());
            throw new CustomFieldException(
                    CustomFieldErrorCodes.LABEL_FIELD_DAO_DELETE_MAPPING_ERROR
                            .setInfo("operation", "DELETE")
                            .setInfo("methodName", "deleteLabelFieldMapping")
                            .setInfo("className", "LabelFieldDAO"),
                    e);
        }
    }

    /**
     * Inserts label field mapping for resources
     * Uses batch processing
     * 
     * @param fieldID      Field ID
     * @param fieldValue   Field value ID to associate
     * @param resourceIds  List of resource IDs to create mappings for
     * @throws CustomFieldException If validation fails or database error occurs
     */
    public void insertLabelFieldMapping(
            int fieldID, int fieldValue, List<Integer> resourceIds) throws CustomFieldException {

        try {
            String query = "INSERT INTO AM_MYFIELDS_LABELDATA (RELATIONID, RESOURCEID, VALUEID) VALUES (?, ?, ?)";
            // RELATIONIDs are given out as base + counter, with counter starting at 1. The first
            // row therefore gets the ID returned by getIncrementedID, and each later row gets the
            // next one, for example 101, 102, 103. These IDs are reserved only as far as
            // getIncrementedID reserves them.
            final int baseRelationId = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_LABELDATA") - 1;

            executeBatchOperation(query, resourceIds, (ps, resourceId, counter) -> {
                int relationId = baseRelationId + counter;
                ps.setInt(1, relationId);
                ps.setInt(2, resourceId);
                ps.setInt(3, fieldValue);
            }, true, "INSERT");

        } catch (CustomFieldException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logClientCustomFieldsErr(
                    "CustomFieldDAO::insertLabelFieldMapping::" +
                            CustomFieldErrorCodes.LABEL_FIELD_DAO_INSERT_MAPPING_ERROR.getErrorCode() +
                            "::Error inserting label field mapping: " + e.getMessage());
            throw new CustomFieldException(
                    CustomFieldErrorCodes.LABEL_FIELD_DAO_INSERT_MAPPING_ERROR
                            .setInfo("operation", "INSERT")
                            .setInfo("methodName", "insertLabelFieldMapping")
                            .setInfo("className", "LabelFieldDAO"),
                    e);
        }
    }
}
