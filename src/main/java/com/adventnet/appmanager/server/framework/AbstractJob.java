package com.adventnet.appmanager.server.framework;

/**
 * Jobs are identified by resource ID alone.
 */
public abstract class AbstractJob implements Job {

    protected int resourceID = -1;
    protected volatile boolean markedForStopping = false;
    
    public AbstractJob(int resourceID) {
        this.resourceID = resourceID;
    }
    
    public abstract void run();
    
    /**
     * Two jobs are equal when they have the same resource ID.
     */
    @Override
    public boolean equals(Object eq) {
        if (eq instanceof AbstractJob) {
            AbstractJob cj = (AbstractJob) eq;
            return cj.resourceID == this.resourceID;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return resourceID;
    }
    
    /**
     * Returns the resource ID of this job.
     *
     * @return the resource ID
     */
    @Override
    public int getResourceID() {
        return resourceID;
    }

    @Override
    public String toString() {
        return String.valueOf(resourceID);

    }

    @Override
    public void stopJob() {
        // Only sets a volatile flag. The run method has to check markedForStopping for the job to
        // stop.
        markedForStopping = true;
    }

}
