package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataCollectionControllerUtil {
    //Maintenance code start
    private static ArrayList maintenanceTable;
    //Resource id to its maintenance time details
    private static Hashtable messageTable;
    //Set while maintenanceTable is being rebuilt
    private static boolean islocked;
    //Maintenance code end

    public static void clearAllDependatantAlerts(String resourceid) {
       try {
            Vector<String> childIds = new Vector<String>();
            ParentChildRelationalUtil.getAllChildwithParentMonitors(childIds, resourceid + "");
            // The given resource is added too, so its own alerts clear along with its children's.
            childIds.add(resourceid);
            Map<String, HashMap<String, String>> entityList = getEntityList(childIds);
            for (Map.Entry<String, HashMap<String, String>> entry : entityList.entrySet()) {
                String entity = entry.getKey();
                // DISPLAYNAME is itself a resource key, resolved to localized text here.
                String displayName = FormatUtil.getString(entry.getValue().get("DISPLAYNAME"));
                String resourceName = entry.getValue().get("RESOURCENAME");
                FaultUtil.clearAlert(entity, true, "", FormatUtil.getString("am.fault.maintenance.alertcleared.attributes.text", new String[]{displayName, resourceName}));
            }
        }
        catch (Exception e) {
         e.printStackTrace();
        }
    }
    public static Map<String,HashMap<String,String>> getEntityList(Vector<String> resIds){
        Map<String,HashMap<String,String>> entityList=new HashMap<>();
        ResultSet rs=null;
        List<Long> resIdsList=new ArrayList<>();
         for (String resId:resIds){
             // A non-numeric id throws here, outside the try, so the caller gets the
             // NumberFormatException.
             resIdsList.add(Long.parseLong(resId));
         }
         try{
             
              // Alert.CATEGORY is compared as text, so the attribute id is cast to varchar for the
              // join.
              rs= AMConnectionPool.executeQueryStmt("SELECT ENTITY, DISPLAYNAME, SOURCE from Alert inner join AM_ATTRIBUTES attr on Alert.CATEGORY =CAST( attr.ATTRIBUTEID AS varchar) where SOURCE IN " + DBUtil.getInConditonQueryfromListLong(resIdsList));
              while (rs.next()){
                  HashMap<String,String> details=new HashMap<>();
                  details.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                  details.put("RESOURCENAME", DBUtil.getResourceNameFromId(rs.getString("SOURCE")));
                  // Keyed by ENTITY, so a repeated ENTITY keeps only the last row's details.
                  entityList.put(rs.getString("ENTITY"), details);
              }
         }catch(Exception e){
            e.printStackTrace();
        }finally{
             AMConnectionPool.closeResultSet(rs);
         }
         return entityList;
    }
    public static void updateMaintenanceTable() {
        islocked = true;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt("select distinct(RESOURCEID) from AM_TASKIDRESOURCEIDMAPPER");
            // Cleared only after the query returns, so a failed query keeps the previous resource
            // ids.
            maintenanceTable.clear();
            while (rs.next()) {
                maintenanceTable.add(rs.getString(1));
            }
        } catch (Exception e) {
            rs=null;
        	e.printStackTrace();
        }finally{
                // Reset in finally so the flag never stays set after a failure.
                islocked = false;
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static String getMaintenanceMessageForMG(String resourceid) {
        String message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.msg");
        try {
            // Resources without an entry, and any failure, fall back to the generic message.
            if ((resourceid != null) && (messageTable.containsKey(resourceid))) {
                String temp = getMaintenanceStartAndEndTime(resourceid);
                String[] time = temp.split(";");
                message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.txt", new String[]{time[0],time[1]});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Expects a messageTable entry holding Long StartTime and EndTime values; a missing entry or
     * key throws.
     */
    public static String getMaintenanceStartAndEndTime(String resourceid) {
        Hashtable h = new Hashtable();
        h = (Hashtable) messageTable.get(resourceid);
        Long startTime = (Long) h.get("StartTime");
        // The start time in the selected time zone is preferred when present.
        if (h.containsKey("StartTimeInSelectedTimezone")) {
            startTime = (Long) h.get("StartTimeInSelectedTimezone");
        }
        String starttime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(startTime));
        String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date((Long) h.get("EndTime")));
        String timezone = (String) h.get("TimeZone");
        // A missing zone or the literal text "null" adds no suffix.
        if ((timezone == null) || (timezone.equalsIgnoreCase("null"))) {
        } else {
            starttime = starttime.concat(",").concat(timezone);
            endtime = endtime.concat(",").concat(timezone);
        }
        // Returns "<start>[,<zone>];<end>[,<zone>]". The message builders split this on ';' into
        // exactly two parts.
        return starttime.concat(";").concat(endtime);
    }

    public static String getMaintenanceMessage(String resourceid) {
        String message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagetxt");
        try {
            if ((resourceid != null) && (messageTable.containsKey(resourceid))) {
                String temp = getMaintenanceStartAndEndTime(resourceid);
                String[] time = temp.split(";");
                message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagemsg", new String[]{time[0],time[1]});
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return message;
    }
}
