/*
 * Runs prebuilt SQL queries for a monitor's attributes and turns the rows into metric lists and
 * chart data. getMonitorsMetricsData reads the scalar cells of a Guava table of queries and hands
 * UNION queries to getDataForUnionQuery, which sums values and counts across the union rows before
 * averaging. getMonitorsGraphData sends each query to a time-series builder or to the per-object
 * graph builder. For the time-series and per-object builders, calculateMinMaxAvg then derives min,
 * max, average, total and 95th percentile for each resource from the "moData" map they return.
 * Exceptions are caught and printed or logged, and whatever was gathered so far is returned.
 */
package com.me.apm.core.common.monitors.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorUtil;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.me.apm.common.api.utils.APIDateTimeUtil;
import com.me.apm.core.common.monitors.model.MetricDetails;
import com.me.apm.core.common.monitors.model.MonitorGraphDTO;

import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class MonitorMetricsDAO {

	/**
	 * Formats to at most two decimals and drops trailing zeros, so 12.345 becomes "12.35" and 4.0
	 * becomes "4". DecimalFormat is not thread safe and this instance is shared across threads,
	 * so it is used only through formatTwoDec, which locks it.
	 */
	private static DecimalFormat twoDecPer = new DecimalFormat("######.##");

	private static String formatTwoDec(double value) {
		synchronized (twoDecPer) {
			return twoDecPer.format(value);
		}
	}

	/**
	 * Returns a list holding one element, the list of MetricDetails built from every cell whose
	 * row key is "SCALAR". If the outer try fails before the end, the returned list is empty
	 * instead. Conf monitors use the whole "SCALAR" id list for each query; other monitors use
	 * only the ids grouped under the cell's table name.
	 */
	public ArrayList getMonitorsMetricsData(Table<String, String, String> queriesMap, HashMap<String, ArrayList<Long>> attrGroup, long resourceid,
			String monType) {
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        List<MetricDetails> primaryMetrics = new ArrayList<MetricDetails>();
        HashMap<String, ArrayList<Long>> tableVsAttrMap = null;
        try {
            ArrayList<Long> attributeIds = attrGroup.get("SCALAR");
            // MonitorUtil fills tableVsAttrMap with table name to attribute ids, so each per-table
            // query is matched only to the attributes it selects.
            if (!ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) {
                tableVsAttrMap = new HashMap();
                MonitorUtil.getInstance().groupTablesvsAttributes(tableVsAttrMap, attributeIds, monType);
            }
            for (Table.Cell<String, String, String> cell : queriesMap.cellSet()) {
                String rowKey = cell.getRowKey();
                String tableName = cell.getColumnKey();
                String query = cell.getValue();
                if ("SCALAR".equals(rowKey)) {
                    AMLog.debug("Scalar queries : " + query);
                    HashMap<String, String> queryOutput = new HashMap<String, String>();
                    if (!ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) {
                        attributeIds = tableVsAttrMap.get(tableName);
                    }
                    // A query with "UNION" after its first character yields several rows per
                    // attribute, so it is averaged by getDataForUnionQuery. Any other query is
                    // read only from its first row.
                    if (query.indexOf("UNION") > 0) {
                        queryOutput = getDataForUnionQuery(query, attributeIds);
                    } else {
                        try {
                            rs = AMConnectionPool.executeQueryStmt(query);
                            ArrayList attrNames = AttributesGlobalCache.getAttrNamesForAttrids(attributeIds);
                            // Columns are looked up by upper-cased attribute name. A numeric value
                            // such as "3.14159" is stored as "3.14", while null, the text "null"
                            // or blank is stored as "" so the attribute still appears. A
                            // non-numeric value makes parseDouble throw, and the remaining
                            // attributes of that query are skipped.
                            if (rs.next()) {
                                for (int i = 0; i < attrNames.size(); i++) {
                                    String temp = "" + attrNames.get(i);
                                    String value = rs.getString(temp.toUpperCase());
                                    if (value != null && !value.equalsIgnoreCase("null") && !StringUtils.isBlank(value)) {
                                        queryOutput.put(temp.toUpperCase(), formatTwoDec(Double.parseDouble(value)));
                                    } else {
                                        queryOutput.put(temp.toUpperCase(), "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeResultSet(rs);
                        }
                    }
                    // A MetricDetails is added only for ids whose upper-cased name is a key in
                    // queryOutput, so when no row came back none are added. Output order follows
                    // attributeIds.
                    for (int k = 0; k < attributeIds.size(); k++) {
                        String attrName = AttributesGlobalCache.getAttributeName(attributeIds.get(k));
                        if (queryOutput.containsKey(attrName.toUpperCase())) {
                            MetricDetails det = new MetricDetails();
                            det.setAttributeid(String.valueOf(attributeIds.get(k)));
                            det.setAttributename(AttributesGlobalCache.getAttributeName(attributeIds.get(k)));
                            det.setValue(queryOutput.get(attrName.toUpperCase()));
                            det.setDisplayname(FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(attributeIds.get(k))));
                            det.setUnit(AttributesGlobalCache.getAttributeUnit(attributeIds.get(k)));
                            primaryMetrics.add(det);
                        }
                    }
                }
            }
            result.add(primaryMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}

	/**
	 * Each union row must expose a column per upper-cased attribute name and, for non-counter
	 * attributes, a "COUNT(NAME)" column. For attributes of type 0, values are summed over all
	 * rows; for other types the last row's value wins. Example: rows (10, count 2) and (20, count
	 * 3) give sum 30 and count 5, returned as "6". Counter attributes have no count, so their sum
	 * is returned unformatted, e.g. "30.0".
	 */
	public static HashMap getDataForUnionQuery(String query, ArrayList<Long> attrIds) {
        HashMap<String, String> toReturn = new HashMap();
        HashMap<String, String> countValue = new HashMap();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Values and counts are summed over all union rows, then averaged below
            while (rs.next()) {
                for (int i = 0; i < attrIds.size(); i++) {
                    String qryColumn = AttributesGlobalCache.getAttributeName(attrIds.get(i)).toUpperCase();
                    // Only non-counter attributes get a count, and only counted attributes are
                    // divided in the averaging loop.
                    if (!MonitorUtil.getInstance().isCounterAttribute(attrIds.get(i).longValue())) {
                        if (countValue.containsKey(qryColumn)) {
                            int existingCount = Integer.parseInt(countValue.get(qryColumn));
                            int newCount = Integer.parseInt(rs.getString("COUNT(" + qryColumn + ")"));
                            countValue.put(qryColumn, String.valueOf(existingCount + newCount));
                        } else {
                            countValue.put(qryColumn, rs.getString("COUNT(" + qryColumn + ")"));
                        }
                    }
                    if (AttributesGlobalCache.getAttributeType(attrIds.get(i)) == 0) {
                        String value = rs.getString(qryColumn);
                        if ((value != null) && (!"".equals(value))) {
                            if (StringUtils.isNotEmpty(toReturn.get(qryColumn))) {
                                double existingValue = Double.parseDouble(toReturn.get(qryColumn));
                                double newValue = Double.parseDouble(value);
                                toReturn.put(qryColumn, String.valueOf(existingValue + newValue));
                            } else {
                                toReturn.put(qryColumn, value);
                            }
                        } else {
                            // A null or empty value is stored only when no sum exists yet for that column.
                            if (StringUtils.isEmpty(toReturn.get(qryColumn))) {
                                toReturn.put(qryColumn, value);
                            }
                        }
                    } else {
                        toReturn.put(qryColumn, rs.getString(qryColumn));
                    }
                }
            }
            // put only replaces values of existing keys, so changing the map while iterating its
            // entry set does not throw ConcurrentModificationException.
            for (Map.Entry<String, String> valueMap : toReturn.entrySet()) {
                String attr = valueMap.getKey();
                if ((valueMap.getValue() != null) && (!"".equals(valueMap.getValue())) &&
                        (countValue.containsKey(attr))) {
                    double attrCount = Double.parseDouble(countValue.get(attr));
                    double value = Double.parseDouble(valueMap.getValue());
                    toReturn.put(attr, formatTwoDec(value / attrCount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the map may hold raw sums that were never divided by their counts.
            return toReturn;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
	}

	/**
	 * Here the cell's row key is the table name and also keys attrGroup, and only the first
	 * attribute id of each group is charted. "SCALAR" cells are used only when isTimeSeries is
	 * true. The axis and unit lists are shared by all cells and so accumulate entries, while chart
	 * data, legends and statistics come from the last cell handled.
	 */
	public MonitorGraphDTO getMonitorsGraphData(Table<String, String, String> queriesMap, HashMap<String, ArrayList<Long>> attrGroup, String monType, boolean isTimeSeries) {
        MonitorGraphDTO resp = new MonitorGraphDTO();
        List<String> axis = new ArrayList();
        List unit = new ArrayList();
        ResultSet rs = null;
        try {
            for (Table.Cell<String, String, String> cell : queriesMap.cellSet()) {
                String tableName = cell.getRowKey();
                String query = cell.getValue();
                if ("SCALAR".equals(tableName) && isTimeSeries) {
                    AMLog.debug("Graph queries (Scalar): " + query);
                    ArrayList<Long> attributeIds = attrGroup.get(tableName);
                    // If the scalar attribute has no name, the axis holds only "Time" and the
                    // scalar builder emits rows with the time alone.
                    String attrName = AttributesGlobalCache.getAttributeName(attributeIds.get(0).longValue());
                    unit.add(AttributesGlobalCache.getAttributeUnit(attributeIds.get(0).longValue()));
                    axis.add("Time");
                    if (null != attrName) {
                        axis.add(attrName.toUpperCase());
                    }
                    HashMap result = getChartDataForTimeSeriesForScalar(query, attrName);
                    resp.setUnits(unit);
                    resp.setAxis(axis);
                    resp.setChartData((List) result.get("chart_data"));
                    continue;
                } else if (!"SCALAR".equals(tableName)) {
                    AMLog.debug("Graph queries : " + query);
                    ArrayList<Long> attributeIds = attrGroup.get(tableName);
                    String attrName = AttributesGlobalCache.getAttributeName(attributeIds.get(0).longValue());
                    unit.add(AttributesGlobalCache.getAttributeUnit(attributeIds.get(0).longValue()));
                    attrName = attrName.toUpperCase();
                    resp.setUnits(unit);
                    HashMap result = new HashMap();
                    // Time series: legends are the display names of the resources, one chart
                    // column each. Otherwise the x axis is the table name and the single legend is
                    // that table's primary column from MonitorUtil.
                    if (isTimeSeries) {
                        axis.add("Time");
                        axis.add(attrName);
                        result = getChartDataForTimeSeries(query, attrName);
                        resp.setLegends((List) result.get("legends"));
                    } else {
                        axis.add(tableName);
                        axis.add(FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(attributeIds.get(0).longValue())));
                        resp.setAxis(axis);
                        List<String> legends = new ArrayList();
                        String primaryColumn = MonitorUtil.getInstance().getPrimaryColumnofTable(monType, tableName);
                        legends.add(primaryColumn);
                        resp.setLegends(legends);
                        result = getChartDataForMOGraph(query, attrName, attributeIds.get(0).longValue());
                    }
                    // Both non-scalar builders put "moData", so the statistics are set for these
                    // cells, each list aligned by index with the resources in moData order.
                    if (result.containsKey("moData")) {
                        HashMap<String, List<Double>> calculatedData = calculateMinMaxAvg((LinkedHashMap) result.get("moData"));
                        resp.setAverage((List) calculatedData.get("average"));
                        resp.setTotal((List) calculatedData.get("total"));
                        resp.setMin((List) calculatedData.get("min"));
                        resp.setMax((List) calculatedData.get("max"));
                        resp.setPercentile95((List) calculatedData.get("percentile"));
                    }
                    resp.setAxis(axis);
                    resp.setChartData((List) result.get("chart_data"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return resp;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return resp;
	}

	/**
	 * Walks resources in the insertion order of the LinkedHashMap, so the five lists stay parallel
	 * by index. Each figure is rounded to two decimals and parsed back to Double. Example: [1, 2,
	 * 3, 4] gives min 1, max 4, average 2.5, total 10, and percentile 4.0 because Commons Math's
	 * default estimate at 95 with 4 values falls past the last position and returns the maximum.
	 * The builders add a list only after putting a value in it, so no list is empty.
	 */
	private HashMap<String, List<Double>> calculateMinMaxAvg(LinkedHashMap<Long, ArrayList<Double>> modata) {
        HashMap<String, List<Double>> calculatedData = new HashMap();
        List<Double> min = new ArrayList();
        List<Double> max = new ArrayList();
        List<Double> total = new ArrayList();
        List<Double> avg = new ArrayList();
        List<Double> percent95 = new ArrayList();
        for (Map.Entry<Long, ArrayList<Double>> data : modata.entrySet()) {
            ArrayList<Double> list = data.getValue();
            DoubleSummaryStatistics stats = list.stream().mapToDouble(Double::doubleValue).summaryStatistics();
            min.add(Double.valueOf(Double.parseDouble(formatTwoDec(stats.getMin()))));
            max.add(Double.valueOf(Double.parseDouble(formatTwoDec(stats.getMax()))));
            avg.add(Double.valueOf(Double.parseDouble(formatTwoDec(stats.getAverage()))));
            total.add(Double.valueOf(Double.parseDouble(formatTwoDec(stats.getSum()))));
            double[] doubleArray = list.stream().mapToDouble(Double::doubleValue).toArray();
            Percentile percentile = new Percentile();
            double percentile95 = percentile.evaluate(doubleArray, 95.0D);
            percent95.add(Double.valueOf(Double.parseDouble(formatTwoDec(percentile95))));
        }
        calculatedData.put("min", min);
        calculatedData.put("max", max);
        calculatedData.put("total", total);
        calculatedData.put("average", avg);
        calculatedData.put("percentile", percent95);
        return calculatedData;
	}

	/**
	 * The query must return collection_time as epoch milliseconds, RESOURCEID, DISPLAYNAME and the
	 * attribute column. Rows are pivoted into a table of time by resource id, so a repeated (time,
	 * resource) pair keeps its last value. Resources and legends follow the order of first
	 * appearance. Example: (t1, r1, "5"), (t1, r2, "8"), (t2, r1, "7") give chart rows [T1, "5",
	 * "8"] and [T2, "7", ""], with moData r1 to [5.0, 7.0] and r2 to [8.0].
	 */
	public HashMap getChartDataForTimeSeries(String query, String attrName) {
        HashMap finalList = new HashMap();
        ResultSet rs = null;
        Table<String, Long, String> listData = HashBasedTable.create();
        LinkedHashMap<Long, String> resids = new LinkedHashMap();
        List<String> legends = new ArrayList();
        List toReturn = new ArrayList();
        LinkedHashMap<Long, ArrayList<Double>> moValueMap = new LinkedHashMap();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                listData.put(rs.getString("collection_time"), Long.valueOf(rs.getLong("RESOURCEID")), rs.getString(attrName));
                if (!resids.containsKey(Long.valueOf(rs.getLong("RESOURCEID")))) {
                    resids.put(Long.valueOf(rs.getLong("RESOURCEID")), rs.getString("DISPLAYNAME"));
                    legends.add(rs.getString("DISPLAYNAME"));
                }
            }
            for (String rowKey : listData.rowKeySet()) {
                List<String> temp1 = new ArrayList();
                Map<Long, String> columnMap = listData.row(rowKey);
                // Each chart row starts with the formatted time, then one cell per resource in
                // legend order. A non-numeric collection_time throws and leaves the chart partial.
                temp1.add(APIDateTimeUtil.getTimeInGlobalFormat(Long.parseLong(rowKey)));
                for (Map.Entry<Long, String> moMap : resids.entrySet()) {
                    if (columnMap.containsKey(moMap.getKey())) {
                        String value = columnMap.get(moMap.getKey());
                        if ((value == null) || ("".equals(value))) {
                            temp1.add("");
                        } else {
                            temp1.add(formatTwoDec(Double.parseDouble(value)));
                            ArrayList temp = new ArrayList();
                            if (moValueMap.containsKey(moMap.getKey())) {
                                temp = (ArrayList) moValueMap.get(moMap.getKey());
                            }
                            temp.add(Double.valueOf(Double.parseDouble(value)));
                            moValueMap.put(moMap.getKey(), temp);
                        }
                    } else {
                        temp1.add("");
                    }
                }
                toReturn.add(temp1);
            }
        } catch (Exception e) {
            AMLog.debug("MonitorMetricsDAO :: getChartDataForTimeSeries : Exception occur in collecting data for given attributeid with error " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // The keys are set after the finally block, so all three are present even when an
        // exception cut the loop short.
        finalList.put("legends", legends);
        finalList.put("chart_data", toReturn);
        finalList.put("moData", moValueMap);
        return finalList;
	}

	/**
	 * Emits one row per result row with the raw time string, or "" when null. It adds the raw,
	 * unformatted value only when attrName is non-empty. An exception here is only debug-logged
	 * and its stack trace is not printed.
	 */
	private HashMap getChartDataForTimeSeriesForScalar(String query, String attrName) {
        HashMap finalList = new HashMap();
        ResultSet rs = null;
        List<List<String>> listData = new ArrayList();
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                List<String> temp1 = new ArrayList();
                String collectionTime = rs.getString("collection_time");
                if (collectionTime != null) {
                    temp1.add(collectionTime);
                } else {
                    temp1.add("");
                }
                if ((attrName != null) && (!attrName.isEmpty())) {
                    temp1.add(rs.getString(attrName));
                }
                listData.add(temp1);
            }
        } catch (Exception e) {
            AMLog.debug("MonitorMetricsDAO :: getChartDataForTimeSeries : Exception occur in collecting data for given attributeid with error " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        finalList.put("chart_data", listData);
        return finalList;
	}

	/**
	 * Keys values by RESOURCEID, or by RESOURCENAME for attributes of tables with no managed
	 * object, and labels chart rows with DISPLAYNAME. Rows whose attribute value is null or empty
	 * are left out of the UNION averages. They still get a row with "" in the plain query path.
	 */
	public HashMap getChartDataForMOGraph(String query, String attrName, long attrId) {
		HashMap finalList = new HashMap();
        ResultSet rs = null;
        LinkedHashMap<String, String> resids = new LinkedHashMap();
        List toReturn = new ArrayList();
        LinkedHashMap<String, ArrayList<Double>> moValueMap = new LinkedHashMap();
        String primaryColumn = "RESOURCEID";
        if (AttributesGlobalCache.isNOMOTableAttribute(attrId)) {
            primaryColumn = "RESOURCENAME";
        }
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // UNION path: for each key it sums values and COUNT(attr) over the rows, then divides.
            // Example: key A with rows (12, count 2) and (6, count 1) gives 18 / 3 = 6, chart row
            // [A's display name, "6"] and moData A to [6.0]. The display name comes from the first
            // row seen for that key.
            if (query.indexOf("UNION") > 0) {
                HashMap<String, Double> moMap = new HashMap();
                HashMap<String, Double> countValue = new HashMap();
                while (rs.next()) {
                    String value = rs.getString(attrName);
                    if ((value != null) && (!"".equals(value))) {
                        if (countValue.containsKey(rs.getString(primaryColumn))) {
                            double existingCount = countValue.get(rs.getString(primaryColumn)).doubleValue();
                            double newCount = rs.getDouble("COUNT(" + attrName + ")");
                            countValue.put(rs.getString(primaryColumn), Double.valueOf(existingCount + newCount));
                        } else {
                            countValue.put(rs.getString(primaryColumn), Double.valueOf(rs.getDouble("COUNT(" + attrName + ")")));
                        }
                        if (moMap.containsKey(rs.getString(primaryColumn))) {
                            double existingCount = moMap.get(rs.getString(primaryColumn)).doubleValue();
                            double newCount = rs.getDouble(attrName);
                            moMap.put(rs.getString(primaryColumn), Double.valueOf(existingCount + newCount));
                        } else {
                            moMap.put(rs.getString(primaryColumn), Double.valueOf(rs.getDouble(attrName)));
                        }
                        if (!resids.containsKey(rs.getString(primaryColumn))) {
                            resids.put(rs.getString(primaryColumn), rs.getString("DISPLAYNAME"));
                        }
                    }
                }
                // A sum of 0 or less is left undivided. Replacing values of existing keys while
                // iterating does not throw ConcurrentModificationException.
                for (Map.Entry<String, Double> dataMap : moMap.entrySet()) {
                    String resid = dataMap.getKey();
                    double moCount = countValue.get(resid).doubleValue();
                    if (dataMap.getValue().doubleValue() > 0.0D) {
                        moMap.put(resid, Double.valueOf(dataMap.getValue().doubleValue() / moCount));
                    }
                }
                for (Map.Entry<String, String> data : resids.entrySet()) {
                    List<String> temp = new ArrayList();
                    String moName = data.getValue();
                    temp.add(moName);
                    // resids and moMap get their keys in the same non-empty-value branch, so this
                    // lookup always finds a value.
                    double value = moMap.get(data.getKey()).doubleValue();
                    temp.add(formatTwoDec(value));
                    toReturn.add(temp);
                    ArrayList temp1 = new ArrayList();
                    temp1.add(Double.valueOf(value));
                    moValueMap.put(data.getKey(), temp1);
                }
            } else {
                // Plain path: one chart row per result row, in query order. moData collects every
                // non-empty value per key, so a key on several rows gets several values for the
                // statistics.
                while (rs.next()) {
                    List<String> temp = new ArrayList();
                    ArrayList temp1 = new ArrayList();
                    String value = rs.getString(attrName);
                    temp.add(rs.getString("DISPLAYNAME"));
                    if ((value == null) || ("".equals(value))) {
                        temp.add("");
                    } else {
                        temp.add(formatTwoDec(Double.parseDouble(value)));
                        if (moValueMap.containsKey(rs.getString(primaryColumn))) {
                            temp1 = (ArrayList) moValueMap.get(rs.getString(primaryColumn));
                        }
                        temp1.add(Double.valueOf(Double.parseDouble(value)));
                        moValueMap.put(rs.getString(primaryColumn), temp1);
                    }
                    toReturn.add(temp);
                }
            }
        } catch (Exception e) {
            AMLog.debug("MonitorMetricsDAO :: getChartDataForMOGraph : Exception occur in collecting data for given attributeid with error " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // Set after the finally block, so a failed query still returns both keys with whatever
        // rows were read.
        finalList.put("chart_data", toReturn);
        finalList.put("moData", moValueMap);
        return finalList;
	}
}
