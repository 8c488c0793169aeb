package com.calvodex.apminsight.server.dao;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of an APM Insight application (the SETTINGS JSON of apm_applicationdetails): whether
 * auto-scaled instances are allowed and whether the RUM script may be injected.
 */
public class ApplicationConfig {
  public static final String AUTO_SCALE = "autoScale";
  public static final String RUM_INJECTION = "rumInjectionAllowed";

  /**
   * Keys are always strings: the constructor and getUpdatedConfigMap both pass every key through
   * String.valueOf.
   */
  private final Map<String, Object> config = new HashMap<String, Object>();

  /**
   * A null map gives an empty config, in which every flag reads as unset.
   */
  public ApplicationConfig(Map<?, ?> configMap) {
    if (configMap != null) {
      for (Map.Entry<?, ?> e : configMap.entrySet()) {
        config.put(String.valueOf(e.getKey()), e.getValue());
      }
    }
  }

  /** The config kept in the cache (all values as strings). */
  public static ApplicationConfig parseCacheMap(Map<?, ?> cacheMap) {
    Map<String, Object> parsed = new HashMap<String, Object>();
    for (Map.Entry<?, ?> e : cacheMap.entrySet()) {
      Object value = e.getValue();
      if (value != null && ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString()))) { //NO I18N
        value = Boolean.valueOf(value.toString());
      }
      parsed.put(String.valueOf(e.getKey()), value);
    }
    return new ApplicationConfig(parsed);
  }

  public Map<String, String> getAsMapForCache() {
    Map<String, String> map = new HashMap<String, String>();
    for (Map.Entry<String, Object> e : config.entrySet()) {
      // String.valueOf writes a null value as the string "null".
      map.put(e.getKey(), String.valueOf(e.getValue()));
    }
    return map;
  }

  @SuppressWarnings("unchecked")
  public JSONObject getAsJSON() {
    JSONObject json = new JSONObject();
    json.putAll(config);
    return json;
  }

  /** This config with the given settings put over it. */
  public Map<String, Object> getUpdatedConfigMap(JSONObject newConfig) {
    // Works on a copy, so this config is left unchanged. On a clash, the key from newConfig wins.
    Map<String, Object> updated = new HashMap<String, Object>(config);
    if (newConfig != null) {
      for (Object key : newConfig.keySet()) {
        updated.put(String.valueOf(key), newConfig.get(key));
      }
    }
    return updated;
  }

  private Boolean getFlag(String key) {
    Object value = config.get(key);
    // Any value other than "true" (any case) reads as false. Only a missing key or a null value
    // gives null.
    return value == null ? null : Boolean.valueOf(value.toString());
  }

  public boolean isAutoScaleEnabled() {
    // An unset flag counts as disabled.
    return Boolean.TRUE.equals(getFlag(AUTO_SCALE));
  }

  /** null when the setting was never made. */
  public Boolean isRumInjectionEnabled() {
    return getFlag(RUM_INJECTION);
  }
}
