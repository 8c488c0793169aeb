package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provider interface for the in-memory cache of the
 * MonitorGroup -> MO and MonitorGroup -> MonitorGroup (parent-children)
 * mapping.
 */
public interface MOCacheProvider {

    /**
     * Returns the single shared instance of the cache provider.
     */
    static MOCacheProvider getInstance() {
        // Every caller shares the single MOGraphCache instance.
        return MOGraphCache.getInstance();
    }

    // ── Lifecycle ────────────────────────────────────────────────────────

    /** Returns true if the cache has been initialized. */
    boolean isInitialized();

    /** Makes sure the cache is initialized. */
    void ensureInitialized();

    /** Clears and re-loads the cached data. */
    void reload();

    // ── Group and monitor IDs ───────────────────────────────────────────

    /** Returns all group IDs with no parent (top-level groups). */
    Set<Long> getRootGroupIds();

    /** Returns all group IDs. */
    Set<Long> getAllGroupIds();

    /** Returns the set of all known monitor (non-group) resource IDs. */
    Set<Long> getAllMonitorIds();

    // ── Group hierarchy ────────────────────────────────────────────────

    /** Returns all direct subgroups of the group. */
    List<Long> getDirectSubgroupIds(long groupId);

    /** Returns the given groups plus all their subgroups. */
    List<Long> getAllSubgroupIds(List<Long> groupIds);

    /** Returns all parent group IDs of the group. */
    List<Long> getParentGroupIds(long groupId);

    /** Returns all direct parent group IDs (NOT transitive). */
    Set<Long> getDirectParentGroupIds(long resourceId);

    /** Returns transitive ancestors: parents, grandparents, all the way to root. */
    Set<Long> getAllAncestorGroupIds(long groupId);

    /** Returns all transitive descendant groups (direct + indirect subgroups). */
    Set<Long> getAllDescendantGroupIds(long groupId);

    // ── Membership queries ──────────────────────────────────────────────

    /** Returns the direct MO IDs in a group (non-group children only). */
    long[] getDirectMonitorIds(long groupId);

    /** Returns all MO IDs recursively (direct + transitive descendants). */
    Set<Long> getAllMonitorIdsInGroup(long groupId);

    /** Returns all ancestor groups of the given MO, transitively. */
    Set<Long> getAllAncestorGroupsForMonitor(long monitorId);

    // ── Resource metadata ──────────────────────────────────────────────

    /** Returns the resource metadata for a group. */
    MOResource getGroup(long groupId);

    /** Returns the resource metadata for an MO. */
    MOResource getMonitor(long monitorId);

    /** Resolves a resource name to its identity values. */
    long[] getResourceIdentity(String resourceName);

    /** Returns true if the user may access the given resource. */
    boolean isResourceAccessibleByUser(String userName, long resourceId);

    /**
     * Pooled monitor ID set across multiple group IDs (union, no duplicates).
     */
    Set<Long> getAllMonitorIdsInGroups(Collection<Long> groupIds);

    /** Returns the child MO IDs of the given resource. */
    long[] getChildMOIds(long resourceId);

    // ── Event-driven mutations ──────────────────────────────────────────

    /** Single (parent, child) pair inserted. */
    void onParentChildInserted(long parentId, long childId);

    /** Single (parent, child) pair deleted. */
    void onParentChildDeleted(long parentId, long childId);

    /** Resource moved from oldParent to newParent. */
    void onParentUpdated(long resourceId, long oldParentId, long newParentId);

    /** All parent entries for the resource removed. */
    void onAllParentsDeletedForChild(long resourceId);

    /** Resource deleted — removes from all structures. */
    void onResourceDeleted(long resourceId);

    /** All parent entries for each of the resources removed. */
    void onAllParentsDeletedForChildren(long[] resourceIds);

    /** The given children removed from the parent. */
    void onParentChildrenDeleted(long parentId, long[] childIds);

    /** The given children moved from their old parents to the new parent. */
    void onBulkParentsUpdated(Collection<Long> childIds,
                              Collection<Long> oldParentIds,
                              long newParentId);

    // ── Lazy reconciliation ────────────────────────────────────────────

    /** Clears the cached child MO data. */
    void clearChildMOCache();

    /** Notifies that the child MOs of the resource changed. */
    void onChildMOChanged(long resourceId);

    // ── Bulk lifecycle operations ──────────────────────────────────────

    /** Resources deleted — removes them from all structures. */
    void onResourcesDeleted(long[] resourceIds);

    /** Registers a newly created group. */
    void onGroupCreated(long groupId);

    /** Registers a newly created monitor. */
    void onMonitorCreated(long monitorId, String monitorType);

    // ── Resource creation ─────────────────────────────────────────────

    /** Registers a newly added resource in memory. */
    void onResourceCreated(long resourceId, String resourceType);

    // ── Tree diagnostics ───────────────────────────────────────────────

    /** Returns the full group->monitors tree as a Map for JSON serialization. */
    Map<String, Object> getTreeJson();

    // ── MAS federation ─────────────────────────────────────────────────

    /**
     * Syncs the newly added entries for MAS.
     *
     * @param monitorStartIndex monitor start index
     * @param monitorEndIndex monitor end index
     */
    void syncNewEntriesForMAS(int monitorStartIndex, int monitorEndIndex);


    // ── safe static wrappers ──────────────────────────────────────────
    //
    // Each method delegates to MOCacheProvider.getInstance() and logs and
    // swallows exceptions instead of passing them to the caller.

    /** Safe wrapper for {@link #onParentChildInserted(long, long)}. */
    static void safeOnParentChildInserted(long parentId, long childId) {
        // Cache update failures must not break the caller's database operation, so the exception
        // is logged and dropped; the cache may then be stale until a reload.
        try {
            MOCacheProvider.getInstance().onParentChildInserted(parentId, childId);
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.onParentChildInserted failed for parent=" + parentId + " child=" + childId + ": " + e.getMessage());
        }
    }

    /** Safe wrapper for {@link #onParentChildDeleted(long, long)}. */
    static void safeOnParentChildDeleted(long parentId, long childId) {
        try {
            MOCacheProvider.getInstance().onParentChildDeleted(parentId, childId);
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.onParentChildDeleted failed for parent=" + parentId + " child=" + childId + ": " + e.getMessage());
        }
    }

    /** Safe wrapper for {@link #onParentUpdated(long, long, long)}. */
    static void safeOnParentUpdated(long childId, long oldParentId, long newParentId) {
        try {
            MOCacheProvider.getInstance().onParentUpdated(childId, oldParentId, newParentId);
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.onParentUpdated failed for child=" + childId + ": " + e.getMessage());
        }
    }

    /** Safe wrapper for {@link #onAllParentsDeletedForChild(long)}. */
    static void safeOnAllParentsDeletedForChild(long childId) {
        try {
            MOCacheProvider.getInstance().onAllParentsDeletedForChild(childId);
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.onAllParentsDeletedForChild failed for child=" + childId + ": " + e.getMessage());
        }
    }

    /** Safe wrapper for {@link #onBulkParentsUpdated(Collection, Collection, long)}. */
    static void safeOnBulkParentsUpdated(Collection<Long> childIds, Collection<Long> oldParentIds, long newParentId) {
        try {
            MOCacheProvider.getInstance().onBulkParentsUpdated(childIds, oldParentIds, newParentId);
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.onBulkParentsUpdated failed: " + e.getMessage());
        }
    }

    /** Safe wrapper for {@link #onResourceDeleted(long)}. */
    static void safeOnResourceDeleted(long resourceId) {
        try {
            MOCacheProvider.getInstance().onResourceDeleted(resourceId);
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.onResourceDeleted failed for resourceId=" + resourceId + ": " + e.getMessage());
        }
    }

    /** Safe wrapper for {@link #onResourcesDeleted(long[])}. */
    static void safeOnResourcesDeleted(long[] resourceIds) {
        try {
            MOCacheProvider.getInstance().onResourcesDeleted(resourceIds);
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.onResourcesDeleted failed: " + e.getMessage());
        }
    }

    /**
     * Safe wrapper for {@link #onResourcesDeleted(long[])} that accepts String IDs.
     * Non-numeric entries are skipped with a debug log. Null/empty arrays and arrays
     * resolving to no valid IDs are silent no-ops.
     */
    static void safeOnResourcesDeleted(String[] resourceIds) {
        // The null and empty check runs before any parsing, so no provider call is made for empty
        // input.
        if (resourceIds == null || resourceIds.length == 0) {
            return;
        }
        long[] parsed = new long[resourceIds.length];
        int count = 0;
        for (String id : resourceIds) {
            try {
                // Null IDs are passed through so parseLong throws NumberFormatException and the
                // entry is skipped like any other bad value; whitespace is trimmed, so " 12 "
                // parses as 12.
                parsed[count] = Long.parseLong(id != null ? id.trim() : id);
                count++;
            } catch (NumberFormatException e) {
                AMLog.logMOCacheDebug("MOCacheProvider.safeOnResourcesDeleted :: skipping non-numeric id: " + id);
            }
        }
        // Skips the provider call entirely when no ID was valid.
        if (count == 0) {
            return;
        }
        // Trim to actual count if there were skips
        if (count < parsed.length) {
            // Example: ["1","x","3"] parses into [1,3,?] with count 2 and is copied to [1,3], so
            // the unused trailing zero is never treated as an ID.
            parsed = Arrays.copyOf(parsed, count);
        }
        // Resolves to the long[] overload, which handles exceptions itself.
        safeOnResourcesDeleted(parsed);
    }

    /**
     * Safe wrapper for {@link #onResourcesDeleted(long[])} that accepts String IDs as
     * a Collection. Null/empty collections are silent no-ops.
     */
    static void safeOnResourcesDeletedFromStrings(Collection<String> resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        // Delegates to the String[] overload so the same null, trim and non-numeric rules apply.
        safeOnResourcesDeleted(resourceIds.toArray(new String[0]));
    }

    /**
     * Safe wrapper for {@link #onResourcesDeleted(long[])} that accepts {@link Number}
     * values. Converts each entry via {@link Number#longValue()}. Null/empty
     * collections are silent no-ops.
     */
    static void safeOnResourcesDeletedFromNumbers(Collection<? extends Number> resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        long[] ids = new long[resourceIds.size()];
        int i = 0;
        for (Number n : resourceIds) {
            // A null element throws a NullPointerException here, and it is not caught in this
            // method; decimal values are truncated by longValue, for example 5.9 becomes 5.
            ids[i++] = n.longValue();
        }
        safeOnResourcesDeleted(ids);
    }

    /** Safe wrapper for {@link #reload()}. */
    static void safeReload() {
        try {
            MOCacheProvider.getInstance().reload();
        } catch (Exception e) {
            AMLog.logMOCacheDebug("MOCacheProvider.reload failed: " + e.getMessage());
        }
    }
}
