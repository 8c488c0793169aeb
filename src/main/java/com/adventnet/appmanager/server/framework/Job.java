package com.adventnet.appmanager.server.framework;

/**
 * A data collection job of one resource, run by a scheduler and stoppable.
 */
public interface Job extends Runnable {

    /**
     * The resource whose data this job collects.
     */
    public int getResourceID();

    /**
     * Asks the job to stop; a running job stops at its next check.
     */
    public void stopJob();
}
