package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfTablesImpl;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class NewMonitorUtil {

    public static int mocreate(String displayname, String resourcename, String type, int parentid, int dcStarted) {
        // Stays -1 if creation fails, and callers see -1 as the result.
        int resourceid = -1;
        AMLog.debug("Creating MO for " + (type == null ? "Script Monitor" : type) + " monitor with Resourcename: " + resourcename + " and Displayname : " + displayname);
        try {
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourcename);
            if (type == null) {
                ammo.setType("Script Monitor");
            } else {
                ammo.setType(type);
            }
            ammo.setDISPLAYNAME(displayname);

            /* Setting the Description for ManagedObject starts */
            if (resourcename.startsWith("/")) {
                int index = resourcename.lastIndexOf("/");
                // Keeps only the last path segment for the description, e.g. "/opt/mon/check.sh"
                // becomes "check.sh". The managed object already holds the full name.
                resourcename = resourcename.substring(index + 1);
            } else {
                // With no backslash, lastIndexOf gives -1 and substring(0) keeps the whole name.
                int index = resourcename.lastIndexOf("\\");
                resourcename = resourcename.substring(index + 1);
            }
            // The plugin text applies only in plugin mode to SSLCertificateMonitor names
            // containing " - Plugin".
            if (PluginUtil.isPlugin() && "SSLCertificateMonitor".equals(type) && displayname.contains(" - Plugin")) {
                ammo.setDESCRIPTION(type + " Monitoring: for " + resourcename + "-Plugin added from the OPM server.");
            } else if (type != null) {
                ammo.setDESCRIPTION(type + " Monitoring: for " + resourcename);
            } else {
                ammo.setDESCRIPTION("Script Monitoring: for " + resourcename);
            }
            /* Setting the Description for ManagedObject ends */
            ammo.setDCSTARTED(dcStarted);
            dao.create(ammo);

            /* Getting the resourceid of the newly created ManagedObject STARTS */
            resourceid = ammo.getRESOURCEID();
            /* Getting the resourceid of the newly created ManagedObject ENDS */

            /* Adding the dependency between AttributeId 6 or
             * AttributeId 10000003 and the newly created ManagedObject STARTS */
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            // SAP-CCMS always links to 10000003 and ignores parentid. Other types link to the
            // parent only when it is not -1.
            if ("SAP-CCMS".equals(type)) {
                adder.addDependentAttributes(10000003, resourceid);
            } else if (parentid != -1) {
                adder.addDependentAttributes(parentid, resourceid);
            }
            // Attribute 6 is added for every type, in addition to any parent link above.
            adder.addDependentAttributes(6, resourceid);
            /* Adding the dependency between Availability AttributeId  and the newly created
             * ManagedObject ENDS */
        } catch (SQLException exc) {
            exc.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Runs even when creation threw, so the resourceid check is what skips it after a failure.
        // Raw data tables are built only for the first monitor of a conf type.
        if (ConfMonitorConfiguration.getInstance().isConfMonitor(type) && !ConfMonitorConfiguration.isRawDataTableCreatedForType(type) && resourceid != -1) {
            AMLog.logCleanupInfo("NewMonitorUtil.mocreate :: Raw data table not found new monitor or first time monitor addition from that type. Proceeding to create tables for monitor type: " + type);
            ConfTablesImpl.checkRawDataTablesStatus(type, true);
        }
        return resourceid;
    }

    public static String getMonitorType(int resourceid) {
        String toreturn = "";
        ResultSet rs = null;
        try {
            // Only rows with AMCREATED 'YES' match. Returns "" when nothing matches or the query
            // fails.
            String qry = "select typename from AM_MONITOR_TYPES WHERE TYPEID=" + resourceid + " and AMCREATED='" + "YES" + "'";
            rs = AMConnectionPool.executeQueryStmt(qry);
            if (rs.next()) {
                toreturn = rs.getString(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toreturn;
    }

    public static String getKeyValue(String monType, String tableName) {
        // A null or empty table gives the type alone. Otherwise ("X", "T") gives "X#T".
        if(tableName == null || tableName.equals("")){
            return monType;
        }else
            return monType+"#"+tableName;
    }

    public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable) {
        // Delegates with isMigrationNeeded set to false.
        return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, false);
    }

    public static synchronized boolean insertTableAttributes(ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType, String archivalTable, boolean isMigrationNeeded) {
        // Delegates with an empty final argument.
        return insertTableAttributes(tableAttributes, tablename, resourceid, delimiter, mon_healthid, toappend, att_name_id_mapper, t_availId, t_hthId, monType, archivalTable, isMigrationNeeded, "");
    }

}
