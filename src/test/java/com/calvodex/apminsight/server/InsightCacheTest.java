package com.calvodex.apminsight.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The in-memory store behind APMInsightCacheAPI. */
class InsightCacheTest {

  @Test
  void valueStoredAgainAfterItsExpiryIsRead() {
    InsightCache cache = new InsightCache();
    cache.put("k", "old");
    cache.setExpire("k", 0);
    cache.put("k", "new");
    assertEquals("new", cache.get("k"));
  }
}
