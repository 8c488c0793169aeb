package com.adventnet.appmanager.dbprocesses.schedule;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

/**
 * The callMain() method of this class intitiates the schedule backup process.
 * */
public class ScheduledBackupProcess implements RunProcessInterface
{
    /**
     * Set once the initiator thread has started, not when the backup schedule itself is
     * registered.
     */
    private static boolean initialized = false;

    @Override
    public void callMain(String[] args)
    {
        // The "DataBaseBackup" scheduler must exist before any task is registered on it by name.
        Scheduler sch = Scheduler.createScheduler("DataBaseBackup");  
        sch.start();
        try {
            // Start a new thread to avoid blocking the main startup sequence
            Thread backupInitiatorThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Sleep for default 15min to wait for Database to get up
                        // and running before collection details are initiated
                        Thread.sleep(900000);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }

                    StartUtil.printStr("ScheduledBackupProcess initiated ..");
                    ScheduledBackupThread.initiateScheduleBackup();
                    // Backup file cleanup is not scheduled for MSSQL
                    if (!DBQueryUtil.isMssql()) {
                        long time = CustomDBUtil.getBackupCleanupTime();
                        StartUtil.printStr("ScheduledBackup cleanup initiated at .." + time);
                        Scheduler.getScheduler("DataBaseBackup").scheduleTask(new ScheduledBackupCleanupThread(), time);
                    }
                }
            };

            backupInitiatorThread.start();
            // Reached even though the delayed scheduling still runs later in the background.
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutDown()
    {

    }

    @Override
    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Starts the schedule backup process directly
     * @param args - String[]
     * */
    public static void main(String[] args)
    {
        ScheduledBackupProcess scheduledBackupProcess = new ScheduledBackupProcess();
        scheduledBackupProcess.callMain(args);
    }
}
