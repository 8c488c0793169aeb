package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.QPMDetailsUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AMServicePackFixes {

    private static boolean altered = true;
    private static boolean ready = false;
    private static String dbservertype = "mysql";

    private static ArrayList tomcatresponselist = new ArrayList();
    private static final String COLLECT_DATA_TABLE = "CollectData";

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean aReady) {
        ready = aReady;
    }

    public static boolean isAltered() {
        return altered;
    }

    public static void setAltered(boolean aAltered) {
        altered = aAltered;
    }

    AMConnectionPool pool = AMConnectionPool.getInstance();

    public void fixIssues() {
        // This overwrites the default "mysql". If the property is not set, System.getProperty
        // returns null.
        dbservertype = System.getProperty("am.dbserver.type");
        updateAs400ServerProps();
        updateMaintenanceConfigID();

        alterCollectDataTableIfNeeded();
        // The fixes in this block run only when the database is not PostgreSQL.
        if (!DBQueryUtil.isPgsql()) {
            addDependancyForSQLDatabases();
            changeToMultipleUserPerMonitorGroupConcept();
            updateScheduleResourceType();
            addDependancyForServers();
            disableAutoRestart();
            disableAutoDiscovery();
            updateAttrExtTable();
            insertDefaultValuesInRuleTables();

            addDefaultDashboard();
            updateAMResourceGroupDescTable();
            fixVistaServiceHealthEscalation();
            removeAllInvalidEntriesFromDownTimeDataTable();
            insertServerCpuAttrbsDependencyEntry();
            try {
                changelinuxstartApplicationsManager();
            } catch (Exception e) {
                e.printStackTrace();
            }
            makeCleanUpEntriesforMissingDataTables();
            updateTableForDoNotLogoutAndRegisterForTechnicalSupport();
        }
        // The install time is recorded only when the data pre-population property is not true.
        if (!Boolean.getBoolean("isDataPrePopulationStart")) {
            addServicePackInstallTime("servicepack11600.installtime");
        }
        if (!Constants.sqlManager) {
            alterAPMInsightTableColumns();
        }
        updateExtDeviceTables();
        clearScheduledEUMDataCollections();
        migrateCredentialsInCredentialManager("SSH");
        makeEntriesforMissingGenericWMIAttributes();
        updatePluginScritps();
        deleteStrayEntriesFromConfigurationInfoTable();
        deleteStaleDownTimeScheduleEntries();

        updateMissingCustomReportAttributes();
        copyRxtxDllFile();
        removeWASFromServiceDiscovery();
        updateDefaultReportEnabledAttributes();
        synchAttributeActionMappertoMAS();
        alterSharePointDCStartedTable();
        deleteRBMTestScripts();
        insertPreDefinedThresholdForCephStorage();
        addEntriesForURLExt();
        insertRCAMapperForMsSQL();
        insertRCAMapperForWindows();
        cacheHostResourceIds();
        insertDiagnosticConfig();
        triggerActionFromAdminForMonitors();
        allowApplyToSimilarMonitors();
        migratePredefinedThresholdandActionTables();
        addRCAforHardwareMigration();
        insertPredefinedThresholdForSAPHANA();
        updateHardwareEnabledAttributes();
        insertADDMDiscoverySchedulerSize();
        alterAS400Tables();
        cleanErroneousDBEntries();
        createReplTablesForExistingMonitors();
        createSESSIONDETAILSTable();
        updateDefaultZoomLevelAsZero();
        // The fixes15 instance is created here because reInitializeReportAdminCred must run before
        // the later fix classes. The same instance is used again for its own fixIssues below.
        AMServicePackFixes15 servicePackFixes15 = new AMServicePackFixes15();
        servicePackFixes15.reInitializeReportAdminCred();
        if (!Boolean.getBoolean("isDataPrePopulationStart")) {
        }
        AMServicePackFixes13 servicePackFixes13 = new AMServicePackFixes13();
        // Each later fix class has its own try, so a failure in one does not stop the next. They
        // run in the order 13, 14, 15, 16, 17, 18. addColumntoAMUnManagedNodes shares this try, so
        // if it throws, fixes13 is skipped.
        try {
            AMServicePackFixes16.addColumntoAMUnManagedNodes();
            servicePackFixes13.fixIssues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMServicePackFixes14 servicePackFixes14 = new AMServicePackFixes14();
        try {
            servicePackFixes14.fixIssues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            servicePackFixes15.fixIssues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMServicePackFixes16 servicePackFixes16 = new AMServicePackFixes16();
        try {
            servicePackFixes16.fixIssues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMServicePackFixes17 servicePackFixes17 = new AMServicePackFixes17();
        try {
            servicePackFixes17.fixIssues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMServicePackFixes18 servicePackFixes18 = new AMServicePackFixes18();
        try {
            servicePackFixes18.fixIssues();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ready flag is raised only after every service pack fix class has run. The
        // compromised-bug update below runs after it, so its result does not hold back readiness.
        setReady(true);
        try {
            updateCompromisedBugs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is written only when the key is absent. It keeps the time in milliseconds from the
     * first start that reached this point.
     */
    private void addServicePackInstallTime(String key) {
        String query = "select VALUE from AM_GLOBALCONFIG where NAME=?";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return;
            }

            // The key is concatenated into the SQL. Every caller shown passes a literal with no
            // quotes.
            query = "insert into AM_GLOBALCONFIG values ('" + key + "','" + System.currentTimeMillis() + "')";
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resources are closed only when the query returned a result set.
            if (rs != null) {
                try {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * The GlobalConfig key carries the current build number, so this work runs once per build. On
     * a fresh start the key is written first, and the update is skipped.
     */
    private void updateCompromisedBugs() {
        String buildNumber = AppManagerUtil.getAPMBuildNumber();
        String compromised = "am.qpm.check.compromised.bugs." + buildNumber;
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(compromised, "true");
            }
            if (!DBUtil.hasGlobalConfigValue(compromised)) {
                boolean isUpdated = QPMDetailsUtil.updateCompromisedBugs();
                if (isUpdated) {
                    cleanUpQPMDetailsTable();
                    // The LIKE pattern matches keys for every build, including the current one.
                    // The current key must therefore be inserted after this delete, or it would be
                    // removed straight away.
                    removeOldGlobalConfigKey();
                    DBUtil.insertIntoGlobalConfig(compromised, "true");
                } else {
                    AMLog.logQuickFixInfo("The compromised bug for the QPM's are not updated for the version " + buildNumber + ". The variable isUpdated returned with false");
                }
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("Exception in updating the key [" + compromised + "] in GlobalConfig table");
            e.printStackTrace();
        }
    }

    private void removeOldGlobalConfigKey() {
        String deleteQuery = "DELETE FROM AM_GLOBALCONFIG WHERE NAME LIKE '%am.qpm.check.compromised.bugs.%'";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logQuickFixInfo("Deleted [" + rowsAffected + "] rows from GlobalConfig table for the key \"am.qpm.check.compromised.bugs\"");
        } catch (Exception e) {
            AMLog.logQuickFixErr("Exception in removing the old key \"am.qpm.check.compromised.bugs\" from GlobalConfig table");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void cleanUpQPMDetailsTable() {
        String buildNumber = AppManagerUtil.getAPMBuildNumber();
        // This keeps only the rows for the running build and deletes those of every other build.
        String qpmDetailsDeleteQuery = "Delete from AM_QPM_DETAILS where BUILDNUMBER != ?";
        PreparedStatement ps = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(qpmDetailsDeleteQuery);
            ps.setString(1, buildNumber);
            int rowsDeleted = ps.executeUpdate();
            AMLog.logQuickFixInfo("Deleted [" + rowsDeleted + "] rows from AM_QPM_DETAILS table for the build number [" + buildNumber + "]");
        } catch (Exception e) {
            AMLog.logQuickFixErr("Exception in cleaning up the QPM Details table");
            e.printStackTrace();
            // This exception reaches the catch in updateCompromisedBugs. The old keys are then
            // kept and the current key is not written, so the whole update is tried again on the
            // next start.
            throw new RuntimeException("Exception in cleaning up the QPM Details table"); // Stops the remaining compromised bug update steps.
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void insertDefaultValuesInRuleTables() {
        // Rule IDs are placed in a range for each managed server. For example, server index 2
        // gives 2 * 10000000 = 20000000.
        int startingIndex = EnterpriseUtil.getManagedServerIndex() * 10000000;
        ResultSet rs = null;
        try {
            rs = pool.executeQueryStmt("SELECT * FROM AM_HARULE");
            // The dummy rule and its condition row are inserted only into an empty AM_HARULE, so
            // repeated starts add nothing.
            if (rs.next()) {
                // Means the table already have some data 
                return;
            } else {
                pool.executeUpdateStmt("INSERT INTO AM_HARULE VALUES (" + startingIndex + "," + startingIndex + ",1,1,'Dummy')");
                pool.executeUpdateStmt("INSERT INTO AM_HA_RULE_CONDITION_CONFIG VALUES (" + startingIndex + "," + startingIndex + ",0,0,0,0,0,'Dummy',0)");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            pool.closeResultSet(rs);
        }
    }

    private void updateAttrExtTable() {
        AMLog.debug("Correcting the Attributes Ext Table entries for Exchange server...");
        // The GlobalConfig flag 'repairExchangeArchiveing' marks this repair as done. Any value
        // other than "true", or no row at all, makes it run.
        String query = "select Value from AM_GLOBALCONFIG where Name='repairExchangeArchiveing'";
        ResultSet rs = null;
        try {
            rs = pool.executeQueryStmt(query);
            boolean check = false;
            if (rs.next() && rs.getString("Value").equals("true")) {
                check = true;
            }
            if (check) {
                AMLog.debug("the ARCHIVEING OF EXCHANGE SERVER table is already altered.");
            } else {
                try {
                    String updateQuery = "Update AM_ATTRIBUTES_EXT set ISARCHIVEING=1 where ATTRIBUTEID in (3203,3204,3212,3253)";
                    String updateQuery1 = "Update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=1 where ATTRIBUTEID in (3203,3204,3212,3253)";
                    // This must run after the first two updates. Those updates set ISARCHIVEING=1
                    // for the listed attributes, so they stay report-enabled while the rest of
                    // AM_EXCHANGESTATS is disabled.
                    String updateQuery2 = "Update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=0 where ISARCHIVEING=0 and DATATABLE='AM_EXCHANGESTATS'";
                    pool.executeUpdateStmt(updateQuery);
                    pool.executeUpdateStmt(updateQuery1);
                    pool.executeUpdateStmt(updateQuery2);
                    // The flag is written last. If any update fails, the flag stays missing and
                    // the repair runs again on the next start.
                    pool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('repairExchangeArchiveing','true')");
                    AMLog.debug("the Archiveing of Exchange server is Successfully Altered.");
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("the Archiveing of Exchange server is not Altered. So,EXCHANGE SERVER ARCHIVEING may fails from here after.");
                }
            }

            pool.closeResultSet(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pool.closeResultSet(rs);
        }

    }

    public void updateScheduleResourceType() {
        ResultSet rs = null;
        try {
            // SharePoint and WebsphereMQ rows still grouped as 'APP' are moved to 'Middleware
            // Servers'.
            String query = "SELECT * FROM AM_SCHEDULER_RESOURCETYPE where RESOURCETYPE in ('OfficeSharePointServer','WebsphereMQ') and RESOURCEVALUE='APP'";
            rs = pool.executeQueryStmt(query);
            while (rs.next()) {
                String qry = "update AM_SCHEDULER_RESOURCETYPE set RESOURCEVALUE='Middleware Servers' where RESOURCETYPE='WebsphereMQ'";
                if ("OfficeSharePointServer".equals(rs.getString("RESOURCETYPE"))) {
                    qry = "update AM_SCHEDULER_RESOURCETYPE set RESOURCEVALUE='Middleware Servers' where RESOURCETYPE='OfficeSharePointServer'";
                }
                // Each update covers every row of that resource type, so running it again for a
                // further row of the same type changes nothing.
                pool.executeUpdateStmt(qry);
            }
            pool.closeResultSet(rs);
            // OracleEBS is moved separately because its target group is 'ERP Monitors'.
            query = "SELECT * FROM AM_SCHEDULER_RESOURCETYPE where RESOURCETYPE='OracleEBS' and RESOURCEVALUE='APP'";
            rs = pool.executeQueryStmt(query);
            if (rs.next()) {
                query = "update AM_SCHEDULER_RESOURCETYPE set RESOURCEVALUE='ERP Monitors' where RESOURCETYPE='OracleEBS'";
                pool.executeUpdateStmt(query);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    pool.closeResultSet(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This ensures the Availability child 3151 exists under the database parent 3150. When it is
     * added, each database already mapped to 3150 in AM_RCAMAPPER also gets a 3150 to 3151
     * mapping.
     */
    public void addDependancyForSQLDatabases() {
//checking is already present then return.
        PreparedStatement ps = null;
        ResultSet rs = null;
        ResultSet toinsert = null;
        try {
            String query = "select * from AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTESDEPENDENCY.PARENTID=3150 and CHILDID=3151";
            rs = pool.executeQueryStmt(query);
            // If the 3150 to 3151 dependency already exists, nothing is changed.
            if (rs.next()) {
                //this dependancy is already present.
            } else {
                pool.closeResultSet(rs);
                // A dependency row with parent 3150 means databases may already carry 3150
                // mappings that need the new child.
                rs = pool.executeQueryStmt("select * from AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTESDEPENDENCY.PARENTID=3150");
                if (rs.next()) {

                    //dependancy is not present but the parent is present so inserting the child attribute, the dependancy and the mappings for existing databases
                    pool.executeUpdateStmt("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values (3151,'DataBase','Availability',1,'Availability')");
                    pool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(3150,3151)");
                    // Only resources present in AM_DATABASES are picked. DISTINCT gives one new
                    // mapper row per database.
                    toinsert = pool.executeQueryStmt("select distinct(PARENTRESOURCEID) from AM_RCAMAPPER , AM_DATABASES where PARENT_RESOURCEATTRIBUTEMAPPERID=3150 and AM_DATABASES.DATABASEID=AM_RCAMAPPER.PARENTRESOURCEID");
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
                    while (toinsert.next()) {
                        // The parent and child resource IDs are the same database. Only the
                        // attribute changes, from 3150 to 3151.
                        ps.setLong(1, toinsert.getLong(1));
                        ps.setLong(2, 3150);
                        ps.setLong(3, toinsert.getLong(1));

                        ps.setLong(4, 3151);
                        ps.executeUpdate();
                        ps.clearParameters();
                    }
                    pool.closeResultSet(rs);
                    toinsert.close();
                } else {
                    //both parent and child and dependancy is not present so inserting everything.
                    pool.executeUpdateStmt("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values (3151,'DataBase','Availability',1,'Availability')");
                    pool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(3150,3151)");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // rs and ps may still be open if an exception was thrown before the inner close calls
            // ran.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            pool.closeResultSet(toinsert);
        }
    }

}
