/*
 * Backs the self-help diagnostic tools for WMI, command-line and URL monitors. It loads three XML
 * resource files into shared static maps and documents: resource or OS type to metric name to a
 * selected flag and to metric properties. It also looks up monitors and credentials in the
 * database and runs checks (ping, port, authentication, WMI scripts, uname over SSH or telnet,
 * HTTP requests). The results are shaped into JSON objects, display-line vectors, CSV or PDF
 * files. The WMI and CLI result methods read resourcesvsMetricsProp, so initializeWMIToolResources
 * or initializeCliToolResources must run first. The URL debug methods read urlDebugDoc, so
 * initilizeURLDebugMonitorData must run before them.
 */
package com.adventnet.appmanager.utils;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import com.adventnet.appmanager.server.hostresources.datacollection.HardwareDataCollector;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.iam.security.SecurityUtil;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.IISServerDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.server.activedirectory.datacollection.ADDataCollector;
import jakarta.mail.MessagingException;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import org.apache.commons.io.FileUtils;
import org.json.CDL;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SAMLAuthenticatorUtil;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.NamedNodeMap;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.calvodex.eum.url.httpclient.Cookie;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.net.URI;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.io.StringReader;
import java.net.URL;
import java.util.Locale;
import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.InputSource;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.nms.appln.services.server.PingTest;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * All state is held in static fields shared by every caller, and every method except
 * checkAuthenticationAndReturnCLISession is static, so that one method is the only reason to
 * create an instance.
 */
public class SelfHelpToolsUtil {

    /**
     * The String which represents the path for the SelfHelpWMIToolResource.xml
     */
    private static final String WMI_RESOURCE_FILENAME = System.getProperty("webnms.rootdir") + File.separator
            + "conf" + File.separator + "application" + File.separator + "SelfHelpWMIToolResource.xml";

    /**
     * A JAVA object which represents the metrics which has to be displayed for all WMI resources. This TreeMap will have the
     * resource name as the Key and another TreeMap. The another TreeMap will have
     * Metric name as the key and it will contain the whether it is selected or not as the value (Boolean value)
     */
    private static TreeMap<String, TreeMap<String, Boolean>> allWMIMetrics = new TreeMap<String, TreeMap<String, Boolean>>();

    /**
     * A JAVA object which represents the metrics which has to be displayed for all CLI resource types. This TreeMap will have the
     * resource type as the Key and another TreeMap. The another TreeMap will have
     * Metric name as the key and it will contain the whether it is selected or not as the value (Boolean value)
     */
    private static TreeMap<String, TreeMap<String, Boolean>> allCliMetrics = new TreeMap<String, TreeMap<String, Boolean>>();

    /**
     * Returns the live shared map without loading it, so it is empty until
     * initializeCliToolResources has run; it returns the same object as getCliMetrics.
     */
    public static TreeMap<String, TreeMap<String, Boolean>> getAllCliMetrics() {
        return allCliMetrics;
    }

    /**
     * A JAVA object which represents the metrics and it's properties (like Command, GroupName, Execution) which has to be displayed for all resources. The main
     * TreeMap in resourcesvsMetricsProp will have the resource name as the Key and another inner TreeMap as it's value.
     * The another TreeMap will have Metric name as the key and it will contain the properties of that metric as the value (Properties object).
     */
    private static TreeMap<String, TreeMap<String, Properties>> resourcesvsMetricsProp = new TreeMap<String, TreeMap<String, Properties>>();

    /**
     * Loads the CLI resources on demand only while this map is empty. parseWMIDocument fills the
     * same map, so once WMI entries are present this getter no longer triggers the CLI load.
     */
    public static TreeMap<String, TreeMap<String, Properties>> getResourcesvsMetricsProp() {
        if (resourcesvsMetricsProp == null || resourcesvsMetricsProp.isEmpty()) {
            initializeCliToolResources();
        }
        return resourcesvsMetricsProp;
    }

    /**
     * A JAVA object which represents the WMI script location
     */
    private static final String SCRIPT_DIRECTORY = System.getProperty("webnms.rootdir") + File.separator
            + "conf" + File.separator + "application" + File.separator + "scripts";

    /**
     * A JAVA object which represents the WMI Document object. This will be used to parse the WMI resources
     */
    private static Document wmiRootDoc = null;

    /**
     * A JAVA object which represents the CLI Document object. This will be used to parse the CLI resources
     */
    private static Document cliRootDoc = null;

    /**
     * A JAVA object which represents the URL Document object. This will be used to parse the URL resources
     */
    private static Document urlDebugDoc = null;

    /**
     * The String which represents the path for the SelfHelpURLDebugResource.xml
     */
    private static final String URLDEBUG_RESOURCE_FILENAME = NmsUtil.AIM_ROOT + File.separator
            + "conf" + File.separator + "application" + File.separator + "SelfHelpURLDebugResource.xml";

    /**
     * Maps a monitor-type display name to resource ID to monitor display name;
     * getMonitorDisplayNames replaces the whole map each time it runs.
     */
    private static LinkedHashMap<String, LinkedHashMap<Long, String>> displayNamesWithTypes = new LinkedHashMap<String, LinkedHashMap<Long, String>>();

    /**
     * Resource type to display name, holding only the types whose MONITOR-TYPE isAPI attribute is
     * not "false"; getMonitorNames replaces it on every run.
     */
    private static Map<String, String> monitorTypes = new LinkedHashMap<String, String>();

    /**
     * Resource type to display name for every type found in the URL debug XML; getMonitorNames
     * only adds to it and never clears it, and getMonitorDisplayNames uses it to turn type keys
     * into display keys.
     */
    private static Map<String, String> monitorTypesAll = new LinkedHashMap<String, String>();

    /**
     * Credential ID to credential name for the URL debug forms. Several methods replace it with a
     * plain HashMap (initilizeURLDebugMonitorData, getCredential, getFormField), so it holds
     * whatever the last of them loaded, in hash order.
     */
    private static HashMap<Long, String> urlCredential = new LinkedHashMap<Long, String>();

    /**
     * SAML configuration ID to configuration name, filled by initilizeURLDebugMonitorData; it is
     * never cleared, so a second run simply re-puts the same keys.
     */
    private static HashMap<Long, String> samlDetails = new LinkedHashMap<Long, String>();

    /**
     * Monitor type to the argument string that WMIconfUtil reported for its last query run. Only
     * the first value seen for a type is kept, and formCommandForMetrics shows it in the command
     * line for wmiQueryExecuter.vbs metrics.
     */
    private static HashMap<String, String> argsPassed = new HashMap<String, String>();

    /**
     * Configurable monitor types offered by the WMI tool. getAllWMIConfMonitorResources walks it
     * in this order and getResourceProperties uses it to pick getWmiConfHostResources.
     */
    public static ArrayList<String> selfHelpWmiConfMonitorTypes = new ArrayList<String>();

    /**
     * Singleton helper that supplies the default per-category commands for each OS while the CLI
     * XML is parsed.
     */
    static HostResourceUtil hrUtil = null;

    /**
     * Header names (case-insensitive) whose values are treated as sensitive
     */
    private static final Pattern SENSITIVE_HEADER_NAME_PATTERN;

    /**
     * Request header names that are safe to show in URL debug output
     */
    private static final Set<String> SAFE_URL_DEBUG_REQUEST_HEADERS;

    /**
     * Response header names that are safe to show in URL debug output
     */
    private static final Set<String> SAFE_URL_DEBUG_RESPONSE_HEADERS;

    static {
        // The static block runs once at class load, before any method, so the lists and header
        // patterns below are ready for the first caller.
        hrUtil = HostResourceUtil.getInstance();
        selfHelpWmiConfMonitorTypes.add("ActiveDirectory");
        selfHelpWmiConfMonitorTypes.add("Exchange-server");
        selfHelpWmiConfMonitorTypes.add("OfficeSharePointServer");
        selfHelpWmiConfMonitorTypes.add("IIS-server");
        selfHelpWmiConfMonitorTypes.add("Microsoft MQ");
        selfHelpWmiConfMonitorTypes.add("Microsoft Dynamics CRM");
        selfHelpWmiConfMonitorTypes.add("MSDynamicsAX");
        selfHelpWmiConfMonitorTypes.add("BizTalkServer");
        selfHelpWmiConfMonitorTypes.add("LyncServer");
        selfHelpWmiConfMonitorTypes.add("NetworkPolicyServer");
        // The whole trimmed header name must match. It matches the exact names listed first, or
        // any name that contains one of the later words anywhere, ignoring case. For example,
        // "X-Api-Key" and "X-Session-Id" match, while "Accept" and "Content-Type" do not.
        SENSITIVE_HEADER_NAME_PATTERN = Pattern.compile("^(authorization|proxy-authorization|cookie|set-cookie|.*(token|auth|api[-_]?key|key|secret|signature|subscription|credential|password|passwd|pwd|session|assertion|saml|oauth|jwt|bearer|x-content-sha256).*)$",
                Pattern.CASE_INSENSITIVE);
        // Lower-case allow-list for request headers; isSafeURLDebugHeader trims and lower-cases
        // each name before the lookup, so "Content-Type" and " content-type" both count as safe.
        SAFE_URL_DEBUG_REQUEST_HEADERS = new HashSet<String>(Arrays.asList(new String[]{"accept", "accept-encoding",
                "content-length", "content-type", "host", "user-agent"}));
        // Lower-case allow-list for response headers; a header missing from this set is masked
        // even when it does not match the sensitive pattern.
        SAFE_URL_DEBUG_RESPONSE_HEADERS = new HashSet<String>(Arrays.asList(new String[]{"accept-ranges", "age",
                "cache-control", "connection", "content-encoding", "content-language", "content-length", "content-type",
                "date", "expires", "last-modified", "pragma", "server", "transfer-encoding", "vary", "via", "warning"}));
    }

    /**
     * Reads and parses the WMI XML only while the metric map is empty, so repeat calls reuse the
     * cached maps and do no file work.
     */
    public static void initializeWMIToolResources() {
        if (allWMIMetrics == null || allWMIMetrics.isEmpty()) {
            readWMIResourceFile();
            if (wmiRootDoc.hasChildNodes()) {
                parseWMIDocument();
            }
        }
    }

    /**
     * Same one-time load for the CLI XML; both parse steps also write into resourcesvsMetricsProp,
     * which the WMI parse shares.
     */
    public static void initializeCliToolResources() {
        if (allCliMetrics == null || allCliMetrics.isEmpty()) {
            readCliResourceFile();
            if (cliRootDoc.hasChildNodes()) {
                parseCliDocument();
            }
        }
    }

    /**
     * Returns the live map shared by all callers, so any change a caller makes is seen everywhere.
     */
    public static TreeMap<String, TreeMap<String, Boolean>> getCliMetrics() {
        return allCliMetrics;
    }

    /**
     * Live shared map, empty until initializeWMIToolResources has run.
     */
    public static TreeMap<String, TreeMap<String, Boolean>> getWMIMetrics() {
        return allWMIMetrics;
    }

    /**
     * Method which reads the WMI resource file. This will create the DOMObject from the WMI resource XML file
     */
    private static void readWMIResourceFile() {
        // The path is built from the webnms.rootdir system property when the class loads, so that
        // property must be set before first use.
        File file = new File(WMI_RESOURCE_FILENAME);
        // Parser settings come from AMSecurityUtil; the CLI reader below passes a different flag
        // set.
        DocumentBuilder docBuilder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
        try {
            ErrorHandler eh = new SAXErrorHandler();
            docBuilder.setErrorHandler(eh);
            // If parsing throws, the exception is only printed and wmiRootDoc keeps its earlier
            // value, which is null on a first failure.
            wmiRootDoc = docBuilder.parse(file);
        }
        catch (SAXException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method which reads the CLI resource file. This will create the DOMObject from the CLI resource XML file
     */
    private static void readCliResourceFile() {
        try {
            // The file name is resolved inside a fixed application folder through getSecureFile
            // rather than from a raw path.
            File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.CLI_TOOL_XML_FOLDER, "SelfHelpCLIToolResource.xml");
            DocumentBuilder docBuilder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            ErrorHandler eh = new SAXErrorHandler();
            docBuilder.setErrorHandler(eh);
            cliRootDoc = docBuilder.parse(file);
        }
        catch (SAXException | IOException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // Any failure other than parse or IO errors is logged with its message only, and
            // cliRootDoc is left unchanged.
            AMLog.debug("SelfHelpToolsUtil :: readCliResourceFile :: Exception occured while reading the CLI Resource XML file :: Error - " + e.getMessage());
        }
    }

    /**
     * Method which parses the DOMObject which is created from the WMI resources XML file. This will prepare the architecture for the allWMIMetrics
     */
    private static void parseWMIDocument() {
        // Each element child of the root is one resource keyed by its NAME attribute. Below it,
        // only GROUP elements are read and their METRICS children become entries; other elements
        // and text nodes are skipped.
        Element root = wmiRootDoc.getDocumentElement();
        root.normalize();
        NodeList allResourceTypes = root.getChildNodes();
        Element currentResource = null;
        String resourceName = null;
        TreeMap<String,Properties> metricsNamevsProp = null;
        TreeMap<String,Boolean> currentResourceMetrics = null;
        for (int i = 0; i < allResourceTypes.getLength(); i++) {
            Node osNode = allResourceTypes.item(i);
            if(osNode.getNodeType() == Node.ELEMENT_NODE) {
                currentResource = (Element) osNode;
                resourceName = currentResource.getAttribute("NAME");
                NodeList resourceMetricsList = currentResource.getChildNodes();
                // A fresh pair of maps is built per resource, so a later element with the same
                // NAME replaces, rather than merges with, an earlier one.
                metricsNamevsProp = new TreeMap<String, Properties>();
                currentResourceMetrics = new TreeMap<String, Boolean>();
                for(int k = 0; k < resourceMetricsList.getLength(); k++) {
                    Node groupNode = resourceMetricsList.item(k);
                    if(groupNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element groupElement = (Element) groupNode;
                        if("GROUP".equals(groupElement.getTagName())) {
                            parseGroupElement(groupElement, resourceName, metricsNamevsProp, currentResourceMetrics);
                        }
                    }
                }
            // Both shared maps are written together so the selection map and the property map for
            // a resource always have the same metric names.
            resourcesvsMetricsProp.put(resourceName,metricsNamevsProp);
            allWMIMetrics.put(resourceName, currentResourceMetrics);
            }
        }
    }

    /**
     * Method which parses the DOMObject which is created from the CLI resources XML file. This will prepare the architecture for the allCliMetrics
     */
    private static void parseCliDocument() {
        // Each element child of the root is one OS type keyed by NAME. Its METRICS children become
        // metrics whose command is the COMMAND attribute or, when that is empty, the OS default
        // for the metric's CATEGORY_NAME.
        Element root = cliRootDoc.getDocumentElement();
        root.normalize();
        NodeList allResourceTypes = root.getChildNodes();
        Element currentResource = null;
        String resourceType = null;
        TreeMap<String,Properties> metricsNamevsProp = null;
        TreeMap<String,Boolean> currentResourceMetrics = null;
        for (int i = 0; i < allResourceTypes.getLength(); i++) {
            Node osNode = allResourceTypes.item(i);
            if(osNode.getNodeType() == Node.ELEMENT_NODE) {
                currentResource = (Element) osNode;
                resourceType = currentResource.getAttribute("NAME");
                // Fetched once per OS so every metric of that OS can fall back to the same
                // category-to-command table.
                Properties categoryIdVsCmdForOs = hrUtil.getCategoryIdVsCmdForOs(resourceType);
                NodeList resourceMetricsList = currentResource.getChildNodes();
                metricsNamevsProp = new TreeMap<String, Properties>();
                currentResourceMetrics = new TreeMap<String, Boolean>();
                for(int k = 0; k < resourceMetricsList.getLength(); k++) {
                    Node metricsNode = resourceMetricsList.item(k);
                    if(metricsNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element metricsElement1 = (Element) metricsNode;
                        Properties metricsProperties = null;
                        if("METRICS".equals(metricsElement1.getTagName())) {
                            metricsProperties = new Properties();
                            String categoryName = metricsElement1.getAttribute("CATEGORY_NAME");
                            String command = metricsElement1.getAttribute("COMMAND");
                            // An absent COMMAND attribute reads as "", which triggers the lookup
                            // by CATEGORY_NAME.
                            if(command.equalsIgnoreCase("")) {
                                command = categoryIdVsCmdForOs.getProperty(categoryName);
                            }
                            String metricsName = metricsElement1.getAttribute("METRIC_NAME");
                            boolean isSelected = false;
                            try {
                                // Boolean.parseBoolean yields true only for "true" in any case, so
                                // a missing SELECTED attribute ("") gives false.
                                isSelected = Boolean.parseBoolean(metricsElement1.getAttribute("SELECTED"));
                            }
                            catch(Exception e){}
                            // "Selected" is stored as a Boolean object, so getProperty("Selected")
                            // returns null and callers must use get.
                            metricsProperties.put("Command", command);
                            metricsProperties.put("Selected", isSelected);
                            metricsProperties.put("CATEGORY_NAME", categoryName);
                            metricsNamevsProp.put(metricsName,metricsProperties);
                            currentResourceMetrics.put(metricsName, isSelected);
                        }
                    }
                }
            resourcesvsMetricsProp.put(resourceType,metricsNamevsProp);
            allCliMetrics.put(resourceType, currentResourceMetrics);
            }
        }
    }

    /**
     * Method which parses the DOMObject and create the metrics name & properties and adding that in the TreeMap
     * @param groupElement1 - Group Element of the WMI resource XML
     * @param resourceName - Name of the resource
     * @param metricsNamevsProp - The TreeMap of metric name vs its properties for the current resource
     * @param currentResourceMetrics - A current resource related TreeMap which has to be create and placed there
     */
    private static void parseGroupElement(Element groupElement1, String resourceName, TreeMap<String,Properties> metricsNamevsProp, TreeMap<String,Boolean> currentResourceMetrics) {
        // The group's NAME (the script that runs it), EXECUTION and FORMAT are copied into every
        // metric below it, so each metric's Properties is self-contained.
        NodeList groupList = groupElement1.getChildNodes();
        String groupName = groupElement1.getAttribute("NAME");
        String execution = groupElement1.getAttribute("EXECUTION");
        String format = groupElement1.getAttribute("FORMAT");
        for(int k = 0; k < groupList.getLength(); k++) {
            Node metricsNode = groupList.item(k);
            if(metricsNode.getNodeType() == Node.ELEMENT_NODE) {
                Element metricsElement1 = (Element) metricsNode;
                Properties metricsProperties = null;
                if("METRICS".equals(metricsElement1.getTagName())) {
                    metricsProperties = new Properties();
                    // The SCRIPT attribute is the script or query for this metric;
                    // getWMIMetricsResult uses it as the key that ties collected output back to
                    // the metric name.
                    String scriptName = metricsElement1.getAttribute("SCRIPT");
                    String metricsName = metricsElement1.getAttribute("NAME");
                    boolean isSelected = false;
                    try {
                        isSelected = Boolean.parseBoolean(metricsElement1.getAttribute("SELECTED"));
                    }
                    catch(Exception e){}
                    metricsProperties.put("Script", scriptName);
                    metricsProperties.put("Selected", isSelected);
                    metricsProperties.put("GroupName", groupName);
                    metricsProperties.put("Execution", execution);
                    metricsProperties.put("Format", format);
                    // NAMESPACE, WMICLASS and TYPE are optional, and a missing attribute is stored
                    // as an empty string; TYPE "tabular" later selects the table-shaped conversion
                    // in getScriptOuptut.
                    metricsProperties.put("Namespace", metricsElement1.getAttribute("NAMESPACE"));
                    metricsProperties.put("WMIClass", metricsElement1.getAttribute("WMICLASS"));
                    metricsProperties.put("Type",metricsElement1.getAttribute("TYPE"));
                    metricsNamevsProp.put(metricsName,metricsProperties);
                    currentResourceMetrics.put(metricsName, isSelected);
                }
            }
        }
        // Stores the resource's map as soon as one group is read; parseWMIDocument then puts the
        // same map object again after all groups, so the entry ends up the same either way.
        allWMIMetrics.put(resourceName, currentResourceMetrics);
    }

    /**
     * Get all the resourceID's configured for Windows, Script Mode and Configurable Monitor
     * @return - The returning Map will have the group name as key and the ArrayList will have the properties of resources (DisplayName and ResourceID)
     */
    public static Map<String,ArrayList<Properties>> getAllResources() {
        // Merges the three sources into one name-sorted map; keys are "Windows", "Custom Monitors"
        // and each configurable type's display name, and a later putAll replaces an earlier key
        // with the same name.
        Map<String,ArrayList<Properties>> allWMIResources = new TreeMap<String,ArrayList<Properties>>();
        allWMIResources.putAll(getAllWindowsWMIResources());
        allWMIResources.putAll(getAllWMIScriptResources());
        allWMIResources.putAll(getAllWMIConfMonitorResources());
        return allWMIResources;
    }

    /**
     * Get all the resourceID's configured for Windows
     * @return - The returning Map will have the group name as key and the ArrayList will have the properties of resources (DisplayName and ResourceID)
     */
    public static Map<String, ArrayList<Properties>> getAllWindowsWMIResources(){
        Map<String, ArrayList<Properties>> allWindowsWMIResources = new TreeMap<String, ArrayList<Properties>>();
        ArrayList<Properties> allWindowsWMIResourcesList = new ArrayList<Properties>();
        ResultSet resultSet = null;
        Properties hostProperties = null;
        // The ID of the server's own host monitor is read from global configuration so that host
        // can be left out of the list.
        String defaultMonitorIdStr = DBUtil.getGlobalConfigValue("am.diagnostics.localhost");
        Long defaultResId = -1L;
        try {
            // If the value does not parse, defaultResId stays -1 and the query below excludes no
            // real resource.
            defaultResId = AMSecurityUtil.parseLong(defaultMonitorIdStr);
        } catch (Exception e) {
            AMLog.debug("SelfHelpToolsUtil :: getAllWindowsWMIResources :: Exception occured while getting the default monitor ResID :: Default ResID - " + defaultMonitorIdStr + " :: Error - " + e.getMessage());
            e.printStackTrace();
        }
        // Selects Windows hosts monitored in WMI mode (not through an agent), sorted by resource
        // name.
        String windowsQuery = "select mo.RESOURCEID,mo.RESOURCENAME,mo.DISPLAYNAME,mo.TYPE from AM_ManagedObject mo inner join AM_HOSTINFO info on mo.RESOURCEID=info.RESOURCEID where info.MODE = 'WMI' "
                + "and mo.TYPE in ('WindowsNT','Windows 2000','Windows XP','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 2012','Windows 8','Windows 10','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025') "
                + "and mo.RESOURCEID != "+defaultResId +" and info.ISAGENT=0 order by mo.RESOURCENAME asc";
        try{
            resultSet = AMConnectionPool.executeQueryStmt(windowsQuery);
            while(resultSet.next()) {
                hostProperties = new Properties();
                // For example, name "srv1", type "Windows 2019" and display name "Web" give "srv1
                // (Windows 2019: Web)".
                hostProperties.put("DisplayName", resultSet.getString("RESOURCENAME")+ " ("+resultSet.getString("TYPE")+": "+resultSet.getString("DISPLAYNAME")+")");
                // HostResourceType is what getResourceProperties later matches to pick
                // getWindowsHostResources.
                hostProperties.put("HostResourceType", "Windows");
                hostProperties.put("ResourceID", resultSet.getLong("RESOURCEID"));
                allWindowsWMIResourcesList.add(hostProperties);
            }
        }catch(Exception e){
            AMLog.debug("SelfHelpToolsUtil :: getAllWindowsWMIResources :: Exception occured while getting the WMI Mode monitors  :: Error - " + e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(resultSet);
        }
        // An empty result adds no key at all, so callers see a missing group rather than an empty
        // list.
        if(!allWindowsWMIResourcesList.isEmpty()) {
            allWindowsWMIResources.put("Windows", allWindowsWMIResourcesList);
        }
        return allWindowsWMIResources;
    }

    /**
     * Get all the SSH servers which would be configured in AM.
     *
     * @return - Map
     */
    public static Map<String, ArrayList<Properties>> getAllServerCliResources() {
        Map<String, ArrayList<Properties>> allServerCliResources = new TreeMap<String, ArrayList<Properties>>();
        ArrayList<Properties> allServerCliResourcesList = new ArrayList<Properties>();
        ResultSet resultSet = null;
        Properties hostProperties = null;
        // Lists Unix-like hosts monitored over SSH or telnet without an agent.
        String sshServerQuery = "select mo.RESOURCEID,mo.RESOURCENAME,mo.DISPLAYNAME,mo.TYPE from AM_ManagedObject mo inner join AM_HOSTINFO info on mo.RESOURCEID=info.RESOURCEID where info.MODE IN ('SSH','TELNET') "
                + "and mo.TYPE in ('Linux','SUN','AIX','HP-UX','HP-TRU64','FreeBSD','Mac OS') and info.ISAGENT=0 order by mo.RESOURCENAME asc";
        try {
            resultSet = AMConnectionPool.executeQueryStmt(sshServerQuery);
            while (resultSet.next()) {
                hostProperties = new Properties();
                // Unlike the WMI lists, no HostResourceType is set, because these hosts go to the
                // CLI checks rather than to getResourceProperties.
                hostProperties.put("DisplayName", resultSet.getString("RESOURCENAME") + " (" + resultSet.getString("TYPE") + ": " + resultSet.getString("DISPLAYNAME") + ")");
                hostProperties.put("ResourceID", resultSet.getLong("RESOURCEID"));
                allServerCliResourcesList.add(hostProperties);
            }
        } catch (Exception e) {
            AMLog.debug("SelfHelpToolsUtil :: getAllServerCliResources :: Exception occured while getting the SSH Mode servers  :: Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
        if (!allServerCliResourcesList.isEmpty()) {
            allServerCliResources.put("CliServers", allServerCliResourcesList);
        }
        return allServerCliResources;
    }

    /**
     * Get all the resourceID's configured for Script Mode
     * @return - The returning Map will have the group name as key and the ArrayList will have the properties of resources (DisplayName and ResourceID)
     */
    public static Map<String, ArrayList<Properties>> getAllWMIScriptResources(){
        Map<String, ArrayList<Properties>> allScriptWMIResources = new TreeMap<String, ArrayList<Properties>>();
        ArrayList<Properties> allScriptWMIResourcesList = new ArrayList<Properties>();
        ResultSet resultSet = null;
        Properties hostProperties = null;
        // Script-mode hosts that use WMI, keyed by their row ID in AM_SCRIPTHOSTDETAILS rather
        // than by a managed-object ID.
        String query = "select ID,HOSTNAME from AM_SCRIPTHOSTDETAILS where MODE = 'WMI' order by HOSTNAME asc";
        try{
            resultSet = AMConnectionPool.executeQueryStmt(query);
            while(resultSet.next()) {
                hostProperties = new Properties();
                // The host name appears twice, e.g. "h1 (h1)", to keep the same "name (detail)"
                // shape as the other lists.
                hostProperties.put("DisplayName", resultSet.getString("HOSTNAME")+ " ("+resultSet.getString("HOSTNAME")+")");
                // "ScriptHost" routes getResourceProperties to getScriptHostResources.
                hostProperties.put("HostResourceType", "ScriptHost");
                hostProperties.put("ResourceID", resultSet.getLong("ID"));
                allScriptWMIResourcesList.add(hostProperties);
            }
        }catch(Exception e){
            AMLog.debug("SelfHelpToolsUtil :: getAllWMIScriptResources :: Exception occured while getting the WMI Script Host monitors  :: Error - " + e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(resultSet);
        }
        if(!allScriptWMIResourcesList.isEmpty()) {
            allScriptWMIResources.put("Custom Monitors", allScriptWMIResourcesList);
        }
        return allScriptWMIResources;
    }

    /**
     * Get all the resourceID's configured for Configurable Monitor
     * @return - The returning Map will have the monitor type display name as key and the ArrayList will have the properties of resources (DisplayName and ResourceID)
     */
    public static Map<String, ArrayList<Properties>> getAllWMIConfMonitorResources(){
        // Builds one list per configurable type, keyed by the type's display name, and adds only
        // the types that have at least one monitor.
        Map<String, ArrayList<Properties>> allWMIConfResources = new TreeMap<String, ArrayList<Properties>>();
        int baseId;
        ResultSet rs;
        for (String eachType : selfHelpWmiConfMonitorTypes) {
            ArrayList<Properties> eachMonitorTypeResources = new ArrayList<Properties>();
            // A type with no positive base ID is skipped for the query and ends up with an empty
            // list, so it is left out of the result.
            baseId = NewMonitorUtil.getBaseId(eachType);
            if (baseId > 0) {
                rs = null;
                // The column is escaped for the database in use; IIS monitors keep their host in a
                // column named "host" instead of "HostName".
                String colHostName = DBQueryUtil.escapeDBColumn("HostName");
                if("IIS-server".equals(eachType)) {
                    colHostName = DBQueryUtil.escapeDBColumn("host");
                }
                // Each type keeps its arguments in its own table named AM_ARGS_ plus the base ID,
                // e.g. base ID 12 reads AM_ARGS_12.
                String query = "select "+colHostName+",mo.RESOURCEID,DISPLAYNAME from AM_ARGS_" + baseId
                        + " arg inner join AM_ManagedObject mo on arg.RESOURCEID=mo.RESOURCEID order by "+colHostName+"asc";
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        Properties hostProperties = new Properties();
                        // Columns are read by position: 1 is the host, 2 the resource ID and 3 the
                        // display name, e.g. "h1 (AD-Prod)".
                        hostProperties.put("DisplayName", rs.getString(1)+" ("+rs.getString(3)+")");
                        hostProperties.put("HostResourceType", eachType);
                        hostProperties.put("ResourceID", rs.getLong(2));
                        eachMonitorTypeResources.add(hostProperties);
                    }
                } catch (Exception e) {
                    AMLog.debug("SelfHelpToolsUtil :: getWMIConfMonitorResources :: Exception occured while getting the WMI Conf monitors host details :: Error - " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            if (!eachMonitorTypeResources.isEmpty()) {
                String monTypeDisplayName = eachType;
                // The key falls back to the raw type name when the configuration has no
                // DisplayName for the type.
                Properties confDescription = ConfMonitorConfiguration.getInstance().getTypeDescription(eachType);
                if(confDescription != null && confDescription.getProperty("DisplayName") != null) {
                    monTypeDisplayName = confDescription.getProperty("DisplayName");
                }
                allWMIConfResources.put(monTypeDisplayName, eachMonitorTypeResources);
            }
        }
        return allWMIConfResources;
    }

    public static Map<Long, String> getCredentialsFromCredManager()
    {
        Map<Long, String> wmiCredentialsMap = new TreeMap<Long, String>();
        // Lists credentials of WMI type and of the configurable types; IIS-server, which is in
        // selfHelpWmiConfMonitorTypes, is not part of this type list.
        String credQuery = "select credentialid, Name from CREDENTIALMANAGER where type in ('WMI','ActiveDirectory','Exchange-server','OfficeSharePointServer','Microsoft MQ','Microsoft Dynamics CRM','MSDynamicsAX','BizTalkServer','LyncServer','NetworkPolicyServer')";
        
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(credQuery);
            while(rs.next())
            {
                long credentialID = rs.getLong(1);
                String credentialName = rs.getString(2);
                // The TreeMap keeps the credentials sorted by ID, and a repeated ID keeps the last
                // name read.
                wmiCredentialsMap.put(credentialID, credentialName);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getCredentialsFromCredManager :: Exception occured while getting all credentials :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return wmiCredentialsMap; 
    }
    
    /**
     * Dispatches on the host type set by the listing methods. An unknown type returns an empty
     * Properties, and the Windows path can return null when the resource is not found.
     */
    public static Properties getResourceProperties(Long resourceID, String hostResourceType)
    {
        Properties resourceProperties = new Properties();
        if("Windows".equalsIgnoreCase(hostResourceType))
        {
            resourceProperties = getWindowsHostResources(resourceID);
        }
        else if("ScriptHost".equalsIgnoreCase(hostResourceType))
        {
            resourceProperties = getScriptHostResources(resourceID);
        }
        else if(selfHelpWmiConfMonitorTypes.contains(hostResourceType))
        {
            resourceProperties = getWmiConfHostResources(hostResourceType, resourceID);
        }
        return resourceProperties;
    }
    
    public static Properties getScriptHostResources(Long resourceID)
    {
        Properties resourceDetails = new Properties();
        ResultSet resultSet = null;
        // The password column is decoded in SQL through DBQueryUtil; resourceID is a Long, so the
        // concatenated value is always numeric.
        String query = "select HOSTNAME,USERNAME,"+ DBQueryUtil.decodeBytes("PASSWORD") +" as PASSWORD from AM_SCRIPTHOSTDETAILS where ID="+resourceID;
        AMLog.debug("SelfHelpToolsUtil || Query Testing || "+query);
        try
        {
            resultSet = AMConnectionPool.executeQueryStmt(query);
            if(resultSet.next())
            {
                resourceDetails.setProperty("userName", resultSet.getString("USERNAME"));
                // The decoded password arrives as bytes and is turned into a String with the
                // platform default charset.
                resourceDetails.setProperty("password", new String(resultSet.getBytes("PASSWORD")));
                resourceDetails.put("targetAddress", resultSet.getString("HOSTNAME"));    
            }
            // Script hosts are always treated as non-Kerberos, and this is set even when no row
            // was found.
            resourceDetails.setProperty("kerberos_status", "false");
        }
        catch (Exception e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getScriptHostResources :: Exception occured while getting the Host Details for resourceid - "+resourceID+" :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(resultSet);        
        }
        return resourceDetails;
    }
    
    public static Properties getWindowsHostResources(Long resourceID)
    {
        // DBUtil supplies at least targetAddress and resourceID, which the two queries below
        // depend on; an empty result means the resource is unknown and null is returned.
        Properties resourceDetails = DBUtil.getResourceNameandType(resourceID);
	    
        if(resourceDetails.isEmpty()) {
	        return null;
	    }
	
	    PreparedStatement psQuery = null;
	    ResultSet resultSet = null;
	    // Credentials are matched by RESOURCENAME equal to the target address, not by resource ID.
	    String query = "select USERNAME,"+ DBQueryUtil.decode("PASSWORD") +" as PASSWORD from HostDetails where RESOURCENAME=?";

	    try {
	        // The inner finally closes the first statement before the second query reuses the same
	        // variables; the outer finally closes whatever the last assignment left open.
	        try {
		    psQuery = AMConnectionPool.getPreparedStatement(query);
		    psQuery.setString(1, resourceDetails.getProperty("targetAddress"));
		    resultSet = AMConnectionPool.executeQuery(psQuery);
		    if(resultSet.next()) {
		        resourceDetails.setProperty("userName", resultSet.getString("USERNAME"));
		        resourceDetails.setProperty("password", resultSet.getString("PASSWORD"));
		    }
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
	        }
		
		try {
                    query = "select ISKERBEROS from AM_HOSTINFO where RESOURCEID = ?";
		    psQuery = AMConnectionPool.getPreparedStatement(query);
		    // A missing or non-numeric resourceID throws here, and the outer catch only logs, so
		    // the result then has credentials but no kerberos_status.
		    psQuery.setLong(1,Long.parseLong(resourceDetails.getProperty("resourceID")));
		    resultSet = AMConnectionPool.executeQuery(psQuery);
		    if(resultSet.next()) {
			// Kerberos is on only when ISKERBEROS is 1; no row leaves kerberos_status unset, which
			// later readers treat as "false".
			resourceDetails.setProperty("kerberos_status", resultSet.getInt("ISKERBEROS") == 1 ? "true" : "false");
		    }
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
		}
		
	    }
	    catch (Exception e) {
		    AMLog.debug("SelfHelpToolsUtil :: getResourceProperties :: Exception occured while getting the Host Details for resourceid - "+resourceID+" :: Error - "+e.getMessage());
		    e.printStackTrace();
	    }
	   finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, psQuery);
            }
        return resourceDetails;
    }
    
    public static Properties getWmiConfHostResources(String type, Long resourceID)
    {
        Properties resourceDetails = new Properties();
        try {
            // Reads the monitor's stored arguments. IIS monitors use lower-case keys (host,
            // username, password), while the other configurable types use HostName, UserName and
            // Password.
            Properties props = NewMonitorUtil.getArgsasProps(type, String.valueOf(resourceID));
            if("IIS-server".equals(type)) {
                resourceDetails.setProperty("targetAddress", props.getProperty("host"));
                resourceDetails.setProperty("userName", props.getProperty("username"));
                resourceDetails.setProperty("password", props.getProperty("password"));
            } else {
                resourceDetails.setProperty("targetAddress", props.getProperty("HostName"));
                resourceDetails.setProperty("userName", props.getProperty("UserName"));
                resourceDetails.setProperty("password", props.getProperty("Password"));
            }
            
            if("ActiveDirectory".equals(type)) {
            	// Only Active Directory monitors carry a kerberos argument, and it must equal
            	// "True" exactly; otherwise kerberos_status is left unset.
            	String kerberos = props.getProperty("kerberos","False");
            	if("True".equals(kerberos))
            	{
            		resourceDetails.setProperty("kerberos_status", "true");
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("SelfHelpToolsUtil :: getWmiConfHostResources :: Exception occured while getting the Host Details for resourceid : "+resourceID+" :: Type : "+type+" :: Error : "+e.getMessage());
        }
        return resourceDetails;
    }
    
    private static String getAllIPFromHost(String hostName)
    {
        // Joins every address the name resolves to with " , ", e.g. two addresses give "a , b". An
        // unknown host yields "".
        StringBuilder ipBuilder = new StringBuilder();
        try 
        {
            InetAddress[] allIp = InetAddress.getAllByName(hostName);
            for(InetAddress ipAddress : allIp)
            {
                ipBuilder.append(ipAddress.getHostAddress()+" , ");
            }
        } 
        catch (UnknownHostException e) 
        {
            e.printStackTrace();
        }
        if(ipBuilder.length() > 0)
        {
            // Removes the trailing three-character separator " , " left after the last address.
            ipBuilder.delete(ipBuilder.length() - 3, ipBuilder.length());   
        }
        return ipBuilder.toString();
    }
    
    public static JSONObject getHostDetails(Properties hostProps)
    {
        // Resolves the display host name and FQDN, then reports them with the resolved IPs, user,
        // timeout, mode and resource type. A DNS failure falls back to the raw name as the FQDN.
        JSONObject hostJsonObj = new JSONObject();
        String hostFQDN = "", hostName = ""; 
        String resourceId = hostProps.getProperty("resourceID");
        // Only a resource ID accepted by the security checks is used; any other value becomes -1,
        // which selects a direct DNS lookup below.
        long resourceIdLong = SecurityUtil.isValid(AMSecurityUtil.parseLong(hostProps.getProperty("resourceID"), false)) ? Long.parseLong(resourceId) : -1;
        try
        {
            Properties props = new Properties();
            AppManagerInetAddress appManagerInetAddress = AppManagerInetAddress.getInstance();
            hostName = hostProps.getProperty("targetAddress");
            // The literal "localhost" is replaced by this machine's own host name and canonical
            // name.
            if("localhost".equals(hostName))
            {
                InetAddress addr = InetAddress.getLocalHost();
                hostName = addr.getHostName();
                hostFQDN = addr.getCanonicalHostName();
            }
            else
            {
                if(resourceIdLong !=  -1)
                {
                    // For a known resource, host details come from AppManagerInetAddress by
                    // resource ID instead of a fresh DNS lookup.
                    props = appManagerInetAddress.getHostDetailsByResourceID(resourceIdLong, true);
                }
                else
                {
                    // Without a resource ID, InetAddress resolves the name directly and fills the
                    // same HOSTNAME, IPADDRESS and FQDN keys.
                    InetAddress addr = InetAddress.getByName(hostName);
                    props.setProperty("HOSTNAME", addr.getHostName());
                    props.setProperty("IPADDRESS", addr.getHostAddress());
                    props.setProperty("FQDN", addr.getCanonicalHostName());
                    props.setProperty("ISLOOPBACK", String.valueOf(addr.isLoopbackAddress()));
                }  
                hostFQDN = props.getProperty("FQDN");
                hostName = props.getProperty("HOSTNAME");
            }     
        }
        catch (UnknownHostException e)
        {
            // With no resolution possible, the given name stands in as the FQDN so
            // getAllIPFromHost below still gets a value.
            hostFQDN = hostName;
            AMLog.debug("SelfHelpToolsUtil :: getHostDetails :: Exception occured while getting the HostName details for hostname - "+hostName+" :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        try
        {
            hostJsonObj.put("HostName", hostName);
            hostJsonObj.put("FQDN", hostFQDN);
            // The IP list is resolved from the FQDN, not from the short host name.
            hostJsonObj.put("IpAddress", getAllIPFromHost(hostFQDN));
            hostJsonObj.put("Username",hostProps.get("userName"));
            hostJsonObj.put("Timeout",hostProps.get("TIMEOUT")+" s");
            // The upper-case MODE key wins, and lower-case mode is the fallback.
            hostJsonObj.put("Mode", hostProps.getProperty("MODE", hostProps.getProperty("mode")));//MODE, else mode
            hostJsonObj.put("ResourceType", hostProps.getProperty("resourceType"));
        }
        catch (JSONException e1)
        {
            AMLog.debug("SelfHelpToolsUtil :: getHostDetails :: JSONException occured while setting the Host details for hostname - "+hostName+" :: Error - "+e1.getMessage());
            e1.printStackTrace();
        }
        return hostJsonObj;
    }
    
    public static JSONObject getPingResult(String hostFQDN, int timeout)
    {     
        // Times one ping so the report can show start, end and the elapsed wall time.
        Date startDate = new Date();
        Properties pingResult = AppManagerPing.ping(hostFQDN, 0, 1, timeout);
        Date endDate = new Date();
        JSONObject pingJsonObj = new JSONObject();
        // The ping result is carried as the string "true" or "false" under "result"; anything else
        // reads as failed.
        boolean result = Boolean.parseBoolean((String) pingResult.get("result"));
        try
        {
            pingJsonObj.put("Result", result ? "Passed" : "Failed");
            pingJsonObj.put("Output", pingResult.get("output"));
            if(result)
            {
                // The response time is shown only for a successful ping; a failure shows "-".
                pingJsonObj.put("ResponseTime", pingResult.get("responseTime")+" ms");
            }
            else
            {
                pingJsonObj.put("ResponseTime", "-");
            }
            pingJsonObj.put("StartDate", startDate);
            pingJsonObj.put("EndDate", endDate);
            // Elapsed time is wall time around the ping call, e.g. start 1000 ms and end 1250 ms
            // give "250 ms".
            pingJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms"); 
        }
        catch (JSONException e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getPingResult :: JSONException occured while setting the Host details for hostname - "+hostFQDN+" :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        return pingJsonObj;
    }
    
    public static JSONObject getWMIMetricsResult(Properties hostProp, String resourceType, String[] metricsArr)
    {
        // The metric properties must already be loaded for resourceType, so
        // initializeWMIToolResources has to run before this method.
        TreeMap<String, Properties> currentResourceProp = resourcesvsMetricsProp.get(resourceType);
        HashMap<String,StringBuilder> groupvsMetrics = new HashMap<String,StringBuilder>();
        Properties metricsProp = null;
        String groupName = null;
        String scriptName = null;
        HashMap outputs = new HashMap();
        Date startDate = new Date();
        HashMap<String,String> metricsScriptandNameMapping = new HashMap<String,String>();
        // For Windows hosts, metrics are batched by group script so each script runs once. For
        // example, two metrics whose group is windowsScripts.vbs with scripts s1 and s2 send
        // "s1,s2" in a single call.
        if("Windows".equals(resourceType))
        {
            for(String currentMetrics : metricsArr)
            {
                metricsProp = currentResourceProp.get(currentMetrics);
                groupName = metricsProp.getProperty("GroupName");
                scriptName = metricsProp.getProperty("Script");
                // The reverse map from script to metric name lets outputs keyed by script be
                // stored under the metric names the caller chose.
                metricsScriptandNameMapping.put(scriptName, currentMetrics);
                if(!groupvsMetrics.containsKey(groupName))
                {
                    groupvsMetrics.put(groupName, new StringBuilder(scriptName));
                }
                else
                {
                    groupvsMetrics.get(groupName).append(","+scriptName);
                }
            }
            
            if(groupvsMetrics.containsKey("windowsScripts.vbs"))
            {
                WindowsPerformDataCollectionIfcImpl wpdcifc = new WindowsPerformDataCollectionIfcImpl();
                // The batch returns a table keyed by script name, or an ErrorMsg entry when the
                // whole run failed.
                Hashtable windowsScriptOutput = wpdcifc.doAndGetResult(hostProp,groupvsMetrics.get("windowsScripts.vbs").toString());
                if(windowsScriptOutput.containsKey("ErrorMsg"))
                {
                    outputs.put("ErrorMsg", windowsScriptOutput.get("ErrorMsg"));
                }
                else
                {
                    Set<String> keys = windowsScriptOutput.keySet();
                    for(String scriptNameKey : keys)
                    {
                        // The disk script's output key differs from its SCRIPT attribute, so it is
                        // translated to the quoted text the XML stores for that metric before the
                        // reverse lookup.
                        String key = "disk.vbs".equals(scriptNameKey) ? "\\\"disk.vbs:LOCAL|NETWORK|MOUNT\\\"" : scriptNameKey;
                        outputs.put(metricsScriptandNameMapping.get(key), windowsScriptOutput.get(scriptNameKey));
                    }
                }
            }
            
            if(groupvsMetrics.containsKey("wmiDataCollector.vbs"))
            {
                // These values are written into the caller's host properties, so the caller's
                // object is changed by this call.
                hostProp.setProperty("MODE", "wmi");
                // Collector attributes are pipe-separated, e.g. "a,b" becomes "a|b".
                hostProp.setProperty("enabledAttributes", groupvsMetrics.get("wmiDataCollector.vbs").toString().replaceAll(",", "|"));
                HardwareDataCollector hwDC = new HardwareDataCollector();
                hostProp.setProperty("HOST", hostProp.getProperty("targetAddress"));
                JSONObject toReturn = hwDC.collectDataForSelfHelpWMITool(hostProp);
                Iterator<String> keys = toReturn.keys();
                while( keys.hasNext() ) {
                    String key = keys.next();
                    try
                    {
                        JSONArray jsonArray = (JSONArray) toReturn.get(key);
                        // The collector's keys carry three leading characters that the SCRIPT
                        // values do not have, so they are dropped before mapping back to the
                        // metric.
                        outputs.put(metricsScriptandNameMapping.get(key.substring(3)), jsonArray);
                    }
                    catch (JSONException e)
                    {
                        AMLog.debug("SelfHelpToolsUtil :: getWMIMetricsResult :: JSONException occured while setting the metrics details of wmiDataCollector.vbs :: Error - "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // Non-Windows resources run each metric on its own through getScriptOuptut.
            for(String currentMetrics : metricsArr)
            {
                metricsProp = currentResourceProp.get(currentMetrics);
                groupName = metricsProp.getProperty("GroupName");
                scriptName = metricsProp.getProperty("Script");
                // Arguments are passed as (script, group, type), so inside getScriptOuptut the
                // metric's SCRIPT value arrives as wmiQuery and the group name arrives as
                // scriptName.
                outputs.put(currentMetrics, getScriptOuptut(hostProp, scriptName, groupName, metricsProp.getProperty("Type")));
            }
        }
        Date endDate = new Date();
        // The end time is taken before formatting, so ExecutionTime covers only data collection.
        JSONObject wmiOutputJsonObject = setWMIMetricsPropWithResults(outputs, metricsArr, resourceType, hostProp);
        try
        {
            // Timing fields are added after formatting and sit beside the per-metric entries in
            // the same JSON object.
            wmiOutputJsonObject.put("SelectedMetrics", metricsArr);
            wmiOutputJsonObject.put("StartDate", startDate);
            wmiOutputJsonObject.put("EndDate", endDate);
            wmiOutputJsonObject.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");
        }
        catch (JSONException e)
        {
            AMLog.debug("SelfHelpToolsUtil :: getWMIMetricsResult :: JSONException occured while setting the WMI metrics results :: Error - "+e.getMessage());
            e.printStackTrace();
        }
        return wmiOutputJsonObject;
    }

    private static JSONObject setWMIMetricsPropWithResults(HashMap outputs, String[] metricsArr, String resourceType,Properties hostProperties)
    {
        // Builds one entry per requested metric with Output, Result, Format and a display command.
        // A batch-wide error is added once as "Error", with its first eight characters dropped.
        JSONObject overallMetricsJsonObj = new JSONObject();
        JSONObject currentMetricsJsonObj = null;
        TreeMap<String, Properties> currentResourceProp = resourcesvsMetricsProp.get(resourceType);
        Properties currentMetricsProp = null;
        if(outputs.containsKey("ErrorMsg"))
        {
            try
            {
                overallMetricsJsonObj.put("Error", outputs.get("ErrorMsg").toString().substring(8));
            }
            catch (JSONException e)
            {
                AMLog.debug("SelfHelpToolsUtil :: setWMIMetricsPropWithResults :: JSONException occured while setting the Error message :: Error - "+e.getMessage());
                e.printStackTrace();
            }
        }
        for(String scriptName : metricsArr)
        {
            // The loop variable holds metric names, which are also the keys used in outputs.
            currentMetricsProp = currentResourceProp.get(scriptName);
            currentMetricsJsonObj = new JSONObject();
            try
            {
                String outputFormat = currentMetricsProp.getProperty("Format");
                boolean isDataAvailable = false;
                // The group FORMAT decides the expected output type: "json" expects a JSONArray,
                // "text" expects a Vector, and any other format always ends as Failed with "No
                // Data Available".
                if("json".equals(outputFormat))
                {
                    JSONArray outputArray = (JSONArray) outputs.get(scriptName);
                    if(outputArray != null && outputArray.length() > 0)
                    {
                        currentMetricsJsonObj.put("Output", outputArray);
                        currentMetricsJsonObj.put("Result", "Passed");
                        isDataAvailable = true;
                    }
                }
                else if("text".equals(outputFormat))
                {
                    // Checking containsKey before isEmpty avoids calling isEmpty on a missing
                    // output; an absent or empty output counts as no data.
                    Vector<String> currOutput = (Vector) outputs.get(scriptName);
                    if(outputs.containsKey(scriptName) && !currOutput.isEmpty())
                    {
                        currentMetricsJsonObj.put("Output", currOutput);
                        currentMetricsJsonObj.put("Result", "Passed");
                        isDataAvailable = true;
                    }
                }
                // One missing or empty output marks only that metric as Failed; the other metrics
                // keep their own results.
                if(!isDataAvailable)
                {
                    currentMetricsJsonObj.put("Output", "No Data Available");
                    currentMetricsJsonObj.put("Result", "Failed");
                }
                currentMetricsJsonObj.put("Script", currentMetricsProp.getProperty("Script"));
                currentMetricsJsonObj.put("Format", outputFormat);
                // The command is for display only; formCommandForMetrics never includes the
                // password.
                currentMetricsJsonObj.put("Command", formCommandForMetrics(hostProperties, currentMetricsProp.getProperty("GroupName"), currentMetricsProp.getProperty("Script")));
                currentMetricsJsonObj.put("Namespace", currentMetricsProp.getProperty("Namespace"));
                currentMetricsJsonObj.put("WMIClass", currentMetricsProp.getProperty("WMIClass"));
                overallMetricsJsonObj.put(scriptName, currentMetricsJsonObj);
            }
            catch (JSONException e)
            {
                AMLog.debug("SelfHelpToolsUtil :: setWMIMetricsPropWithResults :: JSONException occured while setting result with corresponding metrics :: Error - "+e.getMessage());
                e.printStackTrace();
            }
        }
        return overallMetricsJsonObj;
    }
    
    private static String formCommandForMetrics(Properties hostProperties, String groupName, String scriptName)
    {
        // Rebuilds the command a user could run by hand, e.g. "<scripts dir>> cscript
        // windowsScripts.vbs srv1.corp admin ******* cpu.vbs", with " true" appended for Kerberos.
        StringBuilder stringBuffer = new StringBuilder(SCRIPT_DIRECTORY);
        stringBuffer.append("> cscript ");
        stringBuffer.append(groupName);
        // Localhost runs need no credentials, so the line shows only "localhost" in their place.
        boolean isLocalhost = "localhost".equals(hostProperties.get("targetAddress"));
        // getOrDefault treats a missing kerberos_status as "false".
        boolean isKerberos = "true".equals(hostProperties.getOrDefault("kerberos_status", "false"));
        if(isLocalhost) {
            stringBuffer.append(" localhost");
        } else {
            // FQDN is read from the host properties, so it shows "null" unless the caller stored
            // an FQDN there.
            stringBuffer.append(" " + hostProperties.getProperty("FQDN"));
            stringBuffer.append(" " + hostProperties.getProperty("userName"));
            // The password is always printed as a fixed mask.
            stringBuffer.append(" *******");
        }
        
        if("windowsScripts.vbs".equals(groupName)) {
            stringBuffer.append(" " + scriptName);
        } else if("wmiDataCollector.vbs".equals(groupName)) {
            // Hardware metrics point at a manufacturer-specific XML one folder up, using the
            // Manufacturer property or a fixed default, plus the metric prefixed with "Hw_".
            stringBuffer.append(" ..\\" + hostProperties.getProperty("Manufacturer","HP") + "HardwareDataCollector.xml");
            stringBuffer.append(" Hw_" + scriptName);
        } else if("wmiget.vbs".equals(groupName) || "cookwmiget.vbs".equals(groupName) || "wmicheckauthentication.vbs".equals(groupName)) {
            // These group scripts take a WMI query as their argument, so it is wrapped in double
            // quotes to stay one argument.
            stringBuffer.append(" \""+scriptName + "\"");
        } else if("wmiQueryExecuter.vbs".equals(groupName)) {
            // The arguments appear only after getScriptOuptut has run the query for this monitor
            // type and recorded them in argsPassed.
            if(argsPassed.containsKey(scriptName)) {
                stringBuffer.append(" " + argsPassed.get(scriptName));
            }
        }
        // The Kerberos flag always goes last on the line.
        if(isKerberos) {
            stringBuffer.append(" true");
        }
        return stringBuffer.toString();
    }


// Self-help diagnostic helpers that run WMI, port, authentication and script checks and turn
// their raw output into reports or lists.
	public static JSONObject getQueryOutput(Properties resourceProperties, String namespace, String query) {


		// Runs a user-supplied WMI query through SelfHelpWMIQuery.vbs, keeps the last meaningful
		// output line, and reports it as a JSON array (Passed) or as an error text (Failed).
		JSONObject nameSpaceTypeJsonObj = new JSONObject();

		WindowsPerformDataCollectionIfcImpl wpdcifc = new WindowsPerformDataCollectionIfcImpl(); 
		Vector args = new Vector();

		// The Kerberos flag is passed only when on, and it goes first, so namespace and query move
		// one position right in the script's arguments.
		String isKerberosEnabled = resourceProperties.getProperty("kerberos_status", "false");
		if ("true".equalsIgnoreCase(isKerberosEnabled)) {
			args.add(isKerberosEnabled);
		}

		args.add(namespace);

		args.add(query);	

		Date startDate = new Date();

		String targetAddress = resourceProperties.getProperty("targetAddress");

		// TIMEOUT must be present and stored as an Integer object; it is read before any try
		// block, so a missing or String value fails the whole call.
		int timeOut = ((Integer) resourceProperties.get("TIMEOUT")).intValue();
		// The script's full console text is returned as one string and split into lines below.
		String output = wpdcifc.execute(targetAddress,resourceProperties.getProperty("userName"),resourceProperties.getProperty("password"),"SelfHelpWMIQuery.vbs",args,timeOut);

		Date endDate = new Date();

		// Banner lines and blank lines are skipped, and each other line overwrites output, so only
		// the last such line survives; when every line is filtered out, output keeps the whole raw
		// text.
		StringTokenizer st = new StringTokenizer(output, "\n");

		while (st.hasMoreTokens()) {
			String lineFromOutput = st.nextToken().trim();
			if (!("".equals(lineFromOutput)) && 
					!lineFromOutput.startsWith("Microsoft (R) Windows Script") &&
					!lineFromOutput.startsWith("Copyright (C) Microsoft")) {

				output = lineFromOutput;

			}
		}

		try {
			// The script signals failure with "Error #" in its output; the message shown has the
			// first eight characters dropped.
			if(output.contains("Error #")) {
				nameSpaceTypeJsonObj.put("Result","Failed");
				nameSpaceTypeJsonObj.put("Output", output.substring(8));

				AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: User query execution failed :: HostName - "+targetAddress+" :: Namespace - "+namespace+" :: Query - "+query);

			} else {
				try {
					// A successful run must print a JSON array; any other text is reported as
					// Failed with the parser's message.
					JSONArray jsonArray = new JSONArray(output);
					nameSpaceTypeJsonObj.put("Output", jsonArray);
					nameSpaceTypeJsonObj.put("Result","Passed");

				} catch (Exception e) {

					e.printStackTrace();
					nameSpaceTypeJsonObj.put("Output", e.getMessage());
					nameSpaceTypeJsonObj.put("Result","Failed");

					AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: Exception occured while parsing the User query output :: HostName - "+targetAddress+" :: Namespace - "+namespace+" :: Query - "+query+" :: Output - "+output+" :: Error - "+e.getMessage());

				}
			}

			nameSpaceTypeJsonObj.put("StartDate", startDate);
			nameSpaceTypeJsonObj.put("EndDate", endDate); 
			nameSpaceTypeJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms"); 

		} catch (JSONException e) {

			AMLog.debug("SelfHelpToolsUtil :: getQueryOutput :: JSONException occured while setting the user query output :: Error - "+e.getMessage());

			e.printStackTrace();
		}
		return nameSpaceTypeJsonObj;
	}


	public static JSONObject getOverallPortResult(String hostFQDN, int port, int timeout) {

		// Reports a single port in the same array shape a multi-port result would use, pairing
		// Port[i] with Result[i].
		JSONObject portJsonObj = new JSONObject();
		JSONArray portsArr = new JSONArray();
		JSONArray resultsArr = new JSONArray();

		Date startDate = new Date();

		try {
			portsArr.put(port);
			// getPortResult returns only "Passed" or "Failed", never throws, so the arrays always
			// have one entry each.
			resultsArr.put(getPortResult(hostFQDN, port, timeout));

			portJsonObj.put("Port", portsArr);

			Date endDate = new Date();

			portJsonObj.put("Result", resultsArr);
			portJsonObj.put("StartDate", startDate);
			portJsonObj.put("EndDate", endDate);
			portJsonObj.put("ExecutionTime", (endDate.getTime() - startDate.getTime())+" ms");

		} catch (JSONException e) {

			AMLog.debug("SelfHelpToolsUtil :: getOverallPortResult :: JSONException occured while setting the port result :: HostName - "+hostFQDN+" :: Error - "+e.getMessage());

			e.printStackTrace();
		}

		return portJsonObj;
	}


	public static String getPortResult(String hostFQDN, int port, int timeout) {

		// Keys use the lower-case names the port monitor's authentication check reads.
		Properties hostProperties = new Properties();
		hostProperties.setProperty("host", hostFQDN);
		hostProperties.setProperty("port", (port+""));
		hostProperties.setProperty("timeout", (timeout+""));

		try {
			// The port monitor is loaded by class name and called through the CustomDCInf
			// interface.
			CustomDCInf amdc = (CustomDCInf)Class.forName("com.adventnet.appmanager.server.portmonitoring.datacollection.PortMonitor").newInstance();
			hostProperties = amdc.CheckAuthentication(hostProperties);
		} catch (Exception e1) {
			AMLog.debug("SelfHelpToolsUtil :: getPortResult :: Exception occured while getting the port result :: HostName - "+hostFQDN+" :: Port - "+port+" :: Error - "+e1.getMessage());
			e1.printStackTrace();
		}

		String portResult = "Failed";
		// Only the exact value "passed" counts. A thrown check leaves the original properties,
		// which have no authentication key, so the port reports Failed.
		String result = hostProperties.getProperty("authentication");

		if ("passed".equals(result)) {
			portResult = "Passed";
		}

		return portResult;
	}


	public static Properties checkAuthentication(Properties resourceProperties) {

		// Picks the check by the resource type's display name. Most configurable types use
		// WmiConfDataCollector; five other types run a processor WMI query through wmiget.vbs; all
		// other types go through the host data collector. Each result gets a display Command.
		Properties authProperties = null; 

		String resourceType = resourceProperties.getProperty("resourceType");
		String host = resourceProperties.getProperty("targetAddress");
		String username = resourceProperties.getProperty("userName");
		String password = resourceProperties.getProperty("password");
		
		// Compared against display names rather than type keys, so these strings must match what
		// the caller puts in resourceType.
		if ( "Active Directory".equals(resourceType) || "Microsoft Dynamics CRM / 365 (On-Premise)".equals(resourceType) || "Microsoft Dynamics AX".equals(resourceType) || "Microsoft BizTalk".equals(resourceType) || "Microsoft Skype for Business".equals(resourceType) || "Network Policy Server".equals(resourceType)) {

			Properties props = new Properties();
			props.put("HostName", host);
			props.put("UserName", username);
			props.put("Password", password);
			String kerberos = resourceProperties.getProperty("kerberos_status");

			if (kerberos != null && "true".equals(kerberos)) {
				props.put("kerberos", kerberos);
			}

			WmiConfDataCollector wmiConfDC = new WmiConfDataCollector();
			authProperties = wmiConfDC.CheckAuthentication(props);
			// The processor query is passed as the script name, so formCommandForMetrics shows it
			// in quotes after wmicheckauthentication.vbs.
			authProperties.setProperty("Command", formCommandForMetrics(resourceProperties, "wmicheckauthentication.vbs", "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'"));

		} else if ( "Exchange Server Mailbox Role".equals(resourceType) || "Exchange Server Edge Role".equals(resourceType) || "MS Office SharePoint".equals(resourceType) || "IIS Server".equals(resourceType) || "Microsoft MQ (MSMQ)".equals(resourceType)) {
			
			// Starts optimistic: a failure from the script comes back as an ErrorMsg entry, and an
			// exception also flips the result to failed.
			String availmess = FormatUtil.getString("Authentication Passed");
			// These two start as the localized success values and are overwritten only on failure.
			String authentication = FormatUtil.getString("passed");
				
			try {
				// A trivial processor query is used because a successful answer proves both
				// connectivity and valid credentials.
				String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
				WMIDataCollector wl = new WMIDataCollector();
				Properties output = wl.getData(host,username,password,wmiquery, new Vector(),"wmiget.vbs");

				// A non-null ErrorMsg means the script ran but WMI refused or failed, and its text
				// goes into the localized failure message.
				if(output.get("ErrorMsg") != null) {
					authentication = "failed";
					availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg",new String[]{(String)output.get("ErrorMsg")});
				}

			} catch(Exception ex) {
				ex.printStackTrace();
				authentication = "failed";
				availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg",new String[]{ex.getMessage()});
				AMLog.debug("SelfHelpToolsUtil :: checkAuthentication :: Exception occurred while performing basic connectivity test for "+resourceType+" :: Error : "+ex.getMessage());
			}

			authProperties = new Properties(); 
			authProperties.setProperty("authentication", authentication);
			authProperties.setProperty("error", availmess);
			authProperties.setProperty("Command", formCommandForMetrics(resourceProperties, "wmiget.vbs", "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'"));

		} else {

			// This branch writes os, HOST and username into the caller's properties, because the
			// host collector reads those keys.
			resourceProperties.put("os", "Windows");
			resourceProperties.put("HOST", host);
			resourceProperties.put("username", username);

			ScheduleHostDataCollection schedHostDCObj = new ScheduleHostDataCollection();
			authProperties = schedHostDCObj.CheckAuthentication(resourceProperties);
			// No branch in formCommandForMetrics matches conf-os-info.vbs, so the command ends
			// after the credentials, plus " true" when Kerberos is on.
			authProperties.setProperty("Command", formCommandForMetrics(resourceProperties, "conf-os-info.vbs", ""));

		}
		
		return authProperties;
		
	}
	

	public static File generateCSVFile(JSONArray responseArr, String fileName) {


		// The file goes to the screenshot temp folder as fileName plus ".csv", and its handle is
		// returned even if writing fails.
		File file = new File(Constants.SCREENSHOT_TEMP_PATH + File.separator + fileName + ".csv");

		try {

			// CDL takes its column header from the names in the array's first JSON object.
			String csv = CDL.toString(responseArr);
			FileUtils.writeStringToFile(file, csv);

		} catch (JSONException e) {

			AMLog.debug("SelfHelpToolsUtil :: generateCSVFile :: JSONException occured while writing the Query response to CSV file :: Error - "+e.getMessage());

			e.printStackTrace();

		} catch (IOException e) {

			AMLog.debug("SelfHelpToolsUtil :: generateCSVFile :: IOException occured while writing the Query response to CSV file :: Error - "+e.getMessage());

			e.printStackTrace();
		}

		return file;
	}


	public static File generatePDFFile(JSONObject responseObj, String fileName) {

		// Hands the whole response to the PDF generator under "data", with the report name.
		GeneratePDF genPdf = new GeneratePDF();
		Map map = new HashMap();
		map.put("data", responseObj);
		map.put("ReportName", fileName);

		File reportFile = new File(Constants.SCREENSHOT_TEMP_PATH + File.separator + fileName + ".pdf");

		try {
			byte[] reportByte=null;
			// Report template 38 is used when the name contains the CLI report prefix, otherwise
			// template 35; a null name takes the second path.
			if(fileName!=null && fileName.contains("SelfHelpCLIToolReport_")) {
				reportByte = genPdf.getReportByteArray(38, map);
			}
			else {
				reportByte = genPdf.getReportByteArray(35, map);
			}
			FileUtils.writeByteArrayToFile(reportFile, reportByte);

		} catch (Exception e) {

			AMLog.debug("SelfHelpToolsUtil :: generatePDFFile :: IOException occured while writing the Query response to PDF file :: Error - "+e.getMessage());

			e.printStackTrace();
		}

		return reportFile;
	}

	public static String sendReportToSupport(String subject, String message, List<String> attachmentFiles) {
		// Support address by license user type: "F" and "T" share one address, and "R" uses an
		// EBS-specific address for EBS customers.
		Map<String, String> supportEmailAddressesAccordingToUserType = new HashMap<>();
		// For an expired free edition on a Japanese installation, every address is read with
		// getStringEn instead of getString.
		Boolean isJapaneseInstallationFreeEdition=FormatUtil.isJapanInstallation() && FreeEditionDetails.getFreeEditionDetails().isLicenseExpired();
        supportEmailAddressesAccordingToUserType.put("F", isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("itom.talkback.mailid"):FormatUtil.getString("itom.talkback.mailid"));
        supportEmailAddressesAccordingToUserType.put("T", isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("itom.talkback.mailid"):FormatUtil.getString("itom.talkback.mailid"));
        supportEmailAddressesAccordingToUserType.put("R", AppManagerUtil.isEBSCustomer()?(isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("itom.ebs.talkback.mailid"):FormatUtil.getString("itom.ebs.talkback.mailid")):(isJapaneseInstallationFreeEdition?FormatUtil.getStringEn("product.talkback.mailid"):FormatUtil.getString("product.talkback.mailid")));
        // A user type outside F, T and R gives a null recipient, and the mail is still attempted
        // with it.
        String userType=FreeEditionDetails.getFreeEditionDetails().getUserType();
        String from="";
        String to="";
        String sub=subject;
        String cc="";
		String messageFromMailer = "MS";
        // With no user type, nothing is sent and the attachments are kept; only this branch
        // reaches the deletion below.
        if(userType!=null) {
		from = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
            to=supportEmailAddressesAccordingToUserType.get(userType);
        try{
			SmtpEMailer mailer = new SmtpEMailer(from,to,cc,sub);
			// "MS" is passed in as the starting value and replaced by whatever the mailer returns,
			// or by "Sending Failed!" on any exception.
			messageFromMailer = mailer.sendMessage(message,messageFromMailer,false,message,0, null,(ArrayList)attachmentFiles);
		} catch(IOException | MessagingException e ){
			messageFromMailer = "Sending Failed!";
			AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Sending message failed "+e.getMessage());
			e.printStackTrace();
		}catch(Exception ex){
			messageFromMailer = "Sending Failed!";
			AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Something interrupted on sending message "+ex.getMessage());
			ex.printStackTrace();

		}
		finally {
            // Attachments are removed from the temp folder whether or not sending succeeded.
            DashboardUtil.deleteFileList(attachmentFiles, AMSecurityUtil.AMFolders.TEMP_SS_FOLDER, true);
		}
        }
        else
        {
            AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> User type not present : "+userType);
            // "NOUSERTYPE" tells the caller that no send was tried.
            messageFromMailer="NOUSERTYPE";
        }
        AMLog.debug("SelfHelpToolsUtil.sendReportToSupport::=> Message From Mailer : "+messageFromMailer);
		return messageFromMailer;
	}
	
	public static Object getScriptOuptut(Properties hostProp, String wmiQuery, String scriptName, String typeOfData)  {

		// Always returns a Vector of display lines. An unrecognised script or an exception falls
		// through to a single localized "no output" line.
		Vector<String> vectorOuput = new Vector<>();
		
		try {
			String hostName = hostProp.getProperty("targetAddress");
			String userName = hostProp.getProperty("userName");
			String password = hostProp.getProperty("password");
			
			// Plain WMI query scripts: wmiQuery holds the query text.
			if ("wmiget.vbs".equals(scriptName) || "cookwmiget.vbs".equals(scriptName)) {
				WMIDataCollector wmiDC = new WMIDataCollector();
				
				// Tabular metrics come back as instance name to attribute table and become a
				// header row plus one row per instance.
				if(typeOfData != null && "tabular".equals(typeOfData)) {
					Hashtable scriptOut = wmiDC.getIISData(hostName, userName, password, wmiQuery, new Vector<>(), scriptName);
					if (scriptOut.get("ErrorMsg") != null) {
						vectorOuput.add((String) scriptOut.get("ErrorMsg"));
					} else {
						vectorOuput = convertTabularDataToVector(scriptOut);
					}
				} else {
					// Scalar output is a flat Properties that becomes "key = value" lines.
					Properties scriptOut = wmiDC.getData(hostName, userName, password, wmiQuery, new Vector(), scriptName, true);
					if (scriptOut.getProperty("ErrorMsg") != null) {
						vectorOuput.add(scriptOut.getProperty("ErrorMsg"));
					} else {
						vectorOuput = convertStringPropsToVector(scriptOut);
					}
				}
				
				AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: WMI Query : "+wmiQuery+" :: Full output after parsing : "+vectorOuput.toString());
				
				return vectorOuput;
	
			} else  if("wmiQueryExecuter.vbs".equals(scriptName) || "ADReplicationData.vbs".equals(scriptName)) {
								
				// Both script types take the monitor's connection details in the key names the
				// configurable collectors expect.
				Properties props = new Properties();
				props.put("HostName", hostName);
				props.put("UserName", userName);
				props.put("Password", password);
				String kerberos = hostProp.getProperty("kerberos_status");
				if(kerberos != null && "true".equals(kerberos)) {
					props.put("kerberos_status", kerberos);
				}
				
				 // Active Directory replication data comes back as marked-up text and is converted
				 // with convertConfDataToVector.
				 if("ADReplicationData.vbs".equals(scriptName)) {
					
					ADDataCollector addc = new ADDataCollector();
					// A resource ID of "0" is passed because this check is not tied to a stored
					// monitor.
					props.setProperty("resourceid", "0");
					String scriptOutput = addc.getADReplicationStatus(props);
					
					vectorOuput = convertConfDataToVector(scriptOutput);
					
					AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: Full output after parsing : "+vectorOuput.toString());
					
					return vectorOuput;
				}
				 
				if ("wmiQueryExecuter.vbs".equals(scriptName)) {
					// Here wmiQuery carries the monitor type, which WMIconfUtil uses to select its
					// query set.
					props.put("monitorType", wmiQuery);
					JSONObject jsonOutput =  new JSONObject();
					WMIconfUtil wmiUtil = new WMIconfUtil();
					
					// The attribute details for this type are loaded from its XML on first use,
					// when the cache does not have them yet.
					if("AXSqlServer".equals(wmiQuery) &&  AMAttributesCache.getWMIQueryClassDetails(wmiQuery) == null) {
						EventLogUtil.mapScalarandTabularattributes("AXSqlServer.xml", wmiQuery, false);
					}
										
					HashMap<String, String> wmiOutputData = wmiUtil.collectWMIData(props);
					
					// WMIconfUtil writes its argument string into props; the first value per type
					// is kept so the displayed command can show it.
					String args = props.getProperty("Arguments passed");
					
					// Only the first recorded arguments per type are stored; later runs do not
					// update them.
					if(args != null && !argsPassed.containsKey(wmiQuery)) {
						argsPassed.put(wmiQuery, args);
					}
						
					if(wmiOutputData != null) {
						if(wmiOutputData.containsKey("ErrorMsg")) {
							vectorOuput.add(wmiOutputData.get("ErrorMsg"));
						} else {
							String wmiData = wmiOutputData.get("Output");
							try {
								if(wmiData != null){
									// Output is a JSON object keyed by WMI class name, which
									// convertJsonDataToVector walks using the cached class
									// details.
									jsonOutput = new JSONObject(wmiData);
									vectorOuput = convertJsonDataToVector(jsonOutput, wmiQuery);
								}
							} catch (JSONException jse) {				
								jse.printStackTrace();				
							}
						}
					}
					
					AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: Monitor Type : "+wmiQuery+" :: Full output after parsing : "+vectorOuput.toString());
					
					return vectorOuput;
				}
				
			} else if ("iisAppPoolList.vbs".equals(scriptName)) {

				IISServerDataCollector iisDC = new IISServerDataCollector();
				JSONObject vbsJson = iisDC.fetchIISVbsScriptData(hostName, userName, password);
				String scriptOutput = iisDC.fetchIISApplicationPoolData(vbsJson);
				
				vectorOuput = convertConfDataToVector(scriptOutput);
				
				AMLog.info("SelfHelpToolsUtil :: getScriptOuptut :: Script : "+scriptName+" :: Full output after parsing : "+vectorOuput.toString());
				
				return vectorOuput;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			AMLog.debug("SelfHelpToolsUtil :: getScriptOuptut :: Exception occurred while fetching the data for "+scriptName+" and "+wmiQuery+" :: Error : "+e.getMessage());
		}
		
		// Reached when the script name is not recognised or when any branch threw.
		vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.output"));
				
		return vectorOuput;
	}
	

	public static Vector<String> convertStringPropsToVector(Properties outputAsProps) {

		// Each property becomes "key = value\n", in the Properties' own enumeration order.
		Vector<String> toReturn = new Vector<>();

		try {
			Enumeration<?> e = outputAsProps.propertyNames();
			while( e.hasMoreElements()) {
				// Keys are cast to String, so a non-String key throws and ends the loop, leaving
				// the lines gathered so far.
				String key = (String)e.nextElement();
				toReturn.add(key + " = " + outputAsProps.getProperty(key) + "\n");
			}

		} catch (Exception e) {
			e.printStackTrace();

			AMLog.debug("SelfHelpToolsUtil :: convertStringPropsToVector :: Exception occurred while converting String data to vector :: Raw data : "+outputAsProps.toString()+" :: Error : "+e.getMessage());
			
		}

		return toReturn;
	}	

	public static Vector<String> convertTabularDataToVector(Hashtable scriptOut) {
		// Turns instance-to-attributes tables into pipe-separated text rows. The column set is
		// fixed by the first instance read.
		Vector<String> toReturn=new Vector<String>();
		ArrayList<String> attrsInOrder=new ArrayList<String>();
		Enumeration<?> e=scriptOut.keys();
		while (e.hasMoreElements()) { // Processing Each instance row
			String instancename=(String)e.nextElement();
			Hashtable singleInstance=(Hashtable)scriptOut.get(instancename);
			StringBuilder rowData=new StringBuilder();
			// The header is built once. "Name" comes first when present, then the other keys, e.g.
			// Name, State, PID give "Name | State | PID ".
			if(attrsInOrder.size()<=0) { // Prepare header information
				StringBuilder header=new StringBuilder();
				Set<String> keys=singleInstance.keySet();
				if(keys.contains("Name")) {
					header.append("Name |");
					attrsInOrder.add("Name");
				}
				for (String key : keys) {
					if(!"Name".equals(key)) {
						header.append(" "+key+" |");
						attrsInOrder.add(key);
					}
				}
				// Drops the trailing "|" left after the last column.
				toReturn.add(header.substring(0,header.length()-1));
			}
			// Each instance fills the same column order, so a key that only later instances have
			// is never shown.
			for(int i=0;i<attrsInOrder.size();i++) { // Prepare data row
				try {
					String key=attrsInOrder.get(i);
					// A missing value becomes "-", e.g. a row without PID gives "w3\t| Started\t|
					// -".
					String value=(singleInstance.get(key)!=null)?(String)singleInstance.get(key):"-"; // Replacing null with hyphen
					rowData.append(value);
					// The separator is not added after the last column, so rows end in a value
					// rather than "\t| ".
					if(i<attrsInOrder.size()-1) {
						rowData.append ("\t| ");
					}
				}catch(Exception exc) {
					exc.printStackTrace();
					AMLog.debug("SelfHelpToolsUtil :: convertTabularDataToVector :: Exception occurred while adding tabular data in vector format :: Error "+exc.getMessage());
				}
			}
			toReturn.add(rowData.toString());
		}
		return toReturn;
	}
	
	public static Vector<String> convertJsonDataToVector(JSONObject jsonOutput, String monType) {
		// For each query class cached for the monitor type, emits a class title, then scalar
		// "label (display) = value" lines, a tabular header with rows, or a fixed service table,
		// with a tab line between classes.
		Vector<String> vectorOuput=new Vector<String>();
		try {
			// The property-value conversion maps are keyed by "classId_attribute" and turn raw WMI
			// codes into readable text.
			HashMap<String,HashMap<String,String>> WMIQueryDetails=AMAttributesCache.getWMIQueryClassDetails (monType);
			HashMap<String,HashMap<String,String>> WMIPropValueConversion=AMAttributesCache.getWMIPropValueConversion(monType);
			Iterator it = WMIQueryDetails.entrySet().iterator();
			String[] wmiCols=null;
			while (it.hasNext()) { // Processing JSON data for each individual query
				Map.Entry pairs = (Map.Entry)it.next();
				String classId=(String)pairs.getKey();
				HashMap<String,String> classProps=(HashMap)pairs.getValue();
				JSONArray tabledetails=null;
				// Data is looked up under Classname first and then AltClassname; when neither is
				// present, both names are listed as having no data and the class is skipped.
				String className=classProps.get("Classname");
				try {
					tabledetails=jsonOutput.getJSONArray(className);
				}catch(Exception e) {
					try {
						tabledetails=jsonOutput.getJSONArray(classProps.get("AltClassname"));
					}catch(Exception exc) {
						vectorOuput.add (className+":");
						vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.data"));
						vectorOuput.add ("\t");
						vectorOuput.add (classProps.get("AltClassname")+":");
						vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.data"));
						vectorOuput.add ("\t");
						continue;
					}
					// From here on the title shows the alternate name that actually held the data.
					className=classProps.get("AltClassname");
				}
				vectorOuput.add(className);
				vectorOuput.add("\t");
				String columns=classProps.get("Classproperty");
				// Classproperty with its first and last characters stripped and split on commas
				// gives one label per attribute, e.g. "[A,B]" gives labels A and B.
				wmiCols=columns.substring(1,columns.length()-1).split(",");
				// SCALAR classes read only the first object of the first row.
				if ("SCALAR".equalsIgnoreCase(classProps.get("Group"))) { // If it is a query type of scalar
					JSONObject eachattribute = null;
					JSONArray jsonarr1 = null;
					int length = tabledetails.length();
					if (length > 0) {
						// Each row is itself an array whose first object holds the attribute
						// values.
						jsonarr1 = tabledetails.getJSONArray(0);
						eachattribute = jsonarr1.getJSONObject(0);
						int i=0;
						ArrayList<String> ConfColumns=AMAttributesCache.getWMIClassAttributes (monType, classId);
						for (String attribute : ConfColumns) { // Add data row by row
							String value=eachattribute.optString(attribute);
							if(!"".equals(value)) {
								// A raw value with a conversion entry is replaced, e.g. a code "2"
								// mapped to "Running"; values without an entry stay as they are.
								if(WMIPropValueConversion.get (classId +"_"+attribute)!=null) {
									HashMap<String,String> propvalues=WMIPropValueConversion.get (classId +"_"+attribute);
									if(propvalues.containsKey(value)) {
										value=propvalues.get(value);
									}
								}
								// The label index advances with the attribute list, so
								// Classproperty must list at least as many labels as the cache has
								// attributes.
								vectorOuput.add(wmiCols[i++]+getConfAttributeDisplayName(attribute,monType)+" = "+value);
							}else {
								vectorOuput.add(wmiCols[i++]+getConfAttributeDisplayName(attribute,monType)+" = "+FormatUtil.getString("am.webclient.selfhelp.no.data"));
							}
						}
					}else {
						vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.data"));
					}
				}else if("TABULAR".equalsIgnoreCase(classProps.get("Group"))) { // If it is a query type of tabular
					JSONObject rowdetails=null;
					JSONArray eachrow = null;
					if(tabledetails!=null) {
						int length=tabledetails.length();
						if (length>0) {
							eachrow = tabledetails.getJSONArray(0);
							rowdetails=eachrow.getJSONObject(0);
							ArrayList<String> availtabcolums= AMAttributesCache.getWMIClassAttributes (monType, classId);
					    	StringBuilder headerData=new StringBuilder();
					    	// The header pairs each label with its display name, e.g. "A (Id) | B
					    	// (State) |", trimmed at the last "|" below.
					    	headerData.append(wmiCols[0]+getConfAttributeDisplayName (availtabcolums.get(0),monType)+" |");
					    	
					    	for (int i = 1; i < availtabcolums.size(); i++) {
					    		headerData.append(" "+wmiCols[i]+getConfAttributeDisplayName (availtabcolums.get(i),monType)+" |");
					    	}
					    	vectorOuput.add(headerData.substring(0, headerData.lastIndexOf("|")));
					    	// Records the first-column values already shown, so a repeated one
					    	// gets "_" plus dupCount appended before being recorded.
					    	ArrayList<String> rowFirstCol=new ArrayList<String>(); // Duplication check on first column
					    	for (int i = 0; i < length; i++) { // Add data row by row
								StringBuilder rowData=new StringBuilder();
								eachrow = tabledetails.getJSONArray(i);
					    		rowdetails = eachrow.getJSONObject(0);
								if (rowdetails!=null) {
									Iterator<String>attriter = availtabcolums.iterator();
									String value=null;
									int colindex=0;
									int dupCount=0;
									while (attriter.hasNext()) {
										try {
											String attribute = attriter.next();
											// This get throws JSONException for an absent column
											// before the cast runs, which sends control to the
											// catch below.
											rowdetails.get(attribute);
											value=(String)rowdetails.get(attribute);
											// Only the first column is checked for repeats, since
											// it serves as the row's identity.
											if(colindex==0) {
												if(rowFirstCol.contains(value)) { // If value already exists then add appropriate suffix
													value=value+"_"+dupCount;
													dupCount++;
												}
												rowFirstCol.add (value);
											}
											if(WMIPropValueConversion.get (classId +"_"+attribute)!=null) {
												HashMap<String,String> propvalues=WMIPropValueConversion.get (classId +"_"+attribute);
												if(propvalues.containsKey(value)) {
													value=propvalues.get(value);
												}
											}
										}catch(JSONException e) { // A row may not have every column; the missing value is shown as a hyphen
											value="-";
										}
										rowData.append(" "+value+" |");
										colindex++;
									}
									vectorOuput.add(rowData.substring(0, rowData.lastIndexOf("|")));
								}
							}
						}
					}
				}else if("SERVICE".equalsIgnoreCase(classProps.get("Group"))) { // If it is a query type of service
					JSONObject rowdetails=null;
					JSONArray eachrow = null;
					if(tabledetails!=null) {
						int length=tabledetails.length();
						// SERVICE classes always use these five columns, whatever the cached
						// attributes are.
						vectorOuput.add("Name | StartMode | State | Status | Started");
						if(length>0) {
							for(int i=0;i<length;i++) { // Add data row by row
								eachrow = tabledetails.getJSONArray(i);
					    		rowdetails = eachrow.getJSONObject(0);
					    		if (rowdetails!=null) {
					    			String name="";
									try {
										// The name comes from Name, then DisplayName, then
										// "Service Name"; only the last one goes through value
										// conversion.
										if(rowdetails.has("Name")) {
											name=(String)rowdetails.get("Name");
										}else if(rowdetails.has("DisplayName")) {
											name=(String)rowdetails.get("DisplayName");
										}else if(rowdetails.has("Service Name")) {
											name=(String)rowdetails.get("Service Name");
											if(WMIPropValueConversion.get (classId +"_Service Name")!=null) {
												HashMap<String,String> propvalues=WMIPropValueConversion.get (classId +"_Service Name");
												if(propvalues.containsKey(name)) {
													name=propvalues.get(name);
												}
											}
										}
										// A row missing any of StartMode, State, Status or Started
										// throws and is left out, while the other rows still
										// print.
										StringBuilder rowData=new StringBuilder();
										rowData.append(name+" |");
										rowData.append(" "+(String)rowdetails.get("StartMode")+" |");
										rowData.append(" "+(String)rowdetails.get("State")+" |");
										rowData.append(" "+(String)rowdetails.get("Status")+" |");
										rowData.append(" "+(String)rowdetails.get("Started"));
										vectorOuput.add(rowData.toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
					    		}
							}
						}
					}
				}
				// A tab line separates each class block from the next.
				vectorOuput.add("\t");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("SelfHelpToolsUtil :: convertJsonDataToVector :: Exception occurred while converting JSON data to conf format for "+monType+" :: JSON data : "+jsonOutput.toString()+"Error : "+e.getMessage());
		}
		return vectorOuput;
	}
	
	public static String getConfAttributeDisplayName(String attribute,String monType) {
		// Returns " (Localized name)" for an attribute that has a display name, or "" so the
		// caller can append it unconditionally.
		String output="";
		try {
			// Attributes are looked up in upper case in the monitor configuration.
			String attrDisplayName=ConfMonitorConfiguration.getInstance().getAttributeDisplayName (monType,attribute.toUpperCase());
			// An empty value and the literal text "null" are both treated as having no display
			// name.
			if(attrDisplayName!=null && !"".equals(attrDisplayName) && !"null".equalsIgnoreCase(attrDisplayName)) {
				output=" ("+FormatUtil.getString(attrDisplayName)+")";
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("SelfHelpToolsUtil :: getConfAttributeDisplayName :: Exception occurred while getting the display name for conf attribute :: Monitor : "+monType+" :: Attribute : "+attribute+" :: Error : "+e.getMessage());
		}
		return output;
	}
	
	public static Vector<String> convertConfDataToVector(String scriptOutput){
		// Splits script output into lines. A section start marker becomes the section title
		// wrapped in tab lines, and an end marker becomes a tab line.
		Vector<String> vectorOuput=new Vector<String>();
		try {
			// Blank output gives a single "no output" line; null output throws, is logged, and
			// returns an empty vector.
			if(scriptOutput.trim().isEmpty()) {
				vectorOuput.add(FormatUtil.getString("am.webclient.selfhelp.no.output"));
			}else {
				String [] allLines=scriptOutput.split("\n");
				for(String eachLine:allLines) { // Add data row by row
					// End markers are checked first, so a line holding both markers counts as an
					// end.
					if(eachLine.contains(" ends-->")) {
						vectorOuput.add ("\t");
					}else if(eachLine.contains(" starts-->")) {
						vectorOuput.add ("\t");
						// The title is the text from index 9 up to the marker, so start lines
						// carry nine leading characters before the title.
						vectorOuput.add (eachLine.substring(9,eachLine.indexOf(" starts-->")));
						vectorOuput.add ("\t");
					}else {
						vectorOuput.add (eachLine);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("SelfHelpToolsUtil :: convertConfDataToVector :: Exception occurred while converting conf data to vector format for individual scripts :: Script output : "+scriptOutput+" :: Error : "+e.getMessage());
		}
		return vectorOuput;
	}
	
	public static void initilizeURLDebugMonitorData() {
		// Steps run in order inside one try: read the XML, parse the monitor types, load URL
		// credentials, load SAML names. The first failure skips everything after it.
		try {
			SelfHelpToolsUtil.readURLResourceFile();
			if(urlDebugDoc.hasChildNodes()) {
				SelfHelpToolsUtil.parseURLDebugDocument();
			}
			CredentialManagerUtil credUtil=new CredentialManagerUtil();
            JSONArray credDetails=credUtil.getCredentialsOfType("UrlMonitor");
            // The credential map is replaced, not merged, so credentials deleted since the last
            // load disappear.
            urlCredential=new HashMap<Long, String>();
            for(int j=0;j<credDetails.length();j++){
                JSONObject obj=(JSONObject)credDetails.get(j);
                urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
            }
            JSONObject samlData=SAMLAuthenticatorUtil.getSAMLConfigurationNameListForAdmin();
            Iterator<String> keys = samlData.keys();
    		while(keys.hasNext()) {
    		    String key = keys.next();        
    		    // The SAML result maps name to ID, and it is stored inverted as ID to name.
    		    samlDetails.put(samlData.getLong(key), key);
    		}
		} catch (Exception e) {
			AMLog.debug("URL Debug Tool : Error while initializing URL Monitor credential :"+e.getLocalizedMessage());
		}
	}
	
	public static void readURLResourceFile()
	{
		try
		{
			// This path is rooted at NmsUtil.AIM_ROOT, not at the webnms.rootdir property the WMI
			// path uses.
			File file = new File(URLDEBUG_RESOURCE_FILENAME);
			DocumentBuilder db = AMSecurityUtil.getDocumentBuilder(false,true,false,true);
			ErrorHandler eh = new SAXErrorHandler();
			db.setErrorHandler(eh);
			urlDebugDoc = db.parse(file);
		}
		catch ( Exception e ) {
			e.printStackTrace ();
			AMLog.debug ("URL Debug Tool: Error in parsing Resource file: "+e.getMessage ());
		}
	}
	
	public static void parseURLDebugDocument() {
		// Collects every MONITOR-TYPE Name anywhere in the document, then fills the type maps and
		// the per-type monitor lists.
		String typeName=null;
		List<String> typeNames= new ArrayList<String>();
		try {
			urlDebugDoc.getDocumentElement ().normalize ();
			NodeList nlist = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
			for ( int i=0; i<nlist.getLength(); i++ ) {
				Node node = nlist.item(i);
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					Element element = (Element) node;
					typeName = element.getAttribute("Name");
					typeNames.add(typeName);
				}
			}
			// getMonitorNames must run before getMonitorDisplayNames, because the latter keys its
			// map through monitorTypesAll.
			if(!typeNames.isEmpty()) {
				getMonitorNames (typeNames);
				getMonitorDisplayNames (typeNames);
			}
		}catch ( Exception e ) {
			AMLog.debug ("URL Debug Tool: error in parsing Resource file (Monitor types): "+e.getMessage ());
			e.printStackTrace ();
		}
	}
	
	public static void getMonitorNames(List<String> monitorTypeName) {
		// Holds the types marked isAPI="false"; they are excluded from monitorTypes but still go
		// into monitorTypesAll.
		HashMap<String, String> map = new HashMap <String, String>(); 
		monitorTypes = new LinkedHashMap<String,String>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			urlDebugDoc.getDocumentElement ().normalize ();
			NodeList nlist = urlDebugDoc.getElementsByTagName ("MONITOR-TYPE");
			for ( int i=0; i<nlist.getLength(); i++ ) {
				Node node = nlist.item(i);
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					Element element = (Element) node;
					// Only the exact value "false" counts; a missing isAPI attribute reads as ""
					// and the type is treated like an API type.
					if(element.getAttribute("isAPI").equals ("false")) {
						map.put(element.getAttribute("Name"),element.getAttribute("Name"));
					}
				}
			}
			String query="select DISPLAYNAME,RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE IN (";
			// Builds a quoted IN list from the XML names, e.g. [A, B] gives "IN ('A','B')".
			String typeName="'"+ StringUtils.join(monitorTypeName, "','")+"'";
			query=query+typeName+")";
			rs=AMConnectionPool.executeQueryStmt (query);
			while(rs.next()) {
				// Types not in the exclusion map, which means API types, are the ones offered in
				// monitorTypes.
				if(!map.containsKey (rs.getString(2))) {
					monitorTypes.put (rs.getString(2),rs.getString(1));
				}
				// Every type found in the database is recorded here for display-name lookups.
				monitorTypesAll.put (rs.getString(2),rs.getString(1));
			}
		}catch ( Exception e ) {
			e.printStackTrace ();
			AMLog.debug ("URL Debug Tool: Error in getting display name of monitor type: "+e.getMessage ());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt (rs, ps);
		}
	}
	
	public static void getMonitorDisplayNames(List<String> monitorTypeName) {
		String monitorName=null;
		String displayName=null;
		String query="Select DISPLAYNAME,RESOURCEID from AM_ManagedObject where TYPE = ?";
		// Rebuilt from scratch for each call, with one inner map of resource ID to display name
		// per type.
		displayNamesWithTypes = new LinkedHashMap<String, LinkedHashMap<Long, String>>();
		LinkedHashMap<Long, String > displayNamesWithId = new LinkedHashMap<Long,String> ();
		for(int i=0;i<monitorTypeName.size ();i++) {
			PreparedStatement ps = null;
			ResultSet rs=null;
			try {
				monitorName=monitorTypeName.get(i);
				// On an admin server the monitors are not queried, and every type maps to the
				// same, still empty, inner map.
				if(EnterpriseUtil.isAdminServer()) {
					displayNamesWithTypes.put (monitorTypesAll.get(monitorName), displayNamesWithId);
					continue;
				}
				ps=AMConnectionPool.getPreparedStatement (query);
				ps.setString (1, monitorName);
				rs=AMConnectionPool.executeQuery (ps);
				while(rs.next()) {
					displayName=rs.getString(1);
					long resourceId=rs.getLong(2);
					displayNamesWithId.put(resourceId,displayName);
				}
				displayNamesWithTypes.put (monitorTypesAll.get(monitorName), displayNamesWithId);
				// A fresh inner map is started only after a successful type, so each type gets its
				// own list.
				displayNamesWithId=new LinkedHashMap<Long,String> ();
			}catch ( Exception e ) {
				e.printStackTrace ();
				AMLog.debug ("URL Debug Tool: Error in getting display name of monitor: "+e.getMessage ());
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}
	
	public static void getCredential(String type) {
		// Replaces the shared credential map with the credentials of the given type.
		urlCredential = new HashMap<Long,String>();
		ResultSet rs=null;
		PreparedStatement ps=null;
		try {
			String query="select NAME,CREDENTIALID from CREDENTIALMANAGER where TYPE=?";
			ps=AMConnectionPool.getPreparedStatement (query);
			ps.setString (1, type);
			rs=AMConnectionPool.executeQuery (ps);
			while(rs.next()) {
				urlCredential.put(rs.getLong("CREDENTIALID"),rs.getString("Name"));
			}
		} catch (Exception e) {
			AMLog.debug ("URL Debug Tool: Error in getting credential name of URL: "+e.getMessage ());
			e.printStackTrace ();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	public static Map<String, String> getOAUTHNamesAndIDs (){
		// Provider ID to provider name, in the order the database returns them.
		Map<String,String> oauthDetails=new LinkedHashMap<String,String> ();
		ResultSet rs=null;
		try {
			String query="select PROVIDERID,PROVIDERNAME from AM_OAUTHPROVIDER";
			rs=AMConnectionPool.executeQueryStmt (query);
			while(rs.next()) {
				oauthDetails.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			AMLog.debug ("URL Debug Tool: Error in getting credential name of URL: "+e.getMessage ());
			e.printStackTrace ();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return oauthDetails;
	}
	
	public static Map<String, String> getWebTokenNamesAndIDs (){
		Map<String,String> webtokenDetails=new LinkedHashMap<String,String> ();
		ResultSet rs=null;
		try {
			String query="select TOKENID,TOKENNAME from AM_WEB_TOKEN_DETAILS";
			rs=AMConnectionPool.executeQueryStmt (query);
			while(rs.next()) {
				webtokenDetails.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			AMLog.debug ("URL Debug Tool: Error in getting credential name of URL: "+e.getMessage ());
			e.printStackTrace ();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return webtokenDetails;
	}
	
	public static Properties getCredentialDetails(long credId) {
		// Returns the stored fields of one credential; callers read them under the attribute names
		// given in the monitor type's ARGUMENTS element.
		Properties cred = new Properties();
		try {
			CredentialManagerUtil credUtil=new CredentialManagerUtil ();
			cred=credUtil.rowNameVsValue (credId);
		} catch (Exception e) {
			e.printStackTrace ();
			AMLog.debug ("URL Debug Tool: Error is getting credential details: "+e.getMessage ());
		}
		return cred;
	}

	/**
	 * The URL-debug getters return live shared maps that reflect the last initialisation or form
	 * load.
	 */
	public static Map<String, String> getMonitorTypes() {
		return monitorTypes;
	}

	public static Map<String, String> getMonitorTypesAll() {
		return monitorTypesAll;
	}

	public static LinkedHashMap<String, LinkedHashMap<Long, String>> getMonitorNameWithTypes(){
		return displayNamesWithTypes;
	}
	public static Map<Long, String> getCredentialNames() {
        return urlCredential;
    }
	public static Map<Long, String> getSamlDetails() {
        return samlDetails;
    }

	public static Boolean checkDCType(String monitorName, Boolean isType) {
		// Returns true only when the type's MONITOR-TYPE element has isAPI="true". An unknown
		// type, an unknown resource or a non-numeric ID gives false.
		String typeName = null;
		String query = "select TYPE from AM_ManagedObject where RESOURCEID = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		// With isType true, monitorName is already a type name; otherwise it is a resource ID
		// whose TYPE is looked up.
		if (isType) {
			typeName = monitorName;
		} else {
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1, Long.parseLong(monitorName));
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					typeName = rs.getString("TYPE");
				}
			} catch (Exception e) {
				AMLog.debug("URL Debug Tool: error in getting type name for monitor: checkDCType: " + e.getMessage());
			}
		}
		try {
			urlDebugDoc.getDocumentElement().normalize();
			NodeList typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
			for (int i = 0; i < typeNodes.getLength(); i++) {
				Node node = typeNodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// The first MONITOR-TYPE whose Name matches decides the answer.
					if (element.getAttribute("Name").equals(typeName)) {
						if (element.getAttribute("isAPI").equals("true")) {
							return true;
						}
						return false;
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("URL Debug Tool: error is parsing xml document: checkDCType: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	/**
	 * Pass-through to getFormField, which does all the work.
	 */
	public static String initilizeUrlDebugFormData(String resourceId, String monitorType, Boolean dcType, Boolean isNew) {
		String formField = null;
		formField = getFormField(resourceId, monitorType, dcType, isNew);
		return formField;
	}

	public static Map<String, String> getArguments(String monitorType) {
		// Returns every attribute of the first ARGUMENTS element under the matching type, e.g.
		// Host="HOST" gives "Host" to "HOST"; the values name database columns or credential
		// fields.
		Map<String, String> args = new HashMap<String, String>();
		urlDebugDoc.getDocumentElement().normalize();
		NodeList typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
		for (int i = 0; i < typeNodes.getLength(); i++) {
			Node typeNode = typeNodes.item(i);
			if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
				Element typeElement = (Element) typeNode;
				String name = typeElement.getAttribute("Name");
				if (monitorType.equals(name)) {
					// This method has no catch, so a missing type yields an empty map and DOM
					// errors reach the caller.
					NodeList argNodes = typeElement.getElementsByTagName("ARGUMENTS");
					Element argElement = (Element) argNodes.item(0);
					NamedNodeMap nmap = argElement.getAttributes();
					for (int j = 0; j < nmap.getLength(); j++) {
						Node attrNode = nmap.item(j);
						args.put(attrNode.getNodeName(), attrNode.getNodeValue());
					}
				}
			}
		}
		return args;
	}

	public static String getFormField(String resourceId, String monitorType, Boolean dcType, Boolean isNew) {
		// Describes an edit form as a JSON string of parallel arrays: argName (label, "*" for
		// required), argType (widget), idName (field ID) and data (current values), with API and
		// credential lists beside them.
		NodeList typeNodes = null, argNodes = null;
		Node typeNode = null, argNode = null;
		JSONArray argName = new JSONArray();
		JSONArray argType = new JSONArray();
		JSONArray idName = new JSONArray();
		JSONArray data = new JSONArray();
		JSONArray apiId = new JSONArray();
		JSONObject credentials = new JSONObject();
		List<String> apiName = new ArrayList<String>();
		JSONObject formData = new JSONObject();
		String formField = null;
		String typeName = null;
		String nullString = null;
		try {
			// API-type monitors get a host and port form built from the type's ARGUMENTS
			// attributes.
			if (dcType) {
				urlDebugDoc.getDocumentElement().normalize();
				typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
				for (int i = 0; i < typeNodes.getLength(); i++) {
					typeNode = typeNodes.item(i);
					if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
						Element typeElement = (Element) typeNode;
						typeName = typeElement.getAttribute("Name");
						if (monitorType.equals(typeName)) {
							argNodes = typeElement.getElementsByTagName("ARGUMENTS");
							argNode = argNodes.item(0);
							Element argElement = (Element) argNode;
							// Only types whose ARGUMENTS have Host or Port build a form here;
							// otherwise formField stays null.
							if (argElement.hasAttribute("Host") || argElement.hasAttribute("Port")) {
								if (argElement.hasAttribute("Host")) {
									// Each push adds one entry to all three arrays, which keeps
									// them the same length.
									argName.put("hostname*");
									argType.put("input-text");
									idName.put("Host");
								}
								if (argElement.hasAttribute("Port")) {
									argName.put("port*");
									argType.put("input-text");
									idName.put("Port");
								}
								if (argElement.hasAttribute("SSL")) {
									argName.put("ssl");
									argType.put("input-checkbox");
									idName.put("ssl");
								}
								// A CredType attribute offers stored credentials of that type, and
								// direct Username and Password fields are offered only when there
								// is no CredType.
								if (argElement.hasAttribute("CredType")) {
									argName.put("credential");
									argType.put("amcredential");
									idName.put("credname");
									CredentialManagerUtil credUtil = new CredentialManagerUtil();
									JSONArray credDetails = credUtil.getCredentialsOfType(argElement.getAttribute("CredType"));
									urlCredential = new HashMap<>();
									for (int j = 0; j < credDetails.length(); j++) {
										JSONObject obj = (JSONObject) credDetails.get(j);
										urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
									}
									credentials = new JSONObject(getCredentialNames());
								} else if (argElement.hasAttribute("Username") && argElement.hasAttribute("Password")) {
									argName.put("username");
									argType.put("input-text");
									idName.put("Username");
									argName.put("password");
									argType.put("input-password");
									idName.put("Password");
								}
								// Existing monitors also get their stored host and port in form
								// order.
								if (!isNew) {
									data = getFormData(resourceId, dcType);
								}
								// Fills apiId in place while returning the display names.
								apiName = getAPIDisplayNamesAndId(monitorType, apiId);
								// pad data so every form field has a value
								while (data.length() < argName.length()) {
									// For example, four fields with two stored values get two null
									// entries, so index i in data lines up with argName[i].
									data.put(nullString);
								}
								formData.put("argName", argName);
								formData.put("argType", argType);
								formData.put("idName", idName);
								formData.put("data", data);
								formData.put("apiNames", apiName);
								formData.put("apiId", apiId);
								formData.put("credential", credentials);
								formField = formData.toString();
								return formField;
							}
						}
					}
				}
			} else if (monitorType.equals("UrlMonitor") && resourceId.equals("#") || "UrlMonitor".equalsIgnoreCase(getMonitorType(resourceId))) {
				if (!isNew) {
					data = getFormData(resourceId, dcType);
				}
				formData.put("argName", argName);
				formData.put("argType", argType);
				formData.put("idName", idName);
				formData.put("apiNames", apiName);
				formData.put("data", data);
				formField = formData.toString();
			} else if (monitorType.equals("RESTAPIMonitor") && resourceId.equals("#") || "RESTAPIMonitor".equalsIgnoreCase(getMonitorType(resourceId))) {
				// Only the field ID is set, while argName stays empty, so this form is driven by
				// its own page rather than by the generic field arrays.
				idName.put("RESTAPIURL");
				if (!isNew) {
					data = getFormData(resourceId, dcType);
				}
				formData.put("argName", argName);
				formData.put("idName", idName);
				formData.put("data", data);
				formData.put("formDivId", "RestAPINewPageDIV");
				formData.put("oauthDetails", getOAUTHNamesAndIDs());
				formData.put("webtokenDetails", getWebTokenNamesAndIDs());
				formData.put("oauthKey", "restapioauthlist");
				formData.put("webtokenKey","restapiwebtokenlist");
				formData.put("helpcardid","restapihelpcard");
				CredentialManagerUtil credUtil = new CredentialManagerUtil();
				JSONArray credDetails = credUtil.getCredentialsOfType("RESTAPIMonitor");
				urlCredential = new HashMap<>();
				for (int j = 0; j < credDetails.length(); j++) {
					JSONObject obj = (JSONObject) credDetails.get(j);
					urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
				}
				formData.put("credDetails", urlCredential);
				formData.put("credKey", "restapicredlist");
				formField = formData.toString();
			} else {
				// Any other type builds a URL form from its ARGUMENTS element, using the given
				// type for a new monitor or the stored type for an existing one.
				String type = null;
				if (isNew) {
					type = monitorType;
				} else {
					type = getMonitorType(resourceId);
				}
				urlDebugDoc.getDocumentElement().normalize();
				typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
				for (int i = 0; i < typeNodes.getLength(); i++) {
					typeNode = typeNodes.item(i);
					if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
						Element typeElement = (Element) typeNode;
						typeName = typeElement.getAttribute("Name");
						if (type.equals(typeName)) {
							argNodes = typeElement.getElementsByTagName("ARGUMENTS");
							argNode = argNodes.item(0);
							Element argElement = (Element) argNode;
							// The URL field is a required text area.
							if (argElement.hasAttribute("URL")) {
								argName.put("urlAddress*");
								argType.put("textarea-null");
								idName.put("UrlAddress");
							}
							if (argElement.hasAttribute("CredType")) {
								argName.put("credential");
								argType.put("amcredential");
								idName.put("credname");
								CredentialManagerUtil credUtil = new CredentialManagerUtil();
								JSONArray credDetails = credUtil.getCredentialsOfType(argElement.getAttribute("CredType"));
								urlCredential = new HashMap<>();
								for (int j = 0; j < credDetails.length(); j++) {
									JSONObject obj = (JSONObject) credDetails.get(j);
									urlCredential.put((Long) obj.get("credID"), (String) obj.get("credName"));
								}
								credentials = new JSONObject(getCredentialNames());
							} else if (argElement.hasAttribute("Username") && argElement.hasAttribute("Password")) {
								argName.put("username");
								argType.put("input-text");
								idName.put("Username");
								argName.put("password");
								argType.put("input-password");
								idName.put("Password");
							}
						}
					}
				}
				// Stored values are fetched after the field list is known.
				if (!isNew) {
					data = getFormData(resourceId, dcType);
				}
				formData.put("argName", argName);
				formData.put("argType", argType);
				formData.put("idName", idName);
				formData.put("data", data);
				formData.put("apiNames", apiName);
				formData.put("apiId", apiId);
				formData.put("credential", credentials);
				formField = formData.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: Error in getting form data: " + e);
		}
		return formField;
	}

	public static JSONArray getFormData(String resourceId, Boolean dcType) {
		// Finds the resource-type ID, which names the arguments table, and the stored type of the
		// resource.
		String query = "select RESOURCETYPEID,RESOURCEID,TYPE from AM_ManagedResourceType,AM_ManagedObject where AM_ManagedObject.RESOURCEID = ? AND AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE";
		String hostName = null, port = null, typeName = null, tableName = "AM_ARGS_";
		String URL = null, hostorip = null;
		int portaddress = -1;
		ResultSet rs1 = null, rs2 = null;
		JSONArray formData = new JSONArray();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(resourceId));
			rs1 = AMConnectionPool.executeQuery(ps);
			if (rs1.next()) {
				int typeId = rs1.getInt("RESOURCETYPEID");
				int monitorId = rs1.getInt("RESOURCEID");
				typeName = rs1.getString("TYPE");
				// The type's ARGUMENTS attributes give the column names to read, e.g. Host="HOST"
				// means the host is in column HOST.
				Map<String, String> args = getArguments(typeName);
				if (dcType) {
					hostName = args.get("Host");
					port = args.get("Port");
				} else {
					URL = args.get("URL");
				}
				// For example, type ID 9 gives AM_ARGS_9.
				tableName = tableName + typeId;
				String chartoappend = DBQueryUtil.getSpecialCharToAppend();
				if (dcType) {
					// Column names are wrapped in the database's quote character, e.g. select
					// "HOST", "PORT" from AM_ARGS_9 where RESOURCEID = 5.
					query = "Select " + chartoappend + hostName + chartoappend + ", " + chartoappend + port + chartoappend + " from " + tableName + " where RESOURCEID = " + monitorId;
					rs2 = AMConnectionPool.executeQueryStmt(query);
					if (rs2.next()) {
						hostorip = rs2.getString(1);
						portaddress = rs2.getInt(2);
					}
					// No row leaves portaddress at -1, so the form shows "-1".
					port = String.valueOf(portaddress);
					formData.put(hostorip);
					formData.put(port);
				} else if (typeName.equalsIgnoreCase("UrlMonitor")) {
					// URL monitors keep their settings in AM_URL, keyed by the monitor ID.
					query = "Select URL,TIMEOUT,METHOD,QUERYSTRING,HEADERS,PAYLOADTYPE,SSLVERSION,USERID,CMVALUE,CREDENTIALDETAILS,CLIENTCERTNAME from AM_URL where URLID = ?";
					AMConnectionPool.closePreparedStatement(ps);
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setInt(1, monitorId);
					rs2 = AMConnectionPool.executeQuery(ps);
					if (rs2.next()) {
						// Values are placed in a fixed order (URL, timeout, method, payload type,
						// query string, headers, SSL version, credential ID, client cert, user,
						// credential mode) that the form relies on; note PAYLOADTYPE comes before
						// QUERYSTRING here.
						formData.put(rs2.getString(URL));
						formData.put(rs2.getInt("TIMEOUT"));
						formData.put(rs2.getString("METHOD"));
						formData.put(rs2.getString("PAYLOADTYPE"));
						formData.put(rs2.getString("QUERYSTRING"));
						formData.put(rs2.getString("HEADERS"));
						formData.put(rs2.getString("SSLVERSION"));
						formData.put(rs2.getString("CMVALUE"));
						formData.put(rs2.getString("CLIENTCERTNAME"));
						// A positive credential ID with mode "cm" shows the user name from the
						// credential manager; otherwise the USERID column is shown.
						long cmvalue = Long.parseLong(rs2.getString("CMVALUE"));
						if (cmvalue > 0 && rs2.getString("CREDENTIALDETAILS").equals("cm")) {
							Properties credDetails = getCredentialDetails(cmvalue);
							formData.put(credDetails.getProperty("username"));
						} else {
							formData.put(rs2.getString("USERID"));
						}
						formData.put(rs2.getString("CREDENTIALDETAILS"));
					}
				} else {
					// Other URL-style types read only the column named by their URL attribute.
					query = "select " + chartoappend + URL + chartoappend + " from " + tableName + " where RESOURCEID = " + monitorId;
					rs2 = AMConnectionPool.executeQueryStmt(query);
					if (rs2.next()) {
						URL = rs2.getString(1);
					}
					formData.put(URL);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in getting monitor data: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
			AMConnectionPool.closeResultSet(rs2);
		}
		return formData;
	}

	public static String getMonitorType(String resourceId) {
		String typeName = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// Returns null when the ID is not numeric or the resource does not exist.
			ps = AMConnectionPool.getPreparedStatement("Select TYPE from AM_ManagedObject where RESOURCEID = ?");
			ps.setLong(1, Long.parseLong(resourceId));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				typeName = rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("URL Debug Tool : Error in getting typeName for monitor " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return typeName;
	}

	public static List<String> getAPIDisplayNamesAndId(String monitorType, JSONArray apiId) {
		// Returns the type's API display names, localized, and adds the raw names to apiId.
		List<String> apiName = new ArrayList<String>();
		NodeList argNodes = null;
		Node argNode = null;
		String api = null;
		try {
			urlDebugDoc.getDocumentElement().normalize();
			NodeList typeNodes = urlDebugDoc.getElementsByTagName("MONITOR-TYPE");
			for (int i = 0; i < typeNodes.getLength(); i++) {
				Node typeNode = typeNodes.item(i);
				if (typeNode.getNodeType() == Node.ELEMENT_NODE) {
					Element typeElement = (Element) typeNode;
					if (monitorType.equals(typeElement.getAttribute("Name"))) {
						argNodes = typeElement.getElementsByTagName("ARGUMENTS");
						argNode = argNodes.item(0);
						Element argElement = (Element) argNode;
						// AllowCustomAPI, when present, comes first in apiName but is not added to
						// apiId, so apiName has one more entry than apiId.
						if (argElement.hasAttribute("AllowCustomAPI")) {
							api = argElement.getAttribute("AllowCustomAPI");
							apiName.add(api);
						}
						// Searches all API descendants of the type element, and only APIs with a
						// DisplayName are listed.
						argNodes = typeElement.getElementsByTagName("API");
						for (int j = 0; j < argNodes.getLength(); j++) {
							argNode = argNodes.item(j);
							argElement = (Element) argNode;
							if (argElement.hasAttribute("DisplayName")) {
								api = argElement.getAttribute("DisplayName");
								apiName.add(FormatUtil.getString(api));
								apiId.put(api);
							}
						}
						return apiName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in getting API Display names: " + e.getMessage());
		}
		return apiName;
	}


	public static JSONObject collectMonitorResult(Map<String, Object> argData, ArrayList<String> apiKey) {

		// Runs the URL debug check. With a "url" key it makes one request; with a "host" key it
		// makes one request per chosen API in parallel, or one request to the base address. The
		// result holds tableData, resultArgs, engApiNames and errorMsg, which stays "" here.
		JSONObject returnData = new JSONObject();
		JSONArray toReturn = new JSONArray();
		Map<String, String> debugArgs = new LinkedHashMap<String, String>();
		Map<String, String> engAPINames = new LinkedHashMap<String, String>();
		Map<String, String> apiNames = new LinkedHashMap<String, String>();
		String errorMsg = "";
		Properties proxyProps = new Properties();
		ArrayList<String> apiList = new ArrayList<String>();

		HashMap<String, Object> parsedUrl = new HashMap<String, Object>();

		List<Callable<LinkedHashMap<String, String>>> tasks = new ArrayList<Callable<LinkedHashMap<String, String>>>();
		List<Future<LinkedHashMap<String, String>>> result = new ArrayList<Future<LinkedHashMap<String, String>>>();
		List<LinkedHashMap<String, String>> tableData = new ArrayList<LinkedHashMap<String, String>>();
		// The "url" key takes precedence when both keys are present.
		if (argData.containsKey("url")) {
			try {
				// Defaults to 30 seconds when no valid timeout is supplied.
				int timeout = 30;
				String url = (String) argData.get("url");
				parsedUrl = parseURL(url);
				apiNames.put("0", url);
				engAPINames.put("0", url);
				debugArgs.put("urlAddress", url);
				debugArgs.put("proxyEnabled", "No");
				boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				// The proxy is used only when the request asks for it and global configuration
				// enables it, and the effective value is written back for parseResponse to read.
				if ((boolean) argData.get("useProxy") && isProxyRequired) {
					argData.put("useProxy", true);
					proxyProps = ProxyUtil.getProxyProps();
					debugArgs.put("proxyEnabled", "Yes");
				} else {
					argData.put("useProxy", false);
					debugArgs.put("proxyEnabled", "No");
				}

				try {
					int timeoutcheck = Integer.parseInt((String) argData.get("Timeout"));
					// Only 1 to 120 seconds is accepted, e.g. "45" gives 45 while "200" or "abc"
					// keep 30.
					if ((timeoutcheck > 0) && (timeoutcheck <= 120)) {
						timeout = timeoutcheck;
					} else {
						AMLog.info("URL Debug Tool : Invalid values found for Timeout from users : Setting default timeout 30 sec");
					}
				} catch (Exception e) {
					AMLog.info("URL Debug Tool : Invalid values found for Timeout from users : Setting default timeout 30 sec");
				}

				debugArgs.put("timeOut", timeout + " " + FormatUtil.getString("am.webclient.hostdiscovery.second"));
				// The report shows "v4" only when httpclient is v4; everything else, including a
				// missing value, uses and reports v5.
				debugArgs.put("HttpClient", argData.get("httpclient") != null && "v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient"))) ? "v4" : "v5");

				// Credential "1" with a real ID loads a stored credential and maps its fields
				// through the monitor type's Username and Password attribute names.
				if (argData.get("credential") != null && argData.get("credid") != null && ((String) argData.get("credential")).equals("1") && !(argData.get("credid")).equals("-1")) {
					Map<String, String> args = getArguments(getMonitorType((String) argData.get("monitorname")));
					Properties cred = getCredentialDetails(Long.parseLong((String) argData.get("credid")));
					argData.put("username", cred.getProperty(args.get("Username")));
					argData.put("password", cred.getProperty(args.get("Password")));
				}

				// SSL is on for every scheme except plain "http".
				argData.put("ssl", true);
				if (parsedUrl.get("protocol").equals("http")) {
					argData.put("ssl", false);
				}

				argData.put("host", parsedUrl.get("host"));
				// URL.getPort gives -1 when the URL has no explicit port, and that value is passed
				// on as is.
				argData.put("port", parsedUrl.get("port"));
				argData.put("path", parsedUrl.get("path"));
				String path = (String) parsedUrl.get("path");
				// The query string is kept on the request path, e.g. "/a" and "x=1" give "/a?x=1".
				if (((String) parsedUrl.get("query")) != null) {
					path = path + "?" + (String) parsedUrl.get("query");
				}
				URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
				// HTTP client 5 is used unless v4 was asked for.
				if (argData.get("httpclient") == null || !"v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient")))) {
					URLDCUtil.useHTTPClient5();
				}
				// "G" matches the GET mapping used in collectUrlResult, so this check always sends
				// a GET.
				URLDCUtil.setFormSubmissionData("G");
				URLDCUtil.setResponseType("X");
				URLDCUtil.setURLResponseLevel(false);
				URLDCUtil.setConnectionTimeout(timeout);
				URLDCUtil.enableResponseHeader(true);

				URLDCUtil.setUserAgent(Constants.getHttpClientUserAgent(String.valueOf(argData.get("httpclient"))));

				// Runs synchronously on this thread and adds a single row with id 0.
				LinkedHashMap<String, String> data = parseResponse(argData, URLDCUtil, proxyProps, path, apiNames.get("0"));
				tableData.add(data);
			} catch (Exception e) {
				AMLog.debug("URL Debug Tool: error in getting debug result : " + e.getMessage());
				e.printStackTrace();
			}
		} else if (argData.containsKey("host")) {
			try {
				int timeout = 30;
				// Turns the chosen API keys into request paths and fills both name maps with keys
				// "0", "1" and so on, in request order.
				apiList = getApiList((String) argData.get("Monitortype"), apiKey, engAPINames, apiNames);
				// The port must be an Integer and ssl a Boolean in argData, since both are cast
				// directly.
				String url = URLDatacollectorUtil.getCompleteUrl((String) argData.get("host"), (Integer) argData.get("port"), (boolean) argData.get("ssl"));
				boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				debugArgs.put("urlAddress", url);
				debugArgs.put("proxyEnabled", "No");
				if ((boolean) argData.get("useProxy") && isProxyRequired) {
					argData.put("useProxy", true);
					debugArgs.put("proxyEnabled", "Yes");
					proxyProps = ProxyUtil.getProxyProps();
				} else {
					argData.put("useProxy", false);
					debugArgs.put("proxyEnabled", "No");
				}

				try {
					int timeoutcheck = Integer.parseInt((String) argData.get("Timeout"));
					if ((timeoutcheck > 0) && (timeoutcheck <= 120)) {
						timeout = timeoutcheck;
					}
				} catch (Exception e) {
					AMLog.info("URL Debug Tool : Invalid values found for Timeout from users : Setting default timeout 30 sec");
				}

				debugArgs.put("timeOut", String.valueOf(timeout) + " " + FormatUtil.getString("am.webclient.hostdiscovery.second"));
				debugArgs.put("HttpClient", argData.get("httpclient") != null && "v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient"))) ? "v4" : "v5");

				if (argData.get("credential") != null && argData.get("credid") != null && ((String) argData.get("credential")).equals("1") && !(argData.get("credid")).equals("-1")) {
					Map<String, String> args = getArguments((String) argData.get("Monitortype"));
					Properties cred = getCredentialDetails(Long.parseLong((String) argData.get("credid")));
					argData.put("username", cred.getProperty(args.get("Username")));
					argData.put("password", cred.getProperty(args.get("Password")));
				}
				// Without chosen APIs the base address is checked once instead.
				if (apiList.size() > 0) {
					// One thread per API, e.g. three APIs run at once on three threads.
					ExecutorService service = Executors.newFixedThreadPool(apiList.size());
					for (int i = 0; i < apiList.size(); ++i) {
						URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
						if (argData.get("httpclient") == null || !"v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient")))) {
							URLDCUtil.useHTTPClient5();
						}
						URLDCUtil.setFormSubmissionData("G");
						URLDCUtil.setResponseType("X");
						URLDCUtil.setURLResponseLevel(false);
						URLDCUtil.setConnectionTimeout(timeout);
						URLDCUtil.enableResponseHeader(true);
						// Each task gets its own collector because the collector carries
						// per-request settings; argData is only read inside the tasks.
						tasks.add(parseFinalResult(argData, proxyProps, URLDCUtil, apiList.get(i), i, apiNames.get(String.valueOf(i))));
					} // for loop end
					try {
						// invokeAll waits for all tasks and returns futures in task order, so rows
						// line up with the API name keys.
						result = service.invokeAll(tasks);
						for (int i = 0; i < result.size(); ++i) {
							tableData.add(result.get(i).get());
						}
					} finally {
						service.shutdown();
					}
				} else {
					// The base address becomes the single row, named by the URL itself.
					apiNames.put("0", url);
					parsedUrl = parseURL(url);
					URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
					if (argData.get("httpclient") == null || !"v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient")))) {
						URLDCUtil.useHTTPClient5();
					}
					URLDCUtil.setFormSubmissionData("G");
					URLDCUtil.setResponseType("X");
					URLDCUtil.setURLResponseLevel(false);
					URLDCUtil.setConnectionTimeout(timeout);
					// This path uses the parsed path without a query string, since getCompleteUrl
					// builds only a base address.
					LinkedHashMap<String, String> data = parseResponse(argData, URLDCUtil, proxyProps, (String) parsedUrl.get("path"), apiNames.get("0"));
					tableData.add(data);
				}

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("URL Debug Tool: error in getting host result : " + e.getMessage());
			}
		}
		// Each row map is added as a JSON object, in the same order as the requests.
		toReturn.putAll(tableData);
		returnData.put("tableData", toReturn);
		returnData.put("resultArgs", debugArgs);
		returnData.put("engApiNames", engAPINames);
		returnData.put("errorMsg", errorMsg);
		return returnData;
	}



	public static JSONObject collectUrlResult(Map<String, String> args, Map<String, String> headers) {

		// Runs one request with full method, payload, authentication and header control, and
		// returns the same result shape as collectMonitorResult.
		JSONArray toReturn = new JSONArray();
		JSONObject returnData = new JSONObject();
		Map<String, String> debugArgs = new LinkedHashMap<String, String>();
		Map<String, String> engAPINames = new LinkedHashMap<String, String>();
		Map<String, String> apiNames = new LinkedHashMap<String, String>();
		String errorMsg = "";

		Map<String, Object> parsedUrl = new HashMap<String, Object>();
		Properties proxyProps = new Properties();
		Map<String, Object> argData = new HashMap<String, Object>();
		List<Cookie> urlCookies = new ArrayList<Cookie>();

		String host = null;
		String path = null;
		String username = null;
		String password = null;
		int port = -1;
		long auth_id = -1;
		Boolean isssl = true ;
		Boolean isproxy = false;
		int timeout = 30;
		String reqparam = null;
		String certFileName = null;
		Boolean certFileUploaded = false;

		URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
		List<LinkedHashMap<String, String>> tableData = new ArrayList<LinkedHashMap<String, String>>();
		try {
			// HTTP client 5 is used unless v4 is asked for.
			if (args.get("httpclient") == null || !"v4".equalsIgnoreCase(args.get("httpclient"))) {
				URLDCUtil.useHTTPClient5();
			}

			// The default user agent is set only when the caller sent none, so a User-Agent header
			// the user gave is kept.
			if (!hasUserAgentHeader(headers)) {
				URLDCUtil.setUserAgent(Constants.getHttpClientUserAgent(args.get("httpclient")));
			}

			apiNames.put("0", args.get("url"));
			engAPINames.put("0", args.get("url"));
			parsedUrl = parseURL(args.get("url"));
			host = (String) parsedUrl.get("host");
			// A URL that fails to parse gives an empty map, so this cast fails and the outer catch
			// returns an empty table.
			port = (Integer) parsedUrl.get("port");
			path = (String) parsedUrl.get("path");
			if (((String) parsedUrl.get("query")) != null) {
				path = path + "?" + (String) parsedUrl.get("query");
			}
			reqparam = args.get("req_param");

			// SSL is on for every scheme except plain "http".
			if (parsedUrl.get("protocol").equals("http")) isssl = false;
			// A timeout of 1 to 120 seconds is used, and anything else keeps 30, e.g. "0" keeps
			// 30; a non-numeric value throws and the outer catch ends the request.
			if (args.get("timeout") != null && !(args.get("timeout")).isEmpty() && ((Integer.parseInt(args.get("timeout"))) > 0) && ((Integer.parseInt(args.get("timeout"))) <= 120)) timeout = Integer.parseInt(args.get("timeout"));

			debugArgs.put("urlAddress", args.get("url"));
			debugArgs.put("proxyEnabled", "Yes");

			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			// Only the checkbox value "on" asks for the proxy.
			if ((args.get("isproxy")) != null && "on".equalsIgnoreCase(args.get("isproxy"))) {
				isproxy = true;
			}

			if (isproxy && isProxyRequired) {
				argData.put("useProxy", true);
				debugArgs.put("proxyEnabled", "Yes");
				proxyProps = ProxyUtil.getProxyProps();
			} else {
				debugArgs.put("proxyEnabled", "No");
				argData.put("useProxy", false);
			}

			debugArgs.put("timeOut", String.valueOf(timeout) + " " + FormatUtil.getString("am.webclient.hostdiscovery.second"));
			debugArgs.put("HttpClient", (args.get("httpclient")) != null && "v4".equalsIgnoreCase(args.get("httpclient")) ? "v4" : "v5");

			//Handling Credential
			if (!((args.get("cred_type")).equals("0"))) {
				// cred_type "1" loads a stored credential by ID. Its fields are read through the
				// monitor type's Username and Password attribute names, and an unparsable ID stays
				// -1 and is skipped.
				if (((args.get("cred_type")).equals("1")) && ((args.get("cred_name")) != null)) {
					try {
						auth_id = Long.parseLong(args.get("cred_name"));
					} catch (Exception e) {
						AMLog.info("URL Debug Tool : Invalid credential id");
					}

					if (auth_id > 0) {
						Properties props = getCredentialDetails(auth_id);
						Map<String, String> credDetails = getArguments(args.get("monitortype"));
						if (!props.isEmpty()) {
							username = props.getProperty(credDetails.get("Username"));
							password = props.getProperty(credDetails.get("Password"));
						}
					}
				}
				else if ((args.get("cred_type")).equals("2")) {
					// cred_type "2" uses an OAuth provider whose token goes into a header or into
					// the request parameters.
					try {
						auth_id = Long.parseLong(args.get("oauth_id"));
					} catch (Exception e) {
						AMLog.info("URL Debug Tool : Invalid oauth id ");
					}
					OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
					Properties oauthProps = new Properties();
					oauthProps = oauthUtil.getOAuthProps(auth_id);

					// The token is added only when the provider reports isOAuth "true".
					if (((oauthProps.get("isOAuth")) != null) && ("true".equalsIgnoreCase(String.valueOf(oauthProps.get("isOAuth"))))) {
						if ((oauthProps.get("RequestMethod")) != null) {
							// Method "1" puts the token in a header. RequestParams holds the
							// header name and a prefix separated by a space, e.g. "Authorization
							// Bearer" with token t gives Authorization: "Bearer t".
							if("1".equals(String.valueOf(oauthProps.get("RequestMethod")))) {
								String accessTokenHeader = (String) oauthProps.get("RequestParams");
								String headername =  accessTokenHeader.split(" ")[0];
				                String headerval = accessTokenHeader.split(" ")[1] + " " + (String) oauthProps.get("AccessToken");
								headers.put(headername, headerval);
							}
							else if ("2".equals(String.valueOf(oauthProps.get("RequestMethod")))) {
								// Method "2" sends the token as a body parameter, which GET cannot
								// carry and POST only with payload "F"; those cases return at once
								// with errorMsg and no request.
								boolean exit = false;
								if ((args.get("method")).equals("GET")) {
									errorMsg = FormatUtil.getString("am.restapi.oauthprovider.method.error");
									exit = true;
								} else if ((args.get("method")).equals("POST") && !((args.get("payload")).equals("F"))) {
									errorMsg = FormatUtil.getString("am.restapi.oauthprovider.payload.error.dc");
									exit = true;
								}

								if (exit) {
									toReturn.putAll(tableData);
									returnData.put("tableData", toReturn);
									returnData.put("resultArgs", debugArgs);
									returnData.put("engApiNames", engAPINames);
									returnData.put("errorMsg", errorMsg);
									return returnData;
								}
								String accessTokenHeader = (String) oauthProps.get("RequestParams");
								String headername =  accessTokenHeader.split(" ")[0];
								// The token is appended as name=token, e.g. "a=1" with name
								// "access_token" gives "a=1&access_token=t".
								reqparam = ((reqparam == null || reqparam.isEmpty()) ? "" : reqparam + "&") + headername+"="+ (String) oauthProps.get("AccessToken");
							}
						}
					}
				} else if ((args.get("cred_type").equals("3"))) {
					try {
						auth_id = Long.parseLong(args.get("webtoken_id"));
					} catch (Exception e) {
						AMLog.info("URL Debug Tool : Invalid webtoken id ");
					}

					WebTokenUtil wtUtil = new WebTokenUtil();
					try {
						JSONObject wtDetails = wtUtil.getWebTokenList("SPECIFIC", auth_id).getJSONObject(0);
						// URIPARAM puts the token in the query string, joined with "?" or "&"
						// depending on whether the path already has a query. The parameter and
						// Referer are marked sensitive so the collector masks them.
						if ("URIPARAM".equalsIgnoreCase((String) wtDetails.get("AUTHREQUESTMETHOD"))) {
							JSONObject authReqParams = new JSONObject((String) wtDetails.get("AUTHREQUESTPARAM"));
							String separator = ((path != null) && path.contains("?")) ? "&" : "?";
							path = path + separator + authReqParams.getString("name") + "=" + (String) wtDetails.get("WEBTOKEN");
							URLDCUtil.setSensitiveParamNames(new String[] { authReqParams.getString("name") });
							URLDCUtil.setSensitiveHeaderNames(new String[] { "Referer" });
						} else if ("HEADER".equalsIgnoreCase((String) wtDetails.get("AUTHREQUESTMETHOD"))) {
							try {
								JSONObject authReqParams = new JSONObject((String) wtDetails.get("AUTHREQUESTPARAM"));
								// The headers map belongs to the caller and is changed here, and
								// that change is seen after the call.
								headers.put(authReqParams.getString("name"), authReqParams.getString("value").replace("${WebToken}", (String) wtDetails.get("WEBTOKEN")));
								URLDCUtil.setSensitiveHeaderNames(new String[] { authReqParams.getString("name") });
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else if ((args.get("cred_type").equals("4"))) {
					try {
						// cred_type "4" reuses cookies from a successful SAML login session.
						HashMap<String, Object> authResponse = SAMLAuthenticatorUtil.getSession(Long.parseLong(args.get("samlauth")));
						if ((!authResponse.isEmpty()) && ("success".equals(authResponse.get("subject")))) {
							Object obj = authResponse.get("cookies");
							java.util.List<Cookie> cookie = (java.util.List<Cookie>) obj;
							if ((!cookie.isEmpty()) && (cookie.size() > 0)) {
								// Cookies are walked from last to first, so urlCookies ends up in
								// reverse order.
								ListIterator<Cookie> iterator = cookie.listIterator(cookie.size());
								Cookie cookieObj = null;
								URI uri = new URI(args.get("url"));
								String urlhost = uri.getHost();

								while (iterator.hasPrevious()) {
									cookieObj = iterator.previous();
									// Only cookies whose domain equals the URL host, ignoring
									// case, are sent; a parent-domain cookie does not match.
									if (urlhost.equalsIgnoreCase(cookieObj.getDomain())) {
										urlCookies.add(cookieObj);
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("Exception occured while performing SAML Authentiction : " + e.getMessage());
					}
				}
			}
			else if ((args.get("username"))!= null && !(args.get("username")).isEmpty()){
				// With no credential type, the username typed on the form is used directly.
				username = (args.get("username"));
	            password = (args.get("password"));
			}


			if ((args.get("isproxy")) != null && "on".equalsIgnoreCase(args.get("isproxy"))) {
				isproxy = true;
			}

			// parseResponse reads these keys, so they must be set before it runs; a null username
			// sends no credentials.
			argData.put("host", host);
			argData.put("port", port);
			argData.put("path", path);
			argData.put("ssl", isssl);
			argData.put("username", username);
			argData.put("password", password);


			URLDCUtil.setFormSubmissionData("G");
			URLDCUtil.setResponseType("X");
			URLDCUtil.setURLResponseLevel(false);
			URLDCUtil.setCookies(urlCookies);
			URLDCUtil.setConnectionTimeout(timeout);
			URLDCUtil.enableResponseHeader(true);
			// The SSL protocol version is applied only when Constants accepts the given name.
			if (Constants.isValidProtocolVersion(args.get("ssl_version"))) {
				URLDCUtil.setSslProtocols(args.get("ssl_version"));
			}
			if (headers.size() > 0) {
				URLDCUtil.setHeaders(headers);
			}

			// Methods map to collector codes: GET "G", POST "P", PUT "U", DELETE "D"; any other
			// method keeps "G" from above.
			if ((args.get("method")).equals("GET")) {
				URLDCUtil.setFormSubmissionData("G");
			} else if ((args.get("method")).equals("POST") || (args.get("method")).equals("PUT")) {
				boolean isPUT = (args.get("method")).equals("PUT");
				if ((args.get("payload")) != null && reqparam != null && !reqparam.isEmpty()) {
					// Payload types "F" and "T" both send reqparam as a text body.
					if ((args.get("payload")).equals("F")) {
						if (isPUT) URLDCUtil.setTextPayload("U", reqparam);
						else URLDCUtil.setTextPayload("P", reqparam);
					} else if ((args.get("payload")).equals("T")) {
						if (isPUT) URLDCUtil.setTextPayload("U", reqparam);
						else URLDCUtil.setTextPayload("P", reqparam);
					} else if ((args.get("payload")).equals("X")) {
						if (isPUT) URLDCUtil.setFormSubmissionData("U", reqparam);
						else URLDCUtil.setFormSubmissionData("P", reqparam);
					} else if ((args.get("payload")).equals("J")) {
						// A "J" payload that is not a JSON object sends no body at all.
						if (isJson(reqparam)) {
							JSONObject jsonObj = new JSONObject(reqparam);
							if (isPUT) URLDCUtil.setFormSubmissionData("U", jsonObj);
							else URLDCUtil.setFormSubmissionData("P", jsonObj);
						} else {
							if (isPUT) URLDCUtil.setFormSubmissionData("U");
							else URLDCUtil.setFormSubmissionData("P");
						}
					}
				} else {
					// POST or PUT without a payload type or parameters still sends the right
					// method, just with no body.
					if (isPUT) URLDCUtil.setFormSubmissionData("U");
					else URLDCUtil.setFormSubmissionData("P");
				}

			} else if ((args.get("method")).equals("DELETE")) {
				URLDCUtil.setFormSubmissionData("D");
			}
			// A client certificate is used only when its checkbox is "on"; its extension is
			// stripped, e.g. "c_ab12.p12" gives "c_ab12".
			if (args.get("iscertificate") != null && "on".equals(args.get("iscertificate"))) {
				certFileName = args.get("certFileName");
				certFileUploaded = Boolean.valueOf(args.get("isUploaded"));
				if (certFileName != null) {
					URLDCUtil.setClientCertDetails(certFileName.substring(0, certFileName.lastIndexOf(".")), args.get("cert_pass"));
				}
			}
			LinkedHashMap<String, String> data = parseResponse(argData, URLDCUtil, proxyProps, path,  apiNames.get("0"));
			tableData.add(data);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in collecting Url result :" + e.getMessage());
		} finally {
			// An uploaded certificate is deleted whether or not the request succeeded.
			if (certFileName != null && certFileUploaded) {
				deleteCertFile(certFileName);
			}
		}
		toReturn.putAll(tableData);
		returnData.put("tableData", toReturn);
		returnData.put("resultArgs", debugArgs);
		returnData.put("engApiNames", engAPINames);
		returnData.put("errorMsg", errorMsg);
		return returnData;

	}

	public static ArrayList<String> getApiList(String monitorType, ArrayList<String> apiKey, Map<String,String> engAPINames , Map<String,String> apiNames){
		
        // Resolves each requested key, in order, to an API path. A key matching an API DisplayName
        // (ignoring case) takes that element's text and EngName; any other key is used as a
        // literal path. For example, ["Health", "/x"] gives paths ["<Health text>", "/x"] with IDs
        // 0 and 1.
        ArrayList<String> Apis = new ArrayList<String>();
		NodeList nodeList2 = null;
		Node node2 = null;
		Element e2 = null;
		String api = null;
		JSONArray ApiKey = null;
		int id = 0;
        try{    
	    	// The keys are wrapped in a JSONArray only to read them by index.
	    	ApiKey = new JSONArray(apiKey);
	    	
			urlDebugDoc.getDocumentElement().normalize();
			
			 NodeList nodeList1 = urlDebugDoc.getElementsByTagName("MONITOR-TYPE"); // Entire node list available in doc
			 
			 for(int i=0;i<nodeList1.getLength();i++)   // Iterating all MONITOR-TYPE classes
			 {
				 
				 Node node1 = nodeList1.item(i);     // Individual classes of MONITOR-TYPE
				 if(node1.getNodeType()==Node.ELEMENT_NODE)  //Checking if its ELEMENT_NODE
				 {
					 Element e1 = (Element)node1;
					 if(monitorType.equals(e1.getAttribute("Name")))  //Checking for the requested monitor type
					 {
						 
					 nodeList2 = e1.getElementsByTagName("API");  //Getting all API's into a nodelist
                         
                    // IDs count up across keys, so apiNames[i] describes Apis[i].
                    for(int j =0; j<ApiKey.length(); j++){
					 for(int k=0;k<nodeList2.getLength();k++)  // Iterating over nodeList of API's
					 {
						 
						 node2 = nodeList2.item(k);  //Individual API
						 if(node2.getNodeType() == Node.ELEMENT_NODE)  //Checking if its ELEMENT_NODE
						 {
							 e2= (Element)node2;
							 
							 // The first API whose DisplayName matches wins.
							 if(e2.getAttribute("DisplayName").equalsIgnoreCase(ApiKey.getString(j))){
								 apiNames.put(String.valueOf(id),FormatUtil.getString(ApiKey.getString(j)));
								 engAPINames.put(String.valueOf(id), e2.getAttribute("EngName"));
								 id++;
								 api = e2.getTextContent();
								 break;
							 } 
								
							
						 }
					
					 }
					 // A key without a matching API is kept as a custom path and named by itself.
					 if(null != api){
                      Apis.add(api);}
				      else 
				      {
				    	  Apis.add(ApiKey.getString(j));
				    	  apiNames.put(String.valueOf(id),ApiKey.getString(j));
				    	  engAPINames.put(String.valueOf(id),ApiKey.getString(j));
				    	  id++;
				      }
					// Reset so the next key cannot reuse this key's match.
					api= null;
                    }

					 // Only the first MONITOR-TYPE with this name is used.
					 break;
					 }
					 
				 }
				 
			 }
		
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in getting API: " + e.getMessage());
		}
		
		return Apis;
    	
    }
	
	
	private static Callable<LinkedHashMap<String, String>> parseFinalResult(final Map<String, Object> argData, final Properties proxyProps,final URLDatacollectorUtil urlDC,final String path,final int id,final String metric){
		// Wraps one API request as a task for the thread pool; the row it builds matches
		// parseResponse's, but uses this task's id and has no errorCode.
		Callable<LinkedHashMap<String, String>> result = new Callable<LinkedHashMap<String, String>>() {
			
			@Override
			public LinkedHashMap<String, String> call() {
				LinkedHashMap<String, String> tableData = new LinkedHashMap<String,String>();
				
				Map<String, Object> hm = new HashMap<String, Object>();
				String xmlResponse = null;
				String webcontent = null;
				String errmsg = null;
				try {
                String host = (String) argData.get("host");
				// port and ssl must be an Integer and a Boolean, and any failure is caught below
				// so the task returns a partial or empty row instead of failing the batch.
				int  port = (Integer) argData.get("port");
				Boolean isssl = (Boolean) argData.get("ssl");
				String username = (String) argData.get("username");
				String password = (String)argData.get("password");
				Boolean isProxy = (Boolean) argData.get("useProxy");
				
				String urlpath = path;
				hm = urlDC.getData(host, port, isssl, username, password, urlpath, isProxy, proxyProps, true);
				xmlResponse = (String) hm.get("xmlResponse");
				 try{
					
					    DocumentBuilder db = SecurityUtil.getDocumentBuilder();
			            InputSource source = new InputSource(new StringReader(xmlResponse));
			            Document doc = db.parse(source);
			            
								
							// The collector reports its measurements as XML attributes; a missing
							// one parses as "" and throws, leaving the row empty.
							int responseCode = Integer.parseInt(doc.getDocumentElement().getAttribute("responseCode"));
					    	int responseTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("responseTime"));
					    	int firstByteTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("firstbytetime"));
					    	int lastByteTime = Integer.parseInt(doc.getDocumentElement().getAttribute("lastbytetime"))-firstByteTime; // Time between the first byte and the last byte received.
					    	int dnsTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("dnstime"));
					    	int connectionTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("connectiontime"));
					    	int contentLength = Integer.parseInt(doc.getDocumentElement().getAttribute("contentLength"));
					    	int availability = Integer.parseInt(doc.getDocumentElement().getAttribute("availability"));
					    	webcontent = (String)hm.get("htmlresponse");
					    	
					    	// Each timing starts as "-" and is replaced only by a positive value,
					    	// e.g. a DNS time of 0 shows "-".
					    	tableData.put("metric", metric);	
					    	tableData.put("availability", "0");
					    	tableData.put("responseCode", "-");
					    	tableData.put("responseTime", "-");
					    	tableData.put("firstByteTime", "-");
					    	tableData.put("lastByteTime", "-");
					    	tableData.put("dnsTime", "-");
					    	tableData.put("connectionTime", "-");
					    	tableData.put("id", String.valueOf(id));
					    	if(responseCode>0){
					    	tableData.put("responseCode", String.valueOf(responseCode));
					    	}
					    	if(responseTime > 0){
					    	tableData.put("responseTime", String.valueOf(responseTime)+" ms");
					    	}
					    	if(firstByteTime > 0){
					    	tableData.put("firstByteTime", String.valueOf(firstByteTime)+" ms");
					    	}
					    	if(lastByteTime > 0){
					    	tableData.put("lastByteTime", String.valueOf(lastByteTime)+" ms"); 
					    	}
					    	if(dnsTime > 0){
					    	tableData.put("dnsTime", String.valueOf(dnsTime)+" ms");
					    	}
					    	if(connectionTime > 0){
					    	tableData.put("connectionTime", String.valueOf(connectionTime)+" ms");
					    	}
					    	// Availability 1 means up. Otherwise the error text is built from the
					    	// response code, or the collector's error_code when there is none,
					    	// plus the collector error and exErrMsg, e.g. "Error : 404 - <error>".
					    	if (availability == 1) {
					    		tableData.put("availability", String.valueOf(availability));
					    	} else {
					    		
					    		if(tableData.get("responseCode").equalsIgnoreCase("-"))
					    		{
					    			errmsg = FormatUtil.getString("Error") + " : " + doc.getDocumentElement().getAttribute("error_code");
					    		}
					    		else
					    		{
					    			errmsg = FormatUtil.getString("Error") + " : " + tableData.get("responseCode");
					    		}
					    		if(((String) hm.get("error"))!=null && !((String) hm.get("error")).isEmpty())
					    		{
					    			errmsg = errmsg + " - " + FormatUtil.getString(((String) hm.get("error")));
					    		}
					    		if(doc.getDocumentElement().getAttribute("exErrMsg")!=null && !(doc.getDocumentElement().getAttribute("exErrMsg").isEmpty()))
					    		{
					    			errmsg = errmsg + " - " + doc.getDocumentElement().getAttribute("exErrMsg");
					    		}
					    	}
					    	// Headers are masked and grouped before they go into the row.
					    	String responseHeaders = getMaskedFormattedURLDebugHeaders(hm, "responseHeaders", "Response");
					    	String requestHeaders = getMaskedFormattedURLDebugHeaders(hm, "requestHeaders", "Request");
					    	tableData.put("currentPageSize", String.valueOf(contentLength)+" bytes");
					    	tableData.put("requestHeaders", requestHeaders != null ? requestHeaders : "");
					    	tableData.put("responseHeaders", responseHeaders != null ? responseHeaders : "");
					    	tableData.put("Web content", webcontent);
					    	tableData.put("errorMessage", errmsg);
					    	

		            }
		            catch(Exception e){
		            	e.printStackTrace();
		        		 AMLog.debug("URL Debug Tool: error in parsing xml response of DC: " + e.getMessage());
		            }

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("URL Debug Tool: error in parsing final result of DC: " + e.getMessage());
			}
				
				// Returns whatever was filled, so the pool never sees an exception from this task.
				return tableData;
			}
		};
		
		return result;
	}
	
	/**
	 * Used by the URL Debug Tool to fetch the given path and collect its response details.
	 */
	public static LinkedHashMap<String, String> parseResponse(Map<String, Object> argData,URLDatacollectorUtil urlDCUtil,Properties proxyProps,String path,String metric) {
		// Synchronous version of the parseFinalResult task, with row id 0 and an extra errorCode
		// field.
		LinkedHashMap<String, String> tableData = new LinkedHashMap<String, String>();
		String webcontent = null;
		String errmsg = null;
		String host = (String) argData.get("host");
		int port = (Integer) argData.get("port");
		Boolean isssl = (Boolean) argData.get("ssl");
		String username = (String) argData.get("username");
		String password = (String) argData.get("password");
		Boolean isProxy = (Boolean) argData.get("useProxy");
		String urlpath = path;
		// getData runs outside the try, so its exceptions reach the caller, whose own catch
		// handles them.
		HashMap<String, Object> hm = urlDCUtil.getData(host, port, isssl, username, password, urlpath, isProxy, proxyProps, true);
		String xmlResponse = (String) hm.get("xmlResponse");

		// Only XML parsing and row filling are guarded here; a failure returns whatever the row
		// holds so far.
		try{
			DocumentBuilder db = SecurityUtil.getDocumentBuilder();
			InputSource source = new InputSource(new StringReader(xmlResponse));
			Document doc = db.parse(source);
			
			// Every attribute must be a parseable integer, or no timing row is produced.
			int responseCode = Integer.parseInt(doc.getDocumentElement().getAttribute("responseCode"));
			int responseTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("responseTime"));
			int firstByteTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("firstbytetime"));
			int lastByteTime = Integer.parseInt(doc.getDocumentElement().getAttribute("lastbytetime"))-firstByteTime; // Time between the first byte and the last byte received.
			int dnsTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("dnstime"));
			int connectionTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("connectiontime"));
			int contentLength = Integer.parseInt(doc.getDocumentElement().getAttribute("contentLength"));
			int availability = Integer.parseInt(doc.getDocumentElement().getAttribute("availability"));
			webcontent = (String)hm.get("htmlresponse");
			String responseHeaders = getMaskedFormattedURLDebugHeaders(hm, "responseHeaders", "Response");
			String requestHeaders = getMaskedFormattedURLDebugHeaders(hm, "requestHeaders", "Request");
			
			tableData.put("metric", metric);	
			// Placeholder values stay when the measurement is not positive.
			tableData.put("availability", "0");
			tableData.put("responseCode", "-");
			tableData.put("responseTime", "-");
			tableData.put("firstByteTime", "-");
			tableData.put("lastByteTime", "-");
			tableData.put("dnsTime", "-");
			tableData.put("connectionTime", "-");
			tableData.put("id", String.valueOf(0));
			if(responseCode>0){
				tableData.put("responseCode", String.valueOf(responseCode));
			}
			if(responseTime > 0){
				tableData.put("responseTime", String.valueOf(responseTime)+" ms");
			}
			if(firstByteTime > 0){
				tableData.put("firstByteTime", String.valueOf(firstByteTime)+" ms");
			}
			if(lastByteTime > 0){
				tableData.put("lastByteTime", String.valueOf(lastByteTime)+" ms"); 
			}
			if(dnsTime > 0){
				tableData.put("dnsTime", String.valueOf(dnsTime)+" ms");
			}
			if(connectionTime > 0){
				tableData.put("connectionTime", String.valueOf(connectionTime)+" ms");
			}
			// An available URL shows "1" and errorMessage stays null.
			if (availability == 1) {
				tableData.put("availability", String.valueOf(availability));
			} else {

				if(tableData.get("responseCode").equalsIgnoreCase("-"))
				{
					errmsg = FormatUtil.getString("Error") + " : " + doc.getDocumentElement().getAttribute("error_code");
				}
				else
				{
					errmsg = FormatUtil.getString("Error") + " : " + tableData.get("responseCode");
				}
				if(((String) hm.get("error"))!=null && !((String) hm.get("error")).isEmpty())
				{
					errmsg = errmsg + " - " + FormatUtil.getString(((String) hm.get("error")));
				}
				if(doc.getDocumentElement().getAttribute("exErrMsg")!=null && !(doc.getDocumentElement().getAttribute("exErrMsg").isEmpty()))
				{
					errmsg = errmsg + " - " + doc.getDocumentElement().getAttribute("exErrMsg");
				}
			}
			// Page size is reported even for a failed request, e.g. "0 bytes".
			tableData.put("currentPageSize", String.valueOf(contentLength)+" bytes");
			tableData.put("requestHeaders", requestHeaders != null ? requestHeaders : "");
			tableData.put("responseHeaders", responseHeaders != null ? responseHeaders : "");
			tableData.put("Web content", webcontent);
			tableData.put("errorMessage", errmsg);
			// The raw error code is kept separately so callers can act on it without parsing the
			// message.
			tableData.put("errorCode", doc.getDocumentElement().getAttribute("error_code"));
			
		}
		catch (Exception e) {
			AMLog.debug("URL Debug Tool : Error while parsing url response : " + e.getLocalizedMessage());
		}
				
	return tableData;

}
	private static boolean hasUserAgentHeader(Map<String, String> headers)
    {
        // A null or empty map has no User-Agent header.
        if (headers == null || headers.isEmpty())
        {
            return false;
        }
        // Names are trimmed and compared ignoring case, so " user-agent" counts.
        for (String headerName : headers.keySet())
        {
            if (headerName != null && "user-agent".equalsIgnoreCase(headerName.trim()))
            {
                return true;
            }
        }
        return false;
    }
private static String getMaskedFormattedURLDebugHeaders(Map<String, Object> hm, String headerKey, String groupLabel)
{
    // A missing map or a non-string value is treated as no headers.
    Object rawHeaderObj = hm != null ? hm.get(headerKey) : null;
    String rawHeaders = rawHeaderObj instanceof String ? (String) rawHeaderObj : "";
    // The order matters: trim, decode XML entities, then mask, then group, so the masking sees
    // real header text rather than escaped markup.
    return formatURLDebugRawHeaders(maskSensitiveHeaders(StringEscapeUtils.unescapeXml(rawHeaders.trim()),getSafeURLDebugHeaderNames(headerKey)),groupLabel);
}
private static Set<String> getSafeURLDebugHeaderNames(String headerKey)
{
    // Request and response headers use different allow-lists.
    if ("requestHeaders".equals(headerKey))
    {
        return SAFE_URL_DEBUG_REQUEST_HEADERS;
    }
    else if ("responseHeaders".equals(headerKey))
    {
        return SAFE_URL_DEBUG_RESPONSE_HEADERS;
    }
    // Any other key gets an empty allow-list, so every named header in it is masked.
    return new HashSet<String>();
}
private static String maskSensitiveHeaders(String headers, Set<String> safeHeaderNames)
{
    // Masks values line by line. A header is masked if its name matches the sensitive pattern or
    // is not on the allow-list. For example, "X-Trace: 1" becomes "X-Trace: ********", while
    // "Content-Type: text/html" is kept when it is on the allow-list.
    if (headers == null || headers.isEmpty())
    {
        return headers;
    }
    // The limit -1 keeps trailing empty lines, which the blank-line check then drops.
    String[] lines = normalizeURLDebugHeaderSeparators(headers).split("\\n", -1);
    StringBuilder masked = new StringBuilder();
    boolean firstAppended = false;
    boolean maskContinuationLine = false;
    for (int i = 0; i < lines.length; i++)
    {
        String line = lines[i];
        // Blank lines are dropped, so masked output never has empty lines.
        if (line == null || line.trim().isEmpty())
        {
            continue;
        }
        // The name is the text before the first colon.
        int colonIndex = line.indexOf(':');
        if (colonIndex >= 0)
        {
            String headerName = line.substring(0, colonIndex).trim();
            // The decision is remembered so indented continuation lines of the same header are
            // masked too.
            maskContinuationLine = isSensitiveURLDebugHeader(headerName) || !isSafeURLDebugHeader(headerName, safeHeaderNames);
            if (maskContinuationLine)
            {
                // Cookie headers keep their cookie names and mask only values, e.g. "Set-Cookie:
                // id=abc; Path=/" becomes "Set-Cookie: id=********; Path=/"; other headers lose
                // the whole value.
                line = isCookieURLDebugHeader(headerName) ? line.substring(0, colonIndex + 1) + maskCookieHeaderValues(line.substring(colonIndex + 1), "set-cookie".equalsIgnoreCase(headerName)) : line.substring(0, colonIndex + 1) + " ********";
            }
        }
        else if (maskContinuationLine && Character.isWhitespace(line.charAt(0)))
        {
            // charAt(0) is safe because blank lines were already skipped.
            line = " ********";
        }
        else
        {
            // A line with no colon that is not a continuation, such as a status line, is kept and
            // ends any masking run.
            maskContinuationLine = false;
        }
        // Lines are rejoined with single newlines and no trailing newline.
        if (firstAppended)
        {
            masked.append('\n');
        }
        masked.append(line);
        firstAppended = true;
    }
    return masked.toString();
}
private static boolean isSensitiveURLDebugHeader(String headerName)
{
    return headerName != null && SENSITIVE_HEADER_NAME_PATTERN.matcher(headerName.trim()).matches();
}
private static boolean isCookieURLDebugHeader(String headerName)
{
    return "cookie".equalsIgnoreCase(headerName) || "set-cookie".equalsIgnoreCase(headerName);
}
private static String maskCookieHeaderValues(String headerValue, boolean isSetCookie)
{
    // Masks cookie values: a Cookie header masks every name=value pair, while a Set-Cookie header
    // masks only its first pair and keeps attributes such as Path. For example, " a=1; b=2"
    // becomes " a=********; b=********".
    if (headerValue == null || headerValue.isEmpty())
    {
        return headerValue;
    }
    StringBuilder maskedValue = new StringBuilder();
    int tokenStart = 0;
    // Semicolons inside double quotes do not split tokens.
    boolean quotedValue = false;
    boolean cookieValueMasked = false;
    // The loop runs one past the end so the last token is handled without a trailing semicolon.
    for (int index = 0; index <= headerValue.length(); index++)
    {
        // Each quote toggles the quoted state, so a quoted value may contain ";".
        if (index < headerValue.length() && headerValue.charAt(index) == '"')
        {
            quotedValue = !quotedValue;
        }
        if (index == headerValue.length() || (headerValue.charAt(index) == ';' && !quotedValue))
        {
            String token = headerValue.substring(tokenStart, index);
            int equalsIndex = token.indexOf('=');
            // Tokens without "=" are kept as they are, and for Set-Cookie so is everything after
            // the first masked pair.
            if (equalsIndex < 0 || (isSetCookie && cookieValueMasked))
            {
                maskedValue.append(token);
            }
            else
            {
                // The name and "=" are kept, including any leading space, and only the value is
                // replaced.
                maskedValue.append(token.substring(0, equalsIndex + 1)).append("********");
                cookieValueMasked = true;
            }
            // Semicolons are restored between tokens, so the token count and layout are unchanged.
            if (index < headerValue.length())
            {
                maskedValue.append(';');
            }
            tokenStart = index + 1;
        }
    }
    return maskedValue.toString();
}
private static boolean isSafeURLDebugHeader(String headerName, Set<String> safeHeaderNames)
{
    // Lower-casing with a fixed locale makes the lookup independent of the server's default
    // locale.
    return headerName != null && safeHeaderNames.contains(headerName.trim().toLowerCase(Locale.ENGLISH));
}
private static String normalizeURLDebugHeaderSeparators(String headers)
{
    // HTML line breaks (<br>, <br/>, <br /> in any case), CRLF and lone CR all become "\n", so one
    // split handles every form.
    return headers.replaceAll("(?i)<br\\s*/?>", "\n").replace("\r\n", "\n").replace('\r', '\n');
}
public static String formatURLDebugRawHeaders(String headers, String groupLabel)
{
    // Groups header lines under numbered titles. A line without a header colon, such as a status
    // line, starts a new group, e.g. "---- Response 1 - HTTP/1.1 200 OK ----", followed by that
    // line and the sorted headers.
    if (headers == null || headers.isEmpty())
    {
        return headers;
    }
    // Separators are normalised again because this method is public and may get raw text directly.
    String[] lines = normalizeURLDebugHeaderSeparators(headers).split("\\n", -1);
    StringBuilder formattedHeaders = new StringBuilder();
    List<String> currentHeaderBlock = new ArrayList<String>();
    String currentStartLine = "";
    int groupNumber = 0;
    for (String line : lines)
    {
        if (line == null || line.trim().isEmpty())
        {
            continue;
        }
        // No colon, or a colon in the first position, marks a start line rather than a header.
        if (line.indexOf(':') <= 0)
        {
            // The previous group is written out before a new start line begins, so each response
            // in a redirect chain gets its own numbered block.
            if (!currentHeaderBlock.isEmpty() || !currentStartLine.isEmpty())
            {
                groupNumber++;
                appendURLDebugHeaderBlock(formattedHeaders, groupLabel, groupNumber, currentStartLine, currentHeaderBlock);
                currentHeaderBlock.clear();
            }
            currentStartLine = line.trim();
        }
        else
        {
            currentHeaderBlock.add(line);
        }
    }
    // The last group is written after the loop; headers seen before any start line form a group
    // with no title suffix.
    if (!currentHeaderBlock.isEmpty() || !currentStartLine.isEmpty())
    {
        groupNumber++;
        appendURLDebugHeaderBlock(formattedHeaders, groupLabel, groupNumber, currentStartLine, currentHeaderBlock);
    }
    return formattedHeaders.toString();
}
private static void appendURLDebugHeaderBlock(StringBuilder formattedHeaders, String groupLabel, int groupNumber, String startLine, List<String> headerBlock)
{
    // Groups are separated by one blank line.
    if (formattedHeaders.length() > 0)
    {
        formattedHeaders.append("\n\n");
    }
    // The title shows the label, the group number and, when present, the start line.
    formattedHeaders.append("---- ").append(groupLabel).append(' ').append(groupNumber);
    if (startLine != null && !startLine.isEmpty())
    {
        formattedHeaders.append(" - ").append(startLine);
    }
    formattedHeaders.append(" ----");
    // The start line is repeated under the title so the block reads like the raw message.
    if (startLine != null && !startLine.isEmpty())
    {
        formattedHeaders.append('\n').append(startLine);
    }
    // The block is sorted in place just before output.
    sortURLDebugHeaderBlock(headerBlock);
    for (String headerLine : headerBlock)
    {
        formattedHeaders.append('\n').append(headerLine);
    }
}
private static void sortURLDebugHeaderBlock(List<String> headerBlock)
{
    // Sorts by header name ignoring case, then by value, so repeated headers such as Set-Cookie
    // appear in a stable order.
    headerBlock.sort((firstHeader, secondHeader) ->
    {
        String firstName = getURLDebugHeaderSortName(firstHeader);
        String secondName = getURLDebugHeaderSortName(secondHeader);
        int nameCompare = firstName.compareToIgnoreCase(secondName);
        if (nameCompare != 0)
        {
            return nameCompare;
        }
        return getURLDebugHeaderSortValue(firstHeader).compareToIgnoreCase(getURLDebugHeaderSortValue(secondHeader));
    });
}
private static String getURLDebugHeaderSortName(String headerLine)
{
    if (headerLine == null)
    {
        return "";
    }
    int colonIndex = headerLine.indexOf(':');
    // A line without a colon sorts with an empty name.
    return colonIndex > -1 ? headerLine.substring(0, colonIndex).trim() : "";
}
private static String getURLDebugHeaderSortValue(String headerLine)
{
    if (headerLine == null)
    {
        return "";
    }
    int colonIndex = headerLine.indexOf(':');
    // The sort value is the text after the first colon, trimmed.
    return colonIndex > -1 ? headerLine.substring(colonIndex + 1).trim() : "";
}
	public static HashMap<String, Object> parseURL(String url){
		// A malformed URL is logged and gives an empty map, and callers then read null from every
		// key.
		HashMap<String, Object> urlData = new HashMap<String, Object>();
		try{
		URL urlAddress =  new URL(url);
		urlData.put("protocol", urlAddress.getProtocol());
		urlData.put("host", urlAddress.getHost());
		// java.net.URL reports -1 for a missing port, "" for a missing path and null for a missing
		// query.
		urlData.put("port", urlAddress.getPort());
		urlData.put("path", urlAddress.getPath());
		urlData.put("query", urlAddress.getQuery());
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in parsing the URL :: " + e.getMessage());
		}
		return urlData;
	}
	public static Boolean isJson(String str){
		// Returns true only for text that parses as a JSON object; a JSON array such as "[1]"
		// gives false.
		try{
			new JSONObject(str);
			return true;
		}
		catch(Exception e){
			return false;
		}
	}



    public static String copyFile(UploadedFileItem fileItem) {
        // The directory is created under webnms.rootdir if needed, while the file itself is
        // resolved through the URL certificate folder below.
        String dir = System.getProperty("webnms.rootdir") + File.separator + "Cert" + File.separator + "URL";
        FileOutputStream outStream = null;
        FileInputStream inStream = null;
        String certFileName = null;
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The stored name is the upload's base name, an underscore and eight random
            // alphanumerics, with a .p12 extension, e.g. "client.pfx" becomes
            // "client_ab12CD34.p12".
            certFileName =  String.join("_",  fileItem.getFileName().substring(0, fileItem.getFileName().lastIndexOf("."))  ,AMSecurityUtil.getAlphaNumericValue(8)+".p12");
            // getSecureFile keeps the generated name inside the certificate folder.
            file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_CERT_FOLDER, certFileName);
            outStream = new FileOutputStream(file);
            inStream = new FileInputStream(fileItem.getUploadedFile());
            // The copy relies on available() and moves one byte per call; read returns 0 to 255,
            // so the char cast and write keep each byte unchanged.
            while (inStream.available() > 0) {
                outStream.write((char) inStream.read());
            }
            outStream.flush();
        } catch (Exception e) {
            AMLog.debug("Error in copying authentication certificate file" + e.getMessage());
        } finally {
            // The streams are closed only when the output stream was opened.
            if (outStream != null) {
                try {
                    outStream.close();
                    inStream.close();
                } catch (Exception e) {
                    AMLog.debug("Error in closing the file output stream");
                }
            }
        }
        return certFileName;
    }

    public static void deleteCertFile(String certFileName){
        File file = null;
        try {
            // Resolves the name inside the certificate folder and reports whether the delete
            // succeeded; a missing file is only logged.
            file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_CERT_FOLDER, certFileName);
            if (file.delete()) {
                AMLog.info("URL Debug Tool : Client cert file delete successfully ");
            } else {
                AMLog.info("URL Debug Tool : Unable to delete the client certificate file : Check if the file is already deleted.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error while deleting client certificate file: " + e.getMessage());
        } finally{
            certFileName = null;
        }
    }

    public static File generateUrlDebugPdfFile(JSONObject resultArgs, JSONArray resultData, JSONObject apis, String fileName, Date date){
        // A LinkedHashMap keeps the report sections in the order they are put.
        Map toPdf = new LinkedHashMap();
        File file = null;
        try {
            toPdf.put("arguments", resultArgs);
            toPdf.put("resultData", resultData);
            toPdf.put("apis", apis);
            // The date must be non-null; otherwise the exception occurs before the File is created
            // and null is returned.
            toPdf.put("startDate", date.toString());
            toPdf.put("forSupport", true);
            file = new File(Constants.SCREENSHOT_TEMP_PATH + File.separator + fileName+".pdf");
            byte[] pdfData = null;
            GeneratePDF genPdf = new GeneratePDF();
            // Template 37 renders URL debug results, with forSupport set to true.
            pdfData = genPdf.getReportByteArray(37, toPdf);
            FileUtils.writeByteArrayToFile(file, pdfData);
        }catch (Exception e){
            AMLog.debug("URL Debug tool : Error in generating pdf file for result : "+e+":"+e.getMessage());
        }
        return file;
    }

    public static String getURLMonitorCredentialsFromDB(String columnName, long id) {
        String data = "";
        String query = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Only these two columns can be read, and they are decoded in SQL; any other column
            // name returns "".
            if ("PASSWORD".equals(columnName) || "CLIENTCERTPASSWORD".equals(columnName)) {
                query = "select " + DBQueryUtil.decodeBytes(columnName) + " from AM_URL where URLID = ?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, id);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    // On PostgreSQL the decoded value arrives as bytes, and on other databases as
                    // text.
                    if (DBQueryUtil.isPgsql()) {
                        data = new String(rs.getBytes(1));
                    } else {
                        data = rs.getString(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return data;
    }

    public CLISession checkAuthenticationAndReturnCLISession(Properties authResultProps, Properties hostProps) {
        // Opens a CLI session, runs uname between echo markers and checks the result against the
        // expected OS. It writes authentication, error and os into authResultProps and returns the
        // session; the caller is responsible for closing it.
        CLITelnetHandler telnetHandler = null;
        CLISession session = null;
        String dcErrors = null;
        int timeout = -1;
        // TIMEOUT is read as a String here, and a missing value leaves -1.
        if (hostProps.getProperty("TIMEOUT") != null) {
            timeout = Integer.parseInt(hostProps.getProperty("TIMEOUT"));
        }
        String host = hostProps.getProperty("targetAddress");
        String prompt = hostProps.getProperty("prompt");
        // The expected OS comes from MONITORTYPE or else resourceType; "Mac OS" is compared as
        // "Darwin" because that is what uname -s prints.
        String actualos = hostProps.getProperty("MONITORTYPE",hostProps.getProperty("resourceType"));
        // the echo markers delimit the uname output inside the session's response
        String uname = "echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END";
        // On Linux this is also run so a missing command is not intercepted by a shell handler.
        String unameExport = "unset command_not_found_handle";
        String mode = hostProps.getProperty("MODE",hostProps.getProperty("mode"));
        String os = actualos!= null && actualos.equalsIgnoreCase("Mac OS")? "Darwin" : actualos;
        AMLog.debug("mode is " + mode);
        hostProps.setProperty("port", hostProps.getProperty("port"));
        hostProps.setProperty("MODE", mode);
        // Asks the session layer for debug output on this check.
        hostProps.setProperty("debug", "true");
        try {
            telnetHandler = CLITelnetHandler.getInstance();
            String tempOs = (os != null && os.equalsIgnoreCase("Darwin")) ? "Mac OS" : os;
            long startTime = System.currentTimeMillis();
            // The timing is logged because session setup is the slow step and its time helps with
            // timeouts.
            session = telnetHandler.getNewSession(hostProps);
            long endTime = System.currentTimeMillis();
            AMLog.debug("Time taken to create session: " + (endTime - startTime) + " ms");
            Hashtable h = new Hashtable();
            // The output table comes back keyed by these same command strings.
            h.put(uname, new Vector());
            if (os.equalsIgnoreCase("linux")){
                h.put(unameExport, new Vector());
            }
            // Runs the commands in one session and waits for the prompt, up to the timeout.
            Hashtable output = telnetHandler.getCommandOutput(session, h, host, true, prompt, timeout);
            AMLog.debug("HOST:CHECKAUTHENTICATION:CLI MODE:HOST::" + host + "        output::" + output);
            // An ErrorMsg means the commands did not run, and the method returns at once with the
            // session still open.
            String error = (String)output.get("ErrorMsg");
            if (error != null) {
                authResultProps.setProperty("authentication", "failed");
                authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.osnotfound.text", new String[]{error}));
                return session;
            }
            Vector v = (Vector)output.get(uname);
            boolean isSelected = false;
            // Each output line is checked in turn. Two OS types also accept other uname names
            // (OSF1, or OpenBSD and NetBSD for FreeBSD); otherwise the output must contain the
            // expected name ignoring case, e.g. "Linux" for Linux.
            for (int i = 0; i < v.size(); ++i) {
                actualos = (String) v.get(i);
                try {
                    if (os.indexOf("HP-TRU64") != -1 && actualos.toUpperCase().indexOf("OSF1") != -1) {
                        isSelected = true;
                        break;
                    }
                    else if (os.indexOf("FreeBSD") != -1 && (actualos.toUpperCase().indexOf("OPENBSD") != -1 || actualos.toUpperCase().indexOf("NETBSD") != -1)) {
                        isSelected = true;
                        break;
                    }
                    else if (actualos.toUpperCase().indexOf(os.toUpperCase()) != -1) {
                        isSelected = true;
                        break;
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // A mismatch fails the check and returns the session; the block at the end of the
            // method is not reached.
            if (!isSelected) {
                authResultProps.setProperty("authentication", "failed");
                // Empty output usually means the prompt or login did not match, so that hint is
                // given instead of a wrong-OS message.
                if (actualos.equals("")) {
                    authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                    return session;
                }
                authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.wrongos.text", new String[]{os, actualos}));
                authResultProps.setProperty("actualOS", actualos);
                return session;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // After any exception the session is closed before the error is classified.
            if (session != null) {
                AMLog.debug("Error while trying to create CLI Session. Closing the session " + session);
                try {
                    session.close();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            if (ex instanceof LoginException) {
                final String message = ex.getMessage();
                // Login errors are matched by message text to localized hints, in this order, and
                // the first match wins.
                if (message != null && message.indexOf("Login & password not accepted") != -1) {
                    if (mode.equals("SSH")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text", new String[]{DBUtil.getHelpLink()});
                    }
                }
                else if (message != null && (message.indexOf("Read timed out") != -1 || message.indexOf("Login Parameter incorrect") != -1)) {
                    // This combined text is checked first, because it also contains the plain
                    // timeout and parameter texts.
                    if(message.indexOf("Login Parameter incorrectRead timed out") != -1){
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure");
                    }
                    else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text");
                    }
                    // For telnet, a prompt failure resets the stored login and password prompts to
                    // their defaults in both server configuration and Constants, and this lasts
                    // beyond this check.
                    if(mode.equalsIgnoreCase("telnet")){
                        DBUtil.updateServerConfigValue("am.cli.telnet.loginprompt","login: ");
                        DBUtil.updateServerConfigValue("am.cli.telnet.passwordprompt","Password: ");
                        Constants.setTelnetLoginPrompt("login: ");
                        Constants.setTelnetPasswordPrompt("Password: ");
                    }
                }
                else if (message != null && (message.indexOf("An unexpected error occured! during User Authentication The key format is not a supported format") != -1 || message.indexOf("Could not read number of bytes requested") != -1 || message.indexOf("A suitable key format could not be found") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalidkey.text");
                }
                else if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
                }
                else if (message != null && message.indexOf("UnknownHostException") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{host});
                }
                else if (message != null && message.indexOf("is not supported") != -1) {
                    dcErrors = message + "." + FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
                }
                else if (message != null && message.indexOf("Connection refused") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.ssh.authentication.error.text");
                }
                else if (message != null && (message.indexOf("Connection timed out") != -1 || message.indexOf("No route to host") != -1)) {
                    dcErrors = FormatUtil.getString("Connection Timed Out. Check whether the server is reachable");
                }
                else if (message != null && message.indexOf("Password has expired") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.passwordExpiry.text");
                }
                else if (message != null && message.indexOf("Failed to negotiate algorithms") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.ssh.negotiation.error.text");
                }
                else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                    String temp = (hostProps != null) ? hostProps.getProperty("sshPKAuthChecked") : "";
                    if (mode != null && mode.equalsIgnoreCase("SSH") && temp != null && temp.equalsIgnoreCase("checked")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
                    }
                    else if (mode != null && mode.equals("SSH")) {
                        dcErrors = dcErrors + "<br>" + FormatUtil.getString("am.webclient.discovery.ssh.authentication.error1.text");
                    }
                }
            }
            else if (ex instanceof ConnectException) {
                // A refused connection is followed by a ping, which tells a stopped SSH or telnet
                // service apart from a host that is down.
                final int status = new PingTest().ping(host);
                // A positive ping status means the host answers, so the service port is named in
                // the message.
                if (status > 0) {
                    if (mode.equals("TELNET")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.telnetnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                    }
                    else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.sshdnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                    }
                }
                else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
                }
            }
            else {
                // Other exceptions show their message, except missing SSH library messages, which
                // get a dedicated hint.
                dcErrors = ex.getMessage();
                if (dcErrors != null) {
                    if (dcErrors.indexOf("jaxb-rt-1.0-ea.jar") != -1 || dcErrors.indexOf("sshtools-j2ssh") != -1) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.requiresshtools.text", new String[]{DBUtil.getHelpLink()});
                    }
                }
                else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.checkdetails.text");
                }
            }
        }
        // Reached only when no early return happened; no error means passed, and the detected OS
        // text is recorded when present.
        if (dcErrors == null) {
            if (actualos != null && !actualos.equals("")) {
                authResultProps.setProperty("os", actualos);
            }
            authResultProps.setProperty("authentication", "passed");
            authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text"));
        }
        else {
            authResultProps.setProperty("authentication", "failed");
            authResultProps.setProperty("error", dcErrors);
        }
        AMLog.debug("Host Resource : Authentication check " + authResultProps.getProperty("authentication") + " as " + authResultProps.getProperty("error") + " for host of type" + os + " in " + host + " : " + hostProps.getProperty("PORT"));
        AMLog.debug("CHECK AUTHENTICATION :To Return --> checkAuth===>" + authResultProps);
        // The session is returned in every path; it has already been closed when an exception
        // occurred.
        return session;
    }

}
