package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMServicePackFixes17 {

    /**
     * Inserts the Kubernetes availability and running-status thresholds, with their pattern values
     * and predefined links, on a fresh start only. It is guarded by a global config flag so that
     * it runs at most once successfully.
     */
    private void insertKubernetesRunningStatusPredefinedThreshold() {
        if (!DBUtil.hasGlobalConfigValue("am.kubernetes.running.status.pre.thresh.inserted")) {
            PreparedStatement availabilityStatement = null, runningStatement = null;
            try {
                if (NmsUtil.isFreshStart()) {
                    // Each predefined-threshold row is tied to its config row through MAX(ID) of
                    // AM_THRESHOLDCONFIG, so these six statements must run in this exact order
                    // with no other insert into that table in between. On an empty table COALESCE
                    // yields 2 + 1, so the first row gets ID 3.
                    String availabilityThresholdQuery = "INSERT INTO AM_THRESHOLDCONFIG (ID,NAME, TYPE, DESCRIPTION, CRITICALTHRESHOLDCONDITION, CRITICALTHRESHOLDVALUE, CRITICALTHRESHOLDMESSAGE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, WARNINGTHRESHOLDMESSAGE, INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE, CRITICAL_POLLSTOTRY, WARNING_POLLSTOTRY, CLEAR_POLLSTOTRY, MIN_CRITICAL_POLLSTOTRY, MIN_WARNING_POLLSTOTRY, MIN_CLEAR_POLLSTOTRY, BEHAVIOURAL_TYPE, BUSINESSHOURS_TYPE, BUSINESSHOURS_ID) SELECT (COALESCE(MAX(ID), 2) + 1), 'Kubernetes Availability Status', 3, 'This is a preconfigured Threshold for kubernetes Attribute Availability', 'QL', -1, 'Availability is Down due to InActive State', 'QL', -1, 'Not used as of now', 'QL', -1, 'Availability is UP due to Active State', -1, -1, -1, -1, -1, -1, 1, 1, 0 from AM_THRESHOLDCONFIG";
                    AMConnectionPool.executeUpdateStmt(availabilityThresholdQuery);
                    String availabilityPatternQuery = "INSERT INTO AM_PATTERNMATCHERCONFIG (ID, CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDVALUE) VALUES ((SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 'InActive', 'Not used as of now', 'Active')";
                    AMConnectionPool.executeUpdateStmt(availabilityPatternQuery);
                    // This has no COALESCE because the previous insert guarantees at least one
                    // row. With the availability row at 3, this one becomes 4.
                    String runningThresholdQuery = "INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE, DESCRIPTION, CRITICALTHRESHOLDCONDITION, CRITICALTHRESHOLDVALUE, CRITICALTHRESHOLDMESSAGE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, WARNINGTHRESHOLDMESSAGE, INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE, CRITICAL_POLLSTOTRY, WARNING_POLLSTOTRY, CLEAR_POLLSTOTRY, MIN_CRITICAL_POLLSTOTRY, MIN_WARNING_POLLSTOTRY, MIN_CLEAR_POLLSTOTRY, BEHAVIOURAL_TYPE, BUSINESSHOURS_TYPE, BUSINESSHOURS_ID) SELECT (MAX(ID)+1), 'Kubernetes Running Status', 3, 'This is a preconfigured Threshold for kubernetes Attribute Running Status', 'QL', -1, 'Status is Not Running', 'QL', -1, 'Not used as of now', 'QL', -1, 'Status is Running', -1, -1, -1, -1, -1, -1, 1, 1, 0 from AM_THRESHOLDCONFIG";
                    AMConnectionPool.executeUpdateStmt(runningThresholdQuery);
                    // MAX(ID) now names the running-status threshold, so this pattern row shares
                    // its ID. The states in each value are comma separated.
                    String runningPatternQuery = "INSERT INTO AM_PATTERNMATCHERCONFIG (ID, CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDVALUE) VALUES ((SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 'Terminated,Failed', 'Unknown', 'Running,Succeeded,Completed')";
                    AMConnectionPool.executeUpdateStmt(runningPatternQuery);
                    // Runs after both thresholds exist, so MAX(ID) here is the running-status
                    // threshold even though this row is for attribute 79556.
                    String availabilityPredefinedQuery = "INSERT INTO AM_PredefinedThreshold (TEMPLATEID, ATTRIBUTEID, THRESHOLDCONFIGURATIONID, ID, RESOURCETYPE) VALUES (?, 79556, (SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 0, 'Kubernetes')";
                    availabilityStatement = AMConnectionPool.getPreparedStatement(availabilityPredefinedQuery);
                    availabilityStatement.setLong(1, AttributesDependencyUtil.getExistOrNewTemplateId(0L, "Kubernetes", 79556L));
                    AMConnectionPool.executeUpdateStmt(availabilityStatement);
                    String runningPredefinedQuery = "INSERT INTO AM_PredefinedThreshold (TEMPLATEID, ATTRIBUTEID, THRESHOLDCONFIGURATIONID, ID, RESOURCETYPE) VALUES (?, 79567, (SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 0, 'Kubernetes')";
                    runningStatement = AMConnectionPool.getPreparedStatement(runningPredefinedQuery);
                    runningStatement.setLong(1, AttributesDependencyUtil.getExistOrNewTemplateId(0L, "Kubernetes", 79567L));
                    AMConnectionPool.executeUpdateStmt(runningStatement);
                }
                // The flag is set on both fresh and upgrade starts, so an upgraded install never
                // gets these rows from this method. Any exception skips the flag, and the whole
                // block is attempted again on the next start.
                DBUtil.insertIntoGlobalConfig("am.kubernetes.running.status.pre.thresh.inserted", "true");
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AMServicePackFixes17 :: insertKubernetesRunningStatusPredefinedThreshold :: Failed to insert predefined thresholds for kubernetes");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(availabilityStatement);
                AMConnectionPool.closePreparedStatement(runningStatement);
            }
        }
    }

    /**
     * Copies every predefined action of attribute 721 to attribute 756, keeping ID, resource type,
     * severity and action. This runs only on upgrades, since a fresh start has nothing to copy.
     */
    private void copyActionForServerRestartAttribute() {
        if (!DBUtil.hasGlobalConfigValue("am.server.restart.attr.migrated")) {
            ResultSet rs = null;
            try {
                if (!NmsUtil.isFreshStart()) {
                    String selectQuery = "SELECT ID, RESOURCETYPE, SEVERITY, ACTIONID FROM AM_PREDEFINEDACTION WHERE ATTRIBUTEID=721";
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    while (rs.next()) {
                        long id = rs.getLong(1);
                        String resType = rs.getString(2);
                        // The template is resolved per row for attribute 756, so each copied
                        // action keeps its own resource ID and type.
                        long templateId = AttributesDependencyUtil.getExistOrNewTemplateId(id, resType, 756L);
                        int severity = rs.getInt(3);
                        long actionId = rs.getLong(4);
                        PreparedStatement ps = null;
                        try {
                            String insertQuery = "INSERT INTO AM_PREDEFINEDACTION (ATTRIBUTEID, SEVERITY, ACTIONID, ID, RESOURCETYPE, TEMPLATEID) VALUES (756,?,?,?,?,?)";
                            ps = AMConnectionPool.getPreparedStatement(insertQuery);
                            ps.setInt(1, severity);
                            ps.setLong(2, actionId);
                            ps.setLong(3, id);
                            ps.setString(4, resType);
                            ps.setLong(5, templateId);
                            AMConnectionPool.executeUpdateStmt(ps);
                        } catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17 :: migrateServerRestartAttribute :: Failed to insert server restart action for resource type " + resType + " and id " + id);
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                }
                DBUtil.insertIntoGlobalConfig("am.server.restart.attr.migrated", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: migrateServerRestartAttribute :: Failed to migrate server restart attribute");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * New installs are assumed to create AM_URL with HTTPVERSION already, so only the flag is
     * recorded there.
     */
    private void updateHTTPVersionChangesForURLMonitor() {
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.url.monitor.httpversion.column.added", "true");
            } else if (!DBUtil.hasGlobalConfigValue("am.url.monitor.httpversion.column.added")) {
                DBUtil.addColumn("AM_URL", "HTTPVERSION", "VARCHAR", "15", "DEFAULT 'Auto'", false);
                // Existing monitors are pinned to 'H1.1' rather than left on the column default
                // 'Auto'. This keeps their behaviour as it was before the column existed.
                String updateQuery = "UPDATE AM_URL SET HTTPVERSION='H1.1'";
                AMConnectionPool.executeUpdateStmt(updateQuery);
                DBUtil.insertIntoGlobalConfig("am.url.monitor.httpversion.column.added", "true");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addHTTPProtocolColumnForURLMonitor :: Exception : " + e.getMessage());
        }
    }

    /**
     * Changes the TPISettings ID column to auto increment and keeps the dependent TPISIEMCRITERIA and
     * TPISIEMCRITERIAPROPS tables linked to it.
     */
    public void updateTPISettingsSchema() {
        ResultSet rs = null;
        try {
            if (NmsUtil.isFreshStart() || DBUtil.hasGlobalConfigValue("am.tpisettings.id.autoincrement.updated")) {
                return;
            }
            // On PostgreSQL every foreign key referencing tpisettings.id must be dropped before
            // the column can be dropped. The dropped column is then re-added as BIGSERIAL and one
            // cascading foreign key is restored.
            if (DBQueryUtil.isPgsql()) {
                String getConstraintQuery = "SELECT tc.constraint_name FROM information_schema.table_constraints AS tc JOIN information_schema.key_column_usage AS kcu ON tc.constraint_name = kcu.constraint_name AND tc.constraint_schema = kcu.constraint_schema JOIN information_schema.constraint_column_usage AS ccu ON ccu.constraint_name = tc.constraint_name AND ccu.constraint_schema = tc.constraint_schema WHERE tc.constraint_type = 'FOREIGN KEY' AND ccu.table_name = 'tpisettings' AND ccu.column_name = 'id'";
                rs = AMConnectionPool.executeQueryStmt(getConstraintQuery);
                while (rs.next()) {
                    String constraintName = rs.getString("constraint_name");
                    // The constraint name is read from the catalog but is still pattern-checked
                    // and escaped before it goes into the DDL string.
                    constraintName = AMSecurityUtil.matchColumnNamesPattern(constraintName);
                    String query = "ALTER TABLE TPISIEMCRITERIA DROP CONSTRAINT " + DBQueryUtil.escapeDBColumn(constraintName);
                    AMConnectionPool.executeUpdateStmt(query);
                }
                // Dropping and re-adding ID gives existing rows new generated values, so any
                // TPISIEMCRITERIA.TPIID values that pointed at the old IDs are not remapped.
                AMConnectionPool.executeUpdateStmt("ALTER TABLE TPISettings DROP COLUMN ID");
                String tableCreationQuery = "ALTER TABLE TPISettings ADD COLUMN ID BIGSERIAL PRIMARY KEY";
                AMConnectionPool.executeUpdateStmt(tableCreationQuery);
                String restoreForeignKey = "ALTER TABLE TPISIEMCRITERIA ADD CONSTRAINT tpisiemcriteria_tpiid_fkey FOREIGN KEY (TPIID) REFERENCES TPISettings (ID) ON DELETE CASCADE";
                AMConnectionPool.executeUpdateStmt(restoreForeignKey);
            } else if (DBQueryUtil.isMssql()) {
                String dropTPISIEMCriteriaPropsTable = "DROP TABLE TPISIEMCRITERIAPROPS";
                AMConnectionPool.executeUpdateStmt(dropTPISIEMCriteriaPropsTable);
                String dropTPISIEMCriteriaTable = "DROP TABLE TPISIEMCRITERIA";
                AMConnectionPool.executeUpdateStmt(dropTPISIEMCriteriaTable);
                String dropTPISettingsTable = "DROP TABLE TPISettings";
                AMConnectionPool.executeUpdateStmt(dropTPISettingsTable);
                String tableCreationQuery = "CREATE TABLE TPISettings (ID BIGINT IDENTITY, PRODUCTNAME VARCHAR(100) NOT NULL UNIQUE, SERVERURL VARCHAR(500), USERNAME VARCHAR(500), PASSWORD VARCHAR(500), APIKEY VARCHAR(500), OPMHOSTURL VARCHAR(500), ASSET_PERMISSION CHAR(20), USER_PERMISSION CHAR(20), INCIDENT_PERMISSION CHAR(20), OPMINSTANCEID CHAR(500), STATUS INT DEFAULT 0, CONSENTSTATUS BIT DEFAULT 0, LASTUPDATEDTIME BIGINT DEFAULT 0, PRIMARY KEY (ID))";
                AMConnectionPool.executeUpdateStmt(tableCreationQuery);
                String tablePropsCreationQuery = "CREATE TABLE TPISIEMCRITERIA(ID BIGINT IDENTITY, TPIID BIGINT NOT NULL, CRITERIANAME VARCHAR(50) NOT NULL, CRITERIA VARCHAR(MAX), FORMAT VARCHAR(20) NOT NULL DEFAULT 'RFC_5464', PRIMARY KEY (ID), FOREIGN KEY (TPIID) REFERENCES TPISettings(ID) ON DELETE CASCADE)";
                AMConnectionPool.executeUpdateStmt(tablePropsCreationQuery);
                tablePropsCreationQuery = "CREATE TABLE TPISIEMCRITERIAPROPS(ID BIGINT NOT NULL IDENTITY, TPISIEMID BIGINT NOT NULL, PROPERTY VARCHAR(50) NOT NULL, VALUE VARCHAR(2000), PRIMARY KEY (ID), FOREIGN KEY (TPISIEMID) REFERENCES TPISIEMCRITERIA(ID) ON DELETE CASCADE)";
                AMConnectionPool.executeUpdateStmt(tablePropsCreationQuery);
            }
            // The flag is also set on databases that are neither PostgreSQL nor MSSQL, and there
            // the schema is left unchanged.
            DBUtil.insertIntoGlobalConfig("am.tpisettings.id.autoincrement.updated", "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateTPISettingsSchema() :: Exception while updating the TPISettings ID column to Auto increment - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    
	private void updateWeakCipherSettingsInDB() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.global.settings.weak.ciphers.updated", "true");
				return;
			}
			if (!DBUtil.hasGlobalConfigValue("am.global.settings.weak.ciphers.updated")) {
				// The path is relative to the working directory, so this only finds the bundled
				// JRE when the server starts from its home directory.
				File file = new File("." + File.separator + "jre" + File.separator + "conf" + File.separator
						+ "security" + File.separator + "java.security");
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					String line;
					// If neither form of the line is found, no flag is written, and the file is
					// read again on every start.
					while ((line = br.readLine()) != null) {
						String trimmedLine = line.trim();
						// Only the first line that mentions the property decides the result. A
						// commented-out entry means weak algorithms were allowed, so
						// enableWeakAlgo is set to true.
						if (trimmedLine.startsWith("#jdk.tls.disabledAlgorithms")) {
							DBUtil.insertOrUpdateGlobalConfigValue("enableWeakAlgo", "true");
							DBUtil.insertIntoGlobalConfig("am.global.settings.weak.ciphers.updated", "true");
							break;
						} else if (trimmedLine.startsWith("jdk.tls.disabledAlgorithms")) {
							DBUtil.insertOrUpdateGlobalConfigValue("enableWeakAlgo", "false");
							DBUtil.insertIntoGlobalConfig("am.global.settings.weak.ciphers.updated", "true");
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateWeakCipherSettingsInDB() :: Exception while updating the settings in DB - " + e.getMessage());
			e.printStackTrace();
		}
	}

    private void createTableWithPartitionForApplogReportTable() {
        PreparedStatement insertQuery = null;
        try {
            // The metadata row and the schema row are written before the flag, so a failure after
            // the first insert causes a duplicate metadata insert on retry.
            if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_AGENT_APPLOG_REPORT")) {
                // The partition interval of 86400000 ms is one day. START_RANGE and END_RANGE are
                // 0 until the partition is initialized.
                String query = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_APPLOG_REQUEST_DATA', 'REQUEST_RECEIVED_TIME', 'FILENAME', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(query);
                String createTableSQL = null;
                if (DBQueryUtil.isPgsql()) {
                    // REQUEST_RECEIVED_TIME is part of the primary key because it is the partition
                    // key.
                    createTableSQL = "CREATE TABLE AM_APPLOG_REQUEST_DATA (ID SERIAL,AGENTKEY BIGINT,LOG_TYPE VARCHAR(100),LOG_TYPE_ID BIGINT,REQUEST_RECEIVED_TIME BIGINT,LOG_PARSED_TIME BIGINT,DATA_SIZE_KB INT,REQUEST_PROCESSING_TIME INT,IS_LOGS_PROCESSED BOOL DEFAULT FALSE,LUCENE_PROCESSING_TIME BIGINT,FILENAME VARCHAR(500),PRIMARY KEY(ID,AGENTKEY,REQUEST_RECEIVED_TIME))";
                } else if (DBQueryUtil.isMssql()) {
                    createTableSQL = "CREATE TABLE AM_APPLOG_REQUEST_DATA (ID BIGINT IDENTITY(1,1),AGENTKEY BIGINT,LOG_TYPE VARCHAR(100),LOG_TYPE_ID BIGINT,REQUEST_RECEIVED_TIME BIGINT,LOG_PARSED_TIME BIGINT,DATA_SIZE_KB INT,REQUEST_PROCESSING_TIME INT,IS_LOGS_PROCESSED BIT NOT NULL DEFAULT 0,LUCENE_PROCESSING_TIME BIGINT,FILENAME VARCHAR(500),PRIMARY KEY(ID,AGENTKEY,REQUEST_RECEIVED_TIME))";
                } else {
                    // For other databases the metadata row is already inserted, but no schema row
                    // or flag is written, so this block repeats on every start.
                    return;
                }
                String insertQueryStr = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_APPLOG_REQUEST_DATA', ?, 'NO')";
                insertQuery = AMConnectionPool.getPreparedStatement(insertQueryStr);
                // The CREATE statement is stored rather than executed here. SCHEMA_CREATED 'NO'
                // marks it for later creation.
                insertQuery.setString(1, createTableSQL);
                AMConnectionPool.executeUpdateStmt(insertQuery);
                AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForApplogReportTable :: insertQuery : " + insertQuery.toString());
                DBUtil.insertIntoGlobalConfig("am.create.partition.AM_AGENT_APPLOG_REPORT", "true");
            } else {
                AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForApplogReportTable :: Partition table creation skipped - already exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForApplogReportTable :: Exception : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(insertQuery);
        }
    }

    private void addOSArchColumnInExistingAgentTable(){
        try {
            if(!DBUtil.hasGlobalConfigValue("am.server.agent.osarch.schema.changes")) {
                if (!NmsUtil.isFreshStart()) {
                    DBUtil.addColumn("AM_SERVER_AGENT_INFO", "OS_ARCH", "VARCHAR", "50", null,false);
                }
                // The flag is written on fresh starts too, so the column is added at most once.
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.agent.osarch.schema.changes", "true");
            }
        } catch (Exception e){
            AMLog.debug("AMServicePackFixes17 :: addOSArchColumnInExistingAgentTable :: Exception :"+e.getMessage());
        }
    }
    
    private void addColumnsForRDBTypeMapping() {
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("am.rdb.type.mapping.column.added")) {
                return;
            }
            if (!NmsUtil.isFreshStart()) {
                DBUtil.addColumn("AM_RDB_TYPE_MAPPING", "MODULE_ID", "BIGINT", null, null, false);
                DBUtil.addColumn("AM_RDB_TYPE_MAPPING", "TABLE_NAME", "VARCHAR", "255", null, false);
                DBUtil.addColumn("AM_RDB_TYPE_MAPPING", "COLUMN_NAME", "VARCHAR", "255", null, false);
                // The foreign key is added only on upgrades. A fresh install is expected to create
                // it with the table.
                String fkQuery = "ALTER TABLE AM_RDB_TYPE_MAPPING ADD CONSTRAINT FK_AM_RDB_TYPE_MAPPING_MODULE_ID FOREIGN KEY (MODULE_ID) REFERENCES AM_MODULES(ID) ON DELETE NO ACTION";
                AMConnectionPool.executeUpdateStmt(fkQuery);
                AMLog.debug("AMServicePackFixes17 :: addColumnsForRDBTypeMapping() :: Columns added successfully to AM_RDB_TYPE_MAPPING table");
            }
            // The check-and-insert call avoids a duplicate-key failure if the flag row already
            // exists with another value.
            DBUtil.checkAndInsertGlobalConfigValue("am.rdb.type.mapping.column.added", "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnsForRDBTypeMapping() :: Exception while adding columns :: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
