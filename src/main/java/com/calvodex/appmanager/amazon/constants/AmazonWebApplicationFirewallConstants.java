/*
 * Configures the WAFv2 JSON API for web ACLs. Each request is a POST to "/" that picks its
 * operation with an x-amz-target header and carries its arguments in a JSON payload. The list
 * builder asks for regional ACLs, and a second builder asks for the CloudFront scope. The get
 * request rebuilds the name, id and scope of a web ACL from its ARN using the static parsers.
 * Configuration metrics and the per-rule table both read the GetWebACL response, and the table
 * adds CloudWatch columns to each rule row.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonWebApplicationFirewallConstants extends AmazonAPIConstants {
	
	public AmazonWebApplicationFirewallConstants(){
		this.serviceName = "wafv2";
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		this.getAPIParams = new Object[] {
				AmazonCustomTypes.ARN
		};

		this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// Selects each entry of the WebACLs array, and the list parsing type treats each entry as
		// one resource.
		this.xmlNodeName = "$.WebACLs[*]";
    	this.responseType = "application/x-amz-json-1.1";
		this.stateMetricValues = new String[] {};

		configurationMetrics.put("WebACLName",new String[] {"$.WebACL.Name",""});	
		configurationMetrics.put("DefaultAction",new String[] {"$.WebACL.DefaultAction","getActionNameInReadableFormat"});
		configurationMetrics.put("Capacity",new String[] {"$.WebACL.Capacity",""});
		configurationMetrics.put("WebACLId",new String[] {"$.WebACL.Id",""});
		configurationMetrics.put("MetricName",new String[] {"$.WebACL.VisibilityConfig.MetricName",""});
		configurationMetrics.put("Description",new String[] {"$.WebACL.Description","trimStringToColumnLimit"});

		// ARN and Name are keys read from each WebACLs entry, not full paths from the response
		// root.
		monitorCONFHeaders.put("Resource Name", new Object[]{"ARN", AmazonCustomTypes.JSON_PATH});
    	monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonWebApplicationFirewallARN", new Object[]{"ARN", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        tabularMetrics.put("RuleDetails", getRuleTabularData());

	}
	
	private static AmazonTabularAPIConstants getRuleTabularData() {
		Map<String, String[]> ruleHeaderValues = new LinkedHashMap<String, String[]>();
		// These paths are relative to each rule object, and Action goes through the same
		// readable-name method as DefaultAction.
		ruleHeaderValues.put("RuleName", new String[] {
				"Name", ""
		});
		ruleHeaderValues.put("RulesMetricName", new String[] {
				"VisibilityConfig.MetricName", ""
		});
		ruleHeaderValues.put("Action", new String[] {
				"Action", "getActionNameInReadableFormat"
		});
		ruleHeaderValues.put("Priority", new String[] {
				"Priority", ""
		});
		
		// Header order is the four value columns in insertion order, followed by the six per-rule
		// request counts.
		Set<String> rulesHeaderKeySet = new LinkedHashSet<String>(ruleHeaderValues.keySet());
		rulesHeaderKeySet.add("AllowedRequestsPerRule");
		rulesHeaderKeySet.add("BlockedRequestsPerRule");
		rulesHeaderKeySet.add("CaptchaRequestsPerRule");
		rulesHeaderKeySet.add("ChallengeRequestsPerRule");
		rulesHeaderKeySet.add("CountedRequestsPerRule");
		rulesHeaderKeySet.add("PassedRequestsPerRule");
		
		AmazonTabularAPIConstants rules = new AmazonTabularAPIConstants();
		// Rows are taken from the get response already fetched, not from a separate call.
		rules.setSource(AmazonCustomTypes.GET_API);
		rules.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		// The slice limits rows to a range of the Rules array starting at index 0.
		rules.setSourceNodeName("$.WebACL.Rules[0:99]");
		rules.setTableValuesConfig(ruleHeaderValues);
		rules.setTableHeaders(rulesHeaderKeySet);
		rules.setPrimaryColumn("RuleName");
		rules.fetchCloudWatchData(true);
		return rules;
	}
	
	

	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", 
				getListApiUri(), 
				getMonitorHeadersForListAPI(),
				queryParameters, getListApiUri());
		apiRequest.setResponseType(getResponseType());

		JSONObject jsonPayload = new JSONObject();
		// The payload carries only the scope, so this lists regional ACLs only; CloudFront ACLs
		// need getAPIRequestObjectForCloudFront.
		jsonPayload.put("Scope", "REGIONAL");
		apiRequest.setPayload(jsonPayload);
		return apiRequest;
	}
	
	public APIRequests getAPIRequestObjectForCloudFront() {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", 
				getListApiUri(), 
				getMonitorHeadersForListAPI(),
				queryParameters, getListApiUri());
		apiRequest.setResponseType(getResponseType());

		JSONObject jsonPayload = new JSONObject();
		jsonPayload.put("Scope", "CLOUDFRONT");
		apiRequest.setPayload(jsonPayload);
		return apiRequest;
	}
	
	public APIRequests getAPIRequestObjectForGetAPI(Object[] argument) {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", 
				getGetApiUri(), 
				getMonitorHeadersForGetAPI(),
				queryParameters, 
				getGetApiUri());
		apiRequest.setResponseType(getResponseType());
		
		JSONObject jsonPayload = new JSONObject();
		// argument[0] must be the full ARN, because getAPIParams asks for ARN, and name, id and
		// scope are all derived from it.
		String ARN = argument[0].toString();
		jsonPayload.put("Name", getWebACLNameFromARN(ARN));
		jsonPayload.put("Id", getWebACLIdFromARN(ARN));
		jsonPayload.put("Scope", getwebACLScopeFromARN(ARN));
		apiRequest.setPayload(jsonPayload);
		return apiRequest;
	}
	
	/**
	 * parse the arn and gets the web acl name
	 * @return web ACL name
	 */
	public static String getWebACLNameFromARN(String arn) {
		// For "arn:aws:wafv2:us-east-1:111122223333:regional/webacl/shop/a1b2", the start is just
		// past "webacl/" and the end is the next "/", giving "shop".
		return arn.substring(arn.indexOf("webacl/") + 7, arn.indexOf("/", arn.indexOf("webacl/") + 7));
	}
	
	/**
	 * parse the arn and gets the web acl ID
	 * @return web ACL ID
	 */
	public static String getWebACLIdFromARN(String arn) {
		// Takes the text after the last slash, so the example ARN above gives "a1b2".
		return arn.substring(arn.lastIndexOf("/") + 1);
	}
	
	/**
	 * Get the scope of the web ACL
	 * @return scope of the web ACL
	 */
	public static String getwebACLScopeFromARN(String arn) {
		// A case-sensitive check for "regional" anywhere in the ARN; every other ARN is treated as
		// CLOUDFRONT.
		return arn.contains("regional") ? "REGIONAL" : "CLOUDFRONT";
	}
	
	/**
	 * get Headers for List API
	 * @return SortedMap for header 
	 */
	private static SortedMap<String,String> getMonitorHeadersForListAPI() {
		// A new TreeMap is built on each call, so the header names come out sorted and callers
		// never share one map.
		SortedMap<String,String> headers = new TreeMap<String, String>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		// The target header selects the ListWebACLs operation, since the URI is always "/".
		headers.put("x-amz-target", "AWSWAF_20190729.ListWebACLs");
		return headers;
	}
	
	/**
	 * get Headers for get API
	 * @return SortedMap for header 
	 */
	private static SortedMap<String,String> getMonitorHeadersForGetAPI() {
		SortedMap<String,String> headers = new TreeMap<String, String>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		// Same as the list headers except that the target selects GetWebACL.
		headers.put("x-amz-target", "AWSWAF_20190729.GetWebACL");
		return headers;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Every account type is accepted, null included.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties cloudAccProps) {
		// Returns null instead of naming a default region.
		return null;
	}
	

}
