package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.util.ReportBuilderUtils;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AMServicePackFixes18 {

    private void widenOracleMonitorColumnLengths() {
		String key = "am.oracle.monitor.column.length.widened";		
		//widen table.column -> lengths matching the Oracle-side column types.
		String[][] COLUMNS_TO_WIDEN = {
				{ "SessionInfo", "MACHINE", "VARCHAR(64)" },
				{ "SessionInfo", "USERNAME", "VARCHAR(128)" },
				{ "OracleSessionWaits", "USERNAME", "VARCHAR(128)" },
				{ "OracleLocks", "SESSION_USERNAME", "VARCHAR(128)" },
				{ "OracleLocks", "OBJECT_NAME", "VARCHAR(128)" },
				{ "OracleLocks", "SPID", "VARCHAR(24)" },
				{ "OracleDiskReads", "SERVICE", "VARCHAR(64)" },
		};
		
		try {
			// A fresh install already has the wider columns, so it only records the key.
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(key)) {
				return;
			}
			// Each column is altered independently, so one failing ALTER does not stop the rest;
			// the key is written only when all seven succeed.
			boolean allApplied = true;
			for (String[] column : COLUMNS_TO_WIDEN) {
				try {
					String alterQuery = DBQueryUtil.getAlterColumnQuery(column[0], column[1], column[2]);
					AMConnectionPool.executeUpdateStmt(alterQuery);
				} catch (Exception columnException) {
					// leave the config unset so it is retried on the next startup.
					allApplied = false;
					AMLog.debug("AMServicePackFixes18 :: widenOracleMonitorColumnLengths() :: Could not widen "
							+ column[0] + "." + column[1] + " to " + column[2] + " :: " + columnException.getMessage());
				}
			}
			if (allApplied) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.info("AMServicePackFixes18 :: widenOracleMonitorColumnLengths() :: Oracle monitor column lengths widened to the Oracle column widths");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: widenOracleMonitorColumnLengths() :: Exception while widening Oracle monitor column lengths :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void addFSODownloadstatuscolumn() {
		String key = "am.download.ext_download_info.column.added";
		// Unlike the other fixes, the key is checked before the fresh-start test, so a fresh start
		// with the key already set does nothing.
		if (!DBUtil.hasGlobalConfigValue(key)) {
			try {
				if (!NmsUtil.isFreshStart()) {
					DBUtil.addColumn("AM_MAS_SERVER", "EXT_DOWNLOAD_INFO", "TEXT", "", "DEFAULT NULL");
					DBUtil.insertIntoGlobalConfig(key, "true");
				} else {
					DBUtil.insertIntoGlobalConfig(key, "true");
				}

			}

			catch (Exception e) {
				AMLog.debug("AMServicePackFixes18 :: addFSODownloadstatuscolumn :: External column addition failed : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
     * Copies the Report Book files stored on disk into the
     * {@code AM_REPORT_FILES_1003} table and adds the {@code EDITABLE} column
     * to {@code AM_REPORT_DETAILS_1003}.
     *
     * <p>Guarded by {@code am.reportbook.files.fs.to.db.migrated} so it runs
     * at most once per installation, on upgrade only.</p>
     */
    private void migrateReportBookFilesToDB() {
        String gcKey = "am.reportbook.files.fs.to.db.migrated";
		try {
			if (DBUtil.hasGlobalConfigValue(gcKey)) {
                return;
            }
			if (NmsUtil.isFreshStart()) {
			    DBUtil.insertIntoGlobalConfig(gcKey, "true");
			    return;
			}
            // The file copy runs before the column is added; if adding the column throws, the key
            // stays unset and the copy runs again on the next startup.
            int moved = ReportBuilderUtils.migrateReportBookFilesToDB();  
            // PostgreSQL has a BOOL column type; other databases get a BIT column that is NOT NULL
            // with a default of 1, which keeps existing rows editable.
            if(DBQueryUtil.isPgsql()) {
            	DBUtil.addColumn("AM_REPORT_DETAILS_1003", "EDITABLE", "BOOL", "", " default TRUE", true);
            }
            else {
            	DBUtil.addColumn("AM_REPORT_DETAILS_1003", "EDITABLE", "BIT", "", " NOT NULL default 1", true);
            }
            DBUtil.insertIntoGlobalConfig(gcKey, "true");
            AMLog.debug("AMServicePackFixes18 :: migrateReportBookFilesToDB() :: Migrated " + moved + " report-book file(s) into AM_REPORT_FILES_1003");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: migrateReportBookFilesToDB() :: Exception during report-book FS→DB migration. ExMsg: " + e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
     * Appends the pg_basebackup and START_REPLICATION patterns to the pgsql and
     * kingbase LRQ ignore lists when am.customize.longrunning.900s.query is set.
     *
     * Guarded by am.dbmonitor.pgsql.lrq.900s.patterns.migrated.
     */
    public void migratePgsqlLrqIgnorePatterns() {
        String gcKey = "am.dbmonitor.pgsql.lrq.900s.patterns.migrated";
        try {
            if (DBUtil.hasGlobalConfigValue(gcKey)) {
                return;
            }
            // The migrated key is written even when the 900s option is off, so turning the option
            // on later does not append the patterns.
            if (DBUtil.getGlobalConfigValueasBoolean("am.customize.longrunning.900s.query")) {
                appendLrqIgnorePatterns("am.dbmonitor.pgsql.lrq.dc.ignore.querypatterns");
                appendLrqIgnorePatterns("am.dbmonitor.kingbase.lrq.dc.ignore.querypatterns");
                AMLog.info("AMServicePackFixes18 :: migratePgsqlLrqIgnorePatterns :: Appended pg_basebackup and START_REPLICATION patterns to pgsql and kingbase LRQ ignore lists");
            }
            DBUtil.insertIntoGlobalConfig(gcKey, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: migratePgsqlLrqIgnorePatterns :: Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }
	
	private void insertQueryToolReadUserScope() {
        PreparedStatement ps = null;
        try {
            String gcKey = "am.user.scope.querytool.read";
            if (DBUtil.hasGlobalConfigValue(gcKey))
            {
                return;
            }
            // No existence check precedes the insert; the global config key is the only guard
            // against inserting the PluginAdmin mapping twice.
            String insertQuery ="INSERT INTO AM_USER_ROLESCOPE_MAPPER(ROLE, SCOPENAME) VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, "PluginAdmin");
            ps.setString(2, "AppManager.QueryTool.READ");
            AMConnectionPool.executeUpdateStmt(ps);
            // The key is written only after the insert succeeds, so a failed insert is retried on
            // the next startup.
            DBUtil.insertIntoGlobalConfig(gcKey, "true");
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertQueryToolReadUserScope() :: Exception occurred while inserting Query Tool user scope mapping. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
	
	/**
     * Appends the pg_basebackup and START_REPLICATION patterns to the
     * ignore-pattern list stored under the given global config key, keeping
     * any existing value and putting each pattern on its own line.
     */
    private void appendLrqIgnorePatterns(String configKey) {
        try {
            String existingPatterns = DBUtil.getGlobalConfigValue(configKey);
            StringBuilder updated = new StringBuilder();
            // Existing patterns are trimmed, so a trailing newline is not doubled before the new
            // lines. Example: "%vacuum%\n" becomes
            // "%vacuum%\n%pg_basebackup%\n%START_REPLICATION%".
            if (existingPatterns != null && !existingPatterns.trim().isEmpty()) {
                updated.append(existingPatterns.trim());
                updated.append("\n");
            }
            updated.append("%pg_basebackup%");
            updated.append("\n");
            updated.append("%START_REPLICATION%");
            // null means the key has no row yet, so it is inserted; a blank existing value still
            // has a row and is updated, without a leading newline.
            if (existingPatterns != null) {
                DBUtil.updateGlobalConfigValue(configKey, updated.toString());
            } else {
                DBUtil.insertIntoGlobalConfig(configKey, updated.toString());
            }
        } catch (Exception e) {
			e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: appendLrqIgnorePatterns :: Exception while appending patterns to " + configKey + " : " + e.getMessage());
        }
    }
	
	/**
	 * Inserts an AM_MONITOR_DISABLECOLLECTION record (status 'false',
	 * poll frequency -1) for the SQLFAILEDLOGIN and SQLDEADLOCK collections on
	 * every existing MSSQL-DB-server / MSSQL-TEMPLATE resource that does not yet
	 * have one, then reloads the in-memory disabled-collection set and
	 * enabled-collection map. Guarded by global config key
	 * "am.mssql.failedlogin.deadlock.default.polling".
	 */
	private void addMSSQLFailedLoginAndDeadlockDefaultPolling() {
		String gcKey = "am.mssql.failedlogin.deadlock.default.polling";
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}

			if (DBUtil.hasGlobalConfigValue(gcKey)) {
				return;
			}

			PreparedStatement insertStmt = null;
			try {
				// INSERT ... SELECT adds one row per MSSQL-DB-server or MSSQL-TEMPLATE resource,
				// and NOT EXISTS skips resources that already have a row for that collection, so a
				// rerun after a partial failure adds no duplicates.
				insertStmt = AMConnectionPool.getPreparedStatement(
						"INSERT INTO AM_MONITOR_DISABLECOLLECTION "
								+ "(RESOURCEID, COMPONENTNAME, STATUS, POLL_FREQUENCY, LAST_COLLECTION_TIME) "
								+ "SELECT mo.RESOURCEID, ?, 'false', -1, 0 FROM AM_ManagedObject mo "
								+ "WHERE mo.TYPE IN ('MSSQL-DB-server', 'MSSQL-TEMPLATE') "
								+ "AND NOT EXISTS (SELECT 1 FROM AM_MONITOR_DISABLECOLLECTION dc "
								+ "WHERE dc.RESOURCEID = mo.RESOURCEID AND dc.COMPONENTNAME = ?)"
				);
				String[] dataCollectionNames = {"SQLFAILEDLOGIN", "SQLDEADLOCK"};
				for (String dcc : dataCollectionNames) {
					// The same collection name binds both placeholders: the value to insert and
					// the NOT EXISTS filter.
					insertStmt.setString(1, dcc);
					insertStmt.setString(2, dcc);
					insertStmt.addBatch();
				}
				insertStmt.executeBatch();

				// The config key is set before the in-memory reload, so if the reload throws, the
				// rows and the key stay and the reload is not retried by this method.
				DBUtil.insertIntoGlobalConfig(gcKey, "true");

				// The disabled-collection set and enabled-collection map are rebuilt from the
				// table, so the new rows take effect without a restart.
				OptimizeDataCollectionUtil.updateDisableCollectionSet();
				OptimizeDataCollectionUtil.updateEnableCollectionMap();
				return;
			} catch(Exception e) {
				AMLog.debug("AMServicePackFixes18 :: addMSSQLFailedLoginAndDeadlockDefaultPolling :: Exception : " + e.getMessage());
				e.printStackTrace();
				// A failure here is logged and the key is left unset, so the whole batch is
				// attempted again on the next startup.
				return;
			} finally {
				AMConnectionPool.closePreparedStatement(insertStmt);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addMSSQLFailedLoginAndDeadlockDefaultPolling :: Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void syncMSSQLFailedLoginAndDeadlockTables() {
		String gcKey = "am.mssql.failedlogin.deadlock.sync.configured";
		
		try {
			if (!DBUtil.hasGlobalConfigValue(gcKey)) {
				if(EnterpriseUtil.isAdminServer()) {
					// MAX(ID) + 1 is read inside the same statement, so each insert takes the next
					// id after the current maximum; the FAILEDLOGIN row must be inserted before
					// the DEADLOCK row so the second insert sees the first row's id and does not
					// reuse it.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_MSSQL_FAILEDLOGIN', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_MSSQL_DEADLOCK', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
				}
				
				AMLog.debug("AMServicePackFixes18 :: syncMSSQLFailedLoginAndDeadlockTables :: Sync configured for AM_MSSQL_FAILEDLOGIN and AM_MSSQL_DEADLOCK tables");
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
			}
			
			// Runs on every call, not just the first, so the polled-data sync attributes are
			// registered on each admin-server start once the sync rows exist; non-admin servers
			// skip it.
			if(DBUtil.hasGlobalConfigValue(gcKey) && EnterpriseUtil.isAdminServer()) {
				DashboardUtil.addPolledDataSyncedAttributes(8052l, 8064l);
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: syncMSSQLFailedLoginAndDeadlockTables :: Exception : " + e.getMessage());
		}
	}
	
	private void addColumnsForMSSQLFailedLoginAndDeadlock() {
		String gcKey = "am.mssql.failedlogin.deadlock.columns.updated";
		
		try {
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}

			if(DBUtil.hasGlobalConfigValue(gcKey)) {
				return;
			}
			
			// On MSSQL the NVARCHAR type is used so that non-ASCII authentication types can be
			// stored.
			String varcharType = DBQueryUtil.isMssql() ? "NVARCHAR" : "VARCHAR";
			DBUtil.addColumn("AM_MSSQL_FAILEDLOGIN", "AUTHENTICATION_TYPE", varcharType, "100", "DEFAULT NULL");
			
			// Phase 1: Remove old primary key constraint
			DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_FAILEDLOGIN");
			
			// Phase 2: Add new primary key constraint
			DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_FAILEDLOGIN", "RESOURCEID,COLLECTIONTIME,LOGINNAME,SOURCEIP,LAST_ATTEMPTED_TIME");
			
			DBUtil.addColumn("AM_MSSQL_DEADLOCK", "VICTIM_QUERY", "TEXT", null, "DEFAULT NULL");
			DBUtil.addColumn("AM_MSSQL_DEADLOCK", "OTHER_PROCESS_QUERY", "TEXT", null, "DEFAULT NULL");
			
			// Marked done only after every step; a failure midway leaves the key unset, and the
			// steps are tried again on the next startup.
			DBUtil.insertIntoGlobalConfig(gcKey, "true");
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: addColumnsMSSQLFailedLoginAndDeadlock :: Exception : " + e.getMessage());
		}
	}
	
	/* Checks for the JARs needed by WebSphere v9 / WebSphere MQ Broker and WebLogic 12 monitors; where they are
	 missing, unmanages the affected monitors and raises an in-app notification. */
	public void checkMissingAppServerJarsAndUnmanageMonitors() {
		String wsGcKey = "am.websphere.jar.check";
		if (!DBUtil.hasGlobalConfigValue(wsGcKey)) {
			// The JAR check and the ID queries run before the fresh-start test inside the helper,
			// so they still run on a fresh install, even though their results are then discarded.
			boolean isWsJarsPresent = isWebSphereJarsPresent();
			List<String> websphereResourceIds = fetchWebSphereResourceIds();
			String wsLabel = FormatUtil.getString("am.websphere.jar.missing.notification.ws");
			String mbLabel = FormatUtil.getString("am.websphere.jar.missing.notification.wb");

			InAppNotificationDetails wsNotification = new InAppNotificationDetails();
			wsNotification.setTitle(FormatUtil.getString("am.websphere.jar.missing.notification.title", new String[] { wsLabel + " / " + mbLabel }));
			wsNotification.setContent(FormatUtil.getString("am.websphere.jar.missing.notification.content", new String[] { websphereResourceIds.size()+ " " + wsLabel + " / " + mbLabel }));
			wsNotification.setUrl("https://kb.example/articles/websphere-missing-jar-files");
			checkMissingJarsAndUnmanageMonitors(wsGcKey, isWsJarsPresent, websphereResourceIds, InAppNotificationCode.WEBSPHERE_MQ_JAR_MISSING_NOTIFICATION, wsNotification);
		}

		String wlGcKey = "am.weblogic.jar.check";
		if (!DBUtil.hasGlobalConfigValue(wlGcKey)) {
			boolean isWlsJarsPresent = isWebLogic12JarsPresent();
			List<String> wlServerIds = fetchWebLogicServerResourceIds();
			List<String> wlClusterIds = fetchWebLogicClusterResourceIds();
			// Server and cluster IDs go into one list for a single bulk unmanage, while the
			// notification text reports the two counts separately.
			List<String> weblogicResourceIds = new ArrayList<>(wlServerIds);
			weblogicResourceIds.addAll(wlClusterIds);
			String wlCountSummary = wlServerIds.size() + " WebLogic server monitor(s) and "+ wlClusterIds.size() + " cluster monitor(s)";

			InAppNotificationDetails wlNotification = new InAppNotificationDetails();
			wlNotification.setTitle(FormatUtil.getString("am.weblogic.jar.missing.notification.title"));
			wlNotification.setContent(FormatUtil.getString("am.weblogic.jar.missing.notification.content", new String[] { wlCountSummary }));
			wlNotification.setUrl("https://kb.example/articles/weblogic-missing-jar-files");
			checkMissingJarsAndUnmanageMonitors(wlGcKey, isWlsJarsPresent, weblogicResourceIds, InAppNotificationCode.WEBLOGIC_12_JAR_MISSING_NOTIFICATION, wlNotification);
		}
	}

	/**
	* 1) required JARs present -> mark done and exit. 
	* 2) nothing to unmanage -> mark done and exit. 
	* 3) bulk unmanage. 
	* 4) best-effort in-app notification; swallow failure so unmanage is never undone. 
	* 5) mark done last.
	*/
	private void checkMissingJarsAndUnmanageMonitors(String gcKey, boolean jarsPresent, List<String> resourceIds, InAppNotificationCode notificationCode, InAppNotificationDetails notification) {

		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}
			if (jarsPresent) {
				AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Required JARs already present for " + gcKey);
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}
			AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Resource IDs to unmanage for " + gcKey + " : " + resourceIds);

			// With no affected monitors, no notification is raised and the check is marked done.
			if (resourceIds.isEmpty()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}

			// The unmanage runs before the notification and before the key is written; if the
			// unmanage throws, the key stays unset and the check runs again on the next startup.
			DataCollectionControllerUtil.updateUnManageMonitors(resourceIds.toArray(new String[0]), null);

			try {
				
				notification.setImagePath("/images/warning-round.svg");
				List<String> roles = new ArrayList<>();
		        roles.add(UserCreationUtil.ROLES.ADMIN.name());
		        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
				InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.MONITOR, notification, roles);
				AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Notified for " + gcKey);
			} catch (Exception e) {
				// Notification is advisory, never let it undo the unmanage.
				AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Exception while sending notification for "+ gcKey + " - " + e.getMessage());
				e.printStackTrace();
			}

			// The key is written last, so it is set only if the unmanage succeeded; whether the
			// notification succeeded does not matter.
			DBUtil.insertIntoGlobalConfig(gcKey, "true");
			AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: completed for " + gcKey);
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: failed for " + gcKey + " - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	* Resource IDs of managed WebsphereMB monitors plus managed WebSphere-server monitors whose server-args row has
	* version '9'.
	*/
	private List<String> fetchWebSphereResourceIds() {
		List<String> resourceIds = new ArrayList<>();
		String argsTable = getWebSphereServerArgsTableName();

		// The table name is concatenated into the SQL, so it is used only when it is non-null and
		// passes the table-name pattern check; otherwise only the WebsphereMB query runs.
		if (argsTable != null && AMSecurityUtil.matchTableNamePattern(argsTable) != null) {
			ResultSet wsRs = null;
			try {
				wsRs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN " + argsTable + " args ON mo.RESOURCEID = args." + DBQueryUtil.escapeDBColumn("resourceid")
						+ " LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID"
						+ " WHERE mo.TYPE = 'WebSphere-server' AND args." + DBQueryUtil.escapeDBColumn("version") + " = '9' AND um.RESID IS NULL");
				// Monitors already in AM_UnManagedNodes are left out by the LEFT JOIN with
				// um.RESID IS NULL, so only managed monitors are returned.
				while (wsRs != null && wsRs.next()) {
					resourceIds.add(wsRs.getString("RESOURCEID"));
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes18 :: fetchWebSphereResourceIds() :: Failed to query WebSphere-server v9 - " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(wsRs);
			}
		}
		ResultSet mbRs = null;
		try {
			// Runs even if the WebSphere-server query failed; each query's errors are logged
			// separately, so a failure yields partial or empty results, not an exception.
			mbRs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID WHERE mo.TYPE = 'WebsphereMB' AND um.RESID IS NULL");
			while (mbRs != null && mbRs.next()) {
				resourceIds.add(mbRs.getString("RESOURCEID"));
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: fetchWebSphereResourceIds() :: Failed to query WebsphereMB - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(mbRs);
		}
		AMLog.debug("AMServicePackFixes18 :: fetchWebSphereResourceIds() :: IDs: " + resourceIds);
		return resourceIds;
	}

	/**
	* Resource IDs of managed WEBLOGIC-server monitors whose InetService.PROTOCOLVERSION is WLS_12_0.
	*/
	private List<String> fetchWebLogicServerResourceIds() {
		List<String> resourceIds = new ArrayList<>();
		ResultSet rs = null;
		try {
			// Joins on resource name to InetService.NAME, so a server matches only when its name
			// equals an InetService entry with PROTOCOLVERSION WLS_12_0.
			rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN InetService inet ON mo.RESOURCENAME = inet.NAME"
					+ " LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID WHERE mo.TYPE = 'WEBLOGIC-server' AND inet.PROTOCOLVERSION = 'WLS_12_0' AND um.RESID IS NULL");
			while (rs != null && rs.next()) {
				resourceIds.add(rs.getString("RESOURCEID"));
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: fetchWebLogicServerResourceIds() :: Failed to query WEBLOGIC-server v12 - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		AMLog.debug("AMServicePackFixes18 :: fetchWebLogicServerResourceIds() :: IDs: " + resourceIds);
		return resourceIds;
	}

}
