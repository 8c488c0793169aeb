package com.me.apm.cmdb;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * RelationshipTypeMapper
 *
 * <p>Provides a central, dynamic mapping between APM (applications_manager) relationship type names
 * and ITSM (ServiceNow / HelpDesk) CMDB relationship type names.</p>
 *
 * <h3>Design principles</h3>
 * <ul>
 *   <li><b>APM ↔ ITSM</b> — Source relationship type names are APM's human-readable names
 *       (e.g. {@code "Contained by"}). The target is the corresponding ITSM
 *       CMDB relationship type display name.</li>
 *   <li><b>Single source of truth</b> — One {@link #getInstance() INSTANCE} shared for both
 *       the relationship name mapping and the ServiceNow cmdb_rel_type sys_id catalog.</li>
 *   <li><b>Dynamic caching</b> — Mapping is loaded from the ITSM API on startup; if that fails,
 *       fallback mappings are used and the API is retried periodically. The ServiceNow catalog
 *       is refreshed every 6 hours once loaded.</li>
 * </ul>
 *
 * <h3>Cache lifecycle</h3>
 * <ol>
 *   <li>Cache is loaded once on class initialisation from
 *       {@link APMHelpDeskUtil#getRelationshipTypeMapping()}.</li>
 *   <li>Every lookup that finds an empty cache triggers a lazy reload attempt.</li>
 *   <li>After a fallback load, a scheduled task retries the API every 15 minutes until it
 *       succeeds.</li>
 * </ol>
 *
 * <p>The default returned when no mapping is found is {@code "Connected to"}.</p>
 */
public class RelationshipTypeMapper {

    private static final long  REFRESH_INTERVAL_MINUTES = 15L;

    // Delay before the first API retry after a fallback load.
    private static final long  INITIAL_DELAY_MINUTES    = 5L;

    // APM display name (e.g. "Contained by") → ITSM display name (e.g. "Connected to").
    private static final Map<String, String> RELATIONSHIP_NAME_MAPPING
            = new ConcurrentHashMap<>();

    // Holds the scheduled refresh task. volatile ensures visibility to the scheduler thread
    // after the ScheduledFuture is returned from scheduleAtFixedRate; the self-cancel path
    // in scheduleRefreshAfterFallback() also reads this field.
    private volatile ScheduledFuture<?> refreshTask;

    private static final long SERVICENOW_REFRESH_INTERVAL_HOURS = 6L;
    private static final long SERVICENOW_INITIAL_DELAY_HOURS = 6L;
    private static final long SERVICENOW_RETRY_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Static so the catalog is shared; stays null until a load returns a non-empty catalog, and
     * later failed or empty refreshes keep the previous one.
     */
    private static volatile ServiceNowRelationshipTypeCatalog serviceNowCatalog;
    private static volatile long serviceNowLastLoadAttempt = 0L;
    private static final Object SERVICENOW_LOAD_LOCK = new Object();

    private static final AtomicBoolean SERVICENOW_REFRESH_STARTED = new AtomicBoolean(false);

    private static final ScheduledExecutorService SERVICENOW_REFRESH_SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "ServiceNow_RelType_Catalog_Refresh");
                t.setDaemon(true);
                return t;
            });

    /**
     * Declared after the static scheduler and map fields so they are initialised before the
     * constructor runs initializeCache.
     */
    private static final RelationshipTypeMapper INSTANCE = new RelationshipTypeMapper();

    /**
     * @return The shared mapper instance
     */
    public static RelationshipTypeMapper getInstance() {
        return INSTANCE;
    }

    private RelationshipTypeMapper() {
        initializeCache();
    }

    // ==================== Core mapping ====================

    /**
     * Resolves an APM relationship type name to its ITSM equivalent.
     *
     * <p>Uses a two-level lookup strategy:</p>
     * <ol>
     *   <li><b>Cache hit:</b> If the APM name is present in {@link #RELATIONSHIP_NAME_MAPPING},
     *       returns the mapped ITSM name.</li>
     *   <li><b>Cache miss / empty cache:</b> If the cache is empty, triggers a lazy reload from
     *       the API (or fallback mappings). If the mapping remains absent, returns
     *       {@code "Connected to"} as the nearest equivalent generic relationship.</li>
     * </ol>
     *
     * @param apmRelName the APM relationship type name (target of the relationship)
     * @return the ITSM (ServiceNow / HelpDesk) CMDB relationship type / NEVER {@code null}
     */
    public String getITSMRelationshipName(final String apmRelName) {
        final String normalized  = normalize(apmRelName);
        String mappedName = RELATIONSHIP_NAME_MAPPING.get(normalized);

        // Edge case: cache is totally empty (e.g., initial load failed)
        if (mappedName == null && RELATIONSHIP_NAME_MAPPING.isEmpty()) {
            AMLog.logCiSync("RelationshipTypeMapper.getITSMRelationshipName() - Cache is empty, reloading from API or fallback mappings.");
            if (!reloadFromAPI()) {
                AMLog.logCiSync("RelationshipTypeMapper.getITSMRelationshipName() - ITSM API unavailable, loading fallback mappings.");
                loadFallbackMappings();
                // Each such call creates another retry executor, so repeated empty-cache lookups
                // can start several retry tasks.
                scheduleRefreshAfterFallback();
            }
            mappedName = RELATIONSHIP_NAME_MAPPING.get(normalized);
        }

        // "Connected to" is the fixed default, so the result is never null even for a null or
        // blank name.
        return mappedName != null ? mappedName : "Connected to";
    }

    // ==================== Cache management ====================

    /**
     * Loads the mapping on startup: first tries the ITSM API; if the API is unavailable, loads
     * predefined mappings and schedules a retry of the API.
     */
    private void initializeCache() {
        if (!reloadFromAPI()) {
            AMLog.logCiSync("RelationshipTypeMapper.initializeCache() - ITSM API unavailable, loading fallback mappings.");
            loadFallbackMappings();
            scheduleRefreshAfterFallback();
        }
    }

    /**
     * Fetches the APM-name → ITSM-display-name mapping from ITSM API and stores it in
     * {@link #RELATIONSHIP_NAME_MAPPING} on success. On failure, retains the previous mapping.
     */
    private boolean reloadFromAPI() {
        try {
            final Map<String, String> latestMap =
                    APMHelpDeskUtil.getRelationshipTypeMapping();
            if (latestMap == null || latestMap.isEmpty()) {
                return false;
            }
            // Clear then putAll is not atomic; a concurrent lookup can briefly see an empty or
            // partial map and take the reload path.
            RELATIONSHIP_NAME_MAPPING.clear();
            RELATIONSHIP_NAME_MAPPING.putAll(latestMap);
            AMLog.logCiSync("RelationshipTypeMapper.reloadFromAPI() - Successfully updated cache from ITSM API. Size: " + RELATIONSHIP_NAME_MAPPING.size());
            return true;
        } catch (final Exception e) {
            AMLog.logCiSync(
                "RelationshipTypeMapper.reloadFromAPI() - Failed to reload from ITSM API: "
                + e.getMessage());
            return false;
        }
    }

    /**
     * Loads predefined mappings from ITOMRelationshipType enum as a fallback when API is unavailable.
     */
    private void loadFallbackMappings() {
        for (RDBConstants.ITOMRelationshipType type : RDBConstants.ITOMRelationshipType.values()) {
            String apmName = type.getDisplayName();
            // With SDP OD configured the APM name maps to itself; otherwise names are translated,
            // e.g. "Contained by" becomes "Member of".
            String sdpName = SDPODIntegConfig.getInstance().isSdpOdConfigured() ? type.getDisplayName() : getDefaultSDPMapping(apmName);
            RELATIONSHIP_NAME_MAPPING.put(apmName, sdpName);
        }
        AMLog.logCiSync("RelationshipTypeMapper.loadFallbackMappings() - Loaded fallback mappings. Size: " + RELATIONSHIP_NAME_MAPPING.size());
    }

    private String getDefaultSDPMapping(String apmName) {
        return switch (apmName) {
            case "Contained by" -> "Member of";
            case "Depended on by" -> "Used by";
            case "Clusters", "Clustered by" -> "Connected to";
            default -> apmName;
        };
    }
    /**
     * Resolves ServiceNow cmdb_rel_type sys_id for the APM relationship name, similar to
     * {@link #getITSMRelationshipName(String)}, but returning the ServiceNow sys_id when available.
     */
    public String getServiceNowRelationshipTypeSysId(final String apmRelName) {
        ServiceNowRelationshipTypeCatalog catalog = getServiceNowCatalog();
        // Null when ServiceNow is not configured or no catalog has loaded yet, unlike
        // getITSMRelationshipName, which never returns null.
        if (catalog == null) {
            return null;
        }
        String sysId = catalog.getSysId(normalize(apmRelName));
        // If no sys_id is found for the name, fall back to the "Connected to" sys_id.
        final String resolved = sysId != null ? sysId : catalog.getSysId(normalize("Connected to"));
        return resolved;
    }

    /**
     * Indicates whether the ServiceNow catalog is currently available (metadata was loaded).
     */
    public boolean isServiceNowCatalogAvailable() {
        return getServiceNowCatalog() != null;
    }

    /**
     * Returns ServiceNow {@code parent_descriptor.is_parent} value for an APM relationship name.
     * When the catalog cannot provide parent_descriptor, returns {@code null}.
     */
    public Boolean getServiceNowParentRole(final String apmRelName) {
        ServiceNowRelationshipTypeCatalog catalog = getServiceNowCatalog();
        return catalog == null
            ? null
            : catalog.isParentRole(normalize(apmRelName));
    }


    /**
     * Ensures {@link #serviceNowCatalog} is loaded. On the first load attempt, starts a periodic
     * refresh scheduler. If previous load attempt failed, throttle retries.
     */
    private ServiceNowRelationshipTypeCatalog getServiceNowCatalog() {
        ServiceNowRelationshipTypeCatalog catalog = serviceNowCatalog;
        if (catalog != null) {
            return catalog;
        }

        // Throttles retries to one per five minutes: a failed attempt at 10:00 means calls before
        // 10:05 return null without touching the API.
        if (System.currentTimeMillis() - serviceNowLastLoadAttempt <= SERVICENOW_RETRY_INTERVAL_MILLIS) {
            return catalog; // may be null
        }

        synchronized (SERVICENOW_LOAD_LOCK) {
            // Rechecked under the lock because another thread may have loaded the catalog while
            // this one waited.
            catalog = serviceNowCatalog;
            if (catalog != null) {
                return catalog;
            }

            if (System.currentTimeMillis() - serviceNowLastLoadAttempt > SERVICENOW_RETRY_INTERVAL_MILLIS) {
                refreshServiceNowCatalog();
                startServiceNowRefreshScheduler();
                catalog = serviceNowCatalog;
            }
            return catalog;
        }
    }

    private void refreshServiceNowCatalog() {

        // The attempt time is stamped before the configuration check, so an unconfigured
        // ServiceNow is also rechecked at most every five minutes.
        serviceNowLastLoadAttempt = System.currentTimeMillis();
        if (!ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
            return;
        }
        try {
            ServiceNowRelationshipTypeCatalog latest = APMHelpDeskUtil.getServiceNowRelationshipTypeCatalog();
            if (latest != null && !latest.isEmpty()) {
                serviceNowCatalog = latest;
                AMLog.logCiSync("RelationshipTypeMapper.refreshServiceNowCatalog() - Loaded ServiceNow relationship type catalog: " + latest);
            } else {
                AMLog.logCiSync("RelationshipTypeMapper.refreshServiceNowCatalog() - Empty fetch, keeping previous catalog.");
            }
        } catch (Exception e) {
            AMLog.logCiSync("RelationshipTypeMapper.refreshServiceNowCatalog() - Failed to load ServiceNow cmdb_rel_type catalog: " + e.getMessage());
        }
    }

    private void startServiceNowRefreshScheduler() {
        // compareAndSet keeps the six-hour refresh to a single scheduled task even though every
        // successful or failed load path calls this.
        if (SERVICENOW_REFRESH_STARTED.compareAndSet(false, true)) {
            SERVICENOW_REFRESH_SCHEDULER.scheduleAtFixedRate(() -> {
                try {
                    refreshServiceNowCatalog();
                } catch (Throwable t) {
                    AMLog.logCiSync("RelationshipTypeMapper - ServiceNow catalog refresh cycle failed: " + t);
                }
            }, SERVICENOW_INITIAL_DELAY_HOURS, SERVICENOW_REFRESH_INTERVAL_HOURS, TimeUnit.HOURS);

            AMLog.logCiSync("RelationshipTypeMapper - ServiceNow cmdb_rel_type catalog refresh scheduled every " + SERVICENOW_REFRESH_INTERVAL_HOURS + "h.");
        }
    }
    /**
     * Starts a dedicated scheduler after a fallback load so that the mapping is refreshed
     * once the ITSM API becomes available. The task cancels itself once
     * {@link #reloadFromAPI()} returns {@code true}.
     */
    private void scheduleRefreshAfterFallback() {
        // First retry after 5 minutes, then every 15; the executor thread is a daemon and the
        // executor is shut down after the task cancels.
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "RelType_Mapping_Refresh");
            t.setDaemon(true);
            return t;
        });
        refreshTask = executor
                .scheduleAtFixedRate(() -> {
                    AMLog.logCiSync("RelationshipTypeMapper.scheduleRefreshAfterFallback() - Attempting to refresh cache from ITSM API.");
                    if (reloadFromAPI()) {
                        AMLog.logCiSync("RelationshipTypeMapper.scheduleRefreshAfterFallback() - Successfully refreshed cache from ITSM API.");
                        // The task can run before refreshTask is assigned only if the delay were
                        // zero; with a 5-minute delay the field is set by then.
                        refreshTask.cancel(false);
                        executor.shutdown();
                    }
                }, INITIAL_DELAY_MINUTES, REFRESH_INTERVAL_MINUTES, TimeUnit.MINUTES);
    }

    // ==================== Utility ====================

    private String normalize(final String name) {
        // Null maps to an empty string and surrounding spaces are removed, so " Contained by "
        // matches "Contained by"; case is not folded.
        return name == null ? "" : name.trim();
    }

    /**
     * Snapshot of ServiceNow {@code cmdb_rel_type} metadata for APM relationship mapping.
     *
     * <p>This class always returns an <em>immutable</em> view for best-effort thread-safety.</p>
     */
    public static final class ServiceNowRelationshipTypeCatalog {
        private final Map<String, String> sysIdByDisplayName;
        private final Map<String, Boolean> parentRoleByDisplayName;

        public ServiceNowRelationshipTypeCatalog(final Map<String, String> sysIds, final Map<String, Boolean> parentRoles) {
            // Maps are copied then wrapped, so later changes to the caller's maps do not reach the
            // catalog; null arguments throw.
            this.sysIdByDisplayName = Collections.unmodifiableMap(new HashMap<>(sysIds));
            this.parentRoleByDisplayName = Collections.unmodifiableMap(new HashMap<>(parentRoles));
        }

        public String getSysId(final String apmDisplayName) {
            return sysIdByDisplayName.get(apmDisplayName);
        }

        public Boolean isParentRole(final String apmDisplayName) {
            return parentRoleByDisplayName.get(apmDisplayName);
        }

        public boolean isEmpty() {
            // Emptiness looks only at sys_ids; a catalog with parent roles but no sys_ids is
            // treated as empty and not stored.
            return sysIdByDisplayName.isEmpty();
        }

        @Override
        public String toString() {
            return "sysIds=" + sysIdByDisplayName.size() + ", parentRoles=" + parentRoleByDisplayName;
        }
    }
}
