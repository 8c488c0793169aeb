package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.NodeRelationship;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The stored relationships: "parentElementId_childElementId" -> relationship id, and the reverse.
 * Mirrors ITOM_RELATIONSHIPS and builds the graphs that retrieval walks.
 */
public class RelationshipCache {

    private final ConcurrentMap<String, Long> keyVsRelationshipId = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, String> relationshipIdVsKey = new ConcurrentHashMap<>();

    public void put(Long relationshipId, Long parentElementId, Long childElementId) {
        // There is one entry per ordered pair: parent 5 and child 7 give "5_7", which is not
        // "7_5".
        String key = parentElementId + "_" + childElementId;
        keyVsRelationshipId.put(key, relationshipId);
        relationshipIdVsKey.put(relationshipId, key);
    }

    public boolean isRelationshipPresent(String relationshipKey) {
        return keyVsRelationshipId.containsKey(relationshipKey);
    }

    public Long getRelationshipID(String relationshipKey) {
        return keyVsRelationshipId.get(relationshipKey);
    }

    public boolean isRelationshipIdPresent(Long relationshipId) {
        return relationshipIdVsKey.containsKey(relationshipId);
    }

    /**
     * "parentElementId_childElementId" of the relationship; null when unknown.
     */
    public String getParentChildDetails(Long relationshipId) {
        return relationshipIdVsKey.get(relationshipId);
    }

    public void removeRelationship(Long relationshipId) {
        String key = relationshipIdVsKey.remove(relationshipId);
        if (key != null) {
            keyVsRelationshipId.remove(key);
        }
    }

    /**
     * Drops every relationship the element is a parent or child in.
     */
    public void removeElement(Long elementId) {
        // ConcurrentHashMap iteration tolerates the removals below.
        for (Map.Entry<Long, String> entry : relationshipIdVsKey.entrySet()) {
            // Ids are whole numbers, so the key splits into exactly the parent and the child.
            String[] ends = entry.getValue().split("_");
            if (ends[0].equals(String.valueOf(elementId)) || ends[1].equals(String.valueOf(elementId))) {
                removeRelationship(entry.getKey());
            }
        }
    }

    /**
     * Everything connected to the element, however far.
     */
    public NodeRelationship fetchCompleteGraph(Long elementId) {
        // Integer.MAX_VALUE as a depth means no limit in practice.
        return fetchGraph(elementId, Integer.MAX_VALUE);
    }

    /**
     * The element and what lies at most maxDepth relationships away from it, either way.
     */
    public NodeRelationship fetchGraph(Long elementId, int maxDepth) {
        // The adjacency is rebuilt from every relationship on each call.
        return buildGraph(elementId, maxDepth, adjacency(), new HashMap<>(), new HashSet<>());
    }

    /**
     * One graph per connected group of elements.
     */
    public List<NodeRelationship> fetchAllGraphs() {
        // Nodes and used relationships are shared across the loop. An element reached from an
        // earlier start is not a new start, and each relationship is linked only once. An element
        // with no relationships gets no graph.
        Map<Long, List<Long[]>> adjacency = adjacency();
        Map<Long, NodeRelationship> nodes = new HashMap<>();
        Set<Long> usedRelationships = new HashSet<>();
        List<NodeRelationship> graphs = new ArrayList<>();
        for (Long elementId : adjacency.keySet()) {
            if (!nodes.containsKey(elementId)) {
                graphs.add(buildGraph(elementId, Integer.MAX_VALUE, adjacency, nodes, usedRelationships));
            }
        }
        return graphs;
    }

    /**
     * Element id -> its relationships as {relationshipId, parentId, childId}.
     */
    private Map<Long, List<Long[]>> adjacency() {
        Map<Long, List<Long[]>> adjacency = new HashMap<>();
        for (Map.Entry<Long, String> entry : relationshipIdVsKey.entrySet()) {
            String[] ends = entry.getValue().split("_");
            // Both ends must parse as numbers; a key put with a null id holds "null" and makes
            // Long.valueOf throw NumberFormatException.
            Long[] relationship = {entry.getKey(), Long.valueOf(ends[0]), Long.valueOf(ends[1])};
            adjacency.computeIfAbsent(relationship[1], k -> new ArrayList<>()).add(relationship);
            // Each relationship is listed under both ends, so the walk goes both up and down. A
            // relationship of an element with itself is listed twice under it, and
            // usedRelationships links it once.
            adjacency.computeIfAbsent(relationship[2], k -> new ArrayList<>()).add(relationship);
        }
        return adjacency;
    }

    private NodeRelationship buildGraph(Long elementId, int maxDepth, Map<Long, List<Long[]>> adjacency,
                                       Map<Long, NodeRelationship> nodes, Set<Long> usedRelationships) {
        NodeRelationship start = nodes.computeIfAbsent(elementId, NodeRelationship::new);
        Map<Long, Integer> depth = new HashMap<>();
        depth.put(elementId, 0);
        Queue<Long> queue = new ArrayDeque<>();
        queue.add(elementId);
        while (!queue.isEmpty()) {
            Long current = queue.poll();
            int currentDepth = depth.get(current);
            // Elements at maxDepth are linked but not expanded. With maxDepth 1, the start's
            // neighbours appear, but a relationship between two neighbours does not.
            if (currentDepth >= maxDepth) {
                continue;
            }
            for (Long[] relationship : adjacency.getOrDefault(current, new ArrayList<>())) {
                // add returns false for a relationship already linked, in this walk or an earlier
                // one of fetchAllGraphs.
                if (!usedRelationships.add(relationship[0])) {
                    continue;
                }
                NodeRelationship parent = nodes.computeIfAbsent(relationship[1], NodeRelationship::new);
                NodeRelationship child = nodes.computeIfAbsent(relationship[2], NodeRelationship::new);
                parent.addOutgoingRelationship(child, relationship[0]);
                child.addIncomingRelationship(parent, relationship[0]);
                Long other = relationship[1].equals(current) ? relationship[2] : relationship[1];
                // The walk is breadth-first, so the first depth set is the shortest distance and
                // is never raised.
                if (!depth.containsKey(other)) {
                    depth.put(other, currentDepth + 1);
                    queue.add(other);
                }
            }
        }
        // Only the start node is returned; the rest is reached through its links.
        return start;
    }
}
