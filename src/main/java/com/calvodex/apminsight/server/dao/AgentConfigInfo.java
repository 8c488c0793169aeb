package com.calvodex.apminsight.server.dao;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration pushed to the agents of an application or profile (apm_agentconfiginfo): the
 * common settings (thresholds, intervals, tracking flags) and the agent-specific settings kept as
 * JSON under agent_specific_info. inCache tells whether the agent-specific part is stored inline
 * (true) or in a file.
 */
public class AgentConfigInfo {
  public static final String AGENT_SPECIFIC_INFO = "agent_specific_info";

  private final Map<String, Object> config = new HashMap<String, Object>();
  /**
   * True by default; neither constructor changes it.
   */
  private boolean inCache = true;

  public AgentConfigInfo(Map<?, ?> configMap) {
    if (configMap != null) {
      for (Map.Entry<?, ?> e : configMap.entrySet()) {
        // Keys become strings (a null key becomes "null"); values are kept as given, not copied.
        config.put(String.valueOf(e.getKey()), e.getValue());
      }
    }
  }

  /** The built-in configuration of agents of the type. */
  public AgentConfigInfo(InstanceType iType) {
    config.put("apdex.threshold", 0.5f);
    config.put("transaction.trace.enabled", 1);
    config.put("transaction.trace.threshold", 2f);
    config.put("transaction.trace.sampling.factor", 1);
    config.put("transaction.tracking.request.interval", 1);
    config.put("transaction.trace.sql.parametrize", 1);
    config.put("transaction.trace.sql.stacktrace.threshold", 3f);
    config.put("sql.capture.enabled", 1);
    config.put("transaction.trace.signature.threshold", 30);
    config.put("autoupgrade.enabled", 0);
    // The time this object is built, so two built-in configs differ in it.
    config.put("last.modified.time", System.currentTimeMillis());
    config.put(AGENT_SPECIFIC_INFO, new JSONObject());
    // Only Java agents get capture.jmx.metrics; a null type gets the common settings alone.
    if (iType != null && iType.isJava()) {
      config.put("capture.jmx.metrics", 1);
    }
  }

  /** A modifiable copy of all settings (agent_specific_info included). */
  public Map<String, Object> getConfigAsMap() {
    // Shallow copy: the agent_specific_info value is the same object as in this config.
    return new HashMap<String, Object>(config);
  }

  /** The settings the agent receives as its configuration (without agent_specific_info). */
  @SuppressWarnings("unchecked")
  public JSONObject getConfigAsMapForAgent() {
    JSONObject json = new JSONObject();
    json.putAll(config);
    // Removed from the copy only; the config keeps it.
    json.remove(AGENT_SPECIFIC_INFO);
    return json;
  }

  /** agent_specific_info as a JSON object (empty when absent or unreadable). */
  @SuppressWarnings("unchecked")
  public JSONObject getAgentSpecificConfig() {
    Object value = config.get(AGENT_SPECIFIC_INFO);
    if (value instanceof JSONObject) {
      // Returned as is, so changes to it change this config. The objects built below are new and
      // not stored back.
      return (JSONObject) value;
    }
    JSONObject json = new JSONObject();
    if (value instanceof Map) {
      json.putAll((Map<?, ?>) value);
    } else if (value != null && !value.toString().trim().isEmpty()) {
      try {
        // Text such as {"a":1} is parsed; a JSON array or invalid text leaves the result empty.
        Object parsed = new JSONParser().parse(value.toString());
        if (parsed instanceof Map) {
          json.putAll((Map<?, ?>) parsed);
        }
      } catch (Exception e) {
        // not JSON: no agent-specific settings
      }
    }
    return json;
  }

  public boolean isInCache() {
    return inCache;
  }

  public void setInCache(boolean inCache) {
    this.inCache = inCache;
  }
}
