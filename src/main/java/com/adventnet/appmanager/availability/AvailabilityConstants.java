/*
 * Defines shared integer codes for the kinds of availability interval, their localized display
 * labels, and the output formats an availability calculation can be asked for.
 */
package com.adventnet.appmanager.availability;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;

public class AvailabilityConstants {

    /**
     * Each kind has a distinct code, and these codes are the keys of TYPE_DISPLAY_NAMES; UPTIME is
     * 6, outside the 1 to 5 range of the other kinds.
     */
    public static final int DOWNTIME = 1;
    public static final int UPTIME = 6;
    public static final int APM_DOWNTIME = 5;
    public static final int UNMANAGED_TIME = 2;
    public static final int SCHEDULED_MAINTENANCE = 3;
    public static final int ACTUAL_DOWNTIME = 4;

    /**
     * Reason strings are looked up through FormatUtil once, when the class is initialised, not on
     * each use.
     */
    public static final String APM_DOWNTIME_REASON = FormatUtil.getString("am.webclient.applicationsmanager.down.text");
    public static final String UNMANAGED_TIME_REASON = FormatUtil.getString("am.reporttab.availablityreport.unmanaged.text");
    public static final String SCHEDULED_MAINTENANCE_REASON = FormatUtil.getString("am.reporttab.availablityreport.scheduled.text");
    /**
     * Built with an anonymous HashMap subclass initializer; each of the six codes above gets
     * exactly one label, and the map itself remains mutable.
     */
    public static final Map<Integer, String> TYPE_DISPLAY_NAMES = new HashMap<Integer, String>() {{
        put(DOWNTIME,FormatUtil.getString("am.reports.mgdowntimehistory.resource.down"));
        put(APM_DOWNTIME,FormatUtil.getString("am.reports.mgdowntimehistory.app.manager.down"));
        put(ACTUAL_DOWNTIME,FormatUtil.getString("am.report.monitordowntime.during.maintenance"));
        put(UNMANAGED_TIME,FormatUtil.getString("webclient.map.mapsymboldetails.managed.no"));
        put(SCHEDULED_MAINTENANCE,FormatUtil.getString("am.reports.mgdowntimehistory.scheduled.downtime"));
        put(UPTIME,FormatUtil.getString("am.webclient.reports.uptime"));
    }};

    /**
     * ServiceAvailabilityCalculator requests SUMMARY_RAW and then reads per-resource DTOs from the
     * "summary" entry of the result.
     */
    public static enum AvailabilityDataFormat{
        LIST,
        SUMMARY,
        COMPLETE,
        SUMMARY_RAW,
        LIST_RAW,
        COMPLETE_RAW,
    }
}
