/*
 * Supports milestone markers on monitored resources: counting, finding and listing them in
 * AM_MILESTONES, parsing marker times, and comparing successive milestone snapshots. Per-monitor
 * counts are cached in a shared static map, which callers keep current through the set and clear
 * methods after changes. processMilestoneDetails feeds each adjacent pair of snapshots through
 * calculateMilestoneDeviation, addResponseTimeDeviations and calculateDeviation, then adds the
 * configured creation limit and the monitor's creation time. Every method catches its own
 * exceptions, logs them and returns a fallback value (0, -1, null, false or a partly filled
 * result) instead of throwing.
 */
package com.calvodex.apm.milestone.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AMMilestoneUtil {

    /**
     * Cache of milestone counts keyed by monitor id; the concurrent map allows no null keys, so a
     * null monitorId throws NullPointerException in the methods that use it.
     */
    private static final Map<Long, Integer> MILESTONECOUNTCACHE = new ConcurrentHashMap<>();

    /**
     * On a cache miss the count is read from the database and stored. A failed read yields 0, and
     * that 0 is cached until it is set or cleared.
     */
    public static int getMilestoneUsedCount(Long monitorId) {

        int milestoneCount = 0;
        if (MILESTONECOUNTCACHE.get(monitorId) == null) {
            milestoneCount = getMilestoneCount(monitorId);
            MILESTONECOUNTCACHE.put(monitorId, milestoneCount);
        }
        return MILESTONECOUNTCACHE.getOrDefault(monitorId, milestoneCount);
    }

    /**
     * Overwrites the cached count so later reads skip the database.
     */
    public static void setMilestoneUsedCount (Long monitorId,int count){
        MILESTONECOUNTCACHE.put(monitorId, count);
    }

    /**
     * Drops the cached entry so the next getMilestoneUsedCount re-runs the count query.
     */
    public static void clearMilestoneCount(Long monitorId) {
        MILESTONECOUNTCACHE.remove(monitorId);
    }

    /**
     * Always queries the database and bypasses the cache; any exception leaves the count at 0.
     */
    public static int getMilestoneCount(Long monitorId) {
            int count = 0;
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                String query = "select count(*) as COUNT from AM_MILESTONES where RESOURCEID=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, monitorId);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    count = rs.getInt("COUNT");
                }
            } catch (Exception e) {
                AMLog.debug("AMMilestoneUtil :: getMilestoneUsedCount ::  Exception while retrieving milestone used count for the monitor: " + monitorId + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            return count;
    }

    /**
     * True when the named query "get.monitor.milestones" returns a first row for this monitor and
     * time; an exception also gives false.
     */
    public static boolean isMilestonePresent(Long monitorId, Long time) {
        try {
            String query = SQLQueryAPI.getSQLString("get.monitor.milestones", new Object[]{monitorId, time});
            Object result = SQLQueryAPI.getFirstResultAsArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            return result != null;
        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: isMilestonePresent :: Exception which checking milestone availablity for the monitor: " + monitorId + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the current time when monitorId is null, and null when no milestone exists at
     * markerTime or an error occurs. Otherwise it returns the value from the follow-up query, or
     * the current time when that query returns nothing.
     */
    public static Long getNextMarkerTime(Long monitorId, Long markerTime) {
        try {
            if (monitorId == null) {
                AMLog.debug("AMMilestoneUtil :: getNextMarkerTime ::  monitorId or markerTime is null. ");
                return System.currentTimeMillis();
            }
            if (!AMMilestoneUtil.isMilestonePresent(monitorId, markerTime)) {
                return null;
            }
            Object nextMarkerTime = SQLQueryAPI.getFirstValue(SQLQueryAPI.getSQLString("get.next.milestones.after.markertime",
                            new Object[]{monitorId, markerTime}),
                    SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

            return nextMarkerTime != null ? (Long) nextMarkerTime : System.currentTimeMillis();
        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: getNextMarkerTime ::  Exception while retrieving next marker time for the monitor: " + monitorId + e.getMessage());
            return null;
        }
    }

    /**
     * A null string is logged, then Pattern.matches throws, so the result is null. Text that fits
     * neither pattern also gives null.
     */
    public static Long getAsMilliseconds(String timeStr) {
        try {
            if (timeStr == null) AMLog.debug("AMMilestoneUtil :: getAsMilliseconds ::  Input time string is null. ");
            // Strings of exactly date, space, hours and minutes use the minute format; anything
            // else is tried against the ISO form with a literal T, seconds and a numeric zone.
            String dateFormat = Pattern.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}", timeStr)
                    ? "yyyy-MM-dd HH:mm"
                    : "yyyy-MM-dd'T'HH:mm:ssZ";

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            // After parse the formatter's calendar holds the parsed fields, so the seconds are
            // removed: a value ending in :45 loses 45,000 ms and lands on its whole minute.
            return sdf.parse(timeStr).getTime() - sdf.getCalendar().get(Calendar.SECOND) * 1000;

        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: getAsMilliseconds ::  Error parsing time value " + timeStr + " :: " + e.getMessage());
            return null;
        }
    }

    /**
     * The change is prev minus curr, taken as a percentage of curr; for example curr 200 and prev
     * 250 give change 50, percent 25.0 and "increase". A curr of 0 gives percent 0 and avoids
     * division by zero.
     */
    public static org.json.simple.JSONObject calculateDeviation(double curr, double prev) {
        org.json.simple.JSONObject result = new org.json.simple.JSONObject();
        double abs = prev - curr;
        double percent = curr == 0 ? 0 : roundToTwoDecimals((abs/curr) * 100);
        result.put("percent", percent);
        result.put("change", abs > 0 ? "increase" : abs < 0 ? "decrease" : "no change");
        return result;
    }


    /**
     * A null value throws NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public static double convertObjectToDouble(Object val) {
        if (val instanceof Number) {
            return ((Number) val).doubleValue();
        }
        return Double.parseDouble(val.toString());
    }

    private static double roundToTwoDecimals(double val) {
        // For example 33.3333 becomes 3333.33, rounds to 3333 and returns 33.33.
        return Math.round(val * 100.0) / 100.0;
    }


    /**
     * Falls back to the current time truncated to the minute when parsing fails; for example
     * 125,500 ms minus 5,500 gives 120,000.
     */
    public static Long calculateTime(String timeStr)
    {
        Long curTime = System.currentTimeMillis();
        Long time = AMMilestoneUtil.getAsMilliseconds(timeStr);
        return time == null ? curTime - (curTime % 60000) :  time; //truncate to previous minute 00sec

    }

    /**
     * Uses the same named query as isMilestonePresent and takes the first column of the first row.
     * It returns -1 when there is no row, or when that column is not a Long and the cast fails.
     */
    public static Long getMilestoneId(Long monitorId, Long time)
    {
        Long milestoneId = -1L;
        try {
            String query = SQLQueryAPI.getSQLString("get.monitor.milestones", new Object[]{monitorId, time});
            Object result = SQLQueryAPI.getFirstResultAsArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if(result != null) {
                milestoneId = (Long) ((Object[]) result)[0];
            }
        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: getMilestoneId ::  Exception while retrieving milestone id for the time: " + time + e.getMessage());
        }
        return milestoneId;
    }

    public static JSONObject processMilestoneDetails(JSONObject milestoneDetails, Long resourceId) {
        JSONObject result = new JSONObject();
        try {
            if (milestoneDetails == null || milestoneDetails.get("milestone_data_list") == null) return new JSONObject();
            JSONArray milestoneDataList = (JSONArray) milestoneDetails.get("milestone_data_list");
            // Starts at 1 so each entry is compared with the one before it; lists of zero or one
            // entries get no deviations.
            for (int i = 1; i < milestoneDataList.size(); i++) {
                JSONObject prev = (JSONObject) milestoneDataList.get(i - 1);
                JSONObject curr = (JSONObject) milestoneDataList.get(i);
                JSONObject deviation = calculateMilestoneDeviation(curr, prev);
                // The deviation is stored on the earlier entry and changes the caller's list in
                // place; the last entry never gets one.
                prev.put("deviation", deviation);
            }
            result.put("milestone_data_list", milestoneDataList);
            String milestone_limit = DBUtil.getGlobalConfigValue("am.milestone.creation.limit");
            String total_count = milestoneDetails.get("total_count") != null ? String.valueOf(milestoneDetails.get("total_count")) : "";
            result.put("total_count", total_count);
            result.put("milestone_limit",milestone_limit);
            // toIntExact throws when resourceId is outside int range, and a null resourceId throws
            // NullPointerException. The catch then returns the result without
            // monitor_creation_time.
            result.put("monitor_creation_time",AMMilestoneUtil.getMOCreationTime(Math.toIntExact(resourceId)));
        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: processMilestoneDetails ::  Exception while processing milestone details: " + e.getMessage());
        }
        return result;
    }

    /**
     * Skips keys that are missing from prev. A non-numeric value ends the loop early, and the
     * partly built map is returned without the response-time entries.
     */
    private static JSONObject calculateMilestoneDeviation(JSONObject curr, JSONObject prev) {
        JSONObject deviation = new JSONObject();
        try {
            for (Object keyObj : curr.keySet()) {
                String key = (String) keyObj;
                // "info" is skipped, and "response_time_data" is a nested object handled
                // separately below.
                if ("info".equals(key) || "response_time_data".equals(key)) continue;
                if (prev.containsKey(key)) {
                    deviation.put(key, AMMilestoneUtil.calculateDeviation(AMMilestoneUtil.convertObjectToDouble(curr.get(key)),AMMilestoneUtil.convertObjectToDouble(prev.get(key))));
                }
            }
            addResponseTimeDeviations(curr, prev, deviation);
        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: calculateMilestoneDeviation ::  Exception while calculating milestone deviation: " + e.getMessage());
        }
        return deviation;
    }

    private static void addResponseTimeDeviations(JSONObject curr, JSONObject prev, JSONObject deviation) {
        try {
            JSONObject currResp = (JSONObject) curr.get("response_time_data");
            JSONObject prevResp = (JSONObject) prev.get("response_time_data");
            // Response-time deviations are added only when both snapshots carry the nested object.
            if (currResp == null || prevResp == null) return;
            for (Object nestedKey : currResp.keySet()) {
                if (prevResp.containsKey(nestedKey)) {
                    double prevValue = Double.parseDouble(prevResp.get(nestedKey).toString());
                    double currValue = Double.parseDouble(currResp.get(nestedKey).toString());
                    // Nested keys go at the top level of deviation, so one that matches an outer
                    // metric name replaces that metric's deviation.
                    deviation.put(nestedKey, calculateDeviation(currValue, prevValue));
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: addResponseTimeDeviations ::  Exception while adding response time deviations: " + e.getMessage());
        }
    }
    /**
     * Returns -1 when no row matches or the query fails. The id is concatenated into the SQL text
     * rather than bound as a parameter.
     */
    public static Long getMOCreationTime(int resourceid) {
        AMConnectionPool amc = AMConnectionPool.getInstance();
        String moQuery = "select CREATIONTIME from AM_ManagedObject where RESOURCEID=" + resourceid;
        ResultSet rs = null;
        Long creationTime = -1L;
        try {
            rs = amc.executeQueryStmt(moQuery);
            if (rs.next()) {
                // getLong yields 0 for a SQL NULL, so a missing creation time comes back as 0, not
                // -1.
                creationTime = (Long)rs.getLong("CREATIONTIME");
            }
        }  catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            amc.closeResultSet(rs);
        }
        return creationTime;
    }

    public static List<Map<String,String>> fetchMilestonesFromDB(Long resourceId, Long retentionTime) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String,String>> formattedMilestones = new ArrayList<>();
        try {
            // Only milestones at or after retentionTime are returned, newest first.
            String query = "select MILESTONEID,MARKERTIME,LABEL,MESSAGE from AM_MILESTONES where RESOURCEID=? AND MARKERTIME >=? ORDER BY MARKERTIME DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            ps.setLong(2, retentionTime);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // The concurrent map rejects null values, so a NULL column throws; the catch then
                // returns only the rows gathered before it.
                Map<String,String> temp = new ConcurrentHashMap<>();
                temp.put("milestone_id",rs.getString("MILESTONEID"));
                temp.put("marker_time",rs.getString("MARKERTIME"));
                temp.put("label",rs.getString("LABEL"));
                temp.put("message",rs.getString("MESSAGE"));
                formattedMilestones.add(temp);
            }
        } catch (Exception e) {
            AMLog.debug("AMMilestoneUtil :: fetchMilestonesFromDB ::  Exception while retrieving milestones for the monitor: " + resourceId + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return formattedMilestones;
    }
}
