package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public final class DBUtil {

    /**
     * Finds the monitor for the type, host and port in the map and returns either an empty list or
     * exactly [resourceId, displayName]. The map keys read are type, os, host, port and url.
     */
    public static ArrayList getResourceidanddspNameForIP(HashMap<String, String> map) {
        ArrayList<String> details = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        String conPort = "";
        String inetPort = "";
        String serverCond = "";
        try {
            String montype = map.get("type");
            String os = map.get("os");
            String host = map.get("host");
            String port = map.get("port");
            String type = "";
            // The CollectData and InetService lookups below compare TARGETADDRESS with this
            // resolved textual address, not with the name the caller passed.
            host = InetAddress.getByName(host).getHostAddress();
            List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
            if (montype.equalsIgnoreCase("Service Monitoring")) {
                montype = "Port-Test";
            }
            if (montype != null) {
                if (montype.equalsIgnoreCase("Java Runtime")) {
                    type = "JDK1.5";
                } else if (montype.equalsIgnoreCase("mysql")) {
                    type = "MYSQL";
                } else {
                    // Linux servers drop through to the HOST lookup below. Any other type must be
                    // conf-supported or UrlMonitor, otherwise the result is empty.
                    if (!montype.equalsIgnoreCase("servers") || !"Linux".equals(map.get("os"))) {
                        if (!confTypesList.contains(montype) && !montype.equalsIgnoreCase("UrlMonitor")) {
                            return details;
                        }
                        String resName = map.get("host");
                        // URL monitors are named by their url entry rather than the host.
                        if (montype.equalsIgnoreCase("UrlMonitor")) {
                            resName = map.get("url");
                        }
                        ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject where TYPE= ? and RESOURCENAME= ? ");
                        ps.setString(1, montype);
                        ps.setString(2, resName);
                        rs = AMConnectionPool.executeQuery(ps);
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                        // For these types on a non-admin server with a port, the name match is
                        // checked again by port and host in the type's AM_ARGS table. A matching
                        // row replaces index 0 with that row's first column and keeps the display
                        // name. No matching row empties the result, so a name match alone returns
                        // nothing.
                        if (!EnterpriseUtil.isAdminServer() && map.get("port") != null && (montype.equalsIgnoreCase("Ingres") || montype.equalsIgnoreCase("PostgreSQL") || montype.equalsIgnoreCase("Memcached") || montype.equalsIgnoreCase("MongoDB") || montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("Port-Test"))) {
                            String typeId = Constants.getTypeId(montype);


                            try {
                                String confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
                                // Column spelling differs by type. Port-Test uses bare PORT.
                                // Redis, Cassandra and MongoDB use quoted lowercase port. The
                                // others use quoted Port. The quoting from DBQueryUtil keeps the
                                // exact case, so these must match the table definitions.
                                if (!montype.equalsIgnoreCase("Redis") && !montype.equalsIgnoreCase("Cassandra") && !montype.equalsIgnoreCase("MongoDB")) {
                                    if (montype.equalsIgnoreCase("Port-Test")) {
                                        query = "select * from AM_ARGS_" + typeId + " where " + "PORT" + "= ? " + " and " + DBQueryUtil.getSpecialCharToAppend() + confHost + DBQueryUtil.getSpecialCharToAppend() + "= ? ";
                                    } else {
                                        query = "select * from AM_ARGS_" + typeId + " where " + DBQueryUtil.getSpecialCharToAppend() + "Port" + DBQueryUtil.getSpecialCharToAppend() + "= ? " + " and " + DBQueryUtil.getSpecialCharToAppend() + confHost + DBQueryUtil.getSpecialCharToAppend() + "= ? ";
                                    }
                                } else {
                                    query = "select * from AM_ARGS_" + typeId + " where " + DBQueryUtil.getSpecialCharToAppend() + "port" + DBQueryUtil.getSpecialCharToAppend() + "= ? " + " and " + DBQueryUtil.getSpecialCharToAppend() + confHost + DBQueryUtil.getSpecialCharToAppend() + "= ? ";
                                }
                                ps = AMConnectionPool.getPreparedStatement(query);
                                ps.setString(1, map.get("port"));
                                // This binds the host as given in the map, not the resolved
                                // address from the top of the method.
                                ps.setString(2, map.get("host"));
                                rs = AMConnectionPool.executeQuery(ps);
                                if (rs.next()) {
                                    details.remove(0);
                                    details.add(0, rs.getString(1));
                                } else {
                                    details = new ArrayList<>();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                            }
                            return details;
                        }
                        return details;
                    }
                    // Linux servers are found as component HOST, narrowed to rows whose TYPE is
                    // Linux.
                    type = "HOST";
                    serverCond = " and TYPE='Linux'";
                }
                // Only Java Runtime and MySQL also filter by port. CollectData uses APPLNDISCPORT
                // and InetService uses PORTNO. Placeholder 3 is bound only when its clause was
                // appended, so the placeholders and bindings stay in step.
                if (montype.equalsIgnoreCase("Java Runtime") || montype.equalsIgnoreCase("mysql")) {
                    conPort = " and APPLNDISCPORT= ? ";
                    inetPort = " and PORTNO= ?";
                }
                ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, CollectData where TARGETADDRESS= ? and COMPONENTNAME= ? and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME" + conPort + serverCond);
                ps.setString(1, host);
                ps.setString(2, type);
                if (!conPort.isEmpty()) {
                    ps.setString(3, port);
                }
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    details.add(rs.getString(1));
                    details.add(rs.getString(2));
                }
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);


                // Falls back to InetService only when CollectData gave no row. MySQL is stored
                // there under the type MYSQL-DB-server.
                if (details.isEmpty()) {
                    try {
                        if (montype.equalsIgnoreCase("mysql")) {
                            type = "MYSQL-DB-server";
                        } else if (montype.equalsIgnoreCase("Service Monitoring")) {
                            type = "Port-Test";
                        }
                        ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject ,InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and  InetService.TARGETADDRESS= ? and AM_ManagedObject.RESOURCENAME=InetService.NAME and TYPE= ? " + inetPort);
                        ps.setString(1, host);
                        ps.setString(2, type);
                        if (!inetPort.isEmpty()) {
                            ps.setString(3, port);
                        }
                        rs = AMConnectionPool.executeQuery(ps);
                        if (rs.next()) {
                            details.add(rs.getString(1));
                            details.add(rs.getString(2));
                        }
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                }
            }
            return details;
        } catch (Exception e) {
            // Any other failure is swallowed, and whatever was collected so far is returned.
            e.getMessage();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return details;
    }

    /**
     * Returns [resourceId, displayName] pairs for every AM_ARGS row of this type whose HostName
     * resolves to host and whose Port equals port as text. Several matches give several pairs, and
     * host must be a textual IP address. An unknown type leaves typeId null, so the second query
     * names AM_ARGS_null.
     */
    public static ArrayList getconfResourceidanddspNameForIP(String host, String port, String type) {
        ArrayList<String> details = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        Integer typeId = null;
        try {
            query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                typeId = rs.getInt("TYPEID");
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            query = "select arg.RESOURCEID,arg." + DBQueryUtil.getSpecialCharToAppend() + "HostName" + DBQueryUtil.getSpecialCharToAppend() + ",arg." + DBQueryUtil.getSpecialCharToAppend() + "Port" + DBQueryUtil.getSpecialCharToAppend() + ",mo.DISPLAYNAME from AM_ARGS_" + typeId + " arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Each row does a name lookup. A lookup failure ends the scan, and only the pairs
                // found before it are returned.
                if (InetAddress.getByName(rs.getString("HostName")).getHostAddress().equals(host) && rs.getString("Port").equals(port)) {
                    details.add(rs.getString("RESOURCEID"));
                    details.add(rs.getString("DISPLAYNAME"));
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return details;
    }

    /**
     * Returns the lowest HAID of a group with this name, or "1" when nothing matches or the query
     * fails. Delete URIs containing subgroup/delete search TYPE 1, and all others search TYPE 0.
     */
    public static String getHaid(String name, String uri) {
        ResultSet rs = null;
        String haid = "1";
        String type = "0";
        PreparedStatement ps = null;


        try {
            if (uri.contains("subgroup/delete")) {
                type = "1";
            }
            // This statement is prepared on a connection taken directly, so the finally block
            // closes it explicitly.
            ps = AMConnectionPool.getConnection().prepareStatement("select HAID from AM_HOLISTICAPPLICATION Ha,AM_ManagedObject Mo where Ha.HAID=Mo.RESOURCEID and Ha.TYPE=" + type + " and Mo.RESOURCENAME=?  order by HAID asc");
            ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next()) {
                haid = rs.getString("HAID");
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ep) {
                ep.printStackTrace();
            }
        }
        return haid;
    }

    /**
     * Maps ATTRIBUTEID to ATTRIBUTE for the resource type. When isAllAttribute is false, only
     * attributes of the given TYPE are kept. The int is inlined as a quoted literal.
     */
    public static Properties getAttributeDetailsForResourceType(String resourceType, int type, boolean isAllAttribute) {
        Properties toRet = new Properties();
        String query = "SELECT ATTRIBUTEID, ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?";
        if (!isAllAttribute) {
            query = query + " AND TYPE='" + type + "'";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceType);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String attributeID = rs.getString(1);
                String attributeName = rs.getString(2);
                toRet.setProperty(attributeID, attributeName);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Copies the configured proxy into both the http and https JVM properties. The domain is set
     * only as http.proxyDomain. The first configured row is used whatever the user.
     */
    public static void enableProxySettings() {
        Hashtable<String, String> prop = getProxyProperties(null);
        if (prop.containsKey("http.proxyHost")) {
            AMLog.logAddOnIntegration("[DEBUG] Enabling Proxy Settings from DBUtil");
            System.setProperty("http.proxyHost", prop.get("http.proxyHost"));
            System.setProperty("https.proxyHost", prop.get("http.proxyHost"));
            System.setProperty("http.proxyPort", prop.get("http.proxyPort"));
            System.setProperty("https.proxyPort", prop.get("http.proxyPort"));
            System.setProperty("http.proxyUser", prop.get("http.proxyUser"));
            System.setProperty("https.proxyUser", prop.get("http.proxyUser"));
            System.setProperty("http.proxyPassword", prop.get("http.proxyPassword"));
            System.setProperty("https.proxyPassword", prop.get("http.proxyPassword"));
            System.setProperty("http.proxyDomain", prop.get("http.proxyDomain"));
        }
    }

    /**
     * Reads only the first row of AM_ProxyServerConfig. A null or empty user reads without the
     * AMUSERNAME filter. No row gives an empty table, which enableProxySettings treats as no
     * proxy.
     */
    public static Hashtable<String, String> getProxyProperties(String user) {
        Hashtable<String, String> toRet = new Hashtable<>();
        String query = "select PROXYHOST, PROXYPORT,PROXYUSERNAME," + DBQueryUtil.decodeBytes("PROXYPASSWORD") + " from AM_ProxyServerConfig";
        boolean filterByUser = user != null && !user.equals("");
        if (filterByUser) {
            query = query + " WHERE AMUSERNAME=?";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement(query);
            if (filterByUser) {
                ps.setString(1, user);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String host = rs.getString(1);
                String port = rs.getString(2);
                String userNameWithDomainName = rs.getString(3);
                int length = userNameWithDomainName.length();
                String userName = "", domainName = "";
                int index = -1;
                // The user name may carry a domain prefix in the form DOMAIN\\user
                if ((index = userNameWithDomainName.indexOf("\\")) != -1) {
                    domainName = userNameWithDomainName.substring(0, index);
                    userName = userNameWithDomainName.substring(index + 1, length);
                }
                // The decoded password bytes become a String in the platform default charset.
                String password = new String(rs.getBytes(4));


                toRet.put("http.proxyHost", host);
                toRet.put("http.proxyPort", port);
                toRet.put("http.proxyUser", userName);
                toRet.put("http.proxyPassword", password);
                toRet.put("http.proxyDomain", domainName);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Returns the first matching id as the text of a long, or null when there is no row or on
     * error.
     */
    public static String getResourceIdForResourceName(String resourceName) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceName);
            rs = ps.executeQuery();
            if (rs.next()) {
                toRet = String.valueOf(rs.getLong(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toRet;
    }

    public static String getResourceIdForResourceNameAndType(String resourceName, String type) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceName);
            ps.setString(2, type);
            rs = ps.executeQuery();
            if (rs.next()) {
                toRet = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toRet;
    }

    /**
     * When isCaseSensitive is true, both sides are lowercased, so the match ignores case. When it
     * is false, the match is exact. The first row's id is returned, or null.
     */
    public static String getResourceIdForResourceName(String resourceName, boolean isCaseSensitive) {
        String toRet = null;
        String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
        if (isCaseSensitive) {
            query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE LOWER(RESOURCENAME)=LOWER(?)";
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, resourceName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                toRet = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }

    /**
     * Input maps a parent resource id to its child ids. The output maps each parent's resource
     * name to a list of child {Name, Type} maps. It also holds NameVsResourceID (name to id) and
     * MonitorGrpAndSubGroupList (names of HAI rows). Empty input returns an empty table without
     * those two keys.
     */
    public static Hashtable getResourceNamesAndType(Hashtable<String, ArrayList<String>> parentChildResourceEntry) {
        Hashtable toRet = new Hashtable();
        Properties nameVsIDMapper = new Properties();
        ArrayList<String> grpList = new ArrayList<>();
        ResultSet rs = null;
        if (parentChildResourceEntry.isEmpty()) {
            return toRet;
        }
        HashMap<String, HashMap<String, String>> resourceMap = new HashMap<>();
        ArrayList<String> resourceList = new ArrayList<>();
        Enumeration<String> enu = parentChildResourceEntry.keys();
        // Collects each id once across parents and children, so the IN list has no duplicates.
        while (enu.hasMoreElements()) {
            String key = enu.nextElement();
            if (!resourceList.contains(key)) {
                resourceList.add(key);
            }
            ArrayList<String> list = parentChildResourceEntry.get(key);
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i);
                if (!resourceList.contains(id)) {
                    resourceList.add(id);
                }
            }
        }
        ArrayList<String> resourceIdList = new ArrayList<>();
        for (String id : resourceList) {
            // Every id goes through AMSecurityUtil.parseLong before being inlined into the IN
            // list.
            resourceIdList.add(String.valueOf(AMSecurityUtil.parseLong(id)));
        }
        String resourceIds = convertArrayToString(resourceIdList);
        resourceList = null;
        // A null result means no ids, in which case the query is skipped and resourceMap stays
        // empty.
        if (resourceIds != null) {
            String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (" + resourceIds + ")";
            try {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt(query);
                ArrayList<HashMap<String, String>> list = null;
                while (rs.next()) {
                    String resourceID = rs.getString(1);
                    String resourceName = rs.getString(2);
                    String type = rs.getString(3);
                    if (!resourceMap.containsKey(resourceID)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Name", resourceName);
                        map.put("Type", type);
                        resourceMap.put(resourceID, map);
                    }
                    if (!nameVsIDMapper.contains(resourceName)) {
                        nameVsIDMapper.setProperty(resourceName, resourceID);
                    }
                    // Only rows of type HAI are listed as groups, each name once.
                    if (!grpList.contains(resourceName) && type.equals("HAI")) {
                        grpList.add(resourceName);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
        }
        Enumeration<String> enu1 = parentChildResourceEntry.keys();
        while (enu1.hasMoreElements()) {
            String key = enu1.nextElement();
            ArrayList<String> resList = parentChildResourceEntry.get(key);
            String resourceName = resourceMap.get(key).get("Name");
            for (int i = 0; i < resList.size(); i++) {
                String resId = resList.get(i);
                ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) toRet.get(resourceName);
                if (list == null) {
                    list = new ArrayList<>();
                    toRet.put(resourceName, list);
                }
                list.add(resourceMap.get(resId));
            }
        }
        toRet.put("NameVsResourceID", nameVsIDMapper);
        toRet.put("MonitorGrpAndSubGroupList", grpList);
        AMLog.debug("toRet =============== " + toRet);
        return toRet;
    }

    /**
     * Joins the entries with commas, for example ["3","7"] gives "3,7". An empty list gives null,
     * not an empty string.
     */
    public static String convertArrayToString(ArrayList<String> resourceList) {
        String toRet = null;
        for (String resource : resourceList) {
            if (toRet == null) {
                toRet = resource;
            } else {
                toRet = toRet + "," + resource;
            }
        }
        return toRet;
    }

    /**
     * Looks up the numeric type id of MongoDB, then reads bvresourceid from that type's AM_ARGS
     * table. Returns null when the type or the row is missing.
     */
    public static String getMongoDBFlashViewID(String resourceid) {
        String bvresID = null;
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
            if (resTypeId != -1) {
                // The id is passed through AMSecurityUtil.parseLong before being inlined.
                String q2 = "select bvresourceid from AM_ARGS_" + resTypeId + " where RESOURCEID = " + AMSecurityUtil.parseLong(resourceid);
                AMLog.debug("query 2 = " + q2);
                rs2 = AMConnectionPool.executeQueryStmt(q2);
                if (rs2.next()) {
                    bvresID = rs2.getString(1);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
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
        AMLog.debug("bvresid = " + bvresID);
        return bvresID;
    }

    /**
     * Compares hostname and port literally, with no address resolution. The loop keeps going, so
     * the last matching row's id wins.
     */
    public static String getResourceId(String host, String port, String type) {
        String resId = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        Integer typeId = null;
        try {
            query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, type);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                typeId = rs.getInt("TYPEID");
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            query = "select arg.RESOURCEID,arg.hostname,arg.port from AM_ARGS_" + typeId + " arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                if (rs.getString("hostname").equals(host) && rs.getString("port").equals(port)) {
                    resId = rs.getString("RESOURCEID");
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resId;
    }
}
