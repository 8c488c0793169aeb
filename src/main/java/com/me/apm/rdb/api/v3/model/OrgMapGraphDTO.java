/*
 * Mutable response container for the OrgMap graph. Nodes and links are appended one at a time, and
 * meta is a key-value map. The getters return the live lists and map rather than copies, so
 * callers can change them.
 */
package com.me.apm.rdb.api.v3.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level graph response object for the OrgMap API.
 * Contains nodes, links, and metadata about the graph.
 */
public class OrgMapGraphDTO {

    private List<OrgMapNodeDTO> nodes = new ArrayList<>();
    private List<OrgMapLinkDTO> links = new ArrayList<>();
    /**
     * The converter fills meta last, with keys such as nodeCount, linkCount and categories, after
     * all nodes and links are final.
     */
    private Map<String, Object> meta = new HashMap<>();

    public List<OrgMapNodeDTO> getNodes() {
        return nodes;
    }

    public void addNode(OrgMapNodeDTO node) {
        this.nodes.add(node);
    }

    public List<OrgMapLinkDTO> getLinks() {
        return links;
    }

    public void addLink(OrgMapLinkDTO link) {
        this.links.add(link);
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public void putMeta(String key, Object value) {
        this.meta.put(key, value);
    }
}
