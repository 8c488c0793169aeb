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
 * Data Access Object for Location Field database operations.
 * Handles specific persistence logic for location fields.
 * 
 * 
 */
public class LocationFieldDAO extends AbstractCustomFieldDAO {

    /**
     * Get resources that have location field mappings (DATATABLE 'AM_MYFIELDS_LOCATION' in AM_MYFIELDS_ENTITYDATA)
     * This method accepts a list of resource IDs and checks which ones have location data
     * 
     * @param candidateResourceIds List of resource IDs to check for location fields
     * @return List of resource IDs that have location data
     * @throws CustomFieldException if there's a database error
     */
    public static List<Integer> getResourcesWithLocationField(List<Integer> candidateResourceIds) {
        // Unlike the list and text lookups, a null candidate list fails here with an exception
        // rather than returning empty. How an empty list is handled depends on
        // getInPreparedStmt(0).
        List<Integer> existingResources = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The counter starts at 1 because JDBC parameter indexes are 1-based. The IN clause is the
        // only placeholder group in this query.
        int counter = 1;

        try {
            // Create query to check which resources have location field mappings
            String query = "SELECT RESOURCEID FROM AM_MYFIELDS_ENTITYDATA WHERE DATATABLE = 'AM_MYFIELDS_LOCATION' AND RESOURCEID " + DBQueryUtil.getInPreparedStmt(candidateResourceIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);
            
            // Set the candidate resource IDs as parameters for the IN clause
            for (int i = 0; i < candidateResourceIds.size(); i++) {
                ps.setInt(counter, candidateResourceIds.get(i));
                counter++;
            }
            
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                existingResources.add(rs.getInt("RESOURCEID"));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logClientCustomFieldsErr("CustomFieldDAO::getResourcesWithLocationField::" + 
                    CustomFieldErrorCodes.LOCATION_FIELD_DAO_GET_RESOURCES_ERROR.getErrorCode() + 
                    "::Database error while retrieving location field resources: " + e.getMessage());
            // Any failure, including a failed bind or a failed read, is rethrown wrapped. Callers
            // never receive a partial list.
            throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_DAO_GET_RESOURCES_ERROR
                    .setInfo("operation", "SELECT")
                    .setInfo("methodName", "getResourcesWithLocationField")
                    .setInfo("className", "LocationFieldDAO"), e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        
        return existingResources;
    }

    /**
     * Delete all location field mappings for specified resources.
     * Removes existing location data from AM_MYFIELDS_ENTITYDATA table.
     * 
     * @param locationValueID The value ID (not used by the query)
     * @param resourcesToDelete List of resource IDs to delete location mappings for
     * @param updateProcessProgress Whether to update process progress during bulk operations
     * @throws CustomFieldException if deletion fails
     */
    public void deleteLocationFieldMapping(int locationValueID, List<Integer> resourcesToDelete, boolean updateProcessProgress) {
        try {
            // Delete from AM_MYFIELDS_ENTITYDATA table where DATATABLE = 'AM_MYFIELDS_LOCATION' and RESOURCEID matches resourcesToDelete
            String query = "DELETE FROM AM_MYFIELDS_ENTITYDATA WHERE DATATABLE = 'AM_MYFIELDS_LOCATION' AND RESOURCEID ?IN_CLAUSE?";
            executeDeleteBatchOperation(query, resourcesToDelete, updateProcessProgress, new InClauseParameterSetter() {
                @Override
                public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
                    // No additional parameters besides the IN clause (handled by executeDeleteBatchOperation)
                    return startIndex;
                }
                @Override
                public String[] getParameterValues() {
                    // Empty arrays match setParameters binding nothing.
                    return new String[]{};
                }
                @Override
                public String[] getParameterDataTypes() {
                    return new String[]{};
                }
            });
            
        } catch (CustomFieldException e) {
            // Log and rethrow to the caller
            AMLog.logClientCustomFieldsErr("LocationFieldDAO::deleteLocationFieldMapping::" + e.getMessage());
            throw e;
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr("CustomFieldDAO::deleteLocationFieldMapping::" + 
                    CustomFieldErrorCodes.LOCATION_FIELD_DAO_DELETE_MAPPING_ERROR.getErrorCode() + 
                    "::Database error while deleting location field mappings: " + e.getMessage());
            throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_DAO_DELETE_MAPPING_ERROR
                    .setInfo("operation", "DELETE")
                    .setInfo("methodName", "deleteLocationFieldMapping")
                    .setInfo("className", "LocationFieldDAO")
                    .setInfo("totalCount", resourcesToDelete.size())
                    .setInfo("successCount", 0), e);
        }
    }

    /**
     * This overload always runs without progress updates.
     */
    public void deleteLocationFieldMapping(int locationValueID, List<Integer> resourcesToDelete) {
        deleteLocationFieldMapping(locationValueID, resourcesToDelete, false);
    }

    /**
     * Delete specific location field mappings for a location value.
     * Removes location mappings for specific resources with the given location value ID.
     * 
     * @param locationValueID The location value ID to delete
     * @param resourcesToDelete List of resource IDs to delete
     * @throws CustomFieldException if deletion fails
     */
    public void deleteSpecificLocationFieldMapping(int locationValueID, List<Integer> resourcesToDelete) throws CustomFieldException {
        try {
            // Delete specific location mappings from AM_MYFIELDS_ENTITYDATA for the given location value
            String query = "DELETE FROM AM_MYFIELDS_ENTITYDATA WHERE DATATABLE = 'AM_MYFIELDS_LOCATION' AND VALUEID = ? AND RESOURCEID ?IN_CLAUSE?";
            // Progress updates are always on for this delete.
            executeDeleteBatchOperation(query, resourcesToDelete, true, new InClauseParameterSetter() {
                @Override
                public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
                    ps.setInt(1, locationValueID);   // Set the location value ID to delete
                    return startIndex + 1;
                }
                @Override
                public String[] getParameterValues() {
                    return new String[]{String.valueOf(locationValueID)};
                }
                @Override
                public String[] getParameterDataTypes() {
                    return new String[]{"int"};
                }
            });
            
        } catch (CustomFieldException e) {
            // Log and rethrow
            AMLog.logClientCustomFieldsErr("LocationFieldDAO::deleteSpecificLocationFieldMapping::" + e.getMessage());
            throw e;
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr("CustomFieldDAO::deleteSpecificLocationFieldMapping::" + 
                    CustomFieldErrorCodes.LOCATION_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR.getErrorCode() + 
                    "::Database error while deleting specific location field mappings: " + e.getMessage());
            throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR
                    .setInfo("operation", "DELETE")
                    .setInfo("methodName", "deleteSpecificLocationFieldMapping")
                    .setInfo("className", "LocationFieldDAO")
                    .setInfo("totalCount", resourcesToDelete.size())
                    .setInfo("successCount", 0), e);
        }
    }

    /**
     * Insert location field mapping for multiple resources using batch operations.
     * Maps the specified field value with each resource individually in AM_MYFIELDS_ENTITYDATA table.
     * 
     * @param fieldID The field ID to map
     * @param fieldValue The field value to map
     * @param resourceIds List of resource IDs to map the field with
     * @param updateProcessProgress Whether to update process progress during bulk operations
     * @throws CustomFieldException if insertion fails
     */
    public void insertLocationFieldMapping(int fieldID, int fieldValue, List<Integer> resourceIds, boolean updateProcessProgress) throws CustomFieldException {
        try {
            new LocationFieldDAO();
            
            // SQL query to insert location field data into AM_MYFIELDS_ENTITYDATA
            String query = "INSERT INTO AM_MYFIELDS_ENTITYDATA (RELATIONID, RESOURCEID, DATATABLE, VALUEID) VALUES (?, ?, ?, ?)";
            
            // Get the starting RELATIONID for this batch operation
            int baseRelationId = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_ENTITYDATA") - 1;
            
            // Use batch operation to insert mappings for all resources
            executeBatchOperation(query, resourceIds, (ps, resourceId, counter) -> {
                // Generate unique RELATIONID for this mapping
                int relationID = baseRelationId + counter;
                
                // Set parameters: RELATIONID, RESOURCEID, DATATABLE, VALUEID
                ps.setInt(1, relationID);  // RELATIONID - unique ID for this mapping
                ps.setInt(2, resourceId);  // RESOURCEID - the resource ID being mapped
                // DATATABLE must be exactly this literal: the lookup and delete queries filter on
                // the same string.
                ps.setString(3, "AM_MYFIELDS_LOCATION"); // DATATABLE - table name for location data
                ps.setInt(4, fieldValue);  // VALUEID - the field value being assigned
            }, updateProcessProgress, "INSERT");
            
        } catch (CustomFieldException e) {
            // Re-throw CustomFieldException as-is
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logClientCustomFieldsErr("CustomFieldDAO::insertLocationFieldMapping::" + 
                    CustomFieldErrorCodes.LOCATION_FIELD_DAO_INSERT_MAPPING_ERROR.getErrorCode() +
                    "::Unexpected error during bulk insert operation: " + e.getMessage());
            throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_DAO_INSERT_MAPPING_ERROR
                    .setInfo("operation", "INSERT")
                    .setInfo("methodName", "insertLocationFieldMapping")
                    .setInfo("className", "LocationFieldDAO")
                    .setInfo("totalCount", resourceIds.size())
                    .setInfo("successCount", 0), e);
        }
    }

    /**
     * This overload always runs without progress updates.
     */
    public void insertLocationFieldMapping(int fieldID, int fieldValue, List<Integer> resourceIds) throws CustomFieldException {
        insertLocationFieldMapping(fieldID, fieldValue, resourceIds, false);
    }


}
