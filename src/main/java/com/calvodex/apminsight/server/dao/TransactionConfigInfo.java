package com.calvodex.apminsight.server.dao;

import java.util.Map;

/**
 * Agent configuration of one key transaction (the settings an agent applies to that transaction
 * only).
 */
public class TransactionConfigInfo extends AgentConfigInfo {
  private final long keyTransactionId;

  /**
   * The map goes to AgentConfigInfo; this class adds only the id of the key transaction the
   * settings apply to.
   */
  public TransactionConfigInfo(long keyTransactionId, Map<?, ?> configMap) {
    super(configMap);
    this.keyTransactionId = keyTransactionId;
  }

  public long getKeyTransactionId() {
    return keyTransactionId;
  }
}
