package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;
import com.me.apm.views.constants.ViewsConstants;
import com.me.apm.views.model.ViewConfigDTO;
import com.me.apm.views.model.ViewMetaDTO;
import com.me.apm.views.service.ViewsService;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AMServicePackFixes17 {

	/**
	 * Registers the AM_AGENT_ERROR_LOG table for partitioning
	 * Table structure:
	 * - ID
	 * - AGENTKEY
	 * - REQUEST_TYPE: Type of request
	 * - HOSTNAME: Hostname of the agent
	 * - IPADDRESS: IP address of the agent
	 * - BUILD_NUMBER: Agent build number
	 * - RESOURCETYPE: Type of resource
	 * - THREADNAME: Name of the thread that encountered the error
	 * - ERROR_MESSAGE: Detailed error message
	 * - COLLECTION_TIME: Timestamp when error was collected (epoch time)
	 */
	private void createTableWithPartitionForAmAgentErrorLog() {
		PreparedStatement insertQuery = null;
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_AGENT_ERROR_LOG")) {
				// The metadata row and the stored CREATE TABLE text are both registered with
				// status NOT_INITIALIZED / 'NO'. The table itself is created later from
				// AM_PARTITION_TABLE_SCHEMA rather than here. The partition interval is 86400000
				// ms, which is one day.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_AGENT_ERROR_LOG', 'COLLECTION_TIME','REQUEST_TYPE,COLLECTION_TIME', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				
				String createTableSQL = "CREATE TABLE AM_AGENT_ERROR_LOG (" +
						"ID BIGINT NOT NULL, " +
						"AGENTKEY BIGINT NOT NULL, " +
						"REQUEST_TYPE VARCHAR(100), " +
						"HOSTNAME VARCHAR(255), " +
						"IPADDRESS VARCHAR(100), " +
						"BUILD_NUMBER VARCHAR(50), " +
						"RESOURCETYPE VARCHAR(100), " +
						"THREADNAME VARCHAR(255), " +
						"ERROR_MESSAGE TEXT, " +
						"COLLECTION_TIME BIGINT NOT NULL, " + 
						"PRIMARY KEY (ID, AGENTKEY, COLLECTION_TIME))";

				// The CREATE statement is bound as a parameter because it is stored as data in
				// SCHEMA_CREATION_QUERY.
				insertQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_AGENT_ERROR_LOG', ?, 'NO')");
				insertQuery.setString(1, createTableSQL);
				AMConnectionPool.executeUpdateStmt(insertQuery);
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmAgentErrorLog :: insertQuery : "+ insertQuery.toString());
				
				// The flag is written last. If an earlier insert fails, the exception skips this
				// line and the whole registration is retried on the next call, which may re-insert
				// the metadata row.
				DBUtil.insertIntoGlobalConfig("am.create.partition.AM_AGENT_ERROR_LOG", "true");
			} else {
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmAgentErrorLog :: Partition table creation skipped - already exists");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmAgentErrorLog :: Exception : "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertQuery);
		}
	}

	/**
	 * Will alter AM_SERVER_AGENT_REQUEST_DATA table to set CREATEDTIME as NOT NULL
	 */
	private static void alterServerAgentRequestDataTable() {
		ResultSet rs = null;
		try {
			// On databases that are neither PostgreSQL nor MSSQL no ALTER runs, but the flag is
			// still recorded.
			if (!DBUtil.hasGlobalConfigValue("am.alter.agent.requestdata.createdtime")) {
				if (DBQueryUtil.isPgsql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SERVER_AGENT_REQUEST_DATA ALTER COLUMN CREATEDTIME SET NOT NULL");
				} else if (DBQueryUtil.isMssql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SERVER_AGENT_REQUEST_DATA ALTER COLUMN CREATEDTIME BIGINT NOT NULL");
				}
				DBUtil.insertIntoGlobalConfig("am.alter.agent.requestdata.createdtime", "true");
				AMLog.debug("AMServicePackFixes17 :: alterServerAgentRequestDataTable :: Successfully altered AM_SERVER_AGENT_REQUEST_DATA table to set CREATEDTIME as NOT NULL");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: alterServerAgentRequestDataTable :: Exception occurred while altering CREATEDTIME column. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Registers the AM_SERVER_AGENT_REQUEST_DATA table for partitioning
	 * Table structure:
	 * - ID: Auto-generated sequential number
	 * - AGENTKEY
	 * - CREATEDTIME: Timestamp when record was created (epoch time)
	 * - DCTIME: Data collection time (epoch time)
	 * - STATUS: Processing status
	 */
	private void createTableWithPartitionForAmServerAgentRequestData() {
		PreparedStatement insertQuery = null;
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_SERVER_AGENT_REQUEST_DATA")) {
				AMConnectionPool.executeUpdateStmt(
						"INSERT INTO AM_TABLE_PARTITION_METADATA " +
						"(TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES " +
						"('AM_SERVER_AGENT_REQUEST_DATA', 'CREATEDTIME', 'DCTIME', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				
				// The ID column is generated differently per database: BIGSERIAL on PostgreSQL and
				// IDENTITY(1,1) on MSSQL.
				String createTableSQL = null;
				if (DBQueryUtil.isPgsql()) {
					createTableSQL = "CREATE TABLE AM_SERVER_AGENT_REQUEST_DATA (" +
							"ID BIGSERIAL, " +
							"AGENTKEY BIGINT, " +
							"CREATEDTIME BIGINT NOT NULL, " +
							"DCTIME BIGINT, " +
							"STATUS VARCHAR(1000), " +
							"REQUEST_PROCESSING_TIME INT, " +
							"DC_PROCESSING_TIME INT, " +
							"PROCESSING_TYPE VARCHAR(50), " +
							"DATA_SIZE_KB INT, " +
							"PRIMARY KEY (ID, AGENTKEY, CREATEDTIME))";
				} else if (DBQueryUtil.isMssql()) {
					createTableSQL = "CREATE TABLE AM_SERVER_AGENT_REQUEST_DATA (" +
							"ID BIGINT IDENTITY(1,1), " +
							"AGENTKEY BIGINT, " +
							"CREATEDTIME BIGINT NOT NULL, " +
							"DCTIME BIGINT, " +
							"STATUS VARCHAR(1000), " +
							"REQUEST_PROCESSING_TIME INT, " +
							"DC_PROCESSING_TIME INT, " +
							"PROCESSING_TYPE VARCHAR(50), " +
							"DATA_SIZE_KB INT, " +
							"PRIMARY KEY (ID, AGENTKEY, CREATEDTIME))";
				} else {
					// This return happens after the metadata row is already inserted and before
					// the flag is set. On any other database the metadata insert is repeated on
					// later calls.
					AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: Unsupported database type");
					return;
				}
				
				insertQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_SERVER_AGENT_REQUEST_DATA', ?, 'NO')");
				insertQuery.setString(1, createTableSQL);
				AMConnectionPool.executeUpdateStmt(insertQuery);
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: insertQuery : "+ insertQuery.toString());
				
				DBUtil.insertIntoGlobalConfig("am.create.partition.AM_SERVER_AGENT_REQUEST_DATA", "true");
			} else {
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: Partition table creation skipped - already exists");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: Exception : "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertQuery);
		}
	}

	/**
	 * Removes stray milestone records from AM_MILESTONES table where RESOURCEID doesn't exist in AM_MANAGEDOBJECT,
	 * keeping the records of the distributed start resource id
	 */
	public static void removeStrayMilestones() {
		AMLog.debug("AMServicePackFixes17 :: removeStrayMilestones => called");
		
		PreparedStatement ps  	   	  = null;

		try {
			
			// A fresh install has no stray rows, so only the flag is recorded and the later runs
			// are skipped.
			if(NmsUtil.isFreshStart()) {
				//Doesn't need to delete the stray records
				DBUtil.insertIntoGlobalConfig("am.milestone.remove.stray.milestones", "true");
				return;
			}
			//Check if the global config flag is already set	
			if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.milestone.remove.stray.milestones")) {
				//Flag is already set, no need to process again
				return;
			}
			
			Long defaultResourceId = AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId());

					// Rows belonging to the distributed start resource id are kept even though
					// that id has no AM_MANAGEDOBJECT row. If the parsed id is null, setLong fails
					// when unboxing and the exception path leaves the flag unset.
					ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MILESTONES WHERE RESOURCEID NOT IN (SELECT RESOURCEID FROM AM_MANAGEDOBJECT) AND RESOURCEID <> ?");
					ps.setLong(1, defaultResourceId);
					int deletedRows = ps.executeUpdate();
					
					AMLog.debug("AMServicePackFixes17 :: removeStrayMilestones => Deleted " + deletedRows + " stray milestone records from AM_MILESTONES table");
					
					//Set the global config flag to indicate that milestones cleanup has been completed
					DBUtil.insertIntoGlobalConfig("am.milestone.remove.stray.milestones", "true");

		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: removeStrayMilestones => Exception occurred while removing stray milestones: " + e.getMessage());
			e.printStackTrace();
		} finally {

			AMConnectionPool.closePreparedStatement(ps);	
		}
	}
	
	public static void syncMilestoneTableinAAM() {
		ResultSet rs = null;
		try {
			
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.milestone.table.admin.sync")) {
				return;
			}
			
			// On servers that are not the admin server nothing is done and the flag is never set,
			// so this check repeats on every call.
			if(EnterpriseUtil.isAdminServer()) {
				// On MSSQL the admin server drops and recreates am_milestones, which discards
				// every existing row. This only happens on the first run before the flag is set.
				if(DBQueryUtil.isMssql()) {
					
					List<String> queriesList = new ArrayList<String>();
					queriesList.add("drop table am_milestones");
					queriesList.add("create table am_milestones( \"MILESTONEID\" BIGINT NOT NULL, \"RESOURCEID\" BIGINT NOT NULL, \"MARKERTIME\" BIGINT NOT NULL, \"LABEL\" VARCHAR(512), \"MESSAGE\" VARCHAR(512), PRIMARY KEY(MILESTONEID), UNIQUE (RESOURCEID,MARKERTIME))");
					AMBatchStmtExecutor.executeBatch(queriesList);
					AMLog.debug("AMServicePackFixes17 :: syncMilestoneTableinAAM => executeBatch called");
				}
				
				
				// The query already returns MAX(id)+1, and the increment below adds one more. For
				// example, a max of 7 gives an inserted id of 9. An empty table yields 2.
				rs = AMConnectionPool.executeQueryStmt("SELECT COALESCE(MAX(id), 0) + 1 AS ID FROM AM_SYNC_TABLE_DETAILS");
				if (rs.next()) {
				    Long syncTablemaxId  = rs.getLong("ID");
				    syncTablemaxId++;
					// Registers AM_MILESTONES for sync keyed on MILESTONEID. The values are
					// positional, so they must match the column order of AM_SYNC_TABLE_DETAILS.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS VALUES('" + syncTablemaxId.toString() + "' , '-1', '', 'AM_MILESTONES', 'STATICTABLE', 'MILESTONEID', 'MILESTONEID', 'QUICKSYNC', '', 100, 0)");
					
				}
				
				DBUtil.insertIntoGlobalConfig("am.milestone.table.admin.sync", "true");
			
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Normalises windows server types stored in the advanced reports params
	 * through AdvancedReportsUtil, once per installation.
	 */
	private void normaliseWindowsServerTypeInReportParams() {
		try {
			// On a fresh install there are no old report params to normalise, so the step is only
			// marked as done.
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.advancedreports.windowstype.normalised", "true");
				AMLog.debug("AMServicePackFixes17 :: normaliseWindowsServerTypeInReportParams :: Marked as updated for fresh installation");
			} else if (!DBUtil.hasGlobalConfigValue("am.advancedreports.windowstype.normalised")) {
				AdvancedReportsUtil repUtil = new AdvancedReportsUtil();
				// The normalisation runs at most once, because the flag follows it and is checked
				// before the next attempt.
				repUtil.updateAdvancedReportsParamsForWindowsDeduplication();
				DBUtil.insertIntoGlobalConfig("am.advancedreports.windowstype.normalised", "true");
				AMLog.debug("AMServicePackFixes17 :: normaliseWindowsServerTypeInReportParams :: Updated generalised windows server types in am_advancedreports_params");
			} else {
				AMLog.debug("AMServicePackFixes17 :: normaliseWindowsServerTypeInReportParams :: Already updated, skipping");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: generaliseWindowsServerTypeInReportParams :: Exception while updating server types: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Alters the ID column of AM_SCRIPTHOSTDETAILS (and the related HOSTID column in AM_SCRIPTHOST_MAPPER)
	 * to BIGINT. On servers other than the admin server, the host ids are then offset by the probe id.
	 */
	private void alterScriptHostDetailsIDColumn() {
		if (!DBUtil.hasGlobalConfigValue("am.scripthostdetails.id.column.altered")) {
			try {
				if(NmsUtil.isFreshStart()) {
					DBUtil.insertIntoGlobalConfig("am.scripthostdetails.id.column.altered", "true");
				} else {
					// The ID type is widened before any offsetting, so the shifted values are not
					// confined to the old column type. On a fresh start this parse is never
					// reached.
					long probeID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) / 1000;
					if(DBQueryUtil.isMssql()) {
						// On both databases the primary key is dropped before the column type
						// changes and re-added afterwards. The ALTER COLUMN runs while the key is
						// absent.
						DBQueryUtil.dropPrimayKeyConstraint("AM_SCRIPTHOSTDETAILS");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOSTDETAILS ALTER COLUMN ID BIGINT NOT NULL");
						DBQueryUtil.addPrimaryKeyConstraint("AM_SCRIPTHOSTDETAILS", "ID");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOST_MAPPER ALTER COLUMN HOSTID BIGINT NOT NULL");
					}
					else if(DBQueryUtil.isPgsql()) {
						DBQueryUtil.dropPrimayKeyConstraint("AM_SCRIPTHOSTDETAILS");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOSTDETAILS ALTER COLUMN ID SET DATA TYPE BIGINT, ALTER COLUMN ID SET NOT NULL");
						DBQueryUtil.addPrimaryKeyConstraint("AM_SCRIPTHOSTDETAILS", "ID");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOST_MAPPER ALTER COLUMN HOSTID TYPE BIGINT, ALTER COLUMN HOSTID SET NOT NULL");
					}
					if(!EnterpriseUtil.isAdminServer()) {
						// Host IDs are offset by the probe id so rows from different servers do
						// not collide. probeID is the distributed start resource id divided by
						// 1000; for example, 3000000 gives 3000. There is no WHERE guard here,
						// unlike the mapper updates below. Running this twice would shift the IDs
						// again, so the global config flag must only be set after this block.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_SCRIPTHOSTDETAILS SET ID = ID + "+probeID);
						// Only HOSTIDs under 100000 are shifted, on the assumption that smaller
						// values are still un-offset host ids. Values already at or above that
						// bound are left alone.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_CAM_WMI_EXT_INFO SET HOSTID = HOSTID + " + probeID + " WHERE HOSTID < 100000");
						AMConnectionPool.executeUpdateStmt("UPDATE AM_SCRIPTHOST_MAPPER SET HOSTID = HOSTID + " + probeID + " WHERE HOSTID < 100000");
						AMConnectionPool.executeUpdateStmt("UPDATE AM_ACTIONHOST_MAPPER SET HOSTID = HOSTID + " + probeID + " WHERE HOSTID < 100000");
						// CONFIGTYPE 15 limits the shift to user mappings whose CONFIGID refers to
						// a script host, so it stays consistent with the new AM_SCRIPTHOSTDETAILS
						// IDs.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_CONFIGTOUSER_MAPPING SET CONFIGID = CONFIGID + " + probeID + " WHERE CONFIGID < 100000 AND CONFIGTYPE=15");
					}
					DBUtil.insertIntoGlobalConfig("am.scripthostdetails.id.column.altered", "true");
					AMLog.debug("AMServicePackFixes17 :: alterScriptHostDetailsIDColumn() - AM_SCRIPTHOSTDETAILS : ID column altered to BIGINT");
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: alterScriptHostDetailsIDColumn() :: Exception : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Changes the size of the displayname column of AM_ScriptArgs to 515.
	 */
	private void updateScriptArgsDisplayNameSize() {
		try {
			if (NmsUtil.isFreshStart()) {
				// Fresh installs are assumed to already have the 515 column size, so only the flag
				// is recorded.
				DBUtil.insertOrUpdateGlobalConfigValue("am.framework.scriptargs.displayname.size.update", "true");
			} else if (!DBUtil.hasGlobalConfigValue("am.framework.scriptargs.displayname.size.update")) {
				String updateColumnQuery = DBQueryUtil.getAlterColumnQuery("AM_ScriptArgs", "displayname", "VARCHAR(515)");
				AMConnectionPool.executeUpdateStmt(updateColumnQuery);
				AMLog.debug("AMServicePackFixes17 :: updateScriptArgsDisplayNameSize The alter query to update the displayname column size to 515 was executed successfully.");
				DBUtil.insertIntoGlobalConfig("am.framework.scriptargs.displayname.size.update", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateScriptArgsDisplayNameSize() :: Exception while updating schema :: " + e.getMessage());
			e.printStackTrace();
		}
	}	
	/**
	 * Adds USERNAME, USERID, DESCRIPTION, and HOSTADDRESS columns to AM_QPM_DETAILS table
	 * for auditing user actions.
	 */
	private void addUserAuditColumnsForQPMDetailsTable() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.qpm.user.audit.columns.added", "true");
			} else if (!DBUtil.hasGlobalConfigValue("am.qpm.user.audit.columns.added")) {
				// The NOT NULL columns get defaults so that existing AM_QPM_DETAILS rows remain
				// valid when the columns are added.
				DBUtil.addColumn("AM_QPM_DETAILS", "USERNAME", "VARCHAR", "50", "NOT NULL DEFAULT ''", true);
				DBUtil.addColumn("AM_QPM_DETAILS", "USERID", "INTEGER", null, "NOT NULL DEFAULT 0", true);
				DBUtil.addColumn("AM_QPM_DETAILS", "DESCRIPTION", "VARCHAR", "5000", "NOT NULL DEFAULT ''", true);
				DBUtil.addColumn("AM_QPM_DETAILS", "HOSTADDRESS", "VARCHAR", "50", "NOT NULL DEFAULT ''", true);
				DBUtil.insertIntoGlobalConfig("am.qpm.user.audit.columns.added", "true");
			}	
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addUserAuditColumnsForQPMDetailsTable :: Exception in adding USERNAME and USERID columns in the AM_QPM_DETAILS table : " + e.getMessage());
		}
	}

	/**
	 * Creates the default views, owned by the system owner, for:
	 * - ALARMS_VIEW
	 * - CONFIGURED_TRAPS
	 * - UNSOLICITED_TRAPS
	 * - JMX_NOTIFICATIONS
	 * - DIAGNOSTIC_ALERTS
	 */
	private void insertDefaultAlarmView() {
		try {
			// Skip if the global config key already exists
			if (!DBUtil.hasGlobalConfigValue("am.default.alarm.views.inserted")) {
				String[] viewTypes = {
					"ALARMS_VIEW",
					"CONFIGURED_TRAPS",
					"UNSOLICITED_TRAPS",
					"JMX_NOTIFICATIONS",
					"DIAGNOSTIC_ALERTS"
				};

				List<ViewMetaDTO> defaultViews = ViewsConstants.getDefaultViewsByTypes(viewTypes);
			
				List<ViewConfigDTO> viewConfigs = new ArrayList<>();
				
				for (ViewMetaDTO viewMeta : defaultViews) {
					ViewConfigDTO viewConfig = new ViewConfigDTO();
					viewConfig.setViewMeta(viewMeta);
					viewConfigs.add(viewConfig);
				}
				
				ViewsService viewsService = new ViewsService();
				// The views are created under ViewsConstants.SYSTEM_OWNER_ID. createViews may
				// return fewer views than it was given.
				List<ViewConfigDTO> createdViews = viewsService.createViews(viewConfigs, ViewsConstants.SYSTEM_OWNER_ID);
				
				int totalViews = defaultViews.size();
				int createdCount = createdViews.size();
				AMLog.info("AMServicePackFixes17 :: insertDefaultAlarmView() :: Successfully created " + createdCount + " out of " + totalViews + " default views");
				
				// Only set the global config key to true if all views were created successfully
				if (createdCount == totalViews) {
					DBUtil.insertIntoGlobalConfig("am.default.alarm.views.inserted", "true");
					AMLog.info("AMServicePackFixes17 :: insertDefaultAlarmView() :: All default views created successfully. Global config key set to true.");
				} else {
					AMLog.info("AMServicePackFixes17 :: insertDefaultAlarmView() :: Not all default views were created successfully (" + createdCount + "/" + totalViews + "). Global config key NOT set. Will retry in next startup.");
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertDefaultAlarmView() :: Error creating default alarm views: " + e.getMessage(), e);
			e.printStackTrace();
		}
	}

}
