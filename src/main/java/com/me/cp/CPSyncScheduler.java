/*
 * Runs credential-provider (PAM) synchronisation either at once or on a repeating schedule, and
 * only when the provider reports PAM as both configured and enabled. Immediate syncs go through
 * syncNow, which hands a newly built CPSyncTask to a short-lived single-thread executor. Scheduled
 * syncs go through scheduleTask, which takes the first delay and the period from the provider's
 * CPSchedule and registers the task on one shared scheduled executor. The executor, the current
 * ScheduledFuture, the isRunning flag and the provider are static, so every instance shares them.
 * The user name, sync type and description belong to each instance and are copied into each task
 * when it is built.
 */
package com.me.cp;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.me.cp.pojo.CPSchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CPSyncScheduler {

    /**
     * Set to true after the first initScheduler that finds PAM configured and enabled; nothing
     * here sets it back to false, so interrupted tasks are repaired only on that first
     * initialisation.
     */
    public static boolean isRunning = false;
    private static final long ONEDAY = 3600 * 24; // seconds in 1 day
    private static final String SYSTEM_USER = "System";
    /**
     * Created lazily and then reused; stopping only cancels the future, so the same thread stays
     * alive and serves later schedules.
     */
    private static ScheduledExecutorService executorService = null;
    /**
     * Handle of the latest repeating run, which stopScheduler cancels; each scheduleTask
     * overwrites it.
     */
    private static ScheduledFuture scheduledFuture = null;
    private String synctype = "SYNC_SCHEDULE";
    private String username = SYSTEM_USER;
    private String description = "PAM sync operation triggered as part of scheduled sync operation";
    private static CredentialProvider credentialProvider;

    static {
        // The system properties are set before the provider singleton is obtained; if getInstance
        // throws, the error is only printed and credentialProvider stays null.
        try {
            System.setProperty("startingAsService","true");
            System.setProperty("server.home",System.getProperty("webnms.rootdir"));
            credentialProvider = CredentialProvider.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CPSyncScheduler(String type) {
        this.synctype = type;
    }

    public CPSyncScheduler(String username, String type) {
        this.username = username;
        this.synctype = type;
    }

    public  CPSyncScheduler(String username, String type, String desc) {
        this.username = username;
        this.synctype = type;
        this.description = desc;
    }

    public CPSyncScheduler() {
    }
    
    /**
     * Does nothing unless PAM is configured and enabled. The immediate sync, if asked for, is
     * queued before the schedule is registered, so it still uses this instance's user, type and
     * description; scheduleTask then resets those fields to the system defaults.
     */
    public void initScheduler(boolean syncNow) {
        try {
            if (credentialProvider.isPAMConfigured() && credentialProvider.isPAMEnabled()) {
                if (!isRunning) {
                    updateInterruptedTasks();
                }
                if (syncNow) {
                    syncNow();
                }
                scheduleTask();
                isRunning = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }
    }

    /**
     * Each call creates a new single-thread executor that shuts down once its run finishes.
     */
    public void syncNow() {
        try {
            ExecutorService executeSingleService = Executors.newSingleThreadExecutor();
            executeSingleService.execute(getCPSyncTask());
            executeSingleService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as syncNow() but limits the task to the given resource IDs; an empty list makes the
     * task sync every resource.
     */
    public void syncNow(List<Long> mo_resourceids) {
        try {
            ExecutorService executeSingleService = Executors.newSingleThreadExecutor();
            CPSyncTask cpsynctask = getCPSyncTask();
            cpsynctask.setSyncResources(mo_resourceids);
            executeSingleService.execute(cpsynctask);
            executeSingleService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleTask() {
        try {
            CPSchedule cpschedule   = credentialProvider.getSchedule();
            if (cpschedule != null && cpschedule.isEnabled()) {
                // Resets the instance fields so each scheduled run is credited to the System user
                // with type SYNC_SCHEDULE, whatever the constructor received.
                setSyncTaskDetails();
                initExecutorService();
                // One task object is built here and rerun each period; both the delay and the
                // period are in seconds.
                scheduledFuture = executorService.scheduleAtFixedRate(getCPSyncTask(),
                        getInitialDelaytime(cpschedule), getNextScheduleTime(cpschedule), TimeUnit.SECONDS);
            } else {
                AMLog.debug("CP Scheduler Disabled.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setSyncTaskDetails() {
        this.username = CPSyncScheduler.SYSTEM_USER;
        this.synctype = "SYNC_SCHEDULE";
        this.description = "PAM sync operation triggered as part of scheduled sync operation";
    }

    private CPSyncTask getCPSyncTask() {
        CPSyncTask cpsynctask = new CPSyncTask();
        cpsynctask.setSyncProcess(this.synctype);
        cpsynctask.setUserName(this.username);
        cpsynctask.setDescription(this.description);
        return cpsynctask;
    }

    /**
     * Cancels the repeating run, interrupting one in progress, then runs the full initialisation
     * again, including an immediate sync; the executor thread is reused.
     */
    public void reInitializeSync() {
        stopScheduler(true);
        initScheduler(true);
    }

    public void stopSync() {
        stopScheduler(true);
    }

    /**
     * Unlike reInitializeSync, this skips the PAM checks and the immediate sync and only registers
     * the schedule again.
     */
    public void reschedule() {
        stopScheduler(true);
        scheduleTask();
    }

    private void stopScheduler(boolean interruptRunning) {
        try {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(interruptRunning);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateInterruptedTasks() {
        try {
            CPLookupUtil.getInstance().getDBHandler().updateInterruptedTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds from now to the next configured run. For a daily schedule at 02:30 checked at 10:00,
     * today's 02:30 has passed, so one day is added and the delay is 16.5 hours, that is 59400
     * seconds.
     */
    private long getInitialDelaytime(CPSchedule cpschedule) {
        Calendar currentTime = Calendar.getInstance();
        Calendar nextTime = Calendar.getInstance();
        try {
            // A day value of 0 or less skips setting the day, so only the time of day is fixed and
            // a passed time rolls forward one day, as for a daily schedule.
            if ("monthly".equals(cpschedule.getRepeatFrequency()) && cpschedule.getDayOfMonth() > 0) {
                nextTime.set(Calendar.DAY_OF_MONTH, cpschedule.getDayOfMonth());
            } else if ("weekly".equals(cpschedule.getRepeatFrequency()) && cpschedule.getDayOfWeek() > 0) {
                // DAY_OF_WEEK takes Calendar's 1 (Sunday) to 7 (Saturday) values and stays within
                // the current calendar week, so the target can fall before now and is then pushed
                // a week ahead below.
                nextTime.set(Calendar.DAY_OF_WEEK, cpschedule.getDayOfWeek());
            }
            nextTime.set(Calendar.HOUR_OF_DAY, cpschedule.getTimeInHrs());
            nextTime.set(Calendar.MINUTE, cpschedule.getTimeInMins());
            nextTime.set(Calendar.SECOND, 0);

            //Move to the next month, week or day if the scheduled time has already passed
            if (currentTime.after(nextTime)) {
                if ("monthly".equals(cpschedule.getRepeatFrequency()) && cpschedule.getDayOfMonth() > 0) {
                    nextTime.add(Calendar.MONTH, 1);
                } else if ("weekly".equals(cpschedule.getRepeatFrequency()) && cpschedule.getDayOfWeek() > 0) {
                    nextTime.add(Calendar.DATE, 7);
                } else {
                    nextTime.add(Calendar.DATE, 1);
                }
            }
            long delay = (nextTime.getTimeInMillis() - currentTime.getTimeInMillis()) / 1000; //millisec to sec

            return delay;
        } catch (Exception e) {
            e.printStackTrace();
            //In case of Exception, Scheduler will be started after 1 day.
            return ONEDAY; //default one day in seconds
        }
    }

    /**
     * Period between runs in seconds; a month is a fixed 30 days (2,592,000 seconds), not a
     * calendar month, so monthly runs move away from the configured day over time.
     */
    private long getNextScheduleTime(CPSchedule cpschedule) {
        try {
            if ("monthly".equals(cpschedule.getRepeatFrequency())) //monthly
            {
                return 30 * ONEDAY; //default one month in seconds
            } else if ("weekly".equals(cpschedule.getRepeatFrequency())) //weekly
            {
                return 7 * ONEDAY; //default one week in seconds
            } else {
                return ONEDAY; //default one day in seconds
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ONEDAY; //default one day in seconds(In case of exception)
    }

    /**
     * One sync run that carries the user, sync type and description passed to the provider; an
     * empty resource list, which is the default, means all resources.
     */
    public static class CPSyncTask implements Runnable {

        private List<Long> syncResources = new ArrayList<>();
        private String sync_process = "SYNC_SCHEDULE";
        private String user_name = SYSTEM_USER;
        private String description = "PAM sync operation triggered as part of scheduled sync operation";

        @Override
        public void run() {
            try {
                // Checked on every run, so on a free edition a scheduled task stays registered but
                // does nothing.
                if(FreeEditionCheckUtil.isFreeEdition()){
                    AMLog.logAddOnIntegration("CP Syncheduler skipped: Free Edition build does not support Password Manager sync.");
                    return;
                }
                if(!syncResources.isEmpty()) {
                    AMLog.logAddOnIntegration("CP Syncheduler initiated: " + System.currentTimeMillis() 
                                                        + " IDs: " + syncResources.toString());
                    credentialProvider.syncResources(syncResources,user_name,sync_process,description);
                } else {
                    AMLog.logAddOnIntegration("CP Syncheduler initiated: " + System.currentTimeMillis());
                    credentialProvider.syncAllResources(user_name,sync_process,description);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setSyncProcess(String syncProcess) {
            this.sync_process = syncProcess;
        }

        public void setUserName(String username) {
             this.user_name = username;
        }

        public void setDescription(String desc) {
            this.description = desc;
        }

        /**
         * The list is stored as given, not copied.
         */
        public void setSyncResources(List<Long> mo_resourceids) {
            this.syncResources = mo_resourceids;
        }
    }

}
