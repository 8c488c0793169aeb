package com.zoho.update.checkpoint;

/**
 * Represents the result status of a Checkpoint operation.
 * <p>
 * This enum is returned by the {@link Checkpoint#create(java.util.Properties)} and
 * {@link Checkpoint#restore(java.util.Properties)} methods to indicate whether
 * the operation was successful or failed.
 *
 * @see Checkpoint#create(java.util.Properties)
 */
public enum MigrationResult {
    /**
     * Indicates that the checkpoint operation completed successfully.
     */
    SUCCESS,

    /**
     * Indicates that the checkpoint operation failed.
     */
    FAILURE
}
