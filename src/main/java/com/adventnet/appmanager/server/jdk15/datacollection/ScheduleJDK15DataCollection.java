/*
 * Sets up, removes and tests a JDK 1.5 JMX monitor for the application data-collection framework.
 * ScheduleDataCollection waits for the framework's collect data for the monitor, applies the poll
 * interval, stores the JMX and JNDI connection details in AM_MX4J_EXT_INFO and AM_RESOURCECONFIG,
 * and then schedules collection. deleteDataCollection finds the monitor by resource ID, drops its
 * collect data, batch-deletes its rows and those of its child resources, and removes its dump
 * files and topology object. CheckAuthentication opens a JMX connector with the supplied host,
 * port and credentials and reports whether an MBean server connection could be obtained. The
 * methods share no fields, only database tables and framework singletons.
 */
package com.adventnet.appmanager.server.jdk15.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

public class ScheduleJDK15DataCollection implements AMDCInf {
    /**
     * Stores the connection details of the JDK1.5 monitor and schedules its data collection.
     * @param properties the monitor's configuration properties
     * @return boolean <code>true</code> on successful scheduling.
     */
    @Override
    public boolean ScheduleDataCollection(Properties properties) {
        // keep the password out of the log
        Properties loggable = (Properties) properties.clone();
        loggable.remove("password");
        print("Schedule properties "+loggable);
        ResourceConfig col = null;
        // A missing or non-numeric pollinterval throws here, before anything is logged as
        // scheduled or stored.
        int poll = Integer.parseInt(properties.getProperty("pollinterval"));
        String name = properties.getProperty("name");
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        // Waits until the framework has registered collect data for this monitor under the
        // "JDK1.5" type. There is no retry limit: exceptions are logged and the loop polls again
        // every 300 ms (the pause comes first, so a failed read waits too) until a valid
        // ResourceConfig is returned.
        while (!SecurityUtil.isValid(col)) {
            try {
                AMLog.debug("ScheduleJDK15DataCollection :: ScheduleDataCollection() :: Thread going to sleep for 300 ms");
                Thread.sleep(300);
                col = (ResourceConfig) api.getCollectData(name, "JDK1.5");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.fatal("ScheduleJDK15DataCollection :: Collect Data is not added for this resource:" + name,e);
            }
        }
        // The framework update call takes a list of resource IDs, so this monitor's single ID is
        // wrapped in one.
        ArrayList<String> resIds = new ArrayList<>();
        resIds.add(String.valueOf(col.getresourceID()));
        // Marks data collection as started for this monitor's resource ID before its collect data
        // is updated: an active entry is polled at once, and a poll that still reads DCSTARTED 1
        // skips the VM, thread and memory passes.
        DBUtil.updateDCStarted(2, resIds);
        //update the collect data with the configured poll interval.
        AMDataCollectionHandler.getInstance().updateCollectData(name, "JDK1.5", poll, true);
        // Defaults to false; when true, the connection details below are still written but the
        // final scheduling call is skipped.
        boolean updateOnlyCredentials = Boolean.parseBoolean(properties.getProperty("updateOnlyCredentials", "false"));        
        PreparedStatement ps = null;
        try {
            String resid = properties.getProperty("id");
            String jndiurl = properties.getProperty("jndiurl");
            String username = "";
            String password = "";
            if(SecurityUtil.isValid(properties.getProperty("username"))){
                username = properties.getProperty("username");
            }
            if(SecurityUtil.isValid(properties.getProperty("password"))){
                password = properties.getProperty("password");
            }
            String jmxurl = properties.getProperty("jmxurl");
            String query = null;
            // A usable jmxurl is upserted into AM_MX4J_EXT_INFO; otherwise any stored row for the
            // resource is deleted, so a cleared URL does not linger from an earlier configuration.
            if (SecurityUtil.isValid(jmxurl)) {
                java.sql.ResultSet rs = null;
                try {
                    // This lookup only decides between UPDATE and INSERT so that the resource
                    // keeps at most one JMXURL row.
                    ps = AMConnectionPool.getPreparedStatement("SELECT JMXURL FROM AM_MX4J_EXT_INFO WHERE RESOURCEID=?");
                    ps.setLong(1, Long.parseLong(resid));
                    rs = AMConnectionPool.executeQuery(ps);
                    if (rs.next()) {
                        query = "UPDATE AM_MX4J_EXT_INFO SET JMXURL=? WHERE RESOURCEID=?";
                    } else {
                        query = "INSERT INTO AM_MX4J_EXT_INFO (JMXURL, RESOURCEID) VALUES (?, ?)";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
                }
                // Both candidate statements take the URL first and the resource ID second, so the
                // same two bindings serve either one.
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, jmxurl);
                    ps.setLong(2, Long.parseLong(resid));
                    AMConnectionPool.executeUpdateStmt(ps);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            } else {
                try {
                    ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MX4J_EXT_INFO WHERE RESOURCEID=?");
                    ps.setLong(1, Long.parseLong(resid));
                    AMConnectionPool.executeUpdateStmt(ps);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            
            // The password placeholder is built by DBQueryUtil.encode, so the bound password
            // passes through the SQL that call returns rather than being stored as a bare value;
            // jndiurl goes into the DATABASENAME column.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RESOURCECONFIG SET DATABASENAME=?, USERNAME=?, PASSWORD="+ DBQueryUtil.encode("?") +" WHERE RESOURCEID=?");
            ps.setString(1, jndiurl);
            ps.setString(2, username);
            ps.setString(3, password);
            ps.setLong(4, Long.parseLong(resid));
            AMConnectionPool.executeUpdateStmt(ps);
            // The recorded copy of this update names only DATABASENAME and USERNAME, so the
            // password is not written to that file.
            EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RESOURCECONFIG SET DATABASENAME=?, USERNAME=? where RESOURCEID=?", new String[]{jndiurl, username, resid}, new String[]{"string", "string", "long"});
            if(!updateOnlyCredentials){
               // The collect data is read again here, after updateCollectData has run earlier in
               // this method, and that copy is the one handed to the scheduler.
               CollectData col1 = api.getCollectData(name, "JDK1.5");
               AMDataCollectionHandler.scheduleDataCollection(col1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("ScheduleJDK15DataCollection :: ScheduleDataCollection() :: Datacollection scheduling failed for " +name,e);
            // Any failure in the storage steps returns false, but the started flag and poll
            // interval set before the try block stay as they are.
            return false;
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
        AMLog.debug("ScheduleJDK15DataCollection :: ScheduleDataCollection() :: Datacollection scheduling completed for "+name);
        return true;
    }//end of schedule collect data.

    @Override
    public boolean deleteDataCollection(int resid, Properties properties) {
        boolean toret = true;
        java.sql.ResultSet rs = null;
        java.sql.Statement statement = null;
        try {
            String resname = null;
            String resType = null;
            // Returns false without deleting anything when no managed object has this ID; the name
            // and type read here drive the later framework and topology removals.
            String query = "SELECT RESOURCENAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID="+resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                resname = rs.getString("resourcename");
                resType = rs.getString("type");
            } else {
                return false;
            }
            // Collect data is keyed by monitor name and the "JDK1.5" type, the same key
            // ScheduleDataCollection polls for.
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname, "JDK1.5");

            // All deletes are queued on one statement and sent together by executeBatch further
            // down; nothing is removed from these tables until then.
            statement = AMConnectionPool.getConnection().createStatement();

            //delete all configuration information from appmanager jdk1.5 tables
            statement.addBatch("delete from AM_RESOURCECONFIG where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_OSINFO where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_VMINFO where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_THREADINFO where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_MEMORYINFO where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_HEAPMEMORYINFO where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_NONHEAPMEMORYINFO where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_HEAPMEMORYINFO_EXT where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_NONHEAPMEMORYINFO_EXT where resourceid=" + resid);
            statement.addBatch("delete from AM_CONFIGURATION_INFO where resourceid=" + resid);
            statement.addBatch("delete from AM_JDK15_GCINFO where resourceid=" + resid);
            statement.addBatch("delete from AM_MX4J_EXT_INFO where resourceid=" + resid);
            
            // Worked out from the type before the rows go, and passed on to deleteMO to steer how
            // the managed object is removed.
            boolean isMonitorDeleted = DBUtil.isValidMonitorType(resType);

            // Child resources keep their own managed-object rows and before/after-GC memory rows,
            // so each child ID gets five deletes of its own.
            ArrayList childResourceIds =  DBUtil.getChildIdsFromParentChildMapper(resid);

            for (Object childResourceId : childResourceIds) {
                String cresID = (String) childResourceId;
                statement.addBatch("delete from AM_ManagedObject where RESOURCEID="+cresID);
                statement.addBatch("delete from AM_JDK15_HEAPMEMORYINFO_BGC where RESOURCEID=" + cresID);
                statement.addBatch("delete from AM_JDK15_NONHEAPMEMORYINFO_BGC where RESOURCEID=" + cresID);
                statement.addBatch("delete from AM_JDK15_HEAPMEMORYINFO_AGC where RESOURCEID=" + cresID);
                statement.addBatch("delete from AM_JDK15_NONHEAPMEMORYINFO_AGC where RESOURCEID=" + cresID);
            }
            // Dump files are deleted at once, before the queued table deletes run, so they are
            // gone even if the batch later fails.
            com.adventnet.appmanager.jmx.JDK15Util.deleteDumpFiles(resid, AMSecurityUtil.AMFolders.JREMONITOR_THREADUMP_FOLDER);
            statement.addBatch("delete from AM_MONITOR_DEBUG_INFO where RESOURCEID=" + resid);
            statement.executeBatch();
            EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_RESOURCECONFIG WHERE RESOURCEID=?", new String[]{String.valueOf(resid)}, new String[]{"long"});

            // deleteMO takes the IDs to remove as a Vector, here holding only this monitor's ID.
            Vector todel = new Vector();
            todel.addElement(String.valueOf(resid));
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            // The topology object is found by the resource name read earlier and deleted only when
            // it exists.
            InetService mo = (InetService) tapi.getByName(resname);
            if (SecurityUtil.isValid(mo)) {
                tapi.deleteObject(mo, false, false);
            }
            com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil.deleteMO(String.valueOf(resid), todel, true, isMonitorDeleted);
        } catch (Exception ex) {
            AMLog.fatal("ScheduleJDK15DataCollection :: deleteDataCollection() :: Exception while deleting JDK1.5 monitor", ex);
            toret = false;
        } finally {
            // The result set and batch statement are closed here whether the method returned
            // early, failed or finished.
            AMConnectionPool.closeResultSet(rs);
            if (SecurityUtil.isValid(statement)) {
                try {
                    statement.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return toret;
    }//end of delete collect data.

    @Override
    public java.util.Properties CheckAuthentication(java.util.Properties properties) {
        Properties toreturn = new Properties();
        Properties props = new Properties();

        // Credentials default to empty strings when absent, and host stays null.
        String username = "", password = "", jmxurl = "", host = null;
        String authentication = "passed";
        String availmess = "Monitoring Initiated Successfully.";
        HashMap hr = new HashMap();
        long s = System.currentTimeMillis();
        JMXConnector con = null;
        MBeanServerConnection server = null;
        try {
            if (properties.getProperty("username") != null) {
                username = properties.getProperty("username");
            }
            if (properties.getProperty("password") != null) {
                password = properties.getProperty("password");
            }
            // The JMX URL is kept only when it is neither empty nor the text "null"
            // (case-insensitive); otherwise it stays empty.
            if (properties.getProperty("jmxurl") != null && !"".equalsIgnoreCase(properties.getProperty("jmxurl")) && !"null".equalsIgnoreCase(properties.getProperty("jmxurl"))) {
                jmxurl = properties.getProperty("jmxurl");
            }
            // HOST and PORT come from properties separate from the ones read above; a bad port
            // number or a failed connection is caught and leaves con null.
            con = com.adventnet.appmanager.jmx.JDK15Util.getJMXConnector(properties.getProperty("HOST"), Integer.parseInt(properties.getProperty("PORT")), username, password, properties.getProperty("jndiurl"), jmxurl);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null connector marks the test failed; the call below then throws on the null
            // connector, and the outer catch swallows that, leaving the failed result already set.
            if (con == null) {
                authentication = "failed";
                availmess = FormatUtil.getString("am.webclient.hostdiscovery.testcredential.failed");
            }
            try {
                server = con.getMBeanServerConnection();
            } catch (IOException ex) {
                AMLog.fatal("Exception while getting the MBean server reference", ex);
            }
            // An IOException from the call above leaves server null, which is also reported as
            // failed.
            if (server == null) {
                authentication = "failed";
                availmess = FormatUtil.getString("am.webclient.hostdiscovery.testcredential.failed");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // The connector is closed in every case, since the test only checks that a server
            // connection could be made.
            try {
                if (con != null) {
                    con.close();
                }
            } catch (IOException ex) {
                AMLog.fatal("Exception closing JDK1.5 JMX Connector ", ex);
            }
        }
        // The error key carries the success text when authentication passed and the localized
        // failure text otherwise.
        toreturn.setProperty("authentication", authentication);
        toreturn.setProperty("error", availmess);
        return toreturn;
    }

    /**
     * Prefixes debug messages with the class name so the scheduling log lines can be traced to
     * this monitor type.
     */
    private void print(String msg) {
        AMLog.debug("ScheduleJDK15DataCollection : " + msg);
    }
} // end of Class.
