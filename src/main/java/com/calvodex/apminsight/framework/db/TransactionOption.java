package com.calvodex.apminsight.framework.db;

/**
 * How an adapter takes part in a transaction: join the thread's open transaction (or start one),
 * always start a new one, or run without a transaction (auto-commit).
 */
public enum TransactionOption {
  /**
   * Stored on the adapter through txnOpt; the default is NO_TXN.
   */
  EXISTING_OR_CREATE_TXN,
  NEW_TXN,
  NO_TXN
}
