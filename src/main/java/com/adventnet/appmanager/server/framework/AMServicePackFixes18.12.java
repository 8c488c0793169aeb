package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.server.messages.AMMessagesProvider;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

// One-time database migrations. Each method here checks a global config marker,
// applies a schema or data change when needed, and records the marker so it runs only once.
public class AMServicePackFixes18
{
	private void addSyncRetryAndTimeoutColumnsForMasServer()
    {
        String key = "am.mas.server.sync.retry.timeout.columns.added";
        try {
            // A fresh install only records the marker and returns; no columns are added or seeded
            // here.
            if(NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(key, "true");
                return;
            }
            // If the marker already exists, the method returns early, so the columns are never
            // added twice.
            if(DBUtil.hasGlobalConfigValue(key)) return;

            int defaultRetryLimit   = AMAutomaticPortChanger.getAdminPollstryCount();
            // The retry limit is clamped to at least 1. For example, a poll count of 0 or -3 is
            // seeded as 1.
            defaultRetryLimit       = (defaultRetryLimit >= 1) ? defaultRetryLimit : 1;
            int defaultTimeout      = AMAutomaticPortChanger.getDefaultMasSyncTimeout();

            // Add the two new columns
            DBUtil.addColumn("AM_MAS_SERVER", "RETRYLIMIT",       "BIGINT", null, "DEFAULT 1");
            DBUtil.addColumn("AM_MAS_SERVER", "SYNC_TIMEOUT", "BIGINT", null, "DEFAULT 60");

            // Seed existing probes with current global values
            AMConnectionPool.executeUpdateStmt(
                    "update AM_MAS_SERVER set RETRYLIMIT = " + defaultRetryLimit);
            AMConnectionPool.executeUpdateStmt(
                    "update AM_MAS_SERVER set SYNC_TIMEOUT = " + defaultTimeout);

            AMLog.debug("AMServicePackFixes18 :: addSyncRetryAndTimeoutColumnsForMasServer :: "
                    + "Seeded existing probes with RETRYLIMIT=" + defaultRetryLimit
                    + ", SYNC_TIMEOUT=" + defaultTimeout);
            // The marker is recorded only after both updates succeed. On an exception the whole
            // step runs again at the next startup.
            DBUtil.insertIntoGlobalConfig(key, "true");

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: addSyncRetryAndTimeoutColumnsForMasServer :: Exception : " + e.getMessage());
        }
    }

    private void addMobileAPMScreenPerformanceColumns(){

        String migrationKey = "am.mobileapm.screen.perf.cols.added.v182600";
        try{
            if(NmsUtil.isFreshStart()){
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                return;
            }
            // The marker name carries a version suffix, so a later change that needs the columns
            // re-checked can use a new key.
            if(DBUtil.hasGlobalConfigValue(migrationKey))
                return;

            // Add screen performance columns to the raw transaction and user session tables
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMESTOTAL", "INT", null, "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMESSLOW", "INT", null, "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMESFROZEN", "INT", null, "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMERATE", "FLOAT", "53", "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "SCREENDURATION", "FLOAT", "53", "", true);
            DBUtil.addColumn("AM_MOBILE_APM_USER_SESSION_DATA_RAW", "USERNAME", "VARCHAR", "250", "", true);

            AMLog.debug("AMServicePackFixes18 :: addMobileAPMScreenPerformanceColumns() :: Columns added successfully");
            // If any addColumn throws, the marker is not written and every column is attempted
            // again at the next startup.
            DBUtil.insertIntoGlobalConfig(migrationKey, "true");

        }catch(Exception e){
            AMLog.debug("AMServicePackFixes18 :: addMobileAPMScreenPerformanceColumns() :: Exception :: "+e.getMessage(), e);
        }
    }
    
    private void migrateCentralServerChildMOIds()
	{
		if(!EnterpriseUtil.isAdminServer()) {
			return;
		}
		String key = "am.central.server.child.moids.migrated";
		ResultSet rs = null;
		ResultSet rs2 = null;
		
		PreparedStatement retriggerStmt = null;
		PreparedStatement updateStmt = null;
		PreparedStatement deleteStmt = null;
		PreparedStatement insertStmt = null;
		try {
			// The marker is checked before the fresh-start test, so a server that already ran this
			// never repeats the renumbering. A fresh start skips straight to writing the marker.
			if(DBUtil.hasGlobalConfigValue(key)) {
		    	return;
		    }
			// The renumbering is skipped on a fresh start, but the marker is still written below.
			if(!NmsUtil.isFreshStart()) { // Check isFreshStart after hasGlobalConfigValue
				String columnTypeCheckQuery = "SELECT count(*) FROM information_schema.columns WHERE lower(TABLE_NAME) in ('am_disk_minmaxavgdata','am_cpu_minmaxavgdata','am_diskio_minmaxavgdata','am_networkinterface_minmaxavgdata','am_host_inode_usage_minmaxavgdata') AND lower(COLUMN_NAME) = 'resid' AND lower(DATA_TYPE) in ('integer','int')";
				rs2 = AMConnectionPool.executeQueryStmt(columnTypeCheckQuery);
				// If any of the listed minmaxavg tables still has an integer RESID column, status
				// rows at 4 are set back to 5. This lets the status-driven migration run again for
				// those tables.
				if(rs2.next() && rs2.getInt(1) > 0) {
					AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: Found tables having integer resid columns, retriggering migration for them");
					retriggerStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ?");
					retriggerStmt.setInt(1, 5);
					retriggerStmt.setInt(2, 4);
					AMConnectionPool.executeUpdateStmt(retriggerStmt);
				}
				else {
					AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: No tables having integer resid columns");
				}
				// Only child IDs below 1000000 are renumbered. Each one gets a new ID from
				// AMSecondaryManagedObjectDao, so after a full run no row should remain in this
				// range unless the new IDs land there too.
				rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE RESOURCEID < 1000000");
				ArrayList<Long> childMOIds = new ArrayList<Long>();
				while(rs.next()) {
					childMOIds.add(rs.getLong("RESOURCEID"));
				}
				updateStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_Secondary_ManagedObject SET RESOURCEID = ? WHERE RESOURCEID = ?");
				deleteStmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SECONDARY_MO_ID_STATUS WHERE OLDMO = ?");
				insertStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SECONDARY_MO_ID_STATUS VALUES (?, ?, ?, ?)");
				// For each ID the row is updated first, then any earlier status row for the old ID
				// is deleted and a fresh one inserted with status 5. The delete keeps one status
				// row per old ID when the migration runs again after a partial failure.
				for(Long childMOId : childMOIds) {
					long newResourceId = AMSecondaryManagedObjectDao.getSecondaryResourceId();
					updateStmt.setLong(1, newResourceId);
					updateStmt.setLong(2, childMOId);
					AMConnectionPool.executeUpdateStmt(updateStmt);

					deleteStmt.setLong(1, childMOId);
					AMConnectionPool.executeUpdateStmt(deleteStmt);

					insertStmt.setLong(1, childMOId);
					insertStmt.setLong(2, newResourceId);
					insertStmt.setLong(3, System.currentTimeMillis());
					insertStmt.setInt(4, 5);
					AMConnectionPool.executeUpdateStmt(insertStmt);
				}
				AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: Migrated central server child MO IDs");
			}
			// The marker is written only when no exception was thrown. A failure partway through
			// leaves the marker unset, so the next startup retries, and IDs already renumbered are
			// then past the 1000000 filter.
			DBUtil.insertIntoGlobalConfig(key, "true");
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: Exception: "+e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSet(rs2);
			AMConnectionPool.closePreparedStatement(retriggerStmt);
			AMConnectionPool.closePreparedStatement(updateStmt);
			AMConnectionPool.closePreparedStatement(deleteStmt);
			AMConnectionPool.closePreparedStatement(insertStmt);
		}
	}
    
    /**
	 * Delete notification if cron not added for monitoring
	 */
    public void removeCronNotificationIfCronNotAddedForMonitoring()
	{
		String key = "am.server.cron.notify.verified";
		
		// The marker is checked outside the try block, so an exception from this check propagates
		// to the caller and is not caught here.
		if(DBUtil.hasGlobalConfigValue(key))	return;
		
		ResultSet cronRs = null;
		
		try
		{
			String needToNotify = 	DBUtil.getGlobalConfigValuesFromDB ("am.linux.cronjob.apikey.tag.updated");
			// Action is taken only while the cron key tag is still "NOTIFY". Any other value,
			// including null, falls through and only sets the marker.
			if( needToNotify != null && "NOTIFY".equals( needToNotify )  )
			{
				boolean isCronAddedForMonitoring = false;

				// Only the existence of a row matters, so the query is limited to one row.
				String cronExistQuery = DBQueryUtil.getTopNValues("SELECT 1 FROM AM_HOST_CRONJOB_INFO", 1);
				cronRs = AMConnectionPool.executeQueryStmt(cronExistQuery);
				if(cronRs.next())
				{
					isCronAddedForMonitoring = true;
				}

				if(!isCronAddedForMonitoring)
				{
					AMMessagesProvider.disableMessageStatus ("CRON_API_KEY_UPDATED");		
					// The tag is flipped to "DONT_NOTIFY" so later passes stop offering this
					// notification.
					DBUtil.insertOrUpdateGlobalConfigValue ("am.linux.cronjob.apikey.tag.updated", "DONT_NOTIFY");
			
					InAppNotificationService.deleteNotificationsByCode(
				    							InAppNotificationCode.CRON_JOB_KEY_NOTIFICATION.getCode()
				    							);				
				}
			}
			DBUtil.insertIntoGlobalConfig(key, "true");
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes18 :: removeCronNotificationIfCronNotAddedForMonitoring() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(cronRs);
		}
		
	}
    
    private void removeReportAdminUserSessions()
	{
		PreparedStatement ps = null;
		try
		{
			String migrationKey = "am.reportadmin.user.sessions.removed";
			// On existing installs the marker is written twice, once inside the branch and again
			// below. Fresh installs only get the marker.
			if(!DBUtil.hasGlobalConfigValue(migrationKey))
			{
				// Remove reportadmin user session entries from database. For fresh installations, reportadmin user session entries need not be removed from database.
				if(!NmsUtil.isFreshStart())
				{
					ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_UserSession WHERE USERNAME = ?");
					ps.setString(1, "reportadmin");
					int deletedCount = AMConnectionPool.executeUpdateStmt(ps);
					DBUtil.insertIntoGlobalConfig(migrationKey, "true");
					AMLog.debug("AMServicePackFixes18 :: removeReportAdminUserSessions() :: Removed "+deletedCount+" reportadmin user session entries");
				}
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes18 :: removeReportAdminUserSessions() :: Exception while removing reportadmin user session entries. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
    
    /**
     * Insert the key am.mssql.hide.driver.option if it is not already present.
     * For existing installations using the jTDS driver, the key is set to false so the driver option stays visible.
     * For new servers or installations not using jTDS, the key is set to true.
     */
    private void insertMSSQLDriverOptionVisibilityKey()
    {
        String key = "am.mssql.hide.driver.option";
        try
        {
            if(DBUtil.hasGlobalConfigValue(key))
            {
                return;
            }

            // Default for fresh installs: hide the option
            String value = "true";

            // The marker check runs first, so a value chosen on an earlier startup is never
            // overwritten here.
            if(!NmsUtil.isFreshStart())
            {
                // Existing installs: keep the option visible if jTDS is in use.
                value = isJTDSDriverUsed() ? "false" : "true";
            }

            DBUtil.insertIntoGlobalConfig(key, value);
            AMLog.info("AMServicePackFixes18 :: insertMSSQLDriverOptionVisibilityKey :: Key " + key + " inserted with value=" + value);
        }
        catch(Exception e)
        {
            // Not fatal; the key will be seeded on a later startup.
            AMLog.info("AMServicePackFixes18 :: insertMSSQLDriverOptionVisibilityKey :: Key " + key + " not seeded, will retry at next startup. Error: " + e.getMessage());
        }
    }

    /**
     * Determine whether any MSSQL monitor is already configured to use the jTDS driver.
     *
     * For MSSQL-DB-server monitors, the driver-for-DB-connection lives in the
     * table AM_RESOURCECONFIG_EXT. For QueryMonitor the driver is kept in the
     * AM_ARGS_{typeId} table, so that table is queried dynamically by typeId.
     */
    private boolean isJTDSDriverUsed() throws Exception
    {
        // Known table — DB monitor
        int jtdsMonitors = getCountOrThrow("SELECT COUNT(*) FROM AM_RESOURCECONFIG_EXT ext INNER JOIN AM_ManagedObject mo ON ext.RESOURCEID = mo.RESOURCEID WHERE mo.TYPE = ? AND LOWER(ext.DRIVERFORDBCONNECTION) = ?", "MSSQL-DB-server", "jtdsjdbcdriver");

        // QueryMonitor: driverType column in AM_ARGS_{typeId}. Resolve the QueryMonitor
        // typeId at runtime and query it. A blank or NULL driver is counted as jTDS too.
        int jtdsQueryMonitors = 0;
        String queryMonitorTypeId = Constants.getTypeId("QueryMonitor");
        // A null typeId or "-1" means QueryMonitor could not be resolved, so its AM_ARGS table is
        // not queried and its count stays 0.
        if(queryMonitorTypeId != null && !"-1".equals(queryMonitorTypeId))
        {
            String driverColumn = DBQueryUtil.escapeDBColumn("driverType");
            // The typeId is concatenated into the table name, while the compared values are bound
            // as parameters. The column names go through escapeDBColumn, which matters because
            // "Database" may clash with a keyword.
            jtdsQueryMonitors = getCountOrThrow("SELECT COUNT(*) FROM AM_ARGS_" + queryMonitorTypeId + " WHERE " + DBQueryUtil.escapeDBColumn("Database") + " = ? AND (" + driverColumn + " IS NULL OR " + driverColumn + " = '' OR LOWER(" + driverColumn + ") = ?)", "MsSQL", "jtdsjdbcdriver");
        }

        AMLog.info("AMServicePackFixes18 :: isJTDSDriverUsed :: MSSQL monitors on jTDS=" + jtdsMonitors + ", Query Monitors on MsSQL with jTDS or blank driver=" + jtdsQueryMonitors);

        // jTDS use on either monitor kind keeps the driver option visible.
        return jtdsMonitors > 0 || jtdsQueryMonitors > 0;
    }

    /**
     * Run a COUNT(*)-style query with the given parameters and return the integer result.
     * Throws on failure so the caller can treat it as a retryable error.
     */
    private int getCountOrThrow(String countQuery, String... params) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(countQuery);
            // JDBC parameters are 1-based, so params[0] binds to placeholder 1.
            for(int i = 0; i < params.length; i++)
            {
                ps.setString(i + 1, params[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                return rs.getInt(1);
            }
            // No result row counts as zero rather than as an error.
            return 0;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private void createPartitionForMSSQLActiveLongRunningQueriesTable()
    {
        String key="am.mssql.qrybyalrq.partition.created";

        PreparedStatement preStmt= null;
        try
        {
            if(DBUtil.hasGlobalConfigValue(key))
            {
                return;
            }

            String createTableSQL;
            // Only PostgreSQL and MSSQL are handled. For any other database the method returns
            // before the marker is written, so it is checked again on every startup.
            if(DBQueryUtil.isPgsql())
            {
                createTableSQL = "CREATE TABLE AM_MSSQL_QRYBYALRQ (" +
                				"RESOURCEID BIGINT NOT NULL, " +
                				"SESSION_ID INTEGER NOT NULL, " +
                				"REQUEST_ID INTEGER NOT NULL, " +
                                "REQUEST_STATUS VARCHAR(30), " +
                                "DBNAME VARCHAR(128), " +
                                "LOGINNAME VARCHAR(128), " +
                                "HOSTNAME VARCHAR(128), " +
                                "CPUTIME BIGINT, " +
                                "DURATION_MIN BIGINT, " +
                                "BLOCKEDBY INTEGER, " +
                                "QUERYTEXT TEXT, " +
                                "WAITTIME BIGINT, " +
                                "APPNAME VARCHAR(128), " +
                                "COMMANDNAME VARCHAR(64), " +
                                "STARTTIME BIGINT, " +
                                "WAITTYPE VARCHAR(60), " +
                                "WAITRESOURCE VARCHAR(256), " +
                                "LOGICALREADS BIGINT, " +
                                "LASTWAITTYPE VARCHAR(60), " +
                                "OPENTRANCOUNT INTEGER, " +
                                "QUERYHASH VARCHAR(20), " +
                                "PLANHASH VARCHAR(20), " +
                                "COLLECTIONTIME BIGINT NOT NULL, " +
                                "PRIMARY KEY (RESOURCEID, SESSION_ID, REQUEST_ID, COLLECTIONTIME))";
            }
            else if(DBQueryUtil.isMssql())
            {
                // This DDL mirrors the PostgreSQL one, using NVARCHAR types and NVARCHAR(MAX) for
                // the query text.
                createTableSQL = "CREATE TABLE AM_MSSQL_QRYBYALRQ (" +
                				"RESOURCEID BIGINT NOT NULL, " +
                				"SESSION_ID INTEGER NOT NULL, " +
                				"REQUEST_ID INTEGER NOT NULL, " +
                				"REQUEST_STATUS NVARCHAR(30), " +
                				"DBNAME NVARCHAR(128), " +
                				"LOGINNAME NVARCHAR(128), " +
                				"HOSTNAME NVARCHAR(128), " +
                				"CPUTIME BIGINT, " +
                				"DURATION_MIN BIGINT, " +
                				"BLOCKEDBY INTEGER, " +
                				"QUERYTEXT NVARCHAR(MAX), " +
                				"WAITTIME BIGINT, " +
                				"APPNAME NVARCHAR(128), " +
                				"COMMANDNAME NVARCHAR(64), " +
                				"STARTTIME BIGINT, " +
                				"WAITTYPE NVARCHAR(60), " +
                				"WAITRESOURCE NVARCHAR(256), " +
                				"LOGICALREADS BIGINT, " +
                				"LASTWAITTYPE NVARCHAR(60), " +
                				"OPENTRANCOUNT INTEGER, " +
                				"QUERYHASH NVARCHAR(20), " +
                				"PLANHASH NVARCHAR(20), " +
                				"COLLECTIONTIME BIGINT NOT NULL, " +
                				"PRIMARY KEY (RESOURCEID, SESSION_ID, REQUEST_ID, COLLECTIONTIME))";
            }
            else
            {
                return;
            }

            // 86400000 ms is one day, so partitions cover daily COLLECTIONTIME ranges. A start and
            // end range of 0 with status NOT_INITIALIZED leaves the bounds to be filled when the
            // partitions are initialised.
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_MSSQL_QRYBYALRQ', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");

            // The CREATE statement is only stored here with SCHEMA_CREATED 'NO'; the table is not
            // created in this method.
            preStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");
            preStmt.setString(1, "AM_MSSQL_QRYBYALRQ");
            preStmt.setString(2, createTableSQL);
            AMConnectionPool.executeUpdateStmt(preStmt);

            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('AM_MSSQL_QRYBYALRQ', 'AM_MSSQL_QRYBYALRQ', 'NOT_YET_MIGRATED')");

            // The three inserts are separate statements. If a later one fails, the marker stays
            // unset and the earlier inserts run again next time, which may collide with rows
            // already written.
            DBUtil.insertIntoGlobalConfig(key, "true");
            AMLog.debug("AMServicePackFixes18 :: createPartitionForMSSQLActiveLongRunningQueriesTable :: Partition metadata created for AM_MSSQL_QRYBYALRQ");
        }
        catch(Exception ex)
        {
            AMLog.debug("AMServicePackFixes18 :: createPartitionForMSSQLActiveLongRunningQueriesTable :: Exception : "+ex.getMessage(), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(preStmt);
        }
    }
}
