/*
 * Wraps two server maintenance actions as Runnables so a scheduler or executor can run them: one
 * refreshes the ME tracker information and the other migrates the JVM tables. Each getter returns
 * a new task object that holds no state.
 */
package com.calvodex.apminsight.apm.server;

import com.calvodex.apminsight.apm.util.APMInsightMETrackerUtil;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;

public class APMInsightHandler {

    public static Runnable getAPMInsightMETrackerTask(){
        return new APMInsightMETrackerTask();
    }

    public static Runnable getAPMInsightJVMMigrationTask(){
        return new APMInsightJVMMigrationTask();
    }

    static class APMInsightMETrackerTask implements Runnable {
        @Override
        public void run(){
            APMInsightMETrackerUtil.updateMETrackerInfo();
        }
    }

    static class APMInsightJVMMigrationTask implements Runnable {
        @Override
        public void run(){
            APMInsightServerUtil.migrateJVMTables();
        }
    }

}
