/*
 * Enumerates the four custom-field operation kinds: append, overwrite, remove and remove-all.
 */
package com.me.apm.customfields.core.bulkaction;

public enum CustomFieldOperation {
    APPEND, OVERWRITE, REMOVE, REMOVE_ALL;
}
