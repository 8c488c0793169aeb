/*
 * Repairs a host's availability history after the host reports a restart. checkAndCorrectUptime
 * works out when the host went down and when it booted, then either fills in the UPTIME of an open
 * row in AM_MO_DowntimeData or inserts a new downtime row, plus a reason row in AM_DOWNTIMEREASON
 * unless maintenance suppression is on. The private helpers read the latest downtime/uptime pair
 * and collection times from AM_ManagedObjectData, using -1 or null to mean "not found". The
 * executed statement is also passed to EnterpriseUtil.addUpdateQueryToFile, and the result is
 * "downtime#uptime", or null when no correction was built.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

public class AMUptimeCorrectionUtil {

    /**
     * Passes lastDCTime 0, which makes the full overload look up the host's last collection time
     * itself.
     */
    public static String checkAndCorrectUptime(final int resourceId, final long dcTime, final long currUptimeVal, final boolean isServerRestarted, final int pollInterval, final long scriptExecutionTime,
                                               final String displayName) {
        return checkAndCorrectUptime(resourceId, dcTime, currUptimeVal, isServerRestarted, pollInterval, scriptExecutionTime, displayName, 0);
    }

    public static String checkAndCorrectUptime(final int resourceId, final long dcTime, final long currUptimeVal, final boolean isServerRestarted, final int pollInterval, long scriptExecutionTime,
                                               final String displayName, long lastDCTime) {
        // A scriptExecutionTime of -1 means none was supplied, so the collection time dcTime is
        // used as the moment the uptime value was measured.
        if(scriptExecutionTime== -1){
            scriptExecutionTime = dcTime;
        }
         StringBuffer message = null;
        AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "  isServerRestarted: " + isServerRestarted);

        // Only a restart can open or close a downtime period here; every other poll returns null
        // at once.
        if (!isServerRestarted) {
            // If server is not restarted, do not generate alarm.
            return null;
        } else {
            // update chooses between rewriting an existing row (true) and inserting a new one
            // (false); -1 marks downtime and exact_uptime as not yet known.
            boolean update = false;
            long downtime = -1;
            long exact_uptime = -1;
            long updated_lastDCTime = -1;

            // No last collection time was passed in, so look it up from the stored data
            if(lastDCTime==0){
                lastDCTime = getLastDCTimeForHost(resourceId);
                AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "  currDCTime: " + new Date(dcTime) + "\t\t\tlastDCTime: " + new Date(lastDCTime) + "\tscriptExecutionTime: " + new Date(scriptExecutionTime) + "\tcurrUptimeVal: " + currUptimeVal);
                if (lastDCTime == -1) {
                    return null;
                }

                // Boot time is measurement time minus uptime, e.g. scriptExecutionTime 10,000,000
                // and currUptimeVal 4,000,000 give a boot at 6,000,000.
                exact_uptime = scriptExecutionTime - currUptimeVal;
                // Last collection time before the host came back up
                updated_lastDCTime = getLastDCTimeBeforeUptime(resourceId, exact_uptime);

                // Finalize the old downTime
                if ((updated_lastDCTime != -1) && (updated_lastDCTime < lastDCTime)) {
                    // Moves the start of the downtime back to the last sample taken before boot,
                    // e.g. lastDCTime 9,500,000 and a pre-boot sample at 5,800,000 give 5,800,000;
                    // with no pre-boot sample, getLong reads the SQL NULL as 0, so lastDCTime
                    // becomes 0 and the server-start check below returns null.
                    lastDCTime = updated_lastDCTime;
                }
                AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "  updated_lastDCTime: " + new Date(updated_lastDCTime) + "  lastDCTime-Final: " + new Date(lastDCTime));
            }else if (lastDCTime == -1) {
                AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "  currDCTime: " + new Date(dcTime) + "\t\t\tlastDCTime: " + new Date(lastDCTime) + "\tscriptExecutionTime: " + new Date(scriptExecutionTime) + "\tcurrUptimeVal: " + currUptimeVal);
                return null;
            }
            // A last collection older than the monitoring server's own start means the gap may be
            // the server's outage rather than the host's, so nothing is recorded.
            if (lastDCTime < AMDiagnoseUtil.getServerStartTime()) {
                AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "\t\tAppmanager got restarted after the lastDCtime and before next polling so alarm is not generated... and serverStartTime: " + AMDiagnoseUtil.getServerStartTime());
                return null;
            }

            // Holds [DOWNTIME, UPTIME] of the newest type 1 or 4 row, or null when there is none
            // or the query fails.
            ArrayList<Long> lastDownAndUptimeVals = getLastDownAndUptimeVals(resourceId);
            AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "   Last Downtime and Uptime Values: " + lastDownAndUptimeVals);
            // Without any earlier downtime row, the new period runs from the last collection to
            // boot and is inserted.
            if ((lastDownAndUptimeVals == null) || (lastDownAndUptimeVals.size() == 0)) {
                downtime = lastDCTime;
                exact_uptime = scriptExecutionTime - currUptimeVal;
            } else {
                long downtime_db = lastDownAndUptimeVals.get(0).longValue();
                long uptime_db = lastDownAndUptimeVals.get(1).longValue();

                if (uptime_db == 0) {      // if downtime but no uptime record is present
                    downtime = downtime_db;
                    exact_uptime = scriptExecutionTime - currUptimeVal;
                    // The stored row is still open, so it is closed by writing the computed boot
                    // time as its UPTIME.
                    update = true;
                } else {
                    // diff is how long before this measurement the stored uptime lies.
                    long diff = scriptExecutionTime - uptime_db;
                    AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "Diff value: " + diff + "\tscriptExecutionTime:" + scriptExecutionTime);
                    // A stored uptime equal to this measurement time is rewritten with the
                    // computed boot time on the same row.
                    if (diff == 0) {
                        downtime = downtime_db;
                        exact_uptime = scriptExecutionTime - currUptimeVal;
                        update = true;
                    } else if (diff > currUptimeVal) {    // host restarted after the last recorded uptime
                        // Example: uptime_db 2,000,000, scriptExecutionTime 10,000,000,
                        // currUptimeVal 4,000,000 give diff 8,000,000 > 4,000,000, so boot
                        // (6,000,000) is after the stored uptime and a new row is inserted; any
                        // other diff leaves downtime at -1 and nothing is written.
                        downtime = lastDCTime;
                        exact_uptime = scriptExecutionTime - currUptimeVal;
                    }
                }
            }
            AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "   Final Downtime : " + new Date(downtime));
            AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "   Final Exact Uptime : " + new Date(exact_uptime));

            // Check if both downtime and exact Uptime is present
            if ((downtime != -1) && (exact_uptime != -1) && (downtime < exact_uptime)) {
                // Values are written into the statement text itself; the same text, with the
                // insert's reason id replaced, is later handed to
                // EnterpriseUtil.addUpdateQueryToFile.
                StringBuffer queryToExec = new StringBuffer();
                if (update) {
                    queryToExec.append("update AM_MO_DowntimeData set UPTIME=");
                    queryToExec.append(exact_uptime);
                    queryToExec.append(" where DOWNTIME=");
                    queryToExec.append(downtime);
                    queryToExec.append(" and RESID=");
                    queryToExec.append(resourceId);
                } else {
                	// reasonID stays -1 when alerts are suppressed for maintenance or when the
                	// reason insert throws, and the downtime row then carries -1.
                	int reasonID = -1;
                    boolean isMaintenance = AMCacheHandler.isSuppressAlertsDuringMaintenance(String.valueOf(resourceId));
                    if(!isMaintenance) {
                    	PreparedStatement insert_ps = null;
                    	// Both description columns get the same localized text built from
                    	// displayName.
                    	reasonID = DBQueryUtil.getIncrementedID("REASONID", "AM_DOWNTIMEREASON");
                        try {
                        	insert_ps = AMConnectionPool.getPreparedStatement("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values (?,?,?)");
                        	insert_ps.setInt(1, reasonID);
                        	insert_ps.setString(2, FormatUtil.getString("am.webclient.historydata.resource.downtime.reason", new String[] { displayName }));
                        	insert_ps.setString(3, FormatUtil.getString("am.webclient.historydata.resource.downtime.reason", new String[] { displayName }));
                        	AMConnectionPool.executeUpdateStmt(insert_ps);
                        }catch(Exception ex) {
                        	ex.printStackTrace();
                        	reasonID = -1;
                        }finally {
                        	AMConnectionPool.closePreparedStatement(insert_ps);
                        }
                    }
                    queryToExec.append("insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) values (");
                    queryToExec.append(resourceId).append(",");
                    queryToExec.append(downtime).append(",");
                    queryToExec.append(exact_uptime).append(",");
                    // TYPE 4 marks downtime under maintenance suppression and 1 marks ordinary
                    // downtime; getLastDownAndUptimeVals reads both.
                    queryToExec.append(isMaintenance ? "4" : "1").append(",");
                    queryToExec.append(reasonID).append(")");
                }

                AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resourceId + "   Uptime Correction Query : " + queryToExec);

                try {
                    AMConnectionPool.executeUpdateStmt(queryToExec.toString());
                    if (update) {
                        EnterpriseUtil.addUpdateQueryToFile(queryToExec.toString());
                    } else {
                        // The queued copy swaps the local reason id for -1 by cutting at the last
                        // comma, e.g. "...,1,57)" becomes "...,1,-1)".
                        int reasonIdIndex = queryToExec.lastIndexOf(",");
                        String query = queryToExec.substring(0, reasonIdIndex);
                        query += ",-1)";
                        EnterpriseUtil.addUpdateQueryToFile(query);
                    }
                } catch (Exception ex) {
                    // A failed write is only logged; the message below is still built and
                    // returned.
                    if (update) {
                        AMLog.fatal("HOST UPTIME CORRECTION : Exception while updating the down time for Availability ", ex);
                    } else {
                        AMLog.fatal("HOST UPTIME CORRECTION : Exception while inserting the down time for Availability ", ex);
                    }

                }
                // Result format is "downtime#uptime", e.g. "5800000#6000000".
                message = new StringBuffer();
                message.append(downtime);
                message.append("#");
                message.append(exact_uptime);
            }

        }
        if(message!=null){
            return message.toString();
        }
        return null;
    }

    /**
     * Picks the row with the largest DOWNTIME among types 1 and 4 and returns a two-element list,
     * or null when no row matches or the query throws.
     */
    private static ArrayList<Long> getLastDownAndUptimeVals(int resourceId) {
        ResultSet rs = null;
        StringBuffer queryBuf = new StringBuffer();
        queryBuf.append("select DOWNTIME,UPTIME from AM_MO_DowntimeData where RESID=");
        queryBuf.append(resourceId);
        queryBuf.append(" and DOWNTIME=(select MAX(DOWNTIME) from AM_MO_DowntimeData");
        queryBuf.append(" where RESID=");
        queryBuf.append(resourceId);
        queryBuf.append(" AND TYPE IN (1,4))");
        ArrayList<Long> values = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
            if (rs.next()) {
                values = new ArrayList<>();
                long down = rs.getLong("DOWNTIME");
                // getLong returns 0 for an SQL NULL UPTIME, which is the value the caller's
                // uptime_db == 0 test treats as an open downtime.
                long up = rs.getLong("UPTIME");
                values.add(down);
                values.add(up);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return values;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return values;
    }

    /**
     * Returns the latest collection time strictly before uptime, 0 when MAX finds no such sample
     * (SQL NULL), and -1 when the query throws.
     */
    private static long getLastDCTimeBeforeUptime(long resourceId, long uptime) {
        long last_dc_time = -1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE RESID=?  AND COLLECTIONTIME < ?");
            ps.setLong(1, resourceId);
            ps.setLong(2, uptime);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                last_dc_time = rs.getLong(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return last_dc_time;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return last_dc_time;
    }

    /**
     * Returns the host's latest collection time, or -1 when there is none or the query throws.
     */
    public static long getLastDCTimeForHost(int resourceId) {
        long last_dc_time = -1;
        ResultSet rs = null;
        String query = "SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE RESID=" + resourceId;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                last_dc_time = rs.getLong(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        // MAX over no rows yields SQL NULL, which getLong reads as 0, so this turns "no samples"
        // into -1.
        if (last_dc_time <= 0) {
            return -1;
        }
        return last_dc_time;
    }

}
