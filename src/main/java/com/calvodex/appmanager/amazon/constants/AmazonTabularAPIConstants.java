/*
 * Holds the settings for one table: its name, headers and primary column, how the source response
 * is parsed, how the list request is built, pagination, row filters and a record limit. Every
 * member is a plain getter or setter over one field, except two getters that substitute an empty
 * value for null. Nothing is validated or copied. The same array and map references are handed in
 * and out, so a caller that changes a returned collection changes this object's state.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Predicate;

public class AmazonTabularAPIConstants {

	private String tableName;
	private Set<String> tableHeaders;
	private String primaryColumn;
	private Map<String, String[]> tableValuesConfig;
	private AmazonCustomTypes source;
	private AmazonCustomTypes sourceParsingType;
	private String sourceNodeName;
	private String sourceCustomMethodName;
	private String listAPIServiceName;
	private String signingServiceName;
	/**
	 * Starts as GET until setListAPIMethodName replaces it.
	 */
	private String listAPIMethodName = "GET";
	private String listAPIURI;
	/**
	 * Package-private and defaulting to text/xml, so classes in this package can read or set it
	 * directly without the accessors.
	 */
	String listAPIResponseType = "text/xml";
	/**
	 * Both maps start empty rather than null, but the setters accept null.
	 */
	private SortedMap<String, String> queryParamsForListAPI = new TreeMap<>();
	private SortedMap<String, String> headersForListAPI = new TreeMap<>();
	/**
	 * Stays null until set; the getter hides that by returning an empty array.
	 */
	private Object[] listAPIReplaceValues;
	private boolean encodeURIReplaceValues = false;
	private Object payload = null;
	/**
	 * Package-private, like listAPIResponseType. It builds an Object from a string map and a
	 * Properties object, and is null unless set.
	 */
	BiFunction<Map<String, String>, Properties, Object> payloadBiFunction = null;
	
	private String paginationParamName;
	private String paginationValueXPath;
	private String paginationDetails;
	private String customMethodForRow;
	private String methodToFilterRows;
	private boolean fetchCloudWatchData;
	private boolean allowDuplicateMOs;
	/**
	 * Tests an Object[]; it is null until set, and the getter returns it unchanged.
	 */
	private Predicate<Object[]> skipTabularAPIData;
	private String describeAPIMethodName;
	private String describeAPIResourcePath;
	/**
	 * Starts at -1, not null, so the Integer getter returns a number unless null is set
	 * explicitly.
	 */
	private Integer maxTableRecords = -1;
	
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public AmazonCustomTypes getSource() {
		return source;
	}

	public void setSource(AmazonCustomTypes source) {
		this.source = source;
	}

	public AmazonCustomTypes getSourceParsingType() {
		return sourceParsingType;
	}

	public void setSourceParsingType(AmazonCustomTypes sourceParsingType) {
		this.sourceParsingType = sourceParsingType;
	}

	public String getSourceNodeName() {
		return sourceNodeName;
	}

	public void setSourceNodeName(String sourceNodeName) {
		this.sourceNodeName = sourceNodeName;
	}

	public Set<String> getTableHeaders() {
		return tableHeaders;
	}

	public void setTableHeaders(Set<String> tableHeaders) {
		this.tableHeaders = tableHeaders;
	}

	public String getPrimaryColumn() {
		return primaryColumn;
	}

	public void setPrimaryColumn(String primaryColumn) {
		this.primaryColumn = primaryColumn;
	}

	public Map<String, String[]> getTableValuesConfig() {
		return tableValuesConfig;
	}

	public void setTableValuesConfig(Map<String, String[]> tableValuesConfig) {
		this.tableValuesConfig = tableValuesConfig;
	}
	public String getCustomMethodForRow() {
		return customMethodForRow;
	}

	public void setCustomMethodForRow(String customMethodForRow) {
		this.customMethodForRow = customMethodForRow;
	}
	public String getListAPIServiceName() {
		return listAPIServiceName;
	}

	public void setListAPIServiceName(String listAPIServiceName) {
		this.listAPIServiceName = listAPIServiceName;
	}

	public String getSigningServiceName() {
		return signingServiceName;
	}

	public void setSigningServiceName(String signingServiceName) {
		this.signingServiceName = signingServiceName;
	}

	public String getListAPIMethodName() {
		return listAPIMethodName;
	}

	public void setListAPIMethodName(String listAPIMethodName) {
		this.listAPIMethodName = listAPIMethodName;
	}

	public String getListAPIURI() {
		return listAPIURI;
	}

	public void setListAPIURI(String listAPIURI) {
		this.listAPIURI = listAPIURI;
	}

	/**
	 * Returns a new empty array when nothing has been set, so callers can loop over the result
	 * without a null check. Otherwise the stored array itself is returned.
	 */
	public Object[] getListAPIReplaceValues() {
		return listAPIReplaceValues == null ? new Object[] {} : listAPIReplaceValues;
	}

	/**
	 * Varargs: a call with no arguments stores an empty array, while an explicit (Object[]) null
	 * stores null, which the getter then reports as empty.
	 */
	public void setListAPIReplaceValues(Object... listAPIReplaceValues) {
		this.listAPIReplaceValues = listAPIReplaceValues;
	}
	public boolean isEncodeURIReplaceValues() {
		return encodeURIReplaceValues;
	}

	public void setEncodeURIReplaceValues(boolean encodeURIReplaceValues) {
		this.encodeURIReplaceValues = encodeURIReplaceValues;
	}

	public String getPaginationParamName() {
		return paginationParamName;
	}

	public void setPaginationParamName(String paginationParamName) {
		this.paginationParamName = paginationParamName;
	}

	public String getPaginationValueXPath() {
		return paginationValueXPath;
	}

	public void setPaginationValueXPath(String paginationValueXPath) {
		this.paginationValueXPath = paginationValueXPath;
	}
	public String getPaginationDetails() {
		return paginationDetails;
	}

	public void setPaginationDetails(String paginationDetails) {
		this.paginationDetails = paginationDetails;
	}

	public String getMethodToFilterRows() {
		return methodToFilterRows;
	}

	public void setMethodToFilterRows(String methodToFilterRows) {
		this.methodToFilterRows = methodToFilterRows;
	}
	/**
	 * Getter for the flag; the overload below that takes a boolean acts as its setter.
	 */
	public boolean fetchCloudWatchData() {
		return fetchCloudWatchData;
	}

	public void fetchCloudWatchData(boolean fetchCloudWatchData) {
		this.fetchCloudWatchData = fetchCloudWatchData;
	}

	public String getSourceCustomMethodName() {
		return sourceCustomMethodName;
	}

	public void setSourceCustomMethodName(String sourceCustomMethodName) {
		this.sourceCustomMethodName = sourceCustomMethodName;
	}

	public SortedMap<String, String> getQueryParamsForListAPI() {
		// A null map yields a fresh TreeMap that is not stored, so entries put into it are lost.
		// Set a map first in order to add parameters.
		return queryParamsForListAPI == null ? new TreeMap<>() : queryParamsForListAPI;
	}

	public void setQueryParamsForListAPI(SortedMap<String, String> queryParamsForListAPI) {
		this.queryParamsForListAPI = queryParamsForListAPI;
	}

	public String getListAPIResponseType() {
		return listAPIResponseType;
	}

	public void setListAPIResponseType(String listAPIResponseType) {
		this.listAPIResponseType = listAPIResponseType;
	}

	public Predicate<Object[]> getSkipTabularAPIData() {
		return skipTabularAPIData;
	}

	public void setSkipTabularAPIData(Predicate<Object[]> skipTabularAPIData) {
		this.skipTabularAPIData = skipTabularAPIData;
	}

	/**
	 * Unlike getQueryParamsForListAPI, this returns null as it is if setHeadersForListAPI was
	 * given null.
	 */
	public SortedMap<String, String> getHeadersForListAPI() {
		return headersForListAPI;
	}

	public void setHeadersForListAPI(SortedMap<String, String> headersForListAPI) {
		this.headersForListAPI = headersForListAPI;
	}

	/**
	 * Holds a fixed payload. payloadBiFunction is a separate field, and neither setter clears the
	 * other.
	 */
	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public BiFunction<Map<String, String>, Properties, Object> getPayloadBiFunction() {
		return payloadBiFunction;
	}

	public void setPayloadBiFunction(BiFunction<Map<String, String>, Properties, Object> payloadBiFunction) {
		this.payloadBiFunction = payloadBiFunction;
	}

	/**
	 * Getter with no is or get prefix, in the same style as fetchCloudWatchData().
	 */
	public boolean allowDuplicateMOs() {
		return allowDuplicateMOs;
	}

	public void setAllowDuplicateMOs(boolean allowDuplicateMOs) {
		this.allowDuplicateMOs = allowDuplicateMOs;
	}
	public String getDescribeAPIMethodName() {
		return describeAPIMethodName;
	}

	public void setDescribeAPIMethodName(String describeAPIMethodName) {
		this.describeAPIMethodName = describeAPIMethodName;
	}

	public String getDescribeAPIResourcePath() {
		return describeAPIResourcePath;
	}

	public void setDescribeAPIResourcePath(String describeAPIResourcePath) {
		this.describeAPIResourcePath = describeAPIResourcePath;
	}

	public Integer getMaxTableRecords() {
		return maxTableRecords;
	}

	public void setMaxTableRecords(Integer maxTableRecords) {
		this.maxTableRecords = maxTableRecords;
	}
	
	
}
