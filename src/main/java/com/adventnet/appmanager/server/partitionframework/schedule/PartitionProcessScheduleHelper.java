/*
 * Starts and keeps running the database partitioning work on a scheduler named
 * DBPartitionScheduler. At startup it runs the pre-check, one maintenance pass and schema and
 * partition creation, then queues a migration run. A self-rescheduling task repeats maintenance
 * and partition cleanup every Saturday at 02:30 local time. schedulePartitionMaintenance looks up
 * the scheduler by name, so it needs initPartitionProcess to have created it first.
 */
package com.adventnet.appmanager.server.partitionframework.schedule;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.cleanup.PartitionsCleanerFactory;
import com.adventnet.appmanager.server.partitionframework.initialization.AMTablePartitionInitializationFactory;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionMigrationRunner;
import com.adventnet.appmanager.server.partitionframework.maintenance.PartitionsMaintenanceFactory;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Calendar;

public class PartitionProcessScheduleHelper {

    /**
     * The steps run in order inside one try block, so an exception at any step skips every later
     * step, including the migration. The exception is only printed. The delay is 20 * 60 * 1000 =
     * 1,200,000 ms after the current time.
     */
    public static void initPartitionProcess(){
        try {
            Scheduler dbPartitionScheduler = Scheduler.createScheduler("DBPartitionScheduler");
            dbPartitionScheduler.start();
            TablePartitionInitilizationHelper.initiatePreCheck();
            PartitionsMaintenanceFactory.getPartitionMaintenanceManager().initiateMaintenance();
            AMTablePartitionInitializationFactory.getAMTablePartitionInitializer().executeSchemaAndPartitionCreation();

            TablePartitionMigrationRunner migrationRunner = new TablePartitionMigrationRunner();
            //Triggers migration after 20 mins
            dbPartitionScheduler.scheduleTask(migrationRunner, System.currentTimeMillis() + (20 * 60 * 1000L));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void schedulePartitionMaintenance() {
        try {
            Runnable partitionMaintenanceProcess = new PartitionsMaintenanceProcess();
            // Schedules one run. The run itself calls this method again to queue the following
            // week.
            Scheduler.getScheduler("DBPartitionScheduler").scheduleTask(partitionMaintenanceProcess, getNextScheduleTime().getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the next Saturday at 02:30:00.000 local time. Calendar numbers the days Sunday=1
     * through Saturday=7, so 7 minus today gives the days left until Saturday. Example: on a
     * Wednesday (4) the run is 3 days ahead at 02:30.
     */
    private static Calendar getNextScheduleTime() {
        Calendar now = Calendar.getInstance();
        Calendar nextScheduleTime = (Calendar) now.clone();
        nextScheduleTime.set(Calendar.HOUR_OF_DAY, 2);
        nextScheduleTime.set(Calendar.MINUTE, 30);
        nextScheduleTime.set(Calendar.SECOND, 0);
        nextScheduleTime.set(Calendar.MILLISECOND, 0);

        int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int daysUntilSaturday = 7-currentDayOfWeek;
        // On a Saturday before 02:30 the run is later the same day. At or after 02:30 it moves to
        // the next Saturday.
        if ((daysUntilSaturday == 0) && (!now.before(nextScheduleTime))) { daysUntilSaturday = 7; }
        nextScheduleTime.add(Calendar.DAY_OF_YEAR, daysUntilSaturday);
        AMLog.debug("Scheduled the partition maintenance process for " + nextScheduleTime.getTime());
        return nextScheduleTime;
    }

    /**
     * Each run schedules the next one, which keeps the weekly chain going. Rescheduling happens
     * even if maintenance or cleanup throws.
     */
    private class PartitionsMaintenanceProcess implements Runnable{

        @Override
        public void run() {
            try {
                // Cleanup runs only when maintenance returns normally. If maintenance throws,
                // cleanup is skipped for this week.
                PartitionsMaintenanceFactory.getPartitionMaintenanceManager().initiateMaintenance();
                PartitionsCleanerFactory.getPartitionsCleaner().initiatePartitionsCleanup();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PartitionProcessScheduleHelper.this.schedulePartitionMaintenance();
            }
        }
    }
}
