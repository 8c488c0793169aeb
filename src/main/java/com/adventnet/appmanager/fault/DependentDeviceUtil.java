/*
 * Decides whether an alert raised on a child resource should be suppressed because resources it
 * depends on ("parents") are themselves in critical alert, and builds the HTML message explaining
 * which parents failed. getDependentDeviceInfo first checks the child's own dependencies, then
 * those of the HAI-type groups containing it and their ancestor groups. Both passes go through
 * getEventMessageFromDependentMonitors, which queries alerts locally with getEventMessage or, for
 * parents on another managed-server index, through the admin server over HTTP. Dependencies live
 * in AM_DEPENDENTMONITOR, with AM_MANAGEDSERVER_DEPENDENTDEVICE describing remote parents, and are
 * mirrored in AMCacheHandler's dependent-device cache, so the write paths update both table and
 * cache. Static helpers at the end discover monitors sharing a host and insert dependencies
 * automatically.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.me.apm.cmdb.APMHelpDeskUtil;

import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.htmlparser.util.Translate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are obtained only through getInstance, since the constructor is private; most helpers
 * below that touch the database or the cache are static or use no instance state.
 */
public class DependentDeviceUtil {
    private static DependentDeviceUtil handle = null;
    /**
     * Holds the id that AMPreparedStatementHandler assigns to the PARENTID IN (?) lookup; it is
     * static but assigned in the constructor, so it stays 0 until the first getInstance call.
     */
    private static int idForIsDependentMonitorExists;
    /**
     * Passed as monitorType for the pass over a resource's own dependencies; with this value
     * getEventMessage lists each alerting parent's own display name and can look up the child's
     * previous alert.
     */
    private final int monitor = 1;
    /**
     * Passed as monitorType for the pass over monitor groups; with this value the previous-alert
     * lookup is skipped and getEventMessage lists the group's name instead of the parent's name.
     */
    private final int monitorGroup = 2;
    private DependentDeviceUtil(){
       initializePreparedStatements(); 
    }

    /**
     * Registers the parent-id lookup with the shared statement handler once, when the singleton is
     * built, and keeps only the returned id.
     */
    private void initializePreparedStatements() {
        AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
        String isDependentMonitorExistsQuery = "SELECT * FROM AM_DEPENDENTMONITOR WHERE PARENTID IN (?)";
        idForIsDependentMonitorExists = statementHandler.getPSId(isDependentMonitorExistsQuery);
    }

    

    /**
     * Lazily creates the single instance on first use; every later call returns the same object.
     */
    public static DependentDeviceUtil getInstance() {
        if (handle == null) {
            handle = new DependentDeviceUtil();
        }
        return handle;
    }
    /**
     * Returns null when dependency suppression is switched off globally, an empty map when
     * resourceId is not a valid long, the admin server's answer in one delegated case, and
     * otherwise a map holding "isSuppressAlert" and, when any parent is in critical alert,
     * "message". Callers therefore have to handle all of null, empty and populated results.
     */
    public HashMap<String, String> getDependentDeviceInfo(String resourceId,String attributeid){
        HashMap<String, String> toRet = new HashMap<String, String>();
         
        boolean isAdminServer=EnterpriseUtil.isAdminServer();
        boolean isMoLevelSuppressAlert=false;
        boolean isMGLevelSuppressAlert=false;
        String moLevelMessage=null;
        String mgLevelMessage=null;
        String resourceNames = null;
        int count=0;
        ArrayList dependentIdList = new ArrayList();
        HashMap<String, String> dependentInfo =null;
        // Exits before any parsing, so even an invalid id yields null here rather than the empty
        // map returned below.
        if (DBUtil.getGlobalConfigValueasBoolean("am.suppress.dependency.config")) {
            AMLog.debug("DependentDeviceUtil :: getDependentDeviceInfo :: Suppress Dependency is enabled. Hence not fetching dependent device info.");
            return null;
        }
        Long resourceID = null;
        try {
            resourceID = AMSecurityUtil.parseLong(resourceId);
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("DependentDeviceUtil :: getDependentDeviceInfo :: Request resourceId in parameter: " + resourceId
                    + " seems incorrect. Error Message: " + ex.getMessage());
            return toRet;
        }
        try{
            // getEventMessageFromDependentMonitors drains the list with remove(0), so after the
            // first call the list is empty and is reused to collect the group ids for the second
            // pass.
            dependentIdList.add(resourceId);
            // count starts at 0 and resourceNames at null; the attribute id is passed so the
            // monitor pass can fetch the child's latest event on that attribute for the cyclic
            // check.
            dependentInfo = getEventMessageFromDependentMonitors(dependentIdList, attributeid, count, resourceNames, monitor);
            if (dependentInfo != null) {
                isMoLevelSuppressAlert = Boolean.parseBoolean(dependentInfo.get("isSuppressAlert"));
                moLevelMessage = dependentInfo.get("message");
                // The running count is carried forward so group-level messages continue the
                // numbering; if the monitor pass produced two numbered lines, the group pass
                // starts at 3.
                count = Integer.parseInt(dependentInfo.get("count"));
                resourceNames = dependentInfo.get("resourceNames");
            }

            String monitorGroupResourceIds = "";
            Hashtable<String, ArrayList<String>> parentMgsInfo = null;
            ResultSet rs = null;
            // Finds the monitor groups (type HAI) that directly contain this resource; resourceID
            // is the parsed Long, so only digits are concatenated into the SQL.
            String query = "SELECT AM_ManagedObject.RESOURCEID AS PARENTID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=" + resourceID + " AND AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE='HAI'";
            // On the admin server only parent ids below 10000000 are kept.
            if(isAdminServer){
                query = query + " AND PARENTID<10000000";
            }
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    String id = rs.getString("PARENTID");
                    dependentIdList.add(id);
                    // Builds a comma-separated id list, for example "101,205", for the ancestor
                    // lookup below.
                    if (monitorGroupResourceIds.equals("")) {
                        monitorGroupResourceIds = id;
                    } else {
                        monitorGroupResourceIds = monitorGroupResourceIds + "," + id;
                    }
                }
            } catch (Exception e) {
                AMLog.debug("[ClassName:DependentDeviceUtil, MethodName:getDependentDeviceInfo()] :: Error while getting the resourceid's of the resourceId:" + resourceId + "\nError Message:" + e.getMessage());
                AMLog.fatal("Error while getting the resourceid's of the resourceId:" + resourceId, e);
            } finally {
                if (rs != null) {
                    try {
                        AMConnectionPool.closeStatement(rs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // The ancestor lookup runs only when at least one containing group was found; its
            // Hashtable values are lists of further group ids, each added once thanks to the
            // contains check, so a group reachable by two paths is examined only once.
            if(!monitorGroupResourceIds.equals("")){
                 parentMgsInfo = DBUtil.getParentMGsforChildMGs(monitorGroupResourceIds);
               }
               if (parentMgsInfo != null) {
                   Enumeration enu = parentMgsInfo.elements();
                   while (enu.hasMoreElements()) {
                       ArrayList<String> list = (ArrayList) enu.nextElement();
                       if (list != null) {
                           String resId;
                           for (int i = 0; i < list.size(); i++) {
                               resId = list.get(i);
                               if (!dependentIdList.contains(resId)) {
                                   dependentIdList.add(resId);
                               }
                           }
                       }
                   }
               }
              // Group pass: the attribute id is null so no previous-alert lookup happens, and
              // count and resourceNames from the monitor pass are handed in so names are not
              // repeated and numbering continues.
              HashMap<String, String> dependentGrpInfo = getEventMessageFromDependentMonitors(dependentIdList, null, count, resourceNames, monitorGroup);
              if(dependentGrpInfo != null){
                   isMGLevelSuppressAlert = Boolean.parseBoolean(dependentGrpInfo.get("isSuppressAlert"));
                   resourceNames = dependentGrpInfo.get("resourceNames");
                   mgLevelMessage = dependentGrpInfo.get("message");
               }
          }catch(Exception e){
              AMLog.debug("Error while getting the dependent device information for the resourceId:" + resourceId + "\n Error Message:" + e.getMessage());
              AMLog.fatal("Errow while getting the DependentDevice information for the resourceId.", e);
          }
        
        String message = null;
        // When both levels produced text, the monitor-level lines come first and the group-level
        // lines follow in one string.
        if (moLevelMessage != null || mgLevelMessage != null) {
            StringBuffer buffer = new StringBuffer();
              if(moLevelMessage != null){
                buffer.append(moLevelMessage);    
            }
            if (mgLevelMessage != null) {
                buffer.append(mgLevelMessage);
            }
               message = buffer.toString();
        }
        // A suppression request at one level is overridden when the other level produced a
        // message, so monitor-level suppression plus a group message gives "false". Only
        // suppression with nothing reported at the other level yields "true". If neither level
        // suppresses, the global flag is off, and either there is no message on a managed server
        // or the monitor sits in an admin-configured dependent group, the admin server is asked
        // instead and its map, or null, is returned without the local message.
        if (isMoLevelSuppressAlert && mgLevelMessage != null) {
            toRet.put("isSuppressAlert", "false");
        } else if (isMGLevelSuppressAlert && moLevelMessage != null) {
            toRet.put("isSuppressAlert", "false");
        } else if ((isMoLevelSuppressAlert) || (isMGLevelSuppressAlert)) {
            toRet.put("isSuppressAlert", "true");
        } else if(!DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup") && (((message == null && EnterpriseUtil.isManagedServer()) || (DBUtil.isMonitorAssociatedInAdminDependentConfiguredMG(resourceId))))){
            return checkDependentDeviceInAdminServer(resourceId, attributeid);
        }else {
            toRet.put("isSuppressAlert", "false");
        }
        
        // The localized heading naming the failing resources is prefixed only when names were
        // collected; for example, parents DB1 and App2 produce a bold heading listing "DB1, App2"
        // followed by the numbered alert lines.
        if(message != null && resourceNames != null){  
            message = "<br><b>"+FormatUtil.getString("am.webclient.dependentDeviceofMG.depFails", new String[]{resourceNames}) +"</b><br>" + message;               
            toRet.put("message",message);
        }
        return toRet;
    }
   /**
    * Sends resourceid, plus attributeid when given, to the admin server's checkDependentDevice
    * endpoint and turns the JSON reply into a string map. It returns null when there is no reply,
    * on a non-200 status, or when the call or the JSON parsing throws; the response stream is
    * closed in every case.
    */
   private HashMap<String, String> checkDependentDeviceInAdminServer(String resourceId, String attributeid) {
        JSONObject depDeviceInfo = null;
        HTTPResponse rsp = null;
        try {
            String requestUri = "/AppManager/json/ApmAdminServices/checkDependentDevice";
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("resourceid", resourceId);
            if (attributeid != null) {
                paramMap.put("attributeid", attributeid);
            }
            rsp = (new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap)).getCentralServerResponse();
            // Records the admin server as unavailable before giving up, so the failure is visible
            // to later enterprise checks and not only to this call.
            if (rsp == null || rsp.getResponseCode() != 200) {
                EnterpriseUtil.setAdminServerStatus(false);
                AMLog.debug("DependentDeviceUtil :: checkDependentDeviceInAdminServer :: Response from Admin Server is null or response code is not 200");
                return null;
            }
            String res = rsp.getResponse();
            depDeviceInfo = new JSONObject(res);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
           try{
               if(rsp != null){
                   rsp.getInputStream().close();
               }
           }catch(Exception e){
               e.printStackTrace();
           }
        }
        
        if (depDeviceInfo != null) {
            return convertJSONtoMap(depDeviceInfo);
        }
        return null;
    }
   
   /**
    * Processes ids from the front of the list until it is empty, mutating the caller's list. For
    * each id it reads the cached dependency entries, splits the parents into local entities and
    * entities on another managed server, and collects critical-alert text for each group.
    * resourceNames, the message text and count are threaded through every call so the result
    * accumulates across all ids. The returned map always holds the keys isSuppressAlert,
    * resourceNames, message and count, though message and resourceNames can be null.
    */
   public HashMap<String, String> getEventMessageFromDependentMonitors(ArrayList dependentIdList,String attributeID,int count,String resourceNames,int monitorType) {
        HashMap<String, String> toRet = new HashMap<String, String>();
        boolean isSuppressAlert = false;
        String textToAppend = null;
        boolean isAdminServer = EnterpriseUtil.isAdminServer();
        int masIndex = EnterpriseUtil.getManagedServerIndex();
        while (dependentIdList.size()>0) {
            String previousAlert = null;
            String resourceID = (String) dependentIdList.remove(0);
            // The latest event is looked up by the key resourceId_attributeId, for example
            // "10001_700"; with no earlier event the previous alert stays null and the cyclic
            // check in getEventMessage is skipped.
            if (attributeID != null && monitorType != monitorGroup) { // previous alert handling
                HashMap<String, String> latestevent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
                previousAlert = latestevent != null && latestevent.containsKey("MESSAGE") ? latestevent.get("MESSAGE") : null; // none before its first event
            }
            // This display name reaches getEventMessage as monitorGroupName: in group mode it is
            // the name listed, and in monitor mode it fills the cyclic-dependency and heading
            // texts.
            String resourceDisplayName = DBUtil.getDisplaynameforResourceID(resourceID);
            HashMap<String, HashMap<String, String>> dependentMonitorInfo = AMCacheHandler.getDependentDevice(resourceID);
            if (dependentMonitorInfo != null) {
                String entitiesForAdminServer = "";
                String entities = "";
                String resourceIdFromMAS = "";
                boolean suppressAlert = false;
                Iterator itr = dependentMonitorInfo.values().iterator();
                String parentId, attributeId;
                HashMap<String, String> resMap;
                String entity;
                while (itr.hasNext()) {
                    resMap = (HashMap<String, String>) itr.next();
                    // Each entry is overwritten in turn, so after the loop suppressAlert holds the
                    // SUPPRESS_ALERTS value of the last entry visited in HashMap order, and that
                    // single value is passed for all of this id's parents.
                    suppressAlert = (resMap.get("SUPPRESS_ALERTS")).equals("1") ? true : false;
                    parentId = resMap.get("PARENTID");
                    attributeId = resMap.get("PARENT_AVAILABILITYID");
                    entity = parentId + "_" + attributeId;
                    // PARENTID must be numeric; a NumberFormatException here propagates out of
                    // this method to the catch in getDependentDeviceInfo.
                    int parentIdIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(parentId));
                    boolean isResourceFromOtherMAS = masIndex != parentIdIndex;
                    // A parent whose managed-server index differs from this server's goes to the
                    // admin-server list, but only when running on a managed server; on the admin
                    // server every parent is treated as local. Entities are single-quoted and
                    // comma-joined, for example "'101_7','205_9'", while resourceIdFromMAS
                    // collects the bare parent ids "101,205".
                    if (isResourceFromOtherMAS && !isAdminServer) {
                        if (entitiesForAdminServer.equals("")) {
                            entitiesForAdminServer = "'" + parentId + "_" + attributeId + "'";
                            resourceIdFromMAS = parentId;
                        } else {
                            entitiesForAdminServer = entitiesForAdminServer + "," + "'" + parentId + "_" + attributeId + "'";
                            resourceIdFromMAS = resourceIdFromMAS + "," + parentId;
                        }

                    } else {
                        if (entities.equals("")) {
                            entities = "'" + parentId + "_" + attributeId + "'";
                        } else {
                            entities = entities + "," + "'" + parentId + "_" + attributeId + "'";
                        }
                    }
                }

                // Each flag is true when its list is empty, so the branches below run only when
                // the corresponding list holds at least one entity.
                boolean containsEntitiesFromOtherMAS = entitiesForAdminServer.equals("") ? true : false;
                boolean containsEntitiesFromLocal = entities.equals("") ? true : false;
                if (!containsEntitiesFromLocal) {
                    // Local lookups pass no resourceIdFromMAS, so getEventMessage never computes
                    // removable ids for this path; the previous alert enables the cyclic check.
                    HashMap<String, String> tempMap = getEventMessage(entities, count, resourceNames, textToAppend, monitorType, resourceDisplayName, suppressAlert, null, previousAlert);
                    resourceNames = tempMap.get("resourceNames");
                    textToAppend = tempMap.get("message");
                    // getEventMessage always fills count, so parsing is safe here; the
                    // admin-server reply below may lack it, which is why that path falls back to
                    // 0.
                    count = Integer.parseInt(tempMap.get("count"));
                    // The overall flag is replaced by every call that reports one, so the final
                    // value comes from the last local or remote lookup made, not from an OR over
                    // all of them.
                    if (tempMap.get("isSuppressAlert") != null) {
                        isSuppressAlert = Boolean.parseBoolean(tempMap.get("isSuppressAlert"));
                    }
                }
                if (!containsEntitiesFromOtherMAS
                        && EnterpriseUtil.isManagedServer()) {
                    HashMap<String, String> tempMap = getLatestEventfromAdminServer(entitiesForAdminServer, count, resourceNames, textToAppend, monitorType, resourceDisplayName, suppressAlert, resourceIdFromMAS);
                    resourceNames = tempMap.get("resourceNames");
                    textToAppend = tempMap.get("message");
                    count = tempMap.get("count") != null ? Integer.parseInt(tempMap.get("count")) : 0;
                    if (tempMap.get("isSuppressAlert") != null) {
                        isSuppressAlert = Boolean.parseBoolean(tempMap.get("isSuppressAlert"));
                    }
                    // The admin server may report parent ids that no longer exist there; those
                    // dependencies are deleted from both tables and the cache, and a failure is
                    // only printed so alert processing continues.
                    String resourceIDToBeRemoved = tempMap.get("resourceIDToBeRemoved");
                    if (resourceIDToBeRemoved != null && !resourceIDToBeRemoved.equals("")) {
                        try {
                            getInstance().removeDependentDeviceOnMODeletion(resourceIDToBeRemoved);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        toRet.put("isSuppressAlert", "" + isSuppressAlert);
        toRet.put("resourceNames", resourceNames);
        toRet.put("message", textToAppend);
        toRet.put("count", "" + count);
        return toRet;
    }
   
    /*
     * @Param: entitites -A String containing resourceId and attributeId separated by "_" and resourceId's seperated by commas in single quotes
     
     */
    public HashMap<String, String> getEventMessage(String entities, int count, String resourceNames, String textToAppend, int monitorType, String monitorGroupName, boolean isSuppressAlert, String resourceIdFromMAS) {
        
        // Passes a null previous alert, which disables the cyclic-dependency check.
        return getEventMessage(entities, count, resourceNames, textToAppend, monitorType, monitorGroupName, isSuppressAlert, resourceIdFromMAS,null);
    }
    /**
     * Queries alerts with SEVERITY '1' on any of the given entities, joined to the display name of
     * each alert's source, and appends numbered lines to textToAppend. Entities are split on
     * commas and have quotes and whitespace stripped before binding, so "'101_7', '205_9'" binds
     * "101_7" and "205_9". The map returned always carries resourceNames, resourceIDToBeRemoved,
     * count and isSuppressAlert, and carries message only when some text exists. SQL errors are
     * printed and the partial result is still returned.
     */
    public HashMap<String, String> getEventMessage(String entities, int count, String resourceNames, String textToAppend, int monitorType, String monitorGroupName, boolean isSuppressAlert, String resourceIdFromMAS,String previousAlert) {
        HashMap<String,String> toRet = new HashMap<String, String>();
        boolean noCriticalAlarms = true;
        StringBuffer buffer = new StringBuffer();
        String resourceIDToBeRemoved = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        if (textToAppend != null && !textToAppend.equals("")) {
            buffer.append(textToAppend);
        }
        String[] entitieValues = entities.split(",");
        int entitieCount = entitieValues.length;
        String query = "SELECT Alert.MMESSAGE,AM_ManagedObject.DISPLAYNAME FROM Alert,AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=Alert.SOURCE AND SEVERITY='1' AND Alert.ENTITY " + DBQueryUtil.getInPreparedStmt(entitieCount);
        try{
            // Only on the admin server with remote ids supplied: the ids that no longer exist in
            // AM_ManagedObject are returned as resourceIDToBeRemoved, so the calling managed
            // server can delete those dependencies.
            if(EnterpriseUtil.isAdminServer() && resourceIdFromMAS != null && !resourceIdFromMAS.equals("")){
                    ArrayList list = new ArrayList();
                    StringTokenizer token = new StringTokenizer(resourceIdFromMAS,",");
                    while(token.hasMoreTokens()){
                        list.add(token.nextToken());
                    }
                resourceIDToBeRemoved = checkResourceIDAndGetListToBeRemoved(resourceIdFromMAS,list);
            }
            String temp;
            boolean appendResourceNameForMG = true;
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            for (int i = 1; i <= entitieCount; i++) {
                ps.setString(i, entitieValues[i - 1].trim().replace("'", ""));
            }
            rs = AMConnectionPool.executeQuery(ps);
            // Any returned row means a parent is critical; when suppression is requested only that
            // fact matters, so the loop stops at the first row without building message text.
            while (rs.next()) {
                noCriticalAlarms = false;
                if (isSuppressAlert) {
                    break;
                } else {
                    temp = rs.getString("DISPLAYNAME");
                     if (monitorType == monitorGroup) {
                         temp = monitorGroupName;
                     }
                    // In monitor mode a name already present in resourceNames skips the whole row,
                    // so a parent is reported once; the check uses indexOf, so any substring
                    // occurrence counts. In group mode the row is always processed, but once the
                    // group name is found appendResourceNameForMG turns false and stays false for
                    // the remaining rows.
                    if (resourceNames == null || resourceNames.indexOf(temp) == -1 || monitorType==monitorGroup ) {
                        if (resourceNames != null && resourceNames.indexOf(temp) != -1) {
                            appendResourceNameForMG = false;
                        }
                        if(appendResourceNameForMG){
                        if (resourceNames == null || resourceNames.equals("")) {
                            resourceNames = temp;
                        } else {
                            resourceNames = resourceNames + ", " + temp;
                        }
                        }
                        String message = rs.getString("MMESSAGE");
                        // In monitor mode, if a parent's alert text contains the child's previous
                        // alert or the dependency heading built with the child's name, the
                        // parent's alert came from this child. A red cyclic-dependency note naming
                        // both sides is appended instead of the alert, count is not incremented,
                        // and scanning stops.
                        if(monitorType != monitorGroup && previousAlert != null && (message.indexOf(previousAlert) !=-1 || message.indexOf(FormatUtil.getString("am.webclient.dependentDeviceofMG.depFails",new String[] {(monitorGroupName)})) != -1)){
                            buffer.append("<br><span style='color:red'>").append(FormatUtil.getString("am.webclient.cyclic.dependency.configured", new String[] {(monitorGroupName),temp})).append("<span>");
                            break;
                        }else{
                            // Lines are numbered from the incoming count; with count 2 the next
                            // alert becomes "<br>3. message</br>".
                            count++;
                            buffer.append("<br>" + count + ". " + message + "</br>");
                        }
                        
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // message is left out when nothing was appended, so callers reading it get null in that
        // case.
        if (buffer.length() > 0) {
            toRet.put("message", buffer.toString());
        }
        toRet.put("resourceNames", resourceNames);
        toRet.put("resourceIDToBeRemoved", resourceIDToBeRemoved);
        toRet.put("count", "" + count);
        // Outcome table: suppression requested and a critical alert found gives "true"; requested
        // with no alert gives "false"; not requested gives "false". Suppression therefore only
        // holds while at least one parent is actually critical.
        if (noCriticalAlarms && isSuppressAlert) {
            toRet.put("isSuppressAlert", "false");
        } else if (!noCriticalAlarms && isSuppressAlert) {
            toRet.put("isSuppressAlert", "true");
        }else if(!isSuppressAlert){
            toRet.put("isSuppressAlert", "false");
        }
        return toRet;
    }
    
    /**
     * Returns the trimmed display name when the table has one; otherwise it combines
     * getResourceInfo's displayname and managedServer with an underscore.
     */
    private String getDisplaynameforResourceID(String resourceId) {
        String toReturn = DBUtil.getDisplaynameforResourceID(resourceId).trim();
        if(toReturn.length() > 0){
            return toReturn;
        }else{
          HashMap<String,String> depDeviceInfo = getResourceInfo(resourceId);
          return depDeviceInfo.get("displayname") + "_" + depDeviceInfo.get("managedServer");
        }
    }
    
    /**
     * Reads the leading numeric id from an "id_attribute" entity, so a non-numeric prefix throws
     * NumberFormatException, then returns FaultUtil's latest event for the whole entity key.
     */
    private HashMap<String,String> getLatestEvent(String entity){
        int depDeviceResID = Integer.parseInt(entity.split("_")[0]);
        int masIndex = EnterpriseUtil.getManagedServerIndex();
        int dependentDeviceResIndex = EnterpriseUtil.getManagedServerIndex(depDeviceResID);
        return FaultUtil.getLatestEvent(entity);
    }
    
      
     /**
      * Remote counterpart of getEventMessage: the accumulated state and the entity list are
      * serialized to JSON and posted to the admin server's latestEvent endpoint, and the JSON
      * reply becomes the result map. When the admin server is not running or answers badly, the
      * inputs are echoed back under message, resourceNames and count, without isSuppressAlert, so
      * the caller keeps its previous suppression flag.
      */
     public HashMap<String, String> getLatestEventfromAdminServer(String entities, int count, String resourceNames, String textToAppend, int monitorType, String monitorGroupName, boolean isSuppressAlert, String resourceIdFromMAS) {
         JSONObject depDeviceInfo = null;
         if (!EnterpriseUtil.isAdminServerRunning()) {
             HashMap<String, String> adminServerStatus = new HashMap<String, String>();
             adminServerStatus.put("message", textToAppend);
             adminServerStatus.put("resourceNames", resourceNames);
             adminServerStatus.put("count", "" + count);
             return adminServerStatus;
         }
        HTTPResponse rsp = null;
        try {
            depDeviceInfo = new JSONObject();
            // Null texts are replaced by empty strings so those keys are always present in the
            // JSON, because org.json drops a key whose value is null.
            depDeviceInfo.put("resourceNames", resourceNames != null ? resourceNames : "");
            depDeviceInfo.put("monitorGroupName", monitorGroupName);
            depDeviceInfo.put("monitorType", monitorType);
            depDeviceInfo.put("textToAppend", textToAppend != null ? textToAppend : "");
            depDeviceInfo.put("count", count);
            depDeviceInfo.put("entities", entities);
            depDeviceInfo.put("isSuppressAlert", isSuppressAlert);
            depDeviceInfo.put("resourceIdFromMAS", resourceIdFromMAS);
            String requestUri = "/AppManager/json/ApmAdminServices/latestEvent";
            Map<String, String> paramMap = new HashMap<String, String>();
            // The whole JSON document travels as one UTF-8 URL-encoded "entity" parameter;
            // getEventForDependency=true accompanies it on the request.
            paramMap.put("entity", URLEncoder.encode(depDeviceInfo.toString(), "UTF-8"));
            paramMap.put("getEventForDependency", "true");
            rsp = (new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap)).getCentralServerResponse();
            if (rsp == null || rsp.getResponseCode() != 200) {
                AMLog.debug("DependentDeviceUtil :: getLatestEventfromAdminServer :: Response from Admin Server is null or response code is not 200");
                EnterpriseUtil.setAdminServerStatus(false);
                HashMap<String, String> adminServerStatus = new HashMap<String, String>();
                adminServerStatus.put("message", textToAppend);
                adminServerStatus.put("resourceNames", resourceNames);
                adminServerStatus.put("count", "" + count);
                return adminServerStatus;
            }
            String res = rsp.getResponse();
            depDeviceInfo = new JSONObject(res);
            
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
           try{
               if(rsp != null){
                   rsp.getInputStream().close();
               }
           }catch(Exception e){
               e.printStackTrace();
           }
        }
         return convertJSONtoMap(depDeviceInfo);
     }

   /**
    * Applies dependency changes for one child: addQueryMap and updateQueryMap map a parent id to a
    * Properties object, and deleteMonitorList holds parent ids. Adds, updates and deletes run as
    * batches in that order, then the cache is updated to match and CI relationships are rebuilt
    * for the child. Any failure is logged and rethrown, so the cache update and the CI call happen
    * only if every database step succeeded; batches already executed are not undone here.
    */
   public boolean performDependentMonitorDBOperations(String resourceID,Hashtable addQueryMap,Hashtable updateQueryMap,ArrayList deleteMonitorList) throws Exception{
        boolean toRet = false;
        try {
            //perform add operation
            if (addQueryMap != null) {
                PreparedStatement addDependentMonitorStmt = null;
                PreparedStatement addDependentMonitorForManagedServerStmt = null;
                try {
                    addDependentMonitorStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEPENDENTMONITOR (PARENTID, CHILDID, PARENT_AVAILABILITYID, TYPE, SUPPRESS_ALERTS) VALUES (?,?,?,?,?)");
                    addDependentMonitorForManagedServerStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MANAGEDSERVER_DEPENDENTDEVICE (RESOURCEID, DISPLAYNAME, RESOURCETYPE, MANAGEDSERVER) VALUES (?,?,?,?)");
                    Enumeration enu = addQueryMap.keys();
                    String parentID;
                    Properties prop;
                    int parentType = -1;
                    while (enu.hasMoreElements()) {
                        parentID = (String) enu.nextElement();
                        prop = (Properties) addQueryMap.get(parentID);
                        parentType = -1;
                        // PARENT_TYPE is optional; when it is missing or not numeric the TYPE
                        // column receives -1.
                        if (prop.getProperty("PARENT_TYPE") != null) {
                            try {
                                parentType = Integer.parseInt(prop.getProperty("PARENT_TYPE"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // CHILDID, PARENT_AVAILABILITYID and SUPPRESS_ALERTS must be numeric; a
                        // bad value throws before the batch runs, so no add rows are written for
                        // this call.
                        addDependentMonitorStmt.setInt(1, Integer.parseInt(parentID));
                        addDependentMonitorStmt.setInt(2, Integer.parseInt(prop.getProperty("CHILDID")));
                        addDependentMonitorStmt.setInt(3, Integer.parseInt(prop.getProperty("PARENT_AVAILABILITYID")));
                        addDependentMonitorStmt.setInt(4, parentType);
                        addDependentMonitorStmt.setInt(5, Integer.parseInt(prop.getProperty("SUPPRESS_ALERTS")));
                        addDependentMonitorStmt.addBatch();

                        // A MANAGEDSERVER property marks a parent from another server, which also
                        // gets a descriptive row; this row takes its id from the PARENTID property
                        // rather than from the map key.
                        if (prop.getProperty("MANAGEDSERVER") != null) {
                            addDependentMonitorForManagedServerStmt.setInt(1, Integer.parseInt(prop.getProperty("PARENTID")));
                            addDependentMonitorForManagedServerStmt.setString(2, prop.getProperty("DISPLAYNAME"));
                            addDependentMonitorForManagedServerStmt.setString(3, prop.getProperty("PARENT_TYPE"));
                            addDependentMonitorForManagedServerStmt.setString(4, prop.getProperty("MANAGEDSERVER"));
                            addDependentMonitorForManagedServerStmt.addBatch();
                        }
                    }
                    // Both batches are executed even when the second one received no rows.
                    AMConnectionPool.executeBatch(addDependentMonitorStmt);
                    AMConnectionPool.executeBatch(addDependentMonitorForManagedServerStmt);
                } finally {
                    AMConnectionPool.closePreparedStatement(addDependentMonitorStmt);
                    AMConnectionPool.closePreparedStatement(addDependentMonitorForManagedServerStmt);
                }
            }
            //perform update operations
            if (updateQueryMap != null) {
                PreparedStatement updateDependentMonitorStmt = null;
                try {
                    // Updates only the SUPPRESS_ALERTS flag of each parent-child pair, with the
                    // child always being the resourceID argument.
                    updateDependentMonitorStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_DEPENDENTMONITOR SET SUPPRESS_ALERTS=? WHERE PARENTID=? AND CHILDID=?");
                    String parentID;
                    Enumeration enu = updateQueryMap.keys();
                    Properties prop;
                    while (enu.hasMoreElements()) {
                        parentID = (String) enu.nextElement();
                        prop = (Properties) updateQueryMap.get(parentID);
                        updateDependentMonitorStmt.setInt(1, Integer.parseInt(prop.getProperty("SUPPRESS_ALERTS")));
                        updateDependentMonitorStmt.setInt(2, Integer.parseInt(parentID));
                        updateDependentMonitorStmt.setInt(3, Integer.parseInt(resourceID));
                        updateDependentMonitorStmt.addBatch();
                    }
                    AMConnectionPool.executeBatch(updateDependentMonitorStmt);
                } finally {
                    AMConnectionPool.closePreparedStatement(updateDependentMonitorStmt);
                }
            }
            //perform delete operations
            if (deleteMonitorList != null) {
                String resourceIDStr_FromOtherMAS = "";
                String resourceIDStr_WithinMAS = "";
                int size = deleteMonitorList.size();
                String resid;
                // Every id is added to the within-server list so its AM_DEPENDENTMONITOR row is
                // deleted; ids on another managed-server index are also added to the other list.
                // For a local A and a remote B, the lists become "A,B" and "B".
                for (int i = 0; i < size; i++) {
                    resid = (String) deleteMonitorList.get(i);
                    int masIndex = EnterpriseUtil.getManagedServerIndex();
                    int resourceIdIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));
                    boolean isResourceFromOtherMAS = masIndex != resourceIdIndex;
                    if (resourceIDStr_WithinMAS.equals("")) {
                        resourceIDStr_WithinMAS = resid;
                    } else {
                        resourceIDStr_WithinMAS = resourceIDStr_WithinMAS + "," + resid;
                    }
                    if (isResourceFromOtherMAS) {
                        if (resourceIDStr_FromOtherMAS.equals("")) {
                            resourceIDStr_FromOtherMAS = resid;
                        } else {
                            resourceIDStr_FromOtherMAS = resourceIDStr_FromOtherMAS + "," + resid;
                        }
                    }
                }
                PreparedStatement deleteDependentMonitorStmt = null;
                PreparedStatement deleteDependentMonitorFromOtherMAS_Stmt = null; 
                try {
                    //DELETE from AM_MANAGEDSERVER_DEPENDENTDEVICE
                    if (!resourceIDStr_FromOtherMAS.equals("")) {
                        String[] ids = resourceIDStr_FromOtherMAS.split(",");
                        deleteDependentMonitorFromOtherMAS_Stmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MANAGEDSERVER_DEPENDENTDEVICE WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(ids.length));
                        for (int i = 0; i < ids.length; i++) {
                            deleteDependentMonitorFromOtherMAS_Stmt.setString(i + 1, ids[i]);
                        }
                        deleteDependentMonitorFromOtherMAS_Stmt.addBatch();
                    }
                    //  DELETE FROM AM_DEPENDENTMONITOR
                    if (!resourceIDStr_WithinMAS.equals("")) {
                        String[] ids = resourceIDStr_WithinMAS.split(",");
                        // Parameters are the parent ids in order followed by the child id; with
                        // two parents, slots 1 and 2 hold the parents and slot 3 holds resourceID.
                        deleteDependentMonitorStmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DEPENDENTMONITOR WHERE PARENTID" + DBQueryUtil.getInPreparedStmt(ids.length) + "AND CHILDID=?");
                        for (int i = 0; i < ids.length; i++) {
                            deleteDependentMonitorStmt.setString(i + 1, ids[i]);
                        }
                        deleteDependentMonitorStmt.setString(ids.length + 1, resourceID);
                        deleteDependentMonitorStmt.addBatch();
                    }
                    // The dependency rows are deleted first so that isDependentMonitorExists then
                    // sees only other children's references. The descriptive rows for remote
                    // parents are deleted only when none of those parents is still referenced, so
                    // if any one remains in use, none of the listed descriptive rows are removed.
                    if(deleteDependentMonitorStmt != null){
                        AMConnectionPool.executeBatch(deleteDependentMonitorStmt);
                    }
                    if (deleteDependentMonitorFromOtherMAS_Stmt != null && !isDependentMonitorExists(resourceIDStr_FromOtherMAS)) {
                        AMConnectionPool.executeBatch(deleteDependentMonitorFromOtherMAS_Stmt);
                    } 
                } finally {
                    AMConnectionPool.closePreparedStatement(deleteDependentMonitorStmt);
                    AMConnectionPool.closePreparedStatement(deleteDependentMonitorFromOtherMAS_Stmt);
                }
            }
            // The result of the whole method is whatever the cache update returns, which is true
            // in its code.
            toRet = updateDependentMonitorDetailsInCache(resourceID, addQueryMap, updateQueryMap, deleteMonitorList);
        }catch(Exception e){
            AMLog.debug("ClassName:DependentDeviceUtil,methodName:performDBQueries() :: Error while add/update/delete dependent monitor details in DB. \n Error Message:" + e.getMessage()); 
            AMLog.fatal("Error while add/update/delete depenedent monitor details in database", e);
            throw e;
        }
		// Runs only after a successful pass, since any earlier failure rethrows; the child id must
		// parse as an int.
		APMHelpDeskUtil.addDependentDeviceCIRelationShips(Integer.parseInt(resourceID));
        return toRet;
    }
   
   /**
     * To add, update and delete the dependent monitor details from DependentDeviceCacheTable
     * @param resourceID
     * @param addQueryMap
     * @param updateQueryMap
     * @param deleteMonitorList
     * @return
     * @throws Exception
     */
    public boolean updateDependentMonitorDetailsInCache(String resourceID,Hashtable addQueryMap,Hashtable updateQueryMap,ArrayList deleteMonitorList) throws Exception{
                // Mirrors the database changes into the cached map for this child, keyed by parent
                // id. Adds call cacheDependentDevice with a fresh entry per parent; updates change
                // SUPPRESS_ALERTS only on parents already present in the map; deletes remove the
                // parent keys. The map is fetched before the adds, so the update and delete steps
                // require it to be non-null; a null map raises NullPointerException to the caller.
                HashMap dependentMonitorMap = AMCacheHandler.getDependentDevice(resourceID);
         if (addQueryMap != null) {
                    Enumeration enu1 = addQueryMap.keys();
                    String parentID;
                    Properties prop;
                    HashMap<String,String> map;
                    while (enu1.hasMoreElements()) {
                        parentID = (String) enu1.nextElement();
                        prop = (Properties) addQueryMap.get(parentID);
                        map = new HashMap<String,String>();
                        map.put("PARENTID",parentID);
                        map.put("CHILDID",prop.getProperty("CHILDID"));
                        map.put("SUPPRESS_ALERTS", prop.getProperty("SUPPRESS_ALERTS"));
                        map.put("PARENT_AVAILABILITYID", prop.getProperty("PARENT_AVAILABILITYID"));
                        AMCacheHandler.cacheDependentDevice(resourceID, map);
                    }
                }
                //perform update operations
                if (updateQueryMap != null) {
                    Enumeration enu1 = updateQueryMap.keys();
                    String parentID;
                    Properties prop;
                    HashMap map;
                    while (enu1.hasMoreElements()) {
                        parentID = (String) enu1.nextElement();
                        prop = (Properties) updateQueryMap.get(parentID);
                        if(dependentMonitorMap.containsKey(parentID)){
                            map = ((HashMap<String,String>) dependentMonitorMap.get(parentID));
                            map.put("SUPPRESS_ALERTS", prop.getProperty("SUPPRESS_ALERTS"));
                            dependentMonitorMap.put(parentID,map);
                        }
                    }
                }
                //perform delete operations
                if (deleteMonitorList != null) {
                    int listSize = deleteMonitorList.size();
                    String parentID;
                    for (int i = 0; i < listSize; i++) {
                        parentID = (String) deleteMonitorList.get(i);
                        dependentMonitorMap.remove(parentID);
                    }
                }
       return true;
   }
   
   /**
    * Returns true when at least one AM_DEPENDENTMONITOR row has any of the comma-separated ids as
    * its parent; it returns false for an empty string and also when the query throws, so a
    * database error reads as "not referenced".
    */
   public boolean isDependentMonitorExists(String resourceIDStr){
        PreparedStatement dependentMonitorExistsStmt = null;
        ResultSet rs = null;
        try {
            if (resourceIDStr.equals("")) {
                return false;
            }
            String[] ids = resourceIDStr.split(",");
            dependentMonitorExistsStmt = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_DEPENDENTMONITOR WHERE PARENTID" + DBQueryUtil.getInPreparedStmt(ids.length));
            for (int i = 0; i < ids.length; i++) {
                dependentMonitorExistsStmt.setString(i + 1, ids[i]);
            }
            rs = dependentMonitorExistsStmt.executeQuery();
            return rs.next();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, dependentMonitorExistsStmt);
        }
        return false;
    }
   
   /**
    * Removes one parent-child dependency. CI relationships are deleted first, with the parent
    * passed in parentheses, for example "(101)". The AM_DEPENDENTMONITOR row goes next, and for a
    * parent on another managed server the descriptive row is deleted only if no other child still
    * references it. Any database error is rethrown as SQLException carrying the original message,
    * leaving the cache unchanged.
    */
   public boolean deleteDependentMonitor(String parentId,String childId) throws SQLException{
         boolean toRet = false;
         StringBuilder parentResId = new StringBuilder(); 
		 parentResId.append("(").append(parentId).append(")");
         APMHelpDeskUtil.deleteDependentDeviceCIRelationShips(Integer.parseInt(childId),parentResId);
         PreparedStatement deleteDependentMonitorStmt = null;
         PreparedStatement deleteDependentMonitorForManagedServerStmt = null;
        try {

                deleteDependentMonitorStmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DEPENDENTMONITOR WHERE PARENTID IN (?) AND CHILDID=?");
                deleteDependentMonitorStmt.setInt(1, Integer.parseInt(parentId));
                deleteDependentMonitorStmt.setInt(2, Integer.parseInt(childId));
                AMConnectionPool.executeUpdateStmt(deleteDependentMonitorStmt);

                if (EnterpriseUtil.getManagedServerIndex() != EnterpriseUtil.getManagedServerIndex(Integer.parseInt(parentId))) {

                    deleteDependentMonitorForManagedServerStmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MANAGEDSERVER_DEPENDENTDEVICE WHERE RESOURCEID IN (?)");
                    deleteDependentMonitorForManagedServerStmt.setInt(1, Integer.parseInt(parentId));
                    if (!isDependentMonitorExists(parentId)) {
                        AMConnectionPool.executeUpdateStmt(deleteDependentMonitorForManagedServerStmt);
                    }
                }
               
                
            
            } catch (Exception e) {
                AMLog.debug("ClassName:DependentDeviceUtil,methodName:deleteDependentMonitor() :: Error while deleting"
                        + " the dependent monitor for parentId=" + parentId + " and childId=" + childId + "\n Error Message:" + e.getMessage());
                throw new SQLException(e.getMessage());
            }finally{
                AMConnectionPool.closePreparedStatement(deleteDependentMonitorStmt);
                AMConnectionPool.closePreparedStatement(deleteDependentMonitorForManagedServerStmt);
            }
                toRet = true;
                HashMap<String,HashMap<String,String>> dependentMonitorMap = AMCacheHandler.getDependentDevice(childId);
                HashMap<String,String> dependentMonitorVal = dependentMonitorMap.get(parentId);
                HashMap removedVal = dependentMonitorMap.remove(parentId);
                // get and remove are made on the same key of the same map and return the same
                // entry, so this is true whenever the cache held the pair.
                toRet = dependentMonitorVal.equals(removedVal) ? true : false;
            return toRet;
   }
  
    /**
         * To get the list of maps from the given json array object
         * @param array
         * @return
         */
        public ArrayList<Object> convertJSONArraytoArrayList(JSONArray array){
            ArrayList<Object> toReturn = new ArrayList<Object>();
            JSONObject jsObject = null;
            HashMap<String,String> map;
            for(int i = 0; i < array.length() ; i++){
                try{
                    // Each element must be a JSONObject: a JSONException skips that element, while
                    // an element of another type throws ClassCastException, which is not caught
                    // here.
                    jsObject = (JSONObject) array.get(i);
                    map = convertJSONtoMap(jsObject);
                    toReturn.add(map);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            return toReturn;
        }
        /**
         * To get the map from the given json object
         * @param depDeviceInfo
         * @return Map
         */
        public HashMap<String,String> convertJSONtoMap(JSONObject depDeviceInfo){
            // Every value is stored via toString, so nested objects and arrays become JSON text
            // and JSONObject.NULL becomes "null"; a JSONException stops the loop and returns the
            // entries converted so far.
            Iterator<String> keys = depDeviceInfo.keys();
            HashMap<String,String> toReturn = new HashMap<>();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    toReturn.put(key,depDeviceInfo.get(key).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return toReturn;
        }

        /**
         * Lists the parents a child depends on for display, each as a map with resourceid,
         * displayname, typeName, imagepath, suppressAlerts and managedServer. A non-numeric id
         * returns an empty list, and any later error is logged and the rows read so far are
         * returned.
         */
        public ArrayList<HashMap<String,String>> getDependentMonitorInfo(String childID){
            ArrayList<HashMap<String,String>> toRet = new ArrayList<>();
            ResultSet rs1 = null;
            ResultSet rs2 = null;
            PreparedStatement ps = null;
            Long childId = null;
            try {
                childId = AMSecurityUtil.parseLong(childID);
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.debug("DependentDeviceUtil :: getDependentMonitorInfo :: Request childID in parameter: " + childID + " seems incorrect. Error Message: " + ex.getMessage());
                return toRet;
            }
            try {
                if (EnterpriseUtil.isManagedServer()) {

                    // childId is the parsed Long, so the concatenated value is numeric.
                    rs1 = AMConnectionPool.executeQueryStmt("SELECT PARENTID FROM AM_DEPENDENTMONITOR WHERE CHILDID='" + childId + "'");
                    int masIndex = EnterpriseUtil.getManagedServerIndex();
                    String resourceIDToBeRemoved = "";
                    String resourceIDToBeChecked = "";
                    String parentID;
                    int parentIDIndex;
                    boolean isResourceFromOtherMAS = false;
                    ArrayList resList = new ArrayList();
                    while (rs1.next()) {
                        parentID = rs1.getString(1);
                        parentIDIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(parentID));
                        isResourceFromOtherMAS = masIndex != parentIDIndex;
                        if (isResourceFromOtherMAS) {
                            if (resourceIDToBeChecked.equals("")) {
                                resourceIDToBeChecked = parentID;
                            } else {
                                resourceIDToBeChecked = resourceIDToBeChecked + "," + parentID;
                            }
                            resList.add(parentID);
                        }
                    }
                    if (!resList.isEmpty()) {
                        // On a managed server this returns the admin server's reply text, or null
                        // when the admin server fails; the ids it lists are deleted from both
                        // tables and the cache before the display query runs, so they do not
                        // appear in the result.
                        resourceIDToBeRemoved = checkResourceIDAndGetListToBeRemoved(resourceIDToBeChecked, resList);
                        System.out.println("resourceIDToBeRemoved=" + resourceIDToBeRemoved);
                        if (resourceIDToBeRemoved != null && !resourceIDToBeRemoved.equals("")) { //Delete the dependent monitor information which is deleted in adminserver but not in managedserver
                            try {
                                removeDependentDeviceOnMODeletion(resourceIDToBeRemoved);
                            } catch (Exception e) {
                                AMLog.debug("ClassName:DependentDeviceUtil,MethodName:getDependentMonitorInfo() :: Error while deleting the removed resourceID of other managed server in dependent device table for the childID:" + childID + "\n Error Message:" + e.getMessage());
                            }
                        }
                    }


                }

                // LEFT JOINs keep parents that lack a descriptive row or a local managed object;
                // the resource type is matched either through the local object's TYPE or through
                // the type recorded for a remote parent.
                StringBuffer queryBuf = new StringBuffer("SELECT AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME AS MANAGEDSERVER_DISPLAYNAME, AM_DEPENDENTMONITOR.SUPPRESS_ALERTS, AM_MANAGEDSERVER_DEPENDENTDEVICE.MANAGEDSERVER, AM_ManagedObject.DISPLAYNAME,AM_DEPENDENTMONITOR.PARENTID AS RESOURCEID,"
                        + "AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,AM_ManagedResourceType.IMAGEPATH FROM AM_DEPENDENTMONITOR "
                        + "LEFT JOIN AM_MANAGEDSERVER_DEPENDENTDEVICE ON AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID=AM_DEPENDENTMONITOR.PARENTID "
                        + "LEFT JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_DEPENDENTMONITOR.PARENTID "
                        + "LEFT JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                        + "OR AM_ManagedResourceType.RESOURCETYPE=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE "
                        + "WHERE CHILDID=?");

                ps = AMConnectionPool.getPreparedStatement(queryBuf.toString());
                ps.setLong(1, Long.parseLong(childID));
                rs2 = AMConnectionPool.executeQuery(ps);

                while (rs2.next()) {
                    HashMap<String, String> dependentDeviceInfo = new HashMap<String, String>();
                    String displayName, managedServer;
                    displayName = rs2.getString("MANAGEDSERVER_DISPLAYNAME");
                    // A remote parent's recorded name wins; the local display name is used when
                    // that column is null or holds the text "NULL".
                    displayName = (displayName == null || displayName.equalsIgnoreCase("NULL")) ? rs2.getString("DISPLAYNAME") : displayName;
                    dependentDeviceInfo.put("resourceid", rs2.getString("RESOURCEID"));
                    dependentDeviceInfo.put("displayname", displayName);
                    dependentDeviceInfo.put("typeName", rs2.getString("TYPENAME"));
                    dependentDeviceInfo.put("imagepath", ".." + rs2.getString("IMAGEPATH"));
                    managedServer = rs2.getString("MANAGEDSERVER");
                    // A missing server becomes "Local Host"; SUPPRESS_ALERTS is read with
                    // getBoolean, so the stored value appears as "true" or "false".
                    managedServer = (managedServer == null || managedServer.equalsIgnoreCase("NULL")) ? "Local Host" : managedServer;
                    dependentDeviceInfo.put("suppressAlerts", ("" + rs2.getBoolean("SUPPRESS_ALERTS")));
                    dependentDeviceInfo.put("managedServer", managedServer);
                    toRet.add(dependentDeviceInfo);
                }

            } catch (Exception se) {
                AMLog.debug("ClassName:DependentDeviceUtil,MethodName:getDependentMonitorInfo() :: Error while getting the displayname,imagepath and resourcetype details of the dependent monitor for the childID:" + childID + "\n Error Message:" + se.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs1);
                AMConnectionPool.closeResultSetandPrepStmt(rs2, ps);
            }
            return toRet;
        }

        /**
         * To get the displayName as well as resourcetype of the given resourceId
         * @param resid
         * @return
         */
        private HashMap<String,String> getResourceInfo(String resid){
            int masIndex = EnterpriseUtil.getManagedServerIndex();
            int resourceIdIndex = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));
            // true when the resource's managed-server index differs from this server's; local ids
            // are read from AM_ManagedObject and other ids from the descriptive table.
            boolean isResourceIDFromManagedServer = masIndex != resourceIdIndex;
            String managedServer = FormatUtil.getString("Local Host");
            String displayName = null;
            String resourceType = null;
            String imagePath = null;
            if (!isResourceIDFromManagedServer) {
                String query = "SELECT AM_ManagedObject.TYPE,"
                        + "AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH FROM AM_ManagedObject,"
                        + "AM_ManagedResourceType WHERE AM_ManagedObject.RESOURCEID='" + resid + "' AND "
                        + "AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE";
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        resourceType = rs.getString("TYPE");
                        displayName = rs.getString("DISPLAYNAME");
                        imagePath = rs.getString("IMAGEPATH");
                    }
                } catch (SQLException e) {
                    AMLog.debug("ClassName:DependentDeviceUtil,MethodName:getResourceInfo() "
                            + ":: Error while getting the displayname,resourceType and imagePath for resourceId:" + resid + "\n Error Message:" + e.getMessage());
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }
            } else {
                // The remote lookup is used only when it yields exactly one row; otherwise
                // displayName and imagePath stay null and managedServer keeps its localized
                // default.
                Vector<HashMap<String, String>> vec = getManagedServerResourceDetails("'" + resid + "'");
                if (!vec.isEmpty() && vec.size() == 1) {
                    HashMap<String, String> map = vec.get(0);
                    displayName = map.get("displayname");
                    imagePath = map.get("imagepath");
                    managedServer = map.get("managedServer");
                }

            }
            HashMap<String,String> toReturn = new HashMap<String,String>();
            toReturn.put("displayname",displayName);
            toReturn.put("resourceType",resourceType);
            toReturn.put("managedServer",managedServer);
            // resourceType is only filled on the local path, and a missing image path becomes
            // "..null" through string concatenation.
            toReturn.put("imagePath",".."+imagePath);
            return toReturn;
        }

        /**
         * To get the information of the dependent monitor resources with displayName,resourcetype,resourceid,typename,imagepath
         * @param resourceId
         * @return
         */
        public Vector<HashMap<String, String>> getManagedServerResource(String resourceId,String dependentDeviceIDStr) {
            // Returns null when the cache has no dependency entry for this resource; otherwise it
            // lists the remote parents recorded in the descriptive table for this child, sorted by
            // display name, and returns an empty or partial list if the query fails.
            if(AMCacheHandler.getDependentDevice(resourceId) == null){
                return null;
            }
            Vector<HashMap<String,String>> toReturn = new Vector<>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                ps = AMConnectionPool.getPreparedStatement("SELECT AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID AS PARENTID, AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME,AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE AS RESOURCETYPE, AM_MANAGEDSERVER_DEPENDENTDEVICE.MANAGEDSERVER,AM_ManagedResourceType.DISPLAYNAME as TYPENAME,AM_ManagedResourceType.IMAGEPATH FROM AM_MANAGEDSERVER_DEPENDENTDEVICE,AM_ManagedResourceType,AM_DEPENDENTMONITOR WHERE AM_DEPENDENTMONITOR.PARENTID=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID AND AM_ManagedResourceType.RESOURCETYPE=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE AND AM_DEPENDENTMONITOR.CHILDID=? ORDER BY AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME");
                ps.setInt(1, Integer.parseInt(resourceId));
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    HashMap<String,String> map = new HashMap<>();
                    map.put("resourceid",rs.getString("PARENTID"));
                    map.put("displayname",rs.getString("DISPLAYNAME"));
                    map.put("type",rs.getString("RESOURCETYPE"));
                    map.put("typeName",rs.getString("TYPENAME"));
                    map.put("managedServer",rs.getString("MANAGEDSERVER"));
                    map.put("imagepath",rs.getString("IMAGEPATH"));
                    toReturn.add(map);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            return toReturn;
        }

        /**
         * Same query as getManagedServerResource, with the id bound as a string and "..", prefixed
         * to each image path.
         */
        private Vector<HashMap<String, String>> getManagedServerResourceDetails(String dependentDeviceIdStr) {
            Vector<HashMap<String,String>> toReturn = new Vector<>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                ps = AMConnectionPool.getPreparedStatement("SELECT AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID AS PARENTID, AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME,AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE AS RESOURCETYPE, AM_MANAGEDSERVER_DEPENDENTDEVICE.MANAGEDSERVER,AM_ManagedResourceType.DISPLAYNAME as TYPENAME,AM_ManagedResourceType.IMAGEPATH FROM AM_MANAGEDSERVER_DEPENDENTDEVICE,AM_ManagedResourceType,AM_DEPENDENTMONITOR WHERE AM_DEPENDENTMONITOR.PARENTID=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCEID AND AM_ManagedResourceType.RESOURCETYPE=AM_MANAGEDSERVER_DEPENDENTDEVICE.RESOURCETYPE AND AM_DEPENDENTMONITOR.CHILDID=? ORDER BY AM_MANAGEDSERVER_DEPENDENTDEVICE.DISPLAYNAME");
                ps.setString(1, dependentDeviceIdStr);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    HashMap<String,String> map = new HashMap<>();
                    map.put("resourceid",rs.getString("PARENTID"));
                    map.put("displayname",rs.getString("DISPLAYNAME"));
                    map.put("type",rs.getString("RESOURCETYPE"));
                    map.put("typeName",rs.getString("TYPENAME"));
                    map.put("managedServer",rs.getString("MANAGEDSERVER"));
                    map.put("imagepath",".."+rs.getString("IMAGEPATH"));
                    toReturn.add(map);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            return toReturn;
        }

        /**
         * Forwards a search string to the admin server and returns the result entries as string
         * maps. HTML entities in the reply are decoded before JSON parsing, and the reply must
         * have the form response.result as an array. It returns null on a failed call, an empty
         * body or any parsing error.
         */
        public ArrayList getSearchResults(String query){
            JSONObject toReturn = null;
            HTTPResponse rsp = null;
            try {
                String requestUri = "/AppManager/json/ApmAdminServices/search";
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("query", query);
                rsp = (new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap)).getCentralServerResponse();
                if (rsp == null || rsp.getResponseCode() != 200) {
                    EnterpriseUtil.setAdminServerStatus(false);
                    AMLog.debug("DependentDeviceUtil :: getSearchResults :: Response from Admin Server is null or response code is not 200");
                    return null;
                }
                String resultStr = rsp.getResponse();
                if (resultStr.equals("")) {
                    return null;
                }
                toReturn = new JSONObject(Translate.decode(resultStr));
                if (toReturn == null) {
                    return null;
                }
                JSONArray jsArr = toReturn.getJSONObject("response").getJSONArray("result");
                return convertJSONArraytoArrayList(jsArr);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try{
                    if(rsp != null){
                        rsp.getInputStream().close();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }
        /**
         * To get the filtered list of monitors
         * @param type
         * @param resourceId
         * @return String
         */
        public static String getFilterQuery(String type, long resourceId) {
                    // Passing no managed server means no resource-id range filter is added.
                    return getFilterQuery(type, resourceId, null);
        }
            /**
             * Builds the SQL that lists candidate monitors, always excluding resourceId itself.
             * The default excludes Network, Node and HAI types; three fixed labels switch to the
             * resource groups NWD, SAN or EMO; "selectactions" keeps the default; and any other
             * label filters by resource-type display name through a "?" that the caller must bind.
             */
            public static String getFilterQuery(String type, long resourceId, String managedServer) {
                    StringBuffer query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,"
                                    + "AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER FROM AM_ManagedObject,AM_ManagedResourceType "
                                    + "WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                                    + "AND AM_ManagedResourceType.RESOURCETYPE NOT IN ('Network','Node','HAI') AND AM_ManagedObject.RESOURCEID!="+resourceId);

                    if ("Network Devices".equals(type)) {
                        query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,"
                                    + "AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER FROM AM_ManagedObject,AM_ManagedResourceType "
                                    + "WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                                    + "AND AM_ManagedResourceType.RESOURCEGROUP='NWD' AND AM_ManagedObject.RESOURCEID!="+resourceId);
                                    // Network-device results drop resource types matching the
                                    // interface LIKE pattern.
                                    query.append(" and AM_ManagedObject.TYPE not like 'OpManager-Interface%' ");
                                }
            else if("Storage Devices".equals(type)){
                                    query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,"
                                    + "AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER FROM AM_ManagedObject,AM_ManagedResourceType "
                                    + "WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                                    + "AND AM_ManagedResourceType.RESOURCEGROUP='SAN' AND AM_ManagedObject.RESOURCEID!="+resourceId);
                                }
            else if("Site24x7 Monitors".equals(type.trim())){
                                query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,"
                                    + "AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER FROM AM_ManagedObject,AM_ManagedResourceType "
                                    + "WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                                    + "AND AM_ManagedResourceType.RESOURCEGROUP='EMO' AND AM_ManagedObject.RESOURCEID!="+resourceId);
                                }
                    else if("selectactions".equals(type)){
                    }
                                else{
                                query = new StringBuffer("SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS TYPENAME,"
                                            + "AM_ManagedResourceType.IMAGEPATH,AM_ManagedObject.TYPE, 'LocalHost' as MANAGEDSERVER FROM AM_ManagedObject,AM_ManagedResourceType "
                                            + "WHERE AM_ManagedResourceType.DISPLAYNAME =? and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                                            + "AND AM_ManagedObject.RESOURCEID!="+resourceId);
                                }
            // The range is exclusive at both ends: a server starting at 20000000 adds "RESOURCEID
            // > 20000000 AND RESOURCEID < 30000000"; "AllMASServer" or null skips it.
            if (managedServer != null && !managedServer.equals("AllMASServer")) {
                                int managedServerStartRange = EnterpriseUtil.getMASStartRange(managedServer);
                                int managedServerEndRange = managedServerStartRange + 10000000;
                                query.append(" AND AM_ManagedObject.RESOURCEID > ").append(managedServerStartRange).append(" AND AM_ManagedObject.RESOURCEID < ").append(managedServerEndRange);
                            }
                    return query.toString();
            }
        public static void sendAdminServerDownAlert() {
        }

        /**
         * To get the list of maps as json string
         * @param dependentMonitorList
         * @return String
         */
        public String getJSONStringForDependentMonitorList(ArrayList dependentMonitorList){
            String toRet = "";
            try{
                if(dependentMonitorList!= null){
                    int size = dependentMonitorList.size();
                    JSONObject obj = new JSONObject();
                    for(int i = 0 ; i < size; i++){
                        // Builds one JSON object keyed by each map's resourceid, so a later map
                        // with the same id replaces an earlier one; a null list returns "", and
                        // any exception, such as a non-String value failing the cast, also leaves
                        // the result as "".
                        HashMap map = (HashMap) dependentMonitorList.get(i);
                        String key = (String) map.get("resourceid");
                        if(map != null){
                            Iterator itr = map.keySet().iterator();
                            JSONObject mapObj = new JSONObject();
                            while(itr.hasNext()){
                                String mapKey = (String) itr.next();
                                String value = (String) map.get(mapKey);
                                mapObj.put(mapKey, value);
                            }
                            obj.put(key,mapObj);
                        }
                    }
                    toRet = obj.toString();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return toRet;
        }

    /**
     * While a resource is being deleted, delete the dependent device information if the deleted resource is a child.
     * @param resourceID
     */
        public void removeDependentDeviceConfiguration(String resourceID){
                // The id must parse as a long; otherwise NumberFormatException is thrown before
                // anything is deleted.
                APMHelpDeskUtil.deleteDependentDeviceCIRelationShips(Long.parseLong(resourceID));
                String resourceIDFromOtherMAS = "";
                // On a managed server the remote parents must be collected before the delete
                // below, because afterwards the rows naming them are gone.
                if(EnterpriseUtil.isManagedServer()){

                    String query = "SELECT PARENTID FROM AM_DEPENDENTMONITOR WHERE CHILDID='"+resourceID+"'";
                    ResultSet rs = null;
                    int masIndex = EnterpriseUtil.getManagedServerIndex();

                    try {
                        AMConnectionPool.getInstance();
                        rs = AMConnectionPool.executeQueryStmt(query);
                        boolean isResourceFromOtherMAS = false;
                        int parentIDIndex,parentID;
                        while(rs.next()){
                            parentID = rs.getInt("PARENTID");
                            parentIDIndex = EnterpriseUtil.getManagedServerIndex(parentID);
                            isResourceFromOtherMAS = masIndex != parentIDIndex;
                            if(isResourceFromOtherMAS){
                                if(resourceIDFromOtherMAS.equals("")){
                                    resourceIDFromOtherMAS = parentID+"";
                                }else{
                                    resourceIDFromOtherMAS = resourceIDFromOtherMAS+","+parentID;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }

        	   // Deletes every dependency where this resource is the child, then the descriptive
        	   // rows of remote parents that no other child still references, and finally the
        	   // child's cache entry. An exception is printed, and when the first delete fails the
        	   // cache is left untouched.
        	   String deleteQuery = "DELETE FROM AM_DEPENDENTMONITOR WHERE CHILDID='"+resourceID+"'";
        	try {
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt(deleteQuery);

                if(!resourceIDFromOtherMAS.equals("") && !isDependentMonitorExists(resourceIDFromOtherMAS)){
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MANAGEDSERVER_DEPENDENTDEVICE WHERE RESOURCEID IN ("+resourceIDFromOtherMAS+")");
                }
                AMCacheHandler.removeDependentDevice(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       
    /**
     * While a resource is being deleted, delete the parent device information from AM_DEPENDENTMONITOR table and AM_MANAGEDSERVER_DEPENDENTDEVICE table if the deleted resource is a parent.
     * @param resourceID
     * @throws Exception
     */
    public void removeDependentDeviceOnMODeletion(String resourceID) throws Exception {
        try {
            String resourceId = null;
            try {
                // Validates the comma-separated id list; an invalid list is logged and rethrown
                // without deleting anything.
                resourceId = AMSecurityUtil.getLongArrayasString(resourceID);
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.debug("DependentDeviceUtil ::  Request resourceID in parameter: " + resourceID 
                        + "seems incorrect. Error Message: " + ex.getMessage());
                throw ex;
            }
            // Removes every dependency in which any of the given ids is the parent, then their
            // descriptive rows, then the matching cache entries; errors are logged as fatal and
            // rethrown.
            String query = "DELETE FROM AM_DEPENDENTMONITOR WHERE PARENTID IN (" + resourceId + ")";
            String query1 = "DELETE FROM AM_MANAGEDSERVER_DEPENDENTDEVICE WHERE RESOURCEID IN (" + resourceId + ")";
            AMConnectionPool.executeUpdateStmt(query);
            AMConnectionPool.executeUpdateStmt(query1);
            AMCacheHandler.removeDependenciesOnMODeletion(resourceID);
        } catch (Exception e) {
            String errorMsg = "[ClassName:DependentDeviceUtil, methodName:removeDependenciesOnMODeletion()] Error occured while deleting the dependent devices for resourceID's : " + resourceID;
            AMLog.debug(errorMsg + "\nException Msg:" + e.getMessage());
            AMLog.fatal(errorMsg, e);
            throw e;
        }
    }
    /**
     * Works out which of the given parent ids no longer exist. A managed server asks the admin
     * server and returns its reply body as is: null on a failed call, "" when an exception occurs.
     * Elsewhere the ids are looked up in AM_ManagedObject, the found ones are removed from the
     * caller's list, and the remaining ids are returned comma-joined. The id string is validated
     * before either branch.
     */
    public String checkResourceIDAndGetListToBeRemoved(String resourceIDToBeChecked,ArrayList list){
                String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN (" + AMSecurityUtil.getLongArrayasString(resourceIDToBeChecked) + ")";
                ResultSet rs = null;
                String resourceIDToBeRemoved = "";
                String toRet = "";
                String temp;
                HTTPResponse rsp = null;
                if(EnterpriseUtil.isManagedServer()){
                try{
                    String requestUri = "/AppManager/json/ApmAdminServices/checkResourceID";
                    Map<String,String> paramMap = new HashMap<String,String>();
                    paramMap.put("resourceIds",resourceIDToBeChecked);
                    rsp = (new EnterpriseConnectionUtil().initializeConnection(requestUri,paramMap)).getCentralServerResponse();
                     if(rsp == null || rsp.getResponseCode() != 200){
                        EnterpriseUtil.setAdminServerStatus(false);
                        AMLog.debug("DependentDeviceUtil :: checkResourceIDAndGetListToBeRemoved :: Response from Admin Server is null or response code is not 200");
                        return null;
                    }
                    toRet = rsp.getResponse();
                }catch(Exception ex){
                    ex.printStackTrace();
                }finally{
                     try{
                         if(rsp != null){
                             rsp.getInputStream().close();
                         }
                     }catch(Exception e){
                         e.printStackTrace();
                     }
                }
                return toRet;
                }else{
                    try{
                     rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next()){
                        temp = rs.getString(1);
                        if(list.contains(temp)){
                            list.remove(temp);
                        }
                    }
                    int listSize=list.size();
                    // Checking "101,205,309" where only 205 exists gives "101,309"; when every id
                    // exists, lastIndexOf returns -1, substring throws, and the caught exception
                    // leaves the result as "".
                    for(int i =0 ;i<listSize;i++){
                        resourceIDToBeRemoved = resourceIDToBeRemoved + list.get(i)+",";
                    }
                    toRet =resourceIDToBeRemoved.substring(0,resourceIDToBeRemoved.lastIndexOf(","));
                    }catch(Exception e){
                    e.printStackTrace();
                    }finally{
                     AMConnectionPool.closeResultSet(rs);
                    }
                    return toRet;
                }
    }
       public ArrayList<String> getListOfDependentDeviceConfiguredAdminMG(){
                         // Returns the ids of holistic applications below EnterpriseUtil.RANGE
                         // that are children in some dependency; the join yields one row per
                         // dependency, so an application with two parents appears twice.
                         String query = "SELECT HAID FROM AM_HOLISTICAPPLICATION,AM_DEPENDENTMONITOR WHERE HAID < "+ EnterpriseUtil.RANGE +" AND AM_HOLISTICAPPLICATION.HAID=AM_DEPENDENTMONITOR.CHILDID";
                         ResultSet rs = null;
                         ArrayList<String> list = new ArrayList<>();
                          try{
                             AMConnectionPool.getInstance();
                             rs = AMConnectionPool.executeQueryStmt(query);
                            while(rs.next()){
                               list.add(rs.getString(1));
                            }
                            }catch(Exception e){
                            e.printStackTrace();
                            }finally{
                             try{
                                    if(rs != null){
                                       rs.close();      
                                    }
                             }catch(Exception e){

                             }
                            }
                          return list;

        }
    	/**
    	 * Checks whether any dependency of the given child resource has alert suppression enabled.
    	 * @param resourceId
    	 * @return Boolean
    	 */

          	public static boolean getSuppressAlerts(String resourceId) {
    		Boolean toReturn = false;
            ResultSet rs = null;
            PreparedStatement ps = null;
    		try {
                ps = AMConnectionPool.getConnection().prepareStatement("SELECT SUPPRESS_ALERTS FROM AM_DEPENDENTMONITOR  where CHILDID=? and SUPPRESS_ALERTS=1");
               ps.setInt(1, Integer.parseInt(resourceId));
               rs = AMConnectionPool.executeQuery(ps);
    			if (rs.next()) {
    				toReturn = true;
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} finally {
                    AMConnectionPool.closeResultSet(rs);
                    AMConnectionPool.closePreparedStatement(ps);
                }
    		return toReturn;
    	}
          	
          	
    	/**
    	 * Call this method to check and configure auto dependency for given resource. 
    	 * @param resourceID
    	 * @param resourceType
    	 * @param resourceName
    	 */
    		public static void configureAutoDependency(final long resourceID, final String resourceType, final String resourceName) {
    			try {
    			// Server types other than Node make this resource the parent of monitors on its
    			// host; every other type, Node included, makes it the child of a system monitor on
    			// its host. Errors are only printed.
    			if (Constants.serverResTypes.contains(resourceType) && ! resourceType.equalsIgnoreCase("Node")) {
    				setServerDependency(resourceID, resourceType, resourceName);
    			} else {
    				setApplicationDependency(resourceID, resourceType, resourceName);
    			}
    			}catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    		
    		/**
    		 * Finds the monitors running on the given server's host and makes each of them depend on the server.
    		 * @param resourceID
    		 * @param resourceType
    		 * @param resourceName
    		 */
    		public static void setServerDependency(final long resourceID, final String resourceType, final String resourceName) throws Exception{
    			try {
    				Properties hostNameProp = FaultUtil.getHostNameAndIp(resourceType, resourceName, String.valueOf(resourceID));
    				if (hostNameProp == null || hostNameProp.isEmpty()) {
    					AMLog.debug("Error when getting hostName and IP for ResourceID : " + resourceID + " with ResourceName : " + resourceName + " and ResourceType : " + resourceType);
    					return;
    				}
    				String hostName = hostNameProp.getProperty("HOSTNAME");
    				String ipAddress = hostNameProp.getProperty("HOSTIP");
    				// pHost starts with the monitors matched by host name or IP and is extended by
    				// the four helpers below, each adding only ids not already present; every
    				// collected id then becomes a dependent child of this server with type 1.
    				ArrayList<Long> pHost = AppManagerInetAddress.getInstance().getAllMatchedHostDetails(hostName, ipAddress);
    				getPreConfMonitors(hostName, ipAddress, pHost);
    				getScriptMonitors(hostName, ipAddress, pHost);
    				getSapMonitors(hostName, ipAddress, pHost);
    				getAPMInsightMonitors(hostName, ipAddress, pHost);
    				AMLog.debug("DependentDeviceUtil : setServerDependency : For ResourceID : "+resourceID+" and ResourceType : "+resourceType + " the matched child resources are : " + pHost);
    				if (pHost != null) {
    					for (long childResID : pHost) {
    						addDependentDevice(resourceID, childResID, 1);
    					}
    				}
    			}catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    		
    		private static void getAPMInsightMonitors(String hostName, String ipAddress, ArrayList<Long> pHost) {
    			// Matches instances by exact host, exact IP, or a host name followed by a dot, so
    			// a short name also matches its fully qualified forms.
    			String query = "SELECT RESOURCEID FROM apm_instances WHERE HOST = ? OR IP_ADDRESS = ? OR HOST LIKE ?";
    			PreparedStatement ps = null;
    			ResultSet rs = null;
    			try {
    				ps = AMConnectionPool.getPreparedStatement(query);
    				ps.setString(1, hostName);
    				ps.setString(2, ipAddress);
    				ps.setString(3, hostName + ".%");
    				rs = AMConnectionPool.executeQuery(ps);
    				while (rs.next()) {
    					long childResourceId = rs.getLong("RESOURCEID");
    					if (!pHost.contains(childResourceId)) {
    						pHost.add(childResourceId);
    					}
    				}
    			} catch (Exception ez) {
    				ez.printStackTrace();
    			} finally {
    				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    			}
    		}
    		
    		private static void getSapMonitors(String hostName, String ipAddress, ArrayList<Long> pHost) {
    			// The host column is compared with both the host name and the IP address, plus the
    			// dotted-prefix pattern.
    			String query = "SELECT RESOURCEID FROM AM_SAP_Config WHERE HOST=? OR HOST=? OR HOST LIKE ?";
    			PreparedStatement ps = null;
    			ResultSet rs = null;
    			try {
    				ps = AMConnectionPool.getPreparedStatement(query);
    				ps.setString(1, hostName);
    				ps.setString(2, ipAddress);
    				ps.setString(3, hostName + ".%");
    				rs = AMConnectionPool.executeQuery(ps);
    				while (rs.next()) {
    					long childResourceId = rs.getLong("RESOURCEID");
    					if (!pHost.contains(childResourceId)) {
    						pHost.add(childResourceId);
    					}
    				}
    			} catch (Exception ez) {
    				ez.printStackTrace();
    			} finally {
    				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    			}
    		}
    		
    		private static void getScriptMonitors(String hostName, String ipAddress, ArrayList<Long> pHost) {
    			// Collects script ids whose script host matches by name, IP or dotted prefix; a
    			// second pass adds script ids whose mapping HOSTID joins to AM_MANAGEDOBJECT, with
    			// the same duplicate check.
    			String script = "SELECT SCRIPTID FROM AM_SCRIPTHOST_MAPPER JOIN AM_SCRIPTHOSTDETAILS ON AM_SCRIPTHOSTDETAILS.ID = AM_SCRIPTHOST_MAPPER.HOSTID WHERE AM_SCRIPTHOSTDETAILS.HOSTNAME = ? OR AM_SCRIPTHOSTDETAILS.HOSTNAME = ? OR AM_SCRIPTHOSTDETAILS.HOSTNAME LIKE ?";
    			PreparedStatement ps = null;
    			ResultSet rs = null;
    			try {
    				ps = AMConnectionPool.getPreparedStatement(script);
    				ps.setString(1, hostName);
    				ps.setString(2, ipAddress);
    				ps.setString(3, hostName + ".%");
    				rs = AMConnectionPool.executeQuery(ps);
    				while (rs.next()) {
    					long childResourceId = rs.getLong("SCRIPTID");
    					if (!pHost.contains(childResourceId)) {
    						pHost.add(childResourceId);
    					}
    				}
    			} catch (Exception ez) {
    				ez.printStackTrace();
    			} finally {
    				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    			}
    			try {
    				ps = null;
    				rs = null;
    				script = "SELECT SCRIPTID FROM AM_SCRIPTHOST_MAPPER JOIN AM_MANAGEDOBJECT ON AM_SCRIPTHOST_MAPPER.HOSTID = AM_MANAGEDOBJECT.RESOURCEID";
    				ps = AMConnectionPool.getPreparedStatement(script);
    				rs = AMConnectionPool.executeQuery(ps);
    				while (rs.next()) {
    					long childResourceId = rs.getLong("SCRIPTID");
    					if (!pHost.contains(childResourceId)) {
    						pHost.add(childResourceId);
    					}
    				}
    			} catch (Exception ez) {
    				ez.printStackTrace();
    			} finally {
    				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    			}
    		}
    		
    		private static void getPreConfMonitors(String hostName, String ipAddress, ArrayList<Long> pHost) {
    			// Matches preconfigured service monitors through InetService rows whose TARGETNAME
    			// equals the host or starts with it plus a dot, or whose TARGETADDRESS equals the
    			// IP.
    			String hostIpQuery = "SELECT RESOURCEID FROM AM_ManagedObject JOIN InetService ON InetService.NAME=AM_ManagedObject.RESOURCENAME WHERE TARGETNAME = ? or TARGETNAME LIKE ? OR  TARGETADDRESS = ?";
    			PreparedStatement ps = null;
    			ResultSet rs = null;
    			try {
    				ps = AMConnectionPool.getPreparedStatement(hostIpQuery);
    				ps.setString(1, hostName);
    				ps.setString(2, hostName + ".%");
    				ps.setString(3, ipAddress);
    				rs = AMConnectionPool.executeQuery(ps);
    				while (rs.next()) {
    					long childResourceId = rs.getLong("RESOURCEID");
    					if (!pHost.contains(childResourceId)) {
    						pHost.add(childResourceId);
    					}
    				}
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			} finally {
    				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    			}
    		}
    		
    		/**
    		 * It is to check the hosts of the parent and find out the parent host matches for the child monitor host name or IP and set the monitor as dependent resource
    		 * @param resourceID
    		 * @param resourceType
    		 * @param resourceName
    		 */
    		public static void setApplicationDependency(final long resourceID, final String resourceType, final String resourceName) throws Exception {
    			ResultSet rs = null;
    			PreparedStatement ps = null;
    			try {
    				Properties hostNameProp = FaultUtil.getHostNameAndIp(resourceType, resourceName, String.valueOf(resourceID));
    				if (hostNameProp == null || hostNameProp.isEmpty()) {
    					AMLog.debug("Error when getting hostName and IP for ResourceID : " + resourceID + " with ResourceName : " + resourceName + " and ResourceType : " + resourceType);
    					return;
    				}
    				String hostName = hostNameProp.getProperty("HOSTNAME");
    				String ipAddress = hostNameProp.getProperty("HOSTIP");
    				// Searches system-group (SYS) monitors whose resolved hostname, FQDN or IP
    				// matches this resource's host; only the first row is used, and that monitor
    				// becomes the parent of this resource.
    				String query = "SELECT M.RESOURCEID FROM AM_RESOLVED_HOSTS JOIN AM_ManagedObject as M ON AM_RESOLVED_HOSTS.RESOURCEID = M.RESOURCEID JOIN AM_ManagedResourceType as MT ON MT.RESOURCETYPE = M.TYPE WHERE MT.RESOURCEGROUP='SYS' AND (AM_RESOLVED_HOSTS.HOSTNAME=? OR AM_RESOLVED_HOSTS.HOSTNAME LIKE ? OR AM_RESOLVED_HOSTS.IPADDRESS=? OR AM_RESOLVED_HOSTS.FQDN=? OR AM_RESOLVED_HOSTS.FQDN LIKE ?)";
    				ps = AMConnectionPool.getPreparedStatement(query);
    				ps.setString(1, hostName);
    				ps.setString(2, hostName+".%");
    				ps.setString(3, ipAddress);
    				ps.setString(4, hostName);
    				ps.setString(5, hostName+".%");
    				rs = AMConnectionPool.executeQuery(ps);
    				if (rs.next()) {
    					int parentResourceID = rs.getInt("RESOURCEID");  
    					addDependentDevice(parentResourceID, resourceID, 1);   // 1-Monitor
    				}
    			}catch(Exception e) {
    				e.printStackTrace();
    			}finally {
    				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    			}
    		}
    		
    		/**
    		 * It is to perform insert operation for the parent monitor resourceID and child resource ID
    		 * @param parentID
    		 * @param childID
    		 * @param type
    		 */
    		public static void addDependentDevice(final long parentID, final long childID, final int type) throws Exception {
    			PreparedStatement ps = null;
    			try {
    				// The parent's availability id is stored so alert lookups can build the entity
    				// key "parentId_availabilityId". Each new dependency is created with
    				// SUPPRESS_ALERTS 1, and the cache entry, keyed by the child, also records
    				// TYPE. Failures are only printed, so callers never see an exception despite
    				// the throws clause, and the cache is updated only after the insert succeeds.
    				int availabilityID = Constants.getAvailIDforResourceID(String.valueOf(parentID));
    				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEPENDENTMONITOR (PARENTID, CHILDID, PARENT_AVAILABILITYID, TYPE, SUPPRESS_ALERTS) VALUES (?,?,?,?,?)");
    				ps.setLong(1, parentID);
    				ps.setLong(2, childID);
    				ps.setInt(3, availabilityID);
    				ps.setInt(4, type);
    				ps.setInt(5, 1);
    				AMConnectionPool.executeUpdateStmt(ps);
    				
    				HashMap<String,String> map = new HashMap<String,String>();
                    map.put("PARENTID",String.valueOf(parentID));
                    map.put("CHILDID",String.valueOf(childID));
                    map.put("SUPPRESS_ALERTS", String.valueOf(1));
                    map.put("PARENT_AVAILABILITYID", String.valueOf(availabilityID));
                    map.put("TYPE", String.valueOf(type));
                    AMCacheHandler.cacheDependentDevice(String.valueOf(childID), map);
    			}catch(Exception e) {
    				e.printStackTrace();
    			}finally {
    				AMConnectionPool.closePreparedStatement(ps);
    			}
    		}

}
