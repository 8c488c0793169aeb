/*
 * Collects data for domain-mode and single-server application server monitors and builds the
 * child-server table that the caller receives. callMain first runs a one-time migration, guarded
 * by a global config flag and by the static isMigrationProcessing flag and processedResources
 * list. The migration reads domain-mode rows with no domain controller name, creates one parent
 * monitor per host and port, and moves the monitors on that endpoint under it as children. For a
 * domain parent with no host controller and server name, callMain asks the remote collector for
 * host controllers and their servers and merges them with the children already stored, reusing
 * resource names when a server appears under a different host controller. Other monitors go
 * straight to remote data collection, and the response is wrapped and formatted. callMain sets the
 * instance field returnProps, which getConfChildResourceData and createMOForDomainController read,
 * so it must be set before either of them runs.
 */
package com.adventnet.appmanager.server.framework.appserver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.jboss.datacollection.JBoss7EUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class JBoss7DataCollector implements CustomDCInf, DiscoveryInterface{

    /**
     * Holds the very Properties object passed to callMain, not a copy, so values set on it later,
     * such as DomainController, are visible to the caller. getConfChildResourceData reads
     * resourceid, host and the filter settings from it, and createMOForDomainController records an
     * authentication failure on it.
     */
    Properties returnProps = new Properties();
    /**
     * Replaced with a new collector at the start of both callMain and CheckAuthentication.
     * getJBossHCServersInfoFromDB calls it as well, so it depends on callMain having assigned it
     * first.
     */
    JBoss7EUMDataCollector as7 = null;

     /**
      * Static, so every instance shares it. It is true while a migration run is in progress, which
      * stops other calls from starting another run. Only an unreachable domain controller resets
      * it to false, so that a later call can retry.
      */
     private static boolean isMigrationProcessing = false;
    /**
     * Static list of resource ids whose domain controller name was resolved during migration.
     * Those ids are skipped both by the migration check in callMain and by the row loop in
     * getJBossHCServersInfoFromDB. Nothing in this class ever removes an entry.
     */
    private static List<String> processedResources = new ArrayList<String>();
    /**
     * Maps each child resource id to its server name. updateExisitingChildServers fills it and
     * updateResourceNameForExistingChildServers reads it, so the first must run before the second.
     * The map is replaced on each fill.
     */
    private static Map<Long,String> domainChildMapper = new HashMap<Long,String>();
    /**
     * Joins host controller, server name and parent id into the existingNodes keys, for example
     * hc1||srvA||10001. When such a key is split, the delimiter must be escaped, because | is a
     * regex metacharacter.
     */
    private static final String KEY_DELIMITER = "||";

    /**
     * Delegates discovery to a port-based collector, then converts its HashMap result into
     * Properties through AgentUtil.
     */
    public Properties discover(Properties config) {
		HashMap discoveryResult = new PortDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
    }
    /**
     * Returns the output text for the monitor described by props. The migration step may run
     * first. After that, a domain parent produces key=value status lines followed by a child
     * resource table, and every other monitor produces the formatted result of remote data
     * collection.
     */
    public String callMain(Properties props) {
        // migration code for jboss-domainmode
        returnProps = props;
        String tableData = "";
        StringBuilder sb = new StringBuilder();
        String launchType = returnProps.getProperty("LaunchType");
        String serverName = returnProps.getProperty("ServerName");
        // Missing server, host controller and domain controller names all become empty strings.
        // The later comparisons against "" therefore treat an absent value and an empty value the
        // same way.
        serverName = (serverName==null)?"":serverName;
        String hostcontrollerName = returnProps.getProperty("HostController");
        hostcontrollerName = (hostcontrollerName==null)?"":hostcontrollerName;
        String domaincontrollerName = returnProps.getProperty("DomainController");
        domaincontrollerName = (domaincontrollerName==null)?"":domaincontrollerName;
        String resourceId = returnProps.getProperty("resourceid");
        HashMap<String, String> hm = new HashMap<String, String>();
        as7 = new JBoss7EUMDataCollector();
        // Copies host into HostName and applies the proxy settings on the same props object that
        // the remote calls below receive.
        updateProxyProperties(returnProps);
        boolean isDomain = ("DOMAIN".equalsIgnoreCase(launchType));
        try {
            // Migration runs only for a domain-mode monitor, while the global migrated flag reads
            // false, no run is in progress and this resource has not been handled. Example: the
            // flag is false and resource 10001 is not yet in processedResources, so the first
            // domain call enters. A concurrent second call sees isMigrationProcessing as true and
            // skips the migration.
            if (("DOMAIN".equalsIgnoreCase(launchType)) 
                    && !DBUtil.getGlobalConfigValueasBoolean("am.jboss.monitors.domainmode.migrated") && !isMigrationProcessing && !processedResources.contains(resourceId)) {
                isMigrationProcessing = true;
                boolean isDomainControllerDown = false;
                // Keyed by host-port, with one entry per unmigrated domain endpoint; each entry
                // carries the connection details and the resolved controller name.
                Map<String, Properties> domainInfo = getJBossHCServersInfoFromDB();
                if (!domainInfo.isEmpty()) {
                    Iterator<String> it = domainInfo.keySet().iterator();
                    while (it.hasNext()) {
                        String hostAndPort = it.next();
                        Properties monInfo = domainInfo.get(hostAndPort);
                        // A host in this state gets no parent monitor now. The flag set here keeps
                        // the migration open so a later call can retry it.
                        if ("".equalsIgnoreCase(monInfo.getProperty("domainControllerName"))) { // A value we store inside our code if Domain Controller is unreachable
                            isDomainControllerDown = true;
                            continue;
                        }
                        createMOForDomainController(monInfo);
                    }
                }
                // Migration is marked done globally only when every host had a reachable domain
                // controller, and an empty map also counts as done. Otherwise the in-progress flag
                // is cleared so a later call retries, and that call skips the resources already in
                // processedResources.
                if (isDomainControllerDown) {
                    isMigrationProcessing = false;
                } else {
                    DBUtil.insertIntoGlobalConfig("am.jboss.monitors.domainmode.migrated", "true");
                }
            }
        } catch (Exception e) {
            // A migration failure is logged and printed, and the data collection below still runs.
            AMLog.debug("Exception occured while migration in process : " + e.getMessage());
            e.printStackTrace();
        }
        // A domain parent has no host controller or server name. It lists its child servers
        // instead of collecting metrics for a single server.
        if (isDomain && "".equals(hostcontrollerName) && "".equals(serverName)) {
            Map<String, String> jbossconfInfo = new HashMap<String, String>();
            HashMap<String, HashMap<String, String>> existingServers = getExisitingServers(resourceId);
            // A parent with no stored domain controller name resolves it remotely. The name is
            // then saved both on props and in this resource's args row, so the next call finds it.
            if (domaincontrollerName == null || "".equals(domaincontrollerName)) {
                domaincontrollerName = as7.getDomainControllerName(returnProps);
                returnProps.setProperty("DomainController", domaincontrollerName);
                insertDomainControllerName(domaincontrollerName, Long.parseLong(resourceId));
            }
            String jbossUrl = as7.gethostURL(returnProps);
            // hm is passed to the status check and is later merged into the key=value output
            // lines, whichever branch is taken.
            boolean isServerUp = as7.CheckServerStatus(jbossUrl, returnProps, hm);
            if (isServerUp) {
                // The result maps each host controller name to its list of server names;
                // getConfChildResourceData casts each value to an ArrayList.
                Map<String, String> collectedData = as7.getHostControllerAndServersList(jbossUrl, returnProps);
                tableData = getConfChildResourceData(collectedData, existingServers);
                jbossconfInfo = as7.getJbossConfData(jbossUrl);
            } else {
                // While the server is down, the controller name is looked up again in case it has
                // changed. The lookup is tried on a clone, so props keep the old name until the
                // new controller answers.
                domaincontrollerName = as7.getDomainControllerName(returnProps);
                if (SecurityUtil.isValid(domaincontrollerName)) {
                    Properties tempProps = (Properties) props.clone();
                    tempProps.setProperty("DomainController", domaincontrollerName);
                    jbossUrl = as7.gethostURL(tempProps);
                    // The update happens only when the name differs from the stored one, ignoring
                    // case, and the new controller answers. The new name is then persisted, and
                    // the children's host controller column and resource names are rewritten to
                    // it.
                    if (!props.getProperty("DomainController").equalsIgnoreCase(domaincontrollerName)) {
                        if (as7.CheckServerStatus(jbossUrl, tempProps, hm)) {
                            AMLog.debug("JBoss7DataCollector :: CheckAuthentication() :: Updating the the Parent and child servers since Domain controller name has changed");
                            returnProps.setProperty("DomainController", domaincontrollerName);
                            insertDomainControllerName(domaincontrollerName, Long.parseLong(resourceId));
                            updateExisitingChildServers(resourceId, domaincontrollerName);
                            // The children are reread because updateExisitingChildServers changed
                            // the host controller column, and that column is part of every
                            // existingNodes key.
                            existingServers = getExisitingServers(resourceId);
                            Map<String, String> collectedData = as7.getHostControllerAndServersList(jbossUrl, returnProps);
                            tableData = getConfChildResourceData(collectedData, existingServers);
                            jbossconfInfo = as7.getJbossConfData(jbossUrl);
                        }
                    }
                }
            }
            // putAll runs last, so hm entries replace config entries that have the same key. If
            // the server was down and no new controller answered, the output holds only these
            // lines, because tableData is still empty.
            jbossconfInfo.putAll(hm);
            for (Map.Entry<String, String> entry : jbossconfInfo.entrySet()) {
                // Each entry becomes one key=value line. The order follows HashMap iteration and
                // is therefore unspecified.
                sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
            }
            sb.append(tableData);
            tableData = sb.toString();
        } else {
            // Single servers and servers outside domain mode take this branch. The collector's map
            // is returned with its xmlResponse adjusted, and AgentUtil then formats the whole map.
            hm = as7.startDatacollection(props);
            String xmlStr = hm.get("xmlResponse");
            // A response that starts with <DC is wrapped in an APP element. Example: <DC a="1"/>
            // becomes <APP><DC a="1"/></APP>, and any other response is left unchanged.
            if (xmlStr != null && xmlStr.indexOf("<DC") != -1 && xmlStr.startsWith("<DC")) {
                xmlStr = "<APP>" + xmlStr.substring(xmlStr.indexOf("<DC")) + "</APP>";
            }
            hm.put("xmlResponse", xmlStr);
            tableData = AgentUtil.getInstance().getResultString(hm);
        }
         return tableData;
    }

    /**
     * Checks credentials through a new remote collector after applying the proxy settings. A
     * returned error key is replaced by its localised text through FormatUtil. An exception is
     * reported under error as well, using its message or, if it has none, its string form.
     */
    public Properties CheckAuthentication(Properties props) {
        try {
            as7 = new JBoss7EUMDataCollector();
            updateProxyProperties(props);

            props = as7.CheckAuthentication(props);
            if(props.containsKey("error") && props.getProperty("error") != null) {
                props.setProperty("error", FormatUtil.getString(props.getProperty("error")));
            }
        } catch (Exception exp) {
            props.setProperty("error", exp.getMessage() != null ? exp.getMessage() : exp.toString());
            exp.printStackTrace();
        }
       return props;
    }

    /**
     * Reads the domain-mode rows of the server type whose DomainController column is null. It
     * builds one Properties per distinct host and port, holding the decoded password under
     * password and the remotely resolved controller name. It calls as7, so callMain must have set
     * that field first.
     */
    private HashMap<String, Properties> getJBossHCServersInfoFromDB() {
        HashMap<String, Properties> globalmap = new HashMap<String, Properties>();
        // The args table name comes from the server type id; a type id of N gives AM_ARGS_N.
        int baseid = Integer.parseInt(Constants.getTypeId("JBOSS-server"));
        String argsTable = "AM_ARGS_" + baseid;
        ResultSet rs = null;
        String hostname = "";
        String port = "";
        String resourceId = "";
        try {
            // The logged text leaves out the decoded password expression that the executed query
            // adds.
            AMLog.info("select * from "+argsTable+" where "+DBQueryUtil.escapeDBColumn("LaunchType")+"='DOMAIN' and "+DBQueryUtil.escapeDBColumn("DomainController")+" is null");
            rs = AMConnectionPool.executeQueryStmt("select *, " + DBQueryUtil.decode("password") + " AS pwd from " + argsTable + " where "+DBQueryUtil.escapeDBColumn("LaunchType")+"='DOMAIN' and "+DBQueryUtil.escapeDBColumn("DomainController")+" is null");
            while (rs.next()) {
                try {
                    Properties domainInfo = new Properties();
                    hostname = rs.getString("host");
                    port = rs.getString("port");
                    resourceId = rs.getString("resourceid");
                    // Rows resolved in an earlier run are skipped.
                    if (processedResources.contains(resourceId)) {
                        continue;
                    }
                    String ip = "";
                    String domainControllerName = "";
                    try {
                        // If the name lookup fails, ip stays empty, and the duplicate check and
                        // the existence query still run with that empty value.
                        ip = InetAddress.getByName(hostname).getHostAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only hostname-port keys are ever stored, so the ip check matches when an
                    // earlier row's host column holds the very address this row's host resolves
                    // to. Both rows then map to one entry, and the later row is dropped.
                    if (globalmap.containsKey(hostname + "-" + port) || globalmap.containsKey(ip + "-" + port)) {
                        continue;
                    }
                    domainInfo.setProperty("host", hostname);
                    domainInfo.setProperty("ip", ip);
                    domainInfo.setProperty("port", port);
                    domainInfo.setProperty("version", rs.getString("version"));
                    domainInfo.setProperty("CredentialDetails", rs.getString("CredentialDetails"));
                    domainInfo.setProperty("cmValue", rs.getString("cmValue"));
                    domainInfo.setProperty("sslenabled", rs.getString("sslenabled"));
                    domainInfo.setProperty("username", rs.getString("username"));
                    domainInfo.setProperty("password", rs.getString("pwd"));
                    domainControllerName = as7.getDomainControllerName(domainInfo);
                    domainInfo.setProperty("domainControllerName", domainControllerName);
                    // An entry is kept when the controller name is empty, so that callMain can see
                    // the unreachable controller. It is also kept when no row with this host or
                    // ip, this port and this controller name exists yet.
                    if("".equals(domainControllerName) || !checkIfAlreadyExist(hostname, port, domainControllerName, baseid, ip)){
                        globalmap.put(hostname + "-" + port, domainInfo);
                    }
                    // Only rows with a resolved name are marked as processed, so rows with an
                    // unreachable controller are read again on the next attempt.
                    if(!"".equals(domainControllerName)) {
                       processedResources.add(resourceId);
                    }
                } catch (Exception e) {
                    AMLog.debug("Failed to create map for Domain Controller for Host:Port :: " + hostname+":"+port+"   : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("Failed to get Domain Controller info for Host:Port :: " + hostname+":"+port+" : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return globalmap;
    }

    /**
     * Loads the children of a parent from the args table, joined with the managed object table and
     * the parent-child mapper. Each child is keyed hc||server||parentId and maps to a one-entry
     * map of resource name to display name. A failure is printed, and the result keeps whatever
     * rows were read before it.
     */
    private HashMap<String, HashMap<String, String>> getExisitingServers(String resid) {
        HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
        ResultSet rs = null;
        try {
            // The parent id is parsed as a long before it is placed in the SQL, so a non-numeric
            // resid throws and is caught, which gives an empty map.
            rs = AMConnectionPool.executeQueryStmt("select args."+DBQueryUtil.escapeDBColumn("HostController")+",args."+DBQueryUtil.escapeDBColumn("ServerName")+",mo.RESOURCENAME,mo.DISPLAYNAME from AM_ARGS_"+Constants.getTypeId("JBOSS-server")+" args,AM_ManagedObject mo, AM_PARENTCHILDMAPPER map where  mo.resourceid  = map.childid and mo.type = 'JBOSS-server' and args."+DBQueryUtil.escapeDBColumn("resourceid")+" = map.childid and map.parentid = "+Long.parseLong(resid));
            while (rs.next()) {
                String hc = rs.getString(1);
                String server = rs.getString(2);
                String resName = rs.getString(3); 
                String dispName = rs.getString(4); 
                 HashMap<String, String> hm = new HashMap<String, String>();
                 hm.put(resName, dispName);
                 // Example: host controller hc1, server srvA and parent 10001 give the key
                 // hc1||srvA||10001. getConfChildResourceData builds keys in the same form to find
                 // matches.
                 String hcServerName = (hc + KEY_DELIMITER + server + KEY_DELIMITER + resid);
                 result.put(hcServerName, hm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return result;
    }

    /**
     * Sets the HostController column of every child of parentId to the new controller name in one
     * batch, and records each child's server name in domainChildMapper. It then renames the
     * children's resources, a step reached only if the batch did not throw.
     */
    private void updateExisitingChildServers(String parentId, String domainControllerName) {
        PreparedStatement ps = null;
        PreparedStatement updateStatement = null;
        ResultSet rs = null;
        String selectQuery = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("ServerName") + " FROM  AM_ARGS_" + Integer.parseInt(Constants.getTypeId("JBOSS-server")) + " AS JBOSS_ARGS JOIN AM_PARENTCHILDMAPPER AS PCM ON PCM.CHILDID=JBOSS_ARGS.RESOURCEID AND PCM.PARENTID=?";
        String updateArgsQuery = "UPDATE AM_ARGS_" + Integer.parseInt(Constants.getTypeId("JBOSS-server")) + " SET " + DBQueryUtil.escapeDBColumn("HostController") + " = ? WHERE RESOURCEID=?";
        try {
            // A new map on each call keeps the children of an earlier parent out of the rename
            // step.
            domainChildMapper = new HashMap<Long, String>();
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setLong(1, Long.parseLong(parentId));
            rs = AMConnectionPool.executeQuery(ps);
            updateStatement = AMConnectionPool.getPreparedStatement(updateArgsQuery);
            while (rs.next()) {
                Long childId = rs.getLong("RESOURCEID");
                String serverName = rs.getString("SERVERNAME");
                domainChildMapper.put(childId, serverName);
                updateStatement.setString(1, domainControllerName);
                updateStatement.setLong(2, childId);
                updateStatement.addBatch();
            }
            AMConnectionPool.executeBatch(updateStatement);
            AMLog.debug("JBoss7DataCollector :: updateExisitingChildServers() :: Update Successful. Going to update ResourceNames in AM_ManagedObject");
            updateResourceNameForExistingChildServers(parentId, domainControllerName);
        } catch (Exception e) {
            AMLog.debug("JBoss7DataCollector :: updateExisitingChildServers() :: Exception while updating child servers :: Error message - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(updateStatement);
        }
    }

    /**
     * Batches one resource name per child recorded in domainChildMapper, built as
     * controller_server_parent. Example: controller dc1, server srvA and parent 10001 give
     * dc1_srvA_10001.
     */
    private void updateResourceNameForExistingChildServers(String parentId, String domainControllerName) {
        PreparedStatement updateStatement = null;
        String updateQuery = "UPDATE AM_MANAGEDOBJECT SET RESOURCENAME=? WHERE RESOURCEID=?";
        try {
            updateStatement = AMConnectionPool.getPreparedStatement(updateQuery);
            for (long childId : domainChildMapper.keySet()) {
                String serverName = domainChildMapper.get(childId);
                updateStatement.setString(1, domainControllerName + "_" + serverName + "_" +parentId);
                updateStatement.setLong(2, childId);
                updateStatement.addBatch();
            }
            AMConnectionPool.executeBatch(updateStatement);
            AMLog.debug("JBoss7DataCollector :: updateResourceNameForExistingChildServers() :: Update Successful");
        } catch (Exception e) {
            AMLog.debug("JBoss7DataCollector :: updateResourceNameForExistingChildServers() :: Exception while updating child servers :: Error message - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(updateStatement);
        }
    }
    /**
     * Returns one hc_server_parent string for each child of parentId that is listed in
     * AM_UnManagedNodes. These strings are compared with resource names in
     * getConfChildResourceData.
     */
    private ArrayList<String> getUnManagedNodesList(String parentId) {
        String query = "select args."+DBQueryUtil.escapeDBColumn("HostController")+",args."+DBQueryUtil.escapeDBColumn("ServerName")+" FROM AM_ARGS_" + Constants.getTypeId("JBOSS-server") + " args, AM_PARENTCHILDMAPPER pcmap,AM_UnManagedNodes where args."+DBQueryUtil.escapeDBColumn("resourceid")+"=pcmap.CHILDID and AM_UnManagedNodes.RESID=args."+DBQueryUtil.escapeDBColumn("resourceid")+" and pcmap.PARENTID = " + Long.parseLong(parentId);
        ArrayList<String> unmanagedNodes = new ArrayList<String>();
        ArrayList unmanagedList = DBUtil.getRows(query);
        for (int i = 0; i < unmanagedList.size(); i++) {
            ArrayList eachROW = (ArrayList) unmanagedList.get(i);
            // Example: host controller hc1, server srvA and parent 10001 give hc1_srvA_10001. Only
            // resource names in exactly this form are matched by the contains checks.
            String temp = eachROW.get(0)+"_"+eachROW.get(1)+"_"+parentId;
            unmanagedNodes.add(temp);
        }
        return unmanagedNodes;

    }

    /**
     * Builds the child resource table in this order: a start marker, a header row, one
     * pipe-separated row per server reported in collectedData, one row per stored child that was
     * not reported, and an end marker. The last column says whether the child is to be managed.
     * existingNodes is modified in place, because matched keys are removed so the leftovers can be
     * found.
     */
    private String getConfChildResourceData(Map collectedData, HashMap<String, HashMap<String, String>> existingNodes) {
        StringBuilder toReturn = new StringBuilder();
        String parentId = returnProps.getProperty("resourceid");
        String hostname = returnProps.getProperty("host");
        ArrayList<String> unManagedNodesList = getUnManagedNodesList(parentId);
        // A missing filterEnabled parses as false, which leaves filterCondition at exclude and the
        // server list empty.
        boolean isFilterEnabled = Boolean.parseBoolean(returnProps.getProperty("filterEnabled"));
        String filterCondition = "exclude";
        String hcontroller = null;
        String servers = null;
        ArrayList<String> appServersArrList = new ArrayList<String>();
        if (isFilterEnabled) {
            filterCondition = returnProps.getProperty("filterCondition");
            // AppServers is a semicolon-separated list of hc:server1,server2 groups. Example:
            // "hc1:srvA, srvB;hc2:srvC" yields hc1:srvA, hc1:srvB and hc2:srvC. A group without a
            // colon is ignored.
            if (!(returnProps.getProperty("AppServers").trim().equals(""))) {
                for (String hControllerAndServer : returnProps.getProperty("AppServers").trim().split(";")) {
                    if (hControllerAndServer.indexOf(":") != -1) {
                        hcontroller = (hControllerAndServer.trim().split(":"))[0];
                        servers = (hControllerAndServer.trim().split(":"))[1];
                            for (String server : servers.trim().split(",")) {
                                appServersArrList.add(hcontroller + ":" + server.trim());
                            }
                    }
                }
            }
        }
        // Every row below follows this column order, and each child row gives false for both
        // allowEdit and isDmgr.
        toReturn.append("<--childresource JBOSS-server starts-->\n");
        toReturn.append("Resource Name|Display Name|@Argument-allowEdit|@Argument-isDmgr|@Argument-HostController|@Argument-ServerName|Manage Child\n");
        try {
            String resName = "";
            String dispName = "";
            Iterator<String> itr = collectedData.keySet().iterator();
            while (itr.hasNext()) {
                String hcName = itr.next();
                ArrayList<String> serversList = (ArrayList) collectedData.get(hcName);
                for (String server : serversList) {
                    // An exact match on hc||server||parent reuses the stored resource and display
                    // names.
                    if (existingNodes.containsKey(hcName + KEY_DELIMITER + server + KEY_DELIMITER + parentId)) {
                        HashMap<String, String> hm = existingNodes.get(hcName + KEY_DELIMITER + server + KEY_DELIMITER + parentId);
                        Iterator<String> hmapKeys = hm.keySet().iterator();
                        if (hmapKeys.hasNext()) {
                            resName = hmapKeys.next();
                            dispName = hm.get(resName);
                        }
                    } else {
                        // HC rename detection: check if this server exists under a different HC
                        String renamedKey = findMatchingKeyByServerName(existingNodes, server, parentId);
                        if (renamedKey != null) {
                            // Reuse existing resource name since same server moved to a different HC
                            HashMap<String, String> renamedHm = existingNodes.get(renamedKey);
                            Iterator<String> renamedHmKeys = renamedHm.keySet().iterator();
                            if (renamedHmKeys.hasNext()) {
                                resName = renamedHmKeys.next();
                                dispName = renamedHm.get(resName);
                            }
                            // Remove old key so it is not listed again with the old HC
                            existingNodes.remove(renamedKey);
                            AMLog.debug("JBoss7DataCollector :: getConfChildResourceData() :: HC rename detected for server [" + server + "] - old key: " + renamedKey + ", new HC: " + hcName);
                        } else {
                            // New server
                            resName = hcName + "_" + server + "_" + parentId;
                            dispName = hostname + "_" + hcName + "_" + server;
                        }
                    }
                    // When the filter list is not empty, include manages only the listed hc:server
                    // pairs and exclude manages every pair except them, with matching that ignores
                    // case. Example: under include, a list holding hc1:srvA makes HC1:SRVA true
                    // and hc1:srvB false. The unmanaged-node list is consulted only when no filter
                    // applies.
                    if (isFilterEnabled && appServersArrList.size() > 0) {
                        if (filterCondition.equals("include")) {
                            if (containsCaseInsensitive(hcName+":"+server,appServersArrList)) {
                                toReturn.append(resName + "|" + dispName + "|false|false|" + hcName + "|" + server + "|true\n");
                            } else {
                                toReturn.append(resName + "|" + dispName + "|false|false|" + hcName + "|" + server + "|false\n");
                            }
                        }
                        if (filterCondition.equals("exclude")) {
                            if (!containsCaseInsensitive(hcName+":"+server,appServersArrList)) {
                                toReturn.append(resName + "|" + dispName + "|false|false|" + hcName + "|" + server + "|true\n");
                            } else {
                                toReturn.append(resName + "|" + dispName + "|false|false|" + hcName + "|" + server + "|false\n");
                            }
                        }
                    } else if (unManagedNodesList != null && unManagedNodesList.contains(resName)) {
                        toReturn.append(resName + "|" + dispName + "|false|false|" + hcName + "|" + server + "|false\n");
                    } else {
                        toReturn.append(resName + "|" + dispName + "|false|false|" + hcName + "|" + server + "|true\n");
                    }
                    // Removing the matched key leaves only the stored children that were not
                    // reported this time, and the loop below lists those.
                    if (existingNodes.containsKey(hcName + KEY_DELIMITER + server + KEY_DELIMITER + parentId)) {
                        existingNodes.remove(hcName + KEY_DELIMITER + server + KEY_DELIMITER + parentId);
                    }
                }
            }
            // Stored children missing from the remote list are still listed. They keep their
            // stored names, and their managed flag comes from the unmanaged list, so the table
            // does not drop them.
            if (existingNodes.size() > 0) {
                Iterator<String> existingServers = existingNodes.keySet().iterator();
                while (existingServers.hasNext()) {
                    String hcServerName = existingServers.next();
                    HashMap<String, String> hMap = existingNodes.get(hcServerName);
                    Iterator<String> hmapKeys = hMap.keySet().iterator();
                    if (hmapKeys.hasNext()) {
                        resName = hmapKeys.next();
                        dispName = hMap.get(resName);
                        // Splits the key on the literal || delimiter, so part 0 is the host
                        // controller and part 1 is the server. Example: hc1||srvA||10001 gives hc1
                        // and srvA.
                        String[] hcsrvArr = hcServerName.split("\\|\\|");
                        if (unManagedNodesList != null && unManagedNodesList.contains(resName)) {
                            toReturn.append(resName + "|" + dispName + "|false|false|" + hcsrvArr[0] + "|" + hcsrvArr[1] + "|false\n");
                        } else {
                            toReturn.append(resName + "|" + dispName + "|false|false|" + hcsrvArr[0] + "|" + hcsrvArr[1] + "|true\n");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the partial table still receives its end marker.
            e.printStackTrace();
        }
        toReturn.append("<--childresource JBOSS-server ends-->");
        return toReturn.toString();
    }

    /**
     * Returns true if the args table for resTypeId has a row whose host equals either hostname or
     * ip, with this port and this domain controller name. A type id of -1, an empty result or a
     * query failure gives false.
     */
    public boolean checkIfAlreadyExist(String hostname, String port, String dcName, int resTypeId, String ip) {
        ResultSet rs1 = null;
        String q1 = "";
        PreparedStatement ps = null;
        try {
            if (resTypeId == -1) {
                return false;
            }
            q1 = "select * from AM_ARGS_"+resTypeId+" where ("+DBQueryUtil.escapeDBColumn("host")+"= ? or "+DBQueryUtil.escapeDBColumn("host")+"= ? ) and "+DBQueryUtil.escapeDBColumn("port")+"= ? and "+DBQueryUtil.escapeDBColumn("DomainController")+"=?";
            ps = AMConnectionPool.getPreparedStatement(q1);
            ps.setString(1, hostname);
            ps.setString(2, ip);
            ps.setString(3, port);
            ps.setString(4, dcName);
            rs1 = AMConnectionPool.executeQuery(ps);
            if(rs1.next()){
                return true;
            } else{
                return false;
            }
        } catch (Exception ex) {
            AMLog.debug("JBoss7DataCollector: checkIfAlreadyExist() query=" + q1 + " : Exception :" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
        }
        return false;
    }

    /**
     * Creates a parent domain monitor for one host and port, unless a row with the same controller
     * name already exists there. It then adopts the other monitors on that endpoint as children
     * and clears their connection columns. On failure, returnProps is marked with a failed
     * authentication and a localised error.
     */
    private void createMOForDomainController(Properties monInfo) {
        int baseid = Integer.parseInt(Constants.getTypeId("JBOSS-server"));
        String host = "";
        String port = "";
        int resId = -1;
        String displayname = "";
        String dcName = "";
        String ip = "";
        host = monInfo.getProperty("host");
        ip = monInfo.getProperty("ip");
        port = monInfo.getProperty("port");
        dcName = monInfo.getProperty("domainControllerName");
        try {
            if (!monInfo.isEmpty()) {
                boolean isExists = checkIfAlreadyExist(host, port, dcName, baseid, ip);
                if (!isExists) {
                    // Example: host h1 and port 9990 give the display name
                    // h1_9990_DomainController.
                    displayname = host + "_" + port + "_DomainController";
                    AMLog.debug("JBoss Domain Controller MO Creation for : " + monInfo.getProperty("host") + ":" + monInfo.getProperty("port"));
                    CreateNewMo inf = new CreateNewMo();
                    String montype = "JBOSS-server";
                    String dcclass = "com.adventnet.appmanager.server.framework.appserver.APPServerDataCollector"; //No I18N
                    String basetype = "Script Monitor"; //No I18N
                    String amcreated = "YES";
                    String dctype = "JAVACLASS"; //No i18n
                    String UserName = monInfo.getProperty("username");
                    String Password = monInfo.getProperty("password");
                    String sslEnabled = monInfo.getProperty("sslenabled");
                    String credDetails = monInfo.getProperty("CredentialDetails");
                    String cmval = monInfo.getProperty("cmValue");
                    String version = monInfo.getProperty("version");
                    String addtoapplication = "";
                    String[] selMonitorGroups = null;
                    String launchType = "DOMAIN";
                    Properties authres = new Properties();
                    // The arguments mark the monitor as a domain-mode parent with editing allowed,
                    // filtering off with condition exclude, and an authresult of passed.
                    Properties domainargs = new Properties();
                    domainargs.put("displayname", displayname);
                    domainargs.put("montype", montype);
                    domainargs.put("host", host);
                    domainargs.put("port", port);
                    domainargs.put("baseid", String.valueOf(baseid));
                    domainargs.put("basetype", basetype);
                    domainargs.put("amcreated", amcreated);
                    domainargs.put("dcclass", dcclass);
                    domainargs.put("dctype", dctype);
                    domainargs.put("username", UserName);
                    domainargs.put("password", Password);
                    domainargs.put("LaunchType", launchType);
                    domainargs.put("allowEdit", String.valueOf(true));
                    domainargs.put("DomainController", dcName);
                    domainargs.put("isDmgr", String.valueOf(true));
                    domainargs.put("dcsuccess", String.valueOf(true));
                    domainargs.put("filterEnabled", String.valueOf(false));
                    domainargs.put("filterCondition", "exclude");
                    domainargs.put("sslenabled", sslEnabled);
                    domainargs.put("CredentialDetails", credDetails);
                    domainargs.put("cmValue", cmval);
                    domainargs.put("version", version);
                    domainargs.put("isParent", String.valueOf(true));
                    domainargs.put("agentId", String.valueOf(-1));
                    domainargs.put("dcstarted", String.valueOf(2));
                    if (addtoapplication != null) {
                        domainargs.put("addtoapplication", addtoapplication);
                    }
                    if (selMonitorGroups != null) {
                        domainargs.put("selectedMonitorGroupsId", selMonitorGroups);
                    }
                    authres.put("authentication", "passed");
                    if (authres != null) {
                        domainargs.put("authresult", authres);
                    }
                    // The returned id becomes the parent of every other row on the same host and
                    // port. Mapping must run before the child columns are cleared, because both
                    // steps find children by host and port, and clearing blanks those columns.
                    resId = inf.createMo(domainargs);
                    AMLog.debug("JBoss cluster : Domain Controller resId=" + resId + "for " + host + ":" + port);
                    UpdateParentChildMappingTables(resId, host, port, baseid);
                    updateExistingChildmonitors(resId, host, port, baseid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            returnProps.put("authentication", "failed");
            returnProps.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
        }
    }

    /**
     * Blanks the host, port, version, launch type, controller, filter, credential and username
     * columns on every other row with this host and port, leaving the parent row untouched. Only
     * the prepared statement is executed; query is built just for the log line.
     */
    private void updateExistingChildmonitors(int parentid, String host, String port, int resTypeId) {
        String query = "update AM_ARGS_" + resTypeId + " set " + DBQueryUtil.escapeDBColumn("host") + "='', " + DBQueryUtil.escapeDBColumn("version") + "='', " + DBQueryUtil.escapeDBColumn("port") + "='', " + DBQueryUtil.escapeDBColumn("LaunchType") + "='', " + DBQueryUtil.escapeDBColumn("DomainController") + "='', " + DBQueryUtil.escapeDBColumn("filterEnabled") + "='', " + DBQueryUtil.escapeDBColumn("filterCondition") + "='', " + DBQueryUtil.escapeDBColumn("AppServers") + "='', " + DBQueryUtil.escapeDBColumn("CredentialDetails") + "='', " + DBQueryUtil.escapeDBColumn("cmValue") + "='', " + DBQueryUtil.escapeDBColumn("sslenabled") + "='', " + DBQueryUtil.escapeDBColumn("username") + "='' where " + DBQueryUtil.escapeDBColumn("host") + "='" + host + "' and " + DBQueryUtil.escapeDBColumn("port") + "='" + port + "' and " + DBQueryUtil.escapeDBColumn("resourceid") + " != " + parentid;
        String psQuery = "update AM_ARGS_" + resTypeId + " set " + DBQueryUtil.escapeDBColumn("host") + "='', " + DBQueryUtil.escapeDBColumn("version") + "='', " + DBQueryUtil.escapeDBColumn("port") + "='', " + DBQueryUtil.escapeDBColumn("LaunchType") + "='', " + DBQueryUtil.escapeDBColumn("DomainController") + "='', " + DBQueryUtil.escapeDBColumn("filterEnabled") + "='', " + DBQueryUtil.escapeDBColumn("filterCondition") + "='', " + DBQueryUtil.escapeDBColumn("AppServers") + "='', " + DBQueryUtil.escapeDBColumn("CredentialDetails") + "='', " + DBQueryUtil.escapeDBColumn("cmValue") + "='', " + DBQueryUtil.escapeDBColumn("sslenabled") + "='', " + DBQueryUtil.escapeDBColumn("username") + "='' where " + DBQueryUtil.escapeDBColumn("host") + "= ? and " + DBQueryUtil.escapeDBColumn("port") + "= ? and " + DBQueryUtil.escapeDBColumn("resourceid") + " != ? ";
        AMLog.info("JBoss7DataCollector : updateExistingChildmonitors():" + query);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(psQuery);
            ps.setString(1, host);
            ps.setString(2, port);
            ps.setLong(3, parentid);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            AMLog.debug("JBoss7DataCollector : updateExistingChildmonitors() failed : " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * For each other row on this host and port, links that row to the parent in the parent-child
     * and RCA mapper tables, records its new resource name hc_server_parent, and groups its server
     * under its host controller. Afterwards it updates the resource names and allowEdit, and sets
     * the parent's filter to include exactly the adopted servers.
     */
    private void UpdateParentChildMappingTables(int parentid, String host, String port, int resTypeId) {
        int childid = -1;
        ResultSet rs = null;
        StringBuilder resourceName = new StringBuilder();
        HashMap<String, String> resNameMap = new HashMap<String, String>();
        HashMap<String, String> appServerListMap = new HashMap<String, String>();
        Vector<String> childidsVec = new Vector<String>();
        String qry = "select " + DBQueryUtil.escapeDBColumn("HostController") + "," + DBQueryUtil.escapeDBColumn("ServerName") + "," + DBQueryUtil.escapeDBColumn("resourceid") + " from AM_ARGS_" + resTypeId + " where " + DBQueryUtil.escapeDBColumn("host") + "='" + host + "' and " + DBQueryUtil.escapeDBColumn("port") + "='" + port + "' and " + DBQueryUtil.escapeDBColumn("resourceid") + " != " + parentid;
        String psQuery = "select " + DBQueryUtil.escapeDBColumn("HostController") + "," + DBQueryUtil.escapeDBColumn("ServerName") + "," + DBQueryUtil.escapeDBColumn("resourceid") + " from AM_ARGS_" + resTypeId + " where " + DBQueryUtil.escapeDBColumn("host") + "= ? and " + DBQueryUtil.escapeDBColumn("port") + "=? and " + DBQueryUtil.escapeDBColumn("resourceid") + " != ?";
        AMLog.debug("JBoss7DataCollector : UpdateParentChildMapping():" + qry);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(psQuery);
            ps.setString(1, host);
            ps.setString(2, port);
            ps.setLong(3, parentid);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childid = Integer.parseInt(rs.getString(3));
                try {
                    // Skips a parent id of -1 and the parent's own row. A failure for one child is
                    // logged without stopping the others.
                    if (parentid != -1 && parentid != childid) {
                        childidsVec.add("" + childid);
                        resourceName = new StringBuilder().append(rs.getString(1)).append("_").append(rs.getString(2)).append("_").append(parentid);
                        // Example: rows hc1/srvA, hc1/srvB and hc2/srvC give hc1 mapped to
                        // srvA,srvB and hc2 mapped to srvC.
                        if (appServerListMap.containsKey(rs.getString(1))) {
                            String tempServerList = appServerListMap.get(rs.getString(1));
                            tempServerList = tempServerList + "," + rs.getString(2);
                            appServerListMap.put(rs.getString(1), tempServerList);
                        } else {
                            appServerListMap.put(rs.getString(1), rs.getString(2));
                        }
                        resNameMap.put("" + childid, resourceName.toString());
                        DBUtil.insertParentChildMapper(parentid, childid);
                        insertRCAMapper(parentid, 309, childid, 309);
                    }
                } catch (Exception ex) {
                    AMLog.debug("JBoss7DataCollector : UpdateParentChildMapping() failed : " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // These updates run after the result set is closed, and they run even if the query failed.
        UpdateDependentTables(resNameMap, childidsVec, resTypeId);
        updateAppServerListForParent(appServerListMap, parentid, resTypeId);
    }

    /**
     * Inserts one four-value row built from the arguments into AM_RCAMAPPER. A failure is only
     * printed.
     */
    private void insertRCAMapper(int parentid, int parentAttrId, int childid, int childAttrId) {
        String rcamapperQry = "insert into AM_RCAMAPPER values (" + parentid + "," + parentAttrId + "," + childid + "," + childAttrId + ")";
        try {
            AMConnectionPool.executeUpdateStmt(rcamapperQry);
            AMLog.debug("insertRCAMapper : rcamapperQry :" + rcamapperQry);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Sets each child's resource name, using a separate prepared statement per child, then sets
     * allowEdit to false for all child ids in one statement whose condition is built by
     * DBUtil.getCondition.
     */
    private void UpdateDependentTables(HashMap<String, String> resNameMap, Vector<String> childids, int baseid) {
        String qry = "update AM_ManagedObject set RESOURCENAME=? where AM_ManagedObject.RESOURCEID = ?";
        Iterator<String> hmapKeys = resNameMap.keySet().iterator();
        PreparedStatement ps = null;
        while (hmapKeys.hasNext()) {
            String childid = hmapKeys.next();
            String resName = resNameMap.get(childid);
            try {
                ps = AMConnectionPool.getPreparedStatement(qry);
                ps.setString(1, resName);
                ps.setLong(2, Long.parseLong(childid));
                ps.executeUpdate();
                AMLog.debug("Update AM_ManagedObject Resourcename : qry :" + qry + " resourcename : " + resName+" resourceid : "+childid);
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        qry = "update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("allowEdit") + "='false' where " + DBUtil.getCondition("resourceid", childids);
        AMLog.debug("UpdateAMArgsTable : qry :" + qry);
        try {
            AMConnectionPool.executeUpdateStmt(qry);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Turns filtering on with condition include and the grouped server list, so the parent manages
     * the adopted servers. The qry string is built only for the log line.
     */
    private void updateAppServerListForParent(HashMap<String, String> appServerListMap, int parentid, int baseid) {
        String appServerList = getAppServerList(appServerListMap);
        String qry = "update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("filterEnabled") + "='true'," + DBQueryUtil.escapeDBColumn("filterCondition") + "='include'," + DBQueryUtil.escapeDBColumn("AppServers") + "='" + appServerList + "' where " + DBQueryUtil.escapeDBColumn("resourceid") + " = " + parentid;
        AMLog.debug("updateAppServerListForParent :: qry :" + qry);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("filterEnabled") + "='true'," + DBQueryUtil.escapeDBColumn("filterCondition") + "='include'," + DBQueryUtil.escapeDBColumn("AppServers") + "= ? where " + DBQueryUtil.escapeDBColumn("resourceid") + " = ?");
            ps.setString(1, appServerList);
            ps.setInt(2, parentid);
            ps.executeUpdate();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Joins the groups as hc:servers separated by semicolons, the same format that
     * getConfChildResourceData parses from AppServers. Example: hc1 mapped to srvA,srvB and hc2
     * mapped to srvC give hc1:srvA,srvB;hc2:srvC, in HashMap order. An empty map gives an empty
     * string.
     */
    private String getAppServerList(HashMap<String, String> appServerListMap) {
        Iterator<String> hmapKeys = appServerListMap.keySet().iterator();
        int i = 0;
        String appServerList = "";
        while (hmapKeys.hasNext()) {
            String hcName = hmapKeys.next();
            String serversList = appServerListMap.get(hcName);
            String temp = hcName + ":" + serversList;
            if (i > 0) {
                appServerList = appServerList + ";" + temp;
            } else {
                appServerList = temp;
            }
            i++;
        }
        return appServerList;
    }

    /**
     * Copies host into HostName before ProxyUtil reads props. Properties.setProperty throws on a
     * null value, so host must be present.
     */
    private void updateProxyProperties(Properties props) {
        props.setProperty("HostName", props.getProperty("host"));
        ProxyUtil.setProxyDetails(props);
    }

    /**
     * Performs case-insensitive exact match check of a String in an ArrayList.
     *
     * @param strToCompare the String to compare
     * @param list the ArrayList of Strings to check against
     * @return true if list contains strToCompare (case-insensitive), false otherwise
     */
    private boolean containsCaseInsensitive(String strToCompare, ArrayList<String> list) {
        // Scans the list in order and stops at the first match, so an empty list gives false.
        for (String str : list) {
            if (str.equalsIgnoreCase(strToCompare)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds a matching key in existingNodes by server name, ignoring the old HC.
     * This is used to detect HC renames where the old key (hc||server||parentId)
     * no longer matches due to HC changes.
     *
     * @param existingNodes The map of existing nodes (key: hc||server||parentId)
     * @param serverName The server name to search for
     * @param parentId The parent resource ID
     * @return The matching key if found, null otherwise
     */
    private String findMatchingKeyByServerName(HashMap<String, HashMap<String, String>> existingNodes, String serverName, String parentId) {
        // Example: server srvA and parent 10001 give the suffix ||srvA||10001, which matches the
        // old key hc0||srvA||10001. Because the suffix starts with the delimiter, a server named
        // xsrvA does not match.
        String keySuffix = KEY_DELIMITER + serverName + KEY_DELIMITER + parentId;
        for (String key : existingNodes.keySet()) {
            if (key.endsWith(keySuffix)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Updates the DomainController column of the existing args row for resourceId and inserts no
     * row. Errors are only printed.
     */
    private void insertDomainControllerName(String domainControllerName, long resourceId) {
        int baseid = Integer.parseInt(Constants.getTypeId("JBOSS-server"));
        String query = "Update AM_ARGS_" + baseid + " set " + DBQueryUtil.escapeDBColumn("DomainController") + " = ? where " + DBQueryUtil.escapeDBColumn("resourceid") + " = ? ";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, domainControllerName);
            ps.setLong(2, resourceId);
            ps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
