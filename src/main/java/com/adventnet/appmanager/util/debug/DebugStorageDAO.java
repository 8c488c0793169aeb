package com.adventnet.appmanager.util.debug;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for storing and retrieving generated debug output HTML.
 * <p>
 * Stores artifacts in the database ({@code AM_DEBUG_INFO_RESPONSE} table).
 * </p>
 */
public class DebugStorageDAO {

    private static final String LOG_PREFIX = "DebugStorageDAO";

    private static final String INSERT_SQL =
        "INSERT INTO AM_DEBUG_INFO_RESPONSE (HTMLKEY, MODULEID, MODULETYPE, HTMLCONTENT, CREATEDTIME) VALUES (?, ?, ?, ?, ?)";

    private static final String SELECT_SQL =
        "SELECT HTMLCONTENT FROM AM_DEBUG_INFO_RESPONSE WHERE HTMLKEY = ?";

    private static final String SELECT_WITH_TYPE_SQL =
        "SELECT HTMLCONTENT, MODULETYPE FROM AM_DEBUG_INFO_RESPONSE WHERE HTMLKEY = ?";

    private static final String DELETE_BY_MODULE_IDS_BASE_SQL =
        "DELETE FROM AM_DEBUG_INFO_RESPONSE WHERE MODULEID";

    private static final String DELETE_EXPIRED_SQL =
        "DELETE FROM AM_DEBUG_INFO_RESPONSE WHERE CREATEDTIME < ?";

    private static final String RETENTION_CONFIG_KEY = "am.debug.response.retention.days";

    /** Default value if config not set or invalid */
    private static final int DEFAULT_RETENTION_DAYS = 30;

    /** Minimum allowed retention days */
    public static final int MIN_RETENTION_DAYS = 1;

    /** Maximum allowed retention days */
    public static final int MAX_RETENTION_DAYS = 365;

    /** Property key for alert message shown in UI when value is out of range */
    public static final String RETENTION_DAYS_ALERT_KEY = "am.webclient.general.debug.response.retention.days.alert.text";

    /** Fetches the alert message from properties, filled with the minimum and maximum retention days */
    public static String getRetentionDaysAlertMessage() {
        // The placeholders are filled in order: minimum first, then maximum.
        return FormatUtil.getString(RETENTION_DAYS_ALERT_KEY, 
                new String[]{String.valueOf(MIN_RETENTION_DAYS), String.valueOf(MAX_RETENTION_DAYS)});
    }

     private static final java.security.SecureRandom SECURE_RANDOM = new java.security.SecureRandom();

    /** Generate a random key using SecureRandom */
    private static int generateKey() {
        // nextInt(Integer.MAX_VALUE) yields 0..MAX_VALUE-1, so adding 1 gives 1..MAX_VALUE without
        // overflow. A generated key is therefore never -1, the failure value of
        // insertDebugResponse. Keys are random and are not checked against existing rows here.
        return SECURE_RANDOM.nextInt(Integer.MAX_VALUE) + 1;  // Ensures positive, non-zero
    }

    public static int insertDebugResponse(long moduleId, String moduleType, String htmlContent) {
        int htmlKey = generateKey();
        return insertDebugResponse(htmlKey, moduleId, moduleType, htmlContent);
    }

    public static int insertDebugResponse(int htmlKey, long moduleId, String moduleType, String htmlContent) {
        PreparedStatement ps = null;
        AMLog.debug(LOG_PREFIX + " :: insert :: Starting insert - moduleId=" + moduleId + ", moduleType=" + moduleType + ", contentLength=" + (htmlContent != null ? htmlContent.length() : 0));
        try{
            ps = AMConnectionPool.getPreparedStatement(INSERT_SQL);
            ps.setInt(1, htmlKey);
            ps.setLong(2, moduleId);
            ps.setString(3, moduleType);
            ps.setString(4, htmlContent);
            // The stored time is epoch milliseconds, the same unit deleteExpiredDebugResponses
            // compares against.
            ps.setLong(5, System.currentTimeMillis());
             // executeUpdateStmt returns the number of rows affected (1 for successful INSERT)
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            AMLog.debug(LOG_PREFIX + " :: insert :: Successfully inserted with key=" + htmlKey + ", rowsAffected=" + rowsAffected);
            return htmlKey;
        }catch (Exception e) {
            AMLog.debug(LOG_PREFIX + " :: insert :: Exception : " + e.getMessage());
            // -1 is the failure sentinel. It cannot collide with a generated key, but a
            // caller-supplied htmlKey of -1 would look like failure.
            return -1;
        }finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static String insertDebugResponseAndGetUrl(long moduleId, String moduleType, String htmlContent) {
        AMLog.debug(LOG_PREFIX + " :: insertAndGetUrl :: Called with moduleId=" + moduleId   + ", moduleType=" + moduleType  );
        int insertedKey = insertDebugResponse(moduleId, moduleType, htmlContent);
        // Only the -1 sentinel is treated as failure; any other returned key is used to build the
        // view URL.
        if (insertedKey != -1) {
            String url = "/DebugInfo.do?method=viewResponse&key=" + insertedKey;
            AMLog.debug(LOG_PREFIX + " :: insertAndGetUrl :: Successfully created URL: " + url);
            return url;
        }
        AMLog.debug(LOG_PREFIX + " :: insertAndGetUrl :: Failed to insert for moduleType=" + moduleType   + ", moduleId=" + moduleId  );
        return null;
    }

    public static String selectDebugContent(int htmlKey) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            ps = AMConnectionPool.getPreparedStatement(SELECT_SQL);
            ps.setInt(1, htmlKey);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Returns null when no row matches the key; exceptions also fall through to null.
                return rs.getString("HTMLCONTENT");
            }
        }catch (Exception e) {
             AMLog.debug(LOG_PREFIX + " :: select :: Exception for key " + htmlKey + " : " + e.getMessage());
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Retrieves debug response content and module type for formatting purposes.
     * 
     * @param htmlKey The unique key for the debug response
     * @return String array where [0]=HTMLCONTENT, [1]=MODULETYPE, or null if not found
     */
    public static String[] selectDebugContentWithType(int htmlKey) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            ps = AMConnectionPool.getPreparedStatement(SELECT_WITH_TYPE_SQL);
            ps.setInt(1, htmlKey);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Index 0 is the content and index 1 the module type, in the order selected by
                // SELECT_WITH_TYPE_SQL.
                return new String[]{rs.getString("HTMLCONTENT"), rs.getString("MODULETYPE")};
            }
        }catch (Exception e) {
            AMLog.debug(LOG_PREFIX + " :: selectWithType :: Exception for key " + htmlKey + " : " + e.getMessage());
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Deletes debug response records by module ID.
     * 
     * @param moduleId The module ID
     * @return The number of rows deleted, or -1 on failure
     */
    public static int deleteDebugResponsesByModuleId(long moduleId) {
    	// Single-id delete goes through the batch path, so it shares its return codes: -1 on
    	// failure, otherwise the row count.
    	List<Long> ids = new ArrayList<Long>(1);
    	ids.add(moduleId);
        return deleteDebugResponsesByModuleIds(ids);
    }

    /**
     * Deletes records older than the specified retention days.
     * 
     * @param retentionDays Number of days to retain records before deletion
     * @return The number of rows deleted, or 0 on failure
     */
    public static int deleteExpiredDebugResponses(int retentionDays) {
        // The 24L forces long arithmetic. For example, 30 days is 2,592,000,000 ms, which exceeds
        // Integer.MAX_VALUE and would wrap if computed as int.
        long retentionMs = retentionDays * 24L * 60L * 60L * 1000L;
        // Rows whose CREATEDTIME (epoch ms set at insert) is strictly less than this cutoff are
        // deleted.
        long cutoffTime = System.currentTimeMillis() - retentionMs;
        
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(DELETE_EXPIRED_SQL);
            ps.setLong(1, cutoffTime);
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            AMLog.debug(LOG_PREFIX + " :: deleteExpired :: Deleted records older than " + retentionDays + " days, rowsAffected=" + rowsAffected);
            return rowsAffected;
        } catch (Exception e) {
            AMLog.debug(LOG_PREFIX + " :: deleteExpired :: Exception: " + e.getMessage());
            // Failure returns 0, which callers cannot tell apart from a run that found no expired
            // rows.
            return 0;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes records older than the configured retention days.
     * Reads retention period from server configuration.
     * 
     * @return The number of rows deleted, or 0 on failure
     */
    public static int deleteExpiredDebugResponses() {
        return deleteExpiredDebugResponses(getRetentionDays());
    }

    /**
     * Deletes debug response records for multiple module IDs in a single SQL statement.
     * Uses IN clause for batch deletion.
     * 
     * @param moduleIds List of module IDs to delete
     * @return The number of rows deleted, or -1 on failure, 0 if list is empty
     */
    public static int deleteDebugResponsesByModuleIds(List<Long> moduleIds) {
        // A null or empty list returns 0 without touching the database, so 0 can mean either
        // nothing to do or nothing matched.
        if (moduleIds == null || moduleIds.isEmpty()) {
            return 0;
        }
        
        // Build SQL with IN clause: DELETE FROM ... WHERE MODULEID IN (?, ?, ?)
        String sql = DELETE_BY_MODULE_IDS_BASE_SQL + DBQueryUtil.getInPreparedStmt(moduleIds.size());
        
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < moduleIds.size(); i++) {
                // JDBC parameters are 1-based, so list index i binds to parameter i + 1.
                ps.setLong(i + 1, moduleIds.get(i));
            }
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            AMLog.debug(LOG_PREFIX + " :: deleteDebugResponsesByModuleIds :: Deleted " + rowsAffected + " rows for moduleIds=" + moduleIds);
            return rowsAffected;
        }catch (Exception e) {
            AMLog.debug(LOG_PREFIX + " :: deleteDebugResponsesByModuleIds :: Exception for moduleIds " + moduleIds + " : " + e.getMessage());
            // -1 marks failure, unlike deleteExpiredDebugResponses, which reports failure as 0.
            return -1;
        }finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Gets the configured retention days for debug response records.
     * Reads from server configuration with fallback to default value of 30 days.
     * 
     * <p>If the stored value is missing, not a number or not positive,
     * defaults to 30 days.</p>
     * 
     * @return Number of days to retain debug response records (default 30)
     */
    public static int getRetentionDays() {
        try {
            String value = DBUtil.getServerConfigValue(RETENTION_CONFIG_KEY);
            
            if (value == null || value.trim().isEmpty()) {
                return DEFAULT_RETENTION_DAYS;
            }
            
            // A non-numeric value throws NumberFormatException, which the catch below turns into
            // the default.
            int days = Integer.parseInt(value.trim());
            
            // Only the lower bound is enforced here; values above MAX_RETENTION_DAYS are returned
            // unchanged.
            if (days <= 0) {
                return DEFAULT_RETENTION_DAYS;
            }
            
            return days;
            
        } catch (Exception e) {
            AMLog.debug(LOG_PREFIX + " :: getRetentionDays :: Error reading config: " + e.getMessage());
            return DEFAULT_RETENTION_DAYS;
        }
    }
}
