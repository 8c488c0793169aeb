/*
 * Builds CloudWatch GetMetricData requests for one monitored resource, sends them, and reduces the
 * returned datapoints to one value per metric. Query definitions come from the XML file
 * "<monitorType>Framework.xml", are parsed once and kept in a static cache keyed by monitor type.
 * getMetricData picks the cached groups that pass their condition, group-name and interval checks.
 * For each group it fills query parameters either for scalar metrics, with one request per group,
 * or for tabular rows, sent in batches. Parsed results are aggregated by statistic, optionally
 * turned into a rate, and rounded. They are then written into cwMetricsOutput for scalar metrics
 * or into the caller's tabularMetrics rows. apiQueryParameters is shared across groups and calls,
 * and each request is built from a copy of it.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.google.common.collect.Lists;
import com.calvodex.appmanager.amazon.constants.CloudWatchGetMetricData;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudWatchAPIRequests {
	/**
	 * Shared by every instance. The key is the monitor type, with a "Tabular" suffix for the
	 * TABULAR section. Each value is a list of group maps with the keys Id, MetricDataQuery (the
	 * element's attributes) and Metrics (one attribute map per metric).
	 */
	private static final Map<String,Object> CLOUDWATCHMETRICSCACHE = new HashMap<>();
	/**
	 * Used to evaluate Condition attributes, to fill "{name}" dimension placeholders and as input
	 * to CustomValueCalculator.
	 */
	private final Map<String,String> configMetrics;
	/**
	 * Maps each row key (the primary column) to that row's values. Its keys drive tabular
	 * batching, its row values fill "$name" dimensions, and results are written back into the same
	 * row maps.
	 */
	private final Map<String,Map<String,String>> tabularMetrics;
	/**
	 * Scalar results keyed by MappingName, plus RateMetricName where it is set. A metric without
	 * data holds "N.D".
	 */
	private final Map<String,String> cwMetricsOutput = new HashMap<>();
	private final Properties monitorProps;
	private final long resourceID;
	private final ErrorBuilder errorBuilder;
	private final boolean isScalar;
	private final long pollInterval;
	private String region = null;
	SortedMap<String,String> apiQueryParameters = new TreeMap<>();
	
	public CloudWatchAPIRequests(Map<String,String> configMetrics, Map<String,Map<String,String>> tabularMetrics, Properties monitorProps, long resourceID, ErrorBuilder errorBuilder, boolean isScalar) {
		this.configMetrics = configMetrics;
		this.tabularMetrics = tabularMetrics;
		this.monitorProps = monitorProps;
		this.resourceID = resourceID;
		this.errorBuilder = errorBuilder;
		this.isScalar = isScalar;
		// Poll interval in minutes. Construction throws NumberFormatException if
		// "pollintervalinmin" is missing or not a number.
		this.pollInterval = Long.parseLong(monitorProps.getProperty("pollintervalinmin"));
	}
	
	/**
	 * Passes no explicit dimensions, so each group takes its dimensions from its own
	 * DimensionsName and DimensionsValue attributes.
	 */
	public void getMetricData(String monitorType, String groupName){
		getMetricData(monitorType, groupName, null, null);
	}
	
	public void getMetricData(String monitorType, String groupName, String[] dimensionsNames, String[] dimensionsValues) {
		// The cache is checked under the unsuffixed type, but one parse stores both the scalar and
		// the tabular entry. If the file does not exist nothing is stored, so the parse is tried
		// again on every call.
		if(CLOUDWATCHMETRICSCACHE.get(monitorType) == null) {
			parseCloudWatchXML(monitorType, monitorType + "Framework.xml");
		}
		if(!isScalar) {
			monitorType += "Tabular";
		}
		// Adds the request's fixed parameters to the shared map. StartTime and EndTime are set
		// later, per group.
		apiQueryParameters.putAll(new CloudWatchGetMetricData().getQueryParameters());
		List<Map<String, Object>> metricGroupDataList = (List<Map<String, Object>>) CLOUDWATCHMETRICSCACHE.get(monitorType);
		if(metricGroupDataList != null) {
			for (Map<String,Object> metricGroupData : metricGroupDataList) {
				try {
					Map<String,String> metricDataQuery = (Map<String,String>) metricGroupData.get("MetricDataQuery");
					// A null interval means the group's data collection component is disabled or
					// its frequency is -1.
					Long interval = getInterval(monitorType, metricDataQuery);
					String condition = metricDataQuery.get("Condition");
					// A group is skipped if its Condition evaluates false, if a group name is
					// given and differs from the raw Id attribute, or if it has no interval.
					if((StringUtils.isNotBlank(condition) && !CloudUtility.validateCondition(condition, configMetrics)) || (StringUtils.isNotBlank(groupName) && !groupName.equals(metricDataQuery.get("Id"))) || interval == null) {
						continue;
					}
					getMetricDataValues(metricGroupData, interval, metricDataQuery, dimensionsNames, dimensionsValues);
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::"+monitorType+"::getMetricData()::Error building Cloud Watch metrics query params::Error - "+e.getMessage());
				}
			}
		}
	}

	public void parseCloudWatchXML(String monitorType, String fileName) {
		try {
			// Only the first SCALAR and the first TABULAR element are read. Each one replaces the
			// cache entry for its key.
			DocumentBuilder documentBuilder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.AMAZON_CONFIGURATIONS, fileName);
			if(file.exists()) {
				Document document = documentBuilder.parse(file);
				NodeList scalarList = document.getElementsByTagName("SCALAR");
				if(scalarList.getLength() > 0) {
					storeParsedXMLInCache(monitorType, (Element) scalarList.item(0));
				}
				NodeList tabularList = document.getElementsByTagName("TABULAR");
				if(tabularList.getLength() > 0) {
					storeParsedXMLInCache(monitorType + "Tabular", (Element) tabularList.item(0));
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::"+monitorType+"::parseCloudWatchXML()::Error parsing cloud watch XML::Error - "+e.getMessage());
		}
	}
	
	/**
	 * Turns each MetricDataQueries element into a group map. Its non-StaticDimension child
	 * elements become metrics. StaticDimension items multiply every metric by the cartesian
	 * product of their comma-separated values. For example, items A="x,y" and B="1" give the
	 * combinations [x,1] and [y,1]. A metric with MappingName "M" then becomes "Mx_1" and "My_1",
	 * each with DimensionsName "A,B". With MappingNameFormat "C_${Replace}" the names are "C_x_1"
	 * and "C_y_1" instead.
	 */
	private static void storeParsedXMLInCache(String monitorType, Element rootElement) {
		NodeList metricDataQueries = rootElement.getElementsByTagName("MetricDataQueries");
		List<Map<String,Object>> metricGroupDataList = new ArrayList<>();
		for (int i = 0; i < metricDataQueries.getLength(); i++) {
			try {
				Map<String,Object> metricGroupData = new HashMap<>();
				Element metricDataQuery = (Element) metricDataQueries.item(i);
				NamedNodeMap attributes = metricDataQuery.getAttributes();
				Map<String, String> metricDataAttributes = new HashMap<>();
				for (int j = 0; j < attributes.getLength(); j++) {
					String nodeName = attributes.item(j).getNodeName();
					String nodeValue = attributes.item(j).getNodeValue();
					metricDataAttributes.put(nodeName, nodeValue);
				}
				List<Map<String, String>> metricList = getMetricList(metricDataQuery);
				NodeList staticDimensions = (NodeList) AWSUtil.getValueForXMLPath(metricDataQuery, "StaticDimension/item", XPathConstants.NODESET);

				if(staticDimensions != null && staticDimensions.getLength() > 0) {
					List<List<String>> staticDimList = new ArrayList<>();
					List<String> staticDimNames = new ArrayList<>();
					for (int k = 0; k < staticDimensions.getLength(); k++) {
						Element staticDimension = (Element) staticDimensions.item(k);
						String metricName = staticDimension.getElementsByTagName("MetricName").item(0).getTextContent();
						String metricValues = staticDimension.getElementsByTagName("MetricValues").item(0).getTextContent();
						staticDimNames.add(metricName);
						staticDimList.add(Arrays.asList(metricValues.split(",")));
					}
					List<List<String>> combinations = Lists.cartesianProduct(staticDimList);
					// The metrics are copied before the list is cleared, so each original metric
					// is read once and replaced by its expanded copies.
					List<Map<String, String>> metricListCopy = new ArrayList<>(metricList);
					metricList.clear();
					for(Map<String, String> metric : metricListCopy) {
						for(List<String> combination : combinations) {
							Map<String, String> metricCopy = new HashMap<>(metric);
							metricCopy.put("DimensionsName", String.join(",", staticDimNames));
							metricCopy.put("DimensionsValue", String.join(",", combination));
							if(metricCopy.containsKey("MappingNameFormat")) {
								metricCopy.put("MappingName", metricCopy.get("MappingNameFormat").replace("${Replace}", String.join("_", combination)));
							} else {
								metricCopy.put("MappingName", metricCopy.get("MappingName") + String.join("_", combination));
							}
							metricList.add(metricCopy);
						} 
					}
				}
				// Whitespace and "%" are stripped from the Id. A missing Id throws here, and the
				// catch leaves that group out of the cache.
				metricGroupData.put("Id", metricDataAttributes.get("Id").replaceAll("\\s|%", ""));
				metricGroupData.put("MetricDataQuery", metricDataAttributes);
				metricGroupData.put("Metrics", metricList);
				metricGroupDataList.add(metricGroupData);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+monitorType+"::storeParsedXMLInCache()::Error caching parsed XML::Error - "+e.getMessage());
			}
		}
		// Groups that failed are simply absent from the stored list.
		CLOUDWATCHMETRICSCACHE.put(monitorType, metricGroupDataList);
	}

	/**
	 * Reads only direct child elements; text and comment nodes are skipped. Each metric is an
	 * attribute map, for example Name, Statistic, MappingName, Rate or ReturnData.
	 */
	private static List<Map<String, String>> getMetricList(Element metricDataQuery) {
		NodeList metricNodes = metricDataQuery.getChildNodes();
		List<Map<String, String>> metricList = new ArrayList<>();

		for (int j = 0; j < metricNodes.getLength(); j++) {
			try {
				if (metricNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element metricNode = (Element) metricNodes.item(j);
					if(!"StaticDimension".equals(metricNode.getNodeName())) {
						NamedNodeMap metricAttributes = metricNode.getAttributes();
						Map<String,String> metricAttributesMap = new HashMap<>();
						for (int k = 0; k < metricAttributes.getLength(); k++) {
							String attributeName = metricAttributes.item(k).getNodeName();
							String attributeValue = metricAttributes.item(k).getNodeValue();
							metricAttributesMap.put(attributeName, attributeValue);
						}
						metricList.add(metricAttributesMap);
					}
				}
			} catch (DOMException e) {
				AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::getMetricList()::Error getting metric list::Error - "+e.getMessage());
			}
		}
		return metricList;
	}

	/**
	 * The query window ends at DCStartTime (epoch milliseconds). It starts the group's raw
	 * Interval minutes earlier, or pollInterval minutes earlier if Interval is absent. For
	 * example, DCStartTime 1000000000 with Interval 15 gives a start of 999100000. The period is
	 * instead derived from the interval returned by getInterval.
	 */
	private void getMetricDataValues(Map<String, Object> metricGroupData, Long interval, Map<String, String> metricDataQuery, String[] dimensionsNames, String[] dimensionsValues) {
		String period = AWSUtil.getPeriod(interval);
		long currentMillis = Long.parseLong(monitorProps.getProperty("DCStartTime"));
		long startMillis = metricDataQuery.containsKey("Interval") 
				? currentMillis - Long.parseLong(metricDataQuery.get("Interval")) * 60 * 1000 
						: currentMillis - pollInterval * 60 * 1000;
		String startTime = String.valueOf(Instant.ofEpochMilli(startMillis));
		// These keys overwrite the shared map, so each group sends its own time window.
		apiQueryParameters.put("StartTime", startTime);
		apiQueryParameters.put("EndTime", String.valueOf(Instant.ofEpochMilli(currentMillis)));
		String namespace = metricDataQuery.get("Namespace");
		// Attribute dimensions are used only when both arrays are null. A group without
		// DimensionsName then throws, and getMetricData logs it.
		if(dimensionsNames == null && dimensionsValues == null) {
			dimensionsNames = metricDataQuery.get("DimensionsName").split(",");
			dimensionsValues = replaceDimensionValues(metricDataQuery);
		}
		Map<String, Map<String, String>> metricMap = new HashMap<>();
		if(isScalar) {
			getScalarMetricData(metricGroupData, metricDataQuery, namespace, dimensionsNames, dimensionsValues, period, metricMap);
		} else {
			getTabularMetricData(metricGroupData, dimensionsValues, metricDataQuery, namespace, dimensionsNames, period, metricMap);
		}
	}

	/**
	 * An entry written as "{key}" is replaced with the configMetrics value and "#key" with the
	 * monitorProps property. Any other entry, including a "$key" that is resolved per row later,
	 * stays as it is. A key that is not found yields a null entry.
	 */
	private String[] replaceDimensionValues(Map<String, String> metricDataQuery) {
		String[] dimensionsValues = metricDataQuery.get("DimensionsValue").split(",");
		for (int j = 0; j < dimensionsValues.length; j++) {
			if(dimensionsValues[j].startsWith("{") && dimensionsValues[j].endsWith("}")) {
				dimensionsValues[j] = configMetrics.get(dimensionsValues[j].substring(1,dimensionsValues[j].length()-1));
			} else if(dimensionsValues[j].startsWith("#")) {
				dimensionsValues[j] = monitorProps.getProperty(dimensionsValues[j].substring(1));
			}
		}
		return dimensionsValues;
	}

	/**
	 * Rows are added to a batch while j*metricsCountPerMO <= 255, so one request carries at most
	 * 255 metric queries. For example, 4 metrics per row and 100 rows give 63 rows (252 queries)
	 * and then 37 rows. counter moves forward even when a row fails, and metricNumber restarts at
	 * 1 for each batch. With no rows the loop body still runs once and sends one request.
	 */
	private void getTabularMetricData(Map<String, Object> metricGroupData, String[] dimensionsValues, Map<String, String> metricDataQuery, String namespace, String[] dimensionsNames, String period, Map<String, Map<String, String>> metricMap) {
		int counter = 0;
		SortedMap<String, String> queryParameters = new TreeMap<>(apiQueryParameters);
		int metricsCountPerMO = ((List<Map<String, String>>) metricGroupData.get("Metrics")).size();
		do {
			// counter indexes this array across batches, so the row order comes from the map's key
			// iteration order.
			String[] tableKeys = tabularMetrics.keySet().toArray(new String[0]);
			int metricNumber = 1;
			for (int j = 1; counter < tabularMetrics.size() && j*metricsCountPerMO <= 255; j++, counter++) {
				try {
					String[] tempDimension = replaceTabularDimensions(dimensionsValues, tableKeys, counter);
					for (int k = 0; k < ((List<Map<String, String>>) metricGroupData.get("Metrics")).size(); k++) {
						try {
							// The Id is the group Id, the row counter, "_" and the metric index.
							// The result must match the Id returned in MetricDataResults, because
							// metricMap is keyed by it.
							String id = metricDataQuery.get("Id") + counter + "_" + k;
							id = id.toLowerCase().replaceAll("\\s|%", "");
							Map<String, String> metric = setQueryParamForMetric(metricGroupData, k, queryParameters, metricNumber, id, namespace, dimensionsNames, tempDimension, period);
							Map<String, String> tempMetric = new HashMap<>(metric);
							// Tags a copy with the row key so the result goes back to the right
							// row, and the cached metric map stays unchanged.
							tempMetric.put("PrimaryColumn", tableKeys[counter]);
							metricMap.put(id, tempMetric);
						} catch (Exception e) {
							AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::getTabularMetricData()::Error iterating tabular metric group::Error - "+e.getMessage());
						}
						metricNumber++;
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::getTabularMetricData()::Error building tabular query params::Error - "+e.getMessage());
				}
			}
			// After each request the parameters go back to the base set and metricMap is emptied,
			// so the next batch starts with member number 1.
			getAPIResponseForGetMetricData(queryParameters, metricMap, pollInterval, false);
			queryParameters.clear();
			queryParameters.putAll(apiQueryParameters);
			// Each batch only reports the metrics it requested
			metricMap.clear();
		} while(counter < tabularMetrics.size());
	}

	private String[] replaceTabularDimensions(String[] dimensionsValues, String[] tableKeys, int counter) {
		// The clone keeps the "$" placeholders in the group array, so they are still there for the
		// next row.
		String[] tempDimension = dimensionsValues.clone(); // Create a copy of dimensionsValues 
		for(int k = 0; k < tempDimension.length; k++) {
			try {
				if(tempDimension[k].startsWith("$")) {
					// "$col" becomes that row's value for col. For example, "$Name" with the row
					// {Name=abc} becomes "abc". A null entry throws on startsWith and is only
					// logged.
					tempDimension[k] = tabularMetrics.get(tableKeys[counter]).get(tempDimension[k].substring(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::replaceTabularDimensions()::Error replacing tabular dimensions with actual values::Error - "+e.getMessage());
			}
		}
		return tempDimension;
	}

	/**
	 * Sends one request for the whole group, with metric j as member j+1. Group dimensions are
	 * numbered from 1 and stop at the first blank name. A metric's own dimensions, set by the
	 * static-dimension expansion, follow after them. For example, group dimensions [InstanceId]
	 * plus metric dimensions "A,B" give members 1 InstanceId, 2 A and 3 B.
	 */
	private void getScalarMetricData(Map<String, Object> metricGroupData, Map<String, String> metricDataQuery, String namespace, String[] dimensionsNames, String[] dimensionsValues, String period, Map<String, Map<String, String>> metricMap) {
		SortedMap<String, String> queryParameters = new TreeMap<>(apiQueryParameters);
		for (int j = 0; j < ((List<Map<String, String>>) metricGroupData.get("Metrics")).size(); j++) {
			try {
				String id = metricDataQuery.get("Id") + j;
				// Unlike tabular Ids, "/" is also stripped here.
				id = id.toLowerCase().replaceAll("[\\s%/]", "");
				Map<String, String> metric = ((List<Map<String, String>>) metricGroupData.get("Metrics")).get(j);
				String metricName = metric.get("Name");
				String statistic = metric.get("Statistic");
				String returnData = metric.getOrDefault("ReturnData","true");
				queryParameters.put("MetricDataQueries.member." + (j+1) + ".Id", id);
				queryParameters.put("MetricDataQueries.member." + (j+1) + ".MetricStat.Metric.Namespace", namespace);
				queryParameters.put("MetricDataQueries.member." + (j+1) + ".MetricStat.Metric.MetricName", metricName);
				for (int dimIndex = 0; dimIndex < dimensionsNames.length && StringUtils.isNotBlank(dimensionsNames[dimIndex]); dimIndex++) {
					queryParameters.put("MetricDataQueries.member."+(j+1)+".MetricStat.Metric.Dimensions.member." + (dimIndex+1) + ".Name", dimensionsNames[dimIndex]);
					queryParameters.put("MetricDataQueries.member."+(j+1)+".MetricStat.Metric.Dimensions.member." + (dimIndex+1) + ".Value", dimensionsValues[dimIndex]);
				}
				String dimensionName = metric.get("DimensionsName");
				if(StringUtils.isNotBlank(dimensionName)) {
					String[] dimensionNames = dimensionName.split(",");
					String[] dimensionValues = metric.get("DimensionsValue").split(",");
					for (int dimIndex = 0; dimIndex < dimensionNames.length && StringUtils.isNotBlank(dimensionNames[dimIndex]); dimIndex++) {
						queryParameters.put("MetricDataQueries.member."+(j+1)+".MetricStat.Metric.Dimensions.member." + (dimIndex+dimensionsNames.length+1) + ".Name", dimensionNames[dimIndex]);
						queryParameters.put("MetricDataQueries.member."+(j+1)+".MetricStat.Metric.Dimensions.member." + (dimIndex+dimensionsNames.length+1) + ".Value", dimensionValues[dimIndex]);
					}
				}
				queryParameters.put("MetricDataQueries.member." + (j+1) + ".MetricStat.Period", period);
				queryParameters.put("MetricDataQueries.member." + (j+1) + ".MetricStat.Stat", statistic);
				queryParameters.put("MetricDataQueries.member." + (j+1) + ".ReturnData", returnData);
				metricMap.put(id, metric);
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::getScalarMetricData()::Error building scalar query params for scalar metrics::Error - "+e.getMessage());
			}
		}
		getAPIResponseForGetMetricData(queryParameters, metricMap, pollInterval, true);
	}

	/**
	 * Writes one metric's query under member metricNumber and returns the cached metric map. A
	 * CustomDimensions attribute such as "K1=V1,K2=V2" adds dimensions after the row dimensions.
	 * Each pair must contain "=", otherwise keyValue[1] throws.
	 */
	private static Map<String, String> setQueryParamForMetric(Map<String, Object> metricGroupData, int mapIndex, SortedMap<String, String> queryParameters, int metricNumber, String id, String namespace, String[] dimensionsNames, String[] dimensionValues, String period) {
		Map<String, String> metric = ((List<Map<String, String>>) metricGroupData.get("Metrics")).get(mapIndex);
		String metricName = metric.get("Name");
		String statistic = metric.get("Statistic");
		String returnData = metric.getOrDefault("ReturnData","true");
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".Id", id);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Namespace", namespace);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.MetricName", metricName);
		for (int dimIndex = 0; dimIndex < dimensionsNames.length; dimIndex++) {
			queryParameters.put("MetricDataQueries.member."+metricNumber+".MetricStat.Metric.Dimensions.member." + (dimIndex+1) + ".Name", dimensionsNames[dimIndex]);
			queryParameters.put("MetricDataQueries.member."+metricNumber+".MetricStat.Metric.Dimensions.member." + (dimIndex+1) + ".Value", dimensionValues[dimIndex]);
		}
		if(metric.containsKey("CustomDimensions")) {
			String[] customDimensions = metric.get("CustomDimensions").split(",");
			for (int dimIndex = 0; dimIndex < customDimensions.length; dimIndex++) {
				String[] keyValue = customDimensions[dimIndex].split("=");
				queryParameters.put("MetricDataQueries.member."+metricNumber+".MetricStat.Metric.Dimensions.member." + (dimIndex+dimensionsNames.length+1) + ".Name", keyValue[0]);
				queryParameters.put("MetricDataQueries.member."+metricNumber+".MetricStat.Metric.Dimensions.member." + (dimIndex+dimensionsNames.length+1) + ".Value", keyValue[1]);
			}
		}
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Period", period);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Stat", statistic);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".ReturnData", returnData);
		return metric;
	}

	/**
	 * Starts from pollInterval and raises it to the group's Interval if that is larger. For
	 * example, poll 5 and Interval 15 give 15, while Interval 1 gives 5. For a DCC group, a
	 * disabled component or a frequency of -1 yields null. A positive frequency is taken when it
	 * is larger, and a frequency at or below the interval also records error 5; poll 5 with
	 * frequency 5 gives 5 plus the error. Zero and other values leave the interval unchanged.
	 */
	private Long getInterval(String monitorType, Map<String, String> metricDataQuery) {
		long interval = pollInterval;  //appmanager poll interval
		if(metricDataQuery.get("Interval") != null) {
			interval = Math.max(pollInterval, Long.parseLong(metricDataQuery.get("Interval")));
		}
		String dccGroupName = metricDataQuery.get("DCCGroupName");
		if(StringUtils.isNotBlank(dccGroupName)) {
			if(!CloudUtility.isDcComponentEnabled(monitorProps, dccGroupName, resourceID, monitorType)) {
				return null;
			}
			int dccPollInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency(dccGroupName, resourceID);
			if(dccPollInterval == -1) {
				return null;
			} else if(dccPollInterval > 0) {
				if(dccPollInterval <= interval) {
					errorBuilder.addError(5, null, "am.amazon.framework.dcc.invalid.value", new String[] { dccGroupName });
				}
				interval = dccPollInterval < interval ? interval : dccPollInterval;
			} 
		}
		return interval;
	}

	/**
	 * The request object's own parameters overwrite any keys with the same names in the copy.
	 * Without a "response" property, every requested metric is set to "N.D" with isResponseSuccess
	 * false, so DefaultValue is not applied. The pollInterval and isScalar parameters shadow the
	 * fields.
	 */
	private void getAPIResponseForGetMetricData(SortedMap<String, String> queryParameters, Map<String, Map<String,String>> metricMap, long pollInterval, boolean isScalar) {
		try {
			APIRequests apiRequests = new CloudWatchGetMetricData().getAPIRequestObject();
			SortedMap<String, String> queryParametersCopy = new TreeMap<>(queryParameters);
			queryParametersCopy.putAll(apiRequests.getQueryParameters());
			String payload = CloudWatchGetMetricData.getQueryParamsAsPayload(queryParametersCopy);
			apiRequests.setPayload(payload);
			apiRequests.setRequestParameters(new TreeMap<>());
			Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, monitorProps);
			if(apiResponse.containsKey("response")) {
				Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
				if(document != null) {
					// If MetricDataResults is absent, item(0) is null and the outer catch logs the
					// error; no value is written for this batch.
					NodeList members  = document.getElementsByTagName("MetricDataResults").item(0).getChildNodes();
					Map<String, Map<String,String>> metricDataMap = new HashMap<>();
					Map<String, Element> metricDetails = new HashMap<>();
					for (int i = 0; i < members.getLength(); i++) {
						parseGetMetricData(members, i, metricDataMap, metricDetails);
					}
					calculateValuesForCWMetrics(metricMap, pollInterval, isScalar, metricDataMap);
				}
			} else {
				for (Map.Entry<String, Map<String,String>> metric : metricMap.entrySet()) {
					try {
						Map<String,String> metricData = metric.getValue();
						String metricName = metricData.get("MappingName");
						String primaryColumn = metricData.get("PrimaryColumn");
						setCloudWatchMetricValue(isScalar, metricName, getValue(null), metricData, getValue(null), primaryColumn, false);
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::getAPIResponseForGetMetricData()::No CloudWatch API data received::Error - "+e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::getAPIResponseForGetMetricData()::Exception getting API response for GetMetricData API. Error - "+e.getMessage());
		}
	}

	/**
	 * Pairs each result's Timestamps and Values children by position and drops blank text, such as
	 * whitespace between elements. The TreeMap sorts by timestamp text, so for uniformly formatted
	 * ISO-8601 timestamps the last entry is the latest.
	 */
	private static void parseGetMetricData(NodeList members, int index, Map<String, Map<String,String>> metricDataMap, Map<String, Element> metricDetails) {
		try {
			Node member = members.item(index);
			if (member.getNodeType() == Node.ELEMENT_NODE) { 
				Element memberElement = (Element) member;
				String id = memberElement.getElementsByTagName("Id").item(0).getTextContent();
				NodeList timestampList = memberElement.getElementsByTagName("Timestamps").item(0).getChildNodes();
				NodeList valueList = memberElement.getElementsByTagName("Values").item(0).getChildNodes();
				SortedMap<String,String> keyValueMap = new TreeMap<>();
				for (int j = 0; j < timestampList.getLength(); j++) {
					String timestamp = timestampList.item(j).getTextContent();
					String value = valueList.item(j).getTextContent();
					if(StringUtils.isNotBlank(timestamp) && StringUtils.isNotBlank(value)) {
						keyValueMap.put(timestamp, value);
					}
				}
				metricDataMap.put(id, keyValueMap);
				metricDetails.put(id, memberElement);
			}
		} catch (DOMException e) {
			AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::parseGetMetricData()::Error parsing metric data::Error - "+e.getMessage());
		}
	}

	/**
	 * A requested Id with no result keeps a null value, which becomes "N.D". When RDP is "Yes" the
	 * latest datapoint is used and no rate is computed. Otherwise the datapoints are aggregated by
	 * Statistic. For example, [10,20,30] with Average gives 20; Rate "sec" with poll 5 then gives
	 * 20/300, rounded to 0.07. The rate replaces the value unless RateMetricName is set, in which
	 * case it is stored separately.
	 */
	private void calculateValuesForCWMetrics(Map<String, Map<String, String>> metricMap, long pollInterval, boolean isScalar, Map<String, Map<String, String>> metricDataMap) {
		for (Map.Entry<String, Map<String, String>> metric : metricMap.entrySet()) {
			try {
				String id = metric.getKey();
				Map<String,String> metricData = metric.getValue();
				String metricName = metricData.get("MappingName");
				String statistic = metricData.get("Statistic");
				String rdp = metricData.get("RDP");
				String primaryColumn = metricData.get("PrimaryColumn");
				Map<String, String> metricValues = metricDataMap.get(id);
				Double value = null, rateValue = null;
				if(metricValues != null) {
					Map<String, String> datapoints = metricDataMap.get(id);
					// A datapoint that is not a number throws, and that metric is logged and left
					// unwritten.
					List<Double> values = datapoints.values().stream().map(Double::parseDouble).collect(Collectors.toList());
					if(StringUtils.isNotBlank(rdp) && "Yes".equalsIgnoreCase(rdp)) {
						value = !values.isEmpty() ? values.get(values.size()-1) : null;
					} else if(!values.isEmpty()) {
						value = getValueFromDataPoints(values, statistic);
						String rate = metricData.get("Rate");
						rateValue = getRateValue(pollInterval, rate, value);
						value = rate != null && metricData.get("RateMetricName") == null ? rateValue : value ;
					}
					boolean decimalNotRequired = "false".equalsIgnoreCase(metricData.get("Decimal"));
					value = roundValueIfRequired(value, decimalNotRequired);
					rateValue = roundValueIfRequired(rateValue, decimalNotRequired);
				}
				String valueString;
				// ReplaceValues names a CustomValueCalculator method that maps the numeric value
				// to the stored value.
				if(metricData.get("ReplaceValues") != null) {
					Object valueObj = getCustomValue(metricName, null, value, null, metricData.get("ReplaceValues"));
					valueString = valueObj != null ? String.valueOf(valueObj) : null;
				} else {
					valueString = value != null ? String.valueOf(value) : null;
				}
				setCloudWatchMetricValue(isScalar, metricName, getValue(valueString), metricData, getValue(rateValue), primaryColumn, true);
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+resourceID+"::calculateValuesForCWMetrics()::Error calculating CloudWatch metric values::Error - "+e.getMessage());
			}
		}
	}

	/**
	 * Builds CustomValueCalculator by reflection and invokes its no-argument method named
	 * customMethod, returning that result. If the name is blank or the call fails, the value
	 * argument is returned; the caller passes null for it, so the metric becomes "N.D".
	 */
	private Object getCustomValue(String key, String value, Object valueObject,	Document document, String customMethod) {
		if (StringUtils.isNotBlank(customMethod)) {
			try {
				Class<?> customClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");
				Constructor<?> constructorFormat = customClass.getConstructor(String.class, String.class, Object.class, Document.class, Properties.class, Properties.class, Map.class);
				CustomValueCalculator customValueCalculator = (CustomValueCalculator) constructorFormat.newInstance(key, value, valueObject, document, monitorProps, null, configMetrics);
				return customClass.getMethod(customMethod).invoke(customValueCalculator);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("CloudWatchAPIRequests::"+monitorProps.getProperty("resourceid")+"::"+monitorProps.getProperty("RESOURCETYPE")+"::getCustomValue()::Error fetching custom value::Metric=" + key + "::Error - "+e.getMessage());
			}
		}
		return value;
	}

	/**
	 * Negative values are clamped to 0. Math.round returns a long that the ternary widens to
	 * double, so 2.6 gives 3.0 without decimals, and 1.23456 gives 1.23 with two decimals.
	 */
	private static Double roundValueIfRequired(Double value, boolean decimalNotRequired) {
		if(value == null) {
			return null;
		} else if(value < 0) {
			return 0d;
		} else {
			return decimalNotRequired ? Math.round(value) : (Math.round(value * 100.0) / 100.0);
		}
	}

	/**
	 * "min" divides by the poll minutes and "sec" by the poll seconds. For example, 600 with poll
	 * 5 gives 120 or 2.0. Any other Rate gives null.
	 */
	private static Double getRateValue(long pollInterval, String rate, Double value) {
		Double rateValue = null;
		if(rate != null && value != null) {
			if("min".equalsIgnoreCase(rate)) {
				rateValue = (double) value/(pollInterval);
			} else if("sec".equalsIgnoreCase(rate)) {
				rateValue = (double) value/(pollInterval*60);
			}
		}
		return rateValue;
	}

	/**
	 * Minimum and Maximum sort the caller's list in place. The caller only passes a non-empty
	 * list, and any other statistic name yields null.
	 */
	private static Double getValueFromDataPoints(List<Double> values, String statistic) {
		Double value = null;
		if("Average".equalsIgnoreCase(statistic)) {
			value = values.stream().mapToDouble(Double::doubleValue).sum()/values.size();
		} else if("Minimum".equalsIgnoreCase(statistic)) {
			Collections.sort(values);
			value = values.get(0);
		} else if("Maximum".equalsIgnoreCase(statistic)) {
			Collections.sort(values);
			value = values.get(values.size()-1);
		} else if("Sum".equalsIgnoreCase(statistic) || "SampleCount".equalsIgnoreCase(statistic)) {
			value = values.stream().mapToDouble(Double::doubleValue).sum();
		}
		return value;
	}

	private void setCloudWatchMetricValue(boolean isScalar, String metricName, String value, Map<String, String> metricData, String rateValue, String primaryColumn, boolean isResponseSuccess) {
		// DefaultValue replaces "N.D" only after a successful response, not when the request
		// failed.
		if(metricData.containsKey("DefaultValue") && "N.D".equals(value) && isResponseSuccess) {
			value = metricData.get("DefaultValue");
		}
		if(isScalar) {
			cwMetricsOutput.put(metricName, value);
			//RateMetricName attribute is mainly used in case of changing original value based custom values also need calculate rate value
			if(metricData.get("RateMetricName") != null) {
				cwMetricsOutput.put(metricData.get("RateMetricName"), rateValue);
			}
		} else {
			// The row must exist in tabularMetrics, otherwise this throws and the caller logs it.
			tabularMetrics.get(primaryColumn).put(metricName, value);
			//RateMetricName attribute is mainly used in case of changing original value based custom values also need calculate rate value
			if(metricData.get("RateMetricName") != null) {
				tabularMetrics.get(primaryColumn).put(metricData.get("RateMetricName"), rateValue);
			}
		}
	}

	/**
	 * "N.D" marks a metric with no value.
	 */
	private static String getValue(Object value) {
		return value != null ? value.toString() : "N.D";
	}

	/**
	 * Returns this instance's own map, not a copy.
	 */
	public Map<String, String> getCwMetricsOutput() {
		return cwMetricsOutput;
	}

	/**
	 * Passed to AWSUtil.getResponseForAPI for every request; it stays null until set.
	 */
	public void setRegion(String region) {
		this.region = region;
	}
}
