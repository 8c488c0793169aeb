/*
 * Applies one bulk change to a list-type custom field across many resources, where the chosen
 * entry is given as a numeric value ID. executeBulkOperation validates the field ID, the resource
 * list and the value, copies them into instance fields, then dispatches by operation name to
 * bulkOverwrite, bulkAppend or bulkRemove, which read those fields and call ListFieldDAO. The
 * private helpers take no arguments and depend on that shared state, so the entry method is
 * synchronized to keep two concurrent calls on one instance from mixing their inputs.
 * getSupportedFieldType and getSupportedOperations let a caller match this handler to a field type
 * and an operation.
 */
package com.me.apm.customfields.core;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.bulkactions.handler.CustomFieldsBulkActionHandler;
import com.me.apm.customfields.core.bulkaction.CustomFieldOperation;
import com.me.apm.customfields.dao.ListFieldDAO;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.util.ArrayList;
import java.util.List;

public class ListFieldHandler implements ICustomFieldsBulkOperationHandler
{
	/**
	 * Resolved once when the class loads and returned unchanged by getSupportedFieldType.
	 */
	private static final int FIELD_TYPE = CustomFieldMeta.LIST.getTypeId();

	/**
	 * These fields hold the arguments of the call in progress for the private helpers; each call
	 * overwrites them.
	 */
	private int fieldID;

	private int valueID;
	List<Integer> resourceIDs;
	ListFieldDAO dao = new ListFieldDAO();

	@Override
	public synchronized void executeBulkOperation(String operationType, int fieldId, String fieldValue, List<Integer> resourceIDs) throws CustomFieldException
	{
		if (fieldId <= 0)
		{
			AMLog.logClientCustomFieldsErr("ListFieldHandler::executeBulkOperation::Invalid field ID: " + fieldId + " for operation: " + operationType);
			throw new CustomFieldException(CustomFieldErrorCodes.LIST_FIELD_HANDLER_INVALID_FIELD_ID.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("handler", "ListFieldHandler").setInfo("methodName", "executeBulkOperation"));
		}
		// Null and empty lists are both rejected, with resourceCount reported as 0.
		if (resourceIDs == null || resourceIDs.isEmpty())
		{
			AMLog.logClientCustomFieldsErr("ListFieldHandler::executeBulkOperation::Empty resource list for field ID: " + fieldId + " and operation: " + operationType);
			throw new CustomFieldException(CustomFieldErrorCodes.LIST_FIELD_HANDLER_NO_RESOURCE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("handler", "ListFieldHandler").setInfo("methodName", "executeBulkOperation").setInfo("resourceCount", 0));
		}
		// The field ID and resources are stored before the value is parsed, so they are already
		// set when parsing fails.
		this.resourceIDs = resourceIDs;
		this.fieldID = fieldId;
		try
		{
			// For example "7" gives 7, while "abc", "" or null throw NumberFormatException, which
			// becomes an invalid-value error with the cause attached.
			this.valueID = Integer.parseInt(fieldValue);
		}
		catch (NumberFormatException e)
		{
			AMLog.logClientCustomFieldsErr("ListFieldHandler::executeBulkOperation::Invalid value ID for list field: " + fieldValue + ", field ID: " + fieldId);
			throw new CustomFieldException(CustomFieldErrorCodes.LIST_FIELD_HANDLER_INVALID_FIELD_VALUE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("fieldValue", fieldValue).setInfo("methodName", "executeBulkOperation").setInfo("handler", "ListFieldHandler"),e);
		}
		try
		{
			// Matching is exact and case-sensitive against the enum constant names, so "append" or
			// a null operationType falls through to the else branch.
			if (CustomFieldOperation.OVERWRITE.name().equals(operationType))
			{
				bulkOverwrite();
			}
			else if (CustomFieldOperation.APPEND.name().equals(operationType))
			{	
				bulkAppend();
			}
			else if (CustomFieldOperation.REMOVE.name().equals(operationType))
			{
				bulkRemove();
			}
			else
			{
				// This is thrown inside the try, so the first catch below logs it a second time
				// and rethrows it unchanged.
				AMLog.logClientCustomFieldsErr("ListFieldHandler::executeBulkOperation::Invalid bulk operation type: " + operationType + " for field ID: " + fieldId);
				throw new CustomFieldException(CustomFieldErrorCodes.LIST_FIELD_HANDLER_INVALID_OPERATION_TYPE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
						.setInfo("handler", "ListFieldHandler").setInfo("methodName", "executeBulkOperation"));
			}
		}
		catch (CustomFieldException e)
		{
			// CustomFieldException, whether raised here or by the DAO, passes through unwrapped;
			// this catch must stay ahead of the generic one or such errors would be rewrapped as
			// internal errors.
			AMLog.logClientCustomFieldsErr("ListFieldHandler::executeBulkOperation::Bulk operation failed for field ID: " + fieldId + ", operation: " + operationType + ", error: " + e.getMessage());
			throw e;
		}
		catch(Exception e)
		{
			// Any other failure is wrapped as an internal error that carries the resource count,
			// e.g. 3 for a three-element list.
			AMLog.logClientCustomFieldsErr("ListFieldHandler::executeBulkOperation::Root cause: "+e.getMessage());
			throw new CustomFieldException(CustomFieldErrorCodes.LIST_FIELD_HANDLER_INTERNAL_ERROR.setInfo("operation", operationType).setInfo("fieldId", fieldId)
				.setInfo("handler", "ListFieldHandler").setInfo("resourceCount", resourceIDs.size()), e);
		}
	}
	private void bulkOverwrite() throws CustomFieldException
	{
		// The delete runs before the insert, so whatever it removes cannot include the rows that
		// are about to be inserted.
		dao.deleteListFieldMapping(this.fieldID, this.resourceIDs);
		dao.insertListFieldMapping(this.fieldID, this.valueID, resourceIDs);
	}

	private void bulkAppend() throws CustomFieldException
	{
		// Resources that the lookup returns for this field are skipped. For example, given [1, 2,
		// 3] and a lookup result of [2], only [1, 3] are inserted.
		List<Integer> existingResources = ListFieldDAO.getResourcesWithValueForListField(this.fieldID, resourceIDs);
		List<Integer> resourcesToInsert = new ArrayList<>();

		for (Integer resourceId : resourceIDs)
		{
			if (!existingResources.contains(resourceId))
			{
				resourcesToInsert.add(resourceId);
			}
		}
		
		if(!resourcesToInsert.isEmpty()){
			AMLog.logClientCustomFieldsInfo("ListFieldHandler::bulkAppend::Inserting new mappings for resources: " + resourcesToInsert);
			dao.insertListFieldMapping(this.fieldID, this.valueID, resourcesToInsert);
		}
		else{
			// When every resource is skipped, no insert runs and the bulk-action status is updated
			// with 0 and 0 instead.
			CustomFieldsBulkActionHandler.updateBulkActionStatus(0, 0);
		}
	}

	private void bulkRemove() throws CustomFieldException
	{
		// Receives both the field ID and the value ID, so the removal is limited to this value for
		// the listed resources.
		dao.deleteSpecificListFieldMapping(this.fieldID, this.valueID, this.resourceIDs, true);

	}

	@Override
	public int getSupportedFieldType()
	{
		return FIELD_TYPE;
	}

	@Override
	public List<String> getSupportedOperations()
	{
		// A fresh list is built on every call, so a caller can change it without affecting other
		// callers.
		List<String> operations = new ArrayList<>();
		operations.add(CustomFieldOperation.OVERWRITE.name());
		operations.add(CustomFieldOperation.APPEND.name());
		operations.add(CustomFieldOperation.REMOVE.name());
		return operations;
	}
}
