/*
 * Discovers the MySQL InnoDB ClusterSet and Cluster layout from a node's
 * mysql_innodb_cluster_metadata schema, mirrors it as nested monitor groups and supports their
 * periodic data collection. getMySQLInnoDBClusterDiscoveryProps turns the metadata into keyed
 * maps. discoverMySQLInnoDBCluster feeds those maps to createClusterSet and createCluster,
 * associates the probing node and schedules collectors. On later polls,
 * checkAndDeassociateMissingClusters and checkAndDiscoverNewNodes compare group membership with
 * the metadata, and handleMissingResources counts consecutive misses in two static maps shared by
 * every parent before de-associating. Collection fills ClusterDetails, stores it with
 * insertClusterRow and the health row, caches the collecting node and records polling status.
 */
package com.adventnet.appmanager.mysql.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.topodb.TopoObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.util.StringUtil;

public class MySQLInnoDBClusterUtil {

    /**
     * Group type codes passed to createManagedApplication and used with DBUtil.getParentHaid and
     * MGUtil.getParentID to ask whether a resource already sits under a cluster set group (1021)
     * or a cluster group (1022); checkAndDiscoverNewNodes also writes the cluster code as the bare
     * literal 1022.
     */
    public static final int MYSQLINNODB_CLUSTERSET_GROUPTYPE = 1021;
    public static final int MYSQLINNODB_CLUSTER_GROUPTYPE = 1022;
    /**
     * Collector names handed to AM_KeyValueDataCollector by the two schedule methods, one for
     * cluster set groups and one for standalone cluster groups.
     */
    public static final String MYSQLINNODB_CLUSTERSET_DCNAME = "MySQL-InnoDB-ClusterSet";
    public static final String MYSQLINNODB_CLUSTER_DCNAME = "MySQL-InnoDB-Cluster";

    /**
     * Read once when the class loads, from a fresh TopoObject, then passed to addMO both as the
     * "netmask" property and as its subnet argument whenever checkAndDiscoverNewNodes adds a node.
     */
    private static final String SUBNET_MASK = new TopoObject().getNetmask();
    /**
     * Keys of the map built by getMySQLInnoDBClusterDiscoveryProps. Each key is set only when its
     * map or list is non-empty, so readers must treat a missing key the same as an empty result,
     * as discoverMySQLInnoDBCluster does with its null-or-empty checks.
     */
    private static final String CLUSTERSETIDVSDOMAINNAME_KEY = "clusterSetIDVsDomainName";
    private static final String CLUSTERIDVSCLUSTERSETID_KEY = "clusterIDVsClusterSetId";
    public static final String CLUSTERIDVSCLUSTERNAME_KEY = "clusterIDVsClusterName";
    public static final String CLUSTERIDVSNODES = "clusterIDVsNodes";

    /**
     * 5279 receives the cluster role, both as a configuration value and for pattern matching, and
     * 5280 receives the replication lag threshold check; both are used only in insertClusterRow.
     */
    private static final int CLUSTER_ROLE_ATTRIBUTEID = 5279;
    private static final int REPLICATION_LAG_ATTRIBUTEID = 5280;
    
    //Track missing nodes with their missing count
    public static ConcurrentHashMap<Long, Integer> missingNodes = new ConcurrentHashMap<Long, Integer>();
    //Track missing clusters with their missing count
    public static ConcurrentHashMap<Long, Integer> missingClusters = new ConcurrentHashMap<Long, Integer>();
    
    //After these many continuous missing polls, the resource should be removed.
    private static final int POLLS_TO_CHECK_FOR_DELETE = 3;
    /**
     * In seconds; updatePollingStatus substitutes it for a zero or negative interval, so the next
     * poll is then scheduled 300000 ms after the collection time.
     */
    public static final int DEFAULT_POLL_INTERVAL = 300;
    /**
     * Sent as the "dcclass" property when checkAndDiscoverNewNodes adds a newly found node through
     * HostDiscoveryHandler.addMO.
     */
    public static final String MYSQL_DC_CLASS = "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection";
       
    /**
     * Handle missing resources tracking and deassociation
     * @param missingResourcesMap - ConcurrentHashMap tracking missing resources with their count
     * @param resourcesFromTarget - List of resource IDs from MySQL metadata
     * @param currentlyAssociatedResourceIDs - List of currently associated resource IDs in AppManager
     * @param parentResourceID - Parent resource ID (ClusterSet or Cluster)
     * @param resourceType - Type of resource ("Node" or "Cluster")
     * @param parentType - Type of parent ("ClusterSet" or "Cluster")
     * @return List of resource IDs that were deassociated
     */
    public static List<Long> handleMissingResources(ConcurrentHashMap<Long, Integer> missingResourcesMap,
                                                    List<String> resourcesFromTarget,
                                                    List<String> currentlyAssociatedResourceIDs,
                                                    long parentResourceID,
                                                    String resourceType,
                                                    String parentType) {
        // Filled with the ids de-associated in this call. Step 3 also reads it, so a resource
        // removed in step 2 is not tracked again with count 1 in the same pass.
        List<Long> deassociatedResourceIDs = new ArrayList<>();
        
        // A null list means the caller could not build one side of the comparison. In that case
        // nothing is counted or removed, and the empty list is returned.
        if (resourcesFromTarget == null || currentlyAssociatedResourceIDs == null) {
            AMLog.debug("[MySQLInnoDBClusterUtil handleMissingResources] Invalid data found, parentResourceID : " + parentResourceID + ", resourceType : " + resourceType);
            return deassociatedResourceIDs;
        }
        
        // Any exception, such as NumberFormatException for a non-numeric id string, is logged and
        // swallowed. Ids already de-associated are still returned, and the shared map keeps every
        // change made before the failure.
        try {
            // Step 1: remove from missingResourcesMap all resources which are available in resourcesFromTarget
            if (!missingResourcesMap.isEmpty()) {
                // Found ids arrive as strings while the map is keyed by Long, so each one is
                // converted. An id the target reports again loses its count entirely, so only
                // consecutive misses can lead to removal.
                for (String foundResourceID : resourcesFromTarget) {
                    if (missingResourcesMap.containsKey(Long.valueOf(foundResourceID))) {
                        missingResourcesMap.remove(Long.valueOf(foundResourceID));
                    }
                }
            }
            
            // Step 2: For all items in missingResourcesMap, compare with currentlyAssociatedResourceIDs:
            // 1.If still associated and count is >= POLLS_TO_CHECK_FOR_DELETE, deassociate the resource and stop tracking it.
            // 2.If still associated otherwise, increment the count by 1.
            // 3.If no longer associated, stop tracking it.
            List<Map.Entry<Long, Integer>> entriesToProcess = new ArrayList<>(missingResourcesMap.entrySet());
            
            // The loop walks a snapshot of the entries because it removes and replaces entries of
            // the live map. With POLLS_TO_CHECK_FOR_DELETE = 3: step 3 adds a resource first
            // missed in poll 1 with count 1, step 2 raises it to 2 in poll 2 and to 3 in poll 3,
            // and in poll 4 the test 3 >= 3 de-associates it. Removal therefore happens on the
            // fourth consecutive miss.
            for (Map.Entry<Long, Integer> entry : entriesToProcess) {
                Long resourceID = entry.getKey();
                String resourceIDStr = String.valueOf(resourceID);
                int pollCount = entry.getValue();
                
                // The missing maps are static and shared by every parent, so an entry may belong
                // to another cluster or cluster set. Only entries still associated with this
                // parent are counted up or de-associated here.
                if (currentlyAssociatedResourceIDs.contains(resourceIDStr)) { 
                    if (pollCount >= MySQLInnoDBClusterUtil.POLLS_TO_CHECK_FOR_DELETE) {
                        //If count is reached to threshold deassociate the resource.
                        Vector<String> resourceIDVector = new Vector<>();
                        resourceIDVector.add(resourceIDStr);
                        // MGUtil takes the parent as an int, so the long id is narrowed and must
                        // fit in int range. The single child id goes in a Vector as a string, the
                        // form every association call in this class uses.
                        MGUtil.deAssociateMonitor((int) parentResourceID, resourceIDVector, false, true);
                        missingResourcesMap.remove(resourceID);
                        deassociatedResourceIDs.add(resourceID);
                        
                        AMLog.debug("[MySQLInnoDBClusterUtil handleMissingResources] " + resourceType + " with ResourceID: " + resourceID + 
                                  " is deassociated from " + parentType + " ResourceID: " + parentResourceID + 
                                  " as it is missing for more than " + MySQLInnoDBClusterUtil.POLLS_TO_CHECK_FOR_DELETE + " consecutive polls");
                    } else {
                        //Increment the count of missing polls.
                        missingResourcesMap.put(resourceID, pollCount + 1);
                    }
                } else {
                    // The entry is not associated with this parent. Tracking is dropped only when
                    // DBUtil.getParentHaid, asked for the matching group type (cluster for nodes,
                    // cluster set for clusters), names this very parent; otherwise the entry stays
                    // for the parent it belongs to. A resourceType other than "Node" or "Cluster"
                    // never allows removal.
                    boolean allowRemoval = false;
                    if ("Node".equals(resourceType)) {
                        if (DBUtil.getParentHaid(resourceID.intValue(), MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTER_GROUPTYPE) == (int) parentResourceID) {
                            allowRemoval = true;
                        }
                    } else if ("Cluster".equals(resourceType)) {
                        if (DBUtil.getParentHaid(resourceID.intValue(), MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTERSET_GROUPTYPE) == (int) parentResourceID) {
                            allowRemoval = true;
                        }
                    }
                    if (allowRemoval) {
                        missingResourcesMap.remove(resourceID);
                        AMLog.debug("[MySQLInnoDBClusterUtil handleMissingResources] Removed tracking for " + resourceType + " with ResourceID: " + resourceID + 
                                  " as it's no longer associated with " + parentType + " ResourceID: " + parentResourceID);
                    }
                }
            }
            
            // Step 3: Add missing resources with missing count 1 which are not present in resourcesFromTarget.
            for (String associatedResourceID : currentlyAssociatedResourceIDs) {
                // Step 3 starts the count. An associated id that the target did not report is
                // added with count 1, unless it is already tracked (step 2 updated its count) or
                // was just de-associated in this call.
                if (!resourcesFromTarget.contains(associatedResourceID)) {
                    Long resourceID = Long.valueOf(associatedResourceID);
                    if (!missingResourcesMap.containsKey(resourceID) && !deassociatedResourceIDs.contains(resourceID)) {
                        missingResourcesMap.put(resourceID, 1);
                        AMLog.debug("[MySQLInnoDBClusterUtil handleMissingResources] Started tracking missing " + resourceType + " with ResourceID: " + associatedResourceID + 
                                  " from " + parentType + " ResourceID: " + parentResourceID);
                    }
                }
            }
            
        } catch (Exception e) {
            // Only the message is logged with the stack trace. The caller still receives a list,
            // possibly partial, and never an exception.
            AMLog.debug("[MySQLInnoDBClusterUtil handleMissingResources] Error during " + resourceType + " tracking for " + parentType + " ResourceID: " + parentResourceID + ", Error: " + e.getMessage());
            e.printStackTrace();
        }
        
        return deassociatedResourceIDs;
    }

/**
 * Reads the metadata of the connected server with three queries that share one Statement. It
 * returns a map under the class keys: cluster set id to domain name, cluster id to cluster set id,
 * cluster id to cluster name, and a list of ClusterNodeInfo. Every exception, including the one
 * for a null connection, reaches the caller; the statement and the last result set are closed in
 * finally.
 */
public static Map getMySQLInnoDBClusterDiscoveryProps(Connection con) throws Exception {

        Map<String, Object> clusterDiscoveryProps = new HashMap<>();
        Statement stmt = null;
        ResultSet rs = null;
        try{
            if(con == null){
                AMLog.debug("MySQLInnoDBClusterUtil :: getMySQLInnoDBClusterDiscoveryProps() :: Connection is null");
                throw new IllegalArgumentException("Connection to the MySQL Server is null");
            }
            stmt = con.createStatement();
            Map<String, String> clusterSetIDVsDomainName = new HashMap<>();
            rs = stmt.executeQuery("select clusterset_id,domain_name from mysql_innodb_cluster_metadata.clustersets");
            
            //Fill the clusterSetIDVsDomainName map
            while(rs.next()) {
                String clusterSetId = rs.getString("clusterset_id");
                String domainName = rs.getString("domain_name");
                clusterSetIDVsDomainName.put(clusterSetId, domainName);
            }
            // The cluster set map is stored only when non-empty, and the same emptiness test then
            // chooses where cluster rows come from.
            if(!clusterSetIDVsDomainName.isEmpty()) {
                clusterDiscoveryProps.put(CLUSTERSETIDVSDOMAINNAME_KEY, clusterSetIDVsDomainName);
            }
            
            // Closed before the statement runs its next query. Re-executing a Statement closes its
            // open ResultSet under JDBC rules anyway, but closing it here keeps the hand-over
            // explicit.
            rs.close();
            //If clusterset available only then check for cluster_id based on clusterset_id, else check for cluster_id
            if(!clusterSetIDVsDomainName.isEmpty()) {
                // With cluster sets present, clusters come from the v2_cs_members view, limited to
                // invalidated=0 so only rows flagged 0 are imported. Without cluster sets, every
                // row of the clusters table is read instead.
                rs = stmt.executeQuery("select clusterset_id,cluster_id,cluster_name from mysql_innodb_cluster_metadata.v2_cs_members where invalidated=0");
            }else {
                rs = stmt.executeQuery("select clusterset_id,cluster_id,cluster_name from mysql_innodb_cluster_metadata.clusters");
            }
            Map<String, String> clusterIDVsClusterSetId = new HashMap<>();
            Map<String, String> clusterIDVsClusterName = new HashMap<>();
            //Fill the clusterIDVsClusterSetId and clusterIDVsClusterName map
            while (rs.next()) {
                String clusterSetId = rs.getString("clusterset_id");
                String clusterId = rs.getString("cluster_id");
                String domainName = rs.getString("cluster_name");
                // A null clusterset_id leaves the cluster out of the cluster-to-set map but still
                // gives it a name entry, so createCluster can build it as a top-level group.
                if (clusterSetId != null) {
                    clusterIDVsClusterSetId.put(clusterId, clusterSetId);
                }
                clusterIDVsClusterName.put(clusterId, domainName);
            }
            
            if (!clusterIDVsClusterSetId.isEmpty()) {
                clusterDiscoveryProps.put(CLUSTERIDVSCLUSTERSETID_KEY, clusterIDVsClusterSetId);
            }
            if (!clusterIDVsClusterName.isEmpty()) {
                clusterDiscoveryProps.put(CLUSTERIDVSCLUSTERNAME_KEY, clusterIDVsClusterName);
            }
            
            // The third query reuses the same statement, which is why this result set is closed
            // first.
            rs.close();            
            // Create a list of ClusterNodeInfo objects to store the cluster node information
            List<MySQLInnoDBClusterUtil.ClusterNodeInfo> clusterNodes = new ArrayList<>();

            // Execute query to retrieve instance information with cluster_id, host, and port
            rs = stmt.executeQuery("select cluster_id,address from mysql_innodb_cluster_metadata.instances");
            while (rs.next()) {
                String address = rs.getString("address");
                String clusterID = rs.getString("cluster_id");
                
                if(address != null) {
                    //Parse the IP and port from the address
                    String[] addressParts = address.split(":");
                    if(addressParts.length == 2) {
                        String host = addressParts[0];
                        String port = addressParts[1];
                        
                        // A blank host short-circuits before the parse. A port of 0 or below drops
                        // the row, while a non-numeric port makes Integer.parseInt throw
                        // NumberFormatException, which ends the whole method instead of skipping
                        // the row.
                        if (StringUtil.isNotBlank(host) && Integer.parseInt(port) > 0) {
                            MySQLInnoDBClusterUtil.ClusterNodeInfo node = new MySQLInnoDBClusterUtil.ClusterNodeInfo();
                            node.setHost(host);
                            node.setPort(port);
                            node.setClusterID(clusterID);
                            clusterNodes.add(node);
                        }
                    }else {
                        AMLog.debug("MySQL : Invalid address format: " + address);
                    }
                }
            }

            // Add the list of cluster nodes to the clusterDiscoveryProps map if it is not empty
            if (!clusterNodes.isEmpty()) {
                // The node list is stored only when at least one address passed the checks;
                // callers must handle the key being absent.
                clusterDiscoveryProps.put(CLUSTERIDVSNODES, clusterNodes);
            }

        }catch(Exception e){
            // The exception is rethrown unchanged; the catch only routes control to the finally
            // block that closes the statement.
            throw e;
        }finally{
            if(rs != null) {
                try {rs.close();} catch (Exception e){e.printStackTrace();}
            }
            if(stmt != null) {
                try {stmt.close();} catch (Exception e){e.printStackTrace();}
            }
        }
        return clusterDiscoveryProps;
    }

    /**
     * Host, port and cluster id of one metadata instance row, all kept as strings. The fields are
     * public, and checkAndDiscoverNewNodes reads host and port directly instead of through the
     * getters.
     */
    public static class ClusterNodeInfo {
        public String host;
        public String port;
        public String clusterID;

        public String getHostName() {
            return host;
        }

        /**
         * The port is parsed on every call, so a non-numeric string throws NumberFormatException
         * here. Instances built by getMySQLInnoDBClusterDiscoveryProps have already passed the
         * same parse.
         */
        public int getPort() {
            return Integer.parseInt(port);
        }

        public String getClusterID() {
            return clusterID;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setClusterID(String clusterID) {
            this.clusterID = clusterID;
        }
    }
    
    
    /**
     * Runs first-time discovery from one node. It loads the metadata, finds the cluster of the
     * connected server, creates or reuses the group resources, schedules collectors for new
     * top-level groups and associates the node with its cluster group. It returns true only when
     * the node was associated. Every exception is logged and becomes false; the method's own
     * Statement is closed in finally, while the connection stays with the caller.
     */
    public static boolean discoverMySQLInnoDBCluster(Connection con, long nodeResourceID) {
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            Map<String, Object> clusterDiscoveryProps = getMySQLInnoDBClusterDiscoveryProps(con);
            if (clusterDiscoveryProps == null || clusterDiscoveryProps.isEmpty()) {
                return false;
            }
            // Both maps are filled as side effects of createClusterSet and createCluster. They map
            // metadata ids to the resource ids of their group resources, whether those were
            // created now or already existed.
            Map<String, Integer> clusterSetIDVsMGId = new HashMap<>();
            Map<String, Integer> clusterIDVsSubGroupId = new HashMap<>();
            
            // Step 1: Get the cluster_id for the current node using its mysql_server_uuid
            String clusterID = null;
            stmt = con.createStatement();
            // Picks the instance row whose mysql_server_uuid equals the connected server's
            // @@server_uuid, so the node is identified by server identity rather than by the host
            // and port used to reach it.
            rs = stmt.executeQuery("SELECT cluster_id, address, mysql_server_uuid FROM mysql_innodb_cluster_metadata.instances WHERE mysql_server_uuid = (SELECT @@server_uuid)");
            if (rs.next()) {
                clusterID = rs.getString("cluster_id");
            }
            if (clusterID == null) {
                // Without its own cluster id the node cannot be placed in a group, so nothing is
                // created.
                AMLog.debug("HostDiscoveryHandler :: addMySQLInnoDBCluster() :: No Cluster information found in the metadata for the node --> " + nodeResourceID);
                return false;
            }
            Map<Long, String> newClusterResIDVsName = new HashMap<>();
            
            // Step 2: If cluster set info is available, create Cluster set and Cluster resources and schedule the cluster set DC, else create standalone clusters and schedule their DC.
            if (clusterDiscoveryProps.get(CLUSTERSETIDVSDOMAINNAME_KEY) != null && !((Map) clusterDiscoveryProps.get(CLUSTERSETIDVSDOMAINNAME_KEY)).isEmpty()) {
                // Create Cluster Set
                Map<Long, String> newClusterSetResIDVsName = createClusterSet(clusterDiscoveryProps, clusterSetIDVsMGId, nodeResourceID);
                // Clusters are processed only when at least one cluster set was newly created in
                // this call. If every set already existed, createCluster is not called, the
                // cluster map stays empty and step 3 returns false without associating the node.
                // Only the new sets get a collector; clusters under a set are not scheduled on
                // this path.
                if (!newClusterSetResIDVsName.isEmpty()) {
                    // Create Clusters only when a new cluster set was created
                    newClusterResIDVsName = createCluster(clusterDiscoveryProps, clusterSetIDVsMGId, clusterIDVsSubGroupId, nodeResourceID);
                    scheduleInnoDBClusterSetDataCollection(newClusterSetResIDVsName);
                }
            } else {
                AMLog.debug("MySQLInnoDBClusterUtil :: discoverMySQLInnoDBCluster() :: No ClusterSet information found in the metadata. Checking for standalone clusters");
                //If cluster set info is not available, check for standalone clusters
                if (clusterDiscoveryProps.get(CLUSTERIDVSCLUSTERNAME_KEY) == null || ((Map) clusterDiscoveryProps.get(CLUSTERIDVSCLUSTERNAME_KEY)).isEmpty()) {
                    AMLog.debug("MySQLInnoDBClusterUtil :: discoverMySQLInnoDBCluster() :: No Cluster information found in the metadata");
                    return false;
                }
                // Create standalone clusters
                newClusterResIDVsName = createCluster(clusterDiscoveryProps, null, clusterIDVsSubGroupId, nodeResourceID);
                // The returned map holds only clusters created in this call, so existing
                // standalone clusters are not rescheduled here.
                if (!newClusterResIDVsName.isEmpty()) {
                    scheduleInnoDBClusterDataCollection(newClusterResIDVsName);
                }
            }
            
            // Step 3: associate the current node to respective clusters which are created by selecting subgroupid.
            if (!newClusterResIDVsName.isEmpty() && clusterIDVsSubGroupId.get(clusterID) != null) {
                // Association needs both a cluster created in this run and a group id for the
                // node's own cluster. Example: if clusters c1 and c2 were both new and the node's
                // cluster_id is c1, the node joins c1's group only.
                associateCurrentMySQLNode(nodeResourceID, clusterIDVsSubGroupId.get(clusterID));
                return true;
            } else {
                AMLog.debug("HostDiscoveryHandler :: addMySQLInnoDBCluster() :: No Cluster information found in the metadata for the node --> " + 
                        nodeResourceID + ", clusterIDVsSubGroupId is null for clusterID : " + clusterID);
                return false;
            }
        } catch (Exception e) {
            AMLog.debug("HostDiscoveryHandler :: addMySQLInnoDBCluster() :: Exception for the MySQL resource --> " + nodeResourceID + ": " + e.getMessage());
            return false;
        } finally {
            if(rs != null) {
                try {rs.close();} catch (Exception e){e.printStackTrace();}
            }
            if(stmt != null) {
                try {stmt.close();} catch (Exception e){e.printStackTrace();}
            }
        }
    }
    
    /**
     * For each cluster set in the props, it looks for a group-type managed object whose
     * RESOURCENAME equals the clusterset_id. If none exists, it creates one named after the domain
     * name, with the false flag that createCluster uses for top-level groups. Every set, found or
     * created, goes into clusterSetIDVsMGId; the returned map lists only the new ones. If the
     * cluster set key is absent, the loop throws NullPointerException, which is rethrown.
     */
    public static Map<Long, String> createClusterSet(final Map<String, Object> clusterDiscoveryProps, final Map<String, Integer> clusterSetIDVsMGId, final long nodeResourceID) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<Long, String> clusterSetResIDVsName = new HashMap<Long, String>();
        try {
            final Map<String, String> clusterSetIDVsDomainName = (Map<String, String>) clusterDiscoveryProps.get(CLUSTERSETIDVSDOMAINNAME_KEY);
            for (Map.Entry<String, String> entry : clusterSetIDVsDomainName.entrySet()) {
                int clusterSetResID = -1;
                final String clusterSetID = entry.getKey();
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,RESOURCENAME FROM AM_ManagedObject MO JOIN AM_HOLISTICAPPLICATION HA ON MO.RESOURCEID=HA.HAID AND MO.TYPE='HAI' AND MO.RESOURCENAME=?");
                try {
                    ps.setString(1, clusterSetID);
                    rs = AMConnectionPool.executeQuery(ps);
                    
                    if (!rs.next()) {
                        final String clusterSetName = entry.getValue();
                        // The description text passes through FormatUtil.getString before the raw
                        // clusterset_id is appended.
                        final String description = FormatUtil.getString("MySQL InnoDB Cluster Set ") + clusterSetID;
                        final AMManagedObject ammo = MGUtil.createManagedApplication(clusterSetName, clusterSetID, description, "admin", (String[]) null, (String[]) null, false, MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTERSET_GROUPTYPE);
                        clusterSetResID = ammo.getRESOURCEID();
                        clusterSetResIDVsName.put((long)clusterSetResID, clusterSetName); 
                        clusterSetIDVsMGId.put(clusterSetID, clusterSetResID); 
                        AMLog.debug("[MySQLInnoDBClusterUtil createClusterSet] New ClusterSet with the ResourceID : " + clusterSetResID + " has been created successfully using the node => " + nodeResourceID);
                    }
                    else {
                        clusterSetResID = rs.getInt("RESOURCEID");
                        clusterSetIDVsMGId.put(clusterSetID, clusterSetResID);
                        AMLog.debug("[MySQLInnoDBClusterUtil createClusterSet] Cluster ResourceID : " + clusterSetResID + ", MySQL InnoDB Cluster : Managed Application for Cluster " + clusterSetID + " already exists.");
                    }
                }
                finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    // Both are reset to null after closing, so the outer finally does not close
                    // them again after a normal or failed iteration.
                    rs = null;
                    ps = null;
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return clusterSetResIDVsName;
    }
    
    /**
     * For each metadata cluster, it finds or creates the group whose RESOURCENAME equals the
     * cluster_id and records it in clusterIDVsSubGroupId. A cluster whose set is known in
     * clusterSetIDVsMGId is created as a subgroup and associated with that set; otherwise it
     * becomes a top-level group. Only new clusters are returned. Passing null for
     * clusterSetIDVsMGId, as standalone discovery does, makes every new cluster top-level.
     */
    public static Map<Long, String> createCluster(final Map<String, Object> clusterDiscoveryProps, final Map<String, Integer> clusterSetIDVsMGId, final Map<String, Integer> clusterIDVsSubGroupId, final long nodeResourceID) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<Long, String> clusterResIDVsName = new HashMap<Long, String>();
        try {
            final Map<String, String> clusterIDVsClusterSetId = (Map<String, String>) clusterDiscoveryProps.get(CLUSTERIDVSCLUSTERSETID_KEY);
            // Requires the cluster-to-set map and a non-empty set map. Example: with sets {cs1 ->
            // 2001} and clusters {c1 -> cs1, c2 with no set}, c1 becomes a subgroup associated
            // with 2001 and c2 a top-level group.
            final boolean isClusterSetAvailable = clusterIDVsClusterSetId != null && clusterSetIDVsMGId != null && !clusterSetIDVsMGId.isEmpty();
            final Map<String, String> clusterIDVsClusterName = (Map<String, String>) clusterDiscoveryProps.get(CLUSTERIDVSCLUSTERNAME_KEY);

            if (clusterIDVsClusterName != null) {
                for (Map.Entry<String, String> entry : clusterIDVsClusterName.entrySet()) {
                    final String clusterID = entry.getKey();
                    final String clusterName = entry.getValue();
                    final String description = FormatUtil.getString("MySQL InnoDB Cluster ") + clusterID;
                    String clusterSetID = null;
                    
                    if (isClusterSetAvailable && clusterIDVsClusterSetId != null && clusterIDVsClusterSetId.containsKey(clusterID)) {
                        clusterSetID = clusterIDVsClusterSetId.get(clusterID);
                    } else {
                        AMLog.debug("MySQLInnoDBClusterUtil :: createCluster() :: No ClusterSet information found for the cluster : " + clusterID);
                    }
                    int clusterResID = -1;
                    ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject MO JOIN AM_HOLISTICAPPLICATION HA ON MO.RESOURCEID=HA.HAID AND MO.TYPE='HAI' AND MO.RESOURCENAME=?");
                    ps.setString(1, clusterID);
                    rs = AMConnectionPool.executeQuery(ps);

                    if (!rs.next()) {
                        // This is a cluster, so we need to provide the additional argument as true to create the subgroup
                        if (isClusterSetAvailable && clusterSetID != null && clusterSetIDVsMGId.containsKey(clusterSetID)) {
                            final AMManagedObject ammo = MGUtil.createManagedApplication(clusterName, clusterID, description, "admin", (String[]) null, (String[]) null, true,
                                    MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTER_GROUPTYPE);
                            clusterResID = ammo.getRESOURCEID();
                            clusterIDVsSubGroupId.put(clusterID,clusterResID);

                            //Associates the cluster with the clusterset
                            final Vector clusterResIDVec = new Vector();
                            clusterResIDVec.add(String.valueOf(clusterResID));
                            // The containsKey test above ensures an entry exists before the
                            // Integer is unboxed to int.
                            final int clusterSetResID = clusterSetIDVsMGId.get(clusterSetID);
                            MGUtil.associateMonitor(clusterSetResID, clusterResIDVec, true, true);
                            clusterResIDVsName.put((long)clusterResID, clusterName);
                            AMLog.debug("[MySQLInnoDBClusterUtil createCluster] New cluster with the ResourceID : " + clusterResID + " has been created successfully and associated to the ClusterSet ResourceID : " + clusterSetResID + " using the node => " + nodeResourceID);
                        } else {
                            // Standalone cluster without a cluster set, so it is created as a top level group
                            final AMManagedObject ammo = MGUtil.createManagedApplication(clusterName, clusterID, description, "admin", (String[]) null, (String[]) null, false,
                                    MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTER_GROUPTYPE);
                            clusterResID = ammo.getRESOURCEID();
                            clusterIDVsSubGroupId.put(clusterID,clusterResID);
                            clusterResIDVsName.put((long)clusterResID, clusterName);
                            AMLog.debug("[MySQLInnoDBClusterUtil createCluster] New cluster with the ResourceID : " + clusterResID + ""
                                    + " has been created successfully and no ClusterSet information found for this cluster using the node => " + nodeResourceID);
                        }
                    } else {
                        clusterResID = rs.getInt("RESOURCEID");
                        // An existing cluster is attached to its set only when it has no
                        // cluster-set parent yet, so repeated discovery does not associate it
                        // twice. Its group id is recorded either way, so the discovering node can
                        // still join it.
                        if(MGUtil.getParentID(clusterResID, MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTERSET_GROUPTYPE) == null && isClusterSetAvailable && clusterSetID != null && clusterSetIDVsMGId.containsKey(clusterSetID)) {
                            final int clusterSetResID = clusterSetIDVsMGId.get(clusterSetID);
                            final Vector clusterResIDVec = new Vector();
                            clusterResIDVec.add(String.valueOf(clusterResID));
                            MGUtil.associateMonitor(clusterSetResID, clusterResIDVec, true, true);
                            AMLog.debug("[MySQLInnoDBClusterUtil createCluster] Existing cluster with the ResourceID : " + clusterResID + "" +
                                    " is successfully associated to the ClusterSet ResourceID : " + clusterSetResID + " using the node => " + nodeResourceID);
                        }
                        clusterIDVsSubGroupId.put(clusterID,clusterResID);
                        AMLog.debug("[MySQLInnoDBClusterUtil createCluster] Cluster ResourceID : " + clusterResID + ", MySQL InnoDB Cluster : "
                                + "Managed Application for Cluster " + clusterID + " already exists. Node used to check is => " + nodeResourceID);
                    }
                    // Closed inside the loop because a new statement is prepared for every
                    // cluster.
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            } else {
                AMLog.debug("MySQLInnoDBClusterUtil :: createCluster() :: No Cluster information found in the metadata, clusterSetIDVsMGId:"+clusterSetIDVsMGId+", nodeResourceID:"+nodeResourceID);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return clusterResIDVsName;
    }

    /**
     * Adds one monitor to a cluster group through MGUtil.associateMonitor, passing a
     * single-element Vector that holds the id as a string, the same form used for every
     * association in this class.
     */
    public static void associateCurrentMySQLNode(long nodeResourceID, final int clusterResourceID) {
        final Vector<String> instanceResIDVector = new Vector<String>();
        instanceResIDVector.add(String.valueOf(nodeResourceID));
        MGUtil.associateMonitor(clusterResourceID, (Vector)instanceResIDVector, true, true);
        AMLog.debug("HostDiscoveryHandler :: associateCurrentMySQLNode() :: Existing monitor " + nodeResourceID + " associated with the Cluster : " + clusterResourceID);
    }

    /**
     * Schedules periodic MySQL InnoDB ClusterSet data collection tasks for the given clustersets.
     * This method iterates through each clusterset resource ID in the provided map,
     * creates an instance of the AM_KeyValueDataCollector for that clusterset,
     * and schedules it for execution.
     * @param clusterSetResIDVsName A Map containing cluster set resource IDs as keys and their names as values.
     */
    public static void scheduleInnoDBClusterSetDataCollection(final Map<Long, String> clusterSetResIDVsName) {
        // Each collector starts 500 ms from now on the "KeyValue_Monitor" scheduler and is
        // registered in AMScriptProcess.resid_instance under the resource id as a string.
        for (Map.Entry<Long, String> entry : clusterSetResIDVsName.entrySet()) {
            AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(entry.getKey()),entry.getValue(), MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTERSET_DCNAME);
            Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis() + 500);
            AMScriptProcess.resid_instance.put(String.valueOf(entry.getKey()), amkv);
        }
    }

    /**
     * Schedules periodic MySQL InnoDB Cluster data collection tasks for the given clusters.
     * This method iterates through each cluster resource ID in the provided map,
     * creates an instance of the AM_KeyValueDataCollector for that cluster,
     * and schedules it for execution.
     * @param clusterResIDVsName A Map containing cluster resource IDs as keys and their names as values.
     */
    public static void scheduleInnoDBClusterDataCollection(final Map<Long, String> clusterResIDVsName) {
        // Same steps as for cluster sets; only the collector name MYSQLINNODB_CLUSTER_DCNAME
        // differs.
        for (Map.Entry<Long, String> entry : clusterResIDVsName.entrySet()) {
            AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(entry.getKey()),entry.getValue(), MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTER_DCNAME);
            Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis() + 500);
            AMScriptProcess.resid_instance.put(String.valueOf(entry.getKey()), amkv);
        }
    }
    
    /**
     * Checks for clusters that are associated with a cluster set in AppManager but are no longer present
     * in the MySQL cluster metadata. If such clusters are found, they are de-associated from the cluster set.
     *
     * @param associatedClusterResourceIDs A list of RESOURCEIDs of clusters currently associated with the cluster set in AppManager.
     * @param clusterSetResourceID         The RESOURCEID of the cluster set being checked.
     * @param clusterIDVsClusterName       Map containing cluster IDs and their corresponding names from MySQL metadata.
     * @return A List of RESOURCEIDs of Cluster-DC resources that should be cached.
     */
    public static List<String> checkAndDeassociateMissingClusters(List<String> associatedClusterResourceIDs, long clusterSetResourceID,
                                                                 Map<String, String> clusterIDVsClusterName){
        // Holds only the ids that are both in the metadata and currently associated with this set.
        // Metadata clusters that are not associated are ignored, so this method never adds
        // clusters.
        List<String> clusterSetMappedClusterResourceIDs = new ArrayList<>();
        try {
            // Get all cluster IDs and their corresponding names from metadata (clusterIDVsClusterName)
            if (clusterIDVsClusterName == null || clusterIDVsClusterName.isEmpty()) {
                AMLog.debug("[MySQLInnoDBClusterUtil checkAndDeassociateMissingClusters] ClusterSet ResourceID : " + clusterSetResourceID + ", No Cluster information found in the metadata");
                return clusterSetMappedClusterResourceIDs;
            }
            
            // Get all cluster resource IDs from metadata by their names
            for (Map.Entry<String, String> entry : clusterIDVsClusterName.entrySet()) {
                String clusterID = entry.getKey();
                // Metadata cluster ids are turned into resource ids by resource name, matching the
                // RESOURCENAME lookup that createCluster uses. A null result means no resource
                // exists yet for that cluster.
                String clusterResourceIDFromDB = DBUtil.getResourceIdForResourceName(clusterID);
                if (clusterResourceIDFromDB != null) {
                    if (associatedClusterResourceIDs.contains(clusterResourceIDFromDB)) {
                        clusterSetMappedClusterResourceIDs.add(clusterResourceIDFromDB);
                        AMLog.debug("[MySQLInnoDBClusterUtil checkAndDeassociateMissingClusters] Cluster with ResourceID : " + clusterResourceIDFromDB + " is still present in ClusterSet ResourceID : " + clusterSetResourceID);
                    }
                }
            }
            
                      
            // Associated clusters missing from the metadata start or continue their count in the
            // shared missingClusters map. Example: set 3001 has associated clusters [4001, 4002]
            // but the metadata names only 4001's cluster; 4002 is counted on each such poll and
            // de-associated on the fourth consecutive miss.
            List<Long> deassociatedClusterResourceIDs = handleMissingResources(
                MySQLInnoDBClusterUtil.missingClusters,
                clusterSetMappedClusterResourceIDs,
                associatedClusterResourceIDs,
                clusterSetResourceID,
                "Cluster",
                "ClusterSet"
            );
             
            //Deassociate nodes from the deassociated clusters missing from the clusterset 
            if(deassociatedClusterResourceIDs.isEmpty() == false) {
                // The child nodes of each removed cluster are de-associated at once here, without
                // a miss count of their own.
                deassociateNodesFromInvalidClusters(deassociatedClusterResourceIDs, clusterSetResourceID);       //Deassociates nodes from the deassociated clusters
                AMLog.debug("[MySQLInnoDBClusterUtil checkAndDeassociateMissingClusters] ClusterSet ResourceID : " + clusterSetResourceID + 
                        ", Total " + deassociatedClusterResourceIDs.size() + " clusters are deassociated as these clusters [" + deassociatedClusterResourceIDs + 
                        "] are not part of the clusterset for " + MySQLInnoDBClusterUtil.POLLS_TO_CHECK_FOR_DELETE + " consecutive polls in Applications Manager");
            }
            
        } catch (Exception e) {
            AMLog.debug("[MySQLInnoDBClusterUtil checkAndDeassociateMissingClusters] ClusterSet ResourceID : " + clusterSetResourceID + ", Error during cluster deassociation check: " + e.getMessage());
            e.printStackTrace();
        } 
        return clusterSetMappedClusterResourceIDs;
    }
    
    
    /**
     * Verify standalone cluster still valid
     */
    public static boolean isStandaloneClusterStillValid(long clusterResourceID, Map<String, Object> clusterDiscoveryProps) {
        try {
            Map<String, String> clusterIDVsClusterName = (Map<String, String>) clusterDiscoveryProps.get(CLUSTERIDVSCLUSTERNAME_KEY);
            
            String clusterResourceName = DBUtil.getResourceNameFromId(String.valueOf(clusterResourceID));
                                
            if (clusterIDVsClusterName != null && clusterIDVsClusterName.containsKey(clusterResourceName) == true) {
                AMLog.debug("[MySQLInnoDBClusterUtil isStandaloneClusterStillValid] Standalone cluster with ResourceID : " + clusterResourceID + " is still valid");
                return true;    //Cluster still valid
            } else {
                AMLog.debug("[MySQLInnoDBClusterUtil isStandaloneClusterStillValid] Standalone cluster with ResourceID : " + clusterResourceID + " is no longer found in cluster metadata");
                return false;   //Cluster no longer valid
            }
        } catch (Exception e) {
            AMLog.debug("[MySQLInnoDBClusterUtil isStandaloneClusterStillValid] Error checking validity of standalone cluster ResourceID : " + clusterResourceID + ", Error: " + e.getMessage());
            e.printStackTrace();
            return true; //Default return true to prevent accidental removal
        }
    }

    /**
     * Deassociate nodes from invalid clusters
     */
    public static void deassociateNodesFromInvalidClusters(List<Long> invalidClusterResourceIDs, long clusterSetResourceID) {
        try {
            for (Long clusterResourceID : invalidClusterResourceIDs) {
                // Get nodes in AppManager deassociated clusters and remove them immediately
                List<String> nodeResourceIDs = DBUtil.getChildIdsFromParentChildMapper(clusterResourceID.intValue());
                if(nodeResourceIDs != null && nodeResourceIDs.isEmpty() == false) {
                    // Deassociate nodes immediately from the missing clusters and dont track them.
                    Vector<String> nodeResIDVector = new Vector<String>();
                    nodeResIDVector.addAll(nodeResourceIDs);
                    MGUtil.deAssociateMonitor(clusterResourceID.intValue(), nodeResIDVector, false, true);
                    for (String nodeResID : nodeResourceIDs) {
                        missingNodes.remove(Long.valueOf(nodeResID));
                    }
                    AMLog.debug("[MySQLInnoDBClusterUtil deassociateNodesFromInvalidClusters] ClusterSet ResourceID : " + clusterSetResourceID + 
                              ", Total " + nodeResIDVector.size() + " nodes [" + nodeResIDVector + 
                              "] are deassociated as these nodes  are not part of the invalid clusters [" + invalidClusterResourceIDs + 
                              "] for " + MySQLInnoDBClusterUtil.POLLS_TO_CHECK_FOR_DELETE + " consecutive polls in Applications Manager");
                }
            }
            
        } catch (Exception e) {
            AMLog.debug("[MySQLInnoDBClusterUtil deassociateNodesFromInvalidClusters] Error deassociating nodes from invalid clusters: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Check if there are new nodes in MySQL metadata and add them to AppManager
     * Uses HostDiscoveryHandler.addMO() to ensure proper resource added.
     */
    public static void checkAndDiscoverNewNodes(List<String> amResourceIDList, long clusterResID,
                                              Properties existingNodeDcprop, List<MySQLInnoDBClusterUtil.ClusterNodeInfo> clusterNodes) {
        List<String> clusterMappedNodeResourceIDs = new ArrayList<>();
        try {
            for (MySQLInnoDBClusterUtil.ClusterNodeInfo node : clusterNodes) {
                // Fetch details of the node using host and port from clusterNodes (i.e. from metadata)
                Properties argsAsProperties = new Properties();
                argsAsProperties.put("host", node.host);
                argsAsProperties.put("port", node.port);
                boolean isMySQLMonitorExistsUsingLoopbackIP = NewMonitorUtil.checkIfMonitorAlreadyExists(argsAsProperties, "MYSQL-DB-server");
                if("127.0.0.1".equals(node.host) || "localhost".equals(node.host)) {
                    argsAsProperties.put("host", AMServerStartup.ipaddress);
                }
                boolean isMySQLMonitorExistsUsingServerIP = NewMonitorUtil.checkIfMonitorAlreadyExists(argsAsProperties, "MYSQL-DB-server");
                
                // Check if the node belongs to this cluster and skip processing if not
                String clusterResourceIDFromDB = DBUtil.getResourceIdForResourceName(node.clusterID);
                boolean isNodeFromThisCluster = false;
                
                if (clusterResourceIDFromDB != null) {
                    if (Long.parseLong(clusterResourceIDFromDB) == clusterResID) {
                        isNodeFromThisCluster = true;
                    }
                }
                
                // Skip processing this node as it doesn't belong to the current cluster
                if (!isNodeFromThisCluster) {
                    continue;
                }
                
                if (!isMySQLMonitorExistsUsingLoopbackIP && !isMySQLMonitorExistsUsingServerIP) {
                    //New node found
                    Properties newNodeDcprop = new Properties();
                    newNodeDcprop.setProperty("givenhost", node.host);
                    newNodeDcprop.setProperty("HOST", node.host);
                    // Credentials, instance, poll interval, driver type and SSL settings are
                    // copied from the existing collecting node, so the new node is added with the
                    // same access settings. NODE-RESOURCEID must be present, as
                    // getExistingNodeDcproperties sets it; otherwise Long.parseLong throws and the
                    // outer catch ends the pass.
                    Long nodeResourceID = Long.parseLong(existingNodeDcprop.getProperty("NODE-RESOURCEID"));
                    newNodeDcprop.setProperty("PORT", node.port);
                    newNodeDcprop.setProperty("forceadd", "true");
                    newNodeDcprop.setProperty("DISPLAYNAME", node.host + "_" + node.port);
                    newNodeDcprop.setProperty("discoverCluster", "true");
                    newNodeDcprop.setProperty("netmask", MySQLInnoDBClusterUtil.SUBNET_MASK);
                    newNodeDcprop.setProperty("instance", existingNodeDcprop.getProperty("instance"));
                    newNodeDcprop.setProperty("hostdiscovery", "newmonitor");
                    newNodeDcprop.setProperty("mysqlDriverType", AMResourceConfigUtil.getDriverType(nodeResourceID));
                    newNodeDcprop.setProperty("username", existingNodeDcprop.getProperty("username"));
                    newNodeDcprop.setProperty("password", existingNodeDcprop.getProperty("password"));
                    newNodeDcprop.setProperty("sslenabled", AMResourceConfigUtil.getSSLEncryptionValue(nodeResourceID));
                    newNodeDcprop.setProperty("useSSL", AMResourceConfigUtil.getSSLEncryptionValue(nodeResourceID));
                    // String.valueOf turns an absent pollinterval into the text "null" instead of
                    // failing.
                    newNodeDcprop.setProperty("pollinterval", String.valueOf(existingNodeDcprop.getProperty("pollinterval")));
                    newNodeDcprop.setProperty("addasip","false");
                    newNodeDcprop.setProperty("ipAddress",node.host);
                    newNodeDcprop.setProperty("ndhost",node.host);

                    // Create the properties for addition process.
                    Properties mysqlDBServerDiscProps = new Properties();
                    mysqlDBServerDiscProps.setProperty("ipAddress", node.host);
                    mysqlDBServerDiscProps.setProperty("dcclass", MYSQL_DC_CLASS);
                    mysqlDBServerDiscProps.setProperty("portList", node.port);
                    mysqlDBServerDiscProps.setProperty("resourceType", "MYSQL-DB-server");
                    mysqlDBServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery");
                    mysqlDBServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                    mysqlDBServerDiscProps.setProperty("DISPLAYNAME", node.host + "_" + node.port);
                    mysqlDBServerDiscProps.setProperty("portList", node.port);
                    mysqlDBServerDiscProps.put("host", node.host);
                    mysqlDBServerDiscProps.setProperty("ipAddress",node.host);

                    //Use HostDiscoveryHandler to properly add the monitor
                    HostDiscoveryHandler handler = new HostDiscoveryHandler();
                    // addMO receives the discovery properties and the per-monitor properties. On
                    // success, the new resource id is read back from the "id" entry of
                    // newNodeDcprop.
                    boolean success = handler.addMO(mysqlDBServerDiscProps, newNodeDcprop, MySQLInnoDBClusterUtil.SUBNET_MASK, false);
                    
                    if (success) {
                        Long instanceResID = Long.valueOf(newNodeDcprop.getProperty("id"));                 
                        // Associate to the same InnoDB cluster which is passed as argument to this method
                        Vector<String> instanceResIDVector = new Vector<>();
                        instanceResIDVector.add(instanceResID.toString());
                        // The new monitor joins the cluster passed in, not one looked up again,
                        // because the loop has already confirmed the node belongs to clusterResID.
                        MGUtil.associateMonitor((int) clusterResID, (Vector) instanceResIDVector, true, true);
                        
                        //Cluster-DC filtered nodes to be cached
                        clusterMappedNodeResourceIDs.add(instanceResID.toString());

                        // Remove from missing nodes tracking if it was there
                        MySQLInnoDBClusterUtil.missingNodes.remove(instanceResID);
                        
                        AMLog.debug("[MySQLInnoDBClusterUtil checkAndDiscoverNewNodes] New node with the ResourceID : " + instanceResID + " is successfully associated to the Cluster ResourceID : " + clusterResID);
                    }
                } else  {
                    // Existing association, no need of adding the node using addMO, directly associating to the Cluster if its not associated to any other Cluster.
                    int existingNodeResID = Integer.parseInt(argsAsProperties.getProperty("EXISTING-RESID"));
                    
                    // Create a new vector to store the single monitor ID and use it for this association
                    if(DBUtil.getParentHaid(existingNodeResID,1022) == -1) {
                        // The literal 1022 is the cluster group type, and -1 means the node has no
                        // cluster parent; only then is it associated here. A node already under a
                        // cluster, this one or another, stays where it is but still counts as
                        // found below.
                        Vector<String> instanceResIDVector = new Vector<>();
                        instanceResIDVector.add(String.valueOf(existingNodeResID));
                        MGUtil.associateMonitor((int) clusterResID, (Vector) instanceResIDVector, true, true);
                        AMLog.debug("[MySQLInnoDBClusterUtil checkAndDiscoverNewNodes] Existing node with the ResourceID : " + existingNodeResID
                                                                + " is successfully associated to the Cluster ResourceID : " + clusterResID);
                    }else {
                        AMLog.debug("[MySQLInnoDBClusterUtil checkAndDiscoverNewNodes] Existing node with the ResourceID : " + existingNodeResID
                                + " is already associated to the Cluster ResourceID : " + clusterResID);
                    }
                    
                    //Cluster-DC filtered nodes to be cached
                    clusterMappedNodeResourceIDs.add(String.valueOf(existingNodeResID));
                    
                    // Remove from missing nodes tracking if it was there
                    MySQLInnoDBClusterUtil.missingNodes.remove(Long.valueOf(existingNodeResID));
                }
            }
              
            // Handle missing nodes tracking
            List<Long> deassociatedNodeResourceIDs = handleMissingResources(
                MySQLInnoDBClusterUtil.missingNodes,
                clusterMappedNodeResourceIDs,
                amResourceIDList,
                clusterResID,
                "Node",
                "Cluster"
            );
             
            if(deassociatedNodeResourceIDs.size() > 0) {
                AMLog.debug("[MySQLInnoDBClusterUtil checkAndDiscoverNewNodes] Cluster ResourceID : " + clusterResID + 
                        ", Total " + deassociatedNodeResourceIDs.size() + " nodes are deassociated as these nodes [" + deassociatedNodeResourceIDs + 
                        "]are not part of the cluster for " + MySQLInnoDBClusterUtil.POLLS_TO_CHECK_FOR_DELETE + " consecutive polls in Applications Manager");
            }
        } catch (Exception e) {
            AMLog.debug("[MySQLInnoDBClusterUtil checkAndDiscoverNewNodes] Cluster ResourceID : " + clusterResID + ", Error during cluster node discovery: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    
    /**
     * Inner class to hold cluster details
     */
    public static class ClusterDetails {
        /**
         * Holds one poll's results for a cluster. replicationLag and primaryPort start at -1 and
         * primaryHost at null to mean "not collected", and insertClusterRow stores these values as
         * they are. role is the cluster's role in its set ('NA' for standalone clusters); nodeRole
         * is the member role of the last row read.
         */
        private long resourceId;
        private String clusterName;
        private int replicationLag = -1;
        private String replicationMode;
        private String replicationGroupName;
        private String replicationChannelName;
        private String primaryHost = null;
        private int primaryPort = -1;
        private String role;
        private String nodeRole;
        
        public ClusterDetails() {
            
        }
        
        public ClusterDetails(long resourceId) {
            this.resourceId = resourceId;
        }

        public long getResourceId() {
            return resourceId;
        }

        public void setResourceId(long resourceId) {
            this.resourceId = resourceId;
        }

        public String getClusterName() {
            return clusterName;
        }
        
        public void setClusterName(String clusterName) {
            this.clusterName = clusterName;
        }
        
        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public int getReplicationLag() {
            return replicationLag;
        }

        public void setReplicationLag(int replicationLag) {
            this.replicationLag = replicationLag;
        }

        public String getReplicationMode() {
            return replicationMode;
        }

        public void setReplicationMode(String replicationMode) {
            this.replicationMode = replicationMode;
        }

        public String getReplicationGroupName() {
            return replicationGroupName;
        }

        public void setReplicationGroupName(String replicationGroupName) {
            this.replicationGroupName = replicationGroupName;
        }

        public String getReplicationChannelName() {
            return replicationChannelName;
        }

        public void setReplicationChannelName(String replicationChannelName) {
            this.replicationChannelName = replicationChannelName;
        }
        public String getPrimaryHost() {
            return primaryHost;
        }
        
        public void setPrimaryHost(String primaryHost) {
            this.primaryHost = primaryHost;
        }
        
        public int getPrimaryPort() {
            return primaryPort;
        }
        
        public void setPrimaryPort(int primaryPort) {
            this.primaryPort = primaryPort;
        }

		public String getNodeRole() {
			return nodeRole;
		}

		/**
		 * collectClusterDetails calls this on every row, so the value left is the one from the
		 * last row read.
		 */
		public void setNodeRole(String memberRole) {
			this.nodeRole = memberRole;
			
		}
    }
    
	 /**
	     * Retrieve cached node resourceid for DC from AM_MYSQLINNODBCLUSTER_ARGS
	     * 	 
	     * @param resourceID the clusterset/cluster resource id
	     * @return int nodeResourceIDForClusterSetDC
	     */
	    public static int getNodeResourceIDForClusterSetDC(long resourceID, int groupType) {
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        // Returns -1 when no row exists, on any error, or when the cached node no longer has a
	        // cluster parent.
	        int nodeResIDForClusterSetDC = -1;
	        
	        try {
	            String query = "SELECT NODE_RESOURCEID_FORDC FROM AM_MYSQLINNODBCLUSTER_ARGS WHERE RESOURCEID = ?";
	            ps = AMConnectionPool.getPreparedStatement(query);
	            ps.setLong(1, resourceID);
	            rs = ps.executeQuery();	            
	            if (rs.next()) {
	                nodeResIDForClusterSetDC = rs.getInt("NODE_RESOURCEID_FORDC");
	                // groupType only chooses the log text; the query is the same for cluster sets
	                // and clusters.
	                if(groupType == MYSQLINNODB_CLUSTERSET_GROUPTYPE) {
	                    AMLog.debug("[MySQLInnoDBClusterUtil getNodeResourceIDForClusterSetDC] Retrieved cached node resourceid for ClusterSet DC is : " + nodeResIDForClusterSetDC + " for ClusterSet: " + resourceID);	                    
	                }else {
	                    AMLog.debug("[MySQLInnoDBClusterUtil getNodeResourceIDForClusterSetDC] Retrieved cached node resourceid for Cluster DC is : " + nodeResIDForClusterSetDC + " for Cluster: " + resourceID);
	                }
	            }
	        } catch (Exception e) {
	            AMLog.debug("[MySQLInnoDBClusterUtil getNodeResourceIDForClusterSetDC] Error retrieving cached DC node resource ID: " + e.getMessage());
	            e.printStackTrace();
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	        }
	        
	        //remove nodeResIDForClusterSetDC if not associated
	        if(DBUtil.getParentHaid(nodeResIDForClusterSetDC,MySQLInnoDBClusterUtil.MYSQLINNODB_CLUSTER_GROUPTYPE) == -1) {
	        	// The cached node is discarded when it has no cluster parent, so the caller must
	        	// pick another node. When there was no row, the check runs on -1 itself. Example:
	        	// cached node 5001 removed from every cluster gives -1.
	        	nodeResIDForClusterSetDC = -1;
	        }
	        
	        return nodeResIDForClusterSetDC;
	    }


	    /**
	     * Persist cached node resourceid for DC into AM_MYSQLINNODBCLUSTER_ARGS table
	     * 
	     * @param resourceID the ClusterSet resource id or cluster resource id
	     * @param nodeResourceIDForDC the node resource id to be cached
	     */
	    public static void persistCachedResourceIDForDC(long resourceID, int nodeResourceIDForDC, int pollInterval, long collectionTime, int groupType) {
	        PreparedStatement psCheck = null;
	        PreparedStatement psUpdate = null;
	        PreparedStatement psInsert = null;
	        ResultSet rs = null;
	        
	        try {	            
	            // Check if record exists
	            String checkQuery = "SELECT RESOURCEID FROM AM_MYSQLINNODBCLUSTER_ARGS WHERE RESOURCEID = ?";
	            // The upsert is a select followed by an update or an insert. The update rewrites
	            // only the node and the collection time, so pollInterval is stored only when the
	            // row is first inserted. groupType only chooses the log text.
	            psCheck = AMConnectionPool.getPreparedStatement(checkQuery);
	            psCheck.setLong(1, resourceID);
	            rs = psCheck.executeQuery();
	            
	            if (rs.next()) {
	                // Update existing record
	                String updateQuery = "UPDATE AM_MYSQLINNODBCLUSTER_ARGS SET NODE_RESOURCEID_FORDC = ?, COLLECTIONTIME = ? WHERE RESOURCEID = ?";
	                psUpdate = AMConnectionPool.getPreparedStatement(updateQuery);
	                psUpdate.setLong(1, nodeResourceIDForDC);
	                psUpdate.setLong(2, collectionTime);
	                psUpdate.setLong(3, resourceID);
	                AMConnectionPool.executeUpdateStmt(psUpdate);
	                if(groupType == MYSQLINNODB_CLUSTERSET_GROUPTYPE) {
	                    AMLog.debug("[MySQLInnoDBClusterUtil persistDCNodeResourceID] Updated DC node: " + nodeResourceIDForDC + " for ClusterSet: " + resourceID);
	                }else {
	                    AMLog.debug("[MySQLInnoDBClusterUtil persistDCNodeResourceID] Updated DC node: " + nodeResourceIDForDC + " for Cluster: " + resourceID);
	                }
	            } else {
	                // Insert new record
	                String insertQuery = "INSERT INTO AM_MYSQLINNODBCLUSTER_ARGS (RESOURCEID, NODE_RESOURCEID_FORDC, POLLINGINTERVAL, COLLECTIONTIME) VALUES (?, ?, ?, ?)";
	                psInsert = AMConnectionPool.getPreparedStatement(insertQuery);
	                psInsert.setLong(1, resourceID);
	                psInsert.setLong(2, nodeResourceIDForDC);
	                psInsert.setInt(3, pollInterval);
	                psInsert.setLong(4, collectionTime);
	                AMConnectionPool.executeUpdateStmt(psInsert);
	                if(groupType == MYSQLINNODB_CLUSTERSET_GROUPTYPE) {
	                    AMLog.debug("[MySQLInnoDBClusterUtil persistDCNodeResourceID] Inserted DC node: " + nodeResourceIDForDC + " for ClusterSet: " + resourceID);
                    }else {
                        AMLog.debug("[MySQLInnoDBClusterUtil persistDCNodeResourceID] Inserted DC node: " + nodeResourceIDForDC + " for Cluster: " + resourceID);
                    }
	            } 
	        } catch (Exception e) {
	            AMLog.debug("[MySQLInnoDBClusterUtil persistDCNodeResourceID] Error persisting DC node resource ID: " + e.getMessage());
	            e.printStackTrace();
	        } finally {
	            try {
	               AMConnectionPool.closeResultSetandPrepStmt(rs, psCheck);
	               AMConnectionPool.closePreparedStatement(psUpdate);
	               AMConnectionPool.closePreparedStatement(psInsert);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    
	     /**
	     * Collect cluster details via JDBC from MySQL instance using the provided connection
	     * Collects role, group_name, and channel_name based on availability
	     *	     
	     * @return ClusterDetails object with collected information
	     */
	    public static ClusterDetails collectClusterDetails(ClusterDetails clusterDetails, Connection con, Long clusterSetResID, long clusterResID, long collectionTime) {
	        Statement stmt = null;
	        Statement helperStmt = null;
	        ResultSet rs = null;
	        try {
	            stmt = con.createStatement();
	            // A second Statement is needed because the helper queries run while rs from stmt
	            // is still being read, and re-executing stmt would close that result set under
	            // JDBC rules. Both statements are closed in finally, while the connection stays
	            // with the caller.
	            helperStmt = con.createStatement();
	            // Step 1: Collect role of current node(PRIMARY or SECONDARY) in the InnoDB Cluster
	            if(clusterSetResID != null) {
	                // Joins live group membership to the metadata by server uuid. Inside a cluster
	                // set, the cluster role comes from v2_cs_members.member_role; standalone
	                // clusters get the literal 'NA', which later sends
	                // getReplicationLagAndChannelName to the group applier channel.
	                rs = stmt.executeQuery("SELECT rgm.member_host as primaryHost, rgm.member_port as primaryPort, rgm.member_role, vcsmem.cluster_name as clusterName, vcsmem.member_role as clusterRole, vinst.cluster_id FROM performance_schema.replication_group_members rgm JOIN mysql_innodb_cluster_metadata.v2_instances vinst ON rgm.member_id = vinst.mysql_server_uuid JOIN mysql_innodb_cluster_metadata.v2_cs_members vcsmem ON vcsmem.cluster_id=vinst.cluster_id");       
	            }else {
	                rs = stmt.executeQuery("SELECT rgm.member_host as primaryHost, rgm.member_port as primaryPort, rgm.member_role, cl.cluster_name as clusterName, 'NA' as clusterRole, vinst.cluster_id FROM performance_schema.replication_group_members rgm JOIN mysql_innodb_cluster_metadata.v2_instances vinst ON rgm.member_id = vinst.mysql_server_uuid JOIN mysql_innodb_cluster_metadata.clusters cl ON cl.cluster_id=vinst.cluster_id");   
	            }
	            
	            while(rs.next()) {
	                // A new details object is built from the first row only, so name and role come
	                // from that row; an object passed in by the caller keeps its own name and
	                // role. Every row still updates node role, primary and replication fields.
	                if(clusterDetails == null) {
	                    clusterDetails = new ClusterDetails(clusterResID);
	                    clusterDetails.setResourceId(clusterResID);
	                    clusterDetails.setClusterName(rs.getString("clusterName"));
	                    clusterDetails.setRole(rs.getString("clusterRole"));
	                }
	                if (clusterDetails != null) {
	                    String nodeRole = rs.getString("member_role");
	                    clusterDetails.setNodeRole(nodeRole);
	                    // If primary, set primaryHost and primaryPort
	                    if ("PRIMARY".equalsIgnoreCase(nodeRole)) {
	                        // Only a PRIMARY row fills primaryHost and primaryPort, so with
	                        // several primaries the last one read stays. Non-primary rows refresh
	                        // lag and channel from this server's applier status, so those figures
	                        // describe the connected server whichever member the row names.
	                        clusterDetails.setPrimaryHost(rs.getString("primaryHost"));
	                        clusterDetails.setPrimaryPort(rs.getInt("primaryPort"));
	                    } else {
	                        // Only collect replication lag and channel name for SECONDARY nodes
	                        getReplicationLagAndChannelName(helperStmt, clusterDetails);
	                    }
	                    // Always collect replication group name and mode
	                    getReplicationGroupNameAndMode(helperStmt, clusterDetails);
	                }
	            }
	        } catch (Exception e) {
	        	// Errors are logged, and the partly filled object is still returned; if none was
	        	// passed in and no row was read, the result is null.
	        	e.printStackTrace();
	            AMLog.debug("[MySQLInnoDBClusterUtil collectClusterDetails] Error when collection cluster details for the cluster resourceid : " + clusterResID + ", Error : " + e.getMessage());
	        } finally {
	            if(rs != null) {
	                try {rs.close();} catch (SQLException e){e.printStackTrace();}
	            }
	            if(stmt != null) {
	                try {stmt.close();} catch (SQLException e){e.printStackTrace();}
	            }
	            if(helperStmt != null) {
	                try {helperStmt.close();} catch (SQLException e){e.printStackTrace();}
	            }
	        }
	        return clusterDetails;
    }
    
	    /**
	     * Stores one ClusterDetails as a row stamped with collectionTime. It then feeds the role
	     * into configuration data (only inside a cluster set) and into pattern matching, and
	     * applies the lag threshold. Health comes from RCA for category 18; when that gives 0,
	     * attribute 17 gets value 1 and a category 18 event of severity 5 is raised. Any
	     * exception, including NumberFormatException for an id beyond int range, is rethrown as
	     * RuntimeException.
	     */
	    public static void insertClusterRow(ClusterDetails cluster, Long clusterSetResID, long collectionTime) {
	        String insertSQL = "INSERT INTO AM_MYSQLINNODB_CLUSTERS (RESOURCEID, NAME, ROLE, REPLICATIONLAG, REPLICATIONMODE, GROUPNAME, CHANNELNAME, PRIMARYHOST, PORT, COLLECTIONTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	        // try-with-resources closes the insert statement even when a later threshold or event
	        // step throws.
	        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(insertSQL)) {
	            ps.setLong(1, cluster.getResourceId());
	            ps.setString(2, cluster.getClusterName());
	            ps.setString(3, cluster.getRole());
	            ps.setInt(4, cluster.getReplicationLag());
	            ps.setString(5, cluster.getReplicationMode());
	            ps.setString(6, cluster.getReplicationGroupName());
	            ps.setString(7, cluster.getReplicationChannelName());
	            ps.setString(8, cluster.getPrimaryHost());
	            ps.setInt(9, cluster.getPrimaryPort());
	            ps.setLong(10, collectionTime);
	            AMConnectionPool.executeUpdateStmt(ps);
	            AMThresholdApplier apply = new AMThresholdApplier();
	            if (clusterSetResID != null) {
	            	String clusterRole = cluster.getRole();
		        		HashMap confdetails = new HashMap();
		        		// The role is added only when the attribute cache knows attribute 5279;
		        		// otherwise an empty map is still passed to insertConfigurationDetails.
		        		if(!AttributesGlobalCache.getAttributeDetails((long) CLUSTER_ROLE_ATTRIBUTEID).isEmpty()) {
		        			confdetails.put(String.valueOf(CLUSTER_ROLE_ATTRIBUTEID), clusterRole);
		        		}
		                NewMonitorUtil.insertConfigurationDetails(confdetails, Integer.parseInt(String.valueOf(cluster.getResourceId())), collectionTime, true);
		        }
	            apply.applyPatternMatcher(Integer.parseInt(String.valueOf(cluster.getResourceId())), CLUSTER_ROLE_ATTRIBUTEID, cluster.getRole(), collectionTime, "");
	            apply.applyThreshold(Integer.parseInt(String.valueOf(cluster.getResourceId())), REPLICATION_LAG_ATTRIBUTEID, cluster.getReplicationLag(), collectionTime);
	
	            // Category 18 is the one insertClusterHealthData joins as the health alert. The
	            // raised event uses the same source and category, with entity "<resourceId>_18".
	            int health1 = new AMRCAnalyser().applyRCA(cluster.getResourceId(), 18, collectionTime);
	            AMLog.debug("[MySQLInnoDBClusterUtil insertClusterRow] health1 ===================>" + health1 + " resid=" + cluster.getResourceId() + " curtime=" + collectionTime);
	            if (health1 == 0) {
	                apply.applyThreshold(cluster.getResourceId(), 17, 1L, System.currentTimeMillis());
	                Properties eventProp = new Properties();
	                Event event = new Event();
	                eventProp.put("node", "");
	                eventProp.put("source", "" + cluster.getResourceId());
	                eventProp.put("category", "18");
	                eventProp.put("groupName", "AppManager");
	                eventProp.put("entity", cluster.getResourceId() + "_18");
	                eventProp.put("time", String.valueOf(collectionTime));
	                eventProp.put("severity", String.valueOf(5));
	                eventProp.put("text", "");
	                event.setProperties(eventProp);
	                FaultUtil.addEvent(event, 2, "HAI");
		        }
	        } catch (Exception e) {
	            throw new RuntimeException(e);
	        }
	    }
    
    /**
     * Get replication group name and mode from MySQL
     */
    public static void getReplicationGroupNameAndMode(Statement stmt, ClusterDetails clusterDetails) {
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery("SHOW VARIABLES WHERE Variable_name = 'group_replication_group_name' OR Variable_name = 'group_replication_single_primary_mode'");
            // The "-" defaults are never written into clusterDetails: each setter runs only when
            // its variable row exists, so an absent variable leaves the earlier value, which is
            // null for a new object.
            String replicationMode="-", groupName = "-";
            while (rs.next()) {
                String variableName = rs.getString("Variable_name");
                String value = rs.getString("Value");
                if ("group_replication_group_name".equals(variableName)) {
                    groupName = value;
                    // Update memory model with replication group name
                    clusterDetails.setReplicationGroupName(groupName);
                } else if ("group_replication_single_primary_mode".equals(variableName)) {
                	// Example: "ON" gives "Single-Primary"; "OFF", an empty value or null all give
                	// "Multi-Primary".
                	if ("ON".equalsIgnoreCase(value)) {
                        replicationMode = "Single-Primary";
                    } else {
                    	replicationMode = "Multi-Primary";
                    }

                    // Update memory model with replication mode
                    clusterDetails.setReplicationMode(replicationMode);
                }
            }            
        } catch (SQLException e) {
            // Only SQLException is caught here; a runtime exception reaches collectClusterDetails,
            // whose own catch handles it.
            AMLog.debug("[MySQLInnoDBClusterDataCollector getReplicationGroupNameAndMode] " +
                      "Error while collecting replication group name and mode of the Cluster ResourceID: " + clusterDetails.getResourceId() + 
                      ", Error Message : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Get replication lag and channel name from MySQL
     */
    public static void getReplicationLagAndChannelName(Statement stmt, ClusterDetails clusterDetails) {
        ResultSet rs = null;
        try {
            
            // A role of "REPLICA" (the cluster's role in its set) selects the cluster set
            // replication channel. Any other role, including 'NA' and null, selects the group
            // replication applier channel.
            if("REPLICA".equalsIgnoreCase(clusterDetails.getRole())) {
                // Lag is the largest age in seconds of the last applied transaction's original
                // commit time across the workers of each matching channel. Example: workers 4 s
                // and 9 s behind report 9. Rows at or below the query's floor timestamp are left
                // out, and when several channels match, only the first group returned is read.
                rs = stmt.executeQuery("SELECT MAX(TIMESTAMPDIFF(SECOND, LAST_APPLIED_TRANSACTION_ORIGINAL_COMMIT_TIMESTAMP, NOW())) AS max_lag_seconds, channel_name FROM performance_schema.replication_applier_status_by_worker WHERE CHANNEL_NAME like '%clusterset_replication%' AND LAST_APPLIED_TRANSACTION_ORIGINAL_COMMIT_TIMESTAMP > '1000-01-01 00:00:00' GROUP BY channel_name");
            }else {
                rs = stmt.executeQuery("SELECT MAX(TIMESTAMPDIFF(SECOND, LAST_APPLIED_TRANSACTION_ORIGINAL_COMMIT_TIMESTAMP, NOW())) AS max_lag_seconds, channel_name FROM performance_schema.replication_applier_status_by_worker WHERE CHANNEL_NAME like '%group_replication_applier%' AND LAST_APPLIED_TRANSACTION_ORIGINAL_COMMIT_TIMESTAMP > '1000-01-01 00:00:00' GROUP BY channel_name");
            }
            
            if (rs.next()) {
                // A NULL aggregate reads as null and gives -1, the same value used when no row
                // matches; shouldSkipClusterDCOnThisNode then returns true.
                if(rs.getString("max_lag_seconds") != null && !"null".equalsIgnoreCase(rs.getString("max_lag_seconds"))) {
                    clusterDetails.setReplicationLag(rs.getInt("max_lag_seconds"));
                }else {
                    clusterDetails.setReplicationLag(-1);
                }
                if(rs.getString("channel_name") != null && !"null".equalsIgnoreCase(rs.getString("channel_name"))) {
                    clusterDetails.setReplicationChannelName(rs.getString("channel_name"));
                }else {
                    clusterDetails.setReplicationChannelName("-");
                }
            } else {
                clusterDetails.setReplicationLag(-1);
                clusterDetails.setReplicationChannelName("-");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[MySQLInnoDBClusterDataCollector getReplicationLagAndChannelName] " +
                      "Error while collecting replication lag & channel name of the Cluster ResourceID: " + clusterDetails.getResourceId() + 
                      ", Error Message : " + e.getMessage());
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
	 * Cluster data collection is skipped on this node if the replication lag is -1
	 * or no primary host is known.
	 * 
	 * @param clusterDetails
	 * @return true if cluster data collection should be skipped
	 */
	public static boolean shouldSkipClusterDCOnThisNode(MySQLInnoDBClusterUtil.ClusterDetails clusterDetails) {
		// Example: lag 0 with primary host "db1" does not skip. Lag 7 with no PRIMARY row seen, so
		// the host is still null, does skip. A PRIMARY node keeps lag -1 unless a secondary row
		// also ran the lag query.
		return clusterDetails.getReplicationLag() == -1 || StringUtil.isBlank(clusterDetails.getPrimaryHost());
	}
    
    /**
	 * Inserts the current availability and health of the resource into AM_ManagedObjectData.
	 * 
	 * @param resourceID - resourceID of cluster/cluster-set
	 */
    public static void insertClusterHealthData(int resourceID, long collectionTime) throws SQLException {
    	 // Copies the group's current alert state into one row. Availability is 1 when there is no
    	 // category 17 alert or its severity is 5, otherwise 0; health is the category 18
    	 // severity, defaulting to 5; a constant -1 and collectionTime fill the last columns.
    	 // Example: a category 17 alert at severity 1 gives availability 0. The id and time are
    	 // concatenated into the SQL, which is limited to resources of type HAI.
    	 String healthinsert = "insert into AM_ManagedObjectData select resourceid,case COALESCE(Alert_Availability.severity,5) when 5 then 1 ELSE 0 END,"+
                 "COALESCE(Alert_Health.severity,5) as HEALTH,-1,"+collectionTime+" from AM_ManagedObject left outer join Alert Alert_Health on Alert_Health.source=resourceid and Alert_Health.category='18' "+
                 "left outer join Alert Alert_Availability on Alert_Availability.source=resourceid and Alert_Availability.category='17' "+
                 "where type='HAI' AND RESOURCEID="+resourceID;
         AMConnectionPool.executeUpdateStmt(healthinsert);
    }
    
     /**
	 * Update polling status and collection time.
	 *
	 * @param args              Map containing resource arguments
	 * @param pollInterval      Polling interval in seconds
	 * @param resourceID        Resource ID of the cluster-set/cluster
	 * @param collectionTime    Data collection start time
	 */
	public static void updatePollingStatus(HashMap args, int pollInterval, long resourceID, long collectionTime) {
	    // Set default poll interval if not provided
	    if (pollInterval <= 0) {
	        pollInterval = DEFAULT_POLL_INTERVAL; 
	    }
	    // Example with 300: nextPoll = collectionTime + 300000. The product is computed in int, so
	    // it stays exact only up to 2147483 seconds. args receives the interval actually used, so
	    // a caller that passed 0 finds 300 in its map.
	    long nextPoll = collectionTime + (pollInterval * 1000);
	    args.put("pollinterval", pollInterval);
	    // Update polling status and collection time
	    Constants.updateErrors((int) resourceID, "information", "am.datacollection.success", collectionTime, nextPoll, -1, collectionTime);
	
	    // The logged duration runs from collectionTime to now, so it covers the whole collection,
	    // not just this update.
	    long dcEndTime = System.currentTimeMillis();
	    AMLog.debug("[MySQLInnoDBClusterUtil updatePollingStatus] Data collection for the ResourceID: " + resourceID + 
	        ", started @ " + FormatUtil.formatDT("" + collectionTime) + " completed @ " + FormatUtil.formatDT("" + dcEndTime) + 
	        " and took " + (dcEndTime - collectionTime) + " ms");
	}
	
	
	/**
	 * This method retrieves the existing MySQL server node properties from the
	 * database, retrying while the node's configuration is not yet available.
	 * 
	 * @param nodeResourceID The resource ID of the existing node.
	 * @return The node properties.
	 * @throws InterruptedException 
	 */
	public static Properties getExistingNodeDcproperties(int nodeResourceID) throws InterruptedException {
	    Properties existingNodeDcprop = null;
	    ResultSet amRs = null;
	    // Up to five reads, with a 3 s sleep after each empty one, so about 15 s at most. After
	    // that the null or empty result of the last read is returned.
	    int retries = 5;

	    while (retries > 0) {	    
		    // Because Thread.sleep runs inside this try, an interruption is caught by the catch
		    // below and surfaces as RuntimeException rather than InterruptedException.
		    try {
		        existingNodeDcprop = DataCollectionDBUtil.getAMResourceConfigDetails(nodeResourceID);
		        if(existingNodeDcprop == null || existingNodeDcprop.isEmpty()) {
		        	Thread.sleep(3000);
		        	retries--;
		        	continue;
		        }
		        AMLog.info("[MySQLInnoDBClusterSetDataCollector initiateDC] Waited for 2 secs to get existingNodeDcprop for node " + nodeResourceID + ", retries pending:"+retries);
		        // The join adds name, host, port, node id, poll interval and retainConnection only
		        // when the node's managed object, service and collect rows all match. Without a
		        // match, the configuration properties are returned without them.
		        String query = "SELECT MO.RESOURCEID, MO.RESOURCENAME, SR.TARGETNAME, SR.PORTNO, CD.POLLINTERVAL "
		                + "FROM AM_ManagedObject MO JOIN INETSERVICE SR ON SR.NAME=MO.RESOURCENAME JOIN COLLECTDATA CD "
		                + "ON CD.RESOURCENAME=SR.NAME WHERE MO.RESOURCEID=" + nodeResourceID;
		        amRs = AMConnectionPool.executeQueryStmt(query);
		        if (amRs.next()) {
		            existingNodeDcprop.setProperty("name", amRs.getString("RESOURCENAME"));
		            existingNodeDcprop.setProperty("HOST", amRs.getString("TARGETNAME"));
		            existingNodeDcprop.setProperty("PORT", String.valueOf(amRs.getInt("PORTNO")));
		            existingNodeDcprop.setProperty("NODE-RESOURCEID", String.valueOf(nodeResourceID)); 
		            existingNodeDcprop.setProperty("pollinterval", String.valueOf(amRs.getInt("POLLINTERVAL")));
		            existingNodeDcprop.setProperty("retainConnection", "true");
		        }
		    } catch (Exception e) {
		        AMLog.debug("[MySQLInnoDBClusterUtil getNodeProperties] Error retrieving node properties for resourceID: " + nodeResourceID + ", Error: " + e.getMessage());
		        throw new RuntimeException(e);
		    } finally {
		        AMConnectionPool.closeResultSet(amRs);
		    }
		    // Returns on the first pass that reads a non-empty configuration, so the retry count
		    // matters only for empty reads.
		    return existingNodeDcprop;
	    }
	    return existingNodeDcprop;
	}
}
