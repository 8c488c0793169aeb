package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Properties;

/**
 * The ports and server settings of the installation. They come from AMServer.properties in the
 * conf folder next to the server's home (../conf seen from the home, which is the working
 * directory of the server): am.webserver.port, am.ssl.port, am.webcontainer.port,
 * am.tomcatshutdown.port, am.shutdown.port (the back end's port), am.db.port and the am.* settings
 * read below. At the start the ports are checked and, when allowed, a busy port is moved to the
 * next free one. The settings kept in the database (AM_SERVERCONFIG) are read once the database
 * is up (updateserverConfigValues).
 */
public class AMAutomaticPortChanger {

    /**
     * Relative to the working directory, so the conf folder is a sibling of the directory the
     * server is started from.
     */
    private static final String CONF_DIR = ".." + File.separator + "conf" + File.separator;

    public static final String STARTUP_PROPERTIES = CONF_DIR + "Startup.properties";

    /** The contents of AMServer.properties. */
    public static Properties props = loadProperties(CONF_DIR + "AMServer.properties");

    /**
     * The path that every reload reads. setproperties replaces it with one under the given home.
     */
    private static String amServerPropertiesFile = CONF_DIR + "AMServer.properties";

    /** True when this start is the first one of the installation (no Startup.properties yet). */
    public static boolean FIRST_TIME_AM_START = !new File(STARTUP_PROPERTIES).exists();

    /** False when am.diskspace.warning is false: no warning about low disk space. */
    public static boolean warn_space_enable = !"false".equalsIgnoreCase(props.getProperty("am.diskspace.warning"));

    /** True when scheduled reports are fetched over https first (am.scheduledreports.secured). */
    public static boolean useSecuredConForScheduledReports = "true".equalsIgnoreCase(props.getProperty("am.scheduledreports.secured"));

    /** Hours of raw data kept (am.rawdata.cleanuptime of AMServer.properties); -1 when not set. */
    public static int rawDataRetentionTime = getInt(props, "am.rawdata.cleanuptime", -1);

    /** The most monitors a managed server may hold (am.max.monitorcount.mas of AM_SERVERCONFIG). */
    public static String maxMonitorCountForMAS = null;

    /**
     * Null until callfirst runs.
     */
    private static String oldDBPort = null;
    private static String jsessionCookieName = null;
    /**
     * These defaults stay until the AM_SERVERCONFIG reads below find a usable value.
     */
    private static int queryTimeout = 60;
    private static String rowCount = "10";
    private static String confdataCleanupInterval = "30";
    private static String scriptDel = "false";

    /**
     * Each entry is a property key and its default port. getPort indexes this table, so the order
     * must stay web server, ssl, web container, tomcat shutdown, shutdown.
     */
    private static final String[][] PORTS = {
        {"am.webserver.port", "9090"},
        {"am.ssl.port", "8443"},
        {"am.webcontainer.port", "8009"},
        {"am.tomcatshutdown.port", "8005"},
        {"am.shutdown.port", "2000"},
    };

    /**
     * Loads a properties file.
     * @return its properties, empty when the file is missing or unreadable
     */
    public static Properties loadProperties(String fileName) {
        Properties p = new Properties();
        File file = new File(fileName);
        // A missing file gives empty properties, so every getter falls back to its own default.
        if (!file.exists()) {
            return p;
        }
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            StartUtil.printErrStr("AMAutomaticPortChanger : cannot read " + fileName + " : " + e.getMessage());
        }
        return p;
    }

    /** Reads AMServer.properties from the conf folder next to the given home. */
    public static void setproperties(String homeDir) {
        // The conf folder is resolved as a sibling of homeDir, for example
        // homeDir/../conf/AMServer.properties.
        amServerPropertiesFile = homeDir + File.separator + CONF_DIR + "AMServer.properties";
        props = loadProperties(amServerPropertiesFile);
        // Only the raw data retention is refreshed here. warn_space_enable and
        // useSecuredConForScheduledReports keep the values read from the earlier properties.
        rawDataRetentionTime = getInt(props, "am.rawdata.cleanuptime", -1);
    }

    /** Reads AMServer.properties again at the start, keeping the database port it held before. */
    public static void callfirst() {
        // Must be read before the reload, so that getOLD_DBPORT can be compared with getdbport to
        // see whether the file's database port changed.
        oldDBPort = props.getProperty("am.db.port");
        props = loadProperties(amServerPropertiesFile);
    }

    /** Reads AMServer.properties again; the settings read from it take the new values. */
    public static void loadCommonProps() {
        props = loadProperties(amServerPropertiesFile);
        warn_space_enable = !"false".equalsIgnoreCase(props.getProperty("am.diskspace.warning"));
        useSecuredConForScheduledReports = "true".equalsIgnoreCase(props.getProperty("am.scheduledreports.secured"));
        rawDataRetentionTime = getInt(props, "am.rawdata.cleanuptime", -1);
    }

    /** Reads the settings of the data collection kept in AM_SERVERCONFIG. */
    public static void callfirstPerformanceProps() {
        // A missing or non-numeric value keeps the current timeout.
        queryTimeout = getInt(DBUtil.getServerConfigValue("am.query.timeout"), queryTimeout);
        String value = DBUtil.getServerConfigValue("am.querymonitor.rowcount");
        // A blank value keeps the current row count. The same rule applies to
        // maxMonitorCountForMAS and scriptDel below.
        if (value != null && value.trim().length() > 0) {
            rowCount = value.trim();
        }
    }

    /** Reads the server settings kept in AM_SERVERCONFIG, once the database is up. */
    public static void updateserverConfigValues() {
        String value = DBUtil.getServerConfigValue("am.max.monitorcount.mas");
        if (value != null && value.trim().length() > 0) {
            maxMonitorCountForMAS = value.trim();
        }
        // Here the key's presence decides rather than its value. Whatever getServerConfigValue
        // returns for the key replaces the default, untrimmed.
        if (DBUtil.hasServerConfigValue("am.confdata.cleanupinterval")) {
            confdataCleanupInterval = DBUtil.getServerConfigValue("am.confdata.cleanupinterval");
        }
        value = DBUtil.getServerConfigValue("am.script.deleterow");
        if (value != null && value.trim().length() > 0) {
            scriptDel = value.trim();
        }
        // the telnet login timeout of the CLI jobs of no monitor type: in seconds once the first start's SSH settings migration has run, which sets it on that start
        EnterpriseUtil.settelnetLoginTimeout(getInt(DBUtil.getServerConfigValue("am.telnet.loginTimeOut"), EnterpriseUtil.gettelnetLoginTimeout()));
    }

    /** Keeps the raw data as long as AMServer.properties says (am.rawdata.cleanuptime). */
    public static void updateDatacleanupEntries() {
        // Writes -1 when AMServer.properties has no usable am.rawdata.cleanuptime.
        DBUtil.updateServerConfigValue("am.rawdata.cleanuptime", String.valueOf(rawDataRetentionTime));
        AMLog.info("AMAutomaticPortChanger : raw data retention set to " + rawDataRetentionTime + " hours");
    }

    /**
     * Checks that each port of AMServer.properties is free. A busy port is moved to the next free
     * one among the following tries ports when change is true, else only reported; each finding
     * goes to the log file.
     */
    public static void checkNChange(boolean change, int tries, File logFile) {
        PrintWriter log = null;
        try {
            if (logFile != null) {
                // Opens in append mode, so the findings of earlier starts are kept. A null logFile
                // means the findings are only printed.
                log = new PrintWriter(new FileWriter(logFile, true));
            }
            for (int i = 0; i < PORTS.length; i++) {
                // A missing or non-numeric entry is checked at its default port from PORTS.
                int port = getInt(props, PORTS[i][0], Integer.parseInt(PORTS[i][1]));
                if (isFree(port)) {
                    continue;
                }
                String message = "[" + new Date() + "] " + PORTS[i][0] + " " + port + " is in use";
                int newPort = -1;
                // With change false this loop never runs, and the busy port is only reported. For
                // example, port 9090 with tries 3 tries 9091 to 9093, and no search passes 65535.
                for (int p = port + 1; change && p <= port + tries && p <= 65535; p++) {
                    if (isFree(p)) {
                        newPort = p;
                        break;
                    }
                }
                if (newPort != -1) {
                    // Only the in-memory properties change. The file is not written here, but the
                    // port getters and createLatestPortPropertiesFile see the new port.
                    props.setProperty(PORTS[i][0], String.valueOf(newPort));
                    message += ", changed to " + newPort;
                }
                StartUtil.printStr(message);
                if (log != null) {
                    log.println(message);
                }
            }
        } catch (IOException e) {
            // This catch is reached only when the log file cannot be opened, and then no port is
            // checked at all.
            StartUtil.printErrStr("AMAutomaticPortChanger : cannot write " + logFile + " : " + e.getMessage());
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    private static boolean isFree(int port) {
        // Free means bindable at this moment. Any bind failure, a permission refusal included,
        // counts as busy.
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the host name of this server into AMServer.properties when it has none. */
    public static void updateHostDetails() {
        // An existing host name, even an empty one, leaves the file untouched.
        if (props.getProperty("am.appmanager.hostname") != null) {
            return;
        }
        try {
            props.setProperty("am.appmanager.hostname", InetAddress.getLocalHost().getHostName());
            try (OutputStream out = new FileOutputStream(amServerPropertiesFile)) {
                // Rewrites the whole file from the in-memory properties. The file's comments are
                // lost, and any ports moved by checkNChange are saved as well.
                props.store(out, null);
            }
        } catch (IOException e) {
            StartUtil.printErrStr("AMAutomaticPortChanger : cannot update the host name : " + e.getMessage());
        }
    }

    /** Writes the ports in use into conf/Ports.properties of the home, where NmsUtil reads them. */
    public static void createLatestPortPropertiesFile() throws IOException {
        Properties ports = new Properties();
        ports.setProperty("WEBSERVER_PORT", getwebserverport());
        ports.setProperty("SSL_PORT", getsslport());
        ports.setProperty("WEBCONTAINER_PORT", getwebcontainerport());
        ports.setProperty("TOMCAT_SHUTDOWNPORT", tomcatshutdownport());
        // This path is based on webnms.rootdir, falling back to the working directory. It differs
        // from CONF_DIR, which is ../conf.
        String home = System.getProperty("webnms.rootdir", ".");
        try (OutputStream out = new FileOutputStream(home + File.separator + "conf" + File.separator + "Ports.properties")) {
            ports.store(out, null);
        }
    }

    public static String getwebserverport() {
        return getPort(0);
    }

    public static String getsslport() {
        return getPort(1);
    }

    public static String getwebcontainerport() {
        return getPort(2);
    }

    public static String tomcatshutdownport() {
        return getPort(3);
    }

    /** The port of the back end (NMS_BE_PORT), where the shutdown request is sent. */
    public static String getshutdownport() {
        return getPort(4);
    }

    private static String getPort(int i) {
        // Trimmed. A missing key gives the default from PORTS.
        return props.getProperty(PORTS[i][0], PORTS[i][1]).trim();
    }

    /** The port of the database as AMServer.properties gives it. */
    public static String getdbport() {
        // Untrimmed, and null when the key is absent.
        return props.getProperty("am.db.port");
    }

    /** The database port that AMServer.properties held before this start read it again. */
    public static String getOLD_DBPORT() {
        return oldDBPort;
    }

    /** "true" when the start checks that the database port is free (am.dbport.check). */
    public static String getdbcheckstatus() {
        return props.getProperty("am.dbport.check", "false");
    }

    public static boolean getEnableHttp() {
        return !"false".equalsIgnoreCase(props.getProperty("am.enablehttp.port"));
    }

    public static void setEnableHttp(boolean enable) {
        props.setProperty("am.enablehttp.port", String.valueOf(enable));
    }

    /** True when the http connector is commented out in the backup of server.xml. */
    public static boolean isHttpPortCommentedinbackupXML() {
        // The tomcat home comes from webcontainer.home, else apache/tomcat under the working
        // directory.
        String tomcatRootDir = System.getProperty("webcontainer.home", System.getProperty("user.dir") + File.separator + "apache" + File.separator + "tomcat");
        File backup = new File(tomcatRootDir + File.separator + "conf" + File.separator + "backup" + File.separator + "server.xml");
        if (!backup.exists()) {
            return false;
        }
        try {
            String xml = new String(java.nio.file.Files.readAllBytes(backup.toPath()), "UTF-8");
            int at = xml.indexOf(" port=\"WEBSERVER_PORT\" ");
            // Only the first occurrence of the attribute is checked. It counts as commented out
            // when the nearest "<!--" before it comes after the nearest "-->", meaning an open
            // comment encloses it.
            return at != -1 && xml.lastIndexOf("<!--", at) > xml.lastIndexOf("-->", at);
        } catch (IOException e) {
            return false;
        }
    }

    public static void setJsessionCookieName(String name) {
        jsessionCookieName = name;
    }

    public static boolean isEnableTlsv1() {
        return "true".equalsIgnoreCase(props.getProperty("am.enable.tlsv1"));
    }

    public static boolean isEnableWeakCiphers() {
        return "true".equalsIgnoreCase(props.getProperty("am.enable.weak.ciphers"));
    }

    public static String getServerAgentPort() {
        // Falls back to the ssl port when am.server.agent.port is unset.
        return props.getProperty("am.server.agent.port", getsslport()).trim();
    }

    public static boolean isDisableServerAgentPort() {
        return "true".equalsIgnoreCase(props.getProperty("am.disable.server.agent.port"));
    }

    public static boolean isDefaultDiscoveryEnabled() {
        return !"false".equalsIgnoreCase(props.getProperty("am.default.discovery.enabled"));
    }

    public static boolean isDeleteMonitorEnabledOnComparingCSV() {
        return "true".equalsIgnoreCase(props.getProperty("am.csv.delete.monitors.enabled"));
    }

    public static boolean isHyperVClusterDiscoveryEnabled() {
        return !"false".equalsIgnoreCase(props.getProperty("am.hyperv.cluster.discovery.enabled"));
    }

    public static boolean isResourcePoolDiscoveryEnabled() {
        return !"false".equalsIgnoreCase(props.getProperty("am.xen.resourcepool.discovery.enabled"));
    }

    /** "enable" when monitors found by the automatic discovery are added. */
    public static String getAutoDiscoveryType() {
        return props.getProperty("am.autodiscovery.type", "disable");
    }

    public static int getTotalServerToAddForPluginDiscovery() {
        return getInt(props, "am.plugin.discovery.servers.count", 0);
    }

    /** The monitor types that the plug-in discovery adds, comma separated, in order. */
    public static String getOrderOfApplicationsToBeAdded() {
        return props.getProperty("am.plugin.discovery.order", "");
    }

    public static int getAdminPollstryCount() {
        return getInt(props, "am.adminpolls.retry.count", 3);
    }

    /** Seconds that a managed server waits for the admin server to synchronise. */
    public static int getDefaultMasSyncTimeout() {
        return getInt(props, "am.mas.sync.timeout", 300);
    }

    /** The most characters of an Execute Program command line. */
    public static int getExeActionSize() {
        // The default depends on the operating system: 8191 on Windows and 131072 elsewhere.
        return getInt(props, "am.exeaction.size", isWindows() ? 8191 : 131072);
    }

    public static String getFileUnit() {
        return props.getProperty("am.file.unit", "KB");
    }

    public static String getDirUnit() {
        return props.getProperty("am.directory.unit", "MB");
    }

    /** Seconds a query of a database monitor may run. */
    public static int getQueryTimeout() {
        return queryTimeout;
    }

    public static String getRowCount() {
        return rowCount;
    }

    public static String getConfdataCleanupInterval() {
        return confdataCleanupInterval;
    }

    /** "true" when rows gone from a script monitor's table are deleted. */
    public static String getScriptDel() {
        return scriptDel;
    }

    public static boolean isWindows() {
        String os = System.getProperty("os.name");
        // A case-insensitive prefix test, so "Windows 10" and "windows server" both match.
        return os != null && os.toLowerCase().startsWith("windows");
    }

    public static String getDatabaseName() {
        return getDBParam("DBNAME");
    }

    public static String getDBPort() {
        return getDBParam("PORT");
    }

    public static String getHostName() {
        return getDBParam("HOST");
    }

    public static String getUserName() {
        DBParamsParser parser = getDBParamsParser();
        return parser == null ? null : parser.getUserName();
    }

    public static String getPassword() {
        DBParamsParser parser = getDBParamsParser();
        return parser == null ? null : parser.getPassword();
    }

    private static String getDBParam(String key) {
        DBParamsParser parser = getDBParamsParser();
        if (parser == null) {
            return null;
        }
        // Null when the parameters file cannot be read or its URL has no "//".
        Properties p = parseURL(parser.getURL());
        return p == null ? null : p.getProperty(key);
    }

    private static DBParamsParser getDBParamsParser() {
        try {
            return DBParamsParser.getInstance(new File(System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator + "database_params.conf"));
        } catch (IOException e) {
            StartUtil.printErrStr("AMAutomaticPortChanger : cannot read database_params.conf : " + e.getMessage());
            return null;
        }
    }

    /**
     * Splits a JDBC URL into HOST, PORT and DBNAME, and its parameters (";name=value" or
     * "?name=value&amp;...") under their own names. For example
     * jdbc:postgresql://localhost:15432/amdb gives HOST localhost, PORT 15432, DBNAME amdb, and
     * jdbc:sqlserver://db:1433;databaseName=amdb gives DBNAME amdb.
     * @return null when the URL has no host part
     */
    public static Properties parseURL(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("//");
        if (start == -1) {
            return null;
        }
        Properties p = new Properties();
        String rest = url.substring(start + 2);
        int end = rest.length();
        // The host part ends at the first '/', ';' or '?'.
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '/' || c == ';' || c == '?') {
                end = i;
                break;
            }
        }
        String hostPort = rest.substring(0, end);
        rest = rest.substring(end);
        int colon = hostPort.lastIndexOf(':');
        // Splits at the last ':' only when it lies after any ']'. For example, "[::1]:5432" gives
        // HOST [::1] and PORT 5432, while "[::1]" stays a HOST with no port.
        if (colon != -1 && hostPort.indexOf(']') < colon) {
            p.setProperty("HOST", hostPort.substring(0, colon));
            p.setProperty("PORT", hostPort.substring(colon + 1));
        } else {
            p.setProperty("HOST", hostPort);
        }
        // The database name runs from the '/' to the first ';' or '?'. An empty name, as in
        // "//h:1/?x", is not set.
        if (rest.startsWith("/")) {
            int stop = rest.length();
            for (int i = 1; i < rest.length(); i++) {
                char c = rest.charAt(i);
                if (c == ';' || c == '?') {
                    stop = i;
                    break;
                }
            }
            if (stop > 1) {
                p.setProperty("DBNAME", rest.substring(1, stop));
            }
            rest = rest.substring(stop);
        }
        // Pieces without '=', or starting with '=', are skipped. A databaseName or database
        // parameter overrides the DBNAME taken from the path.
        String[] params = rest.split("[;?&]");
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            if (eq > 0) {
                String name = params[i].substring(0, eq);
                String value = params[i].substring(eq + 1);
                p.setProperty(name, value);
                if (name.equalsIgnoreCase("databaseName") || name.equalsIgnoreCase("database")) {
                    p.setProperty("DBNAME", value);
                }
            }
        }
        return p;
    }

    private static int getInt(Properties p, String key, int defaultValue) {
        return getInt(p.getProperty(key), defaultValue);
    }

    /**
     * Trimmed. Null and non-numeric values give the default.
     */
    private static int getInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
