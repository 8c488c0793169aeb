package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

/**
 * A relationship of two elements as a module reports it, read from the parent's side. The
 * relationship id is set once it is found in, or added to, the store.
 */
public class ITOMRelationship {

    private final ITOMElement parentElement;
    private final ITOMElement childElement;
    private final RDBConstants.ITOMRelationshipType relationshipType;
    private Long relationshipID;

    /**
     * Both elements are held, not copied, so an element id set later on either one shows through
     * this relationship.
     */
    public ITOMRelationship(ITOMElement parentElement, ITOMElement childElement, RDBConstants.ITOMRelationshipType relationshipType) {
        this.parentElement = parentElement;
        this.childElement = childElement;
        this.relationshipType = relationshipType;
    }

    public ITOMElement getParentElement() {
        return parentElement;
    }

    public ITOMElement getChildElement() {
        return childElement;
    }

    public RDBConstants.ITOMRelationshipType getRelationshipType() {
        return relationshipType;
    }

    public Long getRelationshipID() {
        return relationshipID;
    }

    public void setRelationshipID(Long relationshipID) {
        this.relationshipID = relationshipID;
    }

    @Override
    public String toString() {
        // Prints both elements in full, with their element ids.
        return "ITOMRelationship{" + parentElement + " " + relationshipType + " " + childElement + ", id=" + relationshipID + '}';
    }
}
