/*
 * Converts APM Insight resource IDs to application IDs and maps transaction IDs to key-transaction
 * monitor IDs. mapToApplicationIds validates the type, returns early on empty input, then
 * dispatches on ResourceIdType: application IDs are copied unchanged, while instance and
 * transaction IDs go through one IN query each against apm_instances or apm_webtransactions.
 * Errors other than MetricEngineException are wrapped as ME_QUERY_EXECUTION_FAILED, whereas
 * buildKeyTxnMapping returns an empty map on failure instead of throwing. Each call opens and
 * closes its own statement, and no state is kept between calls.
 */
package com.me.apm.metricengine.processor.apminsight;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.metricengine.processor.apminsight.enums.ResourceIdType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps resource IDs of different types (application, instance, transaction) to
 * application IDs.
 */
public class APMInsightEntityMapper {

    /**
     * Maps the given resource IDs to application IDs.
     *
     * @param resourceIds The list of resource IDs.
     * @param resourceIdType The type of the input resource IDs.
     * @return A list of application IDs after mapping and validation.
     * @throws MetricEngineException if input is invalid or query fails
     */
    public List<Long> mapToApplicationIds(List<Long> resourceIds, ResourceIdType resourceIdType)
            throws MetricEngineException {
        // The type is checked before the empty-list shortcut, so a null type fails even when no
        // IDs are given.
        if (resourceIdType == null) {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_ENTITY_INPUT_INVALID)
                    .setInfo("className", "APMInsightEntityMapper")
                    .setInfo("reason", "ResourceIdType cannot be null"));
        }
        if (resourceIds == null || resourceIds.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            // APPLICATION IDs are neither checked against the database nor de-duplicated; the copy
            // keeps later changes to the result away from the input list.
            return switch (resourceIdType) {
                case APPLICATION -> new ArrayList<>(resourceIds);
                case INSTANCE -> mapInstancesToApplications(resourceIds);
                case TRANSACTION -> mapTransactionsToApplications(resourceIds);
                // Reached only by enum constants other than the three handled ones.
                default -> throw new MetricEngineException(
                    new MetricEngineErrorContext(MetricEngineErrorCode.ME_ENTITY_TYPE_UNSUPPORTED)
                        .setInfo("className", "APMInsightEntityMapper")
                        .setInfo("resourceIdType", resourceIdType)
                        .setInfo("reason", "Unsupported resource ID type: " + resourceIdType));
            };
        } catch (MetricEngineException mee) {
            // Rethrown unchanged so its specific error code survives; only other exceptions are
            // wrapped, with the cause kept.
            throw mee;
        } catch (Exception e) {
            throw new MetricEngineException(
                new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
                    .setInfo("className", "APMInsightEntityMapper")
                    .setInfo("operation", "mapToApplicationIds")
                    .setInfo("resourceIdType", resourceIdType)
                    .setInfo("reason", e.getMessage()),
                e);
        }
    }

    /**
     * One placeholder per input ID; a null element fails on unboxing in setLong and surfaces from
     * mapToApplicationIds as ME_QUERY_EXECUTION_FAILED. DISTINCT removes repeats, and result order
     * follows the database.
     */
    private List<Long> mapInstancesToApplications(List<Long> instanceIds) throws Exception {
        if (instanceIds == null || instanceIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<Long> applicationIds = new ArrayList<>();
        String query = "SELECT DISTINCT applicationid "
                + "FROM apm_instances WHERE RESOURCEID" + DBQueryUtil.getInPreparedStmt(instanceIds.size());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int index = 1;
            for (Long instanceId : instanceIds) {
                ps.setLong(index++, instanceId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Long appId = rs.getLong("applicationid");
                // getLong returns 0 for SQL NULL, so NULL application IDs are dropped together
                // with non-positive ones.
                if (appId != null && appId > 0L) {
                    applicationIds.add(appId);
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return applicationIds;
    }

    /**
     * Same shape as the instance mapping, run against apm_webtransactions by TRANSACTIONID.
     */
    private List<Long> mapTransactionsToApplications(List<Long> transactionIds) throws Exception {
        if (transactionIds == null || transactionIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<Long> applicationIds = new ArrayList<>();
        String query = "SELECT DISTINCT APPLICATIONID FROM apm_webtransactions"
                + " WHERE TRANSACTIONID" + DBQueryUtil.getInPreparedStmt(transactionIds.size());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int index = 1;
            for (Long txnId : transactionIds) {
                ps.setLong(index++, txnId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Long appId = rs.getLong("APPLICATIONID");
                if (appId != null && appId > 0L) {
                    applicationIds.add(appId);
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return applicationIds;
    }

    /**
     * Builds a txn-id → monitor-id mapping from the {@code apm_keytransactions} table.
     * Null transaction IDs are skipped.
     *
     * @param transactionIds Transaction IDs to map.
     * @return Map from transaction id to monitor id; entries absent for txn IDs without a known KT,
     *         empty if the query fails.
     */
    public Map<Long, Long> buildKeyTxnMapping(List<Long> transactionIds) {
        if (transactionIds == null || transactionIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // Only non-null IDs get a placeholder
        int idCount = 0;
        // Placeholders are counted only for non-null IDs so they match the binds below; for [5,
        // null, 7] the query gets two placeholders bound to 5 and 7.
        for (Long txnId : transactionIds) {
            if (txnId != null) {
                idCount++;
            }
        }
        String query = "SELECT TRANSACTION_ID, RESOURCE_ID FROM apm_keytransactions"
                + " WHERE TRANSACTION_ID" + DBQueryUtil.getInPreparedStmt(idCount);
        Map<Long, Long> txnToMoId = new HashMap<>(transactionIds.size() * 2);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int index = 1;
            for (Long txnId : transactionIds) {
                if (txnId == null) continue;
                ps.setLong(index++, txnId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long txnId = rs.getLong("TRANSACTION_ID");
                long moId = rs.getLong("RESOURCE_ID");
                // Rows with non-positive IDs are skipped, and when one transaction has several
                // rows the last one read wins.
                if (txnId > 0L && moId > 0L) {
                    txnToMoId.put(txnId, moId);
                }
            }
        } catch (Exception e) {
            // A failure yields an empty map, which callers cannot tell apart from having no key
            // transactions.
            AMLog.debug("APMInsightEntityMapper::buildKeyTxnMapping::"
                    + "Failed to query apm_keytransactions for txn ids " + transactionIds, e);
            return Collections.emptyMap();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return txnToMoId;
    }
}
