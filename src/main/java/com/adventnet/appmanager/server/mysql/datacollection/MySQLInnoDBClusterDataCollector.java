/*
 * Collects data for a MySQL InnoDB cluster resource by working through its child node resources
 * until one node yields the cluster data. For each node it loads stored connection properties,
 * authenticates through the MySQL data collector, reads cluster discovery properties, registers
 * newly seen nodes at most once per poll, and collects cluster details. A node the helper marks to
 * skip passes the turn to the next node. setResID must run before initiateDC, since the node
 * lookup and every write use clusterResID.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mysql.util.MySQLInnoDBClusterUtil;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MySQLInnoDBClusterDataCollector implements MGMoPollerInf {

    /**
     * Holds -1 until setResID runs.
     */
    long clusterResID = -1;
    /**
     * Stamped once at the start of each initiateDC, so every row written in that poll shares the
     * same time.
     */
    long collectionTime = 0l;

    /**
     *
     * assigns the ClusterResID to the class variable.
     */
    @Override
    public void setResID(String resID) {
        // A non-numeric ID throws NumberFormatException and leaves the previous value in place.
        this.clusterResID = Long.parseLong(resID);
    }

    /**
     * collects the cluster data from the first usable node of the cluster.
     */
    @Override
    public void initiateDC(HashMap args) {

        Connection con = null;
        // Stays -1 if no node has stored properties, and that value is then passed to
        // updatePollingStatus.
        int pollInterval = -1;
        boolean discoverCluster = false;
        boolean clusterDCCompleted = false;

        try {
            collectionTime = System.currentTimeMillis();
            // The long ID is narrowed through its string form, so an ID beyond int range throws
            // and ends the poll in the outer catch.
            List<String> nodeResourceIDs = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(String.valueOf(clusterResID)));
            // With no child nodes the method returns at once, skipping both the polling-status
            // update and the health data insert below.
            if (nodeResourceIDs == null || nodeResourceIDs.isEmpty()) {
                AMLog.debug("[MySQLInnoDBClusterDataCollector initiateDc] No child nodes found for the cluster resource ID: " + clusterResID);
                return;
            }

            MySQLInnoDBClusterUtil.ClusterDetails clusterDetails = null;
            boolean nodeDiscoveryFlag = false;

            for (String nodeResourceIDStr : nodeResourceIDs) {
                try {
                    int nodeResourceID = Integer.valueOf(nodeResourceIDStr);
                    Properties existingNodeDcprop = MySQLInnoDBClusterUtil.getExistingNodeDcproperties(nodeResourceID);
                    if (existingNodeDcprop == null || existingNodeDcprop.isEmpty()) {
                        AMLog.debug("[MySQLInnoDBClusterDataCollector initiateDC] Properties(existingNodeDcprop) not available for node: " + nodeResourceID);
                        continue;
                    }

                    // Defaults to 300 when the node has no pollinterval; the last node read
                    // supplies the value used after the loop.
                    pollInterval = Integer.parseInt(existingNodeDcprop.getProperty("pollinterval", String.valueOf(300)));

                    // The collector is created by reflection from its class name and is used only
                    // for its authentication check.
                    AMDCInf amdc = (AMDCInf) Class.forName("com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection").getDeclaredConstructor().newInstance();
                    Properties authresult = amdc.CheckAuthentication(existingNodeDcprop);
                    con = (Connection) authresult.get("Connection");

                    if (con == null) {
                        AMLog.debug("[MySQLInnoDBClusterDataCollector initiateDc] Connection is null for the node: " + nodeResourceID + " from the cluster: " + clusterResID);
                        continue;
                    }

                    // Anything other than the string true, in any letter case, or a null status
                    // disables node discovery for this node.
                    discoverCluster = Boolean.parseBoolean(AMResourceConfigUtil.getDiscoverClusterStatus(nodeResourceID));

                    Map<String, Object> clusterDiscoveryProps = MySQLInnoDBClusterUtil.getMySQLInnoDBClusterDiscoveryProps(con);
                    if (clusterDiscoveryProps == null || clusterDiscoveryProps.isEmpty()) {
                        continue;
                    }

                    // Cluster Metadata

                    if (!nodeDiscoveryFlag && discoverCluster && clusterDiscoveryProps.get("clusterIDVsNodes") != null && !((List) clusterDiscoveryProps.get("clusterIDVsNodes")).isEmpty()) {
                        // nodeDiscoveryFlag limits new-node registration to the first node in this
                        // poll that reports a non-empty node list.
                        List<MySQLInnoDBClusterUtil.ClusterNodeInfo> clusterNodes = (List<MySQLInnoDBClusterUtil.ClusterNodeInfo>) clusterDiscoveryProps.get("clusterIDVsNodes");
                        MySQLInnoDBClusterUtil.checkAndDiscoverNewNodes(nodeResourceIDs, clusterResID, existingNodeDcprop, clusterNodes);
                        nodeDiscoveryFlag = true;
                    }

                    // Details from an earlier node are passed in and replaced by the returned
                    // ones.
                    clusterDetails = MySQLInnoDBClusterUtil.collectClusterDetails(clusterDetails, con, null, clusterResID, collectionTime);
                    // When the helper says this node should not supply cluster data, the loop
                    // moves on to the next node without inserting anything.
                    if (clusterDetails != null && MySQLInnoDBClusterUtil.shouldSkipClusterDCOnThisNode(clusterDetails)) {

                        if (nodeResourceIDs.size() == 1) {
                            nodeResourceIDs = DBUtil.getChildIdsFromParentChildMapper((int) clusterResID);
                            // removing the current nodeResourceID from the refreshed list
                            nodeResourceIDs.remove(String.valueOf(nodeResourceID));
                        }

                        AMLog.debug("[MySQLInnoDBClusterSetDataCollector initiateDC] Skipping lag metric insertion for PRIMARY node: " + nodeResourceID);
                        continue;
                    }

                    clusterDCCompleted = true;
                    MySQLInnoDBClusterUtil.insertClusterRow(clusterDetails, clusterResID, collectionTime);
                    MySQLInnoDBClusterUtil.persistCachedResourceIDForDC(clusterResID, -1, pollInterval, collectionTime, 1022);

                    // if none of the nodes are a match, then the cluster may have been updated from a replica set to stand alone
                    boolean isClusterValid = MySQLInnoDBClusterUtil.isStandaloneClusterStillValid(clusterResID, clusterDiscoveryProps);
                    if (!isClusterValid) {
                        AMLog.debug("[MySQLInnoDBClusterDataCollector initiateDc] Standalone cluster with ResourceID: " + clusterResID + " is no longer present in cluster metadata");
                        break;
                    }

                    // data collection is done once the cluster data has been collected from one node
                    if (clusterDCCompleted) {
                        break;
                    }

                } catch (Exception e) {
                    // A failure on one node is logged and the loop goes on to the next node.
                    e.printStackTrace();
                    AMLog.debug("[MySQLInnoDBClusterDataCollector initiateDC] Error during data collection of the Cluster ResourceID: " + clusterResID + ", Error Message : " + e.getMessage());
                } finally {
                    // The connection is closed after every node attempt, including attempts ended
                    // by continue or break.
                    if (con != null) {
                        try {
                            con.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs after the loop whether or not any node completed collection.
            MySQLInnoDBClusterUtil.updatePollingStatus(args, pollInterval, clusterResID, collectionTime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[MySQLInnoDBClusterDataCollector initiateDC] Error updating data collection information of the Cluster ResourceID: " + clusterResID + ", Error Message : " + e.getMessage());
        }
        try {
            // Kept in its own try, so the health data insert still runs after the main block
            // fails, except after the early return above.
            MySQLInnoDBClusterUtil.insertClusterHealthData((int) clusterResID, collectionTime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception in MySQLInnoDBClusterDataCollector while inserting into AM_ManagedObjectData for clusterResID: " + clusterResID + ", Error: " + e.getMessage());
        }
    }
}
