/*
 * Applies one bulk change to a location-type custom field across many resources, with the location
 * given as a numeric value. executeBulkOperation checks the field ID and the resource list, parses
 * the value, stores all three in instance fields, then picks bulkOverwrite, bulkAppend or
 * bulkRemove by operation name. Each helper reads only those fields and calls LocationFieldDAO,
 * which is why the entry method is synchronized: a second call could otherwise replace the fields
 * while the first is still running. Operation names and the field type are exposed so a caller can
 * pick this handler.
 */
package com.me.apm.customfields.core;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.bulkactions.handler.CustomFieldsBulkActionHandler;
import com.me.apm.customfields.core.bulkaction.CustomFieldOperation;
import com.me.apm.customfields.dao.LocationFieldDAO;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.util.ArrayList;
import java.util.List;

public class LocationFieldHandler implements ICustomFieldsBulkOperationHandler
{

	/**
	 * Computed once per class and returned as-is by getSupportedFieldType.
	 */
	private static final int FIELD_TYPE = CustomFieldMeta.LOCATION.getTypeId();

	/**
	 * These fields are set by executeBulkOperation and read by the helpers that follow; they keep
	 * only the most recent call's inputs.
	 */
	private int fieldID;

	private int fieldValue;

	List<Integer> resourceIDs;
	LocationFieldDAO dao = new LocationFieldDAO();

	@Override
	public synchronized void executeBulkOperation(String operationType, int fieldId, String fieldValue, List<Integer> resourceIDs)  throws CustomFieldException
	{
		if (fieldId <= 0)
		{
			AMLog.logClientCustomFieldsErr("LocationFieldHandler::executeBulkOperation::Invalid field ID: " + fieldId + " for operation: " + operationType);
			throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_HANDLER_INVALID_FIELD_ID.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("handler", "LocationFieldHandler").setInfo("methodName", "executeBulkOperation"));
		}
		// A null list and an empty list are rejected the same way, with resourceCount set to 0.
		if (resourceIDs == null || resourceIDs.isEmpty())
		{
			AMLog.logClientCustomFieldsErr("LocationFieldHandler::executeBulkOperation::Empty resource list for field ID: " + fieldId + " and operation: " + operationType);
			throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_HANDLER_NO_RESOURCE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("handler", "LocationFieldHandler").setInfo("methodName", "executeBulkOperation").setInfo("resourceCount", 0));
		}
		// These are assigned before the value is parsed, so a parse failure leaves them holding
		// the new call's data.
		this.resourceIDs = resourceIDs;
		this.fieldID = fieldId;
		try
		{
			// The location value must be a decimal integer, e.g. "42" gives 42; text such as
			// "north", a blank string or null raises NumberFormatException, which is reported as
			// an invalid value.
			this.fieldValue = Integer.parseInt(fieldValue);
		}
		catch (NumberFormatException e)
		{
			AMLog.logClientCustomFieldsErr("LocationFieldHandler::executeBulkOperation::Invalid field value for location field ID: " + fieldId + ", value: " + fieldValue);
			throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_HANDLER_INVALID_FIELD_VALUE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("fieldValue", fieldValue).setInfo("methodName", "executeBulkOperation").setInfo("handler", "LocationFieldHandler"),e);
		}
		try
		{
			// Comparison uses the exact enum names, so any other spelling, or a null operation,
			// lands in the final else.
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
				AMLog.logClientCustomFieldsErr("LocationFieldHandler::executeBulkOperation::Invalid bulk operation type: " + operationType + " for field ID: " + fieldId);
				// Because it is raised inside the try, the CustomFieldException catch logs it
				// again before rethrowing.
				throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_HANDLER_INVALID_OPERATION_TYPE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
						.setInfo("handler", "LocationFieldHandler").setInfo("methodName", "executeBulkOperation"));
			}
		}
		catch (CustomFieldException e)
		{
			// Typed errors from validation or the DAO keep their own error code; this catch must
			// precede the generic one.
			AMLog.logClientCustomFieldsErr("LocationFieldHandler::executeBulkOperation::Bulk operation failed for field ID: " + fieldId + ", operation: " + operationType + ", error: " + e.getMessage());
			throw e;
		}
		catch(Exception e)
		{
			// Other exceptions get two log lines, one with the operation and one with the cause
			// message, and are then wrapped as an internal error that carries the resource count.
			AMLog.logClientCustomFieldsErr("LocationFieldHandler::executeBulkOperation::Error processing operation: " + operationType + ", Field ID: " + fieldId);
			AMLog.logClientCustomFieldsErr("LocationFieldHandler::executeBulkOperation::Root cause: "+e.getMessage());
			throw new CustomFieldException(CustomFieldErrorCodes.LOCATION_FIELD_HANDLER_INTERNAL_ERROR.setInfo("operation", operationType).setInfo("fieldId", fieldId)
				.setInfo("handler", "LocationFieldHandler").setInfo("resourceCount", resourceIDs.size()), e);
		}
	}
	private void bulkOverwrite() throws CustomFieldException
	{
		// Deleting first means the subsequent insert is not touched by the delete, and every
		// listed resource receives the same location.
		dao.deleteLocationFieldMapping(this.fieldID, resourceIDs);
		dao.insertLocationFieldMapping(this.fieldID, this.fieldValue, resourceIDs);
	}

	private void bulkAppend() throws CustomFieldException
	{
		// This lookup is given only the resource list, not the field ID. Resources it returns are
		// left as they are: for [4, 5, 6] with [5, 6] returned, only 4 is inserted.
		List<Integer> existingResources = LocationFieldDAO.getResourcesWithLocationField(resourceIDs);
		List<Integer> resourcesToInsert = new ArrayList<>();

		for (Integer resourceId : resourceIDs)
		{
			if (!existingResources.contains(resourceId))
			{
				resourcesToInsert.add(resourceId);
			}
		}

		if(!resourcesToInsert.isEmpty()){
			AMLog.logClientCustomFieldsInfo("LocationFieldHandler::bulkAppend::Inserting new location mappings for resources: " + resourcesToInsert);
			dao.insertLocationFieldMapping(this.fieldID, this.fieldValue, resourcesToInsert);
		}else{
			// When nothing remains to insert, the DAO is not called and the bulk-action status is
			// updated with 0 and 0.
			CustomFieldsBulkActionHandler.updateBulkActionStatus(0, 0);
		}
	}

	private void bulkRemove() throws CustomFieldException
	{
		// Only the location value and the resources are passed to this delete; the field ID is
		// not.
		dao.deleteSpecificLocationFieldMapping(this.fieldValue, this.resourceIDs);
	}

	@Override
	public int getSupportedFieldType()
	{
		return FIELD_TYPE;
	}

	@Override
	public List<String> getSupportedOperations()
	{
		// A new list is returned on each call, so a caller may modify it without affecting others.
		List<String> operations = new ArrayList<>();
		operations.add(CustomFieldOperation.OVERWRITE.name());
		operations.add(CustomFieldOperation.APPEND.name());
		operations.add(CustomFieldOperation.REMOVE.name());
		return operations;
	}
}
