package com.me.cp;

/**
 * The credential provider's database layer.
 */
public interface CPDBHandler {

    /** Marks the sync tasks left in progress (by a stop) as interrupted. */
    void updateInterruptedTasks() throws Exception;
}
