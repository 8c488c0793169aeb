/*
 * Immutable edge between two nodes, identified by their resource ids. It carries the
 * relationship's display name and a direction marker, which the converter sets to "out" or "in"
 * depending on the side from which the relationship was found.
 */
package com.me.apm.rdb.api.v3.model;

/**
 * DTO representing a link (relationship between two nodes) in the OrgMap graph.
 */
public class OrgMapLinkDTO {

    private long source;
    private long target;
    private String relationshipType;
    private String direction;

    public OrgMapLinkDTO(long source, long target, String relationshipType, String direction) {
        this.source = source;
        this.target = target;
        this.relationshipType = relationshipType;
        this.direction = direction;
    }

    public long getSource() {
        return source;
    }

    public long getTarget() {
        return target;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public String getDirection() {
        return direction;
    }
}
