/*
 * Hands out JDBC connections and statements from a set of named pools, choosing the pool for each
 * call from the calling thread's name and its thread-local flags. getInstance builds each missing
 * pool once from database_params.conf. Per pool, connectionpool_engine.conf decides whether it
 * runs on HikariCP or on the legacy ConnectionPool, and a failed Hikari build falls back to
 * legacy. Callers borrow through getConnection, getConnectionPool or the execute helpers, then
 * give connections back through closeConnection, closeResultSet, closePreparedStatement,
 * executeBatchandClose or releaseMetaData, which return only Hikari connections. Query failures go
 * through handleErrors, which can retry once, soft-evict and refresh the pools, or restart the
 * service when a refresh hangs.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;
import com.zaxxer.hikari.pool.ProxyConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.joor.Reflect;

/**
 * All state and methods are static. The single object built in the static block exists only to be
 * returned by getInstance to callers that expect an instance.
 */
public class AMConnectionPool{
	
	static ConnectionPool cp = null; // the store's shared pool; AMPreparedStatementHandler keeps its statements on it
	private static ConnectionPool cp1 = null; // http-nio / https-jsse-nio request threads
	private static ConnectionPool cp2 = null; // archiving and data clean up threads
	private static ConnectionPool batchcp = null; // mas_servercmd servlet and QuickSynch / FetchNow / NormalSynch threads
	private static ConnectionPool performanceCp = null; // performance tasks and performance* threads
	private static ConnectionPool readonlycp = null; // querytool threads and read-only requests
	private static ConnectionPool reportcp = null; // report-only requests
	private static ConnectionPool mypagecp = null; // to serve mypage/publishWidget/publishPage/dashboard 
	private static ConnectionPool serverUtilcp = null;	// to serve server utilization reports
	private static ConnectionPool agentcp = null; // to serve /plus requests
	/**
	 * Both are overwritten from database_params.conf on each full pass of getInstance; before the
	 * first pass dbserver holds mysql and dburl is empty.
	 */
	private static String dbserver = "mysql";
	private static String dburl = "";

	/**
	 * Stays null until getInstance sets up the shared pool cp. The swissql query and statement
	 * logging below all write through it.
	 */
	private static Logger logger = null;
	private static int trackcount = 0;
	/**
	 * Queries longer than this many characters after trimming are refused before any connection is
	 * borrowed. The static block raises the limit to 600000 when the customer-setup system
	 * property is true.
	 */
	private static int queryMaxLength = 200000;
	/**
	 * Global config key looked up in the cache by trackQuery and trackStatement. Both log only
	 * when the key is present and its value is true.
	 */
	private static final String QUERY_TRACKER_KEY = "am.query.tracker.enabled";
	/**
	 * Set while refreshConnectionPool runs, so that a second refresh request returns at once
	 * instead of starting another handler thread.
	 */
	private static boolean refreshInProgress = false;
	/**
	 * Counts closed-statement and invalid-state errors seen by handleErrors; a completed refresh
	 * sets it back to 0.
	 */
	private static int invalidStateCount = 0;
	/**
	 * Time of the last transaction-log-full mail. handleErrors compares its hour of day with the
	 * current one to decide whether to mail again.
	 */
	private static long transactionLogFullTime = 0l;
	
	private static ConnectionPool autocommitDisabledcp = null; //connections with autocommit set to false (admin server on MSSQL)
	/**
	 * Pool of 3 connections for threads whose names start with fetchDatabaseMetadata.
	 */
	private static ConnectionPool dbMetadataCp = null;

	
	/**
	 * Pool of 3 connections, used while the thread-local conf-table-creation flag is set.
	 */
	private static ConnectionPool confTablesCreationCp = null;
	
	/**
	 * Each field below is set only when connectionpool_engine.conf selects hikari for that pool
	 * and the build succeeds. When it is non-null it takes priority over the matching legacy field
	 * in connectionFrom and PoolHandle. Because the fields are volatile, a pool swapped in by
	 * hardResetHikariPool becomes visible to every thread.
	 */
	private static volatile HikariDataSource cp1Hikari = null;                	// pool name : cp1
	private static volatile HikariDataSource cp2Hikari = null;                	// pool name : cp2
	private static volatile HikariDataSource batchcpHikari = null;            	// pool name : batchcp
	private static volatile HikariDataSource performanceCpHikari = null;		// pool name : performanceCp
	private static volatile HikariDataSource readonlycpHikari = null;		// pool name : readonlycp
	private static volatile HikariDataSource reportcpHikari = null;		// pool name : reportcp
	private static volatile HikariDataSource mypagecpHikari = null;		// pool name : mypagecp
	private static volatile HikariDataSource serverUtilcpHikari = null;	// pool name : serverUtilcp
	private static volatile HikariDataSource agentcpHikari = null;		// pool name : agentcp
	private static volatile HikariDataSource dbMetadataCpHikari = null;	// pool name : dbMetadataCp
	private static volatile HikariDataSource confTablesCreationCpHikari = null;	// pool name : confTablesCreationCp
	private static volatile HikariDataSource autocommitDisabledcpHikari = null;	// pool name : autocommitDisabledcp

	/**
	 * Loaded on first use and then kept for the life of the JVM. A missing or unreadable file
	 * leaves it empty, so every pool key reads as legacy.
	 */
	private static Properties poolEngineConf = null;
	private static final String POOL_ENGINE_CONF_FILE = "connectionpool_engine.conf";
	/**
	 * Pools running on HikariCP, keyed by pool name and kept in build order. Writers lock the map
	 * itself, and readers take a copy through hikariPoolSnapshot.
	 */
	private static final Map<String, HikariDataSource> HIKARI_POOLS = new LinkedHashMap<String, HikariDataSource>();
	/**
	 * The single stats-sampling thread; once it is set, startHikariPoolWatch never starts another.
	 */
	private static Thread hikariWatchThread = null;

	// everything needed to build a pool again, captured at build time
	// so that a hard reset can rebuild an identical pool (same creds, size, test query, auto-commit)
	private static final class HikariPoolSpec {
		/**
		 * The JDBC URL and driver are not kept here; hardResetHikariPool reads them again from
		 * database_params.conf.
		 */
		final String username;
		final String password;
		final int maxSize;
		final String keepAliveQuery;
		final boolean autoCommit;
		HikariPoolSpec(String username, String password, int maxSize, String keepAliveQuery, boolean autoCommit) {
			this.username = username;
			this.password = password;
			this.maxSize = maxSize;
			this.keepAliveQuery = keepAliveQuery;
			this.autoCommit = autoCommit;
		}
	}
	/**
	 * Written by every buildHikariPool call, so a rebuilt pool replaces its own spec. It is a
	 * concurrent map, so resets on any thread can read it without the HIKARI_POOLS lock.
	 */
	private static final Map<String, HikariPoolSpec> HIKARI_POOL_SPECS = new ConcurrentHashMap<String, HikariPoolSpec>();
	/**
	 * One-shot flags, so each watch-not-started message is logged only once, even though
	 * getInstance calls startHikariPoolWatch on every full pass.
	 */
	private static boolean hikariWatchDebugOffLogged = false;
	private static boolean hikariWatchIntervalOffLogged = false;
	// cached once so the conf is not consulted again on every call
	private static volatile Boolean hikariDebug = null;
	// how long a single connection borrow must take before we log it as slow, default 1000ms
	private static volatile int hikariSlowAcquireMillis = -1;

	/**
	 * Borrows from the autocommit-disabled pool, preferring the Hikari one, which is built with
	 * autoCommit false. A legacy connection is switched off autocommit on each borrow. Returns
	 * null when neither pool exists, which is the case on anything but an MSSQL admin server, or
	 * when the borrow fails after printing the stack trace.
	 */
	public static Connection getAutoCommitDisabledConnection() {
		Connection con = null;
		if(autocommitDisabledcpHikari != null){
			try {
				con = autocommitDisabledcpHikari.getConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(autocommitDisabledcp != null){
			try {
				con = autocommitDisabledcp.getConnection();
				if(con.getAutoCommit() != false) { con.setAutoCommit(false); }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	private static final String HIKARI_LOG_PREFIX = "hikaricpdebug : AMConnectionPool : ";
	// HikariCP's own logger, set to DEBUG or INFO by applyHikariLogLevel() depending on hikari.debug
	private static final String HIKARI_LOGGER_NAME = "com.zaxxer.hikari";
	private static final AtomicBoolean HIKARI_LOG_LEVEL_APPLIED = new AtomicBoolean(false);
	// until the static init below is done we route through StartUtil.printStr(),
	// then switch to AMLog
	private static volatile boolean amLogUsable = false;
	/**
	 * Set only at the end of the static block; every path of getInstance returns it.
	 */
	private static AMConnectionPool instance = null;
	static{

		try {
			// Java runs static initialisers in textual order, so this call sees only the fields
			// declared above this block. It builds every pool while instance is still null, and
			// its return value is dropped. Its log lines go through StartUtil.printStr because
			// amLogUsable is still false.
			getInstance();
			// With the customer-setup system property true, the refused-query limit rises from
			// 200000 to 600000 characters.
			if(Boolean.getBoolean("am.hdfc.customer.setup")){
				queryMaxLength = 600000;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		instance = new AMConnectionPool();
		// the statics are all initialised now, safe to use AMLog from here on
		amLogUsable = true;
	}
	// thread names whose queries go to the batch pool
	private static final Pattern BATCH_THREAD_NAMES = Pattern.compile("^.*?(QuickSynch|FetchNow|NormalSynch).*$");

	// every HikariCP line this class produces gets the "hikaricpdebug : AMConnectionPool : " prefix first,
	// so you can grep the watch/borrow/leak/eviction logs out of the rest of the AppManager log
	private static void hikariLog(String message) {
		hikariLogLine(HIKARI_LOG_PREFIX + message);
	}

	// lines that already carry the prefix are written as they are
	private static void hikariLogLine(String line) {
		if (amLogUsable) {
			AMLog.logHikariDebug(line);
		} else {
			StartUtil.printStr(line);
		}
	}

	/**
	 * A pool runs on HikariCP only when its key, for example cp1=hikari, holds hikari in any
	 * letter case, with surrounding spaces allowed. Any other value, or no key at all, means
	 * legacy. The method is synchronized together with getPoolEngineConf, so the conf is loaded
	 * once.
	 */
	private static synchronized boolean isHikariEnabled(String poolKey) {
		String engine = getPoolEngineConf().getProperty(poolKey, "legacy");
		return "hikari".equalsIgnoreCase(engine.trim());
	}

	private static synchronized Properties getPoolEngineConf() {
		// The file is read from the conf folder under the working directory. Later calls get the
		// same object back, including the empty one left by a failed load, so edits to the file
		// take effect only after a restart.
		if (poolEngineConf == null) {
			poolEngineConf = new Properties();
			File confFile = new File(
					System.getProperty("user.dir") + File.separator + "conf" + File.separator + POOL_ENGINE_CONF_FILE);
			try (FileInputStream fis = new FileInputStream(confFile)) {
				poolEngineConf.load(fis);
				hikariLog(POOL_ENGINE_CONF_FILE + " loaded : " + poolEngineConf.toString());
			} catch (Exception e) {
				hikariLog(POOL_ENGINE_CONF_FILE + " not found/unreadable, every pool defaults to legacy. "
						+ e.getMessage());
			}
		}
		return poolEngineConf;
	}

	// tunables read from connectionpool_engine.conf, anything missing uses the default,
	// anything unparsable is logged and uses the default
	private static int getPoolEngineInt(String key, int defaultValue) {
		try {
			String value = getPoolEngineConf().getProperty(key);
			if (value == null || "".equals(value.trim())) {
				return defaultValue;
			}
			// Example: " 45000 " gives 45000. For "abc", parseInt throws NumberFormatException,
			// and the catch logs it and returns the default.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			hikariLog("bad value for '" + key + "' in " + POOL_ENGINE_CONF_FILE + ", using "
					+ defaultValue + ". " + e.getMessage());
			return defaultValue;
		}
	}

	// ms threshold above which a borrow is logged as SLOW, default 1000
	private static int getSlowAcquireMillis() {
		// A negative cached value means the conf has not been read yet. The first call stores the
		// configured value, or 1000 when none is set.
		int cached = hikariSlowAcquireMillis;
		if (cached < 0) {
			cached = getPoolEngineInt("hikari.slowAcquire.millis", 1000);
			hikariSlowAcquireMillis = cached;
		}
		return cached;
	}

	// debug flips HikariCP's own logger to DEBUG and turns on the per-borrow/per-return logs.
	// off by default
	private static boolean isHikariDebugEnabled() {
		Boolean cached = hikariDebug;
		if (cached == null) {
			// Only the text true, in any letter case, turns debug on. The answer is cached for the
			// life of the JVM, so both the Hikari logger level and the watch thread follow the
			// first value read.
			cached = "true".equalsIgnoreCase(getPoolEngineConf().getProperty("hikari.debug", "false").trim())
					? Boolean.TRUE : Boolean.FALSE;
			hikariDebug = cached;
		}
		return cached;
	}

	// sets HikariCP's own logger level once; if that fails it is tried again on the next pool build
	private static void applyHikariLogLevel() {
		if (HIKARI_LOG_LEVEL_APPLIED.get()) {
			return;
		}
		boolean debug = isHikariDebugEnabled();
		Level level = debug ? Level.DEBUG : Level.INFO;
		try {
			Configurator.setLevel(HIKARI_LOGGER_NAME, level);
			HIKARI_LOG_LEVEL_APPLIED.set(true);
			hikariLog("hikari.debug=" + debug + " : logger '" + HIKARI_LOGGER_NAME + "' set to " + level);
		} catch (Throwable t) {
			hikariLog("could not set logger '" + HIKARI_LOGGER_NAME + "' to " + level
					+ ", HikariCP's own logging stays at whatever log4j_conf.xml gave it, will retry on the next pool build. Error : "
					+ t);
		}
	}

	// builds and registers a HikariCP pool, returns null on failure so the caller falls back to the legacy pool
	private static HikariDataSource buildHikariPool(String poolKey, String url, String user, String pass, String driver,
			int maxSize, String keepAliveQuery, boolean autoCommit) {
		// Timeouts are read from connectionpool_engine.conf in milliseconds. The defaults are 30 s
		// to borrow, 10 min idle, 30 min maximum lifetime and 5 s validation. Leak detection stays
		// off unless a positive threshold is configured.
		try {
			applyHikariLogLevel();
			HikariConfig hc = new HikariConfig();
			hc.setJdbcUrl(url);
			hc.setUsername(user);
			hc.setPassword(pass);
			hc.setDriverClassName(driver);
			hc.setPoolName(poolKey);
			hc.setMaximumPoolSize(maxSize);
			hc.setConnectionTestQuery(keepAliveQuery);
			hc.setAutoCommit(autoCommit);
			hc.setRegisterMbeans(true);
			hc.setConnectionTimeout(getPoolEngineInt("hikari.connectionTimeout.millis", 30000));
			hc.setIdleTimeout(getPoolEngineInt("hikari.idleTimeout.millis", 600000));
			hc.setMaxLifetime(getPoolEngineInt("hikari.maxLifetime.millis", 1800000));
			hc.setValidationTimeout(getPoolEngineInt("hikari.validationTimeout.millis", 5000));
			int leakThreshold = getPoolEngineInt("hikari.leakDetectionThreshold.millis", 0);
			if (leakThreshold > 0) {
				hc.setLeakDetectionThreshold(leakThreshold);
			}
			// Constructing the datasource starts the pool and can throw, for instance when the
			// driver class or the first connection fails. The catch then returns null, and the
			// caller builds the legacy pool instead.
			HikariDataSource ds = new HikariDataSource(hc);
			// Putting the pool under its key replaces any earlier entry. This is how a hard reset
			// swaps the closed pool out of the map and out of the watch output.
			synchronized (HIKARI_POOLS) {
				HIKARI_POOLS.put(poolKey, ds);
			}
			HIKARI_POOL_SPECS.put(poolKey, new HikariPoolSpec(user, pass, maxSize, keepAliveQuery, autoCommit));
			hikariLog("'" + poolKey + "' switched to HikariCP (maxPoolSize=" + maxSize + ", connectionTimeout="
					+ ds.getConnectionTimeout() + "ms, idleTimeout=" + ds.getIdleTimeout() + "ms, maxLifetime="
					+ ds.getMaxLifetime() + "ms, validationTimeout=" + ds.getValidationTimeout()
					+ "ms, leakDetectionThreshold=" + leakThreshold + "ms)");
			if (isHikariDebugEnabled()) {
				hikariLog("'" + poolKey + "' config : minimumIdle=" + ds.getMinimumIdle() + ", maximumPoolSize="
						+ ds.getMaximumPoolSize() + ", connectionTimeout=" + ds.getConnectionTimeout()
						+ "ms, idleTimeout=" + ds.getIdleTimeout() + "ms, maxLifetime=" + ds.getMaxLifetime()
						+ "ms, validationTimeout=" + ds.getValidationTimeout() + "ms, autoCommit=" + ds.isAutoCommit()
						+ ", testQuery=" + keepAliveQuery);
			}
			return ds;
		} catch (Exception e) {
			hikariLog("failed to start HikariCP for '" + poolKey + "', staying on legacy pool. Error : "
					+ e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True when either engine's pool exists. getInstance uses it for the fast path and to avoid
	 * building any pool twice.
	 */
	private static boolean poolBuilt(ConnectionPool legacy, HikariDataSource hikari) {
		return legacy != null || hikari != null;
	}

	// borrows from the Hikari pool when there is one (timing the borrow), otherwise from the legacy pool
	private static Connection connectionFrom(ConnectionPool legacy, HikariDataSource hikari) throws SQLException {
		// Without a Hikari pool, the legacy pool is used directly. When both are null this throws
		// a NullPointerException, which getConnection catches.
		if (hikari == null) {
			return legacy.getConnection();
		}
		long start = System.nanoTime();
		try {
			Connection con = hikari.getConnection();
			long waited = elapsedMillis(start);
			// Example: with the default 1000 ms threshold, a borrow that waits 1500 ms is logged
			// as SLOW together with the live pool numbers, whether or not debug is on. A 20 ms
			// borrow is logged only when debug is on.
			if (waited >= getSlowAcquireMillis()) {
				hikariLog("SLOW borrow from '" + hikari.getPoolName() + "' took " + waited + " ms. " + statsOf(hikari));
			} else if (isHikariDebugEnabled()) {
				hikariLog("borrowed from '" + hikari.getPoolName() + "' in " + waited + " ms. " + statsOf(hikari));
			}
			return con;
		} catch (SQLException e) {
			hikariLog("FAILED to borrow from '" + hikari.getPoolName() + "' after " + elapsedMillis(start) + " ms. "
					+ statsOf(hikari) + ". Error : " + e.getMessage());
			throw e;
		}
	}

	private static long elapsedMillis(long startNanos) {
		// Integer division drops the remainder; for example 1,499,999,999 ns gives 1499 ms.
		return (System.nanoTime() - startNanos) / 1000000L;
	}

	/**
	 * One value per pool that resolvePoolTarget can choose. DEFAULT stands for the shared pool cp.
	 */
	private enum PoolTarget {
		DB_METADATA,
		PERFORMANCE,
		READONLY,
		AGENT,
		SERVER_UTIL,
		REPORT,
		MYPAGE,
		CONF_TABLES_CREATION,
		BATCH,
		CP1,
		CP2,
		DEFAULT
	}

	// picks the pool for the current thread from its name and thread-local flags
	private static PoolTarget resolvePoolTarget(boolean forExplicitConnection) {
		// The checks run in order and the first match wins. Example: a thread named
		// "http-nio-8080-exec-4 /MyPage.do" with no flags set is not a performance or querytool
		// thread and has no /plus, so it reaches the MyPage check and gets MYPAGE before the
		// http-nio check could give CP1. forExplicitConnection is true only when called from
		// getConnection. It adds the read-only flag, an early /plus check ahead of the server-util
		// check, and /showHistoryData.do to the report check.
		String name = Thread.currentThread().getName();
		// Metadata threads are checked first, so they reach dbMetadataCp even when the performance
		// flag is also set.
		if (name != null && name.startsWith("fetchDatabaseMetadata")) {
			return PoolTarget.DB_METADATA;
		}
		// The performance thread-local flag, or a name starting with performance, skips every
		// other check and lands on PERFORMANCE at the end.
		if (!MyThreadLocal.getperformanceTask() && (name == null || !name.startsWith("performance"))) {
			if ((forExplicitConnection && MyThreadLocal.getReadOnlyCP()) || (name != null && name.startsWith("querytool"))) {
				return PoolTarget.READONLY;
			}
			if (forExplicitConnection && name != null && name.contains("/plus")) {
				return PoolTarget.AGENT;
			}
			// The server-util flag counts only when the customer-setup system property is true.
			if (Boolean.getBoolean("am.hdfc.customer.setup") && MyThreadLocal.getServerUtilReport()) {
				return PoolTarget.SERVER_UTIL;
			}
			if (name != null && name.contains("/plus")) {
				return PoolTarget.AGENT;
			}
			if (Boolean.getBoolean("am.hdfc.customer.setup") && name != null && (name.contains("/showReports.do")
					|| (forExplicitConnection && name.contains("/showHistoryData.do")))) {
				return PoolTarget.REPORT;
			}
			// Conf-table creation takes priority over the report-only flag and over every name
			// check below it.
			if (MyThreadLocal.getConfMonitorTableCreation()) {
				return PoolTarget.CONF_TABLES_CREATION;
			}
			if (Boolean.getBoolean("am.report.only.cp.enabled") && MyThreadLocal.getReportOnlyCP()) {
				return PoolTarget.REPORT;
			}
			if (name != null && (name.contains("/MyPage.do") || name.contains("/dashboard.do")
					|| name.contains("/publishWidget.do") || name.contains("/publishPage.do"))) {
				return PoolTarget.MYPAGE;
			}
			if (name != null && name.contains("/servlet/mas_servercmd")) {
				return PoolTarget.BATCH;
			}
			// Request threads not matched by any check above land on cp1.
			if (name != null && (name.contains("http-nio") || name.contains("https-jsse-nio"))) {
				return PoolTarget.CP1;
			}
			// Archiving is matched as a prefix, and DataCleanUpProcess anywhere in the name.
			if (name != null && (name.startsWith("Archiving") || name.indexOf("DataCleanUpProcess") != -1)) {
				return PoolTarget.CP2;
			}
			if (name != null && BATCH_THREAD_NAMES.matcher(name).matches()) {
				return PoolTarget.BATCH;
			}
			// Any thread left unmatched, including one with a null name, uses the shared pool cp.
			return PoolTarget.DEFAULT;
		}
		return PoolTarget.PERFORMANCE;
	}

	// wraps either a legacy pool or a Hikari pool behind the ConnectionPool calls this class uses
	private static final class PoolHandle {
		/**
		 * Only one of the two fields is used: the Hikari pool when it is non-null, otherwise the
		 * legacy one.
		 */
		private final ConnectionPool legacy;
		private final HikariDataSource hikari;

		private PoolHandle(ConnectionPool legacy, HikariDataSource hikari) {
			this.legacy = legacy;
			this.hikari = hikari;
		}

		Connection getConnection() throws SQLException {
			return AMConnectionPool.connectionFrom(legacy, hikari);
		}

		/**
		 * On the Hikari path the handle only routes the call. The batch runs on whatever
		 * connection the statement was prepared on, and any failure becomes an NmsStorageException
		 * that carries the original cause.
		 */
		int[] executeBatch(PreparedStatement pt) throws NmsStorageException, UserTransactionException {
			if (hikari == null) {
				return legacy.executeBatch(pt);
			}
			try {
				return pt.executeBatch();
			} catch (Exception e) {
				throw new NmsStorageException(e.getMessage(), e);
			}
		}

		/**
		 * Same routing as executeBatch: on the Hikari path the statement runs itself, and failures
		 * are wrapped in NmsStorageException.
		 */
		int executeUpdate(PreparedStatement pt) throws NmsStorageException, UserTransactionException {
			if (hikari == null) {
				return legacy.executeUpdate(pt);
			}
			try {
				return pt.executeUpdate();
			} catch (Exception e) {
				throw new NmsStorageException(e.getMessage(), e);
			}
		}

		// on success the connection stays with the statement and is given back when the statement is closed
		PreparedStatement getPreparedStatement(String qry) throws NmsStorageException, UserTransactionException {
			if (hikari == null) {
				return legacy.getPreparedStatement(qry);
			}
			Connection con = null;
			try {
				con = getConnection();
				PreparedStatement ps = con.prepareStatement(qry);
				// Clearing con hands the connection over to the statement. The finally then
				// returns it to the pool only when prepareStatement failed; otherwise
				// closePreparedStatement gives it back later.
				con = null;
				return ps;
			} catch (SQLException e) {
				throw new NmsStorageException(e.getMessage(), e);
			} finally {
				AMConnectionPool.closeConnection(con);
			}
		}

		ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException {
			if (hikari == null) {
				return legacy.executeQuery(ps);
			}
			try {
				return ps.executeQuery();
			} catch (SQLException e) {
				throw new NmsStorageException(e.getMessage(), e);
			}
		}

		/**
		 * The boolean is passed only to the legacy pool. On the Hikari path the query runs through
		 * execute, and the open statement is returned still holding its connection, which
		 * closeStatement gives back.
		 */
		Statement query(String qry, boolean boo) throws NmsStorageException, UserTransactionException {
			if (hikari == null) {
				return legacy.query(qry, boo);
			}
			Connection con = null;
			try {
				con = getConnection();
				Statement stmt = con.createStatement();
				stmt.execute(qry);
				con = null;
				return stmt;
			} catch (SQLException e) {
				throw new NmsStorageException(e.getMessage(), e);
			} finally {
				AMConnectionPool.closeConnection(con);
			}
		}

		/**
		 * On the Hikari path the borrowed connection stays open behind the returned metadata;
		 * releaseMetaData gives it back through dbmd.getConnection().
		 */
		DatabaseMetaData getMetaData() throws SQLException, UserTransactionException {
			if (hikari == null) {
				return legacy.getMetaData();
			}
			Connection con = null;
			try {
				con = getConnection();
				DatabaseMetaData metaData = con.getMetaData();
				con = null;
				return metaData;
			} finally {
				AMConnectionPool.closeConnection(con);
			}
		}
	}

	// points the field of the named pool at the given datasource, returns false if the pool name isn't one we know
	private static boolean setHikariField(String poolKey, HikariDataSource ds) {
		// The keys here must match the pool names that getInstance passes to buildHikariPool.
		// Otherwise a hard reset of that pool closes the new pool and leaves the pool down.
		if ("cp1".equals(poolKey)) {
			cp1Hikari = ds;
		} else if ("cp2".equals(poolKey)) {
			cp2Hikari = ds;
		} else if ("batchcp".equals(poolKey)) {
			batchcpHikari = ds;
		} else if ("performanceCp".equals(poolKey)) {
			performanceCpHikari = ds;
		} else if ("readonlycp".equals(poolKey)) {
			readonlycpHikari = ds;
		} else if ("reportcp".equals(poolKey)) {
			reportcpHikari = ds;
		} else if ("mypagecp".equals(poolKey)) {
			mypagecpHikari = ds;
		} else if ("serverUtilcp".equals(poolKey)) {
			serverUtilcpHikari = ds;
		} else if ("agentcp".equals(poolKey)) {
			agentcpHikari = ds;
		} else if ("dbMetadataCp".equals(poolKey)) {
			dbMetadataCpHikari = ds;
		} else if ("confTablesCreationCp".equals(poolKey)) {
			confTablesCreationCpHikari = ds;
		} else if ("autocommitDisabledcp".equals(poolKey)) {
			autocommitDisabledcpHikari = ds;
		} else {
			// unknown pool name -- returning false lets the caller close the rebuilt pool
			hikariLog("setHikariField() has no field for pool '" + poolKey
					+ "' -- the rebuilt datasource cannot be wired in. Add a branch for it here.");
			return false;
		}
		return true;
	}

	// snapshot under the same lock buildHikariPool() uses to add, so a concurrent build/reset can't
	// hand us a half-written map or blow up with ConcurrentModificationException mid-iteration
	private static Map<String, HikariDataSource> hikariPoolSnapshot() {
		synchronized (HIKARI_POOLS) {
			return new LinkedHashMap<String, HikariDataSource>(HIKARI_POOLS);
		}
	}

	// names of the pools currently running on HikariCP, sorted
	public static Set<String> getKnownHikariPools() {
		// The TreeSet sorts names alphabetically, so batchcp comes before cp1 whatever the build
		// order was.
		return new TreeSet<String>(hikariPoolSnapshot().keySet());
	}

	// closes the named Hikari pool outright, active connections included, and builds it again from its recorded spec.
	// returns a status line for the caller
	public static String hardResetHikariPool(String poolKey) {
		// The steps run in a fixed order. The method first checks that the pool exists and has a
		// spec, then samples the stats, then reads the URL and driver, and only after that closes
		// the old pool. So a missing pool, a missing spec or an unreadable conf leaves the running
		// pool untouched.
		HikariDataSource existing = hikariPoolSnapshot().get(poolKey);
		if (existing == null) {
			return HIKARI_LOG_PREFIX + "'" + poolKey
					+ "' is not currently running on HikariCP, nothing to reset (check conf/connectionpool_engine.conf)";
		}
		HikariPoolSpec spec = HIKARI_POOL_SPECS.get(poolKey);
		if (spec == null) {
			return HIKARI_LOG_PREFIX + "'" + poolKey
					+ "' has no recorded build spec, refusing to reset -- restart AppManager instead";
		}
		String before = statsOf(existing);
		hikariLog("'" + poolKey
				+ "' HARD RESET requested -- aborting every connection, including active ones. Before : " + before);
		String url;
		String driver;
		try {
			String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator
					+ "database_params.conf";
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
			url = dbpp.getURL();
			driver = dbpp.getDriverName();
		} catch (Exception e) {
			hikariLog("'" + poolKey + "' HARD RESET aborted -- could not read database_params.conf. Error : "
					+ e.getMessage());
			return HIKARI_LOG_PREFIX + "'" + poolKey
					+ "' reset aborted, database_params.conf unreadable : " + e.getMessage();
		}
		try {
			// Closing also aborts borrowed connections, so threads that are mid-query on this pool
			// fail. A close error is logged, and the rebuild goes ahead anyway.
			existing.close();
		} catch (Exception e) {
			hikariLog("'" + poolKey + "' error while closing for hard reset, rebuilding anyway. Error : "
					+ e.getMessage());
		}
		// The URL and driver come fresh from the conf, while the credentials, size, test query and
		// auto-commit setting come from the spec. buildHikariPool also registers the new pool and
		// its spec under the same key.
		HikariDataSource fresh = buildHikariPool(poolKey, url, spec.username, spec.password, driver, spec.maxSize,
				spec.keepAliveQuery, spec.autoCommit);
		if (fresh == null) {
			hikariLog("'" + poolKey
					+ "' HARD RESET closed the old pool but failed to rebuild -- pool is now DOWN until AppManager is restarted");
			return HIKARI_LOG_PREFIX + "'" + poolKey
					+ "' old pool closed but rebuild FAILED -- this pool is down, restart AppManager";
		}
		// Until the field is set, borrows still reach the closed pool object and fail; from this
		// point on they go to the fresh pool.
		if (!setHikariField(poolKey, fresh)) {
			try {
				fresh.close();
			} catch (Exception e) {
				hikariLog("'" + poolKey + "' could not close the orphaned rebuilt pool. Error : " + e.getMessage());
			}
			hikariLog("'" + poolKey
					+ "' HARD RESET failed -- setHikariField() has no branch for this pool name, so the rebuilt pool could not be wired in. This pool is now DOWN until AppManager is restarted.");
			return HIKARI_LOG_PREFIX + "'" + poolKey
					+ "' reset FAILED -- no field mapping for this pool name, pool is down, restart AppManager";
		}
		try {
			// Pauses 200 ms before the After sample. An interrupt cuts the pause short and
			// restores the thread's interrupt flag.
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String after = statsOf(fresh);
		hikariLog("'" + poolKey + "' HARD RESET complete. After : " + after);
		return HIKARI_LOG_PREFIX + "'" + poolKey + "' hard reset complete.\nBefore : " + before
				+ "\nAfter  : " + after;
	}

	// compact live numbers for a pool -- tells us instantly whether a timeout happened because we ran
	// out of slots (active == max) or because something was already broken/latent (active well under max)
	private static String statsOf(HikariDataSource ds) {
		try {
			HikariPoolMXBean mx = ds.getHikariPoolMXBean();
			return "active=" + mx.getActiveConnections()
					+ " idle=" + mx.getIdleConnections()
					+ " total=" + mx.getTotalConnections()
					+ " waiting=" + mx.getThreadsAwaitingConnection()
					+ " max=" + ds.getMaximumPoolSize();
		} catch (Exception e) {
			return "stats unavailable (" + e.getMessage() + ")";
		}
	}

	// every pool running on Hikari, one per line -- used by the watch loop
	// below and by the soft-evict diagnostics call
	public static String getHikariPoolStats() {
		Map<String, HikariDataSource> pools = hikariPoolSnapshot();
		// With no Hikari pool, the result is a single line pointing at the conf file. Otherwise
		// there is one prefixed line per pool, in build order.
		if (pools.isEmpty()) {
			return "hikaricpdebug : AMConnectionPool : no pool is running on HikariCP (check conf/"
					+ POOL_ENGINE_CONF_FILE + ")";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, HikariDataSource> entry : pools.entrySet()) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(HIKARI_LOG_PREFIX)
					.append("watch pool='").append(entry.getKey()).append("' ")
					.append(statsOf(entry.getValue()));
		}
		return sb.toString();
	}

	// BEFORE-sample, then soft-evict, then an AFTER-sample taken immediately. Connections in use
	// are only replaced once returned, so active>0 remaining here is expected, not a failure.
	// use hardResetHikariPool() for the variant that force-closes active connections too
	public static String softEvictHikariPoolsForDiagnostics() {
		// Both samples cover every Hikari pool. With none, both samples are the no-pool line and
		// nothing is evicted.
		String before = getHikariPoolStats();
		softEvictAllHikariPools();
		String after = getHikariPoolStats();
		return "BEFORE :\n" + before
				+ "\n\nsoft-eviction issued -- idle connections replaced immediately, active ones replaced as each returns"
				+ "\n\nAFTER (sampled immediately after issuing) :\n" + after;
	}

	private static synchronized void startHikariPoolWatch() {
		// Returns at once when a watch thread already exists or no pool runs on Hikari. Since
		// getInstance calls this on every full pass, the watch starts on the first pass that finds
		// a Hikari pool, provided debug is on.
		if (hikariWatchThread != null || hikariPoolSnapshot().isEmpty()) {
			return;
		}
		// the periodic stats sample only runs with hikari.debug on
		final boolean debug = isHikariDebugEnabled();
		if (!debug) {
			if (!hikariWatchDebugOffLogged) {
				hikariWatchDebugOffLogged = true;
				hikariLog("Hikari pool watch not started (hikari.debug=false)");
			}
			return;
		}
		// The interval is read once, when the thread is built. For example, 60 gives a 60000 ms
		// sleep before each sample, and 0 or less turns the watch off.
		final int intervalSeconds = getPoolEngineInt("hikari.watch.interval.seconds", 60);
		if (intervalSeconds <= 0) {
			if (!hikariWatchIntervalOffLogged) {
				hikariWatchIntervalOffLogged = true;
				hikariLog("Hikari pool watch disabled (hikari.watch.interval.seconds=" + intervalSeconds + ")");
			}
			return;
		}
		hikariWatchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop sleeps first, so the first sample appears one interval after the start.
				// Errors other than an interrupt are logged, and the loop continues.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(intervalSeconds * 1000L);
						hikariLogLine(getHikariPoolStats());
					} catch (InterruptedException ie) {
						// hit only when the daemon thread is interrupted -- exit, leave Hikari pools untouched
						Thread.currentThread().interrupt();
						break;
					} catch (Exception e) {
						hikariLog("Hikari pool watch hit an error, continuing. Error : " + e.getMessage());
					}
				}
			}
		});
		hikariWatchThread.setName("AMConnectionPool-HikariPoolWatch");
		// As a daemon thread, it does not keep the JVM alive at shutdown.
		hikariWatchThread.setDaemon(true);
		hikariWatchThread.start();
		hikariLog("Hikari pool watch started, sampling every " + intervalSeconds + "s for pools "
				+ hikariPoolSnapshot().keySet());
	}
	
	/**
	 * Builds whichever pools are missing and returns the shared instance. Each pool is guarded by
	 * poolBuilt, so repeated calls never rebuild one. Any exception is printed, and the instance
	 * is returned with the remaining pools unbuilt.
	 */
	public static AMConnectionPool getInstance(){
		try{
			// fast path -- everything already built, nothing to do
			if ((cp != null)
					&& poolBuilt(cp1, cp1Hikari)
					&& poolBuilt(cp2, cp2Hikari)
					&& poolBuilt(performanceCp, performanceCpHikari)
					&& poolBuilt(readonlycp, readonlycpHikari)
					&& poolBuilt(mypagecp, mypagecpHikari)
					&& poolBuilt(agentcp, agentcpHikari)
					&& (!Boolean.getBoolean("am.hdfc.customer.setup") || poolBuilt(serverUtilcp, serverUtilcpHikari))
					&& (!Boolean.getBoolean("am.report.only.cp.enabled") || poolBuilt(reportcp, reportcpHikari))) {
				// An admin server also needs the autocommit-disabled pool before the fast path
				// returns. That pool is built only on MSSQL, so on any other database an admin
				// server re-reads database_params.conf on every call, while the poolBuilt guards
				// keep the existing pools.
				if (EnterpriseUtil.isAdminServer() && poolBuilt(autocommitDisabledcp, autocommitDisabledcpHikari)) {
					return instance;
				}
				else if (!EnterpriseUtil.isAdminServer()){
					return instance;
				}

			}
			String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
			String mysqlurl = dbpp.getURL();
			String username = dbpp.getUserName();
			String password = dbpp.getPassword();
			String drivername = dbpp.getDriverName();
			dbserver = dbpp.getDatabaseName();
			dburl = mysqlurl;
			
			// A missing credential, or the literal text null in the conf, becomes an empty string.
			if(username == null || username.equalsIgnoreCase("null")) { username = ""; }
			if(password == null || password.equalsIgnoreCase("null")) { password = ""; }
			// Kerberos URLs set up the MSSQL Kerberos parameters. Native-authentication or SSO
			// URLs clear both credentials before any pool is built.
			if(mysqlurl.indexOf("authenticationScheme=JavaKerberos") != -1 || mysqlurl.indexOf("useKerberos=true") != -1){
				new DBSocketConnection().configureKerberosParametersForMSSQL(new Properties());
			}else if(mysqlurl.indexOf("authenticationScheme=NativeAuthentication") != -1 || mysqlurl.indexOf("useJtdsSSO=true") != -1){
				username = "";
				password = "";
			}
			
			// cp1 is sized larger on the admin server
			if (!poolBuilt(cp1, cp1Hikari)) {
				int cp1Size;
				// Example: an admin server with the customer-setup property true gets 25
				// connections and 15 without it; other servers get 20 or 10.
				if (EnterpriseUtil.isAdminServer()) {
					cp1Size = Boolean.getBoolean("am.hdfc.customer.setup") ? 25 : 15;
				} else {
					cp1Size = Boolean.getBoolean("am.hdfc.customer.setup") ? 20 : 10;
				}
				// When Hikari is not selected or its build fails, cp1Hikari stays null, and a
				// legacy pool of the same size with the same keep-alive query is built instead.
				// Every pool below follows the same pattern.
				if (isHikariEnabled("cp1")) {
					cp1Hikari = buildHikariPool("cp1", mysqlurl, username, password, drivername, cp1Size, "select count(*) from ManagedObject", true);
				}
				if (cp1Hikari == null) {
					cp1 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, cp1Size, null);
					cp1.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			if (!poolBuilt(cp2, cp2Hikari)) {
				// 6 connections, or 10 with the customer-setup property.
				int cp2Size = Boolean.getBoolean("am.hdfc.customer.setup") ? 10 : 6;
				if (isHikariEnabled("cp2")) {
					cp2Hikari = buildHikariPool("cp2", mysqlurl, username, password, drivername, cp2Size, "select count(*) from ManagedObject", true);
				}
				if (cp2Hikari == null) {
					cp2 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, cp2Size, null);
					cp2.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			// Built only when the report-only system property is on: 5 connections, or 15 with the
			// customer-setup property.
			if (Boolean.getBoolean("am.report.only.cp.enabled") && !poolBuilt(reportcp, reportcpHikari)) {
				int numberOfConnections = 5;
				if ((Boolean.getBoolean("am.hdfc.customer.setup"))) {
					numberOfConnections = 15;
				}
				if (isHikariEnabled("reportcp")) {
					reportcpHikari = buildHikariPool("reportcp", mysqlurl, username, password, drivername, numberOfConnections, "select count(*) from ManagedObject", true);
				}
				if (reportcpHikari == null) {
					reportcp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, numberOfConnections, null);
					reportcp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			if (!poolBuilt(mypagecp, mypagecpHikari)) {
				// The size is 10 by default and 15 on an admin server. It is 20 whenever the
				// customer-setup property is true, because that check runs last and overrides the
				// admin size.
				int numberOfConnections = 10;
				if(EnterpriseUtil.isAdminServer()){
					numberOfConnections = 15;
				}
				if((Boolean.getBoolean("am.hdfc.customer.setup"))){
					numberOfConnections = 20;
				}
				if (isHikariEnabled("mypagecp")) {
					mypagecpHikari = buildHikariPool("mypagecp", mysqlurl, username, password, drivername, numberOfConnections, "select count(*) from ManagedObject", true);
				}
				if (mypagecpHikari == null) {
					mypagecp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, numberOfConnections, null);
					mypagecp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			// Built only with the customer-setup property, at a fixed 15 connections.
			if((Boolean.getBoolean("am.hdfc.customer.setup")) && !poolBuilt(serverUtilcp, serverUtilcpHikari)){
				if (isHikariEnabled("serverUtilcp")) {
					serverUtilcpHikari = buildHikariPool("serverUtilcp", mysqlurl, username, password, drivername, 15, "select count(*) from ManagedObject", true);
				}
				if (serverUtilcpHikari == null) {
					serverUtilcp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 15, null);
					serverUtilcp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			// agentcp gets 5 connections, and batchcp below gets 10.
			if (!poolBuilt(agentcp, agentcpHikari)) {
				if (isHikariEnabled("agentcp")) {
					agentcpHikari = buildHikariPool("agentcp", mysqlurl, username, password, drivername, 5, "select count(*) from ManagedObject", true);
				}
				if (agentcpHikari == null) {
					agentcp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 5, null);
					agentcp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			if (!poolBuilt(batchcp, batchcpHikari)) {
				if (isHikariEnabled("batchcp")) {
					batchcpHikari = buildHikariPool("batchcp", mysqlurl, username, password, drivername, 10, "select count(*) from ManagedObject", true);
				}
				if (batchcpHikari == null) {
					batchcp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 10, null);
					batchcp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			if (!poolBuilt(readonlycp, readonlycpHikari)) {
				// dedicated read-only credentials when configured, otherwise the main ones (rouser on pgsql)
				String roUser = username;
				String roPass = password;
				if(dbpp.getROUserName() != null && !"".equals(dbpp.getROUserName().trim())){
					roUser = dbpp.getROUserName().trim();
				}else{
					if(!"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
						roUser = username;
					}else{
						 roUser = "rouser";
					}
				}
				if(dbpp.getROPassword() != null && !"".equals(dbpp.getROPassword().trim())){
					roPass = dbpp.getROPassword().trim();
				}else{
					if(!"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))){
						roPass = password;
					}else{
						roPass = "apmrouser";
					}
				}
				if (isHikariEnabled("readonlycp")) {
					readonlycpHikari = buildHikariPool("readonlycp", mysqlurl, roUser, roPass, drivername, 5, "select count(*) from ManagedObject", true);
				}
				if (readonlycpHikari == null) {
					readonlycp = new ConnectionPool(mysqlurl, roUser, roPass, drivername, false, 0, 5, null);
					readonlycp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			// performanceCp gets 5 connections; dbMetadataCp and confTablesCreationCp below get 3
			// each.
			if (!poolBuilt(performanceCp, performanceCpHikari)) {
				if (isHikariEnabled("performanceCp")) {
					performanceCpHikari = buildHikariPool("performanceCp", mysqlurl, username, password, drivername, 5, "select count(*) from ManagedObject", true);
				}
				if (performanceCpHikari == null) {
					performanceCp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 5, null);
					performanceCp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			if (!poolBuilt(dbMetadataCp, dbMetadataCpHikari)) { // database metadata fetching threads are routed through the dedicated pool 'dbMetadataCp'
				if (isHikariEnabled("dbMetadataCp")) {
					dbMetadataCpHikari = buildHikariPool("dbMetadataCp", mysqlurl, username, password, drivername, 3, "select count(*) from ManagedObject", true);
				}
				if (dbMetadataCpHikari == null) {
					dbMetadataCp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 3, null);
					dbMetadataCp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			if (!poolBuilt(confTablesCreationCp, confTablesCreationCpHikari)) { // It is similar to dbMetadataCp. Configuration table creation is routed through the dedicated pool 'confTablesCreationCp'
				if (isHikariEnabled("confTablesCreationCp")) {
					confTablesCreationCpHikari = buildHikariPool("confTablesCreationCp", mysqlurl, username, password, drivername, 3, "select count(*) from ManagedObject", true);
				}
				if (confTablesCreationCpHikari == null) {
					confTablesCreationCp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 3, null);
					confTablesCreationCp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			// Only an admin server on MSSQL gets this pool. The Hikari version is built with
			// auto-commit off, and legacy connections are switched off on each borrow in
			// getAutoCommitDisabledConnection.
			if (!poolBuilt(autocommitDisabledcp, autocommitDisabledcpHikari) && EnterpriseUtil.isAdminServer() && "mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
				if (isHikariEnabled("autocommitDisabledcp")) {
					autocommitDisabledcpHikari = buildHikariPool("autocommitDisabledcp", mysqlurl, username, password, drivername, 15, "select count(*) from ManagedObject", false);
				}
				if (autocommitDisabledcpHikari == null) {
					autocommitDisabledcp = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 15, null);
					autocommitDisabledcp.startConnectionMaintainer("select count(*) from ManagedObject");
				}
			}
			// cp is the shared default pool from the NMS layer; a tool run outside the server has
			// no NMS layer and gets a pool of its own. Its setup also attaches the swissql log
			// handler that trackQuery() and trackStatement() write to.
			if (cp == null){
				// When NmsUtil.relapi is non-null, cp is the pool it returns; otherwise cp is a
				// new legacy pool of 5.
				cp = NmsUtil.relapi != null ? NmsUtil.relapi.getConnectionPool() : new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 5, null);
				try{
					logger = Logger.getLogger(AMConnectionPool.class.getName());
					// Logs go to a logs folder beside the working directory, or to
					// Constants.logsDirectory when the OEM product name matches one fixed value.
					String logDir = System.getProperty("user.dir")+File.separator+".."+File.separator+"logs"+File.separator;
					if(OEMUtil.getOEMString("product.name") != null && OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")) {
						logDir =  Constants.logsDirectory;
					}
					// java.util.logging fills in %u and %g with unique and generation numbers. The
					// handler rotates over 10 files of about 3,000,000 bytes each and appends
					// across restarts.
					FileHandler fh = new FileHandler(logDir+"swissql%u%g.log", 3000000, 10, true);
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
					// With parent handlers off, these lines go only to the swissql files and not
					// to the console or root log.
					logger.setUseParentHandlers(false);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			// start only once we know which pools are Hikari based -- does nothing if there are none
			startHikariPoolWatch();
		}catch(Exception e){
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * The swissql flag is ignored; this overload only forwards the query.
	 */
	public static int executeUpdateStmt(String qry, boolean swissql) throws SQLException {
		return executeUpdateStmt(qry);
	}

	public static ResultSet executeQueryStmt(String qry) throws SQLException {
		return executeQueryStmt(qry, false);
	}

	/**
	 * Runs the statement through the handle for the calling thread's pool, and logs it with its
	 * time even when it throws.
	 */
	public static int executeUpdateStmt(PreparedStatement stmt) throws NmsStorageException, UserTransactionException {
		long start = System.currentTimeMillis();
		try {
			return getConnectionPool().executeUpdate(stmt);
		} finally {
			trackStatement("[PS-UPDATE]", stmt, System.currentTimeMillis() - start);
		}
	}

	/**
	 * Borrows a connection for the calling thread, runs the query and hands back the open result
	 * set. The caller must close it with closeResultSet, which returns the connection. On a SQL
	 * failure, handleErrors may supply a result set from a one-off retry, which is returned
	 * instead of throwing.
	 */
	public static ResultSet executeQueryStmt(String qry, boolean scrollable) throws SQLException {
		String name = Thread.currentThread().getName();
		long start = System.currentTimeMillis();
		ResultSet rs = null;
		Connection con = null;
		boolean handedOff = false; // set once rs goes back to the caller, who then owns the connection
		int length = qry.trim().length();
		// The length check runs before anything is borrowed. For example, a 250000-character query
		// under the default limit of 200000 is refused with a stack dump, a log line and a
		// SQLException.
		if(length > queryMaxLength){
			Thread.dumpStack();
			logger.log(java.util.logging.Level.SEVERE, "[SQL ERROR] SQL Query execution skipped as the length of the query is more than "+queryMaxLength+" characters. SQL query: "+FormatUtil.hideSensitiveData(qry)); //No I18N
			throw new SQLException("SQL Query execution skipped as the length of the query is more than "+queryMaxLength+" characters"); //No I18N
		}
		try{
			long starttime = System.currentTimeMillis();

			// Only threads whose names start with http are counted, and only while
			// Constants.trackQuery is on; getQueryCount reads and resets the count.
			if (name != null && name.startsWith("http")) { //No I18N
				if(Constants.trackQuery){
					trackcount++;
					logger.log(java.util.logging.Level.SEVERE,"[ URI  "+name+" ] [ COUNT  "+ trackcount+" ]" + "\n" +"  "+ FormatUtil.hideSensitiveData(qry)); //No I18N

				}
			}
			// the caller closes the returned result set, which gives the connection back through closeResultSet()
			con = getConnection();
			if (scrollable) {
				rs = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(qry);
			} else {
				rs = con.createStatement().executeQuery(qry);
			}
			if (name != null && name.startsWith("http")) { //No I18N
				if(Constants.trackQuery){
					logger.log(java.util.logging.Level.SEVERE,"[Query End TimeTaken ]  "+(System.currentTimeMillis() - starttime)+"\n"); //No I18N
				}
			}
			try
			{			
				long qrytime = (System.currentTimeMillis() - start);  
	
				// A query slower than 60000 ms (one minute) goes to the diagnostic log. Failing to
				// write that log never fails the query.
				if(qrytime > 60000){        		
					Constants.logDiagnosticInfo(" AMConnectionPool.executeQueryStmt"+ " - Query : "+FormatUtil.hideSensitiveData(qry)+" took "+qrytime+" ms. Thread Name : "+name);
				}	           	
			}
			catch(Exception exc)
			{
				AMLog.debug("Unable to log slow query "+exc.getMessage());
			}
			handedOff = true;
		}
		catch(SQLException s){
			String message = s.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message); //No I18N
			// Messages containing either duplicate-key phrase are kept out of the swissql log;
			// every other SQL error is logged with its stack.
			if(message != null && (message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)){ //No I18N
				logger.log(java.util.logging.Level.SEVERE,"[SQL ERROR] "+FormatUtil.hideSensitiveData(qry), s); //No I18N
			}
			ResultSet result = handleErrors(qry, message,false);
			if(result != null){
				return(result);
			}
			throw s;
		}
		catch(Exception ex){
			String message = ex.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message); //No I18N
			logger.log(java.util.logging.Level.SEVERE,"[NMS STORAGE : SQL ERROR] "+FormatUtil.hideSensitiveData(qry), ex); //No I18N
			ResultSet result = handleErrors(qry, message,false);
			if(result != null){
				  return result;
				}
			ex.printStackTrace();
			throw new SQLException(ex.getMessage());
		}
		catch(Throwable exc){
			// Errors and other throwables are not rethrown. After logging, the method returns
			// null, so callers get a null result set on this path.
			exc.printStackTrace();
			String message = exc.getMessage();
			StartUtil.printStr("AMConnectionPool : Error while executing query : "+FormatUtil.hideSensitiveData(qry)+". Error Message : "+message); //No I18N
			if(message != null && (message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)){ //No I18N
				logger.log(java.util.logging.Level.SEVERE,"[SQL ERROR] "+FormatUtil.hideSensitiveData(qry), exc); //No I18N
			}
			// nothing is returned on this path, so a result set from the retry is closed here
			ResultSet result = handleErrors(qry, message,false);
			closeResultSet(result);
			return null;
		}
		finally{
			// on a path that did not hand rs back, nobody else will give the connection back
			trackQuery("[STMT-QUERY]",qry, System.currentTimeMillis() - start); //No I18N
			if (!handedOff) { closeConnection(con); }
		}
		return rs;
	}

	/**
	 * Runs one update on a connection borrowed for the calling thread and returns the affected row
	 * count. Any exception, including the length refusal, goes to handleErrors, which may retry
	 * once on an EOF error, and is then rethrown as a SQLException with only the message. An Error
	 * is logged and the method returns -1.
	 */
	public static int executeUpdateStmt(String qry) throws SQLException {
		String name = Thread.currentThread().getName();
		int i = 0;
		Connection con = null;
		Statement stmt = null;
		long start = System.currentTimeMillis();
		try{
			int length = qry.trim().length();
			if(length > queryMaxLength){
				Thread.dumpStack();
				logger.log(java.util.logging.Level.SEVERE, "[SQL ERROR] SQL Update Query execution skipped as the length of the query is more than "+queryMaxLength+" characters. SQL query: "+FormatUtil.hideSensitiveData(qry)); //No I18N
				throw new SQLException("SQL Update Query execution skipped as the length of the query is more than "+queryMaxLength+" characters"); //No I18N
			}
			con = getConnection();
			stmt = con.createStatement();
			i = stmt.executeUpdate(qry);
			try
			{			
				long qrytime = (System.currentTimeMillis() - start);        
	
				if(qrytime > 60000){        		
					Constants.logDiagnosticInfo("AMConnectionPool.executeUpdateStmt"+ " - Query : "+FormatUtil.hideSensitiveData(qry)+" took "+qrytime+" ms. Thread Name : "+name);
				}	           	
			}
			catch(Exception exc)
			{
				AMLog.debug("Unable to log slow query "+exc.getMessage());
			}
			return i;
		}catch(Exception s){
			String message = s.getMessage();
			if(message != null && (message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)){ //No I18N
				s.printStackTrace();
				logger.log(java.util.logging.Level.SEVERE,"[SQL ERROR ] "+FormatUtil.hideSensitiveData(qry), s); //No I18N
			}
			handleErrors(qry, message,true);
			throw new SQLException(message);
		}catch(Throwable exc){
			exc.printStackTrace();
			String message = exc.getMessage();
			if(message != null && (message.indexOf("Cannot insert duplicate key") == -1 && message.indexOf("Duplicate key") == -1)){ //No I18N
				logger.log(java.util.logging.Level.SEVERE,"[SQL ERROR] "+FormatUtil.hideSensitiveData(qry), exc); //No I18N
			}
		}
		finally{
			// track and close so that the error paths give their connection back too
			trackQuery("[STMT-UPDATE]",qry, System.currentTimeMillis() - start); //No I18N
			if(stmt != null){
				try { stmt.close(); } catch (Exception e) { }
			}
			closeConnection(con);
		}
		return -1;
	}

	/**
	 * Borrows from the pool that resolvePoolTarget picks for the calling thread; the caller gives
	 * the connection back with closeConnection. Any exception, including a target pool that was
	 * never built, falls back to the shared pool cp.
	 */
	public static Connection getConnection() {
		Connection con = null;
		try {
			switch (resolvePoolTarget(true)) {
				case DB_METADATA:
					con = connectionFrom(dbMetadataCp, dbMetadataCpHikari);
					break;
				case PERFORMANCE:
					con = connectionFrom(performanceCp, performanceCpHikari);
					break;
				case READONLY:
					con = connectionFrom(readonlycp, readonlycpHikari);
					break;
				case AGENT:
					con = connectionFrom(agentcp, agentcpHikari);
					break;
				case SERVER_UTIL:
					con = connectionFrom(serverUtilcp, serverUtilcpHikari);
					break;
				case REPORT:
					con = connectionFrom(reportcp, reportcpHikari);
					break;
				case MYPAGE:
					con = connectionFrom(mypagecp, mypagecpHikari);
					break;
				case CONF_TABLES_CREATION:
					con = connectionFrom(confTablesCreationCp, confTablesCreationCpHikari);
					break;
				case BATCH:
					con = connectionFrom(batchcp, batchcpHikari);
					break;
				case CP1:
					con = connectionFrom(cp1, cp1Hikari);
					break;
				case CP2:
					con = connectionFrom(cp2, cp2Hikari);
					break;
				case DEFAULT:
				default:
					con = cp.getConnection();
					break;
			}
		} catch (Exception e) {
			con = cp.getConnection();
			e.printStackTrace();
		}
		return con;
	}

	/**
	 * Builds a new PoolHandle for each call. DEFAULT, and any exception while resolving, gives a
	 * handle on cp with no Hikari pool, so cp always handles its own calls on the legacy path.
	 */
	public static PoolHandle getConnectionPool(){
		try {
			switch (resolvePoolTarget(false)) {
				case DB_METADATA:
					return new PoolHandle(dbMetadataCp, dbMetadataCpHikari);
				case PERFORMANCE:
					return new PoolHandle(performanceCp, performanceCpHikari);
				case READONLY:
					return new PoolHandle(readonlycp, readonlycpHikari);
				case AGENT:
					return new PoolHandle(agentcp, agentcpHikari);
				case SERVER_UTIL:
					return new PoolHandle(serverUtilcp, serverUtilcpHikari);
				case REPORT:
					return new PoolHandle(reportcp, reportcpHikari);
				case MYPAGE:
					return new PoolHandle(mypagecp, mypagecpHikari);
				case CONF_TABLES_CREATION:
					return new PoolHandle(confTablesCreationCp, confTablesCreationCpHikari);
				case BATCH:
					return new PoolHandle(batchcp, batchcpHikari);
				case CP1:
					return new PoolHandle(cp1, cp1Hikari);
				case CP2:
					return new PoolHandle(cp2, cp2Hikari);
				case DEFAULT:
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PoolHandle(cp, null);
	}

	public static int[] executeBatch(PreparedStatement pt) throws NmsStorageException, UserTransactionException{
		long start = System.currentTimeMillis();
		try {
			return getConnectionPool().executeBatch(pt);
		} finally {
			trackStatement("[PS-BATCH]", pt, System.currentTimeMillis() - start);
		}
	}

	/**
	 * Runs the batch, then closes the statement and returns its connection, all in the finally, so
	 * the failure path cleans up too. The connection is read before executing because JDBC does
	 * not let a closed statement report it. A failure is printed and not rethrown.
	 */
	public static void executeBatchandClose(PreparedStatement ps) {
		Connection con = null;
		try {
			if (ps != null) {
				con = ps.getConnection();
			}
		} catch (Exception e) {
		}
		long start = System.currentTimeMillis();
		try {
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			trackStatement("[PS-BATCH]", ps, System.currentTimeMillis() - start);
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			closeConnection(con);
		}
	}

	/**
	 * Closes the result set first and then the statement, each through the helpers below, so a
	 * Hikari connection is returned.
	 */
	public static void closeResultSetandPrepStmt(ResultSet rs, PreparedStatement ps) {
		closeResultSet(rs);
		closePreparedStatement(ps);
	}

	/**
	 * The returned statement keeps its borrowed connection; close it with closePreparedStatement
	 * or executeBatchandClose.
	 */
	public static PreparedStatement getPreparedStatement(String qry) throws NmsStorageException, UserTransactionException {
		return getConnectionPool().getPreparedStatement(qry);
	}

	public static ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException {
		long start = System.currentTimeMillis();
		try {
			return getConnectionPool().executeQuery(ps);
		} finally {
			trackStatement("[PS-QUERY]", ps, System.currentTimeMillis() - start);
		}
	}

	public static Statement query(String qry, boolean boo) throws NmsStorageException, UserTransactionException {
		return getConnectionPool().query(qry, boo);
	}

	/**
	 * These three prepared-statement cache calls always use the shared pool cp, whatever the
	 * calling thread.
	 */
	public static int getPreparedStatementID(String qry) {
		return cp.getPreparedStatementID(qry);
	}

	public static PreparedStatementWrapper fetchPreparedStatement(int pos) {
		return cp.fetchPreparedStatement(pos);
	}

	public static void returnPreparedStatement(PreparedStatementWrapper psw) {
		cp.returnPreparedStatement(psw);
	}

	/**
	 * Pass the result to releaseMetaData, or use one of the two helpers below, so that a Hikari
	 * connection gets back to its pool.
	 */
	public static DatabaseMetaData getMetaData() throws SQLException, UserTransactionException {
		return getConnectionPool().getMetaData();
	}

	/**
	 * Gives back the connection a DatabaseMetaData from {@link #getMetaData()} was read off.
	 * A null dbmd is a no-op.
	 */
	public static void releaseMetaData(DatabaseMetaData dbmd) {
		if (dbmd == null) { //No I18N
			return;
		}
		try {
			closeConnection(dbmd.getConnection());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Convenience for the common caller -- fetch the productVersion and always release the meta data it was read off.
	 */
	public static String getDatabaseProductVersion() throws SQLException, UserTransactionException {
		DatabaseMetaData dbmd = getMetaData();
		try {
			return dbmd.getDatabaseProductVersion();
		} finally {
			releaseMetaData(dbmd);
		}
	}

	/**
	 * Convenience for the common caller -- fetch the userName and always release the meta data it was read off.
	 */
	public static String getDatabaseUserName() throws SQLException, UserTransactionException {
		DatabaseMetaData dbmd = getMetaData();
		try {
			return dbmd.getUserName();
		} finally {
			releaseMetaData(dbmd);
		}
	}

	/**
	 * Meant for running outside the server. When cp is unset, it creates a legacy pool, opens
	 * connections through createConnection(0, 1), starts the keep-alive query and lets getInstance
	 * build the other pools. When cp already exists, it prints a message and only returns the
	 * instance.
	 */
	public static AMConnectionPool getNewConnectionPool(String url,String username,String password,String driverName) throws NmsStorageException {
		if(cp == null) {
			cp = new ConnectionPool(url,username,password,driverName);
			cp.createConnection(0, 1);

			cp.startConnectionMaintainer("select count(*) from ManagedObject");
			return getInstance();
		}
		else {
			System.out.println("AMConnectionPool : New connection Called. Should be called only if not inside NMS.");
		}
		return getInstance();
	}

	// soft-evict -- idle connections are replaced right away, active ones are left with their owner
	// and replaced once returned, so no worker gets a connection closed under a live query
	private static void softEvictAllHikariPools() {
		// Each pool is handled on its own, so a failure on one is logged and the rest are still
		// evicted.
		for (HikariDataSource ds : hikariPoolSnapshot().values()) {
			try {
				hikariLog("soft-evicting Hikari pool '" + ds.getPoolName() + "'. Before : " + statsOf(ds));
				ds.getHikariPoolMXBean().softEvictConnections();
			} catch (Exception e) {
				hikariLog("failed to soft-evict Hikari pool '" + ds.getPoolName() + "'. Error : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public static boolean isRefreshInProgress() {
		return refreshInProgress;
	}

	/**
	 * Runs the connection break handler on its own thread, so that refreshConnectionPool can watch
	 * it under a time limit; exceptions are printed and end the thread.
	 */
	static class refreshDBConnection implements Runnable {
		@Override
		public void run() {
			try {
				new AMConnectionBreakHandlerImpl().handleConnectionFail();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// soft-evicts the Hikari pools, then runs the connection break handler; restarts the product if that
	// has not finished after 20 minutes
	public static void refreshConnectionPool(){
		// The flag makes overlapping calls return at once, and the finally clears it even when the
		// refresh fails.
		if(refreshInProgress) {
			return;
		}
		try{
			refreshInProgress = true;
			long start = System.currentTimeMillis();
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS started");

			// clear the stuck / invalid connections first
			softEvictAllHikariPools();

			Thread t = new Thread(new refreshDBConnection());
			t.setName("AMConnectionPool-refreshConnectionPool-"+new Date(System.currentTimeMillis()).toString());
			t.start();
			// Joins one second at a time. Once more than 20 * 60 * 1000 = 1,200,000 ms have passed
			// with the handler still alive, it sends a mail and asks for a service restart.
			while(t.isAlive()){
				t.join(1*1000);
				if(System.currentTimeMillis()-start > 20*60*1000){
					if(t.isAlive()){
						StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS not completed after 20 minutes. So restarting APM");
						Constants.sendMonitorErrorMail(FormatUtil.getString("am.monitorerror.restart.mail"),0,null,null,null);
						restartAM();
					}
				}
			}
			// A completed refresh clears the invalid-state count used by handleErrors.
			invalidStateCount=0;
			StartUtil.printStr("AMConnectionPool : REFRESHING CONNECTIONS completed after "+(System.currentTimeMillis() - start)+" ms");
		}catch(Exception exc){
			StartUtil.printStr("AMConnectionPool : Error occurred while REFRESHING CONNECTIONS. Error Message : "+exc.getMessage());
			exc.printStackTrace();
		}finally{
			refreshInProgress = false;
		}
	}
	
	private static void restartAM(){
		SWMgmtUtil.restartService();		
	}
	
	// pings the database host and tests its port, only logging the results
	public static void testDbPingPort(){
		try {
			String dbHost = (String) Reflect.on("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger")
					   .call("getHostName").get();
			int dbPort = Integer.parseInt((String) Reflect.on("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger")
					   .call("getDBPort").get())	;
			Properties result = AppManagerPing.ping(dbHost);
			StartUtil.printStr("AMConnectionPool :: DBHostName:"+dbHost+" :: Ping result : "+result);
			// A null result, a missing result key or any value other than true counts as a failed
			// ping.
			if(result == null || result.getProperty("result") == null || !result.getProperty("result").equals("true")){
				StartUtil.printStr("AMConnectionPool :: Ping DBHostName:"+dbHost+" is failed.");
			}
			//using port to check server connectivity
			Properties portTestResult = (Properties) Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil")
					   .call("testPort",dbHost,dbPort).get();
			StartUtil.printStr("AMConnectionPool :: DBHostName:"+dbHost+" :: Testing using port "+dbPort+" result is =====>"+ portTestResult);
			if(!Boolean.valueOf(portTestResult.getProperty("result"))){
				StartUtil.printStr("AMConnectionPool :: PortTest for DBHostName:"+dbHost+" and DBPort: "+dbPort+" is failed.");
			}
		}catch(Exception ex){
			StartUtil.printStr("AMConnectionPool.refreshConnectionPool : Error occurred while performing ping and port check. Error Message : "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Matches the error message against known texts, and the first match wins. It returns a result
	 * set only for a read query retried after an EOF error; every other path returns null. The
	 * transaction-log check at the end runs after any branch except the EOF ones, which return
	 * early.
	 */
	private static ResultSet handleErrors(String qry, String message , boolean isDML){
		AMLog.debug("AMConnectionPool : handleErrors Query : "+FormatUtil.hideSensitiveData(qry)+", Error : "+message);
		try{
			
			// EOF errors are retried once on a fresh connection from the thread's pool. Updates
			// are re-run and their connection is returned here; reads hand the new result set back
			// to executeQueryStmt.
			if(message != null && message.indexOf("java.io.EOFException") != -1){ //No I18N
				if(isDML){
					// re-run once on a fresh connection, closing it afterwards
					Connection retryCon = null;
					Statement retryStmt = null;
					try {
						retryCon = getConnectionPool().getConnection();
						retryStmt = retryCon.createStatement();
						retryStmt.executeUpdate(qry);
					} finally {
						if (retryStmt != null) {
							try { retryStmt.close(); } catch (Exception e) { }
						}
						closeConnection(retryCon);
					}
					return null;
				}else{
					return getConnectionPool().getConnection().createStatement().executeQuery(qry);
				}
			}
			
			else if(Constants.isDBRefreshEnabled && message != null  && message.indexOf("Communication link failure") != -1){ //No I18N
				refreshConnectionPool();
			}
			else if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && message != null && (message.indexOf("I/O error occured")!=-1 || message.indexOf("connection has been closed")!=-1)){ //No I18N
				refreshConnectionPool();
			}
			else if(message != null && (message.indexOf("Connection object is closed") != -1 || message.indexOf("Connection reset") != -1 || message.toLowerCase().indexOf("connection is closed") != -1)){ //No I18N
				refreshConnectionPool();
			}
			else if(message!=null && (message.indexOf("No operations allowed after statement closed")!=-1 || message.indexOf("Statement object is closed")!=-1 || message.indexOf("Invalid state")!=-1)){ //No I18N
				AMLog.debug("AMConnectionPool : Inside handleErrors===>invalidStateCount="+invalidStateCount);
				if(invalidStateCount > 10) {
					refreshConnectionPool();
				}
				else {
					invalidStateCount++;
				}
			}
			// Only MSSQL messages containing both transaction log and full count here, and a mail
			// goes out only when the hour of day of the last mail differs from now. For example,
			// after a mail at 14:05, a repeat at 14:50 is skipped and one at 15:01 is sent.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(transactionLogFullTime);
			if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && message!=null && message.indexOf("transaction log")!=-1 && message.indexOf("full")!=-1 && cal.get(Calendar.HOUR_OF_DAY) != Calendar.getInstance().get(Calendar.HOUR_OF_DAY)){ //No I18N
				transactionLogFullTime = System.currentTimeMillis();
				Constants.sendMonitorErrorMail(FormatUtil.getString(("am.monitorerror.transactionLogFull.mail"),new String[] {message}),0,null,null,null);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the connection before closing, because a closed statement cannot report it. The
	 * connection is returned in finally even when close throws, and exceptions are printed.
	 */
	public static void closePreparedStatement(PreparedStatement ps) {
		try {
			if (ps != null) {
				Connection con = null;
				try {
					con = ps.getConnection();
				} catch (Exception e) {
				}
				try {
					ps.close();
				} finally {
					closeConnection(con);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// closes the statement and gives back its connection
	private static void closeStatementAndConnection(Statement statement) throws Exception {
			if (statement != null) {
				Connection con = null;
				try {
                    con = statement.getConnection();
				}catch(Exception e) {
				}
				try {
					statement.close();
				} finally {
					closeConnection(con);
				}
			}
	}
	
	public static void closeStatement(Statement statement) {
		try {
			closeStatementAndConnection(statement);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Closes the statement that produced the result set, and with it its connection; any error is
	 * dropped silently.
	 */
	public static void closeStatement(ResultSet rs) {
		try {
            if(rs != null) {
                closeStatementAndConnection(rs.getStatement());
            }
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Picks the close path by the statement type. For a plain statement, such as the one
	 * executeQueryStmt creates, the statement and its connection are closed together with the
	 * result set.
	 */
	public static void closeResultSet(ResultSet rs) {
		try {
			if(rs != null){
				if(rs.getStatement() instanceof PreparedStatement){
					// only the result set is closed here, its connection is given back
					Connection con = null;
					try {
                        con = rs.getStatement().getConnection();
					}catch (Exception ex){
					}
					try {
						rs.close();
					} finally {
						closeConnection(con);
					}
				}else{ // plain statements are closed together with the result set
					closeStatement(rs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether the connection was borrowed from a HikariCP pool.
	 */
	public static boolean isExclusiveBorrow(Connection con) {
		// HikariCP hands out ProxyConnection wrappers, so this class check tells the two engines
		// apart; legacy pool connections never match.
		return con instanceof ProxyConnection;
	}

	/**
	 * Gives a HikariCP connection back to its pool; legacy pool connections are left open.
	 * A null connection is a no-op.
	 */
	public static void closeConnection(Connection con) {
		try {
			// Closing a Hikari proxy returns the physical connection to its pool instead of
			// closing it.
			if (con != null && isExclusiveBorrow(con)) {
				con.close();
				if(isHikariDebugEnabled()){	hikariLog("released a Hikari connection"); }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean checkErrorCode(String msg) {
		String[] errorCodesToBeRepaired = { "126", "127", "134", "144", "145" }; //No I18N
		for (String errorCode : errorCodesToBeRepaired) {
			if (msg.contains(errorCode)) {
				return true;
			}
		}
		return false;
	}

	// logs every query with its thread and duration to swissql.log when am.query.tracker.enabled is on
	// in the cached global config, with sensitive data masked
	private static void trackQuery(String context, String qry, long elapsedMs) {
		try {
			if (!(DBUtil.hasGlobalConfigValueInCache(QUERY_TRACKER_KEY)
					&& DBUtil.getGlobalConfigValueasBooleanFromCache(QUERY_TRACKER_KEY))) {
				return;
			}
			StringBuilder logMsg = new StringBuilder();
			logMsg.append(context).append(" [").append(Thread.currentThread().getName()).append("] "); //No I18N
			// Every caller passes a measured time; a negative one would only drop the TimeTaken
			// part of the line.
			if (elapsedMs >= 0) {
				logMsg.append("[TimeTaken ").append(elapsedMs).append(" ms] "); //No I18N
			}
			logMsg.append(FormatUtil.hideSensitiveData(qry));
			logger.log(java.util.logging.Level.SEVERE, logMsg.toString());
		} catch (Exception e) {
			// tracking must never affect the query flow
		}
	}

	// prepared-statement tracker -- logs ps.toString(); if that comes back empty we fall back to the
	// statement's class/identity so the line at least says something.
	// Like trackQuery() this must never affect the query flow.
	private static void trackStatement(String context, PreparedStatement ps, long elapsedMs) {
		try {
			if (ps == null || !(DBUtil.hasGlobalConfigValueInCache(QUERY_TRACKER_KEY)
					&& DBUtil.getGlobalConfigValueasBooleanFromCache(QUERY_TRACKER_KEY))) {
				return;
			}
			String psText = ps.toString();
			if (psText == null || psText.trim().isEmpty()) {
				psText = ps.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(ps)); //No I18N
			} else {
				// mask sensitive values before they reach the log
				psText = FormatUtil.hideSensitiveData(psText);
			}
			logger.log(java.util.logging.Level.SEVERE,
					context + " [" + Thread.currentThread().getName() + "] [TimeTaken " + elapsedMs + " ms] " + psText); //No I18N
		} catch (Exception e) {
			// tracking must never affect the statement flow
		}
	}
	/**
	 * Both reset the counter to 0. Counting itself is switched on by Constants.trackQuery in
	 * executeQueryStmt, not here.
	 */
	public static void startTracking(){
		trackcount = 0;
	}
	
	public static void stopTracking(){
		trackcount = 0;
	}
	
	/**
	 * Returns the count and resets it. For example, after three tracked queries it returns 3, and
	 * a second call right after returns 0.
	 */
	public static String getQueryCount(){
		int tempCount = trackcount;
		trackcount = 0;
		return ""+tempCount;
	}
	
	/**
	 * Refreshes the autocommit disabled connections used by the admin server on MSSQL:
	 * soft-evicts the Hikari pool, or disconnects and re-creates the legacy pool.
	 */
	public static void refreshAutocommitDisabledConnection(){
		try{
			// Does nothing outside an MSSQL admin server, the only place the autocommit-disabled
			// pool is built.
			if(!EnterpriseUtil.isAdminServer() || !"mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) //No I18N
			{
				return;
			}
			if(autocommitDisabledcpHikari != null){
				hikariLog("soft-evicting Hikari pool 'autocommitDisabledcp'. Before : " + statsOf(autocommitDisabledcpHikari));
				autocommitDisabledcpHikari.getHikariPoolMXBean().softEvictConnections();
				AMLog.debug("AMConnectionPool :: Refreshed autocommit disabled connections (Hikari)"); //No I18N
			}else{
				File databaseparamasconf = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "database_params.conf", false);
				DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamasconf);
				String url = dbpp.getURL();
				String username = dbpp.getUserName();
				String password = dbpp.getPassword();
				String drivername = dbpp.getDriverName();
				// The legacy pool is disconnected and replaced by a new one of 15 connections with
				// the same keep-alive query, using database_params.conf read through
				// AMSecurityUtil.
				autocommitDisabledcp.disconnectAll();
				autocommitDisabledcp = new ConnectionPool(url, username, password, drivername,false,0, 15,null);
				autocommitDisabledcp.startConnectionMaintainer("select count(*) from ManagedObject");
				AMLog.debug("AMConnectionPool :: Refreshed autocommit disabled connections");
			}
		}catch(Exception e){
			AMLog.debug("AMConnectionPool :: refreshAutocommitDisabledConnection Error : "+e.getMessage());
			e.printStackTrace();
		}
	}
}
