/*
 * Creates conf raw-data tables at most once a week on the "main" scheduler. run() reads the stored
 * next-creation time from ConfTablesImpl, creates tables once that time has passed, stores the
 * start time plus seven days, and always reschedules itself for the resulting time. firstTime is
 * true only for the first run of the instance.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

public class ConfTablesHandler extends Thread {
  private boolean firstTime = true;

  public void scheduleConfTablesCreation() {
    start();
  }

  @Override
  public void run() {
    ConfTablesImpl confImpl = new ConfTablesImpl();
    long nextSchedule = confImpl.getNextConfTableCreationSchedule();
    long startTime = System.currentTimeMillis();
    AMLog.logConfTablesCreation(String.format("ConfTablesHandler :: CONF Raw data table creation process scheduling :: Table creation will occur ? %s", nextSchedule <= startTime));
    if (nextSchedule <= System.currentTimeMillis()) {
      confImpl.createTables(firstTime);
      // 1000*60*60*24*7 is 604,800,000, within int range, so the product does not overflow before
      // it is widened to long.
      nextSchedule = startTime + (1000 * 60 * 60 * 24 * 7);// one week
      confImpl.updateNextConfTableCreationSchedule(nextSchedule);
    }
    AMLog.logConfTablesCreation("ConfTablesHandler :: Time taken for CONF raw data table creation " + (System.currentTimeMillis() - startTime) + " ms");
    AMLog.logConfTablesCreation("ConfTablesHandler :: Next table creation scheduled at " + nextSchedule);
    firstTime = false;
    Scheduler.getScheduler("main").scheduleTask(this, nextSchedule);
  }
}
