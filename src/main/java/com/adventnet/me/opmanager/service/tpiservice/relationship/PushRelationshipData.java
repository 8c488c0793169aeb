/*
 * Contract for pushing relationships out: delete one by relationship type and both CI ids, or add
 * one from a RelationshipData.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship;

public interface PushRelationshipData {
	public String deleteRelationship(String relationship, String ciId, String relCiId);
	public RelationshipData addRelationship(RelationshipData relationshipData);
}
