/*
 * Lists report time periods, each with a short code, a resource key for its label, and a report
 * id, and converts between codes, report ids and labels. getTimeRangeInMillis turns a code into
 * start and end epoch milliseconds in the system default zone. Rolling periods end now, while
 * calendar periods snap to midnight, Sunday-based weeks or month boundaries. A code-to-label map
 * is built on first use and cached in a static field. There are also helpers for formatting a
 * timestamp and counting whole hours between two times.
 */
package com.me.apm.common.api.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum TimePeriod {

    LAST_5_MINUTES("m5", "apminsight.timeduration.last5minutes", 21),
    LAST_10_MINUTES("m10", "apminsight.timeduration.last10minutes", 22),
    LAST_15_MINUTES("m15", "apminsight.timeduration.last15minutes", 23),
    LAST_30_MINUTES("hH", "apminsight.timeduration.last30minutes", 18),
    LAST_1_HOUR("H", "apminsight.timeduration.last1hour", 19),
    LAST_3_HOURS("H3", "apminsight.timeduration.last3hours", 13),
    LAST_6_HOURS("H6", "apminsight.timeduration.last6hours", 4),
    LAST_12_HOURS("hD", "apminsight.timeduration.last12hours", 14),
    LAST_24_HOURS("D", "am.webclient.period.last24hours", 1),
    TODAY("SD", "am.webclient.period.today", 0),
    YESTERDAY("lD", "apminsight.timeduration.yesterday", 3),
    LAST_7_DAYS("W", "am.webclient.period.last7days", 7),
    THIS_WEEK("SW", "am.webclient.period.thisweek", 6),
    THIS_MONTH("SM", "am.webclient.period.thismonth", 15),
    LAST_WEEK("lW", "am.webclient.period.lastweek", 12),
    LAST_30_DAYS("M", "am.webclient.period.last30days", 2),
    LAST_MONTH("lM", "am.webclient.period.lastmonth", 11),
    /**
     * Its report id of -1 is also what getReportIdByCode returns for an unknown code, so a -1
     * result does not tell the two apart.
     */
    CUSTOM_RANGE("CR", "am.webclient.reports.period.customtime.text", -1);

    private final String code;
    private final String displayName;
    private final int reportId;
    /**
     * Filled on the first getTimePeriodTextMap call; the labels resolved then are returned on
     * every later call.
     */
    private static Map<String, String> timePeriodTextMapCache = null;

    TimePeriod(String code, String displayName, int reportId) {
        this.code = code;
        this.displayName = displayName;
        this.reportId = reportId;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        // Looks up the label text for the resource key on each call.
        return FormatUtil.getString(displayName);
    }

    public int getReportId() {
        return reportId;
    }
    /**
     * Case-sensitive scan over all values that keeps the last match; an unknown or null code
     * returns null.
     */
    public static TimePeriod getTimePeriod(String code) {
        TimePeriod toReturn = null;
        for (TimePeriod timePeriod : TimePeriod.values()) {
            if (timePeriod.getCode().equals(code)) {
                toReturn = timePeriod;
            }
        }
        return toReturn;
    }

    public static Map<String, String> getTimePeriodTextMap() {
        if (timePeriodTextMapCache == null) {
            Map<String, String> timePeriodTextMap = new HashMap<>();
            for (TimePeriod timePeriod : TimePeriod.values()) {
                timePeriodTextMap.put(timePeriod.getCode(), timePeriod.getDisplayName());
            }
            timePeriodTextMapCache = timePeriodTextMap;
        }
        return timePeriodTextMapCache;
    }

    /**
     * Returns the first code with this report id, e.g. -1 gives "CR", or null if none matches.
     */
    public static String getCodeByReportId(int reportId) {
        for (TimePeriod tp : TimePeriod.values()) {
            if (tp.reportId == reportId) {
                return tp.code;
            }
        }
        return null;
    }

    public static int getReportIdByCode(String code) {
        for (TimePeriod tp : TimePeriod.values()) {
            if (tp.code.equals(code)) {
                return tp.reportId;
            }
        }
        return -1;
    }

    /**
     * An unknown code makes getTimePeriod return null, and switching on null throws
     * NullPointerException. The default branch is reached only by CUSTOM_RANGE, which throws
     * IllegalArgumentException.
     */
    public static long[] getTimeRangeInMillis(String duration) {
        long[] timeRange = new long[2];
        LocalDateTime end = LocalDateTime.now();
        LocalDateTime start;
        TimePeriod period = getTimePeriod(duration);

        switch (period) {
            case LAST_5_MINUTES:
                start = end.minusMinutes(5);
                break;
            case LAST_10_MINUTES:
                start = end.minusMinutes(10);
                break;
            case LAST_15_MINUTES:
                start = end.minusMinutes(15);
                break;
            case LAST_30_MINUTES:
                start = end.minusMinutes(30);
                break;
            case LAST_1_HOUR:
                start = end.minusHours(1);
                break;
            case LAST_3_HOURS:
                start = end.minusHours(3);
                break;
            case LAST_6_HOURS:
                start = end.minusHours(6);
                break;
            case LAST_12_HOURS:
                start = end.minusHours(12);
                break;
            case LAST_24_HOURS:
                start = end.minusHours(24);
                break;
            case TODAY:
                // From today's midnight up to now.
                start = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case YESTERDAY:
                // E.g. on Wednesday at 15:30 this gives Tuesday 00:00 to Wednesday 00:00, so the
                // end is exactly today's midnight.
                start = LocalDateTime.of(end.toLocalDate().minusDays(1), LocalTime.MIN);
                end = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case LAST_7_DAYS:
                start = end.minusDays(7);
                break;
            case THIS_WEEK:
                // Weeks begin on Sunday, and on a Sunday previousOrSame keeps today, so the range
                // starts at that day's midnight.
                start = end.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).with(LocalTime.MIN);
                break;
            case LAST_WEEK:
                // E.g. on a Wednesday this steps back to the previous Wednesday, then to the
                // Sunday before it at 00:00. The end is the Saturday six days after that Sunday,
                // at the last instant of the day.
                start = end.minusWeeks(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).with(LocalTime.MIN);
                end = start.with(TemporalAdjusters.next(DayOfWeek.SATURDAY)).with(LocalTime.MAX);
                break;
            case THIS_MONTH:
                start = end.withDayOfMonth(1).with(LocalTime.MIN);
                break;
            case LAST_30_DAYS:
                start = end.minusDays(30);
                break;
            case LAST_MONTH:
                // E.g. on 10 March this gives 1 February 00:00 to the end of 28 February, or 29
                // February in a leap year, since lengthOfMonth picks the last day.
                start = end.minusMonths(1).withDayOfMonth(1).with(LocalTime.MIN);
                end = end.minusMonths(1).withDayOfMonth(end.minusMonths(1).toLocalDate().lengthOfMonth()).with(LocalTime.MAX);
                break;
            default:
                throw new IllegalArgumentException("Invalid duration: " + duration);
        }

        // Local times are placed in the system zone; toEpochMilli drops sub-millisecond parts, so
        // an end of LocalTime.MAX lands on .999.
        timeRange[0] = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        timeRange[1] = end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return timeRange;
    }

    public static String getFormattedDateFromTimestamp(Long timestamp) {
        try {
            // Formats in the default zone and locale. A null timestamp fails on unboxing, which is
            // caught here, and the method then returns the text "null".
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
        } catch (Exception ex) {
            AMLog.debug("TimePeriod :: getFormattedDateFromTimestamp :: Unexpected error formatting timestamp: " + timestamp + " - " + ex.getMessage());
            return String.valueOf(timestamp);
        }
    }

    public static long getTotalDurationHours(long startTime, long endTime) {
        long durationMillis = endTime - startTime;
        // Integer division truncates toward zero, so 90 minutes gives 1 and an end 90 minutes
        // before the start gives -1.
        long durationHours = durationMillis / (60 * 60 * 1000);
        return durationHours;
    }
}
