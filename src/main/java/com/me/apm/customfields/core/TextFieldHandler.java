/*
 * Applies one bulk change to a free-text custom field across many resources. executeBulkOperation
 * rejects a non-positive field ID, a missing or empty resource list and a blank value, then stores
 * the inputs in instance fields and dispatches by operation name to bulkOverwrite, bulkAppend or
 * bulkRemove. Those helpers take no parameters; they read the shared fields and call TextFieldDAO,
 * so the entry method is synchronized to prevent overlapping calls from interleaving on one
 * instance. Unlike the numeric handlers, the value is used as a string with no parsing.
 */
package com.me.apm.customfields.core;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.bulkactions.handler.CustomFieldsBulkActionHandler;
import com.me.apm.customfields.core.bulkaction.CustomFieldOperation;
import com.me.apm.customfields.dao.TextFieldDAO;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.util.ArrayList;
import java.util.List;

public class TextFieldHandler implements ICustomFieldsBulkOperationHandler
{
	/**
	 * Looked up once at class load and returned by getSupportedFieldType.
	 */
	private static final int FIELD_TYPE = CustomFieldMeta.TEXT.getTypeId();

	/**
	 * These fields are written by each executeBulkOperation call and read by the private helpers
	 * during that call.
	 */
	private int fieldID;

	private String fieldValue;

	List<Integer> resourceIDs;
	TextFieldDAO dao = new TextFieldDAO();

	@Override
	public synchronized void executeBulkOperation(String operationType, int fieldId, String fieldValue, List<Integer> resourceIDs) throws CustomFieldException
	{
		if (fieldId <= 0)
		{
			AMLog.logClientCustomFieldsErr("TextFieldHandler::executeBulkOperation::Invalid field ID: " + fieldId + " for operation: " + operationType);
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_HANDLER_INVALID_FIELD_ID.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("handler", "TextFieldHandler").setInfo("methodName", "executeBulkOperation"));
		}
		// Null and empty resource lists fail together, with resourceCount given as 0.
		if (resourceIDs == null || resourceIDs.isEmpty())
		{
			AMLog.logClientCustomFieldsErr("TextFieldHandler::executeBulkOperation::Empty resource list for field ID: " + fieldId + " and operation: " + operationType);
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_HANDLER_NO_RESOURCE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("handler", "TextFieldHandler").setInfo("methodName", "executeBulkOperation").setInfo("resourceCount", 0));
		}
		// Whitespace-only text is rejected through trim, e.g. "   " fails while " a " passes. The
		// ternary keeps a null value from reaching setInfo.
		if (fieldValue == null || fieldValue.trim().isEmpty())
		{
			AMLog.logClientCustomFieldsErr("TextFieldHandler::executeBulkOperation::Invalid field value for field ID: " + fieldId + ", value: " + fieldValue);
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_HANDLER_INVALID_FIELD_VALUE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
					.setInfo("fieldValue", fieldValue != null ? fieldValue : "null").setInfo("methodName", "executeBulkOperation").setInfo("handler", "TextFieldHandler"));
		}
		this.resourceIDs = resourceIDs;
		this.fieldID = fieldId;
		// The untrimmed value is stored and later written, so " a " is saved with its spaces.
		this.fieldValue = fieldValue;
		try
		{
			// Operation names must equal the enum constant names exactly; lowercase input or a
			// null operation reaches the else branch.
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
				AMLog.logClientCustomFieldsErr("TextFieldHandler::executeBulkOperation::Invalid bulk operation type: " + operationType + " for field ID: " + fieldId);
				// Raised inside the try, so the CustomFieldException catch logs it a second time
				// and passes it on.
				throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_HANDLER_INVALID_OPERATION_TYPE.setInfo("operation", operationType).setInfo("fieldId", fieldId)
						.setInfo("handler", "TextFieldHandler").setInfo("methodName", "executeBulkOperation"));
			}
		}
		catch (CustomFieldException e)
		{
			// Errors already typed as CustomFieldException are rethrown as they are; placing this
			// catch after the generic one would not compile, because the generic catch already
			// covers it.
			AMLog.logClientCustomFieldsErr("TextFieldHandler::executeBulkOperation::Bulk operation failed for field ID: " + fieldId + ", operation: " + operationType + ", error: " + e.getMessage());
			throw e;
		}
		catch(Exception e)
		{
			// Unexpected exceptions are logged twice, once with context and once with the root
			// cause, then wrapped as an internal error that includes the resource count.
			AMLog.logClientCustomFieldsErr("TextFieldHandler::executeBulkOperation::Error processing operation: " + operationType + ", Field ID: " + fieldId);
			AMLog.logClientCustomFieldsErr("TextFieldHandler::executeBulkOperation::Root cause: "+e.getMessage());
			throw new CustomFieldException(CustomFieldErrorCodes.TEXT_FIELD_HANDLER_INTERNAL_ERROR.setInfo("operation", operationType).setInfo("fieldId", fieldId)
				.setInfo("handler", "TextFieldHandler").setInfo("resourceCount", resourceIDs.size()), e);
		}
	}
	private void bulkOverwrite() throws CustomFieldException
	{
		// The delete runs before the insert, so none of the rows inserted next can be caught by
		// it.
		dao.deleteTextFieldMapping(this.fieldID, resourceIDs);
		dao.insertTextFieldMapping(this.fieldID, this.fieldValue, resourceIDs);
	}

	private void bulkAppend() throws CustomFieldException
	{
		// Resources that the lookup returns for this field are skipped. For example, [10, 11] with
		// a lookup result of [10] inserts the text for 11 only.
		List<Integer> existingResources = TextFieldDAO.getResourcesWithTextField(this.fieldID, resourceIDs);
		List<Integer> resourcesToInsert = new ArrayList<>();

		for (Integer resourceId : resourceIDs)
		{
			if (!existingResources.contains(resourceId))
			{
				resourcesToInsert.add(resourceId);
			}
		}

		if(!resourcesToInsert.isEmpty()){
			AMLog.logClientCustomFieldsInfo("TextFieldHandler::bulkAppend::Inserting text field mappings for resources: " + resourcesToInsert);
			dao.insertTextFieldMapping(this.fieldID, this.fieldValue, resourcesToInsert);
		}else{
			// When every resource is skipped, no insert happens and the bulk-action status is
			// updated with 0 and 0.
			CustomFieldsBulkActionHandler.updateBulkActionStatus(0, 0);
		}
	}

	private void bulkRemove() throws CustomFieldException
	{
		// The text itself is passed along with the field ID and the resources, so only this value
		// is removed.
		dao.deleteTextFieldMappingForSpecificValue(this.fieldID, this.fieldValue, this.resourceIDs);
	}

	@Override
	public int getSupportedFieldType()
	{
		return FIELD_TYPE;
	}

	@Override
	public List<String> getSupportedOperations()
	{
		// Built anew per call, so callers cannot alter a shared instance.
		List<String> operations = new ArrayList<>();
		operations.add(CustomFieldOperation.OVERWRITE.name());
		operations.add(CustomFieldOperation.APPEND.name());
		operations.add(CustomFieldOperation.REMOVE.name());
		return operations;
	}
}
