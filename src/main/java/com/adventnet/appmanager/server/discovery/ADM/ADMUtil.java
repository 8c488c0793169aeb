/*
 * Discovers which applications on monitored hosts talk to each other, and keeps monitor groups in
 * step with those connections. Process listings from ps, WMI or SNMP are classified against the
 * RULESET-PROCESS rules, and netstat text is then matched to find the local ports each classified
 * process listens on or connects through. Connection rows in ADMDISCOVERYINFO are walked
 * recursively, through getChildrenForResources, getConnectionsAsLinksForTypes and frameChildGraph,
 * into a JSON tree of group and monitor nodes whose ids come from one shared nextId counter. After
 * a rediscovery, manageApplicationsBasedOnConnections associates or removes monitors in
 * auto-mapped groups, records each change in one JSON object and mails a PDF of it when anything
 * changed. An instance keeps state between calls (visited resources, host cache, per-root group
 * map and per-table ID counters), so one graph build needs one instance.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.AddToSynchronizedTable;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGActionNotifier;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance fields below are shared by the graph-building methods and are not reset between
 * builds, so a second build on the same instance skips every resource the first one placed.
 */
public class ADMUtil {

    /**
     * Pattern numbers select how process and netstat output is parsed. getPatternNoForProtocol
     * returns these two; getPScmdAsJsonObject also accepts 3 for SNMP output, which has no
     * constant here.
     */
    public static final int WMI_PATTERN = 2;

    public static final int CLI_PATTERN = 1;

    public static final int DEFAULT_PATTERN = CLI_PATTERN;

    /**
     * Chooses the process-column layout in getProcessIDPattern and getPatternForProcessId: the
     * value 3 selects the 'state pid [name]' layout and any other value the 'state pid/name'
     * layout. It starts as CLI_PATTERN and no method in this class assigns it, so the pid/name
     * layout is the one in effect.
     */
    private int patternNo = CLI_PATTERN;

    /**
     * Last key handed out per table by getNextID. After the first database lookup for a table,
     * later keys for it are counted up here without querying again.
     */
    private ConcurrentHashMap<String, Long> tableVsCurrentID = new ConcurrentHashMap<String, Long>();

    /**
     * Localized group names in tier order: web first, then application, then database.
     * arrangeGroupNodesAccToRules chains the groups of one root in exactly this order.
     */
    public static final String[] GROUP_SEQUENCIAL_RULE = new String[3];

    /**
     * Tier codes in the same order as GROUP_SEQUENCIAL_RULE. associateMonitorToRelatedGroup
     * subtracts two positions in this list to decide where a monitor goes.
     */
    public static final ArrayList GROUP_SEQUENCIAL_RULE_ACC_TO_TYPE = new ArrayList();

    // group order used when arranging the dependency nodes
    static {
        GROUP_SEQUENCIAL_RULE[0] = FormatUtil.getString("Web Server/Services");
        GROUP_SEQUENCIAL_RULE[1] = FormatUtil.getString("Application Servers");
        GROUP_SEQUENCIAL_RULE[2] = FormatUtil.getString("Database Servers");
        // These three codes must stay index-aligned with GROUP_SEQUENCIAL_RULE, because both lists
        // describe the same web, application, database chain.
        GROUP_SEQUENCIAL_RULE_ACC_TO_TYPE.add("URL");
        GROUP_SEQUENCIAL_RULE_ACC_TO_TYPE.add("APP");
        GROUP_SEQUENCIAL_RULE_ACC_TO_TYPE.add("DBS");
    }

    /**
     * Prefix of every node id in the dependency tree. An id is this prefix plus a number from the
     * shared counter, e.g. node_7.
     */
    public static final String NODE_IDENTIFIER = "node_";

    /**
     * Resources already placed in the tree. It is checked before a resource is placed or expanded,
     * which is what stops cycles; no method here clears it.
     */
    private ArrayList<String> uniqueResourceForADDM = new ArrayList<String>();

    /**
     * Application resource id mapped to host resource id. It is filled only while
     * showServerInApplicationDependencyMapping is on, and frameChildGraph adds a host node beside
     * each application found here.
     */
    private Map<String, String> serverIdForApp = new HashMap<String, String>();

    /**
     * Group name mapped to {resourceIdList, nodeId, groupIndex, children} for the root currently
     * being expanded. frameChildGraph fills it, arrangeGroupNodesAccToRules reads it and
     * getChildrenForResources replaces it after each root.
     */
    JSONObject groupNodeDetailsForLevel = new JSONObject();

    /**
     * ps layout PPID PID NAME COMMAND: '1 234 java /usr/bin/java -jar app.jar' gives 1, 234, java
     * and the rest of the line as the command.
     */
    public static final String PROCESS_CLI_PATTERN = "(\\d+)\\s+(\\d+)\\s+(\\S+)\\s+(.+)";

    /**
     * WMI layout NAME PATH PID PPID: 'svc.exe C:\app\svc.exe 120 8' gives svc.exe, C:\app\svc.exe,
     * 120 and 8. The greedy path group backtracks, so the last two numbers become the ids even
     * when the path holds spaces.
     */
    public static final String PROCESS_WMI_PATTERN = "(\\S+)\\s(.+)\\s(\\d+)\\s(\\d+)";
    
    /**
     * SNMP layout 'PID , NAME , PATH': '42 , agent , /opt/agent/bin/agent' gives 42, agent and
     * /opt/agent/bin/agent. There is no parent id in this layout.
     */
    public static final String PROCESS_SNMP_PATTERN = "(\\d+)\\s*[,]\\s*(\\S+)\\s*[,]\\s*(.+)";

    /**
     * Condition keywords of rule entries, compared ignoring case in checkConditionInRules.
     * checkExtraRules defaults to CONTAINS, which matches containsCondition under that comparison.
     */
    public static String containsCondition = "contains";
    public static String equalsCondition = "equals";
    public static String notContainsCondition = "notcontains";
    /**
     * With PATTERNMATCH the rule text is a regular expression that is searched for anywhere in the
     * value, not matched against the whole value.
     */
    public static String patternMatchCondition = "PATTERNMATCH";

    AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
 
    /**
     * Shared notifier used by createGroup. Each user locks it while setting its properties and
     * running it.
     */
    MGActionNotifier mgNotifier = MGActionNotifier.getInstance();

    /**
     * Returns the next free key for a table. The database is queried only on the first call per
     * table, and later calls count up in memory. Only keys above the distributed start id are
     * considered, so each server works in its own range; AM_MONITORGROUP_FLASHVIEWCONFIG uses the
     * whole range and ADMDISCOVERYINFO starts at five times the start id. Example: a start id of
     * 1000 gives ADMDISCOVERYINFO a floor of 5000; if the largest key above it is 5012, the first
     * call returns 5013 and the next returns 5014. On a query failure it returns -1 and caches
     * nothing, so the next call queries again.
     */
    public long getNextID(String tableName, String colName) {
        long id = -1;
        long range = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
        if ("AM_MONITORGROUP_FLASHVIEWCONFIG".equals(tableName)) {
            range = 0L;
        }

        if (tableName.equals("ADMDISCOVERYINFO")) {
            range = range * 5;
        }

        ResultSet rs = null;
        // Once a table is cached, its counter lives only in this map and rows added elsewhere are
        // not consulted. The pre-increment stores and returns the same value.
        if (tableVsCurrentID.containsKey(tableName)) {
            id = tableVsCurrentID.get(tableName);
            tableVsCurrentID.put(tableName, ++id);
            return id;
        }

        try {
            // MAX over an empty filtered set still yields one row holding SQL NULL, so the loop
            // body runs exactly once even when no key lies above the floor.
            String query = "select max(" + colName + ") from " + tableName + " where " + colName + " > "+  range;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                id = rs.getLong(1);
                // getLong gives 0 for NULL. wasNull catches that case and restarts from the floor,
                // so the first key becomes floor + 1, e.g. 5001.
                if (rs.wasNull()) {
                    id = range;
                }
                id = id + 1;
                tableVsCurrentID.put(tableName, id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return id;
    }

    /**
     * Chooses a DeviceProtocolListener implementation by the typeForListeners property (WMI, CLI
     * or SNMP), builds it reflectively through its no-argument constructor and lets it store the
     * foreign host's connection details. An unknown type maps to the class name NoClass, whose
     * lookup throws. That exception, like any failure inside the listener, is logged and an empty
     * Properties is returned.
     */
    public Properties addToADMDiscoveryInfo(Properties credProps) {

        Properties resultProps = new Properties();
        try {
            String type = credProps.getProperty("typeForListeners");
            String className = getClassNameForProtocol(type);
            AMLog.logDiscoveryInfo("ADMUtil : addToADMDiscoveryInfo : className:: " + className);
            DeviceProtocolListener deviceProtocolListener = (DeviceProtocolListener) Class.forName(className).newInstance();
            resultProps = deviceProtocolListener.addForeignHostDetailsToDB(credProps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultProps;

    }

    /**
     * Maps each given port to the process that owns a local connection on it, running one regex
     * per port over the whole netstat text. The result is keyed by port, e.g. {"8080":
     * {"processId": "1234", "processName": "java"}}. A port that matches no line, or whose lines
     * show '-' in the process column, gets no entry; when several lines match one port, the last
     * one wins.
     */
    JSONObject getProcessDetails(String outputString, ArrayList ports, String localIp) {
        JSONObject process = new JSONObject();
        String port = "";
        AMLog.logDiscoveryInfo("ADMUtil : getProcessDetails : Listening ports" + ports + " localIp : " + localIp);
        for (int i = 0; i < ports.size(); i++) {
            port = "" + ports.get(i);
            String pattern = getNetstatLocalHostPattern(localIp, "(" + port + ")") + getProcessIDPattern(patternNo) ;
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(outputString);
            while (m.find()) {
                String source;
                // Exactly one branch of the alternation matched. When the first branch, with the
                // local address on the given port, is absent, the address comes from the second
                // branch, where the port appears on the peer side.
                if (m.group(2) == null) {
                    source = m.group(10);
                } else {
                    source = m.group(3);
                }

                if (source != null) {
                    String processDetail = m.group(18);
                    String processId = "-1";
                    String processName = "";
                    // '-' means netstat could not show the owning process, so nothing is recorded
                    // for that line.
                    if (!"-".equals(processDetail)) {
                        processId = m.group(20);
                        processName = m.group(21);
                        try {
                            process.put(port, new JSONObject().put("processId", processId).put("processName", processName));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return process;
    }

    /**
     * Finds which monitored application owns an ip:port endpoint by looking for a connection row
     * where that endpoint is a known (not -1) source or destination. Only the first row returned
     * is used. A non-numeric port or a database error is logged and gives -1, as does finding no
     * row.
     */
    private String getHostApplnFromADMDiscoveryInfo(String ipAddress, String port) {
        String query = "select SOURCEAPPID,DESTINATIONAPPID,SOURCEIP,SOURCEPORT,DESTINATIONIP,DESTINATIONPORT from ADMDISCOVERYINFO where (SOURCEIP=? and SOURCEPORT=? and SOURCEAPPID != '-1')"
                + " or (DESTINATIONIP=? and DESTINATIONPORT=? and DESTINATIONAPPID != '-1')";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ipAddress);
            ps.setInt(2, Integer.parseInt(port));
            ps.setString(3, ipAddress);
            ps.setInt(4, Integer.parseInt(port));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String sourceAppId = rs.getString("SOURCEAPPID");
                String destinationAppId = rs.getString("DESTINATIONAPPID");
                String sourceIp = rs.getString("SOURCEIP");
                String destinationIp = rs.getString("DESTINATIONIP");
                String sourceport = rs.getString("SOURCEPORT");
                String destinationport = rs.getString("DESTINATIONPORT");
                // The query matches either side, so this comparison decides which side matched.
                // When the endpoint equals the source side, the source id is chosen even if the
                // destination side also matches.
                if (ipAddress.equals(sourceIp) && port.equals(sourceport)) {
                    return sourceAppId;
                } else {
                    return destinationAppId;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "-1";
    }

    public JSONObject getApplicationProcessResourceID(
            JSONObject applnProcessDetails,
            Properties applnLocalPortDetails, String localIp) {
        Iterator<?> keys = applnProcessDetails.keys();
        String port = "";
        String id = "";
        try {
            while (keys.hasNext()) {
                port = (String) keys.next();
                id = applnLocalPortDetails.getProperty(localIp + "_" + port);
                if (id != null) {
                    applnProcessDetails.getJSONObject(port).put("resourceId", id);
                } else {
                    applnProcessDetails.getJSONObject(port).put("resourceId", "-1");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return applnProcessDetails;
    }

    /**
     * Collects the local port of every LISTEN line whose addresses are written with leading
     * colons, such as ':::22   :::*   LISTEN', which yields '22'. The list keeps netstat order and
     * can repeat a port.
     */
    public ArrayList getListeningPorts(String outputString) {

        String listeningPattern = "[:]+(\\d+)\\s+[:*]+\\s+(LISTEN)";
        Pattern p = Pattern.compile(listeningPattern);
        Matcher m = p.matcher(outputString);
        ArrayList ports = new ArrayList();
        while (m.find()) {
            String port = m.group(1);
            ports.add(port);
        }
        return ports;
    }

    /**
     * Builds the listening-port picture for one host. First the process listing is parsed and
     * classified by the rule set. Then each LISTEN line (CLI) or LISTENING line (any other pattern
     * number) is matched, and its port is filed under the owning process when that process has a
     * type. The result holds knownPorts (pid to ports, process name, type and any extra details),
     * unknownPorts (ports whose pid was not classified), parentChildProcessesMap and processList.
     * After a failure an empty or partly filled object is returned.
     */
    public JSONObject getListeningPorts(String outputString, int patternNumber, Vector pscommand) {
        // In the CLI layout, group 4 is the pid and group 6 the program name of a 'pid/name'
        // column.
        String processIDWithNamePat1 = "(LISTEN)\\s+((\\d+)[\\/]((\\w+))|[-])";
        String processIDWithNamePat2 = "(LISTENING)(\\s+)(\\d+)()()";
        // The port is the run of digits after the last colon of the local address, so IPv6 forms
        // such as ':::8080' are read as well.
        String listeningPattern = "\\S+:(\\d+)\\s+\\S+\\s+";
        JSONArray unknownPorts = new JSONArray();
        JSONObject knownPorts = new JSONObject();
        JSONObject toReturn = new JSONObject();

        try {
            JSONObject processOutputAsJSON = getPScmdAsJsonObject(pscommand, patternNumber);
            JSONObject processTypesOutput = findAllProcessTypes(processOutputAsJSON);
            JSONObject processTypes = processTypesOutput.getJSONObject("ProcessTypes");
            JSONObject parentChildProcessesMap = processTypesOutput.getJSONObject("ParentChildProcessesMap");

            if (patternNumber == 1) {
                listeningPattern += processIDWithNamePat1;
            } else {
                listeningPattern += processIDWithNamePat2;
            }

            Pattern p = Pattern.compile(listeningPattern);
            Matcher m = p.matcher(outputString);
            String processId = "";
            String processName = "";
            String type = "";
            JSONObject processForPid;
            while (m.find()) {
                String port = m.group(1);
                processId = m.group(4);
                processName = m.group(6);
                try {
                    // Only pids classified by findAllProcessTypes count as known. A classified pid
                    // whose type is empty ends up in neither list.
                    if (processTypes.has(processId)) {
                        if (processId != null && processName != null) {
                            processForPid = processTypes.getJSONObject(processId);
                            type = processForPid.getString("type");
                            if (!type.isEmpty()) {
                                if (knownPorts.has(processId)) {
                                    JSONArray portArray = knownPorts.getJSONObject(processId).getJSONArray("port");
                                    // The duplicate check searches the array's JSON text. A port
                                    // already present as a quoted string is not added again, so a
                                    // process listening on 8080 over both IPv4 and IPv6 keeps one
                                    // entry.
                                    if (portArray.toString().indexOf("\"" + port + "\"") == -1) {
                                        knownPorts.getJSONObject(processId).getJSONArray("port").put(port);
                                    }
                                } else {
                                    knownPorts.put(
                                            processId,
                                            new JSONObject().put(
                                                    "port",
                                                    new JSONArray().put(port))
                                            .put("processName", processName).put("type", type));
                                    if (processForPid.has("ExtraProcessDetails")) {
                                        knownPorts.getJSONObject(processId).put("ExtraProcessDetails", processForPid.getJSONObject("ExtraProcessDetails"));
                                    }
                                }
                            }

                        }
                    } else {
                        unknownPorts.put(port);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            try {
                toReturn.put("knownPorts", knownPorts);
                toReturn.put("unknownPorts", unknownPorts);
                toReturn.put("parentChildProcessesMap", parentChildProcessesMap);
                toReturn.put("processList", DiscoveryUtil.listOfProcessRunning(processTypes));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.logDiscoveryInfo("ADMUtil : getListeningPorts : " + toReturn);
        return toReturn;
    }

    public String getpatternForApplnProcessId(String localIp, String processId) {
        String pattern = getNetStatPattern(patternNo) + getPatternForProcessId(processId);
        return pattern;
    }

    /**
     * The pid is written into the regex as given, so callers pass digits. Pattern number 3 expects
     * 'STATE pid [name]' and any other value 'STATE pid/name'; in both, the groups are state, pid
     * and name in that order.
     */
    public String getPatternForProcessId(String pid) {
        if (patternNo == 3)
            return "\\s+(\\w+)\\s+(" + pid + ")\\s+\\[(\\S+)\\]";

        return "\\s+(\\w+)\\s+(" + pid + ")[\\/](\\w+)";

    }

    /**
     * Regex for a netstat connection line that touches a local port in either direction. The first
     * branch has a local address on the port followed by an IPv4 peer; the second has a local
     * address on any port followed by a local address on the port. The port argument must already
     * be a regex group, as getProcessDetails passes '(8080)', because the group numbers used there
     * count it.
     */
    public String getNetstatLocalHostPattern(String localIp, String port) {
        String localHostPattern = getLocalHostPattern(patternNo, localIp);
        return "((" + localHostPattern + "[:]" + port + "\\s+((\\d+\\.){3}\\d+)[:](\\d+))|(" + localHostPattern + "[:](\\d+)\\s+(" + localHostPattern + "[:]" + port + ")))";
    }

    /**
     * Group 1 is the whole pair, and groups 4 and 7 are the two ports. The pattern number is
     * handed on, but the IP pattern does not vary with it.
     */
    public String getNetStatPattern(int patternNo) {
        String ip = getIpPattern(patternNo);

        return "(" + ip + "[:](\\d+)\\s+" + ip + "[:](\\d+))";
    }

    /**
     * Matches dotted IPv4 only. It has two groups, the whole address and the last repeated octet,
     * and the argument does not change it.
     */
    public String getIpPattern(int patternNo) {

        return "((\\d+\\.){3}\\d+)";
    }

    /**
     * Process column of a netstat line. The default form accepts either 'pid/name' or '-', so the
     * group numbering is the same whether or not netstat could show the owner.
     */
    public String getProcessIDPattern(int patternNo) {
        if (patternNo == 3) {
            AMLog.logDiscoveryInfo("Returning getProcessIDPattern for WMI");
            return "\\s+(\\w+)\\s+(\\d+)\\s+\\[(\\S+)\\]";
        }
        return "\\s+(\\w+)\\s+(((\\d+)[\\/](\\w+))|[-])";
    }

    /**
     * Alternation of local names: any 127.x address, a '::1' style loopback, the word localhost,
     * or the given address. It contributes two groups wherever it is embedded.
     */
    public String getLocalHostPattern(int patternNo, String localIp) {

        return "(127(\\.\\d+){1,3}" + "|[0:]:+1|localhost|" + localIp + ")";

    }

    /**
     * Same alternation as the two-argument form, for callers that have no pattern number.
     */
    public String getLocalHostPattern(String localIp) {
        return "(127(\\.\\d+){1,3}" + "|[0:]:+1|localhost|" + localIp + ")";

    }

    /**
     * Returns STARTTIME of the discovery scan. The result is 1 when there is no row or the query
     * fails, and the last row's value when there are several.
     */
    public Long getDiscoveryStartTime(long discoveryID) {
        long startTime = 1;
        String query = "select STARTTIME from DISCOVERYSCANDETAILS where DISCOVERYID=" + discoveryID;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                startTime = rs.getLong("STARTTIME");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return startTime;
    }

    /**
     * Maps each InetService port registered for the address to 'resourceId_type', e.g. '8080' to
     * '42_T'. Because the joins are outer joins, a port with no managed object becomes
     * 'null_null'. Rows without a port are skipped, and a later row for the same port replaces an
     * earlier one.
     */
    public Properties getAllPreConfPortsForIPAddress(String ipAddress) {
        Properties ports = new Properties();
        String query = "select distinct InetService.PORTNO,AM_ManagedObject.RESOURCEID as id, AM_ManagedObject.TYPE as type from InetService left join TopoObject on InetService.INTERFACENAME=TopoObject.NAME left join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME where InetService.TARGETADDRESS=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ipAddress);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String port = rs.getString("PORTNO");
                String applnId = rs.getString("id");
                String type = rs.getString("type");
                if (port != null && !"null".equals(port)) {
                    ports.setProperty(port, applnId + "_" + type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ports;
    }

    /**
     * Combines the ports of preconfigured services with the ports read from configurable monitors'
     * arguments. For a port present in both, the configurable monitor's entry wins because it is
     * added last.
     */
    public Properties getAllPorts(String hostID) {
        Properties ports = new Properties();
        ports = getAllPreConfPortsForHost(hostID);
        ports.putAll(getAllConfMonitorPortsForHost(hostID));
        return ports;
    }

    /**
     * gets pre configured monitors ports with host id
     */
    public Properties getAllPreConfPortsForHost(String hostId) {
        Properties ports = new Properties();
        // The subquery turns the host's resource id into its IP address. parseLong keeps the id
        // numeric before it is placed in the SQL text.
        String query = "select distinct PORTNO,AM_ManagedObject.RESOURCEID as id , AM_ManagedObject.TYPE as type from InetService left join TopoObject on InetService.INTERFACENAME=TopoObject.NAME left join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME where TARGETADDRESS=(select IPADDRESS from TopoObject left join AM_ManagedObject on TopoObject.NAME=AM_ManagedObject.RESOURCENAME where RESOURCEID='" + AMSecurityUtil.parseLong(hostId) + "')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String port = rs.getString("PORTNO");
                String applnId = rs.getString("id");
                String type = rs.getString("type");

                // Both a SQL NULL and the literal text 'null' are treated as no port.
                if (port != null && !"null".equals(port)) {
                    ports.setProperty(port, applnId + "_" + type);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.logDiscoveryInfo("ADMUtil : getAllPreConfPortsForHost : hostId : " + hostId + " All The preConf ports for the monitor is " + ports);
        return ports;
    }

    /**
     * Finds the ports of configurable monitors on one host. The host's resource name is expanded
     * into its short name, canonical name and address, plus localhost when the host is the local
     * machine. The first query lists the monitor types present under any of those names. For each
     * type that declares a port argument, a second query reads that port column from the type's
     * AM_ARGS_<typeid> table. The result maps port to 'resourceId_type', and a later monitor on
     * the same port replaces an earlier one.
     */
    public Properties getAllConfMonitorPortsForHost(String resourceID) {
        Properties ports = new Properties();
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        WMIUtil util = new WMIUtil();
        String hostResourceName = credUtil.getResourceNameFromResourceID(resourceID);
        String possibleHostNames = getAllPossibilitiesForHostName(hostResourceName);
        if (!hostResourceName.isEmpty() &&(util.isResourceLocalHost(hostResourceName))) {
            possibleHostNames = possibleHostNames + ",localhost";
        }

        // The comma-separated list comes from getAllPossibilitiesForHostName. One placeholder is
        // generated per name, so the number of names can vary.
        String[] hostnames = possibleHostNames.split(",");
        String query1 = "select RESOURCETYPE,RESOURCETYPEID from AM_ManagedResourceType left join AM_ManagedObject on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE where RESOURCENAME " + DBQueryUtil.getInPreparedStmt(hostnames.length);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query1);
            for (int i = 0; i < hostnames.length; i++) {
                ps.setString(i + 1, hostnames[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                String type = rs.getString("RESOURCETYPE");
                String typeid = String.valueOf(rs.getLong("RESOURCETYPEID"));

                if (type != null && typeid != null) {
                    // Types without a port argument have nothing to report and are skipped.
                    String portName = getPortColumnPropsForConfType(type);
                    if (portName != null) {
                        // The column name comes from the type's argument configuration and is
                        // escaped. The table name depends on the type id, so each type needs its
                        // own query.
                        String query2 = "select AM_ManagedObject.RESOURCEID as id, "
                                + portName
                                + " as port, AM_ManagedObject.DISPLAYNAME as DISPLAYNAME,IMAGEPATH,RESOURCEGROUP from AM_ARGS_"
                                + typeid
                                + " left join AM_ManagedObject on AM_ARGS_"
                                + typeid
                                + ".RESOURCEID=AM_ManagedObject.RESOURCEID left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE where RESOURCENAME " + DBQueryUtil.getInPreparedStmt(hostnames.length);
                        AMLog.logDiscoveryInfo("ADMUtil : getAllConfMonitorPortsForHost : resourceID : " + resourceID + " : Query2" + query2);
                        PreparedStatement ps2 = null;
                        ResultSet rs1 = null;

                        try {
                            ps2 = AMConnectionPool.getPreparedStatement(query2);
                            for (int i = 0; i < hostnames.length; i++) {
                                ps2.setString(i + 1, hostnames[i]);
                            }
                            rs1 = ps2.executeQuery();
                            while (rs1.next()) {
                                String tempPort = rs1.getString("port");
                                String resId = rs1.getString("id");
                                AMLog.logDiscoveryInfo("ADMUtil : getAllConfMonitorPortsForHost : resourceID " + resourceID + " The port numbers :" + tempPort + " " + "The type : " + type);
                                ports.setProperty(tempPort, resId + "_" + type);
                            }
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ports;
    }

    /**
     * Returns the escaped column name of the first argument named 'port' in any letter case. It
     * returns null when the type has no configuration or no such argument.
     */
    public String getPortColumnPropsForConfType(String resourceType) {
        ArrayList<Properties> resourceTypeProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(resourceType);
        if (resourceTypeProps != null) {
            for (Properties props : resourceTypeProps) {
                String name = props.getProperty("Name");
                if ("port".equals(name.toLowerCase())) {
                    return DBQueryUtil.escapeDBColumn(name);
                }
            }
        }
        return null;
    }

    /**
     * Get address from IP
     *
     * @param ipAddress get resource name for ip address
     *
     */
    private String getResourceNameFromIPAddress(String ipAddress) {
        try {
            if (InetAddress.getByName(ipAddress.trim()).equals(ipAddress.trim())) {
                return ipAddress;
            } else {
                // getCanonicalHostName does a reverse lookup and returns the textual address when
                // that lookup fails, so an address without a DNS name comes back in address form.
                String hostName = InetAddress.getByName(ipAddress.trim()).getCanonicalHostName();
                return hostName;
            }
        } catch (UnknownHostException e) {
            // Only a name that cannot be resolved at all lands here, and the input is returned as
            // it was given.
            e.printStackTrace();
            return ipAddress;
        }
    }

    /**
     * Get IP from address
     *
     * @param resourceName get resource ip address for resource name
     *
     */
    private String getIPAddressFromResourceName(String resourceName) {
        try {
            // Forward lookup. The address found is returned in textual form, or the input itself
            // when the name cannot be resolved.
            String hostName = (InetAddress.getByName(resourceName)).getHostAddress();
            return hostName;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return resourceName;
        }
    }

    /**
     * Get Host Name from Canonical Name
     *
     * @param canonicalName Canonical Name
     *
     */
    private String getHostNameFromCanonicalName(String canonicalName) {
        // Tries ever longer dot-separated prefixes of the name and returns the first one that
        // resolves. For 'web01.corp.example' it tries 'web01' first, then longer prefixes up to
        // the full name. It returns an empty string when none resolves.
        String[] hostName = canonicalName.split("\\.");
        boolean isReachable = false;
        InetAddress inet;
        String host = "";
        for (int i = 0; i < hostName.length; i++) {
            try {
                host = host + hostName[i];
                inet = InetAddress.getByName(host);
                // getByName either throws or returns an address with a byte array, so the first
                // prefix that resolves ends the loop.
                if (inet.getAddress() != null) {
                    return host;
                }
                host = host + ".";
            } catch (UnknownHostException e) {
                isReachable = false;
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Get All Possibilities of this hostResourceName
     *
     * @param hostResourceName get all possible ways of representing this host
     *
     */
    public String getAllPossibilitiesForHostName(String hostResourceName) {
        String canonicalName = getResourceNameFromIPAddress(hostResourceName).toLowerCase();
        String possiblities = new String();
        Matcher matcher = Pattern.compile("((\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+))").matcher(hostResourceName);
        String ipAddress = "";
        if (matcher.find()) { // for ip address
            ipAddress = matcher.group(1);
            hostResourceName = getHostNameFromCanonicalName(canonicalName);
        } else if (hostResourceName.equals(canonicalName)) { // for hostname
            ipAddress = getIPAddressFromResourceName(canonicalName);
            hostResourceName = getHostNameFromCanonicalName(canonicalName);
        } else {
            ipAddress = getIPAddressFromResourceName(hostResourceName);
        }
        possiblities = hostResourceName + "," + canonicalName + "," + ipAddress;
        return possiblities;
    }

    /**
     * Looks up which configurable monitor on the given host uses the given port. The host's
     * resource name becomes short name, address and canonical name, as in
     * getAllPossibilitiesForHostName, and both queries match those three names plus 'localhost'.
     * On a match the result holds the monitor's resource name, address, id, type, display name,
     * image and group. One node for the dependency view is also appended to the node array, with
     * id 'systemID_port' at position 300,300. With no match the result is empty.
     */
    public Properties getConfApplicationResourceID(int systemID, String port, JSONArray node) {
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        String hostResourceName = credUtil.getResourceNameFromResourceID(systemID + "");
        Properties confPropsToBeReturned = new Properties();
        String canonicalName = getResourceNameFromIPAddress(hostResourceName);
        String ipAddress;
        Matcher matcher = Pattern.compile("((\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+)\\p{Punct}(\\d+))").matcher(hostResourceName);
        if (matcher.find()) { // for ip address
            ipAddress = matcher.group(1);
            hostResourceName = getHostNameFromCanonicalName(canonicalName);
        } else if (hostResourceName.equals(canonicalName)) { // for hostname
            ipAddress = getIPAddressFromResourceName(canonicalName);
            hostResourceName = getHostNameFromCanonicalName(canonicalName);
        } else {
            ipAddress = getIPAddressFromResourceName(hostResourceName);
        }
        int resourceIDTobeReturned = -1;
        String query1 = "select RESOURCETYPE,RESOURCETYPEID from AM_ManagedResourceType left join AM_ManagedObject on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE where RESOURCENAME in (?,?,?,?)";
        String applicationPort = "";
        PreparedStatement ps = null;
        int applicationID = -1;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setString(1, hostResourceName);
            ps.setString(2, ipAddress);
            ps.setString(3, canonicalName);
            ps.setString(4, "localhost");
            rs = AMConnectionPool.executeQuery(ps);
            // Each monitor type found on the host is checked in turn. When several types have a
            // monitor on the port, each one appends a node and the last one's values remain in the
            // result.
            while (rs.next()) {
                String type = rs.getString("resourcetype");
                Long typeid = rs.getLong("resourcetypeid");
                if (type != null && typeid != null) {
                    String portName = getPortColumnPropsForConfType(type);
                    if (portName != null) {
                        // Only monitors of this host are taken, as in the search by address below.
                        String query2 = "select AM_ManagedObject.RESOURCEID as id, "
                                + portName
                                + " as port, AM_ManagedObject.DISPLAYNAME as DISPLAYNAME,AM_ManagedObject.RESOURCENAME as RESOURCENAME,IMAGEPATH,RESOURCEGROUP from AM_ARGS_"
                                + typeid
                                + " left join AM_ManagedObject on AM_ARGS_"
                                + typeid
                                + ".resourceid=AM_ManagedObject.resourceid left join AM_ManagedResourceType on AM_ManagedResourceType.resourcetype=AM_ManagedObject.type where AM_ManagedObject.RESOURCENAME in (?,?,?,?)";
                        ResultSet rs1 = null;
                        PreparedStatement ps2 = null;
                        try {
                            AMConnectionPool.getInstance();
                            ps2 = AMConnectionPool.getPreparedStatement(query2);
                            ps2.setString(1, hostResourceName);
                            ps2.setString(2, ipAddress);
                            ps2.setString(3, canonicalName);
                            ps2.setString(4, "localhost");
                            rs1 = ps2.executeQuery();
                            while (rs1.next()) {
                                applicationPort = rs1.getString("port");
                                applicationID = rs1.getInt("id");
                                // Ports are compared as text. The first monitor of this type on
                                // the port ends the scan for this type.
                                if (applicationPort != null && applicationPort.equals(port)) {
                                    JSONObject tempNode = new JSONObject();
                                    String displayname = rs1.getString("DISPLAYNAME");
                                    String imagePath = rs1.getString("IMAGEPATH");
                                    String group = rs1.getString("RESOURCEGROUP");
                                    resourceIDTobeReturned = applicationID;
                                    // The resource name and id come from the argument query; the
                                    // address and type come from the host and type lookups.
                                    confPropsToBeReturned.setProperty("resourceName", rs1.getString("RESOURCENAME"));
                                    confPropsToBeReturned.setProperty("ipaddress", ipAddress);
                                    confPropsToBeReturned.setProperty("resourceid", String
                                            .valueOf(applicationID));
                                    confPropsToBeReturned.setProperty("type", type);
                                    confPropsToBeReturned.setProperty("displayname",
                                            displayname);
                                    confPropsToBeReturned.setProperty("imagepath",
                                            imagePath);
                                    confPropsToBeReturned.setProperty("resourcegroup",
                                            group);
                                    tempNode.put("id", systemID + "_" + port);
                                    tempNode.put("name", displayname);
                                    tempNode.put("image", ".." + imagePath);
                                    tempNode.put("groupname", group);
                                    tempNode.put("currentX", 300);
                                    tempNode.put("currentY", 300);

                                    node.put(tempNode);
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps2);
                        }

                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return confPropsToBeReturned;
    }

    /**
     * Variant of the lookup above for a host known only by its address. The address is used as
     * given and the short name comes from the canonical name. The result carries only the id,
     * display name, image and group, and the appended node has no id field.
     */
    public Properties getConfApplicationResourceID(String hostResourceName,
            String port, JSONArray node) {
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        Properties confPropsToBeReturned = new Properties();
        String canonicalName = getResourceNameFromIPAddress(hostResourceName);
        String ipAddress;
        ipAddress = hostResourceName;
        hostResourceName = getHostNameFromCanonicalName(canonicalName);
        int resourceIDTobeReturned = -1;
        String query1 = "select RESOURCETYPE,RESOURCETYPEID from AM_ManagedResourceType left join AM_ManagedObject on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE where RESOURCENAME in (?,?,?,?)";
        PreparedStatement ps = null;
        AMLog.logDiscoveryInfo("ADMUtil : getConfApplicationResourceID : hostResourceName : " + hostResourceName + " query1:" + query1);
        String applicationPort = "";
        long applicationID = -1;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setString(1, hostResourceName);
            ps.setString(2, ipAddress);
            ps.setString(3, canonicalName);
            ps.setString(4, "localhost");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String type = rs.getString("resourcetype");
                String typeid = String.valueOf(rs.getLong("resourcetypeid"));
                if (type != null && typeid != null) {
                    String portName = getPortColumnPropsForConfType(type);
                    if (portName != null) {
                        String query2 = "select AM_ManagedObject.RESOURCEID as resourceId, "
                                + portName
                                + " as port, AM_ManagedObject.DISPLAYNAME as DISPLAYNAME,IMAGEPATH,RESOURCEGROUP from AM_ARGS_"
                                + typeid
                                + " left join AM_ManagedObject on AM_ARGS_"
                                + typeid
                                + ".resourceid=AM_ManagedObject.resourceid left join AM_ManagedResourceType on AM_ManagedResourceType.resourcetype=AM_ManagedObject.type where AM_ManagedObject.RESOURCENAME in (?,?,?,?)";
                        AMLog.logDiscoveryInfo("ADMUtil : getConfApplicationResourceID : hostResourceName : " + hostResourceName + " query2:" + query2);
                        ResultSet rs1 = null;
                        PreparedStatement ps2 = null;
                        try {
                            AMConnectionPool.getInstance();
                            ps2 = AMConnectionPool.getPreparedStatement(query2);
                            ps2.setString(1, hostResourceName);
                            ps2.setString(2, ipAddress);
                            ps2.setString(3, canonicalName);
                            ps2.setString(4, "localhost");
                            rs1 = ps2.executeQuery();
                            while (rs1.next()) {
                                applicationPort = rs1.getString("port");
                                applicationID = rs1.getLong("resourceId");
                                if (applicationPort != null && applicationPort.equals(port)) {
                                    JSONObject tempNode = new JSONObject();
                                    String displayname = rs1.getString("DISPLAYNAME");
                                    String imagePath = rs1.getString("IMAGEPATH");
                                    String group = rs1.getString("RESOURCEGROUP");
                                    confPropsToBeReturned.setProperty("resourceid", applicationID + "");
                                    confPropsToBeReturned.setProperty("displayname",
                                            displayname);
                                    confPropsToBeReturned.setProperty("imagepath",
                                            imagePath);
                                    confPropsToBeReturned.setProperty("resourcegroup",
                                            group);
                                    tempNode.put("name", displayname);
                                    tempNode.put("image", ".." + imagePath);
                                    tempNode.put("groupname", group);
                                    tempNode.put("currentX", 300);
                                    tempNode.put("currentY", 300);

                                    node.put(tempNode);
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.getInstance();
                            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps2);
                        }

                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return confPropsToBeReturned;
    }

    /**
     * Builds the dependency tree below one parent node from a list of root resources. Each root
     * not yet placed gets its own group number (1, 2, ... in the order processed). Its connections
     * are expanded recursively into per-group details, those groups are chained web, application,
     * database under parentId, and the group map is cleared before the next root. nextId is the
     * shared node-id counter. The returned object carries the grown children array and the next
     * free id; parentId must be a decimal integer.
     */
    public JSONObject getChildrenForResources(JSONArray resourceList,
            int nextId, JSONArray childrenToBeReturned, String parentId) {
        String resourceId = "-1";
        JSONObject arrayToReturn = new JSONObject();
        try {
            int groupNo = 1;

            for (int i = 0; i < resourceList.length(); i++) {
                resourceId = resourceList.getString(i);
                // Roots already reached while expanding an earlier root are skipped, so they do
                // not get a second tree.
                if (!uniqueResourceForADDM.contains(resourceId)) {
                    nextId = getConnectionsAsLinksForTypes(resourceId, childrenToBeReturned, nextId, parentId, groupNo++);
                    JSONArray currentNodes = arrangeGroupNodesAccToRules(Integer.parseInt(parentId));
                    childrenToBeReturned = putAll(childrenToBeReturned, currentNodes);
                    // Groups are per root. Replacing the map makes the next root start new group
                    // nodes instead of joining this root's groups.
                    groupNodeDetailsForLevel = new JSONObject();
                }
            }
            arrayToReturn.put("childrenToBeReturned", childrenToBeReturned);
            arrayToReturn.put("nextId", nextId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayToReturn;
    }

    /**
     * Appends the objects of the second array to the first in place and returns the first. An
     * element that is not an object is logged and skipped.
     */
    private JSONArray putAll(JSONArray json1, JSONArray json2) {
        for (int i = 0; i < json2.length(); i++) {
            try {
                json1.put(json2.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json1;
    }

    /**
     * Collects the resources directly connected to one resource and hands them to frameChildGraph,
     * which places them and recurses into their own connections. The query excludes rows with an
     * unknown source (-1) and self-connections. A peer already placed in the tree is skipped, so
     * cycles such as A→B→A end. Returns the updated node-id counter, or the counter passed in
     * after a failure inside the try block.
     */
    private int getConnectionsAsLinksForTypes(String resourceId,
            JSONArray childrenToBeReturned, int nextId, String parentId,
            int groupNo) {
        // parseLong runs before the try block, so a non-numeric id throws out of this method to
        // its caller.
        String selectQueryForADDM = "select * from ADMDISCOVERYINFO where "
                + "(SOURCEAPPID=" + Long.parseLong(resourceId)
                + " or DESTINATIONAPPID=" + Long.parseLong(resourceId)
                + ") and SOURCEAPPID!='-1' and SOURCEAPPID!=DESTINATIONAPPID";
        ResultSet rs = null;
        JSONArray children = new JSONArray();
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(selectQueryForADDM);
            Set<String> elementSet = new HashSet<String>();
            String srid, drid, destinationHostId;
            boolean isReverseConnection = false;
            long startTime = System.currentTimeMillis();
            while (rs.next()) {
                srid = rs.getString("SOURCEAPPID");
                drid = rs.getString("DESTINATIONAPPID");
                // Direction is judged from this resource's side. When it is the destination, the
                // row is incoming and the source is the peer; otherwise the destination is the
                // peer.
                isReverseConnection = resourceId.equals(drid) ? true : false;
                // && binds tighter than ||, so the condition reads: skip the row when the peer on
                // the relevant side has already been placed.
                if (isReverseConnection && uniqueResourceForADDM.contains(srid) || !isReverseConnection && uniqueResourceForADDM.contains(drid)) {
                    AMLog.logDiscoveryInfo("ADMUtil : getConnectionsAsLinksForTypes : LOOP CONTINUES : SOURCEAPPID" + srid);
                    continue;
                }
                if (!isReverseConnection) {
                    destinationHostId = rs.getString("DESTINATIONHOSTID");
                    if (!children.toString().contains(drid) && !"-1".equals(drid)) {
                        elementSet.add(drid);
                        // With the server option on, the host id from the row is cached the first
                        // time the application is seen, and later rows do not replace it.
                        if (DBUtil.getGlobalConfigValueasBoolean("showServerInApplicationDependencyMapping") && !serverIdForApp.containsKey(drid) && !"-1".equals(destinationHostId)) {
                            serverIdForApp.put(drid, destinationHostId);
                        }
                    } else if ("-1".equals(drid)) {
                        String ip = rs.getString("DESTINATIONIP");
                        String destinationport = rs.getString("DESTINATIONPORT");
                        drid = getHostApplnFromADMDiscoveryInfo(ip, destinationport);
                        AMLog.logDiscoveryInfo("ADMUtil : getConnectionsAsLinksForTypes : Getting the application resource Ids for unknown connection : db connections to graph " + drid);
                        if (!"-1".equals(drid)) {
                            elementSet.add(drid);
                        }
                    }
                    // When the row gave no host for the application, the host is looked up from
                    // the discovered-device tables instead.
                    if (DBUtil.getGlobalConfigValueasBoolean("showServerInApplicationDependencyMapping") && !serverIdForApp.containsKey(drid) && !"-1".equals(drid)) {
                        if (elementSet.contains(drid)) {
                            List<String> appId = new ArrayList<String>();
                            appId.add(drid);
                            setServerIdsForAppIdsCache(appId);
                        }
                    }

                } else {
                    elementSet.add(srid);
                    if (DBUtil.getGlobalConfigValueasBoolean("showServerInApplicationDependencyMapping") && !serverIdForApp.containsKey(srid)) {
                        if (!"-1".equals(rs.getString("SOURCEHOSTID"))) {
                            serverIdForApp.put(srid, rs.getString("SOURCEHOSTID"));
                        }

                    }
                }

            }

            if (DBUtil.getGlobalConfigValueasBoolean("showServerInApplicationDependencyMapping")) {
                // The result set is already exhausted here, so only the empty element set decides.
                // A root with no usable connections still gets a node of its own, while a resource
                // already placed is skipped again by frameChildGraph.
                if (!rs.next() && elementSet.isEmpty()) {
                    elementSet.add(resourceId);
                }
            }

            long endTime = System.currentTimeMillis();

            // Placement and recursion happen in frameChildGraph, and the ids it allocates come
            // back through the counter.
            nextId = frameChildGraph(elementSet, nextId, childrenToBeReturned, parentId, groupNo);
            AMLog.logDiscoveryInfo("ADMUtil : getConnectionsAsLinksForTypes : The children list" + elementSet + "Start Time :" + new Date(startTime) + " End Time :" + new Date(endTime));

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return nextId;
    }

    /**
     * Places each new resource of one level into a group node named after its resource group. The
     * group is created the first time that name appears for the current root, and the method then
     * recurses into the resource's own connections with the group's node as parent. Details for
     * the whole level come from one query. The array passed in is only used for its length,
     * because every node is stored in groupNodeDetailsForLevel, which arrangeGroupNodesAccToRules
     * later turns into the tree. Returns the advanced node-id counter.
     */
    private int frameChildGraph(Set<String> resourceList, int nextId,
            JSONArray childArray, String sourceNodeId, int groupNo) {
        JSONObject resourceDetails = getResourceDetails(resourceList);
        JSONArray levelChild = new JSONArray();
        AMLog.logDiscoveryInfo("ADMUtil : frameChildGraph : " + Constants.resGrpMap + "\nresourceDetails:" + resourceDetails);
        try {
            for (String resourceId : resourceList) {
                try {
                    if (uniqueResourceForADDM.contains(resourceId)) {
                        continue;
                    }
                    levelChild = new JSONArray();
                    // A resource missing from the details, with no managed-object row, makes
                    // getJSONObject throw. It is logged, and that resource is neither placed nor
                    // marked as visited.
                    String groupType = resourceDetails.getJSONObject(resourceId).getString("resourceGroup");
                    String groupName = Constants.resGrpMap.get(groupType);
                    AMLog.logDiscoveryInfo("ADMUtil : frameChildGraph : groupname : " + groupName + " : ResourceId" + resourceId);
                    // The group already exists at this level. The monitor, and optionally its
                    // host, are put under the group's node id and wrapped into an extra child of
                    // the group.
                    if (groupNodeDetailsForLevel.has(groupName)) {
                        AMLog.logDiscoveryInfo("ADMUtil : frameChildGraph : groupNodeDetailsForLevel : groupname : " + groupName + " : ResourceId" + resourceId);
                        JSONObject groupObj = groupNodeDetailsForLevel.getJSONObject(groupName);
                        JSONArray groupChild = groupObj.getJSONArray("children");
                        int parentId = groupObj.getInt("nodeId");
                        nextId = addMonitorNode(levelChild, nextId, resourceDetails.getJSONObject(resourceId), resourceId, parentId + "");

                        if (DBUtil.getGlobalConfigValueasBoolean("showServerInApplicationDependencyMapping")) { // to get the managed server details
                            String hostResourceId = serverIdForApp.get(resourceId);
                            if (hostResourceId != null && !"-1".equals(hostResourceId)) {
                                Set<String> hostIdSet = new HashSet<String>();
                                hostIdSet.add(hostResourceId);
                                JSONObject hostServerResourceDetails = getResourceDetails(hostIdSet);
                                nextId = addMonitorNode(levelChild, nextId, hostServerResourceDetails.getJSONObject(hostResourceId), hostResourceId, parentId + "");
                            }
                        }
                        addMonitorNodeToExistingGroup( parentId, levelChild, groupChild);

                        groupObj.getJSONArray("resourceIdList").put(resourceId);
                    } else {
                        // For a new group two ids are taken. With nextId 5, the first (5) is
                        // reserved and the group node becomes node_6; the monitor then takes
                        // node_7, and the counter moves to 8, or to 9 with a host node.
                        int parentId = nextId++;
                        int subgroupId = nextId++;
                        nextId = addMonitorNode(levelChild, nextId, resourceDetails.getJSONObject(resourceId), resourceId, subgroupId + "");
                        if (DBUtil.getGlobalConfigValueasBoolean("showServerInApplicationDependencyMapping")) {
                            String hostResourceId = serverIdForApp.get(resourceId);
                            if (hostResourceId != null && !"-1".equals(hostResourceId)) {
                                Set<String> hostIdSet = new HashSet<String>();
                                hostIdSet.add(hostResourceId);
                                JSONObject hostServerResourceDetails = getResourceDetails(hostIdSet);
                                nextId = addMonitorNode(levelChild, nextId, hostServerResourceDetails.getJSONObject(hostResourceId), hostResourceId, subgroupId + "");
                            }
                        }
                        groupNodeDetailsForLevel.put(
                                groupName,
                                new JSONObject().put("resourceIdList",
                                        new JSONArray().put(resourceId))
                                .put("nodeId", subgroupId));
                        // The group node is created with the monitor nodes as its children and
                        // stored under the group name, together with its position in the passed
                        // array.
                        addAGroupNode(childArray, groupType, subgroupId, groupName, levelChild, groupNodeDetailsForLevel.getJSONObject(groupName), sourceNodeId, groupNo);
                        AMLog.logDiscoveryInfo("ADMUtil : frameChildGraph : groupName : " + groupName + " : groupNodeDetailsForLevel : " + groupNodeDetailsForLevel);
                    }
                    // The resource is marked as placed before recursing, so the recursion and any
                    // later row that points back here skip it; this is what stops cycles.
                    uniqueResourceForADDM.add(resourceId);
                    JSONObject each = groupNodeDetailsForLevel.getJSONObject(groupName);
                    String parentIdForChild = each.getString("nodeId");
                    AMLog.logDiscoveryInfo("THE GROUP DETAILS ::" + groupNodeDetailsForLevel);
                    // The recursion collects into a throwaway array. Its nodes reach the tree
                    // through groupNodeDetailsForLevel, with this group's node id as their parent.
                    nextId = getConnectionsAsLinksForTypes(resourceId, new JSONArray(), nextId, parentIdForChild, groupNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextId;
    }

    /**
     * Fills the host cache for the given application ids by joining discovered services to
     * discovered devices on their IP address. Each service id maps to the resource id of the
     * device with the same address, and a later row replaces an earlier one.
     */
    public void setServerIdsForAppIdsCache(List<String> appResIdsList) {

        ResultSet hostRs = null;
        PreparedStatement ps = null;
        try {
            String query = "select dev.RESOURCEID,serv.SERVICE_RESID from DISCOVEREDDEVICESINFO dev join DISCOVEREDSERVICESINFO serv on dev.IPADDRESS=serv.IPADDRESS where serv.SERVICE_RESID " + DBQueryUtil.getInPreparedStmt(appResIdsList.size());
            ps = AMConnectionPool.getPreparedStatement(query);

            for (int i = 0; i < appResIdsList.size(); i++) {
                ps.setString(i + 1, appResIdsList.get(i));
            }
            hostRs = AMConnectionPool.executeQuery(ps);
            while (hostRs.next()) {
                String hostResourceId = hostRs.getString(1);
                String appResId = hostRs.getString(2);
                serverIdForApp.put(appResId, hostResourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(hostRs, ps);;
        }

    }

    /**
     * Chains the groups found for one root in the fixed order web, application, database and
     * returns the top group's children array. The first group present becomes the top and is
     * re-parented to node_<initialNodeId>; each later group present is wrapped and appended under
     * the group before it. Example: web (node 6) and database (node 9) present and application
     * absent give [web group node, {id node_6, children: [database group node]}]. Groups whose
     * names are not in GROUP_SEQUENCIAL_RULE do not reach the result, and with no listed group an
     * empty array is returned.
     */
    public JSONArray arrangeGroupNodesAccToRules(int initialNodeId) {

        JSONArray parent = new JSONArray();
        JSONArray child = new JSONArray();
        JSONArray childrenToBeReturned = new JSONArray();
        try {
            int parentId = -1;
            boolean toplevelParentSet = Boolean.FALSE;
            boolean connectionWithMoreThanOneGroup = GROUP_SEQUENCIAL_RULE.length > 1 ? true : false;
            String key;
            AMLog.logDiscoveryInfo("GROUP_SEQUENCIAL_RULE :" + GROUP_SEQUENCIAL_RULE);
            // adding the initial node as parent to first level groups
            for (int i = 0; i <= GROUP_SEQUENCIAL_RULE.length - 1; i++) {
                if (!toplevelParentSet && groupNodeDetailsForLevel.has(GROUP_SEQUENCIAL_RULE[i])) {

                    JSONObject groupObj = groupNodeDetailsForLevel.getJSONObject(GROUP_SEQUENCIAL_RULE[i]);
                    parent = groupObj.getJSONArray("children");
                    // children[0] is the group node built by addAGroupNode. Any later entries are
                    // wrappers added for extra monitors of the same group.
                    parent.getJSONObject(0).getJSONObject("data")
                            .put("$parentNodeID", NODE_IDENTIFIER + initialNodeId);
                    childrenToBeReturned = groupObj.getJSONArray("children");
                    parentId = groupObj.getInt("nodeId");

                    toplevelParentSet = Boolean.TRUE;
                }
                // Looks one step ahead: when the next group in the order exists, it is hung under
                // the current end of the chain. Before a top group is set, parentId is -1 and
                // nothing is attached, so that group becomes the top on its own turn.
                if (connectionWithMoreThanOneGroup && i + 1 < GROUP_SEQUENCIAL_RULE.length && groupNodeDetailsForLevel.has(GROUP_SEQUENCIAL_RULE[i + 1])) {
                    key = GROUP_SEQUENCIAL_RULE[i + 1];
                    if (groupNodeDetailsForLevel.has(key) && parentId != -1) {
                        child = groupNodeDetailsForLevel.getJSONObject(key)
                                .getJSONArray("children");
                        addSubGroupToExistingGroup(parentId,child,
                                parent);
                        parent = child;
                        parentId = groupNodeDetailsForLevel.getJSONObject(key).getInt("nodeId");
                        AMLog.logDiscoveryInfo("parent Group :" + key
                                + " parent id:" + parentId);
                    }
                }
            }
            AMLog.logDiscoveryInfo("ADMUtil : arrangeGroupNodesAccToRules: initialNodeId : "
                    + initialNodeId + " : childrenToBeReturned" + childrenToBeReturned);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childrenToBeReturned;
    }

    /**
     * Builds the '+' placeholder node (node type toEdit) with id node_<id> under node_<parentId>,
     * carrying a localized tooltip.
     */
    public JSONObject getDivToAdd(int id, int parentId) {

        String divToAdd = "<span class='iconAdd'>+</span>";
        String message = FormatUtil.getString("associate.monitor.or.add.subgroup");
        JSONObject addDIV = new JSONObject();
        try {
            addDIV.put("name", divToAdd);
            addDIV.put("children", new JSONArray());
            addDIV.put("id", NODE_IDENTIFIER + id);
            addDIV.put(
                    "data",
                    new JSONObject().put("$parentNodeID", NODE_IDENTIFIER + parentId)
                    .put("$nodeType", "toEdit")
                    .put("$message", getNameOnlyMessageForTooltip(message)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addDIV;
    }

    /**
     * Wraps extra monitor nodes in an entry that reuses the group's node id and appends that entry
     * to the group's children array.
     */
    private void addMonitorNodeToExistingGroup(int parentId, JSONArray levelChild, JSONArray childArray) {
        try {
            JSONObject each = new JSONObject();
            each.put("id", NODE_IDENTIFIER + parentId);
            each.put("children", levelChild);
            childArray.put(each);
            AMLog.logDiscoveryInfo("ADMUtil : addMonitorNodeToExistingGroup : childArray : " + childArray);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps a whole group in the same way and also points the wrapped group node's $parentNodeID
     * at the group above. An empty group array makes getJSONObject(0) throw, and nothing is
     * appended.
     */
    private void addSubGroupToExistingGroup(int parentId, JSONArray levelChild, JSONArray childArray) {
        try {
            JSONObject each = new JSONObject();
            each.put("id", NODE_IDENTIFIER + parentId);
            levelChild.getJSONObject(0).getJSONObject("data").put("$parentNodeID", NODE_IDENTIFIER + parentId);
            each.put("children", levelChild);
            childArray.put(each);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }

    /**
     * Appends one monitor node with id node_<nextId> and returns nextId + 1; for example, 7 gives
     * node_7 and returns 8. The four detail values are read first, so a resource lacking one of
     * them throws before an id is used: nothing is added and nextId comes back unchanged. The
     * display name and tooltip are passed through the HTML filter.
     */
    public int addMonitorNode(JSONArray childArray, int nextId,
            JSONObject resourceDetails, String resourceId, String parentId) {
        JSONObject data = new JSONObject();
        JSONObject monitorNode = new JSONObject();
        try {
            String imagePath = resourceDetails.getString("imagePath");
            String displayName = resourceDetails.getString("displayName");
            String typeDisplayName = resourceDetails.getString("typeDisplayName");
            String type = resourceDetails.getString("type");
            String id = NODE_IDENTIFIER + nextId++;
            data.put("$resourceID", resourceId);
            data.put("$nodeType", "monitor");
            data.put("$displayName", displayName);
            data.put("$parentNodeID", NODE_IDENTIFIER + parentId);
            data.put("$isAutoMapped", true);
            data.put("$message", AMSecurityUtil.filterHTMLcontent(getMessageForTooltip(displayName, typeDisplayName)));
            monitorNode.put("id", id);
            monitorNode.put("name",
                    getMonitorName(getNewDependencyImage(type, imagePath), displayName, id));
            monitorNode.put("data", data);
            childArray.put(monitorNode);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextId;
    }

    /**
     * displayName is passed through the HTML filter before it is inserted into the HTML.
     */
    private String getMonitorName(String imagePath, String displayName, String nodeId) {
        displayName = AMSecurityUtil.filterHTMLcontent(displayName);
        // The delete icon calls deleteNode with this node id, so the id passed in must be the
        // node's own id.
        String monName = "<div class='iconBox monitorIcon'><span class='iconDelete'  onclick='deleteNode(\"" + nodeId
                + "\")'></span>"
                + "<span id='nameIdentifier' class=''><img src='" + imagePath + "'></span>"
                + "<i><a class='redirectToDetails'  href='' target='_blank'> " + displayName + "</a></i></div>";
        return monName;
    }

    /**
     * Builds a group node with id node_<nextId>, whose children are the given monitor nodes. It is
     * stored as the only element of the group's children array, together with groupIndex, which is
     * the length of childArray at this point. The group number is appended to the display name, so
     * 'G' with group 2 gives 'G2'. The owner '1' and location '-1' are fixed values. Returns
     * nextId + 1 even when building the node fails.
     */
    private int addAGroupNode(JSONArray childArray, String nodeType, int nextId,
            String displayName, JSONArray levelChild,
            JSONObject groupNodeDetails, String parentId, int groupNo) {
        JSONObject addDIV = new JSONObject();
        JSONObject data = new JSONObject();
        String description = FormatUtil.getString("am.webclient.newmonitorgroup.description.textbox");
        String owners = "1";
        String locationid = "-1";
        addDIV = new JSONObject();
        data = new JSONObject();
        int index = childArray.length();
        String nodeId = NODE_IDENTIFIER + nextId++;
        try {
            data.put("$nodeType", nodeType);
            data.put("$groupType", nodeType);
            data.put("$displayName", displayName + groupNo);
            data.put("$parentNodeID", NODE_IDENTIFIER + parentId);
            data.put("$description", description);
            data.put("$owners", owners);
            data.put("$locationid", locationid);
            data.put("$message", AMSecurityUtil.filterHTMLcontent(getMessageForTooltip(displayName, nodeType)));
            data.put("$isAutoMapped", true);
            addDIV.put("name", getGroupName(displayName, nodeId,groupNo));
            addDIV.put("data", data);
            addDIV.put("id", nodeId);
            addDIV.put("children", levelChild);
            groupNodeDetails.put("groupIndex", index);
            groupNodeDetails.put("children", new JSONArray().put(addDIV));
            AMLog.logDiscoveryInfo("ADMUtil : addAGroupNode : Group Details : " + groupNodeDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextId;
    }

    /**
     * Group label markup. The add, delete and edit icons call addToBusinessService, deleteNode and
     * editGroupNode with this node id, and the group number follows the name directly.
     */
    private String getGroupName(String subGroupName, String nodeId,int groupNo) {
        String divToAdd = "";
        return "<div class='iconBox'><span class='iconAddNode' onclick='addToBusinessService(\"" + nodeId + "\")'></span>"
                + "<span class='iconDelete'  onclick='deleteNode(\"" + nodeId + "\")'></span>"
                + "<span class='iconEdit' onclick='editGroupNode(\"" + nodeId + "\")'></span>"
                + "<span id='nameIdentifier' class='groupMon'><img src='../images/icon_sg.png'>" + divToAdd + "</span>"
                + "<i><a class='redirectToDetails'  href='' target=\"_blank\"> " + subGroupName +groupNo+ "</a></i></div>";
    }

    /**
     * Returns id → {typeDisplayName, displayName, resourceGroup, subType, imagePath, type} for the
     * given resource ids, using one query; ids that are not found are absent. An empty set returns
     * an empty object without touching the database. A non-numeric id fails while binding, which
     * is logged and leaves the result empty.
     */
    public JSONObject getResourceDetails(Set<String> children) {
        AMLog.logDiscoveryInfo("ADMUtil : getResourceDetails for : " + children.toString());
        JSONObject resources = new JSONObject();
        String query = "select RESOURCEID,AM_ManagedObject.DISPLAYNAME as DISPNAME,RESOURCEGROUP,SUBGROUP,IMAGEPATH,AM_ManagedObject.TYPE, AM_ManagedResourceType.SHORTNAME as typeDisplayName from "
                + " AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE where AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(children.size());
        if (children.size() == 0) {
            return new JSONObject();
        }
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        PreparedStatement ps = null;
        AMLog.logDiscoveryInfo("ADMUtil : getResourceDetails : query : " + query);
        try {

            ps = AMConnectionPool.getPreparedStatement(query);
            Iterator<String> it = children.iterator();
            int i = 1;
            while (it.hasNext()) {
                ps.setLong(i++, Long.parseLong(it.next()));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                JSONObject eachResource = new JSONObject();
                String resourceId = rs.getString("RESOURCEID");
                String displayName = rs.getString("DISPNAME");
                String resourceGroup = rs.getString("RESOURCEGROUP");
                String subType = rs.getString("SUBGROUP");
                String imagePath = rs.getString("IMAGEPATH");
                String typeDisplayName = rs.getString("typeDisplayName");

                eachResource.put("typeDisplayName", typeDisplayName);
                eachResource.put("displayName", displayName);
                eachResource.put("resourceGroup", resourceGroup);
                eachResource.put("subType", subType);
                eachResource.put("imagePath", imagePath);
                eachResource.put("type", rs.getString("TYPE"));
                resources.put(resourceId, eachResource);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

        }
        return resources;
    }

    /**
     * Same lookup with the ids written into the SQL text through getQueryString, which quotes
     * them. An empty array becomes the quoted '0'.
     */
    public JSONObject getResourceDetails(JSONArray children) {
        AMLog.logDiscoveryInfo("Inside getResourceDetails" + children.toString());
        JSONObject resources = new JSONObject();
        String query = "select RESOURCEID,AM_ManagedObject.DISPLAYNAME as DISPNAME,RESOURCEGROUP,SUBGROUP,IMAGEPATH,AM_ManagedObject.TYPE, AM_ManagedResourceType.SHORTNAME as typeDisplayName from "
                + " AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE where AM_ManagedObject.RESOURCEID in ("
                + getQueryString(children) + ")";
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        AMLog.logDiscoveryInfo("Inside getResourceDetails:query" + query);
        try {

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                JSONObject eachResource = new JSONObject();
                String resourceId = rs.getString("RESOURCEID");
                String displayName = rs.getString("DISPNAME");
                String resourceGroup = rs.getString("RESOURCEGROUP");
                String subType = rs.getString("SUBGROUP");
                String imagePath = rs.getString("IMAGEPATH");
                String typeDisplayName = rs.getString("typeDisplayName");

                eachResource.put("typeDisplayName", typeDisplayName);
                eachResource.put("displayName", displayName);
                eachResource.put("resourceGroup", resourceGroup);
                eachResource.put("subType", subType);
                eachResource.put("imagePath", imagePath);
                eachResource.put("type", rs.getString("TYPE"));
                resources.put(resourceId, eachResource);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);

        }
        return resources;
    }

    /**
     * Strips the brackets from the set's toString, so [1, 2] gives '1, 2' for use inside an SQL IN
     * list. An empty set gives ''.
     */
    public String getQueryString(Set list) {
        String queryString = list.toString();
        Pattern pattern = Pattern.compile("\\[(.+)\\]");
        Matcher matcher = pattern.matcher(queryString);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * The bracketed text must contain no whitespace. [7] gives '7', but [7, 8] gives '' because
     * ArrayList puts a space after each comma.
     */
    public String getQueryString(ArrayList list) {
        String queryString = list.toString();
        Pattern pattern = Pattern.compile("\\[(\\S+)\\]");
        Matcher matcher = pattern.matcher(queryString);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * JSONArray text has no spaces, so ["1","2"] becomes '1','2', with the double quotes turned
     * into single quotes. An empty array gives the quoted '0', so the IN list is never empty.
     */
    public String getQueryString(JSONArray list) {
        String queryString = list.toString();
        Pattern pattern = Pattern.compile("\\[(\\S+)\\]");
        Matcher matcher = pattern.matcher(queryString);
        if (matcher.find()) {
            return matcher.group(1).replaceAll("\"", "'");
        }
        return "'0'";
    }

    /**
     * Like the quoting variant but drops the quotes, so ["1","2"] gives 1,2. An empty array still
     * gives the quoted '0'.
     */
    public String getQueryStringForNumberFormat(JSONArray list) {
        String queryString = list.toString();
        Pattern pattern = Pattern.compile("\\[(\\S+)\\]");
        Matcher matcher = pattern.matcher(queryString);
        if (matcher.find()) {
            return matcher.group(1).replaceAll("\"", "");
        }
        return "'0'";
    }

    /**
     * Preconfigured services are tried first. Configurable monitors are searched only when no
     * preconfigured service on the host uses the port.
     */
    public Properties getApplicationResourceID(int systemID, String port, JSONArray node) {
        AMLog.logDiscoveryInfo("Inside getApplicationResourceID");
        Properties props = getApplicationResourceIDForPreConf(systemID, port, node);
        if (props.isEmpty()) {
            props = getConfApplicationResourceID(systemID, port, node);
        }
        return props;
    }

    /**
     * Address-based form of the same two-step lookup.
     */
    public Properties getApplicationResourceID(String ipAddress, String port, JSONArray node) {
        AMLog.logDiscoveryInfo("Inside getApplicationResourceID");
        Properties props = getApplicationResourceIDForPreConf(ipAddress, port, node);
        if (props.isEmpty()) {
            props = getConfApplicationResourceID(ipAddress, port, node);
        }
        return props;
    }

    /**
     * Finds the preconfigured service on the host's address and port. Only the first row is used;
     * it fills the properties and appends one node with id 'systemID_port'. The port must be
     * numeric, and systemID enters the SQL text as an integer.
     */
    private Properties getApplicationResourceIDForPreConf(int systemID, String port, JSONArray node) {
        Properties applicationProperties = new Properties();
        String displayname = "";
        String imagePath = "";
        String group = "";
        JSONObject tempNode = new JSONObject();
        String query = "select InetService.NAME as resourceName,TARGETADDRESS,RESOURCEID,TYPE,AM_ManagedObject.DISPLAYNAME as displayname,IMAGEPATH,RESOURCEGROUP from InetService left join TopoObject on InetService.INTERFACENAME=TopoObject.NAME left join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE where TARGETADDRESS=(select IPADDRESS from TopoObject left join AM_Managedobject on TopoObject.NAME=AM_Managedobject.RESOURCENAME where RESOURCEID='" + systemID + "')and PORTNO=" + Integer.parseInt(port);
        AMLog.logDiscoveryInfo("ADMUtil : getApplicationResourceIDForPreConf : query : " + query);
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                displayname = rs.getString("displayname");
                imagePath = rs.getString("imagepath");
                group = rs.getString("resourcegroup");
                applicationProperties.setProperty("resourceName", rs.getString("resourceName"));
                applicationProperties.setProperty("ipaddress", rs.getString("TARGETADDRESS"));
                applicationProperties.setProperty("resourceid", rs.getString("resourceid"));
                applicationProperties.setProperty("type", rs.getString("type"));
                applicationProperties.setProperty("displayname", displayname);
                applicationProperties.setProperty("imagepath", imagePath);
                applicationProperties.setProperty("resourcegroup", group);
                tempNode.put("id", systemID + "_" + port);
                tempNode.put("name", displayname);
                tempNode.put("image", ".." + imagePath);
                tempNode.put("groupname", group);
                tempNode.put("currentX", 300);
                tempNode.put("currentY", 300);
                node.put(tempNode);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return applicationProperties;
    }

    /**
     * Address variant with bound parameters. Its node has no id field, and any failure, including
     * a non-numeric port, is logged and leaves the result empty.
     */
    private Properties getApplicationResourceIDForPreConf(String ipAddress, String port, JSONArray node) {
        Properties applicationProperties = new Properties();
        String displayname = "";
        String imagePath = "";
        String group = "";
        JSONObject tempNode = new JSONObject();
        String query = "select InetService.NAME as resourceName,TARGETADDRESS,RESOURCEID,TYPE,AM_ManagedObject.DISPLAYNAME as displayname,IMAGEPATH,RESOURCEGROUP from InetService left join TopoObject on InetService.INTERFACENAME=TopoObject.NAME left join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE where TARGETADDRESS=? and PORTNO=?";
        PreparedStatement ps = null;
        AMLog.logDiscoveryInfo("ADMUtil : getApplicationResourceIDForPreConf : query : " + query);
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, ipAddress);
            ps.setInt(2, Integer.parseInt(port));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                displayname = rs.getString("displayname");
                imagePath = rs.getString("imagepath");
                group = rs.getString("resourcegroup");
                applicationProperties.setProperty("resourceName", rs.getString("resourceName"));
                applicationProperties.setProperty("ipaddress", rs.getString("TARGETADDRESS"));
                applicationProperties.setProperty("resourceid", rs.getString("resourceid"));
                applicationProperties.setProperty("type", rs.getString("type"));
                applicationProperties.setProperty("displayname", displayname);
                applicationProperties.setProperty("imagepath", imagePath);
                applicationProperties.setProperty("resourcegroup", group);
                tempNode.put("name", displayname);
                tempNode.put("image", ".." + imagePath);
                tempNode.put("groupname", group);
                tempNode.put("currentX", 300);
                tempNode.put("currentY", 300);
                node.put(tempNode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);;
        }

        return applicationProperties;
    }

    /**
     * Returns the resource type id for a type name, or -1 when the type is unknown or the query
     * fails.
     */
    public int getBaseTypeID(String monType) {
        int baseID = -1;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        try {
            String qry1 = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE=?";
            ps = AMConnectionPool.getPreparedStatement(qry1);
            ps.setString(1, monType);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                baseID = rs.getInt(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);;
        }
        return baseID;
    }

    public String getNewDependencyImage(String type, String imagepath) {
        // OpManager and APM Insight types keep their own image path
        if (!type.contains("OpManager") && !type.contains("APM-Insight-Instance") && !type.contains("APM-Insight-Application")) {
            // Keeps the part before the first dot and adds the dependency folder and .png, so
            // '/images/icon_x.gif' becomes '../images/dependency/images/icon_x.png'.
            imagepath = "../images/dependency" + imagepath.split("\\.")[0] + ".png";
        }
        return imagepath;
    }

    /**
     * Tooltip HTML with the name and type. The type is passed through FormatUtil.getString, so a
     * type given as a resource key is shown in its localized form.
     */
    public String getMessageForTooltip(String dispName, String typedisplayname) {
        return "<p> <label>" + FormatUtil.getString("am.webclient.common.name.text") + " : </label><b>" + dispName
                + "</b></p>"
                + "<p><label>" + FormatUtil.getString("am.webclient.common.type.text") + " :  </label><b>"
                + FormatUtil.getString(typedisplayname) + "</b></p>";
    }

    public String getNameOnlyMessageForTooltip(String dispName) {
        return "<p><b>" + FormatUtil.getString(dispName) + "</b></p>";
    }

    /**
     * Returns {ownerList: {username: userId}} for users who belong to a user group. On a non-admin
     * server one reserved enterprise account is left out. A query failure leaves ownerList unset,
     * so an empty object comes back.
     */
    public JSONObject getOwnersList() {
        JSONObject owners = new JSONObject();
        JSONObject ownerList = new JSONObject();
        String query;
        ArrayList arrayList = new ArrayList();
        if (!(EnterpriseUtil.isAdminServer())) {
            query = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME = AM_UserGroupTable.USERNAME and AM_UserPasswordTable.USERNAME not in ('systemadmin_enterprise') group by AM_UserPasswordTable.USERNAME,USERID";
        } else {
            query = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME = AM_UserGroupTable.USERNAME group by AM_UserPasswordTable.USERNAME,USERID";
        }
        ResultSet rs = null;
        String name;
        long uid;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                name = rs.getString("USERNAME");
                uid = rs.getLong("USERID");
                owners.put(name, uid);
            }
            ownerList.put("ownerList", owners);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ownerList;
    }

    /**
     * Returns the first argument named hostname or host, in any letter case and exactly as
     * written, or null. Unlike getPortColumnPropsForConfType, the name is not escaped as a column.
     */
    public String getHostNameForConfType(String resourceType) {
        ArrayList<Properties> resourceTypeProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(resourceType);
        if (resourceTypeProps != null) {
            for (Properties props : resourceTypeProps) {
                String name = props.getProperty("Name");
                if ("hostname".equalsIgnoreCase(name) || "host".equalsIgnoreCase(name)) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Returns the raw name of the first 'port' argument, or null when there is none.
     */
    public String getPortNameForConfType(String resourceType) {
        ArrayList<Properties> resourceTypeProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(resourceType);
        if (resourceTypeProps != null) {
            for (Properties props : resourceTypeProps) {
                String name = props.getProperty("Name");
                if ("port".equals(name.toLowerCase())) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Cuts the netstat text down to the part between the localized 'PID/Program name' header and
     * the localized 'Active' marker. The capture is greedy, so it runs to the last 'Active'.
     * Without both markers the text is returned whole.
     */
    public String filterNetstatForCLI(String netstat) {
        String filter = FormatUtil.getString("PID/Program name") + "([\\s\\S]+)" + FormatUtil.getString("Active");
        Pattern p = Pattern.compile(filter);
        Matcher m = p.matcher(netstat);
        if (m.find()) {
            return m.group(1);
        }

        return netstat;
    }

    /**
     * Unknown protocols map to 'NoClass', which addToADMDiscoveryInfo cannot load.
     */
    public String getClassNameForProtocol(String protocol) {
        String className = "NoClass";
        if ("WMI".equals(protocol)) {
            className = "com.adventnet.appmanager.server.discovery.ADM.WMIProtocolListener";
        } else if ("CLI".equals(protocol)) {
            className = "com.adventnet.appmanager.server.discovery.ADM.CLIProtocolListener";
        }
              else if ("SNMP".equals(protocol)){
                   
            className  = "com.adventnet.appmanager.server.discovery.ADM.SNMPProtocolListener";
                  }
        return className;
    }
    
    /**
     * SNMP and unknown protocols fall back to 1, the CLI pattern number. The SNMP parsing layout 3
     * is never returned here.
     */
    public int getPatternNoForProtocol(String protocol) {
         int patternNo = 1;
        if ("WMI".equals(protocol)) {
           return  WMI_PATTERN;
        } else if ("CLI".equals(protocol)) {
            return CLI_PATTERN;
        }

        return patternNo;
    }

    /**
     * Maps a monitor type to a preconfigured 'TYPE:port' key by the first case-insensitive
     * substring that matches, checked in the order written. For example, a type containing 'snmp'
     * and none of the earlier words gives 'SNMP:161'. One entry carries no port, and a type that
     * matches nothing is returned unchanged.
     */
    public String getResourceTypeForPreConf(String resourceType) {
        resourceType = resourceType.toLowerCase().indexOf("mysql") != -1 ? "MYSQLDB:3306" : resourceType.toLowerCase().indexOf("mssql") != -1 ? "MSSQLDB:1433" : resourceType.toLowerCase().indexOf("db2") != -1 ? "DB2:50000"
                : resourceType.toLowerCase().indexOf("weblogic") != -1 ? "WEBLOGIC:7001" : resourceType.toLowerCase().indexOf("sybase") != -1 ? "SYBASEDB:5000" : resourceType.toLowerCase().indexOf(".net") != -1 ? ".Net:9080" : resourceType.toLowerCase().indexOf("jdk") != -1 ? "JDK1.5:1099" : resourceType.toLowerCase().indexOf("snmp") != -1 ? "SNMP:161" : resourceType.toLowerCase().indexOf("freebsd") != -1 ? "FreeBSD" : resourceType.toLowerCase().indexOf("apache-server") != -1 ? "APACHE:80" : resourceType;
        return resourceType;
    }

    /**
     * Port filter for discovery. With no PORTSTOADD entry every port passes; otherwise only the
     * ports listed in it pass. PORTSTOADD must be stored as a JSONArray object, not as text, or
     * the cast fails, which is logged and filters the port out.
     */
    public boolean filterPorts(Properties props, String port) {
        try {
            if (!props.containsKey("PORTSTOADD")) {
                return Boolean.TRUE;
            }
            JSONArray portsToBeAdded = (JSONArray) props.get("PORTSTOADD");
            for (int i = 0; i < portsToBeAdded.length(); i++) {
                String val = portsToBeAdded.getString(i);
                if (port.equals(val)) {
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /**
     * Get PsOutput as jsonObject key=process value=jsonObjectOfProcess
     *
     * @param pscommand
     * @param patternNumber
     */
    public JSONObject getPScmdAsJsonObject(Vector pscommand, int patternNumber) {
        String pattern = "";
        switch (patternNumber) {
            case 1: // CLI
                pattern = PROCESS_CLI_PATTERN;
                break;
            case 2: // WMI
                pattern = PROCESS_WMI_PATTERN;
                break;
            case 3: // SNMP ( process_id,process_name,process_path)
              pattern=PROCESS_SNMP_PATTERN;
                break;
            // Any other number leaves the pattern empty. An empty regex finds a match on every
            // line, but the second switch has no case for it, so the result stays empty.
            default:
                break;
        }
        JSONObject eachProcess = new JSONObject(); // contains PPID, PID, CommandPath
        JSONObject allProcess = new JSONObject(); // key - processname value - jsonObject of process related entries

        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m1;
            for (int i = 0; i < pscommand.size(); i++) { // Processing ps output, wmic output or SNMP output
                eachProcess = new JSONObject();
                String line = (String) pscommand.get(i);
                m1 = p.matcher(line); // to find process in the line

                if (m1.find()) {
                    switch (patternNumber) { // ProcessId required for ListenPort, CommandPath and Type should be known for each process
                        case 1: // CLI

                            eachProcess.put("PPID", m1.group(1).toString());
                            eachProcess.put("PID", m1.group(2).toString());
                            eachProcess.put("COMMANDPATH", m1.group(4).toString());
                            // accumulate keeps a single process as an object and turns the entry
                            // into an array when a second process with the same name appears; two
                            // 'java' lines give {java: [{...}, {...}]}. The rule code handles both
                            // shapes.
                            allProcess.accumulate(m1.group(3).toString(), eachProcess);
                            break;
                        case 2: // WMI
                            eachProcess.put("PPID", m1.group(4).toString());
                            eachProcess.put("PID", m1.group(3).toString());
                            eachProcess.put("COMMANDPATH", m1.group(2).toString());
                            allProcess.accumulate(m1.group(1).toString(), eachProcess);
                            break;
                        case 3: // SNMP

                            // SNMP rows carry no parent id, so these processes get no parent-child
                            // link later.
                            eachProcess.put("PID", m1.group(1).toString());
                            eachProcess.put("COMMANDPATH", m1.group(3).toString());
                            allProcess.accumulate(m1.group(2).toString(), eachProcess);
                            break;
                        default:
                            break;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return allProcess;
    }

    /**
     * Using methods checkRules and doForProcessCategory finds the process type
     * for each process and everything commandpath,ppid for the process will be
     * added to processTypes keyed in processId generally command name will be
     * in category PROCESS with condition commandpath should match ignoring
     * special characters, if within same type process has same name like svchost
     * then commandpath will be used to compare
     *
     * @param allProcess
     */
    public JSONObject findAllProcessTypes(JSONObject allProcess) {

        JSONObject processTypes = new JSONObject(); // For each process its type is identified and keyed in ProcessId
        JSONObject parentChildProcessesMap = new JSONObject(); // Having PPID as key and value is all child processes corresponding to the PPID
        JSONObject returnJsonObject = new JSONObject();
        JSONArray resourceTypeArray = new JSONArray();
        String typeName = "";
        try {
            JSONObject allProcessCopy = new JSONObject(allProcess, JSONObject.getNames(allProcess)); // copy of the process map, edited while matching rules
            resourceTypeArray = ADDM_RULES.getJSONObject("RULESET").getJSONObject("RULESET-PROCESS").getJSONArray("RESOURCE_TYPE"); // RULESET-PROCESS section of ADDMRules is taken
            for (int i = 0; i < resourceTypeArray.length(); i++) { // each ResourceType
                try {
                    JSONObject eachType = resourceTypeArray.getJSONObject(i);
                    typeName = eachType.getString("NAME");
                    Object ruleGroup = eachType.get("RULEGROUP"); // Having RULES as elements
                    // Both result maps are put into the copy on every pass so that
                    // doForProcessRuleGroup can reach them; it skips these two keys when it walks
                    // the process names.
                    allProcessCopy.put("ProcessTypes", processTypes);
                    allProcessCopy.put("ParentChildProcessesMap", parentChildProcessesMap);
                    // Resource types are tried in rule-file order, and matched process names are
                    // removed from the copy. An earlier type therefore wins a process, and later
                    // types only see what is left.
                    checkRuleGroup(ruleGroup, allProcessCopy, typeName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // On success the result holds ProcessTypes (pid → type, parent and extra details) and
            // ParentChildProcessesMap (ppid → child pids).
            returnJsonObject.put("ProcessTypes", processTypes);
            returnJsonObject.put("ParentChildProcessesMap", parentChildProcessesMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnJsonObject;
    }

    /**
     * ruleCategoryToCheck will be EXTRADETAILS,PROCESS,ALL. EXTRADETAILS will be
     * used to extract some extra detail like catalina home (some extra info
     * from command path) to following multiple monitor of same type use Means
     * if rulegroup is JSONArray then call corresponding function
     * (doForProcessRuleGroup) to check rules for PROCESS category, because in
     * RULE element when a resource has only one RULE then its represented as
     * JSONObject if it has more than one RULE then they will be grouped in
     * JSONArray.
     *
     * @param ruleGroup
     * @param allProcess
     * @param typeName
     */
    private void checkRuleGroup(Object ruleGroup, JSONObject allProcess, String typeName) {

        try {
            if (ruleGroup instanceof JSONObject) {
                JSONObject ruleGroupjson = (JSONObject) ruleGroup;
                // The type name travels inside the rule group because doForProcessRuleGroup reads
                // it from there.
                ruleGroupjson.put("typeName", typeName);
                String ruleCategoryToCheck = ruleGroupjson.getString("RULECATEGORY_TO_CHECK");
                if (ruleCategoryToCheck.equalsIgnoreCase("ALL") || ruleCategoryToCheck.equalsIgnoreCase("PROCESS")) {
                    doForProcessRuleGroup(ruleGroupjson, allProcess);
                }
            } else if (ruleGroup instanceof JSONArray) {
                JSONArray ruleGroupArray = (JSONArray) ruleGroup;
                JSONObject eachrulegroup;
                JSONObject ruleCategoryProcess = null;
                JSONObject ruleCategoryExtra = null;
                // When there are several groups, the last PROCESS or ALL group and the last
                // EXTRADETAILS group are the ones kept.
                for (int j = 0; j < ruleGroupArray.length(); j++) {
                    eachrulegroup = ruleGroupArray.getJSONObject(j);
                    eachrulegroup.put("typeName", typeName);
                    String ruleCategoryToCheck = eachrulegroup.getString("RULECATEGORY_TO_CHECK");
                    if (ruleCategoryToCheck.equalsIgnoreCase("ALL") || ruleCategoryToCheck.equalsIgnoreCase("PROCESS")) {
                        ruleCategoryProcess = eachrulegroup;
                    } else if (ruleCategoryToCheck.equalsIgnoreCase("EXTRADETAILS")) {
                        ruleCategoryExtra = eachrulegroup;
                    }
                }
                if (ruleCategoryExtra != null) {
                    ruleCategoryProcess.put("ExtraRules", ruleCategoryExtra); // rulegroup having PROCESS category to check and EXTRADETAILS will be used to get extra detail for same type multiple process
                }
                doForProcessRuleGroup(ruleCategoryProcess, allProcess);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * commandname and path will be checked if both OK then type will be known,
     * further details can be added using Extradetails to processtypes having
     * processId as key
     *
     * @param rulegroup - Rulegroup of category ALL/PROCESS(corresponding
     * resourceTpe) will be compared
     * @param allProcess - having as key with PPID,PID,commandpath
     */
    private void doForProcessRuleGroup(JSONObject rulegroup, JSONObject allProcess) {
        try {
            JSONObject processTypes = allProcess.getJSONObject("ProcessTypes");
            JSONObject parentChildProcessesMap = allProcess.getJSONObject("ParentChildProcessesMap");
            Object rules = rulegroup.get("RULE");
            String typeName = rulegroup.getString("typeName");
            Iterator<String> keys = allProcess.keys();
            while (keys.hasNext()) {
                String processName = keys.next(); // get Each processname
                // The two bookkeeping maps share the object with the process names and must not be
                // treated as processes.
                if (!processName.equalsIgnoreCase("ProcessTypes") && !processName.equalsIgnoreCase("ParentChildProcessesMap")) {

                    Object value = allProcess.get(processName); //PPID,PID,Commandpath

                    if (value instanceof JSONObject) { // if element has only one process with that processname
                        JSONObject eachProcessValue = (JSONObject) value;
                        eachProcessValue.put("COMMANDNAME", processName);
                        JSONObject resultOfRulesCheck = checkRules(rules, eachProcessValue, processName, typeName);
                        if (resultOfRulesCheck.getBoolean("IsThisType")) {
                            toDoAfterProcessTypeFound(eachProcessValue, typeName, processTypes, parentChildProcessesMap, rulegroup);
                            // Removing the name through the iterator takes it out of the copy, so
                            // no later resource type looks at it again.
                            keys.remove();
                        }

                    } else if (value instanceof JSONArray) {
                        JSONArray valueArray = (JSONArray) value;
                        JSONObject eachProcessValue;
                        boolean sameTypeProcesses = false;
                        int typeFoundcount = 0;
                        for (int v = 0; v < valueArray.length(); v++) { // if element has more than one process with that processname
                            eachProcessValue = valueArray.getJSONObject(v);
                            eachProcessValue.put("COMMANDNAME", processName);
                            // A process already matched by command path for an earlier type is
                            // only counted here and keeps its type.
                            if (eachProcessValue.has("typeFound")) {
                                typeFoundcount++;
                            } // within same Type if process with same name then better compare with commandpath
                            // if child process match with the process name then only its parent process will be checked, not for other processes with same name
                            else if (sameTypeProcesses) {
                                toDoAfterProcessTypeFound(eachProcessValue, typeName, processTypes, parentChildProcessesMap, rulegroup);
                            } else if (!processTypes.has(eachProcessValue.getString("PID"))) {
                                JSONObject resultOfRulesCheck = checkRules(rules, eachProcessValue, processName, typeName);
                                if (resultOfRulesCheck.getBoolean("IsThisType")) {

                                    toDoAfterProcessTypeFound(eachProcessValue, typeName, processTypes, parentChildProcessesMap, rulegroup);

                                    // A match that needed the command path applies only to this
                                    // process, so only this entry is flagged. A match on the name
                                    // alone makes every later entry with this name the same type
                                    // without further checks.
                                    if (resultOfRulesCheck.getBoolean("CheckCommandPath")) {
                                        eachProcessValue.put("typeFound", true);
                                        typeFoundcount++;
                                    } else {
                                        sameTypeProcesses = true;
                                    }
                                }
                            }

                        }
                        // The name is dropped when a name-only match occurred or every entry was
                        // matched by path. For example, three 'svchost' entries where two pass a
                        // path rule leave the name in place for later types, which then skip the
                        // two flagged entries.
                        if (sameTypeProcesses || valueArray.length() == typeFoundcount) {
                            keys.remove();
                        }
                    }
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Checks the Rules of a particular resource Type for each process
     *
     * @param rules- RULE in Rulegroup
     * @param processValues - For each process PPID,PID,commandpath
     * @param processName - commandName
     * @param typeName
     */
    public JSONObject checkRules(Object rules, JSONObject processValues, String processName, String typeName) {
        JSONObject valueToReturn = new JSONObject();
        boolean isThisType = false;

        try {
            valueToReturn.put("IsThisType", false);

            // With several rules, the first PROCESS rule that matches decides. If none matches,
            // the result of the last PROCESS rule tried is returned, and rules of other categories
            // are ignored.
            if (rules instanceof JSONArray) {
                JSONArray rulesArray = (JSONArray) rules;
                JSONObject eachRule;
                for (int i = 0; i < rulesArray.length(); i++) {
                    eachRule = rulesArray.getJSONObject(i);
                    String category = eachRule.getString("CATEGORY");
                    if (category.equals("PROCESS")) {
                        valueToReturn = doForProcessCategory(eachRule, processValues, typeName, processName);
                        isThisType = valueToReturn.getBoolean("IsThisType");
                        if (isThisType) {
                            return valueToReturn;
                        }

                    }
                }

            } else if (rules instanceof JSONObject) {
                JSONObject eachRule = (JSONObject) rules;
                String category = eachRule.getString("CATEGORY");
                if (category.equals("PROCESS")) {
                    valueToReturn = doForProcessCategory(eachRule, processValues, typeName, processName);

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return valueToReturn;

    }

    /**
     * checks commandname and commnad path in rule with that of process related
     * attributes
     *
     * @param processValues For each process PPID,PID,commandpath
     * @param processName Process commandName
     * @param eachRule Attribute of RULE
     * @param typeName - Resource Type corresponding to the rule
     */
    public JSONObject doForProcessCategory(JSONObject eachRule, JSONObject processValues, String typeName, String processName) {
        JSONObject valueToReturn = new JSONObject();
        try {
            boolean isThisType = false;
            valueToReturn.put("IsThisType", false);
            // COMMANDNAME, CONDITION and IGNORECASE are required; a rule missing one throws, which
            // is logged and counts as no match. The same condition is applied to both the name and
            // the path.
            String cmdName = eachRule.getString("COMMANDNAME");
            String cmdPath = eachRule.optString("COMMANDPATH");
            String condition = eachRule.getString("CONDITION");
            boolean ignoreCaseForRule = eachRule.getBoolean("IGNORECASE");
            String processPath = processValues.getString("COMMANDPATH");
            if (checkConditionInRules(processName, cmdName, condition, ignoreCaseForRule)) {
                // Example: the rule {COMMANDNAME: java, COMMANDPATH: appserver, CONDITION:
                // contains, IGNORECASE: true} matches process 'java' with path
                // '/opt/AppServer/bin/java' and sets CheckCommandPath to true. Without COMMANDPATH
                // the name alone matches and CheckCommandPath is false.
                if (!cmdPath.equals("")) { // if commandPath exists
                    if (checkConditionInRules(processPath, cmdPath, condition, ignoreCaseForRule)) {
                        isThisType = true;
                        valueToReturn.put("CheckCommandPath", true);
                    }
                } else {
                    isThisType = true;
                    valueToReturn.put("CheckCommandPath", false);
                }
            }

            if (isThisType) {
                valueToReturn.put("IsThisType", true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return valueToReturn;
    }

    /**
     * After process type was found on ruleCheck, Run commands after rules were
     * checked on process when process type found
     *
     * @param eachProcessValue
     * @param typeName
     * @param processTypes
     * @param parentChildProcessesMap
     * @param rulegroup
     */
    private void toDoAfterProcessTypeFound(JSONObject eachProcessValue, String typeName, JSONObject processTypes, JSONObject parentChildProcessesMap, JSONObject rulegroup) {

        // The process must be in processTypes before the extra rules run, because checkExtraRules
        // stores its findings on that entry.
        addToProcessTypes(eachProcessValue, typeName, processTypes, parentChildProcessesMap);
        /*
         * Following Is to find extra details of a process such as catalina home
         * for tomcat
         */
        try {
            if (rulegroup.has("ExtraRules")) {
                JSONObject extraRules = (JSONObject) rulegroup.get("ExtraRules");
                Object rules = extraRules.get("EXTRADETAILS_RULE");
                if (rules instanceof JSONObject) {
                    JSONObject eachRule = (JSONObject) rules;
                    if (eachRule.getString("CATEGORY").equalsIgnoreCase("PROCESS")) {
                        checkExtraRules((JSONObject) rules, eachProcessValue, processTypes);
                    }

                } else if (rules instanceof JSONArray) {
                    JSONArray rulesArray = (JSONArray) rules;
                    JSONObject eachRule;
                    for (int i = 0; i < rulesArray.length(); i++) {
                        eachRule = rulesArray.getJSONObject(i);
                        if (eachRule.getString("CATEGORY").equalsIgnoreCase("PROCESS")) {
                            checkExtraRules(eachRule, eachProcessValue, processTypes);
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * * When Process type found, add details of the process to ProcessTypes,
     * and its corresponding PPID to ParentChildProcessesMap
     *
     * @param processValues PPID,PID,commandPath
     * @param typeName Resource Type found for the process
     * @param processTypes
     * @param parentChildProcessesMap
     */
    private void addToProcessTypes(JSONObject processValues, String typeName, JSONObject processTypes, JSONObject parentChildProcessesMap) {
        try {
            String pid = processValues.getString("PID");
            String ppid = "";
            JSONObject eachProcess = new JSONObject();
            eachProcess.put("type", typeName);
            // Processes without a PPID, such as those from SNMP listings, get a type but no parent
            // link.
            if (processValues.has("PPID")) {
                ppid = processValues.getString("PPID");
                eachProcess.put("parentProcessId", ppid);
                if (parentChildProcessesMap.has(ppid)) {
                    parentChildProcessesMap.getJSONArray(ppid).put(pid);
                } else {
                    parentChildProcessesMap.put(ppid, new JSONArray().put(pid));
                }
            }
            // A later call for the same pid replaces its entry, including any extra details
            // already stored on it.
            processTypes.put(pid, eachProcess);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Some detail like catalina home will be searched for each process to get
     * some extra detail on multiple process of same type to do further process
     * monitoring, finally extra detail key will be entered in processTypes
     *
     * @param eachRule : Attribute part of "EXTRADETAILS_RULE"
     * @param eachProcessValue : PPID,PID,COMMANDPATH
     * @param processTypes
     */
    private void checkExtraRules(JSONObject eachRule, JSONObject eachProcessValue, JSONObject processTypes) {
        try {
            boolean isRulePassed = false;
            String cmdName = eachRule.optString("COMMANDNAME");
            String cmdPath = eachRule.optString("COMMANDPATH");
            String psName = eachProcessValue.getString("COMMANDNAME");
            String psPath = eachProcessValue.getString("COMMANDPATH");
            // Defaults are the CONTAINS condition with letter case ignored. A blank COMMANDNAME or
            // COMMANDPATH means that part is not checked.
            String condition = eachRule.optString("CONDITION", "CONTAINS");
            boolean ignoreCaseForRule = eachRule.optBoolean("IGNORECASE", true);
            String valueToReturn = "";
            if (patternMatchCondition.equalsIgnoreCase(condition)) { // specific for checking commandpath using patternmatch Condition
                if (!cmdPath.equals("")) {
                    Matcher m = Pattern.compile(cmdPath).matcher(psPath);
                    if (m.find()) {
                        isRulePassed = true;
                        String toReturn = eachRule.optString("TORETURN");
                        // TORETURN is a group number here. For example, COMMANDPATH '-Dhome=(\S+)'
                        // with TORETURN '1' on the path 'java -Dhome=/opt/app run' yields
                        // '/opt/app'.
                        int groupNo = Integer.parseInt(toReturn);
                        valueToReturn = m.group(groupNo);

                    }

                }
            } else if ((cmdName.equals("") || checkConditionInRules(psName, cmdName, condition, ignoreCaseForRule)) && (cmdPath.equals("") || checkConditionInRules(psPath, cmdPath, condition, ignoreCaseForRule))) {
                isRulePassed = true;
            }

            if (isRulePassed) {
                String pid = eachProcessValue.getString("PID");
                String toFind = eachRule.getString("TOFIND");
                // Outside pattern mode, TORETURN is the literal value to store. In pattern mode it
                // is also what gets stored when the captured group is empty.
                valueToReturn = valueToReturn.equals("") ? eachRule.getString("TORETURN") : valueToReturn;
                JSONObject extraProcessDetails = processTypes.getJSONObject(pid).optJSONObject("ExtraProcessDetails");
                if (extraProcessDetails == null) {
                    extraProcessDetails = new JSONObject();
                }
                // Several extra rules on one process add keys, named by TOFIND, to the same
                // ExtraProcessDetails object.
                extraProcessDetails.put(toFind, valueToReturn);

                processTypes.getJSONObject(pid).put("ExtraProcessDetails", extraProcessDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Helper method to find condition match based on condition like equals ,
     * contains, not_contains.
     *
     * @param processName
     * @param nameFromRule
     * @param conditionToCheck
     */
    private boolean checkConditionInRules(String processName, String nameFromRule, String conditionToCheck, boolean ignoreCaseForRule) {
        boolean isConditionPassed = false;
        try {
            // With ignore case, both sides are lowercased, including the rule text used as a regex
            // under PATTERNMATCH.
            if (ignoreCaseForRule) {  // if ignoring cases is true
                processName = processName.toLowerCase();
                nameFromRule = nameFromRule.toLowerCase();
            }
            // contains 'java' passes 'java.exe'; equals needs the whole name; notcontains passes
            // when the text is absent; an unknown condition word fails.
            if (containsCondition.equalsIgnoreCase(conditionToCheck)) {
                isConditionPassed = processName.indexOf(nameFromRule) != -1 ? true : false;
            } else if (equalsCondition.equalsIgnoreCase(conditionToCheck)) {
                isConditionPassed = processName.equals(nameFromRule);
            } else if (notContainsCondition.equalsIgnoreCase(conditionToCheck)) {
                isConditionPassed = processName.indexOf(nameFromRule) == -1 ? true : false;
            } else if (patternMatchCondition.equalsIgnoreCase(conditionToCheck)) {
                Matcher m = Pattern.compile(nameFromRule).matcher(processName);
                if (m.find()) {
                    isConditionPassed = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isConditionPassed;

    }

    /**
     * For each top-level group that holds the existing monitor, places the newly connected monitor
     * relative to the group where the existing one sits, recording each step in changesToGroup.
     * Returns true whatever the individual placements do.
     */
    public boolean associateToGroupOfAddm(String existingMonitor, HashSet<String> topGroupIds, String monitorTobeAdded, HashMap topGroupToParent, Properties monVsResourceGroup, JSONObject changesToGroup) {

        String topId;
        Iterator iterator = topGroupIds.iterator();

        while (iterator.hasNext()) {
            topId = (String) iterator.next();
            AMLog.logDiscoveryInfo("associateToGroupOfAddm ITERATING : " + topGroupToParent);
            JSONObject parentDetails = (JSONObject) topGroupToParent.get(topId);
            AMLog.logDiscoveryInfo("associateToGroupOfAddm ITERATING :" + topId + " parentDetails:" + parentDetails + "HashMap :" + topGroupToParent.toString());
            associateMonitorToRelatedGroup(topId, parentDetails, monitorTobeAdded, monVsResourceGroup, changesToGroup);

        }
        AMLog.logDiscoveryInfo("ADMUtil :: associateToGroupOfAddm :: changesToGroup : " + changesToGroup);
        return Boolean.TRUE;
    }

    /**
     * Decides where the new monitor goes within one top-level group by comparing tier positions in
     * URL, APP, DBS order: the tier of the new monitor against the tier of the group where the
     * connected monitor sits. Changes are recorded in changesToGroup; the return value is false on
     * every path.
     */
    public boolean associateMonitorToRelatedGroup(String topId, JSONObject parentDetails, String monitorTobeAdded, Properties monVsResourceGroup, JSONObject changesToGroup) {
        HashMap allGroup = new HashMap();
        try {
            String parentId = parentDetails.getString("PARENTID");
            JSONObject monitorDetails = (JSONObject) monVsResourceGroup.get(monitorTobeAdded);
            String monitorType = (String) monitorDetails.get("resourceGroup");
            String displayName = (String) monitorDetails.get("displayName");
            String groupTypeInNumber = Constants.getGroupIdFromType(parentDetails.getString("MONTYPETOBEADDED"));
            String groupType = parentDetails.getString("GROUPTYPEINWHICHMONEXIST");
            String groupName;
            String isAuto = "true";
            AMLog.logDiscoveryInfo("associateMonitorToRelatedGroup monitorType:" + monitorType + " groupType:" + groupType + "groupTypeInNumber :" + groupTypeInNumber);
            // A group type of '1' stops here, and no placement is made in such a group.
            if (groupType.equals("1")) {
                return false;
            } else {
                // The parent group's type is turned into a tier code. A code missing from the tier
                // list gets index -1 below.
                groupType = (String) Constants.getResourceTypeToSelect(groupType).get("value");
                groupName = (String) Constants.getResourceTypeToSelect(monitorType).get("name");
                AMLog.logDiscoveryInfo("associateMonitorToRelatedGroup monitorType:" + monitorType + " groupType:" + groupType);
                int monitorIndex = GROUP_SEQUENCIAL_RULE_ACC_TO_TYPE.indexOf(monitorType);
                int groupIndex = GROUP_SEQUENCIAL_RULE_ACC_TO_TYPE.indexOf(groupType);
                AMLog.logDiscoveryInfo("associateMonitorToRelatedGroup index monitorIndex:" + monitorIndex + " groupIndex:" + groupIndex);
                boolean isAssociated = Boolean.FALSE;
                // diff = group tier - monitor tier. For example, a URL monitor (0) with a DBS
                // group (2) gives 2 and is handled by addMonitorToPredecessor with level 2; the
                // same tier gives 0 and a direct association.
                int groupIndexDiff = groupIndex - monitorIndex;
                if (groupIndexDiff == 0) {// need to associate monitor to that group
                    isAssociated = associateMonitors(parentId, monitorTobeAdded, Long.parseLong(topId), "true", Boolean.TRUE);
                    addToMGDetailsMap(changesToGroup, DBUtil.getDisplaynameforResourceID(parentId), displayName);
                } else if (groupIndexDiff > 0 && groupIndexDiff < GROUP_SEQUENCIAL_RULE_ACC_TO_TYPE.size()) { // need to added monitor to predecessor groups
                    isAssociated = addMonitorToPredecessor(groupIndexDiff, parentId, monitorTobeAdded, topId, Boolean.TRUE, isAuto, changesToGroup, displayName);
                } else { // need to add group and child in most nearest group
                    // Negative differences are moved one step toward zero before a descendant is
                    // chosen: APP (1) with a URL group (0) gives -1 → 0, and DBS (2) with a URL
                    // group gives -2 → -1. A difference of 3, from a monitor type outside the list
                    // with a DBS group, becomes 4.
                    if (groupIndexDiff != 1)
                    {
                        groupIndexDiff++;
                    }
                    isAssociated = addToSucessor(groupIndexDiff, parentId, monitorTobeAdded, topId, Boolean.TRUE, isAuto, monitorType, groupTypeInNumber, changesToGroup, displayName);
                }
                AMLog.logDiscoveryInfo("associateMonitorToRelatedGroup :" + parentId + " monitorType:" + monitorType + " :: associations" + changesToGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /**
     * Appends a created subgroup's name to changesToGroup.addedSubMGs, creating the array on first
     * use.
     */
    public boolean addSubMGDetailsMap(JSONObject changesToGroup, String subGroupName) {
        try {
            if (changesToGroup.has("addedSubMGs")) {
                JSONArray associ = changesToGroup.getJSONArray("addedSubMGs");
                associ.put(subGroupName);
            } else {
                changesToGroup.put("addedSubMGs", new JSONArray().put(subGroupName));
            }
            AMLog.logDiscoveryInfo("ADMUtil :: addToMGDetailsMap ::  changesToGroup" + changesToGroup);
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil :: addToMGDetailsMap :: Missing MG ASSOCIATION DETAILS" + subGroupName);
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    // To maintain associations map
    
    public boolean addToMGDetailsMap(JSONObject changesToGroup, String parentId, String monitorTobeAdded) {
        try {
            if (changesToGroup.has("associations")) {
                JSONObject associ = changesToGroup.getJSONObject("associations");
                if (associ.has(parentId)) {
                    associ.getJSONArray(parentId).put(monitorTobeAdded);
                } else {
                    associ.put(parentId, new JSONArray().put(monitorTobeAdded));
                }
            } else {
                changesToGroup.put("associations", new JSONObject().put(parentId, new JSONArray().put(monitorTobeAdded)));
            }
            AMLog.logDiscoveryInfo("ADMUtil :: addToMGDetailsMap ::  changesToGroup" + changesToGroup);
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil :: addToMGDetailsMap :: Missing MG ASSOCIATION DETAILS" + parentId + " - " + monitorTobeAdded);
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    // for de- association maps
    
    public boolean addToRemoveMonitorDetailsMap(JSONObject changesToGroup, String parentId, String monitorTobeAdded) {
        try {
            if (changesToGroup.has("deassociations")) {
                JSONObject associ = changesToGroup.getJSONObject("deassociations");
                if (associ.has(parentId)) {
                    associ.getJSONArray(parentId).put(monitorTobeAdded);
                } else {
                    associ.put(parentId, new JSONArray().put(monitorTobeAdded));
                }
            } else {
                changesToGroup.put("deassociations", new JSONObject().put(parentId, new JSONArray().put(monitorTobeAdded)));
            }
            AMLog.logDiscoveryInfo("ADMUtil :: addToMGDetailsMap ::  changesToGroup : Deassociate" + changesToGroup);
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("ADMUtil :: addToMGDetailsMap :: Missing MG ASSOCIATION DETAILS" + parentId + " - " + monitorTobeAdded);
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Associates the monitor with an ancestor of the given group. ParentChildRelationalUtil
     * returns the ancestor list of resourceId for groupLevel levels, and the entry groupLevel
     * places from the end is used; level 2 on a list of three picks the second. A list that is too
     * short throws, which is logged and returns false.
     */
    public boolean addMonitorToPredecessor(int groupLevel, String resourceId, String monitorsToAssociate, String topLevelId, boolean useADDMForRediscovery, String isAutoMapped, JSONObject changesToGroup, String displayNameOfMon) {
        try {
            Hashtable<String, ArrayList<String>> allParent;
            allParent = ParentChildRelationalUtil.getAllParentMGforChildMG(resourceId, groupLevel); // getting the most nearest parent
            AMLog.logDiscoveryInfo("ADMUtil :addMonitorToPredecessor : Adding monitor to predecessor " + allParent);
            ArrayList<String> parentList = allParent.get("" + resourceId);
            String parentToBeAssociated;
            parentToBeAssociated = parentList.get(parentList.size() - groupLevel);
            associateMonitors(parentToBeAssociated, monitorsToAssociate, Long.parseLong(topLevelId), "true", Boolean.TRUE);
            addToMGDetailsMap(changesToGroup, DBUtil.getDisplaynameforResourceID(parentToBeAssociated), displayNameOfMon);
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Associates the monitor with a descendant group of resourceId, or creates a subgroup when
     * there is none. The descendant index is size - 1 + groupLevel, so with three descendants
     * level 0 takes the last and level -1 the second. An index out of range throws and returns
     * false.
     */
    public boolean addToSucessor(int groupLevel, String resourceId, String monitorsToAssociate, String topLevelId, boolean useADDMForRediscovery, String isAutoMapped, String groupName, String groupType, JSONObject changesToGroup, String displayName) {
        try {
            Vector<String> allChildMG = new Vector<String>();
            ParentChildRelationalUtil.getAllChildMapper(allChildMG, resourceId, true, false); // get all sucessor
            AMLog.logDiscoveryInfo("Adding monitor to sucessor" + allChildMG.toString() + "parentList.size() :" + allChildMG.size() + " groupLevel : " + groupLevel);
            String parentToBeAssociated = "-1";
            if (allChildMG.isEmpty()) { // no sucessors means create new group
                AMLog.logDiscoveryInfo("Adding monitor to sucessor Group" + resourceId + "groupName ::" + groupName + "groupType::" + groupType);
                HashMap hashMap = new HashMap();
                hashMap.put("name", groupName);
                hashMap.put("description", "Group Created through ADDM");
                hashMap.put("locationid", "-1");
                hashMap.put("haid", "" + resourceId);
                String[] owners = {"1"};
                hashMap.put("selectedowners_list", owners);
                hashMap.put("subGroupType", Constants.getGroupIdFromType(groupName));
                // The new subgroup takes its name and type from the groupName argument, is owned
                // by owner '1' and is created with the discovery flag on.
                parentToBeAssociated = "" + createSubGroup(hashMap, Boolean.TRUE);
                if (!parentToBeAssociated.equals("-1")) {
                    addSubMGDetailsMap(changesToGroup, groupName);
                    try {
                        AuditUtil auditUtil = new AuditUtil();
                        String auditLogMsg = FormatUtil.getString("am.audit.addSubgroup.msg", new String[]{parentToBeAssociated, groupName, DBUtil.getDisplaynameforResourceID(resourceId)});
                        auditUtil.insertIntoAuditFromADDM(2, Integer.parseInt(resourceId), auditLogMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                /*
                 * To run RCAAnalyser when a group is added
                 */
                new AMRCAnalyser().applyRCA(Integer.parseInt(parentToBeAssociated), 17, System.currentTimeMillis(), true, true, 1);
                new AMRCAnalyser().applyRCA(Integer.parseInt(parentToBeAssociated), 18, System.currentTimeMillis(), true, false, 2);
            } else { // if sucessor to resourceId exists then associate under one of the sucessor based on level
                parentToBeAssociated = allChildMG.get(allChildMG.size() - 1 + groupLevel);
            }
            associateMonitors(parentToBeAssociated, monitorsToAssociate, Long.parseLong(topLevelId), "true", Boolean.TRUE);
            addToMGDetailsMap(changesToGroup, DBUtil.getDisplaynameforResourceID(parentToBeAssociated), displayName);
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Handles connections that disappeared. All monitors named in the removed pairs are looked up
     * in the auto-mapped group structure; if none is found, it returns false without changes.
     * Otherwise it loads the auto-mapped members of each affected top-level group and every
     * connection the monitors still have, and removes each monitor from groups where it no longer
     * connects to any auto-mapped member.
     */
    public boolean removeAssociationForRemovedConnections(Set<Set<Long>> removeConnectionsSet, JSONObject changesToGroup) {
        AMLog.logDiscoveryInfo("Inside removeAssociationForRemovedConnections" + removeConnectionsSet);
        Set<Long> monitors = new HashSet<Long>();
        List<Long> topMGIds = new ArrayList<Long>();
        try {
            Iterator iterator = removeConnectionsSet.iterator();
            while (iterator.hasNext()) {
                Set<Long> eachSet = (Set<Long>) iterator.next();
                monitors.addAll(eachSet);
            }

            AMLog.logDiscoveryInfo("ALL MONITORS " + monitors);
            Properties result = getMonitorToTLGIDs(monitors);
            if (result.isEmpty()) {
                return Boolean.FALSE;
            }
            HashMap<Long, Set<Long>> mapOfMonToTLGs = (HashMap<Long, Set<Long>>) result.get("mapOfMonToTLGs");
            Set<Long> topGrpIds = (Set<Long>) result.get("topGrpIds");
            HashMap<String, Long> topMG_MonVsParentId = (HashMap<String, Long>) result.get("topMG_MonVsParentId");
            HashMap<Long, Set<Long>> topGrpIdsVsAutoMonsUderIt = getAutoMonitorsUnderTGIDs(getQueryString(topGrpIds));
            HashMap<Long, Set<Long>> allConnectionsOfMonitors = getAllConnectionsOfMonitors(getQueryString(monitors));
            AMLog.logDiscoveryInfo("Connnnections of All Monitors " + allConnectionsOfMonitors);
            AMLog.logDiscoveryInfo("mapOfMonToTLGs" + mapOfMonToTLGs);
            compareAndDeassociate(removeConnectionsSet, mapOfMonToTLGs, topGrpIdsVsAutoMonsUderIt, allConnectionsOfMonitors, topMG_MonVsParentId, changesToGroup);
            AMLog.logDiscoveryInfo("monitors" + monitors);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Runs checkAndDeassociate for every monitor of every removed pair, passing that monitor's
     * top-level groups. A monitor found in several pairs is checked once per pair.
     */
    public void compareAndDeassociate(Set<Set<Long>> removeConnectionsSet, HashMap<Long, Set<Long>> mapOfMonToTLGs, HashMap<Long, Set<Long>> topGrpIdsVsAutoMonsUderIt, HashMap<Long, Set<Long>> allConnectionsOfMonitors, HashMap<String, Long> topMG_MonVsParentId, JSONObject changesToGroup) {
        Iterator iterator = removeConnectionsSet.iterator();
        Iterator eachIterator;
        Set<Long> eachSet;
        Set<Long> firstMonTGIDs = null;
        Set<Long> secondMonTGIDs = null;
        int i = 1;
        while (iterator.hasNext()) {
            eachSet = (Set<Long>) iterator.next();
            AMLog.logDiscoveryInfo("Each Set " + eachSet);
            eachIterator = eachSet.iterator();
            long eachMon;
            while (eachIterator.hasNext()) {
                eachMon = (Long) eachIterator.next();
                AMLog.logDiscoveryInfo("Each Mon " + eachMon);
                if (i == 1) {
                    firstMonTGIDs = mapOfMonToTLGs.get(eachMon);
                    checkAndDeassociate(firstMonTGIDs, topGrpIdsVsAutoMonsUderIt, eachMon, allConnectionsOfMonitors, topMG_MonVsParentId, changesToGroup);
                } else {
                    secondMonTGIDs = mapOfMonToTLGs.get(eachMon);
                    checkAndDeassociate(secondMonTGIDs, topGrpIdsVsAutoMonsUderIt, eachMon, allConnectionsOfMonitors, topMG_MonVsParentId, changesToGroup);
                }

            }

            AMLog.logDiscoveryInfo("Each Intersection " + firstMonTGIDs);
        }
    }

    /**
     * For each top-level group of the monitor, keeps it if at least one of its remaining
     * connections is an auto-mapped member of that group; otherwise removes it from the parent
     * group it sits in there. Example: group 100 has auto members {1,2,3}; monitor 2 with
     * remaining connections {5} is removed, and with {3,5} it stays. A monitor with no remaining
     * connections is removed from every group where it is auto-mapped.
     */
    public void checkAndDeassociate(Set<Long> monTGIDs, HashMap<Long, Set<Long>> topGrpIdsVsAutoMonsUderIt, long eachMon, HashMap<Long, Set<Long>> allConnectionsOfMonitors, HashMap<String, Long> topMG_MonVsParentId, JSONObject changesToGroup) {
        try {
            HashMap<Long, Set<Long>> cloneOftopGrpIdsVsAutoMonsUderIt = (HashMap<Long, Set<Long>>) topGrpIdsVsAutoMonsUderIt.clone();
            Iterator iterator = monTGIDs.iterator();
            long topMG;
            while (iterator.hasNext()) {
                topMG = (long) (Long) iterator.next();
                AMLog.logDiscoveryInfo("TopMg:" + topMG + "\n topGrpIdsVsAutoMonsUderIt:" + topGrpIdsVsAutoMonsUderIt);
                HashSet<Long> allChildOfParticularMG = (HashSet<Long>) cloneOftopGrpIdsVsAutoMonsUderIt.get(topMG);
                HashSet<Long> connectionsOfEachMon = (HashSet<Long>) allConnectionsOfMonitors.get((Long) eachMon);
                // The intersection is taken on a copy so that the shared member set stays intact
                // for the next monitor.
                HashSet<Long> intersection = (HashSet<Long>) allChildOfParticularMG.clone();
                AMLog.logDiscoveryInfo("allChildOfParticularMG :" + allChildOfParticularMG + " connectionsOfEachMon: " + connectionsOfEachMon);
                if (connectionsOfEachMon != null) {
                    intersection.retainAll(connectionsOfEachMon);
                }

                AMLog.logDiscoveryInfo("intersection :" + intersection + "  intersection.size() :" + intersection.size());
                if (intersection.size() == 0 || connectionsOfEachMon == null) {
                    // The parent comes from getMonitorToTLGIDs under the key 'topGroup_monitor',
                    // e.g. '100_2'.
                    long parentId = topMG_MonVsParentId.get(topMG + "_" + eachMon);
                    AMLog.logDiscoveryInfo("Inside checkAndDeassociate eachMon:" + eachMon + " parentId:" + parentId);
                    String resId[] = {"" + eachMon};
                    removeMonitors(resId, "" + parentId, topMG);
                    addToRemoveMonitorDetailsMap(changesToGroup, DBUtil.getDisplaynameforResourceID("" + parentId), DBUtil.getDisplaynameforResourceID("" + eachMon));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an undirected adjacency map from connection rows touching the given comma-separated
     * ids: a row 1→2 adds 2 to 1's set and 1 to 2's. Rows with an unknown destination or a
     * self-connection are excluded, while a source of -1 can still appear as a key. An empty id
     * list makes the SQL fail, which is logged and gives an empty map.
     */
    public HashMap<Long, Set<Long>> getAllConnectionsOfMonitors(String monitors) {
        ResultSet rs = null;
        long sourceAppId = -1;
        long destinationAppId = -1;
        HashMap<Long, Set<Long>> connectionsOfMon = new HashMap<Long, Set<Long>>();
        try {
            String query = "select SOURCEAPPID, DESTINATIONAPPID from ADMDISCOVERYINFO where "
                    + "(SOURCEAPPID in (" + monitors + ") or DESTINATIONAPPID in (" + monitors + ")) and DESTINATIONAPPID != '-1' and SOURCEAPPID != DESTINATIONAPPID";
            AMLog.logDiscoveryInfo("Query to get All connections of Monitors" + query);
            rs = AMConnectionPool.executeQueryStmt(query);
            Set<Long> set;
            while (rs.next()) {
                sourceAppId = rs.getLong("SOURCEAPPID");
                destinationAppId = rs.getLong("DESTINATIONAPPID");
                if (connectionsOfMon.containsKey(sourceAppId)) {
                    connectionsOfMon.get(sourceAppId).add(destinationAppId);
                } else {
                    set = new HashSet<Long>();
                    set.add(destinationAppId);
                    connectionsOfMon.put(sourceAppId, set);
                }

                if (connectionsOfMon.containsKey(destinationAppId)) {
                    connectionsOfMon.get(destinationAppId).add(sourceAppId);
                } else {
                    set = new HashSet<Long>();
                    set.add(sourceAppId);
                    connectionsOfMon.put(destinationAppId, set);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return connectionsOfMon;

    }

    /**
     * Maps each listed top-level group to the ids of all children recorded as auto-mapped under it
     * in the discovery connection table.
     */
    public HashMap<Long, Set<Long>> getAutoMonitorsUnderTGIDs(String ids) {
        ResultSet rs = null;
        long topId;
        long childId;
        Properties toReturn = new Properties();
        HashMap<Long, Set<Long>> TLGSVsAllChildMons = new HashMap<Long, Set<Long>>();
        try {
            String queryForMonVsTLGs = "select TOPGROUPID,CHILDID,PARENTID from ADDMGROUPAUTOMANUALCONNECTIONS left join AM_PARENTCHILDMAPPER on "
                    + "ADDMGROUPAUTOMANUALCONNECTIONS.RELATIONSHIPID = AM_PARENTCHILDMAPPER.RELATIONSHIPID "
                    + "where TOPGROUPID in (" + ids + ")  and ISAUTOMAPPED='true'";
            AMLog.logDiscoveryInfo("queryForMonVsTLGs" + queryForMonVsTLGs);
            rs = AMConnectionPool.executeQueryStmt(queryForMonVsTLGs);
            Set<Long> set;
            while (rs.next()) {
                topId = rs.getLong("TOPGROUPID");
                childId = rs.getLong("CHILDID");
                if (TLGSVsAllChildMons.containsKey(topId)) {
                    TLGSVsAllChildMons.get(topId).add(childId);
                } else {
                    set = new HashSet<Long>();
                    set.add(childId);
                    TLGSVsAllChildMons.put(topId, set);
                }

            }
            AMLog.logDiscoveryInfo("Inside getAutoMonitorsUnderTGIDs TLGSVsAllChildMons" + TLGSVsAllChildMons);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return TLGSVsAllChildMons;
    }

    /**
     * Reads the auto-mapped placements of the given monitors and returns three structures in a
     * Properties object: mapOfMonToTLGs (monitor → top-level groups), topMG_MonVsParentId
     * ('topGroup_monitor' → direct parent group) and topGrpIds. A row with top 100, child 2 and
     * parent 150 gives {2: {100}}, {'100_2': 150} and {100}. An empty monitor set produces an
     * empty IN list; the query then fails and the Properties comes back empty.
     */
    public Properties getMonitorToTLGIDs(Set<Long> monitors) {
        ResultSet rs = null;
        long topId;
        long childId;
        long parentID;
        Properties toReturn = new Properties();
        HashMap<Long, Set<Long>> mapOfMonToTLGs = new HashMap<Long, Set<Long>>();
        HashMap<String, Long> topMG_MonVsParentId = new HashMap<String, Long>();
        Set<Long> topGrpIds = new HashSet<Long>();
        try {
            String queryForMonVsTLGs = "select TOPGROUPID,CHILDID,PARENTID from ADDMGROUPAUTOMANUALCONNECTIONS left join AM_PARENTCHILDMAPPER on "
                    + "ADDMGROUPAUTOMANUALCONNECTIONS.RELATIONSHIPID = AM_PARENTCHILDMAPPER.RELATIONSHIPID where "
                    + "CHILDID in (" + getQueryString(monitors) + ") and ISAUTOMAPPED='true'";
            rs = AMConnectionPool.executeQueryStmt(queryForMonVsTLGs);
            Set<Long> set;
            while (rs.next()) {
                topId = rs.getLong("TOPGROUPID");
                childId = rs.getLong("CHILDID");
                parentID = rs.getLong("PARENTID");
                if (mapOfMonToTLGs.containsKey(childId)) {
                    mapOfMonToTLGs.get(childId).add(topId);
                } else {
                    set = new HashSet<Long>();
                    set.add(topId);
                    mapOfMonToTLGs.put(childId, set);
                }
                topMG_MonVsParentId.put(topId + "_" + childId, parentID);
                topGrpIds.add(topId);
            }
            toReturn.put("mapOfMonToTLGs", mapOfMonToTLGs);
            toReturn.put("topGrpIds", topGrpIds);
            toReturn.put("topMG_MonVsParentId", topMG_MonVsParentId);
            AMLog.logDiscoveryInfo("ADMUtil : getMonitorToTLGIDs :monitors : " + monitors + " : toReturn : " + toReturn);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    /**
     * Reacts to newly found connections. For each pair it reads both monitors' resource groups and
     * display names, then every auto-mapped placement of either monitor together with its parent
     * and the parent's group type. Top-level groups that hold both monitors need nothing. In a
     * group that holds only one side, the other side is placed relative to it. All placements are
     * recorded in the returned change object.
     */
    public JSONObject updateGroupStructureOnNewConnections(Set<Set<Long>> newConnectionsSet) {
        JSONObject groupChanges = new JSONObject();

        try {
            String source = null;
            String destination = null;
            Iterator iterator = newConnectionsSet.iterator();

            Iterator pairIterator;
            Set<Long> eachSet;
            Properties monVsResourceGroup = new Properties();
            while (iterator.hasNext()) {
                eachSet = (Set<Long>) iterator.next();
                pairIterator = eachSet.iterator();
                try {
                    // A pair whose set holds fewer than two ids, such as the same id twice
                    // collapsed into one, makes next() throw and is skipped.
                    source = "" + (Long) pairIterator.next();
                    destination = "" + (Long) pairIterator.next();
                } catch (Exception e) {
                    continue;
                }

                AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections : Elements of Set" + source + " , " + destination);
                monVsResourceGroup = getResourceGroupOfMons(source, destination);
                AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections : Output of getResourceGroupOfMons" + monVsResourceGroup);
                String query = "select AM_PARENTCHILDMAPPER.CHILDID as MONITOR,ISAUTOMAPPED,TOPGROUPID,PARENTID, AM_ManagedResourceType.RESOURCEGROUP as MONTYPE, a1.GROUPTYPE as GRPTYPE from ADDMGROUPAUTOMANUALCONNECTIONS left join AM_PARENTCHILDMAPPER on "
                        + "ADDMGROUPAUTOMANUALCONNECTIONS.RELATIONSHIPID = AM_PARENTCHILDMAPPER.RELATIONSHIPID left join AM_ManagedObject as a2 "
                        + "on AM_PARENTCHILDMAPPER.CHILDID=a2.RESOURCEID left join AM_HOLISTICAPPLICATION as a1 on AM_PARENTCHILDMAPPER.PARENTID=a1.HAID "
                        + "left join AM_ManagedResourceType on a2.TYPE = AM_ManagedResourceType.RESOURCETYPE "
                        + "where AM_PARENTCHILDMAPPER.CHILDID in (" + source + "," + destination + ") and ISAUTOMAPPED='true'";
                ResultSet hasChildrenRes = null;
                HashSet<String> topGroupIDsOfSource = new HashSet<String>();
                HashSet<String> topGroupIDsOfDestionation = new HashSet<String>();
                HashMap topGroupToParentOfSource = new HashMap();
                HashMap topGroupToParentOfDest = new HashMap();
                try {
                    hasChildrenRes = AMConnectionPool.executeQueryStmt(query);
                    while (hasChildrenRes.next()) {
                        String monitor = hasChildrenRes.getString("MONITOR");
                        boolean isAutomapped = hasChildrenRes.getBoolean("ISAUTOMAPPED");
                        String topGroupId = hasChildrenRes.getString("TOPGROUPID");
                        String parentId = hasChildrenRes.getString("PARENTID");
                        String montype = hasChildrenRes.getString("MONTYPE");
                        String groupType = hasChildrenRes.getString("GRPTYPE");
                        AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections : monitor: " + monitor + "isAutomapped:" + isAutomapped + "topGroupId:" + topGroupId);
                        JSONObject data = new JSONObject().put("MONTYPETOBEADDED", montype).put("GROUPTYPEINWHICHMONEXIST", groupType).put("PARENTID", parentId);
                        if (source.equals(monitor)) {
                            topGroupIDsOfSource.add(topGroupId);
                            // Only the first row per top-level group is kept, so when a monitor
                            // sits in several places under one top group, its first listed parent
                            // becomes the reference.
                            if (!topGroupToParentOfSource.containsKey(topGroupId)) {
                                topGroupToParentOfSource.put(topGroupId, data);
                            }
                        } else {
                            topGroupIDsOfDestionation.add(topGroupId);
                            if (!topGroupToParentOfDest.containsKey(topGroupId)) {
                                topGroupToParentOfDest.put(topGroupId, data);
                            }
                        }
                    }

                    long startTime = System.currentTimeMillis();
                    // Example: source in groups {T1, T2} and destination in {T2} give the common
                    // set {T2}. The source keeps {T1}, so the destination is placed in T1 relative
                    // to the source, and the destination side has nothing left to do.
                    HashSet<String> intersection = (HashSet<String>) topGroupIDsOfSource.clone();
                    AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections : SET COMPARISON ::::: intersection instantiation : clone :" + intersection);
                    intersection.retainAll(topGroupIDsOfDestionation);
                    AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections :  SET COMPARISON ::::: Common groups for source and destination: " + intersection);
                    topGroupIDsOfSource.removeAll(intersection);
                    AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections : SET COMPARISON ::::: topGroupIDsOfSource after removing intersection: " + topGroupIDsOfSource);
                    topGroupIDsOfDestionation.removeAll(intersection);
                    AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections :  SET COMPARISON ::::: topGroupIDsOfDestionation after removing intersection: " + topGroupIDsOfDestionation);
                    long endTime = System.currentTimeMillis();

                    if (!topGroupIDsOfSource.isEmpty()) {
                        AMLog.logDiscoveryInfo("topGroupToParentOfSource" + topGroupToParentOfSource);
                        associateToGroupOfAddm(source, topGroupIDsOfSource, destination, topGroupToParentOfSource, monVsResourceGroup, groupChanges); // to Top Groups and get their parent
                    }
                    if (!topGroupIDsOfDestionation.isEmpty()) {
                        AMLog.logDiscoveryInfo("topGroupToParentOfDest" + topGroupToParentOfDest);
                        associateToGroupOfAddm(destination, topGroupIDsOfDestionation, source, topGroupToParentOfDest, monVsResourceGroup, groupChanges);
                    }
                    AMLog.logDiscoveryInfo("ADMUtil : updateGroupStructureOnNewConnections : SET COMPARISON ::::: topGroupIDsOfSource: " + topGroupIDsOfSource + "  topGroupIDsOfDestionation:  " + topGroupIDsOfDestionation + "Time Taken For Set Comparison ::: " + (endTime - startTime) / 1000 + " groupChanges : " + groupChanges);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (hasChildrenRes != null) {
                        AMConnectionPool.closeStatement(hasChildrenRes);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return groupChanges;
    }

    /**
     * Maps each of the two ids to {resourceGroup, displayName}. Both ids must be numeric before
     * the SQL is built, and an id with no managed object is absent.
     */
    public Properties getResourceGroupOfMons(String mon1, String mon2) {
        String resourceID;
        String resourceGroup;
        String displayName;
        String query1 = "select AM_ManagedObject.RESOURCEID, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedObject.DISPLAYNAME from AM_ManagedObject left join AM_ManagedResourceType "
                + "on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE where RESOURCEID in (" + Long.parseLong(mon1) + "," + Long.parseLong(mon2) + ")";
        ResultSet rs = null;
        Properties monVsResourceGroup = new Properties();
        try {
            rs = AMConnectionPool.executeQueryStmt(query1);
            while (rs.next()) {
                resourceID = rs.getString("RESOURCEID");
                resourceGroup = rs.getString("RESOURCEGROUP");
                displayName = rs.getString("DISPLAYNAME");
                monVsResourceGroup.put(resourceID, new JSONObject().put("resourceGroup", resourceGroup).put("displayName", displayName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return monVsResourceGroup;
    }

    /*
     * @Argument1 connMap @Argument2 startTime @Argument3 endTime @Argument4
     * displayName
     */
    public boolean manageApplicationsBasedOnConnections(Map<String, Set<Set<Long>>> connMap, long startTime, long endTime, String displayName, String discoveryId) {
        try {
            JSONObject groupChangeDetails = new JSONObject();
            Set<Set<Long>> removeConnectionsSet = connMap.get("RemovedConnections");
            Set<Set<Long>> newConnectionsSet = connMap.get("NewConnections");

            if (!newConnectionsSet.isEmpty()) {
                groupChangeDetails = updateGroupStructureOnNewConnections(newConnectionsSet);
            }
            AMLog.logDiscoveryInfo("ADMUtil :: manageApplicationsBasedOnConnections :: groupChangeDetails" + groupChangeDetails);
            if (!removeConnectionsSet.isEmpty()) {
                removeAssociationForRemovedConnections(removeConnectionsSet, groupChangeDetails);
            }


            if (groupChangeDetails.length() != 0) {
                String filePath = getMonitorGroupRediscoveryChangesAsPDF(startTime, endTime, displayName, groupChangeDetails);
                String from = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
                String toAdd = Constants.initAdminEmailID();
                ArrayList files = new ArrayList();
                files.add(filePath);
                String sub = "Monitor Group changes Information On Discovery";
                SmtpMailer mailer = new SmtpMailer(from, toAdd, "", sub);
                mailer.sendMessage("", "Success", true, "", 0, null, files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Boolean.TRUE;
    }

    /**
     * Associates every resource in resourceIDs with every group in haids, both comma-separated.
     * For each pair it inserts the parent-child row, records it as auto or manual under topLevelId
     * when that id and the new row id are both known, adds dependent attributes and writes an
     * audit entry; a failing pair is logged and skipped. RCA is then reapplied to each group, and
     * event-log rules run for the first group. Example: haids '10,11', resourceIDs '5' and
     * autoMapping 'true' insert two rows.
     */
    public boolean associateMonitors(String haids, String resourceIDs, long topLevelId, String autoMapping, boolean isAuto) {
        boolean useADDM = true;
        AuditUtil auditUtil = new AuditUtil();
        try {
            DBUtil.deleteBussinessViewCache();
            String resID[] = resourceIDs.split(",");
            String haID[] = haids.split(",");
            String isAutoMapped[] = autoMapping.split(",");
            for (int i = 0; i < resID.length; i++) {
                if (useADDM) {
                    // useADDM is fixed to true, so the per-resource flag from autoMapping replaces
                    // the isAuto argument. A shorter autoMapping list throws and ends the method
                    // with false, after the earlier pairs are already stored.
                    isAuto = Boolean.valueOf(isAutoMapped[i]);
                }
                long id = -1;
                for (int j = 0; j < haID.length; j++) {
                    try {
                        id = DBUtil.insertParentChildMapper(Integer.parseInt(haID[j]), Integer.parseInt(resID[i]));
                        if (topLevelId != -1 && id != -1) {
                            ParentChildRelationalUtil.addToAutoManualRelationOfAddmTable(topLevelId, id, isAuto);
                        }
                        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                        adder.addDependentAttributes(Integer.parseInt(haID[j]), Integer.parseInt(resID[i]));
                        try {
                            String auditLogMsg = FormatUtil.getString("am.audit.monitorassociate.msg", new String[]{DBUtil.getDisplaynameforResourceID(resID[i]), DBUtil.getDisplaynameforResourceID(haID[j])});
                            auditUtil.insertIntoAuditFromADDM(5, Integer.parseInt(haID[j]), auditLogMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            for (int j = 0; j < haID.length; j++) {
                try {
                    new AMRCAnalyser().applyRCA(Integer.parseInt(haID[j]), 17, System.currentTimeMillis(), true, true, 1);
                    new AMRCAnalyser().applyRCA(Integer.parseInt(haID[j]), 18, System.currentTimeMillis(), true, false, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            EventLogUtil.applyEventLogRules(haID[0], resourceIDs);

        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Removes each monitor from the group haid. It deletes the parent-child row, updating the
     * object cache, and the RCA mapping row, queues both deletes for replication, reapplies RCA
     * and audits the removal when both deletes succeeded. Afterwards the group's modified date is
     * updated, observers are notified for topMG on a new thread, and on an admin server the
     * membership change is synced to the managed servers.
     */
    public boolean removeMonitors(String[] monitors, String haid, long topMG) {
        Vector nwdIds = new Vector();
        AuditUtil auditUtil = new AuditUtil();
        Hashtable mgTable = new Hashtable();

        DBUtil.deleteBussinessViewCache();
        EventLogUtil.removemonitorFromEventLog(monitors, haid);
        for (int i = 0; i < monitors.length; i++) {
            int childID = Integer.parseInt(monitors[i]);

            // On an admin server the monitor ids are grouped by the managed server that owns them,
            // for the sync that follows.
            if (EnterpriseUtil.isAdminServer()) {
                String masID = "" + EnterpriseUtil.getManagedServerIndex(childID);
                JSONArray jsArr = (JSONArray) mgTable.get(masID);
                if (jsArr == null) {
                    jsArr = new JSONArray();
                    jsArr.put(childID);
                    mgTable.put(masID, jsArr);
                } else {
                    jsArr.put(childID);
                }
            }
            boolean isRemovedSuccessfully = true;
            String deletequery = "delete from AM_PARENTCHILDMAPPER where PARENTID=" + Long.parseLong(haid) + " and CHILDID=" + childID;
            try {
                AMConnectionPool.executeUpdateStmt(deletequery);
                MOCacheProvider.safeOnParentChildDeleted(Long.parseLong(haid), childID); // cache
            } catch (Exception e) {
                isRemovedSuccessfully = false;
                e.printStackTrace();
            }
            EnterpriseUtil.addUpdateQueryToFile(deletequery);
            deletequery = "delete from AM_RCAMAPPER where PARENTRESOURCEID=" + Long.parseLong(haid) + " and CHILDRESOURCEID=" + childID;
            EnterpriseUtil.addUpdateQueryToFile(deletequery);
            try {
                AMConnectionPool.executeUpdateStmt(deletequery);
            } catch (Exception e) {
                isRemovedSuccessfully = false;
                e.printStackTrace();
            }
            new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 17, System.currentTimeMillis(), true, true, 1);
            new AMRCAnalyser().applyRCA(Integer.parseInt(haid), 18, System.currentTimeMillis(), true, false, 2);
            try {
                if (isRemovedSuccessfully) {
                    String auditLogMsg = FormatUtil.getString("am.audit.monitorremove.msg", new String[]{DBUtil.getDisplaynameforResourceID(monitors[i]), DBUtil.getDisplaynameforResourceID(haid)});
                    auditUtil.insertIntoAuditFromADDM(6, Integer.parseInt(haid), auditLogMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (EnterpriseUtil.isAdminServer()) {
            // The sync runs only when the group has dependent-device data. Its subgroups are then
            // synced one by one, except those that have such data themselves.
            HashMap<String, HashMap<String, String>> deviceType = AMCacheHandler.getDependentDevice(haid);
            if (deviceType != null) {
                EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(mgTable, haid, 2);
                Hashtable mgAndMonitors = DBUtil.getAllMonitorsUnderSubGroupForMonitorGroup(haid, true);
                Enumeration enu = mgAndMonitors.keys();
                while (enu.hasMoreElements()) {

                    String subGroupID = (String) enu.nextElement();
                    Hashtable subTable = (Hashtable) mgAndMonitors.get(subGroupID);
                    if (AMCacheHandler.getDependentDevice(subGroupID) == null) {
                        EnterpriseUtil.syncAdminMGAssociatedMonitorsInAllMAS(subTable, subGroupID, 2);
                    }

                }
            }

        }
        String mapViewId = "-1";
        if (mapViewId != null && monitors != null) {
            Vector strArrayToVector = new Vector(Arrays.asList(monitors));
            String unselDevices = strArrayToVector.toString();
            unselDevices = unselDevices.substring(1, unselDevices.length() - 1);
            if (unselDevices != null && unselDevices.length() != 0) {
                unselDevices = unselDevices.substring(0, unselDevices.length());
            }
            String[] devicesToDelete = unselDevices.split(",");
            for (String deviceName : devicesToDelete) {
                deviceName = deviceName.trim();
            }
        }

        if (nwdIds.size() > 0) {

            DataCollectionControllerUtil.deleteMO(haid, nwdIds, true);
            if (EnterpriseUtil.isManagedServer()) {
                FileOutputStream delmofos = null;
                try {
                    File commands = new File(EnterpriseUtil.deleteDetailsFilePath);
                    commands.createNewFile();
                    Properties prop = new Properties();
                    try {
                        prop.load(new FileInputStream(commands));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String id = "";
                    if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)) {
                        id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey) + ",";
                    }
                    for (int i = 0; i < nwdIds.size(); i++) {
                        id = id + (String) nwdIds.get(i) + ",";
                    }
                    prop.setProperty(EnterpriseUtil.deleteMonitorsKey, id.substring(0, id.length() - 1));
                    delmofos = new FileOutputStream(commands);
                    prop.store(delmofos, "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (delmofos != null) {
                        try {
                            delmofos.close();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            }
        }

        // The group's modified time is updated and the update is queued for replication, whatever
        // happened to the individual deletes.
        String updateQuery = "update AM_HOLISTICAPPLICATION set MODIFIEDDATE=" + System.currentTimeMillis() + "  where HAID=" + Long.parseLong(haid);
        try {
            AMConnectionPool.executeUpdateStmt(updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EnterpriseUtil.addUpdateQueryToFile(updateQuery);
        MGActionNotifier notifyConsole = MGActionNotifier.getInstance();

        if (notifyConsole.shouldNotify()) {
            try {
                Hashtable toNotifier = new Hashtable();
                toNotifier.put("MGID", topMG);
                toNotifier.put("EventType", "Updated");
                // The notifier is a shared singleton, so its properties are set and it is run
                // under its lock. This keeps another thread from swapping in its own properties
                // between the two steps.
                Thread t = new Thread(() -> {
                    synchronized (notifyConsole) {
                        notifyConsole.setProperties(toNotifier);
                        notifyConsole.run();
                    }
                });
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (EnterpriseUtil.isAdminServer()) {
                DowntimeScheduleUtil.updateMASSYNCHDETAILS(haid, "edit");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return Boolean.TRUE;
    }

    public static boolean useADDM(long resourceId) {
        return useADDM("" + resourceId);
    }

    /**
     * True when the group has a row in USEADDM, and false when it has none or the query fails. A
     * non-numeric id throws before the query runs.
     */
    public static boolean useADDM(String resourceId) {
        String useADDMQuery = "select GROUPID from USEADDM where GROUPID=" + Long.parseLong(resourceId);
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(useADDMQuery);
            if (rs.next()) {
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return Boolean.FALSE;
    }

    /**
     * Generates the change report on a Letter page with margins of 5, 5, 40 and 20 points (left,
     * right, top, bottom, the order in which the iText Document constructor takes them). Returns
     * the file path, or an empty string when generation fails.
     */
    public String getMonitorGroupRediscoveryChangesAsPDF(long startTime, long endTime, String discoveryName, JSONObject groupChangeDetails) {

        String filePath = "";
        try {
            Map discTimeMap = new HashMap();
            discTimeMap.put("startTime", startTime);
            discTimeMap.put("endTime", endTime);
            discTimeMap.put("discoveryName", discoveryName);
            discTimeMap.put("groupChangeDetails", groupChangeDetails);
            Document pdfDoc = new Document(PageSize.LETTER, 5.0f, 5.0f, 40.0f, 20.0f);
            GeneratePDF gpf = new GeneratePDF();
            filePath = gpf.generatePdfForMonitorGroupChanges(pdfDoc, discTimeMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Non-discovery form; with the flag off, createGroup also clears the business-view cache.
     */
    public int createSubGroup(HashMap hashmap) {
        int subhaid = this.createSubGroup(hashmap, Boolean.FALSE);
        return subhaid;

    }

    /**
     * Reads name, description, locationid, haid, selectedowners_list (a String[]), subGroupType
     * and the optional resourcename from the map. Returns the new group's id, or -1 when creation
     * throws.
     */
    public int createSubGroup(HashMap hashmap, boolean isADDMDiscovery) {
        AMLog.logDiscoveryInfo("ADMUtil : createSubGroup : " + hashmap);
        String applicationName = (String) hashmap.get("name");
        String description = (String) hashmap.get("description");
        String locationID = (String) hashmap.get("locationid");
        String haid = (String) hashmap.get("haid");
        String[] owner = (String[]) hashmap.get("selectedowners_list");
        String mgtype = (String) hashmap.get("subGroupType");
        String subhaid = "-1";
        String resourcename = null;
        if (hashmap.get("resourcename") != null) {
            resourcename = (String) hashmap.get("resourcename");
        }
        try {
            subhaid = this.createGroup(haid, applicationName, resourcename, description, mgtype, locationID, owner, isADDMDiscovery);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return Integer.parseInt(subhaid);
    }

    public String createGroup(String haid, String applicationName, String resourcename, String description, String mgtype, String locationID, String[] owner) throws Exception {
        return this.createGroup(haid, applicationName, resourcename, description, mgtype, locationID, owner, false);
    }

    /**
     * Creates a monitor group under haid and wires it up: a seed row in AM_MinMaxAvgData, a
     * location row, the parent-child link with dependent attributes, owner rows and
     * restricted-user updates, an observer notification, and a map view when the parent has one.
     * Each of these steps logs and continues on failure. When no managed object is created, the id
     * stays -1 and only the downtime refresh runs. Returns the id as text, and an exception from
     * the creation itself is rethrown.
     */
    public String createGroup(String haid, String applicationName, String resourcename, String description, String mgtype, String locationID, String[] owner, boolean isADDMDiscovery) throws Exception {
        int subhaid = -1;
        try {
            AMManagedObject ammo = MGUtil.createManagedApplication(applicationName, resourcename, description, "", null, null, true, Integer.parseInt(mgtype), isADDMDiscovery);
            if (!isADDMDiscovery) {
                DBUtil.deleteBussinessViewCache();
            }
            if (ammo != null) {
                subhaid = ammo.getRESOURCEID();
                try {
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('" + System.currentTimeMillis() + "', '" + subhaid + "', '-1','17','0','0','0','1')");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                try {
                    int loc = -1;
                    // A null location becomes -1. A non-numeric location throws
                    // NumberFormatException here, which skips the location row.
                    if (locationID != null) {
                        loc = Integer.parseInt(locationID);
                    }
                    String query = "insert into AM_GMapCountryResourceRel values(" + subhaid + "," + loc + ")";
                    AMLog.logDiscoveryInfo("ADMUtil : createGroup :" + query);
                    AMConnectionPool.executeUpdateStmt(query);
                } catch (NumberFormatException e) {
                    AMLog.debug("***************No location or Invalid location specified.");
                }

                try {
                    Vector forUpdate = new Vector();
                    long id = DBUtil.insertParentChildMapper(Integer.parseInt(haid), subhaid);
                    String query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values(" + id + "," + Long.parseLong(haid) + "," + subhaid + ")";
                    forUpdate.add(query);
                    AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                    adder.addDependentAttributes(Integer.parseInt(haid), subhaid);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                try {
                    Vector<String> allOwners = new Vector<String>();
                    if (owner != null) {

                        for (int i = 0; i < owner.length; i++) {
                            String insQuery = "insert into AM_HOLISTICAPPLICATION_OWNERS values(" + subhaid + "," + AMSecurityUtil.parseLong(owner[i]) + ")";
                            AMConnectionPool.executeUpdateStmt(insQuery);
                            RestrictedUsersViewUtil.insertIntoAMUserResourcesTable(Long.valueOf(owner[i]), (long) subhaid);
                        }
                        // When concurrent user-resource updates are on, the restricted owners,
                        // together with whatever getParentMGsOwners adds for the new group, are
                        // queued in usersToBeUpdatedInResourcesTable.
                        if (Constants.doConcurrentUserResourceUpdate) {
                            try {
                                for (int i = 0; i < owner.length; i++) {
                                    if (RestrictedUsersViewUtil.isRestrictedRole(owner[i])) {
                                        allOwners.add(owner[i]);
                                    }
                                }
                                RestrictedUsersViewUtil.getParentMGsOwners(allOwners, String.valueOf(subhaid));
                                if (!allOwners.isEmpty()) {
                                    AMLog.logDiscoveryInfo("ADMUtil : createGroup : [HAIDManagerAction::(createGroup)]ruser(s) : " + allOwners);
                                    RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable.addAll(new ArrayList(allOwners));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (mgNotifier.shouldNotify()) {
                        AMLog.logDiscoveryInfo("ADMUtil : createGroup : Monitor group creation notifier : " + mgNotifier);
                        Hashtable toNotify = new Hashtable();
                        toNotify.put("MGID", Integer.toString(subhaid));
                        toNotify.put("MGNAME", applicationName);
                        toNotify.put("EventType", "Updated");
                        // Scheduled on the main scheduler to run at the current time. The shared
                        // notifier is locked while its properties are set and it runs.
                        Scheduler.getScheduler("main").scheduleTask(() -> {
                            synchronized (mgNotifier) {
                                mgNotifier.setProperties(toNotify);
                                mgNotifier.run();
                            }
                        }, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    AMLog.logDiscoveryInfo("Exception occurred while notifying the monitor group creation to the observers ; the mg with haid " + haid);
                    e.printStackTrace();
                }

                String mapViewId = MGUtil.getMapViewIdForBSGId(haid);
                if (mapViewId != null) {
                    try {
                        AMLog.logDiscoveryInfo("Creating mapview for BSG subhaid " + subhaid);
                        MGUtil.createMVForBsg((String.valueOf(subhaid)), "admin");
                        AMLog.logDiscoveryInfo("ADMUtil : createGroup :MapView for SubGroup Created !!" + subhaid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs even when no object was created, with -1 as the id.
            DowntimeSchedulerHandler.refreshDowntimeSchedulerTasks(Long.valueOf(subhaid), null, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return String.valueOf(subhaid);
    }
    
    /**
     * Rule set loaded once at class initialization. findAllProcessTypes reads its RULESET-PROCESS
     * section and runningServices its RULESET-SERVICES section.
     */
    public static final JSONObject ADDM_RULES = Constants.getRulesFromXmlAsJSONObject();
    /**
     * Returns the first resource type, in rule order, with a rule whose SERVICENAME occurs in the
     * service name (case-sensitive), or an empty string. RULEGROUP must be a single object here;
     * an array makes getJSONObject throw, which ends the search with an empty result.
     */
    public static String runningServices(String serviceName) {
        JSONArray resourceTypeArray = new JSONArray();
        try {
            resourceTypeArray = ADDM_RULES.getJSONObject("RULESET").getJSONObject("RULESET-SERVICES").getJSONArray("RESOURCE_TYPE");
            for (int i = 0; i < resourceTypeArray.length(); i++) {
                JSONObject eachType = resourceTypeArray.getJSONObject(i);
                String typeName = eachType.getString("NAME");
                JSONObject ruleGroup = eachType.getJSONObject("RULEGROUP");
                Object rule = ruleGroup.get("RULE");

                if (rule instanceof JSONObject) {
                    JSONObject ruleObject = (JSONObject) rule;
                    if (serviceName.contains(ruleObject.getString("SERVICENAME"))) {
                        return typeName;
                    }
                } else if (rule instanceof JSONArray) {
                    JSONArray ruleArray = (JSONArray) rule;
                    for (int j = 0; j < ruleArray.length(); j++) {
                        JSONObject eachRule = ruleArray.getJSONObject(j);
                        if (serviceName.contains(eachRule.getString("SERVICENAME"))) {
                            return typeName;
                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void ADMUtil() {

    }
    
}
