package com.me.apm.security.alert.common;

import com.adventnet.appmanager.logging.AMLog;
import com.zoho.me.security.alert.bean.EmailVerificationSch;
import com.zoho.me.security.alert.common.Config;
import com.zoho.me.security.alert.common.prdimp.ScheduleTasks;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance runs on the timer for each schedule, while the timer, day counter and running flag
 * are static and shared, so every change to them is made under the class lock.
 */
public class EmailVerificationScheduler extends TimerTask implements EmailVerificationSch {
    private static Timer emailVerificationTimer = null;
    private static int scheduledDays = 0;
    /**
     * Read once at class load, defaulting to 7 when the property is absent; a non-numeric value
     * makes the class fail to initialise.
     */
    private static final int MAX_SCHEDULED_DAYS = Integer.parseInt(Config.getInstance().getConfig().
            getProperty("data_collection_interval_days", "7")); // From configuration

    @Override
    public void run() {
        // This holds the same class lock as create and stop, so a run never overlaps a reschedule
        // that is replacing the timer.
        synchronized (EmailVerificationScheduler.class) {
            SecurityAdvisoryAlertImpl.timerRunning = true;

            AMLog.debug("EmailVerificationScheduler scheduler started..!!");

            try {
                // If every mail is already resolved, this call stops the timer and resets the
                // counter, and the increment below then sets the counter to 1 with no timer left.
                checkEmailVerificationStatus();
            } catch (Exception e) {
                AMLog.fatal("EmailVerificationScheduler.run() : Exception occurred in SDEmailVerificationScheduler scheduler", e);
            }

            Properties secalertprop = Config.getInstance().getConfig();
            // The init_time property is read as hours; a value of 24 gives 24*60*60*1000 =
            // 86,400,000 ms. It only feeds the log line, since the actual period is the fixed
            // one-day rate set when scheduling.
            long millis = Long.parseLong(secalertprop.getProperty("init_time"))*60*60*1000;

            // Increment scheduled days counter
            scheduledDays++;

            // If we've completed the scheduled period (7 days), stop the scheduler
            if (scheduledDays >= MAX_SCHEDULED_DAYS) {
                AMLog.debug("EmailVerificationScheduler.run() Completed 7 days of scheduling. Stopping scheduler.");
                // Cancelling from inside the task lets the current run finish and prevents any
                // further runs.
                stopEmailVerificationSchedule();
            } else {
                AMLog.debug("EmailVerificationScheduler.run() scheduler completed : Next schedule : "
                        + new Date(System.currentTimeMillis() + millis));
            }
        }
    }

    /**
     * checkEmailVerificationStatus - Method to perform daily email verification status checks
     * This method fetches the latest email verification status and updates the status
     * of each pending mail.
     */
    public void checkEmailVerificationStatus() {
        try {
            ScheduleTasks stask = new ScheduleTasks();
            stask.fetchEmailVerificationStatus();

            List<String> pendingMail = SecurityAdvisoryAlertImpl.getInstance().getPendingMails();

            for(String mail : pendingMail){
                String currentStatus = Config.getInstance().getEmailVerificationStatus(mail);
                AMLog.debug("EmailVerificationScheduler.checkEmailVerificationStatus() :: Current Status of the mail :: "+currentStatus);
                SecurityAdvisoryAlertImpl.getInstance().updateMailCurrentStatus(mail, currentStatus);
            }

            // Check if all emails have been processed
            if (SecurityAdvisoryAlertImpl.getInstance().getPendingMails().isEmpty()) {
                AMLog.debug("EmailVerificationScheduler.checkEmailVerificationStatus() :: All emails have been processed. Stopping email verification scheduler.");
                stopEmailVerificationSchedule();
            }

        } catch (Exception e) {
            AMLog.fatal("EmailVerificationScheduler:checkEmailVerificationStatus() :: Exception occurred while checking email verification status", e);
        }
    }

    /**
     * createEmailVerificationSchedule - Method to create a new email verification schedule
     * This method creates a timer that will run daily for 7 days starting from the given time.
     */
    public void createEmailVerificationSchedule(long timeInLong) {
        synchronized (EmailVerificationScheduler.class) {
            try {
                AMLog.debug("EmailVerificationScheduler.createEmailVerificationSchedule() Creating email verification schedule starting at: " + new Date(timeInLong));

                // If scheduler is already running, stop it before creating a new one
                stopEmailVerificationSchedule();

                scheduledDays = 0; // Reset counter

                // This is a daemon timer, so it never keeps the JVM alive on its own.
                emailVerificationTimer = new Timer("EmailVerificationScheduler", true);

                // Calculate the delay from now until the scheduled time
                long currentTime = System.currentTimeMillis();
                long delay = timeInLong - currentTime;

                if (delay < 0) {
                    delay = 0; // If the time is in the past, run immediately
                    AMLog.debug("EmailVerificationScheduler.createEmailVerificationSchedule() Specified time is in the past. Starting immediately.");
                }

                // Repeat once a day
                emailVerificationTimer.scheduleAtFixedRate(new EmailVerificationScheduler(), delay, 24L * 60 * 60 * 1000);
                SecurityAdvisoryAlertImpl.timerRunning = true;

                AMLog.debug("EmailVerificationScheduler.createEmailVerificationSchedule() Scheduled to run daily for " + MAX_SCHEDULED_DAYS + " days starting at: " + new Date(timeInLong));

            } catch (Exception e) {
                AMLog.fatal("EmailVerificationScheduler.createEmailVerificationSchedule() Exception occurred while creating email verification schedule", e);
            }
        }
    }

    /**
     * stopEmailVerificationSchedule - Method to stop the email verification scheduler
     */
    public void stopEmailVerificationSchedule() {
        synchronized (EmailVerificationScheduler.class) {
            try {
                if (emailVerificationTimer != null) {
                    emailVerificationTimer.cancel();
                    emailVerificationTimer = null;
                    scheduledDays = 0; // Reset the counter

                    SecurityAdvisoryAlertImpl.timerRunning = false;

                    AMLog.debug("EmailVerificationScheduler.stopEmailVerificationSchedule() :: Email verification scheduler stopped.");
                }
            } catch (Exception e) {
                AMLog.fatal("EmailVerificationScheduler.stopEmailVerificationSchedule() :: Exception occurred while stopping email verification scheduler", e);
            }
        }
    }

    /**
     * rescheduleEmailVerificationSchedule - Method to reschedule email verification
     * This is called when an email change request is submitted to start fresh monitoring
     */
    public void rescheduleEmailVerificationSchedule(long timeInLong) {
        synchronized (EmailVerificationScheduler.class) {
            try {
                AMLog.debug("EmailVerificationScheduler.rescheduleEmailVerificationSchedule() :: Rescheduling email verification due to email change at: " + new Date(timeInLong));

                // Stop current schedule
                stopEmailVerificationSchedule();

                // Create new schedule with fresh 7-day period
                createEmailVerificationSchedule(timeInLong);

                AMLog.debug("EmailVerificationScheduler.rescheduleEmailVerificationSchedule() :: Successfully rescheduled email verification scheduler for next 7 days");

            } catch (Exception e) {
                AMLog.fatal("EmailVerificationScheduler.rescheduleEmailVerificationSchedule() :: Exception occurred while rescheduling email verification schedule", e);
            }
        }
    }
}
