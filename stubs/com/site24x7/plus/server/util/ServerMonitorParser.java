// Stand-in for the maker's server-agent library (com.site24x7.plus.server.util): reading the values of a server agent's JSON data.
package com.site24x7.plus.server.util;

import java.util.Iterator;

import org.json.JSONObject;

public class ServerMonitorParser {

    private final JSONObject data;

    public ServerMonitorParser(String jsonData) {
        this.data = new JSONObject(jsonData);
    }

    /** The object under the key, looked for at the top and then in the nested objects; null when absent. */
    public JSONObject getJsonObj(String key) {
        Object value = find(data, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** The number under the key, looked for at the top and then in the nested objects. */
    public Long getFieldValueAsLong(String key, long defaultValue) {
        return toLong(find(data, key), defaultValue);
    }

    public static Long getFieldValueAsLong(JSONObject json, String key, long defaultValue) {
        return toLong(json == null ? null : json.opt(key), defaultValue);
    }

    public static Integer getFieldValueAsInt(JSONObject json, String key, int defaultValue) {
        return toLong(json == null ? null : json.opt(key), defaultValue).intValue();
    }

    public static Double getFieldValueAsDouble(JSONObject json, String key, double defaultValue) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getFieldValueAsString(JSONObject json, String key, String defaultValue) {
        Object value = json == null ? null : json.opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
    }

    /** A number or numeric text as a long (decimals rounded); the default for anything else. */
    private static Long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return value instanceof Double || value instanceof Float ? Math.round(((Number) value).doubleValue()) : ((Number) value).longValue();
        }
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        String text = value.toString().trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return Math.round(Double.parseDouble(text));
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    private static Object find(JSONObject json, String key) {
        if (json.has(key)) {
            return json.get(key);
        }
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            Object child = json.get(it.next());
            if (child instanceof JSONObject) {
                Object found = find((JSONObject) child, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
