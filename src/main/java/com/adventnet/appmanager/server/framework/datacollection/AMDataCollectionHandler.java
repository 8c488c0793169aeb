package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

/**
 * The monitors' side of the NMS application data collection framework: schedules CollectData
 * through ApplnDataCollectionHandler, keeps the per-application settings read from
 * conf/AMDataCollection.xml, and writes what every collector reports (availability and health in
 * AM_ManagedObjectData, the error message in AM_RESOURCECONFIG).
 */
public class AMDataCollectionHandler {

    /**
     * Created lazily. getInstance is synchronized, so at most one instance ever exists.
     */
    private static AMDataCollectionHandler handler = null;

    // application (resource type) name -> ApplicationConfig
    private Hashtable applicationConfigs = new Hashtable();

    // the tables the MySQL collector writes one row per collection time into
    // the component type of servlets in AM_DataCollectionConfig and of their managed objects
    private static final String SERVLET = "Servlet"; //No I18N

    /**
     * When two of these tables share a column name, getMySqlPreviousData keeps the value from the
     * later table, so this order matters.
     */
    private static final String[] MYSQL_DATA_TABLES = {"AM_MYSQLPERFORMANCE", "AM_MYSQLSERVERTUNING", "AM_MYSQLTABLELOCKS", "AM_MYSQLMEMORY"}; //No I18N

    private AMDataCollectionHandler() {
    }

    public static synchronized AMDataCollectionHandler getInstance() {
        if (handler == null) {
            handler = new AMDataCollectionHandler();
        }
        return handler;
    }

    /**
     * Hands the CollectData to the NMS data collection scheduler; performImmediate runs the first
     * poll now instead of after one poll interval.
     */
    public static void scheduleDataCollection(CollectData data, boolean performImmediate) {
        try {
            // Failures are only logged, so the caller cannot tell that nothing was scheduled.
            ApplnDataCollectionHandler.getInstance().scheduleDataCollection(data, performImmediate);
        } catch (Exception e) {
            AMLog.fatal("AMDataCollectionHandler : scheduling failed for " + data.getResourceName() + " " + data.getComponentName(), e);
        }
    }

    /**
     * The version number in a server's version string, e.g. "12.2.1.3.0" out of
     * "WebLogic Server 12.2.1.3.0 Thu Aug 17 13:39:49 PDT 2017 1882952"; null when it holds none.
     */
    public static StringBuffer checkversionname(String version) {
        if (version == null) {
            return null;
        }
        // Finds the first run of digits holding at least one dot: "build 7 v3.4.1" gives "3.4.1",
        // and a plain "12" gives null.
        Matcher m = Pattern.compile("\\d+(\\.\\d+)+").matcher(version);
        if (m.find()) {
            return new StringBuffer(m.group());
        }
        return null;
    }

    /**
     * Reads conf/AMDataCollection.xml: one APPLICATION element (NAME) per resource type, holding a
     * LOOKUP element (DEPLOY-MBEANS, USE-HOST; VERSION children with ID and JAR-LOCATION, MLET
     * children with CODE, ARCHIVE, ARCHIVEDIR and OBJECTNAME) and CATEGORY elements (NAME,
     * OBJECTNAME, INVOKETYPE, METHODNAME). Returns false when the file cannot be read.
     */
    public boolean parse(String fileName) {
        try {
            // A missing file yields false without an exception, and the configurations already
            // loaded stay.
            if (!new File(fileName).exists()) {
                AMLog.fatal("AMDataCollectionHandler : " + fileName + " not found");
                return false;
            }
            XMLDataReader reader = new XMLDataReader(fileName, false);
            XMLNode root = reader.getRootNode();
            if (root == null) {
                return false;
            }
            Vector apps = root.getChildNodes();
            for (int i = 0; i < apps.size(); i++) {
                XMLNode app = (XMLNode) apps.elementAt(i);
                // Text and comment nodes are skipped. An APPLICATION whose NAME repeats an earlier
                // one replaces it.
                if (app.getNodeType() != XMLNode.ELEMENT || !"APPLICATION".equals(app.getNodeName())) {
                    continue;
                }
                ApplicationConfig config = new ApplicationConfig((String) app.getAttribute("NAME"));
                Vector children = app.getChildNodes();
                for (int j = 0; j < children.size(); j++) {
                    XMLNode child = (XMLNode) children.elementAt(j);
                    if (child.getNodeType() != XMLNode.ELEMENT) {
                        continue;
                    }
                    if ("LOOKUP".equals(child.getNodeName())) {
                        config.setLookUpObject(parseLookUp(child));
                    } else if ("CATEGORY".equals(child.getNodeName())) {
                        // The category keeps all the element's attributes, NAME included.
                        config.setCategory((String) child.getAttribute("NAME"), attributesOf(child));
                    }
                }
                applicationConfigs.put(config.getApplicationName(), config);
            }
            return true;
        } catch (Exception e) {
            AMLog.fatal("AMDataCollectionHandler : unable to parse " + fileName, e);
            return false;
        }
    }

    private MBeanServerLookUp parseLookUp(XMLNode node) {
        MBeanServerLookUp lookUp = new MBeanServerLookUp();
        // Only "true", in any case, turns a flag on; a missing or other value means false.
        lookUp.setDeployMBeans("true".equalsIgnoreCase((String) node.getAttribute("DEPLOY-MBEANS")));
        lookUp.setUseHost("true".equalsIgnoreCase((String) node.getAttribute("USE-HOST")));
        Vector children = node.getChildNodes();
        for (int i = 0; i < children.size(); i++) {
            XMLNode child = (XMLNode) children.elementAt(i);
            if ("VERSION".equals(child.getNodeName())) {
                lookUp.setVersionProps(attributesOf(child));
            } else if ("MLET".equals(child.getNodeName())) {
                lookUp.setMletProps(attributesOf(child));
            }
        }
        return lookUp;
    }

    private static Properties attributesOf(XMLNode node) {
        Properties props = new Properties();
        Hashtable attrs = node.getAttributeList();
        if (attrs != null) {
            Enumeration keys = attrs.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Values are stored through String.valueOf, so every property is a string.
                props.setProperty(key, String.valueOf(attrs.get(key)));
            }
        }
        return props;
    }

    /**
     * The settings of the given application type; null when conf/AMDataCollection.xml has none.
     */
    public ApplicationConfig getApplicationConfig(String applicationName) {
        // Hashtable.get throws on a null key, hence the early return.
        if (applicationName == null) {
            return null;
        }
        return (ApplicationConfig) applicationConfigs.get(applicationName);
    }

    /**
     * Every row of the query, each an ArrayList of its columns as strings.
     */
    public ArrayList getRows(String query) {
        return DBUtil.getRows(query);
    }

    public void insertAvailandHealth(int resourceID, int availability, int health, long collectionTime) {
        // A responseTime of -1 marks a poll without a measured response time.
        insertAvailandHealth(resourceID, availability, health, -1L, collectionTime);
    }

    /**
     * Records one poll's availability (1 up, 0 down), health severity and response time.
     */
    public void insertAvailandHealth(int resourceID, int availability, int health, long responseTime, long collectionTime) {
        PreparedStatement ps = null;
        try {
            // There is no column list, so this relies on AM_ManagedObjectData having exactly these
            // five columns in this order.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ManagedObjectData VALUES (?, ?, ?, ?, ?)"); //No I18N
            ps.setInt(1, resourceID);
            ps.setInt(2, availability);
            ps.setInt(3, health);
            ps.setLong(4, responseTime);
            ps.setLong(5, collectionTime);
            ps.executeUpdate();
        } catch (Exception e) {
            // Only logged at debug level; that poll's row is not stored and the caller is not
            // told.
            AMLog.debug("AMDataCollectionHandler : insertAvailandHealth failed for " + resourceID + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Stores the last data collection message of the resource (shown as its error message).
     */
    public void updateError(int resourceID, String message) {
        PreparedStatement ps = null;
        try {
            // Only updates an existing row. A resource without an AM_RESOURCECONFIG row gets no
            // message, unlike updateCredentials, which inserts one.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RESOURCECONFIG SET ERRORMSG=? WHERE RESOURCEID=?"); //No I18N
            ps.setString(1, message);
            ps.setInt(2, resourceID);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("AMDataCollectionHandler : updateError failed for " + resourceID + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Sets the poll interval and the active flag of the resource's CollectData for the component.
     */
    public void updateCollectData(String resourceName, String componentName, int pollInterval, boolean active) {
        try {
            // Goes through the API, whereas updatePollingInterval writes the CollectData table
            // directly.
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            CollectData data = api.getCollectData(resourceName, componentName);
            // No CollectData for that resource and component means nothing changes, and nothing is
            // logged.
            if (data == null) {
                return;
            }
            data.setPollInterval(pollInterval);
            data.setActive(active);
            api.updateCollectData(data);
        } catch (Exception e) {
            AMLog.debug("AMDataCollectionHandler : updateCollectData failed for " + resourceName + " : " + e.getMessage());
        }
    }

    public void updatePollingInterval(String resourceName, String componentName, int pollInterval) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE CollectData SET POLLINTERVAL=? WHERE RESOURCENAME=? AND COMPONENTNAME=?"); //No I18N
            ps.setInt(1, pollInterval);
            ps.setString(2, resourceName);
            ps.setString(3, componentName);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("AMDataCollectionHandler : updatePollingInterval failed for " + resourceName + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Stores the "errMsg" of the resource details (resourceid) as its error message.
     */
    public void updateResourceConfig(Properties resourceDetails) {
        String errMsg = resourceDetails.getProperty("errMsg");
        String resourceid = resourceDetails.getProperty("resourceid");
        // Both properties are needed; when either is missing the call does nothing.
        if (errMsg == null || resourceid == null) {
            return;
        }
        try {
            // A non-numeric resourceid is logged and ignored.
            updateError(Integer.parseInt(resourceid), errMsg);
        } catch (NumberFormatException e) {
            AMLog.debug("AMDataCollectionHandler : updateResourceConfig : bad resourceid " + resourceid);
        }
    }

    /**
     * The RESOURCEID of the managed object of that name; -1 when there is none.
     */
    public int getIDForResource(String resourceName) {
        int id = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?"); //No I18N
            ps.setString(1, resourceName);
            rs = AMConnectionPool.executeQuery(ps);
            // When several managed objects share the name, only the first row's id is returned.
            if (rs.next()) {
                id = rs.getInt(1);
            }
        } catch (Exception e) {
            // A failed query also returns -1, the same as a missing resource.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return id;
    }

    /**
     * Stores the credentials and poll interval of a WebLogic or JBoss monitor and schedules its
     * data collection through WLS12DataCollectionHandler. The result holds "dcsuccessful" and
     * "message".
     */
    public Properties configureResource(int resourceID, String userName, String password, String pollInterval) {
        Properties result = new Properties();
        // These defaults are returned when the resource does not exist or a step fails before the
        // handoff.
        result.setProperty("dcsuccessful", "false");
        result.setProperty("message", "DC Not Started");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID=?"); //No I18N
            ps.setInt(1, resourceID);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return result;
            }
            Properties details = new Properties();
            details.setProperty("resourceName", rs.getString("RESOURCENAME"));
            details.setProperty("resourceType", rs.getString("TYPE"));
            // The component name is the resource type.
            details.setProperty("componentName", rs.getString("TYPE"));
            details.setProperty("pollInterval", pollInterval);
            details.setProperty("resourceid", String.valueOf(resourceID));
            // Credentials are stored before scheduling, so they are kept even when scheduling
            // fails.
            updateCredentials(resourceID, userName, password);
            // The handler's own result replaces the defaults. The finally block still closes the
            // lookup statement.
            return new WLS12DataCollectionHandler().configureResource(details);
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                result.setProperty("message", e.getMessage());
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    private void updateCredentials(int resourceID, String userName, String password) throws Exception {
        PreparedStatement ps = null;
        try {
            // DBQueryUtil wraps the placeholder for the PASSWORD column; the bound value itself is
            // the plain password.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RESOURCECONFIG SET USERNAME=?, PASSWORD=" + DBQueryUtil.encodetoBytes("?") + " WHERE RESOURCEID=?"); //No I18N
            ps.setString(1, userName);
            ps.setString(2, password);
            ps.setInt(3, resourceID);
            // No row was updated, so the resource has no AM_RESOURCECONFIG row yet and one is
            // inserted with an empty ERRORMSG.
            if (ps.executeUpdate() == 0) {
                // Closed before ps is reassigned, because the finally block only closes the
                // statement ps holds last.
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RESOURCECONFIG (RESOURCEID, USERNAME, PASSWORD, ERRORMSG) VALUES (?, ?, " + DBQueryUtil.encodetoBytes("?") + ", ?)"); //No I18N
                ps.setInt(1, resourceID);
                ps.setString(2, userName);
                ps.setString(3, password);
                ps.setString(4, "");
                ps.executeUpdate();
            }
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * The connection properties AMMBeanServerCacheHandler.lookUp needs for the monitor of that
     * name: clientType, userName, password, targetName, targetAddress, port, sslenabled and
     * jarLocation.
     */
    public Properties getClientPropsLookup(String resourceName) {
        Properties props = new Properties();
        props.setProperty("resourceName", resourceName);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Inner joins: a resource lacking an AM_RESOURCECONFIG or InetService row returns only
            // resourceName.
            String query = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE, AM_RESOURCECONFIG.USERNAME, " //No I18N
                + DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD") + " as PASSWORD, InetService.PROTOCOLVERSION, InetService.TARGETNAME, " //No I18N
                + "InetService.TARGETADDRESS, InetService.PORTNO from AM_RESOURCECONFIG, InetService, AM_ManagedObject " //No I18N
                + "where AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.RESOURCENAME=? " //No I18N
                + "and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID"; //No I18N
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                int id = rs.getInt("RESOURCEID");
                // PROTOCOLVERSION serves as clientType, as version, and as the key for the thin
                // jar location.
                String type = rs.getString("PROTOCOLVERSION");
                props.setProperty("resourceType", rs.getString("TYPE"));
                props.setProperty("clientType", type);
                props.setProperty("version", type);
                props.setProperty("userName", String.valueOf(rs.getString("USERNAME")));
                byte[] pwd = rs.getBytes("PASSWORD");
                // A null password becomes "". The bytes are read with the platform default
                // charset.
                props.setProperty("password", pwd == null ? "" : new String(pwd));
                props.setProperty("targetName", rs.getString("TARGETNAME"));
                props.setProperty("targetAddress", rs.getString("TARGETADDRESS"));
                props.setProperty("port", String.valueOf(rs.getInt("PORTNO")));
                // id comes from an integer column, so concatenating it keeps the query numeric.
                // With no AM_JBOSS_AUTHINFO row, sslenabled is "false".
                ArrayList ssl = getRows("select sslenabled from AM_JBOSS_AUTHINFO where resourceid=" + id); //No I18N
                props.setProperty("sslenabled", ssl.isEmpty() ? "false" : String.valueOf(((ArrayList) ssl.get(0)).get(0)));
                ApplicationConfig app = getApplicationConfig(rs.getString("TYPE"));
                // jarLocation is absent unless the type's configuration has a lookup with a jar
                // for this version.
                if (app != null && app.getLookUpObject() != null && app.getLookUpObject().getThinJarLocation(type) != null) {
                    props.setProperty("jarLocation", app.getLookUpObject().getThinJarLocation(type));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return props;
    }

    /**
     * The rows the MySQL collector stored for the resource at that collection time, all columns
     * of its data tables in one Properties (upper-case column names); null when none is stored.
     */
    public Properties getMySqlPreviousData(int resourceID, long collectionTime) {
        Properties props = new Properties();
        // Each table is read on its own statement, so a failing table is logged and the others
        // still contribute.
        for (int t = 0; t < MYSQL_DATA_TABLES.length; t++) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("SELECT * FROM " + MYSQL_DATA_TABLES[t] + " WHERE RESOURCEID=? AND COLLECTIONTIME=?"); //No I18N
                ps.setInt(1, resourceID);
                ps.setLong(2, collectionTime);
                rs = AMConnectionPool.executeQuery(ps);
                // Only the first matching row of each table is used.
                if (rs.next()) {
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String value = rs.getString(i);
                        // Null columns are left out, since Properties cannot hold null values.
                        if (value != null) {
                            props.setProperty(md.getColumnName(i).toUpperCase(), value);
                        }
                    }
                }
            } catch (Exception e) {
                AMLog.debug("AMDataCollectionHandler : getMySqlPreviousData " + MYSQL_DATA_TABLES[t] + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        // Callers get null, not an empty Properties, when no table has data.
        return props.isEmpty() ? null : props;
    }

    /**
     * The collection settings (AM_DataCollectionConfig: component id, resource id, MBean object
     * name, component type) of the resource's components: object name -> component id, for the
     * type only when type is not null.
     */
    private LinkedHashMap<String, Integer> getComponents(int resourceId, String type) {
        LinkedHashMap<String, Integer> components = new LinkedHashMap<String, Integer>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_DataCollectionConfig WHERE RESOURCEID=?"); //No I18N
            ps.setInt(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Column positions: 1 is the component id, 3 the MBean object name, 4 the
                // component type. The map keeps the query's row order, and a repeated object name
                // keeps the last id.
                if (type == null || type.equals(rs.getString(4))) {
                    components.put(rs.getString(3), rs.getInt(1));
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMDataCollectionHandler : getComponents failed for " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return components;
    }

    /**
     * The MBean object names of the resource's components of the type (e.g. "WEBAPP").
     */
    public ArrayList getCurrentMbeansList(int resourceId, String type) {
        return new ArrayList(getComponents(resourceId, type).keySet());
    }

    /**
     * Deletes the resource's components whose MBeans are gone from the server (their object names
     * given), with their data, settings and managed objects.
     */
    public void deleteWLSRemovedMBeanObjects(int resourceId, ArrayList objectNames) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, Vector> idsByType = new HashMap<String, Vector>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_DataCollectionConfig WHERE RESOURCEID=?"); //No I18N
            ps.setInt(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // objectNames lists the components to delete; matching is exact string equality on
                // the stored object name.
                if (objectNames.contains(rs.getString(3))) {
                    String type = rs.getString(4);
                    Vector ids = idsByType.get(type);
                    if (ids == null) {
                        ids = new Vector();
                        idsByType.put(type, ids);
                    }
                    ids.add(String.valueOf(rs.getInt(1)));
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMDataCollectionHandler : deleteWLSRemovedMBeanObjects failed for " + resourceId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Deletion runs after the result set is closed, with one call per component type. A query
        // that fails partway still deletes the components found so far.
        for (Map.Entry<String, Vector> entry : idsByType.entrySet()) {
            ScheduleWebLogicDataCollection.deleteChildDataCollection(entry.getValue(), entry.getKey());
        }
    }

    /**
     * The servlets stored for the web application (its MBean object name given): servlet object
     * name -> component id. A servlet belongs to the web application whose Name its
     * WebAppComponentRuntime key names.
     */
    public Hashtable getCurrentServletList(int resourceId, String parentName, String webAppName, String webAppObjectName) {
        Hashtable servlets = new Hashtable();
        String webAppKey = null;
        try {
            // A malformed web application name yields an empty table.
            webAppKey = new ObjectName(webAppObjectName).getKeyProperty("Name");
        } catch (Exception e) {
            return servlets;
        }
        for (Map.Entry<String, Integer> entry : getComponents(resourceId, SERVLET).entrySet()) {
            try {
                // A stored name that is not a valid MBean name is skipped.
                if (webAppKey != null && webAppKey.equals(new ObjectName(entry.getKey()).getKeyProperty("WebAppComponentRuntime"))) {
                    servlets.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                // not an MBean name: not a servlet of this web application
            }
        }
        return servlets;
    }

    /**
     * Adds the servlets (Properties with ObjectName, Name and servletname) of the web application
     * that are not stored yet: a managed object under the web application, its AM_Servlet row and
     * its collection settings. With removeMissing, the stored servlets of the web application that
     * the server no longer lists are deleted.
     */
    public void insertSevletDetails(int resourceId, Integer webAppId, String webAppName, ArrayList servletData, boolean removeMissing) {
        if (servletData == null) {
            return;
        }
        // Read once before any insert, so servlets added in this call are neither skipped again
        // nor considered for removal.
        Map<String, Integer> existing = getComponents(resourceId, SERVLET);
        Hashtable stale = new Hashtable();
        for (int i = 0; i < servletData.size(); i++) {
            Properties servlet = (Properties) servletData.get(i);
            String objectName = servlet.getProperty("ObjectName");
            // Entries without an ObjectName, and those already stored, are skipped.
            if (objectName == null || existing.containsKey(objectName)) {
                continue;
            }
            PreparedStatement ps = null;
            try {
                // Name defaults to the object name, and the display name defaults to Name.
                String name = servlet.getProperty("Name", objectName);
                AMManagedObject mo = new AMManagedObject();
                mo.setRESOURCENAME(name);
                mo.setType(SERVLET);
                mo.setDISPLAYNAME(servlet.getProperty("servletname", name));
                AMManagedObjectDao.getAMManagedObjectDao().create(mo);
                int id = mo.getRESOURCEID();
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_Servlet (ID, PARENTID) VALUES (?, ?)"); //No I18N
                ps.setInt(1, id);
                ps.setInt(2, webAppId.intValue());
                ps.executeUpdate();
                // Closed before ps is reassigned, so the finally block only has to close the
                // second statement.
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DataCollectionConfig VALUES (?, ?, ?, ?)"); //No I18N
                ps.setInt(1, id);
                ps.setInt(2, resourceId);
                ps.setString(3, objectName);
                ps.setString(4, SERVLET);
                ps.executeUpdate();
                DBUtil.insertParentChildMapper(webAppId.intValue(), id);
            } catch (Exception e) {
                // A failure is logged and the next servlet is tried.
                AMLog.debug("AMDataCollectionHandler : adding servlet " + objectName + " of " + webAppName + " failed : " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        if (removeMissing) {
            for (Map.Entry<String, Integer> entry : existing.entrySet()) {
                // Only stored servlets whose WebAppComponentRuntime key matches a listed servlet
                // are candidates. An empty list therefore marks nothing as stale.
                if (isServletOf(entry.getKey(), servletData)) {
                    stale.put(entry.getKey(), entry.getValue());
                }
            }
            // Of those candidates, the ones whose object name is missing from the list are
            // deleted.
            checkAndRemoveServlet(servletData, stale);
        }
    }

    // whether the stored servlet belongs to the same web application as the listed servlets
    private static boolean isServletOf(String objectName, ArrayList servletData) {
        try {
            String webApp = new ObjectName(objectName).getKeyProperty("WebAppComponentRuntime");
            for (int i = 0; i < servletData.size(); i++) {
                String listed = ((Properties) servletData.get(i)).getProperty("ObjectName");
                // Keys are compared through ObjectName, so the order of the keys in the name does
                // not matter.
                if (listed != null && webApp != null && webApp.equals(new ObjectName(listed).getKeyProperty("WebAppComponentRuntime"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // not an MBean name
        }
        return false;
    }

    /**
     * Deletes the stored servlets (object name -> component id) that the server's list no longer
     * holds.
     */
    public void checkAndRemoveServlet(ArrayList servletData, Hashtable dbServlets) {
        // Nothing stored means nothing to delete.
        if (dbServlets == null || dbServlets.isEmpty()) {
            return;
        }
        HashSet<String> listed = new HashSet<String>();
        if (servletData != null) {
            for (int i = 0; i < servletData.size(); i++) {
                listed.add(((Properties) servletData.get(i)).getProperty("ObjectName"));
            }
        }
        Vector removed = new Vector();
        for (Enumeration e = dbServlets.keys(); e.hasMoreElements();) {
            String objectName = (String) e.nextElement();
            if (!listed.contains(objectName)) {
                // Component ids are passed as strings, grouped as servlets.
                removed.add(String.valueOf(dbServlets.get(objectName)));
            }
        }
        if (!removed.isEmpty()) {
            ScheduleWebLogicDataCollection.deleteChildDataCollection(removed, SERVLET);
        }
    }

    /**
     * The topology name of the interface that holds the address: "IF-" and the address.
     */
    public String getIfcName(String ipAddress, String netmask) {
        return "IF-" + ipAddress.trim(); //No I18N
    }
}
