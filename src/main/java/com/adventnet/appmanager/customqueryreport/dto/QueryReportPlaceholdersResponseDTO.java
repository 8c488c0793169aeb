/*
 * Carries a stored report's query, id, placeholder list, name, description, admin-selected flag
 * and managed-servers string, with a fluent Builder that copies them into a new instance. The name
 * and description start as the empty string in both the class and the Builder, so a report built
 * without them yields "" rather than null. A null is stored only if a caller passes null
 * explicitly. Unlike QueryReportConfigDTO, the admin-selected flag is held as a String, and the
 * placeholder list is kept by reference rather than copied.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import java.util.List;

public class QueryReportPlaceholdersResponseDTO {

	private String query;
	private String reportId;
    private List<QueryReportPlaceHolder> placeholders;
    /**
     * Defaults to "" so callers reading an unset name get an empty string instead of null.
     */
    private String reportName = "";
    private String reportDescription = "";
    /**
     * Stored as a String and left null when never set; no conversion to boolean happens here.
     */
    private String isAdminSelected;
    private String managedServers;
    
    public String getQuery() {
		return query;
	}
	public String getReportId() {
		return reportId;
	}
	public List<QueryReportPlaceHolder> getPlaceholders() {
		return placeholders;
	}
	public String getReportName() {
		return reportName;
	}
	public String getReportDescription() {
		return reportDescription;
	}
	public String getIsAdminSelected() {
		return isAdminSelected;
	}
	public String getManagedServers() {
		return managedServers;
	}
	
	
	public void setQuery(String query) {
		this.query = query;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public void setPlaceholders(List<QueryReportPlaceHolder> placeholders) {
		this.placeholders = placeholders;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}
	public void setIsAdminSelected(String isAdminSelected) {
		this.isAdminSelected = isAdminSelected;
	}
	public void setManagedServers(String managedServers) {
		this.managedServers = managedServers;
	}
	
	/**
	 * Repeats the class's "" defaults for name and description, because build() always calls every
	 * setter, and a null default here would overwrite the class's own defaults.
	 */
	public static class Builder{
		private String query;
		private String reportId;
	    private List<QueryReportPlaceHolder> placeholders;
	    /**
	     * Example: a builder given only a query and id builds a DTO whose reportName and
	     * reportDescription are "", not null.
	     */
	    private String reportName = "";
	    private String reportDescription = "";
	    private String isAdminSelected;
	    private String managedServers;
	    
	    public Builder setQuery(String query) {
	        this.query = query;
	        return this;
	    }
	    public Builder setReportId(String reportId) {
	        this.reportId = reportId;
	        return this;
	    }
	    public Builder setPlaceholders(List<QueryReportPlaceHolder> placeholders) {
	        this.placeholders = placeholders;
	        return this;
	    }
	    public Builder setReportName(String reportName) {
	        this.reportName = reportName;
	        return this;
	    }
	    public Builder setReportDescription(String reportDescription) {
	        this.reportDescription = reportDescription;
	        return this;
	    }
	    public Builder setIsAdminSelected(String isAdminSelected) {
	        this.isAdminSelected = isAdminSelected;
	        return this;
	    }
	    public Builder setManagedServers(String managedServers) {
	        this.managedServers = managedServers;
	        return this;
	    }
	    /**
	     * Calls each setter unconditionally, so the result mirrors the builder exactly, with
	     * query, reportId, placeholders, isAdminSelected and managedServers staying null when not
	     * set.
	     */
	    public QueryReportPlaceholdersResponseDTO build() {
	    	QueryReportPlaceholdersResponseDTO queryReportResponseDataDTO = new QueryReportPlaceholdersResponseDTO();
	    	queryReportResponseDataDTO.setQuery(this.query);
	    	queryReportResponseDataDTO.setReportId(this.reportId);
	    	queryReportResponseDataDTO.setPlaceholders(this.placeholders);
	    	queryReportResponseDataDTO.setReportName(this.reportName);
	    	queryReportResponseDataDTO.setReportDescription(this.reportDescription);
	    	queryReportResponseDataDTO.setIsAdminSelected(this.isAdminSelected);
	    	queryReportResponseDataDTO.setManagedServers(this.managedServers);
	        return queryReportResponseDataDTO;
	    }
	}
}
