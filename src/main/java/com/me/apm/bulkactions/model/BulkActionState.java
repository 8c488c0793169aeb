/*
 * Names the four states a bulk action can report.
 */
package com.me.apm.bulkactions.model;

public enum BulkActionState {

    IN_PROGRESS,
    SUCCESS,
    FAILED,
    NOT_FOUND

}
