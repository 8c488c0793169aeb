/*
 * Rolls Event rows up into hourly alert counts per source and category in AM_ALERT_COUNT_HISTORY,
 * and sums those hourly rows into daily rows. archiveData takes its window from getTimeStamps and
 * archives it one hourly step at a time.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class EventDataArchiver {

    public void archiveData() {

        long[] timeStamps = getTimeStamps();
        long startTime = timeStamps[0];
        long endTime = timeStamps[1];
        long tempEndTime;
        // While more than an hour (3,600,000 ms) remains, each step ends at
        // ArchiverUtil.nearestHour of the current start, and the next step begins there. The final
        // call covers what is left.
        while (((endTime - startTime) > (1000 * 60 * 60))) {
            tempEndTime = ArchiverUtil.nearestHour(startTime);
            archiveEventHourlyData(startTime, tempEndTime);
            startTime = tempEndTime;
        }
        archiveEventHourlyData(startTime, endTime);
    }

    /**
     * Counts events in (startTime, endTime]: severity 1 as critical, 5 as clear and 4 as warning.
     * The counts are stored as one row per SOURCE and CATEGORY, stamped endTime with duration 1.
     * Errors are printed and swallowed, so archiveData goes on to the next step.
     */
    public void archiveEventHourlyData(long startTime, long endTime) {
        try {
            // On the admin server only sources below EnterpriseUtil.RANGE are counted.
            String adminCondn = EnterpriseUtil.isAdminServer ? " and SOURCE <" + EnterpriseUtil.RANGE + " " : "";
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ALERT_COUNT_HISTORY " + "select " + endTime +
                    ",CAST(SOURCE as BIGINT),CAST(CATEGORY as BIGINT), " + "SUM(case SEVERITY when 1 then 1 else 0 end) as CRITICAL_COUNT," + "SUM(case SEVERITY when 5 then 1 else 0 end) as CLEAR_COUNT, " + "SUM(case SEVERITY when 4 then 1 else 0 end) as WARNING_COUNT,1 from Event " + "WHERE TTIME >" + startTime + " AND TTIME <= " + endTime + adminCondn + " " + "group by SOURCE,CATEGORY");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long[] getTimeStamps() {
        long[] timeStamps = new long[2];
        long startTime = 0;
        // The window ends at the current time as rounded by ArchiverUtil.roundOffBackWard.
        long endTime = ArchiverUtil.roundOffBackWard(System.currentTimeMillis());
        ResultSet rs = null;

        try {
            // The sentinel TTIME value is left out so it can't become the start time. The first
            // window starts just before the oldest event, which it then takes.
            rs = AMConnectionPool.executeQueryStmt("SELECT MIN(TTIME) FROM Event WHERE TTIME != 9999999999999");
            if (rs.next()) {
                // MIN over no rows is NULL, which getLong reads as 0, so 0 here means the table
                // has no events.
                if (rs.getLong(1) != 0) {
                    startTime = rs.getLong(1) - 1;
                }
            }
            // Closed here because rs is reused for the next query; the finally block closes the
            // second result set.
            AMConnectionPool.closeResultSet(rs);

            rs = AMConnectionPool.executeQueryStmt("SELECT MAX(ARCHIVEDTIME) FROM AM_ALERT_COUNT_HISTORY");
            if (rs.next()) {
                if (rs.getLong(1) != 0) {
                    // Resumes after the last archived hour when that is later than the oldest
                    // event, so hours already archived are not counted twice.
                    if (rs.getLong(1) > startTime) {
                        startTime = rs.getLong(1);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {

            AMConnectionPool.closeResultSet(rs);
        }
        // no event and no archived hour: nothing to archive
        timeStamps[0] = startTime == 0 ? endTime : startTime;
        timeStamps[1] = endTime;
        return timeStamps;
    }

    /**
     * Sums the hourly rows (duration 1) in (startTime, endTime] into one row stamped endTime with
     * duration 2.
     */
    public void archiveDailyData(long startTime, long endTime) {
        PreparedStatement pstmt = null;
        try {
            // On the admin server the same RANGE bound as the hourly pass is applied, here to
            // RESOURCEID.
            String query = "INSERT INTO AM_ALERT_COUNT_HISTORY " + "SELECT ?, RESOURCEID, ATTRIBUTEID, SUM(CRITICAL_COUNT), SUM(CLEAR_COUNT), SUM(WARNING_COUNT), 2 " + "FROM AM_ALERT_COUNT_HISTORY WHERE DURATION=1 AND ARCHIVEDTIME > ? AND ARCHIVEDTIME <= ? " + (EnterpriseUtil.isAdminServer ? "AND RESOURCEID < " + EnterpriseUtil.RANGE : "") + " GROUP BY RESOURCEID, ATTRIBUTEID";
            pstmt = AMConnectionPool.getPreparedStatement(query);
            // endTime is bound twice: first as the stamp of the new row, then as the upper bound
            // of the range.
            pstmt.setLong(1, endTime);
            pstmt.setLong(2, startTime);
            pstmt.setLong(3, endTime);
            AMConnectionPool.executeUpdateStmt(pstmt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }
}
