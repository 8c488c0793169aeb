package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The downtime schedules (maintenance tasks): AM_MAINTENANCECONFIG (TASKID, TASKNAME, STATUS 1
 * enabled, TYPE 1 daily, 2 weekly, 3 custom, 4 monthly, TIMEZONE) with the times of its type in
 * AM_DAILYMAINTENANCE, AM_WEEKLYMAINTENANCE, AM_CUSTOMMAINTENANCE and AM_MONTHLYMAINTENANCE(_DATEWISE).
 * It gives DowntimeSchedulerHandler the next window of each task, runs the action of a task at its
 * start and end, and marks the tasks to send to the managed servers (AM_MAS_SYNCHDETAILS, TASKTYPE 1,
 * read by DowntimeScheduleSyncThread).
 */
public class DowntimeScheduleUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final String[] DAY_NAMES = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };

    // ------------------------------------------------------------------ scheduling

    /**
     * Computes the next window (the current one while it lasts) of the task, or of every enabled
     * task when taskId is null, and queues it in DowntimeSchedulerHandler. A task that is disabled,
     * deleted or has no window left is dropped.
     */
    public static void initiateTaskSchedulingProcess(String taskId) {
        List<String> tasks = new ArrayList<String>();
        String query = "select TASKID, TYPE, TIMEZONE from AM_MAINTENANCECONFIG where STATUS='1'" + (taskId == null ? "" : " and TASKID=?");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            if (taskId != null) {
                ps.setLong(1, Long.parseLong(taskId));
            }
            rs = AMConnectionPool.executeQuery(ps);
            List<String[]> rows = new ArrayList<String[]>();
            while (rs.next()) {
                rows.add(new String[] { rs.getString("TASKID"), rs.getString("TYPE"), rs.getString("TIMEZONE") });
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
            if (taskId != null) {
                DowntimeSchedulerHandler.tasksWithActualTime.remove(taskId);
            }
            for (String[] row : rows) {
                long[] window = getNextWindow(Long.parseLong(row[0]), row[1] == null ? 0 : Integer.parseInt(row[1]), row[2]);
                if (window == null) {
                    AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: initiateTaskSchedulingProcess :: no coming window for TaskId " + row[0]);
                    DowntimeSchedulerHandler.tasksWithActualTime.remove(row[0]);
                    continue;
                }
                HashMap<String, String> times = new HashMap<String, String>();
                times.put(DowntimeSchedulerHandler.START_TIME, String.valueOf(window[0]));
                times.put(DowntimeSchedulerHandler.END_TIME, String.valueOf(window[1]));
                times.put(DowntimeSchedulerHandler.TIME_ZONE, row[2]);
                DowntimeSchedulerHandler.tasksWithActualTime.put(row[0], times);
                tasks.add(row[0]);
            }
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: initiateTaskSchedulingProcess(" + taskId + ") : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        DowntimeSchedulerHandler.pushDowntimeSchedulerIntoCache(tasks);
    }

    /**
     * The next window {start, end} of the task whose end is still to come, as times of the task's
     * time zone read on this server's clock (DowntimeTaskDetails shifts them to this server's zone);
     * null when none.
     */
    private static long[] getNextWindow(long taskId, int type, String timeZone) throws Exception {
        long now = System.currentTimeMillis();
        if (timeZone != null && !timeZone.trim().equalsIgnoreCase("null")) {
            now += TimeZone.getTimeZone(timeZone).getOffset(now) - TimeZone.getDefault().getOffset(now);
        }
        List<long[]> windows = new ArrayList<long[]>();
        long effectFrom = 0;
        switch (type) {
            case 1: {
                for (Object[] row : query("select STARTTIME, ENDTIME, EFFECTFROMTIME from AM_DAILYMAINTENANCE where TASKID=?", taskId)) {
                    effectFrom = row[2] == null ? 0 : ((Timestamp) row[2]).getTime();
                    for (int d = -1; d <= 1; d++) {
                        long day = addDays(now, d);
                        windows.add(window(at(day, row[0]), day, row[1]));
                    }
                }
                break;
            }
            case 2: {
                for (Object[] row : query("select STARTDAY, STARTTIME, ENDDAY, ENDTIME from AM_WEEKLYMAINTENANCE where TASKID=?", taskId)) {
                    int startDay = dayNumber((String) row[0]);
                    int endDay = dayNumber((String) row[2]);
                    for (int d = -7; d <= 7; d++) {
                        long day = addDays(now, d);
                        if (dayOfWeek(day) == startDay) {
                            long start = at(day, row[1]);
                            int ahead = (endDay - startDay + 7) % 7;
                            windows.add(window(start, addDays(day, ahead), row[3]));
                        }
                    }
                }
                break;
            }
            case 3: {
                for (Object[] row : query("select STARTTIME, ENDTIME from AM_CUSTOMMAINTENANCE where TASKID=?", taskId)) {
                    windows.add(new long[] { ((Timestamp) row[0]).getTime(), ((Timestamp) row[1]).getTime() });
                }
                break;
            }
            case 4: {
                List<Object[]> header = query("select EFFECTFROMTIME, SCHEDULEDMONTHS, DATEWISE from AM_MONTHLYMAINTENANCE where TASKID=?", taskId);
                if (header.isEmpty() || !Boolean.parseBoolean(String.valueOf(header.get(0)[2])) && !"1".equals(String.valueOf(header.get(0)[2]))) {
                    AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: week-wise monthly schedules are not scheduled here : TaskId " + taskId);
                    break;
                }
                effectFrom = header.get(0)[0] == null ? 0 : ((Timestamp) header.get(0)[0]).getTime();
                String months = header.get(0)[1] == null ? "" : header.get(0)[1].toString();
                for (Object[] row : query("select STARTDATE, STARTTIME, ENDDATE, ENDTIME, LAST from AM_MONTHLYMAINTENANCE_DATEWISE where TASKID=?", taskId)) {
                    if (row[4] != null && !row[4].toString().isEmpty() && !"null".equalsIgnoreCase(row[4].toString())) {
                        continue;	// counted from the month's end: not scheduled here
                    }
                    Calendar month = Calendar.getInstance();
                    month.setTimeInMillis(now);
                    month.add(Calendar.MONTH, -1);
                    for (int m = 0; m < 14; m++, month.add(Calendar.MONTH, 1)) {
                        int index = month.get(Calendar.MONTH);
                        if (index < months.length() && months.charAt(index) != '1') {
                            continue;
                        }
                        long start = at(dayOfMonth(month, Integer.parseInt(row[0].toString().trim())), row[1]);
                        windows.add(window(start, dayOfMonth(month, Integer.parseInt(row[2].toString().trim())), row[3]));
                    }
                }
                break;
            }
            default:
                break;
        }
        long[] next = null;
        for (long[] w : windows) {
            if (w[1] > now && w[0] >= effectFrom - DAY && (next == null || w[0] < next[0])) {
                next = w;
            }
        }
        return next;
    }

    /** The window from start to the end time on endDay, or on the day after when that is not later. */
    private static long[] window(long start, long endDay, Object endTime) {
        long end = at(endDay, endTime);
        return new long[] { start, end <= start ? at(addDays(endDay, 1), endTime) : end };
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long addDays(long time, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(time));
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** The local time of day of a TIME value on the day that starts at day. */
    private static long at(long day, Object value) {
        long time = timeOfDay(value);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.set(Calendar.HOUR_OF_DAY, (int) (time / 3600000));
        c.set(Calendar.MINUTE, (int) (time / 60000 % 60));
        c.set(Calendar.SECOND, (int) (time / 1000 % 60));
        return c.getTimeInMillis();
    }

    private static long dayOfMonth(Calendar month, int day) {
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return startOfDay(c.getTimeInMillis());
    }

    /** Milliseconds since midnight of a TIME value (or of a time stamp's time). */
    private static long timeOfDay(Object value) {
        Calendar c = Calendar.getInstance();
        c.setTime(value instanceof Time ? (Time) value : value instanceof Timestamp ? (Timestamp) value : Time.valueOf(value.toString().trim()));
        return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000;
    }

    private static int dayOfWeek(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static int dayNumber(String day) {
        String name = day == null ? "" : day.trim().toLowerCase();
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].startsWith(name) && !name.isEmpty() || name.equals(String.valueOf(i))) {
                return i;
            }
        }
        return -1;
    }

    private static List<Object[]> query(String sql, Object... params) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return rows;
    }

    private static int update(String sql, Object... params) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------ actions

    /** The action run at the start and end of the task; null when none. */
    public static Long getConfiguredActionId(long taskId) {
        try {
            List<Object[]> rows = query("SELECT ACTIONID FROM AM_MAINTENANCE_ACTION_MAPPING WHERE TASKID = ?", taskId);
            return rows.isEmpty() || rows.get(0)[0] == null ? null : ((Number) rows.get(0)[0]).longValue();
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: getConfiguredActionId(" + taskId + ") : " + e.getMessage());
            return null;
        }
    }

    /** Runs the action of the task with a message that its window starts (START) or ends (END). */
    public static void generateAlert(String taskId, long startTime, long endTime, String type) {
        Long actionId = getConfiguredActionId(Long.parseLong(taskId));
        if (actionId == null) {
            return;
        }
        try {
            List<Object[]> rows = query("select TASKNAME from AM_MAINTENANCECONFIG where TASKID=?", Long.parseLong(taskId));
            String name = rows.isEmpty() ? taskId : String.valueOf(rows.get(0)[0]);
            String message = "Downtime schedule " + name + ("START".equals(type) ? " has started" : " has ended") + " (" + FormatUtil.formatDT(String.valueOf(startTime)) + " - "
                    + FormatUtil.formatDT(String.valueOf(endTime)) + ")";
            Hashtable additionalInfo = new Hashtable();
            additionalInfo.put("message", message);
            additionalInfo.put("htmlmessage", message);
            additionalInfo.put("shortmessage", message);
            AMActionExecuter.executeAction(actionId.intValue(), additionalInfo);
            AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: generateAlert :: " + message + " : action " + actionId);
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: generateAlert(" + taskId + ", " + type + ") : " + e.getMessage());
        }
    }

    /** Records that the monitor group went down at the time (its downtime in AM_MO_DowntimeData). */
    public static void updateAM_MO_DowntimeData_MonitorDown(String haid, long downTime) {
        try {
            long resId = Long.parseLong(haid);
            if (query("SELECT DOWNTIME FROM AM_MO_DowntimeData WHERE RESID=? AND UPTIME=0 AND TYPE=1", resId).isEmpty()) {
                update("INSERT INTO AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) VALUES (?, ?, 0, 1, -1)", resId, downTime);
            }
        } catch (Exception e) {
            FaultUtil.updateProperDowntime(Long.parseLong(haid), 1L);
        }
    }

    // ------------------------------------------------------------------ managed servers

    /** The rows of AM_MAS_SERVER of the ids (comma separated): ID, HOST, PORT, SSLPORT, STATE, SERVERTYPE, ALLOTED_GLOBAL_RANGE. */
    public static ArrayList<Map<String, String>> getMASInfo(String masIds) {
        ArrayList<Map<String, String>> servers = new ArrayList<Map<String, String>>();
        if (masIds == null || masIds.trim().isEmpty()) {
            return servers;
        }
        String[] ids = masIds.split(",");
        Object[] params = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            params[i] = Long.parseLong(ids[i].trim());
        }
        try {
            for (Object[] row : query("select ID, HOST, PORT, SSLPORT, STATE, SERVERTYPE, ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where ID " + com.adventnet.appmanager.db.DBQueryUtil.getInPreparedStmt(ids.length), params)) {
                Map<String, String> server = new HashMap<String, String>();
                String[] names = { "ID", "HOST", "PORT", "SSLPORT", "STATE", "SERVERTYPE", "ALLOTED_GLOBAL_RANGE" };
                for (int i = 0; i < names.length; i++) {
                    server.put(names[i], row[i] == null ? null : row[i].toString());
                }
                servers.add(server);
            }
        } catch (Exception e) {
            AMLog.maintenanceAudit("DowntimeScheduleUtil :: getMASInfo(" + masIds + ") : " + e.getMessage());
        }
        return servers;
    }

    /**
     * Marks the tasks (comma separated; "0" for all) to send to the managed server masId, or, with
     * no masId, to every managed server (on delete: to those that hold them). action is "create"
     * (or empty), "edit" or "delete".
     */
    public static void handleMASSYNCHDETAILS(String taskIds, String action, String masId) throws Exception {
        int lastAction = "delete".equals(action) ? 3 : "edit".equals(action) ? 2 : 1;
        List<Long> tasks = new ArrayList<Long>();
        if ("0".equals(taskIds)) {
            for (Object[] row : query("select TASKID from AM_MAINTENANCECONFIG")) {
                tasks.add(((Number) row[0]).longValue());
            }
        } else if (taskIds != null) {
            for (String id : taskIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    tasks.add(Long.parseLong(id.trim()));
                }
            }
        }
        for (Long task : tasks) {
            List<Long> servers = new ArrayList<Long>();
            if (masId != null && !masId.trim().isEmpty()) {
                servers.add(Long.parseLong(masId.trim()));
            } else {
                String sql = lastAction == 3 ? "select MASID from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and TASKID=?" : "select ID from AM_MAS_SERVER";
                for (Object[] row : lastAction == 3 ? query(sql, task) : query(sql)) {
                    servers.add(((Number) row[0]).longValue());
                }
            }
            for (Long server : servers) {
                if (update("update AM_MAS_SYNCHDETAILS set STATUS='TOSYNCH', LASTTASKACTION=? where TASKTYPE=1 and MASID=? and TASKID=?", lastAction, server, task) == 0) {
                    update("insert into AM_MAS_SYNCHDETAILS (MASID, TASKID, TASKTYPE, STATUS, LASTTASKACTION, LASTSYNCHTIME) values (?, ?, 1, 'TOSYNCH', ?, 0)", server, task, lastAction);
                }
            }
        }
    }

    /** Marks the tasks that hold the resource (a monitor group) to send again to the managed servers. */
    public static void updateMASSYNCHDETAILS(String resourceId, String action) {
        try {
            StringBuilder tasks = new StringBuilder();
            for (Object[] row : query("select TASKID from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID=?", Long.parseLong(resourceId))) {
                tasks.append(tasks.length() == 0 ? "" : ",").append(row[0]);
            }
            if (tasks.length() > 0) {
                handleMASSYNCHDETAILS(tasks.toString(), action, null);
            }
        } catch (Exception e) {
            AMLog.maintenanceAudit("DowntimeScheduleUtil :: updateMASSYNCHDETAILS(" + resourceId + ") : " + e.getMessage());
        }
    }

    /** The times of a custom task, one pair a window: customStartTime(i), customEndTime(i) (yyyy-MM-dd HH:mm) and numbersCustom. */
    public static Map<String, String> getCustomMaintenanceTime(long taskId) {
        Map<String, String> times = new HashMap<String, String>();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        int i = 0;
        try {
            for (Object[] row : query("SELECT STARTTIME, ENDTIME FROM AM_CUSTOMMAINTENANCE WHERE TASKID = ? ORDER BY STARTTIME", taskId)) {
                times.put("customStartTime(" + i + ")", format.format((Timestamp) row[0]));
                times.put("customEndTime(" + i + ")", format.format((Timestamp) row[1]));
                i++;
            }
        } catch (Exception e) {
            AMLog.maintenanceAudit("DowntimeScheduleUtil :: getCustomMaintenanceTime(" + taskId + ") : " + e.getMessage());
        }
        times.put("numbersCustom", String.valueOf(i));
        return times;
    }

    public static String getCommaSeperated(Vector values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }

    // ------------------------------------------------------------------ audit

    /** The schedules of the list (Properties) with their keys of texts replaced by the texts. */
    public static ArrayList convertTo18N(ArrayList schedules) {
        ArrayList converted = new ArrayList();
        for (Object schedule : schedules) {
            if (schedule instanceof Properties) {
                Properties texts = new Properties();
                for (String key : ((Properties) schedule).stringPropertyNames()) {
                    texts.setProperty(key, FormatUtil.getString(((Properties) schedule).getProperty(key)));
                }
                converted.add(texts);
            } else {
                converted.add(schedule);
            }
        }
        return converted;
    }

    /** Writes the deleted schedules to the maintenance audit log. */
    public static void downtimeScheduleAuditDelete(String[] taskIds, ArrayList schedules, String source) {
        AMLog.maintenanceAudit("Downtime schedules " + java.util.Arrays.toString(taskIds) + " deleted by " + FormatUtil.getString(source) + " : " + schedules);
    }
}
