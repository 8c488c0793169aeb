/*
 * Runs the start-up migration routines that bring the database, configuration files and scripts of
 * an existing installation in line with the running build. fixIssues is the single entry point. It
 * calls this class's steps in a fixed order, then the delegate classes numbered 13 to 18, then
 * raises the static ready flag, and last updates the compromised-bug records. Most steps are
 * one-time: they look up a marker key in AM_GLOBALCONFIG, apply their change and insert the key so
 * later starts skip them. Nearly every step catches and prints its own exceptions, so one failing
 * step normally leaves the following ones free to run.
 */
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
import com.adventnet.appmanager.util.AMSecurityUtil;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.util.Vector;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.utilities.file.FileUtils;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.util.ModifyCredentialInCredentialMgr;
import java.text.MessageFormat;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.ReportUtil;
import java.util.Enumeration;
import org.joor.Reflect;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Besides the static dbservertype string written at the start of fixIssues, the only shared state
 * is the two static flags below and the pool handle used by the instance methods; each step
 * otherwise works from the database and files alone.
 */
public class AMServicePackFixes {

    /**
     * Starts as true and is read and written only through isAltered and setAltered.
     */
    private static boolean altered = true;
    /**
     * Stays false until fixIssues has run every step and every delegate class, so a caller polling
     * isReady sees true only after that point. The compromised-bug update runs after the flag is
     * raised and is not covered by it.
     */
    private static boolean ready = false;
    /**
     * Replaced at the start of fixIssues with the am.dbserver.type system property;
     * System.getProperty returns null when the property is unset, so the default survives only
     * until fixIssues runs.
     */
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

    /**
     * Instance handle on the shared connection pool. Many steps call through it, while others use
     * the static AMConnectionPool methods directly; both reach the same pool.
     */
    AMConnectionPool pool = AMConnectionPool.getInstance();

    /**
     * Entry point for the whole migration run. Steps run one after another on the calling thread,
     * and their order matters: the maintenance task IDs are shifted and the CollectData key is
     * checked before anything else touches those tables. Several steps re-check their own marker
     * keys, so calling this again on a migrated database mostly repeats only the steps that carry
     * no marker.
     */
    public void fixIssues() {
        // Sets the static field for the whole class; a missing property leaves it null.
        dbservertype = System.getProperty("am.dbserver.type");
        // The properties file is appended to before any database work, so a database error later
        // on cannot stop this file step.
        updateAs400ServerProps();
        // Runs first among the database steps so the task IDs are already in the distributed range
        // before later steps read the maintenance tables.
        updateMaintenanceConfigID();

        // Runs on every database type, ahead of the block below that PostgreSQL skips.
        alterCollectDataTableIfNeeded();
        // The whole block up to the closing brace is skipped on PostgreSQL, so none of these steps
        // ever run there.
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
            // The script rewrite has its own try so an I/O error there does not skip the
            // data-table and support-flag steps that follow.
            try {
                changelinuxstartApplicationsManager();
            } catch (Exception e) {
                e.printStackTrace();
            }
            makeCleanUpEntriesforMissingDataTables();
            updateTableForDoNotLogoutAndRegisterForTechnicalSupport();
        }
        // The install time is recorded only on a normal start; a data pre-population run leaves
        // the key unset, so the first later normal start records its own time.
        if (!Boolean.getBoolean("isDataPrePopulationStart")) {
            addServicePackInstallTime("servicepack11600.installtime");
        }
        // The APM insight ID columns are converted only when Constants.sqlManager is false.
        if (!Constants.sqlManager) {
            alterAPMInsightTableColumns();
        }
        // From here to the delegate classes the steps run on every database type; each one guards
        // itself with its own marker key or runs its change on every start.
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
        // Created before the delegates because its report-admin credential step must run here,
        // ahead of the numbered delegates; the same instance is reused for its fixIssues call
        // further down.
        AMServicePackFixes15 servicePackFixes15 = new AMServicePackFixes15();
        servicePackFixes15.reInitializeReportAdminCred();
        if (!Boolean.getBoolean("isDataPrePopulationStart")) {
        }
        AMServicePackFixes13 servicePackFixes13 = new AMServicePackFixes13();
        // The column addition shares this try with delegate 13, so if the column step throws,
        // delegate 13's fixIssues does not run on this start. Each later delegate sits in its own
        // try, so a failure in one never stops the next.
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

        // Raised before the compromised-bug update, so readiness does not wait for that update or
        // depend on its success.
        setReady(true);
        try {
            updateCompromisedBugs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the first time the given key is seen, as epoch milliseconds, in AM_GLOBALCONFIG. If
     * a row for the key already exists the method returns at once, so the stored time is that of
     * the first start and is never overwritten. Example: with no row for
     * servicepack11600.installtime, the insert stores something like 1700000000000 as the value.
     * Errors are printed and the method returns normally.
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

            // The key is concatenated into the SQL text, so it has to be a plain literal without
            // quote characters; the callers in this document pass a fixed string.
            query = "insert into AM_GLOBALCONFIG values ('" + key + "','" + System.currentTimeMillis() + "')";
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing depends on rs only; when the query itself fails, rs is still null and this
            // block is skipped.
            if (rs != null) {
                try {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Keeps QPM compromised-bug data in step with the running build, once per build. The marker
     * key ends with the build number, e.g. build 12345 gives am.qpm.check.compromised.bugs.12345,
     * so every new build runs the update again. On a fresh start the marker is written first,
     * which makes the check below true and skips the update entirely.
     */
    private void updateCompromisedBugs() {
        String buildNumber = AppManagerUtil.getAPMBuildNumber();
        String compromised = "am.qpm.check.compromised.bugs." + buildNumber;
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(compromised, "true");
            }
            if (!DBUtil.hasGlobalConfigValue(compromised)) {
                // The order is fixed. First the update, then removal of other builds' QPM rows,
                // then removal of every old marker, and only then the new marker. If the removal
                // ran after the insert, its LIKE pattern would also delete the marker just
                // written.
                boolean isUpdated = QPMDetailsUtil.updateCompromisedBugs();
                if (isUpdated) {
                    // cleanUpQPMDetailsTable throws on failure. That skips the key removal and the
                    // marker insert, so the next start retries the whole update for this build.
                    cleanUpQPMDetailsTable();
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

    /**
     * The pattern has % on both sides, so every AM_GLOBALCONFIG name containing the prefix is
     * deleted, whatever build number follows it. The row count is logged; failures are logged and
     * swallowed.
     */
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

    /**
     * Keeps only the QPM rows whose BUILDNUMBER equals the running build and deletes the rest.
     * Unlike the other helpers it rethrows a failure as a RuntimeException, which the caller
     * relies on to stop the sequence.
     */
    private void cleanUpQPMDetailsTable() {
        String buildNumber = AppManagerUtil.getAPMBuildNumber();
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
            throw new RuntimeException("Exception in cleaning up the QPM Details table"); // Stops the remaining compromised bug update steps.
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Seeds AM_HARULE and AM_HA_RULE_CONDITION_CONFIG with one dummy row each, but only when
     * AM_HARULE has no rows at all. The condition table is not checked on its own. Both rows use
     * an ID of the managed-server index times 10,000,000, e.g. index 3 gives 30000000 and index 0
     * gives 0. The int product stays in range for indexes up to 214.
     */
    private void insertDefaultValuesInRuleTables() {
        int startingIndex = EnterpriseUtil.getManagedServerIndex() * 10000000;
        ResultSet rs = null;
        try {
            rs = pool.executeQueryStmt("SELECT * FROM AM_HARULE");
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

    /**
     * A one-time change guarded by the repairExchangeArchiveing key. It turns archiving on for
     * four attribute IDs, turns reports on for the same four, and then turns reports off for every
     * row of the AM_EXCHANGESTATS data table that is not archived. The marker is inserted only
     * after all three updates succeed; a failure part way leaves it unset, so all three run again
     * on the next start.
     */
    private void updateAttrExtTable() {
        AMLog.debug("Correcting the Attributes Ext Table entries for Exchange server...");
        String query = "select Value from AM_GLOBALCONFIG where Name='repairExchangeArchiveing'";
        ResultSet rs = null;
        try {
            rs = pool.executeQueryStmt(query);
            boolean check = false;
            // Only an existing row whose value is exactly "true" counts as done. A missing row or
            // any other value runs the updates again and inserts one more marker row.
            if (rs.next() && rs.getString("Value").equals("true")) {
                check = true;
            }
            if (check) {
                AMLog.debug("the ARCHIVEING OF EXCHANGE SERVER table is already altered.");
            } else {
                try {
                    String updateQuery = "Update AM_ATTRIBUTES_EXT set ISARCHIVEING=1 where ATTRIBUTEID in (3203,3204,3212,3253)";
                    String updateQuery1 = "Update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=1 where ATTRIBUTEID in (3203,3204,3212,3253)";
                    String updateQuery2 = "Update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=0 where ISARCHIVEING=0 and DATATABLE='AM_EXCHANGESTATS'";
                    pool.executeUpdateStmt(updateQuery);
                    pool.executeUpdateStmt(updateQuery1);
                    pool.executeUpdateStmt(updateQuery2);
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

    /**
     * Moves three resource types out of the 'APP' scheduler category. Two of them go to
     * 'Middleware Servers' and one to 'ERP Monitors'. Each update is issued only when a row still
     * holds 'APP', so later starts find no rows and change nothing. It has no marker key.
     */
    public void updateScheduleResourceType() {
        ResultSet rs = null;
        try {
            String query = "SELECT * FROM AM_SCHEDULER_RESOURCETYPE where RESOURCETYPE in ('OfficeSharePointServer','WebsphereMQ') and RESOURCEVALUE='APP'";
            rs = pool.executeQueryStmt(query);
            // Each matching row issues the update for its own resource type. A type with several
            // 'APP' rows gets the same update more than once, which changes nothing after the
            // first time.
            while (rs.next()) {
                String qry = "update AM_SCHEDULER_RESOURCETYPE set RESOURCEVALUE='Middleware Servers' where RESOURCETYPE='WebsphereMQ'";
                if ("OfficeSharePointServer".equals(rs.getString("RESOURCETYPE"))) {
                    qry = "update AM_SCHEDULER_RESOURCETYPE set RESOURCEVALUE='Middleware Servers' where RESOURCETYPE='OfficeSharePointServer'";
                }
                pool.executeUpdateStmt(qry);
            }
            pool.closeResultSet(rs);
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
     * Ensures attribute 3151 exists as a child of 3150 in AM_ATTRIBUTESDEPENDENCY. There are three
     * cases. If the pair is already there, nothing happens. If 3150 has other children, the
     * attribute and the pair are added, plus one RCA mapping row for each database already mapped
     * under 3150. If 3150 has no children at all, only the attribute and the pair are added.
     */
    public void addDependancyForSQLDatabases() {
//checking is already present then return.
        PreparedStatement ps = null;
        ResultSet rs = null;
        ResultSet toinsert = null;
        try {
            String query = "select * from AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTESDEPENDENCY.PARENTID=3150 and CHILDID=3151";
            rs = pool.executeQueryStmt(query);
            if (rs.next()) {
                //this dependancy is already present.
            } else {
                pool.closeResultSet(rs);
                rs = pool.executeQueryStmt("select * from AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTESDEPENDENCY.PARENTID=3150");
                if (rs.next()) {

                    //dependancy is not present but the parent is present so inserting the child attribute, the dependancy and the mappings for existing databases
                    pool.executeUpdateStmt("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values (3151,'DataBase','Availability',1,'Availability')");
                    pool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(3150,3151)");
                    // The join with AM_DATABASES limits the mapping rows to parents that are
                    // database resources, and DISTINCT gives each resource one row. Example:
                    // resource 10000007 yields the row (10000007, 3150, 10000007, 3151).
                    toinsert = pool.executeQueryStmt("select distinct(PARENTRESOURCEID) from AM_RCAMAPPER , AM_DATABASES where PARENT_RESOURCEATTRIBUTEMAPPERID=3150 and AM_DATABASES.DATABASEID=AM_RCAMAPPER.PARENTRESOURCEID");
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
                    while (toinsert.next()) {
                        ps.setLong(1, toinsert.getLong(1));
                        ps.setLong(2, 3150);
                        ps.setLong(3, toinsert.getLong(1));

                        ps.setLong(4, 3151);
                        ps.executeUpdate();
                        // Clears the bound values so a failed set on the next row cannot reuse
                        // this row's parameters.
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
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            pool.closeResultSet(toinsert);
        }
    }

	/**
	 * Runs on the admin server only. Once, under the collectdata.altered key, it re-creates the
	 * CollectData primary key on RESOURCENAME, COMPONENTNAME and WEBNMS. On every start it then
	 * checks that a primary key exists. If none does, it removes exact duplicate rows (not on a
	 * fresh start), turns NULL WEBNMS values into '', makes WEBNMS NOT NULL and adds the key
	 * again. That order is required, because the constraint needs non-null, unique key columns.
	 */
	private void alterCollectDataTableIfNeeded() {
        try {
        	String primaryKeyList = "RESOURCENAME,COMPONENTNAME,WEBNMS";
        	if (EnterpriseUtil.isAdminServer()) {
        		
				if (!DBUtil.getGlobalConfigValueasBoolean("collectdata.altered")) {
					DBQueryUtil.dropPrimayKeyConstraint("CollectData");
					DBQueryUtil.addPrimaryKeyConstraint("CollectData", primaryKeyList);
					DBUtil.insertIntoGlobalConfig("collectdata.altered", "true");
				}

				boolean isPrimaryKeySet = DBQueryUtil.isPrimaryKeyPresent("CollectData");
				if (!isPrimaryKeySet) {
					AMLog.debug("alterCollectDataTableIfNeeded : Primary key is not set in CollectData table. So setting the primary key now.");
					String query = null;
					if (!NmsUtil.isFreshStart()) {
						if (DBQueryUtil.isMssql()) {
							// Numbers the rows inside each group of identical column values, in no
							// particular order, and deletes every row numbered above 1 through the
							// CTE. Example: three identical rows get numbers 1, 2 and 3, and two
							// are deleted, leaving one copy.
							query = "WITH CTE AS ( SELECT *, ROW_NUMBER() OVER ( PARTITION BY RESOURCENAME, COMPONENTNAME, DISPLAYNAME, TARGETADDRESS, RESOURCETYPE, CONFIGCLASS, DCCLASS, DCXMLNAME, DCDTDNAME, ACTIVE, STOREDATA, CONFIGURED, POLLINTERVAL, APPLNDISCPORT, WEBNMS ORDER BY (SELECT NULL) ) AS RowNum FROM CollectData ) DELETE FROM CTE WHERE RowNum > 1";
						} else if (DBQueryUtil.isPgsql()) {
							// PostgreSQL rows here have no usable key, so the physical ctid
							// identifies each copy. Ordering by ctid keeps the lowest ctid in each
							// group of identical rows.
							query = "DELETE FROM CollectData WHERE ctid IN (SELECT ctid FROM (SELECT ctid, ROW_NUMBER() OVER (PARTITION BY RESOURCENAME, COMPONENTNAME, DISPLAYNAME, TARGETADDRESS, RESOURCETYPE, CONFIGCLASS, DCCLASS, DCXMLNAME, DCDTDNAME, ACTIVE, STOREDATA, CONFIGURED, POLLINTERVAL, APPLNDISCPORT, WEBNMS ORDER BY ctid) AS RowNum FROM CollectData) dups WHERE RowNum > 1)";
						} else {
							AMLog.debug("alterCollectDataTableIfNeeded : Unsupported DB. So not deleting duplicate rows in CollectData table.");
						}
						int rowsDeleted = AMConnectionPool.executeUpdateStmt(query);
						AMLog.debug("alterCollectDataTableIfNeeded : Number of duplicate rows deleted in CollectData table : " + rowsDeleted);
					}
					// Must run before the NOT NULL change and the key creation, because both fail
					// while any WEBNMS value is NULL.
					query = "UPDATE CollectData SET WEBNMS = '' WHERE WEBNMS IS NULL";
					int rowUpdated = AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("alterCollectDataTableIfNeeded : Number of rows updated in CollectData table WEBNMS column : " + rowUpdated);
					
					if (DBQueryUtil.isMssql()) {
						// SQL Server's ALTER COLUMN restates the full type when changing
						// nullability, so the column is redeclared as VARCHAR(50) here.
						AMConnectionPool.executeUpdateStmt("ALTER TABLE CollectData ALTER COLUMN WEBNMS VARCHAR(50) NOT NULL");
					} else if (DBQueryUtil.isPgsql()) {
						AMConnectionPool.executeUpdateStmt("ALTER TABLE CollectData ALTER COLUMN WEBNMS SET NOT NULL");
					} else {
						AMLog.debug("alterCollectDataTableIfNeeded : Unsupported DB. So not deleting duplicate rows in CollectData table.");
					}
					DBQueryUtil.addPrimaryKeyConstraint("CollectData", primaryKeyList);
				}
			}
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }

	/**
	 * Copies each monitor group's owner into AM_HOLISTICAPPLICATION_OWNERS as a (HAID, USERID)
	 * pair, once, guarded by multiuser.migrated. The owner is found by matching the group's OWNER
	 * name with USERNAME in the user table, so groups whose owner name matches no user get no row.
	 * If the guard query fails, the error is logged and the copy still proceeds.
	 */
	private void changeToMultipleUserPerMonitorGroupConcept(){
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='multiuser.migrated'";
        ResultSet rs = null;
        try{
            rs = pool.executeQueryStmt(query);
            if(rs.next()){
                pool.closeResultSet(rs);
                return ;
            }
            pool.closeResultSet(rs);
        }catch(Exception e){
            AMLog.debug(" Multiple User Per Monitor Group execution.Exception encountered");
        }
        try{
            String query1 = "select HAID,USERID,USERNAME from AM_HOLISTICAPPLICATION,AM_UserPasswordTable where AM_UserPasswordTable.USERNAME=AM_HOLISTICAPPLICATION.OWNER";
            rs = pool.executeQueryStmt(query1);
            while(rs.next()){
                int haid = rs.getInt(1);
                int ownerid = rs.getInt(2);
                rs.getString(3);
                pool.executeUpdateStmt("insert into AM_HOLISTICAPPLICATION_OWNERS values("+haid+","+ownerid+")");
            }
            pool.closeResultSet(rs);
            // The marker is written only after every owner row has gone in; a failure part way
            // leaves it unset, so the next start repeats the copy from the beginning.
            pool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('multiuser.migrated','true')");
        }catch(Exception e){
            AMLog.debug(" Multiple User Per Monitor Group execution.Exception encountered");
        }
    }
    
	/**
	 * Makes attribute 721 a child of every health attribute (TYPE 2) of the 'SYS' resource group,
	 * excluding resource type IDs 14, 6 and 3. The ID list is seeded with -1 so the IN clause is
	 * never empty. Example: health IDs 700 and 701 give "-1,700,701". The inserts run only when
	 * none of the listed parents has child 721 yet, and then one row goes in for every token in
	 * the list.
	 */
	public void addDependancyForServers(){
		StringBuilder attrIdList = new StringBuilder();
		attrIdList.append("-1");
		ResultSet rs=null;
		try{
			String	query="select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS' and AM_ATTRIBUTES.type=2 and AM_ManagedResourceType.RESOURCETYPEID not in (14,6,3)";
			rs= pool.executeQueryStmt(query);
			// The if reads the first ID and the loop the rest, so together they append every
			// returned ID in order.
			if(rs.next()){
				attrIdList.append(",").append(rs.getLong(1));
			}
			while(rs.next()){
				attrIdList.append(",").append(rs.getLong(1));
			}
		}catch(Exception er){
			er.printStackTrace();
		}finally{
			try{
				if (rs!=null){
					pool.closeResultSet(rs);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		ResultSet rs1=null;
		try{
			String uniqueQry="select * from AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTESDEPENDENCY.PARENTID in ("+attrIdList+") and CHILDID=721";			// No I18N
			rs1= pool.executeQueryStmt(uniqueQry);
			// The check is all-or-nothing: a single existing parent/721 pair is enough to skip
			// every insert.
			if(!rs1.next()){
				StringTokenizer attribute = new StringTokenizer(attrIdList.toString(), ",");
				while (attribute.hasMoreTokens()) {
					String singleatt = attribute.nextToken();
					pool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values ("+singleatt+",721)");
				}
			}

		}catch(SQLException exc){
			exc.printStackTrace();
		} finally{
			try{
				if (rs1!=null){
					pool.closeResultSet(rs1);
				}
			}catch(Exception exx){
				exx.printStackTrace();
			}
		}
	}
	/**
	 * Turns auto restart off once, using auto_restart_disabled as the marker. When the marker row
	 * is missing, the stop script is rewritten as well. When the marker row exists but its VALUE
	 * is NULL, only the auto_restart value is cleared and another marker row is inserted. A marker
	 * with any non-null value leaves everything unchanged.
	 */
	public void disableAutoRestart(){
		ResultSet rs1=null;
		try{
			String checkAuto	= "select VALUE from AM_GLOBALCONFIG where NAME='auto_restart_disabled'";	// No I18N
			rs1 = pool.executeQueryStmt(checkAuto);
			if(rs1.next()){				
					String autorestartcheck=rs1.getString(1);
					if(autorestartcheck==null){
						String qry="update AM_GLOBALCONFIG set VALUE='false' where NAME='auto_restart'";
						pool.executeUpdateStmt(qry);
						qry="insert into AM_GLOBALCONFIG values('auto_restart_disabled','true')";
						pool.executeUpdateStmt(qry);
					}
			}else{
				// With no row present, the script is updated and auto restart is turned off. The
				// marker row is then inserted, so this branch runs only once.
				updateStopServiceScript();
				String qry="update AM_GLOBALCONFIG set VALUE='false' where NAME='auto_restart'";
				pool.executeUpdateStmt(qry);
				qry="insert into AM_GLOBALCONFIG values('auto_restart_disabled','true')";
				pool.executeUpdateStmt(qry);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			if(rs1!=null){
				try{
					pool.closeResultSet(rs1);
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}
		}
	}
	/**
	 * Applies only on Windows. It reads the service name and its first dependency from
	 * conf\wrapper.conf. It then rewrites every line of bin\StopService.vbs that mentions either
	 * default service marker, so the line queries the configured name instead. Lines are replaced
	 * whole, and only when the matching name was found in wrapper.conf; all other lines are copied
	 * unchanged.
	 */
	public void updateStopServiceScript(){
		try{
			String osname = System.getProperty("os.name");
			// Both case spellings are tested because startsWith is case-sensitive. A missing
			// os.name makes startsWith throw, and the catch then returns without touching any
			// file.
			if (!(osname.startsWith("Windows") || osname.startsWith("windows"))) {
				return;
			}
		}catch(Exception ex){
			return;
		}
		

		String appmanagerServiceName=null;
		String apacheServiceName=null;
		FileInputStream fis=null;
		try{
			// Paths are relative to the process working directory and use Windows separators,
			// which matches the Windows-only guard above.
			fis= new FileInputStream(".\\conf\\wrapper.conf");
			Properties test = new Properties();
			test.load(fis);
			appmanagerServiceName=test.getProperty("wrapper.ntservice.name");
			apacheServiceName=test.getProperty("wrapper.ntservice.dependency.1");
			fis.close();
		}catch(Exception ex){
			AMLog.debug("*******Error in reading the wrapper.conf File******");
			ex.printStackTrace();
		}finally{
			if(fis!=null){
				try{
					fis.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
				StringBuffer buffer6 = new StringBuffer();
		try{
				BufferedReader inreader = new BufferedReader(new FileReader(".\\bin\\StopService.vbs"));
				String line = null;
				while((line = inreader.readLine()) != null){
					// A line mentioning both markers is checked against the first, then the
					// second; the second replacement wins if both names are known.
					if(line.indexOf("ApacheApplicationsManager")!=-1){
						if(apacheServiceName!=null){
							line="Set ServiceSet = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"+apacheServiceName+"'\")";
						}
					}
					if(line.indexOf("Applications Manager")!=-1){
						if(appmanagerServiceName!=null){
							line="Set ServiceSet = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"+appmanagerServiceName+"'\")";
						}
					}
					buffer6.append(line + "\n");
				}

				inreader.close();
		}catch(Exception e){
			AMLog.debug("*******Error in reading the  StopService.vbs File******");
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try{
			byte[] b = buffer6.toString().getBytes();
			// The file is overwritten in full with the buffered lines, each ending in "\n", so any
			// original line endings are replaced by plain newlines.
			fos = new FileOutputStream(".\\bin\\StopService.vbs");
			fos.write(b);
		}catch(Exception e){
			AMLog.debug("*******Error in Writing to StopService.vbs File******");
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try{
					fos.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
            }
	/**
     * Applies the existing global event log rules to the Windows resource types that do not have them yet
     */

	public void applyLogRulesforNewlysupportedtypes(){
		// The work runs in three passes. Pass one maps each global event-log rule of scope 0 to
		// "status,name". Pass two finds, for each rule, the Windows resource types (Windows95
		// excluded) that have no attribute mapped to it yet. Pass three creates, for each such
		// type, a new attribute, its rule mapping and, when the rule status is "1", a dependency
		// on the type's health attribute plus RCA rows for every monitor of that type. A final
		// "false" marker stops later runs.
		ResultSet rs = null;
		PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;

		Statement s = null;

		try{
			String applylogrules = DBUtil.getGlobalConfigValue("am.eventlog.refreshexistingrules");

			// Only an explicit "false" skips the work; a missing or different value runs it.
			if("false".equalsIgnoreCase(applylogrules)){
				return;
			}

			HashMap<String,String> rules = new HashMap<String, String>();
			HashMap<String,String> sprtnewtypes = new HashMap<String, String>();

									rs = pool.executeQueryStmt("select ag.RULEID,ag.STATUS,ag.RULENAME from  AM_GLOBALEVENTLOGRULES ag inner join AM_RULETYPE ar on ar.RULETYPE=ag.RULETYPE where RULESCOPE=0 and ar.CATEGORY='EventLogs'");
			while(rs.next()){
				// Stored as status then name, joined by a comma; pass three splits this with a
				// limit of 2 so commas inside the name survive.
				rules.put(String.valueOf(rs.getLong(1)),rs.getString(2)+","+rs.getString(3));
			}

			if(rs!=null){
				pool.closeResultSet(rs);
				rs = null;
			}

			Set<String> set = rules.keySet();
			Iterator<String> it = set.iterator();
			String ruleid = "";

			while (it.hasNext()) {
				ruleid = it.next();	
				StringBuilder resourceTypes = new StringBuilder();
												// The left join with "att.RESOURCETYPE is null"
												// keeps only the Windows types that have no
												// attribute mapped to this rule yet.
												rs = pool.executeQueryStmt("select ar.RESOURCETYPE from AM_ManagedResourceType ar left join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE and  att.ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ AMSecurityUtil.parseLong(ruleid) +") where ar.SUBGROUP='Windows' and ar.RESOURCETYPE <> 'Windows95' and att.RESOURCETYPE is null");
				while (rs.next()) {
					resourceTypes.append(rs.getString(1)+",");
				}

				if(rs!=null){
					pool.closeResultSet(rs);
					rs = null;
				}

				// Drops the trailing comma, e.g. "Windows 2012,Windows 8," becomes "Windows
				// 2012,Windows 8"; a rule with no missing types stores "" and is skipped in pass
				// three.
				if(resourceTypes.length()>0)
					sprtnewtypes.put(ruleid, resourceTypes.substring(0, resourceTypes.length()-1));
				else
					sprtnewtypes.put(ruleid, resourceTypes.toString());
			}

			set = sprtnewtypes.keySet();
			it = set.iterator();
			ruleid = "";
			
													// One plain statement collects the batched inserts
													// for a rule; it runs on a connection taken straight
													// from the pool.
													s  = pool.getConnection().createStatement();
			int tempattributeid = -1;
			while (it.hasNext()) {
				ruleid = it.next();	
				String newtypes = sprtnewtypes.get(ruleid);
				if(newtypes.isEmpty()){
					continue;
				}
				String[] newlyaddedtypes = newtypes.split(",");
				for(String eachval : newlyaddedtypes){

										// The new attribute ID is one above the current
										// AM_ATTRIBUTES maximum; with no rows the ID stays at -1
										// before the increment, giving 0.
										rs = pool.executeQueryStmt("select MAX(ATTRIBUTEID) from AM_ATTRIBUTES");
					if(rs.next()){
						tempattributeid = rs.getInt(1);
					}

					if(rs!=null){
						pool.closeResultSet(rs);
						rs = null;
					}

					tempattributeid++;
					// status first, the rule name (which may itself contain commas) after it
					String[] logruledetails = rules.get(ruleid).split(",", 2);

					// Single quotes in the rule name are doubled so the name stays inside the SQL
					// string literal.
					s.addBatch("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(" +tempattributeid + ",'" + eachval + "','EventLogRuleMatched',0,'EventLog Rule : " + logruledetails[1].replace("'", "''") + "')");

					s.addBatch("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values(" + tempattributeid + "," + ruleid +")");

					// Only a status of exactly "1" adds the health dependency and RCA rows; any
					// other status gets just the attribute and the mapping.
					if("1".equals(logruledetails[0])){
												ps1 = pool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE=2");
						ps1.setString(1, eachval);
						rs = pool.executeQuery(ps1);
						int healthid = -1;
						if(rs.next()){
							healthid = rs.getInt(1);
							if(rs!=null){
								pool.closeResultSet(rs);
								rs = null;
							}
							// When the type has no health attribute, no dependency is added and
							// healthid stays -1 for the RCA rows below.
							s.addBatch("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + healthid +","+ tempattributeid +")");
						}

						ps2 = pool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE=?");
						ps2.setString(1,eachval);
						rs = pool.executeQuery(ps2);
						int resid =-1;
					// One RCA row per monitor of this type, mapping the monitor's health attribute
					// to the new rule attribute on the same resource.
					while(rs.next()){
						resid = rs.getInt(1);
						s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resid+","+healthid+","+resid+","+tempattributeid+")");
					}
					if(rs!=null){
						rs.close();
						rs = null;
					}
				}

				// The batch runs once per rule, after all of that rule's types are queued, and is
				// cleared for the next rule.
				s.executeBatch();
				s.clearBatch();
			}
			}

		if(s!=null){
						s.close();
						}
			// Written only after every rule's batch has run; an exception before this line leaves
			// the key unchanged, so the whole pass repeats next time.
			DBUtil.insertIntoGlobalConfig("am.eventlog.refreshexistingrules","false");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			pool.closeResultSetandPrepStmt(rs,ps1);
			pool.closePreparedStatement(ps2);

			if(s!=null){
		try{
							s.close();
			     }catch(Exception e){
			e.printStackTrace();
	}
                }
		}
		}

    /**
     * Two independent steps, each in its own try. First, child resources mapped under attribute
     * 2702 with child attribute 2745 whose TYPE is not 'AS400_disk' are retyped to 'AS400_disk'.
     * Second, if any of seven listed attribute IDs is still of resource type 'Disk', all seven are
     * moved to 'AS400_disk'. Both steps select only rows still needing the change, so repeated
     * runs do nothing further.
     */
    public void alterAS400Disk() {
        ResultSet rs=null;
        try{
            try{
            AMLog.debug("In  alterAS400Disk : Disk Ids");
            rs=pool.executeQueryStmt("select rca.PARENTRESOURCEID,rca.CHILDRESOURCEID from AM_RCAMAPPER rca,AM_ManagedObject mo where rca.PARENT_RESOURCEATTRIBUTEMAPPERID=2702 and rca.CHILD_RESOURCEATTRIBUTEMAPPERID=2745 and (rca.CHILDRESOURCEID=mo.RESOURCEID and mo.TYPE<>'AS400_disk')");
            while(rs.next()){
                pool.executeUpdateStmt("update AM_ManagedObject set TYPE='AS400_disk' where RESOURCEID="+rs.getLong("CHILDRESOURCEID"));
                AMLog.debug("Updated as400 disk type for disk: "+rs.getString("CHILDRESOURCEID")+" for AS400: "+rs.getString("PARENTRESOURCEID"));
            }
            }
            catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Updating as400 disk type failed due to error: "+e.getMessage());
            }
            try{
                AMLog.debug("In  alterAS400Disk: Disk Attributes");
                rs=pool.executeQueryStmt("select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in (" + 2745 + "," + 2746 + "," + 2747 + "," + 2748 + "," + 2755 + "," + 2756 + "," + 2835 +") and RESOURCETYPE='Disk'");
                if(rs.next()){
                    pool.executeUpdateStmt("update AM_ATTRIBUTES set RESOURCETYPE='AS400_disk' where ATTRIBUTEID in (" + 2745 + "," + 2746 + "," + 2747 + "," + 2748 + "," + 2755 + "," + 2756 + "," + 2835 +")");
                    AMLog.debug("Updated as400 disk type for as400 disk attributes");
                }
            }
            catch(Exception ee){
                ee.printStackTrace();
                AMLog.debug("Updating as400 disk type in AM_ATTRIBUTES failed due to error: "+ee.getMessage());
            }
            }
            catch(Exception e){
                e.printStackTrace();
        }
        finally{
            pool.closeResultSet(rs);
        }
    }
    /**
     * Adds missing default keys to ../conf/AS400Server.properties by appending text to its end.
     * Detection is substring-based and stops at the first line holding the message-type key. A
     * limits key placed after that line is therefore not seen, and the limits block is appended
     * again. When both keys are found nothing is written. A missing file makes the reader throw,
     * and the catch logs it.
     */
    public void updateAs400ServerProps(){
        AMLog.debug("In  updateAs400ServerProps:");
        FileOutputStream fos=null;
        boolean key1Present=false;
        boolean key2Present=false;
        int i=0;
        try{
            File f=new File(".."+File.separator+"conf"+File.separator+"AS400Server.properties");
            if(f!=null){
                String curLine=null;
                BufferedReader readprops=new BufferedReader(new FileReader(f));
                StringBuffer buffer=new StringBuffer();
                // Reading stops at the first line holding the message type key
                while((curLine=readprops.readLine())!=null){
                    if(curLine.indexOf("am.as400.jobs.limit")!=-1)
                        key1Present=true;
                    if(curLine.indexOf("am.as400.historylog.omit.msgtypes")!=-1){
                        key2Present=true;
                        break;
                    }
                    // Counts the lines read before the break; the count appears only in the log
                    // messages.
                    i++;
                }
                if(!key1Present){
                    buffer.append("\n#Default data collection limits for AS400 modules,\n");
                    buffer.append("am.as400.jobs.limit=100\n");
                    buffer.append("am.as400.messages.limit=100\n");
                    buffer.append("am.as400.spool.limit=100\n");
                    buffer.append("am.as400.printer.limit=100\n");
                    buffer.append("am.as400.problem.limit=100\n");
                    buffer.append("am.as400.subsystem.limit=100\n");
                    buffer.append("am.as400.historylog.limit=100\n");
                    buffer.append("#Default Message Queue used, user can change by set a fully qualified integrated file system path name of the message queue.To support multiple message queues specify the queue names as comma separated values. \n");
                    buffer.append("\nam.as400.messagequeue=/QSYS.LIB/QSYSOPR.MSGQ\n");
                    buffer.append("\n#History Log is not supported for V5R4 or earlier systems, so we will monitor messages from the message queue specified in the below key  (specify a fully qualified integrated file system path name of the message queue and remove the comment'#')\n");
                    buffer.append("#am.as400.historylogalternative=/QSYS.LIB/QSYSOPR.MSGQ\n");
                }
                if(!key2Present){
                    buffer.append("\n#Specified Message types are excluded from monitoring in history logs. Please specify the values from the supported message types such as, [ *COMP (TYPE_COMPLETION), *COPY (TYPE_COPY), *DIAG (TYPE_DIAGNOSTIC), *ESCAPE (TYPE_ESCAPE), *INFO (TYPE_INFORMATIONAL), *ING (TYPE_INQUIRY), *NOTIFY (TYPE_NOTIFY), *RPY (TYPE_REPLY), *RQS (TYPE_REQUEST) ]\n");
                    buffer.append("#am.as400.historylog.omit.msgtypes=*COMP,*INFO\n");
                    buffer.append("\n#Specified Message Ids are  excluded from monitoring in history logs.\n");
                    buffer.append("#am.as400.historylog.omit.msgids=CPF1124,CPF1164\n");
                    buffer.append("\n#Specify the minimum severity of the history log messages to be listed. Possible values are 0 through 99.\n");
                    buffer.append("#am.as400.historylog.severity.min=0\n");
                    buffer.append("\n#Specify the job attribute and it's sort order to sort on, for retrieving jobs details. Supported job attributes are [CPU_TIME_USED,JOB_NUMBER,JOB_NAME,USER_NAME,JOB_TYPE] and its sort order [ASC,DESC]. For eq, JOB_TYPE:ASC or JOB_NUMBER:DESC\n");
                    buffer.append("am.as400.jobs.sort.attribute=CPU_TIME_USED:DESC\n");
                    buffer.append("\n#Default socket read time out in seconds for a module in iSeries\n");
                    buffer.append("am.as400.socket.timeout=300\n");
                }
                if(key1Present && key2Present){
                    AMLog.debug("AS400 Server properties keys present at line "+i+" "+key1Present+" "+key2Present);

                }
                else{
                    // Append mode keeps the existing content and adds the missing blocks after it.
                    fos=new FileOutputStream(f,true);
                    byte[] b=buffer.toString().getBytes();
                    if(fos!=null)
                        fos.write(b);
                    AMLog.debug("AS400 Server properties added. Key not present till line:"+i);
                }
                readprops.close();


            }

        }
        catch(Exception e){
            AMLog.debug("Exception while updating the AS400Server.properties:"+e.getMessage());
            e.printStackTrace();
        }
        finally{
            try{
             if(fos!=null)
                fos.close();
            }
            catch(Exception fos1){
                fos1.printStackTrace();
            }
        }

    }

    /**
     * Brings three attribute-name spellings to the single value 'ResponseTime'. It also clears the
     * expression of attribute 712 and sets '/(1024*1024)' on attributes 3608 to 3619, because the
     * bounds are exclusive. That expression divides a stored value by 1048576. It has no marker
     * key, and repeating it gives the same end state.
     */
    public void updateAttribTablesForGlanceReport()
        {
            try
            {
            	String query1 = "update AM_ATTRIBUTES set ATTRIBUTE='ResponseTime' where ATTRIBUTE='Response Time' or ATTRIBUTE='responseTime' or ATTRIBUTE = 'Average Response Time '";
            	pool.executeUpdateStmt(query1);
            	
                String query2="update AM_ATTRIBUTES_EXT set EXPRESSION='' where ATTRIBUTEID=712";
                pool.executeUpdateStmt(query2);
                
                String query3 = "update AM_ATTRIBUTES_EXT set EXPRESSION='/(1024*1024)' where ATTRIBUTEID >3607 and ATTRIBUTEID <3620";
                pool.executeUpdateStmt(query3);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    /**
     * Turns off service discovery for the four listed resource types when the marker is missing or
     * holds "false" in any letter case. A new marker row is inserted in both cases, so a stored
     * "false" row is kept rather than replaced.
     */
    private void disableAutoDiscovery() {
        ResultSet checkDisabledRs = null;
        try {
            String checkDisabledQry = "select value from AM_GLOBALCONFIG where name='am.autodiscovery.disabled'";
            checkDisabledRs = pool.executeQueryStmt(checkDisabledQry);
            if (!checkDisabledRs.next() || checkDisabledRs.getString(1).equalsIgnoreCase("false")) {
                String disableAutoDiscovery = "update AM_SERVICE_DISCOVERY set ENABLEDISCOVERY=0 where RESOURCETYPE in ('WEB-server','Apache-server','IIS-server','PHP')";
                pool.executeUpdateStmt(disableAutoDiscovery);
                String updateDisableStatus = "insert into AM_GLOBALCONFIG values('am.autodiscovery.disabled','true')";
                pool.executeUpdateStmt(updateDisableStatus);;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (checkDisabledRs != null) {
                    checkDisabledRs.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
    * On servers other than the admin server, shifts the maintenance task IDs
    * by the distributed start ID, once.
    */
    private void updateMaintenanceConfigID() {
        // Skipped on the admin server and, through the am.maintenance.updated key, after its first
        // run on a managed server.
        if (!EnterpriseUtil.isAdminServer()) {
            if (!DBUtil.hasGlobalConfigValue("am.maintenance.updated")) {
                ResultSet rs = null;
                String query1 = null;
                boolean insertDummy = true;
                boolean updateID = false;
                // Parsed outside any try, so a non-numeric start ID throws straight out of this
                // method and out of fixIssues.
                int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                // The actual starting ID for maintenance will be 10000000, so
                // dont touch the maintenances having taskID greater than or equal
                // to 10000000
                try {
                    // A row at exactly the start ID means the shift was already applied, so
                    // everything below is skipped; otherwise a dummy row is placed at that ID
                    // first.
                    query1 = "select * from AM_MAINTENANCECONFIG where TASKID=" + distributionStartID;
                    rs = pool.executeQueryStmt(query1);
                    if (rs.next()) {
                        insertDummy = false;
                    }
                    if (insertDummy) {
                        pool.executeUpdateStmt("insert into AM_MAINTENANCECONFIG VALUES (" + distributionStartID + ",'DUMMY','DUMMY',-1,-1,null,0)");
                        try {
                            query1 = "select TASKID from AM_MAINTENANCECONFIG where TASKID<10000000";
                            rs = pool.executeQueryStmt(query1);
                            if (rs.next()) {
                                updateID = true;
                            }
                            if (updateID) {
                                // Adds the start ID to every task ID below 10,000,000 in all five
                                // tables with the same offset, so cross-table references stay
                                // matched. Example: start ID 20000000 turns task 42 into 20000042
                                // everywhere. The dummy row at the start ID itself is not shifted
                                // when that ID is 10,000,000 or higher.
                                String updateQuery = "update AM_MAINTENANCECONFIG set TASKID=(" + distributionStartID + " + TASKID) where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_DAILYMAINTENANCE set TASKID=(" + distributionStartID + " + TASKID),EFFECTFROMTIME=EFFECTFROMTIME where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_WEEKLYMAINTENANCE set TASKID=(" + distributionStartID + " + TASKID) where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_CUSTOMMAINTENANCE set TASKID=(" + distributionStartID + " + TASKID),STARTTIME=STARTTIME where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_TASKIDRESOURCEIDMAPPER set TASKID=(" + distributionStartID + " + TASKID) where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                            }
                        }
                        catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        finally {
                            pool.closeResultSet(rs);
                        }
                    }
                }
                catch (Exception ee) {
                    ee.printStackTrace();
                }
                try {
                    // The marker is written even when the shift failed, so a failed shift is not
                    // retried on later starts.
                    DBUtil.insertOrUpdateGlobalConfigValue("am.maintenance.updated", "true");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the default pages as default dashboards, once, under default.dashboard.inserted.
     * Page names are the localized strings for the default home, business view and availability
     * pages, with two more in IT360 mode. A name with no AM_MYPAGES row is skipped without error.
     * The marker is written even if none of the pages was found.
     */
    public void addDefaultDashboard() {
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='default.dashboard.inserted'";
        ResultSet rs = null;
        PreparedStatement ps = null;
        ResultSet rs1 = null;
        try {
            rs = pool.executeQueryStmt(query);
            if (rs.next()) {
                return;
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        finally {
            if (rs != null) {
                pool.closeResultSet(rs);
            }
        }
        try {
            Vector<String> defPageNames = new Vector<String>();
            defPageNames.add(FormatUtil.getString("am.mypage.defaulthome.text"));
            defPageNames.add(FormatUtil.getString("am.mypage.businessview.widget.text"));
            defPageNames.add(FormatUtil.getString("am.webclient.dasboard.availabilitytab.title"));
            if (Constants.isIt360) {
                defPageNames.add(FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard"));
                defPageNames.add(FormatUtil.getString("am.webclient.monitorgroupsecond.category.appsdashboard"));
            }
            for (int i = 0; i < defPageNames.size(); i++) {
                String defPageName = defPageNames.elementAt(i);
                // The localized name is placed into the SQL text, so a name holding a single quote
                // makes this query fail and the exception ends the loop.
                String getMyPages = "select PAGEID from AM_MYPAGES where PAGENAME='" + defPageName + "'";
                rs1 = pool.executeQueryStmt(getMyPages);
                if (rs1.next()) {
                    String pageId = rs1.getString("PAGEID");
                    // Inserts the page ID only if it is absent. The outer SELECT DISTINCT reads
                    // from AM_MYPAGES, which holds the page just found, so it yields one row even
                    // when AM_DEFAULT_DASHBOARDS is empty.
                    String insertQuery = "insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) SELECT DISTINCT ? FROM AM_MYPAGES WHERE NOT EXISTS (SELECT DASHBOARDID FROM AM_DEFAULT_DASHBOARDS WHERE DASHBOARDID = ?)";
                    ps = pool.getPreparedStatement(insertQuery);
                    ps.setString(1, pageId);
                    ps.setString(2, pageId);
                    pool.executeUpdateStmt(ps);
                }
            }

            String insQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('default.dashboard.inserted','true')";
            pool.executeUpdateStmt(insQuery);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            pool.closeResultSetandPrepStmt(rs1, ps);
        }
    }
    /**
     * Runs on every start with no marker. It sets the CLD and VIR group descriptions to the
     * current locale's strings in the database. It also mirrors both strings into the in-memory
     * Constants.resourceGroupsandDesc map when that map has been created.
     */
    private void updateAMResourceGroupDescTable()
        {
            try {
                String updateQry = "update AM_RESOURCEGROUP_DESCRIPTION set DESCRIPTION='"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps")+"' where RESOURCEGROUP='CLD'";
                  pool.executeUpdateStmt(updateQry);
                  updateQry = "update AM_RESOURCEGROUP_DESCRIPTION set DESCRIPTION='"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver")+"' where RESOURCEGROUP='VIR'";
                  pool.executeUpdateStmt(updateQry);
                  if(Constants.resourceGroupsandDesc != null){
                  Constants.resourceGroupsandDesc.put("CLD",FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps"));
                  Constants.resourceGroupsandDesc.put("VIR",FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver"));
                  }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        /**
         * Adds an RCA row (parent, 1951, child, 731) for every Service child of a 'Windows Vista'
         * monitor, once, under vista.servicehealth.dependency. The marker is inserted after the
         * loop, so an exception on any row leaves it unset and the whole loop runs again next
         * start.
         */
        private void fixVistaServiceHealthEscalation()
        {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='vista.servicehealth.dependency'";
            ResultSet rset = null;
            ResultSet rs = null;
            try
            {
                rs = pool.executeQueryStmt(query);
                if(rs.next())
                {
                    pool.closeResultSet(rs);
                    return;
                }
                String parentvistachildserviceQry="select PARENTID,CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc , AM_ManagedObject amochild where amo.RESOURCEID=PARENTID and amo.TYPE='Windows Vista' and amochild.RESOURCEID=CHILDID and amochild.TYPE='Service'";
                rset=pool.executeQueryStmt(parentvistachildserviceQry);
                while(rset.next())
                {
                    int vistamonitorid=rset.getInt(1);
                    int childserviceid=rset.getInt(2);
                    String query1="insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+vistamonitorid+",1951,"+childserviceid+",731)";
                    pool.executeUpdateStmt(query1);
                }
                String updateGConfig = "insert into AM_GLOBALCONFIG values('vista.servicehealth.dependency','true')";
                pool.executeUpdateStmt(updateGConfig);
            }catch(Exception exc)
            {
                exc.printStackTrace();
            } finally {
                pool.closeResultSet(rset);
                pool.closeResultSet(rs);
            }
        }
        /**
         * Runs on every start and uses a local pool handle. Each delete has its own try so the
         * second still runs if the first fails. The first removes rows whose DOWNTIME is later
         * than a non-zero UPTIME. The second removes rows stamped more than five minutes past the
         * current time.
         */
        public void removeAllInvalidEntriesFromDownTimeDataTable() {
        	AMConnectionPool  pool = AMConnectionPool.getInstance();
			try {
				// 1000 * 60 * 5 = 300000 ms, so with a clock reading of 1700000000000 the cutoff
				// is 1700000300000.
				long delayTime = 1000l * 60 * 5;
				String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME>UPTIME and UPTIME<>0";
				AMLog.debug("DataCorrection from AMServicePackFixes : correctAllInconsistentDataForAvailability : "+cleanupQuery);
				try{
					pool.executeUpdateStmt(cleanupQuery);
                }catch(Exception e){
                    e.printStackTrace();
                }
				// Removes the entries that have an uptime/downtime greater than now + threshold.
				cleanupQuery = "delete from AM_MO_DowntimeData where (uptime > "+(System.currentTimeMillis() + delayTime)+" OR downtime > "+(System.currentTimeMillis() + delayTime)+")";
				AMLog.debug("DataCorrection from AMServicePackFixes : correctAllInconsistentDataForAvailability : "+cleanupQuery);
				try{
					pool.executeUpdateStmt(cleanupQuery);
                }catch(Exception e){
                    e.printStackTrace();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 * Adds seven CPU attribute mappings under the health attribute of every server monitor, once,
	 * under its marker, and never on the admin server. It collects (resource ID, health attribute
	 * ID, type) for every 'SYS' monitor. The first collected row serves as the probe. If its type
	 * has no seven-ID set, or its first CPU mapping already exists, the step is marked done
	 * without inserting. Otherwise seven rows go in for every monitor whose type has a set.
	 */
	public void insertServerCpuAttrbsDependencyEntry() {
		if(EnterpriseUtil.isAdminServer()){
			AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: ================== SKIP FOR ADMIN SERVER ==============================");
			return;
		}
		boolean doInsert = true;
		String key = "am.server.cpu.atrtbs.dependency.inserted";
		try{
			String value = DBUtil.getGlobalConfigValue(key);
			if(value != null && value.equalsIgnoreCase("true")){
				doInsert = false;
			}
		}
		catch(Exception e){/** do nothing **/}
		AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: ======================= doInsert: "+doInsert);
		if(!doInsert){
			return;
		}
		try{
			AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: START TIME===============================>"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
			ResultSet rs = null;
			ArrayList<String[]> aListResourceDetails = null;
			try{
				aListResourceDetails = new ArrayList<String[]>();
	            String query = "select amo.RESOURCEID,attr.ATTRIBUTEID,amo.TYPE from AM_ManagedObject amo " +
	            		" JOIN AM_ManagedResourceType amrt on amrt.RESOURCETYPE=amo.TYPE and amrt.RESOURCEGROUP='SYS' " +
	            		"JOIN AM_ATTRIBUTES attr ON "+
	            		" attr.RESOURCETYPE=amo.TYPE and attr.TYPE=2";
	            rs = AMConnectionPool.executeQueryStmt(query);
	            while(rs.next()){
	            	String[] arr = new String[3];
	            	arr[0] = rs.getString(1);arr[1] = rs.getString(2);arr[2] = rs.getString(3);
	            	aListResourceDetails.add(arr);
	            }
			}
			catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			// No server monitors at all still writes the marker, so the query is not repeated on
			// later starts.
			if(aListResourceDetails == null || aListResourceDetails.size() == 0){
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: ======================= NO SERVER MONITORS FROM DB==========================");
				return;
			}
			String[] check =  aListResourceDetails.get(0);
			//now check whether the entry has to be inserted or not
			String[] ids = getCpuAttributesForHost(check[2]);
			// The probe covers the whole table: one monitor of an unlisted type in first position
			// marks the step done for every monitor.
			if(ids == null || ids.length != 7){
				AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: GOT ATTRIBUTE IDS AS ===============>"+ids+" FOR RESOURCETYPE:  "+check[2]+" OOPS ????????????????????????????");
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			try{
				String query = "select * from AM_RCAMAPPER where PARENTRESOURCEID="+Long.parseLong(check[0])+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+Long.parseLong(check[1])+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+Long.parseLong(ids[0]);
	            rs = AMConnectionPool.executeQueryStmt(query);//No I18N
	            if(rs.next()){
	            	doInsert = false;
	            }
			}catch(Exception ex) {
				ex.printStackTrace();
				AMLog.debug("AMServicePackFixes :: insertServerCpuAttrbsDependencyEntry : Exception in executing query | "+ex);//No I18N
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			if(doInsert){
				String[] attrbIds = null;
				String query = "insert into AM_RCAMAPPER values(?,?,?,?)";
				// Rows are batched with the resource as both parent and child, the health
				// attribute as parent attribute and each CPU ID as child attribute; monitors of
				// unlisted types add nothing.
				PreparedStatement prstmt = AMConnectionPool.getPreparedStatement(query);
				for(int i =0;i<aListResourceDetails.size();i++){
					String[] arr = aListResourceDetails.get(i);
					attrbIds = getCpuAttributesForHost(arr[2]);
					if(attrbIds != null && attrbIds.length == 7){
						for(int j = 0; j < attrbIds.length;j++){
							prstmt.setString(1,arr[0] );
							prstmt.setString(2,arr[1] );
							prstmt.setString(3,arr[0] );
							prstmt.setString(4,attrbIds[j]);
							prstmt.addBatch();
						}
					}
				}
				try{
					// A batch failure is printed and the marker below is still written, so the
					// batch is not retried.
					prstmt.executeBatch();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}finally{
					try{
						prstmt.close();
						prstmt = null;
					}catch(Exception ex){prstmt = null;}
				}
				AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: END TIME===============================>"+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			AMLog.debug("SERVER CPU ATTRIBUTES DEPENDENCY INSERT: MAPPING IS ALREADY DONE.BUILD VERSION MIGHT BE >= 10000");
			DBUtil.insertIntoGlobalConfig(key, "true");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Maps a host type name, compared ignoring case, to its seven CPU attribute IDs, or returns
	 * null for any other name. Each set follows 13000 + k + 30*j for j from 0 to 6. Example: AIX
	 * has k = 5 and gives 13005, 13035 and so on up to 13185. The names are distinct, so at most
	 * one branch assigns.
	 */
	private String[] getCpuAttributesForHost(String hostOS){
		String[] attrbIds = null;
		if(hostOS.equalsIgnoreCase("Linux")){
			attrbIds = new String[]{"13000","13030","13060","13090","13120","13150","13180"};
		}
		if(hostOS.equalsIgnoreCase("WindowsNT")){
			attrbIds = new String[]{"13001","13031","13061","13091","13121","13151","13181"};
		}
		if(hostOS.equalsIgnoreCase("SUN")){
			attrbIds = new String[]{"13002","13032","13062","13092","13122","13152","13182"};
		}
		if(hostOS.equalsIgnoreCase("Windows 2000")){
			attrbIds = new String[]{"13003","13033","13063","13093","13123","13153","13183"};
		}
		if(hostOS.equalsIgnoreCase("Windows 2003")){
			attrbIds = new String[]{"13004","13034","13064","13094","13124","13154","13184"};
		}
		if(hostOS.equalsIgnoreCase("AIX")){
			attrbIds = new String[]{"13005","13035","13065","13095","13125","13155","13185"};
		}
		if(hostOS.equalsIgnoreCase("FreeBSD")){
			attrbIds = new String[]{"13006","13036","13066","13096","13126","13156","13186"};
		}
		if(hostOS.equalsIgnoreCase("Mac OS")){
			attrbIds = new String[]{"13007","13037","13067","13097","13127","13157","13187"};
		}
		if(hostOS.equalsIgnoreCase("HP-UX")){
			attrbIds = new String[]{"13008","13038","13068","13098","13128","13158","13188"};
		}
		if(hostOS.equalsIgnoreCase("HP-TRU64")){
			attrbIds = new String[]{"13009","13039","13069","13099","13129","13159","13189"};
		}
		if(hostOS.equalsIgnoreCase("Windows XP")){
			attrbIds = new String[]{"13010","13040","13070","13100","13130","13160","13190"};
		}
		if(hostOS.equalsIgnoreCase("Windows 7")){
			attrbIds = new String[]{"13011","13041","13071","13101","13131","13161","13191"};
		}
		if(hostOS.equalsIgnoreCase("Windows Vista")){
			attrbIds = new String[]{"13012","13042","13072","13102","13132","13162","13192"};
		}
		if(hostOS.equalsIgnoreCase("Windows 2008")){
			attrbIds = new String[]{"13013","13043","13073","13103","13133","13163","13193"};
		}
		if(hostOS.equalsIgnoreCase("Novell")){
			attrbIds = new String[]{"13014","13044","13074","13104","13134","13164","13194"};
		}
		return attrbIds;
	}
	/**
	 * Applies outside Windows only. It wraps ../startApplicationsManager.sh in a shell function
	 * startAPM and adds a call to it at the end. After each line containing StartServer it inserts
	 * a block that re-runs startAPM when the exit code is 100, which the inserted echo text ties
	 * to an out-of-memory restart. It returns false on Windows or when the script already defines
	 * startAPM(), and true after any rewrite attempt.
	 */
	private static boolean changelinuxstartApplicationsManager()
	{
		String scriptFileName = null;
		FileReader inputFileReader = null;
		boolean isWindows = false;
		StringBuffer linesbuffer=null;
		StringBuffer finalbuffer=new StringBuffer();
		FileOutputStream fos1 = null;
		boolean modified=true;
		isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
	scriptFileName ="."+File.separator+".."+File.separator+"startApplicationsManager.sh";
	if(!isWindows)
	{
		linesbuffer=new StringBuffer();
		try {
		File processFile = new File(scriptFileName);
		inputFileReader = new FileReader(processFile);
		BufferedReader reader = new BufferedReader(inputFileReader);
		String inLine="";
		while((inLine = reader.readLine()) != null)
		{
			// The presence of the function header is the marker, so a script rewritten once is
			// never wrapped a second time.
			if(inLine.contains("startAPM()"))
			{
				AMLog.debug("OOMException exit code already handled in startApplicationsManager.sh....");
				return false;
			}
			linesbuffer.append(inLine+"\n");
			if(inLine.contains("StartServer")){
			linesbuffer.append("\nexport exit_code=$?\nif [ $exit_code = 100 ]\n\nthen\n{\necho \"OutOfMemory Error occured.Restarting the ApplicationsManager.... \"\ncd ..\nstartAPM\n}\nfi\n");
			}
		}
		// The original lines become the function body; the trailing "startAPM" call runs it when
		// the script is executed.
		finalbuffer.append("startAPM(){\n"+linesbuffer.toString()+"}\nstartAPM\n");
		byte[] b2 = finalbuffer.toString().getBytes();
		try
		{
	        	// The reader is closed before the same file is opened for writing, which truncates
	        	// it.
	        	reader.close();
	            fos1 = new FileOutputStream(processFile);
	            fos1.write(b2);
	            AMLog.debug("OOMException exit code successfully handled in startApplicationsManager.sh....");
	        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			try{
				if(inputFileReader != null ){
					inputFileReader.close();
				}
				if(fos1 != null ){
					fos1.close();
				}
			}catch(Exception ex){
			}
		}
		return modified;
	}
	return false; //Return true only for linux platform
	}

	/**
	 * Method for insertion of missing data table entries into AM_DataCleanupInfo
	 */
	private void makeCleanUpEntriesforMissingDataTables()
	{
		List tableList = new ArrayList();
		ResultSet rs = null;
		StringBuilder tablesNotNeeded = new StringBuilder();
		PreparedStatement ps = null;
		try
		{
			List<String> allTableList = DBUtil.getAPMTablesFromSchema();
			if(allTableList == null){
				allTableList=new ArrayList<String>();
			}
			tablesNotNeeded.append("'"+"AM_JB_WebAppData','AM_MYSQLDETAILS','AM_MYSQLREPLICATION"
					+"','AM_MSSQLJOBDETAILS','AM_AS400_MESSAGES','AM_AS400_ALERTSTATUS"
					+"','AM_AS400_SPOOL','AM_AS400_SUBSYSTEM','AM_AS400_PRINTER"
					+"','AM_AS400_JOBS','AM_AS400_PROBLEM','AM_AS400_SUBSYSTEMMONITORING','AM_AS400_HISTORYLOGS"
					+"','AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO"
					+"','AM_HOST_CONFIG_INFO','AM_CAM_DC_ATTRIBUTES"
					+"','Dummy value','AM_DB2DATABASEDETAILS"
					+"'");
			StringBuffer query = new StringBuffer();
			query.append("SELECT DISTINCT AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.COLTIME_VAL ");
			query.append(" FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.DATATABLE");
			query.append(" JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID");
			query.append(" LEFT OUTER JOIN AM_ATTRIBUTES_ARCHIVAL ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID");
			query.append(" WHERE ");
			query.append(" AM_DataCleanupInfo.TABLENAME IS NULL ");
			query.append(" AND AM_ATTRIBUTES.TYPE NOT IN(5,6)");
			query.append(" AND AM_ATTRIBUTES_EXT.DATATABLE NOT IN ");
			query.append(" ("+tablesNotNeeded.toString()+")");
			query.append(" AND AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID IS NULL");
			rs = pool.executeQueryStmt(query.toString()); 
			String insertQuery = "insert into AM_DataCleanupInfo (ID, TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values (?,?,?,?,?,?,?,?)";//No i18N
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			while(rs.next())
			{
				String tableName = rs.getString("DATATABLE");
				String colTimeColumnName = rs.getString("COLTIME_VAL");
				// An empty schema list turns this existence check off; otherwise the trimmed,
				// lower-cased name must appear in it.
				if( allTableList.size() > 0 ){
					if(!allTableList.contains(rs.getString(1).trim().toLowerCase()))
					{
						AMLog.logCleanupInfo("Entry for the table "+rs.getString(1)+" is not inserted into AM_DataCleanupInfo Table as it was not present in Information Schema");
						continue;
					}
				}
				// Any name containing CONFIGURATION also contains CONFIG, so every table with
				// CONFIGURATION in its name is skipped.
				if(tableName.contains("CONFIGURATION") && tableName.contains("CONFIG")){
					continue;
				}
				try {
					AMLog.logCleanupInfo("Missing Data table "+tableName+" Entry added in AM_DataCleanupInfo Table with Collection time column Name:"+colTimeColumnName);
					// A fresh ID is read for each row, and each insert runs before the next read,
					// so consecutive rows get increasing IDs. The fixed values are VALUE 0,
					// message NotExecuted, STATUS 3, SCHEDULE 1 and SCHEDULE_INTERVAL 5.
					ps.setLong(1,DBQueryUtil.getIncrementedID("ID","AM_DataCleanupInfo")); //NO I18N
					ps.setString(2, tableName);
					ps.setString(3, colTimeColumnName);
					ps.setInt(4, 0);
					ps.setString(5, "NotExecuted"); //NO I18N
					ps.setInt(6, 3);
					ps.setInt(7, 1);
					ps.setInt(8, 5);	
					ps.executeUpdate();
					ps.clearParameters();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			pool.closeResultSet(rs);
		}
		catch (Exception exc) 
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs!=null){
					pool.closeResultSet(rs);
				}
				pool.closePreparedStatement(ps);
			}
			catch(Exception ed)
			{
				ed.printStackTrace();
			}
		}
	}
	/**
	 * On any start other than the first, stores am.technicalsupportrequired = true if the key is
	 * absent; the first start leaves the key unset.
	 */
	private void updateTableForDoNotLogoutAndRegisterForTechnicalSupport() {
		boolean flag = false;
		try {
			if(!AMAutomaticPortChanger.FIRST_TIME_AM_START){
				flag = DBUtil.hasGlobalConfigValue("am.technicalsupportrequired");
				if(!flag){
					DBUtil.insertIntoGlobalConfig("am.technicalsupportrequired", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps attribute types 5 and 6 for the listed resource types, using 9 as a free placeholder.
	 * Example: a type-6 'JDK1.5' attribute goes to 9 and then to 5, while a type-5 one goes
	 * straight to 6. A direct swap would mix the two groups. 'HAI' is not in the second list, so
	 * its type-5 rows stay 5 and only its 6s move. The last update uses UPDATE ... FROM syntax and
	 * all four statements run as one batch.
	 */
	public void disableThresholdForAttributes() {
		Statement updateQuery = null;
		try {
			AMConnectionPool ampool = AMConnectionPool.getInstance();
			updateQuery = ampool.getConnection().createStatement();
			// Reassign attribute types 5 and 6 for these resource types, using 9 as a temporary value
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES set type=9 where RESOURCETYPE in('JDK1.5','MYSQL-DB-server','HAI') and  type=6");
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES set type=6 where RESOURCETYPE in('JDK1.5','MYSQL-DB-server','HOST_CONF_PROC','HOST_CONF_PRNT','HOST_CONF','Host_CONF_PROC','HOST_CONF_NET','HOST_CONF_PHYSICAL_VOLUME_GROUP','HOST_CONF_LOGICAL_VOLUME_GROUP') and  type=5");
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES set type=5 where RESOURCETYPE in('JDK1.5','MYSQL-DB-server','HAI') and  type=9");
			// Disable thresholds in AM_ATTRIBUTES_EXT for the corresponding attributes
			updateQuery.addBatch("UPDATE AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD=0 FROM AM_ATTRIBUTES where AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and type in (5,6) and RESOURCETYPE in('HAI','JDK1.5','MYSQL-DB-server','HOST_CONF_PROC','HOST_CONF_PRNT','HOST_CONF','Host_CONF_PROC','HOST_CONF_NET','HOST_CONF_PHYSICAL_VOLUME_GROUP','HOST_CONF_LOGICAL_VOLUME_GROUP')");
			updateQuery.executeBatch();
			updateQuery.clearBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (updateQuery != null) {
					updateQuery.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Skipped on the admin server. It reads whether the ID columns of apm_webtransactions and
	 * apm_dboperations auto-increment and whether each table has rows. An empty table first gets a
	 * dummy row whose ID is the distributed start ID. On SQL Server a non-identity column is
	 * converted by rebuilding the table; on PostgreSQL a sequence is created or moved to the
	 * current maximum. Example: start ID 20000000 on an empty table gives a dummy row of 20000000,
	 * so the next ID is 20000001.
	 */
	private void alterAPMInsightTableColumns()
	{
		AMLog.debug("AMServicePackFixes11 :: alterAPMInsightTableColumns => called");
		
		if(EnterpriseUtil.isAdminServer()) {
			AMLog.debug("AMServicePackFixes11 :: alterAPMInsightTableColumns => skipped execution in admin server");
			return;
		}
		ResultSet rs = null;
		boolean isTransactionIdAutoIncremented = false;
		boolean isTransactionsExist = false;
		boolean isOperationIdAutoIncremented = false;
		boolean isDBOperationsExist = false;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT TRANSACTIONID FROM apm_webtransactions WHERE TRANSACTIONID = (SELECT MAX(TRANSACTIONID) FROM apm_webtransactions)");
			// Column metadata is read before next(), so it is available even when the query
			// returns no row.
			isTransactionIdAutoIncremented = rs.getMetaData().isAutoIncrement(1);
			if (rs.next()) {
				isTransactionsExist = true;
			}			
			rs = AMConnectionPool.executeQueryStmt("SELECT OPERATIONID FROM apm_dboperations WHERE OPERATIONID = (SELECT MAX(OPERATIONID) FROM apm_dboperations)");
			isOperationIdAutoIncremented = rs.getMetaData().isAutoIncrement(1);
			if (rs.next()) {
				isDBOperationsExist = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			AMConnectionPool.closeStatement(rs);
		}
		try
		{
			// Converted to a String so MessageFormat inserts the digits as they are, without the
			// grouping separators it adds to numbers, e.g. 20,000,000.
			String dummyId = String.valueOf(AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			ArrayList<String> queryList = new ArrayList<String>();
			if (!isTransactionsExist)
			{
				// With an identity column, SQL Server accepts an explicit ID only while
				// IDENTITY_INSERT is on for that table, so the three statements run together in
				// one batch.
				if (DBQueryUtil.isMssql() && isTransactionIdAutoIncremented)
				{
					queryList.add("SET IDENTITY_INSERT apm_webtransactions ON");
					// In MessageFormat patterns a doubled single quote yields one literal quote,
					// so ''{1}'' becomes a quoted SQL string.
					queryList.add(MessageFormat.format("INSERT INTO apm_webtransactions (TRANSACTIONID, TRANSACTIONNAME, APPLICATIONID) VALUES ({0}, ''{1}'', {2})", dummyId, "DUMMY_trans", dummyId));
					queryList.add("SET IDENTITY_INSERT apm_webtransactions OFF");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
				else
				{
					AMConnectionPool.executeUpdateStmt(MessageFormat.format("INSERT INTO apm_webtransactions (TRANSACTIONID, TRANSACTIONNAME, APPLICATIONID) VALUES ({0}, ''{1}'', {2})", dummyId, "DUMMY_trans", dummyId));
				}
			}
			if (!isDBOperationsExist)
			{
				if (DBQueryUtil.isMssql() && isOperationIdAutoIncremented)
				{
					queryList = new ArrayList<String>();
					queryList.add("SET IDENTITY_INSERT apm_dboperations ON");
					queryList.add(MessageFormat.format("INSERT INTO apm_dboperations (OPERATIONID, OPERATIONNAME, TABLENAME, APPLICATIONID) VALUES ({0}, ''{1}'', ''{2}'', {3})", dummyId, "DUMMY_op", "DUMMY_table", dummyId));
					queryList.add("SET IDENTITY_INSERT apm_dboperations OFF");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
				else
				{
					AMConnectionPool.executeUpdateStmt(MessageFormat.format("INSERT INTO apm_dboperations (OPERATIONID, OPERATIONNAME, TABLENAME, APPLICATIONID) VALUES ({0}, ''{1}'', ''{2}'', {3})", dummyId, "DUMMY_op", "DUMMY_table", dummyId));
				}
			}
			if (DBQueryUtil.isMssql())
			{
				queryList = new ArrayList<String>();
				if (!isTransactionIdAutoIncremented)
				{
					// The rebuild renames the old table, creates the identity version under the
					// original name, copies all rows with their IDs kept (IDENTITY_INSERT on), and
					// drops the old copy. An existing table is never converted in place.
					queryList.add("SP_RENAME 'apm_webtransactions', 'apm_webtransactions_temp'");
					queryList.add("CREATE TABLE apm_webtransactions(\"TRANSACTIONID\" BIGINT NOT NULL IDENTITY, \"TRANSACTIONNAME\" VARCHAR(200), \"APPLICATIONID\" BIGINT, PRIMARY KEY(TRANSACTIONID))");
					queryList.add("SET IDENTITY_INSERT apm_webtransactions ON");
					queryList.add("INSERT INTO apm_webtransactions (transactionid, transactionname, applicationid) SELECT transactionid,transactionname,applicationid FROM apm_webtransactions_temp");
					queryList.add("SET IDENTITY_INSERT apm_webtransactions OFF");
					queryList.add("DROP table apm_webtransactions_temp");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
				if (!isOperationIdAutoIncremented)
				{
					queryList = new ArrayList<String>();
					queryList.add("SP_RENAME 'apm_dboperations', 'apm_dboperations_temp'");
					queryList.add("CREATE TABLE apm_dboperations(\"OPERATIONID\" BIGINT NOT NULL IDENTITY, \"OPERATIONNAME\" VARCHAR(20), \"TABLENAME\" VARCHAR(65), \"APPLICATIONID\" BIGINT, primary key (OPERATIONID))");
					queryList.add("SET IDENTITY_INSERT apm_dboperations ON");
					queryList.add("INSERT INTO apm_dboperations (operationid, operationname, tablename, applicationid) SELECT operationid,operationname,tablename,applicationid FROM apm_dboperations_temp");
					queryList.add("SET IDENTITY_INSERT apm_dboperations OFF");
					queryList.add("DROP table apm_dboperations_temp");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
			}
			else if (DBQueryUtil.isPgsql())
			{
				if (!isTransactionIdAutoIncremented)
				{
					AMConnectionPool.executeUpdateStmt("CREATE SEQUENCE apm_webtransactions_transactionid_seq");
					// setval is called through a query because it is a SELECT that returns a
					// value; it moves the sequence to the current maximum so nextval continues
					// above it.
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_webtransactions_transactionid_seq', (SELECT max(TRANSACTIONID) FROM apm_webtransactions))");
					AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_webtransactions ALTER COLUMN TRANSACTIONID SET DEFAULT nextval('apm_webtransactions_transactionid_seq'::regclass)");
					AMConnectionPool.executeUpdateStmt("ALTER SEQUENCE apm_webtransactions_transactionid_seq OWNED BY apm_webtransactions.TRANSACTIONID");
				}
				else
				{
					// Already auto-incrementing columns only get their sequence moved to the
					// current maximum, which also covers the dummy row just inserted.
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_webtransactions_transactionid_seq', (SELECT max(TRANSACTIONID) FROM apm_webtransactions))");
				}
				if (!isOperationIdAutoIncremented)
				{
					AMConnectionPool.executeUpdateStmt("CREATE SEQUENCE apm_dboperations_operationid_seq");
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_dboperations_operationid_seq', (SELECT max(OPERATIONID) FROM apm_dboperations))");
					AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_dboperations ALTER COLUMN OPERATIONID  SET DEFAULT nextval('apm_dboperations_operationid_seq'::regclass);");
					AMConnectionPool.executeUpdateStmt("ALTER SEQUENCE apm_dboperations_operationid_seq OWNED BY apm_dboperations.OPERATIONID");
				}
				else
				{
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_dboperations_operationid_seq', (SELECT max(OPERATIONID) FROM apm_dboperations))");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Method to update RID and MODTIME of associated external devices, run once
	 */
	private static void updateExtDeviceTables() {
		// Runs unless the key is present and equals "true" in any case. An exception stores
		// "false", so the next start tries again.
		try {
			if(!DBUtil.hasGlobalConfigValue("updateRID")
					|| !DBUtil.getGlobalConfigValue("updateRID").equalsIgnoreCase("true")) { //No I18N
				AMLog.debug("[AMServicePackFixes] Updating RID and MODTIME"); //No I18N
				ExtProdUtil.updateAllAssoExtDev();
				DBUtil.insertOrUpdateGlobalConfigValue("updateRID", "true"); //No I18N
			}
		} catch (Exception e) {
			try {
				DBUtil.insertOrUpdateGlobalConfigValue("updateRID", "false"); //No I18N
			} catch (Exception e1) {
				AMLog.debug("[AMServicePackFixes][updateRID] Error while updating AM_GlobalConfig"); //No I18N
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the values in AM_RBMAGENTSCHEDULE table.
	 */
	private void clearScheduledEUMDataCollections() {
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE"); //No i18N
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Migrate Existing credentials of the given type in Credential Manager
	 */
	private void migrateCredentialsInCredentialManager(String credentialType) {
		ModifyCredentialInCredentialMgr modifyCredentials = new ModifyCredentialInCredentialMgr();
		modifyCredentials.modifyRequiredFields(credentialType);
	}
	
	
	/**
	 * Runs on every start. It inserts an AM_ATTRIBUTES_EXT row for every attribute mapped under
	 * the groups of 'Generic WMI' monitors. Each insert has its own try, so a failing insert is
	 * logged with its attribute ID and the loop moves to the next one.
	 */
	private void makeEntriesforMissingGenericWMIAttributes() {
		String query = null;
		ResultSet rs = null;
		List<Long> missingAttrIds = new ArrayList<Long>();
		try {
			
			query = "select ATTRIBUTEID from  AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID IN (select GROUPID from AM_CAM_DC_GROUPS where RESOURCEID IN (select RESOURCEID from AM_ManagedObject where TYPE='Generic WMI'))";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Long attrId = rs.getLong("ATTRIBUTEID");
				missingAttrIds.add(attrId);
			}
			for (Long attrId : missingAttrIds) {			
				query = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS) VALUES ("+attrId+",'AM_CAM_DC_ATTRIBUTES','RESID','-1','ATTRIBUTENAME','COLLECTIONTIME',1,'',0,0,'AM_MinMaxAvgData',NULL,NULL)";
				try {
					AMConnectionPool.executeUpdateStmt(query);
				}
				catch(Exception e) {
					AMLog.debug("AMServicePackFixes :: makeEntriesforMissingGenericWMIAttributes : Exception while inserting missing Generic WMI attributes in AM_ATTRIBUTES_EXT table for attribute id : "+attrId);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	
	}
	
	/**
	 * In plugin mode only, copies the source resize script over the destination and then deletes
	 * the source. Once the source is gone, later starts find nothing to copy.
	 */
	private void updatePluginScritps(){		
		if (PluginUtil.isPlugin()){
			try{
				File source_script_file=new File(RequestUtil.APM_IFRAME_RESIZE_PARENT_SCRIPT);
				File dest_script_file=new File(RequestUtil.OPM_IFRAME_RESIZE_SCRIPT); 	
				if(source_script_file.exists()){
					FileUtils.copyFile(source_script_file, dest_script_file);
					source_script_file.delete();		
				}	
			} catch(Exception e) {
				AMLog.debug("APM Plugin scripts : Exception during copying Iframe resize scripts..!");
				e.printStackTrace();
			}
		}
	}

/**
 * Two one-time steps, each with its own marker. The first deletes configuration rows whose
 * RESOURCEID has no managed object. The second finds each (resource, attribute) pair with more
 * than one latest=1 row and deletes every latest=1 row of that pair, not keeping one. Example:
 * three latest rows for a pair are all removed. The second marker is written even if its batch
 * failed.
 */
public static void deleteStrayEntriesFromConfigurationInfoTable() {
		
		try {
			if( !DBUtil.getGlobalConfigValueasBoolean("configAttributes.stray.entries.deleted") ) {
				int deletedCount = AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where RESOURCEID not in(select RESOURCEID from AM_ManagedObject)");
				DBUtil.insertIntoGlobalConfig("configAttributes.stray.entries.deleted", "true");
				AMLog.debug("Total stray MOs deleted from AM_CONFIGURATION_INFO table::"+deletedCount);
			}
			if( !DBUtil.getGlobalConfigValueasBoolean("configAttributes.latest.stray.entries.deleted") ) {
				String query = "select count(*) as latestValuesCount,RESOURCEID,ATTRIBUTEID from AM_CONFIGURATION_INFO where latest=1 group by resourceid,attributeid having count(*) > 1";
				ResultSet rs = null;
				Statement toinsert = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(query); 
					AMConnectionPool.getInstance();
					toinsert = AMConnectionPool.getConnection().createStatement();
					while( rs.next() ) {
						long resourceid = rs.getLong("RESOURCEID"); 
						long attId = rs.getLong("ATTRIBUTEID");
						toinsert.addBatch("delete from AM_CONFIGURATION_INFO where RESOURCEID="+resourceid+" and ATTRIBUTEID="+attId+" and latest=1");
					}
					toinsert.executeBatch();
					toinsert.clearBatch();
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(rs != null) {
							AMConnectionPool.closeResultSet(rs);
						}
						if( toinsert != null) {
							toinsert.close(); 
						}
					} catch(Exception ex1) { 
						ex1.printStackTrace();
					}
				}
				
				DBUtil.insertIntoGlobalConfig("configAttributes.latest.stray.entries.deleted", "true");
			}
		}catch(Exception ee) {
			AMLog.debug("Error Deleting stray entries from AM_CONFIGURATION_INFO Table");
			ee.printStackTrace();
		}
	}

/**
 * Admin server only, on every start. It deletes the sync-detail and custom-field sync rows of
 * every MAS server whose SERVERTYPE is 'SY'. The default statements use the multi-table DELETE
 * alias form; PostgreSQL gets the DELETE ... USING form instead.
 */
public static void deleteStaleDownTimeScheduleEntries(){
		try{
		  if(EnterpriseUtil.isAdminServer()){ 
			String delQuery = "delete amsd from AM_MAS_SYNCHDETAILS amsd INNER JOIN AM_MAS_SERVER ams ON ams.ID=amsd.MASID where ams.SERVERTYPE = 'SY'";
			String delCQuery = "delete acms from AM_CUSTOMFIELDS_MASSYNCH_DETAILS acms INNER JOIN AM_MAS_SERVER ams ON ams.ID=acms.MASID where ams.SERVERTYPE='SY'";
			if(DBQueryUtil.isPgsql()) {
				delQuery = "delete from AM_MAS_SYNCHDETAILS amsd USING AM_MAS_SERVER ams WHERE ams.ID=amsd.MASID and ams.SERVERTYPE = 'SY'";
				delCQuery = "delete from AM_CUSTOMFIELDS_MASSYNCH_DETAILS acms USING AM_MAS_SERVER ams where ams.ID=acms.MASID and ams.SERVERTYPE='SY'";
			} 
			int delCount = AMConnectionPool.executeUpdateStmt(delQuery);
			int delCCount = AMConnectionPool.executeUpdateStmt(delCQuery);
			AMLog.debug("DownTime Stale Entries removed deleteDCount=" + delCount + " deleteCCount = " + delCCount);
		}
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
/**
 * Used to update isArchiving and reports enabled flags for already existing custom reports
 */
private void updateMissingCustomReportAttributes() {
	try {
	AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID in (select ATTRIBUTEID from AM_ArchiverCAMConfig)");
	} catch(Exception exc) {
		exc.printStackTrace();
	}
}	
/**
 * Used to copy rxtxSerial.dll file from jre_1.7/bin to jre/bin directory, on Windows only
 */
private void copyRxtxDllFile() {
	// Both paths are built from the user.dir property, the process working directory.
	String srcFilePath = System.getProperty("user.dir") + File.separator + "jre_1.7" + File.separator + "bin" + File.separator+"rxtxSerial.dll";
	String destFilePath = System.getProperty("user.dir") + File.separator + "jre" + File.separator + "bin" + File.separator+"rxtxSerial.dll";
	
	File srcFile = new File(srcFilePath);
	File destFile = new File(destFilePath);
	
	String osName = System.getProperty("os.name").toLowerCase();
	
	FileInputStream fis = null;
	FileOutputStream fos = null;
	AMLog.debug("srcFilePath:"+srcFilePath+"\tdestFilePath:"+destFilePath);
	AMLog.debug("osName:"+osName+"\tsrcFile exists:"+srcFile.exists()+"\tdestFile exists:"+destFile.exists());
	// The copy happens only on Windows, when the source exists and the target does not, so an
	// existing target is never overwritten. Data moves in 1024-byte chunks until read returns -1.
	if( osName.startsWith("windows") && srcFile.exists() && !destFile.exists() ) { //No i18N
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int noOfBytes = 0;
			while ((noOfBytes = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, noOfBytes);
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		} finally {
			try {
				if( fis != null ) {
					fis.close();
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
			try {
				if( fos != null ) {
					fos.close();
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
	
}

/*
 * Deleting WebSphere entries from Service Discovery, once
 */
private void removeWASFromServiceDiscovery() {
	try {
		if(!DBUtil.hasGlobalConfigValue("am.was.delete.service.discovery")) {
			String query = "DELETE FROM AM_SERVICE_DISCOVERY WHERE RESOURCETYPE='WebSphere-server'";
			AMConnectionPool.executeUpdateStmt(query);
			DBUtil.insertIntoGlobalConfig("am.was.delete.service.discovery", "true");
		}
	}
	catch(Exception e) {
		e.printStackTrace();
		AMLog.debug("AMServicePackFixes :: removeWASFromServiceDiscovery : Exception while removing entry from service discovery :: "+e.getMessage());
	}
}


/*
 * One-time database and configuration fix-up routines.
 */

    private void updateDefaultReportEnabledAttributes() {
        if(!DBUtil.hasGlobalConfigValue("am.default.report.status.updated")) {
            try{
                List attributeList = ReportUtil.getAttributeList();
                attributeList.toString();
                StringBuilder validAttributeIds = new StringBuilder();
                for (Object attr : attributeList) {
                    try {
                        long attrId = Long.parseLong(attr.toString());
                        if (validAttributeIds.length() > 0) {
                            validAttributeIds.append(",");
                        }
                        validAttributeIds.append(attrId);
                    } catch (NumberFormatException e) {
                        AMLog.debug("AMServicePackFixes :: updateDefaultReportEnabledAttributes : Skipping non-numeric attribute id: " + attr);
                    }
                }
                if(validAttributeIds.length() == 0) {
                    AMLog.debug("AMServicePackFixes :: updateDefaultReportEnabledAttributes : No valid numeric attribute ids found in list");
                    return;
                }
                // Commas are only added before an ID, so the list never ends in a comma and this
                // check changes nothing.
                if (validAttributeIds.length() > 0 && validAttributeIds.charAt(validAttributeIds.length() - 1) == ',') {
                    validAttributeIds.deleteCharAt(validAttributeIds.length() - 1);
                }
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID in ("+validAttributeIds.toString()+")");
                DBUtil.insertIntoGlobalConfig("am.default.report.status.updated", "true");
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * On a managed server, queues the attribute action mappings for syncing to the admin server.
     */
    private void synchAttributeActionMappertoMAS() {
        // Runs once, on a managed server only, under its marker. The ID range selects action IDs
        // from 10000 up to but not including 10000000.
        if(!DBUtil.hasGlobalConfigValue("synch.attributeactionmapper.tomas") && EnterpriseUtil.isManagedServer()){
            ResultSet rs = null;
            try{
                rs = AMConnectionPool.executeQueryStmt("select ID, ATTRIBUTE, SEVERITY, ACTIONID from  AM_ATTRIBUTEACTIONMAPPER where ACTIONID >= 10000 AND ACTIONID < 10000000");
                while(rs.next()){
                    String query =  "insert into AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) values (?,?,?,?)";
                    // Each row is written as a parameterized insert with four long-typed values
                    // through EnterpriseUtil.addUpdateQueryToFile instead of being executed here.
                    EnterpriseUtil.addUpdateQueryToFile(query, new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)},new String[]{"long","long","long","long"});
                }
                DBUtil.insertIntoGlobalConfig("synch.attributeactionmapper.tomas","true");
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally{
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }


    private void alterSharePointDCStartedTable() {
        AMConnectionPool.getInstance();
        // Runs on every start with no marker, setting DCSTARTED to 2 for every managed object of
        // this type.
        String query = "UPDATE AM_ManagedObject SET DCSTARTED = 2 WHERE TYPE = 'OfficeSharePointServer'";
        try{
            AMConnectionPool.executeUpdateStmt(query);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void deleteRBMTestScripts() {
       try{
           // The relative path resolves against the working directory; the folder and its content
           // are removed on every start if present.
           File folder = new File("." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test");
           if (folder.exists()) {
                FileUtils.deleteDir(folder);
            }
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }

    /**
     * Skipped on the admin server and after its marker is set. The new threshold ID is one above
     * the current maximum, e.g. 530 gives 531. The ID is shared by the threshold row and the
     * pattern-matcher row, and it is put into the cache between the two inserts. An empty
     * threshold table returns a null maximum, so nothing is inserted and the marker stays unset.
     */
    private void insertPreDefinedThresholdForCephStorage() {
        if(EnterpriseUtil.isAdminServer()){
            return;
        }
        try{
            if (!DBUtil.getGlobalConfigValueasBoolean("CEPH.STORAGE.HEALTH.THRESHOLDADDED")) {
                String thresId = DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG");
                if (thresId != null) {
                    int thresholdId = Integer.parseInt(thresId) + 1;
                    String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values "
                            + "(" + thresholdId + ",'Ceph Storage Overall Health State',3,'This is a preconfigured Threshold for Ceph Storage Overall Health State','QL',-1,'Ceph Storage is Down','QL',-1,'Ceph Storage is in warning state','QL',-1,'Ceph Service is Up')";
                    AMConnectionPool.executeUpdateStmt(thresholdinsert);
                    AMCacheHandler.setThresholdProfileinCache(thresholdId);
                    String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values "
                            + "(" + thresholdId + ",'HEALTH_ERR','HEALTH_WARN','HEALTH_OK')";
                    AMConnectionPool.executeUpdateStmt(patternconfig);
                    DBUtil.insertIntoGlobalConfig("CEPH.STORAGE.HEALTH.THRESHOLDADDED", "true");
                }
            }
        }catch(Exception ex){
            AMLog.debug("Exception while adding Ceph Storage default threshold for Node."+ex.getMessage()); 
            ex.printStackTrace();
        }
    }
    
    /**
     * Queues all inserts and runs them as one batch, once, under URLMIGRATION. The probe looks for
     * a cleanup row whose TABLENAME is AM_DataCleanupInfo; when none is found, a cleanup row for
     * AM_URLData_EXT is queued. Every parent resource mapped under attribute 401, 405 or 409 then
     * gets four more mappings on itself.
     */
    private void addEntriesForURLExt() {
        ArrayList<String> mappingQueries = new ArrayList<String>();
        if (!DBUtil.getGlobalConfigValueasBoolean("URLMIGRATION")) {
            try {
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt("select ID from AM_DataCleanupInfo where TABLENAME='AM_DataCleanupInfo'");
                    if (rs == null || !rs.next()) {
                        mappingQueries.add("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_URLData_EXT','COLLECTIONTIME','0','NotExecuted','3','1','5')");
                    }
                    AMConnectionPool.closeResultSet(rs);
                    String query = "select PARENTRESOURCEID from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=401 group by PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        // Parents of 401 get children 53005 to 53008, parents of 405 get 53009 to
                        // 53012, and parents of 409 get 53001 to 53004.
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53005)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53006)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53007)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",401," +  rs.getInt(1) + ",53008)")  ;
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "select PARENTRESOURCEID from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=405 group by PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53009)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53010)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53011)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",405," +  rs.getInt(1) + ",53012)")  ;
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "select PARENTRESOURCEID from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=409 group by PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next()){
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53001)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53002)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53003)");
                        mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+ rs.getInt(1) + ",409," +  rs.getInt(1) + ",53004)")  ;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                finally{
                    AMConnectionPool.closeResultSet(rs);
                }
                try{
                    AMBatchStmtExecutor.executeBatch(mappingQueries);
                }catch(Exception ex){
                 ex.printStackTrace();   
                }
                // Written even when the batch failed, so a failed batch is not retried.
                DBUtil.insertIntoGlobalConfig("URLMIGRATION", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each monitor of the MSSQL type, batches the row (id, 3101, id, 3164) into AM_RCAMAPPER,
     * once, under its marker. Any batch error skips the marker, so the next start retries all
     * rows.
     */
    private void insertRCAMapperForMsSQL() {
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE='MSSQL-DB-server'";
        ResultSet rs = null;
        PreparedStatement addRCAPS = null;
        try {
            addRCAPS = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER VALUES(?,?,?,?)");
            if (!DBUtil.getGlobalConfigValueasBoolean("am.mssql.pagelifeexp.rcaAdded")) {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    int resourceId = rs.getInt(1);
                    addRCAPS.setLong(1, resourceId);
                    addRCAPS.setLong(2, 3101);
                    addRCAPS.setLong(3, resourceId);
                    addRCAPS.setLong(4, 3164);
                    addRCAPS.addBatch();
                }
                addRCAPS.executeBatch();
                addRCAPS.clearBatch();
                DBUtil.insertIntoGlobalConfig("am.mssql.pagelifeexp.rcaAdded","true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, addRCAPS);
        }
    }


    /**
     * For each monitor group holding a 'Windows 8' or 'Windows 2012' monitor, adds the mapping
     * (group, 17, monitor, availability ID), once, under its marker. Rows run one at a time, so a
     * failing row is reported and the loop carries on with the next.
     */
    private void insertRCAMapperForWindows() {
        String query = "SELECT HAID,RESOURCEID,AM_ManagedObject.TYPE FROM AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_HOLISTICAPPLICATION.HAID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE IN ('Windows 8','Windows 2012')";
        ResultSet rs = null;
        long haid,resId;
        PreparedStatement addRCAPS = null;
        long availabilityID;
        try {
            addRCAPS = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER VALUES(?,?,?,?)");
            if (!DBUtil.getGlobalConfigValueasBoolean("am.win8_win2012.rcaAdded")) {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    try{
                        haid = rs.getLong(1);
                        resId = rs.getLong(2);
                        // Only the two listed types are selected, so anything other than "Windows
                        // 8" is "Windows 2012" and gets 40602.
                        availabilityID = rs.getString(3).equals("Windows 8") ? 40572 : 40602;
                        addRCAPS.setLong(1, haid);
                        addRCAPS.setLong(2, 17);
                        addRCAPS.setLong(3, resId);
                        addRCAPS.setLong(4, availabilityID);
                        addRCAPS.execute();
                    }catch(SQLException sqe){
                        // duplicate mappings are expected and not reported
                        if(sqe.getMessage() == null || sqe.getMessage().toLowerCase().indexOf("duplicate") == -1)
                        sqe.printStackTrace();
                    }    
                }
                DBUtil.insertIntoGlobalConfig("am.win8_win2012.rcaAdded","true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, addRCAPS);
        }
    }

    /**
     * Skipped on the admin server; otherwise runs on every start. It caches the name-to-ID pair of
     * every server monitor and child type in Constants.serverTypesAndItsChildTypes. That value is
     * appended directly after IN, so it must already be a parenthesized SQL list. The cache setter
     * is invoked by reflection through jOOR, so a missing class or method shows up as a runtime
     * exception caught below.
     */
    public static void cacheHostResourceIds(){
        if(EnterpriseUtil.isAdminServer()){
            return;
        }
        ResultSet rs = null;
        StringBuilder queryBuilder = new StringBuilder();
        try{
            queryBuilder.append("SELECT RESOURCENAME,RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ").append(Constants.serverTypesAndItsChildTypes);
            rs=AMConnectionPool.executeQueryStmt(queryBuilder.toString());
            while(rs.next()){
                String resName = rs.getString(1);
                int resId = rs.getInt(2);
                Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("setResourceIdInCache", resName, resId);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * The properties file maps each diagnostic name to an insert statement containing the #ID#
     * placeholder. Names not yet in the database get their statement run with the next free ID.
     * With no names in the database, numbering starts from the distributed start ID; otherwise it
     * starts from the current maximum DIAGNOSTICID. Example: maximum 40 and two new names give IDs
     * 41 and 42. Properties enumerates keys in no fixed order, so which name gets which ID is not
     * defined.
     */
    private static void insertDiagnosticConfig(){
        ResultSet rs = null;
        try{
            int maxId  =  -1;
            boolean isAnyNewQueryAdded = false;
            ArrayList<String> diagConfFrmDb = null;
            String query = null;
            Enumeration e = null;
            Properties diagConfFrmProps = AppManagerUtil.loadDiagnosticConfigFile();
            if(diagConfFrmProps == null || diagConfFrmProps.size() == 0){
                AMLog.debug("AMServicePackFixes.insertDiagnosticConfig(). No queires found in diagnosticconfig properties file.");
                return;
            }
            diagConfFrmDb = AppManagerUtil.getDiagnosticNames();
            String t = null;
            // With existing names, the loop stops at the first name absent from the database; that
            // alone decides whether any insert runs.
            if(diagConfFrmDb.size() != 0){
                e = diagConfFrmProps.keys();
                while(e.hasMoreElements()){
                    t = (String)e.nextElement();
                    if(!diagConfFrmDb.contains(t)){
                        isAnyNewQueryAdded = true;
                        break;
                    }
                }
            }else{
                isAnyNewQueryAdded = true;
                maxId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            }
            AMLog.debug("AMServicePackFixes.insertDiagnosticConfig(): isAnyNewQueryAdded ===> "+isAnyNewQueryAdded);
            if(!isAnyNewQueryAdded){
                return;
            }
            if(maxId == -1){
                rs = AMConnectionPool.executeQueryStmt("SELECT MAX(DIAGNOSTICID) FROM AM_DIAGNOSTIC_CONF");
                if (rs.next()) {
                    maxId =  rs.getInt(1);
                }
                AMConnectionPool.closeResultSet(rs);
            }
            AMLog.debug("AMServicePackFixes.insertDiagnosticConfig(): maxId ===> "+maxId);
            if(maxId == -1){
                return;
            }
            e = diagConfFrmProps.keys();
            String key = null;
            while(e.hasMoreElements()){
                key = (String)e.nextElement();
                if(!diagConfFrmDb.contains(key)){
                    maxId++;
                    query = diagConfFrmProps.getProperty(key);
                    // "#ID#" holds no regex metacharacters, so replaceAll substitutes it literally
                    // at every occurrence.
                    query = query.replaceAll("#ID#", String.valueOf(maxId));
                    AMConnectionPool.executeUpdateStmt(query);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * On the admin server, sets the global config flag to trigger actions from the admin server for monitors.
     */
    public void triggerActionFromAdminForMonitors(){
        try{
            if(!DBUtil.hasGlobalConfigValue("am.server.actionTriggerInAdmin.enabled") && EnterpriseUtil.isAdminServer()){
                DBUtil.insertIntoGlobalConfig("am.server.actionTriggerInAdmin.enabled", "true");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * To handle upgrade related entries for clusters.
     */
    public void handleWindowsClusterEntries(){
        insertWMIConfigDetailsForCluster();
        if(!EnterpriseUtil.isAdminServer()){
            insertDefaultClusterThresholds();
        }
    }



	
	/**
	 * Adds TrapReceived mappings for existing server monitors, once, under its marker. The
	 * attribute-dependency adder is constructed and discarded, so only its constructor's effects
	 * matter here. Every 'SYS' monitor except 'Node' and 'snmp-node' whose type has a TrapReceived
	 * attribute with a parent gets an RCA row on itself, plus a rule row with ANYCONDITIONVALUE 1.
	 * The marker is written even if the batch failed.
	 */
	public void migrationSupportForNewAttrbTrapReceived() {
        if(!DBUtil.hasGlobalConfigValue("MigrationSupportForNewAttrbTrapReceived")) {
            ResultSet rs = null;
            try {
                new AMAttributesDependencyAdder();
                String query = "select RESOURCEID,dep.PARENTID,dep.CHILDID from AM_ManagedObject mo join "
                    + "AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE join AM_ATTRIBUTES attr on "
                    + "attr.RESOURCETYPE=mo.TYPE join AM_ATTRIBUTESDEPENDENCY dep on dep.CHILDID=attr.ATTRIBUTEID "
                    + "where mrt.RESOURCEGROUP='SYS' and mo.TYPE NOT IN('Node','snmp-node') and "
                    + "attr.ATTRIBUTE='TrapReceived'";
                rs = AMConnectionPool.executeQueryStmt(query);
                ArrayList<String> mappingQueries = new ArrayList<String>();
                while (rs.next()) {
                    Long resid = rs.getLong("RESOURCEID");
                    Long chid = rs.getLong("CHILDID");

                    mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resid+","+ rs.getLong("PARENTID") + "," + resid + "," + chid +")" );
                    mappingQueries.add("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+resid+","+chid+",1)");
                }
                try{
                    AMBatchStmtExecutor.executeBatch(mappingQueries);
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
                DBUtil.insertIntoGlobalConfig("MigrationSupportForNewAttrbTrapReceived", "true");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if(rs != null) {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        }
    }
	/**
	 * Skipped on the admin server and after its marker is set. The ID is one above the current
	 * maximum. An empty table makes max return NULL, getInt read it as 0, and the increment give
	 * 1. The threshold row and the pattern-matcher row share the ID, and the threshold is cached
	 * between the two inserts.
	 */
	public void insertDefaultADReplicationStatusThresholds()
	{
		if(EnterpriseUtil.isAdminServer()){
			return;
		}
		ResultSet res = null;
		try
		{
			String maxId = "select max(ID) from AM_THRESHOLDCONFIG";
			int thresholdId = 1;
			res = AMConnectionPool.executeQueryStmt(maxId);
			if(res.next())
			{
				thresholdId = res.getInt(1);
				thresholdId++;
			}
			AMConnectionPool.closeStatement(res);
			if( !DBUtil.getGlobalConfigValueasBoolean("AD.REPLICATIONSTATUS.THRESHOLDADDED")){
			String thresholdconfig = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Replication Last Sync Message',3,'This is a preconfigured Threshold for Active Directory Replication Status','CT',-1,'Last Sync Failed','CT',-1,'Last Sync Failed','QL',-1,'Last Sync Successful',-1,2,-1)";
			AMConnectionPool.executeUpdateStmt(thresholdconfig);
			AMCacheHandler.setThresholdProfileinCache(thresholdId);
			String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Failed','Failed','Success')";
			AMConnectionPool.executeUpdateStmt(patternconfig);
			DBUtil.insertIntoGlobalConfig("AD.REPLICATIONSTATUS.THRESHOLDADDED", "true");
			}
		}
		 catch (Exception ex) {
			AMLog.debug("Exception while adding AD Replication Status default threshold."+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(res);
		}
	}
	/**
	 * Inserts the WMI configuration row for the cluster monitor type once; the marker is written
	 * only after the insert succeeds.
	 */
	private void insertWMIConfigDetailsForCluster() {

		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WMICONFIG.WINDOWSCLUSTERULEADDED")) {

				String depQuery1 = "insert into WMICONFIGDETAILS (CONFIGFILE,MONTYPE,LOGSCREATED,ENABLED,VERSION) values('NA','Windows Cluster','true','YES','NA')";

				AMConnectionPool.executeUpdateStmt(depQuery1);

				DBUtil.insertIntoGlobalConfig("WMICONFIG.WINDOWSCLUSTERULEADDED", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("Exception while adding Windows Cluster Entry in WMICONFIGDETAILS table. "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Derives one base ID from the current maximum and hands consecutive IDs to the three cluster
	 * inserts. Example: maximum 700 gives 701 for nodes, 702 for networks and 703 for resource
	 * groups. Each insert checks its own marker, so an ID whose insert is already done stays
	 * unused.
	 */
	private void insertDefaultClusterThresholds(){

		ResultSet res = null;
		try{
			String maxId = "select max(ID) from AM_THRESHOLDCONFIG";
			int thresholdId = 1;
			res = AMConnectionPool.executeQueryStmt(maxId);
			if(res.next())
			{
				thresholdId = res.getInt(1);
				thresholdId++;
			}
			AMConnectionPool.closeStatement(res);	
			insertCluserNodeThreshold(thresholdId);
			thresholdId++;
			insertCluserNetworkThreshold(thresholdId);
			thresholdId++;
			insertClusterResourceGroupThreshold(thresholdId);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			AMConnectionPool.closeStatement(res);
		}
	}
	/**
	 * Once, under its marker, inserts the node-state threshold with the given ID, caches it, and
	 * adds a pattern row matching the comma-separated state names for critical, warning and info.
	 * The caller must pass an ID not yet in AM_THRESHOLDCONFIG.
	 */
	private void insertCluserNodeThreshold(int thresholdId)
	{
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WINCLUSTER.NODE.THRESHOLDADDED")) {
				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Cluster Node State',3,'This is a preconfigured Threshold for Windows Cluster Node State','CT',-1,'Cluster Service is Down','CT',-1,'Cluster Service is not in Up state','QL',-1,'Cluster Service is Up',-1,2,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Down,StateUnknown','Paused,Joining','Up')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
				DBUtil.insertIntoGlobalConfig("WINCLUSTER.NODE.THRESHOLDADDED", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("Exception while adding Windows Cluster default threshold for Node."+ ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Same pattern as the node threshold, with network states: three names for critical, one for
	 * warning and 'Up' for info.
	 */
	private void insertCluserNetworkThreshold(int thresholdId) {
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WINCLUSTER.NETWORK.THRESHOLDADDED")) {
				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Cluster Network State',3,'This is a preconfigured Threshold for Windows Cluster Network State','CT',-1,'Cluster Network may be Down','CT',-1,'Cluster Network is not in Up state','QL',-1,'Cluster Network is Up',-1,2,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Down,StateUnavailable,StateUnknown','Partitioned','Up')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
				DBUtil.insertIntoGlobalConfig("WINCLUSTER.NETWORK.THRESHOLDADDED", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("Exception while adding Windows Cluster default threshold for Network."+ ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Same pattern as the node threshold, with resource-group states; the marker is written only
	 * after both inserts succeed.
	 */
	private void insertClusterResourceGroupThreshold(int thresholdId){
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WINCLUSTER.RESOURCEGROUP.THRESHOLDADDED")) {
				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Cluster Resource Group State',3,'This is a preconfigured Threshold for Windows Cluster Resource Group State','CT',-1,'Cluster Resource Group may be Offline','CT',-1,'Cluster Resource Group is not in Online state','QL',-1,'Cluster Resource Group is Online',-1,2,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Failed,Offline,StateUnknown','PartialOnline,Pending','Online')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
				DBUtil.insertIntoGlobalConfig("WINCLUSTER.RESOURCEGROUP.THRESHOLDADDED", "true");
			}
		} 
		catch (Exception ex) 
		{
			AMLog.debug("Exception while adding Windows Cluster default threshold for Resource Group."+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Sets showApplyToSimilarMonitors once, and only for builds 12410 and above. A missing Patch
	 * directory beside the root directory counts as a new installation and stores "false";
	 * otherwise "true" is stored. A build number that is not an integer throws and is logged.
	 */
	private void allowApplyToSimilarMonitors()
    {
        try
        {
            int buildNumber = Integer.parseInt(AppManagerUtil.getAPMBuildNumber());
            
            if(buildNumber >= 12410)
            {
                String dirPath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "Patch";
                
                Boolean isNewInstallation = !(new File(dirPath)).exists();
                
                if(!DBUtil.hasGlobalConfigValue("showApplyToSimilarMonitors"))
                {
                    if(isNewInstallation)
                    {
                        DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "false");
                    }
                    else
                    {
                        DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "true");
                    }
                }
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes :: allowApplyToSimilarMonitors() :: Exception occured :: " + e.getMessage());
        }
    }
	
	/**
	 * Once, under its marker, resets RESOURCETYPE in both predefined tables from each row's
	 * attribute. Thresholds for attribute IDs 6272, 60527, 60532, 60549, 410 and 8008 take the
	 * fixed names in the CASE instead. A row whose attribute no longer exists gets NULL from the
	 * correlated subquery.
	 */
	private void migratePredefinedThresholdandActionTables() 
	{
		try 
		{
			if(!DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.migrated"))
			{
				//For Threshold table
				String migrateThresholdQuery = "UPDATE AM_PredefinedThreshold SET RESOURCETYPE = " +
												"(SELECT CASE WHEN AM_ATTRIBUTES.ATTRIBUTEID = 6272 THEN 'ActiveDirectory' " +
												"WHEN (AM_ATTRIBUTES.ATTRIBUTEID = 60527 OR AM_ATTRIBUTES.ATTRIBUTEID = 60532 " +
												"OR AM_ATTRIBUTES.ATTRIBUTEID = 60549) THEN 'Windows Cluster' " +
												"WHEN AM_ATTRIBUTES.ATTRIBUTEID = 410 THEN 'UrlSeq' " +
												"WHEN AM_ATTRIBUTES.ATTRIBUTEID = 8008 THEN 'WTA' " +
												"ELSE AM_ATTRIBUTES.RESOURCETYPE " +
												"END FROM AM_ATTRIBUTES WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedThreshold.ATTRIBUTEID)";
				
				AMConnectionPool.executeUpdateStmt(migrateThresholdQuery);
				
				//For Action Table
				String migrateActionQuery = "UPDATE AM_PredefinedAction SET RESOURCETYPE = (SELECT AM_ATTRIBUTES.RESOURCETYPE FROM AM_ATTRIBUTES " +
										"WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedAction.ATTRIBUTEID)";
				
				AMConnectionPool.executeUpdateStmt(migrateActionQuery);
				
				DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.migrated", "true");
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("AMServicePackFixes :: migratePredefinedThresholdandActionTables :: Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Once, under its marker, gives every parent mapped under 40520, 40500, 40510 or 40550 a
     * mapping to the child attribute two above it on itself. Example: a parent of 40500 gets child
     * 40502. All inserts run as one batch, and the marker is written even if the batch failed.
     */
    private void addRCAforHardwareMigration() {
        ArrayList<String> rcaQueries = new ArrayList<String>();
        if(!DBUtil.getGlobalConfigValueasBoolean("am.hardware.migration.rcaadded"))
        {
            try {
                ResultSet rs = null;
                try {
                    String query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40520 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40520,"
                                +rs.getInt(1)
                                +","
                                +"40522)");
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40500 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40500,"
                                +rs.getInt(1)
                                +","
                                +"40502)");
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40510 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40510,"
                                +rs.getInt(1)
                                +","
                                +"40512)");
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40550 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40550,"
                                +rs.getInt(1)
                                +","
                                +"40552)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally{
                    AMConnectionPool.closeResultSet(rs);
                }
                try {
                    AMBatchStmtExecutor.executeBatch(rcaQueries);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes :: addRCAforHardwareMigration() :: Exception :: " + e.getMessage());
                }
                DBUtil.insertIntoGlobalConfig("am.hardware.migration.rcaadded", "true");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes :: addRCAforHardwareMigration() :: Exception :: " + e.getMessage());
            }
        }

    }



	/**
	 * Adding the Hardware attribute names in the GlobalConfig and Individual Monitor Disable Configuration for the already existing monitors
	 */
	  private void updateHardwareEnabledAttributes() {
		  try {
			  if (!DBUtil.getGlobalConfigValueasBoolean("am.hardware.globalEnabledAttrs.migrated")) {
				  if(DBUtil.hasGlobalConfigValue("am.server.enable.hardware")) {
					  String hwGlobalValue = DBUtil.getGlobalConfigValue("am.server.enable.hardware");
					  // Appends the three new names to an existing non-empty value. Example:
					  // "Temperature|Fan" becomes "Temperature|Fan|Memorydevice|Voltage|Battery".
					  // An empty or null value is replaced by the three names alone; a missing key
					  // gets the full default list.
					  hwGlobalValue = (hwGlobalValue!=null && !"".equals(hwGlobalValue)) ? hwGlobalValue + "|Memorydevice|Voltage|Battery" : "Memorydevice|Voltage|Battery";
					  DBUtil.updateGlobalConfigValue("am.server.enable.hardware", hwGlobalValue);
				  } else {
					  DBUtil.insertIntoGlobalConfig("am.server.enable.hardware", "Temperature|Fan|Cpu|Disk|Array|Chassis|PowerSupply|Memorydevice|Voltage|Battery");
				  }
				  DBUtil.insertIntoGlobalConfig("am.hardware.globalEnabledAttrs.migrated", "true");
			  }
		  } catch (Exception e) {
			  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage());
			  e.printStackTrace();
		  }
		  PreparedStatement ps = null;
		  try {
			  // Appends the same three names to each per-monitor row that disables at least one
			  // hardware component; rows naming none are left as they are.
			  if (!DBUtil.getGlobalConfigValueasBoolean("am.hardware.individualEnabledAttrs.migrated")) {
				  ResultSet rs = null;
				  HashMap updatedHashMap = new HashMap();
				  ArrayList updatedResourceIds = new ArrayList();
				  StringBuffer componentName = new StringBuffer();
				  String query = null;
				  try {
					  ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MONITOR_DISABLECOLLECTION SET "+DBQueryUtil.escapeDBColumn("COMPONENTNAME")+"=? WHERE RESOURCEID=?");
					  query = "SELECT RESOURCEID,COMPONENTNAME FROM AM_MONITOR_DISABLECOLLECTION";
					  rs = AMConnectionPool.executeQueryStmt(query);
					  while (rs.next()) {
						  Long resourceID = rs.getLong("RESOURCEID");
						  String componentNameString = rs.getString("COMPONENTNAME");
						  // split takes a regex, so the pipe is escaped; a value without a pipe
						  // becomes a one-element array.
						  String[] Components = (componentNameString.indexOf("|") != -1) ? componentNameString.split("\\|") : new String[] {componentNameString};
						  // disjoint is true when the two lists share no element, which marks a
						  // row with no hardware component to skip.
						  Boolean notHardwareComponent = Collections.disjoint(Arrays.asList(Constants.HARDWARE_ATTRIBUTES), Arrays.asList(Components));
						  if (notHardwareComponent) {
							  continue;
						  }
						  componentNameString = componentNameString + "|Memorydevice|Voltage|Battery";
						  ps.setString(1, componentNameString);
						  ps.setLong(2, resourceID);
						  ps.addBatch();
						  ps.clearParameters();
					  }
				  } catch (Exception e) {
					  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage());
					  e.printStackTrace();
				  } finally {
					  AMConnectionPool.closeResultSet(rs);
				  }
				  try {
					  AMConnectionPool.executeBatch(ps);
				  } catch (Exception e) {
					  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured while executing update queries :: " + e.getMessage());
					  e.printStackTrace();
				  }
				  // Written even if the batch failed, so the per-monitor update is not retried.
				  DBUtil.insertIntoGlobalConfig("am.hardware.individualEnabledAttrs.migrated", "true");
			  }
		  } catch (Exception e) {
			  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage());
			  e.printStackTrace();
		  } finally {
			  AMConnectionPool.closePreparedStatement(ps);
		  }
	  }

	  /**
	   * Sets the addmdiscovery thread count to 4 in conf/threads.conf under the root directory,
	   * once. The marker is written only after the file update succeeds, so a failed write is
	   * retried next start.
	   */
	  private void insertADDMDiscoverySchedulerSize() {
		  try {
			  if(!DBUtil.hasGlobalConfigValue("am.addmdiscovery.scheduler.size.inserted")) {
				  String rootdir = System.getProperty("webnms.rootdir");
				  String filename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"threads.conf";
				  String key = "addmdiscovery";
				  String value = "4";
				  String commentFlag = " ";
				  try {
					  AMCacheHandler.updateOrInsertPropinConfFile(filename , key , value , commentFlag , false);
					  DBUtil.insertIntoGlobalConfig("am.addmdiscovery.scheduler.size.inserted","true");
				  } catch (IOException e) {
					  e.printStackTrace();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
		  } catch (Exception e) {
			  AMLog.debug("AMServicePackFixes :: insertADDMDiscoverySchedulerSize() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage());
			  e.printStackTrace();
		  }
	  }

	  /**
	   * Once, under its marker, gives every parent of attribute 2840 a child mapping to 2869 on
	   * itself, unless some such mapping already exists. A failure inside the insert loop is
	   * printed and the marker is still written.
	   */
	  private void alterAS400Tables() {
		  ResultSet rs1 = null,rs2 = null;
		  try
		  {
			  if(!DBUtil.hasGlobalConfigValue("am.as400.message.table.updated"))
			  {
				  rs1 = AMConnectionPool.executeQueryStmt("select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(2840) and CHILD_RESOURCEATTRIBUTEMAPPERID in (2869)");
				  if(!rs1.next())
				  {
					  try
					  {
						  rs2 = AMConnectionPool.executeQueryStmt("select distinct(PARENTRESOURCEID) from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=2840");
						  while(rs2.next())
						  {
							  AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER values ("+rs2.getLong(1)+",2840,"+rs2.getLong(1)+",2869)");
						  }
						  AMConnectionPool.closeResultSet(rs2);
						  rs2 = null;
						  AMLog.debug("Dependend attributes added for as400 monitored jobs");
					  }
					  catch(Exception exp)
					  {
						  exp.printStackTrace();
					  }
				  }
				  DBUtil.insertIntoGlobalConfig("am.as400.message.table.updated","true");
			  }

		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  return;
		  }
		  finally
		  {
			  AMConnectionPool.closeResultSet(rs1);
			  AMConnectionPool.closeResultSet(rs2);
		  }

	  }

	  private void cleanErroneousDBEntries() {
		  try {
			  // Runs on every start, removing monitor groups whose HAID has no managed object.
			  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");
		  } catch(Exception e) {
			  AMLog.debug("AMServicePackFixes :: cleanErroneousDBEntries() :: Error occured while executing AM_HOLISTICAPPLICATION cleanup query. Error message : " + e.getMessage());
			  e.printStackTrace();
		  }
	  }

	  /**
	   * For each MSSQL monitor without its table, creates AM_MSSQL_REPLAGENTHISTORY_<id>, e.g.
	   * AM_MSSQL_REPLAGENTHISTORY_10000012, and registers a cleanup row for it on
	   * LASTSTARTTIMEINMILLIS. SQL Server gets DATETIME and NVARCHAR columns, other databases
	   * TIMESTAMP and VARCHAR. Any exception stops the loop before the marker, so the next start
	   * resumes, and tables that already exist are skipped.
	   */
	  private void createReplTablesForExistingMonitors()
	  {
		  AMLog.debug("AMServicePackFixes :: Creating Repl Tables for Existing MSSQL Servers");
		  if(!DBUtil.getGlobalConfigValueasBoolean("am.replicationtables.migration"))
		  {
			  try
			  {

				  Long[] listOfResIds=DBUtil.getResourceIdForType(new String[] {"MSSQL-DB-server"});
				  for(Long resID:listOfResIds){
					  if(!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_"+resID)){
						  if (DBQueryUtil.isMssql()) {
							  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"+resID+"(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
						  }
						  else {
							  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"+resID+"(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
						  }
						  AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+"','AM_MSSQL_REPLAGENTHISTORY_"+resID+"','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','"+ReportUtil.checkreplAgentHistoryScheduleInterval()+"',null)");
					  }


				  }
				  DBUtil.insertIntoGlobalConfig("am.replicationtables.migration","true");
			  }catch (SQLException e)
			  {
				  e.printStackTrace();
			  }
			  catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
	  }

	  /**
	   * Once, under its marker, creates AM_SESSIONDETAILS_<id> for every MSSQL monitor, with no
	   * check for an existing table. SQL Server uses NCHAR and NVARCHAR columns, other databases
	   * VARCHAR and TEXT. A failing CREATE ends the loop before the marker, so the whole loop runs
	   * again next start.
	   */
	  private void createSESSIONDETAILSTable()
	  {
		  ResultSet rs = null;
		  try
		  {
			  AMLog.debug("Checking if key exists : session.tables.migrated");
			  if(!DBUtil.hasGlobalConfigValue("session.tables.migrated"))
			  {
				  rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-DB-server'");
				  while(rs.next())
				  {
					  if (DBQueryUtil.isMssql()) {
						  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getLong("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");

					  }
					  else {
						  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getLong("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					  }
				  }
				  DBUtil.insertIntoGlobalConfig("session.tables.migrated", "true");
			  }
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  return;
		  }
		  finally
		  {
			  AMConnectionPool.closeResultSet(rs);
		  }
	  }

	  private void updateDefaultZoomLevelAsZero()
	  {
		  if(!DBUtil.hasGlobalConfigValue("am.updated.default.zoomlevel")) {
			  try {
				  // Applies to every row of the table, once, under am.updated.default.zoomlevel.
				  String query = "update AM_MONITORGROUP_FLASHVIEWCONFIG set ZOOMLEVEL=0";
				  AMConnectionPool pool = AMConnectionPool.getInstance();
				  pool.executeUpdateStmt(query);
				  DBUtil.insertIntoGlobalConfig("am.updated.default.zoomlevel", "true");
			  } catch(Exception e) {
				  e.printStackTrace();
			  }
		  }
	  }
	  /**
	   * Once, under its marker, adds two consecutive threshold IDs above the current maximum, e.g.
	   * 900 gives 901 and 902. The first is a status threshold with a NO/STOPPING/YES pattern row,
	   * bound to attribute 67070. The second is a numeric LT/EQ/GT 5 threshold with no pattern
	   * row, bound to attribute 67049. Both are cached and get a template ID from
	   * AttributesDependencyUtil. A null maximum skips everything and leaves the marker unset.
	   */
	  public void insertPredefinedThresholdForSAPHANA() {
		  try{
			  String resourceType="SapHana";
			  if(!DBUtil.getGlobalConfigValueasBoolean("SAPHANA.HEALTH.THRESHOLDADDED")){
				  String thresId= DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG");
				  if(thresId!=null){
					  int thresholdId= Integer.parseInt(thresId)+1;
					  String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Service Status',3,'This is a preconfigured Threshold for SAP HANA Service Status','QL',-1,'SAP HANA health is Down','QL',-1,'SAP HANA health is in warning state','QL',-1,'SAP HANA health is Up')";
					  AMConnectionPool.executeUpdateStmt(thresholdinsert);
					  AMCacheHandler.setThresholdProfileinCache(thresholdId);
					  String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'NO','STOPPING','YES')";
					  AMConnectionPool.executeUpdateStmt(patternconfig);
					  String predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (67070,"+thresholdId+",'"+resourceType+"',"+AttributesDependencyUtil.getExistOrNewTemplateId(0L, resourceType, 67070L)+")";
					  AMConnectionPool.executeUpdateStmt(predefinedthresh);
					  thresholdId = thresholdId+1;

					  thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Disk Health',1,'This is a preconfigured Threshold for SAP HANA Disk Health','LT',5,'SAP HANA Disk Health is critical','EQ',5,'SAP HANA Disk Health is warning','GT',5,'SAP HANA Disk Health is normal')";
					  AMConnectionPool.executeUpdateStmt(thresholdinsert);
					  AMCacheHandler.setThresholdProfileinCache(thresholdId);

					  predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (67049,"+thresholdId+",'"+resourceType+"',"+AttributesDependencyUtil.getExistOrNewTemplateId(0L, resourceType, 67049L)+")";
					  AMConnectionPool.executeUpdateStmt(predefinedthresh);
					  DBUtil.insertIntoGlobalConfig("SAPHANA.HEALTH.THRESHOLDADDED","true");

				  }


			  }
		  }catch(Exception ex){
			  ex.printStackTrace();
		  }

	  }

	  /**
	   * Runs only on the admin server while the flag reads true. It deletes the rows with ID below
	   * 1000 from the four threshold tables, then sets the flag to "false", so each time the flag
	   * is set it runs exactly once.
	   */
	  public void deleteDefaultEEAdminThresholds() {
		  try {
			  if(EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.ee.defaultthresholds.delete")) {
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_THRESHOLDCONFIG WHERE ID < 1000");
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID < 1000");
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID < 1000");
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_FLOAT_THRESHOLDCONFIG WHERE ID < 1000");

				  DBUtil.updateGlobalConfigValue("am.ee.defaultthresholds.delete", "false");
				  AMLog.debug("AMServicePackFixes :: deleteDefaultAdminThresholds() :: Default Thresholds deleted ");
			  }
		  } catch(Exception e) {
			  AMLog.debug("AMServicePackFixes :: deleteDefaultAdminThresholds() :: Error occured while executing query. Error message : " + e.getMessage());
			  e.printStackTrace();
		  }
	  }	

}
