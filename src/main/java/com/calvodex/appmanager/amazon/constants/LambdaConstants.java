/*
 * Configures how lambda functions are monitored, held as data in fields of a shared base class.
 * The constructor sets the list and get URIs, the JSON paths for configuration values, the
 * monitor-creation headers, Marker pagination and one table of function versions. Functions are
 * listed from $.Functions[*], and each function's FUNCTION monitor argument fills {0} of the get
 * URI. The versions table reuses the name stored under __FunctionName to list that function's
 * versions page by page.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class LambdaConstants extends AmazonAPIConstants {

	public LambdaConstants() {
		serviceName = "lambda";
		useGlobalRegion = false;
		responseType = "application/json";
		getAPIURI = "/2015-03-31/functions/{0}";
		listAPIURI = "/2015-03-31/functions";
		// The values that feed {0} of getAPIURI: the monitor's primary argument, then FUNCTION.
		getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "FUNCTION" };
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		xmlNodeName = "$.Functions[*]";
		stateMetricValues = new String[] { "State", "Active" };

		configurationMetrics.put("CodeSize", new String[] { "$.Configuration.CodeSize", "" });
		// This entry and the next read the same path; this one passes the value through
		// checkIfConcurrencyAvailable, while the next keeps it unchanged.
		configurationMetrics.put("IsConcurrentExecutionsConfigured", new String[] { "$.Concurrency.ReservedConcurrentExecutions", "checkIfConcurrencyAvailable" });
		configurationMetrics.put("ReservedConcurrentExecutions", new String[] { "$.Concurrency.ReservedConcurrentExecutions", "" });
		configurationMetrics.put("Description", new String[] { "$.Configuration.Description", "trimStringToColumnLimit" });
		configurationMetrics.put("DLQTargetARN", new String[] { "$.Configuration.DeadLetterConfig.TargetArn", "" });
		configurationMetrics.put("FunctionARN", new String[] { "$.Configuration.FunctionArn", "" });
		configurationMetrics.put("Handler", new String[] { "$.Configuration.Handler", "" });
		configurationMetrics.put("LastModified", new String[] { "$.Configuration.LastModified", "convertZuluToLocalDate" });
		configurationMetrics.put("MemorySize", new String[] { "$.Configuration.MemorySize", "" });
		// RegionName is taken from the function ARN through getRegionNameForRegion rather than
		// from a region field.
		configurationMetrics.put("RegionName", new String[] { "$.Configuration.FunctionArn", "getRegionNameForRegion" });
		configurationMetrics.put("Role", new String[] { "$.Configuration.Role", "" });
		configurationMetrics.put("Runtime", new String[] { "$.Configuration.Runtime", "" });
		configurationMetrics.put("SecurityGroupIDs", new String[] { "$.Configuration.VpcConfig.SecurityGroupIds", "getLambdaArrayValues"});
		configurationMetrics.put("SubnetIDs", new String[] { "$.Configuration.VpcConfig.SubnetIds", "getLambdaArrayValues"});
		configurationMetrics.put("Timeout", new String[] { "$.Configuration.Timeout", "" });
		configurationMetrics.put("Version", new String[] { "$.Configuration.Version", "" });
		configurationMetrics.put("VPCId", new String[] { "$.Configuration.VpcConfig.VpcId", "" });
		configurationMetrics.put("XRayTraceMode", new String[] { "$.Configuration.TracingConfig.Mode", "" });
		configurationMetrics.put("CodeRespositoryType", new String[] { "$.Code.RepositoryType", "" });
		// The versions table names this key in setListAPIReplaceValues to fill {0} of its URI.
		configurationMetrics.put("__FunctionName", new String[] { "$.Configuration.FunctionName", "" });

		// Resource Name takes the ARN, while Display Name and FUNCTION take the short name that
		// the get URI is built from.
		monitorCONFHeaders.put("Resource Name", new Object[] { "$.FunctionArn", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("Display Name", new Object[] { "$.FunctionName", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-FUNCTION", new Object[] { "$.FunctionName", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-CloudFrontDistributionIDs", new Object[] { "-", AmazonCustomTypes.CONSTANT });
		monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });

		// The Marker page parameter is filled from $.NextMarker; the versions table sets the same
		// pair for its own pages.
		paginationDetails.put("Marker", "$.NextMarker");

		monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSLambdaUtil";

		tabularMetrics.put("LambdaVersions", getLambdaVersionsData());
	}

	/**
	 * Unlike the eks tables, this one sets no describe method, so rows come straight from each
	 * $.Versions[*] element.
	 */
	private AmazonTabularAPIConstants getLambdaVersionsData()
	{
		Map<String, String[]> versionHeaderValues = new LinkedHashMap<>();
		versionHeaderValues.put("VerVersion", new String[] {"$.Version", ""});
		versionHeaderValues.put("VerRuntime", new String[] {"$.Runtime", ""});
		versionHeaderValues.put("VerHandler", new String[] {"$.Handler", ""});
		versionHeaderValues.put("VerRole", new String[] {"$.Role", "getNameFromLastSlash"});
		versionHeaderValues.put("VerDescription", new String[] {"$.Description", "trimStringToColumnLimit"});
		versionHeaderValues.put("VerLastModified", new String[] {"$.LastModified", "convertZuluToLocalDate"});
		versionHeaderValues.put("VerMemorySize", new String[] {"$.MemorySize", ""});
		versionHeaderValues.put("VerTimeout", new String[] {"$.Timeout", ""});
		versionHeaderValues.put("VerCodeSize", new String[] {"$.CodeSize", ""});

		AmazonTabularAPIConstants versionsData = new AmazonTabularAPIConstants();
		versionsData.setSource(AmazonCustomTypes.LIST_API);
		versionsData.setListAPIResponseType("application/json");
		versionsData.setListAPIServiceName("lambda");
		// Function "my-fn" gives "/2015-03-31/functions/my-fn/versions".
		versionsData.setListAPIURI("/2015-03-31/functions/{0}/versions");
		versionsData.setListAPIReplaceValues("__FunctionName");
		versionsData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		versionsData.setSourceNodeName("$.Versions[*]");
		versionsData.setPrimaryColumn("VerVersion");
		versionsData.setTableValuesConfig(versionHeaderValues);
		versionsData.setTableHeaders(versionHeaderValues.keySet());
		versionsData.setPaginationParamName("Marker");
		versionsData.setPaginationValueXPath("$.NextMarker");
		// Caps the table at 100 rows, and fetchCloudWatchData(false) below turns off CloudWatch
		// data for it.
		versionsData.setMaxTableRecords(100);
		versionsData.fetchCloudWatchData(false);
		return versionsData;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		// Sends null headers but keeps the inherited query parameters, and marks Marker for
		// encoding, the page parameter named in paginationDetails.
		APIRequests apiRequests =  new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
		apiRequests.setResponseType(getResponseType());
		apiRequests.encodeQueryParams("Marker");
		return apiRequests;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] functionName) {
		// Formats into a local variable and leaves the shared template unchanged; {"my-fn"} gives
		// "/2015-03-31/functions/my-fn".
		String getURI = MessageFormat.format(getGetApiUri(), functionName);
		APIRequests apiRequests =  new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
		apiRequests.setResponseType(getResponseType());
		return apiRequests;
	}


	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}
}
