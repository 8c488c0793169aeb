package com.adventnet.appmanager.server.confmonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

/**
 * Keeps AM_ATTRIBUTES_EXT.DATATABLE of every conf attribute (AM_ATTRIBUTES_ARCHIVAL: ATTRIBUTEID,
 * ARCHIVETABLE_PREFIX, PERIODICITY 1 weekly / 2 daily) pointing at the raw data table of the
 * current week or day, and runs again just after each day starts
 * (ConfMonitorUtil.getArchivalTableUpdateTime).
 */
public class ConfTablesArchival implements Runnable {

    public void updateArchivalTables() {
        ArrayList<String[]> prefixes = new ArrayList<String[]>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT ARCHIVETABLE_PREFIX, PERIODICITY FROM AM_ATTRIBUTES_ARCHIVAL");
            while (rs.next()) {
                // Rows with a null prefix or periodicity are skipped, and their attributes keep
                // their current DATATABLE.
                if (rs.getString(1) != null && rs.getString(2) != null) {
                    prefixes.add(new String[] { rs.getString(1), rs.getString(2) });
                }
            }
        } catch (Exception e) {
            AMLog.debug("ConfTablesArchival :: updateArchivalTables : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        PreparedStatement ps = null;
        try {
            // One batched update per distinct prefix and periodicity pair, covering all of its
            // attributes.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ATTRIBUTES_EXT SET DATATABLE=? WHERE ATTRIBUTEID IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_ARCHIVAL WHERE ARCHIVETABLE_PREFIX=? AND PERIODICITY=?)");
            for (String[] prefix : prefixes) {
                // A periodicity that is not a number throws here. The batch is then never
                // executed, so no table is updated this run.
                int periodicity = Integer.parseInt(prefix[1].trim());
                // The whole name is upper-cased, e.g. prefix abc gives ABC_ followed by the
                // upper-cased suffix.
                String table = (prefix[0] + "_" + ConfMonitorUtil.getInstance().getTableSuffix(0, periodicity)).toUpperCase();
                ps.setString(1, table);
                ps.setString(2, prefix[0]);
                ps.setInt(3, periodicity);
                ps.addBatch();
            }
            // Skips executeBatch when there is nothing to update.
            if (!prefixes.isEmpty()) {
                ps.executeBatch();
            }
            AMLog.debug("ConfTablesArchival :: updateArchivalTables : data tables of " + prefixes.size() + " conf table prefixes updated");
        } catch (Exception e) {
            AMLog.debug("ConfTablesArchival :: updateArchivalTables : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // This sits outside both try blocks, so the next run is scheduled even when the read or
        // the update failed.
        Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getArchivalTableUpdateTime(System.currentTimeMillis()));
    }

    @Override
    public void run() {
        updateArchivalTables();
    }
}
