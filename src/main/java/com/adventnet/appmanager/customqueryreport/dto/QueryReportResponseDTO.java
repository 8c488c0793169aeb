/*
 * Holds the outcome of running a query report, which is the query and a separate display query,
 * the fetched QueryReportDataDTO, report metadata, placeholders, id, admin-selected flag, managed
 * servers and a default marker. convertToMap flattens the name, description, query and fetched
 * data into a map keyed by fixed strings. The Builder copies isAdminSelected and managedServers
 * into the result only when EnterpriseUtil.isAdminServer() returns true. On any other server those
 * two stay null whatever was set on the builder.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryReportResponseDTO {
	private String query;
	private QueryReportDataDTO queryData;
	private String reportName;
	private String reportDescription;
	private List<QueryReportPlaceHolder> placeHolders;
	private String reportId;
	/**
	 * Kept apart from query so the text shown to users can differ from the text stored in query.
	 */
	private String displayQuery; 
	private String isAdminSelected;
	private String managedServers;
	/**
	 * The accessors are named isDefault/setDefault rather than getIsDefault, unlike the other flag
	 * in this class.
	 */
	private boolean isDefault = false;
	
	public String getQuery() {
		return query;
	}

	public QueryReportDataDTO getQueryData() {
		return queryData;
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

	
	public List<QueryReportPlaceHolder> getPlaceHolders() {
		return placeHolders;
	}

	public String getReportId() {
		return reportId;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setQueryData(QueryReportDataDTO queryData) {
		this.queryData = queryData;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}

	
	public void setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
		this.placeHolders = placeHolders;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * The parameter is named query but it sets only displayQuery; the query field is untouched.
	 */
	public void setDisplayQuery(String query) {
		this.displayQuery = query;
	}

	public void setIsAdminSelected(String isAdminSelected) {
		this.isAdminSelected = isAdminSelected;
	}

	public void setManagedServers(String managedServers) {
		this.managedServers = managedServers;
	}

	public String getDisplayQuery() {
		return displayQuery;
	}
	
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Returns a new HashMap on each call with the keys properties, reportHeading and query, plus
	 * headers, headerOrder and dataRows when queryData is set. It also adds queryFailedServers
	 * when queryData is set and EnterpriseUtil.isAdminServer() returns true.
	 */
	public Map<String, Object> convertToMap() {
		Map<String, Object> dataMap = new HashMap<>();
        // A LinkedHashMap keeps insertion order, so reportName always precedes reportDescription
        // when both are present.
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        // The name is added whenever it is non-null, even if empty, while the description needs to
        // be non-empty too. Example: name "Disk" and description "" give properties
        // {reportName=Disk}.
        if(this.reportName != null) properties.put("reportName", this.reportName);
        if (this.reportDescription != null && !this.reportDescription.isEmpty()) properties.put("reportDescription", this.reportDescription);
        dataMap.put("properties", properties);
        // The same constant heading value is set for every report, regardless of its name.
        dataMap.put("reportHeading", "am.webclient.reports.query.report");
        // Added even when null, which HashMap accepts, so the query key is always present.
        dataMap.put("query", this.query);
        // With no fetched data, the map holds only properties, reportHeading and query.
        if(this.queryData != null){
            dataMap.put("headers", queryData.getHeaders());
            dataMap.put("headerOrder", queryData.getHeaderOrder());
            dataMap.put("dataRows", queryData.getDataRows());
            // Failed-server details are exposed only on an admin server; elsewhere the key is
            // absent, even if the data object holds a list.
            if(EnterpriseUtil.isAdminServer()) dataMap.put("queryFailedServers", queryData.getQueryFailedServers());
        }
		return dataMap;
	}
	
	public static class Builder{
		private String query;
		private QueryReportDataDTO queryData;
		private String reportName;
		private String reportDescription;
		private List<QueryReportPlaceHolder> placeHolders;
		private String reportId;
		private String displayQuery;
		private String isAdminSelected;
		private String managedServers;
		private boolean isDefault = false;

		public Builder setQuery(String query) {
	        this.query = query;
	        return this;
	    }

	    public Builder setQueryData(QueryReportDataDTO queryData) {
	        this.queryData = queryData;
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

	    public Builder setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
	        this.placeHolders = placeHolders;
	        return this;
	    }

		public Builder setReportId(String reportId) {
	        this.reportId = reportId;
	        return this;
	    }
		
		public Builder setDisplayQuery(String query) {
	        this.displayQuery = query;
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
		
		public Builder setDefault(boolean isDefault) {
			this.isDefault = isDefault;
			return this;
		}

		/**
		 * Builds a new DTO and copies fields through setters, so unset values arrive as null, and
		 * isDefault arrives as false.
		 */
		public QueryReportResponseDTO build() {
	    	QueryReportResponseDTO queryReportResponseDataDTO = new QueryReportResponseDTO();
	    	queryReportResponseDataDTO.setQuery(this.query);
	    	queryReportResponseDataDTO.setQueryData(this.queryData);
	    	queryReportResponseDataDTO.setReportName(this.reportName);
	    	queryReportResponseDataDTO.setReportDescription(this.reportDescription);
	    	queryReportResponseDataDTO.setPlaceHolders(this.placeHolders);
	    	queryReportResponseDataDTO.setReportId(this.reportId);
	    	queryReportResponseDataDTO.setDisplayQuery(this.displayQuery);
	    	// Guards only the admin-related fields; on a non-admin server the values set on the
	    	// builder are discarded.
	    	if(EnterpriseUtil.isAdminServer()){
	    		queryReportResponseDataDTO.setIsAdminSelected(this.isAdminSelected);
	    		queryReportResponseDataDTO.setManagedServers(this.managedServers);
	    	}
	    	queryReportResponseDataDTO.setDefault(this.isDefault);
			return queryReportResponseDataDTO;
	    }
	}
}
