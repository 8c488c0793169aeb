package com.adventnet.nms.webclient.common;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The status icon of each severity for the web client's alarm and event lists, built from the
 * severities SeverityInfo defines: /images/icon_health_<severity name>.gif, keyed by the severity's
 * value (as a string) and by its name.
 */
public class StatusIconConfigurationPopulator
{
    private static final String UNKNOWN_ICON = "/images/icon_health_unknown.gif";

    private static StatusIconConfigurationPopulator populator = null;

    /**
     * This is static and filled by the constructor, so it is filled once, on the first
     * getInstance.
     */
    private static Properties statusVsIcon = new Properties();

    private StatusIconConfigurationPopulator()
    {
        try
        {
            SeverityInfo severityInfo = SeverityInfo.getInstance();
            Vector names = severityInfo.getNames();
            for (Enumeration e = names.elements(); e.hasMoreElements();)
            {
                String name = (String) e.nextElement();
                // For example, a severity "Major Alarm" gives /images/icon_health_major_alarm.gif.
                String icon = "/images/icon_health_" + name.toLowerCase().replace(' ', '_') + ".gif";
                // Both keys are set so that the lists can look up a stored number or a name.
                statusVsIcon.setProperty(String.valueOf(severityInfo.getValue(name)), icon);
                statusVsIcon.setProperty(name, icon);
            }
        }
        catch (Exception e)
        {
            // The icons put in before the failure stay; any other severity gets the unknown icon.
            NmsLogMgr.MISCERR.fail("Unable to read the severities for the status icons", e);
        }
    }

    /**
     * Synchronized so that two first calls cannot both build the map.
     */
    public static synchronized StatusIconConfigurationPopulator getInstance()
    {
        if (populator == null)
        {
            populator = new StatusIconConfigurationPopulator();
        }
        return populator;
    }

    /** Severity (value or name) to icon path; empty until getInstance has been called. */
    public static Properties getStatusVsIconConfiguration()
    {
        return statusVsIcon;
    }

    /** The icon of a severity (value or name), or the unknown-health icon. */
    public String getStatusImage(String severity)
    {
        return statusVsIcon.getProperty(severity, UNKNOWN_ICON);
    }
}
