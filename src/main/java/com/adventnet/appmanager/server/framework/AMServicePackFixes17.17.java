package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.logging.AMLogConstants;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Service pack fix routines that configure retention periods, create
 * partitioned tables, update polling status and schema settings, and clean up
 * rolled-over log files.
 */
public class AMServicePackFixes17 {

	/**
	 * Runs once per install, guarded by a global config flag. The flag is written only after the
	 * AIX data collection setting is inserted, so a failed insert is retried on the next run.
	 */
	public void configureErrptRetentionPeriod() {
		
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.aix.errpt.retention.perfpoll.config")) {
				long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId("AIX");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, "AIX","Errpt_ErrptRetentionPeriod", "1");
				DBUtil.insertIntoGlobalConfig("am.aix.errpt.retention.perfpoll.config", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: configureErrptRetentionPeriod() :: Exception occurred while inserting queries: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only registers the partition metadata and the deferred CREATE TABLE text with status 'NO'.
	 * The table itself is not created here. The interval 86400000 ms equals one day.
	 */
	private void createTableWithPartitionForAM_PROCESS_RAW_DATA() {
		PreparedStatement insertQuery = null;
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_PROCESS_RAW_DATA")) {
				// If this insert succeeds but a later step throws, the flag stays unset, so the
				// next run inserts the metadata row again.
				String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_PROCESS_RAW_DATA', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
				AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);

				String createTableSQL = "CREATE TABLE AM_PROCESS_RAW_DATA(RESOURCEID BIGINT NOT NULL, PPID BIGINT NOT NULL, PID BIGINT NOT NULL, PNAME VARCHAR(100), PCPU FLOAT (53), PMEM FLOAT (53), PHANDLES BIGINT, PCOMMAND VARCHAR(8000), COLLECTIONTIME BIGINT, PRIMARY KEY (RESOURCEID,COLLECTIONTIME,PID))";
				insertQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_PROCESS_RAW_DATA', ?, 'NO')");
				insertQuery.setString(1, createTableSQL);
				AMConnectionPool.executeUpdateStmt(insertQuery);
				AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAM_PROCESS_RAW_DATA :: insertQuery : " + insertQuery.toString());
				DBUtil.insertIntoGlobalConfig("am.create.partition.AM_PROCESS_RAW_DATA", "true");
			} else {
				// This branch is reached when the flag is already true, not only because of the
				// database version.
				AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAM_PROCESS_RAW_DATA :: Partition table creation skipped - unsupported database version");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAM_PROCESS_RAW_DATA :: Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertQuery);
		}
	}
	
	/**
	 * Switches the Oracle RPO metrics from POLL_FREQUENCY -2 to -1 on upgraded installs only. On a
	 * fresh start the flag is just marked, and it is written again only after every step succeeds.
	 */
	private void updatePollingStatusForOracleRPOTabMetrics() {
		ResultSet rs = null;
		List<String> qryToSync = new ArrayList<>();
		List<Integer> enableDCForArchiveDestDetailsResIDs = new ArrayList<>();
		List<Integer> enableDCForLogApplyGapResIDs = new ArrayList<>();
		
		try {
			// Nothing to update on a fresh install; just mark as done
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.oracle.updateRPO.metricsDC", "true");
				return;
			}
			
			if(!DBUtil.hasGlobalConfigValue("am.oracle.updateRPO.metricsDC")) {
				// Returns only monitors that have both a role (attribute 3010) and a log mode
				// (attribute 2996) in the latest configuration, and whose component is still at
				// -2.
				final String qryForOracleDG = "SELECT DC.RESOURCEID,COMPONENTNAME,ROLE,LOGMODE,POLL_FREQUENCY FROM AM_MONITOR_DISABLECOLLECTION DC JOIN "
											+ "(SELECT L.RESOURCEID, ROLE, LOGMODE from "
												+ "(SELECT CONFVALUE as ROLE,RESOURCEID FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID IN (3010) and LATEST=1) as R "
												+ "JOIN (SELECT CONFVALUE as LOGMODE,RESOURCEID FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID IN (2996) and LATEST=1) as L "
												+ "on L.RESOURCEID=R.RESOURCEID) as CF on CF.RESOURCEID=DC.RESOURCEID  "
											+ "where COMPONENTNAME IN ('OracleArchiveDestDetails','OracleLogApplyGap') AND  POLL_FREQUENCY=-2 ";
				
				final String monitorType = "ORACLE-DB-server";

				rs = AMConnectionPool.executeQueryStmt(qryForOracleDG);
				while(rs.next()) {
					String componentName = rs.getString("COMPONENTNAME");
					String dbRole = rs.getString("ROLE");
					String logMode = rs.getString("LOGMODE");
					int resID = rs.getInt("RESOURCEID");
					
					// ArchiveDestDetails is enabled for every matching monitor. LogApplyGap is
					// enabled only for a physical standby, or for a primary that is not in
					// NOARCHIVELOG mode.
					if("OracleArchiveDestDetails".equalsIgnoreCase(componentName)) {
						enableDCForArchiveDestDetailsResIDs.add(resID);
						qryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY=-1 WHERE RESOURCEID="+resID+" and COMPONENTNAME='OracleArchiveDestDetails'");
					} else if("OracleLogApplyGap".equalsIgnoreCase(componentName) &&
								("PHYSICAL STANDBY".equalsIgnoreCase(dbRole) || 
								 ("PRIMARY".equalsIgnoreCase(dbRole) && !"NOARCHIVELOG".equalsIgnoreCase(logMode)))) {
						enableDCForLogApplyGapResIDs.add(resID);
						qryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY=-1 WHERE RESOURCEID="+resID+" and COMPONENTNAME='OracleLogApplyGap'");
					}
				}

				// On a managed server, the same statements are also written to a file after the
				// local batch runs.
				AMBatchStmtExecutor.executeBatch(qryToSync);

				if (EnterpriseUtil.isManagedServer()) {
					for (int i = 0; i < qryToSync.size(); i++) {
						EnterpriseUtil.addUpdateQueryToFile(qryToSync.get(i));
					}
				}
				
				// The cache is refreshed only after the database update, so the in-memory state
				// matches the stored state. These calls use 0 and -1 as in the UPDATE.
				for (Integer resID : enableDCForArchiveDestDetailsResIDs) {
					DifferentialPollingUtil.addDCComponentToCache(resID, "OracleArchiveDestDetails", 0l, -1);
				}
				
				for (Integer resID : enableDCForLogApplyGapResIDs) {
					DifferentialPollingUtil.addDCComponentToCache(resID, "OracleLogApplyGap", 0l, -1);
				}
				
				DBUtil.insertIntoGlobalConfig("am.oracle.updateRPO.metricsDC", "true");
				AMLog.debug("AMServicePackFixes17 :: updatePollingStatusForOracleRPOTabMetrics() :: Updated polling status for Oracle RPO tab metrics.");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updatePollingStatusForOracleRPOTabMetrics() :: Exception while updating polling interval of Oracle RPO tab metrics :: Exception - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Unlike the other methods here, this has no global config guard, so it runs its ALTER every
	 * time it is called. On databases other than PostgreSQL and SQL Server it does nothing.
	 */
	private static void alterWidgetMonitorsSchemaTable() {
		ResultSet rs = null;
		String columnUpdateQuery = null;
		try {
			if (DBQueryUtil.isPgsql()) {
				columnUpdateQuery = "ALTER TABLE AM_MYPAGE_WIDGET_MONITORS "
						+ "ALTER COLUMN RESOURCEID TYPE BIGINT, ALTER COLUMN RESOURCEID SET NOT NULL";
				AMConnectionPool.executeUpdateStmt(columnUpdateQuery);
			} else if (DBQueryUtil.isMssql()) {
				// In SQL Server the primary key must be dropped before RESOURCEID's type can
				// change, and is then re-added on (WIDGETID,RESOURCEID). If the ALTER fails, the
				// key stays dropped.
				DBQueryUtil.dropPrimayKeyConstraint("AM_MYPAGE_WIDGET_MONITORS");
				columnUpdateQuery = "ALTER TABLE AM_MYPAGE_WIDGET_MONITORS "
						+ "ALTER COLUMN RESOURCEID BIGINT NOT NULL";
				AMConnectionPool.executeUpdateStmt(columnUpdateQuery);
				DBQueryUtil.addPrimaryKeyConstraint("AM_MYPAGE_WIDGET_MONITORS", "WIDGETID,RESOURCEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Rebuilds the ESX to datastore RCA mappings (attributes 7501 to 7731) when the flag is true.
	 * The flag is set to false afterwards, so this repeats only if the flag is set true again. The
	 * method is skipped entirely on an admin server.
	 */
	private void handleDataStoresRCAMapping() {
		if (EnterpriseUtil.isAdminServer()) {
			return;
		}
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("am.vmware.esx.datastore.rca.mapping.existing.mo")) {
				// The old pairs are deleted first so the INSERT ... SELECT cannot duplicate
				// existing rows.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=7501 AND CHILD_RESOURCEATTRIBUTEMAPPERID=7731");
				String query = "INSERT into AM_RCAMAPPER SELECT pcm.PARENTID,7501 as PARENT_HEALTH_ATTRID,pcm.CHILDID,7731 as CHILD_HEALTH_ATTRID "
							+ "FROM AM_ManagedObject parentmo INNER JOIN AM_PARENTCHILDMAPPER pcm on parentmo.RESOURCEID=pcm.PARENTID "
							+ "INNER JOIN AM_ManagedObject childmo on childmo.RESOURCEID=pcm.CHILDID "
							+ "where parentmo.TYPE='VMWare ESX/ESXi' and childmo.TYPE='VMWare ESX/ESXi_DataStore Details_ROW'";
				
				int rows = AMConnectionPool.executeUpdateStmt(query);
				AMLog.debug("AMServicePackFixes17 :: handleDataStoresRCAMapping :: "+rows+" new mappings were created for data-stores");
				DBUtil.updateGlobalConfigValue("am.vmware.esx.datastore.rca.mapping.existing.mo", "false");
			}
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: handleDataStoresRCAMapping :: Exception occurred while inserting keys. ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void addTimePeriodColumnforDashboards()
	{
		try
		{
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.mypage.timeperiod.columns.added", "true");
			}else if(!DBUtil.hasGlobalConfigValue("am.mypage.timeperiod.columns.added"))
			{
				//Add TIMEPERIOD column
				String columnName = "TIMEPERIOD";
				String dataType = "VARCHAR";
				String length = "1000";
				String defaultValue = "";
				boolean isNull = true;
				
				DBUtil.addColumn("AM_MYPAGES", columnName, dataType, length, defaultValue, isNull);
				
				// The flag is written right after the column is added and before the REPORTPERIOD
				// updates. A failure in those updates is therefore not retried.
				DBUtil.insertIntoGlobalConfig("am.mypage.timeperiod.columns.added", "true");
				
				// For each widget type, the legacy period ('24' or '29') becomes '1' and '-30'
				// becomes '2'. The IN filter stops the CASE from setting other values to NULL.
				// Type 202 is updated for both '29' and '24'.
				String updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '24' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 106 AND REPORTPERIOD IN ('24', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '24' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 203 AND REPORTPERIOD IN ('24', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '29' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 105 AND REPORTPERIOD IN ('29', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '29' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 202 AND REPORTPERIOD IN ('29', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '24' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 202 AND REPORTPERIOD IN ('24', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addTimePeriodColumnforDashboards :: Exception : " + e.getMessage());
		}
	}
	
	/**
	 * Registers the deferred, partitioned ticket action audit table. On databases other than
	 * PostgreSQL and SQL Server, it returns after inserting the metadata but before the flag is
	 * set.
	 */
	private void createPartitionTableForTicketActionExecutionAudit() {
		PreparedStatement preStmt = null;
		try {
			if(!DBUtil.hasGlobalConfigValue("am.create.partition.ticket.action.execution.audit")) {
				String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_TICKET_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
				AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);
					
				// The schemas differ only in type names: TEXT/BOOLEAN for PostgreSQL and
				// NVARCHAR(MAX)/BIT for SQL Server.
				String createTicketActionTableSQL;
				if (DBQueryUtil.isPgsql()) {
					createTicketActionTableSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), REQUESTPAYLOAD TEXT, RESPONSECODE INTEGER, RESPONSEBODY TEXT, STATUS BOOLEAN, MESSAGE TEXT, HTTPMETHOD VARCHAR(10), EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), OPERATIONTYPE VARCHAR(20))";
				} else if (DBQueryUtil.isMssql()) {
					createTicketActionTableSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), REQUESTPAYLOAD NVARCHAR(MAX), RESPONSECODE INTEGER, RESPONSEBODY NVARCHAR(MAX), STATUS BIT, MESSAGE NVARCHAR(MAX), HTTPMETHOD VARCHAR(10), EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), OPERATIONTYPE VARCHAR(20))";
				} else {
					return;
				}

				String insertQuery = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertQuery);
				preStmt.setString(1, "AM_TICKET_ACTION_EXECUTION");
				preStmt.setString(2, createTicketActionTableSQL);
				AMConnectionPool.executeUpdateStmt(preStmt);
				DBUtil.insertIntoGlobalConfig("am.create.partition.ticket.action.execution.audit", "true");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createPartitionTableForTicketActionExecutionAudit :: Exception : " + ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preStmt);
		}
	}
	
	/**
	 * Starts a background thread and returns at once, so callers never wait for file deletion. The
	 * "deleted" flag is set only by that thread after deletion finishes, so a failure before that
	 * point leaves the flag unset and the work runs again on the next call.
	 */
	private void deleteAPMCustomLogRolledFiles() {
		try {
			if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.apm.customlog.rolledfiles.deleted")) {
				return;
			}

			Runnable deletionTask = () -> {
				try {
					if (!NmsUtil.isFreshStart()) {
						File logDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER,
								File.separator, false);
						if (logDir.isDirectory()) {
							// Matches rolled files such as "stdout.1" or "stderr_old", but keeps
							// the active "stdout.txt" and "stderr.txt" that are still being
							// written.
							File[] filesToDelete = logDir
									.listFiles((dir, name) -> (name.startsWith("stdout") && !name.equals("stdout.txt"))
											|| (name.startsWith("stderr") && !name.equals("stderr.txt")));

							// listFiles returns null on an I/O error, and a pool of zero threads
							// would throw, so both null and empty are skipped.
							if (filesToDelete != null && filesToDelete.length > 0) {
								// Use a thread pool for parallel deletion
								ExecutorService executor = Executors.newFixedThreadPool(
										Math.min(filesToDelete.length, Runtime.getRuntime().availableProcessors()));
								for (File file : filesToDelete) {
									executor.submit(() -> {
										try {
											// A plain delete is tried first, and
											// FileUtils.forceDelete is used only when that returns
											// false. A failure of one file is logged and does not
											// stop the others.
											if (!file.delete()) {
												AMLog.debug(
														"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Could not delete the file. Force Deleting ---> "
																+ file.getAbsolutePath());
												FileUtils.forceDelete(file);
											}
										} catch (Exception e) {
											AMLog.debug(
													"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Error deleting file: "
															+ file.getAbsolutePath());
											e.printStackTrace();
										}
									});
								}
								// shutdown lets queued deletions finish while taking no new tasks.
								// The wait then blocks for at most 5 minutes, and after that the
								// flag is set even if some deletions are still running.
								executor.shutdown();
								executor.awaitTermination(5, TimeUnit.MINUTES);
							}

							AMLogConstants.deleteLogBackups();
						}
					}

					// Also reached on a fresh start and when the folder is not a directory, so the
					// flag is recorded even when nothing was deleted.
					DBUtil.insertOrUpdateGlobalConfigValue("am.apm.customlog.rolledfiles.deleted", "true");
					AMLog.debug(
							"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Updated the global config am.apm.customlog.rolledfiles.deleted to true");
				} catch (Exception e) {
					AMLog.debug(
							"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Error when deleting the rolled over log files");
					e.printStackTrace();
				}
			};

			// Start a separate thread for deletion
			new Thread(deletionTask, "APMCustomLogFileDeletionThread").start();
		} catch (Exception e) {
			AMLog.debug(
					"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Error when deleting the rolled over log files");
			e.printStackTrace();
		}
	}

	/**
	 * On an upgrade this widens TIMETOSCHEDULE to DECIMAL(5,2), which holds values such as 123.45,
	 * and adds CUSTOMFOLDERPATH. SQL Server uses NVARCHAR for that column. On a fresh start the
	 * flag is only recorded.
	 */
	private static void updateDBSchemaForScheduleReports() {
		String globalConfigKey = "am.schedule.reports.enhancement.schema.update";
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
			} else if (!DBUtil.getGlobalConfigValueasBoolean(globalConfigKey)) {
				String columnUpdateQuery = DBQueryUtil.getAlterColumnQuery("AM_HOURLYTIME", "TIMETOSCHEDULE",
						"DECIMAL(5,2)");
				AMConnectionPool.executeUpdateStmt(columnUpdateQuery);
				DBUtil.addColumn("AM_SCHEDULE_ACTION_MAPPING", "CUSTOMFOLDERPATH",
						DBQueryUtil.isMssql() ? "NVARCHAR" : "VARCHAR", "1024", "", true);
				DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
				AMLog.debug("AMServicePackFixes17 :: updateColumnTypeForHourlyTime() :: "
						+ "Column TIMETOSCHEDULE type updated successfully in AM_HOURLYTIME table");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateColumnTypeForHourlyTime() :: Exception while "
					+ "updating TIMETOSCHEDULE column type in AM_HOURLYTIME table :: Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}
}
