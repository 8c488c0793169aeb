package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class DataCollectionControllerUtil {
    private static Hashtable dcCount = new Hashtable();
    private static final int POLLING_RESTRICTION_TIME_IN_SECONDS = 60;
    private static int polling = 1;
    public static Set<String> activeTasks = new HashSet<String>();
    private static ArrayList maintenanceTable;
    private static Hashtable messageTable;
    private static boolean islocked = false;
    private static boolean availabilityUnderMaintenance = false;
    private static boolean healthUnderMaintenance = false;
    private static boolean alertsUnderMaintenance = false;
    private static String amHome = null;
    public static Hashtable resunderMaintenance;
    private static Hashtable messageTableForEndTime;
    
    static {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'");
            // A stored value of "0" is skipped so polling never becomes 0, which would make the
            // modulo in isFullDataCollection divide by zero. A non-numeric value throws, is
            // caught, and polling stays at 1.
            if (rs.next() && (!rs.getString(1).trim().equals("0"))) {
                polling = Integer.parseInt(rs.getString(1));
            }
        }
        catch (Exception exc) {
            AMLog.debug("PROBLEM IN GETTING THE POLL COUNT");
            exc.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        try {
            // Failure here is only logged, so the class still loads with the DBUtil node sets left
            // unchanged.
            DBUtil.setUnmanaged_nodes(getUnManagedNodes());
            DBUtil.setManaged_nodes(getManagedNodes());
        }
        catch (Exception exc1) {
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
            exc1.printStackTrace();
        }
        List<String> tasks = new ArrayList<String>();
        try {
            // Collects tasks tied to resources that still have an open downtime row (UPTIME=0) of
            // TYPE 3, so they can be rechecked at startup.
            rs = AMConnectionPool.executeQueryStmt("select distinct(TASKID) from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID in (select RESID from AM_MO_DowntimeData where TYPE=3 and UPTIME=0)");
            while(rs.next()){
            	tasks.add(String.valueOf(rs.getInt("TASKID")));
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        }
        try {
        	maintenanceTable = new ArrayList();
        	updateMaintenanceTable();
        	for(int i=0;i<tasks.size();i++){
        		String state = underMaintenanceTaskCheck(tasks.get(i), 0, 0);
        		// Only tasks whose check returns state "4" are put in activeTasks; any other state
        		// leaves the task out.
        		if("4".equalsIgnoreCase(state)){
        			activeTasks.add(tasks.get(i));  
        		}
        	}
        }catch(Exception e){
        	AMLog.debug("[DataCollectionControllerUtil][static block] Issue while initializing active tasks list on start up");
        }
        maintenanceTable = new ArrayList();
        messageTable = new Hashtable();
        islocked = false;
        availabilityUnderMaintenance = false;
        healthUnderMaintenance = false;
        alertsUnderMaintenance = false;
        amHome = System.getProperty("webnms.rootdir");
        resunderMaintenance = new Hashtable();
        messageTableForEndTime = new Hashtable();
    }

    public static void setMan_UnMan() {
        try {
            AMLog.debug("DataCollectionControllerUtil | setMan_UnMan() | Setting the Managed and UnManaged nodes");
            // If getUnManagedNodes throws, neither set is updated. If getManagedNodes throws, the
            // unmanaged set is already updated.
            setUnmanaged_nodes(getUnManagedNodes());
            setManaged_nodes(getManagedNodes());
        }
        catch (Exception exc1) {
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
            exc1.printStackTrace();
        } 
    }

    /**
     * Per-resource call counter; returns true on every polling-th call. With polling=3 a
     * resource's calls see counts 1,2,3,4,5,6, so only the 3rd and 6th return true. With polling=1
     * every call returns true.
     */
    public static boolean isFullDataCollection(String resid) {
        if (!dcCount.containsKey(resid)) {
            dcCount.put(resid, new Integer(1));
            if (polling == 1) return true;
        }

        int resid_value = ((Integer) dcCount.get(resid)).intValue();

        boolean to_return = false;
        if ((resid_value % polling) == 0) {
            to_return = true;
        }
        resid_value++;

        dcCount.put(resid, new Integer(resid_value));
        return to_return;
    }

    public static boolean isUnManaged(String resId) {
        if (DBUtil.isUnManaged(resId)) {
            String threadName = Thread.currentThread().getName();
            // Check for DC call to be made, if yes bypass the unmanage condition.
            // Only if monitor is unmanaged with suppress alerts, then allow manual data collection for the resource.
            // If suppress alerts is disabled, restrict manual data collection.
            // Manual data collection is also restricted when the edition restricts data collection.
            if(AMCacheHandler.isDataCollectionCall(resId, threadName) && DBUtil.isSuppressAlerts(resId) && !FreeEditionDetails.getFreeEditionDetails().isDataCollectionRestricted()) {
                // The cache entry is removed once used, so the next check for this resource does
                // not find it.
                AMCacheHandler.removeDcResourceIdVsThreadNameCache(resId);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    
    public static HashMap getManagedNodes() {
    	return getManagedNodes(null);
    }
    
    public static HashMap getManagedNodes(HttpServletRequest request) {
        HashMap managed = new HashMap();
        String resFilterCondn = "";
        // The MSP resource filter applies only when a request is given; without one, every
        // matching resource is returned.
        if(request != null && EnterpriseUtil.isIt360MSPEdition()) {
        	Vector resVector = EnterpriseUtil.filterResourceIds(request, true);
        	resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
        }
        // The left join plus "resid is null" keeps only resources with no row in
        // AM_UnManagedNodes. RESOURCETYPE is selected for ordering but not stored in the map.
        String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedResourceType.RESOURCETYPE from AM_ManagedObject left outer join AM_ManagedResourceType on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.resourceid where type in " + Constants.resourceTypes + " and AM_ManagedResourceType.RESOURCETYPE!='HAI' and  AM_UnManagedNodes.resid is null " + resFilterCondn + " order by AM_ManagedResourceType.RESOURCETYPE";
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Maps resource id to display name, or to RESOURCENAME when displayname is null. A
                // repeated id overwrites the earlier entry.
                managed.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            // On a query error the rows read so far are returned, possibly an empty map.
            return managed;
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return managed;
    }

    public static HashMap getUnManagedNodes() {
    	return getUnManagedNodes(null, false);
    }
    
    public static HashMap getUnManagedNodes(HttpServletRequest request) {
    	return getUnManagedNodes(request, true);
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
        return DBUtil.getUnManagedNodes(request, isInsert);
    }
    
    public static ArrayList getDowntimeList() {
    	return getDowntimeList("");
    }
}
