/*
 * Keeps relationship types in a list in insertion order and answers lookups by display name. Every
 * lookup passes each entry's type name through RDBConstants.ITOMRelationshipType.fromName to get a
 * display name. An entry is therefore found by that derived name, not by its stored type string.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.ArrayList;
import java.util.List;

public class RelationshipTypeCache {

    private final List<RelationshipType> cache = new ArrayList<>();

    /**
     * Appends without checking for an existing id, so repeated puts leave duplicates, and lookups
     * return the earliest match.
     */
    public void put(Long id, String type, Long inverseId, Long priority) {
        RelationshipType relationshiptype = new RelationshipType(id, type, inverseId, priority);
        cache.add(relationshiptype);
    }

    /**
     * Returns the backing list itself, so changes a caller makes alter the cache.
     */
    public List<RelationshipType> getAllRelationshipTypes() {
        return cache;
    }

    public boolean isDisplayNamePresent(String displayName) {
        return cache.stream()
                .map(relType -> RDBConstants.ITOMRelationshipType.fromName(relType.getType())
                        .getDisplayName())
                .anyMatch(displayName::equals);
    }

    public Long getIdByDisplayName(String displayName) {
        return cache.stream()
                .filter(relType -> RDBConstants.ITOMRelationshipType.fromName(relType.getType())
                        .getDisplayName().equals(displayName))
                .map(RelationshipType::getId)
                .findFirst()
                .orElse(null);
    }


    public String getDisplayNameById(Long id) {
        return cache.stream()
                .filter(relType -> relType.getId().equals(id))
                .map(relType -> RDBConstants.ITOMRelationshipType.fromName(relType.getType())
                        .getDisplayName())
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches with String.contains, not equality. Passing "A,B" removes every type whose display
     * name appears anywhere in that text, including one named just "A".
     */
    public void removeDisplayNames(String displayNames) {
        cache.removeIf(relType -> displayNames.contains(
                RDBConstants.ITOMRelationshipType.fromName(relType.getType()).getDisplayName()
        ));
    }





}
