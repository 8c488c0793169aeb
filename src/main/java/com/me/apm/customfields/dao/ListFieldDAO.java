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
 * Data Access Object for List Field operations in Custom Fields module.
 * Handles all database operations related to list type custom fields.
 * 
*/
public class ListFieldDAO extends AbstractCustomFieldDAO {

	/**
	 * Retrieves resources that have values mapped for a specific list field.
	 * 
	 * @param fieldID The ID of the list field to check
	 * @param resourceIds List of resource IDs to check
	 * @return List of resource IDs that have values mapped for the specified list field
	 */
	public static List<Integer> getResourcesWithValueForListField(int fieldID, List<Integer> resourceIds) {
		// Callers always get a list back, never null. It is empty when the input is null or empty,
		// or when the query fails.
		List<Integer> existingResources = new ArrayList();
		// Skipping the query for a null or empty list avoids building an IN clause with no
		// placeholders.
		if (resourceIds != null && !resourceIds.isEmpty()) {
			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
				String query = "SELECT RESOURCEID FROM AM_MYFIELDS_LISTDATA WHERE RESOURCEID "
						+ DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " AND FIELDID = ? ";
				ps = AMConnectionPool.getPreparedStatement(query);
				// Resource IDs fill placeholders 1..n in list order. For example, with 3 resources
				// they take indexes 1, 2 and 3.
				for (int i = 0; i < resourceIds.size(); i++) {
					ps.setInt(i + 1, resourceIds.get(i).intValue());
				}
				// FIELDID follows the IN clause in the SQL, so its index is n + 1. With 3
				// resources it is bound at index 4.
				ps.setInt(resourceIds.size() + 1, fieldID);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					existingResources.add(rs.getInt("RESOURCEID"));
				}
			} catch (Exception e) {
				// The failure is only logged, not rethrown, so callers cannot tell a database
				// error from "no resources have values". Rows read before the error stay in the
				// returned list.
				AMLog.logClientCustomFieldsErr("CustomFieldDAO::getResourcesWithValueForListField::"
						+ "Database error while retrieving list field resources for field ID: " + fieldID);
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}

		return existingResources;
	}



	/**
	 * Delete list field mapping for specific resources.
	 * Removes the mapping between a list field and multiple resources in a single batch operation.
	 * 
	 * @param fieldID The field ID
	 * @param resourceIds List of resource IDs to delete mapping for
	 * @throws CustomFieldException when specific error occurs during deletion
	 */
	public void deleteListFieldMapping(int fieldID, List<Integer> resourceIds) throws CustomFieldException {
		// resourceIds must not be null: its size is read here, before the try block.
		AMLog.logClientCustomFieldsInfo("Starting list field mapping deletion for field " + fieldID + " with " + resourceIds.size() + " resources");
		
		try {
			// ?IN_CLAUSE? is replaced by executeDeleteBatchOperation. FIELDID = ? comes before it,
			// so the setter binds fieldID first and returns the next free index for the resource
			// IDs.
			String query = "DELETE FROM AM_MYFIELDS_LISTDATA WHERE FIELDID = ? AND RESOURCEID ?IN_CLAUSE?";
			executeDeleteBatchOperation(query, resourceIds, false, new InClauseParameterSetter() {
				@Override
				public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
					// Binding at startIndex keeps this parameter in step with the ? order in the
					// query text. The returned index must move past every value bound here.
					ps.setInt(startIndex, fieldID);
					return startIndex + 1;
				}
				@Override
				public String[] getParameterValues() {
					// These values and types must match, in order and in count, what setParameters
					// binds.
					return new String[]{String.valueOf(fieldID)};
				}
				@Override
				public String[] getParameterDataTypes() {
					return new String[]{"int"};
				}
			});
			
			AMLog.logClientCustomFieldsInfo("Completed list field mapping deletion. Success for field " + fieldID);
		} catch (CustomFieldException e) {
			// Re-throw CustomFieldException as-is
			throw e;
		} catch (Exception e) {
			AMLog.logClientCustomFieldsErr("CustomFieldDAO::deleteListFieldMapping::"
					+ "Error deleting existing resource mappings for field ID: " + fieldID);
			throw new CustomFieldException(
					CustomFieldErrorCodes.LIST_FIELD_DAO_DELETE_MAPPING_ERROR
							.setInfo("fieldID", fieldID)
							.setInfo("operation", "DELETE")
							.setInfo("methodName", "deleteListFieldMapping")
							.setInfo("className", "ListFieldDAO")
							.setInfo("resourceCount", resourceIds.size()), e);
		}
	}

	/**
	 * Insert list field mapping for multiple resources using a batch operation.
	 * This method maps multiple resource IDs with the same field ID and value.
	 * 
	 * @param fieldID The field ID
	 * @param valueID The value ID (single value for all resources)
	 * @param resourceIds List of resource IDs to map
	 * @throws CustomFieldException when specific error occurs during insertion
	 */
	public void insertListFieldMapping(int fieldID, int valueID, List<Integer> resourceIds) throws CustomFieldException {
		// resourceIds must not be null: its size is read before the try block.
		AMLog.logClientCustomFieldsInfo("Starting bulk insert operation for list field mapping with " + resourceIds.size() + " resources");
		
		try {
			String query = "INSERT INTO AM_MYFIELDS_LISTDATA (RELATIONID, RESOURCEID, FIELDID, VALUEID) VALUES (?, ?, ?, ?)";
			// The base is one less than the ID returned here. Each row's RELATIONID is this base
			// plus the batch counter, so every resource in one call gets a distinct ID derived
			// from a single lookup.
			int baseRelationId = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_LISTDATA") - 1;
			
			executeBatchOperation(query, resourceIds, (ps, resourceId, counter) -> {
				// All four columns must be bound for every row. The statement reuses the same
				// placeholders for each resource in the batch.
				int relationID = baseRelationId + counter;
				ps.setInt(1, relationID);
				ps.setInt(2, resourceId);
				ps.setInt(3, fieldID);
				ps.setInt(4, valueID);
			}, true, "INSERT");
			
		} catch (CustomFieldException e) {
			// Re-throw CustomFieldException as-is
			throw e;
		} catch (Exception e) {
			AMLog.logClientCustomFieldsErr("CustomFieldDAO::insertListFieldMapping::"
					+ "Unexpected error during bulk insert operation for field ID: " + fieldID);
			throw new CustomFieldException(
					CustomFieldErrorCodes.LIST_FIELD_DAO_INSERT_MAPPING_ERROR
							.setInfo("fieldID", fieldID)
							.setInfo("operation", "INSERT")
							.setInfo("methodName", "insertListFieldMapping")
							.setInfo("className", "ListFieldDAO")
							.setInfo("totalResources", resourceIds.size())
							.setInfo("successCount", 0), e);
		}
	}

	/**
	 * Delete specific list field mapping with value - delegates to batch operation.
	 * Removes the mapping between a list field, specific value, and multiple resources.
	 * 
	 * @param fieldID The field ID
	 * @param valueID The specific value ID to delete
	 * @param resourceIds List of resource IDs to delete mapping for
	 * @param updateProcessProgress Whether to update process progress
	 * @throws CustomFieldException when specific error occurs during deletion
	 */
	public void deleteSpecificListFieldMapping(int fieldID, int valueID, List<Integer> resourceIds, boolean updateProcessProgress) throws CustomFieldException {
		// This only delegates: behaviour and exceptions are those of
		// deleteListFieldMappingForSpecificValue.
		deleteListFieldMappingForSpecificValue(fieldID, valueID, resourceIds, updateProcessProgress);
	}

	/**
	 * Delete list field mapping for specific field and value for multiple resources.
	 * This method removes the mapping between a specific field, a specific value, and multiple resources.
	 * 
	 * @param fieldID The field ID
	 * @param valueID The specific value ID to delete
	 * @param resourceIds List of resource IDs to delete mapping for
	 * @param updateProcessProgress Whether to update process progress
	 * @throws CustomFieldException when specific error occurs during deletion
	 */
	public void deleteListFieldMappingForSpecificValue(int fieldID, int valueID, List<Integer> resourceIds, boolean updateProcessProgress) throws CustomFieldException {
		AMLog.logClientCustomFieldsInfo("Starting specific list field mapping deletion for field " + fieldID + " with " + resourceIds.size() + " resources");
		
		try {
			// The query text binds FIELDID and then VALUEID, both before the IN clause.
			// setParameters must bind them in that same order and return startIndex + 2.
			String query = "DELETE FROM AM_MYFIELDS_LISTDATA WHERE FIELDID = ? AND VALUEID = ? AND RESOURCEID ?IN_CLAUSE?";
			executeDeleteBatchOperation(query, resourceIds, updateProcessProgress, new InClauseParameterSetter() {
				@Override
				public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
					ps.setInt(startIndex, fieldID);
					ps.setInt(startIndex + 1, valueID);
					return startIndex + 2;
				}
				@Override
				public String[] getParameterValues() {
					return new String[]{String.valueOf(fieldID), String.valueOf(valueID)};
				}
				@Override
				public String[] getParameterDataTypes() {
					return new String[]{"int", "int"};
				}
			});
			
			AMLog.logClientCustomFieldsInfo("Completed list field mapping deletion. Success for field " + fieldID);
		} catch (CustomFieldException e) {
			// Re-throw CustomFieldException as-is
			throw e;
		} catch (Exception e) {
			AMLog.logClientCustomFieldsErr("CustomFieldDAO::deleteListFieldMappingForSpecificValue::"
					+ "Unexpected error during delete operation for field ID: " + fieldID);
			throw new CustomFieldException(
					CustomFieldErrorCodes.LIST_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR
							.setInfo("fieldID", fieldID)
							.setInfo("valueID", valueID)
							.setInfo("operation", "DELETE")
							.setInfo("methodName", "deleteListFieldMappingForSpecificValue")
							.setInfo("className", "ListFieldDAO"), e);
		}
	}

}
