/*
 * Configures monitoring of Route 53 health checks on top of the shared Amazon API constants: the
 * constructor fills inherited fields with list and get URIs, XPath expressions for configuration
 * metrics, discovery headers, the pagination marker path, three tabular tables and settings for
 * taking display names from tags. The list call returns HealthCheck nodes whose Id becomes each
 * monitor's argument, and that argument fills the {0} slot of the get URI, whose response the
 * configurationMetrics XPaths read. Two tables call per-check status and last-failure endpoints
 * with the HealthcheckID metric substituted, and the third reads ChildHealthCheck nodes from the
 * get response. Each table's skip predicate expects the configuration metrics map as the second of
 * two array elements and decides from its HealthCheckType.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class AmazonRoute53HealthChecksConstants extends AmazonAPIConstants {

    public AmazonRoute53HealthChecksConstants() {
        this.serviceName = "route53";
        // Route 53 is a global AWS service, so requests go to the global region rather than the
        // monitor's region, and getDefaultRegion below picks that region per account partition.
        this.useGlobalRegion = true;
        this.getAPIURI = "/2013-04-01/healthcheck/{0}";
        this.listAPIURI = "/2013-04-01/healthcheck";
        // The argument name listed here matches the @Argument-AmazonRoute53HealthCheckID header
        // below, which stores each listed check's Id, so that Id is what MessageFormat puts into
        // the get URI.
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonRoute53HealthCheckID"};
        this.listAPIParsingType = AmazonCustomTypes.CHILD_XML_NODE;
        this.xmlNodeName = "HealthCheck";
        // Names the metric and value used for the state check; HealthCheckStatus is read from the
        // Disabled element further down, not from a status field.
        this.stateMetricValues = new String[]{"HealthCheckStatus", "Enabled"};

        // Each entry maps a metric name to an XPath into GetHealthCheckResponse plus a formatter
        // name, with an empty string where no formatter is applied.
        this.configurationMetrics.put("HealthCheckType", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/Type", ""});
        this.configurationMetrics.put("HealthCheckVersion", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckVersion", ""});
        this.configurationMetrics.put("Port", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/Port", ""});
        this.configurationMetrics.put("FailureThreshold", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/FailureThreshold", ""});
        this.configurationMetrics.put("HealthcheckID", new String[]{"/GetHealthCheckResponse/HealthCheck/Id", ""});
        this.configurationMetrics.put("ResourcePath", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/ResourcePath", ""});
        this.configurationMetrics.put("RequestInterval", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/RequestInterval", ""});
        this.configurationMetrics.put("Inverted", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/Inverted", "setYesNoForBoolean"});
        this.configurationMetrics.put("FullyQualifiedDomainName", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/FullyQualifiedDomainName", ""});
        this.configurationMetrics.put("HealthCheckStatus", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/Disabled", "setEnabledDisabledForBooleanInverted"});
        this.configurationMetrics.put("MeasureLatency", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/MeasureLatency", "setYesNoForBoolean"});
        this.configurationMetrics.put("EnableSNI", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/EnableSNI", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("HealthThreshold", new String[]{"/GetHealthCheckResponse/HealthCheck/HealthCheckConfig/HealthThreshold", ""});
        // XPath count() yields a number rather than a node's text, e.g. a check with three
        // ChildHealthCheck elements gives 3 and one without them gives 0.
        this.configurationMetrics.put("TotalChildHealthChecks", new String[]{"count(//ChildHealthCheck)",""});

        // Resource name, display name and the health-check argument all take the Id of each listed
        // node; the display name is later replaced from the Name tag when
        // replaceDisplayNameFromTagsAPI is set.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"Id", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"Id", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-AmazonRoute53HealthCheckID", new Object[]{"Id", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The next page is requested with the marker parameter, whose value is read from
        // NextMarker in the list response.
        this.paginationDetails.put("marker", "/ListHealthChecksResponse/NextMarker");

        this.tabularMetrics.put("HealthCheckStatusDetails", getHealthCheckStatus());
        this.tabularMetrics.put("HealthCheckLastFailure", getHealthCheckLastFailureReason());
        this.tabularMetrics.put("ChildHealthChecks", getChildHealthChecks());

        this.replaceDisplayNameFromTagsAPI = true;
        // At most 10 resource IDs go into one tags request; the response path is a format string
        // whose %s is a resource ID and selects that resource's Name tag value.
        this.tagsAPIAllowedLimit = 10;
        this.tagsAPIResponsePathForResource ="//ResourceTagSet[ResourceId='%s']/Tags/Tag[Key='Name']/Value";
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // Plain GET with no extra headers; the list URI is passed both as the request URI and as
        // the final argument.
        return new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // MessageFormat puts object[0] into {0}, e.g. an ID "abc" gives
        // "/2013-04-01/healthcheck/abc".
        String getURI = MessageFormat.format(getGetApiUri(), object);
        return new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
    }

    /**
     * Builds the per-observation status table: {0} in the status URI is filled from the
     * HealthcheckID configuration metric, each HealthCheckObservation node becomes a row keyed by
     * IPAddress, and the LinkedHashMap keeps columns in insertion order for the header set.
     */
    private AmazonTabularAPIConstants getHealthCheckStatus() {
        Map<String, String[]> healthCheckStatusHeaders = new LinkedHashMap();
        healthCheckStatusHeaders.put("RegionName", new String[]{"Region", "regionWiseNames"});
        healthCheckStatusHeaders.put("IPAddress", new String[]{"IPAddress", ""});
        healthCheckStatusHeaders.put("HealthStatus", new String[]{"StatusReport/Status", "trimStringToColumnLimit350"});
        healthCheckStatusHeaders.put("CheckedTime", new String[]{"StatusReport/CheckedTime", "convertZuluToLocalDate"});

        AmazonTabularAPIConstants healthCheckStatus = new AmazonTabularAPIConstants();
        healthCheckStatus.setSource(AmazonCustomTypes.LIST_API);
        healthCheckStatus.setListAPIServiceName("route53");
        healthCheckStatus.setListAPIURI("/2013-04-01/healthcheck/{0}/status");
        healthCheckStatus.setListAPIReplaceValues("HealthcheckID");
        healthCheckStatus.setSourceParsingType(AmazonCustomTypes.CHILD_XML_NODE);
        healthCheckStatus.setSourceNodeName("HealthCheckObservation");
        healthCheckStatus.setTableValuesConfig(healthCheckStatusHeaders);
        healthCheckStatus.setPrimaryColumn("IPAddress");
        healthCheckStatus.setTableHeaders(healthCheckStatusHeaders.keySet());
        healthCheckStatus.setSkipTabularAPIData(objects -> {
            try {
                // A null or wrongly sized argument array means no skip, so the table is still
                // fetched.
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Map<String, String> configMetrics = (Map<String, String>) objects[1];
                // Returns true, skipping the call, for CALCULATED and RECOVERY_CONTROL checks; any
                // other type, or a missing one, fetches the table.
                return "CALCULATED".equals(configMetrics.get("HealthCheckType")) || "RECOVERY_CONTROL".equals(configMetrics.get("HealthCheckType"));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonRoute53HealthChecksConstants::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
        });

        return healthCheckStatus;
    }

    /**
     * Same layout as the status table but against the lastfailurereason endpoint; the
     * Failure-prefixed column names keep its headers distinct from the status table's.
     */
    private AmazonTabularAPIConstants getHealthCheckLastFailureReason() {
        Map<String, String[]> healthCheckLastFailureReason = new LinkedHashMap();
        healthCheckLastFailureReason.put("FailureRegionName", new String[]{"Region", "regionWiseNames"});
        healthCheckLastFailureReason.put("FailureIPAddress", new String[]{"IPAddress", ""});
        healthCheckLastFailureReason.put("FailureHealthStatus", new String[]{"StatusReport/Status", "trimStringToColumnLimit350"});
        healthCheckLastFailureReason.put("FailureCheckedTime", new String[]{"StatusReport/CheckedTime", "convertZuluToLocalDate"});

        AmazonTabularAPIConstants healthCheckLastFailureObj = new AmazonTabularAPIConstants();
        healthCheckLastFailureObj.setSource(AmazonCustomTypes.LIST_API);
        healthCheckLastFailureObj.setListAPIServiceName("route53");
        healthCheckLastFailureObj.setListAPIURI("/2013-04-01/healthcheck/{0}/lastfailurereason");
        healthCheckLastFailureObj.setListAPIReplaceValues("HealthcheckID");
        healthCheckLastFailureObj.setSourceParsingType(AmazonCustomTypes.CHILD_XML_NODE);
        healthCheckLastFailureObj.setSourceNodeName("HealthCheckObservation");
        healthCheckLastFailureObj.setTableValuesConfig(healthCheckLastFailureReason);
        healthCheckLastFailureObj.setPrimaryColumn("FailureIPAddress");
        healthCheckLastFailureObj.setTableHeaders(healthCheckLastFailureReason.keySet());
        healthCheckLastFailureObj.setSkipTabularAPIData(objects -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Map<String, String> configMetrics = (Map<String, String>) objects[1];
                return "CALCULATED".equals(configMetrics.get("HealthCheckType")) || "RECOVERY_CONTROL".equals(configMetrics.get("HealthCheckType"));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonRoute53HealthChecksConstants::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
        });

        return healthCheckLastFailureObj;
    }

    /**
     * Reads rows from the get response itself rather than a separate call: each ChildHealthCheck
     * node's own text (XPath ".") is the single column and the primary key.
     */
    private AmazonTabularAPIConstants getChildHealthChecks(){
        Map<String, String[]> childHealthCheckHeaders = new LinkedHashMap<>();
        childHealthCheckHeaders.put("ChildHealthCheckID", new String[]{".", ""});

        AmazonTabularAPIConstants childHealthCheck = new AmazonTabularAPIConstants();
        childHealthCheck.setSource(AmazonCustomTypes.GET_API);
        childHealthCheck.setSourceParsingType(AmazonCustomTypes.CHILD_XML_NODE);
        childHealthCheck.setSourceNodeName("ChildHealthCheck");
        childHealthCheck.setTableValuesConfig(childHealthCheckHeaders);
        childHealthCheck.setPrimaryColumn("ChildHealthCheckID");
        childHealthCheck.setTableHeaders(childHealthCheckHeaders.keySet());
        childHealthCheck.setSkipTabularAPIData(objects -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Map<String, String> configMetrics = (Map<String, String>) objects[1];
                // The inverse of the other two predicates: the table is skipped for every type
                // other than CALCULATED, including when HealthCheckType is absent, since null
                // never equals "CALCULATED".
                return !"CALCULATED".equals(configMetrics.get("HealthCheckType"));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonRoute53HealthChecksConstants::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
        });

        return childHealthCheck;
    }

    /**
     * resourceIDs[0] must be a List of strings; it becomes the body of a POST to the health-check
     * tags endpoint.
     */
    public APIRequests getAPIRequestsForListTagsForResources(Object[] resourceIDs) {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST","/2013-04-01/tags/healthcheck", null, queryParameters, "/2013-04-01/tags/healthcheck");
        // Wraps and concatenates the IDs, e.g. ["a","b"] gives
        // "<ResourceId>a</ResourceId><ResourceId>b</ResourceId>"; an empty list leaves ResourceIds
        // empty.
        String resourceID = ((List<String>)resourceIDs[0]).stream().map(id -> "<ResourceId>" + id + "</ResourceId>").collect(Collectors.joining());
        String payload= "<ListTagsForResourcesRequest xmlns=\"https://route53.amazonaws.com/doc/2013-04-01/\"><ResourceIds>" + resourceID + "</ResourceIds></ListTagsForResourcesRequest>";
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType){
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props){
        if("AwsChina".equals(props.getProperty("AccountType"))){
            return "cn-northwest-1";
        }else if("AwsGovCloud".equals(props.getProperty("AccountType"))){
            return "us-gov-west-1";
        }
        return AWSUtil.getDefaultRegion(props);
    }
}
