/*
 * Builds one LAMA metrics message for a set of resource ids, with getData left to subclasses. The
 * constructor fixes a collection window that ends delayTime minutes before now and spans
 * pollingInterval minutes. getQuery, getTablesList and the static table caches loaded from
 * AM_LAMADATACONFIG help read data tables for that window. setMetricData turns each metric's raw
 * values into min, max, avg and median entries in metricData. setMetricJson then wraps metricData
 * with exchange id, member id, a per-key sequence number and a GPS-epoch timestamp, and serializes
 * it into jsonStr. The sequence counters are static and shared by all instances, and
 * updateSequenceId and the three-argument initializeDataCache are synchronized on the class.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractLamaIntegration {

	protected APMLamaIntegrationModel apm = null;
	protected ExchangeDetailsPojo exchange = null;
	protected List<Long> resIdList = new ArrayList<>();
	protected MetricsPayload mePayload = new MetricsPayload();
	protected List<MetricsPayload> mePayLoadList = new ArrayList<>();
	protected LamaIntegrationPojo results = new LamaIntegrationPojo();
	protected List<Map<String, Object>> metricData = new ArrayList<>();
	protected long startTime, endTime;
	protected String jsonStr;
	protected boolean dataAvailable = false;
	/**
	 * One running counter per keyName for the whole process, shared by every instance; it is read
	 * and written only inside the synchronized updateSequenceId.
	 */
	protected static HashMap<String, Long> sequenceIdMap = new HashMap<>();
	protected Map<String, List<Long>> resIdTypes = new HashMap<>();
	/**
	 * Milliseconds between the Unix epoch and the GPS epoch; subtracting it turns a Unix
	 * millisecond time into a GPS-relative one.
	 */
	protected static final long EPOCH_TO_GPS  = 315964800000L;
	protected LamaRawData rawDataUtil = null;

	public abstract String getData(); 
	
	/**
	 * apm must be non-null, because the window is computed here from its delay and polling
	 * interval.
	 */
	public AbstractLamaIntegration(APMLamaIntegrationModel apm, ExchangeDetailsPojo exchange,List<Long> resIdList, LamaRawData rawDataUtil) {
		super();
		this.apm = apm;
		this.exchange = exchange;
		this.resIdList = resIdList;
		this.rawDataUtil = rawDataUtil;
		calculateStartandEndtime();
	}
	
	public boolean isDataAvailable()
	{
		return this.dataAvailable;
	}

	public void calculateStartandEndtime() {
		// Example: with a delay of 5 and an interval of 10 minutes at time T, endTime is T-300000
		// and startTime is T-900000, a ten-minute window.
		endTime = System.currentTimeMillis() - apm.getDelayTime() * 60 * 1000;
		startTime = endTime - apm.getPollingInterval() * 60 * 1000;
	}

	/**
	 * An empty list still adds an entry with all four values set to 0. Any exception is printed
	 * and swallowed, so no entry is added for that key.
	 */
	public void setMetricData(List<Long> data, String key) {
		HashMap<String, Double> metricData = new HashMap<String, Double>();
		double min=0, max=0, avg=0, median = 0;
		try {
			if (data.size() > 0) {
				long totalcount = data.stream().mapToLong(a -> a).sum();
				// findMedian sorts the caller's list in place, so data comes back reordered.
				median = findMedian(data);
				min = (double) Collections.min(data);
				max = (double) Collections.max(data);
				avg = (double) totalcount / data.size();
			}
			metricData.put("min", min);
			metricData.put("max", max);
			metricData.put("avg", avg);
			metricData.put("med", median);
			setDataIntoMetric(key,metricData);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setDataIntoMetric(String key,HashMap<String, Double> res) {
		try {
			HashMap<String, Object> pojo = new HashMap<String,Object>();
			Value val = new Value();
			val.setAvg(res.get("avg"));
			val.setMin(res.get("min"));
			val.setMax(res.get("max"));
			val.setMed(res.get("med"));
			pojo.put("key", key);
			pojo.put("value", val);
			metricData.add(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts data in place. [3,1,2] becomes [1,2,3] with median 2. [4,1,3,2] becomes [1,2,3,4] with
	 * median (2+3)/2 = 2.5. An empty list gives 0.
	 */
	public static double findMedian(List<Long> data) {
		Collections.sort(data);
		double median = 0;
		int n = data.size();
		if(n > 0) {
			if (n % 2 == 1) {
				median = (double)data.get(n / 2);
			} else {
				int middleIdx = n / 2;
				// The two values are added as long before the cast, so the halving is done in
				// double and keeps the .5.
				median = (double) (data.get(middleIdx - 1) + data.get(middleIdx)) / 2.0;
			}
		}

		return median;
	}

	/**
	 * Call after the metric entries have been set, since metricData is attached by reference here.
	 * Each call appends mePayload to mePayLoadList and takes the next sequence number for keyName.
	 */
	public void setMetricJson(String keyName) throws Exception {

		mePayload.setApplicationId(1);
		mePayload.setMetricData(metricData);
		mePayLoadList.add(mePayload);
		results.setExchangeId(exchange.getExchangeId());
		results.setMemberId(apm.getMemberId());
		updateSequenceId(results,keyName);
		// timestamp is sent relative to the GPS epoch
		results.setTimestamp(endTime - EPOCH_TO_GPS);
		results.setPayload(mePayLoadList);
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			jsonStr = objectMapper.writeValueAsString(results);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * The first call for a key yields 1 and later calls yield 2, 3 and so on. The counters live
	 * only in memory.
	 */
	public static synchronized void updateSequenceId(LamaIntegrationPojo results, String keyName) {

		long sequenceId = 1;
		if (sequenceIdMap.get(keyName) == null) {
			sequenceIdMap.put(keyName, sequenceId);
		} else {
			sequenceId = sequenceIdMap.get(keyName) + 1;
			sequenceIdMap.put(keyName, sequenceId);
		}
		results.setSequenceId(sequenceId);
	}

	/**
	 * Builds SQL that maps each data row to its top resource id. Level 3 climbs two parent-child
	 * links, level 2 climbs one, and any other level joins the mapping column directly. The two
	 * placeholders bind the window, with the start exclusive and the end inclusive.
	 */
	public String getQuery(Map<String, Object> tableDetails, List<Long> resids, String tableName) {
		StringBuilder query = new StringBuilder();
		String mappingColumn = (String)tableDetails.get("MAPPINGCOLUMN");
		String datacolumn =  (String)tableDetails.get("DATACOLUMN");
		// Relies on ATTRIBUTELEVEL being stored as an Integer, as initializeDataCache does with
		// getInt.
		int attributeLevel = (int)tableDetails.get("ATTRIBUTELEVEL");
		query.append("select mo.RESOURCEID, "+getColumnName(datacolumn) +" from "+tableName+" dt");
		if (attributeLevel == 3) {
			query.append(" INNER JOIN AM_PARENTCHILDMAPPER   pcm1 on pcm1.CHILDID =dt."+mappingColumn);
			query.append(" INNER JOIN AM_PARENTCHILDMAPPER   pcm2 on pcm2.CHILDID =pcm1.parentid ");
			query.append(" INNER JOIN AM_ManagedObject mo on mo.RESOURCEID=pcm2.PARENTID ");
		} else if (attributeLevel == 2) {
			query.append(" INNER JOIN AM_PARENTCHILDMAPPER   pcm on pcm.CHILDID =dt."+mappingColumn);
			query.append(" INNER JOIN AM_ManagedObject mo on mo.RESOURCEID=pcm.PARENTID ");
		} else {
			query.append(" INNER JOIN AM_ManagedObject mo on mo.RESOURCEID=dt."+mappingColumn);
		}
		query.append(" where dt.COLLECTIONTIME > ? AND  dt.COLLECTIONTIME <= ? AND mo.RESOURCEID IN "+DBUtil.getInConditonQueryfromListLong(resids));
		return query.toString();
	}

	/**
	 * The column name first goes through AMSecurityUtil's pattern check, then is wrapped in the
	 * quoting character ConfMonitorUtil supplies.
	 */
	public static String getColumnName(String column) {
		StringBuffer columnName = new StringBuffer();
		String specialChar = ConfMonitorUtil.getSpecialCharToAppend();
		columnName.append(specialChar+AMSecurityUtil.matchColumnNamePattern(column)+specialChar);
		return columnName.toString();
	}   

	/**
	 * Groups resIdList by resource type into resIdTypes. Every resId must have an entry in
	 * rawDataUtil.rawData, or the lookup yields null and the loop throws.
	 */
	public void setMonitorTypesforResIds() {
		for (Long resId : resIdList) {
			String monitorType = rawDataUtil.rawData.get(String.valueOf(resId)).getResourcetype();
			resIdTypes.computeIfAbsent(monitorType, k -> new ArrayList<>()).add(resId);
		}
	}

	/**
	 * Loads only when the cache is empty or refresh is set, and a refresh clears it first. Keys
	 * are MONITORTYPE_METRIC, and a later row with the same key replaces the earlier one. A
	 * failure is printed and leaves whatever rows were already loaded.
	 */
	public static synchronized void initializeDataCache(String metricType,Map<String, Map<String, Object>> dataTableCache, boolean refresh) {
		if(dataTableCache.isEmpty() || refresh) {
			if(refresh) {
				dataTableCache.clear();
			}
			String query = "select MONITORTYPE,METRIC,ATTRIBUTEID,TABLENAME,UITABLENAME,DATACOLUMN,MAPPINGCOLUMN,ATTRIBUTELEVEL, ISPERIODICTABLE, EXPRESSION from AM_LAMADATACONFIG where type = ?";
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, metricType);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					Map<String, Object> tableData = new HashMap<String, Object>();
					tableData.put("TABLENAME", rs.getString("TABLENAME"));
					tableData.put("UITABLENAME", rs.getString("UITABLENAME"));
					tableData.put("ATTRIBUTEID", rs.getLong("ATTRIBUTEID"));
					tableData.put("DATACOLUMN", rs.getString("DATACOLUMN"));
					tableData.put("MAPPINGCOLUMN", rs.getString("MAPPINGCOLUMN"));
					tableData.put("ATTRIBUTELEVEL", rs.getInt("ATTRIBUTELEVEL"));
					tableData.put("ISPERIODICTABLE", rs.getInt("ISPERIODICTABLE"));
					tableData.put("EXPRESSION", rs.getLong("EXPRESSION"));
					dataTableCache.put(rs.getString("MONITORTYPE")+"_"+rs.getString("METRIC"), tableData);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} 
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}

		}
	}

	public static void initializeDataCache(String metricType,Map<String, Map<String, Object>> dataTableCache) {
		initializeDataCache(metricType,dataTableCache,false);
	}
	/**
	 * Only "Database", "Server" and "Application" reload a cache; any other type string is
	 * ignored.
	 */
	public static void refreshDataCache(Set<String> metricType) {
		for(String type:metricType) {
			switch(type) {
			case "Database":
				initializeDataCache(type,LamaDatabaseIntegration.dataTableCache,true);
				break;
			case "Server":
				initializeDataCache(type,LamaServerIntegration.serverDataTableCache,true);
				break;
			case "Application":
				initializeDataCache(type,LamaIntegration.appDataTableCache,true);
				break;

			}
		}
	}

	/**
	 * Periodic tables are resolved through ConfMonitorUtil for the current window and may span
	 * several physical tables. The result is whatever list that map holds under TABLENAME. A
	 * non-periodic table gives a one-element list.
	 */
	public ArrayList<String> getTablesList(Map<String, Object> tableDetails, String monitortype) {
		ArrayList<String> tablesList = new ArrayList<String>();
		int isPeriodicTable = (int)tableDetails.get("ISPERIODICTABLE");
		String table =  (String)tableDetails.get("TABLENAME");
		if(isPeriodicTable == 1) {					
			// A null UITABLENAME is passed on as an empty string.
			String uiTableName = tableDetails.get("UITABLENAME") !=null ? (String)tableDetails.get("UITABLENAME") : "";
			HashMap tableMap = ConfMonitorUtil.getInstance().getTables(monitortype,uiTableName, startTime, endTime);
			tablesList = (ArrayList)tableMap.get(table);
		} else {
			tablesList.add((String)tableDetails.get("TABLENAME"));
		}							
		return tablesList;
	}
}
