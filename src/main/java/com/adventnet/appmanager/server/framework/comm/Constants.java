package com.adventnet.appmanager.server.framework.comm;

/**
 * Constants of the synch between the admin server and the managed servers.
 */
public class Constants {

    /**
     * The resource id range a managed server owns; its ids start at its id times RANGE.
     */
    public static final int RANGE = 10000000;

    /**
     * The lowest id or time: a table or value with nothing synched yet starts from here.
     */
    public static final String LOWEST_TIME = "0"; //No I18N

    // Times (ms) above which a synch step is logged as a warning or as critical.
    public static final long httpRequestWarningTime = 60000L;
    /**
     * 300000 ms is 5 minutes; the warning levels of 60000 ms are 1 minute.
     */
    public static final long httpRequestCriticalTime = 300000L;
    public static final long queryExecutionWarningTime = 60000L;
    public static final long queryExecutionCriticalTime = 300000L;
    /**
     * The per-query limits are lower: 5 s for a warning and 30 s for critical.
     */
    public static final long indQueryExecutionWarningTime = 5000L;
    public static final long indQueryExecutionCriticalTime = 30000L;
}
