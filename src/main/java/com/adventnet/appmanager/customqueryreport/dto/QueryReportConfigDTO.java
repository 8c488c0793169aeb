/*
 * Holds the settings of a custom query report as a mutable bean. The settings are the name,
 * description, query text, placeholder list, an admin-selected flag and a managed-servers string.
 * A nested fluent Builder collects the same six values and copies them into a fresh instance in
 * build(). Unset values come out null, or false for the flag. The placeholder list is stored by
 * reference in both the builder and the bean, so later changes to that list show in the built
 * object.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import java.util.List;

public class QueryReportConfigDTO {

	private String reportName;
	private String reportDescription;
	private String query;
	private List<QueryReportPlaceHolder> placeHolders;
	/**
	 * Primitive, so it is false until set; unlike the response DTOs, it is a boolean here rather
	 * than a String.
	 */
	private boolean isAdminSelected;
	private String managedServers;

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportDescription() {
		return reportDescription;
	}

	public void setReportDescription(String reportDescription) {
		this.reportDescription = reportDescription;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public List<QueryReportPlaceHolder> getPlaceHolders() {
		return placeHolders;
	}

	public void setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
		this.placeHolders = placeHolders;
	}

	/**
	 * Uses a get prefix rather than is, and the Builder mirrors the same name, so both should be
	 * renamed together.
	 */
	public boolean getIsAdminSelected() {
		return isAdminSelected;
	}

	public void setIsAdminSelected(boolean isAdminSelected) {
		this.isAdminSelected = isAdminSelected;
	}

	public String getManagedServers() {
		return managedServers;
	}

	/**
	 * The parameter name differs from the field, but the value is stored unchanged in
	 * managedServers.
	 */
	public void setManagedServers(String selectedManagedServers) {
		this.managedServers = selectedManagedServers;
	}

	
	/**
	 * Each setter returns this so calls chain, and build() may be called again to get further
	 * independent bean instances with the same values.
	 */
	public static class Builder {

		private String reportName;
		private String reportDescription;
		private String query;
		private List<QueryReportPlaceHolder> placeHolders;
		private boolean isAdminSelected;
		private String managedServers;


		public Builder setReportName(String reportName) {
			this.reportName = reportName;
			return this;
		}

		public Builder setReportDescription(String reportDescription) {
			this.reportDescription = reportDescription;
			return this;
		}

		public Builder setQuery(String query) {
			this.query = query;
			return this;
		}

		public Builder setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
			this.placeHolders = placeHolders;
			return this;
		}

		public Builder setIsAdminSelected(boolean isAdminSelected) {
			this.isAdminSelected = isAdminSelected;
			return this;
		}

		public Builder setManagedServers(String managedServers) {
			this.managedServers = managedServers;
			return this;
		}
		/**
		 * Copies every builder field through the bean's setters, including nulls, so a value never
		 * set on the builder arrives as null, or false for isAdminSelected.
		 */
		public QueryReportConfigDTO build() {
			QueryReportConfigDTO configDTO = new QueryReportConfigDTO();
			configDTO.setReportName(reportName);
			configDTO.setReportDescription(reportDescription);
			configDTO.setQuery(query);
			configDTO.setPlaceHolders(placeHolders);
			configDTO.setIsAdminSelected(isAdminSelected);
			configDTO.setManagedServers(managedServers);
			return configDTO;
		}
	}
}
