package com.adventnet.management.log;

import com.adventnet.nms.util.NmsLogMgr;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the log users of the server by name and the file writers they share by file name, as
 * conf/logging_parameters.conf sets them up:
 * <pre>
 * &lt;LOGGING_PARAMETERS_CONF&gt;
 *   &lt;LOG_USER FileName="nmsout" FileCount="10" MaxLines="10000" MaxLinesCached="0" LogsDirectory="logs" UseTimeStamp="true"&gt;
 *     &lt;TYPE Name="MISCUSER" DisplayName="MISC" LogLevel="3" Logging="true"/&gt;
 *   &lt;/LOG_USER&gt;
 *   &lt;SYS_OUT FileName="stdout" .../&gt;  &lt;SYS_ERR FileName="stderr" .../&gt;
 * &lt;/LOGGING_PARAMETERS_CONF&gt;
 * </pre>
 * LogsDirectory is relative to the home.
 */
public class LogMgr
{
    /**
     * Starts as NmsLogMgr.MISCUSER. init() replaces it only when the conf file has a TYPE named
     * MISCUSER.
     */
    public static LogUser MISCUSER = NmsLogMgr.MISCUSER;

    /**
     * Users are keyed by TYPE Name. Hashtable rejects null keys, so every TYPE needs a Name.
     */
    private static final Hashtable<String, LogUser> logUsers = new Hashtable<String, LogUser>();
    /**
     * Writers are keyed by FileName, so a LOG_USER without FileName throws NullPointerException in
     * createLogUser.
     */
    private static final Hashtable<String, LogBaseWriter> logWriters = new Hashtable<String, LogBaseWriter>();
    /**
     * Relative log directories are appended to this with no separator in between, so it must end
     * with one: "/opt/nms/" + "logs" gives "/opt/nms/logs".
     */
    private static String rootDir = "";
    /**
     * Built on first use and guarded by the class lock through the synchronized methods below.
     */
    private static StringBuffer headerInfo = null;

    /**
     * Reads the logging file of the home rootDir and creates its log users; the SYS_OUT and
     * SYS_ERR settings go to NmsPrintStream.
     */
    public static void init(String rootDir, String confFile) throws Exception
    {
        // With null, relative log directories resolve against the working directory.
        LogMgr.rootDir = rootDir == null ? "" : rootDir;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(confFile)).getDocumentElement();
        NodeList children = root.getChildNodes();
        // Only direct children of the root are read. Text and comment nodes are skipped.
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element child = (Element) children.item(i);
            String nodeName = child.getNodeName();
            if (nodeName.equals("LOG_USER"))
            {
                Properties p = getAttributes(child);
                // Finds TYPE elements at any depth under this LOG_USER, in document order.
                NodeList types = child.getElementsByTagName("TYPE");
                int len = types.getLength();
                String[] names = new String[len];
                String[] displayNames = new String[len];
                Integer[] logLevels = new Integer[len];
                Boolean[] logStatus = new Boolean[len];
                for (int j = 0; j < len; j++)
                {
                    Element type = (Element) types.item(j);
                    names[j] = type.getAttribute("Name");
                    displayNames[j] = type.getAttribute("DisplayName");
                    // A missing attribute reads as "". A missing LogLevel therefore throws
                    // NumberFormatException and ends init, skipping the later entries. A missing
                    // Logging reads as false.
                    logLevels[j] = Integer.valueOf(type.getAttribute("LogLevel").trim());
                    logStatus[j] = Boolean.valueOf(type.getAttribute("Logging").trim());
                }
                // The arrays go in with put, not setProperty, so getProperty returns null for
                // these keys. createLogUser reads them with get.
                p.put("Name", names);
                p.put("DisplayName", displayNames);
                p.put("LogLevel", logLevels);
                p.put("Logging", logStatus);
                // With replace false, a name defined twice keeps its first definition.
                createLogUser(p, false);
            }
            else if (nodeName.equals("SYS_OUT"))
            {
                // This only stores the settings. They take effect when NmsPrintStream builds a
                // stream (setErrAndOut, setOut(null)), so init has to run first.
                NmsPrintStream.setSysOutProps(getAttributes(child));
            }
            else if (nodeName.equals("SYS_ERR"))
            {
                NmsPrintStream.setSysErrProps(getAttributes(child));
            }
        }
    }

    private static Properties getAttributes(Element element)
    {
        Properties p = new Properties();
        for (int i = 0; i < element.getAttributes().getLength(); i++)
        {
            Node attribute = element.getAttributes().item(i);
            p.setProperty(attribute.getNodeName(), attribute.getNodeValue());
        }
        return p;
    }

    /**
     * Creates the file writer that p describes (FileName, MaxLines, FileCount, LogsDirectory,
     * UseTimeStamp, MaxLinesCached) and a log user on it for each entry of the parallel arrays
     * Name, DisplayName, LogLevel and Logging. A user whose name is already taken replaces the
     * old one only when replace is true.
     */
    public static void createLogUser(Properties p, boolean replace)
    {
        String fileName = p.getProperty("FileName");
        // A second LOG_USER with the same FileName shares the first writer. Its own MaxLines,
        // FileCount and other settings are ignored.
        LogBaseWriter writer = logWriters.get(fileName);
        if (writer == null)
        {
            String dir = p.getProperty("LogsDirectory", "logs");
            if (!new File(dir).isAbsolute())
            {
                dir = rootDir + dir;
            }
            // A value that isn't a number throws NumberFormatException here. NmsPrintStream.getInt
            // falls back to the default instead.
            writer = new LogFileWriter(dir, fileName, Integer.parseInt(p.getProperty("MaxLines", "10000").trim()),
                    Integer.parseInt(p.getProperty("FileCount", "10").trim()),
                    Boolean.parseBoolean(p.getProperty("UseTimeStamp", "true").trim()),
                    Integer.parseInt(p.getProperty("MaxLinesCached", "0").trim()));
            logWriters.put(fileName, writer);
        }
        String[] names = (String[]) p.get("Name");
        String[] displayNames = (String[]) p.get("DisplayName");
        Integer[] logLevels = (Integer[]) p.get("LogLevel");
        Boolean[] logStatus = (Boolean[]) p.get("Logging");
        // Without a Name array only the writer is made. Every array must be at least as long as
        // names, and a null level or status throws NullPointerException.
        for (int i = 0; names != null && i < names.length; i++)
        {
            if (!replace && logUsers.containsKey(names[i]))
            {
                continue;
            }
            LogUser user = new LogUser(names[i], logLevels[i].intValue(), writer);
            // An empty DisplayName leaves the display name equal to the name.
            if (displayNames[i] != null && displayNames[i].length() > 0)
            {
                user.setDisplayName(displayNames[i]);
            }
            user.setStatus(logStatus[i].booleanValue());
            putLogUser(names[i], user);
            NmsLogMgr.assignCorrespondingLogUser(user, names[i]);
            assignCorrespondingLogUser(user, names[i]);
        }
    }

    public static LogUser getLogUser(String name)
    {
        return logUsers.get(name);
    }

    public static void putLogUser(String name, LogUser user)
    {
        logUsers.put(name, user);
    }

    /** The writer of the log file named fileName, or null. */
    public static LogBaseWriter getLogBaseWriter(String fileName)
    {
        return logWriters.get(fileName);
    }

    /** Makes user the log user that the field of this name stands for. */
    public static void assignCorrespondingLogUser(LogUser user, String name)
    {
        // Only the name MISCUSER has a field here. Other users are reachable only through
        // getLogUser.
        if ("MISCUSER".equals(name))
        {
            MISCUSER = user;
        }
    }

    /** The lines that head each log file: product, Java, system and start time. */
    public static synchronized String getHeaderInfo()
    {
        // Built once per JVM, so "Started" is the time of the first call, not of each log file.
        if (headerInfo == null)
        {
            String sep = System.getProperty("line.separator");
            headerInfo = new StringBuffer();
            headerInfo.append("Product Name: ").append(System.getProperty("product.name", "")).append(sep);
            headerInfo.append("Java Version: ").append(System.getProperty("java.version")).append(" (")
                    .append(System.getProperty("java.vendor")).append(')').append(sep);
            headerInfo.append("Operating System: ").append(System.getProperty("os.name")).append(' ')
                    .append(System.getProperty("os.version")).append(' ').append(System.getProperty("os.arch")).append(sep);
            // No separator follows the last line. appendHeaderInfo puts one before each added
            // line.
            headerInfo.append("Started: ").append(new Date());
        }
        return headerInfo.toString();
    }

    public static synchronized void appendHeaderInfo(String info)
    {
        // Makes sure the standard lines exist first, so appended info always follows them.
        getHeaderInfo();
        headerInfo.append(System.getProperty("line.separator")).append(info);
    }

    /** Writes out and closes every log file. */
    public static void stop()
    {
        // The writers stay in logWriters after closing. stop does not clear the users or the
        // writers.
        Enumeration<LogBaseWriter> en = logWriters.elements();
        while (en.hasMoreElements())
        {
            en.nextElement().close();
        }
    }
}
