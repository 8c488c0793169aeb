package com.me.apm.rdb.api.v3.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the organisation map graph: its id and resource, category, type, whether it is a
 * parent or the root, and its display data (name, status, availability, address...).
 */
public class OrgMapNodeDTO {

    private long id;
    private long resourceId;
    private String category;
    private String type;
    private boolean isParent;
    private boolean isRoot;
    /**
     * A LinkedHashMap keeps the entries in the order putData added them; getData hands out this
     * same map, so changes through it reach the node.
     */
    private Map<String, Object> data = new LinkedHashMap<>();

    public OrgMapNodeDTO(long id, long resourceId) {
        this.id = id;
        this.resourceId = resourceId;
    }

    public void setIsParent(boolean isParent) { this.isParent = isParent; }

    public void setIsRoot(boolean isRoot) { this.isRoot = isRoot; }

    public void putData(String key, Object value) { data.put(key, value); }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getResourceId() { return resourceId; }
    public void setResourceId(long resourceId) { this.resourceId = resourceId; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /**
     * The getters keep the "is" of the field names, giving getIsParent and getIsRoot rather than
     * isParent and isRoot.
     */
    public boolean getIsParent() { return isParent; }
    public boolean getIsRoot() { return isRoot; }
    public Map<String, Object> getData() { return data; }
}
