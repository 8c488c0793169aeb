package com.zoho.update.checkpoint;

public enum RestoreRetryAction {
    /**
     * Each value sets how the restore caller proceeds after a handler fails.
     */
    RETRY, // Retry the handler again
    ABORT, // Abort the entire restoration process
    SKIP   // Skip current handler and continue
}
