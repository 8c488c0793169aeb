/*
 * Derives a memory utilization percentage for an RDS instance and writes it, along with an
 * Aurora-specific storage override, into the caller's cwMetrics map. callMain reads FreeableMemory
 * from that map and gets the total memory for the instance class from the EC2
 * DescribeInstanceTypes API. The total is converted from MiB to bytes, scaled by any memN-x
 * multiplier, and cached in a static map shared by all instances. Lookup failures are logged and
 * reported through errorBuilder, and any failed calculation stores "N.D".
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * Utility Class to calculate memory utilization for Amazon RDS instances.
 * Fetches memory from the EC2 DescribeInstanceTypes API for the mapped EC2 instance type
 * and computes: ((TotalInstanceMemory - FreeableMemory) / TotalInstanceMemory) * 100
 *
 */
public class RDSInstanceUtil {

    // Static cache for instance type memory (instance type -> memory in bytes)
    private static final Map<String, Double> RDS_INSTANCE_CLASS_MEMORY = new ConcurrentHashMap<>();

    // Regex pattern to extract memory multiplier from RDS instance type (e.g., mem16x from db.r7i.large.mem16x)
    private static final Pattern RDS_MEMORY_MULTIPLIER_PATTERN = Pattern.compile("\\.mem(\\d+)x$");

    /**
     * The caller's map, changed in place: callMain both reads collected values from it and writes
     * derived values back into it.
     */
    private final Map<String, String> cwMetrics;
    private final Map<String, String> configMetrics;
    private final Properties monitorProps;
    private final ErrorBuilder errorBuilder;

    public RDSInstanceUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics, Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, Set<String>> tableHeaders, ErrorBuilder errorBuilder, Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    public String callMain() {
        // Runs only when FreeableMemory was collected; a collected value of "N.D" is handled
        // inside getMemoryUtilization.
        if (cwMetrics.containsKey("FreeableMemory")) {
            cwMetrics.put("MemoryUtilization", getMemoryUtilization());
        }
        // StringUtils.startsWith is null-safe and case-sensitive, so a missing engine or one
        // spelled "aurora" leaves FreeStorageSpace unchanged.
        if (StringUtils.startsWith(configMetrics.get("RdsDBEngine"),"Aurora")) {
            cwMetrics.put("FreeStorageSpace", "N.D");
        }
        // Always returns null; the results reach the caller only through cwMetrics.
        return null;
    }

    /**
     * Calculates RDS instance memory utilization as percentage.
     * Formula: ((TotalInstanceMemory - FreeableMemory) / TotalInstanceMemory) * 100
     *
     * @return memory utilization percentage as a string, or "N.D" if calculation fails
     */
    private String getMemoryUtilization() {
        try {
            String freeableMemory = cwMetrics.get("FreeableMemory");
            if ("N.D".equals(freeableMemory)) {
                return "N.D";
            }

            // Get total memory from EC2 API (cached after first call)
            Double totalMemory = getRDSInstanceClassMemory(configMetrics.get("DBInstanceType"));
            // The negated comparison also rejects zero and NaN, which keeps the division below
            // from producing infinity or NaN.
            if (totalMemory == null || !(totalMemory > 0)) {
                return "N.D";
            }

            // The total is in bytes, so FreeableMemory must be in bytes too. Example: total
            // 8589934592 and freeable 2147483648 give 75.0.
            double utilization = ((totalMemory - Double.parseDouble(freeableMemory)) / totalMemory) * 100;
            // Clamps the result to 0–100, so free memory above the total gives 0, then rounds to
            // two decimals: 33.3333 becomes 33.33.
            return String.valueOf(Math.round(Math.min(100, Math.max(0, utilization)) * 100d) / 100d);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("RDSInstanceUtil::" + monitorProps.getProperty("resourceid") + "::getMemoryUtilization()::Error calculating memory utilization. Error - " + e.getMessage());
            return "N.D";
        }
    }

    private Double getRDSInstanceClassMemory(String instanceClass) {
        // Example: "db.r7i.large.mem16x" splits into db, r7i, large and mem16x. A null or blank
        // class gives an empty array and returns null.
        String[] instanceClassParts = StringUtils.isNotBlank(instanceClass) ? instanceClass.split("\\.") : new String[0];
        if (instanceClassParts.length < 3 || !"db".equals(instanceClassParts[0])) {
            return null; // Invalid instance type format
        }

        // The cache is keyed by the full class name, so "db.r7i.large" and "db.r7i.large.mem16x"
        // are cached separately, each with its own multiplier applied.
        Double totalMemory = RDS_INSTANCE_CLASS_MEMORY.get(instanceClass);
        if (totalMemory != null) {
            return totalMemory; // Return cached memory for instance type
        }

        try {
            SortedMap<String, String> queryParameters = new TreeMap<>();
            queryParameters.put("Action", "DescribeInstanceTypes");
            queryParameters.put("Version", "2016-11-15");
            // The EC2 instance type is the second and third parts joined, e.g. "r7i.large".
            queryParameters.put("InstanceType.1", instanceClassParts[1] + "." + instanceClassParts[2]);

            APIRequests apiRequest = new APIRequests("ec2", "POST", "/", null, queryParameters, "/");
            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, monitorProps.getProperty("REGION"), monitorProps);

            if (responseProps.containsKey("response")) {
                Document xmlDoc = APIRequests.getResponseAsXML(responseProps.getProperty("response"));
                String memoryInMiB = AWSUtil.getValueForXMLPath(xmlDoc, "//instanceTypeSet/item/memoryInfo/sizeInMiB");
                if (StringUtils.isNotBlank(memoryInMiB)) {
                    // RDS instance type may have multiplier like mem16x
                    Matcher memoryMultiplier = RDS_MEMORY_MULTIPLIER_PATTERN.matcher(instanceClass);
                    // Example: sizeInMiB 16384 with the mem16x suffix gives 16384 × 1048576 × 16
                    // bytes. A class without the suffix uses a multiplier of 1.
                    int multiplier = memoryMultiplier.find() ? Integer.parseInt(memoryMultiplier.group(1)) : 1;
                    totalMemory = Double.parseDouble(memoryInMiB) * 1024 * 1024 * multiplier;
                    // Only successful lookups are cached, so a failed lookup is repeated on the
                    // next call.
                    RDS_INSTANCE_CLASS_MEMORY.put(instanceClass, totalMemory); // Cache the memory for instance type
                } else {
                    AMLog.logCloudMonitorDebug("RDSInstanceUtil::" + monitorProps.getProperty("resourceid") + "::getRDSInstanceClassMemory()::Memory size not found in the DescribeInstanceTypes response for instance class " + instanceClass);
                }
            } else {
                String error = AWSUtil.parseErrorMessage(responseProps);
                AMLog.logCloudMonitorDebug("RDSInstanceUtil::" + monitorProps.getProperty("resourceid") + "::getRDSInstanceClassMemory()::Error fetching memory for instance class " + instanceClass + ". Error - " + error);
                // Reports the API error under the memory utilization heading.
                errorBuilder.addError(4, FormatUtil.getString("am.webclient.memoryutilization.heading"), error);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("RDSInstanceUtil::" + monitorProps.getProperty("resourceid") + "::getRDSInstanceClassMemory()::Error fetching memory for instance class " + instanceClass + ". Error - " + e.getMessage());
            errorBuilder.addError(4, FormatUtil.getString("am.webclient.memoryutilization.heading"), "am.amazon.framework.api.exception.error");
        }
        // Null when the response held no memory size or the call failed, which makes
        // getMemoryUtilization return "N.D".
        return totalMemory;
    }
}
