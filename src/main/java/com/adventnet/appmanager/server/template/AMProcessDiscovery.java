/*
 * Keeps two in-memory caches of process-discovery settings: DISCOVERY=1 rows of
 * AM_TEMPLATE_PROCESS_DEFINITION keyed by template process ID, and per-monitor sets of process IDs
 * from AM_PROCESS_TEMPLATE_SELECTED_MONITORS. refreshCache rebuilds both from the database, while
 * the insert, update and disassociate methods change table rows first and then patch the caches
 * entry by entry. On an admin server, changes are also queued through MASSyncUtil.addTasktoSync as
 * JSON POSTs to the discovery path, either per managed server or to "all". Readers join the two
 * caches at lookup time. The database and sync methods catch exceptions and print them instead of
 * rethrowing, and the boolean ones report failure as false.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AMProcessDiscovery {

  
  /**
   * Template process ID to a map of the seven fetched column names and their string values. Only
   * definitions with DISCOVERY=1 are loaded into it.
   */
  private static Hashtable<Integer, HashMap<String, String>> processIDVsDetails = new Hashtable<>();
  /**
   * Monitor ID to the set of template process IDs chosen for it. refreshProcessAssociationCache
   * replaces this map as a whole, and the add and remove helpers below change it in place.
   */
  private static Hashtable<Integer, Set<Integer>> monitorIDVsProcesses = new Hashtable<>();
  
 
  public AMProcessDiscovery() {
    
  }
  
  /**
   * Reloads every definition (-1 means all rows) and then every association. Lookups join the two
   * maps only when read, so the order of the two loads does not affect their results.
   */
  public static void refreshCache() {
    refreshProcessDefinitionCache(-1);
    refreshProcessAssociationCache();
  }
  /**
   * With -1 the cache is cleared and every discovery row is reloaded. With any other ID only that
   * row is fetched and put over its old entry.
   */
  public static void refreshProcessDefinitionCache(int processID) {
    ResultSet rs = null;
    try {
      String processCondition = "";
      if (processID == -1) {
        processIDVsDetails.clear();
      }
      else {
        // The condition ends in AND so it can sit in front of the fixed DISCOVERY=1 clause. For
        // example, 12 gives "WHERE TEMPLATEPROCESSID=12 AND  DISCOVERY=1".
        processCondition = " TEMPLATEPROCESSID="+processID+" AND ";
      }
      // The same array builds the SELECT list and supplies the map keys, so cached maps are keyed
      // by these exact upper-case column names.
      String[] columnsToFetch = new String[]{"TEMPLATEPROCESSID","TEMPLATEID","DISPLAYNAME","PROCESSNAME","PROCESSCMD","ISCMDREGEX","ISPROCESSREGEX"};
      rs = AMConnectionPool.executeQueryStmt("SELECT "+String.join(",",columnsToFetch)+" FROM AM_TEMPLATE_PROCESS_DEFINITION WHERE "+processCondition+ " DISCOVERY=1");
      while (rs.next()) {
        HashMap<String,String> map = new HashMap<>();
        for (String columnName:columnsToFetch) {
          map.put(columnName,rs.getString(columnName));
        }
        // Column 1 is TEMPLATEPROCESSID because it comes first in columnsToFetch.
        int keyId = rs.getInt(1);
        processIDVsDetails.put(keyId, map);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
    	AMConnectionPool.closeResultSet(rs);
    	rs = null;
    }
    AMLog.logProcessTemplateInfo("ProcessDiscovery :: refreshProcessDefinitionCache() ::processIDVsDetails.size:"+ processIDVsDetails.size());
  }
  /**
   * The join with AM_ManagedObject on RESOURCEID loads associations only for monitors that still
   * have a managed-object row.
   */
  public static void refreshProcessAssociationCache() {
    ResultSet rs = null;
    try {
      // The live map is emptied before the query runs. Readers see no associations until the swap
      // below, and if the query throws, the map stays empty.
      monitorIDVsProcesses.clear();
      Hashtable<Integer,Set<Integer>> cache = new Hashtable<>();
      rs = AMConnectionPool.executeQueryStmt("SELECT MONITORID, TEMPLATEPROCESSID FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS, AM_ManagedObject WHERE MONITORID=RESOURCEID");
      while (rs.next()) {
        int monitorID = rs.getInt(1);
        int processID = rs.getInt(2);
        Set<Integer> processes = cache.get(monitorID);
        if (processes == null) {
          processes = new HashSet<Integer>();
          cache.put(monitorID,processes);
        }
        processes.add(processID);
      }
      // Swapping in the fully built table publishes all associations in one reference assignment.
      monitorIDVsProcesses = cache;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
    	AMConnectionPool.closeResultSet(rs);
    	rs = null;
    }
    AMLog.logProcessTemplateInfo("ProcessDiscovery :: refreshProcessAssociationCache()::monitorIDVsProcesses.size:"+ monitorIDVsProcesses.size());
  }
  
  /**
   * masIDVsServerIDs maps a managed-server ID, as a string key, to an array of monitor IDs. Each
   * entry is written locally and audited; on the admin server it is also queued as
   * ADD_AND_ASSOCIATE when its ID is not 0. For example, keys "0" and "3" with managed servers 3
   * and 5 queue a sync for 3 with its monitors and one for 5 with an empty array, while "0" is
   * only stored locally.
   */
  public static void configureProcesses(JSONArray configuredProcesses,JSONObject masIDVsServerIDs) {
    try {
      if (masIDVsServerIDs.length() > 0) {
        // JSONObject.getNames returns null for an empty object, which is why the length check
        // above guards this loop.
        for (String key:JSONObject.getNames(masIDVsServerIDs)) {
          JSONArray serverIDs = masIDVsServerIDs.getJSONArray(key);
          insertTemplateToServerMapping(configuredProcesses,serverIDs);
          TemplateAuditUtil.auditProcessTemplateDiscoveryAssociation(configuredProcesses, serverIDs);
          // A key that is not a number throws here, after its rows were already inserted and
          // audited, and the exception ends the whole method.
          int masId = Integer.parseInt(key);
          if (EnterpriseUtil.isAdminServer() && masId != 0) {
            synchDiscoveryToMas(masId, configuredProcesses, serverIDs,"ADD_AND_ASSOCIATE");
          }
        }
      }
      if (EnterpriseUtil.isAdminServer()) {
        for (Object id : MASSyncUtil.getallServerIDS()) {
          String masID = id.toString();
          // Managed servers with no selected monitors still receive the process list, with an
          // empty server array.
          if (! masIDVsServerIDs.has(masID) ) {
            synchDiscoveryToMas(Integer.parseInt(masID), configuredProcesses,new JSONArray(),"ADD_AND_ASSOCIATE");
          }
        }
      }
    }
    catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: configureProcesses() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
  }
  
  /**
   * Returns true without touching the table when either array is empty. Existing rows for every
   * process and server pair are deleted first, so adding them again does not create duplicates.
   * For example, 2 processes and 3 servers give one delete covering 6 pairs, then two batches of 3
   * inserts, then 6 cache additions.
   */
  public static boolean insertTemplateToServerMapping(JSONArray configuredProcesses,JSONArray serverIDs) {
    boolean additionStatus = false;
    PreparedStatement ps = null;
    try {
      if (configuredProcesses.length() == 0 || serverIDs.length() == 0) {
        return true;
      }
      JSONArray processIDs = new JSONArray();
      for (int i = 0; i < configuredProcesses.length(); i++) {
        processIDs.put(configuredProcesses.getJSONObject(i).getInt("templateProcessId"));
      }
      // This call also removes the matching cache entries, and the loop below adds them back once
      // the inserts run.
      disassociateTemplateProcessFromMonitor(processIDs, serverIDs);
      String query = "INSERT INTO " + "AM_PROCESS_TEMPLATE_SELECTED_MONITORS" + " (TEMPLATEID, TEMPLATEPROCESSID, MONITORID) VALUES (?, ?, ?)"; 
      ps = AMConnectionPool.getPreparedStatement(query);
      Set<Integer> templateProcesses = new HashSet<>();
      Set<Integer> monitors = new HashSet<>();
      for(int i =0;i<configuredProcesses.length();i++) {
        JSONObject processConfig = configuredProcesses.getJSONObject(i);
        int templateProcessID = processConfig.getInt("templateProcessId");
        templateProcesses.add(templateProcessID);
        int templateId = processConfig.getInt("templateId");
        for(int serverIDArrayIndex = 0 ;serverIDArrayIndex < serverIDs.length();serverIDArrayIndex++) {
          int serverID = serverIDs.getInt(serverIDArrayIndex);
          monitors.add(serverID);
          ps.setInt(1, templateId);
          ps.setInt(2, templateProcessID);
          ps.setInt(3, serverID);
          ps.addBatch();
        }
        // The batch runs once per process, and that process's cache entries are added only after
        // its batch. If a later process fails, the earlier processes stay inserted and cached.
        AMConnectionPool.executeBatch(ps);
        for (int serverIDArrayIndex = 0; serverIDArrayIndex < serverIDs.length(); serverIDArrayIndex++) {
          int serverID = serverIDs.getInt(serverIDArrayIndex);
          addAssociationEntryInCache(serverID,templateProcessID);
        }
      }
      additionStatus = true;
    }
    catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: insertTemplateToServerMapping() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
    finally {
        AMConnectionPool.closePreparedStatement(ps);
        ps = null;
    }
    return additionStatus;
  }
  
  /**
   * Deletes every pairing in the cross product of the given process IDs and monitor IDs, then
   * drops those pairs from the cache. Returns true right away when either array is empty.
   */
  public static boolean disassociateTemplateProcessFromMonitor(JSONArray disAssociatedProcesses,JSONArray serverIDs) {
    boolean status = false;
    PreparedStatement ps = null;
    try {
      if(disAssociatedProcesses.length() == 0 || serverIDs.length() == 0) {
        return true;
      }
      String query = "DELETE FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS WHERE TEMPLATEPROCESSID "+ DBQueryUtil.getInPreparedStmt(disAssociatedProcesses.length()) +" AND MONITORID "+ DBQueryUtil.getInPreparedStmt(serverIDs.length());
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: disassociateTemplateProcessFromMonitor() :: disAssociatedProcesses:"+disAssociatedProcesses.length()+" :: serverIDs:"+serverIDs.length()+ "::query:"+ query);
      ps = AMConnectionPool.getPreparedStatement(query);
      // Placeholders are bound processes first and then servers, matching the order of the two IN
      // clauses in the query. For example, 2 processes and 3 servers fill parameters 1–2 and 3–5.
      int paramIndex = 1;
      for(int i = 0;i<disAssociatedProcesses.length();i++) {
        int processID = disAssociatedProcesses.getInt(i);
        ps.setInt(paramIndex++, processID);
      }
      for (int serverIDArrayIndex = 0; serverIDArrayIndex < serverIDs.length(); serverIDArrayIndex++) {
        int serverID = serverIDs.getInt(serverIDArrayIndex);
        ps.setInt(paramIndex++, serverID);
      }
      int updates1 = AMConnectionPool.executeUpdateStmt(ps);
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: disassociateTemplateProcessFromMonitor() :: Existing associations removed:"+updates1);
      
      // The cache is changed only after the delete succeeds. Monitors keep their keys here,
      // possibly with empty sets.
      for (int serverIDArrayIndex = 0; serverIDArrayIndex < serverIDs.length(); serverIDArrayIndex++) {
        int serverID = serverIDs.getInt(serverIDArrayIndex);
        for(int i = 0;i<disAssociatedProcesses.length();i++) {
          int processID = disAssociatedProcesses.getInt(i);
          removeAssociationFromCache(serverID,processID);
        }
      }
      status = true;
    }
    catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: disassociateTemplateProcessFromMonitor() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
    finally {
      AMConnectionPool.closePreparedStatement(ps);
      ps = null;
    }
    return status;
  }
  
  /**
   * Deletes definitions with IDs below EnterpriseUtil.RANGE, then the monitor-association and
   * selected-monitor rows below RANGE whose definition no longer exists. The definition delete
   * must run first so the NOT IN subqueries find those IDs missing. The in-memory caches are not
   * changed here.
   */
  public static void removeAllAdminServerIDTemplates() {
    try {
      int definitions = AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TEMPLATE_PROCESS_DEFINITION WHERE TEMPLATEPROCESSID < "+ EnterpriseUtil.RANGE);
      int processMOAssociation = AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TEMPLATE_MONITOR_ASSOCIATION WHERE TEMPLATEPROCESSID < "+ EnterpriseUtil.RANGE +" AND TEMPLATEPROCESSID NOT IN (SELECT TEMPLATEPROCESSID FROM AM_TEMPLATE_PROCESS_DEFINITION)");
      int selectedMonitors = AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS WHERE TEMPLATEPROCESSID < "+ EnterpriseUtil.RANGE + " AND TEMPLATEPROCESSID NOT IN (SELECT TEMPLATEPROCESSID FROM AM_TEMPLATE_PROCESS_DEFINITION)");
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: Existing admin ID entries removed. Definitions removed:"+definitions+"::ProcessMOAssociation removed:"+processMOAssociation+"::SelectedMonitors removed:"+selectedMonitors);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  
  /**
   * Packs the operation, the process list and the monitor IDs into one JSON object and queues it
   * as a POST to the given managed server. A failure is logged and not reported to the caller.
   */
  public static void synchDiscoveryToMas(int masID,JSONArray configuredProcesses,JSONArray serverIDs,String operation) {
    try {
      String apiurl = "/AppManager/xml/process/discovery";
      JSONObject dataToSynch = new JSONObject();
      dataToSynch.put("operation", operation);
      dataToSynch.put("configuredProcesses", configuredProcesses );
      dataToSynch.put("selectedServerIDs", serverIDs);
      String paramsInJson = dataToSynch.toString();
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: synchDiscoveryToMas:: masID:"+masID+ " :: paramsInJson=>"+paramsInJson);
      MASSyncUtil.addTasktoSync(paramsInJson, apiurl, String.valueOf(masID), "POST", 7, 1);
    }
    catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: synchDiscoveryToMas() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
  }
  
  /**
   * Null or empty input counts as success. Rows with the same IDs are deleted before the batch
   * runs, so existing definitions are replaced rather than duplicated. The nine positional values
   * rely on the table's column order, since the INSERT names no columns.
   */
  public static boolean insertProcessTemplateDefinition(JSONArray configuredProcesses) {
    if ((configuredProcesses == null) || (configuredProcesses.length() == 0)) {
      return true;
    }
    PreparedStatement ps = null;
    boolean status = false;
    try {
      String query = "INSERT INTO AM_TEMPLATE_PROCESS_DEFINITION VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
      ps = AMConnectionPool.getPreparedStatement(query);
      ArrayList<Integer> newProcessIDs = new ArrayList<Integer>();
      for(int processIndex = 0; processIndex < configuredProcesses.length(); processIndex++) {
        JSONObject processConfig = configuredProcesses.getJSONObject(processIndex);
        int templateProcessID = processConfig.getInt("templateProcessId");
        newProcessIDs.add(templateProcessID);
        ps.setInt(1, processConfig.getInt("templateProcessId"));
        ps.setInt(2, processConfig.getInt("templateId"));
        ps.setString(3, processConfig.getString("processName"));
        ps.setString(4, processConfig.getString("processArgs"));
        ps.setInt(5, processConfig.getInt("isProcessNameRegex"));
        ps.setInt(6, processConfig.getInt("isProcessArgsRegex"));
        ps.setInt(7, processConfig.getInt("processType"));
        ps.setString(8, processConfig.getString("processDisplayName"));
        ps.setInt(9, processConfig.getInt("discovery"));
        ps.addBatch();
      }
      // ArrayList.toString gives text such as "[4, 9]", and removing the brackets leaves "4, 9"
      // for the IN list. The guard above ensures the list is not empty.
      String commaSeperatedIDs = newProcessIDs.toString();
      commaSeperatedIDs = commaSeperatedIDs.substring(1, commaSeperatedIDs.length()-1);
      // The batched inserts were only queued on the statement, so this delete runs before any of
      // them execute at the executeBatch call below.
      int strays = AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TEMPLATE_PROCESS_DEFINITION WHERE TEMPLATEPROCESSID IN ("+commaSeperatedIDs+")");
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: insertProcessTemplateDefinition() :: Stray entry count befor insert:" + strays);
      AMConnectionPool.executeBatch(ps);
      // Success is recorded before the cache refresh, because refreshProcessDefinitionCache
      // handles its own exceptions.
      status = true;
      for(int processIndex = 0; processIndex < configuredProcesses.length(); processIndex++) {
        JSONObject processConfig = configuredProcesses.getJSONObject(processIndex);
        int templateProcessID = processConfig.getInt("templateProcessId");
        // Each ID is re-read with the DISCOVERY=1 filter, so only discovery definitions enter the
        // cache.
        refreshProcessDefinitionCache(templateProcessID);
      }
    }
    catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: insertProcessTemplateDefinition() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
    finally {
      AMConnectionPool.closePreparedStatement(ps);
      ps = null;
    }
    return status;
  }
  
  /**
   * Unlike the insert, null or empty input returns false. Only rows with DISCOVERY=1 are changed,
   * and TEMPLATEID and DISPLAYNAME keep their values. After the batch, each changed ID is reloaded
   * into the cache.
   */
  public static boolean updateProcessTemplateDefinition(JSONArray configuredProcesses) {
    PreparedStatement ps = null;
    boolean updateStatus = false;
    try {
      if(configuredProcesses == null || configuredProcesses.length() == 0) {
        AMLog.logProcessTemplateInfo("AMProcessDiscovery :: UpdateDiscoveryProcess :: returning!!!=>"+configuredProcesses);
        return false;
      }
      String query = "UPDATE AM_TEMPLATE_PROCESS_DEFINITION SET PROCESSNAME=?,ISPROCESSREGEX=?,PROCESSCMD=?,ISCMDREGEX=?,PROCESSTYPE=? WHERE DISCOVERY=1 AND TEMPLATEPROCESSID=?";
      ps = AMConnectionPool.getPreparedStatement(query);
      for (int processIndex = 0; processIndex < configuredProcesses.length(); processIndex++) {
        JSONObject processConfig = configuredProcesses.getJSONObject(processIndex);
        ps.setString(1, processConfig.getString("processName"));
        ps.setInt(2, processConfig.getInt("isProcessNameRegex"));
        ps.setString(3, processConfig.getString("processArgs"));
        ps.setInt(4, processConfig.getInt("isProcessArgsRegex"));
        ps.setInt(5, processConfig.getInt("processType"));
        ps.setInt(6, processConfig.getInt("templateProcessId"));
        ps.addBatch();
      }
      AMConnectionPool.executeBatch(ps);
      for (int processIndex = 0; processIndex < configuredProcesses.length(); processIndex++) {
        JSONObject processConfig = configuredProcesses.getJSONObject(processIndex);
        int templateProcessID = processConfig.getInt("templateProcessId");
        refreshProcessDefinitionCache(templateProcessID);
      }
      // On the admin server the same process list is queued once as an UPDATE addressed to "all".
      if (EnterpriseUtil.isAdminServer()) {
        String apiurl = "/AppManager/xml/process/discovery";
        JSONObject dataToSynch = new JSONObject();
        dataToSynch.put("operation", "UPDATE");
        dataToSynch.put("configuredProcesses", configuredProcesses);
        String paramsInJson = dataToSynch.toString();
        AMLog.logProcessTemplateInfo("AMProcessDiscovery :: UpdateDiscoveryProcess :: synchDiscoveryToMas():: masID:all :: paramsInJson=>" + paramsInJson);
        MASSyncUtil.addTasktoSync(paramsInJson, apiurl, "all", "POST", 7, 1);
      }
      updateStatus = true;
    }
    catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: UpdateDiscoveryProcess :: synchDiscoveryToMas() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
    finally {
      AMConnectionPool.closePreparedStatement(ps);
      ps = null;
    }
    return updateStatus;
  }
  
  /**
   * Only queues a DELETE of the given process IDs to "all", on the admin server and when the array
   * is not empty. Local rows and caches are not changed here.
   */
  public static void synchRemovedProcessDiscovery(JSONArray deletedProcessIDs) {
    try {
      if (EnterpriseUtil.isAdminServer()) {
        if (deletedProcessIDs.length() > 0) {
          String apiurl = "/AppManager/xml/process/discovery";
          JSONObject dataToSynch = new JSONObject();
          dataToSynch.put("operation", "DELETE");
          dataToSynch.put("processIDs", deletedProcessIDs);
          String paramsInJson = dataToSynch.toString();
          AMLog.logProcessTemplateInfo("AMProcessDiscovery :: DeleteDiscoveryProcess :: synchDeletedDiscoveryToMas():: masID:all :: paramsInJson=>" + paramsInJson);
          MASSyncUtil.addTasktoSync(paramsInJson, apiurl, "all", "POST", 7, 1);
        } 
      }
    }
    catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: DeleteDiscoveryProcess :: synchDeletedDiscoveryToMas() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
  }
  
  /**
   * Groups the monitors by managed server and sends each server a DISASSOCIATE containing only its
   * own monitors. For example, monitors on servers 0, 2 and 2 produce one task for server 2 with
   * two IDs, and server 0 is skipped.
   */
  public static void synchDisassociateProcessDiscovery(JSONArray disAssociatedProcesses, Set<Integer> monitorIDs) {
    try {
      if (EnterpriseUtil.isAdminServer()) {
        if (disAssociatedProcesses.length() > 0) {
          String apiurl = "/AppManager/xml/process/discovery";
          HashMap<Integer, ArrayList<Integer>> masIDVsResourceIDs = groupResourceIDsByMASId(monitorIDs);
          
          for (Integer masId : masIDVsResourceIDs.keySet()) {
            // Groups with an index of zero or less are not sent anywhere.
            if (masId <= 0) {
              continue;
            }
            
            ArrayList<Integer> serverIds = masIDVsResourceIDs.get(masId);
            
            JSONObject dataToSynch = new JSONObject();
            dataToSynch.put("operation", "DISASSOCIATE");
            dataToSynch.put("processIDs", disAssociatedProcesses);
            dataToSynch.put("selectedServerIDs", serverIds);
            String paramsInJson = dataToSynch.toString();
            AMLog.logProcessTemplateInfo("AMProcessDiscovery :: DeleteDiscoveryProcess :: synchDeletedDiscoveryToMas():: masID:all :: paramsInJson=>" + paramsInJson);
            MASSyncUtil.addTasktoSync(paramsInJson, apiurl, masId.toString(), "POST", 7, 1);
          }
          
        } 
      }
    } catch (Exception e) {
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: DeleteDiscoveryProcess :: synchDeletedDiscoveryToMas() :: Exception occurred !!! :: Msg : "+e.getMessage());
      e.printStackTrace();
    }
  }
  
  /**
   * Returns an empty map for null or empty input. Each list holds a resource ID only once, in the
   * order it was met.
   */
  private static HashMap<Integer, ArrayList<Integer>> groupResourceIDsByMASId(Set<Integer> resourceIDs) {
    HashMap<Integer, ArrayList<Integer>> masIDVsResourceIDs = new HashMap<>();
    if(resourceIDs == null || resourceIDs.isEmpty()) {
     return masIDVsResourceIDs;
    }
    
    for (Integer resourceID : resourceIDs) {
      int masId = EnterpriseUtil.getManagedServerIndex(resourceID);
      
      ArrayList<Integer> resourceIDForMAS = masIDVsResourceIDs.get(masId);
      if (resourceIDForMAS == null) {
        resourceIDForMAS = new ArrayList<>();
        masIDVsResourceIDs.put(masId, resourceIDForMAS);
      }
      if (!resourceIDForMAS.contains(resourceID)) {
        resourceIDForMAS.add(resourceID);
      }
    }
    
    return masIDVsResourceIDs;
  }
  
  /**
   * Stores the definitions first, then the monitor mappings, and adds the mappings only if the
   * definitions were stored. Empty arrays pass both steps, so the result is true.
   */
  public static boolean addDiscoveryConfigurationFromAdmin(JSONArray configuredProcesses,JSONArray serverIDs) {
    boolean status = false;
    try {
      boolean additionSuccess = insertProcessTemplateDefinition(configuredProcesses);
      if (additionSuccess) {
        status = insertTemplateToServerMapping(configuredProcesses, serverIDs);
      }
      AMLog.logProcessTemplateInfo("AMProcessDiscovery :: ConfiguringNewProcessForDiscovery :: addDiscoveryConfigurationFromAdmin() :: additionStatus:"+status);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return status;
  }
  
  /**
   * Returns the distinct monitors mapped to a template, or an empty list on error. Off the admin
   * server, process IDs below EnterpriseUtil.RANGE are excluded.
   */
  public static ArrayList<Integer> getMonitorIDsHavingProcessDiscovery(int templateID) {
    ArrayList<Integer> monitorIDs = new ArrayList<>();
    ResultSet rs = null;
    try {
      StringBuilder query = new StringBuilder("SELECT DISTINCT(MONITORID) FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS WHERE TEMPLATEID="+templateID);
      if (!EnterpriseUtil.isAdminServer()) {
        query.append(" AND TEMPLATEPROCESSID >= "+EnterpriseUtil.RANGE);
      }
      rs = AMConnectionPool.executeQueryStmt(query.toString());
      while (rs.next()) {
        monitorIDs.add(rs.getInt(1));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      AMConnectionPool.closeResultSet(rs);
      rs = null;
    }
    return monitorIDs;
  }
  
  /**
   * Builds the IN list from the list's toString, as the insert does, and returns only discovery
   * definitions. Off the admin server, IDs below RANGE are left out.
   */
  public static ArrayList<Integer> getProcessIDsHavingProcessDiscovery(ArrayList<Integer> templateIDs) {
    ArrayList<Integer> processIDs = new ArrayList<>();
    if (templateIDs == null || templateIDs.isEmpty()) {
      return processIDs;
    }
    ResultSet rs = null;
    try {
      String commaSeperatedIDs = templateIDs.toString().substring(1, templateIDs.toString().length()-1);
      StringBuilder query = new StringBuilder("SELECT TEMPLATEPROCESSID FROM AM_TEMPLATE_PROCESS_DEFINITION WHERE DISCOVERY=1 AND TEMPLATEID IN ("+ commaSeperatedIDs + ")");
      if (!EnterpriseUtil.isAdminServer()) {
        query.append(" AND TEMPLATEPROCESSID >= "+EnterpriseUtil.RANGE);
      }
      rs = AMConnectionPool.executeQueryStmt(query.toString());
      while (rs.next()) {
        processIDs.add(rs.getInt(1));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      AMConnectionPool.closeResultSet(rs);
      rs = null;
    }
    return processIDs;
  }
  
  /**
   * Tests only whether the key exists, so a monitor whose set was emptied by a removal still
   * counts as configured.
   */
  public static boolean isDiscoveryConfiguredForMonitor(int monitorID) {
    return monitorIDVsProcesses.containsKey(monitorID);
  }
  /**
   * Process IDs with no cached definition are skipped. The maps added are the cache's own
   * instances, so changing them changes the cache.
   */
  public static ArrayList<HashMap<String,String>> getDiscoveryProcessForMonitor(int monitorID) {
    ArrayList<HashMap<String,String>> processes = new ArrayList<>();
    Set<Integer> processForMonitor = monitorIDVsProcesses.get(monitorID);
    if (processForMonitor != null) {
      for (Integer processID:processForMonitor) {
        HashMap<String, String> processInfo = processIDVsDetails.get(processID);
        if (processInfo != null) {
          processes.add(processInfo);
        }
      }
    }
    return processes;
  }

  /**
   * Creates the monitor's set the first time and then adds to it. A duplicate ID leaves the set
   * unchanged.
   */
  public static void addAssociationEntryInCache(int monitorID, int templateProcessID) {
    Set<Integer> processForMonitor = monitorIDVsProcesses.get(monitorID);
    if (processForMonitor == null) {
      processForMonitor = new HashSet<>();
      monitorIDVsProcesses.put(monitorID,processForMonitor);
    }
    processForMonitor.add(templateProcessID);
    AMLog.logProcessTemplateInfo("ProcessDiscovery :: addAssociationEntryInCache() ::monitorID:"+monitorID+":: cache updated ::templateProcessID:"+ templateProcessID+"::monitorIDVsProcesses->"+ monitorIDVsProcesses);
  }
  /**
   * A null processIDs removes the monitor's key entirely. Otherwise only those IDs are removed,
   * and the key stays, possibly with an empty set.
   */
  public static void removeMonitorEntriesFromCache(int monitorID,Set<Integer> processIDs) {
    if (processIDs != null) {
      Set<Integer> processForMonitor = monitorIDVsProcesses.get(monitorID);
      if (processForMonitor != null) {
        processForMonitor.removeAll(processIDs);
      }
    }
    else {
      monitorIDVsProcesses.remove(monitorID);
    }
    AMLog.logProcessTemplateInfo("ProcessDiscovery :: removeMonitorEntriesFromCache() ::monitorID:"+monitorID+":: cache updated ::processIDVsDetails.size:"+ processIDVsDetails.size()+"::monitorIDVsProcesses.size"+ monitorIDVsProcesses);
  }
  public static void removeMonitorEntriesForMAS(int masID) {
    // The keys are copied first so entries can be removed from the map while the loop runs.
    List<Integer> monitorIDs = new ArrayList<Integer>(monitorIDVsProcesses.keySet());
    AMLog.logProcessTemplateInfo("ProcessDiscovery :: removeMonitorEntriesForMAS() ::masID:" + masID + ":: cache updated :: monitor ids to be checked and deleted:" + monitorIDs);
    
    for(Integer monitorID : monitorIDs) {
      int masIDForMO = EnterpriseUtil.getManagedServerIndex(monitorID);
      if (masIDForMO == masID) {
        monitorIDVsProcesses.remove(monitorID);
      }
    }
  }
  /**
   * Removes one process from one monitor's set and leaves the key in place even when the set
   * becomes empty.
   */
  private static void removeAssociationFromCache(int monitorID, int templateProcessID) {
    Set<Integer> processForMonitor = monitorIDVsProcesses.get(monitorID);
    if (processForMonitor != null) {
      processForMonitor.remove(templateProcessID);
    }
  }
  /**
   * Drops the definitions and strips these IDs from every monitor's set, but keeps each monitor
   * key.
   */
  public static void removeProcessEntriesFromCache(List<Integer> processIDs) {
    processIDVsDetails.keySet().removeAll(processIDs);
    for (Integer monitorID : monitorIDVsProcesses.keySet()) {
      Set<Integer> processForMonitor = monitorIDVsProcesses.get(monitorID);
      if (processForMonitor != null) {
        processForMonitor.removeAll(processIDs);
      }
    }
    AMLog.logProcessTemplateInfo("ProcessDiscovery :: removeProcessEntriesFromCache() :: cache updated ::processIDVsDetails.size:" + processIDVsDetails.size() + "::monitorIDVsProcesses.size" + monitorIDVsProcesses);
  }
  
  /**
   * Returns the live cached set when the monitor has one. Otherwise it returns a new empty set, so
   * adding to that set does not change the cache.
   */
  public static Set<Integer> getAsscociatedProcessesForMonitor(int monitorID) {
    return monitorIDVsProcesses.getOrDefault(monitorID, new HashSet<>());
  }
  
  
}
