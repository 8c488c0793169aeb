/*
 * Per-TPI table that maps OPManager relationship type ids to the TPI's own type id and inverse
 * type id, both held as strings. Entries are appended under a TPI id. Each lookup scans that TPI's
 * list for the first entry with a matching OPManager type id. An unknown TPI id yields false or
 * null.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TPIRelationshipTypeCache {

    private final ConcurrentMap<Long, List<TpiRelationshipType>> cache = new ConcurrentHashMap<>();

    public void put(Long tpiId, Long opmRelationshipTypeId, String tpiRelationshipTypeId, String tpiInverseId) {
        TpiRelationshipType relationshiptype = new TpiRelationshipType(opmRelationshipTypeId, tpiRelationshipTypeId, tpiInverseId);
        // Duplicates are not replaced, and the earliest matching entry wins in lookups.
        cache.computeIfAbsent(tpiId, k -> new ArrayList<>()).add(relationshiptype);
    }

    public boolean isOpmRelationshipTypeIdPresent(Long tpiId, Long opmRelationshipTypeId) {
        List<TpiRelationshipType> relationships = cache.get(tpiId);
        if(relationships != null && !relationships.isEmpty()) {
            return relationships.stream().anyMatch(rel -> rel.getOpmRelationshipTypeId().equals(opmRelationshipTypeId));
        }
        return false;
    }


    public String getTpiRelationshipTypeIdForOpmRelationshipTypeId(Long tpiId, Long opmRelationshipTypeId) {
        List<TpiRelationshipType> relationships = cache.get(tpiId);
        if(relationships != null && !relationships.isEmpty()) {
            return relationships.stream()
                    .filter(rel -> rel.getOpmRelationshipTypeId().equals(opmRelationshipTypeId))
                    .map(TpiRelationshipType::getTpiRelationshipTypeId)
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    /**
     * Same search as the method above, but returns the inverse id. With (3,"a","b") stored under
     * TPI 7, asking for 7 and 3 gives "b". Null comes back both when no entry matches and when the
     * matched entry has no inverse.
     */
    public String getTpiInverseRelationshipTypeIdForOpmRelationshipTypeId(Long tpiId, Long opmRelationshipTypeId) {
        List<TpiRelationshipType> relationships = cache.get(tpiId);
        if(relationships != null && !relationships.isEmpty()) {
            return relationships.stream()
                    .filter(rel -> rel.getOpmRelationshipTypeId().equals(opmRelationshipTypeId))
                    .map(TpiRelationshipType::getTpiInverseId)
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

}
