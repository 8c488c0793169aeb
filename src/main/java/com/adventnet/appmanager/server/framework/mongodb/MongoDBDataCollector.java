/*
 * Connects the monitoring framework to MongoDB through MongoEUMDataCollector. discover hands the
 * configuration to a PortDataCollector and converts its map to Properties, and callMain checks the
 * resource id and port before running data collection and turning the result into a string.
 * CheckAuthentication checks the port, runs the collector's discover, and on success expands a
 * replica set or sharded cluster into candidate member hosts. Each host whose hostname and port
 * are already in the MongoDB argument table is skipped, and the rest are probed with
 * checkConnection to build activeHosts. When sslenabled parses as true, both entry points first
 * add the truststore password to the same props object, which every later step reads and writes.
 */
package com.adventnet.appmanager.server.framework.mongodb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.mongodb.datacollection.MongoEUMDataCollector;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Implements both the custom data-collection and discovery contracts and holds no fields, so each
 * call builds its own collector objects.
 */
public class MongoDBDataCollector implements CustomDCInf, DiscoveryInterface {

    @Override
    public Properties discover(Properties config) {
        // Port-level discovery is delegated, and AgentUtil converts the raw HashMap into the
        // Properties that DiscoveryInterface must return.
        HashMap discoveryResult = new PortDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        return toreturn;
    }

    @Override
    public String callMain(Properties props) {
        String workingDir = "";
        // The working directory is the parent of the absolute AIM root path; it is put into props
        // before the props are logged and passed to the collector.
        if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) { //No I18N
            workingDir = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
            props.put("workingdirectory", workingDir);
        } else {
            workingDir = new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
            props.put("workingdirectory", workingDir);
        }
        AMLog.debug("<=============== MongoDB callMain Props ==============>");
        ConfMonitorUtil.getInstance().printConfprops(props);
        AMLog.debug("<=============== MongoDB callMain Props ==============>");
        StringBuffer mongodbData = new StringBuffer();
        String resourceID = (String) props.get("resourceid");
        // A null or empty resourceid ends collection early, returning newline-separated key=value
        // lines with availability 0 and an error code.
        if (resourceID == null || resourceID.length() == 0) {
            mongodbData.append("script_availability=0\n");
            mongodbData.append("script_message=Resource ID is not available\n");
            mongodbData.append("custom_dc_error_message=Resource ID is not available\n");
            mongodbData.append("custom_dc_error_code=error\n");
            return mongodbData.toString();
        }
        int port = 0;
        // A value such as "27x17" throws NumberFormatException and returns an error report instead
        // of collecting; a missing port also lands here, since parseInt(null) throws the same
        // exception.
        try {
            port = Integer.parseInt((String) props.get("port"));
        } catch (NumberFormatException ex) {
            AMLog.debug("MongoDB : Invalid port :" + props.get("port"));
            ex.printStackTrace();
            mongodbData.append("script_availability=1\n");
            mongodbData.append("script_message=Port number is wrong\n");
            mongodbData.append("custom_dc_error_message=Port number is wrong\n");
            mongodbData.append("custom_dc_error_code=error\n");
            return mongodbData.toString();
        }
        MongoEUMDataCollector mdc = new MongoEUMDataCollector();
        String sslEnabled = (String) props.get("sslenabled");
        // Boolean.parseBoolean is true only for "true" in any case, so a missing or any other
        // sslenabled value skips the keystore step.
        if (Boolean.parseBoolean(sslEnabled)) {
            getKeystoreDetails(props);
        }
        // The collector is given the full props, including workingdirectory and any
        // keystorepassword, and AgentUtil serializes its map result into the returned string.
        HashMap hm = mdc.startDatacollection(props);
        String tableData = AgentUtil.getInstance().getResultString(hm);
        return tableData;
    }

    /**
     * Adds the APM truststore password to the caller's props under keystorepassword and returns
     * nothing, so it must run before the collector is called.
     */
    public void getKeystoreDetails(Properties props) {
        props.put("keystorepassword", AMSecurityUtil.getAPMTrustStorePassword());
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        ConfMonitorUtil.getInstance().printConfprops(props);
        int port = 0;
        try {
            // On a bad port the same props object is returned with authentication=failed and a
            // localized port error, and the collector is never contacted.
            port = Integer.parseInt((String) props.get("port"));
        } catch (NumberFormatException ex) {
            AMLog.debug("MongoDB : Invalid port :" + props.get("port"));
            ex.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String) props.get("port")}));
            return props;
        }
        MongoEUMDataCollector mdc = new MongoEUMDataCollector();
        String sslEnabled = (String) props.get("sslenabled");
        if (Boolean.parseBoolean(sslEnabled)) {
            getKeystoreDetails(props);
        }
        HashMap returnedValues = mdc.discover(props);
        // Merging overwrites keys of the same name, so authentication, error and the serverStatus,
        // listshards and getShardMap JSON strings read below can come from this call.
        props.putAll(returnedValues);
        if (props.get("authentication") != null && props.get("authentication").equals("failed")) {
            // A non-empty error other than the generic authentication key is treated as a message
            // key and localized; otherwise a MongoDB message is built from hostname and port.
            if (props.get("error") != null && !"".equals(props.get("error")) && !"am.webclient.discovery.host.authentication.text2".equals(props.get("error"))) {
                props.put("error", FormatUtil.getString(props.getProperty("error")));
            } else {
                props.put("error", FormatUtil.getString("am.webclient.discovery.mongodb.error", new String[]{(String) props.get("hostname"), (String) props.get("port")}));
            }
            return props;
        }
        try {
            // code for getting list of rs hosts and port
            if (props.get("discoverchildren") != null && props.getProperty("discoverchildren").equals("Yes")) {
                AMLog.debug("inside discover children");
                String ss = (String) props.remove("serverStatus");
                Hashtable ssHash = (Hashtable) JSONUtil.getObject(ss);
                String process = (String) ssHash.get("process");
                props.put("process", process);
                // Any process name containing mongod, e.g. "/usr/bin/mongod", becomes plain mongod
                // so the equality checks below match; "mongos" does not contain it and reaches the
                // second branch.
                if (process != null && process.contains("mongod")) {
                    process = "mongod";
                    props.put("process", process);
                }

                if (process.equals("mongod")) {
                    // For a replica-set member, repl.hosts lists host:port entries, and the one
                    // equal to repl.me is removed so the node being added is not probed again as a
                    // child.
                    Hashtable replHash = (Hashtable) ssHash.get("repl");
                    if (replHash != null && replHash.get("hosts") != null) {
                        ArrayList hosts = (ArrayList) replHash.get("hosts");
                        if (replHash.get("me") != null) {
                            String me = (String) replHash.get("me");
                            hosts.remove(me);
                        }
                        props.put("hosts", hosts);
                    }
                    // The shard strings are dropped here because only the mongos branch reads
                    // them.
                    props.remove("listshards");
                    props.remove("getShardMap");
                } else if (process.equals("mongos")) {
                    String ls = (String) props.remove("listshards");
                    Hashtable lsHash = (Hashtable) JSONUtil.getObject(ls);
                    AMLog.debug("lsHash = " + lsHash);
                    HashMap<String, ArrayList> shardHash = new HashMap<String, ArrayList>();
                    ArrayList hosts = new ArrayList();
                    ArrayList shards = (ArrayList) lsHash.get("shards");
                    Iterator itt = shards.iterator();
                    while (itt.hasNext()) {
                        Hashtable eachShard = (Hashtable) itt.next();
                        AMLog.debug("eachShard = " + eachShard);
                        String shardName = (String) eachShard.get("_id");
                        String host = (String) eachShard.get("host");
                        AMLog.debug("each host = " + host);
                        // A shard host is either name/h1:p1,h2:p2 or one host:port; e.g.
                        // rs0/a:27017,b:27018 adds a:27017 and b:27018 to hosts and maps rs0 to
                        // that pair in shardHash, while c:27019 is only added to hosts.
                        int ind = host.indexOf("/");
                        if (ind != -1) {
                            String shname = host.substring(0, ind); // the name of the replicaset
                            String rs = host.substring(ind + 1); // all ips of the replicaset
                            String[] r1 = rs.split(",");
                            ArrayList replSet = new ArrayList();
                            for (int i = 0, size = r1.length; i < size; i++) {
                                hosts.add(r1[i]);
                                replSet.add(r1[i]);
                            }
                            shardHash.put(shname, replSet);
                        } else {
                            hosts.add(host);
                        }
                    }
                    String gs = (String) props.remove("getShardMap");
                    Hashtable gsHash = (Hashtable) JSONUtil.getObject(gs);
                    AMLog.debug("gsHash = " + gsHash);
                    Hashtable map = (Hashtable) gsHash.get("map");
                    String config = (String) map.get("config");
                    AMLog.debug("config = " + config);
                    // The string under map.config becomes one more hosts entry, so it is probed
                    // together with the shard members.
                    hosts.add(config);
                    AMLog.debug("shardReplHash = " + shardHash);
                    props.put("hosts", hosts);
                    props.put("shardReplHash", shardHash);
                }
            }
            // A hosts list may also arrive in the original props when child discovery is off; any
            // hosts list marks the result as not single.
            if (props.get("hosts") != null) {
                props.put("single", "No");
                ArrayList activeHosts = new ArrayList();
                ArrayList hosts = (ArrayList) props.get("hosts");
                if (!hosts.isEmpty()) {
                    Iterator itt = hosts.iterator();
                    while (itt.hasNext()) {
                        String hh = (String) itt.next();
                        // Each entry is split at the first colon, e.g. db1:27017 gives db1 and
                        // 27017; an entry with no colon throws, which the outer catch turns into
                        // failed authentication.
                        int index = hh.indexOf(":");
                        String h1 = hh.substring(0, index);
                        String p1 = hh.substring(index + 1);
                        boolean isExists = checkIfAlreadyExist(h1, p1);
                        // Already monitored entries are skipped, and only those where
                        // checkConnection succeeds are kept, each at most once.
                        if (!isExists) {
                            boolean status = mdc.checkConnection(h1, p1, props);
                            if (status && !activeHosts.contains(hh)) {
                                activeHosts.add(hh);
                            }
                        }
                    }
                }
                AMLog.debug("activeHosts = " + activeHosts);
                AMLog.debug("<=============== MongoDB checkAuth original Props ==============>");
                ConfMonitorUtil.getInstance().printConfprops(props);
                AMLog.debug("<=============== MongoDB checkAuth original Props ==============>");
                props.put("activeHosts", activeHosts);
                AMLog.debug("<=============== MongoDB checkAuth modified Props ==============>");
                ConfMonitorUtil.getInstance().printConfprops(props);
                AMLog.debug("<=============== MongoDB checkAuth modified Props ==============>");
            }
            AMLog.debug("<=============== MongoDB checkAuth returns Props ==============>");
            ConfMonitorUtil.getInstance().printConfprops(props);
            AMLog.debug("<=============== MongoDB checkAuth returns Props ==============>");
            return props;
        } catch (Exception ee) {
            ee.printStackTrace();
            props.put("authentication", "failed");
            props.put("error", FormatUtil.getString("am.webclient.api.mongodb.notconnected", new String[]{(String) props.get("hostname"), (String) props.get("port")}));
            return props;
        }
    }

    /**
     * Finds the MongoDB resource type id, then scans every hostname/port row of AM_ARGS_<id> (e.g.
     * AM_ARGS_42 for id 42) for an exact string match; database errors are printed and reported as
     * not existing, so the host gets probed.
     */
    private boolean checkIfAlreadyExist(String hostname, String port) {
        String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='MongoDB'";
        int resTypeId = -1;
        AMConnectionPool.getInstance();
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {
            rs1 = AMConnectionPool.executeQueryStmt(q1);
            if (rs1.next()) {
                resTypeId = rs1.getInt(1);
            }
            // resTypeId stays -1 when no MongoDB type row exists, and then no argument table is
            // queried.
            if (resTypeId != -1) {
                String q2 = "select RESOURCEID, hostname, port from AM_ARGS_" + resTypeId;
                AMLog.debug("query 2 = " + q2);
                rs2 = AMConnectionPool.executeQueryStmt(q2);
                while (rs2.next()) {
                    String hname = rs2.getString(2);
                    String p = rs2.getString(3);
                    // The comparison is case-sensitive and on port strings, so 27017 and 027017
                    // count as different.
                    if (hname.equals(hostname) && p.equals(port)) {
                        return true;
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            // Both result sets are closed even after the early return inside the loop, since
            // finally runs before the method returns.
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs callMain once with a sample host, port and resource id and logs the returned string;
     * sslenabled is not set, so the keystore step is skipped.
     */
    public static void main(String[] args) throws Exception {
        MongoDBDataCollector m = new MongoDBDataCollector();
        Properties p = new Properties();
        p.setProperty("hostname", "mongo-host.example");
        p.setProperty("port", "27017");
        p.setProperty("resourceid", "1000032");
        AMLog.debug("-------------------------------------------------");
        AMLog.debug(m.callMain(p));
    }
}
