/*
 * Builds SQL text for attribute summary reports. Callers register attribute keys with their table
 * and requested statistics, resource IDs and a time range through Builder, and build() hands them
 * to generateQueries. That method groups requests by table. For each table it emits up to three
 * queries: latest collected value, 95th percentile, and MIN/MAX/AVG aggregates. Each query is
 * wrapped in a QueryInfo that records which attributes and statistics its result columns serve.
 * All three generators turn attribute keys into numeric IDs through AttributeFetcherCache, share
 * getArchivedTimeCondition for the time filter, and pick dialect-specific SQL through DBQueryUtil
 * checks.
 */
package com.adventnet.appmanager.reportbook.generation.helpers.querybuilders;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.AttributeFetcherCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SegmentReportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AttributeSummaryQueryBuilder  {

	
	
	/**
	 * One generated SQL statement for a single table, paired with the attributes it covers and the
	 * statistics each one asked for. statsFetched lists the statistic columns the SQL actually
	 * selects, which can be more than any one attribute requested.
	 */
	public static class QueryInfo {
		private String query;
		private String tableName;
		private Map<String, List<StatType>> attributeStatsMap;
		private Set<StatType> statsFetched;

		/**
		 * Copies the map so later changes to the caller's grouping don't alter this object.
		 * statsFetched starts empty with this constructor; generateQueries always uses the
		 * four-argument one.
		 */
		public QueryInfo(String query, String tableName, Map<String, List<StatType>> attributeStatsMap) {
			this.query = query;
			this.tableName = tableName;
			this.attributeStatsMap = new HashMap<>(attributeStatsMap);
			this.statsFetched = new HashSet<>();
		}

		public QueryInfo(String query, String tableName, Map<String, List<StatType>> attributeStatsMap, Set<StatType> statsFetched) {
			this.query = query;
			this.tableName = tableName;
			this.attributeStatsMap = new HashMap<>(attributeStatsMap);
			this.statsFetched = new HashSet<>(statsFetched);
		}

		// Getters
		public String getQuery() { return query; }
		public String getTableName() { return tableName; }
		public Map<String, List<StatType>> getAttributeStatsMap() { return attributeStatsMap; }
		
		/**
		 * Returns the live key set of the internal copy, so removing from it removes attributes
		 * from this QueryInfo.
		 */
		public Set<String> getAttributeIds() {
			return attributeStatsMap.keySet();
		}
		
		public List<StatType> getStatsForAttribute(String attributeId) {
			// An unknown ID yields a new empty list rather than null, and adding to that list does
			// not register the attribute.
			return attributeStatsMap.getOrDefault(attributeId, new ArrayList<>());
		}
		
		/**
		 * Union of requested statistics over all attributes, e.g. {a:[MIN], b:[MIN, MAX]} gives
		 * {MIN, MAX}. Unlike statsFetched, this reflects requests, not selected columns.
		 */
		public Set<StatType> getAllStatTypes() {
			Set<StatType> allStats = new HashSet<>();
			for (List<StatType> stats : attributeStatsMap.values()) {
				allStats.addAll(stats);
			}
			return allStats;
		}
		
		public Set<StatType> getStatsFetched() { return statsFetched; }

		@Override
		public String toString() {
			return "QueryInfo{" +
					"tableName='" + tableName + '\'' +
					", attributeStats=" + attributeStatsMap +
					", statsFetched=" + statsFetched +
					", query='" + query + '\'' +
					'}';
		}
	}
	
	/**
	 * Input structure: attribute ID, its table and the requested StatTypes.
	 */
	public static class AttributeInfo {
		private final String attributeId;
		private final String tableName;
		private final List<StatType> statTypes;

		public AttributeInfo(String attributeId, String tableName, List<StatType> statTypes) {
			this.attributeId = attributeId;
			this.tableName = tableName;
			// Copying keeps the stored list independent of later edits to the argument;
			// generateQueries reads this list directly when grouping.
			this.statTypes = new ArrayList<>(statTypes);
		}

		// Getters
		public String getAttributeId() { return attributeId; }
		public String getTableName() { return tableName; }
		public List<StatType> getStatTypes() { return statTypes; }
		
		public boolean hasStatType(StatType statType) {
			return statTypes.contains(statType);
		}

	}
	
	/**
	 * Enum for statistical operations.
	 */
	public enum StatType {
		MIN("MIN"),
		MAX("MAX"),
		AVG("AVG"),
		PERCENTILE_95("PERCENTILE_95"),
		LATEST_COLLECTED("LATEST_COLLECTED"),
		LATEST_COLLECTED_TIME("LATEST_COLLECTED_TIME");
		
		/**
		 * Display names match the constant names, so fromDisplayName accepts those spellings in
		 * any letter case.
		 */
		private final String displayName;
		
		StatType(String displayName) {
			this.displayName = displayName;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		
		/**
		 * Case-insensitive match, e.g. "avg" gives AVG. Unmatched text gives an empty Optional,
		 * and so does null, because equalsIgnoreCase returns false for null.
		 */
		public static Optional<StatType> fromDisplayName(String name) {
			return Arrays.stream(values())
					.filter(e -> e.displayName.equalsIgnoreCase(name))
					.findFirst();
		}
	}
	


	/**
	 * Tables are visited in HashMap order, so the order of QueryInfo entries across tables is not
	 * fixed; within one table it is latest, then percentile, then MIN/MAX/AVG. An attribute
	 * requesting several kinds appears in several QueryInfo objects. For example, "cpu" on table T
	 * with [MIN, AVG, PERCENTILE_95] yields a percentile QueryInfo holding {cpu:[PERCENTILE_95]}
	 * and a stats QueryInfo holding {cpu:[MIN, AVG]}, and no latest query.
	 */
	public List<QueryInfo> generateQueries(List<AttributeInfo> attributeInfoList,
																				  List<Long> resourceIds, long startTime, long endTime) {

		// Group attributes by their tables
		Map<String, Map<String, List<StatType>>> tableToAttributeStats = new HashMap<>();
		
		for (AttributeInfo attributeInfo : attributeInfoList) {
			String tableName = attributeInfo.getTableName();
			String attributeKey = attributeInfo.getAttributeId();
			
			List<StatType> stats = attributeInfo.getStatTypes();
			
			// If the same attribute ID is added twice for one table, put replaces the earlier
			// statistic list instead of merging. The same ID on two different tables stays
			// separate.
			tableToAttributeStats.computeIfAbsent(tableName, k -> new HashMap<>())
					.put(attributeKey, stats);
		}

		List<QueryInfo> queryInfos = new ArrayList<>();

		// Process each table separately
		for (Map.Entry<String, Map<String, List<StatType>>> tableEntry : tableToAttributeStats.entrySet()) {
			String tableName = tableEntry.getKey();
			Map<String, List<StatType>> attributeStatsMap = tableEntry.getValue();
			
			// Separate attributes requiring latest collected data from others
			Map<String, List<StatType>> latestAttributeStats = new HashMap<>();
			
			for (Map.Entry<String, List<StatType>> attrEntry : attributeStatsMap.entrySet()) {
				String attributeKey = attrEntry.getKey();
				List<StatType> stats = attrEntry.getValue();
				
				// Check if this attribute needs latest collected stats
				if (stats.contains(StatType.LATEST_COLLECTED) || stats.contains(StatType.LATEST_COLLECTED_TIME)) {
					// Create a new list with only the requested latest stats for this attribute
					List<StatType> latestStats = new ArrayList<>();
					// Only the latest statistics actually requested are recorded per attribute,
					// although the query itself selects both columns.
					if (stats.contains(StatType.LATEST_COLLECTED)) {
						latestStats.add(StatType.LATEST_COLLECTED);
					}
					if (stats.contains(StatType.LATEST_COLLECTED_TIME)) {
						latestStats.add(StatType.LATEST_COLLECTED_TIME);
					}
					latestAttributeStats.put(attributeKey, latestStats);
				}
			}
			
			// The latest-value query is built only when at least one attribute asked for
			// LATEST_COLLECTED or LATEST_COLLECTED_TIME.
			if (!latestAttributeStats.isEmpty()) {
				// Generate query for latest collected data
				List<String> attributeKeys = new ArrayList<>(latestAttributeStats.keySet());
				String query = generateLatestCollectedQuery(tableName, attributeKeys, resourceIds, startTime, endTime);
				Set<StatType> latestStatsFetched = new HashSet<>();
				// Both latest statistics are marked fetched whatever was requested, because
				// generateLatestCollectedQuery always selects LATEST_COLLECTED and
				// LATEST_COLLECTED_TIME.
				latestStatsFetched.add(StatType.LATEST_COLLECTED);
				latestStatsFetched.add(StatType.LATEST_COLLECTED_TIME);
				queryInfos.add(new QueryInfo(query, tableName, latestAttributeStats, latestStatsFetched));
			}
			
			// Separate attributes requiring percentile data
			Map<String, List<StatType>> percentileAttributeStats = new HashMap<>();
			
			for (Map.Entry<String, List<StatType>> attrEntry : attributeStatsMap.entrySet()) {
				String attributeKey = attrEntry.getKey();
				List<StatType> stats = attrEntry.getValue();
				
				// Check if this attribute needs percentile stats
				if (stats.contains(StatType.PERCENTILE_95)) {
					// Create a new list with only PERCENTILE_95 for this attribute
					List<StatType> percentileStats = new ArrayList<>();
					percentileStats.add(StatType.PERCENTILE_95);
					percentileAttributeStats.put(attributeKey, percentileStats);
				}
			}
			
			if (!percentileAttributeStats.isEmpty()) {
				// Generate query for percentile data
				List<String> attributeKeys = new ArrayList<>(percentileAttributeStats.keySet());
				Map<String, Object> queryResult = generatePercentileQuery(tableName, attributeKeys, resourceIds, startTime, endTime, percentileAttributeStats);
				String query = (String) queryResult.get("query");
				@SuppressWarnings("unchecked")
				Set<StatType> statsFetched = (Set<StatType>) queryResult.get("statsFetched");
				queryInfos.add(new QueryInfo(query, tableName, percentileAttributeStats, statsFetched));
			}

			// Separate attributes requiring other stats (MIN, MAX, AVG)
			Map<String, List<StatType>> otherAttributeStats = new HashMap<>();
			
			for (Map.Entry<String, List<StatType>> attrEntry : attributeStatsMap.entrySet()) {
				String attributeKey = attrEntry.getKey();
				List<StatType> allStats = attrEntry.getValue();
				
				// Filter out LATEST_COLLECTED, LATEST_COLLECTED_TIME and PERCENTILE_95, keep only other stats
				List<StatType> otherStats = allStats.stream()
						.filter(stat -> stat != StatType.LATEST_COLLECTED && stat != StatType.LATEST_COLLECTED_TIME && stat != StatType.PERCENTILE_95)
						.collect(Collectors.toList());
				
				if (!otherStats.isEmpty()) {
					otherAttributeStats.put(attributeKey, otherStats);
				}
			}
			
			if (!otherAttributeStats.isEmpty()) {
				// Generate query for other statistics
				Map<String, Object> queryResult = generateStatsQuery(tableName, new ArrayList<>(otherAttributeStats.keySet()), resourceIds, startTime, endTime, otherAttributeStats);
				String query = (String) queryResult.get("query");
				@SuppressWarnings("unchecked")
				Set<StatType> statsFetched = (Set<StatType>) queryResult.get("statsFetched");
				queryInfos.add(new QueryInfo(query, tableName, otherAttributeStats, statsFetched));
			}
		}

		return queryInfos;
	}

	/**
	 * Generate query for fetching latest collected data.
	 */
	private String generateLatestCollectedQuery(String tableName, List<String> attributeKeys,
															   List<Long> resourceIds, long startTime, long endTime) {
		
		//Get attributeId's
		List<Long> attributeIds = attributeKeys.stream().map(AttributeFetcherCache::getAttributeIdsForKey).flatMap(Collection::stream).collect(Collectors.toList());

		StringBuilder query = new StringBuilder();
		
		// Select latest collected values
		query.append("SELECT ").append(tableName).append(".RESID, ").append(tableName).append(".ATTRIBUTEID, ").append(tableName).append(".ARCHIVEDTIME, ");
		query.append(tableName).append(".ARCHIVEDTIME AS LATEST_COLLECTED_TIME, ");


		// LATEST_COLLECTED is the row's TOTAL divided by TOTALCOUNT, rounded to two places; e.g.
		// 250 and 3 give 83.33. The MSSQL branch casts both to FLOAT and the other multiplies by
		// 1.0, each to avoid integer division.
		if (DBQueryUtil.isMssql()) {
			query.append("ROUND(CAST(").append(tableName).append(".TOTAL AS FLOAT)/CAST(")
					.append(tableName).append(".TOTALCOUNT AS FLOAT), 2) AS LATEST_COLLECTED");
		} else {
			query.append("ROUND(").append(tableName).append(".TOTAL * 1.0 /").append(tableName).append(".TOTALCOUNT, 2) AS LATEST_COLLECTED");
		}
		
		// The derived table finds the newest ARCHIVEDTIME per RESID and ATTRIBUTEID. Joining back
		// on all three columns returns the full row stored at that time, so each pair yields one
		// row unless several rows share that newest timestamp.
		query.append(" FROM ").append(tableName).append(" INNER JOIN (")
				.append("SELECT MAX(ARCHIVEDTIME) as MAX_TIME, RESID, ATTRIBUTEID FROM ")
				.append(tableName).append(" WHERE ");

		// Conditions are joined by hand. AND follows the attribute filter only when a resource
		// filter comes next, and precedes the time filter only when an earlier filter was written.
		if (attributeKeys != null && !attributeKeys.isEmpty()) {
			query.append("ATTRIBUTEID IN (").append(StringUtils.join(attributeIds, ",")).append(")");
			if (resourceIds != null && !resourceIds.isEmpty()) {
				query.append(" AND ");
			}
		}

		
		// Add resource IDs condition
		if (resourceIds != null && !resourceIds.isEmpty()) {
			StringJoiner joiner = new StringJoiner(",");
			for (Long resourceId : resourceIds) {
				joiner.add(resourceId.toString());
			}
			query.append("RESID IN (").append(joiner).append(")");
		}
		
		// Add time range conditions
		if (startTime > 0 && endTime > 0) {
			if ((attributeKeys != null && !attributeKeys.isEmpty()) ||
					(resourceIds != null && !resourceIds.isEmpty())) {
				query.append(" AND ");
			}
			// Uses the two-bound overload, which lets the global daily-aggregate setting apply.
			String reportArchivedTimeCondition = getArchivedTimeCondition(tableName, startTime, endTime);
			query.append(reportArchivedTimeCondition);
		}

		query.append(" GROUP BY RESID, ATTRIBUTEID")
				.append(") as maxData ON ").append(tableName)
				.append(".RESID = maxData.RESID AND ")
				.append("maxData.ATTRIBUTEID = ").append(tableName).append(".ATTRIBUTEID AND ")
				.append("maxData.MAX_TIME = ").append(tableName).append(".ARCHIVEDTIME");
		
		return query.toString();
	}
	
	/**
	 * Generate query for fetching percentile data.
	 */
	private Map<String, Object> generatePercentileQuery(String tableName, List<String> attributeKeys, List<Long> resourceIds, long startTime, long endTime, Map<String, List<StatType>> attributeStatsMap) {

		
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT RESID, ATTRIBUTEID");

		// Here PERCENTILE_DISC runs as a window over each RESID and ATTRIBUTEID partition, so
		// every source row carries the same value and DISTINCT collapses them to one row per pair.
		// The SELECT started above is discarded in this branch.
		if (DBQueryUtil.isMssql()) {
			query = new StringBuilder();
			query.append("SELECT DISTINCT RESID, ATTRIBUTEID, ")
					.append("PERCENTILE_DISC(0.95) WITHIN GROUP (ORDER BY ROUND(CAST(TOTAL AS FLOAT)/CAST(TOTALCOUNT AS FLOAT), 2)) ")
					.append("OVER (PARTITION BY RESID, ATTRIBUTEID) AS PERCENTILE_95");
		} else if (DBQueryUtil.isPgsql()) {
			// PostgreSQL uses PERCENTILE_DISC as an ordered-set aggregate, which needs the GROUP
			// BY added further down.
			query.append(", PERCENTILE_DISC(0.95) WITHIN GROUP ( ORDER BY (ROUND(TOTAL*1.0 / TOTALCOUNT,2))) AS PERCENTILE_95");
		}
		
		query.append(" FROM ").append(tableName).append(" WHERE ");

		// Passes false so the global daily-aggregate setting is ignored and the DURATION-based
		// range built in getArchivedTimeCondition always applies. The time condition comes first,
		// so each later filter can start with AND.
		query.append(getArchivedTimeCondition(tableName, startTime, endTime, false));

		// Add attribute filters
		if (attributeKeys != null && !attributeKeys.isEmpty()) {

			List<Long> attributeIds = attributeKeys.stream()
					.map(AttributeFetcherCache::getAttributeIdsForKey)
					.flatMap(Collection::stream)
					.collect(Collectors.toList());

			query.append(" AND ATTRIBUTEID IN (").append(StringUtils.join(attributeIds, ",")).append(")");
		}
		
		// Add resource ID filters
		if (resourceIds != null && !resourceIds.isEmpty()) {
			StringJoiner joiner = new StringJoiner(",");
			for (Long resourceId : resourceIds) {
				joiner.add(resourceId.toString());
			}
			query.append(" AND RESID IN (").append(joiner).append(")");
		}
		// GROUP BY is added only for PostgreSQL; the MSSQL window form relies on DISTINCT instead
		// of grouping.
		if (DBQueryUtil.isPgsql()) {
			query.append(" GROUP BY RESID, ATTRIBUTEID");
		}

		// Track what statistics are fetched
		Set<StatType> statsFetched = new HashSet<>();
		statsFetched.add(StatType.PERCENTILE_95);
		
		// Return both the query and the statistics info
		Map<String, Object> result = new HashMap<>();
		result.put("query", query.toString());
		result.put("statsFetched", statsFetched);
		return result;
	}
	
	/**
	 * Generate query for fetching statistical data (MIN, MAX, AVG).
	 */
	private Map<String, Object> generateStatsQuery(String tableName, List<String> attribuetIdKeys, List<Long> resourceIds, long startTime, long endTime, Map<String, List<StatType>> attributeStatsMap) {
		
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT RESID, ATTRIBUTEID");

		Set<StatType> allStatTypes = new HashSet<>();

		
		// Union all stats from all attributes
		for (List<StatType> statTypes : attributeStatsMap.values()) {
			allStatTypes.addAll(statTypes);
		}

		for (StatType statType : allStatTypes) {
			switch (statType) {
				case MIN:
					query.append(", MIN(MINVALUE) AS MIN");
					break;
				case MAX:
					query.append(", MAX(MAXVALUE) AS MAX");
					break;
				// AVG is summed TOTAL over summed TOTALCOUNT across the range, so each row is
				// weighted by its count rather than averaging per-row averages; e.g. rows 10/2 and
				// 30/8 give 40/10 = 4.0, not 4.38.
				case AVG:
					if (DBQueryUtil.isMssql()) {
						query.append(", ROUND(CAST(SUM(TOTAL) AS FLOAT)/CAST(SUM(TOTALCOUNT) AS FLOAT), 2) AS AVG");
					} else if(DBQueryUtil.isPgsql()) {
						query.append(", ROUND(SUM(TOTAL)::NUMERIC/SUM(TOTALCOUNT)::NUMERIC, 2) AS AVG");
					}
					break;
				// Latest and percentile statistics were filtered out by generateQueries, so this
				// branch adds no column for them.
				default:
					break;
			}
		}
		
		query.append(" FROM ").append(tableName).append(" WHERE ");
		String reportArchivedTimeCondition = getArchivedTimeCondition(tableName, startTime, endTime);
		query.append(reportArchivedTimeCondition);

		// Add attribute filters
		if (attribuetIdKeys != null && !attribuetIdKeys.isEmpty()) {

			List<Long> attributeIds = attribuetIdKeys.stream()
					.map(AttributeFetcherCache::getAttributeIdsForKey)
					.flatMap(Collection::stream)
					.collect(Collectors.toList());

			query.append(" AND ATTRIBUTEID IN (").append(StringUtils.join(attributeIds, ",")).append(")");
		}
		
		// Add resource ID filters
		if (resourceIds != null && !resourceIds.isEmpty()) {
			StringJoiner joiner = new StringJoiner(",");
			for (Long resourceId : resourceIds) {
				joiner.add(resourceId.toString());
			}
			query.append(" AND RESID IN (").append(joiner).append(")");
		}

		
		query.append(" GROUP BY RESID, ATTRIBUTEID");
		
		// Return both the query and the statistics info
		Map<String, Object> result = new HashMap<>();
		result.put("query", query.toString());
		// The union is returned as statsFetched so the QueryInfo reflects the columns actually
		// selected.
		result.put("statsFetched", allStatTypes);
		return result;
	}

	/**
	 * Default form, which lets the global daily-aggregate setting decide how the range is
	 * expressed.
	 */
	public static String getArchivedTimeCondition(String tableName, long startTime, long endTime){
		return getArchivedTimeCondition(tableName, startTime, endTime, true);
	}

	public static String getArchivedTimeCondition(String tableName, long startTime, long endTime, boolean usedDailyKey){

		// Indexes 0 and 1 bound the DURATION=1 rows and indexes 2 and 3 bound the DURATION=2 rows.
		// A positive value at index 2 means the range is split between the two.
		long[] dailyRptTimestamp = SegmentReportUtil.getDailyStartEndTime(startTime, endTime, tableName);

		String dailyRptCondition = "";

		// With the setting on and usedDailyKey true, the whole condition comes from
		// getHourlyDailyCondition; otherwise it is built here.
		if(DBUtil.getGlobalConfigValueasBoolean("am.use.daily.data.attribute.aggregate") && usedDailyKey) {
			dailyRptCondition = SegmentReportUtil.getHourlyDailyCondition(tableName, "ARCHIVEDTIME", startTime, endTime);
		} else {
			dailyRptCondition = tableName + ".DURATION=1 and ARCHIVEDTIME >=" + startTime + " and ARCHIVEDTIME <=" + endTime;
			if(dailyRptTimestamp[2] > 0) {
				// The OR is wrapped in parentheses so filters appended later with AND apply to
				// both branches, not only the second.
				dailyRptCondition = " ( " + tableName + ".DURATION=1 and ARCHIVEDTIME >=" + dailyRptTimestamp[0] + " and ARCHIVEDTIME <=" + dailyRptTimestamp[1] + " OR " + tableName + ".DURATION=2 and ARCHIVEDTIME >=" + dailyRptTimestamp[2] + " and ARCHIVEDTIME <=" + dailyRptTimestamp[3] + ") ";
			}
		}

		return dailyRptCondition;
	}
	
	/**
	 * Builder collecting attributes, resources and a time range to generate the summary queries.
	 */
	public static class Builder {
		/**
		 * Both lists accumulate across calls and are never cleared, so reusing a Builder repeats
		 * earlier entries in later builds.
		 */
		private final List<AttributeInfo> attributeInfoList = new ArrayList<>();
		private final List<Long> resourceIds = new ArrayList<>();
		/**
		 * Start and end stay zero when setTimeRange is never called.
		 */
		private long startTime;
		private long endTime;
		
		public Builder addAttribute(String attributeId, String tableName, List<StatType> statTypes) {
			attributeInfoList.add(new AttributeInfo(attributeId, tableName, statTypes));
			return this;
		}
		
		public Builder addResourceId(long resourceId) {
			resourceIds.add(resourceId);
			return this;
		}
		
		public Builder addResourceIds(List<Long> resourceIdList) {
			this.resourceIds.addAll(resourceIdList);
			return this;
		}

		public Builder setTimeRange(long startTimeMillis, long endTimeMillis) {
			this.startTime = startTimeMillis;
			this.endTime = endTimeMillis;
			return this;
		}




		public List<QueryInfo> build() {

			// Each call creates a fresh generator and reads the current lists, so build can run
			// again after more entries are added.
			return new AttributeSummaryQueryBuilder().generateQueries(attributeInfoList, resourceIds, startTime, endTime);
		}
		
	}
	
	/**
	 * Each call returns a new Builder, so separate builders share no attributes, resources or time
	 * range.
	 */
	public static Builder builder() {
		return new Builder();
	}
}
