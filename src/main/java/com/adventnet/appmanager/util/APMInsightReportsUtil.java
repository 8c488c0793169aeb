/*
 * Archives APM Insight raw metrics into summary rows and keeps the attribute lists that report
 * code checks. The class initializer fills four static lists: derived attribute ids read from
 * AM_ATTRIBUTES_EXT, values from the attribute cache for the transaction type, report table name
 * prefixes, and transaction raw tables. These lists back the membership checks on comma separated
 * id strings and the building of archived-time keys. archiveDataForDerivedAttributes first applies
 * the BGT column filter, then offers the attribute to an optional handler, skips metric framework
 * ids, and picks one aggregation method by column name or attribute id. Each aggregation method
 * runs one GROUP BY query over the time window and hands min, max, total and count for each group
 * to insertArchivedData, which writes a row only when the resource's type matches the attribute's.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every member is static. The lists are filled once, in the static block, when the class is first
 * initialized, and later calls read them without any locking.
 */
public final class APMInsightReportsUtil {
	/**
	 * Attribute ids returned by the query in loadDerivedAttributes. The list stays empty when that
	 * query fails, and then every derived check returns false.
	 */
	private static List<String> derivedAttributes = null;
	/**
	 * Table name prefixes, each turned into a LIKE pattern by getInsightCurrentTableForReports.
	 * The order of entries sets the order of the OR terms in that query.
	 */
	public static List<String> reportSupportedTables = null;
	/**
	 * Values of the map that the attribute cache returns for the transaction type.
	 * containsTransactionalAttribute matches each trimmed id against them.
	 */
	public static List<String> transactionalAttributes = null;

	/**
	 * Derived attribute columns that are not archived when the source table is a
	 * BGT table (apm_bgt_raw / apm_bgt_group_raw).
	 */
	private static final Set<String> BGT_INCOMPATIBLE_COLUMNS = new HashSet<String>(Arrays.asList("APDEX", "SATISFIED",
			"TOLERATING", "FRUSTRATED", "EXCEPTIONCOUNT", "ERRCOUNT"));

	/**
	 * Holds the four transaction raw table names added in the static block.
	 */
	public static List<String> transactionRawTables = null;

	static {
		// The list has to exist before loadDerivedAttributes runs, because that method adds to
		// this field and does not create it.
		derivedAttributes = new ArrayList<String>();
		loadDerivedAttributes();
		reportSupportedTables = new ArrayList<String>();
		reportSupportedTables.add("apm_ins_apdex_raw");
		reportSupportedTables.add("apm_jvm_metrics_raw");
		reportSupportedTables.add("apm_jvm_gc_raw");
		reportSupportedTables.add("apm_jvm_metrics_raw");
		reportSupportedTables.add("apm_errors_raw");
		reportSupportedTables.add("apm_jvm_memory_metrics_raw");
		reportSupportedTables.add("apm_wt_raw");
		reportSupportedTables.add("apm_bgt_raw");
		reportSupportedTables.add("apm_wt_group_raw");
		reportSupportedTables.add("apm_bgt_group_raw");
		transactionalAttributes = new ArrayList<String>();
		// Runs during class initialization. loadDerivedAttributes catches its own errors, but an
		// exception thrown here is not caught, so it makes the class fail to initialize.
		transactionalAttributes.addAll(AMAttributesCache.getAllAttributeIds("APM-Insight-Transaction").values());
		transactionRawTables = new ArrayList<String>();
		transactionRawTables.add("apm_wt_raw");
		transactionRawTables.add("apm_bgt_raw");
		transactionRawTables.add("apm_wt_group_raw");
		transactionRawTables.add("apm_bgt_group_raw");
	}

	/**
	 * Fills derivedAttributes from a single query that keeps ids whose archive table is the
	 * MinMaxAvg table and whose CONDITIONS value marks them as derived. Any failure is logged and
	 * leaves whatever rows were already added. The result set is closed in finally on both paths.
	 */
	private static void loadDerivedAttributes() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(
					"SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_EXT WHERE ARCHIVEDDATA_TABLENAME='AM_APM_Insight_MinMaxAvgData' AND CONDITIONS='isDerived'");
			while (rs.next()) {
				derivedAttributes.add(rs.getString("ATTRIBUTEID"));
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: loadDerivedAttributes() :: Exception occured while loading the derivied attributes list for APM Insight :: Error Message :: "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Tests an exact match against the loaded ids, without trimming. A null id returns false, and
	 * so does any id when the load found nothing.
	 */
	public static boolean isDerivedAttribute(final String attributeID) {
		boolean toReturn = false;
		try {
			if (attributeID != null) {
				toReturn = derivedAttributes.contains(attributeID);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: isDerivedAttribute() :: Error while checking isDerived Attributes :: Attribute Name :: "
							+ attributeID + " :: Error Message :: " + e.getMessage());
			e.printStackTrace();
			return toReturn;
		}
		return toReturn;
	}

	/**
	 * Returns the archived time key for the derived attributes among the given
	 * comma separated ids: the base key followed by each derived id, in sorted
	 * order, each prefixed with '#'.
	 */
	public static String buildDerivedArchivedTimeKey(String baseKey, String attributeID) {
		List<String> derivedIds = new ArrayList<String>();
		if (attributeID != null) {
			// Splits on commas and trims each piece. Blank pieces such as the one between ",," are
			// dropped, and so are ids that are not derived.
			for (String eachAttributeId : attributeID.split(",")) {
				String trimmedId = eachAttributeId.trim();
				if (!trimmedId.isEmpty() && isDerivedAttribute(trimmedId)) {
					derivedIds.add(trimmedId);
				}
			}
		}
		// The sort compares strings, not numbers, so "100" comes before "20". For example, with
		// base K, input "30, 7, 12", and 30 and 12 derived, the result is "K#12#30". When no id is
		// derived, the base key is returned unchanged.
		Collections.sort(derivedIds);
		StringBuilder key = new StringBuilder(baseKey);
		for (String derivedId : derivedIds) {
			key.append("#").append(derivedId);
		}
		return key.toString();
	}

	/**
	 * Alternative archived time keys to probe for the given ids, without
	 * duplicates, in this order: all derived ids in the given order; the derived
	 * ids that are not metric framework ids, sorted; the same ids in the given
	 * order.
	 *
	 * @return candidate keys, empty when attributeID is null
	 */
	public static List<String> predecessorArchivedTimeKeys(String baseKey, String attributeID) {
		// Returns an empty list for a null id string. Otherwise the list always holds at least one
		// key, the base key itself, when no ids are derived.
		List<String> candidates = new ArrayList<String>();
		if (attributeID == null) {
			return candidates;
		}
		List<String> derivedInOrder = new ArrayList<String>();
		List<String> withoutFramework = new ArrayList<String>();
		// Splits the ids in one pass into two lists. The first keeps every derived id in input
		// order. The second keeps only the derived ids that are absent from
		// Constants.METRIC_FRAMEWORK_ATTRIBUTE_IDS.
		for (String eachAttributeId : attributeID.split(",")) {
			String trimmedId = eachAttributeId.trim();
			if (!trimmedId.isEmpty() && isDerivedAttribute(trimmedId)) {
				derivedInOrder.add(trimmedId);
				if (!Constants.METRIC_FRAMEWORK_ATTRIBUTE_IDS.contains(trimmedId)) {
					withoutFramework.add(trimmedId);
				}
			}
		}
		// Worked example: base K, input "30, 12", both derived, and 30 a framework id. The first
		// key is K#30#12. The sorted and unsorted forms without framework ids are both K#12, so
		// addKey stores that key once and the result is [K#30#12, K#12].
		addKey(candidates, baseKey, derivedInOrder);
		List<String> sortedWithout = new ArrayList<String>(withoutFramework);
		Collections.sort(sortedWithout);
		addKey(candidates, baseKey, sortedWithout);
		addKey(candidates, baseKey, withoutFramework);
		return candidates;
	}

	/**
	 * Joins the ids onto the base key with '#'. The key is appended only when it is not already in
	 * the list, so earlier candidates keep their position and the order of first appearance is
	 * preserved.
	 */
	private static void addKey(List<String> candidates, String baseKey, List<String> ids) {
		StringBuilder key = new StringBuilder(baseKey);
		for (String id : ids) {
			key.append("#").append(id);
		}
		String built = key.toString();
		if (!candidates.contains(built)) {
			candidates.add(built);
		}
	}

	/**
	 * Returns true as soon as one trimmed piece is in the derived list. Unlike
	 * buildDerivedArchivedTimeKey, blank pieces are looked up as well, although an empty string
	 * matches only if the query returned one.
	 */
	public static boolean containsDerivedAttribute(final String attributeID) {
		boolean toReturn = false;
		try {
			if (attributeID != null) {
				for (String eachAttributeId : attributeID.split(",")) {
					if (derivedAttributes.contains(eachAttributeId.trim())) {
						toReturn = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: isDerivedAttribute() :: Error while checking isDerived Attributes :: Attribute Name :: "
							+ attributeID + " :: Error Message :: " + e.getMessage());
			e.printStackTrace();
			return toReturn;
		}
		return toReturn;
	}

	public static boolean containsTransactionalAttribute(final String attributeID) {
		boolean toReturn = false;
		try {
			// The null check on the list also covers the case where the field was never filled or
			// was set to null later, since the field is public. In either case the result is
			// false.
			if (attributeID != null && transactionalAttributes != null) {
				for (String eachAttributeId : attributeID.split(",")) {
					if (transactionalAttributes.contains(eachAttributeId.trim())) {
						toReturn = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: containsTransactionalAttribute() :: Error while checking transaction attributes :: Attribute Name :: "
							+ attributeID + " :: Error Message :: " + e.getMessage());
			e.printStackTrace();
			return toReturn;
		}
		return toReturn;
	}

	/**
	 * Returns the partitioned table names from apm_partitioninfo whose ENDTIME is -1 and whose
	 * LOOKUPINFO starts with one of the supported prefixes. On any error it returns the names read
	 * so far, or an empty list.
	 */
	public static List<String> getInsightCurrentTableForReports() {
		List<String> toReturn = new ArrayList<String>();
		ResultSet rs = null;
		try {
			StringBuffer str = new StringBuffer();
			str.append("SELECT PARTITIONEDTABLE FROM apm_partitioninfo where ENDTIME=-1");
			int size = reportSupportedTables.size();
			// The first prefix opens "AND (", later prefixes add " OR ", and the last one closes
			// the parenthesis. For two prefixes A and B this gives "... AND (LOOKUPINFO LIKE 'A%'
			// OR LOOKUPINFO LIKE 'B%')". An empty list adds no LIKE filter at all.
			for (int counter = 0; counter < size; counter++) {
				if (counter == 0) {
					str.append(" AND (");
				} else {
					str.append(" OR ");
				}
				str.append("LOOKUPINFO LIKE '" + reportSupportedTables.get(counter) + "%'");
				if (counter == size - 1) {
					str.append(")");
				}
			}
			rs = AMConnectionPool.executeQueryStmt(str.toString());
			while (rs.next()) {
				toReturn.add(rs.getString("PARTITIONEDTABLE"));
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: getInsightCurrentTableForReports() :: Exception occured while getting current Table for APM Insight Reportes :: Error Message :: "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	/**
	 * Whether the table is apm_bgt_raw / apm_bgt_group_raw or a table whose name
	 * starts with one of them.
	 */
	private static boolean isBgtTable(final String tableName) {
		return tableName != null
				&& (tableName.startsWith("apm_bgt_raw") || tableName.startsWith("apm_bgt_group_raw"));
	}

	/**
	 * Whether a derived column is excluded when archiving from a BGT table; the
	 * column name is compared case-insensitively.
	 */
	public static boolean isBgtIncompatibleColumn(final String columnName) {
		return columnName != null && BGT_INCOMPATIBLE_COLUMNS.contains(columnName.toUpperCase());
	}

	/**
	 * Optional handler that gets the first chance to archive a derived attribute.
	 * When unset or when it declines, the built-in archival below runs.
	 */
	private static volatile APMInsightDerivedArchiver derivedArchiver;

	/**
	 * Replaces the handler for every later call on any thread. Passing null sends every attribute
	 * straight to the built-in checks and branches.
	 */
	public static void setDerivedArchiver(final APMInsightDerivedArchiver archiver) {
		derivedArchiver = archiver;
	}

	/**
	 * Entry point for archiving one derived attribute over one time window. It may return early
	 * because of the BGT filter, a handler claim or a framework id. Otherwise it goes to the first
	 * matching branch below, and an attribute that matches no branch is not archived. Exceptions
	 * from the checks and from the chosen method are caught and logged at debug level.
	 */
	public static void archiveDataForDerivedAttributes(String tableName, String attributeID, String attributeColumnName,
			String resourceColumnName, long startTime, long endTime, String archiveDataTableName,
			boolean isSecondaryMO) {
		try {
			// BGT table with a column that is not archived from it: skip before any
			// handler or archiver call.
			if (isBgtTable(tableName) && BGT_INCOMPATIBLE_COLUMNS.contains(attributeColumnName)) {
				AMLog.debug("APMInsightReportsUtil :: archiveDataForDerivedAttributes() :: Skipping attribute '"
						+ attributeColumnName + "' for BGT table '" + tableName
						+ "' \u2014 column not present in BGT schema");
				return;
			}
			// An installed handler that claims the attribute does the archiving itself.
			APMInsightDerivedArchiver handler = derivedArchiver;
			// The volatile field is read once into a local, so the null check and the archive call
			// always use the same handler, even if setDerivedArchiver runs at the same time.
			if (handler != null && handler.archive(tableName, attributeID, attributeColumnName, resourceColumnName,
					startTime, endTime, archiveDataTableName, isSecondaryMO)) {
				return;
			}
			// Metric framework attributes not claimed by a handler are skipped rather than
			// archived by the legacy branches below.
			if (Constants.METRIC_FRAMEWORK_ATTRIBUTE_IDS.contains(attributeID)) {
				AMLog.warning("APMInsightReportsUtil :: archiveDataForDerivedAttributes() :: metric framework attribute "
						+ attributeID + " (" + attributeColumnName + ") not archived: the framework archival handler is "
						+ (handler == null ? "not installed" : "installed but did not claim this id")
						+ ". Skipping rather than archiving it with legacy semantics.");
				return;
			}
			// The branches are tested in order. Column-name tests come before the id tests, so an
			// id from an id branch whose column is, for example, RESPONSETIME goes to the response
			// time method.
			if ("SATISFIED".equals(attributeColumnName) || "TOLERATING".equals(attributeColumnName)
					|| "FRUSTRATED".equals(attributeColumnName)) {
				archiveDataForApdexBasedAttributes(tableName, attributeID, attributeColumnName, resourceColumnName,
						startTime, endTime, archiveDataTableName, isSecondaryMO);
			} else if ("ERRORCOUNT".equals(attributeColumnName) || "ERRORPERCENT".equals(attributeColumnName)) {
				archiveDataForErrorCountRateAttribute(tableName, attributeID, attributeColumnName, resourceColumnName,
						startTime, endTime, archiveDataTableName, isSecondaryMO);
			} else if ("RESPONSETIME".equals(attributeColumnName)) {
				archiveDataForResponseTimeAttribute(tableName, attributeID, attributeColumnName, resourceColumnName,
						startTime, endTime, archiveDataTableName, isSecondaryMO);
			} else if ("Throughput".equals(attributeColumnName)) {
				archiveDataForThroughputAttribute(tableName, attributeID, attributeColumnName, resourceColumnName,
						startTime, endTime, archiveDataTableName, isSecondaryMO);
			} else if ("APDEX".equals(attributeColumnName)) {
				archiveDataForApdexAttribute(tableName, attributeID, attributeColumnName, resourceColumnName, startTime,
						endTime, archiveDataTableName, isSecondaryMO);
			} else if ("20069".equals(attributeID) || "20026".equals(attributeID)) {
				archive4xxErrorCount(tableName, attributeID, attributeColumnName, startTime, endTime,
						archiveDataTableName);
			} else if ("20070".equals(attributeID) || "20027".equals(attributeID)) {
				archive5xxErrorCount(tableName, attributeID, attributeColumnName, startTime, endTime,
						archiveDataTableName);
			} else if ("RUNTIMEMEMORYUSAGE".equals(attributeColumnName)) {
				archiveRunTimeMemoryUsage(tableName, attributeID, attributeColumnName, resourceColumnName, startTime,
						endTime, archiveDataTableName);
			} else if ("20021".equals(attributeID) || "20064".equals(attributeID)) {
				archiveHeapMemoryUsage(tableName, attributeID, attributeColumnName, resourceColumnName, startTime,
						endTime, archiveDataTableName);
			} else if ("20028".equals(attributeID) || "20071".equals(attributeID)) {
				archiveErrorCountData(tableName, attributeID, attributeColumnName, startTime, endTime,
						archiveDataTableName);
			} else if ("20029".equals(attributeID) || "20072".equals(attributeID)
					|| "EXCEPTIONCOUNT".equals(attributeColumnName)) {
				archiveExceptionCountData(tableName, attributeID, attributeColumnName, resourceColumnName, startTime,
						endTime, archiveDataTableName, isSecondaryMO);
			} else if ("ERRCOUNT".equals(attributeColumnName)) {
				archiveDataForErrorCountAttribute(tableName, attributeID, attributeColumnName, resourceColumnName,
						startTime, endTime, archiveDataTableName, isSecondaryMO);
			}
		} catch (Exception ex) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveDataForApdexAttribute() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Attribute Name :: " + attributeColumnName + " Start Time :: " + startTime
							+ " End Time :: " + endTime + ":: Error Message :: " + ex.getMessage());
		}
	}

	/**
	 * Sums WARNINGCOUNT and FATALCOUNT on each raw row, then stores per group the minimum, the
	 * maximum and the total of those sums, with the row count as the count. For example, rows with
	 * 1+2 and 0+4 give min 3, max 4, total 7 and count 2.
	 */
	private static void archiveExceptionCountData(String tableName, String attributeID, String attributeColumnName,
			String resourceColumnName, long startTime, long endTime, String archiveDataTableName,
			boolean isSecondaryMO) {
		String secondaryMOTable = "apm_keytransactions";
		String secondaryTableMappedId = "TRANSACTION_ID";
		String secondaryTableResourceId = "RESOURCE_ID";
		// Validate resource column name
		String validResourceColumn = AMSecurityUtil.matchColumnNamePattern(resourceColumnName);
		if (validResourceColumn == null) {
			AMLog.debug("APMInsightReportsUtil :: archiveExceptionCountData() :: Invalid resource column name: "
					+ resourceColumnName);
			return;
		}
		StringBuilder queryBuilder = new StringBuilder();
		// SELECT with validated column name
		queryBuilder.append("SELECT ").append(validResourceColumn).append(", ");
		queryBuilder.append("MIN(WARNINGCOUNT + FATALCOUNT) AS MINCOUNT, ");
		queryBuilder.append("MAX(WARNINGCOUNT + FATALCOUNT) AS MAXCOUNT, ");
		queryBuilder.append("SUM(WARNINGCOUNT + FATALCOUNT) AS TOTALCOUNT, ");
		queryBuilder.append("COUNT(").append(validResourceColumn).append(") AS row_count");
		// In secondary mode the raw table's resource column is joined to
		// apm_keytransactions.TRANSACTION_ID. The rows are grouped by that column and by the key
		// transaction's RESOURCE_ID, and the RESOURCE_ID becomes the stored resource id.
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId)
					.append(" AS RESOURCEID");
		}
		// FROM and JOIN clauses
		queryBuilder.append(" FROM ").append(tableName).append(" ");
		if (isSecondaryMO) {
			queryBuilder.append("JOIN ").append(secondaryMOTable).append(" ON ");
			queryBuilder.append(tableName).append(".").append(validResourceColumn).append(" = ");
			queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableMappedId).append(" ");
		}
		// WHERE clause on the time range
		queryBuilder.append("WHERE COLLECTIONTIME BETWEEN ");
		queryBuilder.append(startTime).append(" AND ").append(endTime).append(" ");
		// GROUP BY clause
		queryBuilder.append("GROUP BY ").append(validResourceColumn);
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId);
		}
		String query = queryBuilder.toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Object minErrorCount = rs.getLong("MINCOUNT");
				Object maxErrorCount = rs.getLong("MAXCOUNT");
				long totalErrorCount = rs.getLong("TOTALCOUNT");
				long totalRowCount = rs.getLong("row_count");
				long resourceId = isSecondaryMO ? rs.getLong("RESOURCEID")
						: rs.getLong(validResourceColumn);
				// Each group is stored with endTime as its archived time, so every row written by
				// one call shares a single timestamp.
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime,
						minErrorCount, maxErrorCount, totalErrorCount, totalRowCount, resourceId);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveExceptionCountData() :: Exception occurred while archiving exception count data for attributeID: "
							+ attributeID + " :: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Passing null bounds selects the general error filter (iserrorcode=1 on rows with
	 * transactionid 0) instead of a status code range.
	 */
	private static void archiveErrorCountData(String tableName, String attributeID, String attributeColumnName,
			long startTime, long endTime, String archiveDataTableName) {
		archiveErrorCountByStatusCodeRangeInternal(tableName, attributeID, attributeColumnName, startTime, endTime,
				archiveDataTableName, null, null);
	}

	/**
	 * Works on rows with pooltype 0 in the half-open window [startTime, endTime). The min and max
	 * are the used/max percentages rounded to two places in SQL, then truncated by getLong. For
	 * example, used 50 of max 200 gives 25.00, stored as 25. The total is the sum of used times
	 * 100, and the count is the sum of max.
	 */
	private static void archiveHeapMemoryUsage(String tableName, String attributeID, String attributeColumnName,
			String resourceColumnName, long startTime, long endTime, String archiveDataTableName) {
		String query = "SELECT " + resourceColumnName + " , "
				+ "SUM(max) AS totalMax, SUM(used) AS totalUsed, "
				+ "ROUND(MIN(CASE WHEN max = 0 THEN 0 ELSE (used * 100.0) / max END), 2) AS minUsedPercentage , "
				+ "ROUND(MAX" + "(CASE WHEN max = 0 THEN 0 ELSE (used * 100.0) / max END), 2) AS maxUsedPercentage "
				+ "FROM " + tableName + " WHERE collectiontime >= " + startTime + " " + "AND collectiontime < " + endTime
				+ " " + "AND pooltype = 0 GROUP BY " + resourceColumnName;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Object minHeapPercentage = rs.getLong("minUsedPercentage");
				Object maxHeapPercentage = rs.getLong("maxUsedPercentage");
				long totalRunTime = rs.getLong("totalMax");
				// SUM returns SQL NULL when every used value is null. getObject detects this, and
				// the total then becomes 0 rather than relying on getLong's conversion of null.
				Long totalUsed = rs.getObject("totalUsed") != null ? rs.getLong("totalUsed") : null;
				long totalRunTimeUsed = totalUsed != null ? totalUsed * 100L : 0;
				long resourceid = rs.getLong(resourceColumnName);
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime,
						minHeapPercentage, maxHeapPercentage, totalRunTimeUsed, totalRunTime, resourceid);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveHeapMemoryUsage() :: Exception occurred while archiving exception count data for attributeID: "
							+ attributeID + " :: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Computes used memory as total minus free, giving a per-row percentage of total memory. For
	 * example, total 200 and free 50 give 75.0, which getLong turns into 75. The total is the sum
	 * of used memory times 100, and the count is the sum of total memory, over the window
	 * [startTime, endTime).
	 */
	private static void archiveRunTimeMemoryUsage(String tableName, String attributeID, String attributeColumnName,
	        String resourceColumnName, long startTime, long endTime, String archiveDataTableName) {
	    String query = "SELECT " + resourceColumnName + " , "
	            + "MIN((RUNTIMETOTALMEMORY - RUNTIMEFREEMEMORY) * 100.0 / RUNTIMETOTALMEMORY) AS min_runtime_used_percentage,"
	            + "MAX((RUNTIMETOTALMEMORY - RUNTIMEFREEMEMORY) * 100.0 / RUNTIMETOTALMEMORY) AS max_runtime_used_percentage,"
	            + "SUM((RUNTIMETOTALMEMORY - RUNTIMEFREEMEMORY)) AS total_runtime_used_percentage , SUM(RUNTIMETOTALMEMORY) as TOTAL_RUNTIME_MEMORY "
	            + "FROM " + tableName + " " + "WHERE collectiontime >=" + startTime + " " + "AND collectiontime < "
	            + endTime + " " + "GROUP BY " + resourceColumnName;
	    ResultSet rs = null;
	    try {
	        rs = AMConnectionPool.executeQueryStmt(query);
	        while (rs.next()) {
	            Object minData = rs.getLong("min_runtime_used_percentage");
	            Object maxdata = rs.getLong("max_runtime_used_percentage");
	            long totalRunTimeUsed = rs.getLong("total_runtime_used_percentage") * 100L;
	            long totalRunTimeValue = rs.getLong("TOTAL_RUNTIME_MEMORY");
	            long instanceId = rs.getLong(resourceColumnName);
	            insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime, minData,
	                    maxdata, totalRunTimeUsed, totalRunTimeValue, instanceId);
	        }
	    } catch (Exception e) {
	        AMLog.debug(
	                "APMInsightReportsUtil :: archiveRunTimeMemoryUsage() :: Exception occurred while archiving exception count data for attributeID: "
	                        + attributeID + " :: Error Message :: " + e.getMessage());
	        e.printStackTrace();
	    } finally {
	        AMConnectionPool.closeResultSet(rs);
	    }
	}

	/**
	 * A status code range is half-open, so 400 and 500 select codes 400 to 499. The 5xx method
	 * likewise selects codes 500 to 599.
	 */
	private static void archive4xxErrorCount(String tableName, String attributeID, String attributeColumnName,
			long startTime, long endTime, String archiveDataTableName) {
		archiveErrorCountByStatusCodeRangeInternal(tableName, attributeID, attributeColumnName, startTime, endTime,
				archiveDataTableName, 400, 500);
	}

	private static void archive5xxErrorCount(String tableName, String attributeID, String attributeColumnName,
			long startTime, long endTime, String archiveDataTableName) {
		archiveErrorCountByStatusCodeRangeInternal(tableName, attributeID, attributeColumnName, startTime, endTime,
				archiveDataTableName, 500, 600);
	}

	/**
	 * Same as the full overload with isSecondaryMO false, which is the only form the callers in
	 * this class use.
	 */
	public static void archiveErrorCountByStatusCodeRangeInternal(String tableName, String attributeID,
			String attributeColumnName, long startTime, long endTime, String archiveDataTableName, Integer minErrorCode,
			Integer maxErrorCode) {
		archiveErrorCountByStatusCodeRangeInternal(tableName, attributeID, attributeColumnName, startTime, endTime,
				archiveDataTableName, minErrorCode, maxErrorCode, false);
	}

	/**
	 * Counts error rows in the half-open window [startTime, endTime) and stores per group the min,
	 * max and sum of COUNT and the number of rows. The query shape depends on secondary mode, on
	 * the attribute's resource type, and on whether a code range was given.
	 */
	public static void archiveErrorCountByStatusCodeRangeInternal(String tableName, String attributeID,
			String attributeColumnName, long startTime, long endTime, String archiveDataTableName, Integer minErrorCode,
			Integer maxErrorCode, boolean isSecondaryMO) {
		String query = "";
		ResultSet rs = null;
		// The id is parsed before the try block, so a non-numeric or null attributeID throws
		// NumberFormatException straight to the caller. If the cache has no type for the id, the
		// type defaults to "APM-Insight-Instance".
		String attrResourceType = AttributesGlobalCache.getResourceType(Long.parseLong(attributeID)) != null
				? AttributesGlobalCache.getResourceType(Long.parseLong(attributeID))
				: "APM-Insight-Instance";
		String filterCondition = "";
		// Both bounds must be non-null for the range filter to apply. If only one is given, the
		// general iserrorcode filter is used instead. The instance form also restricts rows to
		// TRANSACTIONID 0, and the joined form qualifies columns with the alias a.
		if (minErrorCode != null && maxErrorCode != null) {
			if ("APM-Insight-Instance".equals(attrResourceType)) {
				filterCondition = "exceptionid IS NOT NULL AND exceptionid >= " + minErrorCode
						+ " AND exceptionid < " + maxErrorCode + " AND TRANSACTIONID = 0";
			} else {
				filterCondition = "a.exceptionid IS NOT NULL AND a.exceptionid >= " + minErrorCode
						+ " AND a.exceptionid < " + maxErrorCode;
			}
		} else {
			filterCondition = "iserrorcode=1 AND transactionid = 0";
		}
		// Secondary mode builds its own filter and ignores filterCondition. It keeps only rows
		// with TRANSACTIONID > 0 that match a key transaction and an instance, and it groups them
		// by the key transaction's RESOURCE_ID.
		if (isSecondaryMO) {
			String txnFilter = (minErrorCode != null && maxErrorCode != null)
					? "a.exceptionid IS NOT NULL AND a.exceptionid >= " + minErrorCode
							+ " AND a.exceptionid < " + maxErrorCode
					: "a.iserrorcode=1";
			query = "select MIN(a.COUNT) as minCount , MAX(a.COUNT) as maxCount , SUM(a.COUNT) as totalCount , COUNT(*) as totalRowCount , b.RESOURCE_ID as RESOURCEID from "
					+ tableName
					+ " a join apm_keytransactions b on a.TRANSACTIONID = b.TRANSACTION_ID join apm_instances c on a.RESOURCEID = c.RESOURCEID where "
					+ txnFilter + " AND a.TRANSACTIONID > 0 AND a.collectiontime >= " + startTime
					+ " AND a.collectiontime < " + endTime + " group by b.RESOURCE_ID";
		} else if ("APM-Insight-Instance".equals(attrResourceType)) {
			query = "select RESOURCEID , MIN(COUNT) as minCount , MAX(COUNT) as maxCount , SUM(COUNT) as totalCount , count(*) as totalRowCount from "
					+ tableName + " where " + filterCondition + " AND collectiontime >= " + startTime
					+ " AND collectiontime < " + endTime + " GROUP BY RESOURCEID";
		}
		else if (minErrorCode != null && maxErrorCode != null) {
			  query = "select MIN(a.COUNT) as minCount, MAX(a.COUNT) as maxCount, SUM(a.COUNT) as totalCount, COUNT(*) as totalRowCount, b.applicationid as RESOURCEID from "
			          + tableName + " a join apm_instances_ext b on a.RESOURCEID = b.RESOURCEID where "
			          + filterCondition + " AND a.collectiontime >= " + startTime
			          + " AND a.collectiontime < " + endTime + " group by b.applicationid";
			} else {
			query = "select MIN(a.COUNT) as minCount , MAX(a.COUNT) as maxCount , SUM(a.COUNT) as totalCount , COUNT(*) as totalRowCount , b.applicationid as resourceid from "
					+ tableName + " a join apm_instances b on a.resourceid = b.resourceid where " + filterCondition
					+ " AND a.collectiontime >= " + startTime + " AND a.collectiontime < " + endTime
					+ " GROUP BY b.applicationid";
		}
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long totalCount = rs.getLong("totalCount");
				Object minData = rs.getLong("minCount");
				Object maxdata = rs.getLong("maxCount");
				long totalRowCount = rs.getLong("totalRowCount");
				// Every branch aliases the group key as RESOURCEID. One branch spells it in lower
				// case, which still matches because JDBC column label lookup ignores case.
				long instanceId = rs.getLong("RESOURCEID");
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime, minData,
						maxdata, totalCount, totalRowCount, instanceId);
			}
		} catch (Exception e) {
			// The message shows the inclusive upper code. For example, bounds 400 and 500 print
			// "for range 400-499".
			String errorMsg = (minErrorCode != null && maxErrorCode != null)
					? "for range " + minErrorCode + "-" + (maxErrorCode - 1)
					: "for general error count";
			AMLog.debug(
					"APMInsightReportsUtil :: archiveErrorCountByStatusCodeRangeInternal() :: Exception occurred while archiving error count data for attributeID: "
							+ attributeID + " " + errorMsg + " :: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Used for SATISFIED, TOLERATING and FRUSTRATED. Per group it keeps the min and max of the
	 * chosen column and the sums of all three columns. The min and max are scaled by the group's
	 * total of the three sums, so they become percentages with one decimal place.
	 */
	private static void archiveDataForApdexBasedAttributes(String tableName, String attributeID,
			String attributeColumnName, String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName, boolean isSecondaryMO) {
		String secondaryMOTable = "apm_keytransactions";
		String secondaryTableMappedId = "TRANSACTION_ID";
		String secondaryTableResourceId = "RESOURCE_ID";
		String validResourceColumn = AMSecurityUtil.matchColumnNamePattern(resourceColumnName);
		String validAttributeColumn = AMSecurityUtil.matchColumnNamePattern(attributeColumnName);
		if (validResourceColumn == null || validAttributeColumn == null) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForApdexBasedAttributes() :: Invalid column name - "
					+ "Resource: " + resourceColumnName + ", Attribute: " + attributeColumnName);
			return;
		}
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ").append(validResourceColumn).append(", ");
		queryBuilder.append("MIN(").append(validAttributeColumn).append(") as minData, ");
		queryBuilder.append("MAX(").append(validAttributeColumn).append(") as maxdata, ");
		queryBuilder.append("SUM(SATISFIED) as SATISFIED, ");
		queryBuilder.append("SUM(TOLERATING) as TOLERATING, ");
		queryBuilder.append("SUM(FRUSTRATED) as FRUSTRATED");
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId)
					.append(" AS RESOURCEID");
		}
		queryBuilder.append(" FROM ").append(tableName).append(" ");
		if (isSecondaryMO) {
			queryBuilder.append("JOIN ").append(secondaryMOTable).append(" ON ");
			queryBuilder.append(tableName).append(".").append(validResourceColumn).append(" = ");
			queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableMappedId).append(" ");
		}
		queryBuilder.append("WHERE COLLECTIONTIME BETWEEN ");
		queryBuilder.append(startTime).append(" AND ").append(endTime).append(" ");
		queryBuilder.append("GROUP BY ").append(validResourceColumn);
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId);
		}
		String query = queryBuilder.toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long instanceId = isSecondaryMO ? rs.getLong("RESOURCEID") : rs.getLong(validResourceColumn);
				// The total is the sum of the three aliased sums. For example, sums of 20, 6 and 4
				// give 30, which is also stored as the count.
				long totalCount = rs.getLong("SATISFIED") + rs.getLong("TOLERATING") + rs.getLong("FRUSTRATED");
				if (totalCount == 0) {
					continue;
				}
				// Integer arithmetic runs before the rounding: minData*1000/totalCount is
				// truncated, so Math.round has no effect and only the /10 adds one decimal. For
				// example, min 7 of 30 gives 7000/30 = 233, which becomes 23.3. A group whose
				// totalCount is 0 is skipped above.
				Object minData = ((double) Math.round(rs.getLong("minData") * 1000 / totalCount) / 10);
				Object maxdata = ((double) Math.round(rs.getLong("maxdata") * 1000 / totalCount) / 10);
				// The SELECT aliases each sum with its own column name, so this reads the summed
				// value for the attribute being archived, not a raw row value.
				long attributeColumnValue = rs.getLong(validAttributeColumn);
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime, minData,
						maxdata, attributeColumnValue * 100, totalCount, instanceId);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveDataForApdexBasedAttributes() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Attribute Name :: " + attributeColumnName + " Start Time :: " + startTime
							+ " End Time :: " + endTime + ":: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Builds per-group apdex numerators of the form satisfied + tolerating/2 for the min, the max
	 * and the total. The min and max are divided by the group's summed count, and the total
	 * numerator is stored with that count.
	 */
	private static void archiveDataForApdexAttribute(String tableName, String attributeID, String attributeColumnName,
			String resourceColumnName, long startTime, long endTime, String archiveDataTableName,
			boolean isSecondaryMO) {
		String secondaryMOTable = "apm_keytransactions";
		String secondaryTableMappedId = "TRANSACTION_ID";
		String secondaryTableResourceId = "RESOURCE_ID";
		String validResourceColumn = AMSecurityUtil.matchColumnNamePattern(resourceColumnName);
		if (validResourceColumn == null) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForApdexAttribute() :: Invalid resource column name: "
					+ resourceColumnName);
			return;
		}
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ").append(validResourceColumn).append(", ");
		// MIN and MAX are taken separately for each column, so the min and max numerators can
		// combine values from different rows.
		queryBuilder.append("(MIN(satisfied) + CAST(MIN(tolerating) AS DECIMAL) / 2) AS minapdexData, ");
		queryBuilder.append("(MAX(satisfied) + CAST(MAX(tolerating) AS DECIMAL) / 2) AS maxapdexData, ");
		queryBuilder.append("(SUM(satisfied) + CAST(SUM(tolerating) AS DECIMAL) / 2) AS totalapdexdata, ");
		queryBuilder.append("NULLIF(SUM(count), 0) AS totalCount");
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId)
					.append(" AS RESOURCEID");
		}
		queryBuilder.append(" FROM ").append(tableName).append(" ");
		if (isSecondaryMO) {
			queryBuilder.append("JOIN ").append(secondaryMOTable).append(" ON ");
			queryBuilder.append(tableName).append(".").append(validResourceColumn).append(" = ");
			queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableMappedId).append(" ");
		}
		queryBuilder.append("WHERE COLLECTIONTIME BETWEEN ");
		queryBuilder.append(startTime).append(" AND ").append(endTime).append(" ");
		queryBuilder.append("GROUP BY ").append(validResourceColumn);
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId);
		}
		String query = queryBuilder.toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long instanceId;
				if (isSecondaryMO) {
					instanceId = rs.getLong("RESOURCEID");
				} else {
					instanceId = rs.getLong(validResourceColumn);
				}
				long totalCount = rs.getLong("totalCount");
				if (totalCount == 0) {
					continue;
				}
				// Long division. The SQL value is read with getLong, so the fractional half from
				// tolerating/2 is truncated first. totalCount comes from NULLIF(SUM(count),0), so
				// a zero sum reads as 0, and such a group is skipped above.
				Object minData = rs.getLong("minapdexData") / totalCount;
				Object maxdata = rs.getLong("maxapdexData") / totalCount;
				long totalApdexData = rs.getLong("totalapdexdata");
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime, minData,
						maxdata, totalApdexData, totalCount, instanceId);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveDataForApdexAttribute() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Attribute Name :: " + attributeColumnName + " Start Time :: " + startTime
							+ " End Time :: " + endTime + ":: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Used for ERRORCOUNT and ERRORPERCENT. It sums request and error counts per group, scales the
	 * min and max error counts to a percentage of errors plus requests with one decimal place, and
	 * stores the error total times 100 with errors plus requests as the count.
	 */
	private static void archiveDataForErrorCountRateAttribute(String tableName, String attributeID,
			String attributeColumnName, String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName, boolean isSecondaryMO) {
		String secondaryMOTable = "apm_keytransactions";
		String secondaryTableMappedId = "TRANSACTION_ID";
		String secondaryTableResourceId = "RESOURCE_ID";
		String validResourceColumn = AMSecurityUtil.matchColumnNamePattern(resourceColumnName);
		if (validResourceColumn == null) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForErrorCountAttribute() :: Invalid resource column name: "
					+ resourceColumnName);
			return;
		}
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ").append(validResourceColumn).append(", ");
		queryBuilder.append("SUM(count) AS totalcount, ");
		queryBuilder.append("SUM(errorcount) AS totalerrorcount, ");
		queryBuilder.append("MIN(errorcount) as minerrorcount, ");
		queryBuilder.append("MAX(errorcount) as maxerrorcount");
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId)
					.append(" AS RESOURCEID");
		}
		queryBuilder.append(" FROM ").append(tableName).append(" ");
		if (isSecondaryMO) {
			queryBuilder.append("JOIN ").append(secondaryMOTable).append(" ON ");
			queryBuilder.append(tableName).append(".").append(validResourceColumn).append(" = ");
			queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableMappedId).append(" ");
		}
		queryBuilder.append("WHERE COLLECTIONTIME BETWEEN ");
		queryBuilder.append(startTime).append(" AND ").append(endTime).append(" ");
		queryBuilder.append("GROUP BY ").append(validResourceColumn);
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId);
		}
		String query = queryBuilder.toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long totalrequestCount = rs.getLong("totalcount");
				long totalerrorCount = rs.getLong("totalerrorcount");
				long minerrorcount = rs.getLong("minerrorcount");
				long maxerrorcount = rs.getLong("maxerrorcount");
				long instanceId = isSecondaryMO ? rs.getLong("RESOURCEID") : rs.getLong(validResourceColumn);
				// A non-positive value is passed through unchanged. Otherwise the long division
				// runs before the rounding. For example, min 3 with 10 errors and 90 requests
				// gives 3000/100 = 30, which becomes 3.0.
				Double minerrorPercentage = minerrorcount <= 0 ? minerrorcount
						: ((double) Math.round(minerrorcount * 1000 / (totalerrorCount + totalrequestCount)) / 10);
				Double maxerrorPercentage = maxerrorcount <= 0 ? maxerrorcount
						: ((double) Math.round(maxerrorcount * 1000 / (totalerrorCount + totalrequestCount)) / 10);
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime,
						minerrorPercentage, maxerrorPercentage,
						totalerrorCount <= 0 ? totalerrorCount : Math.round(totalerrorCount * 100),
						totalerrorCount + totalrequestCount, instanceId);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveDataForErrorCountAttributes() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Attribute Name :: " + attributeColumnName + " Start Time :: " + startTime
							+ " End Time :: " + endTime + ":: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Used for the ERRCOUNT column. It stores the raw min, max and sum of errorcount per group,
	 * with the number of matched rows as the count, and applies no scaling.
	 */
	private static void archiveDataForErrorCountAttribute(String tableName, String attributeID,
			String attributeColumnName, String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName, boolean isSecondaryMO) {
		String secondaryMOTable = "apm_keytransactions";
		String secondaryTableMappedId = "TRANSACTION_ID";
		String secondaryTableResourceId = "RESOURCE_ID";
		String validResourceColumn = AMSecurityUtil.matchColumnNamePattern(resourceColumnName);
		if (validResourceColumn == null) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForErrorCountAttribute() :: Invalid resource column name: "
					+ resourceColumnName);
			return;
		}
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ").append(validResourceColumn).append(", ");
		queryBuilder.append("SUM(errorcount) AS totalerrorcount, ");
		queryBuilder.append("MIN(errorcount) as minerrorcount, ");
		queryBuilder.append("MAX(errorcount) as maxerrorcount, ");
		queryBuilder.append("COUNT(").append(validResourceColumn).append(") AS row_count ");
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId)
					.append(" AS RESOURCEID");
		}
		queryBuilder.append(" FROM ").append(tableName).append(" ");
		if (isSecondaryMO) {
			queryBuilder.append("JOIN ").append(secondaryMOTable).append(" ON ");
			queryBuilder.append(tableName).append(".").append(validResourceColumn).append(" = ");
			queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableMappedId).append(" ");
		}
		queryBuilder.append("WHERE COLLECTIONTIME BETWEEN ");
		queryBuilder.append(startTime).append(" AND ").append(endTime).append(" ");
		queryBuilder.append("GROUP BY ").append(validResourceColumn);
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId);
		}
		String query = queryBuilder.toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long totalerrorCount = rs.getLong("totalerrorcount");
				long minerrorcount = rs.getLong("minerrorcount");
				long maxerrorcount = rs.getLong("maxerrorcount");
				long totalrecords = rs.getLong("row_count");
				long instanceId = isSecondaryMO ? rs.getLong("RESOURCEID")
						: rs.getLong(validResourceColumn);
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime,
						minerrorcount, maxerrorcount, totalerrorCount, totalrecords, instanceId);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveDataForErrorCountAttribute() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Attribute Name :: " + attributeColumnName + " Start Time :: " + startTime
							+ " End Time :: " + endTime + ":: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Passes the SQL aggregates through unchanged: the min and max response time, the summed
	 * response time as the total, and the summed count as the count. The clauses are built in
	 * separate builders and joined afterwards.
	 */
	private static void archiveDataForResponseTimeAttribute(String tableName, String attributeID,
			String attributeColumnName, String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName, boolean isSecondaryMO) {
		String secondaryMOTable = "apm_keytransactions";
		String secondaryTableMappedId = "TRANSACTION_ID";
		String secondaryTableResourceId = "RESOURCE_ID";
		// Validate resource column name
		String validResourceColumn = AMSecurityUtil.matchColumnNamePattern(resourceColumnName);
		if (validResourceColumn == null) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForResponseTimeAttribute() :: Invalid "
			        + "resource column name: " + resourceColumnName);
			return;
		}
		// Build the SELECT clause
		StringBuilder selectBuilder = new StringBuilder();
		selectBuilder.append("SELECT ").append(validResourceColumn).append(", ");
		selectBuilder.append("MIN(responsetime) as min, ");
		selectBuilder.append("MAX(responsetime) as max, ");
		selectBuilder.append("SUM(responsetime) as resp, ");
		selectBuilder.append("SUM(count) as count");
		if (isSecondaryMO) {
			selectBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId)
					.append(" AS RESOURCEID");
		}
		// Build FROM and JOIN clause
		StringBuilder fromBuilder = new StringBuilder();
		fromBuilder.append(" FROM ").append(tableName).append(" ");
		if (isSecondaryMO) {
			fromBuilder.append("JOIN ").append(secondaryMOTable).append(" ON ");
			fromBuilder.append(tableName).append(".").append(validResourceColumn)
			          .append(" = ").append(secondaryMOTable).append(".")
			          .append(secondaryTableMappedId).append(" ");
		}
		// Build WHERE clause on the time range
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("WHERE COLLECTIONTIME BETWEEN ")
		           .append(startTime).append(" AND ").append(endTime).append(" ");
		// Build GROUP BY clause
		StringBuilder groupByBuilder = new StringBuilder();
		groupByBuilder.append("GROUP BY ").append(validResourceColumn);
		if (isSecondaryMO) {
			groupByBuilder.append(", ").append(secondaryMOTable).append(".")
			              .append(secondaryTableResourceId);
		}
		// Construct the complete query
		StringBuilder queryBuilder = new StringBuilder();
		// The clauses are joined in SQL order. Each part carries its own leading or trailing
		// space, so the concatenation needs no extra separators.
		queryBuilder.append(selectBuilder)
		           .append(fromBuilder)
		           .append(whereBuilder)
		           .append(groupByBuilder);
		String query = queryBuilder.toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long totalResponseTime = rs.getLong("resp");
				long totalCount = rs.getLong("count");
				long minData = rs.getLong("min");
				long maxData = rs.getLong("max");
				long instanceId = isSecondaryMO ? rs.getLong("RESOURCEID")
						: rs.getLong(validResourceColumn);
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime, minData,
						maxData, totalResponseTime, totalCount, instanceId);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveDataForResponseTimeAttribute() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Attribute Name :: " + attributeColumnName + " Start Time :: " + startTime
							+ " End Time :: " + endTime + ":: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Stores the min and max of count + errorcount per raw row, together with the total of the
	 * summed requests and errors. For example, rows of 5+1 and 8+0 give min 6, max 8 and total 14.
	 */
	private static void archiveDataForThroughputAttribute(String tableName, String attributeID,
			String attributeColumnName, String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName, boolean isSecondaryMO) {
		String secondaryMOTable = "apm_keytransactions";
		String secondaryTableMappedId = "TRANSACTION_ID";
		String secondaryTableResourceId = "RESOURCE_ID";
		String validResourceColumn = AMSecurityUtil.matchColumnNamePattern(resourceColumnName);
		if (validResourceColumn == null) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForThroughputAttribute() :: Invalid "
					+ "resource column name: " + resourceColumnName);
			return;
		}
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ").append(validResourceColumn).append(", ");
		queryBuilder.append("MIN(count + errorcount) AS min_total_count_error, ");
		queryBuilder.append("MAX(count + errorcount) AS max_total_count_error, ");
		queryBuilder.append("SUM(COUNT) as totalreqcount, ");
		queryBuilder.append("SUM(ERRORCOUNT) as totalerrorcount");
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId)
					.append(" AS RESOURCEID");
		}
		queryBuilder.append(" FROM ").append(tableName).append(" ");
		if (isSecondaryMO) {
			queryBuilder.append("JOIN ").append(secondaryMOTable).append(" ON ");
			queryBuilder.append(tableName).append(".").append(validResourceColumn).append(" = ");
			queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableMappedId).append(" ");
		}
		queryBuilder.append("WHERE COLLECTIONTIME BETWEEN ");
		queryBuilder.append(startTime).append(" AND ").append(endTime).append(" ");
		queryBuilder.append("GROUP BY ").append(validResourceColumn);
		if (isSecondaryMO) {
			queryBuilder.append(", ").append(secondaryMOTable).append(".").append(secondaryTableResourceId);
		}
		String query = queryBuilder.toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long requestCount = rs.getLong("totalreqcount");
				long errorCount = rs.getLong("totalerrorcount");
				// Negative sums are clamped to 0 before they are added, but only for the total.
				// The per-row min and max come straight from SQL.
				requestCount = requestCount > 0 ? requestCount : 0;
				errorCount = errorCount > 0 ? errorCount : 0;
				Double totalthroughput = (double) (errorCount + requestCount);
				Double minthroughput = rs.getDouble("min_total_count_error");
				Double maxthroughput = rs.getDouble("max_total_count_error");
				long instanceId = isSecondaryMO ? rs.getLong("RESOURCEID") : rs.getLong(validResourceColumn);
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime,
						minthroughput, maxthroughput, totalthroughput, 60, instanceId);
			}
		} catch (Exception e) {
			AMLog.debug(
					"APMInsightReportsUtil :: archiveDataForThroughputAttributes() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Attribute Name :: " + attributeColumnName + " Start Time :: " + startTime
							+ " End Time :: " + endTime + ":: Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Writes one archive row, but only when DBUtil's type for resourceId equals the attribute's
	 * type, ignoring case. Otherwise it returns without writing anything or logging. Errors are
	 * logged, and the statement is closed in finally.
	 */
	public static void insertArchivedData(String tableName, String archiveDataTableName, String attributeID,
			String attributeColumnName, long archivedTime, Object minData, Object maxData, Object totalData,
			long totalCount, long resourceId) {
		// The parse happens outside the try block, so a null or non-numeric attributeID throws to
		// the caller before any resource type lookup.
		String attrResourceType = AttributesGlobalCache.getResourceType(Long.parseLong(attributeID)) != null
				? AttributesGlobalCache.getResourceType(Long.parseLong(attributeID))
				: "APM-Insight-Instance";
		PreparedStatement ps = null;
		try {
		    String resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
		    if (attrResourceType.equalsIgnoreCase(resourceType)) {
		        // Validate table name
		        archiveDataTableName = AMSecurityUtil.matchTableNamePattern(archiveDataTableName);
		        
		        // Build parameterized query
		        String query = "INSERT INTO " + archiveDataTableName + " VALUES(?, ?, 1, ?, ?, ?, ?, ?)";
		        
		        // Get prepared statement
		        ps = AMConnectionPool.getPreparedStatement(query);
		        
		        // Set parameters
		        ps.setLong(1, archivedTime);
		        ps.setLong(2, resourceId);
		        
		        // Safely parse and set longs with null checks
		        ps.setLong(3, attributeID != null && !attributeID.trim().isEmpty() ? 
		                Long.parseLong(attributeID) : 0L);
		        
		        // Handle minData
		        ps.setLong(4, minData != null && !minData.toString().trim().isEmpty() ? 
		                (minData instanceof Number ? ((Number) minData).longValue() : Long.parseLong(minData.toString())) : 0L);
		        
		        // Handle maxData
		        ps.setLong(5, maxData != null && !maxData.toString().trim().isEmpty() ? 
		                (maxData instanceof Number ? ((Number) maxData).longValue() : Long.parseLong(maxData.toString())) : 0L);
		        
		        // Handle totalData
		        ps.setLong(6, totalData != null && !totalData.toString().trim().isEmpty() ? 
		                (totalData instanceof Number ? ((Number) totalData).longValue() : Long.parseLong(totalData.toString())) : 0L);
		        
		        // Set final parameter
		        ps.setLong(7, totalCount);
		        
		        // Log the SQL with values for debugging
		        AMLog.debug("APMInsightReportsUtil :: insertArchivedData :: " + attributeColumnName + 
		                " :: SQL with values :: INSERT INTO " + archiveDataTableName + " VALUES(" + 
		                archivedTime + ", " + resourceId + ", 1, " + attributeID + ", " + minData + 
		                ", " + maxData + ", " + totalData + ", " + totalCount + ")");
		        
		        // Execute update
		        ps.executeUpdate();
		    }
		} catch (Exception ex) {
			AMLog.debug(
					"APMInsightReportsUtil :: insertArchivedData() :: Error while archive for APMInsight attributes :: Table name :: "
							+ tableName + " :: Instance Id :: " + resourceId + " :: Attribute Name :: "
							+ attributeColumnName + " :: Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			// This runs on every path, including the type-mismatch path where ps is still null.
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
