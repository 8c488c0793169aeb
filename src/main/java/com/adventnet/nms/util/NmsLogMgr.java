package com.adventnet.nms.util;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

/**
 * The log users of the modules of the server: one for status messages and one for errors of
 * each module. Until init() reads conf/logging_parameters.conf of the home they print on
 * System.out at level 3; init() puts the users that the file names (TYPE Name="TOPOUSER", ...)
 * in their place.
 */
public class NmsLogMgr
{
    /**
     * Not final: init swaps these out, so read the field at each use; a reference kept from before
     * keeps printing to System.out.
     */
    public static LogUser TOPOUSER = new LogUser("TOPOUSER", 3, null);
    public static LogUser EVENTUSER = new LogUser("EVENTUSER", 3, null);
    public static LogUser ALERTUSER = new LogUser("ALERTUSER", 3, null);
    public static LogUser POLLUSER = new LogUser("POLLUSER", 3, null);
    public static LogUser MAPUSER = new LogUser("MAPUSER", 3, null);
    public static LogUser POLICYUSER = new LogUser("POLICYUSER", 3, null);
    public static LogUser MISCUSER = new LogUser("MISCUSER", 3, null);
    public static LogUser ALERT_AUDITUSER = new LogUser("ALERT_AUDITUSER", 3, null);
    public static LogUser DISCOVERYUSER = new LogUser("DISCOVERYUSER", 3, null);
    public static LogUser TOPOERR = new LogUser("TOPOERR", 3, null);
    public static LogUser EVENTERR = new LogUser("EVENTERR", 3, null);
    public static LogUser ALERTERR = new LogUser("ALERTERR", 3, null);
    public static LogUser POLLERR = new LogUser("POLLERR", 3, null);
    public static LogUser MAPERR = new LogUser("MAPERR", 3, null);
    public static LogUser POLICYERR = new LogUser("POLICYERR", 3, null);
    public static LogUser MISCERR = new LogUser("MISCERR", 3, null);

    private static boolean initialized = false;

    /**
     * Creates the log users that conf/logging_parameters.conf of the home names; runs once.
     */
    public static synchronized void init()
    {
        if (initialized)
        {
            return;
        }
        // Set before the read, so a failed read is not tried again on a later call.
        initialized = true;
        String confFile = PureUtils.rootDir + "conf/logging_parameters.conf";
        try
        {
            LogMgr.init(PureUtils.rootDir, confFile);
        }
        catch (Exception e)
        {
            // The start goes on; users not replaced keep printing to System.out at level 3.
            System.err.println("NmsLogMgr: cannot read " + confFile + " : " + e);
        }
    }

    /** Makes user the log user that the field of this name stands for. */
    public static void assignCorrespondingLogUser(LogUser user, String name)
    {
        // Names are case-sensitive and unknown names are ignored; a null name throws
        // NullPointerException from the switch.
        switch (name)
        {
            case "TOPOUSER": TOPOUSER = user; break;
            case "EVENTUSER": EVENTUSER = user; break;
            case "ALERTUSER": ALERTUSER = user; break;
            case "POLLUSER": POLLUSER = user; break;
            case "MAPUSER": MAPUSER = user; break;
            case "POLICYUSER": POLICYUSER = user; break;
            case "MISCUSER": MISCUSER = user; break;
            case "ALERT_AUDITUSER": ALERT_AUDITUSER = user; break;
            case "DISCOVERYUSER": DISCOVERYUSER = user; break;
            case "TOPOERR": TOPOERR = user; break;
            case "EVENTERR": EVENTERR = user; break;
            case "ALERTERR": ALERTERR = user; break;
            case "POLLERR": POLLERR = user; break;
            case "MAPERR": MAPERR = user; break;
            case "POLICYERR": POLICYERR = user; break;
            case "MISCERR": MISCERR = user; break;
            default: break;
        }
    }

    public static String getHeaderInfo()
    {
        return LogMgr.getHeaderInfo();
    }

    public static void appendHeaderInfo(String info)
    {
        LogMgr.appendHeaderInfo(info);
    }
}
