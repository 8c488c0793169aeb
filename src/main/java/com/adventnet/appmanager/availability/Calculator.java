package com.adventnet.appmanager.availability;

import com.adventnet.appmanager.availability.dto.ConsolidatedAvailabilityDurationDTO;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The availability of resources over a period, from their downtimes (AM_MO_DowntimeData: RESID,
 * DOWNTIME, UPTIME 0 while open, TYPE of AvailabilityConstants): the time of the period since the
 * resource exists, split into downtime, unmanaged time, scheduled maintenance, downtime of the
 * product itself, and the uptime that remains.
 */
public class Calculator {

    private final AvailabilityConstants.AvailabilityDataFormat format;

    public Calculator(AvailabilityConstants.AvailabilityDataFormat format) {
        this.format = format;
    }

    /** The summary of each resource under "summary" (resource id to ConsolidatedAvailabilityDurationDTO). */
    public Map<String, Object> calculate(List<Long> resourceIds, long startTime, long endTime) {
        Map<String, Object> result = new HashMap<String, Object>();
        Map<Long, ConsolidatedAvailabilityDurationDTO> summary = new HashMap<Long, ConsolidatedAvailabilityDurationDTO>();
        // Without ids, or with an empty or reversed period, the map comes back with neither
        // "summary" nor "format".
        if (resourceIds == null || resourceIds.isEmpty() || startTime >= endTime) {
            return result;
        }
        Map<Long, long[]> durations = new HashMap<Long, long[]>();
        // This picks the downtimes that overlap the period: those begun before endTime that are
        // still open (UPTIME 0) or ended after startTime.
        String query = "select RESID, DOWNTIME, UPTIME, TYPE from AM_MO_DowntimeData where RESID " + DBQueryUtil.getInPreparedStmt(resourceIds.size())
                + " and DOWNTIME < ? and (UPTIME = 0 or UPTIME > ?)";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int i = 1;
            for (Long id : resourceIds) {
                ps.setLong(i++, id);
            }
            // The parameters bind in query order: every id first, then endTime, then startTime.
            ps.setLong(i++, endTime);
            ps.setLong(i, startTime);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Each downtime is clipped to the period. For example, a 08:00–12:00 downtime in a
                // 10:00–11:00 period counts one hour.
                long from = Math.max(rs.getLong("DOWNTIME"), startTime);
                long up = rs.getLong("UPTIME");
                // An open downtime runs until now, capped at endTime, so a period that ends in the
                // future counts only the time already passed.
                long to = up <= 0 ? Math.min(System.currentTimeMillis(), endTime) : Math.min(up, endTime);
                int type = rs.getInt("TYPE");
                // Only types 0..5 fit the array, so other types are dropped. Rows of one type add
                // up even when they overlap.
                if (to > from && type >= 0 && type < 6) {
                    durations.computeIfAbsent(rs.getLong("RESID"), k -> new long[6])[type] += to - from;
                }
            }
        } catch (Exception e) {
            // On any failure no resource gets a summary, and only a debug line is logged.
            AMLog.debug("Calculator :: calculate(" + resourceIds + ") : " + e.getMessage());
            return result;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        for (Long id : resourceIds) {
            // A resource's period starts when it was created. 0 (unknown) leaves it at startTime,
            // and a resource created at or after endTime gets no entry.
            long from = Math.max(startTime, getMinTimeInDB(String.valueOf(id)));
            if (from >= endTime) {
                continue;
            }
            long total = endTime - from;
            // A resource without downtime rows gets all zeros, so its uptime is the whole total.
            long[] d = durations.getOrDefault(id, new long[6]);
            long down = d[AvailabilityConstants.DOWNTIME];
            long unmanaged = d[AvailabilityConstants.UNMANAGED_TIME];
            long scheduled = d[AvailabilityConstants.SCHEDULED_MAINTENANCE];
            long productDown = d[AvailabilityConstants.APM_DOWNTIME];
            // Uptime is what remains, floored at 0 because overlapping rows can add up to more
            // than total. For example, total 3600000 with 600000 down and 300000 unmanaged gives
            // 2700000.
            long uptime = Math.max(0, total - down - unmanaged - scheduled - productDown);
            summary.put(id, new ConsolidatedAvailabilityDurationDTO.Builder().setTotalDuration(total).setTotalUptime(uptime).setTotalDowntime(down)
                    .setTotalUnmanagedtime(unmanaged).setTotalScheudledMaintenance(scheduled).setTotalBuildDowntime(productDown).setCount(1).build());
        }
        result.put("summary", summary);
        result.put("format", format);
        return result;
    }

    /** When the resource came to be monitored (its CREATIONTIME); 0 when unknown. */
    public static long getMinTimeInDB(String resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select CREATIONTIME from AM_ManagedObject where RESOURCEID=?");
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            // 0 when there is no such resource row, as on any failure.
            return rs.next() ? rs.getLong(1) : 0;
        } catch (Exception e) {
            AMLog.debug("Calculator :: getMinTimeInDB(" + resourceId + ") : " + e.getMessage());
            return 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The interval as days, hours, minutes and seconds. */
    public static String format(long interval) {
        return FormatUtil.getDurationString(interval);
    }

    /**
     * The working time between the two times, in milliseconds under "totaldowntime", by the
     * business hours of each day of the week (Calendar.DAY_OF_WEEK "1".."7" to "HH:MM-HH:MM";
     * "25:00-25:00" for a day off).
     */
    public static Properties getWorkingTotalHours(long startTime, long endTime, Map hours) {
        long total = 0;
        // Days are walked from midnight of startTime's day in the default time zone, and each
        // day's range is clipped to [startTime, endTime]. For example, "09:00-17:00" on a whole
        // day adds 28800000.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startTime);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.getTimeInMillis() < endTime) {
            Object range = hours == null ? null : hours.get(String.valueOf(day.get(Calendar.DAY_OF_WEEK)));
            // A day with no entry, or with a value without "-", adds no working time.
            if (range != null && range.toString().contains("-")) {
                String[] ends = range.toString().split("-");
                long from = day.getTimeInMillis() + minutes(ends[0]) * 60000L;
                long to = day.getTimeInMillis() + minutes(ends[1]) * 60000L;
                // "25:00-25:00" starts at 1500 minutes, past the 1440 in a day, so a day off is
                // skipped. A range ending before it starts adds 0.
                if (minutes(ends[0]) < 24 * 60) {
                    total += Math.max(0, Math.min(to, endTime) - Math.max(from, startTime));
                }
            }
            // Stepping by calendar day keeps each step at midnight, even across days of 23 or 25
            // hours.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Properties p = new Properties();
        p.setProperty("totaldowntime", String.valueOf(total));
        return p;
    }

    private static int minutes(String hhmm) {
        // "9" gives 540 and "09:30" gives 570. Text that is not a number throws
        // NumberFormatException to the caller.
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }
}
