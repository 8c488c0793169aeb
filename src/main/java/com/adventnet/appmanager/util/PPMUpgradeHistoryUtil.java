/*
 * Tracks each uploaded PPM package through the AM_PPM_UPGRADE_HISTORY table, keeps a matching
 * SWDetails row for the local server, and stores per-check precheck results in
 * AM_PPM_PRECHECK_RESULTS. A history row starts as UPLOADED through insertUploadEntry and then
 * moves to PRECHECK_COMPLETED or PRECHECK_FAILED, UPGRADE_STARTED and UPGRADE_COMPLETED. Each of
 * these moves is guarded by a status or zero-timestamp condition, so a repeated call leaves values
 * that are already set alone. completeStuckUpgrades closes out started rows once the running build
 * has caught up, and resetUpgradeStatus returns started or completed rows to PRECHECK_COMPLETED.
 * Statements come from AMConnectionPool and are closed in finally blocks. Database failures are
 * logged and swallowed, so callers get an empty list, null or false rather than an exception.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PPMUpgradeHistoryUtil {

    private static final String LOG_PREFIX = "PPMUpgradeHistoryUtil :: ";

    /**
     * Values written to the STATUS column, listed in lifecycle order; several queries below select
     * groups of them, for example the first three make up the "uploaded but not yet upgrading"
     * set.
     */
    public static final String STATUS_UPLOADED = "UPLOADED";
    public static final String STATUS_PRECHECK_COMPLETED = "PRECHECK_COMPLETED";
    public static final String STATUS_PRECHECK_FAILED = "PRECHECK_FAILED";
    public static final String STATUS_UPGRADE_STARTED = "UPGRADE_STARTED";
    public static final String STATUS_UPGRADE_COMPLETED = "UPGRADE_COMPLETED";

    /**
     * Values for the SERVER_TYPE column of precheck results; PRIMARY is also used wherever a null
     * server type is passed.
     */
    public static final String SERVER_TYPE_PRIMARY = "PRIMARY";
    public static final String SERVER_TYPE_STANDBY = "STANDBY";
    /**
     * Marks rows written by saveServerPrecheckResults, whose SERVERNAME column holds a server id;
     * the id-scoped get and delete filter on this type so those rows are kept apart from PRIMARY
     * and STANDBY rows.
     */
    private static final String SERVER_TYPE_SERVER_WISE = "SERVER_WISE";

    /**
     * Builds "<host address>_<port>" from the local host address and the ssl.port property,
     * falling back to webserver.port when ssl.port is unset or empty. It returns an empty string
     * when neither property is set or the host lookup throws. The two-argument savePrecheckResults
     * uses it as the default SERVERNAME.
     */
    public static String getLocalServerName() {
        try {
            String ipAddress = InetAddress.getLocalHost().getHostAddress();
            String port = System.getProperty("ssl.port");
            if (port == null || port.isEmpty()) {
                port = System.getProperty("webserver.port");
            }
            // Only a null port gives the empty result; a port property set to an empty string
            // still yields "<address>_".
            if (ipAddress == null || port == null) {
                return "";
            }
            return ipAddress + "_" + port;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getLocalServerName :: Error getting local server name", e);
            return "";
        }
    }

    /**
     * Writes the SWDetails row first and the history row second; each helper catches its own
     * errors, so a failed SWDetails write does not stop the history row from being inserted.
     */
    public static void insertUploadEntry(String ppmName, String version, long uploadedTime, String uploadedBy) {
        insertOrUpdateSWdetails(ppmName, version);
        insertUpgradeHistoryRow(ppmName, version, uploadedTime, uploadedBy);
    }

    /**
     * Upsert keyed by (SERVERID, NEWVERSION) for the local server. version and the running build
     * number must parse as int; otherwise NumberFormatException is logged and nothing is written.
     * The checksum is taken from the package file at version/ppmName under the patches folder.
     */
    private static void insertOrUpdateSWdetails(String ppmName, String version) {
        PreparedStatement selectPs = null;
        PreparedStatement writePs = null;
        ResultSet rs = null;
        try {
            File packageFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCHES_FOLDER,
                    version + File.separator + ppmName);
            String serverId = String.valueOf(SWMgmtUtil.getServerID());
            String checksum = SWMgmtUtil.fileChecksum(packageFile);
            // SYNCHSTATUS is always written as DISABLED, on both the insert and the update path.
            String synchStatus = "DISABLED";
            String runningVersion = SWMgmtUtil.getRunningBuildNumber();

            // An existence check decides between UPDATE and INSERT; no database-level upsert is
            // used.
            String selectQuery = "SELECT SERVERID FROM SWDetails WHERE SERVERID = ? AND NEWVERSION = ?";
            selectPs = AMConnectionPool.getPreparedStatement(selectQuery);
            selectPs.setInt(1, Integer.parseInt(serverId));
            selectPs.setInt(2, Integer.parseInt(version));
            rs = AMConnectionPool.executeQuery(selectPs);

            // Re-uploading the same version for this server resets DOWNLOADSTATUS to COMPLETED and
            // UPGRADESTATUS to NONE, which discards any earlier upgrade progress recorded in that
            // row.
            if (rs.next()) {
                String updateQuery = "UPDATE SWDetails SET RUNNINGVERSION = ?, CHECKSUM = ?, DOWNLOADSTATUS = 'COMPLETED', UPGRADESTATUS = 'NONE', PACKAGENAME = ?, SYNCHSTATUS = ?, BACKUPREQUIRED = 'false' WHERE SERVERID = ? AND NEWVERSION = ?";
                writePs = AMConnectionPool.getPreparedStatement(updateQuery);
                writePs.setInt(1, Integer.parseInt(runningVersion));
                writePs.setString(2, checksum);
                writePs.setString(3, ppmName);
                writePs.setString(4, synchStatus);
                writePs.setInt(5, Integer.parseInt(serverId));
                writePs.setInt(6, Integer.parseInt(version));
                AMConnectionPool.executeUpdateStmt(writePs);
                AMLog.logUpgradeDebug(LOG_PREFIX + "upsertSWDetails :: Updated SWDetails row for PPM: " + ppmName);
            } else {
                // New row with the same fixed column values as the update path; the parameter
                // order differs, because SERVERID and NEWVERSION lead here instead of forming the
                // WHERE clause.
                String insertQuery = "INSERT INTO SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) VALUES (?, ?, ?, ?, 'COMPLETED', 'NONE', ?, ?, 'false')";
                writePs = AMConnectionPool.getPreparedStatement(insertQuery);
                writePs.setInt(1, Integer.parseInt(serverId));
                writePs.setInt(2, Integer.parseInt(runningVersion));
                writePs.setInt(3, Integer.parseInt(version));
                writePs.setString(4, checksum);
                writePs.setString(5, ppmName);
                writePs.setString(6, synchStatus);
                AMConnectionPool.executeUpdateStmt(writePs);
                AMLog.logUpgradeDebug(LOG_PREFIX + "upsertSWDetails :: Inserted SWDetails row for PPM: " + ppmName);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "upsertSWDetails :: Error writing SWDetails row for PPM: " + ppmName, e);
        } finally {
            // The two statements are closed separately; writePs is still null when the select or
            // an earlier step failed.
            AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
            AMConnectionPool.closePreparedStatement(writePs);
        }
    }

    /**
     * Inserts the UPLOADED row with all three later timestamps set to 0. Zero means "not reached
     * yet", and the update guards, completeStuckUpgrades and getInProgressUpgradePPMName all test
     * for it.
     */
    private static void insertUpgradeHistoryRow(String ppmName, String version, long uploadedTime, String uploadedBy) {
        PreparedStatement ps = null;
        try {
            String insertQuery = "INSERT INTO AM_PPM_UPGRADE_HISTORY (SNO,PPMNAME, VERSION, UPLOADED_TIME, UPLOADED_BY, PRECHECK_TIME, UPGRADE_STARTED_TIME, UPGRADE_COMPLETED_TIME, STATUS) VALUES (?, ?, ?, ?, ?, 0, 0, 0, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            long sno = DBQueryUtil.getIncrementedID("SNO", "AM_PPM_UPGRADE_HISTORY");
            // Non-admin servers start their IDs at the distributed resource range
            if (!EnterpriseUtil.isAdminServer() && sno <= 10000) {
                sno = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
            }
            ps.setLong(1, sno);
            ps.setString(2, ppmName);
            ps.setString(3, version);
            ps.setLong(4, uploadedTime);
            // A null uploader is stored as an empty string, so UPLOADED_BY never holds NULL for
            // rows written here.
            ps.setString(5, uploadedBy != null ? uploadedBy : "");
            ps.setString(6, STATUS_UPLOADED);
            ps.executeUpdate();

            AMLog.logUpgradeDebug(LOG_PREFIX + "insertUpgradeHistoryRow :: Inserted upload entry for PPM: " + ppmName
                    + ", version: " + version + ", uploadedBy: " + uploadedBy + ", status: " + STATUS_UPLOADED);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "insertUpgradeHistoryRow :: Error inserting upload entry for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Updates every row of this PPM name that is still UPLOADED or PRECHECK_FAILED, so a failed
     * precheck can be rerun and then pass. Rows already at PRECHECK_COMPLETED or later are left
     * unchanged, and a zero row count is only logged.
     */
    public static void updatePrecheckCompleted(String ppmName, long precheckTime) {
        PreparedStatement ps = null;
        try {
            String updateQuery = "UPDATE AM_PPM_UPGRADE_HISTORY SET PRECHECK_TIME = ?, STATUS = ? WHERE PPMNAME = ? AND STATUS IN (?, ?)";
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setLong(1, precheckTime);
            ps.setString(2, STATUS_PRECHECK_COMPLETED);
            ps.setString(3, ppmName);
            ps.setString(4, STATUS_UPLOADED);
            ps.setString(5, STATUS_PRECHECK_FAILED);
            int rowsUpdated = ps.executeUpdate();

            AMLog.logUpgradeDebug(LOG_PREFIX + "updatePrecheckCompleted :: Updated " + rowsUpdated + " rows for PPM: " + ppmName);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "updatePrecheckCompleted :: Error updating precheck time for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Uses the same guard as updatePrecheckCompleted, so a completed precheck is never turned back
     * into a failure; a repeated failure overwrites PRECHECK_TIME with the newer time.
     */
    public static void updatePrecheckFailed(String ppmName, long precheckTime) {
        PreparedStatement ps = null;
        try {
            String updateQuery = "UPDATE AM_PPM_UPGRADE_HISTORY SET PRECHECK_TIME = ?, STATUS = ? WHERE PPMNAME = ? AND STATUS IN (?, ?)";
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setLong(1, precheckTime);
            ps.setString(2, STATUS_PRECHECK_FAILED);
            ps.setString(3, ppmName);
            ps.setString(4, STATUS_UPLOADED);
            ps.setString(5, STATUS_PRECHECK_FAILED);
            int rowsUpdated = ps.executeUpdate();

            AMLog.logUpgradeDebug(LOG_PREFIX + "updatePrecheckFailed :: Updated " + rowsUpdated + " rows for PPM: " + ppmName);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "updatePrecheckFailed :: Error updating precheck failed status for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Guarded only by UPGRADE_STARTED_TIME = 0, so the first call sets the start time and later
     * calls update nothing. The status is not checked, so a row still at UPLOADED can move
     * straight to UPGRADE_STARTED.
     */
    public static void updateUpgradeStartTime(String ppmName, long startTime) {
        PreparedStatement ps = null;
        try {
            String updateQuery = "UPDATE AM_PPM_UPGRADE_HISTORY SET UPGRADE_STARTED_TIME = ?, STATUS = ? WHERE PPMNAME = ? AND UPGRADE_STARTED_TIME = 0";
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setLong(1, startTime);
            ps.setString(2, STATUS_UPGRADE_STARTED);
            ps.setString(3, ppmName);
            int rowsUpdated = ps.executeUpdate();

            AMLog.logUpgradeDebug(LOG_PREFIX + "updateUpgradeStartTime :: Updated " + rowsUpdated + " rows for PPM: " + ppmName);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "updateUpgradeStartTime :: Error updating start time for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Guarded by UPGRADE_COMPLETED_TIME = 0, so the first completion time sticks. Rows that
     * resetUpgradeStatus has zeroed accept a new time.
     */
    public static void updateUpgradeCompletedTime(String ppmName, long completedTime) {
        PreparedStatement ps = null;
        try {
            String updateQuery = "UPDATE AM_PPM_UPGRADE_HISTORY SET UPGRADE_COMPLETED_TIME = ?, STATUS = ? WHERE PPMNAME = ? AND UPGRADE_COMPLETED_TIME = 0";
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setLong(1, completedTime);
            ps.setString(2, STATUS_UPGRADE_COMPLETED);
            ps.setString(3, ppmName);
            int rowsUpdated = ps.executeUpdate();

            AMLog.logUpgradeDebug(LOG_PREFIX + "updateUpgradeCompletedTime :: Updated " + rowsUpdated + " rows for PPM: " + ppmName);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "updateUpgradeCompletedTime :: Error updating completed time for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Marks started rows as completed when the running build has reached the package version. For
     * example, with a running build of 14500, a row with version 14400 is finalized and a row with
     * version 14600 stays started. A non-numeric running version throws before the query and the
     * method only logs.
     */
    public static void completeStuckUpgrades(String currentRunningVersion) {
        PreparedStatement selectPs = null;
        PreparedStatement updatePs = null;
        ResultSet rs = null;
        try {
            long runningVer = Long.parseLong(currentRunningVersion);
            String selectQuery = "SELECT PPMNAME, VERSION FROM AM_PPM_UPGRADE_HISTORY WHERE STATUS = ? AND UPGRADE_COMPLETED_TIME = 0";
            selectPs = AMConnectionPool.getPreparedStatement(selectQuery);
            selectPs.setString(1, STATUS_UPGRADE_STARTED);
            rs = AMConnectionPool.executeQuery(selectPs);

            while (rs.next()) {
                String ppmName = rs.getString("PPMNAME");
                String version = rs.getString("VERSION");
                // Stays 0 when VERSION is not numeric, and the ppmVersion > 0 test below then
                // skips that row instead of treating it as already reached.
                long ppmVersion = 0;
                try {
                    ppmVersion = Long.parseLong(version);
                } catch (NumberFormatException ignored) {
                }
                if (ppmVersion > 0 && runningVer >= ppmVersion) {
                    // The update matches by name and status rather than by SNO. All started rows
                    // sharing this name are finalized together, and any later row for the same
                    // name in the result set then updates 0 rows.
                    String updateQuery = "UPDATE AM_PPM_UPGRADE_HISTORY SET UPGRADE_COMPLETED_TIME = ?, STATUS = ? WHERE PPMNAME = ? AND STATUS = ?";
                    updatePs = AMConnectionPool.getPreparedStatement(updateQuery);
                    // The completion time is the moment this cleanup runs, not when the upgrade
                    // actually finished.
                    updatePs.setLong(1, System.currentTimeMillis());
                    updatePs.setString(2, STATUS_UPGRADE_COMPLETED);
                    updatePs.setString(3, ppmName);
                    updatePs.setString(4, STATUS_UPGRADE_STARTED);
                    int updated = updatePs.executeUpdate();
                    AMLog.logUpgradeInfo(LOG_PREFIX + "completeStuckUpgrades :: Finalized stuck upgrade for PPM: "
                            + ppmName + " (version " + version + "), rows updated: " + updated);
                    // Closed on each iteration and set to null so that the finally block does not
                    // close the same statement a second time.
                    AMConnectionPool.closePreparedStatement(updatePs);
                    updatePs = null;
                }
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "completeStuckUpgrades :: Error completing stuck upgrades", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
            AMConnectionPool.closePreparedStatement(updatePs);
        }
    }

    /**
     * True when any SWDetails row with SERVERID at least 1000 has a download or upgrade status
     * other than COMPLETED. A row written by insertOrUpdateSWdetails carries UPGRADESTATUS NONE,
     * so it counts as pending if its id is in that range. A query error returns false.
     */
    public static boolean hasProbesPendingUpgrade() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT SERVERID FROM SWDetails WHERE SERVERID >= 1000 AND (DOWNLOADSTATUS != 'COMPLETED' OR UPGRADESTATUS != 'COMPLETED')";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "hasProbesPendingUpgrade :: Error checking probe upgrade status", e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Sorting by UPGRADE_COMPLETED_TIME descending makes the first row the most recently finished
     * PPM; null means none was found or the query failed.
     */
    public static String getRecentCompletedUpgradePPMName() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT PPMNAME FROM AM_PPM_UPGRADE_HISTORY WHERE STATUS = ? ORDER BY UPGRADE_COMPLETED_TIME DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, STATUS_UPGRADE_COMPLETED);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                return rs.getString("PPMNAME");
            }
            return null;

        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getRecentCompletedUpgradePPMName :: Error", e);
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * "Already uploaded" means a row in one of the three pre-upgrade statuses. Rows at
     * UPGRADE_STARTED or UPGRADE_COMPLETED do not count, so the same name passes this check again
     * after an upgrade. An error returns false.
     */
    public static boolean isPPMAlreadyUploaded(String ppmName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT SNO FROM AM_PPM_UPGRADE_HISTORY WHERE PPMNAME = ? AND STATUS IN (?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            ps.setString(2, STATUS_UPLOADED);
            ps.setString(3, STATUS_PRECHECK_COMPLETED);
            ps.setString(4, STATUS_PRECHECK_FAILED);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                AMLog.logUpgradeDebug(LOG_PREFIX + "isPPMAlreadyUploaded :: PPM already uploaded: " + ppmName);
                return true;
            }
            return false;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "isPPMAlreadyUploaded :: Error checking if PPM is already uploaded: " + ppmName, e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The row with the highest SNO is taken as the latest status. Null is returned both when no
     * row exists and when the query fails, and callers cannot tell the two cases apart.
     */
    public static String getPPMStatus(String ppmName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT STATUS FROM AM_PPM_UPGRADE_HISTORY WHERE PPMNAME = ? ORDER BY SNO DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                return rs.getString("STATUS");
            }
            return null;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getPPMStatus :: Error retrieving status for PPM: " + ppmName, e);
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Rows still in the pre-upgrade statuses, newest SNO first. Each row becomes a String[7]: SNO,
     * PPMNAME, VERSION, UPLOADED_TIME, UPLOADED_BY, PRECHECK_TIME, STATUS.
     */
    public static List<String[]> getUploadedPPMs() {
        List<String[]> uploadedPPMs = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT SNO, PPMNAME, VERSION, UPLOADED_TIME, UPLOADED_BY, PRECHECK_TIME, STATUS FROM AM_PPM_UPGRADE_HISTORY WHERE STATUS IN (?, ?, ?) ORDER BY SNO DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, STATUS_UPLOADED);
            ps.setString(2, STATUS_PRECHECK_COMPLETED);
            ps.setString(3, STATUS_PRECHECK_FAILED);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                String[] ppm = new String[7];
                ppm[0] = String.valueOf(rs.getLong("SNO"));
                ppm[1] = rs.getString("PPMNAME");
                ppm[2] = rs.getString("VERSION");
                // Numeric columns go through getLong, which gives 0 for SQL NULL, so these entries
                // read "0" rather than null; the string columns can still be null.
                ppm[3] = String.valueOf(rs.getLong("UPLOADED_TIME"));
                ppm[4] = rs.getString("UPLOADED_BY");
                ppm[5] = String.valueOf(rs.getLong("PRECHECK_TIME"));
                ppm[6] = rs.getString("STATUS");
                uploadedPPMs.add(ppm);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getUploadedPPMs :: Error retrieving uploaded PPMs", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return uploadedPPMs;
    }

    /**
     * Among started rows with no completion time, the one with the latest UPGRADE_STARTED_TIME
     * wins when several exist.
     */
    public static String getInProgressUpgradePPMName() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT PPMNAME FROM AM_PPM_UPGRADE_HISTORY WHERE STATUS = ? AND UPGRADE_COMPLETED_TIME = 0 ORDER BY UPGRADE_STARTED_TIME DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, STATUS_UPGRADE_STARTED);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                return rs.getString("PPMNAME");
            }
            return null;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getInProgressUpgradePPMName :: Error retrieving in-progress upgrade", e);
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Every history row, newest SNO first. Each becomes a String[9] in the same order as the
     * select list, with the numeric columns rendered as decimal strings.
     */
    public static List<String[]> getAllUpgradeHistory() {
        List<String[]> history = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT SNO, PPMNAME, VERSION, UPLOADED_TIME, UPLOADED_BY, PRECHECK_TIME, UPGRADE_STARTED_TIME, UPGRADE_COMPLETED_TIME, STATUS FROM AM_PPM_UPGRADE_HISTORY ORDER BY SNO DESC";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                String[] record = new String[9];
                record[0] = String.valueOf(rs.getLong("SNO"));
                record[1] = rs.getString("PPMNAME");
                record[2] = rs.getString("VERSION");
                record[3] = String.valueOf(rs.getLong("UPLOADED_TIME"));
                record[4] = rs.getString("UPLOADED_BY");
                record[5] = String.valueOf(rs.getLong("PRECHECK_TIME"));
                record[6] = String.valueOf(rs.getLong("UPGRADE_STARTED_TIME"));
                record[7] = String.valueOf(rs.getLong("UPGRADE_COMPLETED_TIME"));
                record[8] = rs.getString("STATUS");
                history.add(record);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getAllUpgradeHistory :: Error retrieving upgrade history", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return history;
    }

    /**
     * The steps run in a fixed order. Local precheck results are cleared first, then on the admin
     * server the results on each probe range, then VERSION is read, and only then are the history
     * rows deleted. VERSION must be read first because SWDetails cleanup needs it and the history
     * row is its only source here. The method returns true only if at least one history row was
     * removed.
     */
    public static boolean deleteUploadedPPM(String ppmName) {
        PreparedStatement ps = null;
        try {
            deletePrecheckResults(ppmName);
            if (EnterpriseUtil.isAdminServer()) {
                List<Map<String, Object>> allServers = PPMUpgradeServerUtil.getAllServersWithFailover();
                for (Map<String, Object> srv : allServers) {
                    String st = (String) srv.get("serverType");
                    // Only entries whose serverType is exactly "Probe" and which have an
                    // allotedRange are contacted. The range is parsed as a long resource id, and a
                    // failure for one server is logged at debug level without stopping the loop.
                    if ("Probe".equals(st)) {
                        Object rng = srv.get("allotedRange");
                        if (rng != null) {
                            try {
                                long resourceId = Long.parseLong(String.valueOf(rng));
                                PPMUpgradeServerUtil.deleteRemoteServerPrecheckResults(resourceId, ppmName);
                            } catch (Exception ex) {
                                AMLog.debug(LOG_PREFIX + "deletePrecheckResult :: Failed to clear results on probe range "
                                        + rng + ": " + ex.getMessage());
                            }
                        }
                    }
                }
            }
            String version = null;
            PreparedStatement lookupPs = null;
            ResultSet lookupRs = null;
            try {
                // Several rows can share a PPM name; this takes the VERSION of whichever row the
                // database returns first.
                lookupPs = AMConnectionPool.getPreparedStatement("SELECT VERSION FROM AM_PPM_UPGRADE_HISTORY WHERE PPMNAME = ?");
                lookupPs.setString(1, ppmName);
                lookupRs = AMConnectionPool.executeQuery(lookupPs);
                if (lookupRs.next()) {
                    version = lookupRs.getString("VERSION");
                }
            } catch (Exception ex) {
                // A failed lookup leaves version null. Deletion of the history rows still goes
                // ahead, and deleteSWDetailsForPPM then skips its cleanup.
                AMLog.logUpgradeErr(LOG_PREFIX + "deleteUploadedPPM :: Could not read version for SWDetails cleanup: " + ppmName, ex);
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(lookupRs, lookupPs);
            }
            String query = "DELETE FROM AM_PPM_UPGRADE_HISTORY WHERE PPMNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            int rowsDeleted = ps.executeUpdate();

            AMLog.logUpgradeDebug(LOG_PREFIX + "deleteUploadedPPM :: Deleted " + rowsDeleted + " rows for PPM: " + ppmName);
            // SWDetails is only touched when history rows were actually removed, so deleting an
            // unknown name changes nothing there.
            if (rowsDeleted > 0) {
                deleteSWDetailsForPPM(ppmName, version);
            }
            return rowsDeleted > 0;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "deleteUploadedPPM :: Error deleting PPM: " + ppmName, e);
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Removes SWDetails rows matching both package name and version for every SERVERID, since the
     * query has no server filter. A null or empty version is logged and nothing is deleted.
     */
    private static void deleteSWDetailsForPPM(String ppmName, String version) {
        PreparedStatement ps = null;
        try {
            if (version == null || version.isEmpty()) {
                AMLog.logUpgradeErr(LOG_PREFIX + "deleteSWDetailsForPPM :: Skipping SWDetails cleanup for '" + ppmName
                        + "'; version unknown", null);
                return;
            }
            String query = "DELETE FROM SWDetails WHERE PACKAGENAME = ? AND NEWVERSION = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            ps.setString(2, version);
            int deleted = ps.executeUpdate();
            AMLog.logUpgradeDebug(LOG_PREFIX + "deleteSWDetailsForPPM :: Deleted " + deleted
                    + " SWDetails row(s) for PPM: " + ppmName + " version: " + version);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "deleteSWDetailsForPPM :: Error deleting SWDetails for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Moves started or completed rows back to PRECHECK_COMPLETED and zeroes both upgrade
     * timestamps, so the zero-time guards in updateUpgradeStartTime and updateUpgradeCompletedTime
     * accept new values. PRECHECK_TIME is kept. Returns true if any row changed.
     */
    public static boolean resetUpgradeStatus(String ppmName) {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE AM_PPM_UPGRADE_HISTORY SET STATUS = ?, UPGRADE_STARTED_TIME = 0, UPGRADE_COMPLETED_TIME = 0 WHERE PPMNAME = ? AND STATUS IN (?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, STATUS_PRECHECK_COMPLETED);
            ps.setString(2, ppmName);
            ps.setString(3, STATUS_UPGRADE_STARTED);
            ps.setString(4, STATUS_UPGRADE_COMPLETED);
            int rowsUpdated = ps.executeUpdate();

            AMLog.logUpgradeDebug(LOG_PREFIX + "resetUpgradeStatus :: Reset " + rowsUpdated + " row(s) for PPM: " + ppmName);
            return rowsUpdated > 0;
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "resetUpgradeStatus :: Error resetting status for PPM: " + ppmName, e);
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Each map must hold String values under checkName, message and details, and a Boolean under
     * passed. A missing passed throws while unboxing, which is caught, so the whole batch is
     * logged and nothing is inserted. A null or empty list returns before any statement is opened.
     */
    private static void insertPrecheckResultsBatch(String ppmName, List<Map<String, Object>> results,
                                                    String serverName, String serverType) {
        if (results == null || results.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            String insertQuery = "INSERT INTO AM_PPM_PRECHECK_RESULTS " +
                    "(ID, PPMNAME, CHECK_NAME, PASSED, MESSAGE, DETAILS, SERVERNAME, SERVER_TYPE) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);

            // One ID is allocated and then incremented per row, so the batch gets consecutive IDs;
            // for example, a start of 20 with three results gives 20, 21 and 22.
            long id = DBQueryUtil.getIncrementedID("ID", "AM_PPM_PRECHECK_RESULTS");
            // Non-admin servers start their IDs at the distributed resource range
            if (!EnterpriseUtil.isAdminServer() && id <= 10000) {
                id = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
            }

            for (Map<String, Object> result : results) {
                ps.setLong(1, id++);
                ps.setString(2, ppmName);
                ps.setString(3, (String) result.get("checkName"));
                ps.setBoolean(4, (Boolean) result.get("passed"));
                ps.setString(5, (String) result.get("message"));
                ps.setString(6, (String) result.get("details"));
                // Null server name and type default to "" and PRIMARY, the same defaults the
                // delete and lookup methods apply.
                ps.setString(7, serverName != null ? serverName : "");
                ps.setString(8, serverType != null ? serverType : SERVER_TYPE_PRIMARY);
                ps.addBatch();
            }
            // Rows are sent as a single batch after the loop; nothing reaches the table until
            // executeBatch runs.
            AMConnectionPool.executeBatch(ps);

            AMLog.logUpgradeDebug(LOG_PREFIX + "insertPrecheckResultsBatch :: Saved " + results.size()
                    + " results for PPM: " + ppmName + ", server: " + serverName + ", type: " + serverType);
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "insertPrecheckResultsBatch :: Error for PPM: " + ppmName
                    + ", server: " + serverName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Defaults the server name to getLocalServerName() and the type to PRIMARY.
     */
    public static void savePrecheckResults(String ppmName, List<Map<String, Object>> results) {
        savePrecheckResults(ppmName, results, getLocalServerName(), SERVER_TYPE_PRIMARY);
    }

    /**
     * Keeps the caller's server name and defaults the type to PRIMARY.
     */
    public static void savePrecheckResults(String ppmName, List<Map<String, Object>> results, String serverName) {
        savePrecheckResults(ppmName, results, serverName, SERVER_TYPE_PRIMARY);
    }

    /**
     * Replaces results by server type, not by server. Every row of this PPM with that type is
     * deleted regardless of SERVERNAME before inserting. An empty or null list still performs the
     * delete, which clears that type's results.
     */
    public static void savePrecheckResults(String ppmName, List<Map<String, Object>> results, String serverName, String serverType) {
        deletePrecheckResultsByServerType(ppmName, serverType);
        insertPrecheckResultsBatch(ppmName, results, serverName, serverType);
    }

    /**
     * Replaces results by server name across every type: rows for this PPM and server are deleted
     * whatever their SERVER_TYPE. A failed delete is logged, and the insert still runs afterwards.
     */
    public static void savePrecheckResultsForServer(String ppmName, List<Map<String, Object>> results,
                                                     String serverName, String serverType) {
        PreparedStatement ps = null;
        try {
            String deleteQuery = "DELETE FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ? AND SERVERNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setString(1, ppmName);
            // A null server name matches rows stored with "", the same value
            // insertPrecheckResultsBatch writes for a null name.
            ps.setString(2, serverName != null ? serverName : "");
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "savePrecheckResultsForServer :: Error deleting old results for server: "
                    + serverName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

        insertPrecheckResultsBatch(ppmName, results, serverName, serverType);
    }

    /**
     * Clears every precheck row for the PPM, across all servers and types, including SERVER_WISE
     * rows.
     */
    public static void deletePrecheckResults(String ppmName) {
        PreparedStatement ps = null;
        try {
            String deleteQuery = "DELETE FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setString(1, ppmName);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "deletePrecheckResults :: Error deleting precheck results for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void deletePrecheckResultsByServerType(String ppmName, String serverType) {
        PreparedStatement ps = null;
        try {
            String deleteQuery = "DELETE FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ? AND SERVER_TYPE = ?";
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setString(1, ppmName);
            // A null type is treated as PRIMARY here, matching the default used on insert.
            ps.setString(2, serverType != null ? serverType : SERVER_TYPE_PRIMARY);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "deletePrecheckResultsByServerType :: Error deleting precheck results for PPM: "
                    + ppmName + ", serverType: " + serverType, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns every precheck row for the PPM in ID order, which is insertion order within a batch.
     * Each map carries the four input keys plus serverName and serverType.
     */
    public static List<Map<String, Object>> getPrecheckResults(String ppmName) {
        List<Map<String, Object>> results = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT CHECK_NAME, PASSED, MESSAGE, DETAILS, SERVERNAME, SERVER_TYPE FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ? ORDER BY ID ASC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("checkName", rs.getString("CHECK_NAME"));
                result.put("passed", rs.getBoolean("PASSED"));
                result.put("message", rs.getString("MESSAGE"));
                result.put("details", rs.getString("DETAILS"));
                result.put("serverName", rs.getString("SERVERNAME"));
                result.put("serverType", rs.getString("SERVER_TYPE"));
                results.add(result);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getPrecheckResults :: Error retrieving precheck results for PPM: " + ppmName, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return results;
    }

    /**
     * The same mapping as getPrecheckResults, limited to one server type; a null type reads
     * PRIMARY rows.
     */
    public static List<Map<String, Object>> getPrecheckResultsByServerType(String ppmName, String serverType) {
        List<Map<String, Object>> results = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT CHECK_NAME, PASSED, MESSAGE, DETAILS, SERVERNAME, SERVER_TYPE FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ? AND SERVER_TYPE = ? ORDER BY ID ASC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            ps.setString(2, serverType != null ? serverType : SERVER_TYPE_PRIMARY);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("checkName", rs.getString("CHECK_NAME"));
                result.put("passed", rs.getBoolean("PASSED"));
                result.put("message", rs.getString("MESSAGE"));
                result.put("details", rs.getString("DETAILS"));
                result.put("serverName", rs.getString("SERVERNAME"));
                result.put("serverType", rs.getString("SERVER_TYPE"));
                results.add(result);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getPrecheckResultsByServerType :: Error retrieving precheck results for PPM: "
                    + ppmName + ", serverType: " + serverType, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return results;
    }

    /**
     * The server name is bound as given, with no "" default. A null name matches no rows, because
     * SQL equality with NULL is never true.
     */
    public static List<Map<String, Object>> getPrecheckResultsByServerName(String ppmName, String serverName) {
        List<Map<String, Object>> results = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT CHECK_NAME, PASSED, MESSAGE, DETAILS, SERVERNAME, SERVER_TYPE FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ? AND SERVERNAME = ? ORDER BY ID ASC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            ps.setString(2, serverName);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("checkName", rs.getString("CHECK_NAME"));
                result.put("passed", rs.getBoolean("PASSED"));
                result.put("message", rs.getString("MESSAGE"));
                result.put("details", rs.getString("DETAILS"));
                result.put("serverName", rs.getString("SERVERNAME"));
                result.put("serverType", rs.getString("SERVER_TYPE"));
                results.add(result);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getPrecheckResultsByServerName :: Error for PPM: " + ppmName
                    + ", serverName: " + serverName, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return results;
    }

    /**
     * Unlike savePrecheckResults, a null or empty result list returns before deleting, so the
     * previous results for that server id remain in place.
     */
    public static void saveServerPrecheckResults(String ppmName, String serverId, List<Map<String, Object>> results) {
        if (ppmName == null || serverId == null || results == null || results.isEmpty()) {
            return;
        }
        deleteServerPrecheckResults(ppmName, serverId);
        insertPrecheckResultsBatch(ppmName, results, serverId, SERVER_TYPE_SERVER_WISE);
    }

    /**
     * Reads only SERVER_WISE rows for the given server id. The maps hold just checkName, passed,
     * message and details, and null arguments return an empty list without a query.
     */
    public static List<Map<String, Object>> getServerPrecheckResults(String ppmName, String serverId) {
        List<Map<String, Object>> results = new ArrayList<>();
        if (ppmName == null || serverId == null) {
            return results;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT CHECK_NAME, PASSED, MESSAGE, DETAILS FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ? AND SERVERNAME = ? AND SERVER_TYPE = ? ORDER BY ID ASC";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ppmName);
            ps.setString(2, serverId);
            ps.setString(3, SERVER_TYPE_SERVER_WISE);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("checkName", rs.getString("CHECK_NAME"));
                result.put("passed", rs.getBoolean("PASSED"));
                result.put("message", rs.getString("MESSAGE"));
                result.put("details", rs.getString("DETAILS"));
                results.add(result);
            }
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "getServerPrecheckResults :: Error for PPM: " + ppmName
                    + ", serverId: " + serverId, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return results;
    }

    /**
     * The delete is restricted to SERVER_WISE, so PRIMARY or STANDBY rows that happen to share the
     * same SERVERNAME value are kept.
     */
    private static void deleteServerPrecheckResults(String ppmName, String serverId) {
        PreparedStatement ps = null;
        try {
            String deleteQuery = "DELETE FROM AM_PPM_PRECHECK_RESULTS WHERE PPMNAME = ? AND SERVERNAME = ? AND SERVER_TYPE = ?";
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setString(1, ppmName);
            ps.setString(2, serverId);
            ps.setString(3, SERVER_TYPE_SERVER_WISE);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.logUpgradeErr(LOG_PREFIX + "deleteServerPrecheckResults :: Error for PPM: " + ppmName
                    + ", serverId: " + serverId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
