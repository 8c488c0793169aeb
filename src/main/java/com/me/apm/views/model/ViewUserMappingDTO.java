package com.me.apm.views.model;

import java.util.Set;

/**
 * Who a view is shared with: a user, a role or a user group, by id.
 */
public class ViewUserMappingDTO {

    private Long viewId;
    private String targetType;
    /**
     * A String even when the id is numeric.
     */
    private String targetId;

    /**
     * Set.of makes the set unmodifiable.
     */
    private static final Set<String> TARGET_TYPES = Set.of("USER", "ROLE", "USERGROUP");

    /**
     * Case-insensitive, so "user" passes; a null type fails.
     */
    public boolean isValidTargetType() { return targetType != null && TARGET_TYPES.contains(targetType.toUpperCase()); }

    public Long getViewId() { return viewId; }
    public void setViewId(Long viewId) { this.viewId = viewId; }
    public String getTargetType() { return targetType; }
    public void setTargetType(String targetType) { this.targetType = targetType; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
}
