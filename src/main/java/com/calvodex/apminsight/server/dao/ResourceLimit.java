package com.calvodex.apminsight.server.dao;

/**
 * Per-application limits of the sub-resources an agent may report (web and background
 * transactions, DB operations, components, exceptions, application parameters), the raw data
 * retention period in days and the instance limit.
 */
public class ResourceLimit {
  /**
   * Every limit is a plain int with no unset value, so each type that getLimit handles always has
   * a number.
   */
  private final int webTxnLimit;
  private final int bgTxnLimit;
  private final int dbOpnsLimit;
  private final int compLimit;
  private final int excLimit;
  private final int appParamLimit;
  /**
   * In days.
   */
  private final int dataRetentionPeriod;
  private final int instanceLimit;

  public ResourceLimit(int webTxnLimit, int bgTxnLimit, int dbOpnsLimit, int compLimit, int excLimit, int appParamLimit,
      int dataRetentionPeriod, int instanceLimit) {
    this.webTxnLimit = webTxnLimit;
    this.bgTxnLimit = bgTxnLimit;
    this.dbOpnsLimit = dbOpnsLimit;
    this.compLimit = compLimit;
    this.excLimit = excLimit;
    this.appParamLimit = appParamLimit;
    this.dataRetentionPeriod = dataRetentionPeriod;
    this.instanceLimit = instanceLimit;
  }

  /** The resource types that have a limit, in the order cleanup handles them. */
  public static ResourceType[] getLimitableResources() {
    // A new array on each call. INSTANCE is left out here even though getLimit gives it a value.
    return new ResourceType[] {ResourceType.TRANSACTION, ResourceType.BG_TRANSACTION, ResourceType.DBOPERATION,
        ResourceType.COMPONENT, ResourceType.EXCEPTION, ResourceType.APPPARAM};
  }

  /** The limit of the type, or null when the type has none. */
  public Integer getLimit(ResourceType type) {
    // A null type throws NullPointerException from the switch.
    switch (type) {
      case TRANSACTION:
        return webTxnLimit;
      case BG_TRANSACTION:
        return bgTxnLimit;
      case DBOPERATION:
        return dbOpnsLimit;
      case COMPONENT:
        return compLimit;
      case EXCEPTION:
        return excLimit;
      case APPPARAM:
        return appParamLimit;
      case INSTANCE:
        return instanceLimit;
      default:
        // Types with no limit, such as APPLICATION, KEY_TRANSACTION, HTTP or TRACE.
        return null;
    }
  }

  public int getWebTxnLimit() {
    return webTxnLimit;
  }

  public int getBgTxnLimit() {
    return bgTxnLimit;
  }

  public int getDbOpnsLimit() {
    return dbOpnsLimit;
  }

  public int getCompLimit() {
    return compLimit;
  }

  public int getExcLimit() {
    return excLimit;
  }

  public int getAppParamLimit() {
    return appParamLimit;
  }

  public int getDataRetentionPeriod() {
    return dataRetentionPeriod;
  }

  public int getInstanceLimit() {
    return instanceLimit;
  }
}
