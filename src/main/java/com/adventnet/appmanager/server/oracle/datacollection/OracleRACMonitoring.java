/*
 * Collects an Oracle RAC cluster's data over a JDBC connection handed in through the properties,
 * and renders it as delimited report text plus a map of collection errors. getData first reads the
 * cluster instances and their local listeners. Each new host|instance pair becomes one of three
 * things: a new child ORACLE-DB-server row, a link to an existing Oracle monitor, or an update of
 * an already linked child through updateExistingInstances. The host may also be added as a node
 * through checkAndAddOracleRACNodes. It then runs single-value attribute queries through
 * executeQuery and builds a per-host interconnect table; these share one statement, the report
 * buffer, the error map and the permission-error set. Permission errors from every step are merged
 * into one message, the connection is closed, and a one-time cleanup of duplicate OraclePDB
 * monitors runs against the application database.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.topodb.Node;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no instance state, only static constants, so each getData call works entirely on its own
 * local variables.
 */
public class OracleRACMonitoring {
    /**
     * Keys of the dcErrors map that getData returns; executeQuery sets these three from the
     * message text of a failed query.
     */
    public static final String DBNOTOPENERROR = "DBNOTOPENERROR";
    public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";
    public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";
    /**
     * Key for the combined permission message in dcErrors; its value is the localized privilege
     * text followed by each distinct HTML-encoded error, joined with <br>.
     */
    private static final String QUERYPERMISSIONERROR = "QUERYPERMISSIONERROR";
    private static final Pattern HOST_PATTERN = Pattern.compile("HOST=([^\\)]+)");

    /**
     * Expects resourceid and port as integer strings; a missing or non-numeric value throws
     * NumberFormatException before any try block, so the caller gets the exception and no result
     * map. Otherwise it returns a map with toReturn, the report text, and dcErrors, keyed by the
     * constants above; both entries are present even when collection fails part way.
     */
    public Map<String, Object> getData(Properties props) {
        Map<String, Object> retOutput = new HashMap<>();
        Map<String, String> dcErrors = new HashMap<>();
        long dcStartTime = System.currentTimeMillis();
        int resourceid = Integer.parseInt(props.getProperty("resourceid"));
        String serviceName = props.getProperty("instance"); // Oracle RAC Cluster name i.e. Common Service Name
        int oracleRACPort = Integer.parseInt(props.getProperty("port"));
        String discoverOracleRACNodes = props.getProperty("discoverOracleRACNodes");
        // Only the text true, in any case, turns SSL filtering on; any other value or a missing
        // property leaves it off.
        boolean isSSLEnabled = "true".equalsIgnoreCase(props.getProperty("SSLEnabled"));

        ResultSet rs = null;
        Statement stmt = null;
        Connection con = null ;
        StringBuilder toReturn = new StringBuilder();
        // Starts as the resource key and is replaced by the localized text inside the try, so the
        // raw key remains as the message if formatting throws.
        String queryPermissionErrorMessage = "am.webclient.oracle.user.privilege.error";
        // Insertion-ordered set: identical error text from several queries is kept once, in the
        // order first seen.
        Set<String> permissionErrorMessages = new java.util.LinkedHashSet<>();

        try {
            queryPermissionErrorMessage = FormatUtil.getString("am.webclient.oracle.user.privilege.error", new String[]{props.getProperty("username")});
            // The caller opens the connection and passes it under the Connection key; null means
            // it could not be opened, and the else branch near the end then reports the caller's
            // error property instead of collecting.
            con = (Connection) props.get("Connection");
            if (con != null) {
                stmt = con.createStatement();
                // Keys are host|instance strings, so several listener rows for the same instance
                // on one host produce a single child.
                Set<String> discoveredNodes = new HashSet<>();
                // First attempt resolves the host names to IP addresses through UTL_INADDR
                // When it fails, fall back to a query that returns the host names as they are
                boolean queryError = false;
                try {
                    rs = stmt.executeQuery("SELECT a.inst_id, a.instance_name, UTL_INADDR.GET_HOST_ADDRESS(a.host_name) AS host_name, b.value AS listenerconfigstr FROM gv$instance a JOIN GV$LISTENER_NETWORK b ON a.INST_ID = b.INST_ID AND b.TYPE = 'LOCAL LISTENER'");
                } catch (Exception e) {
                    // Marks the first query as failed so the fallback runs; rs is still null here
                    // because executeQuery threw before the assignment.
                    queryError = true;
                    String error = e.getMessage();
                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", instanceName : " + props.getProperty("instance") + ", port : " + oracleRACPort + ", errorMessage : " + error);
                }
                if (queryError) {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (Exception ee) {
                            // ignore!
                        }
                    }
                    String fallbackDiscoverySQL = "SELECT a.inst_id, a.instance_name, a.host_name, b.value AS listenerconfigstr FROM gv$instance a JOIN GV$LISTENER_NETWORK b ON a.INST_ID = b.INST_ID AND b.TYPE = 'LOCAL LISTENER'";
                    try {
                        // If this also fails, rs stays null, the row loop below is skipped, and
                        // the report still gets an empty child-resource section with its header.
                        rs = stmt.executeQuery(fallbackDiscoverySQL);
                    } catch (Exception e) {
                        String error = e.getMessage();
                        // Only errors that carry ORA-00942 go into the user-facing permission
                        // message; any other failure is only logged.
                        if (error != null && error.contains("ORA-00942")) {
                            permissionErrorMessages.add(AMSecurityUtil.encodeHTML(error));
                        }
                        AMLog.logOracleMonitorError("[OracleRACMonitoring getData] Fallback RAC discovery query failed for resourceid : " + resourceid + ", port : " + oracleRACPort, e);
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (Exception e1) {
                                // ignore!
                            }
                        }
                    }
                }
                // Start marker of the child-resource section; the finally below always appends the
                // end marker, so the section stays closed even when row processing throws.
                toReturn.append("<--childresource ORACLE-DB-server starts-->\n");
                try {
                    // Header of pipe-separated columns; every data row below writes the same
                    // seventeen fields in this order, each followed by a pipe.
                    toReturn.append("Resource Name|Display Name|@Argument-host|@Argument-netmask|@Argument-resolveDNS|@Argument-port|@Argument-CredentialDetails|@Argument-cmValue|@Argument-username|@Argument-password|@Argument-instance|@Argument-SSLEnabled|@Argument-discoverPDB|@Argument-oracleSocketTimeout|@Argument-oracleQueryTimeout|@Argument-isCDB|@Argument-allowEdit\n");
                    // True when Boolean.valueOf sees true in any case, or when the value is Yes in
                    // any case; a missing property gives false.
                    boolean mapExistingMonitors = Boolean.valueOf(props.getProperty("mapExistingOracleInstances")) || "Yes".equalsIgnoreCase(props.getProperty("mapExistingOracleInstances"));
                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] mapExistingMonitors value is : " + mapExistingMonitors + " | " + props.getProperty("mapExistingOracleInstances") + ", for resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", instanceName : " + props.getProperty("instance") + ", port : " + oracleRACPort);
                    // IDs of existing Oracle monitors met during this pass; after the loop they
                    // are passed to a helper that picks the oldest one for the shared container
                    // role.
                    List<Long> existingResIDs = new ArrayList<>();
                    while (rs != null && rs.next()) {
                        /*
                         * Oracle RAC nodes details - begin
                         *
                         * VIP node => physicalHostNameOrIP
                         */
                        String instName = rs.getString("instance_name");
                        // Holds the address from UTL_INADDR when the first query worked, or the
                        // raw host name from the fallback; either way it becomes the host and
                        // resource name of a new child row.
                        String nodeActualIPOrHostName = rs.getString("host_name");
                        String listenerConfigString = rs.getString("listenerconfigstr");

                        // A row without a listener value cannot yield a VIP, so it is skipped
                        // before any lookup.
                        if (listenerConfigString == null) {
                            AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Listener config string is null for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", instanceName : " + props.getProperty("instance") + ", port : " + oracleRACPort);
                            continue;
                        }

                        // Removes every space so that both the TCPS check and HOST_PATTERN match
                        // regardless of how the listener value is spaced.
                        listenerConfigString = listenerConfigString.replaceAll(" ", "");
                        // With SSL on, only listeners whose value mentions TCPS produce children;
                        // with SSL off every listener passes this check.
                        if (isSSLEnabled && !listenerConfigString.contains("TCPS")) {
                            continue;
                        }
                        Matcher hostMatcher = HOST_PATTERN.matcher(listenerConfigString);
                        String nodeVIP = null;
                        if (hostMatcher.find()) {
                            nodeVIP = hostMatcher.group(1);
                        } else {
                            AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Unable to parse the hostName from the local listener configuration : " + listenerConfigString + " for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", instanceName : " + serviceName + ", port : " + oracleRACPort);
                        }
                        // A VIP is needed for the existing-monitor lookup, so instances whose
                        // listener value has no HOST entry are dropped.
                        if (nodeVIP == null) {
                            continue;
                        }
                        // De-duplicate oracle RAC nodes / instances via nodeIPOrHostName|instanceName
                        String deduplicationKey = nodeActualIPOrHostName + "|" + instName;
                        if (discoveredNodes.contains(deduplicationKey)) {
                            AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Skipping duplicate host|instance: " + deduplicationKey + " (nodeVIP=" + nodeVIP + ")");
                            continue;
                        }
                        discoveredNodes.add(deduplicationKey);

                        // Check if oracle instance is already present in Applications Manager
                        // in AM_ARGS where we are using VIP ip to determine node created for RAC
                        boolean isMonitorExistsInRAC = updateExistingInstances(resourceid, props.getProperty("resourcename"), nodeVIP, nodeActualIPOrHostName, serviceName, oracleRACPort);
                        AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Adding Oracle RAC instance => resourceid : " + resourceid + ", nodeVIP : " + nodeVIP + ", nodeActualIPOrHostName : " + nodeActualIPOrHostName + ", instanceName : " + instName + ", oracleRACPort : " + oracleRACPort + ", isMonitorExistsInRAC : " + isMonitorExistsInRAC);
                        if (!isMonitorExistsInRAC) {
                            // Copies the RAC properties but points host at this node, so the check
                            // looks for a standalone Oracle monitor on this node with the RAC's
                            // port and instance value; the password is dropped from the copy,
                            // which the debug log below prints.
                            Properties instanceProps = new Properties();
                            instanceProps.putAll(props);
                            instanceProps.put("host", nodeActualIPOrHostName);
                            instanceProps.put("port", String.valueOf(oracleRACPort));
                            instanceProps.put("instance", props.getProperty("instance"));
                            instanceProps.remove("password");
                            boolean existAsOracleMonitor = NewMonitorUtil.checkIfMonitorAlreadyExists(instanceProps, "Oracle", false, true, -1, false, false);
                            AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Adding Oracle RAC instance => resourceid : " + resourceid + ", instanceProps : " + instanceProps + ", existAsOracleMonitor : " + existAsOracleMonitor);
                            if (!existAsOracleMonitor) {
                                toReturn.append(nodeActualIPOrHostName).append("|");//resourcename
                                toReturn.append(nodeActualIPOrHostName).append("_").append(instName).append("_").append(oracleRACPort).append("|");//DisplayName
                                toReturn.append(nodeActualIPOrHostName).append("|");//host
                                toReturn.append(props.getProperty("netmask")).append("|");//netmask
                                toReturn.append(props.getProperty("resolveDNS")).append("|");//resolveDNS
                                toReturn.append(oracleRACPort).append("|");//port
                                toReturn.append(props.getProperty("CredentialDetails")).append("|");//credentialProfileName
                                toReturn.append(props.getProperty("cmValue")).append("|");//credential profile name
                                toReturn.append(props.getProperty("username")).append("|");//username
                                toReturn.append(props.getProperty("password")).append("|");//--password
                                toReturn.append(props.getProperty("instance")).append("|");//@--instance
                                toReturn.append(props.getProperty("SSLEnabled")).append("|");// @Argument-SSLEnabled
                                toReturn.append(props.getProperty("discoverPDB")).append("|");// @Argument-discoverPDB
                                toReturn.append(props.getProperty("oracleSocketTimeout")).append("|");// @Argument-oracleSocketTimeout
                                toReturn.append(props.getProperty("oracleQueryTimeout")).append("|");// @Argument-oracleQueryTimeout
                                toReturn.append(props.getProperty("isCDB")).append("|");//@--isCDB
                                // Rows created here always carry false for allowEdit.
                                toReturn.append("false").append("|");// @Argument-allowEdit
                                toReturn.append("\n");
                            } else if (mapExistingMonitors) {
                                    // EXISTING-RESID set in instanceProps when monitor exists; use it directly for mapping
                                String existingResIDStr = instanceProps.getProperty("EXISTING-RESID");
                                // A missing or empty ID is only logged; that node is then neither
                                // linked nor counted in the oldest-monitor choice.
                                if (StringUtils.isNotEmpty(existingResIDStr)) {
                                    try {
                                        int existingResID = Integer.parseInt(existingResIDStr);
                                        // Recorded even when the link already exists, so an
                                        // instance linked on an earlier poll still takes part in
                                        // the oldest-monitor choice.
                                        existingResIDs.add((long) existingResID);
                                        // The parent-child link and the dependent attributes are
                                        // added only once; later polls find the mapping and skip
                                        // both.
                                        if (!DBUtil.isParentChildMapped(Long.valueOf(resourceid), Long.valueOf(existingResID))) {
                                            DBUtil.insertParentChildMapper(resourceid, existingResID);
                                            AMAttributesDependencyAdder attrDependencyAdder = new AMAttributesDependencyAdder();
                                            attrDependencyAdder.addDependentAttributes(resourceid, existingResID);
                                        }
                                    } catch (NumberFormatException nfe) {
                                        // A non-numeric ID is logged, that node is skipped, and
                                        // the loop continues with the next row.
                                        AMLog.logOracleMonitorError("[OracleRACMonitoring getData] Invalid EXISTING-RESID value '" + existingResIDStr + "' for resourceid : " + resourceid, nfe);
                                    }
                                } else {
                                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] EXISTING-RESID not populated though existAsOracleMonitor=true, resourceid : " + resourceid + ", host : " + nodeActualIPOrHostName);
                                }
                            }
                        }
                        // Runs for every row that passed the VIP and duplicate checks, whether a
                        // row was emitted, a monitor linked, or an existing child found.
                        checkAndAddOracleRACNodes(discoverOracleRACNodes, nodeActualIPOrHostName, resourceid);
                    }
                    // After the loop the helper picks the oldest Oracle monitor among the linked
                    // ones; a result of zero means none was picked, and nothing is assigned.
                    if (mapExistingMonitors) {
                        long oldestResID = new OracleDBConnectionUtil().getOldestRACTypeOracleResID(con, existingResIDs);
                        if (oldestResID != 0) {
                            // The chosen long ID is narrowed to int for the helper; a null result
                            // is logged as an error rather than thrown, so collection continues
                            // with the attribute queries.
                            Integer assignedContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID((int) oldestResID, false, false);
                            if (assignedContainerResID != null) {
                                AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Existing Oracle monitor::resourceid " + oldestResID + " is mapped to its ORACLE-RAC monitor::resourceid " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", instanceName : " + props.getProperty("instance") + ", port : " + oracleRACPort);
                            }
                            else {
                                // No fallback to another monitor; the assignment is retried on the next poll
                                AMLog.logOracleMonitorError("[OracleRACMonitoring getData] Failed to assign commonDataContainerResID for existingResID=" + oldestResID + ", ORACLE-RAC resourceid=" + resourceid + ". Will retry on next poll.", new Exception("commonDataContainerResID value is returned as null"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading rows ends the child section early; rows already
                    // appended stay in the report, and the end marker is still written.
                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Error while adding Oracle instance of the RAC, resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", port : " + oracleRACPort + ", Message => " + e.getMessage());
                    AMLog.logOracleMonitorError("[OracleRACMonitoring getData] Error while adding Oracle instance of the RAC, resourceid : " + resourceid, e);
                } finally {
                        // Oracle RAC nodes details - end
                    toReturn.append("<--childresource ORACLE-DB-server ends-->\n");
                    // Closed here because rs is reassigned to the interconnect query below; the
                    // outer finally closes whatever rs then holds, and closing an already closed
                    // ResultSet has no effect under JDBC.
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (Exception e) {
                            AMLog.logOracleMonitorError("[OracleRACMonitoring getData] Failed to close ResultSet for resourceid : " + resourceid, e);
                        }
                    }
                }

                // LIKE matches every parameter whose name contains remote_listener, across all
                // instances, but executeQuery keeps only the first row returned as
                // RemoteListener=value.
                String sql = "SELECT value as RemoteListener FROM gv$parameter WHERE name LIKE '%remote_listener%'";
                executeQuery(resourceid, stmt, sql, "RemoteListener", toReturn, dcErrors, permissionErrorMessages, props);

                // gv$instance has one row per instance, so this counts the cluster's instances; a
                // COUNT query always returns one row, so the attribute is written unless the query
                // itself fails.
                sql = "select count(inst_id) as NodeCount from gv$instance";
                executeQuery(resourceid, stmt, sql, "NodeCount", toReturn, dcErrors, permissionErrorMessages, props);

                // Counts ASM disk groups by name; with no disk groups the count is 0 rather than a
                // missing row.
                sql = "SELECT COUNT(NAME) SharedDisksCount FROM V$ASM_DISKGROUP";
                executeQuery(resourceid, stmt, sql, "SharedDisksCount", toReturn, dcErrors, permissionErrorMessages, props);

                // V$VERSION holds several banner lines; only the first row the server returns is
                // reported as OracleVersion.
                sql = "SELECT BANNER as OracleVersion FROM V$VERSION";
                executeQuery(resourceid, stmt, sql, "OracleVersion", toReturn, dcErrors, permissionErrorMessages, props);

                sql = "SELECT GLOBAL_NAME as GlobalDBName FROM GLOBAL_NAME";
                executeQuery(resourceid, stmt, sql, "GlobalDBName", toReturn, dcErrors, permissionErrorMessages, props);

                // Sums pluggable database sizes and converts bytes to megabytes, e.g. 2147483648
                // bytes gives 2048; with no rows SUM yields null, which is written as the text
                // null.
                sql = "SELECT SUM(TOTAL_SIZE)/(1024*1024) as PluggableDBSize FROM v$pdbs";
                executeQuery(resourceid, stmt, sql, "PluggableDBSize", toReturn, dcErrors, permissionErrorMessages, props);

                // Reads the server's Oracle home from the session context through the one-row dual
                // table.
                sql = "select SYS_CONTEXT('USERENV','ORACLE_HOME') as OracleHome from dual";
                executeQuery(resourceid, stmt, sql, "OracleHome", toReturn, dcErrors, permissionErrorMessages, props);

                // One row per instance and interconnect IP. CPU is busy/(busy+idle)*100 from
                // gv$osstat, e.g. busy 300 and idle 700 give 30. Memory is
                // (physical-free)/physical*100, e.g. 16 GB physical and 4 GB free give 75. The
                // listener is the first LOCAL LISTENER value per instance in text order.
                String interConnectDetailsQuery = "SELECT DISTINCT row1.cpu_utilization, row2.memory_utilization, row1.ip_address, row1.value AS listenerconfigstr, row1.inst_id, row1.host_name FROM (SELECT (SUM(busy.value) / (SUM(busy.value) + SUM(idle.value))) * 100 AS cpu_utilization, li.value, li.inst_id, c.ip_address, inst.host_name FROM gv$osstat busy JOIN gv$osstat idle ON busy.inst_id = idle.inst_id JOIN gv$cluster_interconnects c ON busy.inst_id = c.inst_id JOIN (SELECT inst_id, value FROM (SELECT inst_id, value,ROW_NUMBER() OVER (PARTITION BY inst_id ORDER BY value) AS rn FROM gv$listener_network WHERE type = 'LOCAL LISTENER') WHERE rn = 1) li ON c.inst_id = li.inst_id JOIN gv$instance inst ON li.inst_id = inst.inst_id WHERE busy.stat_name = 'BUSY_TIME' AND idle.stat_name = 'IDLE_TIME' AND idle.inst_id = busy.inst_id GROUP BY c.ip_address, li.value, li.inst_id, inst.host_name) row1 JOIN (SELECT ((SUM(total.value) - SUM(used.value)) / SUM(total.value)) * 100 AS memory_utilization, li.value, li.inst_id, c.ip_address, inst.host_name FROM gv$osstat total JOIN gv$osstat used ON total.inst_id = used.inst_id JOIN gv$cluster_interconnects c ON c.inst_id = used.inst_id JOIN (SELECT inst_id, value FROM (SELECT inst_id, value,ROW_NUMBER() OVER (PARTITION BY inst_id ORDER BY value) AS rn FROM gv$listener_network WHERE type = 'LOCAL LISTENER') WHERE rn = 1) li ON c.inst_id = li.inst_id JOIN gv$instance inst ON li.inst_id = inst.inst_id WHERE total.stat_name = 'PHYSICAL_MEMORY_BYTES' AND used.stat_name = 'FREE_MEMORY_BYTES' AND total.inst_id = used.inst_id GROUP BY c.ip_address, li.value, li.inst_id, inst.host_name) row2 ON row1.ip_address = row2.ip_address AND row1.inst_id = row2.inst_id AND row1.host_name = row2.host_name";

                try {
                    // Tracks unique host|interconnectIP pairs
                    Set<String> interconnectDiscoveredNodes = new HashSet<>();

                    // The start marker is appended only after this query succeeds, so an exception
                    // from the query itself leaves the whole table, markers included, out of the
                    // report.
                    rs = stmt.executeQuery(interConnectDetailsQuery);
                    toReturn.append("<--table RACInstanceHostDetails starts-->\n");
                    // Columns are separated by a tab and a pipe; each row below writes five values
                    // in this order, with the VIP under NodeName and the instance host under
                    // NodeIPOrHostName.
                    toReturn.append("CPUUtilization\t|MemoryUtilization\t|InterconnectIP\t|NodeName\t|NodeIPOrHostName\n");
                    while (rs.next()) {
                        // A per-row try: a row that fails is logged and skipped, and the rest of
                        // the table is still written.
                        try {
                            // Rows without a HOST entry in the listener configuration are skipped
                            String nodeActualIPOrHostName = rs.getString("host_name");
                            String listenerConfigString = rs.getString("listenerconfigstr");

                            if (listenerConfigString == null) {
                                AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] RACInstanceHostDetails => Listener config string is null for the resourceid : " + resourceid + ", hostName : " + props.getProperty("host") + ", user : " + props.getProperty("username") + ", instanceName : " + props.getProperty("instance") + ", port : " + oracleRACPort);
                                continue;
                            }
                            // SSL Enabled
                            if (isSSLEnabled && listenerConfigString.indexOf("TCPS") == -1) {
                                continue;
                            }

                            Matcher hostMatcher = HOST_PATTERN.matcher(listenerConfigString);
                            String nodeVIP = null;
                            if (hostMatcher.find()) {
                                nodeVIP = hostMatcher.group(1);
                            }
                            if (nodeVIP == null) {
                                continue;
                            }

                            // De-duplicate identical host|interconnectIP
                            String interconnectKey = nodeActualIPOrHostName + "|" + rs.getString("ip_address");
                            if (interconnectDiscoveredNodes.contains(interconnectKey)) {
                                AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Skipping duplicate host|interconnectIP: " + interconnectKey + " (nodeVIP=" + nodeVIP + ")");
                                continue;
                            }
                            interconnectDiscoveredNodes.add(interconnectKey);
                            AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] RACInstanceHostDetails => resourceid : " + resourceid + ", rs.getFloat(\"cpu_utilization\") : " + rs.getFloat("cpu_utilization") + ", rs.getFloat(\"memory_utilization\") : " + rs.getFloat("memory_utilization") + ", rs.getString(\"ip_address\") : " + rs.getString("ip_address") + ", nodeVIP : " + nodeVIP);

                            // getFloat returns 0 for a SQL null, so a missing utilization is
                            // written as 0.0.
                            toReturn.append(rs.getFloat("cpu_utilization"));
                            toReturn.append("\t");
                            toReturn.append("|");
                            toReturn.append("" + rs.getFloat("memory_utilization"));
                            toReturn.append("\t");
                            toReturn.append("|");
                            toReturn.append(rs.getString("ip_address"));
                            toReturn.append("\t");
                            toReturn.append("|");
                            toReturn.append(nodeVIP);
                            toReturn.append("\t");
                            toReturn.append("|");
                            toReturn.append(nodeActualIPOrHostName);
                            toReturn.append("\n");
                        } catch (Exception e) {
                            AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] : Some Problem in parsing RACInstanceHostDetails for ORACLE-RAC ResourceID :" + resourceid + " with error message " + e.getMessage());
                            AMLog.logOracleMonitorError("[OracleRACMonitoring getData] : Some Problem in parsing RACInstanceHostDetails for ORACLE-RAC ResourceID :" + resourceid + " with error message " + e.getMessage(), e);
                        }
                    }
                    toReturn.append("<--table RACInstanceHostDetails ends-->\n");
                    // Handle insufficient privilege for InterConnect Details
                } catch (Exception e) {

                    // Reached when the query fails or row iteration throws; only ORA-00942 errors
                    // join the permission set, and other errors are only logged.
                    String error = e.getMessage();

                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] : Some Problem in collecting RACInstanceHostDetails for ORACLE-RAC ResourceID :" + resourceid + " with error message " + error);
                    AMLog.logOracleMonitorError("[OracleRACMonitoring getData] : Some Problem in collecting RACInstanceHostDetails for ORACLE-RAC ResourceID :" + resourceid + " with error message " + error, e);
                    if (error != null) {
                        if (error.contains("ORA-00942")) {
                            permissionErrorMessages.add(AMSecurityUtil.encodeHTML(error));
                        }
                    }
                }

                // Example: privilege text P with errors E1 and E2 gives P<br>E1<br>E2, stored
                // under QUERYPERMISSIONERROR and also written to the report as script_message.
                if (!permissionErrorMessages.isEmpty()) {
                    StringBuilder consolidated = new StringBuilder(queryPermissionErrorMessage);

                    for (String err : permissionErrorMessages) {
                        consolidated.append("<br>").append(err);
                    }
                    String consolidatedMsg = consolidated.toString();
                    dcErrors.put(QUERYPERMISSIONERROR, consolidatedMsg);
                    toReturn.append("script_message=").append(consolidatedMsg).append("\n");
                }
            } else {
                // Without a connection, the caller's error text is written as both the script
                // message and the custom data-collection message, each with code error.
                toReturn.append("script_message=" + props.getProperty("error") + "\n");
                toReturn.append("script_code=error" + "\n");
                toReturn.append("custom_dc_error_message=" + props.getProperty("error") + "\n");
                toReturn.append("custom_dc_error_code=error" + "\n");
                // The error= line is added only when authentication is failed and availability is
                // 0, both compared as strings taken from the properties.
                if (("failed".equals(props.get("authentication"))) && ("0".equals(props.get("availability")))) {
                    toReturn.append("error=" + props.getProperty("error") + "<br>" + "\n");
                }
                AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] DataCollection returned when connection is null for Id::" + resourceid);
            }
        } catch (Exception ex) {
            // Catches failures outside the inner handlers, such as createStatement; whatever
            // toReturn holds so far is still returned with the error map.
            AMLog.logOracleMonitorError(ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for " + resourceid + " running at port " + oracleRACPort), ex);
        } finally {
            // Closes result set, statement and connection in that order inside one try; an
            // exception from one close skips the closes after it and is only logged.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    // The connection comes from the properties but is closed here, so the caller
                    // cannot use it again after getData returns.
                    con.close();
                }
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleRACMonitoring getData] Failed to close JDBC resources for resourceid : " + resourceid + ", port : " + oracleRACPort, e);
            }
        }

        // Cleanup duplicate OraclePDB monitors created on earlier RAC-node PDB poll.
        // Runs once per appmanager using a global_config migration key.
        String migrationKey = "am.oracle.rac.duplicate.pdb.cleanup.done";
        // The cleanup sits outside the JDBC try, so it runs on every call, even when the RAC
        // connection was null or collection failed.
        try {
            // The flag is read from the application's global configuration, not from the monitored
            // cluster, so it is shared by every RAC monitor.
            if (!DBUtil.getGlobalConfigValueasBoolean(migrationKey)) {
                // The base ID selects the AM_ARGS_ table that stores RAC monitor arguments,
                // including the commonDataContainerResID column the query reads.
                int racBaseid = NewMonitorUtil.getBaseId("ORACLE-RAC");
                List<String> pdbResIdsToDelete = new ArrayList<>();
                PreparedStatement ps = null;
                ResultSet rs1 = null;
                try {
                    // OraclePDB monitors under RAC instances other than the one set as
                    // the RAC's commonDataContainerResID are treated as duplicates.
                    String sql = "SELECT pcChild.CHILDID AS PDB_RESID, pcInst.PARENTID AS RAC_RESID,"
                            + " pcInst.CHILDID AS INST_RESID, racArgs." + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + " AS CONTAINER_RESID"
                            + " FROM AM_ARGS_" + racBaseid + " racArgs"
                            + " JOIN AM_PARENTCHILDMAPPER pcInst ON pcInst.PARENTID = racArgs.RESOURCEID"
                            + " JOIN AM_ManagedObject moInst ON moInst.RESOURCEID = pcInst.CHILDID AND moInst.TYPE = 'ORACLE-DB-server'"
                            + " JOIN AM_PARENTCHILDMAPPER pcChild ON pcChild.PARENTID = moInst.RESOURCEID"
                            + " JOIN AM_ManagedObject moPDB ON moPDB.RESOURCEID = pcChild.CHILDID AND moPDB.TYPE = 'OraclePDB'"
                            + " WHERE racArgs." + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + " IS NOT NULL"
                            + " AND racArgs." + DBQueryUtil.escapeDBColumn("commonDataContainerResID") + " > 0"
                            + " AND pcInst.CHILDID <> racArgs." + DBQueryUtil.escapeDBColumn("commonDataContainerResID");
                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", racBaseid : " + racBaseid + ", query : " + sql);
                    // Runs on the application's own connection pool; the monitored cluster's
                    // connection is already closed at this point.
                    ps = AMConnectionPool.getPreparedStatement(sql);
                    rs1 = AMConnectionPool.executeQuery(ps);
                    while (rs1.next()) {
                        // IDs are kept as strings because deleteMonitor takes a String array.
                        String pdbResId = String.valueOf(rs1.getLong("PDB_RESID"));
                        pdbResIdsToDelete.add(pdbResId);
                        AMLog.logOracleMonitorDebug("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", Marking duplicate OraclePDB resourceid="
                                + pdbResId + " (under RAC instance=" + rs1.getLong("INST_RESID") + ", RAC=" + rs1.getLong("RAC_RESID")
                                + ", commonDataContainerResID=" + rs1.getLong("CONTAINER_RESID") + ") for deletion.");
                    }
                } catch (Exception e) {
                    // On a query failure the list stays empty, nothing is deleted, and control
                    // still reaches the flag write below.
                    AMLog.logOracleMonitorError("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", Failed to query duplicate PDBs. ExMsg: " + e.getMessage(), e);
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
                }

                if (!pdbResIdsToDelete.isEmpty()) {
                    try {
                        String[] resIds = pdbResIdsToDelete.toArray(new String[0]);
                        // Deletes every marked OraclePDB monitor in one call, with empty
                        // properties.
                        DataCollectionDBUtil.deleteMonitor(resIds, new Properties(), "OraclePDB");
                        AMLog.logOracleMonitorDebug("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", Deleted " + resIds.length + " duplicate OraclePDB monitor(s) : " + pdbResIdsToDelete);
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", Failed to delete duplicate PDBs : " + pdbResIdsToDelete + ". ExMsg: " + e.getMessage(), e);
                    }
                } else {
                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", No duplicate OraclePDB monitors found.");
                }
                // Written after the delete attempt whether the delete succeeded or threw, so the
                // block does not run again on later polls.
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                AMLog.logOracleMonitorDebug("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", Migration key " + migrationKey + " set to true.");
            } else {
                AMLog.logOracleMonitorDebug("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", Migration already completed, skipping.");
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleRACMonitoring cleanupDuplicateRACPDBMonitors] resourceid : " + resourceid + ", Exception: " + e.getMessage(), e);
        }

        // Elapsed time covers collection and the cleanup step, and is logged together with the
        // final error map.
        long dcEndTime = System.currentTimeMillis();
        AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] DataCollection for " + resourceid + " running at port " + oracleRACPort + " started @ " + FormatUtil.formatDT(String.valueOf(dcStartTime)) + " completed @" + FormatUtil.formatDT(String.valueOf(dcEndTime)) + " and took " + (dcEndTime - dcStartTime) + " ms, dcErrors=" + dcErrors);

        // The report text is built even on failure, so callers always find both keys in the
        // returned map.
        retOutput.put("toReturn", toReturn.toString());
        retOutput.put("dcErrors", dcErrors);
        return retOutput;
    }

    /**
     * Runs one single-value query on the shared statement and appends attrName=value, read from
     * the first row's column named attrName, so the SQL must alias its result with exactly that
     * name. Exceptions are never thrown to the caller; they are sorted into dcErrors or the
     * permission set by their message text.
     */
    private void executeQuery(int resourceid, Statement stmt, String sql, String attrName, StringBuilder toReturn, Map<String, String> dcErrors, Set<String> permissionErrorMessages, Properties props) {
        // Once any query has hit a socket read timeout, every later call returns at once without
        // touching the server.
        if (dcErrors.get(DBSOCKETREADTIMEOUT) != null) {
            return; //Stop continuing other query executions.
        }
        long beforequery = System.currentTimeMillis();
        long querytime = 0;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery(sql);
            querytime = System.currentTimeMillis() - beforequery;
            // Queries slower than 10000 ms log at debug level and faster ones at info; seconds
            // come from integer division, so 12500 ms is logged as 12.
            if (querytime > 10000) {
                AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] Query execution in the oracle server took " + querytime / 1000 + " seconds for the oracle running in " + props.getProperty("host") + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " while excuting this query: " + sql);
            } else {
                AMLog.logOracleMonitorInfo("[OracleRACMonitoring executeQuery] Query execution in the oracle server took " + querytime / 1000 + " seconds for the oracle running in " + props.getProperty("host") + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " while excuting this query: " + sql);
            }
            // Only the first row is read; zero rows leave the attribute out of the report, which
            // differs from a null value written as null.
            if (rs.next()) {
                toReturn.append(attrName + "=" + rs.getString(attrName) + "\n");
            } else {
                AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] Query returned zero rows for attribute " + attrName + ", resourceid : " + resourceid + ", query : " + sql);
            }
        } catch (Exception e) {
            String error = e.getMessage();
            AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] Query execution failed for oracle running in " + props.getProperty("host") + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " while excuting this query: " + sql + " with an error message: " + error);
            AMLog.logOracleMonitorError("[OracleRACMonitoring executeQuery] Query execution failed for oracle running in " + props.getProperty("host") + " at port: " + props.getProperty("port") + " while using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " while excuting this query: " + sql + " with an error message: " + error, e);
            if (error != null) {
                // ORA-01219 sets DBNOTOPENERROR; because of the else-if, such an error is never
                // also added as a permission error.
                if (error.contains("ORA-01219")) {
                    dcErrors.put(DBNOTOPENERROR, DBNOTOPENERROR);
                } else if (error.contains("ORA-00942")) {
                    permissionErrorMessages.add(AMSecurityUtil.encodeHTML(error));
                }
                // The timeout checks are independent of the checks above, so one message can set
                // more than one key.
                if (error.contains("Socket read timed out")) {
                    querytime = System.currentTimeMillis() - beforequery;
                    // Stores the query that timed out; the check at the top of this method then
                    // skips all remaining queries of this poll.
                    dcErrors.put(DBSOCKETREADTIMEOUT, sql);
                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] :: DBSOCKETREADTIMEOUT :: Query execution socket read timed out after " + (querytime / 1000) + " seconds with resourceid:" + resourceid + " while excuting this query: " + sql);
                }
                // Counted only when the message has ORA-01013 and the exception's text names
                // SQLTimeoutException; each such query is appended with a comma, giving e.g. q1,q2
                // after two timeouts.
                if (error.contains("ORA-01013") && e.toString().contains("java.sql.SQLTimeoutException")) {
                    querytime = System.currentTimeMillis() - beforequery;
                    dcErrors.put(DBSQLTIMEOUT, dcErrors.get(DBSQLTIMEOUT) == null ? sql : dcErrors.get(DBSQLTIMEOUT) + "," + sql);
                    AMLog.logOracleMonitorDebug("[OracleRACMonitoring executeQuery] :: DBSQLTIMEOUT :: Query execution timed out after " + (querytime / 1000) + " seconds with resourceid:" + resourceid + " while excuting this query: " + sql);
                }
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleRACMonitoring executeQuery] Failed to close ResultSet for resourceid : " + resourceid + ", query : " + sql, e);
            }
        }
    }

    /**
     * Returns true when any managed object named hostName or ip has a server type or the Node
     * type; a lookup error is logged and returns false, which callers treat as not found.
     * Constants.serverTypes is placed into the SQL text as it is.
     */
    private boolean checkInManagedObject(String hostName, String ip) {
        ResultSet result = null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT RESOURCEID FROM AM_ManagedObject where RESOURCENAME IN (?,?) AND (TYPE IN " + Constants.serverTypes + " OR TYPE='Node')";
            AMLog.logOracleMonitorInfo("[OracleRACMonitoring checkInManagedObject] hostName---->" + hostName + ", ip---->" + ip + ", query---->" + query);
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, hostName);
            ps.setString(2, ip);
            result = AMConnectionPool.executeQuery(ps);
            return result.next();
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleRACMonitoring checkInManagedObject] Lookup failed for hostName=" + hostName + ", ip=" + ip, e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(result, ps);
        }
    }

    /**
     * Looks up a child ORACLE-DB-server monitor of this RAC whose HOST equals the VIP or the
     * physical value, ignoring case, and returns whether one exists. When one exists, its stored
     * host differs from the physical value, and the normalize flag is set, it rewrites the child's
     * HOST and renames the child if its name still equals the given resource name.
     */
    private boolean updateExistingInstances(int resourceid, String resourceName, String nodeVIP, String physicalHostNameOrIP, String commonServiceName, int oracleRACPort) {
        boolean isMonitorExistsInRAC = false;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        ResultSet rs = null;
        int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
        long instanceResID = -1;
        String hostnameInAMARGS = null;
        try {
            AMLog.logOracleMonitorDebug("[OracleRACMonitoring updateExistingInstances] Oracle-RAC resourceid: " + resourceid + ", nodeVIP: " + nodeVIP + ", physicalHostNameOrIP: " + physicalHostNameOrIP + ", serviceName: " + commonServiceName + ", oracleRACPort: " + oracleRACPort);
            // If several children match, only the first row returned is used.
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,HOST,INSTANCE,PORT FROM AM_ARGS_" + baseid + " ARG JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID AND PC.PARENTID=? AND LOWER(HOST) IN (?, ?)");
            ps.setInt(1, resourceid);
            // Both values are lowercased to match LOWER(HOST); a null physical host throws here,
            // the catch logs it, and the method reports no existing child.
            ps.setString(2, nodeVIP.toLowerCase());
            ps.setString(3, physicalHostNameOrIP.toLowerCase());//NoI18n
            rs = ps.executeQuery();
            if (rs.next()) {
                isMonitorExistsInRAC = true;
                instanceResID = rs.getLong("RESOURCEID");
                hostnameInAMARGS = rs.getString("HOST");
                AMLog.logOracleMonitorDebug("[OracleRACMonitoring updateExistingInstances] Oracle-RAC resourceid: " + resourceid + ", node resourceid: " + instanceResID);
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleRACMonitoring updateExistingInstances] resourceid : " + resourceid + ", lookup failed for nodeVIP=" + nodeVIP + ", physicalHostNameOrIP=" + physicalHostNameOrIP, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            boolean hostUpdateRequired = StringUtils.isNotEmpty(hostnameInAMARGS) && !physicalHostNameOrIP.equalsIgnoreCase(hostnameInAMARGS);
            if (isMonitorExistsInRAC && instanceResID != -1
                    && hostUpdateRequired && DBUtil.getGlobalConfigValueasBoolean("am.oracle.racnodes.normalize.hostname.required")) {
                    	// Reuses ps after the finally above closed it; the finally below closes
                    	// both statements.
                    	ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + baseid + " SET HOST=? WHERE RESOURCEID=?");
                    	ps.setString(1, physicalHostNameOrIP);
                    	ps.setLong(2, instanceResID);
                    	AMConnectionPool.executeUpdateStmt(ps);
                    	AMLog.logOracleMonitorDebug("[OracleRACMonitoring updateExistingInstances]  Oracle-RAC resourceid: " + resourceid + ", Updated HOST for oracle resourceid: " + instanceResID + " from " + hostnameInAMARGS + " to " + physicalHostNameOrIP);
                        // The rename applies only while the child's RESOURCENAME equals the passed
                        // name, so a child with any other name keeps it.
                        ps1 = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET RESOURCENAME = ? WHERE RESOURCEID=? AND RESOURCENAME=?");
                        String newResourceName = physicalHostNameOrIP;
                        ps1.setString(1, newResourceName);
                        ps1.setLong(2, instanceResID);
                        ps1.setString(3, resourceName);
                        AMConnectionPool.executeUpdateStmt(ps1);
                    }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleRACMonitoring updateExistingInstances] resourceid : " + resourceid + ", update failed for nodeVIP=" + nodeVIP + ", physicalHostNameOrIP=" + physicalHostNameOrIP, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
        // Reflects only the lookup; a failed update is logged and does not change the result.
        return isMonitorExistsInRAC;
    }

    /**
     * When node discovery is enabled, makes sure a Node exists for the RAC host. It checks by name
     * first, then resolves the missing address or name, checks again with both, and adds a Node
     * through discovery only if it is still absent and an address is known.
     */
    private void checkAndAddOracleRACNodes(String discoverOracleRACNodes, String nodeActualIPOrHostName, int resourceid) {
        String ip = null;
        try {
            // Only the text true, in any case, turns node discovery on; a null or empty host does
            // nothing.
            if ("true".equalsIgnoreCase(discoverOracleRACNodes) && StringUtils.isNotEmpty(nodeActualIPOrHostName)) {
                String hostName = nodeActualIPOrHostName;

                boolean ifNodeAlreadyExists = checkInManagedObject(hostName, "");
                if (!ifNodeAlreadyExists) {
                    try {
                        // For an address literal, the address is kept and the canonical name from
                        // a reverse lookup becomes the display name; for a name, a forward lookup
                        // supplies the address.
                        if (IPV6Util.isValidAddressFormat(hostName)) {
                            ip = hostName;
                            hostName = InetAddress.getByName(hostName).getCanonicalHostName();
                        } else {
                            ip = InetAddress.getByName(hostName).getHostAddress();
                        }
                    } catch (Exception e) {
                        // When resolution fails, ip stays null; the recheck below then uses an
                        // empty address, and no node is added.
                        AMLog.logOracleMonitorDebug("[OracleRACMonitoring checkAndAddOracleRACNodes] Problem in getting ip address for the host " + hostName + " \n");
                        AMLog.logOracleMonitorError("[OracleRACMonitoring checkAndAddOracleRACNodes] Problem in getting ip address for the host " + hostName + " \n", e);
                    }
                    ifNodeAlreadyExists = checkInManagedObject(hostName, ip != null ? ip : "");
                    // A node is added only with a known address, because discovery registers it by
                    // IpAddress.
                    if (!ifNodeAlreadyExists && ip != null) {
                        // Adding the node directly using addServersForAD
                        Properties credentialsProps = new Properties();
                        credentialsProps.put("DisplayName", hostName);
                        credentialsProps.put("IpAddress", ip);
                        credentialsProps.put("DeviceType", "Node");
                        // The returned node may be null; the log then prints null as its name.
                        Node addedNode = new Discovery().addServersForAD(credentialsProps);
                        AMLog.logOracleMonitorDebug(
                                "[OracleRACMonitoring checkAndAddOracleRACNodes] - Node for Oracle RAC instance added from Oracle RAC Monitor with resource id : " + resourceid + ". hostName : " + hostName + ", ip : " + ip + ", Node name is : " + (addedNode != null ? addedNode.getName() : null)
                        );
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged under the getData tag and never reach the caller, so one failing
            // host does not stop the discovery loop in getData.
            AMLog.logOracleMonitorDebug("[OracleRACMonitoring getData] Problem in adding the RAC node, resourceid : " + resourceid + ", for the host " + nodeActualIPOrHostName + ", IP : " + ip + " \n");
            AMLog.logOracleMonitorError("[OracleRACMonitoring getData] Problem in adding the RAC node, resourceid : " + resourceid + ", for the host " + nodeActualIPOrHostName + ", IP : " + ip + " \n", e);
        }
    }
}
