/*
 * Turns one ElementNode relationship structure, or several, into an OrgMapGraphDTO of nodes, links
 * and meta, and collects resource ids for metric lookup. A breadth-first walk follows both child
 * and parent edges and uses a visited set. It reduces each element to one representative resource
 * id, chosen by status rank and cached per element for the whole call. Nodes and deduplicated
 * links are gathered first; enrichNodes then adds labels, IP addresses, status and availability,
 * and populateMeta runs last so its counts and categories reflect the finished graph. Instances
 * keep no state between calls.
 */
package com.me.apm.rdb.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.ElementNode;
import com.me.apm.rdb.ElementUtil;
import com.me.apm.rdb.api.v3.dao.OrgMapDao;
import com.me.apm.rdb.api.v3.model.OrgMapGraphDTO;
import com.me.apm.rdb.api.v3.model.OrgMapLinkDTO;
import com.me.apm.rdb.api.v3.model.OrgMapNodeDTO;
import com.me.apm.rdb.api.v3.model.OrgMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Converts the internal RDB ElementNode traversal result into
 * graph DTOs (OrgMapGraphDTO).
 * <p>
 * Each {@code ElementNode} may cover several MOIDs; it is rendered as a
 * single node keyed by one representative resource id. The graph is built
 * with a BFS that follows both child and parent relationships; elements
 * without a usable MOID are traversed but not rendered, and their links are
 * omitted.
 */
public class OrgMapGraphConverter {

    /**
     * Sentinel value for effectiveDepth meaning no depth applies; populateMeta then omits the
     * depth key, and the forest conversion always passes it.
     */
    public static final int DEPTH_NOT_APPLICABLE = -1;

    /**
     * Converts a single-root traversal tree into a graph.
     * The root node, when it has a usable MOID, is marked as root.
     */
    public OrgMapGraphDTO toGraphDTO(ElementNode root, OrgMapRequest request,
            Map<Long, Integer> statusMap, Map<Long, Integer> availMap, int effectiveDepth) {
        OrgMapGraphDTO graph = new OrgMapGraphDTO();
        // A null root still yields a graph with meta only: zero node and link counts and an empty
        // category set.
        if (root == null) {
            populateMeta(graph, request, effectiveDepth);
            return graph;
        }
        
        // Nodes are keyed by representative resource id, so two elements that share the same
        // representative collapse into one node.
        Map<Long, OrgMapNodeDTO> nodeMap = new HashMap<>();
        Set<String> linkSet = new HashSet<>(); // For deduplicating links: "source->target:type"
        Set<ElementNode> visitedElements = new HashSet<>();
        // Caches each element's representative id, including -1, for this call only, so an
        // element's MOIDs are parsed and ranked once even though the element is looked up both as
        // current and as a neighbour.
        Map<ElementNode, Long> repCache = new HashMap<>();

        Queue<ElementNode> queue = new LinkedList<>();
        queue.add(root);
        // Marking the root visited before the loop stops a child's parent edge back to the root
        // from enqueueing the root a second time.
        visitedElements.add(root);
        int unrenderableCount = 0;
        while (!queue.isEmpty()) {
            // Elements are polled in FIFO order, so they are expanded level by level outward from
            // the root.
            ElementNode current = queue.poll();
            long currentId = chooseRepresentativeId(current, statusMap, repCache);
            // Ids of 0 or below, including -1 for an element with no numeric MOID, are not
            // rendered; the element is still expanded so the elements beyond it are reached.
            boolean currentRenderable = currentId > 0;
            if (currentRenderable) {
                ensureNode(nodeMap, currentId);
            } else {
                unrenderableCount++;
            }
            // Walk both child and parent relationships.
            if (current.getChildNodes() != null) {
                for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : current.getChildNodes().entrySet()) {
                    ElementNode child = entry.getKey();
                    RDBConstants.ITOMRelationshipType relType = entry.getValue();
                    // Set.add returns false for an element already seen, so each element is
                    // enqueued once even when cycles or shared neighbours exist; the link below is
                    // still considered on every encounter.
                    if (visitedElements.add(child)) {
                        queue.add(child);
                    }
                    long childId = chooseRepresentativeId(child, statusMap, repCache);
                    // Mark the current node as having children.
                    if (currentRenderable && childId > 0) {
                        ensureNode(nodeMap, childId);
                        nodeMap.get(currentId).setIsParent(true);
                        // If the same relationship was already added from the other side, addLink
                        // drops this one.
                        addLink(graph, linkSet, currentId, childId, relType.getDisplayName(), "out");
                    }
                }
            }
            if (current.getParentNodes() != null) {
                for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : current.getParentNodes().entrySet()) {
                    ElementNode parent = entry.getKey();
                    RDBConstants.ITOMRelationshipType relType = entry.getValue();
                    if (visitedElements.add(parent)) {
                        queue.add(parent);
                    }
                    long parentId = chooseRepresentativeId(parent, statusMap, repCache);
                    if (currentRenderable && parentId > 0) {
                        ensureNode(nodeMap, parentId);
                        // Here the neighbour is the parent, so the parent node is the one flagged,
                        // and the link runs from parent to current with direction "in".
                        nodeMap.get(parentId).setIsParent(true);
                        addLink(graph, linkSet, parentId, currentId, relType.getDisplayName(), "in");
                    }
                }
            }
        }
        logUnrenderableElements("toGraphDTO(root)", unrenderableCount);

        // Mark root
        long rootId = chooseRepresentativeId(root, statusMap, repCache);
        // Only a renderable root gets the root flag; a root without a usable MOID leaves the graph
        // with no root node.
        if (rootId > 0 && nodeMap.containsKey(rootId)) {
            nodeMap.get(rootId).setIsRoot(true);
        }
        
        // Enrich and finalize
        enrichNodes(nodeMap, statusMap, availMap);
        // Nodes are copied in HashMap iteration order, so node order in the response is not
        // defined; populateMeta must run after this so its counts and categories see the enriched
        // nodes.
        nodeMap.values().forEach(graph::addNode);
        populateMeta(graph, request, effectiveDepth);

        return graph;
    }

    /**
     * Converts a multi-root traversal (forest) into a single graph.
     */
    public OrgMapGraphDTO toGraphDTO(List<ElementNode> roots, OrgMapRequest request,
            Map<Long, Integer> statusMap, Map<Long, Integer> availMap) {
        OrgMapGraphDTO graph = new OrgMapGraphDTO();
        // Null or empty roots yield a meta-only graph that has no depth key.
        if (roots == null || roots.isEmpty()) {
            populateMeta(graph, request, DEPTH_NOT_APPLICABLE);
            return graph;
        }
        
        Map<Long, OrgMapNodeDTO> nodeMap = new HashMap<>();
        Set<String> linkSet = new HashSet<>();
        Set<ElementNode> visitedElements = new HashSet<>();
        Map<ElementNode, Long> repCache = new HashMap<>(); 
        // The node map, link set, visited set and cache are shared across all roots, so an element
        // reachable from several roots is rendered once and its links are deduplicated across
        // trees.
        int unrenderableCount = 0;

        // Same traversal as the single-root path. Each root that has not
        // already been visited starts a new BFS.
        for (ElementNode root : roots) {
            ElementNode current;
            Queue<ElementNode> queue = new LinkedList<>();

            // A root already reached during an earlier root's walk is skipped, because its whole
            // connected part is already collected.
            if (visitedElements.contains(root)) {
                continue;
            }
            queue.add(root);
            visitedElements.add(root);
            while (!queue.isEmpty()) {
                current = queue.poll();
                long currentId = chooseRepresentativeId(current, statusMap, repCache);
                boolean currentRenderable = currentId > 0;
                if (currentRenderable) {
                    ensureNode(nodeMap, currentId);
                } else {
                    unrenderableCount++;
                }

                if (current.getChildNodes() != null) {
                    for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : current.getChildNodes().entrySet()) {
                        ElementNode child = entry.getKey();
                        RDBConstants.ITOMRelationshipType relType = entry.getValue();

                        if (visitedElements.add(child)) {
                            queue.add(child);
                        }

                        long childId = chooseRepresentativeId(child, statusMap, repCache);
                        // The same rule as the single-root walk applies: a link is added only when
                        // both ends have a usable id.
                        if (currentRenderable && childId > 0) {
                            ensureNode(nodeMap, childId);
                            nodeMap.get(currentId).setIsParent(true);
                            addLink(graph, linkSet, currentId, childId, relType.getDisplayName(), "out");
                        }
                    }
                }

                if (current.getParentNodes() != null) {
                    for (Map.Entry<ElementNode, RDBConstants.ITOMRelationshipType> entry : current.getParentNodes().entrySet()) {
                        ElementNode parent = entry.getKey();
                        RDBConstants.ITOMRelationshipType relType = entry.getValue();

                        if (visitedElements.add(parent)) {
                            queue.add(parent);
                        }

                        long parentId = chooseRepresentativeId(parent, statusMap, repCache);
                        // The parent is flagged and the link runs from parent to current,
                        // mirroring the single-root walk.
                        if (currentRenderable && parentId > 0) {
                            ensureNode(nodeMap, parentId);
                            nodeMap.get(parentId).setIsParent(true);
                            addLink(graph, linkSet, parentId, currentId, relType.getDisplayName(), "in");
                        }
                    }
                }
            }
        }

        logUnrenderableElements("toGraphDTO(roots)", unrenderableCount);
        
        // Enrich and finalize
        enrichNodes(nodeMap, statusMap, availMap);
        // No node gets the root flag in the forest case.
        nodeMap.values().forEach(graph::addNode);
        // Passing DEPTH_NOT_APPLICABLE leaves depth out of meta.
        populateMeta(graph, request, DEPTH_NOT_APPLICABLE);

        return graph;
    }

    /**
     * Extracts all resource IDs from an ElementNode tree using a BFS walk.
     * Used for metric collection.
     */
    public List<Long> extractResourceIds(ElementNode root) {
        // A null root yields an empty, mutable list.
        List<Long> resourceIds = new ArrayList<>();
        if (root == null) {
            return resourceIds;
        }

        Set<ElementNode> visited = new HashSet<>();
        Queue<ElementNode> queue = new LinkedList<>();
        queue.add(root);
        visited.add(root);

        while (!queue.isEmpty()) {
            // Every numeric MOID of each visited element is collected, unlike the graph path,
            // which keeps one id per element; an id shared by two elements appears twice, and
            // unparsable MOIDs are left out.
            ElementNode current = queue.poll();
            
            // Add all MOIDs of current node
            resourceIds.addAll(moidResourceIds(current));

            // Add children and parents to queue
            if (current.getChildNodes() != null) {
                for (ElementNode child : current.getChildNodes().keySet()) {
                    // The visited check happens before enqueueing, so each element is expanded
                    // once no matter how many edges reach it.
                    if (!visited.contains(child)) {
                        visited.add(child);
                        queue.add(child);
                    }
                }
            }
            if (current.getParentNodes() != null) {
                for (ElementNode parent : current.getParentNodes().keySet()) {
                    if (!visited.contains(parent)) {
                        visited.add(parent);
                        queue.add(parent);
                    }
                }
            }
        }
        return resourceIds;
    }
    
    /**
     * Convenience method for forests.
     */
    public List<Long> extractResourceIds(List<ElementNode> roots) {
        List<Long> resourceIds = new ArrayList<>();
        if (roots == null || roots.isEmpty()) {
            return resourceIds;
        }

        Set<ElementNode> visited = new HashSet<>();
        // One visited set covers all roots, so overlapping trees contribute their shared elements
        // only once.
        for (ElementNode root : roots) {
            Queue<ElementNode> queue = new LinkedList<>();
            if (visited.contains(root)) {
                continue;
            }
            queue.add(root);
            visited.add(root);

            while (!queue.isEmpty()) {
                ElementNode current = queue.poll();
                resourceIds.addAll(moidResourceIds(current));

                if (current.getChildNodes() != null) {
                    for (ElementNode child : current.getChildNodes().keySet()) {
                        if (!visited.contains(child)) {
                            visited.add(child);
                            queue.add(child);
                        }
                    }
                }
                if (current.getParentNodes() != null) {
                    for (ElementNode parent : current.getParentNodes().keySet()) {
                        if (!visited.contains(parent)) {
                            visited.add(parent);
                            queue.add(parent);
                        }
                    }
                }
            }
        }
        return resourceIds;
    }
    
    /**
     * Parses each MOID string as a long and skips non-numeric values with a debug log, so the list
     * can be shorter than the MOID collection or empty; a null node or null MOID collection yields
     * an empty list.
     */
    private List<Long> moidResourceIds(final ElementNode node) {
        final List<Long> ids = new ArrayList<>();
        if (node == null || node.getMOIDs() == null) {
            return ids;
        }
        node.getMOIDs().forEach(moid -> {
            try {
                ids.add(Long.parseLong(moid.getMoID()));
            } catch (NumberFormatException e) {
                AMLog.debug("OrgMapGraphConverter :: moidResourceIds() :: Non-numeric MOID '"
                        + moid.getMoID() + "'");
            }
        });
        return ids;
    }

    /**
     * Selects the node's representative resource id: the MOID with the lowest
     * {@code OrgMapDao.statusRank} of its live status (status 7 when unknown),
     * lowest id on ties. Returns -1 for a MOID-less element, which is then
     * not rendered.
     */
    private long chooseRepresentativeId(final ElementNode node,
            final Map<Long, Integer> statusMap, final Map<ElementNode, Long> cache) {
        if (node == null) {
            return -1;
        }
        final Long cached = cache.get(node);
        if (cached != null) {
            return cached; // -1 ("no MOID") also cached — no recomputation
        }
        long chosen = -1;
        int chosenRank = Integer.MAX_VALUE;
        for (final Long resId : moidResourceIds(node)) {
            // A null statusMap is treated the same as a map with no entry for this resource.
            final int status = statusMap != null
                    ? statusMap.getOrDefault(resId, 7) : 7;
            final int rank = OrgMapDao.statusRank(status);
            // The condition chosen < 0 accepts the first id; after that, a lower rank wins and an
            // equal rank prefers the smaller id. For example, ids 12 and 5 with equal rank yield 5
            // whatever order the MOIDs come in.
            if (chosen < 0 || rank < chosenRank || (rank == chosenRank && resId < chosen)) {
                chosen = resId;
                chosenRank = rank;
            }
        }
        cache.put(node, chosen);
        return chosen;
    }

    /**
     * A node is added only when the id is new, so flags such as isParent set on an earlier visit
     * are kept.
     */
    private void ensureNode(Map<Long, OrgMapNodeDTO> nodeMap, long resourceId) {
        if (!nodeMap.containsKey(resourceId)) {
            OrgMapNodeDTO node = new OrgMapNodeDTO(resourceId, resourceId);
            nodeMap.put(resourceId, node);
        }
    }

    /**
     * Logs only when at least one element was skipped; a count of 0 writes nothing.
     */
    private void logUnrenderableElements(String context, int count) {
        if (count > 0) {
            AMLog.debug("OrgMapGraphConverter :: " + context + " :: traversed through "
                    + count + " element(s) with no usable MOID; their links are omitted");
        }
    }

    /**
     * Adding 4 to 9 with type T stores "4->9:T". A later call for 9 to 4 with type T finds that
     * entry as its reverse key and is dropped, so the direction seen first wins. Links of
     * different types between the same pair are all kept.
     */
    private void addLink(OrgMapGraphDTO graph, Set<String> linkSet, long source, long target, String relType, String direction) {
        String key = source + "->" + target + ":" + relType;
        // Skip a link already added in either direction for the same relationship type.
        String reverseKey = target + "->" + source + ":" + relType; 
        
        if (!linkSet.contains(key) && !linkSet.contains(reverseKey)) {
            graph.addLink(new OrgMapLinkDTO(source, target, relType, direction));
            linkSet.add(key);
        }
    }

    /**
     * Fills node labels from two bulk lookups, then adds IP addresses, then status and
     * availability. If a lookup throws, the error is logged and the later steps still run.
     */
    private void enrichNodes(Map<Long, OrgMapNodeDTO> nodeMap, Map<Long, Integer> statusMap, Map<Long, Integer> availMap) {
        if (nodeMap.isEmpty()) {
            return;
        }
        
        // Bulk fetch details from DB
        List<Long> resourceIds = new ArrayList<>(nodeMap.keySet());
        try {
            Map<Long, Map<String, String>> elementDetails = ElementUtil.getElementDetails(resourceIds);
            
            // Nodes without element details are looked up as APM Insight components
            List<Long> missingNodes = new ArrayList<>();
            for (Long resId : resourceIds) {
                if (elementDetails.containsKey(resId)) {
                    applyNodeDetails(nodeMap.get(resId), elementDetails.get(resId), resId);
                } else {
                    missingNodes.add(resId);
                }
            }
            
            if (!missingNodes.isEmpty()) {
                Map<Long, Map<String, String>> componentDetails = ElementUtil.getAPMInsightComponentDetails(missingNodes);
                for (Map.Entry<Long, Map<String, String>> entry : componentDetails.entrySet()) {
                    // For an id not in the graph, nodeMap.get returns null, and applyNodeDetails
                    // ignores a null node.
                    applyNodeDetails(nodeMap.get(entry.getKey()), entry.getValue(), entry.getKey());
                }
            }
        } catch (Exception e) {
            // Enrichment failure does not fail the whole graph; the nodes are
            // kept without labels and the failure is logged.
            AMLog.info("OrgMapGraphConverter :: enrichNodes() :: Enrichment failed for "
                    + resourceIds.size() + " node(s), labels will be missing: "
                    + e.getMessage());
        }
        
        // Node IP enrichment
        for (Long resId : resourceIds) {
            OrgMapNodeDTO node = nodeMap.get(resId);
            if (node != null) {
                // Addresses are looked up one id at a time; a null or empty address is not stored,
                // so the ipAddress key is absent rather than blank.
                String ipAddress = AppManagerInetAddress.getInstance().getIpAddressforId(resId);
                if (ipAddress != null && !ipAddress.isEmpty()) {
                    node.putData("ipAddress", ipAddress);
                }
            }
        }

        // Merge live metrics
        if (statusMap != null) {
            // The loop covers the whole status map but writes only to ids present as nodes, so
            // status for unrendered elements is dropped.
            for (Map.Entry<Long, Integer> entry : statusMap.entrySet()) {
                OrgMapNodeDTO node = nodeMap.get(entry.getKey());
                if (node != null) {
                    node.putData("status", entry.getValue());
                }
            }
        }
        
        // Availability is filtered the same way; a null map leaves every node without that key.
        if (availMap != null) {
            for (Map.Entry<Long, Integer> entry : availMap.entrySet()) {
                OrgMapNodeDTO node = nodeMap.get(entry.getKey());
                if (node != null) {
                    node.putData("availability", entry.getValue());
                }
            }
        }
    }

    /**
     * Copies ElementUtil detail fields onto one OrgMap node. Shared by the
     * element details lookup and the APM-Insight component fallback.
     */
    private void applyNodeDetails(OrgMapNodeDTO node, Map<String, String> details, long resId) {
        if (node == null || details == null) {
            return;
        }
        // A missing key reads as null, and the null is still written to category and type below,
        // replacing any earlier value.
        String orgCategory = details.get("org_category");
        String typeDisplayName = details.get("mrt_displayname");
        String moDisplayName = details.get("mo_displayname");
        String name = details.get("name");
        String tableName = details.get("table_name");

        node.setCategory(orgCategory);
        node.setType(typeDisplayName != null ? FormatUtil.getString(typeDisplayName) : null);
        // Replace the "_sep_" placeholder with ':' in the display name.
        String display = moDisplayName != null ? moDisplayName : (name != null ? name : String.valueOf(resId));
        // The display name falls back from mo_displayname to name to the resource id as text; for
        // example, web_sep_8080 is stored as web:8080.
        if (display != null) {
            display = display.replace("_sep_", ":");
        }
        node.putData("displayName", display);
        // nodeSource is written only when table_name is present.
        if (tableName != null) {
            node.putData("nodeSource", tableName);
        }
    }

    /**
     * The request must be non-null, because its resource id is read unconditionally;
     * rootResourceId comes from the request, not from the node flagged as root.
     */
    private void populateMeta(OrgMapGraphDTO graph, OrgMapRequest request, int effectiveDepth) {
        if (request.getResourceId() != null) {
            graph.putMeta("rootResourceId", request.getResourceId());
        }
        if (effectiveDepth != DEPTH_NOT_APPLICABLE) {
            graph.putMeta("depth", effectiveDepth);
        }
        // Counts are read from the graph at call time, so this method must run after all nodes and
        // links are added.
        graph.putMeta("nodeCount", graph.getNodes().size());
        graph.putMeta("linkCount", graph.getLinks().size());
        
        // Collects the distinct non-null categories across all nodes, in HashSet order; nodes that
        // enrichment left without a category add nothing.
        Set<String> categories = new HashSet<>();
        for (OrgMapNodeDTO node : graph.getNodes()) {
            if (node.getCategory() != null) {
                categories.add(node.getCategory());
            }
        }
        graph.putMeta("categories", categories);
    }

}
