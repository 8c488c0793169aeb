/*
 * Records, at startup, the interval the product was down as one row of APM_DOWNTIME.
 * insertDowntime drives the flow: it takes the startup time, a shutdown time read once from the
 * shutdown properties file, and the nearest data collection times before and after startup, picks
 * the down and up moments from them, chooses the next row ID and hands these to
 * insertIntoDatabase, which checks them before inserting. Any failure is printed and ends the
 * attempt without a row.
 */
package com.adventnet.appmanager.availability.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class DowntimeInsertionUtil {
    
    public static void insertDowntime() {
        try {
            // The JVM's start time unless the start names the product's (TrackerUtil does the
            // same); a value that is not a number makes the catch below skip the insertion.
            long startupInitiatedTime = Long.parseLong(System.getProperty("product.started.time", String.valueOf(ManagementFactory.getRuntimeMXBean().getStartTime())));
            AMLog.debug("Startup Initiated Time : " + startupInitiatedTime);

            long lastManualShutdownTime = getLastManualShutdownTime();
            AMLog.debug("Last Manual Shutdown Time : " + lastManualShutdownTime);

            long[] lastAndCurrentDCTime = getLastAndCurrentDCTime(startupInitiatedTime);
            long lastDCTime = lastAndCurrentDCTime[0];
            long recentDCTime = lastAndCurrentDCTime[1];

            AMLog.debug("Last DC Time : " + lastDCTime);
            AMLog.debug("Recent DC Time : " + recentDCTime);

            // The first collection after startup counts as the moment the product was up; e.g.
            // startup 1000 with a first later collection at 1200 gives 1200, and no later
            // collection gives 1000.
            long uptime = (recentDCTime != -1 ? recentDCTime : startupInitiatedTime);
            long downtime = -1;

            // A recorded manual shutdown wins over the last collection before startup; if neither
            // exists, downtime stays -1 and insertIntoDatabase skips.
            if (lastManualShutdownTime != -1) {
                downtime = lastManualShutdownTime;
            } else if (lastDCTime != -1) {
                downtime = lastDCTime;
            }

            String criteria = null;
            // On the admin server, the next ID is taken only from rows whose ID lies below RANGE.
            if (EnterpriseUtil.isAdminServer) {
                criteria = " ID < " + EnterpriseUtil.RANGE;
            }
            long incrementedId = DBQueryUtil.getIncrementedID("ID", "APM_DOWNTIME", criteria);
            AMLog.debug("APM DOWN ID start : " + EnterpriseUtil.getDistributedStartResourceId());
            // A result of 1 or less starts the ID sequence at a base that depends on the edition
            // or server role.
            if (incrementedId <= 1) {
                if (EnterpriseUtil.isProfEdition()) {
                    incrementedId = 10000001l;
                } else if (EnterpriseUtil.isAdminServer) {
                    incrementedId = 10001l;
                } else {
                    incrementedId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 1;
                }
            }
            insertIntoDatabase(incrementedId, downtime, uptime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void insertIntoDatabase(long incrementedId, long downtime, long uptime) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Also catches the -1 values meaning "not found", so no row is written without both
            // ends.
            if (downtime < 1 || uptime < 1) {
                AMLog.debug("Downtime Insertion : Skipping as the downtime/uptime is improper");
                return;
            }
            // Skips if any stored row already has a down or up moment later than the new downtime,
            // so a new period never begins before a recorded one.
            rs = AMConnectionPool.executeQueryStmt("SELECT * FROM APM_DOWNTIME WHERE DOWNTIME > " + downtime +" OR  UPTIME > "+ downtime);
            if(rs.next()){
                AMLog.debug("Downtime Insertion : Skipping as the downtime is improper");
                return;
            }
            if (downtime != -1 && uptime != -1) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO APM_DOWNTIME (ID,DOWNTIME,UPTIME) VALUES(?,?,?)");
                ps.setLong(1, incrementedId);
                ps.setLong(2, downtime);
                ps.setLong(3, uptime);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Runs on the early returns too, closing whatever was opened.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private static long[] getLastAndCurrentDCTime(long startupInitiatedTime) {
        ResultSet rs = null;
        long lastDCTime = -1;
        long recentDCTime = -1;
        try {
            String eeCondn = "";
            if (EnterpriseUtil.isAdminServer) {
                eeCondn = " AND RESID < " + EnterpriseUtil.RANGE;
            }
            // Latest collection strictly before startup; on the admin server, only for resources
            // with RESID below RANGE.
            rs = AMConnectionPool.executeQueryStmt("SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE COLLECTIONTIME < " + startupInitiatedTime + eeCondn);
            if (rs.next()) {
                lastDCTime = rs.getLong(1);
            }

            // MAX over no rows yields SQL NULL, which getLong reads as 0, so this turns "no data"
            // into -1.
            if (lastDCTime < 1) {
                lastDCTime = -1;
            }
            // Closed here because rs is reused for the second query; the finally block closes only
            // the last one.
            AMConnectionPool.closeResultSet(rs);
            // Take the immediate DC time after startup initiated time
            rs = AMConnectionPool.executeQueryStmt("SELECT MIN(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE COLLECTIONTIME > " + startupInitiatedTime + eeCondn);
            if (rs.next()) {
                recentDCTime = rs.getLong(1);
            }

            // Same NULL-to-0 case as above, turned into -1.
            if (recentDCTime < 1) {
                recentDCTime = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
		}
        return new long[]{lastDCTime, recentDCTime};
    }

    /**
     * Returns -1 when the file is missing, has no apm.shutdowntime key, or an IOException occurs
     * while reading or deleting it.
     */
    private static long getLastManualShutdownTime() {
        try {
            Path lastShutdownPropertyPath = Paths.get(AMErrorPage.SHUTDOWN_INFO_PROPER_FILE);
            if (!Files.exists(lastShutdownPropertyPath)) {
                return -1;
            }
            Properties properties = new Properties();
            try (InputStream inputStream = Files.newInputStream(lastShutdownPropertyPath)){
            	properties.load(inputStream);
                String lastShutdownTimeStr = properties.getProperty("apm.shutdowntime");
                if (lastShutdownTimeStr != null) {
                    return Long.parseLong(lastShutdownTimeStr);
                }
            } finally{
            	// The file is deleted even when parsing throws, so a shutdown time is used by one
            	// startup at most; a value that is not a number ends in insertDowntime's catch,
            	// and no row is inserted.
            	Files.delete(lastShutdownPropertyPath);
            }
        } catch (IOException e) {
           e.printStackTrace();
        }
        return -1;
    }
}
