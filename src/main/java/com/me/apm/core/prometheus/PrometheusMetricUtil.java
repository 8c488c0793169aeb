package com.me.apm.core.prometheus;

import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrometheusMetricUtil {
	
	/**
	 * Creates query filter string
	 */
	public static String getQueryFilter(String job, String instance, String endPoint, String apmfilter) throws Exception{
		StringBuilder filter = new StringBuilder();
		// A usable apmfilter replaces all other labels, so job, instance and endPoint are then
		// ignored. Otherwise, job "node" and instance "h:9100" with no endpoint give
		// job="node",instance="h:9100".
		if(apmfilter != null && !apmfilter.isEmpty() &&  SecurityUtil.isValid(apmfilter)){
			return filter.append("apm_filter=\"").append(apmfilter).append("\"").toString();
		}
		filter.append("job=\"").append(job).append("\"");
		// instance and endpoint are added only when they pass isValid; job is always included.
		if(SecurityUtil.isValid(instance)){
			filter.append(",instance=\"").append(instance).append("\"");
		}
		if(SecurityUtil.isValid(endPoint)){
			filter.append(",endpoint=\"").append(endPoint).append("\"");
		}
		return filter.toString();
	}
	
	/**
	 * Response to query might have empty result set, which needs to be handled
	 */
	public static boolean isEmptyResult(JsonObject metricObject){
		// Expects a response with data.result present; it is not checked for here.
		JsonArray metricArray = metricObject.getAsJsonObject("data").getAsJsonArray("result");
		return metricArray.size()==0;
	}
	
	/**
	 * Extracts metric value from metricObject
	 */
	public static String getMetricValue(JsonObject metricObject) throws Exception{
		JsonArray metricArray = metricObject.getAsJsonObject("data").getAsJsonArray("result");
		// Reads only the first series and assumes the result is non-empty; use isEmptyResult
		// first.
		JsonObject jobObj = (JsonObject) metricArray.get(0);
		JsonArray valueObj = jobObj.getAsJsonArray("value");
		// Each "value" is a [timestamp, sample] pair, so index 1 holds the sample as a string.
		String value = valueObj.get(1).getAsString();
		return value;
	}
	
	/**
	 * Converts JSON object to labels or column names(key) -> value pairs and wraps resultant multiple rows into a list
	 * @return list of rows having key value pairs
	 */
	public static List<Map<String, String>> getLables(JsonObject metricObject) throws Exception{
		JsonArray metricArray = metricObject.getAsJsonObject("data").getAsJsonArray("result");
		Map<String, String> labels = null;
		List<Map<String, String>> list = new ArrayList<>();
		for(int i=0;i<metricArray.size();i++){
			labels = new HashMap<>();
			JsonObject jobObj = (JsonObject) metricArray.get(i);
			JsonObject metricObj = jobObj.getAsJsonObject("metric");
			for(Map.Entry<String, JsonElement> entry : metricObj.entrySet()){
				labels.put(entry.getKey(), entry.getValue().getAsString());
			}
			JsonArray valueObj = jobObj.getAsJsonArray("value");
			String value = valueObj.get(1).getAsString();
			// The sample is stored under this reserved key in the same map as the labels of its
			// series.
			labels.put("__metricvalue__", value);
			list.add(labels);
		}
		return list;
	}
	
	/**
	 * Converts JSON object to a table keyed by the value of the primaryColumn label; each row maps metric names to their values.
	 */
	public static Map<String, Map<String, String>> convertToTable(JsonObject metricObject,String primaryColumn) throws Exception{
		Map<String, Map<String, String>> table = new HashMap<>();
		Map<String, String> row = null;
		JsonArray metrics = metricObject.getAsJsonObject("data").getAsJsonArray("result");
		for(int i=0;i<metrics.size();i++){
			JsonObject metricObj = (JsonObject)metrics.get(i);
			String name = metricObj.getAsJsonObject("metric").get("__name__").getAsString();
			// Every series must carry both __name__ and the primaryColumn label.
			String primary = metricObj.getAsJsonObject("metric").get(primaryColumn).getAsString();
			JsonArray valueObj = metricObj.getAsJsonArray("value");
			String value = valueObj.get(1).getAsString();
			// Series with the same primary value share one row. A repeated metric name in that row
			// keeps the last value seen.
			row = table.get(primary);
			if(row==null){
				row = new HashMap<>();
			}
			row.put(name, value);
			table.put(primary, row);
		}
		return table;
	}
}
