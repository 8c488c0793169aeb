/*
 * Jackson maps a JSON query result with capitalized keys onto this object, covering status, a
 * trimmed flag, rows of string cells, a total count, column headers, an error message and failed
 * servers. Keys absent from the class are ignored, and missing primitive values keep their Java
 * defaults.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Extra keys in the incoming JSON are skipped rather than making deserialization throw.
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
public class QueryReportUnprocessedData {

	@JsonProperty("Status")
	private String status;
	
	/**
	 * Primitive, so a missing key leaves it false.
	 */
	@JsonProperty("ResultSetTrimmed")
	private boolean resultSetTrimmed;
	
	/**
	 * Each inner list is one row of cell values as strings.
	 */
	@JsonProperty("QueryResponse")
	private List<List<String>> queryResponse;
	
	/**
	 * Primitive, so a missing key leaves it 0.
	 */
	@JsonProperty("TotalRowCount")
	private int totalRowCount;
	
	@JsonProperty("QueryHeader")
	private List<String> queryHeader;
	
	@JsonProperty("ErrorMessage")
	private String errorMessage;
	
	/**
	 * Read from the JSON key QueryFailedServers; the accessors use the longer
	 * QueryFailedManagedServers name.
	 */
	@JsonProperty("QueryFailedServers")
	private List<String> queryFailedServers;
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isResultSetTrimmed() {
		return resultSetTrimmed;
	}

	public void setResultSetTrimmed(boolean resultSetTrimmed) {
		this.resultSetTrimmed = resultSetTrimmed;
	}

	public List<List<String>> getQueryResponse() {
		return queryResponse;
	}

	public void setQueryResponse(List<List<String>> queryResponse) {
		this.queryResponse = queryResponse;
	}

	public int getTotalRowCount() {
		return totalRowCount;
	}

	public void setTotalRowCount(int totalRowCount) {
		this.totalRowCount = totalRowCount;
	}

	public List<String> getQueryHeader() {
		return queryHeader;
	}

	public void setQueryHeader(List<String> queryHeader) {
		this.queryHeader = queryHeader;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<String> getQueryFailedManagedServers() {
		return queryFailedServers;
	}

	public void setQueryFailedManagedServers(List<String> queryFailedManagedServers) {
		this.queryFailedServers = queryFailedManagedServers;
	}
}
