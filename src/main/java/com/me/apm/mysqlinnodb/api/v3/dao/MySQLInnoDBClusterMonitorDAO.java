/*
 * Reads MySQL InnoDB cluster monitoring data from the application database and the fault store,
 * and packs it into MySQLInnoDBClusterMonitorDTO objects for the overview, summary, cluster and
 * node views. Three of the four public methods first ask VirtualizationMGUtil for the resource's
 * group type. Type 1021 is treated as a parent whose children are type-1022 groups, and any other
 * type is treated as a single group. Latest collection times are gathered first and then passed to
 * DBUtil.getCondition, which pins later joins to those snapshots. Status strings for groups and
 * nodes all come from the private getSeverityStatus helper. The overview method reports failures
 * as APMAPIException, while the others log them and return whatever they have filled.
 */
package com.me.apm.mysqlinnodb.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.calvodex.appmanager.vservers.util.VirtualizationMGUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.mysqlinnodb.api.v3.model.MySQLInnoDBClusterMonitorDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ws.rs.core.Response;

/**
 * Keeps no fields, so nothing carries between calls except what the database and fault store hold,
 * and every query method opens and closes its own statement and result set.
 */
public class MySQLInnoDBClusterMonitorDAO {

    /**
     * Retrieves overview details for a MySQL InnoDB Cluster.
     * Populates cluster count, node count, and availability/health status.
     *
     * @param resourceID The resource ID of the MySQL InnoDB Cluster
     * @return MySQLInnoDBClusterMonitorDTO with overview details
     * @throws APMAPIException if an error occurs during data retrieval
     */
    public MySQLInnoDBClusterMonitorDTO getInnoDBOverviewDetails(long resourceID) throws APMAPIException {
        MySQLInnoDBClusterMonitorDTO monitorDTO = new MySQLInnoDBClusterMonitorDTO();
        PreparedStatement psts = null;
        ResultSet rs = null;
        try {
            // Determine group type (cluster set or single cluster)
            int groupType = Integer.parseInt(VirtualizationMGUtil.getGroupType(resourceID));
            // Ends up holding the groups whose node children are counted: the child groups for
            // type 1021, or just resourceID for any other type.
            Vector<Long> clusterIDs = new Vector<>();
            // The resource's own status is set before the branch, so both group types get it;
            // attribute 17 is mapped as availability and 18 as health.
            monitorDTO.setClusterSetAvailabilityStatus(getSeverityStatus(resourceID, 17, true));
            monitorDTO.setClusterSetHealthStatus(getSeverityStatus(resourceID, 18, false));
            if (groupType == 1021) {
                // For cluster sets, retrieve all child cluster IDs
                psts = AMConnectionPool.getPreparedStatement("SELECT PC.CHILDID FROM AM_HOLISTICAPPLICATION HA JOIN AM_PARENTCHILDMAPPER PC ON HA.HAID=PC.CHILDID AND HA.GROUPTYPE=? AND PC.PARENTID=?");
                // Only children whose own group type is 1022 are collected, so any other children
                // of the same parent are left out of both the cluster count and the node query.
                psts.setInt(1, 1022);
                psts.setLong(2, resourceID);
                rs = psts.executeQuery();
                while (rs.next()) {
                    clusterIDs.add(rs.getLong("CHILDID"));
                }
                // Example: a parent with three type-1022 children gives clusterCount 3, and
                // clusterIDs holds those three IDs.
                monitorDTO.setClusterCount(clusterIDs.size());
            } else {
                // A single group reports zero clusters and counts the nodes under its own ID.
                monitorDTO.setClusterCount(0);
                clusterIDs.add(resourceID);
            }
            monitorDTO.setGroupType(groupType);
            // The child query's statement and result set are closed here because both variables
            // are reassigned below, and the finally block closes only the last pair.
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
            // Retrieve node count for all clusters
            psts = AMConnectionPool.getPreparedStatement("SELECT COUNT(PC.CHILDID) as COUNT FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID AND MO.TYPE='MYSQL-DB-server' AND " + DBUtil.getCondition("PC.PARENTID", clusterIDs));
            // The count spans every ID in clusterIDs through the condition built by
            // DBUtil.getCondition, and only children of type MYSQL-DB-server are counted.
            rs = psts.executeQuery();
            // COUNT without GROUP BY returns one row, so this branch runs whenever the query
            // succeeds.
            if (rs.next()) {
                monitorDTO.setNodeCount(rs.getInt("COUNT"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a non-numeric group type in Integer.parseInt, reaches the
            // caller as an internal server error, and the partly filled DTO is discarded.
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
        }
        return monitorDTO;
    }

    /**
     * Retrieves summary details for a MySQL InnoDB Cluster Set.
     * Populates domain name, primary instance, cluster, status, last/next DC times,
     * and polling interval.
     *
     * @param resourceID The resource ID of the MySQL InnoDB Cluster Set
     * @return MySQLInnoDBClusterMonitorDTO with cluster set summary details
     */
    public MySQLInnoDBClusterMonitorDTO getClusterSetSummary(long resourceID) {
        MySQLInnoDBClusterMonitorDTO monitorDTO = new MySQLInnoDBClusterMonitorDTO();
        PreparedStatement psts = null;
        ResultSet rs = null;
        try {
            // Retrieve configuration details for cluster set
            monitorDTO.setDomainName(com.adventnet.appmanager.util.DBUtil.getConfigurationDetails(String.valueOf(resourceID), "5284"));
            monitorDTO.setGlobalPrimaryInstance(com.adventnet.appmanager.util.DBUtil.getConfigurationDetails(String.valueOf(resourceID), "5276"));
            monitorDTO.setPrimaryCluster(com.adventnet.appmanager.util.DBUtil.getConfigurationDetails(String.valueOf(resourceID), "5277"));
            monitorDTO.setStatus(com.adventnet.appmanager.util.DBUtil.getConfigurationDetails(String.valueOf(resourceID), "5278"));
            // Grouping by POLLINGINTERVAL yields one row per distinct interval, and only the first
            // row returned is read below. Rows are ordered by LASTDC descending, so that row holds
            // the overall latest collection time and the interval in effect for it.
            String query = "SELECT MAX(COLLECTIONTIME) AS LASTDC, POLLINGINTERVAL FROM AM_MYSQLINNODBCLUSTER_ARGS WHERE RESOURCEID=? GROUP BY POLLINGINTERVAL ORDER BY LASTDC DESC";
            psts = AMConnectionPool.getPreparedStatement(query);
            psts.setLong(1, resourceID);
            rs = AMConnectionPool.executeQuery(psts);
            if (rs.next()) {
                // getLong returns 0 for a NULL maximum, and the check below treats 0 as no
                // collection yet.
                long lastDcTime = rs.getLong("LASTDC");
                long pollingInterval = rs.getLong("POLLINGINTERVAL");
                // wasNull reports on the column read last, so it must follow the POLLINGINTERVAL
                // read directly; reading LASTDC after it would test the wrong column.
                boolean isPollingIntervalNotNull = !rs.wasNull();
                if (lastDcTime != 0) {
                    // Formatted in the server's default locale and time zone.
                    monitorDTO.setLastDcTime(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(lastDcTime)));
                    if (isPollingIntervalNotNull) {
                        // If the last collection predates this server's start, the next time is
                        // counted from startup instead. Example: interval 300 s and a last
                        // collection at T after startup give T + 300000 ms.
                        if (lastDcTime > AMServerFramework.serverStartupTime) {
                            monitorDTO.setNextDcTime(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(lastDcTime + pollingInterval * 1000)));
                        } else {
                            monitorDTO.setNextDcTime(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(AMServerFramework.serverStartupTime + pollingInterval * 1000)));
                        }
                    } else {
                        monitorDTO.setNextDcTime("-");
                    }
                } else {
                    monitorDTO.setLastDcTime("-");
                    if (isPollingIntervalNotNull) {
                        // With no recorded collection but a known interval, the next collection is
                        // projected from the current time.
                        monitorDTO.setNextDcTime(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(System.currentTimeMillis() + pollingInterval * 1000)));
                    } else {
                        monitorDTO.setNextDcTime("-");
                    }
                }
                // The interval is stored in seconds and shown in whole minutes by integer
                // division, so 300 becomes 5 and 90 becomes 1; -1 marks an unknown interval.
                monitorDTO.setPollInterval(isPollingIntervalNotNull ? rs.getInt("POLLINGINTERVAL") / 60 : -1);
            } else {
                // No rows at all means there is no argument history for the resource, so every
                // time field gets a placeholder.
                monitorDTO.setLastDcTime("-");
                monitorDTO.setNextDcTime("-");
                monitorDTO.setPollInterval(-1);
            }
        } catch (Exception ex) {
            // Errors are only logged, and the caller still gets the DTO with whatever fields were
            // set before the failure; the placeholders above are then not applied.
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
        }
        return monitorDTO;
    }

    /**
     * Retrieves detailed information about clusters within a cluster set or a single cluster.
     * Includes cluster name, role, replication details, status, and polling times.
     *
     * @param resourceID The resource ID of the MySQL InnoDB Cluster Set or Cluster
     * @return MySQLInnoDBClusterMonitorDTO with cluster details
     */
    public MySQLInnoDBClusterMonitorDTO getClusterDetails(long resourceID) {
        MySQLInnoDBClusterMonitorDTO monitorDTO = new MySQLInnoDBClusterMonitorDTO();
        List<Map<String, Object>> clusterDetails = new ArrayList<>();
        PreparedStatement psts = null;
        ResultSet rs = null;
        try {
            // Retrieve latest collection times
            Vector<Long> collectionTimeListOfCluster = new Vector<>();
            // A non-numeric group type throws here, and the method returns a DTO with no cluster
            // details.
            int groupType = Integer.parseInt(VirtualizationMGUtil.getGroupType(resourceID));
            // For type 1021 the maximum is taken over the resource's own data, and the ungrouped
            // aggregate yields one row with NULL read as 0. Otherwise the query is grouped and
            // filtered to a type-1022 HAID, so a resource of another type yields no row and an
            // empty list.
            if (groupType == 1021) {
                psts = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_ManagedObjectData MD WHERE MD.RESID=?");
                psts.setLong(1, resourceID);
            } else {
                psts = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_HOLISTICAPPLICATION HA JOIN AM_ManagedObjectData MD ON HA.HAID=MD.RESID AND HA.GROUPTYPE=? WHERE HA.HAID=? GROUP BY HA.HAID");
                psts.setInt(1, 1022);
                psts.setLong(2, resourceID);
            }
            rs = AMConnectionPool.executeQuery(psts);
            while (rs.next()) {
                collectionTimeListOfCluster.add(rs.getLong("COLLECTIONTIME"));
            }
            // Closed before the variables are reused for the queries below.
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
            // For a single cluster, fall back to the parent cluster set's polling interval
            Long clusterPollInterval = null;
            // Only type 1022 needs a fallback interval, since only that type reports polling times
            // per row.
            if (groupType == 1022) {
                try {
                    // The parent lookup takes an int, so resourceID is narrowed by the cast.
                    String clusterSetId = MGUtil.getParentID((int) resourceID, 1021);
                    if (clusterSetId != null) {
                        // The newest argument row is picked with TOP 1 on SQL Server and with
                        // LIMIT 1 on other databases. The parent ID is parsed to a long before it
                        // is joined into the text, so a non-numeric value throws and lands in the
                        // catch below.
                        String query = DBQueryUtil.isMssql()
                                ? "SELECT TOP 1 POLLINGINTERVAL FROM AM_MYSQLINNODBCLUSTER_ARGS WHERE RESOURCEID=" + Long.parseLong(clusterSetId) + " ORDER BY COLLECTIONTIME DESC"
                                : "SELECT POLLINGINTERVAL FROM AM_MYSQLINNODBCLUSTER_ARGS WHERE RESOURCEID=" + Long.parseLong(clusterSetId) + " ORDER BY COLLECTIONTIME DESC LIMIT 1";
                        rs = AMConnectionPool.executeQueryStmt(query);
                        if (rs.next()) {
                            clusterPollInterval = rs.getLong("POLLINGINTERVAL");
                            // getLong reads a NULL interval as 0, so wasNull resets the fallback
                            // to null instead of keeping a zero interval.
                            if (rs.wasNull()) {
                                clusterPollInterval = null;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in this lookup only drops the fallback, and the rest of the
                    // method still runs.
                    clusterPollInterval = null;
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            // Query cluster details based on group type
            if (groupType == 1021) {
                // The LEFT JOIN keeps every HAI child even when it has no cluster row at the
                // chosen collection times; its MIC columns then read as NULL.
                psts = AMConnectionPool.getPreparedStatement("SELECT DISTINCT MO.RESOURCEID, MO.DISPLAYNAME, MIC.ROLE, MIC.REPLICATIONLAG, MIC.REPLICATIONMODE, MIC.GROUPNAME, MIC.CHANNELNAME, MIC.PRIMARYHOST, MIC.PORT FROM AM_ManagedObject MO  JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID = PC.CHILDID AND PC.PARENTID = ? AND MO.TYPE = 'HAI' LEFT JOIN AM_MYSQLINNODB_CLUSTERS MIC ON PC.CHILDID = MIC.RESOURCEID  AND " + DBUtil.getCondition("MIC.COLLECTIONTIME", collectionTimeListOfCluster));
            } else {
                // Only this branch selects ARGS.POLLINGINTERVAL, joined on the same resource and
                // collection time as the cluster row, and the row loop reads that column only for
                // type 1022.
                psts = AMConnectionPool.getPreparedStatement("SELECT DISTINCT MO.RESOURCEID, MO.DISPLAYNAME, MIC.ROLE, MIC.REPLICATIONLAG, MIC.REPLICATIONMODE, MIC.GROUPNAME, MIC.CHANNELNAME, MIC.PRIMARYHOST, MIC.PORT, ARGS.POLLINGINTERVAL FROM AM_ManagedObject MO LEFT JOIN AM_MYSQLINNODB_CLUSTERS MIC ON MO.RESOURCEID=MIC.RESOURCEID AND " + DBUtil.getCondition("MIC.COLLECTIONTIME", collectionTimeListOfCluster) + " LEFT JOIN AM_MYSQLINNODBCLUSTER_ARGS ARGS ON MO.RESOURCEID=ARGS.RESOURCEID AND MIC.COLLECTIONTIME=ARGS.COLLECTIONTIME WHERE MO.RESOURCEID=?");
            }
            // Each form of the query has the resource ID as its single placeholder.
            psts.setLong(1, resourceID);
            rs = psts.executeQuery();
            while (rs.next()) {
                Map<String, Object> clusterObj = new HashMap<>();
                clusterObj.put("RESOURCEID", rs.getLong("RESOURCEID"));
                clusterObj.put("CLUSTERNAME", rs.getString("DISPLAYNAME"));
                clusterObj.put("CLUSTERROLE", rs.getString("ROLE"));
                // getObject is checked first because getLong would turn NULL into 0, so the map
                // holds either the string NA or a Long.
                clusterObj.put("REPLICATIONLAG", rs.getObject("REPLICATIONLAG") == null ? "NA" : rs.getLong("REPLICATIONLAG"));
                clusterObj.put("REPLICATIONMODE", rs.getString("REPLICATIONMODE"));
                clusterObj.put("GROUPNAME", rs.getString("GROUPNAME"));
                clusterObj.put("CHANNELNAME", rs.getString("CHANNELNAME"));
                clusterObj.put("PRIMARYHOST", rs.getString("PRIMARYHOST"));
                // The port follows the same rule: the string - for NULL, otherwise an Integer.
                clusterObj.put("PRIMARYPORT", rs.getObject("PORT") == null ? "-" : rs.getInt("PORT"));
                // Retrieve availability and health status
                if (DBUtil.isUnManaged(rs.getString("RESOURCEID"))) {
                    clusterObj.put("availabilityImage", "MAINTENANCE");
                } else {
                    clusterObj.put("availabilityImage", getSeverityStatus(rs.getLong("RESOURCEID"), 17, true));
                }
                clusterObj.put("healthImage", getSeverityStatus(rs.getLong("RESOURCEID"), 18, false));
                clusterObj.put("thresholdImage", "THRESHOLD");
                // Polling fields are added only for type 1022, so rows for type 1021 or any other
                // type carry no groupType or time keys.
                if (groupType == 1022) {
                    clusterObj.put("groupType", groupType);
                    // The row's own interval is preferred, and the parent's latest interval fills
                    // in only when the row's value is NULL.
                    long pollInterval = rs.getLong("POLLINGINTERVAL");
                    boolean isPollingIntervalNotNull = !rs.wasNull();
                    if (!isPollingIntervalNotNull && clusterPollInterval != null) {
                        pollInterval = clusterPollInterval;
                        isPollingIntervalNotNull = true;
                    }
                    if (!collectionTimeListOfCluster.isEmpty()) {
                        // The type-1022 query returns at most one collection time, and that value
                        // is used as the last collection.
                        long lastDcTime = collectionTimeListOfCluster.get(0);
                        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                        String lastDc = df.format(new Date(lastDcTime));
                        clusterObj.put("lastDcTime", lastDc);
                        if (isPollingIntervalNotNull) {
                            long nextDcTimeInMillis;
                            // Same restart rule as the summary. Example: startup S is later than
                            // the last collection and the interval is 600 s, so the next time is S
                            // + 600000 ms.
                            if (lastDcTime > AMServerFramework.serverStartupTime) {
                                nextDcTimeInMillis = lastDcTime + pollInterval * 1000;
                            } else {
                                nextDcTimeInMillis = AMServerFramework.serverStartupTime + pollInterval * 1000;
                            }
                            String nextDc = df.format(new Date(nextDcTimeInMillis));
                            clusterObj.put("nextDcTime", nextDc);
                        } else {
                            clusterObj.put("nextDcTime", "-");
                        }
                    } else {
                        // An empty list means no collection data, so the next time is projected
                        // from now when an interval is known.
                        clusterObj.put("lastDcTime", "-");
                        if (isPollingIntervalNotNull) {
                            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                            clusterObj.put("nextDcTime", df.format(new Date(System.currentTimeMillis() + pollInterval * 1000)));
                        } else {
                            clusterObj.put("nextDcTime", "-");
                        }
                    }
                    // Unlike the summary, an unknown interval here is the string - and a known one
                    // is a Long in minutes, so 120 s gives 2.
                    clusterObj.put("pollInterval", isPollingIntervalNotNull ? pollInterval / 60 : "-");
                }
                clusterDetails.add(clusterObj);
            }
            // If any step above throws, this line is skipped and the DTO carries no cluster list
            // at all rather than a partial one.
            monitorDTO.setClusterDetails(clusterDetails);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
        }
        return monitorDTO;
    }

    /**
     * Retrieves detailed information about nodes within a cluster or cluster set.
     * Includes node name, role, replication details, and stats.
     *
     * @param resourceID The resource ID of the MySQL InnoDB Cluster Set or Cluster
     * @return MySQLInnoDBClusterMonitorDTO with node details
     */
    public MySQLInnoDBClusterMonitorDTO getNodeDetails(long resourceID) {
        MySQLInnoDBClusterMonitorDTO monitorDTO = new MySQLInnoDBClusterMonitorDTO();
        List<Map<String, Object>> nodeDetails = new ArrayList<>();
        PreparedStatement psts = null;
        ResultSet rs = null;
        try {
            // Determine group type (cluster set or single cluster)
            int groupType = Integer.parseInt(VirtualizationMGUtil.getGroupType(resourceID));
            // Retrieve latest collection times for nodes
            Vector<Long> collectionTimeList = new Vector<>();
            // For type 1021, nodes are found two levels down: PC2 links the resource to its child
            // groups and PC links those groups to MYSQL-DB-server nodes. Otherwise nodes are
            // direct children. Grouping by node gives one latest collection time per node.
            if (groupType == 1021) {
                psts = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID AND TYPE='MYSQL-DB-server' JOIN AM_PARENTCHILDMAPPER PC2 ON PC2.CHILDID=PC.PARENTID AND PC2.PARENTID=? JOIN AM_ManagedObjectData MD ON PC.CHILDID=MD.RESID GROUP BY MO.RESOURCEID");
            } else {
                psts = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PC ON MO.RESOURCEID=PC.CHILDID AND TYPE='MYSQL-DB-server' JOIN AM_ManagedObjectData MD ON PC.CHILDID=MD.RESID WHERE PC.PARENTID=? GROUP BY MO.RESOURCEID");
            }
            // Each form of this query has one placeholder, the resource ID.
            psts.setLong(1, resourceID);
            rs = AMConnectionPool.executeQuery(psts);
            while (rs.next()) {
            	collectionTimeList.add(rs.getLong("COLLECTIONTIME"));
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
            // Retrieve latest collection times for clusters
            Vector<Long> collectionTimeListOfCluster = new Vector<>();
            // Each form yields one maximum per type-1022 group: for the resource's children under
            // type 1021, or for the resource itself otherwise.
            if (groupType == 1021) {
                psts = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_HOLISTICAPPLICATION HA JOIN AM_PARENTCHILDMAPPER PC ON HA.HAID=PC.CHILDID AND HA.GROUPTYPE=? JOIN AM_ManagedObjectData MD ON PC.CHILDID=MD.RESID AND PC.PARENTID=? GROUP BY HA.HAID");
            } else {
                psts = AMConnectionPool.getPreparedStatement("SELECT MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_HOLISTICAPPLICATION HA JOIN AM_ManagedObjectData MD ON HA.HAID=MD.RESID AND HA.GROUPTYPE=? WHERE HA.HAID=? GROUP BY HA.HAID");
            }
            // Both forms put the group type first and the resource ID second, so one pair of
            // setters serves either query.
            psts.setInt(1, 1022);
            psts.setLong(2, resourceID);
            rs = AMConnectionPool.executeQuery(psts);
            while (rs.next()) {
                collectionTimeListOfCluster.add(rs.getLong("COLLECTIONTIME"));
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
            // Query node details based on group type
            if (groupType == 1021) {
                // Cluster rows are matched to a node's parent group and restricted to the cluster
                // collection times gathered above, and member stats are restricted to the node
                // collection times. The LEFT JOINs keep nodes that have neither.
                psts = AMConnectionPool.getPreparedStatement("SELECT DISTINCT MO.RESOURCEID,MO.DISPLAYNAME,CD.TARGETADDRESS,CD.APPLNDISCPORT,REPLINFO.ROLE,CL.NAME AS CLUSTER_NAME,CL.ROLE AS CLUSTER_ROLE, REPLSTATS.REPLICATION_LAG_FROM_ORIGINAL_SOURCE,REPLSTATS.REPLICATION_LAG_FROM_IMMEDIATE_SOURCE,REPLSTATS.LAST_ERROR_MESSAGE,REPLSTATS.LAST_ERROR_TIMESTAMP,REPLSTATS.COUNT_CONFLICTS_DETECTED FROM AM_ManagedObject MO JOIN COLLECTDATA CD ON MO.RESOURCENAME=CD.RESOURCENAME AND MO.TYPE='MYSQL-DB-server' JOIN AM_PARENTCHILDMAPPER PC ON PC.CHILDID=MO.RESOURCEID JOIN AM_PARENTCHILDMAPPER PC2 ON PC.PARENTID=PC2.CHILDID AND PC2.PARENTID=? LEFT JOIN AM_MYSQLINNODB_CLUSTERS CL ON CL.RESOURCEID=PC.PARENTID AND " + DBUtil.getCondition("CL.COLLECTIONTIME", collectionTimeListOfCluster) + "LEFT JOIN AM_MYSQL_GROUPREPL_MEMBER_INFO REPLINFO ON PC.CHILDID=REPLINFO.RESOURCEID LEFT JOIN AM_MYSQL_GROUPREPL_MEMBER_STATS REPLSTATS ON PC.CHILDID=REPLSTATS.RESOURCEID AND " + DBUtil.getCondition("REPLSTATS.COLLECTIONTIME", collectionTimeList));
            } else {
                // The single-group form joins the same tables directly on the node and sorts by
                // display name, while the type 1021 form has no ORDER BY.
                psts = AMConnectionPool.getPreparedStatement("SELECT DISTINCT MO.RESOURCEID,MO.DISPLAYNAME,CD.TARGETADDRESS,CD.APPLNDISCPORT,REPLINFO.ROLE,CL.NAME AS CLUSTER_NAME,CL.ROLE AS CLUSTER_ROLE,REPLSTATS.REPLICATION_LAG_FROM_ORIGINAL_SOURCE,REPLSTATS.REPLICATION_LAG_FROM_IMMEDIATE_SOURCE,REPLSTATS.LAST_ERROR_MESSAGE,REPLSTATS.LAST_ERROR_TIMESTAMP,REPLSTATS.COUNT_CONFLICTS_DETECTED FROM AM_ManagedObject MO JOIN COLLECTDATA CD ON MO.RESOURCENAME=CD.RESOURCENAME AND MO.TYPE='MYSQL-DB-server' JOIN AM_PARENTCHILDMAPPER PC ON PC.CHILDID=MO.RESOURCEID AND PC.PARENTID=? LEFT JOIN AM_MYSQL_GROUPREPL_MEMBER_INFO REPLINFO ON MO.RESOURCEID=REPLINFO.RESOURCEID LEFT JOIN AM_MYSQL_GROUPREPL_MEMBER_STATS REPLSTATS ON MO.RESOURCEID=REPLSTATS.RESOURCEID AND " + DBUtil.getCondition("REPLSTATS.COLLECTIONTIME", collectionTimeList)+ "LEFT JOIN AM_MYSQLINNODB_CLUSTERS CL ON CL.RESOURCEID=PC.PARENTID AND "+ DBUtil.getCondition("CL.COLLECTIONTIME", collectionTimeListOfCluster)+" ORDER BY MO.DISPLAYNAME");
            }
            psts.setLong(1, resourceID);
            rs = psts.executeQuery();
            while (rs.next()) {
                Map<String, Object> nodeInfo = new HashMap<>();
                // HAID is the requested resource ID, which for type 1021 is the top-level group
                // rather than the node's direct parent.
                nodeInfo.put("HAID", String.valueOf(resourceID));
                nodeInfo.put("RESOURCEID", rs.getLong("RESOURCEID"));
                nodeInfo.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
                nodeInfo.put("TARGETADDRESS", rs.getString("TARGETADDRESS"));
                nodeInfo.put("APPLNDISCPORT", rs.getObject("APPLNDISCPORT") == null ? "-" : rs.getInt("APPLNDISCPORT"));
                nodeInfo.put("ROLE", rs.getString("ROLE"));
                nodeInfo.put("CLUSTER_NAME", rs.getString("CLUSTER_NAME"));
                nodeInfo.put("CLUSTER_ROLE", rs.getString("CLUSTER_ROLE"));
                // Handle replication lag based on cluster and node roles
                if ("PRIMARY".equalsIgnoreCase(rs.getString("CLUSTER_ROLE"))&& "PRIMARY".equalsIgnoreCase(rs.getString("ROLE"))) {
                    nodeInfo.put("REPLICATIONLAGFROMORIGINALSOURCE", "NA");
                    nodeInfo.put("REPLICATIONLAGFROMIMMEDIATESOURCE", "NA");
                } else if ("REPLICA".equalsIgnoreCase(rs.getString("CLUSTER_ROLE")) && "PRIMARY".equalsIgnoreCase(rs.getString("ROLE"))) {
                    nodeInfo.put("REPLICATIONLAGFROMORIGINALSOURCE", rs.getObject("REPLICATION_LAG_FROM_ORIGINAL_SOURCE") == null ? "NA" : rs.getLong("REPLICATION_LAG_FROM_ORIGINAL_SOURCE"));
                    nodeInfo.put("REPLICATIONLAGFROMIMMEDIATESOURCE", "NA");
                } else if ("NA".equalsIgnoreCase(rs.getString("CLUSTER_ROLE")) && "PRIMARY".equalsIgnoreCase(rs.getString("ROLE"))) {
                    nodeInfo.put("REPLICATIONLAGFROMORIGINALSOURCE", "NA");
                    nodeInfo.put("REPLICATIONLAGFROMIMMEDIATESOURCE", "NA");
                } else {
                    // In the general case NULL becomes NA and a stored -1 becomes -, so a lag of
                    // 12 is kept as the Long 12 while -1 is shown as -.
                    nodeInfo.put("REPLICATIONLAGFROMORIGINALSOURCE", rs.getObject("REPLICATION_LAG_FROM_ORIGINAL_SOURCE") == null ? "NA" : rs.getLong("REPLICATION_LAG_FROM_ORIGINAL_SOURCE") == -1 ? "-" : rs.getLong("REPLICATION_LAG_FROM_ORIGINAL_SOURCE"));
                    nodeInfo.put("REPLICATIONLAGFROMIMMEDIATESOURCE", rs.getObject("REPLICATION_LAG_FROM_IMMEDIATE_SOURCE") == null ? "NA" : rs.getLong("REPLICATION_LAG_FROM_IMMEDIATE_SOURCE") == -1 ? "-" : rs.getLong("REPLICATION_LAG_FROM_IMMEDIATE_SOURCE"));
                }
                nodeInfo.put("LAST_ERROR_MESSAGE", rs.getString("LAST_ERROR_MESSAGE"));
                nodeInfo.put("LAST_ERROR_TIMESTAMP", rs.getString("LAST_ERROR_TIMESTAMP"));
                // getObject is used for the NULL check because getInt would read NULL as 0.
                nodeInfo.put("COUNT_CONFLICTS_DETECTED", rs.getObject("COUNT_CONFLICTS_DETECTED") == null ? "-" : rs.getInt("COUNT_CONFLICTS_DETECTED"));
                // Retrieve availability and health status
                if (DBUtil.isUnManaged(rs.getString("RESOURCEID"))) {
                    nodeInfo.put("availabilityImage", "MAINTENANCE");
                } else {
                    // Nodes use attribute 115 for availability and 116 for health, rather than the
                    // 17 and 18 used for groups.
                    nodeInfo.put("availabilityImage", getSeverityStatus(rs.getLong("RESOURCEID"), 115, true));
                }
                nodeInfo.put("healthImage", getSeverityStatus(rs.getLong("RESOURCEID"), 116, false));
                nodeInfo.put("thresholdImage", "THRESHOLD");
                nodeDetails.add(nodeInfo);
            }
            // An exception at any earlier step skips this line, leaving node details unset on the
            // returned DTO.
            monitorDTO.setNodeDetails(nodeDetails);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, psts);
        }
        return monitorDTO;
    }

    /**
     * Retrieves the severity status for a given resource and attribute.
     * Maps severity levels to specific status codes based on attribute type.
     *
     * @param resourceID The resource ID
     * @param attributeID The attribute ID (e.g., availability, health)
     * @param isAvailability True if the attribute is availability, false for health
     * @return The status code (e.g., "AVAILABLE", "CRITICAL", "UNKNOWN")
     */
    private String getSeverityStatus(long resourceID, int attributeID, boolean isAvailability) {
        // The result stays UNKNOWN when no event exists, when the severity is missing or when
        // parsing fails, because the catch leaves this value unchanged.
        String statusImage = "UNKNOWN";
        int severity = -1;
        try {
            // The event key joins resource and attribute with an underscore, so resource 42 and
            // attribute 17 give 42_17.
            HashMap<String, String> availabilityMap = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
            if (null == availabilityMap || null == availabilityMap.get("SEVERITY")) {
                return statusImage;
            } else {
                severity = Integer.parseInt(availabilityMap.get("SEVERITY"));
                if (isAvailability) {
                    // Availability mapping: severity 1 gives NOTAVAILABLE, -1 gives UNKNOWN, and
                    // any other value gives AVAILABLE.
                    statusImage = severity == 1 ? "NOTAVAILABLE" : severity == -1 ? "UNKNOWN" : "AVAILABLE";
                } else {
                    // Health mapping: 1 gives CRITICAL, 4 gives WARNING, and any other value,
                    // including -1, gives CLEAR.
                    statusImage = severity == 1 ? "CRITICAL" : severity == 4 ? "WARNING" : "CLEAR";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return statusImage;
    }
}
