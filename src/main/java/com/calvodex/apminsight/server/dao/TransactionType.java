package com.calvodex.apminsight.server.dao;

/**
 * Web (HTTP) and background transactions, and their groups. Each has the cache namespace of its
 * per-application name-to-id map.
 */
public enum TransactionType {
  /**
   * Each namespace holds one map per application. ResourceType.removeRelevantCacheKeys drops only
   * the HTTP and BGT ones.
   */
  HTTP("APP_HTTP_TXN_MAP"),
  BGT("APP_BGT_TXN_MAP"),
  HTTP_GROUP("APP_HTTP_GROUP_TXN_MAP"),
  BGT_GROUP("APP_BGT_GROUP_TXN_MAP");

  private final String cacheKeyNS;

  TransactionType(String cacheKeyNS) {
    this.cacheKeyNS = cacheKeyNS;
  }

  public String getCacheKeyNS() {
    return cacheKeyNS;
  }

  public boolean isGroup() {
    return this == HTTP_GROUP || this == BGT_GROUP;
  }

  /**
   * BGT_GROUP is both a group and background; HTTP_GROUP is a group only.
   */
  public boolean isBackground() {
    return this == BGT || this == BGT_GROUP;
  }
}
