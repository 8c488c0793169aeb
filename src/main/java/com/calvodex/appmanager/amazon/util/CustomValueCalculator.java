/*
 * Turns one collected AWS value into the display or derived value a monitor stores, using the
 * metric name, the raw string metricValue, a typed valueObject (DOM Element, JSONObject,
 * JSONArray, Double, row map and so on) and context: a parsed XML response, monitor properties,
 * the raw API response and metrics already gathered in the same poll. Each public method is one
 * calculator that reads these fields, and several overwrite metricValue and then hand off to
 * another calculator such as trimStringToColumnLimit, so an instance carries state across calls
 * and is meant for a single value. A group of methods make their own CloudWatch ListMetrics,
 * Bedrock agent or appstream requests through AWSUtil.getResponseForAPI in the monitor's REGION,
 * and the table calculators edit a row map passed in valueObject in place. Most failures are
 * caught, logged through AMLog and turned into null, "N.D", "0" or a default label.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.adventnet.appmanager.util.DBUtil;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import org.w3c.dom.Node;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.calvodex.appmanager.amazon.constants.AmazonBedrockAgentCoreGatewayConstants;
import com.calvodex.appmanager.amazon.constants.AmazonBedrockAgentCoreHarnessConstants;
import java.util.Collections;
import java.util.AbstractMap;

public class CustomValueCalculator {

	/**
	 * Name of the metric being computed; several methods branch on it to pick a JSON path, XPath,
	 * port suffix or JSON key.
	 */
	String metricName;
	/**
	 * Raw string value. Many methods parse it as JSON, an ARN or a number, and some overwrite it
	 * with an intermediate result before delegating, so after a call it may no longer hold the
	 * value passed in.
	 */
	String metricValue;
	/**
	 * Typed value whose expected class depends on the method: an XML Element, an org.json
	 * JSONObject or JSONArray, a Double datapoint, a json-smart JSONArray, a List, or a map of
	 * table rows keyed by row id.
	 */
	Object valueObject;
	/**
	 * Whole parsed XML response; the ELB, RDS, Beanstalk and client VPN methods run absolute XPath
	 * expressions or tag searches against it.
	 */
	Document document;
	/**
	 * Monitor properties such as REGION, INSTANCEID, RESOURCETYPE and resourceid; also passed to
	 * AWSUtil.getResponseForAPI for the requests made here.
	 */
	Properties monitorProps;
	/**
	 * Holds the raw body under "response" and, for constructTargetIDResourceName, a non-string
	 * "tableRow" map that is read with get rather than getProperty.
	 */
	Properties apiResponse;
	/**
	 * Values collected earlier in the poll, keyed by metric name (for example "__InstanceIds" or
	 * "__MemoryArn"); only the seven-argument constructor assigns it, so otherwise it stays null.
	 */
	Map<String,String> configMetrics;
	private static final String DLM_ENABLED = "Enabled";
	private static final String DLM_DISABLED = "Disabled";
	private static final String DLM_VSS_HANDLER = "AWS_VSS_BACKUP";
	private static final String STATUS_ENABLED = "Enabled";
	private static final String STATUS_NOT_ENABLED = "Not Enabled";
	private static final String STATUS_ACTIVE = "Active";
	private static final String STATUS_INACTIVE = "Inactive";

	/**
	 * The only constructor that assigns configMetrics; methods that read configMetrics without a
	 * null check need this form.
	 */
	public CustomValueCalculator(String metricName,String metricValue,Object valueObject,Document document, Properties monitorProps, Properties apiResponse,Map<String, String> configMetrics) {
		this.metricName = metricName;
		this.metricValue = metricValue;
		this.valueObject = valueObject;
		this.document = document;
		this.monitorProps = monitorProps;
		this.apiResponse = apiResponse;
		this.configMetrics = configMetrics;
	}

	/**
	 * Leaves configMetrics null; suits calculators that use only the value, the document, the
	 * monitor properties or the API response.
	 */
	public CustomValueCalculator(String metricName,String metricValue,Object valueObject,Document document, Properties monitorProps, Properties apiResponse)
	{
		this.metricName = metricName;
		this.metricValue = metricValue;
		this.valueObject = valueObject;
		this.document = document;
		this.monitorProps = monitorProps;
		this.apiResponse = apiResponse;
	}

	/**
	 * valueObject must be a DOM Element holding an origin node. Descendants are searched and
	 * CustomOriginConfig is tested first, so a node with both blocks reports "CustomOrigin".
	 * Returns null when valueObject is null or neither block exists.
	 */
	public String checkOriginType(){

		if(valueObject != null){

			Element element =(Element)valueObject;
			if(isTagPresent(element,"CustomOriginConfig")){
				return "CustomOrigin";
			}else if(isTagPresent(element,"S3OriginConfig")){
				return "S3Origin";
			}
		}
		return null;
	}

	/**
	 * Only a case-insensitive "true" yields the localized Enabled label; "false", null, blank or
	 * any other text yields Disabled. Several JSON-array helpers set metricValue first and then
	 * call this method.
	 */
	public String setEnabledDisabledForBoolean(){
		return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
	}

	/**
	 * Same rule as setEnabledDisabledForBoolean, but it resolves the uppercase ENABLED and
	 * DISABLED keys.
	 */
	public String setEnabledDisabledUppercaseForBoolean(){
		return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("ENABLED") : FormatUtil.getString("DISABLED");
	}

	/**
	 * Reversed mapping for flags where true means off: "true" gives Disabled, and anything else,
	 * null included, gives Enabled.
	 */
	public String setEnabledDisabledForBooleanInverted(){
		return "true".equalsIgnoreCase(metricValue)?FormatUtil.getString("Disabled") : FormatUtil.getString("Enabled");
	}

	/**
	 * "true" in any case gives Yes; everything else, null included, gives No.
	 */
	public String setYesNoForBoolean(){
		return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("Yes") : FormatUtil.getString("No");
	}

	/**
	 * Builds a provider key "TYPE#identifier" from the auth type in metricValue and the provider
	 * JSON in valueObject. Example: metricValue "OPENID_CONNECT" with
	 * {"openIDConnectConfig":{"issuer":"issuer-1"}} yields "OPENID_CONNECT#issuer-1". When
	 * valueObject is not a JSONObject, metricValue is returned untouched.
	 */
	public String getAppSyncAuthProviderId() {
		if (!(valueObject instanceof JSONObject)) {
			return metricValue;
		}

		JSONObject provider = (JSONObject) valueObject;
		// trimToEmpty turns a null type into "", which falls to the default branch, so the result
		// is then "" or "#identifier".
		String type = StringUtils.trimToEmpty(metricValue);
		String identifier;

		switch (type) {
		case "AMAZON_COGNITO_USER_POOLS":
			identifier = nestedValue(provider, "userPoolConfig", "userPoolId");
			break;
		case "OPENID_CONNECT":
			identifier = nestedValue(provider, "openIDConnectConfig", "issuer");
			break;
		// These three types carry no per-provider identifier here, so the type alone is the key.
		case "API_KEY":
		case "AWS_IAM":
		case "AWS_LAMBDA":
			return type;
		default:
			// For an unlisted type, takes the first non-blank of user pool id, OIDC issuer and
			// Lambda authorizer URI, tried in that order, and "" when all three are blank.
			identifier = StringUtils.firstNonBlank(
					nestedValue(provider, "userPoolConfig", "userPoolId"),
					nestedValue(provider, "openIDConnectConfig", "issuer"),
					nestedValue(provider, "lambdaAuthorizerConfig", "authorizerUri"),
					"");
			break;
		}

		// A blank identifier drops the "#" separator and leaves just the type.
		return StringUtils.isBlank(identifier) ? type : type + "#" + identifier;
	}

	/**
	 * Reads parent[block][field] as trimmed text, gives "" when the block or field is absent, and
	 * cuts the result to its first 250 characters without an ellipsis.
	 */
	private static String nestedValue(JSONObject parent, String block, String field) {
		JSONObject child = parent.optJSONObject(block);
		String value = child != null ? StringUtils.trimToEmpty(child.optString(field, "")) : "";
		return value.length() > 250 ? value.substring(0, 250) : value;
	}

	/**
	 * Only a blank name on a disk object flagged isSystemDisk is replaced with "System Disk"; a
	 * named disk or a non-JSON valueObject keeps metricValue.
	 */
	public String setSystemDiskNameForNull() {
		if (StringUtils.isBlank(metricValue) && valueObject instanceof JSONObject) {
			JSONObject diskObj = (JSONObject) valueObject;
			if (diskObj.optBoolean("isSystemDisk", false)) {
				return "System Disk";
			}
		}
		return metricValue;
	}

	/**
	 * Sums sizeInGb across a JSON array of disk objects, counting a missing size as 0. Example:
	 * [{"sizeInGb":30},{"sizeInGb":100}] gives "130", and an empty array gives "0". Null or
	 * non-array text lands in the catch and yields "N.D".
	 */
	public String getTotalDiskSizeGB() {
		try {
			org.json.JSONArray disks = new org.json.JSONArray(metricValue.trim());
			long total = 0L;
			for (int i = 0; i < disks.length(); i++) {
				total += disks.getJSONObject(i).optLong("sizeInGb", 0);
			}
			return String.valueOf(total);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getTotalDiskSizeGB()::Error: " + e.getMessage());
			return "N.D";
		}
	}

	/**
	 * Builds the single "Default (*)" row for the cache behaviors table from the first
	 * DefaultCacheBehavior element in document. The row is added even when document is null or the
	 * tag is missing, in which case it is empty. An exception before the final put leaves the
	 * returned map empty.
	 */
	public Map<String, LinkedHashMap<String, String>> addDefaultCacheBehaviorRow() {
		Map<String,LinkedHashMap<String,String>> defaultCache = new HashMap<>();
		LinkedHashMap<String, String> defaultCacheBehaviorRow = new LinkedHashMap<>();
		try {
			if (document != null) {
				NodeList defaultCacheBehavior = document.getElementsByTagName("DefaultCacheBehavior");
				if (defaultCacheBehavior.getLength() > 0) {
					Element defaultCacheBehaviorElement = (Element)defaultCacheBehavior.item(0);
					defaultCacheBehaviorRow.put("PathPattern","Default (*)");
					// Each getElementsByTagName(...).item(0) takes the first matching descendant;
					// a missing tag gives null and throws, and the catch turns that into an empty
					// result.
					defaultCacheBehaviorRow.put("TargetOriginId",defaultCacheBehaviorElement.getElementsByTagName("TargetOriginId").item(0).getTextContent());
					defaultCacheBehaviorRow.put("ViewerProtocolPolicy",defaultCacheBehaviorElement.getElementsByTagName("ViewerProtocolPolicy").item(0).getTextContent());
					Element allowedMethod = (Element)defaultCacheBehaviorElement.getElementsByTagName("AllowedMethods").item(0);
					// Method names come from AllowedMethods/Items/Method and are joined with ","
					// and no spaces, for example "GET,HEAD".
					NodeList item = ((Element)allowedMethod.getElementsByTagName("Items").item(0)).getElementsByTagName("Method");
					StringJoiner methodJoiner = new StringJoiner(",");
					for(int k = 0; k < item.getLength(); k++) {
						methodJoiner.add(item.item(k).getTextContent());
					}
					defaultCacheBehaviorRow.put("AllowedMethods",methodJoiner.toString());
					// metricValue is overwritten with the SmoothStreaming text because
					// setEnabledDisabledForBoolean reads only metricValue; the two steps must stay
					// in this order.
					metricValue = defaultCacheBehaviorElement.getElementsByTagName("SmoothStreaming").item(0).getTextContent();
					defaultCacheBehaviorRow.put("SmoothStreaming",setEnabledDisabledForBoolean());
				}
			}
			defaultCache.put("Default (*)",defaultCacheBehaviorRow);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::addDefaultCacheBehaviorRow()::Error adding default cache row. Error - " + e.getMessage());
		}
		return defaultCache;
	}

	/**
	 * Searches all descendants, not only direct children, so a tag nested at any depth counts. A
	 * null element throws inside the try and yields false.
	 */
	public static boolean isTagPresent(Element element, String tagName)
	{
		try {
			NodeList nodeList = element.getElementsByTagName(tagName);
			return nodeList.getLength() > 0;
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::isTagPresent()::Error checking node list. Error - "+e.getMessage());
			return false;
		}
	}

	/**
	 * metricValue is expected in Zulu form; CloudUtility does the conversion to a local Date.
	 */
	public Date convertZuluToLocalDate(){
		return CloudUtility.convertZuluToLocalDate(metricValue);
	}

	/**
	 * Lists the regions where CloudFront publishes metrics for this distribution. One ListMetrics
	 * call in the AWS/CloudFront namespace is made in the monitor's REGION, and the distribution
	 * id is the text after the last "/" of AmazonCloudFrontARN, for example "E2ABC" from
	 * ".../distribution/E2ABC". A region repeated across metrics is added once per metric, so the
	 * list can hold duplicates.
	 */
	public List<String> getCloudFrontLambdaErrorRegions(){
		List<String> regions = new ArrayList<>();
		try {
			SortedMap<String, String> filtersMap = new TreeMap<String, String>();
			filtersMap.put("Namespace", "AWS/CloudFront");
			CloudWatchListMetrics cloudWatchListMetrics = new CloudWatchListMetrics();
			APIRequests apiRequest = cloudWatchListMetrics.getAPIRequestForListMetrics(filtersMap);
			Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, monitorProps.getProperty("REGION"), monitorProps);
			String response = responseProps.getProperty("response");
			String resourceARN = monitorProps.getProperty("AmazonCloudFrontARN");
			Document xmlDoc = APIRequests.getResponseAsXML(response);
			// A null document means the response was not parseable XML, and the list is then
			// returned empty.
			if(xmlDoc!=null) {
				// Non-global regions reported for this distribution's id (last ARN segment)
				NodeList regionsList = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//Dimensions[member[Name='DistributionId' and Value='"+resourceARN.substring(resourceARN.lastIndexOf('/')+1)+"']]/member[Name='Region' and Value != 'Global']/Value\n", XPathConstants.NODESET);
				if(regionsList!=null) {
					for (int i = 0; i < regionsList.getLength(); i++) {
						regions.add(regionsList.item(i).getTextContent());
					}
				}
			}
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getCloudFrontLambdaErrorRegions()::Error fetching regions. Error - "+e.getMessage());
		}
		return regions;
	}

	/**
	 * Maps a region code to its display name through
	 * AmazonResourcesConstants.regionWiseCodeAndNames; a code missing from the map gives null.
	 * Other methods set metricValue to a region code and then call this.
	 */
	public String regionWiseNames(){
		return AmazonResourcesConstants.regionWiseCodeAndNames.get(metricValue);
	}

	/**
	 * Upper-cases only the first character and leaves the rest as is; null and "" pass through
	 * unchanged.
	 */
	public String changeFirstLetterToUpperCase(){
		return StringUtils.capitalize(metricValue);
	}

	/**
	 * Upper-cases the first character and lower-cases the rest, so "RUNNING" becomes "Running".
	 * metricValue must be non-null and non-empty, since substring(0, 1) throws on "".
	 */
	public String capitalizeFirstLetterAndRestToLower() {
		return metricValue.substring(0, 1).toUpperCase() + metricValue.substring(1).toLowerCase();
	}

	/**
	 * valueObject is a cache behavior node; the relative XPath collects its
	 * AllowedMethods/Items/Method texts, which joinNodeList joins with "," and no spaces. Errors
	 * give "N.D".
	 */
	public String getCacheBehaviorMethods(){
		try {
			NodeList items = (NodeList) AWSUtil.getValueForXMLPath(valueObject, "AllowedMethods/Items/Method", XPathConstants.NODESET);
			return joinNodeList(items);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getCacheBehaviorMethods()::Error getting cache behavior methods. Error - "+e.getMessage());
			return "N.D";
		}
	}

	/**
	 * A value longer than 250 characters becomes its first 250 characters plus "...", 253 in all;
	 * shorter, blank or null values are returned as they are. Many methods assign metricValue and
	 * then call this to fit the column.
	 */
	public String trimStringToColumnLimit(){
		return StringUtils.isNotBlank(metricValue) && metricValue.length() > 250 ? metricValue.substring(0, 250) + "..." : metricValue;
	}

	/**
	 * Variant that first collapses each run of line breaks, together with the whitespace around
	 * it, into one space, then applies the same 250-character cut. Example: "line one \r\n\r\n
	 * line two" becomes "line one line two".
	 */
	public String trimStringToColumnLimit(String value){
		if (StringUtils.isNotBlank(value) && (value.indexOf('\n') != -1 || value.indexOf('\r') != -1)) {
			value = value.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
		}
		return StringUtils.isNotBlank(value) && value.length() > 250 ? value.substring(0, 250) + "..." : value;
	}

	/**
	 * Applies the single-line rule to metricValue without modifying the field.
	 */
	public String trimStringToColumnLimitAsSingleLine(){
		return trimStringToColumnLimit(metricValue);
	}

	public String getJSONArrayElementsAsSingleLine(){
		try {
			return trimStringToColumnLimit(joinJsonArray(new JSONArray(metricValue)));
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getJSONArrayElementsAsSingleLine()::Error getting array elements. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Same cut as trimStringToColumnLimit but at 350 characters, giving at most 353 with the
	 * ellipsis.
	 */
	public String trimStringToColumnLimit350(){
		return StringUtils.isNotBlank(metricValue) && metricValue.length() > 350 ? metricValue.substring(0, 350) + "..." : metricValue;
	}

	/**
	 * valueObject must be a Double; exactly 1 maps to "Healthy" and any other number to
	 * "Unhealthy".
	 */
	public String replaceRoute53HealthStatus() {
		return (Double)valueObject == 1 ? "Healthy" : "Unhealthy";
	}

	/**
	 * 0 maps to "OK", 1 to "Warning", and every other value, fractions such as 0.5 included, to
	 * "Critical".
	 */
	public String replaceRoute53ResolverEndpointCapacityStatus(){
		return ((Double) valueObject).doubleValue() == 0 ? "OK" : (((Double) valueObject).doubleValue() == 1 ? "Warning" : "Critical");
	}

	/**
	 * metricValue is read as epoch milliseconds; the fraction is dropped before formatting with
	 * Date.toString in the JVM's default time zone.
	 */
	public String convertDoubleToDate(){
		return convertLongToDateTime((long)Double.parseDouble(metricValue));
	}

	/**
	 * metricValue is epoch seconds. The cast to long happens before the multiplication, so
	 * "1700000000.9" becomes 1700000000000 ms. Blank input gives null, and a non-numeric value
	 * throws NumberFormatException to the caller.
	 */
	public String convertJsTimestampToDate() {
		return StringUtils.isNotBlank(metricValue) ? convertLongToDateTime((long) Double.parseDouble(metricValue) * 1000) : null;
	}

	/**
	 * Shared by the two converters above; returns the Date.toString form, or null if building the
	 * Date fails.
	 */
	private String convertLongToDateTime(long milliseconds){
		try {
			Date date = new Date(milliseconds);
			return date.toString();
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::convertLongToDateTime()::Error converting long to date. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the function name from a Lambda ARN and drops any version or alias qualifier.
	 * Example: "arn:aws:lambda:us-east-1:123:function:orders:PROD" splits so that parts[5] is
	 * "function" and parts[6] is "orders". Values that are not ARNs, and ARNs of another shape,
	 * come back trimmed but otherwise unchanged.
	 */
	public String getLambdaFunctionNameFromArn() {
		String value = StringUtils.trimToEmpty(metricValue);
		if (!StringUtils.startsWithIgnoreCase(value, "arn:")) {
			return value;
		}
		try {
			String[] parts = value.split(":");
			if (parts.length > 6 && "function".equalsIgnoreCase(parts[5]) && StringUtils.isNotBlank(parts[6])) {
				return parts[6];
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getLambdaFunctionNameFromArn()::Error parsing "+metricValue+" - " + e.getMessage());
		}
		return value;
	}

	/**
	 * Takes the text after the last ':' and removes "loadbalancer/", so
	 * "arn:aws:elasticloadbalancing:us-east-1:123:loadbalancer/app/web/50dc" becomes
	 * "app/web/50dc". No colon gives null, and a null metricValue throws inside the try and also
	 * gives null.
	 */
	public String getResourceNameFromArn() {
		try {
			int index = metricValue.lastIndexOf(':');
			if (index > -1) {
				String resourceName = metricValue.substring(index + 1);
				if (resourceName.contains("loadbalancer/")) {
					resourceName = resourceName.replace("loadbalancer/", "");
				}
				return resourceName;
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getResourceNameFromArn()::Error parsing resource name from ARN. Error - " + e.getMessage());
		}
		return null;
	}

	/**
	 * Collects every ZoneName under every load balancer member in document and joins them with
	 * commas and no spaces; errors give null.
	 */
	public String getGLBAvailabilityZones(){
		try {
			NodeList items = (NodeList) AWSUtil.getValueForXMLPath(document,"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/AvailabilityZones/member/ZoneName",XPathConstants.NODESET);
			return joinNodeList(items);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getGLBAvailabilityZones()::Error getting availability zones from LB. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Parses metricValue as a Zulu timestamp and counts whole calendar days between its local date
	 * and today in the system zone. The absolute value is taken, so a date three days ahead also
	 * reports "3". Unparseable input gives null.
	 */
	public String convertDateToAge(){
		try {
			Date convertedDate = convertZuluToLocalDate();
			if(convertedDate==null) return null;
			LocalDate givenDate = LocalDateTime.ofInstant(convertedDate.toInstant(), ZoneId.systemDefault()).toLocalDate();
			long days = Math.abs(ChronoUnit.DAYS.between(givenDate, LocalDate.now()));
			return Long.toString(days);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::convertDateToAge()::Error converting date. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Overwrites metricValue with the part after the last ':' minus "role/", then cuts it to the
	 * column limit. Example: "arn:aws:iam::123:role/admin" becomes "admin", and a path role
	 * "role/ops/admin" keeps "ops/admin". Blank input becomes null.
	 */
	public String getRoleNameFromUserARN(){
		metricValue = StringUtils.isNotBlank(metricValue) ? metricValue.substring(metricValue.lastIndexOf(':') + 1).replace("role/", "") : null;
		return trimStringToColumnLimit();
	}

	/**
	 * Same steps as getRoleNameFromUserARN but removes "service-role/" instead, so
	 * "arn:aws:iam::123:role/service-role/exec" becomes "role/exec".
	 */
	public String getServiceRoleNameFromARN() {
		metricValue = StringUtils.isNotBlank(metricValue) ? metricValue.substring(metricValue.lastIndexOf(':') + 1).replace("service-role/", "") : null;
		return trimStringToColumnLimit();
	}

	/**
	 * Returns the first key produced by the JSONObject's key iterator; the input must be a JSON
	 * object with at least one key, otherwise parsing or next() throws to the caller.
	 */
	public String getActionNameInReadableFormat(){
		JSONObject jsonObject = new JSONObject(metricValue);
		return jsonObject.keys().next();
	}

	/**
	 * "true" in any case picks the multi-region label key; anything else picks the single-region
	 * key.
	 */
	public String setRegionalTypesForKMS(){
		return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("am.aws.kms.multi.region") : FormatUtil.getString("am.aws.kms.single.region");
	}

	/**
	 * Reads metricValue as epoch seconds with the fraction dropped and returns the absolute number
	 * of calendar days between that date in the system zone and today, so past and future dates
	 * both count upward. Unparseable input gives null.
	 */
	public Long calculateDaysFromJsTimestamp() {
		try {
			double jsTimestamp = Double.parseDouble(metricValue);
			long jsTimestampLong = (long) jsTimestamp;
			Instant givenInstant = Instant.ofEpochSecond(jsTimestampLong);
			LocalDate givenDate = givenInstant.atZone(ZoneId.systemDefault()).toLocalDate();
			long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), givenDate);
			return Math.abs(daysBetween);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::ageCalculator()::Error converting date to age. Error - "+ e.getMessage());
			return null;
		}
	}

	/**
	 * Same parse as calculateDaysFromJsTimestamp but signed and then clamped at zero: a date 5
	 * days ahead gives 5, while today or any past date gives 0.
	 */
	public Long calculateDaysUntilFromJsTimestamp(){
		try {
			double jsTimestamp = Double.parseDouble(metricValue);
			long jsTimestampLong = (long) jsTimestamp;
			Instant givenInstant = Instant.ofEpochSecond(jsTimestampLong);
			LocalDate givenDate = givenInstant.atZone(ZoneId.systemDefault()).toLocalDate();
			long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), givenDate);
			return Math.max(0, daysBetween);
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::calculateDaysUntilFromJsTimestamp()::Error::Message="+e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the first element of a JSON array string. Null and the literal "[]" short-circuit to
	 * null, and "[ ]" with a space reaches the parser and also yields null through isEmpty.
	 */
	public String getFirstElementFromJSONArray(){
		try {
			if(metricValue == null || "[]".equals(metricValue)) return null;
			JSONArray array = new JSONArray(metricValue);
			return !array.isEmpty() ? array.getString(0) : null;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getFirstElementFromJSONArray()::Error getting first array element. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Overwrites metricValue with the array's elements joined by "," and applies the 250-character
	 * limit; unparseable input gives null and leaves metricValue unchanged.
	 */
	public String getJSONArrayElements(){
		try {
			JSONArray array = new JSONArray(metricValue);
			metricValue = joinJsonArray(array);
			return trimStringToColumnLimit();
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getJSONArrayElements()::Error getting array elements. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Prefixes the first volume id in the JSON array with REGION and "-", for example
	 * "us-east-1-vol-0abc". An empty array, bad JSON or null monitorProps gives null.
	 */
	public String getVolumeIdWithRegion(){
		try {
			String volumeId = new JSONArray(metricValue).getString(0);
			String region = monitorProps.getProperty("REGION");
			return region+"-"+volumeId;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getVolumeIdWithRegion()::Error getting volume ID. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Replaces metricValue with the array's first element and maps it to Yes/No; an empty or
	 * unparseable array becomes null and therefore "No".
	 */
	public String setYesOrNoForBooleanFromJSONArray(){
		metricValue = getFirstElementFromJSONArray();
		return setYesNoForBoolean();
	}

	/**
	 * Same as above but maps to the localized Enabled/Disabled pair, so an empty array reads as
	 * Disabled.
	 */
	public String setEnabledOrDisabledForBooleanFromJSONArray(){
		metricValue = getFirstElementFromJSONArray();
		return setEnabledDisabledForBoolean();
	}

	/**
	 * Only the word "enable" in any case gives "Enabled"; "enabled", null and everything else give
	 * "Disabled". These labels are literals, not resource keys.
	 */
	public String setEnabledorDisabledForApiValue(){
		return "enable".equalsIgnoreCase(metricValue) ? "Enabled" : "Disabled";
	}

	/**
	 * A first array element of "true" means ACL permissions; any other value, or an empty array,
	 * shows the POSIX permissions label.
	 */
	public String setACLandDirectoryPermissionsFromJSONArray(){
		metricValue = getFirstElementFromJSONArray();
		return "true".equalsIgnoreCase(metricValue) ? "ACL" : FormatUtil.getString("am.aws.storage.gateway.volumes.posix.permissions");
	}

	/**
	 * Renders an array of objects as "id (status)" items joined with ", ". metricName
	 * "VpcSecurityGroups" reads VpcSecurityGroupId and Status, and any other name reads
	 * SubnetIdentifier and SubnetStatus. Example:
	 * [{"VpcSecurityGroupId":"sg-1","Status":"active"}] gives "sg-1 (active)", and a missing key
	 * prints "null". The result replaces metricValue before the 250-character cut.
	 */
	public String getListWithIdAndStatus(){
		try {
			JSONArray jsonArray = new JSONArray(metricValue);
			boolean isSecurityGroup = "VpcSecurityGroups".equals(metricName);
			String id = isSecurityGroup ? "VpcSecurityGroupId" : "SubnetIdentifier";
			String status = isSecurityGroup ? "Status" : "SubnetStatus";
			metricValue = jsonArray.toList().stream()
					.map(values -> {
						Map<String,Object> valueMap = (Map<String, Object>) values;
						return valueMap.get(id) + " (" + valueMap.get(status) + ")";
					})
					.collect(Collectors.joining(", "));
			return trimStringToColumnLimit();
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator:getListWithIdAndStatus()::Error processing input. Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Extracts three fields from a map-style string whose keys appear in the order timeOfDay,
	 * dayOfWeek, timeZone. Example: "{timeOfDay=02:00, dayOfWeek=MONDAY, timeZone=UTC}" becomes
	 * "02:00 MONDAY UTC". When the pattern does not match, the string is returned unchanged.
	 */
	public String getMQMaintenanceWindow() {
		String result = metricValue.replaceAll(".*timeOfDay=(.*?),.*dayOfWeek=(.*?),.*timeZone=(.*?)}", "$1 $2 $3");
		return result;
	}

	/**
	 * Uses the default locale; a null metricValue throws.
	 */
	public String convertStringToUppercase() {
		return metricValue.toUpperCase();
	}

	/**
	 * Builds a comma-separated endpoint list from the broker instances array. ActiveMQWebConsole
	 * joins each instance's consoleURL, each protocol name keeps the endpoints ending in that
	 * protocol's port, and any other metricName returns null. The joined list replaces metricValue
	 * and is cut to the column limit.
	 */
	public String getMqEndpoints() {
		
		JSONArray brokerInstances = new JSONArray(metricValue);
		StringBuilder endpoints = new StringBuilder();
		
	    switch (metricName) {
	    
	    	case "ActiveMQWebConsole":
	            for (int i = 0; i < brokerInstances.length(); i++) {
                    String consoleURL = brokerInstances.getJSONObject(i).getString("consoleURL");
                    if (endpoints.length() > 0) {
                        endpoints.append(", ");
                    }
                    endpoints.append(consoleURL);
                }
	            break;
	        case "OpenWireEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "61617"));
	        	break;
	        case "AmqpEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "5671"));
	        	break;
	        case "StompEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "61614"));
	        	break;
	        case "MqttEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "8883"));
	        	break;
	        case "WssEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "61619"));
	        	break;
	        default:
	            return null;
	    }
		metricValue = endpoints.toString();
		return trimStringToColumnLimit();
	}

	/**
	 * Walks each instance's endpoints array and keeps entries whose text ends with suffix, in
	 * instance order and then endpoint order, joined with ", ". Only the end of the string is
	 * compared, so "host:61617" matches "61617".
	 */
	private String extractEndpointsBySuffix(JSONArray brokerInstances, String suffix) {
		StringBuilder filteredEndpoints = new StringBuilder();
		for (int i = 0; i < brokerInstances.length(); i++) {
			JSONObject brokerInstance = brokerInstances.getJSONObject(i);
			JSONArray endpointsArray = brokerInstance.getJSONArray("endpoints");
			for (int j = 0; j < endpointsArray.length(); j++) {
				String endpoint = endpointsArray.getString(j);
				if (endpoint.endsWith(suffix)) {
					if (filteredEndpoints.length() > 0) {
						filteredEndpoints.append(", ");
					}
					filteredEndpoints.append(endpoint);
				}
			}
		}
		return filteredEndpoints.toString();
	}

	/**
	 * Maps gateway type codes case-insensitively to localized labels; unknown codes are returned
	 * as given, and null or empty input gives null.
	 */
	private String updateStorageGatewayType() {

		if (metricValue == null || metricValue.isEmpty()) {
			return null;
		}
		
		switch (metricValue.toUpperCase()) {
		case "FILE_S3":
			return FormatUtil.getString("am.aws.storage.gateway.file.gateway");
		case "CACHED":
			return FormatUtil.getString("am.aws.storage.gateway.cached.gateway");
		case "STORED":
			return FormatUtil.getString("am.aws.storage.gateway.stored.gateway");
		default:
			return metricValue;
		}

	}

	/**
	 * Removes every "h" character, so "4h" becomes "4"; blank input gives null.
	 */
	private String getSecretsManagerDuration() {
		return StringUtils.isNotBlank(metricValue) ? metricValue.replace("h", "") : null;
	}

	/**
	 * Drops a leading "stop reason" in any case together with the whitespace after it, then turns
	 * underscores into spaces: "Stop Reason FULL_LOAD" becomes "FULL LOAD".
	 */
	private String getStopReasonValueForDMSTask() {
		return metricValue.replaceFirst("(?i)^stop reason\\s*", "").replace("_", " ");
	}

	/**
	 * With no '/', lastIndexOf returns -1 and the whole string is returned; "a/b/c" gives "c".
	 */
	public String getNameFromLastSlash() {
		return metricValue.substring(metricValue.lastIndexOf('/') + 1);
	}

	/**
	 * Drops everything up to and including the first '/', so "a/b/c" gives "b/c"; with no '/' the
	 * whole string is returned.
	 */
	public String getNameFromFirstSlash() {
		return metricValue.substring(metricValue.indexOf('/') + 1);
	}

	public String getResourceNameFromProps() {
		return monitorProps.getProperty("resourcename");
	}

	/**
	 * Picks the property that holds the region for each resource type, and unlisted types give
	 * null. RESOURCETYPE must be set, since switching on a null string throws.
	 */
	public String getRegionFromProps() {
		String resourceType = monitorProps.getProperty("RESOURCETYPE");
		switch (resourceType) {
			case "SimpleQueueService":
				return monitorProps.getProperty("SQSRegion");
			case "ApplicationLoadBalancer":
			case "NetworkLoadBalancer":
			case "Lambda":
			case "RDSInstance":
			case "DynamoDB":
			case "EC2Instance":
				return monitorProps.getProperty("REGION");
			case "ElasticBeanstalk":
				return monitorProps.getProperty("EnvironmentRegion");
			default:
				return null;
		}
	}

	/**
	 * Turns the region code from getRegionFromProps into its display name when the map knows the
	 * code; otherwise returns the code itself, which may be null.
	 */
	public String getRegionNameForRegion() {
		
		String region = getRegionFromProps();
		return StringUtils.isNotBlank(region) && AmazonResourcesConstants.regionWiseCodeAndNames.containsKey(region) 
				? AmazonResourcesConstants.regionWiseCodeAndNames.get(region) : region;
		
	}

	/**
	 * Example: "1700000000.5" is truncated to 1700000000 and then becomes 1700000000000, which
	 * FormatUtil.formatDT receives as a millisecond string. Only a non-numeric string is caught,
	 * and it returns null.
	 */
	public String convertJsTimeToFormatDT() {
		try { 
			//metricValue holds the time in seconds here.
			long milliSeconds = (long)Double.parseDouble(metricValue)*1000;
			return FormatUtil.formatDT(String.valueOf(milliSeconds));
		}catch(NumberFormatException e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::convertJsTimeToFormatDT()::"
					+ "Error converting JS time to DT. Error - " + e.getMessage());
			return null;
		}
	}

	/**
	 * Parses the redrive policy JSON from valueObject's string form and returns
	 * deadLetterTargetArn or maxReceiveCount according to metricName. Any other name, a null
	 * valueObject or a missing key gives null.
	 */
	public String getSQSRedrivePolicyMetrics() {
		
		try {
			if(valueObject == null) {
				return null;
			}
			
			JSONObject redrivePolicy = new JSONObject(valueObject.toString());
			if("deadLetterTargetArn".equals(metricName)) {
				return redrivePolicy.getString("deadLetterTargetArn");
			}
			else if("maxReceiveCount".equals(metricName)) {
				return String.valueOf(redrivePolicy.get("maxReceiveCount"));
			}
		} catch(Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getSQSRedrivePolicyMetrics()::"
					+ "Error getting SQS redrive policy metrics. Error - " + e.getMessage());
		}
		
		return null;
	}

	/**
	 * Only lowercase "true" means FIFO; "TRUE", null and anything else mean Standard.
	 */
	public String getQueueType() {
		return "true".equals(metricValue) ? "FIFO" : "Standard";
	}

	/**
	 * Any non-blank value counts as Enabled, whatever its content.
	 */
	public String checkIfConcurrencyAvailable() {
		return StringUtils.isNotBlank(metricValue) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
	}

	/**
	 * metricName picks the VpcConfig id array in the JSON response, and the ids are joined with
	 * "," and no spaces. Any other metricName leaves the path null, the lookup ends in the catch,
	 * and null is returned.
	 */
	public String getLambdaArrayValues() {
		
		String jsonPath = null;
		if("SecurityGroupIDs".equals(metricName)) {
			jsonPath = "$.Configuration.VpcConfig.SecurityGroupIds";
		}
		else if("SubnetIDs".equals(metricName)) {
			jsonPath = "$.Configuration.VpcConfig.SubnetIds";
		}
		
		try {
			Object subnetArray = CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), jsonPath);
			return joinJsonArray((JSONArray) subnetArray);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getLambdaArrayValues()::"+metricName+"::"
					+ "Error getting array values. Error - " + e.getMessage());	
		}
		return null;
	}

	/**
	 * Joins elements with "," and no spaces, reading each with getString; a null array gives "".
	 */
	private static String joinJsonArray(JSONArray subnetArray) {
		StringJoiner joinedList = new StringJoiner(",");
		for(int i=0; (subnetArray != null && i < subnetArray.length()); i++){
			joinedList.add(subnetArray.getString(i));
		}
		return joinedList.toString();
	}

	/**
	 * Expects a nested array and joins only the first inner array: [["a","b"],["c"]] gives "a,b".
	 */
	public String joinJsonArrayFromJsonArray() {
		 try {
			JSONArray jsonArray = new JSONArray(metricValue);	
			return joinJsonArray(jsonArray.getJSONArray(0));
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::joinJsonArrayFromJsonArray()::"
					+ "Error joining array elements. Error - " + e.getMessage());
		}
		return null;
	}

	/**
	 * Each node must be an Element; its full text content, descendants included, is joined with
	 * ","; a null list gives "".
	 */
	public String joinNodeList(NodeList nodeList) {
		StringJoiner joinedList = new StringJoiner(",");
		for(int i=0; (nodeList != null && i < nodeList.getLength()); i++){
			Element element = (Element)nodeList.item(i);
			joinedList.add(element.getTextContent());
		}
		return joinedList.toString();
	}

	/**
	 * Collects the security group ids of every load balancer member in document; errors give null.
	 */
	public String getELBSecurityGroupIDs() {
		
		try {
			NodeList nodeList  = (NodeList)AWSUtil.getValueForXMLPath(document, "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/SecurityGroups/member", XPathConstants.NODESET);
			return joinNodeList(nodeList);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getELBSecurityGroupIDs()::"
					+ "Error getting security group IDs. Error - " + e.getMessage());
		}
		
		return null;
	}

	/**
	 * Returns the ARN from "targetgroup/" to its end, so "...:targetgroup/web/6d0e" gives
	 * "targetgroup/web/6d0e". Without that marker, substring(-1) throws and null is returned.
	 */
	public String getELBTargetGroupID() {
		
		try {
			return metricValue.substring(metricValue.indexOf("targetgroup/")) ;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getELBTargetGroupID()::"
					+ "Error getting target group ID. Error - " + e.getMessage());
		}
		
		return null;
	}

	/**
	 * Prefixes metricValue with the current row's GroupName from apiResponse's "tableRow" entry:
	 * GroupName "web" and "i-0abc" give "web_i-0abc". A missing tableRow gives null.
	 */
	public String constructTargetIDResourceName() {
		
		try {
			Map<String, String> tableRow =  (Map<String, String>)apiResponse.get("tableRow");
			return tableRow.get("GroupName") + "_" + metricValue;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::constructTargetIDResourceName()::"
					+ "Error constructing target ID resource name. Error - " + e.getMessage());
		}
		
		return null;
	}

	/**
	 * A TargetHealth/State of "healthy" in any case reports "Target.PassedHealthChecks"; any other
	 * state keeps the reason held in metricValue.
	 */
	public String getReasonForTargetHealth() {
		
		return "healthy".equalsIgnoreCase(AWSUtil.getValueForXMLPath(valueObject, "TargetHealth/State")) ? "Target.PassedHealthChecks" : metricValue;
	}

	/**
	 * "aurora-postgresql" maps to AuroraPgSQL, "aurora-mysql" and plain "aurora" map to
	 * AuroraMySQL, and any other engine maps to NonAurora; matching is case-sensitive.
	 */
	public String getRDSAuroraDBEngine() {
		
		return "aurora-postgresql".equals(metricValue) ? "AuroraPgSQL" : "aurora-mysql".equals(metricValue) || "aurora".equals(metricValue) ? "AuroraMySQL" : "NonAurora";
	}

	/**
	 * Plain "aurora" is reported as "aurora-mysql"; every other engine name passes through.
	 */
	public String getRDSDBEngine() {
		return "aurora".equals(metricValue) ? "aurora-mysql" : metricValue;
	}

	/**
	 * Turns the IsClusterWriter flag into WRITER or READER; gives null when this instance is not a
	 * listed cluster member.
	 */
	public String getDBClusterRole() {
		
		String isWriter = getDBClusterIsWriter();
		
		if (StringUtils.isNotBlank(isWriter)) {
			return "true".equalsIgnoreCase(isWriter) ? "WRITER" : "READER";
		}
		
		return null;
	}

	/**
	 * Finds this instance's DBClusterMember by matching DBInstanceIdentifier against INSTANCEID
	 * and reads IsClusterWriter as text.
	 */
	public String getDBClusterIsWriter() {
		String xpath = "//DBClusterMember[DBInstanceIdentifier='"
						+ monitorProps.getProperty("INSTANCEID") 
						+ "']/IsClusterWriter";
		return AWSUtil.getValueForXMLPath(document, xpath);
	}

	/**
	 * Returns null unless the instance has a ReadReplicaSourceDBInstanceIdentifier anywhere in
	 * document; the XPath boolean() comes back as the text "true" or "false".
	 */
	public String getRDSReplicationSourceARN() {
		
		try {
			if (! "true".equals(AWSUtil.getValueForXMLPath(document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))  {
				return null;
			}
			
			// A source given as an ARN, recognised by a ':', is returned as is; a bare id is
			// turned into an ARN below.
			if(metricValue.contains(":")) {
				return metricValue;
			}
			
			String instanceARN = AWSUtil.getValueForXMLPath(document, 
										"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn");
			// Builds the source ARN by swapping this instance's id for the source id inside the
			// replica's own ARN, so region and account come from the replica. Example:
			// "arn:aws:rds:us-east-1:123:db:replica1" with source "primary1" gives
			// "arn:aws:rds:us-east-1:123:db:primary1". String.replace swaps every occurrence of
			// the id.
			return instanceARN.replace(monitorProps.getProperty("INSTANCEID"), metricValue);
			
		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getRDSReplicationSourceARN()::"
					+ "Error getting RDS Read replica source ARN. Error - " + e.getMessage());
			return null;
			
		}
	}

	/**
	 * For a read replica, takes the region from a source ARN (its fourth colon field) or, for a
	 * bare id, uses the monitor's own REGION.
	 */
	public String getRDSReplicationSourceRegion() {
		
		try {
			if (!"true".equals(AWSUtil.getValueForXMLPath(document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))  {
				return null;
			}
			
			if(metricValue.contains(":")) {
				// The split limit of 5 keeps index 3 whole: "arn:aws:rds:eu-west-1:123:db:src"
				// gives "eu-west-1".
				return metricValue.split(":", 5)[3];
			}
			
			return monitorProps.getProperty("REGION");
			
		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getRDSReplicationSourceRegion()::"
					+ "Error getting RDS Read replica source region. Error - " + e.getMessage());
			return null;
		}
	}

	/**
	 * For a read replica, reduces a source ARN to the text after its last ':'; a bare id is
	 * returned unchanged.
	 */
	public String getRDSReplicationSourceId() {
		
		if (! "true".equals(AWSUtil.getValueForXMLPath(document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))  {
			return null;
		}
		
		if(metricValue.contains(":")) {
			return metricValue.substring(metricValue.lastIndexOf(":")+1);
		}
		
		return metricValue;
		
	}

	/**
	 * Case-sensitive check for "Windows" in the platform text.
	 */
	public String checkBeanstalkOSWindows() {
		return metricValue.contains("Windows") ? "Yes" : "No";
	}

	/**
	 * metricName selects which list to read from the environment resources response: load balancer
	 * names, the first Auto Scaling group's zones, or instance ids, joined with commas and no
	 * spaces. Any other metricName leaves xpath null and ends in the catch with null.
	 */
	public String getBeanstalkArrayValues() {
		String xpath = null;
		
		if("LoadBalancerName".equals(metricName)) {
			xpath = "/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/LoadBalancers/member/Name";
		}
		else if("AutoScalingAvailabilityZones".equals(metricName)) {
			xpath = "//AutoScalingGroups/member[1]/AvailabilityZones/member";
		}
		else if("__InstanceIds".equals(metricName)) {
			xpath = "/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Instances/member/Id";
		}
		
		try {
			NodeList nodeList  = (NodeList)AWSUtil.getValueForXMLPath(document, xpath, XPathConstants.NODESET);
			return joinNodeList(nodeList);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getBeanstalkArrayValues()::"+metricName+"::"
					+ "Error getting load balancers for elastic beanstalk. Error - " + e.getMessage());
		}
		
		return null;
	}

	/**
	 * Splits a comma-joined "__InstanceIds" value from configMetrics, in the format
	 * getBeanstalkArrayValues returns for that name, into a list. Blank or "N.D" gives an empty
	 * list.
	 */
	public List<String> getBeanstalkInstanceData() {
		
		try {
			String instanceIDs = configMetrics.get("__InstanceIds");
			return  StringUtils.isNotBlank(instanceIDs) && !"N.D".equals(instanceIDs) ? Arrays.asList(instanceIDs.split(",")) : new ArrayList<>();
			
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getBeanstalkInstanceData()::"
					+ "Error getting instance data for elastic beanstalk. Error - " + e.getMessage());
		}
		return new ArrayList<>();
	}

	/**
	 * Example: "orders" with CurrentRegion "us-east-1" gives "orders_us-east-1"; a missing region
	 * yields "orders_null".
	 */
	public String combineTableNameWithRegion() {
		
		return metricValue + "_" + monitorProps.getProperty("CurrentRegion");
	}

	/**
	 * Only the metric names TotalProvisionedRead and TotalProvisionedWrite select a path into the
	 * GlobalSecondaryIndexes array of the JSON response.
	 */
	public String getTotalProvisionedReadWrite() {
		String xPath = null;
		if("TotalProvisionedRead".equals(metricName)) {
			xPath = "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.ReadCapacityUnits";
		}
		
		else if("TotalProvisionedWrite".equals(metricName)) {
			xPath = "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.WriteCapacityUnits";
		}
		
		try {
			// The table's own capacity in metricValue is the starting total, and each global
			// secondary index adds to it. For example, 5 plus indexes of 3 and 2 gives "10". A
			// table with no indexes reports its own capacity, and a name other than the two
			// handled ends in the catch and returns null.
			long provisioned = Long.parseLong(metricValue);			
			JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), xPath);
			
			for(int i =0; values != null && i<values.length(); i++) {
				provisioned = provisioned + values.getLong(i);
			}
			
			return String.valueOf(provisioned);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getTotalProvisionedReadWrite()::"+metricName+"::"
					+ "Error calculating total provisioned read. Error - " + e.getMessage());
		}		
		return null;
	}

	/**
	 * Asks CloudUtility whether the DynamoDBStreams data-collection component is enabled for this
	 * resource; resourceid must parse as an int, or NumberFormatException reaches the caller.
	 */
	public boolean checkDDBStreamsEnabled() {
		
		return CloudUtility.isDcComponentEnabled(monitorProps, "DynamoDBStreams", Integer.parseInt(monitorProps.getProperty("resourceid")), "DynamoDB");
	}

	/**
	 * Returns ACTIVE only when streams collection is enabled and the flag is lowercase "true";
	 * otherwise null.
	 */
	public String getDDBStreamStatus() {
		return checkDDBStreamsEnabled() && "true".equals(metricValue) ? "ACTIVE" : null;
	}

	/**
	 * Returns null when streams collection is off; otherwise ENABLED for "true" and DISABLED for
	 * anything else.
	 */
	public String getDDBStream() {
		return checkDDBStreamsEnabled() ? "true".equals(metricValue) ? "ENABLED" : "DISABLED" : null;
	}

	/**
	 * Passes metricValue through only while streams collection is enabled.
	 */
	public String checkDDBStreamDCC() {
		return checkDDBStreamsEnabled() ? metricValue : null;
	}

	/**
	 * Prefixes the region with a "###" separator, for example "us-east-1###prod-cluster"; without
	 * CurrentRegion the name is returned as is.
	 */
	public String getEKSResourceName() {

		if (monitorProps.containsKey("CurrentRegion")) {
			return monitorProps.getProperty("CurrentRegion") + "###" + metricValue;
		}
		return metricValue;
		
	}

	/**
	 * The global setting am.amazonEC2PrimaryKey chooses the key. "instanceId" returns the instance
	 * id, and any other setting prefers the Name tag, falling back to the id when the tag is
	 * blank.
	 */
	public String getEc2InstanceResourceName() {
		
		String currentPK = DBUtil.getGlobalConfigValue("am.amazonEC2PrimaryKey");
		String instanceId = AWSUtil.getValueForXMLPath(valueObject, "instanceId");
		
		if ("instanceId".equals(currentPK)) {
			return instanceId;
		}
		
		String name = AWSUtil.getValueForXMLPath(valueObject, "tagSet/item[key=\"Name\"]/value");
		
		return StringUtils.isBlank(name) ? instanceId : name;
		
	}

	/**
	 * A blank display value falls back to the instance id read from the instance node in
	 * valueObject.
	 */
	public String getEc2InstanceDisplayName() {
		
		if (StringUtils.isBlank(metricValue)) {
			return AWSUtil.getValueForXMLPath(valueObject, "instanceId");
		}
		return metricValue;
		
	}

	/**
	 * A blank platform is looked up in DBUtil.ec2InstanceOSMapping by INSTANCEID, and "-" is shown
	 * when the id is absent.
	 */
	public String getPlatformForEC2Instance() {
		
		if (StringUtils.isBlank(metricValue)) {
			
			String instanceID = monitorProps.getProperty("INSTANCEID");
			
			if (StringUtils.isBlank(metricValue) && DBUtil.ec2InstanceOSMapping.containsKey(instanceID)) {
				return DBUtil.ec2InstanceOSMapping.get(instanceID);
			}
			
			return "-";
			
		}
		return metricValue;
		
	}

	/**
	 * "true" in any case gives "enabled", other non-blank text gives "disabled", and blank input
	 * gives null.
	 */
	public String getEnabledDisabledInLowerCase() {
		
		if (StringUtils.isNotBlank(metricValue)) {
			return "true".equalsIgnoreCase(metricValue) ? "enabled" : "disabled";
		}
		return null;
		
	}

	/**
	 * Prefers the Name tag from the node in valueObject; a blank tag or a null valueObject keeps
	 * metricValue.
	 */
	public String getDisplayNameElseDefault() {
	
		if (valueObject != null) {
			String displayName = AWSUtil.getValueForXMLPath(valueObject, "tagSet/item[key=\"Name\"]/value");
			
			return StringUtils.isBlank(displayName) ? metricValue : displayName;
		}
		
		return metricValue;
		
	}

	/**
	 * "true" means Static routing, any other non-blank value means Dynamic, and blank gives null.
	 */
	public String setRoutingTypeForS2SVPN() {
		
		if (StringUtils.isNotBlank(metricValue)) {
			return "true".equalsIgnoreCase(metricValue) ? "Static" : "Dynamic" ;
		}
		
		return null;
		
	}

	/**
	 * valueObject is a boxed double datapoint; exactly 0 is DOWN and any other value, fractions
	 * included, is UP.
	 */
	public String getS2SVPNTunnelSate() {
		
		if (valueObject != null) {
			
			double value = (double) valueObject;
			return value == 0 ? "DOWN" : "UP";
		}
		
		return null;
		
	}

	/**
	 * Returns the identifier of the endpoint's authentication, checking mutual, then federated,
	 * then Active Directory; the first type present wins. Federated prefers
	 * selfServiceSamlProviderArn over samlProviderArn. Each lookup takes the first matching tag
	 * anywhere in document, and null means no recognised type or a missing value.
	 */
	public String extractClientVpnAuthValue() {

		try {
			if (document.getElementsByTagName("mutualAuthentication").getLength() > 0) {
				NodeList cert = document.getElementsByTagName("clientRootCertificateChain");
				return cert.getLength() > 0 ? cert.item(0).getTextContent() : null;
			}
			
			if (document.getElementsByTagName("federatedAuthentication").getLength() > 0) {
				NodeList selfService = document.getElementsByTagName("selfServiceSamlProviderArn");
				
				if (selfService.getLength() > 0) {
					return selfService.item(0).getTextContent();
				}
				
				NodeList saml = document.getElementsByTagName("samlProviderArn");
				return saml.getLength() > 0 ? saml.item(0).getTextContent() : null;
			}
			
			if (document.getElementsByTagName("activeDirectory").getLength() > 0) {
				NodeList n = document.getElementsByTagName("directoryId");
				return n.getLength() > 0 ? n.item(0).getTextContent() : null;
			}

		} catch (Exception e) {

			e.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CustomValueCalculator::Amazon::extractClientVpnAuthValue(): Error extracting authentication value :: " + e.getMessage());

		}

		return null;
	}

	/**
	 * Joins the first dnsServer element's item children with ", ", within the 250-character
	 * budget.
	 */
	public String extractDnsServersForClientVPN() {
	    return extractDelimitedItems("dnsServer", ", ");
	}

	/**
	 * Same as above for the first securityGroupIdSet element.
	 */
	public String extractSecurityGroupsForClientVPN() {
	    return extractDelimitedItems("securityGroupIdSet", ", ");
	}

	// Helper method to safely join items with a length limit
	private String extractDelimitedItems(String parentTag, String delimiter) {
	    try {
	        // Only the first element named parentTag is read, and only its direct children named
	        // "item" count.
	        Node parent = document.getElementsByTagName(parentTag).item(0);
	        if (parent == null) return null;
	        NodeList items = parent.getChildNodes();
	        StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < items.getLength(); i++) {
	            Node n = items.item(i);
	            if ("item".equals(n.getNodeName())) {
	                String val = n.getTextContent().trim();
	                // The budget counts a delimiter even before the first item, so the join stops
	                // once the total would pass 250; with ", " a lone first item of 249 characters
	                // is already dropped. No later item is tried after the first overflow.
	                if (sb.length() + val.length() + delimiter.length() > 250) break;
	                if (sb.length() > 0) sb.append(delimiter);
	                sb.append(val);
	            }
	        }
	        return sb.toString();
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::Amazon::extractDelimitedItems(): Error extracting items from tag " + parentTag + " :: " + e.getMessage());
	        return null;
	    }
	}

	/**
	 * Any non-blank association value counts as attached.
	 */
	public String isElasticIPAttached()
	{
		return StringUtils.isNotBlank(metricValue) ? "Attached" : "Not Attached";
	}

	/**
	 * Difference between stopDate and startDate in valueObject, rounded to the nearest whole unit:
	 * 100.4 and 130.9 differ by 30.5, which rounds to "31". A missing date defaults to -1 and,
	 * like a stop not after the start, gives null.
	 */
	public String getStepFunctionExecutionDuration() {
	    try {
	        if (!(valueObject instanceof JSONObject)) {
	            return null;
	        }

	        JSONObject obj = (JSONObject) valueObject;
	        
	        double start = obj.optDouble("startDate", -1);
	        double stop = obj.optDouble("stopDate", -1);

	        // Only valid if both exist and stop > start
	        if (start > 0 && stop > 0 && stop > start) {
	            long durationSeconds = Math.round(stop - start);
	            return String.valueOf(durationSeconds);
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getStepFunctionExecutionDuration()::Error calculating duration. Error - " + e.getMessage());
	    }
	    return null;
	}

	/**
	 * Splits the bracketed "__AvailabilityZones" text from configMetrics, so "[us-east-1a,
	 * us-east-1b]" gives two entries. Returns a fixed-size list from Arrays.asList, or an empty
	 * list when the value is blank or configMetrics is null.
	 */
	public List<String> getAvailabilityZone()
	{
		List<String> availabilityZones = new ArrayList<String>();
	    try {
	    	String availabilityZonesFromAPI = configMetrics.get("__AvailabilityZones");
	        if (StringUtils.isNotBlank(availabilityZonesFromAPI)) {
	        	availabilityZones = Arrays.asList(availabilityZonesFromAPI.replace("[", "").replace("]", "").split(", "));
	        }
	    }
	    catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getAvailabilityZone()::Error fetching Network Firewall Availability Zones. Error - " + e.getMessage());
	    }	
	    return availabilityZones;
	}

	/**
	 * Lists the zones that have VPC Lattice metrics for this service. ListMetrics in
	 * AWS/VpcLattice is filtered by the Service dimension set to ServiceIdentifier from
	 * configMetrics. Zone values are deduplicated in a HashSet, so the returned order is not
	 * fixed, and an error returns whatever was collected.
	 */
	public List<String> getVpcLatticeAvailabilityZones() {
	    Set<String> availabilityZones = new HashSet<String>();
	    try {
	        SortedMap<String, String> filtersMap = new TreeMap<>();
	        filtersMap.put("Namespace", "AWS/VpcLattice");

	        APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
	        String serviceIdentifier = configMetrics.get("ServiceIdentifier");

	        // Filter by ServiceIdentifier dimension
	        apiRequest.addQueryParam("Dimensions.member.1.Name", "Service");
	        apiRequest.addQueryParam("Dimensions.member.1.Value", serviceIdentifier);

	        Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, monitorProps.getProperty("REGION"), monitorProps);
	        String response = responseProps.getProperty("response");

	        Document xmlDoc = APIRequests.getResponseAsXML(response);
	        if (xmlDoc != null) {
	            NodeList azList = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//Dimensions[member[Name='AvailabilityZone']]/member[Name='AvailabilityZone']/Value", XPathConstants.NODESET);
	            if (azList != null) {
	                for (int i = 0; i < azList.getLength(); i++) {
	                    availabilityZones.add(azList.item(i).getTextContent());
	                }
	            }
	        }

	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getVpcLatticeAvailabilityZones()::Error fetching availability zones. Error - " + e.getMessage());
	    }
	    return new ArrayList<String>(availabilityZones);
	}

	/**
	 * Status-check datapoint: exactly 0 is PASSED, any other value FAILED, and a null valueObject
	 * null.
	 */
	public String getEC2HealthCheckStatus()
	{
		if(valueObject != null)
		{
			double value = (double)valueObject;
			return value == 0 ? "PASSED" : "FAILED";
		}
		return null;
	}

	/**
	 * True for any type that starts with lowercase "t", for example "t3.micro".
	 */
	public boolean isBurstableInstanceType()
	{
		return StringUtils.isNotBlank(metricValue) && metricValue.startsWith("t");
	}

	/**
	 * Only a Double datapoint is mapped; 1 is ON and anything else OFF.
	 */
	public String getRedshiftMaintenanceMode() {
	    if (!(valueObject instanceof Double))
	    	return null;
	    return ((double)valueObject) == 1 ? "ON" : "OFF";
	}

	/**
	 * Lists the node ids (NodeID dimension values) CloudWatch reports for this cluster, from
	 * AWS/Redshift metrics filtered on ClusterIdentifier. The LinkedHashSet drops repeats and
	 * keeps first-seen order, and a blank AmazonRedshiftID gives an empty list without making a
	 * request.
	 */
	public List<String> getRedshiftClusterNodes() {
	    Set<String> nodeIds = new LinkedHashSet<String>();
	    try {
	        String clusterIdentifier = monitorProps.getProperty("AmazonRedshiftID");
	        if (StringUtils.isNotBlank(clusterIdentifier)) {

	            SortedMap<String, String> filtersMap = new TreeMap<>();
	            filtersMap.put("Namespace", "AWS/Redshift");

	            APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
	            apiRequest.addQueryParam("Dimensions.member.1.Name", "ClusterIdentifier");
	            apiRequest.addQueryParam("Dimensions.member.1.Value", clusterIdentifier);

	            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, monitorProps.getProperty("REGION"), monitorProps);
	            String response = responseProps.getProperty("response");

	            Document xmlDoc = APIRequests.getResponseAsXML(response);
	            if (xmlDoc != null) {
	                NodeList nodeList = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//Dimensions/member[Name='NodeID']/Value", XPathConstants.NODESET);

	                if (nodeList != null) {
	                    for (int i = 0; i < nodeList.getLength(); i++) {
	                        nodeIds.add(nodeList.item(i).getTextContent());
	                    }
	                }
	            }
	        }

	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getRedshiftClusterNodesFromListMetrics()::Error fetching Redshift nodes. Error - " + e.getMessage());
	    }

	    return new ArrayList<String>(nodeIds);
	}

	/**
	 * Divides by 1024, so "2048" gives 2.0 and "1536" gives 1.5; non-numeric input returns null.
	 */
	public Double convertMBtoGB() {
	    try {
	       return Double.parseDouble(metricValue) / 1024.0;
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::convertMBtoGB()::Error converting MB to GB. Error - " + e.getMessage());
	    }
	    return null;
	}

	/**
	 * Joins array items with ", " and stops at the first item that would push the text past 250
	 * characters; the separator counts only after the first item. Example: items of 200 and 60
	 * characters keep only the first, since 200 + 2 + 60 = 262. Shorter items after that are not
	 * tried.
	 */
	public String listToCommaSeparatedString() {
    	try {
    		JSONArray subnetArr = (new JSONArray(metricValue.trim()));
    		StringBuilder resultStr = new StringBuilder();
    		for(int i = 0; i < subnetArr.length(); i++) {
    			String item = subnetArr.getString(i);
				int extra = item.length() + (resultStr.length() == 0 ? 0 : 2);
				if(resultStr.length() + extra > 250) break;
				if(resultStr.length() > 0) resultStr.append(", ");
				resultStr.append(item);
    		}
    		return resultStr.toString();
    	}
    	catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::listToCommaSeparatedString()::Error converting list to CSV. Error - " + e.getMessage());
	    }	
    	return null;
    }

	/**
	 * Joins the EventCategory texts under the node in valueObject with commas; errors give null.
	 */
	public String getEventCategories() {
		try{			
			NodeList EventCategories = (NodeList) AWSUtil.getValueForXMLPath(valueObject, "EventCategories/EventCategory", XPathConstants.NODESET);		
			return joinNodeList(EventCategories);
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getEventCategories()::Error while getting event categories::Message="+e.getMessage());
		}
		return null;
	}

	/**
	 * Maps the ZooKeeper state datapoint by multiplying by 10 and truncating to int, so 0, 0.1,
	 * 0.5, 0.8, 1, 5 and 10 reach the named states below and any other value gives null. Example:
	 * 0.8 becomes 8, which is CONNECTEDREADONLY.
	 */
	public String getMSKZooKeeperState() {
		if(valueObject == null) {
			return null;
		}
		double value = (double)valueObject;
		int multipliedValue = (int)(value * 10);
		String state;
		switch(multipliedValue) {
   	   		case 0:
   	   			state = "NOT_CONNECTED";
   	   			break;
   	   		case 1:
				state = "ASSOCIATING";
				break;
			case 5:
				state = "CONNECTING";
				break;
			case 8:
				state = "CONNECTEDREADONLY";
				break;
			case 10:
				state = "CONNECTED";
				break;
			case 50:
				state = "CLOSED";
				break;
			case 100:
				state = "AUTH_FAILED";
				break;
			default:
				state = null;
    	}
		return state;
	}

	/**
	 * Express brokers return null whatever the mode. For other brokers, a value containing "kraft"
	 * in any case gives "kRaft", any other non-blank value gives "ZooKeeper", and blank gives
	 * null.
	 */
	public String getMSKMetadataMode() {
		try {
			String brokerType = (String) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), "$.clusterInfo.provisioned.brokerNodeGroupInfo.instanceType");
			if(StringUtils.isNotBlank(brokerType) && brokerType.toLowerCase().contains("express")) {
				return null;
			}
	        if (StringUtils.isNotBlank(metricValue)) {
	            if(metricValue.toLowerCase().contains("kraft"))
	            	return "kRaft";
	            return "ZooKeeper";
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getMSKMetadataMode()::Error getting MSK metadata mode. Error - " + e.getMessage());
	    }
	    return null;
	}

	/**
	 * "express" anywhere in the instance type, in any case, gives EXPRESS; other non-blank types
	 * give STANDARD.
	 */
	public String getMSKBrokerType() {
		if (StringUtils.isNotBlank(metricValue)) {
			if(metricValue.toLowerCase().contains("express")) {
				return "EXPRESS";
			}
			return "STANDARD";
		}
		return null;
	}

	/**
	 * A non-empty JSON array means in use; an empty array, a blank value or unparseable text all
	 * give "NOT IN USE".
	 */
	public String getCertificateUsageStatus() {
		try {
			if (StringUtils.isNotBlank(metricValue)) {
				JSONArray arr = new JSONArray(metricValue.trim());
				if (arr.isEmpty()) 
					return "NOT IN USE";
				return "IN USE";
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getListUsageStatus()::Error while checking list usage status::Message="+e.getMessage());
		}
		return "NOT IN USE";
	}

	/**
	 * For every writer member of the global cluster, collects the region (fourth colon field) of
	 * each reader ARN, so "arn:aws:rds:us-west-2:123:cluster:r1" adds "us-west-2". Each member
	 * runs in its own try, so one bad member does not stop the rest; duplicates are kept.
	 */
	public List<String> getDocDBGlobalClusterSourceRegions() {
		List<String> regions = new ArrayList<String>();
		try {
			NodeList members = getGlobalClusterMemberNodes();

			if (members != null) {
				for (int i = 0; i < members.getLength(); i++) {
					try {
						Element member = (Element) members.item(i);
						String isWriter = AWSUtil.getValueForXMLPath(member, "IsWriter");

						if ("true".equalsIgnoreCase(isWriter)) {
							NodeList readerNodes = (NodeList) AWSUtil.getValueForXMLPath(member, "Readers/member", XPathConstants.NODESET);
							for (int j = 0; readerNodes != null && j < readerNodes.getLength(); j++) {
								String readerArn = readerNodes.item(j).getTextContent();
								if (StringUtils.isNotBlank(readerArn)) {
									String[] parts = readerArn.split(":");
									if (parts.length >= 4) {
										regions.add(parts[3]);
									}
								}
							}
						}
					}
					catch (Exception e){
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSourceRegions()::Error while fetching reader nodes for a writer node::Message:"+e.getMessage());
					}
				}
			}

		}catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSourceRegions()::Error while fetching global cluster member nodes::Message:"+e.getMessage());
			e.printStackTrace();
		}
		return regions;
	}

	/**
	 * Parses apiResponse's "response" body as XML and selects the GlobalClusterMember nodes; a
	 * blank body, a non-XML body or an XPath error gives null.
	 */
	private NodeList getGlobalClusterMemberNodes(){
		try{
			String response = apiResponse != null ? apiResponse.getProperty("response") : null;
			if (!StringUtils.isNotBlank(response)) {
				return null;
			}

			Document xmlDoc = APIRequests.getResponseAsXML(response);
			if (xmlDoc == null) {
				return null;
			}

			return (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/GlobalClusterMembers/GlobalClusterMember", XPathConstants.NODESET);
		}
		catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getGlobalClusterMemberNodes()::Error::Message:"+e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the cluster name (seventh colon field) of the first writer member:
	 * "arn:aws:rds:us-east-1:123:cluster:main" gives "main". Gives null when no writer is found.
	 */
	public String getSourceClusterIdentifier(){
		try{
			NodeList members = getGlobalClusterMemberNodes();

			if (members != null) {
				for (int i = 0; i < members.getLength(); i++) {
					Element member = (Element) members.item(i);
					String isWriter = AWSUtil.getValueForXMLPath(member, "IsWriter");
					if ("true".equalsIgnoreCase(isWriter)) {
						String sourceArn = AWSUtil.getValueForXMLPath(member, "DBClusterArn");
						if (StringUtils.isNotBlank(sourceArn)) {
							String[] parts = sourceArn.split(":");
							if (parts.length >= 7) {
								return parts[6];
							}
						}
					}
				}
			}
		}
		catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getSourceClusterIdentifier()::Error while fetching source cluster identifier::Message:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Produces one "clusterName,writerRegion,readerRegion" string per reader member, the format
	 * that getSourceRegion and getDocDBClusterIdentifierForSourceRegion split. A first pass finds
	 * the writer's region, and the last writer seen wins; a second pass builds the strings from
	 * members whose IsWriter is "false". Example: a writer in us-east-1 and the reader
	 * "arn:aws:rds:us-west-2:123:cluster:replica" give "replica,us-east-1,us-west-2".
	 */
	public List<String> getDocDBGlobalClusterSecondaryRegions(){
		List<String> regions = new ArrayList<String>();
		try{
			NodeList members = getGlobalClusterMemberNodes();
			String writerRegion=null;
			if (members != null) {
				for (int i = 0; i < members.getLength(); i++) {
					try {
						Element member = (Element) members.item(i);
						String isWriter = AWSUtil.getValueForXMLPath(member, "IsWriter");

						if ("true".equalsIgnoreCase(isWriter)) {
							String writerArn = AWSUtil.getValueForXMLPath(member, "DBClusterArn");
							if (StringUtils.isNotBlank(writerArn)) {
								String[] parts = writerArn.split(":");
								if (parts.length >= 4) {
									writerRegion = parts[3];
								}
							}
						}
					}
					catch (Exception e){
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSecondaryRegions()::Error while fetching writer region for a writer node::Message:"+e.getMessage());
					}
				}
					// This pass runs even when no writer was found; writerRegion then appears as
					// "null" in the middle field.
					for (int i = 0; i < members.getLength(); i++) {
						try {
							Element member = (Element) members.item(i);
							String isWriter = AWSUtil.getValueForXMLPath(member, "IsWriter");
							if ("false".equalsIgnoreCase(isWriter)) {
								String readerArn = AWSUtil.getValueForXMLPath(member, "DBClusterArn");
								if (StringUtils.isNotBlank(readerArn)) {
									String[] parts = readerArn.split(":");
									if (parts.length >= 4) {
										regions.add(parts[6] + "," + writerRegion +"," + parts[3]);
									}
								}
							}
						}
						catch (Exception e){
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSecondaryRegions()::Error while fetching reader region for a reader node::Message:"+e.getMessage());
						}
				}
			}

		}
		catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSecondaryRegions()::Error while fetching global cluster member nodes::Message:"+e.getMessage());
			e.printStackTrace();
		}
		return regions;
	}

	/**
	 * Returns the middle field, the writer region, of "cluster,writerRegion,readerRegion"; a value
	 * with fewer than three fields gives null.
	 */
	public String getSourceRegion(){
		if(StringUtils.isNotBlank(metricValue)){
			String[] parts = metricValue.split(",");
			if (parts.length > 2){
				return parts[1];
			}
		}
		return null;
	}

	/**
	 * Returns the first field, the cluster name, under the same three-field rule.
	 */
	public String getDocDBClusterIdentifierForSourceRegion(){
		if(StringUtils.isNotBlank(metricValue)){
			String[] parts = metricValue.split(",");
			if (parts.length > 2){
				return parts[0];
			}
		}
		return null;
	}

	/**
	 * Overwrites metricValue with the writer region and maps it to a display name; returns null
	 * when no region is present.
	 */
	public String getSourceRegionName(){
		String sourceRegion = getSourceRegion();
		if(StringUtils.isNotBlank(sourceRegion)){
			metricValue = sourceRegion;
			return regionWiseNames();
		}
		return sourceRegion;
	}

	/**
	 * Counts a JSONArray valueObject directly and otherwise parses metricValue; unparseable or
	 * blank input gives "N.D".
	 */
	public String getArrayLength() {
		if (valueObject instanceof JSONArray) {
			return String.valueOf(((JSONArray) valueObject).length());
		} else if (org.apache.commons.lang3.StringUtils.isNotBlank(metricValue)) {
			try {
				org.json.JSONArray arr = new org.json.JSONArray(metricValue);
				return String.valueOf(arr.length());
			} catch (Exception e) {
			}
		}
		return "N.D";
	}

	/**
	 * Average completion time in whole seconds across jobs that have both dates. Numeric dates are
	 * read as epoch seconds; when CompletionDate is not numeric, optLong gives 0 and both dates
	 * are parsed as ISO-8601 instants instead. Example: jobs lasting 120 and 181 seconds give 301
	 * / 2 = "150". Returns "N.D" for a missing or empty array and "0" when no job gives a positive
	 * duration.
	 */
	public String getAverageJobCompletionTime() {
		try {
			if (!(valueObject instanceof JSONArray)) return "N.D";
			JSONArray jobs = (JSONArray) valueObject;
			if (jobs.isEmpty()) return "N.D";

			long totalSeconds = 0;
			int count = 0;

			for (int i = 0; i < jobs.length(); i++) {
				JSONObject job = jobs.getJSONObject(i);

				// We must have Creation and Completion times to calculate duration
				if (!job.has("CompletionDate") || !job.has("CreationDate"))continue;

				// optLong returns 0 for a string it cannot read as a number, and that 0 is what
				// triggers the ISO-8601 fallback below.
				long completionEpoch = job.optLong("CompletionDate", 0) * 1000;
				long creationEpoch = job.optLong("CreationDate", 0) * 1000;

				// Fallback for ISO-8601 Strings
				if (completionEpoch == 0) {
					String compStr = job.optString("CompletionDate", "");
					String creaStr = job.optString("CreationDate", "");
					if (!compStr.isEmpty() && !creaStr.isEmpty()) {
						try {
							completionEpoch = Instant.parse(compStr).toEpochMilli();
							creationEpoch = Instant.parse(creaStr).toEpochMilli();
						} catch (Exception ignored) {
							continue;
						}
					}
				}

				// Zero or negative durations, and jobs whose ISO text was empty, are left out of
				// both the total and the count.
				if (completionEpoch > creationEpoch) {
					totalSeconds += (completionEpoch - creationEpoch) / 1000;
					count++;
				}
			}

			return count > 0 ? String.valueOf(totalSeconds / count) : "0";
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getAverageJobCompletionTime()::Error: " + e.getMessage());
			return "N.D";
		}
	}

	/**
	 * Average BackupSizeInBytes in MiB with two decimals, over the jobs that report a size.
	 * Example: 1048576 and 3145728 bytes average 2097152, which is "2.00". String.format uses the
	 * default locale, so the decimal mark may be a comma. A missing or empty array, or no sized
	 * job, gives "N.D".
	 */
	public String getAverageBackupSize() {
		try {
			if (!(valueObject instanceof JSONArray)) return "N.D";
			JSONArray jobs = (JSONArray) valueObject;
			if (jobs.length() == 0) return "N.D";

			long totalBytes = 0;
			int count = 0;

			for (int i = 0; i < jobs.length(); i++) {
				JSONObject job = jobs.getJSONObject(i);

				if (job.has("BackupSizeInBytes")) {
					totalBytes += job.optLong("BackupSizeInBytes", 0);
					count++;
				}
			}

			if (count > 0) {
				double avgMB = (double) totalBytes / count / (1024 * 1024);
				return String.format("%.2f", avgMB);
			}

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getAverageBackupSize()::Error: " + e.getMessage());
		}
		return "N.D";
	}

	/**
	 * Exactly 1 is Connected and any other value Disconnected; valueObject must be a non-null
	 * Double.
	 */
	public String replaceElasticacheRedisReplicationLink() {
		Double val = (Double) valueObject;
		if(val == 1){
			return "Connected";
		} else {
			return "Disconnected";
		}
	}

	/**
	 * The cast comes first, but a null reference casts without error, so null still reaches the
	 * "N.D" branch; 1 is Yes and any other number No.
	 */
	public String replaceYesNoForNumber() {
		Double val = null;
		val = (Double) valueObject;
		if(valueObject == null){
			return "N.D";
		}
		if(val == 1){
			return "Yes";
		} else {
			return "No";
		}
	}

	/**
	 * Common method that sums an array of byte values.
	 *
	 * @return summed up bytes value
	 */
	public String sumAndConvertBytes() {
		long total = 0;

		try {
			// Accepts four shapes in priority order: a JSONArray, a List, a JSON array string, or
			// a single integer string. Non-numeric array entries count as 0 and non-Number list
			// items are skipped. The result is the plain sum, with no unit change applied.
			if (valueObject instanceof JSONArray) {
				JSONArray arr = (JSONArray) valueObject;
				for (int i = 0; i < arr.length(); i++) {
					total += arr.optLong(i, 0);
				}
			} else if (valueObject instanceof List) {
				for (Object o : (List<?>) valueObject) {
					if (o instanceof Number) {
						total += ((Number) o).longValue();
					}
				}
			} else if (StringUtils.isNotBlank(metricValue)) {
				String trimmedValue = metricValue.trim();

				// Check if metricValue is an encoded JSON array string like "[123,456]"
				if (trimmedValue.startsWith("[") && trimmedValue.endsWith("]")) {
					JSONArray arr = new JSONArray(trimmedValue);
					for (int i = 0; i < arr.length(); i++) {
						total += arr.optLong(i, 0);
					}
				} else {
					// A decimal such as "1.5" fails Long.parseLong, and the method then returns
					// "N.D".
					total = Long.parseLong(trimmedValue);
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::sumAndConvertBytes()::Error parsing numeric array::metricValue=" + metricValue + "::valueObject=" + valueObject + "::Exception=" + e.getMessage());
			return "N.D";
		}

		return String.valueOf(total);
	}

	/**
	 * Custom method that retrieves and return the region from an ARN.
	 *
	 * @return Region from the ARN
	 */
	public  String getRegionFromArn() {
		// Example: "arn:aws:sqs:us-east-1:123:q" gives "us-east-1", while an ARN with an empty
		// region field such as "arn:aws:s3:::bucket" gives "".
		if(StringUtils.isNotBlank(metricValue) && metricValue.startsWith("arn:")) {
			String[] arnParts = metricValue.split(":");
			if(arnParts.length >= 4) {
				return arnParts[3];
			}
		}
		return null;
	}

	/**
	 * Custom method that calculates and return the run time (in seconds) for an activity on EC2 Auto scaling group
	 * The activity contains StartTime (when this activity began) and EndTime (when this activity completed)
	 * @return run time (in seconds) for an activity on EC2 Auto scaling group
	 */
	public String getRunTimeForASGActivity() {
			// Both times must be ISO-8601 instants that Instant.parse accepts, and the difference
			// is truncated to whole seconds. A missing time, an end not after the start, or a
			// parse error gives null.
			try {
				String startTime = AWSUtil.getValueForXMLPath(valueObject, "StartTime");
				String endTime = AWSUtil.getValueForXMLPath(valueObject, "EndTime");

				if(StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)){
					long startEpoch = Instant.parse(startTime).toEpochMilli();
					long endEpoch = Instant.parse(endTime).toEpochMilli();

					if (endEpoch <= startEpoch) {
						return null;
					}

					long durationSeconds = (endEpoch - startEpoch) / 1000;
					return String.valueOf(durationSeconds);
				}
			}
			catch(Exception e){
				AMLog.logCloudMonitorDebug("CustomValueCalculator::getRunTimeForASGActivity()::Exception occurred while getting activity run time for the activity in EC2 Auto scaling group::"+e.getMessage());
			}
		return null;
	}

	/**
	 * Custom method that maps the raw Firehose delivery stream type to a human-readable name.
	 * @return human-readable name representing the Firehose stream type
	 */
	public String getFirehoseStreamType() {
		// Known type codes get readable names; other non-blank codes are returned unchanged, and
		// blank gives "N.D".
		if(StringUtils.isNotBlank(metricValue)){
			switch (metricValue) {
				case "DirectPut":
					return "Direct PUT";
				case "KinesisStreamAsSource":
					return "Kinesis Data Stream";
				case "MSKAsSource":
					return "MSK";
			}
		}
		else{
			return "N.D";
		}
		return metricValue;
	}

	/**
	 * Custom method that returns the destination type from the Destinations data
	 * @return human-readable name representing the Firehose destination type
	 */
	public String getFirehoseDestinationType() {
		// Looks for destination description names inside valueObject's string form in the order
		// listed, and the first match wins. The serverless check comes before the service check,
		// and both S3 forms are tested last, so a stream that also carries an S3 description
		// reports its other destination. No match gives "N.D".
		try {
			if (valueObject == null) {
				return "N.D";
			}

			String val = valueObject.toString();

			if (val.contains("AmazonOpenSearchServerlessDestinationDescription")) {
				return "Amazon OpenSearch Serverless";
			}
			if (val.contains("AmazonopensearchserviceDestinationDescription")) {
				return "Amazon OpenSearch Service";
			}
			if (val.contains("RedshiftDestinationDescription")) {
				return "Amazon Redshift";
			}
			if (val.contains("SplunkDestinationDescription")) {
				return "Splunk";
			}
			if (val.contains("SnowflakeDestinationDescription")) {
				return "Snowflake";
			}
			if (val.contains("HttpEndpointDestinationDescription")) {
				return "HTTP Endpoint";
			}
			if (val.contains("IcebergDestinationDescription")) {
				return "Apache Iceberg";
			}
			if (val.contains("ExtendedS3DestinationDescription") || val.contains("S3DestinationDescription")) {
				return "Amazon S3";
			}

			return "N.D";
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getFirehoseDestinationType()::Error=" + e.getMessage());
			return "N.D";
		}
	}

	/**
	 * Custom method that returns whether the Firehose delivery stream has transformation enabled
	 * @return "Enabled" if transformation is enabled, "Disabled" otherwise
	 */
	public String getFirehoseTransformationEnabled() {
		try {
			if (valueObject == null) {
				return "Disabled";
			}

			String val = valueObject.toString();

			// Both substrings only need to appear somewhere in the compact JSON text, not in the
			// same block, and the match relies on there being no spaces around the colon.
			if (val.contains("\"ProcessingConfiguration\"") && val.contains("\"Enabled\":true")) {
				return "Enabled";
			}

			return "Disabled";
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getFirehoseTransformationEnabled()::Error=" + e.getMessage());
			return "Disabled";
		}
	}

	/**
	 * Custom method that returns the S3 backup mode for the Firehose delivery stream
	 * @return "Enabled" if S3 backup is enabled, "Disabled" otherwise
	 */
	public String getFirehoseS3BackupMode() {
		try {
			if (valueObject == null) {
				return "Disabled";
			}

			String val = valueObject.toString();

			// Requires the exact compact text "S3BackupMode":"Enabled"; any other mode, or extra
			// spacing, reads as Disabled.
			if (val.contains("\"S3BackupMode\":\"Enabled\"")) {
				return "Enabled";
			}

			return "Disabled";
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getFirehoseS3BackupMode()::Error=" + e.getMessage());
			return "Disabled";
		}
	}

	/**
	 * Custom method that returns the buffering size in MBs from Destinations data
	 * @return buffering size in MBs, or null if not found
	 */
	public String getFirehoseBufferingSize() {
		try {
			if (valueObject == null) {
				return null;
			}

			String val = valueObject.toString();
			// Returns the digits of the first "SizeInMBs" occurrence in text order; the regex
			// needs a plain integer with no space after the colon.
			Matcher m = Pattern.compile("\"SizeInMBs\":(\\d+)").matcher(val);

			if (!m.find()) {
				return null;
			}

			return m.group(1);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getFirehoseBufferingSize()::Error=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Custom method that returns the buffering interval in seconds from Destinations data
	 * @return buffering interval in seconds, or null if not found
	 */
	public String getFirehoseBufferingInterval() {
		try {
			if (valueObject == null) {
				return null;
			}

			String val = valueObject.toString();
			// Same approach for the first "IntervalInSeconds" value.
			Matcher m = Pattern.compile("\"IntervalInSeconds\":(\\d+)").matcher(val);

			if (!m.find()) {
				return null;
			}

			return m.group(1);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getFirehoseBufferingInterval()::Error=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Common method to return value of first element (after removing square brackets)
	 * for a string consisting of comma separated value enclosed within the square brackets
	 * @return value inside the square brackets
	 */
	public String removeSquareBrackets() {
		try {
			if(valueObject == null){
				return null;
			}

			// valueObject must be a json-smart JSONArray, a different class from the org.json
			// arrays used elsewhere; any other type fails the cast and returns null. An empty
			// array gives "N.D".
			net.minidev.json.JSONArray array = (net.minidev.json.JSONArray) valueObject;
			if(array.isEmpty()){
				return "N.D";
			}
			return array.get(0).toString();
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::removeSquareBrackets()::Error=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Custom method that returns the DomainName by removing the FileSystemId prefix from the value
	 * @return DomainName value.
	 */
	public String deriveDomainNameForFSxWindows(){
		try {
			if(valueObject == null){
				return null;
			}

			String val = valueObject.toString();
			String fileSystemID = configMetrics.get("FileSystemId");


			// Removes "<FileSystemId>." wherever it appears, so "fs-1.corp" with FileSystemId
			// "fs-1" gives "corp".
			return val.replace(fileSystemID+".", "");
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::deriveDomainNameForFSxWindows()::Error=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Fetches EBS volumes from DescribeVolumes API response and groups them by the given field,
	 * filtering only by the target status.
	 *
	 * @param fieldName the element tag name to group by (e.g. "volumeType", "availabilityZone")
	 * @param status    the EBS volume status to filter by (e.g. "available", "in-use")
	 * @return map of field value to volume count
	 */
	private Map<String, Integer> getEBSVolumeGroupedCounts(String fieldName, String status) {
		// Keeps groups in first-seen order. Example: items gp2/available, gp2/available and
		// io1/in-use grouped by volumeType for "available" give {gp2=2}. The response is parsed
		// again on each call, so every per-row count method repeats the full parse.
		Map<String, Integer> counts = new LinkedHashMap<>();

		try {
			if(apiResponse != null && apiResponse.containsKey("response")){
				String response = apiResponse.getProperty("response");
				Document xmlDoc = APIRequests.getResponseAsXML(response);

				// The relative XPath below starts at the document node, so only item elements
				// directly under volumeSet are selected, not nested attachment items.
				if(xmlDoc != null){
					// Select only the top-level volumeSet/item elements
					NodeList items = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "DescribeVolumesResponse/volumeSet/item", XPathConstants.NODESET);
					if(items != null){
						for(int i = 0; i < items.getLength(); i++){
							Element item = (Element) items.item(i);
							String itemStatus = getChildText(item, "status");

							// Exact, case-sensitive status match; volumes with a blank field value
							// are not counted.
							if(status.equals(itemStatus)){
								String fieldValue = getChildText(item, fieldName);
								if(StringUtils.isNotBlank(fieldValue)){
									counts.merge(fieldValue, 1, Integer::sum);
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getEBSVolumeGroupedCounts()::Error grouping volumes by " + fieldName + " for status=" + status + ". Error - " + e.getMessage());
		}

		return counts;
	}

	/**
	 * Gets the text content of the first descendant element with the given tag name.
	 */
	private String getChildText(Element parent, String childName) {
		// getElementsByTagName is recursive, so the first matching descendant in document order is
		// read; returns "" when there is none.
		NodeList children = parent.getElementsByTagName(childName);
		if(children != null && children.getLength() > 0){
			return children.item(0).getTextContent();
		}
		return "";
	}

	/**
	 * Returns the unique volume types of unused EBS volumes.
	 *
	 * @return list of unique volume types
	 */
	public List<String> getEBSUnusedVolumeTypes(){
		return new ArrayList<>(getEBSVolumeGroupedCounts("volumeType", "available").keySet());
	}

	/**
	 * Returns the unique availability zones of unused EBS volumes.
	 *
	 * @return list of unique availability zones
	 */
	public List<String> getEBSUnusedVolumeAZs(){
		return new ArrayList<>(getEBSVolumeGroupedCounts("availabilityZone", "available").keySet());
	}

	/**
	 * Returns the unique volume types of used (in-use) EBS volumes.
	 *
	 * @return list of unique volume types
	 */
	public List<String> getEBSUsedVolumeTypes(){
		return new ArrayList<>(getEBSVolumeGroupedCounts("volumeType", "in-use").keySet());
	}

	/**
	 * Returns the unique availability zones of used (in-use) EBS volumes.
	 *
	 * @return list of unique availability zones
	 */
	public List<String> getEBSUsedVolumeAZs(){
		return new ArrayList<>(getEBSVolumeGroupedCounts("availabilityZone", "in-use").keySet());
	}

	/**
	 * Returns the count of unused volumes for this specific volume type.
	 * metricValue contains the volume type (e.g., "gp2", "io1").
	 *
	 * @return volume count for the specific type as string
	 */
	public String getEBSUnusedVolumeCountByType(){
		Map<String, Integer> counts = getEBSVolumeGroupedCounts("volumeType", "available");
		// A type absent from the grouping reports "0", not null.
		return String.valueOf(counts.getOrDefault(metricValue, 0));
	}

	/**
	 * Returns the count of unused volumes for this specific availability zone.
	 * metricValue contains the availability zone (e.g., "us-east-1a").
	 *
	 * @return volume count for the specific AZ as string
	 */
	public String getEBSUnusedVolumeCountByAZ(){
		Map<String, Integer> counts = getEBSVolumeGroupedCounts("availabilityZone", "available");
		return String.valueOf(counts.getOrDefault(metricValue, 0));
	}

	/**
	 * Returns the count of used volumes for this specific volume type.
	 * metricValue contains the volume type (e.g., "gp2", "io1").
	 *
	 * @return volume count for the specific type as string
	 */
	public String getEBSUsedVolumeCountByType(){
		Map<String, Integer> counts = getEBSVolumeGroupedCounts("volumeType", "in-use");
		return String.valueOf(counts.getOrDefault(metricValue, 0));
	}

	/**
	 * Returns the count of used volumes for this specific availability zone.
	 * metricValue contains the availability zone (e.g., "us-east-1a").
	 *
	 * @return volume count for the specific AZ as string
	 */
	public String getEBSUsedVolumeCountByAZ(){
		Map<String, Integer> counts = getEBSVolumeGroupedCounts("availabilityZone", "in-use");
		return String.valueOf(counts.getOrDefault(metricValue, 0));
	}

	/**
	 * Custom method to trim the percent (%) sign from a value
	 * @return value after removing % at the end.
	 */
	public String trimPercentSign(){
		if(StringUtils.isNotBlank(metricValue) && metricValue.endsWith("%")) {
			// Only one trailing '%' is removed: "45%" gives "45" and "45%%" gives "45%".
			return metricValue.substring(0, metricValue.length() - 1);
		}

		return metricValue;
	}

	/**
	 * Custom method to calculate the snapshot duration (in hours) from StartTime.
	 * The API returns StartTime in Zulu format (e.g., "2024-07-16T18:44:42Z").
	 * @return snapshot duration in hours as a string, or null if calculation fails
	 */
	public String calculateSnapshotDuration(){
		try {
			if(!StringUtils.isNotBlank(metricValue)) {
				return null;
			}

			// Converts the Zulu start time to a Date, then counts whole hours from it to now,
			// truncated and made absolute; blank or unparseable input gives null.
			Date startDate = CloudUtility.convertZuluToLocalDate(metricValue);

			if(startDate == null) {
				return null;
			}

			long hours = ChronoUnit.HOURS.between(startDate.toInstant(), Instant.now());
			return String.valueOf(Math.abs(hours));

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::calculateSnapshotDuration()::Error calculating snapshot duration. Error - " + e.getMessage());
		}

		return null;
	}

	/**
	 * Custom method to get the composite key of volumeId and metricValue for mapping back to
	 * the volume table of an EBS Snapshot.
	 * @return composite key (volumeId,metricValue) as string
	 */
	public String getEBSSnapshotVolumeMapping(){
		if(valueObject instanceof Element){
			Element element = (Element) valueObject;
			// volumeId is read from the snapshot node in valueObject, and both parts must be
			// non-blank or "N.D" is returned. Example: "vol-1" with "snap-9" gives "vol-1,snap-9".
			String volumeId = getChildText(element, "volumeId");

			if(StringUtils.isNotBlank(volumeId) && StringUtils.isNotBlank(metricValue)){
				return volumeId+","+metricValue;
			}
		}
		return "N.D";
	}

	/**
	 * Custom method to get the composite key of snapshotId and availabilityZone for mapping back to
	 * the fast snapshot restore table of an EBS Snapshot
	 * @return composite key (snapshotId_availabilityZone) as string
	 */
	public String getEBSFSRCompositeKey(){
			if (valueObject instanceof Element) {
			Element element = (Element) valueObject;
			// Example: "snap-9" in "us-east-1a" gives "snap-9_us-east-1a"; a blank part or a
			// non-Element valueObject gives null.
			String snapshotId = getChildText(element, "snapshotId");
			String az = getChildText(element, "availabilityZone");

			if(StringUtils.isNotBlank(snapshotId) && StringUtils.isNotBlank(az)){
				return snapshotId+"_"+az;
			}
		}

		return null;
	}

	/**
	 * Custom method to get the composite key of ProviderName and ClientId for mapping
	 * @return composite key (providerName_clientId) as string
	 */
	public String getCognitoIdentityProviderCompositeKey(){
		if (valueObject instanceof JSONObject) {
			JSONObject provider = (JSONObject) valueObject;
			// optString returns "" for a missing key, so a provider missing either field yields
			// null.
			String providerName = provider.optString("ProviderName");
			String clientId = provider.optString("ClientId");

			if(StringUtils.isNotBlank(providerName) && StringUtils.isNotBlank(clientId)){
				return providerName+"_"+clientId;
			}
		}

		return null;
	}

	/**
	 * Custom method to convert EventTypeCategory to human-readable category name
	 * @return human-readable category name (Issues, Account Notifications, Scheduled Changes, Investigations)
	 */
	public String getAWSHealthCategoryName() {
		String categoryName = metricValue;
		if (StringUtils.isNotBlank(metricValue)) {
			// Matching is case-insensitive; unknown categories keep their raw text but still get
			// the "AWS Health - " prefix. Blank input is returned without the prefix.
			switch (metricValue.toLowerCase()) {
				case "issue":
					categoryName = "Issues";
					break;
				case "accountnotification":
					categoryName = "Account Notifications";
					break;
				case "scheduledchange":
					categoryName = "Scheduled Changes";
					break;
				case "investigation":
					categoryName = "Investigations";
					break;
				default:
					categoryName = metricValue;
			}
			return "AWS Health - " + categoryName;
		}
		return categoryName;
	}

	/**
	 * Custom method to convert Category to human-readable category name
	 * @return human-readable category name (Cost Optimizing, Performance, Security, Fault Tolerance, Service Limits, Operational Excellence)
	 */
	public String getTrustedAdvisorCategoryDisplayName() {
		String displayName = metricValue;
		if (StringUtils.isNotBlank(metricValue)) {
			// Same pattern with the Trusted Advisor prefix; "COST_OPTIMIZING" and
			// "cost_optimizing" both map to "Cost Optimizing".
			switch (metricValue.toLowerCase()) {
				case "cost_optimizing":
					displayName = "Cost Optimizing";
					break;
				case "performance":
					displayName = "Performance";
					break;
				case "security":
					displayName = "Security";
					break;
				case "fault_tolerance":
					displayName = "Fault Tolerance";
					break;
				case "service_limits":
					displayName = "Service Limits";
					break;
				case "operational_excellence":
					displayName = "Operational Excellence";
					break;
				default:
					displayName = metricValue;
					break;
			}
			return "AWS Trusted Advisor - " + displayName;
		}
		return displayName;
	}

	/**
	 * Custom method to get Bedrock Agent Alias ARN from Alias ID
	 * The Alias ID is in metricValue, Agent ID is in configMetrics.get("AmazonBedrockAgentsId"),
	 * account ID is in monitorProps.getProperty("AwsAccountId"), and region is in
	 * monitorProps.getProperty("REGION").
	 * @return Bedrock Agent Alias ARN
	 */
	public String getBedrockAgentAliasArnFromAliasID(){
		String aliasId = metricValue;
		if(StringUtils.isNotBlank(aliasId)){
			try {
				String agentID = configMetrics.get("AmazonBedrockAgentsId");

				String accountId = monitorProps.getProperty("AwsAccountId");

				String region = monitorProps.getProperty("REGION");

				// Builds "arn:aws:bedrock:<region>:<account>:agent-alias/<agentId>/<aliasId>" only
				// when agent id, account and region are all present and the agent id is not "N.D";
				// otherwise returns "N.D". The partition is fixed at "aws".
				if(StringUtils.isNotBlank(agentID) && !"N.D".equals(agentID) && StringUtils.isNotBlank(accountId) && StringUtils.isNotBlank(region)) {
					return "arn:aws:bedrock:" + region + ":" + accountId + ":agent-alias/" + agentID + "/" + aliasId;
				}
			}
			catch (Exception e){
				AMLog.logCloudMonitorDebug("CustomValueCalculator::getBedrockAgentAliasArnFromAliasID()::Error fetching ARN for Alias ID " + aliasId + ". Error - "+ e.getMessage());
			}
		}
		return "N.D";
	}

	/**
	 * Custom method to get the Bedrock Agent Operations.
	 * @return List of Operations for the Agent
	 */
	public List<String> getBedrockAgentOperations(){
		// Fixed list from Arrays.asList, so callers cannot add to it.
		return Arrays.asList("InvokeAgent", "InvokeInlineAgent");
	}

	/**
	 * Expands the aliases (one row per alias) to multiple rows (one per alias × operation).
	 * Each expanded row includes the Operation, ModelId, ModelName, and AliasRowId.
	 *
	 * For example:
	 * - Alias "OQ23TEOMXA" with operation "InvokeAgent" -> row with AliasRowId="OQ23TEOMXA / InvokeAgent"
	 * - Alias "OQ23TEOMXA" with operation "InvokeInlineAgent" -> row with AliasRowId="OQ23TEOMXA / InvokeInlineAgent"
	 *
	 * Model information is fetched from CloudWatch metric dimensions via discoverAgentMetricDimensions().
	 *
	 * @return null - the tableValuesMap in valueObject is modified in place
	 */
	@SuppressWarnings("unchecked")
	public Object expandAliasesWithOperations(){
		try {

			// valueObject is the Map<String, Map<String, String>> tableValuesMap
			Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;

			// Rows are built into a separate map and copied back at the end, and one ListMetrics
			// lookup serves every alias row. If an exception occurs midway the caller's map keeps
			// its old entries, though rows already edited on the N.D paths stay edited.
			Map<String, Map<String, String>> expandedMap = new LinkedHashMap<>();

			// Fetch model information from metric dimensions (returns aliasArn -> List<[operation, modelId]>)
			Map<String, List<String[]>> dimensionCombos = discoverAgentMetricDimensions();

			// Get FoundationModel from configMetrics as fallback
			String foundationModel = configMetrics.get("FoundationModel");
			boolean hasValidFoundationModel = StringUtils.isNotBlank(foundationModel) && !"N.D".equals(foundationModel);

			// Process each alias row
			for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
				Map<String, String> aliasRow = entry.getValue();
				String aliasArn = aliasRow.get("AliasArn");
				String aliasId = aliasRow.get("AliasId");

				// Skip rows without valid AliasArn
				if (StringUtils.isBlank(aliasArn) || "N.D".equals(aliasArn)) {
					aliasRow.put("Operation", "N.D");
					aliasRow.put("ModelId", "N.D");
					// This N.D path keeps the row under its original key and does not set
					// ModelName.
					aliasRow.put("AliasRowId", aliasId != null ? aliasId : entry.getKey());
					expandedMap.put(entry.getKey(), aliasRow);
					continue;
				}

				// Look up dimension combos (operation + modelId pairs) for this alias ARN
				List<String[]> combos = dimensionCombos.get(aliasArn);

				if (combos != null && !combos.isEmpty()) {
					// Create a row for each operation + model combination found in metric dimensions.
					for (String[] combo : combos) {
						String operation = combo[0];
						String modelId = combo[1];
						// Row keys take the form "<originalKey>_<operation>", for example
						// "A1_InvokeAgent".
						String key = entry.getKey() + "_" + operation;

						// Handle duplicate keys (same operation, different model)
						if (expandedMap.containsKey(key)) {
							// Example: a second model for InvokeAgent under "A1" gets
							// "A1_InvokeAgent_" followed by that model string's hashCode, so the
							// suffix depends only on the model id.
							key = key + "_" + modelId.hashCode();
						}

						Map<String, String> newRow = new LinkedHashMap<>(aliasRow);
						newRow.put("Operation", operation);
						newRow.put("ModelId", modelId);
						newRow.put("ModelName", extractModelNameFromArn(modelId));
						// AliasRowId is "<aliasId> / <operation>", so rows for two models of the
						// same operation share this value.
						newRow.put("AliasRowId", aliasId + " / " +operation);

						expandedMap.put(key, newRow);
					}
				} else if (hasValidFoundationModel) {
					// FALLBACK: No metric dimension data for this ARN yet.
					// Use FoundationModel as the real ModelId and default to both operations.

					String[] defaultOps = new String[]{"InvokeAgent", "InvokeInlineAgent"};
					// Without metric data, this fallback always produces both operation rows, each
					// using FoundationModel as its ModelId.
					for (String op : defaultOps) {
						String key = entry.getKey() + "_" + op;
						Map<String, String> newRow = new LinkedHashMap<>(aliasRow);
						newRow.put("Operation", op);
						newRow.put("ModelId", foundationModel);
						newRow.put("ModelName", extractModelNameFromArn(foundationModel));

						newRow.put("AliasRowId", aliasId + " / " +op);

						expandedMap.put(key, newRow);
					}
				} else {
					// FALLBACK: No metric dimension data and no FoundationModel.
					// Keep the original row with N.D values.
					aliasRow.put("Operation", "N.D");
					aliasRow.put("ModelId", "N.D");
					aliasRow.put("ModelName", "N.D");
					aliasRow.put("AliasRowId", aliasId != null ? aliasId : entry.getKey());

					expandedMap.put(entry.getKey(), aliasRow);
				}
			}

			// Clear and update the original map with expanded content (same object reference)
			tableValuesMap.clear();
			tableValuesMap.putAll(expandedMap);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::expandAliasesWithOperations()::Error expanding aliases with operations. Error - " + e.getMessage());
		}

		return null; // Returns null - only modifies tableValuesMap in place
	}

	/**
	 * Extracts model name from model ID/ARN.
	 * Example: "arn:aws:bedrock:us-east-1:123456:inference-profile/us.anthropic.claude-3" -> "us.anthropic.claude-3"
	 * Values without a "/" give "N.D".
	 */
	private String extractModelNameFromArn(String modelArn) {
		try {
			if (StringUtils.isNotBlank(modelArn) && !"N.D".equals(modelArn)) {
				int lastSlashIndex = modelArn.lastIndexOf('/');
				// Returns everything after the last '/'; a trailing '/' or a value with no '/'
				// gives "N.D".
				if (lastSlashIndex > -1 && lastSlashIndex < modelArn.length() - 1) {
					return modelArn.substring(lastSlashIndex + 1);
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::extractModelNameFromArn()::Error extracting model name from ARN: " + modelArn + ". Error - " + e.getMessage());
		}
		return "N.D";
	}

    /**
     * Scans available CloudWatch metrics for {@code AWS/Bedrock/Agents} namespace
     * and maps each Alias ARN to its Operation + ModelId combinations.
     *
     * Uses the InvocationCount metric to list the combinations.
     *
     * @return Map of AgentAliasArn → list of [Operation, ModelId]
     */
    private Map<String, List<String[]>> discoverAgentMetricDimensions() {

        Map<String, List<String[]>> result = new LinkedHashMap<>();

        try {
            String region = monitorProps.getProperty("REGION");
            SortedMap<String, String> filtersMap = new TreeMap<>();
            filtersMap.put("Namespace", "AWS/Bedrock/Agents");

            APIRequests apiRequest = new CloudWatchListMetrics()
                    .getAPIRequestForListMetrics(filtersMap);
            // One ListMetrics call filtered to the InvocationCount metric in AWS/Bedrock/Agents;
            // no NextToken is sent, so only the page returned is read.
            apiRequest.addQueryParam("MetricName", "InvocationCount");

            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
            String response = responseProps.getProperty("response");

            if (StringUtils.isBlank(response)) {
                return result;
            }

            Document xmlDoc = APIRequests.getResponseAsXML(response);
            if (xmlDoc == null) {
                return result;
            }

            NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(
                    xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);

            if (metricMembers == null) {
                return result;
            }

            for (int i = 0; i < metricMembers.getLength(); i++) {
                Node metricNode = metricMembers.item(i);
                if (metricNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element metricElement = (Element) metricNode;

                String aliasArn = null;
                String operation = null;
                String modelId = null;

                // getElementsByTagName("member") is recursive and also matches nested members; the
                // parent check below keeps only entries directly under Dimensions.
                NodeList dimMembers = metricElement.getElementsByTagName("member");
                for (int j = 0; j < dimMembers.getLength(); j++) {
                    Node dimNode = dimMembers.item(j);
                    if (dimNode.getParentNode() == null
                            || !"Dimensions".equals(dimNode.getParentNode().getNodeName())) {
                        continue;
                    }
                    Element dimElement = (Element) dimNode;
                    String name = getElementText(dimElement, "Name");
                    String value = getElementText(dimElement, "Value");

                    if ("AgentAliasArn".equals(name)) {
                        aliasArn = value;
                    } else if ("Operation".equals(name)) {
                        operation = value;
                    } else if ("ModelId".equals(name)) {
                        modelId = value;
                    }
                }

                // Metrics lacking any of the three dimensions are skipped, and each (operation,
                // model) pair is stored once per alias ARN in first-seen order.
                if (aliasArn != null && operation != null && modelId != null) {
                    result.computeIfAbsent(aliasArn, k -> new ArrayList<>());
                    String op = operation;
                    String model = modelId;
                    boolean exists = result.get(aliasArn).stream()
                            .anyMatch(c -> c[0].equals(op) && c[1].equals(model));
                    if (!exists) {
                        result.get(aliasArn).add(new String[]{operation, modelId});
                    }
                }
            }

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::discoverAgentMetricDimensions()::Error discovering CW dimensions. Error - "
                    + e.getMessage());
        }

        return result;
    }

    /**
     * Safely extracts text content of a child element by tag name.
     *
     * @param parent  Parent element
     * @param tagName Tag name of the child element
     * @return Text content, or null if not found
     */
    private static String getElementText(Element parent, String tagName) {
        // Recursive search that takes the first match in document order; returns null rather than
        // "" when absent, unlike getChildText.
        NodeList nodes = parent.getElementsByTagName(tagName);
        if (nodes.getLength() > 0) {
            return nodes.item(0).getTextContent();
        }
        return null;
    }

    /**
     * For each version row in the list table map, calls
     * POST /agents/{agentId}/agentversions/{version}/knowledgebases/
     * and populates the KnowledgeBase columns (comma-separated for multiple KBs).
     * Leaves the KnowledgeBase columns as "N.D" if none found.
     */
    public Object enrichVersionsWithKBs() {
        // Expects valueObject to be the version rows map. Every row ends with the four
        // KnowledgeBase columns set, either from the API or to "N.D".
        try {
            @SuppressWarnings("unchecked")
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Invoked with "
                    + tableValuesMap.size() + " version rows");

            String agentId = configMetrics.get("AmazonBedrockAgentsId");
            String region = monitorProps.getProperty("REGION");

            // Without an agent id or region no requests are made and every row gets the defaults.
            if (StringUtils.isBlank(agentId) || "N.D".equals(agentId) || StringUtils.isBlank(region)) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Skipping \u2014 agentId="
                        + agentId + ", region=" + region);
                for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
                    setDefaultKBValues(entry.getValue());
                }
                return null;
            }

            for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
                Map<String, String> versionRow = entry.getValue();
                String agentVersion = versionRow.get("AgentVersionName");

                if (StringUtils.isBlank(agentVersion) || "N.D".equals(agentVersion)) {
                    setDefaultKBValues(versionRow);
                    continue;
                }

                try {
                    String uri = "/agents/" + agentId + "/agentversions/" + agentVersion + "/knowledgebases/";

                    SortedMap<String, String> headers = new TreeMap<>();
                    headers.put("content-type", "application/json");

                    // One POST per version with an empty JSON body; the request is created with
                    // service name "bedrock-agent" but signed for "bedrock".
                    APIRequests apiRequest = new APIRequests("bedrock-agent", "POST", uri, headers, new TreeMap(), uri);
                    apiRequest.setSigningServiceName("bedrock");
                    apiRequest.setResponseType("application/json");
                    apiRequest.setPayload(new JSONObject().toString());
                    Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
                    String response = responseProps.getProperty("response");

                    if (StringUtils.isNotBlank(response)) {
                        JSONObject json = new JSONObject(response);
                        JSONArray summaries = json.optJSONArray("agentKnowledgeBaseSummaries");

                        if (summaries != null && !summaries.isEmpty()) {
                            // The four columns are parallel ", "-joined lists, so the nth entry of
                            // each belongs to the same knowledge base; missing fields show "-".
                            StringJoiner kbIds = new StringJoiner(", ");
                            StringJoiner kbDescs = new StringJoiner(", ");
                            StringJoiner kbUpdates = new StringJoiner(", ");
                            StringJoiner kbStates = new StringJoiner(", ");

                            for (int i = 0; i < summaries.length(); i++) {
                                JSONObject kb = summaries.getJSONObject(i);
                                kbIds.add(kb.optString("knowledgeBaseId", "-"));

                                String desc = kb.optString("description", "-");
                                // Each description is cut to 100 characters without an ellipsis.
                                kbDescs.add(desc.length() > 100 ? desc.substring(0, 100) : desc);

                                kbUpdates.add(kb.optString("updatedAt", "-"));
                                kbStates.add(kb.optString("knowledgeBaseState", "-"));
                            }

                            versionRow.put("KnowledgeBaseId", kbIds.toString());
                            versionRow.put("KnowledgeBaseDescription", kbDescs.toString());
                            versionRow.put("KnowledgeBaseUpdatedAt", kbUpdates.toString());
                            versionRow.put("KnowledgeBaseState", kbStates.toString());
                        } else {
                            setDefaultKBValues(versionRow);
                        }
                    } else {
                        AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::No response for version "
                                + agentVersion);
                        setDefaultKBValues(versionRow);
                    }

                } catch (Exception e) {
                    AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Error fetching KBs for version "
                            + agentVersion + ". Error - " + e.getMessage());
                    // A failure on one version leaves that row at the defaults, and the loop moves
                    // on to the next version.
                    setDefaultKBValues(versionRow);
                }
            }

            AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Completed. Final row count="
                    + tableValuesMap.size());

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Error enriching versions with KBs. Error - "
                    + e.getMessage());
        }
        return null;
    }

    /**
     * Sets default "N.D" values for all KB-related columns.
     */
    private void setDefaultKBValues(Map<String, String> versionRow) {
        versionRow.put("KnowledgeBaseId", "N.D");
        versionRow.put("KnowledgeBaseDescription", "N.D");
        versionRow.put("KnowledgeBaseUpdatedAt", "N.D");
        versionRow.put("KnowledgeBaseState", "N.D");
    }

    /**
     * Extracts the classifier name from the Classifier nested object.
     *
     * @return Classifier name (e.g., "orders-classifier"), or metricValue if none found
     */
    public String getClassifierName() {
        try {
            // Accepts either a wrapper with a Classifier object or the classifier object itself.
            // Types are tested in the order CSV, Grok, JSON, XML, and the first one present wins;
            // no recognised type, or a non-JSON valueObject, returns metricValue.
            if (valueObject instanceof JSONObject) {
                JSONObject obj = (JSONObject) valueObject;
                JSONObject classifier = obj.optJSONObject("Classifier");
                if (classifier == null) {
                    classifier = obj;
                }

                if (classifier.has("CsvClassifier")) {
                    return classifier.getJSONObject("CsvClassifier").optString("Name");
                }
                if (classifier.has("GrokClassifier")) {
                    return classifier.getJSONObject("GrokClassifier").optString("Name");
                }
                if (classifier.has("JsonClassifier")) {
                    return classifier.getJSONObject("JsonClassifier").optString("Name");
                }
                if (classifier.has("XMLClassifier")) {
                    return classifier.getJSONObject("XMLClassifier").optString("Name");
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getClassifierName()::Error - " + e.getMessage());
        }
        return metricValue;
    }

    /**
     * Extracts the classifier type (CSV, GROK, JSON, XML) from the nested object.
     *
     * @return Classifier type string
     */
    public String getClassifierType() {
        try {
            // Same lookup order as getClassifierName; gives null when no type key is present.
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }

            JSONObject obj = (JSONObject) valueObject;
            JSONObject classifier = obj.optJSONObject("Classifier");
            if (classifier == null) {
                classifier = obj;
            }

            if (classifier.has("CsvClassifier")) {
                return "CSV";
            }
            if (classifier.has("GrokClassifier")) {
                return "GROK";
            }
            if (classifier.has("JsonClassifier")) {
                return "JSON";
            }
            if (classifier.has("XMLClassifier")) {
                return "XML";
            }
            return null;

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getClassifierType()::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Extracts and formats the CreationTime from the classifier.
     *
     * @return Formatted date time string
     */
    public String getClassifierCreationTime() {
        try {
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }

            JSONObject obj = (JSONObject) valueObject;
            JSONObject classifier = obj.optJSONObject("Classifier");
            if (classifier == null) {
                classifier = obj;
            }

            // CreationTime is epoch seconds, converted to milliseconds for FormatUtil.formatDT; a
            // missing or zero time gives null.
            double creationTime = 0;

            if (classifier.has("CsvClassifier")) {
                creationTime = classifier.getJSONObject("CsvClassifier").optDouble("CreationTime", 0);
            } else if (classifier.has("GrokClassifier")) {
                creationTime = classifier.getJSONObject("GrokClassifier").optDouble("CreationTime", 0);
            } else if (classifier.has("JsonClassifier")) {
                creationTime = classifier.getJSONObject("JsonClassifier").optDouble("CreationTime", 0);
            } else if (classifier.has("XMLClassifier")) {
                creationTime = classifier.getJSONObject("XMLClassifier").optDouble("CreationTime", 0);
            }

            if (creationTime > 0) {
                return FormatUtil.formatDT(String.valueOf((long) (creationTime * 1000)));
            }
            return null;

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getClassifierCreationTime()::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Calculates crawl duration from StartTime and EndTime epoch timestamps.
     *
     * @return Duration in seconds as string
     */
    public String getCrawlDuration() {
        try {
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }

            JSONObject crawl = (JSONObject) valueObject;
            double startTime = crawl.optDouble("StartTime", 0);
            double endTime = crawl.optDouble("EndTime", 0);

            // Seconds between StartTime and EndTime with the fraction dropped; equal times give
            // "0", and a missing or reversed pair gives null.
            if (startTime > 0 && endTime > 0 && endTime >= startTime) {
                long durationSeconds = (long) (endTime - startTime);
                return String.valueOf(durationSeconds);
            }
            return null;

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getCrawlDuration()::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses the Targets section of a Glue crawler and returns a flat list
     * of source entries. Each entry contains:
     * SourceName, SourceConnectionName, SourcePath, SourceTablesCount.
     *
     * @return List of source description strings (JSON string per row)
     */
    public List<String> getCrawlerSources() {
        // Each source is a JSON string with SourceName, SourceConnectionName, SourcePath and
        // SourceTablesCount, added in the order S3, JDBC, DynamoDB, Catalog; getValueFromJSONItem
        // can read one key back from such a string. An exception keeps the rows added before it.
        List<String> sources = new ArrayList<>();
        try {
            String response = apiResponse != null ? apiResponse.getProperty("response") : null;
            if (response == null) {
                return sources;
            }

            JSONObject json = new JSONObject(response);
            JSONObject targets = json.optJSONObject("Crawler");
            if (targets != null) {
                targets = targets.optJSONObject("Targets");
            }
            if (targets == null) {
                return sources;
            }

            // S3 Targets
            JSONArray s3Targets = targets.optJSONArray("S3Targets");
            if (s3Targets != null) {
                for (int i = 0; i < s3Targets.length(); i++) {
                    JSONObject t = s3Targets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "S3");
                    row.put("SourceConnectionName", t.optString("ConnectionName", "-"));
                    row.put("SourcePath", t.optString("Path", ""));
                    row.put("SourceTablesCount", "-");
                    sources.add(row.toString());
                }
            }

            // JDBC Targets
            JSONArray jdbcTargets = targets.optJSONArray("JdbcTargets");
            if (jdbcTargets != null) {
                for (int i = 0; i < jdbcTargets.length(); i++) {
                    JSONObject t = jdbcTargets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "JDBC");
                    row.put("SourceConnectionName", t.optString("ConnectionName", "-"));
                    row.put("SourcePath", t.optString("Path", ""));
                    row.put("SourceTablesCount", "-");
                    sources.add(row.toString());
                }
            }

            // DynamoDB Targets
            JSONArray dynamoTargets = targets.optJSONArray("DynamoDBTargets");
            if (dynamoTargets != null) {
                for (int i = 0; i < dynamoTargets.length(); i++) {
                    JSONObject t = dynamoTargets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "DynamoDB");
                    row.put("SourceConnectionName", "-");
                    row.put("SourcePath", t.optString("Path", ""));
                    row.put("SourceTablesCount", "-");
                    sources.add(row.toString());
                }
            }

            // Catalog Targets
            JSONArray catalogTargets = targets.optJSONArray("CatalogTargets");
            if (catalogTargets != null) {
                for (int i = 0; i < catalogTargets.length(); i++) {
                    JSONObject t = catalogTargets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "Catalog");
                    row.put("SourceConnectionName", t.optString("ConnectionName", "-"));
                    // Catalog targets use DatabaseName as their path and report the number of
                    // listed tables, or "-" when none are listed.
                    row.put("SourcePath", t.optString("DatabaseName", ""));
                    JSONArray tables = t.optJSONArray("Tables");
                    row.put("SourceTablesCount", tables != null ? String.valueOf(tables.length()) : "-");
                    sources.add(row.toString());
                }
            }

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getCrawlerSources()::Error - " + e.getMessage());
        }
        return sources;
    }

    /**
     * Extracts a specific key from a JSON string stored as a metric value.
     *
     * @return Extracted value, null if it is blank or "-", or the original metricValue if parsing fails
     */
    public String getValueFromJSONItem() {
        try {
            // metricName doubles as the JSON key. Example: metricValue
            // {"SourcePath":"bucket/prefix","SourceTablesCount":"-"} with metricName "SourcePath"
            // gives "bucket/prefix", while "SourceTablesCount" gives null. Unparseable text is
            // returned as is.
            JSONObject json = new JSONObject(metricValue);
            String value = json.optString(metricName, "");
            return StringUtils.isNotBlank(value) && !"-".equals(value) ? value : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getValueFromJSONItem()::Error - " + e.getMessage());
            return metricValue;
        }
    }

    /**
     * Discovers all Bedrock ModelIds by scanning available CloudWatch metrics
     * in the AWS/Bedrock namespace. Each unique ModelId becomes a table row.
     *
     * @return List of unique Bedrock ModelId strings
     */
    public List<String> getBedrockModelIds() {
        // Collects unique ModelId values in first-seen order from one ListMetrics page of the
        // Invocations metric in AWS/Bedrock, with no paging. An empty or non-XML response gives an
        // empty list.
        Set<String> modelIds = new LinkedHashSet<>();

        try {
            String region = monitorProps.getProperty("REGION");

            // Use CloudWatchListMetrics API with Namespace=AWS/Bedrock and ModelId dimension
            SortedMap<String, String> filtersMap = new TreeMap<>();
            filtersMap.put("Namespace", "AWS/Bedrock");
            filtersMap.put("Dimensions.member.1.Name", "ModelId");

            APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
            apiRequest.addQueryParam("MetricName", "Invocations");

            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
            String response = responseProps.getProperty("response");

            if (StringUtils.isBlank(response)) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::getBedrockModelIds()::Empty response from ListMetrics for AWS/Bedrock");
                return new ArrayList<>(modelIds);
            }

            Document xmlDoc = APIRequests.getResponseAsXML(response);
            if (xmlDoc == null) {
                return new ArrayList<>(modelIds);
            }

            NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(
                    xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);

            if (metricMembers == null) {
                return new ArrayList<>(modelIds);
            }

            for (int i = 0; i < metricMembers.getLength(); i++) {
                Node metricNode = metricMembers.item(i);
                if (metricNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element metricElement = (Element) metricNode;
                NodeList dimMembers = metricElement.getElementsByTagName("member");

                // Same Dimensions parent check as in discoverAgentMetricDimensions; only ModelId
                // dimensions with non-blank values are kept.
                for (int j = 0; j < dimMembers.getLength(); j++) {
                    Node dimNode = dimMembers.item(j);
                    if (dimNode.getParentNode() == null
                            || !"Dimensions".equals(dimNode.getParentNode().getNodeName())) {
                        continue;
                    }
                    Element dimElement = (Element) dimNode;
                    String name = getElementText(dimElement, "Name");
                    String value = getElementText(dimElement, "Value");

                    if ("ModelId".equals(name) && StringUtils.isNotBlank(value)) {
                        modelIds.add(value);
                    }
                }
            }

            AMLog.logCloudMonitorDebug("CustomValueCalculator::getBedrockModelIds()::Discovered " + modelIds.size()
                    + " unique ModelIds");

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getBedrockModelIds()::Error discovering ModelIds from ListMetrics. Error - "
                    + e.getMessage());
        }

        return new ArrayList<>(modelIds);
    }

    /**
     * Returns the guardrail row keys, each combining the operation and
     * a direction (Input / Output) as "Operation-Direction".
     *
     * @return List of guardrail keys
     */
    public List<String> getBedrockGuardrailPerfKeys() {
        // Fixed keys that the two splitters below take apart.
        List<String> keys = new ArrayList<>();
        keys.add("ApplyGuardrail-Input");
        keys.add("ApplyGuardrail-Output");
        return keys;
    }

    /**
     * Extracts the guardrail operation from a combined key.
     * e.g. "ApplyGuardrail-Input" --> "ApplyGuardrail"
     */
    public String getBedrockGuardrailOperation() {
        if (StringUtils.isNotBlank(metricValue) && metricValue.contains("-")) {
            // Splits at the last '-', so "Apply-Guardrail-Input" gives "Apply-Guardrail"; values
            // without '-' pass through.
            return metricValue.substring(0, metricValue.lastIndexOf('-'));
        }
        return metricValue;
    }

    /**
     * Extracts the guardrail content source from a combined key.
     * e.g. "ApplyGuardrail-Input" --> "Input"
     */
    public String getBedrockGuardrailContentSource() {
        if (StringUtils.isNotBlank(metricValue) && metricValue.contains("-")) {
            // Returns the text after the last '-'; a value ending in '-' gives "".
            return metricValue.substring(metricValue.lastIndexOf('-') + 1);
        }
        return metricValue;
    }

    /**
     * This function is used to filter all the notification types configured for each topic with same
     * notification type but different topic.
     * If there is multiple topics configured for a same notification type,
     * then instead of duplicating the row, added the topic in the same row with separated comma.
     *
     */
    public Object filterAutoscalingNotifications() {
        try {
            // Collapses rows that share a NotificationType into one row keyed by that type. The
            // first row for a type is kept, and its TopicARN becomes the ", "-joined set of all
            // its topics. Example: (launch, arn1), (launch, arn2) and (terminate, arn1) become two
            // rows, with launch holding "arn1, arn2" in HashSet order, which is not fixed. The
            // original row keys are replaced by the notification types.
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            Map<String, Map<String, String>> updateMap = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
                try {
                    Map<String, String> values = entry.getValue();
                    String notificationType = values.get("NotificationType");
                    String topicARN = values.get("TopicARN");

                    if(updateMap.containsKey(notificationType)) {
                        String topicARNs = updateMap.get(notificationType).get("TopicARN");
                        Set<String> topicSet = Arrays.stream(topicARNs.split(", ")).collect(Collectors.toSet());
                        topicSet.add(topicARN);
                        updateMap.get(notificationType).put("TopicARN", String.join(", ",topicSet));
                    }
                    else {
                        updateMap.put(notificationType, values);
                    }
                }
                catch(Exception e) {
                    AMLog.logCloudMonitorDebug("CustomValueCalculator::filterAutoscalingNotifications()::Error processing entry for key "
                            + entry.getKey() + ". Error - " + e.getMessage());
                }
            }
            tableValuesMap.clear();
            tableValuesMap.putAll(updateMap);
        }
        catch(Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::filterAutoscalingNotifications()::Error filtering autoscaling notifications. Error - "
                    + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the number of top-level keys in a JSON object string.
     *
     * @return Count of JSON keys as string
     */
    public String getJSONMapItemCount() {
        try {
            // Counts top-level keys; anything that is not a JSON object, null included, gives "0".
            JSONObject json = new JSONObject(metricValue);
            return String.valueOf(json.length());
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Returns all top-level key names from a JSON object string as a comma-separated list.
     *
     * @return Comma-separated key names
     */
    public String getJSONMapKeys() {
        try {
            // Key names in the order JSONObject.keySet yields them, joined with ", "; unparseable
            // input gives "N.D".
            JSONObject json = new JSONObject(metricValue);
            return String.join(", ", json.keySet());
        } catch (Exception e) {
            return "N.D";
        }
    }

    /**
     * Time elapsed since an epoch-seconds value, written as days, hours, minutes and seconds with
     * singular or plural words and zero parts left out. Example: 90061 seconds ago gives "1 day 1
     * hour 1 minute 1 second", exactly 3600 gives "1 hour", and 0 gives "0 seconds". Seconds
     * appear whenever they are non-zero or nothing else was written.
     */
    public String computeElapsedTimeFromTimestamp() {
        if (StringUtils.isBlank(metricValue)) {
            return null;
        }
        try {
            // The millisecond product is truncated to a long, so sub-millisecond fractions are
            // dropped.
            long creationEpochMillis = (long) (Double.parseDouble(metricValue) * 1000);
            long diffSeconds = (System.currentTimeMillis() - creationEpochMillis) / 1000;
            long days = diffSeconds / 86400;
            long hours = (diffSeconds % 86400) / 3600;
            long minutes = (diffSeconds % 3600) / 60;
            long seconds = diffSeconds % 60;
            StringBuilder elapsed = new StringBuilder();
            if (days > 0) {
                elapsed.append(days).append(days == 1 ? " day " : " days ");
            }
            if (hours > 0) {
                elapsed.append(hours).append(hours == 1 ? " hour " : " hours ");
            }
            if (minutes > 0) {
                elapsed.append(minutes).append(minutes == 1 ? " minute " : " minutes ");
            }
            if (elapsed.length() == 0 || seconds > 0) {
                elapsed.append(seconds).append(seconds == 1 ? " second" : " seconds");
            }
            return elapsed.toString().trim();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::computeElapsedTimeFromTimestamp()::Error computing elapsed time. Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Joins "Name Version" pairs with ", ", or just the name when there is no version; entries
     * that are not objects or have no name are skipped. Example:
     * [{"Name":"Spark","Version":"3.4.1"},{"Name":"Hive"}] gives "Spark 3.4.1, Hive". The result
     * overwrites metricValue before the 250-character cut, and an empty result gives null.
     */
    public String getEMRApplicationsWithVersion() {
        try {
            if (metricValue == null || "[]".equals(metricValue)) {
                return null;
            }
            JSONArray applications = new JSONArray(metricValue);
            StringJoiner joinedList = new StringJoiner(", ");
            for (int i = 0; i < applications.length(); i++) {
                JSONObject application = applications.optJSONObject(i);
                if (application == null) {
                    continue;
                }
                String name = StringUtils.trimToEmpty(application.optString("Name"));
                String version = StringUtils.trimToEmpty(application.optString("Version"));
                if (StringUtils.isBlank(name)) {
                    continue;
                }
                joinedList.add(StringUtils.isBlank(version) ? name : name + " " + version);
            }
            metricValue = joinedList.toString();
            return StringUtils.isNotBlank(metricValue) ? trimStringToColumnLimit() : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getEMRApplicationsWithVersion()::Error getting EMR application details. Error - " + e.getMessage());
            return null;
        }

    }

    /**
     * Null and "[]" give "0" without parsing, and invalid JSON also gives "0".
     */
    public String getJSONArraySize() {
        try {
            if (metricValue == null || "[]".equals(metricValue)) {
                return "0";
            }
            JSONArray array = new JSONArray(metricValue);
            return String.valueOf(array.length());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getJSONArraySize()::Error getting array size. Error - " + e.getMessage());
            return "0";
        }
    }

    /**
     * Uses Status.Timeline when present and otherwise reads the times from the step object itself.
     * Start and end are epoch seconds and the difference is truncated; missing, zero or reversed
     * times give null.
     */
    public String getEMRStepDuration() {
        try {
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }
            JSONObject step = (JSONObject) valueObject;
            JSONObject timeline = step.optJSONObject("Status");
            if (timeline != null) {
                timeline = timeline.optJSONObject("Timeline");
            }
            if (timeline == null) {
                timeline = step;
            }
            double startTime = timeline.optDouble("StartDateTime", 0);
            double endTime = timeline.optDouble("EndDateTime", 0);
            if (!(startTime > 0) || !(endTime > 0) || !(endTime >= startTime)) {
                return null;
            }
            long durationSeconds = (long) (endTime - startTime);
            return String.valueOf(durationSeconds);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getEMRStepDuration()::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Keeps only the user rows whose UserEmail matches a user name associated with the stack, and
     * copies that association's authentication type and email-notification state into each kept
     * row. When the associations cannot be looked up, every row is removed. The map is edited in
     * place and null is returned.
     */
    public Object filterWorkSpacesApplicationUserPoolUsers() {
        try {
            Map<String, Map<String, String>> userRows = (Map<String, Map<String, String>>) valueObject;
            Map<String, Map<String, String>> associatedUsers = getWorkSpacesApplicationAssociatedUsers();
            if (associatedUsers == null) {
                userRows.clear();
                return null;
            }
            userRows.entrySet().removeIf(entry -> {
                Map<String, String> userRow = entry.getValue();
                String userEmail = userRow.get("UserEmail");
                Map<String, String> associationRow = associatedUsers.get(userEmail);
                if (associationRow == null) {
                    return true;
                }
                // AuthenticationType falls back to the row's existing value when the association
                // lacks it.
                userRow.put("UserPoolAuthenticationType", associationRow.getOrDefault("AuthenticationType", userRow.get("UserPoolAuthenticationType")));
                userRow.put("UserPoolSendEmailNotification", associationRow.getOrDefault("SendEmailNotification", "N.D"));
                return false;
            });
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::filterWorkSpacesApplicationUserPoolUsers()::Error filtering user pool rows. Error - " + e.getMessage());
        }
        return null;
    }

    /**
     * Needs AssociatedStackName in configMetrics and a REGION; otherwise returns null, and the
     * caller then drops every row.
     */
    private Map<String, Map<String, String>> getWorkSpacesApplicationAssociatedUsers() {
        String stackName = configMetrics.get("AssociatedStackName");
        String region = monitorProps.getProperty("REGION");
        if (StringUtils.isBlank(stackName) || StringUtils.isBlank(region)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getWorkSpacesApplicationAssociatedUsers()::Skipping due to missing stackName or region.");
            return null;
        }
        try {
            Map<String, Map<String, String>> associatedUsers = new LinkedHashMap<>();
            addAssociatedUsersForStack(stackName, region, associatedUsers);
            return associatedUsers;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getWorkSpacesApplicationAssociatedUsers()::Error fetching associated users. Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Pages DescribeUserStackAssociations 25 at a time while NextToken is non-blank. An empty
     * response or a request error ends the loop but keeps the users already added, and a bad
     * single entry is skipped. An association that repeats a user name overwrites that user's
     * fields.
     */
    private void addAssociatedUsersForStack(String stackName, String region, Map<String, Map<String, String>> associatedUsers) {
        if (StringUtils.isBlank(stackName)) {
            return;
        }
        String nextToken = null;
        do {
            try {
                JSONObject payload = new JSONObject();
                payload.put("StackName", stackName);
                payload.put("MaxResults", 25);
                if (StringUtils.isNotBlank(nextToken)) {
                    payload.put("NextToken", nextToken);
                }
                JSONObject response = getWorkSpacesApplicationJSONResponse("DescribeUserStackAssociations", payload, region);
                if (response == null) {
                    return;
                }
                JSONArray associations = response.optJSONArray("UserStackAssociations");
                if (associations != null) {
                    for (int i = 0; i < associations.length(); i++) {
                        try {
                            JSONObject association = associations.optJSONObject(i);
                            if (association == null) {
                                continue;
                            }
                            String userName = association.optString("UserName");
                            if (StringUtils.isBlank(userName)) {
                                continue;
                            }
                            Map<String, String> userAssociation = associatedUsers.computeIfAbsent(userName, key -> new LinkedHashMap<>());
                            userAssociation.put("AuthenticationType", association.optString("AuthenticationType", "N.D"));
                            String sendEmailNotification = association.has("SendEmailNotification")
                                    ? setEnabledDisabledForBooleanValue(association.optBoolean("SendEmailNotification"))
                                    : "N.D";
                            userAssociation.put("SendEmailNotification", sendEmailNotification);
                        } catch (Exception e) {
                            AMLog.logCloudMonitorDebug("CustomValueCalculator::addAssociatedUsersForStack()::Error processing association at index " + i + ". Error - " + e.getMessage());
                        }
                    }
                }
                // optString with a null default means a response without NextToken ends the loop.
                nextToken = response.optString("NextToken", null);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::addAssociatedUsersForStack()::Error fetching associated users for stack " + stackName + ". Error - " + e.getMessage());
                return;
            }
        } while (StringUtils.isNotBlank(nextToken));
    }

    /**
     * Sends a JSON 1.1 POST to "/" with the operation named in x-amz-target; a blank body gives
     * null, and a non-JSON body throws to the caller.
     */
    private JSONObject getWorkSpacesApplicationJSONResponse(String operation, JSONObject payload, String region) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "PhotonAdminProxyService." + operation);
        APIRequests apiRequest = new APIRequests("appstream", "POST", "/", headers, new TreeMap(), "/");
        apiRequest.setResponseType("application/x-amz-json-1.1");
        apiRequest.setPayload(payload);
        Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
        String response = responseProps.getProperty("response");
        if (StringUtils.isBlank(response)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getWorkSpacesApplicationJSONResponse()::Empty response for operation=" + operation);
            return null;
        }
        return new JSONObject(response);
    }

    private String setEnabledDisabledForBooleanValue(boolean value) {
        return value ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
    }

    /**
     * Prefers a JSONArray valueObject; otherwise parses metricValue, which throws on invalid JSON,
     * and blank input gives an empty array.
     */
    private JSONArray getJSONArrayFromCurrentValue() {
        if (valueObject instanceof JSONArray) {
            return (JSONArray) valueObject;
        }
        if (StringUtils.isNotBlank(metricValue)) {
            return new JSONArray(metricValue);
        }
        return new JSONArray();
    }

    /**
     * Array length as text; "0" when parsing fails.
     */
    public String getJSONArrayItemCount() {
        try {
            return String.valueOf(getJSONArrayFromCurrentValue().length());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getJSONArrayItemCount()::Error fetching JSON array count. Error - " + e.getMessage());
            return "0";
        }
    }

    public String getNodeTypeFromArgs() {
        String nodeType = monitorProps != null ? monitorProps.getProperty("NodeType") : null;
        return nodeType;
    }

    public String getParentNodeIdFromArgs() {
        String parentNodeId = monitorProps != null ? monitorProps.getProperty("ParentNodeId") : null;
        return parentNodeId;
    }

    /**
     * Counts accounts whose JoinedTimestamp, in epoch seconds, falls within the last 86400
     * seconds, the cutoff included. Entries without a timestamp read as 0 and are never counted,
     * and an error returns the count reached so far.
     */
    public String countAccountsJoinedInLast24Hours() {
        int newlyAddedCount = 0;

        try {
            JSONArray accounts = getJSONArrayFromCurrentValue();
            long cutoffEpochSeconds = System.currentTimeMillis() / 1000 - 86400L;

            for (int accountIndex = 0; accountIndex < accounts.length(); accountIndex++) {
                JSONObject account = accounts.optJSONObject(accountIndex);
                if (account != null && account.optDouble("JoinedTimestamp", 0D) >= cutoffEpochSeconds) {
                    newlyAddedCount++;
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::countAccountsJoinedInLast24Hours()::Error counting newly added accounts. Error - " + e.getMessage());
        }
        return String.valueOf(newlyAddedCount);
    }

    /**
     * Treats blank text, the literal "null" and anything that is not a JSON array as an empty
     * array, so the DLM helpers below see no entries instead of an exception.
     */
    private JSONArray getDLMArray() {
        try {
            if (StringUtils.isNotBlank(metricValue)
                    && !"null".equalsIgnoreCase(metricValue.trim())) {
                return new JSONArray(metricValue.trim());
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMArray()::Not a JSON array::value=" + metricValue + "::Error - " + e.getMessage());
        }
        return new JSONArray();
    }

    /**
     * "HOURS" becomes "Hours"; blank units are returned unchanged.
     */
    private String formatDLMIntervalUnit(String unit) {
        if (StringUtils.isBlank(unit)) {
            return unit;
        }
        return unit.substring(0, 1).toUpperCase() + unit.substring(1).toLowerCase();
    }

    /**
     * Prefers the Name value of the Tags object, then PolicyId, then metricValue. Tags is read as
     * a JSON object of key to value, not as an array of pairs.
     */
    public String getDLMPolicyDisplayName() {
        String policyId = metricValue;
        try {
            if (!(valueObject instanceof JSONObject)) {
                return policyId;
            }
            JSONObject policy = (JSONObject) valueObject;
            policyId = policy.optString("PolicyId", policyId);
            JSONObject tags = policy.optJSONObject("Tags");
            if (tags == null) {
                return policyId;
            }
            String name = tags.optString("Name", null);
            if (!StringUtils.isNotBlank(name)) {
                return policyId;
            }
            return name;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMPolicyDisplayName()::Error reading Name tag. Error - " + e.getMessage());
            return policyId;
        }
    }

    /**
     * Renders "Key=Value" pairs joined with ", ", skipping entries without a key, and cuts the
     * result to 250 characters with no ellipsis; an empty result gives null.
     */
    public String getDLMTargetTags() {
        try {
            JSONArray tags = getDLMArray();
            StringJoiner joiner = new StringJoiner(", ");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.optJSONObject(i);
                if (tag == null) {
                    continue;
                }
                String key = tag.optString("Key", "");
                if (!StringUtils.isNotBlank(key)) {
                    continue;
                }
                joiner.add(key + "=" + tag.optString("Value", ""));
            }
            String result = joiner.toString();
            if (result.length() > 250) {
                result = result.substring(0, 250);
            }
            return StringUtils.isNotBlank(result) ? result : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMTargetTags()::Error rendering target tags. Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * A CronExpression is returned as written; otherwise Interval and IntervalUnit form a phrase
     * such as "Every 12 Hours". A non-positive interval or an unparseable rule gives null.
     */
    public String getDLMScheduleFrequency() {
        try {
            if (StringUtils.isBlank(metricValue)) {
                return null;
            }
            JSONObject createRule = new JSONObject(metricValue.trim());
            String cron = createRule.optString("CronExpression", null);
            if (StringUtils.isNotBlank(cron)) {
                return cron;
            }
            int interval = createRule.optInt("Interval", 0);
            String unit = createRule.optString("IntervalUnit", "");
            if (interval <= 0) {
                return null;
            }
            return StringUtils.isNotBlank(unit)
                    ? "Every " + interval + " " + formatDLMIntervalUnit(unit)
                    : "Every " + interval;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMScheduleFrequency()::Error parsing CreateRule. Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Count takes priority, so Count 7 gives "7 snapshots"; otherwise Interval 30 with
     * IntervalUnit "DAYS" gives "30 Days". A rule with neither gives null.
     */
    public String getDLMRetentionPeriod() {
        try {
            if (StringUtils.isBlank(metricValue)) {
                return null;
            }
            JSONObject retainRule = new JSONObject(metricValue.trim());
            int count = retainRule.optInt("Count", 0);
            if (count > 0) {
                return count + " snapshots";
            }
            int interval = retainRule.optInt("Interval", 0);
            String unit = retainRule.optString("IntervalUnit", "");
            if (interval <= 0) {
                return null;
            }
            return StringUtils.isNotBlank(unit)
                    ? interval + " " + formatDLMIntervalUnit(unit)
                    : String.valueOf(interval);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMRetentionPeriod()::Error parsing RetainRule. Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Lists each rule's Target, or its TargetRegion when Target is blank, and adds the retention
     * when it has a positive interval, as in "us-west-2 (7 Days)". Rules without a target are
     * skipped, and the result is cut to 250 characters without an ellipsis.
     */
    public String getDLMCrossRegionCopyTargets() {
        try {
            JSONArray rules = getDLMArray();
            StringJoiner joiner = new StringJoiner(", ");
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null) {
                    continue;
                }
                String target = rule.optString("Target", null);
                if (StringUtils.isBlank(target)) {
                    target = rule.optString("TargetRegion", null);
                }
                if (StringUtils.isBlank(target)) {
                    continue;
                }
                JSONObject retain = rule.optJSONObject("RetainRule");
                if (retain != null) {
                    int interval = retain.optInt("Interval", 0);
                    String unit = retain.optString("IntervalUnit", "");
                    if (interval > 0) {
                        joiner.add(target + " (" + interval + (StringUtils.isNotBlank(unit) ? " " + formatDLMIntervalUnit(unit) : "") + ")");
                        continue;
                    }
                }
                joiner.add(target);
            }
            String result = joiner.toString();
            if (result.length() > 250) {
                result = result.substring(0, 250);
            }
            return StringUtils.isNotBlank(result) ? result : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMCrossRegionCopyTargets()::Error rendering copy targets. Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Enabled when any element carries a non-empty CrossRegionCopyRules array or has a Target or
     * TargetRegion of its own. Parse errors are already absorbed by getDLMArray as an empty array,
     * which reads as Disabled; only other exceptions reach the catch, and they report Enabled.
     */
    public String getDLMCrossRegionCopyState() {
        try {
            JSONArray array = getDLMArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject element = array.optJSONObject(i);
                if (element == null) {
                    continue;
                }
                JSONArray nested = element.optJSONArray("CrossRegionCopyRules");
                if (nested != null && !nested.isEmpty()) {
                    return "Enabled";
                }
                if (StringUtils.isNotBlank(element.optString("Target", null))
                        || StringUtils.isNotBlank(element.optString("TargetRegion", null))) {
                    return "Enabled";
                }
            }
            return "Disabled";
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMCrossRegionCopyState()::Error, failing open. Error - " + e.getMessage());
            return "Enabled";
        }
    }

    /**
     * Enabled when any schedule has an ArchiveRule object; exceptions also report Enabled.
     */
    public String getDLMArchivalState() {
        try {
            JSONArray schedules = getDLMArray();
            for (int i = 0; i < schedules.length(); i++) {
                JSONObject schedule = schedules.optJSONObject(i);
                if (schedule != null && schedule.optJSONObject("ArchiveRule") != null) {
                    return "Enabled";
                }
            }
            return "Disabled";
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getDLMArchivalState()::Error, failing open. Error - " + e.getMessage());
            return "Enabled";
        }
    }

    public String getDLMScriptExecutionState() {
        return getDLMScriptState(false);
    }

    public String getDLMVSSBackupState() {
        return getDLMScriptState(true);
    }

    /**
     * Scans every schedule's CreateRule.Scripts. A script whose ExecutionHandler is
     * AWS_VSS_BACKUP, in any case, counts as VSS, and any other handler, a missing one included,
     * counts as script execution. The first script of the requested kind returns Enabled, and
     * exceptions also return Enabled.
     */
    private String getDLMScriptState(boolean wantVSS) {
        String method = wantVSS ? "getDLMVSSBackupState" : "getDLMScriptExecutionState";
        try {
            JSONArray schedules = getDLMArray();
            for (int i = 0; i < schedules.length(); i++) {
                JSONObject schedule = schedules.optJSONObject(i);
                if (schedule == null) {
                    continue;
                }
                JSONObject createRule = schedule.optJSONObject("CreateRule");
                if (createRule == null) {
                    continue;
                }
                JSONArray scripts = createRule.optJSONArray("Scripts");
                if (scripts == null) {
                    continue;
                }
                for (int j = 0; j < scripts.length(); j++) {
                    JSONObject script = scripts.optJSONObject(j);
                    if (script == null) {
                        continue;
                    }
                    boolean isVSS = "AWS_VSS_BACKUP".equalsIgnoreCase(script.optString("ExecutionHandler", ""));
                    if (isVSS == wantVSS) {
                        return "Enabled";
                    }
                }
            }
            return "Disabled";
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + method + "()::Error, failing open. Error - " + e.getMessage());
            return "Enabled";
        }
    }

    /**
     * A non-empty array gives Enabled; empty, blank or unreadable input gives Not Enabled.
     */
    public String getEnabledStatusForJSONArray() {
        return isCurrentJSONArrayNonEmpty() ? "Enabled" : "Not Enabled";
    }

    /**
     * Same test with the Active and Inactive labels.
     */
    public String getActiveStatusForJSONArray() {
        return isCurrentJSONArrayNonEmpty() ? "Active" : "Inactive";
    }

    private boolean isCurrentJSONArrayNonEmpty() {
        try {
            return getJSONArrayFromCurrentValue().length() > 0;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::isCurrentJSONArrayNonEmpty()::Unable to read JSON array, treating as empty. Error - " + e.getMessage());
            return false;
        }
    }

    public String getDestinationArnFromEmbeddedJSON() {
        return getFieldFromEmbeddedJSON("DestinationArn");
    }

    public String getFilterPatternFromEmbeddedJSON() {
        // A missing, blank or unreadable pattern arrives here as "N.D" and is returned as is.
        String pattern = getFieldFromEmbeddedJSON("FilterPattern");
        if ("N.D".equals(pattern)) {
            return pattern;
        }
        return StringUtils.isBlank(pattern) ? "-" : pattern;
    }

    /**
     * Parses metricValue as a JSON object and returns fieldName as text; blank input, a missing or
     * blank field, or unparseable JSON all give "N.D".
     */
    private String getFieldFromEmbeddedJSON(String fieldName) {
        try {
            if (!StringUtils.isNotBlank(metricValue)) return "N.D";
            String value = new JSONObject(metricValue).optString(fieldName, null);
            if (!StringUtils.isNotBlank(value)) return "N.D";
            return value;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getFieldFromEmbeddedJSON()::Unable to parse embedded JSON for field " + fieldName + ". Error - " + e.getMessage());
            return "N.D";
        }
    }

    /* Formats a retention-in-days value as "N days" for display. A missing,
     * unparseable or non-positive value is shown as "never expires". */
    public String formatRetentionDaysOrNeverExpires() {
        try {
            if (StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue.trim())) {
                // "14" gives "14 days" using the localized word; "0", negative values and
                // non-integers such as "14.5" fall through to never expires.
                int days = Integer.parseInt(metricValue.trim());
                if (days > 0) {
                    return days + " " + FormatUtil.getString("am.webclient.global.mvavg.days.text");
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::formatRetentionDaysOrNeverExpires()::Unable to parse retention days '" + metricValue + "'. Error - " + e.getMessage());
        }
        return FormatUtil.getString("am.webclient.mssql.neverexpires.text");
    }

    /* Extracts the AWS account ID from the 5th segment of a colon-delimited ARN.
     * ARN format: arn:partition:service:region:account-id:resource
     * Returns N.D when the value is not an ARN or the segment is absent. */
    public String getAccountIdFromArn() {
        if (StringUtils.isNotBlank(metricValue) && metricValue.startsWith("arn:")) {
            String[] arnParts = metricValue.split(":");
            // Example: "arn:aws:iam::123:role/x" gives "123", while "arn:aws:s3:::bucket" has an
            // empty account field and gives "N.D".
            if (arnParts.length >= 5 && StringUtils.isNotBlank(arnParts[4])) {
                return arnParts[4];
            }
        }
        AMLog.logCloudMonitorDebug("CustomValueCalculator::getAccountIdFromArn()::Unable to derive account id from ARN '" + metricValue + "'");
        return "N.D";
    }

    /* Derives the engine type from a combined engine/version value such as
     * "OpenSearch_2.13" by taking the part before the first "_". Without a "_"
     * the whole value is returned. */
    public String deriveEngineType() {
        if (StringUtils.isBlank(metricValue)) return "N.D";
        // Blank gives "N.D"; "Elasticsearch_7.10" gives "Elasticsearch".
        return metricValue.contains("_") ? metricValue.substring(0, metricValue.indexOf('_')) : metricValue;
    }

    /* Maps the raw "true"/"false" processing flag of an OpenSearch domain onto
     * a domain state: "Processing" when true, "Active" otherwise. */
    public String deriveOpenSearchDomainState() {
        if (   StringUtils.isBlank(metricValue)
            || "N.D".equals(metricValue)) {
            return "N.D";
        }
        // Any text other than "true", such as "false", counts as Active.
        return "true".equalsIgnoreCase(metricValue.trim()) ? "Processing" : "Active";
    }

    /* Builds the unique row key for a case: metricValue plus a hex suffix
     * derived from its hashCode. */
    public String buildCaseUniqueNameKey() {
        try {
            if (metricValue == null || metricValue.trim().isEmpty() || "N.D".equals(metricValue)) {
                return null;
            }
            // String.hashCode is defined by the language, so the same metricValue yields the same
            // key on every poll.
            return metricValue + "_" + Integer.toHexString(metricValue.hashCode());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildCaseUniqueNameKey()::Error building row key. Error - " + e.getMessage());
            return null;
        }
    }

    // --- Bedrock AgentCore Harness helpers ---

    /* valueObject may be a JSONObject or a Map; both are returned as a
     * JSONObject. Anything else falls back to parsing metricValue, which
     * throws when metricValue is not valid JSON. */
    private JSONObject getValueObjectAsJSONObject() {
        if (valueObject instanceof JSONObject) {
            return (JSONObject) valueObject;
        }
        else if (valueObject instanceof Map) {
            // A Map is wrapped into a new JSONObject.
            return new JSONObject((Map) valueObject);
        }
        return new JSONObject(metricValue);
    }

    /* Logs one summary line for the rows a per-row table calculator could not
     * process, instead of one line per row. */
    private void logRowFailureSummary(String methodName, int failedRows, int totalRows, String sampleReason) {
        // Nothing is logged when every row succeeded.
        if (failedRows > 0) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + methodName + "()::" + failedRows + " of " + totalRows + " rows could not be processed and were left at N.D. First failure - " + sampleReason);
        }
    }

    /* Returns the response body of a ListMetrics call, or null when the call
     * returned nothing or reported an error. */
    private String readAPIResponse(Properties responseProps, String methodName, String dimensionValue) {
        // A null object, or a set errorCode or errorResponse, gives null, so callers stop paging
        // and keep what they have; otherwise the raw body is returned.
        if (responseProps == null) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + methodName + "()::ListMetrics returned no response object for " + dimensionValue + ".");
            return null;
        }

        String errorCode     = responseProps.getProperty("errorCode");
        String errorResponse = responseProps.getProperty("errorResponse");
        if (StringUtils.isNotBlank(errorCode) || StringUtils.isNotBlank(errorResponse)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + methodName + "()::ListMetrics FAILED for " + dimensionValue + " - errorCode: " + errorCode + ", errorResponse: " + errorResponse + ". This is an API failure, not an empty result; anything already collected is kept and the table will be short this poll.");
            return null;
        }

        return responseProps.getProperty("response");
    }

    /* Returns the modelId from the first model configuration branch that
     * carries one, trimmed to the column limit. */
    public String getHarnessModelId() {
        try {
            // metricValue must be present and not "N.D", even though the data itself may come from
            // valueObject.
            if (!StringUtils.isNotBlank(metricValue) || "N.D".equals(metricValue)) {
                return "N.D";
            }

            JSONObject      model = getValueObjectAsJSONObject();
            for (String branch : AmazonBedrockAgentCoreHarnessConstants.getModelConfigBranches()) {
                if (model.has(branch)) {
                    String modelId = model.getJSONObject(branch).optString("modelId", "");
                    if (StringUtils.isNotBlank(modelId)) return trimStringToColumnLimit(modelId);
                }
            }
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getHarnessModelId()::Error - " + e.getMessage());
        }
        return "N.D";
    }

    /* Memory is optional on a harness. Returns the memory ARN from whichever
     * memory branch carries one, or N.D when none is configured. */
    public String getHarnessMemoryArn() {
        try {
            if (!StringUtils.isNotBlank(metricValue) || "N.D".equals(metricValue)) {
                return "N.D";
            }

            JSONObject      memory   = getValueObjectAsJSONObject();
            // agentCoreMemoryConfiguration is tried before managedMemoryConfiguration, and the ARN
            // is returned without trimming.
            for (String branch : new String[]{"agentCoreMemoryConfiguration", "managedMemoryConfiguration"}) {
                if (memory.has(branch)) {
                    String arn = memory.getJSONObject(branch).optString("arn", null);
                    if (StringUtils.isNotBlank(arn)) return arn;
                }
            }
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getHarnessMemoryArn()::Error - " + e.getMessage());
        }
        return "N.D";
    }

    /* Table calculator for the harness endpoints table. Sets a hidden
     * "EndpointCWName" column per row to "{runtimeName}::{endpointName}",
     * built from __AgentRuntimeName and the row's "EndpointName". A row whose
     * name can't be built is marked N.D. */
    @SuppressWarnings("unchecked")
    public Object buildHarnessEndpointFlags() {
        try {
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            if (tableValuesMap == null || tableValuesMap.isEmpty()) return null;

            // The runtime name comes from "__AgentRuntimeName"; when it is missing, every row
            // still gets the column, set to N.D.
            String         runtimeName = configMetrics != null ? configMetrics.get("__AgentRuntimeName") : null;
            boolean hasValidRuntimeName = StringUtils.isNotBlank(runtimeName) && !"N.D".equals(runtimeName);
            if (!hasValidRuntimeName) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::buildHarnessEndpointFlags()::__AgentRuntimeName unavailable - per-endpoint CloudWatch metrics will not be collected this poll.");
            }

            // Row failures are counted and reported by logRowFailureSummary in one line, not
            // logged per row.
            int failedRows = 0, totalRows = tableValuesMap.size();
            String firstFailureReason = null;

            for (Map<String, String> endpointRow : tableValuesMap.values()) {
                try {
                    String endpointCWName;
                    String endpointName    = endpointRow.get("EndpointName");
                    boolean hasValidEndpointName = StringUtils.isNotBlank(endpointName) && !"N.D".equals(endpointName);

                    if (!hasValidRuntimeName || !hasValidEndpointName) {
                        endpointCWName     = "N.D";
                    }
                    else {
                        // Example: runtime "rt1" and endpoint "DEFAULT" give "rt1::DEFAULT".
                        endpointCWName     = runtimeName + "::" + endpointName;
                    }

                    endpointRow.put("EndpointCWName", endpointCWName);
                }
                catch (Exception e) {
                    failedRows++;
                    if (firstFailureReason == null) firstFailureReason = e.getMessage();
                }
            }

            logRowFailureSummary("buildHarnessEndpointFlags", failedRows, totalRows, firstFailureReason);
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildHarnessEndpointFlags()::Error building harness endpoint flags. Error - " + e.getMessage());
        }
        return null;
    }

    // --- Bedrock AgentCore Gateway helpers ---

    /* Table calculator for the gateway targets table. Derives 0/1 flags from
     * each target's status and the whole number of days since its last
     * synchronization. */
    @SuppressWarnings("unchecked")
    public Object buildGatewayTargetFlags() {
        try {
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            if (tableValuesMap == null || tableValuesMap.isEmpty()) return null;

            // One "now" is taken for all rows, so their ages share a reference point.
            long nowSeconds = System.currentTimeMillis() / 1000L;

            int    failedRows           = 0, totalRows = tableValuesMap.size(), unparseableSyncTimes = 0;
            String firstFailureReason   = null, firstBadSyncTime = null;

            for (Map<String, String> targetRow : tableValuesMap.values()) {
                try {
                    String status = targetRow.get("TargetStatus");
                    // Each of the six flags is "1" for its exact status and "0" otherwise, so at
                    // most one flag is set per row; a blank or N.D status sets all of them to "0".
                    boolean known = StringUtils.isNotBlank(status) && !"N.D".equals(status);

                    setTargetStateFlag(targetRow, "TargetFailedFlag",
                        known && "FAILED".equals(status));
                    setTargetStateFlag(targetRow, "TargetUpdateUnsuccessfulFlag",
                        known && "UPDATE_UNSUCCESSFUL".equals(status));
                    setTargetStateFlag(targetRow, "TargetSynchronizeUnsuccessfulFlag",
                        known && "SYNCHRONIZE_UNSUCCESSFUL".equals(status));
                    setTargetStateFlag(targetRow, "TargetCreatePendingAuthFlag",
                        known && "CREATE_PENDING_AUTH".equals(status));
                    setTargetStateFlag(targetRow, "TargetUpdatePendingAuthFlag",
                        known && "UPDATE_PENDING_AUTH".equals(status));
                    setTargetStateFlag(targetRow, "TargetSynchronizePendingAuthFlag",
                        known && "SYNCHRONIZE_PENDING_AUTH".equals(status));

                    // SyncEpoch holds ISO-8601 text parsed with Instant.parse, and the age is in
                    // whole days, truncated: 129600 seconds ago (1.5 days) gives "1". A future
                    // time gives "0", and an unparseable one leaves "N.D" and is counted for a
                    // single summary log line.
                    String syncTimestamp = targetRow.get("SyncEpoch"), syncAge = "N.D";
                    if (StringUtils.isNotBlank(syncTimestamp) && !"N.D".equals(syncTimestamp)) {
                        try {
                            long thenSeconds = Instant.parse(syncTimestamp).getEpochSecond();
                            long ageDays     = (nowSeconds - thenSeconds) / 86400L;
                            syncAge          = String.valueOf(ageDays < 0 ? 0 : ageDays);
                        }
                        catch (Exception timeParseEx) {
                            unparseableSyncTimes++;
                            if (firstBadSyncTime == null) firstBadSyncTime = syncTimestamp;
                        }
                    }
                    targetRow.put("SyncAgeDays", syncAge);
                }
                catch (Exception e) {
                    failedRows++;
                    if (firstFailureReason == null) firstFailureReason = e.getMessage();
                }
            }

            if (unparseableSyncTimes > 0) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::buildGatewayTargetFlags()::" + unparseableSyncTimes + " of " + totalRows + " targets reported an unparseable lastSynchronizedAt; Sync Age left at N.D for those. First - " + firstBadSyncTime);
            }

            logRowFailureSummary("buildGatewayTargetFlags", failedRows, totalRows, firstFailureReason);
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildGatewayTargetFlags()::Error building gateway target flags. Error - " + e.getMessage());
        }
        return null;
    }

    /**
     * Writes "1" or "0" as text, the form every flag column here uses.
     */
    private void setTargetStateFlag(Map<String, String> targetRow, String column, boolean set) {
        targetRow.put(column, set ? "1" : "0");
    }

    /* The gateway authorization operations to query, one query per operation. */
    public List<String> getGatewayAuthorizationOperations() {
        // Fixed list from Arrays.asList; one query is made per entry.
        return Arrays.asList("AuthorizeAction", "PartiallyAuthorizeActions");
    }

    /* Returns the tool names published for this gateway, or an empty List
     * when the gateway ARN is unavailable or nothing could be collected. */
    public List<String> getGatewayToolNames() {
        // The gateway ARN comes from "__GatewayArn"; an empty result is logged but not treated as
        // an error.
        String gatewayArn = configMetrics != null ? configMetrics.get("__GatewayArn") : null;
        if (StringUtils.isBlank(gatewayArn) || "N.D".equals(gatewayArn)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getGatewayToolNames()::__GatewayArn unavailable - per-tool metrics will not be collected this poll.");
            return new ArrayList<>();
        }

        List<String> fetchedToolNames = fetchGatewayToolNames(gatewayArn);
        if (fetchedToolNames.isEmpty()) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getGatewayToolNames()::ListMetrics returned no tool dimensions for " + gatewayArn + ". The Tools tab will be empty for this poll. Expected for a gateway whose tools have not yet been called; otherwise check cloudwatch:ListMetrics permissions.");
        }
        return fetchedToolNames;
    }

    /**
     * Collects distinct tool names across up to 10 ListMetrics pages, sorts them alphabetically
     * and keeps at most the configured record cap. A failed or unparseable page ends paging, and
     * names already gathered are kept.
     */
    private List<String> fetchGatewayToolNames(String gatewayArn) {
        /* LinkedHashSet drops duplicates across pages; a final sort gives the
         * Tools table a stable row order across polls. */
        Set<String> toolNames = new LinkedHashSet<>();
        // Page cap guards against runaway paging.
        int maxListMetricsPages = 10;

        try {
            String region    = monitorProps.getProperty("REGION");
            String nextToken = null;

            // Each page builds a new request with the same filters plus the previous page's
            // NextToken.
            for (int pageCount = 0; pageCount < maxListMetricsPages; pageCount++) {
                SortedMap<String, String> filtersMap = new TreeMap<>();
                filtersMap.put("Namespace", "AWS/Bedrock-AgentCore");

                APIRequests apiRequest    = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
                /* Invocations metrics scoped to this gateway through the Resource dimension. */
                apiRequest.addQueryParam("MetricName", "Invocations");
                apiRequest.addQueryParam("Dimensions.member.1.Name", "Resource");
                apiRequest.addQueryParam("Dimensions.member.1.Value", gatewayArn);
                if (nextToken != null) {
                    apiRequest.addQueryParam("NextToken", nextToken);
                }

                Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
                String     response      = readAPIResponse(responseProps, "fetchGatewayToolNames", gatewayArn);
                if (StringUtils.isBlank(response)) break;

                Document xmlDoc = APIRequests.getResponseAsXML(response);
                if (xmlDoc == null) {
                    AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::ListMetrics response for " + gatewayArn + " was not parseable XML; stopping the sweep.");
                    break;
                }

                collectToolNames(xmlDoc, toolNames);

                /* An absent NextToken means there are no more pages. */
                nextToken = (String)
                    AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/NextToken/text()", XPathConstants.STRING);

                if (StringUtils.isBlank(nextToken)) break;
            }

            // A non-blank token here means the loop stopped at the page limit with more pages
            // left.
            if (StringUtils.isNotBlank(nextToken)) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::Stopped paging ListMetrics for " + gatewayArn + " after " + maxListMetricsPages + " pages. Some tools may be missing from the Tools tab.");
            }
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::Error after collecting " + toolNames.size() + " tool name(s) for " + gatewayArn + "; keeping the partial set. Error - " + e);
        }

        List<String> sorted = new ArrayList<>(toolNames);
        // Sorting happens before the cap, so the tools kept are the alphabetically first ones.
        Collections.sort(sorted);

        /* Cap the number of tool rows collected. */
        int cap = AmazonBedrockAgentCoreGatewayConstants.getMaxToolRecords();
        if (sorted.size() > cap) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::" + gatewayArn + " publishes " + sorted.size() + " tools; collecting the first " + cap + ". Raise am.aws.bedrockagentcoregateway.gatewaytools.maxrecords to widen the table.");
            // subList is copied into a new list so the result does not share storage with the full
            // list.
            sorted = new ArrayList<>(sorted.subList(0, cap));
        }
        return sorted;
    }

    /**
     * Adds every non-blank Value of a dimension named "Name" from each metric in one page; the set
     * removes repeats.
     */
    private void collectToolNames(Document xmlDoc, Set<String> toolNames) throws Exception {
        NodeList metricMembers = (NodeList)
            AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);
        if (metricMembers == null) return;

        for (int i = 0; i < metricMembers.getLength(); i++) {
            if (metricMembers.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            Element        metric     = (Element) metricMembers.item(i);
            NodeList       dimensions = metric.getElementsByTagName("member");
            for (int d = 0; d < dimensions.getLength(); d++) {
                Node dim = dimensions.item(d);
                if (dim.getNodeType() != Node.ELEMENT_NODE) continue;
                /* getElementsByTagName is recursive; only members directly under
                 * <Dimensions> are dimension entries. */
                if (dim.getParentNode() == null
                    || !"Dimensions".equals(dim.getParentNode().getNodeName())) continue;
                /* Only the dimension named "Name" carries the tool name. */
                if (!"Name".equals(getElementText((Element) dim, "Name"))) continue;
                String toolName = getElementText((Element) dim, "Value");
                if (StringUtils.isNotBlank(toolName)) {
                    toolNames.add(toolName);
                }
            }
        }
    }

    /* Table calculator setting a hidden "EndpointCWName" column per row to
     * "{runtimeName}::{endpointName}", built from AgentRuntimeName and the
     * row's "EndpointName". Rows whose name can't be composed get N.D. */
    @SuppressWarnings("unchecked")
    public Object buildEndpointCWNames() {
        try {
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            if (tableValuesMap == null || tableValuesMap.isEmpty()) return null;

            // Same as buildHarnessEndpointFlags except that the runtime name is read from
            // "AgentRuntimeName" without the "__" prefix.
            String         runtimeName = configMetrics != null ? configMetrics.get("AgentRuntimeName") : null;
            boolean hasValidRuntimeName = StringUtils.isNotBlank(runtimeName) && !"N.D".equals(runtimeName);
            if (!hasValidRuntimeName) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::buildEndpointCWNames()::AgentRuntimeName unavailable - per-endpoint CloudWatch metrics will not be collected this poll.");
            }

            int failedRows = 0, totalRows = tableValuesMap.size();
            String firstFailureReason = null;

            for (Map<String, String> endpointRow : tableValuesMap.values()) {
                try {
                    String endpointCWName;
                    String endpointName    = endpointRow.get("EndpointName");
                    boolean hasValidEndpointName = StringUtils.isNotBlank(endpointName) && !"N.D".equals(endpointName);

                    if (!hasValidRuntimeName || !hasValidEndpointName) {
                        endpointCWName     = "N.D";
                    }
                    else {
                        endpointCWName     = runtimeName + "::" + endpointName;
                    }
                    endpointRow.put("EndpointCWName", endpointCWName);
                }
                catch (Exception e) {
                    failedRows++;
                    if (firstFailureReason == null) firstFailureReason = e.getMessage();
                }
            }

            logRowFailureSummary("buildEndpointCWNames", failedRows, totalRows, firstFailureReason);
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildEndpointCWNames()::Error building endpoint CloudWatch names. Error - " + e.getMessage());
        }
        return null;
    }

    /* Strips the suffix after the last hyphen from a memory ID to get the
     * memory name. Returns metricValue unchanged when it has no hyphen past
     * the first character, or when it is blank or N.D. */
    public String getMemoryNameFromId() {
        try {
            if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue)) {
                return metricValue;
            }
            // "mem-prod-x7Yz" gives "mem-prod"; a value whose only hyphen is at index 0, such as
            // "-abc", is left unchanged.
            int lastHyphen = metricValue.lastIndexOf('-');
            return lastHyphen > 0 ? metricValue.substring(0, lastHyphen) : metricValue;
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getMemoryNameFromId()::Error - " + e.getMessage());
            return metricValue;
        }
    }

    /**
     * Any non-blank value other than "N.D" is shown as customer managed; otherwise the label is
     * AWS managed.
     */
    public String getMemoryEncryptionType() {
        return StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue)
               ? FormatUtil.getString("am.aws.bedrock.agentcore.encryption.customer.managed.key")
               : FormatUtil.getString("am.aws.bedrock.agentcore.encryption.aws.managed.key");
    }

	/**
	 * Builds a readable "Managed by" string from the MemoryArn.
	 * e.g. "arn:aws:bedrock-agentcore:us-east-1:123456789012:memory/managedmem-abc123"
	 * → label built from type "Memory" and name "managedmem"
	 */
	public String getMemoryManagedByLabel() {
		try {
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue)) {
				return FormatUtil.getString("am.aws.bedrock.agentcore.memory.managedby.self");
			}
			String tail = metricValue.substring(metricValue.lastIndexOf(':') + 1); // memory/managedmem-xxx
			int slash = tail.indexOf('/');
			// A tail without '/' returns the whole metricValue, and a blank type shows only the
			// name.
			if (slash < 0) {
				return metricValue;
			}
			String type = tail.substring(0, slash);
			String id = tail.substring(slash + 1);
			// strip trailing -xxxxx suffix and capitalise
			int dash = id.lastIndexOf('-');
			String name = (dash > 0) ? id.substring(0, dash) : id;
			if (StringUtils.isBlank(type)) {
				return StringUtils.isNotBlank(name) ? name : metricValue;
			}
			type = Character.toUpperCase(type.charAt(0)) + type.substring(1);
			// The localized label receives the capitalized type and the name as its two arguments.
			return FormatUtil.getString("am.aws.bedrock.agentcore.memory.managedby.label", new Object[]{type, name});
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getMemoryManagedByLabel()::Error - " + e.getMessage());
			return metricValue;
		}
	}

	/**
	 * Formats a JSON array of {"key":..,"type":..} objects into a human-readable string.
	 * e.g. [{"key":"sessionId","type":"stringValue"},{"key":"tenantId","type":"stringValue"}]
	 * → "sessionId (stringValue), tenantId (stringValue)"
	 */
	public String formatIndexedKeys() {
		try {
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue) || "[]".equals(metricValue.trim())) {
				return "N.D";
			}
			JSONArray keys = new JSONArray(metricValue);
			StringJoiner joiner = new StringJoiner(", ");
			for (int i = 0; i < keys.length(); i++) {
				JSONObject key = keys.getJSONObject(i);
				String name = key.optString("key", "N.D");
				String type = key.optString("type", "");
				joiner.add(StringUtils.isNotBlank(type) ? name + " (" + type + ")" : name);
			}
			return trimStringToColumnLimit(joiner.toString());
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::formatIndexedKeys()::Error - " + e.getMessage());
			return "N.D";
		}
	}

	/**
	 * Returns total number of strategies (all statuses) from GetMemory's strategies array.
	 */
	public String getStrategyCount() {
		return countMemoryStrategies(null);
	}

	/**
	 * Returns count of strategies with status ACTIVE from GetMemory's strategies array.
	 */
	public String getActiveStrategyCount() {
		return countMemoryStrategies("ACTIVE");
	}

	/**
	 * Returns count of strategies with status FAILED from GetMemory's strategies array.
	 */
	public String getFailedStrategyCount() {
		return countMemoryStrategies("FAILED");
	}

	/**
	 * Counts memory strategies of the given status. When status is null,
	 * returns total count regardless of status.
	 */
	private String countMemoryStrategies(String status) {
		try {
			// Blank, "N.D" and "[]" count as "0"; a null status counts every entry, and otherwise
			// statuses match case-insensitively.
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue) || "[]".equals(metricValue.trim())) {
				return "0";
			}
			JSONArray strategies = new JSONArray(metricValue);
			if (status == null) {
				return String.valueOf(strategies.length());
			}
			int count = 0;
			for (int i = 0; i < strategies.length(); i++) {
				if (status.equalsIgnoreCase(strategies.getJSONObject(i).optString("status", ""))) {
					count++;
				}
			}
			return String.valueOf(count);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::countMemoryStrategies()::Error - " + e.getMessage());
			return "0";
		}
	}

	/**
	 * Returns the first namespace from a Strategy's namespaces JSON array,
	 * e.g. ["/strategies/{memoryStrategyId}/actors/{actorId}"] → "/strategies/{memoryStrategyId}/actors/{actorId}"
	 */
	public String getStrategyNamespace() {
		try {
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue) || "[]".equals(metricValue.trim())) {
				return "N.D";
			}
			JSONArray namespaces = new JSONArray(metricValue);
			// Returns only the first namespace; any others are ignored.
			return namespaces.isEmpty() ? "N.D" : namespaces.getString(0);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getStrategyNamespace()::Error - " + e.getMessage());
			return "N.D";
		}
	}

	/**
	 * Enriches each strategy row's {@code StrategyCWType} column with the {@code StrategyType}
	 * dimension value CloudWatch keys the per-strategy {@code AWS/Bedrock-AgentCore}
	 * metrics under.
	 *
	 * <p>Approach: paginate {@code ListMetrics(Namespace=AWS/Bedrock-AgentCore,
	 * MetricName=TokenCount, Resource=<MemoryArn>)} for the parent memory once, collect every
	 * distinct ({@code StrategyId}, {@code StrategyType}) dimension pair into a map, then for each
	 * strategy row look up the CloudWatch dimension value. Strategies with no metrics are absent
	 * from the map and their column is set to {@code N.D}.</p>
	 *
	 * <p>Uses {@code __MemoryArn} from {@code configMetrics}. Every row is set to {@code N.D} when
	 * that variable is absent.</p>
	 */
	public Object buildStrategyCWTypes() {
		try {
			// Unlike the other row calculators, this one returns valueObject rather than null; the
			// map is edited in place either way.
			Map<String, Map<String, String>> rows = (Map<String, Map<String, String>>) valueObject;
			if (rows == null || rows.isEmpty()) {
				return valueObject;
			}

			String memoryArn = configMetrics != null ? configMetrics.get("__MemoryArn") : null;
			if (StringUtils.isBlank(memoryArn) || "N.D".equals(memoryArn)) {
				// Without the parent memory ARN we cannot query CloudWatch. Leave every row at
				// N.D instead of dropping the row itself.
				AMLog.logCloudMonitorDebug("CustomValueCalculator::buildStrategyCWTypes()::__MemoryArn unavailable - strategy CloudWatch metrics will not be collected this poll.");
				for (Map<String, String> row : rows.values()) {
					row.put("StrategyCWType", "N.D");
				}
				return valueObject;
			}

			// fetchMemoryStrategyTypes reads __MemoryArn again for itself.
			Map<String, String> typeByStrategyId = fetchMemoryStrategyTypes();
			if (typeByStrategyId.isEmpty()) {
				// Not treated as an error: log it for diagnosis only and let every row fall back to N.D.
				AMLog.logCloudMonitorDebug("CustomValueCalculator::buildStrategyCWTypes()::ListMetrics returned no strategy dimensions for "
						+ memoryArn
						+ ". Per-strategy CloudWatch metrics will be empty this poll. Expected for a memory whose strategies have not yet run; otherwise check cloudwatch:ListMetrics permissions.");
			}

			// Count row failures and log one bounded summary with the first failure reason.
			int failedRows = 0;
			String firstFailure = null;
			for (Map<String, String> row : rows.values()) {
				try {
					// A row whose StrategyId is blank, or has no published metrics, gets "N.D".
					String strategyId = row.get("StrategyId");
					String cwType = StringUtils.isNotBlank(strategyId) && !"N.D".equals(strategyId)
							? typeByStrategyId.get(strategyId) : null;
					row.put("StrategyCWType", StringUtils.isNotBlank(cwType) ? cwType : "N.D");
				} catch (Exception rowError) {
					failedRows++;
					if (firstFailure == null) {
						firstFailure = rowError.getMessage();
					}
				}
			}
			logRowFailureSummary("buildStrategyCWTypes", failedRows, rows.size(), firstFailure);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::buildStrategyCWTypes()::Error - " + e.getMessage());
		}
		return valueObject;
	}

	/**
	 * Returns a map of {@code StrategyId -> StrategyType dimension value} for every strategy that
	 * has published {@code TokenCount} metrics under the memory ARN in the
	 * {@code AWS/Bedrock-AgentCore} namespace. Strategies absent from the map have no recorded
	 * CloudWatch metrics and should be treated as {@code N.D}.
	 *
	 * <p>Paginates up to 10 pages; stopping at that limit is logged at debug.</p>
	 *
	 * @return map of StrategyId to StrategyType CloudWatch dimension value; empty map on any failure
	 */
	private Map<String, String> fetchMemoryStrategyTypes() {
		// If a StrategyId appears with different types across metrics, the last one seen wins.
		Map<String, String> typeByStrategyId = new LinkedHashMap<>();
		final int maxListMetricsPages = 10;
		try {
			String memoryArn = configMetrics != null ? configMetrics.get("__MemoryArn") : null;
			if (StringUtils.isBlank(memoryArn) || "N.D".equals(memoryArn)) {
				return typeByStrategyId;
			}
			String region = monitorProps.getProperty("REGION");
			String nextToken = null;
			int page = 0;
			// The do-while sends at most 10 requests: page is counted after each one, and the loop
			// ends at that limit or when no NextToken remains.
			do {
				SortedMap<String, String> filtersMap = new TreeMap<>();
				filtersMap.put("Namespace", "AWS/Bedrock-AgentCore");
				APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
				apiRequest.addQueryParam("MetricName", "TokenCount");
				apiRequest.addQueryParam("Dimensions.member.1.Name", "Resource");
				apiRequest.addQueryParam("Dimensions.member.1.Value", memoryArn);
				if (nextToken != null) {
					apiRequest.addQueryParam("NextToken", nextToken);
				}
				Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
				String response = readAPIResponse(responseProps, "fetchMemoryStrategyTypes", memoryArn);
				if (StringUtils.isBlank(response)) {
					break;
				}
				Document xmlDoc = APIRequests.getResponseAsXML(response);
				if (xmlDoc == null) {
					AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchMemoryStrategyTypes()::ListMetrics response for "
							+ memoryArn + " was not parseable XML; stopping the sweep.");
					break;
				}
				NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);
				if (metricMembers != null) {
					collectStrategyTypes(metricMembers, typeByStrategyId);
				}
				nextToken = (String) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/NextToken/text()", XPathConstants.STRING);
				page++;
			} while (StringUtils.isNotBlank(nextToken) && page < maxListMetricsPages);
			if (StringUtils.isNotBlank(nextToken)) {
				AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchMemoryStrategyTypes()::Stopped paging ListMetrics for "
						+ memoryArn + " after " + maxListMetricsPages + " pages. Some strategies may be missing per-strategy metrics.");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchMemoryStrategyTypes()::Error - " + e.getMessage());
		}
		return typeByStrategyId;
	}

	/**
	 * Reads the {@code StrategyId} and {@code StrategyType} dimension pair from each
	 * {@code <member>} node and stores it in the supplied map. Members missing either are skipped.
	 */
	private void collectStrategyTypes(NodeList metricMembers, Map<String, String> typeByStrategyId) {
		// Within one metric, a repeated StrategyId or StrategyType dimension keeps the last value,
		// and members lacking either are skipped.
		for (int i = 0; i < metricMembers.getLength(); i++) {
			if (metricMembers.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			NodeList dimMembers = ((Element) metricMembers.item(i)).getElementsByTagName("member");
			String strategyId = null;
			String strategyType = null;
			for (int d = 0; d < dimMembers.getLength(); d++) {
				Node dim = dimMembers.item(d);
				if (dim.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				if (dim.getParentNode() == null || !"Dimensions".equals(dim.getParentNode().getNodeName())) {
					continue;
				}
				String name = getElementText((Element) dim, "Name");
				String value = getElementText((Element) dim, "Value");
				if ("StrategyId".equals(name)) {
					strategyId = value;
				} else if ("StrategyType".equals(name)) {
					strategyType = value;
				}
			}
			if (StringUtils.isNotBlank(strategyId) && StringUtils.isNotBlank(strategyType)) {
				typeByStrategyId.put(strategyId, strategyType);
			}
		}
	}

	/**
	 * Resolves the policy engine ARN.
	 *
	 * <p>Resolution order:</p>
	 * <ol>
	 *   <li>The {@code __PolicyEngineArn} configuration variable.</li>
	 *   <li>The {@code policyEngineArn} at the JSON root of the {@code response} property of
	 *       {@code apiResponse}.</li>
	 * </ol>
	 *
	 * @return the policy engine ARN, or {@code null} when neither source yields one
	 */
	private String getPolicyEngineArn() {
		// A configured "__PolicyEngineArn" other than "N.D" wins; otherwise policyEngineArn is
		// read from the root of the JSON response.
		String fromConfig = configMetrics != null ? configMetrics.get("__PolicyEngineArn") : null;
		if (StringUtils.isNotBlank(fromConfig) && !"N.D".equals(fromConfig)) {
			return fromConfig;
		}
		try {
			String response = apiResponse != null ? apiResponse.getProperty("response") : null;
			if (!StringUtils.isNotBlank(response)) {
				return null;
			}
			Object arn = CloudUtility.getValueFromJSONPath(response, "$.policyEngineArn");
			return arn != null ? arn.toString() : null;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getPolicyEngineArn()::Error - " + e.getMessage());
			return null;
		}
	}

	/**
	 * Resolves the dimension value CloudWatch keys the policy engine's metrics under: the engine id
	 * (the metric value) or the engine ARN, whichever {@link #fetchPolicyDimensions} finds metrics
	 * for under the {@code PolicyEngine} dimension.
	 *
	 * @return the resolved policy engine CloudWatch dimension value, or the raw
	 *         {@code policyEngineId} as a fallback
	 */
	public String resolvePolicyEngineCWId() {
		// metricValue holds the engine id. The result is the first candidate, id then ARN, for
		// which CloudWatch reported metrics, and the id itself is the fallback.
		String policyEngineId = metricValue;
		try {
			Map.Entry<String, Set<String>> result = fetchPolicyDimensions(policyEngineId, getPolicyEngineArn());
			if (result != null && StringUtils.isNotBlank(result.getKey())) {
				return result.getKey();
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::resolvePolicyEngineCWId()::Error - " + e.getMessage());
		}
		return policyEngineId;
	}

	/**
	 * Populates each policy row's derived columns in one shared pass:
	 * {@code PolicyCreateFailedFlag}, {@code PolicyUpdateFailedFlag} and
	 * {@code PolicyDeleteFailedFlag} from the row's {@code PolicyStatus}, and {@code PolicyCWName}
	 * from the {@code Policy} dimension values CloudWatch published under the policy engine.
	 *
	 * <p>The engine dimension value comes from {@code __PolicyEngineCWId} when set; otherwise it is
	 * resolved through {@link #fetchPolicyDimensions}. The sweep runs once for all rows.</p>
	 *
	 * <p>Returns the input valueObject unchanged on any error.</p>
	 */
	public Object buildPolicyRowFlags() {
		try {
			Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
			if (tableValuesMap == null || tableValuesMap.isEmpty()) {
				return valueObject;
			}

			// Collect the Policy dimension values published under the engine; empty when the
			// engine could not be resolved or swept.
			Set<String> policiesWithDenyEvents;
			// A precomputed "__PolicyEngineCWId" is swept directly; otherwise the id and the ARN
			// are probed. Either way the sweep runs once for the whole table, and a failure leaves
			// an empty set.
			String resolvedCWId = configMetrics != null ? configMetrics.get("__PolicyEngineCWId") : null;
			if (StringUtils.isNotBlank(resolvedCWId) && !"N.D".equals(resolvedCWId)) {
				Set<String> swept = sweepPolicyDimension(resolvedCWId);
				policiesWithDenyEvents = swept != null ? swept : Collections.emptySet();
			} else {
				String policyEngineId = configMetrics != null ? configMetrics.get("__PolicyEngineId") : null;
				Map.Entry<String, Set<String>> result = fetchPolicyDimensions(policyEngineId, getPolicyEngineArn());
				policiesWithDenyEvents = result != null ? result.getValue() : Collections.emptySet();
			}

			// Count row failures and log one compact summary with the first failure reason.
			int failedRows = 0;
			String firstFailure = null;
			for (Map<String, String> policyRow : tableValuesMap.values()) {
				try {
					String status = policyRow.get("PolicyStatus");
					boolean known = StringUtils.isNotBlank(status) && !"N.D".equals(status);
					// Each failed-state flag is "1" only for its exact status, so an unknown
					// status leaves all three at "0".
					policyRow.put("PolicyCreateFailedFlag", known && "CREATE_FAILED".equals(status) ? "1" : "0");
					policyRow.put("PolicyUpdateFailedFlag", known && "UPDATE_FAILED".equals(status) ? "1" : "0");
					policyRow.put("PolicyDeleteFailedFlag", known && "DELETE_FAILED".equals(status) ? "1" : "0");
					policyRow.put("PolicyCWName", resolvePolicyCWName(policyRow, policiesWithDenyEvents));
				} catch (Exception rowError) {
					failedRows++;
					if (firstFailure == null) {
						firstFailure = rowError.getMessage();
					}
				}
			}
			logRowFailureSummary("buildPolicyRowFlags", failedRows, tableValuesMap.size(), firstFailure);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::buildPolicyRowFlags()::Error building policy row flags. Error - " + e.getMessage());
		}
		return valueObject;
	}

	/**
	 * Resolves the {@code PolicyCWName} dimension value for one policy row.
	 *
	 * <ol>
	 *   <li>With no published values: the id when present, else {@code N.D}.</li>
	 *   <li>Otherwise the id when CloudWatch published under it,</li>
	 *   <li>else the name when CloudWatch published under it,</li>
	 *   <li>else {@code N.D}.</li>
	 * </ol>
	 * A blank, null, or {@code N.D} id or name is treated as absent.
	 *
	 * @param policyRow            the policy's column map
	 * @param policiesWithDenyEvents the distinct {@code Policy} dimension values published under
	 *                             the policy engine
	 * @return the CloudWatch dimension value to display, or {@code N.D}
	 */
	private String resolvePolicyCWName(Map<String, String> policyRow, Set<String> policiesWithDenyEvents) {
		// Example: published {"p-1"} with id "p-1" gives "p-1", and published {"orders"} with id
		// "p-1" and name "orders" gives "orders". An empty set with id "p-1" still gives "p-1".
		String policyId = policyRow.get("PolicyId");
		String policyName = policyRow.get("PolicyName");
		boolean hasId = StringUtils.isNotBlank(policyId) && !"N.D".equals(policyId);
		boolean hasName = StringUtils.isNotBlank(policyName) && !"N.D".equals(policyName);
		if (policiesWithDenyEvents.isEmpty()) {
			// Nothing published to confirm the emission dimension: prefer the id.
			return hasId ? policyId : "N.D";
		}
		if (hasId && policiesWithDenyEvents.contains(policyId)) return policyId;
		if (hasName && policiesWithDenyEvents.contains(policyName)) return policyName;
		return "N.D";
	}

	/**
	 * Tries the engine id and then the engine ARN as the {@code PolicyEngine} dimension value and
	 * returns the first candidate whose sweep found metrics, paired with the {@code Policy}
	 * dimension values published under it.
	 *
	 * @return the matching candidate and its policy values, or {@code null} when the ARN is
	 *         unavailable or no candidate had metrics
	 */
	private Map.Entry<String, Set<String>> fetchPolicyDimensions(String policyEngineId, String policyEngineArn) {
		// The ARN is required before any probing, even though the id is tried first.
		if (StringUtils.isBlank(policyEngineArn) || "N.D".equals(policyEngineArn)) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchPolicyDimensions()::__PolicyEngineArn unavailable - CloudWatch dimensions cannot be resolved this poll.");
			return null;
		}

		List<String> candidates = new ArrayList<String>();
		if (StringUtils.isNotBlank(policyEngineId) && !"N.D".equals(policyEngineId)) {
			candidates.add(policyEngineId);
		}
		// The ARN is added as a second candidate unless it equals the id, so the same value is not
		// swept twice.
		if (StringUtils.isNotBlank(policyEngineArn) && !policyEngineArn.equals(policyEngineId)) {
			candidates.add(policyEngineArn);
		}

		for (String candidate : candidates) {
			Set<String> policyValues = sweepPolicyDimension(candidate);
			// A non-null set means the sweep saw at least one metric; the set may still be empty
			// when none carried a Policy dimension.
			if (policyValues != null) {
				return new AbstractMap.SimpleImmutableEntry<String, Set<String>>(candidate, policyValues);
			}
		}

		AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchPolicyDimensions()::ListMetrics returned no dimensions for "
				+ policyEngineArn + " under either the engine id or the ARN. Expected for a policy engine that has not yet evaluated a request; otherwise check cloudwatch:ListMetrics permissions.");
		return null;
	}

	/**
	 * Pages {@code ListMetrics} (up to 10 pages) for the given {@code PolicyEngine} dimension value
	 * and collects the {@code Policy} dimension values. Returns {@code null} on error or when no
	 * metric was seen.
	 */
	private Set<String> sweepPolicyDimension(String engineDimensionValue) {
		// Null and empty mean different things: null is an error or no metrics at all, while an
		// empty set means metrics were found but none had Policy values.
		Set<String> policyValues = new LinkedHashSet<String>();
		boolean sawAnyMetric = false;
		final int maxListMetricsPages = 10;
		try {
			String region = monitorProps.getProperty("REGION");
			String nextToken = null;
			int page = 0;
			do {
				SortedMap<String, String> filtersMap = new TreeMap<String, String>();
				filtersMap.put("Namespace", "AWS/Bedrock-AgentCore");
				APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
				apiRequest.addQueryParam("Dimensions.member.1.Name", "PolicyEngine");
				apiRequest.addQueryParam("Dimensions.member.1.Value", engineDimensionValue);
				if (nextToken != null) {
					apiRequest.addQueryParam("NextToken", nextToken);
				}
				Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
				// An API error stops paging, and values gathered from earlier pages are still
				// returned if any metric was seen.
				String response = readAPIResponse(responseProps, "sweepPolicyDimension", engineDimensionValue);
				if (StringUtils.isBlank(response)) {
					break;
				}
				Document xmlDoc = APIRequests.getResponseAsXML(response);
				if (xmlDoc == null) {
					AMLog.logCloudMonitorDebug("CustomValueCalculator::sweepPolicyDimension()::ListMetrics response for "
							+ engineDimensionValue + " was not parseable XML; stopping the sweep.");
					break;
				}
				NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);
				if (metricMembers != null && metricMembers.getLength() > 0) {
					sawAnyMetric = true;
					collectDimensionValues(metricMembers, "Policy", policyValues);
				}
				nextToken = (String) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/NextToken/text()", XPathConstants.STRING);
				page++;
			} while (StringUtils.isNotBlank(nextToken) && page < maxListMetricsPages);
			if (StringUtils.isNotBlank(nextToken)) {
				AMLog.logCloudMonitorDebug("CustomValueCalculator::sweepPolicyDimension()::Stopped paging ListMetrics for "
						+ engineDimensionValue + " after " + maxListMetricsPages + " pages. Some policies may be missing per-policy metrics.");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::sweepPolicyDimension()::Error sweeping "
					+ engineDimensionValue + ". Error - " + e.getMessage());
			return null;
		}
		return sawAnyMetric ? policyValues : null;
	}

	/**
	 * For each {@code <member>} node (one CloudWatch metric descriptor), walks its
	 * {@code Dimensions/member} children and collects the value of any dimension whose {@code Name}
	 * matches the supplied {@code dimensionName}.
	 */
	private void collectDimensionValues(NodeList metricMembers, String dimensionName, Set<String> into) {
		// Walks each metric member's direct Dimensions entries and adds every non-blank Value
		// whose Name equals dimensionName.
		for (int i = 0; i < metricMembers.getLength(); i++) {
			if (metricMembers.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			NodeList dimMembers = ((Element) metricMembers.item(i)).getElementsByTagName("member");
			for (int d = 0; d < dimMembers.getLength(); d++) {
				Node dim = dimMembers.item(d);
				if (dim.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				if (dim.getParentNode() == null || !"Dimensions".equals(dim.getParentNode().getNodeName())) {
					continue;
				}
				if (!dimensionName.equals(getElementText((Element) dim, "Name"))) {
					continue;
				}
				String value = getElementText((Element) dim, "Value");
				if (StringUtils.isNotBlank(value)) {
					into.add(value);
				}
			}
		}
	}

	public String setYesNoForValuePresence() {
		// Blank, "N.D", "{}" and "[]" count as absent; "{ }" with a space, or any other text,
		// counts as present.
		boolean present = StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue) && !"{}".equals(metricValue.trim()) && !"[]".equals(metricValue.trim());
		return present ? FormatUtil.getString("Yes") : FormatUtil.getString("No");
	}

	/**
	 * Returns the resource ID portion from an ARN string.
	 * Handles both slash-separated ARNs (e.g., .../oauth2credentialprovider/name)
	 * and colon-separated ARNs (e.g., arn:aws:service:region:account:resource-id).
	 * If no recognizable delimiters are found, returns "N.D".
	 */
	public String getResourceIdFromArn() {
		try {
			if (!StringUtils.isNotBlank(metricValue) || "N.D".equals(metricValue)) {
				return "N.D";
			}
			// The last '/' is tried first, so "arn:aws:x:r:a:provider/name" gives "name", while
			// "arn:aws:sqs:us-east-1:123:queue" has no '/' and gives "queue" from the last ':'. A
			// trailing delimiter skips to the next rule and finally to "N.D".
			int lastSlash = metricValue.lastIndexOf('/');
			if (lastSlash > -1 && lastSlash < metricValue.length() - 1) {
				return metricValue.substring(lastSlash + 1);
			}
			int lastColon = metricValue.lastIndexOf(':');
			if (lastColon > -1 && lastColon < metricValue.length() - 1) {
				return metricValue.substring(lastColon + 1);
			}
			return "N.D";
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getResourceIdFromArn()::Error - " + e.getMessage());
			return "N.D";
		}
	}

}
