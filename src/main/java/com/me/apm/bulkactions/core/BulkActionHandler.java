package com.me.apm.bulkactions.core;

import com.me.apm.bulkactions.exception.BulkActionException;

import java.util.Set;

/**
 * This interface must be implemented by all bulk action type handlers.
 */
public interface BulkActionHandler {
	
    /**
     * Executes the bulk action.
     * This method must be implemented by all bulk action type handlers.
     * @param context The BulkActionContext containing all metadata, params, entity IDs, and status.
     * @throws BulkActionException If execution fails.
     */
    void execute(BulkActionContext context) throws BulkActionException;

    /**
     * Filters the provided entity IDs and returns only those that are eligible for this action type.
     * @param context The BulkActionContext containing all metadata, params, entity IDs, and status.
     * @return Set of eligible entity IDs.
     * @throws BulkActionException If filtering fails.
     */
    Set<Long> filterIds(BulkActionContext context) throws BulkActionException;
}
