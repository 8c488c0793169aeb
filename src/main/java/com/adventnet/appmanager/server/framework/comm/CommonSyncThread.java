package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The admin server's synch of the common configuration (actions, business hours, credentials,
 * thresholds, templates, ... that the Add*toMAS tasks and the configuration screens queue in
 * AM_MAS_COMM_SYNCHDETAILS for each managed server): every round hands the queued TOSYNCH tasks
 * to MASSyncUtil.executeTask, which sends them to their managed servers, and the thread then
 * reschedules itself on the "main" scheduler, as the quick synch does.
 */
public class CommonSyncThread extends Thread {

    /** Seconds between two rounds, the interval of the quick synch. */
    private static final int POLL_INTERVAL = 30;

    CommonSyncThread() {
        AMLog.logSyncInfo("CommonSync-Thread started"); //No I18N
    }

    @Override
    public void run() {
        long st = System.currentTimeMillis();
        try {
            new MASSyncUtil().executeTask();
        } catch (Throwable tw) {
            AMLog.logSyncErr("CommonSync : error while synching the common configuration to the managed servers", tw); //No I18N
        } finally {
            // The next round is set 30 s after this round ends, not after it starts, so a slow
            // round pushes the next one back.
            Date date = new Date(System.currentTimeMillis() + POLL_INTERVAL * 1000L);
            AMLog.logSyncDebug("CommonSync Time taken " + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - st) + " seconds. Next common sync at " + date); //No I18N
            // In finally, so the next round is scheduled whatever this round did.
            Scheduler.getScheduler("main").scheduleTask(this, date);
        }
    }
}
