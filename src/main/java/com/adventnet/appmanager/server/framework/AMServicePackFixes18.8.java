package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;

/**
 * Database fix-up routines that create partition metadata and schema rows for MSSQL
 * performance tables, debug response tables and action audit columns.
 */
public class AMServicePackFixes18 {

	private void createPartitionForMSSQLPerformanceTables() {
		final String mssqlPartitionCreated = "am.mssql.performance.tables.partition.created";
		PreparedStatement preStmtIn = null;
		try {
			// Guard flag keeps the whole routine from running twice. It is written only after
			// every insert succeeds, so a failure part way leaves it unset. The next run then
			// repeats the metadata inserts for tables that were already added.
			if (!DBUtil.hasGlobalConfigValue(mssqlPartitionCreated)) {

				//Partition entries inserted into metadata table
				String[] mssqlTabs = {"AM_MSSQL_QRYBYIO", "AM_MSSQL_QRYBYCPU", "AM_MSSQL_QRYBYCLR", "AM_MSSQL_QRYBYMOE", "AM_MSSQL_QRYBYMOB", "AM_MSSQL_QRYBYLPR", "AM_MSSQL_QRYBYCMI", "AM_MSSQL_QRYBYSRQ"};
				for (String table : mssqlTabs) {
					// 86400000 ms is one day, so each partition covers 24 hours of COLLECTIONTIME.
					// START_RANGE and END_RANGE stay 0 until the partition status moves on from
					// NOT_INITIALIZED.
					String insertQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('" + table + "', 'COLLECTIONTIME', 'ID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
					AMConnectionPool.executeUpdateStmt(insertQuery);
				}
				// These two tables have no ID column, so INDEX_COLUMNS is left empty. Their
				// primary keys start with RESOURCEID instead.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_MSSQL_MEMORYUSEDBYCOMP', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_MSSQL_WAITSTATS', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");

				//Queries
				String[] tableNames = {};
				String[] tableSchemas = {};

				// Any database that is not PostgreSQL gets the MSSQL dialect here, using IDENTITY
				// and NVARCHAR. That differs from createPartitionTableForDebugResponse, which
				// checks for MSSQL explicitly.
				if (DBQueryUtil.isPgsql()) {
					String[] tabListPgsql = {"AM_MSSQL_QRYBYIO", "AM_MSSQL_QRYBYCPU", "AM_MSSQL_QRYBYCLR", "AM_MSSQL_QRYBYMOE", "AM_MSSQL_QRYBYMOB", "AM_MSSQL_QRYBYLPR", "AM_MSSQL_QRYBYCMI", "AM_MSSQL_QRYBYSRQ", "AM_MSSQL_MEMORYUSEDBYCOMP", "AM_MSSQL_WAITSTATS"};
					// Every partitioned table has COLLECTIONTIME in its primary key, since that
					// column is the partition key given in the metadata rows above.
					String[] tabQueryListPgsql = {"CREATE TABLE AM_MSSQL_QRYBYIO (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGIO BIGINT, TOTALIO BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYCPU (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGCPU BIGINT, TOTALCPU BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCLR (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGCLR BIGINT, TOTALCLR BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOE (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOB (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGTB BIGINT, TOTALTB BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYLPR (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, PLANUSAGE BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), CACHEOBJTYPE VARCHAR(34), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCMI (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, TOTALCOST FLOAT, AVGUSERIMPT FLOAT, TBNAME VARCHAR(4000), EQUALITYUSG VARCHAR(4000), INEQUALITYUSG VARCHAR(4000), INCLUDECOLMS VARCHAR(4000), COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYSRQ (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGEXETIME BIGINT, MAXEXETIME BIGINT, MINEXETIME BIGINT, AVGCPUTIME BIGINT, NOOFEXECS BIGINT, AVGLOGIVALIO BIGINT, MAXLOGREADS BIGINT, MINLOGREADS BIGINT, MAXLOGWRITES BIGINT, MINLOGWRITES BIGINT, QUERY TEXT, LASTEXETIME BIGINT, COLLECTIONTIME BIGINT NOT NULL, DATABASENAME VARCHAR(128), OBJECTNAME VARCHAR(128), PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_MEMORYUSEDBYCOMP (RESOURCEID BIGINT NOT NULL, SINGLEPAGES BIGINT, MULTIPAGES BIGINT, VIRTUALMEMR BIGINT, VIRTUALMEMC BIGINT, AWEALLOCATED BIGINT, SHAREDMEMR BIGINT, SHAREDMEMC BIGINT, COLLECTIONTIME BIGINT NOT NULL, COMPONENTNAME VARCHAR(255) NOT NULL, PRIMARY KEY (RESOURCEID, COMPONENTNAME, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_WAITSTATS (RESOURCEID BIGINT NOT NULL, WAITTYPE VARCHAR(60) NOT NULL, WAIT BIGINT NOT NULL, WAITCOUNT BIGINT NOT NULL, AVGWAIT BIGINT NOT NULL, SIGNALWAIT BIGINT NOT NULL, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (RESOURCEID, WAITTYPE, COLLECTIONTIME))"};

					tableNames = tabListPgsql;
					tableSchemas = tabQueryListPgsql;
				} else {
					String[] tabListMssql = {"AM_MSSQL_QRYBYIO", "AM_MSSQL_QRYBYCPU", "AM_MSSQL_QRYBYCLR", "AM_MSSQL_QRYBYMOE", "AM_MSSQL_QRYBYMOB", "AM_MSSQL_QRYBYLPR", "AM_MSSQL_QRYBYCMI", "AM_MSSQL_QRYBYSRQ", "AM_MSSQL_MEMORYUSEDBYCOMP", "AM_MSSQL_WAITSTATS"};
					String[] tabQueryListMssql = {"CREATE TABLE AM_MSSQL_QRYBYIO (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGIO BIGINT, TOTALIO BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYCPU (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGCPU BIGINT, TOTALCPU BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCLR (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGCLR BIGINT, TOTALCLR BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOE (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOB (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGTB BIGINT, TOTALTB BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYLPR (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, PLANUSAGE BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), CACHEOBJTYPE NVARCHAR(34), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCMI (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, TOTALCOST FLOAT, AVGUSERIMPT FLOAT, TBNAME NVARCHAR(4000), EQUALITYUSG NVARCHAR(4000), INEQUALITYUSG NVARCHAR(4000), INCLUDECOLMS NVARCHAR(4000), COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYSRQ (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGEXETIME BIGINT, MAXEXETIME BIGINT, MINEXETIME BIGINT, AVGCPUTIME BIGINT, NOOFEXECS BIGINT, AVGLOGIVALIO BIGINT, MAXLOGREADS BIGINT, MINLOGREADS BIGINT, MAXLOGWRITES BIGINT, MINLOGWRITES BIGINT, QUERY NVARCHAR(MAX), LASTEXETIME BIGINT, COLLECTIONTIME BIGINT NOT NULL, DATABASENAME NVARCHAR(128), OBJECTNAME NVARCHAR(128), PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_MEMORYUSEDBYCOMP (RESOURCEID BIGINT NOT NULL, SINGLEPAGES BIGINT, MULTIPAGES BIGINT, VIRTUALMEMR BIGINT, VIRTUALMEMC BIGINT, AWEALLOCATED BIGINT, SHAREDMEMR BIGINT, SHAREDMEMC BIGINT, COLLECTIONTIME BIGINT NOT NULL, COMPONENTNAME VARCHAR(255) NOT NULL, PRIMARY KEY (RESOURCEID, COMPONENTNAME, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_WAITSTATS (RESOURCEID BIGINT NOT NULL, WAITTYPE NVARCHAR(60) NOT NULL, WAIT BIGINT NOT NULL, WAITCOUNT BIGINT NOT NULL, AVGWAIT BIGINT NOT NULL, SIGNALWAIT BIGINT NOT NULL, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (RESOURCEID, WAITTYPE, COLLECTIONTIME))"};

					tableNames = tabListMssql;
					tableSchemas = tabQueryListMssql;
				}

				for (int i = 0; i < tableNames.length; i++) {
					// The CREATE TABLE text is stored with SCHEMA_CREATED 'NO' instead of being
					// run here. Each row pairs tableNames[i] with tableSchemas[i], so both arrays
					// must keep the same length and order. Adding a table means adding its name
					// and its query at the same position.
					preStmtIn = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");
					preStmtIn.setString(1, tableNames[i]);
					preStmtIn.setString(2, tableSchemas[i]);
					AMConnectionPool.executeUpdateStmt(preStmtIn);//INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('{table}', '{create query}', 'NO')
					AMConnectionPool.closePreparedStatement(preStmtIn);
					preStmtIn = null;

					// Partition and original names are the same, so each table is migrated in
					// place under its own name.
					String insertQuery = "INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('" + tableNames[i] + "', '" + tableNames[i] + "', 'NOT_YET_MIGRATED')";
					AMConnectionPool.executeUpdateStmt(insertQuery);//INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('{table}', '{table}', 'NOT_YET_MIGRATED')
				}
				// Set last, so it is recorded only when every metadata, schema and migration row
				// was inserted without an exception.
				DBUtil.insertIntoGlobalConfig(mssqlPartitionCreated, "true");
			}
		} catch (Exception ex) {
			// Failures are only logged. The caller is not told, and the flag stays unset so the
			// next run retries.
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: createPartitionForMSSQLPerformanceTables :: Exception : " + ex.getMessage());
		} finally {
			// Covers a failure after getPreparedStatement but before the in-loop close. Resetting
			// to null after each close means this never closes a statement twice.
			AMConnectionPool.closePreparedStatement(preStmtIn);
		}
	}

	public void updateShowTableLevelBackupAttributesGlobalConfigKey() {
		// Renames the older key with a lower-case 't' to the camel-case key. It is skipped when
		// the new key already exists, so the update cannot leave two rows with the same name.
		if (!DBUtil.hasGlobalConfigValue("showTableLevelBackupAttributes")) { //No I18N
			if (DBUtil.hasGlobalConfigValue("showtableLevelBackupAttributes")) { //No I18N
				PreparedStatement ps = null;
				try {
					String query = "UPDATE AM_GLOBALCONFIG SET NAME = 'showTableLevelBackupAttributes' WHERE NAME = 'showtableLevelBackupAttributes'"; //No I18N
					ps = AMConnectionPool.getPreparedStatement(query);
					AMConnectionPool.executeUpdateStmt(ps);
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes18 :: updateShowTableLevelBackupAttributesGlobalConfigKey() :: Exception while updating the global config key for showTableLevelBackupAttributes - " + e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}
	}

	private void createPartitionTableForDebugResponse() {
		PreparedStatement preStmtIn = null;
		try {
			// The metadata row has its own flag, separate from the schema row below. An insert
			// failure is swallowed and the flag is still set, because the row may already exist
			// from an earlier run.
			if (!DBUtil.hasGlobalConfigValue("am.create.partition.debug.response.metadata")) {
				try {
					// A one-day interval on CREATEDTIME. MODULETYPE is the index column.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_DEBUG_INFO_RESPONSE', 'CREATEDTIME', 'MODULETYPE', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				} catch (Exception metaEx) {
					AMLog.debug("AMServicePackFixes18 :: createPartitionTableForDebugResponse :: Metadata may already exist: " + metaEx.getMessage());
				}
				// Written even when the insert above failed, so the metadata insert is never
				// retried.
				DBUtil.insertIntoGlobalConfig("am.create.partition.debug.response.metadata", "true");
			}

			// This is checked independently of the metadata flag, so a run that failed here
			// retries only the schema insert.
			if (!DBUtil.hasGlobalConfigValue("am.create.partition.debug.response")) {
				String createQuery = "";
				if (DBQueryUtil.isPgsql()) {
					createQuery = "CREATE TABLE AM_DEBUG_INFO_RESPONSE (HTMLKEY INTEGER NOT NULL, MODULEID BIGINT, MODULETYPE VARCHAR(100), HTMLCONTENT TEXT NOT NULL, CREATEDTIME BIGINT NOT NULL, PRIMARY KEY (HTMLKEY, CREATEDTIME))";
				} else if (DBQueryUtil.isMssql()) {
					createQuery = "CREATE TABLE AM_DEBUG_INFO_RESPONSE (HTMLKEY INT NOT NULL, MODULEID BIGINT, MODULETYPE VARCHAR(100), HTMLCONTENT NVARCHAR(MAX) NOT NULL, CREATEDTIME BIGINT NOT NULL, PRIMARY KEY (HTMLKEY, CREATEDTIME))";
				} else {
					// Unsupported databases return before the flag is set, so this check runs
					// again at the next start.
					return;
				}
				preStmtIn = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");
				preStmtIn.setString(1, "AM_DEBUG_INFO_RESPONSE");
				preStmtIn.setString(2, createQuery);
				AMConnectionPool.executeUpdateStmt(preStmtIn);
				// Logs the statement as text, and how much that shows depends on the JDBC driver.
				// It stays above the flag write, so a logging exception leaves the flag unset.
				AMLog.debug("AMServicePackFixes18 :: createPartitionTableForDebugResponse :: insertQuery : " + preStmtIn.toString());
				DBUtil.insertIntoGlobalConfig("am.create.partition.debug.response", "true");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: createPartitionTableForDebugResponse :: Exception : " + ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preStmtIn);
		}
	}

	private void updateActionAuditSchema() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.action.audit.column.added")) {
				if (DBQueryUtil.isMssql()) {
					// MSSQL has no BOOLEAN type, so BIT is used for these flag columns. Every
					// other database gets BOOLEAN.
					DBUtil.addColumn("AM_SLACK_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_RESTAPI_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_EXECPROGRAM_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "HASATTACHMENT", "BIT", "", "", true);
				}
				else {
					DBUtil.addColumn("AM_SLACK_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_RESTAPI_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_EXECPROGRAM_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "HASATTACHMENT", "BOOLEAN", "", "", true);
				}
				// Only existing installations need their stored partition schema queries updated.
				// A fresh start presumably has no such rows yet.
				if (!NmsUtil.isFreshStart()) {
					updatePartitionTableSchemaForActionAudit();
				}
				// If any column add or the schema update throws, the flag stays unset and
				// everything runs again at the next start. Any column that was already added is
				// then added a second time.
				DBUtil.insertIntoGlobalConfig("am.action.audit.column.added", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: updateActionAuditSchema() :: Exception while updating schema :: " + e.getMessage());
			e.printStackTrace();
		}
	}

}
