/*
 * Collects SQL Server Always On availability group, replica and database data over the
 * monitored-server connection. Each entity is registered as a managed object under its parent, its
 * rows are batched into the AM_MSSQL availability tables stamped with the collection time, and
 * thresholds are applied to the values. insertAlwaysOnAvailabilityGroupDetails must run first for
 * a monitor, because it stores that monitor's group IDs in the static monResIDVsAGResIDList, which
 * the replica pass and the removal pass read. Replicas are then resolved by group name and
 * databases by replica name. The replica pass also fills availabilityReplicasList, which the
 * removal pass consults on the same instance.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MSSQLQueryConstants;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds one poll's context for a single monitored instance. The constructor is package-private, so
 * instances are built from within this package, and each method reads the connection, resource,
 * timestamp and threshold list captured at construction.
 */
public class MsSQLAlwaysOnAvailabilityGroupUtil {

    /**
     * Connection to the monitored SQL Server. Every catalog query against the server runs on a
     * Statement from it, while inserts and managed-object lookups go through AMConnectionPool
     * instead.
     */
    Connection con = null;
    /**
     * Monitored resource. Its ID tags log lines and keys monResIDVsAGResIDList, and its name
     * prefixes every child managed-object name, joined with a '#' separator.
     */
    ResourceConfig obj = null;
    /**
     * Timestamp written to the COLLECTIONTIME column of each inserted row and passed to every
     * threshold call, so all rows of one poll share it.
     */
    long collectionTime = 0L;
    /**
     * When true, each Statement created on con gets the query timeout from AMAutomaticPortChanger
     * before it runs.
     */
    boolean enableQueryTimeOut = true;
    /**
     * Threshold attribute list handed to the MSSQLServerUtil threshold helpers; the constructor
     * replaces this default empty list with the caller's list.
     */
    ArrayList attrs = new ArrayList();
    /**
     * One threshold applier per instance. It is used directly for the numeric state checks and is
     * also passed to the MSSQLServerUtil helpers, so every threshold of this poll goes through the
     * same object.
     */
    AMThresholdApplier apply = new AMThresholdApplier();
    /**
     * Managed-object types used when creating entities and again when looking them up or deleting
     * them by type, so creation and the name-and-type lookups must use the same strings or the
     * lookups miss.
     */
    private static final String AVAILABILITYGROUP_TYPE = "MSSQL-AvailabilityGroup";
    private static final String AVAILABILITYREPLICA_TYPE = "MSSQL-AvailabilityReplica";
    private static final String AVAILABILITYDATABASE_TYPE = "MSSQL-AvailabilityDataBase";


    /**
     * Static code tables shared by all instances and filled once in the static block. They map
     * integer columns from the server's queries to the strings that are stored and compared in
     * this class; a code missing from a table maps to null.
     */
    public static Map<Integer,String> replicaRole = new HashMap<>();
    public static Map<Integer,String> replicaState;
    /**
     * Keys of the form group name, underscore, replica server name, one for each replica row of
     * this instance's replica pass. The removal pass keeps a replica if its key is here, so on a
     * fresh instance only the cluster-node query protects replicas.
     */
    public ArrayList<String> availabilityReplicasList = new ArrayList<>();

    public static Map<Integer,String> syncHealth;
    public static Map<Integer,String> replicaConnectionStatus;
    public static Map<Integer,String> replicaAvailabilityMode;
    public static Map<Integer,String> replicaFailoverMode;
    public static Map<Integer,String> availabilityDBSyncState;
    /**
     * Monitor resource ID mapped to the group resource IDs found by the latest group pass. It is
     * static so it outlives the instance between passes, and each successful group pass replaces
     * the monitor's entry, with an empty vector when the server reports no groups.
     */
    public  static Map<Integer, Vector<Integer>> monResIDVsAGResIDList=new HashMap<Integer, Vector<Integer>>();

    static{
        // Role codes from the replica query. The Primary string drives failover detection, and the
        // Secondary string enables the counter fallback match in the replica pass.
        replicaRole.put(0,"Resolving");
        replicaRole.put(1,"Primary");
        replicaRole.put(2,"Secondary");

        // Member state codes; Offline and Failed No Quorum are the two values that set the group
        // state threshold to 0.
        replicaState = new HashMap<>();
        replicaState.put(0,"Pending Failover");
        replicaState.put(1,"Pending");
        replicaState.put(2,"Online");
        replicaState.put(3,"Offline");
        replicaState.put(4,"Failed");
        replicaState.put(5,"Failed No Quorum");


        // Health codes shared by replica rows and database rows.
        syncHealth = new HashMap<>();
        syncHealth.put(0,"Not Healthy");
        syncHealth.put(1,"Partially Healthy");
        syncHealth.put(2,"Healthy");

        // Connection codes; Disconnected, compared case-insensitively, sets threshold 71060 to 0.
        replicaConnectionStatus = new HashMap<>();
        replicaConnectionStatus.put(0,"Disconnected");
        replicaConnectionStatus.put(1,"Connected");


        // Availability mode codes; the database pass compares against Asynchronous Commit to
        // decide whether the failover readiness check is skipped.
        replicaAvailabilityMode = new HashMap<>();
        replicaAvailabilityMode.put(0,"Asynchronous Commit");
        replicaAvailabilityMode.put(1,"Synchronous Commit");
        replicaAvailabilityMode.put(2,"Configuration only");

        replicaFailoverMode = new HashMap<>();
        replicaFailoverMode.put(0,"Automatic failover");
        replicaFailoverMode.put(1,"Manual failover");

        // Synchronization state codes for database rows, stored and thresholded as strings.
        availabilityDBSyncState = new HashMap<>();
        availabilityDBSyncState.put(0,"Not Synchronizing");
        availabilityDBSyncState.put(1,"Synchronizing");
        availabilityDBSyncState.put(2,"Synchronized");
        availabilityDBSyncState.put(3,"Reverting");
        availabilityDBSyncState.put(4,"Initializing");


    }
    /**
     * Stores references to the caller's connection, resource and attribute list by plain
     * assignment, so the caller's objects must stay usable for the life of this instance.
     */
    MsSQLAlwaysOnAvailabilityGroupUtil(Connection con, ResourceConfig obj, long collectionTime, ArrayList attrs, boolean enableQueryTimeOut) {
        this.con = con;
        this.obj = obj;
        this.collectionTime = collectionTime;
        this.attrs = attrs;
        this.enableQueryTimeOut = enableQueryTimeOut;
    }


    /**
     * Runs the groups query on the monitored server. For each group it creates or finds a managed
     * object named resource name, '#', group name under the monitor, then batches one
     * AM_MSSQL_AVAILABILITYGROUP row with the group's primary replica. For a monitor named SQL1
     * and a group AG1 the object name is SQL1#AG1. The resulting IDs become this monitor's entry
     * in monResIDVsAGResIDList, which the later passes depend on.
     */
    public void insertAlwaysOnAvailabilityGroupDetails() throws Exception {
        ResultSet rs = null;
        PreparedStatement am_insertStmt = null;
        Statement stmt = null;
        // Collects this poll's group IDs in row order; it is published to the static map only
        // after the batch succeeds.
        Vector<Integer> agResIDList = new Vector<Integer>();
        int availabilityGroupID;
        // Start of timing. The logged figure covers creating the statement and preparing the
        // insert as well as running the query itself.
        long executiontime=System.currentTimeMillis();
        try {
            stmt = con.createStatement ();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            // Inserts go to the product's own database through a pooled connection, not to the
            // monitored server; this statement is closed in finally.
            am_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYGROUP(RESOURCEID,AVAILABILTYGROUP,PRIMARYINSTANCE,COLLECTIONTIME) values (?,?,?,?)");
            rs = stmt.executeQuery(MSSQLQueryConstants.getQuery("AVAILABILITY_GROUPS"));
            executiontime=(System.currentTimeMillis()-executiontime);
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::insertAlwaysOnAvailabilityGroupDetails()::AvailabilityGroups query executed in MSSQL after "+executiontime+"ms.");
            while (rs.next()) {
                String availabilityGroupDisplayName = rs.getString("name");
                String availabilityGroupMOName = (obj.getResourceName() + "#" + availabilityGroupDisplayName);
                // The return value of CheckandinsertAMMO is taken as the group's resource ID, and
                // the same value is written to the RESOURCEID column of the history row.
                availabilityGroupID = MSSQLServerUtil.CheckandinsertAMMO(availabilityGroupMOName,AVAILABILITYGROUP_TYPE,availabilityGroupDisplayName,obj.getresourceID());
                agResIDList.add(availabilityGroupID);
                // A group without a reported primary replica is stored with '-' rather than null.
                String primaryReplica = rs.getString("primary_replica") == null ? "-" : rs.getString("primary_replica");
                am_insertStmt.setLong(1, availabilityGroupID);
                am_insertStmt.setString(2, availabilityGroupDisplayName);
                am_insertStmt.setString(3, primaryReplica);
                am_insertStmt.setLong(4, collectionTime);
                am_insertStmt.addBatch();
            }
            // The batch runs once, after all rows are queued. With zero groups the batch is empty,
            // and the map still receives an empty vector.
            am_insertStmt.executeBatch();
            am_insertStmt.clearBatch();
            // Replaces the previous poll's list for this monitor. The put happens only when the
            // query and the batch succeed, so a failure leaves the older list in place.
            monResIDVsAGResIDList.put(obj.getresourceID(),agResIDList);
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::insertAlwaysOnAvailabilityGroupDetails()::AvailabilityGroups details inserted for the MS SQL resource "+obj.getResourceName());
        } finally {
            // Each close is wrapped separately, so a failure closing the result set still lets the
            // statement and the insert statement close.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::insertAlwaysOnAvailabilityGroupDetails()::",ex);
            }
            try {
                if(stmt!=null){
                    stmt.close();
                }
            }
            catch(Exception ex){
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::insertAlwaysOnAvailabilityGroupDetails()::",ex);
            }
            AMConnectionPool.closePreparedStatement(am_insertStmt);
        }
    }

    /**
     * Builds replica data from two queries: first the per-replica throughput counters, then the
     * replica states. Each replica is registered under its group, which is found by name. It then
     * gets its state and counter thresholds and one AM_MSSQL_AVAILABILITYREPLICA row, and its role
     * is kept for failover detection at the end. For monitor SQL1, group AG1 and server NODE2, the
     * replica object is SQL1#AG1#NODE2, created under the object SQL1#AG1.
     */
    public void insertAvailabilityReplicaDetails() throws Exception {
        ResultSet rs = null;
        PreparedStatement ag_insertStmt = null;
        PreparedStatement ps = null;
        Statement stmt = null;
        int availabilityGroupID;
        int replicaID;
        // Previous poll time for this monitor's Always On data. A value of -1 means none was
        // recorded, and the monitor's last collection time is used instead. detectFailOver matches
        // stored replica rows on exactly this value.
        long previousCollectionTime = OptimizeDataCollectionUtil.getLastCollectedTime((long) obj.getresourceID(),"ALWAYSONAVAILABILITYGROUPS");
        if(previousCollectionTime==-1){
            previousCollectionTime = DBUtil.getMonitorLastDataCollectionTime(obj.getresourceID());
        }
        Map<String, String> currentReplicaRoles = new HashMap<>();
        // Group IDs stored by the group pass; this is null when that pass has not run for this
        // monitor.
        Vector<Integer> agResIDList=monResIDVsAGResIDList.get(obj.getresourceID());
        long executiontime=System.currentTimeMillis();

        try {
            stmt = con.createStatement ();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            Map<String, Properties> alwaysonPerfCounter = new HashMap<>();
            // Counter rows are merged per trimmed instance name, so the two counters of one
            // replica end up in a single Properties object under the keys Sent to Replica and
            // Received from Replica.
            rs = stmt.executeQuery(MSSQLQueryConstants.getQuery("AVAILABILITY_REPLICA_1"));
            executiontime=(System.currentTimeMillis()-executiontime);
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::insertAvailabilityReplicaDetails()::AvailabilityReplica performance counter query executed in MSSQL after "+executiontime+"ms.");
            while (rs.next()) {
                // Trimmed so that the key can equal the group name, ':' and replica name string
                // built for the lookup further down.
                String name = rs.getString("instance_name").trim();
                String counterValue = MSSQLUtil.formatDouble(rs.getDouble("cntr_value")) + "";
                String perfCounterName = null;
                if ("Bytes Sent to Replica/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                    perfCounterName = "Sent to Replica";
                }else if("Bytes Received from Replica/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                    perfCounterName = "Received from Replica";
                }
                Properties perfCounters ;
                if (alwaysonPerfCounter.containsKey(name)) {
                    perfCounters = alwaysonPerfCounter.get(name);
                } else {
                    perfCounters = new Properties();
                }
                perfCounters.put(perfCounterName, counterValue);
                alwaysonPerfCounter.put(name, perfCounters);
            }
            // Closing and nulling the first result set before the second query keeps finally from
            // closing it a second time if the second query throws.
            rs.close();
            rs = null;
            ag_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYREPLICA(RESOURCEID,REPLICANAME,ROLE,AVAILABILTYMODE,FAILOVERMODE,SYNCHRONIZATIONHEALTH_STATUS,CONNECTED_STATUS,MEMBER_STATUS,RECEV_FROM_REPLICA,SENDS_TO_REPLICA,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?)");
            executiontime=System.currentTimeMillis();
            rs = stmt.executeQuery(MSSQLQueryConstants.getQuery("AVAILABILITY_REPLICA_2"));
            executiontime=(System.currentTimeMillis()-executiontime);
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::insertAvailabilityReplicaDetails()::AvailabilityReplica query executed in MSSQL after "+executiontime+"ms.");
            while (rs.next()) {
                // The group_replica key format must match the key that
                // deleteRemovedAlwayOnEntitiesFromAPM builds from inventory names.
                availabilityReplicasList.add(rs.getString("agName")+"_"+rs.getString("replica_server_name"));
                String agResourceName = obj.getResourceName() + "#" + rs.getString("agName");
                String replicaDisplayName = rs.getString("replica_server_name");
                String replicaMOName = agResourceName + "#" + replicaDisplayName;
                // The group's ID is looked up by its object name and type rather than taken from
                // the group pass, so the group must already exist as a managed object under
                // exactly that name. The statement is prepared and closed for each row.
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? and TYPE=?");
                try {
                    ps.setString(1, agResourceName);
                    ps.setString(2, AVAILABILITYGROUP_TYPE);
                    availabilityGroupID = (Integer.parseInt(String.valueOf(DBUtil.getSingleDataFromDB(ps))));
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    ps = null;
                }
                replicaID = MSSQLServerUtil.CheckandinsertAMMO(replicaMOName, AVAILABILITYREPLICA_TYPE, replicaDisplayName, availabilityGroupID);
                // Roles are keyed by the replica ID as a string, because detectFailOver compares
                // them with IDs read back from stored rows.
                currentReplicaRoles.put(String.valueOf(replicaID), replicaRole.get(rs.getInt("role")));

                //applying threshold for availability replica connection state
                if ("DISCONNECTED".equalsIgnoreCase(replicaConnectionStatus.get(rs.getInt("connection_status")))) {
                    // Connection status feeds threshold 71060 as 0 when disconnected and as 1
                    // otherwise, which includes unknown codes that map to null.
                    apply.applyThreshold(replicaID, 71060, 0l, collectionTime);
                } else {
                    apply.applyThreshold(replicaID, 71060, 1l, collectionTime);
                }
                //applying threshold for availablity group
                String availabiltyreplicaState = rs.getString("MemberState") != null?replicaState.get(rs.getInt("MemberState")):"Not Local";
                // A null MemberState is reported as Not Local; otherwise the code is mapped
                // through replicaState. The group threshold 71058 is applied once per replica row,
                // so a group with three replicas receives three values in one poll: 0 for each
                // offline or no-quorum member and 1 for the rest.
                if ("offline".equalsIgnoreCase(availabiltyreplicaState) || "Failed No Quorum".equalsIgnoreCase(availabiltyreplicaState)) {
                    apply.applyThreshold(availabilityGroupID, 71058, 0l, collectionTime);
                } else {
                    apply.applyThreshold(availabilityGroupID, 71058, 1l, collectionTime);
                }
                //applying threshold for availablity Database Replica
                String senttoReplica = null;
                // Both values stay null unless a counter match below fills them, and null is
                // written as SQL NULL.
                String receivedfromReplica = null;
                if (alwaysonPerfCounter != null) {
                    // Exact match first: a counter instance named like AG1:NODE2 belongs to this
                    // replica. Its two values are stored and fed to threshold 71062 (received) and
                    // 71063 (sent).
                    String dispName = rs.getString("agName") + ":" + replicaDisplayName;
                    if (alwaysonPerfCounter.containsKey(dispName)) {
                        Properties perfCounters = alwaysonPerfCounter.get(dispName);
                        senttoReplica = String.valueOf(perfCounters.get("Sent to Replica"));
                        receivedfromReplica = String.valueOf(perfCounters.get("Received from Replica"));
                        MSSQLServerUtil.aplthreshold(replicaID, 71062, Double.parseDouble(String.valueOf(perfCounters.get("Received from Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                        MSSQLServerUtil.aplthreshold(replicaID, 71063, Double.parseDouble(String.valueOf(perfCounters.get("Sent to Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                    } else {
                        // Without an exact match, a Secondary replica takes the counters of any
                        // instance whose part before ':' equals its group name. Every match
                        // overwrites the previous values, so with several matches the last one in
                        // map iteration order is the one stored. Replicas in other roles keep null
                        // values.
                        for (Map.Entry<String, Properties> entry : alwaysonPerfCounter.entrySet()) {
                            String key = entry.getKey().split(":")[0];
                            Properties perfCounters = entry.getValue();
                            if (rs.getString("agName").equalsIgnoreCase(key) && "Secondary".equalsIgnoreCase(replicaRole.get(rs.getInt("role")))) {
                                senttoReplica = String.valueOf(perfCounters.get("Sent to Replica"));
                                receivedfromReplica = String.valueOf(perfCounters.get("Received from Replica"));
                                MSSQLServerUtil.aplthreshold(replicaID, 71062, Double.parseDouble(String.valueOf(perfCounters.get("Received from Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                                MSSQLServerUtil.aplthreshold(replicaID, 71063, Double.parseDouble(String.valueOf(perfCounters.get("Sent to Replica"))), collectionTime, rs.getString("replica_server_name"), AVAILABILITYREPLICA_TYPE, attrs, apply);
                            }
                        }
                    }
                }

                // String thresholds for role, sync health, connection status and member state,
                // each with a localized message naming the replica server and the value.
                MSSQLServerUtil.aplStringThreshold(replicaID,71064,replicaRole.get(rs.getInt("role")),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicarole",new String[]{rs.getString("replica_server_name"),replicaRole.get(rs.getInt("role"))}), attrs, apply);
                MSSQLServerUtil.aplStringThreshold(replicaID,71065, syncHealth.get(rs.getInt("Sync_Health")),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.synchealth",new String[]{rs.getString("replica_server_name"),syncHealth.get(rs.getInt("Sync_Health"))}), attrs, apply);
                MSSQLServerUtil.aplStringThreshold(replicaID,71066, replicaConnectionStatus.get(rs.getInt("connection_status")),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicaconnectionstatus",new String[]{rs.getString("replica_server_name"),replicaConnectionStatus.get(rs.getInt("connection_status"))}), attrs, apply);
                MSSQLServerUtil.aplStringThreshold(replicaID,71067, availabiltyreplicaState,collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicastate",new String[]{rs.getString("replica_server_name"),availabiltyreplicaState}), attrs, apply);

                ag_insertStmt.setLong(1, replicaID);
                ag_insertStmt.setString(2, replicaDisplayName);
                ag_insertStmt.setString(3, replicaRole.get(rs.getInt("role")));
                ag_insertStmt.setString(4, replicaAvailabilityMode.get(rs.getInt("Availabilitymode")));
                ag_insertStmt.setString(5, replicaFailoverMode.get(rs.getInt("failovermode")));
                ag_insertStmt.setString(6, syncHealth.get(rs.getInt("Sync_Health")));
                ag_insertStmt.setString(7, replicaConnectionStatus.get(rs.getInt("connection_status")));
                ag_insertStmt.setString(8, availabiltyreplicaState);
                // Missing counters become SQL NULL in RECEV_FROM_REPLICA and SENDS_TO_REPLICA
                // instead of zero.
                if(receivedfromReplica==null)
                    ag_insertStmt.setNull(9, Types.FLOAT);
                else
                    ag_insertStmt.setDouble(9, Double.parseDouble(receivedfromReplica));
                if(senttoReplica==null)
                    ag_insertStmt.setNull(10, Types.FLOAT);
                else
                    ag_insertStmt.setDouble(10, Double.parseDouble(senttoReplica));
                ag_insertStmt.setLong(11, collectionTime);
                ag_insertStmt.addBatch();
            }
            // Batch insert first, then failover detection with the roles collected above.
            // detectFailOver logs and swallows its own errors, so it does not fail this method.
            ag_insertStmt.executeBatch();
            ag_insertStmt.clearBatch();
            detectFailOver(currentReplicaRoles,agResIDList,previousCollectionTime);
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::insertAvailabilityReplicaDetails()::Availability Replica details inserted for the MS SQL resource "+obj.getResourceName());
        }
        finally {
            try{
                if(rs != null)
                    rs.close();
            } catch (Exception ex) {
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::insertAvailabilityReplicaDetails()::",ex);
            }
            try {
                if(stmt!=null){
                    stmt.close();
                }
            }
            catch(Exception ex){
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::insertAvailabilityReplicaDetails()::",ex);
            }
            AMConnectionPool.closePreparedStatement(ag_insertStmt);
        }
    }

    /**
     * Writes one AM_MSSQL_AVAILABILITYDATABASE row per element from getAvailabilityDBDetails. Each
     * database is registered under its replica, found by the name resource#group#replica, and rows
     * whose replica cannot be found are skipped. Numeric metrics are stored and thresholded when
     * present, and a sync lag is derived for remote secondaries. String thresholds are applied for
     * state, health and failover readiness. isFirstPoll only controls whether failover readiness
     * alerts are cleared for asynchronous secondaries.
     */
    public void insertAvailabilityDataBaseDetails(boolean isFirstPoll) throws Exception {
        PreparedStatement am_insertStmt = null;
        int availabilityDatabaseResourceID;
        String replicaResourceName;

        // Filled by getAvailabilityDBDetails with the last commit time of each primary database,
        // keyed by database name. It feeds the sync lag and the commit time fallback below.
        HashMap<String,String> primaryAADBVslastCommitTime = new HashMap<>();
        // Matches the first 19 characters of a commit time string; any fractional seconds are cut
        // off before parsing.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // Asynchronous-commit secondary databases skip the failover readiness check; on the first poll their
        // existing failover readiness alerts are cleared.
        List<Long> availDBIdsFailoverAlertsToBeCleared = new ArrayList<>();
        // Read once per call. When true, asynchronous-commit secondaries skip the failover
        // readiness threshold.
        boolean clearFailoverReadinessAlert = DBUtil.getGlobalConfigValueasBoolean("am.mssql.alwaysONAsyncFailover.alerts.remove");

        PreparedStatement ps = null;

        try {
            ArrayList availabilityDBs = getAvailabilityDBDetails(primaryAADBVslastCommitTime);
            am_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYDATABASE(RESOURCEID,DATABASENAME,SYNCHRONIZATION_HEALTH,SYNCHRONIZATION_STATE,FAILOVER_READINESS,DBSTATE,LOGSEND_QUEUE,REDO_QUEUE,LOGSEND_RATE,REDO_RATE,SEND_LATENCY,REDO_LATENCY,LOG_FLUSHED,LOCALDB,REDO_LAG,SYNC_LAG,REDONE_BYTES,LOG_BYTES_RECEVIED,COLLECTIONTIME,LASTCOMMITTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < availabilityDBs.size(); i++) {
                HashMap<String, String> dbDetails = (HashMap<String, String>) availabilityDBs.get(i);
                String syncLag = null;
                replicaResourceName = obj.getResourceName() + "#" + dbDetails.get("AGNAME") + "#" + dbDetails.get("REPLICANAME");

                // Lookup by name and type. The returned value is parsed as an integer, and a value
                // of 0 or below skips the database.
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? and TYPE=?");
                Integer replicaResourceID;
                try {
                    ps.setString(1, replicaResourceName);
                    ps.setString(2, AVAILABILITYREPLICA_TYPE);
                    replicaResourceID = (Integer.parseInt(String.valueOf(DBUtil.getSingleDataFromDB(ps))));
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    ps = null;
                }
                if (replicaResourceID <= 0) {
                    AMLog.logMsSQLMonitorInfo("MSSQL[" + obj.getresourceID() + "]::insertAvailabilityDataBaseDetails()::Skipping availability database MO creation for '" + dbDetails.get("DBNAME") + "' \u2014 replica '" + replicaResourceName + "' not found in AM_ManagedObject (ID=" + replicaResourceID + "). This can happen if the monitor was deleted mid-poll.");
                    continue;
                }

                // For replica SQL1#AG1#NODE2 and database DB1, the object name is
                // SQL1#AG1#NODE2#DB1, created under the replica.
                String availabilityDatabaseResourceName = replicaResourceName + "#" + dbDetails.get("DBNAME");

                availabilityDatabaseResourceID = MSSQLServerUtil.CheckandinsertAMMO(availabilityDatabaseResourceName, AVAILABILITYDATABASE_TYPE, dbDetails.get("DBNAME"), replicaResourceID);
                // Sync lag in whole minutes is computed only for a non-local secondary that has a
                // commit time and whose database also has a primary commit time in this poll.
                // Example: secondary 10:00:00 and primary 10:05:30 give a duration of 5 minutes 30
                // seconds, stored as 5. A secondary ahead of the primary gives a negative value.
                if ("SECONDARY".equals(dbDetails.get("ROLE")) && "No".equals(dbDetails.get("LOCALDB")) && null != dbDetails.get("COMMITTIME") && primaryAADBVslastCommitTime.get(dbDetails.get("DBNAME")) != null) {

                    LocalDateTime time1 = LocalDateTime.parse(dbDetails.get("COMMITTIME").substring(0, 19), formatter);
                    LocalDateTime time2 = LocalDateTime.parse(primaryAADBVslastCommitTime.get(dbDetails.get("DBNAME")).substring(0, 19), formatter);

                    Duration duration = Duration.between(time1, time2);
                    syncLag = String.valueOf(duration.toMinutes());
                }

                am_insertStmt.setLong(1, availabilityDatabaseResourceID);
                am_insertStmt.setString(2, dbDetails.get("DBNAME"));
                am_insertStmt.setString(3, dbDetails.get("SYNCHRONIZATION_HEALTH"));
                am_insertStmt.setString(4, dbDetails.get("SYNCHRONIZATION_STATE"));
                am_insertStmt.setString(5, dbDetails.get("FAILOVER_READINESS"));
                am_insertStmt.setString(6, dbDetails.get("DBSTATE"));
                // Each optional metric follows the same pattern: null is stored as SQL NULL and
                // gets no threshold; otherwise the value is stored and passed to its threshold.
                if (dbDetails.get("LOGSEND_QUEUE") == null) {
                    am_insertStmt.setNull(7, Types.FLOAT);
                } else {
                    am_insertStmt.setFloat(7, Float.parseFloat(dbDetails.get("LOGSEND_QUEUE")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71072, Double.parseDouble(dbDetails.get("LOGSEND_QUEUE")), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                if (dbDetails.get("REDO_QUEUE") == null) {
                    am_insertStmt.setNull(8, Types.FLOAT);
                } else {
                    am_insertStmt.setFloat(8, Float.parseFloat(dbDetails.get("REDO_QUEUE")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71073, Double.parseDouble(dbDetails.get("REDO_QUEUE")), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                if (dbDetails.get("LOGSEND_RATE") == null) {
                    am_insertStmt.setNull(9, Types.FLOAT);
                } else {
                    am_insertStmt.setFloat(9, Float.parseFloat(dbDetails.get("LOGSEND_RATE")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71074, Double.parseDouble(dbDetails.get("LOGSEND_RATE")), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                if (dbDetails.get("REDO_RATE") == null) {
                    am_insertStmt.setNull(10, Types.FLOAT);
                } else {
                    am_insertStmt.setFloat(10, Float.parseFloat(dbDetails.get("REDO_RATE")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71075, Double.parseDouble(dbDetails.get("REDO_RATE")), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }

                if (dbDetails.get("SEND_LATENCY") == null) {
                    am_insertStmt.setNull(11, Types.BIGINT);
                } else {
                    // Latencies are stored as whole numbers, so a value of 2.75 is written and
                    // thresholded as 2.
                    am_insertStmt.setLong(11, ((long) Double.parseDouble(dbDetails.get("SEND_LATENCY"))));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71081, ((long) Double.parseDouble(dbDetails.get("SEND_LATENCY"))), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                // Redo latency is stored, but no threshold is applied to it here.
                if (dbDetails.get("REDO_LATENCY") == null) {
                    am_insertStmt.setNull(12, Types.BIGINT);
                } else {
                    am_insertStmt.setLong(12, (long) Double.parseDouble(dbDetails.get("REDO_LATENCY")));
                }
                if (dbDetails.get("LOG_FLUSHED") == null) {
                    am_insertStmt.setNull(13, Types.FLOAT);
                } else {
                    am_insertStmt.setFloat(13, Float.parseFloat(dbDetails.get("LOG_FLUSHED")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71076, Double.parseDouble(dbDetails.get("LOG_FLUSHED")), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                am_insertStmt.setString(14, dbDetails.get("LOCALDB"));
                if (dbDetails.get("REDO_LAG") == null) {
                    am_insertStmt.setNull(15, Types.BIGINT);
                } else {
                    // REDO_LAG is parsed as a long, so it must be an integer string;
                    // getAvailabilityDBDetails builds it from a long value.
                    am_insertStmt.setLong(15, Long.parseLong(dbDetails.get("REDO_LAG")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71079, ((long) Double.parseDouble(dbDetails.get("REDO_LAG"))), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                // Sync lag is present only when the condition above computed it.
                if (syncLag == null) {
                    am_insertStmt.setNull(16, Types.BIGINT);
                } else {
                    am_insertStmt.setLong(16, Long.parseLong(syncLag));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71080, ((long) Double.parseDouble(syncLag)), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                if (dbDetails.get("REDONE_BYTES") == null) {
                    am_insertStmt.setNull(17, Types.FLOAT);
                } else {
                    am_insertStmt.setFloat(17, Float.parseFloat(dbDetails.get("REDONE_BYTES")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71077, Double.parseDouble(String.valueOf(dbDetails.get("REDONE_BYTES"))), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                if (dbDetails.get("LOGBYTES_RECEIVED") == null) {
                    am_insertStmt.setNull(18, Types.FLOAT);
                } else {
                    am_insertStmt.setFloat(18, Float.parseFloat(dbDetails.get("LOGBYTES_RECEIVED")));
                    MSSQLServerUtil.aplthreshold(availabilityDatabaseResourceID, 71078, Double.parseDouble(String.valueOf(dbDetails.get("LOGBYTES_RECEIVED"))), collectionTime, dbDetails.get("DBNAME"), AVAILABILITYDATABASE_TYPE, attrs, apply);
                }
                am_insertStmt.setLong(19, collectionTime);
                // A database row without its own commit time takes the primary commit time for the
                // same database name, or an empty string when none was collected.
                if (dbDetails.get("COMMITTIME") == null) {
                    if (primaryAADBVslastCommitTime.get(dbDetails.get("DBNAME")) != null) {
                        am_insertStmt.setString(20, primaryAADBVslastCommitTime.get(dbDetails.get("DBNAME")));
                    } else
                        am_insertStmt.setString(20, "");
                } else
                    am_insertStmt.setString(20, dbDetails.get("COMMITTIME"));
                // Queued now but inserted only after the loop, so an exception later in the loop
                // leaves none of this poll's rows in the table.
                am_insertStmt.addBatch();
                MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71068, dbDetails.get("SYNCHRONIZATION_STATE"),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.dbsyncstate",new String[]{dbDetails.get("DBNAME"),dbDetails.get("SYNCHRONIZATION_STATE")}), attrs, apply);
                MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71069, dbDetails.get("SYNCHRONIZATION_HEALTH"),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.synchealth",new String[]{dbDetails.get("DBNAME"),dbDetails.get("SYNCHRONIZATION_HEALTH")}), attrs, apply);
                MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71071, dbDetails.get("DBSTATE"),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.dbstate",new String[]{dbDetails.get("DBNAME"),dbDetails.get("DBSTATE")}), attrs, apply);
                // The readiness threshold runs unless the removal flag is on and the database is
                // an asynchronous-commit secondary. Data Loss produces the not-ready message and
                // any other value produces the ready message; the raw value is what gets checked.
                // Skipped databases are collected for alert clearing only on the first poll.
                if (!clearFailoverReadinessAlert || (!"Asynchronous Commit".equalsIgnoreCase(dbDetails.get("AVAILABILITY_MODE")) || !"Secondary".equalsIgnoreCase(dbDetails.get("ROLE")))) {
                    if ("Data Loss".equalsIgnoreCase(dbDetails.get("FAILOVER_READINESS"))) {
                        MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71070, dbDetails.get("FAILOVER_READINESS"),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.failoverreadiness",new String[]{dbDetails.get("DBNAME"),"not ready"}), attrs, apply);
                    } else {
                        MSSQLServerUtil.aplStringThreshold(availabilityDatabaseResourceID, 71070, dbDetails.get("FAILOVER_READINESS"),collectionTime,FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.failoverreadiness",new String[]{dbDetails.get("DBNAME"),"ready"}), attrs, apply);
                    }
                }else if(isFirstPoll){
                    availDBIdsFailoverAlertsToBeCleared.add(Long.valueOf(availabilityDatabaseResourceID));
                }
            }

            // Alerts are cleared before the batch is executed.
            if(!availDBIdsFailoverAlertsToBeCleared.isEmpty()){
                clearAvailableDBsFailOverReadinessAlerts(availDBIdsFailoverAlertsToBeCleared);
                availDBIdsFailoverAlertsToBeCleared.clear();
            }

            am_insertStmt.executeBatch();
            am_insertStmt.clearBatch();
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::insertAvailabilityDataBaseDetails()::Availability Database details inserted for the MS SQL resource "+obj.getResourceName());
        } finally {
            AMConnectionPool.closePreparedStatement(am_insertStmt);
        }

    }

    /**
     * Returns null for null input, otherwise the formatted number as a string; a non-numeric
     * string throws NumberFormatException.
     */
    private String formatDoubleOrNull(String value) {
        String toReturn = value != null ? String.valueOf(MSSQLUtil.formatDouble(Double.parseDouble(value))) : null;
        return toReturn;
    }

    /**
     * Runs two queries on the monitored server: performance counters per database name, then one
     * row per database replica state. Each returned element is a HashMap of string values keyed by
     * the uppercase names that insertAvailabilityDataBaseDetails reads. The last commit times of
     * primary databases are added to the caller's map.
     */
    private ArrayList getAvailabilityDBDetails( HashMap<String,String> primaryAADBVslastCommitTime ) throws SQLException {
        ResultSet rs = null;
        Statement stmt=null;
        long executiontime=System.currentTimeMillis();
        String logsendQueue, redoQueue, logsendRate, redoRate;
        ArrayList availabilityDBs = new ArrayList();
        try {
            stmt = con.createStatement ();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            Properties perfCounters  = null;
            Map<String, Properties> performanceCounterMap = new HashMap<>();
            // Timing restarts here, so the first logged figure covers only the counter query.
            executiontime=System.currentTimeMillis();
            rs = stmt.executeQuery(MSSQLQueryConstants.getQuery("AVAILABILITY_DATABASE_1"));
            executiontime=(System.currentTimeMillis()-executiontime);
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::getAvailabilityDBDetails()::AvailabilityDatabase performance counter query executed in MSSQL after "+executiontime+"ms.");
            while (rs.next()) {
                String dbName = rs.getString("name").trim();
                // The difference column is kept as the rate used for latencies. The raw value is
                // converted from bytes to megabytes, so 3145728 becomes 3.0.
                String ctrValueDif = String.valueOf(rs.getDouble("CounterValueDif"));
                String ctrValue = String.valueOf(MSSQLUtil.formatDouble(rs.getDouble("cntr_value")/(1024*1024)));
                String perfCtrToCalcLatencyMetrics = null;
                String redoneBytesAndLogBytesPerfCtr = null;
                // Redone Bytes/sec feeds RedoRate and RedoneBytes, Log Bytes Received/sec feeds
                // LogReceived and LogBytesReceived, and Log Bytes Flushed/sec feeds only
                // LogFlushed.
                if ("Redone Bytes/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                    perfCtrToCalcLatencyMetrics = "RedoRate";
                    redoneBytesAndLogBytesPerfCtr = "RedoneBytes";
                }else if("Log Bytes Received/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                    perfCtrToCalcLatencyMetrics = "LogReceived";
                    redoneBytesAndLogBytesPerfCtr = "LogBytesReceived";
                }else if("Log Bytes Flushed/sec".equalsIgnoreCase(rs.getString("counter_name").trim())){
                    perfCtrToCalcLatencyMetrics = "LogFlushed";
                }
                // Counters are keyed by database name alone, so database rows with the same name
                // read the same counter values.
                if (performanceCounterMap.containsKey(dbName)) {
                    perfCounters = performanceCounterMap.get(dbName);
                } else {
                    perfCounters = new Properties();
                }
                perfCounters.put(perfCtrToCalcLatencyMetrics,ctrValueDif);
                if(redoneBytesAndLogBytesPerfCtr != null){
                    perfCounters.put(redoneBytesAndLogBytesPerfCtr,ctrValue);
                }
                performanceCounterMap.put(dbName, perfCounters);
            }
            rs.close();
            rs = null;
            executiontime=System.currentTimeMillis();
            rs = stmt.executeQuery(MSSQLQueryConstants.getQuery("AVAILABILITY_DATABASE_2"));
            executiontime=(System.currentTimeMillis()-executiontime);
            AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID()+"]::getAvailabilityDBDetails()::AvailabilityDatabase query executed in MSSQL after "+executiontime+"ms.");
            while (rs.next()) {

                HashMap<String, String> AvailabilityDBDetails = new HashMap<>();
                // LOCALDB 1 becomes Yes and anything else becomes No; the caller's sync lag uses
                // only rows marked No.
                String localDB = (rs.getInt("LOCALDB")==1)?"Yes":"No";
                logsendQueue = formatDoubleOrNull(rs.getString("LOGSEND_QUEUE"));
                redoQueue = formatDoubleOrNull(rs.getString("REDO_QUEUE"));
                logsendRate = formatDoubleOrNull(rs.getString("LOGSEND_RATE"));
                redoRate = formatDoubleOrNull(rs.getString("REDO_RATE"));
                // Redo lag is computed from the queue size and REDORATE with integer division. A
                // queue of 600 with rate 0 gives 600 / 60 = 10, and with rate 50 it gives (600 /
                // 50) * 60 = 720. A queue of 620 also gives 720, because 620 / 50 truncates to 12.
                Long dRedoLag = (rs.getInt("REDORATE")==0) ? (rs.getLong("redo_queue_size") / 60) : ((rs.getLong("redo_queue_size") / rs.getLong("REDORATE")) * 60);
                if (performanceCounterMap != null && performanceCounterMap.containsKey(rs.getString("DBNAME"))) {
                    perfCounters = performanceCounterMap.get(rs.getString("DBNAME"));
                    String redoR = formatDoubleOrNull((String) perfCounters.get("RedoRate"));
                    String LogReceived = formatDoubleOrNull((String) perfCounters.get("LogReceived"));
                    // Send latency is the send queue divided by the received rate times 60, so a
                    // queue of 1200 with rate 10.0 gives 1200 / 600 = 2.0. When the formatted rate
                    // is missing or starts with '0.', the queue is divided by 60 instead, giving
                    // 20.0. A null queue leaves the latency null, and it is not put in the map.
                    Double sendLatency = formatDoubleOrNull(rs.getString("log_send_queue_size")) != null ? Double.valueOf((LogReceived != null && !LogReceived.startsWith("0.")) ? MSSQLUtil.formatDouble(rs.getDouble("log_send_queue_size") / ((Double.parseDouble(LogReceived)) * 60)) : MSSQLUtil.formatDouble(rs.getDouble("log_send_queue_size") / 60)) : null;
                    // Redo latency follows the same rule, using the redo queue and the RedoRate
                    // counter.
                    Double redoLatency = formatDoubleOrNull(rs.getString("redo_queue_size")) != null ? Double.valueOf((redoR != null && !redoR.startsWith("0.")) ? MSSQLUtil.formatDouble(rs.getDouble("redo_queue_size") / ((Double.parseDouble(redoR)) * 60)) : MSSQLUtil.formatDouble(rs.getDouble("redo_queue_size") / 60)) : null;
                    // Flushed bytes are divided by 1024, so 2048 becomes 2.0; a missing counter
                    // gives 0.0 rather than null.
                    Double logFlushed = perfCounters.get("LogFlushed") != null ? MSSQLUtil.formatDouble(Double.parseDouble(perfCounters.get("LogFlushed").toString()) / 1024 ) : 0.0;

                    if (sendLatency != null) {
                        AvailabilityDBDetails.put("SEND_LATENCY", String.valueOf(sendLatency));
                    }
                    if (redoLatency != null) {
                        AvailabilityDBDetails.put("REDO_LATENCY", String.valueOf(redoLatency));
                    }
                    AvailabilityDBDetails.put("LOG_FLUSHED", String.valueOf(logFlushed));
                    AvailabilityDBDetails.put("REDONE_BYTES", ((String) perfCounters.get("RedoneBytes")));
                    AvailabilityDBDetails.put("LOGBYTES_RECEIVED", ((String) perfCounters.get("LogBytesReceived")));
                }
                // Only primaries feed the commit time map; if two primaries share a database name,
                // the later row wins.
                if("PRIMARY".equals(rs.getString("role_desc"))){
                    primaryAADBVslastCommitTime.put(rs.getString("DBNAME"),rs.getString("LAST_COMMITTIME"));
                }
                AvailabilityDBDetails.put("DBNAME", rs.getString("DBNAME"));
                AvailabilityDBDetails.put("ROLE", rs.getString("role_desc"));
                AvailabilityDBDetails.put("REPLICANAME", rs.getString("REPLICANAME"));
                AvailabilityDBDetails.put("AGNAME", rs.getString("AGNAME"));
                // Health, sync state and availability mode are mapped through the static tables;
                // an unknown code stores null.
                AvailabilityDBDetails.put("SYNCHRONIZATION_HEALTH", syncHealth.get(rs.getInt("SYNCHRONIZATION_HEALTH")));
                AvailabilityDBDetails.put("SYNCHRONIZATION_STATE", availabilityDBSyncState.get(rs.getInt("SYNCHRONIZATION_STATE")));
                AvailabilityDBDetails.put("AVAILABILITY_MODE", replicaAvailabilityMode.get(rs.getInt("availability_mode")));
                AvailabilityDBDetails.put("FAILOVER_READINESS", rs.getString("FAILOVER_READINESS"));
                AvailabilityDBDetails.put("DBSTATE", rs.getString("DBSTATE"));
                AvailabilityDBDetails.put("LOGSEND_QUEUE", logsendQueue);
                AvailabilityDBDetails.put("REDO_QUEUE", redoQueue);
                AvailabilityDBDetails.put("LOGSEND_RATE", logsendRate);
                AvailabilityDBDetails.put("REDO_RATE", redoRate);
                AvailabilityDBDetails.put("COMMITTIME", rs.getString("LAST_COMMITTIME"));
                // REDO_LAG is present for every row, as the decimal string of the long computed
                // above.
                AvailabilityDBDetails.put("REDO_LAG", String.valueOf(dRedoLag));
                AvailabilityDBDetails.put("LOCALDB", localDB);
                availabilityDBs.add(AvailabilityDBDetails);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch(Exception ex){
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::getAvailabilityDBDetails()::",ex);
            }
            try {
                if(stmt!=null){
                    stmt.close();
                }
            }
            catch(Exception ex){
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::getAvailabilityDBDetails()::",ex);
            }
        }
        return availabilityDBs;
    }

     /*Check fail-over and delete alerts based on fail-over*/
    public void detectFailOver(Map<String, String> currentReplicaRoles,Vector<Integer> agResIDList, long previousCollectionTime){
        // Replicas that sit under the monitor's groups in the inventory but are absent from this
        // poll are treated as remote secondaries or deleted replicas. Two kinds of replica are
        // treated as local secondaries that became primary: those now Primary whose stored role at
        // the previous collection time differs, and those now Primary with no row at that time.
        // Errors are logged, and the method returns without rethrowing.
        ResultSet rs = null;
        Vector<String> previousSecondaryOrNewReplicas = new Vector<String>();
        Vector<String> availabilityReplicasOnLastPoll = new Vector<String>();
        // Starts as every child of the group IDs, and the current replicas are removed from it
        // below. Example: children 101, 102 and 103 with current replicas 101 and 102 leave 103.
        Vector<String> previousRemoteSecondaryOrDeletedReplicas = DBUtil.getChildMonitors(agResIDList);
        try{
            String []resIds = currentReplicaRoles.keySet().toArray(new String[currentReplicaRoles.size()]);
            Vector<String> currentPollReplicas = new Vector<String>(Arrays.asList(resIds));
            previousRemoteSecondaryOrDeletedReplicas.removeAll(currentPollReplicas);
            // Only rows stored exactly at previousCollectionTime are read. For example, replica
            // 101 stored as Secondary and now Primary is reported as a failover.
            String query = "select distinct ar.RESOURCEID,ar.ROLE,pcm.PARENTID as AGID,ar.REPLICANAME from AM_MSSQL_AVAILABILITYREPLICA ar inner join AM_PARENTCHILDMAPPER pcm on ar.RESOURCEID=pcm.CHILDID  where "+ DBUtil.getCondition("ar.RESOURCEID",currentPollReplicas) +" and ar.COLLECTIONTIME="+previousCollectionTime;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String previousReplicaRole = rs.getString("ROLE");
                String res_id = String.valueOf(rs.getLong("RESOURCEID"));
                availabilityReplicasOnLastPoll.add(res_id);
                // Stored roles are the same display strings as the replicaRole values, so a plain
                // equals detects a change.
                if(currentReplicaRoles.containsKey(res_id) && !currentReplicaRoles.get(res_id).equals(previousReplicaRole)) {
                    AMLog.logMsSQLMonitorInfo("MSSQL[" + obj.getresourceID() + "]::detectFailOver()::Failover dectected on Availability Group " + rs.getLong("AGID"));
                    if ("Primary".equals(currentReplicaRoles.get(res_id))) {
                        AMLog.logMsSQLMonitorInfo("MSSQL[" + obj.getresourceID() + "]::detectFailOver()::Former local secondary replica " + rs.getString("REPLICANAME") + "|" + res_id + " failovered to new Primary and it is participating in the Availability group " + rs.getLong("AGID"));
                        previousSecondaryOrNewReplicas.add(res_id);
                    }
                }
            }
            //Replicas not present in the last poll that are now Primary are handled like former local secondary replicas.
            currentPollReplicas.removeAll(availabilityReplicasOnLastPoll);
            // At this point currentPollReplicas holds only replicas with no row at the previous
            // collection time.
            for(String replicaID:currentPollReplicas){
                if("Primary".equals(currentReplicaRoles.get(replicaID))){
                    previousSecondaryOrNewReplicas.add(replicaID);
                }
            }
            // Alert removal runs only when at least one of the two lists is non-empty.
            if(!previousRemoteSecondaryOrDeletedReplicas.isEmpty() || !previousSecondaryOrNewReplicas.isEmpty()) {
                removeReplicaAndDBsAlerts(previousSecondaryOrNewReplicas, previousRemoteSecondaryOrDeletedReplicas);
            }
        }
        catch(Exception exp){
            AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::detectFailOver()::",exp);
            return;
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Deletes alerts left behind after a role change. For replicas that became primary, it removes
     * their databases' alerts for five attributes through MSSQLServerUtil and the replica's own
     * 71062 and 71063 entity alerts. For replicas gone from the poll, it removes the resource
     * alerts of each child monitor and of the replica itself.
     */
    public void removeReplicaAndDBsAlerts(Vector<String> localPrimaryAvailabilityReplicas,Vector<String> failOverRemoteReplicas ) throws Exception {
        AMLog.logMsSQLMonitorDebug("MSSQL["+ obj.getresourceID() +"]::removeReplicaAndDBsAlerts()::Going to delete the alerts of the Availability Replicas and Database from its previous primary replica after failover happened in MS SQL resource " + obj.getResourceName());
        List<String> secondaryAvailabilityDBAttribs = new ArrayList<String>();
        // These five attribute IDs are the ones the database pass thresholds from LOGSEND_QUEUE,
        // REDO_QUEUE, LOGSEND_RATE, REDO_RATE and SEND_LATENCY.
        secondaryAvailabilityDBAttribs.addAll(Arrays.asList(new String[]{"71072", "71073", "71074", "71075", "71081"}));
        if(!localPrimaryAvailabilityReplicas.isEmpty()) {
            //Deleting the database alerts for the local secondary Replicas that assumed role as Primary/Remote primary
            MSSQLServerUtil.deleteAlertsForResource(localPrimaryAvailabilityReplicas, AVAILABILITYDATABASE_TYPE, secondaryAvailabilityDBAttribs);
            // Deleting the alerts for the local secondary replicas that assumed role as Primary/Remote primary
            for (String primaryreplicaID : localPrimaryAvailabilityReplicas) {
                FaultUtil.deleteAlertsForEntity(primaryreplicaID + "_" + "71062");//Received from Replica Throughput
                FaultUtil.deleteAlertsForEntity(primaryreplicaID + "_" + "71063");// Sent to Replica Throughput
            }
        }
             //Deleting the alert for the local primary replicas that assumed role as Secondary DBs/Replicas
        if(!failOverRemoteReplicas.isEmpty()){
            Vector<String> remoteAvailabilityDatabase = new Vector<String>();
            // Child monitors of replicas created by this class are their availability database
            // objects.
            remoteAvailabilityDatabase = com.adventnet.appmanager.util.DBUtil.getChildMonitors(failOverRemoteReplicas);
            for(String availabilityDBID:remoteAvailabilityDatabase) {
                FaultUtil.deleteAlertsForResource(availabilityDBID);
            }
            for(String replicaID:failOverRemoteReplicas) {
                FaultUtil.deleteAlertsForResource(replicaID);
            }
        }
    }


    /* This method will check and delete the removed AvailabilityGroup, Replicas and DataBases entity MO from APM server*/
    public void deleteRemovedAlwayOnEntitiesFromAPM(int resourceid,long collectionTime) throws Exception{
        // Compares the inventory of groups, replicas and databases under resourceid with what the
        // server reports now, and deletes what is gone. A group is removed when its ID is missing
        // from this monitor's latest group list. A replica is removed when its group_replica key
        // is in neither availabilityReplicasList nor the cluster-node query, and a database when
        // its name is missing from the database states query. Removed objects, the children of
        // removed replicas, and their table rows are all deleted.
        ArrayList<String> replicas = new ArrayList<>();
        ArrayList<String> availabilityDatabases = new ArrayList<>();
        Vector<String> availabilityGroupIDs = new Vector<String>();
        Vector<String> availabilityReplicaIDs = new Vector<String>();
        Vector<String> availabilityDBIDs = new Vector<String>();
        ResultSet rs = null;
        ResultSet rs1 = null;
        String availabilityGroupQuery,availabilityReplicaQuery;
        Statement stmt=null;
        AMLog.logMsSQLMonitorInfo("MSSQL["+obj.getresourceID() +"]::deleteRemovedAlwayOnEntities()::Going to delete the removed Availability Group and Replica and Database from the MSSQL resource " + obj.getResourceName());
        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            // Cluster-node replicas are keyed group_replica like availabilityReplicasList, so a
            // replica listed here is kept even if the replica pass did not return it.
            rs1=stmt.executeQuery(MSSQLQueryConstants.getQuery("AG_REPLICA_CLUSTER_NODES"));
            while(rs1.next()){
                String replicaName=rs1.getString("group_name")+"_"+rs1.getString("replica_server_name");
                replicas.add(replicaName);
            }
            rs1.close();
            // Only database names are collected, so a database is kept while any group on the
            // server still reports a database of that name.
            rs1=stmt.executeQuery(MSSQLQueryConstants.getQuery("AG_DATABASE_REPLICA_STATES"));
            while(rs1.next()) {
                availabilityDatabases.add(rs1.getString("DBNAME"));
            }
            rs1.close();
            Vector<String> removedMOs = new Vector<String>();
            Vector<String> availabilityGroupsInAPM = new Vector<String>();
            Vector<String> availabilityReplicasInAPM = new Vector<String>();
            availabilityGroupsInAPM = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), AVAILABILITYGROUP_TYPE);
            // There is nothing to compare when the inventory has no groups for this monitor.
            if (availabilityGroupsInAPM == null || availabilityGroupsInAPM.isEmpty()) {
                return;
            }
            // Without the group pass's list every group would look removed, so the method stops
            // instead.
            Vector<Integer> agResIDList = monResIDVsAGResIDList.get(obj.getresourceID());
            if (agResIDList == null || agResIDList.isEmpty()) {
                AMLog.logMsSQLMonitorInfo("MSSQL[" + obj.getresourceID() + "]::deleteRemovedAlwayOnEntities()::agResIDList is null, skipping removed AG detection for " + obj.getResourceName());
                return;
            }
            String availabilityReplicaQry = "select distinct mo.RESOURCEID,mo.DISPLAYNAME as REPLICANAME,mo1.RESOURCEID as AGID,mo1.DISPLAYNAME as AVAILABILTYGROUP from AM_ManagedObject mo JOIN AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID JOIN AM_ManagedObject mo1 on mo1.RESOURCEID=pcm.PARENTID where mo.TYPE in ('" + AVAILABILITYREPLICA_TYPE + "') and " + DBUtil.getCondition("pcm.PARENTID", availabilityGroupsInAPM) + " order by mo1.DISPLAYNAME";
            rs = AMConnectionPool.executeQueryStmt(availabilityReplicaQry);


            while (rs.next()) {
                // A group whose ID is not in the latest group list is marked removed, and its ID
                // goes to both the object deletion list and the group table deletion list.
                if(!agResIDList.contains(rs.getInt("AGID"))) {
                    String availabilityGroupID = String.valueOf(rs.getInt("AGID"));
                    removedMOs.add(availabilityGroupID);
                    availabilityGroupIDs.add(availabilityGroupID);
                    AMLog.logMsSQLMonitorDebug("MSSQL[" + obj.getresourceID() + "]::deleteRemovedAlwayOnEntities()::Deleting  Availability Group: " + rs.getString("AVAILABILTYGROUP") + "|" + availabilityGroupID + "from the MS SQL resource " + obj.getResourceName());
                }
                // Every replica under the inventory groups is collected, whether removed or not,
                // so their databases can be found below.
                availabilityReplicasInAPM.add(String.valueOf(rs.getLong("RESOURCEID")));
                //Deleting replicas that are no longer present on the server
                String tempReplicaName=rs.getString("AVAILABILTYGROUP")+"_"+rs.getString("REPLICANAME");
                if(!availabilityReplicasList.contains(tempReplicaName) && !replicas.contains(tempReplicaName)) {
                    String replicaID = String.valueOf(rs.getLong("RESOURCEID"));
                    removedMOs.add(replicaID);
                    availabilityReplicaIDs.add(replicaID);
                    AMLog.logMsSQLMonitorDebug("MSSQL[" + obj.getresourceID() + "]::deleteRemovedAlwayOnEntities()::Deleting  Availability Replica: " + rs.getString("REPLICANAME") + "|" + replicaID + " from the Availability Group: " + rs.getString("AVAILABILTYGROUP") + ", MS SQL resource " + obj.getResourceName());
                }
            }
            AMConnectionPool.closeResultSet(rs);

            // With no replicas there are no databases to check.
            if (availabilityReplicasInAPM == null || availabilityReplicasInAPM.isEmpty()) {
                return;
            }
            String availabilityDBQuery = "Select CHILDID as DATABASEID,mo.DISPLAYNAME as DATABASENAME from AM_PARENTCHILDMAPPER pcm INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.CHILDID where mo.TYPE in ('" + AVAILABILITYDATABASE_TYPE + "') and " + DBUtil.getCondition("pcm.PARENTID", availabilityReplicasInAPM);
            rs = AMConnectionPool.executeQueryStmt(availabilityDBQuery);

            while (rs.next()) {
                if(!availabilityDatabases.contains(rs.getString("DATABASENAME"))) {
                    String dbID = String.valueOf(rs.getLong("DATABASEID"));
                    removedMOs.add(dbID);
                    availabilityDBIDs.add(dbID);
                    AMLog.logMsSQLMonitorDebug("MSSQL[" + obj.getresourceID() + "]::deleteRemovedAlwayOnEntities()::Deleting  Availability Database: " + rs.getString("DATABASENAME") + "|" + dbID + " from the MS SQL resource " + obj.getResourceName());
                }
            }
            // Children of removed replicas, which are their database objects, are deleted with
            // them even when the database name is still reported.
            if(!availabilityReplicaIDs.isEmpty()){
                removedMOs.addAll(DBUtil.getChildMonitors(availabilityReplicaIDs));
            }

            // Managed objects are deleted first, then the history rows of groups, replicas and
            // databases.
            if (removedMOs.size() > 0) {
                DataCollectionControllerUtil.deleteMO("", removedMOs, true); // deleting the removed AlwayOn entities MO from APM server
            }
            if (!availabilityGroupIDs.isEmpty()) {
                availabilityGroupQuery = "delete from AM_MSSQL_AVAILABILITYGROUP where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityGroupIDs);
                AMConnectionPool.executeUpdateStmt(availabilityGroupQuery);
                // The group and replica delete statements are written out by EnterpriseUtil only
                // when two global config flags are both true. The database delete further down is
                // written out whenever it runs.
                if (DBUtil.getGlobalConfigValueasBoolean("am.mssql.alwayson.availabilitygroup.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
                    EnterpriseUtil.addUpdateQueryToFile(availabilityGroupQuery);
                }
            }
            if (!availabilityReplicaIDs.isEmpty()) {
                availabilityReplicaQuery = "delete from AM_MSSQL_AVAILABILITYREPLICA where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityReplicaIDs);
                AMConnectionPool.executeUpdateStmt(availabilityReplicaQuery);
                if (DBUtil.getGlobalConfigValueasBoolean("am.mssql.alwayson.availabilitygroup.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
                    EnterpriseUtil.addUpdateQueryToFile(availabilityReplicaQuery);
                }
            }
            if(!availabilityDBIDs.isEmpty()){
                String deleteAvailabilityDBQuery = "delete from AM_MSSQL_AVAILABILITYDATABASE where " + DataCollectionControllerUtil.getCondition("RESOURCEID ",availabilityDBIDs);
                AMConnectionPool.executeUpdateStmt(deleteAvailabilityDBQuery);
                EnterpriseUtil.addUpdateQueryToFile(deleteAvailabilityDBQuery);
            }
        } finally {
            try {
                if(rs1 != null)
                    rs1.close();
            }
            catch(Exception ex){
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::deleteRemovedAlwayOnEntitiesFromAPM()::",ex);
            }
            try {
                if(stmt!=null){
                    stmt.close();
                }
            }
            catch(Exception ex){
                AMLog.logMsSQLMonitorError("MSSQL["+obj.getresourceID()+"]::deleteRemovedAlwayOnEntitiesFromAPM()::",ex);
            }
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Looks up the latest event for each database's 71070 entity and clears it when one exists
     * with a severity other than 5; the severity string must parse as an integer.
     */
    private void clearAvailableDBsFailOverReadinessAlerts(List<Long> dbIds){
        AMLog.logMsSQLMonitorDebug("MSSQL[" + obj.getresourceID() + "]::clearAvailableDBsFailOverReadinessAlerts()::Going to clear the failover readiness alerts for the availability databases" + dbIds);
        for(Long dbId : dbIds){
            Map<String, String> failOverEvent = FaultUtil.getLatestEvent(dbId+"_71070");
            if(failOverEvent != null) {
                String severity = failOverEvent.get("SEVERITY");
                // Severity 5 means the alert is already clear
                if (severity != null && 5 != Integer.parseInt(severity)) {
                    FaultUtil.clearAlert(dbId + "_71070", true);
                }
            }
        }
    }
}
