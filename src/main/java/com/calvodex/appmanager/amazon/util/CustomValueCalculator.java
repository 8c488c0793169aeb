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

public class CustomValueCalculator {

	String metricName;
	String metricValue;
	Object valueObject;
	Document document;
	Properties monitorProps;
	Properties apiResponse;
	Map<String,String> configMetrics;
	private static final String DLM_ENABLED = "Enabled";
	private static final String DLM_DISABLED = "Disabled";
	private static final String DLM_VSS_HANDLER = "AWS_VSS_BACKUP";
	private static final String STATUS_ENABLED = "Enabled";
	private static final String STATUS_NOT_ENABLED = "Not Enabled";
	private static final String STATUS_ACTIVE = "Active";
	private static final String STATUS_INACTIVE = "Inactive";

	public CustomValueCalculator(String metricName,String metricValue,Object valueObject,Document document, Properties monitorProps, Properties apiResponse,Map<String, String> configMetrics) {
		this.metricName = metricName;
		this.metricValue = metricValue;
		this.valueObject = valueObject;
		this.document = document;
		this.monitorProps = monitorProps;
		this.apiResponse = apiResponse;
		this.configMetrics = configMetrics;
	}

	public CustomValueCalculator(String metricName,String metricValue,Object valueObject,Document document, Properties monitorProps, Properties apiResponse)
	{
		this.metricName = metricName;
		this.metricValue = metricValue;
		this.valueObject = valueObject;
		this.document = document;
		this.monitorProps = monitorProps;
		this.apiResponse = apiResponse;
	}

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

	public String setEnabledDisabledForBoolean(){
		// Any value other than a case-insensitive "true", null included, maps to Disabled.
		return "true".equalsIgnoreCase(metricValue) ? (String) FormatUtil.getString("Enabled") : (String) FormatUtil.getString("Disabled");
	}

	public String setEnabledDisabledUppercaseForBoolean(){
		return "true".equalsIgnoreCase(metricValue) ? (String) FormatUtil.getString("ENABLED") : (String) FormatUtil.getString("DISABLED");
	}

	public String setEnabledDisabledForBooleanInverted(){
		// Inverted mapping: "true" means Disabled.
		return "true".equalsIgnoreCase(metricValue)?(String) FormatUtil.getString("Disabled") : (String) FormatUtil.getString("Enabled");
	}

	public String setYesNoForBoolean(){
		return "true".equalsIgnoreCase(metricValue) ? (String) FormatUtil.getString("Yes") : (String) FormatUtil.getString("No");
	}

	public String getAppSyncAuthProviderId() {
		// Without a provider object there is nothing to look up, so the raw value is passed
		// through.
		if (!(valueObject instanceof JSONObject)) {
			return metricValue;
		}

		JSONObject provider = (JSONObject) valueObject;
		String type = StringUtils.trimToEmpty(metricValue);
		String identifier;

		switch (type) {
		case "AMAZON_COGNITO_USER_POOLS":
			identifier = nestedValue(provider, "userPoolConfig", "userPoolId");
			break;
		case "OPENID_CONNECT":
			identifier = nestedValue(provider, "openIDConnectConfig", "issuer");
			break;
		case "API_KEY":
		case "AWS_IAM":
		case "AWS_LAMBDA":
			// These provider types carry no identifier, so the type alone is the id.
			return type;
		default:
			// For an unrecognised type the first non-blank of pool id, issuer and authorizer URI
			// is used, in that order; the trailing "" keeps the result non-null.
			identifier = (String) StringUtils.firstNonBlank(
					nestedValue(provider, "userPoolConfig", "userPoolId"),
					nestedValue(provider, "openIDConnectConfig", "issuer"),
					nestedValue(provider, "lambdaAuthorizerConfig", "authorizerUri"),
					"");
			break;
		}

		// The result is "TYPE#identifier", or just the type when no identifier was found; an
		// unknown type with no nested config returns only the trimmed type.
		return StringUtils.isBlank(identifier) ? type : type + "#" + identifier;
	}

	private static String nestedValue(JSONObject parent, String block, String field) {
		JSONObject child = parent.optJSONObject(block);
		String value = child != null ? StringUtils.trimToEmpty(child.optString(field, "")) : "";
		// Identifiers are cut to 250 characters, so a longer issuer or pool id is stored truncated
		// without an ellipsis.
		return value.length() > 250 ? value.substring(0, 250) : value;
	}

	public String setSystemDiskNameForNull() {
		// A name is only substituted when blank and the disk is flagged as the system disk;
		// otherwise the value passes through.
		if (StringUtils.isBlank(metricValue) && valueObject instanceof JSONObject) {
			JSONObject diskObj = (JSONObject) valueObject;
			if (diskObj.optBoolean("isSystemDisk", false)) {
				return "System Disk";
			}
		}
		return metricValue;
	}

	public String getTotalDiskSizeGB() {
		try {
			// Sums sizeInGb across the array; entries without it count as 0, and a null or
			// malformed value yields "N.D".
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

	public Map<String, LinkedHashMap<String, String>> addDefaultCacheBehaviorRow() {
		Map<String,LinkedHashMap<String,String>> defaultCache = new HashMap<>();
		LinkedHashMap<String, String> defaultCacheBehaviorRow = new LinkedHashMap<>();
		try {
			if (document != null) {
				NodeList defaultCacheBehavior = document.getElementsByTagName("DefaultCacheBehavior");
				if (defaultCacheBehavior.getLength() > 0) {
					Element defaultCacheBehaviorElement = (Element)defaultCacheBehavior.item(0);
					defaultCacheBehaviorRow.put("PathPattern","Default (*)");
					// Each lookup assumes the child tag exists; a missing tag throws and is caught
					// below.
					defaultCacheBehaviorRow.put("TargetOriginId",defaultCacheBehaviorElement.getElementsByTagName("TargetOriginId").item(0).getTextContent());
					defaultCacheBehaviorRow.put("ViewerProtocolPolicy",defaultCacheBehaviorElement.getElementsByTagName("ViewerProtocolPolicy").item(0).getTextContent());
					Element allowedMethod = (Element)defaultCacheBehaviorElement.getElementsByTagName("AllowedMethods").item(0);
					NodeList item = ((Element)allowedMethod.getElementsByTagName("Items").item(0)).getElementsByTagName("Method");
					StringJoiner methodJoiner = new StringJoiner(",");
					for(int k = 0; k < item.getLength(); k++) {
						methodJoiner.add(item.item(k).getTextContent());
					}
					defaultCacheBehaviorRow.put("AllowedMethods",methodJoiner.toString());
					// metricValue is overwritten here so setEnabledDisabledForBoolean() can map
					// the SmoothStreaming flag; the instance is not reusable for its original
					// value afterwards.
					metricValue = defaultCacheBehaviorElement.getElementsByTagName("SmoothStreaming").item(0).getTextContent();
					defaultCacheBehaviorRow.put("SmoothStreaming",setEnabledDisabledForBoolean());
				}
			}
			// Always adds the "Default (*)" entry, even empty when no DefaultCacheBehavior exists;
			// a parsing failure part way leaves the map empty.
			defaultCache.put("Default (*)",defaultCacheBehaviorRow);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::addDefaultCacheBehaviorRow()::Error adding default cache row. Error - " + e.getMessage());
		}
		return defaultCache;
	}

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

	public Date convertZuluToLocalDate(){
		return CloudUtility.convertZuluToLocalDate(metricValue);
	}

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

	public String regionWiseNames(){
		return (String) AmazonResourcesConstants.regionWiseCodeAndNames.get(metricValue);
	}

	public String changeFirstLetterToUpperCase(){
		return StringUtils.capitalize(metricValue);
	}

	public String capitalizeFirstLetterAndRestToLower() {
		// Throws on an empty or null value, since the first character is taken without a length
		// check.
		return metricValue.substring(0, 1).toUpperCase() + metricValue.substring(1).toLowerCase();
	}

	public String getCacheBehaviorMethods(){
		try {
			NodeList items = (NodeList) AWSUtil.getValueForXMLPath(valueObject, "AllowedMethods/Items/Method", XPathConstants.NODESET);
			return joinNodeList(items);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getCacheBehaviorMethods()::Error getting cache behavior methods. Error - "+e.getMessage());
			return "N.D";
		}
	}

	public String trimStringToColumnLimit(){
		// Values over 250 characters are cut to 250 plus "...", giving at most 253 characters;
		// blank values pass through unchanged.
		return StringUtils.isNotBlank(metricValue) && metricValue.length() > 250 ? metricValue.substring(0, 250) + "..." : metricValue;
	}

	public String trimStringToColumnLimit(String value){
		// Line breaks and the whitespace around them collapse to one space before the length
		// check, so multi-line text is stored on a single line.
		if (StringUtils.isNotBlank(value) && (value.indexOf('\n') != -1 || value.indexOf('\r') != -1)) {
			value = value.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
		}
		return StringUtils.isNotBlank(value) && value.length() > 250 ? value.substring(0, 250) + "..." : value;
	}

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

	public String trimStringToColumnLimit350(){
		// Same rule as the 250 limit but at 350 characters, up to 353 with the ellipsis.
		return StringUtils.isNotBlank(metricValue) && metricValue.length() > 350 ? metricValue.substring(0, 350) + "..." : metricValue;
	}

	public String replaceRoute53HealthStatus() {
		// Exactly 1.0 is healthy; every other value, including 0.5, counts as unhealthy. A
		// non-Double valueObject throws ClassCastException.
		return (Double)valueObject == 1 ? "Healthy" : "Unhealthy";
	}

	public String replaceRoute53ResolverEndpointCapacityStatus(){
		// Maps 0 to OK and 1 to Warning; any other value, including fractions, is Critical.
		return ((Double) valueObject).doubleValue() == 0 ? "OK" : (((Double) valueObject).doubleValue() == 1 ? "Warning" : "Critical");
	}

	public String convertDoubleToDate(){
		return convertLongToDateTime((long)Double.parseDouble(metricValue));
	}

	public String convertJsTimestampToDate() {
		// The value is cast to long before multiplying, so fractional seconds are dropped;
		// 1700000000.9 becomes 1700000000000 ms.
		return StringUtils.isNotBlank(metricValue) ? convertLongToDateTime((long) Double.parseDouble(metricValue) * 1000) : null;
	}

	private String convertLongToDateTime(long milliseconds){
		try {
			Date date = new Date(milliseconds);
			return date.toString();
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::convertLongToDateTime()::Error converting long to date. Error - "+e.getMessage());
			return null;
		}
	}

	public String getLambdaFunctionNameFromArn() {
		String value = StringUtils.trimToEmpty(metricValue);
		// Values that are not ARNs are taken to already be a function name.
		if (!StringUtils.startsWithIgnoreCase(value, "arn:")) {
			return value;
		}
		try {
			String[] parts = value.split(":");
			// An ARN of the form arn:partition:lambda:region:account:function:name has the name at
			// index 6; anything else falls back to the trimmed input.
			if (parts.length > 6 && "function".equalsIgnoreCase(parts[5]) && StringUtils.isNotBlank(parts[6])) {
				return parts[6];
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getLambdaFunctionNameFromArn()::Error parsing "+metricValue+" - " + e.getMessage());
		}
		return value;
	}

	public String getResourceNameFromArn() {
		try {
			// Everything after the last colon is kept, and a "loadbalancer/" segment is removed,
			// so ".../loadbalancer/app/x/1" yields "app/x/1". Returns null when there is no colon.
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

	public String getGLBAvailabilityZones(){
		try {
			NodeList items = (NodeList) AWSUtil.getValueForXMLPath(document,"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/AvailabilityZones/member/ZoneName",XPathConstants.NODESET);
			return joinNodeList(items);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getGLBAvailabilityZones()::Error getting availability zones from LB. Error - "+e.getMessage());
			return null;
		}
	}

	public String convertDateToAge(){
		try {
			Date convertedDate = convertZuluToLocalDate();
			if(convertedDate==null) return null;
			LocalDate givenDate = LocalDateTime.ofInstant(convertedDate.toInstant(), ZoneId.systemDefault()).toLocalDate();
			// Math.abs makes future dates report a positive age too.
			long days = Math.abs(ChronoUnit.DAYS.between(givenDate, LocalDate.now()));
			return Long.toString(days);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::convertDateToAge()::Error converting date. Error - "+e.getMessage());
			return null;
		}
	}

	public String getRoleNameFromUserARN(){
		// Overwrites metricValue so the shared trimStringToColumnLimit() applies to the extracted
		// role name; blank input becomes null.
		metricValue = StringUtils.isNotBlank(metricValue) ? metricValue.substring(metricValue.lastIndexOf(':') + 1).replace("role/", "") : null;
		return trimStringToColumnLimit();
	}

	public String getServiceRoleNameFromARN() {
		metricValue = StringUtils.isNotBlank(metricValue) ? metricValue.substring(metricValue.lastIndexOf(':') + 1).replace("service-role/", "") : null;
		return trimStringToColumnLimit();
	}

	public String getActionNameInReadableFormat(){
		JSONObject jsonObject = new JSONObject(metricValue);
		// Only the first key is returned; org.json does not guarantee key order, so with several
		// keys the one chosen is unspecified.
		return (String)jsonObject.keys().next();
	}

	public String setRegionalTypesForKMS(){
		return "true".equalsIgnoreCase(metricValue) ? (String) FormatUtil.getString("am.aws.kms.multi.region") : (String) FormatUtil.getString("am.aws.kms.single.region");
	}

	public Long calculateDaysFromJsTimestamp() {
		try {
			double jsTimestamp = Double.parseDouble(metricValue);
			long jsTimestampLong = (long) jsTimestamp;
			// The value is read as whole epoch seconds, not milliseconds; 1700000000.5 is
			// truncated to 1700000000.
			Instant givenInstant = Instant.ofEpochSecond(jsTimestampLong);
			LocalDate givenDate = givenInstant.atZone(ZoneId.systemDefault()).toLocalDate();
			// Days run from today to the given date, so past timestamps give a negative count
			// before Math.abs makes it an age either way.
			long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), givenDate);
			return Math.abs(daysBetween);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::ageCalculator()::Error converting date to age. Error - "+ e.getMessage());
			return null;
		}
	}

	public Long calculateDaysUntilFromJsTimestamp(){
		try {
			double jsTimestamp = Double.parseDouble(metricValue);
			long jsTimestampLong = (long) jsTimestamp;
			Instant givenInstant = Instant.ofEpochSecond(jsTimestampLong);
			LocalDate givenDate = givenInstant.atZone(ZoneId.systemDefault()).toLocalDate();
			long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), givenDate);
			// Clamped at zero: a timestamp already in the past reports 0 days remaining rather
			// than a negative number.
			return Math.max(0, daysBetween);
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::calculateDaysUntilFromJsTimestamp()::Error::Message="+e.getMessage());
			return null;
		}
	}

	public String getFirstElementFromJSONArray(){
		try {
			// An empty array literal or null short-circuits to null, which callers such as
			// setYesNoForBoolean then treat as false.
			if(metricValue == null || "[]".equals(metricValue)) return null;
			JSONArray array = new JSONArray(metricValue);
			return !array.isEmpty() ? array.getString(0) : null;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getFirstElementFromJSONArray()::Error getting first array element. Error - "+e.getMessage());
			return null;
		}
	}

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

	public String getVolumeIdWithRegion(){
		try {
			// Only the first volume id is used, prefixed with the monitor's region, as in
			// "us-east-1-vol-123".
			String volumeId = new JSONArray(metricValue).getString(0);
			String region = monitorProps.getProperty("REGION");
			return region+"-"+volumeId;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getVolumeIdWithRegion()::Error getting volume ID. Error - "+e.getMessage());
			return null;
		}
	}

	public String setYesOrNoForBooleanFromJSONArray(){
		// Replaces metricValue with the first array element before mapping, so an empty array
		// reads as "No".
		metricValue = getFirstElementFromJSONArray();
		return setYesNoForBoolean();
	}

	public String setEnabledOrDisabledForBooleanFromJSONArray(){
		metricValue = getFirstElementFromJSONArray();
		return setEnabledDisabledForBoolean();
	}

	public String setEnabledorDisabledForApiValue(){
		return "enable".equalsIgnoreCase(metricValue) ? "Enabled" : "Disabled";
	}

	public String setACLandDirectoryPermissionsFromJSONArray(){
		metricValue = getFirstElementFromJSONArray();
		return "true".equalsIgnoreCase(metricValue) ? "ACL" : (String) FormatUtil.getString("am.aws.storage.gateway.volumes.posix.permissions");
	}

	public String getListWithIdAndStatus(){
		try {
			JSONArray jsonArray = new JSONArray(metricValue);
			// The metric name selects which JSON keys form the "id (status)" pairs; any name other
			// than VpcSecurityGroups is treated as subnets.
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

}
