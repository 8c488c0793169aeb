package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Element id -> ids of the applications that keep the element.
 */
public class ElementVsApplicationsCache {

    private final ConcurrentMap<Long, Set<Long>> cache = new ConcurrentHashMap<>();

    public void put(Long elementId, Long applicationId) {
        // A null element or application id throws NullPointerException, as ConcurrentHashMap takes
        // no null keys.
        cache.computeIfAbsent(elementId, k -> ConcurrentHashMap.newKeySet()).add(applicationId);
    }

    /**
     * A copy, empty for an unknown element: callers change it freely.
     */
    public Set<Long> getApplications(Long elementId) {
        Set<Long> applications = cache.get(elementId);
        return applications == null ? new HashSet<>() : new HashSet<>(applications);
    }

    public void removeApplications(Long elementId, Set<Long> applicationIds) {
        Set<Long> applications = cache.get(elementId);
        if (applications != null) {
            applications.removeAll(applicationIds);
            // An element left with no application is dropped, so getApplications then gives an
            // empty set.
            if (applications.isEmpty()) {
                cache.remove(elementId);
            }
        }
    }

    public void removeElement(Long elementId) {
        cache.remove(elementId);
    }
}
