/*
 * Shared AWS helpers for monitor data collection: a per-instance sliding time window, region
 * selection for the configured account type checked against EC2 DescribeRegions, and credential
 * checks through STS GetCallerIdentity or AssumeRole. Monitor settings travel in a Properties
 * object. validateAndSetMonitorArguments normalizes it in place before CheckAuthentication checks
 * credentials. The role-based check writes temporary keys back into it, so the Properties overload
 * of getResponseForAPI can sign later calls with them. Every API call here goes through a
 * getResponseForAPI overload, which sets credentials and region before sending and returns an
 * empty Properties on failure. The remaining static helpers parse ARNs and dates, fill request
 * placeholders and aggregate tabular metric rows, where "N.D" marks a missing value.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonFrameworkConstants;
import com.calvodex.appmanager.amazon.constants.STSAssumeRoleConstants;
import com.calvodex.appmanager.amazon.constants.STSGetCallerIdentityConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class will have some general utilities that are required for AWS
 */
public class AWSUtil {

	/**
	 * Localized texts resolved by message key once, at class load. parseErrorMessage compares a
	 * response's whole "error" text against them exactly; a match adds the request host and a
	 * proxy hint to the message and flags the response as a host error.
	 */
	private static final Set<String> HOST_ERRORS = new HashSet<>();

	static {
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5000"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5401"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5102"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5101"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5305"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5311"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5318"));
	}

	/**
	 * Start of the last window handed out by getStartTime. getTime compares against it to tell
	 * whether a window was already consumed. It is per instance, and getInstance creates a fresh
	 * object, so separate callers never share a window.
	 */
	private Date startTime = null;

	/**
	 * End of the current window. It stays null until the first getEndTime or getStartTime call and
	 * is then only replaced by getTime.
	 */
	private Date endTime = null;

	/**
	 * Window width, 600000 ms (ten minutes) unless setOffSet changes it. getStartTime subtracts it
	 * from endTime, and getTime uses it to recognise a window that was already consumed.
	 */
	private long offsetInMilliseconds = 600000L;

	/**
	 * Calling this after getStartTime moves the end to the current time, because getTime then
	 * finds endTime minus the offset equal to startTime. Callers that want one consistent window
	 * should call getEndTime first and then getStartTime.
	 */
	public Date getEndTime() {
		getTime();
		return endTime;
	}

	/**
	 * Always derives the start from the current endTime, so the window is exactly
	 * offsetInMilliseconds wide. It also records the start, which makes the next getEndTime call
	 * advance the window.
	 */
	public Date getStartTime() {
		getTime();
		startTime = new Date(endTime.getTime() - offsetInMilliseconds);
		return startTime;
	}

	/**
	 * Changing the offset after a window was taken breaks the equality test in getTime. The next
	 * getEndTime then keeps the old end instead of advancing it.
	 */
	public void setOffSet(long offset) {
		this.offsetInMilliseconds = offset;
	}

	/**
	 * First call: endTime becomes now. Later calls: endTime advances to now only when endTime
	 * minus the offset equals startTime. For example, with end E and offset 600000, a getStartTime
	 * call sets startTime to E-600000, so the next call moves end to now. Otherwise, for example
	 * after two getEndTime calls in a row, end stays at E.
	 */
	private void getTime() {
		if (endTime == null) {
			endTime = new Date();
		} else {
			Date temp = new Date(endTime.getTime() - offsetInMilliseconds);
			if (temp.equals(startTime)) {
				endTime = new Date();
			}
		}
	}

	/**
	 * Loads the stored monitor arguments of this resource under the "Amazon" type and applies the
	 * same selection as the Properties overload.
	 */
	public String[] getAccountBasedRegions(String amazonResourceId) {

		Properties props = NewMonitorUtil.getArgsasProps("Amazon", amazonResourceId);
		return getAccountBasedRegions(props);
	}

	/**
	 * Picks the region list for the account type: the explicit comma list if one is configured,
	 * otherwise the full constant list for that type. It then narrows that list through
	 * getValidRegions. Any exception is logged and leaves regions null.
	 */
	public String[] getAccountBasedRegions(Properties props) {
		String[] regions = null;

		try {
			String accountType = props.getProperty("AccountType");

			// Account type matching is case-insensitive here, unlike getAllRegionsForAccountType.
			if ("AwsChina".equalsIgnoreCase(accountType)) {
				String regionsString = props.getProperty("ChinaRegions");
				if (regionsString == null || regionsString.isEmpty()) {
					regions = AmazonResourcesConstants.chinaRegions;
				} else {
					// Only the whole string is trimmed, so "a, b" yields "a" and " b". A token
					// with a leading space never matches a subscribed region in getValidRegions.
					regions = regionsString.trim().split(",");
				}
			}

			else if ("AwsGlobal".equalsIgnoreCase(accountType)) {
				String regionsString = props.getProperty("GlobalRegions");
				// For global accounts, "All-Regions" (exact case) also selects the full list, in
				// addition to a missing or empty value.
				if (regionsString == null || regionsString.isEmpty() || "All-Regions".equals(regionsString)) {
					regions = AmazonResourcesConstants.globalRegions;
				} else {
					regions = regionsString.trim().split(",");
				}
			} else if ("AwsGovCloud".equalsIgnoreCase(accountType)) {
				String regionsString = props.getProperty("AWSGovCloudRegions");
				if (regionsString == null || regionsString.isEmpty()) {
					regions = AmazonResourcesConstants.awsGovCloudRegions;
				} else {
					regions = regionsString.trim().split(",");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getAccountBasedRegions()::Error getting account-based regions. Error - " + e.getMessage(), e);
		}

		// With an unknown or missing AccountType, regions stays null. getValidRegions then returns
		// null too: either the API fails and the null is passed back, or Arrays.asList(null)
		// throws inside the try and the null is still returned.
		String[] validRegions = getValidRegions(props, regions);
		return validRegions;
	}

	/**
	 * Method to validate the regions selected in the monitor configuration with the regions subscribed in the AWS account.
	 * Returns only the chosen regions that are subscribed in the AWS account. If the subscribed regions cannot be
	 * fetched, the chosen regions are returned unchanged.
	 */
	private String[] getValidRegions(Properties props, String[] chosenRegions) {

		// This key is read only for the log message below.
		String resourceId = props.getProperty("resourceId");
		try {
			// A TreeMap keeps the query parameters in key order (Action before Version) when
			// APIRequests consumes them.
			SortedMap<String, String> queryParameters = new TreeMap<>();
			queryParameters.put("Action", "DescribeRegions");
			queryParameters.put("Version", "2016-11-15");
			APIRequests describeRegionsRequest = new APIRequests("ec2", "GET", "/", null, queryParameters, "/");

			// Uses the account type's default region and the monitor's credentials. The Properties
			// overload switches to the Temp* keys when role-based authentication is enabled.
			Properties apiResponse = getResponseForAPI(describeRegionsRequest, getDefaultRegion(props), props);

			if (apiResponse != null && apiResponse.containsKey("response")) {
				String responseXml = apiResponse.getProperty("response");
				Document xmlDoc = APIRequests.getResponseAsXML(responseXml);
				NodeList regionNodes = xmlDoc.getElementsByTagName("regionName");

				// A response without any regionName element is treated like a failed call, and the
				// configured list is returned unchanged.
				if (regionNodes != null && regionNodes.getLength() != 0) {

					// Lookups go through a set, so duplicate configured regions collapse. The
					// result follows the order of the API response, not the configured order.
					Set<String> chosenRegionSet = new HashSet<>(Arrays.asList(chosenRegions));
					List<String> subscribedRegions = new ArrayList<>();
					for (int i = 0; i < regionNodes.getLength(); i++) {
						String region = regionNodes.item(i).getTextContent();

						// Matching is exact and case-sensitive. With configured "a,b" and
						// subscribed "b,c", the result is ["b"].
						if (region != null && !region.trim().isEmpty() && chosenRegionSet.contains(region)) {
							subscribedRegions.add(region);
						}
					}
					// This can be an empty array when none of the configured regions is
					// subscribed; there is no fallback to the configured list in that case.
					return subscribedRegions.toArray(new String[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getValidRegions()::ResID:" + resourceId + "::Error fetching subscribed regions. Error - " + e.getMessage());
		}

		// Reached on an exception or when the response lacks usable region data.
		return chosenRegions;
	}

	/**
	 * Returns all regions available for the specified AWS account type.
	 * If no account type is provided or it does not match predefined types, defaults to global regions.
	 *
	 * @param accountType AWS account type (e.g., AwsGovCloud, AwsChina)
	 * @return List of available AWS regions as {@code String[]}
	 */
	public static String[] getAllRegionsForAccountType(String accountType) {
		// Exact, case-sensitive comparison. "awschina" falls through to the global list here,
		// while getDefaultRegion would accept it.
		if ("AwsGovCloud".equals(accountType)) {
			return AmazonResourcesConstants.awsGovCloudRegions;
		} else if ("AwsChina".equals(accountType)) {
			return AmazonResourcesConstants.chinaRegions;
		} else {
			return AmazonResourcesConstants.globalRegions;
		}
	}

	/**
	 * Null props make getProperty throw inside the try, which logs the exception and falls back to
	 * the global default.
	 */
	public static String getDefaultRegion(Properties props) {
		try {
			String accountType = props.getProperty("AccountType");
			if ("AwsChina".equalsIgnoreCase(accountType)) {
				return AmazonResourcesConstants.defaultChinaRegion;
			} else if ("AwsGovCloud".equalsIgnoreCase(accountType)) {
				return AmazonResourcesConstants.defaultGovCloudRegion;
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AWSUtil::getDefaultRegion()::Error getting default region. Error - " + e.getMessage(), e);
			e.printStackTrace();
		}
		return AmazonResourcesConstants.defaultGlobalRegion;

	}

	public static String getAWSRegionName(String regionCode) {
		// Unknown codes pass through unchanged, so callers always get a displayable string unless
		// regionCode itself is null.
		return AmazonResourcesConstants.regionWiseCodeAndNames.get(regionCode) != null ? AmazonResourcesConstants.regionWiseCodeAndNames.get(regionCode) : regionCode;
	}

	/**
	 * To get instance of AWSUtil instance
	 * 
	 * @return instance
	 */
	public static AWSUtil getInstance() {
		// Each call returns a new object, so the time-window fields are never shared between
		// callers.
		return new AWSUtil();
	}

	/**
	 * Only a Boolean true stored under the component key in the nested "DCComponents" Properties
	 * enables collection. A missing key unboxes null and throws, and a String value fails the
	 * cast. Both are caught and yield false.
	 */
	public static boolean isDcComponentEnabled(Properties props, String dcComponent, int resourceId) {
		boolean isDccEnabled = false;

		try {
			Properties dcComponents = (Properties) props.get("DCComponents");

			// The short-circuit keeps the cast and unboxing away from a missing DCComponents
			// entry.
			if (dcComponents != null && (boolean) dcComponents.get(dcComponent)) {
				AMLog.logCloudMonitorInfo("AmazonMonitor::" + dcComponent + "[" + resourceId + "]: DataCollection initiated for " + dcComponent);
				isDccEnabled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::" + dcComponent + "[" + resourceId + "]::Error in DCC validation. Error - " + e.getMessage());
		}

		return isDccEnabled;
	}

	/**
	 * Checks if the given DC component is present in the DCComponents list of the monitor properties.
	 *
	 * @param props      Monitor properties containing DCC information
	 * @param dcComponent Name of the DCC component to check
	 * @param resourceId  Resource ID for logging
	 * @return true if the DCC component is present, false otherwise
	 */
	public static boolean isDcComponent(Properties props, String dcComponent, int resourceId) {
		boolean isDccComponent = false;
		try {
			Properties dcComponents = (Properties) props.get("DCComponents");
			// Any non-null value counts as present, including Boolean.FALSE, unlike
			// isDcComponentEnabled, which needs the value to be true.
			if (dcComponents != null && dcComponents.get(dcComponent) != null) {
				isDccComponent = true;
				AMLog.logCloudMonitorDebug("AmazonMonitor::" + dcComponent + "[" + resourceId + "]: DCC component is present in the DCC list.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::" + dcComponent + "[" + resourceId + "]::Error in DCC presence check. Error - " + e.getMessage());
		}
		return isDccComponent;
	}

	public static <T> Collection<T> nullSafe(Collection<T> c) {
		// The substitute empty list is immutable, so callers must only iterate the result.
		return c == null ? Collections.emptyList() : c;
	}

	/**
	 * Converts the Map argument received to a format which can be put into a conf file i.e. it breaks the entries like this
	 * <br>
	 * key=value
	 */
	public StringBuilder parseAndConvertToConfFormat(Map<String, Double> outputMap) {
		// One line per entry in the map's iteration order; {"cpu"=12.5} gives "cpu=12.5\n". A null
		// value is written as "null", and an empty or null map gives an empty builder.
		StringBuilder toReturn = new StringBuilder();
		if (outputMap != null && !outputMap.isEmpty()) {
			for (Map.Entry<String, Double> entry : outputMap.entrySet()) {
				toReturn.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
			}
		}
		return toReturn;
	}

	public Properties CheckAuthentication(Properties props) {

		// EKS cluster properties without "DCStartTime" are handed off entirely to AmazonEKSUtil,
		// skipping all checks below.
		if (props.containsKey("EKSClusterName") && !props.containsKey("DCStartTime")) {
			return AmazonEKSUtil.checkAuthentication(props);
		}
		Properties authResult = new Properties();
		String authentication = "failed";
		try {
			// Both keys are read before validateAndSetMonitorArguments runs; that call blanks them
			// in props for role-based mode, but these locals keep the values as read here.
			String accessKey = props.getProperty("accessKey");
			String secretAccessKey = props.getProperty("Password");

			// Normalizes props in place (services, account type, regions, auth type, discovery and
			// advanced settings). It writes to authResult only when the name filter regex is
			// invalid.
			validateAndSetMonitorArguments(props, authResult); // sanity check on input args
			// An invalid name filter stops the check before any AWS call is made.
			if (!authResult.isEmpty() && authResult.getProperty("error") != null) {
				authResult.setProperty("authentication", authentication);
				return authResult;
			}

			// Role-based mode needs AuthenticationType "role-based", a global account and a
			// non-blank IAMRoleARN. Otherwise the access key pair must be present.
			if (isRoleBasedAuthEnabled(props)) {
				// Role-based authentication mode - check validity using temporary credentials obtained from AssumeRole
				authentication = checkRoleBasedAuthentication(authResult, props);
			} else {
				// Normal access keys mode - check validity using GetCallerIdentity
				if (StringUtils.isNoneBlank(accessKey, secretAccessKey)) {
					// Also stores the returned account ID in props under "AwsAccountId".
					authentication = checkSTSGetCallerIdentity(authResult, props, accessKey, secretAccessKey);
				} else {
					authResult.setProperty("error", FormatUtil.getString("am.error.invalid.monitor.arguments"));
					AMLog.logCloudMonitorDebug("AmazonMainDataCollector::CheckAuthentication()::Invalid Input arguments. AccessKey=" + accessKey);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.exception"));
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::CheckAuthentication()::Error while retrieving AWS Account ID. Exception=" + e.getMessage());
		}
		// Without a resource id, outside the testing flow, a non-blank error is wrapped in the
		// context message of the "am.amazon.add.monitor.context" key. Note the lowercase
		// "resourceid" key, which differs from "resourceId" read in getValidRegions.
		if (StringUtils.isBlank(props.getProperty("resourceid")) && authResult.containsKey("error") && !props.containsKey("Testing_RESOURCETYPE")) {
			String errorMessage = authResult.getProperty("error");
			if (StringUtils.isNotBlank(errorMessage)) {
				authResult.setProperty("error", FormatUtil.getString("am.amazon.add.monitor.context", new String[] { errorMessage }));
			}
		}
		// "authentication" is always set, to "passed" or "failed"; "error" is present only when a
		// step recorded one.
		authResult.setProperty("authentication", authentication);
		return authResult;
	}

	/**
	 * Check if role-based authentication is enabled for this monitor.
	 * Role-based authentication is enabled when:
	 * - AuthenticationType is "role-based"
	 * - AccountType is "AwsGlobal" (only supported for Global account type)
	 * - IAMRoleARN is provided
	 *
	 * @param props Monitor properties
	 * @return true if role-based authentication is enabled, false otherwise
	 */
	public static boolean isRoleBasedAuthEnabled(Properties props) {
		// getResponseForAPI(Properties) uses this same test to choose the Temp* keys, so changing
		// it changes which credentials sign every such call.
		return "role-based".equalsIgnoreCase(props.getProperty("AuthenticationType"))
				&& "AwsGlobal".equalsIgnoreCase(props.getProperty("AccountType"))
				&& StringUtils.isNotBlank(props.getProperty("IAMRoleARN"));
	}

	/**
	 * Check role-based authentication by calling STS AssumeRole API.
	 * This verifies that the IAM role ARN and External ID are correctly configured.
	 *
	 * @param authResult Properties object to store error message if authentication fails
	 * @param props      Monitor properties containing IAMRoleARN and ExternalID
	 * @return authentication status ("passed" or "failed")
	 */
	private String checkRoleBasedAuthentication(Properties authResult, Properties props) {
		// Returns "passed" only after valid temporary credentials were obtained, either from the
		// cache or through AssumeRole.
		String authentication = "failed";
		try {
			String resourceId = null;
			// In the testing and edit flows resourceId stays null, which forces a fresh AssumeRole
			// and bypasses the credential cache in both directions.
			if (!props.containsKey("Testing_RESOURCETYPE") && !props.containsKey("FromEditMonitor")) {
				// A parent resource id takes precedence, so child monitors share the parent's
				// cached credentials.
				resourceId = props.containsKey("PARENTRESID") ? props.getProperty("PARENTRESID") : props.getProperty("resourceid");
			}
			AmazonCredentialUtil.AWSTempCredentials tempCredentials;
			// The cache is consulted only with a resource id; a cache hit skips both AssumeRole
			// calls.
			if (StringUtils.isNotBlank(resourceId) && AmazonCredentialUtil.getTempCredentials(resourceId) != null) {
				tempCredentials = AmazonCredentialUtil.getTempCredentials(resourceId);
			} else {
				String roleARN = props.getProperty("IAMRoleARN");
				String externalId = props.getProperty("ExternalID");
				String accountID = props.getProperty("AwsAccountId");
				// Generate session name for CloudTrail tracking
				String sessionName = getSessionNameForAssumeRole(accountID);
				// First proves that the role's trust policy rejects calls without an External ID;
				// only then does it assume the role with the configured External ID.
				if (!externalIDConfiguredForRole(authResult, props, roleARN, sessionName)) {
					return authentication;
				}
				tempCredentials = getTempCredentialsForMonitoring(authResult, props, roleARN, sessionName, externalId, resourceId);
			}
			// Both the cached and the freshly obtained credentials go through the same validity
			// check; a failure leaves "failed" and only logs.
			if (STSAssumeRoleConstants.isValidTemporaryCredentials(tempCredentials)) {
				// Cache the temporary credentials and store them in props for the subsequent API calls
				if (StringUtils.isNotBlank(resourceId)) {
					// Caches per resource id so later collections can reuse the credentials
					// without calling AssumeRole.
					AmazonCredentialUtil.putTempCredentials(resourceId, tempCredentials);
				}
				String tempAccessKey = tempCredentials.getAccessKey();
				String tempSecretKey = tempCredentials.getSecretKey();
				String tempSessionToken = tempCredentials.getSessionToken();
				String tempExpiration = tempCredentials.getExpirationTime();
				// These Temp* keys are what getResponseForAPI(Properties) signs with in role-based
				// mode, so they must be set before any later API call that uses props.
				props.setProperty("TempAccessKey", tempAccessKey);
				props.setProperty("TempSecretKey", tempSecretKey);
				props.setProperty("TempSessionToken", tempSessionToken);
				props.setProperty("TempExpiration", tempExpiration);

				// GetCallerIdentity runs only when there is no resource id or no known account ID;
				// it fills "AwsAccountId". Otherwise the credentials alone count as proof and no
				// extra call is made.
				if (StringUtils.isBlank(resourceId) || StringUtils.isBlank(props.getProperty("AwsAccountId"))) {
					authentication = checkSTSGetCallerIdentityWithTempCredentials(authResult, props);
				} else {
					authentication = "passed";
				}
			} else {
				AMLog.logCloudMonitorDebug("AWSUtil::checkRoleBasedAuthentication()::Invalid temporary credentials obtained from AssumeRole. RoleARN=" + props.getProperty("IAMRoleARN"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.exception"));
			AMLog.logCloudMonitorDebug("AWSUtil::checkRoleBasedAuthentication()::Error in role-based authentication. Exception=" + e.getMessage());
		}
		return authentication;
	}

	/**
	 * Generate a session name for AssumeRole API call based on AWS Account ID and current date/time.
	 * This session name can be used for CloudTrail logging and tracking.
	 *
	 * @param accountID The AWS Account ID
	 * @return Session name in format: ME_APM_AWS_SESSION_<AccountID>_<YYYYMMDD_HHMMSS>
	 */
	private String getSessionNameForAssumeRole(String accountID) {
		// A fixed prefix, the account ID (empty when blank, which leaves two underscores in a row)
		// and the local time as yyyyMMdd_HHmmss. A new value per second makes sessions
		// distinguishable.
		return "ME_APM_AWS_SESSION_" +
				(StringUtils.isNotBlank(accountID) ? accountID : "") + "_" +
				new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	/**
	 * Check if External ID is configured in AWS IAM trust policy.
	 * If error contains "is not authorized to perform: sts:AssumeRole", the error is a success error for this case.
	 *
	 * @param authResult Properties object to store error message if authentication fails
	 * @param props      Monitor properties containing IAMRoleARN and ExternalID
	 * @param roleARN    The IAM role ARN
	 * @param sessionName The session name for CloudTrail tracking
	 * @return true if External ID is configured, false otherwise
	 */
	private boolean externalIDConfiguredForRole(Properties authResult, Properties props, String roleARN, String sessionName) {
		// Call AssumeRole API without an External ID using the base credentials
		APIRequests apiRequest = new STSAssumeRoleConstants().getAPIRequestObject(roleARN, sessionName, null, 3600);
		// Base credentials for the AssumeRole call come from AmazonCredentialUtil and may be
		// absent; authResult is passed along to it.
		AmazonCredentialUtil.AWSCredentials credentials = AmazonCredentialUtil.getAPMAWSCredentials(authResult);
		if(credentials != null) {
			Properties apiResponse = getResponseForAPI(apiRequest, getDefaultRegion(props), credentials.accessKey, credentials.secretKey);
			// The request deliberately carries no External ID. Success means the role can be
			// assumed without one, which is rejected as a configuration error.
			if (apiResponse.containsKey("response")) {
				// If the call succeeds without an External ID, the role's trust policy does not require one
				authResult.setProperty("error", FormatUtil.getString("am.aws.external.id.not.configured"));
				AMLog.logCloudMonitorDebug("AWSUtil::externalIDConfiguredForRole()::External ID not configured for IAM Role. RoleARN=" + roleARN);
				return false;
			}
			String errorCode = apiResponse.getProperty("Code"); //No I18N
			String errorMessage = apiResponse.getProperty("Message"); //No I18N
			// Only AccessDenied with this exact phrase (case-insensitive) proves that an External
			// ID is required; the code and the message must both match.
			if ("AccessDenied".equalsIgnoreCase(errorCode) && StringUtils.containsIgnoreCase(errorMessage, "is not authorized to perform: sts:AssumeRole")) { //No I18N
				// This is the expected error when the role requires an External ID
				AMLog.logCloudMonitorDebug("AWSUtil::externalIDConfiguredForRole()::External ID is properly configured for IAM Role. RoleARN=" + roleARN + "::ErrorCode=" + errorCode + "::Message=" + errorMessage);
				return true;
			} else {
				// Generic error - parse and display
				String parsedError = parseErrorMessage(apiResponse);
				if (StringUtils.isNotBlank(parsedError)) {
					authResult.setProperty("error", parsedError);
				} else {
					authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.assume.role.fail"));
				}
				AMLog.logCloudMonitorDebug("AWSUtil::externalIDConfiguredForRole()::AssumeRole failed with error. RoleARN=" + roleARN + "::Code=" + errorCode + "::Message=" + errorMessage);
				return false;
			}
		}else if (!authResult.containsKey("error")) {
			authResult.setProperty("error", FormatUtil.getString("am.aws.role.based.creator.cred.error", new String[] { FormatUtil.getString("am.aws.role.based.null.credentials") }));
			AMLog.logCloudMonitorDebug("AWSUtil::externalIDConfiguredForRole()::Unable to retrieve AWS credentials for making API call to validate External ID configuration for IAM Role. RoleARN=" + roleARN);
			return false;
		}
		return false;
	}

	/**
	 * Get temporary credentials using AssumeRole API and validate them.
	 *
	 * @param authResult Properties object to store error message if authentication fails
	 * @param props      Monitor properties containing IAMRoleARN and ExternalID
	 * @param roleARN    The IAM role ARN
	 * @param sessionName The session name for CloudTrail tracking
	 * @param externalId The external ID for the IAM role
	 * @param resourceId The resource ID for the monitor
	 * @return AWSTempCredentials if successful, null otherwise
	 */
	private AmazonCredentialUtil.AWSTempCredentials getTempCredentialsForMonitoring(Properties authResult, Properties props, String roleARN, String sessionName, String externalId, String resourceId) {
		AmazonCredentialUtil.AWSTempCredentials tempCredentials = null;
		try {
			// This time the configured External ID and a duration from AmazonResourcesConstants
			// are sent.
			APIRequests apiRequest = new STSAssumeRoleConstants().getAPIRequestObject(roleARN, sessionName, externalId, AmazonResourcesConstants.AWS_ASSUME_ROLE_DURATION_SECONDS);
			AmazonCredentialUtil.AWSCredentials credentials = AmazonCredentialUtil.getAPMAWSCredentials(authResult);
			if(credentials != null) {
				Properties apiResponse = getResponseForAPI(apiRequest, getDefaultRegion(props), credentials.accessKey, credentials.secretKey);
				if (apiResponse.containsKey("response")) {
					tempCredentials = STSAssumeRoleConstants.getTemporaryCredentialsFromResponse(apiResponse);
					// Logs the access key only partially: with a 20-character key, the first 5 and
					// the last 5 characters appear around "*****". Keys shorter than 16 characters
					// are treated as invalid for logging.
					if (tempCredentials != null && StringUtils.isNotBlank(tempCredentials.getAccessKey()) && tempCredentials.getAccessKey().length() >= 16) {
						AMLog.logCloudMonitorInfo("AWSUtil::getTempCredentialsForMonitoring()::" + resourceId + "::Successfully obtained temporary credentials from AssumeRole. RoleARN=" + roleARN + "::AccessKeyID=" + tempCredentials.getAccessKey().substring(0, 5) + "*****" + tempCredentials.getAccessKey().substring(15));
					} else {
						AMLog.logCloudMonitorInfo("AWSUtil::getTempCredentialsForMonitoring()::" + resourceId + "::AssumeRole API response parsing failed or invalid temporary credentials obtained. RoleARN=" + roleARN);
					}
				} else {
					// A failed call records an error only when parseErrorMessage yields text, and
					// the method returns null.
					String error = parseErrorMessage(apiResponse);
					if (StringUtils.isNotBlank(error)) {
						authResult.setProperty("error", error);
					}
					AMLog.logCloudMonitorDebug("AWSUtil::getTempCredentialsForMonitoring()::AssumeRole API failed. RoleARN=" + roleARN + "::Error=" + error);
				}
			} else if (!authResult.containsKey("error")) {
				authResult.setProperty("error", FormatUtil.getString("am.aws.role.based.creator.cred.error", new String[] { FormatUtil.getString("am.aws.role.based.null.credentials") }));
				AMLog.logCloudMonitorDebug("AWSUtil::getTempCredentialsForMonitoring()::"+resourceId+"::Unable to retrieve AWS credentials for making API call to assume role and get temporary credentials. RoleARN=" + roleARN);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields null credentials and replaces an earlier error with the
			// exception message key.
			authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.assume.role.exception"));
			AMLog.logCloudMonitorDebug("AWSUtil::getTempCredentialsForMonitoring()::"+resourceId+"::Exception in AssumeRole. Exception=" + e.getMessage());
		}
		return tempCredentials;
	}

	/**
	 * Verify role-based authentication using temporary credentials by calling GetCallerIdentity.
	 * This verifies that the temporary credentials returned by AssumeRole are valid.
	 *
	 * @param authResult Properties object to store error message if authentication fails
	 * @param props      Monitor properties containing TempAccessKey, TempSecretKey, TempSessionToken
	 * @return authentication status ("passed" or "failed")
	 */
	private String checkSTSGetCallerIdentityWithTempCredentials(Properties authResult, Properties props) {
		String authentication = "failed";
		try {
			// Uses the AssumeRole variant of the request. The Properties overload of
			// getResponseForAPI picks up the Temp* keys and the session token set just before.
			APIRequests apiRequest = new STSGetCallerIdentityConstants().getAPIRequestObjectForAssumeRole();
			// Use temporary credentials for GetCallerIdentity validation
			Properties apiResponse = getResponseForAPI(apiRequest, getDefaultRegion(props), props);
			if (apiResponse.containsKey("response")) {
				String accountId = STSGetCallerIdentityConstants.getAccountIDFromResponse(apiResponse);
				if (StringUtils.isNotBlank(accountId)) {
					authentication = "passed";
					// Store account ID in props for later use
					props.setProperty("AwsAccountId", accountId);
					AMLog.logCloudMonitorInfo("AWSUtil::checkSTSGetCallerIdentityWithTempCredentials()::Role-based authentication successful. AccountID=" + accountId);
				} else {
					authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.fail"));
					AMLog.logCloudMonitorDebug("AWSUtil::checkSTSGetCallerIdentityWithTempCredentials()::Unable to retrieve Account ID from temporary credentials.");
				}
			} else {
				String error = parseErrorMessage(apiResponse);
				if (StringUtils.isNotBlank(error)) {
					authResult.setProperty("error", error);
				}
				AMLog.logCloudMonitorDebug("AWSUtil::checkSTSGetCallerIdentityWithTempCredentials()::GetCallerIdentity failed with temp credentials. Error=" + error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.exception"));
			AMLog.logCloudMonitorDebug("AWSUtil::checkSTSGetCallerIdentityWithTempCredentials()::Exception in verifying temp credentials. Exception=" + e.getMessage());
		}
		return authentication;
	}

	/**
	 * This method is used to get the AWS account ID and validate the credentials
	 */
	public String checkSTSGetCallerIdentity(Properties authResult, Properties props, String accessKey, String secretAccessKey) {
		String authentication = "failed";
		try {
			APIRequests apiRequest = new STSGetCallerIdentityConstants().getAPIRequestObject();
			// Signs with the explicit key pair, not with props, so the role-based Temp* keys are
			// never used here.
			Properties apiResponse = getResponseForAPI(apiRequest, getDefaultRegion(props), accessKey, secretAccessKey);
			if (apiResponse.containsKey("response")) {
				String accountId = STSGetCallerIdentityConstants.getAccountIDFromResponse(apiResponse);
				if (StringUtils.isNotBlank(accountId)) {
					authentication = "passed";
					// Callers such as CheckAuthentication rely on this side effect to learn the
					// account ID.
					props.setProperty("AwsAccountId", accountId);
				} else {
					authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.fail"));
					AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::CheckAuthentication()::Unable to retrieve Account ID. Blank Account ID received. AccessKey=" + accessKey);
				}
			} else {
				String error = parseErrorMessage(apiResponse);
				if (StringUtils.isNotBlank(error)) {
					authResult.setProperty("error", error);
				}
				AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::CheckAuthentication()::Unable to retrieve Account ID. Error response from API::AccessKey=" + accessKey + "::Error=" + error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.exception"));
			AMLog.logCloudMonitorDebug("AmazonFrameworkDataCollector::CheckAuthentication()::Error while retrieving AWS Account ID. Exception=" + e.getMessage());
		}
		return authentication;
	}

	/**
	 * Parses with the given pattern, adds one calendar day and formats with the same pattern, so a
	 * month or year boundary rolls over correctly. A parse failure returns "".
	 */
	public static String getNextDayDate(String date, String dateFormat) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		String nextDate = "";
		Date dateObj;
		try {
			dateObj = format.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateObj);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			nextDate = format.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::getNextDayDate()::Error getting next day date. Input=" + date + ";Format=" + dateFormat + ";Error - " + e.getMessage());
		}
		return nextDate;
	}

	/**
	 * Returns the first day of next month as yyyy-MM-dd in the JVM's default time zone.
	 */
	public static String getNextMonthStartDate() {

		String nextMonthFirstDay = "";
		try {
			Calendar calendar = Calendar.getInstance();
			// Adding the month before setting the day matters: on the 31st, add clamps to the last
			// day of the next month, and setting day 1 then still stays in that month.
			calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			nextMonthFirstDay = dateFormat.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::getNextMonthStartDate()::Error getting next month start date. Error - " + e.getMessage());
		}
		return nextMonthFirstDay;
	}

	/**
	 * Returns the fourth colon-separated field. "arn:aws:sqs:r1:123:q" gives "r1". ARNs with an
	 * empty region field, or inputs with fewer than four fields, give "".
	 */
	public static String parseRegionCodeFromARN(String amazonResourceName) {
		String region = "";
		if (amazonResourceName != null) {
			String[] arr = amazonResourceName.split(":");
			if (arr.length > 3) {
				region = arr[3];
			}
		}
		return region;

	}

	/**
	 * Requires fractional seconds. "...T10:15:30.000Z" is cut at the first "." and parsed as UTC.
	 * Date.toString then renders it in the JVM's default zone. Input without "." makes substring
	 * throw, which is caught and returns null.
	 */
	public String convertZuluToLocalDate(String rawDate) {
		String toReturn = null;

		if (rawDate != null && !rawDate.isEmpty()) {
			try {
				String oldDate = rawDate.substring(0, rawDate.indexOf("."));
				SimpleDateFormat zuluDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				zuluDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				toReturn = zuluDateFormat.parse(oldDate).toString();
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWSUtil::convertZuluToLocalDate()::Error formatting date. Input=" + rawDate + ";Error - " + e.getMessage());
			}
		}

		return toReturn;
	}

	public static void validateAndSetMonitorArguments(Properties props, Properties authresult) {
		// Checking and setting Amazon services
		String selectedServices = props.getProperty("AmazonServices");

		// Each token is kept when the allowed-services text contains it (case-sensitive). Blank
		// input or "False" selects every service.
		if (StringUtils.isNotBlank(selectedServices) && !"False".equalsIgnoreCase(selectedServices)) {
			StringJoiner services = new StringJoiner(",");

			for (String service : selectedServices.split(",")) {
				if (StringUtils.contains("AmazonBedrockAgentCoreRuntime,AmazonBedrockAgentCoreMemory,AmazonBedrockAgentCoreHarness,AmazonBedrockAgentCoreGateway,AmazonBedrockAgentCorePolicyEngine,AWSBatchQueue,AmazonOpenSearchService,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonDataLifecycleManager,AmazonInspector,AWSOrganizations,AWSAppSync,AmazonWorkSpacesApplication,AmazonElastiCacheServerless,AmazonSecretsManagerRegional,AmazonCognitoIdentityPool,AmazonCognitoUserPool,AmazonCognitoAppClient,AmazonEMR,AmazonECRPublicRepository,AmazonKinesisVideoStream,AmazonElasticBlockStore,AmazonEC2AutoScaling,AmazonKinesisDataStreams,AmazonBedrock,AmazonBedrockAgents,AmazonLightsailInstance,AmazonLightsailDatabase,AmazonLightsailLoadBalancer,AWSGlueCrawler,AWSGlueJob,AmazonNeptuneCluster,AmazonNeptuneInstance,AmazonRDSProxy,AWSDRSSourceServer,AWSDRSRecoveryInstance,AWSBackup,AWSBackupVault,AWSElasticDisasterRecovery,ALB,BEANSTALK,AWSCertificateManager,AWSSystemsManager,AmazonDocumentDBCluster,AmazonDocumentDBGlobalClusters,AmazonDocumentDBInstance,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonFSxFileSystem,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,AmazonWorkspaces,AmazonElastiCacheRedis,AmazonDataFirehose,AWSHealthEvents,AWSTrustedAdvisor,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS", service)) {
					services.add(service);
				}
			}
			props.setProperty("AmazonServices", services.toString());

			// When no token survives, the full service list is used instead of an empty selection.
			if (props.getProperty("AmazonServices").isEmpty()) {
				props.setProperty("AmazonServices", "AmazonBedrockAgentCoreRuntime,AmazonBedrockAgentCoreMemory,AmazonBedrockAgentCoreHarness,AmazonBedrockAgentCoreGateway,AmazonBedrockAgentCorePolicyEngine,AWSBatchQueue,AmazonOpenSearchService,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonDataLifecycleManager,AmazonInspector,AWSOrganizations,AWSAppSync,AmazonWorkSpacesApplication,AmazonElastiCacheServerless,AmazonSecretsManagerRegional,AmazonCognitoIdentityPool,AmazonCognitoUserPool,AmazonCognitoAppClient,AmazonEMR,AmazonECRPublicRepository,AmazonKinesisVideoStream,AmazonElasticBlockStore,AmazonEC2AutoScaling,AmazonKinesisDataStreams,AmazonBedrock,AmazonBedrockAgents,AmazonLightsailInstance,AmazonLightsailDatabase,AmazonLightsailLoadBalancer,AWSGlueCrawler,AWSGlueJob,AmazonNeptuneCluster,AmazonNeptuneInstance,AmazonRDSProxy,AWSDRSSourceServer,AWSDRSRecoveryInstance,AWSBackup,AWSBackupVault,AWSElasticDisasterRecovery,ALB,BEANSTALK,AWSCertificateManager,AWSSystemsManager,AmazonDocumentDBCluster,AmazonDocumentDBGlobalClusters,AmazonDocumentDBInstance,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonFSxFileSystem,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,AmazonWorkspaces,AmazonElastiCacheRedis,AmazonDataFirehose,AWSHealthEvents,AWSTrustedAdvisor,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS");
			}
		} else {
			props.setProperty("AmazonServices", "AmazonBedrockAgentCoreRuntime,AmazonBedrockAgentCoreMemory,AmazonBedrockAgentCoreHarness,AmazonBedrockAgentCoreGateway,AmazonBedrockAgentCorePolicyEngine,AWSBatchQueue,AmazonOpenSearchService,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonDataLifecycleManager,AmazonInspector,AWSOrganizations,AWSAppSync,AmazonWorkSpacesApplication,AmazonElastiCacheServerless,AmazonSecretsManagerRegional,AmazonCognitoIdentityPool,AmazonCognitoUserPool,AmazonCognitoAppClient,AmazonEMR,AmazonECRPublicRepository,AmazonKinesisVideoStream,AmazonElasticBlockStore,AmazonEC2AutoScaling,AmazonKinesisDataStreams,AmazonBedrock,AmazonBedrockAgents,AmazonLightsailInstance,AmazonLightsailDatabase,AmazonLightsailLoadBalancer,AWSGlueCrawler,AWSGlueJob,AmazonNeptuneCluster,AmazonNeptuneInstance,AmazonRDSProxy,AWSDRSSourceServer,AWSDRSRecoveryInstance,AWSBackup,AWSBackupVault,AWSElasticDisasterRecovery,ALB,BEANSTALK,AWSCertificateManager,AWSSystemsManager,AmazonDocumentDBCluster,AmazonDocumentDBGlobalClusters,AmazonDocumentDBInstance,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonFSxFileSystem,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,AmazonWorkspaces,AmazonElastiCacheRedis,AmazonDataFirehose,AWSHealthEvents,AWSTrustedAdvisor,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS");
		}

		// Checking and setting account type
		if ("AwsGlobal".equalsIgnoreCase(props.getProperty("AccountType"))) {
			props.setProperty("AccountType", "AwsGlobal");
		} else if ("AwsChina".equalsIgnoreCase(props.getProperty("AccountType"))) {
			props.setProperty("AccountType", "AwsChina");
		} else if ("AwsGovCloud".equalsIgnoreCase(props.getProperty("AccountType"))) {
			props.setProperty("AccountType", "AwsGovCloud");
		} else {
			props.setProperty("AccountType", "AwsGlobal");
		}

		// Checking and setting regions for the account type
		if ("AwsGlobal".equalsIgnoreCase(props.getProperty("AccountType"))) {
			validateRegions(props, "GlobalRegions", AmazonResourcesConstants.globalRegions);
			props.setProperty("ChinaRegions", "False");
			props.setProperty("AWSGovCloudRegions", "False");
		} else if ("AwsChina".equalsIgnoreCase(props.getProperty("AccountType"))) {
			validateRegions(props, "ChinaRegions", AmazonResourcesConstants.chinaRegions);
			props.setProperty("GlobalRegions", "False");
			props.setProperty("AWSGovCloudRegions", "False");
		} else if ("AwsGovCloud".equalsIgnoreCase(props.getProperty("AccountType"))) {
			validateRegions(props, "AWSGovCloudRegions", AmazonResourcesConstants.awsGovCloudRegions);
			props.setProperty("GlobalRegions", "False");
			props.setProperty("ChinaRegions", "False");
		}

		// Checking and setting role-based authentication arguments
		if ("role-based".equalsIgnoreCase(props.getProperty("AuthenticationType")) &&
				"AwsGlobal".equalsIgnoreCase(props.getProperty("AccountType"))) {
			props.setProperty("AuthenticationType", "role-based");
			props.setProperty("accessKey", "");
			props.setProperty("Password", "");
		} else {
			props.setProperty("AuthenticationType", "accessKeys");
			props.setProperty("IAMRoleARN", "");
		}

		// Checking and setting discovery attributes
		String discoverChild = props.getProperty("DiscoverChild");

		if (discoverChild == null || discoverChild.isEmpty()) {
			props.setProperty("DiscoverChild", "2");
		} else {
			// Only "0", "1" and "2" are kept; anything else, like a missing value, becomes "2".
			if ("2".equalsIgnoreCase(discoverChild) || "1".equalsIgnoreCase(discoverChild) || "0".equalsIgnoreCase(discoverChild)) {
				props.setProperty("DiscoverChild", discoverChild);
			} else {
				props.setProperty("DiscoverChild", "2");
			}
		}

		// Checking and setting name filter regex
		String nameFilterRegex = props.getProperty("NameFilterRegex");
		if (StringUtils.isNotBlank(nameFilterRegex)) {
			// An invalid pattern marks authresult failed with an error, but normalization of the
			// remaining settings continues. CheckAuthentication then returns early on that error.
			DiscoveryFilters discoveryFilter = new DiscoveryFilters(nameFilterRegex, AmazonResourcesConstants.discoveryAttributes);
			Properties prop = discoveryFilter.isValidRegexPattern();
			String status = prop.getProperty("Status");
			if ("failed".equalsIgnoreCase(status)) {
				authresult.setProperty("authentication", "failed");
				authresult.setProperty("error", FormatUtil.getString("am.amazon.auth.name.filter.error"));
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + props.getProperty("resourceid") + "]::Invalid regex format. Regex=" + nameFilterRegex);
			}
		}
		/* Checking and setting Advanced settings for deleted resource action and Stop Discovery */
		String advancedSettings = props.getProperty("AdvancedSettings");
		if ("True".equalsIgnoreCase(advancedSettings)) {
			props.setProperty("AdvancedSettings", "True");
			/* Checking and Setting the Deleted Resource Action */
			String deletedResourceAction = props.getProperty("DeletedResourceAction");
			// Accepted values, in any case, are Alert, Stop, Unmanage and Delete. capitalize
			// upper-cases only the first letter, so "stop" becomes "Stop" and "STOP" stays "STOP".
			if (StringUtils.isNotBlank(deletedResourceAction) && ("Alert".equalsIgnoreCase(deletedResourceAction) || "Stop".equalsIgnoreCase(deletedResourceAction) || "Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction))) {
				props.setProperty("DeletedResourceAction", WordUtils.capitalize(deletedResourceAction));
			} else {
				/* Default option -> Alert */
				props.setProperty("DeletedResourceAction", "Alert");
			}
			/* Checking and Setting Enable Stop Discovery in the Advanced Settings */
			String stopDiscovery = props.getProperty("StopDiscovery");
			if (StringUtils.isNotBlank(stopDiscovery) && "True".equalsIgnoreCase(stopDiscovery)) {
				props.setProperty("StopDiscovery", "True");
				/* Checking and Setting AWSServicesToStopDiscovery */
				String servicesToStopDiscovery = props.getProperty("AWSServicesToStopDiscovery");
				if (StringUtils.isNotBlank(servicesToStopDiscovery) && !"False".equalsIgnoreCase(servicesToStopDiscovery)) {
					StringJoiner services = new StringJoiner(",");
					for (String service : servicesToStopDiscovery.split(",")) {
						// Same containment test as for AmazonServices, using String.contains.
						if ("AmazonBedrockAgentCoreRuntime,AmazonBedrockAgentCoreMemory,AmazonBedrockAgentCoreHarness,AmazonBedrockAgentCoreGateway,AmazonBedrockAgentCorePolicyEngine,AWSBatchQueue,AmazonOpenSearchService,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonDataLifecycleManager,AmazonInspector,AWSOrganizations,AWSAppSync,AmazonWorkSpacesApplication,AmazonElastiCacheServerless,AmazonSecretsManagerRegional,AmazonCognitoIdentityPool,AmazonCognitoUserPool,AmazonCognitoAppClient,AmazonEMR,AmazonECRPublicRepository,AmazonKinesisVideoStream,AmazonElasticBlockStore,AmazonEC2AutoScaling,AmazonKinesisDataStreams,AmazonBedrock,AmazonBedrockAgents,AmazonLightsailInstance,AmazonLightsailDatabase,AmazonLightsailLoadBalancer,AWSGlueCrawler,AWSGlueJob,AmazonNeptuneCluster,AmazonNeptuneInstance,AmazonRDSProxy,AWSDRSSourceServer,AWSDRSRecoveryInstance,AWSBackup,AWSBackupVault,AWSElasticDisasterRecovery,ALB,BEANSTALK,AWSCertificateManager,AWSSystemsManager,AmazonDocumentDBCluster,AmazonDocumentDBGlobalClusters,AmazonDocumentDBInstance,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonFSxFileSystem,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,AmazonWorkspaces,AmazonElastiCacheRedis,AmazonDataFirehose,AWSHealthEvents,AWSTrustedAdvisor,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS".contains(service)) {
							services.add(service);
						}
					}
					props.setProperty("AWSServicesToStopDiscovery", services.toString());
				}
				// An empty filtered list turns Stop Discovery off, so it is never enabled without
				// services.
				if (props.getProperty("AWSServicesToStopDiscovery") == null || props.getProperty("AWSServicesToStopDiscovery").isEmpty()) {
					props.setProperty("StopDiscovery", "False");
					props.setProperty("AWSServicesToStopDiscovery", "False");
				}
			} else {
				props.setProperty("StopDiscovery", "False");
				props.setProperty("AWSServicesToStopDiscovery", "False");
			}
		} else {
			/* Default properties for the Advanced Settings if not enabled */
			props.setProperty("AdvancedSettings", "False");
			props.setProperty("DeletedResourceAction", "Alert");
			props.setProperty("StopDiscovery", "False");
			props.setProperty("AWSServicesToStopDiscovery", "False");
		}
	}

	public static void validateRegions(Properties props, String currentRegion, String[] regions) {

		// A missing or empty value selects every region of the account type, joined with commas.
		if (props.getProperty(currentRegion) == null || props.getProperty(currentRegion).isEmpty()) {

			AMLog.logCloudMonitorDebug("AWSUtil::validateRegions()::Empty region arg '" + currentRegion + "'; defaulting to all regions. AccessKey=" + props.getProperty("accessKey"));
			props.setProperty(currentRegion, String.join(",", regions));
		} else {
			List<String> regionsList = new ArrayList<>(Arrays.asList(regions));
			StringJoiner validRegions = new StringJoiner(",");
			String[] selectedRegions = new String[] {};
			// "All-Regions" is accepted as is, in any case, but only for the global key.
			if ("GlobalRegions".equals(currentRegion) && "All-Regions".equalsIgnoreCase(props.getProperty(currentRegion))) {
				return;
			}

			selectedRegions = props.getProperty(currentRegion).split(",");
			// Keeps only exact members of the allowed list. With allowed "a,b", the input "a,x"
			// becomes "a".
			for (String region : selectedRegions) {
				if (regionsList.contains(region)) {
					validRegions.add(region);
				}
			}

			props.setProperty(currentRegion, validRegions.toString());

			if (props.getProperty(currentRegion).isEmpty()) {
				AMLog.logCloudMonitorDebug("AWSUtil::validateRegions()::Invalid region arg '" + currentRegion + "'; defaulting to all regions. AccessKey=" + props.getProperty("accessKey"));

				// If nothing valid remains, the global key gets "All-Regions" and the others get
				// their full list, so a region setting is never left empty.
				if ("GlobalRegions".equals(currentRegion)) {
					props.setProperty(currentRegion, "All-Regions");
				} else {
					props.setProperty(currentRegion, String.join(",", regions));
				}
			}
		}
	}

	public static boolean checkIfAlertStoppedForDeletedResource(Properties props) {
		// parseBoolean accepts "true" in any case. With advanced settings off, alerts are never
		// considered stopped, whatever the action.
		return Boolean.parseBoolean(props.getProperty("AdvancedSettings")) && !"Alert".equalsIgnoreCase(props.getProperty("DeletedResourceAction"));
	}

	/**
	 * Matches a resource name against a discovery regex filter for the specified monitor type.
	 * <p>
	 * If no regex pattern or no filter is provided, or the pattern has no name rule for the monitor type,
	 * the method defaults to allowing the monitor. Otherwise, the name is evaluated using the configured
	 * discovery filters; if the evaluation fails, the monitor is allowed.
	 *
	 * @param regex            The regex pattern to match against.
	 * @param displayName      The resource name (e.g. instance name, DB identifier).
	 * @param monitorType      The monitor type (used to resolve discovery attributes).
	 * @param discoveryFilters The configured discovery filters.
	 * @return {@code true} if the name matches the regex or if no regex is provided.
	 */
	public static boolean checkMonitorNameWithRegex(String regex, String displayName, String monitorType, DiscoveryFilters discoveryFilters) {
		if (discoveryFilters == null || StringUtils.isBlank(regex)) {
			return true;
		}

		// Only patterns containing "<monitorType>_Name=" are evaluated; the name is passed under
		// the attribute key "<monitorType>_Name". Patterns for other types or attributes let the
		// resource through.
		if (regex.contains(monitorType + "_Name=")) {
			Map<String, String> attributeValues = new HashMap<>();
			attributeValues.put(monitorType + "_Name", displayName);
			try {
				return discoveryFilters.doesDiscoveryPatternMatches(monitorType, attributeValues);
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AWSUtil::checkMonitorNameWithRegex()::Error checking monitor name regex. Error - " + e.getMessage());
				e.printStackTrace();
				// Evaluation errors allow the monitor rather than hiding the resource.
				return true;
			}
		} else {
			return true;
		}
	}

	public static String getCountMetricName(String service) {
		// Known services map to fixed metric names; any other value gets "Count" appended, so
		// "AWSBackup" becomes "AWSBackupCount".
		return switch (service) {
			case "SimpleQueueService" -> "NumOfSqsQueues";
			case "Lambda" -> "NumOfLambdaFunctions";
			case "ApplicationLoadBalancer" -> "NumOfApplnLoadBalancer";
			case "NetworkLoadBalancer" -> "NumOfNetworkLoadBalancer";
			case "RDSInstance" -> "NumOfRDSInstances";
			case "ElasticBeanstalk" -> "NumOfBeanstalkEnvironments";
			case "DynamoDB" -> "NumOfDdbTables";
			case "ElasticContainerService" -> "NumberOfECSClusters";
			case "ElasticKubernetesService" -> "NumberOfEKSClusters";
			case "EC2Instance" -> "NumOfEc2Instances";
			default -> service + "Count";
		};
	}

	/**
	 * Fetches the list of EC2 instances previously polled for a given AWS account.
	 * <p>
	 * Retrieves {@code RESOURCEID}, {@code REGION}, and {@code INSTANCEID} from
	 * {@code AM_PARENTCHILDMAPPER} joined with the {@code EC2Instance} arg table.
	 * </p>
	 *
	 * @param resourceID The parent AWS account resource ID.
	 * @return A list of maps containing previously polled instance details.
	 */
	public static List<Map<String, String>> getPreviouslyPolledInstances(int resourceID) {
		List<Map<String, String>> previousList = new ArrayList<>();

		PreparedStatement prdStmt = null;
		ResultSet rs = null;

		try {
			// A missing type id or "-1" skips the query and returns an empty list.
			String typeIDString = Constants.getTypeId("EC2Instance");
			if (typeIDString != null && !"-1".equals(typeIDString)) {
				int typeId = Integer.parseInt(typeIDString);

				// The args table name is built from the numeric type id. Only the parent id is
				// bound as a parameter, and the REGION and INSTANCEID column names are escaped
				// through DBQueryUtil.
				String argsQuery = "select RESOURCEID, " + DBQueryUtil.escapeDBColumn("REGION") + ", " + DBQueryUtil.escapeDBColumn("INSTANCEID") + " from AM_ARGS_" + typeId + " join AM_PARENTCHILDMAPPER" + " on AM_ARGS_" + typeId + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID" + " where AM_PARENTCHILDMAPPER.PARENTID=?";
				prdStmt = AMConnectionPool.getPreparedStatement(argsQuery);
				prdStmt.setLong(1, resourceID);
				rs = AMConnectionPool.executeQuery(prdStmt);

				// Each row becomes a map with RESOURCEID, REGION and INSTANCEID. On an error
				// partway through, the rows read so far are still returned.
				while (rs.next()) {
					Map<String, String> monitorDetails = new HashMap<>();
					monitorDetails.put("RESOURCEID", rs.getString("RESOURCEID"));
					monitorDetails.put("REGION", rs.getString("REGION"));
					monitorDetails.put("INSTANCEID", rs.getString("INSTANCEID"));
					previousList.add(monitorDetails);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getExistingChildResources()::Error fetching child resources. Error - " + e.getMessage());
		} finally {
			// Runs on success and failure alike, so the statement and result set are released even
			// after an exception.
			AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
		}

		return previousList;
	}

	/**
	 * Collapses runs of spaces into single spaces; the result ends with a trailing space.
	 */
	public static String removeStringSpace(String nodeValue) {
		String toReturn = null;
		try {
			StringBuilder str = new StringBuilder();
			// Splits on single spaces only; tabs and other whitespace remain. "a  b" yields "a",
			// "" and "b", and the empty part is dropped, giving "a b ". A null input throws inside
			// the try, so null is returned.
			String[] nodeArrayValue = nodeValue.split(" ");
			for (int i = 0; i < nodeArrayValue.length; i++) {
				if (!"".equalsIgnoreCase(nodeArrayValue[i])) {
					str.append(nodeArrayValue[i]+" ");
				}
			}
			toReturn = str.toString();
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Amazon::AWSUtil::removeStringSpace()::Error removing spaces from nodeValue. Value=" + nodeValue + ";Error - " + e.getMessage());
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Builds "monitorError=severity##message"; without a message, severity 5 and an empty message are used.
	 */
	public static String getMonitorErrorMessage(int severity, String message) {
		StringBuilder monitorErrorMessage = new StringBuilder();
		monitorErrorMessage.append("monitorError").append("=");
		// Severity 3 with "timeout" gives "monitorError=3##timeout". A null or empty message
		// ignores the severity argument and gives "monitorError=5##".
		if (message != null && (message.length() > 0)) {
			monitorErrorMessage.append(severity).append("##").append(message);
		} else {
			monitorErrorMessage.append(5).append("##");
		}
		return monitorErrorMessage.toString();
	}

	/**
	 * Wrapper to get value for given xml path
	 */
	public static String getValueForXMLPath(Object document, String xmlPath) {
		String value = null;
		try {
			// A new XPath is built and compiled on every call. Under XPath string rules a path
			// that matches no node yields "", while a compile or evaluation error yields null.
			value = XPathFactory.newInstance().newXPath().compile(xmlPath).evaluate(document);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AWSUtil::getValueForXMLPath()::" + xmlPath + "::Error getting value of XML path. Error - " + e.getMessage());
		}
		return value;
	}

	/**
	 * Wrapper to get designated value for given xml path
	 */
	public static Object getValueForXMLPath(Object document, String xmlPath, QName type) {
		Object value = null;
		try {
			// The type is one of the javax.xml.xpath.XPathConstants QNames, such as NODESET; the
			// caller casts the result. Errors are logged and give null.
			value = XPathFactory.newInstance().newXPath().compile(xmlPath).evaluate(document, type);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AWSUtil::getValueForXMLPath()::Error getting value for XML path::" + xmlPath + "::QNAME=" + type + ". Error - " + e.getMessage());
		}
		return value;
	}

	/**
	 * Invokes getAPIRequestObjectForGetAPI of the monitor type's constants class and returns the API response
	 */
	public static Properties getPropsForGETAPI(Properties props, String monitorType, String region, Object[] replaceParams) {
		try {
			// Reflectively calls getAPIRequestObjectForGetAPI on the class named
			// "<monitorType>Constants" in the constants package; monitorType "EC2" targets
			// EC2Constants. A missing class or method yields an empty Properties, which looks like
			// a failed call.
			APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType), "getAPIRequestObjectForGetAPI", false, replaceParams);
			return getResponseForAPI(apiRequests, region, props);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getPropsForGETAPI()::Error getting GET API props. Error - " + e.getMessage());
			return new Properties();
		}
	}

	/**
	 * This method is used for monitors function with multiple get APIs
	 */
	public static Properties getPropsForGETAPI(Properties props, String monitorType, String region, Object[] replaceParams, String methodName) {
		try {
			// Same lookup as the other overload, but the factory method is named by the caller,
			// for monitors that need several different GET calls.
			APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType), methodName, false, replaceParams);
			return getResponseForAPI(apiRequests, region, props);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getPropsForGETAPI()::Error getting GET API props. Error - " + e.getMessage());
			return new Properties();
		}
	}

	public static Properties getResponseForAPI(APIRequests apiRequests, String region, String accessKey, String secretAccessKey) {
		try {
			// Credentials and region are set before getResponse sends the request; the result is
			// then read back from the request object.
			apiRequests.setAWSCredentials(accessKey, secretAccessKey);
			apiRequests.setRegion(region);
			apiRequests.getResponse();
			return apiRequests.getApiResponse();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getResponseForAPI()::Error getting API response. Error - " + e.getMessage());
			// An empty Properties has no "response" key, so callers treat it as a failed call.
			// parseErrorMessage then reports the no-response message.
			return new Properties();
		}
	}

	/**
	 * Get response for API with session token support
	 *
	 * @param apiRequests The API request object
	 * @param region The AWS region
	 * @param accessKey The access key
	 * @param secretAccessKey The secret access key
	 * @param sessionToken The session token (can be null)
	 * @return API response properties
	 */
	public static Properties getResponseForAPI(APIRequests apiRequests, String region, String accessKey, String secretAccessKey, String sessionToken) {
		try {
			apiRequests.setAWSCredentials(accessKey, secretAccessKey);
			// A blank token is skipped, which keeps the request signed as a plain key-pair call.
			if (StringUtils.isNotBlank(sessionToken)) {
				apiRequests.setSessionToken(sessionToken);
			}
			apiRequests.setRegion(region);
			apiRequests.getResponse();
			return apiRequests.getApiResponse();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getResponseForAPI()::Error in getting response for API. Error - " + e.getMessage());
			return new Properties();
		}
	}

	public static Properties getResponseForAPI(APIRequests apiRequests, String region, Properties monitorProps) {
		try {
			// Get credentials based on authentication type
			String accessKey = monitorProps.getProperty("accessKey"); //No I18N
			String secretAccessKey = monitorProps.getProperty("Password"); //No I18N
			String sessionToken = null;

			// In role-based mode the Temp* keys replace the stored keys; they exist only after
			// checkRoleBasedAuthentication has put them into these props.
			if (isRoleBasedAuthEnabled(monitorProps)) {
				// Role-based authentication - use temporary credentials from monitor props
				accessKey = monitorProps.getProperty("TempAccessKey");
				secretAccessKey = monitorProps.getProperty("TempSecretKey");
				sessionToken = monitorProps.getProperty("TempSessionToken");
			}

			apiRequests.setAWSCredentials(accessKey, secretAccessKey);
			// Set session token for AWS temporary credentials (role-based authentication)
			if (StringUtils.isNotBlank(sessionToken)) {
				apiRequests.setSessionToken(sessionToken);
			}
			apiRequests.setRegion(region);
			apiRequests.getResponse();
			return apiRequests.getApiResponse();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::getResponseForAPI()::Error in getting response for API. Error - " + e.getMessage());
			return new Properties();
		}
	}

	/**
	 * To handle the case of resource deletion, in the client of the resource being monitored
	 * @param monitorType
	 * @param apiResponse
	 * @return true if the error response carries a deleted-resource code of the monitor type
	 */
	public static boolean checkIfResourceDeleted(String monitorType, Properties apiResponse) {
		// Only a non-blank "errorResponse" can mark a resource as deleted; any other response
		// gives false.
		if (apiResponse.containsKey("errorResponse") && StringUtils.isNotBlank(apiResponse.getProperty("errorResponse"))) {
			String deletedCode = AmazonFrameworkConstants.RESOURCE_DELETED_CODES.get(monitorType);
			// For these monitor types the error type arrives in the x-amzn-errortype header. Each
			// code is lower-cased and looked up in the header value, or looked up as is in the
			// body.
			if (AmazonFrameworkConstants.ERROR_TYPE_IN_HEADER_MONITORS.contains(monitorType)) {
				String responseHeaders = apiResponse.getProperty("responseHeaders");
				String errorType = StringUtils.isNotBlank(responseHeaders) ? CloudUtility.getResponseHeaderValue(responseHeaders, "x-amzn-errortype") : "";
				String errorResponse = apiResponse.getProperty("errorResponse");
				// Codes are separated by "|", so "A|B" matches when either one appears.
				for (String code : deletedCode.split("\\|")) {
					code = code.trim();
					if (StringUtils.isNotBlank(code) && (errorType.contains(code.toLowerCase()) || errorResponse.contains(code))) {
						return true;
					}
				}
				return false;
			}
			// Multiple deleted codes separated by '|'
			if (deletedCode.contains("|")) {
				String[] codes = deletedCode.split("\\|");
				for (String code : codes) {
					if (apiResponse.getProperty("errorResponse").contains(code.trim())) {
						return true;
					}
				}
				return false;
			}
			return apiResponse.getProperty("errorResponse").contains(deletedCode);
		}
		return false;
	}

	/**
	 * Builds a readable error message from the API response.
	 */
	public static String parseErrorMessage(Properties apiResponse) {
		StringBuilder errorMessage = new StringBuilder();
		try {
			// Responses without Code or Message come from transport or client failures that carry
			// an "error" text instead.
			if (!apiResponse.containsKey("Code") && !apiResponse.containsKey("Message")) {
				if (apiResponse.containsKey("error")) {
					errorMessage.append(apiResponse.getProperty("error"));
					Object requestHeaders = apiResponse.get("RequestHeaders");
					// The host comes from the request header map, when one was recorded.
					String host = requestHeaders != null ? (String) ((Map) requestHeaders).get("host") : null; //No I18N
					if (HOST_ERRORS.contains(errorMessage.toString())) {
						if (apiResponse.get("RequestHeaders")!=null && StringUtils.isNotBlank(host)) {
							errorMessage.append(" Host: ").append(host).append(".");
						}
						errorMessage.append(" ").append(FormatUtil.getString("am.amazon.authfailed.proxymsg"));
						apiResponse.put("isHostError","true");
					}
					else if(StringUtils.isNotBlank(host) && apiResponse.getProperty("error").contains(host) || errorMessage.toString().contains(FormatUtil.getString("613"))) //No I18N
					{
						apiResponse.put("isHostError","true");
					}
				} else {
					// No Code, Message or "error" means nothing came back at all.
					errorMessage.append(FormatUtil.getString("am.error.api.no.response"));
				}
			} else {
				String code = apiResponse.getProperty("Code");
				String message = apiResponse.getProperty("Message");
				if (StringUtils.isNotBlank(code)) {
					// Both codes are reported with one localized invalid-credential message
					// instead of the raw AWS text.
					if ("InvalidClientTokenId".equalsIgnoreCase(code) || "SignatureDoesNotMatch".equalsIgnoreCase(code)) {
						errorMessage.append(FormatUtil.getString("am.error.check.auth.invalid.credential"));
					} else {
						// Other codes give "Code - Message", for example "Throttling - Rate
						// exceeded".
						errorMessage.append(code).append(" - ").append(message);
					}
				} else if (StringUtils.isNotBlank(message)) {
					errorMessage.append(message);
				}
				// The raw error body is used when Code and Message are both blank.
				if(StringUtils.isBlank(errorMessage) && apiResponse.containsKey("errorResponse")){
					errorMessage.append(apiResponse.get("errorResponse").toString());
				}
				if (StringUtils.isNotBlank(errorMessage)) {
					// Only messages built from Code, Message or the error body are masked and
					// truncated. A 250-character message becomes its first 200 characters plus
					// "...", 203 in all.
					String maskedMessage = AWSUtil.maskAWSARN(errorMessage.toString());
					if (maskedMessage.length() > 200) {
						maskedMessage = maskedMessage.substring(0, 200) + "...";
					}
					errorMessage = new StringBuilder(maskedMessage);
				}
			}
			AMLog.logCloudMonitorInfo("AWSUtil::parseErrorMessage()::Parsed error message::" + errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AWSUtil::parseErrorMessage()::Error in parsing error message::" + e.getMessage());
		}
		return errorMessage.toString();
	}

	/**
	 * This method is used to mask the AWS ARN with a regex of format
	 * arn:aws:[\w-]+:[\w-]*:\d*:(.+?)(?:/|:)?([\w-./]*)
	 * @param messageString
	 * @return the message with ARNs reduced to their resource part
	 */
	public static String maskAWSARN(String messageString){
		if (StringUtils.isNotBlank(messageString)) {
			// Each ARN shrinks to its resource part: "arn:aws:iam::123:role/R" becomes "role/R",
			// and "arn:aws:iam::123:user/u" becomes "user/u" and then "u".
			String regex = "arn:aws:[\\w-]+:[\\w-]*:\\d*:(.+?)(?:/|:)?([\\w-./]*)";
			// The "user/" removal applies to the whole message, not only to text that came from
			// ARNs.
			return messageString.replaceAll(regex, "$1$2").replace("user/","");
		}
		return messageString;
	}

	/**
	 * Replaces the AmazonCustomTypes placeholders in replaceParams with their actual values.
	 */
	public static Object[] getReplacedParams(String monitorType, String resourceID, Object[] replaceParams, String resourceARN, String region, Properties monitorProps) {
		// The array is changed in place and also returned. AmazonCustomTypes markers are replaced
		// by values; all other elements stay as they are.
		for (int i = 0; i < replaceParams.length; i++) {
			if (replaceParams[i] instanceof AmazonCustomTypes) {
				if (replaceParams[i] == AmazonCustomTypes.RESOURCE_NAME_FROM_ARN) {
					if ("AmazonElasticContainerRegistry".equals(monitorType) || "AmazonECRPublicRepository".equals(monitorType)) {
						// For ECR the name is everything after "repository/" (11 characters), so a
						// path-like name such as "team/app" stays whole.
						replaceParams[i] = resourceARN.substring(resourceARN.indexOf("repository/") + 11);
					} else if("AmazonActiveMQ".equals(monitorType) || "AmazonRabbitMQ".equals(monitorType)){
						// MQ broker ARNs end with ":<name>", so the text after the last colon is
						// used.
						replaceParams[i] = resourceARN.substring(resourceARN.lastIndexOf(":")+1);
					}else {
						// Other types use the text after the last "/", or the whole ARN when it
						// has no "/".
						replaceParams[i] = resourceARN.substring(resourceARN.lastIndexOf('/') + 1);
					}
				} else if (replaceParams[i] == AmazonCustomTypes.ARN) {

					replaceParams[i] = resourceARN;

				} else if (replaceParams[i] == AmazonCustomTypes.REGION) {

					replaceParams[i] = region;

				} else if (replaceParams[i] == AmazonCustomTypes.MONITOR_PROPS) {

					if (monitorProps == null) {
						// Monitor args are loaded at most once and reused by later markers and by
						// the Cognito step below.
						monitorProps = NewMonitorUtil.getArgsasProps(monitorType, resourceID);
					}
					if ("resourcename".equals(replaceParams[i + 1]) && !monitorProps.containsKey("resourcename")) {
						// Lets a "resourcename" lookup fall back to the ARN when the props do not
						// carry that key.
						monitorProps.setProperty("resourcename", resourceARN); // In the Add monitor flow, ResourceName property is not set. This is to handle it.
					}
					// The slot index is evaluated before i++, and the right side then reads the
					// next slot. So ["x", MONITOR_PROPS, "k"] becomes ["x", value of k, "k"], and
					// the loop's own increment skips the key slot.
					replaceParams[i++] = monitorProps.get(replaceParams[i]).toString();

				} else if (replaceParams[i] == AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT && replaceParams.length > i + 1) {
					// i++ is done to increment the i (same as above)
					String argumentName = replaceParams[i + 1].toString();
					if (monitorProps == null) {
						monitorProps = NewMonitorUtil.getArgsasProps(monitorType, resourceID);
					}
					// Same index trick as above, but getProperty allows a missing argument and
					// stores null.
					replaceParams[i++] = monitorProps.getProperty(argumentName);

				}

			}
		}

		// For Cognito app clients, slot 1 is finally replaced by the property named in slot 2.
		// This runs after the loop and needs props, either passed in or loaded by a marker.
		if (monitorProps != null && "AmazonCognitoAppClient".equals(monitorProps.getProperty("RESOURCETYPE"))) {
			replaceParams[1] = monitorProps.getProperty((String) replaceParams[2]);
		}

		return replaceParams;
	}

	/**
	 * To get metric period from the polling interval
	 * @param interval
	 * @return the metric period in seconds
	 */
	public static String getPeriod(Long interval) {
		// Interval 30 or less gives "60", 31 to 60 gives "300", 61 to 120 gives "600", and
		// anything larger gives "3600"; 45 gives "300".
		if (interval <= 30) {
			return "60";
		} else if (interval <= 60) {
			return "300";
		} else if (interval <= 120) {
			return "600";
		}
		return "3600";
	}

	/**
	 * Count-weighted average over the rows. Row A (avg 10, count 2) and row B (avg 40, count 1)
	 * give (20 + 40) / 3 = 20.
	 */
	public static Double getTabularMetricAverage(
			Map<String, Map<String, String>> tabularRows,
			String averageColumnName,
			String countColumnName,
			String logPrefix) {

		if (tabularRows == null || tabularRows.isEmpty()) {
			return null;
		}

		double totalValue = 0.0d;
		double totalCount = 0.0d;

		for (Map.Entry<String, Map<String, String>> tabularRow : tabularRows.entrySet()) {
			try {
				Map<String, String> rowMetrics = tabularRow.getValue();
				double rowCount = parseMetricValue(rowMetrics.get(countColumnName));
				String rowAverage = rowMetrics.get(averageColumnName);
				// Rows with a zero, negative or unparsable count, or with a missing or "N.D"
				// average, add nothing to either total.
				if (rowCount <= 0.0d || !hasMetricValue(rowAverage)) {
					continue;
				}

				double rowTotal = parseMetricValue(rowAverage) * rowCount;
				totalValue += rowTotal;
				totalCount += rowCount;
			} catch (Exception e) {
				// A row that throws, for example a null row map, is logged with its key and
				// skipped.
				AMLog.logCloudMonitorDebug(logPrefix + "::getTabularMetricAverage(" + averageColumnName + ")::Row:" + tabularRow.getKey() + "::Skipped - " + e);
			}
		}

		// null rather than 0 when no row counted, so callers can tell "no data" from a real zero.
		return totalCount > 0.0d ? totalValue / totalCount : null;
	}

	/**
	 * Sums one column across all rows. "1.5", "N.D" and "2" give 3.5; it returns null when no row
	 * has a value.
	 */
	public static Double getTabularMetricTotal(Map<String, Map<String, String>> tabularRows, String columnName, String logPrefix) {
		if (tabularRows == null || tabularRows.isEmpty()) {
			return null;
		}

		double columnTotal = 0.0d;
		boolean sawValue = false;
		int skippedRows = 0;
		String firstSkipReason = null;
		try {
			for (Map.Entry<String, Map<String, String>> tabularRow : tabularRows.entrySet()) {
				try {
					Map<String, String> rowMetrics = tabularRow.getValue();
					// A null row map counts as "no value" instead of an error.
					String rawValue = rowMetrics != null ? rowMetrics.get(columnName) : null;
					if (!hasMetricValue(rawValue)) {
						continue;
					}
					// An unparsable value adds 0.0 but still sets sawValue, so "abc" alone yields
					// 0.0, not null.
					columnTotal += parseMetricValue(rawValue);
					sawValue = true;
				} catch (Exception e) {
					skippedRows++;
					// Only the first failure's row key and exception are kept, so the summary log
					// stays one line.
					if (firstSkipReason == null) {
						firstSkipReason = tabularRow.getKey() + " - " + e;
					}
				}
			}

			if (skippedRows > 0) {
				AMLog.logCloudMonitorDebug(logPrefix + "::getTabularMetricTotal(" + columnName + ")::Skipped " + skippedRows + " of " + tabularRows.size() + " rows. First - " + firstSkipReason);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug(logPrefix + "::getTabularMetricTotal(" + columnName + ")::Aborted - " + e);
			return null;
		}

		return sawValue ? columnTotal : null;
	}

	/**
	 * Trims before parsing. A blank value, "N.D" or unparsable text gives 0.0, so callers needing
	 * to tell missing from zero must check hasMetricValue first.
	 */
	public static double parseMetricValue(String metricValue) {
		try {
			if (!hasMetricValue(metricValue)) {
				return 0.0d;
			}
			return Double.parseDouble(metricValue.trim());
		} catch (Exception e) {
			return 0.0d;
		}
	}

	public static String formatMetricValue(Double value) {
		// Writes null as "N.D", the same marker hasMetricValue treats as missing; 2.0 gives "2.0".
		return value == null ? "N.D" : String.valueOf(value);
	}

	public static boolean hasMetricValue(String metricValue) {
		try {
			// The marker is trimmed before comparison, so " N.D " also counts as missing.
			return StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue.trim());
		} catch (Exception e) {
			return false;
		}
	}
}
