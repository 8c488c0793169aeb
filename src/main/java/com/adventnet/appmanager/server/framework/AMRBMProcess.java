/*
 * Starts a scheduler named RBM_DataCleanUp that runs an RBMDataCleanUp task once, two minutes
 * after callMain.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.server.cleanup.RBMDataCleanUp;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

public class AMRBMProcess implements RunProcessInterface {

    private boolean initialized = false;

    public void callMain(String[] args) {
        // Set before scheduling, so it stays true even if the scheduler fails.
        initialized = true;
        try {
            //Starting the RBM Data cleanup
            Scheduler cleanUpSchedular = Scheduler.createScheduler("RBM_DataCleanUp",1);
            cleanUpSchedular.start();
            // 2 * 60 * 1000 is 120000 ms after the current time.
            cleanUpSchedular.scheduleTask(new RBMDataCleanUp(), System.currentTimeMillis() + (2 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
	public void shutDown() {
	}
}
