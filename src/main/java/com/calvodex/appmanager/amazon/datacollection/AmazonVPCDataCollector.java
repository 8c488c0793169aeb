/*
 * Gathers monitoring data for one AWS VPC: the constructor reads region, resource id, type and VPC
 * id, then callMain runs DescribeSubnets and DescribeNetworkInterfaces through AmazonVPCUtil,
 * fills the caller's config, tabular and header maps, and checks the VPC's flow log setup. The
 * instance keeps its own subnet and ENI maps, and later hands the ENI-to-subnet map and ENI rows
 * to AmazonAthenaDataCollector. Athena collection runs only when a flow log for this VPC writes to
 * S3 in the one accepted format and an S3 listing finds objects under today's UTC date prefix.
 * After construction, problems go to the shared ErrorBuilder and the debug log rather than being
 * thrown.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonVPCConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonVPCUtil;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AmazonVPCDataCollector {

    private String region;
    private Long resourceId;
    private final Properties monitorProps;
    private final ErrorBuilder errorBuilder;
    /**
     * Caller-owned map of scalar values such as counts and flow log settings; it is written here
     * and also passed on to the Athena collector.
     */
    private final Map<String, String> configMetrics;
    /**
     * Caller-owned tables keyed by table name, then row id, then column name.
     */
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private String monitorType;

    /**
     * Read from configMetrics key VPCID; when blank, callMain returns before any API call.
     */
    private String vpcId;
    /**
     * Subnet ids in discovery order; its size becomes SubnetCount and it drives the ENIsInSubnet
     * update.
     */
    private final List<String> subnetIds = new ArrayList<>();
    /**
     * Holds only ENIs whose id and subnet id were both non-blank.
     */
    private final Map<String, String> eniIdToSubnetId = new HashMap<>();
    /**
     * Built during ENI discovery and read by setTabularMetrics, so ENI discovery must come first.
     */
    private final Map<String, Long> subnetToEniCount = new HashMap<>();
    private final Map<String, Map<String, String>> subnetTableMetrics = new HashMap<>();
    private final Map<String, Map<String, String>> eniTableMetrics = new HashMap<>();
    private final Map<String, Set<String>> tableHeaders;

    private final Properties athenaProps = new Properties();
    private String bucketName;
    private String flowLogFormat;
    /**
     * Set as soon as a DescribeFlowLogs document names this VPC, even if its destination or format
     * then fails the checks.
     */
    private boolean isFlowLogConfigEnabled = false;
    /**
     * Set only by isFlowLogFormatValid on an exact format match.
     */
    private boolean isFlowLogFormatValid = false;

    private AmazonVPCUtil amazonVPCUtil;

    /**
     * The maps are stored by reference, so everything written later is visible to the caller;
     * setMonitorProps runs last because it reads the VPC id from configMetrics.
     */
    public AmazonVPCDataCollector(Map<String, String> configMetrics,
                                  Map<String, String> cwMetrics,
                                  Map<String, Map<String, Map<String, String>>> tabularMetrics,
                                  Map<String, Set<String>> tableHeaders,
                                  ErrorBuilder errorBuilder,
                                  Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.tabularMetrics = tabularMetrics;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
        this.tableHeaders = tableHeaders;
        setMonitorProps();
    }

    private void setMonitorProps() {
        this.region = monitorProps.getProperty("REGION");
        // A missing or non-numeric resourceid makes Long.parseLong throw, so the constructor
        // itself fails.
        this.resourceId = Long.parseLong(monitorProps.getProperty("resourceid"));
        this.monitorType = monitorProps.getProperty("RESOURCETYPE");
        this.vpcId = configMetrics.get("VPCID");
        // Created after the fields above are set so the helper receives the final region and VPC
        // id.
        this.amazonVPCUtil = new AmazonVPCUtil(this.resourceId, this.monitorProps, this.region, this.vpcId, this.errorBuilder);
    }

    public void callMain() {
        if (StringUtils.isBlank(vpcId)) {
            AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::callMain()::AWS VPC ID is blank for the Amazon VPC monitor: " + this.resourceId);
            return;
        }

        try {
            // A missing or non-numeric pollintervalinmin throws here and the outer catch ends the
            // whole run before discovery; an interval below 10 only adds a warning and collection
            // continues.
            if (Long.parseLong(monitorProps.getProperty("pollintervalinmin")) < 10) {
                AMLog.logCloudMonitorInfo("AmazonVPCDataCollector::" + resourceId + "::callMain()::Poll interval is less than 10 minutes. Athena DC may not function properly due to S3 eventual consistency.");
                errorBuilder.addError(3, null, false, FormatUtil.getString("am.aws.vpc.athena.dc.pollinterval.warning.msg"));
            }

            // Subnets and ENIs are both discovered before the metrics are written, since
            // ENIsInSubnet needs the per-subnet counts from ENI discovery.
            discoverSubnets();
            discoverENIs();

            setConfigMetrics();
            setTabularMetrics();

            // The call also sets isFlowLogConfigEnabled, bucketName and flowLogFormat; its result
            // additionally requires an S3 destination, the accepted format and log objects for
            // today.
            boolean isFLEnabledAndValid = isFlowLogEnabledForVpc();
            // With no flow log for this VPC the run stops here, so no Athena names or flow log
            // config values are written.
            if (!isFlowLogConfigEnabled) {
                AMLog.logCloudMonitorInfo("AmazonVPCDataCollector::" + resourceId + "::callMain()::VPC Flow Logs are not enabled for VPC: " + vpcId);
                errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flowlogs.notenabled.msg", new String[]{vpcId}));
                return;
            }

            // Runs whenever a flow log exists, even one that failed validation, so configMetrics
            // still reports the format match, bucket and Athena names.
            setAthenaProps();
            if (isFLEnabledAndValid) {
                // The Athena collector receives the ENI-to-subnet map and the ENI rows built
                // during discovery.
                AmazonAthenaDataCollector athenaDC = new AmazonAthenaDataCollector(region, monitorProps, athenaProps, errorBuilder, configMetrics, tabularMetrics, eniIdToSubnetId);
                athenaDC.callMain(eniTableMetrics);
            }

        } catch (Exception e) {
            // Any failure after the blank-id check is logged and swallowed, leaving whatever
            // metrics were already written.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::callMain()::Performance and Tabular DC failed for VPC monitoring::Message: " + e.getMessage());
        }
    }

    private void setAthenaProps() {
        athenaProps.put("ResourceID", vpcId);
        athenaProps.put("FlowLogFormat", flowLogFormat);

        // Set S3 bucket location
        String accountId = monitorProps.getProperty("AwsAccountId");
        StringBuilder s3BucketLocation = new StringBuilder();
        s3BucketLocation.append("s3://").append(bucketName).append("/AWSLogs/").append(accountId).append("/vpcflowlogs/").append(region).append("/");
        athenaProps.put("S3BucketLocation", s3BucketLocation.toString());
        athenaProps.put("QueryOutputLocation", s3BucketLocation.append("outputs").append("/").toString());

        // Set Database Name
        String vpcCode = StringUtil.isNotBlank(vpcId) ? vpcId.replace("vpc-", "") : "";
        // vpc-0abc becomes 0abc, giving database meapm_vpc_0abc and table meapm_vpc_tb_0abc, so a
        // VPC always maps to the same names.
        athenaProps.put("AthenaDatabaseName", "meapm_vpc_" + vpcCode);

        // Set Table name
        athenaProps.put("AthenaTableName", "meapm_vpc_tb_" + vpcCode);

        // N.D is the placeholder used throughout for absent values.
        configMetrics.put("FlowLogFormatValid", isFlowLogFormatValid ? "Matched" : "Not Matched");
        configMetrics.put("FlowLogFormat", flowLogFormat != null ? flowLogFormat : "N.D");
        configMetrics.put("FlowLogS3BucketName", bucketName != null ? bucketName : "N.D");
        configMetrics.put("AthenaDatabaseName", athenaProps.getProperty("AthenaDatabaseName"));
        configMetrics.put("AthenaTableName", athenaProps.getProperty("AthenaTableName"));
    }

    /**
     * Discover subnets within the VPC.
     * Populates the subnets list and their table metrics.
     */
    private void discoverSubnets() {
        // executeEC2Api hands the response documents to this lambda and returns its result; a null
        // result leaves subnetIds empty.
        List<String> discoveredSubnets = amazonVPCUtil.executeEC2Api(
                "DescribeSubnets",
                documents -> {
                    List<String> subnetIds = new ArrayList<>();
                    long availableIpCount = 0L;

                    for (Document doc : documents) {
                        NodeList items = doc.getElementsByTagName("item");
                        for (int i = 0; i < items.getLength(); i++) {
                            try {
                                // Index i of the item list becomes a 1-based XPath position inside
                                // parseResourceMetrics.
                                Map<String, String> subnetData = parseResourceMetrics(doc, i, "Subnet");
                                String subnetId = subnetData.get("SubnetID");
                                // Blank counts add 0; a non-numeric count throws before the subnet
                                // is recorded, so the catch skips that subnet and logs it.
                                availableIpCount += StringUtils.isNotBlank(subnetData.get("AvailableIpAddressCount"))
                                        ? Long.parseLong(subnetData.get("AvailableIpAddressCount")) : 0L;
                                // Rows without an id are dropped, although their free IP count was
                                // already added to the total.
                                if (StringUtils.isNotBlank(subnetId)) {
                                    subnetIds.add(subnetId);
                                    subnetTableMetrics.put(subnetId, subnetData);
                                }
                            } catch (Exception e) {
                                AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::discoverSubnets()::Failed to parse subnet at index " + i + "::Message: " + e.getMessage());
                            }
                        }
                    }
                    // Summed over all response documents, e.g. subnets reporting 250 and 11 free
                    // addresses give 261.
                    configMetrics.put("TotalAvailableIPAddresses", String.valueOf(availableIpCount));
                    return subnetIds;
                }
        );

        if (discoveredSubnets != null) {
            subnetIds.addAll(discoveredSubnets);
        }
    }

    /**
     * Discover Elastic Network Interfaces in the VPC.
     * Populates the eniIdToSubnetId map, eniTableMetrics, and subnetToEniCount.
     */
    private void discoverENIs() {
        Map<String, String> discoveredEnis = amazonVPCUtil.executeEC2Api(
                "DescribeNetworkInterfaces",
                documents -> {
                    Map<String, String> eniMap = new HashMap<>();
                    for (Document doc : documents) {
                        NodeList items = doc.getElementsByTagName("item");
                        for (int i = 0; i < items.getLength(); i++) {
                            try {
                                Map<String, String> eniData = parseResourceMetrics(doc, i, "ENI");
                                String eniId = eniData.get("ENIID");
                                String subnetId = eniData.get("ENISubnetID");
                                // ENIs missing an id or subnet are skipped entirely, so they count
                                // toward neither ENICount nor any subnet's ENIsInSubnet.
                                if (StringUtils.isNotBlank(eniId) && StringUtils.isNotBlank(subnetId)) {
                                    eniMap.put(eniId, subnetId);
                                    eniTableMetrics.put(eniId, eniData);
                                    // A third ENI in the same subnet raises that subnet's count
                                    // from 2 to 3.
                                    subnetToEniCount.put(subnetId, subnetToEniCount.getOrDefault(subnetId, 0L) + 1L);
                                }
                            } catch (Exception e) {
                                AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::discoverENIs()::Failed to parse ENI at index " + i + "::Message: " + e.getMessage());
                            }
                        }
                    }
                    return eniMap;
                }
        );

        if (discoveredEnis != null) {
            eniIdToSubnetId.putAll(discoveredEnis);
        }
    }

    /**
     * Generic metric parser for subnet or ENI resources at a specific index.
     */
    private Map<String, String> parseResourceMetrics(Document document, int itemIndex, String resourceName) {
        Map<String, String> resourceData = new HashMap<>();
        // Any name other than Subnet selects the ENI metric map.
        Map<String, String> resourceMetrics = "Subnet".equals(resourceName) ? AmazonVPCConstants.subnetMetrics() : AmazonVPCConstants.eniMetrics();

        for (Map.Entry<String, String> metric : resourceMetrics.entrySet()) {
            String key = metric.getKey();
            String path = metric.getValue();
            // A blank path still yields an N.D column, so every row carries every key of the
            // metric map.
            if (StringUtils.isNotBlank(path)) {
                // XPath positions start at 1, so for item index 0 the placeholder {0} becomes 1.
                String indexedPath = path.replace("{0}", String.valueOf(itemIndex + 1));
                try {
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    // Evaluating to a string yields an empty string when no node matches, so
                    // missing elements give empty values rather than N.D.
                    String value = xpath.evaluate(indexedPath, document);
                    resourceData.put(key, value != null ? value : "N.D");
                } catch (Exception e) {
                    resourceData.put(key, "N.D");
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::parseResourceMetrics()::Failed to extract " + resourceName + "metric: " + key + " at index " + itemIndex, e);
                }
            } else {
                resourceData.put(key, "N.D");
            }
        }

        // Fall back to IDs when names are blank
        if ("Subnet".equals(resourceName)) {
            String subnetName = resourceData.get("SubnetName");
            String subnetId = resourceData.get("SubnetID");
            resourceData.put("SubnetName", StringUtils.isBlank(subnetName) ? subnetId : subnetName);
        }
        if ("ENI".equals(resourceName)) {
            String eniName = resourceData.get("ENIName");
            String eniId = resourceData.get("ENIID");
            resourceData.put("ENIName", StringUtils.isBlank(eniName) ? eniId : eniName);
        }
        return resourceData;
    }

    /**
     * Check if Flow Logs are enabled for the given VPC.
     *
     * @return true if Flow Logs are enabled and valid; false otherwise.
     */
    private boolean isFlowLogEnabledForVpc() {
        // Use AmazonVPCUtil to execute the DescribeFlowLogs action
        Boolean isFlowLogEnabledForVPC = amazonVPCUtil.executeEC2Api("DescribeFlowLogs", documents -> {
            // Only the first flowLogSet item of each document is examined, and documents whose
            // first item belongs to another VPC are skipped.
            for (Document doc : documents) {
                NodeList items = doc.getElementsByTagName("item");
                if (items.getLength() > 0) {
                    try {
                        XPath xpath = XPathFactory.newInstance().newXPath();
                        // Match the current VPC ID from the response document
                        String resourceId = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/resourceId", doc);
                        if (!vpcId.equals(resourceId)) {
                            continue; // Not our VPC, check the next document
                        }
                        // Set before validation so callMain can tell an unconfigured VPC from one
                        // with an unusable flow log.
                        isFlowLogConfigEnabled = true;
                        // Extract core metrics needed for flow log validation
                        String logDestination = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/logDestination", doc);
                        String logDestinationType = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/logDestinationType", doc);
                        String logFormat = xpath.evaluate("/DescribeFlowLogsResponse/flowLogSet/item[1]/logFormat", doc);

                        // Extract S3 bucket name from log destination
                        bucketName = amazonVPCUtil.getS3BucketNameFromDestination(logDestination);
                        flowLogFormat = logFormat;
                        // A non-S3 destination ends the search at once without looking at later
                        // documents.
                        if (!"s3".equalsIgnoreCase(logDestinationType)) {
                            errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flow.logs.destination.not.s3.msg", new String[]{vpcId, logDestinationType}));
                            AMLog.logCloudMonitorInfo("AmazonVPCDataCollector::" + this.resourceId + "::isFlowLogEnabledForVpc()::Flow log destination type is not S3: " + logDestinationType);
                            return false;
                        }
                        // Validate essential flow log properties
                        if (StringUtils.isNotBlank(bucketName) && StringUtils.isNotBlank(flowLogFormat) && isFlowLogFormatValid()) {
                            return true; // Found valid configuration!
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + this.resourceId + "::isFlowLogEnabledForVpc()::Failed to extract flow log metrics at index 1", e);
                    }
                }
            }
            return false; // No document matched our VPC or the loop finished
        });

        // Written in every case, including when no flow log was found.
        configMetrics.put("FlowLogConfigEnabled", isFlowLogConfigEnabled ? "Enabled" : "Not Enabled");
        // Even a valid configuration is rejected for this poll when today's S3 prefix holds no
        // objects.
        if (isFlowLogEnabledForVPC) {
            if (checkIfFlowLogsPresentForToday()) {
                return true;
            }
            AMLog.logCloudMonitorInfo("AmazonVPCDataCollector::" + resourceId + "::isFlowLogEnabledForVpc()::No flow logs found for today in the configured S3 bucket: " + bucketName);
        }
        return false;
    }

    private boolean isFlowLogFormatValid() {
        // Accepts only this exact space-separated field list; any reordering, extra field or extra
        // space fails the match.
        if ("${version} ${account-id} ${interface-id} ${srcaddr} ${dstaddr} ${srcport} ${dstport} ${protocol} ${packets} ${bytes} ${start} ${end} ${action} ${log-status}".equals(flowLogFormat)) {
            // A failed match adds an error and leaves the flag as it was.
            isFlowLogFormatValid = true;
        } else {
            errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flow.logs.invalid.format", new String[]{vpcId}));
            AMLog.logCloudMonitorInfo("AmazonVPCDataCollector::" + resourceId + "::isFlowLogFormatValid()::Invalid flow log format: " + flowLogFormat);
        }
        return isFlowLogFormatValid;
    }

    private void setConfigMetrics() {
        try {
            // Counts only ENIs kept during discovery, not every item returned.
            configMetrics.put("ENICount", String.valueOf(eniIdToSubnetId.size()));
            configMetrics.put("SubnetCount", String.valueOf(subnetIds.size()));
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::setConfigMetrics():: Exception occurred setting config metrics: " + e.getMessage());
        }
    }

    private void setTabularMetrics() {
        try {
            // Update ENIsInSubnet now that the ENI counts per subnet are populated
            for (String subnetId : subnetIds) {
                Long eniCount = subnetToEniCount.getOrDefault(subnetId, 0L);
                Map<String, String> subnetMetrics = subnetTableMetrics.get(subnetId);
                if (subnetMetrics != null) {
                    subnetMetrics.put("ENIsInSubnet", String.valueOf(eniCount));
                }
            }
            // Stored by reference, so later changes to these maps, including ENI rows handed to
            // the Athena collector, appear in the caller's tables.
            tabularMetrics.put("SubnetDetails", subnetTableMetrics);
            tabularMetrics.put("ENIDetails", eniTableMetrics);

            // Headers are the key sets of the same constant maps used for parsing, so columns line
            // up with row keys.
            tableHeaders.put("SubnetDetails", AmazonVPCConstants.subnetMetrics().keySet());
            tableHeaders.put("ENIDetails", AmazonVPCConstants.eniMetrics().keySet());

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::setTabularMetrics():: Exception occurred setting tabular metrics: " + e.getMessage());
        }
    }

    /**
     * Check if flow logs are present in the configured S3 bucket for today's date.
     *
     * @return true if flow logs for today are found; false otherwise.
     */
    private boolean checkIfFlowLogsPresentForToday() {
        try {
            String accountId = monitorProps.getProperty("AwsAccountId");

            // Get today's date
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            StringBuilder prefixBuilder = new StringBuilder();
            prefixBuilder.append("AWSLogs/").append(accountId)
                    .append("/vpcflowlogs/").append(region).append("/")
                    .append(today.getYear()).append("/")
                    .append(String.format("%02d", today.getMonthValue())).append("/")
                    .append(String.format("%02d", today.getDayOfMonth())).append("/");

            // Query today's flow logs
            SortedMap<String, String> queryParams = new TreeMap<>();
            queryParams.put("Action", "ListObjectsV2");
            queryParams.put("Bucket", bucketName);
            queryParams.put("Prefix", prefixBuilder.toString());

            Properties apiResponse = amazonVPCUtil.invokeS3Xml("s3", bucketName, "GET", queryParams);

            // A null response counts as no logs and adds no error.
            if (apiResponse == null) {
                return false;
            }

            String response = apiResponse.getProperty("response");
            if (response != null) {
                Document document = APIRequests.getResponseAsXML(response);
                // ListObjectsV2 returns one Contents element per object, so any Contents element
                // means at least one log object exists for today.
                if (document != null && document.getElementsByTagName("Contents").getLength() > 0) {
                    return true;
                }
            } else {
                String errorCode = apiResponse.getProperty("errorCode");
                String errorResponse = apiResponse.getProperty("errorResponse");
                // A 404 whose body names NoSuchBucket gets a bucket-not-found message; any other
                // failure gets the error text parsed from the response.
                if("404".equals(errorCode) && errorResponse != null && errorResponse.contains("<Code>NoSuchBucket</Code>")) {
                    errorBuilder.addError(2, null, true, FormatUtil.getString("am.aws.vpc.flow.logs.configured.bucket.not.found.msg", new String[]{bucketName}));
                } else {
                    String error = AWSUtil.parseErrorMessage(apiResponse);
                    errorBuilder.addError(3, null, true, error);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and the method falls through to false, so Athena collection is
            // skipped for this poll.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonVPCDataCollector::" + resourceId + "::checkIfFlowLogsPresent()::Exception occurred checking for flow logs: " + e.getMessage());
        }
        return false;
    }

}
