package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

public class DataCollectionControllerUtil {
    /**
     * These flags are shared by the whole process and are set either by the change methods or by
     * reloading from AM_GLOBALCONFIG.
     */
    private static boolean availabilityUnderMaintenance;
    private static boolean healthUnderMaintenance;
    private static boolean alertsUnderMaintenance;
    
    public static void deleteFromCache(Vector<String> v)
    {
        AMLog.debug("Modified HashMap before Deletion----->" + AMCacheHandler.events.size());
        
        // An empty vector returns before any query is built or run.
        if (v.isEmpty()) {
            AMLog.debug("DataCollectionControllerUtil | deleteFromCache | Resourceid vector empty hence returning ");
            return;
        }
        ResultSet rs = null;
        
        try{
            // Only attributes whose RESOURCETYPE matches the resource's TYPE are selected, so each
            // row is one resource/attribute pair of a listed id.
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,ATTRIBUTEID FROM AM_ManagedObject,AM_ATTRIBUTES WHERE "+ getCondition("AM_ManagedObject.RESOURCEID",v) + " AND AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
            while(rs.next()){
                // Cache keys take the form resource id, underscore, attribute id; for example,
                // resource 10001 with attribute 700 gives "10001_700".
                String entity = rs.getString("RESOURCEID") +"_"+rs.getString("ATTRIBUTEID");
                // The same key is removed from both the event cache and the threshold
                // configuration, so neither keeps an entry for a deleted pair.
                FaultUtil.deleteEventFromCache(entity);
                AMCacheHandler.removeThresholdConfiguration(entity);
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("Modified HashMap after Deletion----->" + AMCacheHandler.events.size());
    }
    
    public static void changeAvailabilityUpUnderMaintenance(boolean b) {
        availabilityUnderMaintenance = b;
    }
    
    public static boolean getAvailabilityUnderMaintenance() {
        return availabilityUnderMaintenance;
    }
    
    public static boolean getHealthUnderMaintenance() {
        return healthUnderMaintenance;
    }

    public static boolean getAlertsClearUnderMaintenance()
    {
        return alertsUnderMaintenance;        
    }
    
    public static void changeHealthClearUnderMaintenance(boolean b) {
        healthUnderMaintenance = b;
    }

    public static void changeAlertsClearUnderMaintenance(boolean b)
    {
        alertsUnderMaintenance = b;        
    }
    
    public static boolean underMaintenance(int resid) {
        // Attribute 0 and time 0L ask about the resource as a whole, the same as the String form.
        return underMaintenance("" + resid, 0, 0L);
    }
    
    public static boolean underMaintenance(long resid) {
        return underMaintenance("" + resid, 0, 0L);
    }
    
    /**
     * Returns "true" as soon as one child of the listed resource types is under maintenance,
     * otherwise "false", including when there are no children or the query fails.
     */
    public static String getMGUnderMaintenance(String haid) {
        AMConnectionPool.getInstance();
        ResultSet rs1Mian = null;
        String rs1Query = "select CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID='" + haid + "' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in " + Constants.resourceTypes;
        boolean maintenance = false;
        String maintenanceStr = ""+maintenance;
        try{
            // the id goes into the query text, so only plain numeric ids are run
            if (haid == null || !haid.matches("\\d+")) {
                return maintenanceStr;
            }
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            while(rs1Mian.next()){
                maintenance = underMaintenance(rs1Mian.getString("CHILDID"));
                if(maintenance){
                    maintenanceStr = ""+maintenance;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs1Mian);
        }
        return maintenanceStr;
    }
    
    public static String getTimeandTypeforUnmanaged(String resourceid,boolean role) {
        ResultSet rs1Mian = null;
        long timestamp = -1;
        String message1 = null;
        String message2 = null;
        int type = 0;
        String rs1Query = "select timestamp , suppresstype from AM_UNMANAGEDNODES where resid='" + AMSecurityUtil.parseLong(resourceid) + "'";
        try{
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            // With no row, timestamp stays -1 and type stays 0, so the result is the plain type
            // message followed by ".".
            if(rs1Mian.next()){
                timestamp = AMSecurityUtil.parseLong(rs1Mian.getString("timestamp"));
                type = Integer.parseInt(rs1Mian.getString("suppresstype"));
            }
            Object[] obj = new Object[] {(new Date(timestamp)).toString()};
           
            message1 = type == 0 ? FormatUtil.getString("am.webclient.unmanaged.message.text.type") : FormatUtil.getString("am.webclient.unmanaged.message.text.type.supress");
            // The date text is added only for a positive timestamp; otherwise the message ends
            // with ".".
            message2 = timestamp > 0 ?  FormatUtil.getString("am.webclient.unmanaged.message.text.timestamp", obj): "." ;
           
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs1Mian);
        }
        return  message1+message2;
    }
    
    public static boolean underMaintenance(int resid, int attributeid,long collectiontime) {
        return underMaintenance("" + resid, attributeid, collectiontime);
    }
    
    
    public static void updateAvailabilityStatusUnderMaintenance() {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        
        try{
            rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME='availability.up.under.maintenance'");
            // If several rows match, the last one read wins; with none, the flag is left
            // unchanged.
            while (rs.next()) {
                availabilityUnderMaintenance = rs.getBoolean("VALUE");
            }
        }catch(Exception e){
            rs = null;
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static void updateHealthUnderMaintenance() {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        // A flag whose row is absent keeps its previous value.
        try{
            rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('health.clear.under.maintenance', 'alerts.clear.under.maintenance')");
            while (rs.next()) {
                // Column 1 of AM_GLOBALCONFIG must hold the NAME for this match to work; rows with
                // any other name are skipped.
                if ("health.clear.under.maintenance".equals(rs.getString(1))) {
                    healthUnderMaintenance = rs.getBoolean("VALUE");                    
                } else if ("alerts.clear.under.maintenance".equals(rs.getString(1))) {
                    alertsUnderMaintenance = rs.getBoolean("VALUE");                    
                }
            }
        }catch(Exception e){
            rs = null;
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /** Returns true if the resource is under maintenance,
    * checked with no attribute and a collection time of 0.
    */
    public static boolean underMaintenance(String resourceid) {
        return underMaintenance(resourceid, 0, 0L);
    }
    
    public static boolean underMaintenance(String resourceid, int attributeid,long collectiontime) {
        // All overloads end in the four-argument form, with null as the last argument.
        return underMaintenance(resourceid, attributeid, collectiontime,null);
    }
}
