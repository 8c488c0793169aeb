package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.MapViewServerUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import jdbc.CreateSchema;

/**
 * A monitor group's map view, made and removed by MGUtil and MapViewServerUtil on the schema of the
 * home's conf/DatabaseSchema.conf: the view, its user, a device per system monitor of the group, and
 * on the parent group's view a shortcut to a sub-group's view (the tables take the code's positional
 * inserts).
 */
class GroupMapViewTest
{
    @Test
    void aGroupAndItsSubGroupGetMapViewsWithTheirDevicesAndShortcutUntilRemoved() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();

        // The time offset is multiplied by 3, so runs a millisecond apart get disjoint blocks of
        // three IDs. For example, a remainder of 123456 gives group 910370368, sub 910370369 and
        // host 910370370.
        long group = 910000000L + (System.currentTimeMillis() % 1000000L) * 3, sub = group + 1, host = group + 2;
        String type = "MapViewTestHost" + group;
        // group % 100000000 fits an int: 910370368 gives 10370368. The per-run type name keeps
        // runs from colliding on RESOURCETYPE.
        update("insert into AM_ManagedResourceType (RESOURCETYPEID, RESOURCETYPE, RESOURCEGROUP, SUBGROUP, IMAGEPATH) values (?,?,'SYS',?,'/images/linux.gif')", (int) (group % 100000000L), type, type);
        // Both groups use type HAI. Only the host has the SYS type, so it is the only device
        // expected.
        addMonitor(group, "mvgroup" + group, "HAI");
        addMonitor(sub, "mvsub" + group, "HAI");
        addMonitor(host, "mvhost" + group, type);
        update("insert into AM_PARENTCHILDMAPPER (PARENTID, CHILDID) values (?,?)", group, sub);
        update("insert into AM_PARENTCHILDMAPPER (PARENTID, CHILDID) values (?,?)", sub, host);
        try
        {
            // The parent's view is made before the sub-group's. The shortcut checked below sits on
            // the parent's view.
            MGUtil.createMVForBsg(String.valueOf(group), "admin");
            MGUtil.createMVForBsg(String.valueOf(sub), "admin");

            String groupView = MGUtil.getMapViewIdForBSGId(String.valueOf(group));
            String subView = MGUtil.getMapViewIdForBSGId(String.valueOf(sub));
            assertNotNull(groupView);
            assertNotNull(subView);
            // A sub-group's view is named "<parent>_<sub>", here "mvgroup<id>_mvsub<id>".
            String subName = "mvgroup" + group + "_mvsub" + group; // a sub-group's view carries its parent's name
            assertEquals(Integer.parseInt(subView), MapViewServerUtil.getMapViewID(subName));
            assertEquals("admin", first("select USERNAME from MAPVIEWMAPPING where BSGID=?", sub));
            assertEquals("mvhost" + group, first("select DEVICENAME from MAPVIEWDEVICE where MAPVIEWID=? and DEVICEID=?", Long.parseLong(subView), host));
            assertEquals(subName, first("select SUBMAP from MAPVIEWSHORTCUT where MAPVIEWID=?", Long.parseLong(groupView)));

            // Deleting the sub-group's view must remove its devices and the parent's shortcut,
            // while leaving the parent's view in place.
            MapViewServerUtil.deleteMapView(subName);
            assertFalse(MapViewServerUtil.isMapViewExists(subName));
            assertEquals(null, first("select DEVICENAME from MAPVIEWDEVICE where MAPVIEWID=?", Long.parseLong(subView)));
            assertEquals(null, first("select SUBMAP from MAPVIEWSHORTCUT where MAPVIEWID=?", Long.parseLong(groupView)));
            assertTrue(MapViewServerUtil.isMapViewExists("mvgroup" + group));
        }
        finally
        {
            // Cleanup runs even after a failed assertion. The view goes before the rows it was
            // built from.
            MapViewServerUtil.deleteMapView("mvgroup" + group);
            update("delete from AM_PARENTCHILDMAPPER where PARENTID in (?,?)", group, sub);
            update("delete from AM_ManagedObject where RESOURCEID in (?,?,?)", group, sub, host);
            update("delete from AM_ManagedResourceType where RESOURCETYPE=?", type);
        }
    }

    private static void addMonitor(long id, String name, String type) throws Exception
    {
        update("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (?,?,?,?)", id, name, type, name);
    }

    private static String first(String sql, Object... values) throws Exception
    {
        // The statement is closed in finally, even when binding a value throws.
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql);
        ResultSet rs = null;
        try
        {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            rs = AMConnectionPool.executeQuery(ps);
            // Null is what the removal checks above compare against.
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void update(String sql, Object... values) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
