/*
 * Collects performance data for monitors of type "WebSphere-server" and turns it into the
 * line-based text that callMain returns to the monitoring framework. discover probes one or more
 * ports and fills in default arguments. callMain first runs CheckAuthentication, which either
 * hands version 9 to WASJMXDataCollector or fetches the perfservlet XML over HTTP and judges its
 * content. Only after a passed check does callMain call getCollectedData, then getConfData or
 * getConfChildResourceData, which render key=value lines and pipe-separated tables framed by start
 * and end markers. callMain stores dcComponents and version in instance fields that the rendering
 * helpers read later, so those helpers depend on callMain having run first on the same instance;
 * static helpers read and rename child monitors and web application rows in the database.
 */
package com.me.apm.server.websphere.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.AMAdvancedResourceConfig;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.websphere.datacollection.WASConnectionCacheHandler;
import com.calvodex.eum.websphere.datacollection.WASJMXDataCollector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements both the discovery entry point (discover) and the custom data collection entry point
 * (callMain); an instance keeps dcComponents and version from its latest callMain for the
 * rendering helpers to read.
 */
public class WASDataCollector implements CustomDCInf, DiscoveryInterface {

    public static Hashtable<String, String> contexttable = new Hashtable<String, String>();
    /**
     * Maps a resource id to the language code that getLanguage derived from that resource's
     * perfservlet module names. CheckAuthentication fills it once per resource, and nothing in
     * this class removes entries. Because it is static, every collector instance shares it for as
     * long as the class is loaded.
     */
    public static Hashtable<Integer, String> perfLanguageTable = new Hashtable<Integer, String>();
    /**
     * Per-poll switches read from the "DCComponents" argument by callMain. getConfData casts its
     * SERVLET, JCA and JCAPOOL entries to Boolean, and getCollectedData hands the whole set to the
     * version 9 and version 6 collectors. Null until callMain runs.
     */
    private Properties dcComponents = null;
    /**
     * Server version string from the latest callMain arguments; getServletMetrics tests its
     * leading character, so it must be set before that method runs.
     */
    private String version = null;

    /**
     * Returns the result for the first candidate port on which PortDataCollector reports
     * availability "1", recording that port, and then overwrites a fixed set of default monitor
     * arguments.
     */
    public Properties discover(Properties props) {

        Properties toreturn = new Properties();

        JSONArray ja = new JSONArray();

        try {
            // With "multiPortMonitorType" present, the caller supplies a JSONArray of ports under
            // "PORTCOLLECTION". Otherwise the single "port" value is wrapped in an array, so the
            // loop below handles both cases the same way.
            if (props.containsKey("multiPortMonitorType")) {
                ja = (JSONArray) props.get("PORTCOLLECTION");
            } else {
                ja.put(props.getProperty("port"));
            }
            for (int i = 0; i < ja.length(); i++) {

                String p = ja.getString(i);
                // The shared props object is rewritten with each candidate so PortDataCollector
                // probes that port; after the loop it holds the last port tried, which need not be
                // the port returned.
                props.setProperty("port", ja.getString(i));

                HashMap resultmap = new PortDataCollector().discover(props);
                // Each iteration replaces toreturn. When no port matches, the last port's result
                // is kept and no "port" entry is added here; an empty port array leaves toreturn
                // empty.
                toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(resultmap);
                if (toreturn.getProperty("availability").equals("1")) {
                    toreturn.setProperty("port", p);
                    break;
                }
            }
        } catch (Exception ex) {
            AMLog.debug("WASDataCollector :: discover() :: Exception occurred while discovering IBM WAS through Auto discovery :: Error message - " + ex.getMessage());
            ex.printStackTrace();
        }

        // These defaults are set whatever discovery found, so they overwrite any mode, netmask,
        // version or soapport the port result held; even when the loop threw, the method still
        // returns them.
        toreturn.setProperty("mode",
                "BASE");
        toreturn.setProperty("netmask",
                "255.255.255.0");
        toreturn.setProperty("version",
                "5.0");
        toreturn.setProperty("soapport",
                "8880");
        toreturn.setProperty("allowEdit",
                "true");
        toreturn.setProperty("isDmgr", "false");
        return toreturn;
    }

    /**
     * Runs one poll for a resource: it checks connectivity, collects metrics only when the check
     * passed, and returns newline-separated key=value text that starts with the
     * script_availability and script_responsetime lines. Any exception reaching the outer try
     * yields an empty string.
     */
    public String callMain(Properties argsprops) {
        long l = System.currentTimeMillis();
        Properties authProps = new Properties();
        String toReturn = "";
        String host = argsprops.getProperty("host");
        String port = argsprops.getProperty("port");
        String resid = argsprops.getProperty("resourceid");
        String mode = argsprops.getProperty("mode");
        version = argsprops.getProperty("version");
        // Fixed fallback credentials apply when the arguments carry none, so the collectors always
        // receive a non-null username and password.
        String username = "test";
        String password = "test";
        if (argsprops.getProperty("username") != null) {
            username = argsprops.getProperty("username");
        }
        if (argsprops.getProperty("password") != null) {
            password = argsprops.getProperty("password");
        }
        String nodeName = argsprops.getProperty("nodeName");
        String nodeServerName = argsprops.getProperty("serverName");
        // Marks the arguments so that CheckAuthentication passes isDataCollection=true to the
        // version 9 JMX collector; callers that leave this key out get false there.
        argsprops.put("isDataCollection", "true");

        ArrayList<String> existingNodes = null;

        try {
            String confData = "";
            StringBuilder websphereData = new StringBuilder();
            AMLog.debug("WASDataCollector : Data collection starts for  host:port " + host + ":" + port + " of resourceid " + resid + ", version = " + version + " and Mode : " + mode);
            try {
                // If this throws, authProps stays the empty Properties created above. The
                // authentication test that follows then calls equals on null, the outer handler
                // catches the resulting exception, and the method returns an empty string.
                authProps = this.CheckAuthentication(argsprops);
                AMLog.debug("WASDataCollector : Authentication Result  for  host " + host + " of resourceid " + resid + " = " + authProps);
            } catch (Exception ea) {
                ea.printStackTrace();
                AMLog.debug("WASDataCollector : Authentication failed for  host " + host + " of resourceid " + resid + " due to " + ea.getMessage());
            }
            if (authProps.getProperty("authentication").equals("passed")) {
                // Packs the arguments into a config object. getCollectedData reads every
                // connection detail back from its user properties, so any key left out here
                // reaches the collectors as null.
                AMAdvancedResourceConfig data = new AMAdvancedResourceConfig();
                data.setResourceType("WebSphere-server");
                data.setResourceName(host);
                data.setHostName(host);
                data.setResourceID(Integer.parseInt(resid));
                data.setConfigClass(
                        "com.adventnet.appmanager.server.framework.datacollection.AMAdvancedResourceConfig");
                // An empty or missing port is not stored. For versions other than 9, the servlet
                // collectors' Integer.parseInt on the port then fails inside getCollectedData,
                // which returns null data.
                if (port != null && !"".equalsIgnoreCase(port)) {
                    data.setApplnDiscPort(Integer.parseInt(port));
                    data.setUserProperty("port", port);
                }
                data.setUserProperty("version", version);
                data.setUserProperty("host", host);
                data.setUserProperty("resourceid", resid);
                data.setUserProperty("soapport", argsprops.getProperty("soapport"));
                data.setUserProperty("username", username);
                data.setUserProperty("password", password);
                data.setUserProperty("sslenabled", argsprops.getProperty("sslenabled"));
                data.setUserProperty("mode", mode);
                data.setUserProperty("ndhost", argsprops.getProperty("ndhost"));
                data.setUserProperty("ndport", argsprops.getProperty("ndport"));
                data.setUserProperty("nodeName", nodeName);
                data.setUserProperty("nodeServerName", nodeServerName);
                data.setUserProperty("filterEnabled", argsprops.getProperty("filterEnabled"));
                data.setUserProperty("filterCondition", argsprops.getProperty("filterCondition"));
                data.setUserProperty("AppServers", argsprops.getProperty("AppServers"));

                // Must be stored before getCollectedData and getConfData run, because both read
                // this field rather than a parameter.
                dcComponents = (Properties) argsprops.get("DCComponents");
                data.setDcStarted(2);

                Properties collectedData = getCollectedData(data);
                if (collectedData != null) {
                    // An ND parent monitor with no node and no server name produces a child
                    // resource table listing every discovered node and server. Any other monitor
                    // gets flat metric lines followed by a Version line with no trailing newline.
                    if (mode.equals("ND") && (nodeName == null || "".equals(nodeName)) && (nodeServerName == null || "".equals(nodeServerName))) {
                        // Existing child resource names are loaded so that
                        // getConfChildResourceData can still emit children that a filter or this
                        // poll's data would otherwise leave out.
                        existingNodes = getExisitingNodes(Long.parseLong(resid));
                        confData = getConfChildResourceData(collectedData, data, existingNodes);
                    } else {
                        confData = getConfData(collectedData);
                        confData += "Version=" + version;
                    }
                } else {
                    AMLog.debug("APPServer-DataCollector: ApplnData for  host:port " + host + ":" + port + " of resourceid " + resid + " and version " + version + " is  " + collectedData);
                }
            }
            // Availability and connection time come from CheckAuthentication even when
            // authentication failed. Either can print as "null" when that path did not set it; for
            // example, the version 9 missing-jar result carries no ConnectionTime.
            websphereData.append("script_availability=" + authProps.getProperty("availability"))
                    .append("\n");
            websphereData.append("script_responsetime=" + authProps.getProperty("ConnectionTime"))
                    .append("\n");
            // An error property switches the output into error mode: the message, an optional
            // root-cause text and script_code=error are written before the health handling.
            if (authProps.getProperty("error") != null) {
                websphereData.append(
                        "script_message=" + FormatUtil.getString(authProps.getProperty("error"))).append("\n");
                if (authProps.getProperty("rcaMsg") != null) {
                    websphereData.append(
                            "script_rca_message=" + FormatUtil.getString(authProps.getProperty("rcaMsg"))).append("\n");
                }
                websphereData.append("script_code=error").append("\n");
                // The health branch merges the new health message with the latest stored event for
                // this resource's health attribute. Its id is the resource id, an underscore and
                // the type's health id.
                if (authProps.getProperty("health") != null) {
                    String healthid = resid + "_" + AMAttributesCache.getHealthId("WebSphere-server");
                    HashMap<String, String> healthEntitys = FaultUtil.getLatestEvent(healthid);
                    String healthMessage = null;
                    // Only a latest event with SEVERITY "1" is merged. If its message already
                    // holds the perfservlet failure text or the new message, health is forced to
                    // "1" and the new message replaces it. Otherwise the new message is appended
                    // after a <br/> break; for example, a stored "A" and a differing new "B"
                    // become "A<br/>B".
                    if (healthEntitys != null && healthEntitys.get("SEVERITY") != null
                            && healthEntitys.get("SEVERITY").equals("1")) {
                        healthMessage = healthEntitys.get("MESSAGE");
                        if (healthMessage != null) {
                            if (healthMessage.contains("Not able to fetch perfServlet data")
                                    || (authProps.getProperty("healthMessage") != null
                                    && healthMessage.contains(
                                            FormatUtil.getString(authProps.getProperty("healthMessage"))))) {
                                authProps.setProperty("health", "1");
                                healthMessage = authProps.getProperty("healthMessage");
                            } else {
                                healthMessage += "<br/>" + FormatUtil
                                        .getString(authProps.getProperty("healthMessage"));
                            }
                        }
                    } else {
                        healthMessage = authProps.getProperty("healthMessage");
                    }
                    // Health "1" is reported as script health lines; any other value is reported
                    // as a custom data collection error carrying the raw healthMessage. The HTTP
                    // paths of CheckAuthentication in this class set health only to "1".
                    if (authProps.getProperty("health").equals("1")) {
                        websphereData.append("script_health=" + authProps.getProperty("health"))
                                .append("\n");
                        websphereData.append("script_health_message=" +
                                healthMessage).append("\n");
                    } else {
                        websphereData.append("custom_dc_error_code=error").append("\n");
                        websphereData.append(
                                "custom_dc_error_message=" + authProps.getProperty("healthMessage")).append("\n");
                    }
                }
            }
            // confData stays empty unless authentication passed and collection returned data, so
            // failed polls contain only the script lines.
            websphereData.append(confData);
            toReturn += websphereData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The elapsed time covers authentication, collection and rendering, measured from the time
        // taken on entry.
        AMLog.debug("WASDataCollector : Data collection for  host:port " + host + ":" + port + " of resourceid " + resid + ", version " + version + " and Mode : " + mode + " completed after " + (System
                .currentTimeMillis() - l) + " ms");
        return toReturn;
    }

    /**
     * Tests whether the server answers and returns properties describing the outcome:
     * authentication passed or failed, availability "0" or "1", and optionally error, rcaMsg,
     * health, healthMessage and timing. Version 9 is handed to WASJMXDataCollector; every other
     * version fetches the perfservlet XML through URLDatacollectorUtil and is judged by its
     * content.
     */
    public Properties CheckAuthentication(Properties p) {
        Properties toreturn = new Properties();
        int port = -1;
        int soapport = -1;
        int ndport = -1;
        try {
            // Ports are parsed up front so that a malformed value fails fast; each stays -1 when
            // absent or empty.
            if (p.getProperty("port") != null && !"".equalsIgnoreCase(p.getProperty("port"))) {
                port = Integer.parseInt(p.getProperty("port"));
            }
            if (p.getProperty("soapport") != null && !"".equalsIgnoreCase(p.getProperty("soapport"))) {
                soapport = Integer.parseInt(p.getProperty("soapport"));
            }
            if (p.getProperty("ndport") != null && !"".equalsIgnoreCase(p.getProperty("ndport"))) {
                ndport = Integer.parseInt(p.getProperty("ndport"));
            }

        } catch (NumberFormatException nx) {
            nx.printStackTrace();
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("availability", "1");
            String message = null;
            // The message depends only on whether port was parsed before the failure, so a bad
            // ndport after a valid port also yields the soap-port message.
            if (port == -1) {
                message = FormatUtil.getString("am.webclient.websphere.port.invalid");
            } else {
                message = FormatUtil.getString("am.webclient.websphere.soapport.invalid");
            }
            toreturn.setProperty("error", message);
            return toreturn;
        }
        // A version starting with "9" needs both client jars under ./classes/websphereMQ, resolved
        // against the process working directory. If either jar is missing, authentication fails
        // with availability "0" and the message key as error, and the server is never contacted.
        if (p.getProperty("version") != null && (p.getProperty("version")).startsWith("9")) {
            String fs = File.separator;
            File adminClientJar = new File("." + fs + "classes" + fs + "websphereMQ" + fs + "com.ibm.ws.admin.client_9.0.jar");
            File orb = new File("." + fs + "classes" + fs + "websphereMQ" + fs + "com.ibm.ws.orb_9.0.jar");

            if (adminClientJar.exists() && orb.exists()) {
                boolean isFromRestAPI = false;
                // Requests arriving through the REST API or bulk import are flagged for the JMX
                // collector; both flags default to false.
                if ("true".equalsIgnoreCase(p.getProperty("fromRESTAPI")) || "true".equalsIgnoreCase(p.getProperty("isFromBulkImport"))) {
                    isFromRestAPI = true;
                }
                boolean isDataCollection = false;
                if (p.getProperty("isDataCollection") != null) {
                    isDataCollection = Boolean.parseBoolean(p.getProperty("isDataCollection"));
                }
                // A missing resourceid reaches the JMX collector as -1, the same value used below
                // for a monitor that has no id yet.
                WASJMXDataCollector dc = new WASJMXDataCollector(p.getProperty("host"), soapport, p.getProperty("username"), p.getProperty("password"), p.getProperty("mode"), p.getProperty("nodeName"), p.getProperty("serverName"), p.getProperty("resourceid") != null ? Integer.parseInt(p.getProperty("resourceid")) : -1, isFromRestAPI, isDataCollection);
                return dc.CheckAuthentication();
            } else {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("availability", "0");
                toreturn.setProperty("error", "am.webclient.websphere.v9.jars.missing");

                return toreturn;
            }
        }

        URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
        urlDC.useHTTPClient5();
        urlDC.setMonitorType("WebSphere-server");

        Map<String, Object> returnedMap = new HashMap<String, Object>();
        String mode = "BASE";

        boolean sslenabled = Boolean.parseBoolean(p.getProperty("sslenabled"));
        String host = p.getProperty("host");
        String nodeName = p.getProperty("nodeName");
        String nodeServerName = p.getProperty("serverName");
        String ndhost = null;
        boolean result = false;
        int responseCode = -1;
        boolean ndflag = false;
        long connectiontime = -1;
        int resourceId = -1;

        if (p.getProperty("resourceid") != null) {
            resourceId = Integer.parseInt(p.getProperty("resourceid"));
        }

        if (p.getProperty("mode") != null) {
            mode = p.getProperty("mode");
        }

        // In ND mode the HTTP request still goes to host and port, but ndhost and ndport are sent
        // as query parameters. BASE mode ignores both.
        if (mode.equals("ND")) {
            if (p.getProperty("ndport") != null && !"".equals(p.getProperty("ndport"))) {
                ndport = Integer.parseInt(p.getProperty("ndport"));
            }
            ndhost = p.getProperty("ndhost");
        }

        String username = null;
        String password = null;
        if (p.getProperty("username") != null) {
            username = (String) p.get("username");
        }
        if (p.getProperty("password") != null) {
            password = (String) p.get("password");
        }
        String wasurl = "";

        boolean isSpacePresentInServerName = false;
        // A server name containing a space is left out of the query. The whole node is fetched
        // instead, and isServerDown later looks for that server by name in the XML.
        if (nodeServerName != null && nodeServerName.contains(" ")) {
            isSpacePresentInServerName = true;
        }

        long starttime = 0;
        long endtime = 0;

        // Example: BASE with soapport 8880 gives
        // /wasPerfTool/servlet/perfservlet?connector=SOAP&port=8880. ND with ndport 8879, ndhost
        // dm, node n1 and server s1 gives the same path with port=8879&host=dm&node=n1&server=s1.
        // Node and server are appended only when both are non-null.
        if (mode.equals("BASE")) {
            wasurl = "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + soapport;
        } else {
            String urlToAppend = "";
            if (nodeName != null && nodeServerName != null) {
                urlToAppend = "&node=" + nodeName + "&server=" + nodeServerName;
                if (isSpacePresentInServerName) {
                    urlToAppend = "&node=" + nodeName;
                }

            }
            wasurl = "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + ndport + "&host=" + ndhost + urlToAppend;
        }

        AMLog.debug("WASDataCollector : CheckAuthentication : Starts for host:port " + host + ":" + port + ", sslenabled: " + sslenabled + ", username: " + username + " and wasurl: " + wasurl);
        starttime = System.currentTimeMillis();
        // The returned map holds string values for responsecode and errorCode, plus
        // authentication, error and htmlresponse.
        returnedMap = urlDC.getData(host, port, sslenabled, username, password, wasurl);
        if (AMLog.getLogLevel() == 4) {
            AMLog.info("Returned Map :" + returnedMap.toString());
        }
        endtime = System.currentTimeMillis();

        // Both codes are parsed before any branching, so a map lacking them makes parseInt throw
        // out of this method to the caller.
        responseCode = Integer.parseInt((String) returnedMap.get("responsecode"));

        int errorCode = (Integer.parseInt((String) returnedMap.get("errorCode")));

        if (returnedMap.get("authentication").equals("passed")) {
            AMLog.debug("WASDataCollector : URL Details Host : " + host + " Port : " + port + " URL : " + wasurl + " and Response Code is " + responseCode);
            String data = (String) returnedMap.get("htmlresponse");
            // A body showing a JMX InstanceNotFoundException, a failed responseStatus, or a
            // PerformanceMonitor element with no Node element triggers one retry with
            // refreshConfig=true appended. starttime is not reset, so the reported connection time
            // covers both requests.
            if (data != null && (data.indexOf("javax.management.InstanceNotFoundException") != -1 || new String(data).indexOf("responseStatus=\"failed\"") != -1 || (data.indexOf("PerformanceMonitor") != -1 && data.indexOf("<Node name=") == -1))) {
                wasurl = wasurl.concat("&refreshConfig=true");
                returnedMap = urlDC.getData(host, port, sslenabled, username, password, wasurl);
                endtime = System.currentTimeMillis();
                responseCode = Integer.parseInt((String) returnedMap.get("responsecode"));
                errorCode = (Integer.parseInt((String) returnedMap.get("errorCode")));
                // If the retry fails, the method returns at once with the same outcomes as the
                // non-retry failure branches below. The one difference is that an errorCode above
                // zero gives the raw error rather than a message formatted with the URL.
                if ((returnedMap.get("authentication").equals("failed")) && errorCode == 0) {
                    connectiontime = endtime - starttime;
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("availability", "0");
                    toreturn.setProperty("error", (String) returnedMap.get("error"));
                    toreturn.setProperty("ConnectionTime", Long.toString(connectiontime));
                    toreturn.setProperty("healthMessage", FormatUtil
                            .getString("am.webclient.discovery.websphere.perfservlet.notroubleshootLink.text"));
                    toreturn.setProperty("health", "1");
                    return toreturn;
                } else if (returnedMap.get("authentication").equals("failed") && errorCode > 0) {
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("availability", "1");
                    toreturn.setProperty("error", (String) returnedMap.get("error"));
                    return toreturn;
                }
            }
            data = (String) returnedMap.get("htmlresponse");
            // The data counts as valid when it contains PerformanceMonitor and a Node element,
            // together with either a version starting with "5" or a success responseStatus;
            // version 5 does not need the status attribute.
            if ((data != null) && data.indexOf("PerformanceMonitor") != -1 && ((p.getProperty("version").startsWith("5") && data.indexOf("<Node name=") != -1) || data.indexOf("<Node name=") != -1 && data.indexOf("responseStatus=\"success\"") != -1)) {
                result = true;
                // Runs only for a new BASE monitor with no resource id. The number of "<Server
                // name=" occurrences is the length removed by replaceAll divided by the token
                // length. For example, 26 characters removed with a 13-character token means 2
                // servers, which exceeds 1 and sets ndflag.
                if (resourceId == -1 && mode.equals("BASE")) {
                    if (((data.length() - data.replaceAll("<Server name=", "").length())
                            / "<Server name=".length()) > 1) {
                        ndflag = true;
                    }
                }

            }

            // When the server name was left out of the query, the check fails if that server is
            // absent from the XML or the XML cannot be parsed.
            if (isSpacePresentInServerName) {
                if (isServerDown(data.getBytes(), nodeServerName)) {
                    result = false;
                }
            }

            // Connection time is the span in milliseconds from the first request to the end of the
            // last one.
            connectiontime = endtime - starttime;
            // Only HTTP 200 sets an outcome in this branch; any other response code with passed
            // authentication returns properties with no authentication key.
            if (responseCode == 200) {
                String message = null;
                AMLog.debug("WASDataCollector resourceid " + resourceId + " perfLanguageTable ::" + perfLanguageTable);
                if (result) {
                    toreturn.setProperty("authentication", "passed");
                    toreturn.setProperty("availability", "0");
                    toreturn.setProperty("ConnectionTime", Long.toString(connectiontime));
                    toreturn.setProperty("responseTime", Long.toString(connectiontime));
                    toreturn.setProperty("script_availability", "0");

                    // A BASE request that saw several servers keeps availability "0" but fails
                    // authentication with the mode warning as its error, so callMain collects
                    // nothing and reports the warning.
                    if (ndflag) {
                        toreturn.setProperty("authentication", "failed");
                        message = FormatUtil.getString("am.webclient.websphere.mode.warning.text");
                        toreturn.setProperty("error", message);
                    } else {
                        // The language is derived once per resource from the module names in this
                        // response and cached. An empty module list caches nothing, so the lookup
                        // runs again on the next successful check.
                        if (resourceId != -1 && !perfLanguageTable.containsKey(resourceId)) {
                            AMLog.debug("WASDataCollector resourceid " + resourceId + "not avaialble in perfLanguageTable::" + perfLanguageTable);
                            ArrayList moduleNames = getModuleNames(data.getBytes());
                            if (moduleNames != null && !moduleNames.isEmpty()) {
                                perfLanguageTable.put(resourceId, getLanguage(moduleNames));
                            }
                        }

                    }
                } else {
                    // HTTP 200 content that fails the checks above is reported as failed with
                    // availability "1". Its error appends a help text built with the server URL,
                    // and the bare message is kept as rcaMsg.
                    message = FormatUtil.getString("am.webclient.discovery.websphere.error.text");
                    toreturn.setProperty("error",
                            message + " "
                            + FormatUtil.getString("am.webclient.hostdiscovery.websphere.perfservlet.helpcard",
                                    new String[] {GenURLForHTML.getServerUrl() }));
                    toreturn.setProperty("rcaMsg", message);
                    toreturn.setProperty("authentication", "failed");
                    toreturn.setProperty("availability", "1");
                }
            }
        } else if ((returnedMap.get("authentication").equals("failed")) && errorCode == 0) {
            AMLog.debug("WASDataCollector : Datacollection failed for Host : " + host + " Port : " + port + " URL : " + wasurl + " due to error : " + (String) returnedMap.get("error"));
            connectiontime = endtime - starttime;
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("availability", "0");
            toreturn.setProperty("error", (String) returnedMap.get("error"));
            toreturn.setProperty("ConnectionTime", Long.toString(connectiontime));
            toreturn.setProperty("healthMessage", FormatUtil
                    .getString("am.webclient.discovery.websphere.perfservlet.notroubleshootLink.text"));
            toreturn.setProperty("health", "1");
        } else if ((returnedMap.get("authentication").equals("failed")) && errorCode > 0) {
            AMLog.debug("WASDataCollector : Datacollection failed for Host : " + host + " Port : " + port + " URL : " + wasurl + " due to error : " + (String) returnedMap.get("error"));
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("availability", "1");
            String[] parameters = {URLDatacollectorUtil.getCompleteUrl(host, port, sslenabled, wasurl)};
            toreturn.setProperty("error", FormatUtil.getString((String) returnedMap.get("error"), parameters));
        }
        return toreturn;
    }

    /**
     * Returns false only when the document element is PerformanceMonitor and one of its Node
     * children holds a Server element, matched ignoring case, whose name attribute equals sName
     * ignoring case. No match or any parse error counts as down.
     */
    private boolean isServerDown(byte[] data, String sName) {
        try {
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            RSSResolver rss = new RSSResolver();
            docBuilder.setEntityResolver(rss);
            Document doc = null;
            doc = docBuilder.parse(new java.io.ByteArrayInputStream(data), "");
            doc.getDocumentElement().normalize();

            // Only direct children are scanned at each level, so the three elements must be nested
            // exactly PerformanceMonitor, then Node, then Server.
            NodeList monitorNodes = doc.getChildNodes();
            int monitorNodesSize = monitorNodes.getLength();
            for (int i = 0; i < monitorNodesSize; i++) {
                Node monitorNode = monitorNodes.item(i);
                if (monitorNode.getNodeType() == Node.ELEMENT_NODE && monitorNode.getNodeName().equals("PerformanceMonitor")) {
                    NodeList nodeNodes = monitorNode.getChildNodes();
                    int nodeNodesSize = nodeNodes.getLength();
                    for (int j = 0; j < nodeNodesSize; j++) {
                        Node nodeNode = nodeNodes.item(j);
                        if (nodeNode.getNodeType() == Node.ELEMENT_NODE && nodeNode.getNodeName().equals("Node")) {
                            NodeList serverNodes = nodeNode.getChildNodes();
                            int serverNodesSize = serverNodes.getLength();
                            for (int k = 0; k < serverNodesSize; k++) {
                                Node serverNode = serverNodes.item(k);
                                if (serverNode.getNodeType() == Node.ELEMENT_NODE && serverNode.getNodeName().equalsIgnoreCase("Server")) {
                                    Element server = (Element) serverNode;
                                    String servername = server.getAttribute("name");
                                    if (servername.equalsIgnoreCase(sName)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // if no server in the xml matching with given server name, return true(server is down)
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the resource names of the "WebSphere-server" monitors mapped as children of resid;
     * getConfChildResourceData compares them with names built as node_server_parentid. A query
     * failure returns the rows read before it, possibly none.
     */
    private ArrayList<String> getExisitingNodes(long resid) {
        ArrayList<String> result = new ArrayList<String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select mo.resourcename from AM_ManagedObject mo, AM_PARENTCHILDMAPPER map where mo.resourceid  = map.childid and mo.type = 'WebSphere-server' and map.parentid =" + resid);
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return result;
    }

    /**
     * This method is to get the child monitor details using its parent resourceid
     */
    private static List<Map<String, String>> getChildMonitorDetails(long resid) {
        // Each map holds resourceid, displayname, nodename and servername for one child, with the
        // node and server read from the type's AM_ARGS table. On a query error the list holds the
        // rows read so far.
        List<Map<String, String>> result = new ArrayList<>();
        ResultSet rs = null;
        try {
            String query = "select mo.resourceid, mo.displayname, args." + DBQueryUtil
                    .escapeDBColumn("nodeName") + ", args." + DBQueryUtil
                    .escapeDBColumn("serverName") + "from AM_ManagedObject mo, AM_PARENTCHILDMAPPER map, AM_ARGS_" + Constants
                    .getTypeId("WebSphere-server") + " args where mo.resourceid  = map.childid and mo.resourceid = args.resourceid and mo.type = 'WebSphere-server' and map.parentid =" + resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                Map<String, String> map = new HashMap<>();
                map.put("resourceid", rs.getLong(1) + "");
                map.put("displayname", rs.getString(2));
                map.put("nodename", rs.getString(3));
                map.put("servername", rs.getString(4));
                result.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return result;
    }

    /**
     * This method is to choose whether the old or new names are used for child resources
     */
    public static boolean isOldDisplayNameFormat(long parentResourceid, String parentDisplayName) {
        // The first child that matches a rule decides. A display name equal to the parent's, or a
        // parent name equal to nodename plus "_", means the old node_server format. A display name
        // starting with the parent name plus "_", or ending with _node_server, means the new
        // parent_node_server format. With no children the new format is used; when no child
        // matches any rule, the old format is assumed.
        List<Map<String, String>> existingServerDisplayNames = getChildMonitorDetails(parentResourceid);
        if (existingServerDisplayNames.isEmpty()) {
            return false;
        }

        for (Map<String, String> serverMap : existingServerDisplayNames) {
            if (parentDisplayName.equals(serverMap.get("displayname")) || parentDisplayName.equals(serverMap.get(
                    "nodename") + "_")) {
                return true;
            }
            // Example with parent P, node n1 and server s1: a child named P_n1_s1 returns false at
            // this prefix test. A child named n1_s1 matches no rule, because it does not end with
            // "_n1_s1", so as the only child it makes the method return true.
            if (serverMap.get("displayname").startsWith(parentDisplayName + "_")) {
                return false;
            }
            if (serverMap.get("displayname")
                    .endsWith("_" + serverMap.get("nodename") + "_" + serverMap.get("servername"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method is to update child displayname when parent display name is modified.
     */

    public static void updateChildDisplayName(long parentResourceid, String parentDisplayname) {
        // Renames every child to parentDisplayname_node_server in AM_ScriptArgs and then in
        // AM_ManagedObject; for example, parent P with a child on node n1, server s1 gives
        // P_n1_s1. Each table update runs in its own try, so a failure on one table does not stop
        // the other or the later children.
        List<Map<String, String>> childMonitorDetails = getChildMonitorDetails(parentResourceid);

        for (Map<String, String> serverMap : childMonitorDetails) {
            String nodeName = serverMap.get("nodename");
            String serverName = serverMap.get("servername");
            long resourceid = Long.parseLong(serverMap.get("resourceid"));
            String newDisplayname = parentDisplayname + "_" + nodeName + "_" + serverName;
            // These literal statements double single quotes so they read as valid SQL. They only
            // go to EnterpriseUtil.addUpdateQueryToFile after the matching prepared update ran,
            // while the database itself is changed through bound parameters.
            String escapedDisplayname = newDisplayname.replace("'", "''");

            String moUpdate = "UPDATE AM_ManagedObject set DISPLAYNAME = '" + escapedDisplayname + "' where resourceid = " + resourceid;

            String scriptArgsUpdate = "UPDATE AM_ScriptArgs set DISPLAYNAME = '" + escapedDisplayname + "' where resourceid = " + resourceid;

            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("update AM_ScriptArgs set displayname=? where resourceid=?");
                ps.setString(1, newDisplayname);
                ps.setLong(2, resourceid);
                ps.executeUpdate();
                EnterpriseUtil.addUpdateQueryToFile(scriptArgsUpdate);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            try {
                ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
                ps.setString(1, newDisplayname);
                ps.setLong(2, resourceid);
                ps.executeUpdate();
                EnterpriseUtil.addUpdateQueryToFile(moUpdate);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    /**
     * Picks the collector from the version prefix: "9" uses WASJMXDataCollector, "5" the servlet
     * collector, and any other value WebSphere6ServletDataCollector. A missing version, a missing
     * or non-numeric soapport, or (outside version 9) a bad port throws inside the try and yields
     * null, which callMain logs.
     */
    public Properties getCollectedData(CollectData collectData) {
        Properties toReturn = null;
        AMLog.debug("WASDataCollector : In getcollectedData " + collectData.getResourceName());
        try {
            Properties data = collectData.getUserProperties();
            if ((data.getProperty("version")).startsWith("9")) {
                // The JMX and version 6 collectors both receive dcComponents, so callMain must
                // have set that field first; the version 5 collector is built without it.
                WASJMXDataCollector dc = new WASJMXDataCollector(data.getProperty("host"), Integer.parseInt(data.getProperty("soapport")), data.getProperty("username"), data.getProperty("password"), data.getProperty("mode"), data.getProperty("nodeName"), data.getProperty("nodeServerName"), Integer.parseInt(data.getProperty("resourceid")), false, true, dcComponents);
                toReturn = dc.startDatacollection();
            } else if ((data.getProperty("version")).startsWith("5")) {
                WebSphereServletDataCollector dc = new WebSphereServletDataCollector(data.getProperty("host"), Integer.parseInt(data.getProperty("port")), Integer.parseInt(data.getProperty("soapport")), data.getProperty("username"), data.getProperty("password"), Boolean.parseBoolean(data.getProperty("sslenabled")), collectData.getResourceName(), data.getProperty("mode"), data.getProperty("ndhost"), data.getProperty("ndport"), data.getProperty("nodeName"), data.getProperty("nodeServerName"), data.getProperty("resourceid"));
                toReturn = dc.getProperties();
            } else {
                WebSphere6ServletDataCollector dc = new WebSphere6ServletDataCollector(data.getProperty("host"), Integer.parseInt(data.getProperty("port")), Integer.parseInt(data.getProperty("soapport")), data.getProperty("username"), data.getProperty("password"), Boolean.parseBoolean(data.getProperty("sslenabled")), collectData.getResourceName(), data.getProperty("mode"), data.getProperty("ndhost"), data.getProperty("ndport"), data.getProperty("nodeName"), data.getProperty("nodeServerName"), data.getProperty("resourceid"), dcComponents);
                toReturn = dc.getProperties();
            }
        } catch (Exception e) {
            AMLog.debug("WASDataCollector : In getcollectedData :: exception thrown :" + e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Fetches the raw perfservlet XML as bytes, building the URL by the same rules as
     * CheckAuthentication, except that a null mode takes the ND form. Returns null when
     * authentication failed with errorCode 0, and throws WASDataCollectionException whenever
     * errorCode is above zero, whatever the authentication result.
     */
    public static byte[] getPerfServletData(String host, int port, String username, String password, boolean sslenabled, String resourceName, String mode, int soapport, String nodeName, String nodeServerName, String ndport, String ndhost) throws WASDataCollectionException {
        URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
        urlDC.useHTTPClient5();
        urlDC.setMonitorType("WebSphere-server");
        String err = "Unable to retrive PMI Stats from host " + host + " and port " + port + ". Hence you will not be able to monitor some of the components.";

        Map<String, Object> returnedMap = new HashMap<String, Object>();
        byte[] data = null;
        String url = null;
        boolean isSpacePresentInServerName = false;
        if (nodeServerName != null && nodeServerName.contains(" ")) {
            isSpacePresentInServerName = true;
        }
        if (mode != null && mode.equals("BASE")) {
            url = "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + soapport;
        } else {
            String urlToAppend = "";
            if (nodeName != null && nodeServerName != null) {
                urlToAppend = "&node=" + nodeName + "&server=" + nodeServerName;
                if (isSpacePresentInServerName) {
                    urlToAppend = "&node=" + nodeName;
                }
            }
            url = "/wasPerfTool/servlet/perfservlet?connector=SOAP&port=" + ndport + "&host=" + ndhost + urlToAppend;
        }
        AMLog.debug("WASDataCollector :: perfServlet URL :: " + url);

        AMLog.debug("WASDataCollector :: WEBSPHERE-2 DC BEFORE GETDATA " + Runtime.getRuntime().freeMemory() + "  RESOURCE " + host + ":" + port);
        returnedMap = urlDC.getData(host, port, sslenabled, username, password, url);

        int responseCode = Integer.parseInt((String) returnedMap.get("responsecode"));
        int errorCode = (Integer.parseInt((String) returnedMap.get("errorCode")));

        if (returnedMap.get("authentication").equals("passed")) {
            String temp = (String) returnedMap.get("htmlresponse");
            // String.getBytes uses the platform default charset.
            data = temp.getBytes();
            AMLog.debug("WASDataCollector :: WEBSPHERE-2 DC AFTER GETDATA " + Runtime.getRuntime().freeMemory() + "  RESOURCE " + host + ":" + port + " DATA2 " + data.length);

        }

        if (errorCode > 0) {
            // The message appends the TOMCAT_TIMEOUT constant, stated as a number of minutes, to
            // the general PMI failure text.
            throw new WASDataCollectionException(err + "Unable to get the data for the Websphere Application Server within the time period of " + PingTestConstants.TOMCAT_TIMEOUT + " Minutes. ");
        }

        return data;
    }

    /**
     * Returns node_server_parentID keys for the children of parentID that appear in
     * AM_UnManagedNodes. They have the same shape as the resource names getConfChildResourceData
     * emits, so the two can be compared with contains; for example, node n1, server s1 and parent
     * 10001 give n1_s1_10001.
     */
    private ArrayList<String> getUnManagedNodesList(String parentID) {
        ArrayList<String> unmanagedNodes = new ArrayList<String>();
        String temp = "AM_ARGS_" + Constants.getTypeId("WebSphere-server");
        String query = "select args." + DBQueryUtil
                .escapeDBColumn("nodeName") + "," + "args." + DBQueryUtil
                .escapeDBColumn("serverName") + " FROM " + temp + " args, AM_PARENTCHILDMAPPER pcmap,AM_UnManagedNodes where args." + DBQueryUtil
                .escapeDBColumn("resourceid") + "=pcmap.CHILDID and AM_UnManagedNodes.RESID=args." + DBQueryUtil
                .escapeDBColumn("resourceid") + " and pcmap.PARENTID = " + parentID;

        ArrayList unmanagedList = DBUtil.getRows(query);
        for (int i = 0; i < unmanagedList.size(); i++) {
            ArrayList eachROW = (ArrayList) unmanagedList.get(i);
            temp = eachROW.get(0) + "_" + eachROW.get(1) + "_" + parentID;
            unmanagedNodes.add(temp);
        }

        return unmanagedNodes;
    }

    /**
     * Builds the childresource table listing every discovered node and server as a child monitor.
     * collectedData maps each node name to an ArrayList of server names. Each row holds the
     * resource name node_server_parentid, a display name, two fixed false arguments, the node, the
     * server and a Manage Child flag. Children stored earlier but missing from this poll are still
     * emitted from their stored arguments.
     */
    private String getConfChildResourceData(Map collectedData, AMAdvancedResourceConfig data, ArrayList<String> existingNodes) {
        StringBuilder toReturn = new StringBuilder();

        Properties wasProperties = data.getUserProperties();
        boolean isFilterEnabled = Boolean.parseBoolean(wasProperties.getProperty("filterEnabled"));
        String filterCondition = "exclude";
        String node = null, servers = null;
        ArrayList<String> unManagedNodesList = getUnManagedNodesList(data.getResourceID() + "");
        ArrayList<String> appServersArrList = new ArrayList<>();

        // AppServers is parsed as semicolon-separated node:server,server entries. For example,
        // "n1:s1, s2;n2:s3" yields n1:s1, n1:s2 and n2:s3. An entry with no colon is ignored, and
        // an enabled filter whose list ends up empty behaves as if filtering were off.
        if (isFilterEnabled) {
            filterCondition = wasProperties.getProperty("filterCondition");
            if (!wasProperties.getProperty("AppServers").trim().equals("")) {
                for (String nodesAndServer : wasProperties.getProperty("AppServers").trim().split(";")) {
                    if (nodesAndServer.indexOf(":") != -1) {
                        node = nodesAndServer.trim().split(":")[0];
                        servers = nodesAndServer.trim().split(":")[1];
                        for (String server : servers.trim().split(",")) {
                            appServersArrList.add(node + ":" + server.trim());
                        }
                    }
                }
            }
        }

        String parentDisplayName = DBUtil.getDisplaynameforResourceID(data.getResourceID() + "");
        // Decided once per call from the children stored so far, so every row in this table uses
        // the same display name format.
        boolean isOldDisplayName = isOldDisplayNameFormat(data.getResourceID(), parentDisplayName);

        toReturn.append("<--childresource WebSphere-server starts-->\n");
        toReturn.append("Resource Name|Display Name|@Argument-allowEdit|@Argument-isDmgr|@Argument-nodeName|@Argument-serverName|Manage Child\n");
        try {
            Iterator<String> itr = collectedData.keySet().iterator();
            while (itr.hasNext()) {
                String nodeName = itr.next();
                ArrayList<String> serversList = (ArrayList<String>) collectedData.get(nodeName);
                for (String server : serversList) {
                    // The new format is parent_node_server, for example P_n1_s1; the old format
                    // drops the parent name.
                    String displayname = parentDisplayName + "_" + nodeName + "_" + server;
                    if (isOldDisplayName) {
                        displayname = nodeName + "_" + server;
                    }
                    // With include, a listed server is managed, an unlisted server is kept
                    // unmanaged only if it already exists, and any other unlisted server is
                    // omitted; exclude inverts the list test. Names match case-insensitively. A
                    // filterCondition other than include or exclude emits no row here and leaves
                    // the name in existingNodes, so the leftover pass may emit it.
                    if (isFilterEnabled && appServersArrList.size() > 0) {
                        if (filterCondition.equals("include")) {
                            if (containsCaseInsensitive(nodeName + ":" + server, appServersArrList)) {
                                toReturn.append(nodeName + "_" + server + "_" + data.getResourceID() + "|" + displayname + "|false|false|" + nodeName + "|" + server + "|true\n");
                            } else if (existingNodes.contains(nodeName + "_" + server + "_" + data.getResourceID())) {
                                toReturn.append(nodeName + "_" + server + "_" + data.getResourceID() + "|" + displayname + "|false|false|" + nodeName + "|" + server + "|false\n");
                            }
                            // Removing the name marks it as handled, so the leftover pass below
                            // does not emit it a second time.
                            existingNodes.remove(nodeName + "_" + server + "_" + data.getResourceID());
                        }
                        if (filterCondition.equals("exclude")) {
                            if (!containsCaseInsensitive(nodeName + ":" + server, appServersArrList)) {
                                toReturn.append(nodeName + "_" + server + "_" + data.getResourceID() + "|" + displayname + "|false|false|" + nodeName + "|" + server + "|true\n");
                            } else if (existingNodes.contains(nodeName + "_" + server + "_" + data.getResourceID())) {
                                toReturn.append(nodeName + "_" + server + "_" + data.getResourceID() + "|" + displayname + "|false|false|" + nodeName + "|" + server + "|false\n");
                            }
                            existingNodes.remove(nodeName + "_" + server + "_" + data.getResourceID());
                        }

                    } else {
                        // Without an active filter every discovered server is listed: one recorded
                        // in AM_UnManagedNodes gets Manage Child false, and all others get true.
                        if (unManagedNodesList != null && unManagedNodesList.contains(nodeName + "_" + server + "_" + data.getResourceID())) {
                            toReturn.append(nodeName + "_" + server + "_" + data.getResourceID() + "|" + displayname + "|false|false|" + nodeName + "|" + server + "|false\n");
                        } else {
                            toReturn.append(nodeName + "_" + server + "_" + data.getResourceID() + "|" + displayname + "|false|false|" + nodeName + "|" + server + "|true\n");
                        }
                        existingNodes.remove(nodeName + "_" + server + "_" + data.getResourceID());
                    }
                }
            }
            // What remains are children that exist in the database but were not in this poll's
            // data. Their node and server are read back by resource name from the authentication
            // arguments table, and the unmanaged list decides their flag; the filter is not
            // applied to them.
            if (existingNodes.size() > 0) {
                String nodeName = null;
                String serverName = null;
                String tableName = DataCollectionControllerUtil.getAuthenticationTableName("WebSphere-server");
                String query = "select " + DBQueryUtil.escapeDBColumn("nodeName") + ", " + DBQueryUtil
                        .escapeDBColumn("serverName") + " from " + tableName + " AR, AM_ManagedObject MO where AR.RESOURCEID=MO.RESOURCEID and MO.RESOURCENAME=?";
                for (String nodeServerName : existingNodes) {
                    nodeName = null;
                    serverName = null;
                    ResultSet rs = null;
                    PreparedStatement ps = null;
                    try {
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setString(1, nodeServerName);
                        rs = AMConnectionPool.executeQuery(ps);
                        if (rs.next()) {
                            nodeName = rs.getString(1);
                            serverName = rs.getString(2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        AMConnectionPool.closeResultSet(rs);
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                    String displayname = parentDisplayName + "_" + nodeName + "_" + serverName;
                    if (isOldDisplayName) {
                        displayname = nodeName + "_" + serverName;
                    }
                    // A child whose arguments row is missing, or whose lookup failed, is skipped;
                    // the display name built above with null parts is then never used.
                    if (nodeName != null && serverName != null) {
                        if (unManagedNodesList != null && unManagedNodesList.contains(nodeServerName)) {
                            toReturn.append(nodeServerName + "|" + displayname + "|false|false|" + nodeName + "|" + serverName + "|false\n");
                        } else {
                            toReturn.append(nodeServerName + "|" + displayname + "|false|false|" + nodeName + "|" + serverName + "|true\n");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The end marker is appended even after an exception inside the try, so the table stays
        // framed.
        toReturn.append("<--childresource WebSphere-server ends-->");
        return toReturn.toString();
    }

    /**
     * Linear case-insensitive search over the node:server filter entries.
     */
    private boolean containsCaseInsensitive(String strToCompare, ArrayList<String> list) {
        for (String str : list) {
            if (str.equalsIgnoreCase(strToCompare)) {
                return true;
            }
        }
        return false;
    }

    /**
     * appData maps each server group name to Properties keyed by module name. For each group, the
     * modules present are rendered in a fixed order: key=value lines for JVM and transaction data,
     * framed tables for the rest. The output of several groups is concatenated, so repeated keys
     * and tables appear once per group.
     */
    private String getConfData(Map appData) {
        StringBuilder toReturn = new StringBuilder();
        try {
            Iterator itr = appData.keySet().iterator();
            while (itr.hasNext()) {
                Object server = itr.next();
                Properties serverprops = (Properties) appData.get(server);
                AMLog.info("WASDataCollector : App server data for group " + server + " of size" + serverprops.size());
                if (serverprops.containsKey("jvmRuntimeModule")) {
                    toReturn.append(getJVMMetrics((Properties) serverprops.get("jvmRuntimeModule")));
                }
                if (serverprops.containsKey("transactionModule")) {
                    toReturn.append(getTranactionMetrics((Properties) serverprops.get("transactionModule")));
                }
                if (serverprops.containsKey("beanModule")) {
                    toReturn.append(getEJBMetrics((Properties) serverprops.get("beanModule")));
                }
                if (serverprops.containsKey("webAppModule")) {
                    // The session module is passed along with the web module because
                    // mergeWebProperties combines both into the WEB table rows. When no session
                    // module is present, the merge gets null and the WEB table carries only its
                    // marker and header lines.
                    toReturn.append(getWebAppMetrics((Properties) serverprops.get("webAppModule"),
                            (Properties) serverprops.get("servletSessionsModule")));
                }
                if (serverprops.containsKey("jmsModule")) {
                    toReturn.append(getJMSMetrics((Properties) serverprops.get("jmsModule")));
                }
                if (serverprops.containsKey("connectionPoolModule")) {
                    toReturn.append(
                            getConnectionPoolMetrics((Properties) serverprops.get("connectionPoolModule")));
                }
                if (serverprops.containsKey("threadPoolModule")) {
                    toReturn.append(getThreadPoolMetrics((Properties) serverprops.get("threadPoolModule")));
                }
                // Servlet, JCA and JCA pool tables are written when dcComponents enables the
                // component, or when differential polling does not cover that component for this
                // type; a module absent from the data still yields an empty framed table. These
                // dcComponents entries must be Boolean and present, otherwise the cast or unboxing
                // throws and the catch keeps only what was built so far.
                if ((Boolean) dcComponents.get("SERVLET") || !DifferentialPollingUtil
                        .isDCComponentEnabledForType("WebSphere-server", "SERVLET")) {
                    if (serverprops.containsKey("servletMetrics")) {
                        toReturn.append(getServletMetrics((Properties) serverprops.get("servletMetrics")));
                    } else {
                        toReturn.append(getServletMetrics(new Properties()));
                    }
                }
                // JCA connection pools are only reported when JCA adapters are reported
                if ((Boolean) dcComponents.get("JCA") || !DifferentialPollingUtil
                        .isDCComponentEnabledForType("WebSphere-server", "JCA")) {
                    if (serverprops.containsKey("jcaAdapterMetrics")) {
                        toReturn.append(
                                getJCAAdapterMetrics((Properties) serverprops.get("jcaAdapterMetrics")));
                    } else {
                        toReturn.append(getJCAAdapterMetrics(new Properties()));
                    }
                    if ((Boolean) dcComponents.get("JCAPOOL") || !DifferentialPollingUtil
                            .isDCComponentEnabledForType("WebSphere-server", "JCAPOOL")) {
                        if (serverprops.containsKey("jcaPoolMetrics")) {
                            toReturn.append(getJCAPoolMetrics((Properties) serverprops.get("jcaPoolMetrics")));
                        } else {
                            toReturn.append(getJCAPoolMetrics(new Properties()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.info("WASDataCollector : Conf Data : " + toReturn.toString());
        return toReturn.toString();
    }

    /**
     * Renders the WEB table with one row per web module, named ear#war. Each missing metric prints
     * -1 and the four per-minute columns print 0. The finally block always appends the end marker,
     * so a failure partway through still produces a framed, possibly partial, table.
     */
    private Object getWebAppMetrics(Properties webappProps, Properties sessionProps) {
        StringBuilder dsMetrics = new StringBuilder();
        try {
            dsMetrics.append("<--table WEB starts-->\n");
            dsMetrics.append(
                    "Name|ApplicationName|CreatedSessions|InvalidatedSessions|AffinityBreaks|ActiveSessions|TotalRequests|ServiceTime|ErrorCount|" +
                            "ConcurrentRequests|CreatedSessionsPerMin|AffinityBreaksPerMin|TotalRequestsPerMin|ErrorCountPerMin|ActiveCount|Display Name\n");

            Properties webProps = mergeWebProperties(webappProps, sessionProps);

            // The one-time rename of stored WEB rows runs on each call until the global config
            // flag is set; updateWebApplicationName sets it only after a successful rename or when
            // no such rows exist.
            if (!DBUtil.hasGlobalConfigValue("am.was.webapp.info.rename.mo.done")) {
                updateWebApplicationName(webProps);
            }

            Enumeration<Object> keys = webProps.keys();
            while (keys.hasMoreElements()) {
                String ear = (String) keys.nextElement();
                ArrayList<Properties> webAppList = (ArrayList) webProps.get(ear);
                for (int i = 0; i < webAppList.size(); i++) {
                    Properties prop = webAppList.get(i);
                    String warName = (String) prop.get("WarName");
                    String createdSessions = prop.get("CreatedSessions") != null ? (String) prop.get(
                            "CreatedSessions") : "-1";
                    String invalidatedSessions = prop.get("InvalidatedSessions") != null ? (String) prop.get(
                            "InvalidatedSessions") : "-1";
                    String affinityBreaks = prop.get("AffinityBreaks") != null ? (String) prop.get(
                            "AffinityBreaks") : "-1";
                    String activeSessions = prop.get("ActiveSessions") != null ? (String) prop.get(
                            "ActiveSessions") : "-1";
                    String totalRequests = prop.get("TotalRequests") != null ? (String) prop.get(
                            "TotalRequests") : "-1";
                    String responseTime = prop.get("ResponseTime") != null ? (String) prop.get(
                            "ResponseTime") : "-1";
                    String numErrors = prop.get("NumErrors") != null ? (String) prop.get(
                            "NumErrors") : "-1";
                    String concurrentRequests = prop.get("ConcurrentRequests") != null ? (String) prop.get(
                            "ConcurrentRequests") : "-1";
                    String activeCount = prop.get("ActiveCount") != null ? (String) prop.get(
                            "ActiveCount") : "-1";
                    // Example: ear shop.ear with war cart.war gives the row name shop.ear#cart.war
                    // and the display name cart.war, with the ear repeated as ApplicationName.
                    dsMetrics.append(
                            ear + "#" + warName + "|" + ear + "|" + createdSessions + "|" + invalidatedSessions + "|" + affinityBreaks +
                                    "|" + activeSessions + "|" + totalRequests + "|" + responseTime + "|" + numErrors + "|" + concurrentRequests +
                                    "|0|0|0|0|" + activeCount + "|" + warName + "\n");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dsMetrics.append("<--table WEB ends-->\n");
        }
        return dsMetrics.toString();
    }

    /**
     * Returns a map from ear name to a list of per-war Properties. If sessionProps contains the
     * key "servletSessionsModule", the lists come from each ear's "WebAppProperties" in
     * webappProps and are returned at once, discarding any merging already done for other keys.
     * Otherwise each session row gains TotalRequests, ConcurrentRequests, NumErrors and
     * ResponseTime from the servlet entry for its war, each defaulting to "0", and the updated
     * sessionProps is returned.
     */
    private Properties mergeWebProperties(Properties webappProps, Properties sessionProps) {
        try {
            Enumeration<Object> keys = sessionProps.keys();

            while (keys.hasMoreElements()) {
                String ear = (String) keys.nextElement();
                if (ear.equals("servletSessionsModule")) {
                    Properties returnProps = new Properties();
                    Enumeration<Object> webKeys = webappProps.keys();
                    while (webKeys.hasMoreElements()) {
                        ear = (String) webKeys.nextElement();
                        Properties temp = (Properties) webappProps.get(ear);
                        returnProps.put(ear, (ArrayList) temp.get("WebAppProperties"));
                    }
                    return returnProps;
                } else {
                    ArrayList<Properties> webAppList = (ArrayList) sessionProps.get(ear);
                    for (int i = 0; i < webAppList.size(); i++) {
                        Properties prop = webAppList.get(i);
                        String warName = (String) prop.get("WarName");
                        Properties temp = (Properties) webappProps.get(ear);
                        ArrayList<Properties> servletList = (ArrayList) temp.get("ServletProperties");

                        // Each element of ServletProperties maps a war name to a list, of which
                        // only the first Properties is read. When several elements carry the same
                        // war name, the last one wins.
                        for (Properties servlet : servletList) {
                            if (servlet.get(warName) != null) {
                                Properties s = (Properties) ((ArrayList) servlet.get(warName)).get(0);
                                prop.put("TotalRequests", s.get("TotalRequests") != null ? s.get(
                                        "TotalRequests") : "0");
                                prop.put("ConcurrentRequests", s.get("ConcurrentRequests") != null ? s.get(
                                        "ConcurrentRequests") : "0");
                                prop.put("NumErrors", s.get("NumErrors") != null ? s.get("NumErrors") : "0");
                                prop.put("ResponseTime", s.get("ResponseTime") != null ? s.get("ResponseTime") : "0");
                            }
                        }
                    }
                }
            }
            // On any exception the partly merged sessionProps is returned, or null when none was
            // supplied.
            return sessionProps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionProps;
    }

    /**
     * Renders the EJB table from a map of ear name to lists of bean Properties, skipping ears with
     * empty lists. The AvgMethodResponseTime column is the stored AvgMethodResponseTime divided by
     * TotalMethodCalls with integer division, and stays -1 unless both are present and positive.
     * For example, 500 and 20 give 25, and 7 and 2 give 3.
     */
    private String getEJBMetrics(Properties ejbProps) {
        StringBuilder dsMetrics = new StringBuilder();
        try {
            dsMetrics.append("<--table EJB starts-->\n");
            dsMetrics.append(
                    "Name|Type|ActivateCount|ConcurrentLives|TotalMethodCalls|AvgMethodResponseTime|PoolSize|ActivationTime|PassivationTime\n");
            Enumeration<Object> keys = ejbProps.keys();
            while (keys.hasMoreElements()) {
                String ear = (String) keys.nextElement();
                ArrayList<Properties> list = (ArrayList) ejbProps.get(ear);
                int size = list.size();
                if (size == 0) {
                    continue;
                }
                for (int i = 0; i < size; i++) {
                    Properties ejbProp = list.get(i);
                    String beanName = (String) ejbProp.get("BeanName");
                    String beanType = (String) ejbProp.get("BeanType");
                    String actCount = ejbProp.get("ActivateCount") != null ? ((String) ejbProp.get(
                            "ActivateCount")) : "-1";
                    String conLives = ejbProp.get("ConcurrentLives") != null ? ((String) ejbProp.get(
                            "ConcurrentLives")) : "-1";
                    String poolSize = ejbProp.get("PoolSize") != null ? ((String) ejbProp.get(
                            "PoolSize")) : "-1";
                    String actTime = ejbProp.get("ActivationTime") != null ? ((String) ejbProp.get(
                            "ActivationTime")) : "-1";
                    String pasTime = ejbProp.get("PassivationTime") != null ? ((String) ejbProp.get(
                            "PassivationTime")) : "-1";
                    String avgMethodRT = ejbProp.get("AvgMethodResponseTime") != null ? ((String) ejbProp
                            .get("AvgMethodResponseTime")) : "-1";
                    String methodCalls = ejbProp.get("TotalMethodCalls") != null ? ((String) ejbProp
                            .get("TotalMethodCalls")) : "-1";
                    int avgMetResTime = -1;
                    if (!avgMethodRT.equals("-1") && !methodCalls.equals("-1")) {
                        // A non-integer value throws out of the row loop; the outer catch ends the
                        // table there and finally still adds the end marker.
                        int totalResp = Integer.parseInt(avgMethodRT);
                        int totalCalls = Integer.parseInt(methodCalls);
                        if (totalResp > 0 && totalCalls > 0) {
                            avgMetResTime = (totalResp) / totalCalls;
                        }
                    }
                    dsMetrics.append(
                            beanName + "|" + beanType + "|" + actCount + "|" + conLives + "|" + methodCalls + "|" + avgMetResTime + "|" + poolSize +
                                    "|" + actTime + "|" + pasTime + "\n");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dsMetrics.append("<--table EJB ends-->\n");
        }
        return dsMetrics.toString();
    }

    /**
     * Writes two tables from one map of bus name to Properties: queues from each bus's "Queues"
     * list and topic spaces from its "Topicspaces" list. Each row is named name-bus, for example
     * Q1-bus1. Buses with no data or no such list are skipped, missing metrics print -1, and the
     * per-second and in-seconds columns print 0.
     */
    private String getJMSMetrics(Properties jmsProps) {
        StringBuilder dsMetrics = new StringBuilder();
        try {
            dsMetrics.append("<--table JMSQueue starts-->\n");
            dsMetrics.append(
                    "Name|QueueDepth|UncommittedTrans|ProducedCount|ConsumedCount|ProducerCount|ConsumerCount|MessageWaitTime|OldestMessageAge" +
                            "|ProducedCountPerSecond|ConsumedCountPerSecond|MessageWaitTimeInSec|OldestMessageAgeInSec\n");
            Enumeration<Object> keys = jmsProps.keys();
            while (keys.hasMoreElements()) {
                String bus = (String) keys.nextElement();
                Properties tempProperties = (Properties) jmsProps.get(bus);
                if (tempProperties == null) {
                    continue;
                }
                ArrayList<Properties> queueList = (ArrayList<Properties>) tempProperties.get("Queues");
                if (queueList == null) {
                    continue;
                }
                for (int j = 0; j < queueList.size(); j++) {
                    Properties queueProp = queueList.get(j);
                    String queueName = queueProp.getProperty("name") + "-" + bus;
                    String queueDepth = queueProp.get("QueueDepth") != null ? ((String) queueProp.get(
                            "QueueDepth")) : "-1";
                    String uncommittedTrans = queueProp.get("UncommittedTrans") != null ? ((String) queueProp
                            .get("UncommittedTrans")) : "-1";
                    String procducedCount = queueProp.get("ProducedCount") != null ? ((String) queueProp
                            .get("ProducedCount")) : "-1";
                    String consumedCount = queueProp.get("ConsumedCount") != null ? ((String) queueProp
                            .get("ConsumedCount")) : "-1";
                    String producerCount = queueProp.get("ProducerCount") != null ? ((String) queueProp
                            .get("ProducerCount")) : "-1";
                    String consumerCount = queueProp.get("ConsumerCount") != null ? ((String) queueProp
                            .get("ConsumerCount")) : "-1";
                    String messageWaitTime = queueProp.get("MessageWaitTime") != null ? ((String) queueProp
                            .get("MessageWaitTime")) : "-1";
                    String oldestMessageAge = queueProp.get("OldestMessageAge") != null ? ((String) queueProp
                            .get("OldestMessageAge")) : "-1";

                    dsMetrics.append(
                            queueName + "|" + queueDepth + "|" + uncommittedTrans + "|" + procducedCount + "|" + consumedCount + "|" + producerCount +
                                    "|" + consumerCount + "|" + messageWaitTime + "|" + oldestMessageAge + "|0|0|0|0" + "\n");
                }
            }
            // There is no finally block here, so an exception skips every end marker not yet
            // written.
            dsMetrics.append("<--table JMSQueue ends-->\n");

            dsMetrics.append("<--table JMSTopic starts-->\n");
            dsMetrics.append(
                    "Name|DurableSubscription|NonDurableSubscription|IncompletePublication|OldestPublicationAge|PublisherCount|SubscriptionCount|" +
                            "PublishedCount|OldestPublicationAgeInSec|DurableSubscriptionPerSecond|NonDurableSubscriptionPerSecond|" +
                            "SubscriptionCountPerSecond|PublishedCountPerSecond\n");
            Enumeration<Object> topicKeys = jmsProps.keys();
            while (topicKeys.hasMoreElements()) {
                String bus = (String) topicKeys.nextElement();
                Properties tempProperties = (Properties) jmsProps.get(bus);
                if (tempProperties == null) {
                    continue;
                }
                ArrayList<Properties> topicsList = (ArrayList<Properties>) tempProperties.get("Topicspaces");
                if (topicsList == null) {
                    continue;
                }
                for (int j = 0; j < topicsList.size(); j++) {
                    Properties topicProp = topicsList.get(j);
                    String topicName = topicProp.getProperty("name") + "-" + bus;
                    String durableSubscription = topicProp.get("DurableSubscription") != null ? ((String) topicProp
                            .get("DurableSubscription")) : "-1";
                    String nonDurableSubscription = topicProp.get("NonDurableSubscription") != null ? ((String) topicProp
                            .get("NonDurableSubscription")) : "-1";
                    String incompletePublication = topicProp.get("IncompletePublication") != null ? ((String) topicProp
                            .get("IncompletePublication")) : "-1";
                    String oldestPublicationAge = topicProp.get("OldestPublicationAge") != null ? ((String) topicProp
                            .get("OldestPublicationAge")) : "-1";
                    String publisherCount = topicProp.get("PublisherCount") != null ? ((String) topicProp
                            .get("PublisherCount")) : "-1";
                    String subscriptionCount = topicProp.get("SubscriptionCount") != null ? ((String) topicProp
                            .get("SubscriptionCount")) : "-1";
                    String PublishedCount = topicProp.get("PublishedCount") != null ? ((String) topicProp
                            .get("PublishedCount")) : "-1";

                    dsMetrics.append(
                            topicName + "|" + durableSubscription + "|" + nonDurableSubscription + "|" + incompletePublication + "|" +
                                    oldestPublicationAge + "|" + publisherCount + "|" + subscriptionCount + "|" + PublishedCount + "|0|0|0|0|0" + "\n");
                }
            }
            dsMetrics.append("<--table JMSTopic ends-->\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dsMetrics.toString();
    }

    /**
     * Writes one row per thread pool, plus a Total Pool Details row when more than one pool is
     * present. FreePoolSize and PercentFree print 0 in every row.
     */
    private String getThreadPoolMetrics(Properties threadProps) {
        StringBuilder dsMetrics = new StringBuilder();
        try {
            dsMetrics.append("<--table THREAD starts-->\n");
            dsMetrics.append(
                    "Name|ThreadCreates|ThreadDestroys|ActiveThreads|PercentMaxed|PoolSize|PercentUsed|PercentFree|FreePoolSize|DeclaredThreadHungCount\n");
            Enumeration<Object> keys = threadProps.keys();
            int totThreadsCreated = 0;
            int totThreadsDestroyed = 0;
            int totactiveThreads = 0;
            int totpercentMaxed = 0;
            int totpoolSize = 0;
            int totpercentUsed = 0;
            int totdeclaredThreadHungCount = 0;
            int totPool = 0;
            while (keys.hasMoreElements()) {
                String threadPoolName = (String) keys.nextElement();
                Properties p = (Properties) threadProps.get(threadPoolName);
                String threadCreates = p.get("ThreadCreates") != null ? (String) p.get(
                        "ThreadCreates") : "-1";
                String threadDestroys = p.get("ThreadDestroys") != null ? (String) p.get(
                        "ThreadDestroys") : "-1";
                String activeThreads = p.get("ActiveThreads") != null ? (String) p.get(
                        "ActiveThreads") : "-1";
                String percentMaxed = p.get("PercentMaxed") != null ? (String) p.get("PercentMaxed") : "-1";
                String poolSize = p.get("PoolSize") != null ? (String) p.get("PoolSize") : "-1";
                String percentUsed = p.get("PercentUsed") != null ? (String) p.get("PercentUsed") : "-1";
                String declaredThreadHungCount = p.get("DeclaredThreadHungCount") != null ? (String) p.get(
                        "DeclaredThreadHungCount") : "-1";
                dsMetrics.append(
                        threadPoolName + "|" + threadCreates + "|" + threadDestroys + "|" + activeThreads + "|" + percentMaxed + "|" + poolSize +
                                "|" + percentUsed + "|0|0" + "|" + declaredThreadHungCount + "\n");
                try {
                    // Counts, sizes and hung-thread counts are summed. A -1 entry is skipped in
                    // the sums, but its pool is still counted, and a non-integer value stops the
                    // remaining sums for that pool without removing its row.
                    totPool++;
                    totThreadsCreated = threadCreates.equals("-1") ? totThreadsCreated : totThreadsCreated + Integer
                            .parseInt(threadCreates);
                    totThreadsDestroyed = threadDestroys.equals("-1") ? totThreadsDestroyed : totThreadsDestroyed + Integer
                            .parseInt(threadDestroys);
                    totactiveThreads = activeThreads.equals("-1") ? totactiveThreads : totactiveThreads + Integer
                            .parseInt(activeThreads);
                    totpoolSize = poolSize.equals("-1") ? totpoolSize : totpoolSize + Integer.parseInt(poolSize);
                    totdeclaredThreadHungCount = declaredThreadHungCount.equals("-1") ? totdeclaredThreadHungCount : totdeclaredThreadHungCount + Integer
                            .parseInt(declaredThreadHungCount);
                    totpercentMaxed = percentMaxed.equals("-1") ? totpercentMaxed : totpercentMaxed + Integer
                            .parseInt(percentMaxed);
                    totpercentUsed = percentUsed.equals("-1") ? totpercentUsed : totpercentUsed + Integer
                            .parseInt(percentUsed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // PercentMaxed and PercentUsed are averaged with integer division over all counted
            // pools. For example, pools with PercentMaxed 10 and 30 give 20, while 10 and a
            // missing value give 5, because the missing pool adds nothing but still counts.
            if (totPool > 1) {
                try {
                    totpercentMaxed = totpercentMaxed / totPool;
                    totpercentUsed = totpercentUsed / totPool;
                    dsMetrics.append(
                            "Total Pool Details" + "|" + totThreadsCreated + "|" + totThreadsDestroyed + "|" + totactiveThreads + "|" + totpercentMaxed +
                                    "|" + totpoolSize + "|" + totpercentUsed + "|0|0" + "|" + totdeclaredThreadHungCount + "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dsMetrics.append("<--table THREAD ends-->\n");
        }
        return dsMetrics.toString();
    }

    /**
     * Writes six transaction counters as key=value lines, each -1 when absent, followed by four
     * per-minute keys fixed at 0.
     */
    private String getTranactionMetrics(Properties transProp) {
        StringBuilder dsMetrics = new StringBuilder();
        try {

            dsMetrics.append("GlobalCommitDuration")
                    .append("=")
                    .append(transProp.get("GlobalCommitDuration") != null ? (String) transProp.get(
                            "GlobalCommitDuration") : "-1")
                    .append(
                            "\n");
            dsMetrics.append("GlobalTransCommitted")
                    .append("=")
                    .append(transProp.get("GlobalTransCommitted") != null ? (String) transProp.get(
                            "GlobalTransCommitted") : "-1")
                    .append(
                            "\n");
            dsMetrics.append("GlobalTransRolledBack")
                    .append("=")
                    .append(transProp.get("GlobalTransRolledBack") != null ? (String) transProp.get(
                            "GlobalTransRolledBack") : "-1")
                    .append(
                            "\n");
            dsMetrics.append("LocalTransCommitted")
                    .append("=")
                    .append(transProp.get("LocalTransCommitted") != null ? (String) transProp.get(
                            "LocalTransCommitted") : "-1")
                    .append(
                            "\n");
            dsMetrics.append("LocalTransRolledBack")
                    .append("=")
                    .append(transProp.get("LocalTransRolledBack") != null ? (String) transProp.get(
                            "LocalTransRolledBack") : "-1")
                    .append(
                            "\n");
            dsMetrics.append("NumOptimization")
                    .append("=")
                    .append(transProp.get("NumOptimization") != null ? (String) transProp.get(
                            "NumOptimization") : "-1")
                    .append(
                            "\n");
            dsMetrics.append("GlobalTransCommittedPerMin").append("=0").append("\n");
            dsMetrics.append("GlobalTransRolledBackPerMin").append("=0").append("\n");
            dsMetrics.append("LocalTransCommittedPerMin").append("=0").append("\n");
            dsMetrics.append("LocalTransRolledBackPerMin").append("=0").append("\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dsMetrics.toString();
    }

    /**
     * Writes JVM memory, CPU and start-time lines, each -1 when absent; the output key
     * JVMStartTime is read from the input key StartTime.
     */
    private String getJVMMetrics(Properties jvmProp) {
        StringBuilder dsMetrics = new StringBuilder();
        try {
            dsMetrics.append("TotalMemory")
                    .append("=")
                    .append(jvmProp.get("TotalMemory") != null ? (String) jvmProp.get(
                            "TotalMemory") : "-1")
                    .append("\n");
            dsMetrics.append("UsedMemory")
                    .append("=")
                    .append(jvmProp.get("UsedMemory") != null ? (String) jvmProp.get(
                            "UsedMemory") : "-1")
                    .append("\n");
            dsMetrics.append("FreeMemory")
                    .append("=")
                    .append(jvmProp.get("FreeMemory") != null ? (String) jvmProp.get("FreeMemory") : "-1")
                    .append("\n");
            dsMetrics.append("CpuUtilization")
                    .append("=")
                    .append(
                            jvmProp.get("CpuUtilization") != null ? (String) jvmProp.get(
                                    "CpuUtilization") : "-1")
                    .append("\n");
            dsMetrics.append("JVMStartTime")
                    .append("=")
                    .append(jvmProp.get("StartTime") != null ? (String) jvmProp.get("StartTime") : "-1")
                    .append(
                            "\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dsMetrics.toString();
    }

    /**
     * Renders the JDBC table from a map of group keys to lists of pool Properties, one row per
     * pool, skipping empty lists. Missing metrics print -1, PercentFree and NumCreatesPerMin print
     * 0, and an absent pool name or type prints as "null".
     */
    private String getConnectionPoolMetrics(Properties prop) {
        StringBuilder dsMetrics = new StringBuilder();
        try {
            dsMetrics.append("<--table JDBC starts-->\n");
            dsMetrics.append(
                    "Name|PoolType|NumCreates|ConcurrentWaiters|Faults|AvgWaitTime|PercentMaxed|PoolSize|FreePoolSize|PercentUsed|PercentFree" +
                            "|NumCreatesPerMin\n");
            Enumeration<Object> keys = prop.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                ArrayList<Properties> list = (ArrayList) prop.get(key);
                int size = list.size();
                if (size == 0) {
                    continue;
                }
                for (int i = 0; i < size; i++) {
                    Properties poolProp = list.get(i);
                    String poolName = (String) poolProp.get("PoolName");
                    String poolType = (String) poolProp.get("PoolType");
                    String numCreates = poolProp.get("NumCreates") != null ? ((String) poolProp.get(
                            "NumCreates")) : "-1";
                    String poolSize = poolProp.get("PoolSize") != null ? ((String) poolProp.get(
                            "PoolSize")) : "-1";
                    String concurrentWaiters = poolProp.get("ConcurrentWaiters") != null ? ((String) poolProp
                            .get("ConcurrentWaiters")) : "-1";
                    String faults = poolProp.get("Faults") != null ? ((String) poolProp.get("Faults")) : "-1";
                    String avgWaitTime = poolProp.get("AvgWaitTime") != null ? ((String) poolProp.get(
                            "AvgWaitTime")) : "-1";
                    String percentMaxed = poolProp.get("PercentMaxed") != null ? ((String) poolProp.get(
                            "PercentMaxed")) : "-1";
                    String percentUsed = poolProp.get("PercentUsed") != null ? ((String) poolProp.get(
                            "PercentUsed")) : "-1";
                    String freePoolSize = poolProp.get("FreePoolSize") != null ? ((String) poolProp.get(
                            "FreePoolSize")) : "-1";
                    dsMetrics.append(
                            poolName + "|" + poolType + "|" + numCreates + "|" + concurrentWaiters + "|" + faults + "|" + avgWaitTime + "|" + percentMaxed +
                                    "|" + poolSize + "|" + freePoolSize + "|" + percentUsed + "|0|0\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dsMetrics.append("<--table JDBC ends-->\n");
        }
        return dsMetrics.toString();
    }

    /**
     * Renders the SERVLET table from a map of servlet key to Properties. Missing counters default
     * to N.D, and lines end with the platform line separator rather than \n.
     */
    private String getServletMetrics(Properties properties) {
        StringBuilder servletMetrics = new StringBuilder();
        try {
            servletMetrics.append("<--table SERVLET starts-->").append(System.lineSeparator());
            servletMetrics.append(
                    "Name|Display name|WebModule|TotalRequests|ConcurrentRequests|NumErrors|ResponseTime").append(
                    System.lineSeparator());
            Enumeration<?> servlets = properties.keys();
            while (servlets.hasMoreElements()) {
                String servletName = String.valueOf(servlets.nextElement());
                Properties servlet = (Properties) properties.get(servletName);
                String name = String.valueOf(servlet.get("Name"));
                String webModule = String.valueOf(servlet.get("WebModule"));
                String totalRequests = String.valueOf(servlet.getOrDefault("TotalRequests", "N.D"));
                String concurrentRequests = String.valueOf(
                        servlet.getOrDefault("ConcurrentRequests", "N.D"));
                String errorCount = String.valueOf(servlet.getOrDefault("NumErrors", "N.D"));
                String avgReponseTime = String.valueOf(servlet.getOrDefault("ResponseTime", "N.D"));
                // For versions not starting with "9", the stored ResponseTime is treated as a
                // total and divided by TotalRequests with integer division: 1200 over 40 gives 30,
                // zero requests give 0, and an unparsable value gives N.D. Version 9 values pass
                // through unchanged. This reads the version field set by callMain.
                if (!version.startsWith("9")) {
                    if (servlet.containsKey("TotalRequests") && servlet.containsKey("ResponseTime")) {
                        try {
                            Long requestCount = Long.parseLong(totalRequests);
                            Long responseTime = Long.parseLong(avgReponseTime);
                            avgReponseTime = requestCount != 0 ? String.valueOf(responseTime / requestCount) : String
                                    .valueOf(0);
                        } catch (Exception exception) {
                            avgReponseTime = "N.D";
                        }
                    }
                }
                servletMetrics.append(
                        servletName + "|" + name + "|" + webModule + "|" + totalRequests + "|" + concurrentRequests +
                                "|" + errorCount + "|" + avgReponseTime).append(System.lineSeparator());
            }
        } catch (Exception exception) {
            AMLog.debug(
                    "WASDataCollector :: getServletMetrics() :: Exception while building conf metrics for servlets :: Error message - " + exception
                            .getMessage());
            exception.printStackTrace();
        } finally {
            servletMetrics.append("<--table SERVLET ends-->").append(System.lineSeparator());
        }
        return servletMetrics.toString();
    }

    /**
     * Renders the JCAADAPTER table. The adapter key serves as both name and display name, and
     * missing counters print N.D.
     */
    private String getJCAAdapterMetrics(Properties properties) {
        StringBuilder jcaAdapterMetrics = new StringBuilder();
        try {
            jcaAdapterMetrics.append("<--table JCAADAPTER starts-->").append(System.lineSeparator());
            jcaAdapterMetrics.append(
                    "Name|Display name|CreateCount|CloseCount|PoolSize|FreePoolSize|UseTime|WaitTime|WaitingThreadCount")
                    .append
                            (System.lineSeparator());
            Enumeration<?> adapters = properties.keys();
            while (adapters.hasMoreElements()) {
                String adapterName = String.valueOf(adapters.nextElement());
                Properties adapter = (Properties) properties.get(adapterName);
                String createCount = String.valueOf(adapter.getOrDefault("CreateCount", "N.D"));
                String closeCount = String.valueOf(adapter.getOrDefault("CloseCount", "N.D"));
                String poolSize = String.valueOf(adapter.getOrDefault("PoolSize", "N.D"));
                String freePoolSize = String.valueOf(adapter.getOrDefault("FreePoolSize", "N.D"));
                String useTime = String.valueOf(adapter.getOrDefault("UseTime", "N.D"));
                String waitTime = String.valueOf(adapter.getOrDefault("WaitTime", "N.D"));
                String waitingThreadCount = String.valueOf(adapter.getOrDefault("WaitingThreadCount", "N.D"));
                jcaAdapterMetrics.append(
                        adapterName + "|" + adapterName + "|" + createCount + "|" + closeCount + "|" + poolSize +
                                "|" + freePoolSize + "|" + useTime + "|" + waitTime + "|" + waitingThreadCount).append(
                        System
                                .lineSeparator());
            }
        } catch (Exception exception) {
            AMLog.debug(
                    "WASDataCollector :: getJCAMetrics() :: Exception while building conf metrics for JCA Adapters :: Error message - " + exception
                            .getMessage());
            exception.printStackTrace();
        } finally {
            jcaAdapterMetrics.append("<--table JCAADAPTER ends-->").append(System.lineSeparator());
        }
        return jcaAdapterMetrics.toString();
    }

    /**
     * Renders the JCAPOOL table with the pool key, its Name and AdapterName (empty when missing)
     * and counters that default to N.D.
     */
    private String getJCAPoolMetrics(Properties properties) {
        StringBuilder jcaPoolMetrics = new StringBuilder();
        try {
            jcaPoolMetrics.append("<--table JCAPOOL starts-->").append(System.lineSeparator());
            jcaPoolMetrics.append(
                    "Name|Display name|Adapter|CreateCount|CloseCount|PoolSize|FreePoolSize|UseTime|WaitTime|WaitingThreadCount").append
                    (System.lineSeparator());
            Enumeration<?> adapters = properties.keys();
            while (adapters.hasMoreElements()) {
                String poolName = String.valueOf(adapters.nextElement());
                Properties pool = (Properties) properties.get(poolName);
                String name = String.valueOf(pool.getOrDefault("Name", ""));
                String adapterName = String.valueOf(pool.getOrDefault("AdapterName", ""));
                String createCount = String.valueOf(pool.getOrDefault("CreateCount", "N.D"));
                String closeCount = String.valueOf(pool.getOrDefault("CloseCount", "N.D"));
                String poolSize = String.valueOf(pool.getOrDefault("PoolSize", "N.D"));
                String freePoolSize = String.valueOf(pool.getOrDefault("FreePoolSize", "N.D"));
                String useTime = String.valueOf(pool.getOrDefault("UseTime", "N.D"));
                String waitTime = String.valueOf(pool.getOrDefault("WaitTime", "N.D"));
                String waitingThreadCount = String.valueOf(pool.getOrDefault("WaitingThreadCount", "N.D"));
                jcaPoolMetrics.append(
                        poolName + "|" + name + "|" + adapterName + "|" + createCount + "|" + closeCount +
                                "|" + poolSize + "|" + freePoolSize + "|" + useTime + "|" + waitTime + "|" +
                                waitingThreadCount).append(System.lineSeparator());
            }
        } catch (Exception exception) {
            AMLog.debug(
                    "WASDataCollector :: getJCAPoolMetrics() :: Exception while building conf metrics for JCA Connection Pools :: Error message - " + exception
                            .getMessage());
            exception.printStackTrace();
        } finally {
            jcaPoolMetrics.append("<--table JCAPOOL ends-->").append(System.lineSeparator());
        }
        return jcaPoolMetrics.toString();
    }

    /**
     * Reads a whole file into an array sized from File.length. read may return fewer bytes than
     * asked, so the loop continues until the array is full or the stream ends. A file shorter than
     * its recorded length, for example one truncated after the length was taken, raises the
     * IOException below, and finally closes the stream on every path.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("File is too large!");
        }

        byte[] bytes = new byte[(int) length];
        int offset = 0;
        int numRead = 0;

        InputStream is = new FileInputStream(file);
        try {
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } finally {
            is.close();
        }

        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        return bytes;
    }

    /**
     * Lists the module names in the perfservlet XML, escaped by getunicode so they compare equal
     * to the language table entries. The XPath takes the last Node element, every Server not named
     * nodeagent, and the name attribute of each Stat directly inside a Stat directly under that
     * Server. A parse or XPath error returns the names collected so far.
     */
    public static java.util.ArrayList<String> getModuleNames(byte[] data) {
        ArrayList<String> moduleNames = new ArrayList<String>();
        XPath xPath = XPathFactory.newInstance().newXPath();
        RSSResolver rss = new RSSResolver();
        Document doc = null;
        String expression =
                "/PerformanceMonitor/Node[last()]/Server[@name !='nodeagent']/Stat/Stat";
        try {
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            docBuilder.setEntityResolver(rss);
            doc = docBuilder.parse(new java.io.ByteArrayInputStream(data),
                    "/advent");
            NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(
                    doc, XPathConstants.NODESET);
            for (int i = 0; i < nodeList.getLength(); i++) {
                moduleNames.add(getunicode(nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moduleNames;
    }

    /**
     * Returns the key of the first language in Constants.websphereUnicodeProps whose escaped
     * threadPoolModule name appears among moduleNames. It returns "en" when the list is empty,
     * nothing matches, or an entry reached before a match lacks threadPoolModule. When several
     * languages match, the map's iteration order decides.
     */
    public static String getLanguage(ArrayList<String> moduleNames) {
        String language = "en";
        try {
            if (moduleNames != null && moduleNames.size() > 0) {
                Iterator iterator = Constants.websphereUnicodeProps.entrySet().iterator();
                Map.Entry<String, Properties> langProps;
                Properties langProp;
                while (iterator.hasNext()) {
                    langProps = (Map.Entry<String, Properties>) iterator.next();
                    langProp = langProps.getValue();
                    AMLog.debug("WASDataCollector getLanguage languageName::" + langProps.getKey() + "::unicode for threadPoolModule::" + getunicode(langProp
                            .get("threadPoolModule").toString()));
                    if (moduleNames.contains(getunicode(langProp.get("threadPoolModule").toString()))) {
                        language = langProps.getKey();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    public static String getunicode(String modulename) {
        try {
            StringBuffer ostr = new StringBuffer();
            //loop through all the characters
            for (int i = 0; i < modulename.length(); i++) {
                char ch = modulename.charAt(i); //get a single character of a string
                // check to see if the character is ascii
                if (ch >= ' ' && ch <= '~') {
                    ostr.append(ch);
                } else { //the character is not ascii so write the hex code
                    ostr.append("\\u");
                    // Masking with 0xFFFF keeps the char value non-negative; the loop below pads
                    // shorter hex text with leading zeros, for example 9 to 0009.
                    String hex = Integer.toHexString(modulename.charAt(i) & 0xFFFF); //get the 4 digit hex code
                    for (int j = 0; j < 4 - hex.length(); j++) {
                        ostr.append("0");
                    }
                    ostr.append(hex.toUpperCase(Locale.ENGLISH));
                }
            }
            return (ostr.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            if (modulename == null) {
                modulename = "";
            }
            return modulename;
        }
    }

    /**
     * One-time migration of stored web application rows: every child of type
     * WebSphere-server_WEB_ROW is renamed to WEB_ear#war_parentid, and its display name is written
     * back unchanged. For example, war cart.war in ear shop.ear under parent 10001 becomes
     * WEB_shop.ear#cart.war_10001. The global config flag is set after the batch succeeds, or at
     * once when no such rows exist.
     */
    public static void updateWebApplicationName(Properties webProps) {
        PreparedStatement updateWebApp = null;
        ResultSet rst = null;
        try {
            String webAppListQry = "SELECT RESOURCEID, RESOURCENAME, DISPLAYNAME, PARENTID FROM AM_ManagedObject INNER JOIN AM_PARENTCHILDMAPPER on " +
                    "RESOURCEID = CHILDID  WHERE TYPE like 'WebSphere-server_WEB_ROW'";
            rst = AMConnectionPool.executeQueryStmt(webAppListQry);
            Map<String, Properties> finalWebList = new HashMap<String, Properties>();
            while (rst.next()) {
                Properties prop = new Properties();
                prop.put("RESOURCEID", rst.getString("RESOURCEID"));
                prop.put("PARENTID", rst.getString("PARENTID"));
                // Rows are keyed by display name, so rows sharing a display name collapse to the
                // last one read, and only that row is renamed.
                finalWebList.put(rst.getString("DISPLAYNAME"), prop);
            }
            // No stored web rows means nothing to migrate, so the flag is set and the method
            // returns without reading webProps.
            if (finalWebList.size() == 0) {
                DBUtil.insertIntoGlobalConfig("am.was.webapp.info.rename.mo.done", "true");
                return;
            }
            Enumeration<Object> keys = webProps.keys();
            while (keys.hasMoreElements()) {
                String ear = (String) keys.nextElement();
                ArrayList<Properties> webAppList = (ArrayList) webProps.get(ear);
                for (int i = 0; i < webAppList.size(); i++) {
                    Properties prop = webAppList.get(i);
                    String warName = (String) prop.get("WarName");
                    // A war with no stored row has no entry here. The resulting exception is
                    // caught below before the batch runs, so nothing is renamed and the flag stays
                    // unset for the next attempt.
                    finalWebList.get(warName).put("NAME", ear + "#" + warName);
                }
            }
            String updateWebAppQuery = "UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME=? WHERE RESOURCEID=?";
            // All queued updates run in a single executeBatch call on a connection taken directly
            // from the pool.
            updateWebApp = AMConnectionPool.getConnection().prepareStatement(updateWebAppQuery);
            for (Map.Entry<String, Properties> web : finalWebList.entrySet()) {
                Properties prop = web.getValue();
                updateWebApp.setString(1, "WEB_" + prop.getProperty("NAME") + "_" + prop.getProperty("PARENTID"));
                updateWebApp.setString(2, web.getKey());
                updateWebApp.setInt(3, Integer.parseInt(prop.getProperty("RESOURCEID")));
                updateWebApp.addBatch();
            }
            updateWebApp.executeBatch();
            updateWebApp.clearBatch();
            DBUtil.insertIntoGlobalConfig("am.was.webapp.info.rename.mo.done", "true");
        } catch (Exception e) {
            // For SQL errors the chained next exception is logged as well.
            if (e instanceof SQLException) {
                SQLException sql = (SQLException) e;
                AMLog.debug("Error While Updating WebApp MO Name >>>" + sql.getNextException());
            }
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeResultSet(rst);
                if (updateWebApp != null) {
                    updateWebApp.close();
                }
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Drops the cached connection for resourceId from the shared WASConnectionCacheHandler
     * instance.
     */
    public static void removeWASConnectionCache(int resourceId) {
        Vector parentVec = new Vector();
        parentVec.add(resourceId);
        WASConnectionCacheHandler cache = WASConnectionCacheHandler.getInstance();
        cache.removeConnectionFromCache(resourceId);
    }

    /**
     * Decides whether the server described by argsprops is already monitored by comparing the JVM
     * start times its servers report with the latest JVMStartTime stored for each resource. An
     * exact match returns true at once; no match, an invalid attribute id or a query error returns
     * false. port and soapport must be numeric, otherwise parseInt throws to the caller.
     */
    public static boolean isMonitorAlreadyExisting(Properties argsprops) {
        boolean isAlreadyExisting = false;
        String mode = argsprops.getProperty("mode");
        String host = argsprops.getProperty("host");
        int port = Integer.parseInt(argsprops.getProperty("port"));
        int soap = Integer.parseInt(argsprops.getProperty("soapport"));
        String user = argsprops.getProperty("username");
        String pass = argsprops.getProperty("password");
        boolean sslenabled = Boolean.parseBoolean(argsprops.getProperty("sslenabled"));
        String name = argsprops.getProperty("resourcename");
        String ndhost = argsprops.getProperty("ndhost");
        String ndport = argsprops.getProperty("ndport");
        WebSphere6ServletDataCollector datacollector = new WebSphere6ServletDataCollector(host, port, soap, user, pass, sslenabled, name, mode, ndhost, ndport);
        List<Long> upTimeList = datacollector.getServerJVMStartTimeList();
        String id = "50508";
        if (AttributesGlobalCache.isValidAttributeId(Long.parseLong(id))) {
            String tableName = AttributesGlobalCache.getDataTable(Long.parseLong(id));
            ResultSet rs = null;
            // MAX per RESOURCEID picks the newest stored start time for each resource. Each value
            // is parsed as a long and looked up in the list, so a non-numeric or null value ends
            // the scan through the catch.
            String query = " SELECT RESOURCEID, MAX(" + DBQueryUtil.escapeDBColumn("JVMStartTime") + ") from " + tableName + " GROUP BY RESOURCEID";
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    long uptime = Long.parseLong(rs.getString(2));
                    if (upTimeList.contains(uptime)) {
                        AMLog.debug("WAS : Monitor already exist : " + rs.getInt(1));
                        return true;
                    }
                }
            } catch (Exception ex) {
                AMLog.debug("Exception at WASDataCollector.isMonitorAlreadyExisting() ");
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return isAlreadyExisting;
    }
}
