/*
 * Reads downtime-scheduler task configuration from the database and turns rows into DTOs. A caller
 * first loads the core row with getTaskById, then fills the schedule with the populate method that
 * matches the task's method, and then fills the linked resources; each populate method needs the
 * DTO's taskId to be set already. Every query gets a statement from AMConnectionPool and closes it
 * in a finally block. The time helpers format typed columns on PostgreSQL and SQL Server and pass
 * the raw string through on other databases. Global settings, sync status and active-assignment
 * lookups follow, splitting resources of type HAI from ordinary monitors.
 */
package com.me.apm.maintenance.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.maintenance.server.model.MaintenanceActiveMonitorDTO;
import com.me.apm.maintenance.server.model.MaintenanceActiveMonitorGroupDTO;
import com.me.apm.maintenance.server.model.MaintenanceSettingsDTO;
import com.me.apm.maintenance.server.model.MaintenanceSyncDetailDTO;
import com.me.apm.maintenance.server.model.MaintenanceTaskDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for maintenance-task persistence.
 */
public class MaintenanceTaskDao {
    /**
     * Stored TYPE codes read by typeToMethod. Monthly is 4, not 3, so a stored 3, like any other
     * unlisted value, reads as "custom".
     */
    private static final int TYPE_DAILY   = 1;
    private static final int TYPE_WEEKLY  = 2;
    private static final int TYPE_MONTHLY = 4;

    /** Read the core AM_MaintenanceConfig row for a task id. Returns null if absent. */
    public static MaintenanceTaskDTO getTaskById(long taskId) throws Exception {

        // Only core columns are read here. Schedule details live in per-method tables and are
        // added by the populate methods, which take the DTO this returns.
        String query = "SELECT TASKID, TASKNAME, TASKDESCRIPTION, "
                + "STATUS, TYPE, TIMEZONE, DATACOLLECTION "
                + "FROM AM_MAINTENANCECONFIG WHERE TASKID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, taskId);
            rs = AMConnectionPool.executeQuery(ps);
            // A missing task gives null rather than an empty DTO. If several rows matched, only
            // the first would be mapped.
            if (!rs.next()) return null;
            return mapCoreRow(rs);
        } finally {
            // Runs on the early null return and on mapping failures too, so the pooled statement
            // is released on every path.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Populate dto with AM_DailyMaintenance row, or leave null fields if absent. */
    public static void populateDailySchedule(MaintenanceTaskDTO dto) throws Exception {
        String query = "SELECT STARTTIME, ENDTIME, EFFECTFROMTIME "
                + "FROM AM_DAILYMAINTENANCE WHERE TASKID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, dto.getTaskId());
            rs = AMConnectionPool.executeQuery(ps);
            // When no daily row exists, the three fields are not touched, so they keep whatever
            // the DTO already held; on a DTO fresh from mapCoreRow that is their default.
            if (rs.next()) {
                dto.setTaskStartTime(timeHHmm(rs, "STARTTIME"));
                dto.setTaskEndTime(timeHHmm(rs, "ENDTIME"));
                // On PostgreSQL or SQL Server this comes back as "yyyy-MM-dd HH:mm"; on other
                // databases it is the column's string as stored.
                dto.setTaskEffectFrom(timestampYmdHm(rs, "EFFECTFROMTIME"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Populate dto with one or more AM_WeeklyMaintenance rows. */
    public static void populateWeeklySchedule(MaintenanceTaskDTO dto) throws Exception {
        String query = "SELECT STARTDAY, STARTTIME, ENDDAY, ENDTIME "
                + "FROM AM_WEEKLYMAINTENANCE WHERE TASKID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, dto.getTaskId());
            rs = AMConnectionPool.executeQuery(ps);
            // The list is built before the loop, so a task with no weekly rows gets an empty list,
            // not null.
            List<MaintenanceTaskDTO.WeeklyScheduleDTO> list = new ArrayList<>();
            while (rs.next()) {
                MaintenanceTaskDTO.WeeklyScheduleDTO w =
                        new MaintenanceTaskDTO.WeeklyScheduleDTO();
                // Day names become 1 to 7 with Sunday as 1. A null or unknown name also becomes 1,
                // so it cannot be told apart from a real Sunday.
                w.setStartDay(dayNameToNumber(rs.getString("STARTDAY")));
                w.setStartTime(timeHHmm(rs, "STARTTIME"));
                w.setEndDay(dayNameToNumber(rs.getString("ENDDAY")));
                w.setEndTime(timeHHmm(rs, "ENDTIME"));
                list.add(w);
            }
            dto.setWeeklySchedules(list);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Two-step read: the parent AM_MONTHLYMAINTENANCE row decides date-wise or week-wise, and then
     * the matching child table supplies the schedule entries.
     */
    public static void populateMonthlySchedule(MaintenanceTaskDTO dto) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String parentQuery = "SELECT FREQUENCY, DATEWISE, EFFECTFROMTIME, "
                    + "SCHEDULEDMONTHS FROM AM_MONTHLYMAINTENANCE WHERE TASKID = ?";
            ps = AMConnectionPool.getPreparedStatement(parentQuery);
            ps.setLong(1, dto.getTaskId());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                dto.setFrequency(rs.getString("FREQUENCY"));
                // The "date"/"week" label set here is what picks the child table below.
                dto.setDateOrWeekWise(rs.getBoolean("DATEWISE") ? "date" : "week");
                dto.setTaskEffectFromMonthly(timestampYmdHm(rs, "EFFECTFROMTIME"));
                String bits = rs.getString("SCHEDULEDMONTHS");
                // Each '1' at position i becomes month i+1; for example "010000000001" becomes
                // "2,12".
                dto.setMonths(csvFromMonthsBitmask(bits));
            }
            // The parent pair is closed here and the variables are nulled, so the finally block
            // closes only the child query's pair and the first pair is not closed twice.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;

            // With no parent row, dateOrWeekWise keeps its prior value (null on a fresh DTO), so
            // isDateWise is false and the week-wise table is queried.
            boolean isDateWise = "date".equalsIgnoreCase(dto.getDateOrWeekWise());
            List<MaintenanceTaskDTO.MonthlyScheduleDTO> list = new ArrayList<>();

            if (isDateWise) {
                String dateQuery = "SELECT STARTDATE, STARTTIME, ENDDATE, ENDTIME, LAST "
                        + "FROM AM_MONTHLYMAINTENANCE_DATEWISE WHERE TASKID = ?";
                ps = AMConnectionPool.getPreparedStatement(dateQuery);
                ps.setLong(1, dto.getTaskId());
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    MaintenanceTaskDTO.MonthlyScheduleDTO m =
                            new MaintenanceTaskDTO.MonthlyScheduleDTO();
                    m.setStartDate(rs.getInt("STARTDATE"));
                    // Child-table times go through string slicing in hhmm, not through timeHHmm,
                    // so the text after the first space is cut to five characters on every
                    // database.
                    m.setStartTime(hhmm(rs.getString("STARTTIME")));
                    m.setEndDate(rs.getInt("ENDDATE"));
                    m.setEndTime(hhmm(rs.getString("ENDTIME")));
                    m.setLast(rs.getString("LAST"));
                    list.add(m);
                }
            } else {
                String weekQuery = "SELECT STARTSON, STARTDAY, STARTTIME, "
                        + "ENDAFTER, ENDTIME FROM AM_MONTHLYMAINTENANCE_WEEKWISE WHERE TASKID = ?";
                ps = AMConnectionPool.getPreparedStatement(weekQuery);
                ps.setLong(1, dto.getTaskId());
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    MaintenanceTaskDTO.MonthlyScheduleDTO m =
                            new MaintenanceTaskDTO.MonthlyScheduleDTO();
                    // STARTSON codes become ordinal labels such as "first" or "last". STARTDAY and
                    // ENDAFTER stay as plain integers.
                    m.setStartOn(startOnName(rs.getString("STARTSON")));
                    m.setStartDay(rs.getInt("STARTDAY"));
                    m.setStartTime(hhmm(rs.getString("STARTTIME")));
                    m.setEndAfter(rs.getInt("ENDAFTER"));
                    m.setEndTime(hhmm(rs.getString("ENDTIME")));
                    list.add(m);
                }
            }
            dto.setMonthlySchedules(list);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Populate dto with AM_CUSTOMMAINTENANCE rows. */
    public static void populateCustomSchedule(MaintenanceTaskDTO dto) throws Exception {
        String query = "SELECT STARTTIME, ENDTIME FROM AM_CUSTOMMAINTENANCE WHERE TASKID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, dto.getTaskId());
            rs = AMConnectionPool.executeQuery(ps);
            List<MaintenanceTaskDTO.CustomScheduleDTO> list = new ArrayList<>();
            while (rs.next()) {
                MaintenanceTaskDTO.CustomScheduleDTO c =
                        new MaintenanceTaskDTO.CustomScheduleDTO();
                c.setStartTime(timestampYmdHm(rs, "STARTTIME"));
                c.setEndTime(timestampYmdHm(rs, "ENDTIME"));
                list.add(c);
            }
            dto.setCustomSchedules(list);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Populate dto with resources linked to task and derive selectedType. */
    public static void populateResources(MaintenanceTaskDTO dto) throws Exception {
        // Sorting by DISPLAYNAME puts the resource list in display-name order under the database's
        // collation.
        String query = "SELECT m.RESOURCEID, m.DISPLAYNAME, m.TYPE "
                + "FROM AM_ManagedObject m "
                + "INNER JOIN AM_TASKIDRESOURCEIDMAPPER t ON t.RESOURCEID = m.RESOURCEID "
                + "WHERE t.TASKID = ? ORDER BY m.DISPLAYNAME";
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean monitorGroupSelected = false;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, dto.getTaskId());
            rs = AMConnectionPool.executeQuery(ps);
            List<MaintenanceTaskDTO.ResourceDTO> list = new ArrayList<>();
            while (rs.next()) {
                MaintenanceTaskDTO.ResourceDTO r = new MaintenanceTaskDTO.ResourceDTO();
                r.setResourceId(rs.getLong("RESOURCEID"));
                r.setDisplayName(rs.getString("DISPLAYNAME"));
                r.setResourceType(rs.getString("TYPE"));
                // One HAI row is enough to mark the task as a monitor-group task. The flag is
                // never cleared by later rows.
                if (!monitorGroupSelected && "HAI".equals(rs.getString("TYPE"))) {
                    monitorGroupSelected = true;
                }
                list.add(r);
            }
            dto.setResources(list);
            // With no linked resources, the list is empty and selectedType falls back to
            // "monitor".
            dto.setSelectedType(monitorGroupSelected ? "monitorgroup" : "monitor");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Convert a "1011" style months bitmask into a CSV of 1-based month numbers. */
    private static String csvFromMonthsBitmask(String bitmask) {
        // Null, empty or non-binary text fails the check and is returned unchanged, so callers may
        // receive an already-formatted CSV. An all-zero mask yields an empty string.
        if (bitmask == null || !bitmask.matches("[01]+")) return bitmask;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bitmask.length(); i++) {
            if (bitmask.charAt(i) == '1') {
                if (sb.length() > 0) sb.append(",");
                sb.append(i + 1);
            }
        }
        return sb.toString();
    }

    /**
     * On PostgreSQL or SQL Server the typed Time value is formatted to hours and minutes, and SQL
     * NULL gives null. On other databases the column text is returned exactly as stored.
     */
    private static String timeHHmm(ResultSet rs, String col) throws SQLException {
        if (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql()) {
            Time t = rs.getTime(col);
            return t != null ? new SimpleDateFormat("HH:mm").format(t) : null;
        }
        return rs.getString(col);
    }

    /**
     * Same split as timeHHmm, but formats a full timestamp down to the minute.
     */
    private static String timestampYmdHm(ResultSet rs, String col) throws SQLException {
        if (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql()) {
            Timestamp ts = rs.getTimestamp(col);
            return ts != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ts) : null;
        }
        return rs.getString(col);
    }

    /** Extract the HH:mm part following the first space of a timestamp string. */
    private static String hhmm(String ts) {
        // Drops everything up to and including the first space and keeps five characters. For
        // example, "<date> 09:30:00" and "09:30:00" both give "09:30". Input shorter than five
        // characters, such as "9:30", is returned unchanged.
        if (ts == null) return null;
        int sp = ts.indexOf(' ');
        String t = sp >= 0 ? ts.substring(sp + 1) : ts;
        return t.length() >= 5 ? t.substring(0, 5) : t;
    }

    /** Map a stored STARTSON code to its label. */
    private static String startOnName(String code) {
        if (code == null) return null;
        // Codes are trimmed first. Any unlisted code, such as "5", passes through as the raw text.
        switch (code.trim()) {
            case "1":  return "first";
            case "2":  return "second";
            case "3":  return "third";
            case "4":  return "fourth";
            case "-1": return "last";
            default:   return code;
        }
    }

    /** Look up ACTIONID for a task, or null when none linked. */
    public static Long getActionIdForTask(long taskId) throws Exception {
        String query = "SELECT ACTIONID FROM AM_MAINTENANCE_ACTION_MAPPING WHERE TASKID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, taskId);
            rs = AMConnectionPool.executeQuery(ps);
            // Returns null both when no mapping row exists and when ACTIONID is SQL NULL. wasNull
            // is needed because getLong reports NULL as 0.
            if (!rs.next()) return null;
            long val = rs.getLong(1);
            return rs.wasNull() ? null : val;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Read EFFECTFROMTIME from AM_DAILYMAINTENANCE or AM_MONTHLYMAINTENANCE by task method. */
    public static String getEffectFrom(long taskId, String method) throws Exception {
        String query;
        // Only the daily and monthly tables carry EFFECTFROMTIME. For weekly, custom or a null
        // method, null is returned without any query.
        if ("daily".equalsIgnoreCase(method)) {
            query = "SELECT EFFECTFROMTIME FROM AM_DAILYMAINTENANCE WHERE TASKID = ?";
        } else if ("monthly".equalsIgnoreCase(method)) {
            query = "SELECT EFFECTFROMTIME FROM AM_MONTHLYMAINTENANCE WHERE TASKID = ?";
        } else {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, taskId);
            rs = AMConnectionPool.executeQuery(ps);
            // Returns the raw column text without the per-database formatting that timestampYmdHm
            // applies, so the format can differ from what the populate methods put on the DTO.
            return rs.next() ? rs.getString("EFFECTFROMTIME") : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** True when a maintenance-task row already exists under the given id. */
    public static boolean taskExists(long taskId) throws Exception {
        String query = "SELECT 1 FROM AM_MAINTENANCECONFIG WHERE TASKID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, taskId);
            rs = AMConnectionPool.executeQuery(ps);
            // The presence of any row is the answer; the selected value itself is ignored.
            return rs.next();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * True when a task with the given name exists. When {@code excludeTaskId} is
     * non-null, the named task with that id is excluded (used during edit).
     */
    public static boolean taskNameExists(String name, Long excludeTaskId) throws Exception {
        // The second form skips the task being edited, so saving a task under its own unchanged
        // name is not reported as a clash.
        String query = excludeTaskId != null
                ? "SELECT 1 FROM AM_MAINTENANCECONFIG WHERE TASKNAME = ? AND TASKID <> ?"
                : "SELECT 1 FROM AM_MAINTENANCECONFIG WHERE TASKNAME = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, name);
            // The exclusion id is bound only when the two-placeholder query was chosen; the
            // placeholder count and the bindings must match.
            if (excludeTaskId != null) ps.setLong(2, excludeTaskId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Builds a DTO from one core row. Numeric codes become the string labels the rest of the code
     * compares against.
     */
    private static MaintenanceTaskDTO mapCoreRow(ResultSet rs) throws Exception {
        MaintenanceTaskDTO dto = new MaintenanceTaskDTO();
        dto.setTaskId(rs.getLong("TASKID"));
        dto.setTaskName(rs.getString("TASKNAME"));
        dto.setTaskDescription(rs.getString("TASKDESCRIPTION"));
        int status = rs.getInt("STATUS");
        // Only 1 means enabled. Any other value, including SQL NULL (which getInt reads as 0),
        // becomes "disable". DATACOLLECTION below follows the same rule.
        dto.setTaskStatus(status == 1 ? "enable" : "disable");
        int type = rs.getInt("TYPE");
        dto.setTaskMethod(typeToMethod(type));
        dto.setTimezone(rs.getString("TIMEZONE"));
        int dc = rs.getInt("DATACOLLECTION");
        dto.setDataCollectionType(dc == 1 ? "suppressAlarms" : "suppressMonitoring");
        return dto;
    }

    private static String typeToMethod(int type) {
        switch (type) {
            case TYPE_DAILY:   return "daily";
            case TYPE_WEEKLY:  return "weekly";
            case TYPE_MONTHLY: return "monthly";
            default:           return "custom";
        }
    }

    private static int dayNameToNumber(String name) {
        // A null or unrecognised name maps to 1, the same value as Sunday.
        if (name == null) return 1;
        switch (name.toLowerCase()) {
            case "sunday":    return 1;
            case "monday":    return 2;
            case "tuesday":   return 3;
            case "wednesday": return 4;
            case "thursday":  return 5;
            case "friday":    return 6;
            case "saturday":  return 7;
            default:          return 1;
        }
    }

    // ─── Settings ───────────────────────────────────────────────────────────────

    /** Read every global maintenance configuration value into a settings DTO. */
    public static MaintenanceSettingsDTO getSettings() {
        // Each flag is read separately from the global config through DBUtil. The cleanup period
        // is the only non-boolean value.
        MaintenanceSettingsDTO dto = new MaintenanceSettingsDTO();
        dto.setAvailabilityUpUnderMaintenance(DBUtil.getGlobalConfigValueasBoolean("availability.up.under.maintenance"));
        dto.setHealthClearUnderMaintenance(DBUtil.getGlobalConfigValueasBoolean("health.clear.under.maintenance"));
        dto.setAlertsClearUnderMaintenance(DBUtil.getGlobalConfigValueasBoolean("alerts.clear.under.maintenance"));
        dto.setEnableProcessMonsUnderDowntimeScheduler(DBUtil.getGlobalConfigValueasBoolean("enable.processmons.under.downtimescheduler.config"));
        dto.setUnmanageMonitorAfterMaintenance(DBUtil.getGlobalConfigValueasBoolean("unmanage.monitor.after.maintenance"));
        dto.setDowntimeCleanupIntervalEnabled(DBUtil.getGlobalConfigValueasBoolean("downtimeCleanupIntervalEnabled"));
        String period = DBUtil.getGlobalConfigValue("downtime.schedule.cleanup.period");
        // A missing period becomes 0. A non-numeric value throws inside the try, and the period is
        // left at the DTO's default.
        try {
            dto.setDowntimeCleanupPeriod(period != null ? Integer.parseInt(period.trim()) : 0);
        } catch (Exception ignore) {
            // Stored value was non-numeric; leave the period unset.
        }
        dto.setUserGroupAssociateWithMaintenance(DBUtil.getGlobalConfigValueasBoolean("user.group.associate.maintenance"));
        dto.setAllowDownTimeSchedule(DBUtil.getGlobalConfigValueasBoolean("allowDownTimeSchedule"));
        dto.setAllowOprViewAllDownTimeSchedule(DBUtil.getGlobalConfigValueasBoolean("allowOprViewAllDownTimeSchedule"));
        dto.setPageRefreshDisable(DBUtil.getGlobalConfigValueasBoolean("am.downtime.scheduler.page.refresh.disable"));
        return dto;
    }

    /** Persist a single maintenance setting key/value pair. */
    public static void updateSetting(String key, String value) throws Exception {
        // The key is written as given. Nothing here checks it against the keys that getSettings
        // reads.
        DBUtil.insertOrUpdateGlobalConfigValue(key, value);
    }

    // ─── Sync status ────────────────────────────────────────────────────────────

    /** Fetch all synchronization detail rows for the given task. */
    public static List<MaintenanceSyncDetailDTO> getSyncDetails(long taskId) throws Exception {
        // Inner joins drop sync rows whose task or server row is absent. Results come newest first
        // by LASTSYNCHTIME.
        String query = "SELECT AMS.DISPLAYNAME, AMC.TASKNAME, AM.STATUS, AM.LASTSYNCHTIME "
                + "FROM AM_MAS_SYNCHDETAILS AM, AM_MAINTENANCECONFIG AMC, AM_MAS_SERVER AMS "
                + "WHERE MASID = AMS.ID AND AM.TASKID = AMC.TASKID "
                + "AND AM.TASKID = ? ORDER BY LASTSYNCHTIME DESC";
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<MaintenanceSyncDetailDTO> list = new ArrayList<>();
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, taskId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                MaintenanceSyncDetailDTO dto = new MaintenanceSyncDetailDTO();
                // Server name, task name and status are HTML-encoded here, so the DTO values are
                // ready for page output.
                dto.setServerName(AMSecurityUtil.encodeHTML(rs.getString("DISPLAYNAME")));
                dto.setTaskName(AMSecurityUtil.encodeHTML(rs.getString("TASKNAME")));
                dto.setStatus(AMSecurityUtil.encodeHTML(rs.getString("STATUS")));
                // A stored -1 is shown as "-"; any other value, including 0 from a NULL, is
                // formatted by FormatUtil.formatDT. The string comparison is the same as checking
                // syncTime == -1.
                long syncTime = rs.getLong("LASTSYNCHTIME");
                dto.setLastSyncTime("-1".equals(String.valueOf(syncTime)) ? "-"
                        : FormatUtil.formatDT(String.valueOf(syncTime)));
                list.add(dto);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return list;
    }

    /** Build a quick summary: taskId -> {toSync, synched}. */
    public static Map<String, String> getSyncStatusSummary() throws Exception {
        // Reduces all sync rows to one state per task: any pending row makes the task "toSync",
        // and a task is "synched" only if none of its rows are pending.
        Map<String, String> summary = new HashMap<>();
        String query = "SELECT TASKID, STATUS FROM AM_MAS_SYNCHDETAILS";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String taskId = String.valueOf(rs.getLong("TASKID"));
                String status = rs.getString("STATUS");
                // The status check ignores case. For example, task 5 with rows SYNCHED, TOSYNCH,
                // SYNCHED ends as "toSync": synched is stored, then replaced, and the third row is
                // skipped by the guard below.
                if ("TOSYNCH".equalsIgnoreCase(status)) {
                    summary.put(taskId, "toSync");
                } else if (!"toSync".equals(summary.get(taskId))) {
                    summary.put(taskId, "synched");
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return summary;
    }

    /**
     * Fills three caller-owned maps keyed by resource id. HAI resources go into the two ha maps;
     * other resources get a DTO holding only the task id, which enrichMonitorInfo later completes.
     * A null or empty array returns without touching the maps.
     */
    public static void populateActiveResourceAssignments(Long[] taskIdsArray,
                                                          Map<String, MaintenanceActiveMonitorDTO> resIdAtrResourceMap,
                                                          Map<String, String> haResIdAtrTaskIdMap,
                                                          Map<String, String> haResIdAtrTaskNameMap) throws Exception {
        if (taskIdsArray == null || taskIdsArray.length == 0) {
            return;
        }
        // The binding loop below fills parameters 1 to n, so the IN clause must hold exactly one
        // placeholder per task id.
        String query = "SELECT m.RESOURCEID, m.TYPE, m.DISPLAYNAME, t.TASKID FROM AM_ManagedObject m INNER JOIN AM_TASKIDRESOURCEIDMAPPER t ON m.RESOURCEID = t.RESOURCEID AND t.TASKID" + DBQueryUtil.getInPreparedStmt(taskIdsArray.length);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 1; i <= taskIdsArray.length; i++) {
                // Each id is unboxed, so a null element throws NullPointerException.
                ps.setLong(i, taskIdsArray[i - 1]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String resId = String.valueOf(rs.getLong("RESOURCEID"));
                String resType = rs.getString("TYPE");
                String displayName = rs.getString("DISPLAYNAME");
                String taskId = String.valueOf(rs.getInt("TASKID"));
                if ("HAI".equalsIgnoreCase(resType)) {
                    // A resource linked to several of these tasks is overwritten row by row, and
                    // with no ORDER BY, which task wins is up to the database.
                    haResIdAtrTaskIdMap.put(resId, taskId);
                    // This map stores the resource's DISPLAYNAME under its id.
                    haResIdAtrTaskNameMap.put(resId, displayName);
                } else {
                    MaintenanceActiveMonitorDTO dto = new MaintenanceActiveMonitorDTO();
                    MaintenanceActiveMonitorDTO.TaskInfo task = new MaintenanceActiveMonitorDTO.TaskInfo();
                    task.setTaskId(taskId);
                    dto.setTask(task);
                    resIdAtrResourceMap.put(resId, dto);
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns HAI resources linked to the given tasks, keyed by resource id in row order. Null or
     * empty input gives an empty map without a query.
     */
    public static Map<String, MaintenanceActiveMonitorGroupDTO> populateActiveGroupAssignments(Long[] taskIdsArray) throws Exception {
        Map<String, MaintenanceActiveMonitorGroupDTO> map = new LinkedHashMap<>();
        if (taskIdsArray == null || taskIdsArray.length == 0) {
            return map;
        }
        String query = "SELECT m.RESOURCEID, m.DISPLAYNAME, t.TASKID FROM AM_ManagedObject m INNER JOIN AM_TASKIDRESOURCEIDMAPPER t ON m.RESOURCEID = t.RESOURCEID AND t.TASKID" + DBQueryUtil.getInPreparedStmt(taskIdsArray.length) + " AND m.TYPE = 'HAI'";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 1; i <= taskIdsArray.length; i++) {
                ps.setLong(i, taskIdsArray[i - 1]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String resId = String.valueOf(rs.getLong("RESOURCEID"));
                String displayName = rs.getString("DISPLAYNAME");
                String taskId = String.valueOf(rs.getInt("TASKID"));
                MaintenanceActiveMonitorGroupDTO dto = new MaintenanceActiveMonitorGroupDTO();
                MaintenanceActiveMonitorGroupDTO.ResourceInfo res = new MaintenanceActiveMonitorGroupDTO.ResourceInfo();
                res.setResId(resId);
                res.setResName(displayName);
                dto.setResource(res);
                MaintenanceActiveMonitorGroupDTO.TaskInfo task = new MaintenanceActiveMonitorGroupDTO.TaskInfo();
                task.setTaskId(taskId);
                dto.setTask(task);
                // A group linked to more than one listed task keeps only the last row's task.
                map.put(resId, dto);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return map;
    }

    /**
     * Completes DTOs already in the map with resource type label and display name. Ids the query
     * returns that are not in the map are skipped.
     */
    public static void enrichMonitorInfo(List<String> resIds, Map<String, MaintenanceActiveMonitorDTO> map) throws Exception {
        if (resIds == null || resIds.isEmpty()) {
            return;
        }
        // The ids are joined with commas and passed through AMSecurityUtil.getLongArrayasString.
        // The query runs only when that result is non-null and non-blank.
        String joinedIds = String.join(",", resIds);
        String safeIds = AMSecurityUtil.getLongArrayasString(joinedIds);
        if (safeIds == null || safeIds.trim().isEmpty()) {
            return;
        }
        ResultSet rs = null;
        try {
            // The two UNION rows add Process and Service as types named after themselves, so those
            // monitors join even without an AM_ManagedResourceType entry. Monitors whose TYPE
            // matches none of these rows are not returned.
            String query = "SELECT m.RESOURCEID, m.DISPLAYNAME, rt.DISPLAYNAME AS RESTYPENAME, m.TYPE FROM AM_ManagedObject m, (SELECT RESOURCETYPE, DISPLAYNAME FROM AM_ManagedResourceType  UNION SELECT 'Process','Process' UNION SELECT 'Service','Service') rt WHERE m.RESOURCEID IN (" + safeIds + ") AND rt.RESOURCETYPE = m.TYPE";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String resId = String.valueOf(rs.getLong("RESOURCEID"));
                MaintenanceActiveMonitorDTO dto = map.get(resId);
                if (dto == null) {
                    continue;
                }
                String resTypeName = rs.getString("RESTYPENAME");
                // A null or literal "null" label falls back to the raw TYPE code.
                if (resTypeName == null || "null".equalsIgnoreCase(resTypeName)) {
                    resTypeName = rs.getString("TYPE");
                }
                dto.setResType(resTypeName);
                // DTOs built by populateActiveResourceAssignments have no resource object yet, so
                // one is created here before the name is set.
                if (dto.getResource() == null) {
                    MaintenanceActiveMonitorDTO.ResourceInfo res = new MaintenanceActiveMonitorDTO.ResourceInfo();
                    res.setResId(resId);
                    dto.setResource(res);
                }
                dto.getResource().setResName(rs.getString("DISPLAYNAME"));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Returns all child monitors of allowed types mapped under non-group parent monitors.
     */
    public static List<Map<String, Object>> getProcessServiceMonitors(
            boolean isMonUserRole, boolean isUserResourcesEnabled,
            long loginUserId, String allowedResIds, Long taskId, String allowedTypeStr) {

        // Returned even on failure: exceptions are caught, logged at debug and swallowed, so an
        // error looks the same to callers as finding no monitors.
        List<Map<String, Object>> list = new ArrayList<>();
        ResultSet rs = null;
        try {
            // SELECTED is 1 when a task mapping row matched the child. With a taskId, only that
            // task's mappings count; with null, a mapping to any task counts. The WHERE conditions
            // on ammo1 and ammo2 drop pairs whose parent or child has no managed-object row.
            String query = "SELECT parchildmap.PARENTID, ammo1.DISPLAYNAME AS PARENTNAME, "
                    + "parchildmap.CHILDID, ammo2.DISPLAYNAME AS CHILDNAME, ammo2.TYPE AS CHILDTYPE, "
                    + "CASE WHEN mapper.RESOURCEID IS NOT NULL THEN 1 ELSE 0 END AS SELECTED "
                    + "FROM AM_PARENTCHILDMAPPER parchildmap "
                    + "LEFT JOIN AM_ManagedObject ammo1 ON ammo1.RESOURCEID = parchildmap.PARENTID "
                    + "LEFT JOIN AM_ManagedObject ammo2 ON ammo2.RESOURCEID = parchildmap.CHILDID "
                    + "LEFT JOIN AM_TASKIDRESOURCEIDMAPPER mapper ON mapper.RESOURCEID = parchildmap.CHILDID"
                    + (taskId != null ? (" AND mapper.TASKID=" + taskId) : "")
                    + " WHERE ammo2.TYPE IN (" + allowedTypeStr + ") AND ammo1.TYPE NOT IN ('HAI')";

            // Restrictions apply only to the monitor-user role: the parents come from the user's
            // resource table, or else from allowedResIds. If neither is available, an empty list
            // is returned without querying.
            if (isMonUserRole) {
                if (isUserResourcesEnabled) {
                    query += " AND ammo1.RESOURCEID IN (SELECT RESOURCEID FROM AM_USERRESOURCESTABLE WHERE USERID=" + loginUserId + ")";
                } else if (allowedResIds != null && !allowedResIds.trim().isEmpty()) {
                    query += " AND ammo1.RESOURCEID IN (" + allowedResIds + ")";
                } else {
                    return list;
                }
            }

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs != null && rs.next()) {
                // The child name is prefixed with its parent's name; for example, parent "web1"
                // and child "httpd" give "web1_httpd".
                String parentId = rs.getString("PARENTID"),
                        parentName = rs.getString("PARENTNAME"),
                        childId = rs.getString("CHILDID"),
                        childType = rs.getString("CHILDTYPE"),
                        childName = parentName + "_" + rs.getString("CHILDNAME");
                boolean selected = rs.getInt("SELECTED") == 1;

                // On the admin server, child ids above EnterpriseUtil.RANGE get the managed
                // server's name appended. A non-numeric id or a lookup failure leaves the name as
                // it was.
                if (EnterpriseUtil.isAdminServer()) {
                    try {
                        long cid = Long.parseLong(childId);
                        if (cid > EnterpriseUtil.RANGE) {
                            childName = childName + "_" + CommDBUtil.getManagedServerNameWithPort(childId);
                        }
                    } catch (Exception ignore) {
                    }
                }

                // LinkedHashMap keeps the keys in insertion order, so each entry's fields appear
                // in a stable order.
                Map<String, Object> monitor = new LinkedHashMap<>();
                monitor.put("parentId", parentId);
                monitor.put("parentName", parentName);
                monitor.put("childId", childId);
                monitor.put("childName", childName);
                monitor.put("childType", childType);
                monitor.put("selected", selected);
                list.add(monitor);
            }

        } catch (Exception e) {
            AMLog.debug("MaintenanceTaskDao :: getProcessServiceMonitors() :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return list;
    }
}
