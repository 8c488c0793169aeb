/*
 * Handles web and mail server monitors: scheduling and authentication do nothing, and only
 * deletion does work. ScheduleDataCollection always returns true and CheckAuthentication returns
 * empty Properties. deleteDataCollection reads the name and type from AM_ManagedObject, deletes
 * AM_MailServerConfig rows when the type is "MAIL-server", then removes the topology object and
 * the managed object.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class ScheduleWebAndMailDataCollection implements AMDCInf {

   
    public ScheduleWebAndMailDataCollection() {
    }
    
    public boolean ScheduleDataCollection(Properties p) {
        
        return true;
    }
    
    /**
     * The returned Properties is empty and has no "authentication" key.
     */
    public Properties CheckAuthentication(Properties p) {
        Properties props=new Properties();
        return  props;
    }

    public boolean deleteDataCollection(int resourceid,Properties p) {
        TopoAPI tapi=null;
        String resourcename=p.getProperty("RESOURCENAME");
        String type=p.getProperty("RESOURCETYPE");
        String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;
        ResultSet rs=null;
        // Row values replace the property values; a missing row or a failed query returns false
        // before anything is deleted.
        try {
            rs=AMConnectionPool.executeQueryStmt(resourcedetails);
            if(rs.next()) {
                resourcename=rs.getString("RESOURCENAME");
                type=rs.getString("TYPE");
            }else{
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        	
        }
        try {
            tapi=(TopoAPI) NmsUtil.getAPI("TopoAPI");
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
		//If the monitor to be deleted is Mail server,then the AM_MailServerConfig table should be deleted
		boolean isMonitorDeleted = DBUtil.isValidMonitorType(type);
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		// An exact, case-sensitive match; only this type clears AM_MailServerConfig rows, and a
		// failure there is logged without stopping the deletion.
		if (type.equals("MAIL-server"))
		{
		    try{
			AMConnectionPool.executeUpdateStmt("delete from AM_MailServerConfig where RESID="+resourceid);
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
		try {
		    InetService mo = (InetService)tapi.getByName(resourcename);
		    if (mo != null ){
			tapi.deleteObject(mo,false,false);
		    }
		    // Returns deleteMO's result for the one-element id list; any exception in this step
		    // returns true.
		    return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true,isMonitorDeleted);
		}catch(Exception e){
		   e.printStackTrace();
		    return true;
		}    
	}
}
