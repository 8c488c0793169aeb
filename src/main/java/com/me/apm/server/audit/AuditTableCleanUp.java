/*
 * Purges old audit data once a month and then re-schedules itself on the "main" scheduler for the
 * first of the next month. The cutoff is midnight on the first day of the month that lies the
 * configured number of months back. Each audit table registered in AM_AUDIT_CREATEDTABLES_INFO
 * before that cutoff is either dropped or has its old rows deleted, and the registry rows of
 * tables that were not kept are removed. All these statements run together in one batch.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AuditTableCleanUp extends Thread {

    @Override
    public void run() {
        Date todaydate = new Date();
        ResultSet rs = null;
        ArrayList<String> delQueriesList = new ArrayList<>();
        AMLog.audit("Audit tables Clean Up: Started");
        try {

            // Negated so Calendar.add moves back in time; e.g. a setting of 3 on 15 June gives 1
            // March 00:00:00 once the fields below are set.
            int cleanup = 0 - Integer.parseInt(DBUtil.getServerConfigValue("am.audit.tables.cleanup.time"));

            Calendar cal = Calendar.getInstance();

            cal.setTime(todaydate);
            cal.add(Calendar.MONTH, cleanup);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);

            Long timeinms = cal.getTimeInMillis();
            AMLog.audit("Audit tables Clean Up: Cleanup to be called for tables created before :" + timeinms);

            StringBuilder tablesToexclude = new StringBuilder();
            String getTablesQry = "select CATEGORY,TABLENAME,CREATIONTIME,AUDITSTARTID,LASTUSEDTIME from AM_AUDIT_CREATEDTABLES_INFO where CREATIONTIME < " + timeinms;
            rs = AMConnectionPool.executeQueryStmt(getTablesQry);
            while (rs.next()) {
                String category = rs.getString("CATEGORY");
                // Rows whose name fails the pattern check are skipped, so they never enter the
                // keep list and their registry row is removed by the final delete.
                String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
                if (tableName == null) {
                    continue;
                }
                long auditStartId = rs.getLong("AUDITSTARTID");
                long lastUsedTime = rs.getLong("LASTUSEDTIME");
                // A table is dropped when it is a monitor group table with start id -1, or when it
                // was retired (LASTUSEDTIME is stamped when a newer table replaces it) before the
                // cutoff; a LASTUSEDTIME of 0 means not yet retired, so that table only loses its
                // old rows.
                if (("MONITORGROUP".equals(category) && auditStartId == -1)
                        || (lastUsedTime != 0 && lastUsedTime < timeinms)) {
                    // Delete entire table
                    delQueriesList.add("DROP TABLE " + tableName);
                    continue;
                }
                StringBuilder deleteQry = (new StringBuilder("DELETE FROM ")).append(tableName).append(" WHERE ");
                if ("MONITORGROUP".equals(category)) {
                    deleteQry.append(" COLLECTIONTIME < ").append(timeinms);
                } else {
                    deleteQry.append(" MODIFIEDTIME < ").append(timeinms);
                }
                AMLog.audit("Audit tables Clean Up: Delete Query: " + deleteQry);
                // Adds a comma only between names, giving e.g.
                // 'AM_AUDIT_MG_2','AM_AUDIT_CHANGES_3'.
                if (!"".equals(tablesToexclude.toString())) {
                    tablesToexclude.append(",");
                }
                tablesToexclude.append("'").append(tableName).append("'");
                delQueriesList.add(deleteQry.toString());
            }
            StringBuilder delCreatedInfo = new StringBuilder();
            delCreatedInfo.append("DELETE FROM AM_AUDIT_CREATEDTABLES_INFO WHERE CREATIONTIME < ").append(timeinms);
            // Tables that keep some rows stay registered, while dropped tables are not listed, so
            // their registry rows go too; with an empty list the NOT IN clause is left out, since
            // empty parentheses are not valid SQL.
            if (!"".equals(tablesToexclude.toString())) {
                delCreatedInfo.append(" AND TABLENAME NOT IN (").append(tablesToexclude).append(")");
            }
            AMLog.audit("Audit tables Clean Up:Delete table Query :" + delCreatedInfo);
            delQueriesList.add(delCreatedInfo.toString());
            AMBatchStmtExecutor.executeBatch(delQueriesList);
        } catch (Exception ex) {
            // Errors are only printed, and the next run below is still scheduled.
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        //creating the calendar isntance for scheduling
        Calendar cal = Calendar.getInstance();
        //adding a month to todaydate
        cal.setTime(todaydate);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR, 1);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);
        // HOUR_OF_DAY is set last and wins over HOUR, so a run on 15 June schedules 1 July at
        // 00:30 local time.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        long nextDate = cal.getTimeInMillis();
        Date nd = cal.getTime();
        AMLog.audit("Audit tables Clean Up: Next Schedule at: " + nd);
        // Re-registers this same thread object, which keeps the monthly cycle going.
        Scheduler.getScheduler("main").scheduleTask(this, nextDate);
    }

}
