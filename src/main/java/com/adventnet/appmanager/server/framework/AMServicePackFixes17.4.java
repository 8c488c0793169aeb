package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.SSLCertificateDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserScopeUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

// One-time upgrade routines that adjust database columns, global configuration keys,
// SSL attribute mappings and user token entries during a service pack upgrade.
public class AMServicePackFixes17 {
    private void addColumnInOracleBufferGetsAndDiskReads() {
        try {
            // Fresh installs get the columns with the table, so only the status key is written;
            // upgrades add the six columns once and then write the key.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.querytab.lastactivecolumn.status", "true");
            } else {
                if (!DBUtil.hasGlobalConfigValue("am.oracle.querytab.lastactivecolumn.status")) {
                    // VARCHAR columns default to '-' and CHILD_NUMBER defaults to 0, so existing
                    // rows meet the NOT NULL rule when the column is added.
                    DBUtil.addColumn("OracleBufferGets","LASTACTIVETIME","VARCHAR","30","NOT NULL DEFAULT '-'");
                    DBUtil.addColumn("OracleBufferGets","SERVICE","VARCHAR","30","NOT NULL DEFAULT '-'");
                    DBUtil.addColumn("OracleBufferGets","CHILD_NUMBER","INTEGER",null,"DEFAULT 0 NOT NULL");
				    DBUtil.addColumn("OracleDiskReads","LASTACTIVETIME","VARCHAR","30","NOT NULL DEFAULT '-'");
                	DBUtil.addColumn("OracleDiskReads","SERVICE","VARCHAR","30","NOT NULL DEFAULT '-'");
                	DBUtil.addColumn("OracleDiskReads","CHILD_NUMBER","INTEGER",null,"DEFAULT 0 NOT NULL");
                    AMLog.debug("AMServicePackFixes17 :: addColumnInOracleBufferGetsAndDiskReads() :: Columns added successfully to OracleBufferGets and OracleDiskReads");
                    // Written after all six columns are added; if any add throws, the key is left
                    // unset and the adds are tried again on the next upgrade.
                    DBUtil.insertIntoGlobalConfig("am.oracle.querytab.lastactivecolumn.status", "true");  
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnInOracleBufferGetsAndDiskReads() :: Exception while adding columns :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Sets the cleanup schedule interval of the Oracle query tab tables to 720
    private void updateCleanupTimeForOracleBufferGetDiskRead() {
        try {
            // The key guards a single run; after the update the key is written so the interval is
            // not reset on later upgrades.
            if(!DBUtil.getGlobalConfigValueasBoolean("UpdateOracleQueryTabTablesCleanupTime")) {
                String updateQuery = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 720 WHERE TABLENAME IN ('OracleBufferGets', 'OracleDiskReads')";
                AMConnectionPool.executeUpdateStmt(updateQuery);
                DBUtil.insertIntoGlobalConfig("UpdateOracleQueryTabTablesCleanupTime", "true");
            }
        } catch (Exception e) {
		  e.printStackTrace();
        }
	}

    private void deprecateSSLAttributeConfiguration() {
        String globalConfigKey = "am.ssl.deprecate.attribute.certDaysLeft";
        try {
            // A fresh start has no old SSL rows to move, so setting the key here makes the check
            // below skip all the rewrites.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
            }
            if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                // This must run before the updates below, because the reports flag it sets is read
                // later by updateReportsEnabledAttributeForSSLMonitor; once the key exists neither
                // step repeats.
                checkReportsEnabledForDeprecatedAttribute(SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID);
                try {
                    String updateQuery;
                    // Each statement below rewrites rows that still carry the scalar days-left
                    // attribute ID so they point at the tabular ID instead; tables filtered by
                    // RESOURCETYPE only touch SSLCertificateMonitor rows.
                    updateQuery = "UPDATE AM_PREDEFINEDTHRESHOLD SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID + " AND RESOURCETYPE = 'SSLCertificateMonitor'";
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_ATTRIBUTETHRESHOLDMAPPER SET ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_PREDEFINEDACTION SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID +  " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID + " AND RESOURCETYPE = 'SSLCertificateMonitor'";
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_ATTRIBUTEACTIONMAPPER SET ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_ANOMALYTHRESHOLDMAPPER SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_CONSECUTIVE_POLLSDATA SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID + " AND RESOURCETYPE = 'SSLCertificateMonitor'";
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_MYPAGE_WIDGET_ATTRIBUTES SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);
                    // The flag is written only after every rewrite returns without throwing, so a
                    // failure part way leaves the key absent and the whole block runs again on the
                    // next upgrade; rows already moved no longer match the scalar ID and are not
                    // touched twice.
                    DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
                } catch (Exception e) {
                    AMLog.debug("AMServicePackFixes17 :: deprecateSSLAttributeConfiguration() : Error updating threshold configuration for SSL attribute 9935 , Error: "+ e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
           AMLog.debug("AMservicePackFixes17 :: deprecateSSLAttributeConfiguration() : Exception in updating global config value for the key '"+ globalConfigKey +"' , Error :"+  e.getMessage());
           e.printStackTrace();
        }
    }

    /**
	 * Method to check whether reports are enabled for the deprecated SSL Attribute
	 * @param attributeID
	 */
    private void checkReportsEnabledForDeprecatedAttribute(long attributeID) {
        String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = " + attributeID + " AND REPORTS_ENABLED = 1";
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            resultSet = AMConnectionPool.executeQuery(ps);
            // Any one matching row is enough to set the flag; the flag is never reset to false
            // here.
            if (resultSet.next()) {
                SSLCertificateDataCollector.isReportsEnabledForSSLDeprecatedAttribute = true;
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes :: isReportsEnabledForSSLDeprecatedAttribute() : Exception executing query: " + query);
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }
    }

    /**
	 * Method to enable the reports for the new SSL days-left attribute if the
	 * user has enabled the reports for the deprecated attribute
	 */
    public void updateReportsEnabledAttributeForSSLMonitor() {
        // The flag is only set by checkReportsEnabledForDeprecatedAttribute in this run, so this
        // method does nothing unless that check ran earlier and found a matching row.
        if (SSLCertificateDataCollector.isReportsEnabledForSSLDeprecatedAttribute) {
            AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : User has enabled reports for the deprecated attribute 9903 going to update reports configuration for the new attribute " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID);
            String query = "UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED = 1,ISARCHIVEING= 1 WHERE ATTRIBUTEID= " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID;
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = AMConnectionPool.getPreparedStatement(query);
                int rowCount = AMConnectionPool.executeUpdateStmt(preparedStatement);
                AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : REPORTS_ENABLED and ISARCHIVEING value for the attribute 9935 is updated with the row count : "+ rowCount);
            }catch(Exception e) {
               AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : Exception in updating the configuration value for the attribute 9935,Error : "+ e.getMessage());
               e.printStackTrace();    
            } finally {
                AMConnectionPool.closePreparedStatement(preparedStatement);
            }
        }
    }

    private void deleteRediscoverytKey() {
        try {
            // Removes the key on every call, with no guard; deleting a key that is absent changes
            // no rows.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='enableRediscoveryOnStartup'");
         } catch (Exception e) {
           e.printStackTrace();
         }
    }

    /**
	 * Method to remove JBoss monitor unused attributes from AM_ATTRIBUTES_EXT table
	 */
    private void removeJBossUnusedAttributes(){
        try {
            if (!DBUtil.hasGlobalConfigValue("am.jboss.unused.attribute.cleanup")) {
                // These attribute IDs are removed once per install, guarded by the cleanup key.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (310, 311, 312, 313, 314)");
                DBUtil.insertIntoGlobalConfig("am.jboss.unused.attribute.cleanup", "true");
            }
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: removeJBossUnusedAttributes() :: Exception occured while removing JBoss monitor stray entries in AM_ATTRIBUTES_EXT table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	private void migrateProbeServerMaxMonitorCount() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.max.monitorcount.mas.migration")) {
                // If the stored value is missing or not a number, the exception skips the key
                // insert below and the migration is tried again next time.
                Long maxMonitorsForMAS = Long.valueOf(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
                // Only the exact value 500 is raised to 750; any other configured value is kept.
                // The migration key is written either way, so this check runs once.
                if (maxMonitorsForMAS == 500l) {
                    DBUtil.updateServerConfigValue("am.max.monitorcount.mas", "750");
                    // The in-memory value is updated too, so the running server uses 750 without a
                    // restart.
                    AMAutomaticPortChanger.maxMonitorCountForMAS = "750";
                }
                DBUtil.insertIntoGlobalConfig("am.max.monitorcount.mas.migration", "true");
            }               
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: migrateProbeServerMaxMonitorCount() :: Exception occured while migrating Probe Server Max Monitor Count from 500 to 750. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
    }

    private void updateCommandLengthForMSSQLSession() {
        ResultSet rs = null;
        try {
            if (DBUtil.hasGlobalConfigValue("am.mssql.session.update.commandname.length")) {
                return;
            }
            String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MSSQL-DB-server'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                long resID = rs.getLong("RESOURCEID");
                String tableName = "AM_SESSIONDETAILS_"+resID;
                // Per-resource tables may not exist for every monitor, so only tables present are
                // altered.
                if (DBUtil.isTableExists(tableName)) {
                    query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME TYPE VARCHAR(52)";
                    // The default statement uses the ALTER COLUMN ... TYPE form; on MSSQL the
                    // column is redefined as NCHAR(52) instead.
                    if (DBQueryUtil.isMssql()) {
                        query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME NCHAR(52)";
                    }
                    AMConnectionPool.executeUpdateStmt(query);
                }
            }
            // Written only after every table has been altered; an exception in any ALTER leaves
            // the key unset so the loop runs again.
            DBUtil.insertIntoGlobalConfig("am.mssql.session.update.commandname.length", "true");
        }catch(Exception e) {
           e.printStackTrace();
        }finally{
          AMConnectionPool.closeResultSet(rs);
        }
    }

    public void useMySQLJarForExistingMySQLMonitors() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mysql.dc.driver.update.forppm")) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION = 'mysqldriver' WHERE RESOURCEID IN (SELECT EXT.RESOURCEID FROM AM_RESOURCECONFIG_EXT EXT JOIN AM_ManagedObject AMO ON EXT.RESOURCEID = AMO.RESOURCEID AND AMO.TYPE = 'MYSQL-DB-server')");

                Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false);
                // -1 or null means no QueryMonitor type ID is known, and then no AM_ARGS table is
                // updated.
                if (typeID != null && typeID != -1) {
                    // Query monitors with HostType 'true' get an empty driver type and those with
                    // 'false' get 'mysqldriver'.
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("mysqlDriverType") + " = '' WHERE " + DBQueryUtil.escapeDBColumn("HostType") + " = 'true' AND " + DBQueryUtil.escapeDBColumn("Database") + " = 'MySQL'");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("mysqlDriverType") + " = 'mysqldriver' WHERE " + DBQueryUtil.escapeDBColumn("HostType") + " = 'false' AND " + DBQueryUtil.escapeDBColumn("Database") + " = 'MySQL'");
                }

                DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.dc.driver.update.forppm", "true");
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes17 :: useMySQLJarForExistingMySQLMonitors Error while updating driver for MySQL / MariaDB monitors");
            ex.printStackTrace();
        }
    }

    private void setBuildDowntimeInReportInclusion() {
        // Fresh installs store "false" and upgraded installs store "true"; the value is set only
        // when the key is still absent, so an existing setting is kept.
        if (!DBUtil.hasGlobalConfigValue("am.not.include.build.downtime.report")) {
            try {
                if (NmsUtil.isFreshStart()) {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "false");
                } else {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeUserRoleStrayEntries() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.user.role.stray.entries.removed")) {
                // Drops group rows whose user no longer exists in AM_UserPasswordTable; this runs
                // once per install.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserGroupTable WHERE USERNAME NOT IN (SELECT USERNAME FROM AM_UserPasswordTable)");
                DBUtil.insertIntoGlobalConfig("am.user.role.stray.entries.removed", "true");
            }
        }catch(Exception e) {
          AMLog.debug("AMServicePackFixes16 :: removeUserRoleStrayEntries() :: Error while removing the AM_UserGroupTable stray entries. Error Message: "+e.getMessage());
          e.printStackTrace();
        } 
    }

    /**
     * Creates a token entry for each user that has none yet in AM_USERTOKENDETAILS, skipping
     * 'systemadmin_enterprise'. No global config flag guards this, but users who already have a
     * token are excluded by the query.
     */
    private void insertUserTokenForSite24x7() {
        ResultSet rs = null;
        ArrayList<Long> userDetails = new ArrayList<>();
        try {
            // The LEFT JOIN on AM_UserGroupTable can return one row per group for the same user,
            // which is why users are de-duplicated below; the first row's GROUPNAME is the one
            // used.
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT UPT.USERID, UPT.USERNAME, UGT.GROUPNAME, UPT.RESTRICTEDADMIN FROM AM_USERPASSWORDTABLE UPT LEFT JOIN AM_USERTOKENDETAILS UTD ON UPT.USERID=UTD.USERID LEFT JOIN AM_UserGroupTable UGT ON UPT.USERNAME = UGT.USERNAME WHERE UTD.USERID IS NULL AND UPT.USERNAME NOT IN ('systemadmin_enterprise')");
            while(rs.next()) {
                Long userId = rs.getLong("USERID");
                // A user seen twice, for example with two group rows, gets a token from only the
                // first row; later rows are skipped.
                if (!userDetails.contains(userId)) {
                    UserScopeUtil.userTokenHandler(userId, rs.getString("GROUPNAME"), rs.getString("RESTRICTEDADMIN"), true, UserScopeUtil.SERVICE_DETAILS.Site24x7);
                    userDetails.add(userId);
                }
            }
        }catch(Exception ex) {
             AMLog.debug("AMServicePackFixes17 :: insertUserTokenForSite24x7() :: Error while removing the adding the UserToken for Site4x7. Error Message: "+ex.getMessage());
             ex.printStackTrace();
        }finally {
          AMConnectionPool.closeResultSet(rs);
        }
    }

    public void alterSWDetailsHotfixTablesColumn(){
        AMLog.debug("AMServicePackFixes17 :: Changing  column size for swdetails and hotfix tables");
        // Delegates entirely to EnterpriseUtil; this class adds only the log line.
        EnterpriseUtil.alterSWDetailsHotfixTablesColumn();
    }
}
