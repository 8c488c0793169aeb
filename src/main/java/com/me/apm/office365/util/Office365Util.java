/*
 * Supports Microsoft 365 cloud monitors by checking tenant credentials, reading Graph service
 * health, timing reachability of configured endpoints and turning report CSV values and API errors
 * into collector output. Most results are text tables: each table opens with a "<--table ...
 * starts-->" marker and a header row, has one tab-and-pipe separated row per item, and closes with
 * an "ends" marker. Callers share one Properties object with CloudUtility, whose calls leave
 * "error" and "errorResponse" entries in it. The methods here read those entries, turn them into
 * messages or missing Graph permissions, and then clear them. parseEndpointsFromCSV appends host
 * and port pairs to static lists in Office365Constants.
 */
package com.me.apm.office365.util;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.office365.constants.Office365Constants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Office365Util {

	/**
	 * Each call returns a new object, and the class has no instance fields, so every instance
	 * behaves the same.
	 */
	public static Office365Util getInstance() {
		return new Office365Util();
	}
	/**
	 * Filled once when the class loads, through FormatUtil lookups. Maps a data collection method
	 * name to the localized UI group label, or to two labels joined with ", ", that error messages
	 * name. getOutputOrSetErrorFromResponse reads it to prefix errors.
	 */
	public static Map<String, String> methodAndUIGroups = new HashMap<String, String>() {
		{
			put("getServiceUserCounts",FormatUtil.getString("am.ms365.users.chart") + ", " + FormatUtil.getString("am.ms365.service.users.details"));
			put("getOffice365ActivationDetails",FormatUtil.getString("am.ms365.device.activation.details"));
			put("getSubscribedLicenseDetails",FormatUtil.getString("am.webclient.office365.group.licensedetails"));
			put("getUserCounts",FormatUtil.getString("am.ms365.service.users.details"));
			put("getSubscriptionActivationUsers",FormatUtil.getString("am.ms365.usagestats.subscriptions.activation.details"));
			put("getActiveApplicationUsers",FormatUtil.getString("am.ms365.usagestats.active.application.users"));
			put("getActiveApplicationUsersAcrossPlatforms",FormatUtil.getString("am.ms365.usagestats.active.application.users.across.platforms"));
			put("getGroupsUsersDetails",FormatUtil.getString("am.ms365.usagestats.groups.details"));
			put("getDirectorySyncDetails",FormatUtil.getString("am.ms365.directorysync.name"));
			put("getMailBoxUsageDetails",FormatUtil.getString("am.webclient.exchange.table.majormailboxes") + ", " + FormatUtil.getString("am.webclient.exchange.table.topinactivemailboxes"));
			put("getUserMailboxCountDetails",FormatUtil.getString("am.exchange.online.usagestats.user.mailbox.details"));
			put("getUserMailboxesCountForEachQuotaCategory",FormatUtil.getString("am.exchange.online.usagestats.user.mailbox.quota.category"));
			put("getUserMailboxStorageUsed",FormatUtil.getString("am.exchange.online.usagestats.mailbox.storage.usage"));
			put("getEmailActivityCounts",FormatUtil.getString("am.exchange.online.usagestats.email.activities.count"));
			put("getUserCountsForActivity",FormatUtil.getString("am.exchange.online.usagestats.users.email.activities"));
			put("getSiteDetailsViaGraphAPI",FormatUtil.getString("am.webclient.office365.table.spsites.details"));
			put("getUniqueLicensedUsersOfFiles",FormatUtil.getString("am.sharepoint.online.usagestats.unique.files.activity.type"));
			put("getActiveUsersOfFiles",FormatUtil.getString("am.sharepoint.online.usagestats.active.users.activity.type"));
			put("getFileUsageCounts",FormatUtil.getString("am.sharepoint.online.usagestats.files.usage"));
			put("getSitesUsageCounts",FormatUtil.getString("am.sharepoint.online.usagestats.sites.usage"));
			put("getSitesStorageUsage",FormatUtil.getString("am.sharepoint.online.usagestats.sites.storage.usage"));
			put("getTeamsCount",FormatUtil.getString("am.ms365.teams.total.teams.count"));
			put("getTeamsUserActivityCounts",FormatUtil.getString("am.webclient.msteams.group.ActivityCountPerActivityType"));
			put("getTeamsUserActivityUserCounts",FormatUtil.getString("am.webclient.msteams.group.UsersCountPerActivityType"));
			put("getMonthlyTeamsActivityUsersCount",FormatUtil.getString("am.webclient.msteams.group.MonthlyUserPerDeviceType"));
			put("getTeamsDeviceUsersCount",FormatUtil.getString("am.webclient.msteams.group.DailyUserPerDeviceType"));
		}
	};
	
	
	/**
	 * Returns a Properties with "authentication" set to the localized passed or failed text and
	 * "error" holding the message shown to the user. A timeout that is missing, cannot be parsed
	 * or is below 120 marks the check failed, but the token request still runs afterwards. On
	 * success the token's RequestHeaders are written back into the caller's props, so later
	 * requests made with that object carry them.
	 */
	public Properties authCheck(Properties props, String monitorType) {

		Properties authresult = new Properties(); 
		String tenantID = props.getProperty("TenantID");
		String clientID = props.getProperty("ClientID");
		String clientSecret = props.getProperty("ClientSecret");
		String availmess = FormatUtil.getString("Authentication Passed");
		String authentication = FormatUtil.getString("passed");
		Long timeout = AMSecurityUtil.parseLong(props.getProperty("Timeout"), false);
		// Ordering matters: a failed timeout leaves authentication at failed even when the token
		// request below succeeds, because the success branch never resets it.
		if(timeout == null || timeout < 2 * 60) {
			AMLog.logCloudMonitorDebug(monitorType+"::CheckAuthentication::ResID="+props.getProperty("resourceid")+"::Invalid timeout value="+props.getProperty("Timeout"));
			authentication = FormatUtil.getString("failed");
			availmess = FormatUtil.getString("am.powershell.invalid.timeout");
		}
		try 
		{
			// TenantID, ClientID and ClientSecret must all be non-blank; otherwise no token is
			// requested and the invalid-arguments message is returned.
			if(StringUtils.isNoneBlank(tenantID,clientID,clientSecret)) {
				Properties apiProps= CloudUtility.getAccessTokenProps(props);
				if(apiProps == null || StringUtils.isNotBlank(apiProps.getProperty("access_token_error"))) {
					authentication=FormatUtil.getString("failed");
					availmess = apiProps.getProperty("access_token_error");
				}
				else {
					props.put("RequestHeaders", apiProps.get("RequestHeaders"));
				}
			}
			else {	
				authentication = FormatUtil.getString("failed");
				availmess = FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logCloudMonitorDebug(monitorType+"::CheckAuthentication::ResID="+props.getProperty("resourceid")+"::Error - "+e.getMessage());
		}
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		AMLog.logCloudMonitorDebug(monitorType+"::CheckAuthentication::tenantID="+tenantID+"::"+authresult);
		return authresult;
	}

	/**
	 * Returns a map with "output", the service and issue tables, and "errorMsg", empty when
	 * nothing went wrong. Tables are kept even when the API call reports an error, so output and
	 * errorMsg can both be non-empty.
	 */
	public HashMap<String,String> getServiceHealthData(String monitorType, String resId,String apiString, HashMap<String, Properties> proxyChecks, Properties apiProps) {
		HashMap<String,String> toReturn = new HashMap<String,String>();

		StringBuilder output = new StringBuilder();
		StringBuilder errorMsg = new StringBuilder();
		try {

			String serviceHealthOutput = getServiceHealthDataFromAPI(proxyChecks, apiProps, apiString, monitorType);
			if(StringUtils.isNotBlank(serviceHealthOutput)) {
				output.append(serviceHealthOutput);
			}
			if(StringUtils.isNotBlank(apiProps.getProperty("error"))) {
				// "Forbidden URL." is the error text this code treats as missing Graph access;
				// every other error gets the common message with its code.
				if("Forbidden URL.".equals(apiProps.getProperty("error"))) {
					errorMsg.append(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied"));
				}
				else {
					String errorCode = parseErrorCode(apiProps);
					// Example: error "Bad Request" with a parsed code "X" becomes "Bad Request
					// (X).". A blank code leaves only "Bad Request".
					errorCode = apiProps.getProperty("error") + (StringUtils.isNotBlank(errorCode) ? " ("+errorCode+")." : "");
					errorMsg.append(FormatUtil.getString("am.ms365.service.health.common.error",new String[]{errorCode})); 
					AMLog.logCloudMonitorInfo(monitorType+"::Data Collection::Error collecting service health data::Error - "+errorCode);
				}
			}
			// Clears the error fields so a later call that reuses the same apiProps does not
			// report this error again.
			resetAPIPropsErrorFields(apiProps);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug(monitorType+"::Data Collection::"+resId+"::Error fetching service health::Error - "+e.getMessage());
			errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.error"));
		}
		toReturn.put("output", output.toString());
		toReturn.put("errorMsg", errorMsg.toString());
		return toReturn;
	}

	/**
	 * Returns {elapsed ms, "Up" or "Down", reason} for one host and port, with a 10-second connect
	 * timeout. Port 443 hosts not listed in portCheckEndpoints get an HTTPS request through any
	 * proxy configured for the host. Every other pair gets a plain TCP connect. Elapsed is "-1"
	 * when the HTTPS call got no response code, and "N.D" when no time was measured.
	 */
	private String[] getURLResponseTimeForEndpoint(String host, int port){

		String elapsedTime = null;
		String responseStatus = "Up";
		// Default reason, kept when the HTTPS call throws or when a non-200 code has no localized
		// description.
		String responseReason=FormatUtil.getString("am.webclient.schedulereport.urlavailability.unabletoconnectreason.text");
		int timeout = 10;
		try{

			// HTTPS endpoints are checked with a URL request, the rest with a plain socket connect
			if(!Office365Constants.portCheckEndpoints.contains(host) && port == 443) {
				URLDatacollectorUtil datacollectorUtil = new URLDatacollectorUtil();
				datacollectorUtil.setConnectionTimeout(timeout);
				try {
					Properties proxyProps=ProxyUtil.proxyCheck(host);
					// A missing proxy configuration becomes an empty Properties, and an empty set
					// tells getData to connect directly.
					proxyProps = proxyProps == null ? new Properties() : proxyProps;
					long startTime = System.currentTimeMillis();
					HashMap<String, Object> response = datacollectorUtil.getData(host, port, true, null, null, null, !proxyProps.isEmpty(), proxyProps);
					long endTime = System.currentTimeMillis() - startTime;
					elapsedTime = String.valueOf(endTime);
					String responseCode = response.get("responsecode").toString();
					String responseDescription = "OK";

					if(!"200".equals(responseCode)) {
						responseStatus = "Down";
						if("0".equals(responseCode)) {
							if(response.get("error") != null) {
								responseReason = FormatUtil.getString(response.get("error").toString(), new String[] { host });
								// The localized error text is cut before its first ". C", then
								// capped at 50 characters plus "...". A 70-character remainder
								// therefore becomes 53 characters.
								responseReason = (responseReason.contains(". C") ? responseReason.substring(0, responseReason.indexOf(". C")) : responseReason);
								responseReason = responseReason.length()>50?responseReason.substring(0, 50)+"...":responseReason;
							}
							elapsedTime = "-1";
						}
						else{
							String description = FormatUtil.getString(responseCode);
							if(description != null) {
								// The description text for the code is kept up to its first period
								// and capped at 50 characters, giving a reason such as "404-Not
								// Found".
								responseDescription = (description.contains(".") ? description.substring(0, description.indexOf(".")) : description);
								responseDescription = responseDescription.length()>50?responseDescription.substring(0, 50)+"...":responseDescription;
								responseReason = responseCode + "-" + responseDescription;
							}
						}
					}
					else {
						responseStatus = "Up";
						responseReason = "200-OK";
					}
				}
				catch(Exception e1) {
					responseStatus = "Down";
					e1.printStackTrace();
				}
			}
			else {
				Socket s = null;
				try
				{
					s = new Socket();
					s.setReuseAddress(true);
					SocketAddress sa = new InetSocketAddress(host, port);
					long startTime = System.currentTimeMillis();
					s.connect(sa, timeout * 1000);
					long endTime = System.currentTimeMillis() - startTime;
					elapsedTime= String.valueOf(endTime);
					responseReason = "OK";
				}
				catch(IOException e)
				{
					responseStatus = "Down";
					// IOException messages and types map to short reasons: refused means the port
					// is closed, then no route, an unresolved host and a timeout. Anything else is
					// a generic connect failure.
					if("Connection refused".equals(e.getMessage()))
					{
						responseReason = "Port Closed";
					}
					else if("No route to host".equals(e.getMessage()))
					{
						responseReason = "No route to host";
					}
					else if(e instanceof UnknownHostException)
					{
						responseReason = "Unresolved Host";
					}
					else if(e instanceof SocketTimeoutException)
					{
						responseReason = "Timeout";
					}
					else
					{
						responseReason = "Unable to connect to Host";
					}
				}
				catch(Exception e)
				{
					responseStatus = "Down";
					responseReason = "Unable to connect";
					e.printStackTrace();
				}finally {
					// Each socket is closed whether or not it connected, and close failures are
					// ignored so they cannot change the result.
					if(s != null) {
						try {
							s.close();
						}catch(Exception e) {}
					}
				}
			}
			elapsedTime = StringUtils.isBlank(elapsedTime) ? "N.D" : elapsedTime;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return new String[] {elapsedTime, responseStatus, responseReason};
	}

	/**
	 * Keeps only issue objects whose "isResolved" is not the text "true" in any letter case. Null
	 * entries are skipped, and a null or empty array gives an empty list.
	 */
	private List<JSONObject> filterServiceHealthIssuesInJSONArray(JSONArray issues) {
		List<JSONObject> filteredIssues = new ArrayList<JSONObject>();
		try {
			if(issues == null) {
				return filteredIssues;
			}
			if(issues.length() == 0) {
				return filteredIssues;
			}
			for(int index = 0; index < issues.length(); index++) {
				JSONObject issue = issues.optJSONObject(index);
				if(issue != null && !"true".equalsIgnoreCase(issue.optString("isResolved"))) {
					filteredIssues.add(issue);
				}
			}
		}catch(Exception e) {
			AMLog.logCloudMonitorDebug("Office365Util::filterServiceHealthIssuesInJSONArray()::Error filtering service health issues::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return filteredIssues;  
	}

	/**
	 * Builds one issue row: key, status, classification, origin, description, start, last modified
	 * and age in hours. Blank fields print as "N.D". Any exception while reading the fields leaves
	 * the key null, and the issue then yields an empty string and no row.
	 */
	private String getConfFormattedDataForIssue(JSONObject issue,boolean isParent,String serviceID) {
		StringBuilder serviceIssues = new StringBuilder();
		String serviceID_issueID = null;
		String issueStatus = null;
		String issueClassification = null;
		String issueOrigin = null;
		String issueDescription = null;
		String issueStartDate = null;
		String issueModifiedDate = null;
		String issueFeature = null;
		String issueFeatureGroup = null;
		String issueID = null;
		long issueAge = -1;
		try {
			issueID = issue.optString("id");
			issueFeatureGroup = issue.optString("featureGroup");
			issueFeature = issue.optString("feature");
			issueStatus = issue.optString("status");
			issueClassification = issue.optString("classification");
			issueOrigin = issue.optString("origin");
			issueDescription = issue.optString("impactDescription");
			// Descriptions longer than 250 characters are cut to 250 plus "...". A 260-character
			// text becomes 253 characters.
			issueDescription = issueDescription != null && issueDescription.length() > 250 ? issueDescription.substring(0,250)+"..." : issueDescription;
			DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
			if(issue.optString("startDateTime") != null) {
				// Parsing with ISO_OFFSET_DATE_TIME into a LocalDateTime drops the offset, so the
				// shown time is the wall-clock time in the offset the API sent.
				issueStartDate = LocalDateTime.parse(issue.optString("startDateTime"), formatter)
						.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
				OffsetDateTime startDate = OffsetDateTime.parse(issue.optString("startDateTime"), formatter);
				// issue age in hours
				issueAge = ChronoUnit.HOURS.between(startDate, OffsetDateTime.now());
			}
			if(issue.optString("lastModifiedDateTime") != null) {
				issueModifiedDate = LocalDateTime.parse(issue.optString("lastModifiedDateTime"), formatter)
						.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
			}

			// For the MS365 monitor the service id is prefixed, so the key reads
			// service-featureGroup-feature-id. Other monitors omit it because each covers a single
			// service.
			if(isParent){
				serviceID_issueID = serviceID+"-"+ issueFeatureGroup+"-"+issueFeature+"-"+issueID;
			}
			else {
				serviceID_issueID = issueFeatureGroup+"-"+issueFeature+"-"+issueID;
			}

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Office365Util::getConfFormattedDataForIssue()::Error parsing service health issues::Error - "+e.getMessage());
			e.printStackTrace();
		}
		if(StringUtils.isNotBlank(serviceID_issueID)) {
			serviceIssues.append(serviceID_issueID).append("\t").append("|")
			.append(returnNoDataIfApplicable(issueStatus)).append("\t").append("|")
			.append(returnNoDataIfApplicable(issueClassification)).append("\t").append("|")
			.append(returnNoDataIfApplicable(issueOrigin)).append("\t").append("|")
			.append(returnNoDataIfApplicable(issueDescription)).append("\t").append("|")
			.append(returnNoDataIfApplicable(issueStartDate)).append("\t").append("|")
			.append(returnNoDataIfApplicable(issueModifiedDate)).append("\t").append("|")
			.append(returnNoDataIfApplicable(Long.valueOf(issueAge))).append("\t").append("|")
			.append("\n");
		}
		return serviceIssues.toString();
	}

	/**
	 * Issues one Graph GET and builds two tables from its "value" array: services (id, name,
	 * status) and their unresolved issues. The issue table is built separately and appended after
	 * the service table's end marker. A null response or a missing "value" array still returns
	 * both tables with headers only.
	 */
	public String getServiceHealthDataFromAPI(HashMap<String, Properties> proxyChecks,Properties apiProps,String apiString,String monitorType) {
		StringBuilder toReturn  = new StringBuilder();
		StringBuilder serviceIssues  = new StringBuilder();

		toReturn.append("<--table "+monitorType+" Services starts-->").append("\n");
		toReturn.append("ServiceID").append("\t").append("|").append("ServiceName").append("\t").append("|").append("ServiceStatus").append("\n");
		serviceIssues.append("<--table "+monitorType+" Services Issues starts-->").append("\n");
		serviceIssues.append("ServiceID_IssueID").append("\t").append("|")
		.append("IssueStatus").append("\t").append("|")
		.append("IssueClassification").append("\t").append("|")
		.append("IssueOrigin").append("\t").append("|")
		.append("IssueDescription").append("\t").append("|")
		.append("IssueStartDateTime").append("\t").append("|")
		.append("IssuelastModifiedDateTime").append("\t").append("|")
		.append("IssueAge").append("\n");

		// This request is where CloudUtility may set "error" and "errorResponse" on apiProps,
		// which getServiceHealthData reads afterwards.
		String response =  CloudUtility.getResponse("graph.microsoft.com", "G", apiString, false, -1L, proxyChecks, null, false, apiProps);
		try{
			if(response != null) {
				JSONObject responseObject = new JSONObject(response);
				JSONArray responseArray = responseObject.optJSONArray("value");
				if(responseArray != null) {
					for(int index = 0; index < responseArray.length(); index++) {
						JSONObject serviceObject = responseArray.optJSONObject(index);
						String serviceRow = getConfFormattedDataForService(serviceObject);
						if(StringUtils.isNotBlank(serviceRow)) {
							toReturn.append(serviceRow);
						}

						List<JSONObject> filteredIssues = filterServiceHealthIssuesInJSONArray(serviceObject.optJSONArray("issues"));
						for(JSONObject issue : filteredIssues){
							// Only the "MS365" monitor type asks for service-prefixed issue keys,
							// so the same issue id under different services stays distinct there.
							String issueRowValue = getConfFormattedDataForIssue(issue,"MS365".equals(monitorType),serviceObject.optString("id"));
							if(StringUtils.isNotBlank(issueRowValue)) {
								serviceIssues.append(issueRowValue);
							}
						}
					}
				}
				else {
					AMLog.logCloudMonitorInfo("Office365Util::getServiceHealthDataFromAPI()::"+monitorType+"::Empty 'value' field in service health response.");
				}
			}
			else {
				AMLog.logCloudMonitorInfo("Office365Util::getServiceHealthDataFromAPI()::"+monitorType+"::Null response for service health API.");
			}
		}
		catch(Exception e) {
			AMLog.logCloudMonitorDebug("Office365Util::getServiceHealthDataFromAPI()::"+monitorType+"::Error parsing service health data::Error - "+e.getMessage()+"::Response="+response);
			e.printStackTrace();
		}
		serviceIssues.append("<--table "+monitorType+" Services Issues ends-->").append("\n");
		toReturn.append("<--table "+monitorType+" Services ends-->").append("\n");
		toReturn.append(serviceIssues);
		return toReturn.toString();
	}

	/**
	 * Returns "id\t|name\t|status\n", or an empty string when the object is null or its id is
	 * blank, so services without an id produce no row.
	 */
	private String getConfFormattedDataForService(JSONObject serviceObject) {
		String serviceName = null;
		String serviceStatus = null;
		String serviceID = null;
		StringBuilder toReturn = new StringBuilder();
		try {
			if(serviceObject != null) {
				serviceID = serviceObject.optString("id");
				serviceName = serviceObject.optString("service");
				serviceStatus = serviceObject.optString("status");
			}
			if(StringUtils.isNotBlank(serviceID)) {
				toReturn.append(serviceID).append("\t").append("|")
				.append(returnNoDataIfApplicable(serviceName)).append("\t").append("|")
				.append(returnNoDataIfApplicable(serviceStatus)).append("\n");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn.toString();
	}

	/**
	 * Builds the endpoint table, running one task per endpoint through CloudUtility's executor
	 * helper and appending whatever string it returns. MSTeams output has no EndpointString
	 * column, both in the header here and in each row built by getCONFResponseStringForEndpoint.
	 * An empty list adds a message to errorMsg and returns a header-only table.
	 */
	public String getResponseTimeForEndpoints(String monitorType,List<Office365Constants.Endpoint> endpoints, StringJoiner errorMsg) {

		StringBuilder toReturn  = new StringBuilder();
		// The marker has no space before "Endpoints", for example "<--table MSTeamsEndpoints
		// starts-->", and the end marker matches it.
		toReturn.append("<--table "+monitorType+"Endpoints starts-->").append("\n");
		if(!"MSTeams".equals(monitorType)) {
			toReturn.append("EndpointString").append("\t").append("|");
		}
		toReturn.append("Endpoint").append("\t").append("|")
		.append("Port").append("\t").append("|")
		.append("Status").append("\t").append("|")
		.append("Reason").append("\t").append("|")
		.append("ResponseTime").append("\n");
		try {

			if(endpoints.isEmpty()){
				errorMsg.add(FormatUtil.getString("am.ms365.endpoints.empty"));
				AMLog.logCloudMonitorDebug("Office365Util::getResponseTimeForEndpoints()::Endpoints list empty for Monitor Type="+monitorType);				
			}
			else {
				List<Callable<String>> taskList = new ArrayList<>();
				for(Office365Constants.Endpoint endpoint : endpoints) {
					try {
						Callable<String> endpointCallable = new Callable<String>() {
							@Override
							public String call() throws Exception {

								// Each task captures its own endpoint, so tasks share nothing and
								// can run in any order.
								return getCONFResponseStringForEndpoint(endpoint,monitorType);
							}
						};
						taskList.add(endpointCallable);
					}
					catch (Exception e) {
						AMLog.logCloudMonitorDebug("Office365Util::getResponseTimeForEndpoints()::Error getting endpoint details for Monitor Type="+monitorType+"::Error - "+e.getMessage());
						e.printStackTrace();
					}
				}
				// endpoints are checked in parallel
				toReturn.append(CloudUtility.getInstance().invokeAndCloseExecutorService(taskList,5,30,TimeUnit.SECONDS));
			}
		}
		catch (Exception e) {
			AMLog.logCloudMonitorDebug("Office365Util::getResponseTimeForEndpoints()::Error fetching endpoints for Monitor Type="+monitorType+"::Error - "+e.getMessage());
			e.printStackTrace();
		}
		toReturn.append("<--table "+monitorType+"Endpoints ends-->").append("\n");

		return toReturn.toString();
	}


	public String getCONFResponseStringForEndpoint(Office365Constants.Endpoint endpoint,String monitorType) {

		StringBuilder builder = new StringBuilder();
		String[] response = getURLResponseTimeForEndpoint(endpoint.getHost(),endpoint.getPort());
		String urlString = ((endpoint.getPort()) == 443 && !Office365Constants.portCheckEndpoints.contains(endpoint.getHost())) ? "https://"+endpoint.getHost() : endpoint.getHost();
		if(!"MSTeams".equals(monitorType)) {
			builder.append(urlString).append(":").append(endpoint.getPort()).append("\t").append("|");
		}
		builder.append(urlString).append("\t").append("|")
		.append(endpoint.getPort()).append("\t").append("|")
		.append(returnNoDataIfApplicable(response[1])).append("\t").append("|")
		.append(returnNoDataIfApplicable(response[2])).append("\t").append("|")
		.append(returnNoDataIfApplicable(response[0])).append("\n");
		return builder.toString();
	}

	/**
	 * Removes both error entries, but only when "error" is present. An "errorResponse" left
	 * without an "error" stays in place.
	 */
	public void resetAPIPropsErrorFields(Properties apiProps) {
		if(apiProps != null && apiProps.getProperty("error") != null){
			apiProps.remove("error");
			apiProps.remove("errorResponse");
		}
	}

	/**
	 * Returns output unchanged and only records the error left on apiProps. On "Forbidden URL."
	 * known methods add the Graph permission they need to accessDeniedList. Other errors add a
	 * message to errorMsg that carries the method's UI group label when methodAndUIGroups has one.
	 * Error fields are cleared afterwards so the next call on apiProps starts clean.
	 */
	public String getOutputOrSetErrorFromResponse(String output,Properties apiProps,String methodName,String resId,StringJoiner errorMsg,
			List<String> accessDeniedList) {

		if(StringUtils.isNotBlank(apiProps.getProperty("error"))) {

			// a forbidden response is mapped to the Graph permission the method needs
			if("Forbidden URL.".equals(apiProps.getProperty("error"))) {
				if("getServiceUserCounts".equals(methodName) || "getOffice365ActivationDetails".equals(methodName) || 
						"getMailBoxUsageDetails".equals(methodName) || "getSiteDetailsViaGraphAPI".equals(methodName) ||
						"getTeamsUserActivityCounts".equals(methodName) || "getUserMailboxCountDetails".equals(methodName) ||
						"getUniqueLicensedUsersOfFiles".equals(methodName)){
					accessDeniedList.add("Reports.Read.All");
				}
				else if("getSubscribedLicenseDetails".equals(methodName) || "getDirectorySyncDetails".equals(methodName)) {
					accessDeniedList.add("Organization.Read.All");
				}
				else if("getUserCounts".equals(methodName)) {
					accessDeniedList.add("User.Read.All");
				}
				else if("getTeamsCount".equalsIgnoreCase(methodName) || "getTeamsAndChannelDetails".equals(methodName)) {
					accessDeniedList.add("Team.ReadBasic.All");
				}
				else{
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{methodAndUIGroups.get(methodName),apiProps.getProperty("error")}));
					AMLog.logCloudMonitorDebug("Office365Util::"+resId+"::getOutputOrSetErrorFromResponse()::"+methodName+"()::Error - "+apiProps.getProperty("error"));
				}
			}

			else{
				if(methodAndUIGroups.containsKey(methodName)) {
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{methodAndUIGroups.get(methodName),apiProps.getProperty("error")}));
				}
				else {
					errorMsg.add(apiProps.getProperty("error"));
				}
				AMLog.logCloudMonitorInfo("Office365Util::"+resId+"::getOutputOrSetErrorFromResponse()::"+methodName+"()::Error response::"+apiProps.getProperty("errorResponse")+"::Error="+apiProps.getProperty("error"));
			}
			resetAPIPropsErrorFields(apiProps);
		}
		return output;
	}

	/**
	 * Treats -1 as the no-data sentinel for Integer and Long, and blank as no data for String.
	 * Every other type, including null, gives "N.D". Examples: Long -1 gives "N.D", Long 0 gives
	 * 0, "  " gives "N.D", "5" gives "5".
	 */
	public Object returnNoDataIfApplicable(Object object) {
		if(object instanceof Integer && ((Integer)object) != -1) {
			return object;
		}

		if(object instanceof Long && ((Long)object) != -1) {
			return object;
		}

		if(object instanceof String && StringUtils.isNotBlank((String)object)) {
			return object;
		}

		return "N.D";
	}

	/**
	 * Updates the argument table for each child monitor id. Ids that do not parse are logged and
	 * skipped, and MicrosoftTeams children are left unchanged. A child whose type appears as a
	 * substring of powerShellServices gets "False" instead of columnValue. An exception stops the
	 * loop, so later children are not updated.
	 */
	public static void updateArgForChildMonitors(Vector<String> childIDsVector,String columnName,String columnValue,String powerShellServices){
		Long childID = null;
		String monitorType = null;
		try{
			for(String childResourceID : childIDsVector){
				childID = AMSecurityUtil.parseLong(childResourceID, false);
				if(childID != null){
					monitorType = DBUtil.getMonitorTypeforResourceID(childID.intValue());
					if("MicrosoftTeams".equals(monitorType)){
						continue;
					}
					if(!StringUtils.isBlank(powerShellServices) && powerShellServices.contains(monitorType)){
						NewMonitorUtil.updateAMArgumentsTable(monitorType,columnName,"False",childID);
						continue;
					}
					NewMonitorUtil.updateAMArgumentsTable(monitorType,columnName,columnValue,childID);
				}
				else{
					AMLog.logCloudMonitorDebug("Office365Util::updateArgForChildMonitors()::"+childResourceID+"::Null child ID.");
				}
			}
		}
		catch(Exception e){
			AMLog.logCloudMonitorDebug("Office365Util::updateArgForChildMonitors()::Error updating args for child IDs::Error - "+e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Reads the CSV as blocks: a line whose first field contains "starts" opens a block, and that
	 * whole field names the monitor type. Lines up to one containing "ends" are host,port rows,
	 * and lines starting with "#" are skipped. Each block must be closed by an "ends" line,
	 * otherwise its endpoints are dropped. Parsed endpoints are appended to the static lists, so
	 * calling this again adds duplicates.
	 */
	public static void parseEndpointsFromCSV(AMSecurityUtil.AMFolders ms365ConfigFolder,String csvFileName) {
		try{
			List<String> records = FileUtils.readLines(AMSecurityUtil.getSecureFile(ms365ConfigFolder,csvFileName));
			if(records != null){
				String[] record = null;
				for(int i=0;i<records.size();i++){
					record = records.get(i).split(",");
					List<Office365Constants.Endpoint> temp=new ArrayList<Office365Constants.Endpoint>();
					// each monitor type's endpoints lie between a "starts" line and an "ends" line
					if(StringUtils.isNotBlank(record[0]) && record[0].contains("starts")){
						try{
							String monitorType = record[0];
							// The block loop advances i itself, so after a block the outer loop
							// continues from the line after "ends".
							record = records.get(++i).split(",");
							StringJoiner errorLines = new StringJoiner(",");
							while(!record[0].contains("ends")){
								try{
									if(StringUtils.isNotBlank(record[0]) && !record[0].startsWith("#")){
										if(StringUtils.isNotBlank(record[0]) && StringUtils.isNotBlank(record[1])){
											// A row with a blank port, a missing second field or a
											// non-numeric port throws or takes the else branch. In
											// each case its 1-based line number is recorded.
											temp.add(new Office365Constants.Endpoint(record[0].trim(), Integer.parseInt(record[1].trim())));
										}
										else{
											errorLines.add(String.valueOf(i+1));
											AMLog.logCloudMonitorDebug("Office365Util::parseEndpointsFromCSV()::Invalid host/port at line::"+records.get(i));
										}
									}
								}
								catch(Exception e){
									errorLines.add(String.valueOf(i+1));
									e.printStackTrace();
									AMLog.logCloudMonitorDebug("Office365Util::parseEndpointsFromCSV()::Error parsing row::"+records.get(i)+"::Error - "+e.getMessage());
								}
								// The next row is read here and checked for "ends" before it is
								// parsed as data.
								record = records.get(++i).split(",");
							}

							// At most the first 100 endpoints of a block are kept. Rows beyond
							// that are still parsed but ignored.
							if (temp != null && temp.size() > 100) {
								temp = temp.subList(0, 100);
							}

							if(monitorType.contains("Microsoft365")){
								// Block types are matched by substring, and the first match wins.
								// Error line numbers are stored as comma-joined text under keys
								// that do not always match the marker text, such as "Office365"
								// and "SharepointOnline".
								Office365Constants.endpointsParsingErrorLineNumbers.put("Office365",errorLines.toString());
								Office365Constants.office365Endpoints.addAll(temp);
							}
							else if(monitorType.contains("ExchangeOnline")){
								Office365Constants.endpointsParsingErrorLineNumbers.put("ExchangeOnline",errorLines.toString());
								Office365Constants.exchangeOnlineEndpoints.addAll(temp);
							}
							else if(monitorType.contains("SharePointOnline")){
								Office365Constants.endpointsParsingErrorLineNumbers.put("SharepointOnline",errorLines.toString());
								Office365Constants.sharepointOnlineEndpoints.addAll(temp);
							}
							else if(monitorType.contains("MicrosoftTeams")){
								Office365Constants.endpointsParsingErrorLineNumbers.put("MicrosoftTeams",errorLines.toString());
								Office365Constants.msteamsEndpoints.addAll(temp);
							}
						}
						catch(Exception e){
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("Office365Util::parseEndpointsFromCSV()::Error in record::"+records.get(i)+"::Error - "+e.getMessage());
						}
						temp.clear();
					}
				}
			}
			else{
				AMLog.logCloudMonitorDebug("Office365Util::parseEndpointsFromCSV()::Null value reading CSV file.");
			}
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Office365Util::parseEndpointsFromCSV()::Error parsing endpoint CSV::Error - "+e.getMessage());
		}
	}

	/**
	 * Returns the later of date and the report's refresh date. A null date takes the report's
	 * date. A blank or unparsable refresh date returns date unchanged, so callers can fold many
	 * reports to the newest one.
	 */
	public static LocalDate getRecentDate(LocalDate date,CloudCSVUtil csvUtil) {

		String reportDate;
		LocalDate newDate;
		try
		{
			// the first header of the report CSV carries a byte-order mark
			reportDate = csvUtil.getFirstValueForColumn("\ufeffReport Refresh Date");

			if(StringUtils.isNotBlank(reportDate)) {
				newDate = LocalDate.parse(reportDate,Office365Constants.DATEFORMATTER);
				if(date == null || newDate.isAfter(date)){
					date = newDate;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Office365Util::getRecentDate()::Error getting date="+date+"::Error - "+e.getMessage());
		}

		return date;
	}

	/**
	 * Writes one "name=value" line per metricsMap entry. The key is the CSV column header and the
	 * value is the output name. Example: headers [A, B], first row [5, ""], entry B to b gives
	 * "b=N.D", because blank values and unknown columns both print "N.D". Lines follow the map's
	 * iteration order.
	 */
	public String returnConfFormattedScalarValuesForMetrics(CloudCSVUtil csvUtil,HashMap<String,String>metricsMap)
	{
		StringBuilder toReturn = new StringBuilder();

		try{

			List<String> header = csvUtil.getHeaderList();
			// Only the first data row is read; the metrics are scalars, one value each.
			String[] record = csvUtil.getFirstRowFromRecordsAndDeleteRecords(true);

			if(header != null && header.size() > 0 && record != null){
				int metricIndex;
				for(Map.Entry<String,String> entry : metricsMap.entrySet()){
					metricIndex = header.indexOf(entry.getKey().trim());
					if(metricIndex != -1){
						String metricValue = record[metricIndex];
						toReturn.append(entry.getValue()).append("=").append(returnNoDataIfApplicable(metricValue)).append("\n");
					}
					else{
						toReturn.append(entry.getValue()).append("=").append("N.D").append("\n");
					}
				}
			}
			else {
				for(Map.Entry<String,String> entry : metricsMap.entrySet()){
					toReturn.append(entry.getValue()).append("=").append("N.D").append("\n");
				}	
				AMLog.logCloudMonitorDebug("Office365Util::returnConfFormattedScalarValuesForMetrics()::Headers or record is empty::Header"+header+"::record"+record+"::So sending default values.");
			}
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Office365Util::returnConfFormattedScalarValuesForMetrics()::Error setting scalar values::Error - "+e.getMessage());
		}
		return toReturn.toString();
	}
	
	/**
	 * Reads error.code from the JSON body in "errorResponse", such as {"error":{"code":"X"}}
	 * giving "X". It returns null when there is no body, no error object or the JSON does not
	 * parse. A present error object without a code gives the empty string from optString.
	 */
	public static String parseErrorCode(Properties apiProps) {
		String errorCode = null;
		try {
			if(apiProps != null && StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
				JSONObject errorResponse = new JSONObject(apiProps.getProperty("errorResponse"));
				if(errorResponse.has("error")) {
					JSONObject errorObject = errorResponse.optJSONObject("error");
					if(errorObject != null) {
						errorCode = errorObject.optString("code");
					}
				}
			}
		}
		catch(Exception e) {
			AMLog.logCloudMonitorInfo("Office365Util::parseErrorCode()::Error parsing error code from API response::Error - "+e.getMessage());
		}
		return errorCode;
	}

}
