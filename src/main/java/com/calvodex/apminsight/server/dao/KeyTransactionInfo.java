package com.calvodex.apminsight.server.dao;

/**
 * A key transaction monitor (a row of apm_keytransactions): the monitor's resource id, the
 * application and the transaction it watches; cached as JSON per application.
 */
public class KeyTransactionInfo extends JSONConverter {
  private long keyTransactionId;
  private long applicationId;
  private long transactionId;
  private String transactionName;

  /**
   * keyTransactionId is the monitor's id and transactionId is the transaction it watches. Both are
   * longs, so the compiler will not catch them being passed in swapped order.
   */
  public KeyTransactionInfo(long keyTransactionId, long applicationId, long transactionId, String transactionName) {
    this.keyTransactionId = keyTransactionId;
    this.applicationId = applicationId;
    this.transactionId = transactionId;
    this.transactionName = transactionName;
  }

  public long getKeyTransactionId() {
    return keyTransactionId;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public long getTransactionId() {
    return transactionId;
  }

  public String getTransactionName() {
    return transactionName;
  }
}
