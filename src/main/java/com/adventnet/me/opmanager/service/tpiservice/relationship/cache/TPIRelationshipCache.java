/*
 * Per-TPI index of relationships: each TPI id maps to a list of TPIRelationship entries. The list
 * is created on the first put and dropped when its last entry is removed. Lookups take a TPI id
 * plus an OPManager relationship id and scan that list. An unknown TPI id behaves as an empty
 * list.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class TPIRelationshipCache {

    private final ConcurrentMap<Long, List<TPIRelationship>> cache = new ConcurrentHashMap<>();

    public void put(Long tpiID, Long relationshipID, Long relationshipTypeID, Long tpiRelationshipID) {
        TPIRelationship relationship = new TPIRelationship(relationshipID, relationshipTypeID, tpiRelationshipID);
        // Appends even when the same relationship already exists for this TPI, so later lookups by
        // id return the first of the duplicates.
        cache.computeIfAbsent(tpiID, k -> new ArrayList<>()).add(relationship);
    }

    public void removeRelationship(Long tpiID, Long relID) {
        List<TPIRelationship> relationships = cache.get(tpiID);
        if (relationships != null) {
            // Matches on the TPI relationship id, not the OPManager one. Removing the emptied key
            // makes containsTpiID return false once nothing is left.
            relationships.removeIf(relationship -> relationship.getTpiRelationshipID().equals(relID));
            if(relationships.isEmpty()) {
                cache.remove(tpiID);
            }
        }
    }

    public boolean containsTpiID(Long tpiID) {
        return cache.containsKey(tpiID);
    }

    public List<Long> getRelationshipIDs(Long tpiID) {
        return cache.getOrDefault(tpiID, new ArrayList<>()).stream()
                .map(TPIRelationship::getRelationshipID)
                .collect(Collectors.toList());
    }

    /**
     * When a relationship id repeats, the merge keeps the later entry's type, so entries (5,1)
     * then (5,2) give {5=2}. Collectors.toMap throws NullPointerException for a null type id.
     */
    public Map<Long, Long> getRelationshipIDToTypeMap(Long tpiID) {
        return cache.getOrDefault(tpiID, new ArrayList<>()).stream()
                .collect(Collectors.toMap(
                        TPIRelationship::getRelationshipID,
                        TPIRelationship::getRelationshipTypeID,
                        (v1, v2) -> v2
                ));
    }

    public boolean isOPMRelIDPresent(Long tpiID, Long relationshipID) {
        List<TPIRelationship> relationships = cache.getOrDefault(tpiID, new ArrayList<>());
        return relationships.stream()
                .anyMatch(relationship -> relationship.getRelationshipID().equals(relationshipID));
    }

    public Long getTpiRelIDByOPMRelID(Long tpiID, Long relationshipID) {
        List<TPIRelationship> relationships = cache.getOrDefault(tpiID, new ArrayList<>());
        return relationships.stream()
                .filter(relationship -> relationship.getRelationshipID().equals(relationshipID))
                .map(TPIRelationship::getTpiRelationshipID)
                .findFirst()
                .orElse(null);
    }

}
