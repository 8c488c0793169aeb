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

/**
 * Holds process-wide static caches for the self-help WMI and CLI tools. The caches are filled
 * lazily from XML resource files, and the resource lists are read fresh from the database on every
 * call. All the maps are shared, unsynchronized static state.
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
     * Returns the live cached map rather than a copy, so any change a caller makes alters the
     * shared cache. It is empty until initializeCliToolResources has run.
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

    public static TreeMap<String, TreeMap<String, Properties>> getResourcesvsMetricsProp() {
        // An empty map triggers only the CLI load. WMI entries in this map appear only after
        // initializeWMIToolResources has been called separately.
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
     * Insertion-ordered, so iteration follows the order in which entries were added.
     */
    private static LinkedHashMap<String, LinkedHashMap<Long, String>> displayNamesWithTypes = new LinkedHashMap<String, LinkedHashMap<Long, String>>();

    private static Map<String, String> monitorTypes = new LinkedHashMap<String, String>();

    private static Map<String, String> monitorTypesAll = new LinkedHashMap<String, String>();

    /**
     * Declared as HashMap but created as LinkedHashMap, so iteration keeps insertion order.
     */
    private static HashMap<Long, String> urlCredential = new LinkedHashMap<Long, String>();

    /**
     * Declared as HashMap but created as LinkedHashMap, so iteration keeps insertion order.
     */
    private static HashMap<Long, String> samlDetails = new LinkedHashMap<Long, String>();

    private static HashMap<String, String> argsPassed = new HashMap<String, String>();

    /**
     * Configurable monitor type names whose hosts are listed for WMI self-help.
     * getAllWMIConfMonitorResources walks this list in this order.
     */
    public static ArrayList<String> selfHelpWmiConfMonitorTypes = new ArrayList<String>();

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
        // Set up here because parseCliDocument reads per-OS commands through hrUtil.
        hrUtil = HostResourceUtil.getInstance();
        // These strings are passed to NewMonitorUtil.getBaseId and ConfMonitorConfiguration as
        // type keys, so they must match the registered type names exactly.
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
        // The rule covers the exact names (authorization, proxy-authorization, cookie, set-cookie)
        // and any name that contains one of the listed words anywhere, ignoring case. For example,
        // "X-Api-Key", "X-Auth-User" and "JSESSIONID" all match. Because "key" is a bare
        // substring, any header name containing "key" also counts as sensitive.
        SENSITIVE_HEADER_NAME_PATTERN = Pattern.compile("^(authorization|proxy-authorization|cookie|set-cookie|.*(token|auth|api[-_]?key|key|secret|signature|subscription|credential|password|passwd|pwd|session|assertion|saml|oauth|jwt|bearer|x-content-sha256).*)$",
                Pattern.CASE_INSENSITIVE);
        // Entries are all lower-case, so a header name must be lower-cased before it is looked up
        // here.
        SAFE_URL_DEBUG_REQUEST_HEADERS = new HashSet<String>(Arrays.asList(new String[]{"accept", "accept-encoding",
                "content-length", "content-type", "host", "user-agent"}));
        // Entries are all lower-case, so a header name must be lower-cased before it is looked up
        // here.
        SAFE_URL_DEBUG_RESPONSE_HEADERS = new HashSet<String>(Arrays.asList(new String[]{"accept-ranges", "age",
                "cache-control", "connection", "content-encoding", "content-language", "content-length", "content-type",
                "date", "expires", "last-modified", "pragma", "server", "transfer-encoding", "vary", "via", "warning"}));
    }

    public static void initializeWMIToolResources() {
        // Parses only while the cache is empty, so later calls reuse the first result. A resource
        // file that produced no metrics will be re-read on the next call.
        if (allWMIMetrics == null || allWMIMetrics.isEmpty()) {
            readWMIResourceFile();
            if (wmiRootDoc.hasChildNodes()) {
                parseWMIDocument();
            }
        }
    }

    public static void initializeCliToolResources() {
        // Parses only while the cache is empty, so later calls reuse the first result. A resource
        // file that produced no metrics will be re-read on the next call.
        if (allCliMetrics == null || allCliMetrics.isEmpty()) {
            readCliResourceFile();
            if (cliRootDoc.hasChildNodes()) {
                parseCliDocument();
            }
        }
    }

    public static TreeMap<String, TreeMap<String, Boolean>> getCliMetrics() {
        return allCliMetrics;
    }

    public static TreeMap<String, TreeMap<String, Boolean>> getWMIMetrics() {
        return allWMIMetrics;
    }

    /**
     * Method which reads the WMI resource file. This will create the DOMObject from the WMI resource XML file
     */
    private static void readWMIResourceFile() {
        File file = new File(WMI_RESOURCE_FILENAME);
        // Its builder flags differ from the CLI reader at line 204. Keep each set as it is when
        // changing either reader.
        DocumentBuilder docBuilder = AMSecurityUtil.getDocumentBuilder(false, true, false, true);
        try {
            ErrorHandler eh = new SAXErrorHandler();
            docBuilder.setErrorHandler(eh);
            // On a parse or IO error the exception is only printed, and wmiRootDoc keeps its
            // previous value.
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
            // The CLI XML is resolved through AMSecurityUtil's folder lookup, not through a path
            // built from webnms.rootdir like the WMI file.
            File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.CLI_TOOL_XML_FOLDER, "SelfHelpCLIToolResource.xml");
            DocumentBuilder docBuilder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            ErrorHandler eh = new SAXErrorHandler();
            docBuilder.setErrorHandler(eh);
            cliRootDoc = docBuilder.parse(file);
        }
        catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // Any other failure is only logged at debug level, and cliRootDoc keeps its previous
            // value.
            AMLog.debug("SelfHelpToolsUtil :: readCliResourceFile :: Exception occured while reading the CLI Resource XML file :: Error - " + e.getMessage());
        }
    }

    /**
     * Method which parses the DOMObject which is created from the WMI resources XML file. This will prepare the architecture for the allWMIMetrics
     */
    private static void parseWMIDocument() {
        Element root = wmiRootDoc.getDocumentElement();
        // Normalizing merges adjacent text nodes. Only element children are used below, so
        // whitespace text between tags is skipped by the ELEMENT_NODE checks.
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
                // A missing NAME attribute yields "", so such a resource is stored under the empty
                // key.
                resourceName = currentResource.getAttribute("NAME");
                NodeList resourceMetricsList = currentResource.getChildNodes();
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
            // WMI and CLI resources share resourcesvsMetricsProp keyed by name, so a CLI resource
            // type with the same name as a WMI resource replaces its entry, and the reverse.
            resourcesvsMetricsProp.put(resourceName,metricsNamevsProp);
            allWMIMetrics.put(resourceName, currentResourceMetrics);
            }
        }
    }

    /**
     * Method which parses the DOMObject which is created from the CLI resources XML file. This will prepare the architecture for the allCliMetrics
     */
    private static void parseCliDocument() {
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
                // Per-OS map of category name to command. It supplies the command when a METRICS
                // element has no COMMAND attribute.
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
                            // An absent COMMAND attribute reads as "", so the OS default for
                            // CATEGORY_NAME is used. If that category is not in the OS map, the
                            // command is null.
                            if(command.equalsIgnoreCase("")) {
                                command = categoryIdVsCmdForOs.getProperty(categoryName);
                            }
                            String metricsName = metricsElement1.getAttribute("METRIC_NAME");
                            boolean isSelected = false;
                            try {
                                // parseBoolean gives true only for "true" in any case. A missing
                                // or other value gives false.
                                isSelected = Boolean.parseBoolean(metricsElement1.getAttribute("SELECTED"));
                            }
                            catch(Exception e){}
                            // Properties is a Hashtable, so put rejects null values. A null
                            // command from line 282 makes this put throw.
                            metricsProperties.put("Command", command);
                            metricsProperties.put("Selected", isSelected);
                            metricsProperties.put("CATEGORY_NAME", categoryName);
                            // A repeated METRIC_NAME within one resource replaces the earlier
                            // entry in both maps.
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
                    String scriptName = metricsElement1.getAttribute("SCRIPT");
                    // Metric names are unique per resource rather than per group. A name reused in
                    // another GROUP of the same resource replaces the earlier entry.
                    String metricsName = metricsElement1.getAttribute("NAME");
                    boolean isSelected = false;
                    try {
                        isSelected = Boolean.parseBoolean(metricsElement1.getAttribute("SELECTED"));
                    }
                    catch(Exception e){}
                    // Every WMI metric carries its group's NAME, EXECUTION and FORMAT copied into
                    // its own Properties. Missing attributes are stored as "".
                    metricsProperties.put("Script", scriptName);
                    metricsProperties.put("Selected", isSelected);
                    metricsProperties.put("GroupName", groupName);
                    metricsProperties.put("Execution", execution);
                    metricsProperties.put("Format", format);
                    metricsProperties.put("Namespace", metricsElement1.getAttribute("NAMESPACE"));
                    metricsProperties.put("WMIClass", metricsElement1.getAttribute("WMICLASS"));
                    metricsProperties.put("Type",metricsElement1.getAttribute("TYPE"));
                    metricsNamevsProp.put(metricsName,metricsProperties);
                    currentResourceMetrics.put(metricsName, isSelected);
                }
            }
        }
        // The same map object is put again for each group, and parseWMIDocument puts it once more
        // after all groups, so the final entry holds the metrics of every group.
        allWMIMetrics.put(resourceName, currentResourceMetrics);
    }

    /**
     * Get all the resourceID's configured for Windows, Script Mode and Configurable Monitor
     * @return - The returning Map will have the group name as key and the ArrayList will have the properties of resources (DisplayName and ResourceID)
     */
    public static Map<String,ArrayList<Properties>> getAllResources() {
        Map<String,ArrayList<Properties>> allWMIResources = new TreeMap<String,ArrayList<Properties>>();
        // putAll runs in this order, so a later source replaces an earlier one on a key clash. For
        // example, a configurable type whose display name is "Windows" or "Custom Monitors" would
        // replace that group.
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
        String defaultMonitorIdStr = DBUtil.getGlobalConfigValue("am.diagnostics.localhost");
        // If the config value cannot be parsed, the id stays -1 and the query excludes RESOURCEID
        // -1 instead of the local diagnostics monitor.
        Long defaultResId = -1L;
        try {
            defaultResId = AMSecurityUtil.parseLong(defaultMonitorIdStr);
        } catch (Exception e) {
            AMLog.debug("SelfHelpToolsUtil :: getAllWindowsWMIResources :: Exception occured while getting the default monitor ResID :: Default ResID - " + defaultMonitorIdStr + " :: Error - " + e.getMessage());
            e.printStackTrace();
        }
        String windowsQuery = "select mo.RESOURCEID,mo.RESOURCENAME,mo.DISPLAYNAME,mo.TYPE from AM_ManagedObject mo inner join AM_HOSTINFO info on mo.RESOURCEID=info.RESOURCEID where info.MODE = 'WMI' "
                + "and mo.TYPE in ('WindowsNT','Windows 2000','Windows XP','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 2012','Windows 8','Windows 10','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025') "
                + "and mo.RESOURCEID != "+defaultResId +" and info.ISAGENT=0 order by mo.RESOURCENAME asc";
        try{
            resultSet = AMConnectionPool.executeQueryStmt(windowsQuery);
            while(resultSet.next()) {
                hostProperties = new Properties();
                // For example, RESOURCENAME "srv1", TYPE "Windows 2019" and DISPLAYNAME "Web" give
                // "srv1 (Windows 2019: Web)".
                hostProperties.put("DisplayName", resultSet.getString("RESOURCENAME")+ " ("+resultSet.getString("TYPE")+": "+resultSet.getString("DISPLAYNAME")+")");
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
        // With no rows, or a failed query, the "Windows" key is left out instead of being mapped
        // to an empty list.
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
        String sshServerQuery = "select mo.RESOURCEID,mo.RESOURCENAME,mo.DISPLAYNAME,mo.TYPE from AM_ManagedObject mo inner join AM_HOSTINFO info on mo.RESOURCEID=info.RESOURCEID where info.MODE IN ('SSH','TELNET') "
                + "and mo.TYPE in ('Linux','SUN','AIX','HP-UX','HP-TRU64','FreeBSD','Mac OS') and info.ISAGENT=0 order by mo.RESOURCENAME asc";
        try {
            resultSet = AMConnectionPool.executeQueryStmt(sshServerQuery);
            while (resultSet.next()) {
                hostProperties = new Properties();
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
        // With no rows, or a failed query, "CliServers" is left out.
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
        String query = "select ID,HOSTNAME from AM_SCRIPTHOSTDETAILS where MODE = 'WMI' order by HOSTNAME asc";
        try{
            resultSet = AMConnectionPool.executeQueryStmt(query);
            while(resultSet.next()) {
                hostProperties = new Properties();
                // The host name fills both parts, so "h1" becomes "h1 (h1)". This keeps the same
                // "name (detail)" shape as the other sources.
                hostProperties.put("DisplayName", resultSet.getString("HOSTNAME")+ " ("+resultSet.getString("HOSTNAME")+")");
                hostProperties.put("HostResourceType", "ScriptHost");
                // These ids come from AM_SCRIPTHOSTDETAILS, not AM_ManagedObject, and
                // HostResourceType "ScriptHost" tells them apart.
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
        Map<String, ArrayList<Properties>> allWMIConfResources = new TreeMap<String, ArrayList<Properties>>();
        int baseId;
        ResultSet rs;
        for (String eachType : selfHelpWmiConfMonitorTypes) {
            ArrayList<Properties> eachMonitorTypeResources = new ArrayList<Properties>();
            baseId = NewMonitorUtil.getBaseId(eachType);
            // A type with no base id (zero or negative) has no AM_ARGS table, so it gets no query
            // and adds no entry.
            if (baseId > 0) {
                rs = null;
                String colHostName = DBQueryUtil.escapeDBColumn("HostName");
                // IIS stores its host in a column named "host" rather than "HostName".
                if("IIS-server".equals(eachType)) {
                    colHostName = DBQueryUtil.escapeDBColumn("host");
                }
                // The column indexes in the row loop follow this select order: 1 is the host, 2 is
                // RESOURCEID and 3 is DISPLAYNAME.
                String query = "select "+colHostName+",mo.RESOURCEID,DISPLAYNAME from AM_ARGS_" + baseId
                        + " arg inner join AM_ManagedObject mo on arg.RESOURCEID=mo.RESOURCEID order by "+colHostName+"asc";
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        Properties hostProperties = new Properties();
                        // For example, host "ex01" and display name "Mail" give "ex01 (Mail)".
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
                // The configured display name is used as the map key when present. Otherwise the
                // raw type string is used.
                Properties confDescription = ConfMonitorConfiguration.getInstance().getTypeDescription(eachType);
                if(confDescription != null && confDescription.getProperty("DisplayName") != null) {
                    monTypeDisplayName = confDescription.getProperty("DisplayName");
                }
                allWMIConfResources.put(monTypeDisplayName, eachMonitorTypeResources);
            }
        }
        return allWMIConfResources;
    }

}
