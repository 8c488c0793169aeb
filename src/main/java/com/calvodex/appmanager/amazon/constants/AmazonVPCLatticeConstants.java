/*
 * Builds the request and metric settings the constants base class uses for one regional service
 * type. The constructor fills in the URIs, the JSON paths for configuration values, the header
 * mappings that become monitor arguments, and a per-zone table. The two request builders turn
 * these settings into GET requests without extra headers. The list request uses the fixed list
 * URI, and the get request puts the resource name, which getAPIParams takes from the ARN, into the
 * get URI. Table rows come from a custom source method named getVpcLatticeAvailabilityZones, and
 * CloudWatch columns are added to each row.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * API and metric configuration for Amazon VPC Lattice services.
 * Performance metrics are collected per availability zone of each service.
 */
public class AmazonVPCLatticeConstants extends AmazonAPIConstants {
	public AmazonVPCLatticeConstants() {
    	this.serviceName = "vpc-lattice";
    	this.useGlobalRegion = false;
    	// MessageFormat in getAPIRequestObjectForGetAPI fills {0} with argument[0], so a resource
    	// name "svc-1" gives "/services/svc-1".
    	this.getAPIURI = "/services/{0}";
    	this.listAPIURI = "/services";
    	this.getAPIParams = new Object[] {
    			AmazonCustomTypes.RESOURCE_NAME_FROM_ARN
    	};
    	
    	this.listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_OR_JSON_OBJECT;
    	// Although the field is named for XML, its value is a JSON path that selects the items
    	// array of the list response.
    	this.xmlNodeName = "$.items";
    	this.responseType = "application/json";
    	// Pairs the ServiceStatus configuration metric defined below with the value ACTIVE, so
    	// renaming that metric means changing this key too.
    	this.stateMetricValues = new String[] {
    			"ServiceStatus", "ACTIVE"
    	};

    	// Each entry maps a metric to a JSON path in the get response and to the name of a
    	// post-processing method, where an empty string means the value is used as read.
    	configurationMetrics.put("ServiceIdentifier", new String[] {"$.id", ""});
    	configurationMetrics.put("ServiceStatus", new String[] {"$.status",""});
    	configurationMetrics.put("FailureCode", new String[] {"$.failureCode","trimStringToColumnLimit"});
    	configurationMetrics.put("FailureMessage", new String[] {"$.failureMessage","trimStringToColumnLimit"});
    	configurationMetrics.put("DomainName", new String[] {"$.dnsEntry.domainName", ""});
    	configurationMetrics.put("HostedZoneID", new String[] {"$.dnsEntry.hostedZoneId", ""});
    	configurationMetrics.put("CustomDomainName", new String[] {"$.customDomainName", "trimStringToColumnLimit"});
    	configurationMetrics.put("AuthType", new String[] {"$.authType", ""});
    	configurationMetrics.put("CertificateArn", new String[] {"$.certificateArn", ""});
    	configurationMetrics.put("CreationTime", new String[] {"$.createdAt", "convertZuluToLocalDate"});
    	configurationMetrics.put("LastUpdationTime", new String[] {"$.lastUpdatedAt", "convertZuluToLocalDate"});

    	
        // Resource Name and the ARN argument both read $.arn, so the monitor's argument is the
        // same string as its resource name.
        monitorCONFHeaders.put("Resource Name", new Object[]{"$.arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"$.name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonVPCLatticeARN", new Object[]{"$.arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        tabularMetrics.put("ServiceDetails", getVpcLatticePerformanceData());
        // The next page token is read from $.nextToken in each list response.
        paginationDetails.put("nextToken", "$.nextToken");

    }


	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequest = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
		apiRequest.setResponseType(getResponseType());
		return apiRequest;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] argument) {
		// Only {0} appears in the URI, so array elements after the first have no effect on the
		// result.
		String getURI = MessageFormat.format(getGetApiUri(), argument);
		APIRequests apiRequest = new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
		apiRequest.setResponseType(getResponseType());
		return apiRequest;
	}
	
	private static AmazonTabularAPIConstants getVpcLatticePerformanceData() {
		Map<String,String[]> vpcLatticePerformanceValues = new LinkedHashMap<String, String[]>();
		vpcLatticePerformanceValues.put("AvailabilityZone", new String[] {
				"MO",""
		});
		// A LinkedHashSet keeps insertion order, so AvailabilityZone, which comes from the value
		// config, stays the first column and the seven CloudWatch metric columns follow it.
		Set<String> headerKeySet = new LinkedHashSet<String>(vpcLatticePerformanceValues.keySet());
		headerKeySet.add("HTTP2xxResponseCount");
		headerKeySet.add("HTTP3xxResponseCount");
		headerKeySet.add("HTTP4xxResponseCount");
		headerKeySet.add("HTTP5xxResponseCount");
		headerKeySet.add("RequestTime");
		headerKeySet.add("RequestTimeoutCount");
		headerKeySet.add("TotalRequestCount");

		AmazonTabularAPIConstants vpcLatticePerformanceData = new AmazonTabularAPIConstants();
		vpcLatticePerformanceData.setSource(AmazonCustomTypes.CUSTOM);
		vpcLatticePerformanceData.setSourceCustomMethodName("getVpcLatticeAvailabilityZones");
		vpcLatticePerformanceData.setTableValuesConfig(vpcLatticePerformanceValues);
		vpcLatticePerformanceData.setTableHeaders(headerKeySet);
		// AvailabilityZone is the key column, and it must also be a key of the value config map.
		vpcLatticePerformanceData.setPrimaryColumn("AvailabilityZone");
		vpcLatticePerformanceData.fetchCloudWatchData(true);
		return vpcLatticePerformanceData;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// The comparison is case-sensitive, and a null account type returns false.
		if ("AwsGlobal".equals(accountType)) {
			return true;
		}
		else{
			return false;
		}
	}

	@Override
	public String getDefaultRegion(Properties cloudAccProps) {
		// Returns null instead of naming a default region.
		return null;
	}
	
}
