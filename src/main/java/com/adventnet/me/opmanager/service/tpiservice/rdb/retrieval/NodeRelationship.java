/*
 * Adjacency node of the cached relationship graph. Each node keeps lists of incoming and outgoing
 * edges, and every edge holds the node at its other end plus the relationship ID. The element and
 * relationship ID sets are filled lazily by a breadth-first walk that follows edges in both
 * directions, so they cover the whole connected graph, not just direct neighbours.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class NodeRelationship {
    private Long elementId;
    private List<Relationship> incomingRelationships;
    private List<Relationship> outgoingRelationships;
    private Set<Long> elementIds;
    private Set<Long> relationshipIds;

    public NodeRelationship(Long elementId) {
        this.elementId = elementId;
        this.incomingRelationships = new ArrayList<>();
        this.outgoingRelationships = new ArrayList<>();
        this.elementIds = new HashSet<>();
        this.relationshipIds = new HashSet<>();
    }

    public Long getElementId() {
        return elementId;
    }

    public List<Relationship> getIncomingRelationships() {
        return incomingRelationships;
    }

    public List<Relationship> getOutgoingRelationships() {
        return outgoingRelationships;
    }

    public void addIncomingRelationship(NodeRelationship connectedNode, Long relationshipId) {
        this.incomingRelationships.add(new Relationship(connectedNode, relationshipId));
    }

    public void addOutgoingRelationship(NodeRelationship connectedNode, Long relationshipId) {
        this.outgoingRelationships.add(new Relationship(connectedNode, relationshipId));
    }

    /**
     * One edge as seen from its owning node. Which end is the parent depends on whether the edge
     * sits in the incoming or the outgoing list.
     */
    public static class Relationship {
        private NodeRelationship connectedNode;
        private Long relationshipId;

        public Relationship(NodeRelationship connectedNode, Long relationshipId) {
            this.connectedNode = connectedNode;
            this.relationshipId = relationshipId;
        }

        public NodeRelationship getConnectedNode() {
            return connectedNode;
        }

        public Long getRelationshipId() {
            return relationshipId;
        }
    }

    /**
     * The walk runs only while the set is empty. After that the stored sets are returned
     * unchanged, so edges added later are not reflected.
     */
    public Set<Long> getElementIds() {
        if(elementIds.isEmpty()) {
            getElementAndRelationshipIds(this);
        }
        return elementIds;
    }

    /**
     * A node with no edges leaves this set empty, so every call walks again, revisiting only this
     * node.
     */
    public Set<Long> getRelationshipIds() {
        if(relationshipIds.isEmpty()) {
            getElementAndRelationshipIds(this);
        }
        return relationshipIds;
    }

    /**
     * Always fills this node's own sets, whatever node is passed in. Starting at A with A->B (r1)
     * and B->C (r2) gives elementIds {A, B, C} and relationshipIds {r1, r2}. An edge ID is
     * recorded even when the edge leads to an already seen node, and the elementIds check stops
     * cycles.
     */
    public void getElementAndRelationshipIds(NodeRelationship nodeRelationship) {

        if (nodeRelationship == null) {
            return;
        }
        Queue<NodeRelationship> queue = new LinkedList<>();
        queue.add(nodeRelationship);

        while (!queue.isEmpty()) {
            NodeRelationship currentNode = queue.poll();

            if (elementIds.contains(currentNode.getElementId())) {
                continue;
            }

            elementIds.add(currentNode.getElementId());

            for (Relationship outgoing : currentNode.getOutgoingRelationships()) {
                relationshipIds.add(outgoing.getRelationshipId());
                queue.add(outgoing.getConnectedNode());
            }
            for (Relationship incoming : currentNode.getIncomingRelationships()) {
                relationshipIds.add(incoming.getRelationshipId());
                queue.add(incoming.getConnectedNode());
            }
        }

    }
}
