package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mysql.util.MySQLInnoDBClusterUtil;
import com.adventnet.appmanager.mysql.util.MySQLServerUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBMonitorConnectionUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

// Collects performance, configuration, database, replication, session, top query and user data
// from MySQL and MariaDB servers.
public class MySqlDataCollector implements ApplnDataCollectionInf {

    /**
     * Resource IDs whose server variables were already read by this instance. A resource is read
     * again only when it is missing here or the server looks restarted.
     */
    private ArrayList alreadycollected = new ArrayList<>();
    /**
     * Static so that the public key retrieval flag, once set after an RSA key error, carries over
     * to every later poll of that resource.
     */
    public static HashMap<Integer, String> publicKeyRetrieval = new HashMap<>();
    AMThresholdApplier apply = new AMThresholdApplier();

    /**
     * Shared by every instance and keyed by resource name: holds the collection time of the last
     * poll that reached the end. Rates and deltas are measured from that time, so removing an
     * entry makes the next poll start again from zero values.
     */
    static Hashtable conftable = new Hashtable<>();
    /**
     * Key cache block size per resource name, saved when variables are read. Needed later to turn
     * Key_blocks_used into bytes.
     */
    static Properties cacheblocksize = new Properties();
    /**
     * Looked up with "MySQL8AndAbove" or "MySQLBelow8", then "MASTER_QUERY" or "SLAVE_QUERY", to
     * pick the replication status statements for the server version.
     */
    private static final Map<String, Map<String, String>> MYSQLREPLSLAVECOLUMNNAMEBYVERSION = new HashMap<>();

    @Override
    public ApplnData[] getCollectedData(CollectData coldata) {
        ApplnData[] applnData = null;
        String errMsg = null;
        int resourceId = -1;
        int availabilityStatus = 0;
        Integer mysqlVersion = 5;
        boolean removeDcTimeCache = false;
        long collectionTime = System.currentTimeMillis();
        boolean clearAlertForGroupMember = false;
        boolean isGroupMember = false;
        String slaveStatus = null;
        boolean highEndVersion = false;
        boolean clearAlertForSlavRepl = false;
        boolean isMariaDB = false;
        boolean isSysDBinstalled = false;
        String monitorErrorMsg = null;
        try {
            // The next poll time in milliseconds. For example, a 300 s interval adds 300000.
            long nextpoll = collectionTime + coldata.getPollInterval() * 1000;
            Connection connection = null;
            Statement stmt = null;
            ResultSet rs = null;
            long connectiontime = -1;
            Vector datavector = new Vector();
            ResourceConfig obj = (ResourceConfig) coldata;
            resourceId = obj.getresourceID();
            AMResourceConfigUtil.getDriverType((long) resourceId);
            // During maintenance, the baseline time is removed so the first poll after it does not
            // compute rates over the whole gap.
            if (DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 115, collectionTime)) {
                removeDcTimeCache = true;
                conftable.remove(obj.getResourceName());
                Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.maintenance", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }
            if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))){
                removeDcTimeCache = true;
                conftable.remove(obj.getResourceName());
                Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.unmanaged", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }

            AMThresholdApplier apply = new AMThresholdApplier();
            Properties mySqlperf = new Properties();
            Properties queryStats = new Properties();
            Properties Mysqlmemory = new Properties();
            String resourceName = obj.getHostName();
            int port = obj.getApplnDiscPort();
            int configured = obj.getDcStarted();
            // Without full collection, only reachability is checked by discovery. Availability,
            // response time and health are recorded, and no data is returned.
            if (!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getresourceID()))) {
                configured = 1;
                System.out.println("Is Full Data Collection is false for " + resourceName);
            } else {
                System.out.println("Is Full Data Collection is true for " + resourceName);
            }
            if (configured == 1) {
                ResourceTypeIfc resTypeIfc = null;
                DiscoveryInfo discInfo = new DiscoveryInfo();
                discInfo.setTargetAddress(resourceName);
                discInfo.setPortNo(port);
                boolean result = false;
                long start = System.currentTimeMillis();
                try {
                    // Discovery is loaded by class name. Any failure is treated as not reachable.
                    resTypeIfc = (ResourceTypeIfc) (Class.forName("com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery")).newInstance();
                    result = resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long end = System.currentTimeMillis();
                long responsetime = end - start;
                if (result) {
                    apply.applyThreshold(obj.getresourceID(), 3171, 5L, collectionTime, FormatUtil.getString("am.datacollection.success") + "<br>");
                    apply.applyThreshold(obj.getresourceID(), 115, 1L, collectionTime);
                    apply.applyThreshold(obj.getresourceID(), 101, responsetime, collectionTime);
                    new AMRCAnalyser().applyRCA(obj.getresourceID(), 116, collectionTime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1, 5, responsetime, collectionTime);
                } else {
                    apply.applyThreshold(obj.getresourceID(), 115, 0L, collectionTime);
                    new AMRCAnalyser().applyRCA(obj.getresourceID(), 116, collectionTime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 0, 1, -1L, collectionTime);
                }
                Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.success", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }
            int availability = 5;
            try {
                String allowPublicKeyRetrieval = null;
                String driverTypeForMonitorConnection = AMResourceConfigUtil.getDriverType((long) resourceId);
                if(driverTypeForMonitorConnection.equals("mysqldriver")) {
                    if (MySQLServerUtil.mysqlDriverClassName == null){
                        MySQLServerUtil.mysqlDriverClassName = MySQLServerUtil.getMySQLDriverClassName();
                    }
                }
                // Only the exact marker value turns on public key retrieval; any other value
                // leaves the option null.
                if(publicKeyRetrieval.containsKey(resourceId) && publicKeyRetrieval.get(resourceId).equals("allowPublicKeyRetrieval")) {
                    allowPublicKeyRetrieval = "true";
                }
                long starttime = System.currentTimeMillis();
                connection = MySQLServerUtil.getConnection(obj, allowPublicKeyRetrieval, driverTypeForMonitorConnection);
                long endtime = System.currentTimeMillis();
                connectiontime = endtime - starttime;
                mySqlperf.setProperty("CONNECTIONTIME", String.valueOf(connectiontime));
                apply.applyThreshold(obj.getresourceID(), 3171, 5L, collectionTime, FormatUtil.getString("am.datacollection.success") + "<br>");
            } catch (ClassNotFoundException cnfe) {
                String errorMsg = FormatUtil.getString("am.webclient.hostdiscovery.mysql.addmonitor.classpath.error");
                Constants.updateErrors(obj.getresourceID(), "error", errorMsg, collectionTime, nextpoll, -1, collectionTime);
                int health = -1;
                apply.applyThreshold(obj.getresourceID(), 3171, 1L, collectionTime, errorMsg);
                apply.applyThreshold(obj.getresourceID(), 115, 1L, collectionTime);
                conftable.remove(obj.getResourceName());
                cacheblocksize.remove(obj.getResourceName());
                applnData = new ApplnData[0];
                health = new AMRCAnalyser().applyRCA(obj.getresourceID(), 116, collectionTime);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1, health, connectiontime, collectionTime);
                AMLog.fatal("MySQL : Connection failed while trying to connect to MySQL at " + resourceName + " running at port " + port + " with user name : " + obj.getUserName() + " (Database Name : " + obj.getDatabaseName() + " ) due to " + cnfe.getMessage());
                return applnData;
            } catch (SQLException e) {
                String error = e.getMessage();
                if(error!=null && !error.isEmpty() && (error.contains("Public Key Retrieval is not allowed") || error.contains("RSA public key is not available client side"))) {
                    publicKeyRetrieval.put(resourceId, "allowPublicKeyRetrieval");
                    // Retries the whole poll once the flag is stored. The next connect passes
                    // allowPublicKeyRetrieval "true", so this path is not taken twice for the same
                    // error.
                    return getCollectedData(coldata);
                }
                String exception = e.getMessage();
                // Keeps only the text before the first '*'. For example, "Access denied*trace"
                // shows as "Access denied".
                int i = e.getMessage().indexOf("*");
                if (i != -1) {
                    exception = error.substring(0, error.indexOf("*"));
                } else {
                    exception = e.getMessage();
                }
                // A known MySQL error maps to its own availability status and message. Otherwise
                // availability stays 0 and the raw driver text is shown, HTML-encoded.
                Properties errorProps = DBMonitorConnectionUtil.getMySQLErrorProps(error);
                if (!errorProps.isEmpty()) {
                    availabilityStatus = Integer.parseInt(errorProps.getProperty("availabilityStatus", "0"));
                    errMsg = errorProps.getProperty("errorMessage");
                } else {
                    errMsg = FormatUtil.getString("am.unabletoconnect.mysql") + " <br>Error Message:<br> " + AMSecurityUtil.encodeHTML(exception);
                }

                Constants.updateErrors(obj.getresourceID(), "error", errMsg, collectionTime, nextpoll, -1, collectionTime);
                int health = -1;
                apply.applyThreshold(obj.getresourceID(), 3171, 1L, collectionTime, error);
                apply.applyThreshold(obj.getresourceID(), 115, availabilityStatus, collectionTime, errMsg);
                conftable.remove(obj.getResourceName());
                cacheblocksize.remove(obj.getResourceName());
                applnData = new ApplnData[0];
                health = new AMRCAnalyser().applyRCA(obj.getresourceID(), 116, collectionTime);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), availabilityStatus, health, connectiontime, collectionTime);
                AMLog.fatal("MySQL : Connection failed while trying to connect to MySQL at " + resourceName + " running at port " + port + " with user name : " + obj.getUserName() + " (Database Name : " + obj.getDatabaseName() + " ) due to " + e.getMessage());
                e.printStackTrace();
                return applnData;
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("MySqlDataCollector : getCollectedData : Exception while getting connection : " + e.getMessage());
            }

            // The connection stays null when a non-SQL exception was only logged above. The else
            // branch at the end then marks the monitor unavailable.
            if (connection != null) {
                mysqlVersion = connection.getMetaData().getDatabaseMajorVersion();
                mySqlperf.setProperty("MYSQLVERSION", mysqlVersion.toString());
                try {
                    // && binds tighter than ||, so this reads as (5 and minor >= 7) or 8 and
                    // above. For example, 5.6 is false, 5.7 is true and 8.0 is true.
                    if (connection.getMetaData().getDatabaseMajorVersion() == 5 && connection.getMetaData().getDatabaseMinorVersion() >= 7 || connection.getMetaData().getDatabaseMajorVersion() >= 8) {
                        highEndVersion = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("Error occured while trying to find whether mysql is highEndVersion or not." + e.getMessage());
                }

                // Check if server is MariaDB
                try {
                    String dbVersion = connection.getMetaData().getDatabaseProductVersion();
                    if (dbVersion != null && dbVersion.contains("MariaDB")) {
                        isMariaDB = true;
                    }
                } catch (Exception e) {
                    AMLog.debug("MySqlDataCollector : getCollectedData() :: Error while detecting MariaDB via JDBC metadata: " + e.getMessage());
                    // Fallback: check the version stored in the configuration details
                    try {
                        String ver = DBUtil.getConfigurationDetails(String.valueOf(obj.getresourceID()), "5258");
                        if (ver != null && ver.contains("MariaDB")) {
                            isMariaDB = true;
                        }
                    } catch (Exception ex) {
                        AMLog.debug("MySqlDataCollector : getCollectedData() :: Error while detecting MariaDB via config DB fallback: " + ex.getMessage());
                    }
                }
                // InnoDB Cluster discovery runs only for MySQL 5.7 and above, never for MariaDB,
                // and only when it is enabled for the resource.
                if (highEndVersion && !isMariaDB) {
                    String discoverCluster = AMResourceConfigUtil.getDiscoverClusterStatus((long) resourceId);
                    if ("true".equalsIgnoreCase(discoverCluster)) {
                        long discoveryStartTime = System.currentTimeMillis();
                        boolean discoveryStatus = MySQLInnoDBClusterUtil.discoverMySQLInnoDBCluster(connection, resourceId);
                        long discoveryEndTime = System.currentTimeMillis();
                        if (discoveryStatus) {
                            AMLog.debug("MySQL : MySQL InnoDB Cluster discovery check using " + resourceId + " started @ " + FormatUtil.formatDT("" + discoveryStartTime) + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                        } else {
                            AMLog.debug("MySQL : No cluster discovery properties found for this resource =>" + resourceId);
                        }
                    }
                }
                int rawdatacleanuptime = AMAutomaticPortChanger.rawDataRetentionTime;
                try {
                    stmt = connection.createStatement();
                } catch (Exception e) {
                    conftable.remove(obj.getResourceName());
                    cacheblocksize.remove(obj.getResourceName());
                    AMLog.warning("MySQL : Problem in creating the Statement");
                }
                try {
                    String statusquery;
                    statusquery = "SHOW /*!50002 GLOBAL */ STATUS";
                    // The query cache counters start at -1 so that servers which do not report
                    // them keep -1. The hit-rate step later skips the calculation when all three
                    // are -1.
                    Mysqlmemory.setProperty("QCACHEHITS", "-1");
                    Mysqlmemory.setProperty("QCACHEINSERTS", "-1");
                    Mysqlmemory.setProperty("QCACHENOTCACHED", "-1");
                    rs = stmt.executeQuery(statusquery);
                    while (rs.next()) {
                        if (rs.getString("Variable_name").equals("Questions")) {
                            mySqlperf.setProperty("TOTALREQUESTS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Bytes_received")) {
                            mySqlperf.setProperty("TOTALBYTESRECEIVED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Bytes_sent")) {
                            mySqlperf.setProperty("TOTALBYTESSEND", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Threads_connected")) {
                            mySqlperf.setProperty("OPENCONNECTIONS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Aborted_connects")) {
                            mySqlperf.setProperty("TOTALABORTEDCONNECTIONS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Aborted_clients")) {
                            mySqlperf.setProperty("TOTALABORTEDCLIENTS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Threads_running")) {
                            mySqlperf.setProperty("THREADSUSED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Threads_cached")) {
                            mySqlperf.setProperty("THREADSINCACHE", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Table_locks_immediate")) {
                            mySqlperf.setProperty("TOTALIMMEDIATELOCKS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Table_locks_waited")) {
                            mySqlperf.setProperty("TOTALLOCKSWAIT", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Key_reads")) {
                            Mysqlmemory.setProperty("KEYREADS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Key_read_requests")) {
                            Mysqlmemory.setProperty("KEYREADREQUESTS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Key_blocks_used")) {
                            Mysqlmemory.setProperty("KEYBLOCKSUSED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Qcache_hits")) {
                            Mysqlmemory.setProperty("QCACHEHITS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Qcache_inserts")) {
                            Mysqlmemory.setProperty("QCACHEINSERTS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Qcache_not_cached")) {
                            Mysqlmemory.setProperty("QCACHENOTCACHED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Com_delete")) {
                            queryStats.setProperty("ROWS_DELETED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Com_insert")) {
                            queryStats.setProperty("ROWS_INSERTED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Com_select")) {
                            queryStats.setProperty("ROWS_SELECTED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Com_update")) {
                            queryStats.setProperty("ROWS_UPDATED", String.valueOf(rs.getLong("Value")));
                        }
                        // Slave_running is only a starting value. For 5.7+ MySQL slaves it is
                        // replaced by SERVICE_STATE further down.
                        if (rs.getString("Variable_name").equals("Slave_running")) {
                            slaveStatus = rs.getString("Value");
                        }
                    }
                    rs.close();
                } catch (Exception e) {
                    AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Problem in collecting the data for the Status of the MySql Server");
                    Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.mysqldc.status.problem") + "<br>Error Message:<br>" + AMSecurityUtil.encodeHTML(e.getMessage()), collectionTime, nextpoll, -1, collectionTime);
                    AMLog.debug("MySQL : Problem in collecting the data for the Status of the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                    e.printStackTrace();
                    try {
                        rs.close();
                    } catch (Exception ex) {
                        rs = null;
                    }
                    // A failed status read ends the poll without storing a collection time, so the
                    // previous baseline stays.
                    return null;
                }
                int maxConnCount = -1;
                // Defaults to one poll interval back, for example 300 s before now at a 300 s
                // interval. A stored last collection time replaces it.
                long lastCollectionTime = collectionTime - (coldata.getPollInterval() * 1000);
                if (conftable.containsKey(obj.getResourceName())) {
                    lastCollectionTime = (Long) conftable.get(obj.getResourceName());
                }

                // Server variables are read on the first poll of this instance and again after a
                // detected restart. The restart check gets its own statement so the shared one
                // stays free.
                if (!alreadycollected.contains(obj.getresourceID()) || isMySQLServerRestarted(lastCollectionTime, connection.createStatement(), highEndVersion)) {
                    try {
                        AMLog.debug("=========================The Datacollection for all Tables except Database table is started===========================");
                        String variablequery = "show variables";
                        Properties mysqldetails = new Properties();
                        HashMap confdetails = new HashMap();
                        rs = stmt.executeQuery(variablequery);
                        String confKey = null;
                        while (rs.next()) {
                            if (rs.getString("Variable_name").equals("key_cache_block_size")) {
                                mysqldetails.setProperty("KEYCACHEBLOCKSIZE", rs.getString("Value"));
                            }
                            confKey = rs.getString("Variable_name");
                            // Only variables listed in DBUtil.type3Attributes are kept, stored
                            // under their mapped attribute ID.
                            if (DBUtil.type3Attributes.containsKey(confKey)) {
                                confdetails.put((String) DBUtil.type3Attributes.get(confKey), rs.getString("Value"));
                            }
                        }
                        rs.close();
                        // Attribute 5208 holds the connection limit that connectionPct is based
                        // on.
                        maxConnCount = Integer.parseInt((String) confdetails.get("5208"));
                        NewMonitorUtil.insertConfigurationDetails(confdetails, obj.getresourceID(), collectionTime, true);
                        alreadycollected.add(Integer.valueOf(obj.getresourceID()));

                        // Stored per resource name for the key buffer calculation in later polls.
                        cacheblocksize.setProperty(obj.getResourceName(), mysqldetails.getProperty("KEYCACHEBLOCKSIZE"));
                    } catch (Exception e) {
                        AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), FormatUtil.getString("am.mysqldc.problem"));
                        Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.mysqldc.problem") + "<br>" + FormatUtil.getString("Error Message") + "<br>" + AMSecurityUtil.encodeHTML(e.getMessage()), collectionTime, nextpoll, -1, collectionTime);
                        AMLog.debug("MySQL       : Problem in collecting the data for MYSQL Details for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                        e.printStackTrace();
                        try {
                            rs.close();
                        } catch (Exception ex) {
                            rs = null;
                        }
                        return null;
                    }

                }

                try {
                    String openFilesQuery = "show global status like 'Open_files'";
                    rs = stmt.executeQuery(openFilesQuery);
                    if (rs.next()) {
                        String openFilesLimit = DBUtil.getConfigurationDetails(String.valueOf(obj.getresourceID()), "5275");
                        // Attribute 5275 is the stored open-files limit used as the percentage
                        // base.
                        if(!"".equals(openFilesLimit) || !"-1".equals(openFilesLimit)){
                            int openFilesLimitValue = Integer.parseInt(openFilesLimit);
                            int openFilesValue = rs.getInt("Value");
                            // For example, 250 open files against a limit of 1000 gives 25.0.
                            double openFilesUsedPerc = (double) openFilesValue / openFilesLimitValue * 100;
                            openFilesUsedPerc = MSSQLUtil.formatDouble(openFilesUsedPerc);
                            mySqlperf.setProperty("OPENFILESUSEDPERCENTAGE", String.valueOf(openFilesUsedPerc));
                        }
                    }
                } catch (Exception e) {
                    // Mark the open files percentage as unavailable
                    mySqlperf.setProperty("OPENFILESUSEDPERCENTAGE", "-1");
                    // An Access denied error here is kept and reported as the poll's final message
                    // in place of the success text.
                    String err = e.getMessage();
                    if (err != null && err.indexOf("Access denied") != -1) {
                        monitorErrorMsg = new StringBuffer().append(FormatUtil.getString("am.webclient.mysql.permission.error.title")).append("<br>").append(FormatUtil.getString("ERROR")).append(": ").append(AMSecurityUtil.encodeHTML(err)).toString();
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                    } catch (Exception ex) {
                        rs = null;
                        ex.printStackTrace();
                    }
                }
                // When variables were not reread this poll, the connection limit comes from the
                // latest stored configuration row.
                if (maxConnCount == -1) {
                    ResultSet r = null;
                    try {
                        String maxConnCountquery = "SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID = 5208 AND LATEST = 1 AND RESOURCEID =" + obj.getresourceID();
                        r = AMConnectionPool.executeQueryStmt(maxConnCountquery);
                        if (r.next()) {
                            maxConnCount = Integer.parseInt(r.getString(1));
                        }
                    } catch (Exception e) {
                        AMLog.debug("MySQL: Error in getting the max Conn Count for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                    } finally {
                        AMConnectionPool.closeStatement(r);
                    }
                }
                // Percent of the limit in use. For example, 15 connections with a limit of 150
                // gives 10.0.
                mySqlperf.setProperty("connectionPct", String.valueOf(((Float.parseFloat(mySqlperf.getProperty("OPENCONNECTIONS"))) / maxConnCount) * 100.0F));
                boolean isDCAllowedForDatabase = OptimizeDataCollectionUtil.checkIfDCAllowed(obj.getresourceID(), "Database");
                if(isDCAllowedForDatabase){
                    System.out.println("=========================The Datacollection for Database table is started===========================");
                    try {
                        String databasequery;
                        databasequery = "show databases";
                        ResultSet databases = stmt.executeQuery(databasequery);
                        Vector v = new Vector();
                        try{
                            while (databases.next()) {
                                String dbname = databases.getString("Database");
                                try {
                                    // Names that fail the pattern are skipped and get no size
                                    // data. A database named "sys" (any case) enables the
                                    // sys-schema queries further down.
                                    if (SecurityUtil.isValidPattern(dbname, "^[\\p{L}\\p{N}\\_$][\\p{L}\\p{N}@$#\\_\\*\\(\\)\\-\\ \\{\\[\\}\\]\\:\\.]{0,128}$")) {
                                        if(dbname.equalsIgnoreCase("sys")) {
                                            isSysDBinstalled = true;
                                        }
                                        v.add(dbname);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }finally{
                            if(databases != null){
                                try{
                                    databases.close();
                                }catch(Exception e){
                                    AMLog.debug("MySqlDataCollector: Error closing databases ResultSet: " + e.getMessage());
                                }
                            }
                        }
                        //Preparing the properties vector for the insertion of DataBase Details in AM_MYSQLDBTUNING table
                        Hashtable ids = new Hashtable();
                        AMConnectionPool.getInstance();
                        PreparedStatement checkQueryPs = null;
                        ResultSet rs1 = null;
                        try {
                            String checkquery = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where AM_ManagedObject.RESOURCENAME like ? and AM_ManagedObject.TYPE='DataBase'";
                            checkQueryPs = AMConnectionPool.getPreparedStatement(checkquery);
                            // The leading % matches names that end in the server's resource name,
                            // such as the "<db>-<server>" names created below.
                            checkQueryPs.setString(1, "%" + obj.getResourceName());
                            rs1 = AMConnectionPool.executeQuery(checkQueryPs);
                            while (rs1.next()) {
                                ids.put(rs1.getString("DISPLAYNAME"), rs1.getString("RESOURCEID"));
                            }
                        } catch (Exception e) {
                            AMLog.debug("MySqlDataCollector : getCollectedData() :: Error in fetching existing database resource IDs for MySQL Database for resource type = " + obj.getResourceName() + ", due to " + e.getMessage());
                        } finally {
                            AMConnectionPool.closeResultSet(rs1);
                            AMConnectionPool.closePreparedStatement(checkQueryPs);
                        }
                        for (int i = 0; i < v.size(); i++) {
                            try {
                                // The name is wrapped in backticks so names with spaces, dashes or
                                // dots still parse.
                                String dbsizequery = "show table status from `" + (String) v.get(i) + "`";
                                ResultSet dbresult = null;
                                // The 60 s timeout stays on the shared statement for every later
                                // query in this poll.
                                stmt.setQueryTimeout(60);
                                dbresult = stmt.executeQuery(dbsizequery);
                                // Sums Data_length and Index_length over all tables of the
                                // database, in bytes.
                                long dbsize = 0;
                                long indexsize = 0;
                                int nooftables = 0;
                                while (dbresult.next()) {
                                    nooftables++;
                                    dbsize = dbsize + dbresult.getLong("Data_length");
                                    indexsize = indexsize + dbresult.getLong("Index_length");
                                }
                                dbresult.close();
                                Properties dbproperties = new Properties();
                                dbproperties.setProperty("NOOFTABLES", String.valueOf(nooftables));
                                dbproperties.setProperty("DBSIZE", String.valueOf(dbsize));
                                dbproperties.setProperty("INDEXSIZE", String.valueOf(indexsize));
                                dbproperties.setProperty("DBNAME", (String) v.get(i));

                                // -1 means the child resource could not be found or created. That
                                // database then gets no thresholds or rows.
                                int dbresourceid = -1;
                                if (ids.containsKey((String) v.get(i))) {
                                    dbresourceid = Integer.parseInt((String) ids.get((String) v.get(i)));
                                } else {
                                    dbresourceid = CheckandinsertAMMO((String) v.get(i) + "-" + obj.getResourceName(), "DataBase", (String) v.get(i), obj.getresourceID());
                                }
                                if (dbresourceid != -1) {
                                    MySqlDBTuning db = new MySqlDBTuning();
                                    // Bytes to MB. For example, 5242880 bytes gives 5.0.
                                    apply.applyThreshold(dbresourceid, 111, (Double.parseDouble(dbproperties.getProperty("DBSIZE")) / 1048576d), collectionTime);
                                    apply.applyThreshold(dbresourceid, 121, (Double.parseDouble(dbproperties.getProperty("INDEXSIZE")) / 1048576d), collectionTime);
                                    apply.applyThreshold(dbresourceid, 112, Long.parseLong(dbproperties.getProperty("NOOFTABLES")), collectionTime);
                                    db.setresourceID(dbresourceid);
                                    db.setcollectionTime(collectionTime);
                                    db.setProperties(dbproperties);
                                    datavector.add(db);
                                }
                            } catch (Exception e) {
                                AMLog.debug("MySQL: Error in getting the DB Size for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                            }
                        }
                        try {
                            // Sets the cleanup interval for AM_MYSQLDBTUNING. It is the raw data
                            // retention time when one is set, otherwise 3.
                            if (rawdatacleanuptime != -1) {
                                AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set schedule_interval=" + rawdatacleanuptime + " where tablename='AM_MYSQLDBTUNING'");
                            } else {
                                AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set schedule_interval='3' where tablename='AM_MYSQLDBTUNING'");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Error in Database");
                        Constants.updateErrors(obj.getresourceID(), "error", FormatUtil.getString("am.mysql.db.error") + "<br>Error Message:<br>" + AMSecurityUtil.encodeHTML(e.getMessage()), collectionTime, nextpoll, -1, collectionTime);
                        AMLog.debug("MySQL: Error in Database for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }else{
                    AMLog.info("MySqlDataCollector :: getCollectedData() - Database DC not allowed for resource id : "+obj.getresourceID());
                }
                if(highEndVersion && !isMariaDB) {
                    try {
                        // Only the first member row is checked. A host and port mark this server
                        // as a group member. Blank values with OFFLINE, or no row at all, clear
                        // the group alerts.
                        rs = stmt.executeQuery("SELECT MEMBER_HOST,MEMBER_PORT,MEMBER_STATE FROM performance_schema.replication_group_members");
                        if (rs.next()) {
                            String memHost = rs.getString("MEMBER_HOST");
                            String memPort = rs.getString("MEMBER_PORT");
                            String memState = rs.getString("MEMBER_STATE");
                            if (StringUtils.isNotBlank(memHost) && StringUtils.isNotBlank(memPort)) {
                                isGroupMember = true;
                                clearAlertForSlavRepl = true;
                            } else if (StringUtils.isBlank(memHost) && StringUtils.isBlank(memPort) && "OFFLINE".equalsIgnoreCase(memState)) {
                                clearAlertForGroupMember = true;
                            }
                        } else {
                            clearAlertForGroupMember = true;
                        }
                    } catch (Exception e) {
                        // Missing privileges are reported on attribute 3171 with the driver text.
                        // Other errors are only logged.
                        if(e.getMessage().indexOf("Access denied for user") != -1 || e.getMessage().indexOf("SELECT command denied to user") != -1) {
                            apply.applyThreshold(obj.getresourceID(), 3171, 1L, collectionTime, "Error : "+e.getMessage());
                        }
                        AMLog.debug("MySQL: Error while finding is part of any Group replication for the resource : " + obj.getResourceName() + " , isGroupMember : " + isGroupMember + ". Error : " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (isGroupMember) {
                    insertGroupReplDetails(String.valueOf(obj.getresourceID()), connection, collectionTime, mySqlperf);
                } else {
                    // MariaDB always uses the pre-8 statements, whatever its major version.
                    String versionMap = mysqlVersion >= 8 ? "MySQL8AndAbove" : "MySQLBelow8";
                    // MariaDB uses the pre-8 replication queries
                    if(isMariaDB) {
                        versionMap = "MySQLBelow8";
                    }
                    boolean isSlave = false;
                    boolean isMaster = false;
                    try {
                        rs = stmt.executeQuery(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("MASTER_QUERY"));
                        if(rs.next()){
                            isMaster = true;
                        }
                        try{
                            if(rs != null){
                                rs.close();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        rs = stmt.executeQuery(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("SLAVE_QUERY"));
                        if(rs.next()){
                            isSlave = true;
                        }
                        // A server that is now only a master loses its old "_Replication" child
                        // resource and that child's replication rows.
                        if(isMaster && !isSlave){
                            String slaveID = getReplicationResourceId(obj.getResourceName());
                            if(slaveID != null) {
                                Vector<String> replicaSlaveID = new Vector<String>();
                                replicaSlaveID.add(slaveID);
                                DataCollectionControllerUtil.deleteMO("000", replicaSlaveID, true);
                                AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLREPLICATION where RESOURCEID ="+(Long.parseLong(slaveID)));
                                AMLog.debug("MySQL: Deleting old slave details (which is master now) for the resource : " + obj.getResourceName() + " => resourceID:" + obj.getresourceID());
                            }
                        }
                        try{
                            if(rs != null){
                                rs.close();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        AMLog.debug("MySQL: Error while deleting old slave details (which is master now) for the resource : " + obj.getResourceName() + " => resourceID:" + obj.getresourceID() + " => Error : " + e.getMessage());
                        e.printStackTrace();
                    }
                    // Neither master nor slave clears the slave replication alerts below.
                    if(!isSlave && !isMaster){
                        clearAlertForSlavRepl = true;
                    }
                    if (isSlave) {
                        try {
                            // SERVICE_STATE is read only on MySQL 5.7+. Elsewhere the
                            // Slave_running value is kept.
                            if(highEndVersion && !isMariaDB) {
                                rs = stmt.executeQuery("select SERVICE_STATE from performance_schema.replication_connection_status");
                                if (rs.next()) {
                                    slaveStatus = rs.getString("SERVICE_STATE");
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("MySQL: Error while finding slave status for the resource : " + obj.getResourceName() + " , slaveStatus : " + slaveStatus + ". Error : " + e.getMessage());
                            if(e.getMessage().indexOf("Access denied for user") != -1 || e.getMessage().indexOf("SELECT command denied to user") != -1) {
                                apply.applyThreshold(obj.getresourceID(), 3171, 1L, collectionTime, "Error : "+e.getMessage());
                            }
                            e.printStackTrace();
                        } finally {
                            if (rs != null) {
                                try {
                                    rs.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ResultSet rs1 = null;
                        PreparedStatement replCheckPs = null;
                        int repSlaveResID = -1;
                        try {
                            String checkquery = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID = ? and CHILDID in (select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME = ?)";
                            replCheckPs = AMConnectionPool.getPreparedStatement(checkquery);
                            replCheckPs.setInt(1, obj.getresourceID());
                            // The replication child is named "<server name>_Replication" and is
                            // created on first need.
                            replCheckPs.setString(2, obj.getResourceName() + "_Replication");
                            rs1 = AMConnectionPool.executeQuery(replCheckPs);
                            if (rs1.next()) {
                                repSlaveResID = rs1.getInt("CHILDID");
                            } else {
                                repSlaveResID = CheckandinsertAMMO(obj.getResourceName(), "MYSQL-Replication", "Replication", obj.getresourceID());
                            }
                        } catch (Exception e) {
                            AMLog.debug("MySQL: Error while Check And Insert AM MO For MySQL Replication : " + obj.getResourceName() + " , Error : " + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rs1);
                            AMConnectionPool.closePreparedStatement(replCheckPs);
                        }
                        // Replication data first stored under the server's own ID moves to the
                        // child ID. For each mapping table, rows already under the child are
                        // deleted before the server's rows are renamed, so only one set remains.
                        if(DBUtil.checkIfRowExists("AM_MYSQLREPLICATION", "resourceid", (long) obj.getresourceID(), false)) {
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION_STATS SET RESOURCEID=" + repSlaveResID + " WHERE RESOURCEID=" + obj.getresourceID());
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION SET RESOURCEID=" + repSlaveResID + " WHERE RESOURCEID=" + obj.getresourceID());
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION_MinMaxAvgData SET RESID=" + repSlaveResID + " WHERE RESID=" + obj.getresourceID());
                            // Each change is also passed to EnterpriseUtil.addUpdateQueryToFile
                            // with the same SQL text.
                            EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MYSQLREPLICATION_MinMaxAvgData SET RESID=" + repSlaveResID + " WHERE RESID=" + obj.getresourceID());
                            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
                            EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTEACTIONMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
                            AMLog.debug("MySQL: Delete AM_ATTRIBUTEACTIONMAPPER");
                            AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTEACTIONMAPPER set ID=" + repSlaveResID + " where ID=" + obj.getresourceID() + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
                            EnterpriseUtil.addUpdateQueryToFile("Update AM_ATTRIBUTEACTIONMAPPER set ID=" + repSlaveResID + " where ID=" + obj.getresourceID() + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
                            AMLog.debug("MySQL: Update AM_ATTRIBUTEACTIONMAPPER");
                            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3157,3172,3173,3174)");
                            EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3157,3172,3173,3174)");
                            AMLog.debug("MySQL: Delete AM_ATTRIBUTETHRESHOLDMAPPER");
                            AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTETHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + obj.getresourceID() + " and ATTRIBUTE IN (3157,3172,3173,3174)");
                            EnterpriseUtil.addUpdateQueryToFile("Update AM_ATTRIBUTETHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + obj.getresourceID() + " and ATTRIBUTE IN (3157,3172,3173,3174)");
                            AMLog.debug("MySQL: Update AM_ATTRIBUTETHRESHOLDMAPPER");
                            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ANOMALYTHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTEID = 3157");
                            EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ANOMALYTHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTEID = 3157");
                            AMLog.debug("MySQL: Delete AM_ANOMALYTHRESHOLDMAPPER");
                            AMConnectionPool.executeUpdateStmt("Update AM_ANOMALYTHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + obj.getresourceID() + " and ATTRIBUTEID = 3157");
                            EnterpriseUtil.addUpdateQueryToFile("Update AM_ANOMALYTHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + obj.getresourceID() + " and ATTRIBUTEID = 3157");
                            AMLog.debug("MySQL: Update AM_ANOMALYTHRESHOLDMAPPER");

                            // Alerts for the moved attributes are dropped from the server entity.
                            // The child raises its own alerts from now on.
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3156");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3157");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3172");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3173");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3174");

                            // The 3157 threshold moves only when one is configured. The 3172 to
                            // 3174 thresholds are moved unconditionally.
                            if(AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()), "3157") != null){
                                AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3157",AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()), "3157"));
                                Constants.addThresholdEntry(3157, repSlaveResID);
                                AMCacheHandler.removeThresholdConfiguration(String.valueOf(obj.getresourceID()), "3157");
                                Constants.removeThresholdEntry("3157",String.valueOf(obj.getresourceID()));
                            }
                            AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3172",AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()), "3172"));
                            AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3173",AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()), "3173"));
                            AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3174",AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()), "3174"));
                            Constants.addThresholdEntry(3172, repSlaveResID);
                            Constants.addThresholdEntry(3173, repSlaveResID);
                            Constants.addThresholdEntry(3174, repSlaveResID);
                            AMCacheHandler.removeThresholdConfiguration(String.valueOf(obj.getresourceID()), "3172");
                            AMCacheHandler.removeThresholdConfiguration(String.valueOf(obj.getresourceID()), "3173");
                            AMCacheHandler.removeThresholdConfiguration(String.valueOf(obj.getresourceID()), "3174");
                            Constants.removeThresholdEntry("3172",String.valueOf(obj.getresourceID()));
                            Constants.removeThresholdEntry("3173",String.valueOf(obj.getresourceID()));
                            Constants.removeThresholdEntry("3174",String.valueOf(obj.getresourceID()));
                        }
                        // repSlaveResID is still -1 here if the lookup and the creation both
                        // failed.
                        insertReplicationDetails(String.valueOf(repSlaveResID), slaveStatus, connection, collectionTime,mySqlperf, versionMap);
                    }
                }
                if (clearAlertForGroupMember) {
                    for (Integer attid : DBServersCommonUtil.GROUP_REPLICATION_ATTRIBUTE_IDS) {
                        FaultUtil.clearAlert(obj.getresourceID() + "_" + attid, true, null, FormatUtil.getString("am.mysql.group.repl.disabled"));
                    }
                    AMConnectionPool.executeUpdateStmt("delete from AM_MYSQL_GROUPREPL_MEMBER_INFO where RESOURCEID ="+obj.getresourceID());
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_MYSQL_GROUPREPL_MEMBER_INFO where RESOURCEID ="+obj.getresourceID());
                }
                // Removes the replication rows and clears alerts on the child when replication is
                // off or this server is a group member.
                if (clearAlertForSlavRepl) {
                    String slaveID = getReplicationResourceId(obj.getResourceName());
                    if(slaveID != null) {
                        for (Integer attid : DBServersCommonUtil.SLAVE_REPLICATION_ATTRIBUTE_IDS) {
                            FaultUtil.clearAlert(Integer.parseInt(slaveID) + "_" + attid, true, null, FormatUtil.getString("am.mysql.slave.repl.disabled"));
                        }
                        AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLREPLICATION where RESOURCEID ="+(Long.parseLong(slaveID)));
                    }
                }
                insertMysqlQueryStats(obj.getresourceID(), queryStats, collectionTime);

                // Session details
                boolean isDCAllowedForSession = OptimizeDataCollectionUtil.checkIfDCAllowed(obj.getresourceID(), "Session");
                long executiontime = System.currentTimeMillis();
                if(isDCAllowedForSession) {
                    List mysqlsessiondetails = new ArrayList();
                    try {

                        // Session rows come from sys.x$session. That needs MySQL 5.7+, or MariaDB
                        // with the sys database present.
                        if ((!isMariaDB && highEndVersion) || (isMariaDB && isSysDBinstalled)) {
                            // x$ latencies are in picoseconds, and /1000000000 gives milliseconds.
                            // For example, 2500000000 gives 2.5. Memory is divided by 1024.
                            String  query = "SELECT thd_id, pid, state, user, db, program_name, current_memory/1024 as current_memory, statement_latency/1000000000 as statement_latency, command, current_statement, lock_latency/1000000000 as lock_latency, last_statement, last_statement_latency/1000000000 as last_statement_latency from sys.x$session";
                            if(isMariaDB) {
                                // The MariaDB view lacks pid, program_name and current_memory.
                                // They are filled with -1, "NA" and null below.
                                query = "SELECT thd_id, state, user, db, statement_latency/1000000000 as statement_latency, command, current_statement, lock_latency/1000000000 as lock_latency, last_statement, last_statement_latency/1000000000 as last_statement_latency from sys.x$session;";
                            }
                            rs = stmt.executeQuery(query);
                            while (rs.next()) {
                                Map ps = new HashMap();
                                ps.put("THD_ID", rs.getLong("thd_id"));
                                ps.put("am.webclient.mysql.sessionDetail.status", rs.getString("state"));
                                ps.put("am.webclient.mysql.sessionDetail.user", rs.getString("user"));
                                ps.put("am.webclient.mysql.sessionDetail.dbname", rs.getString("db"));
                                ps.put("am.webclient.mysql.sessionDetail.cputime", rs.getFloat("statement_latency"));
                                ps.put("COMMAND", rs.getString("command"));
                                ps.put("QUERYTEXT", rs.getString("current_statement"));
                                ps.put("am.webclient.mysql.sessionDetail.locklatency", rs.getFloat("lock_latency"));
                                ps.put("LAST_QUERY", rs.getString("last_statement"));
                                ps.put("LAST_QUERY_CPUTIME", rs.getFloat("last_statement_latency"));
                                if(!isMariaDB) {
                                    // getInt turns SQL NULL into 0, so the string is checked first
                                    // and a NULL pid becomes -1.
                                    ps.put("am.webclient.mysql.sessionDetail.pid", rs.getString("pid") != null ? rs.getInt("pid") : -1);
                                    ps.put("am.webclient.mysql.sessionDetail.program", rs.getString("program_name"));
                                    ps.put("am.webclient.mysql.sessionDetail.memoryusage", rs.getFloat("current_memory"));
                                }else{
                                    ps.put("am.webclient.mysql.sessionDetail.pid", -1);
                                    ps.put("am.webclient.mysql.sessionDetail.program", "NA");
                                    ps.put("am.webclient.mysql.sessionDetail.memoryusage", null);
                                }
                                mysqlsessiondetails.add(ps);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.debug("MYSQL DataCollection : Error occured while collecting MYSQL session data for MYSQL monitor with resource id " + obj.getresourceID() + ". MYSQL monitor details -> MYSQL host: " + obj.getHostName() + " MYSQL Port: " + obj.getApplnDiscPort() + " MYSQL User: " + obj.getUserName() + " MYSQL DBName: " + obj.getDatabaseName() + " Error message : " + e.getMessage());
                    } finally {
                        try {
                            if(rs!=null){
                                rs.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Nothing is written when no session rows came back, so the last stored
                    // sessions are not replaced by an empty set.
                    if (mysqlsessiondetails.size() != 0) {
                        insertSessionDetails(obj, mysqlsessiondetails, collectionTime, isMariaDB);
                        executiontime = System.currentTimeMillis() - executiontime;
                        AMLog.info("MYSQL DataCollection : MYSQL Session details inserted into MYSQL after " + executiontime + " ms with resource id " + obj.getresourceID() + ". MYSQL monitor details -> MYSQL host: " + obj.getHostName() + " MYSQL Port: " + obj.getApplnDiscPort() + " MYSQL User: " + obj.getUserName() + " MYSQL DBName: " + obj.getDatabaseName());
                    }
                }else{
                    AMLog.info("MySqlDataCollector :: getCollectedData() - Session DC not allowed for resource id : "+obj.getresourceID());
                }
                List topqueryCPU = new ArrayList();
                try {
                    // MySQL needs both 5.7+ and the sys database. MariaDB reads the
                    // performance_schema digest table, keeps only rows that have a schema, and
                    // takes the top 10 by total wait.
                    if (!isMariaDB && highEndVersion && isSysDBinstalled) {
                        String query = "SELECT db, total_latency/1000000000 as total_latency, max_latency/1000000000 as max_latency, avg_latency/1000000000 as avg_latency, query, last_seen from sys.x$statement_analysis limit 10";
                        rs = stmt.executeQuery(query);
                        while (rs.next()) {
                            Map ps = new HashMap();
                            ps.put("am.webclient.mysql.costlyquerybycpu.totalcpu", rs.getLong("total_latency"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.maxcpu", rs.getLong("max_latency"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.averagecpu", rs.getLong("avg_latency"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.databasename", rs.getString("db"));
                            ps.put("am.webclient.mysqldetails.query", rs.getString("query"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.lastexetime", rs.getTimestamp("last_seen").getTime());
                            topqueryCPU.add(ps);
                        }
                    } else if(isMariaDB) {
                        String mariaDBTopQuerySQL = "SELECT SCHEMA_NAME AS db, SUM_TIMER_WAIT / 1000000000 AS total_latency, MAX_TIMER_WAIT / 1000000000 AS max_latency, AVG_TIMER_WAIT / 1000000000 AS avg_latency, DIGEST_TEXT AS query, last_seen FROM performance_schema.events_statements_summary_by_digest WHERE SCHEMA_NAME IS NOT NULL ORDER BY SUM_TIMER_WAIT DESC LIMIT 10";
                        rs = stmt.executeQuery(mariaDBTopQuerySQL);
                        while (rs.next()) {
                            Map ps = new HashMap();
                            ps.put("am.webclient.mysql.costlyquerybycpu.totalcpu", rs.getLong("total_latency"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.maxcpu", rs.getLong("max_latency"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.averagecpu", rs.getLong("avg_latency"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.databasename", rs.getString("db"));
                            ps.put("am.webclient.mysqldetails.query", rs.getString("query"));
                            ps.put("am.webclient.mysql.costlyquerybycpu.lastexetime", rs.getTimestamp("last_seen").getTime());
                            topqueryCPU.add(ps);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("MYSQL DataCollection : Error occured while collecting MYSQL top queries by cpu data for MYSQL monitor with resource id " + obj.getresourceID() + ". MYSQL monitor details -> MYSQL host: " + obj.getHostName() + " MYSQL Port: " + obj.getApplnDiscPort() + " MYSQL User: " + obj.getUserName() + " MYSQL DBName: " + obj.getDatabaseName() + " Error message : " + e.getMessage());
                } finally {
                    try {
                        if(rs!=null){
                            rs.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                List listsqlusers = new ArrayList();
                try {
                    if (isMariaDB) {
                        rs = stmt.executeQuery("WITH user_data AS ( SELECT gp.User, gp.Host, JSON_VALUE(gp.Priv, '$.plugin') AS plugin, IFNULL(JSON_VALUE(gp.Priv, '$.ssl_type'), '') AS ssl_type, CAST(JSON_VALUE(gp.Priv, '$.password_lifetime') AS SIGNED) AS password_lifetime, FROM_UNIXTIME(CAST(JSON_VALUE(gp.Priv, '$.password_last_changed') AS UNSIGNED)) AS password_last_changed, CASE WHEN JSON_VALUE(gp.Priv, '$.account_locked') IN ('true','1') THEN 'Y' WHEN JSON_EXTRACT(gp.Priv, '$.account_locked') = true THEN 'Y' ELSE 'N' END AS account_locked FROM mysql.global_priv gp ) SELECT u.User, u.Host, u.plugin, u.ssl_type, u.password_lifetime, u.password_last_changed, DATEDIFF(CURRENT_DATE(), u.password_last_changed) AS password_age_days, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) WHEN u.password_lifetime IS NULL THEN CASE WHEN @@global.default_password_lifetime = 0 THEN NULL ELSE DATE_ADD(u.password_last_changed, INTERVAL @@global.default_password_lifetime DAY) END END AS expiry_date, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN CASE WHEN NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) THEN 0 ELSE u.password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END WHEN u.password_lifetime IS NULL THEN CASE WHEN @@global.default_password_lifetime = 0 THEN NULL WHEN DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@global.default_password_lifetime THEN 0 ELSE @@global.default_password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END END AS remaining_days_for_expiry, CASE WHEN u.account_locked = 'Y' THEN 'Locked' WHEN u.password_lifetime = 0 THEN 'Never Expire' WHEN ((u.password_lifetime > 0 AND NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY)) OR (u.password_lifetime IS NULL AND @@global.default_password_lifetime > 0 AND DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@global.default_password_lifetime)) THEN 'Expired' ELSE 'Active' END AS user_status FROM user_data u;");
                    } else {
                        rs = stmt.executeQuery("SELECT u.User, u.Host, u.plugin, u.ssl_type, u.password_lifetime,u.password_last_changed, DATEDIFF(CURRENT_DATE(), u.password_last_changed) AS password_age_days, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) WHEN u.password_lifetime IS NULL THEN CASE WHEN @@default_password_lifetime = 0 THEN NULL ELSE DATE_ADD(u.password_last_changed, INTERVAL @@default_password_lifetime DAY) END END AS expiry_date, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN CASE WHEN NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) THEN 0 ELSE u.password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END WHEN u.password_lifetime IS NULL THEN CASE WHEN @@default_password_lifetime = 0 THEN NULL WHEN DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@default_password_lifetime THEN 0 ELSE @@default_password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END END AS remaining_days_for_expiry, CASE WHEN u.account_locked = 'Y' THEN 'Locked' WHEN u.password_lifetime = 0 THEN 'Never Expire' WHEN ((u.password_lifetime > 0 AND NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY)) OR (u.password_lifetime IS NULL AND @@default_password_lifetime > 0 AND DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@default_password_lifetime)) THEN 'Expired' ELSE 'Active' END AS user_status FROM mysql.user u");
                    }
                    String status = "";
                    String remainingDays = "";
                    int activeCount = 0;
                    int expiredCount = 0;
                    int lockedCount = 0;
                    int nearingExpiryCount = 0;
                    while (rs.next()) {
                        HashMap hmap = new HashMap();
                        hmap.put("username", rs.getString("User").trim());
                        hmap.put("hostname", rs.getString("Host"));
                        hmap.put("plugin", rs.getString("plugin"));
                        hmap.put("ssl_type", rs.getString("ssl_type"));
                        hmap.put("password_last_changed", rs.getString("password_last_changed"));
                        // getInt maps NULL to 0. A NULL lifetime (server default) and a NULL
                        // remaining-day count both show as 0 here.
                        int max_lifetime = rs.getInt("password_lifetime");
                        hmap.put("max_lifetime", max_lifetime);
                        hmap.put("password_age_days", rs.getInt("password_age_days"));
                        remainingDays = String.valueOf(rs.getInt("remaining_days_for_expiry"));
                        hmap.put("remaining_days_for_expiry", remainingDays);
                        status = rs.getString("user_status");
                        if("Active".equalsIgnoreCase(status) || "Never Expire".equalsIgnoreCase(status)) {
                            activeCount++;
                            if("Active".equalsIgnoreCase(status) && remainingDays != null && !remainingDays.isEmpty()) {
                                int remainingDaysInt = Integer.parseInt(remainingDays);
                                // Only 1 to 30 remaining days count as nearing expiry. A 0 taken
                                // from NULL is not counted.
                                if(remainingDaysInt > 0 && remainingDaysInt <= 30) {
                                    nearingExpiryCount++;
                                }
                            }
                        } else if("Expired".equalsIgnoreCase(status)) {
                            expiredCount++;
                        } else if("Locked".equalsIgnoreCase(status)) {
                            lockedCount++;
                        }
                        // "Never Expire" is counted and stored as Active. The difference stays
                        // only in expiry_date ("Never Expires").
                        hmap.put("user_status", "Never Expire".equals(status) ? "Active" : status);
                        hmap.put("expiry_date", rs.getString("expiry_date") == null ? "Never Expires" : rs.getString("expiry_date"));
                        listsqlusers.add(hmap);
                    }
                    Map usersSummaryMap =  new HashMap();
                    usersSummaryMap.put("nearing_expiry_count",nearingExpiryCount);
                    usersSummaryMap.put("active_count", activeCount);
                    usersSummaryMap.put("expired_count", expiredCount);
                    usersSummaryMap.put("locked_count", lockedCount);
                    insertMySQLUsersInformation(obj, usersSummaryMap, listsqlusers, new StringBuilder(), collectionTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("MYSQL DataCollection : Error occured while collecting MYSQL user details data for MYSQL monitor with resource id " + obj.getresourceID() + ". MYSQL monitor details -> MYSQL host: " + obj.getHostName() + " MYSQL Port: " + obj.getApplnDiscPort() + " MYSQL User: " + obj.getUserName() + " MYSQL DBName: " + obj.getDatabaseName() + " Error message : " + e.getMessage());
                } finally {
                    try {
                        if(rs!=null){
                            rs.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Top queries by CPU
                long execution = System.currentTimeMillis();
                if (topqueryCPU.size() != 0) {
                    insertTopQueryCPU(obj, topqueryCPU, collectionTime);
                    execution = System.currentTimeMillis() - execution;
                    AMLog.info("MYSQL DataCollection : MYSQL Top Query By CPU inserted into MYSQL after " + execution + " ms with resource id " + obj.getresourceID() + ". MYSQL monitor details -> MYSQL host: " + obj.getHostName() + " MYSQL Port: " + obj.getApplnDiscPort() + " MYSQL User: " + obj.getUserName() + " MYSQL DBName: " + obj.getDatabaseName());
                }

                // The connection closes here. Everything after this works only on the values
                // already read.
                try {
                    stmt.close();
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A stored time counts as a baseline only if the previous row for that time has
                // TOTALREQUESTS. Otherwise the first-time path sets rates and deltas to 0.
                boolean hasOldStat = conftable.containsKey(obj.getResourceName());
                // Both property sets are never empty after a successful status read, because
                // CONNECTIONTIME and the -1 query cache defaults are always set.
                if (!mySqlperf.isEmpty() && !Mysqlmemory.isEmpty()) {
                    Properties oldprops = null;
                    long oldcollectiontime = 0;
                    try {
                        if (hasOldStat) {
                            oldcollectiontime = (Long) conftable.get(obj.getResourceName());
                            oldprops = AMDataCollectionHandler.getInstance().getMySqlPreviousData(obj.getresourceID(), oldcollectiontime);
                            if (oldprops != null && oldprops.getProperty("TOTALREQUESTS") != null) {
                                hasOldStat = true;
                            } else {
                                hasOldStat = false;
                            }
                        }
                    } catch (Exception ex) {
                        AMLog.debug("MySQL : Error in getting previous data for the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + ex.getMessage());
                        ex.printStackTrace();
                    }
                    // First poll, or no usable baseline: rates, aborted counts, lock counts and
                    // hit rates are recorded as 0 so the rows exist.
                    if (!hasOldStat) {
                        try {
                            if (mySqlperf.containsKey("CONNECTIONTIME")) {
                                MySqlServerPerformance perf = new MySqlServerPerformance();
                                mySqlperf.setProperty("REQUESTRATE", "0");
                                mySqlperf.setProperty("BYTESRECEIVEDRATE", "0");
                                mySqlperf.setProperty("BYTESSENDRATE", "0");
                                apply.applyThreshold(obj.getresourceID(), 101, Long.parseLong(mySqlperf.getProperty("CONNECTIONTIME")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 102, 0L, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 103, 0L, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 104, 0L, collectionTime);
                                perf.setProperties(mySqlperf);
                                perf.setcollectionTime(collectionTime);
                                perf.setresourceID(obj.getresourceID());
                                datavector.add(perf);
                            }
                            if (mySqlperf.containsKey("OPENCONNECTIONS")) {
                                MySqlServerTuning tuning = new MySqlServerTuning();
                                mySqlperf.setProperty("ABORTEDCONNECTIONS", "0");
                                mySqlperf.setProperty("ABORTEDCLIENTS", "0");
                                // Overwrites the percentage just measured with 0 on the first
                                // poll.
                                mySqlperf.setProperty("OPENFILESUSEDPERCENTAGE", "0");
                                apply.applyThreshold(obj.getresourceID(), 105, Long.parseLong(mySqlperf.getProperty("OPENCONNECTIONS")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 106, 0L, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 107, 0L, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 108, Long.parseLong(mySqlperf.getProperty("THREADSUSED")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 109, Long.parseLong(mySqlperf.getProperty("THREADSINCACHE")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 5270, Float.parseFloat(mySqlperf.getProperty("connectionPct")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 110, 0L, collectionTime);
                                tuning.setProperties(mySqlperf);
                                tuning.setcollectionTime(collectionTime);
                                tuning.setresourceID(obj.getresourceID());
                                datavector.add(tuning);
                            }
                            if (mySqlperf.containsKey("TOTALIMMEDIATELOCKS")) {
                                MySqlTableLock dbtuning = new MySqlTableLock();
                                mySqlperf.setProperty("IMMEDIATELOCKS", "0");
                                mySqlperf.setProperty("LOCKSWAIT", "0");
                                apply.applyThreshold(obj.getresourceID(), 113, 0L, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 114, 0L, collectionTime);
                                dbtuning.setProperties(mySqlperf);
                                dbtuning.setcollectionTime(collectionTime);
                                dbtuning.setresourceID(obj.getresourceID());
                                datavector.add(dbtuning);
                            }
                            if (Mysqlmemory.containsKey("KEYREADS")) {
                                MySqlMemoryHealth memory = new MySqlMemoryHealth();
                                Mysqlmemory.setProperty("KEYHITRATE", "0");
                                Mysqlmemory.setProperty("KEYBUFFERUSED", "0");
                                Mysqlmemory.setProperty("QUERYCACHEHITRATE", "0");
                                apply.applyThreshold(obj.getresourceID(), 118, 0L, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 119, 0L, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 120, 0L, collectionTime);
                                memory.setProperties(Mysqlmemory);
                                memory.setcollectionTime(collectionTime);
                                memory.setresourceID(obj.getresourceID());
                                datavector.add(memory);
                            }
                        } catch (Exception e) {
                            AMLog.debug("MySQL : Error in first time data collection for the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Seconds since the baseline. For example, 300000 ms gives 300.
                            long timediff = (collectionTime - oldcollectiontime) / 1000;
                            if (mySqlperf.containsKey("CONNECTIONTIME")) {
                                MySqlServerPerformance perf = new MySqlServerPerformance();
                                long requestrate = calculateRate(timediff, Long.parseLong(oldprops.getProperty("TOTALREQUESTS")), Long.parseLong(mySqlperf.getProperty("TOTALREQUESTS")));
                                long receivedrate = calculateRate(timediff, Long.parseLong(oldprops.getProperty("TOTALBYTESRECEIVED")), Long.parseLong(mySqlperf.getProperty("TOTALBYTESRECEIVED")));
                                long sendrate = calculateRate(timediff, Long.parseLong(oldprops.getProperty("TOTALBYTESSEND")), Long.parseLong(mySqlperf.getProperty("TOTALBYTESSEND")));
                                apply.applyThreshold(obj.getresourceID(), 101, Long.parseLong(mySqlperf.getProperty("CONNECTIONTIME")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 102, requestrate, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 103, receivedrate, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 104, sendrate, collectionTime);
                                mySqlperf.setProperty("REQUESTRATE", String.valueOf(requestrate));
                                mySqlperf.setProperty("BYTESRECEIVEDRATE", String.valueOf(receivedrate));
                                mySqlperf.setProperty("BYTESSENDRATE", String.valueOf(sendrate));
                                perf.setProperties(mySqlperf);
                                perf.setcollectionTime(collectionTime);
                                perf.setresourceID(obj.getresourceID());
                                datavector.add(perf);
                            }
                            if (mySqlperf.containsKey("OPENCONNECTIONS")) {
                                MySqlServerTuning tuning = new MySqlServerTuning();
                                long abortcon = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCONNECTIONS")), Long.parseLong(mySqlperf.getProperty("TOTALABORTEDCONNECTIONS")));
                                long abortclient = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCLIENTS")), Long.parseLong(mySqlperf.getProperty("TOTALABORTEDCLIENTS")));
                                apply.applyThreshold(obj.getresourceID(), 105, Long.parseLong(mySqlperf.getProperty("OPENCONNECTIONS")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 106, abortcon, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 107, abortclient, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 108, Long.parseLong(mySqlperf.getProperty("THREADSUSED")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 109, Long.parseLong(mySqlperf.getProperty("THREADSINCACHE")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 5270, Float.parseFloat(mySqlperf.getProperty("connectionPct")), collectionTime);
                                // The open-files percentage is only thresholded when it was set,
                                // either measured or -1 after an error.
                                if(mySqlperf.getProperty("OPENFILESUSEDPERCENTAGE") != null) {
                                    apply.applyThreshold(obj.getresourceID(), 5266, Float.parseFloat(mySqlperf.getProperty("OPENFILESUSEDPERCENTAGE")), collectionTime);
                                }
                                mySqlperf.setProperty("ABORTEDCONNECTIONS", String.valueOf(abortcon));
                                mySqlperf.setProperty("ABORTEDCLIENTS", String.valueOf(abortclient));
                                tuning.setProperties(mySqlperf);
                                tuning.setcollectionTime(collectionTime);
                                tuning.setresourceID(obj.getresourceID());
                                datavector.add(tuning);
                            }
                            if (mySqlperf.containsKey("TOTALIMMEDIATELOCKS")) {
                                MySqlTableLock dbtuning = new MySqlTableLock();
                                long immelocks = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALIMMEDIATELOCKS")), Long.parseLong(mySqlperf.getProperty("TOTALIMMEDIATELOCKS")));
                                long waitlocks = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALLOCKSWAIT")), Long.parseLong(mySqlperf.getProperty("TOTALLOCKSWAIT")));
                                apply.applyThreshold(obj.getresourceID(), 113, immelocks, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 114, waitlocks, collectionTime);
                                mySqlperf.setProperty("IMMEDIATELOCKS", String.valueOf(immelocks));
                                mySqlperf.setProperty("LOCKSWAIT", String.valueOf(waitlocks));
                                dbtuning.setProperties(mySqlperf);
                                dbtuning.setcollectionTime(collectionTime);
                                dbtuning.setresourceID(obj.getresourceID());
                                datavector.add(dbtuning);
                            }
                            if (Mysqlmemory.containsKey("KEYREADS")) {
                                MySqlMemoryHealth memory = new MySqlMemoryHealth();
                                long querycachehitrate = -1;
                                // Throws if no block size was saved for this name. The catch below
                                // then drops the baseline.
                                long keycacheblocksize = Long.parseLong(cacheblocksize.getProperty(obj.getResourceName()));
                                long keyhitrate = calculateKeyHitrate(Long.parseLong(oldprops.getProperty("KEYREADS")), Long.parseLong(Mysqlmemory.getProperty("KEYREADS")), Long.parseLong(oldprops.getProperty("KEYREADREQUESTS")), Long.parseLong(Mysqlmemory.getProperty("KEYREADREQUESTS")));
                                // Bytes in the key buffer. For example, 100 blocks × 1024 bytes
                                // gives 102400.
                                long keybufferused = Long.parseLong(Mysqlmemory.getProperty("KEYBLOCKSUSED")) * keycacheblocksize;
                                // The hit rate is computed when any counter was reported, and
                                // stays -1 when the server gave none.
                                if (Long.parseLong(Mysqlmemory.getProperty("QCACHEHITS")) != -1 || Long.parseLong(Mysqlmemory.getProperty("QCACHEINSERTS")) != -1 || Long.parseLong(Mysqlmemory.getProperty("QCACHENOTCACHED")) != -1) {
                                    querycachehitrate = calculateQueryHitrate(Long.parseLong(oldprops.getProperty("QCACHEHITS")), Long.parseLong(Mysqlmemory.getProperty("QCACHEHITS")), Long.parseLong(oldprops.getProperty("QCACHEINSERTS")), Long.parseLong(Mysqlmemory.getProperty("QCACHEINSERTS")), Long.parseLong(oldprops.getProperty("QCACHENOTCACHED")), Long.parseLong(Mysqlmemory.getProperty("QCACHENOTCACHED")));
                                }
                                apply.applyThreshold(obj.getresourceID(), 118, keyhitrate, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 119, keybufferused, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 120, querycachehitrate, collectionTime);
                                Mysqlmemory.setProperty("KEYHITRATE", String.valueOf(keyhitrate));
                                Mysqlmemory.setProperty("KEYBUFFERUSED", String.valueOf(keybufferused));
                                Mysqlmemory.setProperty("QUERYCACHEHITRATE", String.valueOf(querycachehitrate));
                                memory.setProperties(Mysqlmemory);
                                memory.setcollectionTime(collectionTime);
                                memory.setresourceID(obj.getresourceID());
                                datavector.add(memory);
                            }
                        } catch (Exception e) {
                            // Removing the baseline sends the next poll through the first-time
                            // path, which avoids deltas against bad data.
                            conftable.remove(obj.getResourceName());
                            AMLog.debug("MySQL : Error in data collection for the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                availability = apply.applyThreshold(obj.getresourceID(), 115, 1L, collectionTime);
            } else {
                // Reached when no connection was made. errMsg may be null if the failure was not
                // an SQLException.
                availability = apply.applyThreshold(obj.getresourceID(), 115, 0L, collectionTime, errMsg);
            }
            // Saved last, so the next poll measures its rates from this collection time.
            conftable.put(obj.getResourceName(), new Long(collectionTime));
            applnData = new ApplnData[datavector.size()];
            for (int i = 0; i < datavector.size(); i++) {
                applnData[i] = (ApplnData) datavector.get(i);
            }
            int health = new AMRCAnalyser().applyRCA(obj.getresourceID(), 116, collectionTime);
            AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), 1, health, connectiontime, collectionTime);
            if (availability == 5) {
                AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Data Collection Successful");
            }
            // A permission error seen while reading open files replaces the success message.
            if (monitorErrorMsg != null) {
                Constants.updateErrors(obj.getresourceID(), "error", monitorErrorMsg, collectionTime, nextpoll, -1, collectionTime);
            } else {
                Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.success", collectionTime, nextpoll, -1, collectionTime);
            }
            long dcEndTime = System.currentTimeMillis();
            AMLog.debug("MySQL : DataCollection for " + resourceName + " in port " + port + " for database " + obj.getDatabaseName() + " started @ " + FormatUtil.formatDT("" + collectionTime) + " completed @ " + FormatUtil.formatDT(""+dcEndTime) + " and took " + (dcEndTime-collectionTime) + " ms");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Maintenance and unmanaged polls drop the timing cache instead of recording a
                // duration.
                if (removeDcTimeCache) {
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceId);
                } else {
                    long dcTimeinMilliSecs = System.currentTimeMillis() - collectionTime;
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceId, dcTimeinMilliSecs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return applnData;
    }

    /**
     * Returns the resource ID of "<resourceName>_Replication" as a string, or null when there is
     * none or the lookup fails.
     */
    private String getReplicationResourceId(String resourceName) {
        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME = ?");
            ps.setString(1, resourceName + "_Replication");
            r = AMConnectionPool.executeQuery(ps);
            if (r.next()) {
                return r.getString(1);
            }
        } catch (Exception e) {
            AMLog.debug("MySQL: Error while fetching replication resource id for the resource : " + resourceName + " , Error : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(r);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }



}
