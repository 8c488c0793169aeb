/*
 * Collects monitoring data from an Oracle EBS server and returns it as newline-separated text:
 * key=value lines, tables framed by '<--table Name starts-->' and '<--table Name ends-->' markers
 * with cells split by a tab and a bar, and closing script_ status lines. callMain first runs
 * CheckAuthentication, which stores host, port, version, credentials and proxy settings in fields
 * that every later step reads. It also stores a JDBC connection for r12.1.3 and a login cookie for
 * r12.2.5. For r12.1.3 the SQL methods query the database in a fixed order; other versions fetch a
 * DMS page, which is read as plain text for r11 and otherwise parsed by SAX with this object as
 * handler. During parsing, startElement, characters and endElement collect cells into map and
 * tempArray using column lists from attributesList, and convertToFormat, appendValues and the
 * summary methods write them out into the single resultDC buffer, which no method clears.
 */
package com.adventnet.appmanager.server.framework.OracleEBS;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX handler: appendDataForVersion12 passes this object to the parser, so
 * startElement, characters and endElement work on the same fields that the HTTP and SQL paths
 * fill. All fields hold per-collection state and resultDC is never cleared, so each callMain on
 * the same instance appends after whatever earlier calls wrote.
 */
public class OracleEBSDataCollector extends DefaultHandler implements CustomDCInf {

    /**
     * Parsed from the Port property; used for the HTTP URL and, for r12.1.3, handed to
     * OracleDBConnectionUtil as the database port.
     */
    private int port = 0;

    private long resourceId = 0;

    /**
     * Stays 0 unless the r12.1.3 database connection succeeds, in which case it holds the
     * connectionTime reported by OracleDBConnectionUtil; callMain writes it as
     * script_responsetime.
     */
    private long responseTime = 0L;

    /**
     * Position in attrlist of the column whose text the parser is about to deliver; -1 means no
     * column is pending. characters stores a value only while this is 0 or more and resets it
     * after the first accepted chunk, and endElement treats a value still set at the closing tag
     * as an element with no text. Being a byte, positions above 127 would wrap; every column list
     * in attributesList has fewer than 20 entries.
     */
    private byte index = -1;

    /**
     * flag is true while the parser is inside a recognised noun (r12.0) or table (r12.2.x) whose
     * columns are loaded in attrlist, and endElement clears it when that element closes. The SSL
     * and proxy booleans are set in CheckAuthentication and reused by callMain for the data
     * request.
     */
    private boolean flag, isSSLEnabled, isProxyRequired;

    /**
     * attr names the source being parsed; after attributesList it reads 'source TableName prefix',
     * and for standalone request or connection metrics it reads 'metricname metrics'. dmsName is
     * the request path, set to the login or page path in CheckAuthentication and rebuilt with the
     * format parameter in callMain. userName and password are read for every version except r11
     * and r12.0.
     */
    private String url, attr = "empty", dmsName = null, version = null, hostName = null, userName = null, password = null;

    /**
     * availmess is the status text written as script_message at the end of callMain; sessionId is
     * the cookie captured from the r12.2.5 login; conRequestSelected lists the concurrent request
     * phases to include for r12.1.3.
     */
    private String availmess = null, sessionId = null, conRequestSelected = null;

    /**
     * Request paths by version: r11 reads VERSION_11, r12.0 reads VERSION_12_0, r12.2.0 and
     * r12.2.5 read VERSION_12_2. VERSION_12_2_5 is the path CheckAuthentication requests for
     * r12.2.5 when it submits the login credentials.
     */
    private static final String VERSION_11 = "/dms0/AggreSpy";

    private static final String VERSION_12_0 = "/dms0/Spy";

    private static final String VERSION_12_2 = "/dms/Spy";

    private static final String VERSION_12_2_5 = "/dms/j_security_check";

    /**
     * Appended in callMain for r12.0 and the r12.2 versions so the page comes back as XML for the
     * SAX parser; the r11 request is sent without it and its reply is parsed as text.
     */
    private static final String RESPONSE_FORMAT = "?format=xml";  

    /**
     * Starts at 1. CheckAuthentication sets it to 0 on a successful login or database connection,
     * and also on a 401 or 613 reply; callMain reports it as script_availability.
     */
    private int availability = Integer.parseInt("1");

    /**
     * rs and stmt are reused by each SQL method in turn; each method closes the result set in its
     * finally block before the next query replaces it.
     */
    private ResultSet rs = null;

    private Statement stmt = null;

    /**
     * JDBC connection opened by CheckAuthentication for r12.1.3 only, used by every SQL method and
     * closed in callMain's finally block.
     */
    private Connection connection = null;

    /**
     * Proxy settings looked up for the host during CheckAuthentication and passed again with the
     * data request in callMain.
     */
    private Properties proxyProperty = null;

    /**
     * Accumulates the whole output: key=value lines, table blocks between start and end markers
     * whose rows separate cells with a tab and a bar, and the closing script_ lines.
     */
    private StringBuffer resultDC = new StringBuffer();

    /**
     * tempArray buffers the cells of the current source, one entry per cell, with a '\n' entry
     * closing each row. attributeNameinXML holds the element names startElement reacts to.
     * attrlist holds the expected columns of the current source; for tabled sources it ends with a
     * 'Primary ...' entry.
     */
    private ArrayList<String> tempArray = new ArrayList<>(), attributeNameinXML = new ArrayList<>(), attrlist = new ArrayList<>();

    /**
     * Current row, mapping column key to captured value in insertion order, so cell order and
     * header order follow the order in which the columns were seen.
     */
    private LinkedHashMap<String, String> map = new LinkedHashMap<>();

    /**
     * One helper instance is configured in CheckAuthentication (form data, response type, headers)
     * and used again by callMain for the data request.
     */
    private URLDatacollectorUtil urlDC = new URLDatacollectorUtil();

    @Override
    public String callMain(Properties props) {
        // resourceid must be present and numeric; a missing or malformed value throws here before
        // any status line is written.
        resourceId = Long.parseLong(props.getProperty("resourceid"));
        long collectionTime = System.currentTimeMillis();
        availmess = "am.datacollection.success";
        // Everything below depends on the fields this call fills: host, port, version,
        // credentials, proxy settings and, per version, the JDBC connection or the session cookie.
        Properties authProps = CheckAuthentication(props);
        // On a failed check the error text goes into both the script_ and custom_dc_ lines and the
        // method returns without collecting data or writing a response time.
        if(authProps.getProperty("authentication") != null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))){
            resultDC.append("script_availability=" + authProps.getProperty("availability") + "\n");
            resultDC.append("script_message=" + authProps.getProperty("error") + "\n");
            resultDC.append("script_code=error\n");
            resultDC.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n");            
            resultDC.append("custom_dc_error_code=error\n");
            resultDC.append("script_health=1\n");
            resultDC.append("script_health_message=" + authProps.getProperty("error") + "\n");
            return resultDC.toString();
        }
        try {
            AMLog.debug("OracleEBSDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Port: " + port + " Version: " + version + " :: DC Start Time :: " + collectionTime);
            // r12.1.3 is collected only through SQL on the connection from CheckAuthentication.
            // Each method appends its own lines or table and catches its own errors, so one
            // failing query does not stop the ones after it.
            if ("r12.1.3".equalsIgnoreCase(version)) {
                this.getSessionDetails();
                this.getDBConnectionDetails();
                this.getNotificationMailerDetails();
                this.getWorkflowManagerDetails();
                this.getConcurrentManagerDetails();
                this.getConcurrentRequestDetails();
                this.getApplicationDetails();
                this.getFormsDetails();
                this.getUnSuccessfulLoginDetails();
            } else {
                // r11, and any version not matched below, requests VERSION_11 without the format
                // parameter.
                dmsName = VERSION_11;
                if ("r12.0".equalsIgnoreCase(version)) {
                    dmsName = VERSION_12_0 + RESPONSE_FORMAT;
                } else if ("r12.2.0".equalsIgnoreCase(version)) {
                    dmsName = VERSION_12_2 + RESPONSE_FORMAT;
                } else if ("r12.2.5".equalsIgnoreCase(version)) {
                    dmsName = VERSION_12_2 + RESPONSE_FORMAT;
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Cookie", sessionId);
                    urlDC.setHeaders(header);
                }
                urlDC.useHTTPClient5();
                urlDC.setMonitorType("OracleEBS");
                // Credentials are passed as null on this request; for r12.2.5 the session cookie
                // set above carries the login instead.
                HashMap<String, Object> apiResponse = urlDC.getData(hostName, port, isSSLEnabled, null, null, dmsName, isProxyRequired, proxyProperty);
                int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
                if (responseCode == 200) {
                    // Only r11 is parsed as text; every other HTTP version, including unknown
                    // ones, goes to the XML parser.
                    if ("r11".equalsIgnoreCase(version)) {
                        this.appendDataForVersion11(apiResponse);
                    } else {
                        this.appendDataForVersion12(apiResponse);
                    }
                    AMLog.info("OracleEBSDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Port: " + port + 
                        " :: Version: " + version + " :: HTML Response :: " + (String) apiResponse.get("htmlresponse"));
                } else if (responseCode == 401) {
                    // 401 and 613 get messages naming the base URL and path; the message key used
                    // for 613 is the read-timeout one.
                    availmess = FormatUtil.getString("am.webclient.ebs.errmsg.authentication.fail", new String[] { url, dmsName });
                } else if (responseCode == 613) {
                    availmess = FormatUtil.getString("am.webclient.ebs.errmsg.read.timeout", new String[] { url, dmsName });
                } else {
                    // Other failures carry an error key from the helper; the listed keys take the
                    // host name as a message argument, and any other key is written as returned.
                    availmess = (String) apiResponse.get("error");
                    if("eum.dc.errorcode.5301".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5306".equalsIgnoreCase(availmess) 
                        || "eum.dc.errorcode.5314".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5402".equalsIgnoreCase(availmess) 
                        || "eum.dc.errorcode.5404".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5405".equalsIgnoreCase(availmess)) {
                        availmess = FormatUtil.getString(availmess, new String[]{hostName});
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so availmess keeps what it held, the success key if the
            // failure came before any status branch ran.
            AMLog.info("OracleEBSDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getResponse EBS " + version + " :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes the r12.1.3 connection after all SQL methods have run; for HTTP versions the
            // field still holds its initial null.
            OracleDBConnectionUtil.closeConnection(connection);
        }
        // The status lines are appended after the collected data.
        resultDC.append("script_responsetime=" + responseTime + "\n");
        resultDC.append("script_availability=" + availability + "\n");
        resultDC.append("script_message=" + availmess + "\n");
        long dcEndTime = System.currentTimeMillis();
        Long dcTotalTime = dcEndTime - collectionTime;
        AMLog.debug("OracleEBSDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Port: " + port + " Version: " + version + " :: DataCollection Completed :: " + dcTotalTime + " ms");
        return resultDC.toString();
    }

    @Override
    public Properties CheckAuthentication(Properties dcProps) {
        // Returns authentication ('passed' or 'failed'), the error text and availability; callMain
        // treats any authentication value other than 'failed' as success.
        Properties authenticationResult = new Properties();
        String authentication = "failed";
        // This local message shadows the field of the same name; this method never changes the
        // field.
        String availmess = "eum.dc.openstack.errorcode.0";
        try {
            // A missing or non-numeric Port throws and is caught below, so the method returns
            // 'failed' with the default message key.
            port = Integer.parseInt(dcProps.getProperty("Port"));
            // A negative port is rejected with a message; port 0 passes this check.
            if (port < 0) {
                availmess = FormatUtil.getString("am.checkport.number.error");
            } else {
                hostName = dcProps.getProperty("HostName");
                version = dcProps.getProperty("Version");
                if ("yes".equalsIgnoreCase(dcProps.getProperty("SSL Enabled"))) {
                    isSSLEnabled = true;
                    url = "https://" + hostName + ":" + port;
                } else {
                    isSSLEnabled = false;
                    url = "http://" + hostName + ":" + port;
                }
                // The version decides the path and whether credentials are read: r11 and r12.0
                // read none, and every other version, r12.1.3 included, reads Username and
                // Password, which the database branch below needs.
                if ("r11".equalsIgnoreCase(version)) {
                    dmsName = VERSION_11;
                } else if ("r12.0".equalsIgnoreCase(version)) {
                    dmsName = VERSION_12_0;
                } else {
                    dmsName = ("r12.2.0".equalsIgnoreCase(version)) ? VERSION_12_2 : VERSION_12_2_5;
                    userName = dcProps.getProperty("Username");
                    password = dcProps.getProperty("Password");
                }
                // r12.1.3 authenticates by opening a database connection with the same host, port
                // and credentials instead of sending an HTTP request.
                if ("r12.1.3".equalsIgnoreCase(version)) {
                    Properties con = new Properties();
                    con.setProperty("host", hostName);
                    con.setProperty("port", String.valueOf(port));
                    con.setProperty("username", userName);
                    con.setProperty("password", password);
                    con.setProperty("instance", dcProps.getProperty("instance"));
                    con.setProperty("resourceid", String.valueOf(resourceId));
                    con.setProperty("SSLEnabled", String.valueOf(isSSLEnabled));
                    conRequestSelected = dcProps.getProperty("ConcurrentRequest");
                    Properties dbProps = new OracleDBConnectionUtil().getOracleDBConnection(con);
                    // A returned Connection is kept for callMain's SQL methods. A 'passed' result
                    // without one still counts as authenticated. Otherwise the utility's error
                    // text becomes the message.
                    if (dbProps.get("Connection") != null) {
                        authentication = "passed";
                        availability = Integer.parseInt("0");
                        connection = (Connection) dbProps.get("Connection");
                        responseTime = Long.parseLong(dbProps.getProperty("connectionTime"));
                    } else if ("passed".equalsIgnoreCase(dbProps.getProperty("authentication"))) {
                        authentication = "passed";
                        availability = Integer.parseInt("0");
                    } else {
                        availmess = dbProps.getProperty("error");
                    }
                } else {
                    // r12.2.5 submits the credentials as j_username and j_password form fields and
                    // asks for the response headers so the cookie can be read; the other versions
                    // send no form fields and pass the user name and password to getData.
                    if ("r12.2.5".equalsIgnoreCase(version)) {
                        urlDC.enableResponseHeader(true);
                        urlDC.setResponseType("X");
                        HashMap<String, String> parameter = new HashMap<>();
                        parameter.put("j_username", userName);
                        parameter.put("j_password", password);
                        urlDC.setFormSubmissionData("P", parameter);
                    } else {
                        urlDC.setFormSubmissionData("G");
                        urlDC.setResponseType("X");
                    }
                    urlDC.useHTTPClient5();
                    urlDC.setMonitorType("OracleEBS");
                    // Whether a proxy is needed is decided per host and kept in fields for
                    // callMain's request.
                    proxyProperty = ProxyUtil.proxyCheck(hostName);
                    isProxyRequired = Boolean.parseBoolean(proxyProperty.getProperty("isProxyRequired"));
                    HashMap<String, Object> apiResponse = urlDC.getData(hostName, port, isSSLEnabled, userName, password, dmsName, isProxyRequired, proxyProperty);
                    int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
                    // Only a 200 reply counts as passed.
                    if (responseCode == 200) {
                        AMLog.info("OracleEBSDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Port: " + port + "  :: Version: " + version + " :: HTML Response: " + (String) apiResponse.get("htmlresponse"));
                        authentication = "passed";
                        availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                        availability = Integer.parseInt("0");
                        if ("r12.2.5".equalsIgnoreCase(version)) {
                            String responseHeader = (String) apiResponse.get("responseHeaders");
                            // the header carries the session cookie, so only its arrival is logged
                            AMLog.info("OracleEBSDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Port: " + port + " :: Version: " + version + " :: Response Header received");
                            // Unescapes the header text, then takes what follows 'Set-Cookie :' up
                            // to the first ';'. For example '...Set-Cookie : NAME=VALUE; Path=/'
                            // gives sessionId 'NAME=VALUE'. Authentication is already 'passed' at
                            // this point, so if no such header is present the substring throws,
                            // the catch below logs it, and the method still returns passed with
                            // sessionId null.
                            responseHeader = responseHeader.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
                            int startLength = responseHeader.indexOf("Set-Cookie :");
                            int endLength = responseHeader.indexOf(";", startLength);
                            sessionId = responseHeader.substring(startLength, endLength).replace("Set-Cookie :", "").trim();
                        }
                    } else if (responseCode == 401) {
                        availmess = FormatUtil.getString("am.webclient.ebs.errmsg.authentication.fail", new String[] { url, dmsName });
                        availability = Integer.parseInt("0");
                    } else if (responseCode == 613) {
                        availmess = FormatUtil.getString("am.webclient.ebs.errmsg.read.timeout", new String[] { url, dmsName });
                        availability = Integer.parseInt("0");
                    } else {
                        availmess = (String) apiResponse.get("error");
                        if("eum.dc.errorcode.5301".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5306".equalsIgnoreCase(availmess) 
                            || "eum.dc.errorcode.5314".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5402".equalsIgnoreCase(availmess) 
                            || "eum.dc.errorcode.5404".equalsIgnoreCase(availmess) || "eum.dc.errorcode.5405".equalsIgnoreCase(availmess)) {
                            availmess = FormatUtil.getString(availmess, new String[]{hostName});
                        }
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: CheckAuthentication() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Check Authentication" + e.getMessage());
            e.printStackTrace();
        }
        authenticationResult.setProperty("authentication", authentication);
        authenticationResult.setProperty("error", availmess);
        authenticationResult.setProperty("availability", String.valueOf(availability));
        return authenticationResult;
    }

    private void appendDataForVersion11(HashMap<String, Object> apiResponse) {
        try {
            int firstindex = -1;
            // Turns the text page into a map keyed by metric name, then writes each metric as a
            // key=value line; a missing metric gives an empty value.
            HashMap Servletdata = this.parseDataForVersion11(apiResponse);
            String ConnectionAbstract = (String) Servletdata.get("connection.completed");
            String Connections = "";
            // The completed-connections value is written whole after trimming, not cut at a space
            // like the values below.
            if (ConnectionAbstract != null) {
                Connections = ConnectionAbstract.trim();
            }
            if (Connections != null) {
                resultDC.append("Connections=" + Connections + "\n");
            } else {
                resultDC.append("Connections=" + "\n");
            }
            String ConnectionsActiveAbstract = (String) Servletdata.get("connection.active");
            if (ConnectionsActiveAbstract != null) {
                String ConnectionsActive = ConnectionsActiveAbstract.trim();
                // Only the text before the first space is kept; a value with no space makes
                // substring throw, which ends the method through the catch and leaves the
                // remaining lines unwritten.
                firstindex = ConnectionsActive.indexOf(" ");
                String ActiveConnections = ConnectionsActive.substring(0, firstindex);
                resultDC.append("Activeconnections=" + ActiveConnections + "\n");
            } else {
                resultDC.append("Activeconnections=" + "\n");
            }
            String AverageResponseTimeAbstract = (String) Servletdata.get("request.avg");
            if (AverageResponseTimeAbstract != null) {
                AverageResponseTimeAbstract = AverageResponseTimeAbstract.trim();
                firstindex = AverageResponseTimeAbstract.indexOf(" ");
                AverageResponseTimeAbstract = AverageResponseTimeAbstract.substring(0, firstindex);
                Long AverageResponseTimelong = Long.parseLong(AverageResponseTimeAbstract);
                // Integer division by 1000 after cutting at the first space: '2500 x' gives 2500
                // and then 2.
                Long AverageResponseTime = AverageResponseTimelong / 1000L;
                resultDC.append("Average Response Time for Processing Requests=" + AverageResponseTime + "\n");
            } else {
                resultDC.append("Average Response Time for Processing Requests=" + "\n");
            }
            String MinResponseTimeAbstract = (String) Servletdata.get("request.minTime");
            if (MinResponseTimeAbstract != null) {
                MinResponseTimeAbstract = MinResponseTimeAbstract.trim();
                firstindex = MinResponseTimeAbstract.indexOf(" ");
                MinResponseTimeAbstract = MinResponseTimeAbstract.substring(0, firstindex);
                Long MinResponseTimeAbstractlong = Long.parseLong(MinResponseTimeAbstract);
                Long MinResponseTime = MinResponseTimeAbstractlong / 1000L;
                resultDC.append("Min Response Time=" + MinResponseTime + "\n");
            } else {
                resultDC.append("Min Response Time=" + "\n");
            }
            String MaxResponseTimeAbstract = (String) Servletdata.get("request.maxTime");
            if (MaxResponseTimeAbstract != null) {
                MaxResponseTimeAbstract = MaxResponseTimeAbstract.trim();
                firstindex = MaxResponseTimeAbstract.indexOf(" ");
                MaxResponseTimeAbstract = MaxResponseTimeAbstract.substring(0, firstindex);
                Long MaxResponseTimeAbstractlong = Long.parseLong(MaxResponseTimeAbstract);
                Long MaxResponseTime = MaxResponseTimeAbstractlong / 1000L;
                resultDC.append("Max Response Time=" + MaxResponseTime + "\n");
            } else {
                resultDC.append("Max Response Time=" + "\n");
            }
            String ActiveRequeststrim = (String) Servletdata.get("request.active");
            if (ActiveRequeststrim != null) {
                ActiveRequeststrim = ActiveRequeststrim.trim();
                firstindex = ActiveRequeststrim.indexOf(" ");
                String ActiveRequests = ActiveRequeststrim.substring(0, firstindex);
                resultDC.append("ActiveRequests=" + ActiveRequests + "\n");
            } else {
                resultDC.append("ActiveRequests=" + "\n");
            }
            String CompletedRequeststrim = (String) Servletdata.get("request.completed");
            if (CompletedRequeststrim != null) {
                String CompletedRequests = CompletedRequeststrim.trim();
                resultDC.append("CompletedRequests=" + CompletedRequests + "\n");
            } else {
                resultDC.append("CompletedRequests=" + "\n");
            }
            // If the page had process entries they become the ProcessStats table, and the two rate
            // lines are written as 0 just before it.
            HashMap map1 = (HashMap) Servletdata.get("process");
            if (map1 != null) {
                resultDC.append("connectionsRate=0\n");
                resultDC.append("completedRequestRate=0\n");
                resultDC.append("<--table ProcessStats starts-->\n");
                resultDC.append("ProcessName").append("\t|").append("HeapSize(in MB)").append("\n");
                Set ProcessSet = map1.keySet();
                Iterator itr = ProcessSet.iterator();
                while (itr.hasNext()) {
                    String ProcessName = (String) itr.next();
                    String HeapSize = (String) map1.get(ProcessName);
                    HeapSize = HeapSize.trim();
                    // Heap size is the number before the first space divided by 1000 with integer
                    // division: '123456 x' gives 123.
                    Long HeapSizeValue = Long.parseLong(HeapSize.substring(0, HeapSize.indexOf(" "))) / 1000L;
                    resultDC.append(ProcessName).append("\t|");
                    resultDC.append(HeapSizeValue).append("\n");
                }
                resultDC.append("<--table ProcessStats ends-->\n");
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: appendDataForVersion11() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in appending Data For Version 11" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the page line by line. The metrics block starts after the first line containing
     * 'type=ApacheServer' and runs until a line containing '/Apache/Modules '. Each line in
     * between is split at its first colon. After the block, the rest of the page is scanned for
     * ProcessInfo and heapSize.value lines, building a process-to-heap map stored under the key
     * 'process'.
     */
    public HashMap parseDataForVersion11(HashMap<String, Object> apiResponse) {
        HashMap ApacheServerMap = new HashMap();
        BufferedReader bin = null;
        try {
            StringReader reader = new StringReader((String) apiResponse.get("htmlresponse"));
            bin = new BufferedReader(reader);
            // m turns false when the block end is found, so only the first ApacheServer block is
            // read.
            Boolean m = Boolean.valueOf(true);
            for (String s = bin.readLine(); s != null; s = bin.readLine()) {
                if (s.indexOf("type=ApacheServer") != -1 && m.equals(Boolean.valueOf(true))) {
                    int firstindex = -1;
                    String p = bin.readLine();
                    while (m.equals(Boolean.valueOf(true))) {
                        String key = "", value = "";
                        // If the text ends before the end marker, p becomes null, this call
                        // throws, and the outer catch returns the map built so far.
                        if (p.indexOf("/Apache/Modules ") != -1) {
                            m = Boolean.valueOf(false);
                            break;
                        }
                        try {
                            firstindex = p.indexOf(":");
                            // The key drops the line's first character. For example ' request.avg:
                            // 2500 x' gives key 'request.avg' and value '  2500 x', which keeps
                            // its spaces for the caller to trim. A line without a colon throws
                            // here, and the empty key and value set above are stored instead.
                            key = p.substring(1, firstindex);
                            value = p.substring(firstindex + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (key != null && value != null) {
                            ApacheServerMap.put(key, value);
                        }
                        p = bin.readLine();
                    }
                    String processvalue = "";
                    HashMap processmap = new HashMap();
                    // This loop consumes the rest of the reader, so the outer loop ends right
                    // after it. Each heapSize.value line is stored under the process name taken
                    // from the latest ProcessInfo line, which is the text between that line's
                    // first '=' and first ']', e.g. 'ProcessInfo=p1]' gives 'p1'.
                    for (String process = bin.readLine(); process != null; process = bin.readLine()) {
                        if (process.indexOf("ProcessInfo") != -1) {
                            int processindex = process.indexOf("=");
                            int processindex2 = process.indexOf("]");
                            processvalue = process.substring(processindex + 1, processindex2);
                        }
                        if (process.indexOf("heapSize.value") != -1) {
                            firstindex = process.indexOf(":");
                            String Heapsizevalue = process.substring(firstindex + 1);
                            processmap.put(processvalue, Heapsizevalue);
                            ApacheServerMap.put("process", processmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: parseDataForVersion11() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in parsing Data For Version 11" + e.getMessage());
            e.printStackTrace();
        }
        return ApacheServerMap;
    }

    private void appendDataForVersion12(HashMap<String, Object> apiResponse) {
        try {
            // The name list must be loaded before parsing because startElement filters on it; each
            // call adds the names again, since the list is never cleared.
            this.attributesListInXML();
            SAXParser sparser = AMSecurityUtil.getSecureSAXParser();
            InputStream stream = new ByteArrayInputStream(apiResponse.get("htmlresponse").toString().getBytes(StandardCharsets.UTF_8));
            // Parsing runs this object's handler methods, which append table blocks and metric
            // lines to resultDC as they go.
            sparser.parse(stream, this);
            // The parse leaves out table end markers and two rate lines, so this pass inserts
            // them. A row line (one containing a tab and bar) followed by a key=value line or
            // another table marker closes the most recently started table just before that next
            // line.
            String[] temp = resultDC.toString().split("\n");
            String tablename = "";
            // This pass walks every line of the buffer. Only the first occurrence of a matching
            // line is used as the insertion point.
            for (int i = 0; i < temp.length - 1; i++) {
                if (temp[i].contains("<--table")) {
                    tablename = temp[i];
                }
                if (temp[i].contains("\t|") && temp[i + 1].contains("=") || temp[i].contains("\t|") && temp[i + 1].contains("<--table")) {
                    tablename = tablename.replace("starts", "ends");
                    resultDC = resultDC.insert(resultDC.indexOf(temp[i + 1]), tablename + "\n");
                    tablename = "";
                }
                // A line without '=' followed by a key=value line marks the first metric after a
                // table, so connectionsRate=0 is inserted before that metric and
                // completedRequestRate=0 before the line after it.
                if (!temp[i].contains("=") && temp[i + 1].contains("=")) {
                    resultDC = resultDC.insert(resultDC.indexOf(temp[i + 1]), "connectionsRate=0\n");
                    resultDC = resultDC.insert(resultDC.indexOf(temp[i + 2]), "completedRequestRate=0\n");
                }
            }
            // A table still open at the end of the buffer gets its end marker appended.
            if (tablename != "") {
                tablename = tablename.replace("starts", "ends");
                resultDC = resultDC.append(tablename.concat("\n"));
            }
        } catch (Exception ex) {
            AMLog.debug("OracleEBSDataCollector :: appendDataForVersion12() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in appending Data For Version 12.2.0 & 12.0" + ex.getMessage());
            ex.printStackTrace();
            this.getExceptionTrace(ex);
        }
    }

    /**
     * Adds the error code lines and sets availmess, which callMain later writes as script_message.
     * The checks run in order, so a SocketTimeoutException, being an InterruptedIOException, gets
     * the I/O connection message rather than the network one. Only unmatched types also write
     * custom_dc_error_message with the exception's text.
     */
    public void getExceptionTrace(Exception ex) {
        resultDC.append("script_code=error\n");
        resultDC.append("custom_dc_error_code=error\n");
        if (ex instanceof InterruptedIOException) {
            availmess = FormatUtil.getString("am.webclient.ebs.errmsg.ioconnection");
        } else if (ex instanceof ParserConfigurationException) {
            availmess = FormatUtil.getString("am.webclient.ebs.errmsg.XMLParseConfigException");
        } else if (ex instanceof SAXException) {
            availmess = FormatUtil.getString("am.webclient.ebs.errmsg.SAXParserException");
        } else if (ex instanceof SocketException) {
            availmess = FormatUtil.getString("am.webclient.ebs.errmsg.network.unreach");
        } else {
            availmess = ex.getMessage();
            resultDC.append("custom_dc_error_message=" + ex.getLocalizedMessage() + "\n");
        }
        AMLog.debug("OracleEBSDataCollector :: getExceptionTrace() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception trace: " + availmess);
    }

    @Override
    public void startElement(String uri, String localName, String elementName, Attributes attributes) {
        String attrValue = attributes.getValue("name");
        // r12.0 accepts an element if either its name or its type attribute is in the list.
        if (version.equals("r12.0") && (attributeNameinXML.contains(attrValue) || attributeNameinXML.contains(attributes.getValue("type")))) {
            // A noun starts a new row: the row map is cleared and one of three sources is chosen;
            // for a virtual host the name attribute is stored directly as the 'name' column.
            if (elementName.equalsIgnoreCase("noun")) {
                map.clear();
                if (attrValue.equalsIgnoreCase("ProcessInfo")) {
                    attr = attrValue;
                    flag = true;
                } else if (attributes.getValue("type").equalsIgnoreCase("ohs_virtualHost")) {
                    map.put("name", attributes.getValue("name"));
                    attr = "VHosts";
                    flag = true;
                } else if (attrValue.contains("dest") && !attributes.getValue("type").equalsIgnoreCase("n/a")) {
                    flag = true;
                    attr = "destination";
                }
                if (flag) {
                    // attributesList loads the column list for attr and extends attr with the
                    // table name and column prefix.
                    this.attributesList();
                }
            } else if (elementName.equalsIgnoreCase("metric") && flag) {
                // Metric names are brought into the attrlist form: a name with '.value' or
                // '.count' is cut at its first dot, so 'heapSize.value' becomes 'heapSize'; any
                // other dotted name loses its dots, so 'request.avg' becomes 'requestavg'.
                if (attrValue.contains(".value") || attrValue.contains(".count")) {
                    attrValue = attrValue.substring(0, attrValue.indexOf('.'));
                }
                if (attrValue.contains(".")) {
                    attrValue = attrValue.replace(".", "");
                }
                // index is set only for a known column; an unknown metric leaves it unchanged.
                if (attr != "" && attrlist.contains(attrValue)) {
                    index = (byte) attrlist.indexOf(attrValue);
                }
            } else if (elementName.equalsIgnoreCase("metric") && (attrValue.equals("request.minTime") || attrValue.equals("request.maxTime") || attrValue.equals("request.avg") || attrValue.equals("request.active") || attrValue.equals("request.completed") || attrValue.equals("connection.active") || attrValue.equals("connection.completed"))) {
                attrValue = attrValue.replace(".", "");
                attr = attrValue + " metrics";
                index = (byte) 1;
            }
        } else if (("r12.2.0".equals(version) || "r12.2.5".equals(version)) && attributeNameinXML.contains(attrValue)) {
            // In r12.2.x a table element starts a new source; attributesList looks up its section
            // by this name, so it must be one of the names in that list.
            if (elementName.equalsIgnoreCase("table")) {
                map.clear();
                attr = attrValue;
                this.attributesList();
                flag = true;
            } else if (flag && elementName.equalsIgnoreCase("column") && attr != "") {
                // Column names are changed by the first matching rule only: '.value', '.count' or
                // '.component' is removed; '.active' is removed only in the thread pool table;
                // otherwise all dots are removed, or failing that all underscores. So 'cache_size'
                // becomes 'cachesize' and 'hoggedThreads.active' in the thread pool table becomes
                // 'hoggedThreads'.
                if (attrValue.contains(".value")) {
                    attrValue = attrValue.replace(".value", "");
                } else if (attrValue.contains(".count")) {
                    attrValue = attrValue.replace(".count", "");
                } else if (attrValue.contains(".component")) {
                    attrValue = attrValue.replace(".component", "");
                } else if (attrValue.contains(".active") && attr.contains("weblogic_j2eeserver:thread_pool")) {
                    attrValue = attrValue.replace(".active", "");
                } else if (attrValue.contains(".")) {
                    attrValue = attrValue.replace(".", "");
                } else if (attrValue.contains("_")) {
                    attrValue = attrValue.replace("_", "");
                }
                if (attrlist.contains(attrValue)) {
                    index = (byte) attrlist.indexOf(attrValue);
                }
            }
        }
        attrValue = "";
    }

    @Override
    public void characters(char[] ch, int begin, int length) {
        // Text is kept only inside a recognised source or standalone metric and only while a
        // column is pending.
        if ((flag || attr.contains("metrics")) && index >= 0) {
            String value = new String(ch, begin, length);
            boolean validValue = true;
            // For r12.0, chunks that contain '-' or are only whitespace are ignored; index stays
            // set, so a later chunk of the same element can still be taken.
            if ("r12.0".equals(version)) {
                validValue = !value.contains("-") && !value.trim().equals("");
            }
            if (validValue && value != null) {
                if (value.contains("\n") || value.contains("application://")) {
                    value = value.replace("\n", "");
                    value = value.replace("application://", "");
                }
                if (!value.equalsIgnoreCase("\n") && index >= 0) {
                    String key;
                    if (!attr.contains("metrics")) {
                        key = attrlist.get(index);
                        // Process columns lose every digit and any colons between digits, e.g.
                        // 'ohs1:2' becomes 'ohs'.
                        if (key.contains("Process")) {
                            value = value.replaceAll("[0-9]*\\:*[0-9]", "");
                        } else if (attr.contains("weblogic.management.runtime.ServerRuntimeMBean") && key.equals("ClusterRuntime")) {
                            // ClusterRuntime keeps only the text between 'Name=' and ',Type', and
                            // only when 'Name=' is not at position 0; 'x:Name=c1,Type=y' gives
                            // 'c1'.
                            if (value.indexOf("Name=") > 0 && value.indexOf(",Type") > 0) {
                                value = value.substring(value.indexOf("Name=") + 5, value.indexOf(",Type"));
                            }
                        } else if (attr.contains("weblogic_cluster:response_by_app") && key.equals("Status")) {
                            // Any status containing 0 becomes Prepared before 1 is tested, so '10'
                            // is Prepared; for forms applications any status without a 0 is Up.
                            if (value.contains("0")) {
                                value = "Prepared";
                            } else if (value.contains("1")) {
                                value = "Active";
                            }
                        } else if (attr.contains("oracle_forms:application") && key.equals("Status")) {
                            if (value.contains("0")) {
                                value = "Down";
                            } else {
                                value = "Up";
                            }
                        }
                    } else {
                        // For a standalone metric the key is attr without its ' metrics' suffix,
                        // e.g. 'requestavg'.
                        key = attr.substring(0, attr.indexOf(" metrics"));
                    }
                    map.put(key, value);
                }
                // Resetting index keeps only the first accepted chunk per element and tells
                // endElement that the value arrived.
                index = -1;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (flag || attr.contains("metrics")) {
            if (!qName.equalsIgnoreCase("noun") && !qName.equalsIgnoreCase("table")) {
                if (index != -1) {
                    String key = null;
                    if (!attr.contains("metrics")) {
                        key = attrlist.get(index);
                    } else {
                        key = attr.substring(0, attr.indexOf("metrics"));
                    }
                    map.put(key, "-");
                    index = -1;
                } else if (qName.equalsIgnoreCase("row") || ((qName.equalsIgnoreCase("metric")) && (attr.contains("metrics")))) {
                    String valueInMS = "";
                    if (qName.equalsIgnoreCase("row")) {
                        // Missing columns are filled before the row is buffered: '0' for rate
                        // columns, '-' for others, and PrimaryValue built from the key columns.
                        this.appendValues("CheckValue");
                    }
                    if (!(attr.equalsIgnoreCase("ohs:ohs_server") || attr.contains("metrics"))) {
                        // A virtual host's average request time is divided by 1000 when present
                        // and not '-', e.g. 2500 becomes 2.5.
                        if (attr.contains("ohs:ohs_virtualHost") && map.containsKey("requestavg") && !"-".equals(map.get("requestavg"))) {
                            valueInMS = "" + (Double.parseDouble(map.get("requestavg")) / 1000.0);
                            map.put("requestavg", valueInMS);
                        }
                        this.appendValues("appendBuffer");
                    } else {
                        // The server summary and standalone metrics convert min, max and average
                        // times the same way, but only when they are above zero; zero and '-' are
                        // left as they are.
                        if (map.containsKey("requestminTime") && !"-".equals(map.get("requestminTime")) && Double.parseDouble(map.get("requestminTime")) > 0) {
                            valueInMS = "" + (Double.parseDouble(map.get("requestminTime")) / 1000.0);
                            map.put("requestminTime", valueInMS);
                        }
                        if (map.containsKey("requestmaxTime") && !"-".equals(map.get("requestmaxTime")) && Double.parseDouble(map.get("requestmaxTime")) > 0) {
                            valueInMS = "" + (Double.parseDouble(map.get("requestmaxTime")) / 1000.0);
                            map.put("requestmaxTime", valueInMS);
                        }
                        if (map.containsKey("requestavg") && !"-".equals(map.get("requestavg")) && Double.parseDouble(map.get("requestavg")) > 0) {
                            valueInMS = "" + (Double.parseDouble(map.get("requestavg")) / 1000.0);
                            map.put("requestavg", valueInMS);
                        }
                        if (qName.equalsIgnoreCase("row")) {
                            // A server summary row is buffered as key=value lines:
                            // '{requestavg=2.5, requestactive=3}' becomes
                            // 'requestavg=2.5\nrequestactive=3\n' in tempArray.
                            valueInMS = map.toString().replaceAll("[\\{\\}]", "");
                            tempArray.add(valueInMS.replaceAll(", ", "\n") + "\n");
                        } else if (qName.equalsIgnoreCase("metric")) {
                            // A standalone metric is renamed by getAttributeName and written as
                            // one line right away; attr is then cleared so the next metric starts
                            // fresh.
                            this.getAttributeName();
                            resultDC.append(map.toString().replaceAll("[\\{\\}]", ""));
                            resultDC.append("\n");
                            map.clear();
                            attr = "";
                        }
                    }
                }
            } else {
                // The end of a noun or table closes the source. For r12.0 the noun's single row is
                // completed and buffered here; then any buffered rows are written by
                // convertToFormat and all per-source state is reset.
                if (qName.equalsIgnoreCase("noun")) {
                    if (attr.contains("VHosts") && map.containsKey("requestavg")) {
                        String res = "" + (Double.parseDouble(map.get("requestavg")) / 1000.0);
                        map.put("requestavg", res);
                    }
                    this.appendValues("CheckValue");
                    this.appendValues("appendBuffer");
                }
                if (tempArray.size() > 0) {
                    this.convertToFormat();
                }
                map.clear();
                tempArray.clear();
                attrlist.clear();
                attr = "";
                flag = false;
            }
        }
    }

    /**
     * Three modes chosen by type: 'CheckValue' fills missing columns of the current row,
     * 'appendBuffer' copies the row's values into tempArray followed by a '\n' entry, and any
     * other value writes the buffered process rows to resultDC.
     */
    public void appendValues(String type) {
        int i = 0;
        if (type.equals("CheckValue")) {
            for (i = 0; i < attrlist.size(); i++) {
                if (!map.containsKey(attrlist.get(i))) {
                    // indexOf(...) > 0 means 'Rate' must not start the name; such columns default
                    // to '0'.
                    if (attrlist.get(i).indexOf("Rate") > 0) {
                        map.put(attrlist.get(i), "0");
                    } else if (attrlist.get(i).indexOf("Primary") >= 0) {
                        String[] primaryAttributes = attrlist.get(i).split(" ");
                        String primaryKey = "";
                        if (primaryAttributes.length > 2) {
                            for (int j = 1; j < primaryAttributes.length; j++) {
                                if (map.get(primaryAttributes[j]) != "-") {
                                    primaryKey = primaryKey.concat(map.get(primaryAttributes[j]));
                                }
                            }
                            map.remove(attrlist.get(i));
                            map.put("PrimaryValue", primaryKey);
                        }
                    } else {
                        map.put(attrlist.get(i), "-");
                    }
                }
            }
        } else if (type.equals("appendBuffer")) {
            for (String value : map.values()) {
                tempArray.add(value);
            }
            tempArray.add("\n");
        } else {
            // Process rows span six tempArray entries, five values and the '\n' marker. Entries
            // are joined with a tab and bar; on every sixth step the row is cut back and written
            // unless one of its cells was marked 'duplicate' by generateSummary. The loop runs to
            // size + 1 so the last row is flushed without reading past the list.
            StringBuffer temp = new StringBuffer();
            int count = 0;
            i = 0;
            while (i < tempArray.size() + 1) {
                if (count != 6) {
                    temp.append(tempArray.get(i).concat("\t|"));
                } else {
                    // For 'v1\t|...\t|v5\t|\n\t|' this cuts from the last '\t|\n', leaving
                    // 'v1\t|...\t|v5' before the line break is added.
                    temp.replace(temp.lastIndexOf("\t|\n"), temp.length(), "");
                    if (temp.indexOf("duplicate") >= 0) {
                        temp.delete(0, temp.length());
                    } else {
                        resultDC.append(temp.append("\n"));
                        temp.delete(0, temp.length());
                    }
                    count = 0;
                    if (i != tempArray.size()) {
                        temp.append(tempArray.get(i).concat("\t|"));
                    }
                }
                i++;
                count++;
            }
        }
    }

    private void convertToFormat() {
        int i = 0;
        // Tabled sources get a start marker and header once per table name, then their rows; the
        // server summary and standalone metrics are written as renamed key=value lines instead.
        if (!attr.contains("metrics") && !attr.contains("ohs:ohs_server")) {
            // attr has the form 'source TableName prefix', e.g. 'VHosts VirtualHost VH', so
            // temp[1] names the table and temp[2] prefixes its column headers.
            String[] temp = attr.split(" ");
            // The header is built from the current map's keys, that is, from the last row of the
            // source.
            if (resultDC.indexOf("<--table " + temp[1] + " starts-->") < 0) {
                resultDC.append("<--table " + temp[1] + " starts-->\n");
                for (String key : map.keySet()) {
                    // Process tables name the host or PrimaryValue column ProcessName and the
                    // heapSize column HeapSize(in MB), both without prefix. Every other header
                    // gets the prefix, so a virtual host's 'name' column is written as
                    // 'VHPrimaryValue'.
                    if (((temp[0].equals("ProcessInfo")) && key.contains("host")) || ((temp[0].equals("dms_cProcessInfo")) && key.contains("PrimaryValue"))) {
                        key = "ProcessName";
                    } else if (((temp[0].equals("ProcessInfo")) || (temp[0].equals("dms_cProcessInfo"))) && key.contains("heapSize")) {
                        key = "HeapSize(in MB)";
                    } else if (temp[0].equals("VHosts") && key.contains("name")) {
                        key = "PrimaryValue";
                    }
                    if ((!(temp[0].equals("ProcessInfo") || temp[0].equals("dms_cProcessInfo")) || !(key.contains("host") || key.contains("ProcessName") || key.contains("HeapSize(in MB)")))) {
                        resultDC.append(temp[2].concat(key).concat("\t|"));
                    } else {
                        resultDC.append(key.concat("\t|"));
                    }
                }
                // The bar of the last header separator is replaced by the line break.
                resultDC.replace(resultDC.lastIndexOf("\t|") + 1, resultDC.length(), "\n");
            }
            if (!temp[0].equals("dms_cProcessInfo")) {
                // Each cell is written with a separator; at a row's '\n' entry, the trailing
                // separator and that line break are replaced by a single line break.
                for (i = 0; i < tempArray.size(); i++) {
                    resultDC.append(tempArray.get(i));
                    if (tempArray.get(i) != "\n") {
                        resultDC.append("\t|");
                    } else {
                        resultDC.replace(resultDC.lastIndexOf("\t|"), resultDC.length(), "\n");
                    }
                }
            } else {
                // The cProcessInfo table first merges rows of the same process into one heap
                // total, then writes the rows that remain.
                this.methodToSummaryData("PrimaryValue", "heapSize", 6, "Process");
                this.appendValues("ProcessValues");
            }
            // Server runtime tables also get a ClusterSummary table counting servers per cluster
            // by state; its end marker comes from the pass in appendDataForVersion12.
            if (attr.contains("weblogic.management.runtime.ServerRuntimeMBean")) {
                resultDC.append("<--table ClusterSummary starts-->\n");
                resultDC.append("Cluster\t|Running\t|Shutdown\t|Failed\n");
                this.methodToSummaryData("ClusterRuntime", "State", 4, "Cluster");
            }
        } else {
            // For r12.2.x, getAttributeName collapses tempArray into one renamed entry on the
            // first pass, so the loop writes that entry once and then ends.
            for (i = 0; i < tempArray.size(); i++) {
                this.getAttributeName();
                resultDC.append(tempArray.get(i));
            }
        }
    }

    /**
     * Groups rows of tempArray, each attrLen entries wide with the '\n' marker included, by the
     * keytoCheck column and hands each group to generateSummary. Column offsets come from the
     * current map, which holds the last row: each value's first index in tempArray modulo attrLen.
     * With attrLen 4, a State value first found at index 5 gives offset 1.
     */
    public void methodToSummaryData(String keytoCheck, String valuetoCombine, int attrLen, String table) {
        int i = 0;
        boolean[] visitedRows = new boolean[tempArray.size() / attrLen];
        int valueIndex = tempArray.indexOf(map.get(valuetoCombine)) % attrLen;
        int primaryIndex = tempArray.indexOf(map.get(keytoCheck)) % attrLen;
        int j = primaryIndex;
        int k = valueIndex;
        i = 0;
        while (i < visitedRows.length) {
            // Rows already counted in an earlier group, and rows whose key is '-', are skipped.
            if (visitedRows[i] != true && !tempArray.get(j).equals("-")) {
                visitedRows = this.generateSummary(j, primaryIndex, visitedRows, k, attrLen, table);
            }
            i++;
            j += attrLen;
            k += attrLen;
        }
    }

    /**
     * Walks the rows from currentIndex on, stepping len entries, and treats rows whose key cell
     * equals the current one as one group. For 'Cluster' it counts states and writes one summary
     * row. Otherwise it sums the numbers into the group's first row: two rows for one process with
     * heap 100 and 50 leave '150' in the first and mark the second's key 'duplicate', so
     * appendValues drops it.
     */
    private boolean[] generateSummary(int currentIndex, int primaryIndex, boolean[] visitedRows, int valueIndex, int len, String table) {
        int i = 0;
        int running = 0, failed = 0, shutdown = 0;
        String attrValue;
        int index = valueIndex;
        i = currentIndex;
        while (i < tempArray.size()) {
            if (tempArray.get(currentIndex).equals(tempArray.get(i))) {
                attrValue = tempArray.get(valueIndex);
                if (table.equals("Cluster")) {
                    // These states count as running, SHUTTING_DOWN and SHUTDOWN count as shutdown,
                    // and any other value counts as failed.
                    if (attrValue.equalsIgnoreCase("RUNNING") || attrValue.equalsIgnoreCase("STARTING") || attrValue.equalsIgnoreCase("ADMIN") || attrValue.equalsIgnoreCase("STANDBY") || attrValue.equalsIgnoreCase("RESUMING") || attrValue.equalsIgnoreCase("SUSPENDING") || attrValue.equalsIgnoreCase("FORCE_SUSPENDING")) {
                        running++;
                    } else if (attrValue.equalsIgnoreCase("SHUTTING_DOWN") || attrValue.equalsIgnoreCase("SHUTDOWN")) {
                        shutdown++;
                    } else {
                        failed++;
                    }
                } else if (!attrValue.equals("-")) {
                    running = running + Integer.parseInt(attrValue);
                    if (i != currentIndex) {
                        tempArray.set(i, "duplicate");
                        tempArray.set(valueIndex, "-1");
                    }
                }
                // Marks the row as visited so methodToSummaryData does not start another group
                // from it.
                visitedRows[(i - primaryIndex) / len] = true;
            }
            i += len;
            valueIndex += len;
        }
        if (table.equals("Cluster")) {
            resultDC.append(tempArray.get(currentIndex).concat("\t|"));
            resultDC.append(running).append("\t|");
            resultDC.append(shutdown).append("\t|");
            resultDC.append(failed).append("\n");
        } else {
            // A zero total, including a group of only '-' values, is shown as '-'.
            if (running > 0) {
                tempArray.set(index, "" + running);
            } else {
                tempArray.set(index, "-");
            }
        }
        return visitedRows;
    }

    /**
     * Loads the expected columns for attr from one built-in list in which each source is a section
     * starting with its name and ending where name + 'last' begins. A tabled section also holds a
     * ' TableName prefix' line and a 'Primary ...' line. For VHosts, attrlist becomes name,
     * requestactive, requestavg, requestcompleted, requestcompletedRate and 'Primary name', and
     * attr becomes 'VHosts VirtualHost VH'.
     */
    public void attributesList() {
        String attributes = null;
        attributes = "destination\nErrReq\nSucReq\nErrReqNonSess\nSucReqNonSess\nErrReqSess\nSucReqSess\nErrReqRate\nSucReqRate\nErrReqNonSessRate\nSucReqNonSessRate\nErrReqSessRate\nSucReqSessRate\nName\n ApplicationsRequest App\nPrimary Name\ndestinationlastVHosts\nname\nrequestactive\nrequestavg\nrequestcompleted\nrequestcompletedRate\n VirtualHost VH\nPrimary name\nVHostslastProcessInfo\nheapSize\nhost\npid\n ProcessStats dms\nPrimary host\nProcessInfolastohs:ohs_virtualHost\nServerName\nname\nrequestactive\nrequestavg\nrequestcompleted\nrequestcompletedRate\n VirtualHost VH\nPrimary ServerName name\nohs:ohs_virtualHostlastdms_cProcessInfo\nHost\nheapSize\nProcess\nServerName\n ProcessStats dms\nPrimary Host Process\ndms_cProcessInfolastohs:ohs_server\nrequestminTime\nrequestmaxTime\nrequestavg\nrequestactive\nconnectionactive\nrequestcompleted\nconnectioncompleted\nohs:ohs_serverlastopmn_component:ResourceUsage_by_component\nComponentName\nmemoryPercentage\ncpu\nServerName\n OpmnResourceUsage opmn\nPrimary ComponentName ServerName\nopmn_component:ResourceUsage_by_componentlastoracle_oaam:OAAM_Login_Metrics\nLoginBlockedpercent\nServerName\nLoginFailedpercent\nLoginSuccesspercent\n ServerLoginDetails oaam\nPrimary ServerName\noracle_oaam:OAAM_Login_Metricslastoracle_forms:aggr_FormsResourceUsage\nServerName\ninstname\ncpu\nmemoryPercent\nprivateMemInMB\n FormResourceUsage Res\nPrimary ServerName instname\noracle_forms:aggr_FormsResourceUsagelastoracle_forms:JVMResourceUsage\nServerName\njvmCpu\ntotalJvmMemInMB\n FormJVMUsage form\nPrimary ServerName\noracle_forms:JVMResourceUsagelastoracle_forms:application\nappName\ninstname\nStatus\nnumSessions\nprocess\nServerName\n FormApplications Forms\nPrimary appName ServerName\noracle_forms:applicationlastwebcache:timedPerHostStatsX\nServerName\nProcess\nAvgLatency\nRequest\nRequestFailure\nRequestRate\nRequestFailureRate\n webcacheRequest wc\nPrimary ServerName\nwebcache:timedPerHostStatsXlastwebcache:site_performance\nServerName\ncachesize\nhitrate\nrequestsdenied\nrequestsserved\nsitename\ninstancename\nrequestsdeniedRate\nrequestsservedRate\n WebcachePerformance wcPerf\nPrimary sitename instancename ServerName\nwebcache:site_performancelastweblogic_cluster:response_by_app\nappName\nclusterName\nStatus\nServerName\n ApplicationsResponse cluResp\nPrimary appName clusterName ServerName\nweblogic_cluster:response_by_applastweblogic_j2eeserver:jvm_threads\nServerName\ndaemonThreadCount\ndeadlockedThreadCount\nthreadCount\n JvmThreads jvm\nPrimary ServerName\nweblogic_j2eeserver:jvm_threadslastweblogic_j2eeserver:thread_pool\nServerName\nhoggedThreads\nidleThreads\npendingRequests\nstandbyThreads\ntotalThreads\n SelfTuningThreadPool pool\nPrimary ServerName\nweblogic_j2eeserver:thread_poollastweblogic.management.runtime.ServerRuntimeMBean\nServerName\nState\nClusterRuntime\n ServerState clus\nPrimary ServerName\nweblogic.management.runtime.ServerRuntimeMBeanlast";
        // indexOf takes the first occurrence of attr, so a source name must first appear at the
        // head of its own section; the first element of the split is the name itself and is
        // skipped. An attr with no section makes substring throw, which ends the parse in
        // appendDataForVersion12's catch.
        String[] temp = attributes.substring(attributes.indexOf(attr), attributes.indexOf(attr + "last")).split("\n");
        for (int i = 1; i < temp.length; i++) {
            attrlist.add(temp[i]);
        }
        // The server summary section has no table line; for the others the table line is moved
        // from attrlist onto attr, leaving 'Primary ...' as the last entry.
        if (!attr.contains("metrics") && !attr.contains("ohs:ohs_server")) {
            attr = attr.concat(attrlist.get(attrlist.size() - 2));
            attrlist.remove(attrlist.size() - 2);
        }
    }

    /**
     * Fills attributeNameinXML with the element names startElement accepts for this version,
     * splitting on a newline followed by a space; any other version gets a single empty name.
     */
    public void attributesListInXML() {
        String attrNames = "";
        if ("r12.0".equals(version)) {
            attrNames = "ErrReq.count\n SucReq.count\n ErrReqNonSess.count\n SucReqNonSess.count\n ErrReqSess.count\n SucReqSess.count\n Name.value\n mod_oc4j_destination_metrics\n request.avg\n request.active\n request.completed\n ohs_virtualHost\n heapSize.value\n host.value\n pid.value\n ProcessInfo\n connection.active\n connection.completed\n request.maxTime\n request.minTime";
        } else if ("r12.2.0".equals(version) || "r12.2.5".equals(version)) {
            attrNames = "ServerName\n name\n request.avg\n request.active\n request.completed\n ohs:ohs_virtualHost\n Host\n Process\n heapSize\n dms_cProcessInfo\n connection.active\n connection.completed\n request.maxTime\n request.minTime\n ohs:ohs_server\n ComponentName\n cpu.component\n memoryPercentage.component\n opmn_component:ResourceUsage_by_component\n Login_Blocked.percent\n Login_Failed.percent\n Login_Success.percent\n oracle_oaam:OAAM_Login_Metrics\n instname.value\n memoryPercent.component\n privateMemInMB\n oracle_forms:aggr_FormsResourceUsage\n jvmCpu.component\n totalJvmMemInMB\n oracle_forms:JVMResourceUsage\n appName\n Status\n numSessions\n process\n oracle_forms:application\n AvgLatency.value\n Request.value\n RequestFailure.value\n webcache:timedPerHostStatsX\n cache_size\n hit_rate\n requests_denied\n requests_served\n site_name\n instance_name\n webcache:site_performance\n clusterName\n weblogic_cluster:response_by_app\n daemonThreadCount.value\n deadlockedThreadCount.value\n threadCount.value\n weblogic_j2eeserver:jvm_threads\n hoggedThreads.active\n idleThreads.active\n pendingRequests.active\n standbyThreads.active\n totalThreads.active\n weblogic_j2eeserver:thread_pool\n State\n ClusterRuntime\n weblogic.management.runtime.ServerRuntimeMBean";
        }
        String[] temp = attrNames.split("\n ");
        Collections.addAll(attributeNameinXML, temp);
    }

    /**
     * Renames internal metric keys such as requestavg to output names. For r12.0 it works on the
     * map holding one metric: '{requestavg=2.5}' splits into '{requestavg' and '2.5}', and once
     * the map holds that renamed pair its printed form with braces stripped is the wanted line.
     * For r12.2.x it renames the printed tempArray and replaces the list with that one string,
     * brackets removed.
     */
    public void getAttributeName() {
        String[] temp = null;
        if ("r12.0".equals(version)) {
            temp = map.toString().split("=");
        } else {
            temp = tempArray.toString().split("]");
        }
        if (temp[0].contains("connectioncompleted")) {
            temp[0] = temp[0].replace("connectioncompleted", "Connections");
        }
        if (temp[0].contains("connectionactive")) {
            temp[0] = temp[0].replace("connectionactive", "Activeconnections");
        }
        if (temp[0].contains("requestavg")) {
            temp[0] = temp[0].replace("requestavg", "Average Response Time for Processing Requests");
        }
        if (temp[0].contains("requestminTime")) {
            temp[0] = temp[0].replace("requestminTime", "Min Response Time");
        }
        if (temp[0].contains("requestmaxTime")) {
            temp[0] = temp[0].replace("requestmaxTime", "Max Response Time");
        }
        if (temp[0].contains("requestactive")) {
            temp[0] = temp[0].replace("requestactive", "ActiveRequests");
        }
        if (temp[0].contains("requestcompleted")) {
            temp[0] = temp[0].replace("requestcompleted", "CompletedRequests");
        }
        if ("r12.2.0".equals(version) || "r12.2.5".equals(version)) {
            tempArray.clear();
            temp[0] = temp[0].replace("[", "");
            temp[0] = temp[0].replace("]", "");
            tempArray.add(temp[0]);
        } else {
            map.clear();
            map.put(temp[0], temp[1]);
        }
    }
    //get the session details of 12.1.3 version
    private void getSessionDetails() {
        try {
            // stmt and rs are the shared fields; this query counts sessions per status, and only
            // ACTIVE and INACTIVE rows are used, each writing its line only when that status is
            // present.
            stmt = connection.createStatement();
            rs = stmt.executeQuery("select status, count(1) as SessionCount from V$SESSION group by status");
            int activeSession = 0;
            int inActiveSession = 0;
            while (rs.next()) {
                if ("ACTIVE".equalsIgnoreCase(rs.getString("status"))) {
                    activeSession = Integer.parseInt(rs.getString("SessionCount"));
                    resultDC.append("ActiveSessions=" + activeSession + "\n");
                } else if ("INACTIVE".equalsIgnoreCase(rs.getString("status"))) {
                    inActiveSession = Integer.parseInt(rs.getString("SessionCount"));
                    resultDC.append("InActiveSessions=" + inActiveSession + "\n"); 
                }
            }
            // Usage is active over active plus inactive: 3 active and 9 inactive give 25.0. With
            // no active sessions it is written as 0.
            int totalSessionCount = activeSession + inActiveSession;
            if(totalSessionCount > 0 && activeSession > 0) {
             double sessionUsage = this.usedPercentage(activeSession, totalSessionCount);
             resultDC.append("SessionUsage=" + sessionUsage + "\n");
            } else {
              resultDC.append("SessionUsage=0\n");
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getSessionDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Session Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
    }
    //get the database connection details
    private void getDBConnectionDetails() {
        try {
            stmt = connection.createStatement();
            // Reads six averages from the system metric summary; Response Time Per Txn is divided
            // by 100 and rounded to two places, the rest are rounded to three. Each metric has its
            // own output key, a null average is written as '-', and a metric missing from the
            // result writes no line.
            rs = stmt.executeQuery("select METRIC_NAME ,CASE METRIC_NAME WHEN 'Response Time Per Txn' then ROUND((AVERAGE / 100),2) ELSE ROUND(AVERAGE, 3) END AVERAGE from SYS.V_$SYSMETRIC_SUMMARY where METRIC_NAME in ('CPU Usage Per Sec', 'CPU Usage Per Txn', 'Executions Per Sec', 'Executions Per Txn', 'Response Time Per Txn', 'User Transaction Per Sec')ORDER BY 1");
            while (rs.next()) {
                if ("CPU Usage Per Sec".equalsIgnoreCase(rs.getString("METRIC_NAME"))) {
                    resultDC.append("AvgCPUUsagePerSec=" + this.nullCheckValidation(rs.getString("AVERAGE")) + "\n");
                } else if ("CPU Usage Per Txn".equalsIgnoreCase(rs.getString("METRIC_NAME"))) {
                    resultDC.append("AvgCPUUsagePerTxn=" + this.nullCheckValidation(rs.getString("AVERAGE")) + "\n");  
                } else if ("Response Time Per Txn".equalsIgnoreCase(rs.getString("METRIC_NAME"))) {
                    resultDC.append("AvgResponseTimePerTxn=" + this.nullCheckValidation(rs.getString("AVERAGE")) + "\n");
                } else if ("User Transaction Per Sec".equalsIgnoreCase(rs.getString("METRIC_NAME"))) {
                    resultDC.append("AvgUserTransactionPerSec=" + this.nullCheckValidation(rs.getString("AVERAGE")) + "\n");
                } else if ("Executions Per Sec".equalsIgnoreCase(rs.getString("METRIC_NAME"))) {
                    resultDC.append("AvgExecutionPerSec=" + this.nullCheckValidation(rs.getString("AVERAGE")) + "\n");  
                } else if ("Executions Per Txn".equalsIgnoreCase(rs.getString("METRIC_NAME"))) {
                    resultDC.append("AvgExecutionPerTxn=" + this.nullCheckValidation(rs.getString("AVERAGE")) + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getDBConnectionDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting DB Connection Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
    }
    //get the notification mailer details of 12.1.3
    private void getNotificationMailerDetails() {
        try {
            stmt = connection.createStatement();
            // Counts open notifications by mail status; ERROR, FAILED and MAIL give the error,
            // failed and pending lines, and a status with no open notifications writes nothing.
            rs = stmt.executeQuery("SELECT MAIL_STATUS, COUNT(*) AS COUNT FROM wf_notifications WHERE STATUS='OPEN' GROUP BY MAIL_STATUS");
            while (rs.next()) {
                if ("ERROR".equalsIgnoreCase(rs.getString("MAIL_STATUS"))) {
                    resultDC.append("WFErrorReq=" + rs.getString("COUNT") + "\n");
                } else if ("FAILED".equalsIgnoreCase(rs.getString("MAIL_STATUS"))) {
                    resultDC.append("WFFailedReq=" + rs.getString("COUNT") + "\n");
                } else if ("MAIL".equalsIgnoreCase(rs.getString("MAIL_STATUS"))) {
                    resultDC.append("WFPendingReq=" + rs.getString("COUNT") + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getNotificationMailerDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Notification Mailer Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
    }
    //get the work flow manager details of 12.1.3
    private void getWorkflowManagerDetails() {
        try {
            // The start marker and header are written before the query and the end marker after
            // the finally block, so a failing query still leaves a framed, possibly empty, table;
            // the other table methods below follow the same order.
            resultDC.append("<--table WorkflowManager starts-->\n");
            // Eight columns; the last one repeats the component name.
            resultDC.append("ComponentId\t|ComponentType\t|ComponentName\t|ComponentStatus\t|ComponentStartUpMode\t|ComponentLastUpdateDate\t|ComponentCreationDate\t|display name\n");
            stmt = connection.createStatement();
            // Component status comes from a database function called for each component; rows are
            // ordered by component id.
            rs = stmt.executeQuery("select sc.component_id, SC.COMPONENT_TYPE, SC.COMPONENT_NAME, SC.STARTUP_MODE, sc.CREATION_DATE, sc.LAST_UPDATE_DATE,  FND_SVC_COMPONENT.Get_Component_Status(SC.COMPONENT_NAME) COMPONENT_STATUS from FND_SVC_COMPONENTS SC order by sc.component_id");
            while (rs.next()) {
                resultDC.append(this.nullCheckValidation(rs.getString("component_id")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("COMPONENT_TYPE")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("COMPONENT_NAME")) + "\t|");
                String componentStatus = this.nullCheckValidation(rs.getString("COMPONENT_STATUS"));
                resultDC.append(componentStatus + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("STARTUP_MODE")) + "\t|");
                resultDC.append(this.dateFormat(rs.getString("LAST_UPDATE_DATE")) + "\t|");
                resultDC.append(this.dateFormat(rs.getString("CREATION_DATE")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("COMPONENT_NAME")) + "\n");
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getWorkflowManagerDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Workflow Manager Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
        resultDC.append("<--table WorkflowManager ends-->\n");
    }
    // get the concurrent manager details of 12.1.3
    private void getConcurrentManagerDetails() {
        try {
            resultDC.append("<--table ConcurrentManager starts-->\n");
            resultDC.append("ConcurrentManagerName\t|ConcurrentQueueName\t|ActualProcesses\t|RunningProcesses\t|MinProcess\t|SleepSeconds\t|CacheSize\t|ManagerType\t|ConcurrentStatus\n");
            stmt = connection.createStatement();
            rs = stmt.executeQuery("SELECT t.user_concurrent_queue_name, b.max_processes, b.running_processes, b.concurrent_queue_name, b.cache_size, b.min_processes, b.target_processes, b.target_node, b.sleep_seconds, b.manager_type FROM fnd_concurrent_queues_tl t, fnd_concurrent_queues b  WHERE b.application_id = t.application_id AND b.concurrent_queue_id = t.concurrent_queue_id AND b.enabled_flag = 'Y' AND t.LANGUAGE = USERENV ('LANG') ORDER BY b.max_processes DESC");
            while (rs.next()) {
                resultDC.append(this.nullCheckValidation(rs.getString("user_concurrent_queue_name")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("concurrent_queue_name")) + "\t|");
                // ActualProcesses shows max_processes and RunningProcesses shows
                // running_processes; a null count makes parseInt throw, which ends the loop
                // through the catch.
                int actualProcesses = Integer.parseInt(rs.getString("max_processes"));
                int targetProcesses = Integer.parseInt(rs.getString("running_processes"));
                resultDC.append(actualProcesses + "\t|");
                resultDC.append(targetProcesses + "\t|");

                resultDC.append(this.nullCheckValidation(rs.getString("min_processes")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("sleep_seconds")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("cache_size")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("manager_type")) + "\t|");               
                String managerStatus;
                // Running only when running equals max and max is above zero: 3 of 3 is Running, 2
                // of 3 or 0 of 0 is Not Running.
                if (actualProcesses == targetProcesses && actualProcesses > 0) {
                     managerStatus = "Running";
                } else {
                     managerStatus = "Not Running";
                }
               resultDC.append(managerStatus + "\n");
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getConcurrentManagerDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Concurrent manager Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
        resultDC.append("<--table ConcurrentManager ends-->\n");
    }
    //get the concurrent request details of 12.1.3
    private void getConcurrentRequestDetails() {
        int inactive = 0 , pending = 0 , running = 0;
        StringBuilder query = new StringBuilder();
        try {
            resultDC.append("<--table ConcurrentRequest starts-->\n");
            resultDC.append("RequestId\t|PhaseCode\t|StatusCode\t|ResponsibilityId\t|ActualStartTime\t|ProgramShortName\t|Requestor\n");
            int count = 0;
           // The inner query decodes phase and status letters into words; the conditions added
           // below compare the raw one-letter PHASE_CODE, because select-list aliases are not
           // visible in a WHERE clause. A null selection throws at the first contains, and the
           // catch logs the query built so far.
           query.append("SELECT * from (SELECT REQUEST_ID, decode(PHASE_CODE, 'C' , 'Completed', 'I' , 'Inactive','P' , 'Pending','R' , 'Running', PHASE_CODE) PHASE_CODE, decode( STATUS_CODE,'A' , 'Waiting','B' , 'Resuming','C' , 'Normal','D' , 'Cancelled','E' , 'Error','F' , 'Scheduled','G' , 'Warning','H' , 'On Hold','I' , 'Normal','M' , 'No Manager','Q' , 'Standby','R' , 'Normal','S' , 'Suspended','T' , 'Terminating','U' , 'Disabled','W' , 'Paused','X' , 'Terminated','Z' , 'Waiting', STATUS_CODE) STATUS_CODE, RESPONSIBILITY_ID, ACTUAL_START_DATE, PROGRAM_SHORT_NAME, REQUESTOR FROM APPS.FND_CONC_REQ_SUMMARY_V");
            // exclude every phase that was not selected
            if(!conRequestSelected.contains("Completed")) {
                query.append(" where PHASE_CODE!='C'");
                // count records that a WHERE has been written, so later conditions join with AND;
                // selecting only 'Running,Pending' yields " where PHASE_CODE!='C' and
                // PHASE_CODE!='I'". Matching uses contains, so the order and separators in the
                // selection do not matter.
                count++;
            }
            if(!conRequestSelected.contains("Pending")) {
                if(count == 0) {
                    count++;
                    query.append(" where PHASE_CODE!='P'");
                } else {
                  query.append(" and PHASE_CODE!='P'");
                }
            }
            if(!conRequestSelected.contains("Running")) {
                if(count == 0) {
                    count++;
                    query.append(" where PHASE_CODE!='R'");
                } else {
                  query.append(" and PHASE_CODE!='R'");
                }
            }
            if(!conRequestSelected.contains("Inactive")) {
                if(count == 0) {
                    query.append(" where PHASE_CODE!='I'");
                } else {
                  query.append(" and PHASE_CODE!='I'");
                }
            }
            // Keeps the 1000 highest request ids that pass the filter.
            query.append(" ORDER BY REQUEST_ID DESC) where rownum <= 1000");
            stmt = connection.createStatement();
            rs = stmt.executeQuery(query.toString());
             while (rs.next()) {
                resultDC.append(this.nullCheckValidation(rs.getString("REQUEST_ID")) + "\t|");
                String phaseCode = this.nullCheckValidation(rs.getString("PHASE_CODE"));
                resultDC.append(phaseCode + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("STATUS_CODE")) + "\t|");

                resultDC.append(this.nullCheckValidation(rs.getString("RESPONSIBILITY_ID")) + "\t|");
                resultDC.append(this.dateFormat(rs.getString("ACTUAL_START_DATE")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("PROGRAM_SHORT_NAME")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("REQUESTOR")) + "\n");
                // Only Pending, Running and Inactive rows are counted; Completed rows are listed
                // but not counted.
                if("Pending".equalsIgnoreCase(phaseCode)) {
                    pending++;
                } else if("Running".equalsIgnoreCase(phaseCode)) {
                    running++;
                } else if("Inactive".equalsIgnoreCase(phaseCode)) {
                    inactive++;
                }
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getConcurrentRequestDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Concurrent Request Details EBS 12.1.3 :: " + e.getMessage());       
            AMLog.debug("OracleEBSDataCollector :: getConcurrentRequestDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Concurrent Request Query:: " + query.toString());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
        resultDC.append("<--table ConcurrentRequest ends-->\n");
        // The counts follow the table end marker and stay 0 if the query failed.
        resultDC.append("PendingConReq=" + pending + "\n");
        resultDC.append("RunningConReq=" + running + "\n");
        resultDC.append("InActiveConReq=" + inactive + "\n");
    }
    //get the application details of 12.1.3
    private void getApplicationDetails() {
         try {
            resultDC.append("<--table ApplicationDetails starts-->\n");
            resultDC.append("ApplicationId\t|ApplicationName\t|ApplicationCode\t|ProductCode\t|Basepath\t|CreatedBy\t|CreatedDate\t|LastUpdatedBy\t|LastUpdatedTime\n");
            // The row limit comes from server configuration; a missing or non-numeric value throws
            // here and leaves the table empty.
            Long appCount = Long.valueOf(DBUtil.getServerConfigValue("am.OracleEBS.application.count"));
            stmt = connection.createStatement();
            // user_name is the creator's name; the updater's name is read through its
            // last_updated_by alias.
            rs = stmt.executeQuery("SELECT * FROM ( SELECT fa.application_id , fa.application_name , fa.basepath , fa.application_short_name , fa.product_code , usr1.user_name, fa.creation_date , usr2.user_name  last_updated_by , fa.last_update_date last_update_date FROM fnd_application_vl fa, fnd_user usr1, fnd_user usr2 WHERE fa.created_by  = usr1.user_id  AND fa.last_updated_by = usr2.user_id ORDER BY fa.last_update_date DESC) WHERE rownum <=" + appCount);
            while (rs.next()) {
                resultDC.append(this.nullCheckValidation(rs.getString("application_id")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("application_name")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("application_short_name")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("product_code")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("basepath")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("user_name")) + "\t|");
                resultDC.append(this.dateFormat(rs.getString("creation_date")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("last_updated_by")) + "\t|");
                resultDC.append(this.dateFormat(rs.getString("last_update_date")) + "\n");
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getApplicationDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Application Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
        resultDC.append("<--table ApplicationDetails ends-->\n");
    }
    //get the forms details of 12.1.3
    private void getFormsDetails() {
        try {
            resultDC.append("<--table FormsDetails starts-->\n");
            resultDC.append("FormId\t|FormName\t|UserFormName\t|LastUpdatedDate\t|Description\n");
            Long formsCount = Long.valueOf(DBUtil.getServerConfigValue("am.OracleEBS.Form.count"));
            stmt = connection.createStatement();
            // Lists forms that have at least one custom rule, most recently updated first, limited
            // by the configured count.
            rs = stmt.executeQuery("Select * from (SELECT FORM_ID, FORM_NAME, USER_FORM_NAME, Last_Update_Date, DESCRIPTION FROM FND_FORM_VL WHERE FORM_NAME IN (SELECT FORM_NAME FROM FND_FORM_CUSTOM_RULES GROUP BY FORM_NAME) Order by Last_Update_Date DESC) where rownum<=" + formsCount);
            while (rs.next()) {
                resultDC.append(this.nullCheckValidation(rs.getString("FORM_ID")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("FORM_NAME")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("USER_FORM_NAME")) + "\t|");
                resultDC.append(this.dateFormat(rs.getString("Last_Update_Date")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("DESCRIPTION")) + "\n");
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getFormsDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting Forms Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
        resultDC.append("<--table FormsDetails ends-->\n");
    }
    //get the unsuccessful login details of 12.1.3
    private void getUnSuccessfulLoginDetails() {
        try {
            resultDC.append("<--table UnsuccessfulLogin starts-->\n");
            resultDC.append("UserId\t|UserName\t|AttemptTime\n");
            stmt = connection.createStatement();
            // TRUNC compares calendar days, so only attempts on the database's current day
            // qualify, listed in time order.
            rs = stmt.executeQuery("SELECT B.USER_ID , B.USER_NAME, U.ATTEMPT_TIME FROM applsys.FND_UNSUCCESSFUL_LOGINS U, applsys.FND_USER B WHERE U.USER_ID = B.USER_ID AND TRUNC(U.ATTEMPT_TIME) > TRUNC(SYSDATE-1) ORDER BY U.ATTEMPT_TIME");
            while (rs.next()) {
                resultDC.append(this.nullCheckValidation(rs.getString("USER_ID")) + "\t|");
                resultDC.append(this.nullCheckValidation(rs.getString("USER_NAME")) + "\t|");
                resultDC.append(this.dateFormat(rs.getString("ATTEMPT_TIME")) + "\n");
            }
        } catch (Exception e) {
            AMLog.debug("OracleEBSDataCollector :: getUnSuccessfulLoginDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in getting UnSuccessFul Login Details EBS 12.1.3 :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            OracleDBConnectionUtil.closeResultSet(rs);
        }
        resultDC.append("<--table UnsuccessfulLogin ends-->\n");
    }
    //Percentage Formatter
    private double usedPercentage(int used, int total) {
        // Locale.ROOT gives '.' as decimal separator, and grouping is off, so the formatted text
        // parses back: 1 of 3 gives 33.333..., then '33.33' and 33.33.
        NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        return Double.parseDouble(nf.format(used / (double) total * 100.0D));
    }
    //Date Formatter
    private String dateFormat(String date) {
        try{
            // Expects the text form year-month-day hours:minutes:seconds; parse ignores trailing
            // text such as fractional seconds. Output is day-month-year with the month not
            // zero-padded, and a null or unparsable value gives '-'.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date myDate = df.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy HH:mm:ss"); 
            return formatter.format(myDate);
        } catch(Exception e) {
            AMLog.debug("OracleEBSDataCollector :: dateFormat() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in DateFormat details :: " + e.getMessage());
            return "-";
        }
    }
    //Null Check Validation
    private String nullCheckValidation(String data) {
        if (data != null) {
            return data;
        }
        return "-";
    }
}
