package com.calvodex.apminsight.server.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Base of the beans that are cached as JSON: their fields to a JSON object or string, and back.
 */
public class JSONConverter {
  /**
   * serializeSpecialFloatingPointValues lets NaN and Infinity floats be written instead of Gson
   * throwing IllegalArgumentException.
   */
  private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

  /** The bean's fields as a JSON object. */
  public JSONObject getDataAsJSON() {
    try {
      // Built by writing a JSON string and parsing it again. Any failure is rethrown unchecked
      // with the bean's class name.
      return (JSONObject) new JSONParser().parse(GSON.toJson(this));
    } catch (Exception e) {
      throw new IllegalStateException("Cannot convert " + getClass().getName() + " to JSON", e); //NO I18N
    }
  }

  /** The bean's fields as a JSON string, the form kept in the cache. */
  public String getDataAsJSONStringForCache() {
    return GSON.toJson(this);
  }

  /** The bean of the given class the JSON string describes, or null for an empty string. */
  public static Object getDataAsObject(String json, Class<?> type) {
    // A null, empty or blank string gives null without reaching Gson.
    if (json == null || json.trim().isEmpty()) {
      return null;
    }
    return GSON.fromJson(json, type);
  }
}
