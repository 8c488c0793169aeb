/*
 * Collects one MySQL or MariaDB server per call to getCollectedData. Each call opens a JDBC
 * connection and reads global status and variables, database sizes, replication or group
 * replication state, sessions, costly statements and user accounts. Some results go straight into
 * the monitoring database through the helper methods, and the rest come back as ApplnData objects
 * for the framework to store. Counter metrics become per-interval values by comparing them with
 * the previous poll's stored row, which is found through the collection time kept in the static
 * conftable under the resource name. The key cache block size is held in cacheblocksize the same
 * way, and alreadycollected marks resources whose server variables were already read. The helpers
 * compute differences and rates, create child managed objects for databases and replication, and
 * store rows. getCollectedData calls them after its own queries so they can reuse the open
 * connection or the lists it built.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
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
import java.util.List;
import java.util.Vector;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import org.apache.poi.util.StringUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import java.sql.BatchUpdateException;

/**
 * initialize does nothing, so every poll depends only on the ResourceConfig passed to
 * getCollectedData and on the static caches below.
 */
public class MySqlDataCollector implements ApplnDataCollectionInf{
	private static final String CLUSTER_ROLE_PRIMARY = "PRIMARY";
	private static final String CLUSTER_ROLE_REPLICA = "REPLICA";
	
	private static final String NODE_ROLE_PRIMARY = "PRIMARY";
	private static final String NODE_ROLE_SECONDARY = "SECONDARY";

	/**
	 * Resource ids whose server variables (SHOW VARIABLES) were already stored by this instance. A
	 * resource not listed here gets its variables read again, and so does one whose server has
	 * restarted since the last poll. An id is added only after a read that succeeded.
	 */
	private ArrayList alreadycollected = new ArrayList();
	/**
	 * Maps a resource id to the marker string allowPublicKeyRetrieval. The entry is set after a
	 * connect fails with a public key retrieval error, and later connects for that id then pass
	 * "true" for that option. The map is static, so every collector instance sees the same
	 * entries.
	 */
	public static HashMap<Integer,String> publicKeyRetrieval=new HashMap<Integer,String>();
	 AMThresholdApplier apply = new AMThresholdApplier();
	/**
	 * Empty on purpose here: nothing is prepared before polling, and the xmlName argument is
	 * ignored.
	 */
	public void initialize(String xmlName){
		
	}
	
	/**
	 * Maps a resource name to the Long collection time of the last poll that reached the end of
	 * getCollectedData. That time serves as the previous-poll time for the restart check and the
	 * rate divisor, and as the key to fetch the previous stored counters. The entry is removed on
	 * maintenance, on unmanaged state, on connection failure and on a failed rate computation, so
	 * the next poll treats its counters as a first sample.
	 */
	static Hashtable conftable=new Hashtable(); 
	
	/**
	 * Maps a resource name to the server's key_cache_block_size as a string. It is filled when the
	 * variables are read and cleared on connection failures. It turns Key_blocks_used into a byte
	 * count for the key buffer metric.
	 */
	static Properties cacheblocksize = new Properties();
	/**
	 * Maps logical keys to the real statement text or column name, with one inner map per server
	 * family. Callers pick the inner map with the key MySQL8AndAbove or MySQLBelow8, then look up
	 * the logical key, so the same code reads either the REPLICA/SOURCE output or the SLAVE/MASTER
	 * output.
	 */
	private final static Map<String, Map<String, String>> MYSQLREPLSLAVECOLUMNNAMEBYVERSION = new HashMap<String, Map<String, String>>();
	static {

        // MySQL8 and above column names map for replication slave metrics
        Map<String, String> columnNamesForMySQL8AndAbove = new HashMap<String, String>();
	    // MASTER_QUERY and SLAVE_QUERY hold whole statements. Every other key names a column that
	    // is read from the row returned by SLAVE_QUERY.
	    columnNamesForMySQL8AndAbove.put("MASTER_QUERY", "SHOW REPLICAS");
        columnNamesForMySQL8AndAbove.put("SLAVE_QUERY", "SHOW REPLICA STATUS");
        columnNamesForMySQL8AndAbove.put("SLAVE_IOSTATE", "Replica_IO_State");
        columnNamesForMySQL8AndAbove.put("MASTERHOST", "Source_Host");
        columnNamesForMySQL8AndAbove.put("MASTERPORT", "Source_Port");
        columnNamesForMySQL8AndAbove.put("MASTERUSER", "Source_User");
        columnNamesForMySQL8AndAbove.put("SLAVE_IORUNNING", "Replica_IO_Running");
        columnNamesForMySQL8AndAbove.put("SLAVE_SQLRUNNING", "Replica_SQL_Running");
        columnNamesForMySQL8AndAbove.put("SECBEHINDMASTER", "Seconds_Behind_Source");
        columnNamesForMySQL8AndAbove.put("LAST_ERRNO", "Last_Errno");
        columnNamesForMySQL8AndAbove.put("LAST_ERR", "Last_Error");
        columnNamesForMySQL8AndAbove.put("SOURCE_LOG_FILE", "Source_Log_File");
        columnNamesForMySQL8AndAbove.put("READ_SOURCE_LOG_POSITION", "Read_Source_Log_Pos");
        // Only the 8-and-above map names a channel column, so only those servers get a real
        // channel name stored in AM_MYSQLREPLICATION.
        columnNamesForMySQL8AndAbove.put("CHANNEL_NAME", "Channel_Name");
        columnNamesForMySQL8AndAbove.put("SOURCE_SSL_ALLOWED", "Source_SSL_Allowed");
        columnNamesForMySQL8AndAbove.put("RELAY_LOG_FILE", "Relay_Log_File");
        columnNamesForMySQL8AndAbove.put("RELAY_SOURCE_LOG_FILE", "Relay_Master_Log_File");


        // MySQLBelow8 column names map for replication slave metrics
        Map<String, String> columnNamesForMySQLBelow8 = new HashMap<String, String>();
        columnNamesForMySQLBelow8.put("MASTER_QUERY", "SHOW SLAVE HOSTS");
        columnNamesForMySQLBelow8.put("SLAVE_QUERY", "SHOW SLAVE STATUS");
        columnNamesForMySQLBelow8.put("SLAVE_IOSTATE", "Slave_IO_State");
        columnNamesForMySQLBelow8.put("MASTERHOST", "Master_Host");
        columnNamesForMySQLBelow8.put("MASTERPORT", "Master_Port");
        columnNamesForMySQLBelow8.put("MASTERUSER", "Master_User");
        columnNamesForMySQLBelow8.put("SLAVE_IORUNNING", "Slave_IO_Running");
        columnNamesForMySQLBelow8.put("SLAVE_SQLRUNNING", "Slave_SQL_Running");
        columnNamesForMySQLBelow8.put("SECBEHINDMASTER", "Seconds_Behind_Master");
        columnNamesForMySQLBelow8.put("LAST_ERRNO", "Last_Errno");
        columnNamesForMySQLBelow8.put("LAST_ERR", "Last_Error");
        columnNamesForMySQLBelow8.put("SOURCE_LOG_FILE", "Master_Log_File");
        columnNamesForMySQLBelow8.put("READ_SOURCE_LOG_POSITION", "Read_Master_Log_Pos");
        // The empty value makes insertReplicationDetails skip reading a channel column and store
        // an empty channel name instead.
        columnNamesForMySQLBelow8.put("CHANNEL_NAME", "");
        columnNamesForMySQLBelow8.put("SOURCE_SSL_ALLOWED", "Master_SSL_Allowed");
        columnNamesForMySQLBelow8.put("RELAY_LOG_FILE", "Relay_Log_File");
        columnNamesForMySQLBelow8.put("RELAY_SOURCE_LOG_FILE", "Relay_Master_Log_File");

        // Putting the 'column names' Map into the 'Map<String, Map>'
        MYSQLREPLSLAVECOLUMNNAMEBYVERSION.put("MySQL8AndAbove", columnNamesForMySQL8AndAbove);
        MYSQLREPLSLAVECOLUMNNAMEBYVERSION.put("MySQLBelow8", columnNamesForMySQLBelow8);


    }


// Collects performance, configuration, database, replication, session, top query and user data
// from MySQL and MariaDB servers.
    @Override
    public ApplnData[] getCollectedData(CollectData coldata) {
        // The value returned at the end. It stays null after an early return or an exception in
        // the outer try, and becomes an empty array after a connection failure. Otherwise it holds
        // one element per object added to datavector.
        ApplnData[] applnData = null;
        String errMsg = null;
        int resourceId = -1;
        // Availability value written under attribute 115 after an SQLException. It is taken from
        // the error properties when the message is recognised, and is 0 otherwise.
        int availabilityStatus = 0;
        // Major server version, 5 until the connection metadata says otherwise. A value of 8 or
        // above selects the REPLICA/SOURCE replication names, except on MariaDB.
        Integer mysqlVersion = 5;
        boolean removeDcTimeCache = false;
        // Timestamp of this poll, used for every stored row and threshold. The finally block also
        // measures the total collection duration from it.
        long collectionTime = System.currentTimeMillis();
        boolean clearAlertForGroupMember = false;
        boolean isGroupMember = false;
        String slaveStatus = null;
        // Set for MySQL 5.7 or later. It gates cluster discovery, the performance_schema and sys
        // queries, and the group replication check.
        boolean highEndVersion = false;
        boolean clearAlertForSlavRepl = false;
        boolean isMariaDB = false;
        boolean isSysDBinstalled = false;
        // Non-null only when the open files query fails with an access denied message. The poll
        // then ends by recording this error instead of the success text.
        String monitorErrorMsg = null;
        try {
            // Expected start of the next poll in milliseconds. The poll interval is in seconds, so
            // an interval of 300 gives collectionTime + 300000.
            long nextpoll = collectionTime + coldata.getPollInterval() * 1000;
            Connection connection = null;
            Statement stmt = null;
            ResultSet rs = null;
            long connectiontime = -1;
            // Collects the ApplnData objects built during the poll: one MySqlDBTuning per
            // database, plus the server performance, tuning, table lock and memory objects.
            Vector datavector = new Vector();
            // The collect data is cast to ResourceConfig. Any other subclass fails the cast and
            // ends in the outer catch with applnData still null.
            ResourceConfig obj = (ResourceConfig) coldata;
            resourceId = obj.getresourceID();
            AMResourceConfigUtil.getDriverType((long) resourceId);
            // A resource in maintenance gets only an information row and no collection. Removing
            // its conftable entry makes the next real poll start as a first sample instead of
            // computing rates across the maintenance gap.
            if (DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 115, collectionTime)) {
                // Tells the finally block to drop the collection-time cache instead of recording a
                // duration for a poll that did no work.
                removeDcTimeCache = true;
                conftable.remove(obj.getResourceName());
                Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.maintenance", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }
            // An unmanaged resource is handled exactly like maintenance: the cache entry is
            // cleared, an information row is written and the method returns null.
            if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))){
                removeDcTimeCache = true;
                conftable.remove(obj.getResourceName());
                Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.unmanaged", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }

            // A local applier shadows the field of the same name, and every threshold call in this
            // method goes through it.
            AMThresholdApplier apply = new AMThresholdApplier();
            Properties mySqlperf = new Properties();
            Properties queryStats = new Properties();
            // Mysqlmemory gathers key cache and query cache counters; mySqlperf gathers
            // connection, thread, traffic and lock counters and later the derived rates;
            // queryStats gathers the Com_* statement counters for insertMysqlQueryStats.
            Properties Mysqlmemory = new Properties();
            String resourceName = obj.getHostName();
            int port = obj.getApplnDiscPort();
            // getDcStarted returning 1, or the resource not being due for full collection, turns
            // this poll into a light reachability check only.
            int configured = obj.getDcStarted();
            if (!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getresourceID()))) {
                configured = 1;
                System.out.println("Is Full Data Collection is false for " + resourceName);
            } else {
                System.out.println("Is Full Data Collection is true for " + resourceName);
            }
            // Light path: the discovery class probes the host and port, and the time around the
            // probe becomes the response time. Availability, health and response time are recorded
            // without opening a JDBC session, and the method returns null.
            if (configured == 1) {
                ResourceTypeIfc resTypeIfc = null;
                DiscoveryInfo discInfo = new DiscoveryInfo();
                discInfo.setTargetAddress(resourceName);
                discInfo.setPortNo(port);
                boolean result = false;
                long start = System.currentTimeMillis();
                try {
                    // The discovery class is loaded by name through reflection. Any failure to
                    // load it or to probe leaves result false, and the poll is recorded through
                    // the else branch below.
                    resTypeIfc = (ResourceTypeIfc) (Class.forName("com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery")).newInstance();
                    result = resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long end = System.currentTimeMillis();
                long responsetime = end - start;
                // A successful probe records the success text under 3171, 1 under 115 and the
                // probe time under 101, then runs RCA for 116. A failed probe records only 0 under
                // 115 before the RCA.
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
            // Holds the value that applyThreshold returns for attribute 115 at the end of the
            // poll. It is compared with 5 to decide whether the success text is written.
            int availability = 5;
            try {
                String allowPublicKeyRetrieval = null;
                String driverTypeForMonitorConnection = AMResourceConfigUtil.getDriverType((long) resourceId);
                // The MySQL driver class name is resolved once and then cached in a static field
                // of MySQLServerUtil, so later polls skip the lookup.
                if(driverTypeForMonitorConnection.equals("mysqldriver")) {
                    if (MySQLServerUtil.mysqlDriverClassName == null){
                        MySQLServerUtil.mysqlDriverClassName = MySQLServerUtil.getMySQLDriverClassName();
                    }
                }
                // After an earlier poll failed with a public key retrieval error, this connect
                // passes allowPublicKeyRetrieval as "true" to the connection helper. Without such
                // an error the argument stays null.
                if(publicKeyRetrieval.containsKey(resourceId) && publicKeyRetrieval.get(resourceId).equals("allowPublicKeyRetrieval")) {
                    allowPublicKeyRetrieval = "true";
                }
                // Connection time is measured in milliseconds around getConnection alone. It is
                // stored as CONNECTIONTIME, and the presence of that key later decides whether a
                // MySqlServerPerformance object is built.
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
                // On a public key retrieval error the resource is remembered and the whole
                // collection runs again through a recursive call, which now reads the marker. The
                // recursive call's result is returned, and this call's finally then records the
                // duration that includes the retry.
                if(error!=null && !error.isEmpty() && (error.contains("Public Key Retrieval is not allowed") || error.contains("RSA public key is not available client side"))) {
                    publicKeyRetrieval.put(resourceId, "allowPublicKeyRetrieval");
                    return getCollectedData(coldata);
                }
                String exception = e.getMessage();
                // The text before the first '*' in the message becomes the reason shown to the
                // user. For example, "Unknown host*detail" is shown as "Unknown host".
                int i = e.getMessage().indexOf("*");
                if (i != -1) {
                    exception = error.substring(0, error.indexOf("*"));
                } else {
                    exception = e.getMessage();
                }
                // Known MySQL errors map to a prepared message and an availability value.
                // Unrecognised errors fall back to a generic text followed by the HTML-encoded
                // reason.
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

            // Everything up to the matching else runs only with an open connection. Each failing
            // block below either ends the poll with null or only skips its own metric.
            if (connection != null) {
                // The major version is saved in mySqlperf as MYSQLVERSION, which is how the
                // replication helpers learn which column names to use.
                mysqlVersion = connection.getMetaData().getDatabaseMajorVersion();
                mySqlperf.setProperty("MYSQLVERSION", mysqlVersion.toString());
                try {
                    // True for 5.7.x and for any major version of 8 or above. For example, 5.6
                    // gives false while 5.7 and 8.0 give true. A MariaDB server can also pass this
                    // test, which is why the later gates pair it with !isMariaDB.
                    if (connection.getMetaData().getDatabaseMajorVersion() == 5 && connection.getMetaData().getDatabaseMinorVersion() >= 7 || connection.getMetaData().getDatabaseMajorVersion() >= 8) {
                        highEndVersion = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("Error occured while trying to find whether mysql is highEndVersion or not." + e.getMessage());
                }

                // Check if server is MariaDB
                try {
                    // MariaDB is recognised by the word MariaDB in the product version string
                    // reported by the JDBC metadata.
                    String dbVersion = connection.getMetaData().getDatabaseProductVersion();
                    if (dbVersion != null && dbVersion.contains("MariaDB")) {
                        isMariaDB = true;
                    }
                } catch (Exception e) {
                    AMLog.debug("MySqlDataCollector : getCollectedData() :: Error while detecting MariaDB via JDBC metadata: " + e.getMessage());
                    // Fallback: check the version stored in the configuration details
                    try {
                        // Fallback check: configuration value 5258 stored by an earlier collection
                        // is searched for the same word.
                        String ver = DBUtil.getConfigurationDetails(String.valueOf(obj.getresourceID()), "5258");
                        if (ver != null && ver.contains("MariaDB")) {
                            isMariaDB = true;
                        }
                    } catch (Exception ex) {
                        AMLog.debug("MySqlDataCollector : getCollectedData() :: Error while detecting MariaDB via config DB fallback: " + ex.getMessage());
                    }
                }
                // InnoDB Cluster discovery runs only for MySQL 5.7 or later, and only when the
                // resource's discover-cluster setting is "true" (case-insensitive). The outcome is
                // only logged here.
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
                // Retention setting read now and applied further on to the cleanup schedule of
                // AM_MYSQLDBTUNING. A value of -1 selects the fixed value 3.
                int rawdatacleanuptime = AMAutomaticPortChanger.rawDataRetentionTime;
                try {
                    // If creating the statement fails, the failure is only logged and stmt stays
                    // null. The status query below then throws, and its catch ends the poll with
                    // null.
                    stmt = connection.createStatement();
                } catch (Exception e) {
                    conftable.remove(obj.getResourceName());
                    cacheblocksize.remove(obj.getResourceName());
                    AMLog.warning("MySQL : Problem in creating the Statement");
                }
                try {
                    String statusquery;
                    statusquery = "SHOW /*!50002 GLOBAL */ STATUS";
                    // The query cache counters default to -1 because servers without a query cache
                    // report no Qcache_* rows. A -1 in all three later stops the query cache hit
                    // rate from being computed.
                    Mysqlmemory.setProperty("QCACHEHITS", "-1");
                    Mysqlmemory.setProperty("QCACHEINSERTS", "-1");
                    Mysqlmemory.setProperty("QCACHENOTCACHED", "-1");
                    rs = stmt.executeQuery(statusquery);
                    // Each status row is matched by name, and names not listed are ignored.
                    // Matched values are read as long, so a non-numeric value in a matched row
                    // throws and ends the poll through the catch below.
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
                        // Kept as raw text. On a 5.7+ MySQL replica it is replaced below by
                        // SERVICE_STATE from performance_schema.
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
                    DBServersCommonUtil.closeStatement(stmt);
                    DBServersCommonUtil.closeConnection(connection);
                    return null;
                }
                int maxConnCount = -1;
                // The previous poll time defaults to one poll interval back. It is replaced by the
                // stored time when conftable has an entry, and it feeds the restart check.
                long lastCollectionTime = collectionTime - (coldata.getPollInterval() * 1000);
                if (conftable.containsKey(obj.getResourceName())) {
                    lastCollectionTime = (Long) conftable.get(obj.getResourceName());
                }

                // Server variables are read on this instance's first poll of the resource, and
                // again whenever the uptime is shorter than the time since the last poll. Because
                // of the short-circuit ||, isMySQLServerRestarted and its fresh statement run only
                // for ids already in alreadycollected, and that method closes the statement
                // itself.
                if (!alreadycollected.contains(obj.getresourceID()) || isMySQLServerRestarted(lastCollectionTime, connection.createStatement(), highEndVersion)) {
                    try {
                        AMLog.debug("=========================The Datacollection for all Tables except Database table is started===========================");
                        String variablequery = "show variables";
                        Properties mysqldetails = new Properties();
                        HashMap confdetails = new HashMap();
                        rs = stmt.executeQuery(variablequery);
                        String confKey = null;
                        while (rs.next()) {
                            // key_cache_block_size is captured apart from the mapped attributes
                            // because the memory metrics below need it as a number.
                            if (rs.getString("Variable_name").equals("key_cache_block_size")) {
                                mysqldetails.setProperty("KEYCACHEBLOCKSIZE", rs.getString("Value"));
                            }
                            confKey = rs.getString("Variable_name");
                            // DBUtil.type3Attributes maps a variable name to a configuration
                            // attribute id. Only variables it maps are stored, keyed by that id.
                            if (DBUtil.type3Attributes.containsKey(confKey)) {
                                confdetails.put((String) DBUtil.type3Attributes.get(confKey), rs.getString("Value"));
                            }
                        }
                        rs.close();
                        // Configuration value 5208 becomes maxConnCount for the connection
                        // percentage. If the variable was not mapped, parseInt throws and the
                        // whole variable read is treated as a failure.
                        maxConnCount = Integer.parseInt((String) confdetails.get("5208"));
                        NewMonitorUtil.insertConfigurationDetails(confdetails, obj.getresourceID(), collectionTime, true);
                        // The id is added only after the configuration was stored, so a failed
                        // read is tried again on the next poll.
                        alreadycollected.add(Integer.valueOf(obj.getresourceID()));

                        // Overwritten on every variable read, so a changed block size takes effect
                        // after a restart.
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
                        DBServersCommonUtil.closeStatement(stmt);
                        DBServersCommonUtil.closeConnection(connection);
                        return null;
                    }

                }

                try {
                    // Open_files is compared with the limit stored as configuration 5275. The
                    // percentage is Open_files divided by that limit, times 100: 150 of 1000 gives
                    // 15.0, rounded by MSSQLUtil.formatDouble.
                    String openFilesQuery = "show global status like 'Open_files'";
                    rs = stmt.executeQuery(openFilesQuery);
                    if (rs.next()) {
                        String openFilesLimit = DBUtil.getConfigurationDetails(String.valueOf(obj.getresourceID()), "5275");
                        if(!"".equals(openFilesLimit) || !"-1".equals(openFilesLimit)){
                            int openFilesLimitValue = Integer.parseInt(openFilesLimit);
                            int openFilesValue = rs.getInt("Value");
                            double openFilesUsedPerc = (double) openFilesValue / openFilesLimitValue * 100;
                            openFilesUsedPerc = MSSQLUtil.formatDouble(openFilesUsedPerc);
                            mySqlperf.setProperty("OPENFILESUSEDPERCENTAGE", String.valueOf(openFilesUsedPerc));
                        }
                    }
                } catch (Exception e) {
                    // Mark the open files percentage as unavailable
                    mySqlperf.setProperty("OPENFILESUSEDPERCENTAGE", "-1");
                    // The percentage becomes -1 on any failure. Only an access denied message also
                    // sets monitorErrorMsg, which turns the final status of the poll into an
                    // error.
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
                // When the variables were not re-read in this poll, the latest stored
                // configuration value 5208 is used. If that also fails, maxConnCount stays -1.
                if (maxConnCount == -1) {
                    ResultSet r = null;
                    try {
                        // The resource id is an int from the ResourceConfig, concatenated into the
                        // SQL text.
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
                // connectionPct is open connections divided by maxConnCount, times 100. For
                // example, 15 of 151 gives about 9.93.
                mySqlperf.setProperty("connectionPct", String.valueOf(((Float.parseFloat(mySqlperf.getProperty("OPENCONNECTIONS"))) / maxConnCount) * 100.0F));
                // Database sizes are collected only when optimised data collection allows the
                // Database group for this resource. Otherwise the sys schema is never detected,
                // and that disables the MariaDB session query and the MySQL top query query
                // further on.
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
                                    // A database name is kept only if it matches this pattern of
                                    // letters, digits and a limited set of punctuation, up to 129
                                    // characters, because the name is later placed inside
                                    // backquotes in a SHOW TABLE STATUS statement. The sys
                                    // database also sets isSysDBinstalled here.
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
                            // Finds the database children created by earlier polls. They are named
                            // dbname-resourceName, so a LIKE pattern of '%' plus the server's
                            // resource name finds them, and they are then keyed by their display
                            // name, which is the database name.
                            String checkquery = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where AM_ManagedObject.RESOURCENAME like ? and AM_ManagedObject.TYPE='DataBase'";
                            checkQueryPs = AMConnectionPool.getPreparedStatement(checkquery);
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
                        // For each database, the data and index lengths of all its tables are
                        // summed and the tables are counted. A failure on one database is logged
                        // and the loop moves on to the next.
                        for (int i = 0; i < v.size(); i++) {
                            try {
                                String dbsizequery = "show table status from `" + (String) v.get(i) + "`";
                                ResultSet dbresult = null;
                                // The 60-second timeout stays set on the shared statement, so it
                                // also applies to every later query that runs on stmt in this
                                // poll.
                                stmt.setQueryTimeout(60);
                                dbresult = stmt.executeQuery(dbsizequery);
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

                                // An unknown database gets a new child managed object under the
                                // server. CheckandinsertAMMO returns -1 when creation fails, and
                                // such a database is skipped for this poll.
                                int dbresourceid = -1;
                                if (ids.containsKey((String) v.get(i))) {
                                    dbresourceid = Integer.parseInt((String) ids.get((String) v.get(i)));
                                } else {
                                    dbresourceid = CheckandinsertAMMO((String) v.get(i) + "-" + obj.getResourceName(), "DataBase", (String) v.get(i), obj.getresourceID());
                                }
                                if (dbresourceid != -1) {
                                    MySqlDBTuning db = new MySqlDBTuning();
                                    // Sizes are applied in megabytes by dividing bytes by 1048576.
                                    // For example, 5242880 bytes gives 5.0, while the stored
                                    // properties keep the raw byte counts.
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
                        // The cleanup interval of AM_MYSQLDBTUNING is set on every poll that lists
                        // databases. A failure here is only printed.
                        try {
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
                        DBServersCommonUtil.closeStatement(stmt);
                        DBServersCommonUtil.closeConnection(connection);
                        return null;
                    }
                }else{
                    AMLog.info("MySqlDataCollector :: getCollectedData() - Database DC not allowed for resource id : "+obj.getresourceID());
                }
                // Group replication membership is checked only on MySQL 5.7 or later, using the
                // first row of replication_group_members.
                if(highEndVersion && !isMariaDB) {
                    try {
                        rs = stmt.executeQuery("SELECT MEMBER_HOST,MEMBER_PORT,MEMBER_STATE FROM performance_schema.replication_group_members");
                        if (rs.next()) {
                            String memHost = rs.getString("MEMBER_HOST");
                            String memPort = rs.getString("MEMBER_PORT");
                            String memState = rs.getString("MEMBER_STATE");
                            // A row with a host and port means the server is a group member, which
                            // also clears any replica alerts below. A row with blank host and port
                            // in OFFLINE state, or no row at all, means group replication is off,
                            // so its alerts and stored member info are cleared.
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
                        // A privilege error is also recorded, with its message, under attribute
                        // 3171. Any other error only leaves both flags unset.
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
                // Group members are handled only by insertGroupReplDetails. The classic
                // source/replica checks below run only for servers outside a group.
                if (isGroupMember) {
                    insertGroupReplDetails(String.valueOf(obj.getresourceID()), connection, collectionTime, mySqlperf);
                } else {
                    // The column map follows the major version, except that MariaDB always uses
                    // the pre-8 statements and column names.
                    String versionMap = mysqlVersion >= 8 ? "MySQL8AndAbove" : "MySQLBelow8";
                    // MariaDB uses the pre-8 replication queries
                    if(isMariaDB) {
                        versionMap = "MySQLBelow8";
                    }
                    boolean isSlave = false;
                    boolean isMaster = false;
                    try {
                        // Any row from MASTER_QUERY means replicas are registered with this
                        // server. Any row from SLAVE_QUERY means this server is itself a replica.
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
                        // A server that has replicas but is not a replica itself loses the
                        // replication child left over from an earlier replica role, together with
                        // that child's AM_MYSQLREPLICATION row.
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
                    // A server that is neither a source nor a replica gets its replica alerts
                    // cleared and its replication row deleted below.
                    if(!isSlave && !isMaster){
                        clearAlertForSlavRepl = true;
                    }
                    if (isSlave) {
                        try {
                            // On MySQL 5.7+ the replica state comes from the connection status in
                            // performance_schema. On older versions and on MariaDB the
                            // Slave_running status value is kept.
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
                        // Finds the replication child, named resourceName_Replication, under this
                        // server, or creates it. repSlaveResID stays -1 if the lookup throws or
                        // creation fails.
                        ResultSet rs1 = null;
                        PreparedStatement replCheckPs = null;
                        int repSlaveResID = -1;
                        try {
                            String checkquery = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID = ? and CHILDID in (select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME = ?)";
                            replCheckPs = AMConnectionPool.getPreparedStatement(checkquery);
                            replCheckPs.setInt(1, obj.getresourceID());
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
                        // When AM_MYSQLREPLICATION still has a row under the server's own id, the
                        // replication data and settings move to the child id. The stats,
                        // replication rows and min/max/avg rows are re-keyed, and the child's
                        // action, threshold and anomaly mappings for the replication attributes
                        // are replaced by the server's. The server's alerts for those attributes
                        // are then deleted. Every change after the first two re-keys is also
                        // written through EnterpriseUtil.addUpdateQueryToFile.
                        if(DBUtil.checkIfRowExists("AM_MYSQLREPLICATION", "resourceid", (long) obj.getresourceID(), false)) {
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION_STATS SET RESOURCEID=" + repSlaveResID + " WHERE RESOURCEID=" + obj.getresourceID());
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION SET RESOURCEID=" + repSlaveResID + " WHERE RESOURCEID=" + obj.getresourceID());
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION_MinMaxAvgData SET RESID=" + repSlaveResID + " WHERE RESID=" + obj.getresourceID());
                            EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MYSQLREPLICATION_MinMaxAvgData SET RESID=" + repSlaveResID + " WHERE RESID=" + obj.getresourceID());
                            // The child's existing mappings are deleted before the server's are
                            // re-pointed, so after the update the child holds only the mappings
                            // that came from the server.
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

                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3156");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3157");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3172");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3173");
                            FaultUtil.deleteAlertsForEntity(obj.getresourceID() + "_3174");

                            // The cached threshold for 3157 moves to the child only when one is
                            // configured. The cache entries for 3172 to 3174 are moved without
                            // that check.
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
                        // Replica details are stored under the child id, and the column names come
                        // from the map chosen above.
                        insertReplicationDetails(String.valueOf(repSlaveResID), slaveStatus, connection, collectionTime,mySqlperf, versionMap);
                    }
                }
                // Clears the alert of every group replication attribute with a "disabled" message,
                // then deletes the member info row so that no stale group data remains.
                if (clearAlertForGroupMember) {
                    for (Integer attid : DBServersCommonUtil.GROUP_REPLICATION_ATTRIBUTE_IDS) {
                        FaultUtil.clearAlert(obj.getresourceID() + "_" + attid, true, null, FormatUtil.getString("am.mysql.group.repl.disabled"));
                    }
                    AMConnectionPool.executeUpdateStmt("delete from AM_MYSQL_GROUPREPL_MEMBER_INFO where RESOURCEID ="+obj.getresourceID());
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_MYSQL_GROUPREPL_MEMBER_INFO where RESOURCEID ="+obj.getresourceID());
                }
                // The replication child is found by name. Its replica alerts are cleared and its
                // AM_MYSQLREPLICATION row is deleted. This also happens for group members, whose
                // replication is reported through the group data instead.
                if (clearAlertForSlavRepl) {
                    String slaveID = getReplicationResourceId(obj.getResourceName());
                    if(slaveID != null) {
                        for (Integer attid : DBServersCommonUtil.SLAVE_REPLICATION_ATTRIBUTE_IDS) {
                            FaultUtil.clearAlert(Integer.parseInt(slaveID) + "_" + attid, true, null, FormatUtil.getString("am.mysql.slave.repl.disabled"));
                        }
                        AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLREPLICATION where RESOURCEID ="+(Long.parseLong(slaveID)));
                    }
                }
                // The statement counters are stored on every poll that gets this far, whether or
                // not the database or session groups are allowed.
                insertMysqlQueryStats(obj.getresourceID(), queryStats, collectionTime);

                // Session details
                boolean isDCAllowedForSession = OptimizeDataCollectionUtil.checkIfDCAllowed(obj.getresourceID(), "Session");
                long executiontime = System.currentTimeMillis();
                // Sessions are read only when optimised data collection allows the Session group.
                // executiontime measures the whole read and insert when rows are found.
                if(isDCAllowedForSession) {
                    List mysqlsessiondetails = new ArrayList();
                    try {

                        // MySQL 5.7+ reads sessions from sys.x$session without checking for the
                        // sys database. MariaDB needs the sys database to have been seen in the
                        // database list above.
                        if ((!isMariaDB && highEndVersion) || (isMariaDB && isSysDBinstalled)) {
                            // The x$ views report raw bytes and picoseconds. current_memory/1024
                            // gives kilobytes, and each latency divided by 1000000000 gives
                            // milliseconds, so 2500000000 ps is stored as 2.5.
                            String  query = "SELECT thd_id, pid, state, user, db, program_name, current_memory/1024 as current_memory, statement_latency/1000000000 as statement_latency, command, current_statement, lock_latency/1000000000 as lock_latency, last_statement, last_statement_latency/1000000000 as last_statement_latency from sys.x$session";
                            if(isMariaDB) {
                                // The MariaDB variant omits pid, program_name and current_memory,
                                // so those keys get placeholder values below.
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
                                    // A NULL pid becomes -1, which insertSessionDetails turns into
                                    // an SQL NULL and the text NA.
                                    ps.put("am.webclient.mysql.sessionDetail.pid", rs.getString("pid") != null ? rs.getInt("pid") : -1);
                                    ps.put("am.webclient.mysql.sessionDetail.program", rs.getString("program_name"));
                                    ps.put("am.webclient.mysql.sessionDetail.memoryusage", rs.getFloat("current_memory"));
                                }else{
                                    ps.put("am.webclient.mysql.sessionDetail.pid", -1);
                                    ps.put("am.webclient.mysql.sessionDetail.program", "NA");
                                    // A null memory value makes insertSessionDetails store NULL,
                                    // and the memory threshold is skipped there for MariaDB.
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
                    // Nothing is written when no session was read, so the table keeps the rows of
                    // the last poll that had sessions.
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
                    // MySQL takes the first ten rows of sys.x$statement_analysis and requires the
                    // sys database to have been seen. MariaDB reads the ten digests with the
                    // highest total wait from performance_schema instead.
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
                            // A NULL last_seen throws here. The catch below keeps the rows already
                            // added, and those are still stored further down.
                            ps.put("am.webclient.mysql.costlyquerybycpu.lastexetime", rs.getTimestamp("last_seen").getTime());
                            topqueryCPU.add(ps);
                        }
                    } else if(isMariaDB) {
                        // performance_schema timers are in picoseconds, so each one is divided by
                        // 1000000000 to give milliseconds. Digests without a schema are excluded.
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
                // User accounts are read on every poll, with no gate on version or data collection
                // group.
                List listsqlusers = new ArrayList();
                try {
                    if (isMariaDB) {
                        // MariaDB keeps account settings as JSON in mysql.global_priv. The CTE
                        // extracts the plugin, SSL type, lifetime, last change and lock flag, then
                        // applies the same expiry rules as the MySQL query below, using
                        // @@global.default_password_lifetime.
                        rs = stmt.executeQuery("WITH user_data AS ( SELECT gp.User, gp.Host, JSON_VALUE(gp.Priv, '$.plugin') AS plugin, IFNULL(JSON_VALUE(gp.Priv, '$.ssl_type'), '') AS ssl_type, CAST(JSON_VALUE(gp.Priv, '$.password_lifetime') AS SIGNED) AS password_lifetime, FROM_UNIXTIME(CAST(JSON_VALUE(gp.Priv, '$.password_last_changed') AS UNSIGNED)) AS password_last_changed, CASE WHEN JSON_VALUE(gp.Priv, '$.account_locked') IN ('true','1') THEN 'Y' WHEN JSON_EXTRACT(gp.Priv, '$.account_locked') = true THEN 'Y' ELSE 'N' END AS account_locked FROM mysql.global_priv gp ) SELECT u.User, u.Host, u.plugin, u.ssl_type, u.password_lifetime, u.password_last_changed, DATEDIFF(CURRENT_DATE(), u.password_last_changed) AS password_age_days, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) WHEN u.password_lifetime IS NULL THEN CASE WHEN @@global.default_password_lifetime = 0 THEN NULL ELSE DATE_ADD(u.password_last_changed, INTERVAL @@global.default_password_lifetime DAY) END END AS expiry_date, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN CASE WHEN NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) THEN 0 ELSE u.password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END WHEN u.password_lifetime IS NULL THEN CASE WHEN @@global.default_password_lifetime = 0 THEN NULL WHEN DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@global.default_password_lifetime THEN 0 ELSE @@global.default_password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END END AS remaining_days_for_expiry, CASE WHEN u.account_locked = 'Y' THEN 'Locked' WHEN u.password_lifetime = 0 THEN 'Never Expire' WHEN ((u.password_lifetime > 0 AND NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY)) OR (u.password_lifetime IS NULL AND @@global.default_password_lifetime > 0 AND DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@global.default_password_lifetime)) THEN 'Expired' ELSE 'Active' END AS user_status FROM user_data u;");
                    } else {
                        // The remaining days are NULL for a lifetime of 0. For a positive lifetime
                        // they are the lifetime minus the password age, or 0 once the password has
                        // expired, and a NULL lifetime falls back to the server default. For
                        // example, a lifetime of 90 with a password changed 80 days ago leaves 10
                        // days, and the status is Active. Status precedence is Locked, then Never
                        // Expire, then Expired, then Active.
                        rs = stmt.executeQuery("SELECT u.User, u.Host, u.plugin, u.ssl_type, u.password_lifetime,u.password_last_changed, DATEDIFF(CURRENT_DATE(), u.password_last_changed) AS password_age_days, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) WHEN u.password_lifetime IS NULL THEN CASE WHEN @@default_password_lifetime = 0 THEN NULL ELSE DATE_ADD(u.password_last_changed, INTERVAL @@default_password_lifetime DAY) END END AS expiry_date, CASE WHEN u.password_lifetime = 0 THEN NULL WHEN u.password_lifetime > 0 THEN CASE WHEN NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY) THEN 0 ELSE u.password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END WHEN u.password_lifetime IS NULL THEN CASE WHEN @@default_password_lifetime = 0 THEN NULL WHEN DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@default_password_lifetime THEN 0 ELSE @@default_password_lifetime - DATEDIFF(CURRENT_DATE(), u.password_last_changed) END END AS remaining_days_for_expiry, CASE WHEN u.account_locked = 'Y' THEN 'Locked' WHEN u.password_lifetime = 0 THEN 'Never Expire' WHEN ((u.password_lifetime > 0 AND NOW() >= DATE_ADD(u.password_last_changed, INTERVAL u.password_lifetime DAY)) OR (u.password_lifetime IS NULL AND @@default_password_lifetime > 0 AND DATEDIFF(CURRENT_DATE(), u.password_last_changed) >= @@default_password_lifetime)) THEN 'Expired' ELSE 'Active' END AS user_status FROM mysql.user u");
                    }
                    String status = "";
                    String remainingDays = "";
                    int activeCount = 0;
                    int expiredCount = 0;
                    int lockedCount = 0;
                    int nearingExpiryCount = 0;
                    // Each account becomes one map for AM_MYSQL_USERSLIST, and the four counters
                    // feed AM_MYSQL_USERSSUMMARY.
                    while (rs.next()) {
                        HashMap hmap = new HashMap();
                        hmap.put("username", rs.getString("User").trim());
                        hmap.put("hostname", rs.getString("Host"));
                        hmap.put("plugin", rs.getString("plugin"));
                        hmap.put("ssl_type", rs.getString("ssl_type"));
                        hmap.put("password_last_changed", rs.getString("password_last_changed"));
                        int max_lifetime = rs.getInt("password_lifetime");
                        hmap.put("max_lifetime", max_lifetime);
                        hmap.put("password_age_days", rs.getInt("password_age_days"));
                        // getInt maps a NULL to 0, so remainingDays is never null or empty, and
                        // accounts that never expire are stored with 0 days.
                        remainingDays = String.valueOf(rs.getInt("remaining_days_for_expiry"));
                        hmap.put("remaining_days_for_expiry", remainingDays);
                        status = rs.getString("user_status");
                        // Active and Never Expire both count as active. Only Active accounts with
                        // 1 to 30 days left count as nearing expiry, so 10 days counts while 0
                        // days does not.
                        if("Active".equalsIgnoreCase(status) || "Never Expire".equalsIgnoreCase(status)) {
                            activeCount++;
                            if("Active".equalsIgnoreCase(status) && remainingDays != null && !remainingDays.isEmpty()) {
                                int remainingDaysInt = Integer.parseInt(remainingDays);
                                if(remainingDaysInt > 0 && remainingDaysInt <= 30) {
                                    nearingExpiryCount++;
                                }
                            }
                        } else if("Expired".equalsIgnoreCase(status)) {
                            expiredCount++;
                        } else if("Locked".equalsIgnoreCase(status)) {
                            lockedCount++;
                        }
                        // Never Expire is stored as Active, and a NULL expiry date is stored as
                        // the text Never Expires.
                        hmap.put("user_status", "Never Expire".equals(status) ? "Active" : status);
                        hmap.put("expiry_date", rs.getString("expiry_date") == null ? "Never Expires" : rs.getString("expiry_date"));
                        listsqlusers.add(hmap);
                    }
                    // The summary map uses the keys that insertMySQLUsersInformation reads, and
                    // that method applies each count as a threshold.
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
                // Top queries are stored only after the user data. The logged time covers the
                // insert alone, because execution is reset just before it.
                if (topqueryCPU.size() != 0) {
                    insertTopQueryCPU(obj, topqueryCPU, collectionTime);
                    execution = System.currentTimeMillis() - execution;
                    AMLog.info("MYSQL DataCollection : MYSQL Top Query By CPU inserted into MYSQL after " + execution + " ms with resource id " + obj.getresourceID() + ". MYSQL monitor details -> MYSQL host: " + obj.getHostName() + " MYSQL Port: " + obj.getApplnDiscPort() + " MYSQL User: " + obj.getUserName() + " MYSQL DBName: " + obj.getDatabaseName());
                }

                // The server connection is closed here. All derived metrics below use only the
                // values already read and the previous stored data.
                try {
                    stmt.close();
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A previous collection time exists for this resource. It is confirmed below by
                // fetching that poll's stored counters.
                boolean hasOldStat = conftable.containsKey(obj.getResourceName());
                // Derived metrics are built only when both property sets hold values.
                if (!mySqlperf.isEmpty() && !Mysqlmemory.isEmpty()) {
                    Properties oldprops = null;
                    long oldcollectiontime = 0;
                    try {
                        // The previous poll's counters are looked up by its collection time.
                        // Without a stored TOTALREQUESTS the poll is treated as a first sample.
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
                    // First sample: every rate and delta is set to 0 and applied as 0, while
                    // absolute values such as open connections and threads are applied as read.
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
                                // The open files percentage read above is replaced by 0 on a first
                                // sample, and no threshold is applied for it on this path.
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
                            // Seconds since the previous poll, truncated. For example, 299999 ms
                            // gives 299.
                            long timediff = (collectionTime - oldcollectiontime) / 1000;
                            if (mySqlperf.containsKey("CONNECTIONTIME")) {
                                MySqlServerPerformance perf = new MySqlServerPerformance();
                                // Rates per second come from calculateRate. For example, received
                                // bytes going from 2000000 to 2600000 over 60 s give 10000.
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
                                // Deltas over the interval come from calculateDiff. Aborted
                                // connects going from 12 to 15 give 3, and a counter reset to 2 by
                                // a restart gives 0.
                                long abortcon = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCONNECTIONS")), Long.parseLong(mySqlperf.getProperty("TOTALABORTEDCONNECTIONS")));
                                long abortclient = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCLIENTS")), Long.parseLong(mySqlperf.getProperty("TOTALABORTEDCLIENTS")));
                                apply.applyThreshold(obj.getresourceID(), 105, Long.parseLong(mySqlperf.getProperty("OPENCONNECTIONS")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 106, abortcon, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 107, abortclient, collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 108, Long.parseLong(mySqlperf.getProperty("THREADSUSED")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 109, Long.parseLong(mySqlperf.getProperty("THREADSINCACHE")), collectionTime);
                                apply.applyThreshold(obj.getresourceID(), 5270, Float.parseFloat(mySqlperf.getProperty("connectionPct")), collectionTime);
                                // The open files threshold is applied only when a percentage was
                                // set, which happens when the query returned a row or failed (-1).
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
                                // The block size comes from cacheblocksize. A missing entry makes
                                // parseLong throw, and that lands in the catch below.
                                long keycacheblocksize = Long.parseLong(cacheblocksize.getProperty(obj.getResourceName()));
                                long keyhitrate = calculateKeyHitrate(Long.parseLong(oldprops.getProperty("KEYREADS")), Long.parseLong(Mysqlmemory.getProperty("KEYREADS")), Long.parseLong(oldprops.getProperty("KEYREADREQUESTS")), Long.parseLong(Mysqlmemory.getProperty("KEYREADREQUESTS")));
                                // Key buffer used in bytes is Key_blocks_used times the block
                                // size. For example, 100 blocks of 1024 bytes give 102400.
                                long keybufferused = Long.parseLong(Mysqlmemory.getProperty("KEYBLOCKSUSED")) * keycacheblocksize;
                                // The query cache hit rate is computed when any of the three
                                // counters was reported. When none was, the rate stays -1, and -1
                                // is both applied and stored.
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
                            // A failure while deriving rates drops the conftable entry, so the
                            // next poll starts as a first sample. The entry is put back at the end
                            // of this poll with the new time.
                            conftable.remove(obj.getResourceName());
                            AMLog.debug("MySQL : Error in data collection for the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                // The value returned for attribute 115 becomes availability, which decides the
                // success message below.
                availability = apply.applyThreshold(obj.getresourceID(), 115, 1L, collectionTime);
            } else {
                // No connection was opened: 0 is recorded under 115 with the error text set by the
                // connection handling.
                availability = apply.applyThreshold(obj.getresourceID(), 115, 0L, collectionTime, errMsg);
            }
            // The collection time is stored on every path that reaches this point, including the
            // no-connection branch, so the next poll measures its interval from here.
            conftable.put(obj.getResourceName(), new Long(collectionTime));
            applnData = new ApplnData[datavector.size()];
            for (int i = 0; i < datavector.size(); i++) {
                applnData[i] = (ApplnData) datavector.get(i);
            }
            // Health is derived by RCA from the attributes applied above and stored together with
            // availability and connection time.
            int health = new AMRCAnalyser().applyRCA(obj.getresourceID(), 116, collectionTime);
            // Availability is stored as 1 when a connection was opened and 0 otherwise.
            AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(), connection != null ? 1 : 0, health, connectiontime, collectionTime);
            // The success text is written only when applyThreshold returned 5 for attribute 115.
            if (availability == 5) {
                AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), "Data Collection Successful");
            }
            // An open files permission error is reported as the poll's error. Otherwise the
            // information message for success is written.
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
                // Runs after every return, including the early ones. Maintenance and unmanaged
                // polls remove the cached collection time, and all others record how long this
                // poll took.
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
     * Looks up the replication child by its resource name, which is the server name plus
     * _Replication as CheckandinsertAMMO builds it. Returns the first id as a string, or null when
     * none exists or the lookup fails.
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


	/**
	 * Percentage of query cache lookups that were hits over the interval: hits divided by hits
	 * plus inserts plus uncached queries, times 100, truncated. For example, 400 hits, 50 inserts
	 * and 50 uncached give 80. It returns 0 when nothing changed.
	 */
	public long calculateQueryHitrate(long qcachehits_oldvalue, long qcachehits_newvalue, long qcacheinserts_oldvalue, long qcacheinserts_newvalue, long qcachenotcached_oldvalue, long qcachenotcached_newvalue) {
		float rate = (float) 0.0;
		// Absolute differences are used, so a counter that went down still adds the size of its
		// change.
		float diff_qcachehits = Math.abs(qcachehits_newvalue - qcachehits_oldvalue);
		float diff_qcacheinserts = Math.abs(qcacheinserts_newvalue - qcacheinserts_oldvalue);
		float diff_qcachenotcached = Math.abs(qcachenotcached_newvalue - qcachenotcached_oldvalue);

		// The float sum is compared with 0 to avoid dividing when no query touched the cache.
		float sum = diff_qcachehits + diff_qcacheinserts + diff_qcachenotcached;
		if (!(sum == 0))
			rate = ((diff_qcachehits / sum) * 100);
		return (long) rate;
	}

	/**
	 * Change of a counter per second over timediff seconds; 0 when no time passed or the counter
	 * went down (a restart). For example, 1000 to 4000 over 300 s gives 10.
	 */
	public long calculateRate(long timediff, long oldvalue, long newvalue) {
		// Integer division truncates the result. For example, 299 over 300 seconds gives 0.
		if (timediff <= 0) {
			return 0;
		}
		return calculateDiff(oldvalue, newvalue) / timediff;
	}

	/**
	 * Key cache hit rate in percent over the interval: the share of key read requests that did
	 * not need a disk read. For example, 20 reads out of 200 requests give 90. With no request in
	 * the interval the rate is 0.
	 */
	public long calculateKeyHitrate(long keyreads_oldvalue, long keyreads_newvalue, long keyreadrequests_oldvalue, long keyreadrequests_newvalue) {
		float rate = (float) 0.0;
		// Absolute differences are used, so a counter reset still yields a non-negative change.
		float diff_keyreads = Math.abs(keyreads_newvalue - keyreads_oldvalue);
		float diff_keyreadrequests = Math.abs(keyreadrequests_newvalue - keyreadrequests_oldvalue);
		if (!(diff_keyreadrequests == 0)) {
			rate = 100 - ((diff_keyreads / diff_keyreadrequests) * 100);
		}
		// The rate becomes negative when reads exceed requests in the interval. For example, 300
		// reads out of 200 requests give -50, which is clamped to 0.
		if (rate < 0) {
			rate = 0;
		}
		return (long) rate;
	}

	/**
	 * True when the server's uptime is shorter than the time since the last collection, i.e. it
	 * was restarted in between. From 5.7 the status counters are read from performance_schema,
	 * before that from information_schema. The statement is closed here.
	 */
	public boolean isMySQLServerRestarted(long lastCollectionTime, Statement statement, boolean highEndVersion) {
		ResultSet rs = null;
		try {
			String query = highEndVersion ? "select VARIABLE_VALUE from performance_schema.global_status where VARIABLE_NAME='Uptime'" : "select VARIABLE_VALUE from information_schema.GLOBAL_STATUS where VARIABLE_NAME='UPTIME'";
			rs = statement.executeQuery(query);
			if (rs.next()) {
				// Uptime is reported in seconds and converted to milliseconds. For example, an
				// uptime of 120 s against a last poll 300 s ago means the server restarted.
				long uptimeMillis = Long.parseLong(rs.getString(1).trim()) * 1000;
				boolean restarted = uptimeMillis < (System.currentTimeMillis() - lastCollectionTime);
				if (restarted) {
					AMLog.debug("MySQL : server restarted since the last collection; uptime " + uptimeMillis + " ms");
				}
				return restarted;
			}
		} catch (Exception e) {
			AMLog.debug("MySQL : isMySQLServerRestarted : unable to read the uptime : " + e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				// The statement passed in is always closed, even when the query fails, so the
				// caller has to pass one it does not reuse.
				statement.close();
			} catch (Exception e) {
				rs = null;
			}
		}
		// A failed query, or no row, counts as not restarted, so the variables are not re-read.
		return false;
	}

	/**
	 * Increase from oldvalue to newvalue, or 0 when the counter stayed the same or went down, as
	 * after a restart. For example, 40 to 55 gives 15, and 55 to 40 gives 0.
	 */
	public long calculateDiff(long oldvalue, long newvalue) {
		long diff = 0;
		if (newvalue <= oldvalue) {
			diff = 0;
		}
		else {
			diff = newvalue - oldvalue;
		}
		return diff;
	}

	/**
	 * Replaces every occurrence of find with replace, left to right, without rescanning the
	 * replacement text. For example, "a.b.c" with "." and "-" gives "a-b-c". It returns null if
	 * any argument is null, and find must be non-empty for the loop to advance.
	 */
	protected String findReplace(String str, String find, String replace) {
		if (str == null || find == null || replace == null) {
			return null;
		}
		String des = new String();
		// Each pass copies the text before the match plus the replacement, then cuts str after the
		// match.
		while (str.indexOf(find) != -1) {
			des = des + str.substring(0, str.indexOf(find));
			des = des + replace;
			str = str.substring(str.indexOf(find) + find.length());
		}
		des = des + str;
		return des;
	}

	/**
	 * Creates a new managed object on every call, so callers look up existing children first. It
	 * returns the new resource id, or -1 if any step throws. Objects created before a failing step
	 * are not removed here.
	 */
	public int CheckandinsertAMMO(String moname, String type, String displayname, int dependantid) {
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id = -1;
		try {
			AMConnectionPool.getInstance();
			AMManagedObjectDao amanagedobjectdao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			// Replication children get _Replication appended to the given name. Database children
			// are used as given, which is dbname-serverName from the caller.
			if (type.equals("MYSQL-Replication")) {
				ammo.setRESOURCENAME(moname + "_Replication");
			}
			else {
				ammo.setRESOURCENAME(moname);
			}
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			if (type.equals("MYSQL-Replication")) {
				ammo.setDESCRIPTION("Replication for MYSQL Server is added");
			}
			else {
				ammo.setDESCRIPTION("Database for MYSQL Server is added");
			}
			// create fills in the generated resource id, which is read right after.
			amanagedobjectdao.create(ammo);

			id = ammo.getRESOURCEID();
			if (type.equals("DataBase")) {
				// Databases get their dependent attributes with the MYSQL-DB-server type, and
				// other types get the defaults.
				attributesAdder.addInterDependentAttributes(id,false,"MYSQL-DB-server");
			}			
			else {
				attributesAdder.addInterDependentAttributes(id);
			}
			// The child is linked under dependantid, the server, and the server's attributes are
			// made to depend on the child's.
			DBUtil.insertParentChildMapper(dependantid, id);
			attributesAdder.addDependentAttributes(dependantid, id);


		}
		catch (Exception ex) {
			AMLog.debug("MySQL: Error while creating MO type: " + type + " for moname : " + moname + " , Error : " + ex.getMessage());
			ex.printStackTrace();
		}

		return id;
	}

	/**
	 * Stores the server's statement counters of this poll (Com_delete, Com_insert, Com_select, Com_update, as
	 * read from SHOW GLOBAL STATUS) in AM_MYSQLQUERYSTATS; a counter not read is stored as -1.
	 */
	private void insertMysqlQueryStats(int resourceid, Properties queryStats, long collectionTime) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("insert into AM_MYSQLQUERYSTATS (RESOURCEID, ROWSDELETED, ROWSINSERTED, ROWSSELECTED, ROWSUPDATED, COLLECTIONTIME) values (?,?,?,?,?,?)");
			ps.setLong(1, resourceid);
			// A counter that was not read is stored as -1 so that later rows stay aligned.
			ps.setLong(2, Long.parseLong(queryStats.getProperty("ROWS_DELETED", "-1")));
			ps.setLong(3, Long.parseLong(queryStats.getProperty("ROWS_INSERTED", "-1")));
			ps.setLong(4, Long.parseLong(queryStats.getProperty("ROWS_SELECTED", "-1")));
			ps.setLong(5, Long.parseLong(queryStats.getProperty("ROWS_UPDATED", "-1")));
			ps.setLong(6, collectionTime);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("MYSQL DataCollection : Error while storing the query statistics of resource id " + resourceid + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Stores the server's database users of this poll: the counts by status in AM_MYSQL_USERSSUMMARY (with the
	 * thresholds of the count attributes applied) and the user list, replacing the previous one, in
	 * AM_MYSQL_USERSLIST. Failures are appended to errors.
	 */
	private void insertMySQLUsersInformation(ResourceConfig obj, Map usersSummary, List users, StringBuilder errors, long collectionTime) {
		int resourceid = obj.getresourceID();
		PreparedStatement summary = null;
		PreparedStatement delete = null;
		PreparedStatement insert = null;
		try {
			summary = AMConnectionPool.getPreparedStatement("insert into AM_MYSQL_USERSSUMMARY (RESOURCEID, ACTIVECOUNT, EXPIREDCOUNT, LOCKEDCOUNT, NEARINGEXPIRYCOUNT, COLLECTIONTIME) values (?,?,?,?,?,?)");
			String[] keys = { "active_count", "expired_count", "locked_count", "nearing_expiry_count" };
			String[] attributeIds = { MySQLServerUtil.ATTR_ID_USER_ACTIVE_COUNT, MySQLServerUtil.ATTR_ID_USER_EXPIRED_COUNT, MySQLServerUtil.ATTR_ID_USER_LOCKED_COUNT, MySQLServerUtil.ATTR_ID_USER_NEARING_EXPIRY_COUNT };
			summary.setLong(1, resourceid);
			AMThresholdApplier apply = new AMThresholdApplier();
			for (int i = 0; i < keys.length; i++) {
				// A missing count is stored as 0. Each count is also applied as a threshold under
				// the attribute id at the same index, so keys and attributeIds must stay in the
				// same order.
				long count = usersSummary.get(keys[i]) == null ? 0 : Long.parseLong(String.valueOf(usersSummary.get(keys[i])));
				summary.setLong(i + 2, count);
				apply.applyThreshold(resourceid, Integer.parseInt(attributeIds[i]), count, collectionTime);
			}
			summary.setLong(6, collectionTime);
			summary.executeUpdate();

			// The old list is deleted before the batch insert, so only this poll's users remain.
			// If the batch fails, the catch runs after the delete has already happened.
			delete = AMConnectionPool.getPreparedStatement("delete from AM_MYSQL_USERSLIST where RESOURCEID=?");
			delete.setLong(1, resourceid);
			delete.executeUpdate();
			insert = AMConnectionPool.getPreparedStatement("insert into AM_MYSQL_USERSLIST (RESOURCEID, USERNAME, HOSTNAME, PLUGIN, SSLTYPE, PASSWORDLASTCHANGED, MAXLIFETIME, PASSWORDAGE, DAYSTOEXPIRE, EXPIRYDATE, USERSTATUS, COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?)");
			// Every value came from getInt or getString, so the parseInt calls below receive
			// numeric text. A null string column is stored as the text "null" by String.valueOf.
			for (Object u : users) {
				Map user = (Map) u;
				insert.setLong(1, resourceid);
				insert.setString(2, String.valueOf(user.get("username")));
				insert.setString(3, String.valueOf(user.get("hostname")));
				insert.setString(4, String.valueOf(user.get("plugin")));
				insert.setString(5, String.valueOf(user.get("ssl_type")));
				insert.setString(6, String.valueOf(user.get("password_last_changed")));
				insert.setInt(7, Integer.parseInt(String.valueOf(user.get("max_lifetime"))));
				insert.setInt(8, Integer.parseInt(String.valueOf(user.get("password_age_days"))));
				insert.setInt(9, Integer.parseInt(String.valueOf(user.get("remaining_days_for_expiry"))));
				insert.setString(10, String.valueOf(user.get("expiry_date")));
				insert.setString(11, String.valueOf(user.get("user_status")));
				insert.setLong(12, collectionTime);
				insert.addBatch();
			}
			insert.executeBatch();
		} catch (Exception e) {
			errors.append(e.getMessage());
			AMLog.debug("MYSQL DataCollection : Error while storing the users of resource id " + resourceid + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(summary);
			AMConnectionPool.closePreparedStatement(delete);
			AMConnectionPool.closePreparedStatement(insert);
		}
	}

	/**
	 * Reads the four statement counters stored for one resource at one collection time. It returns
	 * an empty map when no row matches or the query fails.
	 */
	private HashMap getPreviousStats(int resourceid, long maxcollectiontime) {
		ResultSet results = null;
		HashMap queryStats = new HashMap();
		try {
			// Both values are numbers concatenated into the SQL text.
			String statquery = "select ROWSDELETED, ROWSINSERTED, ROWSSELECTED, ROWSUPDATED from AM_MYSQLQUERYSTATS where RESOURCEID = " + resourceid + " and COLLECTIONTIME = " + maxcollectiontime;
			results = AMConnectionPool.executeQueryStmt(statquery);

			if (results.next()) {
				queryStats.put("ROWS_DELETED", String.valueOf(results.getLong("ROWSDELETED")));
				queryStats.put("ROWS_INSERTED", String.valueOf(results.getLong("ROWSINSERTED")));
				queryStats.put("ROWS_SELECTED", String.valueOf(results.getLong("ROWSSELECTED")));
				queryStats.put("ROWS_UPDATED", String.valueOf(results.getLong("ROWSUPDATED")));
			}


		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		finally {
			try {
				if (results != null) {
					AMConnectionPool.closeStatement(results);
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}

		}
		return queryStats;
	}

	/**
	 * Rows per minute between two stored counters, with the result also applied as a threshold. It
	 * returns -1 when the counter went down or the previous value is negative (the -1 stored for
	 * an unread counter). Whole minutes are used, so 600 rows over 5 minutes give 120, and an
	 * interval under a minute leaves -1 without applying a threshold.
	 */
	private double queryStatsRate(long current, long previous, long maxcollectiontime, long collectiontime, int resourceid, int attributeid) {
		double ratePerMinute = -1;
		AMThresholdApplier apply = new AMThresholdApplier();
		try {
			long timeDifference = collectiontime - maxcollectiontime;
			long rowDifference = current - previous;
			// A previous value of -1 means the counter was not read, so no rate is produced.
			if (rowDifference < 0 || previous < 0) {
				return ratePerMinute;
			}

			// Long division drops partial minutes and partial rows. For example, 170 seconds is 2
			// minutes.
			long timeInMinutes = timeDifference / (60 * 1000);
			if (timeInMinutes != 0) {
				ratePerMinute = rowDifference / timeInMinutes;
				apply.applyThreshold(resourceid, attributeid, ratePerMinute, collectiontime);
			}
		}
		catch (NumberFormatException numberFormatException) {

			numberFormatException.printStackTrace();
		}
		catch (Exception exception) {

			exception.printStackTrace();
		}
		return ratePerMinute;
	}

	/**
	 * Reads the replica status row with the version's SLAVE_QUERY on the monitored connection and
	 * upserts the source connection details into AM_MYSQLREPLICATION. It then appends one
	 * AM_MYSQLREPLICATION_STATS row and applies the lag threshold, the pattern checks and RCA
	 * under resid, the replication child's id. Nothing is stored when the status query returns no
	 * row.
	 */
	public void insertReplicationDetails(String resid, String slaveStatus, Connection connection, long collectiontime, Properties mySqlperf, String VersionMap) {
		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
		Statement statement = null;
		ArrayList errors = new ArrayList();
		ResultSet results = null;
		int resourceid = Integer.parseInt(resid);
		ResultSet resultSet = null;
		PreparedStatement ps = null;
		// The version is parsed from the property the collector stored, defaulting to 5.
		Integer mysqlVertion = mySqlperf.getProperty("MYSQLVERSION") != null ? Integer.parseInt(mySqlperf.getProperty("MYSQLVERSION")) : 5;
		String query = MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_QUERY");
		try {
			String Slave_IO_State = null;
			String SlaveIO = null;
			String SlaveSQL = null;
			String lastError = null;
			int timeBehindMaster = 0;
			statement = connection.createStatement();
			// A dedicated statement is created here and closed in the finally block.
			results = statement.executeQuery(query);
			
			if (results.next()) {
				// A zero error number stores "No Errors". Otherwise the error text is stored with
				// its single quotes escaped as \', so "can't connect" becomes "can\'t connect".
				if (results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERRNO")) == 0) {
					lastError = "No Errors";
				}
				else {
					lastError = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERR"));
					// The escaped text is what the pattern check on 3174 sees, and what is stored.
					lastError = lastError.replaceAll("'", "\\\\'");

				}
				if (results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERRNO")) >= 1) {
					errors.add(results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("LAST_ERR")));
				}
				Slave_IO_State = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_IOSTATE"));
				SlaveIO = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_IORUNNING"));
				SlaveSQL = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SLAVE_SQLRUNNING"));
				// A NULL seconds-behind value becomes -1. It is stored as -1 and the lag threshold
				// is skipped.
				timeBehindMaster = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SECBEHINDMASTER")) != null ? results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SECBEHINDMASTER")) : -1;
				
				// Source log file and read position
				String sourceLogFile = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SOURCE_LOG_FILE"));
				long readSourceLogPos = results.getLong(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("READ_SOURCE_LOG_POSITION"));
				
				// Channel name is read only when the version maps a column for it
				String channelNameKey = MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("CHANNEL_NAME");
				// An empty channel name is stored for the pre-8 map, which names no channel
				// column.
				String channelName = (channelNameKey != null && !channelNameKey.isEmpty()) ? results.getString(channelNameKey) : "";
				String sourceSslAllowed = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("SOURCE_SSL_ALLOWED"));
				
				// Master connection fields
				String masterHost = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("MASTERHOST"));
				String masterUser = results.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("MASTERUSER"));
				int masterPort = results.getInt(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(VersionMap).get("MASTERPORT"));

				// Fetch the server version
				String memberVersion = null;
				try {
					// Every replica status column is read before this point, because running
					// another query on the same Statement closes the open result set.
					ResultSet versionRs = statement.executeQuery("SELECT VERSION() as MEMBER_VERSION");
					try {
						if (versionRs.next()) {
							memberVersion = versionRs.getString("MEMBER_VERSION");
						}
					} finally {
						if (versionRs != null) {
							try { versionRs.close(); } catch (Exception ex) { AMLog.debug("MySqlDataCollector: Error closing versionRs: " + ex.getMessage()); }
						}
					}
				} catch (Exception versionEx) {
					AMLog.debug("MySQL : Could not fetch MEMBER_VERSION from performance_schema.replication_group_members for resourceid " + resid + " : " + versionEx.getMessage());
				}
				
				// Update or insert the AM_MYSQLREPLICATION row
				try {
					// The replication row is updated when one exists for the child and inserted
					// otherwise. Only the update is also written with
					// EnterpriseUtil.addUpdateQueryToFile, with typed parameter values.
					if (DBUtil.checkIfRowExists("AM_MYSQLREPLICATION", "resourceid", Long.parseLong(resid), false)) {
						// Generic update query with holes for all fields
						query = "update AM_MYSQLREPLICATION set MASTER_HOST = ?, MASTER_USER = ?, MASTER_PORT = ?, SOURCE_LOG_FILE = ?, READ_SOURCE_LOG_POSITION = ?, CHANNEL_NAME = ?, SOURCE_SSL_ALLOWED = ?, VERSION = ? where RESOURCEID = ?";
						ps = AMConnectionPool.getPreparedStatement(query);
						int index = 1;
						ps.setString(index++, masterHost);
						ps.setString(index++, masterUser);
						ps.setInt(index++, masterPort);
						ps.setString(index++, sourceLogFile);
						ps.setLong(index++, readSourceLogPos);
						ps.setString(index++, channelName);
						ps.setString(index++, sourceSslAllowed);
						ps.setString(index++, memberVersion);
						ps.setInt(index++, resourceid);
						AMConnectionPool.executeUpdateStmt(ps);

						// The value and type arrays follow the nine placeholders in order, and the
						// resource id comes last.
						EnterpriseUtil.addUpdateQueryToFile(query, new String[]{masterHost, masterUser, String.valueOf(masterPort), sourceLogFile, String.valueOf(readSourceLogPos), channelName, sourceSslAllowed, memberVersion, String.valueOf(resourceid)}, new String[]{"string", "string", "int", "string", "long", "string", "string", "string", "int"});
						ps.clearParameters();
					}
					else {
						// Generic insert query with holes for all fields
						query = "insert into AM_MYSQLREPLICATION (RESOURCEID, MASTER_HOST, MASTER_USER, MASTER_PORT, SOURCE_LOG_FILE, READ_SOURCE_LOG_POSITION, CHANNEL_NAME, SOURCE_SSL_ALLOWED, VERSION) values(?,?,?,?,?,?,?,?,?)";
						ps = AMConnectionPool.getPreparedStatement(query);
						int index = 1;
						ps.setInt(index++, resourceid);
						ps.setString(index++, masterHost);
						ps.setString(index++, masterUser);
						ps.setInt(index++, masterPort);
						ps.setString(index++, sourceLogFile);
						ps.setLong(index++, readSourceLogPos);
						ps.setString(index++, channelName);
						ps.setString(index++, sourceSslAllowed);
						ps.setString(index++, memberVersion);
						AMConnectionPool.executeUpdateStmt(ps);
						ps.clearParameters();
					}
				}
				catch (Exception exception) {
					exception.printStackTrace();
					AMLog.debug("MySQL : Problem in collecting replication data for the AM_MYSQLREPLICATION resourceid " + resid + " due to " + exception.getMessage());
				}
				finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				
				// Insert into AM_MYSQLREPLICATION_STATS
				try {
					// One stats row is appended per poll, holding the IO state, the running flags,
					// the last error and the lag.
					query = "insert into AM_MYSQLREPLICATION_STATS (RESOURCEID,SLAVE_IO_STATUS,SLAVE_IO_RUNNING,SLAVE_SQL_RUNNING,LAST_ERROR,SECONDS_BEHIND_MASTER,COLLECTIONTIME) values(?,?,?,?,?,?,?)";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setLong(1, resourceid);
					ps.setString(2, Slave_IO_State);
					ps.setString(3, SlaveIO);
					ps.setString(4, SlaveSQL);
					ps.setString(5, lastError);
					ps.setInt(6, timeBehindMaster);
					ps.setLong(7, collectiontime);
					AMConnectionPool.executeUpdateStmt(ps);
					ps.clearParameters();
				}
				catch (Exception exception) {
					exception.printStackTrace();
					AMLog.debug("MySQL : Problem in collecting replication data for the AM_MYSQLREPLICATION_STATS resourceid " + resid + " due to " + exception.getMessage());
				}
				finally {
					AMConnectionPool.closePreparedStatement(ps);
				}


				// The lag threshold applies only when the lag is known.
				if (timeBehindMaster != -1) {
					thresholdApplier.applyThreshold(resourceid, 3157, timeBehindMaster, collectiontime); // Threshold
					// check
				}
				// Pattern checks run on the IO and SQL thread running text and on the last error
				// text, even when some of them are null.
				thresholdApplier.applyPatternMatcher(resourceid, 3172, SlaveIO, collectiontime, "");
				thresholdApplier.applyPatternMatcher(resourceid, 3173, SlaveSQL, collectiontime, "");
				thresholdApplier.applyPatternMatcher(resourceid, 3174, lastError, collectiontime, "");

				// RCA for 3156 is computed from the replication attributes applied just above.
				new AMRCAnalyser().applyRCA(resourceid, 3156, collectiontime);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			AMLog.debug("MySQL : Problem in collecting replication data for the MySQL resourceid " + resid + " due to " + exception.getMessage());
		}
		finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			try {
				if (results != null) {
					AMConnectionPool.closeStatement(results);
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			try {
				if (statement != null) {
					statement.close();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	// Collects MySQL group replication status and member details for a resource, stores them in the
	// database and applies thresholds to the collected values.
	public void insertGroupReplDetails(String resid, Connection connection, long collectiontime, Properties mySqlperf) {
		// Each setting below is stored as its placeholder value when the corresponding query gives
		// nothing.
		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
		PreparedStatement ps = null;
		Statement statement = null;
		ArrayList errors = new ArrayList();
		ResultSet results1 = null,results2 = null;
		int resourceid = Integer.parseInt(resid);

		// The dashes and NA are stored when no value is found. The member state stays OFFLINE
		// unless a member row is read.
		String server_uuid = "-";
		String groupReplMode = "-";
		String replApplierState = "-";
		String connectionServiceState = "-";
		String lastErrorTimestamp = "NA";
		String groupName = "-";
		String lastError = null;
		String memberState = "OFFLINE";
		String memberHost = "";
		String memberRole = "";
		String clusterRole = null;
		String channelName = "";
		String primaryHost = "-";
		int primaryPort = 0;
		int memberPort = 0;
		int countConflictsDetected = 0;
		int countTransaactionsInQueue = 0;
		int countTransactionsLocalRollback = 0;
		boolean applyThresholdForLagFromOriginalSource = true;
		boolean applyThresholdForLagFromImmediateSource = true;
		int lagFromOriginalSource = -1;
		int lagFromImmediateSource = -1;
		ResultSet resultSet = null;
		boolean resultStatus = false;
		String memberVersion = "-";
        String relayLogFile="";
        String relaySourceLogFile="";
        // The column map is chosen by major version alone. Group members are found only on
        // non-MariaDB servers, so there is no MariaDB case here.
        Integer mysqlVersion = mySqlperf.getProperty("MYSQLVERSION") != null ? Integer.parseInt(mySqlperf.getProperty("MYSQLVERSION")) : 5;
        String versionMap = mysqlVersion>=8 ? "MySQL8AndAbove" : "MySQLBelow8";

		// server_uuid identifies this member in the group tables. A single_primary_mode value of
		// ON gives single-primary, and any other value gives multi-primary.
		String query = "show variables where variable_name = 'server_uuid' OR variable_name = 'group_replication_single_primary_mode'";

		try{
			statement = connection.createStatement();
			results1 = statement.executeQuery(query);
			while(results1.next()){
				if(results1.getString("variable_name").equalsIgnoreCase("group_replication_single_primary_mode")){
					if(results1.getString("Value").equalsIgnoreCase("ON")){
						groupReplMode = "single-primary";
					}else{
						groupReplMode = "multi-primary";
					}
				}else{
					server_uuid = results1.getString("Value");	
				}
			}
			results1.close();

			try{
				// This member's own row is selected by server_uuid, joined with its stats row. If
				// there is none, the fallback query below takes the first row of the unfiltered
				// join.
				query = "select t1.CHANNEL_NAME, t1.MEMBER_PORT, t1.MEMBER_HOST, t1.MEMBER_STATE, t1.MEMBER_ROLE, t1.MEMBER_VERSION, t2.COUNT_CONFLICTS_DETECTED, t2.COUNT_TRANSACTIONS_IN_QUEUE, t2.COUNT_TRANSACTIONS_LOCAL_ROLLBACK from  performance_schema.replication_group_members t1, performance_schema.replication_group_member_stats t2 where t1.MEMBER_ID = ? AND t2.MEMBER_ID = ?";
				ps = connection.prepareStatement(query);
				ps.setString(1, server_uuid);
				ps.setString(2, server_uuid);
				results1 = ps.executeQuery();
				if(results1.next()){
					resultStatus = true;
				}else {
					//Closing the Result Set and statement opened already
					if(results1 != null){
						try{
							results1.close();
						}catch(Exception ex){
							AMLog.debug("MySqlDataCollector: Error closing results1: "+ex.getMessage());
						}
						results1 = null;
					}
					if(ps != null){
						try{
							ps.close();
						}catch(Exception ex){
							AMLog.debug("MySqlDataCollector: Error closing ps: "+ex.getMessage());
						}
						ps = null;
					}	

					// With no filter, the first row returned by the server is used, whichever
					// member it belongs to.
					query = "select t1.CHANNEL_NAME, t1.MEMBER_PORT, t1.MEMBER_HOST, t1.MEMBER_STATE, t1.MEMBER_ROLE, t1.MEMBER_VERSION, t2.COUNT_CONFLICTS_DETECTED, t2.COUNT_TRANSACTIONS_IN_QUEUE, t2.COUNT_TRANSACTIONS_LOCAL_ROLLBACK from  performance_schema.replication_group_members t1, performance_schema.replication_group_member_stats t2"; // No I18N
					results1 = statement.executeQuery(query);
					if(results1.next()){
						resultStatus = true;
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}

			// Member values, cluster role, primary and lag are read only when a member row was
			// found. The relay log and applier status below are read in every case.
			if(resultStatus){
				try{
					memberState = results1.getString("MEMBER_STATE");
					memberPort = results1.getInt("MEMBER_PORT");
					memberRole = results1.getString("MEMBER_ROLE");
					memberHost = results1.getString("MEMBER_HOST");
					channelName = results1.getString("CHANNEL_NAME");
					String memberVersionRaw = results1.getString("MEMBER_VERSION");
					if (memberVersionRaw!=null) {
						memberVersion = memberVersionRaw;
					}
					countConflictsDetected = results1.getInt("COUNT_CONFLICTS_DETECTED");
					countTransaactionsInQueue = results1.getInt("COUNT_TRANSACTIONS_IN_QUEUE");
					countTransactionsLocalRollback = results1.getInt("COUNT_TRANSACTIONS_LOCAL_ROLLBACK");
				}catch(Exception e){
					e.printStackTrace();
				}
				finally {
					if(results1 != null){
						try{
							results1.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					if(ps != null){
						try{
							ps.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}

				try{
					// Compares the ClusterSet role of this node's cluster with the node's own
					// group role from the InnoDB Cluster metadata. If the metadata schema is
					// missing, the query fails and both lag flags stay true.
					String replClusterQuery = "SELECT vcsmem.member_role as cluster_role, rgm.member_role as currentnode_role FROM performance_schema.replication_group_members rgm JOIN mysql_innodb_cluster_metadata.v2_instances vinst ON rgm.member_id = vinst.mysql_server_uuid LEFT JOIN mysql_innodb_cluster_metadata.v2_cs_members vcsmem ON vcsmem.cluster_id=vinst.cluster_id where vinst.mysql_server_uuid = (SELECT @@server_uuid)";
					ps = connection.prepareStatement(replClusterQuery);
					results1 = ps.executeQuery();
					if(results1.next()){
						clusterRole = results1.getString("cluster_role");
						// A primary node in the primary cluster applies neither lag threshold, and
						// neither does a primary node in a cluster with no ClusterSet role. A
						// primary node in a replica cluster applies only the lag from the original
						// source.
						if("PRIMARY".equalsIgnoreCase(results1.getString("cluster_role")) && "PRIMARY".equalsIgnoreCase(results1.getString("currentnode_role"))){
							applyThresholdForLagFromOriginalSource = false;
							applyThresholdForLagFromImmediateSource = false;
						}else if("REPLICA".equalsIgnoreCase(results1.getString("cluster_role")) && "PRIMARY".equalsIgnoreCase(results1.getString("currentnode_role"))){
							applyThresholdForLagFromImmediateSource = false;
						}else if(StringUtils.isBlank(results1.getString("cluster_role")) && "PRIMARY".equalsIgnoreCase(results1.getString("currentnode_role"))){
							applyThresholdForLagFromOriginalSource = false;
							applyThresholdForLagFromImmediateSource = false;
						}
					}
				    ps.clearParameters();
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					if(results1 != null){
						results1.close();
					}
					if(ps != null){
						ps.close();
					}
				}

				// A secondary also records the host and port of the group's PRIMARY member. Other
				// roles keep "-" and 0.
				if("SECONDARY".equalsIgnoreCase(memberRole)){
					query  = "select MEMBER_HOST, MEMBER_PORT from performance_schema.replication_group_members where MEMBER_ROLE = 'PRIMARY'";
					results1 = statement.executeQuery(query);
					if(results1.next()){
						primaryHost = results1.getString("MEMBER_HOST");
						primaryPort = results1.getInt("MEMBER_PORT");
					}
					results1.close();
				}

				try {
					// Lag is queried for every member except a PRIMARY node whose cluster role is
					// PRIMARY.
					if (!("PRIMARY".equalsIgnoreCase(clusterRole) && "PRIMARY".equalsIgnoreCase(memberRole)) || (StringUtil.isBlank(clusterRole) && "SECONDARY".equalsIgnoreCase(memberRole))) {
						// For each worker, lag is the time from the commit timestamp to the end of
						// apply, in seconds; the maximum over workers is taken, and 0 is used when
						// no timestamp is set. Lag to the original source uses the original commit
						// time, and lag to the immediate source uses the immediate commit time.
						String replicationLagQuery = "SELECT IFNULL( MAX( TIME_TO_SEC( TIMEDIFF( w.LAST_APPLIED_TRANSACTION_END_APPLY_TIMESTAMP, w.LAST_APPLIED_TRANSACTION_ORIGINAL_COMMIT_TIMESTAMP ) ) ), 0 ) AS lag_from_original_source_seconds, IFNULL( MAX( TIME_TO_SEC( TIMEDIFF( w.LAST_APPLIED_TRANSACTION_END_APPLY_TIMESTAMP, w.LAST_APPLIED_TRANSACTION_IMMEDIATE_COMMIT_TIMESTAMP ) ) ), 0 ) AS lag_from_immediate_source_seconds FROM performance_schema.replication_applier_status_by_worker w JOIN performance_schema.threads t ON w.THREAD_ID = t.THREAD_ID";
						ps = connection.prepareStatement(replicationLagQuery);
						results1 = ps.executeQuery();
						if(results1.next()){
							lagFromOriginalSource = results1.getInt("lag_from_original_source_seconds");
							// The lag from the immediate source is kept only for a SECONDARY and
							// stays -1 for other roles.
							if ("SECONDARY".equalsIgnoreCase(memberRole)) {
								lagFromImmediateSource = results1.getInt("lag_from_immediate_source_seconds");
							}
						}
						ps.clearParameters();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					if(results1 != null){
						results1.close();
					}
					if(ps != null){
						ps.close();
					}
				}
			}
				// Relay log file names come from the replica status output. A failure is only
				// logged, and the names stay empty.
				try {
					results1 = statement.executeQuery(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("SLAVE_QUERY"));
					if (results1.next()) {
						relayLogFile=results1.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("RELAY_LOG_FILE"));
						relaySourceLogFile=results1.getString(MYSQLREPLSLAVECOLUMNNAMEBYVERSION.get(versionMap).get("RELAY_SOURCE_LOG_FILE"));
					}
				}catch(Exception e) {
					AMLog.debug("MySQL : Could not fetch Relay Log details from SHOW SLAVE STATUS/SHOW REPLICA STATUS for resourceid "+resid+" : mysqlVersion : "+mysqlVersion+"  "+e.getMessage());
					}finally {
					if(results1 != null){
						try{
							results1.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}

				// Applier and connection status for the member's channel, with the last error, its
				// time and the group name.
				query = "select t1.SERVICE_STATE as repl_applyer_state, t2.LAST_ERROR_NUMBER, t2.LAST_ERROR_MESSAGE, t2.LAST_ERROR_TIMESTAMP, t2.GROUP_NAME, t2.SERVICE_STATE from performance_schema.replication_applier_status t1, performance_schema.replication_connection_status t2 WHERE t1.CHANNEL_NAME = ? AND t2.CHANNEL_NAME = ?";
				ps = connection.prepareStatement(query);
				ps.setString(1, channelName);
				ps.setString(2, channelName);
				results2 = ps.executeQuery();
				if(results2.next()){
					replApplierState = results2.getString("repl_applyer_state");
					// Same error handling as for classic replicas: "No Errors" when the number is
					// 0, otherwise the message with single quotes escaped.
					if(results2.getInt("LAST_ERROR_NUMBER") == 0){
						lastError = "No Errors";
					}else{
						lastError = results2.getString("LAST_ERROR_MESSAGE");
						lastError = lastError.replaceAll("'","\\\\'");
					}
					if(results2.getInt("LAST_ERROR_NUMBER") >= 1){
						lastErrorTimestamp = results2.getString("LAST_ERROR_TIMESTAMP");
						// The fractional seconds after the first '.' are dropped, and the all-zero
						// timestamp is then stored as NA.
						lastErrorTimestamp = lastErrorTimestamp.substring(0, lastErrorTimestamp.indexOf("."));//No I18n
						if(lastErrorTimestamp.equalsIgnoreCase("0000-00-00 00:00:00")){ //No I18n
							lastErrorTimestamp = "NA";
						}
						errors.add(results2.getString("LAST_ERROR_MESSAGE"));
					}
					groupName = results2.getString("GROUP_NAME");
					connectionServiceState = results2.getString("SERVICE_STATE");
				}
				ps.clearParameters();						
				ps.close();
				// Nothing is written when no member row was found, even though the relay and
				// applier values were read.
				if(resultStatus){
					//Inserting Latest Data in the Table.
					if (DBUtil.checkIfRowExists("AM_MYSQL_GROUPREPL_MEMBER_INFO", "resourceid", (long) resourceid, false)){

						// Upserts this member's identity row. Only the update is also written with
						// EnterpriseUtil.addUpdateQueryToFile.
						String groupReplUpdateQuery = "update AM_MYSQL_GROUPREPL_MEMBER_INFO set ID = ?, HOST = ?, PORT = ?, ROLE = ?, GROUP_NAME = ?, REPLICATION_MODE = ?, CHANNEL_NAME = ?, PRIMARY_HOST = ?, PRIMARY_PORT = ?, VERSION = ?,RELAY_LOG_FILE=?,RELAY_SOURCE_LOG_FILE=? where RESOURCEID = ?"; //No I18n
						ps = AMConnectionPool.getConnection().prepareStatement(groupReplUpdateQuery);
						ps.setString(1, server_uuid);
						ps.setString(2, memberHost);
						ps.setInt(3, memberPort);
						ps.setString(4, memberRole);
						ps.setString(5, groupName);
						ps.setString(6, groupReplMode);
						ps.setString(7, channelName);
						ps.setString(8, primaryHost);
						ps.setInt(9, primaryPort);
						ps.setString(10, memberVersion);
				        ps.setString(11, relayLogFile);
	                    ps.setString(12, relaySourceLogFile);
	                    ps.setLong(13, resourceid);
						ps.executeUpdate();
						// The value and type arrays follow the thirteen placeholders in order, and
						// the resource id comes last.
						EnterpriseUtil.addUpdateQueryToFile(groupReplUpdateQuery,
								new String[] {
										server_uuid,memberHost,String.valueOf(memberPort),
										memberRole,groupName,groupReplMode,channelName,
										primaryHost,String.valueOf(primaryPort),memberVersion,
									relayLogFile,relaySourceLogFile,String.valueOf(resourceid)
								},
								new String[]{
										"string","string","int","string",
										"string","string","string","string",
										"int","string","string","string","long"
								});
						ps.clearParameters();
						AMLog.debug("update query for AM_MYSQL_GROUPREPL_MEMBER_INFO ---> executed successfully"); //No I18n
						ps.close();		
					}
					else{
						String groupReplInsertQuery = "insert into AM_MYSQL_GROUPREPL_MEMBER_INFO (RESOURCEID," +
								"ID,HOST,PORT,ROLE" +
								",GROUP_NAME,REPLICATION_MODE" +
								",CHANNEL_NAME,PRIMARY_HOST" +
								",PRIMARY_PORT,VERSION," +
								"RELAY_LOG_FILE,RELAY_SOURCE_LOG_FILE) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

						ps = AMConnectionPool.getConnection().prepareStatement(groupReplInsertQuery);
						ps.setLong(1, resourceid);
						ps.setString(2, server_uuid);
						ps.setString(3, memberHost);
						ps.setInt(4, memberPort);
						ps.setString(5, memberRole);
						ps.setString(6, groupName);
						ps.setString(7, groupReplMode);
						ps.setString(8, channelName);
						ps.setString(9, primaryHost);
						ps.setInt(10, primaryPort);
						ps.setString(11, memberVersion);
						ps.setString(12, relayLogFile);
						ps.setString(13, relaySourceLogFile);
						ps.executeUpdate();
						ps.clearParameters();
						ps.close();
					}

					// One stats row is appended per poll, with state, queue and conflict counts,
					// the last error, applier state and both lags.
					ps = AMConnectionPool.getConnection().prepareStatement(
							"insert into AM_MYSQL_GROUPREPL_MEMBER_STATS (RESOURCEID,COLLECTIONTIME,STATE,CONNECTION_SERVICE_STATE,"
									+ "COUNT_CONFLICTS_DETECTED,COUNT_TRANSACTIONS_IN_QUEUE,COUNT_TRANSACTIONS_LOCAL_ROLLBACK,"
                                    +"LAST_ERROR_MESSAGE,LAST_ERROR_TIMESTAMP,REPLICATION_APPLIER_STATUS,REPLICATION_LAG_FROM_ORIGINAL_SOURCE ,REPLICATION_LAG_FROM_IMMEDIATE_SOURCE ) "+ //No I18n
									"values(?,?,?,?,?,?,?,?,?,?,?,?)"); //No I18n


					ps.setLong(1, resourceid);
					ps.setLong(2, collectiontime);
					ps.setString(3, memberState);
					ps.setString(4, connectionServiceState);
					ps.setInt(5, countConflictsDetected);
					ps.setInt(6, countTransaactionsInQueue);
					ps.setInt(7, countTransactionsLocalRollback);
					ps.setString(8, lastError);
					ps.setString(9, lastErrorTimestamp);
					ps.setString(10, replApplierState);
					ps.setInt(11, lagFromOriginalSource);
					ps.setInt(12, lagFromImmediateSource);
					ps.executeUpdate();
					ps.clearParameters();

					// Threshold and pattern checks are applied to the member state, connection
					// state, counters and applier state that were just stored.
					thresholdApplier.applyPatternMatcher(resourceid, 3165, memberState, collectiontime, "");
					thresholdApplier.applyPatternMatcher(resourceid, 3166, connectionServiceState, collectiontime, "");
					thresholdApplier.applyThreshold(resourceid, 3167, countConflictsDetected, collectiontime);
					thresholdApplier.applyThreshold(resourceid, 3168, countTransaactionsInQueue, collectiontime);
					thresholdApplier.applyThreshold(resourceid, 3169, countTransactionsLocalRollback, collectiontime);
					thresholdApplier.applyPatternMatcher(resourceid, 3170, replApplierState, collectiontime, "");
					// A disabled lag check clears its alert instead of applying, so an alert
					// raised before a role change does not persist.
					if(applyThresholdForLagFromImmediateSource){
						thresholdApplier.applyThreshold(resourceid, 5282, lagFromImmediateSource, collectiontime);
					}else {
						FaultUtil.clearAlert(resourceid+"_5282");
					}
					if(applyThresholdForLagFromOriginalSource){
						thresholdApplier.applyThreshold(resourceid, 5283, lagFromOriginalSource, collectiontime);
					}else {
						FaultUtil.clearAlert(resourceid+"_5283");
					}
					thresholdApplier.applyPatternMatcher(resourceid, 5281, memberRole, collectiontime, "");
					// The last error text is also stored as configuration 5284.
					HashMap configDataToBeInserted = new HashMap();
					configDataToBeInserted.put("5284", lastError);
					DBUtil.insertConfigurationDetails(configDataToBeInserted, resourceid, collectiontime, true);
				}
		}catch(Exception exception){
			exception.printStackTrace();
			AMLog.debug("MySQL : Problem in collecting group replication data for the MySQL resourceid "+resid+" due to "+exception.getMessage());
		}finally{
			// All result sets, the statement and the last prepared statement are closed here
			// whichever step failed.
			AMConnectionPool.closeResultSet(resultSet); 
			try {
				if(results1 != null){
					try{
						results1.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(results2 != null){
					try{
						results2.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(statement != null){
					try{
						statement.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(ps != null){
					ps.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Replaces the contents of the per-resource table AM_MYSQLSESSIONDETAILS_<id> with this poll's
	 * sessions. It then applies the largest memory use, CPU time and lock latency as thresholds,
	 * with an HTML report of the rows that cross them. The row maps are changed in place: missing
	 * cells become "NA" for the report.
	 */
	private void insertSessionDetails(ResourceConfig obj, List mysqlsessiondetails, long collectionTime, boolean isMariaDB) {
		PreparedStatement pst = null;
		AMThresholdApplier apply = new AMThresholdApplier();
		StringBuffer memsbcriticalmessagen = new StringBuffer();
		String memcriticalmessagen = "";
		StringBuffer cpuTimesbcriticalmessagen = new StringBuffer();
		String cpuTimecriticalmessagen = "";
		StringBuffer lockLatencysbcriticalmessagen = new StringBuffer();
		String lockLatencycriticalmessagen = "";
		float cpuTime = 0;
		float lockLatency = 0;
		float memUsage = 0;
		float maxcpuTime = 0;
		float maxlockLatency = 0;
		float maxmemUsage = 0;
		try {
			// The table name carries the resource id, so every server has its own session table.
			pst = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_MYSQLSESSIONDETAILS_"+obj.getresourceID()+" (RESOURCEID,THD_ID,PID,STATUS,SES_USER,PROGRAM,MEMUSAGE,CPUTIME,DBNAME,COMMAND,QUERYTEXT,LOCK_LATENCY,LAST_QUERY,LAST_QUERY_CPUTIME,COLLECTIONTIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for(int j=0; j<mysqlsessiondetails.size();j++){
				Map row = new HashMap();
				// Rows are cast to HashMap, which matches the maps built by the collector.
				row= (HashMap) mysqlsessiondetails.get(j);
				pst.setInt(1,Integer.valueOf(obj.getresourceID()));
				pst.setLong(2, (Long)row.get("THD_ID"));
				// A pid of -1 marks an unknown pid. It is stored as NULL and shown as NA.
				if (((Integer)row.get("am.webclient.mysql.sessionDetail.pid")).intValue() != -1){
					pst.setInt(3,(Integer)row.get("am.webclient.mysql.sessionDetail.pid"));
				}else{
					pst.setNull(3,java.sql.Types.INTEGER);
					row.put("am.webclient.mysql.sessionDetail.pid","NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.status") != null) {
					pst.setString(4,(String)row.get("am.webclient.mysql.sessionDetail.status"));
				} else{
					pst.setNull(4,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.sessionDetail.status", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.user") != null) {
					pst.setString(5,(String)row.get("am.webclient.mysql.sessionDetail.user"));
				} else{
					pst.setNull(5,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.sessionDetail.user", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.program") != null) {
					pst.setString(6,(String)row.get("am.webclient.mysql.sessionDetail.program"));
				} else{
					pst.setNull(6,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.sessionDetail.program", "NA");
				}
				// The memory, CPU and lock values are Float objects from getFloat. The maximum of
				// each across all rows is kept for the thresholds.
				if (row.get("am.webclient.mysql.sessionDetail.memoryusage") != null) {
					memUsage = (Float)row.get("am.webclient.mysql.sessionDetail.memoryusage");
					pst.setFloat(7,memUsage);
					if(memUsage > maxmemUsage){
						maxmemUsage = memUsage;
					}
				} else{
					pst.setNull(7,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.sessionDetail.memoryusage", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.cputime") != null) {
					cpuTime = (Float)row.get("am.webclient.mysql.sessionDetail.cputime");
					pst.setFloat(8,cpuTime);
					if(cpuTime > maxcpuTime){
						maxcpuTime = cpuTime;
					}
				} else{
					pst.setNull(8,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.sessionDetail.cputime", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.dbname") != null) {
					pst.setString(9, (String)row.get("am.webclient.mysql.sessionDetail.dbname"));
				}else {
					pst.setNull(9, java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.sessionDetail.dbname", "NA");
				}
				if (row.get("COMMAND") != null) {
					pst.setString(10, (String)row.get("COMMAND"));
				} else{
					pst.setNull(10,java.sql.Types.VARCHAR);
					row.put("COMMAND", "NA");
				}
				if (row.get("QUERYTEXT") != null) {
					pst.setString(11, (String)row.get("QUERYTEXT"));
				} else{
					pst.setNull(11,java.sql.Types.VARCHAR);
					row.put("QUERYTEXT", "NA");
				}
				if (row.get("am.webclient.mysql.sessionDetail.locklatency") != null) {
					lockLatency = (Float)row.get("am.webclient.mysql.sessionDetail.locklatency");
					pst.setFloat(12,lockLatency);
					if(lockLatency > maxlockLatency){
						maxlockLatency = lockLatency;
					}
				} else{
					pst.setNull(12,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.sessionDetail.locklatency", "NA");
				}
				if (row.get("LAST_QUERY") != null) {
					pst.setString(13,(String)row.get("LAST_QUERY"));
				} else{
					pst.setNull(13,java.sql.Types.VARCHAR);
					row.put("LAST_QUERY", "NA");
				}
				if (row.get("LAST_QUERY_CPUTIME") != null) {
					pst.setFloat(14,(Float)row.get("LAST_QUERY_CPUTIME"));
				} else{
					pst.setNull(14,java.sql.Types.FLOAT);
					row.put("LAST_QUERY_CPUTIME", "NA");
				}
				pst.setLong(15,collectionTime);	
				pst.addBatch();
			}
			try{	
				// The table is emptied just before the batch runs. If the batch fails, the table
				// stays empty until the next poll.
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_MYSQLSESSIONDETAILS_"+obj.getresourceID());
				pst.executeBatch();
				pst.clearBatch();
			}catch (BatchUpdateException be){ 
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to cause : "+be.getCause()+" message : " +be.getMessage());
				be.printStackTrace();
			}catch (Exception exp) {
		           AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to error : "+exp.getMessage() );
		           exp.printStackTrace();
		     }finally{
		    	 pst.close();
		     }
			// Six fixed report columns come first, and the metric being checked goes at index 6,
			// swapped in turn for memory, CPU time and lock latency.
			ArrayList<String> columnsListForPDFReport = new ArrayList<String>();
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.pid");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.status");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.user");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.dbname");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.program");
			columnsListForPDFReport.add("COMMAND");
			if(!isMariaDB){
				columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.memoryusage");
				// The maximum is passed as a whole number. Rows whose value reaches the threshold
				// level become report lines, which are turned into a link message when any exist.
				memsbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), mysqlsessiondetails,String.valueOf((long)maxmemUsage), "5198",columnsListForPDFReport,6);
				if(memsbcriticalmessagen.length()>0)
				{	
					memcriticalmessagen = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(memsbcriticalmessagen, obj.getResourceName(), "MYSQL", "Session","Memory Usage");
				} 
				apply.applyThreshold(obj.getresourceID(), 5198, maxmemUsage ,collectionTime,memcriticalmessagen);
				// Removing index 6 frees the slot for the CPU time column added next.
				columnsListForPDFReport.remove(6);
			}
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.cputime");
			// The CPU time check runs for both MySQL and MariaDB, and then lock latency takes
			// index 6.
			cpuTimesbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), mysqlsessiondetails,String.valueOf((long)maxcpuTime), "5256",columnsListForPDFReport,6);
			columnsListForPDFReport.remove(6);
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.locklatency");
			lockLatencysbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), mysqlsessiondetails,String.valueOf((long)maxlockLatency), "5271",columnsListForPDFReport,6);
			if(cpuTimesbcriticalmessagen.length()>0)
			{	
				cpuTimecriticalmessagen = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(cpuTimesbcriticalmessagen, obj.getResourceName(), "MYSQL", "Session","CPU Time");
			} 
			apply.applyThreshold(obj.getresourceID(), 5256, maxcpuTime ,collectionTime,cpuTimecriticalmessagen);
			if(lockLatencysbcriticalmessagen.length()>0)
			{	
				lockLatencycriticalmessagen = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(lockLatencysbcriticalmessagen, obj.getResourceName(), "MYSQL", "Session","Lock latency");
			} 
			apply.applyThreshold(obj.getresourceID(), 5271, maxlockLatency ,collectionTime,lockLatencycriticalmessagen);
		}catch (Exception e) {
			AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to error : "+e.getMessage() );
			e.printStackTrace();
		}
	}	

	/**
	 * Appends this poll's top statements to AM_MYSQL_QUERY_BY_CPU; older rows are not removed
	 * here. It applies the largest average, total and maximum CPU values as thresholds, each with
	 * a report of the rows that cross them.
	 */
	private void insertTopQueryCPU(ResourceConfig obj, List querybycpu,long collectionTime) {
		PreparedStatement pst = null;
		AMThresholdApplier apply = new AMThresholdApplier();
		long maxvalueAvgCPU = 0;
		long valueForValidation = 0;
		String avgCPUmessage = "";
		StringBuffer avgCPUsbmessage = new StringBuffer();
		long maxvalueTotalCPU = 0;
		long valueForValidationn = 0;
		String totalCPUmessage = "";
		StringBuffer totalCPUsbmessage = new StringBuffer();
		long maxCPUmaxvalue = 0;
		long maxCPUvalueForValidation = 0;
		String maxCPUmessage = "";
		StringBuffer maxCPUsbmessage = new StringBuffer();
		try {
			// One prepared statement is batched over all rows and executed once after the loop.
			pst = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_MYSQL_QUERY_BY_CPU (RESOURCEID,AVGCPU,TOTALCPU,MAXCPU,QUERY,DATABASENAME,LAST_EXECUTION_TIME,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?)");
			// Null metrics are stored as NULL and shown as NA, and the maxima skip them.
			for(int j=0; j<querybycpu.size();j++){
				Map row = new HashMap();
				row= (HashMap) querybycpu.get(j);
				pst.setInt(1,Integer.valueOf(obj.getresourceID()));
				if (row.get("am.webclient.mysql.costlyquerybycpu.averagecpu") != null) {
					valueForValidation = (Long)row.get("am.webclient.mysql.costlyquerybycpu.averagecpu");
					pst.setLong(2,valueForValidation);
					if(valueForValidation > maxvalueAvgCPU){
						maxvalueAvgCPU = valueForValidation;
					}
				} else{
					pst.setNull(2,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.costlyquerybycpu.averagecpu", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.totalcpu") != null) {
					valueForValidationn  = (Long)row.get("am.webclient.mysql.costlyquerybycpu.totalcpu");
					pst.setLong(3,valueForValidationn);
					if(valueForValidationn > maxvalueTotalCPU){
						maxvalueTotalCPU = valueForValidationn;
					}
				}else {
					pst.setNull(3,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.costlyquerybycpu.totalcpu", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.maxcpu") != null) {
					maxCPUvalueForValidation  = (Long)row.get("am.webclient.mysql.costlyquerybycpu.maxcpu");
					pst.setLong(4,maxCPUvalueForValidation);
					if(maxCPUvalueForValidation > maxCPUmaxvalue){
						maxCPUmaxvalue = maxCPUvalueForValidation;
					}
				} else{
					pst.setNull(4,java.sql.Types.FLOAT);
					row.put("am.webclient.mysql.costlyquerybycpu.maxcpu", "NA");
				}
				if (row.get("am.webclient.mysqldetails.query") != null) {
					pst.setString(5,(String)row.get("am.webclient.mysqldetails.query"));
				} else{
					pst.setNull(5,java.sql.Types.VARCHAR);
					row.put("am.webclient.mysqldetails.query", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.databasename") != null) {
					pst.setString(6, (String)row.get("am.webclient.mysql.costlyquerybycpu.databasename"));
				}else {
					pst.setNull(6, java.sql.Types.VARCHAR);
					row.put("am.webclient.mysql.costlyquerybycpu.databasename", "NA");
				}
				if (row.get("am.webclient.mysql.costlyquerybycpu.lastexetime") != null) {
					pst.setLong(7,(Long)row.get("am.webclient.mysql.costlyquerybycpu.lastexetime"));
					// The timestamp is bound as a long, then replaced in the map by its formatted
					// text for the report.
					row.put("am.webclient.mysql.costlyquerybycpu.lastexetime", DBServersCommonUtil.formatDate((Long)row.get("am.webclient.mysql.costlyquerybycpu.lastexetime")));
				}else{
					pst.setNull(7, java.sql.Types.BIGINT);
					row.put("am.webclient.mysql.costlyquerybycpu.lastexetime", "NA");
				}
				pst.setLong(8,collectionTime);
				pst.addBatch();
			}
			try{
				pst.executeBatch();
				pst.clearBatch();
			}catch (java.sql.BatchUpdateException b){
				b.printStackTrace();
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error - SQLState: "+ b.getSQLState() + ", Message: "+ b.getMessage());
				if(b.getNextException()!=null){
					AMLog.debug("MYSQL DataCollector : b.getNextException().getMessage() : " + b.getNextException().getMessage());
					b.getNextException().printStackTrace();
				}
			}catch (Exception exp) {
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error : "+exp.getMessage() );
				exp.printStackTrace();
			}finally{
		           pst.close();
		     }
			// The report's metric column sits at index 1 and is swapped between average, total and
			// maximum CPU in that order.
			ArrayList<String> columnsListForPDFReport = new ArrayList<String>();
			columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.databasename");
			columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.averagecpu");
			columnsListForPDFReport.add("am.webclient.mysqldetails.query");
			columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.lastexetime");
			// The maximum over all rows is passed as text. A report line is produced for each row
			// at or above the threshold level.
			avgCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), querybycpu,String.valueOf(maxvalueAvgCPU), "5272",columnsListForPDFReport,1);
			columnsListForPDFReport.remove(1);
			columnsListForPDFReport.add(1,"am.webclient.mysql.costlyquerybycpu.totalcpu");
			totalCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), querybycpu,String.valueOf(maxvalueTotalCPU), "5273",columnsListForPDFReport,1);
			columnsListForPDFReport.remove(1);
			columnsListForPDFReport.add(1,"am.webclient.mysql.costlyquerybycpu.maxcpu");
			maxCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), querybycpu,String.valueOf(maxCPUmaxvalue), "5274",columnsListForPDFReport,1);
			// A link message is built only when the report has lines. The threshold is applied
			// either way.
			if(avgCPUsbmessage.length()>0)
			{	
				avgCPUmessage = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(avgCPUsbmessage, obj.getResourceName(), "MYSQL", "Performance","Avg CPU");
			}			 
			apply.applyThreshold(obj.getresourceID(), 5272, maxvalueAvgCPU ,collectionTime,avgCPUmessage);
			if(totalCPUsbmessage.length()>0)
			{	
				totalCPUmessage = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(totalCPUsbmessage, obj.getResourceName(), "MYSQL", "Performance","Total CPU");
			} 			 
			apply.applyThreshold(obj.getresourceID(), 5273, maxvalueTotalCPU ,collectionTime,totalCPUmessage);
			if(maxCPUsbmessage.length()>0)
			{	
				maxCPUmessage = com.adventnet.appmanager.util.GenURLForHTML.genURLForDBMonitors(maxCPUsbmessage, obj.getResourceName(), "MYSQL", "Performance","Max CPU");
			} 			 
			apply.applyThreshold(obj.getresourceID(), 5274, maxCPUmaxvalue ,collectionTime,maxCPUmessage);   

		}catch (Exception e) {
			AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error : "+e.getMessage() );
			e.printStackTrace();
		}
	}	
	
	/**
	 * Builds a replication status summary from a list of error texts. It returns the keys SEVERITY
	 * and MESSAGE.
	 */
	private HashMap getSeverityAndMessage(ArrayList errors) {
		HashMap map = new HashMap();
		StringBuffer fullMessage = new StringBuffer();
		boolean isCritical = false;
		boolean isWarning = false;
		// With no errors, the severity is 5 and the message lists the running and no-error texts.
		if (errors.size() == 0) {
			fullMessage.append(FormatUtil.getString("am.mysql.slave.io.running")).append("<br>");
			fullMessage.append(FormatUtil.getString("am.mysql.slave.sql.running")).append("<br>");			
			fullMessage.append(FormatUtil.getString("am.mysql.slave.noerrors")).append("<br>");
			map.put("SEVERITY", String.valueOf(5));
			map.put("MESSAGE", fullMessage.toString());

		}
		else {
			int size = errors.size();
			for (int i = 0; i < size; i++) {
				String message = (String)errors.get(i);
				// Each message is checked in order: "connecting" sets the warning flag, and
				// otherwise "not running" sets the critical flag. A message containing both only
				// sets the warning flag.
				if (message.indexOf("connecting") != -1) {
					isWarning = true;
				}
				else if (message.indexOf("not running") != -1) {
					isCritical = true;
				}
				if (i == 0) {
					fullMessage.append(FormatUtil.getString("am.mysql.replication.failed")+".<br>").append(message);
				}
				else {
					fullMessage.append("<br>").append(message);
				}
			}

			// Critical gives severity 1 and takes precedence over warning, which gives 4. When
			// neither matched, the map gets no SEVERITY key, only the message.
			if (isCritical) {
				map.put("SEVERITY", String.valueOf(1));
			}
			else if (isWarning) {
				map.put("SEVERITY", String.valueOf(4));
			}

			map.put("MESSAGE", fullMessage.toString());

		}
		return map;

	}

}
