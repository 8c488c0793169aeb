/*
 * Holds one element of a retrieved relationship graph: its ID, its MO ID details, its unique
 * identifiers, and its links to parent and child nodes, each tagged with a relationship type.
 * addParent and addChild update both ends of a link at once, so a node's parent map and that
 * parent's child map stay in step.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ElementNode {

    private Long elementId;
    /**
     * Membership follows MOIDDetails equality, so entries with the same MO ID and application
     * collapse into one.
     */
    private Set<MOIDDetails> moIds;
    /**
     * Keyed by node instance, since ElementNode does not override equality. Linking the same node
     * again replaces its relationship type.
     */
    private Map<ElementNode, RDBConstants.ITOMRelationshipType> parentNodes;
    private Map<ElementNode, RDBConstants.ITOMRelationshipType> childNodes;
    private Map<String, RDBConstants.UniqueIdentifier> uniqueIdentifiers;

    public ElementNode() {
        this.moIds = new HashSet<>();
        this.parentNodes = new HashMap<>();
        this.childNodes = new HashMap<>();
        this.uniqueIdentifiers = new HashMap<>();
    }

    public Long getElementId() {
        return elementId;
    }

    public void setElementId(Long elementId) {
        this.elementId = elementId;
    }

    public void addMOID(MOIDDetails moid) {
        this.moIds.add(moid);
    }

    /**
     * Returns the live set, which callers fill directly.
     */
    public Set<MOIDDetails> getMOIDs() {
        return moIds;
    }

    public boolean hasMOID(MOIDDetails moid) {
        return moIds.contains(moid);
    }

    public Map<ElementNode, RDBConstants.ITOMRelationshipType> getParentNodes() {
        return parentNodes;
    }

    public Map<ElementNode, RDBConstants.ITOMRelationshipType> getChildNodes() {
        return childNodes;
    }

    public Map<String, RDBConstants.UniqueIdentifier> getUniqueIdentifiers() {
        return uniqueIdentifiers;
    }

    public void addParent(ElementNode parent, RDBConstants.ITOMRelationshipType relationshipType) {
        this.parentNodes.put(parent, relationshipType);
        parent.getChildNodes().put(this, relationshipType);
    }

    public void addChild(ElementNode child, RDBConstants.ITOMRelationshipType relationshipType) {
        this.childNodes.put(child, relationshipType);
        child.getParentNodes().put(this, relationshipType);
    }

    public void addUniqueIdentifier(String type, RDBConstants.UniqueIdentifier uniqueIdentifierType) {
        this.uniqueIdentifiers.put(type, uniqueIdentifierType);
    }

    @Override
    public String toString() {
        // Only the sizes of the link maps are printed. Printing the maps would print the linked
        // nodes, which would in turn print this node back without end.
        return "ElementNode{" +
                "elementId=" + elementId +
                ", moIds=" + moIds +
                ", parentNodes=" + parentNodes.size() +
                ", childNodes=" + childNodes.size() +
                ", uniqueIdentifiers=" + uniqueIdentifiers +
                '}';
    }
}
