/*
 * Links one relationship on the OPManager side, by its id and relationship type id, to the id the
 * TPI gave it. TPIRelationshipCache groups these per TPI id, and all three fields are final.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

public class TPIRelationship {
    private final Long relationshipID;
    private final Long relationshipTypeID;
    private final Long tpiRelationshipID;

    public TPIRelationship(Long relationshipID, Long relationshipTypeID, Long tpiRelationshipID) {
        this.relationshipID = relationshipID;
        this.relationshipTypeID = relationshipTypeID;
        this.tpiRelationshipID = tpiRelationshipID;
    }

    public Long getRelationshipID() {
        return relationshipID;
    }

    public Long getRelationshipTypeID() {
        return relationshipTypeID;
    }

    public Long getTpiRelationshipID() {
        return tpiRelationshipID;
    }
}
