/*
 * Runs the one-time database and file migrations needed after a service-pack install. fixIssues
 * calls a fixed list of private steps in order, and the other public methods are entry points that
 * run on their own. Most steps check a completion flag in the global or server config table first
 * and write that flag only after their work succeeds, so a later run skips finished steps and
 * retries failed ones. Other steps are guarded by the data they change instead, such as a user
 * row, a directory or a stored password. Each step logs and swallows the exceptions raised inside
 * its try blocks, and nothing is returned to the caller.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;
import com.me.helpdesk.object.TicketSettings;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used as an interface to handle the
 * service-pack installation related fixes.
 * For each bug that might come as a part of
 * service-pack installation,
 * the respective method has to be invoked from here.
 */
public class AMServicePackFixes15 {

    /**
     * This method handles all the fixes
     * which needs to be done.
     *
     */
    public void fixIssues() {

        // The steps run one after another in this order. Each step wraps its database work in its
        // own try block, so a failure there is logged and the later steps still run.
        removeAgentFromAPMTomcat();
        insertKeyForIgnoreNetworks();
        updateTicketSettings();
        updateReportPeriodColumn();
        enableDelegatedAdminForPlugin();
        // Each call is tracked by its own flag built from the type and the parameter, so the two
        // MSSQLDB calls complete and retry independently. Each call reads every credential of its
        // type again.
        removeArgumentFromCredentialTemplate("MYSQLDB:3306", "instance");
        removeArgumentFromCredentialTemplate("DB2:50000", "instance");
        removeArgumentFromCredentialTemplate("MSSQLDB:1433", "namedIns");
        removeArgumentFromCredentialTemplate("MSSQLDB:1433", "instance");
        insertGlobalTrapFilter();
        updateCollectDataToDisableSchedulingInAdmin();
        updateSystemAdminEnterpriseUserID();
        checkBasicConfigurationStatus();
        removeMETrackStrayEntries();
        addNewColumnForDatabaseFile();
    }

    /**
     * On the admin server only, deactivates every active CollectData row whose resource is not one
     * of the listed local managed objects, and unschedules the matching collection tasks. The flag
     * am.admin.collectData.stop.schedule limits this to one run.
     */
    private void updateCollectDataToDisableSchedulingInAdmin() {
        if (!EnterpriseUtil.isAdminServer()) {
            return;
        }

        Scheduler s = Scheduler.getScheduler("DataCollection");
        // The scheduled tasks are keyed by resource name, a tab, then component name, as the
        // lookup further down shows.
        Hashtable h = PerformDataCollection.getScheduledTasks();

        // This subquery selects names of managed objects whose TYPE has a row in
        // AM_ManagedResourceType, excluding HAI, with RESOURCEID below EnterpriseUtil.RANGE. RANGE
        // is concatenated into the SQL as a plain number.
        String innerQuery = "SELECT RESOURCENAME FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE!='HAI' AND RESOURCEID <" + EnterpriseUtil.RANGE;
        String query = "SELECT RESOURCENAME, COMPONENTNAME FROM CollectData WHERE ACTIVE='true' AND RESOURCENAME NOT IN (" + innerQuery + ")";
        String updateQuery = "UPDATE CollectData SET ACTIVE='false' WHERE ACTIVE='true' AND RESOURCENAME NOT IN (" + innerQuery + ")";

        try {
            if (!DBUtil.hasGlobalConfigValue("am.admin.collectData.stop.schedule")) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The rows are read before the update below so the affected pairs are known. After
                // the update they no longer match ACTIVE='true'. The AutoCloseable hands the
                // statement back to the pool when the block ends, and it closes before the result
                // set because resources close in reverse order.
                try (ResultSet rs = AMConnectionPool.executeQueryStmt(query); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
                    while (rs.next()) {
                        // The map is keyed by resource name. A resource with several active
                        // components keeps only the last component read, and only that pair is
                        // looked up below.
                        map.put(rs.getString(1), rs.getString(2));
                    }
                } catch (SQLException sqe) {
                    // A read failure is swallowed here. The map is then partial or empty, but the
                    // update and the flag write below still run.
                    sqe.printStackTrace();
                }

                AMLog.debug("[AMServicePackFixes15] updateCollectDataToDisableSchedulingInAdmin:: map:" + map.toString());
                // The update uses the same subquery as the read, so it deactivates the rows that
                // were just read, provided none changed in between.
                AMConnectionPool.executeUpdateStmt(updateQuery);
                for (Map.Entry<String, String> entryMap : map.entrySet()) {
                    String resourceName = entryMap.getKey();
                    String componentName = entryMap.getValue();
                    PerformDataCollection dcObj = (PerformDataCollection) h.get(resourceName + "\t" + componentName);
                    // If no DataCollection scheduler exists, or the pair has no scheduled task,
                    // the row stays deactivated in the database and no task is touched.
                    if (dcObj != null && s != null) {
                        AMLog.debug("[AMServicePackFixes15] updateCollectDataToDisableSchedulingInAdmin:: stopping data collection for resourceName:" + resourceName + " and componentName:" + componentName);
                        s.removeTask(dcObj);
                        dcObj.stopMonitoring = true;
                    }
                }

                // This line is reached only if nothing above threw into the outer catch. A failure
                // there leaves the flag unset, so the whole step runs again next time.
                DBUtil.insertOrUpdateGlobalConfigValue("am.admin.collectData.stop.schedule", "true");
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes15 :: updateCollectDataToDisableSchedulingInAdmin :: Exception occurred :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Runs only while a reportadmin row exists. It stores fresh random 25-character values for the
     * REPORTS and AGENTREPORT DBPOLL keys and then deletes the reportadmin user. Because the user
     * row is deleted, a second call finds no row and does nothing.
     */
    public void reInitializeReportAdminCred() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("Select USERNAME from AM_UserPasswordTable  WHERE USERNAME = 'reportadmin'");
            if (rs.next()) {
                AMLog.debug("Service Pack fixes : calling reinit report user");
                String encodeKey = Constants.getDataEncryptionKey();
                // Both keys get independent random values, and each call passes the data
                // encryption key along with its value.
                DBQueryUtil.insertOrUpdateDBPoll("REPORTS", AMSecurityUtil.getAlphaNumericValue(25), encodeKey);
                DBQueryUtil.insertOrUpdateDBPoll("AGENTREPORT", AMSecurityUtil.getAlphaNumericValue(25), encodeKey);
                //if the reportadmin is present in usergroup table delete, so user can be add by normal reinit command
                AMConnectionPool.executeUpdateStmt("delete from AM_UserGroupTable where USERNAME='reportadmin'");
                // The group row is deleted before the password row, and removing the password row
                // is what makes the guard above fail on later calls.
                AMConnectionPool.executeUpdateStmt("delete from AM_UserPasswordTable where USERNAME='reportadmin'");
                // Managed servers also drop their stored admin DBPOLL keys. The admin server
                // instead resets am.dbpollsynch.in.mas.done to false.
                if (EnterpriseUtil.isManagedServer) {
                    //delete the value stored in dbpoll table
                    AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL where keystring in ('AGENTREPORTADMIN','RESOURCESADMIN')");
                }
                if (EnterpriseUtil.isAdminServer) {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.dbpollsynch.in.mas.done", "false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Service Pack fixes : issue in reinit report user : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Inserting "Global Trap Action" filter for
     * the existing users.
     */
    private void insertGlobalTrapFilter() {
        // The flag am.filter.global.trapaction.create keeps this to one successful run.
        try {
            if (!DBUtil.hasGlobalConfigValue("am.filter.global.trapaction.create")) {
                // Either insert failing sets this, and the flag is then left unwritten, so the
                // next run tries both inserts again.
                boolean isErrorOccured = false;
                // The id is one past the distributed start resource id. For example, a start id of
                // 5000 gives filter id 5001. The admin server overrides this with 10001.
                int filterId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
                if (EnterpriseUtil.isAdminServer()) {
                    filterId = 10001;
                }
                PreparedStatement ps = null;

                String query = "INSERT INTO AM_VIEW_FILTERS (FILTERID, FILTERNAME) VALUES (?, ?)";
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, filterId);
                    ps.setString(2, "globalTrapAction");
                    AMConnectionPool.executeUpdateStmt(ps);
                } catch (Exception e) {
                    isErrorOccured = true;
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes15::insertGlobalTrapFilter Unable to insert to AM_VIEW_FILTERS");
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }

                // Insert In FilterElements
                ps = null;
                // Every boolean column is set true, so the filter covers all monitors, all
                // attribute kinds and all four severities.
                query = "INSERT INTO AM_VIEW_FILTER_ELEMENTS (FILTERID, ALL_MONITORS, ATTRIBUTES_HEALTH, ATTRIBUTES_AVAILABILITY, ATTRIBUTES_OTHERS, SEVERITY_CRITICAL, SEVERITY_WARNING, SEVERITY_CLEAR, SEVERITY_UNKNOWN) VALUES (?, ?, ?, ?, ?, ?,?, ?, ?)";
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, filterId);
                    ps.setBoolean(2, true);
                    ps.setBoolean(3, true);
                    ps.setBoolean(4, true);
                    ps.setBoolean(5, true);
                    ps.setBoolean(6, true);
                    ps.setBoolean(7, true);
                    ps.setBoolean(8, true);
                    ps.setBoolean(9, true);
                    AMConnectionPool.executeUpdateStmt(ps);
                } catch (Exception e) {
                    isErrorOccured = true;
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes15::insertGlobalTrapFilter Unable to insert to AM_VIEW_FILTERS");
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
                if (!isErrorOccured) {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.filter.global.trapaction.create", "true");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adds the default Tomcat monitor only when am.diagnostics.tomcat is still "-1" and no
     * addition status has been recorded. If Tomcat is already configured and the status is
     * missing, the else branch records it. When the inner category or OEM conditions fail, nothing
     * is recorded and the same checks repeat on the next call.
     */
    public void checkAndAddDefaultTomcat() {
        try {
            if (("-1").equals(DBUtil.getGlobalConfigValue("am.diagnostics.tomcat")) && (!DBUtil.hasGlobalConfigValue("am.default.tomcat.monitor.addition.status"))) {
                // Installs whose category type is LAMP or DATABASE never get the default Tomcat
                // monitor.
                if (!Constants.getCategorytype().equals("LAMP") && !Constants.getCategorytype().equals("DATABASE")) {
                    // The monitor is added only when OEMUtil.isRemove allows the default monitor
                    // addition, the server is not the admin server, and default discovery is
                    // enabled.
                    if (OEMUtil.isRemove("am.defaultmonitors.add") && !EnterpriseUtil.isAdminServer() && AMAutomaticPortChanger.isDefaultDiscoveryEnabled()) {
                        String ip = "localhost";
                        TopoAPI tapi = null;
                        IpAddress interfacename = null;
                        String ifname = null;
                        String canonicalhostname = null;
                        try {
                            // If looking up the local address or the topology API throws, control
                            // jumps to the catch below and no monitor is added.
                            ip = InetAddress.getLocalHost().getHostAddress();
                            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                            interfacename = tapi.getInterface(ip);
                            canonicalhostname = InetAddress.getLocalHost().getCanonicalHostName();
                            // The interface name comes from the topology database when it knows
                            // the IP. Otherwise it is built from the canonical host name, for
                            // example host1 gives IF-host1.
                            if (interfacename != null) {
                                ifname = interfacename.getName();
                            } else {
                                ifname = "IF-" + canonicalhostname;
                            }
                            ResultSet rs = null;
                            // The resource mapped to SLA 1 becomes the parent id passed as haid.
                            // It stays -1 if no row exists or the query fails.
                            String query = "select RESID from AM_SLA_RESID_MAPPER where SLA_ID=1";
                            int resourceid = -1;
                            try {
                                rs = AMConnectionPool.executeQueryStmt(query);
                                if (rs.next()) {
                                    resourceid = rs.getInt(1);
                                }
                            } catch (Exception sq) {
                                sq.printStackTrace();
                            } finally {
                                AMConnectionPool.closeStatement(rs);
                            }
                            // The ssl.port system property must hold an integer. If it is missing
                            // or not a number, parsing throws, the catch below runs and nothing is
                            // added.
                            int sslPort = Integer.parseInt(System.getProperty("ssl.port"));
                            int resourceIdRange = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                            int tomcatResId = addTomcatServerMonitoring(ip, ifname, resourceid, sslPort, resourceIdRange);
                            // A -1 result means no monitor was created, so the native id list and
                            // count change only on success.
                            if(tomcatResId != -1){
                            	ArrayList<String> nativeIds=Constants.getNative_ids();
                            	// When the stored list is not valid according to
                            	// SecurityUtil.isValid, an empty list replaces it before the new
                            	// id is added.
                            	if(!SecurityUtil.isValid(nativeIds)){
                            		nativeIds=new ArrayList<String>();
                            	}
                            	nativeIds.add(String.valueOf(tomcatResId));
                            	Constants.setNative_ids(nativeIds);
                            	// Only managed servers keep the running count of native monitors,
                            	// which grows by one here.
                            	if(EnterpriseUtil.isManagedServer()){
                            		int nativeMonitorsCount = Constants.getCurrentNativeMonitors();
                            		Constants.setCurrentNativeMonitors(nativeMonitorsCount + 1);
                            	}
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }

            } else if (!DBUtil.hasGlobalConfigValue("am.default.tomcat.monitor.addition.status")) {
                // Tomcat monitoring is already set up in this branch, so recording the status
                // stops later calls from re-checking it.
                DBUtil.insertIntoGlobalConfig("am.default.tomcat.monitor.addition.status", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: checkAndAddDefaultTomcat() :: Exception while adding default tomcat server. Error Message :" + e.getMessage());
        }
    }

    /**
     * Creates the Tomcat monitor and returns its new resource id, or -1 if nothing was created.
     * Because the method is static synchronized, concurrent callers run one at a time. The "-1"
     * check inside then makes a second caller return -1 once the first has stored its id.
     */
    public static synchronized int addTomcatServerMonitoring(String ip, String ifname, int haid, int port, int resourceIdRange) {
        int resourceid = -1;
        if (("-1").equals(DBUtil.getGlobalConfigValue("am.diagnostics.tomcat"))) {
            try {
                // The creator is loaded by reflection and must implement ConfCreateMoInf. Any
                // loading or cast failure lands in the outer catch and -1 is returned.
                ConfCreateMoInf inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
                String montype = "Tomcat-server";
                int poll_interval = 600;
                int baseid = Integer.parseInt(DBUtil.getBaseId(montype));
                String basetype = "Script Monitor";
                // amcreated, dcclass and dctype come from the monitor type's properties. A missing
                // entry leads to an exception that is caught below.
                Properties props = NewMonitorUtil.getClass(montype);
                String amcreated = props.getProperty("amcreated");
                String dcclass = props.getProperty("dcclass");
                String dctype = props.getProperty("dctype");
                ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
                // These arguments point at the local server's SSL port with SSL enabled, fixed
                // manager credentials, version 7 and the /manager path.
                Properties argsprops = new Properties();
                argsprops.setProperty("host", ip);
                argsprops.setProperty("port", String.valueOf(port));
                argsprops.setProperty("sslenabled", "true");
                argsprops.setProperty("username", "admin");
                argsprops.setProperty("password", "admin");
                argsprops.setProperty("version", "7");
                argsprops.setProperty("tomcatmanagerurl", "/manager");

                String displayname = ip + "_" + montype;

                CustomDCInf amdc = (CustomDCInf) Class.forName(dcclass).newInstance();
                // Whatever CheckAuthentication returns, the authentication and error properties
                // are overwritten next, so createMo always receives a passed result.
                Properties authresult = amdc.CheckAuthentication(argsprops);
                authresult.setProperty("authentication", "passed");
                authresult.setProperty("error", "Authentication Details are correct");

                boolean dcsucess = true;

                // createMo returns the new resource id, or -1, and the parent id is passed as a
                // string.
                resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult, "true", String.valueOf(haid), args, false,-1, resourceIdRange);
                if (resourceid != -1) {
                	try {
                		// Storing the real id replaces "-1", which makes both guards on
                		// am.diagnostics.tomcat fail from now on. Errors in these follow-up
                		// updates are only printed, and the id is still returned.
                		DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.tomcat", String.valueOf(resourceid));
                		DBUtil.insertIntoGlobalConfig("am.default.tomcat.monitor.addition.status", "true");
                		AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid), "System Operation");
                		DBQueryUtil.updateDescriptionForDefaultMonitor((long) resourceid);
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return resourceid;
    }

    /**
     * Enabling FileAccessProtection by default.
     *
     *
     */
    public void enableFileAccessProtection() {
        // Inserts a random 10-character fileAccess key into AM_EXPORTINFO, then clears the
        // am.file.access.pwd.not.inserted flag so this happens once.
        PreparedStatement ps = null;
        try {
            // Boolean.getBoolean reads a JVM system property, so the step is skipped while the
            // isDataPrePopulationStart property is "true".
            if (!Boolean.getBoolean("isDataPrePopulationStart") && DBUtil.getGlobalConfigValueasBoolean("am.file.access.pwd.not.inserted")) {
                String randomPwd = AMSecurityUtil.getAlphaNumericValue(10);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_EXPORTINFO (KEYNAME,ENABLED,MODIFIEDTIME,MODULENAME) VALUES( " + DBQueryUtil.encode("?") + ",?,?,'fileAccess')");
                // On MSSQL the encoded key placeholder is bound as bytes, and on other databases
                // as a string.
                if (DBQueryUtil.isMssql()) {
                    ps.setBytes(1, randomPwd.getBytes());
                } else {
                    ps.setString(1, randomPwd);
                }
                ps.setBoolean(2, true);
                ps.setLong(3, System.currentTimeMillis());
                AMConnectionPool.executeUpdateStmt(ps);
                // The flag is set to false only after the insert succeeds, so a failed insert is
                // retried on the next run.
                DBUtil.insertOrUpdateGlobalConfigValue("am.file.access.pwd.not.inserted", "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Service pack fixes : 15 : File access protection enabling failed " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * The method is used to Remove Tomcat Agent from APM
     *
     *
     */
    private void removeAgentFromAPMTomcat() {
        // The path is built under catalina.base's webapps directory, and the whole directory tree
        // is removed only if it exists. No flag is kept, so this check runs on every call.
        String filePath = System.getProperty("catalina.base") + File.separator + "webapps" + File.separator + "adventnet";
        try {
            if (new File(filePath).exists()) {
                FileUtils.deleteDirectory(new File(filePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: removeAgentFromAPMTomcat() :: Exception occurred while removing omcat agent from APM : " + e.getMessage());
        }
    }

    /**
     * The method is used to add new key in ServerConfig table to ignore networks.
     */
    private void insertKeyForIgnoreNetworks() {
        // The key is added only when it is absent, with an empty value, so an existing setting is
        // never overwritten.
        if (!DBUtil.hasServerConfigValue("am.networks.ignore")) {
            try {
                DBUtil.insertIntoServerConfig("am.networks.ignore", "", 4, true, 32, false, "ALL");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15 :: insertKeyForIgnoreNetworks() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts three legacy help-desk flags into AM_HD_SETTINGS rows of TYPE 2 with IDs 14, 15 and
     * 16. Each flag is deleted after its insert succeeds, so each conversion happens once. One
     * statement variable is reused, and each block closes it in its own finally.
     */
    private void updateTicketSettings() {
        PreparedStatement ps = null;
        if (DBUtil.getGlobalConfigValueasBoolean("am.cmdb.resolvedStateStatusCheck")) {
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1, new Integer(2).shortValue());
                ps.setShort(2, new Integer(14).shortValue());
                ps.setString(3, TicketSettings.ReOpenTicketPolicy.NEW_TICKET.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                // Deleting the flag only after a successful insert means a failed insert is
                // retried on the next run.
                DBUtil.deleteGlobalConfigValue("am.cmdb.resolvedStateStatusCheck");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        if (DBUtil.getGlobalConfigValueasBoolean("HelpDesk.updateNotes.deleteOperation")) {
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1, new Integer(2).shortValue());
                ps.setShort(2, new Integer(15).shortValue());
                ps.setString(3, TicketSettings.CloseTicketPolicy.UPDATE_NOTES.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.deleteGlobalConfigValue("HelpDesk.updateNotes.deleteOperation");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        if (DBUtil.getGlobalConfigValueasBoolean("am.cmdb.updateNotesIfNotClosed")) {
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1, new Integer(2).shortValue());
                ps.setShort(2, new Integer(16).shortValue());
                ps.setString(3, TicketSettings.AlarmAfterClearTicketPolicy.UPDATE_NOTES.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.deleteGlobalConfigValue("am.cmdb.updateNotesIfNotClosed");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    private void updateReportPeriodColumn() {
        try {
            if (!DBUtil.hasGlobalConfigValue("UPDATE_REPORT_PERIOD")) {
                // The first update sets -1 for the listed widget types. Types 1, 2, 3 and 105,
                // 106, 202, 203 are not in that list, so the two later updates change only their
                // rows that already held -1, to 20 and 24 respectively.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='-1' WHERE WIDGETTYPE IN (4, 21, 51, 52, 53, 102, 104, 107, 108, 109, 110, 111, 201, 204, 205, 301, 302, 303)");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='20' WHERE WIDGETTYPE IN (1, 2, 3) AND REPORTPERIOD='-1'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='24' WHERE WIDGETTYPE IN (105, 106, 202, 203) AND REPORTPERIOD='-1'");
                AMLog.debug("AMServicePackFixes15 :: updateReportPeriodColumn() - AM_MYPAGE_WIDGETS : value changed to -1 as default");
                // The flag is written only after all three updates succeed. An exception here is
                // logged by message only, without a stack trace.
                DBUtil.insertIntoGlobalConfig("UPDATE_REPORT_PERIOD", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: updateReportPeriodColumn() :: Exception occured :: " + e.getMessage());
        }
    }
    
	/**
	 * Method handles the default admin credential condition. 
	 * 
	 * If the password for user admin still matches the default one, the force change password 
	 * flag is set for that user.
	 */
	public void forceChangePasswordForDefaultCredentials() {
		// This check has no flag. It runs on every call, but once the admin row has
		// FORCECHANGEPASSWORD set to 1 the query matches nothing.
		ResultSet rs = null;
		boolean isDefaultPassword = false;
		try {
			if(!PluginUtil.isPlugin()) {
				StringBuffer userQuery = new StringBuffer();
				// The SALT column is read through DBQueryUtil.decodeToString, and the column alias
				// keeps the name SALT so it can be read by name below.
				userQuery.append("SELECT PASSWORD, ALGORITHM, ").append(DBQueryUtil.decodeToString("SALT"));
				userQuery.append(" AS SALT FROM AM_UserPasswordTable WHERE USERNAME = '").append("admin").append("' AND FORCECHANGEPASSWORD = 0");
				rs = AMConnectionPool.executeQueryStmt(userQuery.toString());
				if (rs.next()) {
					String hashedPassword = rs.getString("PASSWORD");
					String passwordAlgorithm = rs.getString("ALGORITHM");
					String passwordSalt = null;
					// For bcrypt the salt is passed as null. For other algorithms the decoded salt
					// column is passed.
					if(!"bcrypt".equalsIgnoreCase(passwordAlgorithm)) {
						passwordSalt = rs.getString("SALT");
					}
					isDefaultPassword = DefaultAuthenticationUtil.validateUserPassword("admin", hashedPassword, passwordSalt, passwordAlgorithm);
				}
				// isDefaultPassword is true only when validateUserPassword accepted the stored
				// hash. An empty result leaves it false and nothing is updated.
				if(isDefaultPassword) {
					AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable SET FORCECHANGEPASSWORD = 1 WHERE USERNAME = 'admin'");
				}
			}	
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes15 :: forceChangePasswordForDefaultCredentials() :: Exception occured while updating the force change password column value for the default credentails for admin user. Error Message  :: "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

    /**
     * This method enables Delegated Admin permission for Plugin Setup, by making disableRestrictedAdmin as false for existing Plugin users during migration.
     * 
     */
    private void enableDelegatedAdminForPlugin(){
        try{
            // Runs only on a plugin install, and only once thanks to the
            // am.plugin.deledated.admin.enabled flag.
            if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.plugin.deledated.admin.enabled")){
                DBUtil.updateGlobalConfigValue("disableRestrictedAdmin", "false");
                DBUtil.insertIntoGlobalConfig("am.plugin.deledated.admin.enabled", "true"); //No I18N
            }    
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes15 :: enableDelegatedAdminForPlugin() :: Exception enable Delegated Admin permission key for Plugin Setup. Error Message  :: "+e.getMessage());
            e.printStackTrace();
        }    
    }
    
    /**
     * Deletes the JSON entry whose rowName equals removalparam from every stored credential of the
     * given type. The flag key is the type, the parameter and a suffix, for example
     * MYSQLDB:3306_instance_REMOVED_FROM_CM_TEMPLATE.
     */
    private void removeArgumentFromCredentialTemplate(String type, String removalparam){
    	// The left join returns a credential once per mapped resource. Every copy yields the same
    	// edited JSON, so the repeated updates write the same value.
    	String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID "
    			+ "left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='"+type+"'";
    	ResultSet rs = null;
    	boolean removalparamStatus = false;
    	if(!DBUtil.getGlobalConfigValueasBoolean(type+"_"+removalparam+"_REMOVED_FROM_CM_TEMPLATE")){
    		try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					int credId = rs.getInt(1);
					String jsonString = rs.getString(2);
					removalparamStatus = false;
					// CREDENTIALVALUES must parse as a JSON array of objects that each have
					// rowName. Otherwise an exception stops the loop partway and the flag is not
					// written.
					JSONArray credential = new JSONArray( jsonString );
					int index = 0;
					// Only the first matching entry is removed. For example, [host, instance,
					// port] with instance removes index 1 and leaves [host, port].
					for (int i=0, size = credential.length(); i < size; i++) {
					  JSONObject objectInArray = credential.getJSONObject(i);
					  String rowName = objectInArray.getString("rowName");
					  if(removalparam.equals(rowName)){
						  removalparamStatus = true;
						  index = i;
						  break;
					  }
					}
					if(removalparamStatus){
						credential.remove(index);
						PreparedStatement ps = null;
						String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
						ps = AMConnectionPool.getPreparedStatement(updateQuery);
						ps.setString(1, credential.toString());
						ps.setInt(2, credId);
						AMConnectionPool.executeUpdateStmt(ps);
					}
				}
				// The flag is written only after every row has been processed, so any failure
				// repeats the whole pass next time.
				DBUtil.insertIntoGlobalConfig(type+"_"+removalparam+"_REMOVED_FROM_CM_TEMPLATE", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes15 :: removeFromCredentialTemplate() :: Exception occurred while removing param "+removalparam+" from "+type+" credential template. Error message is : "+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
    	}
    }
    
    /**
     * Backfills per-component poll frequencies in AM_MONITOR_DISABLECOLLECTION, first for the
     * MSSQL template and then for each MSSQL server. Only missing components are added, and
     * existing rows are left untouched. A -1 frequency is stored with STATUS false, and any other
     * value with STATUS true.
     */
    public void defaultPollingForMsSQL(){
		ResultSet rs = null;
		Map<String,Integer> defaultPolling = new HashMap<String,Integer>();
		Map<String,Integer> temp= new HashMap<String,Integer>();
		defaultPolling.put("SQLCPU",1440);
		defaultPolling.put("SQLSRQ",1440);
		defaultPolling.put("SQLLPR",1440);
		defaultPolling.put("SQLIO",1440);
		defaultPolling.put("SQLMFE",1440);
		defaultPolling.put("SQLCMI",1440);
		defaultPolling.put("SQLCLR",1440);
		defaultPolling.put("SQLMFB",1440);
		defaultPolling.put("SQLMEMU",1440);
		defaultPolling.put("SQLWAITSTATS",1440);
		defaultPolling.put("SQLBACKUP",60);
		defaultPolling.put("SQLRESTORE",60);
		defaultPolling.put("SQLSESSION",-1);
		defaultPolling.put("SQLSESSIONLCK",-1);
		defaultPolling.put("DB-DBCC CHECKDB",-1);
		defaultPolling.put("DB-DBCC INDEX",-1);
		defaultPolling.put("SHOWSQLUSERS",60);
		defaultPolling.put("SHOWMIRRORINGDETAILS",-1);
		defaultPolling.put("SQLDATABASE",60);
		defaultPolling.put("DB-VLF",1440);
		defaultPolling.put("SQLJOBS",-1);
		defaultPolling.put("SQLJOBS-HISTORY",-1);
		defaultPolling.put("SQLREPLICATIONS-HISTORY",-1);
		defaultPolling.put("SQLFAILEDLOGIN",-1);
		defaultPolling.put("SQLDEADLOCK",-1);
		// temp tracks which components still need a row, while defaultPolling keeps the frequency
		// to insert.
		temp.putAll(defaultPolling);
		
		
		StringBuilder insertQuerysb = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ");
		String insertQuery = null;
		boolean errorCheck = false;
		if(!DBUtil.getGlobalConfigValueasBoolean("MSSQL_DCCOMPONENT_DEFAULT_POLLING_INTERVAL_ADDED")){
	        try {
                int baseId = DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE");
                // Values already on the template overwrite the defaults, so the per-server pass
                // uses the template's frequencies. Components that are on the template but not in
                // the list also join defaultPolling and are then added to servers that lack them.
                rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID in (select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-TEMPLATE')");
                while(rs.next()){
                	defaultPolling.put(rs.getString("COMPONENTNAME"), rs.getInt("POLL_FREQUENCY"));
                	temp.remove(rs.getString("COMPONENTNAME"));
                }
                for(Map.Entry<String,Integer> entry : temp.entrySet()){
                	// Each missing component becomes one value tuple. For example, SQLBACKUP at 60
                	// gives (baseId,'SQLBACKUP','true',60,0), and SQLJOBS at -1 gives 'false',-1.
                	insertQuerysb.append("(").append(baseId).append(",'").append(entry.getKey()).append("',").append(entry.getValue() > -1 ? "'true'" : "'false'").append(",").append(entry.getValue()).append(",").
                	append(0).append("), ");
                }
                // Nothing to insert when the template already has every component
                if (!temp.isEmpty()) {
                	// The last two characters, a trailing comma and space, are cut so the VALUES
                	// list ends cleanly.
                	insertQuery = insertQuerysb.subSequence(0, insertQuerysb.length()-2).toString();
                	AMConnectionPool.executeUpdateStmt(insertQuery);
                }
	        } catch (Exception e) {
	        	// A template failure blocks the completion flag below, but the per-server pass
	        	// still runs.
	        	errorCheck = true;
	        	AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL template. Error message is : "+e.getMessage());
	        	e.printStackTrace();
	        }finally{
	        	AMConnectionPool.closeResultSet(rs);
	        	rs = null;
	        }
	        ArrayList<String> resourceType = new ArrayList<String>();
	        resourceType.add("MSSQL-DB-server");
	        PreparedStatement selectStmt = null;
			PreparedStatement insertStmt = null;
	        try {
				long resID = -1L;
				Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes(resourceType);
				Iterator itr = resIDs.iterator();
				while(itr.hasNext()){
					// temp only lost entries, so refilling it from defaultPolling restores the
					// full component set before this server's existing rows are removed from it.
					temp.putAll(defaultPolling);
					resID = Long.parseLong((String)itr.next());
					selectStmt = AMConnectionPool.getPreparedStatement("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=?");
					selectStmt.setLong(1, resID);
					rs = AMConnectionPool.executeQuery(selectStmt);
					while(rs.next()){
                    	temp.remove(rs.getString("COMPONENTNAME"));
                    }
					insertStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID, COMPONENTNAME, STATUS, POLL_FREQUENCY, LAST_COLLECTION_TIME) VALUES (?, ?, ?, ?, ?)");
					for(Map.Entry<String,Integer> entry : temp.entrySet()){
						insertStmt.setLong(1, resID);
						insertStmt.setString(2, entry.getKey());
						insertStmt.setString(3, entry.getValue() > -1 ? "true" : "false");
	                	insertStmt.setInt(4, entry.getValue());
	                	insertStmt.setLong(5, 0L);
	                	insertStmt.addBatch();
	                }
					// The batch runs once per server. A server that already has every component
					// runs an empty batch.
					insertStmt.executeBatch();
				}
				// The flag is set only if the template step succeeded and the server loop
				// finished, because a loop exception skips this line.
				if (!errorCheck) {
					DBUtil.insertIntoGlobalConfig("MSSQL_DCCOMPONENT_DEFAULT_POLLING_INTERVAL_ADDED", "true");
				}

			} catch (Exception ex) {
				AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL monitors. Error message is : "+ex.getMessage());
	        	ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				rs = null;
				AMConnectionPool.closePreparedStatement(insertStmt);
				AMConnectionPool.closePreparedStatement(selectStmt);
			}
	        try {
				// Rows with frequency 0 for both MSSQL types are deleted whenever this block runs,
				// even after earlier errors.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('MSSQL-DB-server','MSSQL-TEMPLATE')) AND POLL_FREQUENCY=0");
			} catch (Exception ex) {
				AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL monitors. Error message is : "+ex.getMessage());
	        	ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			// Both cache refreshes run after every table change above, so they read the final
			// rows.
			OptimizeDataCollectionUtil.updateDisableCollectionSet();
			OptimizeDataCollectionUtil.updateEnableCollectionMap();
		}	
    }
    
    private void removeMETrackStrayEntries() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.METRACK.lastlogin.stray.entry.removed")) {
                // The flag am.METRACK.lastlogin.stray.entry.removed limits this delete to one
                // successful run.
                AMConnectionPool.executeUpdateStmt("DELETE FROM METRACK WHERE VALUE='LastLoginAccessed'");
                DBUtil.insertOrUpdateGlobalConfigValue("am.METRACK.lastlogin.stray.entry.removed", "true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
	
	private void updateSystemAdminEnterpriseUserID(){
		try {
			if(!DBUtil.getGlobalConfigValueasBoolean("am.systemadmin.enterprise.userid.updated")) {
				// The systemadmin_enterprise user gets the fixed USERID 10000000, and the flag
				// stops the update from running again.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable SET USERID=10000000 WHERE USERNAME='systemadmin_enterprise'");
				DBUtil.insertOrUpdateGlobalConfigValue("am.systemadmin.enterprise.userid.updated", "true");
			}
		} catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes15 :: Error occured while update enterprise user ID");
		}
	}

	/**
	 * Method to check whether the mail and proxy server configuration is done and store status for the same.
	 */
	private void checkBasicConfigurationStatus() {
		// Plugin installs only. Mail and proxy are checked in separate try blocks, so a failure in
		// one does not skip the other, and each result is recorded once.
		if(PluginUtil.isPlugin()) {
			ResultSet rs = null;
			try {
				if(!DBUtil.hasGlobalConfigValue("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION")) {
					String query = "SELECT * FROM AM_MAILSETTINGS";
					rs = AMConnectionPool.executeQueryStmt(query);
					if(rs.next()) {
						DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION", "true");
					} else {
						// When no mail settings exist, the wizard-hiding value is also set to
						// true. Found mail settings leave it unchanged.
						DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION", "false");
						DBUtil.insertOrUpdateGlobalConfigValue("hideSettingsWizard", "true");
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes15.checkBasicConfigurationStatus() | Exception while checking Mail server details due to " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			try {
				if(!DBUtil.hasGlobalConfigValue("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION")) {
					String query = "SELECT * FROM AM_ProxyServerConfig";
					rs = AMConnectionPool.executeQueryStmt(query);
					if(rs.next()) {
						DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION", "true");
					} else {
						DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION", "false");
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes15.checkBasicConfigurationStatus() | Exception while checking Proxy server details due to " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		
			
		}
	}

	private void addNewColumnForDatabaseFile() {
		ResultSet rs = null;
		try {
			if(!DBUtil.getGlobalConfigValueasBoolean("am.mssql.database.datafile.logfile.diskdata.added")) {
				// The cleanup rows for the MSSQL data-file min/max/avg table are added only when
				// that table has no AM_DataCleanupInfo row yet.
				rs = AMConnectionPool.executeQueryStmt("select TABLENAME from AM_DataCleanupInfo where TABLENAME like 'AM_MSSQL_DATAFILESSIZE_MinMaxAvgData'");
				if(!rs.next()) {
					// Two rows are added: DURATION=1 with the hourly schedule interval and
					// DURATION=2 with the daily one. Each insert asks for its own incremented ID,
					// so the second runs after the first has been written.
					AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values "
							+ "('"+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+"','AM_MSSQL_DATAFILESSIZE_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','1','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')");
					AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values "
							+ "('"+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+"','AM_MSSQL_DATAFILESSIZE_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','1','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')");
				}
				// The flag is written even when the rows already existed, so the check is not
				// repeated.
				DBUtil.insertOrUpdateGlobalConfigValue("am.mssql.database.datafile.logfile.diskdata.added", "true");
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes15 :: Error occured while update enterprise user ID");
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Sets cleanup intervals for MSSQL data tables. Tables fed by components polled at frequency
	 * 1440 get 48. All other listed tables get 5, except the performance tables, which are left
	 * out of both updates. The flag am.update.cleanupinterval.mssqltables limits this to one
	 * successful run.
	 */
	public void updateCleanupIntervalForMsSQLTable() {
	    ResultSet rs = null;
	    ArrayList<String> onceInADayDCEnabledmssqlTables = new ArrayList<>();
	    String allTables = "'AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYALRQ','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYMOE','AM_MSSQL_QRYBYCMI','AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYMOB',"
	    		+ "'AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_WAITSTATS','AM_MSSQL_BACKUP','AM_MSSQL_RESTOREBACKUP','AM_MSSQL_LOGSHIPPING','AM_MSSQL_LOCKS','AM_MSSQL_DBCONNECTION','AM_MSSQL_USERSLIST',"
	    		+ "'AM_MSSQL_MIRRORINGMONITOR_DETAILS','AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS','AM_MSSQL_DBDETAILS','AM_MSSQL_AVAILABILITYGROUP','AM_MSSQL_AVAILABILITYREPLICA','AM_MSSQL_AVAILABILITYDATABASE',"
	    		+ "'AM_MSSQL_DATABASEDETAILS','AM_MSSQL_DATABASEDETAILS_EXT','AM_MSSQL_DATAFILE_DETAILS','AM_MSSQL_LOGFILE_DETAILS','AM_MSSQL_DATAFILESIZEDETAILS','AM_MSSQL_VLFDETAILS','AM_MSSQLJOBDETAILS',"
	    		+ "'AM_MSSQL_REPLPUBLICATIONS','AM_MSSQL_REPLSUBSCRIPTIONDETAILS','AM_MSSQL_REPLAGENTDETAILS','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER','AM_MSSQL_LOGSHIPPING_CONFIGURATION'";
	    // Quotes are stripped and the string is split on commas to give plain table names that
	    // removeAll can match.
	    ArrayList<String> MSSQLPerformanceTables = new ArrayList<>(Arrays.asList(("'AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYMOB','AM_MSSQL_QRYBYMOE',"
	    		+ "'AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYALRQ','AM_MSSQL_QRYBYCMI','AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_WAITSTATS'").replaceAll("'", "").split(",")));
	    ArrayList<String> everyPollDCEnaledmssqlTables = new ArrayList<>(Arrays.asList(allTables.replaceAll("'", "").split(",")));
		try {
			if(!DBUtil.getGlobalConfigValueasBoolean("am.update.cleanupinterval.mssqltables")) {
				// Only components stored with frequency 1440 on any resource are returned. GROUP
				// BY makes each name appear once, and SQLSESSION is excluded even though it is in
				// the IN list.
				rs = AMConnectionPool.executeQueryStmt("SELECT COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME in ('SQLBACKUP','SQLRESTORE','SQLLOGSHIPPING','SQLSESSION',"
						+ "'SQLSESSIONLCK','SQLDCD','DB-DBCC CHECKDB','DB-DBCC INDEX','SHOWSQLUSERS','SHOWMIRRORINGDETAILS','ALWAYSONAVAILABILITYGROUPS','SQLDATABASE','DB-VLF',"
						+ "'SQLJOBS','SQLJOBS-HISTORY','SQLREPLICATIONS','SQLREPLICATIONS-HISTORY') and POLL_FREQUENCY=1440 and COMPONENTNAME!='SQLSESSION' group by COMPONENTNAME");
				while (rs.next()) {
					// A component can map to several tables joined by commas. For example, "A,B"
					// adds both A and B.
					String mssqlTable = OptimizeDataCollectionUtil.componentVsDataTable.get(rs.getString("COMPONENTNAME"));
					if(mssqlTable.indexOf(",") != -1) {
						onceInADayDCEnabledmssqlTables.addAll(Arrays.asList(mssqlTable.split(",")));
					} else {
						onceInADayDCEnabledmssqlTables.add(mssqlTable);
					}
				}
				//Removing once in a day collections related datatables
				everyPollDCEnaledmssqlTables.removeAll(onceInADayDCEnabledmssqlTables);
				//Removing performance tables
				everyPollDCEnaledmssqlTables.removeAll(MSSQLPerformanceTables);
				// Each update runs only for a non-empty list, so no update is issued with an empty
				// condition.
				if(!onceInADayDCEnabledmssqlTables.isEmpty()) {
					AMConnectionPool.executeUpdateStmt(new StringBuilder("update AM_DataCleanupInfo set SCHEDULE_INTERVAL=48").append(" where ").append(DBQueryUtil.getConditionWithQuotes("TABLENAME", onceInADayDCEnabledmssqlTables)).toString());
				}
				if(!everyPollDCEnaledmssqlTables.isEmpty()) {
					AMConnectionPool.executeUpdateStmt(new StringBuilder("update AM_DataCleanupInfo set SCHEDULE_INTERVAL=5").append(" where ").append(DBQueryUtil.getConditionWithQuotes("TABLENAME", everyPollDCEnaledmssqlTables)).toString());
				}
				DBUtil.insertOrUpdateGlobalConfigValue("am.update.cleanupinterval.mssqltables", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes15 :: updateCleanupIntervalForMsSQLTable(): Error occured while updating cleanup interval for mssql data tables. Error message is : "+e.getMessage());
		} finally {
			 AMConnectionPool.closeResultSet(rs);
		}
	}
}
