/*
 * Runs a repeating cleanup of downtime schedules, gated by the downtimeCleanupIntervalEnabled
 * global setting. callMain checks the gates and starts CleanUpThread. Its run reads the period,
 * creates a Timer and schedules a task that rechecks the setting before each cleanup and cancels
 * the timer once the setting is off. The static isInitialized flag is set after the thread starts
 * and cleared when the task cancels.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DowntimeScheduleCleanUp {
    public static boolean isInitialized = false;
     public void callMain(String[] s){
        try{
            // Boolean.getBoolean reads a system property, so nothing starts while
            // isDataPrePopulationStart is "true".
            if(Boolean.getBoolean("isDataPrePopulationStart")){
                return;
            }
            if(!(DBUtil.getGlobalConfigValueasBoolean("downtimeCleanupIntervalEnabled"))){
                return;
            }
            final Thread thread = new Thread(new CleanUpThread(), "DowntimeScheduleCleanUpThread");
            thread.start();
            isInitialized = true;
        } catch(final Exception e){
            e.printStackTrace();
        }
    }
    
    class CleanUpThread extends Thread{
            @Override
            public void run(){
                // The first cleanup waits 1,800,000 ms, that is 30 minutes.
                long delay = 1800000L; //30min default for 1st time execution
                long schedulePeriod = 1; // 1 days default
                if(DBUtil.hasGlobalConfigValue("am.downtimeschedule.period")){
                     // A non-numeric value throws NumberFormatException here, ending run before
                     // any Timer exists.
                     schedulePeriod = Long.parseLong(DBUtil.getGlobalConfigValue("am.downtimeschedule.period"));
                }  
                // Days to milliseconds in long arithmetic: a period of 2 gives 2 * 86,400,000 =
                // 172,800,000 ms.
                long timeperiod = schedulePeriod * 24 * 60 * 60 * 1000; //days -> milli sec
                Timer timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            // Rechecked on every run, so turning the setting off stops the cleanup
                            // without a restart.
                            boolean isCleanUpEnabled = DBUtil.getGlobalConfigValueasBoolean("downtimeCleanupIntervalEnabled");
                            if(isCleanUpEnabled){
                                DataCollectionControllerUtil.cleanUpDowntimeSchedule();
                                AMLog.maintenanceAudit("DowntimeScheduleCleanUp :: Downtime Scheduler cleanup schedule is initialized at: "+System.currentTimeMillis());
                            }else{
                                isInitialized = false;
                                timer.cancel();
                            }
                        }catch(Exception ex){
                            AMLog.maintenanceAudit("DowntimeScheduleCleanUp :: Exception occurred while scheduling the Downtime Schedule Cleanup with 30 mins delay at: "+System.currentTimeMillis()+" ::  Error: "+ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }, delay, timeperiod);
             }
    }
}
