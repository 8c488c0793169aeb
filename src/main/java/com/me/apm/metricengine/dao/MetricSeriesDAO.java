/*
 * Static database lookups that turn metric IDs into metadata and turn resource or transaction IDs
 * into display names and types. Query errors are wrapped in a MetricEngineException carrying
 * ME_QUERY_EXECUTION_FAILED and the operation name. resolveMetadata demands a row for every
 * requested ID. resolveResourceNames hands the APM-Insight-Transaction type to
 * resolveTransactionNames; both name lookups return entries in input order and substitute
 * "Resource <id>" for unknown IDs. resolveResourceTypes returns only the IDs it finds.
 */
package com.me.apm.metricengine.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.metricengine.dto.MetricMetadata;
import com.me.apm.metricengine.dto.series.ResourceInfo;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resource-aware DAO for fetching metadata and resource information.
 */
public class MetricSeriesDAO {

	/**
	 * There is no instance state; all access goes through the static methods.
	 */
	private MetricSeriesDAO() {
	}

	// ========== Metadata Resolution ==========

	/**
	 * Resolves metric metadata for given metric IDs.
	 */
	public static Map<Long, MetricMetadata> resolveMetadata(List<Long> metricIds) throws MetricEngineException {
		// Unlike the other lookups here, which return an empty result, empty or null input is an
		// error for metadata resolution.
		if (metricIds == null || metricIds.isEmpty()) {
			throw new MetricEngineException(
					new MetricEngineErrorContext(MetricEngineErrorCode.ME_METADATA_INPUT_INVALID)
							.setInfo("className", "MetricSeriesDAO")
							.setInfo("reason", "Metric IDs list cannot be null or empty")
			);
		}

		Map<Long, MetricMetadata> metadataMap = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// The LEFT JOIN keeps attributes that have no AM_ATTRIBUTES_EXT row; their table,
			// column, reports and conditions fields come back null. The IN clause gets one
			// placeholder per requested ID.
			String query = "SELECT attr.ATTRIBUTEID, attr.RESOURCETYPE, attr.ATTRIBUTE, attr.DISPLAYNAME, attr.UNITS, " +
					"ext.DATATABLE, ext.VALUE_COL, ext.COLTIME_VAL, ext.ARCHIVEDDATA_TABLENAME, " +
					"ext.REPORTS_ENABLED, ext.CONDITIONS " +
					"FROM AM_ATTRIBUTES attr " +
					"LEFT JOIN AM_ATTRIBUTES_EXT ext ON attr.ATTRIBUTEID = ext.ATTRIBUTEID " +
					"WHERE attr.ATTRIBUTEID" + DBQueryUtil.getInPreparedStmt(metricIds.size());

			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < metricIds.size(); i++) {
				// JDBC parameters are 1-based, so list index 0 binds to placeholder 1.
				ps.setLong(i + 1, metricIds.get(i));
			}

			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				MetricMetadata metadata = new MetricMetadata();
				metadata.setMetricId(rs.getLong("ATTRIBUTEID"));
				metadata.setResourceType(rs.getString("RESOURCETYPE"));
				metadata.setAttributeName(rs.getString("ATTRIBUTE"));
				metadata.setDisplayName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
				metadata.setUnits(rs.getString("UNITS"));
				metadata.setTablePrefix(rs.getString("DATATABLE"));
				metadata.setValueColumn(AMSecurityUtil.matchColumnNamePattern(rs.getString("VALUE_COL")));
				metadata.setTimeColumn(rs.getString("COLTIME_VAL"));
				metadata.setArchiveTableName(AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVEDDATA_TABLENAME")));

				// Handle nullable integer
				Integer reportsEnabled = rs.getObject("REPORTS_ENABLED") != null ? rs.getInt("REPORTS_ENABLED") : null;
				// rs.getInt returns 0 for SQL NULL, so the getObject check above is what lets an
				// unset value stay null instead of becoming 0.
				metadata.setReportsEnabled(reportsEnabled);
				metadata.setConditions(rs.getString("CONDITIONS"));

				metadataMap.put(metadata.getMetricId(), metadata);
			}

		} catch (MetricEngineException e) {
			// This is caught before the generic handler so that an existing MetricEngineException
			// keeps its own error code rather than being rewrapped as a query failure.
			throw e;
		} catch (Exception e) {
			throw new MetricEngineException(
					new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
							.setInfo("className", "MetricSeriesDAO")
							.setInfo("operation", "resolveMetadata")
							.setInfo("reason", e.getMessage()),
					e
			);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// The map holds one entry per ID, so duplicate requested IDs also land here. For example,
		// [5, 5] gives a map size of 1 against a list size of 2, and the exception carries an
		// empty missing list.
		if (metadataMap.size() != metricIds.size()) {
			// which metric ids are missing?
			List<Long> missing = new ArrayList<>();
			for (Long requestedId : metricIds) {
				if (!metadataMap.containsKey(requestedId)) {
					missing.add(requestedId);
				}
			}
			throw new MetricEngineException(
					new MetricEngineErrorContext(MetricEngineErrorCode.ME_METADATA_NOT_FOUND)
							.setInfo("className", "MetricSeriesDAO")
							.setInfo("metricIds", missing)
							.setInfo("reason", "Metadata not found for metric IDs: " + missing)
			);
		}

		AMLog.debug("MetricSeriesDAO::resolveMetadata::resolved=" + metadataMap.size() + " for metricIds=" + metricIds);
		return metadataMap;
	}

	// ========== Resource Name Resolution ==========

	/**
	 * Resolves resource names for given resource IDs.
	 */
	public static List<ResourceInfo> resolveResourceNames(List<Long> resourceIds, String resourceType) throws MetricEngineException {
		// Special handling for APM Insight Transaction (IDs are transaction IDs)
		if ("APM-Insight-Transaction".equals(resourceType)) {
			// The null or empty check below is skipped on this path, so resolveTransactionNames
			// must perform its own.
			return resolveTransactionNames(resourceIds);
		}
		
		List<ResourceInfo> result = new ArrayList<>();
		if (resourceIds == null || resourceIds.isEmpty()) {
			return result;
		}

		try {
			// Entries are read by the keys "displayName" and "monitorType"; IDs absent from the
			// returned map fall through to the placeholder branch.
			Map<Long, HashMap<String, String>> detailsMap = DBUtil.getDisplayNameAndTypeForResourceIds(resourceIds, false, 0);

			// Build resource list (including resources without names)
			for (Long resId : resourceIds) {
				HashMap<String, String> details = detailsMap.get(resId);
				if (details != null) {
					result.add(new ResourceInfo(resId, details.get("displayName"), details.get("monitorType")));
				} else {
					// An unknown ID still yields an entry, so the output has one item per input
					// ID. For example, ID 42 becomes "Resource 42" typed with the caller's
					// resourceType.
					result.add(new ResourceInfo(resId, "Resource " + resId, resourceType));
				}
			}

        } catch (Exception e) {
            // Unlike resolveMetadata, this method has no separate rethrow, so every exception,
            // including a runtime one from the lookup, is reported as ME_QUERY_EXECUTION_FAILED.
            throw new MetricEngineException(
                    new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
                            .setInfo("className", "MetricSeriesDAO")
                            .setInfo("operation", "resolveResourceNames")
                            .setInfo("reason", e.getMessage()),
                    e
            );
        }
        return result;
    }

	/**
	 * Resolves transaction names for APM Insight Transaction IDs.
	 */
	public static List<ResourceInfo> resolveTransactionNames(List<Long> transactionIds) throws MetricEngineException {
		List<ResourceInfo> result = new ArrayList<>();
		if (transactionIds == null || transactionIds.isEmpty()) {
			return result;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		// Results are collected by ID first, so the output can follow input order rather than the
		// order of database rows.
		Map<Long, ResourceInfo> infoMap = new HashMap<>();
		try {
			String txnQuery = "SELECT TRANSACTIONID, TRANSACTIONNAME FROM apm_webtransactions WHERE TRANSACTIONID " +
					DBQueryUtil.getInPreparedStmt(transactionIds.size());
			ps = AMConnectionPool.getPreparedStatement(txnQuery);
			int idx = 1;
			for (Long txnId : transactionIds) {
				ps.setLong(idx++, txnId);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				long txnId = rs.getLong("TRANSACTIONID");
				String txnName = rs.getString("TRANSACTIONNAME");
				// If the query returns the same TRANSACTIONID twice, the later row's name
				// overwrites the earlier one.
				infoMap.put(txnId, new ResourceInfo(txnId, txnName, "APM-Insight-Transaction"));
			}
		} catch (Exception e) {
			throw new MetricEngineException(
					new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
							.setInfo("className", "MetricSeriesDAO")
							.setInfo("operation", "resolveTransactionNames")
							.setInfo("reason", e.getMessage()),
					e
			);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// Build result list (including transactions without names)
		for (Long txnId : transactionIds) {
			ResourceInfo info = infoMap.get(txnId);
			if (info != null) {
				result.add(info);
			} else {
				result.add(new ResourceInfo(txnId, "Resource " + txnId, "APM-Insight-Transaction"));
			}
		}
		return result;
	}

	/**
	 * Unknown resource IDs are simply absent from the returned map; no placeholder type is filled
	 * in, and callers must handle a missing key.
	 */
	public static Map<Long, String> resolveResourceTypes(List<Long> resourceIds) throws MetricEngineException {
		Map<Long, String> typeMap = new HashMap<>();
		if (resourceIds == null || resourceIds.isEmpty()) {
			return typeMap;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCEID, TYPE FROM AM_ManagedObject WHERE RESOURCEID" +
					DBQueryUtil.getInPreparedStmt(resourceIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < resourceIds.size(); i++) {
				ps.setLong(i + 1, resourceIds.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				typeMap.put(rs.getLong("RESOURCEID"), rs.getString("TYPE"));
			}
		} catch (Exception e) {
			throw new MetricEngineException(
					new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
							.setInfo("className", "MetricSeriesDAO")
							.setInfo("operation", "resolveResourceTypes")
							.setInfo("reason", e.getMessage()),
					e
			);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return typeMap;
	}

}
