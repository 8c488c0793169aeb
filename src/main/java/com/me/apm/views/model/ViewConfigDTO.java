/*
 * Bundles view metadata, a list of user mappings and an edit flag for JSON exchange, where
 * @JsonUnwrapped puts the metadata's properties at the top level of the object instead of under a
 * nested key. Both constructors and getViewMeta replace a missing metadata object with an empty
 * one, though setViewMeta can still store null.
 */
package com.me.apm.views.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.io.Serializable;
import java.util.List;

/**
 * Data Transfer Object for View configuration API with user mappings
 */
public class ViewConfigDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonUnwrapped
    private ViewMetaDTO viewMeta;
    
    @JsonProperty("userMappings")
    private List<ViewUserMappingDTO> userMappings;

    /**
     * Defaults to false and changes only through setEditable.
     */
    @JsonProperty("isEditable")
    private boolean isEditable;

    public ViewConfigDTO() {
        this.viewMeta = new ViewMetaDTO();
    }

    public ViewConfigDTO(ViewMetaDTO viewMeta, List<ViewUserMappingDTO> userMappings) {
        this.viewMeta = viewMeta != null ? viewMeta : new ViewMetaDTO();
        this.userMappings = userMappings;
    }

    public ViewMetaDTO getViewMeta() {
        if (viewMeta == null) {
            viewMeta = new ViewMetaDTO();
        }
        return viewMeta;
    }

    public void setViewMeta(ViewMetaDTO viewMeta) {
        this.viewMeta = viewMeta;
    }

    public List<ViewUserMappingDTO> getUserMappings() {
        return userMappings;
    }

    public void setUserMappings(List<ViewUserMappingDTO> userMappings) {
        this.userMappings = userMappings;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    @Override
    public String toString() {
        // Prints only the number of user mappings, or "null" when the list is absent, rather than
        // each mapping.
        return "ViewConfigDTO{" +
                "viewMeta=" + viewMeta +
                ", userMappings=" + (userMappings != null ? userMappings.size() + " mappings" : "null") +
                ", isEditable=" + isEditable +
                '}';
    }
}
