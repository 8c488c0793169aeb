/*
 * Reads the raw destination JSON of a Firehose delivery stream from the shared config map and
 * writes flattened destination fields back into that same map. callMain first parses the resource
 * id from the monitor properties. It then calls parseDestinationConfiguration, which takes the
 * first destination, picks a per-type parser from the DeliveryStreamDestination string, lets it
 * fill a staging LinkedHashMap, and merges that map plus the buffering hints into configMetrics.
 * Shared helpers turn missing, JSON-null or blank values into "N.D" and nested Enabled flags into
 * "Enabled" or "Disabled". The config map is changed in place, so the caller reads the results
 * from the map it passed to the constructor.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds references to the caller's maps rather than copies, so every put below lands in the
 * caller's configMetrics. resourceID is set by callMain and is used here only inside log messages.
 */
public class AmazonDataFirehoseUtil {

	private static final String LOG_PREFIX = "AmazonDataFirehoseUtil";
	/**
	 * Serves as both input and output: __RawDestinations and DeliveryStreamDestination are read
	 * from it, and parsed fields are written into it. It must be mutable, because a put on an
	 * unmodifiable map throws, and the catch in parseDestinationConfiguration would log that and
	 * stop parsing.
	 */
	private final Map<String, String> configMetrics;
	private final Map<String, String> cwMetrics;
	private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
	private final Map<String, Set<String>> tableHeaders;
	private final ErrorBuilder errorBuilder;
	private final Properties monitorProps;
	/**
	 * Stays 0 until callMain parses it, and parsing only runs after a successful parse.
	 */
	private long resourceID;

	public AmazonDataFirehoseUtil(Map<String, String> configMap, Map<String, String> cwMap,
								  Map <String, Map<String, Map<String, String>>> tabularMap,
								  Map <String, Set<String>> tableHeaders,
								  ErrorBuilder errorBuilder, Properties props) {
		this.configMetrics = configMap;
		this.cwMetrics = cwMap;
		this.tabularMetrics = tabularMap;
		this.tableHeaders = tableHeaders;
		this.errorBuilder = errorBuilder;
		this.monitorProps = props;
	}

	public String callMain() {
		try {
			// A missing property also ends here, because Long.parseLong(null) throws
			// NumberFormatException. In that case no destination field is written.
			resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
		} catch (NumberFormatException exp) {
			AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::Invalid resourceID::" + exp.getMessage());
			return null;
		}
		parseDestinationConfiguration();
		return null;
	}

	/**
	 * Parse the raw destinations stored under __RawDestinations and extract destination metadata.
	 * Supports: Amazon OpenSearch Serverless, Amazon OpenSearch Service, Elasticsearch,
	 * Amazon S3, HTTP Endpoint, Apache Iceberg, Amazon Redshift, Snowflake, Splunk.
	 */
	private void parseDestinationConfiguration() {
		try {
			String destinationType = configMetrics.get("DeliveryStreamDestination");
			String rawDestinations = configMetrics.get("__RawDestinations");

			// "N.D" is the same not-defined marker the helpers below produce, so an upstream value
			// that was never collected is skipped just like a blank one. Because of this check,
			// destinationType is non-null in the switch below.
			if (StringUtils.isBlank(rawDestinations) || StringUtils.isBlank(destinationType) || "N.D".equals(rawDestinations)) {
				AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::parseDestinationConfiguration()::No destination data or type available");
				return;
			}

			// Text that is not a JSON array makes this constructor throw a JSONException, which
			// the catch at the end of the method logs.
			JSONArray destinations = new JSONArray(rawDestinations);
			if (destinations.isEmpty()) {
				return;
			}

			// Only the first destination is read, and any further elements are ignored.
			// getJSONObject throws if that element is not an object.
			JSONObject destination = destinations.getJSONObject(0);
			String destinationId = getStringValue(destination, "DestinationId");
			// This put happens before the type dispatch, so the destination id is recorded even
			// when the type is unknown or its description is missing.
			if (!"N.D".equals(destinationId)) {
				configMetrics.put("DeliveryStreamDestinationID", destinationId);
			}

			// Fields are staged here so that DestinationConfiguration is written only when a
			// parser produced something. The insertion order of LinkedHashMap carries through
			// putAll, so ordering matters only if configMetrics is itself ordered.
			LinkedHashMap<String, String> destConfig = new LinkedHashMap<>();

			// String switch matching is exact and case-sensitive, so a type string that differs in
			// case or spacing falls to default and leaves destConfig empty.
			switch (destinationType) {
				case "Amazon OpenSearch Serverless":
					parseOpenSearchServerlessConfig(destination, destConfig);
					break;
				case "Amazon OpenSearch Service":
					parseOpenSearchConfig(destination, destConfig);
					break;
				case "Elasticsearch":
					parseElasticsearchConfig(destination, destConfig);
					break;
				case "Amazon S3":
					parseS3Config(destination, destConfig);
					break;
				case "HTTP Endpoint":
					parseHttpEndpointConfig(destination, destConfig);
					break;
				case "Apache Iceberg":
					parseIcebergConfig(destination, destConfig);
					break;
				case "Amazon Redshift":
					parseRedshiftConfig(destination, destConfig);
					break;
				case "Snowflake":
					parseSnowflakeConfig(destination, destConfig);
					break;
				case "Splunk":
					parseSplunkConfig(destination, destConfig);
					break;
				default:
					AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::parseDestinationConfiguration()::Unknown destination type: " + destinationType);
					break;
			}

			// destConfig stays empty when the type is unknown or the expected description object
			// is absent. putAll overwrites any keys of the same name already in configMetrics.
			if (!destConfig.isEmpty()) {
				configMetrics.putAll(destConfig);
				configMetrics.put("DestinationConfiguration", destinationType);
			}

			// Parse BufferingHints from the first destination description that has them
			JSONObject bufferingHints = getFirstDestinationBufferingHints(destination, destinationType);
			if (bufferingHints != null) {
				// Keys are written only when present. For example,
				// {"SizeInMBs":5,"IntervalInSeconds":300} gives BufferingSize "5" and
				// BufferingInterval "300". A non-numeric value becomes "0" through optInt.
				if (bufferingHints.has("SizeInMBs")) {
					configMetrics.put("BufferingSize", String.valueOf(bufferingHints.optInt("SizeInMBs")));
				}
				if (bufferingHints.has("IntervalInSeconds")) {
					configMetrics.put("BufferingInterval", String.valueOf(bufferingHints.optInt("IntervalInSeconds")));
				}
			}

		} catch (Exception e) {
			// Any exception ends the remaining steps, but entries already put into configMetrics,
			// such as DeliveryStreamDestinationID, stay in place.
			AMLog.logCloudMonitorDebug(LOG_PREFIX + "::" + resourceID + "::parseDestinationConfiguration()::Error parsing destination config::" + e.getMessage());
		}
	}

	/**
	 * Every parser returns without writing anything when its description object is absent. In that
	 * case the caller's isEmpty check skips the merge.
	 */
	private void parseOpenSearchServerlessConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("AmazonOpenSearchServerlessDestinationDescription");
		if (desc == null) return;

		destConfig.put("RetryDuration", getRetryDuration(desc));
		destConfig.put("Endpoint", getStringValue(desc, "CollectionEndpoint"));
		destConfig.put("IndexName", getStringValue(desc, "IndexName"));
		destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
		destConfig.put("VPCID", getVpcId(desc));
	}

	private void parseOpenSearchConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		// JSON keys are case-sensitive, so this literal must match the stored description key
		// exactly for any field to be read.
		JSONObject desc = destination.optJSONObject("AmazonopensearchserviceDestinationDescription");
		if (desc == null) return;

		destConfig.put("RetryDuration", getRetryDuration(desc));
		destConfig.put("Endpoint", getStringValue(desc, "ClusterEndpoint"));
		destConfig.put("IndexName", getStringValue(desc, "IndexName"));
		destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
		destConfig.put("VPCID", getVpcId(desc));
		destConfig.put("TypeName", getStringValue(desc, "TypeName"));
		destConfig.put("DefaultDocumentIdFormat", getDocumentIdFormat(desc));
		destConfig.put("DomainARN", getStringValue(desc, "DomainARN"));
		destConfig.put("IndexRotationPeriod", getStringValue(desc, "IndexRotationPeriod"));
	}

	/**
	 * Writes the same output keys as the parser above, reading a different description key. Output
	 * from either destination type can be handled alike downstream.
	 */
	private void parseElasticsearchConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("ElasticsearchDestinationDescription");
		if (desc == null) return;

		destConfig.put("RetryDuration", getRetryDuration(desc));
		destConfig.put("Endpoint", getStringValue(desc, "ClusterEndpoint"));
		destConfig.put("IndexName", getStringValue(desc, "IndexName"));
		destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
		destConfig.put("VPCID", getVpcId(desc));
		destConfig.put("TypeName", getStringValue(desc, "TypeName"));
		destConfig.put("DefaultDocumentIdFormat", getDocumentIdFormat(desc));
		destConfig.put("DomainARN", getStringValue(desc, "DomainARN"));
		destConfig.put("IndexRotationPeriod", getStringValue(desc, "IndexRotationPeriod"));
	}

	private void parseS3Config(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("ExtendedS3DestinationDescription");
		// Records which description was found. The six extended-only fields below are written only
		// for the extended form. A plain S3 description yields only the bucket, compression and
		// logging keys.
		boolean isExtendedS3 = desc != null;
		if (desc == null) {
			desc = destination.optJSONObject("S3DestinationDescription");
		}
		if (desc == null) return;

		if (isExtendedS3) {
			destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
			destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
			destConfig.put("ExtendedS3Bucket", getStringValue(desc, "BucketARN"));
			destConfig.put("FileExtension", getStringValue(desc, "FileExtension"));
			destConfig.put("DynamicPartitionStatus", getDynamicPartitionStatus(desc));
			destConfig.put("DataFormatConversionStatus", getDataFormatConversionStatus(desc));
		}
		// When desc has no nested S3DestinationDescription, the helpers fall back to BucketARN and
		// CompressionFormat on desc itself. For an extended description, S3DestinationBucket can
		// then repeat the ExtendedS3Bucket value.
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
	}

	private void parseHttpEndpointConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("HttpEndpointDestinationDescription");
		if (desc == null) return;

		// Endpoint URL is nested under EndpointConfiguration
		JSONObject endpointConfig = desc.optJSONObject("EndpointConfiguration");
		if (endpointConfig != null) {
			// Endpoint is written only when EndpointConfiguration exists. Otherwise the key is
			// absent, not "N.D".
			destConfig.put("Endpoint", getStringValue(endpointConfig, "Url"));
		}

		destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
		destConfig.put("SecretsManagerARN", getSecretsManagerArn(desc));
	}

	private void parseIcebergConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("IcebergDestinationDescription");
		if (desc == null) return;

		destConfig.put("RetryDuration", getRetryDuration(desc));
		destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);

		JSONObject catalogConfig = desc.optJSONObject("CatalogConfiguration");
		if (catalogConfig != null) {
			// The input key CatalogArn is stored under the output key CatalogARN. Both catalog
			// keys are omitted entirely when CatalogConfiguration is absent.
			destConfig.put("CatalogARN", getStringValue(catalogConfig, "CatalogArn"));
			destConfig.put("CatalogWarehouseLocation", getStringValue(catalogConfig, "WarehouseLocation"));
		}

		JSONArray destTableList = desc.optJSONArray("DestinationTableConfigurationList");
		if (destTableList != null && !destTableList.isEmpty()) {
			// Only the first table configuration is reported. Database and table names from later
			// entries are not read.
			JSONObject firstTable = destTableList.getJSONObject(0);
			destConfig.put("DestinationDatabaseName", getStringValue(firstTable, "DestinationDatabaseName"));
			destConfig.put("DestinationTableName", getStringValue(firstTable, "DestinationTableName"));
		}
	}

	private void parseRedshiftConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("RedshiftDestinationDescription");
		if (desc == null) return;

		destConfig.put("RetryDuration", getRetryDuration(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
		destConfig.put("SecretsManagerARN", getSecretsManagerArn(desc));
		destConfig.put("ClusterJDBCURL", getStringValue(desc, "ClusterJDBCURL"));

		JSONObject copyCommand = desc.optJSONObject("CopyCommand");
		if (copyCommand != null) {
			// TargetDataTableName is written only when a CopyCommand object exists.
			destConfig.put("TargetDataTableName", getStringValue(copyCommand, "DataTableName"));
		}

		destConfig.put("Username", getStringValue(desc, "Username"));
	}

	private void parseSnowflakeConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("SnowflakeDestinationDescription");
		if (desc == null) return;

		destConfig.put("RetryDuration", getRetryDuration(desc));
		destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
		destConfig.put("SecretsManagerARN", getSecretsManagerArn(desc));
		destConfig.put("SnowflakeAccountURL", getStringValue(desc, "AccountUrl"));
		destConfig.put("SnowflakeDatabase", getStringValue(desc, "Database"));
		destConfig.put("SnowflakeDataLoadingOption", getStringValue(desc, "DataLoadingOption"));
		destConfig.put("SnowflakeMetadataColumn", getStringValue(desc, "MetaDataColumnName"));
		// The input key User is stored as Username, the same output key the Redshift parser fills
		// from its own Username field.
		destConfig.put("Username", getStringValue(desc, "User"));
	}

	private void parseSplunkConfig(JSONObject destination, LinkedHashMap<String, String> destConfig) {
		JSONObject desc = destination.optJSONObject("SplunkDestinationDescription");
		if (desc == null) return;

		destConfig.put("RetryDuration", getRetryDuration(desc));
		destConfig.put("DataProcessingStatus", getProcessingStatus(desc));
		destConfig.put("S3BackupMode", getStringValue(desc, "S3BackupMode"));
		putS3DestinationBucket(desc, destConfig);
		putS3CompressionFormat(desc, destConfig);
		putCloudWatchLogging(desc, destConfig);
		destConfig.put("SecretsManagerARN", getSecretsManagerArn(desc));
		// HEC fields are direct children of SplunkDestinationDescription
		destConfig.put("HECEndpoint", getStringValue(desc, "HECEndpoint"));
		// The input key is HECAcknowledgmentTimeoutInSeconds and the output key is
		// HECAcknowledgementTimeout. A value of 180 is stored as "180".
		destConfig.put("HECAcknowledgementTimeout", getIntValue(desc, "HECAcknowledgmentTimeoutInSeconds"));
		destConfig.put("HECEndpointType", getStringValue(desc, "HECEndpointType"));
		destConfig.put("HECToken", getStringValue(desc, "HECToken"));
	}

	private JSONObject getFirstDestinationBufferingHints(JSONObject destination, String destinationType) {
		// Order matters, since the first description that has BufferingHints is returned. A
		// description without hints is passed over rather than ending the search.
		String[] descKeys = {
				"AmazonOpenSearchServerlessDestinationDescription",
				"AmazonopensearchserviceDestinationDescription",
				"ElasticsearchDestinationDescription",
				"ExtendedS3DestinationDescription",
				"S3DestinationDescription",
				"HttpEndpointDestinationDescription",
				"IcebergDestinationDescription",
				"RedshiftDestinationDescription",
				"SnowflakeDestinationDescription",
				"SplunkDestinationDescription"
		};
		for (String key : descKeys) {
			JSONObject desc = destination.optJSONObject(key);
			if (desc != null) {
				JSONObject hints = desc.optJSONObject("BufferingHints");
				if (hints != null) return hints;
			}
		}
		return null;
	}

	private String getStringValue(JSONObject json, String key) {
		// A null object, a missing key, a JSON null or a blank string all give "N.D". Non-string
		// values are converted by optString, so a number 5 becomes "5".
		if (json != null && json.has(key) && !json.isNull(key)) {
			String value = json.optString(key, "");
			return StringUtils.isNotBlank(value) ? value : "N.D";
		}
		return "N.D";
	}

	private String getIntValue(JSONObject json, String key) {
		// Unlike getStringValue, this does not check isNull. A key present with JSON null, or with
		// a non-numeric value, yields "0" through optInt rather than "N.D".
		if (json != null && json.has(key)) {
			return String.valueOf(json.optInt(key, 0));
		}
		return "N.D";
	}

	private String getRetryDuration(JSONObject desc) {
		JSONObject retryOptions = desc.optJSONObject("RetryOptions");
		if (retryOptions != null && retryOptions.has("DurationInSeconds")) {
			// A DurationInSeconds of 300 gives "300". When RetryOptions or that key is absent, the
			// result is "N.D", not "0".
			return String.valueOf(retryOptions.optInt("DurationInSeconds"));
		}
		return "N.D";
	}

	private String getProcessingStatus(JSONObject desc) {
		JSONObject processingConfig = desc.optJSONObject("ProcessingConfiguration");
		if (processingConfig != null) {
			// A missing Enabled flag counts as disabled. optBoolean also accepts the string "true"
			// in any case.
			return processingConfig.optBoolean("Enabled", false) ? "Enabled" : "Disabled";
		}
		return "Disabled";
	}

	private void putS3DestinationBucket(JSONObject desc, LinkedHashMap<String, String> destConfig) {
		// Supports two shapes: a nested S3DestinationDescription, which takes precedence, or
		// BucketARN directly on the description. When neither is present, S3DestinationBucket is
		// not written at all.
		JSONObject s3Desc = desc.optJSONObject("S3DestinationDescription");
		if (s3Desc != null) {
			destConfig.put("S3DestinationBucket", getStringValue(s3Desc, "BucketARN"));
		} else if (desc.has("BucketARN")) {
			destConfig.put("S3DestinationBucket", getStringValue(desc, "BucketARN"));
		}
	}

	private void putS3CompressionFormat(JSONObject desc, LinkedHashMap<String, String> destConfig) {
		JSONObject s3Desc = desc.optJSONObject("S3DestinationDescription");
		if (s3Desc != null) {
			destConfig.put("S3CompressionFormat", getStringValue(s3Desc, "CompressionFormat"));
		} else if (desc.has("CompressionFormat")) {
			destConfig.put("S3CompressionFormat", getStringValue(desc, "CompressionFormat"));
		}
	}

	private void putCloudWatchLogging(JSONObject desc, LinkedHashMap<String, String> destConfig) {
		JSONObject cwLogging = desc.optJSONObject("CloudWatchLoggingOptions");
		// Top-level logging options take precedence. The nested S3 description is consulted only
		// when they are absent.
		if (cwLogging == null) {
			// Fall back to the logging options of the nested S3 destination description
			JSONObject s3Desc = desc.optJSONObject("S3DestinationDescription");
			if (s3Desc != null) {
				cwLogging = s3Desc.optJSONObject("CloudWatchLoggingOptions");
			}
		}
		// Unlike the S3 helpers, this always writes all three logging keys, using "Disabled" and
		// "N.D" when no logging options are found anywhere.
		if (cwLogging != null) {
			destConfig.put("CloudwatchLoggingStatus", cwLogging.optBoolean("Enabled", false) ? "Enabled" : "Disabled");
			destConfig.put("CloudwatchLogGroupName", getStringValue(cwLogging, "LogGroupName"));
			destConfig.put("CloudwatchLogStreamName", getStringValue(cwLogging, "LogStreamName"));
		} else {
			destConfig.put("CloudwatchLoggingStatus", "Disabled");
			destConfig.put("CloudwatchLogGroupName", "N.D");
			destConfig.put("CloudwatchLogStreamName", "N.D");
		}
	}

	private String getVpcId(JSONObject desc) {
		JSONObject vpcConfig = desc.optJSONObject("VpcConfigurationDescription");
		// A VpcId that is present but blank still becomes "N.D" through getStringValue.
		if (vpcConfig != null && vpcConfig.has("VpcId")) {
			return getStringValue(vpcConfig, "VpcId");
		}
		return "N.D";
	}

	private String getDocumentIdFormat(JSONObject desc) {
		JSONObject docIdOptions = desc.optJSONObject("DocumentIdOptions");
		if (docIdOptions != null) {
			// A DocumentIdOptions object without DefaultDocumentIdFormat gives "N.D", the same as
			// when the object is missing.
			return getStringValue(docIdOptions, "DefaultDocumentIdFormat");
		}
		return "N.D";
	}

	private String getDynamicPartitionStatus(JSONObject desc) {
		JSONObject dynPartConfig = desc.optJSONObject("DynamicPartitioningConfiguration");
		if (dynPartConfig != null) {
			// Follows the same rule as getProcessingStatus, reading
			// DynamicPartitioningConfiguration instead.
			return dynPartConfig.optBoolean("Enabled", false) ? "Enabled" : "Disabled";
		}
		return "Disabled";
	}

	private String getDataFormatConversionStatus(JSONObject desc) {
		JSONObject dataFormatConfig = desc.optJSONObject("DataFormatConversionConfiguration");
		if (dataFormatConfig != null) {
			// Follows the same rule again, reading DataFormatConversionConfiguration.
			return dataFormatConfig.optBoolean("Enabled", false) ? "Enabled" : "Disabled";
		}
		return "Disabled";
	}

	private String getSecretsManagerArn(JSONObject desc) {
		JSONObject secretsManagerConfig = desc.optJSONObject("SecretsManagerConfiguration");
		// The ARN is reported only when Enabled is true. A configuration that is disabled or has
		// no flag returns "N.D" even if SecretARN is set.
		if (secretsManagerConfig != null && secretsManagerConfig.optBoolean("Enabled", false)) {
			return getStringValue(secretsManagerConfig, "SecretARN");
		}
		return "N.D";
	}
}
