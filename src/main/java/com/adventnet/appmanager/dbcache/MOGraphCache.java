package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MonitorTypesCache;
import com.me.apm.usermanagement.dao.APMUserManagementDao;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DirectedAcyclicGraph;

/**
 * MOGraphCache
 * 
 * A DAG-based cache for AppManager group-monitor relationship hierarchies that manages:
 * 1. Group hierarchy (parent-child relationships)
 * 2. Monitor assignments to groups
 * 3. Hierarchical MO resolution for users (efficient traversal)
 * 
 * Why directed acyclic graph?
 * 
 * This class maintains a Directed Acyclic Graph (DAG) using DefaultEdge which does not support parallel edges.
 * Guaranteeing cycle-free structure that's essential for our hierarchical group system
 * 
 */
public class MOGraphCache implements MOCacheProvider {

    // ================================================================================
    // Singleton Instance
    // ================================================================================

    private static volatile MOGraphCache instance;
    
    // ================================================================================
    // Instance Fields
    // ================================================================================
    
    private DirectedAcyclicGraph<MOResource, DefaultEdge> dag;
    
    private HashMap<Long, MOResource> groupLookup;
    
    private HashMap<Long, MOResource> monitorLookup;
    
    private final ConcurrentHashMap<Long, long[]> childMOCache;
    
    private final ReadWriteLock lock;
    
    private volatile boolean initialized;
    
    private volatile long lastLoadTimestamp;
    
    private volatile long lastInvalidationTimestamp;
    
    private static final String LOG_PREFIX = "MOGraphCache :: ";
    
    private static final int MAX_VERTICES = 100000;
    
    private static final int MAX_EDGES = 200000;
    
    /**
     * Configuration key for periodic reload interval (in minutes).
     * Set to 0 or empty to disable periodic reload.
     */
    public static final String RELOAD_INTERVAL_CONFIG_KEY = "am.mographcache.reload.interval.minutes";
    
    /** Timer for periodic full cache reload. Daemon thread - won't prevent JVM shutdown. */
    private Timer reloadTimer;
    
    /** Reload interval in minutes read from config. 0 = disabled. */
    private volatile long reloadIntervalMinutes = 0;
    
    // ================================================================================
    // Debug / Observation Flags
    // ================================================================================
    
    /**
     * When true, the next getResourceIdentity() call after a full reload from DB
     * will log estimated memory usage. Auto-resets to false after one use.
     */
    private volatile boolean logMemoryOnNextRead = false;
    
    // ================================================================================
    // Debounce
    // ================================================================================
    
    private static final long RELOAD_DEBOUNCE_MS = 5000;
    
    // ================================================================================
    // Constructors & Initialization
    // ================================================================================
    
    /**
     * Private constructor for singleton pattern.
     */
    private MOGraphCache() {
        this.dag = new DirectedAcyclicGraph<>(DefaultEdge.class);
        this.groupLookup = new HashMap<>();
        this.monitorLookup = new HashMap<>();
        this.childMOCache = new ConcurrentHashMap<>();
        this.lock = new ReentrantReadWriteLock();
        this.initialized = false;
    }
    
    /**
     * Gets the singleton instance of MOGraphCache.
     * Thread-safe double-checked locking.
     * 
     * @return MOGraphCache instance
     */
    public static MOGraphCache getInstance() {
        if (instance == null) {
            synchronized (MOGraphCache.class) {
                if (instance == null) {
                    instance = new MOGraphCache();
                }
            }
        }
        return instance;
    }
    
    /**
     * Ensures cache is initialized. Thread-safe lazy initialization.
     */
    @Override
    public void ensureInitialized() {
        if (!this.initialized) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "ensureInitialized() :: Cache not initialized, triggering reload()");
            // Second check inside the monitor so that only one thread performs the first load and
            // starts the timer; later callers see the volatile flag and skip the block.
            synchronized (this) {
                if (!this.initialized) {
                    reload();
                    // Start periodic reload timer after first initialization
                    startPeriodicReload();
                }
            }
        }
    }
    
    /**
     * Starts or restarts the periodic full-reload timer.
     * 
     * Reads the reload interval from database configuration:
     *   Config key: {@link #RELOAD_INTERVAL_CONFIG_KEY} (in minutes)
     * 
     */
    public void startPeriodicReload() {
        // Cancel existing timer if any
        stopPeriodicReload();
        
        // Read interval from configuration
        try {
            String configValue = DBUtil.getGlobalConfigValue(RELOAD_INTERVAL_CONFIG_KEY);
            if (configValue != null && !configValue.isEmpty()) {
                reloadIntervalMinutes = Long.parseLong(configValue.trim());
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "startPeriodicReload() :: Error reading config key="
                    + RELOAD_INTERVAL_CONFIG_KEY + " :: " + e.getMessage());
            reloadIntervalMinutes = 0;
        }
        
        // If interval is 0 or negative, periodic reload is disabled
        if (reloadIntervalMinutes <= 0) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "startPeriodicReload() :: Periodic reload DISABLED"
                    + " (key=" + RELOAD_INTERVAL_CONFIG_KEY + ", value=" + reloadIntervalMinutes + ")");
            return;
        }
        
        // Minutes to milliseconds, e.g. 15 -> 15 * 60 * 1000 = 900000 ms; the first run also waits
        // one full interval.
        long intervalMs = reloadIntervalMinutes * 60L * 1000L;
        
        // Daemon thread so it won't prevent JVM shutdown
        this.reloadTimer = new Timer("MOGraphCache-PeriodicReload", true);
        this.reloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    AMLog.logMOCacheDebug(LOG_PREFIX + "Periodic reload triggered"
                            + " (interval=" + reloadIntervalMinutes + " min)");
                    reload();
                } catch (Exception e) {
                    AMLog.logMOCacheDebug(LOG_PREFIX + "Periodic reload FAILED", e);
                }
            }
        }, intervalMs, intervalMs);
        
        AMLog.logMOCacheDebug(LOG_PREFIX + "startPeriodicReload() :: Scheduled every "
                + reloadIntervalMinutes + " minutes");
    }
    
    /**
     * Stops the periodic full-reload timer.
     * Called during shutdown or when reconfiguring.
     */
    public void stopPeriodicReload() {
        if (this.reloadTimer != null) {
            this.reloadTimer.cancel();
            this.reloadTimer = null;
            AMLog.logMOCacheDebug(LOG_PREFIX + "stopPeriodicReload() :: Timer cancelled");
        }
    }
    
    // ================================================================================
    // Core Reload Logic
    // ================================================================================
    
    /**
     * Full cache reload from database.
     * Builds temporary structures then swaps them in under write lock.
     */
    @Override
    public void reload() {
        long startTime = System.currentTimeMillis();
        
        // Debounce check
        if (this.initialized && (startTime - this.lastLoadTimestamp) < RELOAD_DEBOUNCE_MS) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "reload() :: Debounced -- last reload was "
                    + (startTime - this.lastLoadTimestamp) + "ms ago");
            return;
        }
        
        AMLog.logMOCacheDebug(LOG_PREFIX + "reload() :: Starting full cache reload");
        
        // Build into temp structures (not yet visible to readers)
        DirectedAcyclicGraph<MOResource, DefaultEdge> newDAG = new DirectedAcyclicGraph<>(DefaultEdge.class);
        HashMap<Long, MOResource> newGroupLookup = new HashMap<>();
        HashMap<Long, MOResource> newMonitorLookup = new HashMap<>();
        
        try {
            loadGroupsMonitorsAndRelationships(newDAG, newGroupLookup, newMonitorLookup);
            
            // Swap under write lock
            this.lock.writeLock().lock();
            try {
                this.dag = newDAG;
                this.groupLookup = newGroupLookup;
                this.monitorLookup = newMonitorLookup;
                // Child lists cached against the old graph are dropped in the same critical
                // section, so no reader pairs new group data with child lists loaded before the
                // swap.
                this.childMOCache.clear();
                this.lastLoadTimestamp = System.currentTimeMillis();
                // initialized is set only after a successful swap; if the load throws, the flag
                // stays as it was and ensureInitialized() will try again on the next call.
                this.initialized = true;
            } finally {
                this.lock.writeLock().unlock();
            }
            
            long elapsed = System.currentTimeMillis() - startTime;
            // Signal that the next getResourceIdentity() should log memory stats
            this.logMemoryOnNextRead = true;
            AMLog.logMOCacheDebug(LOG_PREFIX + "reload() :: Completed in " + elapsed + "ms. "
                    + "Groups=" + newGroupLookup.size() + ", Monitors=" + newMonitorLookup.size()
                    + ", DAGVertices=" + newDAG.vertexSet().size()
                    + ", DAGEdges=" + newDAG.edgeSet().size());
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "reload() :: Failed to reload cache", e);
        }
    }
    
    /**
     * Loads all groups, monitors, and their hierarchical relationships from database.
     * Populates the provided data structures directly.
     * 
     */
    private void loadGroupsMonitorsAndRelationships(DirectedAcyclicGraph<MOResource, DefaultEdge> dag,
                                                    HashMap<Long, MOResource> groupLookup,
                                                    HashMap<Long, MOResource> monitorLookup) {
        long startTime = System.currentTimeMillis();
        
        // SQL type filter subconditions -- only cache whitelisted entries
        // Filter on child type column so we only create vertices for whitelisted children.
        // Children (groups and monitors alike) must be in AM_ManagedResourceType.
        final String typeFilter = "TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType)";
        
        // ── Single query: all parent-child edges with node types ───────
        // Type info eliminates per-edge HashMap lookups in Java.
        // Inner join on child: only whitelisted children create edges.
        // Inner join on parent: parent MO must exist in AM_ManagedObject.
        String sql = "SELECT pcm.PARENTID, parentmo.TYPE AS PARENTTYPE, " +
                     "pcm.CHILDID, childmo.TYPE AS CHILDTYPE " +
                     "FROM AM_PARENTCHILDMAPPER pcm " +
                     "INNER JOIN AM_ManagedObject childmo " +
                     "ON childmo.RESOURCEID = pcm.CHILDID AND (childmo." + typeFilter + ") " +
                     "INNER JOIN AM_ManagedObject parentmo " +
                     "ON parentmo.RESOURCEID = pcm.PARENTID";
        
        ResultSet rs = null;
        int edgesAdded = 0;
        boolean vertexLimitLogged = false;
        boolean edgeLimitLogged = false;
        try {
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                long parentId = rs.getLong("PARENTID");
                String parentType = rs.getString("PARENTTYPE");
                long childId = rs.getLong("CHILDID");
                String childType = rs.getString("CHILDTYPE");
                
                // ── Resolve parent vertex ────────────────────────────
                boolean parentIsGroup = "HAI".equals(parentType);
                boolean childIsGroup = "HAI".equals(childType);
                MOResource parentVertex;
                if (parentIsGroup) {
                    parentVertex = groupLookup.get(parentId);
                    if (parentVertex == null) {
                        // Once 100000 vertices exist, any row needing a new vertex is skipped
                        // whole, including its edge; rows whose endpoints already exist still add
                        // edges.
                        if (dag.vertexSet().size() >= MAX_VERTICES) {
                            if (!vertexLimitLogged) {
                                AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Vertex limit reached (" + MAX_VERTICES + "), skipping remaining vertices");
                                vertexLimitLogged = true;
                            }
                            continue;
                        }
                        parentVertex = new MOResource(parentId, parentType);
                        dag.addVertex(parentVertex);
                        groupLookup.put(parentId, parentVertex);
                    }
                } else {
                    // Non-HAI parent = Monitor role (monitor containing child monitors)
                    parentVertex = monitorLookup.get(parentId);
                    if (parentVertex == null) {
                        if (dag.vertexSet().size() >= MAX_VERTICES) {
                            if (!vertexLimitLogged) {
                                AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Vertex limit reached (" + MAX_VERTICES + "), skipping remaining vertices");
                                vertexLimitLogged = true;
                            }
                            continue;
                        }
                        parentVertex = new MOResource(parentId, parentType);
                        dag.addVertex(parentVertex);
                        monitorLookup.put(parentId, parentVertex);
                    }
                    // Monitor→Group edges are skipped: a group is never a child of a monitor.
                    if (childIsGroup) {
                        continue;
                    }
                }
                
                // ── Resolve child vertex ─────────────────────────────
                MOResource childVertex;
                if (childIsGroup) {
                    childVertex = groupLookup.get(childId);
                    if (childVertex == null) {
                        if (dag.vertexSet().size() >= MAX_VERTICES) {
                            if (!vertexLimitLogged) {
                                AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Vertex limit reached (" + MAX_VERTICES + "), skipping remaining vertices");
                                vertexLimitLogged = true;
                            }
                            continue;
                        }
                        childVertex = new MOResource(childId, childType);
                        dag.addVertex(childVertex);
                        groupLookup.put(childId, childVertex);
                    }
                } else {
                    childVertex = monitorLookup.get(childId);
                    if (childVertex == null) {
                        if (dag.vertexSet().size() >= MAX_VERTICES) {
                            if (!vertexLimitLogged) {
                                AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Vertex limit reached (" + MAX_VERTICES + "), skipping remaining vertices");
                                vertexLimitLogged = true;
                            }
                            continue;
                        }
                        childVertex = new MOResource(childId, childType);
                        dag.addVertex(childVertex);
                        monitorLookup.put(childId, childVertex);
                    }
                }
                
                // ── Add edge ─────────────────────────────────────────
                if (edgesAdded >= MAX_EDGES) {
                    if (!edgeLimitLogged) {
                        AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Edge limit reached (" + MAX_EDGES + "), skipping remaining edges");
                        edgeLimitLogged = true;
                    }
                    continue;
                }
                // DirectedAcyclicGraph rejects an edge that would close a cycle with
                // IllegalArgumentException; the edge is dropped and loading goes on with the rest.
                try {
                    dag.addEdge(parentVertex, childVertex);
                    edgesAdded++;
                } catch (IllegalArgumentException e) {
                    // Cycle detected
                    AMLog.logMOCacheInfo(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Cycle detected "
                            + parentId + " -> " + childId + ". Skipping edge.");
                }
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Error in relationship query", e);
            throw new RuntimeException(e);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        
        // ── Add orphan nodes not referenced in any edge ──────────────────
        String orphanSql = "SELECT mo.RESOURCEID, mo.TYPE FROM AM_ManagedObject mo " +
                           "INNER JOIN AM_ManagedResourceType mr on mr.RESOURCETYPE=mo.TYPE " +
                           " WHERE mo.RESOURCEID NOT IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER)";
        rs = null;
        int orphans = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(orphanSql);
            while (rs.next()) {
                long resourceId = rs.getLong("RESOURCEID");
                String type = rs.getString("TYPE");
                boolean isGroup = "HAI".equals(type);
                // containsKey makes this pass idempotent with the edge pass, so a parent already
                // created there is not duplicated.
                if (isGroup && !groupLookup.containsKey(resourceId)) {
                    if (dag.vertexSet().size() < MAX_VERTICES) {
                        MOResource group = new MOResource(resourceId, type);
                        dag.addVertex(group);
                        groupLookup.put(resourceId, group);
                        orphans++;
                    }
                } else if (!isGroup && !monitorLookup.containsKey(resourceId)) {
                    if (dag.vertexSet().size() < MAX_VERTICES) {
                        MOResource monitor = new MOResource(resourceId, type);
                        dag.addVertex(monitor);
                        monitorLookup.put(resourceId, monitor);
                        orphans++;
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Error in orphan query", e);
            throw new RuntimeException(e);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        
        long elapsed = System.currentTimeMillis() - startTime;
        AMLog.logMOCacheDebug(LOG_PREFIX + "loadGroupsMonitorsAndRelationships() :: Loaded "
                + "Groups=" + groupLookup.size() + ", Monitors=" + monitorLookup.size()
                + ", Edges=" + edgesAdded + ", Orphans=" + orphans
                + ", vertexLimitReached=" + (dag.vertexSet().size() >= MAX_VERTICES)
                + ", edgeLimitReached=" + (edgesAdded >= MAX_EDGES)
                + ", timeTaken=" + elapsed + "ms");
    }
    
    // ================================================================================
    // Primary API Methods
    // ================================================================================
    
    /**
     * Gets resource identity for a user.
     * 
     * @param username User name
     * @return Sorted array of resource IDs the user has access to (monitors + groups), empty if none/error
     */
    @Override
    public long[] getResourceIdentity(String username) {
        ensureInitialized();


        // One-shot memory observation: log heap usage right after a full reload
        if (this.logMemoryOnNextRead) {
            this.logMemoryOnNextRead = false;
            long estimatedMB = estimateMemoryUsage() / (1024 * 1024);
            AMLog.logMOCacheDebug(LOG_PREFIX + "Post-reload EstimatedHeap=" + estimatedMB + "MB");
        }
            AMLog.logMOCacheInfo(LOG_PREFIX + "getResourceIdentity() :: Fetching HA assignments from DB for user=" + username);
        
        // Fetch HA assignments from DB (always fresh -- edit propagate immediately)
        if (username != null && !username.trim().isEmpty()) {
            long startTime = System.currentTimeMillis();
            // Long.parseLong throws if getUserID returns null or a non-numeric value; nothing here
            // catches that, so the exception reaches the caller.
            List<Long> haIds = APMUserManagementDao.getHAIdsForUser(Long.parseLong(DBUtil.getUserID(username)));
            if (haIds.isEmpty()) {
                AMLog.logMOCacheInfo(LOG_PREFIX + "getResourceIdentity() :: No HA assignments for user=" + username);
                return new long[0];
            }

            // Compute identity from DAG
            this.lock.readLock().lock();
            try {
                Set<Long> result = new HashSet<>();
                for (long haId : haIds) {
                    // Assigned ids that are not cached groups, for example monitors or unknown
                    // ids, contribute nothing, not even themselves.
                    MOResource haVertex = this.groupLookup.get(haId);
                    if (haVertex == null) {
                        continue;
                    }
                    result.add(haId);
                    // getDescendants excludes the start vertex, which is why haId is added on its
                    // own just above.
                    Set<MOResource> descendants = this.dag.getDescendants(haVertex);
                    for (MOResource descendant : descendants) {
                        result.add(descendant.getResourceId());
                    }
                }
               
                long[] sorted = toLongArray(result);
                // Sorting is what lets isResourceAccessibleByUser use Arrays.binarySearch; the
                // returned array must stay ascending.
                Arrays.sort(sorted);

                long elapsed = System.currentTimeMillis() - startTime;
                AMLog.logMOCacheDebug(LOG_PREFIX + "getResourceIdentity() :: Computed for user=" + username
                        + ", resultSize=" + sorted.length + ", haCount=" + haIds.size()
                        + ", timeTaken=" + elapsed + "ms");
                return sorted;
            } finally {
                this.lock.readLock().unlock();
            }
        }
            AMLog.logMOCacheInfo(LOG_PREFIX + "getResourceIdentity() :: Invalid user name: " + username);
        return new long[0];
    }
    
    /**
     * Checks if a specific resource is accessible by a user.
     * Delegates to getResourceIdentity + binary search.
     * 
     * @param username User name
     * @param resourceId Resource ID to check (monitor or group)
     * @return true if user has access to the resource, false otherwise
     */
    @Override
    public boolean isResourceAccessibleByUser(String username, long resourceId) {
        long[] identity = this.getResourceIdentity(username);
        // Relies on getResourceIdentity returning an ascending array; an empty array always gives
        // false.
        boolean accessible = Arrays.binarySearch(identity, resourceId) >= 0;
            AMLog.logMOCacheInfo(LOG_PREFIX + "isResourceAccessibleByUser() :: user=" + username
                + ", resourceId=" + resourceId + ", accessible=" + accessible);
        return accessible;
    }
    
    /**
     * Gets all IDs of monitors directly assigned to a group.
     * Only groups (non-leaf nodes) can have direct monitor assignments.
     * Returns the IDs of monitor objects that are direct children of the specified group.
     * 
     * @param groupId Group ID to query
     * @return Array of monitor IDs directly assigned to this group, empty if groupId is not a group
     */
    @Override
    public long[] getDirectMonitorIds(long groupId) {
        ensureInitialized();
        
        this.lock.readLock().lock();
        try {
            MOResource group = this.groupLookup.get(groupId);
            if (group == null) {
                AMLog.logMOCacheInfo(LOG_PREFIX + "getDirectMonitorIds() :: groupId=" + groupId + " not found in groupLookup");
                return new long[0];
            }
            
            // Get successors (children) of this group in the DAG
            List<MOResource> successors = Graphs.successorListOf(this.dag, group);
            
            // Filter only monitor children and extract their IDs
            List<Long> monitors = new ArrayList<>();
            for (MOResource s : successors) {
                if (s.isMonitor()) {
                    monitors.add(s.getResourceId());
                }
            }
            
            AMLog.logMOCacheInfo(LOG_PREFIX + "getDirectMonitorIds() :: groupId=" + groupId + ", monitorCount=" + monitors.size());
            
            return toPrimitiveLongArray(monitors);
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets ALL descendant groups of the given group via DAG traversal.
     * Returns all reachable group IDs at any depth below groupId in the hierarchy.
     * 
     * 
     * @param groupId Group ID to query
     * @return Set of all descendant group IDs, empty if groupId not found or is a leaf
     */
    @Override
    public Set<Long> getAllDescendantGroupIds(long groupId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            MOResource vertex = this.groupLookup.get(groupId);
            if (vertex == null) {
                return Collections.emptySet();
            }
            Set<MOResource> descendants = this.dag.getDescendants(vertex);
            Set<Long> result = new HashSet<>();
            for (MOResource d : descendants) {
                // Monitors are filtered out here, while getAllAncestorGroupIds below returns every
                // ancestor without a type filter.
                if (d.isGroup()) {
                    result.add(d.getResourceId());
                }
            }
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets ALL ancestors of the given group via DAG reverse traversal.
     * Returns all vertices that have groupId as a descendant (parent, grandparent, etc.).
     *
     * @param groupId Group ID to query
     * @return Set of all ancestor IDs, empty if groupId not found or is a root
     */
    @Override
    public Set<Long> getAllAncestorGroupIds(long groupId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            MOResource vertex = this.groupLookup.get(groupId);
            if (vertex == null) {
                return Collections.emptySet();
            }
            // Ancestors of a group are always groups, because the loader never adds
            // monitor-to-group edges; an event insert with a monitor parent and a group child does
            // not add one either.
            Set<MOResource> ancestors = this.dag.getAncestors(vertex);
            Set<Long> result = new HashSet<>(ancestors.size());
            for (MOResource a : ancestors) {
                result.add(a.getResourceId());
            }
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Gets direct monitors of a group plus all monitors from all descendant groups.
     * 
     * 
     * @param groupId Group ID to query
     * @return Set of all monitor IDs in this group and its descendants
     */
    @Override
    public Set<Long> getAllMonitorIdsInGroup(long groupId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {

            MOResource vertex = this.groupLookup.get(groupId);
            if (vertex == null) {
                return Collections.emptySet();
            }
            // Includes monitors reached through monitor->monitor edges as well as through nested
            // groups.
            Set<MOResource> descendants = this.dag.getDescendants(vertex);
            Set<Long> result = new HashSet<>();
            for (MOResource d : descendants) {
                if (d.isMonitor()) {
                    result.add(d.getResourceId());
                }
            }

            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets ALL monitor IDs within a single group (including nested sub-groups) that match a given resource type.
     *
     * <p>Reuses {@link #getAllMonitorIdsInGroup(long)} (which traverses all descendant groups
     * in the DAG) and filters by resource type via the monitor lookup map.
     *
     * @param groupId      group ID to search within
     * @param resourceType monitor resource type to filter by
     * @return set of monitor IDs of the given resource type within this group (empty if group not found)
     */
    public Set<Long> getAllMonitorIdsInGroupForResourceType(long groupId, String resourceType) {
        // Runs after the read lock from getAllMonitorIdsInGroup has been released, so
        // monitorLookup is read without the lock and may reflect a concurrent change.
        Set<Long> allMonitorIds = this.getAllMonitorIdsInGroup(groupId);
        Set<Long> result = new HashSet<>();
        for (Long monitorId : allMonitorIds) {
            // A monitor removed between the traversal and this lookup yields null and is skipped.
            MOResource monitor = this.monitorLookup.get(monitorId);
            // Exact, case-sensitive type match; a null resourceType throws NullPointerException as
            // soon as any monitor is found.
            if (monitor != null && resourceType.equals(monitor.getType())) {
                result.add(monitorId);
            }
        }
        return result;
    }
    
    /**
     * Gets ALL monitor IDs within a single group (including nested sub-groups) that match
     * any of the given resource types.
     *
     * <p>Combines {@link #getAllMonitorIdsInGroup(long)} (DAG traversal) with a validity
     * check: the resource type must be non-null and present in the supplied list
     * (case-insensitive).
     *
     * @param groupId       group ID to search within
     * @param resourceTypes monitor resource types to match
     * @return set of matching monitor IDs inside this group and its descendants (empty if group not found)
     */
    public Set<Long> getAllMonitorIdsInGroupForResourceTypes(long groupId, List<String> resourceTypes) {
        if (resourceTypes == null || resourceTypes.isEmpty()) {
            return Collections.emptySet();
        }

        // Normalise resource types to lower-case for case-insensitive comparison
        Set<String> typesLower = new HashSet<>();
        for (String t : resourceTypes) {
            // Null entries are dropped, so a list that holds only nulls matches nothing.
            if (t != null) typesLower.add(t.toLowerCase());
        }

        // Reuse existing DAG descendant traversal (direct + nested sub-groups)
        Set<Long> allMonitorIds = getAllMonitorIdsInGroup(groupId);

        Set<Long> result = new HashSet<>();
        for (Long monitorId : allMonitorIds) {
            MOResource monitor = this.monitorLookup.get(monitorId);
            if (monitor != null && monitor.getType() != null &&
                    typesLower.contains(monitor.getType().toLowerCase())) {
                result.add(monitorId);
            }
        }
        return result;
    }
    
    /**
     * Gets monitor IDs in any of the given groups.
     * Monitors may appear in multiple groups' hierarchies -- returns deduplicated set.
     * 
     * 
     * @param groupIds Collection of group IDs to query
     * @return Set of unique monitor IDs across all specified groups and their descendants
     */
    @Override
    public Set<Long> getAllMonitorIdsInGroups(Collection<Long> groupIds) {
        ensureInitialized();
        if (groupIds == null || groupIds.isEmpty()) {
            return Collections.emptySet();
        }
        this.lock.readLock().lock();
        try {
            Set<Long> result = new HashSet<>();
            // Unboxing throws NullPointerException if the collection holds a null id.
            for (long groupId : groupIds) {
                MOResource vertex = this.groupLookup.get(groupId);
                if (vertex == null) {
                    continue;
                }
                Set<MOResource> descendants = this.dag.getDescendants(vertex);
                for (MOResource d : descendants) {
                    if (d.isMonitor()) {
                        result.add(d.getResourceId());
                    }
                }
            }
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets vertices that directly contain this monitor (DAG predecessors).
     * 
     * 
     * @param monitorId Monitor ID to query
     * @return Set of IDs that directly contain this monitor
     */
    @Override
    public Set<Long> getDirectParentGroupIds(long monitorId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            MOResource monitor = this.monitorLookup.get(monitorId);
            if (monitor == null) {
                return Collections.emptySet();
            }
            // May include monitor parents as well as groups, despite the method name.
            List<MOResource> parents = Graphs.predecessorListOf(this.dag, monitor);
            Set<Long> result = new HashSet<>();
            for (MOResource p : parents) {
                result.add(p.getResourceId());
            }
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Gets ALL ancestors of a monitor via DAG reverse traversal.
     * 
     * 
     * @param monitorId Monitor ID to query
     * @return Set of ALL IDs that contain this monitor at any nesting level
     */
    @Override
    public Set<Long> getAllAncestorGroupsForMonitor(long monitorId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            MOResource monitor = this.monitorLookup.get(monitorId);
            if (monitor == null) {
                return Collections.emptySet();
            }
            // Returns every vertex above the monitor, including monitors that contain it.
            Set<MOResource> ancestors = this.dag.getAncestors(monitor);
            Set<Long> result = new HashSet<>();
            for (MOResource a : ancestors) {
                result.add(a.getResourceId());
            }
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets direct subgroup IDs of a group (successors that are groups).
     * 
     * 
     * @param groupId Group ID to query
     * @return List of direct subgroup IDs, empty if groupId not found or not a group
     */
    @Override
    public List<Long> getDirectSubgroupIds(long groupId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            MOResource vertex = this.groupLookup.get(groupId);
            if (vertex == null) {
                return Collections.emptyList();
            }
            List<MOResource> successors = Graphs.successorListOf(this.dag, vertex);
            List<Long> result = new ArrayList<>();
            for (MOResource s : successors) {
                if (s.isGroup()) {
                    result.add(s.getResourceId());
                }
            }
            
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets all subgroup IDs including nested subgroups (unbounded).
     * Uses DAG getDescendants() for the subgroup hierarchy.
     * 
     * @param groupIds List of group IDs to query
     * @return List of all nested subgroup IDs
     */
    @Override
    public List<Long> getAllSubgroupIds(List<Long> groupIds) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            Set<Long> allSubgroupIds = new HashSet<>();
            
            // Calls the single-id overload, which takes the read lock again;
            // ReentrantReadWriteLock allows this nested read hold, but a null groupIds list throws
            // here.
            for (long groupId : groupIds) {
                allSubgroupIds.addAll(getAllSubgroupIds(groupId));
            }

            return new ArrayList<>(allSubgroupIds);
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Descendant groups of one group, unordered; the group itself is not included.
     */
    public List<Long> getAllSubgroupIds(long groupId) {
        ensureInitialized();
        
        this.lock.readLock().lock();
        try {
            MOResource vertex = this.groupLookup.get(groupId);
            if (vertex == null) {
                return Collections.emptyList();
            }

            // Get all descendants via DAG traversal (no depth limit)
            Set<MOResource> descendants = this.dag.getDescendants(vertex);
            List<Long> result = new ArrayList<>();
            for (MOResource d : descendants) {
                if (d.isGroup()) {
                    result.add(d.getResourceId());
                }
            }
            
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Gets parent IDs of a given group (DAG predecessors).
     * 
     * 
     * @param groupId Group ID to query
     * @return List of direct parent IDs, empty if groupId is root or not found
     */
    @Override
    public List<Long> getParentGroupIds(long groupId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            MOResource vertex = this.groupLookup.get(groupId);
            if (vertex == null) {
                return Collections.emptyList();
            }
            List<MOResource> predecessors = Graphs.predecessorListOf(this.dag, vertex);
            List<Long> result = new ArrayList<>(predecessors.size());
            for (MOResource p : predecessors) {
                result.add(p.getResourceId());
            }
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets a group vertex by its resource ID.
     * 
     * 
     * @param groupId Group ID to query
     * @return MOResource for the group, null if not found
     */
    @Override
    public MOResource getGroup(long groupId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            return this.groupLookup.get(groupId);
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Gets a monitor vertex by its resource ID.
     * 
     * 
     * @param monitorId Monitor ID to query
     * @return MOResource for the monitor, null if not found
     */
    @Override
    public MOResource getMonitor(long monitorId) {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            return this.monitorLookup.get(monitorId);
        } finally {
            this.lock.readLock().unlock();
        }
    }

    // ================================================================================
    // State & Bulk Group Query Methods
    // ================================================================================

    /**
     * Checks if the cache is initialized.
     * 
     * @return true if cache is initialized and ready to use
     */
    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Gets all root group IDs (groups with no parent group-predecessors).
     * Bulk operation -- single read lock for entire scan.
     * 
     * @return Set of root group IDs, empty if cache not initialized
     */
    @Override
    public Set<Long> getRootGroupIds() {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            Set<Long> roots = new HashSet<>();
            for (Map.Entry<Long, MOResource> entry : this.groupLookup.entrySet()) {
                MOResource group = entry.getValue();
                // A group with only monitor predecessors still counts as a root here; getTreeJson
                // uses any predecessor instead, so the two root sets can differ.
                List<MOResource> predecessors = Graphs.predecessorListOf(this.dag, group);
                // A root group has no group-predecessors
                boolean hasGroupParent = false;
                for (MOResource p : predecessors) {
                    if (p.isGroup()) {
                        hasGroupParent = true;
                        break;
                    }
                }
                if (!hasGroupParent) {
                    roots.add(entry.getKey());
                }
            }
            return roots;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Gets all group IDs in the cache.
     * 
     * @return Set of all group IDs, empty if cache not initialized
     */
    @Override
    public Set<Long> getAllGroupIds() {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            return new HashSet<>(this.groupLookup.keySet());
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Gets all monitor IDs in the cache.
     * 
     * @return Set of all monitor IDs, empty if cache not initialized
     */
    @Override
    public Set<Long> getAllMonitorIds() {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            return new HashSet<>(this.monitorLookup.keySet());
        } finally {
            this.lock.readLock().unlock();
        }
    }

    // ================================================================================
    // Child MO Resolution (Leaf or Virtual Monitors)
    // ================================================================================
    
    /**
     * Gets child MO IDs (sub-resources) for a monitor.
     * 
     * Resolution chain:
     * 1. Check ConcurrentHashMap cache (childMOCache)
     * 2. On MISS: query AM_PARENTCHILDMAPPER, store in cache, return
     * 3. On invalidation signals: remove affected monitorId from cache
     * 
     * 
     * 
     * @param monitorId Parent monitor resource ID
     * @return Array of child MO resource IDs (SORTED, can be leaf or virtual monitors).
     *         Empty array if no children found or error occurs.
     *         Result is sorted in ascending order for efficient binary search.
     */
    @Override
    public long[] getChildMOIds(long monitorId) {
        // Check cache first (O(1) lookup)
        long[] cached = this.childMOCache.get(monitorId);
        if (cached != null) {
            AMLog.logMOCacheInfo(LOG_PREFIX + "getChildMOIds() :: Cache HIT for monitorId=" + monitorId + ", size=" + cached.length);
            return cached;
        }
        
         AMLog.logMOCacheInfo(LOG_PREFIX + "getChildMOIds() :: Cache MISS for monitorId=" + monitorId + ", loading from DB");
        
        // Cache miss: load from database
        String sql = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = " + monitorId;
        
        ResultSet rs = null;
        List<Long> children = new ArrayList<>();
        
        try {
            rs = AMConnectionPool.executeQueryStmt(sql);
            
            while (rs.next()) {
                long childId = rs.getLong("CHILDID");
                children.add(childId);
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "getChildMOIds() :: Error for monitor " + monitorId, e);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        
        // Convert to sorted array for efficient binary search
        long[] result = toPrimitiveLongArray(children);
        Arrays.sort(result);  // Sort for binary search
        
        // Store in cache before returning
        this.childMOCache.put(monitorId, result);
        
        return result;
    }
    
    /**
     * Invalidation signal: child MO changed for a parent monitor.
     * 
     * 
     * @param monitorId Parent monitor resource ID
     */
    @Override
    public void onChildMOChanged(long monitorId) {
         AMLog.logMOCacheInfo(LOG_PREFIX + "onChildMOChanged() :: monitorId=" + monitorId);
        // Only drops the cached list; the graph is left unchanged.
        this.childMOCache.remove(monitorId);
    }
    
    /**
     * Clears the child MO cache completely.
     * 
     * 
     */
    @Override
    public void clearChildMOCache() {
        int cacheSize = this.childMOCache.size();
                AMLog.logMOCacheInfo(LOG_PREFIX + "clearChildMOCache() :: Clearing all child MO caches, size=" + cacheSize);
        this.childMOCache.clear();
    }

    // ================================================================================
    // Granular Invalidation Signals (Event Listener Integration)
    // ================================================================================
    
    /**
     * Event listener: Add edge to DAG when AM_PARENTCHILDMAPPER row inserted.
     * 
     * Because the parent-child relationship is not guaranteed to be group->group.
     * If we make AM_MANAGEDOBJECT support any kind of relationship we may end up with Monitor being a parent of another Monitor.
     * 
     * 
     * @param parentId Parent resource ID
     * @param childId Child resource ID
     */
    @Override
    public void onParentChildInserted(long parentId, long childId) {
        // Before the first load events are ignored, since the first reload reads the full state
        // from the DB.
        if (!this.initialized) {
            return;
        }
        
        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInserted() :: parentId=" + parentId + ", childId=" + childId);
        this.lock.writeLock().lock();
        try {
            // Check parent-child types as DB cannot enforce anything.
            MOResource parentGroup = this.groupLookup.get(parentId);
            if (parentGroup != null) {
                // parent is being treated as group

                // Look for a group with given child id
                MOResource childGroup = this.groupLookup.get(childId);
                if (childGroup != null) {
                    if (this.dag.edgeSet().size() >= MAX_EDGES) {
                        AMLog.logMOCacheDebug(LOG_PREFIX + "onParentChildInserted() :: Edge limit reached (" + MAX_EDGES + "), skipping " + parentId + " -> " + childId);
                    } else {
                        try {
                            this.dag.addEdge(parentGroup, childGroup);
                        } catch (IllegalArgumentException e) {
                            AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInserted() :: Cycle " + parentId + " -> " + childId);
                        }
                    }
                } else {
                    // look for monitor with given id
                    MOResource monitor = this.monitorLookup.get(childId);
                    // Unlike the other branches, a duplicate or cycle here is not caught; an
                    // exception reaches the caller while the finally block still unlocks.
                    if (monitor != null && this.dag.edgeSet().size() < MAX_EDGES) {
                        this.dag.addEdge(parentGroup, monitor);
                    }

                    // NOTE:
                    // if childId is HAI, it might be not group and that's a problem
                    // but we are ok with that because monitor-deletion should take care of the deleted relationships.
                }
            } else {
                // parent is being treated as monitor

                MOResource parentMonitor = this.monitorLookup.get(parentId);
                MOResource childMonitor = this.monitorLookup.get(childId);
                if (parentMonitor != null && childMonitor != null) {
                    // add fine-grained edge
                    if (this.dag.edgeSet().size() >= MAX_EDGES) {
                        AMLog.logMOCacheDebug(LOG_PREFIX + "onParentChildInserted() :: Edge limit reached (" + MAX_EDGES + "), skipping " + parentId + " -> " + childId);
                    } else {
                        try {
                            this.dag.addEdge(parentMonitor, childMonitor);
                            AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInserted() :: ADDED monitor->monitor edge " + parentId + " -> " + childId);
                        } catch (IllegalArgumentException e) {
                            AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInserted() :: Cycle " + parentId + " -> " + childId);
                        }
                    }
                } else {
                    // reflect as child changed
                    this.childMOCache.remove(parentId);
                }
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }
    
    /**
     * Event listener: Remove edge from DAG when AM_PARENTCHILDMAPPER row deleted.
     * 
     * 
     * @param parentId Parent resource ID
     * @param childId Child resource ID
     */
    @Override
    public void onParentChildDeleted(long parentId, long childId) {
        if (!this.initialized) {
            return;
        }
        
        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildDeleted() :: parentId=" + parentId + ", childId=" + childId);
        this.lock.writeLock().lock();
        try {
            // Check parent-child types as DB cannot enforce anything.
            MOResource parentGroup = this.groupLookup.get(parentId);
            if (parentGroup != null) {
                // parent is being treated as group

                // Look for a group with given child id
                MOResource childGroup = this.groupLookup.get(childId);
                if (childGroup != null) {
                    // removeEdge on a pair with no edge simply returns null; deleting a relation
                    // that is not in the graph is a no-op.
                    this.dag.removeEdge(parentGroup, childGroup);
                } else {
                    // look for monitor with given id
                    MOResource monitor = this.monitorLookup.get(childId);
                    if (monitor != null) {
                        this.dag.removeEdge(parentGroup, monitor);
                    }

                    // NOTE:
                    // if childId is HAI, it might be not group and that's a problem
                    // but we are ok with that because monitor-deletion should take care of the deleted relationships.
                }
            } else {
                // parent is being treated as monitor

                MOResource parentMonitor = this.monitorLookup.get(parentId);
                MOResource childMonitor = this.monitorLookup.get(childId);
                if (parentMonitor != null && childMonitor != null) {
                    // remove fine-grained edge
                    this.dag.removeEdge(parentMonitor, childMonitor);
                    AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildDeleted() :: REMOVED monitor->monitor edge " + parentId + " -> " + childId);
                } else {
                    // reflect as child changed
                    this.childMOCache.remove(parentId);
                }
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "onParentChildDeleted() :: Error, reloading cache: " + e.getMessage());
            // reload() is called while this thread still holds the write lock; because the lock is
            // reentrant, reload's own write-lock acquire nests instead of deadlocking, and the
            // debounce can make it return without reloading.
            reload();
        } finally {
            this.lock.writeLock().unlock();
        }
    }
    
    /**
     * Event listener: Update edge when AM_PARENTCHILDMAPPER updated.
     * Handles parent change detection (move from a subgroup to another subgroup).
     * 
     * @param childId Child resource ID
     * @param oldParentId Old parent resource ID
     * @param newParentId New parent resource ID
     */
    @Override
    public void onParentUpdated(long childId, long oldParentId, long newParentId) {
        if (!this.initialized) {
            return;
        }
        
        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentUpdated() :: childId=" + childId + ", oldParentId=" + oldParentId + ", newParentId=" + newParentId);
        this.lock.writeLock().lock();
        try{
            // Each step resolves types on its own, so the old and new parent may differ in role:
            // group or monitor.
            onParentChildDeletedInternal(oldParentId, childId);
            onParentChildInsertedInternal(newParentId, childId);
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "onParentUpdated() :: Error, reloading cache: " + e.getMessage());
            reload();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    // ================================================================================
    // Batch Invalidation Signals
    // ================================================================================

    /**
     * Batch delete edges from DAG when multiple AM_PARENTCHILDMAPPER rows deleted.
     *
     * @param parentId Parent resource ID.
     * @param childIds Array of child resource IDs.
     */
    @Override
    public void onParentChildrenDeleted(long parentId, long[] childIds) {
        if (!this.initialized || childIds == null || childIds.length == 0) {
            return;
        }

        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildrenDeleted() :: parentId=" + parentId + ", count=" + childIds.length);
        this.lock.writeLock().lock();
        try {
            for (long childId : childIds) {
                onParentChildDeletedInternal(parentId, childId);
            }
            // Updated only on success; the timestamp is for diagnostics and is read by getStats().
            this.lastInvalidationTimestamp = System.currentTimeMillis();
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "onParentChildrenDeleted() :: Error, reloading cache: " + e.getMessage());
            reload();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Batch update edges when multiple children's parent changed.
     * Deletes old edges and adds new ones with a single lock acquisition.
     *
     * @param childIds Collection of child resource IDs whose parent changed.
     * @param oldParentIds Collection of old parent resource IDs; edges from every old parent
     *                     to every child are removed.
     *                     Pass null to skip old-edge removal (only add new edges).
     * @param newParentId New parent resource ID (same for all children).
     */
    @Override
    public void onBulkParentsUpdated(Collection<Long> childIds,
            Collection<Long> oldParentIds, long newParentId) {
        if (!this.initialized || childIds == null || childIds.isEmpty()) {
            return;
        }

        AMLog.logMOCacheInfo(LOG_PREFIX + "onBulkParentsUpdated() :: children=" + childIds.size()
                + ", oldParents=" + (oldParentIds != null ? oldParentIds.size() : 0)
                + ", newParentId=" + newParentId);
        this.lock.writeLock().lock();
        try {
            // Remove old edges
            if (oldParentIds != null) {
                for (Long childId : childIds) {
                    // Groups are looked up first, so an id present in both maps would be treated
                    // as a group; the loaders keep ids in a single map.
                    MOResource child = this.groupLookup.get(childId);
                    if (child == null) {
                        child = this.monitorLookup.get(childId);
                    }
                    if (child == null) {
                        continue;
                    }
                    for (Long oldParentId : oldParentIds) {
                        MOResource oldParent = this.groupLookup.get(oldParentId);
                        if (oldParent == null) {
                            oldParent = this.monitorLookup.get(oldParentId);
                        }
                        if (oldParent != null) {
                            this.dag.removeEdge(oldParent, child);
                        }
                    }
                }
            }
            // Add new edges via existing internal method (handles resolution + validation)
            for (long childId : childIds) {
                // New edges go through the same type rules as single inserts, so a monitor parent
                // with a group child is not linked.
                onParentChildInsertedInternal(newParentId, childId);
            }
            this.lastInvalidationTimestamp = System.currentTimeMillis();
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "onBulkParentsUpdated() :: Error, reloading cache: " + e.getMessage());
            reload();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Remove all edges where given child is child when group/monitor is deleted.
     * 
     * 
     * @param childId Child resource ID
     */
    @Override
    public void onAllParentsDeletedForChild(long childId) {
        if (!this.initialized) {
            return;
        }
        
        AMLog.logMOCacheInfo(LOG_PREFIX + "onAllParentsDeletedForChild() :: childId=" + childId);
        this.lock.writeLock().lock();
        try {
            // Remove all group->childId edges
            MOResource childGroup = this.groupLookup.get(childId);
            if (childGroup != null) {
                // Copied first because removing edges while iterating the live predecessor list
                // would change it mid-loop.
                List<MOResource> parents = new ArrayList<>(Graphs.predecessorListOf(this.dag, childGroup));
                for (MOResource parent : parents) {
                    this.dag.removeEdge(parent, childGroup);
                }
                // Only incoming edges are cut; the group stays, keeping its own children, and
                // becomes a root.
                return;
            }
            
            // Remove monitor vertex if it's no longer being used.
            MOResource monitor = this.monitorLookup.get(childId);
            if (monitor != null) {
                // Unlike groups, a monitor loses its vertex and every edge in both directions, and
                // leaves monitorLookup.
                this.dag.removeVertex(monitor);
                this.monitorLookup.remove(childId);
                return;
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "onAllParentsDeletedForChild() :: Error, reloading cache: " + e.getMessage());
            reload();
        } finally {
            this.lock.writeLock().unlock();
        }
    }
    
    /**
     * Event listener: Remove vertex from DAG when resource deleted.
     * 
     * 
     * @param resourceId Resource ID
     */
    @Override
    public void onResourceDeleted(long resourceId) {
        if (!this.initialized) {
            return;
        }
        
        AMLog.logMOCacheInfo(LOG_PREFIX + "onResourceDeleted() :: resourceId=" + resourceId);
        this.lock.writeLock().lock();
        try {
            // Remove group vertex
            MOResource group = this.groupLookup.remove(resourceId);
            if (group != null) {
                this.dag.removeVertex(group);
                this.lastInvalidationTimestamp = System.currentTimeMillis();
                return;
            }
            
            // Remove monitor vertex and its cached child list
            MOResource monitor = this.monitorLookup.remove(resourceId);
            if (monitor != null) {
                this.dag.removeVertex(monitor);
                this.childMOCache.remove(resourceId);
                this.lastInvalidationTimestamp = System.currentTimeMillis();
            }
            
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Batch remove vertices from DAG when multiple resources deleted.
     * 
     * @param resourceIds Array of resource IDs.
     */
    @Override
    public void onResourcesDeleted(long[] resourceIds) {
        if (!this.initialized || resourceIds == null || resourceIds.length == 0) {
            return;
        }

        AMLog.logMOCacheInfo(LOG_PREFIX + "onResourcesDeleted() :: count=" + resourceIds.length);
        this.lock.writeLock().lock();
        try {
            for (long resourceId : resourceIds) {
                // Remove group vertex
                MOResource group = this.groupLookup.remove(resourceId);
                if (group != null) {
                    this.dag.removeVertex(group);
                    continue;
                }

                // Remove monitor vertex and its cached child list
                MOResource monitor = this.monitorLookup.remove(resourceId);
                if (monitor != null) {
                    this.dag.removeVertex(monitor);
                    this.childMOCache.remove(resourceId);
                }
            }
            this.lastInvalidationTimestamp = System.currentTimeMillis();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Batch remove all incoming edges for given children.
     * 
     * 
     * @param childIds Array of child resource IDs
     */
    @Override
    public void onAllParentsDeletedForChildren(long[] childIds) {
        if (!this.initialized || childIds == null || childIds.length == 0) {
            return;
        }

        AMLog.logMOCacheInfo(LOG_PREFIX + "onAllParentsDeletedForChildren() :: count=" + childIds.length);
        this.lock.writeLock().lock();
        try {
            for (long childId : childIds) {
                MOResource childGroup = this.groupLookup.get(childId);
                if (childGroup != null) {
                    List<MOResource> parents = new ArrayList<>(Graphs.predecessorListOf(this.dag, childGroup));
                    for (MOResource parent : parents) {
                        this.dag.removeEdge(parent, childGroup);
                    }
                } else {
                    MOResource monitor = this.monitorLookup.get(childId);
                    if (monitor != null) {
                        this.dag.removeVertex(monitor);
                        this.monitorLookup.remove(childId);
                    }
                }
            }
            this.lastInvalidationTimestamp = System.currentTimeMillis();
        } finally {
            this.lock.writeLock().unlock();
        }
    }
    
    /**
     * 
     * Add a new group vertex to the DAG when a group is created (no reload needed).
     *
     * @param groupId The resource ID of the newly created group.
     */
    @Override
    public void onGroupCreated(long groupId) {
        if (!this.initialized) {
            AMLog.logMOCacheInfo(LOG_PREFIX + "onGroupCreated() :: SKIPPED - cache not initialized, groupId=" + groupId);
            return;
        }

        this.lock.writeLock().lock();
        try {
            // Guard: do not overwrite if already present
            if (this.groupLookup.containsKey(groupId)) {
                AMLog.logMOCacheInfo(LOG_PREFIX + "onGroupCreated() :: SKIPPED - already exists, groupId=" + groupId);
                return;
            }
            // At the 100000-vertex cap new groups are not cached at all, so later edge events for
            // them are ignored until a reload.
            if (this.dag.vertexSet().size() >= MAX_VERTICES) {
                        AMLog.logMOCacheDebug(LOG_PREFIX + "onGroupCreated() :: SKIPPED - vertex limit reached (" + MAX_VERTICES + "), groupId=" + groupId);
                return;
            }

            MOResource newGroup = new MOResource(groupId, "HAI");
            this.dag.addVertex(newGroup);
            this.groupLookup.put(groupId, newGroup);
            this.lastInvalidationTimestamp = System.currentTimeMillis();
            AMLog.logMOCacheInfo(LOG_PREFIX + "onGroupCreated() :: ADDED group vertex, groupId=" + groupId
                    + ", totalGroups=" + this.groupLookup.size() + ", totalVertices=" + this.dag.vertexSet().size());
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * 
     * onMonitorCreated — add a new monitor vertex to the DAG.
     * Monitors whose type is not in the whitelist ({@code MonitorTypesCache}) are blocked —
     * the vertex is NOT added, so {@code onParentChildInserted()} will also skip creating edges.
     *
     * @param monitorId The resource ID of the newly created monitor.
     * @param type The resource type/category of the monitor (used for whitelist check).
     */
    @Override
    public void onMonitorCreated(long monitorId, String type) {
        if (!this.initialized) {
            AMLog.logMOCacheInfo(LOG_PREFIX + "onMonitorCreated() :: SKIPPED - cache not initialized, monitorId=" + monitorId);
            return;
        }
        // A type outside MonitorTypesCache never gets a vertex, so its relations are kept only
        // through childMOCache.
        if (type == null || !MonitorTypesCache.getMonitorTypes().contains(type)) {
            AMLog.logMOCacheInfo(LOG_PREFIX + "onMonitorCreated() :: SKIPPED - non-whitelisted type, monitorId=" + monitorId + ", type=" + type);
            return;
        }

        this.lock.writeLock().lock();
        try {
            // Guard: do not overwrite if already present
            if (this.monitorLookup.containsKey(monitorId) || this.groupLookup.containsKey(monitorId)) {
                AMLog.logMOCacheInfo(LOG_PREFIX + "onMonitorCreated() :: SKIPPED - already exists, monitorId=" + monitorId
                        + ", inMonitorLookup=" + this.monitorLookup.containsKey(monitorId)
                        + ", inGroupLookup=" + this.groupLookup.containsKey(monitorId));
                return;
            }
            if (this.dag.vertexSet().size() >= MAX_VERTICES) {
                AMLog.logMOCacheDebug(LOG_PREFIX + "onMonitorCreated() :: SKIPPED - vertex limit reached (" + MAX_VERTICES + "), monitorId=" + monitorId);
                return;
            }

            MOResource monitor = new MOResource(monitorId, type);
            this.dag.addVertex(monitor);
            this.monitorLookup.put(monitorId, monitor);
            AMLog.logMOCacheInfo(LOG_PREFIX + "onMonitorCreated() :: ADDED monitor vertex, monitorId=" + monitorId + "monitorType=" + type
                    + ", totalMonitors=" + this.monitorLookup.size() + ", totalVertices=" + this.dag.vertexSet().size());
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * onResourceCreated — dispatcher for DAG capture of newly created
     * {@code AM_MANAGED_OBJECT} entries. Routes to {@link #onGroupCreated(long)} for
     * HAI or {@link #onMonitorCreated(long, String)} for whitelisted monitor types.
     *
     * @param resourceId Resource ID from AM_MANAGED_OBJECT.
     * @param type Monitor type string (e.g., "HAI" for groups).
     */
    @Override
    public void onResourceCreated(long resourceId, String type) {
        if (!this.initialized || type == null) {
            return;
        }
        // Other non-whitelisted types are ignored; onMonitorCreated repeats the whitelist check
        // itself.
        if ("HAI".equals(type)) {
            onGroupCreated(resourceId);
        } else if (MonitorTypesCache.getMonitorTypes().contains(type)) {
            onMonitorCreated(resourceId, type);
        }
    }

    // ================================================================================
    // Helper Methods
    // ================================================================================
    
    
    /**
     * Internal helper: Add parent-child relationship to DAG.
     * Assumes lock is already held.
     * 
     * @param parentId Parent resource ID
     * @param childId Child resource ID
     */
    private void onParentChildInsertedInternal(long parentId, long childId) {
        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInsertedInternal() :: parentId=" + parentId + ", childId=" + childId);
        MOResource parentGroup = this.groupLookup.get(parentId);

        if (parentGroup != null) {
            // parent is known as group

            // Check if child is also a group
            MOResource childGroup = this.groupLookup.get(childId);
            if (childGroup != null) {
                if (this.dag.edgeSet().size() >= MAX_EDGES) {
                    AMLog.logMOCacheDebug(LOG_PREFIX + "onParentChildInsertedInternal() :: Edge limit reached (" + MAX_EDGES + "), skipping " + parentId + " -> " + childId);
                } else {
                    try {
                        this.dag.addEdge(parentGroup, childGroup);
                        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInsertedInternal() :: ADDED group-group edge " + parentId + " -> " + childId);
                    } catch (IllegalArgumentException e) {
                        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInsertedInternal() :: Cycle " + parentId + " -> " + childId);
                    }
                }
                return;
            }

            // Child might be a monitor
            MOResource monitor = this.monitorLookup.get(childId);
            if (monitor != null) {
                // At the edge cap the group-to-monitor edge is dropped silently, with no log line.
                if (this.dag.edgeSet().size() < MAX_EDGES) {
                    this.dag.addEdge(parentGroup, monitor);
                    AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInsertedInternal() :: ADDED group-monitor edge " + parentId + " -> " + childId);
                }
            } else {
                AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInsertedInternal() :: SKIPPED - childId=" + childId + " not found in monitorLookup or groupLookup (not whitelisted?)");
            }
        } else {
            // parent is not known as group

            MOResource parentMonitor = this.monitorLookup.get(parentId);
            MOResource childMonitor = this.monitorLookup.get(childId);
            if (parentMonitor != null && childMonitor != null) {
                // both are known as monitors, hence rely on fine-grained edge instead of relying on raw child cache.
                if (this.dag.edgeSet().size() >= MAX_EDGES) {
                    AMLog.logMOCacheDebug(LOG_PREFIX + "onParentChildInsertedInternal() :: Edge limit reached (" + MAX_EDGES + "), skipping " + parentId + " -> " + childId);
                } else {
                    try {
                        this.dag.addEdge(parentMonitor, childMonitor);
                        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInsertedInternal() :: ADDED monitor->monitor edge " + parentId + " -> " + childId);
                    } catch (IllegalArgumentException e) {
                        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildInsertedInternal() :: Cycle " + parentId + " -> " + childId);
                    }
                }
            } else {
                // reflect as child changed
                this.childMOCache.remove(parentId);
            }
        }
    }
    
    /**
     * Internal helper: Remove parent-child relationship from DAG.
     * Assumes lock is already held.
     * 
     * @param parentId Parent resource ID
     * @param childId Child resource ID
     */
    private void onParentChildDeletedInternal(long parentId, long childId) {
        AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildDeletedInternal() :: parentId=" + parentId + ", childId=" + childId);
        MOResource parentGroup = this.groupLookup.get(parentId);
        
        if (parentGroup != null) {
            // parent is known as group

            // Look for a group with given child id
            MOResource childGroup = this.groupLookup.get(childId);
            if (childGroup != null) {
                this.dag.removeEdge(parentGroup, childGroup);
            } else {
                // Look for an edge with monitor with given id
                MOResource monitor = this.monitorLookup.get(childId);
                if (monitor != null) {
                    this.dag.removeEdge(parentGroup, monitor);
                }

                // NOTE:
                // if childId is HAI, it might be not group and that's a problem
                // but we are ok with that because monitor-deletion should take care of the deleted relationships.
            }
        } else {
            // parent is not known as group

            MOResource parentMonitor = this.monitorLookup.get(parentId);
            MOResource childMonitor = this.monitorLookup.get(childId);
            if (parentMonitor != null && childMonitor != null) {
                // remove fine-grained edge that might be present.
                this.dag.removeEdge(parentMonitor, childMonitor);
                AMLog.logMOCacheInfo(LOG_PREFIX + "onParentChildDeletedInternal() :: REMOVED monitor->monitor edge " + parentId + " -> " + childId);
            } else {
                // reflect as child changed
                this.childMOCache.remove(parentId);
            }
        }
    }
    
    /**
     * Converts Set to primitive long array (unsorted).
     */
    private static long[] toLongArray(Set<Long> set) {
        long[] arr = new long[set.size()];
        int i = 0;
        for (Long v : set) {
            arr[i++] = v;
        }
        return arr;
    }
    
    /**
     * Converts List to primitive long array.
     */
    private static long[] toPrimitiveLongArray(List<Long> list) {
        long[] arr = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Unboxing throws NullPointerException on a null list element.
            arr[i] = list.get(i);
        }
        return arr;
    }
    
    // ================================================================================
    // Tree JSON -- cache tree serialization
    // ================================================================================
    
    /**
     * Builds a JSON-serializable map representing the entire cache tree.
     * Each node contains id, name, type, isGroup flag, and children list.
     * 
     * @return Map containing the tree structure (groups + monitors)
     */
    @Override
    public Map<String, Object> getTreeJson() {
        ensureInitialized();
        this.lock.readLock().lock();
        try {
            // 1. Fetch display names from DB for all cached nodes
            Map<Long, String> displayNames = fetchDisplayNames();
            
            // 2. Collect root groups (no parent edges), sorted by resource ID
            List<MOResource> rootGroups = new ArrayList<>();
            // Here a root is any group with no predecessor at all; groups under monitors never
            // occur, since no such edges are added.
            for (MOResource g : this.groupLookup.values()) {
                List<MOResource> preds = Graphs.predecessorListOf(this.dag, g);
                if (preds.isEmpty()) {
                    rootGroups.add(g);
                }
            }
            rootGroups.sort(Comparator.comparingLong(MOResource::getResourceId));
            
            // 3. Collect orphan monitors (no parent edges)
            List<MOResource> orphanMonitors = new ArrayList<>();
            for (MOResource m : this.monitorLookup.values()) {
                if (Graphs.predecessorListOf(this.dag, m).isEmpty()) {
                    orphanMonitors.add(m);
                }
            }
            orphanMonitors.sort(Comparator.comparingLong(MOResource::getResourceId));
            
            // 4. Build result map
            Map<String, Object> result = new LinkedHashMap<>();
            // Generated time uses the JVM default time zone.
            result.put("generated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            
            Map<String, Object> stats = new LinkedHashMap<>();
            stats.put("groups", this.groupLookup.size());
            stats.put("monitors", this.monitorLookup.size());
            stats.put("orphanMonitors", orphanMonitors.size());
            stats.put("totalVertices", this.dag.vertexSet().size());
            stats.put("totalEdges", this.dag.edgeSet().size());
            stats.put("heapBytes", estimateMemoryUsage());
            result.put("stats", stats);
            
            List<Map<String, Object>> treeList = new ArrayList<>();
            for (MOResource root : rootGroups) {
                // Recursion follows every successor, so a subtree shared by several parents is
                // repeated under each one; depth equals the deepest path and can exhaust the stack
                // on very deep hierarchies.
                treeList.add(buildNodeMap(root, displayNames));
            }
            result.put("tree", treeList);
            
            List<Map<String, Object>> orphanList = new ArrayList<>();
            for (MOResource m : orphanMonitors) {
                orphanList.add(buildNodeMap(m, displayNames));
            }
            result.put("orphanMonitors", orphanList);
            
            return result;
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "getTreeJson() :: Error", e);
            return new LinkedHashMap<>();
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Recursively builds a tree node map — groups first, then monitors, each sorted by resource ID.
     */
    private Map<String, Object> buildNodeMap(MOResource node, Map<Long, String> displayNames) {
        long id = node.getResourceId();
        
        // Partition children: groups first, then monitors, each sorted by resource ID
        List<MOResource> allChildren = Graphs.successorListOf(this.dag, node);
        List<MOResource> groups = new ArrayList<>();
        List<MOResource> monitors = new ArrayList<>();
        for (MOResource child : allChildren) {
            if (child.isGroup()) {
                groups.add(child);
            } else {
                monitors.add(child);
            }
        }
        groups.sort(Comparator.comparingLong(MOResource::getResourceId));
        monitors.sort(Comparator.comparingLong(MOResource::getResourceId));
        
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", displayNames.getOrDefault(id, String.valueOf(id)));
        m.put("type", node.getType());
        m.put("isGroup", node.isGroup());
        m.put("childCount", allChildren.size());
        
        List<Map<String, Object>> children = new ArrayList<>();
        for (MOResource g : groups) {
            children.add(buildNodeMap(g, displayNames));
        }
        for (MOResource mon : monitors) {
            children.add(buildNodeMap(mon, displayNames));
        }
        m.put("children", children);
        return m;
    }
    
    /**
     * Fetches display names from DB for all cached groups and monitors.
     * This is the only DB call in the tree JSON flow -- the rest comes from in-memory DAG.
     */
    private Map<Long, String> fetchDisplayNames() {
        Map<Long, String> names = new HashMap<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, mo.DISPLAYNAME FROM AM_ManagedObject mo inner join AM_ManagedResourceType mr on mo.TYPE=mr.RESOURCETYPE");
            while (rs.next()) {
                long id = rs.getLong("RESOURCEID");
                // Only cache names for nodes that are in our cache
                if (this.groupLookup.containsKey(id) || this.monitorLookup.containsKey(id)) {
                    names.put(id, rs.getString("DISPLAYNAME"));
                }
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "fetchDisplayNames() :: Error: " + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return names;
    }
    
    // ================================================================================
    // Statistics & Diagnostics
    // ================================================================================
    
    /**
     * Gets cache statistics for diagnostics and debugging.
     * 
     * @return Map of statistic names to values
     */
    public Map<String, Object> getStats() {
        this.lock.readLock().lock();
        try {
            Map<String, Object> stats = new LinkedHashMap<>();
            stats.put("initialized", this.initialized);
            stats.put("lastLoadTimestamp", this.lastLoadTimestamp);
            stats.put("lastInvalidationTimestamp", this.lastInvalidationTimestamp);
            stats.put("groupCount", this.groupLookup.size());
            stats.put("monitorCount", this.monitorLookup.size());
            stats.put("dagVertexCount", this.dag.vertexSet().size());
            stats.put("dagEdgeCount", this.dag.edgeSet().size());
            stats.put("cachedChildMOEntries", this.childMOCache.size());
            
            // Rough memory estimate (vertices ~ 250 bytes each, edges ~ 24 bytes each)
            long estimatedMemoryBytes = estimateMemoryUsage();
            stats.put("estimatedMemoryMB", estimatedMemoryBytes / (1024 * 1024));
            
            return stats;
        } finally {
            this.lock.readLock().unlock();
        }
    }
    
    /**
     * Estimates memory usage of the cache (rough approximation).
     */
    private long estimateMemoryUsage() {
        // Rough per-item costs:
        // MOResource (vertex): ~24 bytes
        // DAG internal for vertex: adjacency structures = ~250 bytes per vertex
        // DefaultEdge: ~24 bytes
        // HashMap.Node (Long key -> resource): 32 bytes per entry
        long groups = (long) this.groupLookup.size();
        long monitors = (long) this.monitorLookup.size();
        long totalVertices = groups + monitors;
        long edges = (long) this.dag.edgeSet().size();

        // Example: 1000 groups, 9000 monitors and 20000 edges give 10000 * (24 + 250 + 32) + 20000
        // * 24 = 3060000 + 480000 = 3540000 bytes, about 3 MB.
        long vertexObjMemory = totalVertices * 24;        // MOResource objects
        long dagStructMemory = totalVertices * 250;       // Estimated JGraphT internal data per vertex (maps + set entries)
        long edgeMemory = edges * 24;                     // DefaultEdge marker objects
        long lookupMemory = totalVertices * 32;           // HashMap.Node wrappers (groupLookup + monitorLookup)
        long childCacheMemory = 0;
        for (long[] c : this.childMOCache.values()) {
            // Example: a cached child list of 10 ids counts as 10 * 8 + 16 = 96 bytes.
            childCacheMemory += c.length * 8L + 16;       // long[] array: header+length = 16 base + 8*N
        }

        return vertexObjMemory + dagStructMemory + edgeMemory + lookupMemory + childCacheMemory;
    }

    // ================================================================================
    // MAS-Scoped DB Sync
    // ================================================================================

    /**
     * Syncs NEW AM_MANAGED_OBJECT entries in the given MAS range directly from DB.
     *
     * <p>Queries the DB for monitors and HAIs created after the highest resourceId known
     * in the cache for the given MAS range, then feeds them through the existing
     * onMonitorCreated/onGroupCreated pipeline (lock-safe, DAG-capacity-enforced).
     * Parent-child edges are also applied for the new entries.
     *
     * <p>Idempotent: onMonitorCreated and onGroupCreated both have "already exists" guards
     * that prevent duplicate vertices.
     *
     * @param masStartResId start of the MAS's resource ID range (inclusive)
     * @param masEndResId   end of the MAS's resource ID range (exclusive)
     */
    @Override
    public void syncNewEntriesForMAS(int masStartResId, int masEndResId) {
        if (!this.initialized) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "syncNewEntriesForMAS() :: SKIPPED - cache not initialized, masRange=["
                    + masStartResId + "," + masEndResId + ")");
            return;
        }

        long startTime = System.currentTimeMillis();
        AMLog.logMOCacheInfo(LOG_PREFIX + "syncNewEntriesForMAS() :: Starting directDB sync for masRange=["
                + masStartResId + "," + masEndResId + ")");

        // 1. Find highest resourceId known to cache for this MAS range.
        //    Any DB entry with resourceId > this is a candidate for addition.
        long maxIdInCache = 0;
        // The maximum is read under a read lock that is released before the DB query, so objects
        // created by events in between are simply skipped later by the already-exists guards.
        this.lock.readLock().lock();
        try {
            for (long id : this.groupLookup.keySet()) {
                // Range is inclusive start and exclusive end, e.g. [100000, 200000) covers 100000
                // through 199999; if nothing is cached in the range, maxIdInCache stays 0.
                if (id >= masStartResId && id < masEndResId && id > maxIdInCache) {
                    maxIdInCache = id;
                }
            }
            for (long id : this.monitorLookup.keySet()) {
                if (id >= masStartResId && id < masEndResId && id > maxIdInCache) {
                    maxIdInCache = id;
                }
            }
        } finally {
            this.lock.readLock().unlock();
        }
        AMLog.logMOCacheInfo(LOG_PREFIX + "syncNewEntriesForMAS() :: maxIdInCache=" + maxIdInCache
                + " for masRange=[" + masStartResId + "," + masEndResId + ")");

        // 2. Query DB for MONITORS and GROUPS with resourceId > maxIdInCache within the MAS range.
        //    Single query fetches all new entries; splitting by type happens in Java below.
        List<Long> newGroupIds = new ArrayList<>();
        Map<Long, String> newMonitorIds = new HashMap<>();
        String sql = "SELECT m.RESOURCEID, m.TYPE FROM AM_ManagedObject m "
                + "INNER JOIN AM_ManagedResourceType t ON m.TYPE = t.RESOURCETYPE "
                + "WHERE m.RESOURCEID > " + maxIdInCache + " "
                + "AND m.RESOURCEID >= " + masStartResId + " AND m.RESOURCEID < " + masEndResId;

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                long resourceId = rs.getLong("RESOURCEID");
                String type = rs.getString("TYPE");
                if ("HAI".equals(type)) {
                    newGroupIds.add(resourceId);
                } else if (MonitorTypesCache.getMonitorTypes().contains(type)) {
                    newMonitorIds.put(resourceId, type);
                }
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "syncNewEntriesForMAS() :: Error querying new entries: "
                    + e.getMessage());
            e.printStackTrace();
            // On query failure nothing is added; the next sync starts again from the same maximum.
            return;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        if (newGroupIds.isEmpty() && newMonitorIds.isEmpty()) {
            long elapsed = System.currentTimeMillis() - startTime;
            AMLog.logMOCacheInfo(LOG_PREFIX + "syncNewEntriesForMAS() :: No new entries found for masRange=["
                    + masStartResId + "," + masEndResId + "), maxIdInCache=" + maxIdInCache + ", elapsed=" + elapsed + "ms");
            return;
        }

        AMLog.logMOCacheInfo(LOG_PREFIX + "syncNewEntriesForMAS() :: Found new entries - groups="
                + newGroupIds.size() + " " + newGroupIds + ", monitors=" + newMonitorIds.size() + " " + newMonitorIds);

        // 3. Feed new entries through existing creation pipeline
        //    (lock-safe, DAG-capacity-enforced, idempotent)
        for (long groupId : newGroupIds) {
            onGroupCreated(groupId);
        }
        for (long monitorId : newMonitorIds.keySet()) {
            onMonitorCreated(monitorId, newMonitorIds.get(monitorId));
        }

        // 4. Query parent-child relationships for newly added nodes and apply edges.
        List<long[]> newPCInserts = new ArrayList<>();
        Set<Long> allNewIds = new HashSet<>();
        allNewIds.addAll(newGroupIds);
        allNewIds.addAll(newMonitorIds.keySet());

        StringBuilder inClause = new StringBuilder();
        int idx = 0;
        // allNewIds is non-empty here because of the early return above, so the IN lists are never
        // empty.
        for (long id : allNewIds) {
            if (idx > 0) {
                inClause.append(',');
            }
            inClause.append(id);
            idx++;
        }
        String idList = inClause.toString();
        // Rows where either end is new are applied, which also links new children to already
        // cached parents and new parents to cached children.
        String pcSql = "SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER "
                + "WHERE PARENTID IN (" + idList + ") OR CHILDID IN (" + idList + ")";
        rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(pcSql);
            while (rs.next()) {
                long parentId = rs.getLong("PARENTID");
                long childId = rs.getLong("CHILDID");
                newPCInserts.add(new long[]{parentId, childId});
            }
        } catch (Exception e) {
            AMLog.logMOCacheDebug(LOG_PREFIX + "syncNewEntriesForMAS() :: Error querying parent-child: "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        for (long[] pc : newPCInserts) {
            AMLog.logMOCacheInfo(LOG_PREFIX + "syncNewEntriesForMAS() :: Applying edge " + pc[0] + " -> " + pc[1]);
            // A failed relation query leaves newPCInserts partial or empty; vertices are already
            // added, so missing edges stay missing until another event or reload.
            onParentChildInserted(pc[0], pc[1]);
        }

        long elapsed = System.currentTimeMillis() - startTime;
        AMLog.logMOCacheInfo(LOG_PREFIX + "syncNewEntriesForMAS() :: Completed directDB sync for masRange=["
                + masStartResId + "," + masEndResId + ") - newGroups=" + newGroupIds.size()
                + ", newMonitors=" + newMonitorIds.size()
                + ", newEdges=" + newPCInserts.size()
                + ", elapsed=" + elapsed + "ms"
                + ", groupIds=" + newGroupIds + ", monitorIds=" + newMonitorIds);
    }
}
