package com.calvodex.appmanager.amazon.constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Describes one extra non-tabular API call whose response supplies more configuration metrics.
 * Requests default to GET in the monitor region.
 */
public class AmazonScalarAPIConstants {
    /**
     * Service name for API Ex: ssm,route53 etc
     */
    String serviceName;

    /**
     * Boolean value to set whether to hit the API in global region or in monitor region
     * If true, hit in global region else hit in monitor region
     * Default is false.
     */
    boolean useGlobalRegion = false;

    /**
     * API URI
     */
    String apiURI;

    /**
     * Parameters used when building the API request
     */
    Object[] apiParams;

    /**
     * Http method type
     */
    String httpMethod = "GET";

    /**
     * API Response parsing type.
     * Refer AmazonCustomTypes for available values
     */
    AmazonCustomTypes apiParsingType;
    /**
     * if Response parsing is CHILD_XML_NODE, set this value to fetch child nodes
     */
    String xmlNodeName;

    /**
     * Configuration Metrics to fetch from the API data
     */
    Map<String, String[]> metricsConfig = new HashMap();

    /**
     * Query Parameters to pass in API request
     */
    SortedMap<String, String> queryParameters = new TreeMap<>();

    /**
     * Headers to be added in API Request
     */
    SortedMap<String, String> apiHeaders = new TreeMap<>();

    /**
     * If payload is string, set it here directly
     */
    String payload = null;

    /**
     * BiFunction to build the payload from the configuration metrics and monitor properties.
     */
    BiFunction<Map<String, String>, Properties, Object> payloadBiFunction = null;

    /**
     * When this predicate is set and matches, the API call is skipped.
     */
    private Predicate<Object[]> skipAPIPredicate;

    String uiGroupName;

    private String paginationParamName;

    private String paginationValueXPath;

    /**
     * Pagination settings: paginationParamName names the request parameter, and
     * paginationValueXPath locates the next-page value in the response.
     */
    private String paginationDetails;

    /**
     * Maximum pagination calls to fetch
     * Default -1
     */
    private int maxPaginationCalls = -1;

    /**
     * Maps a metric name to how its values are combined across responses. Metrics not listed here
     * have no aggregation type, so the lookup returns null.
     */
    private Map<String, AmazonAggregationTypes> aggregatedMetrics = new HashMap();

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isUseGlobalRegion() {
        return useGlobalRegion;
    }

    public void setUseGlobalRegion(final boolean useGlobalRegion) {
        this.useGlobalRegion = useGlobalRegion;
    }

    public String getApiURI() {
        return apiURI;
    }

    public void setApiURI(final String apiURI) {
        this.apiURI = apiURI;
    }

    public Object[] getApiParams() {
        return apiParams;
    }

    public void setApiParams(final Object[] apiParams) {
        this.apiParams = apiParams;
    }

    public AmazonCustomTypes getApiParsingType() {
        return apiParsingType;
    }

    public void setApiParsingType(final AmazonCustomTypes apiParsingType) {
        this.apiParsingType = apiParsingType;
    }

    public String getXmlNodeName() {
        return xmlNodeName;
    }

    public void setXmlNodeName(final String xmlNodeName) {
        this.xmlNodeName = xmlNodeName;
    }

    public Map<String, String[]> getMetricsConfig() {
        return metricsConfig;
    }

    public void setMetricsConfig(final Map<String, String[]> metricsConfig) {
        this.metricsConfig = metricsConfig;
    }

    public SortedMap<String, String> getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(final SortedMap<String, String> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(final String payload) {
        this.payload = payload;
    }

    public BiFunction<Map<String, String>, Properties, Object> getPayloadBiFunction() {
        return payloadBiFunction;
    }

    public void setPayloadBiFunction(final BiFunction<Map<String, String>, Properties, Object> payloadBiFunction) {
        this.payloadBiFunction = payloadBiFunction;
    }

    public void setHttpMethod(final String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setApiHeaders(final SortedMap<String, String> apiHeaders) {
        this.apiHeaders = apiHeaders;
    }

    public SortedMap<String, String> getApiHeaders() {
        return apiHeaders;
    }

    public Predicate<Object[]> getSkipAPIPredicate() {
        return skipAPIPredicate;
    }

    public void setSkipAPIPredicate(final Predicate<Object[]> skipAPIPredicate) {
        this.skipAPIPredicate = skipAPIPredicate;
    }

    public String getUiGroupName() {
        return uiGroupName;
    }

    /**
     * set groupName if the metrics needs to be grouped under some common display name
     *
     * @param uiGroupName
     */
    public void setUiGroupName(final String uiGroupName) {
        this.uiGroupName = uiGroupName;
    }

    public String getPaginationParamName() {
        return paginationParamName;
    }

    public void setPaginationParamName(final String paginationParamName) {
        this.paginationParamName = paginationParamName;
    }

    public String getPaginationValueXPath() {
        return paginationValueXPath;
    }

    public void setPaginationValueXPath(final String paginationValueXPath) {
        this.paginationValueXPath = paginationValueXPath;
    }

    public String getPaginationDetails() {
        return paginationDetails;
    }

    public void setPaginationDetails(final String paginationDetails) {
        this.paginationDetails = paginationDetails;
    }

    public int getMaxPaginationCalls() {
        return maxPaginationCalls;
    }

    public void setMaxPaginationCalls(final int maxPaginationCalls) {
        this.maxPaginationCalls = maxPaginationCalls;
    }

    /**
     * Returns null for metrics that were never registered as aggregated.
     */
    public AmazonAggregationTypes getAggregationType(final String metricName) {
        return aggregatedMetrics.get(metricName);
    }

    /**
     * Registers the given metrics with SUM aggregation.
     */
    public void setAggregatedMetrics(final String... metricNames) {
        setAggregatedMetrics(AmazonAggregationTypes.SUM, metricNames);
    }

    /**
     * A name registered again takes the latest aggregation type. An empty argument list changes
     * nothing.
     */
    public void setAggregatedMetrics(final AmazonAggregationTypes aggregationType, final String... metricNames) {
        for (final String metricName : metricNames) {
            aggregatedMetrics.put(metricName, aggregationType);
        }
    }
}
