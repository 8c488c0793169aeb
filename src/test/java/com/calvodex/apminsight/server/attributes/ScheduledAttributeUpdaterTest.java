package com.calvodex.apminsight.server.attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.calvodex.apminsight.server.dao.ResourceType;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The threshold pass of an APM Insight instance, with the product's threshold manager replaced by a recorder. */
class ScheduledAttributeUpdaterTest {

  @Test
  void toleratingAndFrustratedAreMatchedWithTheirOwnPercentages() throws Exception {
    Map<Long, String> matched = new HashMap<>();
    AttributeAndThresholdAPI.init((AttributeThresholdManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AttributeThresholdManager.class}, (proxy, method, args) -> {
          if (method.getName().equals("getAttributeResId")) {
            return Attribute.TOLERATING.getName().equals(args[0]) ? 1L : 2L;
          }
          if (method.getName().equals("applyPatternMatcher")) {
            matched.put((Long) args[1], (String) args[2]);
          }
          return null;
        }));
    AMCacheHandler.setThresholdProfileinCache("93", new HashMap<>());
    AMCacheHandler.setThresholdconfiguration("7_1", "93");
    AMCacheHandler.setThresholdconfiguration("7_2", "93");
    Method apply = ScheduledAttributeUpdater.ScheduledAttributeUpdate.class.getDeclaredMethod("applyThresholds",
        Long.class, Long.class, Attribute[].class, long.class, long.class, Map.class, ResourceType.class);
    apply.setAccessible(true);
    // apdex 0.5 over 10 satisfied, 30 tolerating and 60 frustrated requests
    Object[] instance = {0.5, 10, 30, 60, 0, 0, 0, 0, 0, null, null, null};
    apply.invoke(new ScheduledAttributeUpdater.ScheduledAttributeUpdate(), 7L, 7L,
        new Attribute[] {Attribute.TOLERATING, Attribute.FRUSTRATED}, 0L, 1L,
        Map.of("instanceResult", instance), ResourceType.INSTANCE);
    assertEquals("30.0", matched.get(1L));
    assertEquals("60.0", matched.get(2L));
  }
}
