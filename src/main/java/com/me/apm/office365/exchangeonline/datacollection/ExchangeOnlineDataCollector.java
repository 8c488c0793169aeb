/*
 * Collects Exchange Online monitoring data for one tenant and returns it as newline-separated
 * key=value lines and delimited table blocks. callMain checks authentication first, then always
 * gathers Graph service health and endpoint response times, adds usage report metrics when that
 * component is enabled, and builds mailbox tables from either a PowerShell script or the Graph
 * mailbox usage report. The helper methods share instance state: errorMsg collects every failure
 * message, resId tags log lines, and reportDate keeps the newest report date seen. Once all
 * collection is done, callMain turns the accumulated errors into monitor error lines and a
 * script_availability flag.
 */
package com.me.apm.office365.exchangeonline.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as both the discovery hook and the data-collection hook; discovery only runs the
 * authentication check, while callMain does the full collection using the instance fields below.
 */
public class ExchangeOnlineDataCollector implements CustomDCInf, DiscoveryInterface {
	/**
	 * Shared helper, taken from Office365Util.getInstance(), that does authentication, service
	 * health, endpoint timing and response-to-output conversion for every call here.
	 */
	Office365Util o365Util = null;
	/**
	 * Accumulates every error message from callMain and all helpers, joined with HTML line breaks;
	 * callMain reads it at the end to decide whether to emit error lines.
	 */
	StringJoiner errorMsg =new StringJoiner("<br>");
	/**
	 * Newest report date found so far across the Graph usage reports; each report parser passes it
	 * to Office365Util.getRecentDate and stores the result, and getGraphAPIData prints it as
	 * ReportCollectedDate.
	 */
	private LocalDate reportDate=null;
	/**
	 * Resource id of the monitor being collected; callMain sets it before any helper runs, and the
	 * helpers only use it in log lines and service-health lookups.
	 */
	String resId=null;
	/**
	 * Gets the shared Office365Util at construction so every later method can use o365Util without
	 * a null check.
	 */
	public ExchangeOnlineDataCollector(){
		o365Util = Office365Util.getInstance();
	}
	/**
	 * Discovery reuses the authentication check, so a discovery result is the same Properties that
	 * authCheck returns.
	 */
	@Override
	public Properties discover(Properties config) {
		Properties toreturn=CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Checks the credentials in props against the ExchangeOnline service through
	 * Office365Util.authCheck and returns its result unchanged.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		return o365Util.authCheck(props, "ExchangeOnline");
	}
	/**
	 * Runs one full collection cycle and returns the monitor's output text; the caller must supply
	 * resourceid and Timeout as numeric strings, or the parse calls below throw before the try
	 * block.
	 */
	@Override
	public String callMain(Properties props) {
		StringBuilder output = new StringBuilder();
		resId = props.getProperty("resourceid");
		// "0" means the script ran; it becomes "1" only when authentication fails, which also adds
		// a script_message line at the end.
		String scriptAvailability = "0";
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		boolean affectMonitorError = false;
		// Boolean.valueOf is case-insensitive, so "true" or "TRUE" turns on the PowerShell path; a
		// missing property defaults to false.
		boolean usePowerShell = Boolean.valueOf(props.getProperty("IsPowerShellEnabled", "False"));
		// Each optional component (top mailboxes, inactive mailbox users, usage statistics) is
		// enabled or disabled independently for this resource and decides which calls run below.
		boolean collectMailboxData = CloudUtility.isDcComponentEnabled(props, "EXOTOPMAILBOXESBYSIZE",Long.parseLong(resId), "ExchangeOnline");
		boolean collectInactiveUsersData = CloudUtility.isDcComponentEnabled(props, "EXOINACTIVEMAILBOXUSERS",Long.parseLong(resId), "ExchangeOnline");
		boolean collectUsageMetrics = CloudUtility.isDcComponentEnabled(props, "EXOUSAGESTATS",Long.parseLong(resId), "ExchangeOnline");
		// Copies the tenant credentials under generic keys, which authCheck and the PowerShell
		// runner receive through the same props object.
		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);
		// Collects permission names reported as denied; the Graph helpers receive it through
		// getOutputOrSetErrorFromResponse, and this method checks it for "Reports.Read.All" to
		// skip calls and build the permission error.
		List<String> accessDeniedList=new ArrayList<>();
		try {
			Properties checkAuth = o365Util.authCheck(props, "ExchangeOnline");
			// Authentication passes only when the result's "authentication" value equals the
			// localized "passed" string; anything else takes the else branch that records the auth
			// error.
			if (FormatUtil.getString("passed").equals(checkAuth.getProperty("authentication"))) {
				Properties apiProps = new Properties();
				HashMap<String, Properties> proxyChecks=new HashMap<String, Properties>();
				// Proxy settings for the Graph host are looked up once here and passed to every
				// Graph request in this cycle.
				proxyChecks.put("graph.microsoft.com",ProxyUtil.proxyCheck("graph.microsoft.com"));
				// Flag carried in apiProps to every Graph request, together with the caller's
				// request headers.
				apiProps.put("toCheckResponseIfError",true);
				apiProps.put("RequestHeaders",props.get("RequestHeaders"));
				// Graph data runs before the mailbox tables, so any Reports.Read.All denial it
				// records is already in accessDeniedList when the fallback branch below checks it.
				output.append(getGraphAPIData(apiProps,proxyChecks,props,accessDeniedList,collectUsageMetrics));
				if(collectMailboxData || collectInactiveUsersData){
					// Defaults of 10 top mailboxes and 100 inactive mailboxes apply when the
					// global config values are blank; both are capped at
					// Office365Constants.exchangeOnlineMailboxesMaxLimit. If a value cannot be
					// parsed, the catch keeps whatever limits were set before the failure.
					int topMailboxLimit=10;
					int inactiveMailboxLimit=100;
					try{
						String topMailboxLimitString=DBUtil.getGlobalConfigValue("am.ms365.exo.mailbox.top.limit");
						topMailboxLimit=Integer.parseInt(StringUtils.isBlank(topMailboxLimitString)?String.valueOf(10):topMailboxLimitString);
						topMailboxLimit=Math.min(topMailboxLimit, Office365Constants.exchangeOnlineMailboxesMaxLimit);
						String inactiveMailboxLimitString=DBUtil.getGlobalConfigValue("am.ms365.exo.mailbox.inactive.limit");
						inactiveMailboxLimit=Integer.parseInt(StringUtils.isBlank(inactiveMailboxLimitString)?String.valueOf(100):inactiveMailboxLimitString);
						inactiveMailboxLimit=Math.min(inactiveMailboxLimit,Office365Constants.exchangeOnlineMailboxesMaxLimit);
					}catch(Exception e){
						e.printStackTrace();
					}
					// PowerShell is used only when it is enabled and tenant, user and password are
					// all non-blank; otherwise the Graph mailbox usage report is used, but only if
					// Reports.Read.All has not been denied.
					if (usePowerShell && StringUtils.isNoneBlank(tenantName, username, password)) {
						// Builds the script's first argument from the enabled components, for
						// example "TopMailboxes,InactiveMailboxes" when both are on, followed by
						// the two limits.
						StringJoiner metricsList = new StringJoiner(",");
						if (collectMailboxData) {
							metricsList.add("TopMailboxes");
						}
						if (collectInactiveUsersData) {
							metricsList.add("InactiveMailboxes");
						}
						ArrayList<String> psArgs = new ArrayList<>();
						if (!"".equals(metricsList.toString())) {
							psArgs.add(metricsList.toString());
						}
						psArgs.add(String.valueOf(topMailboxLimit));
						psArgs.add(String.valueOf(inactiveMailboxLimit));
						String exoPsOutput = PowershellUtil.getPSOutputWithPb(props, "ExchangeOnlineMetrics.ps1", false, psArgs,"",timeout);		
						AMLog.logCloudMonitorInfo("ExchangeOnline::callMain()::" + resId + "::Tenant=" + tenantName +
								"::ExchangeOnlineMetrics.ps1 output::" + exoPsOutput);
						// Blank script output counts as a monitor-affecting error; non-blank
						// output may carry an error section between the start and end markers.
						if(exoPsOutput != null && !exoPsOutput.trim().equals("")) {
							if (exoPsOutput.indexOf("<--ErrorStarts-->") != -1) {
								// The offset 17 is the length of "<--ErrorStarts-->", so only the
								// text between the two markers is added to errorMsg.
								errorMsg.add(exoPsOutput.substring(exoPsOutput.indexOf("<--ErrorStarts-->") + 17, exoPsOutput.indexOf("<--ErrorEnds-->")));
								// A timeout message gets an extra hint added, while a connection
								// failure replaces every collected message with one
								// no-connectivity message.
								if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.timeoutexceeded")) >= 0) {
									errorMsg.add(FormatUtil.getString("am.webclient.exonline.timeout.error.useexomodule"));
								} else if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.exo.connectionfailed")) >= 0 || errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed")) >= 0) {
									errorMsg = new StringJoiner("<br>");
									errorMsg.add(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));
								}
								affectMonitorError = true;
								// Keeps only the data before the error marker, so partial script
								// results are still reported along with the error.
								exoPsOutput = exoPsOutput.substring(0, exoPsOutput.indexOf("<--ErrorStarts-->"));
							}
							if(!exoPsOutput.trim().equals("")) {
								output.append(exoPsOutput).append("\n");
							}
						}else {
							affectMonitorError = true;
							errorMsg.add(FormatUtil.getString("am.webclient.office365.error.NoOutputForScript"));
						}
					}else if (!accessDeniedList.contains("Reports.Read.All")) {
						// Graph fallback builds the same mailbox tables from one report call;
						// getOutputOrSetErrorFromResponse receives the helper's output together
						// with errorMsg and accessDeniedList.
						String mailboxUsageDetials=o365Util.getOutputOrSetErrorFromResponse(getMailBoxUsageDetails(proxyChecks,collectMailboxData,collectInactiveUsersData,topMailboxLimit,inactiveMailboxLimit,apiProps),apiProps,"getMailBoxUsageDetails",resId,errorMsg,accessDeniedList);
						if(StringUtils.isNotBlank(mailboxUsageDetials)) {
							output.append(mailboxUsageDetials);
						}
					}
				}				
			} else {
				// Authentication failure marks the script unavailable and records the auth error;
				// no data collection is attempted.
				scriptAvailability = "1";
				errorMsg.add(checkAuth.getProperty("error"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any unexpected exception adds only a generic message; affectMonitorError stays as it
			// was, so it does not by itself mark the monitor as failed.
			errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
			AMLog.logCloudMonitorDebug("ExchangeOnline::callMain()::" + resId + "::Error in data collection. Tenant=" + tenantName + "::Error - " + e.getMessage());
		}
		// A Reports.Read.All denial always affects the monitor; the message lists only the enabled
		// features that need that permission, such as usage statistics and the two mailbox tables.
		if(accessDeniedList.contains("Reports.Read.All")) {
			affectMonitorError = true; 
			List<String> tempList = new ArrayList<String>() {{
				if (collectUsageMetrics) {
					add(FormatUtil.getString("am.ms365.usagestats.access.denied"));
				}
				if(collectMailboxData){
					add(FormatUtil.getString("am.webclient.exchange.table.majormailboxes"));
				}
				if(collectInactiveUsersData){
					add(FormatUtil.getString("am.webclient.exchange.table.topinactivemailboxes"));
				}
			}};
			errorMsg.add(FormatUtil.getString("am.office365.permission.denied",new String[]{"Reports.Read.All",String.join(", ",tempList)}));
		}
		// Endpoint parsing error line numbers stored for ExchangeOnline are reported as a further
		// error whenever present.
		if(StringUtils.isNotBlank(Office365Constants.endpointsParsingErrorLineNumbers.optString("ExchangeOnline"))){
			errorMsg.add(FormatUtil.getString("am.ms365.endpoints.error.line.numbers", new String[] {Office365Constants.endpointsParsingErrorLineNumbers.optString("ExchangeOnline")}));
		}
		// Service health argument or access errors are also treated as monitor-affecting, even if
		// they came from the Graph health call rather than PowerShell.
		if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) >= 0 || errorMsg.toString().indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) >= 0) {
			affectMonitorError = true;
		}
		// With any error, code 1 carries the full message when the monitor is affected; otherwise
		// code 5 is emitted with no message. The custom_dc_error lines are written in both cases.
		if (errorMsg != null && errorMsg.length() > 0) {
			String errorMessage = FormatUtil.getString("am.data.collection.failed.prefix") + errorMsg.toString();
			if(affectMonitorError) {
				output.append(CloudUtility.getMonitorErrorMessage(1, errorMessage)).append("\n");
			}else {
				output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
			}
			output.append("custom_dc_error_code").append("=").append("error").append("\n");
			output.append("custom_dc_error_message").append("=").append(errorMessage).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
		}
		if(scriptAvailability.equals("1")) {
			output.append("script_message").append("=").append(FormatUtil.getString("am.data.collection.failed.prefix") + errorMsg.toString()).append("\n");
		}
		// script_availability is always the last line of the output.
		output.append("script_availability").append("=").append(scriptAvailability).append("\n");
		return output.toString();
	}
	/**
	 * Gathers the Graph-based scalar data: the service health overview for Exchange, response
	 * times for the configured endpoints, and, when usage metrics are enabled, five D7 usage
	 * reports.
	 */
	private String getGraphAPIData(Properties apiProps, HashMap<String, Properties> proxyChecks, Properties props,List<String> accessDeniedList,boolean collectUsageMetrics) {
		StringBuilder output = new StringBuilder();
		try {
			// The health query asks for the Exchange service overview with its issues expanded;
			// the result map supplies separate "output" and "errorMsg" entries.
			HashMap<String, String> serviceHealthData = o365Util.getServiceHealthData("Exchange Online", resId, "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id%20eq%20%27Exchange%27", proxyChecks, apiProps);
			String serviceHealthOutput=serviceHealthData.get("output");
			if (StringUtils.isNotBlank(serviceHealthOutput)) {
				output.append(serviceHealthOutput);
			}
			String serviceHealthError=serviceHealthData.get("errorMsg");
			if (StringUtils.isNotBlank(serviceHealthError)) {
				errorMsg.add(serviceHealthError);
			}
			output.append(o365Util.getResponseTimeForEndpoints("ExchangeOnline", Office365Constants.exchangeOnlineEndpoints, errorMsg));
			if(collectUsageMetrics){
				// The mailbox count report runs first; if it leaves Reports.Read.All in
				// accessDeniedList, the other four reports are skipped because they need the same
				// permission.
				String userMailboxCountDetails=o365Util.getOutputOrSetErrorFromResponse(getUserMailboxCountDetails(proxyChecks,apiProps),apiProps,"getUserMailboxCountDetails",resId,errorMsg,accessDeniedList);
				if (StringUtils.isNotBlank(userMailboxCountDetails)) {
					output.append(userMailboxCountDetails);
				}
				if(!accessDeniedList.contains("Reports.Read.All")){
					String userMailboxesCategory=o365Util.getOutputOrSetErrorFromResponse(getUserMailboxesCountForEachQuotaCategory(proxyChecks,apiProps),apiProps,"getUserMailboxesCountForEachQuotaCategory",resId,errorMsg,accessDeniedList);
					if (StringUtils.isNotBlank(userMailboxesCategory)) {
						output.append(userMailboxesCategory);
					}
					String userMailboxStorageUsed=o365Util.getOutputOrSetErrorFromResponse(getUserMailboxStorageUsed(proxyChecks,apiProps),apiProps,"getUserMailboxStorageUsed",resId,errorMsg,accessDeniedList);
					if (StringUtils.isNotBlank(userMailboxStorageUsed)) {
						output.append(userMailboxStorageUsed);
					}
					String emailActivityCounts=o365Util.getOutputOrSetErrorFromResponse(getEmailActivityCounts(proxyChecks,apiProps),apiProps,"getEmailActivityCounts",resId,errorMsg,accessDeniedList);
					if (StringUtils.isNotBlank(emailActivityCounts)) {
						output.append(emailActivityCounts);
					}
					String userCountForEmailActivity=o365Util.getOutputOrSetErrorFromResponse(getUserCountsForActivity(proxyChecks,apiProps),apiProps,"getUserCountsForActivity",resId,errorMsg,accessDeniedList);
					if (StringUtils.isNotBlank(userCountForEmailActivity)) {
						output.append(userCountForEmailActivity);
					}
				}
				// ReportCollectedDate is written even when every report was skipped or failed;
				// reportDate is then still null and is passed through returnNoDataIfApplicable.
				output.append("ReportCollectedDate").append("=").append(o365Util.returnNoDataIfApplicable(CloudUtility.convertLocalDateToMediumFormat(reportDate))).append("\n");
			}	
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
			AMLog.logCloudMonitorDebug("ExchangeOnline::callMain()::" + resId + "::Error in Graph API data collection::Error - " + e.getMessage());
		}
		return output.toString();
	}
	/**
	 * Fetches the D7 mailbox usage detail CSV once and builds the top-mailboxes table and/or the
	 * inactive-users table from it; each enabled table's start, header and end lines are written
	 * even when parsing fails, so the table is then empty.
	 */
	private String getMailBoxUsageDetails(HashMap<String, Properties> proxyChecks, boolean collectMailboxData, boolean collectInactiveUsersData, int topMailboxLimit, int inactiveMailboxLimit, Properties apiProps) {
		StringBuilder toReturn=new StringBuilder();
		String apiString="/v1.0/reports/getMailboxUsageDetail(period='D7')";
		CloudCSVUtil csvUtil=new CloudCSVUtil();
		List<String> headers=null;
		String response=null;
		// Set only when the CSV parses; both table sections check it before touching records.
		boolean csvParsed=false;
		try{
			response=CloudUtility.getResponse("graph.microsoft.com", "G", apiString, false,-1L, proxyChecks, null, false,apiProps);
			// When the debug config flag is on, the whole raw response is logged.
			if(DBUtil.getGlobalConfigValueasBoolean("am.ms365.exo.mailbox.response.debug")){
				AMLog.logCloudMonitorInfo("ExchangeOnline::getMailBoxUsageDetails()::" + resId +"::Full API response::"+response,true);
			}				
			csvUtil.initializeCSVReaderForString(new StringReader(response));
			if (csvUtil.parseCSV()) {
				csvParsed=true;
				headers=csvUtil.getHeaderList();
			} else {
				errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getMailBoxUsageDetails"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
				AMLog.logCloudMonitorDebug("ExchangeOnline::getMailBoxUsageDetails()::" + resId + "::Unable to parse CSV for Mailbox Details.");
			}
			// The top-mailboxes table runs first, and both tables use the same csvUtil records, so
			// the inactive-user filter and date sort below act on the records as this section left
			// them, including its three extra columns.
			if (collectMailboxData) {			
				toReturn.append("<--table TopMailboxesBySize starts-->").append("\n");
				toReturn.append("MailboxUsername|TotalMailboxSize|NumberOfItems|IssueWarningQuotaByte|ProhibitSendQuotaByte|ProhibitSendReceiveQuotaByte|DeletedItemCount|DeletedItemSizeByte|DeletedItemQuotaByte|HasArchive|LastLogonTime|IssueWarningQuotaUtilization|ProhibitSendReceiveQuotaUtilization|DeletedItemQuotaUtilization").append("\n");
				try {
					if (response != null && csvParsed && headers != null) {
						// Columns are found by header name, so column order in the report does not
						// matter; a missing header gives index -1.
						final int mailboxUsername = headers.indexOf("Display Name");
						final int totalMailboxSize = headers.indexOf("Storage Used (Byte)");
						final int numberOfItems = headers.indexOf("Item Count");
						final int issueWarningQuotaByte = headers.indexOf("Issue Warning Quota (Byte)");
						final int prohibitSendQuotaByte = headers.indexOf("Prohibit Send Quota (Byte)");
						final int prohibitSendReceiveQuotaByte = headers.indexOf("Prohibit Send/Receive Quota (Byte)");
						final int deletedItemCount = headers.indexOf("Deleted Item Count");
						final int deletedItemSizeByte = headers.indexOf("Deleted Item Size (Byte)");
						final int deletedItemQuotaByte = headers.indexOf("Deleted Item Quota (Byte)");
						final int hasArchive = headers.indexOf("Has Archive");
						final int lastLogonTime = headers.indexOf("Last Activity Date");
						// Utilization columns are appended after the original CSV columns
						final int issueWarningQuotaUtilization = headers.size();
						final int prohibitSendReceiveQuotaUtilization = issueWarningQuotaUtilization+1;
						final int deletedItemQuotaUtilization = issueWarningQuotaUtilization+2;
						// Replaces every record with a copy that carries three utilization cells
						// at the end, so the sort and output can address them by index.
						csvUtil.setRecords(calculateUtilizationMetrics(csvUtil.getRecords(), issueWarningQuotaUtilization, totalMailboxSize, issueWarningQuotaByte, prohibitSendReceiveQuotaByte, deletedItemSizeByte, deletedItemQuotaByte));
						String filterCondition = DBUtil.getGlobalConfigValue("am.ms365.exo.mailbox.filter.criteria");
						// Sort column defaults to the storage-used column unless the global filter
						// criteria names a utilization metric.
						final int sortAttributeIndex = getSortAtributeIndex(totalMailboxSize, filterCondition, issueWarningQuotaUtilization, prohibitSendReceiveQuotaUtilization, deletedItemQuotaUtilization);
						final Comparator<String[]> comparator = new Comparator<String[]>() {
							@Override
							public int compare(String[] array1, String[] array2) {
								String v1 = array1[sortAttributeIndex];
								String v2 = array2[sortAttributeIndex];
								if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
									return 0;
								} else if (StringUtils.isBlank(v1)) {
									return 1;
								} else if (StringUtils.isBlank(v2)) {
									return -1;
								}
								// Arguments are swapped so rows sort in descending order, largest
								// size or utilization first; blank values sort last. A value that
								// is not numeric, such as "N.D", is treated as the lowest
								// value and sorts after all numeric values.
								return Double.compare(parseSortValue(v2), parseSortValue(v1));
							}
						};
						csvUtil.sortRecords(comparator);
						// Formats each cell for output: blank cells become "N.D", byte columns
						// become megabytes (5242880 bytes gives "5.0"), and the archive flag
						// becomes Yes/No. Any other value, including the utilization percentages,
						// passes through unchanged.
						BiFunction<Integer, String, String> lambdaFunction = (index, value) -> {
							if (StringUtils.isBlank(value)) {
								value = "N.D";
							} else if (index == totalMailboxSize || index == issueWarningQuotaByte || index == prohibitSendQuotaByte || index == prohibitSendReceiveQuotaByte
									|| index == deletedItemQuotaByte || index == deletedItemSizeByte) {
								return String.valueOf(Double.parseDouble(value)/(1024*1024));
							}else if (index == hasArchive) {
								return Boolean.parseBoolean(value) ? "Yes" : "No";
							}
							return value;
						};
						// Besides the row limit, the sort column and the number taken from the
						// filter criteria are passed on together with the column indexes in output
						// order.
						String confOutput=csvUtil.getCONFFormattedRowsForMailboxData(topMailboxLimit, sortAttributeIndex, getSortAttributeValue(filterCondition), lambdaFunction, mailboxUsername,
								totalMailboxSize,numberOfItems, issueWarningQuotaByte, prohibitSendQuotaByte,
								prohibitSendReceiveQuotaByte, deletedItemCount, deletedItemSizeByte, deletedItemQuotaByte, hasArchive, lastLogonTime, issueWarningQuotaUtilization, prohibitSendReceiveQuotaUtilization, deletedItemQuotaUtilization);
						if(StringUtils.isNotBlank(confOutput)) {
							toReturn.append(confOutput);
						}
					}else{
						AMLog.logCloudMonitorDebug("ExchangeOnline::getMailBoxUsageDetails()::" + resId +"::Null response for getMailboxUsageDetail(period='D7') API.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getMailBoxUsageDetails"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
					AMLog.logCloudMonitorDebug("ExchangeOnline::getMailBoxUsageDetails()::" + resId + "::Error parsing mailbox reports::Error - "+e.getMessage());
				}
				toReturn.append("\n").append("<--table TopMailboxesBySize ends-->").append("\n");
			}
			// Builds the inactive table from the same parsed report, using only the display name
			// and last activity date columns.
			if (collectInactiveUsersData) {
				toReturn.append("<--table InactiveMailboxUsers starts-->").append("\n");
				toReturn.append("MailboxUserName|LastLogonTime|DaysSinceLoggedIn").append("\n");
				try {
					if (response != null && csvParsed && headers != null) {
						final int mailboxUsername = headers.indexOf("Display Name");
						final int lastLogonTime = headers.indexOf("Last Activity Date");
						// Rows with a blank date return false and are kept; for example, a date 45
						// days before today is before today minus 30 days, so it also returns
						// false and stays.
						Predicate<String[]> filterInactiveMailboxes = row -> {
							if(StringUtils.isBlank(row[lastLogonTime])) {
								return false;
							}
							// Dates must match Office365Constants.DATEFORMATTER; an unparsable
							// date throws, which lands in this section's catch.
							LocalDate date = LocalDate.parse(row[lastLogonTime], Office365Constants.DATEFORMATTER);
		                    // filterRowsInCSV removes the rows for which this returns true: rows
		                    // active within the last 30 days go, so this table keeps mailboxes
		                    // idle for more than 30 days and those with no activity date.
		                    if(date.isBefore(LocalDate.now().minusDays(30L))){		                    	
		                    	return false;		                    	
		                    }
		                    return true;
						};
						csvUtil.filterRowsInCSV(filterInactiveMailboxes);
						// Sorts by last activity date with the newest dates first, comparing the
						// parsed dates rather than the strings.
						final Comparator<String[]> comparator = new Comparator<String[]>() {
							@Override
							public int compare(String[] array1, String[] array2) {
								String v1 = array1[lastLogonTime];
								String v2 = array2[lastLogonTime];
								if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
									return 0;
								} else if (StringUtils.isBlank(v1)) {
									// Unlike the size comparator, blank dates sort first here; the
									// filter above keeps the rows with no activity date.
									return -1;
								} else if (StringUtils.isBlank(v2)) {
									return 1;
								}
								LocalDate date1 = LocalDate.parse(v1, Office365Constants.DATEFORMATTER);
								LocalDate date2 = LocalDate.parse(v2, Office365Constants.DATEFORMATTER);
								return date2.compareTo(date1);
							}
						};
						csvUtil.sortRecords(comparator);
						// Expands the date cell into two output cells, the date and the days since
						// then; a date 40 days ago gives "<date>|40", and a blank date gives
						// "N.D|N.D".
						BiFunction<Integer, String, String> lambdaFunction = (index, value) -> {
							if (index==6) {
								if (StringUtils.isBlank(value)) {
									value = new StringBuilder("N.D").append("|").append("N.D").toString();
								} else {
									LocalDate date = LocalDate.parse(value,Office365Constants.DATEFORMATTER);
									value = new StringBuilder(date.toString()).append("|").append(ChronoUnit.DAYS.between(date, LocalDate.now())).toString();
								}
							}
							return value;
						};
						// Writes at most inactiveMailboxLimit rows, taking the name and
						// last-activity columns.
						String confOutput=csvUtil.getCONFFormattedRowsForTabularData(inactiveMailboxLimit, lambdaFunction, mailboxUsername,lastLogonTime);
						if(StringUtils.isNotBlank(confOutput)) {
							toReturn.append(confOutput);
						}
					} else {
						AMLog.logCloudMonitorDebug("ExchangeOnline::getMailBoxUsageDetails()::" + resId +"::Null response for getMailboxUsageDetail(period='D7') API.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getMailBoxUsageDetails"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
					AMLog.logCloudMonitorDebug("ExchangeOnline::getMailBoxUsageDetails()::" + resId +"::Error parsing inactive mailbox reports::Error - "+e.getMessage()+"::Response=\n"+response);		
				}
				toReturn.append("\n").append("<--table InactiveMailboxUsers ends-->").append("\n");
			}
		} catch(Exception e){
			e.printStackTrace();
			errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getMailBoxUsageDetails"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
			AMLog.logCloudMonitorDebug("ExchangeOnline::getMailBoxUsageDetails()::" + resId +"::Error parsing mailbox reports::Error - "+e.getMessage());
		}finally {
			// The parser is closed on every path, including errors in either table section.
			csvUtil.closeCSVParser();
		}
		return toReturn.toString();
    }
	/**
	 * Returns new records, each the first headerSize cells of the original plus three utilization
	 * cells: warning quota and send/receive quota use storage used, and deleted item quota uses
	 * deleted item size.
	 */
	private List<String[]> calculateUtilizationMetrics(List<String[]> records, int headerSize, int totalMailboxSizeIndex, int issueWarningQuotaByteIndex, int prohibitSendReceiveQuotaByteIndex, int deletedItemSizeByteIndex, int deletedItemQuotaByteIndex) {
		List<String[]> modifiedRecords = new ArrayList<>();
		for (String[] eachRecord : records) {
			// Three extra columns for the utilization metrics
			String[] newRecord = new String[headerSize+3];
			String issueWarningQuotaUtilization = "N.D";
			String prohibitSendReceiveQuotaUtilization = "N.D";
			String deletedItemQuotaUtilization = "N.D";
			try {
				// If a record has fewer cells than headerSize, or a header index is -1, an
				// exception is thrown and logged; the finally block still adds the row with every
				// utilization cell at "N.D".
				System.arraycopy(eachRecord, 0, newRecord, 0, headerSize);
				issueWarningQuotaUtilization = calculateEachUtilizationMetric(newRecord[totalMailboxSizeIndex], newRecord[issueWarningQuotaByteIndex]);
				prohibitSendReceiveQuotaUtilization = calculateEachUtilizationMetric(newRecord[totalMailboxSizeIndex], newRecord[prohibitSendReceiveQuotaByteIndex]);
				deletedItemQuotaUtilization = calculateEachUtilizationMetric(newRecord[deletedItemSizeByteIndex], newRecord[deletedItemQuotaByteIndex]);
			} catch (Exception e) {
				AMLog.logCloudMonitorInfo("ExchangeOnline::calculateUtilizationMetrics()::" + resId + "::Error calculating utilization metrics::Error - " + e.getMessage());
			} finally {
				newRecord[headerSize] = issueWarningQuotaUtilization;
				newRecord[headerSize + 1] = prohibitSendReceiveQuotaUtilization;
				newRecord[headerSize + 2] = deletedItemQuotaUtilization;
				modifiedRecords.add(newRecord);
			}
		}
		return modifiedRecords;
	}
	/**
	 * Returns total divided by quota as a percentage with two decimals, for example 45 and 90 give
	 * "50.00"; a blank total or quota returns "N.D", and a non-numeric value is logged and also
	 * returns "N.D".
	 */
	private String calculateEachUtilizationMetric(String totalValueInString, String quotaValueInString) {
		String utilizationValue = "N.D";
		if (StringUtils.isNotBlank(totalValueInString)) {
			try {
				double totalValue = Double.parseDouble(totalValueInString);
				if (StringUtils.isNotBlank(quotaValueInString)) {
					double quotaValue = Double.parseDouble(quotaValueInString);
					utilizationValue = String.format("%.2f", (totalValue/quotaValue) * 100);
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorInfo("ExchangeOnline::calculateEachUtilizationMetric()::" + resId + "::Error calculating utilization metrics::Error - " + e.getMessage());
			}
		}
		return utilizationValue;
	}
	/**
	 * Only the size and utilization comparator uses this; numbers parse normally and anything else
	 * maps to negative infinity.
	 */
	private static double parseSortValue(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return Double.NEGATIVE_INFINITY;
		}
	}
	/**
	 * The first matching phrase in the filter criteria picks the sort column, checked in the order
	 * warning, prohibit mail, delete item; blank or unmatched criteria keep defaultIndex, the
	 * storage-used column.
	 */
	private int getSortAtributeIndex(int defaultIndex, String filterCondition, int issueWarningQuotaUtilization, int prohibitSendReceiveQuotaUtilization, int deletedItemQuotaUtilization) {
		int index = defaultIndex;
		if(StringUtils.isNotBlank(filterCondition)) {
			if(filterCondition.contains("Warning Quota Utilization")) {
				index = issueWarningQuotaUtilization;
			} else if(filterCondition.contains("Prohibit Mail Quota Utilization")) {
				index = prohibitSendReceiveQuotaUtilization;
			} else if(filterCondition.contains("Delete Item Quota Utilization")) {
				index = deletedItemQuotaUtilization;
			}
		}
		return index;
	}
	/**
	 * Takes the number after the first underscore in the filter criteria, so "Warning Quota
	 * Utilization_80" gives 80.0; blank criteria, a missing underscore or a non-numeric part all
	 * give 0.
	 */
	private double getSortAttributeValue(String filterCondition) {
		double value = 0;
		try {
			if(StringUtils.isNotBlank(filterCondition)) {
				value = Double.parseDouble(filterCondition.split("_")[1]);
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("ExchangeOnline::getSortAttributeValue()::" + resId + "::Error getting filter condition value::Error - " + e.getMessage());
		}
		return value;
	}
	/**
	 * Reads the D7 mailbox count report and writes total, active and inactive user mailbox counts,
	 * each defaulting to "N.D" when the report has no Total value.
	 */
	private String getUserMailboxCountDetails(HashMap<String, Properties> proxyChecks, Properties apiProps) {
		StringBuilder toReturn=new StringBuilder();
		CloudCSVUtil csvUtil=new CloudCSVUtil();
		String response=null;
		String totalUsers = "N.D";
		String activeUsers = "N.D";
		String inactiveUsers = "N.D";
		try{
			response=CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getMailboxUsageMailboxCounts(period='D7')", false,-1L, proxyChecks, null, false,apiProps);
			if(StringUtils.isNotBlank(response)){
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if(csvUtil.parseCSV()){
					// Every parsed usage report updates reportDate here, so the date printed at
					// the end reflects all reports parsed in the cycle.
					reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
					String total = csvUtil.getFirstValueForColumn("Total");
					if (StringUtils.isNotBlank(total)) {
						totalUsers = total;
						// A total of "0" forces active and inactive to 0; a blank Active makes
						// every mailbox inactive; otherwise inactive = total - active, for example
						// 120 - 85 = 35.
						if ("0".equals(totalUsers)) {
							activeUsers = "0";
							inactiveUsers = "0";
						} else {
							String active = csvUtil.getFirstValueForColumn("Active");
							if (StringUtils.isBlank(active)) {
								activeUsers = "0";
								inactiveUsers = total;
							} else {
								activeUsers = active;
								// A non-numeric total or active value throws here, before anything
								// is appended, so the catch only logs it and no count lines are
								// written.
								inactiveUsers = String.valueOf(Long.parseLong(totalUsers) - Long.parseLong(activeUsers));
							}
						}
					}
					toReturn.append("TotalUserMailboxes").append("=").append(totalUsers).append("\n");
					toReturn.append("ActiveUserMailboxes").append("=").append(activeUsers).append("\n");
					toReturn.append("InactiveUserMailboxes").append("=").append(inactiveUsers).append("\n");
				}else {
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getUserMailboxCountDetails"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
					AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxCountDetails()::" + resId + "::Unable to parse CSV response for user mailbox details.");
				}
			}else{
				AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxCountDetails()::" + resId +"::Null response for getMailboxUsageMailboxCounts API.");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxCountDetails()::" + resId +"::Error parsing getMailboxUsageMailboxCounts API::Error - "+e.getMessage());
		}finally{
			csvUtil.closeCSVParser();
		}
		return toReturn.toString();
	}
	/**
	 * Reads the D7 quota status report; the map pairs each CSV column name with the output key it
	 * is written under.
	 */
	private String getUserMailboxesCountForEachQuotaCategory(HashMap<String, Properties> proxyChecks, Properties apiProps) {
		StringBuilder toReturn=new StringBuilder();
		CloudCSVUtil csvUtil=new CloudCSVUtil();
		String response=null;
		try{
			response=CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getMailboxUsageQuotaStatusMailboxCounts(period='D7')", false,-1L, proxyChecks, null, false,apiProps);
			if(StringUtils.isNotBlank(response)){
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if(csvUtil.parseCSV()){
					final HashMap<String, String> metricsMap = new HashMap<String, String>() {{
						put("Under Limit","UserMailboxesUnderLimit");
						put("Warning Issued", "UserMailboxesWarningIssued");
						put("Send Prohibited","UserMailboxesSendProhibited");
						put("Send/Receive Prohibited", "UserMailboxesSendReceiveProhibited");
						put("Indeterminate","UserMailboxesIndeterminate");
					}};
					String output=o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil,metricsMap);
					if(StringUtils.isNotBlank(output)){
						toReturn.append(output);
					}
					// The date is taken after the metrics are formatted; a failure anywhere in
					// this block is only logged, not added to errorMsg.
					reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
				}else {
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getUserMailboxesCountForEachQuotaCategory"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
					AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxesCountForEachQuotaCategory()::" + resId + "::Unable to parse CSV response for user mailbox count for each quota category details.");
				}
			}else{
				AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxesCountForEachQuotaCategory()::" + resId +"::Null response for getMailboxUsageQuotaStatusMailboxCounts API.");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxesCountForEachQuotaCategory()::" + resId +"::Error parsing getMailboxUsageQuotaStatusMailboxCounts API::Error - "+e.getMessage()+"::Response=\n"+response);
		}finally{
			csvUtil.closeCSVParser();
		}
		return toReturn.toString();
	}
	/**
	 * Reads the D7 storage report and writes only the storage-used column, as
	 * StorageUsedBytesUserMailbox.
	 */
	private String getUserMailboxStorageUsed(HashMap<String, Properties> proxyChecks, Properties apiProps) {
		StringBuilder toReturn=new StringBuilder();
		CloudCSVUtil csvUtil=new CloudCSVUtil();
		String response=null;
		try{
			response=CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getMailboxUsageStorage(period='D7')", false,-1L, proxyChecks, null, false,apiProps);
			if(StringUtils.isNotBlank(response)){
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if(csvUtil.parseCSV()){
					final HashMap<String, String> metricsMap = new HashMap<String, String>() {{
						put("Storage Used (Byte)","StorageUsedBytesUserMailbox");
					}};
					String output=o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil,metricsMap);
					if(StringUtils.isNotBlank(output)){
						toReturn.append(output);
					}
					reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
				}else {
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getUserMailboxStorageUsed"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
					AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxStorageUsed()::" + resId + "::Unable to parse CSV response for mailbox storage used.");
				}
			}else{
				AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxStorageUsed()::" + resId +"::Null response for getMailboxUsageStorage API.");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("ExchangeOnline::getUserMailboxStorageUsed()::" + resId +"::Error parsing getMailboxUsageStorage API::Error - "+e.getMessage()+"::Response=\n"+response);
		}finally{
			csvUtil.closeCSVParser();
		}
		return toReturn.toString();
	}
	/**
	 * Reads the D7 email activity report and maps the send, receive and read columns to the
	 * tenant-wide activity count keys.
	 */
	private String getEmailActivityCounts(HashMap<String, Properties> proxyChecks, Properties apiProps) {
		StringBuilder toReturn=new StringBuilder();
		CloudCSVUtil csvUtil=new CloudCSVUtil();
		String response=null;
		try{
			response=CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getEmailActivityCounts(period='D7')", false,-1L, proxyChecks, null, false,apiProps);
			if(StringUtils.isNotBlank(response)){
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if(csvUtil.parseCSV()){
					final HashMap<String, String> metricsMap = new HashMap<String, String>() {{
						put("Send","ActivitySentCount");
						put("Receive","ActivityReceiveCount");
						put("Read","ActivityReadCount");
					}};
					String output=o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil,metricsMap);
					if(StringUtils.isNotBlank(output)){
						toReturn.append(output);
					}
					reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
				}else {
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getEmailActivityCounts"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
					AMLog.logCloudMonitorDebug("ExchangeOnline::getEmailActivityCounts()::" + resId + "::Unable to parse CSV response for email activity counts.");
				}
			}else{
				AMLog.logCloudMonitorDebug("ExchangeOnline::getEmailActivityCounts()::" + resId +"::Null response for getEmailActivityCounts API.");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("ExchangeOnline::getEmailActivityCounts()::" + resId +"::Error parsing getEmailActivityCounts API::Error - "+e.getMessage()+"::Response=\n"+response);
		}finally{
			csvUtil.closeCSVParser();
		}
		return toReturn.toString();
	}
	/**
	 * Reads the D7 email activity user-count report; it uses the same column names as the activity
	 * counts but writes them under the per-user count keys.
	 */
	private String getUserCountsForActivity(HashMap<String, Properties> proxyChecks, Properties apiProps) {
		StringBuilder toReturn=new StringBuilder();
		CloudCSVUtil csvUtil=new CloudCSVUtil();
		String response=null;
		try{
			response=CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getEmailActivityUserCounts(period='D7')", false,-1L, proxyChecks, null, false,apiProps);
			if(StringUtils.isNotBlank(response)){
				csvUtil.initializeCSVReaderForString(new StringReader(response));
				if(csvUtil.parseCSV()){
					final HashMap<String, String> metricsMap = new HashMap<String, String>() {{
						put("Send","UserSentCount");
						put("Receive","UserReceiveCount");
						put("Read","UserReadCount");
					}};
					String output=o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil,metricsMap);
					if(StringUtils.isNotBlank(output)){
						toReturn.append(output);
					}
					reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
				}else {
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[]{Office365Util.methodAndUIGroups.get("getUserCountsForActivity"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
					AMLog.logCloudMonitorDebug("ExchangeOnline::getUserCountsForActivity()::" + resId + "::Unable to parse CSV response for user counts for activity.");
				}
				}else{
					AMLog.logCloudMonitorDebug("ExchangeOnline::getUserCountsForActivity()::" + resId +"::Null response for getEmailActivityUserCounts API.");
				}
			}catch(Exception e){
				e.printStackTrace();
			AMLog.logCloudMonitorDebug("ExchangeOnline::getUserCountsForActivity()::" + resId +"::Error parsing getEmailActivityUserCounts API::Error - "+e.getMessage()+"::Response=\n"+response);
		}finally{
			csvUtil.closeCSVParser();
		}
		return toReturn.toString();
	}
}
