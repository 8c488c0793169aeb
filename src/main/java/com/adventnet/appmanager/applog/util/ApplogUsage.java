/*
 * Tracks application-log upload usage in memory, per log type and overall, plus a separate
 * demo-mode usage counter, and moves these figures to and from database tables. A static
 * initializer fills the type caches and totals from the database and loads the demo counter when
 * the class is first used. Upload paths add bytes through the update and increment methods. The
 * sync and update-from-cache methods write the counters back, and the reset method zeroes them.
 * Reporting methods combine cached or queried totals with the allowed limit into maps of GB
 * figures, percentages and per-type or per-server lists, with admin and managed servers taking
 * different branches.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ApplogUsage {

	/**
	 * Divisor for byte-to-GB conversion: 1024 * 1024 * 1024 = 1073741824, which still fits in an
	 * int before being wrapped.
	 */
	private static BigDecimal gb_in_bytes = new BigDecimal(1024 * 1024 * 1024);

	/**
	 * Name-to-ID map; the three ID-keyed maps below are filled and cleared alongside it, so the
	 * same type should appear in all of them.
	 */
	private static ConcurrentHashMap<String, Long> logTypevsLogIdCache = new ConcurrentHashMap<>();

	private static ConcurrentHashMap<Long, String> logTypeIdvsLogtypeDisplaynameCache = new ConcurrentHashMap<>();
	
	private static ConcurrentHashMap<Long, String> logTypeIdvsLogTypeCache = new ConcurrentHashMap<>();

	/**
	 * Running byte usage per log type ID. It grows through merge in updateLogUsageCache and is
	 * written back by updateApplogsLogTypeUsageFromCache.
	 */
	private static ConcurrentHashMap<Long, Long> logTypeIDvsLogUsage = new ConcurrentHashMap<>();

	/**
	 * Per-type upload limit, compared in processLogTypeUsage against usage already converted to
	 * GB.
	 */
	private static ConcurrentHashMap<Long, Long> logTypeIDvsMaxUsage = new ConcurrentHashMap<>();

	/**
	 * Holds "TOTAL_USAGE" (usage of this server's scope) and, on managed servers, "PROBE_USAGE"
	 * (usage of the other servers); other keys can be added through updateTotalLogUsageCache.
	 */
	private static Map<String, Long> overallLogUsage = new ConcurrentHashMap<>();

	// TryNow demo usage of this server, tracked in-memory.
	private static AtomicLong tryNowDemoUsage = new AtomicLong(0);

	// TryNow demo usage of the other probes; added to own usage on managed servers.
	private static AtomicLong probeTryNowDemoUsage = new AtomicLong(0);

	static {
	    // Load log type vs log ID cache from DB on application startup
	  	initializeLogTypevsLogIdCacheFromDB();
	  	// Load TryNow demo usage from DB into memory on startup
	  	initTryNowDemoUsage();
	}

	/**
	 * Limit as a whole number of GB, taken from the edition details on every call rather than
	 * cached.
	 */
	public static long getApplogsMaxUsageInGB() {
		return FreeEditionDetails.getFreeEditionDetails().getApplogsMaxLimitAllowed();
	}

	/**
	 * Calling this can switch the demo on as a side effect, because an inactive demo is activated
	 * before its status is read.
	 */
	public static long getApplogsMaxUsageInBytes() {
		// When addon is not installed, return the active demo limit.
		if (!FreeEditionDetails.getFreeEditionDetails().isApplogsAddOnPresent()) {
			if (!ApplogTryNow.isDemoActive()) {
				ApplogTryNow.activateDemo();
			}
			// If the status is still null after activation, control falls through to the edition
			// limit below.
			TryNowDemoManager.DemoStatus demoStatus = ApplogTryNow.getDemoStatus();
			if (demoStatus != null) {
				return demoStatus.getUsageLimitInBytes();
			}
		}
		// The first operand is a long, so the product is computed in long: a 5 GB limit gives
		// 5368709120 bytes.
		return getApplogsMaxUsageInGB() * 1024 * 1024 * 1024;
	}

	/**
	 * Returns the live map itself, so any change a caller makes alters the cache directly.
	 */
	public static ConcurrentHashMap<String, Long> getLogTypevsLogIdCache() {
		return logTypevsLogIdCache;
	}

	public static ConcurrentHashMap<Long, String> getLogTypeIdvsLogTypeCache() {
		return logTypeIdvsLogTypeCache;
	}

	/**
	 * Only the name-to-ID map is swapped; the ID-keyed maps keep their current entries.
	 */
	public static void setLogTypevsLogIdCache(ConcurrentHashMap<String, Long> logTypevsLogIdCache) {
		ApplogUsage.logTypevsLogIdCache = logTypevsLogIdCache;
	}

	public static String getLogTypeIdvsLogtypeDisplaynameCache(Long logTypeId) {
		return logTypeIdvsLogtypeDisplaynameCache.get(logTypeId);
	}
	
	public static void setLogTypeIdvsLogtypeDisplaynameCache(ConcurrentHashMap<Long, String> logTypeIdvsLogtypeDisplaynameCache) {
		ApplogUsage.logTypeIdvsLogtypeDisplaynameCache = logTypeIdvsLogtypeDisplaynameCache;
	}
	
	/**
	 * ConcurrentHashMap rejects null values, so maxUploadLimit and displayName must also be
	 * non-null or the put throws after the first two maps were already updated.
	 */
	public static void putLogTypevsLogIdCache(String logType, Long logId, Long maxUploadLimit, String displayName) {
		if (logType == null || logId == null) {
			AMLog.logApplogAgent("Log type or Log ID is null, cannot cache.");
			return;
		}
		logTypevsLogIdCache.put(logType, logId);
		logTypeIdvsLogTypeCache.put(logId, logType);
		logTypeIDvsMaxUsage.put(logId, maxUploadLimit);
		logTypeIdvsLogtypeDisplaynameCache.put(logId, displayName);
	}

	/**
	 * The name is looked up first because the ID-to-name entry is removed below and the name would
	 * otherwise be lost before the name-keyed entry can be dropped.
	 */
	public static void clearLogTypeCache(long logTypeId) {
		String logType = getLogTypeByLogId(logTypeId);
		AMLog.logApplogAgentInfo("Clearing cache for LogTypeID: " + logTypeId + ", LogType: " + logType);
		// IDs of zero or below skip the ID-keyed removals. Unlike removeLogTypevsLogIdCache, this
		// path also drops the usage entry and the notification cache.
		if(logTypeId > 0) {
			logTypeIDvsMaxUsage.remove(logTypeId);
			logTypeIDvsLogUsage.remove(logTypeId);
			logTypeIdvsLogTypeCache.remove(logTypeId);
			logTypeIdvsLogtypeDisplaynameCache.remove(logTypeId);
			// Invalidate notification cache for this LogType.
			ApplogNotificationUtil.invalidateLogTypeNotificationCache(logTypeId);
		}
		// Null when the ID was not cached, in which case the name-to-ID map is left as it is.
		if(logType!= null) {
			logTypevsLogIdCache.remove(logType);
		}
		AMLog.logApplogAgentInfo("Cache cleared for LogTypeID: " + logTypeId + ", LogType: " + logType);
	}

	public static Long getLogIdByLogType(String logType) {
		if (logType == null) {
			AMLog.logApplogAgent("Log type is null, cannot retrieve Log ID.");
			return null;
		}
		return logTypevsLogIdCache.get(logType);
	}

	public static String getLogTypeByLogId(Long logId) {
		if (logId == null) {
			AMLog.logApplogAgent("Log ID is null, cannot retrieve Log Type.");
			return null;
		}
		return logTypeIdvsLogTypeCache.get(logId);
	}
	
	/**
	 * Returns null both for a null ID and for an ID that has no cached limit; processLogTypeUsage
	 * handles that null by falling back to the account limit.
	 */
	public static Long getMaxUploadLimitByLogId(Long logId){
		if(logId == null){
			AMLog.logApplogAgent("ApplogUsage :: Log ID is null, cannot retrieve Max Upload Limit.");
			return null;
		}
		return logTypeIDvsMaxUsage.get(logId);
	}

	/**
	 * Leaves the usage entry for the type in place; only clearLogTypeCache removes that one.
	 */
	public static void removeLogTypevsLogIdCache(String logType) {
		if (logType == null) {
			AMLog.logApplogAgent("Log type is null, cannot remove from cache.");
			return;
		}
		// All three removals read the ID before the name entry is dropped on the last line. If the
		// type is unknown, the ID is null and the ID-keyed removals are skipped.
		Long logId = logTypevsLogIdCache.get(logType);
		if (logId != null) {
			logTypeIDvsMaxUsage.remove(logId);
			logTypeIdvsLogTypeCache.remove(logId);
			logTypeIdvsLogtypeDisplaynameCache.remove(logId);
		}
		logTypevsLogIdCache.remove(logType);
	}

	/**
	 * Runs from the static initializer and can be called again to reload. The display-name and
	 * usage maps are not cleared here; their entries are overwritten only for the rows read.
	 */
	public static void initializeLogTypevsLogIdCacheFromDB(){

		logTypevsLogIdCache.clear();
		logTypeIdvsLogTypeCache.clear();
		logTypeIDvsMaxUsage.clear();

		ResultSet result = null;
		ResultSet rsUsage = null;
		PreparedStatement ps = null;

		try{
			result = AMConnectionPool.executeQueryStmt("SELECT LOGTYPE,LOGTYPE_ID,MAX_UPLOAD_LIMIT,DISPLAYNAME FROM WM_APP_LOGTYPE_CONFIG");
			String query = "SELECT USAGE FROM WM_APPLOG_LOGS_USAGE WHERE LOGTYPE_ID= ?";
			// One prepared statement is reused for every config row, with only its parameter
			// rebound on each pass.
			ps = AMConnectionPool.getPreparedStatement(query);
			while(result.next()){
				String logType = result.getString("LOGTYPE");
				Long logId = result.getLong("LOGTYPE_ID");
				Long maxUploadLimit = result.getLong("MAX_UPLOAD_LIMIT");
				String displayName = result.getString("DISPLAYNAME");
				// A missing or non-positive per-type limit becomes the account-wide GB limit, so
				// every cached type carries a positive limit value whenever the account limit is
				// positive.
				maxUploadLimit = (maxUploadLimit != null && maxUploadLimit > 0)? maxUploadLimit : getApplogsMaxUsageInGB();
				if(logType != null && logId != null){
					logTypevsLogIdCache.put(logType, logId);
					logTypeIdvsLogTypeCache.put(logId, logType);
					logTypeIDvsMaxUsage.put(logId, maxUploadLimit);
					logTypeIdvsLogtypeDisplaynameCache.put(logId, displayName);
				}

                ps.setLong(1, logId);
                rsUsage = ps.executeQuery();
                while(rsUsage.next()){
                    Long usage = rsUsage.getLong("USAGE");
                    if(logType != null && usage != null){
                        // Replaces rather than adds. If several usage rows exist for one ID, the
                        // last row read wins.
                        logTypeIDvsLogUsage.put(logId, usage);
                    }
                }
                AMConnectionPool.closeResultSet(rsUsage);
                // Nulled after closing so the finally block does not close the same result set a
                // second time.
                rsUsage = null;
            }

			// Since cache is initialized, compute the total log usage
			long totalUsage = getTotalApplogsUsage();
			overallLogUsage.put("TOTAL_USAGE", totalUsage);

			// On managed servers, also cache the applog usage of the other probes
			if(EnterpriseUtil.isManagedServer()) {
				overallLogUsage.put("PROBE_USAGE", getTotalAppLogUsageOfOtherProbes());
			}
		}catch(Exception e){
			// Any failure leaves the caches partly filled with whatever rows were read before it.
			// Only the message is logged, so loading the class does not fail.
			AMLog.logApplogAgent("Error initializing logTypevsLogIdCache from DB " + e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closeResultSetandPrepStmt(rsUsage,ps);
		}
	}

	/**
	 * Example: TOTAL_USAGE 5 and PROBE_USAGE 3 on a managed server give 8; with no TOTAL_USAGE the
	 * result is 3; with neither key the result is 0.
	 */
	public static Long getTotalLogUsageFromCache() {
		Long usage = overallLogUsage.get("TOTAL_USAGE");
		if(EnterpriseUtil.isManagedServer()) {
			Long probeUsage = overallLogUsage.get("PROBE_USAGE");
			if(probeUsage != null) {
				usage = (usage != null ? usage : 0) + probeUsage;
			}
		}
		if(usage != null){
			return usage;
		}
		AMLog.logApplogAgent("ApplogUsage :: No overall log usage found.");
		return 0L;
	}

	/**
	 * Same combination as getTotalLogUsageFromCache, converted with getSizeInGB, so any nonzero
	 * total shows as at least 0.01.
	 */
	public static double getTotalLogUsageFromCacheinGB() {
		Long usage = overallLogUsage.get("TOTAL_USAGE");
		if(EnterpriseUtil.isManagedServer()) {
			Long probeUsage = overallLogUsage.get("PROBE_USAGE");
			if(probeUsage != null) {
				usage = (usage != null ? usage : 0) + probeUsage;
			}
		}
		if(usage != null){
			return getSizeInGB(usage);
		}
		AMLog.logApplogAgent("ApplogUsage :: No overall log usage found.");
		return 0.0;
	}

	/**
	 * Reads one key without adding probe usage; an absent key gives 0.
	 */
	public static Long getTotalLogUsageFromCache(String key){
		Long usage = overallLogUsage.get(key);
		if(usage != null){
			return usage;
		}
		AMLog.logApplogAgent("No overall log usage found.");
		return 0L;
	}

	/**
	 * Overwrites the stored value instead of adding to it, unlike updateLogUsageCache.
	 */
	public static void updateTotalLogUsageCache(String key, Long totalUsage) {
		AMLog.logApplogAgent("ApplogUsage :: Updating overall log usage cache with key: " + key + ", totalUsage: " + totalUsage);
		if (totalUsage == null) {
			AMLog.logApplogAgent("ApplogUsage :: Usage or Storage Left is null, cannot cache overall log usage.");
			return;
		}
		overallLogUsage.put(key, totalUsage);
	}

	/**
	 * An unknown type gives a null ID, which is logged and returns 0.
	 */
	public static long getLogTypeUsage(String logType) {
		if (logType == null) {
			AMLog.logApplogAgent("ApplogUsage :: Log type is null, cannot retrieve usage.");
			return 0L;
		}
		Long logId = getLogIdByLogType(logType);
		// A known type that has no usage entry also ends at the zero return below.
		Long usage = logId != null ? logTypeIDvsLogUsage.get(logId) : null;
		if (usage != null) {
			return usage;
		}
		AMLog.logApplogAgent("ApplogUsage :: No usage found for log type: " + logType);
		return 0L;
	}
	
	/**
	 * Adds the uploaded bytes to the overall total before the ID check, so uploads without a type
	 * still count towards it.
	 */
	public static void updateLogUsageCache(Long logType_id, Long uploadedUsage) {
		// Compute the new overall total usage and update the cache only with this new total.
		long totalUsage = overallLogUsage.merge("TOTAL_USAGE", uploadedUsage, Long::sum);
		AMLog.logApplogAgentInfo("ApplogUsage :: Updated overall log usage cache, " +
				"Uploaded Usage: " + uploadedUsage + " bytes, New Total Usage: " + totalUsage + " bytes");

		// IDs of null or 0 update only the overall total, not a per-type entry.
		if (logType_id == null || logType_id == 0L) {
			return;
		}

		// Atomically compute and store the new total usage for the log type.
		long newUsage = logTypeIDvsLogUsage.merge(logType_id, uploadedUsage, Long::sum);
		AMLog.logApplogAgentInfo("ApplogUsage :: Updated log usage cache for LogTypeID: " + logType_id +
				", Uploaded Usage: " + uploadedUsage + " bytes, New Total Usage: " + newUsage + " bytes");
	}

	/**
	 * replaceAll keeps every key and sets its value to 0, so PROBE_USAGE and any custom keys are
	 * zeroed as well, not removed.
	 */
	public static void resetLogUsageCache() {
		// reset the map value
		logTypeIDvsLogUsage.replaceAll((k,v)-> 0L);
		// reset the cache
		overallLogUsage.replaceAll((k,v)-> 0L);
		// reset tryNow demo + fetched usage accumulators
		tryNowDemoUsage.set(0);
		probeTryNowDemoUsage.set(0);
	}
	

	// ── TryNow Demo Usage (in-memory) ────────────────────────────────────────

	public static void initTryNowDemoUsage() {
		try {
			TryNowDemoManager.DemoStatus demoStatus = ApplogTryNow.getDemoStatus();
			if(demoStatus != null) {
				long currentUsage = demoStatus.getCurrentUsage();
				// A negative stored usage is skipped, leaving the counter at its current value.
				if(currentUsage >= 0) {
					tryNowDemoUsage.set(currentUsage);
				}
				AMLog.logApplogAgentInfo("ApplogUsage :: initTryNowDemoUsage :: Loaded Try Now demo usage from DB: "
						+ demoStatus.getCurrentUsage() + " bytes");
			}
		} catch(Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: initTryNowDemoUsage :: Error loading Try Now demo usage from DB", e);
		}
	}

	/**
	 * Atomic add. A negative argument lowers the total, since no check is made on the sign.
	 */
	public static void incrementTryNowDemoUsage(long uploadedBytes) {
		long newTotal = tryNowDemoUsage.addAndGet(uploadedBytes);
		AMLog.logApplogAgentInfo("ApplogUsage :: incrementTryNowDemoUsage :: Added " + uploadedBytes
				+ " bytes, new demo total: " + newTotal + " bytes");
	}

	/**
	 * Own demo usage, plus the other servers' demo usage on managed servers only. Example: own 100
	 * and probes 50 give 150 on a managed server, 100 elsewhere.
	 */
	public static long getTryNowDemoUsage() {
		long ownUsage = tryNowDemoUsage.get();
		if(EnterpriseUtil.isManagedServer()) {
			ownUsage += probeTryNowDemoUsage.get();
		}
		return ownUsage;
	}
	
	public static long getOwnTryNowDemoUsage() {
		return tryNowDemoUsage.get();
	}

	/**
	 * Replaces the stored figure rather than adding to it, so each call must pass the full usage
	 * of the other servers.
	 */
	public static void updateProbeTryNowDemoUsage(long usage) {
		probeTryNowDemoUsage.set(usage);
		AMLog.logApplogAgentInfo("ApplogUsage :: updateProbeTryNowDemoUsage :: Updated other probes' demo usage: "
				+ usage + " bytes");
	}

	/**
	 * Writes only this server's own counter, not the probe figure, to the row keyed by this
	 * server's ID. A non-numeric ID makes parseLong throw, which the catch block logs.
	 */
	public static void syncTryNowDemoUsageToDb() {
		PreparedStatement ps = null;
		try {
			long demoUsage = tryNowDemoUsage.get();
			String updateQuery = "UPDATE AM_APPLOG_MAS_DETAILS SET TRYNOW_USAGE = ? WHERE SERVERID = ?";
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setLong(1, demoUsage);
			ps.setLong(2, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			AMConnectionPool.executeUpdateStmt(ps);

			// Records the same update with its parameters as strings and their type names, after
			// the local update has run.
			EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{String.valueOf(demoUsage), String.valueOf(EnterpriseUtil.getDistributedStartResourceId())} , new String[]{"long", "long"});
			AMLog.logApplogAgentInfo("ApplogUsage :: syncTryNowDemoUsageToDb :: Synced Try Now demo usage: " + demoUsage + " bytes");
		} catch(Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: syncTryNowDemoUsageToDb :: Error syncing Try Now demo usage to DB", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * An admin server sums the stored demo usage of every row. Any other server returns its
	 * in-memory own counter without reading the database.
	 */
	public static long getTotalTryNowDemoUsageFromDb() {
		if(EnterpriseUtil.isAdminServer()) {
			return fetchTryNowUsage("SELECT COALESCE(SUM(TRYNOW_USAGE), 0) AS USAGE FROM AM_APPLOG_MAS_DETAILS");
		}
		return tryNowDemoUsage.get();
	}

	/**
	 * Returns -1 only when the query fails or yields no row. COALESCE turns an empty sum into 0,
	 * so a server with no other rows gets 0.
	 */
	public static long getApplogTryNowUsage (String serverId) {
		long usage = -1;
		PreparedStatement ps = null;
		ResultSet set = null;
		try {
			String query = "SELECT COALESCE(SUM(TRYNOW_USAGE), 0) AS USAGE FROM AM_APPLOG_MAS_DETAILS WHERE SERVERID != ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(serverId));
			set = AMConnectionPool.executeQuery(ps);
			if(set.next()) {
				usage = set.getLong("USAGE");
			}
		}catch (Exception e){
			AMLog.logApplogAgentErr("ApplogUsage :: getApplogTryNowUsage :: Error fetching Try Now usage of other probes", e);
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return usage;
	}

	/**
	 * Reads only the first row's USAGE column and returns 0 if the query fails.
	 */
	private static long fetchTryNowUsage(String query){
		long totalUsage = 0;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				totalUsage = rs.getLong("USAGE");
			}
		}catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: fetchTryNowUsage :: Error executing query: " + query, e);
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return totalUsage;
	}

	/**
	 * If no TOTAL_USAGE has been cached, unboxing the null throws, and the catch block logs it
	 * without writing anything.
	 */
	public static void updateApplogsTotalUsagefromCache(){
		PreparedStatement ps = null;
		try{
			long totalUsage = overallLogUsage.get("TOTAL_USAGE");
			String updateQuery = "update AM_APPLOG_MAS_DETAILS SET USAGE = ? where SERVERID = ?";
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setLong(1, totalUsage);
			ps.setLong(2, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			AMConnectionPool.executeUpdateStmt(ps);

			EnterpriseUtil.addUpdateQueryToFile(updateQuery, new String[]{String.valueOf(totalUsage), String.valueOf(EnterpriseUtil.getDistributedStartResourceId())} , new String[]{"long", "long"});
			AMLog.logApplogAgentInfo("ApplogUsage :: Logged overall applogs usage updated from cache: " + totalUsage + " bytes");
		} catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogUsage :: Error updating applogs overall usage from cache", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

	}

	// ── Applog Overall Usage (persistent: DB + cache) ────────────────────────

	// Return current overall applogs usage in bytes
	public static long getTotalApplogsUsage() {
		// An admin server sums the per-server rows; any other server sums its own per-type rows.
		if(EnterpriseUtil.isAdminServer()) {
			return fetchUsage("SELECT SUM(USAGE) AS USAGE FROM AM_APPLOG_MAS_DETAILS");
		}
		return fetchUsage("SELECT SUM(USAGE) AS USAGE FROM WM_APPLOG_LOGS_USAGE");
	}

	public static long getTotalAppLogUsageOfOtherProbes() {
		return fetchUsage("SELECT SUM(USAGE) AS USAGE FROM AM_APPLOG_USAGE");
	}

	/**
	 * A SUM over no rows is SQL NULL, which getLong reads as 0, so an empty table and a failed
	 * query both yield 0.
	 */
	private static long fetchUsage (String query){
		long totalUsage = 0L;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				totalUsage += rs.getLong("USAGE");
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error while executing query for applogs usage: " + query, e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return totalUsage;
	}

	// Create entry in WM_APPLOG_LOGS_USAGE table for a new LogType ID with zero usage.
	public static void createApplogsLogTypeUsage(long logtypeId) {
		PreparedStatement ps = null;
		try {
			String insertQuery = "INSERT INTO WM_APPLOG_LOGS_USAGE (LOGTYPE_ID, USAGE, CREATED_TIME) VALUES (?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setLong(1, logtypeId);
			ps.setLong(2, 0L);
			ps.setLong(3, System.currentTimeMillis());
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error creating applogs monthly usage", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * The left join keeps usage rows whose type has no config row; their DISPLAYNAME is null, and
	 * processLogTypeUsage then falls back to the cached name.
	 */
	public static  List<Map<String, Object>> getApplogLogTypeUsage() {
		List<Map<String, Object>> data = new ArrayList<>();
		ResultSet rs = null;
		try {
		  String query =
		      "SELECT u.LOGTYPE_ID, u.USAGE AS LOG_USAGE, u.CREATED_TIME, u.MODIFIED_TIME, c.DISPLAYNAME "
		          + "FROM WM_APPLOG_LOGS_USAGE u "
		          + "LEFT JOIN WM_APP_LOGTYPE_CONFIG c ON u.LOGTYPE_ID = c.LOGTYPE_ID "
		          + "WHERE u.USAGE > 0"; /* excluding 0 usage to remove noise when usage starts fresh */
		  rs = AMConnectionPool.executeQueryStmt(query);
		  while (rs.next()) {
		    Map<String, Object> record = new HashMap<>();
		    record.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
		    record.put("USAGE", rs.getLong("LOG_USAGE"));
		    record.put("CREATED_TIME", rs.getLong("CREATED_TIME"));
		    // A null MODIFIED_TIME is read as 0 by getLong.
		    record.put("MODIFIED_TIME", rs.getLong("MODIFIED_TIME"));
		    record.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
		    data.add(record);
		  }
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving applogs monthly usage", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return data;
	}

	/**
	 * Every cached entry goes into one batch, each stamped with its own current time. Types
	 * without a usage row match no row and are not stored.
	 */
	public static void updateApplogsLogTypeUsageFromCache() {
		PreparedStatement ps = null;
	    try {
	        String query = "UPDATE WM_APPLOG_LOGS_USAGE SET USAGE=? ,MODIFIED_TIME=? WHERE LOGTYPE_ID=?";
	        ps = AMConnectionPool.getPreparedStatement(query);
	        for (Map.Entry<Long, Long> entry : logTypeIDvsLogUsage.entrySet()) {
	            Long logTypeId = entry.getKey();
	            Long usage = entry.getValue();
	            ps.setLong(1, usage);
	            ps.setLong(2, System.currentTimeMillis());
	            ps.setLong(3, logTypeId);
	            ps.addBatch();
	            AMLog.logApplogAgentInfo("ApplogUsage :: Applogs usage updated from cache for LogTypeID: " + logTypeId + ", Usage: " + usage + " bytes");
	        }
	        AMConnectionPool.executeBatch(ps);
	    } catch (Exception e) {
	        AMLog.logApplogAgentErr("ApplogUsage :: Error updating applogs monthly usage", e);
	    } finally {
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	}

	/**
	 * Example: 512 MB used of a 1 GB limit gives logsUsed 0.5, logLimitInGB 1.0, logsLeft 0.5 and
	 * logsUsedPercent 50.0. On failure only an "error" entry is set.
	 */
	public static Map<String,Object> getOverallLogsUsageDetails(){
		Map<String,Object> logsUsageMap = new HashMap<>();
		try {
			long totalUsage = getTotalLogUsageFromCache();
			// A negative cached total is clamped to 0 before conversion.
			long logsUsedBytes = Math.max(totalUsage, 0L);
			double logsUsed = getSizeInGB(logsUsedBytes);
			double logsLimit = getSizeInGB(getApplogsMaxUsageInBytes());
			double logsLeft = logsLimit - logsUsed;

			logsUsageMap.put("logsUsedPercent", getPercentage(logsUsedBytes, getApplogsMaxUsageInBytes(), 2));
			logsUsageMap.put("logsLimit", logsLimit + " " + FormatUtil.getString("esx.unit.gb"));
			logsUsageMap.put("logsLeft", formatWithUnit(logsLeft));
			logsUsageMap.put("logsUsedInGB", formatWithUnit(logsUsed));
			
			// The same figures are also stored as plain numbers, next to the unit-suffixed strings
			// above.
			logsUsageMap.put("logsUsed", logsUsed);
			
			logsUsageMap.put("logLimitInGB", logsLimit);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving overall applogs usage", e);
			logsUsageMap.put("error", e.getMessage());
		}

		return logsUsageMap;
	}

	/**
	 * The "logTypeBasedData" entry is added after the try block, so it is present even when an
	 * error cuts the processing short.
	 */
	public static Map<String, Object> getLogTypeUsage() {
	    Map<String, Object> usageData = new HashMap<>();
	    Map<String, Object> logTypeBasedData = new HashMap<>();
	    try {
	    	
	    	List<Map<String, Object>> logTypeUsageList = getApplogLogTypeUsage();
	    	//Process logtype usage and prepare logtype based data
	    	processLogTypeUsage(logTypeUsageList,logTypeBasedData);

	    	//If current server is admin server fetch and prepare probe usage data else fill usageData from the overall usage cache.
	    	if (EnterpriseUtil.isAdminServer) {
	    		processProbeUsage(usageData,logTypeBasedData);
		    }else {
	    		usageData.putAll(getOverallLogsUsageDetails());
	    	}
	    } catch (Exception e) {
	        AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving log type usage for monitor", e);
	    }

	  	usageData.put("logTypeBasedData", logTypeBasedData);
	  	return usageData;
	}

	/**
	 * Records come from getApplogLogTypeUsage, so the casts to Long match the types it stored. The
	 * output keys are set even when the list is null or empty.
	 */
	private static void processLogTypeUsage(List<Map<String, Object>> logTypeUsageList, Map<String, Object> logTypeBasedData) {
	    List<Map<String, Object>> usageLogTypeList = new ArrayList<>();
	    List<String> limitExceededLogTypes = new ArrayList<>();
	    boolean limitExceeded = false;

	    if (logTypeUsageList != null && !logTypeUsageList.isEmpty()) {
	        for (Map<String, Object> logTypeUsage : logTypeUsageList) {
	            Long logTypeId = (Long) logTypeUsage.get("LOGTYPE_ID");
	            long usageInBytes = (Long) logTypeUsage.get("USAGE");

	            if (usageInBytes <= 0) {
	                continue; // skip logtypes with zero usage
	            }

	            Map<String, Object> logTypeData = new HashMap<>();
	            String logTypeName = logTypeUsage.get("DISPLAYNAME") != null
	                    ? (String) logTypeUsage.get("DISPLAYNAME")
	                    : getLogTypeByLogId(logTypeId);

	            // A type missing from the cache falls back to the account limit, as in the loader.
	            Long cachedLimit = getMaxUploadLimitByLogId(logTypeId);
	            // Defaults to the account limit, matching what the loader stores for types without
	            // their own limit.
	            long maxLimit = cachedLimit != null ? cachedLimit : getApplogsMaxUsageInGB();
	            double usage = getSizeInGB(usageInBytes);

	            logTypeData.put("name", logTypeName);
	            logTypeData.put("usedCount", usage);
	            logTypeData.put("limit", maxLimit);

	            // A limit of 0 or below disables the check; reaching the limit exactly counts as
	            // exceeded, so 10.00 GB against a limit of 10 is flagged.
	            if (maxLimit > 0 && usage >= maxLimit) {
	                limitExceeded = true;
	                limitExceededLogTypes.add(logTypeName);
	            }

	            usageLogTypeList.add(logTypeData);
	        }

	        // sort by usage, highest first
	        usageLogTypeList.sort((a, b) ->
	            Double.compare((Double) b.get("usedCount"), (Double) a.get("usedCount")));
	    }

	    logTypeBasedData.put("showLimitExceededWarning", limitExceeded);
	    logTypeBasedData.put("limitExceededLogTypeCount", limitExceededLogTypes.size());
	    logTypeBasedData.put("limitExceededLogTypes", limitExceededLogTypes);
	    logTypeBasedData.put("usageLogTypeList", usageLogTypeList);
	}

	/**
	 * The inner join lists only usage rows that have a matching server record, and each server row
	 * shows the full account limit as its own limit.
	 */
	private static void processProbeUsage(Map<String, Object> usageData,Map<String, Object> logTypeBasedData) {

	    String query = "SELECT USAGE, SERVERID, T.SERVERNAME FROM " +
	                   "AM_APPLOG_MAS_DETAILS S INNER JOIN AM_MAS_SERVER T " +
	                   "ON S.SERVERID = T.ALLOTED_GLOBAL_RANGE";

	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try {
	        ps = AMConnectionPool.getPreparedStatement(query);
	        rs = ps.executeQuery();
	        List<Map<String, Object>> masUsageList = new ArrayList<>();

	        double totalProbeUsageGB = 0.0;
	        long totalProbeUsageBytes = 0L;
	        double accountLimitGB = getSizeInGB(getApplogsMaxUsageInBytes());

	        while (rs.next()) {
	            // Bytes and GB are summed separately: the byte sum gives an exact percentage,
	            // while the GB sum adds per-row values that getSizeInGB has already rounded up.
	            long usageInBytes = rs.getLong("USAGE");
	            double usageInGB  = getSizeInGB(usageInBytes);

	            totalProbeUsageBytes += usageInBytes;
	            totalProbeUsageGB    += usageInGB;

	            Map<String, Object> masUsage = new HashMap<>();
	            masUsage.put("name", rs.getString("SERVERNAME"));
	            masUsage.put("usedCount", usageInGB);
	            masUsage.put("limit",accountLimitGB);
	            masUsageList.add(masUsage);
	        }

	        // Example: two servers each at 1 byte show 0.01 GB apiece, so the GB total is 0.02,
	        // while the percentage from 2 bytes rounds to 0.
	        totalProbeUsageGB = BigDecimal.valueOf(totalProbeUsageGB)
	                                      .setScale(2, RoundingMode.HALF_UP)
	                                      .doubleValue();

	        double logsLimit = accountLimitGB;
	        double logsLeft  = logsLimit - totalProbeUsageGB;

	        usageData.put("logsUsedPercent", getPercentage(totalProbeUsageBytes,getApplogsMaxUsageInBytes(), 2));
	        usageData.put("logsLimit",       logsLimit + " " + FormatUtil.getString("esx.unit.gb"));
	        usageData.put("logsLeft",        formatWithUnit(logsLeft));
	        usageData.put("logsUsedInGB",    formatWithUnit(totalProbeUsageGB));
	        usageData.put("logsUsed",        totalProbeUsageGB);
	        usageData.put("logLimitInGB",    logsLimit);

	        logTypeBasedData.put("usageProbeList", masUsageList);

	    } catch (Exception e) {
	        AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving probe usage for monitor", e);
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
	}
	private static String formatWithUnit(double valueInGB) {
	    return valueInGB + " " + FormatUtil.getString("esx.unit.gb");
	}

	/**
	 * Returns the summed usage of other servers, 0 when none exist because a NULL sum reads as 0,
	 * or -1 when the query fails.
	 */
	public static long getApplogUsage(String serverId){
		PreparedStatement ps = null;
		ResultSet set = null;
		long usage = -1;
		try {
			// Sum the usage of all servers other than the given one.
			String query  = "SELECT SUM(USAGE) AS USAGE FROM AM_APPLOG_MAS_DETAILS WHERE SERVERID != ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(serverId));
			set = AMConnectionPool.executeQuery(ps);

			if(set.next()) {
				usage = set.getLong("USAGE");
			}
		}catch (Exception e){
			AMLog.logApplogAgentErr("ApplogUsage :: Error while fetching applog usage of other MAS servers", e);
			return usage;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(set,ps);
		}

		return usage;
	}
	
	/**
	 * Returns 0 for a total of zero or below and caps at 100.
	 * Example: 512 MB of 1 GB gives 50.00; results from 99.9 up show as 100.
	 */
	public static double getPercentage(long value, long total, int digitsAfterDecimals) {
	    if (total <= 0) {
	        return 0.0;
	    }
	    // If value is greater than or equal to total, cap at 100.0%
	    if (value >= total) {
	        return 100.0;
	    }
	    // The value is multiplied by 100 before dividing, so the scale sets the decimal places of
	    // the percentage itself: 1 of 3 with two digits gives 33.33.
	    BigDecimal rt = new BigDecimal(value * 100L); 
	    BigDecimal output = rt.divide(new BigDecimal(total), digitsAfterDecimals, BigDecimal.ROUND_HALF_UP);

	    double result = output.doubleValue();
	    // If result is 99.9% or higher, cap at 100.0%
	    return (result >= 99.9) ? 100.0 : result; 
	}
	
	/**
	 * Rounds up, so any nonzero usage shows at least 0.01; for example 1 byte gives
	 * 0.01 and 1.5 GB gives 1.50.
	 */
	public static double getSizeInGB(long value) {
		BigDecimal rt = new BigDecimal(value);
		// ROUND_UP rounds away from zero, so a negative value of -1 byte gives -0.01 and an exact
		// 3 GB stays 3.00.
		BigDecimal timeInSec = rt.divide(gb_in_bytes, 2, BigDecimal.ROUND_UP);
		return timeInSec.doubleValue();
	}
}
