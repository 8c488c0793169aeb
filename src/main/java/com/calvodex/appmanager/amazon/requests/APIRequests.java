/*
 * Builds, signs and sends one AWS HTTP API call, then sorts the reply into a Properties result.
 * Callers set credentials, region, service, headers, query parameters and payload, then call
 * getResponse. getResponse resolves the host, builds the query string, signs with
 * AmazonRequestsV4Signing, picks a rate limiter and sends through CloudUtility. The reply is
 * stored as "response", or as "errorResponse" with "EmptyResponse" when a service-specific check
 * finds a deleted resource or an empty region. parseErrorMessage then pulls Code and Message out
 * of any error body, and that same Properties object becomes the instance's apiResponse.
 */
package com.calvodex.appmanager.amazon.requests;

import com.adventnet.appmanager.cloud.utils.AmazonAPIRateLimiter;
import com.adventnet.appmanager.cloud.utils.CloudAPIRateLimiterInterface;
import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.amazon.constants.AWSBackupConstants;
import com.calvodex.appmanager.amazon.constants.AWSBackupVaultConstants;
import com.calvodex.appmanager.amazon.constants.AWSBatchQueueConstants;
import com.calvodex.appmanager.amazon.constants.AWSElasticDisasterRecoveryConstants;
import com.calvodex.appmanager.amazon.constants.AWSSystemsManagerConstants;
import com.calvodex.appmanager.amazon.constants.AmazonBedrockConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCloudWatchLogsConstants;
import com.calvodex.appmanager.amazon.constants.AmazonEMRConstants;
import com.calvodex.appmanager.amazon.constants.AmazonHosts;
import com.calvodex.appmanager.amazon.constants.AmazonSecretsManagerRegionalConstants;
import com.calvodex.appmanager.amazon.constants.AmazonWorkspacesConstants;
import com.calvodex.appmanager.amazon.constants.EC2InstanceConstants;
import com.calvodex.appmanager.amazon.constants.ElasticContainerServiceConstants;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds the state of one request; each getResponse call reads and updates these fields, so an
 * instance carries its headers, host and result into any later call.
 */
public class APIRequests 
{
	private String accessKey;
	private String secretAccessKey;
	private String sessionToken;
	private String region;
	private String uri;
	private String serviceName;
	private String signingServiceName;
	private String host;
	private String httpRequestMethodName;
	/**
	 * Either a String, which is also exposed as "urlEncodedPayload", or a JSONObject; the
	 * directconnect and cloudhsm checks cast it to JSONObject.
	 */
	private Object payload;
	private String canonicalUri;
	private String responseType;
	private Properties apiResponse;
	private SortedMap<String,String> requestHeaders;
	private SortedMap<String,String> requestParameters;
	/**
	 * Proxy settings keyed by host; filled only when ProxyUtil reports that the host needs a
	 * proxy.
	 */
	private HashMap<String,Properties> proxyChecks =  new HashMap<String,Properties>();
	/**
	 * Text naming the query keys whose values getUri URL-encodes; a key is encoded when its name
	 * appears anywhere in this text.
	 */
	private String encodedParams = "";
	/**
	 * Static, so every instance shares it; each getResponse call reloads it from server config
	 * before reading it.
	 */
	private static boolean isRateLimitingEnabled = false;
	
	public APIRequests()
	{
		
	}
	/**
	 * Only this constructor calls setValuesForOptionalParams, so only here do null headers or
	 * parameters get empty sorted maps.
	 */
	public APIRequests(String serviceName, String httpRequestMethodName, String canonicalUri, SortedMap<String,String> requestHeaders, SortedMap<String,String> requestParameters, String uri)
	{
		this.serviceName = serviceName;
		this.httpRequestMethodName = httpRequestMethodName;
		this.requestHeaders = requestHeaders;
		this.requestParameters = requestParameters;
		this.canonicalUri = canonicalUri;
		this.uri = uri;
		setValuesForOptionalParams();
	}
	
	/**
	 * Uses the no-arg constructor, so headers, parameters and the result Properties stay null
	 * until their setters run; getResponse writes into requestHeaders and requestParameters.
	 */
	public static APIRequests getInstance()
	{
		APIRequests apiRequests = new APIRequests();
		return apiRequests;
	}
	
	public void setAWSCredentials(String accessKey, String secretAccessKey)
	{
		this.accessKey = accessKey;
		this.secretAccessKey = secretAccessKey;
	}
	
	public void setSessionToken(String sessionToken)
	{
		this.sessionToken = sessionToken;
	}
	
	public String getSessionToken()
	{
		return sessionToken;
	}
	
	public Properties getApiResponse()
	{
		return apiResponse;
	}
	
	public void setApiResponse(Properties apiResponse)
	{
		this.apiResponse = apiResponse;
	}
	
	public void setRegion(String region)
	{
		this.region = region;
	}
	
	public void setPayload(Object payload)
	{
		this.payload = payload;
	}
	
	public Object getPayload()
	{
		return payload;
	}
	
	public void setUri(String uri)
	{
		this.uri = uri;
	}
	
	public void setHost(String host)
	{
		this.host  = host;
	}
	
	public void setResponseType(String responseType)
	{
		this.responseType = responseType;
	}
	
	public void setRequestHeaders(SortedMap<String,String> requestHeaders)
	{
		this.requestHeaders = requestHeaders;
	}
	
	public void setRequestParameters(SortedMap<String,String> requestParameters)
	{
		this.requestParameters = requestParameters;
	}
	
	public SortedMap<String,String> getQueryParameters()
	{
		return this.requestParameters;
	}
	
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}
	
	public void setSigningServiceName(String signingServiceName)
	{
		this.signingServiceName = signingServiceName;
	}
	
	/**
	 * requestParameters is a SortedMap, so keys come out in sorted order in the query string, and
	 * a repeated key replaces the earlier value.
	 */
	public void addQueryParam(String key, String value)
	{
		requestParameters.put(key, value);
	}
	
	private void setValuesForOptionalParams()
	{
		// A blank path becomes "/", which extractApiName later turns into the name "-" when no
		// other source gives a name.
		if(StringUtils.isBlank(canonicalUri)){
			canonicalUri = "/";
		}
		if(requestHeaders == null){
			requestHeaders = new TreeMap<String,String> ();
		}
		if(requestParameters == null){
			requestParameters = new TreeMap<String,String> ();
		}
		if(apiResponse == null){
			apiResponse = new Properties ();
		}
	}
	
	/**
	 * An explicitly set host wins; otherwise the host is looked up from service and region. The
	 * host header is written before signing because SigV4 signs it.
	 */
	private void updateHostDetails(){

		if(StringUtils.isBlank(host)) {
			host = AmazonHosts.getHost(serviceName,this.region);
		}
		this.requestHeaders.put("host",host);
		
		if(ProxyUtil.isProxyRequired(host)) {
			proxyChecks.put(host, ProxyUtil.getProxyProps());
		}
	}
	
	/**
	 * Returns "" when there are no parameters, otherwise "?k1=v1&k2=v2" in sorted key order.
	 */
	public String getUri()
	{
		String queryString ="";
		if(!requestParameters.isEmpty())
		{
			StringJoiner path = new StringJoiner("&");
			for (Map.Entry<String, String> entrySet : requestParameters.entrySet())
			{
				try {
					// URLEncoder writes a space as "+" and leaves "*" as is, so both are
					// rewritten; for example "a b*" becomes "a%20b%2A". Values of keys not named
					// in encodedParams go in raw.
					if(StringUtils.isNotBlank(encodedParams) && encodedParams.contains(entrySet.getKey()) ) {
						path.add(entrySet.getKey() +"="+URLEncoder.encode(entrySet.getValue(), "UTF-8").replace("+", "%20").replace("*", "%2A"));
					} else {
						path.add(entrySet.getKey()+"="+entrySet.getValue());
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("Amazon::APIRequests::getUri()::Error encoding query param::"+entrySet.getKey()+"="+entrySet.getValue()+"::Error - "+e.getMessage());
				}
			}
			queryString = "?"+path;
		}
		return queryString;
	}

	/**
	 * Overwrites any uri passed to the constructor or setUri(String), so the sent path always
	 * equals canonicalUri plus the current query.
	 */
	private void setUri(){
		uri = canonicalUri + getUri();
	}
	
	/**
	 * Returns the raw body, or null if any step throws; the caller reads the sorted outcome
	 * through getApiResponse.
	 */
	public String getResponse()
	{
		String response = null;
		try
		{
			// Host and uri are resolved first because the host header and query parameters must be
			// in place before signing.
			updateHostDetails();
			setUri();
			if(StringUtils.isNotBlank(sessionToken))
			{
				// Added before signing so the token header is covered by the signature.
				requestHeaders.put("x-amz-security-token", sessionToken); // session token - optional
			}
			// signingServiceName overrides serviceName only for signing; host lookup and the
			// service checks still use serviceName.
			String serviceForSigning = StringUtils.isNotBlank(signingServiceName) ? signingServiceName : serviceName ;

			AmazonRequestsV4Signing signing = new AmazonRequestsV4Signing(accessKey, secretAccessKey)
										.setRegion(region)
										.setServiceName(serviceForSigning)
										.setHttpRequestMethodName(httpRequestMethodName)
										.setCanonicalUri(canonicalUri)
										.setQueryParameters(requestParameters)
										.setRequestHeaders(requestHeaders)
										.setRequestPayload(payload);
			Map<String,String> header = signing.getHeaders();

			// A fresh local result object; CloudUtility fills it during the call, and later steps
			// read "responseHeaders" and "errorResponse" from it.
			Properties apiResponse = new Properties();
			if(StringUtils.isNotBlank(responseType))
			{
				// Accept goes into the map after getHeaders() has already been called.
				header.put("Accept", responseType);
			}
			apiResponse.put("RequestHeaders", header);
			apiResponse.put("isResponseHeadersEnabled", true);
			apiResponse.put("toCheckResponseIfError", true);
			if(payload instanceof String)
			{
				// Exposes a string payload so extractApiName can read an Action value from the
				// form body.
				apiResponse.put("urlEncodedPayload", payload);
			}
			
			// True when any keys were named for encoding, since getUri has already percent-encoded
			// those values.
			boolean doNotEncodeURL = !(this.encodedParams.isEmpty());
			
			// The default limiter is replaced only when rate limiting is on and the per-API
			// limiter yields a non-blank identifier.
			CloudAPIRateLimiterInterface rateLimiter = new AmazonAPIRateLimiter();
			//Checks the rate limiter enabled/disabled status
			isRateLimitingEnabled = DBUtil.getServerConfigValueasBoolean("am.cloud.api.rate.limiting.enabled");
			
			if(isRateLimitingEnabled)
			{
				String apiName = extractApiName(requestParameters, requestHeaders, apiResponse, canonicalUri);
				CloudAPIRateLimiterInterface awsRateLimitPojo = new AmazonAPIRateLimiter(apiName, this.region, this.accessKey, this.serviceName);
				rateLimiter = StringUtils.isNotBlank(awsRateLimitPojo.getUniqueApiRequestIdentifier()) ? awsRateLimitPojo : rateLimiter;
			}
			
			//getting API response here
			response = CloudUtility.getResponse(host, getConstantForRequestMethod(httpRequestMethodName), uri, false, -1L, proxyChecks, payload, doNotEncodeURL, apiResponse, rateLimiter);	
			// Copies into the field first, but parseErrorMessage then sets the field to this local
			// object, so that object is what getApiResponse returns afterwards.
			this.apiResponse.putAll(apiResponse);
			
			setResponseProperties(apiResponse,response);
			//Parse Error message
			parseErrorMessage(apiResponse);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::APIRequests::getResponse()::Error fetching URI response::URI - "+host+uri+"::Error - "+e.getMessage());
		}
		return response;
	}

	/**
	 * Checks four sources in order: the "Action" parameter, the "x-amz-target" header, an
	 * "Action=" pair in a string payload, then the path. Returns null if the path has no "/".
	 * Example: payload "Action=DescribeVpcs&Version=1" gives "DescribeVpcs".
	 */
	private String extractApiName(SortedMap<String, String> requestParameters, SortedMap<String, String> requestHeaders, Properties apiResponse, String canonicalUri)
	{
		String apiName = null;

		// ACTION param or X-AMZ-TARGET header is mostly present in all the AWS Services
		if(requestParameters.containsKey("Action")){
			apiName = requestParameters.get("Action");	
		}
		else if(requestHeaders.containsKey("x-amz-target")){
			apiName = requestHeaders.get("x-amz-target");
		}
		else if(apiResponse.getProperty("urlEncodedPayload") != null && apiResponse.getProperty("urlEncodedPayload").contains("Action")){
			apiName = apiResponse.getProperty("urlEncodedPayload").split("Action=")[1].split("&")[0];
		}
		else if(canonicalUri.contains("/"))
		{
			//Some AWS Services uses canonicalUri. So separating apiName from it by replacing all the / with -.
			List<String> specialServices = Arrays.asList("cloudfront", "lambda", "route53", "apigateway");
			if(specialServices.contains(serviceName))
			{
				// Example: lambda path "/2015-03-31/functions" splits to ["", "2015-03-31",
				// "functions"], length 3, giving "2015-03-31-functions". For apigateway,
				// "/restapis/abc" gives "restapis".
				String[] apiNameSplitArr = canonicalUri.split("/");
				if(apiNameSplitArr.length > 2){
					//Canonical URI starts with / so the first part is at index 1
					if("apigateway".equals(serviceName) && "restapis".equals(apiNameSplitArr[1]))
					{
						//For apigateway, only the restapis part is used.
						apiName = apiNameSplitArr[1];
					}
					else
					{
						apiName = apiNameSplitArr[1]+"-"+apiNameSplitArr[2];
					}
				}
				else{
					// A path like "/" splits to an empty array, so this branch replaces each slash
					// and gives "-".
					apiName = canonicalUri.replaceAll("/", "-");
				}
			}
			else
			{
				apiName = canonicalUri.replaceAll("/", "-");
			}
		}
		return apiName;
	}

	/**
	 * Content-Type decides the format flags: XML when it contains "text/xml", JSON only when it
	 * exactly matches an entry in JSON_RESPONSE_LIST. Both flags are stored as the strings "true"
	 * or "false", which parseErrorMessage compares against.
	 */
	private void setResponseProperties(Properties apiResponse, String response)
	{
		String responseType = CloudUtility.getResponseHeaderValue(apiResponse.getProperty("responseHeaders"), "Content-Type");
		boolean isXMLResponse = (StringUtils.isNotBlank(responseType) && responseType.contains("text/xml"));
		boolean isJSONResponse = ((StringUtils.isNotBlank(responseType) && CloudConstants.JSON_RESPONSE_LIST.contains(responseType)));
		apiResponse.put("isXMLResponse", String.valueOf(isXMLResponse));
		apiResponse.put("isJSONResponse", String.valueOf(isJSONResponse));
		// With a body, the first matching service check stores "EmptyResponse" as the error and no
		// "response" is set; if none matches, the body is stored as "response".
		if(StringUtils.isNotBlank(response))
		{
			if(checkIfResourceIsDeleted(response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("rds".equals(serviceName) && "db-instance-id".equals(getQueryParameters().get("Filters.Filter.1.Name")) && response.contains("<DBInstances/>")) //DBInstanceId is no more exist.
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("elasticbeanstalk".equals(serviceName) && (getQueryParameters().containsKey("EnvironmentNames.member.1") && response.contains("<Environments/>")))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("ecs".equals(serviceName) && (ElasticContainerServiceConstants.checkIfECSClusterIsDeleted(payload,response)))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("ec2".equals(serviceName) && (EC2InstanceConstants.checkIfEC2InstanceIsDeleted(getQueryParameters(),response)))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("ec2".equals(serviceName) && (getQueryParameters().containsValue("DescribeAddresses") && response.contains("<addressesSet/>")))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("ec2".equals(serviceName) && (getQueryParameters().containsKey("TransitGatewayIds.1") && response.matches("(?s).*<state>\\s*deleted\\s*</state>.*")))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("ses".equals(serviceName) && (getQueryParameters().containsKey("Action") && "ListIdentities".equals(getQueryParameters().get("Action"))) && response.contains("<Identities/>"))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("workspaces".equals(serviceName) && AmazonWorkspacesConstants.checkIfWorkspaceIsDeleted(payload,response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("drs".equals(serviceName) && AWSElasticDisasterRecoveryConstants.checkIfDRSResourceIsDeleted(canonicalUri,payload,response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("backup".equals(serviceName) && AWSBackupConstants.checkIfBackupRegionIsEmpty(canonicalUri, response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("monitoring".equals(serviceName) && AmazonBedrockConstants.checkIfBedrockRegionIsEmpty(getQueryParameters(), response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("ssm".equals(serviceName) && AWSSystemsManagerConstants.checkIfSSMRegionIsEmpty(requestHeaders, response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("autoscaling".equals(serviceName) && (getQueryParameters().containsKey("AutoScalingGroupNames.member.1") && response.contains("<AutoScalingGroups/>")))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("secretsmanager".equals(serviceName) && AmazonSecretsManagerRegionalConstants.isListSecretsAPI(requestHeaders) && AmazonSecretsManagerRegionalConstants.checkIfSecretsManagerRegionIsEmpty(canonicalUri,response, requestHeaders))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("logs".equals(serviceName) && AmazonCloudWatchLogsConstants.checkIfCloudWatchLogsRegionIsEmpty(canonicalUri,payload,response, requestHeaders))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("elasticmapreduce".equals(serviceName) && AmazonEMRConstants.checkIfEMRClusterIsDeleted(requestHeaders, response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("batch".equals(serviceName) && AWSBatchQueueConstants.checkIfJobQueueIsDeleted(payload,response))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else
			{
				apiResponse.put("response",response);
			}
		}
		else
		{
			//for ec2 instances
			if("ec2".equals(serviceName) && (getQueryParameters().containsKey("InstanceId.1") && apiResponse.getProperty("errorResponse").contains("InvalidInstanceID.NotFound")))
			{
				apiResponse.put("errorResponse", "EmptyResponse");
			}
			else if("backup".equals(serviceName) && AWSBackupVaultConstants.checkIfBackupVaultIsDeleted(canonicalUri, apiResponse.getProperty("errorResponse")))
			{
				apiResponse.put("errorResponse", "ResourceNotFoundException");
			}
		}
	}
	
	/**
	 * True only for a directconnect call with a non-empty JSON payload whose body is exactly
	 * {"connections":[]}, or a cloudhsm call with a non-empty payload whose body is exactly
	 * {"Clusters":[]}.
	 */
	private boolean checkIfResourceIsDeleted(String response) 
	{
		return (("directconnect".equals(serviceName) && payload != null && !((JSONObject)payload).keySet().isEmpty() && "{\"connections\":[]}".equals(response))
						|| ("cloudhsm".equals(serviceName) && !((JSONObject)payload).keySet().isEmpty() && "{\"Clusters\":[]}".equals(response)));
	}

	/**
	 * Case-insensitive "POST" maps to "P"; any other method, including null, maps to "G".
	 */
	private static String getConstantForRequestMethod(String httpRequestMethod)
	{
		String httpGetRequestMethodConstant = "G";
		String httpPostRequestMethodConstant = "P";
		
		if("POST".equalsIgnoreCase(httpRequestMethod))
		{
			return httpPostRequestMethodConstant;
		}
		return httpGetRequestMethodConstant;
	}
	
	/**
	 * Returns null for a blank string or a body that fails to parse; the error is logged, not
	 * thrown.
	 */
	public static Document getResponseAsXML(String response)
	{
		Document document = null;
		try
		{
			if(StringUtils.isNotBlank(response))
			{
				DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false,false,false,false);
				InputSource inputSource = new InputSource(new StringReader(response));
				document = builder.parse(inputSource);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::APIRequests::getResponse()::Error parsing XML response::Error - "+e.getMessage());
		}
		return document;
	}
	
	/**
	 * Returns null for blank or unparsable text, so callers must check for null.
	 */
	public static JSONObject getResponseAsJSONObject(String response)
	{
		JSONObject jsonObject = null;
		try
		{
			if(StringUtils.isNotBlank(response))
			{
				jsonObject = new JSONObject(response);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::APIRequests::getResponse()::Error parsing JSON response::Error - "+e.getMessage());
		}
		return jsonObject;
	}
	/**
	 * Makes the passed object the instance's apiResponse and acts only when "errorResponse" is
	 * non-blank. With neither format flag "true" it only logs. A stored "EmptyResponse" is not XML
	 * or JSON, so parsing returns null and no Code or Message is added.
	 */
	public void parseErrorMessage(Properties properties)
	{
		try
		{
			setApiResponse(properties);
			String errorResponse = properties.getProperty("errorResponse");
			if(StringUtils.isNotBlank(errorResponse))
			{
				if("true".equals(properties.get("isXMLResponse")))
				{
					Document document = getResponseAsXML(errorResponse);
					if(document != null)
					{
						String code = null;
						NodeList elementsByTagName = document.getElementsByTagName("Code");
						if(elementsByTagName.getLength() > 0)
						{
							// Only the first Code and the first Message element count.
							code = elementsByTagName.item(0).getTextContent();
							properties.put("Code", code);
						}
						
						String message = null;
						elementsByTagName = document.getElementsByTagName("Message");
						if(elementsByTagName.getLength() > 0)
						{
							message = elementsByTagName.item(0).getTextContent();
							properties.put("Message", message);
						}
						// Any body containing "AccessDeniedException" overrides the parsed Code
						// with "AccessDenied".
						if(errorResponse.contains("AccessDeniedException"))
						{
							properties.put("Code", "AccessDenied");
						}
						AMLog.logCloudMonitorInfo("Amazon::APIRequests::parseErrorMessage()::Error message from response::"+code+"::"+message);
					}
				}
				else if("true".equals(properties.get("isJSONResponse")))
				{
					JSONObject jsonObject = getResponseAsJSONObject(errorResponse);
					if(jsonObject != null)
					{
						// "Message" is preferred over "message"; JSON errors set Code only when
						// the text contains "not authorized to perform".
						String message = jsonObject.has("Message") ? jsonObject.optString("Message") : (jsonObject.has("message") ? jsonObject.optString("message") : null);
						if(StringUtils.isNotBlank(message))
						{
							properties.put("Message", message);
							if(message.contains("not authorized to perform"))
							{
								properties.put("Code", "AccessDenied");
							}
						}
						AMLog.logCloudMonitorInfo("Amazon::APIRequests::parseErrorMessage()::Error message from response::"+message);
					}
				}
				AMLog.logCloudMonitorInfo("Amazon::APIRequests::parseErrorMessage()::Error response from the request::"+errorResponse);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::APIRequests::parseErrorMessage()::Error parsing API error response::Error - "+e.getMessage());
		}
	}
	
	/**
	 * Must be called before getResponse, because getUri and the doNotEncodeURL flag both read this
	 * value.
	 */
	public void encodeQueryParams(String encodedParams) {
		this.encodedParams = encodedParams;
	}
}
