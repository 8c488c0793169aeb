/*
 * Groups a list of report details under one display name; both start null, so getReportDetails
 * returns null rather than an empty list until it is set.
 */
package com.me.apm.reporting.server.api.v3.model;

import java.util.List;

public class ReportsDTO {
    private String displayName = null;
    private List<ReportDetailsDTO> reportDetails = null;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<ReportDetailsDTO> getReportDetails() {
        return reportDetails;
    }

    public void setReportDetails(List<ReportDetailsDTO> reportDetails) {
        this.reportDetails = reportDetails;
    }
}
