/*
 * Holds the settings that describe one kind of Oracle Cloud resource for monitoring: the service
 * host, the list and get API paths, JSONPath configuration metrics, tabular metric definitions,
 * monitor CONF columns, tag replacements, parent-resource lookup keys and pagination limits.
 * Subclasses fill these protected fields in their constructors, and the public getters expose
 * them. The getters return the field objects themselves rather than copies, so a caller that edits
 * a returned map or list changes this instance.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class OracleCloudFWConstants {
	
	// Default host properties
	protected String serviceHostPrefix = null;
	protected String serviceHostSuffix = ".oraclecloud.com";
	
	// API Paths
	protected String getAPIPath = null;
	protected String listAPIPath = null;
	
	// Config
	protected String listResponseNodeName = null;
	protected String resourceNodeName = null;
	protected String resourceMatchField = null;
	protected String[] stateMetricValues = null;
	protected List<String> terminalStates = null;
	protected List<String> deletedErrorCodes = null;
	/**
	 * Keyed by metric name. Each value is a JSONPath string plus a second element that names a
	 * value step such as parseDate, or is empty. LinkedHashMap keeps the put order.
	 */
	protected Map<String,String[]> configurationMetrics = new LinkedHashMap<>();
	protected Map<String,OracleCloudFWTabularConstants> tabularMetrics = new LinkedHashMap<>();
	protected Map<String,String> telemetryValueTransforms = new LinkedHashMap<>();
	/**
	 * Maps a column name to a {source, kind} pair. Because the getter's return type is
	 * LinkedHashMap, column order stays the insertion order.
	 */
	protected LinkedHashMap<String,Object[]> monitorCONFHeaders = new LinkedHashMap<>();
	/**
	 * Maps a ##tag## placeholder to a field name of the resource JSON. This is a HashMap, so its
	 * iteration order is not fixed.
	 */
	protected Map<String,String> replaceTagMappings = new HashMap<>();
	
	// Parent resource and data collection components
	protected String parentFWType = null;
	protected String parentResourceIdField = null;
	protected String parentServiceHostPrefix = null;
	protected String parentServiceHostSuffix = ".oraclecloud.com";
	protected String parentListAPIPath = null;
	/**
	 * Group names in order. dcComponentMetricGroups holds each group's metric names, but only for
	 * groups that a subclass puts there.
	 */
	protected List<String> dcComponentGroupNames = new ArrayList<>();
	protected Map<String,List<String>> dcComponentMetricGroups = new LinkedHashMap<>();
	
	// API Pagination
	protected int maxPaginationPages = 10;
	protected int maxPaginationRecords = 1000;

	
	public String getServiceHostPrefix() {
		return this.serviceHostPrefix;
	}
	
	public String getServiceHostSuffix() {
		return this.serviceHostSuffix;
	}
	
	public String getGetAPIPath() {
		return this.getAPIPath;
	}
	
	public String getListAPIPath() {
		return this.listAPIPath;
	}
	
	public String getListResponseNodeName() {
		return this.listResponseNodeName;
	}
	
	public String getResourceNodeName() {
		return this.resourceNodeName;
	}
	
	public String getResourceMatchField() {
		// Falls back to "id" when a subclass leaves the field null, so this getter never returns
		// null.
		return this.resourceMatchField != null ? this.resourceMatchField : "id";
	}
	
	public String[] getStateMetricValues() {
		return this.stateMetricValues;
	}
	
	public List<String> getTerminalStates() {
		// Left null unless a subclass sets it, so callers of this getter and getDeletedErrorCodes
		// may receive null.
		return this.terminalStates;
	}
	
	public List<String> getDeletedErrorCodes() {
		return this.deletedErrorCodes;
	}
	
	public Map<String,String[]> getConfigurationMetrics() {
		return this.configurationMetrics;
	}
	
	public Map<String,OracleCloudFWTabularConstants> getTabularMetrics() {
		return this.tabularMetrics;
	}
	
	public Map<String,String> getTelemetryValueTransforms() {
		return this.telemetryValueTransforms;
	}
	
	public LinkedHashMap<String,Object[]> getMonitorCONFHeaders() {
		return this.monitorCONFHeaders;
	}
	
	public Map<String,String> getReplaceTagMappings() {
		return this.replaceTagMappings;
	}
	
	public String getParentFWType() {
		return this.parentFWType;
	}
	
	public String getParentResourceIdField() {
		return this.parentResourceIdField;
	}
	
	public String getParentServiceHostPrefix() {
		return this.parentServiceHostPrefix;
	}
	
	public String getParentServiceHostSuffix() {
		return this.parentServiceHostSuffix;
	}
	
	public String getParentListAPIPath() {
		return this.parentListAPIPath;
	}
	
	public List<String> getDCComponentGroupNames() {
		return this.dcComponentGroupNames;
	}
	
	public Map<String,List<String>> getDCComponentMetricGroups() {
		return this.dcComponentMetricGroups;
	}
	
	public int getMaxPaginationPages() {
		return this.maxPaginationPages;
	}
	
	public int getMaxPaginationRecords() {
		return this.maxPaginationRecords;
	}
}
