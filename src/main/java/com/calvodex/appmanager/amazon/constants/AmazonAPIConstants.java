/*
 * Abstract base that holds one AWS service's request and parsing settings. Subclasses fill these
 * settings in their constructors by assigning the package-private fields, and callers read them
 * through getters. Collections start out empty so subclasses can put into them directly. Scalars
 * start as null or false, and the response type starts as "text/xml". Getters return the live
 * objects, not copies, so any change made through one is seen by every later reader of the same
 * instance. Subclasses must decide account-type support and the default region; custom discovery
 * and the region probe have fixed defaults here.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class AmazonAPIConstants {

    String serviceName = null;
    boolean useGlobalRegion = false;
    String getAPIURI = null;
    Object[] getAPIParams = null;
    String listAPIURI = null;
    /**
     * Insertion order is kept, so pagination keys come back in the order the subclass put them.
     */
    Map<String,String> paginationDetails = new LinkedHashMap<>();
    AmazonCustomTypes listAPIParsingType = null;
    String xmlNodeName = null;
    /**
     * Both maps are sorted by key and are shared by every request a subclass builds from this
     * instance.
     */
    SortedMap<String,String> queryParameters = new TreeMap<>();
    SortedMap<String,String> requestHeaders = new TreeMap<>();
    /**
     * Stays "text/xml" unless a subclass sets it; the JSON-based services override it.
     */
    String responseType = "text/xml";
    /**
     * Left null here; each subclass shown sets it to an array, which may be empty.
     */
    String[] stateMetricValues = null;
    /**
     * Maps a metric name to an array whose first element is a JSON path into the get response.
     */
    Map<String,String[]> configurationMetrics = new HashMap<>();
    Map<String,AmazonTabularAPIConstants> tabularMetrics = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps headers in the order they were put, the order a subclass declares them.
     */
    LinkedHashMap<String,Object[]> monitorCONFHeaders = new LinkedHashMap<>();
    List<AmazonScalarAPIConstants> additionalScalarAPIs = new ArrayList<>();
    boolean useCustomDiscovery = false;
    /**
     * Stays null unless a subclass or setBiFunction assigns it.
     */
    BiFunction<Object, Object, String> biFunction = null;
    String monitorUtilClassName = null;
    boolean isRegionBasedMonitor = false;
    String regionMonitorDisplayNamePrefix = null;
    boolean replaceDisplayNameFromTagsAPI = false;
    /**
     * A boxed Integer, so null means no limit has been set.
     */
    Integer tagsAPIAllowedLimit = null;
    String tagsAPIResponsePathForResource = null;

    public Map<String, String[]> getConfigurationMetrics() {
        return configurationMetrics;
    }

    public Object[] getGetApiParam() {
        return getAPIParams;
    }

    public String getGetApiUri() {
        return getAPIURI;
    }

    public String getListApiUri() {
        return listAPIURI;
    }

    public String getServiceName() {
        return serviceName;
    }

    public SortedMap<String, String> getQueryParameters() {
        return queryParameters;
    }

    public String[] getStateMetricValues() {
        return stateMetricValues;
    }

    public LinkedHashMap<String, Object[]> getMonitorCONFHeaders() {
        return monitorCONFHeaders;
    }

    public String getXmlNodeName() {
        return xmlNodeName;
    }

    public void setXmlNodeName(String xmlNodeName) {
        this.xmlNodeName = xmlNodeName;
    }

    public AmazonCustomTypes getListAPIParsingType() {
        return listAPIParsingType;
    }

    public Map<String, String> getPaginationDetails() {
        return paginationDetails;
    }

    public boolean useGlobalRegion() {
        return useGlobalRegion;
    }

    public boolean isUseCustomDiscovery() {
        return useCustomDiscovery;
    }

    /**
     * The base version returns null rather than an empty list, so callers must handle null.
     */
    public List<JSONObject> customDiscover(Properties props, String region) {
        return null;
    }

    public String getResponseType() {
        return responseType;
    }

    public Map<String, AmazonTabularAPIConstants> getTabularMetrics() {
        return tabularMetrics;
    }

    public BiFunction<Object, Object, String> getBiFunction() {
        return biFunction;
    }

    public void setBiFunction(BiFunction<Object, Object, String> biFunction) {
        this.biFunction = biFunction;
    }

    public List<AmazonScalarAPIConstants> getAdditionalScalarAPIs() {
        return additionalScalarAPIs;
    }

    public SortedMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * Replaces the map outright; entries put later by a subclass go into the new map.
     */
    public void setRequestHeaders(SortedMap<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getMonitorUtilClassName() {
        return monitorUtilClassName;
    }

    public void setMonitorUtilClassName(String monitorUtilClassName) {
        this.monitorUtilClassName = monitorUtilClassName;
    }

    public String getRegionMonitorDisplayNamePrefix() {
        return regionMonitorDisplayNamePrefix;
    }

    public boolean isRegionBasedMonitor() {
        return isRegionBasedMonitor;
    }

    public boolean replaceDisplayNameFromTagsAPI() {
        return replaceDisplayNameFromTagsAPI;
    }

    public Integer getTagsAPIAllowedLimit() {
        return tagsAPIAllowedLimit;
    }

    /**
     * A blank or null id gives null. Otherwise the id fills the template; for example, a template
     * "$.tags['%s']" with id "abc" gives "$.tags['abc']". A non-blank id with no template set
     * makes String.format throw a NullPointerException.
     */
    public String getTagsAPIResponsePathForResource(String resourceID) {
        return StringUtils.isNotBlank(resourceID) ? String.format(tagsAPIResponsePathForResource, resourceID) : null;
    }

    /**
     * The base answer is always false whatever the inputs.
     */
    public boolean hasResourcesInRegion(String region, String service, Properties requestProperties, Set<String> accessDeniedServices) {
        return false;
    }

    /**
     * Each subclass decides which account types it supports.
     */
    public abstract boolean isServiceSupportedForAccountType(String accountType);

    /**
     * May return null, as the API Gateway subclasses do, when no fixed region applies.
     */
    public abstract String getDefaultRegion(Properties props);
}
