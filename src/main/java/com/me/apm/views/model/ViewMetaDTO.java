package com.me.apm.views.model;

/**
 * A saved view: id, type, name, description, owner, filters (JSON text), default flag and times.
 */
public class ViewMetaDTO {

    private Long viewId;
    private String viewType;
    private String name;
    private String description;
    private Long owner;
    /**
     * JSON kept as plain text; nothing here parses or checks it.
     */
    private String filters;
    /**
     * A Boolean, so null when unset, which is neither true nor false.
     */
    private Boolean isDefault;
    private Long createdTime;
    private Long modifiedTime;

    public Long getViewId() { return viewId; }
    public void setViewId(Long viewId) { this.viewId = viewId; }
    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Long getOwner() { return owner; }
    public void setOwner(Long owner) { this.owner = owner; }
    public String getFilters() { return filters; }
    public void setFilters(String filters) { this.filters = filters; }
    /**
     * Named getIsDefault rather than isIsDefault because the type is Boolean, not boolean.
     */
    public Boolean getIsDefault() { return isDefault; }
    public void setIsDefault(Boolean isDefault) { this.isDefault = isDefault; }
    public Long getCreatedTime() { return createdTime; }
    public void setCreatedTime(Long createdTime) { this.createdTime = createdTime; }
    public Long getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(Long modifiedTime) { this.modifiedTime = modifiedTime; }
}
