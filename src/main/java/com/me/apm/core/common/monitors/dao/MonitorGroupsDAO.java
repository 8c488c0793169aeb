/*
 * Reads monitor-group (HAI) data from the database and adds application categories. The two event
 * methods build a recursive common table expression that starts from the given group ids and walks
 * AM_PARENTCHILDMAPPER down to child monitors whose resource group or type was requested. It
 * left-joins Event rows from a time window, and rows without an event can have their status filled
 * in afterwards from FaultUtil.getStatus, keyed as resourceId#healthId. The listing methods limit
 * DELEGATEDADMIN and OPERATOR users to groups tied to them, and getMonitorGroupTreeView uses
 * getAssociatedMonitorGroupsForOwner for that limit. The event methods print failures and still
 * return their result, while the listing methods wrap failures in MonitorException.
 */
package com.me.apm.core.common.monitors.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.me.apm.core.common.monitors.MonitorException;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.response.MonitorErrorCode;
import com.me.apm.site24x7.api.constants.APMToSite24x7Mapper;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Holds no state; every method opens and closes its own statement and result set through
 * AMConnectionPool.
 */
public class MonitorGroupsDAO {

  /**
   * Returns category -> severity -> monitor type -> count. Each (monitor, event entity) pair
   * counts once with its lowest severity value, so a monitor with events on two entities whose
   * minimums are 1 and 4 is counted once under 1 and once under 4. Empty or null haIds returns an
   * empty map before resGroups is touched.
   */
  public Map<String, Map<Integer, Map<String, Integer>>> getEventsCountForMG(List<Long> haIds, List<String> resGroups, long startTime, long endTime, boolean includeCurrentStatus, List<String> monitorTypes, boolean mergeWarningAndCritical, boolean isKeyTxn) {
    Map<String, Map<Integer, Map<String, Integer>>> eventsCount = new HashMap<>();
    if(haIds == null || haIds.isEmpty()) {
      return eventsCount;
    }
    PreparedStatement ps = null;
    ResultSet rs=null;
    try{

      // Seeds each requested category with an empty bucket for every listed severity, so callers
      // see these keys even with zero counts; with merging, 4 is left out because it is folded
      // into 1 below.
      List<Integer> predefinedSeverities = mergeWarningAndCritical ? Arrays.asList(5,1) : Arrays.asList(5,1,4);
      for(String category : resGroups){
        Map<Integer, Map<String, Integer>> severityMap = new HashMap<>();
        for(Integer severity : predefinedSeverities){
          severityMap.put(severity, new HashMap<>());
        }
        // Only the map key changes to KTXN; the loop variable is reassigned, so resGroups still
        // holds the original value used as a query parameter.
        if("TXN".equalsIgnoreCase(category)){
          category = isKeyTxn ? "KTXN" : "TXN";
        }
        eventsCount.put(category, severityMap);
      }
      // Appends HAI to the caller's list in place, so child rows whose resource group is HAI pass
      // the recursive step's filter and the walk can continue through them; the main query's WHERE
      // clause then drops those rows.
      resGroups.add("HAI");
      StringBuilder cteQuery = new StringBuilder();
      // PostgreSQL needs the RECURSIVE keyword for a self-referencing CTE; the other branch writes
      // a plain WITH.
      cteQuery.append("WITH ").append(DBQueryUtil.isPgsql() ? "RECURSIVE " : "")
          .append("GroupHierarchy AS( ");
      cteQuery.append("SELECT mo.RESOURCEID AS resourceid, mo.TYPE, ");
      // The anchor's literal category is cast so its type matches mrt.RESOURCEGROUP from the
      // recursive member; MSSQL uses CAST, the other branch the :: cast.
      if(DBQueryUtil.isMssql()) {
        cteQuery.append("CAST ('HAI' AS VARCHAR(30)) AS category ");
      }else {
        cteQuery.append("'HAI' :: VARCHAR AS category ");
      }
      cteQuery.append("FROM AM_ManagedObject mo WHERE mo.RESOURCEID IN (");
      // Group ids are written into the SQL text as numbers and the trailing comma is removed;
      // because haIds was checked to be non-empty, the IN list is never empty.
      for(long haId : haIds) {
        cteQuery.append(haId).append(",");
      }
      cteQuery.deleteCharAt(cteQuery.length() - 1);
      cteQuery.append(") AND mo.TYPE = 'HAI' ");
      // SQL Server recursive CTEs accept only UNION ALL; elsewhere plain UNION discards duplicate
      // rows, which also keeps the walk from repeating a row it already produced.
      cteQuery.append("UNION ").append(DBQueryUtil.isMssql() ? " ALL " : "");
      cteQuery.append("SELECT pcm.CHILDID AS resourceid, mo.TYPE, mrt.RESOURCEGROUP AS category ");
      cteQuery.append("FROM GroupHierarchy gh ");
      cteQuery.append("INNER JOIN AM_PARENTCHILDMAPPER pcm ON gh.resourceid = pcm.PARENTID ");
      cteQuery.append("INNER JOIN AM_ManagedObject mo ON pcm.CHILDID = mo.RESOURCEID ");
      cteQuery.append("INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE ");
      // The recursive step keeps a child when its resource group is in resGroups or, if
      // monitorTypes is given, its type is listed; the parenthesis appended next closes the CTE.
      cteQuery.append("WHERE mrt.RESOURCEGROUP ").append(DBQueryUtil.getInPreparedStmt(resGroups.size()));
      if(monitorTypes != null && !monitorTypes.isEmpty()) {
        cteQuery.append(" OR mo.TYPE ").append(DBQueryUtil.getInPreparedStmt(monitorTypes.size()));
      }
      cteQuery.append(") ");
      StringBuilder mainQuery = new StringBuilder();
      // Because of the LEFT JOIN, a monitor with no matching event comes back once, with null
      // ENTITY and null severity.
      mainQuery.append("SELECT gh.resourceid, gh.TYPE, e.ENTITY, MIN(e.SEVERITY) AS severity, gh.category ");
      mainQuery.append("FROM GroupHierarchy gh ");
      // The time bounds are inlined and both are inclusive; they sit in the ON clause, so a
      // monitor without events in the window still produces a row.
      mainQuery.append("LEFT JOIN Event e ON gh.resourceid = e.source AND e.GROUPNAME = 'AppManager' AND e.ttime >= ")
          .append(startTime).append(" AND e.ttime <=").append(endTime).append(" ");
      mainQuery.append("WHERE gh.category != 'HAI' AND gh.TYPE != 'APM-Insight-Application' ");
      mainQuery.append("GROUP BY e.ENTITY, gh.resourceid, gh.category, gh.TYPE ");
      ps = AMConnectionPool.getPreparedStatement(cteQuery + mainQuery.toString());
      // Parameters are bound in the order their placeholders were appended: every resGroups entry,
      // including the added HAI, then monitorTypes.
      int paramIndex = 1;
      for(int i = 0; i< resGroups.size(); i++){
        ps.setString(paramIndex++, resGroups.get(i));
      }
      if(monitorTypes != null && !monitorTypes.isEmpty()) {
        for(String monitorType : monitorTypes) {
          ps.setString(paramIndex++, monitorType);
        }
      }
      rs = AMConnectionPool.executeQuery(ps);

      // Rows without an event severity are parked in tempData and their ids collected, so the
      // current status for all of them is fetched in one FaultUtil call after the loop.
      List<String> unknownSeverityResourceIds = new ArrayList<>();
      List<String> unknownSeverityAttributeIds = new ArrayList<>();
      List<Map<String, Object>> tempData = new ArrayList<>();

      while(rs.next()){
        long resourceId = rs.getLong("resourceid");
        String type = rs.getString("TYPE");
        String entity = rs.getString("ENTITY");
        String category = rs.getString("category");
        // Rows of the TXN group are counted under the key the TXN bucket was seeded with above.
        if("TXN".equalsIgnoreCase(category)){
          category = isKeyTxn ? "KTXN" : "TXN";
        }
        // A requested monitor type that has an entry in APMToSite24x7Mapper's mapping overrides
        // the resource-group category, so such rows may land in a category that was not seeded
        // above.
        if(monitorTypes != null && monitorTypes.contains(type) && APMToSite24x7Mapper.TYPE_TO_CATEGORY_MAPPING.containsKey(type)){
          category = APMToSite24x7Mapper.TYPE_TO_CATEGORY_MAPPING.get(type);
        }

        // getObject is checked first because getInt returns 0 for SQL NULL, which could not be
        // told apart from a real value.
        Integer severity = rs.getObject("severity") != null ? rs.getInt("severity") : null;
        // Without current status, an event-free monitor is counted under severity 5.
        if(severity == null && !includeCurrentStatus){
          severity = 5;
        }
        if(severity == null){
          unknownSeverityResourceIds.add(String.valueOf(resourceId));
          // Each resource id is paired with the health attribute id of its type, which keeps both
          // lists the same length and in matching order for FaultUtil.getStatus.
          int healthId = Integer.parseInt(AMAttributesCache.getHealthId(type));
          unknownSeverityAttributeIds.add(String.valueOf(healthId));
          Map<String,Object> row = new HashMap<>();
          row.put("resourceid", resourceId);
          row.put("type", type);
          row.put("entity", entity);
          row.put("category", category);
          row.put("healthid", healthId);
          tempData.add(row);
          continue;
        }
        // With merging on, 4 is counted as 1, matching the seeded buckets that leave out 4.
        if(mergeWarningAndCritical && severity == 4){
          severity = 1;
        }
        // A category with no entry in eventsCount gets one here. Only
        // categories from resGroups were pre-seeded above, and a mapped category may not be among
        // them.
        eventsCount.putIfAbsent(category, new HashMap<>());
        Map<Integer,Map<String,Integer>> severityMap = eventsCount.get(category);
        severityMap.putIfAbsent(severity, new HashMap<>());
        Map<String, Integer> typeMap = severityMap.get(severity);
        // For example, two rows of the same type with severity 1 in one category give that
        // category {1: {type: 2}}.
        typeMap.put(type, typeMap.getOrDefault(type, 0)+1);
      }
      // Each parked row is resolved by looking up resourceId#healthId in the fetched properties
      // and parsing the value as an integer; a missing key makes parseInt throw, and the catch
      // below ends the counting.
      if(includeCurrentStatus){
        Properties fetchedSeverities = FaultUtil.getStatus(unknownSeverityResourceIds, unknownSeverityAttributeIds);
        for(Map<String, Object> row : tempData){
          long resourceId = (Long) row.get("resourceid");
          String category = (String) row.get("category");
          String type = (String) row.get("type");
          int severity = Integer.parseInt((String) fetchedSeverities.get(resourceId + "#" + row.get("healthid")));
          if(mergeWarningAndCritical && severity == 4){
            severity = 1;
          }
          eventsCount.putIfAbsent(category, new HashMap<>());
          Map<Integer,Map<String,Integer>> severityMap = eventsCount.get(category);
          severityMap.putIfAbsent(severity, new HashMap<>());
          Map<String,Integer> typeMap = severityMap.get(severity);
          typeMap.put(type, typeMap.getOrDefault(type,0)+1);
        }
      }
    }catch (Exception e){
      // Any failure is printed, and the counts gathered so far are returned instead of being
      // thrown.
      e.printStackTrace();
    }finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    }
    return eventsCount;
  }

  /**
   * Lists the child monitors of the given groups that have events with one of the given severities
   * in the window. Each monitor is a map with id, name, type fields, a status and its events.
   * Returns empty when haIds or severities is null or empty, before resGroups is touched; like the
   * count method, it appends HAI to resGroups in place.
   */
  public static List<Map<String,Object>> getEventsForMG(List<Long> haIds, List<String> resGroups, List<String> monitorTypes, long startTime, long endTime, List<Integer> severities, boolean includeCurrentStatus) {
    List<Map<String,Object>> eventsData = new ArrayList<>();
    if((haIds == null || haIds.isEmpty()) || (severities == null || severities.isEmpty())) return eventsData;
    PreparedStatement ps = null;
    ResultSet rs=null;
    try{
      resGroups.add("HAI");
      StringBuilder cteQuery = new StringBuilder();
      cteQuery.append("WITH ").append(DBQueryUtil.isPgsql() ? "RECURSIVE " : "")
          .append("GroupHierarchy AS( ");
      // The CTE also carries the monitor's display name and its type's display name; the anchor
      // fills typedisplayname with HAI because group rows are filtered out later.
      cteQuery.append("SELECT mo.RESOURCEID AS resourceid, mo.DISPLAYNAME, mo.TYPE, ");
      if(DBQueryUtil.isMssql()) {
        cteQuery.append("CAST ('HAI' AS VARCHAR(115)) AS typedisplayname, ");
        cteQuery.append("CAST ('HAI' AS VARCHAR(30)) AS category ");
      }else {
        cteQuery.append("'HAI' :: VARCHAR AS typedisplayname, ");
        cteQuery.append("'HAI' :: VARCHAR AS category ");
      }
      cteQuery.append("FROM AM_ManagedObject mo WHERE mo.RESOURCEID IN (");
      for(long haId : haIds) {
        cteQuery.append(haId).append(",");
      }
      cteQuery.deleteCharAt(cteQuery.length() - 1);
      cteQuery.append(") AND mo.TYPE = 'HAI' ");
      cteQuery.append("UNION ").append(DBQueryUtil.isMssql() ? " ALL " : "");
      cteQuery.append("SELECT pcm.CHILDID AS resourceid, mo.DISPLAYNAME, mo.TYPE, mrt.DISPLAYNAME AS typedisplayname, mrt.RESOURCEGROUP AS category ");
      cteQuery.append("FROM GroupHierarchy gh ");
      cteQuery.append("INNER JOIN AM_PARENTCHILDMAPPER pcm ON gh.resourceid = pcm.PARENTID ");
      cteQuery.append("INNER JOIN AM_ManagedObject mo ON pcm.CHILDID = mo.RESOURCEID ");
      cteQuery.append("INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE ");
      cteQuery.append("WHERE mrt.RESOURCEGROUP ").append(DBQueryUtil.getInPreparedStmt(resGroups.size()));
      if(monitorTypes != null && !monitorTypes.isEmpty()) {
        cteQuery.append(" OR mo.TYPE ").append(DBQueryUtil.getInPreparedStmt(monitorTypes.size()));
      }
      cteQuery.append(") ");
      StringBuilder mainQuery = new StringBuilder();
      // DISTINCT collapses identical rows, for example a monitor reached through two parent groups
      // under UNION ALL, which would otherwise add the same event twice.
      mainQuery.append("SELECT DISTINCT gh.resourceid, gh.DISPLAYNAME, gh.TYPE, gh.typedisplayname, e.ENTITY, e.TTIME, e.TEXT, e.SEVERITY, gh.category ");
      mainQuery.append("FROM GroupHierarchy gh ");
      // Severities are inlined in the ON clause, so a monitor whose events all fall outside the
      // list or window still returns one row with null event columns.
      mainQuery.append("LEFT JOIN Event e ON gh.resourceid = e.source AND e.GROUPNAME = 'AppManager' and e.SEVERITY IN (");
      for(int severity : severities) {
        mainQuery.append(severity).append(",");
      }
      mainQuery.deleteCharAt(mainQuery.length() - 1).append(") ");
      mainQuery.append("AND e.ttime >= ").append(startTime).append(" AND e.ttime <=").append(endTime).append(" ");
      mainQuery.append("WHERE gh.category != 'HAI' AND gh.TYPE != 'APM-Insight-Application' ");
      ps = AMConnectionPool.getPreparedStatement(cteQuery + mainQuery.toString());
      int paramIndex = 1;
      for(int i = 0; i< resGroups.size(); i++){
        ps.setString(paramIndex++, resGroups.get(i));
      }
      if(monitorTypes != null && !monitorTypes.isEmpty()) {
        for(String monitorType : monitorTypes) {
          ps.setString(paramIndex++, monitorType);
        }
      }
      rs = AMConnectionPool.executeQuery(ps);

      // Sets, so each resource and attribute id is requested from FaultUtil only once.
      Set<String> unknownSeverityResourceIds = new HashSet<>();
      Set<String> unknownSeverityAttributeIds = new HashSet<>();
      Map<String, Map<String,Object>> resourceMap = new HashMap<>();

      while(rs.next()){
        String resourceId = rs.getString("resourceid");
        String displayName = rs.getString("DISPLAYNAME");
        String type = rs.getString("TYPE");
        String typeDisplayname = rs.getString("typedisplayname");
        String ttime = rs.getString("TTIME");
        String text = rs.getString("TEXT");

        Integer severity = rs.getObject("severity") != null ? rs.getInt("severity") : null;

        if(severity == null && !includeCurrentStatus){
          continue;//it is clean resource
        }
        if(severity == null){
          unknownSeverityResourceIds.add(resourceId);
          int healthId = Integer.parseInt(AMAttributesCache.getHealthId(type));
          unknownSeverityAttributeIds.add(String.valueOf(healthId));
          // -1 marks an event whose status is still to be fetched; the loop after the query looks
          // for exactly this value.
          severity = -1;
        }
        Map<String,Object> resourceDetails;
        // The first row for a resource sets its status, and later rows only change it to 1. Rows 4
        // then 1 give 1; rows 4 then 5 keep 4.
        if(resourceMap.containsKey(resourceId)){
          resourceDetails = resourceMap.get(resourceId);
          if(severity == 1 && (int) resourceDetails.get("status") != 1){
            resourceDetails.put("status", severity);
          }
        }else{
          resourceDetails = new HashMap<>();
          resourceDetails.put("id", resourceId);
          resourceDetails.put("name", displayName);
          resourceDetails.put("type_name", type);
          resourceDetails.put("type", typeDisplayname);
          // ip_address and tags are set empty here and not filled anywhere in this class.
          resourceDetails.put("ip_address", "");
          resourceDetails.put("tags", new ArrayList<>());
          resourceDetails.put("status", severity);
          resourceDetails.put("events", new ArrayList<Map<String,Object>>());
          resourceMap.put(resourceId, resourceDetails);
        }

        // Every row adds one event to its resource's list, so a resource with three matching
        // events gets three entries.
        Map<String, Object> event = new HashMap<>();
        event.put("reason", text);
        event.put("title", FormatUtil.getString("Health"));
        event.put("status", severity);
        event.put("event_timestamp", ttime);
        event.put("is_long_running", false);
        ((List<Map<String,Object>>)resourceDetails.get("events")).add(event);

      }
      if(includeCurrentStatus){
        // A placeholder resource has exactly one row, because the LEFT JOIN yields a null-event
        // row only when no event matched, so its event list holds just the -1 entry.
        Properties fetchedSeverities = FaultUtil.getStatus(new ArrayList<>(unknownSeverityResourceIds), new ArrayList<>(unknownSeverityAttributeIds));
        for(String resourceId : unknownSeverityResourceIds){
          Map<String,Object> resourceDetails = resourceMap.get(resourceId);
          List<Map<String, Object>> events = (List<Map<String, Object>>) resourceDetails.get("events");
          for(Map<String,Object> event : events){
            if((int) event.get("status") == -1){//data fetched from faultAPI
              String type = (String) resourceDetails.get("type_name");
              int healthId = Integer.parseInt(AMAttributesCache.getHealthId(type));
              int cachedSeverity = Integer.parseInt((String) fetchedSeverities.get(resourceId + "#" + healthId));

              // A fetched value of 5 removes the resource from the result; its map is still
              // updated below but is no longer returned.
              if(cachedSeverity == 5){
                resourceMap.remove(resourceId);
              }
              // Status takes the fetched value when that value is 1 or the resource still holds
              // the -1 placeholder; a placeholder resource fetched as 4 ends with status 4.
              if((cachedSeverity == 1 && (int) resourceDetails.get("status") != 1) || (int) resourceDetails.get("status") == -1){
                resourceDetails.put("status", cachedSeverity);
              }
              event.put("status", cachedSeverity);
              // Time and message come from the same properties under the #TIME and #MESSAGE
              // suffixes, and is_long_running marks the entry as current status rather than an
              // Event row.
              event.put("event_timestamp", fetchedSeverities.get(resourceId + "#" + healthId + "#TIME"));
              event.put("reason", fetchedSeverities.get(resourceId + "#" + healthId + "#MESSAGE"));
              event.put("is_long_running", true);
            }
          }
        }
      }
      // The list follows HashMap iteration order, not the query's row order.
      eventsData.addAll(resourceMap.values());
    }catch (Exception e){
      e.printStackTrace();
    }finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    }
    return eventsData;
  }

  /**
   * Returns every HAI group, or with parentOnly only those never listed as a child in
   * AM_PARENTCHILDMAPPER. DELEGATEDADMIN and OPERATOR users, matched here case-sensitively, keep
   * only groups whose id is in the vector from Constants.getResourceIdentity.
   */
  public List<MonitorGroup> getAllMonitorGroupsWithDisplayName(boolean parentOnly, APMUser user) {
    List<MonitorGroup> monitorGroups = new ArrayList<>();
    boolean isPrivilegedUser = false;
    Vector associatesResIds = new Vector();
    ResultSet rs = null;
    String query = "select RESOURCEID AS HAID, DISPLAYNAME from AM_ManagedObject where TYPE = 'HAI'";
    if (parentOnly) {
      query += "and AM_ManagedObject.RESOURCEID NOT IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER)";
    }
    try {
      if ("DELEGATEDADMIN".equals(user.getRole()) || "OPERATOR".equals(user.getRole())) {
        isPrivilegedUser = true;
        associatesResIds = Constants.getResourceIdentity(user.getName());
      }

      rs = AMConnectionPool.executeQueryStmt(query);

      while (rs.next()) {
        long haId = rs.getLong("HAID");
        // The vector is compared against String values, so the id is converted before contains.
        if (isPrivilegedUser && !associatesResIds.contains(String.valueOf(haId))) {
          continue;
        }
        monitorGroups.add(new MonitorGroup(rs.getString("DISPLAYNAME"), haId));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // The error info carries the method name and the groups read before the failure.
      throw new MonitorException(MonitorErrorCode.MONITOR_GROUPS_RETREIVAL_DB_ERROR.setInfo("methodName", "getAllMonitorGroupsWithDisplayName").setInfo("resultSet", monitorGroups));
    } finally {
      AMConnectionPool.closeResultSet(rs);
    }

    return monitorGroups;
  }

  /**
   * Returns top-level groups that have an AM_HOLISTICAPPLICATION row, sorted by display name, each
   * with the managed server name and port set as its probe name.
   */
  public List<MonitorGroup> getTopLevelMonitorGroupsWithProbe(APMUser user) {
    List<MonitorGroup> monitorGroups = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement ps = null;
    String query = "SELECT MO.RESOURCEID AS HAID, MO.DISPLAYNAME " +
        "FROM AM_ManagedObject MO " +
        "JOIN AM_HOLISTICAPPLICATION HA ON MO.RESOURCEID = HA.HAID " +
        "WHERE MO.TYPE = 'HAI' AND MO.RESOURCEID NOT IN " +
        "(SELECT CHILDID FROM AM_PARENTCHILDMAPPER) " +
        "ORDER BY MO.DISPLAYNAME";
    try {
      boolean isPrivilegedUser = "DELEGATEDADMIN".equalsIgnoreCase(user.getRole()) || "OPERATOR".equalsIgnoreCase(user.getRole());
      Vector associatedResIds = null;
      if (isPrivilegedUser) {
        associatedResIds = Constants.getResourceIdentity(user.getName());
      }
      ps = AMConnectionPool.getPreparedStatement(query);
      rs = AMConnectionPool.executeQuery(ps);
      while (rs.next()) {
        long haId = rs.getLong("HAID");
        // associatedResIds is null only for non-privileged users, and the short-circuit && keeps
        // it from being read in that case.
        if (isPrivilegedUser && (!associatedResIds.contains(String.valueOf(haId)))) {
          continue;
        }
        MonitorGroup group = new MonitorGroup(rs.getString("DISPLAYNAME"), haId);
        group.setProbeName(CommDBUtil.getManagedServerNameWithPort(String.valueOf(haId)));
        monitorGroups.add(group);
      }
    } catch (Exception ex) {
      AMLog.debug("MonitorGroupsDAO :: getTopLevelMonitorGroupsWithProbe() :: error.", ex);
      throw new MonitorException(MonitorErrorCode.MONITOR_GROUPS_RETREIVAL_DB_ERROR.setInfo("methodName", "getTopLevelMonitorGroupsWithProbe"));
    } finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return monitorGroups;
  }

  /**
   * Maps each group id to a group holding the ids of its direct child groups. The LEFT JOIN yields
   * one row per child group, or one row with null CHILDID for a group without child groups, so a
   * group with two child groups arrives in two rows.
   */
  public Map<Long, MonitorGroup> getMonitorGroupTreeView(APMUser user) {
    PreparedStatement ps = null;
    ResultSet rs = null;
    Map<Long, MonitorGroup> groupDetails = new HashMap<>();
    try {
      boolean isPrivilegedUser = "DELEGATEDADMIN".equalsIgnoreCase(user.getRole()) || "OPERATOR".equalsIgnoreCase(user.getRole());
      StringBuilder query = new StringBuilder();
      query.append("SELECT MO.TYPE, MO.RESOURCENAME, MO.DISPLAYNAME, HA.HAID, SUB.CHILDID, HA.TYPE AS GROUPTYPE ")
          .append("FROM AM_HOLISTICAPPLICATION AS HA ")
          .append("JOIN AM_ManagedObject AS MO ON HA.HAID = MO.RESOURCEID ")
          .append("LEFT JOIN( SELECT PCM1.PARENTID, PCM1.CHILDID FROM AM_PARENTCHILDMAPPER PCM1 ")
          .append("JOIN AM_ManagedObject MO1 ON MO1.RESOURCEID = PCM1.CHILDID ")
          .append("WHERE MO1.TYPE = 'HAI') AS SUB ON SUB.PARENTID = HA.HAID ")
          .append("WHERE MO.TYPE = 'HAI'");
      // For privileged users, the rows are limited in SQL to groups they own, instead of being
      // filtered in Java as the other listing methods do.
      if (isPrivilegedUser) {
        query.append(" AND HA.HAID IN ").append(
            DBUtil.getInConditonQueryfromListLong(getAssociatedMonitorGroupsForOwner(user.getName())));
      }
      query.append(" ORDER BY MO.DISPLAYNAME");
      ps = AMConnectionPool.getPreparedStatement(query.toString());
      rs = AMConnectionPool.executeQuery(ps);
      while (rs.next()) {
        long haID = rs.getLong("HAID");
        // getLong returns 0 when CHILDID is null; only values accepted by SecurityUtil.isValid are
        // added as children.
        long childID = rs.getLong("CHILDID");
        int groupType = rs.getInt("GROUPTYPE");
        // On an admin server, the name gets an underscore plus the managed server name and port
        // appended, so equal group names from different servers stay distinct.
        String displayName = EnterpriseUtil.isAdminServer() ? new StringBuilder(rs.getString("DISPLAYNAME")).append("_").append(CommDBUtil.getManagedServerNameWithPort(String.valueOf(haID))).toString() : rs.getString("DISPLAYNAME");
        rs.getString("TYPE");
        // Name and type come from the first row seen for a group; further rows for the same group
        // only add child ids.
        MonitorGroup group = groupDetails.computeIfAbsent(haID, k -> {
          MonitorGroup newGroup = new MonitorGroup();
          newGroup.setGroupId(haID);
          newGroup.setGroupName(displayName);
          newGroup.setType(groupType);
          newGroup.setChildIds(new ArrayList<>());
          return newGroup;
        });
        if (SecurityUtil.isValid(childID)) {
          group.getChildIds().add(childID);
        }
      }
    } catch (Exception ex) {
      AMLog.debug("MonitorGroupsDAO :: getMonitorGroupTreeView() :: error occurred while fetching monitor group data.", ex);
      throw new MonitorException(MonitorErrorCode.MONITOR_GROUPS_RETREIVAL_DB_ERROR.setInfo("methodName", "getMonitorGroupTreeView"));
    } finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return groupDetails;
  }

  /**
   * Returns the ids of groups whose owner row links to the user with this USERNAME, or an empty
   * list when there are none.
   */
  public static List<Long> getAssociatedMonitorGroupsForOwner(String owner) {
    List<Long> haIds = new ArrayList<>();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = AMConnectionPool.getPreparedStatement("select HAID from AM_HOLISTICAPPLICATION_OWNERS, AM_UserPasswordTable where " +
          "AM_UserPasswordTable.USERID=AM_HOLISTICAPPLICATION_OWNERS.OWNERID and AM_UserPasswordTable.USERNAME=?");
      ps.setString(1, owner);
      rs = AMConnectionPool.executeQuery(ps);
      while (rs.next()) {
        haIds.add(rs.getLong("HAID"));
      }
    } catch (Exception ex) {
      AMLog.debug("MonitorGroupsDAO :: getAssociatedMonitorGroupsForOwner() :: error occurred while fetching monitor group data.", ex);
      throw new MonitorException(MonitorErrorCode.MONITOR_GROUPS_RETREIVAL_DB_ERROR.setInfo("methodName", "getAssociatedMonitorGroupsForOwner"));
    } finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return haIds;
  }

  /**
   * Inserts the category, then reads it back by name to get its database ID. If several rows share
   * the name, the first one returned is used, and an empty map comes back when none is found. SQL
   * errors propagate to the caller.
   */
  public Map<String, Object> addCategory(String categoryName) throws SQLException, UserTransactionException, NmsStorageException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MG_APP_CATEGORY (NAME) VALUES (?)");
      ps.setString(1, categoryName);
      AMConnectionPool.executeUpdateStmt(ps);
      // The insert statement is closed and cleared before the variable is reused, so the finally
      // block closes only the select statement.
      AMConnectionPool.closePreparedStatement(ps);
      ps = null;

      ps = AMConnectionPool.getPreparedStatement("SELECT ID, NAME FROM AM_MG_APP_CATEGORY WHERE NAME = ?");
      ps.setString(1, categoryName);
      rs = AMConnectionPool.executeQuery(ps);
      Map<String, Object> result = new HashMap<>();
      if (rs.next()) {
        result.put("id", rs.getLong("ID"));
        result.put("name", rs.getString("NAME"));
      }
      return result;
    } finally {
      AMConnectionPool.closeResultSet(rs);
      AMConnectionPool.closePreparedStatement(ps);
    }
  }
}
