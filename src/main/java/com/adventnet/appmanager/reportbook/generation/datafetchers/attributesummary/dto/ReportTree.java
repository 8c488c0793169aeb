package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Root-level container for the report data tree.
 * Maintains flat lookup map and list of root nodes.
 */
public class ReportTree {

    /**
     * One node per resource id; every node reached through the tree is also held here, so lookups
     * by id do not walk the tree.
     */
    private final Map<Long, ReportNode> nodes = new LinkedHashMap<>();
    private final List<ReportNode> roots = new ArrayList<>();

    /**
     * Returns existing node or creates a new one.
     * @param resourceId  the resource id
     * @return ReportNode, either already found or newly created
     */
    public ReportNode getOrCreateNode(long resourceId) {
        // Repeated calls with the same id return the same instance, so stats and children added at
        // different times merge into one node.
        ReportNode node = nodes.get(resourceId);
        if (node == null) {
            node = new ReportNode(resourceId);
            nodes.put(resourceId, node);
        }
        return node;
    }

    /**
     * Attaches a node to tree structure
     * @param parentId the resource id of the parent node
     * @param childId the resource id of the child node
     */
    public void attachNode(Long parentId, long childId) {
        // The child is created before the parent check, so it stays in the lookup map even when
        // the call then throws.
        ReportNode childNode = getOrCreateNode(childId);

        if (parentId == null) {
            // The contains check keeps a repeated root attachment from listing the same node
            // twice.
            if (!roots.contains(childNode)) {
                roots.add(childNode);
            }
        } else {
            // The parent must already exist: attach parents before their children, or this throws.
            ReportNode parentNode = nodes.get(parentId);
            if (parentNode != null) {
                parentNode.getChildData().put(childId, childNode);
            } else {
                throw new IllegalArgumentException(
                        "Cannot attach: parentId not found: " + parentId);
            }
        }
    }

    /**
     *
     * @param resourceId the resource id to find
     * @return ReportNode with resource id {@code resourceId}
     */
    public ReportNode getNode(long resourceId) {
        return nodes.get(resourceId);
    }

    /**
     *
     * @return unmodifiable list of root nodes in the tree
     */
    public List<ReportNode> getRoots() {
        return Collections.unmodifiableList(roots);
    }

    /**
     *
     * @return true of the tree contains no nodes
     */
    public boolean isEmpty() {
        // Counts every created node, not only roots, so a tree with nodes but no roots is not
        // empty.
        return nodes.isEmpty();
    }

    @Override
    public String toString() {
        return "ReportTree{roots=" + roots + ", nodes=" + nodes + "}";
    }
}
