package com.zoho.update.checkpoint;

/**
 * Status values are stored by name() in the checkpoint metadata, so renaming a constant breaks
 * records already written.
 */
public enum CheckpointStatus {
    SUCCESS,        // Handler executed successfully
    FAILURE,        // Handler failed
    IGNORE,         // Handler was skipped intentionally
    DELETED,        // Checkpoint file was deleted
    RESTORED        // Handler successfully executed restore (UNDO) state
}
