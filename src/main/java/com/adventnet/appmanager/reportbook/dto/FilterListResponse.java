/*
 * Mutable response that pairs a report id and a report format string with that report's list of
 * filters.
 */
package com.adventnet.appmanager.reportbook.dto;

import java.util.ArrayList;
import java.util.List;

public class FilterListResponse {
    Long reportid;
    /**
     * Starts as an empty list, so getFilters does not return null by default; setFilters stores
     * the given list itself, null included.
     */
    List<Filter> filters = new ArrayList<>();
    String reportFormat;


    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }


    public Long getReportid() {
        return reportid;
    }

    public void setReportid(Long reportid) {
        this.reportid = reportid;
    }

    public String getReportFormat() {
        return reportFormat;
    }

    public void setReportFormat(String reportFormat) {
        this.reportFormat = reportFormat;
    }
}
