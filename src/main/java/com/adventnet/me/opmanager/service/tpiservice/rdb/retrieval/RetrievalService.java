/*
 * Turns the cached relationship graph into linked ElementNode structures. Each entry point takes
 * graphs from the relationship cache and collects every element and relationship ID in them. It
 * then loads MO ID details and relationship types for those IDs in batches, and only then converts
 * the graph through traverseAndConvert. The lookup map and visited set passed into the conversion
 * make every visit to one element resolve to a single ElementNode.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RetrievalService {

    /**
     * Returns null when the unique ID maps to no element for the application. Otherwise it returns
     * that element's node, linked to its complete connected graph.
     */
    public ElementNode getRelationshipsForNode(String appUniqueId, RDBConstants.ITOMApplication application, RDBService rdbService) {
        Long elementId = RetrievalUtil.getElementId(appUniqueId, application);
        if(elementId != null) {
            NodeRelationship nodeRelationship = CacheManager.getInstance().getRelationshipCache().fetchCompleteGraph(elementId);
            Set<Long> elementIds = nodeRelationship.getElementIds();
            Set<Long> relationshipIds = nodeRelationship.getRelationshipIds();
            Map<Long, List<MOIDDetails>> moidDetailsMap = RetrievalUtil.getMOIDDetails(elementIds, rdbService);
            Map<Long, RDBConstants.ITOMRelationshipType> relationshipTypeMap = RetrievalUtil.getRelationshipNames(relationshipIds, rdbService);

            return traverseAndConvert(nodeRelationship, moidDetailsMap, relationshipTypeMap, new HashMap<>(), new HashSet<>());
        }
        return null;
    }

    /**
     * Same as the method above, except the graph is fetched from the cache with the maxDepth
     * limit, so only what that graph holds is loaded and linked.
     */
    public ElementNode getRelationshipsForNode(String appUniqueId, RDBConstants.ITOMApplication application, int maxDepth, RDBService rdbService) {
        Long elementId = RetrievalUtil.getElementId(appUniqueId, application);
        if(elementId != null) {
            NodeRelationship nodeRelationship = CacheManager.getInstance().getRelationshipCache().fetchGraph(elementId, maxDepth);
            Set<Long> elementIds = nodeRelationship.getElementIds();
            Set<Long> relationshipIds = nodeRelationship.getRelationshipIds();
            Map<Long, List<MOIDDetails>> moidDetailsMap = RetrievalUtil.getMOIDDetails(elementIds, rdbService);
            Map<Long, RDBConstants.ITOMRelationshipType> relationshipTypeMap = RetrievalUtil.getRelationshipNames(relationshipIds, rdbService);

            return traverseAndConvert(nodeRelationship, moidDetailsMap, relationshipTypeMap, new HashMap<>(), new HashSet<>());
        }
        return null;
    }

    public List<ElementNode> getAllRelationships(RDBService rdbService) {
        List<NodeRelationship> nodeRelationships = CacheManager.getInstance().getRelationshipCache().fetchAllGraphs();
        List<ElementNode> elementNodes = new ArrayList<>();
        // These maps, the lookup and the visited set are shared across all graphs, so an element
        // met in an earlier graph is reused rather than rebuilt.
        Map<Long, List<MOIDDetails>> moidDetailsMap = new HashMap<>();
        Map<Long, RDBConstants.ITOMRelationshipType> relationshipTypeMap = new HashMap<>();
        Map<Long, ElementNode> elementNodeLookup = new HashMap<>();
        Set<Long> visited = new HashSet<>();

        // Details for every graph are loaded before any conversion, because conversion reads from
        // the merged maps.
        for(NodeRelationship nodeRelationship : nodeRelationships) {
            Set<Long> elementIds = nodeRelationship.getElementIds();
            Set<Long> relationshipIds = nodeRelationship.getRelationshipIds();
            moidDetailsMap.putAll(RetrievalUtil.getMOIDDetails(elementIds, rdbService));
            relationshipTypeMap.putAll(RetrievalUtil.getRelationshipNames(relationshipIds, rdbService));
        }

        for (NodeRelationship nodeRelationship : nodeRelationships) {
            // A root already reached through an earlier graph comes back as its existing node.
            // Only a null graph yields null and is left out.
            ElementNode elementNode = traverseAndConvert(nodeRelationship, moidDetailsMap, relationshipTypeMap, elementNodeLookup, visited);
            if(elementNode != null) {
                elementNodes.add(elementNode);
            }
        }

        return elementNodes;
    }

    // Converts the relationship graph into linked ElementNodes; already visited elements are returned from the lookup.
    private ElementNode traverseAndConvert(NodeRelationship nodeRelationship,
                                          Map<Long, List<MOIDDetails>> moidDetailsMap,
                                          Map<Long, RDBConstants.ITOMRelationshipType> relationshipTypeMap,
                                          Map<Long, ElementNode> elementNodeLookup,
                                          Set<Long> visited) {
        // A null graph looks up the null key and so returns null. An already visited element
        // returns its node from the lookup, where it was placed right after being marked.
        if (nodeRelationship == null || visited.contains(nodeRelationship.getElementId())) {
            return elementNodeLookup.get(nodeRelationship != null ? nodeRelationship.getElementId() : null);
        }

        // Marking before linking neighbours stops cycles. A neighbour that leads back here finds
        // this element visited and takes its node from the lookup instead of recursing.
        visited.add(nodeRelationship.getElementId());

        // A new node gets the batch-loaded MO ID details, if any, plus the unique identifiers from
        // the elements cache.
        ElementNode elementNode = elementNodeLookup.computeIfAbsent(nodeRelationship.getElementId(), id -> {
            ElementNode newNode = new ElementNode();
            newNode.setElementId(id);
            List<MOIDDetails> moidDetails = moidDetailsMap.get(id);
            if (moidDetails != null) {
                newNode.getMOIDs().addAll(moidDetails);
            }
            Map<String, RDBConstants.UniqueIdentifier> uniqueIdentifiers = CacheManager.getInstance().getElementsCache().getUniqueIdentifiers(id);
            newNode.getUniqueIdentifiers().putAll(uniqueIdentifiers);

            return newNode;
        });

        // For A->B, A's outgoing edge builds B, and B's incoming edge returns A's node. Both sides
        // link the pair, but the maps are keyed by node, so the link is stored once. An ID missing
        // from the type map links the nodes with a null type.
        for (NodeRelationship.Relationship outgoing : nodeRelationship.getOutgoingRelationships()) {
            outgoing.getConnectedNode().getElementId();
            RDBConstants.ITOMRelationshipType relationshipType = relationshipTypeMap.get(outgoing.getRelationshipId());
            ElementNode childElementNode = traverseAndConvert(outgoing.getConnectedNode(), moidDetailsMap, relationshipTypeMap, elementNodeLookup, visited);
            if (childElementNode != null) {
                elementNode.addChild(childElementNode, relationshipType);
            }
        }

        for (NodeRelationship.Relationship incoming : nodeRelationship.getIncomingRelationships()) {
            incoming.getConnectedNode().getElementId();
            RDBConstants.ITOMRelationshipType relationshipType = relationshipTypeMap.get(incoming.getRelationshipId());
            ElementNode parentElementNode = traverseAndConvert(incoming.getConnectedNode(), moidDetailsMap, relationshipTypeMap, elementNodeLookup, visited);
            if (parentElementNode != null) {
                elementNode.addParent(parentElementNode, relationshipType);
            }
        }

        return elementNode;
    }

}
