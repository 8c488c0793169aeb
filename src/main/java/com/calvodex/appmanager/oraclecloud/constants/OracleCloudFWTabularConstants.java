/*
 * Describes one tabular metric: the table name, the columns and the JSON field each column reads,
 * the key column, where rows come from, and, for list-API sources, a URI whose placeholders are
 * filled from the listed replace values. Instances are built through the setters and stored in the
 * tabularMetrics map of an OracleCloudFWConstants subclass.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import java.util.Map;
import java.util.Set;

public class OracleCloudFWTabularConstants {
	
	private String tableName = null;
	private Set<String> tableHeaders = null;
	private String primaryColumn = null;
	/**
	 * Maps a column name to a {field name, value step} pair. This is the same shape as
	 * configurationMetrics, but the shown tables use plain field names.
	 */
	private Map<String,String[]> tableValuesConfig = null;
	/**
	 * Set to "LIST_API" by the file system tables, together with a list URI and replace values.
	 */
	private String source = null;
	private String sourceNodeName = null;
	private String listAPIURI = null;
	private Object[] listAPIReplaceValues = null;
	/**
	 * Defaults to -1, not the 10 and 1000 of OracleCloudFWConstants. None of the tables shown set
	 * these.
	 */
	private int maxPaginationPages = -1;
	private int maxPaginationRecords = -1;
	
	public String getTableName() {
		return this.tableName;
	}
	
	public void setTableName(String paramTableName) {
		this.tableName = paramTableName;
	}
	
	public Set<String> getTableHeaders() {
		return this.tableHeaders;
	}
	
	public void setTableHeaders(Set<String> paramTableHeaders) {
		this.tableHeaders = paramTableHeaders;
	}
	
	public String getPrimaryColumn() {
		return this.primaryColumn;
	}
	
	public void setPrimaryColumn(String paramPrimaryColumn) {
		this.primaryColumn = paramPrimaryColumn;
	}
	
	public Map<String,String[]> getTableValuesConfig() {
		return this.tableValuesConfig;
	}
	
	public void setTableValuesConfig(Map<String,String[]> paramTableValuesConfig) {
		this.tableValuesConfig = paramTableValuesConfig;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String paramSource) {
		this.source = paramSource;
	}
	
	public String getSourceNodeName() {
		return this.sourceNodeName;
	}

	public void setSourceNodeName(String paramSourceNodeName) {
		this.sourceNodeName = paramSourceNodeName;
	}

	public String getListAPIURI() {
		return this.listAPIURI;
	}

	public void setListAPIURI(String paramListAPIURI) {
		this.listAPIURI = paramListAPIURI;
	}

	public Object[] getListAPIReplaceValues() {
		// Returns a new empty array instead of null when nothing was set, so callers can iterate
		// the result without a null check.
		return this.listAPIReplaceValues == null ? new Object[] {} : this.listAPIReplaceValues;
	}

	/**
	 * Varargs: setListAPIReplaceValues("FileSystemOCID") stores a one-element array. A call with
	 * no arguments stores an empty array, not null.
	 */
	public void setListAPIReplaceValues(Object... paramListAPIReplaceValues) {
		this.listAPIReplaceValues = paramListAPIReplaceValues;
	}
	
	public int getMaxPaginationPages() {
		return this.maxPaginationPages;
	}
	
	public void setMaxPaginationPages(int paramMaxPaginationPages) {
		this.maxPaginationPages = paramMaxPaginationPages;
	}
	
	public int getMaxPaginationRecords() {
		return this.maxPaginationRecords;
	}

	public void setMaxPaginationRecords(int paramMaxPaginationRecords) {
		this.maxPaginationRecords = paramMaxPaginationRecords;
	}
}
