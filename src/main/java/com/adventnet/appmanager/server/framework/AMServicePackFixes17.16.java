package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.maverick.util.Arrays;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.List;

public class AMServicePackFixes17 {
	
	/**
	 * Runs only on plugin setups, copying every certificate of the bundled JRE cacerts into
	 * conf/Truststore.truststore once.
	 */
	private static void copyCertstoTrustStore() {
		boolean isPluginSetup = PluginUtil.isPlugin();
	    if (!isPluginSetup)
	      return; 
	    // The flag is written only after the truststore is saved, so a failed copy is tried again
	    // on the next run.
	    boolean isUpdateRequired = DBUtil.getGlobalConfigValueasBoolean("am.copy.certs.to.truststore");
		if(!isUpdateRequired) {
			// The system property is read as a boolean; if it is set to "true", the copy is put
			// off and the flag stays unset.
			boolean isDataPrePopulationsStart = Boolean.getBoolean("isDataPrePopulationStart");
			if (isDataPrePopulationsStart)
				return;
			FileInputStream is = null;
			try {
				String certsFile = System.getProperty("webnms.rootdir") + File.separator + "jre" + File.separator +
							"lib" + File.separator + "security" + File.separator + "cacerts";
				String trustStoreFile = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator +
							"Truststore.truststore";
				// Without the JRE cacerts file nothing is copied and the flag stays unset, so the
				// check runs again on every start.
				if (new File(certsFile).exists()) {
					is = new FileInputStream(certsFile);
					KeyStore oldKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
					oldKeystore.load(is, "changeit".toCharArray());
					KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
					try(FileInputStream fis = new FileInputStream(new File(trustStoreFile))) {
						trustStore.load(fis, "appmanager".toCharArray());
					}
					// setCertificateEntry replaces any entry of the same alias in the truststore,
					// so cacerts entries overwrite matching aliases already there.
					Enumeration<String> enumeration = oldKeystore.aliases();
					while (enumeration.hasMoreElements()) {
						String alias = (String) enumeration.nextElement();
						trustStore.setCertificateEntry(alias, oldKeystore.getCertificate(alias));
					}
					// The truststore file is rewritten in place only after the load above
					// succeeded; a failed load throws before the file is opened for writing.
					try(FileOutputStream fos = new FileOutputStream(new File(trustStoreFile))) {
						trustStore.store(fos, "appmanager".toCharArray());
					}
					DBUtil.insertIntoGlobalConfig("am.copy.certs.to.truststore", "true");
				}
			} catch (Exception ex) {
				AMLog.debug("AMServicePackFixes17 :: copyCertstoTrustStore() :: "
						+ " problem in updating the truststore file :: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
			} 
		} 
	}

	/**
	 * Runs once, guarded by a global config flag: it registers daily range partitions for the two
	 * audit tables and stores their CREATE TABLE statements to be run later.
	 */
	private void createPartitionTableForActionExecutionAudit() {
	    
	    PreparedStatement preStmt = null;
        PreparedStatement preStmt1 = null;
	    
	    try {

	        if(!DBUtil.hasGlobalConfigValue("am.create.partition.action.execution.audit")) {

	            // Action Execution Audit Partition Metadata Updation
	            String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_ACTION_EXECUTION_AUDIT', 'EXECUTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
	            AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);

	            insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_EMAIL_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
	            AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);

	            String createTableSQL = null;
	            String createEmailActionTableSQL = null;
	            
	            // Only PostgreSQL and SQL Server get a schema; on other databases the method
	            // returns after the metadata rows are inserted and before the flag is set.
	            if (DBQueryUtil.isPgsql()) {

	                createTableSQL = "CREATE TABLE AM_ACTION_EXECUTION_AUDIT ( "
	                        + "RESOURCEID BIGINT, "
	                        + "RESOURCENAME VARCHAR(255), "
	                        + "DISPLAYNAME VARCHAR(255), "
	                        + "RESOURCETYPE VARCHAR NOT NULL, "
	                        + "MONITORRESOURCEID BIGINT, "
	                        + "MONITORDISPLAYNAME VARCHAR(255), "
	                        + "MONITORRESOURCETYPE VARCHAR NOT NULL, "
	                        + "RESOURCEPATH VARCHAR(255), "
	                        + "ATTRIBUTEID BIGINT, "
	                        + "ATTRIBUTENAME VARCHAR(255), "
	                        + "SEVERITY BIGINT," 
	                        + "EXECUTIONTIME BIGINT, "
	                        + "MAPPINGID BIGINT, "
	                        + "PRIMARY KEY (MAPPINGID,EXECUTIONTIME ))";
	                
                    createEmailActionTableSQL = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( "
                            + "MAPPINGID BIGINT, "
                            + "ACTIONID BIGINT, "
                            + "ACTIONNAME VARCHAR(255), "
                            + "ACTIONTYPE BIGINT NOT NULL, "
                            + "FROMADDRESS VARCHAR(255), "
                            + "TOADDRESS VARCHAR(255), "
                            + "MESSAGE TEXT, "
                            + "STATUS BOOLEAN, "
                            + "STATUSMESSAGE VARCHAR(500), "
                            + "EXECUTIONTIME BIGINT, "
                            + "ISMANUALEXECUTION BOOLEAN, "
                            + "HASATTACHMENT BOOLEAN DEFAULT FALSE )";

	            } else if (DBQueryUtil.isMssql()) {
               
	                createTableSQL = "CREATE TABLE AM_ACTION_EXECUTION_AUDIT ( "
	                        + "RESOURCEID BIGINT, "
	                        + "RESOURCENAME NVARCHAR(255), "
	                        + "DISPLAYNAME NVARCHAR(255), "
	                        + "RESOURCETYPE VARCHAR(255) NOT NULL, "
	                        + "MONITORRESOURCEID BIGINT, "
	                        + "MONITORDISPLAYNAME NVARCHAR(255), "
	                        + "MONITORRESOURCETYPE VARCHAR(255) NOT NULL, "
	                        + "RESOURCEPATH NVARCHAR(255), "
	                        + "ATTRIBUTEID BIGINT, "
	                        + "ATTRIBUTENAME VARCHAR(255), "
	                        + "SEVERITY BIGINT, "
	                        + "EXECUTIONTIME BIGINT, " 
	                        + "MAPPINGID BIGINT, "
	                        + "PRIMARY KEY (MAPPINGID, EXECUTIONTIME))";
	                
                    createEmailActionTableSQL = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( "
                            + "MAPPINGID BIGINT, "
                            + "ACTIONID BIGINT, "
                            + "ACTIONNAME NVARCHAR(255), "
                            + "ACTIONTYPE BIGINT NOT NULL, "
                            + "FROMADDRESS VARCHAR(255), "
                            + "TOADDRESS VARCHAR(255), "
                            + "MESSAGE NVARCHAR(MAX), "
                            + "STATUS BIT, "
                            + "STATUSMESSAGE VARCHAR(500), "
                            + "EXECUTIONTIME BIGINT, "
                            + "ISMANUALEXECUTION BIT DEFAULT 0, "
                            + "HASATTACHMENT BIT)";
                    
	            } else {
	                // The metadata rows above are already written when this return is taken, so a
	                // later run would insert them again.
	                return;
	            }

	            // SCHEMA_CREATED 'NO' marks the stored statement as not yet run; the table itself
	            // is not created here.
	            preStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");

	            preStmt.setString(1, "AM_ACTION_EXECUTION_AUDIT");
	            preStmt.setString(2, createTableSQL);
	            AMConnectionPool.executeUpdateStmt(preStmt);
	            
	            preStmt1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");

	            preStmt1.setString(1, "AM_EMAIL_ACTION_EXECUTION");
	            preStmt1.setString(2, createEmailActionTableSQL);
	            AMConnectionPool.executeUpdateStmt(preStmt1);

	            // The flag is set last, so any exception above leaves it unset and the whole
	            // method runs again next time.
	            DBUtil.insertIntoGlobalConfig("am.create.partition.action.execution.audit", "true");
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAuditMonitorDeletion :: Exception : " + ex.getMessage());
	    } finally {
	        AMConnectionPool.closePreparedStatement(preStmt);
            AMConnectionPool.closePreparedStatement(preStmt1);
	    }
	}

	private void enableCleanupForActionExecutionAuditTable() {

        PreparedStatement selectPreStmt = null;
	    PreparedStatement preStmt = null;
        PreparedStatement preStmt1 = null;
	    PreparedStatement preStmt2 = null;
	    ResultSet rs = null;

	    try {

	        if (!DBUtil.hasGlobalConfigValue("am.cleanup.action.execution.audit")) {
	           
	            // Each row takes ID as MAX(ID)+1 read at insert time, so these statements must run
	            // one after another; if AM_DataCleanupInfo is empty, MAX(ID) is NULL and so is the
	            // new ID.
	            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_ACTION_EXECUTION_AUDIT','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_EMAIL_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
	            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_TICKET_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_SLACK_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_RESTAPI_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_EXECPROGRAM_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_SIEM_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_SPLUNK_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_CIT_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_EMAIL_AUDIT','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
	            
                DBUtil.insertIntoGlobalConfig("am.cleanup.action.execution.audit", "720");

	        } else {

	            // The global config value doubles as the "done" flag and as the wanted cleanup
	            // interval; the insert branch stores 720, matching the SCHEDULE_INTERVAL written
	            // in each row.
	            Long scheduleInterval = AMSecurityUtil.parseLong(DBUtil.getGlobalConfigValue("am.cleanup.action.execution.audit"));

	            String qry = "SELECT SCHEDULE_INTERVAL FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_ACTION_EXECUTION_AUDIT'";
                selectPreStmt = AMConnectionPool.getPreparedStatement(qry);
                rs = selectPreStmt.executeQuery();

                boolean needsUpdate = true;

                // If AM_ACTION_EXECUTION_AUDIT has no cleanup row, needsUpdate stays true and the
                // UPDATEs below change nothing for it.
                if (rs.next()) {
                    long currentValue = rs.getLong("SCHEDULE_INTERVAL");

                    // scheduleInterval is a boxed Long compared with a primitive long, so it is
                    // unboxed here and a null value from parseLong throws NullPointerException
                    // into the catch below.
                    if (scheduleInterval == currentValue) {
                        needsUpdate = false;
                    }
                }
	            
                if (needsUpdate) {
                    
                    preStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = 'AM_ACTION_EXECUTION_AUDIT'");
                    preStmt.setLong(1, scheduleInterval);
                    AMConnectionPool.executeUpdateStmt(preStmt);
                    
                    preStmt1 = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = 'AM_EMAIL_ACTION_EXECUTION'");
                    preStmt1.setLong(1, scheduleInterval);
                    AMConnectionPool.executeUpdateStmt(preStmt1);
                    
                    // preStmt2 is prepared only when needsUpdate is true; the loop below calls it
                    // only under the same condition, so the two checks must stay tied together.
                    preStmt2 = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = ?");
                }

                List<String> actionExecutionAuditTables = Arrays.asList(new String[] { "AM_TICKET_ACTION_EXECUTION", "AM_SLACK_ACTION_EXECUTION", "AM_RESTAPI_ACTION_EXECUTION", "AM_EXECPROGRAM_ACTION_EXECUTION", "AM_SIEM_ACTION_EXECUTION", "AM_SPLUNK_ACTION_EXECUTION", "AM_CIT_ACTION_EXECUTION", "AM_EMAIL_AUDIT" });
                for (String actionTable: actionExecutionAuditTables) {

                    boolean isTablePresent = actionTablePresent(actionTable);
                    
                    // A table that already has a cleanup row is updated only when the interval
                    // changed; a table without one gets a new row whatever needsUpdate says.
                    if (isTablePresent && needsUpdate) {
                        
                        preStmt2.setLong(1, scheduleInterval);
                        preStmt2.setString(2, actionTable);
                        AMConnectionPool.executeUpdateStmt(preStmt2);
                        
                    } else if (!isTablePresent){
                        
                        // The new row takes the interval stored in global config, not the default
                        // 720, so tables added later follow the interval already in use.
                        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'"+actionTable+"','EXECUTIONTIME','0','NotExecuted','3','1',"+scheduleInterval+",NULL FROM AM_DataCleanupInfo");
                    }
                }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("AMServicePackFixes17 :: enableCleanupForMonitorDeletionAudit :: Exception : " + e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, selectPreStmt);
            AMConnectionPool.closePreparedStatement(preStmt);
            AMConnectionPool.closePreparedStatement(preStmt1);
	        AMConnectionPool.closePreparedStatement(preStmt2);
	    }
	}
	
	/**
	 * Returns true when AM_DataCleanupInfo already has a row for the given table name; any error
	 * is logged and reported as false, which leads the caller to insert a row.
	 */
	private boolean actionTablePresent(String actionTableName) {
	    
	    ResultSet rs = null;
	    PreparedStatement preStmt =  null;
	    
	    try {
	        
	        String qry = "SELECT * FROM AM_DataCleanupInfo WHERE TABLENAME = ?";
	        preStmt = AMConnectionPool.getPreparedStatement(qry);
	        preStmt.setString(1, actionTableName);
	        rs = AMConnectionPool.executeQuery(preStmt);
	
	        if (rs != null && rs.next()) {
	               return true;
	        }
	        
	        return false;
	        
	        } catch (Exception e) {
	            AMLog.debug("AMServicePackFixes17 :: actionTablePresent :: Exception : " + e.getMessage());
	            e.printStackTrace();
	            return false;
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(rs, preStmt);
	        }
	}

	/**
	 * On a fresh start there is nothing to migrate, so the flag is set right away.
	 */
	private void migrateOEMHeaderAndLoginLogoToRebrandProperties() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.headerlogin.logo.oem.movedto.rebrandprops", "true");
				return;
			}

			if (!DBUtil.hasGlobalConfigValue("am.headerlogin.logo.oem.movedto.rebrandprops")) {
				if (OEMUtil.isOEM()) {
					boolean keyMigrated = OEMUtil.migrateOEMHeaderAndLoginLogoToRebrandProperties();
					// A failed OEM migration leaves the flag unset so it is tried again on the
					// next start; non-OEM setups set the flag without migrating.
					if (!keyMigrated) {
						AMLog.debug("AMServicePackFixes17 :: migrateOEMHeaderAndLoginLogoToRebrandProperties() :: Migration failed for OEM header and login logos.");
						return;
					}
				}
				DBUtil.insertIntoGlobalConfig("am.headerlogin.logo.oem.movedto.rebrandprops", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: migrateOEMHeaderAndLoginLogoToRebrandProperties() :: Exception occurred: " + e.getMessage(), e);
		}
	}

	/**
	 * Fresh installs mark the columns as added at once; otherwise each column is added, and the
	 * flag is set only after all five calls return.
	 */
	private void addColumnsForCMDBReports() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.cmdb.reports.columns.added", "true");
				return;
			}
			if (!DBUtil.hasGlobalConfigValue("am.cmdb.reports.columns.added")) {
				// The NOT NULL columns carry defaults so that rows already in AM_CMDB_CI get a
				// value.
				DBUtil.addColumn("AM_CMDB_CI", "LAST_ATTEMPTED_TIME", "BIGINT", null, "NOT NULL DEFAULT -1", true);
				DBUtil.addColumn("AM_CMDB_CI", "CITYPE", "VARCHAR", "1000", "", true);
				DBUtil.addColumn("AM_CMDB_CI", "ACTION", "VARCHAR", "20", "NOT NULL DEFAULT 'Add'", true);
				DBUtil.addColumn("AM_CMDB_CI", "STATUS", "VARCHAR", "20", "NOT NULL DEFAULT 'Success'", true);
				DBUtil.addColumn("AM_CMDB_CI", "MESSAGE", "VARCHAR", "5000", "", true);
				DBUtil.insertIntoGlobalConfig("am.cmdb.reports.columns.added", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addColumnsForCMDBReports :: Exception : " + e.getMessage());
		}
	}

	/**
	 * The keytab folder is created only on a fresh start; on upgrades this method does nothing.
	 */
	private void createKeytabsDirectory() {
		String keyTabFolder = "";
		if (NmsUtil.isFreshStart()) {
			try {
				// The path is resolved to canonical form before the folder is created; a failure
				// is only printed and does not stop startup.
				keyTabFolder = AMSecurityUtil.AMFolders.KERBEROS_KEYTAB_FOLDER.getCanonicalPath().toString();
				File folder = new File(keyTabFolder);
				if (!folder.exists()) {
					folder.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
