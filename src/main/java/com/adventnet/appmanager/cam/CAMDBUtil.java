package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.CAMServerDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The database side of the CAM (JMX / SNMP / custom application) data collection. The queries shared with the
 * CAM screens live in CAMServerDBUtil (the same class under its other name), whose static members are reachable
 * through this class; here are the members only the data collection uses.
 */
public class CAMDBUtil extends CAMServerDBUtil {

    /**
     * The connection details of a CAM monitor: RESOURCEID, RESOURCENAME, TYPE, TARGETNAME, PORTNO, PROTOCOLVERSION,
     * POLLINTERVAL, USERNAME, PASSWORD, sslenabled, and the JNDIPATH and JMXURL that addExtraMX4JInfo keeps for a JMX
     * agent (each only when set).
     */
    public static Map getAMMOInfo(int resourceID) throws Exception {
        // Left joins keep the row when the resource lacks InetService, config, auth or MX4J rows.
        // Those columns come back null and are left out of the map.
        String qry = "SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE, " //No I18N
                + "InetService.TARGETNAME, InetService.PORTNO, InetService.PROTOCOLVERSION, ManagedObject.POLLINTERVAL, " //No I18N
                + "AM_RESOURCECONFIG.USERNAME, " + DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD") + " as PASSWORD, " //No I18N
                + "AM_JBOSS_AUTHINFO.sslenabled as SSLENABLED, AM_MX4J_EXT_INFO.JNDIURL as JNDIPATH, AM_MX4J_EXT_INFO.JMXURL " //No I18N
                + "from AM_ManagedObject left join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME " //No I18N
                + "left join ManagedObject on ManagedObject.NAME=AM_ManagedObject.RESOURCENAME " //No I18N
                + "left join AM_RESOURCECONFIG on AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID " //No I18N
                + "left join AM_JBOSS_AUTHINFO on AM_JBOSS_AUTHINFO.RESOURCEID=AM_ManagedObject.RESOURCEID " //No I18N
                + "left join AM_MX4J_EXT_INFO on AM_MX4J_EXT_INFO.RESOURCEID=AM_ManagedObject.RESOURCEID " //No I18N
                + "where AM_ManagedObject.RESOURCEID=?"; //No I18N
        // The keys must stay in the order of the selected columns, because column i + 1 is read
        // under keys[i].
        String[] keys = {"RESOURCEID", "RESOURCENAME", "TYPE", "TARGETNAME", "PORTNO", "PROTOCOLVERSION", "POLLINTERVAL", //No I18N
                "USERNAME", "PASSWORD", "sslenabled", "JNDIPATH", "JMXURL"}; //No I18N
        Map info = new HashMap();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setInt(1, resourceID);
            rs = ps.executeQuery();
            // A resource that does not exist gives an empty map, which CAMJob takes as its signal
            // to stop.
            if (rs.next()) {
                for (int i = 0; i < keys.length; i++) {
                    String value;
                    if ("PASSWORD".equals(keys[i])) { //No I18N
                        // The password is read as bytes, decoded in SQL by decodeBytes, and turned
                        // into a String with the platform default charset.
                        byte[] bytes = rs.getBytes(i + 1);
                        value = bytes == null ? null : new String(bytes);
                    } else {
                        value = rs.getString(i + 1);
                    }
                    if (value != null) {
                        info.put(keys[i], value);
                    }
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return info;
    }

    /** The ids (as strings) of the JMX notification profiles registered on the agent resourceID. */
    public static ArrayList getJMXNotificationListenersForResource(int resourceID) throws Exception {
        // The ids are kept as strings, whatever the column type.
        ArrayList ids = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select ID from AM_JMXNOTIFICATION_PROFILES where MBEANRESOURCEID=?"); //No I18N
            ps.setInt(1, resourceID);
            rs = ps.executeQuery();
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ids;
    }

    /**
     * A custom application collects nothing from an agent: its attributes are those of other monitors, already in
     * the database. Its poll stores the availability (up) and the health (the worst open alarm severity of the
     * resource) at pollingTimeStamp.
     */
    public static void doDBBasedDataCollectionForResource(int resourceID, long pollingTimeStamp, Map moInfo) throws Exception {
        // Health is read before the insert, so it reflects the alarms open at poll time.
        int health = getMaxSeverity(resourceID);
        PreparedStatement ps = null;
        try {
            // The values bind by the column order of AM_ManagedObjectData: resource, 1 for up,
            // health, -1, then the poll time.
            ps = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectData values (?,?,?,?,?)"); //No I18N
            ps.setInt(1, resourceID);
            ps.setInt(2, 1);
            ps.setInt(3, health);
            ps.setLong(4, -1);
            ps.setLong(5, pollingTimeStamp);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
        }
        AMLog.debug("CAM : DB based data collection for custom application " + resourceID + " health " + health); //No I18N
    }

    /** Records that the column attribute columnAttributeID belongs to the table attribute tableAttributeID (once). */
    public static boolean mapTableAndColumn(int tableAttributeID, int columnAttributeID) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select COLUMNATTRIBUTEID from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID=? and COLUMNATTRIBUTEID=?"); //No I18N
            ps.setInt(1, tableAttributeID);
            ps.setInt(2, columnAttributeID);
            rs = ps.executeQuery();
            // The finally block closes the lookup before this return, and before the insert below
            // reuses ps.
            if (rs.next()) {
                return true;
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // The mapping is inserted only when the lookup found none. A failed insert throws to the
        // caller; otherwise the result is true either way.
        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_CAM_TABLE_COLUMN_MAPPER (TABLEATTRIBUTEID, COLUMNATTRIBUTEID) values (?,?)"); //No I18N
            ps.setInt(1, tableAttributeID);
            ps.setInt(2, columnAttributeID);
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
        }
        return true;
    }
}
