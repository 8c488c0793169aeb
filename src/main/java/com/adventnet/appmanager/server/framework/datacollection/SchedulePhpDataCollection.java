/*
 * Schedules and removes data collection for PHP monitors. ScheduleDataCollection waits for the
 * resource to exist, stores its poll interval and sets DCSTARTED to 2 through NewMonitorUtil, and
 * it returns true whatever happens. CheckAuthentication makes no connection and always reports
 * passed. deleteDataCollection reads the name and type from AM_ManagedObject, then removes auth
 * info, framework collect data, PHP table rows, the topology object and the managed object, in
 * that order.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class SchedulePhpDataCollection implements AMDCInf {

    @Override
	public boolean ScheduleDataCollection(Properties p) {
        PreparedStatement ps = null;
		ResultSet  rs= null;
        try{
        String resourcename = null;
        String pollinterval= p.getProperty("pollinterval");
        String query = "select resourcename from AM_ManagedObject where resourceid=?";
        
        	ps = AMConnectionPool.getPreparedStatement(query);
            // A missing or non-numeric id is caught below, which skips the poll-interval update;
            // the DCSTARTED step still runs and logs its own parse failure.
            ps.setLong(1, Long.parseLong(p.getProperty("id")));
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
               resourcename = rs.getString(1);
               // Waits with no limit, checking every 500 ms until DBUtil reports the resource
               // exists, then stores the poll interval once.
               while(true){ 
            	   if(DBUtil.checkIfResourceExists(resourcename)) { 
                       DBUtil.updatePollInterval(pollinterval,resourcename);
                  break;
               }
               Thread.sleep(500);
             }
        }
        }catch(Exception e) {
            e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try{
        	// Runs even when the poll-interval step failed, since it sits in its own try.
        	NewMonitorUtil.updateDCStarted(2, Integer.parseInt(p.getProperty("id")));
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        // No failure above changes this result.
        return true;
    }
    
    @Override
	public Properties CheckAuthentication(Properties p) {
        // Only "authentication" is set; no "error" key is added.
        Properties props =new Properties();
        props.setProperty("authentication","passed");
        return props;
    }

    @Override
	public boolean deleteDataCollection(int resourceid,Properties p) {
        TopoAPI tapi =null;
		AMConnectionPool acp =AMConnectionPool.getInstance();
        String resourcename = p.getProperty("RESOURCENAME");
        String resourcetype = p.getProperty("RESOURCETYPE");
        ResultSet rs=null;
        String query = null;
        // Row values replace the property values; with no row the method returns false before
        // anything is deleted.
        query =  "select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID="+resourceid;
        try {
            rs = acp.executeQueryStmt(query);
            if(rs.next()) {
               resourcename = rs.getString("RESOURCENAME");
               resourcetype = rs.getString("TYPE");
            }else{
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }finally{
        	// Errors while closing the result set are swallowed.
        	try{
        		if(rs!=null) {
        			rs.close();
        		}
        	}catch(Exception e){
        		rs=null;
        	}
        }
        try{
        	// Runs before the TopoAPI lookup, so auth rows are removed even if the method then
        	// returns false.
        	query = "delete from AM_JBOSS_AUTHINFO where RESOURCEID="+resourceid;
                acp.executeUpdateStmt(query);
        }catch(Exception e){
        	e.printStackTrace();
        }
        try {
            tapi =(TopoAPI) NmsUtil.getAPI("TopoAPI");
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
       try {
            if (resourcename != null) {
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(
                        resourcename, "PHP");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            boolean isMonitorDeleted = DBUtil.isValidMonitorType(resourcetype);
            Vector v = new Vector();
            v.add(String.valueOf(resourceid));
        try{
        	  // Both PHP deletes share one try, so a failure on the first skips the second delete
        	  // and the success log.
        	  String del_query = "delete from AM_PHPPATH where resourceid=" + resourceid;
                  acp.executeUpdateStmt(del_query);
                  String del_query1 = "delete from AM_PHPDETAILS where resourceid=" + resourceid;
                  acp.executeUpdateStmt(del_query1);
                  AMLog.debug("Data related to PHP monitor "+ resourcename + "(" + resourceid + ")" + " deleted successfully.");
        }catch(Exception e) {
        	e.printStackTrace();
        }
        try {
            
            InetService mo = (InetService)tapi.getByName(resourcename);
            if (mo != null ){
                tapi.deleteObject(mo,false,false);
            }
            // The topology object is deleted only if found by name; the result of deleteMO is
            // returned, and any exception here returns true.
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true,isMonitorDeleted);
            
        }catch(Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
