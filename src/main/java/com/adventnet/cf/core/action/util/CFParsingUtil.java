/*
 * Merges cloud metric responses into one map keyed by collection time, where each time key holds
 * an object mapping attribute names to string values. Each parsing method reads the metric key and
 * data-key definition given to the constructor. It pulls values directly or through
 * CFEvaluator.evaluatePollMapFormula, then writes them into the shared dcData object, adding to an
 * existing time entry or creating one. filterForCT works on the filled map: it drops time keys
 * outside an open start/end window and, when none survive, sends a notice through the db service
 * and logs a warning.
 */
package com.adventnet.cf.core.action.util;

import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class CFParsingUtil {
    /**
     * Key looked up in each response. Depending on the method, its value is the attribute name
     * itself, an array of metric paths or an object of metrics.
     */
    String metric_key;
    /**
     * Definition handed to evaluatePollMapFormula. tencentDCParsing also reads optional
     * timestamp_key and value_key names from it, falling back to Timestamps and Values.
     */
    JSONObject dataKeyDefn;
    private String parsingType;

    /**
     * Reads only the first DataPoints entry and pairs its timestamp and value arrays by index,
     * stopping at the shorter array. Each timestamp is multiplied by 1000 to form the key, so 1700
     * becomes "1700000". Nothing is written when DataPoints is missing or empty or the attribute
     * name is empty, but a missing timestamp or value array throws.
     */
    public void tencentDCParsing(JSONObject dcData, JSONObject json) {
        String attributeName = json.optString(metric_key, "");
        JSONArray dataPoints = json.optJSONArray("DataPoints");
        String tsKey = dataKeyDefn.optString("timestamp_key", "Timestamps");
        String valKey = dataKeyDefn.optString("value_key", "Values");
        if (dataPoints != null && dataPoints.length() > 0 && attributeName != null && !attributeName.isEmpty()) {
            JSONObject dp = dataPoints.getJSONObject(0);
            JSONArray timestamps = dp.getJSONArray(tsKey);
            JSONArray values = dp.getJSONArray(valKey);

            // Store each metric under the attribute name
            for (int t = 0; t < timestamps.length() && t < values.length(); t++) {
                String ct = String.valueOf(timestamps.getLong(t) * 1000L);
                String val = String.valueOf(values.get(t));

                // Merging into an existing time entry lets attributes from several calls share one
                // object per time key.
                if (dcData.has(ct)) {
                    dcData.getJSONObject(ct).put(attributeName, val);
                } else {
                    dcData.put(ct, new JSONObject().put(attributeName, val));
                }
            }
        }
    }

    public CFParsingUtil(String type, String metric_key, JSONObject dataKeyDefn) {
        this.parsingType = type;
        this.metric_key = metric_key;
        this.dataKeyDefn = dataKeyDefn;
    }

    /**
     * Each element of the array under metric_key is evaluated separately and must yield an object
     * of time key to value. The attribute name always comes from metric_name, so a later element
     * overwrites an earlier one at the same time key.
     */
    public void huaweiDCParsing(JSONObject dcData, JSONObject json) {
        JSONArray metricKeys = json.getJSONArray(metric_key);
        for (int m = 0; m < metricKeys.length(); m++) {
            String attributeName = json.getString("metric_name");
            JSONObject data = metricKeys.getJSONObject(m);
            JSONObject attributeVals = CFEvaluator.evaluatePollMapFormula(dataKeyDefn, data);
            for (String ct : attributeVals.keySet()) {
                if (dcData.has(ct)) {
                    dcData.getJSONObject(ct).put(attributeName, "" + attributeVals.get(ct));
                } else {
                    dcData.put(ct, new JSONObject().put(attributeName, "" + attributeVals.get(ct)));
                }
            }
        }
    }

    /**
     * The response is wrapped together with end_time_ct so the formula can refer to both. The
     * formula runs even when the name is empty, but an empty name or empty result writes nothing.
     */
    public void commonStringParsing(JSONObject dcData, JSONObject json, String endTime) {
        String attributeName = json.optString(metric_key, "");
        JSONObject inputJSON = new JSONObject();
        inputJSON.put("response", json);
        inputJSON.put("end_time_ct", endTime);
        JSONObject attributeVals = CFEvaluator.evaluatePollMapFormula(dataKeyDefn, inputJSON);
        if (attributeName != null && !attributeName.isEmpty() && !attributeVals.isEmpty()) {
            for (String ct : attributeVals.keySet()) {
                if (dcData.has(ct)) {
                    dcData.getJSONObject(ct).put(attributeName, "" + attributeVals.get(ct));
                } else {
                    dcData.put(ct, new JSONObject().put(attributeName, "" + attributeVals.get(ct)));
                }
            }
        }
    }

    /**
     * Each path in the array is resolved against the whole response with CFUtil.parse and passed
     * as response.values. Dots become underscores in the attribute name, so cpu.usage is stored as
     * cpu_usage. Values are read with getString rather than concatenated.
     */
    public void commonJsonArrayParsing(JSONObject dcData, JSONObject json, String endTime) {
        JSONArray metricKeys = json.getJSONArray(metric_key);

        for (int m = 0; m < metricKeys.length(); m++) {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("values", CFUtil.parse(json, metricKeys.getString(m)));
            JSONObject inputJSON = new JSONObject();
            inputJSON.put("response", responseJSON);
            inputJSON.put("end_time_ct", endTime);
            String attributeName = metricKeys.getString(m).replace(".", "_");
            JSONObject attributeVals = CFEvaluator.evaluatePollMapFormula(dataKeyDefn, inputJSON);
            if (!attributeName.isEmpty() && !attributeVals.isEmpty()) {
                for (String ct : attributeVals.keySet()) {
                    if (dcData.has(ct)) {
                        dcData.getJSONObject(ct).put(attributeName, attributeVals.getString(ct));
                    } else {
                        dcData.put(ct, new JSONObject().put(attributeName, attributeVals.getString(ct)));
                    }
                }
            }
        }
    }

    /**
     * Each key is resolved against the metric_key object, not the whole response. With parseWhole
     * the key is wrapped in brackets before parsing, so a.b is passed as [a.b]. Otherwise it is
     * passed unchanged, and the stored name still replaces dots with underscores.
     */
    public void commonJsonObjectParsing(JSONObject dcData, JSONObject json, String endTime, boolean parseWhole) {
        JSONObject metricKeys = json.getJSONObject(metric_key);
        for (String metric : metricKeys.keySet()) {
            JSONObject responseJSON = new JSONObject();
            String key = parseWhole ? "[" + metric + "]" : metric;
            responseJSON.put("values", CFUtil.parse(metricKeys, key));
            JSONObject inputJSON = new JSONObject();
            inputJSON.put("response", responseJSON);
            inputJSON.put("end_time_ct", endTime);
            String attributeName = metric.replace(".", "_");
            JSONObject attributeVals = CFEvaluator.evaluatePollMapFormula(dataKeyDefn, inputJSON);
            if (!attributeName.isEmpty() && !attributeVals.isEmpty()) {
                for (String ct : attributeVals.keySet()) {
                    if (dcData.has(ct)) {
                        dcData.getJSONObject(ct).put(attributeName, attributeVals.getString(ct));
                    } else {
                        dcData.put(ct, new JSONObject().put(attributeName, attributeVals.getString(ct)));
                    }
                }
            }
        }
    }

    /**
     * The formula result here is already nested as time key to an object of metric name to value.
     * Each metric keeps its own name as the attribute, stored as a string.
     */
    public void alibabaChildTypeParsing(JSONObject dcData, JSONObject json) {
        JSONObject result = CFEvaluator.evaluatePollMapFormula(dataKeyDefn, json);
        for (String timestamp : result.keySet()) {
            JSONObject attributeVals = result.getJSONObject(timestamp);
            for (String metrics : attributeVals.keySet()) {
                if (dcData.has(timestamp)) {
                    dcData.getJSONObject(timestamp).put(metrics, "" + attributeVals.get(metrics));
                } else {
                    dcData.put(timestamp, new JSONObject().put(metrics, "" + attributeVals.get(metrics)));
                }
            }
        }
    }

    /**
     * Keeps only time keys strictly between the bounds, so a key equal to either bound is removed.
     * With a window of 1000 to 2000, keys 1000 and 2000 are dropped and 1500 is kept. Removals are
     * collected first and applied after the loop, because keySet is a view of the underlying map.
     */
    public void filterForCT(JSONObject dcData, Long startTime, Long endTime, HashMap<String, Object> customParams) {
        try {
            Set<String> cts = dcData.keySet();
            Set<String> removeCTs = new HashSet<>();
            for (String ct : cts) {
                // A non-numeric key throws here before anything is removed. The catch below then
                // logs it and returns, leaving dcData unfiltered.
                Long currentCT = Long.parseLong(ct);
                if (!(startTime < currentCT && endTime > currentCT)) {
                    removeCTs.add(ct);
                }
            }
            // This also holds for an empty dcData, where both sizes are zero, so an empty map
            // triggers the notice too.
            if (dcData.length() == removeCTs.size()) {
                // Every CT lies outside the requested window
                JSONObject data = new JSONObject();
                data.put("startTime", startTime);
                data.put("endTime", endTime);
                data.put("removed_cts", removeCTs);
                data.put("customParams", new JSONObject(customParams));
                data.put("type", "UPDATE_REDIS");
                data.put("action", "API_DELAY");
                // Sends the UPDATE_REDIS / API_DELAY notice to checkForAction. The out-of-window
                // keys are still removed afterwards, leaving dcData empty.
                AbstractUtilService.db().checkForAction(data);
                CFUtil.printLogs("All CTs are removed by CT filter, please check the start and end time provided for filter: startTime: " + startTime + " endTime: " + endTime + "DC Data Keys : " + cts, Level.WARNING);
            }
            for (String remCT : removeCTs) {
                dcData.remove(remCT);
            }
        } catch (Exception ex) {
            CFUtil.printLogs("dcDataParsing failed for : dataKeyDefn: ", ex);
        }
    }

}
