package com.me.apm.rdb.api.v3.model;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

/**
 * Request model carrying query parameters for OrgMap API endpoints.
 *
 * @QueryParam fields are populated by the JAX-RS runtime when this class
 * is used as a bean parameter on an endpoint method.
 */
public class OrgMapRequest {

    /**
     * Boxed so an absent parameter stays null; populateMeta then leaves rootResourceId out of the
     * metadata.
     */
    @QueryParam("resourceId")
    private Long resourceId;

    /**
     * An omitted depth parameter becomes 0 through the default rather than failing primitive
     * binding.
     */
    @QueryParam("depth")
    @DefaultValue("0")
    private int depth;

    @QueryParam("category")
    private String category;

    @QueryParam("filterType")
    private String filterType;

    public OrgMapRequest() {
    }

    public OrgMapRequest(Long resourceId, int depth, String category, String filterType) {
        this.resourceId = resourceId;
        this.depth = depth;
        this.category = category;
        this.filterType = filterType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public int getDepth() {
        return depth;
    }

    public String getCategory() {
        return category;
    }

    public String getFilterType() {
        return filterType;
    }
}
