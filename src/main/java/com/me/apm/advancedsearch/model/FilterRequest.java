/*
 * Carries one search request: module id, selected server ids, the SearchCriteria list, a filters
 * pattern, an availability flag, a show-only value and an optional AdditionalFilterContext. The
 * filter count is a separate field. setFilters does not update it, so whoever replaces the list
 * must also call setFilterCount to keep the two in step. getCriteriaByComponentId groups criteria
 * by component for callers.
 */
package com.me.apm.advancedsearch.model;

import java.util.ArrayList;
import java.util.List;

public class FilterRequest {
    private int filterCount;
    
    /**
     * Defaults to 1, so a request that never sets a module id targets module 1, including one made
     * through the five-argument constructor.
     */
    private int moduleId = 1;
    private List<Integer> serverId;
    private String showOnly;
    private List<SearchCriteria> filters;
    private String filtersPattern;
    private boolean hasAvailability;
    
    /**
     * Additional filter context; not stored with saved search criteria.
     */
    private AdditionalFilterContext additionalFilters;

    public FilterRequest() {
    }

    public FilterRequest(int filterCount, List<Integer> serverId, List<SearchCriteria> filters, 
        String filtersPattern, boolean hasAvailability) {
        this.filterCount = filterCount;
        this.serverId = serverId;
        this.filters = filters;
        this.filtersPattern = filtersPattern;
        this.hasAvailability = hasAvailability;
    }

    public int getFilterCount() {
        return filterCount;
    }

    public void setFilterCount(int filterCount) {
        this.filterCount = filterCount;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public List<Integer> getServerId() {
        return serverId;
    }

    public void setServerId(List<Integer> serverId) {
        this.serverId = serverId;
    }

    public List<SearchCriteria> getFilters() {
        return filters;
    }

    public void setFilters(List<SearchCriteria> filters) {
        this.filters = filters;
    }

    public String getFiltersPattern() {
        return filtersPattern;
    }

    public void setFiltersPattern(String filtersPattern) {
        this.filtersPattern = filtersPattern;
    }

    public boolean isHasAvailability() {
        return hasAvailability;
    }

    public void setHasAvailability(boolean hasAvailability) {
        this.hasAvailability = hasAvailability;
    }
    
    /**
     * Builds a new list of every criterion whose componentId equals the argument, in the order
     * they sit in filters. It returns an empty list when none match. The filters list must be
     * non-null, because it is iterated directly.
     */
    public List<SearchCriteria> getCriteriaByComponentId(int componentId) {
        List<SearchCriteria> criteriaList = new ArrayList<>();
        for(SearchCriteria c : filters) {
            if(c.getComponentId() == componentId) {
                criteriaList.add(c);
            }
        }
        return criteriaList;
    }

    /**
     * Leaves out showOnly and additionalFilters, so two requests that differ only in those print
     * the same.
     */
    @Override
    public String toString() {
        return "FilterRequest{" +
                "filterCount=" + filterCount +
                ", moduleId=" + moduleId +
                ", serverId=" + serverId +
                ", filters=" + filters +
                ", filtersPattern='" + filtersPattern + '\'' +
                ", hasAvailability=" + hasAvailability +
                '}';
    }

    public String getShowOnly() {
        return showOnly;
    }

    public void setShowOnly(String showOnly) {
        this.showOnly = showOnly;
    }

    public AdditionalFilterContext getAdditionalFilters() {
        return additionalFilters;
    }

    public void setAdditionalFilters(AdditionalFilterContext additionalFilters) {
        this.additionalFilters = additionalFilters;
    }
}
