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
 * Data Access Object for Text Field operations in Custom Fields module.
 * Handles all database operations related to text type custom fields.
 * 
*/
public class TextFieldDAO extends AbstractCustomFieldDAO {

	/**
	 * Retrieves resources that have values mapped for a specific text field.
	 * 
	 * @param fieldID The ID of the text field to check
	 * @param resourceIds List of resource IDs to check
	 * @return List of resource IDs that have values mapped for the specified text field
	 */
	public static List<Integer> getResourcesWithTextField(int fieldID, List<Integer> resourceIds) {
		// resourceIds must be non-null. Its size is read inside the try block, so a null list
		// surfaces as a wrapped CustomFieldException.
		List<Integer> existingResources = new ArrayList();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// Resource IDs take placeholders 1..n and FIELDID takes n + 1. With 2 resources,
			// FIELDID is bound at index 3.
			String query = ("SELECT RESOURCEID FROM AM_MYFIELDS_TEXTDATA WHERE RESOURCEID "
					+ DBQueryUtil.getInPreparedStmt(resourceIds.size())) + " AND FIELDID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < resourceIds.size(); i++) {
				ps.setInt(i + 1, resourceIds.get(i).intValue());
			}

			ps.setInt(resourceIds.size() + 1, fieldID);

			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				existingResources.add(Integer.valueOf(rs.getInt("RESOURCEID")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr(
					"CustomFieldDAO::getResourcesWithTextField::" + CustomFieldErrorCodes.TEXT_FIELD_DAO_GET_RESOURCES_ERROR
							.getErrorCode() + "::Database error while retrieving text field resources: " + e.getMessage());
			// Unlike the list-field lookup, errors here are rethrown, so callers never see a
			// partial result.
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_DAO_GET_RESOURCES_ERROR
					.setInfo("operation", "SELECT")
					.setInfo("methodName", "getResourcesWithTextField")
					.setInfo("className", "TextFieldDAO"), e);

		} finally {

			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return existingResources;
	}

	

	
	/**
	 * Delete text field mapping for specific resources.
	 * Removes the mapping between a text field and multiple resources in a single batch operation.
	 * 
	 * @param fieldID The field ID
	 * @param resourceIds List of resource IDs to delete mapping for
	 */
	public void deleteTextFieldMapping(int fieldID, List<Integer> resourceIds)  {
		try {
			String query = "DELETE FROM AM_MYFIELDS_TEXTDATA WHERE FIELDID = ? AND RESOURCEID ?IN_CLAUSE?";
			executeDeleteBatchOperation(query, resourceIds, false, new InClauseParameterSetter() {
				@Override
				public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
					ps.setInt(startIndex, fieldID);
					return startIndex + 1;
				}
				@Override
				public String[] getParameterValues() {
					return new String[]{String.valueOf(fieldID)};
				}
				@Override
				public String[] getParameterDataTypes() {
					return new String[]{"int"};
				}
			});
		} catch (CustomFieldException e) {
			// Log and rethrow to the caller
			AMLog.logClientCustomFieldsErr("TextFieldDAO::deleteTextFieldMapping::" + e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("CustomFieldDAO::deleteTextFieldMapping::" + 
					CustomFieldErrorCodes.TEXT_FIELD_DAO_DELETE_MAPPING_ERROR
					.getErrorCode() + "::Database error while deleting text field mappings: " + e.getMessage());
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_DAO_DELETE_MAPPING_ERROR
					.setInfo("operation", "DELETE")
					.setInfo("methodName", "deleteTextFieldMapping")
					.setInfo("className", "TextFieldDAO"), e);

		}
	}

	/**
	 * Deletes rows whose stored text equals fieldValue for the given field and resources. Progress
	 * updates are always on.
	 */
	public void deleteTextFieldMappingForSpecificValue(int fieldID, String fieldValue, List<Integer> resourceIds) {
		try {
			String query = "DELETE FROM AM_MYFIELDS_TEXTDATA WHERE FIELDID = ? AND VALUE = ? AND RESOURCEID ?IN_CLAUSE? ";
			executeDeleteBatchOperation(query, resourceIds, true, new InClauseParameterSetter() {
				@Override
				public int setParameters(PreparedStatement ps, int startIndex) throws Exception {
					ps.setInt(startIndex, fieldID);
					// The value is bound as a string to match the VALUE text column. Its declared
					// type in getParameterDataTypes is "string".
					ps.setString(startIndex + 1, fieldValue);
					return startIndex + 2;
				}
				@Override
				public String[] getParameterValues() {
					return new String[]{String.valueOf(fieldID), fieldValue};
				}
				@Override
				public String[] getParameterDataTypes() {
					return new String[]{"int", "string"};
				}
			});
		} catch (CustomFieldException e) {
			// Re-throw CustomFieldException as-is
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr(
					"CustomFieldDAO::deleteTextFieldMappingForSpecificValue::" + CustomFieldErrorCodes.TEXT_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR
							.getErrorCode() + "::" + e.getMessage());
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR
					.setInfo("operation", "DELETE")
					.setInfo("methodName", "deleteTextFieldMappingForSpecificValue")
					.setInfo("className", "TextFieldDAO")
					.setInfo("totalCount", resourceIds.size())
					.setInfo("successCount", 0).setInfo("failedResources", resourceIds), e);

		}
	}

	/**
	 * Insert text field mapping for multiple resources using a batch operation.
	 * This method maps multiple resource IDs with the same field ID and value.
	 * 
	 * @param fieldID The field ID
	 * @param text The text value (single value for all resources)
	 * @param resourceIds List of resource IDs to map
	 * @throws CustomFieldException when specific error occurs during insertion
	 */
	public void insertTextFieldMapping(int fieldID, String text, List<Integer> resourceIds) throws CustomFieldException {
		try {
			String query = "INSERT INTO AM_MYFIELDS_TEXTDATA (RELATIONID, RESOURCEID, FIELDID, VALUE) VALUES (?, ?, ?, ?)";
			
			// Calculate base relation ID once
			int baseRelationId = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_TEXTDATA") - 1;
			
			// Use the batch operation template method
			executeBatchOperation(query, resourceIds, (ps, resourceId, batchIndex) -> {
				// The row's RELATIONID is the base plus batchIndex + 1. For example, if the lookup
				// returns 101, the base is 100 and the row with batchIndex 0 gets 101.
				ps.setInt(1, baseRelationId + batchIndex + 1);
				ps.setInt(2, resourceId);
				ps.setInt(3, fieldID);
				ps.setString(4, text);
			}, true, "INSERT");
			
		} catch (CustomFieldException e) {
			// Re-throw CustomFieldException as-is
			throw e;
		} catch (Exception e) {
			AMLog.logClientCustomFieldsErr("CustomFieldDAO::insertTextFieldMapping::DAO_INSERT_TEXT_MAPPING_ERROR::"
					+ e.getMessage());
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_DAO_INSERT_MAPPING_ERROR
					.setInfo("operation", "INSERT")
					.setInfo("methodName", "insertTextFieldMapping")
					.setInfo("className", "TextFieldDAO")
					.setInfo("totalCount", resourceIds.size())
					.setInfo("successCount", 0).setInfo("failedResources", resourceIds), e);
		}
	}

}
