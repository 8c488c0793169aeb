package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.attributes.Attribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The resources APM Insight keeps: applications and instances are managed objects (AM_ManagedObject
 * TYPE = getName()), the others are sub-resources of an application kept in the APM tables. The
 * short name builds the per-type query names (get.apps.by.txn.usage, delete.txn.by_id,
 * get.txn.meta.by.app) and the cache namespaces (APPLICATION_TXN_LIST, ...).
 */
public enum ResourceType {
  /**
   * The arguments are the managed-object name, the short name, and whether the type has base
   * attributes. Changing a short name renames its query and cache names, e.g. TXN gives
   * get.txn.meta.by.app and APPLICATION_TXN_LIST.
   */
  APPLICATION("APM-Insight-Application", "APP", true),
  INSTANCE("APM-Insight-Instance", "INS", true),
  TRANSACTION("APM-Insight-Transaction", "TXN", true),
  KEY_TRANSACTION("APM-Insight-KeyTransaction", "KEYTXN", true),
  BG_TRANSACTION("APM-Insight-BGTransaction", "BGT", false),
  HTTP("APM-Insight-HTTP", "HTTP", false),
  TRACE("APM-Insight-Trace", "TRACE", false),
  EXCEPTION("APM-Insight-Exception", "EXC", false),
  DBOPERATION("APM-Insight-DBOperation", "DBO", false),
  COMPONENT("APM-Insight-Component", "COMP", false),
  APPPARAM("APM-Insight-AppParameter", "PARAM", false),
  APPPARAMVIEW("APM-Insight-AppParameterView", "PARAMVIEW", false),
  SERVERLESS("APM-Insight-Serverless", "SLS", true);

  /**
   * This field shadows nothing in Enum, but getName() returns the managed-object name, while
   * name() returns the constant name, e.g. TRANSACTION.
   */
  private final String name;
  private final String shortName;
  private final boolean baseAttributes;

  ResourceType(String name, String shortName, boolean baseAttributes) {
    this.name = name;
    this.shortName = shortName;
    this.baseAttributes = baseAttributes;
  }

  /** Managed-object type name. */
  public String getName() {
    return name;
  }

  public String getShortName() {
    return shortName;
  }

  /** Whether the resource has availability and health (Attribute.getBaseAttributes()). */
  public boolean hasBaseAttributes() {
    return baseAttributes;
  }

  /**
   * The attributes (besides the base ones) whose thresholds the resource carries: the
   * health-dependent set for applications and instances, the transaction set for transactions.
   */
  public Attribute[] getAttributes() {
    // SERVERLESS shares the application set and KEY_TRANSACTION shares the transaction set. Every
    // other type gets a new empty array.
    switch (this) {
      case APPLICATION:
      case INSTANCE:
      case SERVERLESS:
        return Attribute.getHealthDependentAttributes();
      case TRANSACTION:
      case KEY_TRANSACTION:
        return Attribute.getTxnHealthDependentAttributes();
      default:
        return new Attribute[0];
    }
  }

  /** The configured maximum number of resources of this type per application, or null. */
  public Integer getResourceLimit(ResourceLimit limit) {
    // null both when no limits are given and when the type has no limit.
    return limit == null ? null : limit.getLimit(this);
  }

  /** The type whose managed-object name is name, or null. */
  public static ResourceType getByName(String name) {
    // Exact, case-sensitive match on the managed-object name; a null name gives null.
    for (ResourceType type : values()) {
      if (type.name.equals(name)) {
        return type;
      }
    }
    return null;
  }

  /** Cache namespace of the application's id-to-name map of this type. */
  public String getMetaCacheNS() {
    // For example, TRANSACTION gives APPLICATION_TXN_LIST and DBOPERATION gives
    // APPLICATION_DBO_LIST.
    return "APPLICATION_" + shortName + "_LIST";
  }

  /**
   * Id to name of this type's resources of the application: transactions from apm_webtransactions
   * (TYPE HTTP or BGT), DB operations from apm_dboperations, other types through the template
   * get.&lt;short&gt;.meta.by.app with the application id (rows id, name).
   */
  public Map<String, String> getMetaInfoMap(Long applicationId) throws Exception {
    Map<String, String> meta = new HashMap<String, String>();
    String sql;
    switch (this) {
      case TRANSACTION:
        // Rows with a null TYPE count as web transactions.
        sql = "select TRANSACTIONID, TRANSACTIONNAME from apm_webtransactions where APPLICATIONID=" + applicationId + " and (TYPE is null or TYPE='HTTP')"; //NO I18N
        break;
      case BG_TRANSACTION:
        sql = "select TRANSACTIONID, TRANSACTIONNAME from apm_webtransactions where APPLICATIONID=" + applicationId + " and TYPE='BGT'"; //NO I18N
        break;
      case DBOPERATION:
        sql = "select OPERATIONID, OPERATIONNAME from apm_dboperations where APPLICATIONID=" + applicationId; //NO I18N
        break;
      default:
        // The query name comes from the short name, e.g. COMPONENT gives get.comp.meta.by.app.
        sql = SQLQueryAPI.getSQLString("get." + shortName.toLowerCase() + ".meta.by.app", new Object[] {applicationId}); //NO I18N
    }
    // A null SQL string gives an empty map without running any query.
    if (sql == null) {
      return meta;
    }
    List<Object[]> rows = SQLQueryAPI.getAsListOfArray(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    for (Object[] row : rows) {
      // Ids become string keys. A row without a second column, or with a null name, maps to "".
      meta.put(String.valueOf(row[0]), row.length > 1 && row[1] != null ? row[1].toString() : "");
    }
    return meta;
  }

  /** Drops the cached id/name maps of this type for the application. */
  public void removeRelevantCacheKeys(Long applicationId) {
    // Drops both the id-to-name map and its _ID_VS_OBJECT companion, e.g.
    // APPLICATION_TXN_LIST_ID_VS_OBJECT.
    APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId(getMetaCacheNS(), applicationId));
    APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId(getMetaCacheNS() + "_ID_VS_OBJECT", applicationId));
    // The two transaction types also drop the name-to-id map of the matching TransactionType. The
    // group maps are not removed here.
    if (this == TRANSACTION) {
      APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId(TransactionType.HTTP.getCacheKeyNS(), applicationId));
    } else if (this == BG_TRANSACTION) {
      APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId(TransactionType.BGT.getCacheKeyNS(), applicationId));
    }
  }
}
