/*
 * Describes how CloudFront distributions are discovered and read: a GET on the distribution list
 * yields one entry per DistributionSummary node, and a GET per distribution is parsed by the XML
 * paths below into configuration values and five tables. The constructor fills the inherited
 * settings maps, with each configuration or table column mapped to a path plus a helper name, or
 * an empty string where no helper is named. Three tables read child nodes of the
 * single-distribution response, one issues its own list call, and one is produced by a named
 * custom method. The two request builders turn the stored URIs into APIRequests objects.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AmazonCloudFrontConstants extends AmazonAPIConstants {

    public AmazonCloudFrontConstants() {
        serviceName = "cloudfront";
        useGlobalRegion = true;

        getAPIURI = "/2020-05-31/distribution/{0}";
        listAPIURI = "/2020-05-31/distribution";

        // The single {0} placeholder in getAPIURI is filled from the value tagged
        // RESOURCE_NAME_FROM_ARN, so this array and the placeholders in getAPIURI must stay in
        // step.
        getAPIParams = new Object[] { AmazonCustomTypes.RESOURCE_NAME_FROM_ARN };

        listAPIParsingType = AmazonCustomTypes.CHILD_XML_NODE;
        xmlNodeName = "DistributionSummary";
        // Pairs the State configuration metric with the value Enabled; State is produced by
        // setEnabledDisabledForBoolean at the State entry below, so both must agree on that
        // wording.
        stateMetricValues = new String[] { "State", "Enabled" };

        // Each value array holds the path inside the get response and a helper name;
        // DistributionId is also the key that the invalidations table substitutes into its own
        // list URI.
        configurationMetrics.put("DistributionId", new String[] { "/Distribution/Id", "" });
        configurationMetrics.put("DomainName", new String[] { "/Distribution/DomainName", "" });
        configurationMetrics.put("LastModifiedTime", new String[] { "/Distribution/LastModifiedTime", "convertZuluToLocalDate" });
        configurationMetrics.put("Status", new String[] { "/Distribution/Status", "" });
        configurationMetrics.put("State", new String[] { "/Distribution/DistributionConfig/Enabled", "setEnabledDisabledForBoolean" });
        configurationMetrics.put("PriceClass", new String[] { "/Distribution/DistributionConfig/PriceClass", "" });
        configurationMetrics.put("HTTPVersion", new String[] { "/Distribution/DistributionConfig/HttpVersion", "" });
        configurationMetrics.put("DefaultRootObject", new String[] { "/Distribution/DistributionConfig/DefaultRootObject", "" });
        configurationMetrics.put("WebACLId", new String[] { "/Distribution/DistributionConfig/WebACLId", "" });
        configurationMetrics.put("IPV6Enabled", new String[] { "/Distribution/DistributionConfig/IsIPV6Enabled", "setYesNoForBoolean" });
        configurationMetrics.put("LoggingEnabled", new String[] { "/Distribution/DistributionConfig/Logging/Enabled", "setYesNoForBoolean" });
        configurationMetrics.put("GeoRestriction", new String[] { "/Distribution/DistributionConfig/Restrictions/GeoRestriction/RestrictionType", "" });
        configurationMetrics.put("CNames", new String[] { "/Distribution/DistributionConfig/Aliases/Quantity", "" });
        configurationMetrics.put("Origins", new String[] { "/Distribution/DistributionConfig/Origins/Quantity", "" });
        // The path carries a + 1 because CloudFront keeps the default cache behavior outside the
        // CacheBehaviors list, so a distribution with two extra behaviors yields 2 + 1 = 3.
        configurationMetrics.put("Behaviours", new String[] { "/Distribution/DistributionConfig/CacheBehaviors/Quantity + 1", "" });
        configurationMetrics.put("CallerReference", new String[] { "/Distribution/DistributionConfig/CallerReference", "" });

        // Keys prefixed with @Argument- sit beside the plain column headers; the ARN and Id fields
        // are read by XML path, while REGION is tagged as a region value.
        monitorCONFHeaders.put("Resource Name", new Object[] { "ARN", AmazonCustomTypes.XML_PATH });
        monitorCONFHeaders.put("Display Name", new Object[] { "Id", AmazonCustomTypes.XML_PATH });
        monitorCONFHeaders.put("@Argument-AmazonCloudFrontARN", new Object[] { "ARN", AmazonCustomTypes.XML_PATH });
        monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });

        // CloudFront pages distribution lists through a Marker query parameter; its next value is
        // read from /DistributionList/NextMarker of the previous response.
        paginationDetails.put("Marker", "/DistributionList/NextMarker");

        tabularMetrics.put("Origins", getOriginTabularData());
        tabularMetrics.put("CacheBehaviors", getCacheBehaviorData());
        tabularMetrics.put("CustomErrorPages", getCustomErrorPages());
        tabularMetrics.put("Invalidations", getInvalidationsData());
        tabularMetrics.put("LambdaEdgeErrors", getLambdaEdgeErrorsData());
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // Passes the list URI both as the request path and as the last argument, with no headers
        // object.
        return new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
    }

    public APIRequests getAPIRequestObjectForGetAPI(final Object[] distributionId) {
        // MessageFormat puts the first array element into {0}, so {"E2ABC"} gives
        // /distribution/E2ABC; a numeric element would be locale-formatted with grouping, e.g.
        // 1234 as 1,234, so the id should be passed as a String.
        final String getURI = MessageFormat.format(getGetApiUri(), distributionId);
        return new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
    }

    /**
     * Builds the Origins table, one row for each Origin child node of the get response; the column
     * paths are relative to that node.
     */
    private static AmazonTabularAPIConstants getOriginTabularData() {
        final Map<String, String[]> originHeaderValues = new LinkedHashMap<>();

        originHeaderValues.put("OriginId", new String[] { "Id", "" });
        originHeaderValues.put("OriginDomainName", new String[] { "DomainName", "" });
        originHeaderValues.put("OriginPath", new String[] { "OriginPath", "" });
        // CloudFront origins carry either S3OriginConfig or CustomOriginConfig, so the
        // CustomOriginConfig node is handed to checkOriginType rather than read as text; the S3
        // and custom columns below stay empty for the other kind.
        originHeaderValues.put("OriginType", new String[] { "CustomOriginConfig", "checkOriginType" });
        originHeaderValues.put("OriginAccessIdentity", new String[] { "S3OriginConfig/OriginAccessIdentity", "" });
        originHeaderValues.put("OriginProtocolPolicy", new String[] { "CustomOriginConfig/OriginProtocolPolicy", "" });
        originHeaderValues.put("OriginHTTPPort", new String[] { "CustomOriginConfig/HTTPPort", "" });
        originHeaderValues.put("OriginHTTPSPort", new String[] { "CustomOriginConfig/HTTPSPort", "" });
        originHeaderValues.put("OriginResponseTimeout", new String[] { "CustomOriginConfig/OriginReadTimeout", "" });
        originHeaderValues.put("OriginKeepAliveTimeout", new String[] { "CustomOriginConfig/OriginKeepaliveTimeout", "" });

        final AmazonTabularAPIConstants origin = new AmazonTabularAPIConstants();
        origin.setSource(AmazonCustomTypes.GET_API);
        origin.setSourceParsingType(AmazonCustomTypes.CHILD_XML_NODE);
        origin.setSourceNodeName("Origin");

        origin.setTableValuesConfig(originHeaderValues);
        // The headers are the map's own keys, so column order follows insertion order of the
        // LinkedHashMap, and the primary column must be one of these keys.
        origin.setTableHeaders(originHeaderValues.keySet());
        origin.setPrimaryColumn("OriginId");

        return origin;
    }

    private static AmazonTabularAPIConstants getCacheBehaviorData() {
        final Map<String, String[]> cacheBehaviorHeaderValues = new LinkedHashMap<>();
        cacheBehaviorHeaderValues.put("PathPattern", new String[] { "PathPattern", "" });
        cacheBehaviorHeaderValues.put("TargetOriginId", new String[] { "TargetOriginId", "" });
        cacheBehaviorHeaderValues.put("ViewerProtocolPolicy", new String[] { "ViewerProtocolPolicy", "" });
        // An origin can allow several methods, so every Method node under AllowedMethods/Items is
        // handed to getCacheBehaviorMethods.
        cacheBehaviorHeaderValues.put("AllowedMethods", new String[] { "AllowedMethods/Items/Method", "getCacheBehaviorMethods" });
        cacheBehaviorHeaderValues.put("SmoothStreaming", new String[] { "SmoothStreaming", "setEnabledDisabledForBoolean" });

        final AmazonTabularAPIConstants cacheBehavior = new AmazonTabularAPIConstants();
        cacheBehavior.setSource(AmazonCustomTypes.GET_API);
        cacheBehavior.setSourceParsingType(AmazonCustomTypes.CHILD_XML_NODE);
        // CacheBehavior nodes do not include the distribution's DefaultCacheBehavior element, and
        // this table also names addDefaultCacheBehaviorRow as its custom row method.
        cacheBehavior.setSourceNodeName("CacheBehavior");

        cacheBehavior.setTableValuesConfig(cacheBehaviorHeaderValues);
        cacheBehavior.setTableHeaders(cacheBehaviorHeaderValues.keySet());
        cacheBehavior.setPrimaryColumn("PathPattern");
        cacheBehavior.setCustomMethodForRow("addDefaultCacheBehaviorRow");

        return cacheBehavior;
    }

    private static AmazonTabularAPIConstants getCustomErrorPages() {
        final Map<String, String[]> errorPageHeaderValues = new LinkedHashMap<>();
        errorPageHeaderValues.put("ErrorCode", new String[] { "ErrorCode", "" });
        errorPageHeaderValues.put("ResponseCode", new String[] { "ResponseCode", "" });
        errorPageHeaderValues.put("ResponsePagePath", new String[] { "ResponsePagePath", "" });
        errorPageHeaderValues.put("ErrorCachingMinTTL", new String[] { "ErrorCachingMinTTL", "" });

        final AmazonTabularAPIConstants errorPageData = new AmazonTabularAPIConstants();
        errorPageData.setSource(AmazonCustomTypes.GET_API);
        errorPageData.setSourceParsingType(AmazonCustomTypes.CHILD_XML_NODE);
        errorPageData.setSourceNodeName("CustomErrorResponse");

        errorPageData.setTableValuesConfig(errorPageHeaderValues);
        errorPageData.setTableHeaders(errorPageHeaderValues.keySet());
        errorPageData.setPrimaryColumn("ErrorCode");

        return errorPageData;
    }

    /**
     * Invalidations are not in the distribution response, so this table names its own list call,
     * and each row comes from an InvalidationSummary node.
     */
    private static AmazonTabularAPIConstants getInvalidationsData() {
        final Map<String, String[]> invalidationsHeaderValues = new LinkedHashMap<>();
        invalidationsHeaderValues.put("InvalidationId", new String[] { "Id", "" });
        invalidationsHeaderValues.put("CreateTime", new String[] { "CreateTime", "convertZuluToLocalDate" });
        invalidationsHeaderValues.put("InvalidationStatus", new String[] { "Status", "" });

        final AmazonTabularAPIConstants invalidationsData = new AmazonTabularAPIConstants();
        invalidationsData.setSource(AmazonCustomTypes.LIST_API);
        invalidationsData.setListAPIServiceName("cloudfront");
        invalidationsData.setListAPIURI("/2020-05-31/distribution/{0}/invalidation");
        // The {0} in the invalidation URI is replaced with the DistributionId value, so a
        // distribution E2ABC is queried at /distribution/E2ABC/invalidation.
        invalidationsData.setListAPIReplaceValues("DistributionId");
        invalidationsData.setSourceParsingType(AmazonCustomTypes.CHILD_XML_NODE);
        invalidationsData.setSourceNodeName("InvalidationSummary");

        invalidationsData.setTableValuesConfig(invalidationsHeaderValues);
        invalidationsData.setTableHeaders(invalidationsHeaderValues.keySet());
        invalidationsData.setPrimaryColumn("InvalidationId");

        return invalidationsData;
    }

    private static AmazonTabularAPIConstants getLambdaEdgeErrorsData() {
        final Map<String, String[]> lambdaEdgeErrorsHeaderValues = new LinkedHashMap<>();
        lambdaEdgeErrorsHeaderValues.put("Region", new String[] { "MO", "" });
        lambdaEdgeErrorsHeaderValues.put("RegionName", new String[] { "regionWiseNames", "" });

        // The key set is copied first because a LinkedHashMap keySet view rejects add, and the
        // copy also keeps the three error columns out of the values map.
        final Set<String> headerKeySet = new LinkedHashSet<>(lambdaEdgeErrorsHeaderValues.keySet());
        // These three columns have no entry in the values config; the table turns on
        // fetchCloudWatchData below.
        headerKeySet.add("LambdaExecutionError");
        headerKeySet.add("LambdaValidationError");
        headerKeySet.add("LambdaLimitExceededError");

        final AmazonTabularAPIConstants lambdaEdgeErrorsData = new AmazonTabularAPIConstants();
        // Rows come from the custom method getCloudFrontLambdaErrorRegions rather than from an API
        // response, so no source node name is set.
        lambdaEdgeErrorsData.setSource(AmazonCustomTypes.CUSTOM);
        lambdaEdgeErrorsData.setSourceCustomMethodName("getCloudFrontLambdaErrorRegions");

        lambdaEdgeErrorsData.setTableValuesConfig(lambdaEdgeErrorsHeaderValues);
        lambdaEdgeErrorsData.setTableHeaders(headerKeySet);
        lambdaEdgeErrorsData.setPrimaryColumn("Region");

        lambdaEdgeErrorsData.fetchCloudWatchData(true);

        return lambdaEdgeErrorsData;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Returns false only for AwsGovCloud; a null or any other account type gives true.
        return !"AwsGovCloud".equals(accountType);
    }

    @Override
    public String getDefaultRegion(final Properties props) {
        // A China account gets a fixed region; every other account type, including a missing
        // property, falls through to AWSUtil.getDefaultRegion.
        if ("AwsChina".equals(props.getProperty("AccountType"))) {
            return "cn-northwest-1";
        }
        return AWSUtil.getDefaultRegion(props);
    }
}
