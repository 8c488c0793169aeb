package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Each method here is a one-time migration guarded by its own AM_GLOBALCONFIG key. The key is
 * written only after every step has succeeded, so a step that throws leaves the key unset and the
 * whole method runs again on the next call.
 */
public class AMServicePackFixes18 
{
	/**
	 * The column type differs by database: BIT with default 0 on MSSQL, BOOLEAN with default FALSE
	 * elsewhere.
	 */
	public void addColumnForCREDENTIALMANAGER() {
		String migrationKey = "am.credential.manager.isopm.column.added.18000";
		try {
			// A fresh start records the key without altering the table, so later starts skip this
			// migration.
			boolean isFreshStart = NmsUtil.isFreshStart();
			if (isFreshStart) {
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(migrationKey)) {
				return;
			}

			if (DBQueryUtil.isMssql()) {
				DBUtil.addColumn("CREDENTIALMANAGER", "ISFROMOPM", "BIT", null, "NOT NULL DEFAULT 0");
			} else {
				DBUtil.addColumn("CREDENTIALMANAGER", "ISFROMOPM", "BOOLEAN", null, "NOT NULL DEFAULT FALSE");
			}
			// The key is written after the column is added. If addColumn throws, the key stays
			// unset and the column add is retried next time.
			DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			AMLog.debug("AMServicePackFixes18 :: addColumnForCREDENTIALMANAGER :: Column ISFROMOPM added successfully to CREDENTIALMANAGER table");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addColumnForCREDENTIALMANAGER :: Exception during CREDENTIALMANAGER migration: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same fresh-start and key rules as addColumnForCREDENTIALMANAGER.
	 */
	private void addCustomerIdColumnToAMCmdbCI() {
		String key = "am.cmdb.ci.customerid.column.added";
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
			} else if (!DBUtil.hasGlobalConfigValue(key)) {
				// Add CUSTOMER_ID column to AM_CMDB_CI table
				DBUtil.addColumn("AM_CMDB_CI", "CUSTOMER_ID", "VARCHAR", "256", "DEFAULT NULL", true);
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.debug("AMServicePackFixes18 :: addCustomerIdColumnToAMCmdbCI :: Column CUSTOMER_ID added successfully to AM_CMDB_CI table");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addCustomerIdColumnToAMCmdbCI :: Exception during AM_CMDB_CI migration: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * There is no fresh-start branch, so this runs on fresh installs as well. It registers two
	 * tables for partitioning but does not create them.
	 */
	private void createPartitionTableForSIEMActionExecutionAudit(){
        PreparedStatement preStmt = null;
        PreparedStatement preStmt1 = null;
        try{
            String key = "am.create.partition.siem.action.execution.audit";
            if (!DBUtil.hasGlobalConfigValue(key)) {
               	// 86400000 is 24 * 60 * 60 * 1000, which is one day in milliseconds. START_RANGE
               	// and END_RANGE start at 0 with status NOT_INITIALIZED.
               	String siemPartitionMetaDataQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_SIEM_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
               	AMConnectionPool.executeUpdateStmt(siemPartitionMetaDataQuery);
               	String splunkPartitionMetaDataQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_SPLUNK_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
               	AMConnectionPool.executeUpdateStmt(splunkPartitionMetaDataQuery);

				String[] tableArr = null;
               	if (DBQueryUtil.isPgsql()) {
					tableArr = new String[]{	"CREATE TABLE AM_SIEM_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME VARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT VARCHAR(20), " +
									"PROTOCOL VARCHAR(10), " +
									"DESTINATIONHOST VARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BOOLEAN, " +
									"MESSAGE TEXT, " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")",
									"CREATE TABLE AM_SPLUNK_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME VARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT VARCHAR(20), " +
									"PROTOCOL VARCHAR(10), " +
									"DESTINATIONHOST VARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BOOLEAN, " +
									"MESSAGE TEXT, " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")"
								};
				}
				else if (DBQueryUtil.isMssql()) {
					tableArr = new String[]{	"CREATE TABLE AM_SIEM_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME NVARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT NVARCHAR(20), " +
									"PROTOCOL NVARCHAR(10), " +
									"DESTINATIONHOST NVARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BIT, " +
									"MESSAGE NVARCHAR(MAX), " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")",
									"CREATE TABLE AM_SPLUNK_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME NVARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT NVARCHAR(20), " +
									"PROTOCOL NVARCHAR(10), " +
									"DESTINATIONHOST NVARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BIT, " +
									"MESSAGE NVARCHAR(MAX), " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")"
								};
				}
				else {
					return;
				}

				// The CREATE TABLE text is stored with SCHEMA_CREATED set to 'NO'. No table is
				// created in this method.
				String insertTableSchemaStmt = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertTableSchemaStmt);
				preStmt.setString(1, "AM_SIEM_ACTION_EXECUTION");	
				// tableArr[0] must stay the SIEM definition and tableArr[1] the Splunk one,
				// matching the names bound to each statement.
				preStmt.setString(2, tableArr[0]);
				AMConnectionPool.executeUpdateStmt(preStmt);

				// A second statement is used so that both can be closed in the finally block.
				preStmt1 = AMConnectionPool.getPreparedStatement(insertTableSchemaStmt);
				preStmt1.setString(1, "AM_SPLUNK_ACTION_EXECUTION");	
				preStmt1.setString(2, tableArr[1]);
				AMConnectionPool.executeUpdateStmt(preStmt1);
 
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: createPartitionTableForSIEMActionExecutionAudit :: Exception : "+ex.getMessage());
        }
        finally{
            AMConnectionPool.closePreparedStatement(preStmt);
			AMConnectionPool.closePreparedStatement(preStmt1);
        }
    }

	/**
	 * Same flow as the SIEM method, but for the single table AM_CIT_ACTION_EXECUTION. It uses the
	 * same one-day partition interval.
	 */
	private void createPartitionTableForCustomIntegrationActionExecutionAudit(){
        PreparedStatement preStmt = null;
        try{
            String key = "am.create.partition.cit.execution.audit";
            if (!DBUtil.hasGlobalConfigValue(key)) {
                String partitionMetaDataQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_CIT_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(partitionMetaDataQuery);
                // The same name is used in the stored CREATE TABLE text and in the TABLE_NAME
                // column, so the two always agree.
                String tableName = "AM_CIT_ACTION_EXECUTION";
				String tableArr = null;
				if (DBQueryUtil.isPgsql()) {
					tableArr = 	"CREATE TABLE " + tableName + " (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME VARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"TEMPLATEID BIGINT, " +
									"INTEGRATIONNAME VARCHAR(255), " +
									"INTEGRATIONTYPE VARCHAR(20), " +
									"OPERATIONTYPE VARCHAR(20), " +
									"ENDPOINTURL VARCHAR(1024), " +
									"HTTPMETHOD VARCHAR(10), " +
									"REQUESTPAYLOAD TEXT, " +
									"RESPONSECODE INTEGER, " +
									"RESPONSEBODY TEXT, " +
									"STATUS BOOLEAN, " +
									"MESSAGE TEXT, " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")";
				}
				else if (DBQueryUtil.isMssql()) {
					tableArr = 	"CREATE TABLE " + tableName + " (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME NVARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"TEMPLATEID BIGINT, " +
									"INTEGRATIONNAME NVARCHAR(255), " +
									"INTEGRATIONTYPE NVARCHAR(20), " +
									"OPERATIONTYPE NVARCHAR(20), " +
									"ENDPOINTURL NVARCHAR(1024), " +
									"HTTPMETHOD NVARCHAR(10), " +
									"REQUESTPAYLOAD NVARCHAR(MAX), " +
									"RESPONSECODE INTEGER, " +
									"RESPONSEBODY NVARCHAR(MAX), " +
									"STATUS BIT, " +
									"MESSAGE NVARCHAR(MAX), " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")";
				}
				else {
					return;
				}
				String insertTableSchemaStmt = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertTableSchemaStmt);
				preStmt.setString(1, tableName);	
				preStmt.setString(2, tableArr);
				AMConnectionPool.executeUpdateStmt(preStmt);
 
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: createPartitionTableForCustomIntegrationActionExecutionAudit :: Exception : "+ex.getMessage());
        }
        finally{
            AMConnectionPool.closePreparedStatement(preStmt);
        }
    }
   	

	public void addColumnsForMySQLReplicationAndGroupReplMemberInfo() {
		try {
			String key = "am.mysql.replication.new.columns.added";
			// On a fresh start only the key is recorded. Otherwise all eight columns are added
			// before the key is written, so a failure partway retries every add.
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
			} else if(!DBUtil.hasGlobalConfigValue(key)) {
				DBUtil.addColumn("AM_MYSQLREPLICATION", "SOURCE_LOG_FILE", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "READ_SOURCE_LOG_POSITION", "BIGINT", null, "DEFAULT -1");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "CHANNEL_NAME", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "SOURCE_SSL_ALLOWED", "VARCHAR", "10", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "VERSION", "VARCHAR", "50", "DEFAULT NULL");

				DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_INFO", "VERSION", "VARCHAR", "30", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_INFO", "RELAY_LOG_FILE", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_INFO", "RELAY_SOURCE_LOG_FILE", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.insertIntoGlobalConfig(key, "true");
			}
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnsForMySQLReplicationAndGroupReplMemberInfo() | Exception while adding columns | Exception - " +e.getMessage());
			e.printStackTrace();
		}
	}

	public void syncMySqlReplicationTables() {
		String key = "am.mysql.replication.table.synch";
		// Runs only on the admin server, only once, and only when am.hdfc.customer.setup is true.
		if (!EnterpriseUtil.isAdminServer() || DBUtil.hasGlobalConfigValue(key) || !DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
		    return;
		}
		try {
			// Each insert takes MAX(ID) + 1 from the table as it stands, so the four inserts must
			// run one after another. Each new row raises the maximum for the next: if the max is
			// 40, the rows get 41, 42, 43 and 44. On an empty table MAX is NULL, so the ID would
			// be NULL.
			String ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQLREPLICATION" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQLREPLICATION_STATS" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQL_GROUPREPL_MEMBER_INFO" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQL_GROUPREPL_MEMBER_STATS" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			// The key is set only after all four rows are in. A failure partway leaves it unset,
			// so the earlier inserts would run again.
			DBUtil.insertIntoGlobalConfig(key, "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: syncMySqlReplicationTables() | Exception while syncing MySQL replication tables | Exception - " +e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * There is no fresh-start branch, so the deletes also run on new installs.
	 */
	private void casSSORemove() {
		try {
			String KEY = "am.sso.removed";
			if (!DBUtil.hasGlobalConfigValue(KEY)) {
				final String CAS_SSO_ENTRIES = "DELETE FROM AM_GLOBALCONFIG WHERE NAME IN ('am.sso.view.enabled', 'am.sso.enabled')";
				AMConnectionPool.executeUpdateStmt(CAS_SSO_ENTRIES);

				final String SYNC_ENTRY = "DELETE FROM SYNCHTASKDETAILS WHERE CCLASS='com.adventnet.appmanager.server.framework.comm.PushUserConfigDetailsToMAS'";
				AMConnectionPool.executeUpdateStmt(SYNC_ENTRY);

				// The existence check keeps DROP TABLE from throwing when the table is already
				// gone, which would block the key from being written.
				if (DBUtil.isTableExists("AM_ACTIVE_SESSION_USERS")) {
					final String DROP_ACTIVE_SESSION = "DROP TABLE AM_ACTIVE_SESSION_USERS";
					AMConnectionPool.executeUpdateStmt(DROP_ACTIVE_SESSION);
				}

				DBUtil.insertIntoGlobalConfig(KEY, "true");
			}
		} catch (final Exception ex) {
			AMLog.debug("AMServicePackFixes18 :: casSSORemove() :: Exception occurred while removing the CAS SSO related changes. Error Message: " + ex.getMessage());
		}
	}

	/**
	 * There is no guard key, so this reapplies the configured value on every call. An absent or
	 * blank value changes nothing. Examples: "10" gives 240 hours; " 5 " gives 120 after trimming;
	 * "45" is capped to 30 and gives 720; "0", "-3" and "abc" are skipped.
	 */
	private void syncMSSQLPerformanceTablesRetentionFromConfig() {
		try {
			String configValue = DBUtil.getGlobalConfigValue("am.mssql.performance.tables.retention.days");
			if (configValue == null || configValue.trim().isEmpty()) {
				return;
			}

			// Must be an integer of at least 1; larger values are capped at 30
			int days;
			try {
				days = Integer.parseInt(configValue.trim());
			} catch (NumberFormatException nfe) {
				AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Invalid value: " + configValue);
				return;
			}
			if (days < 1) {
				AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Value " + days + " is below minimum (1), skipping update");
				return;
			}
			if (days > 30) {
				days = 30;
			}

			// Days are converted to hours because SCHEDULE_INTERVAL is set in hours here. At most
			// this is 30 * 24 = 720.
			int hours = days * 24;
			String query = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=" + hours
				+ " WHERE TABLENAME IN ('AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYIO'"
				+ ",'AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYMOB','AM_MSSQL_QRYBYMOE'"
				+ ",'AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYALRQ')";
			AMConnectionPool.executeUpdateStmt(query);
			AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Updated retention to " + hours + " hours (" + days + " days) for the 7 MSSQL Top Query performance tables");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Exception : " + e.getMessage());
		}
	}

	/**
	 * Sets the default split once: 168 hours for the Top Query tables and 48 hours for the other
	 * group.
	 */
	private void updateMSSQLPerformanceTablesRetention() {
		String key = "am.mssql.performance.tables.retention.split";
		ResultSet rs = null;
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(key)) {
				return;
			}

			// Group 1: MSSQL Top Query performance tables - 7 days (168 hours)
			String query = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=168 WHERE TABLENAME IN ('AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYMOB','AM_MSSQL_QRYBYMOE','AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYALRQ')";
			AMConnectionPool.executeUpdateStmt(query);

			// Group 2: 2 days (48 hours)
			query = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=48 WHERE TABLENAME IN ('AM_MSSQL_QRYBYCMI','AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_WAITSTATS')";
			AMConnectionPool.executeUpdateStmt(query);

			// Ensure AM_MSSQL_WAITSTATS entry exists in AM_DataCleanupInfo
			query = "SELECT COUNT(1) AS CNT FROM AM_DataCleanupInfo WHERE TABLENAME='AM_MSSQL_WAITSTATS'";
			// The 48-hour UPDATE above does nothing when no AM_MSSQL_WAITSTATS row exists, so the
			// row is added here with the same 48-hour interval.
			rs = AMConnectionPool.executeQueryStmt(query);
			// COUNT always returns one row, so rs.next() is true whenever the query succeeds.
			if (rs.next() && rs.getInt("CNT") == 0) {
				// The new ID is MAX(ID)+1 taken from the table at the moment of the insert.
				query = "INSERT INTO AM_DataCleanupInfo (ID,TABLENAME,COLUMNNAME,VALUE,MESSAGE,STATUS,SCHEDULE,SCHEDULE_INTERVAL,CONDITIONS) SELECT MAX(ID)+1,'AM_MSSQL_WAITSTATS','COLLECTIONTIME','0','NotExecuted','3','1','48',NULL FROM AM_DataCleanupInfo";
				AMConnectionPool.executeUpdateStmt(query);
			}

			DBUtil.insertIntoGlobalConfig(key, "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: updateMSSQLPerformanceTablesRetention :: Exception : " + e.getMessage());
		} finally {
			// The result set is closed on every path, including the early returns.
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void dropParqueryColumnFromMSSQLTables() {
		String key = "am.mssql.parquery.column.removed";
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(key)) {
				return;
			}

			// Only these six tables lose PARQUERY.
			String[] tables = {
				"AM_MSSQL_QRYBYIO",
				"AM_MSSQL_QRYBYCPU",
				"AM_MSSQL_QRYBYCLR",
				"AM_MSSQL_QRYBYMOE",
				"AM_MSSQL_QRYBYMOB",
				"AM_MSSQL_QRYBYLPR"
			};

			// If any drop throws, the key stays unset and all six drops are attempted again next
			// time.
			for (String table : tables) {
				DBUtil.dropColumn(table, "PARQUERY");
			}

			DBUtil.insertIntoGlobalConfig(key, "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: dropParqueryColumnFromMSSQLTables :: Exception : " + e.getMessage());
		}
	}
}
