/*
 * Models Amazon SES per region: a region whose ListIdentities call returns at least one identity
 * becomes a monitor. The constructor sets inherited fields, adds a scalar GetSendQuota call, and
 * adds a suppression-list table after first reading two bounded settings from global config
 * through getConfigValueWithBounds. The identity and quota calls use the query API at "/" with XML
 * responses, while the suppression list uses a JSON path under /v2. The two static fields are
 * overwritten by each construction and read by getSuppressionList, so they must be set before that
 * table is built.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AmazonSimpleEmailServiceConstants extends AmazonAPIConstants {

	/**
	 * Shared by all instances and replaced in each constructor; 1000 holds only until the first
	 * instance is built.
	 */
	static int suppressedDestinationsCount = 1000;
	static int daysToLookBackForSuppressedDestinations = 1;

	public AmazonSimpleEmailServiceConstants() {

			serviceName = "ses";
			useGlobalRegion = false;
			getAPIURI = "/";
			listAPIURI = "/";
			isRegionBasedMonitor = true;
			regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.ses.simple.email.service");
			getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT};
			xmlNodeName = "ListIdentitiesResponse";
			responseType = "text/xml";
			stateMetricValues = new String[]{"",""};

			monitorCONFHeaders.put("Resource Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
			monitorCONFHeaders.put("Display Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
			monitorCONFHeaders.put("@Argument-AmazonSimpleEmailServiceName", new Object[]{"", AmazonCustomTypes.XML_PATH});
			monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});

			// Must run after serviceName is set above, since getSendQuotas copies that field into
			// the scalar call.
			additionalScalarAPIs.add(getSendQuotas());

			// The count is kept between 1000 and 5000 and the look-back between 1 and 365 days;
			// both assignments precede getSuppressionList, which reads them.
			suppressedDestinationsCount = getConfigValueWithBounds("am.aws.ses.suppressed.destinations.count", 1000, 1000, 5000);
			daysToLookBackForSuppressedDestinations = getConfigValueWithBounds("am.aws.ses.suppressed.destinations.days.lookback", 1, 1, 365);
			tabularMetrics.put("SuppressionList", getSuppressionList());
	}

	/**
	 * Reads an integer from global config, seeding the default when absent; a null or empty value
	 * keeps the default. A value below minAllowed resets to the default and one above maxAllowed
	 * is clamped to the maximum: for the count key, 500 gives 1000 and 6000 gives 5000. A
	 * non-numeric value makes parseInt throw, and the catch returns the default.
	 */
	private int getConfigValueWithBounds(String key, int defaultValue, int minAllowed, int maxAllowed) {
		int value = defaultValue;
		try {
			String valueStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(key, String.valueOf(defaultValue));
			if (valueStr != null && !valueStr.isEmpty()) {
				value = Integer.parseInt(valueStr);
			}
			if (value < minAllowed) {
				AMLog.logCloudMonitorDebug("AmazonSimpleEmailServiceConstants:: The key: " + key + " is set to " + value + ". Resetting to default value of " + defaultValue + ".");
				value = defaultValue;
			} else if (value > maxAllowed) {
				AMLog.logCloudMonitorDebug("AmazonSimpleEmailServiceConstants:: The key: " + key + " is set to " + value + ". Max allowed is " + maxAllowed + ". Resetting to " + maxAllowed + ".");
				value = maxAllowed;
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonSimpleEmailServiceConstants::Error fetching global config key=" + key + "; Using default=" + defaultValue + ";Error - " + e.getMessage());
		}
		return value;
	}

	/**
	 * arguments is never read; the request always lists identities through the query API with no
	 * extra headers and expects an XML response.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] arguments) {

			// queryParameters is an instance field; the suppression list request uses its own map.
			queryParameters.put("Action", "ListIdentities");
			queryParameters.put("Version", "2010-12-01");
			APIRequests apiRequestObject = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
			apiRequestObject.setResponseType(getResponseType());
			return apiRequestObject;

	}

	/**
	 * Each table row is one entry of $.SuppressedDestinationSummaries[*] keyed by EmailAddress,
	 * with Reason uppercased and LastUpdateTime turned into a date by the named conversions. Rows
	 * are capped at suppressedDestinationsCount, and StartDate limits entries to a look-back
	 * window that is computed once, when this table is built.
	 */
	private AmazonTabularAPIConstants getSuppressionList() {
			Map<String, String[]> suppressionListHeaderValues = new LinkedHashMap<>();
			suppressionListHeaderValues.put("EmailAddress", new String[]{"EmailAddress", ""});
			suppressionListHeaderValues.put("Reason", new String[]{"Reason", "convertStringToUppercase"});
            suppressionListHeaderValues.put("LastUpdateTime", new String[]{"LastUpdateTime", "convertJsTimestampToDate"});

			// A local map, so these parameters stay separate from the identity listing's queryParameters.
			TreeMap<String, String> suppressionQueryParameters = new TreeMap<>();
			// PageSize stays fixed at 1000, whatever the configured row cap.
			suppressionQueryParameters.put("PageSize", "1000");
			suppressionQueryParameters.put("StartDate", getISO8601DateMinusDays(daysToLookBackForSuppressedDestinations));
			AmazonTabularAPIConstants suppressionListData = new AmazonTabularAPIConstants();
			suppressionListData.setSource(AmazonCustomTypes.LIST_API);
			suppressionListData.setListAPIURI("/v2/email/suppression/addresses");
			suppressionListData.setListAPIServiceName("ses");
			suppressionListData.setListAPIResponseType("application/json");
			suppressionListData.setQueryParamsForListAPI(suppressionQueryParameters);
			suppressionListData.setListAPIMethodName("GET");
			suppressionListData.setSourceNodeName("$.SuppressedDestinationSummaries[*]");
			suppressionListData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
			suppressionListData.setMaxTableRecords(suppressedDestinationsCount);
			suppressionListData.setTableValuesConfig(suppressionListHeaderValues);
			suppressionListData.setTableHeaders(suppressionListHeaderValues.keySet());
			suppressionListData.setPrimaryColumn("EmailAddress");
			return suppressionListData;
	}

	/**
	 * Moves back daysMinus days from the current UTC time, then pins the clock to 00:30:00.000 and
	 * formats the result as an ISO instant; with daysMinus 1 the result is the previous UTC day at
	 * "T00:30:00Z".
	 */
	public static String getISO8601DateMinusDays(int daysMinus) {
    	
        ZonedDateTime startDate = ZonedDateTime.now(ZoneOffset.UTC).minusDays(daysMinus);
        ZonedDateTime modifiedStartDate = startDate.withHour(0).withMinute(30).withSecond(0).withNano(0);
        
        DateTimeFormatter formatter = DateTimeFormatter.ISO_INSTANT;
        return modifiedStartDate.format(formatter);
    }

	/**
	 * Builds a scalar GetSendQuota call whose three metrics are read from XML paths under
	 * GetSendQuotaResult; a local map holds the query parameters, so the instance queryParameters
	 * are left unchanged.
	 */
	public AmazonScalarAPIConstants getSendQuotas() {
		Map<String, String[]> metricsConfig = new HashMap<>();
		metricsConfig.put("MaxSendRate", new String[]{"GetSendQuotaResponse/GetSendQuotaResult/MaxSendRate", ""});
		metricsConfig.put("SentLast24Hours", new String[]{"GetSendQuotaResponse/GetSendQuotaResult/SentLast24Hours", ""});
		metricsConfig.put("Max24HourSend", new String[]{"GetSendQuotaResponse/GetSendQuotaResult/Max24HourSend", ""});

		SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("Action", "GetSendQuota");
		queryParameters.put("Version", "2010-12-01");

		AmazonScalarAPIConstants apiDetails = new AmazonScalarAPIConstants();
		apiDetails.setHttpMethod("GET");
		apiDetails.setServiceName(serviceName);
		apiDetails.setApiURI("/");
		apiDetails.setQueryParameters(queryParameters);
		apiDetails.setMetricsConfig(metricsConfig);
		return apiDetails;
	}

	/**
	 * Returns true only when the ListIdentities response holds an Identities element with at least
	 * one member child. A missing response with Code "AccessDenied" adds serviceName to
	 * accessDeniedRegionServices; a missing Identities element, any other error response, or an
	 * exception returns false.
	 */
	@Override
	public boolean hasResourcesInRegion(String region, String serviceName, Properties resourceProps, Set<String> accessDeniedRegionServices) {
		String resId = resourceProps.getProperty("resourceid");
		try {
			// Writes into the shared instance queryParameters, setting the same keys as
			// getAPIRequestObjectForGetAPI.
			queryParameters.put("Action", "ListIdentities");
			queryParameters.put("Version", "2010-12-01");

			APIRequests apiRequest = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
			apiRequest.setResponseType(responseType);

			Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, resourceProps);
			if (!responseProps.containsKey("response")) {
				if ("AccessDenied".equals(responseProps.get("Code"))) {
					accessDeniedRegionServices.add(serviceName);
				}
				return false;
			}
			String response = responseProps.getProperty("response");
			Document responseDoc = APIRequests.getResponseAsXML(response);

			NodeList identitiesNodeList = responseDoc.getElementsByTagName("Identities");
			if (identitiesNodeList != null && identitiesNodeList.getLength() > 0) {
				// Only the first Identities element is searched for member children.
				NodeList memberNodeList = ((Element)identitiesNodeList.item(0)).getElementsByTagName("member");
				return memberNodeList != null && memberNodeList.getLength() > 0;
			}
		} catch (Exception ex) {
			AMLog.logCloudMonitorDebug("AmazonSimpleEmailServiceConstants::hasResourcesInRegion()::ResID:" + resId + "::Error checking region for resources. Region="+region+";Error - "+ex.getMessage());
		}
		return false;
	}

	/**
	 * Accepted for every account type, and getDefaultRegion below returns null, naming no fixed
	 * region.
	 */
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}
}
