package com.me.apm.cmdb.cisync;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.helpdesk.object.CISettings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves customer-resource mappings at runtime from the CI settings.
 *
 * Results are collected into a case-sensitive Map&lt;String, Set&lt;Long&gt;&gt;
 * (preserving the customer IDs as stored in the settings) and
 * inverted to a Map&lt;Long, String&gt; for resource-to-customer lookups.
 *
 * Supported configuration modes:
 *   - ALL mode: every eligible resource → the all-monitors customer
 *   - Granular mode: probe + monitor group mappings
 *   - Mixed mode: probe mappings take priority, MG resources exclude probe-claimed ones
 *
 * Multi-probe support: each probe maps to a range via ALLOTED_GLOBAL_RANGE
 * in AM_MAS_SERVER. Range = (ALLOTED_GLOBAL_RANGE, ALLOTED_GLOBAL_RANGE + RANGE - 1].
 */
public class CustomerResourceResolver {

    private static final Logger LOGGER = Logger.getLogger(CustomerResourceResolver.class.getName());

    private CustomerResourceResolver() {}

    /**
     * Holds the resolved map as a read-only view; complete is false if any query or cache lookup
     * failed, so the map may be missing resources.
     */
    public static final class ResolveOutcome {
        public final Map<String, Set<Long>> map;
        public final boolean complete;
        ResolveOutcome(Map<String, Set<Long>> map, boolean complete) {
            this.map = Collections.unmodifiableMap(map);
            this.complete = complete;
        }
    }

    /**
     * Resolve which resources belong to which customers based on current CI settings.
     * Return case-sensitive customer-id string → set of eligible resource ids
     */
    public static Map<String, Set<Long>> resolve() {
        return resolveWithStatus().map;
    }

    /**
     * Same as resolve(), but also reports whether resolution completed without errors.
     */
    public static ResolveOutcome resolveWithStatus() {
        CISettings ciSettings = APMHDSettingsUtil.getCiSettingsCache();
        // A one-element array lets the helper methods clear the flag on any error while still
        // returning their partial results.
        boolean[] completeHolder = {true};
        Map<String, Set<Long>> result = doResolve(ciSettings, completeHolder);
        return new ResolveOutcome(result, completeHolder[0]);
    }

    /**
     * Resolve a single resource to its customer ID.
     */
    public static String getCustomerForResource(long resourceId) {
        // Resolves all customers on every call, so looking up many resources one by one repeats
        // the full set of queries each time.
        Map<String, Set<Long>> forwardMap = resolve();
        Map<Long, String> inverseMap = buildInverseMap(forwardMap);
        return inverseMap.get(resourceId);
    }

    /**
     * Core resolution logic.
     */
    private static Map<String, Set<Long>> doResolve(CISettings ciSettings, boolean[] completeHolder) {
        Map<String, Set<Long>> result = new LinkedHashMap<>();
        if (ciSettings == null) {
            AMLog.logCiSync("CustomerResourceResolver :: CISettings is null, returning empty map");
            return result;
        }

        // A non-empty all-monitors customer overrides every probe and monitor-group mapping, which
        // are then not read at all.
        String allCustomerId = ciSettings.getAllMonitorsCustomerId();
        if (allCustomerId != null && !allCustomerId.isEmpty()) {
            // ALL mode: all monitors → single customer
            Set<Long> allResources = queryEligibleResources(null, null, completeHolder);
            result.put(allCustomerId, allResources);
            AMLog.logCiSync("CustomerResourceResolver :: __ALL__ mode | Customer: " + allCustomerId
                    + " | Resources: " + allResources.size());
            return result;
        }

        // Filled while probes resolve and read while monitor groups resolve, so probes must run
        // first for probe ownership to take priority.
        Set<Long> probeClaimedSet = new HashSet<>();

        // Process probe-to-customer mappings
        Map<String, List<String>> probeMapping = ciSettings.getProbeToCustomerMapping();
        if (probeMapping != null && !probeMapping.isEmpty()) {
            resolveProbes(probeMapping, result, probeClaimedSet, completeHolder);
        }

        // Process MG-to-customer mappings
        Map<String, List<String>> mgMapping = ciSettings.getMonitorGroupToCustomerMapping();
        if (mgMapping != null && !mgMapping.isEmpty()) {
            resolveMGs(mgMapping, result, probeClaimedSet, completeHolder);
        }

        return result;
    }

    /**
     * Resolve probe mappings. For each probe, looks up ALLOTED_GLOBAL_RANGE
     * from AM_MAS_SERVER to build the resource range (range, range + RANGE - 1].
     */
    private static void resolveProbes(
            Map<String, List<String>> probeMapping,
            Map<String, Set<Long>> result,
            Set<Long> probeClaimedSet,
            boolean[] completeHolder) {

        for (Map.Entry<String, List<String>> entry : probeMapping.entrySet()) {
            String customerId = entry.getKey();
            List<String> probeIds = entry.getValue();
            // A null list skips the customer entirely, but an empty list still creates an empty
            // entry for that customer.
            if (probeIds == null) continue;

            // If two customers list the same probe, both receive its resources, because probe
            // results are not checked against each other.
            Set<Long> customerResources = result.computeIfAbsent(customerId, k -> new HashSet<>());
            for (String probeIdStr : probeIds) {
                try {
                    long probeId = Long.parseLong(probeIdStr);

                    // Look up the probe's allocated range
                    long allotedRange = lookupAllotedGlobalRange(probeId, completeHolder);
                    // -1 signals either a missing row or a failed lookup; only the failure case
                    // clears the complete flag.
                    if (allotedRange < 0) {
                        AMLog.logCiSync("CustomerResourceResolver :: Probe " + probeId
                                + " not found in AM_MAS_SERVER, skipping");
                        continue;
                    }

                    long startRange = allotedRange;
                    // With RANGE = 1000 and an allotted range of 5000, endRange is 5999 and the
                    // query covers ids 5001 to 5999, since the lower bound is exclusive.
                    long endRange = allotedRange + EnterpriseUtil.RANGE - 1;

                    Set<Long> probeResources = queryEligibleResources(startRange, endRange, completeHolder);
                    customerResources.addAll(probeResources);

                    // Track probe-claimed resources for MG exclusion in mixed mode
                    probeClaimedSet.addAll(probeResources);

                    AMLog.logCiSync("CustomerResourceResolver :: Probe " + probeId
                            + " (range " + startRange + "-" + endRange + ") → Customer " + customerId
                            + " | Resources: " + probeResources.size());
                } catch (NumberFormatException e) {
                    // A non-numeric id is logged and skipped without clearing the complete flag.
                    LOGGER.log(Level.WARNING, "Invalid probe ID: {0}", probeIdStr);
                }
            }
        }
    }

    /**
     * Look up ALLOTED_GLOBAL_RANGE for a probe from AM_MAS_SERVER.
     * Returns -1 if the probe is not found or the lookup fails.
     */
    private static long lookupAllotedGlobalRange(long probeId, boolean[] completeHolder) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER WHERE ID = ?";
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, probeId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getLong("ALLOTED_GLOBAL_RANGE");
            }
        } catch (Exception e) {
            completeHolder[0] = false;
            AMLog.logCiSync("CustomerResourceResolver :: Error looking up ALLOTED_GLOBAL_RANGE for probe "
                    + probeId + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return -1;
    }

    /**
     * Resolve monitor group mappings with pre-fetched ancestry conflict resolution.
     *
     * Rules:
     * - If A is parent of B → parent wins, regardless of HAID
     * - If unrelated and conflicting → lowest HAID wins + log details
     * - Exclude resources claimed by probe mappings (mixed mode)
     *
     * All ancestry info is fetched before resource processing.
     */
    private static void resolveMGs(
            Map<String, List<String>> mgMapping,
            Map<String, Set<Long>> result,
            Set<Long> probeClaimedSet,
            boolean[] completeHolder) {

        // First pass: collect ALL mapped MG HAIDs so we can pre-fetch ancestry
        Set<Long> allMappedMgHaids = new HashSet<>();
        // Ids are parsed here only to collect HAIDs for the ancestry lookup; bad ids are skipped
        // silently and reported in the second pass.
        for (List<String> mgIds : mgMapping.values()) {
            if (mgIds == null) continue;
            for (String id : mgIds) {
                try { allMappedMgHaids.add(Long.parseLong(id)); } catch (NumberFormatException e) { /* logged in second pass */ }
            }
        }

        // Pre-fetch ancestry for all mapped MGs before conflict resolution
        Map<Long, Set<Long>> ancestorMap = buildAncestryMap(allMappedMgHaids, completeHolder);

        // resourceId → assigned customerId
        Map<Long, String> resourceToCustomer = new HashMap<>();
        // resourceId → mgHaid that assigned it
        Map<Long, Long> resourceToMgHaid = new HashMap<>();

        // Second pass: expand MGs to resources and resolve conflicts
        for (Map.Entry<String, List<String>> entry : mgMapping.entrySet()) {
            String customerId = entry.getKey();
            List<String> mgIds = entry.getValue();
            if (mgIds == null) continue;

            for (String mgIdStr : mgIds) {
                try {
                    long mgHaid = Long.parseLong(mgIdStr);
                    // Returns a new set on each call, so removing probe-claimed ids below does not
                    // affect any cache.
                    Set<Long> mgResources = expandMGToLeafResources(mgHaid, completeHolder);

                    // Exclude probe-claimed resources (probe takes priority in mixed mode)
                    mgResources.removeAll(probeClaimedSet);

                    for (long resId : mgResources) {
                        // Conflicts are resolved one pair at a time against the current winner, so
                        // the outcome can depend on the order of the mapping entries.
                        if (!resourceToCustomer.containsKey(resId)) {
                            // First assignment — no conflict
                            resourceToCustomer.put(resId, customerId);
                            resourceToMgHaid.put(resId, mgHaid);
                        } else {
                            long existingHaid = resourceToMgHaid.get(resId);
                            String existingCustomer = resourceToCustomer.get(resId);

                            // Ancestors here hold only other mapped groups, so a relation through
                            // an unmapped group still counts because the full ancestor chain is
                            // fetched before filtering.
                            Set<Long> existingAncestors = ancestorMap.getOrDefault(existingHaid, Collections.emptySet());
                            Set<Long> newAncestors = ancestorMap.getOrDefault(mgHaid, Collections.emptySet());

                            boolean newIsAncestorOfExisting = existingAncestors.contains(mgHaid);
                            boolean existingIsAncestorOfNew = newAncestors.contains(existingHaid);

                            if (newIsAncestorOfExisting) {
                                // New MG is parent of existing → parent wins
                                AMLog.logCiSync("CustomerResourceResolver :: MG conflict (parent wins) | Resource "
                                        + resId + " | Parent MG " + mgHaid + " (customer " + customerId
                                        + ") overrides child MG " + existingHaid + " (customer " + existingCustomer + ")");
                                resourceToCustomer.put(resId, customerId);
                                resourceToMgHaid.put(resId, mgHaid);
                            } else if (existingIsAncestorOfNew) {
                                // Existing MG is parent of new → parent already wins
                                AMLog.logCiSync("CustomerResourceResolver :: MG conflict (parent wins) | Resource "
                                        + resId + " | Parent MG " + existingHaid + " (customer " + existingCustomer
                                        + ") retains over child MG " + mgHaid + " (customer " + customerId + ")");
                                // keep existing
                            } else {
                                // Unrelated — lowest HAID wins
                                if (mgHaid < existingHaid) {
                                    AMLog.logCiSync("CustomerResourceResolver :: MG conflict (lowest HAID) | Resource "
                                            + resId + " in MG " + existingHaid + " (customer " + existingCustomer
                                            + ") and MG " + mgHaid + " (customer " + customerId
                                            + "). Assigned to " + customerId + " via MG " + mgHaid);
                                    resourceToCustomer.put(resId, customerId);
                                    resourceToMgHaid.put(resId, mgHaid);
                                } else {
                                    AMLog.logCiSync("CustomerResourceResolver :: MG conflict (lowest HAID) | Resource "
                                            + resId + " in MG " + mgHaid + " (customer " + customerId
                                            + ") and MG " + existingHaid + " (customer " + existingCustomer
                                            + "). Assigned to " + existingCustomer + " via MG " + existingHaid);
                                    // keep existing (lower HAID)
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    LOGGER.log(Level.WARNING, "Invalid MG HAID: {0}", mgIdStr);
                }
            }
        }

        // Convert resourceToCustomer inverse map back into result
        for (Map.Entry<Long, String> entry : resourceToCustomer.entrySet()) {
            // Customers whose groups lost every resource to conflicts or probes get no entry here,
            // unless a probe mapping already created one.
            result.computeIfAbsent(entry.getValue(), k -> new HashSet<>()).add(entry.getKey());
        }
    }

    /**
     * Expand a monitor group to all leaf (direct) monitor resource IDs.
     * Uses the cached group hierarchy.
     */
    private static Set<Long> expandMGToLeafResources(long mgHaid, boolean[] completeHolder) {
        Set<Long> resources = new HashSet<>();
        try {
            MOCacheProvider cache = MOCacheProvider.getInstance();
            // Copied into a new set so adding the group itself does not change the set returned by
            // the cache.
            Set<Long> groups = new HashSet<>(cache.getAllDescendantGroupIds(mgHaid));
            groups.add(mgHaid);
            for (long groupId : groups) {
                for (long monitorId : cache.getDirectMonitorIds(groupId)) {
                    resources.add(monitorId);
                }
            }
        } catch (Exception e) {
            // On error, monitors already collected are still returned, so the group may be only
            // partly expanded.
            completeHolder[0] = false;
            AMLog.logCiSync("CustomerResourceResolver :: Exception expanding MG " + mgHaid + ": " + e.getMessage());
        }
        return resources;
    }

    /**
     * Query the DB for eligible monitor resources.
     * If startRange and endRange are both non-null, filter by (startRange, endRange].
     */
    private static Set<Long> queryEligibleResources(Long startRange, Long endRange, boolean[] completeHolder) {
        boolean ranged = (startRange != null && endRange != null);
        Set<Long> resources = new HashSet<>();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Excludes template and dummy types and group rows, so only monitor resources count as
            // eligible.
            StringBuilder sql = new StringBuilder(
                    "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE NOT LIKE '%TEMPLATE%' AND TYPE NOT LIKE 'DUMMY' AND DESCRIPTION NOT LIKE 'Group of%'");
            if (ranged) {
                // The lower bound is exclusive and the upper bound is inclusive, matching the
                // half-open range built by resolveProbes.
                sql.append(" AND RESOURCEID > ? AND RESOURCEID <= ?");
            } else {
                // Without a range, ids of 10 or lower are always left out of the all-monitors set.
                sql.append(" AND RESOURCEID > 10");
            }

            ps = AMConnectionPool.getPreparedStatement(sql.toString());
            if (ranged) {
                ps.setLong(1, startRange);
                ps.setLong(2, endRange);
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                resources.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            completeHolder[0] = false;
            String scope = ranged ? " in range [" + startRange + ", " + endRange + "]" : "";
            AMLog.logCiSync("CustomerResourceResolver :: Exception querying eligible resources" + scope + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resources;
    }

    /**
     * Build ancestry map: for each mapped MG HAID, get its ancestors that are also mapped.
     * Uses the cached group hierarchy.
     */
    private static Map<Long, Set<Long>> buildAncestryMap(Set<Long> mappedMgHaids, boolean[] completeHolder) {
        Map<Long, Set<Long>> ancestorMap = new HashMap<>();
        for (long mgHaid : mappedMgHaids) {
            // getAncestorMGs returns a new set, so retainAll below only trims this copy.
            Set<Long> allAncestors = getAncestorMGs(mgHaid, completeHolder);
            // Only keep ancestors that are also in the mapped set
            allAncestors.retainAll(mappedMgHaids);
            ancestorMap.put(mgHaid, allAncestors);
        }
        return ancestorMap;
    }

    /**
     * Get all ancestor MG HAIDs for a given group HAID (parent, grandparent, etc.)
     * Uses the cached group hierarchy.
     */
    private static Set<Long> getAncestorMGs(long mgHaid, boolean[] completeHolder) {
        try {
            return new HashSet<>(MOCacheProvider.getInstance().getAllAncestorGroupIds(mgHaid));
        } catch (Exception e) {
            completeHolder[0] = false;
            AMLog.logCiSync("CustomerResourceResolver :: Error getting ancestors for MG " + mgHaid + ": " + e.getMessage());
            return new HashSet<>();
        }
    }

    /**
     * Invert customer→resources map to resource→customer.
     */
    private static Map<Long, String> buildInverseMap(Map<String, Set<Long>> forwardMap) {
        // The forward map gives each resource to at most one customer only when monitor groups are
        // used; in probe mode a resource under two customers goes to whichever comes last.
        Map<Long, String> inverse = new HashMap<>();
        for (Map.Entry<String, Set<Long>> entry : forwardMap.entrySet()) {
            for (Long resId : entry.getValue()) {
                inverse.put(resId, entry.getKey());
            }
        }
        return inverse;
    }
}
