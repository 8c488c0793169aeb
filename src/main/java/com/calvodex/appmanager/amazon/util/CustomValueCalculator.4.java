package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Calculators that turn raw AWS metric values into display strings, covering
 * Firehose, EBS volumes, snapshots, health categories, Bedrock agent aliases and
 * related lookups.
 */
public class CustomValueCalculator {

	String metricValue;
	Object valueObject;
	Properties monitorProps;
	Properties apiResponse;
	Map<String, String> configMetrics;

	/**
	 * Common method that sums an array of byte values.
	 *
	 * @return summed up bytes value
	 */
	public String sumAndConvertBytes() {
		long total = 0;

		try {
			if (valueObject instanceof JSONArray) {
				JSONArray arr = (JSONArray) valueObject;
				for (int i = 0; i < arr.length(); i++) {
					// Elements that are not numeric add 0 instead of failing, so ["a",5] sums to
					// 5. The sum is a long and is not checked for overflow.
					total += arr.optLong(i, 0);
				}
			} else if (valueObject instanceof List) {
				// Only Number elements count; strings such as "5" in a List are skipped.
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
		if(StringUtils.isNotBlank(metricValue) && metricValue.startsWith("arn:")) {
			// Field 4 of an ARN is the region, so "arn:aws:s3:us-east-1:..." gives "us-east-1".
			// The result can be empty for global ARNs such as "arn:aws:iam::123:role/x".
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
			try {
				String startTime = AWSUtil.getValueForXMLPath(valueObject, "StartTime");
				String endTime = AWSUtil.getValueForXMLPath(valueObject, "EndTime");

				if(StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)){
					// Instant.parse accepts only ISO-8601 UTC text such as "2024-01-01T00:00:00Z".
					// Other formats throw, are logged, and give null.
					long startEpoch = Instant.parse(startTime).toEpochMilli();
					long endEpoch = Instant.parse(endTime).toEpochMilli();

					// A zero or negative duration gives null instead of a negative or zero run
					// time.
					if (endEpoch <= startEpoch) {
						return null;
					}

					// Integer division drops partial seconds, so 1999 ms gives "1".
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
		// Unknown stream types are passed through unchanged.
		return metricValue;
	}

	/**
	 * Custom method that returns the destination type from the Destinations data
	 * @return human-readable name representing the Firehose destination type
	 */
	public String getFirehoseDestinationType() {
		try {
			if (valueObject == null) {
				return "N.D";
			}

			String val = valueObject.toString();

			// The checks use substring matching on the serialized value, so order matters.
			// ExtendedS3 and plain S3 are tested last because other destination descriptions may
			// contain S3 settings of their own.
			if (val.contains("AmazonOpenSearchServerlessDestinationDescription")) {
				return "Amazon OpenSearch Serverless";
			}
			// The match is case-sensitive, so this exact spelling is required to match.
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

			// The two conditions are checked independently. Any "Enabled":true anywhere in the
			// value, not only inside ProcessingConfiguration, turns this on.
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

			// Only the exact form without spaces matches; "S3BackupMode": "Enabled" with a space
			// after the colon gives "Disabled".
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
			// Only the first match is returned, so with several destinations the first SizeInMBs
			// found wins. Output containing whitespace after the colon is not matched.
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
			// As with the buffering size, the first match wins and the key must be followed
			// directly by the colon.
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

			// valueObject must be a json-smart array. Any other type throws ClassCastException,
			// which is logged, and the method returns null.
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


			// If configMetrics has no FileSystemId, the pattern searched for becomes "null.", and
			// the value is returned unchanged unless it contains that text.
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
		Map<String, Integer> counts = new LinkedHashMap<>();

		try {
			if(apiResponse != null && apiResponse.containsKey("response")){
				String response = apiResponse.getProperty("response");
				Document xmlDoc = APIRequests.getResponseAsXML(response);

				if(xmlDoc != null){
					// Select only the top-level volumeSet/item elements
					NodeList items = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "DescribeVolumesResponse/volumeSet/item", XPathConstants.NODESET);
					if(items != null){
						for(int i = 0; i < items.getLength(); i++){
							Element item = (Element) items.item(i);
							String itemStatus = getChildText(item, "status");

							// Items with no status element give "" here and are never counted.
							if(status.equals(itemStatus)){
								String fieldValue = getChildText(item, fieldName);
								if(StringUtils.isNotBlank(fieldValue)){
									// LinkedHashMap keeps the first-seen order of values, and that
									// order flows into the key lists returned below.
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
		NodeList children = parent.getElementsByTagName(childName);
		if(children != null && children.getLength() > 0){
			// getElementsByTagName searches all descendants, so a nested element with the same
			// name can be returned when the item lacks a direct child.
			return children.item(0).getTextContent();
		}
		// An empty string instead of null lets callers compare and blank-check without null
		// handling.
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
		// A type with no matching volumes gives "0", not null.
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
			// A blank value gives null and not "0".
			if(!StringUtils.isNotBlank(metricValue)) {
				return null;
			}

			Date startDate = CloudUtility.convertZuluToLocalDate(metricValue);

			if(startDate == null) {
				return null;
			}

			// Whole hours are truncated, so 89 minutes gives 1. Math.abs turns a start time in the
			// future into a positive age.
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
			String volumeId = getChildText(element, "volumeId");

			if(StringUtils.isNotBlank(volumeId) && StringUtils.isNotBlank(metricValue)){
				// The key is comma-joined, such as "vol-1,<metricValue>". A comma inside either
				// part would make the key ambiguous.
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
			String snapshotId = getChildText(element, "snapshotId");
			String az = getChildText(element, "availabilityZone");

			if(StringUtils.isNotBlank(snapshotId) && StringUtils.isNotBlank(az)){
				// The key is underscore-joined, so it splits cleanly only if neither part contains
				// "_".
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
			// optString gives "" for a missing key, which the blank check then rejects.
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
			// Matching ignores case, but unknown categories keep their original casing in the
			// output.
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
			// Only non-blank values get the prefix; a blank or null value is returned as is.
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

				// "N.D" is rejected as an agent ID so that placeholder text never ends up inside
				// an ARN.
				if(StringUtils.isNotBlank(agentID) && !"N.D".equals(agentID) && StringUtils.isNotBlank(accountId) && StringUtils.isNotBlank(region)) {
					// The ARN has the form
					// arn:aws:bedrock:<region>:<account>:agent-alias/<agentId>/<aliasId>, which is
					// the key that discoverAgentMetricDimensions results are looked up by.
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

			Map<String, Map<String, String>> expandedMap = new LinkedHashMap<>();

			// Fetch model information from metric dimensions (returns aliasArn -> List<[operation, modelId]>)
			Map<String, List<String[]>> dimensionCombos = discoverAgentMetricDimensions();

			// Get FoundationModel from configMetrics as fallback
			String foundationModel = configMetrics.get("FoundationModel");
			// A FoundationModel of "N.D" counts as absent, which makes rows without dimension data
			// fall through to the N.D branch.
			boolean hasValidFoundationModel = StringUtils.isNotBlank(foundationModel) && !"N.D".equals(foundationModel);

			// Process each alias row
			for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
				Map<String, String> aliasRow = entry.getValue();
				String aliasArn = aliasRow.get("AliasArn");
				String aliasId = aliasRow.get("AliasId");

				// Skip rows without valid AliasArn
				if (StringUtils.isBlank(aliasArn) || "N.D".equals(aliasArn)) {
					// Rows without a usable AliasArn are kept under their original key and are not
					// expanded. Unlike the no-model fallback below, ModelName is not set here.
					aliasRow.put("Operation", "N.D");
					aliasRow.put("ModelId", "N.D");
					// AliasRowId falls back to the map key when the row has no AliasId.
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
						// Expanded keys follow the form "<originalKey>_<operation>", for example
						// "row1_InvokeAgent", so one alias row becomes one row per operation.
						String key = entry.getKey() + "_" + operation;

						// Handle duplicate keys (same operation, different model)
						if (expandedMap.containsKey(key)) {
							// A second combination with the same operation gets the model ID's
							// hash as a suffix, so it does not overwrite the first row. Two model
							// IDs with equal hashes would still collide, and the later row
							// replaces the earlier one.
							key = key + "_" + modelId.hashCode();
						}

						// Each expanded row is a copy of the alias row, so the rows do not share
						// state. The original aliasRow object itself is dropped from the result.
						Map<String, String> newRow = new LinkedHashMap<>(aliasRow);
						newRow.put("Operation", operation);
						newRow.put("ModelId", modelId);
						newRow.put("ModelName", extractModelNameFromArn(modelId));
						// AliasRowId does not include the model, so two combinations with the same
						// operation but different models show the same AliasRowId.
						newRow.put("AliasRowId", aliasId + " / " +operation);

						expandedMap.put(key, newRow);
					}
				} else if (hasValidFoundationModel) {
					// FALLBACK: No metric dimension data for this ARN yet.
					// Use FoundationModel as the real ModelId and default to both operations.

					String[] defaultOps = new String[]{"InvokeAgent", "InvokeInlineAgent"};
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
				// A trailing slash gives "N.D" instead of an empty name, and so does a value with
				// no slash at all, such as a bare model ID.
				if (lastSlashIndex > -1 && lastSlashIndex < modelArn.length() - 1) {
					return modelArn.substring(lastSlashIndex + 1);
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::extractModelNameFromArn()::Error extracting model name from ARN: " + modelArn + ". Error - " + e.getMessage());
		}
		return "N.D";
	}

}
