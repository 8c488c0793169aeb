/*
 * Read-only record of one relationship type: its id, its type name, the id of its inverse type and
 * a priority. RelationshipTypeCache keeps a list of these and derives display names from the type
 * name.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

public class RelationshipType {
    private Long id;
    private String type;
    private Long inverseId;
    private Long priority;

    public RelationshipType(Long id, String type, Long inverseId, Long priority) {
        this.id = id;
        this.type = type;
        this.inverseId = inverseId;
        this.priority = priority;
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Long getInverseId() {
        return inverseId;
    }

    public Long getPriority() {
        return priority;
    }
}
