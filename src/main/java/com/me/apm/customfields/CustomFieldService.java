/*
 * Unpacks a bulk-action parameter object into the static bulk-assign call on CustomFieldManager;
 * any CustomFieldException is passed on to the caller.
 */
package com.me.apm.customfields;

import com.me.apm.customfields.core.CustomFieldManager;
import com.me.apm.customfields.core.bulkaction.CustomFieldBulkActionParam;
import com.me.apm.customfields.exception.CustomFieldException;

public class CustomFieldService {

	public static void bulkAssignCustomFields(CustomFieldBulkActionParam actionParam) throws CustomFieldException {
		CustomFieldManager.bulkAssignCustomFields(
			actionParam.getOperation(),
			actionParam.getFieldID(),
			actionParam.getFieldValue(),
			actionParam.getResourceIDs()
		);
	}

}
