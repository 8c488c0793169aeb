/*
 * Gathers monitoring data for one MySQL InnoDB ClusterSet resource by opening connections to the
 * member nodes of its child clusters through a dynamically loaded collector class. setResID fixes
 * the ClusterSet resource ID. initiateDC then stamps a single collection time and first tries a
 * previously cached node. After that it walks each child cluster's nodes until two things are
 * done: ClusterSet-level values have been read from a node of the PRIMARY cluster, and per-cluster
 * details have been read for the current cluster. When a node has cluster discovery enabled, new
 * nodes and clusters found along the way are created and appended to the list being walked.
 * ClusterSet values are stored as configuration attributes, followed by pattern matching, RCA and
 * health rows, all stamped with the shared collectionTime field.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mysql.util.MySQLInnoDBClusterUtil;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves one ClusterSet, and setResID must run before initiateDC because every helper
 * reads clusterSetResourceID.
 */
public class MySQLInnoDBClusterSetDataCollector implements MGMoPollerInf {

    /**
     * Parsed in setResID; used as the parent ID when looking up child clusters and as the resource
     * that ClusterSet data, events and health rows are written against.
     */
    long clusterSetResourceID;
    /**
     * Stays -1 until initiateDC runs; each run sets it once so every row written in that run
     * carries the same timestamp.
     */
    long collectionTime = -1;

    /**
     * Attribute IDs for the ClusterSet values; updateClusterSet passes the same numbers 5284,
     * 5276, 5277 and 5278 as literals.
     */
    private static final int CLUSTERSETNAME_ATTRIBUTEID = 5284;
    private static final int GLOBALPRIMARYINSTANCE_ATTRIBUTEID = 5276;
    private static final int PRIMARYCLUSTER_ATTRIBUTEID = 5277;
    private static final int PRIMARYCLUSTERSTATUS_ATTRIBUTEID = 5278;
    private static final int CLUSTER_ROLE_ATTRIBUTEID = 5279;
    private static final int REPLICATION_LAG_ATTRIBUTEID = 5280;

    /**
     * Loaded once per class load; remains null if the class cannot be found.
     */
    private static Class<?> dcClass = null;

    static {
        try {
            // A missing class is only logged, so this class still initializes; the node loop in
            // initiateDC then loads the class by name each time it needs a collector.
            dcClass = Class.forName("com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection");
        } catch (ClassNotFoundException e) {
            AMLog.debug("[MySQLInnoDBClusterSetDataCollector] Failed to load DC class during static initialization: " + e.getMessage());
        }
    }

    /**
     * Runs one collection pass. If a cached node can connect, it is used first for ClusterSet
     * data, discovery and its own cluster's details. Then every remaining child cluster is walked
     * node by node, skipping work already done. Finally the polling status and the ClusterSet
     * health row are written. Errors are caught at each level, so one bad node or cluster does not
     * stop the others.
     */
    @Override
    public void initiateDC(HashMap args) {
        // Taken once here so ClusterSet, cluster and health rows from this pass all share one
        // timestamp.
        collectionTime = System.currentTimeMillis();
        Connection con = null;
        // discoverCluster is re-read per node, clusterSetDCCompleted is set once per pass, and
        // clusterDCCompleted applies to the cluster currently being walked.
        boolean discoverCluster = false, clusterSetDCCompleted = false, clusterDCCompleted = false;
        MySQLInnoDBClusterUtil.ClusterDetails clusterDetails = null;
        int nodeResourceID = -1;
        int pollInterval = -1;

        try {
            // Child cluster IDs as strings. The list is changed during the pass: the cached node's
            // cluster is removed once its details are stored, and discovery helpers append newly
            // found or empty clusters.
            List<String> clusterResourceIDList = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(String.valueOf(clusterSetResourceID)));

            // Try cached node for ClusterSet collection first
            int cachedNodeResourceIDForDC = MySQLInnoDBClusterUtil.getNodeResourceIDForClusterSetDC(clusterSetResourceID, 1021);
            // A non-positive value means no node is cached for this ClusterSet, so only the
            // fallback loop below runs.
            if (cachedNodeResourceIDForDC > 0) {
                Statement stmt = null;
                ResultSet rs = null;
                try {
                    Properties existingNodeDcprop = MySQLInnoDBClusterUtil.getExistingNodeDcproperties(cachedNodeResourceIDForDC);
                    if (existingNodeDcprop != null && !existingNodeDcprop.isEmpty()) {
                        // Uses args "pollinterval" when it is all digits, otherwise the node's
                        // stored value, defaulting to 300. For example, args "600" gives 600; a
                        // missing arg becomes the string "null", which is not numeric, so the
                        // stored property is used.
                        pollInterval = StringUtils.isNumeric(String.valueOf(args.get("pollinterval"))) ? Integer.parseInt(String.valueOf(args.get("pollinterval"))) : Integer.parseInt(existingNodeDcprop.getProperty("pollinterval", String.valueOf(300)));

                        // If the static load left dcClass null, this throws and the catch below
                        // moves on to the fallback loop.
                        AMDCInf amdc = (AMDCInf) dcClass.getDeclaredConstructor().newInstance();
                        // The authentication result carries the JDBC connection under the key
                        // "Connection"; a null value means the node could not be reached.
                        Properties authresult = amdc.CheckAuthentication(existingNodeDcprop);
                        con = (Connection) authresult.get("Connection");

                        if (con != null) {
                            // Cached node is valid, use it for this ClusterSet
                            nodeResourceID = cachedNodeResourceIDForDC;
                            AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Using cached node for DC: " + cachedNodeResourceIDForDC + " for ClusterSet data collection");
                            discoverCluster = Boolean.parseBoolean(AMResourceConfigUtil.getDiscoverClusterStatus(nodeResourceID));
                            // True only when this node's cluster is the PRIMARY member of the
                            // ClusterSet; otherwise the fallback loop keeps looking for such a
                            // node.
                            clusterSetDCCompleted = performClusterSetDataCollection(con, nodeResourceID, pollInterval);

                            Map<String, Object> clusterDiscoveryProps = MySQLInnoDBClusterUtil.getMySQLInnoDBClusterDiscoveryProps(con);
                            if (clusterDiscoveryProps != null && !clusterDiscoveryProps.isEmpty()) {
                                if (!clusterDCCompleted) {
                                    // The node's own cluster is found as its parent resource of
                                    // type 1022.
                                    int clusterResourceID = DBUtil.getParentHaid(nodeResourceID, 1022);
                                    // Discovery runs in this order: new nodes of this cluster,
                                    // then nodes for sibling clusters that have none, then
                                    // clusters not yet known. The last two may append IDs to
                                    // clusterResourceIDList.
                                    if (discoverCluster) {
                                        discoverNewNodesInCurrentCluster(String.valueOf(clusterResourceID), nodeResourceID, clusterDiscoveryProps, existingNodeDcprop);
                                        discoverNodesOfOtherEmptyClusters(String.valueOf(clusterResourceID), clusterResourceIDList, clusterDiscoveryProps, existingNodeDcprop);
                                        discoverNewClustersAndNodes(con, nodeResourceID, clusterResourceIDList, clusterDiscoveryProps, existingNodeDcprop);
                                    }
                                    Map<String, String> clusterIDVsClusterName = (Map) clusterDiscoveryProps.get("clusterIDVsClusterName");
                                    // Clusters absent from the reported ID-to-name map are
                                    // detached from this ClusterSet; the result is only logged.
                                    List<String> currentlyMappedClusters = MySQLInnoDBClusterUtil.checkAndDeassociateMissingClusters(clusterResourceIDList, clusterSetResourceID, clusterIDVsClusterName);
                                    AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Currently mapped clusters to the Clusterset ResourceID: " + clusterSetResourceID + ", are: " + currentlyMappedClusters + ", using the nodeResourceID: " + nodeResourceID);
                                    clusterDetails = MySQLInnoDBClusterUtil.collectClusterDetails(clusterDetails, con, clusterSetResourceID, clusterResourceID, collectionTime);
                                    // When the details say this node should not supply cluster
                                    // data, the cluster is left in the list so the fallback loop
                                    // can take those details from another of its nodes.
                                    if (clusterDetails != null && MySQLInnoDBClusterUtil.shouldSkipClusterDCOnThisNode(clusterDetails)) {
                                        AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Skipping lag metric insertion for PRIMARY node: " + nodeResourceID);
                                    } else {
                                        // Removing the cluster ID keeps the fallback loop from
                                        // collecting this cluster a second time in this pass.
                                        clusterDCCompleted = true;
                                        clusterResourceIDList.remove(String.valueOf(clusterResourceID));
                                        MySQLInnoDBClusterUtil.insertClusterRow(clusterDetails, clusterSetResourceID, collectionTime);
                                        MySQLInnoDBClusterUtil.insertClusterHealthData(clusterResourceID, collectionTime);
                                    }
                                }
                            }
                        } else {
                            AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Connection failed for cached DC node: " + cachedNodeResourceIDForDC + ", will use fallback approach");
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Failed to use cached DC node: " + cachedNodeResourceIDForDC + ", falling back to default logic. Error: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Clean up resources from cached node attempt
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (stmt != null) {
                        try {
                            stmt.close();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The cached-node connection is closed here whatever happened, so the loop
                    // below always opens its own connections.
                    if (con != null) {
                        try {
                            con.close();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // Indexed so that clusters appended by the discovery helpers during the loop are also
            // visited in this same pass.
            for (int i = 0; i < clusterResourceIDList.size(); i++) {
                String clusterResourceID = clusterResourceIDList.get(i);
                try {
                    // The flag is per cluster, so it is cleared, along with the previous cluster's
                    // details, before each new cluster.
                    if (clusterDCCompleted) {
                        clusterDCCompleted = false;
                        clusterDetails = null;
                    }
                    List<String> nodeResourceIDList = DBUtil.getChildIdsFromParentChildMapper(Integer.valueOf(clusterResourceID));

                    for (String nodeResourceIDStr : nodeResourceIDList) {
                        nodeResourceID = Integer.valueOf(nodeResourceIDStr);
                        // The cached node has already supplied ClusterSet data. If its cluster is
                        // also done, stop; if the cluster has other nodes, try those. A
                        // single-node cluster falls through and this node is queried again for
                        // cluster details.
                        if (clusterSetDCCompleted && (nodeResourceID == cachedNodeResourceIDForDC)) {
                            if (clusterDCCompleted) {
                                break;
                            }
                            // Continue to next node if cluster DC not done, but have multiple nodes
                            if (nodeResourceIDList.size() > 1) {
                                continue;
                            }
                        }

                        // Once both kinds of data are in hand, the remaining nodes of this cluster
                        // need no connection.
                        if (clusterDCCompleted && clusterSetDCCompleted) {
                            continue;
                        }

                        try {
                            Properties existingNodeDcprop = MySQLInnoDBClusterUtil.getExistingNodeDcproperties(nodeResourceID);
                            if (existingNodeDcprop != null && !existingNodeDcprop.isEmpty()) {
                                pollInterval = StringUtils.isNumeric(String.valueOf(args.get("pollinterval"))) ? Integer.parseInt(String.valueOf(args.get("pollinterval"))) : Integer.parseInt(existingNodeDcprop.getProperty("pollinterval", String.valueOf(300)));

                                // Falls back to loading the collector class by name when the
                                // static initializer could not load it.
                                AMDCInf amdc = dcClass != null ? (AMDCInf) dcClass.getDeclaredConstructor().newInstance() : (AMDCInf) Class.forName("com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection").getDeclaredConstructor().newInstance();
                                Properties authresult = amdc.CheckAuthentication(existingNodeDcprop);
                                // The previous node's connection is closed before it is replaced,
                                // so at most one connection is open at a time.
                                if (con != null) {
                                    try {
                                        con.close();
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                con = (Connection) authresult.get("Connection");
                                // Unreachable nodes are skipped; later nodes in the same cluster
                                // are still tried.
                                if (con == null) {
                                    AMLog.debug("Connection is null for the node: " + nodeResourceID + ", from the Clusterset ResourceID: " + clusterSetResourceID);
                                    continue;
                                }

                                discoverCluster = Boolean.parseBoolean(AMResourceConfigUtil.getDiscoverClusterStatus(nodeResourceID));

                                // Collect ClusterSet data from this node if not yet done
                                if (!clusterSetDCCompleted) {
                                    clusterSetDCCompleted = performClusterSetDataCollection(con, nodeResourceID, pollInterval);
                                    if (clusterSetDCCompleted) {
                                        // Continue to next node if cluster DC not done, but have multiple nodes
                                        if (nodeResourceIDList.size() > 1) {
                                            continue;
                                        }
                                    }
                                }

                                Map<String, Object> clusterDiscoveryProps = MySQLInnoDBClusterUtil.getMySQLInnoDBClusterDiscoveryProps(con);
                                if (clusterDiscoveryProps != null && !clusterDiscoveryProps.isEmpty()) {
                                    if (!clusterDCCompleted) {
                                        if (discoverCluster) {
                                            boolean nodeDiscoveryStatus = discoverNewNodesInCurrentCluster(String.valueOf(clusterResourceID), nodeResourceID, clusterDiscoveryProps, existingNodeDcprop);
                                            // Without node information from this node (none
                                            // reported, or an error), its cluster details are not
                                            // collected and the next node is tried.
                                            if (!nodeDiscoveryStatus) {
                                                continue;
                                            }
                                            discoverNodesOfOtherEmptyClusters(clusterResourceID, clusterResourceIDList, clusterDiscoveryProps, existingNodeDcprop);
                                            // Discover new clusters and nodes
                                            discoverNewClustersAndNodes(con, nodeResourceID, clusterResourceIDList, clusterDiscoveryProps, existingNodeDcprop);
                                        }

                                        // Collect cluster level information(Replication lag metric) from the node
                                        clusterDetails = MySQLInnoDBClusterUtil.collectClusterDetails(clusterDetails, con, clusterSetResourceID, Long.parseLong(clusterResourceID), collectionTime);
                                        // When the details say to skip this node, cluster data is
                                        // not stored and the next node is tried. For a cluster
                                        // that had one known node, the list is reloaded without
                                        // this node; the for-each keeps iterating the list it
                                        // started with, so the reload only changes later size
                                        // checks.
                                        if (clusterDetails != null && MySQLInnoDBClusterUtil.shouldSkipClusterDCOnThisNode(clusterDetails)) {
                                            if (nodeResourceIDList.size() == 1) {
                                                nodeResourceIDList = DBUtil.getChildIdsFromParentChildMapper(Integer.valueOf(clusterResourceID));
                                                nodeResourceIDList.remove(String.valueOf(nodeResourceID));
                                            }
                                            AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Skipping lag metric insertion for PRIMARY node: " + nodeResourceID);
                                            continue;
                                        }
                                        // The cluster row and its health data are written before
                                        // the flag is set; an exception here leaves the flag
                                        // false, so another node of the cluster can still be
                                        // tried.
                                        MySQLInnoDBClusterUtil.insertClusterRow(clusterDetails, clusterSetResourceID, collectionTime);
                                        MySQLInnoDBClusterUtil.insertClusterHealthData(Integer.parseInt(clusterResourceID), collectionTime);
                                        clusterDCCompleted = true;
                                    }
                                    // Leaves this cluster's node loop; the next cluster clears
                                    // clusterDCCompleted and starts over.
                                    if (clusterDCCompleted && clusterSetDCCompleted) {
                                        break;
                                    }
                                }
                            } else {
                                AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Properties(existingNodeDcprop) not available for node: " + nodeResourceID);
                            }
                        } catch (Exception e) {
                            // Errors for one node are printed and swallowed so the next node is
                            // still attempted.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the last connection opened for this cluster before moving to the next
                    // one.
                    if (con != null) {
                        try {
                            con.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Uses the last poll interval worked out in the pass, which stays -1 if no node had
            // stored properties.
            MySQLInnoDBClusterUtil.updatePollingStatus(args, pollInterval, clusterSetResourceID, collectionTime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Error during data collection of the Clusterset ResourceID: " + clusterSetResourceID + ", Error Message : " + e.getMessage());
        }
        try {
            // Runs even when the main collection threw, so a ClusterSet health row is written on
            // every pass.
            MySQLInnoDBClusterUtil.insertClusterHealthData((int) clusterSetResourceID, collectionTime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Exception in MySQLInnoDBClusterDataCollector while inserting into AM_ManagedObjectData for clusterResID: " + clusterSetResourceID + ", Error: " + e.getMessage());
        }
    }

    /**
     * Returns true only when the connected node belongs to the PRIMARY cluster of the ClusterSet
     * and discovery properties are available. In that case it collects the ClusterSet values and
     * records this node as the cached collector for the next pass. SQL errors from the role check
     * reach the caller.
     */
    private boolean performClusterSetDataCollection(final Connection con, final int nodeResourceID, final int pollInterval) throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            boolean allowClusterSetDC = false;
            stmt = con.createStatement();
            // Joins ClusterSet members with metadata instances on cluster_id, limited to the
            // connected server's own UUID and the PRIMARY role. Any returned row means this node's
            // cluster is the ClusterSet primary.
            String query1 = "SELECT vcsmem.member_role FROM mysql_innodb_cluster_metadata.v2_cs_members vcsmem JOIN mysql_innodb_cluster_metadata.v2_instances vinst ON vcsmem.cluster_id = vinst.cluster_id WHERE vinst.mysql_server_uuid = (SELECT @@server_uuid) AND vcsmem.member_role = 'PRIMARY'";
            rs = stmt.executeQuery(query1);
            if (rs.next()) {
                allowClusterSetDC = true;
            }
            // Closing the result here frees it before the discovery lookup; the finally block
            // closes it again.
            rs.close();
            if (allowClusterSetDC) {
                // Empty or null discovery properties make the node unfit, even if its cluster is
                // PRIMARY.
                Map<String, Map> clusterDiscoveryProps = MySQLInnoDBClusterUtil.getMySQLInnoDBClusterDiscoveryProps(con);
                if (clusterDiscoveryProps != null && !clusterDiscoveryProps.isEmpty()) {
                    long startTime = System.currentTimeMillis();
                    collectInnoDBClusterSetDetails(nodeResourceID, con);
                    // Persisting this node lets the next initiateDC try it first and avoid
                    // searching every cluster.
                    MySQLInnoDBClusterUtil.persistCachedResourceIDForDC(clusterSetResourceID, nodeResourceID, pollInterval, collectionTime, 1021);
                    AMLog.debug("[MySQLInnoDBClusterSetDataCollector performClusterSetDataCollection] Collected cluster set details using cached nodeResourceID: " + nodeResourceID + " in " + (System.currentTimeMillis() - startTime) + " ms");
                    return true;
                } else {
                    AMLog.debug("[MySQLInnoDBClusterSetDataCollector performClusterSetDataCollection] Cluster discovery props are empty for node: " + nodeResourceID);
                    return false;
                }
            } else {
                AMLog.debug("[MySQLInnoDBClusterSetDataCollector performClusterSetDataCollection] Cached node " + nodeResourceID + " is not from PRIMARY cluster, will use fallback approach");
                return false;
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs four queries in turn on one Statement. Each helper closes its ResultSet before the next
     * query runs, which lets one Statement serve all four. Exceptions are logged here and not
     * rethrown, so performClusterSetDataCollection still reports success when a query fails.
     */
    void collectInnoDBClusterSetDetails(final int mysqlNodeResourceID, final Connection con) {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            String clusterName = getPrimaryClusterName(stmt);
            String globalPrimaryInstance = getGlobalPrimaryInstance(stmt, clusterName);
            String clusterSetName = getClusterSetName(stmt);
            // The health status comes from the replication group that the connected node sees.
            String clusterStatus = getClusterHealthStatus(stmt);

            ClusterSetDetails details = new ClusterSetDetails(clusterSetResourceID);
            details.setResourceId(clusterSetResourceID);
            details.setClusterSetName(clusterSetName);
            details.setGlobalPrimaryInstance(globalPrimaryInstance);
            details.setPrimaryCluster(clusterName);
            details.setPrimaryClusterStatus(clusterStatus);

            // Storage, pattern matching, RCA and the event all run from this one call.
            updateClusterSet(details);

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[MySQLInnoDBClusterSetDataCollector collectInnoDBClusterSetDetails] Error during data collection of the Clusterset ResourceID: " + clusterSetResourceID + ", Error Message : " + e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each configuration value is stored only when its attribute is defined in the global cache.
     * Three of the values then go through pattern matching; the ClusterSet name does not. RCA runs
     * for category 18, and a result of 0 triggers a threshold application and an event.
     */
    private void updateClusterSet(final ClusterSetDetails details) throws SQLException, com.adventnet.management.transaction.UserTransactionException, NmsStorageException, FaultException, RemoteException {
        AMThresholdApplier apply = new AMThresholdApplier();
        HashMap<String, String> confdetails = new HashMap<String, String>();
        if (!AttributesGlobalCache.getAttributeDetails(5284L).isEmpty()) {
            confdetails.put(String.valueOf(5284), details.getClusterSetName());
        }
        if (!AttributesGlobalCache.getAttributeDetails(5276L).isEmpty()) {
            confdetails.put(String.valueOf(5276), details.getGlobalPrimaryInstance());
        }
        if (!AttributesGlobalCache.getAttributeDetails(5277L).isEmpty()) {
            confdetails.put(String.valueOf(5277), details.getPrimaryCluster());
        }
        if (!AttributesGlobalCache.getAttributeDetails(5278L).isEmpty()) {
            confdetails.put(String.valueOf(5278), details.getPrimaryClusterStatus());
        }
        // The resource ID goes through String and parseInt, so a long beyond int range throws
        // NumberFormatException.
        NewMonitorUtil.insertConfigurationDetails(confdetails, Integer.parseInt(String.valueOf(details.getResourceID())), collectionTime, true);
        apply.applyPatternMatcher(Integer.parseInt(String.valueOf(details.getResourceID())), 5276, details.getGlobalPrimaryInstance(), collectionTime, "");
        apply.applyPatternMatcher(Integer.parseInt(String.valueOf(details.getResourceID())), 5277, details.getPrimaryCluster(), collectionTime, "");
        apply.applyPatternMatcher(Integer.parseInt(String.valueOf(details.getResourceID())), 5278, details.getPrimaryClusterStatus(), collectionTime, "");
        AMRCAnalyser ana = new AMRCAnalyser();
        // The RCA result decides whether the threshold and event branch below runs.
        int health1 = ana.applyRCA((int) details.getResourceID(), 18, collectionTime);
        AMLog.debug("[MySQLInnoDBClusterSetDataCollector updateClusterSet] health1 ===================>" + health1 + " resid=" + details.getResourceID() + " curtime=" + collectionTime);
        if (health1 == 0) {
            // Stamped with the current time, not collectionTime.
            apply.applyThreshold((int) details.getResourceID(), 17, 1L, System.currentTimeMillis());
            Properties eventProp = new Properties();
            Event event = new Event();
            eventProp.put("node", "");
            eventProp.put("source", "" + details.getResourceID());
            eventProp.put("category", "18");
            eventProp.put("groupName", "AppManager");
            // Entity is the resource ID with "_18" appended; for example, ID 10000012 gives
            // "10000012_18".
            eventProp.put("entity", details.getResourceID() + "_18");
            eventProp.put("time", String.valueOf(collectionTime));
            eventProp.put("severity", String.valueOf(5));
            eventProp.put("text", "");
            event.setProperties(eventProp);
            FaultUtil.addEvent(event, 2, "HAI");
        }
    }

    /**
     * Must run before initiateDC; a non-numeric resID throws NumberFormatException and leaves the
     * field unchanged.
     */
    @Override
    public void setResID(String resID) {
        this.clusterSetResourceID = Long.parseLong(resID);
    }

    /**
     * Plain value holder that carries the four ClusterSet values from the queries to
     * updateClusterSet; an inner class, so each object holds a reference to the collector.
     */
    private class ClusterSetDetails {
        private long resourceID;
        private String clusterSetName;
        private String globalPrimaryInstance;
        private String primaryCluster;
        private String primaryClusterStatus;

        public ClusterSetDetails(long resourceID) {
            this.resourceID = resourceID;
        }

        public long getResourceID() {
            return resourceID;
        }
        public void setResourceId(long resourceID) {
            this.resourceID = resourceID;
        }
        public String getClusterSetName() {
            return clusterSetName;
        }
        public void setClusterSetName(String clusterSetName) {
            this.clusterSetName = clusterSetName;
        }
        public String getGlobalPrimaryInstance() {
            return globalPrimaryInstance;
        }
        public void setGlobalPrimaryInstance(String globalPrimaryInstance) {
            this.globalPrimaryInstance = globalPrimaryInstance;
        }
        public String getPrimaryCluster() {
            return primaryCluster;
        }
        public void setPrimaryCluster(String primaryCluster) {
            this.primaryCluster = primaryCluster;
        }
        public String getPrimaryClusterStatus() {
            return primaryClusterStatus;
        }
        public void setPrimaryClusterStatus(String primaryClusterStatus) {
            this.primaryClusterStatus = primaryClusterStatus;
        }
    }

    /**
     * Returns the name of the connected instance's cluster only if that cluster is the ClusterSet
     * PRIMARY; otherwise null. Only the first row is read.
     */
    private String getPrimaryClusterName(final Statement stmt) throws SQLException {
        String query = "SELECT mem.cluster_name FROM mysql_innodb_cluster_metadata.v2_cs_members mem JOIN mysql_innodb_cluster_metadata.v2_this_instance currInst ON mem.cluster_id = currInst.cluster_id AND mem.member_role = 'PRIMARY'";
        try (ResultSet rs = stmt.executeQuery(query)) {
            return rs.next() ? rs.getString("cluster_name") : null;
        }
    }

    /**
     * Builds "host:port" from the first PRIMARY row in replication_group_members that matches a
     * metadata instance; for example, host db1 and port 3306 give "db1:3306". Returns null when
     * there is no such row.
     */
    private String getGlobalPrimaryInstance(final Statement stmt, final String clusterName) throws SQLException {
        String query = "SELECT rgm.member_host, rgm.member_port FROM performance_schema.replication_group_members rgm JOIN mysql_innodb_cluster_metadata.v2_instances vinst ON rgm.member_id = vinst.mysql_server_uuid AND rgm.member_role = 'PRIMARY'";
        try (ResultSet rs = stmt.executeQuery(query)) {
            return rs.next() ? rs.getString("member_host") + ":" + rs.getString("member_port") : null;
        }
    }

    /**
     * Reads the first ClusterSet domain name and returns null if the metadata has none.
     */
    private String getClusterSetName(final Statement stmt) throws SQLException {
        String query = "SELECT domain_name FROM mysql_innodb_cluster_metadata.v2_cs_clustersets";
        try (ResultSet rs = stmt.executeQuery(query)) {
            return rs.next() ? rs.getString("domain_name") : null;
        }
    }

    private String getClusterHealthStatus(final Statement stmt) throws SQLException {
        // Majority check: HEALTHY when ONLINE members are at least floor(n/2)+1. With 3 members, 2
        // online meets floor(1.5)+1 = 2, while 1 online gives NOT TOLERANT. With no rows, SUM is
        // NULL, so IF takes the NOT TOLERANT branch.
        String query = "SELECT IF(SUM(member_state = 'ONLINE') >= FLOOR(COUNT(*) / 2) + 1, 'HEALTHY', 'NOT TOLERANT') AS cluster_status FROM performance_schema.replication_group_members";
        try (ResultSet rs = stmt.executeQuery(query)) {
            return rs.next() ? rs.getString("cluster_status") : null;
        }
    }

    /**
     * Returns false when the discovery properties list no nodes or when discovery throws.
     * Otherwise it passes the cluster's currently known node IDs so the utility can detect nodes
     * not yet mapped.
     */
    private boolean discoverNewNodesInCurrentCluster(String clusterResourceID, int nodeResourceID, Map<String, Object> clusterDiscoveryProps, Properties existingNodeDcprop) {
        try {
            // Check for new nodes in the current cluster
            List<String> nodeResourceIDList2 = DBUtil.getChildIdsFromParentChildMapper(Integer.valueOf(clusterResourceID));
            // Casting null is allowed, so the null check below comes after the cast without error.
            List<MySQLInnoDBClusterUtil.ClusterNodeInfo> clusterNodes = (List<MySQLInnoDBClusterUtil.ClusterNodeInfo>) (clusterDiscoveryProps.get("clusterIDVsNodes"));
            if (clusterDiscoveryProps.get("clusterIDVsNodes") == null || clusterNodes.isEmpty()) {
                AMLog.debug("[MySQLInnoDBClusterSetDataCollector discoverNewNodesInCluster] clusterNodes is null for the Clusterset ResourceID: " + clusterSetResourceID + ", using the nodeResourceID: " + nodeResourceID);
                return false;
            }
            MySQLInnoDBClusterUtil.checkAndDiscoverNewNodes(nodeResourceIDList2, Long.parseLong(clusterResourceID), existingNodeDcprop, clusterNodes);
            return true;
        } catch (Exception e) {
            AMLog.debug("[MySQLInnoDBClusterSetDataCollector discoverNewNodesInCluster] Error during node discovery for cluster: " + clusterResourceID + ", Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Any sibling cluster that has no nodes gets its ID appended to clusterResourceIDList and node
     * discovery run from the given properties. Errors are logged, not rethrown.
     */
    private void discoverNodesOfOtherEmptyClusters(String clusterResourceID, List<String> clusterResourceIDList, Map<String, Object> clusterDiscoveryProps, Properties existingNodeDcprop) {
        // Discover nodes for the other clusters of the clusterset that have no nodes yet
        try {
            // Iterates a copy because the loop body appends to clusterResourceIDList; the appended
            // IDs are then picked up by initiateDC's indexed loop.
            for (String clusterResourceID2 : new ArrayList<String>(clusterResourceIDList)) {
                if (clusterResourceID.equals(clusterResourceID2)) {
                    continue;
                }

                List<String> nodeResourceIDList2 = DBUtil.getChildIdsFromParentChildMapper(Integer.valueOf(clusterResourceID2));
                if (nodeResourceIDList2.isEmpty()) {
                    clusterResourceIDList.add(clusterResourceID2);
                    List<MySQLInnoDBClusterUtil.ClusterNodeInfo> clusterNodes = (List<MySQLInnoDBClusterUtil.ClusterNodeInfo>) (clusterDiscoveryProps.get("clusterIDVsNodes"));
                    MySQLInnoDBClusterUtil.checkAndDiscoverNewNodes(nodeResourceIDList2, Long.parseLong(clusterResourceID2), existingNodeDcprop, clusterNodes);
                }
            }
        } catch (Exception e) {
            AMLog.debug("[MySQLInnoDBClusterSetDataCollector discoverNodesOfOtherEmptyClusters] clusterSetResourceID : " + clusterSetResourceID + ", Error during node discovery for other clusters: " + e.getMessage());
        }
    }

    /**
     * Discover new clusters and nodes
     * @param con
     * @param nodeResourceID
     * @param existingNodeDcprop
     */
    private void discoverNewClustersAndNodes(Connection con, int nodeResourceID, List<String> clusterResourceIDList, Map<String, Object> clusterDiscoveryProps, Properties existingNodeDcprop) {
        // ClusterSet id of the current cluster set
        List<String> clusterSetIDList = new ArrayList<String>();
        String query;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            // Only the first row is read, so the list holds at most one ClusterSet ID.
            query = "select clusterset_id from mysql_innodb_cluster_metadata.v2_cs_members";
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                clusterSetIDList.add(rs.getString("clusterset_id"));
            }
        } catch (Exception e) {
            AMLog.debug("[MySQLInnoDBClusterSetDataCollector discoverNewClustersAndNodes] clusterSetResourceID : " + clusterSetResourceID + ", Error discovering clusterset IDs", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Map of clusterResourceID vs cluster name
        Map<Long, String> newClusterResIDVsName = new HashMap<Long, String>();
        for (String clusterSetID : clusterSetIDList) {
            Map<String, Integer> clusterIDVsSubGroupId = new HashMap<String, Integer>();
            Map<String, Integer> clusterSetIDVsMGId = new HashMap<String, Integer>();
            // Ties the reported ClusterSet ID to this resource so new clusters are created under
            // it.
            clusterSetIDVsMGId.put(clusterSetID, (int) clusterSetResourceID);
            try {
                // The returned map holds resource IDs and names of clusters created in this call;
                // entries from each ClusterSet ID are merged.
                Map<Long, String> newClusterResIDVsName_temp = MySQLInnoDBClusterUtil.createCluster(clusterDiscoveryProps, clusterSetIDVsMGId, clusterIDVsSubGroupId, nodeResourceID);
                newClusterResIDVsName.putAll(newClusterResIDVsName_temp);
                AMLog.debug("[MySQLInnoDBClusterSetDataCollector discoverNewClustersAndNodes] Newly discovered clusters from the Clusterset ResourceID: " + clusterSetResourceID + ", are: " + newClusterResIDVsName + ", using the nodeResourceID: " + nodeResourceID);
            } catch (Exception e) {
                AMLog.debug("[MySQLInnoDBClusterSetDataCollector discoverNewClustersAndNodes] Error creating cluster for clustersetID: " + clusterSetID, e);
            }
        }

        // Check for new nodes in the newly created clusters
        for (Map.Entry<Long, String> entry : newClusterResIDVsName.entrySet()) {
            String clusterResourceID2 = String.valueOf(entry.getKey());
            // Appending lets initiateDC collect from the newly created cluster in this same pass.
            clusterResourceIDList.add(clusterResourceID2);
            List<MySQLInnoDBClusterUtil.ClusterNodeInfo> clusterNodes = (List<MySQLInnoDBClusterUtil.ClusterNodeInfo>) (clusterDiscoveryProps.get("clusterIDVsNodes"));
            if (clusterDiscoveryProps.get("clusterIDVsNodes") == null || clusterNodes.isEmpty()) {
                AMLog.debug("[MySQLInnoDBClusterSetDataCollector discoverNewClustersAndNodes] clusterNodes is null for the Clusterset ResourceID: " + clusterSetResourceID + ", using the nodeResourceID: " + nodeResourceID);
            } else {
                // An empty list of known nodes makes every reported node a candidate for the new
                // cluster.
                MySQLInnoDBClusterUtil.checkAndDiscoverNewNodes(new ArrayList<String>(), Long.parseLong(clusterResourceID2), existingNodeDcprop, clusterNodes);
            }
        }
    }
}
