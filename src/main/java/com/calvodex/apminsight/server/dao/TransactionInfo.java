package com.calvodex.apminsight.server.dao;

/**
 * A transaction of an application (a row of apm_webtransactions): id, name and type (a
 * {@link TransactionType} name: HTTP, BGT, HTTP_GROUP, BGT_GROUP).
 */
public class TransactionInfo extends JSONConverter {
  private long transactionId;
  private String transactionName;
  private String type;
  private long applicationId;

  /**
   * type is kept as a plain string rather than a TransactionType. ResourceType.getMetaInfoMap
   * counts a null TYPE as a web transaction.
   */
  public TransactionInfo(long transactionId, String transactionName, String type, long applicationId) {
    this.transactionId = transactionId;
    this.transactionName = transactionName;
    this.type = type;
    this.applicationId = applicationId;
  }

  public long getTransactionId() {
    return transactionId;
  }

  public String getTransactionName() {
    return transactionName;
  }

  public String getType() {
    return type;
  }

  public long getApplicationId() {
    return applicationId;
  }
}
