/*
 * Configures monitoring of Kinesis data streams through the JSON-over-POST API. ListStreams finds
 * streams, DescribeStreamSummary reads each stream's settings by its ARN, and a Consumers table
 * lists the stream's registered consumers page by page. The get request sends the requestHeaders
 * map set in the constructor, while the list and consumer requests build their own headers with
 * other x-amz-target values. The consumer table's row limit comes from a global configuration
 * value checked against a range. The table is skipped when consumer metrics are not enabled for
 * the resource.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AmazonKinesisDataStreamsConstants extends AmazonAPIConstants {
    public AmazonKinesisDataStreamsConstants()
    {
        serviceName = "kinesis";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";

        getAPIParams = new Object[]{AmazonCustomTypes.ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.StreamSummaries[*]";
        responseType = "application/json";
        // An empty query map, since every request argument goes in the JSON body.
        queryParameters = new TreeMap<>();

        // These headers target DescribeStreamSummary and are the ones the get request sends. The
        // list and consumer requests use their own header maps.
        requestHeaders = new TreeMap<>();
        requestHeaders.put("content-type", "application/x-amz-json-1.1");
        requestHeaders.put("x-amz-target", "Kinesis_20131202.DescribeStreamSummary");
        stateMetricValues = new String[]{"StreamStatus", "ACTIVE"};
        // Every path reads from StreamDescriptionSummary. A metric name may differ from the field
        // it reads, as RetentionPeriod reads RetentionPeriodHours.
        configurationMetrics.put("StreamName",  new String[]{"StreamDescriptionSummary.StreamName",""});
        configurationMetrics.put("StreamStatus",  new String[]{"StreamDescriptionSummary.StreamStatus",""});
        configurationMetrics.put("StreamCreationTimestamp",  new String[]{"StreamDescriptionSummary.StreamCreationTimestamp","convertJsTimestampToDate"});
        configurationMetrics.put("RetentionPeriod",  new String[]{"StreamDescriptionSummary.RetentionPeriodHours",""});
        configurationMetrics.put("OpenShardCount",  new String[]{"StreamDescriptionSummary.OpenShardCount",""});
        configurationMetrics.put("EncryptionType", new String[]{"StreamDescriptionSummary.EncryptionType",""});
        configurationMetrics.put("StreamMode",  new String[]{"StreamDescriptionSummary.StreamModeDetails.StreamMode",""});
        configurationMetrics.put("MaxRecordSizeInKiB",  new String[]{"StreamDescriptionSummary.MaxRecordSizeInKiB",""});
        configurationMetrics.put("KMSKeyID", new String[]{"StreamDescriptionSummary.KeyId",""});
        configurationMetrics.put("ConsumerCount",  new String[]{"StreamDescriptionSummary.ConsumerCount",""});
        // StreamARN identifies each stream as both the resource name and the ARN argument, with
        // StreamName shown as the display name.
        monitorCONFHeaders.put("Resource Name", new Object[]{"StreamARN", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"StreamName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonKinesisDataStreamsARN", new Object[] {"StreamARN", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        this.tabularMetrics.put("Consumers", getConsumersTableConfig());
    }

    public APIRequests getAPIRequestObjectForListAPI()
    {
        SortedMap<String, String> listHeaders = new TreeMap<>();
        listHeaders.put("content-type", "application/x-amz-json-1.1");
        listHeaders.put("x-amz-target", "Kinesis_20131202.ListStreams");
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), listHeaders, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    /**
     * params[0] is the stream ARN and is sent as a string in the StreamARN field.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] params)
    {
        JSONObject payload = new JSONObject();
        payload.put("StreamARN", params[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), requestHeaders, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props)
    {
        return null;
    }

    private static AmazonTabularAPIConstants getConsumersTableConfig() {
        // Table row limit: the default is 500, and a configured value is accepted only from 100 to
        // 1000 inclusive.
        int maxRecords = getMaxTableRecords("am.aws.kinesisdata.streams.consumers.maxrecords", 500, 100, 1000);
        Map<String, String[]> consumerHeaderValues = new LinkedHashMap<>();
        consumerHeaderValues.put ("ConsumerName", new String[]{"ConsumerName",""});
        consumerHeaderValues.put("ConsumerStatus", new String[]{"ConsumerStatus",""});
        consumerHeaderValues.put("ConsumerCreationTimestamp", new String[]{"ConsumerCreationTimestamp", "convertJsTimestampToDate"});
        // Copied into a new LinkedHashSet because a map's keySet view does not support add. The
        // three value columns stay first, followed by six columns that have no entry in
        // consumerHeaderValues.
        Set<String> headerKeySet = new LinkedHashSet<>(consumerHeaderValues.keySet());
        headerKeySet.add("SubscribeToShardRateExceeded");
        headerKeySet.add("SubscribeToShardSuccess");
        headerKeySet.add("OutgoingTraffic");
        headerKeySet.add("OutgoingRecords");
        headerKeySet.add("MillisBehindLatest");
        headerKeySet.add("SubscribeToShardEventSuccess");
        SortedMap<String, String> listHeaders = new TreeMap<>();
        listHeaders.put("content-type", "application/x-amz-json-1.1");

        listHeaders.put("x-amz-target", "Kinesis_20131202.ListStreamConsumers");
        BiFunction<Map<String, String>,Properties, Object> payloadBiFunction = (configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            // The stream ARN is read from the monitor properties rather than from the
            // configuration values, and each page asks for at most 100 consumers.
            payload.put("StreamARN", monitorProps.get("AmazonKinesisDataStreamsARN"));
            payload.put("MaxResults", 100);
            return payload;
        };

        AmazonTabularAPIConstants consumersData = new AmazonTabularAPIConstants();
        consumersData.setSource(AmazonCustomTypes.LIST_API);
        consumersData.setListAPIURI("/");
        consumersData.setListAPIServiceName("kinesis");
        consumersData.setListAPIMethodName("POST");
        consumersData.setSourceNodeName("$.Consumers[*]");
        consumersData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        consumersData.setHeadersForListAPI(listHeaders);
        consumersData.setPayloadBiFunction(payloadBiFunction);
        consumersData.setTableValuesConfig(consumerHeaderValues);
        consumersData.setTableHeaders(headerKeySet);
        consumersData.setPrimaryColumn("ConsumerName");
        consumersData.fetchCloudWatchData(true);
        // Paging reads NextToken from each response and writes it into the next payload under the
        // same name.
        consumersData.setPaginationParamName("NextToken");
        consumersData.setPaginationValueXPath("NextToken");
        consumersData.setPaginationDetails("ReplaceInPayload");
        // Returns true, skipping the table, when the KinesisConsumerMetrics component is not
        // enabled for the resourceid in the Properties at objects[0]. A null or wrong-length
        // array, or any exception such as a failed cast, returns false, so the table is still
        // fetched.
        consumersData.setSkipTabularAPIData(objects -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) objects[0];
                return !AWSUtil.isDcComponentEnabled(monitorProps, "KinesisConsumerMetrics", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonKinesisDataStreamsConstants::skipTabularAPIData::" + "Error" + e.getMessage());
                return false;
            }
        });
        consumersData.setMaxTableRecords(maxRecords);
        return consumersData;
    }

    /**
     * Parses the global value stored under gcKey, passing defaultLimit's string form as the
     * default, and keeps it only if it lies within [lowerbound, upperbound]. With 500, 100 and
     * 1000: a stored 250 gives 250, and 2000 gives 500. A non-numeric value throws inside the try,
     * is logged, and leaves the initial 500.
     */
    private static Integer getMaxTableRecords(String gcKey, int defaultLimit, int lowerbound, int upperbound)
    {
        Integer maxRecords = defaultLimit;
        try
        {
            maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
            maxRecords = (maxRecords >= lowerbound && maxRecords <= upperbound) ? maxRecords : defaultLimit;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonBedrockConstants::getMaxTableRecords()::" + "Invalid max records value in global config for key " + gcKey + ". Using default value: " + defaultLimit);
        }

        return maxRecords;
    }
}
