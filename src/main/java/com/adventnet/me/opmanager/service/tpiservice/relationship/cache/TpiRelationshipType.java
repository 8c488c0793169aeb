/*
 * Pairs one OPManager relationship type id, a Long, with the TPI-side relationship type id and
 * inverse type id, which are strings. TPIRelationshipTypeCache stores lists of these per TPI id
 * and resolves them by the OPManager id.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

public class TpiRelationshipType {
    private Long opmRelationshipTypeId;
    private String tpiRelationshipTypeId;
    private String tpiInverseId;

    public TpiRelationshipType(Long opmRelationshipTypeId, String tpiRelationshipTypeId, String tpiInverseId) {
        this.opmRelationshipTypeId = opmRelationshipTypeId;
        this.tpiRelationshipTypeId = tpiRelationshipTypeId;
        this.tpiInverseId = tpiInverseId;
    }

    public Long getOpmRelationshipTypeId() {
        return opmRelationshipTypeId;
    }

    public String getTpiRelationshipTypeId() {
        return tpiRelationshipTypeId;
    }

    public String getTpiInverseId() {
        return tpiInverseId;
    }
}
