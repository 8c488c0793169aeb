/*
 * Rolls up hourly (DURATION = 1) archive rows into daily (DURATION = 2) rows for day ranges listed
 * as pending in AM_DAILY_ARCHIVAL_BACKFILL, one day at a time per table. scheduleIfPending queues
 * a single instance on the "Archiving" scheduler for 1 AM the next day, and run reschedules
 * through it when done, so the task repeats nightly while rows stay pending. For each table,
 * processTable walks back from the stored ENDTIME, probes each day window, inserts only when it
 * has no daily rows, and then writes the new ENDTIME back. The static SCHEDULED flag is shared by
 * scheduleIfPending and run so that only one instance is queued at a time.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Backfills the daily-rolled-up (DURATION = 2) rows for a historical day
 * range, driven by the pending rows of AM_DAILY_ARCHIVAL_BACKFILL.
 * Scheduled for 1 AM of the next day while pending rows remain. Days are
 * walked backwards from ENDTIME to STARTTIME. Per day a probe runs first;
 * if that day already has DURATION = 2 rows, it is skipped. If not, one
 * INSERT ... SELECT rolls up the 1h (DURATION = 1) rows of that day.
 * ATTRIBUTEIDS is a comma-separated VARCHAR that every query splices in
 * as an IN list. After each day, ENDTIME is advanced and ISCOMPLETED set
 * to 1 once the window passes STARTTIME.
 */
public final class DailyArchivalBackfillTask implements Runnable {

    private static final String LOG_PREFIX = "DailyArchivalBackfillTask :: ";
    private static final String SCHEDULER_NAME = "Archiving";

    private static final String PENDING_COUNT_QUERY =
            "SELECT COUNT(*) FROM AM_DAILY_ARCHIVAL_BACKFILL WHERE ISCOMPLETED = 0";

    private static final String PENDING_ROWS_QUERY =
            "SELECT TABLENAME, ATTRIBUTEIDS, STARTTIME, ENDTIME FROM AM_DAILY_ARCHIVAL_BACKFILL" +
            " WHERE ISCOMPLETED = 0 ORDER BY TABLENAME";

    private static final String UPDATE_TRACKING_QUERY =
            "UPDATE AM_DAILY_ARCHIVAL_BACKFILL SET ENDTIME = ?, ISCOMPLETED = ? WHERE TABLENAME = ?";

    // restricts to resIds in the secondary managed object range
    private static final String SECONDARY_RESID_CONDITION =
            " AND RESID >= " + AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE;

    /**
     * Guards against queuing a second task: set by scheduleIfPending's compare-and-set, cleared
     * when scheduling fails or a run ends.
     */
    private static final AtomicBoolean SCHEDULED = new AtomicBoolean(false);

    private static final String ARCHIVAL_ID_TYPE_UPDATER_CLASS = "com.adventnet.appmanager.server.framework.ArchivalTableIDTypeUpdater";

    public static void scheduleIfPending() {
        try {
            if(!hasPendingRows()) {
                AMLog.debug(LOG_PREFIX + "scheduleIfPending :: No pending rows in AM_DAILY_ARCHIVAL_BACKFILL, nothing to schedule");
                return;
            }
            if(!SCHEDULED.compareAndSet(false, true)) {
                AMLog.debug(LOG_PREFIX + "scheduleIfPending :: Backfill task is already scheduled");
                return;
            }
            // Scheduling happens only after the flag is won, so concurrent callers that find
            // pending rows still produce one scheduled task.
            final Date when = getNextDayAt1AM();
            Scheduler.getScheduler(SCHEDULER_NAME).scheduleTask(new DailyArchivalBackfillTask(), when);
            AMLog.info(LOG_PREFIX + "scheduleIfPending :: Daily archival backfill scheduled @ " + when);
        }
        catch(Exception e) {
            // Clears the flag so a later call can try again; otherwise no further task could ever
            // be queued.
            SCHEDULED.set(false);
            AMLog.info(LOG_PREFIX + "scheduleIfPending :: Exception while scheduling backfill : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        final long runStart = System.currentTimeMillis();
        int tables = 0;
        try {
            // The whole pending list is read up front, so rows added during the run are picked up
            // only by the next scheduled run.
            final List<PendingRow> rows = loadPendingRows();
            AMLog.info(LOG_PREFIX + "run :: Starting daily archival backfill for " + rows.size() + " table(s)");
            for(PendingRow row : rows) {
                tables++;
                processTable(row);
            }
            AMLog.info(LOG_PREFIX + "run :: Finished daily archival backfill for " + tables + " table(s) in " + (System.currentTimeMillis() - runStart) + " ms");
        }
        catch(Exception e) {
            AMLog.info(LOG_PREFIX + "run :: Exception during daily archival backfill : " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            // The flag must be cleared before scheduleIfPending, or its compare-and-set would fail
            // and the next run would never be queued.
            SCHEDULED.set(false);
            scheduleIfPending();
        }
    }

    private static void processTable(final PendingRow row) {
        // A null result skips the table without touching its tracking row, so the row stays
        // pending and each later run meets it again.
        final String tableName = AMSecurityUtil.matchTableNamePattern(row.tableName);
        if(tableName == null) {
            AMLog.info(LOG_PREFIX + "processTable :: Skipping invalid archive table name [" + row.tableName + "]");
            return;
        }

        final String attributeCondition;
        try {
            attributeCondition = buildAttributeCondition(row.attributeIds);
        }
        catch(NumberFormatException nfe) {
            AMLog.info(LOG_PREFIX + "processTable :: Skipping " + tableName + ", ATTRIBUTEIDS [" + row.attributeIds + "] is not a comma separated list of numbers");
            return;
        }

        final long tableStart = System.currentTimeMillis();
        long startTime = row.startTime;
        // Only this local copy moves; the database ENDTIME is advanced per day through
        // updateTracking so a stopped run resumes at the last finished day.
        long endTime = row.endTime;
        int processedDays = 0;
        int skippedDays = 0;
        int failedDays = 0;
        long insertedRows = 0;
        boolean sqlLogged = false;

        while(endTime >= startTime) {
            // Each window is (windowStart, endTime]. Example: endTime 05:00 on day 10 gives
            // windowStart 23:00 on day 9, a 6-hour first window; later windows run 23:00 to 23:00.
            final long windowStart = getPreviousDayEnd(endTime);
            // The day whose window reaches below STARTTIME is still processed, then marks the row
            // done. Example: with STARTTIME 23:00 day 8, the window ending 23:00 day 9 starts at
            // 23:00 day 8, not below, so one more window (day 7 23:00, day 8 23:00] runs with
            // completed true.
            final boolean completed = (windowStart < startTime);
            try {
                final String probeQuery = buildProbeQuery(tableName, windowStart, endTime, attributeCondition);
                final String insertQuery = buildInsertQuery(tableName, windowStart, endTime, attributeCondition);
                // Queries differ only in their time bounds, so just the first day's SQL is logged.
                if(!sqlLogged) {
                	AMLog.debug(LOG_PREFIX + "processTable :: " + tableName + " probe : " + probeQuery);
                	AMLog.debug(LOG_PREFIX + "processTable :: " + tableName + " insert : " + insertQuery);
                	sqlLogged = true;
                }
                // The probe keeps a rerun from inserting a second set of daily rows for a day
                // already rolled up, for example when the insert succeeded but the tracking update
                // failed.
                if(hasDailyData(probeQuery)) {
                    skippedDays++;
                    AMLog.debug(LOG_PREFIX + "processTable :: " + tableName + " day (" + windowStart + ", " + endTime + "] already has daily data, skipping");
                    updateTracking(tableName, windowStart, completed);
                }
                else {
                    final int inserted = insertDayAndAdvance(insertQuery, tableName, windowStart, completed);
                    processedDays++;
                    insertedRows += inserted;
                    AMLog.debug(LOG_PREFIX + "processTable :: " + tableName + " day ending " + endTime + " : inserted " + inserted + " daily row(s)");
                }
            }
            catch(Exception e) {
                failedDays++;
                AMLog.info(LOG_PREFIX + "processTable :: " + tableName + " day ending " + endTime + " failed, skipping day : " + e.getMessage());
                e.printStackTrace();
                // advance the tracking past the failed day anyway
                try {
                    // A failing day is never retried: its window is lost so that one bad day
                    // cannot block the rest of the range.
                    updateTracking(tableName, windowStart, completed);
                }
                catch(Exception ue) {
                    AMLog.info(LOG_PREFIX + "processTable :: " + tableName + " could not advance ENDTIME to " + windowStart + " : " + ue.getMessage());
                    ue.printStackTrace();
                }
            }
            // Stepping to windowStart makes the next window end where this one began, so windows
            // neither overlap nor leave gaps.
            endTime = windowStart;
        }
        AMLog.info(LOG_PREFIX + "processTable :: " + tableName + " done. days processed : " + processedDays + ", days skipped : " + skippedDays + ", days failed : " + failedDays + ", daily rows inserted : " + insertedRows + ", time taken : " + (System.currentTimeMillis() - tableStart) + " ms");
    }

    /**
     * The insert runs before the tracking update; if the insert throws, ENDTIME stays put here and
     * processTable's catch advances it instead.
     */
    private static int insertDayAndAdvance(final String insertQuery, final String tableName, final long newEndTime, final boolean completed) throws Exception {
        final int inserted = AMConnectionPool.executeUpdateStmt(insertQuery);
        updateTracking(tableName, newEndTime, completed);
        return inserted;
    }

    /**
     * Writes ENDTIME and ISCOMPLETED together by table name; once ISCOMPLETED is 1 the row drops
     * out of both pending queries.
     */
    private static void updateTracking(final String tableName, final long newEndTime, final boolean completed) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(UPDATE_TRACKING_QUERY);
            ps.setLong(1, newEndTime);
            ps.setInt(2, completed ? 1 : 0);
            ps.setString(3, tableName);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * True only when the count is above zero; an empty result set also counts as no daily data.
     */
    private static boolean hasDailyData(final String probeQuery) throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(probeQuery);
            return rs.next() && rs.getLong(1) > 0;
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Same count check as hasDailyData, over the tracking table's rows with ISCOMPLETED = 0.
     */
    private static boolean hasPendingRows() throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(PENDING_COUNT_QUERY);
            return rs.next() && rs.getLong(1) > 0;
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private static List<PendingRow> loadPendingRows() throws Exception {
        final List<PendingRow> rows = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(PENDING_ROWS_QUERY);
            while(rs.next()) {
                rows.add(new PendingRow(rs.getString("TABLENAME"), rs.getString("ATTRIBUTEIDS"), rs.getLong("STARTTIME"), rs.getLong("ENDTIME")));
            }
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return rows;
    }

    /**
     * Uses the same exclusive-lower, inclusive-upper bounds and filters as the insert, so it
     * counts exactly the daily rows that insert would produce for this window.
     */
    static String buildProbeQuery(final String tableName, final long windowStart, final long endTime, final String attributeCondition) {
        return "SELECT COUNT(*) FROM " + tableName +
               " WHERE ARCHIVEDTIME > " + windowStart +
               " AND ARCHIVEDTIME <= " + endTime +
               " AND DURATION = 2" + SECONDARY_RESID_CONDITION + attributeCondition;
    }

    /**
     * Every daily row is stamped with the window's end time, one per RESID and ATTRIBUTEID pair,
     * with MIN of minimums, MAX of maximums and sums of TOTAL and TOTALCOUNT.
     */
    static String buildInsertQuery(final String tableName, final long windowStart, final long endTime, final String attributeCondition) {
        return "INSERT INTO " + tableName +
               " (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT)" +
               " SELECT " + endTime + ", RESID, 2, ATTRIBUTEID, MIN(MINVALUE), MAX(MAXVALUE), SUM(TOTAL), SUM(TOTALCOUNT)" +
               " FROM " + tableName +
               " WHERE DURATION = 1 AND ARCHIVEDTIME > " + windowStart +
               " AND ARCHIVEDTIME <= " + endTime + SECONDARY_RESID_CONDITION + attributeCondition +
               " GROUP BY RESID, ATTRIBUTEID";
    }

    /**
     * ATTRIBUTEIDS is a comma-separated VARCHAR. Returns " AND ATTRIBUTEID IN (...)" to be appended to every query for that table, or an empty string when no ID is configured
     */
    static String buildAttributeCondition(final String attributeIds) {
        // Example: " 12, ,34" becomes " AND ATTRIBUTEID IN (12,34)"; "12a" throws
        // NumberFormatException; ",," yields only empty tokens and so returns an empty string.
        if(attributeIds == null || attributeIds.trim().isEmpty()) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for(String token : attributeIds.split(",")) {
            token = token.trim();
            if(token.isEmpty()) {
                continue;
            }
            // numeric only, also guards against injection
            if(sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(token));
        }
        return sb.length() == 0 ? "" : " AND ATTRIBUTEID IN (" + sb + ")";
    }

    /**
     * @return 23:00 of the day before the day containing time
     */
    static long getPreviousDayEnd(final long time) {
        // Uses the default time zone, so day boundaries follow the server's local clock.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Going back a day before setting 23:00 means a time already at 23:00 moves a full 24
        // hours back, and any time on a day maps to the same result.
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * @return 1 AM of the next calendar day
     */
    static Date getNextDayAt1AM() {
        // Computed from the current clock, not from any stored time, so the run lands at 1 AM the
        // following day whenever it is scheduled.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Snapshot of one pending tracking row as read by loadPendingRows; endTime here is the resume
     * point, not the range's upper bound at setup.
     */
    private static final class PendingRow {
        final String tableName;
        final String attributeIds;
        final long startTime;
        final long endTime;

        PendingRow(final String tableName, final String attributeIds, final long startTime, final long endTime) {
            this.tableName = tableName;
            this.attributeIds = attributeIds;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
