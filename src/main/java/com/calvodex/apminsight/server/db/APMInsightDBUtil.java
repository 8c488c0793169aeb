package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.KeyTransactionInfo;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Look-ups of the APM Insight configuration tables: applications (apm_applications), instances
 * (apm_instances), transactions (apm_webtransactions), key transaction monitors
 * (apm_keytransactions) and their group members (apm_txngroup_mapper), components
 * (apm_components) and agent configuration profiles (apm_agentconfig_profile_mapping,
 * apm_agentconfiginfo). A failing look-up is logged and yields null, -1 or an empty result.
 */
public class APMInsightDBUtil {
  private static final String INSTANCE_COLUMNS = "i.RESOURCEID, i.INSTANCENAME, i.HOST, i.PORT, i.TYPE, i.AGENTVERSION, i.LASTCOMMUNICATEDTIME, " //NO I18N
      + "i.SERVERID, i.SERVICEVERSION, i.VMHOST, i.PROCESSID, i.CLOUDTYPE, i.APPLICATIONID"; //NO I18N

  private APMInsightDBUtil() {
  }

  private static Adapter adapter() {
    return SQLQueryAPI.getQueryEnvironment().getDefaultAdapter();
  }

  /**
   * Numbers convert directly. Any other value is parsed from its trimmed text, so a non-numeric
   * value throws NumberFormatException, which the public callers catch and log.
   */
  private static long asLong(Object value, long dflt) {
    if (value == null) {
      return dflt;
    }
    return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
  }

  private static String str(Object value) {
    return value == null ? "" : value.toString();
  }

  /**
   * Doubles each embedded single quote so the value stays one SQL string literal: it's becomes
   * 'it''s'.
   */
  private static String quote(String value) {
    return "'" + value.replace("'", "''") + "'";
  }

  /** Digits and commas only, so a CSV of ids can go into an IN list. */
  private static String idList(String csv) {
    // Every character other than digits, commas and minus signs is removed: "12, 7;x" becomes
    // "12,7". Null gives "", which callers treat as nothing to do.
    return csv == null ? "" : csv.replaceAll("[^0-9,\\-]", "");
  }

  /**
   * Expects the 13 columns of INSTANCE_COLUMNS in that order. A null SERVERID stays null rather
   * than -1, and a null AGENTVERSION becomes 0.
   */
  private static InstanceInfo toInstanceInfo(Object[] row) {
    Object serverId = row[7];
    InstanceInfo info = new InstanceInfo(asLong(row[0], -1), str(row[1]), str(row[2]), (int) asLong(row[3], 0), str(row[4]),
        row[5] == null ? 0f : Float.parseFloat(row[5].toString()), asLong(row[6], -1), false,
        serverId == null ? null : asLong(serverId, -1), str(row[8]), str(row[9]), str(row[10]));
    String cloudType = str(row[11]);
    info.setCloudType(cloudType);
    // Any non-empty CLOUDTYPE marks a cloud instance; null reads as "" and so as not cloud.
    info.setCloudIns(!cloudType.isEmpty());
    info.setApplicationId(asLong(row[12], -1));
    return info;
  }

  /** Applications (all, or those of the where clause on apm_applications a) with their instances. */
  private static Map<Long, ApplicationInfo> loadApplications(String where) throws Exception {
    Map<Long, ApplicationInfo> apps = new LinkedHashMap<Long, ApplicationInfo>();
    // Rows come ordered by application, then instance. Each application is therefore created once,
    // its instances are added in id order, and the LinkedHashMap keeps applications in id order.
    List<Object[]> rows = SQLQueryAPI.getAsListOfArray("select a.RESOURCEID, a.APPLICATIONNAME, " + INSTANCE_COLUMNS //NO I18N
        + " from apm_applications a left join apm_instances i on i.APPLICATIONID=a.RESOURCEID" + where + " order by a.RESOURCEID, i.RESOURCEID", adapter()); //NO I18N
    for (Object[] row : rows) {
      long appId = asLong(row[0], -1);
      ApplicationInfo app = apps.get(appId);
      if (app == null) {
        app = new ApplicationInfo(appId, str(row[1]));
        apps.put(appId, app);
      }
      // The left join gives an application without instances one row with null instance columns.
      // That application is kept with no instances added.
      if (row[2] != null) {
        Object[] insRow = new Object[13];
        // The instance columns start after RESOURCEID and APPLICATIONNAME, so 13 values are copied
        // from index 2.
        System.arraycopy(row, 2, insRow, 0, 13);
        InstanceInfo info = toInstanceInfo(insRow);
        info.setApplicationName(app.getApplicationName());
        app.addInstance(info);
      }
    }
    return apps;
  }

  public static ApplicationInfo getApplicationInfo(long applicationId) {
    try {
      // No such application gives an empty map and so null.
      return loadApplications(" where a.RESOURCEID=" + applicationId).get(applicationId); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read application " + applicationId, e); //NO I18N
      return null;
    }
  }

  public static ApplicationInfo getApplicationInfo(Long applicationId) {
    // A null id returns null without a query.
    return applicationId == null ? null : getApplicationInfo(applicationId.longValue());
  }

  public static Map<Long, ApplicationInfo> getAllApplicationInfo() {
    try {
      return loadApplications("");
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the applications", e); //NO I18N
      return new HashMap<Long, ApplicationInfo>();
    }
  }

  public static ApplicationInfo getApplicationInfoForInsId(long instanceId) {
    long appId = getAppIdForInsId(instanceId);
    // -1 covers both an unknown instance and a failed look-up.
    return appId == -1 ? null : getApplicationInfo(appId);
  }

  public static InstanceInfo getInstanceInfoForInsId(long instanceId) {
    try {
      Object[] row = SQLQueryAPI.getFirstResultAsArray("select " + INSTANCE_COLUMNS + " from apm_instances i where i.RESOURCEID=" + instanceId, adapter()); //NO I18N
      return row == null ? null : toInstanceInfo(row);
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read instance " + instanceId, e); //NO I18N
      return null;
    }
  }

  /** The application of the instance, or -1. */
  public static long getAppIdForInsId(long instanceId) {
    try {
      return asLong(SQLQueryAPI.getFirstValue("select APPLICATIONID from apm_instances where RESOURCEID=" + instanceId, adapter()), -1); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the application of instance " + instanceId, e); //NO I18N
      return -1;
    }
  }

  public static Long[] getInstanceIdsForAppId(long applicationId) {
    try {
      // Ids come in ascending order. A failure gives an empty array, the same as an application
      // without instances.
      List<Object> ids = SQLQueryAPI.getAsList("select RESOURCEID from apm_instances where APPLICATIONID=" + applicationId + " order by RESOURCEID", 1, adapter()); //NO I18N
      Long[] result = new Long[ids.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = asLong(ids.get(i), -1);
      }
      return result;
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the instances of application " + applicationId, e); //NO I18N
      return new Long[0];
    }
  }

  /** When the instance's agent last sent data (ms), or -1. */
  public static long getAgentLastCommunicatedTime(long instanceId) {
    try {
      return asLong(SQLQueryAPI.getFirstValue("select LASTCOMMUNICATEDTIME from apm_instances where RESOURCEID=" + instanceId, adapter()), -1); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the last communication of " + instanceId, e); //NO I18N
      return -1;
    }
  }

  /** The transaction a key transaction monitor watches, or null. */
  public static Long getTxnIdForKeyTxnMon(long keyTxnId) {
    try {
      Object value = SQLQueryAPI.getFirstValue("select TRANSACTION_ID from apm_keytransactions where RESOURCEID=" + keyTxnId, adapter()); //NO I18N
      // Returns null, not -1, when the monitor or its TRANSACTION_ID is missing.
      return value == null ? null : asLong(value, -1);
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the transaction of key transaction " + keyTxnId, e); //NO I18N
      return null;
    }
  }

  /** The application of a key transaction monitor, or -1. */
  public static long getAppIdForKeyTxnId(long keyTxnId) {
    try {
      return asLong(SQLQueryAPI.getFirstValue("select APPLICATION_ID from apm_keytransactions where RESOURCEID=" + keyTxnId, adapter()), -1); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the application of key transaction " + keyTxnId, e); //NO I18N
      return -1;
    }
  }

  public static TransactionInfo getTxnInfoById(Long txnId, long applicationId) {
    if (txnId == null) {
      return null;
    }
    try {
      Object[] row = SQLQueryAPI.getFirstResultAsArray("select TRANSACTIONID, TRANSACTIONNAME, TYPE from apm_webtransactions where TRANSACTIONID=" //NO I18N
          + txnId + " and APPLICATIONID=" + applicationId, adapter()); //NO I18N
      // The row must match both the id and the application. A missing TYPE is read as HTTP.
      return row == null ? null : new TransactionInfo(asLong(row[0], -1), str(row[1]), row[2] == null ? "HTTP" : row[2].toString(), applicationId); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read transaction " + txnId, e); //NO I18N
      return null;
    }
  }

  /** Key transaction monitor id to its {@link KeyTransactionInfo} as JSON, of the application. */
  public static Map<String, String> getAllKeyTxnInfoByApp(long applicationId) {
    Map<String, String> result = new LinkedHashMap<String, String>();
    try {
      List<Object[]> rows = SQLQueryAPI.getAsListOfArray("select k.RESOURCEID, k.TRANSACTION_ID, w.TRANSACTIONNAME from apm_keytransactions k " //NO I18N
          + "left join apm_webtransactions w on w.TRANSACTIONID=k.TRANSACTION_ID where k.APPLICATION_ID=" + applicationId, adapter()); //NO I18N
      for (Object[] row : rows) {
        // Because of the left join, a monitor whose transaction row is gone is still listed, with
        // an empty name.
        KeyTransactionInfo info = new KeyTransactionInfo(asLong(row[0], -1), applicationId, asLong(row[1], -1), str(row[2]));
        result.put(String.valueOf(info.getKeyTransactionId()), info.getDataAsJSONStringForCache());
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the key transactions of " + applicationId, e); //NO I18N
    }
    return result;
  }

  /** Detaches the transactions (CSV) from the deleted key transaction monitors (CSV). */
  public static void updateTxnKeyValueOnDelete(String keyTxnIds, String txnIds) {
    try {
      // Nothing runs when filtering leaves no transaction ids. Without key ids, only the
      // transaction filter applies, so the listed transactions are detached whatever monitor they
      // were on.
      if (!idList(txnIds).isEmpty()) {
        SQLQueryAPI.executeUpdate("update apm_webtransactions set KEYTXNID=-1 where TRANSACTIONID in (" + idList(txnIds) + ")" //NO I18N
            + (idList(keyTxnIds).isEmpty() ? "" : " and KEYTXNID in (" + idList(keyTxnIds) + ")"), adapter()); //NO I18N
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to detach transactions " + txnIds, e); //NO I18N
    }
  }

  /** Marks the application's transactions as no longer watched by a key transaction monitor. */
  public static void updateTransactionList(List<Long> txnIds, Long applicationId) {
    // A null or empty list makes no query.
    if (txnIds == null || txnIds.isEmpty()) {
      return;
    }
    try {
      StringBuilder ids = new StringBuilder();
      for (Long id : txnIds) {
        // Joins the ids with commas: [3, 5] gives "3,5".
        ids.append(ids.length() == 0 ? "" : ",").append(id);
      }
      SQLQueryAPI.executeUpdate("update apm_webtransactions set KEYTXNID=-1 where APPLICATIONID=" + applicationId //NO I18N
          + " and TRANSACTIONID in (" + ids + ")", adapter()); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to update the transactions of " + applicationId, e); //NO I18N
    }
  }

  /** Transactions grouped under a key transaction group monitor. */
  public static ArrayList<String> getTxnsAssociatedWithGroup(Long keyTxnId) {
    try {
      // A failure gives an empty list, which callers cannot tell apart from an empty group.
      return new ArrayList<String>(SQLQueryAPI.getAsListOfString("select TRANSACTIONID from apm_txngroup_mapper where GROUPID=" + keyTxnId, 1, adapter())); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the group " + keyTxnId, e); //NO I18N
      return new ArrayList<String>();
    }
  }

  public static void deleteTxnsFromTxnGroup(ArrayList<String> txnIds, Long applicationId, Long keyTxnId) {
    try {
      // A null list fails in String.join and is logged like any other failure.
      String ids = idList(String.join(",", txnIds));
      if (!ids.isEmpty()) {
        SQLQueryAPI.executeUpdate("delete from apm_txngroup_mapper where GROUPID=" + keyTxnId + " and APPLICATIONID=" + applicationId //NO I18N
            + " and TRANSACTIONID in (" + ids + ")", adapter()); //NO I18N
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to clear the group " + keyTxnId, e); //NO I18N
    }
  }

  /** Removes the HTTP_GROUP/BGT_GROUP transaction row of a deleted key transaction group. */
  public static void updateTxnGroupKeyValueOnDelete(String keyTxnId, String groupTxnId) {
    try {
      // The TYPE filter stops an ordinary transaction from being deleted when its id is passed as
      // the group. A null or empty id becomes -1.
      SQLQueryAPI.executeUpdate("delete from apm_webtransactions where TRANSACTIONID=" + asLong(groupTxnId, -1) //NO I18N
          + " and TYPE in ('HTTP_GROUP','BGT_GROUP')", adapter()); //NO I18N
      // With a null keyTxnId the filter becomes KEYTXNID=-1, which only rewrites rows that are
      // already detached.
      SQLQueryAPI.executeUpdate("update apm_webtransactions set KEYTXNID=-1 where KEYTXNID=" + asLong(keyTxnId, -1), adapter()); //NO I18N
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to remove group transaction " + groupTxnId, e); //NO I18N
    }
  }

  /**
   * Per application, whether instance names must show the port: true when two of its instances
   * run on the same host.
   */
  public static Map<Long, Boolean> getShowInstancePortNumberForResIds(List<Long> applicationIds) {
    Map<Long, Boolean> result = new HashMap<Long, Boolean>();
    if (applicationIds == null || applicationIds.isEmpty()) {
      return result;
    }
    StringBuilder ids = new StringBuilder();
    for (Long id : applicationIds) {
      ids.append(ids.length() == 0 ? "" : ",").append(id);
      // Every requested application starts as false, so it is in the result even without instances
      // or after a failed query.
      result.put(id, false);
    }
    try {
      // One row per application and shared host. For example, application 7 with two instances on
      // one host is listed, and is listed again for each further shared host; repeats just set
      // true again.
      List<Object> appIds = SQLQueryAPI.getAsList("select APPLICATIONID from apm_instances where APPLICATIONID in (" + ids //NO I18N
          + ") group by APPLICATIONID, HOST having count(*) > 1", 1, adapter()); //NO I18N
      for (Object appId : appIds) {
        result.put(asLong(appId, -1), true);
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the instance hosts", e); //NO I18N
    }
    return result;
  }

  /** Component id to name of the application's components (cacheName names the cached copy). */
  public static Map<String, String> getComponentsInfoByApp(Long applicationId, String cacheName) {
    Map<String, String> result = new LinkedHashMap<String, String>();
    try {
      for (Object[] row : SQLQueryAPI.getAsListOfArray("select COMPONENTID, COMPONENTNAME from apm_components where APPLICATIONID=" + applicationId, adapter())) { //NO I18N
        // Keys are COMPONENTID as text; null id or name becomes "".
        result.put(str(row[0]), str(row[1]));
      }
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the components of " + applicationId, e); //NO I18N
    }
    return result;
  }

  public static String getComponentNameById(long applicationId, Long componentId) {
    try {
      Object name = SQLQueryAPI.getFirstValue("select COMPONENTNAME from apm_components where APPLICATIONID=" + applicationId //NO I18N
          + " and COMPONENTID=" + componentId, adapter()); //NO I18N
      // Null when no component matches.
      return name == null ? null : name.toString();
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read component " + componentId, e); //NO I18N
      return null;
    }
  }

  /** CSV of the ids of the application's components with that name (one per host/port). */
  public static String getComponentIdsForType(long applicationId, String componentName) {
    // A null name gives an empty CSV without a query.
    if (componentName == null) {
      return "";
    }
    try {
      List<String> ids = SQLQueryAPI.getAsListOfString("select COMPONENTID from apm_components where APPLICATIONID=" + applicationId //NO I18N
          + " and COMPONENTNAME=" + quote(componentName), 1, adapter()); //NO I18N
      return String.join(",", ids);
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the components named " + componentName, e); //NO I18N
      return "";
    }
  }

  /**
   * The agent configuration stored for a configuration profile (apm_agentconfiginfo row whose
   * RESOURCEID is the profile id): its CONFIG JSON with AGENT_SPECIFIC_INFO under
   * agent_specific_info.
   */
  @SuppressWarnings("unchecked")
  public static AgentConfigInfo getAgentConfigForAgentConfigProfileId(Long profileId) {
    try {
      Object[] row = SQLQueryAPI.getFirstResultAsArray("select CONFIG, AGENT_SPECIFIC_INFO from apm_agentconfiginfo where RESOURCEID=" + profileId, adapter()); //NO I18N
      if (row == null) {
        return null;
      }
      // A null or blank CONFIG starts an empty object. Text that fails to parse, or that is JSON
      // but not an object, throws, and the method returns null.
      JSONObject config = row[0] == null || row[0].toString().trim().isEmpty() ? new JSONObject() : (JSONObject) new JSONParser().parse(row[0].toString());
      if (row[1] != null) {
        // Stored as the raw text; it is not parsed into JSON here.
        config.put(AgentConfigInfo.AGENT_SPECIFIC_INFO, row[1].toString());
      }
      return new AgentConfigInfo(config);
    } catch (Exception e) {
      APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the agent configuration of profile " + profileId, e); //NO I18N
      return null;
    }
  }
}
