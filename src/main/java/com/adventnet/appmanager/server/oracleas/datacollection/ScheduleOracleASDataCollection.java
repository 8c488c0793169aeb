/*
 * Implements the AMDCInf hooks for Oracle Application Server monitors: starting scheduled data
 * collection, answering the authentication check, and deleting a monitor along with its child
 * records. Scheduling waits until the framework has registered collect data for the resource,
 * applies the poll interval, sets DCSTARTED=2 on the managed object row and hands the collect data
 * to the scheduler. Each deletion first gathers dependent ids through AM_PARENTCHILDMAPPER and the
 * EAR, WAR, servlet and EJB tables. It then deletes performance rows before the structure rows
 * their joins pass through, and removes mapping rows last so every join still resolves.
 * getCondition builds the IN clause both deletions use for the mapping rows.
 */
package com.adventnet.appmanager.server.oracleas.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds no fields, so every call works only from its arguments, the database and the framework
 * APIs it looks up.
 */
public class ScheduleOracleASDataCollection implements AMDCInf
{


    public ScheduleOracleASDataCollection()
    {
        super();
    }

    /**
     * Expects "name" (the resource name) and "pollinterval" (a decimal integer) in pp. Parsing
     * happens before any try block, so a missing or non-numeric interval throws
     * NumberFormatException to the caller instead of returning false. Returns true once scheduling
     * succeeds, and false if the status update, the second lookup or the scheduling call throws.
     */
    public boolean ScheduleDataCollection(Properties pp)
    {

        int poll = Integer.parseInt(pp.getProperty("pollinterval"));

        String name = pp.getProperty("name");
        ApplnDataCollectionAPI applndataapi =(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");           
        ResourceConfig col = null;
        // wait until the collect data for this resource is available
        while (col == null)
        {
            try
            {
                // Polls every 300 ms; a lookup that throws is logged as fatal and the loop tries
                // again. The method moves on only after getCollectData yields a non-null
                // ResourceConfig for this name and the ORACLEAS type.
                Thread.sleep(300);
                col = (ResourceConfig) applndataapi.getCollectData(name, "ORACLEAS");
            }
            catch (Exception e)
            {
                AMLog.fatal("ORACLEAS : Collect Data is not added for this resource:" + name, e);
            }
        }
        // Runs after the wait and outside the try block, so the poll interval from pp is applied
        // to the registered collect data before the status update and scheduling.
        AMDataCollectionHandler.getInstance().updateCollectData(name, "ORACLEAS", poll, true);
        try
        {
            // Marks the managed object row with DCSTARTED=2, using the resource id read from the
            // ResourceConfig found above.
            AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+ col.getresourceID()+"'");

            // Looked up again after the poll interval update, then passed to the scheduler as a
            // CollectData.
            CollectData collectData = applndataapi.getCollectData(name, "ORACLEAS");
            AMDataCollectionHandler.scheduleDataCollection(collectData, true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            AMLog.fatal("ORACLEAS : Datacollection scheduling failed for " + name, ex);
            return false;
        }

        AMLog.debug("ORACLEAS : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Removes the Oracle AS monitor with id resid: its child rows, performance data, mapping rows,
     * framework collect data, topology object and managed objects; prop is not read. Returns false
     * without deleting anything when no AM_ManagedObject row has that id. Also returns false when
     * any step throws; steps that already ran are not undone here.
     */
    public boolean deleteDataCollection(int resid, Properties prop)
    {
        boolean toret = true;
        Statement s =null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        ResultSet rs4 = null;
        ResultSet rs5 = null;

        try
        {
              // Stopping the monitoring
            TopoAPI tapi = null;
            String resname =null;
            String query = "select resourcename from AM_ManagedObject where resourceid="+resid;
            rs = AMConnectionPool.executeQueryStmt(query);

            if(rs.next()){
                resname = rs.getString("resourcename");              
            }else {
                return false;
            }            
            // parent collects ids whose rows as PARENTID in AM_PARENTCHILDMAPPER are deleted at
            // the end, and delmos collects every managed object id handed to deleteMO. Both lists
            // start with the monitor itself.
            ArrayList parent = new ArrayList();
            parent.add(String.valueOf(resid));
            Vector delmos = new Vector();
            delmos.addElement(String.valueOf(resid));
            //getting childres....

          
           
            query = "select servlet.id as id from AM_WAR war,AM_Servlet servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid;
            // Servlets are reached through three levels: the monitor's mapper children own EARs,
            // EARs own WARs, and WARs own servlets. For example, with a mapping 100 -> 200, an EAR
            // whose parentid is 200, a WAR under that EAR and a servlet under the WAR, the
            // servlet's id is added to delmos.
            rs1 = AMConnectionPool.executeQueryStmt(query);
            while(rs1.next()){
               delmos.addElement(rs1.getString("id"));
            }
             query = "select war.warid as id from AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid;
            rs2 = AMConnectionPool.executeQueryStmt(query);
            while(rs2.next()){
                // WAR ids also go into parent, so any mapping rows that list a WAR as their parent
                // are removed as well.
                String warid = String.valueOf(rs2.getLong("id"));
                delmos.addElement(warid);
                parent.add(warid);
            }
             query = "select ejb.ejbid as id from AM_EJB ejb,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid;
            rs3 = AMConnectionPool.executeQueryStmt(query);
            while(rs3.next()){
                delmos.addElement(rs3.getString("id"));
            }            

             // JMS destinations sit two mapping levels below the monitor (monitor -> child ->
             // destination) and are kept only when their type is JMSDestination.
             query ="select d1.resourceid from AM_ManagedObject d1,AM_PARENTCHILDMAPPER p1,AM_PARENTCHILDMAPPER p2 where d1.resourceid=p1.childid and p1.parentid=p2.childid and p2.parentid="+resid+" and d1.type='JMSDestination'";
            rs4 = AMConnectionPool.executeQueryStmt(query);
            while(rs4.next()){
                 delmos.addElement(rs4.getString("resourceid"));
            }
            // Direct mapper children of any type go into both lists; this is the level that owns
            // the EARs and the JVM, process and JMS data.
            query = "select mo.resourceid as id from AM_ManagedObject mo,AM_PARENTCHILDMAPPER pcm where pcm.childid=mo.resourceid and pcm.parentid="+resid;
            rs5 = AMConnectionPool.executeQueryStmt(query);
            while(rs5.next()){
                String processid = String.valueOf(rs5.getLong("id"));
                delmos.addElement(processid);
                parent.add(processid);
            }


            // All table deletes run as one JDBC batch on a statement from a pooled connection.
            // Order matters because each delete finds its rows by joining through AM_Servlet,
            // AM_WAR, AM_EAR and AM_PARENTCHILDMAPPER, so data rows go before the structure rows
            // those joins need, and EARs go last in that chain.
            s =AMConnectionPool.getConnection().createStatement();
            // Outside PostgreSQL the multi-table form "delete T from T, ..." is used; PostgreSQL
            // takes "delete from T using ..." instead. Both branches delete the same tables in the
            // same order.
            if (!DBQueryUtil.isPgsql()) {
                s.addBatch("delete AM_OAS_ServletData from AM_OAS_ServletData,AM_WAR war,AM_Servlet servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_ServletData.resourceid=servlet.id and servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete AM_Servlet from AM_WAR war,AM_Servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_Servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete AM_OAS_WebAppData from AM_OAS_WebAppData,AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_WebAppData.resourceid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete AM_WAR from AM_WAR,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_WAR.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete AM_OAS_EJBData from AM_OAS_EJBData,AM_EJB ejb,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_EJBData.resourceid=ejb.ejbid and ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete AM_EJB from AM_EJB,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_EJB.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete AM_EAR from AM_EAR,AM_PARENTCHILDMAPPER pcm where AM_EAR.parentid=pcm.childid and pcm.parentid="+resid);
                // Response stats are keyed by the monitor's own id, so no join is needed.
                s.addBatch("delete AM_TOMCATRESPONSESTATS from AM_TOMCATRESPONSESTATS where resourceid="+resid);
                s.addBatch("delete AM_OAS_JVMData from AM_OAS_JVMData,AM_PARENTCHILDMAPPER pcm where AM_OAS_JVMData.resourceid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete AM_OAS_ProcessData from AM_OAS_ProcessData,AM_PARENTCHILDMAPPER pcm where AM_OAS_ProcessData.resourceid=pcm.childid and pcm.parentid="+resid);
                // JMS data is matched two mapping levels down, the same path used above to collect
                // JMSDestination ids.
                s.addBatch("delete AM_OAS_JMSData from AM_OAS_JMSData,AM_PARENTCHILDMAPPER p1,AM_PARENTCHILDMAPPER p2 where AM_OAS_JMSData.resourceid=p1.childid and p1.parentid=p2.childid and p2.parentid="+resid);
            }
            else {
                 s.addBatch("delete from AM_OAS_ServletData using AM_WAR war,AM_Servlet servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_ServletData.resourceid=servlet.id and servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_Servlet using AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_Servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_OAS_WebAppData using AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_WebAppData.resourceid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_WAR using AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_WAR.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_OAS_EJBData using AM_EJB ejb,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_EJBData.resourceid=ejb.ejbid and ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_EJB using AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_EJB.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_EAR using AM_PARENTCHILDMAPPER pcm where AM_EAR.parentid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_TOMCATRESPONSESTATS where resourceid="+resid);
                s.addBatch("delete from AM_OAS_JVMData using AM_PARENTCHILDMAPPER pcm where AM_OAS_JVMData.resourceid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_OAS_ProcessData using AM_PARENTCHILDMAPPER pcm where AM_OAS_ProcessData.resourceid=pcm.childid and pcm.parentid="+resid);
                s.addBatch("delete from AM_OAS_JMSData using AM_PARENTCHILDMAPPER p1,AM_PARENTCHILDMAPPER p2 where AM_OAS_JMSData.resourceid=p1.childid and p1.parentid=p2.childid and p2.parentid="+resid);
        
            }
            // If the batch throws, the catch returns false and leaves the mapping rows, collect
            // data and topology object in place.
            s.executeBatch();           
            // Mapping rows are deleted only after the batch, because every batched delete finds
            // its rows through them. For example, parent = [100, 301, 200] gives "PARENTID in
            // (100,301,200)".
            query = "delete from AM_PARENTCHILDMAPPER where "+getCondition("PARENTID",parent);
            AMConnectionPool.executeUpdateStmt(query);
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            // Removes the framework's collect data under the resource name read at the start, with
            // the same ORACLEAS type used when scheduling.
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname, "ORACLEAS");
            InetService mo = (InetService) tapi.getByName(resname);
           
            // A monitor with no topology object is skipped here, not treated as an error.
            if (mo != null)
            {
                tapi.deleteObject(mo, false, false);
            }
            // Receives the monitor id together with every child id gathered by the five queries.
            DataCollectionControllerUtil.deleteMO(String.valueOf(resid), delmos, true);
        }catch (Exception ex){
            toret=false;
            ex.printStackTrace();
        } finally  {
            // Each result set and the batch statement are closed whether or not an exception
            // occurred; the early return for an unknown id also passes through here.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(rs1);
            AMConnectionPool.closeResultSet(rs2);
            AMConnectionPool.closeResultSet(rs3);
            AMConnectionPool.closeResultSet(rs4);
            AMConnectionPool.closeResultSet(rs5);
            AMConnectionPool.closeStatement(s);
        }
        return toret;

    }


    /**
     * Removes the EARs, WARs, servlets, EJBs and performance data that hang off an OPMN-level
     * resource. Unlike deleteDataCollection, its joins match pcm.childid against the id, so the
     * EARs found are those whose parentid equals opmnresid, provided opmnresid appears as a child
     * in some mapping row. Each delete runs as its own update rather than in a batch, and no
     * topology object or collect data is removed here.
     */
    public static boolean deleteOpmnDataCollection(long opmnresid) {
        boolean toret = true;
        ResultSet rs = null;
        try
        {
            
            ArrayList parent = new ArrayList();
            parent.add(String.valueOf(opmnresid));
            Vector delmos = new Vector();
            delmos.addElement(String.valueOf(opmnresid));
            //getting childres....

            String query = "select servlet.id as id from AM_WAR war,AM_Servlet servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid;
            // One ResultSet variable is reused: each result is closed through closeStatement
            // before the next query replaces it, and the finally block closes only the last one.
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
               delmos.addElement(rs.getString("id"));
            }
            AMConnectionPool.closeStatement(rs);
             query = "select war.warid as id from AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String warid = String.valueOf(rs.getLong("id"));
                delmos.addElement(warid);
                parent.add(warid);
            }
            AMConnectionPool.closeStatement(rs);
             query = "select ejb.ejbid as id from AM_EJB ejb,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                delmos.addElement(rs.getString("id"));
            }
            AMConnectionPool.closeStatement(rs);

             // p2 only requires the OPMN id to appear as a child somewhere, and p1 then picks that
             // id's direct children, keeping those of type JMSDestination.
             query ="select d1.resourceid from AM_ManagedObject d1,AM_PARENTCHILDMAPPER p1,AM_PARENTCHILDMAPPER p2 where d1.resourceid=p1.childid and p1.parentid=p2.childid and p2.childid="+opmnresid+" and d1.type='JMSDestination'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                 delmos.addElement(rs.getString("resourceid"));
            }
            AMConnectionPool.closeStatement(rs);
            // Both conditions pin pcm.childid, so this selects the OPMN id itself, once per
            // mapping row that names it as a child, and adds it again to both lists. A repeated
            // value in an IN list matches the same rows.
            query = "select mo.resourceid as id from AM_ManagedObject mo,AM_PARENTCHILDMAPPER pcm where pcm.childid=mo.resourceid and pcm.childid="+opmnresid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String processid = String.valueOf(rs.getLong("id"));
                delmos.addElement(processid);
                parent.add(processid);
            }
            AMConnectionPool.closeStatement(rs);
            // Uses the same dialect split and delete order as deleteDataCollection;
            // AM_TOMCATRESPONSESTATS is not touched here.
            if (!DBQueryUtil.isPgsql()) {
                AMConnectionPool.executeUpdateStmt("delete AM_OAS_ServletData from AM_OAS_ServletData,AM_WAR war,AM_Servlet servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_ServletData.resourceid=servlet.id and servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_Servlet from AM_WAR war,AM_Servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_Servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_OAS_WebAppData from AM_OAS_WebAppData,AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_WebAppData.resourceid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_WAR from AM_WAR,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_WAR.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_OAS_EJBData from AM_OAS_EJBData,AM_EJB ejb,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_EJBData.resourceid=ejb.ejbid and ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_EJB from AM_EJB,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_EJB.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_EAR from AM_EAR,AM_PARENTCHILDMAPPER pcm where AM_EAR.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_OAS_JVMData from AM_OAS_JVMData,AM_PARENTCHILDMAPPER pcm where AM_OAS_JVMData.resourceid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_OAS_ProcessData from AM_OAS_ProcessData,AM_PARENTCHILDMAPPER pcm where AM_OAS_ProcessData.resourceid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete AM_OAS_JMSData from AM_OAS_JMSData,AM_PARENTCHILDMAPPER p1,AM_PARENTCHILDMAPPER p2 where AM_OAS_JMSData.resourceid=p1.childid and p1.parentid=p2.childid and p2.childid="+opmnresid);
            }else {
                AMConnectionPool.executeUpdateStmt("delete from AM_OAS_ServletData using AM_WAR as war,AM_Servlet as servlet,AM_EAR as ear,AM_PARENTCHILDMAPPER as pcm where AM_OAS_ServletData.resourceid=servlet.id and servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete  from AM_Servlet using AM_WAR as war,AM_EAR as ear,AM_PARENTCHILDMAPPER as pcm where AM_Servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete from AM_OAS_WebAppData using AM_WAR as war,AM_EAR as ear,AM_PARENTCHILDMAPPER as pcm where AM_OAS_WebAppData.resourceid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete from AM_WAR using AM_EAR as ear,AM_PARENTCHILDMAPPER as pcm where AM_WAR.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete from AM_OAS_EJBData using AM_EJB as ejb,AM_EAR as ear,AM_PARENTCHILDMAPPER as pcm where AM_OAS_EJBData.resourceid=ejb.ejbid and ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete from AM_EJB using AM_EAR as ear,AM_PARENTCHILDMAPPER as pcm where AM_EJB.parentid=ear.earid and ear.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete from AM_EAR using AM_PARENTCHILDMAPPER as pcm where AM_EAR.parentid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete from AM_OAS_JVMData using AM_PARENTCHILDMAPPER as pcm where AM_OAS_JVMData.resourceid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete from AM_OAS_ProcessData using AM_PARENTCHILDMAPPER pcm where AM_OAS_ProcessData.resourceid=pcm.childid and pcm.childid="+opmnresid);
                AMConnectionPool.executeUpdateStmt("delete  from AM_OAS_JMSData using AM_PARENTCHILDMAPPER as p1,AM_PARENTCHILDMAPPER as p2 where AM_OAS_JMSData.resourceid=p1.childid and p1.parentid=p2.childid and p2.childid="+opmnresid);
            }
            // Removes mapping rows whose parent is the OPMN id or any collected WAR id.
            query = "delete from AM_PARENTCHILDMAPPER where "+getCondition("PARENTID",parent);
            AMConnectionPool.executeUpdateStmt(query);
            // Removes the OPMN managed object along with every collected child id.
            DataCollectionControllerUtil.deleteMO(String.valueOf(opmnresid), delmos, true);

        }catch (Exception ex){
            toret=false;
            ex.printStackTrace();
        } finally  {
            // Closing runs in its own try, so a failure while closing is printed and does not
            // change the return value.
            try {
                if (rs != null) {
                AMConnectionPool.closeStatement(rs);
                }           
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toret;
    }



    /**
     * Builds "column in (a,b,...)" from the elements' string forms, appending a comma after each
     * element but the last and the closing parenthesis after the last. For example, column
     * "PARENTID" with [100, 301] gives "PARENTID in (100,301)". Values are inserted unquoted, so
     * they must be numeric ids. Both callers add their own resource id first, so the list they
     * pass is never empty.
     */
    public static String getCondition(String column,ArrayList v){

        StringBuffer condition = new StringBuffer(column+" in (");
        int size = v.size();
        for(int i=0;i<size;i++){
            if(i==size-1){
               condition = condition.append(v.get(i)+")");
            }else {
                condition = condition.append(v.get(i)+",");
            }
        }
        return condition.toString();
    }

    /**
     * Performs no check: prop is not read, and the result always carries authentication=passed
     * with a success message, so this step never reports a failure.
     */
    public java.util.Properties CheckAuthentication(java.util.Properties prop)
    {


        Properties toreturn = new Properties();


        toreturn.setProperty("authentication", "passed");
        toreturn.setProperty("error", "Monitoring Initiated Successfully.");

        return toreturn;
    }

   


}
