/*
 * Collects monitoring data from one SAP ABAP system over the SAP Java Connector: CCMS monitor-tree
 * values, alerts, work processes, lock entries, background jobs, queued-RFC schedulers and queues,
 * and raw table rows. connect registers the connection properties in a shared destination provider
 * under a per-resource destination name, opens a stateful JCo context and pings the system. logon
 * and logonXBP then open XMI sessions. After that, each query method builds a remote function
 * through createFunction, fills its inputs, and treats a RETURN TYPE that is empty or "S" as
 * success. Instance fields hold the destination, system id, context name and counters for work
 * processes and user locks, while the static tid map caches monitor-element ids for all instances.
 * Callers such as getValidFilters, searchBgJob and main follow the order connect, logon, logonXBP,
 * queries, the two logoffs, then close, which removes the destination again.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.Environment;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Each instance holds the state of one SAP connection: its destination, repository, system id,
 * context name and counters. getValidFilters and searchBgJob therefore build a fresh handler from
 * stored connection properties instead of reusing the instance they are called on.
 */
public class CCMSQueryHandlerforjco3 implements CCMSQueryHandlerInf {

    /**
     * Values for the error field, set only by connect when a JCoException arrives. main reads them
     * back through getError to choose between the "SAP not running" and "wrong credentials"
     * messages.
     */
    public static final int COMMUNICATION_ERROR = 0x1;
    public static final int LOGON_FAILURE = 0x2;
    /**
     * Work-process type ids used as keys of wpMap. classifyWPForTypes parses each work process's
     * Type_ID string and increments the map stored under the matching key.
     */
    public static final int DIALOG_WP = 0x1;
    public static final int UPD_WP = 0x2;
    public static final int ENQUEUE_WP = 0x3;
    public static final int BACKGROUND_WP = 0x4;
    public static final int SPOOL_WP = 0x5;
    public static final int UPD2_WP = 0x6;

    /**
     * Filled by setSystemId from the ALSYSID column of the R3Abap row. getUpdateAttrValues,
     * getValueforMteElement and getTIDsInMap pass it as SYSTEM_ID to BAPI_SYSTEM_MTE_GETTIDBYNAME.
     */
    public String systemID = "";
    /**
     * Built by setSystemId as shortHost_systemID_systemNumber and used as the default CONTEXT_NAME
     * for TID lookups. allTabs and getPerfValuePerTab depend on it, so setSystemId has to run
     * first.
     */
    public String contextName = "";
    /**
     * Set from the "systemnumber" property in connect and again by setSystemNum.
     */
    public String systemNum = "";
    public String instanceName = "";
    public String resourceid = "";

    /**
     * Maps a work-process type id to counts keyed "total", "running", "stopped" and "waiting".
     * initializeWorkProcessCache rebuilds it, and classifyWPForTypes runs that rebuild before
     * every counting pass.
     */
    Map<Integer, Map<String, Integer>> wpMap = new HashMap<>();
    /**
     * Maps an SAP user name to lock counts keyed "total", "S", "E", "X" and "O". Nothing in this
     * class clears it, so counts keep adding up over repeated getlockEntries calls on the same
     * instance.
     */
    Map<String, Map<String, Integer>> userLocksMap = new HashMap<>();
    /**
     * Static, so it is shared by every handler in the JVM. The key is a tab name with the resource
     * id appended, for example "BufferTab7", and each value maps "MTUID_EXTINDEX" to the TID
     * fields of one monitor-tree element.
     */
    public static HashMap<String, HashMap<String, HashMap>> tid = new HashMap<>();

    /**
     * Patterns used to parse the date and time strings returned by RFC tables in getErrorLog, the
     * scheduler methods and the queue methods. A date and a time are parsed separately and then
     * joined by SAPUtil.calculateDate.
     */
    SimpleDateFormat dtformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat tmformat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * When true, getAlerts uses a fixed 1440-minute window instead of the server config value, and
     * getlockEntries returns only the row count. main sets it before running its checks.
     */
    Boolean debugPatch = false;
    
    /** Flag for TID Identification **/
    Boolean fetchTID = false;

    /** Sap destination object */
    JCoDestination mDestination = null;  

    /** Object created using SAP repository */
    JCoRepository mRepository = null;

    /** Sap DestinationDataProvider holding the destination properties */
    SapDestinationDataProvider sapddp = null;

    /** Sap Destination name used to maintain its properties */
    String destinationName = null;
    /**
     * Source of every connection setting. Keys read include host, systemnumber, client, username,
     * password, resourceid, language, routerString and monitorset.
     */
    Properties connectionProps = null;
    /**
     * Stays 0 unless connect catches a JCoException whose group maps to one of the two codes
     * above.
     */
    int error = 0;
    String errMsg = "";

    /**
     * Only stores the properties and casts "resourceid" to String; no connection is opened until
     * connect is called. A non-String resourceid value would fail this cast.
     */
    public CCMSQueryHandlerforjco3(Properties props) {
        connectionProps = props;
        resourceid = (String) connectionProps.get("resourceid");
    }

    @Override
    public int getError() {
        return error;
    }

    /**
     * Holds the last message set by connect, by logon (either an exception message or the RETURN
     * MESSAGE), or by logonXBP.
     */
    @Override
    public String getErrorMessage() {
        return errMsg;
    }

    /**
     * Must be called before any other remote call, because createFunction reads mRepository and
     * every execute uses mDestination. On failure, the destination entry is removed again and the
     * exception is rethrown.
     */
    @Override
    public void connect() throws Exception {
        try {
            // The provider is a single shared instance, so destinations added by every handler
            // live in one registry and are told apart only by their names.
            sapddp = SapDestinationDataProvider.getInstance();
            // The JCo environment accepts one registered destination data provider, so
            // registration happens only when none is registered yet; later handlers reuse it.
            if (!Environment.isDestinationDataProviderRegistered()) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: connect() :: Registering SAP DestinationDataProvider with JCo environment (one-time)");
                Environment.registerDestinationDataProvider(sapddp);
            }

            /* instantiate a new SAP connection (and connection properties) using the jco.destination.* connection properties */
            destinationName = "APM_SAPDestination_"+connectionProps.get("host").toString()+"_"+connectionProps.get("systemnumber")+"_"+connectionProps.get("client") + "_" + AMSecurityUtil.decodeHTML(String.valueOf(connectionProps.get("username"))) + "_" + connectionProps.get("resourceid");
            // The destination name built just above joins host, system number, client, decoded
            // user name and resource id. For example, host h1, system 00, client 100, user MON and
            // resource 7 give APM_SAPDestination_h1_00_100_MON_7, so each resource and login gets
            // its own entry that close can remove.
            Properties connectionProperties = new Properties();
            connectionProperties.put("jco.client.ashost", connectionProps.get("host"));
            connectionProperties.put("jco.client.client", connectionProps.get("client"));
            // The user name is HTML-decoded here and in the destination name so that both use the
            // same plain login. The password is passed exactly as stored.
            connectionProperties.put("jco.client.user", AMSecurityUtil.decodeHTML(String.valueOf(connectionProps.get("username"))));
            connectionProperties.put("jco.client.passwd", connectionProps.get("password"));
            connectionProperties.put("jco.client.sysnr", connectionProps.get("systemnumber"));
            
            /* Connection pool configuration */
            connectionProperties.put("jco.destination.pool_capacity", "0");
            // Peak limit caps the number of simultaneous connections for this destination. It
            // comes from the global config key, trimmed, and falls back to "100" when the value is
            // null or blank.
            String jcoPeakLimitVal = DBUtil.getGlobalConfigValue("am.sap.jco.peak.limit");
            connectionProperties.put("jco.destination.peak_limit", (jcoPeakLimitVal != null && !jcoPeakLimitVal.trim().isEmpty()) ? jcoPeakLimitVal.trim() : "100");
            // JCo pool timings in milliseconds: wait at most 30 s for a free connection, let an
            // idle connection expire after 90 s, and check for expired connections every 10 s.
            // pool_capacity 0 keeps no idle connections open.
            connectionProperties.put("jco.destination.max_get_client_time", "30000");
            connectionProperties.put("jco.destination.expiration_time", "90000");
            connectionProperties.put("jco.destination.expiration_check_period", "10000");            
            
            // Falls back to EN only when the "language" key is absent. A present but empty value,
            // as main sets when no language argument is given, is passed to JCo unchanged.
            connectionProperties.put("jco.client.lang", connectionProps.containsKey("language")? connectionProps.get("language") : "EN");
            
            /* Idle timeout */
            connectionProperties.put("jco.client.idle_timeout", "120");

            // A missing "systemnumber" makes toString throw a NullPointerException. The generic
            // catch handles it by removing the destination and rethrowing.
            systemNum = connectionProps.get("systemnumber").toString();
            // The SAP router string is optional and HTML-decoded in the same way as the user name.
            if (connectionProps.containsKey("routerString")) {
                connectionProperties.put("jco.client.saprouter", AMSecurityUtil.decodeHTML(String.valueOf(connectionProps.get("routerString"))));
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: connect() :: RESOURCEID: " + resourceid + " :: Connection Parameter :: routerString: " + connectionProps.get("routerString"));
            }

            // The order of the following steps matters. The properties must be in the provider
            // before JCoDestinationManager looks up the destination by name. The repository comes
            // from that destination and is later used by createFunction. JCoContext.begin keeps
            // the following executes on one session, which the XMI logons rely on, and ping throws
            // if the system cannot be reached or the login is rejected.
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: connect() :: RESOURCEID: " + resourceid + " :: Connection Parameter :: hostname: " + connectionProps.get("host") + " client: " + connectionProps.get("client") + " username: " + connectionProps.get("username") + " systemnumber: " + connectionProps.get("systemnumber"));

            //At first, add destination
            sapddp.addDestination(destinationName, connectionProperties);

            /* provide a JCoDestination Object to use for SAP communication */
            mDestination = JCoDestinationManager.getDestination(destinationName);

            /* getting repository object */
            mRepository = mDestination.getRepository();

            /* Begin a stateful context so that following calls are executed in the same session */
            JCoContext.begin(mDestination);

            /* testing connection */
            mDestination.ping();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: connect() :: RESOURCEID: " + resourceid + " :: Connection established successfully with SAP server :: Host:" + connectionProps.get("host"));
        } catch (JCoException e) {
            // Removing the entry means a failed attempt leaves nothing behind in the shared
            // provider. destinationName is still null only if the failure happened before the name
            // was assigned.
            if (destinationName != null) {
                sapddp.removeDestinationProperties(destinationName);
            }

            e.printStackTrace();
            int group = e.getGroup();
            errMsg = e.getMessage();

            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: connect() :: RESOURCEID: " + resourceid + " :: Host: " + connectionProps.get("host") + " JCOError occured in establishing Connection with SAP server :: ErrorMessage: " + e.getMessage());

            // Group 103 sets LOGON_FAILURE and group 102 sets COMMUNICATION_ERROR. Any other group
            // leaves error at its previous value, which is 0 on a new handler.
            if (group == 103) {
                error = LOGON_FAILURE;
            } else if (group == 102) {
                error = COMMUNICATION_ERROR;
            }

            // Rethrown so the caller learns the connection failed; getValidFilters and main both
            // depend on the exception to stop.
            throw e;
        } catch (Exception ex) {
            // A non-JCo failure, such as a missing host property, also removes the destination
            // entry but does not change error or errMsg.
            if (destinationName != null) {
                sapddp.removeDestinationProperties(destinationName);
            }
            
            ex.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: connect() :: RESOURCEID: " + resourceid + " :: Host: " + connectionProps.get("host") + " :: Error occured in establishing Connection with SAP server :: ErrorMessage: " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Opens an XMI session on the XAL interface within the stateful context begun by connect.
     * Returns false when the function module is missing or RETURN reports a problem; exceptions
     * are recorded in errMsg and rethrown.
     */
    @Override
    public boolean logon() throws Exception {
        try {
            JCoFunction function = createFunction("BAPI_XMI_LOGON");
            if (function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logon() :: RESOURCEID: " + resourceid + " :: BAPI_XMI_LOGON function not found in SAP server :: Host: " + connectionProps.get("host"));
                return false;
            }

            // INTERFACE and VERSION select the XMI interface. EXTPRODUCT and EXTCOMPANY identify
            // the calling external product to the SAP side.
            JCoParameterList input = function.getImportParameterList();
            input.setValue("INTERFACE", "XAL");
            input.setValue("VERSION", "1.0");
            input.setValue("EXTPRODUCT", "ApplicationsManager");
            input.setValue("EXTCOMPANY", "ZOHO");
            function.execute(mDestination);
            JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");

            // Success means TYPE is empty or "S". Any other type, for example "E" or "W", is
            // logged, its MESSAGE goes to errMsg, and the method returns false without throwing.
            if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logon() :: RESOURCEID: " + resourceid + " :: Error occurred while logon in SAP server :: Host: " + connectionProps.get("host") + " :: ErrorMessage: " + returnStructure.getString("MESSAGE"));
                errMsg = returnStructure.getString("MESSAGE");
                return false;
            }

            // The session id is only logged. The session stays tied to the JCo context, so later
            // executes on mDestination reuse it.
            Object sessid = function.getExportParameterList().getValue("SESSIONID");
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logon() :: RESOURCEID: " + resourceid + " :: Got connected to XMI Interface of SAP server " + connectionProps.get("host") + " successfully with Session ID: " + sessid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = e.getMessage();
            throw e;
        }
    }

    /**
     * Closes the XAL session opened by logon. Unlike logon, it sets no errMsg and lets exceptions
     * propagate to the caller.
     */
    @Override
    public boolean logoff() throws Exception {
        JCoFunction function = createFunction("BAPI_XMI_LOGOFF");
        if(function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logoff() :: RESOURCEID: " + resourceid + " :: BAPI_XMI_LOGOFF function not found in SAP server :: Host: " + connectionProps.get("host"));
            return false;
        }

        // Only INTERFACE is needed to log off; the session is found through the stateful context.
        JCoParameterList input = function.getImportParameterList();
        input.setValue("INTERFACE", "XAL");
        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");

        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logoff() :: RESOURCEID: " + resourceid + " :: Error message while logoff in SAP server :: Host: " + connectionProps.get("host") + ", the message" + returnStructure.getString("MESSAGE"));
            return false;
        }

        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logoff() :: RESOURCEID: " + resourceid + " :: Logged off successfully from XMI Interface of SAP server " + connectionProps.get("host"));
        return true;
    }

    /**
     * Same exchange as logon but on the XBP interface, which the BAPI_XBP_JOB_* calls in
     * getAllBgJobHistory and getErrorLog need. Exceptions propagate without updating errMsg.
     */
    @Override
    public boolean logonXBP() throws Exception {
        JCoFunction function = createFunction("BAPI_XMI_LOGON");
        if(function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logonXBP() :: RESOURCEID: " + resourceid + " :: BAPI_XMI_LOGON function not found in SAP server :: Host: " + connectionProps.get("host"));
            return false;
        }

        JCoParameterList input = function.getImportParameterList();
        input.setValue("INTERFACE", "XBP");
        input.setValue("VERSION", "1.0");
        input.setValue("EXTPRODUCT", "ApplicationsManager");
        input.setValue("EXTCOMPANY", "ZOHO");
        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");

        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logonXBP() :: RESOURCEID: " + resourceid + " :: Error message while logon in SAP server :: Host: " + connectionProps.get("host") + " :: Message: " + returnStructure.getString("MESSAGE"));
            errMsg = returnStructure.getString("MESSAGE");
            return false;
        }

        Object sessid = function.getExportParameterList().getValue("SESSIONID");
        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logonXBP() :: RESOURCEID: " + resourceid + " :: Got connected to XBP Interface of SAP server "+ connectionProps.get("host") + " successfully with Session ID: " + sessid);
        return true;
    }

    /**
     * Closes the XBP session. A RETURN error is logged and reported as false.
     */
    @Override
    public boolean logoffXBP() throws Exception {
        JCoFunction function = createFunction("BAPI_XMI_LOGOFF");
        if(function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logoffXBP() :: RESOURCEID: " + resourceid + " :: BAPI_XMI_LOGOFF function not found in SAP server :: Host: " + connectionProps.get("host"));
            return false;
        }

        JCoParameterList input = function.getImportParameterList();
        input.setValue("INTERFACE", "XBP");
        function.execute(mDestination);
        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");

        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
            AMLog.logERPDC("Error message while logoff in SAP server :: Host: " + connectionProps.get("host") + ", the message" + returnStructure.getString("MESSAGE"));
            return false;
        }

        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: logoffXBP() :: RESOURCEID: " + resourceid + " :: Logged off successfully from XBP Interface of SAP server :: Host:" + connectionProps.get("host"));
        return true;
    }

    /**
     * Reads the monitor tree, and for every row whose short name is one of the counters, calls
     * BAPI_SYSTEM_MTE_GETPERFCURVAL for that single element. Values are nested into the result by
     * SAPUtil.putValue using context name, object name and short name. Any exception is logged and
     * the partial map is returned.
     */
    @Override
    public HashMap getPerfValue(String setname, String monitorname, String[] counters) throws Exception {
        HashMap toret = new HashMap();
        JCoTable monlist = null;
        try {
            // If getTreeNodes returns null, the getNumRows call below throws and the catch returns
            // an empty map.
            monlist = getTreeNodes(setname, monitorname);
            for (int i = 0; i < (monlist.getNumRows()); i++) {
                // setRow is required because formTID reads the TID fields from the table's current
                // row.
                monlist.setRow(i);

                String mtmcname = monlist.getString("MTMCNAME");
                String objectname = monlist.getString("OBJECTNAME");
                String shortname = monlist.getString("MTNAMESHRT");

                if (Arrays.asList(counters).contains(shortname)) {
                    // A fresh function object is built for each matching row, so no TID or output
                    // from the previous element carries over.
                    JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
                    if(perfvalue == null) {
                        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getPerfValue() :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MTE_GETPERFCURVAL function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
                    } else {
                        JCoParameterList inp = perfvalue.getImportParameterList();
                        JCoStructure tid = inp.getStructure("TID");
                        // Copies the seven TID fields of the current tree row into the function's
                        // TID import structure.
                        formTID(monlist, tid);
                        inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
                        perfvalue.execute(mDestination);

                        JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
                        // An element whose RETURN reports an error is logged and left out of the
                        // result; the loop continues with the next row.
                        if (!(returnStructure1.getString("TYPE").equals("") || returnStructure1.getString("TYPE").equals("S"))) {
                            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getPerfValue() :: RESOURCEID: " + resourceid + " :: Error message while retrieving current perf value " + returnStructure1.getString("MESSAGE") + " :: TYPE: " + returnStructure1.getString("TYPE") + " and ID: " + returnStructure1.getString("ID") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
                        } else {
                            JCoStructure curvalue = perfvalue.getExportParameterList().getStructure("CURRENT_VALUE");
                            // ALRELEVVAL is the alert-relevant current value of the performance
                            // attribute, read as a double.
                            double value = curvalue.getDouble("ALRELEVVAL");
                            SAPUtil.putValue(toret, mtmcname, objectname, shortname, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getPerfValue() :: RESOURCEID: " + resourceid + " :: Error while getting data for server " + connectionProps.getProperty("host") + ". For treeNode: " + monitorname + " -> tree element: " + setname + " -> counters: " + Arrays.asList(counters) + " . The data from the SAP server : " + monlist + "\n The error is " + e.getMessage());
        }
        return toret;
    }

    /**
     * This method is used to get the MonitorName and Value for the Performance, Log and Status Attributes
     */
    @Override
    public List<Map<String, String>> getCustomPerfValue(String setname, Map counters) throws Exception {
        // Each counters key is a monitor path such as "Entire System -> R3Services -> Dialog", and
        // its value maps attribute short names to attribute ids. Every matched element yields one
        // map with attributeid, class, value, timeinmillis and severity.
        List<Map<String, String>> toret = new ArrayList<>();
        try {
            // Caches the tree built by getCCMSMonitorTreeElements per monitor name, so several
            // keys under the same monitor fetch the tree only once.
            Map monitornames = new HashMap();
            Map monEleList = new HashMap();
            // Maps MTUID to attribute id. The class 100 result comes back in CURRENT_VALUES
            // identified by MTUID rather than by short name, so this lookup recovers the attribute
            // id.
            Map<String, String> uidattributeidmapper = new HashMap();

            // The three function objects are built once and reused for every element. Each execute
            // refills the TID input and overwrites the previous outputs.
            JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MT_GETPERFDATA"); /**Multiple CurrentValues**/
            if(perfvalue == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MT_GETPERFDATA function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            }
            JCoParameterList perfinp = perfvalue.getImportParameterList();
            perfinp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            JCoParameterList perfinptab = perfvalue.getTableParameterList();
            JCoTable perfparatable = perfinptab.getTable("PERF_NODES");

            // BAPI_SYSTEM_MTE_GETMLCURVAL serves class 101 elements; its TID structure is refilled
            // before each call.
            JCoFunction getLog = createFunction("BAPI_SYSTEM_MTE_GETMLCURVAL"); /**Single CurrentValue & XMI Message**/
            if(getLog == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MTE_GETMLCURVAL function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            }
            JCoParameterList loginp = getLog.getImportParameterList();
            loginp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            JCoStructure logtid = loginp.getStructure("TID");

            // BAPI_SYSTEM_MTE_GETSMVALUE serves class 102 elements.
            JCoFunction getstatus = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE"); /**Single Current Value**/
            if(getstatus == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            }
            JCoParameterList statinp = getstatus.getImportParameterList();
            statinp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            JCoStructure stattid = statinp.getStructure("TID");

            Iterator<String> it = counters.keySet().iterator();
            while (it.hasNext()) {
                try {
                    String keyname = it.next();
                    String monitor = keyname;
                    // The monitor name is the part before the first " ->". For example, "Entire
                    // System -> R3Services" gives "Entire System", and a key without an arrow is
                    // used whole.
                    if (keyname.indexOf(" ->") != -1) {
                        monitor = keyname.substring(0, keyname.indexOf(" ->"));
                    }
                    Map<String, String> attributeslist = (Map) counters.get(keyname);
                    if (monitornames.containsKey(monitor)) {
                        monEleList = (Map) monitornames.get(monitor);
                    } else {
                        monEleList = getCCMSMonitorTreeElements(setname, monitor);
                        monitornames.put(monitor, monEleList);
                    }
                    // getCCMSMonitorTreeElements stores the raw tree table under the reserved key
                    // "monElementList" next to the path keys, so the rows referenced by monitorrow
                    // can be found again.
                    JCoTable monlist = (JCoTable) monEleList.get("monElementList");
                    AMLog.logERPInfoDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: keyname is: " + keyname + " and monitor is: " + monitor + " and setname is: " + setname + " and attributeslist is: " + attributeslist);

                    // Null when the requested path does not exist in the tree; such a key is
                    // skipped silently.
                    List elements = (List) monEleList.get(keyname);
                    if (elements != null) {
                        for (int j = 0; j < elements.size(); j++) {
                            String shortname = null;
                            try {
                                Map monitorInfo = (Map) elements.get(j);
                                shortname = (String) monitorInfo.get("monitorshortname");
                                // Only elements whose short name was requested for this path are
                                // queried; others under the same path are ignored.
                                if (attributeslist.containsKey(shortname)) {
                                    AMLog.logERPInfoDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: individual map is: " + monitorInfo);
                                    uidattributeidmapper.put((String) monitorInfo.get("monitoruid"), attributeslist.get(shortname));
                                    // monitorrow is the row index recorded when the tree map was
                                    // built. Moving the cursor back to it lets formTID copy this
                                    // element's TID.
                                    monlist.setRow(Integer.parseInt((String) monitorInfo.get("monitorrow")));
                                    // The three class codes match the log message below: 100
                                    // performance, 101 log, 102 status. Each needs a different
                                    // function module and output layout.
                                    if (monitorInfo.get("monitormtclass").equals("100")) {
                                        // PERF_NODES holds one row per call: it is appended here
                                        // and cleared after the read. CURRENT_VALUES therefore
                                        // carries this one element, and its current row is the
                                        // value for it.
                                        perfparatable.appendRow();
                                        formTID(monlist, perfparatable);
                                        perfvalue.execute(mDestination);
                                        JCoStructure returnStructure = perfvalue.getExportParameterList().getStructure("RETURN");
                                        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
                                            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error message while retrieving performance attributes " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
                                        }
                                        // CURRENT_VALUES is read from the table parameter list
                                        // without setRow, so it uses whatever row is current in
                                        // the returned table.
                                        JCoTable curvalue = perfinptab.getTable("CURRENT_VALUES");
                                        AMLog.logERPInfoDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Rows: " + curvalue.getNumRows() + " and curvalue is: " + curvalue);
                                        try {
                                            Map<String, String> output = new HashMap();
                                            // The attribute id is looked up by the MTUID that came
                                            // back rather than the one sent; both are the same
                                            // when the server answers for the requested node.
                                            output.put("attributeid", uidattributeidmapper.get(curvalue.getString("MTUID")));
                                            output.put("class", curvalue.getString("MTCLASS"));
                                            output.put("value", curvalue.getString("ALRELEVVAL"));
                                            // SAPUtil.calculateDate joins the separate date and
                                            // time values of the last alert-relevant value into
                                            // one millisecond timestamp.
                                            output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("ALRELVALDT"), curvalue.getTime("ALRELVALTI"))));
                                            output.put("severity", curvalue.getString("LASTALSTAT"));
                                            toret.add(output);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error while collecting CCMS performance attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " :: system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + " :: ErrorMessage: " + ex.getMessage());; //NO I18N
                                        }
                                        // Clearing PERF_NODES keeps the next class 100 element
                                        // from resending this element's row together with its own.
                                        try {
                                            perfparatable.clear();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (monitorInfo.get("monitormtclass").equals("101")) {
                                        // For log attributes, the text comes from XMI_MSG_EXT.MSG,
                                        // while the timestamp and original severity come from
                                        // CURRENT_VALUE.
                                        formTID(monlist, logtid);
                                        getLog.execute(mDestination);
                                        JCoStructure returnStructure = getLog.getExportParameterList().getStructure("RETURN");

                                        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
                                            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error message while retrieving Log attributes " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
                                        }
                                        JCoStructure curvalue = getLog.getExportParameterList().getStructure("CURRENT_VALUE");
                                        JCoStructure curextvalue = getLog.getExportParameterList().getStructure("XMI_MSG_EXT");
                                        Map<String, String> output = new HashMap();
                                        output.put("attributeid", attributeslist.get(shortname));
                                        output.put("name", shortname);
                                        output.put("class", (String) monitorInfo.get("monitormtclass"));
                                        output.put("value", curextvalue.getString("MSG"));
                                        output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("MSCDATE"), curvalue.getTime("MSCTIME"))));
                                        output.put("severity", curvalue.getString("SEVERORIG"));
                                        toret.add(output);
                                    } else if (monitorInfo.get("monitormtclass").equals("102")) {
                                        // For status attributes, the message, timestamp and
                                        // SMSGVALUE severity all come from the VALUE structure.
                                        formTID(monlist, stattid);

                                        getstatus.execute(mDestination);
                                        JCoStructure returnStructure = getstatus.getExportParameterList().getStructure("RETURN");

                                        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
                                            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error message while retrieving status attributes " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
                                        }
                                        JCoStructure curvalue = getstatus.getExportParameterList().getStructure("VALUE");
                                        Map<String, String> output = new HashMap();
                                        
                                        output.put("attributeid", attributeslist.get(shortname));
                                        output.put("name", shortname);
                                        output.put("class", (String) monitorInfo.get("monitormtclass"));
                                        output.put("value", curvalue.getString("MSG"));
                                        output.put("timeinmillis", String.valueOf(SAPUtil.calculateDate(curvalue.getDate("SMSGDATE"), curvalue.getTime("SMSGTIME"))));
                                        output.put("severity", curvalue.getString("SMSGVALUE"));
                                        toret.add(output);
                                    } else {
                                        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getPerfValue() :: RESOURCEID: " + resourceid + " :: monitormtclass: " + monitorInfo.get("monitormtclass") + " ( only types 100 - Performance Attributes, 101 - Log Attributes & 102 - Status Attribubtes are supported as of now ) received from host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + " for attribute: " + shortname);
                                    }
                                }
                            } catch (Exception ex) {
                                // Caught per element, so one bad element does not stop the
                                // remaining elements of the same path.
                                ex.printStackTrace();
                                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error while collecting CCMS attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + " & monitor tree : " + monitor + " for the attribute " + shortname + " :: ErrorMessage: " + ex.getMessage());; //NO I18N
                            }
                        }
                    }
                } catch (Exception e) {
                    // Caught per counters key, so a failure building one monitor's tree still lets
                    // the other keys run.
                    e.printStackTrace();
                    AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error while collecting CCMS attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + " :: ErrorMessage: " + e.getMessage());; //NO I18N
                }
            }
        } catch (Exception exp) {
            // Reached only for failures outside the loop, such as a missing function module. The
            // entries collected so far are still returned.
            exp.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCustomPerfValue() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error while collecting CCMS attributes data for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " for the monitor set " + connectionProps.getProperty("monitorset") + " :: ErrorMessage: " + exp.getMessage());; //NO I18N
        }
        return toret;
    }

    // Function to get TID for the given Node/MTE
    public JCoStructure getTIDForNode(String systemID, String contextName, String shortName, String objectName) throws Exception {
        // Resolves a node name to its TID by SYSTEM_ID, CONTEXT_NAME and OBJECT_NAME, narrowed by
        // MTE_NAME when a short name is given. Returns null if the module is missing or RETURN
        // reports an error.
        JCoFunction function = createFunction("BAPI_SYSTEM_MTE_GETTIDBYNAME");
        if(function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTIDForNode() :: RESOURCEID: " + resourceid + " : BAPI_SYSTEM_MTE_GETTIDBYNAME function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }

        JCoParameterList input = function.getImportParameterList();
        input.setValue("SYSTEM_ID", systemID);
        input.setValue("CONTEXT_NAME", contextName);
        input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
        input.setValue("OBJECT_NAME", objectName);

        // An empty short name leaves MTE_NAME unset, so the node is found by object name alone.
        // getValidFilters and getTIDsInMap rely on this.
        if (!shortName.equals("")) {
            input.setValue("MTE_NAME", shortName);
        }
        function.execute(mDestination);
        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");

        // Callers check for null: getValidFilters skips that object, while getMTEPerValue turns
        // the resulting failure into -1.0.
        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTIDForNode() :: RESOURCEID: " + resourceid + " : Error message while retrieving TID Nodes getTIDForNode() " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }

        JCoStructure TID = function.getExportParameterList().getStructure("TID");
        return TID;
    }

    /**
     * Validates requested alert filters and lists the monitor elements under each requested
     * object. It runs on its own handler built from the stored properties of resourceId, so it
     * does not use this instance's connection.
     */
    @Override
    public Map<String, List<String>> getValidFilters(Long resourceId, String[] alertFilters, String[] alertObjectFilters, boolean validation) throws Exception {
        CCMSQueryHandlerforjco3 handler = null;
        // Integer.parseInt on the string form of the Long throws NumberFormatException if
        // resourceId is null or outside int range.
        Properties props = SAPDataCollector.getConnProps(Integer.parseInt("" + resourceId));
        List<String> validFilters = new ArrayList();
        Map<String, List<String>> validfilters = new HashMap();
        String SystemId = "";
        String ContextName = "";
        handler = new CCMSQueryHandlerforjco3(props);
        // connect runs before the try, so a failed connect throws straight out without close;
        // connect's own catch has already removed its destination.
        handler.connect();
        try {
        handler.logon();
        handler.logonXBP();

        if (validation) {
            // In validation mode, the whole "Entire System" tree is scanned. The R3Abap row
            // provides the system id and context name used for the TID lookups further down.
            JCoTable monlist = handler.getTreeNodes("SAP CCMS Monitor Templates", "Entire System");
            for (int i = 0; i < (monlist.getNumRows()); i++) {
                monlist.setRow(i);
                // A filter can name an element either as shortName-objectName or as the bare short
                // name. The combined form is checked first, and each accepted filter is added only
                // once.
                String filter = monlist.getString("MTNAMESHRT") + "-" + monlist.getString("OBJECTNAME");
                String shortname = monlist.getString("MTNAMESHRT");
                if (monlist.getString("OBJECTNAME").equals("R3Abap")) {
                    SystemId = monlist.getString("ALSYSID");
                    ContextName = monlist.getString("MTMCNAME");
                }
                // For example, a row with short name Shortdumps and object R3Abap turns requested
                // "Shortdumps-R3Abap" into an accepted filter. A request for plain "Shortdumps" is
                // accepted through the else branch.
                if ((Arrays.asList(alertFilters).contains(filter)) && !validFilters.contains(filter)) {
                    validFilters.add(filter);
                } else if ((Arrays.asList(alertFilters).contains(shortname)) && !validFilters.contains(shortname)) {
                    validFilters.add(shortname);
                }
            }
            // AbortedJobs is accepted whenever it is requested, even when no tree row carries that
            // name.
            if ((Arrays.asList(alertFilters).contains("AbortedJobs")) && !validFilters.contains("AbortedJobs")) {
                validFilters.add("AbortedJobs");
            }
            validfilters.put("ValidAlertTypes", validFilters);
        } else {
            // Without validation, every requested filter is accepted (duplicates dropped). The
            // "System Errors" tree is read only to find the R3Abap system id and context name.
            JCoTable monlist = handler.getTreeNodes("SAP CCMS Monitor Templates", "System Errors");
            for (int i = 0; i < (monlist.getNumRows()); i++) {
                monlist.setRow(i);
                if (monlist.getString("OBJECTNAME").equals("R3Abap")) {
                    SystemId = monlist.getString("ALSYSID");
                    ContextName = monlist.getString("MTMCNAME");
                }
            }
            for (int i = 0; i < (alertFilters.length); i++) {
                if (!(validFilters.contains(alertFilters[i]))) {
                    validFilters.add(alertFilters[i]);
                }
            }
            validfilters.put("ValidAlertTypes", validFilters);
        }

        // For each object filter, its TID is resolved, its subtree is read, and the sorted element
        // short names are stored under the object name. Objects whose TID or subtree cannot be
        // read get no entry.
        if (alertObjectFilters != null && alertObjectFilters.length > 0) {
            for (int i = 0; i < (alertObjectFilters.length); i++) {
                String ObjectName = alertObjectFilters[i];
                JCoStructure TID = handler.getTIDForNode(SystemId, ContextName, "", ObjectName);
                List<String> elements = new ArrayList();
                if (TID != null) {
                    JCoTable MTEList = handler.getMTENodes(ObjectName, TID);
                    if (MTEList != null) {
                        // The loop starts at index 1, so the first row of the returned subtree is
                        // not added to the list.
                        for (int j = 1; j < (MTEList.getNumRows()); j++) {
                            MTEList.setRow(j);
                            elements.add(MTEList.getString("MTNAMESHRT"));
                        }
                        Collections.sort(elements);
                        validfilters.put(ObjectName, elements);
                    }
                }
            }
        }
        // The logoffs run only on the normal path. If anything above throws, the finally block
        // still ends the context and removes the destination, but no logoff is sent.
        handler.logoffXBP();
        handler.logoff();
        } finally {
            handler.close();
        }
        return validfilters;
    }

    /**
     * Reads the monitor subtree below the given TID with BAPI_SYSTEM_MTE_GETTREE. Returns its
     * TREE_NODES table, or null if the module is missing or RETURN reports an error.
     */
    private JCoTable getMTENodes(String mteName, JCoStructure tid) throws Exception {
        JCoFunction function = createFunction("BAPI_SYSTEM_MTE_GETTREE");
        if (function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getMTENodes() :: RESOURCEID: " + resourceid + " : BAPI_SYSTEM_MTE_GETTREE function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }

        JCoParameterList input = function.getImportParameterList();
        // The caller's TID structure is copied field by field into the function's own TID import,
        // because that import is a separate structure instance.
        JCoStructure MTE_TID = input.getStructure("TID");
        formTID(tid, MTE_TID);
        input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getMTENodes() :: RESOURCEID: " + resourceid + " : Error message while retrieving Monitor Tree Elements " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }
        JCoTable monElements = function.getTableParameterList().getTable("TREE_NODES");
        return monElements;
    }

    // Function to retrieve systemId
    @Override
    public void setSystemId() {
        try {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: setSystemId() :: RESOURCEID: " + resourceid);
            // A null tree makes the inner loop throw; the inner catch swallows it and systemID
            // keeps its previous value.
            JCoTable monlist = getTreeNodes("SAP CCMS Monitor Templates", "System Errors");
            try {
                for (int i = 0; i < (monlist.getNumRows()); i++) {
                    monlist.setRow(i);
                    if (monlist.getString("OBJECTNAME").equals("R3Abap")) {
                        systemID = monlist.getString("ALSYSID");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String host = connectionProps.getProperty("host");
            try {
                // getCanonicalHostName returns a fully qualified name when the resolver knows one;
                // only the first label is kept below.
                host = InetAddress.getByName(host).getCanonicalHostName();

                // For example, host "app1.x.y" with system id "PRD" and system number "00" gives
                // contextName "app1_PRD_00".
                if (host.contains(".")) {
                    AMLog.logERPDC("CCMSQueryHandlerforjco3 :: setSystemId() :: RESOURCEID: " + connectionProps.getProperty("resourceid") + " :: Fully qualified name returned: " + host);
                    host = host.split("\\.")[0];
                }

                contextName = host + "_" + systemID + "_" + connectionProps.getProperty("systemnumber");
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: setSystemId() :: RESOURCEID: " + connectionProps.getProperty("resourceid") + " :: Host: " + connectionProps.getProperty("host") + " :: Resolved hostname: " + host + " :: System ID: " + systemID + " :: contextName: " + contextName);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: setSystemId() :: RESOURCEID: " + connectionProps.getProperty("resourceid") + " :: Error in setting contextName " + connectionProps.getProperty("resourceid"));
                // If name resolution throws, the configured host string is used as it is, so
                // contextName still follows the host_systemID_systemNumber form.
                host = connectionProps.getProperty("host");
                contextName = host + "_" + systemID + "_" + connectionProps.getProperty("systemnumber");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: setSystemId() :: RESOURCEID: " + resourceid + " :: Error occurred while setting systemid :: ErrorMessage: " + e);
        }
    }

    /**
     * Returns the current performance value of one named element. An empty contextNam is replaced
     * by the contextName field set by setSystemId.
     */
    @Override
    public double getValueforMteElement(String shortname, String objectName, String contextNam) {

        if (contextNam.equals("")) {
            contextNam = contextName;
        }
        try {
            // getMTEPerValue catches its own failures and returns -1.0, so 0 is returned only when
            // getTIDForNode throws.
            JCoStructure TID = getTIDForNode(systemID, contextNam, shortname, objectName);
            double value = getMTEPerValue(TID);
            return value;
        } catch (Exception e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getValueforMteElement() :: RESOURCEID: " + resourceid + " :: Error occurred while retrieving MTE Element :: ErrorMessage: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Reads Utilisation and ResponseTime for PerformanceU1 and PerformanceU2, four lookups in
     * total. Keys look like "PerformanceU1_Utilisation" and values are the doubles in string form;
     * an exception stops the loop and returns the entries gathered so far.
     */
    @Override
    public HashMap getUpdateAttrValues() {
        HashMap updateMap = new HashMap();
        try {
            // The guard skips all lookups while systemID still holds its initial empty literal,
            // that is, before setSystemId has run.
            if (systemID != "" && contextName != null) {
                // attrs and objName are parallel arrays: entry i pairs attrs[i] with objName[i],
                // so both must keep the same length and order.
                String[] attrs = {"Utilisation", "Utilisation", "ResponseTime", "ResponseTime"};
                String[] objName = {"PerformanceU1", "PerformanceU2", "PerformanceU1", "PerformanceU2"};

                for (int i = 0; i < attrs.length; i++) {
                    JCoStructure TID = getTIDForNode(systemID, contextName, attrs[i], objName[i]);
                    double value = getMTEPerValue(TID);
                    updateMap.put(objName[i] + "_" + attrs[i], String.valueOf(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getUpdateAttrValues() :: RESOURCEID: " + resourceid + " :: Error while getting data for server :: Host: " + connectionProps.getProperty("host") + ".\n ErrorMessage: " + e.getMessage());
        }
        AMLog.logERPInfoDC("CCMSQueryHandlerforjco3 :: getUpdateAttrValues() :: RESOURCEID: " + resourceid + " :: updateMap: " + updateMap);
        return updateMap;
    }

    /**
     * Reads the current value for the element described by mteList through
     * BAPI_SYSTEM_MTE_GETPERFCURVAL. Every exception, including a null mteList from a failed TID
     * lookup, ends in the catch and returns -1.0.
     */
    public double getMTEPerValue(JCoStructure mteList) {
        try {
            JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
            if(perfvalue == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getMTEPerValue() :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MTE_GETPERFCURVAL function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            }
            JCoParameterList inp = perfvalue.getImportParameterList();
            JCoStructure tid = inp.getStructure("TID");
            formTID(mteList, tid);
            inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            perfvalue.execute(mDestination);
            JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
            // A RETURN error is only logged. The value is still read from CURRENT_VALUE
            // afterwards, whatever that structure then holds.
            if (!(returnStructure1.getString("TYPE").equals("") || returnStructure1.getString("TYPE").equals("S"))) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getMTEPerValue() :: RESOURCEID: " + resourceid + " :: Error message while retrieving current perf value " + returnStructure1.getString("MESSAGE") + ", TYPE : " + returnStructure1.getString("TYPE") + " and ID : " + returnStructure1.getString("ID") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
            }
            JCoStructure curvalue = perfvalue.getExportParameterList().getStructure("CURRENT_VALUE");
            double d = curvalue.getDouble("ALRELEVVAL");
            return d;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getMTEPerValue() :: RESOURCEID: " + resourceid + " :: Error while getting data for server " + connectionProps.getProperty("host") + ". The data from the SAP server : " + mteList + "\n ErrorMessage: " + e.getMessage());
            return -1.0;
        }
    }

    /**
     * Fetches open CCMS alerts for the tree elements picked by the two filters, in a single
     * BAPI_SYSTEM_MT_GETALERTDATA call. Each alert row becomes a map whose keys completeAlerts
     * later reads back.
     */
    @Override
    public ArrayList getAlerts(String setname, String monitorname, List<String> shortNameFilter, List<String> shortNameObjNameFilter) throws Exception {
        ArrayList toret = new ArrayList();
        // getTreeNodes runs outside the try, so its exceptions reach the caller. A null result
        // only fails inside the try, where it is logged.
        JCoTable monlist = getTreeNodes(setname, monitorname);
        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAlerts() :: RESOURCEID: " + resourceid + " :: Datacollection starts for getAlerts after getting monlist : " + System.currentTimeMillis());
        try {
            // The window is in minutes. Outside debug mode it is the configured hours value times
            // 60, for example "24" gives 1440, and a non-numeric value throws into the catch.
            int alertsHrs = 1440; //24*60;
            if (!debugPatch) {
                alertsHrs = Integer.parseInt(DBUtil.getServerConfigValue("am.sap.alerts.last.n.hrs")) * 60;
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAlerts() :: RESOURCEID: " + resourceid + " :: alertHrs : " + alertsHrs);
            }
            JCoFunction alertfn = createFunction("BAPI_SYSTEM_MT_GETALERTDATA");
            alertfn.getImportParameterList().setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            // LAST_X_MINUTES limits the alerts to those raised within the window.
            alertfn.getImportParameterList().setValue("LAST_X_MINUTES", alertsHrs);
            alertfn.getImportParameterList();

            JCoParameterList paramList = alertfn.getTableParameterList();
            // The full tree is passed as TREE_NODES, while only the filtered rows go into
            // ROOT_NODES below.
            paramList.setValue("TREE_NODES", monlist);
            // ROOT_NODES is filled with the seven TID fields of each selected tree row.
            JCoTable monlistValues = alertfn.getTableParameterList().getTable("ROOT_NODES");
            for (int i = 0; i < (monlist.getNumRows()); i++) {
                monlist.setRow(i);
                String shortname = monlist.getString("MTNAMESHRT");
                String objname = monlist.getString("OBJECTNAME");
                String shortNameObjName = (shortname + "-" + objname);

                // A row is selected when its short name or its "short-object" pair is in a filter
                // and the short name differs from the object name. For example, row
                // Shortdumps/R3Abap passes with filter "Shortdumps", and row R3Abap/R3Abap never
                // passes.
                if ((shortNameFilter.contains(shortname) || shortNameObjNameFilter.contains(shortNameObjName)) && (!shortname.equals(objname) && objname != null)) {
                    monlistValues.appendRow();
                    monlistValues.setValue("MTSYSID", monlist.getString("MTSYSID"));
                    monlistValues.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
                    monlistValues.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
                    monlistValues.setValue("MTUID", monlist.getString("MTUID"));
                    monlistValues.setValue("MTCLASS", monlist.getString("MTCLASS"));
                    monlistValues.setValue("MTINDEX", monlist.getString("MTINDEX"));
                    monlistValues.setValue("EXTINDEX", monlist.getString("EXTINDEX"));
                }
            }
            // Setting the table back as a value hands the filled ROOT_NODES to the function before
            // it runs.
            paramList.setValue("ROOT_NODES", monlistValues);

            alertfn.execute(mDestination);

            JCoStructure ret = alertfn.getExportParameterList().getStructure("RETURN");
            JCoTable alerts = alertfn.getTableParameterList().getTable("ALERT_DATA");

            // A RETURN error is only logged; whatever ALERT_DATA holds is still converted.
            if (!(ret.getString("TYPE").equals("") || ret.getString("TYPE").equals("S"))) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAlerts() :: RESOURCEID: " + resourceid + " :: Error message while retrieving BAPI_SYSTEM_MT_GETALERTDATA alerts " + ret.getString("MESSAGE"));
            }

            // ALERTDATE and ALERTTIME are both read with getDate, so they are java.util.Date
            // objects; completeAlerts casts them back to Date.
            for (int j = 0; j < (alerts.getNumRows()); j++) {
                alerts.setRow(j);
                HashMap data = new HashMap();

                data.put("ALSYSID", alerts.getString("ALSYSID"));
                data.put("MSEGNAME", alerts.getString("MSEGNAME"));
                data.put("ALUNIQNUM", alerts.getString("ALUNIQNUM"));
                data.put("ALINDEX", alerts.getString("ALINDEX"));
                data.put("ALERTDATE", alerts.getDate("ALERTDATE"));
                data.put("ALERTTIME", alerts.getDate("ALERTTIME"));
                data.put("DUMMYALIGN", alerts.getString("DUMMYALIGN"));
                // FIELDNAME is stored under SHORTNAME and STATUS under ALSTATUS, so consumers must
                // use these map keys, not the column names.
                data.put("SHORTNAME", alerts.getString("FIELDNAME"));
                data.put("OBJECTNAME", alerts.getString("OBJECTNAME"));
                data.put("ALSTATUS", alerts.getString("STATUS"));
                data.put("MSG", alerts.getString("MSG"));
                data.put("VALUE", alerts.getString("VALUE"));
                data.put("SEVERITY", alerts.getString("SEVERITY"));

                toret.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAlerts() :: RESOURCEID: " + resourceid + " :: Error while getting data for server " + connectionProps.getProperty("host") + ". For treeNode: " + monitorname + " -> tree element: " + setname + " -> counters: " + shortNameFilter + " . The data from the SAP server : " + monlist + "\n The error is " + e.getMessage());
        }
        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAlerts() :: RESOURCEID: " + resourceid + " :: Datacollection ends for getAlerts : " + System.currentTimeMillis());
        return toret;
    }

    /**
     * This overload returns null and calls nothing on the SAP side.
     */
    @Override
    public ArrayList getAlerts(String setname, String monitorname, String[] counters) throws Exception {
        return null;
    }

    /**
     * Acknowledges the given alerts in one BAPI_SYSTEM_ALERT_ACKNOWLEDGE call and writes RC and
     * RC_TEXT back into each alert map. Returns null if the module is missing.
     */
    @Override
    public ArrayList completeAlerts(ArrayList alerts) throws Exception {
        // Function takes input as ArrayList of Alerts and completes them.

        JCoFunction function = createFunction("BAPI_SYSTEM_ALERT_ACKNOWLEDGE");
        if(function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: completeAlerts() :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_ALERT_ACKNOWLEDGE function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }

        // Each alert map must hold the seven key fields produced by getAlerts; the String and Date
        // casts fail on other types.
        JCoTable input = function.getTableParameterList().getTable("BAPIAID_TBL");

        int size = alerts.size();
        // One BAPIAID_TBL row is appended per alert, in list order.
        for (int i = 0; i < size; i++) {
            HashMap alert = (HashMap) alerts.get(i);
            input.appendRow();
            input.setValue("ALSYSID", (String) alert.get("ALSYSID"));
            input.setValue("MSEGNAME", (String) alert.get("MSEGNAME"));
            input.setValue("ALUNIQNUM", (String) alert.get("ALUNIQNUM"));
            input.setValue("ALINDEX", (String) alert.get("ALINDEX"));
            input.setValue("DUMMYALIGN", (String) alert.get("DUMMYALIGN"));
            input.setValue("ALERTDATE", (Date) alert.get("ALERTDATE"));
            input.setValue("ALERTTIME", (Date) alert.get("ALERTTIME"));
        }
        function.getImportParameterList().setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
        function.execute(mDestination);

        JCoStructure ret = function.getExportParameterList().getStructure("RETURN");

        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: completeAlerts() :: RESOURCEID: " + resourceid + " : returntype=" + ret.getString("TYPE") + "  Message=" + ret.getString("MESSAGE") + "  ID=" + ret.getString("ID"));

        if (!(ret.getString("TYPE").equals("") || ret.getString("TYPE").equals("S"))) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: completeAlerts() :: RESOURCEID: " + resourceid + " :: Error message while completing alerts :: ErrorMessage: " + ret.getString("MESSAGE"));
        }

        // Results are matched to alerts by position: returned row j updates alerts.get(j), so the
        // returned table must keep the input order.
        JCoTable returnTable = function.getTableParameterList().getTable("BAPIAID_TBL");
        int size1 = returnTable.getNumRows();
        for (int j = 0; j < size1; j++) {
            returnTable.setRow(j);
            ((HashMap) alerts.get(j)).put("RC", returnTable.getValue("RC"));
            ((HashMap) alerts.get(j)).put("RC_TEXT", returnTable.getValue("RC_TEXT"));
        }
        return alerts;
    }

    /**
     * Same flow as getPerfValue, but for status elements through BAPI_SYSTEM_MTE_GETSMVALUE,
     * storing the integer SMSGVALUE severity. Exceptions, including a null tree, reach the caller.
     */
    @Override
    public HashMap getStatus(String setname, String monitorname, String[] counters) throws Exception {
        HashMap toret = new HashMap();
        JCoTable monlist = getTreeNodes(setname, monitorname);
        for (int i = 0; i < (monlist.getNumRows()); i++) {
            monlist.setRow(i);

            String mtmcname = monlist.getString("MTMCNAME");
            String objectname = monlist.getString("OBJECTNAME");
            String shortname = monlist.getString("MTNAMESHRT");
            // Only rows whose short name is among the counters are queried, each with its own
            // function call.
            if (Arrays.asList(counters).contains(shortname)) {
                JCoFunction getstatus = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
                if(getstatus == null) {
                    AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getStatus() :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MTE_GETSMVALUE function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
                } else {
                    JCoParameterList inp = getstatus.getImportParameterList();
                    JCoStructure tid = inp.getStructure("TID");
                    formTID(monlist, tid);
                    inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
                    getstatus.execute(mDestination);
                    JCoStructure returnStructure1 = getstatus.getExportParameterList().getStructure("RETURN");
                    if (!(returnStructure1.getString("TYPE").equals("") || returnStructure1.getString("TYPE").equals("S"))) {
                        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getStatus() :: RESOURCEID: " + resourceid + " :: Error message while retrieving alerts " + returnStructure1.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
                    } else {
                        JCoStructure value = getstatus.getExportParameterList().getStructure("VALUE");
                        // getInt on SMSGVALUE gives the numeric status value stored by
                        // SAPUtil.putValue.
                        int severity = value.getInt("SMSGVALUE");
                        SAPUtil.putValue(toret, mtmcname, objectname, shortname, severity);
                    }
                }
            }
        }
        return toret;
    }

    /**
     * Returns the status-count map held in wpMap for the type; it is null before the cache is
     * built or for an unknown type id.
     */
    @Override
    public Map<String, Integer> getWorkProcessCache(int wp_type) {
        return (Map) wpMap.get(wp_type);
    }

    /**
     * Clears wpMap and gives each of the six work-process types a fresh map with total, running,
     * stopped and waiting set to 0.
     */
    @Override
    public Map<Integer, Map<String, Integer>> initializeWorkProcessCache() {
        wpMap.clear();

        Map<String, Integer> dialog_statusMap = new HashMap<>();
        dialog_statusMap.put("total", 0);
        dialog_statusMap.put("running", 0);
        dialog_statusMap.put("stopped", 0);
        dialog_statusMap.put("waiting", 0);
        wpMap.put(DIALOG_WP, dialog_statusMap);

        Map<String, Integer> update_statusMap = new HashMap<>();
        update_statusMap.put("total", 0);
        update_statusMap.put("running", 0);
        update_statusMap.put("stopped", 0);
        update_statusMap.put("waiting", 0);
        wpMap.put(UPD_WP, update_statusMap);
        
        Map<String, Integer> update_statusMapP2 = new HashMap<>();
        update_statusMapP2.put("total", 0);
        update_statusMapP2.put("running", 0);
        update_statusMapP2.put("stopped", 0);
        update_statusMapP2.put("waiting", 0);
        wpMap.put(UPD2_WP, update_statusMapP2);
        
        Map<String, Integer> enqueue_statusMap = new HashMap<>();
        enqueue_statusMap.put("total", 0);
        enqueue_statusMap.put("running", 0);
        enqueue_statusMap.put("stopped", 0);
        enqueue_statusMap.put("waiting", 0);
        wpMap.put(ENQUEUE_WP, enqueue_statusMap);

        Map<String, Integer> background_statusMap = new HashMap<>();
        background_statusMap.put("total", 0);
        background_statusMap.put("running", 0);
        background_statusMap.put("stopped", 0);
        background_statusMap.put("waiting", 0);
        wpMap.put(BACKGROUND_WP, background_statusMap);
        
        Map<String, Integer> spool_statusMap = new HashMap<>();
        spool_statusMap.put("total", 0);
        spool_statusMap.put("running", 0);
        spool_statusMap.put("stopped", 0);
        spool_statusMap.put("waiting", 0);
        wpMap.put(SPOOL_WP, spool_statusMap);
        
        return wpMap;
    }

    /**
     * Increments the lowercased status and "total" for one work-process type. For example,
     * "Running" for type 1 moves running from 0 to 1 and total from 0 to 1.
     */
    @Override
    public void setCountForWPStatus(int typeId, String status) {
        Map<String, Integer> statusMap = wpMap.get(typeId);

        // The lowercased status must be one of the four keys created by
        // initializeWorkProcessCache; the lookup returns null for any other.
        int count = statusMap.get(status.toLowerCase());
        String s = status.toLowerCase();
        statusMap.put(s, ++count);

        // total counts every status recorded for the type, so it equals the sum of the other three
        // counters.
        int totCount = statusMap.get("total");
        statusMap.put("total", ++totCount);
    }

    /**
     * Increments the uppercased lock mode and "total" for one user, creating the user's entry on
     * first sight. Any failure, such as an unknown mode or a user rejected by initializeCount, is
     * caught and logged.
     */
    public void setCountForUserLocks(String user, String mode) {
        try {
            // initializeCount adds the user only if SecurityUtil accepts the name. For a rejected
            // name, userMap below is null and the catch logs the error.
            if (!userLocksMap.containsKey(user)) {
                initializeCount(user);
            }
            Map<String, Integer> userMap = userLocksMap.get(user);
            // Only the modes S, E, X and O exist as keys, so any other GMODE value makes this
            // lookup return null.
            int count = userMap.get(mode.toUpperCase());
            userMap.put(mode.toUpperCase(), ++count);
            int totCount = userMap.get("total");
            userMap.put("total", ++totCount);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getStatus() :: RESOURCEID: " + resourceid + " :: Error while setting user locks count for user " + user + " and mode " + mode + " :: ErrorMessage: " + e.getMessage());
        }
    }

    /**
     * Creates zero counts for the four lock modes plus total, but only for names that pass
     * SecurityUtil.isValid.
     */
    public void initializeCount(String user) {
        if (SecurityUtil.isValid(user)) {
            Map<String, Integer> locks = new HashMap<>();
            locks.put("total", 0);
            locks.put("S", 0);
            locks.put("E", 0);
            locks.put("X", 0);
            locks.put("O", 0);
            userLocksMap.put(user, locks);
        }
    }

    /**
     * Rebuilds the work-process counters from scratch and then counts each work process with a
     * non-empty STATUS.
     */
    @Override
    public void classifyWPForTypes(ArrayList workProcesses) {
        // The rebuild discards the previous counts, so each call reflects only the list passed in.
        wpMap = initializeWorkProcessCache();

        int size = workProcesses.size();

        for (int i = 0; i < size; i++) {
            HashMap workProcess = (HashMap) workProcesses.get(i);
            // Type_ID must be a numeric string; parseInt throws otherwise, and the exception
            // reaches the caller.
            int typeId = Integer.parseInt((String) workProcess.get("Type_ID"));
            String status = (workProcess.get("STATUS") != null) ? (String) workProcess.get("STATUS") : "";
            if (status.length() > 0) {
                setCountForWPStatus(typeId, status);
            }
        }
    }

    /**
     * Turns each work-process row whose status is total, running, stopped or waiting (ignoring
     * case) into a map of selected columns. Failures are logged and the rows collected so far are
     * returned.
     */
    @Override
    public ArrayList getWorkProcessesInfo() {
        ArrayList toRet = new ArrayList();
        try {
            JCoTable workProcessInfo = getWorkProcesses();
            for (int i = 0; i < workProcessInfo.getNumRows(); i++) {
            	workProcessInfo.setRow(i);
                String status = workProcessInfo.getString("WP_STATUS");

                // Rows with any other status are dropped, which keeps the statuses passed later to
                // setCountForWPStatus within its four keys.
                if (status.equalsIgnoreCase("total") || status.equalsIgnoreCase("running") || status.equalsIgnoreCase("stopped") || status.equalsIgnoreCase("waiting")) {
                    HashMap workProcess = new HashMap();

                    workProcess.put("ServerName", workProcessInfo.getString("WP_SERVER"));
                    workProcess.put("No", workProcessInfo.getString("WP_NO"));
                    workProcess.put("Type_ID", workProcessInfo.getString("WP_ITYPE"));
                    // Type is read by column index 2 rather than by name, so it depends on the
                    // column order of WP_INFO.
                    workProcess.put("Type", workProcessInfo.getString(2));
                    workProcess.put("PID", workProcessInfo.getString("WP_PID"));
                    workProcess.put("STATUS", workProcessInfo.getString("WP_STATUS"));
                    workProcess.put("REASON", workProcessInfo.getString("WP_WAITINF"));
                    workProcess.put("SEM", workProcessInfo.getString("WP_SEM"));
                    workProcess.put("START", workProcessInfo.getString("WP_RESTART"));
                    workProcess.put("ERROR", workProcessInfo.getString("WP_DUMPS"));
                    workProcess.put("CPU", workProcessInfo.getString("WP_CPU"));
                    workProcess.put("TIME", workProcessInfo.getString("WP_ELTIME"));
                    workProcess.put("USER", workProcessInfo.getString("WP_BNAME"));
                    workProcess.put("REPORT", workProcessInfo.getString("WP_REPORT"));
                    workProcess.put("ACTION", workProcessInfo.getString("WP_ACTION"));
                    workProcess.put("TABLE", workProcessInfo.getString("WP_TABLE"));

                    toRet.add(workProcess);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getWorkProcessesInfo() :: RESOURCEID: " + resourceid + " :: Host: " + connectionProps.getProperty("host") + " Error in WorkprocessesInfo ::: ErrorMessage: " + e.getMessage());
        }
        return toRet;
    }

    /**
     * Runs STUM_WP_SERVER_ACTIVITY and returns its WP_INFO table, or null if the module is
     * missing. The field loop reads each field of the current row and discards the values.
     */
    private JCoTable getWorkProcesses() throws Exception {
        JCoFunction function = createFunction("STUM_WP_SERVER_ACTIVITY");
        if (function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getWorkProcesses() :: RESOURCEID: " + resourceid + " :: STUM_WP_SERVER_ACTIVITY function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }

        function.execute(mDestination);

        JCoTable wpTable = function.getTableParameterList().getTable("WP_INFO");
        // The iterator walks the table's field metadata, not its rows.
        JCoFieldIterator fieldIt = wpTable.getFieldIterator();

        while (fieldIt.hasNextField()) {
            JCoField field = fieldIt.nextField();
            String fieldName = field.getName();

            wpTable.getString(fieldName);
        }
        return wpTable;
    }

    /**
     * Fetches the CCMS monitor tree for a monitor set and monitor name with
     * BAPI_SYSTEM_MON_GETTREE. Returns TREE_NODES, or null when the module is missing or RETURN
     * reports an error; callers that iterate without checking then throw.
     */
    private JCoTable getTreeNodes(String setname, String monitorname) throws Exception {
        JCoFunction function = createFunction("BAPI_SYSTEM_MON_GETTREE");
        if(function == null) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTreeNodes() :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MON_GETTREE function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }

        JCoParameterList input = function.getImportParameterList();

        // The monitor is chosen by the MS_NAME and MONI_NAME fields of the MONITOR_NAME structure.
        JCoStructure monname = input.getStructure("MONITOR_NAME");
        monname.setValue("MS_NAME", setname);
        monname.setValue("MONI_NAME", monitorname);
        input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));

        function.execute(mDestination);

        JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");

        // The success test is the same as elsewhere: only an empty or "S" TYPE lets the table
        // through.
        if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTreeNodes() :: RESOURCEID: " + resourceid + " :: Error message while retrieving monitor names " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
            return null;
        }

        JCoTable monlist = function.getTableParameterList().getTable("TREE_NODES");
        return monlist;
    }

    /**
     * Lists the names of all monitor sets, sorted. Returns null if the module is missing or RETURN
     * reports an error, and the list gathered so far if an exception occurs.
     */
    @Override
    public List<String> getCCMSMonitorSets() {
        List<String> monitorsets = new ArrayList<>();
        try {
            JCoFunction function = createFunction("BAPI_SYSTEM_MS_GETLIST");
            if (function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSMonitorSets() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MS_GETLIST function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
                return null;
            }
            JCoParameterList input = function.getImportParameterList();

            input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            function.execute(mDestination);
            JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");
            if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSMonitorSets() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error message while retrieving monitor set names " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
                return null;
            }

            JCoTable monlist = function.getTableParameterList().getTable("MONITOR_SETS");

            // The loop reads the current row and then advances it with nextRow, so it starts from
            // the cursor position the returned table has.
            for (int i = 0; i < (monlist.getNumRows()); i++) {
                monitorsets.add(monlist.getString("NAME"));
                monlist.nextRow();
            }
            Collections.sort(monitorsets);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSMonitorSets() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: : Error occured in listing the monitor sets for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " :: ErrorMessage: " + e.getMessage());; //NO I18N
        }
        return monitorsets;
    }

    /**
     * Lists the sorted monitor names inside the monitor set named by the "monitorset" property.
     * Returns null on a missing module or RETURN error.
     */
    @Override
    public List<String> getCCMSMonitors() {
        List<String> monitors = new ArrayList<>();
        try {
            JCoFunction function = createFunction("BAPI_SYSTEM_MON_GETLIST");
            if(function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSMonitors() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MON_GETLIST function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
                return null;
            }
            JCoParameterList input = function.getImportParameterList();

            // The NAME field is set on the import structure, which is then set back as
            // MONI_SET_NAME.
            JCoStructure struct = input.getStructure("MONI_SET_NAME");
            struct.setValue("NAME", connectionProps.getProperty("monitorset"));
            input.setValue("MONI_SET_NAME", struct);
            input.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            function.execute(mDestination);
            JCoStructure returnStructure = function.getExportParameterList().getStructure("RETURN");

            if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSMonitors() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error message while retrieving monitor names :: " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
                return null;
            }

            JCoTable monlist = function.getTableParameterList().getTable("MONITOR_NAMES");

            for (int i = 0; i < (monlist.getNumRows()); i++) {
                monlist.setRow(i);
                monitors.add(monlist.getString("MONI_NAME"));
            }
            Collections.sort(monitors);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSMonitors() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error occured in listing the monitors in monitor set " + connectionProps.getProperty("monitorset") + " for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " :: ErrorMessage: " + e.getMessage());; //NO I18N
        }
        return monitors;
    }

    /**
     * Turns the flat monitor tree into a TreeMap from a path such as "Entire System -> R3Services"
     * to a list of attribute element maps (short name, class, MTUID, row index). The raw table is
     * added under "monElementList". Errors are logged and the map built so far is returned.
     */
    @Override
    public Map getCCMSMonitorTreeElements(String monitorset, String monitors) {
        // TreeMap keeps the path keys sorted. The reserved "monElementList" key shares the map and
        // sorts among the paths.
        Map monitorslist = new TreeMap();
        try {
            JCoTable monElementList = getTreeNodes(monitorset, monitors);
            // h maps a node's ALIDXINTRE to its full path text, so a child can extend its parent's
            // path. Rows are expected to come with parents before children.
            Map<String, String> h = new HashMap();
            for (int i = 0; i < (monElementList.getNumRows()); i++) {
                monElementList.setRow(i);
                // A row whose parent is not yet in h starts a new path. The root (parent 0) is
                // named by the monitor argument; any other such row is named by its own short
                // name.
                if (!h.containsKey(monElementList.getString("ALPARINTRE"))) {
                    // For example, root index 1 with parent 0 gives h{1="Entire System"}, and a
                    // child index 2 with parent 1 and short name R3Services then gives h{2="Entire
                    // System -> R3Services"}.
                    if (monElementList.getInt("ALPARINTRE") == 0) {
                        h.put(monElementList.getString("ALIDXINTRE"), monitors);
                    } else {
                        h.put(monElementList.getString("ALIDXINTRE"), monElementList.getString("MTNAMESHRT"));
                    }
                } else {
                    // The builder starts from the parent's path. It is either used as the key for
                    // attribute rows or extended to form the path of a non-attribute row.
                    StringBuilder sb = new StringBuilder(h.get(monElementList.getString("ALPARINTRE")));
                    // Performance Attibutes, Log Attributes & Status Attributes 
                    if (monElementList.getInt("MTCLASS") == 100 || monElementList.getInt("MTCLASS") == 101 || monElementList.getInt("MTCLASS") == 102) {
                        List a = new ArrayList();
                        Map<String, String> oldele = new HashMap();
                        // Elements for a path accumulate in one list. An element is skipped when
                        // its short name equals a value in the first element map already stored
                        // for that path.
                        if (monitorslist.containsKey(sb.toString())) {
                            a = (List) monitorslist.get(sb.toString());
                            oldele = (Map) a.get(0);
                        }
                        if (!(oldele.containsValue(monElementList.getString("MTNAMESHRT")))) {
                            Map<String, String> ele = new HashMap();
                            ele.put("monitorshortname", monElementList.getString("MTNAMESHRT"));
                            ele.put("monitormtclass", monElementList.getString("MTCLASS"));
                            ele.put("monitoruid", monElementList.getString("MTUID"));
                            // The row index is stored so getCustomPerfValue can set the table
                            // cursor back to this element before copying its TID.
                            ele.put("monitorrow", String.valueOf(monElementList.getRow()));

                            a.add(ele);
                            monitorslist.put(sb.toString(), a);
                        }
                    } else if (monElementList.getInt("MTCLASS") == 111) {
                        // Class 111 rows are only logged; they add neither a path nor an element.
                        AMLog.logERPDC("MTCLASS");
                    } else {
                        // An OperatingSystem node of class 50 directly under index 1 is named by
                        // its MTMCNAME instead of its short name, so different hosts get distinct
                        // path segments.
                        if (monElementList.getString("MTNAMESHRT").equalsIgnoreCase("OperatingSystem") && monElementList.getInt("MTCLASS") == 50
                                && monElementList.getInt("ALPARINTRE") == 1) {
                            sb.append(" -> " + monElementList.getString("MTMCNAME"));
                        } else {
                            sb.append(" -> " + monElementList.getString("MTNAMESHRT"));
                        }
                        // Only non-attribute rows get their own entry in h, so only they can
                        // become parents of later rows.
                        h.put(monElementList.getString("ALIDXINTRE"), sb.toString());
                    }
                }
            }
            // Put after the loop, so it is present only if the whole tree was processed without an
            // exception.
            monitorslist.put("monElementList", monElementList);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSMonitorTreeElements() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error occured in listing the monitors in monitor set " + connectionProps.getProperty("monitorset") + " for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " :: ErrorMessage: " + e.getMessage());; //NO I18N
        }
        return monitorslist;
    }

    // This method is step 1 : takes the pattern and returns the list of bg job matched
    @Override
    public List searchBgJob(int resourceid, String jobname, String username) throws Exception {
        // Returns names of background jobs matching jobname that are not yet monitored as
        // SAP-BGJOB children of the resource. It uses its own handler built from stored
        // properties, and the handler is always logged off and closed in finally.
        JCoTable tab = null;
        ResultSet rs = null;
        List bgjoblist = new ArrayList();
        List bgjobinam = new ArrayList();
        // The resource id is an int, so the query text holds only digits for it.
        String queryselect = "select mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID="+ resourceid +" and pcm.CHILDID=mo.RESOURCEID and mo.TYPE='SAP-BGJOB'";
        CCMSQueryHandlerforjco3 handler = null;
        try {
            // Names already monitored are collected first so they can be left out of the SAP
            // result.
            rs = AMConnectionPool.executeQueryStmt(queryselect);
            while(rs.next()){
                bgjobinam.add(rs.getString("RESOURCENAME"));
            }
            Properties props = SAPDataCollector.getConnProps(resourceid);
            handler = new CCMSQueryHandlerforjco3(props);
            handler.connect();
            handler.logon();
            handler.logonXBP();
            
            // The special user value NOTDDIC searches jobs of all users ("*") and then drops jobs
            // whose SDLUNAME is DDIC.
            if("NOTDDIC".equals(username)) {
                username = "*";
                tab = handler.getAllBgJobHistory(jobname, username, "", "*");
                if(tab ==null) return null;
                for(int i=0;i<tab.getNumRows();i++){
                    tab.setRow(i);
                    // A job name is added once, however many runs the history table holds for it.
                    if(!bgjoblist.contains(tab.getString("JOBNAME")) && !tab.getString("SDLUNAME").equals("DDIC") && !bgjobinam.contains(tab.getString("JOBNAME"))){
                        bgjoblist.add((String) tab.getValue("JOBNAME"));
                    }
                }
            } else {
                tab = handler.getAllBgJobHistory(jobname, username, "", "*");
                // A null history returns null at once; the finally block still closes the result
                // set and the handler.
                if(tab ==null) return null;
                for(int i=0;i<tab.getNumRows();i++){
                    tab.setRow(i);
                    if(!bgjoblist.contains(tab.getString("JOBNAME")) && !bgjobinam.contains(tab.getString("JOBNAME"))) {
                        bgjoblist.add((String) tab.getValue("JOBNAME"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: searchBgJob() :: SAP_CCMS :: RESOURCEID: " + resourceid + " :: Error occured in getting the bgJobs for host: " + connectionProps.getProperty("host") + " with client: " + connectionProps.getProperty("client") + " , system number: " + connectionProps.getProperty("systemnumber") + " & with user name: " + connectionProps.getProperty("username") + " :: ErrorMessage: " + e.getMessage());; //NO I18N
        } finally {
            // Runs on every path, including the early null returns. A failure while logging off
            // skips the remaining cleanup steps for the handler, and it is only printed.
            AMConnectionPool.closeResultSet(rs);
            if (handler != null) {
                try {
                    handler.logoffXBP();
                    handler.logoff();
                    handler.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        AMLog.logERPDC(bgjoblist.toString()); // NO I18N
        return bgjoblist;
    }

    /**
     * Collects background-job element names from the "Background Processing" tree. A row is kept
     * when its EXTINDEX contains the given marker and its short name contains none of the three
     * excluded words.
     */
    @Override
    public List getCCMSBackgroundJobList() throws Exception {
        List bgjoblist = new ArrayList();
        try {
            // A null tree ends in the catch, and the empty list is returned.
            JCoTable tree = getTreeNodes("SAP CCMS Monitor Templates", "Background Processing");
            for (int i = 0; i < (tree.getNumRows()); i++) {
                tree.nextRow();

                // nextRow is called before each read, so the loop moves the cursor one row forward
                // from its position before every check.
                if (tree.getString("EXTINDEX").contains("000000001-") && (!tree.getString("MTNAMESHRT").contains("Background") && !tree.getString("MTNAMESHRT").contains("Long-Running Jobs") && !tree.getString("MTNAMESHRT").contains("R3Syslog"))) {
                    bgjoblist.add(tree.getString("MTNAMESHRT"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getCCMSBackgroundJobList() :: RESOURCEID: " + resourceid + " :: Error while collecting list of background job from SAP CCMS from host:" + connectionProps.getProperty("host")); // NO I18N
        }
        return bgjoblist;
    }

    /**
     * Returns the CCMS background-job names plus any names already monitored for the resource,
     * without duplicates.
     */
    @Override
    public List<String> getBackgroundJobList(int resourceid) {
        ResultSet rs = null;
        List<String> ccmsbgjoblist = null;
        try {
            // getCCMSBackgroundJobList never returns null, so the contains checks below always
            // have a list to work on.
            ccmsbgjoblist = getCCMSBackgroundJobList();
            rs = AMConnectionPool.executeQueryStmt("select mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID=" + resourceid + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE='SAP-BGJOB'"); // NO I18N
            while(rs.next()){
                // Monitored jobs no longer in the CCMS tree are still included, so they keep being
                // collected.
                if (!(ccmsbgjoblist.contains(rs.getString("RESOURCENAME")))) {
                    ccmsbgjoblist.add(rs.getString("RESOURCENAME"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getBackgroundJobList() :: RESOURCEID: " + resourceid + " : : Error while getting list of monitored background job for host :" + connectionProps.getProperty("host") + " :: ErrorMessage: " + e.getMessage());
            // On a database failure, the names collected so far are returned; the result set is
            // still released in finally.
            return ccmsbgjoblist;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return ccmsbgjoblist;
    }

    /**
     * Selects job headers through BAPI_XBP_JOB_SELECT, which needs the XBP session from logonXBP.
     * Returns JOB_HEAD, or null on a missing module or RETURN error, and on an exception after
     * logging.
     */
    public JCoTable getAllBgJobHistory(String jobname, String username, String status, String jobcount) throws Exception {
        JCoTable returnTable = null;
        try {
            JCoFunction perfvalue = createFunction("BAPI_XBP_JOB_SELECT");
            if(perfvalue == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAllBgJobHistory() :: RESOURCEID: " + resourceid + " : : BAPI_XBP_JOB_SELECT function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
                return null;
            }
            JCoParameterList inp = perfvalue.getImportParameterList();

            // JOBNAME, USERNAME and JOBCOUNT accept "*" as a wildcard in the callers here.
            JCoStructure strut = inp.getStructure("JOB_SELECT_PARAM");
            
            strut.setValue("JOBNAME", jobname);
            strut.setValue("USERNAME", username);
            strut.setValue("JOBCOUNT", jobcount);
            
            // The status names double as field names of JOB_SELECT_PARAM. For example, status
            // "ABORTED" sets field ABORTED to "X", while an empty or unknown status sets no flag.
            if("ABORTED".equals(status) || "FINISHED".equals(status) || "RUNNING".equals(status) || "SCHEDUL".equals(status) || "READY".equals(status)) {
                strut.setValue(status,"X");
            }
            
            inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            perfvalue.execute(mDestination);
            JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
            if (!(returnStructure1.getString("TYPE").equals("") || returnStructure1.getString("TYPE").equals("S"))) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAllBgJobHistory() :: RESOURCEID: " + resourceid + " :: Error message from " + connectionProps.getProperty("host") + " while retrieving Background job History: ErrorMessage: " +returnStructure1.getString("MESSAGE")); //NO I18N
                return null;
            }
            // JOB_HEAD holds one row per job run, with JOBNAME, JOBCOUNT, STATUS, the schedule,
            // start and end date and time fields, and SDLUNAME.
            returnTable = perfvalue.getTableParameterList().getTable("JOB_HEAD"); 
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getAllBgJobHistory() :: RESOURCEID: " +resourceid + " Error while getting entire log of all background job from host: " + connectionProps.getProperty("host") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
        }
        return returnTable;
    }

    /**
     * For every listed job, works out the current status and the latest finished or aborted run.
     * The run gives the last run time, runtime in seconds and start delay in seconds; results are
     * keyed by job name.
     */
    @Override
    public HashMap<String, HashMap> getBackgroundJobData(int resid) {
        Date sdlstrtdt = new Date();
        Date sdlstrttm = new Date();
        Date strtdt = new Date();
        Date strttm = new Date();
        Date enddt = new Date();
        Date endtm = new Date();

        // These local formats shadow the fields of the same name and parse the date and time
        // strings from JOB_HEAD.
        SimpleDateFormat dtformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat tmformat = new SimpleDateFormat("HH:mm:ss", Locale.US);

        JCoTable tab = null;
        List<String> bgjoblist = null;
        String jobcount = null;
        String status = null;
        String currstatus = null;
        HashMap<String, HashMap> list = new HashMap();

        try {

            // Includes jobs from the CCMS tree and jobs already monitored for resid.
            bgjoblist = getBackgroundJobList(resid);
            for (int j = 0; j < bgjoblist.size(); j++) {
                try {
                    // The dates are reset to the epoch for each job, so the first finished or
                    // aborted run of the job always counts as later.
                    sdlstrtdt.setTime(0);
                    sdlstrtdt.setTime(0);
                    strtdt.setTime(0);
                    sdlstrttm.setTime(0);
                    strttm.setTime(0);
                    enddt.setTime(0);
                    endtm.setTime(0);
                    currstatus = null;
                    status = null;
                    jobcount = null;
                    // The flags rank the current status: R (active) beats Y, which beats S, which
                    // beats P, whatever order the rows arrive in.
                    Boolean active = false;
                    Boolean delay = false;
                    Boolean scheduled = false;

                    HashMap data = new HashMap();

                    // All runs of all users are fetched ("*" for user and count) with no status
                    // flag, then filtered to an exact job-name match below.
                    tab = getAllBgJobHistory(bgjoblist.get(j), "*", "", "*");
                    if (tab != null) {
                        for (int i = 0; i < (tab.getNumRows()); i++) {
                            tab.setRow(i);

                            // Each row sets at most one branch. A row with R, Y, S or P that the
                            // ranking does not take falls through to the last branch, which still
                            // only uses F and A rows.
                            if ((bgjoblist.get(j)).equals(tab.getString("JOBNAME"))) {
                                //current status mapping
                                if ((tab.getValue("STATUS")).equals("R")) {
                                    currstatus = ((tab.getValue("STATUS")).toString());
                                    active = true;
                                } else if (!active && (tab.getValue("STATUS")).equals("Y")) {
                                    currstatus = ((tab.getValue("STATUS")).toString());
                                    delay = true;
                                } else if (!active && !delay && (tab.getValue("STATUS")).equals("S")) {
                                    currstatus = ((tab.getValue("STATUS")).toString());
                                    scheduled = true;
                                } else if (!active && !delay && !scheduled && (tab.getValue("STATUS")).equals("P")) {
                                    currstatus = ((tab.getValue("STATUS")).toString());
                                } else if (!(tab.getString("SDLSTRTDT")).equals("") && (tab.getString("SDLSTRTDT")) != null && !(tab.getString("SDLSTRTTM")).equals("") && (tab.getString("SDLSTRTTM")) != null && !(tab.getString("STRTDATE")).equals("") && (tab.getString("STRTDATE")) != null && !(tab.getString("STRTTIME")).equals("") && (tab.getString("STRTTIME")) != null && !(tab.getString("ENDDATE")).equals("") && (tab.getString("ENDDATE")) != null && !(tab.getString("ENDTIME")).equals("") && (tab.getString("ENDTIME")) != null) {

                                    // Dates and times are parsed separately; a time alone becomes
                                    // that clock time on the epoch day. Adding a date difference
                                    // and a time difference therefore gives the full interval.
                                    Date curr_sdlstrtdt = dtformat.parse((tab.getString("SDLSTRTDT")).toString());
                                    Date cur_sdlstrttm = tmformat.parse((tab.getString("SDLSTRTTM")).toString());
                                    Date curr_strtdt = dtformat.parse((tab.getString("STRTDATE")).toString());
                                    Date curr_strttm = tmformat.parse((tab.getString("STRTTIME")).toString());
                                    Date curr_enddt = dtformat.parse((tab.getString("ENDDATE")).toString());
                                    Date curr_endtm = tmformat.parse((tab.getString("ENDTIME")).toString());

                                    if (curr_sdlstrtdt != null && !curr_sdlstrtdt.equals("")) {
                                        // A later scheduled date replaces the chosen run outright;
                                        // an equal date needs a later scheduled time. Only status
                                        // F or A qualifies.
                                        if (sdlstrtdt.before(curr_sdlstrtdt) && ((tab.getValue("STATUS")).equals("F") || (tab.getValue("STATUS")).equals("A"))) {
                                            //currdate > prevdate
                                            sdlstrtdt = curr_sdlstrtdt;
                                            sdlstrttm = cur_sdlstrttm;
                                            status = (tab.getValue("STATUS")).toString();
                                            jobcount = (tab.getValue("JOBCOUNT")).toString();
                                            strtdt = curr_strtdt;
                                            strttm = curr_strttm;
                                            enddt = curr_enddt;
                                            endtm = curr_endtm;
                                        } else if (sdlstrtdt.equals(curr_sdlstrtdt) && ((tab.getValue("STATUS")).equals("F") || (tab.getValue("STATUS")).equals("A")) && sdlstrttm.before(cur_sdlstrttm)) {
                                            //currtime > prevtime
                                            sdlstrttm = cur_sdlstrttm;
                                            status = ((tab.getValue("STATUS")).toString());
                                            jobcount = ((tab.getString("JOBCOUNT")).toString());
                                            strtdt = curr_strtdt;
                                            strttm = curr_strttm;
                                            enddt = curr_enddt;
                                            endtm = curr_endtm;
                                        }
                                    }
                                }
                            }
                        }
                        // Example: scheduled and started on the same day at 10:00:00 and 10:00:05
                        // gives a delay of 5 seconds. Ending at 10:02:05 then gives a runtime of
                        // 120 seconds.
                        long delayinsec = ((strtdt.getTime() - sdlstrtdt.getTime()) + (strttm.getTime() - sdlstrttm.getTime())) / 1000;
                        long runtimeinsec = ((enddt.getTime() - strtdt.getTime()) + (endtm.getTime() - strttm.getTime())) / 1000;
                        // The timestamp of the chosen run's scheduled start, in milliseconds.
                        long date = SAPUtil.calculateDate(sdlstrtdt, sdlstrttm);

                        // currstatus stays null when no run is in status R, Y, S or P.
                        if (currstatus == null) {
                            data.put("CURRENTSTATUS", "No Released Job Exist");
                        } else {
                            data.put("CURRENTSTATUS", currstatus);
                        }
                        // Without a finished or aborted run, the time fields are the strings "0".
                        // Otherwise they are Long values, so consumers must accept both types.
                        if (status == null) {
                            data.put("LASTRUNSTATUS", "-");
                            data.put("LASTRUNDATE", "0");
                            data.put("RUNTIME", "0");
                            data.put("DELAY", "0");
                            data.put("JOBCOUNT", jobcount);
                        } else {
                            data.put("LASTRUNSTATUS", status);
                            data.put("LASTRUNDATE", date);
                            data.put("RUNTIME", runtimeinsec);
                            data.put("DELAY", delayinsec);
                            data.put("JOBCOUNT", jobcount);
                        }
                        list.put(bgjoblist.get(j).toString(), data);
                    } else {
                        // A null history, from a failed selection, gets the same defaults as a job
                        // with no runs, and a null JOBCOUNT.
                        data.put("CURRENTSTATUS", "No Released Job Exist");
                        data.put("LASTRUNSTATUS", "-");
                        data.put("LASTRUNDATE", "0");
                        data.put("RUNTIME", "0");
                        data.put("DELAY", "0");
                        data.put("JOBCOUNT", null);
                        list.put(bgjoblist.get(j).toString(), data);
                    }
                } catch (Exception e) {
                    // Caught per job, so one job's failure leaves it out of the result but lets
                    // the rest continue.
                    AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getBackgroundJobData() :: RESOURCEID: " + resourceid + " :: Error occurs inside bgjoblist iteration"); // NO I18N
                    e.printStackTrace();
                }
            } //end of for
            
        } catch (Exception e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getBackgroundJobData() :: RESOURCEID: " + resourceid + " :: Error occurs while consolidating Background Job data in host: " + connectionProps.getProperty("host")); // NO I18N
            e.printStackTrace();
        }

        return list;

    }

    /**
     * For every aborted run of jobname and jobcount, builds a table with the job count, name and
     * formatted scheduled start. The run's job log is added as ERRORLOG, a list of TIME and TEXT
     * entries.
     */
    @Override
    public List getErrorLog(String jobname, String jobcount) throws Exception {
        JCoTable returnTable = null;
        ArrayList entrylist = null;
        List countlist = new ArrayList();
        try {
            // Only ABORTED runs are selected. A null result makes the loop throw, which the outer
            // catch logs, returning an empty list.
            JCoTable tab = getAllBgJobHistory(jobname, "*", "ABORTED", jobcount);
            // Dates are shown like "Mar 05, 2024 1:07:09 PM" in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
            Calendar cd = Calendar.getInstance();
            for (int i = 0; i < (tab.getNumRows()); i++) {
                tab.setRow(i);
                Hashtable ht = new Hashtable();
                ht.put("JOBCOUNT", tab.getString("JOBCOUNT"));
                ht.put("JOBNAME", tab.getString("JOBNAME"));
                // SDLSTRTTM is read with getDate; calculateDate joins it with SDLSTRTDT into one
                // timestamp.
                cd.setTimeInMillis(SAPUtil.calculateDate(tab.getDate("SDLSTRTDT"), tab.getDate("SDLSTRTTM")));
                ht.put("DATE", sdf.format(cd.getTime()));

                try {
                    // The job log is read per run through BAPI_XBP_JOB_JOBLOG_READ, identified by
                    // JOBNAME and JOBCOUNT.
                    JCoFunction perfvalue = createFunction("BAPI_XBP_JOB_JOBLOG_READ");
                    if(perfvalue == null) {
                        AMLog.logERPDC("BAPI_XBP_JOB_JOBLOG_READ function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
                    }
                    JCoParameterList inp = perfvalue.getImportParameterList();
                          
                    inp.setValue("JOBNAME", (tab.getString("JOBNAME"))); 
                    inp.setValue("JOBCOUNT", (tab.getString("JOBCOUNT")));

                    inp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
                    perfvalue.execute(mDestination);
                    JCoStructure returnStructure1 = perfvalue.getExportParameterList().getStructure("RETURN");
                    if (!(returnStructure1.getString("TYPE").equals("") || returnStructure1.getString("TYPE").equals("S"))) {
                        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getErrorLog() :: RESOURCEID: " + resourceid + " :: Error message from SAP server " + connectionProps.getProperty("host") + " while retrieving Error Log value: " + returnStructure1.getString("MESSAGE"));
                    }
                    // JOB_PROTOCOL holds one row per log line, with ENTERDATE, ENTERTIME and TEXT.
                    returnTable = perfvalue.getTableParameterList().getTable("JOB_PROTOCOL");
                    entrylist = new ArrayList();
                    long date =0L;
                    for (int j = 0; j < (returnTable.getNumRows()); j++) {
                        returnTable.setRow(j);
                        Hashtable entry = new Hashtable();
                        
                        // ENTERDATE and ENTERTIME are read as strings and must match yyyy-MM-dd
                        // and HH:mm:ss, or parse throws and this run's log is skipped.
                        date = SAPUtil.calculateDate(dtformat.parse((returnTable.getString("ENTERDATE")).toString()),tmformat.parse((returnTable.getString("ENTERTIME")).toString()));
                        Calendar c = Calendar.getInstance();
                        cd.setTimeInMillis(date);
                        entry.put("TIME", sdf.format(cd.getTime()));
                        entry.put("TEXT", returnTable.getString("TEXT"));
                        entrylist.add(entry);
                    }
                    // If reading the log throws, the run is still listed, without an ERRORLOG
                    // entry.
                    ht.put("ERRORLOG", entrylist);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                countlist.add(ht);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getErrorLog() :: RESOURCEID: " + resourceid + " :: Error while getting log trace for terminated background job : " + jobname + "from host: " + connectionProps.getProperty("host")); // NO I18N
        }
        return countlist;
    }

    // Function to create JCoFunction object of specified function
    public JCoFunction createFunction(String name) throws Exception {
        // Looks the function template up in the repository fetched by connect, uppercasing the
        // name first. It returns null when the repository has no such module.
        try {
            // JCoFunction object is created from JCoFunctionTemplate object
            JCoFunctionTemplate ft = mRepository.getFunctionTemplate(name.toUpperCase());
            // A null template means the module does not exist on this system, and callers log that
            // case as "function not found".
            if (ft == null) {
                return null;
            }

            return ft.getFunction();
        } catch (Exception ex) {
            // Any lookup failure, including a null repository before connect or after close, is
            // rethrown as a plain Exception carrying only the original message.
            throw new Exception("CCMSQueryHandlerforjco3 :: createFunction() :: RESOURCEID: " + resourceid + " :: Problem retrieving JCoFunction object :: ErrorMessage: " + ex.getMessage());
        }
    }

    /**
     * Copies the seven TID key fields from the table's current row into a TID structure; the
     * caller must set the row first.
     */
    private void formTID(JCoTable monlist, JCoStructure tid) {
        tid.setValue("MTSYSID", monlist.getString("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.getString("MTUID"));
        tid.setValue("MTCLASS", monlist.getString("MTCLASS"));
        tid.setValue("MTINDEX", monlist.getString("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.getString("EXTINDEX"));
    }

    /**
     * Copies the seven TID fields from one structure to another, as getMTENodes does with a TID
     * from getTIDForNode.
     */
    private void formTID(JCoStructure monlist, JCoStructure tid) {
        tid.setValue("MTSYSID", monlist.getString("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.getString("MTUID"));
        tid.setValue("MTCLASS", monlist.getString("MTCLASS"));
        tid.setValue("MTINDEX", monlist.getString("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.getString("EXTINDEX"));
    }

    /**
     * Copies the seven TID fields between the current rows of two tables; the target row must
     * already be appended.
     */
    private void formTID(JCoTable monlist, JCoTable tid) {
        tid.setValue("MTSYSID", monlist.getString("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.getString("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.getString("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.getString("MTUID"));
        tid.setValue("MTCLASS", monlist.getString("MTCLASS"));
        tid.setValue("MTINDEX", monlist.getString("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.getString("EXTINDEX"));
    }

    /**
     * Copies TID fields from a map built by getTIDsInMap into the current row of a table. The map
     * keys must match the JCo field names.
     */
    private void formTID(HashMap monlist, JCoTable tid) {
        tid.setValue("MTSYSID", monlist.get("MTSYSID"));
        tid.setValue("MTMCNAME", monlist.get("MTMCNAME"));
        tid.setValue("MTNUMRANGE", monlist.get("MTNUMRANGE"));
        tid.setValue("MTUID", monlist.get("MTUID"));
        tid.setValue("MTCLASS", monlist.get("MTCLASS"));
        tid.setValue("MTINDEX", monlist.get("MTINDEX"));
        tid.setValue("EXTINDEX", monlist.get("EXTINDEX"));
    }

    /**
     * Copies the alert id fields from the table's current row into an alert-id structure.
     */
    private void formAID(JCoTable monlist, JCoStructure aid) {
        aid.setValue("ALSYSID", monlist.getString("ALSYSID"));
        aid.setValue("MSEGNAME", monlist.getString("MSEGNAME"));
        aid.setValue("ALUNIQNUM", monlist.getString("ALUNIQNUM"));
        aid.setValue("ALINDEX", monlist.getString("ALINDEX"));
        aid.setValue("ALERTDATE", monlist.getDate("ALERTDATE"));
        aid.setValue("ALERTTIME", monlist.getDate("ALERTTIME"));
        aid.setValue("DUMMYALIGN", monlist.getString("DUMMYALIGN"));
    }

    private void printFields(JCoRecord s) {

        int len = s.getFieldCount();
        for (int j = 0; j < len; j++) {
            String name = s.getString(j);
            Object value = s.getValue(name);
            String classname = value != null ? value.getClass().getName() : "";
            AMLog.logERPDC(name + " : " + value + " : " + classname);
        }
    }

    /**
     * Logs a title and then one "key : value" line per map entry.
     */
    private static void printMap(String title, HashMap map) {
        AMLog.logERPDC("\n" + title);
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object value = map.get(key);
            AMLog.logERPDC(key + " : " + value);
        }
    }

    /**
     * Ends the stateful session and removes this handler's destination from the shared provider.
     * The finally block removes it even if ending the context fails, and both references are
     * cleared, so any later createFunction fails.
     */
    @Override
    public void close() {
        try {
            //Free Connection Resource
            JCoContext.end(mDestination);
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: close() :: RESOURCEID: " + resourceid + " :: JCoContext ended for destination: " + destinationName);
        } catch (JCoException e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: close() :: RESOURCEID: " + resourceid + " :: JCoException while ending JCoContext :: ErrorMessage: " + e.getMessage());
            e.printStackTrace();
        } finally {

            // Removing by name affects only this handler's entry. Other handlers keep their
            // destinations because the names include the resource id and login.
            if(sapddp != null  && destinationName != null) {
                sapddp.removeDestinationProperties(destinationName);
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: close() :: RESOURCEID: " + resourceid + " :: Destination removed: " + destinationName);
            }
            // With the repository cleared, a handler cannot run further calls without calling
            // connect again.
            mDestination = null;
            mRepository = null;

        }
    }

    /**
     * This method provides details info for Queue outbound scheduler
     * @return HashMap with details of Queue outbound scheduler
     * @throws Exception
     */
    @Override
    public HashMap<String, HashMap> getQoutScheduler() throws Exception {
        // Builds one map per client from QDEST_GET_ALL_SCHEDULERS, keyed "SAP_QOUT_SCHEDULAR_"
        // plus client, for example "SAP_QOUT_SCHEDULAR_100". Returns null if the module is
        // missing.
        HashMap<String, HashMap> resultTable = new HashMap();
        try {
            JCoFunction function = createFunction("QDEST_GET_ALL_SCHEDULERS");

            if(function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQoutScheduler() :: RESOURCEID: " + resourceid + " :: QDEST_GET_ALL_SCHEDULERS function not found in SAP server: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }

            function.execute(mDestination);

            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QDESTLIST");
            for (int i = 0; i < (table.getNumRows()); i++) {
                table.setRow(i);
                // Rows whose client is "*" are skipped, so only client-specific schedulers are
                // returned.
                if (!(table.getString("MANDT").equalsIgnoreCase("*"))) {
                    HashMap rowMap = new HashMap();
                    rowMap.put("CLIENT", table.getValue("MANDT"));
                    rowMap.put("STATE", table.getValue("WKSTATE"));

                    // DATUM and UZEIT must match yyyy-MM-dd and HH:mm:ss. A parse failure ends the
                    // loop in the catch and returns the entries added so far.
                    long date = SAPUtil.calculateDate(dtformat.parse((table.getString("DATUM")).toString()),tmformat.parse((table.getString("UZEIT")).toString()));
                    rowMap.put("DATE", date);

                    rowMap.put("GROUPINFO", table.getValue("GROUPDEST"));
                    rowMap.put("HOST", table.getValue("HOSTID"));
                    // A later row for the same client replaces the earlier one.
                    resultTable.put(("SAP_QOUT_SCHEDULAR_" + table.getValue("MANDT")), rowMap);
                }
            }
        } catch (Exception e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQoutScheduler() :: RESOURCEID: " + resourceid + " :: Error while collecting Queue outbound scheduler for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * This method provides details info for Queue inbound scheduler
     * @return HashMap with details of Queue inbound scheduler
     * @throws Exception
     */
    @Override
    public HashMap<String, HashMap> getQinScheduler() throws Exception {
        // Same as getQoutScheduler but for inbound schedulers from QIWK_GET_ALL_SCHEDULERS, keyed
        // "SAP_QIN_SCHEDULAR_" plus client.
        HashMap<String, HashMap> resultTable = new HashMap();
        try {
            JCoFunction function = createFunction("QIWK_GET_ALL_SCHEDULERS");

            if(function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQinScheduler() :: RESOURCEID: " + resourceid + " :: QIWK_GET_ALL_SCHEDULERS function not found in SAP server :: Host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }

            function.execute(mDestination);

            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QIWKLIST");

            for (int i = 0; i < (table.getNumRows()); i++) {
                table.setRow(i);

                // As for outbound, "*" client rows are left out.
                if (!(table.getString("MANDT").equalsIgnoreCase("*"))) {
                    HashMap rowMap = new HashMap();
                    rowMap.put("CLIENT", table.getValue("MANDT"));
                    rowMap.put("STATE", table.getValue("WKSTATE"));
                    
                    long date = SAPUtil.calculateDate(dtformat.parse((table.getString("DATUM")).toString()),tmformat.parse((table.getString("UZEIT")).toString()));
                    rowMap.put("DATE", date);
                    
                    rowMap.put("GROUPINFO", table.getValue("GROUPDEST"));
                    rowMap.put("HOST", table.getValue("HOSTID"));

                    // Keyed by client, so one entry is kept per client.
                    resultTable.put(("SAP_QIN_SCHEDULAR_" + table.getValue("MANDT")), rowMap);
                }
            }
        } catch (Exception e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQinScheduler() :: RESOURCEID: " + resourceid + " :: Error while collecting Queue Inbound scheduler for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * This method provides data for outbound queue data
     * @return HashMap with details of Queue outbound data
     * @throws Exception
     */
    @Override
    public HashMap<String, HashMap> getQoutData() throws Exception {
        // Lists every outbound queue with wildcard filters, then reads the first LUW of each queue
        // to get its state, timestamp and error message. Entries are keyed
        // client_queue_destination.
        HashMap<String, HashMap> resultTable = new HashMap();
        try {
            JCoFunction function = createFunction("TRFC_QOUT_GET_DISTINCT_QUEUES");
            if(function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQoutData() :: RESOURCEID: " + resourceid + " :: TRFC_QOUT_GET_DISTINCT_QUEUES function not found in SAP server :: Host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }

            JCoParameterList input = function.getImportParameterList();
            // "*" for queue, destination and client selects all outbound queues.
            input.setValue("QNAME", "*");
            input.setValue("DEST", "*");
            input.setValue("CLIENT", "*");

            function.execute(mDestination);
            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QVIEW");

            // A missing second module returns null, discarding the queue list already read.
            JCoFunction function2 = createFunction("TRFC_QOUT_GET_FIRST_LUW");
            if(function2 == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQoutData() :: RESOURCEID: " + resourceid + " :: TRFC_QOUT_GET_FIRST_LUW function not found in SAP server :: Host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }
            for (int i = 0; i < (table.getNumRows()); i++) {
                table.setRow(i);
                // The same function object serves every queue, so its inputs are set again for
                // each row.
                JCoParameterList input2 = function2.getImportParameterList();

                input2.setValue("CLIENT", table.getString("MANDT"));
                input2.setValue("QNAME", table.getString("QNAME"));
                input2.setValue("DEST", table.getString("DEST"));

                function2.execute(mDestination);
                JCoParameterList output2 = function2.getExportParameterList();

                HashMap rowMap = new HashMap();
                rowMap.put("CLIENT", table.getString("MANDT"));
                rowMap.put("QNAME", table.getString("QNAME"));
                rowMap.put("DEST", table.getString("DEST"));
                rowMap.put("STATE", output2.getString("QSTATE"));

                long date = SAPUtil.calculateDate(dtformat.parse((output2.getString("FDATE")).toString()),tmformat.parse((output2.getString("FTIME")).toString()));
                rowMap.put("DATE", date);

                rowMap.put("MSG", output2.getString("ERRMESS"));

                // For example, client 100, queue Q1 and destination D1 give the key "100_Q1_D1".
                resultTable.put((table.getString("MANDT") + "_" + table.getString("QNAME") + "_" + table.getString("DEST")), rowMap);
                // Clearing inputs and outputs keeps values from one queue from leaking into the
                // next call.
                input2.clear();
                output2.clear();
            }
            AMLog.logERPDC(resultTable.toString()); // NO I18N
        } catch (Exception e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQoutData() :: RESOURCEID: " + resourceid + " :: Error while collecting Queue Inbound data for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * This method provides details about inbound queue data
     * @return HashMap with details of Queue inbound data
     * @throws Exception
     */
    @Override
    public HashMap<String, HashMap> getQinData() throws Exception {
        // Inbound counterpart of getQoutData. Inbound queues have no destination, so entries are
        // keyed client_queue and also keep the raw FTIME string.
        HashMap<String, HashMap> resultTable = new HashMap();
        try {
            JCoFunction function = createFunction("TRFC_QIN_GET_DISTINCT_QUEUES");
            if(function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQinData() :: RESOURCEID: " + resourceid + " :: TRFC_QIN_GET_DISTINCT_QUEUES function not found in SAP server :: Host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }

            JCoParameterList input = function.getImportParameterList();
            // "*" for queue and client selects all inbound queues.
            input.setValue("QNAME", "*");
            input.setValue("CLIENT", "*");

            function.execute(mDestination);
            JCoParameterList output = function.getTableParameterList();
            JCoTable table = output.getTable("QVIEW");

            // If TRFC_QIN_GET_FIRST_LUW is missing, the method returns null even though the queue
            // list was read.
            JCoFunction function2 = createFunction("TRFC_QIN_GET_FIRST_LUW");
            if(function2 == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQinData() :: RESOURCEID: " + resourceid + " :: TRFC_QIN_GET_FIRST_LUW function not found in SAP server :: Host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber"));
                return null;
            }
            for (int i = 0; i < (table.getNumRows()); i++) {
                table.setRow(i);
                JCoParameterList input2 = function2.getImportParameterList();

                input2.setValue("CLIENT", table.getString("MANDT"));
                input2.setValue("QNAME", table.getString("QNAME"));


                function2.execute(mDestination);
                JCoParameterList output2 = function2.getExportParameterList();

                HashMap rowMap = new HashMap();
                rowMap.put("CLIENT", table.getString("MANDT"));
                rowMap.put("QNAME", table.getString("QNAME"));
                rowMap.put("STATE", output2.getString("QSTATE"));

                long date = SAPUtil.calculateDate(dtformat.parse((output2.getString("FDATE")).toString()),tmformat.parse((output2.getString("FTIME")).toString()));
                rowMap.put("DATE", date);

                // TIME keeps the raw FTIME text alongside the millisecond DATE.
                rowMap.put("TIME", output2.getString("FTIME"));
                rowMap.put("MSG", output2.getString("ERRMESS"));

                // For example, client 100 and queue Q1 give the key "100_Q1".
                resultTable.put((table.getString("MANDT") + "_" + table.getString("QNAME")), rowMap);
                input2.clear();
                output2.clear();
            }
        } catch (Exception e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getQinData() :: RESOURCEID: " + resourceid + " :: Error while collecting Queue Inbound data for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
            e.printStackTrace();
        }
        return resultTable;
    }

    /**
     * Reads selected ARFCSSTATE columns through getTableData with the given WHERE text, and keys
     * each record by its ARFCTIDCNT value.
     */
    @Override
    public HashMap<String, HashMap> getTRFCData(String condition) throws Exception {
        List fieldList = new ArrayList();
         HashMap<String, HashMap> resultmap = new HashMap();
        try {
            fieldList.add("ARFCTIDCNT");
            fieldList.add("ARFCDEST");
            fieldList.add("ARFCUSER");
            fieldList.add("ARFCFNAM");
            fieldList.add("ARFCSTATE");
            fieldList.add("ARFCMSG");
            fieldList.add("ARFCTCODE");
            fieldList.add("ARFCUZEIT");
            fieldList.add("ARFCDATUM");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTRFCData() :: RESOURCEID: " + resourceid + " :: Error while setting the field list: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
        }
        // getTableData throws on failure, and that exception reaches the caller; it is not caught
        // here.
        List<HashMap> trfcdata = getTableData("ARFCSSTATE", fieldList, condition);
        for(int i=0; i< trfcdata.size(); i++){
            HashMap transacRecord = trfcdata.get(i);
            // Records with the same ARFCTIDCNT overwrite each other, so the last one read is kept.
            resultmap.put(transacRecord.get("ARFCTIDCNT").toString(),transacRecord);
        }
        return resultmap;
    }
    
    /**
     * Reads selected RSPCLOGCHAIN columns, limited to rowCount rows when it is positive, and keys
     * records by LOG_ID_CHAIN_ID. Failures are logged and an empty or partial map is returned.
     */
    @Override
    public HashMap<String, HashMap> getProcessChainsData(String condition, int rowCount) throws Exception {
        List<String> fieldList = new ArrayList();
        HashMap<String, HashMap> resultmap = new HashMap();
        
        fieldList.add("LOG_ID");
        fieldList.add("CHAIN_ID");
        fieldList.add("DATUM");
        fieldList.add("ZEIT");
        fieldList.add("DRAW_TYPE");
        fieldList.add("DRAW_VARIANT");
        fieldList.add("ANALYZED_STATUS");
        fieldList.add("ANALYZED");
        fieldList.add("REPORTED_STATUS");
        fieldList.add("META_REPORTED");
        fieldList.add("SYNCHRONOUS");
        fieldList.add("MANUAL_ABORT");
        
         try {
            // A rowCount of zero or less sets no ROWCOUNT, so all matching rows are read; main
            // passes -1.
            List<HashMap> processChainsData = getTableData("RSPCLOGCHAIN", fieldList, condition, rowCount);
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getProcessChainsData() :: RESOURCEID: " + resourceid + " :: Fetched " + processChainsData.size() + " records from RSPCLOGCHAIN table for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber")); //NO I18N
            for (HashMap record : processChainsData) {
                String logId = record.get("LOG_ID") != null ? record.get("LOG_ID").toString() : "";
                String chainId = record.get("CHAIN_ID") != null ? record.get("CHAIN_ID").toString() : "";
                // A missing id becomes an empty string, so a record without both ids gets the key
                // "_".
                resultmap.put(logId + "_" + chainId, record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getProcessChainsData() :: RESOURCEID: " + resourceid + " :: Error while fetching process chains data from host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
        }
        return resultmap;
    }
    
    /**
     * Same as the four-argument form with rowcount 0, which means no row limit.
     */
    public List<HashMap> getTableData(String tablename,List fieldList, String condition) throws Exception {
        return getTableData(tablename, fieldList, condition, 0);
    }
    
    /**
     * This method is used for data retrieve from SAP server,
     * @param tablename SAP table to be queried
     * @param fieldList Field names to be fetched
     * @param condition Where condition
     * @param rowcount Number of records to fetch
     * @return Result data
     * @throws Exception 
     */
    public List<HashMap> getTableData(String tablename, List fieldList, String condition, int rowcount) throws Exception {
        // Reads raw rows of an SAP table through RFC_READ_TABLE. Returns one map per row from
        // field name to trimmed string.
        JCoFunction function = createFunction("RFC_READ_TABLE");
        JCoParameterList input = function.getImportParameterList();
        input.setValue("QUERY_TABLE", tablename);
        // Each DATA row is read back as one comma-delimited string; getTableData cuts it by the
        // OFFSET and LENGTH of each FIELDS row below.
        input.setValue("DELIMITER", ",");  // NO I18N
        
        // ROWCOUNT is set only for positive values; otherwise the function's default applies.
        if (rowcount > 0) {
            input.setValue("ROWCOUNT", rowcount);
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTableData() :: RESOURCEID: " + resourceid + " :: Setting custom ROWCOUNT: " + rowcount);
        }
        
        JCoParameterList inputtab = function.getTableParameterList();

        JCoTable table = inputtab.getTable("FIELDS");
        for (int i = 0; i < fieldList.size(); i++) {
            table.appendRow();
            table.setValue("FIELDNAME", fieldList.get(i));
        }
        
        JCoTable conditiontab = inputtab.getTable("OPTIONS");
        
        // One OPTIONS row is always appended with the condition text as given. An empty condition
        // means no filter, and a condition longer than one TEXT row is not split.
        conditiontab.appendRow();
        conditiontab.setValue("TEXT", condition);
        
        if (condition != null && !condition.isEmpty()) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTableData() :: RESOURCEID: " + resourceid + " :: Applied condition: " + condition);
        }                

        function.execute(mDestination);
        JCoParameterList output = function.getTableParameterList();
        JCoTable tab1 = output.getTable("DATA");
        JCoTable tab2 = output.getTable("FIELDS");
        List resultTable = new ArrayList();

        // DATA and FIELDS are read from the output after the call; FIELDS now holds the offsets
        // and lengths the server filled in.
        for (int i = 0; i < tab1.getNumRows(); i++) {
            tab1.setRow(i);
            String line = tab1.getString(0);
            HashMap rowMap = new HashMap();
            for (int j = 0; j < tab2.getNumRows(); j++) {
                tab2.setRow(j);
                // Each column is cut from the DATA line using the OFFSET and LENGTH the server
                // returns for its FIELDS row, so commas inside a value do not shift columns.
                int off = tab2.getInt("OFFSET");
                int len = tab2.getInt("LENGTH");
                // For example, a FIELDS row with OFFSET 11 and LENGTH 3 on the line "ABC
                // ,XYZ" yields "XYZ". An offset at or past the line's end yields "", and a value
                // cut short by the line end is kept as far as it goes.
                String value = off >= line.length() ? "" : line.substring(off, Math.min(off + len, line.length()));
                rowMap.put(tab2.getString("FIELDNAME"), value.trim());
            }
            resultTable.add(rowMap);
        }
        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTableData() :: RESOURCEID: " + resourceid + " :: Tablename :: " + tablename + " :: Retrieved " + resultTable.size() + " rows from " + tablename);
        return resultTable;
    }

    /**
     * This method to set all the tables information
     */    
    @Override
    public void allTabs() {
        // Loads the static tid cache for the seven tabs used by getPerfValuePerTab with monitor
        // name "Cache". It uses contextName, so setSystemId must run first.
        if (tid.isEmpty()) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: allTabs() :: RESOURCEID: " + resourceid + " :: Initialising TID in cache");
        }

        // A tab is reloaded when it is absent or empty, so a lookup that failed and stored an
        // empty map is retried on the next call.
        if (!(tid.containsKey("BufferTab" + resourceid)) || tid.get("BufferTab" + resourceid).isEmpty()) {
            setTIDInCache("Buffers", "", contextName, true, "BufferTab");
        }

        if (!(tid.containsKey("SpoolTab" + resourceid)) || tid.get("SpoolTab" + resourceid).isEmpty()) {
            setTIDInCache("SpoolService", "", contextName, true, "SpoolTab");
        }
        
        if (!(tid.containsKey("OSTab" + resourceid)) || tid.get("OSTab" + resourceid).isEmpty()) {
            setTIDInCache("Filesystems", "", contextName, true, "OSTab");
        }

        if (!(tid.containsKey("BackgroundTab1" + resourceid)) || tid.get("BackgroundTab1" + resourceid).isEmpty()) {
            setTIDInCache("Background", "", contextName, true, "BackgroundTab1");
        }

        if (!(tid.containsKey("BackgroundTab2" + resourceid)) || tid.get("BackgroundTab2" + resourceid).isEmpty()) {
            // BackgroundService is looked up with the fixed context name "Background" instead of
            // contextName.
            setTIDInCache("BackgroundService", "", "Background", true, "BackgroundTab2");
        }

        if (!(tid.containsKey("DialogTab" + resourceid)) || tid.get("DialogTab" + resourceid).isEmpty()) {
            setTIDInCache("Dialog", "", contextName, true, "DialogTab");
        }

        if (!(tid.containsKey("EnqueueTab" + resourceid)) || tid.get("EnqueueTab" + resourceid).isEmpty()) {
            // Enqueue is read from the monitor template tree (isMteNode false) rather than through
            // a TID lookup.
            setTIDInCache("Enqueue", "", contextName, false, "EnqueueTab");
        }
    }

    /**
     * Stores the TID map of one object under tabName plus resource id, for example "DialogTab7".
     * An empty map is stored too, since getTIDsInMap returns one on failure.
     */
    public void setTIDInCache(String objectName, String shortName, String contextName, Boolean isMteNode, String tabName) {
        try {
            HashMap tabdata = getTIDsInMap(objectName, shortName, contextName, isMteNode);
            tid.put(tabName + resourceid, tabdata);
        } catch (Exception e) {
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: setTIDInCache() :: RESOURCEID: " + resourceid + " :: Error while setting TID in cache : " + e.getMessage());
        }
    }

    /**
     * Builds a map from "MTUID_EXTINDEX" to the TID fields of each element, either under a node
     * found by TID lookup or from a monitor template tree. Failures are logged and the map built
     * so far is returned.
     */
    public HashMap getTIDsInMap(String objectName, String shortName, String contextName, Boolean isMteNode) {
        HashMap tabdata = new HashMap();
        try {
            JCoTable mteElements = null;

            // With isMteNode true, the node is resolved by object name and the given context. A
            // null TID makes getMTENodes fail, and the catch then returns an empty map.
            if (isMteNode) {
                JCoStructure TID = getTIDForNode(systemID, contextName, shortName, objectName);
                mteElements = getMTENodes("", TID);
            } else {
                // Otherwise objectName is used as the monitor name inside "SAP CCMS Monitor
                // Templates".
                mteElements = getTreeNodes("SAP CCMS Monitor Templates", objectName);
            }
            AMLog.logERPInfoDC("CCMSQueryHandlerforjco3 :: getTIDsInMap() :: RESOURCEID: " + resourceid + "  MTEList \n" + mteElements);
            for (int i = 0; i < (mteElements.getNumRows()); i++) {
                mteElements.setRow(i);
                HashMap ti = new HashMap();

                ti.put("MTE_NAME", mteElements.getString("MTNAMESHRT"));
                ti.put("OBJECT_NAME", mteElements.getString("OBJECTNAME"));
                ti.put("MTSYSID", mteElements.getString("MTSYSID"));
                ti.put("MTMCNAME", mteElements.getString("MTMCNAME"));
                ti.put("MTNUMRANGE", mteElements.getString("MTNUMRANGE"));
                ti.put("MTUID", mteElements.getString("MTUID"));
                ti.put("MTCLASS", mteElements.getString("MTCLASS"));
                ti.put("MTINDEX", mteElements.getString("MTINDEX"));
                ti.put("EXTINDEX", mteElements.getString("EXTINDEX"));

                // Combining MTUID with EXTINDEX lets getPerfValuePerTab match each returned
                // CURRENT_VALUES row to its element, for example "42_000001".
                tabdata.put((mteElements.getString("MTUID") + "_" + mteElements.getString("EXTINDEX")), ti);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getTIDsInMap() :: RESOURCEID: " + resourceid + " : : Error in getTID : " + e.getMessage()); // NO I18N
        }
        return tabdata;
    }

    /**
     * This method returns the hashmap based on CCMS Monitor Tree and attributes
     * @param monitorName
     * @return map of performance values for the requested counters
     */
    @Override
    public HashMap getPerfValuePerTab(String tabName, String monitorName, String[] counters) {
        
        // Reads all requested class 100 values for one tab in a single BAPI_SYSTEM_MT_GETPERFDATA
        // call, then maps each returned row back to its element. Results are nested by context,
        // object and short name.
        HashMap mteNodes = null;
        // "Cache" takes the element map from the static tid cache filled by allTabs. Without a
        // cached entry, mteNodes is null and the loop below fails into the catch, returning an
        // empty map.
        if(monitorName.equals("Cache")) {
            mteNodes =  tid.get(tabName + resourceid);
        } else { 
            // EnqueueTab elements come from the template tree; the other tabs go through TID
            // lookup, as in allTabs.
            Boolean isMteNode = true;
            if (tabName.equals("EnqueueTab")) {
                isMteNode = false;
            }
            // BackgroundService uses the context "Background", matching how allTabs caches
            // BackgroundTab2.
            if (monitorName.equals("BackgroundService")) {
                mteNodes = getTIDsInMap(monitorName, "", "Background", isMteNode);
            } else {
                mteNodes = getTIDsInMap(monitorName, "", contextName, isMteNode);
            }
        }
        HashMap toret = new HashMap();
        try {

            // One function call serves all elements. Unlike getCustomPerfValue, every matching
            // element is appended to PERF_NODES before a single execute.
            JCoFunction perfvalue = createFunction("BAPI_SYSTEM_MT_GETPERFDATA");
            if(perfvalue == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getPerfValuePerTab() :: RESOURCEID: " + resourceid + " :: BAPI_SYSTEM_MT_GETPERFDATA function not found in SAP server : Host: " + connectionProps.getProperty("host"));
            }
            JCoParameterList perfinp = perfvalue.getImportParameterList();
            perfinp.setValue("EXTERNAL_USER_NAME", connectionProps.getProperty("username"));
            JCoParameterList perfinptab = perfvalue.getTableParameterList();
            JCoTable perfparatable = perfinptab.getTable("PERF_NODES");
            
            // The cached map may be shared by other handlers through the static tid field, and it
            // is only read here.
            Iterator elements = mteNodes.keySet().iterator();
            while (elements.hasNext()) {
                Object key = elements.next();
                HashMap mteIds = (HashMap)mteNodes.get(key);
                String mtclass = (String)mteIds.get("MTCLASS");
                String shortname = (String)mteIds.get("MTE_NAME");
                
                // Only performance attributes (class 100) whose short name is among the counters
                // are requested.
                if (mtclass.equals("100") && Arrays.asList(counters).contains(shortname)) {
                    perfparatable.appendRow();
                    formTID(mteIds, perfparatable);
                }
            }

            JCoStructure returnStructure = null;
            // execute runs even when no rows were appended; the RETURN check below then logs
            // whatever the server reports.
            perfvalue.execute(mDestination);
            returnStructure = perfvalue.getExportParameterList().getStructure("RETURN");
            if (!(returnStructure.getString("TYPE").equals("") || returnStructure.getString("TYPE").equals("S"))) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getPerfValuePerTab() :: RESOURCEID: " + resourceid + " :: Error message while retrieving performance attributes " + returnStructure.getString("MESSAGE") + " in SAP server :: Host: " + connectionProps.getProperty("host"));
            }
            // Returned values arrive in CURRENT_VALUES, one row per requested element.
            JCoTable curvalue = perfinptab.getTable("CURRENT_VALUES");
            curvalue.getString("ALRELEVVAL");
            
            for (int i = 0; i < curvalue.getNumRows(); i++) {
                curvalue.setRow(i);
                String mtuid = curvalue.getString("MTUID");
                String extIndex = curvalue.getString("EXTINDEX");
                // The node is found by the returned MTUID and EXTINDEX. A pair missing from
                // mteNodes gives null, and the exception ends the loop in the catch with the
                // values gathered so far.
                HashMap node = (HashMap) mteNodes.get(mtuid + "_" + extIndex);
                double val = curvalue.getDouble("ALRELEVVAL");

                // For example, a node with context c1, object Dialog and short name
                // FrontEndNetTime stores its value under those three keys through
                // SAPUtil.putValue.
                SAPUtil.putValue(toret, (String) node.get("MTMCNAME"), (String) node.get("OBJECT_NAME"), (String) node.get("MTE_NAME"), val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getPerfValuePerTab() :: RESOURCEID: " + resourceid + " :: ErrorMessage: " + e.getMessage()); //NO I18N
        }
        return toret;
    }

    /**
     * This method fetches the list of SAP users and initializes their lock counts with 0 value.
     * 
     */
    public List fetchAndInitializeSAPUsers() throws Exception{
        // Reads every SAP user and gives each user not yet in userLocksMap zero lock counts, so
        // users without locks also appear. The returned list is the one created here.
        List users = new ArrayList();
        try {
            JCoFunction function = createFunction("BAPI_USER_GETLIST");
            JCoParameterList it = function.getImportParameterList();
            // "*" selects all user names.
            it.setValue("WITH_USERNAME", "*");
            
            function.execute(mDestination);
            JCoTable table = function.getTableParameterList().getTable("USERLIST");
            for(int i=0;i<table.getNumRows(); i++) {
                table.setRow(i);
                String user = table.getString("USERNAME");
                // Existing users keep their counts; only new names are initialized, subject to
                // SecurityUtil.isValid.
                if(!userLocksMap.containsKey(user)) {
                    initializeCount(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: fetchAndInitializeSAPUsers() :: RESOURCEID: " + resourceid + " :: Error occured :: ErrorMessage: " + e.getMessage());
        }
        return users;
    }

    /**
     * This method is to get the lock entries information
     */
    @Override
    public HashMap getlockEntries() throws Exception {
        
        // Reads all enqueue locks of the configured client. It counts them by mode and per user,
        // and lists details for users named in SAPUtil.getSAPUsers. Returns null if ENQUE_READ is
        // missing, and the partial map after a logged exception.
        HashMap lockDetails = new HashMap();
        ArrayList lockList = new ArrayList();
        int exclusive = 0;
        int shared = 0;
        int nonCum = 0;
        int optimistic = 0;
        
        try {
            // ENQUE_READ returns the current lock table entries in ENQ.
            JCoFunction function = createFunction("ENQUE_READ");
            if(function == null) {
                AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getlockEntries() :: RESOURCEID: " + resourceid + "  : ENQUE_READ function not found in SAP server :: Host: " + connectionProps.getProperty("host"));
                return null;
            }
            JCoParameterList input = function.getImportParameterList();
            // GCLIENT limits the read to the connection's client, and GUNAME "*" includes locks of
            // every user.
            input.setValue("GCLIENT",connectionProps.getProperty("client"));
            input.setValue("GUNAME", "*");
            
            function.execute(mDestination);

            JCoTable locks = function.getTableParameterList().getTable("ENQ");

            // In debug mode only lockEntriesCount is returned; main prints that key.
            if (debugPatch) {
                lockDetails.put("lockEntriesCount", locks.getNumRows());
                return lockDetails;
            }

            // Long.parseLong needs a numeric resourceid; the user list comes back as one string.
            String users = SAPUtil.getSAPUsers(Long.parseLong(resourceid));
            for (int i = 0; i < (locks.getNumRows()); i++) {
                locks.setRow(i);

                HashMap lockEntries = new HashMap();
                String username = locks.getString("GUNAME");
                String gMode = locks.getString("GMODE");
                
                // Per-user counting happens for every lock, including locks of users not in the
                // detail list.
                setCountForUserLocks(locks.getString("GUNAME"), gMode);

                String mode = "";
                // X counts as non-cumulative, S as shared and E as exclusive. Every other mode
                // value is counted as optimistic.
                if (gMode.equals("X")) {
                    mode = FormatUtil.getString("am.sap.locks.non.cumulative.value");
                    nonCum++;
                } else if (gMode.equals("S")) {
                    mode = FormatUtil.getString("am.sap.locks.shared.value");
                    shared++;
                } else if (gMode.equals("E")) {
                    mode = FormatUtil.getString("am.sap.locks.exclusive.value"); //NO I18N
                    exclusive++;
                } else {
                    mode = FormatUtil.getString("am.sap.locks.optimistic.value"); //NO I18N
                    optimistic++;
                }
                // Detail rows are kept only when the user name occurs in the user string; the test
                // is a substring match on that string.
                if (users.contains(username)) {
                    // Dots are removed from the host name, so "app1.x.y" becomes "app1xy".
                    String host = locks.getString("GTHOST").replaceAll("\\.", "");
                    lockEntries.put("USERNAME", username);
                    lockEntries.put("TCODE", locks.getString("GTCODE"));
                    lockEntries.put("HOSTNAME", host);
                    lockEntries.put("LOCKARGUMENT", locks.getString("GARG"));
                    lockEntries.put("TABLENAME", locks.getString("GOBJ"));
                    lockEntries.put("LOCKNAME", locks.getString("GNAME"));
                    lockEntries.put("DATE", locks.getDate("GTDATE"));
                    lockEntries.put("TIME", locks.getTime("GTTIME"));
                    lockEntries.put("LOCKMODE", mode);
                    lockList.add(lockEntries);
                }
            }
            lockDetails.put("lockEntries", lockList);
            lockDetails.put("nonCumulativeLockCount", nonCum);
            lockDetails.put("exclusiveLockCount", exclusive);
            lockDetails.put("optimisticLockCount", optimistic);
            lockDetails.put("sharedLockCount", shared);
            // totalLocks is the number of ENQ rows, which equals the sum of the four mode counts.
            lockDetails.put("totalLocks", locks.getNumRows());

            
            // Runs after counting, so users with no locks get zero entries while existing counts
            // are kept.
            fetchAndInitializeSAPUsers();
            lockDetails.put("userLocks", userLocksMap);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("CCMSQueryHandlerforjco3 :: getlockEntries() :: RESOURCEID: " + resourceid + " :: Error while retrieving lock entries for host: " + connectionProps.getProperty("host") + " with system number: " + connectionProps.getProperty("systemnumber") + " :: ErrorMessage: " + e.getMessage()); //NO I18N
        }
        return lockDetails;
    }

    /**
     * Overwrites systemNum; the log line shows it together with the current contextName.
     */
    void setSystemNum(String sysNo) {
        systemNum = sysNo;
        AMLog.logERPDC("CCMSQueryHandlerforjco3 :: setSystemNum() :: RESOURCEID: " + resourceid + " :: SystemNo: " + systemNum + " :: contextName: " + contextName);
    }

    /**
     * Command-line check against one SAP system. It connects, logs on to XAL and XBP, and prints
     * buffer, dialog, enqueue, OS, spool, syslog, alert, status, queue, lock and process-chain
     * data; each block is caught separately so one failure does not stop the others.
     */
    public static void main(String args[]) throws Exception {
        // At least host, system number, client, user and password are required; instance mode,
        // language and router string are optional.
        if (args.length < 5) {
            AMLog.logERPDC("Usage : SAPDebug.bat <host> <system number> <client> <username> <password> <Instance data>");  //No I18N
            AMLog.logERPDC("For the argument <Instance data> : True -> instance data , false -> Whole data, Optional Arguments : language,routerString "); //No I18N
            return;
        }

        Properties p = new java.util.Properties();
        p.setProperty("host", args[0]);
        p.setProperty("systemnumber", args[1]);
        p.setProperty("client", args[2]);
        p.setProperty("username", args[3]);
        p.setProperty("password", args[4]);

        String inst = "";
        // The sixth argument "true" switches to the per-tab collection through getPerfValuePerTab.
        if (args.length >= 6) {
            inst = args[5];
        }
        // A missing language argument still sets an empty "language" value, which connect passes
        // to JCo instead of EN.
        if (args.length >= 7) {
            p.setProperty("language", args[6]);
        } else{
            p.setProperty("language", "");
        }
        // The router string is read only when exactly eight arguments are given.
        if (args.length == 8) {
            p.setProperty("routerString", args[7]);
        }

        long start = System.currentTimeMillis();
        CCMSQueryHandlerforjco3 handler = null;
        handler = new CCMSQueryHandlerforjco3(p);
        boolean loggedin = false;
        boolean loginxbp = false;
        
        // A failed connect or logon exception prints a hint chosen from the error code and returns
        // without close.
        try {
            handler.connect();
            loggedin = handler.logon();
            loginxbp = handler.logonXBP();
        } catch (Exception e) {
            // error holds 0 for failures other than the two JCo groups, and then neither message
            // is printed.
            int error = handler.getError();
            if (error == COMMUNICATION_ERROR) {
                AMLog.logERPDC("\nUnable to establish connection with the SAP system. Check if SAP is running in the specified host."); // NO I18N
            } else if (error == LOGON_FAILURE) {
                AMLog.logERPDC("\nUnable to establish connection with the SAP system. Check if the User Name and Password is correct.");
            }
            return;
        }
        
        try {
            // If either logon returns false, no data is collected, but the finally block still
            // closes the handler.
            if (loggedin && loginxbp) {
                boolean newDC = false;
                if (inst.equalsIgnoreCase("true")) {
                    AMLog.logERPDC("Instance wise data collection starts ");
                    newDC = true;
                }
                
                // setSystemId must come first because the per-tab and TID-based calls use systemID
                // and contextName.
                handler.setSystemId();
                handler.setSystemNum(args[1]);
                // debugPatch fixes the alert window at 1440 minutes and makes getlockEntries
                // return only the count.
                handler.debugPatch = true;
                
                try {
                    String[] bginfo = {"SystemWideQueueLength", "SystemWideFreeBPWP", "Utilisation", "NumberOfWpBTC", "ErrorsInWpBTC", "ErrorFreqInWpBTC", "EndedWpBTC", "ServerSpecificQueueLength"};//NO I18N
                    HashMap bgmap = null;
                    // In instance mode, the tab names are passed with real monitor names rather
                    // than "Cache", so the TIDs are looked up fresh and the static cache is not
                    // used.
                    if (newDC) {
                        bgmap = handler.getPerfValuePerTab("BackgroundTab1", "Background", bginfo);
                        HashMap bgmap1 = handler.getPerfValuePerTab("BackgroundTab2", "BackgroundService", bginfo);
                        bgmap.putAll(bgmap1);
                    } else {
                        bgmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Background Processing", bginfo);
                    }
                    printMap("Background Data ", bgmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    String[] buffinfo = {"DirectoryUsed", "SpaceUsed", "HitRatio", "Swap"};//NO I18N
                    if (newDC) {
                        HashMap buffMap1 = handler.getPerfValuePerTab("BufferTab", "Buffers", buffinfo);
                        printMap("Buffer Data", buffMap1);
                    } else {
                        HashMap buffMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Buffers", buffinfo);
                        printMap("Buffer Data", buffMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    if (newDC) {
                        String[] dinfo = {"FrontEndNetTime"};
                        HashMap dmap = handler.getPerfValuePerTab("DialogTab", "Dialog", dinfo);
                        printMap("Dialog Overview Data", dmap);
                    } else {
                        // Legacy mode reads FrontEndNetTime from "Dialog Overview" and the other
                        // dialog values from "Dialog per Application Server".
                        String[] dinfo = {"FrontEndNetTime"};
                        HashMap dmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog Overview", dinfo);
                        dinfo = new String[]{"FrontendResponseTime", "ResponseTime", "QueueTime", "Load+GenTime", "DBRequestTime", "UsersLoggedIn"};
                        HashMap dmap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog per Application Server", dinfo);
                        // For each host key, the "Dialog" values of the second map are merged into
                        // the first map's "Dialog" entry.
                        Iterator i = dmap.keySet().iterator();
                        while (i.hasNext()) {
                            String host = (String) i.next();
                            ((HashMap) ((HashMap) dmap.get(host)).get("Dialog")).putAll((HashMap) ((HashMap) dmap1.get(host)).get("Dialog"));
                        }
                        printMap("Dialog Overview Data", dmap1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    HashMap enqMap = null;
                    String[] einfo = {"Enqueue Requests", "Enqueue Request Rejects", "Enqueue Request Errors", "Dequeue Requests", "Dequeue Request Errors", "DequeueAll Requests", "CleanUp Requests", "Backup Requests", "Reporting Requests", "Owner Names Actual Utilisation", "Granule Arguments Actual Utilisation", "Granule Entries Actual Utilisation", "Update Queue Actual", "Recent Lock Time (per minute)", "Recent Lock Wait Time (per minute)", "Recent Server Time (per minute)", "EnqueueFreq"};//NO I18N
                    if (newDC) {
                        enqMap = handler.getPerfValuePerTab("EnqueueTab", "Enqueue", einfo);
                    } else {
                        enqMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Enqueue", einfo);
                    }
                    printMap("Enqueue Data", enqMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    String[] osinfo = {"R3RollUsed", "EsAct", "HeapAct", "CPU_Utilization", "Page_In", "Page_Out"};//NO I18N
                    HashMap osMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Performance Overview", osinfo);
                    // osinfo is reused for the filesystem counters Freespace and Percentage_Used.
                    osinfo = new String[]{"Freespace", "Percentage_Used"};
                    printMap("OS Data", osMap);
                    
                    HashMap osMap1 = null;
                    if (newDC) {
                        osMap1 = handler.getPerfValuePerTab("OSTab", "Filesystems", osinfo);
                    } else {
                        osMap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Operating System", osinfo);
                    }
                    printMap("OS Data 1 ", osMap1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    String[] spoolinfo = {"Utilisation", "NumberOfWpSPO", "ErrorsInWpSPO", "ErrorFreqInWpSPO", "EndedWpSPO", "QueueLength", "ServiceQueue", "ServiceQueuePriv", "ServiceQueuePages", "DeviceCacheUsed", "DeviceCacheFixed", "HostspoolListUsed"};//NO I18N
                    HashMap spoolMap = null;
                    if (newDC) {
                        spoolMap = handler.getPerfValuePerTab("SpoolTab", "SpoolService", spoolinfo);
                    } else {
                        spoolMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Spool System", spoolinfo);
                    }
                    printMap("Spool Data", spoolMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    String[] sysloginfo = {"SyslogFreq"};//NO I18N
                    HashMap syslogMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Syslog", sysloginfo);
                    printMap("Syslog Data ", syslogMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    String[] alertinfo = {"Shortdumps", "AbortedJobs", "AbapErrorInUpdate", "BasisSystem", "Database", "CCMS", "Background", "Communication", "Spool", "Security", "TransportSystem", "BatchInput", "Applications", "Customer", "Miscellaneous"};//NO I18N
                    // The empty list disables the short-object filter, so only the short-name list
                    // selects alert nodes.
                    ArrayList alerts = handler.getAlerts("SAP CCMS Monitor Templates", "Entire System", Arrays.asList(alertinfo), new ArrayList());
                    AMLog.logERPDC("Alert Count = " + alerts.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                String[] oscolstatus = {"State"};//NO I18N
                try {
                    HashMap status = handler.getStatus("SAP CCMS Monitor Templates", "Operating System", oscolstatus);
                    printMap("OS COLLECTOR STATUS ", status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    HashMap qoutschdr = handler.getQoutScheduler();
                    SAPUtil.printMap("Qout Scheduler : ", qoutschdr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    HashMap qinschdr = handler.getQinScheduler();
                    SAPUtil.printMap("Qin Scheduler : ", qinschdr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    HashMap qoutdata = handler.getQoutData();
                    SAPUtil.printMap("Qout data : ", qoutdata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    HashMap QinData = handler.getQinData();
                    SAPUtil.printMap("Qin data : ", QinData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    HashMap locks = handler.getlockEntries();
                    // lockEntriesCount exists only because debugPatch was set above.
                    AMLog.logERPDC("\nLock Entries Count : " + locks.get("lockEntriesCount"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                    // An empty condition and a row count of -1 read the process-chain log without
                    // filter or limit.
                    HashMap processList = handler.getProcessChainsData("", -1);
                    SAPUtil.printMap("Process List : ", processList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // XAL is logged off before XBP here; close in the finally block then ends the
                // context and removes the destination.
                handler.logoff();
                handler.logoffXBP();
            }
        } finally {
            handler.close();
        }
        // The elapsed time covers everything from handler creation to close, in milliseconds.
        long end = System.currentTimeMillis();
        AMLog.logERPDC("Total time for data collection " + (end - start));
    }
}
