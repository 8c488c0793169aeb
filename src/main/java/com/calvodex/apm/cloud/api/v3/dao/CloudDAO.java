/*
 * Builds VPC, subnet and ENI hierarchies from the discovery tables, and serves cloud service and
 * provider data from a JSON config file. The two hierarchy methods validate the table names and
 * insert them into SQL text, bind the resource id, and walk the result rows. They log failures and
 * return whatever they have built so far. getCloudServices, getCloudProviders and
 * isCloudProviderType all read the config through cachedCloudServicesConfig, which parses the file
 * once under the class lock. getCloudProviders also caches a provider list derived from that map.
 * clearCloudProvidersCache nulls both caches under the same lock, so the next lookup rereads the
 * file.
 */
package com.calvodex.apm.cloud.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvodex.apm.cloud.api.v3.util.CloudAPIUtility;

import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Cloud Monitor data access.
 *
 * <p>Cloud service config comes from a JSON file. ARGS come from AM_ARGS_{type}. Assets (VPC/Subnet/ENI)
 * come from the discovery tables, linked through AM_PARENTCHILDMAPPER.</p>
 */
public final class CloudDAO {

    // Provider list built once from the JSON config; every caller shares the same immutable snapshot.
    private static volatile List<Map<String,String>> cloudProvidersCache;

    // Parsed JSON config, loaded on demand under the class lock and shared by all consumers.
    // clearCloudProvidersCache() nulls it so the next lookup reloads it.
    private static volatile Map<String, Object> cloudServicesConfigCache;

    /**
     * Fills a two-element array: index 0 is the nested hierarchy map and index 1 is the VPC
     * resource-id map, both filled by CloudAPIUtility.processAwsAccountRow from the joined rows.
     * Callers get the array even on failure, with empty or partly filled maps.
     */
    public static Object[] getAwsAccountHierarchy(final long amazonResourceId, final String vpcMonitorTypeId,
            final String subnetTable, final String eniTable) {
        final Map<String, Map<String, Map<String, List<String>>>> hierarchy = new LinkedHashMap<>();
        final Map<String, Long> vpcResourceIds = new HashMap<>();
        // The array holds the same map objects that are filled later, so rows added after this
        // line are visible through result.
        final Object[] result = { hierarchy, vpcResourceIds };

        // Table names and the type id cannot be bound as parameters, so each is checked first. A
        // null return means the value was rejected, and no query is run.
        final String safeVpcTypeId = AMSecurityUtil.matchTableNamePattern(vpcMonitorTypeId);
        final String safeSubnetTable = AMSecurityUtil.matchTableNamePattern(subnetTable);
        final String safeEniTable = AMSecurityUtil.matchTableNamePattern(eniTable);
        if (safeVpcTypeId == null || safeSubnetTable == null || safeEniTable == null) {
            AMLog.logCloudMonitorDebug("CloudDAO::getAwsAccountHierarchy()::SQL identifier validation failed");
            return result;
        }

        // MessageFormat turns the doubled quotes into one literal quote. The subnet and ENI tables
        // appear twice: once for the join and once for the MAX(collectiontime) subquery that keeps
        // only each resource's latest row. The LEFT JOINs keep VPCs without subnets and subnets
        // without ENIs, with null columns.
        final String query = MessageFormat.format(
            "SELECT args.\"REGION\" AS region, "
                + "vpc.resourcename AS vpcid, vpc.displayname AS vpcname, vpc.resourceid AS vpcresourceid, "
                + "subnet.\"SubnetID\" AS subnetid, subnet.\"SubnetName\" AS subnetname, "
                + "eni.\"ENIID\" AS eniid, eni.\"ENIName\" AS eniname "
                + "FROM AM_PARENTCHILDMAPPER p1 "
                + "JOIN AM_MANAGEDOBJECT vpc ON vpc.resourceid = p1.childid AND vpc.type = ''AmazonVPC'' "
                + "JOIN AM_ARGS_{0} args ON args.resourceid = vpc.resourceid "
                + "LEFT JOIN AM_PARENTCHILDMAPPER p2 ON p2.parentid = vpc.resourceid "
                + "LEFT JOIN {1} subnet ON subnet.resourceid = p2.childid "
                + "AND subnet.collectiontime = (SELECT MAX(s2.collectiontime) FROM {2} s2 WHERE s2.resourceid = subnet.resourceid) "
                + "LEFT JOIN {3} eni ON eni.\"ENISubnetID\" = subnet.\"SubnetID\" "
                + "AND eni.collectiontime = (SELECT MAX(e2.collectiontime) FROM {4} e2 WHERE e2.resourceid = eni.resourceid) "
                + "WHERE p1.parentid = ? "
                + "ORDER BY region, vpcid, vpcname, subnetid, subnetname, eniid, eniname",
            safeVpcTypeId, safeSubnetTable, safeSubnetTable, safeEniTable, safeEniTable);

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // A null statement is logged and returns the empty result; the finally block still
            // runs close on the null handles.
            if (ps == null) {
                AMLog.logCloudMonitorDebug("CloudDAO::getAwsAccountHierarchy()::Failed to get PreparedStatement");
                return result;
            }
            ps.setLong(1, amazonResourceId);
            rs = AMConnectionPool.executeQuery(ps);
            CloudAPIUtility.processAwsAccountRow(rs, hierarchy, vpcResourceIds);
        } catch (final Exception e) {
            AMLog.logCloudMonitorDebug(
                "CloudDAO::getAwsAccountHierarchy()::resourceId=" + amazonResourceId + "::Error: " + e.getMessage());
        } finally {
            // Runs on every exit after the try starts, including the early return, so the pooled
            // statement is released.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    /**
     * Returns subnet display keys mapped to lists of ENI display keys, in the insertion order
     * produced by ORDER BY subnetname, eniname.
     */
    public static Map<String, List<String>> getVpcHierarchy(final long vpcResourceId,
            final String subnetTable, final String eniTable) {
        final Map<String, List<String>> hierarchy = new LinkedHashMap<>();
        final String safeSubnetTable = AMSecurityUtil.matchTableNamePattern(subnetTable);
        final String safeEniTable = AMSecurityUtil.matchTableNamePattern(eniTable);
        if (safeSubnetTable == null || safeEniTable == null) {
            AMLog.logCloudMonitorDebug("CloudDAO::getVpcHierarchy()::SQL identifier validation failed");
            return hierarchy;
        }

        // Subnet ID mapped to the key chosen on its first row, so later rows for the same subnet
        // reuse that key.
        final Map<String, String> subnetIdToKeyMap = new HashMap<>();
        // ENI ID -> display key already chosen, so the same ENI keeps one key across rows.
        final Map<String, String> eniIdToKeyMap = new HashMap<>();
        // Same latest-row subqueries as the account query; the parent VPC id is the only bound
        // value.
        final String query = MessageFormat.format(
            "SELECT subnet.\"SubnetID\" AS subnetid, subnet.\"SubnetName\" AS subnetname, "
                + "eni.\"ENIID\" AS eniid, eni.\"ENIName\" AS eniname "
                + "FROM AM_PARENTCHILDMAPPER p "
                + "LEFT JOIN {0} subnet ON subnet.resourceid = p.childid "
                + "AND subnet.collectiontime = (SELECT MAX(s2.collectiontime) FROM {1} s2 WHERE s2.resourceid = subnet.resourceid) "
                + "LEFT JOIN {2} eni ON eni.\"ENISubnetID\" = subnet.\"SubnetID\" "
                + "AND eni.collectiontime = (SELECT MAX(e2.collectiontime) FROM {3} e2 WHERE e2.resourceid = eni.resourceid) "
                + "WHERE p.parentid = ? "
                + "ORDER BY subnetname, eniname",
            safeSubnetTable, safeSubnetTable, safeEniTable, safeEniTable);

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            if (ps == null) {
                AMLog.logCloudMonitorDebug("CloudDAO::getVpcHierarchy()::Failed to get PreparedStatement");
                return hierarchy;
            }
            ps.setLong(1, vpcResourceId);
            rs = AMConnectionPool.executeQuery(ps);
            // The null guard ends the loop quietly if executeQuery yields no result set.
            while (rs != null && rs.next()) {
                // Per-row catch: a bad row is logged and skipped, and the remaining rows are still
                // read.
                try {
                    final String subnetId = rs.getString("subnetid");
                    // Mapper rows with no matching subnet come back with a null subnetid from the
                    // LEFT JOIN and add nothing.
                    if (StringUtils.isBlank(subnetId)) {
                        continue;
                    }
                    final String subnetName = rs.getString("subnetname");
                    // Runs once per subnet ID, before this subnet's own entry exists, so
                    // containsKey sees only earlier subnets. A blank name gives the ID. A name
                    // already taken by an earlier subnet gives "name (id)": subnet-b named "web"
                    // after subnet-a "web" becomes "web (subnet-b)". A name equal to its own ID is
                    // used as is.
                    final String subnetKey = subnetIdToKeyMap.computeIfAbsent(subnetId, id -> {
                        if (StringUtils.isBlank(subnetName)) {
                            return id;
                        }
                        if (hierarchy.containsKey(subnetName) && !subnetName.equals(id)) {
                            return subnetName + " (" + id + ")";
                        }
                        return subnetName;
                    });
                    // The list is shared with the map, so ENIs added below land directly in the
                    // hierarchy.
                    final List<String> eniList = hierarchy.computeIfAbsent(subnetKey, k -> new ArrayList<>());

                    final String eniId = rs.getString("eniid");
                    if (StringUtils.isNotBlank(eniId)) {
                        final String eniName = rs.getString("eniname");
                        final String eniKey;
                        // A blank name, or a name matching the ID ignoring case, gives the ID. An
                        // ENI seen before keeps its earlier key. A name already in this subnet's
                        // list gives "name (id)": eni-2 named "db" after eni-1 "db" becomes "db
                        // (eni-2)". The same name in different subnets stays plain.
                        if (StringUtils.isBlank(eniName) || eniName.equalsIgnoreCase(eniId)) {
                            eniKey = eniId;
                        } else if (eniIdToKeyMap.containsKey(eniId)) {
                            eniKey = eniIdToKeyMap.get(eniId);
                        } else if (eniList.contains(eniName)) {
                            eniKey = eniName + " (" + eniId + ")";
                        } else {
                            eniKey = eniName;
                        }
                        // Records the key on every row, so a repeat of this ENI reuses it through
                        // the containsKey branch.
                        eniIdToKeyMap.put(eniId, eniKey);
                        // The same ENI key can come on several rows, for example through several
                        // matching subnet rows, so it is added only once.
                        if (!eniList.contains(eniKey)) {
                            eniList.add(eniKey);
                        }
                    }
                } catch (final Exception rowEx) {
                    AMLog.logCloudMonitorDebug(
                        "CloudDAO::getVpcHierarchy()::resourceId=" + vpcResourceId + "::Error processing row: " + rowEx.getMessage());
                }
            }
        } catch (final Exception e) {
            AMLog.logCloudMonitorDebug(
                "CloudDAO::getVpcHierarchy()::resourceId=" + vpcResourceId + "::Error: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return hierarchy;
    }

    /**
     * Returns a provider's service config from the supported-cloud-services.json file, with display
     * names resolved for {@code user}. A null/blank or unknown type returns null.
     */
    public static Object getCloudServices(final String cloudType, final String user) {
        // Lookup is by exact key in the parsed config; the key is not trimmed or case-folded.
        if (StringUtils.isBlank(cloudType)) {
            return null;
        }
        final Map<String, Object> allServices = cachedCloudServicesConfig();
        if (allServices == null) {
            return null;
        }

        final Object services = allServices.get(cloudType);
        if (services == null) {
            AMLog.logCloudMonitorDebug("CloudDAO::getCloudServices()::No services found for: " + cloudType);
            return null;
        }
        // Only the matched provider's value is passed on; the cached config map is not replaced.
        return CloudAPIUtility.resolveDisplayNames(services, user);
    }

    /**
     * Provider list derived from supported-cloud-services.json. A provider qualifies when its entry
     * carries a non-blank monitorType.
     *
     * <p>Result is built once (lazy, synchronized) as an immutable snapshot; per-entry
     * isolation means a broken entry is skipped without losing the rest. Cleared via
     * {@link #clearCloudProvidersCache()}.</p>
     */
    public static List<Map<String, String>> getCloudProviders() {
        // Fast path — snapshot already built; volatile read is enough, no lock taken.
        final List<Map<String, String>> cached = cloudProvidersCache;
        if (cached != null) {
            return cached;
        }
        synchronized (CloudDAO.class) {
            if (cloudProvidersCache != null) { // lost the build race to a prior caller
                return cloudProvidersCache;
            }
            try {
                // Calling this while holding the class lock is fine, because the same lock is
                // taken again reentrantly inside.
                final Map<String, Object> allServices = cachedCloudServicesConfig();
                if (allServices == null) {
                    // Returns without caching, so a later call retries once the config file loads.
                    return Collections.emptyList();
                }
                final List<Map<String, String>> providers = new ArrayList<>();
                for (final Map.Entry<String, Object> entry : allServices.entrySet()) {
                    try {
                        // Only object-valued entries can be providers; other JSON values are
                        // skipped.
                        if (!(entry.getValue() instanceof Map)) {
                            continue;
                        }
                        @SuppressWarnings("unchecked")
                        final Map<String, Object> config = (Map<String, Object>) entry.getValue();
                        final Object monitorType = config.get("monitorType");
                        // Gson parses untyped JSON numbers as Double, so a numeric monitorType
                        // such as 5 becomes "5.0" here.
                        if (monitorType == null || StringUtils.isBlank(String.valueOf(monitorType))) {
                            continue;
                        }
                        final Object displayName = config.get("displayName");
                        final Map<String, String> provider = new LinkedHashMap<>();
                        provider.put("key", entry.getKey());
                        provider.put("monitorType", String.valueOf(monitorType));
                        // When displayName is absent, the monitorType string is shown instead.
                        provider.put("displayName",
                            displayName != null ? String.valueOf(displayName) : String.valueOf(monitorType));
                        providers.add(Collections.unmodifiableMap(provider));
                    } catch (final Exception entryEx) { // skip only the bad entry
                        AMLog.logCloudMonitorDebug("CloudDAO::getCloudProviders()::provider=" + entry.getKey()
                            + "::Error processing provider: " + entryEx.getMessage());
                    }
                }
                // Set while holding the lock; the volatile write lets fast-path readers see the
                // finished list. Both list and entries are unmodifiable, because every caller
                // shares them.
                cloudProvidersCache = Collections.unmodifiableList(providers);
                AMLog.logCloudMonitorDebug("CloudDAO::getCloudProviders()::Loaded " + providers.size()
                    + " provider(s) from supported-cloud-services.json into the cache");
                return cloudProvidersCache;
            } catch (final Exception e) {
                AMLog.logCloudMonitorDebug("CloudDAO::getCloudProviders()::Failed: " + e.getMessage());
                // A failure is not cached, so the next call rebuilds.
                return Collections.emptyList();
            }
        }
    }

    /**
     * Drops both caches — the provider list and the parsed JSON — so the next lookup
     * re-reads the config file.
     */
    public static void clearCloudProvidersCache() {
        // Nulling both fields under the class lock means a build in progress finishes first, and
        // the next lookup reloads the file before rebuilding the list.
        synchronized (CloudDAO.class) {
            cloudProvidersCache = null;
            cloudServicesConfigCache = null;
        }
        AMLog.logCloudMonitorDebug("CloudDAO::clearCloudProvidersCache()::Provider and config caches cleared");
    }

    /**
     * Membership check against the monitor types from {@link #getCloudProviders()}. Returns true only when
     * {@code monitorType}, trimmed, matches a provider's {@code monitorType} exactly (case-sensitive).
     * Null/blank/unknown values return false.
     */
    public static boolean isCloudProviderType(final String monitorType) {
        if (StringUtils.isBlank(monitorType)) {
            return false;
        }
        // Only the argument is trimmed; config values are compared as stored, so one with
        // surrounding spaces does not match.
        final String type = monitorType.trim();
        // This may trigger the lazy provider build and the file read on the first call.
        for (final Map<String, String> provider : getCloudProviders()) {
            if (type.equals(provider.get("monitorType"))) {
                return true;
            }
        }
        return false;
    }

    /** Parse-once cache for the config JSON; a failed load leaves it empty so the next call retries. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> cachedCloudServicesConfig() {
        // Double-checked read: the volatile field avoids the lock once loaded, and the second
        // check inside the lock stops two threads from parsing the file twice.
        final Map<String, Object> cached = cloudServicesConfigCache;
        if (cached != null) {
            return cached;
        }
        synchronized (CloudDAO.class) {
            if (cloudServicesConfigCache == null) {
                // A null from the loader leaves the field null, so each later call tries the load
                // again.
                cloudServicesConfigCache = loadCloudServicesConfig();
            }
            return cloudServicesConfigCache;
        }
    }

    /**
     * Reads supported-cloud-services.json from the secure config folder via a Gson TypeToken.
     * On failure it logs and returns null instead of throwing into the caller.
     */
    private static Map<String, Object> loadCloudServicesConfig() {
        try {
            // The file name is resolved inside the cloud configurations folder rather than taken
            // from the caller.
            final File configFile = AMSecurityUtil.getSecureFile(
                AMSecurityUtil.AMFolders.CLOUD_CONFIGURATIONS_FOLDER, "supported-cloud-services.json");
            // try-with-resources closes the reader even when parsing throws; the exception is then
            // caught below.
            try (final FileReader reader = new FileReader(configFile)) {
                // The anonymous TypeToken subclass keeps the generic map type for Gson.
                // LinkedHashMap keeps the file's key order, which sets the order of
                // getCloudProviders.
                return new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            }
        } catch (final Exception e) {
            // Missing files, I/O errors and malformed JSON all end here as a logged null.
            AMLog.logCloudMonitorDebug("CloudDAO::loadCloudServicesConfig()::Failed: " + e.getMessage());
            return null;
        }
    }
}
