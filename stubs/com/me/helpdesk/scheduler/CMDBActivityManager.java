// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the connector's periodic CMDB jobs, none of which run here.
package com.me.helpdesk.scheduler;

public class CMDBActivityManager {

    /** Stops the named connector job. No connector job is started in this build, so there is none to stop. */
    public static void stopJob(String name) {
    }
}
